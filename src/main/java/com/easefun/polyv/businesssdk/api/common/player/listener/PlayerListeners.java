package com.easefun.polyv.businesssdk.api.common.player.listener;

import android.support.annotation.MainThread;

import com.easefun.polyv.businesssdk.api.common.player.PolyvPlayError;
import com.easefun.polyv.businesssdk.model.video.PolyvLiveMarqueeVO;

public interface PlayerListeners {
    /**
     * These four interfaces declare no methods and serve only as types.
     */
    interface MarkerListener {}
    interface EmptyMarkerListener {}
    interface ReservedListener {}
    interface PlaceholderListener {}

    interface VolumeListener {
        @MainThread
        void onVolumeChanged(int volume);
    }

    interface SizeListener {
        @MainThread
        void onSizeChanged(int width, int height, int sarNum, int sarDen);
    }

    interface AdStateListener {
        @MainThread
        void onAdStateChanged(boolean isAdvert, boolean isMustWatchTrysee);
    }

    interface BufferingListener {
        @MainThread
        void onBufferingChanged(boolean start, boolean playing);
    }

    interface CompletionListener {
        @MainThread
        void onCompletion();
    }

    interface FullScreenListener {
        @MainThread
        void onFullScreenChanged(boolean status, boolean playing);
    }

    interface PipListener {
        @MainThread
        void onPipChanged(boolean status, boolean playing);
    }

    interface SwitchStartedListener {
        /**
         * Pairs with SwitchFinishedListener. Both pass an online flag and a position pos; the
         * finished callback has failed where this one has start.
         */
        @MainThread
        void onSwitchStarted(boolean online, boolean start, int pos);
    }

    interface SwitchFinishedListener {
        @MainThread
        void onSwitchFinished(boolean online, boolean failed, int pos);
    }

    interface PlayStateListener {
        @MainThread
        void onPlayStateChanged(boolean playing, boolean ready);
    }

    interface PreparedListener {
        @MainThread
        void onPrepared();
    }

    interface ReadyListener {
        @MainThread
        void onReady();
    }

    interface SeekListener {
        /**
         * from and to are the integer positions before and after the seek.
         */
        @MainThread
        void onSeek(int from, int to);
    }

    interface ProgressErrorListener {
        /**
         * Combines progress updates, given as position and duration, with error reports, so an
         * implementer must handle both.
         */
        @MainThread
        void onProgress(int pos, int dur);
        @MainThread
        void onError(PolyvPlayError error);
    }

    interface ReleaseListener {
        @MainThread
        void onRelease();
    }

    interface LockStateListener {
        @MainThread
        void onLockStateChanged(boolean isLock);
    }

    interface ShowHideListener {
        /**
         * Show and hide are two separate methods here, unlike the single boolean callback of
         * VisibilityListener.
         */
        @MainThread
        void onShow();
        @MainThread
        void onHide();
    }

    interface VisibilityListener {
        @MainThread
        void onVisibilityChanged(boolean isVisible);
    }

    interface IndexListener {
        void onIndexChanged(int index);
    }

    interface MarqueeListener {
        void onMarqueeUpdate(PolyvLiveMarqueeVO marqueeVO);
    }
}
