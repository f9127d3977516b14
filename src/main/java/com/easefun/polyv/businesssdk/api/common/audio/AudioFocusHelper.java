/*
 * Pauses and resumes a PolyvCommonVideoView when system audio focus changes. A caller attaches the
 * view with setVideoView, calls requestFocus before playback and abandonFocus afterwards. Between
 * those calls, onAudioFocusChange uses the two flags to remember whether a focus loss interrupted
 * active playback, so that on regain it restarts only playback that was running.
 */
package com.easefun.polyv.businesssdk.api.common.audio;

import android.content.Context;
import android.media.AudioManager;

import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class AudioFocusHelper<T extends PolyvCommonVideoView> implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;
    private T videoView;
    /**
     * Set on each loss from the main view's isPlaying or the sub view's isPlayingState; read and
     * then cleared on gain.
     */
    private boolean wasPlaying;
    private boolean pausedByFocus;

    public AudioFocusHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVideoView(T videoView) {
        this.videoView = videoView;
    }

    /**
     * Asks for transient focus on the music stream and returns true only when
     * AUDIOFOCUS_REQUEST_GRANTED comes back.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes that arrive before setVideoView are ignored, and no flag changes.
        if (videoView == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                wasPlaying = videoView.isPlaying() || (videoView.getSubVideoView() != null && videoView.getSubVideoView().isPlayingState());
                videoView.pauseInternal(false);
                pausedByFocus = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                wasPlaying = videoView.isPlaying() || (videoView.getSubVideoView() != null && videoView.getSubVideoView().isPlayingState());
                videoView.pauseInternal(false);
                pausedByFocus = true;
                break;
            // Ducking halves the left and right volume without pausing; the next gain sets both
            // back to 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                IMediaPlayer mediaPlayer = videoView.getMediaPlayer();
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(.5f, .5f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                // Both flags must hold. A gain after a duck, or after a loss while already paused,
                // restores the volume but never calls start.
                if (pausedByFocus && wasPlaying) {
                    videoView.start();
                }
                IMediaPlayer mp = videoView.getMediaPlayer();
                if (mp != null) {
                    mp.setVolume(1.f, 1.f);
                }
                // Resetting here means a later gain with no loss in between never restarts
                // playback.
                pausedByFocus = false;
                wasPlaying = false;
                break;
        }
    }
}
