/*
 * Checks that PolyvSubtitleLoader parses SRT text from a video's videoSRT map on its own and keeps
 * only the languages that parse. A second video with no subtitles must clear what the first one
 * loaded. The test reads the loader's private subtitleMap and subtitleTrack through reflection,
 * because the outcome is only visible in that state.
 */
package com.easefun.polyv.businesssdk.vodplayer.subtitle;

import com.easefun.polyv.businesssdk.model.video.PolyvVideoVO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PolyvSubtitleLoaderTest {
    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass would throw NoSuchFieldException here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void loadsAndParsesSubtitles_skipsBadOnes_videoWithoutThemStaysEmpty() throws Exception {
        PolyvSubtitleLoader loader = new PolyvSubtitleLoader(null);
        // Three tracks go in: en has two well-formed CRLF cues, fr has a broken timestamp, and de
        // is empty. The times work out to 00:00:01,500 = 1500 ms, 00:01:02,000 = 62000 ms and
        // 01:00:03,250 = 3600000 + 3000 + 250 = 3603250 ms.
        loader.loadSubtitles(new Gson().fromJson("{vid:'v1',videoSRT:{en:'1\\r\\n00:00:01,500 --> 00:01:02,000\\r\\nHello\\r\\nworld\\r\\n\\r\\n"
                + "2\\r\\n01:00:00,000 --> 01:00:03,250\\r\\nBye\\r\\n',fr:'1\\n00:00:xx --> 1\\nBad',de:''}}", PolyvVideoVO.class));
        // Parsing finishes off the calling thread, so this polls up to 200 × 10 ms = 2 s until the
        // map is published.
        for (int i = 0; i < 200 && field(loader, "subtitleMap") == null; i++) Thread.sleep(10);

        Map<?, ?> map = (Map<?, ?>) field(loader, "subtitleMap");
        // Only en survives, which shows the malformed fr and the empty de tracks are dropped
        // rather than stored.
        assertEquals("[en]", map.keySet().toString());
        SubtitleContent en = (SubtitleContent) map.get("en");
        assertEquals(2, en.cues.size());
        assertEquals(1500, en.cues.get(0).start);
        assertEquals(62000, en.cues.get(0).end);
        assertEquals("Hello\nworld", en.cues.get(0).text);
        assertEquals(3603250, en.cues.get(1).end);
        assertSame(en, field(field(loader, "subtitleTrack"), "content"));

        // No polling happens here, so clearing both fields is expected to be done by the time
        // loadSubtitles returns.
        loader.loadSubtitles(new Gson().fromJson("{vid:'v2'}", PolyvVideoVO.class));
        assertNull(field(loader, "subtitleMap"));
        assertNull(field(loader, "subtitleTrack"));
    }
}
