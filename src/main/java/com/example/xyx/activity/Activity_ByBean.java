/*
 * Hosts a full-screen X5 web view that opens the address returned by pageUrl(), which subclasses
 * override to show other pages. Links are loaded inside the same view, except any link containing
 * the index address, which closes the screen instead. The back key first walks back through the
 * web history and only finishes the activity when no page is left to go back to.
 */
package com.example.xyx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import xyx.example.com.myapplication.R;

/**
 * 类描述: 兑换页面；加入学习小组、课程详情页面与它只是网址不同
 */
public class Activity_ByBean extends Activity {
    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bybean);
        ActivityStack.getInstance().putActivity(getClass().getSimpleName(), this);
        webView = (X5WebView) findViewById(R.id.id_mywebview);
        webView.setWebChromeClient(new CustomWebChromeClient(this, webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                } else {
                    webView.loadUrl(url);
                }
                // Returning true tells the web view the app has dealt with the link itself,
                // whether by closing the screen or by loading it.
                return true;
            }
        });
        webView.loadUrl(pageUrl());
    }

    protected String pageUrl() {
        return AppConfig.byBeanUrl + "&UserID=" + MyApplication.getHelper().getUser().userId;
    }

    //拦截键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //如果当前网页可后退，则后退
            if (webView.canGoBack()) {
                webView.goBack();
                // Returns without calling the default key handling, so this back press only steps
                // back in the page.
                return false;
            }
            //否则关闭Activity
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
