// Stand-in for the video SDK's PPT web view (a renderer, not served here): shows no slides; keeps the
// messages it is sent ("play {...}", "pause {...}", ...), its event listener and the loading overlay's visibility.
package com.easefun.polyv.businesssdk.api.common.ppt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

public class PolyvPPTWebView extends View implements IPolyvPPTView {
    public interface PPTEventListener {
        void callVideoDuration(CallBackFunction callBackFunction);

        void onPPTLoaded();
    }

    public final List<String> messages = new ArrayList<>();
    public PPTEventListener listener;
    public int loadingVisibility = VISIBLE;

    public PolyvPPTWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPPTEventListener(PPTEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoadingViewVisible(int visibility) {
        loadingVisibility = visibility;
    }

    @Override
    public void sendVideoInfo(String json) {
        messages.add("videoInfo " + json);
    }

    @Override
    public void play(String time) {
        messages.add("play " + time);
    }

    @Override
    public void pause(String time) {
        messages.add("pause " + time);
    }

    @Override
    public void updateProgress(String time) {
        messages.add("progress " + time);
    }
}
