/*
 * Builds Retrofit service interfaces for the live-class endpoints, each tied to a fixed base URL
 * through PolyvRetrofitHelper. A user-agent string is computed once and reused for the main and
 * live APIs' clients. The business, chat and auth APIs use the helper overload without a client,
 * and uploads get a progress-reporting client.
 */
package com.easefun.polyv.cloudclass.net;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import com.easefun.polyv.businesssdk.net.api.LiveBusinessApi;
import com.easefun.polyv.cloudclass.net.api.AuthApi;
import com.easefun.polyv.cloudclass.net.api.ChatApi;
import com.easefun.polyv.cloudclass.net.api.ImageApi;
import com.easefun.polyv.cloudclass.net.api.LiveApi;
import com.easefun.polyv.cloudclass.net.api.MainApi;
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.foundationsdk.PolyvUAClient;
import com.easefun.polyv.foundationsdk.net.PolyvRetrofitHelper;
import com.easefun.polyv.foundationsdk.net.PolyvRfProgressListener;
import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

public class ApiFactory {
    /**
     * Computed once when the class loads, so later changes to the SDK client's values never reach
     * it.
     */
    private static final String userAgent;

    static {
        userAgent = PolyvUAClient.generateUserAgent(PolyvUtils.getPid(), PolyvLiveSDKClient.getInstance().getPolyvLiveAndroidSdk());
    }

    /**
     * Called afresh by each factory method that needs the user-agent header.
     */
    private static OkHttpClient createOkHttpClient() {
        return PolyvRetrofitHelper.userAgentOkHttpClient(userAgent);
    }

    public static MainApi createMainApi() {
        return PolyvRetrofitHelper.createApi(MainApi.class, "http://api.vendor.example/", createOkHttpClient());
    }

    public static LiveApi createLiveApi() {
        return PolyvRetrofitHelper.createApi(LiveApi.class, "http://live.vendor.example/", createOkHttpClient());
    }

    public static LiveBusinessApi createLiveBusinessApi() {
        return PolyvRetrofitHelper.createApi(LiveBusinessApi.class, "http://api.live.vendor.example/");
    }

    public static ChatApi createChatApi() {
        return PolyvRetrofitHelper.createApi(ChatApi.class, "https://apichat.vendor.example/");
    }

    public static AuthApi createAuthApi() {
        return PolyvRetrofitHelper.createApi(AuthApi.class, "http://api.vendor.example/");
    }

    /**
     * A separate client is built for each upload because the progress listener is bound to this
     * one request body, and this client is not given the user-agent string.
     */
    public static ImageApi createUploadApi(RequestBody file, PolyvRfProgressListener uploadProgressListener) {
        OkHttpClient okHttpClient = PolyvRetrofitHelper.progressOkhttpClient(file, uploadProgressListener);
        return PolyvRetrofitHelper.createApi(ImageApi.class, "https://liveimages.videohost.example/", okHttpClient);
    }
}
