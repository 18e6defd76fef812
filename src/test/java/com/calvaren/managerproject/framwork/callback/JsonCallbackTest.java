/*
 * Tests JsonCallback's error paths both through real screens and by calling onError directly. next
 * and assertLoginOpened read the last activity start the app recorded and check that it is
 * LoginActivity with firstLogin "no" and FLAG_ACTIVITY_NEW_TASK; reply wraps an HTTP code and a
 * JSON body in an OkHttp Response addressed to the test server.
 */
package com.calvaren.managerproject.framwork.callback;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.ui.LoginActivity;
import com.calvaren.managerproject.ui.UserMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsonCallbackTest extends AppTestBase {

    private static final String RELOGIN = "登录超时,请重新登录", NO_NETWORK = "没有连网,请检查网络";

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent assertLoginOpened() {
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("no", login.getStringExtra("firstLogin"));
        // Masked, since the intent may carry other flags besides NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return login;
    }

    private Response reply(int code, String json) {
        // OkHttp's Response.Builder.build requires a request, protocol, code and message, hence
        // the request to server.url() and the empty message.
        return new Response.Builder().request(new Request.Builder().url(server.url()).build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    @Test
    public void unauthorizedReplyOpensLoginThatClosesAfterASecondLogin() throws Exception {
        // No login() here, so the token cleared in startBackend leaves the main screen without a
        // session, and the test waits for its request to draw the relogin toast.
        start(UserMainActivity.class);
        waitFor(() -> RELOGIN.equals(ShadowToast.getTextOfLatestToast()));
        // Started with the Intent the app built, so the firstLogin extra reaches the login screen.
        LoginActivity login = start(LoginActivity.class, assertLoginOpened());
        ((EditText) login.findViewById(R.id.et_user_name)).setText(BackendServer.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(BackendServer.PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void noReplyToastsNetworkMessageAndKeepsSession() throws Exception {
        login();
        UserMainActivity main = start(UserMainActivity.class);
        // A filled user name shows the first reply arrived before the server is stopped.
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_user_name)).length() > 0);
        // With the backend gone, the request from the logout click gets no reply.
        server.stop();
        main.findViewById(R.id.tv_login_out).performClick();
        waitFor(() -> ShadowToast.showedToast(NO_NETWORK));
        assertTrue(UserManager.getInstance().isLogin());
        assertFalse(main.isFinishing());
    }

    @Test
    public void errorBranchesClearTokenOrShowServerMessage() {
        login();
        JsonCallback<ResponseBody> callback = new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, okhttp3.Call call, Response response) {
            }
        };
        // A null call is passed; an HTTP 200 reply whose body code is 3008 shows the body's msg
        // and keeps the token.
        callback.onError(null, reply(200, "{\"code\":3008,\"msg\":\"登录已失效\"}"), new IllegalStateException());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().isLogin());
        // HTTP 401 instead clears the token, toasts the relogin text and opens login.
        callback.onError(null, reply(401, "{\"code\":401,\"msg\":\"未登录\"}"), new IllegalStateException());
        assertEquals(RELOGIN, ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
        assertLoginOpened();
    }
}
