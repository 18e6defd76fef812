/*
 * Abstract base activity that subclasses build by implementing initView, which onCreate calls
 * before it registers the activity with AppManager and EventBus. On first creation it makes
 * url.txt in the FileUtils cache directory, holding a default base URL. saveUrl overwrites that
 * file, getRootUrl reads it back, and the ticket fragment reads the same file to build its request
 * URLs. startActivity, startActivityForResult and finish call overridable animation hooks after
 * the framework call. onStop and onResume use isActive, together with the running-process list, to
 * tell whether the whole app left the foreground.
 */
package com.calvaren.managerproject.ui.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.manager.AppManager;
import com.calvaren.managerproject.framwork.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public abstract class CodeActivity extends AppCompatActivity {

    private boolean isActive = true;
    private File urlFile;
    private String url;
    /**
     * Public and static, so it is shared by every subclass; this class only reads it, through
     * getForegroundActivity.
     */
    public static CodeActivity ForegtoundActivity = null;
    protected SharedPreferences urlSp;
    protected SharedPreferences.Editor urledit;

    public static CodeActivity getForegroundActivity() {
        return ForegtoundActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file is created once and then kept, so a URL saved later is still there when new
        // activities start.
        urlFile = new File(FileUtils.getCacheDir(),"url.txt");
        if ( !urlFile.exists() ){
            try {
                urlFile.createNewFile();
                // Written only when the file did not exist yet, so a URL already saved is never
                // reset to the default here.
                FileUtils.writeFile("https://open.ticket.example".getBytes(),urlFile.getAbsolutePath(),false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // initView runs before registration, so the subclass's views exist before it can receive
        // EventBus events.
        initView();
        AppManager.getAppManager().addActivity(this);
        // Paired with EventBus.unregister in onDestroy.
        EventBus.register(this);
    }

    /**
     * 初始化View ( 初始化控件、findViewById、设置事件，等等，最好再开头加 + setContentView( ) )
     */
    protected abstract void initView();

    public void startActivity(Intent intent){
        super.startActivity(intent);
        startAnim();
    }

    /**
     * 将Url进行存储
     */
    protected void saveUrl(String url){
        // The false argument replaces the file's content instead of appending to it.
        FileUtils.writeFile(url,urlFile.getAbsolutePath(),false);
    }

    /**
     * 获得url
     */
    protected String getRootUrl(){
        // Read from disk on every call, so a URL just passed to saveUrl is returned at once; the
        // url field only keeps the last value read.
        url = FileUtils.readString(urlFile.getAbsolutePath());
        return url;
    }

    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent,requestCode);
        startAnim();
    }

    /**
     * 自定义 startActivity开始动画方法
     */
    protected void startAnim(){}

    /**
     * 关闭界面
     */
    @Override
    public void finish() {
        // The activity leaves AppManager's tracking before the framework finishes it.
        AppManager.getAppManager().removeActivity(this);
        super.finish();
        finishAnim();
    }

    /**
     * 自定义 finish 界面 动画
     */
    protected void finishAnim(){}

    /**
     * 关闭Activity，true为有动画效果，false为无动画效果
     */
    public void finish(boolean withAnim) {
        // Unlike finish(), this does not remove the activity from AppManager; the animation hook
        // runs only when withAnim is true.
        super.finish();
        // 自定义动画
        if(withAnim) finishAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when moving between this app's own activities; the app only counts as
        // gone to the background when no process of this package is in the foreground.
        if(!isAppOnForeground()) {
            isActive = false;
            goBackground();
        }
    }

    private void goBackground() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // After a background stop, the first onResume only sets the flag back; resumes while the
        // app stayed in front call goResume.
        if(!isActive){
            isActive = true;
        }else{
            //泡在前台
            goResume();
        }

    }

    private void goResume() {

    }

    public boolean isAppOnForeground() {
        boolean isOnForeground = false;
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list reported, the app is treated as not in the foreground.
        if (appProcesses == null) return isOnForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }
        return isOnForeground;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }
}
