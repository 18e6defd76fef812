/*
 * Tests the splash screen's routing by waiting for it to finish and then reading the next activity
 * the application started. On a first run it opens BootstrapActivity, and only after at least 3000
 * ms of wall-clock time. Once "first_open" is saved, it opens LoginActivity with firstLogin "yes"
 * when logged out and UserMainActivity when logged in.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstActivityTest extends AppTestBase {

    /**
     * Each call starts a fresh splash and consumes one started intent, so one test can call it
     * twice.
     */
    private Intent launch() throws Exception {
        FirstActivity splash = start(FirstActivity.class);
        waitFor(splash::isFinishing);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensGuideAfterSplash() throws Exception {
        long begin = System.currentTimeMillis();
        FirstActivity splash = start(FirstActivity.class);
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - begin >= 3000);
        assertEquals(BootstrapActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunsOpenLoginOrMain() throws Exception {
        // The helper's name `sava` is used as it stands; saving "1" under "first_open" makes the
        // splash treat this as a later run.
        PropertiesConfigHelper.sava("first_open", "1");
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("firstLogin"));
        login();
        assertEquals(UserMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
