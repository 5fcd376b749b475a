/*
 * Retrofit calls that return raw String bodies: config.txt under the base URL, or any full URL.
 */
package com.obvalia.planhomedownloader.model;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface AppModel {
    @GET("config.txt")
    Observable<String> getAppConfigurationVersion();

    @GET
    Observable<String> ping(@Url String url);
}
