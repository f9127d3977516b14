// Stand-in for the video SDK's LiveBusinessApi (SDK core, not served here): nothing calls it, so it is empty.
package com.easefun.polyv.businesssdk.net.api;

public interface LiveBusinessApi {
}
