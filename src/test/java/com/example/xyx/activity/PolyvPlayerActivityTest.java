/*
 * Follows a live link from the lecturer page into PolyvPlayerActivity. It checks that the player
 * plays the course as its channel, takes audio focus and tells the PPT view to play from 0. It
 * also checks that a view report reaches the portal with the course and teacher ids. Pausing the
 * activity pauses both video and PPT, and destroying it gives up the same audio focus listener it
 * requested.
 */
package com.example.xyx.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.webkit.WebView;

import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;
import com.easefun.polyv.businesssdk.api.common.ppt.PolyvPPTWebView;
import com.example.xyx.common.AppConfig;
import com.example.xyx.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.List;

import portal.PortalServer;
import xyx.example.com.myapplication.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolyvPlayerActivityTest {
    @Test
    public void liveLinkOpensPlayerForCourse_playsWithPpt_reportsView_pausesPpt_givesUpFocusOnClose() throws Exception {
        MyApplication.getHelper().saveUser(new UserAccount("1", "", "", "", "13800000001", "teacher01"));
        Activity_LecturersTD td = Robolectric.buildActivity(Activity_LecturersTD.class).setup().get();
        WebView web = (WebView) td.webView.getView();
        // The URL's CourseID and TeacherID are what later show up as the channel id and as the
        // report's cid and uid.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.baseUrl + "/Pages/Live.aspx?CourseID=12&TeacherID=7");
        Intent intent = shadowOf(td).getNextStartedActivity();
        assertEquals(PolyvPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the player through create, start and resume, so playback has begun before
        // the checks.
        ActivityController<PolyvPlayerActivity> controller = Robolectric.buildActivity(PolyvPlayerActivity.class, intent).setup();
        PolyvPlayerActivity activity = controller.get();
        PolyvCommonVideoView video = activity.findViewById(R.id.polyv_video_view);
        PolyvPPTWebView ppt = activity.findViewById(R.id.polyv_ppt_view);
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));

        assertTrue(video.isPlaying());
        assertEquals("12", video.channelId);
        // Focus is requested with a listener, and that same listener must be given back when the
        // player closes.
        assertNotNull(audio.getLastAudioFocusRequest().listener);
        // The first PPT message tells the slides to play from time 0.
        assertEquals("[play {\"time\":0}]", ppt.messages.toString());

        List<PortalServer.Req> reports = PortalServer.received("/v2/view");
        // The report goes out in the background. This polls up to 500 × 10 ms = 5 s for one with
        // cid 12.
        for (int i = 0; i < 500 && reports.stream().noneMatch(r -> "12".equals(r.query.get("cid"))); i++) {
            Thread.sleep(10);
            reports = PortalServer.received("/v2/view");
        }
        assertTrue(reports.stream().anyMatch(r -> "12".equals(r.query.get("cid")) && "7".equals(r.query.get("uid"))));

        controller.pause();
        assertFalse(video.isPlaying());
        // The second PPT message is a pause, sent when the activity pauses.
        assertTrue(ppt.messages.get(1).startsWith("pause "));

        controller.stop().destroy();
        // Comparing by identity shows the focus given up is exactly the one requested at start.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }
}
