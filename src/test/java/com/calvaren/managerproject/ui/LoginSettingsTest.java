/*
 * Tests the login screen's server address dialog and its hotline button. Long-pressing the logo
 * opens an AlertDialog prefilled with the current address. The positive button rejects a blank
 * address with a toast; otherwise it writes the address to url.txt in FileUtils' cache dir and
 * deletes the local databases. The negative button restores the default address. The hotline
 * starts an ACTION_CALL to the service number. When CALL_PHONE is denied, the screen asks for the
 * permission, and after a denial its dialog's positive button opens the app's settings page
 * instead.
 */
package com.calvaren.managerproject.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.utils.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginSettingsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private LoginActivity open() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("firstLogin", "yes"));
    }

    private String urlFile() {
        // Reads the file the dialog writes, so the assertions check what was persisted.
        return FileUtils.readString(new File(FileUtils.getCacheDir(), "url.txt").getAbsolutePath());
    }

    /** Long-presses the logo, checks the shown address, types url and taps the given button. */
    private void setUrl(LoginActivity login, String shown, String url, int button) {
        login.findViewById(R.id.iv_logo).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.et_url);
        // Checks the prefilled address before replacing it, so each call also confirms the result
        // of the previous one.
        assertEquals(shown, field.getText().toString());
        field.setText(url);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void serverAddressDialogSetsAndResetsUrl() {
        // Creates one empty database so the assertions can tell whether saving an address deletes
        // it.
        app.openOrCreateDatabase("performance_101s.db", Context.MODE_PRIVATE, null).close();
        LoginActivity login = open();
        setUrl(login, server.url(), "  ", AlertDialog.BUTTON_POSITIVE);
        assertEquals(login.getString(R.string.url_not_null), ShadowToast.getTextOfLatestToast());
        // A blank address is rejected and the database survives.
        assertEquals(1, app.databaseList().length);
        // The same backend under a different host text, so requests still reach the test server
        // while the address differs from the stored one.
        String other = server.url().replace("127.0.0.1", "localhost");
        setUrl(login, server.url(), other, AlertDialog.BUTTON_POSITIVE);
        assertEquals(other, urlFile());
        // Saving a different address removed every database.
        assertEquals(0, app.databaseList().length);
        // The negative button ignores the typed text and writes the default address.
        setUrl(login, other, "", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("https://open.example", urlFile());
    }

    @Test
    public void hotlineCallsTheServiceNumber() {
        LoginActivity login = open();
        login.findViewById(R.id.rl_hot_line).performClick();
        Intent call = shadowOf(login).getNextStartedActivity();
        // CALL_PHONE is not denied in this test, so the call intent starts right away.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + login.getString(R.string.call_phone), call.getDataString());
    }

    @Test
    public void deniedCallPermissionLeadsToSettingsInsteadOfCall() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = open();
        login.findViewById(R.id.rl_hot_line).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        // Takes the queued permission prompt off the list so the later null check sees only what
        // the denial itself starts.
        shadowOf(login).getNextStartedActivity(); // the system's permission prompt
        // The test delivers the denial result by hand to the activity's callback.
        login.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial by itself starts nothing; only the dialog's positive button leads to settings.
        assertNull(shadowOf(login).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
    }
}
