// Stand-in for OkGo 2.x's OkGo: written from this app's callers, on OkHttp 3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient every request runs on. The setters change the client's settings;
 * a failed call (no HTTP reply) is retried retryCount times, and with debug on each attempt is
 * logged through java.util.logging under the debug tag.
 */
public class OkGo {

    private static OkGo instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private volatile int retryCount;
    private volatile Logger logger;
    private volatile Level level = Level.INFO;
    private volatile boolean logException;

    private OkGo() {
        builder.addInterceptor(chain -> {
            Request req = chain.request();
            for (int n = 0; ; n++) {
                log("--> " + req.method() + " " + req.url(), null);
                try {
                    Response r = chain.proceed(req);
                    log("<-- " + r.code() + " " + req.url(), null);
                    return r;
                } catch (IOException e) {
                    log("<-- " + e + " " + req.url(), logException ? e : null);
                    if (n >= retryCount) throw e;
                }
            }
        });
    }

    private void log(String msg, Throwable e) {
        Logger l = logger;
        if (l != null) l.log(level, msg, e);
    }

    /** Nothing to set up: the client is built on first use. */
    public static void init(Application app) {
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) instance = new OkGo();
        return instance;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = builder.build();
        return client;
    }

    public OkGo debug(String tag) {
        return debug(tag, Level.INFO, true);
    }

    public OkGo debug(String tag, Level level, boolean isLogException) {
        this.logger = tag == null ? null : Logger.getLogger(tag);
        this.level = level;
        this.logException = isLogException;
        return this;
    }

    public synchronized OkGo setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setReadTimeOut(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    public synchronized OkGo setWriteTimeOut(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        client = null;
        return this;
    }

    /** NO_CACHE: the client is built without a cache. */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }
}
