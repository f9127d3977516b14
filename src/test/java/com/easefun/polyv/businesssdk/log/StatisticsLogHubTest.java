/*
 * Checks StatisticsLogHub batching end to end: 51 statistics with a LogSender registered make 50
 * go out as one batch while the 51st waits in pendingLogs. After the upload succeeds the sending
 * list is emptied, and the local PortalServer must have got one elog store request for app
 * "hubtest" with ltype 52 and a log of 50 entries.
 */
package com.easefun.polyv.businesssdk.log;

import android.os.Looper;

import com.easefun.polyv.businesssdk.model.log.PolyvStatisticsBase;
import com.easefun.polyv.cloudclass.report.LogSender;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsLogHubTest {
    @Test
    public void fullBatchGoesThroughLogSenderToTheServer_andIsClearedOnSuccess_itsTriggerWaitsForTheNext() throws Exception {
        StatisticsLogHub.addLogSink(new LogSender("hubtest"));
        PolyvStatisticsBase last = new PolyvStatisticsBase();
        for (int i = 0; i < 51; i++) StatisticsLogHub.addStatistic(i < 50 ? new PolyvStatisticsBase() : last);
        // The hub's private static lists are read by reflection; get(null) works because they are
        // static.
        Field field = StatisticsLogHub.class.getDeclaredField("sendingLogs");
        field.setAccessible(true);
        List<?> sending = (List<?>) field.get(null);
        assertEquals(50, sending.size());
        field = StatisticsLogHub.class.getDeclaredField("pendingLogs");
        field.setAccessible(true);
        assertEquals(Collections.singletonList(last), field.get(null));
        // Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so the
        // success callback has about 5 s to empty the list.
        for (int i = 0; i < 500 && !sending.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(sending.isEmpty());

        List<PortalServer.Req> uploads = PortalServer.received("/v2/elog/hubtest/store");
        assertEquals(1, uploads.size());
        assertEquals("52", uploads.get(0).form.get("ltype"));
        String log = URLDecoder.decode(uploads.get(0).form.get("log"), "UTF-8");
        assertEquals(50, new Gson().fromJson(log, List.class).size());
    }
}
