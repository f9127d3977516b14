/*
 * Parses a video's SRT subtitle texts on one background thread and keeps the parsed result for the
 * video that is currently loaded. loadSubtitles records the new current video, which clears any
 * earlier result, and then queues a parse task. That task builds its own map, checks that its
 * video is still current, and publishes the result under the loader's lock. setCurrentVideo takes
 * the same lock, so switching videos or calling release discards results from a task that is still
 * running.
 */
package com.easefun.polyv.businesssdk.vodplayer.subtitle;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyv.businesssdk.model.video.PolyvVideoVO;
import com.easefun.polyv.businesssdk.vodplayer.PolyvVodVideoView;
import com.easefun.polyv.businesssdk.vodplayer.session.PolyvVodPlaySession;
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频字幕加载类
 */
public class PolyvSubtitleLoader {
    // <editor-fold defaultstate="collapsed" desc="变量">

    private final static String TAG = "PolyvSubtitleLoader";

    private PolyvVodVideoView videoView;
    //执行字幕任务的线程池
    private ExecutorService executor;
    private Disposable subscription;

    // 字幕是否就绪
    private boolean ready = false;
    // 当前载入的视频
    private volatile PolyvVideoVO currentVideo = null;
    private PolyvVodPlaySession playInfo = null;

    private SubtitleTrack subtitleTrack = null;

    private Map<String, SubtitleContent> subtitleMap = null;

    // 使用Handler来投放主线程
    private Handler handler = new Handler(Looper.getMainLooper());

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="生命周期">

    public PolyvSubtitleLoader(PolyvVodVideoView videoView) {
        this.videoView = videoView;
        // A single-thread executor runs parse tasks one at a time, in the order they were
        // submitted.
        this.executor = Executors.newSingleThreadExecutor();
    }


    /**
     * If there is no subscription, or it is already disposed, this returns without doing anything.
     * Otherwise it disposes the subscription and clears the reference.
     */
    public void cancelSubtitleTask(){
        if (subscription == null || subscription.isDisposed()){
            return;
        }
        subscription.dispose();
        subscription = null;
    }

    /**
     * The current video is set before the empty check. A video with no SRT entries therefore still
     * clears the previous video's subtitles; it just starts no parse task.
     */
    public void loadSubtitles( @NonNull PolyvVideoVO videoVO) {

        setCurrentVideo(videoVO);

        if (videoVO.getVideoSRT().isEmpty()) {
            return;
        }
        executor.execute(new SubtitleParseTask(videoVO));
    }


    /**
     * This method is synchronized on the loader, the same lock the parse task uses to publish. A
     * clear and a publish can therefore never interleave.
     */
    public synchronized void setCurrentVideo( PolyvVideoVO videoVO ) {
        this.currentVideo = videoVO;
        subtitleTrack = null;
        subtitleMap = null;
    }

    /**
     * Setting the current video to null makes any running or queued task return without
     * publishing. shutdown still lets queued tasks start, but they exit at their currency check.
     */
    public void release(){
        cancelSubtitleTask();
        setCurrentVideo(null);

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        videoView = null;
        playInfo = null;

    }


    /**
     * The task holds its own video reference. It compares that video's vid against currentVideo to
     * decide whether its work is still wanted.
     */
    private class SubtitleParseTask implements Runnable{
        private final PolyvVideoVO video;
        SubtitleParseTask(@NonNull PolyvVideoVO video) {
            this.video = video;
        }

        @Override
        public void run() {

            // Results collect in a local map. Readers never see a half-built map, because it is
            // published only after the lock check passes.
            Map<String, SubtitleContent> tmpMap = new HashMap<>();

            for (Map.Entry<String, String> srt : video.getVideoSRT().entrySet()) {
                if (TextUtils.isEmpty(srt.getValue())) continue;

                SubtitleContent subtitle = null;
                try {
                    subtitle = SrtParser.parse(srt.getValue());
                } catch (Exception e) {
                    PolyvCommonLog.e(TAG,e.getMessage());
                    continue;
                }

                // These checks stop the loop early once the video has been cleared or switched.
                // That avoids parsing the remaining entries for nothing.
                if (currentVideo == null) {
                    return;
                }

                if (!currentVideo.getVid().equals(video.getVid())) {
                    return;
                }

                tmpMap.put(srt.getKey(), subtitle);
            }
            synchronized (PolyvSubtitleLoader.this) {
                // Checked again under the lock, so a switch or release after the loop is not overwritten.
                if (currentVideo == null || !currentVideo.getVid().equals(video.getVid())) {
                    return;
                }
                if (!tmpMap.isEmpty()){
                    // The default track is the first key in HashMap iteration order. That order is
                    // not the order in which entries were added.
                    String name = tmpMap.keySet().toArray()[0].toString();
                    subtitleTrack = new SubtitleTrack();
                    subtitleTrack.setName(name);
                    subtitleTrack.setContent(tmpMap.get(name));

                }

                // The map is published even when it is empty. An empty map means parsing finished
                // but produced nothing, while null means nothing has been parsed for the current
                // video.
                subtitleMap = tmpMap;
            }
        }
    }

}
