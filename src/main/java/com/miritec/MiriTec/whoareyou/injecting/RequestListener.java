/*
 * Receives a generic request outcome: done with no data, or a Retrofit error.
 */
package com.miritec.MiriTec.whoareyou.injecting;

import retrofit.RetrofitError;

public interface RequestListener {

    void done();

    void error(RetrofitError retrofitError);
}
