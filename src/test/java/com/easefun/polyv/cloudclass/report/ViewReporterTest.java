/*
 * Checks that ViewReporter.reportView sends a request to the portal's /v2/view endpoint. The
 * request must carry a signature and some text fields encoded in URL-safe Base64. The report goes
 * out in the background, so the test scans the requests PortalServer has received until one with
 * its own cid appears.
 */
package com.easefun.polyv.cloudclass.report;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import portal.PortalServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewReporterTest {
    @Test
    public void reportArrivesWithSignAndUrlSafeBase64Fields() throws Exception {
        ViewReporter.reportView("pid1", "u1", "vr-test", 3, 4, 5, "??>", "参数", "", "p3", "p4", "p5");
        Map<String, String> query = null;
        // Polls up to 500 × 10 ms = 5 s, matching on cid so reports from other tests are ignored.
        for (int i = 0; i < 500 && query == null; i++) {
            Thread.sleep(10);
            for (PortalServer.Req r : PortalServer.received("/v2/view"))
                if ("vr-test".equals(r.query.get("cid"))) query = r.query;
        }
        assertEquals("c931463fc0a8c8a867c547fa01eadb48", query.get("sign")); // md5(salt + pid + cid + flow + pd)
        // The bytes of "??>" encode to "Pz8+" in standard Base64. The '-' shows the URL-safe
        // alphabet is used.
        assertEquals("Pz8-", query.get("session_id"));
        assertEquals("5Y-C5pWw", query.get("param1"));
        // An empty argument stays empty rather than being encoded or dropped.
        assertEquals("", query.get("param2"));
        assertEquals("5", query.get("sd"));
    }
}
