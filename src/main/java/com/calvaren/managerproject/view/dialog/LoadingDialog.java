/*
 * Shows a modal sync-progress dialog. The constructor inflates the layout at once, so the views
 * exist before the dialog is shown. Callers then push progress values through setTv_progress,
 * which updates the percentage label, the status message and the hook-drawing view together.
 */
package com.calvaren.managerproject.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvaren.managerproject.R;

/**
 * Description：<活动同步时的等待dialog>
 */
public class LoadingDialog extends Dialog {
    private TextView tv_progress;
    private FrameLayout fl_bg;
    private DrawHookView dhv;
    private TextView message;

    private int progress;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
        // Along with the outside-touch setting, this means the user cannot close the dialog with
        // the back key or a tap, so only code can dismiss it.
        setCancelable(false);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        setContentView(R.layout.loading_view);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        dhv = (DrawHookView) findViewById(R.id.drawhookview);
        fl_bg = (FrameLayout) findViewById(R.id.bg);
        message = (TextView) findViewById(R.id.tv_message);
    }

    public void setTv_progress(int progress) {
        // Example: 42 shows "42%" with the in-progress text. Any value of 100 or more hides the
        // label and shows the success text.
        if (progress < 100) {
            tv_progress.setText(progress + "%");
            tv_progress.setVisibility(View.VISIBLE);
            message.setText("数据正在同步中...");
        } else {
            tv_progress.setVisibility(View.GONE);
            message.setText("活动数据已经同步成功");
        }
        // The hook view gets the raw value in both branches.
        dhv.setProgress(progress);
    }

    @Override
    public void dismiss() {
        // With this guard, dismissing a dialog that is not showing does nothing.
        if (this.isShowing()) {
            super.dismiss();
        }
    }
}
