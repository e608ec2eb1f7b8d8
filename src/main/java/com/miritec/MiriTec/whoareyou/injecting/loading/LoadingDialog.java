/*
 * Shows a non-cancelable loading dialog only while the host is resumed. setLoading stores the
 * wanted state in shown but creates or dismisses the dialog only when resumed is true. onPause
 * dismisses the dialog and leaves shown set, so onResume can rebuild it through setLoading(true).
 * Every method is synchronized, so the two flags and the dialog reference change together.
 */
package com.miritec.MiriTec.whoareyou.injecting.loading;

import android.app.ProgressDialog;
import android.content.Context;

import com.miritec.MiriTec.R;

class LoadingDialog {

    private final Context context;
    private ProgressDialog mProgressDialog;

    private boolean resumed;
    private boolean shown;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public synchronized void setLoading(boolean show) {
        shown = show;
        if (resumed) {
            if (show) {
                // An existing dialog is dismissed before a new one is built, so repeated
                // setLoading(true) calls never stack dialogs.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setMessage(context.getResources().getString(R.string.loading));
                mProgressDialog.setIndeterminateDrawable(context.getResources().getDrawable(
                        R.drawable.progress_bar_style));
                mProgressDialog.show();
            } else if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
    }

    public synchronized void onResume() {
        resumed = true;
        if (shown) {
            setLoading(true);
        }
    }

    public synchronized void onPause() {
        resumed = false;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
