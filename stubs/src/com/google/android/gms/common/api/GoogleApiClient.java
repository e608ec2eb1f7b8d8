// Stand-in for Google Play services' GoogleApiClient: connects at once, telling its callbacks on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The API is ignored, so this builds with none added; the real Builder refuses to build
         * until at least one API has been added.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, so no connection failure is ever reported, unlike the real
         * client, which calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private final Runnable mConnect = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            mCallbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (!mConnecting && !mConnected) {
            mConnecting = true;
            mHandler.post(mConnect);
        }
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnect);
        mConnecting = false;
        mConnected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
