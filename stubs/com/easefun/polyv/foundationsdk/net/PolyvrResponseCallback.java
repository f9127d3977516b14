// Stand-in for the video SDK's response callback (foundation library, not served here).
package com.easefun.polyv.foundationsdk.net;

public interface PolyvrResponseCallback<T> {
    void onSuccess(T t);
}
