// Stand-in for the video SDK's video view (a renderer, not served here): shows nothing, keeps the
// channel it plays, whether it plays, the position (time played, by the system clock) and the volume.
package com.easefun.polyv.businesssdk.api.common.player.microplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PolyvCommonVideoView extends FrameLayout {
    public String channelId;
    public float leftVolume = 1f, rightVolume = 1f;
    private boolean playing;
    private long position, startedAt;
    private final IMediaPlayer mediaPlayer = (left, right) -> {
        leftVolume = left;
        rightVolume = right;
    };

    public PolyvCommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playLive(String channelId) {
        this.channelId = channelId;
        start();
    }

    public void start() {
        if (!playing) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void pauseInternal(boolean byUser) {
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPlayingState() {
        return playing;
    }

    public int getCurrentPosition() {
        return (int) (position + (playing ? SystemClock.uptimeMillis() - startedAt : 0));
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** This stand-in has no second (sub) video view. */
    public PolyvCommonVideoView getSubVideoView() {
        return null;
    }
}
