/*
 * Progress notification for a download, drawn from a custom layout and posted again under the same
 * id on each change so it replaces itself. show() must be called first: it builds the RemoteViews
 * and the notification that updateProgress() and showMessage() then change and repost. The
 * notification starts ongoing, so it can't be swiped away until showMessage() clears that flag and
 * lets a tap dismiss it.
 */
package com.example.xyx.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import xyx.example.com.myapplication.R;

/**
 * 下载进度的通知栏：一个自定义布局的通知，按同一 id 反复更新
 */
public class DownloadNotifier {
    private static final String CHANNEL_ID = "download";
    private Context context;
    private PendingIntent contentIntent;
    private int id;
    private NotificationManager manager;
    private RemoteViews views;
    Notification notification;

    public DownloadNotifier(Context context, PendingIntent contentIntent, int id) {
        this.context = context;
        this.contentIntent = contentIntent;
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(int icon, String title, int layoutId) {
        views = new RemoteViews(context.getPackageName(), layoutId);
        views.setImageViewResource(R.id.notificationIcon, icon);
        views.setTextViewText(R.id.notificationTitle, title);
        views.setTextViewText(R.id.notificationPercent, "0%");
        views.setProgressBar(R.id.notificationProgress, 100, 0, false);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; creating one again with the same id only
        // updates it, so doing it on every show is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        notification = builder.setSmallIcon(icon).setTicker(title).setContent(views)
                .setContentIntent(contentIntent).setOngoing(true).build();
        manager.notify(id, notification);
    }

    public void updateProgress(int percent) {
        // Example: percent 42 sets the text to "42%" and the bar to 42 of 100; the value is passed
        // through without clamping.
        views.setTextViewText(R.id.notificationPercent, percent + "%");
        views.setProgressBar(R.id.notificationProgress, 100, percent, false);
        manager.notify(id, notification);
    }

    /** 下载结束：显示结果文字，通知可被清除 */
    public void showMessage(String text) {
        views.setTextViewText(R.id.notificationPercent, text);
        notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        manager.notify(id, notification);
    }
}
