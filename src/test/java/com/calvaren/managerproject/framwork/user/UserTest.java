package com.calvaren.managerproject.framwork.user;

import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @After
    public void logOut() {
        UserManager.getInstance().clearToken();
    }

    @Test
    public void cacheOutlivesInstanceUntilCleared() {
        User first = new User().setAccount_id("7");
        first.setNickName("Ann");
        assertEquals("7", new User().getAccount_id());
        assertEquals("Ann", new User().getNickName());
        assertFalse(new User().isLogin());
        new User().setAccount_token("t");
        assertTrue(new User().isLogin());
        first.clear();
        User fresh = new User();
        assertEquals("", fresh.getAccount_id());
        assertEquals("", fresh.getNickName());
        assertFalse(fresh.isLogin());
        UserManager.getInstance().saveToken("", "t");
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void configStoresOnlyFiveTypes() {
        PropertiesConfigHelper.sava("i", 5);
        PropertiesConfigHelper.sava("l", 6L);
        PropertiesConfigHelper.sava("b", true);
        PropertiesConfigHelper.sava("f", 1.5f);
        PropertiesConfigHelper.sava("d", 2.5);
        assertEquals(Integer.valueOf(5), PropertiesConfigHelper.getIntegerValue("i"));
        assertEquals(Integer.valueOf(6), PropertiesConfigHelper.getIntegerValue("l"));
        assertEquals("true", PropertiesConfigHelper.getStringValue("b"));
        assertEquals(1.5f, PropertiesConfigHelper.getValue("f"));
        assertNull(PropertiesConfigHelper.getValue("d"));
        assertEquals(Integer.valueOf(0), PropertiesConfigHelper.getIntegerValue("missing"));
        assertEquals("", PropertiesConfigHelper.getStringValue("missing"));
    }
}
