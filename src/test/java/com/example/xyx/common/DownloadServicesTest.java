/*
 * Tests DownloadServices, which fetches a portal file into a folder and reports progress in a
 * notification with a custom layout. A download either starts from a web screen's link, is
 * confirmed in a dialog and is picked up from the started-service queue, or starts directly with
 * url and file_path extras. Completion is observed by polling: run and await wait up to about five
 * seconds while idling the main looper. The tests then read the saved file and inflate the posted
 * notification's RemoteViews to check its progress bar and text.
 */
package com.example.xyx.common;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.xyx.activity.Activity_LecturersTD;
import com.example.xyx.activity.MyApplication;
import com.example.xyx.model.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import xyx.example.com.myapplication.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {
    /**
     * The application whose cache folder, started-service queue and notification manager the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void confirmedLinkDownloadsIntoCacheWithProgressAndDoneMessage() throws Exception {
        // The screen is built with a saved user whose id is 1 and whose other fields are empty.
        MyApplication.getHelper().saveUser(new UserAccount("1", "", "", "", "", ""));
        Activity_LecturersTD screen = Robolectric.buildActivity(Activity_LecturersTD.class).setup().get();
        WebView web = (WebView) screen.webView.getView();
        // An /Upload/Doc/ address is expected to raise a confirm dialog instead of loading;
        // pressing its positive button queues the service start.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.baseUrl + "/Upload/Doc/sample.txt");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs main-thread work posted by the click before the service queue is read.
        shadowOf(Looper.getMainLooper()).idle();

        run(shadowOf(app).getNextStartedService());

        // The saved bytes are read back as UTF-8 and compared with the portal's sample content.
        assertEquals("sample text", new String(Files.readAllBytes(new File(app.getCacheDir(), "sample.txt").toPath()), "UTF-8"));
        View shown = notificationView();
        // A progress of 100 together with the completion text shows the notice was updated to the
        // end, not left at a midway value.
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.notificationProgress)).getProgress());
        assertEquals("下载完成！", ((TextView) shown.findViewById(R.id.notificationPercent)).getText().toString());
    }

    @Test
    public void failedDownloadShowsFailure() throws Exception {
        // Started without a screen: the intent carries the two extras a confirmed link would
        // supply, and it points at missing.txt, which the test expects to fail.
        run(new Intent(app, DownloadServices.class).putExtra("url", AppConfig.baseUrl + "/Upload/Doc/missing.txt")
                .putExtra("file_path", app.getCacheDir().getPath()));

        assertEquals("文件下载失败！", ((TextView) notificationView().findViewById(R.id.notificationPercent)).getText().toString());
    }

    @Test
    public void twoDownloadsIntoAFreshExternalFolderEachKeepTheirOwnNotification() throws Exception {
        // With external storage mounted, the files are expected in FileUtils.getExternalCacheDir,
        // which is checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyApplication.getHelper().saveUser(new UserAccount("1", "", "", "", "", ""));
        Activity_LecturersTD screen = Robolectric.buildActivity(Activity_LecturersTD.class).setup().get();
        WebView web = (WebView) screen.webView.getView();
        Intent[] started = new Intent[2];
        String[] names = {"sample.txt", "sample.doc"};
        // Confirms two links in turn and keeps each queued service intent, one for the .txt file
        // and one for the .doc file.
        for (int i = 0; i < 2; i++) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.baseUrl + "/Upload/Doc/" + names[i]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            started[i] = shadowOf(app).getNextStartedService();
        }

        // Both intents go to one service instance, with start ids 1 and 2. The test expects one
        // notice under each of ids 1 and 2.
        ServiceController<DownloadServices> controller = Robolectric.buildService(DownloadServices.class, started[0])
                .create().startCommand(0, 1);
        controller.withIntent(started[1]).startCommand(0, 2);
        // The first download may end, and stop the service, before the second starts, so both notices are awaited.
        await(() -> done(1) && done(2));

        File folder = FileUtils.getExternalCacheDir(app);
        assertEquals("sample text", new String(Files.readAllBytes(new File(folder, "sample.txt").toPath()), "UTF-8"));
        assertEquals("sample doc", new String(Files.readAllBytes(new File(folder, "sample.doc").toPath()), "UTF-8"));
        for (int id = 1; id <= 2; id++) {
            assertEquals("下载完成！", ((TextView) notificationView(id).findViewById(R.id.notificationPercent)).getText().toString());
        }
        // The shared instance is expected to have stopped itself once both downloads are done.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    private void run(Intent intent) throws InterruptedException {
        // Start id 1 matches notification id 1, which the single-download tests read.
        DownloadServices service = Robolectric.buildService(DownloadServices.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private boolean done(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A notice not yet posted counts as not done rather than throwing, so polling can
        // continue.
        return shadowOf(manager).getNotification(id) != null
                && "下载完成！".equals(((TextView) notificationView(id).findViewById(R.id.notificationPercent)).getText().toString());
    }

    private void await(BooleanSupplier finished) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. On timeout it returns quietly and the
        // assertions that follow report the failure.
        for (int i = 0; i < 500 && !finished.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Each round runs main-thread work posted in the meantime, so results delivered
            // through the main looper become visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View notificationView() {
        return notificationView(1);
    }

    private View notificationView(int id) {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // contentView is the notification's custom RemoteViews; applying it into a throwaway
        // FrameLayout inflates real views whose progress and text can be read.
        return shadowOf(manager).getNotification(id).contentView.apply(app, new FrameLayout(app));
    }
}
