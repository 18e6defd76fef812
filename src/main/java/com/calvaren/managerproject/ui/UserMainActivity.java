/*
 * Shows the signed-in user's home dashboard. initView inflates the layout, adds a ticket-check
 * card and a fans card into one container, and then initData posts a home request whose JSON reply
 * fills every counter through setViewData. Right after sending that request it starts the update
 * check, where checkAppVersion downloads a JSON file and checkVersion picks an optional dialog, a
 * forced one, or none. The avatar is fetched on a worker thread and set on the UI thread. Logout
 * and three server codes send the user to the login screen, and the back key needs two presses
 * within two seconds, tracked by a static flag, to end the process.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.application.CodeApplication;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.manager.AppManager;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.FileUtils;
import com.calvaren.managerproject.framwork.view.CircleImageView;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UserMainActivity extends CodeActivity implements View.OnClickListener {

    private static final String TAG = "UserMainActivity";
    private CircleImageView avatar;
    private TextView userName;
    private LinearLayout llFansData;

    private LinearLayout rlCheckTicket;

    private TextView totalPrice, fansNum, musicianNum;
    private TextView projectNum, showNum, supportPeople, joinPeople;

    private LinearLayout mContent;

    private TextView noCheckStation;
    private TextView alwayCheckNum;
    private TextView willCheckNum;
    private TextView showTime;

    private List<Map<String, Object>> tickets;
    /**
     * Static, so it is shared by every instance of this screen; the first back press sets it and a
     * timer clears it 2000 ms later.
     */
    private static Boolean isExit = false;
    private TextView mLoginOut;
    /**
     * Holds the last dialog built by show, so the reference outlives the builder.
     */
    private AlertDialog dialog;

    /**
     * Left empty here; initView calls it after both cards are added and before initData, so setup
     * placed here runs before the home request is sent.
     */
    protected void init() {

    }

    /**
     * 检查更新版本
     */
    private void checkAppVersion() {
        // The same file name is used on each check, so the download always lands at one fixed path
        // in the download folder.
        File file = new File(FileUtils.getDownloadDir(), "update_log.json");
        // Tags the request with this activity, which OkGo uses as the key when cancelling requests
        // by tag.
        OkGo.get(getRootUrl() + "/update_log.json")
                .tag(this)
                .execute(new FileCallback(FileUtils.getDownloadDir(), file.getName()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // The callback hands over the saved file, so the JSON is read back from
                        // disk before it is parsed and passed to checkVersion.
                        String content = FileUtils.readFileToString(file.getAbsolutePath());
                        Log.e(TAG, "下载的更新文件====================" + content);
                        CodeJSON json = new CodeJSON().init(content);
                        checkVersion(json);
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed download only shows a toast; no dialog is built and the
                        // dashboard stays usable.
                        Toast.makeText(UserMainActivity.this.getBaseContext(), getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 检查版本
     */
    private void checkVersion(CodeJSON json) {
        // Only a type of exactly "0" skips the prompt; any other value, null included, goes on to
        // compare version codes.
        String update_status = json.getString("data:type");
        if (!"0".equals(update_status)) { // 需要更新
            List<String> arr = json.getListString("data:change_result:allow_version_codes");
            // 版本号按数值排序，最后一个才是最高版本
            Collections.sort(arr, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Codes are compared as integers so "10" sorts after "9", where string order
                    // would put "10" first; every entry must parse as an integer.
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                }
            });
            try {
                // The installed versionCode comes from the PackageManager; if the package lookup
                // fails, the catch below logs it and no dialog appears.
                final Integer currentVersionCode = CodeApplication.getApplication().getPackageManager().getPackageInfo(CodeApplication.getApplication().getPackageName(), 0).versionCode;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.have_new_version_title));
                final String url = json.getString("data:change_result:url");
                // Example with allowed codes 9, 10, 12 after sorting: installed 10 is listed and
                // gets the optional dialog, installed 8 is unlisted and below 12 and gets the
                // forced dialog, and installed 13 reaches the final else and sees nothing.
                if (arr.contains(currentVersionCode + "")) {
                    builder.setMessage(json.getString("data:change_result:change_log"));
                    // Optional case: the "next time" button just dismisses, and the other button
                    // opens the link and then dismisses.
                    builder.setPositiveButton(R.string.next_time, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.now_update_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(url);
                            dialog.dismiss();
                        }
                    });
                } else if (currentVersionCode < Integer.parseInt(arr.get(arr.size() - 1))) {
                    builder.setMessage(getResources().getString(R.string.this_version_is_not_user));
                    // The only button opens the link without dismissing, and show makes the dialog
                    // non-cancelable, so it is still on screen when the user returns.
                    builder.setNegativeButton(R.string.now_update_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openUrl(url);
                        }
                    });
                } else {
                    // The installed code is newer than every allowed code, so show is never
                    // reached.
                    return;
                }
                show(builder);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void show(AlertDialog.Builder builder) {
        dialog = builder.create();
        // Back key and outside taps cannot close the dialog, so only its own buttons decide what
        // happens.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // Hands the link to whatever app handles ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.user_main);

        avatar = (CircleImageView) findViewById(R.id.iv_avatar);
        userName = (TextView) findViewById(R.id.tv_user_name);
        llFansData = (LinearLayout) findViewById(R.id.ll_fans);

        totalPrice = (TextView) findViewById(R.id.tv_price_total);//总销售额
        projectNum = (TextView) findViewById(R.id.tv_project_num); //发起项目数
        showNum = (TextView) findViewById(R.id.tv_show_num); //发起巡演数
        supportPeople = (TextView) findViewById(R.id.tv_support_num); //支持人数
        joinPeople = (TextView) findViewById(R.id.tv_join_num); //参与人数

        mContent = (LinearLayout) findViewById(R.id.ll_content);

        // Both card builders add into llFansData, so it has to be bound first; the call order puts
        // the ticket card above the fans card.
        addCheckTicketVew();
        addFansDataView();

        init();
        // Runs only after every TextView is bound, because setViewData writes to them when the
        // reply arrives.
        initData();
        mLoginOut = (TextView) findViewById(R.id.tv_login_out);
        mLoginOut.setOnClickListener(this);
    }

    private void addCheckTicketVew() {
        // Inflated without a parent; the addView at the end attaches it to the container.
        View view = View.inflate(this, R.layout.check_ticket, null);

        noCheckStation = (TextView) view.findViewById(R.id.no_check_station_num);
        alwayCheckNum = (TextView) view.findViewById(R.id.always_check_station_num);
        willCheckNum = (TextView) view.findViewById(R.id.will_check_station);
        rlCheckTicket = (LinearLayout) view.findViewById(R.id.rl_check_ticket);
        showTime = (TextView) view.findViewById(R.id.tv_show_time);
        rlCheckTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserMainActivity.this, SystemCheckTicketActivity.class));
            }
        });
        llFansData.addView(view);
    }

    private void addFansDataView() {
        View view = View.inflate(this, R.layout.fans_data_layout, null);

        fansNum = (TextView) view.findViewById(R.id.tv_fans_num);
        musicianNum = (TextView) view.findViewById(R.id.tv_musician_num);
        // This search runs inside the inflated card, so it finds the card's own row even though
        // the activity's container uses the same id.
        LinearLayout ll_fans = (LinearLayout) view.findViewById(R.id.ll_fans);
        ll_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserMainActivity.this, FansHomeActivity.class));
            }
        });
        llFansData.addView(view);
    }

    private void initData() {
        MHttpParams params = new MHttpParams().initParams();
        String url = getRootUrl();
        // Sends the parameters from MHttpParams as a JSON body.
        OkGo.post(url + "/check_ticket/home")
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String result = body.string();
                            CodeJSON json = new CodeJSON().init(result);
                            String code = json.getString("code");
                            // The reply code picks one of three paths: "200" fills the dashboard,
                            // 3008, 2005 or 2012 show the message and move to login, and any other
                            // code only shows the message.
                            if (code.equals("200")) {
                                setViewData(json);
                            } else if (!"3008".equals(code)
                                    && !"2005".equals(code)
                                    && !"2012".equals(code)) {
                                String msg = json.getString("msg");
                                Toast.makeText(UserMainActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                            } else {
                                String msg = json.getString("msg");
                                Toast.makeText(UserMainActivity.this.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(UserMainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                // finish takes the dashboard off the back stack, so pressing back
                                // on the login screen does not return here.
                                finish();
                            }
                        } catch (IOException e) {
                            // A body that cannot be read is only logged, and the screen stays as
                            // it was.
                            e.printStackTrace();
                        }
                    }
                });
        // Called as soon as the home request is queued, not after its reply, so both requests run
        // at the same time.
        checkAppVersion();
    }

    private void setViewData(CodeJSON json) {
        // The content block becomes visible only on a "200" reply.
        mContent.setVisibility(View.VISIBLE);
        // Prefixing "" turns a null avatar into the text "null", which is not empty but fails URL
        // parsing in setBitmap, so nothing is loaded.
        String path = "" + json.getString("data:user_avatar");
        if (!path.equals("")) {
            setBitmap(avatar, path);
        }

        // An empty user name is shown as a fixed placeholder instead of a blank.
        userName.setText(json.getString("data:user_name").equals("") ? "无" : json.getString("data:user_name"));
        // Each number is joined with a unit string from resources; for example, a sell_money of
        // 300 is shown as 300 followed by the yuan string.
        totalPrice.setText(json.getInteger("data:sell_money") + getResources().getString(R.string.yuan));
        projectNum.setText(json.getInteger("data:init_project_num") + getResources().getString(R.string.count));
        showNum.setText(json.getInteger("data:init_tour_num") + getResources().getString(R.string.count));
        supportPeople.setText(json.getInteger("data:project_people") + getResources().getString(R.string.people));
        joinPeople.setText(json.getInteger("data:tour_people") + getResources().getString(R.string.people));
        willCheckNum.setText(json.getString("data:scroll_data:check_ticket:recent_tour_title"));
        showTime.setText(json.getString("data:scroll_data:check_ticket:recent_tour_time"));
        noCheckStation.setText(json.getInteger("data:scroll_data:check_ticket:wait_check_tour") + getResources().getString(R.string.station));
        alwayCheckNum.setText(json.getInteger("data:scroll_data:check_ticket:finish_check_tour") + getResources().getString(R.string.station));
        fansNum.setText(json.getInteger("data:fans_info:fans_num") + getResources().getString(R.string.people));
        musicianNum.setText(json.getInteger("data:fans_info:musician_num") + getResources().getString(R.string.people));
    }

    private void setBitmap(ImageView img, String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        URL finalUrl = url;
        // invalid avatar address: nothing to load
        if (finalUrl == null) {
            return;
        }
        // The download runs on its own thread because Android does not allow network access on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) finalUrl.openConnection();
                    // Only the connect timeout is set, at 2000 ms; the read has no explicit limit
                    // here.
                    conn.setConnectTimeout(2000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // If the reply is not an image, decodeStream returns null, and that null is
                    // what gets set on the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();

                    // Views may only be changed on the UI thread, so the decoded bitmap is handed
                    // back through runOnUiThread.
                    UserMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img.setImageBitmap(bitmap);
                        }
                    });

                } catch (IOException e) {
                    // Any network or stream failure is logged and the avatar keeps its current
                    // image.
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Posts a logout request and, depending on the reply code, clears the stored token and
     * replaces this screen with the login screen.
     */
    private void loginOut() {
        MHttpParams params = new MHttpParams().initParams();
        OkGo.post(getRootUrl() + "/logout")
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String result = body.string();
                            CodeJSON json = new CodeJSON().init(result);
                            String code = json.getString("code");
                            if ("200".equals(code)) {
                                // On "200" the login screen opens either way; the token is cleared
                                // only when UserManager reports a logged-in user.
                                if (UserManager.getInstance().isLogin()) {
                                    UserManager.getInstance().clearToken();
                                    UserMainActivity.this.startActivity(new Intent(UserMainActivity.this, LoginActivity.class));
                                    finish();
                                } else {
                                    UserMainActivity.this.startActivity(new Intent(UserMainActivity.this, LoginActivity.class));
                                    finish();
                                }
                            } else if (!"3008".equals(code)
                                    && !"2005".equals(code)
                                    && !"2012".equals(code)) {
                                // Other codes keep the user on the dashboard and only show the
                                // server message.
                                Toast.makeText(UserMainActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserMainActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                // For these three codes the token is cleared without checking the
                                // login state first.
                                UserManager.getInstance().clearToken();
                                UserMainActivity.this.startActivity(new Intent(UserMainActivity.this, LoginActivity.class));
                                finish();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 重写主页Back事件，二次点击退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key goes to exitBy2Click; this method returns false for every key, back
        // included.
        if (keyCode == event.KEYCODE_BACK) {// 判断用户是否点击了“返回键”
            exitBy2Click(); // 调用双击退出方法
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    protected void exitBy2Click() {
        // Example: presses at 0 s and 1.5 s end the app, while presses at 0 s and 2.5 s only arm
        // the flag again, because the timer cleared it at 2 s.
        if (!isExit) {
            isExit = true; // 准备退出

            Toast.makeText(this, getString(R.string.back_tap_toast), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling after the single run stops the timer's background thread.
                    tExit.cancel();
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // Second press inside the window: this screen finishes, AppManager closes the rest,
            // and System.exit ends the process.
            finish(false);
            AppExit(); //退出应用

            System.exit(0);
        }
    }

    private void AppExit() {
        // Passes the application context, which does not depend on this activity staying alive.
        AppManager.getAppManager().AppExit(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // Only the logout text registers this listener (in initView), so every other id falls to
        // default.
        switch (v.getId()) {
            case R.id.tv_login_out:
                loginOut();
                break;
            default:
                break;
        }
    }
}
