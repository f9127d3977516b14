/*
 * Asks the user to confirm a download and, on the first button, starts DownloadServices with the
 * URL under "url" and a cache directory under "file_path", the two extras that service reads.
 */
package com.example.xyx.common;

import android.content.Context;
import android.content.Intent;

import com.example.xyx.view.ConfirmDialog;

import java.io.File;

public class DownloadPrompt {
    public Context context;
    public String downloadUrl;

    public DownloadPrompt(Context context, String url) {
        this.context = context;
        this.downloadUrl = url;
    }
    /**
     * 确认下载
     */
    public void confirmDownload() {
        final ConfirmDialog d = new ConfirmDialog(context,
                "确定下载该文件吗？", "确定", "取消", 1);
        d.show();
        d.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                d.dismiss();
                // 开始下载
                Intent intent = new Intent(context, DownloadServices.class);
                intent.putExtra("url", downloadUrl);
                String cacheDir;

                // Uses the external cache when an SD card is mounted and the internal cache
                // otherwise; the internal path gets a trailing separator, and DownloadServices
                // appends a slash itself when one is missing.
                if (FileUtils.isSdCardMounted()) {
                    // 存在SD卡
                    cacheDir = FileUtils.getExternalCacheDir(context).getPath();
                } else {
                    cacheDir = context.getCacheDir().getPath() + File.separator;
                }
                File cacheFile = new File(cacheDir);
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }

                intent.putExtra("file_path", cacheFile.getAbsolutePath());
                // No listener extra is added, so the service's listener stays null for downloads
                // started here.
                context.startService(intent);

            }

            @Override
            public void onSecondButtonClick() {
                d.dismiss();
            }

            @Override
            public void onItemClick(int position) {
                d.dismiss();
            }
        });

    }
}
