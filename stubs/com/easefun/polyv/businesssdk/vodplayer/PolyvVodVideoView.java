// Stand-in for the video SDK's VOD video view (a renderer, not served here): the common video view stand-in.
package com.easefun.polyv.businesssdk.vodplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyv.businesssdk.api.common.player.microplayer.PolyvCommonVideoView;

public class PolyvVodVideoView extends PolyvCommonVideoView {
    public PolyvVodVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
