// Stand-in for the video SDK's video model (SDK core, not served here): the video id and its SRT
// subtitles by language, as read from the video JSON.
package com.easefun.polyv.businesssdk.model.video;

import java.util.HashMap;
import java.util.Map;

public class PolyvVideoVO {
    private String vid;
    private Map<String, String> videoSRT = new HashMap<>();

    public String getVid() {
        return vid;
    }

    public Map<String, String> getVideoSRT() {
        return videoSRT;
    }
}
