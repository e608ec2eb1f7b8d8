/*
 * Receives the outcome of a photo upload: the new URL, or a Retrofit error.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import retrofit.RetrofitError;

public interface PhotoUpdatedListener {
    void onPhotoUpdated(String profilePhotoUrl);

    void onPhotoUpdatedFailure(RetrofitError error);
}
