/*
 * Mutable holder for a subtitle track: a name, empty by default, and its parsed content, which
 * stays null until it is set.
 */
package com.easefun.polyv.businesssdk.vodplayer.subtitle;

/**
 * @hide
 */
public class SubtitleTrack {

    private String name = "";
    private SubtitleContent content = null;

    public SubtitleTrack() {
    }

    public void setName(String name){
        this.name = name;
    }
    public void setContent(SubtitleContent content){
        this.content = content;
    }
}
