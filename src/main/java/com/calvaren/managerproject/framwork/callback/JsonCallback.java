/*
 * Base OkGo callback. Before each request it attaches auth, app, device, nonce and version
 * headers. On success it hands back the raw body for HTTP 200 and throws otherwise. On failure it
 * shows a toast, and for HTTP 401 it clears the token and opens the login screen.
 */
package com.calvaren.managerproject.framwork.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;
import com.calvaren.managerproject.framwork.application.CodeApplication;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.LoginActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    private static final String TAG = "JsonCallBack";

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);

        //主要作用在网络请求之前加入headers,如token之类的
        request.headers("Authorization", "bearer " + UserManager.getAppUser().getAccount_token());
        request.headers("appid", "YOUR_APP_ID");
        request.headers("Accept", "application/vnd.appvendor.v2+json");
        request.headers("deviceid", getDeviceId());
        // The nonce is the current time in milliseconds as text.
        request.headers("nonce", System.currentTimeMillis() + "");
        request.headers("version", getVersionName());
        
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName() {
        String versionName;
        try {
            // Reads the versionName of this app's own package from the PackageManager; it falls
            // back to an empty string if the package is not found.
            versionName = CodeApplication.getApplication()
                    .getPackageManager()
                    .getPackageInfo(CodeApplication.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    private String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) CodeApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * 请求失败，会回调到该方法，这里发生的所有错误，都会走到这里
     * 包括自己主动抛出的错误也会走到这个地方
     */
    @Override
    public void onError(Call call, Response response, Exception e) {

        if (response == null) {
            Toast.makeText(UIUtils.getContext(), "没有连网,请检查网络", Toast.LENGTH_SHORT).show();

        } else {
            int code = response.code();
            // For a 200 response, the body is parsed as JSON and its msg field is shown; a read
            // failure is only logged.
            if (code == 200) {

                ResponseBody body = response.body();
                String result = null;
                try {
                    result = body.string();

                    CodeJSON json = new CodeJSON().init(result);
                    Toast.makeText(UIUtils.getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

            } else if (code == 401) {
                // The token is cleared only when a user is logged in; the toast and login redirect
                // happen either way.
                if (UserManager.getInstance().isLogin()) {
                    UserManager.getInstance().clearToken();

                }
                Toast.makeText(UIUtils.getContext(), "登录超时,请重新登录", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                // The activity is started from a non-activity context, which needs
                // FLAG_ACTIVITY_NEW_TASK; status codes other than 200 and 401 show nothing.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("firstLogin", "no");
                UIUtils.getContext().startActivity(intent);

            }

        }
    }


    @Override
    public T convertSuccess(Response response) throws Exception {
        if (response.code() == 200) {
            // The unread ResponseBody itself is returned as T, so T must be ResponseBody or a
            // supertype of it, or the caller gets a cast error.
            return (T) response.body();
        } else {
            // Any non-200 status throws, which sends the request on to onError with the response.
            throw new IllegalStateException("服务器出错");
        }
    }


}
