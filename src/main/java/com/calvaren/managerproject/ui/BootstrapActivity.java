/*
 * Shows a full-screen ViewPager of four splash images and closes itself when the
 * "finish_pager_tag" event is posted. onCreate builds the pager, registers the activity with
 * AppManager and subscribes it to EventBus; onDestroy unsubscribes it, so events stop reaching a
 * destroyed screen.
 */
package com.calvaren.managerproject.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.BootStrapAdapter;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.manager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BootstrapActivity extends AppCompatActivity {
    private List list = new ArrayList(3);
    private ViewPager mViewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before initView calls setContentView, so the pager covers
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();
        initActionBar();
        init();
        AppManager.getAppManager().addActivity(this);
        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    protected void initActionBar() {
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    return;
                }
        }
    }

    protected void init() {
    }

    protected void initView() {
        setContentView(R.layout.bootstrap);
        this.mViewPager = ((ViewPager) findViewById(R.id.viewPager));
        initList();
        this.mViewPager.setAdapter(new BootStrapAdapter(this.list, getBaseContext()));
    }

    /**
     * Clears first so a repeated call does not add the four drawable ids twice; the order here is
     * the page order.
     */
    private void initList() {
        this.list.clear();
        this.list.add(R.mipmap.splash_1);
        this.list.add(R.mipmap.splash_2);
        this.list.add(R.mipmap.splash_3);
        this.list.add(R.mipmap.splash_4);
    }

    /**
     * Called through EventBus for the "finish_pager_tag" tag; it runs only while the activity is
     * registered, between onCreate and onDestroy.
     */
    @Event(tag = "finish_pager_tag")
    public void finishPager() {
        finish();
    }
}
