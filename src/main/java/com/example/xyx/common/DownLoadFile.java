/*
 * Runs one file download as a started service and reports its progress in a custom notification.
 * onStartCommand builds an ongoing notification, creates the target cache file, shows the progress
 * view and hands the URL to the xUtils HTTP client. Progress callbacks redraw the same
 * notification, and success or failure is posted to the handler, which turns the notification into
 * a clearable result message. On success a system-overlay dialog offers to open the downloads
 * screen, and closing it stops the service; without overlay permission the service stops at once.
 */
package com.example.xyx.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.example.xyx.activity.Activity_MyDownLoad;
import com.example.xyx.view.ConfirmDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import xyx.example.com.myapplication.R;

/**
 * 功能:下载文件
 */
public class DownLoadFile extends Service {
    // 显示的notification的id
    private int notificationId = 0;
    private NotificationManager notificationManager;
    private Notification notification;
    private Intent launchIntent;
    private PendingIntent contentIntent;
    private NotificationCompat.Builder notificationBuilder;
    private ConfirmDialog completionDialog;
    /**
     * Static, so the last URL started is shared by every instance of this service.
     */
    private static  String downloadUrl;
    private String savePath;
    private String fileName;
    long totalBytes = 0;

    /**
     * Created by showProgressNotification, then updated in place by onLoading and showResult, each
     * of which re-notifies so the change is drawn.
     */
    RemoteViews notificationView;

    /**
     * This handler is bound to the thread that creates the service, so the dialog is shown there.
     * A what of 1 means the download finished; the service stops once its dialog closes. A what of
     * 0 means it failed and stops the service. Any other value also stops the service.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showResult("下载完成");
                    showCompleteDialog();
                    break;
                case 0:
                    notification.tickerText = "下载失败";
                    showResult("下载失败");
                    stopSelf();
                    break;
                default:
                    notification.tickerText = "下载失败";
                    stopService(launchIntent);
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setTicker("开始下载");
        // Ongoing keeps the user from clearing the notification during the download; showResult
        // later removes that flag.
        notificationBuilder.setOngoing(true);
        notification = notificationBuilder.build();

        if (intent != null) {
            try {
                downloadUrl = intent.getStringExtra("download_url");
                // fileName keeps the slash before the last path segment: for .../docs/a.pdf it is
                // /a.pdf.
                fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                File file = FileUtils.getCacheFile(getApplicationContext(), fileName);
                // An empty file is created at the target path before the transfer starts; if
                // creating it fails, the error is only printed and the download still proceeds.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Must run before downloadFile, because onLoading and showResult use the
                // notification view and manager that this call sets up.
                showProgressNotification();//显示下载进度的通知栏
                downloadFile(downloadUrl, file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The default return lets the system restart the service after it is killed, with a null
        // intent, which the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 显示下载进度的通知栏
     */
    public void showProgressNotification() {
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The custom layout starts at 0 of 100 and replaces the builder's standard content, so the
        // progress bar and percent text come from this view.
        notificationView = new RemoteViews(this.getPackageName(), R.layout.notification_item);
        notificationView.setTextViewText(R.id.notificationTitle, "正在下载");
        notificationView.setTextViewText(R.id.notificationPercent, "0%");
        notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
        notification.contentView = notificationView;

        // The content intent wraps an intent with no component or action set.
        launchIntent = new Intent();
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        contentIntent = PendingIntent.getActivity(DownLoadFile.this, 0,
                launchIntent, 0);
        notification.contentIntent = contentIntent;
        // Uses the same id 0 as every later notify, so progress and result updates replace this
        // notification rather than adding new ones.
        notificationManager.notify(notificationId, notification);
    }

    public void downloadFile(final String url, String path) {
        savePath = path;
        Log.e("---------path-----",path);
        Log.e("---------url-----",url);
        // xUtils writes the response body to path itself; savePath keeps that path for the
        // service.
        org.xutils.http.RequestParams requestParams = new org.xutils.http.RequestParams(url);
        requestParams.setSaveFilePath(path);
        org.xutils.x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The ratio passes through a two-decimal string. For example, 512 of 2048 bytes
                // gives "0.25", shown as 25%. 2047 of 2048 already rounds to "1.00", shown as
                // 100%. An unknown total shows 0%.
                String percent = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
                        .format(total > 0 ? (double) current / total : 0);
                // Both the percent text and the bar come from the same rounded ratio, and then the
                // same notification id is posted again to redraw it.
                notificationView.setTextViewText(R.id.notificationPercent, (int) (Float.parseFloat(percent) * 100) + "%");
                notificationView.setProgressBar(R.id.notificationProgress, 100, (int) (Float.parseFloat(percent) * 100), false); // 设置进度条
                notificationManager.notify(notificationId, notification);
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failure posts what 0.
                ex.printStackTrace();
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(File result) {
                // Success posts what 1, which makes handleMessage show the result text and then
                // the completion dialog.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 下载结束：通知显示结果文字，可被清除
     */
    private void showResult(String text) {
        notificationView.setTextViewText(R.id.notificationPercent, text);
        // Clearing FLAG_ONGOING_EVENT undoes setOngoing(true) from onStartCommand, so the result
        // notification can be swiped away; notifying again with the same id replaces the progress
        // view.
        notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 下载完成的提示框
     */
    private void showCompleteDialog() {
        // The service has no activity window, so the dialog is an overlay. That needs the
        // draw-over-other-apps permission; without it the notification alone tells the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }

        // Built with the service itself as the context, since no activity is available here.
        completionDialog = new ConfirmDialog(this,
                "已下载至会员中心-我的下载", "", "确定", 0);
        // The window type must be set before show: from Android O only TYPE_APPLICATION_OVERLAY is
        // accepted for overlays, and older versions use TYPE_SYSTEM_ALERT.
        completionDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Both buttons end by dismissing, and this listener then stops the service, so the service
        // lives until the dialog closes.
        completionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopSelf();
            }
        });
        completionDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onFirstButtonClick() {
                completionDialog.dismiss();
            }

            @Override
            public void onSecondButtonClick() {
                // The second button opens the downloads list before closing the dialog.
                // A service has no task of its own, so the screen starts in a new one.
                startActivity(new Intent(DownLoadFile.this, Activity_MyDownLoad.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                completionDialog.dismiss();
            }

            @Override
            public void onItemClick(int position) {

            }
        });
        completionDialog.show();

    }
}
