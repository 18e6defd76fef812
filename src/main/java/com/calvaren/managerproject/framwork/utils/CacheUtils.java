/*
 * Wipes the app's private databases: asks the held Context for their names, then deletes each one
 * through that Context.
 */
package com.calvaren.managerproject.framwork.utils;

import android.content.Context;

public class CacheUtils {

    private final Context context;

    public CacheUtils(Context context) {
        this.context = context;
    }

    /**
     * 清除本应用所有数据库 (/data/data/<package>/databases).
     */
    public void clearDatabases() {
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }
}
