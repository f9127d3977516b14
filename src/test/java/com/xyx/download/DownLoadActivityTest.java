/*
 * Tests the second download path. A resource-search link to an /Upload/Audio/ file passes through
 * storage permissions and a confirm dialog to DownLoadActivity, which starts the DownLoadFile
 * service and finishes. The service saves the file, updates notification 0 and shows a dialog
 * whose negative button opens the download list. openDownloadLink sets up the user and screen for
 * the permission tests, while the failure test starts the service directly with only a
 * download_url.
 */
package com.xyx.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xyx.activity.Activity_MyDownLoad;
import com.example.xyx.activity.Activity_ResourceSearch;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.common.AppConfig;
import com.example.xyx.common.DownLoadFile;
import com.example.xyx.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import xyx.example.com.myapplication.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
    /**
     * Both storage permissions, always granted or denied together by these tests.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity_ResourceSearch openDownloadLink() {
        MyApplication.getHelper().saveUser(new UserAccount("1", "", "", "", "", ""));
        Activity_ResourceSearch screen = Robolectric.buildActivity(Activity_ResourceSearch.class).setup().get();
        WebView web = (WebView) screen.webView.getView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.baseUrl + "/Upload/Audio/sample.mp3");
        return screen;
    }

    /**
     * Runs with the de resource qualifier, so resources resolve as for that locale.
     */
    @Test
    @Config(qualifiers = "de")
    public void grantedPermissionsConfirmThenDownLoadFileDownloadsAndOffersTheList() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Overlay drawing is reported as allowed along with storage, so neither check stops the
        // flow.
        ShadowSettings.setCanDrawOverlays(true);
        Activity_ResourceSearch screen = openDownloadLink();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen's started intent is replayed into DownLoadActivity, which is expected to pass
        // it on to the service and finish at once.
        DownLoadActivity handOver = Robolectric.buildActivity(DownLoadActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(handOver.isFinishing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadFile.class.getName(), service.getComponent().getClassName());
        DownLoadFile download = Robolectric.buildService(DownLoadFile.class, service).create().startCommand(0, 1).get();
        Dialog done = confirm;
        // Polls, about five seconds at most, until a dialog other than the confirm one is the
        // latest; that new dialog is the completion prompt.
        for (int i = 0; i < 500 && done == confirm; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            done = ShadowDialog.getLatestDialog();
        }

        assertEquals("sample audio", new String(Files.readAllBytes(new File(app.getCacheDir(), "sample.mp3").toPath()), "UTF-8"));
        Notification shown = notification();
        // Zero under FLAG_ONGOING_EVENT: the finished notice is no longer marked ongoing.
        assertEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(100, ((ProgressBar) shown.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notificationProgress)).getProgress());
        ((AlertDialog) done).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the click, so the list screen's start reaches the application's queue, which
        // is where the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity_MyDownLoad.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Checked only after the completion dialog has been answered.
        assertTrue(shadowOf(download).isStoppedBySelf());
    }

    @Test
    public void failedDownloadSaysSoAndStops() throws Exception {
        // Started directly with only the download_url extra, pointing at missing.mp3, which the
        // test expects to fail.
        DownLoadFile download = Robolectric.buildService(DownLoadFile.class, new Intent(app, DownLoadFile.class)
                .putExtra("download_url", AppConfig.baseUrl + "/Upload/Audio/missing.mp3")).create().startCommand(0, 1).get();
        // The same bounded poll of 500 rounds of 10 ms, idling the main looper each round.
        for (int i = 0; i < 500 && !shadowOf(download).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The stop and the failure text are both expected even without a screen or permission
        // step.
        assertTrue(shadowOf(download).isStoppedBySelf());
        assertEquals("下载失败", ((TextView) notification().contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.notificationPercent)).getText().toString());
    }

    private Notification notification() {
        // This service posts under notification id 0, whereas the DownloadServices tests read ids
        // 1 and 2.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void refusedPermissionsToast() {
        // With permissions denied, the screen is expected to request them, which Robolectric
        // records as an activity started for a result.
        shadowOf(app).denyPermissions(STORAGE);
        Activity_ResourceSearch screen = openDownloadLink();
        // the system's permission screen answers: both refused
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        // The extras mirror the system permission screen's result: a names array and a results
        // array of the same length, here both denied.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Delivering the result drives the screen's permission callback, which should show a toast
        // instead of downloading.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, answer);

        assertEquals("所需要的权限未授权", ShadowToast.getTextOfLatestToast());
    }
}
