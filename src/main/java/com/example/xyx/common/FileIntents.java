/*
 * Builds an ACTION_VIEW intent for a downloaded file, choosing the MIME type from its extension so
 * the system can offer a matching app.
 */
package com.example.xyx.common;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 打开已下载文件的 Intent：按扩展名给出 MIME 类型
 */
public class FileIntents {

    public static Intent createOpenIntent(String path) {
        String name = path.toLowerCase();
        String type = "*/*";
        if (name.endsWith(".mp4")) {
            type = "video/mp4";
        } else if (name.endsWith(".mp3")) {
            type = "audio/mpeg";
        } else if (name.endsWith(".doc")) {
            type = "application/msword";
        } else if (name.endsWith(".docx")) {
            type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (name.endsWith(".txt")) {
            type = "text/plain";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
