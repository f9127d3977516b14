/*
 * Generic callback for a player task: start, messages with integer progress, stop, new data of
 * type T, and bitrate changes.
 */
package com.easefun.polyv.businesssdk.api.common.callback;

import com.easefun.polyv.businesssdk.model.video.PolyvBitrateVO;

public interface PlayerCallback<T> extends BaseCallback {
    void onStart();

    void onMessage(String message);

    void onProgressMessage(String message, int progress);

    void onStop();

    void onDataChanged(T data);

    void onBitrateChanged(PolyvBitrateVO bitrateVO);
}
