package com.calvaren.managerproject.framwork.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.calvaren.managerproject.framwork.application.CodeApplication;

public class UIUtils {

    /**
     * The context CodeApplication stores in onCreate; null before that has run.
     */
    public static Context getContext() {
        return CodeApplication.getApplication();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    /**
     * Inflates the layout with no parent, so the caller attaches the returned view.
     */
    public static View inflate(int layoutId) {
        return View.inflate(getContext(), layoutId, null);
    }
}
