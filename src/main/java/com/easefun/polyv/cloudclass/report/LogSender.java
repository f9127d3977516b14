/*
 * Uploads error-log text through the auth API, first packing it into a signed value object whose
 * signature and timestamp are computed at call time.
 */
package com.easefun.polyv.cloudclass.report;

import com.easefun.polyv.businesssdk.api.common.player.listener.ElogSender;
import com.easefun.polyv.cloudclass.net.ApiFactory;
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.cloudclass.model.PolyvLiveElogVO;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

import java.net.URLEncoder;

public class LogSender implements ElogSender {
    private String appId;

    public LogSender(String appId) {
        this.appId = appId;
    }

    @Override
    public void sendLogs(String logs, boolean isPlayback, PolyvrResponseCallback<String> callback) {
        // The signature embeds the current time, so the object is built for each send and is not
        // reused.
        PolyvLiveElogVO logVO = buildLogVO(logs);
        PolyvResponseExcutor.excuteResponseBodyData(ApiFactory.createAuthApi().uploadElog(appId, logVO.getPtime(), logVO.getSign(), logVO.getLog(),
                logVO.getAppId(), logVO.getLtype()), callback);
    }

    private PolyvLiveElogVO buildLogVO(String logContent) {
        String content = URLEncoder.encode(logContent);
        String appId = PolyvLiveSDKClient.getInstance().getAppId();
        String appSecret = PolyvLiveSDKClient.getInstance().getAppSecret();
        long ptime = System.currentTimeMillis();
        int ltype = 52;
        // The signature is the upper-case MD5 of the secret, the pairs appId, ltype and timestamp,
        // then the secret again; e.g. secret S, appId a1 and time 1000 hash
        // "SappIda1ltype52timestamp1000S".
        String sign = PolyvUtils.MD5(appSecret + "appId" + appId + "ltype" + ltype + "timestamp" + ptime + appSecret).toUpperCase();

        return new PolyvLiveElogVO(sign, content, ltype, appId, "" + ptime);
    }
}
