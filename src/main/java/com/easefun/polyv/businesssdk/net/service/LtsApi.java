package com.easefun.polyv.businesssdk.net.service;

import com.easefun.polyv.foundationsdk.net.PolyvResponseBean;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Fetches a JSON config whose file name combines userId and channelId. The path has no leading
 * slash, so it resolves relative to the base URL.
 */
public interface LtsApi {
    @GET("service/lts3/enc_{userId}_{channelId}.json")
    Observable<PolyvResponseBean> getEncryptedConfig(@Path("userId") String userId,
                                                     @Path("channelId") String channelId);
}
