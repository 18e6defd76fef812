/*
 * Application subclass that, on start, caches the context, the main thread, its id, its looper and
 * a main-thread handler in static fields behind global getters. It then starts Bugly crash
 * reporting and configures the OkGo HTTP client. It also keeps a changeable base URL in a static
 * field.
 */
package com.calvaren.managerproject.framwork.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.logging.Level;

public class CodeApplication extends Application {

    private static Context mContext;
    private static long mMainThreadId;
    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static Looper mMainThreadLooper;
    private static String root_url = "https://open.appserver.example";


    @Override
    public void onCreate() {
        super.onCreate();

        // Context 上下文,上下文是用于调用系统资源，一般为Asset Manager,Resources Manager。
        // 它包含ContentProvider之类的操作，所以尽量使用上下文较为全局的实例
        mContext = getBaseContext();

        //tid 当前线程id
        mMainThreadId = Process.myTid();
        //当前线程
        mMainThread = Thread.currentThread();
        /*getMainLooper 这是在主线程中执行的，得到的looper肯定是 主线程的looper*/
        mMainThreadLooper = getMainLooper();
        //主线程的Handler，所以得到的就是主线程的Handler
        mMainThreadHandler = new Handler();

        initBugly();
        //初始化网络框架
        initOkGo();
    }

    private void initBugly() {
        Context context = getApplicationContext();
        // Uses the application context rather than an activity context.
        CrashReport.initCrashReport(context);

    }

    private void initOkGo() {
        // OkGo.init must run before getInstance is configured; times are in milliseconds, so a
        // connect fails after 5 s and a read or write after 60 s, with one retry and no caching.
        OkGo.init(this);
        try {
            //log相关
            OkGo.getInstance().debug("OKGO")
                    .setConnectTimeout(5000)  //连接超时时间
                    .setReadTimeOut(60000)    //读取超时时间
                    .setWriteTimeOut(60000)  //写入超时时间
                    .setCacheMode(CacheMode.NO_CACHE)
                    .debug("OKGO", Level.INFO, false)
                    .setRetryCount(1);//设置请求失败重试次数
        } catch (Exception e) {
            // A configuration failure is only logged; the app keeps running with whatever settings
            // were applied before it.
            e.printStackTrace();
        }
    }



    /**
     * 保存URL
     */
    public static void saveURL(String url) {
        // Replaces the base URL for every later caller of getURL; the value lives only in this
        // static field.
        root_url = url;
    }

    /**
     * 获取保存的URL
     */
    public static String getURL() {
        return root_url;
    }


    //全局获取Context
    public static Context getApplication() {
        // Returns the base context captured in onCreate, or null if called before the application
        // has been created.
        return mContext;
    }

    //全局获取主线程的Handler
    public static Handler getAppMainThreadHandler() {
        // The handler was created on the thread running onCreate, which is the main thread, so
        // work posted to it runs there.
        return mMainThreadHandler;
    }

    //全局获取主线程ID
    public static long getMainThreadId() {
        return mMainThreadId;
    }

    //全局获取主线程的Looper
    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    //全局获取主线程
    public static Thread getMainThread() {
        return mMainThread;
    }
}
