/*
 * Builds Retrofit service interfaces for file download, logging and the lts config, each bound to
 * its own host. Every call creates a new OkHttp client that sends USER_AGENT. That value is read
 * once from PolyvUAClient when the class loads.
 */
package com.easefun.polyv.businesssdk.net;

import okhttp3.OkHttpClient;

import com.easefun.polyv.businesssdk.net.service.FileDownloadApi;
import com.easefun.polyv.businesssdk.net.service.LogApi;
import com.easefun.polyv.businesssdk.net.service.LtsApi;
import com.easefun.polyv.foundationsdk.PolyvUAClient;
import com.easefun.polyv.foundationsdk.net.PolyvRetrofitHelper;

public class ApiFactory {
    private static final String USER_AGENT = PolyvUAClient.getUserAgent();

    private static OkHttpClient createUserAgentClient() {
        return PolyvRetrofitHelper.userAgentOkHttpClient(USER_AGENT);
    }

    public static FileDownloadApi createDownloadApi() {
        // An absolute URL passed through @Url replaces this base; a relative one resolves against
        // it.
        return PolyvRetrofitHelper.createApi(FileDownloadApi.class, "http://www.vendor.example", createUserAgentClient());
    }

    public static LogApi createLogApi() {
        return PolyvRetrofitHelper.createApi(LogApi.class, "https://api.vendor.example", createUserAgentClient());
    }

    public static LtsApi createPlayerApi() {
        return PolyvRetrofitHelper.createApi(LtsApi.class, "https://player.vendor.example", createUserAgentClient());
    }
}
