/*
 * Tests the search screen in two modes. Started with type "online" and search "show", it filters
 * stations as the text changes. An unknown key shows the no-data image and echoes the query; a
 * reply for text that has since been cleared does not replace the list; tapping a row opens the
 * station and finishes the search. Opened from a station's detail screen, it finds tickets by
 * mobile number. A tap opens OrderTicketListActivity for that phone and the station's table;
 * checking a ticket there writes "check" locally and relabels the row. The row helpers come from
 * SystemCheckTicketActivityTest, and the login and station setup from StationTestBase.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvaren.managerproject.R;

import org.junit.Test;

import java.util.List;

import backend.BackendServer;

import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.row;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.rows;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.tap;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActvityTest extends StationTestBase {
    private SearchActvity screen;
    private RecyclerView list;

    /**
     * Must run before type() and typeUnknown(), which read both fields.
     */
    private void show(SearchActvity search) {
        screen = search;
        list = screen.findViewById(R.id.rv_list);
    }

    private void type(String key, int expectedRows) throws Exception {
        ((EditText) screen.findViewById(R.id.et_search_content)).setText(key);
        // The adapter can be null until the first search reply arrives, so it is checked before
        // counting rows.
        waitFor(() -> list.getAdapter() != null && rows(list) == expectedRows);
    }

    private void typeUnknown() throws Exception {
        ((EditText) screen.findViewById(R.id.et_search_content)).setText("不存在");
        waitFor(() -> screen.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // The screen echoes the query wrapped in quotes after its prefix.
        assertEquals("搜索\"不存在\"", ((TextView) screen.findViewById(R.id.tv_search_content)).getText().toString());
    }

    private Intent tapAndWait(int position) throws Exception {
        tap(list, position);
        // Peeks instead of getting, so the intent stays queued for startNext() to launch.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).peekNextStartedActivity();
    }

    /**
     * Finds a row by ticket code because the list order need not match the server's. It throws
     * rather than returning an index when no row matches.
     */
    private static int rowOf(RecyclerView rows, String code) {
        for (int i = 0; i < rows(rows); i++) if (text(rows, i, R.id.order_number).equals(code)) return i;
        throw new AssertionError("no row for " + code);
    }

    @Test
    public void tourSearchListsMatchesAndOpensTheStation() throws Exception {
        show(start(SearchActvity.class, new Intent(app, SearchActvity.class).putExtra("type", "online").putExtra("search", "show")));
        // "Live" matches 5 stations, with station 102 first.
        type("Live", 5);
        assertEquals(server.station("102").title, text(list, 0, R.id.tv_title));
        typeUnknown();
        type("上海", 1);
        assertEquals(server.station("102").title, text(list, 0, R.id.tv_title));
        EditText field = screen.findViewById(R.id.et_search_content);
        // Types "Live" and clears it at once. After 500 ms the list must still hold the 1 row from
        // the previous search.
        field.setText("Live");
        field.setText("");
        pass(500);
        assertEquals("the reply to text since cleared is not shown", 1, rows(list));
        Intent next = tapAndWait(0);
        assertEquals(CheckTicketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("station_id"));
        // The search finishes itself after opening the station.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderSearchOpensThePhonesTicketsWhereOneIsChecked() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        BackendServer.Ticket ticket = unchecked(0);
        // Every ticket with the same mobile number; the search must list each one.
        List<BackendServer.Ticket> phones = station.tickets.stream().filter(t -> t.mobile.equals(ticket.mobile)).toList();
        detail.findViewById(R.id.iv_search).performClick();
        show((SearchActvity) startNext());
        typeUnknown();
        type(ticket.mobile, phones.size());
        assertEquals(ticket.nickname, text(list, 0, R.id.tv_name));
        Intent next = tapAndWait(0);
        assertEquals(ticket.mobile, next.getStringExtra("mobile"));
        // The table name is "performance_" plus the station id, the same name dao() opens.
        assertEquals("performance_101", next.getStringExtra("tabName"));

        OrderTicketListActivity orders = (OrderTicketListActivity) startNext();
        TextView title = orders.findViewById(R.id.title);
        // The title reads this_order, then the ticket count, then page_ticket.
        String expected = orders.getString(R.string.this_order) + phones.size() + orders.getString(R.string.page_ticket);
        waitFor(() -> expected.equals(title.getText().toString()));
        RecyclerView rows = orders.findViewById(R.id.rv_list);
        assertEquals(orders.getString(R.string.confirm_check), text(rows, rowOf(rows, ticket.code), R.id.tv_confirm_check));
        row(rows, rowOf(rows, ticket.code)).findViewById(R.id.tv_confirm_check).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(ticket.nickname, ((TextView) popup.getContentView().findViewById(R.id.tv_name)).getText().toString());
        popup.getContentView().findViewById(R.id.btnAlertDialogPositive).performClick();
        // The local write has happened by the time the popup click returns; the row label changes
        // only later, hence the wait.
        assertEquals("check", dao().findCode(ticket.code).get("status"));
        waitFor(() -> orders.getString(R.string.have_check).equals(text(rows, rowOf(rows, ticket.code), R.id.tv_confirm_check)));
        assertFalse(popup.isShowing());
        // The search screen is still underneath, and its field must take focus on a tap.
        EditText field = screen.findViewById(R.id.et_search_content);
        field.performClick();
        assertTrue("back on the search, a tap on the field lets it take typing", field.isFocused());
    }
}
