// Stand-in for the video SDK's live client settings (SDK core, not served here): its name and version,
// and the account (app id and secret) the app sets.
package com.easefun.polyv.cloudclass.config;

public class PolyvLiveSDKClient {
    private static final PolyvLiveSDKClient INSTANCE = new PolyvLiveSDKClient();
    private String appId;
    private String appSecret;

    public static PolyvLiveSDKClient getInstance() {
        return INSTANCE;
    }

    public void setAppIdSecret(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getPolyvLiveAndroidSdkName() {
        return "liveandroidsdk";
    }

    public String getPolyvLiveAndroidVersion() {
        return "1.0";
    }

    public String getPolyvLiveAndroidSdk() {
        return getPolyvLiveAndroidSdkName() + "/" + getPolyvLiveAndroidVersion();
    }
}
