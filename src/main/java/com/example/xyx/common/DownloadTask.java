/*
 * Runnable for a worker thread that streams the URL into savePath in 8 KB chunks and posts handler
 * messages whose what is the progress or a status code and whose obj is the token. cancel() may be
 * called from another thread; the loop checks the volatile flag before each read, stops writing,
 * and then no completion message is sent.
 */
package com.example.xyx.common;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 url 到 savePath，经 handler 回报：进度 0..100，-2 完成，-1 失败；消息的 obj 为 token
 */
public class DownloadTask implements Runnable {
    private Handler handler;
    private String url;
    private String savePath;
    private Object token;
    private volatile boolean cancelled;

    public DownloadTask(Handler handler, String url, String savePath, Object token) {
        this.handler = handler;
        this.url = url;
        this.savePath = savePath;
        this.token = token;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(savePath)) {
                byte[] buffer = new byte[8192];
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    // Example: 3,000,000 of 12,000,000 bytes gives 25; with no length reported
                    // (total -1) every step gives 0. A message goes out only when the whole
                    // percent changes, not on every chunk.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.obtainMessage(percent, token).sendToTarget();
                    }
                }
            }
            conn.disconnect();
            if (!cancelled) {
                handler.obtainMessage(-2, token).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(-1, token).sendToTarget();
        }
    }
}
