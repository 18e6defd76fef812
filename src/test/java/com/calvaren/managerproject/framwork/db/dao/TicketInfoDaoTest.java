/*
 * Exercises TicketInfoDao for the store keyed "performance_1". fill inserts three ticket rows
 * before each test; the tests then read them back by code, check status and phone fragment, and
 * change check status in three ways. findCode returns renamed fields (order_id, buyer, phone,
 * ticket_id), or an empty map for an unknown code. findTicketByCode returns raw column values as
 * strings. Check times are kept as Unix seconds, with "0" meaning unchecked.
 */
package com.calvaren.managerproject.framwork.db.dao;

import com.calvaren.managerproject.framwork.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TicketInfoDaoTest {
    private TicketInfoDao dao;

    /**
     * Builds one ticket row keyed by column name. oid is "70" plus the id, so id "1" gives "701",
     * which findCode later returns as order_id.
     */
    private static Map<String, Object> row(String id, String code, String mobile, String status, String checkTime) {
        Map<String, Object> r = new HashMap<>();
        r.put("id", id); r.put("code", code); r.put("oid", "70" + id); r.put("mobile", mobile);
        r.put("status", status); r.put("check_time", checkTime); r.put("nickname", "buyer" + id);
        r.put("tname", "VIP票"); r.put("presell_price", "280"); r.put("pay_time", "1700000000");
        return r;
    }

    @Before
    public void fill() {
        dao = TicketInfoDao.getInstance(RuntimeEnvironment.getApplication(), "performance_1");
        dao.addAllTicket(Arrays.asList(row("1", "6100000001", "13800001234", "send", "0"),
                row("2", "6100000002", "13900001234", "check", "1700000500"),
                row("3", "6100000003", "13800005678", "send", "0")));
    }

    @Test
    public void findsTicketsByCodeStatusAndPhone() {
        // Ticket 1 comes back under the renamed keys: its status, oid as order_id, nickname as
        // buyer, mobile as phone and id as ticket_id.
        Map<String, Object> one = dao.findCode("6100000001");
        assertEquals(Arrays.asList("send", "701", "buyer1", "13800001234", "1"),
                Arrays.asList(one.get("status"), one.get("order_id"), one.get("buyer"), one.get("phone"), one.get("ticket_id")));
        // An unknown code gives an empty map rather than null, so callers can test isEmpty().
        assertTrue(dao.findCode("42").isEmpty());
        assertEquals(1, dao.findTicketByCheckStatus("check").size());
        // The fragment matches anywhere in the mobile number: rows 1 and 2 end in 1234 and row 3
        // does not, so two rows are returned, in row order.
        List<Map<String, Object>> tail = dao.findTicketByPhone("1234");
        assertEquals(2, tail.size());
        // An unchecked ticket, whose check_time is "0", shows a fixed label instead of a date. A
        // checked one shows its seconds value formatted by DateUtils.
        assertEquals("未验", tail.get(0).get("ticket_checkTime"));
        assertEquals(DateUtils.dateToString("1700000500"), tail.get(1).get("ticket_checkTime"));
    }

    @Test
    public void checksAndSyncUpdatesStoreSeconds() {
        // Bounding the stored value between two readings of the clock in seconds shows that
        // updateCheckStatusByCode stamps the current time in seconds, not milliseconds.
        long before = System.currentTimeMillis() / 1000;
        dao.updateCheckStatusByCode("6100000001");
        long at = Long.parseLong(dao.findTicketByCode("6100000001").get("check_time"));
        assertTrue(at >= before && at <= System.currentTimeMillis() / 1000);
        assertEquals("check", dao.findCode("6100000001").get("status"));
        // A millisecond time is stored in seconds: 1700000123456 becomes 1700000123, so the last
        // three digits are dropped.
        dao.updateTicketCheckStatusByTicketId("3", "1700000123456");
        assertEquals("1700000123", dao.findTicketByCode("6100000003").get("check_time"));
        assertEquals("check", dao.findCode("6100000003").get("status"));
        // updateTicketStatusByCode takes a list of maps keyed by code and writes their status and
        // check_time. Here it reverts ticket 2 to an unchecked state.
        Map<String, Object> undo = new HashMap<>();
        undo.put("code", "6100000002"); undo.put("status", "send"); undo.put("check_time", "0");
        dao.updateTicketStatusByCode(new ArrayList<>(Arrays.asList(undo)));
        assertEquals("send", dao.findCode("6100000002").get("status"));
        assertEquals("0", dao.findTicketByCode("6100000002").get("check_time"));
    }
}
