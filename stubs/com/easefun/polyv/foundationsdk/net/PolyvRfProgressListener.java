// Stand-in for the video SDK's upload progress listener (foundation library, not served here).
package com.easefun.polyv.foundationsdk.net;

public interface PolyvRfProgressListener {
}
