// Stand-in for the video SDK's PolyvLiveMarqueeVO model (SDK core, not served here): used only as a type.
package com.easefun.polyv.businesssdk.model.video;

public class PolyvLiveMarqueeVO {
}
