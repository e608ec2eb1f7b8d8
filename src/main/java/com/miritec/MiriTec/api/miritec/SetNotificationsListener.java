/*
 * Success and failure callbacks for saving notifications; failure receives the RetrofitError.
 */
package com.miritec.MiriTec.api.miritec;

import retrofit.RetrofitError;

public interface SetNotificationsListener {

    void onSetNotificationsSuccess();
    void onSetNotificationsFailure(RetrofitError retrofitError);
}
