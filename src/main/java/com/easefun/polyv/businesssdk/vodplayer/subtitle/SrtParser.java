package com.easefun.polyv.businesssdk.vodplayer.subtitle;

import java.text.ParseException;

/**
 * @hide
 * Reads SRT text: blocks split by blank lines, each an index line, "start --> end" and the text lines.
 */
public class SrtParser {

    public static SubtitleContent parse(String srt) throws ParseException {
        SubtitleContent content = new SubtitleContent();
        for (String block : srt.replace("\r", "").trim().split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            if (lines.length < 2) {
                continue;
            }
            String[] times = lines[1].split("-->");
            StringBuilder text = new StringBuilder();
            for (int i = 2; i < lines.length; i++) {
                text.append(i > 2 ? "\n" : "").append(lines[i]);
            }
            content.cues.add(new SubtitleContent.Cue(toMillis(times[0]), toMillis(times[1]), text.toString()));
        }
        return content;
    }

    // "00:01:02,500" is parsed as a GMT time of day on 1970-01-01, which is its offset in ms.
    private static long toMillis(String time) throws ParseException {
        return SrtTimeParser.parseTime("1970-01-01 " + time.trim().replace(',', '.')).getTime();
    }
}
