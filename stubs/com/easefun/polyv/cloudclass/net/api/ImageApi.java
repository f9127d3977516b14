// Stand-in for the video SDK's ImageApi (SDK core, not served here): nothing calls it, so it is empty.
package com.easefun.polyv.cloudclass.net.api;

public interface ImageApi {
}
