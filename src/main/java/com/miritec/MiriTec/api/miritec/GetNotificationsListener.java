/*
 * Result callbacks for a notifications fetch: the decoded Notifications on success, or the
 * RetrofitError on failure.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.Notifications;

import retrofit.RetrofitError;

public interface GetNotificationsListener {

    void onGetNotificationsSuccess(Notifications notifications);
    void onGetNotificationsFailure(RetrofitError retrofitError);
}
