/*
 * Walks the all-ticket list opened from station 101's detail screen. It lists every downloaded
 * ticket and filters by nickname as the search text changes. When nothing matches it shows a toast
 * and an empty list. After a new download, pull-to-refresh clears the search and reloads. rows,
 * text and pull come from SystemCheckTicketActivityTest.
 */
package com.calvaren.managerproject.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.calvaren.managerproject.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Comparator;
import java.util.List;

import backend.BackendServer;

import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.pull;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.rows;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.text;
import static org.junit.Assert.assertEquals;

public class AllTicketActivityTest extends StationTestBase {

    @Test
    public void listsFiltersByNameAndReloadsOnPull() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        detail.findViewById(R.id.bt_all_ticket).performClick();
        AllTicketActivity screen = (AllTicketActivity) startNext();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertEquals(station.tickets.size(), rows(list));
        // The first row must be the ticket with the smallest payTime, so tickets are listed
        // earliest payment first.
        BackendServer.Ticket first = station.tickets.stream().min(Comparator.comparingLong(t -> t.payTime)).get();
        assertEquals(first.nickname, text(list, 0, R.id.tv_name));
        assertEquals(first.mobile, text(list, 0, R.id.tv_phone));
        BackendServer.Ticket checked = station.tickets.stream().filter(t -> "check".equals(t.status)).findFirst().get();

        EditText search = screen.findViewById(R.id.et_search_content);
        search.setText(checked.nickname);
        // Every ticket whose nickname contains the search text is expected, and each shown row
        // must carry that nickname.
        List<BackendServer.Ticket> same = station.tickets.stream().filter(t -> t.nickname.contains(checked.nickname)).toList();
        assertEquals(same.size(), rows(list));
        int shownChecked = 0;
        for (int i = 0; i < same.size(); i++) {
            assertEquals(checked.nickname, text(list, i, R.id.tv_name));
            // The number of rows showing the have_check label must equal the number of checked
            // tickets among the matches.
            if (screen.getString(R.string.have_check).equals(text(list, i, R.id.is_check))) shownChecked++;
        }
        assertEquals(same.stream().filter(t -> "check".equals(t.status)).count(), shownChecked);

        search.setText("不存在的人");
        assertEquals("没有您搜索的票品", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(list));

        server.addTicket("101", "新观众", "13912345678");
        detail.findViewById(R.id.rl_download_data).performClick();
        // The download button fetches the newly sold ticket; waiting until the DAO count equals
        // the server's ensures it is stored before the pull.
        waitFor(() -> dao().findAllTicket().size() == station.tickets.size());
        pull(list);
        idle();
        // A pull refresh clears the search box and lists every ticket again, including the new
        // one.
        assertEquals("", search.getText().toString());
        assertEquals(station.tickets.size(), rows(list));
    }
}
