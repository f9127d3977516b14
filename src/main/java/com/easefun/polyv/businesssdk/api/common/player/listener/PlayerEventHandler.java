/*
 * Player event callbacks: position, layout size, pause, start and dispose. onInfo, onPlayError and
 * onWarning return a boolean to their caller.
 */
package com.easefun.polyv.businesssdk.api.common.player.listener;

import com.easefun.polyv.businesssdk.api.common.player.PolyvPlayError;

public interface PlayerEventHandler {
    void onPosition(int position);

    void onLayoutChanged(int width, int height, int sarNum, int sarDen);

    boolean onInfo(int what, int extra);

    boolean onPlayError(PolyvPlayError error);

    void onPause();

    boolean onWarning(int what, int extra);

    void onStart();

    void onDispose();
}
