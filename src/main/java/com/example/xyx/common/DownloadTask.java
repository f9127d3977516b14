package com.example.xyx.common;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 url 到 savePath，经 handler 回报：进度 0..100，-2 完成，-1 失败
 */
public class DownloadTask implements Runnable {
    private Handler handler;
    private String url;
    private String savePath;
    private volatile boolean cancelled;

    public DownloadTask(Handler handler, String url, String savePath) {
        this.handler = handler;
        this.url = url;
        this.savePath = savePath;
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
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        handler.sendEmptyMessage(percent);
                    }
                }
            }
            conn.disconnect();
            if (!cancelled) {
                handler.sendEmptyMessage(-2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-1);
        }
    }
}
