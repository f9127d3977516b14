// Stand-in for the video SDK's user-agent builder (foundation library, not served here).
package com.easefun.polyv.foundationsdk;

import android.os.Build;

import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

public class PolyvUAClient {
    public static String generateUserAgent(String pid, String sdk) {
        return sdk + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") pid/" + pid;
    }

    public static String getUserAgent() {
        return generateUserAgent(PolyvUtils.getPid(), "businesssdk/1.0");
    }
}
