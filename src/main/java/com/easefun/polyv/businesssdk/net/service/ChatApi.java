/*
 * Declares the Retrofit call that fetches a chat token for a room. roomId fills the path, and
 * appId, timestamp and sign go as query parameters. The request runs when the Observable is
 * subscribed.
 */
package com.easefun.polyv.businesssdk.net.service;

import com.easefun.polyv.businesssdk.model.chat.PolyvChatTokenVO;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChatApi {

    @GET("v2/channels/{roomId}/mic-auth")
    Observable<PolyvChatTokenVO> getChatToken(@Path("roomId") String roomId,
                                              @Query("appId") String appId,
                                              @Query("timestamp") String timestamp,
                                              @Query("sign") String sign);
}
