/*
 * Shows the member center web page in an X5 WebView and routes its navigation by URL substring to
 * native screens, to logout, or to a confirmed file download. After each page load, injected
 * scripts wire the page's OutLogin, Img and img_Hand elements to the ShareBridge interface, which
 * moves each call onto the UI thread. Avatar changes run as a chain: pickImage asks for storage
 * permission and opens the image selector (request 2), onActivityResult crops the first chosen
 * path (request 3), and decodes the cropped file from cropUri. uploadAvatar then posts the image
 * and, on success, stores the returned path and reloads the page. selectedImages, cropUri and
 * avatarBitmap carry state between these steps.
 */
package com.example.xyx.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.example.xyx.common.ActivityStack;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.CustomWebChromeClient;
import com.example.xyx.common.UiUtils;
import com.example.xyx.common.UploadTask;
import com.example.xyx.model.UserAccount;
import com.example.xyx.view.ConfirmDialog;
import com.example.xyx.view.X5WebView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xyx.download.DownLoadActivity;

import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

import xyx.example.com.myapplication.R;

/**
 * 类描述: 会员中心页面
 */
public class Activity_MemberCenter extends Activity {
    /**
     * The WebViewClient callbacks below take a parameter that is also named webView, so they reach
     * this field through Activity_MemberCenter.this.webView.
     */
    public X5WebView webView;
    RxPermissions permissions = null;
    /**
     * Sent in both the page URL and the upload URL; it stays 0 when the user is not logged in and
     * no "UserID" extra was passed.
     */
    private int userId = 0;
    /**
     * Decoded from the cropped file in onActivityResult; uploadAvatar does nothing while it is
     * null, and a successful upload clears it.
     */
    private Bitmap avatarBitmap = null;
    /**
     * Set by cropImage as the crop output target and read back when request 3 returns.
     */
    private Uri cropUri = null;
    /**
     * Filled with the selector's "select_result" list; only the first entry is cropped.
     */
    private ArrayList<String> selectedImages;
    private ArrayList<String> imagePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membercenter);
        if (MyApplication.getHelper().isLogin()) {
            // The stored user id is a string; a non-numeric value makes parseInt throw
            // NumberFormatException and onCreate fails.
            userId = Integer.parseInt(MyApplication.getHelper().getUser().userId);
        } else {
            Intent intent = getIntent();
            userId = intent.getIntExtra("UserID", 0);
        }

        // This one instance serves both the download and image-pick permission requests.
        permissions = new RxPermissions(this);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        selectedImages = new ArrayList<>();
        imagePaths = new ArrayList<>();
        // Registering under this key lets the logout branch call
        // finishOthers("Activity_MemberCenter") and keep this screen until it finishes itself.
        ActivityStack.getInstance().putActivity("Activity_MemberCenter", this);
        webView = (X5WebView) findViewById(R.id.id_mywebview);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);//设置webview的滚动模式

        enableFullScreenVideo();

        webView.setWebChromeClient(new CustomWebChromeClient(this, webView));

        webView.getSettings().setJavaScriptEnabled(true);
        // The name "Sharelistner" must match window.Sharelistner in the scripts injected by
        // onPageFinished, or the page clicks reach nothing.
        webView.addJavascriptInterface(new ShareBridge(this), "Sharelistner");

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.contains(AppConfig.indexUrl)) {
                    finish();
                    return true;
                }else if(url.contains(AppConfig.myDownloadUrl)){
                    UiUtils.openActivity(Activity_MemberCenter.this,Activity_MyDownLoad.class);
                    return true;
                }else if(url.contains("Pages/ByBean.aspx")) {
                    Intent intent = new Intent();
                    intent.setClass(Activity_MemberCenter.this, Activity_ByBean.class);
                    startActivityForResult(intent, 1);
                    return true;
                }else if(url.contains("Pages/Live.aspx")) {
                    Intent intent=new Intent(Activity_MemberCenter.this,
                            PolyvPlayerActivity.class);
                    // getQueryParam returns "" for a missing key, so the player receives empty
                    // CourseID or TeacherID extras rather than none.
                    intent.putExtra("CourseID",getQueryParam(url,"CourseID"));
                    intent.putExtra("TeacherID",getQueryParam(url,"TeacherID"));
                    UiUtils.logInfo("进入直播间url："+url+" CourseID:"+ getQueryParam(url,"CourseID")
                    +" TeacherID:"+getQueryParam(url,"TeacherID"));
                    startActivity(intent);
                    return true;
                }else if(url.contains("Pages/MemberCenter1.aspx")){
                    //跳转到首页
                    MyApplication.getHelper().clearUserInfo();
                    MyApplication.getHelper().setLogin(false);
                    ActivityStack.getInstance().finishOthers("Activity_MemberCenter");
                    UiUtils.openActivity(Activity_MemberCenter.this,Activity_Index.class);
                    if (!isFinishing()) {
                        finish();  // 需要判断当前的Activity是否结束了
                    }
                    return true;
                }else if(url.toLowerCase().endsWith(".mp4")
                        || url.toLowerCase().endsWith(".mp3")
                        || url.toLowerCase().endsWith(".doc")
                        || url.toLowerCase().endsWith(".txt")
                        || url.toLowerCase().endsWith(".docx")){

                    // RxPermissions emits a single Boolean for the pair, true only when both
                    // storage permissions are granted; the download prompt waits for that result.
                    permissions
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) {
                                    handlePermission(granted);
                                }

                                public void handlePermission(Boolean granted){
                                    if (granted) {
                                        showDownloadConfirm(url);
                                    } else {
                                        UiUtils.showToast(Activity_MemberCenter.this,"所需要的权限未授权");
                                    }
                                }
                            });
                    return true;

                }else{
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                Log.d("aaa", "onPageStarted: ");
                // Shown on every page start and dismissed in onPageFinished, so a redirect chain
                // shows and hides it once per page.
                UiUtils.showLoading(Activity_MemberCenter.this,"正在加载");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Handlers are rebound after each load because a new page has no onclick set by
                // the app. If an element id is missing, getElementById returns null and that one
                // script throws in the page; the other two still run, since each is a separate
                // loadUrl.
                Activity_MemberCenter.this.webView.loadUrl("javascript:document.getElementById('OutLogin').onclick = function(){ window.Sharelistner.GoOut();}");
                Activity_MemberCenter.this.webView.loadUrl("javascript:document.getElementById('Img').onclick = function(){ window.Sharelistner.GoUploadImg();}");
                Activity_MemberCenter.this.webView.loadUrl("javascript:document.getElementById('img_Hand').onclick = function(){ window.Sharelistner.GoUploadImg();}");
                UiUtils.dismissLoading();
                super.onPageFinished(webView, url);
            }


        });

        webView.loadUrl(AppConfig.memberCenterUrl + "?IsApp=1&UserID=" + userId);
        enableLiteWindowVideo();
    }

    //供给网页调用的接口
    class ShareBridge {
        public Context context;

        public ShareBridge(Context context) {
            this.context = context;
        }

        // 网页在后台线程调用这些接口，界面操作转到主线程
        @JavascriptInterface
        public void GoOut() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The exit dialog comes from AppConfig; the bridge only moves the call onto
                    // the UI thread.
                    AppConfig.showExitDialog(Activity_MemberCenter.this);
                }
            });
        }

        @JavascriptInterface
        public void GoUploadImg() {
            //图片上传
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pickImage();
                }
            });
        }
    }

    //提示是否需要进行下载
    public void showDownloadConfirm(final String url){
        // The first button starts DownLoadActivity with the URL as the "url" extra; the other two
        // actions only close the dialog.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定下载该文件吗？",
                "确定", "取消", 1);
        confirmDialog.show();
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener(){
            @Override
            public void onFirstButtonClick(){
                confirmDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(Activity_MemberCenter.this, DownLoadActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }

            @Override
            public void onSecondButtonClick(){
                confirmDialog.dismiss();
            }

            @Override
            public void onItemClick(int which) {
                confirmDialog.dismiss();
            }
        });

    }

    /**
     * Called from GoUploadImg on the UI thread. With max_select_count 1, a successful result holds
     * at most one path, which onActivityResult reads at index 0.
     */
    public void pickImage(){
        permissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        handlePermission(granted);
                    }

                    public void handlePermission(Boolean granted){
                        if (granted) {
                            selectedImages.clear();
                            imagePaths.clear();
                            Intent intent = new Intent(Activity_MemberCenter.this, MultiImageSelectorActivity.class);
                            // 是否显示拍摄图片
                            intent.putExtra("show_camera", true);
                            // 最大可选择图片数量
                            intent.putExtra("max_select_count", 1);
                            // 选择模式
                            intent.putExtra("select_count_mode", 1);
                            // 默认选择
                            if (selectedImages != null && selectedImages.size() > 0) {
                                intent.putExtra("default_list", selectedImages);
                            }
                            startActivityForResult(intent, 2);
                        } else {
                            UiUtils.showToast(Activity_MemberCenter.this,"所需要的权限未授权");
                        }
                    }
                });
    }

    /**
     * Asks an external crop activity for a 1:1 square scaled to 400 by 400 pixels and saved as
     * JPEG, with the result routed back as request 3.
     */
    private void cropImage(String path) {
        Uri uri = Uri.parse("file:///" + path);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        //设置裁剪后的图片存放路径
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 crops only when the selector returns RESULT_OK; a cancelled pick leaves
        // selectedImages unchanged.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                selectedImages.clear();
                // addAll throws NullPointerException if the "select_result" extra is missing.
                selectedImages.addAll(data.getStringArrayListExtra("select_result"));
                cropImage(selectedImages.get(0));
            }
        } else if (requestCode == 3) {
            // The image is read from the file at cropUri, not from data; data only has to be
            // non-null for the read to happen.
            if (data != null) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(cropUri);
                    // decodeStream returns null for an unreadable image; uploadAvatar then skips
                    // the upload and shows no loading indicator.
                    avatarBitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    uploadAvatar();
                } catch (Exception e) {
                    e.printStackTrace();
                    UiUtils.showToast(Activity_MemberCenter.this,"头像上传失败");
                }
            }
        }
    }

    private void uploadAvatar(){
        // The bitmap is compressed into this in-memory buffer at JPEG quality 100, and UploadTask
        // takes the buffer as its payload.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Random random = new Random();

        if (avatarBitmap != null) {

            UiUtils.showLoading(this,"头像上传中，请稍候。。。");
            avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            // The file name joins the seconds timestamp with a random number from 0 to 999 without
            // a separator: for example "1700000000" and 42 give "170000000042.png".
            UploadTask uploadTask = new UploadTask(new UploadTask.UploadCallback() {
                @Override
                public void onUploadResult(String result) {
                    // A null or empty result skips every branch below, including the
                    // dismissLoading calls.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success expects a JSON body like
                            // {"Status":"1","Data":[{"FilePath":"..."}]}; a missing key makes
                            // getString or getJSONArray throw JSONException, which the catch turns
                            // into a failure toast.
                            if (jsonObject.getString("Status").equals("1")) {
                                String url = jsonObject.getJSONArray("Data").getJSONObject(0).getString("FilePath");

                                if (url.length() != 0) {

                                    UserAccount model = MyApplication.getHelper().getUser();
                                    model.avatarImage = url;
                                    // 存储头像
                                    MyApplication.getHelper().saveUser(model);
                                    UiUtils.dismissLoading();

                                    // The avatar state is reset before the reload, so the next
                                    // pick starts fresh and the reloaded page can show the new
                                    // avatar.
                                    avatarBitmap = null;
                                    cropUri = null;
                                    selectedImages.clear();
                                    webView.reload();

                                }else{
                                    UiUtils.dismissLoading();
                                    Log.e("---------","失败！");
                                }
                            } else {
                                UiUtils.dismissLoading();
                                UiUtils.showToast(Activity_MemberCenter.this,"头像上传失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            UiUtils.dismissLoading();
                            UiUtils.showToast(Activity_MemberCenter.this,"头像上传失败");
                        }
                    }
                }
            },
                    currentTimestamp() + random.nextInt(1000) + ".png",
                    outputStream,
                    AppConfig.apiUrl+"?action=UploadFile&filedirtype=1&UserID="+userId);
            uploadTask.execute(new String[]{""});
        }

    }

    public static String currentTimestamp() {
        // Integer division drops the milliseconds: 1234567 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private void enableFullScreenVideo(){
        Log.i("jsToAndroid", "enablePageVideoFunc happend!");
        // Skipped when getX5WebViewExtension returns null, so the video settings apply only when
        // the X5 extension is present.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams",
                    data);
        }
    }

    /**
     * This runs after the first loadUrl in initWebView, so the last setVideoParams call made
     * during setup has standardFullScreen set to false.
     */
    private void enableLiteWindowVideo() {
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);
            data.putBoolean("supportLiteWnd", true);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams",
                    data);
        }
    }

    //截取URL中的参数
    public static String getQueryParam(String url, String key){
        String result = "";
        String params = url.substring(url.indexOf("?")+1);
        String[] paramsArray = params.split("&");
        for(String param:paramsArray){
            // Matching "key=" rather than key alone keeps "ID" from matching a parameter such as
            // "IDX=3".
            if(param.startsWith(key+"=")){
                result = param.replace(key+"=","");
                break;
            }
        }
        return result;
    }

    //拦截键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the page has history, goBack runs and false is returned before super, so the
        // activity stays open. Otherwise finish is called and the key still passes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //如果当前网页可后退，则后退
            if(webView.canGoBack()) {
                webView.goBack();
                return false;
            }
            //否则关闭Activity
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
