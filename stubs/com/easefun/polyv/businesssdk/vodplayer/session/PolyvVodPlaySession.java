// Stand-in for the video SDK's PolyvVodPlaySession model (SDK core, not served here): used only as a type.
package com.easefun.polyv.businesssdk.vodplayer.session;

public class PolyvVodPlaySession {
}
