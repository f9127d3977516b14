/*
 * Three GET calls that differ only by name. Each takes its URL through @Url and gives the raw
 * response body to the caller.
 */
package com.easefun.polyv.businesssdk.net.service;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadApi {
    @GET
    Observable<ResponseBody> download(@Url String url);

    @GET
    Observable<ResponseBody> downloadBytes(@Url String url);

    @GET
    Observable<ResponseBody> downloadText(@Url String url);
}
