/*
 * Robolectric check of AudioFocusHelper, driven by direct focus-change calls on a real video view.
 * A transient loss pauses and a gain restarts; a duckable loss keeps playing at half volume and a
 * gain restores full volume; playback the user paused stays paused through a loss and a gain.
 */
package com.easefun.polyv.businesssdk.api.common.audio;

import android.media.AudioManager;

import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    @Test
    public void pausesOnLoss_ducksHalfVolume_resumesOnlyWhatItPaused() {
        PolyvCommonVideoView video = new PolyvCommonVideoView(RuntimeEnvironment.getApplication(), null);
        AudioFocusHelper<PolyvCommonVideoView> helper = new AudioFocusHelper<>(RuntimeEnvironment.getApplication());
        helper.setVideoView(video);
        // Playback has to be running first so the helper has something to pause and later resume.
        video.start();

        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(video.isPlaying());
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(video.isPlaying());

        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.5f, video.leftVolume, 0f);
        assertTrue(video.isPlaying());
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, video.rightVolume, 0f);

        video.pause(); // paused by the user: a focus loss and gain must not start it
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(video.isPlaying());
    }
}
