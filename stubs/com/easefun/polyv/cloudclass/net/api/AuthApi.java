// Stand-in for the video SDK's auth API (SDK core, not served here): only the log upload is called.
package com.easefun.polyv.cloudclass.net.api;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthApi {
    @POST("/v2/elog/{appId}/store")
    @FormUrlEncoded
    Observable<ResponseBody> uploadElog(@Path("appId") String appIdPath, @Field("ptime") String ptime,
                                        @Field("sign") String sign, @Field("log") String log,
                                        @Field("appId") String appId, @Field("ltype") int ltype);
}
