// Stand-in for OkGo 2.x's AbsCallback: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.callback;

import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * onBefore runs on the calling thread before the request is built, so headers added there are
 * sent; convertSuccess runs on the network thread; the rest run on the main thread.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public void onBefore(BaseRequest request) {
    }

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no HTTP reply arrived. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Runs last, after onSuccess (e null) or onError (t null). */
    public void onAfter(T t, Exception e) {
    }
}
