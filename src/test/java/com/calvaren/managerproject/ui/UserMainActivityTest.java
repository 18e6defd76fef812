/*
 * Robolectric tests for the main screen, run against the in-memory server held in server. The home
 * figures are recomputed from the server's seeded lists and compared with the shown text. A token
 * the server never issued sends the user back to LoginActivity. server.updateType and
 * allowVersionCodes decide whether the update dialog is optional or forced. Logging out clears the
 * local session and the server's live tokens.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.user.UserManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserMainActivityTest extends AppTestBase {

    private String text(UserMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Waiting until the user name is non-empty ensures that the home reply has been applied before
     * any other field is read.
     */
    private UserMainActivity openLoaded() throws Exception {
        login();
        UserMainActivity main = start(UserMainActivity.class);
        waitFor(() -> !text(main, R.id.tv_user_name).isEmpty());
        return main;
    }

    /**
     * Returns the first alert dialog the screen shows after login, so callers set the server's
     * update fields first.
     */
    private AlertDialog updateDialog() throws Exception {
        login();
        start(UserMainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homeShowsAccountTotalsAndCards() throws Exception {
        UserMainActivity main = openLoaded();
        // Sell sums every ticket price at every station. Checking counts the stations whose status
        // is "checking", and the rest are shown as finished, so the seeded 11 checking and 4 ended
        // stations give "11场" and "4场".
        int sell = 0, checking = 0, fans = 0;
        for (BackendServer.Station s : server.stations) {
            for (BackendServer.Ticket t : s.tickets) sell += t.price;
            if ("checking".equals(s.status)) checking++;
        }
        for (BackendServer.Musician m : server.musicians) fans += m.fans.size();
        assertEquals(server.accounts.get(0).name, text(main, R.id.tv_user_name));
        assertEquals(sell + "元", text(main, R.id.tv_price_total));
        assertEquals(checking + "场", text(main, R.id.no_check_station_num));
        assertEquals((server.stations.size() - checking) + "场", text(main, R.id.always_check_station_num));
        assertEquals(fans + "人", text(main, R.id.tv_fans_num));
        assertEquals(server.musicians.size() + "人", text(main, R.id.tv_musician_num));
        // A single back press only shows the toast and must not finish the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.back_tap_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pass(2100); // the exit window closes, so no later back press exits
    }

    @Test
    public void staleSessionGoesToLogin() throws Exception {
        // This token was never issued by login, so the server answers code 3008 with the message
        // asserted below.
        UserManager.getInstance().saveToken(server.accounts.get(0).id, "expired-token");
        UserMainActivity main = start(UserMainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogIsOptionalForAllowedVersionAndForcedOtherwise() throws Exception {
        // With type "1" and the default allowed codes "1" and "2", the dialog is optional: it
        // shows changeLog and keeps its positive button.
        server.updateType = "1";
        AlertDialog optional = updateDialog();
        assertEquals(server.changeLog, shadowOf(optional).getMessage().toString());
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        // The negative button here is the one that opens the apk address with ACTION_VIEW.
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "/files/app-release.apk", open.getDataString());
        // The reset clears the earlier dialog; otherwise updateDialog would return the old one at
        // once.
        ShadowAlertDialog.reset();
        server.allowVersionCodes.clear();
        // Once the allowed codes are "2" and "3", the dialog is forced: it has no positive button
        // and cannot be cancelled.
        server.allowVersionCodes.addAll(Arrays.asList("2", "3"));
        AlertDialog forced = updateDialog();
        assertEquals("当前版本已停用，请更新到新版本", shadowOf(forced).getMessage().toString());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // Version 9 is below the highest allowed code 10, which sorts before "2" as text.
        ShadowAlertDialog.reset();
        // The installed versionCode is changed through the shadow package manager, so the app
        // reads 9 on the next start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 9;
        server.allowVersionCodes.clear();
        server.allowVersionCodes.addAll(Arrays.asList("2", "10"));
        assertEquals("当前版本已停用，请更新到新版本", shadowOf(updateDialog()).getMessage().toString());
    }

    @Test
    public void logOutEndsSessionAndOpensLogin() throws Exception {
        UserMainActivity main = openLoaded();
        main.findViewById(R.id.tv_login_out).performClick();
        waitFor(main::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        // The server's /logout route removes the token that was sent, and it was the only live
        // one, so the map ends empty.
        assertTrue(server.tokens.isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
