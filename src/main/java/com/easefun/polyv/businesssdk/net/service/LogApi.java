/*
 * Declares Retrofit calls for uploading logs and for live-channel checks: channel verification,
 * playback type lookup and session id query. Each path begins with a slash, so it resolves from
 * the host root and ignores any path in the base URL.
 */
package com.easefun.polyv.businesssdk.net.service;

import okhttp3.ResponseBody;

import com.easefun.polyv.foundationsdk.net.PolyvResponseApiBean;
import com.easefun.polyv.foundationsdk.net.PolyvResponseBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LogApi {
    /**
     * Form-encoded POST. userId goes into the path, while ptime, sign, the log text and the
     * integer ltype are sent as form fields.
     */
    @POST("/v2/elog/{userid}/store")
    @FormUrlEncoded
    Observable<ResponseBody> uploadLog(@Path("userid") String userId,
                                       @Field("ptime") String ptime,
                                       @Field("sign") String sign,
                                       @Field("log") String log,
                                       @Field("ltype") int ltype);

    @GET("/live/inner/v3/sdk/verify")
    Observable<PolyvResponseBean> getChannelVerify(@Query("channelId") Integer channelId,
                                                   @Query("appId") String appId,
                                                   @Query("timestamp") String timestamp,
                                                   @Query("sign") String sign,
                                                   @Query("vid") String vid,
                                                   @Query("userId") String userId,
                                                   @Query("appSecret") String appSecret);

    @GET("/live/inner/v3/sdk/playback/get-type")
    Observable<PolyvResponseApiBean> getPlaybackType(@Query("vid") String vid,
                                                     @Query("timestamp") String timestamp,
                                                     @Query("sign") String sign);

    @GET("/live/channel-sessionid/query")
    Observable<ResponseBody> getChannelSessionId(@Query("channelId") String channelId);
}
