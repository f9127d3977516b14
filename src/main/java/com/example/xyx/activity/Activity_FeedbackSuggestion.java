/*
 * Shows the feedback web page for the current user in an X5 WebView. A link containing the
 * home-page URL closes the screen, a tel: link goes to the dialer, and every other link loads in
 * place. A loading dialog is shown at each page start and dismissed at each page finish. The back
 * key steps back through page history before it finishes the activity.
 */
package com.example.xyx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.UiUtils;
import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import xyx.example.com.myapplication.R;

/**
 * @Description 意见反馈界面
 */
public class Activity_FeedbackSuggestion extends Activity {
    /**
     * Set in initWebView. Both video methods and onKeyDown read it, so they depend on that lookup
     * having run.
     */
    public X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedbacksuggestion);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Stores this instance in the shared ActivityStack under its class-name key.
        ActivityStack.getInstance().putActivity("Activity_FeedbackSuggestion", this);
        webView = (X5WebView) findViewById(R.id.id_mywebview);
        // 设置窗口为半透明格式
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        /* 启用全屏播放视频！ */
        enablePageVideo();

        // 设置客户端
        webView.setWebChromeClient(new CustomWebChromeClient(this, webView));

        // 设置客户端
        webView.setWebViewClient(new WebViewClient() {
            /**
             * @param view
             * @param url
             * @return
             * @Description 拦截链接：关闭界面、拨号，其余链接在当前页面加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 若链接中有该网址时，关闭当前界面！
                if (url.contains(AppConfig.indexUrl)) {
                    // Checked before the tel: branch, so a home-page link always closes the
                    // screen.
                    finish();
                    return true;
                }

                // 手机号打开方式，启动拨号！
                if (url.startsWith("tel:")) {
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in but
                    // does not place the call.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Other links load in this WebView, and returning true stops the engine from
                // loading them again.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each start shows the dialog and onPageFinished dismisses it, so the two
                // callbacks stay paired.
                UiUtils.showLoading(Activity_FeedbackSuggestion.this, "正在加载");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.dismissLoading();
            }
        });

        // 此处加载远程网站
        webView.loadUrl(AppConfig.feedbackSuggestionUrl + "?UserID="
                + MyApplication.getHelper().getUser().userId);

        /* 允许小窗口播放，不以标准全屏播放视频 */
        enableLiteWnd();
    }

    private void enablePageVideo() {
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        // Sets standardFullScreen true before the page loads. enableLiteWnd, called after loadUrl,
        // replaces it with false. Both methods do nothing when the X5 extension is null.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void enableLiteWnd() {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * @param keyCode
     * @param event
     * @return 重写键盘返回函数，使其能够返回上一页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back down event is handled. With page history it goes back and returns false;
        // otherwise it finishes and passes the event to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
