/*
 * Exercises Activity_MemberCenter's WebView page bridge: logging out, choosing and cropping an
 * avatar, uploading it and confirming a document download. The bridge methods are called from a
 * background thread, as the page does, and the main looper is then idled so the posted work runs.
 * pickAndCrop answers the picker and then the crop request, writing a real JPEG to the crop's
 * output. awaitUpload hands back the crop result and waits for either a saved avatar path or a new
 * toast.
 */
package com.example.xyx.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.xyx.common.AppConfig;
import com.example.xyx.model.UserAccount;
import com.xyx.download.DownLoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_MemberCenterTest {

    private Activity_MemberCenter open(String userId) {
        // The user id decides the server's answer in these tests: 1 is accepted and 999 is
        // refused.
        MyApplication.getHelper().saveUser(new UserAccount(userId, "", "", "", "13800000001", "teacher01"));
        MyApplication.getHelper().setLogin(true);
        // Storage permissions are granted up front so the screen does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Activity_MemberCenter.class).setup().get();
    }

    /** Calls the page's bridge from a background thread, as the WebView does. */
    private static void fromPage(Activity_MemberCenter a, boolean upload) throws Exception {
        // The page reaches the bridge through the JavaScript interface registered under the name
        // "Sharelistner".
        Activity_MemberCenter.ShareBridge bridge = (Activity_MemberCenter.ShareBridge)
                shadowOf((WebView) a.webView.getView()).getJavascriptInterface("Sharelistner");
        // join makes sure the bridge call has finished before the main looper is idled. Otherwise
        // its posted work could be missed.
        Thread t = new Thread(upload ? bridge::GoUploadImg : bridge::GoOut);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Upload from the page: picker answers a picture, crop answers a cropped file; returns the crop request. */
    private static ShadowActivity.IntentForResult pickAndCrop(Activity_MemberCenter a) throws Exception {
        fromPage(a, true);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("/sdcard/DCIM/a.jpg");
        // Answers the picker with a one-item "select_result" list, which makes the screen start
        // the crop request.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra("output");
        // The crop output has to exist as a real JPEG, because the upload reads that file. An 8 ×
        // 8 bitmap is enough.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return crop;
    }

    private static void awaitUpload(Activity_MemberCenter a, ShadowActivity.IntentForResult crop) throws Exception {
        // Records the toast count first, so a failure toast shown after the result can be told
        // apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Stops when the avatar path is no longer empty or a new toast appears, after at most 500
        // × 10 ms = 5 s. It asserts nothing itself and leaves the outcome to the caller.
        for (int i = 0; i < 500 && "".equals(MyApplication.getHelper().getUser().avatarImage)
                && ShadowToast.shownToastCount() == toasts; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void goOutFromPageConfirmedLogsOutToIndex() throws Exception {
        Activity_MemberCenter a = open("1");
        fromPage(a, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(MyApplication.getHelper().getUser());
        assertFalse(MyApplication.getHelper().isLogin());
        assertEquals(Activity_Index.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickerAnswersTheChosenPictureWhichGoesToCrop() throws Exception {
        // An empty file in DCIM gives the image picker one entry to list.
        File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        pic.getParentFile().mkdirs();
        new FileOutputStream(pic).close();
        Activity_MemberCenter a = open("1");
        fromPage(a, true);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The picker is asked for at most one image.
        assertEquals(1, request.getIntExtra("max_select_count", 0));
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        // The picker's content view has the image list as its first child. Item 0 is the file
        // created above.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent answer = shadowOf(picker).getResultIntent();
        assertEquals(pic.getPath(), answer.getStringArrayListExtra("select_result").get(0));

        shadowOf(a).receiveResult(request, Activity.RESULT_OK, answer);
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request works on the chosen picture's file.
        assertTrue(crop.getData().getPath().endsWith(pic.getPath()));
    }

    @Test
    public void croppedAvatarUploadsAndItsPathIsSaved() throws Exception {
        Activity_MemberCenter a = open("1");
        awaitUpload(a, pickAndCrop(a));
        // A saved path starts with "/Upload/Head/" plus the user id and an underscore.
        assertTrue(MyApplication.getHelper().getUser().avatarImage.startsWith("/Upload/Head/1_"));
    }

    @Test
    public void refusedUploadToastsFailure() throws Exception {
        Activity_MemberCenter a = open("999");
        awaitUpload(a, pickAndCrop(a));
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApplication.getHelper().getUser().avatarImage);
        // Each dialog shown must be closed afterwards, so the loading indicator is dismissed on
        // failure too.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("loading left up", shown.isShowing());
        }
    }

    @Test
    public void downloadLinkAsksOnceThenOpensTheDownloadScreen() {
        Activity_MemberCenter a = open("1");
        WebView web = (WebView) a.webView.getView();
        // A link under /Upload/Doc/ is intercepted. It raises exactly one confirmation dialog
        // before the download screen opens.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.baseUrl + "/Upload/Doc/sample.txt");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownLoadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
