/*
 * Checks that MHttpParams instances share one data map. Entries put through an earlier instance
 * are gone once a new one is used, and initParams adds the saved user id, so the JSON holds only
 * page and user_id. The token is cleared after each test so the login does not carry over.
 */
package com.calvaren.managerproject.framwork.http;

import com.alibaba.fastjson.JSON;
import com.calvaren.managerproject.framwork.user.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MHttpParamsTest {

    @After
    public void logOut() {
        UserManager.getInstance().clearToken();
    }

    @Test
    public void newInstanceReplacesSharedMapAndAddsUser() {
        MHttpParams old = new MHttpParams().putDataParams("stale", "1");
        UserManager.getInstance().saveToken("42", "t");
        MHttpParams params = new MHttpParams().putDataParams("page", 2).initParams();
        // Both instances return the same map object. The two-entry JSON therefore proves that
        // "stale" was removed, not just kept in a separate map.
        assertSame(params.getData(), old.getData());
        Map<String, Object> sent = JSON.parseObject(params.toJson());
        assertEquals(2, sent.size());
        assertEquals("42", sent.get("user_id"));
        assertEquals(2, sent.get("page"));
    }
}
