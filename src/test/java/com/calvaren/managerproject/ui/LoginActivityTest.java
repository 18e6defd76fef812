/*
 * Tests the login form. tryLogin fills the name and password fields, clicks login and idles the
 * looper. A valid phone and password log in against the test server, keep the token the server
 * issued and open the main screen; the activity's private preferences then hold the username but
 * no "password" key. Invalid input is rejected with a toast before any request, checked in the
 * order shown. A wrong password gets the error toast from the server round trip.
 */
package com.calvaren.managerproject.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity open() {
        // Passes the same firstLogin extra that the splash puts on its login intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("firstLogin", "yes");
        return start(LoginActivity.class, intent);
    }

    private void tryLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // Idles so that toasts raised by the click can be seen by the assertions that follow.
        idle();
    }

    @Test
    public void goodLoginStoresTokenAndOpensMain() throws Exception {
        LoginActivity login = open();
        tryLogin(login, "13800000000", "123456");
        waitFor(() -> UserManager.getInstance().isLogin());
        // The token the client holds must be a key in the server's token map.
        assertTrue(server.tokens.containsKey(UserManager.getAppUser().getAccount_token()));
        assertEquals(UserMainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = login.getPreferences(Context.MODE_PRIVATE);
        // Joins the values into one string so a single assert checks both the saved name and that
        // no password was stored, for example "13800000000 false".
        assertEquals("13800000000 false", sp.getString("username", "") + " " + sp.contains("password"));
    }

    @Test
    public void badInputIsToastedBeforeAnyRequest() {
        LoginActivity login = open();
        // Each attempt breaks one rule: empty name, empty password, a 7-digit phone, then a
        // 5-character password.
        tryLogin(login, "", "123456");
        assertEquals(login.getString(R.string.user_name_is_not_null), ShadowToast.getTextOfLatestToast());
        tryLogin(login, "13800000000", "");
        assertEquals(login.getString(R.string.password_is_not_null), ShadowToast.getTextOfLatestToast());
        tryLogin(login, "1380000", "123456");
        assertEquals(login.getString(R.string.input_true_phone), ShadowToast.getTextOfLatestToast());
        tryLogin(login, "13800000000", "12345");
        assertEquals(login.getString(R.string.input_true_password), ShadowToast.getTextOfLatestToast());
        // None of these attempts logged in.
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void wrongPasswordIsToasted() throws Exception {
        LoginActivity login = open();
        tryLogin(login, "13800000000", "654321");
        // Waits because the rejection arrives only after the asynchronous server reply.
        waitFor(() -> login.getString(R.string.pwd_is_not_true).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
    }
}
