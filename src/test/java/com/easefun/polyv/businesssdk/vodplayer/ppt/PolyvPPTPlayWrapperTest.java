/*
 * Drives PolyvPPTPlayWrapper with a Robolectric video view and PPT web view and checks the
 * messages it sends: play at 0, then progress and pause at 1500 ms after the main looper is
 * advanced 1.5 s. It also checks that the duration call is answered with the current time, that
 * the loaded callback hides the loading view, and that with no PPT view nothing more is sent.
 */
package com.easefun.polyv.businesssdk.vodplayer.ppt;

import android.os.Looper;
import android.view.View;

import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;
import com.easefun.polyv.businesssdk.api.common.ppt.PolyvPPTWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolyvPPTPlayWrapperTest {
    @Test
    public void sendsPlayProgressPauseTimes_answersDurationCall() {
        PolyvCommonVideoView video = new PolyvCommonVideoView(RuntimeEnvironment.getApplication(), null);
        PolyvPPTWebView ppt = new PolyvPPTWebView(RuntimeEnvironment.getApplication(), null);
        PolyvPPTPlayWrapper wrapper = new PolyvPPTPlayWrapper(video);
        wrapper.setPptView(ppt);

        video.start();
        wrapper.notifyPlay();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The argument 1 does not appear in the message; the time sent comes from the video
        // position, 1500 ms.
        wrapper.notifyProgress(1);
        video.pause();
        wrapper.notifyPause();
        assertEquals(Arrays.asList("play {\"time\":0}", "progress {\"time\":1500}", "pause {\"time\":1500}"), ppt.messages);

        String[] answer = new String[1];
        ppt.listener.callVideoDuration(data -> answer[0] = data);
        assertEquals("{\"time\":1500}", answer[0]);
        ppt.listener.onPPTLoaded();
        assertEquals(View.INVISIBLE, ppt.loadingVisibility);

        wrapper.setPptView(null); // without a PPT view nothing is sent
        wrapper.notifyPlay();
        assertEquals(3, ppt.messages.size());
    }
}
