/*
 * Fires one request from each API factory at the local PortalServer and checks the User-Agent it
 * received: the video JSON client sends PlayerApiFactory.USER_AGENT, and the log and download
 * clients share one value that does not start with "okhttp".
 */
package com.easefun.polyv.businesssdk.net;

import com.easefun.polyv.businesssdk.net.player.PlayerApiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApiFactoryTest {
    /**
     * Reads the header of the first request recorded for the path.
     */
    private static String userAgent(String path) {
        return PortalServer.received(path).get(0).headers.get("User-Agent");
    }

    @Test
    public void factoriesBuildClientsSendingTheirUserAgent() throws Exception {
        PlayerApiFactory.createVideoJsonApi().getVideoJsonp("ua-test").execute();
        ApiFactory.createLogApi().getChannelSessionId("ua-test").blockingFirst();
        ApiFactory.createDownloadApi().download("http://www.vendor.example/ua-test").blockingFirst();

        assertEquals(PlayerApiFactory.USER_AGENT, userAgent("/videojson/ua-test.js"));
        String business = userAgent("/ua-test");
        assertEquals(business, userAgent("/live/channel-sessionid/query"));
        assertFalse(business.startsWith("okhttp"));
    }
}
