package com.calvaren.managerproject.framwork.callback;

import android.app.Activity;

import com.calvaren.managerproject.view.dialog.LoadingDialog;
import com.lzy.okgo.request.BaseRequest;

/**
 * JsonCallback that shows the LoadingDialog while the request runs and dismisses it when the
 * request ends, after success or error.
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {

    private final Activity activity;
    private final LoadingDialog dialog;

    public DialogCallback(Activity activity) {
        this.activity = activity;
        this.dialog = new LoadingDialog(activity);
    }

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onAfter(T t, Exception e) {
        super.onAfter(t, e);
        dialog.dismiss();
    }
}
