/*
 * Plays the course's live channel with a synced PPT view. onCreate sets the SDK credentials,
 * registers the shared log sink, wires audio focus and the PPT wrapper to the video view, and
 * reports one view. Each resume asks for audio focus, starts the live stream and tells the PPT to
 * play; each pause stops both; destroy gives up focus and releases the wrapper.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.os.Bundle;

import com.easefun.polyv.businesssdk.api.common.audio.AudioFocusHelper;
import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;
import com.easefun.polyv.businesssdk.api.common.ppt.PolyvPPTWebView;
import com.easefun.polyv.businesssdk.log.StatisticsLogHub;
import com.easefun.polyv.businesssdk.vodplayer.ppt.PolyvPPTPlayWrapper;
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient;
import com.easefun.polyv.cloudclass.report.LogSender;
import com.easefun.polyv.cloudclass.report.ViewReporter;
import com.easefun.polyv.foundationsdk.utils.PolyvUtils;

import xyx.example.com.myapplication.R;

/**
 * 直播播放: plays the live channel of the course (extra CourseID, TeacherID) with its PPT.
 */
public class PolyvPlayerActivity extends Activity {
    private static final String APP_ID = "YOUR_LIVE_APP_ID";
    private static final String APP_SECRET = "YOUR_LIVE_APP_SECRET";
    // One sink for the whole process; the hub ignores it once registered.
    private static final LogSender LOG_SENDER = new LogSender(APP_ID);

    private PolyvCommonVideoView videoView;
    private AudioFocusHelper<PolyvCommonVideoView> audioFocusHelper;
    private PolyvPPTPlayWrapper pptPlayWrapper;
    private String courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyv_player);
        PolyvLiveSDKClient.getInstance().setAppIdSecret(APP_ID, APP_SECRET);
        StatisticsLogHub.addLogSink(LOG_SENDER);

        // CourseID doubles as the live channel that onResume passes to playLive.
        courseId = getIntent().getStringExtra("CourseID");
        String teacherId = getIntent().getStringExtra("TeacherID");
        videoView = (PolyvCommonVideoView) findViewById(R.id.polyv_video_view);
        audioFocusHelper = new AudioFocusHelper<>(this);
        audioFocusHelper.setVideoView(videoView);
        pptPlayWrapper = new PolyvPPTPlayWrapper(videoView);
        pptPlayWrapper.setPptView((PolyvPPTWebView) findViewById(R.id.polyv_ppt_view));

        // The same pid, TeacherID and CourseID values are passed twice, with zeros and empty
        // strings for the remaining arguments.
        String pid = PolyvUtils.getPid();
        ViewReporter.reportView(pid, teacherId, courseId, 0, 0, 0, pid, teacherId, courseId, "", "", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        audioFocusHelper.requestFocus();
        // Starting playback here rather than in onCreate restarts the stream each time the screen
        // comes back, pairing with the pause in onPause.
        videoView.playLive(courseId);
        pptPlayWrapper.notifyPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        pptPlayWrapper.notifyPause();
    }

    @Override
    protected void onDestroy() {
        audioFocusHelper.abandonFocus();
        pptPlayWrapper.release();
        super.onDestroy();
    }
}
