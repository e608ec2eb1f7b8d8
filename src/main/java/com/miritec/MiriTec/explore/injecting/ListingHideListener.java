/*
 * Reports whether hiding a listing succeeded, or its Retrofit error on failure.
 */
package com.miritec.MiriTec.explore.injecting;

import retrofit.RetrofitError;

public interface ListingHideListener {
	void onSuccess();
	void onFailure(RetrofitError error);
}
