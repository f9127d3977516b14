/*
 * Connects an X5WebView to the X5 core's view callbacks. The constructor registers an inner
 * WebViewCallbackClient on the view, and each callback forwards its arguments to the view's
 * matching tbs method, returning that method's result where one is expected.
 */
package com.example.xyx.webview;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.xyx.view.X5WebView;
import com.tencent.smtt.sdk.WebViewCallbackClient;

public class WebViewCallbackBridge extends com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension implements com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension {

    private X5WebView webView;
    // Forwards the X5 core's view callbacks to the web view
    private WebViewCallbackClient callbackClient = new WebViewCallbackClient() {

        @Override
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View nativeView) {
            webView.tbsOnOverScrolled(scrollX, scrollY, clampedX, clampedY, nativeView);
        }

        @Override
        public void computeScroll(View view) {
            webView.tbsComputeScroll(view);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View nativeView) {
            webView.tbsOnScrollChanged(l, t, oldl, oldt, nativeView);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View nativeView) {
            return webView.tbsDispatchTouchEvent(event, nativeView);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event, View nativeView) {
            return webView.tbsOnInterceptTouchEvent(event, nativeView);
        }

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View nativeView) {
            return webView.tbsOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, nativeView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event, View nativeView) {
            // Logs the native view's class on every touch event before forwarding it.
            Log.i("webview_bridge", "tbs_onTouchEvent view is " + nativeView.getClass().toString() );
            return webView.tbsOnTouchEvent(event, nativeView);
        }

        @Override
        public void invalidate() {
            // invalidate is the only callback that calls a plain View method rather than a tbs
            // one.
            webView.invalidate();
        }
    };

    public WebViewCallbackBridge(X5WebView webview) {
        // The view must be stored before the client is registered, because every callback reads
        // this field; the client itself already exists, since field initializers run before the
        // constructor body.
        this.webView = webview;
        webView.setWebViewCallbackClient(callbackClient);
    }
}
