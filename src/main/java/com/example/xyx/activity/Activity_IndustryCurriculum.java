/*
 * Hosts the industry curriculum web page in an X5WebView and turns some of its links into native
 * actions. initWebView registers the activity in ActivityStack, sets video parameters and installs
 * a WebViewClient whose shouldOverrideUrlLoading sorts each URL. The index URL closes the screen,
 * and media or document links go through a storage permission request and a confirm dialog to
 * DownLoadActivity. Two order-number page patterns start a payment, a ByBean page opens
 * Activity_ByBean, and any other URL loads in place. Payment results from PayLauncher,
 * AlipayHelper or a "PayResult" broadcast all reach the shared payCallback, which toasts the
 * message.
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
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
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

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import xyx.example.com.myapplication.R;

public class Activity_IndustryCurriculum extends Activity {
    public X5WebView webView;
    /**
     * Created in onCreate for this activity; the URL handler uses it to ask for read and write
     * storage permission before a download is offered.
     */
    RxPermissions permissionHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView; calling it later makes the framework throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industrycurriculum);
        permissionHelper= new RxPermissions(this);
        initWebView();
        // Registered once per creation and unregistered in onDestroy; the two calls must stay
        // paired or the receiver leaks past the activity.
        registerPayReceiver();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Stores this instance in ActivityStack under its class name as the key.
        ActivityStack.getInstance().putActivity("Activity_IndustryCurriculum",this);
        webView=findViewById(R.id.id_mywebview);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Sends the full-screen video settings first; enableLiteWndVideo at the end of this method
        // sends a second set after loading begins.
        enableFullScreenVideo();

        webView.setWebChromeClient(new CustomWebChromeClient(this,webView));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checks run top to bottom and the first match wins, so a URL that contains
                // indexUrl and also ends in .mp4 closes the screen rather than downloading.
                if(url.contains(AppConfig.indexUrl)){
                    finish();
                    return true;
                }else if(url.toLowerCase().endsWith(".mp4")||url.toLowerCase().endsWith(".mp3")
                        ||url.toLowerCase().endsWith(".doc")||url.toLowerCase().endsWith(".txt")
                        ||url.toLowerCase().endsWith(".docx")){
                    // The permission request is asynchronous, so the method returns true right
                    // away and the WebView does not navigate. The Consumer later gets one Boolean
                    // that RxPermissions sets true only when both permissions are granted.
                    permissionHelper
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    handlePermission(granted);
                                }
                                public void handlePermission(Boolean granted){
                                    if(granted){
                                        confirmDownload(url);
                                    }else{
                                        // On denial no dialog opens and the page stays where it
                                        // was.
                                        UiUtils.showToast(Activity_IndustryCurriculum.this,"所需要的权限未授权");
                                    }
                                }
                            });

                    return true;
                }else if(url.contains("/Pages/Index1.aspx?OrderNO=")){
                    // parseUrlParams returns a map of query parameters, and the key lookup is the
                    // exact "OrderNO". For example, ".../Pages/Index1.aspx?OrderNO=123" passes
                    // "123" to startPayment.
                    String orderNo=UiUtils.parseUrlParams(url).get("OrderNO");
                    startPayment(orderNo);
                    return true;
                }else if(url.contains("/Pages/Index2.aspx?OrderNO=")){
                    /**直接调起支付宝支付*/
                    String orderNo=UiUtils.parseUrlParams(url).get("OrderNO");
                    // This branch skips PayLauncher: it asks the service for Alipay order data and
                    // hands that to AlipayHelper.
                    requestAliPayOrder(orderNo);
                    return true;
                }else if(url.contains("Pages/ByBean.aspx")){
                    Intent intent=new Intent();
                    intent.setClass(Activity_IndustryCurriculum.this,Activity_ByBean.class);
                    // Opens Activity_ByBean for a result with request code 1.
                    startActivityForResult(intent,1);
                    return true;
                }else{
                    // Loads any unmatched URL in this same view; the method then returns true
                    // because the load has already been issued by hand.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Each page start shows the loading indicator, and onPageFinished dismisses it;
                // the two callbacks are meant to pair up.
                UiUtils.showLoading(Activity_IndustryCurriculum.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                UiUtils.dismissLoading();
            }
        });
        // The query string starts with "?", so industryCurriculumUrl is expected to carry no
        // parameters of its own. A logged-in user from MyApplication's helper is needed to read
        // userId.
        webView.loadUrl(AppConfig.industryCurriculumUrl+"?UserID="+ MyApplication.getHelper().getUser().userId+"&State=3");
        // Runs after loadUrl is requested and sets standardFullScreen to false while keeping
        // lite-window support, so these are the last video settings sent.
        enableLiteWndVideo();
    }
    /**
     * Asks for confirmation before a download. Only the first button starts DownLoadActivity with
     * the URL in the "url" extra; the second button or a list item just closes the dialog. The
     * listener is attached after show(), which works because clicks only come later.
     */
    public void confirmDownload(final String downloadUrl){
        final ConfirmDialog dialog=new ConfirmDialog(this,"确定下载该文件吗？",
                "确定","取消",1
        );
        dialog.show();
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                dialog.dismiss();
                Intent intent=new Intent();
                intent.setClass(Activity_IndustryCurriculum.this,DownLoadActivity.class);
                intent.putExtra("url",downloadUrl);
                startActivity(intent);
            }
            @Override
            public void onSecondButtonClick() {
                dialog.dismiss();
            }

            @Override
            public void onItemClick(int position) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when getX5WebViewExtension returns null; otherwise it passes a bundle with
     * standardFullScreen and supportLiteWnd set to true to setVideoParams.
     */
    private void enableFullScreenVideo() {
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", true);
            bundle.putBoolean("supportLiteWnd", true);
            bundle.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
    }
    /**
     * Same as enableFullScreenVideo except standardFullScreen is false.
     */
    private void enableLiteWndVideo() {
        Log.i("jsToAndroid", "enableLiteWndFunc happend!");
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("standardFullScreen", false);
            bundle.putBoolean("supportLiteWnd", true);
            bundle.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; on the first page it finishes the activity and
        // still passes the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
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
     * The value 2 given to PayLauncher matches the Attach value sent in requestAliPayOrder and the
     * payFrom the receiver passes to payCallback.
     */
    private void startPayment(String orderNum) {
        PayLauncher payLauncher=new PayLauncher(Activity_IndustryCurriculum.this,orderNum, 2);
        payLauncher.setCallback(payCallback);
        payLauncher.launch();
    }
    /**
     * 直接调起支付宝支付
     */
    private void requestAliPayOrder(final String orderNo) {
        // Shows a loading indicator while the POST to servicesUrl runs on the app-wide Volley
        // queue. Volley delivers both listeners on the main thread, so they can touch the UI
        // directly.
        UiUtils.showLoading(this,"正在打开支付宝！");
        StringRequest jsonRequest=new StringRequest(
                Request.Method.POST, AppConfig.servicesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so the indicator goes away even when the JSON
                    // parse or a field read throws into the catch below.
                    UiUtils.dismissLoading();
                    org.json.JSONObject responseJson =new org.json.JSONObject(response);
                    // Only Status 1 goes on to payment, with the Data string passed to
                    // AlipayHelper.pay. For example, Status 0 or 2 shows the server's SuccessStr
                    // text as a toast instead.
                    if(responseJson.getInt("Status")==1){
                        if(responseJson.getInt("Status")>0){
                            AlipayHelper helper=new AlipayHelper(Activity_IndustryCurriculum.this);
                            helper.setCallback(payCallback);
                            helper.pay(responseJson.getString("Data"));
                        }
                    }else{
                        UiUtils.showToast(Activity_IndustryCurriculum.this,responseJson.getString("SuccessStr"));
                    }
                }catch(Exception e){
                    // A malformed body or a missing field ends here with only a stack trace; the
                    // user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UiUtils.dismissLoading();
                UiUtils.showToast(Activity_IndustryCurriculum.this,"请求失败，请检查网络状态后重试！");
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<>();
                params.put("action","AliPayOrder");
                params.put("OrderNo",orderNo);
                params.put("Attach","2");
                return params;
            }
        };
        MyApplication.getRequestQueue().add(jsonRequest);
    }
    /**
     * 注册支付结果广播
     */
    public void registerPayReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("PayResult");
        // From API 33 on, a runtime receiver must declare its export state; RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app. Older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
    }
    /**
     * Turns the broadcast into the same map shape that payCallback takes. A Status extra above 0
     * counts as success; a missing extra defaults to 0 and counts as failure, as does any negative
     * value.
     */
    private BroadcastReceiver payResultReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if("PayResult".equals(intent.getAction())){
                HashMap<String,Object> resultMap=new HashMap<String,Object>();
                if(intent.getIntExtra("Status", 0)>0){/**支付成功*/
                    resultMap.put("Message",intent.getStringExtra("Message"));
                    payCallback.onSuccess(resultMap,2);
                }else{/**支付失败*/
                    resultMap.put("Message",intent.getStringExtra("Message"));
                    payCallback.onFailure(resultMap,2);
                }
            }
        }
    };
    /**
     * Shared by PayLauncher, AlipayHelper and the broadcast receiver. It only toasts the message
     * and leaves the page open. onFailure joins the value with "", so a missing Message shows as
     * the text "null".
     */
    private PayCallback payCallback=new PayCallback() {
        @Override
        public void onSuccess(HashMap<String, Object> resultMap,Integer payFrom) {
            Toast.makeText(Activity_IndustryCurriculum.this, resultMap.get("Message").toString(), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onFailure(HashMap<String, Object> resultMap,Integer payFrom) {
            Toast.makeText(Activity_IndustryCurriculum.this, resultMap.get("Message")+"", Toast.LENGTH_SHORT).show();
        }
    };
    @Override
    protected void onDestroy() {
        if(payResultReceiver!=null){
            // Undoes the registration made in onCreate before the activity is torn down.
            unregisterReceiver(payResultReceiver);
        }
        super.onDestroy();
    }
}
