/*
 * Static UI helpers that share one loading dialog and one toast across the app. Also starts an
 * activity, logs, and parses a URL's query string into a decoded key-value map.
 */
package com.example.xyx.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.xyx.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * UI相关的帮助类
 */
public class UiUtils {
	public static Toast toast;
	private static LoadingDialog loadingDialog;

	/**
	 * 显示Loading
	 * @param context
	 * @param hintMsg
     */
	public static void showLoading(Context context,String hintMsg){
		// Only one dialog is kept. A new one is built when none exists or the last one is no
		// longer showing, so while a dialog is visible later calls change nothing, not even the
		// message.
		if (loadingDialog ==null){
			loadingDialog =new LoadingDialog(context);
			loadingDialog.setMessage(hintMsg);
			loadingDialog.show();
		}else {
			if (!loadingDialog.isShowing()){
				loadingDialog =new LoadingDialog(context);
				loadingDialog.setMessage(hintMsg);
				loadingDialog.show();
			}
		}
	}

	/**
	 * 隐藏Loading
	 */
	public static void dismissLoading(){
		// The reference is kept after dismissing. The next showLoading sees that it is not showing
		// and builds a fresh dialog.
		if (loadingDialog !=null){
			loadingDialog.dismiss();
		}
	}

	/**
	 * Log信息输出
	 * 
	 * @param content
	 *            内容
	 */
	public static void logInfo(String content) {
		Log.i("Brightfield", content);
	}

	/**
	 * 启动Activity
	 * 
	 * @param targetClass
	 */
	public static void openActivity(Context context, Class<?> targetClass) {
		Intent intent = new Intent();
		intent.setClass(context, targetClass);
		context.startActivity(intent);
	}

	/**
	 * 显示Toast信息
	 */
	public static void showToast(Context context, String content) {
		// Because cancelToast sets the field to null, a new Toast with this content is always
		// built, replacing any toast still on screen.
		cancelToast();
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 10);
		}
		toast.show();
	}

	/**
	 * 取消Toast显示
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	/**
	 * 获取url参数（包含转码）
	 * 
	 * @param url
	 * @return
	 */
	public static Map<String, String> parseUrlParams(String url) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (url == null || "".equals(url.trim())) {
			return paramsMap;
		}

		// 参数获取格式主要是：xxx.xxx.xxx?key1=value1&key2=value2，键和值在拆分后各自转码
		String[] tmpUrls = url.split("[?]");
		// Exactly one '?' is needed. 'a?x=1' splits into two parts, while 'a?' (the trailing empty
		// part is dropped) and 'a?b?c' both give an empty map.
		if (tmpUrls.length != 2) {
			return paramsMap;
		}

		String paramsStr = tmpUrls[1];
		if (paramsStr == null || "".equals(paramsStr.trim())) {
			return paramsMap;
		}

		// 逐个进行参数的获取
		String[] params = paramsStr.split("&");
		if (params == null || params.length == 0) {
			return paramsMap;
		}
		String[] param;
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null || !params[i].trim().contains("=")) {
				continue;
			}

			// The limit of 2 keeps any later '=' in the value, so 'k=a=b' maps k to 'a=b'. After
			// decoding, '+' becomes a space, blank keys are dropped, and a repeated key keeps its
			// last value.
			param = params[i].split("=", 2);
			try {
				for (int j = 0; j < param.length; j++) {
					param[j] = URLDecoder.decode(param[j], "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
            if (param.length == 1) {
                paramsMap.put(param[0], "");
            } else if (param.length == 2) {
                if (!"".equals(param[0].trim())) {
                    paramsMap.put(param[0], param[1]);
                }
            }
		}

		return paramsMap;
	}
}
