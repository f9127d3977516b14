// Stand-in for the video SDK's PolyvPlayError model (SDK core, not served here): used only as a type.
package com.easefun.polyv.businesssdk.api.common.player;

public class PolyvPlayError {
}
