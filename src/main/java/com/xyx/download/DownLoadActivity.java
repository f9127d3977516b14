/*
 * Forwards its "url" extra to the DownLoadFile service as "download_url", starts the service and
 * closes at once, so the download outlives this screen.
 */
package com.xyx.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.xyx.common.DownLoadFile;

/**
 * 下载界面：把要下载的 url 交给下载服务 DownLoadFile 后关闭
 */
public class DownLoadActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, DownLoadFile.class);
        intent.putExtra("download_url", getIntent().getStringExtra("url"));
        startService(intent);
        finish();
    }
}
