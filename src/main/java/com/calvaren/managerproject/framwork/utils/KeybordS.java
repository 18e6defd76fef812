package com.calvaren.managerproject.framwork.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeybordS {

    /**
     * 软键盘是否显示: the keyboard is taken as shown when it covers more than a quarter of the
     * window's root view.
     */
    public static boolean isSoftInputShow(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        int height = root.getHeight();
        return height - r.bottom > height / 4;
    }

    /**
     * 打开软键盘. The request is posted to the view, so a call made before the view is attached
     * (from onCreate) runs once it is.
     */
    public static void openKeybord(final EditText editText, Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
