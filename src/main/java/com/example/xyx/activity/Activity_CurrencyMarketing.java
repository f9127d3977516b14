/*
 * Shows the exchange and marketing web page for the current user in an X5 WebView and turns some
 * link clicks into native actions. Those actions are closing the screen, downloading media or
 * documents after a storage permission check and a confirm dialog, starting payment through
 * PayLauncher or through an Alipay order fetched from the server, and opening Activity_ByBean.
 * Both payment paths and a "PayResult" broadcast report to one shared payCallback, which shows the
 * result message as a toast. onCreate registers that receiver after the WebView is set up, and
 * onDestroy unregisters it. The back key walks back through page history before it closes the
 * screen.
 */
package com.example.xyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.UiUtils;
import com.example.xyx.payutil.AlipayHelper;
import com.example.xyx.payutil.PayCallback;
import com.example.xyx.payutil.PayLauncher;
import com.example.xyx.view.ConfirmDialog;
import com.example.xyx.view.X5WebView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xyx.download.DownLoadActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import xyx.example.com.myapplication.R;

/**
 * @Description 兑换营销界面
 */
public class Activity_CurrencyMarketing extends Activity {
    /**
     * Set in initWebView. The video-parameter methods and the back-key handler read it, so they
     * only work after that lookup has run.
     */
    public X5WebView webView;
    /**
     * Created before initWebView, so the download branch of the URL interceptor can ask this
     * activity for storage permissions.
     */
    RxPermissions permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_currencymarketing);
        // 定义权限请求对象
        permissionRequester = new RxPermissions(this);

        // initWebView loads the first page. The receiver registered next lets broadcast payment
        // results reach payCallback.
        initWebView();
        // 注册支付结果的广播
        registerPayReceiver();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Stores this instance in the shared ActivityStack under its own class-name key.
        ActivityStack.getInstance().putActivity("Activity_CurrencyMarketing", this);
        webView = (X5WebView) findViewById(R.id.id_mywebview);
        // 设置窗口为半透明格式
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        /* 启用全屏播放视频！ */
        enableFullScreenVideo();

        // 设置客户端
        webView.setWebChromeClient(new CustomWebChromeClient(this, webView));

        // 设置客户端
        webView.setWebViewClient(new WebViewClient() {
            /**
             * @Description 拦截链接：下载文件、支付、跳转界面，其余链接在当前页面加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UiUtils.logInfo("url" + url);

                // 若链接中有该网址时，关闭当前界面！
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                    return true;
                }

                // 判断是否是文件下载任务！
                if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".mp3")
                        || url.toLowerCase().endsWith(".doc") || url.toLowerCase().endsWith(".txt")
                        || url.toLowerCase().endsWith(".docx")) {
                    // The suffix test runs on the lowercased URL. So ".../A.MP4" matches, but
                    // ".../a.mp4?x=1" does not, because of the trailing query. The confirm dialog
                    // appears only if both storage permissions are granted; otherwise a toast is
                    // shown.
                    permissionRequester
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if (granted) {
                                    // 所有需要的权限均已授权
                                    confirmDownload(url);
                                } else {
                                    UiUtils.showToast(Activity_CurrencyMarketing.this, "所需要的权限未授权");
                                }
                            });
                    // Returns true at once, so the WebView never loads the file itself. The
                    // permission result arrives later in the subscriber.
                    return true;
                }

                // 若访问详情页面，启动微信支付！
                if (url.contains("/Pages/Index1.aspx?OrderNO=")) {
                    // Takes the OrderNO query value from the link and hands it to startPayment.
                    // The page itself is not loaded.
                    String orderNO = UiUtils.parseUrlParams(url).get("OrderNO");
                    startPayment(orderNO);
                    return true;
                }

                // 若访问详情页面，启动支付宝支付！
                if (url.contains("/Pages/Index2.aspx?OrderNO=")) {
                    // Same extraction as the Index1 link, but this order goes to the server to
                    // build an Alipay order.
                    String orderNO = UiUtils.parseUrlParams(url).get("OrderNO");
                    requestAlipayOrder(orderNO);
                    return true;
                }

                // 打开 Activity_ByBean 界面
                if (url.contains("Pages/ByBean.aspx")) {
                    Intent intent = new Intent();
                    intent.setClass(Activity_CurrencyMarketing.this, Activity_ByBean.class);
                    // Started for a result with request code 1.
                    startActivityForResult(intent, 1);
                    return true;
                }

                // Every other link loads in this same WebView. Returning true stops the engine
                // from loading it a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the loading dialog and onPageFinished dismisses it, so
                // these two callbacks must stay paired.
                UiUtils.showLoading(Activity_CurrencyMarketing.this, "正在加载");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.dismissLoading();
            }
        });

        // 此处加载远程网站
        webView.loadUrl(AppConfig.currencyMarketingUrl + "?UserID="
                + MyApplication.getHelper().getUser().userId + "&State=2");

        /* 恢复视频播放设置 */
        disableFullScreenVideo();
    }

    /**
     * @Description 确认后打开下载界面下载文件
     */
    public void confirmDownload(final String url) {
        // Confirm opens DownLoadActivity with the URL in the "url" extra. Cancel and any item
        // click only dismiss the dialog.
        final ConfirmDialog dialog = new ConfirmDialog(this, "确定下载该文件吗？", "确定", "取消", 1);
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                dialog.dismiss();
                // 直接使用url参数，因为已经在WebViewClient中传递进来了欲下载的url
                Intent downloadIntent = new Intent();
                downloadIntent.setClass(Activity_CurrencyMarketing.this, DownLoadActivity.class);
                downloadIntent.putExtra("url", url);
                startActivity(downloadIntent);
            }

            @Override
            public void onSecondButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(int which) {
                dialog.dismiss();
            }
        });
    }

    private void enableFullScreenVideo() {
        // Does nothing when getX5WebViewExtension returns null. Otherwise it sends setVideoParams
        // with standard fullscreen on, the small window on and playback starting inside the page.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    private void disableFullScreenVideo() {
        // Sends the same parameters as enableFullScreenVideo except standardFullScreen false.
        // initWebView calls it right after the first loadUrl, so this is the setting left in
        // force.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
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
        // Only the down event of Back is handled. With page history it steps back and returns
        // false; without history it finishes and still passes the event to super.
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

    /**
     * @param orderNO
     * @Description 启动微信支付
     */
    private void startPayment(String orderNO) {
        // The constant 2 is passed to PayLauncher unchanged. The result comes back through the
        // shared payCallback.
        PayLauncher launcher = new PayLauncher(this, orderNO, 2);
        launcher.setCallback(payCallback);
        launcher.launch();
    }

    /* 向服务器请求支付宝订单（用于启动支付宝支付） */
    private void requestAlipayOrder(String orderNo) {
        // Both the success listener and the error listener dismiss this dialog, so every outcome
        // of the request closes it.
        UiUtils.showLoading(this, "正在打开支付宝！");
        StringRequest request = new StringRequest(Request.Method.POST,
                AppConfig.servicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            UiUtils.dismissLoading();
                            JSONObject jsonObject = new JSONObject(response);
                            // Only Status 1 starts Alipay with the "Data" string. Any other status
                            // shows the server's SuccessStr text. A missing key or a non-JSON body
                            // throws into the catch, which shows the network-failure toast.
                            if (jsonObject.getInt("Status") == 1) {
                                //若返回成功
                                if (jsonObject.getInt("Status") > 0) {
                                    // 调起支付宝支付
                                    AlipayHelper alipayHelper = new AlipayHelper(Activity_CurrencyMarketing.this);
                                    alipayHelper.setCallback(payCallback);
                                    alipayHelper.pay(jsonObject.getString("Data"));
                                }
                            } else {
                                UiUtils.showToast(Activity_CurrencyMarketing.this, jsonObject.getString("SuccessStr"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.showToast(Activity_CurrencyMarketing.this, "请求失败，请检查网络状态后重试！");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        UiUtils.dismissLoading();
                        UiUtils.showToast(Activity_CurrencyMarketing.this, "请求失败，请检查网络状态后重试！");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body and form-encodes these
                // three fields.
                params.put("action", "AliPayOrder"); // 参数1：动作标识
                params.put("OrderNo", orderNo); // 参数2：OrderNO
                params.put("Attach", "2"); // 参数3：附加值
                return params;
            }
        };
        // Uses the application-wide Volley queue, which delivers the listeners on the main thread.
        MyApplication.getRequestQueue().add(request);
    }

    /**
     * @Description 支付结果广播接收
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "PayResult" action is handled. Status above 0 is success. A missing Status
            // defaults to 0, so it counts as failure. In both cases the Message extra is forwarded
            // with type 2.
            if("PayResult".equals(intent.getAction())){
                final HashMap<String, Object> result = new HashMap<>();
                if (intent.getIntExtra("Status", 0) > 0) {
                    // 支付成功
                    result.put("Message", intent.getStringExtra("Message"));
                    payCallback.onSuccess(result, 2);
                } else {
                    result.put("Message", intent.getStringExtra("Message"));
                    // 支付失败
                    payCallback.onFailure(result, 2);
                }
            }
        }
    };

    /**
     * @Description 支付回调函数
     */
    private PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(HashMap<String, Object> result, Integer weixinOrAlipay) {
            // Shared by the PayLauncher path, the Alipay path and the broadcast receiver. Neither
            // branch uses the payment type; each only shows the message.
            Toast.makeText(Activity_CurrencyMarketing.this, result.get("Message").toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(HashMap<String, Object> result, Integer weixinOrAlipay) {
            // Concatenating with "" turns a missing Message into the text "null".
            Toast.makeText(Activity_CurrencyMarketing.this, "" + result.get("Message"), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * @Description 注册支付结果接收广播
     */
    public void registerPayReceiver() {
        // Registered once from onCreate and paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PayResult");
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * @Description 卸载支付结果接收广播
     */
    @Override
    protected void onDestroy() {
        if(payResultReceiver != null){
            // Unregisters the receiver registered in onCreate, so it does not outlive the
            // activity.
            unregisterReceiver(payResultReceiver);
        }
        super.onDestroy();
    }
}
