/*
 * Opens a per-name SQLite database through SQLiteOpenHelper and defines its single ticket table.
 * The name given to getInctance is used twice: with an "s" appended as the database file name, and
 * as the table name. For example, "ticket" yields the file "tickets.db" holding the table
 * "ticket".
 */
package com.calvaren.managerproject.framwork.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TicketDBHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; onUpgrade is called only when this exceeds the
     * version recorded in an existing database file.
     */
    private static final int VERSION = 1;
    private static TicketDBHelper helper;
    private String tabName;

    private TicketDBHelper(Context context, String tabName) {
        super(context, tabName+"s.db", null, VERSION);
        this.tabName = tabName;
    }

    /**
     * Each call constructs a new helper and stores it in the static field, replacing any earlier
     * one; callers get the new object.
     */
    public static TicketDBHelper getInctance(Context context, String tabName) {
        TicketDBHelper created = new TicketDBHelper(context, tabName);
        helper = created;
        return created;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when getReadableDatabase or getWritableDatabase first creates the file;
        // tabName is concatenated into the SQL text, so it must be a valid table identifier.
        String sql = "create table " + tabName + "(_id integer primary key autoincrement," +
                                            "ticket_id integer," +
                                            "code integer," +
                                            "oid integer," +
                                            "mobile integer," +
                                            "send_time integer," +
                                            "check_time varchar(60)," +
                                            "status varchar(60)," +
                                            "nickname integer," +
                                            "title varchar(200)," +
                                            "sale_count varchar(300)," +
                                            "check_count varchar(60)," +
                                            "start_time integer," +
                                            "pay_time integer," +
                                            "ac_status varchar(60)," +
                                            "tname varchar(60)," +
                                            "presell_price integer," +
                                            "order_count integer)";
        //执行建表SQL语句
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
