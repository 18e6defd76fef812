/*
 * Checks the four-page guide. Reaching the third page stores first_open as "1", and the guide then
 * finishes and opens exactly one screen: the login screen when logged out, or the user main screen
 * after login.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BootstrapActivityTest extends AppTestBase {

    /**
     * Swipes to the third page, which builds the fourth, back to the first and to the third again,
     * which builds the fourth once more, and returns the one screen the guide opens.
     */
    private Intent swipeThrough() throws Exception {
        BootstrapActivity guide = start(BootstrapActivity.class);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        // first_open is still empty on page two; it is written only once the third page is shown.
        assertEquals("", PropertiesConfigHelper.getStringValue("first_open"));
        pager.setCurrentItem(2);
        idle();
        assertEquals("1", PropertiesConfigHelper.getStringValue("first_open"));
        pager.setCurrentItem(0);
        idle();
        pager.setCurrentItem(2);
        idle();
        waitFor(guide::isFinishing);
        // The pause gives any late start a chance to be recorded before checking that only one
        // screen opened.
        pass(300);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNull("one screen opened", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return next;
    }

    @Test
    public void lastPageOpensLoginOrMainAndClosesGuide() throws Exception {
        assertEquals(LoginActivity.class.getName(), swipeThrough().getComponent().getClassName());
        login();
        // Clearing first_open restores the first-run state, since swipeThrough expects it empty on
        // page two.
        PropertiesConfigHelper.clear("first_open");
        assertEquals(UserMainActivity.class.getName(), swipeThrough().getComponent().getClassName());
    }
}
