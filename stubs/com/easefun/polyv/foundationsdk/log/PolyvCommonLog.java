// Stand-in for the video SDK's logger (foundation library, not served here): writes to android.util.Log.
package com.easefun.polyv.foundationsdk.log;

import android.util.Log;

public class PolyvCommonLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
