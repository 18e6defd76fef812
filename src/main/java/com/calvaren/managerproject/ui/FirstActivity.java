/*
 * Splash screen that plays a two-second logo animation while a background task waits three
 * seconds, then routes the user onward. If the stored "first_open" flag is not "1", it opens
 * BootstrapActivity. Otherwise it opens UserMainActivity when the user is logged in, or
 * LoginActivity with a "firstLogin" extra when not. The splash finishes itself after routing.
 */
package com.calvaren.managerproject.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.manager.AppManager;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;

public class FirstActivity extends AppCompatActivity {
    /**
     * 创建启动页
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before initView calls setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        initActionBar();
        init();

        AppManager.getAppManager().addActivity(this);
    }

    /**
     * 初始化标题栏
     */
    protected void initActionBar() {

    }
    protected void init() {
        // doInBackground runs on a worker thread, and onPostExecute runs on the main thread, so
        // goMain can start activities from there.
        new MyAsyctask().execute();
    }
    /**
     * 异步线程
     */
    public class MyAsyctask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPostExecute(Integer o) {
            super.onPostExecute(o);
            goMain();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // The three-second wait is longer than the 2000 ms animations, so the logo
                // finishes moving before the app navigates away.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 1;
        }

    }


    protected void initView() {
        setContentView(R.layout.first);
        ImageView logo = (ImageView) findViewById(R.id.iv_logo);
        splashAnim(logo);
    }

    private void splashAnim(ImageView logo) {
        // Four animators run at the same time on the same logo, each over 2000 ms: fade-in, a full
        // Y-axis turn, and a grow-and-shrink on both axes.
        ObjectAnimator anim = ObjectAnimator.ofFloat(logo,
                "alpha", 0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f,
                0.9f, 1f);
        anim.setDuration(2000).start();
        ObjectAnimator.ofFloat(logo, "RotationY", 45f, 90f, 135f, 180f,
                225f, 270f, 315f, 360f).setDuration(2000).start(); // 旋转角度
        ObjectAnimator.ofFloat(logo, "scaleY", 1F, 1.5F, 2F, 1.5F, 1F)
                .setDuration(2000).start();
        ObjectAnimator.ofFloat(logo, "scaleX", 1F, 1.5F, 2F, 1.5F, 1F)
                .setDuration(2000).start();
    }

    private void goMain() {
        // 判断用户是否已经登录
        boolean isLogin = UserManager.getInstance().isLogin();
        String firstOpen = PropertiesConfigHelper.getStringValue("first_open");
        // Any value other than "1", including null when the key was never stored, sends the user
        // to BootstrapActivity.
        if (!"1".equals(firstOpen)) {
            Intent intent = new Intent(this, BootstrapActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            //判断是否登录过
            if (isLogin) {
                // 再次登录
                Intent intent = new Intent(this, UserMainActivity.class);
                startActivity(intent);
            } else {
                //直接登录
                Intent intent = new Intent(this, LoginActivity.class);
                // LoginActivity.setData reads this "yes" and opens UserMainActivity after a
                // successful login instead of just finishing.
                intent.putExtra("firstLogin", "yes");
                startActivity(intent);
            }
        }
        // The splash finishes in every branch, so pressing back never returns to it.
        this.finish();

    }
}
