/*
 * Stores ticket rows for one named table and answers the lookups built on them: bulk loading,
 * clearing, marking tickets as checked, syncing statuses, and searches by code, ticket id, order
 * id, phone, name or status. Every reading or writing method opens a database through the shared
 * TicketDBHelper, runs its statement, then closes the database. Query results come back as
 * HashMaps whose keys are renamed from column names, for example nickname becomes user_name or
 * buyer, and each method uses its own key set. Because getInstance builds a new object on each
 * call, synchronized serialises only calls made through the same instance.
 */
package com.calvaren.managerproject.framwork.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvaren.managerproject.framwork.db.TicketDBHelper;
import com.calvaren.managerproject.framwork.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketInfoDao {
    private static final String TAG = "TicketInfoDao";
    private static TicketInfoDao dao;
    private Context context;
    private TicketDBHelper helper;
    private String tabName;

    /**
     * The helper is built for the same name, so this DAO works on table tabName inside the file
     * tabName + "s.db".
     */
    private TicketInfoDao(Context context, String tabName) {
        this.context = context;
        helper = TicketDBHelper.getInctance(context, tabName);
        this.tabName = tabName;
    }

    /**
     * Each call constructs a new DAO, and with it a new helper, and overwrites the static dao
     * field.
     */
    public static TicketInfoDao getInstance(Context context, String tabName) {
        TicketInfoDao created = new TicketInfoDao(context, tabName);
        dao = created;
        return created;
    }

    /**
     * Inserts each map as one row, one insert at a time, and returns the row id of the last
     * insert. The result is -1 for an empty list or when the last insert fails. For example, three
     * maps give three rows, and the third row's _id is returned.
     */
    public synchronized Long addAllTicket(List<Map<String, Object>> ticketInfos) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long result = -1l;
        for (int i = 0; i < ticketInfos.size(); i++) {
            Map<String, Object> info = ticketInfos.get(i);
            ContentValues values = new ContentValues();
            // The map key "id" is stored as ticket_id because _id is the table's own autoincrement
            // key. Every value is built as "" + value, so a missing key is stored as the text
            // "null".
            values.put("ticket_id", "" + info.get("id"));
            values.put("code", "" + info.get("code"));
            values.put("oid", "" + info.get("oid"));
            values.put("mobile", "" + info.get("mobile"));
            values.put("send_time", "" + info.get("send_time"));
            values.put("check_time", "" + info.get("check_time"));
            values.put("status", "" + info.get("status"));
            values.put("nickname", "" + info.get("nickname"));
            values.put("title", "" + info.get("title"));
            values.put("sale_count", "" + info.get("sale_count"));
            values.put("check_count", "" + info.get("check_count"));
            values.put("start_time", "" + info.get("start_time"));
            values.put("pay_time", "" + info.get("pay_time"));
            values.put("ac_status", "" + info.get("ac_status"));
            values.put("tname", "" + info.get("tname"));
            values.put("presell_price", "" + info.get("presell_price"));
            values.put("order_count", "" + info.get("order_count"));
            result = db.insert(tabName, null, values);
        }
        // The database is closed only after the whole list is inserted.
        db.close();
        return result;
    }

    /**
     * Removes every row but keeps the table, so later inserts reuse the same schema.
     */
    public synchronized void clearFeedTable() {
        String sql = "DELETE FROM " + tabName + ";";
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
        db.close();
    }

    /**
     * Deletes the whole database file named by the helper, using the context passed in rather than
     * the stored one.
     */
    public synchronized boolean deleteDatabase(Context context) {
        return context.deleteDatabase(helper.getDatabaseName());
    }

    /**
     * Counts the sqlite_master entries of type table with the trimmed name. The parameter hides
     * the field of the same name. The method returns false for null, when no count row is read,
     * and when any exception is thrown, because the catch block swallows it.
     */
    public boolean tableIsExist(String tabName) {
        boolean result = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        if (tabName == null) {
            return false;
        }
        try {
            String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Marks every row with this code as checked and stamps check_time in whole seconds. If no row
     * matches, nothing changes.
     */
    public synchronized void updateCheckStatusByCode(String code) {//验票
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", "check");
        // Integer division turns milliseconds into seconds, for example 1234567890123 becomes
        // "1234567890".
        values.put("check_time", "" + Long.valueOf("" + System.currentTimeMillis()) / 1000);
        db.update(tabName, values, "code=?", new String[]{code});
        db.close();
    }

    /**
     * For each map, copies its status and check_time onto the rows whose code matches the map's
     * "code". A missing key is written as the text "null".
     */
    public synchronized void updateTicketStatusByCode(List<Map<String, Object>> syn_tickets) {//同步
        SQLiteDatabase db = helper.getWritableDatabase();
        for (int i = 0; i < syn_tickets.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("status", "" + syn_tickets.get(i).get("status"));
            values.put("check_time", "" + syn_tickets.get(i).get("check_time"));
            db.update(tabName, values, "code=?", new String[]{"" + syn_tickets.get(i).get("code")});
        }
        db.close();
    }

    /**
     * If several rows share the code, the loop keeps the last row's values. With no match, both
     * keys are still present but map to null.
     */
    public synchronized Map<String, String> findTicketByCode(String code) {//根据code查询ticketid
        SQLiteDatabase db = helper.getReadableDatabase();
        String ticket_id = null, check_time = null;
        Cursor cursor = db.query(tabName, new String[]{"ticket_id", "check_time"}, "code=?", new String[]{code}, null, null, null);
        while (cursor.moveToNext()) {
            ticket_id = cursor.getString(0);
            check_time = cursor.getString(1);
        }
        Map<String, String> ticket = new HashMap<String, String>();
        ticket.put("ticket_id", ticket_id);
        ticket.put("check_time", check_time);
        db.close();
        cursor.close();
        return ticket;
    }

    /**
     * The same text is matched exactly against nickname, mobile, code and oid. Grouping by oid
     * returns one row per order, and SQLite takes the other columns from one row of that group.
     */
    public synchronized List<Map<String, Object>> findOrderByMobileOrOidOrCode(String content) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        cursor = db.query(tabName, new String[]{"oid", "nickname", "mobile", "tname", "presell_price", "order_count"}
                , "nickname=? or mobile=? or code=? or oid=?", new String[]{content,content,content,content}, "oid", null, null);
        while (cursor.moveToNext()) {
            String oid = cursor.getString(0);
            String nickname = cursor.getString(1);
            String mobile = cursor.getString(2);
            String tname = cursor.getString(3);
            String presell_price = cursor.getString(4);
            String order_count = cursor.getString(5);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("oid", oid);
            order.put("user_name", nickname);
            order.put("t_title", tname);
            order.put("t_price", presell_price);
            order.put("quantity", order_count);
            order.put("mobile", mobile);
            datas.add(order);
        }
        db.close();
        cursor.close();
        return datas;
    }

    /**
     * Returns one map per order, highest oid first. Unlike the search above, it also includes
     * check_count.
     */
    public synchronized List<Map<String, Object>> findAllOrder() {//订单管理
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"oid", "nickname", "mobile", "tname", "check_count", "presell_price", "order_count"}, null, null, "oid", null, "oid desc");
        while (cursor.moveToNext()) {
            String oid = cursor.getString(0);
            String nickname = cursor.getString(1);
            String mobile = cursor.getString(2);
            String tname = cursor.getString(3);
            String check_count = cursor.getString(4);
            String presell_price = cursor.getString(5);
            String order_count = cursor.getString(6);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("oid", oid);
            order.put("user_name", nickname);
            order.put("t_title", tname);
            order.put("check_count", check_count);
            order.put("t_price", presell_price);
            order.put("quantity", order_count);
            order.put("mobile", mobile);
            orders.add(order);
        }
        db.close();
        cursor.close();
        return orders;
    }

    /**
     * Returns ticket_id and check_time for every row whose status is "check", which is the value
     * both check-marking methods write.
     */
    public synchronized List<Map<String, Object>> findTiketIdByCheck() {
        List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"ticket_id", "check_time"}, "status=?", new String[]{"check"}, null, null, null);
        while (cursor.moveToNext()) {
            String ticket_id = cursor.getString(0);
            String check_time = cursor.getString(1);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("ticket_id", ticket_id);
            order.put("check_time", check_time);
            orders.add(order);
        }
        db.close();
        cursor.close();
        return orders;
    }

    /**
     * Returns one map per ticket row of the order, and each map holds only that row's status.
     */
    public synchronized List<Map<String, Object>> findStatusByOid(String oid) {//订单管理状态查询
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        cursor = db.query(tabName, new String[]{"status"}, "oid=?", new String[]{oid}, null, null, null);
        while (cursor.moveToNext()) {
            String status = cursor.getString(0);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("status", status);
            datas.add(order);
        }
        db.close();
        cursor.close();
        return datas;
    }

    /**
     * The pattern "%" + phone matches any mobile that ends with phone, for example "5678" matches
     * "12345678". Results are grouped to one row per oid.
     */
    public synchronized List<Map<String, Object>> findOrderByPhone(String phone) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        cursor = db.query(tabName, new String[]{"oid", "mobile", "ticket_id"}, "mobile like ?", new String[]{"%"+phone}, "oid", null, null);
        while (cursor.moveToNext()) {
            String oid = cursor.getString(0);
            String mobile = cursor.getString(1);
            Map<String, Object> order = new HashMap<String, Object>();
            order.put("oid", oid);
            order.put("mobile", mobile);
            datas.add(order);
        }
        db.close();
        cursor.close();
        return datas;
    }

    /**
     * date is a millisecond count as text and is stored as whole seconds, for example
     * "1234567890123" becomes "1234567890". Text that is not a number makes Long.valueOf throw
     * NumberFormatException before anything is written.
     */
    public synchronized void updateTicketCheckStatusByTicketId(String ticket_id, String date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", "check");
        values.put("check_time", "" + Long.valueOf(date) / 1000);
        db.update(tabName, values, "ticket_id=?", new String[]{ticket_id});
        db.close();
    }

    /**
     * Returns a single map with renamed keys: oid becomes order_id, nickname becomes buyer, mobile
     * becomes phone. If several rows share the code, the last row read wins. With no match, the
     * map is empty.
     */
    public synchronized Map<String, Object> findCode(String code) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"code", "status", "oid", "nickname", "mobile", "tname", "presell_price", "ticket_id"}, "code=?", new String[]{code}, null, null, null);
        Map<String, Object> data = new HashMap<String, Object>();
        while (cursor.moveToNext()) {
            String oid = cursor.getString(2);
            String qrCode = cursor.getString(0);
            String mobile = cursor.getString(4);
            String nickname = cursor.getString(3);
            String status = cursor.getString(1);
            String tname = cursor.getString(5);
            String presell_price = cursor.getString(6);
            String ticket_id = cursor.getString(7);
            data.put("code", qrCode);
            data.put("status", status);
            data.put("order_id", oid);
            data.put("buyer", nickname);
            data.put("ticket_name", tname);
            data.put("price", presell_price);
            data.put("phone", mobile);
            data.put("ticket_id", ticket_id);
        }
        db.close();
        cursor.close();
        return data;
    }

    /**
     * Works like findCode but selects by ticket_id and leaves ticket_id out of the result map.
     */
    public synchronized Map<String, Object> findTicketByTicketId(String ticket_id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"code", "status", "oid", "nickname", "mobile", "tname", "presell_price"}, "ticket_id=?", new String[]{ticket_id}, null, null, null);
        Map<String, Object> data = new HashMap<String, Object>();
        while (cursor.moveToNext()) {
            String oid = cursor.getString(2);
            String qrCode = cursor.getString(0);
            String mobile = cursor.getString(4);
            String nickname = cursor.getString(3);
            String status = cursor.getString(1);
            String tname = cursor.getString(5);
            String presell_price = cursor.getString(6);
            data.put("code", qrCode);
            data.put("status", status);
            data.put("order_id", oid);
            data.put("buyer", nickname);
            data.put("ticket_name", tname);
            data.put("price", presell_price);
            data.put("phone", mobile);
        }
        db.close();
        cursor.close();
        return data;
    }

    /**
     * Matches status exactly and puts each row's values under ticket_-prefixed keys, with oid as
     * ticket_orderNum.
     */
    public synchronized List<Map<String, Object>> findTicketByCheckStatus(String checkStatus) {
        List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"oid", "ticket_id", "nickname", "status", "tname", "mobile", "presell_price"}, "status=?", new String[]{checkStatus}, null, null, null);
        while (cursor.moveToNext()) {
            String mOid = cursor.getString(0);
            String ticket_id = cursor.getString(1);
            String nickname = cursor.getString(2);
            String status = cursor.getString(3);
            String tname = cursor.getString(4);
            String mobile = cursor.getString(5);
            String presell_price = cursor.getString(6);
            Map<String, Object> ticket = new HashMap<String, Object>();
            ticket.put("ticket_orderNum", mOid);
            ticket.put("ticket_id", ticket_id);
            ticket.put("user_name", nickname);
            ticket.put("check_status", status);
            ticket.put("ticket_type", tname);
            ticket.put("ticket_price", presell_price);
            ticket.put("ticket_mobile", mobile);
            tickets.add(ticket);
        }
        db.close();
        cursor.close();
        return tickets;
    }

    /**
     * Matches mobiles ending with phone and orders the rows by check_time. That column has text
     * affinity, so the order compares text, and digit strings of equal length still sort by value.
     */
    public synchronized List<Map<String, Object>> findTicketByPhone(String phone) {
        List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"code", "ticket_id", "nickname", "status", "tname", "mobile", "presell_price", "check_time", "pay_time"}, "mobile like ?", new String[]{"%"+phone}, null, null, "check_time asc");
        String check_time, pay_time;
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            String ticket_id = cursor.getString(1);
            String nickname = cursor.getString(2);
            String status = cursor.getString(3);
            String tname = cursor.getString(4);
            String mobile = cursor.getString(5);
            String presell_price = cursor.getString(6);
            String check = cursor.getString(7);
            String pay = cursor.getString(8);
            // A check_time of "0" is shown as the not-checked label. Any other value goes through
            // Long.valueOf, so non-numeric text such as "null" throws NumberFormatException.
            if ("0".equals(check))
                check_time = "未验";
            else {
                check_time = DateUtils.dateToString("" + Long.valueOf(check));
            }
            // pay_time is parsed the same way, so every matching row needs a numeric pay_time.
            pay_time = DateUtils.dateToString("" + Long.valueOf(pay));
            Map<String, Object> ticket = new HashMap<String, Object>();
            ticket.put("code", code);
            ticket.put("ticket_id", ticket_id);
            ticket.put("user_name", nickname);
            ticket.put("check_status", status);
            ticket.put("ticket_title", tname);
            ticket.put("ticket_price", presell_price);
            ticket.put("ticket_mobile", mobile);
            ticket.put("ticket_payTime", pay_time);
            ticket.put("ticket_checkTime", check_time);
            tickets.add(ticket);
        }
        db.close();
        cursor.close();
        return tickets;
    }

    /**
     * Returns every row with renamed keys, earliest pay_time first. pay_time has integer affinity,
     * so numeric text is compared by value.
     */
    public synchronized List<Map<String, Object>> findAllTicket() {
        List<Map<String, Object>> ticketInfos = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"code", "mobile", "status", "nickname", "tname", "presell_price"}, null, null, null, null, "pay_time asc");
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            String mobile = cursor.getString(1);
            String status = cursor.getString(2);
            String nickname = cursor.getString(3);
            String tname = cursor.getString(4);
            String presell_price = cursor.getString(5);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("code", code);
            data.put("mobile", mobile);
            data.put("check_status", status);
            data.put("user_name", nickname);
            data.put("t_title", tname);
            data.put("t_price", presell_price);
            ticketInfos.add(data);
        }
        db.close();
        cursor.close();
        return ticketInfos;
    }

    /**
     * Wraps name in % on both sides, so any nickname containing it matches. For example, "li"
     * matches "Olivia". Results come earliest pay_time first.
     */
    public synchronized List<Map<String, Object>> findOrderByName(String name) {
        List<Map<String, Object>> ticketInfos = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tabName, new String[]{"code", "mobile", "status", "nickname", "tname", "presell_price"}, "nickname like ?", new String[]{"%"+name+"%"}, null, null, "pay_time asc");
        while (cursor.moveToNext()) {
            String code = cursor.getString(0);
            String mobile = cursor.getString(1);
            String status = cursor.getString(2);
            String nickname = cursor.getString(3);
            String tname = cursor.getString(4);
            String presell_price = cursor.getString(5);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("code", code);
            data.put("mobile", mobile);
            data.put("check_status", status);
            data.put("user_name", nickname);
            data.put("t_title", tname);
            data.put("t_price", presell_price);
            ticketInfos.add(data);
        }
        db.close();
        cursor.close();
        return ticketInfos;
    }
}
