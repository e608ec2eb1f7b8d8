/*
 * Receives sign-in and password-reset outcomes: completion, the email a reset was requested for,
 * or either error.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import retrofit.RetrofitError;

public interface SignInListener {
    void signInComplete();

    void updateResetFragmentView(String email);

    void showSignInError(RetrofitError retrofitError);

    void showResetError(Exception retrofitError);
}
