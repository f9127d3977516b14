/*
 * Reports a viewing event by building one GET URL with a short MD5 signature and Base64-encoded
 * free-text fields, then sending it through the business SDK's download API.
 */
package com.easefun.polyv.cloudclass.report;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.easefun.polyv.businesssdk.net.ApiFactory;
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

public class ViewReporter {
    public static void reportView(@NonNull String pid, @NonNull String uid, @NonNull String cid, long flow, int pd, int sd, @NonNull String session_id,
                                  @NonNull String param1, @NonNull String param2, @NonNull String param3, @NonNull String param4, @NonNull String param5) {
        String domain = "YOUR_SIGN_SALT";
        String ts = String.valueOf(System.currentTimeMillis());
        // Only domain, pid, cid, flow and pd are signed, and numbers join as decimal text, so flow
        // 120 and pd 30 append "12030".
        String sign = PolyvUtils.MD5(domain + pid + cid + flow + pd);

        // pid, uid and cid go into the query raw, while session_id and param1 to param5 are
        // Base64-encoded so that arbitrary text does not break the query string.
        String api = "http://rtas.videohost.example/v2/view?pid=" + pid + "&uid=" + uid + "&cid=" + cid + "&flow=" + flow + "&pd=" + pd
                + "&sd=" + sd + "&ts=" + ts + "&sign=" + sign + "&session_id=" + encodeBase64(session_id)
                + "&pn=" + PolyvLiveSDKClient.getInstance().getPolyvLiveAndroidSdkName()
                + "&pv=" + PolyvLiveSDKClient.getInstance().getPolyvLiveAndroidVersion()
                + "&param1=" + encodeBase64(param1) + "&param2=" + encodeBase64(param2) + "&param3=" + encodeBase64(param3)
                + "&param4=" + encodeBase64(param4) + "&param5=" + encodeBase64(param5);

        sendRequest(api);
    }

    private static void sendRequest(String api) {
        // No callback is given, so reportView tells its caller nothing about whether the request
        // succeeded.
        PolyvResponseExcutor.excuteResponseBodyData(ApiFactory.createDownloadApi().download(api), null);
    }

    // URL-safe Base64 without line breaks; empty input is returned unchanged
    private static String encodeBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }

        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
