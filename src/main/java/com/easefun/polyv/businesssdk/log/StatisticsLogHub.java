/*
 * Collects statistics records in memory. Once 50 have built up, it turns them into JSON and hands
 * the batch to every registered ElogSender. All state is static, so one buffer is shared across
 * the process. addStatistic is synchronized on the class, and the upload callback takes the same
 * lock before it changes sendingLogs.
 */
package com.easefun.polyv.businesssdk.log;

import com.easefun.polyv.businesssdk.model.log.PolyvStatisticsBase;
import com.easefun.polyv.businesssdk.api.common.player.listener.ElogSender;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.foundationsdk.utils.PolyvGsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志中枢
 */
public class StatisticsLogHub {
    /**
     * Records not yet uploaded; addStatistic adds to it after any flush.
     */
    private static List<PolyvStatisticsBase> pendingLogs = new ArrayList<>(50);
    /**
     * Records that were uploaded but not yet confirmed; they leave only through a success
     * callback.
     */
    private static List<PolyvStatisticsBase> sendingLogs = new ArrayList<>(50);
    private static LinkedBlockingQueue<ElogSender> logSinks = new LinkedBlockingQueue<>();

    public static void addLogSink(ElogSender sink) {
        // Null sinks, and sinks already present by equals, are ignored, so each sink is called
        // once per batch.
        if (sink == null || logSinks.contains(sink)) {
            return;
        }
        logSinks.add(sink);
    }

    public static void removeLogSink(ElogSender sink) {
        logSinks.remove(sink);
    }

    public static synchronized void addStatistic(PolyvStatisticsBase log) {
        if (log == null) {
            return;
        }

        // Example: with 50 pending and 50 still unconfirmed from an earlier flush, the unconfirmed
        // records are appended and all 100 go out as one batch. The incoming record then becomes
        // the only pending entry.
        if (pendingLogs.size() >= 50) {
            if (sendingLogs.size() > 0) {
                pendingLogs.addAll(sendingLogs);
                sendingLogs.clear();
            }
            sendingLogs.addAll(pendingLogs);
            pendingLogs.clear();
            // Snapshot, so the callback removes exactly these records even if sendingLogs changes
            // later.
            final List<PolyvStatisticsBase> batch = new ArrayList<>(sendingLogs);
            uploadBatch(new PolyvrResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    clearSending(response);
                }

                private void clearSending(String response) {
                    // Only the confirmed batch is dropped; a newer batch that merged it stays until its own success.
                    synchronized (StatisticsLogHub.class) {
                        sendingLogs.removeAll(batch);
                    }
                }
            });
        }
        pendingLogs.add(log);
    }

    private static void uploadBatch(PolyvrResponseCallback<String> callback) {
        // Serialises the whole of sendingLogs, which at this point holds the same records as the
        // snapshot.
        String content = PolyvGsonUtil.toJson(sendingLogs);
        // Every sink shares one callback, so each success runs the same removal. With no sinks,
        // the records stay in sendingLogs and are merged into the next flush.
        for (ElogSender sink : logSinks) {
            sink.sendLogs(content, true, callback);
        }
    }
}
