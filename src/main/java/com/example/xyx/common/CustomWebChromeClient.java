/*
 * Customises the X5 WebView chrome callbacks: it swaps the page container for a full-screen custom
 * view and back, opens child windows as small WebViews layered over the current one, and passes
 * JavaScript prompts from recognised URLs to X5WebView's static prompt handler. onShowCustomView
 * fills the customView, originalView and customViewCallback fields, which onHideCustomView reads
 * to restore the page.
 */
package com.example.xyx.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.xyx.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import xyx.example.com.myapplication.R;

public class CustomWebChromeClient extends WebChromeClient {
    private X5WebView webView;
    private Context context;
    IX5WebChromeClient.CustomViewCallback customViewCallback;
    View customView;
    View originalView;

    public CustomWebChromeClient(Context context, X5WebView webView){
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return super.onJsAlert(webView, url, message, result);

    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The cast needs a WebView built with an Activity context. The id_mywebview container is
        // replaced in its parent by the custom view, and both are kept for onHideCustomView.
        Activity activity = (Activity) webView.getContext();
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.id_mywebview);
        ViewGroup vp = (ViewGroup) frameLayout.getParent();
        vp.removeView(frameLayout);
        vp.addView(view);
        customView = view;
        originalView = frameLayout;
        this.customViewCallback = customViewCallback;
    }

    @Override
    public void onHideCustomView() {
        // The SDK is told first, then the custom view is swapped back for the saved container in
        // the same parent.
        if (customViewCallback != null){
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        if (customView != null){
            ViewGroup vg = (ViewGroup) (customView.getParent());
            vg.removeView(customView);
            vg.addView(originalView);
        }
    }

    // 文件上传
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uriValueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, uriValueCallback, fileChooserParams);
    }

    // 创建新的窗口
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // With multi-window on, a centred child WebView of 400 by 600 pixels is added inside the
        // current one and handed to the transport, and the message is sent so the SDK loads the
        // new window into it. True is returned either way.
        if (X5WebView.multiWindowEnabled) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            WebView newWebView = new WebView(webView.getContext()){
                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);

                    // Each draw paints a green label near the top-left corner over the page.
                    Paint p = new Paint();
                    p.setColor(0xff00ff00);
                    p.setTextSize(15);
                    canvas.drawText("新建窗口", 10, 10, p);
                }
            };

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Every navigation is loaded back into the same child WebView and reported as
                    // handled.
                    webView.loadUrl(url);
                    return true;
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 600);
            params.gravity = Gravity.CENTER;
            webView.addView(newWebView, params);
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        return super.onJsConfirm(webView, url, message, result);

    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts from URLs the X5WebView recognises go to handlePromptMessage. Accepted ones are
        // confirmed with no value and consumed, and rejected ones return false without confirming.
        // Other URLs get the default handling.
        if (this.webView.isHandledUrl(url)){
            if (X5WebView.handlePromptMessage(message, defaultValue)) {
                result.confirm();
                return true;
            } else {
                return false;
            }
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, result);
        }
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
    }
}
