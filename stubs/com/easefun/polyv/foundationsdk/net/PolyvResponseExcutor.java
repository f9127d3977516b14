// Stand-in for the video SDK's request runner (foundation library, not served here): runs the call on
// RxJava's io scheduler and hands the body text to the callback on the main thread; failures are logged.
package com.easefun.polyv.foundationsdk.net;

import com.easefun.polyv.foundationsdk.log.PolyvCommonLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class PolyvResponseExcutor {
    public static Disposable excuteResponseBodyData(Observable<ResponseBody> observable, final PolyvrResponseCallback<String> callback) {
        return observable.subscribeOn(Schedulers.io())
                .map(ResponseBody::string)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }, error -> PolyvCommonLog.e("PolyvResponseExcutor", String.valueOf(error)));
    }
}
