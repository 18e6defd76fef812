/*
 * Login screen that checks the phone number and password, posts an MD5 digest of the password to
 * the login endpoint, and on success saves the username and the token returned by the server. Both
 * buttons are gated by runtime permissions through PermissionsDispatcher: mHandler holds the step
 * to run once a permission result arrives, and nested handlers chain the storage and phone
 * permissions. A long press on the logo opens a dialog for changing the root URL and then clears
 * the cache databases. Pressing back twice within two seconds exits the app.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.callback.DialogCallback;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.manager.AppManager;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CacheUtils;
import com.calvaren.managerproject.framwork.utils.CodeCheck;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.MD5;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 登录页面
 */
@RuntimePermissions
public class LoginActivity extends CodeActivity implements View.OnClickListener, View.OnLongClickListener {

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private static final String TAG = "LoginActivity";
    /**
     * Static, so the two-press exit state is shared by every instance of this activity.
     */
    private static Boolean isExit = false;

    private Button bt_login;
    private EditText et_user_name;
    private EditText et_password;
    /**
     * Private preferences for this activity; they hold the last username and, if any is left from
     * before, a password.
     */
    private SharedPreferences sp;
    private String userName;
    private String passWord;
    private ImageView iv_logo;
    private RelativeLayout rl_hot_line;
    private ImageView iv_hot_line;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the generated dispatcher so that the annotated granted, denied or
        // never-ask-again method runs.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Only one pending handler is kept. A nested request made from inside onGranted replaces
     * mHandler with the inner handler.
     */
    protected void requestCallPermission(PermissionHandler permissionHandler) {
        mHandler = permissionHandler;
        // The generated WithCheck call runs handleCallPermission directly if the permission is
        // already granted, and otherwise shows the system prompt.
        LoginActivityPermissionsDispatcher.handleCallPermissionWithCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.CALL_PHONE)
    void handleCallPermission() {
        if (mHandler != null) {
            mHandler.onGranted();
        }
    }

    @OnPermissionDenied(android.Manifest.permission.CALL_PHONE)
    void deniedCallPermission() {
        if (mHandler != null) {
            mHandler.onDenied();
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.CALL_PHONE)
    void OnCallNeverAskAgain() {
        // When "never ask again" is chosen, a settings dialog naming the permission is shown and
        // the handler's onDenied is not called.
        showDialog("[电话]");
    }

    protected void requestStoragePermission(PermissionHandler permissionHandler) {
        mHandler = permissionHandler;
        LoginActivityPermissionsDispatcher.handleStoragePermissionWithCheck(this);
    }

    @NeedsPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void handleStoragePermission() {
        if (mHandler != null) {
            mHandler.onGranted();
        }
    }

    @OnPermissionDenied(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void deniedStoragePermission() {
        if (mHandler != null) {
            mHandler.onDenied();
        }
    }

    @OnNeverAskAgain(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    void OnStorageNeverAskAgain() {
        showDialog("[文件读写权限]");
    }

    /**
     * The positive button opens the system details screen for this package, where the user can
     * grant the permission by hand. The dialog cannot be dismissed by tapping outside it.
     */
    public void showDialog(String permission) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.request_premission))
                .setMessage("在设置-应用－示例应用-权限中开启" + permission + "权限，以正常使用示例应用功能")
                .setPositiveButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).show();
    }

    /**
     * A generic version with no permission name, shown by the default PermissionHandler.onDenied.
     */
    public void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.request_premission))
                .setMessage("为了您能正常使用我们的应用，请先到应用管理里面打开这个应用的所需权限")
                .setPositiveButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).show();
    }

    private PermissionHandler mHandler;

    /**
     * Callers supply onGranted, and onDenied falls back to the generic settings dialog. It is an
     * inner class so that it can call the activity's showDialog.
     */
    public abstract class PermissionHandler {
        public abstract void onGranted();

        public void onDenied() {
            showDialog();
        }
    }

    protected void init() {
        iv_hot_line.setImageResource(R.mipmap.contact);
        iv_logo.setImageResource(R.mipmap.login_logo);
        iv_logo.setOnLongClickListener(this);
        bt_login.setOnClickListener(this);
    }

    public void clearData() {
        CacheUtils cu = new CacheUtils(this);
        cu.clearDatabases();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        //设置沉浸模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must be set before the stored fields are read below.
        sp = getPreferences(MODE_PRIVATE);

        rl_hot_line = (RelativeLayout) findViewById(R.id.rl_hot_line);
        iv_hot_line = (ImageView) findViewById(R.id.iv_hot_line);
        rl_hot_line.setOnClickListener(this);

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_logo.setOnClickListener(this);
        bt_login = (Button) findViewById(R.id.bt_login);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        et_password = (EditText) findViewById(R.id.et_password);
        String u_name = sp.getString("username", "");
        // saveAccount removes the "password" key, so after any successful login this reads the
        // empty default.
        String pwd = sp.getString("password", "");
        et_user_name.setText(u_name);
        et_password.setText(pwd);
        // Runs last because it uses iv_hot_line, iv_logo and bt_login, which are only assigned
        // above.
        init();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hot_line:
                // The hotline asks for phone permission, then storage permission, and dials only
                // when both are granted.
                requestCallPermission(new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        requestStoragePermission(new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                callPhone();
                            }
                        });
                    }
                });
                break;
            case R.id.bt_login:
                // Login asks for the same two permissions in the opposite order, storage first and
                // then phone, before calling login.
                requestStoragePermission(new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        requestCallPermission(new PermissionHandler() {
                            @Override
                            public void onGranted() {
                                login();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.set_url));
        View view = getLayoutInflater().inflate(R.layout.url_layout, null);
        final EditText et_url = (EditText) view.findViewById(R.id.et_url);
        // Pre-filled with the current root URL so it can be edited in place.
        et_url.setText(getRootUrl());
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setPositiveButton(getResources().getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String url = et_url.getText().toString().trim();
                // Input is trimmed first, and a blank value is rejected with a toast. Any other
                // value is saved, and then the cache databases are cleared.
                if ("".equals(url)) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.url_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    saveUrl(url);
                    clearData();
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.reset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resets to a fixed default root URL and clears the cache databases, the same as a
                // custom URL.
                saveUrl("https://open.example");
                clearData();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL dials straight away without a confirmation screen, which is why CALL_PHONE
        // must be granted first.
        intent.setData(Uri.parse("tel:" + getResources().getString(R.string.call_phone)));
        startActivity(intent);
    }

    /**
     * 登录
     */
    private void login() {
        userName = et_user_name.getText().toString();
        passWord = et_password.getText().toString();
        // Checks run in order (username present, password present, phone format, password length 6
        // to 20 inclusive), and the first one that fails shows its toast and stops. For example, a
        // 5-character password is rejected and a 20-character one passes.
        if (!CodeCheck.isNotNull(userName)) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.user_name_is_not_null), Toast.LENGTH_SHORT).show();
        } else if (!CodeCheck.isNotNull(passWord)) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.password_is_not_null), Toast.LENGTH_SHORT).show();
        } else if (!CodeCheck.isPhone(userName)) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.input_true_phone), Toast.LENGTH_SHORT).show();
        } else if (passWord.length() < 6 || passWord.length() > 20) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.input_true_password), Toast.LENGTH_SHORT).show();
        } else {
            // The password is sent only as the MD5 digest of its bytes, using the platform's
            // default charset.
            MHttpParams mHttpParams = new MHttpParams()
                    .putDataParams("account", userName)
                    .putDataParams("passwd", MD5.getMessageDigest(passWord.getBytes()))
                    .initParams();
            //显示载入中的dialog,  传this 参数就行了
            OkGo.<ResponseBody>post(getRootUrl() + "/login")
                    .tag(this)
                    .upJson(mHttpParams.toJson())
                    .execute(new DialogCallback<ResponseBody>(this) {
                        @Override
                        public void onSuccess(ResponseBody body, Call call, Response response) {
                            try {
                                String json = body.string();
                                CodeJSON codeJSON = new CodeJSON().init(json);
                                String code = codeJSON.getString("code");
                                // The response code and the parsed body are handed to setData,
                                // which branches on the code.
                                setData(codeJSON, code);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void setData(CodeJSON codeJSON, String code) {
        if (code.equals("200")) {
            //登录成功
            saveAccount();
            et_user_name.requestFocus();
            // This is "yes" when the screen comes from FirstActivity, and null when it is started
            // without the extra, as FansListActivity.goLogin does.
            String isFirstLogin = getIntent().getStringExtra("firstLogin");
            // 保存toke
            UserManager.getInstance().saveToken(codeJSON.getString("data:account_id"),
                    codeJSON.getString("data:account_token"));
            // Both "yes" and null open UserMainActivity. Any other value just finishes, returning
            // to whatever screen started this one.
            if ("yes".equals(isFirstLogin) || isFirstLogin==null) {
                Intent intent = new Intent(this, UserMainActivity.class);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (code.equals("2003")) {
            // Code 2003 shows the wrong-password message, and codes 2002 and 2004 below share one
            // message.
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.pwd_is_not_true), Toast.LENGTH_SHORT).show();
        } else if (code.equals("2002")) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.no_account), Toast.LENGTH_SHORT).show();
        } else if (code.equals("2004")) {
            Toast.makeText(UIUtils.getContext(), getResources().getString(R.string.no_account), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 保存账号到本地；密码不保存，以前存下的密码也一并删除
     */
    private void saveAccount() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", userName);
        editor.remove("password");

        // commit writes the change synchronously, so the stored username is up to date before any
        // navigation that follows.
        editor.commit();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click();
                break;
        }
        return false;
    }

    protected void exitBy2Click() {
        Timer tExit;
        // The first press sets the flag, shows a toast, and schedules a Timer task that clears the
        // flag after 2000 ms. A second press within that window takes the else branch.
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, getString(R.string.back_tap_toast),
                    Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000);
        } else {
            // Finishes this screen, asks AppManager to exit the app, and then ends the process
            // with System.exit(0).
            finish(false);
            AppExit();
            System.exit(0);
        }
    }

    private void AppExit() {
        AppManager.getAppManager().AppExit(getApplicationContext());
    }
}
