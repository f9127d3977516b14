package com.easefun.polyv.businesssdk.vodplayer.subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 * The cues of one subtitle file, in file order.
 */
public class SubtitleContent {
    public final List<Cue> cues = new ArrayList<>();

    public static class Cue {
        public final long start;
        public final long end;
        public final String text;

        Cue(long start, long end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }
}
