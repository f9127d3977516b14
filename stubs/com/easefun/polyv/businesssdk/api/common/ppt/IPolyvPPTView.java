// Stand-in for the video SDK's PPT view interface (SDK core, not served here).
package com.easefun.polyv.businesssdk.api.common.ppt;

public interface IPolyvPPTView {
    void setPPTEventListener(PolyvPPTWebView.PPTEventListener listener);

    void setLoadingViewVisible(int visibility);

    void sendVideoInfo(String json);

    void play(String time);

    void pause(String time);

    void updateProgress(String time);
}
