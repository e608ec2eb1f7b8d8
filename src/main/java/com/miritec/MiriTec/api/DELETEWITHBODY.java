/*
 * Marks a Retrofit interface method as an HTTP DELETE request that carries a request body; value
 * holds the relative path.
 */
package com.miritec.MiriTec.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@RestMethod(hasBody = true, value = "DELETE")
public @interface DELETEWITHBODY {

    String value();

}
