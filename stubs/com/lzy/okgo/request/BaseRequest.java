// Stand-in for OkGo 2.x's BaseRequest: written from this app's callers, on OkHttp 3.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A request being set up; execute sends it on the OkGo client. R is the concrete type. */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Sets a header; a null value adds none. */
    public R headers(String key, String value) {
        if (value != null) headers.put(key, value);
        return (R) this;
    }

    /** The body to send, or null for a GET. */
    abstract RequestBody body();

    /**
     * onBefore first, then the call runs on OkHttp's threads; the outcome and onAfter are posted
     * to the main thread. The response is closed after onAfter.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        callback.onBefore(this);
        Request.Builder b = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
        RequestBody body = body();
        b.method(body == null ? "GET" : "POST", body);
        OkGo.getInstance().getOkHttpClient().newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(() -> {
                    callback.onError(call, null, e);
                    callback.onAfter(null, e);
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final T t = callback.convertSuccess(response);
                    MAIN.post(() -> {
                        callback.onSuccess(t, call, response);
                        callback.onAfter(t, null);
                        response.close();
                    });
                } catch (final Exception e) {
                    MAIN.post(() -> {
                        callback.onError(call, response, e);
                        callback.onAfter(null, e);
                        response.close();
                    });
                }
            }
        });
    }
}
