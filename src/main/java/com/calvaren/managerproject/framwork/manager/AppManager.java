package com.calvaren.managerproject.framwork.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the open activities so the app can close them all on exit.
 */
public class AppManager {

    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Only stops tracking; CodeActivity.finish calls this, so it must not finish the activity.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 退出应用: finishes every tracked activity. Works on a copy, because finishing a CodeActivity
     * removes it from the list.
     */
    public void AppExit(Context context) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
