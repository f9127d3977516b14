// Stand-in for the video SDK's VOD client settings (SDK core, not served here). No screen plays VOD,
// so no account is set: app id and secret stay null.
package com.easefun.polyv.businesssdk.vodplayer;

public class PolyvVodSDKClient {
    private static final PolyvVodSDKClient INSTANCE = new PolyvVodSDKClient();
    private String appId;
    private String appSecret;

    public static PolyvVodSDKClient getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPolyvVodAndroidSdk() {
        return "vodandroidsdk/1.0";
    }
}
