/*
 * Keeps a PPT web view in step with a video player. Playback events are pushed into the view as
 * small JSON strings that carry the player's current position. The view can also call back to ask
 * for the position. The video view is fixed at construction. The PPT view is attached later
 * through setPptView, and every notify or send method does nothing until one is attached.
 */
package com.easefun.polyv.businesssdk.vodplayer.ppt;

import android.view.View;

import com.blankj.utilcode.util.EncryptUtils;
import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;
import com.easefun.polyv.businesssdk.api.common.ppt.IPolyvPPTView;
import com.easefun.polyv.businesssdk.api.common.ppt.PolyvPPTWebView;
import com.easefun.polyv.businesssdk.vodplayer.PolyvVodSDKClient;
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import io.reactivex.disposables.Disposable;

public class PolyvPPTPlayWrapper {
    private static final String TAG = "PolyvVodPPTPlayWrapper";

    private PolyvCommonVideoView videoView;
    private IPolyvPPTView pptView;

    private Disposable disposable;
    private boolean started;

    private float playSpeed = 1f;

    public PolyvPPTPlayWrapper(PolyvCommonVideoView videoView) {
        this.videoView = videoView;
    }

    /**
     * 托管PPT播放容器
     */
    public void setPptView(final IPolyvPPTView pptView) {
        // The field is assigned before the null check. Passing null therefore detaches the current
        // view, and later notify calls become no-ops.
        this.pptView = pptView;

        if (pptView == null) {
            return;
        }

        // This listener carries requests from the PPT page back to this wrapper. It reads the
        // player's position at the moment of the request, not a cached value.
        pptView.setPPTEventListener(new PolyvPPTWebView.PPTEventListener() {
            @Override
            public void callVideoDuration(CallBackFunction callBackFunction) {
                PolyvCommonLog.d(TAG, "callVideoDuration:");

                if (videoView == null) {
                    return;
                }

                // The reply has the same {"time":N} shape that buildTimeJson produces, so the page
                // sees one format whether it pulls or is pushed.
                String time = "{\"time\":" + videoView.getCurrentPosition() + "}";
                PolyvCommonLog.d(TAG, "time:" + time);
                callBackFunction.onCallBack(time);
            }

            @Override
            public void onPPTLoaded() {
                // The loading view is hidden only once the page reports that it has finished
                // loading.
                pptView.setLoadingViewVisible(View.INVISIBLE);
            }
        });
    }

    public void sendVideoInfo(String vodId, String videoId) {
        if (pptView != null) {
            long timestamp = System.currentTimeMillis();
            String appId = PolyvVodSDKClient.getInstance().getAppId();
            String appSecret = PolyvVodSDKClient.getInstance().getAppSecret();
            // The signature is the uppercase MD5 hex of secret + "appId" + appId + "timestamp" +
            // ts + "vid" + vid + secret. For example, with appId "a", vid "v" and ts 1000, the
            // hashed text is secret + "appIdatimestamp1000vidv" + secret. Only the resulting hash
            // goes into the JSON; the secret does not.
            String sign = EncryptUtils.encryptMD5ToString(appSecret + "appId" + appId + "timestamp" + timestamp
                    + "vid" + videoId + appSecret);
            sign = sign.toUpperCase();

            String json = "{ \"vid\":\"" + videoId + "\",\"appId\":\"" + appId + "\",\"timestamp\":" + timestamp + ",\"sign\":\"" + sign + "\"}";
            pptView.sendVideoInfo(json);
        }
    }

    /**
     * The started flag is set before the null check, so it becomes true even when no PPT view is
     * attached.
     */
    public void notifyPlay() {
        started = true;

        if (pptView != null) {
            String time = buildTimeJson(videoView.getCurrentPosition());
            pptView.play(time);
        }
    }

    public void notifyPause() {
        if (pptView != null) {
            String time = buildTimeJson(videoView.getCurrentPosition());
            pptView.pause(time);
        }
    }

    /**
     * The update carries only the current position, in the same {"time":N} form used for play and
     * pause.
     */
    public synchronized void notifyProgress(int playSpeed) {
        if (pptView != null) {
            String time = buildTimeJson(videoView.getCurrentPosition());
            pptView.updateProgress(time);
        }
    }

    public void release() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private String buildTimeJson(long time) {
        return "{\"time\":" + time + "}";
    }
}
