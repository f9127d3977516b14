/*
 * Downloads files on background threads, one DownloadTask per start command, each with its own
 * DownloadNotifier. onStartCommand derives the file name from the URL, prepares the target
 * directory and an empty file, shows the notification and starts the task thread. The task reports
 * through the handler, which updates that download's notifier and counts finished downloads, so
 * the service stops only when none is left running.
 */
package com.example.xyx.common;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.xyx.activity.Activity_MyDownLoad;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import xyx.example.com.myapplication.R;

/**
 * 文件下载（后台）的服务
 */
public class DownloadServices extends Service {
	DownloadNotifier downloadNotifier;
	DownloadTask downloadTask;
	String savePath;
	private Intent launchIntent = null;
	private PendingIntent contentIntent = null;
	private CallbackHolder.Callback listener;
	/**
	 * Count of downloads started and not yet finished, changed only in onStartCommand and the
	 * handler, both on the main thread.
	 */
	private int running;

	/**
	 * Codes from the download task: -1 is failure, -2 is completion, and any other what is a
	 * progress value; obj is the download's own notifier. Both negative codes stop the service
	 * once no other download runs. Only -1 notifies the listener, and only -2 plays the default
	 * sound.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadNotifier downloadNotifier = (DownloadNotifier) msg.obj;
			switch (msg.what) {
				case -1:
					downloadNotifier.showMessage("文件下载失败！");
					// 停止
					if (listener != null) {
						listener.onFinished();
					}
					// Example: two starts make running 2; the first end brings it to 1 and the
					// service stays, and the second brings it to 0 and stopSelf runs.
					if (--running == 0) {
						stopSelf();
					}
					break;
				case -2:
					downloadNotifier.notification.defaults = Notification.DEFAULT_SOUND;// 提示音
					downloadNotifier.showMessage("下载完成！");
					// 停止
					if (--running == 0) {
						stopSelf();
					}
					break;

				default:
					Log.e("service", "index" + msg.what);
					downloadNotifier.updateProgress(msg.what);
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		Log.e("service", "onDestroy");
		// downloadTask holds only the task from the latest start, and that is the one cancelled
		// here.
		if (downloadTask != null) {
			downloadTask.cancel();
		}

		stopSelf();
		super.onDestroy();
	}

	@SuppressLint("WrongConstant")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("service", "onStartCommand");
		if (intent == null) {
			// A null intent comes from a system restart, and nothing is downloaded then.
			return START_STICKY_COMPATIBILITY;
		}

		String url = intent.getStringExtra("url");
		String filePath = intent.getStringExtra("file_path");
		listener = (CallbackHolder.Callback) intent.getParcelableExtra("listener");

		launchIntent = new Intent(this, Activity_MyDownLoad.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
		downloadNotifier = new DownloadNotifier(this, contentIntent, startId);

		// 准备开始下载
		String fileName = "";
		try {
			// The last URL segment is percent-decoded, and getName strips any path that decoding
			// exposes: .../a%20b.pdf gives "a b.pdf". If decoding fails, the name stays empty.
			fileName = new File(URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1), "UTF-8")).getName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		downloadNotifier.show(R.drawable.ic_launcher, fileName, R.layout.notification);

		if (!filePath.endsWith("/")) {
			filePath += "/";
		}

		File f = new File(filePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// savePath is the directory plus the file name; the file is created empty before the task
		// writes to it.
		savePath = filePath + fileName;

		File softFile = new File(savePath);

		if (!softFile.exists()) {
			try {
				softFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		downloadTask = new DownloadTask(handler, url, savePath, downloadNotifier);
		// The count goes up before the thread starts, so a task that ends at once is still
		// counted.
		running++;
		new Thread(downloadTask).start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
