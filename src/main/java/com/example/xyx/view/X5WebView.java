/*
 * X5 web view used by every page screen, with JavaScript enabled and a WebViewCallbackBridge
 * installed as its client extension. The bridge is given this view; each tbs* method hands its
 * call straight to the matching super_ method of the base view, ignoring the view argument.
 * isHandledUrl() limits local prompt handling to pages under baseUrl, and handlePromptMessage()
 * declines every prompt.
 */
package com.example.xyx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.example.xyx.common.AppConfig;
import com.example.xyx.webview.WebViewCallbackBridge;
import com.tencent.smtt.sdk.WebView;

/**
 * 各页面共用的X5 WebView
 */
public class X5WebView extends WebView {
    // 是否允许页面打开新窗口
    public static boolean multiWindowEnabled = false;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // The bridge receives this view, the object whose tbs* methods follow.
        setWebViewClientExtension(new WebViewCallbackBridge(this));
    }

    /**
     * 本站的页面才由本地处理prompt
     */
    public boolean isHandledUrl(String url) {
        // A null URL, or one not starting with baseUrl such as another site's page, returns false.
        return url != null && url.startsWith(AppConfig.baseUrl);
    }

    /**
     * 本地没有注册prompt动作，页面的prompt交给默认处理
     */
    public static boolean handlePromptMessage(String message, String defaultValue) {
        // Both arguments are ignored; the result is false for any message.
        return false;
    }

    public void tbsOnOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
        super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public void tbsComputeScroll(View view) {
        super_computeScroll();
    }

    public void tbsOnScrollChanged(int l, int t, int oldl, int oldt, View view) {
        super_onScrollChanged(l, t, oldl, oldt);
    }

    public boolean tbsDispatchTouchEvent(MotionEvent event, View view) {
        return super_dispatchTouchEvent(event);
    }

    public boolean tbsOnInterceptTouchEvent(MotionEvent event, View view) {
        return super_onInterceptTouchEvent(event);
    }

    public boolean tbsOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent, View view) {
        return super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public boolean tbsOnTouchEvent(MotionEvent event, View view) {
        return super_onTouchEvent(event);
    }
}
