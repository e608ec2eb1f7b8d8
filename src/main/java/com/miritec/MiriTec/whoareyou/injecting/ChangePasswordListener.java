/*
 * Receives the outcome of a password change: done, or a Retrofit error.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import retrofit.RetrofitError;

public interface ChangePasswordListener {
    void doneChangingPassword();

    void errorChangingPassword(RetrofitError error);
}
