// Stand-in for the video SDK's utilities (foundation library, not served here).
package com.easefun.polyv.foundationsdk.utils;

import com.blankj.utilcode.util.EncryptUtils;

import java.util.UUID;

public class PolyvUtils {
    /** A new play id per call. */
    public static String getPid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Lower-case hex MD5. */
    public static String MD5(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
