package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.pull;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.rows;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.text;
import static org.junit.Assert.assertEquals;

public class AllTicketActivityTest extends AppTestBase {

    /** Stores the tickets in the station's local table, as rows shaped like the server's ticket package. */
    static void store(BackendServer.Station s, List<BackendServer.Ticket> tickets) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (BackendServer.Ticket t : tickets) {
            Map<String, Object> r = new HashMap<>();
            Object[] kv = {"id", t.id, "code", t.code, "oid", t.oid, "mobile", t.mobile, "send_time", t.sendTime,
                    "check_time", t.checkTime, "status", t.status, "nickname", t.nickname, "title", s.title,
                    "start_time", s.startTime, "pay_time", t.payTime, "ac_status", s.status, "tname", t.tname,
                    "presell_price", t.price, "order_count", t.orderCount};
            for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
            rows.add(r);
        }
        TicketInfoDao.getInstance(RuntimeEnvironment.getApplication(), "performance_" + s.id).addAllTicket(rows);
    }

    @Test
    public void listsFiltersByNameAndReloadsOnPull() throws Exception {
        BackendServer.Station s = server.station("101");
        store(s, s.tickets);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllTicketActivity.class)
                .putExtra("s_id", "101").putExtra("tabName", "performance_101");
        AllTicketActivity screen = start(AllTicketActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertEquals(s.tickets.size(), rows(list));
        BackendServer.Ticket first = s.tickets.stream().min(Comparator.comparingLong(t -> t.payTime)).get();
        assertEquals(first.nickname, text(list, 0, R.id.tv_name));
        assertEquals(first.mobile, text(list, 0, R.id.tv_phone));
        BackendServer.Ticket checked = s.tickets.stream().filter(t -> "check".equals(t.status)).findFirst().get();

        EditText search = screen.findViewById(R.id.et_search_content);
        search.setText(checked.nickname);
        List<BackendServer.Ticket> same = s.tickets.stream().filter(t -> t.nickname.contains(checked.nickname)).toList();
        assertEquals(same.size(), rows(list));
        int shownChecked = 0;
        for (int i = 0; i < same.size(); i++) {
            assertEquals(checked.nickname, text(list, i, R.id.tv_name));
            if (screen.getString(R.string.have_check).equals(text(list, i, R.id.is_check))) shownChecked++;
        }
        assertEquals(same.stream().filter(t -> "check".equals(t.status)).count(), shownChecked);

        search.setText("不存在的人");
        assertEquals("没有您搜索的票品", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));

        store(s, List.of(server.addTicket("101", "新观众", "13912345678")));
        pull(list);
        idle();
        assertEquals("", search.getText().toString());
        assertEquals(s.tickets.size(), rows(list));
    }
}
