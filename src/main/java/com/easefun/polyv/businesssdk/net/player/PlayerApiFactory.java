/*
 * Builds the video JSON and log Retrofit services for the VOD player, each on a new OkHttp client
 * that sends USER_AGENT.
 */
package com.easefun.polyv.businesssdk.net.player;

import okhttp3.OkHttpClient;

import com.easefun.polyv.businesssdk.net.service.LogApi;
import com.easefun.polyv.businesssdk.net.service.VideoJsonApi;
import com.easefun.polyv.businesssdk.vodplayer.PolyvVodSDKClient;
import com.easefun.polyv.foundationsdk.PolyvUAClient;
import com.easefun.polyv.foundationsdk.net.PolyvRetrofitHelper;
import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

public class PlayerApiFactory {
    /**
     * Computed when the class initialises, from the pid and the VOD SDK client singleton, so the
     * first use of this class touches PolyvVodSDKClient. A value set on that client afterwards is
     * not picked up.
     */
    public static final String USER_AGENT = PolyvUAClient.generateUserAgent(PolyvUtils.getPid(), PolyvVodSDKClient.getInstance().getPolyvVodAndroidSdk());

    private static OkHttpClient createUserAgentClient() {
        return PolyvRetrofitHelper.userAgentOkHttpClient(USER_AGENT);
    }

    public static VideoJsonApi createVideoJsonApi() {
        return PolyvRetrofitHelper.createApi(VideoJsonApi.class, "https://player.vendor.example", createUserAgentClient());
    }

    /**
     * Same LogApi host as in ApiFactory, but requests made through this instance carry the player
     * user agent instead.
     */
    public static LogApi createLogApi() {
        return PolyvRetrofitHelper.createApi(LogApi.class, "https://api.vendor.example", createUserAgentClient());
    }
}
