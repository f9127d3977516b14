// Stand-in for the video SDK's Gson helper (foundation library, not served here).
package com.easefun.polyv.foundationsdk.utils;

import com.google.gson.Gson;

public class PolyvGsonUtil {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
