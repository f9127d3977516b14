/*
 * Holds only a nested Callback interface whose single method onFinished takes no arguments.
 */
package com.example.xyx.common;

public class CallbackHolder {
	/**
	 * 回调接口
	 */
	public interface Callback {
		void onFinished();
	}

}
