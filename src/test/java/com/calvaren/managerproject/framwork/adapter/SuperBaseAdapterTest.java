/*
 * Checks the load-more footer of UserCheckTicketListAdapter inside a real RecyclerView on a plain
 * activity: the footer text in each paging state and how many times the load-more listener fires,
 * counted in asked. The footer is read and clicked through the shared text and row helpers.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calvaren.managerproject.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.row;
import static com.calvaren.managerproject.ui.SystemCheckTicketActivityTest.text;
import static org.junit.Assert.assertEquals;

public class SuperBaseAdapterTest extends AppTestBase {
    private final UserCheckTicketListAdapter adapter = new UserCheckTicketListAdapter();
    private RecyclerView list;
    private int asked;

    private static List<Map<String, Object>> stations(int n) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < n; i++) rows.add(Collections.<String, Object>singletonMap("title", "场次" + i));
        return rows;
    }

    /** Shows the footer (binding it as scrolling to it does) and runs what it posted. */
    private String footer() {
        // The footer is always the last item, so with two rows it sits at position 2.
        String text = text(list, adapter.getItemCount() - 1, 0);
        idle();
        return text;
    }

    @Test
    public void footerAsksOnceUntilCompletedEndedOrRetriedAfterFailure() {
        Activity host = start(Activity.class);
        list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        adapter.setOnLoadMoreListener(() -> asked++);
        list.setAdapter(adapter);
        idle();
        assertEquals("no footer without rows", 0, adapter.getItemCount());
        adapter.setNewData(stations(2));
        assertEquals("正在加载...", footer());
        // Binding the footer again while still loading must not ask a second time.
        adapter.notifyDataSetChanged();
        footer();
        assertEquals("asked once while loading", 1, asked);
        // Once a page completes, the next binding of the footer asks again, making 2.
        adapter.loadMoreComplete();
        footer();
        assertEquals(2, asked);
        adapter.loadMoreFail();
        assertEquals("加载失败，点击重试", footer());
        assertEquals(2, asked);
        // Clicking the failed footer, still at position 2, retries and makes 3.
        row(list, 2).performClick();
        idle();
        assertEquals(3, asked);
        // After loadMoreEnd, the added row moves the footer to position 3, and binding it asks
        // nothing.
        adapter.loadMoreEnd();
        adapter.addData(stations(1));
        assertEquals("没有更多数据了", footer());
        assertEquals(3, asked);
        adapter.setEnableLoadMore(false);
        assertEquals("disabled paging hides the footer", 3, adapter.getItemCount());
    }
}
