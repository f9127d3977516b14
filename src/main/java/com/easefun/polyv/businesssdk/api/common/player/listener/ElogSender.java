package com.easefun.polyv.businesssdk.api.common.player.listener;

import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;

/**
 * A sink of StatisticsLogHub: sends a batch of logs (JSON) and reports success through the callback.
 */
public interface ElogSender {
    void sendLogs(String logs, boolean isPlayback, PolyvrResponseCallback<String> callback);
}
