/*
 * Tests the station list screen, which has two fragment tabs, NoCheckTicketFragment ("checking")
 * and the other ("end"), each with its own RecyclerView. The static helpers lay out a row by
 * position, read its text, tap it and pull to refresh with synthetic MotionEvents; the search
 * tests share them. The tests cover the first page sizes and the load-more footer, refreshing
 * after status changes, paging through full pages, a pull that works again after a failed request,
 * a dead session, and cached lists shown when the network is gone.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.ui.fragment.HaveCheckTicketFragment;
import com.calvaren.managerproject.ui.fragment.NoCheckTicketFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemCheckTicketActivityTest extends AppTestBase {

    private SystemCheckTicketActivity screen;

    public static int rows(RecyclerView rv) {
        // Counts data rows only; getItemCount can include the footer row as well.
        return ((SuperBaseAdapter<?, ?>) rv.getAdapter()).getData().size();
    }

    /** Scrolls the list to the position as a user would and returns that row's view. */
    public static View row(RecyclerView rv, int position) {
        // Scrolls, then measures and lays out at the current size, so the view holder for position
        // exists at once instead of after the next frame.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a view in the row, or of the row itself (the load-more footer) for id 0. */
    public static String text(RecyclerView rv, int position, int id) {
        View row = row(rv, position);
        // With id 0, the row itself is read as a TextView, which is the case for the footer.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    public static void tap(RecyclerView rv, int position) {
        View row = row(rv, position);
        // Down, move and up at the same point near the row's top-left corner, in the list's
        // coordinates, so the gesture is a tap.
        touch(rv, row.getLeft() + 5, row.getTop() + 5, row.getTop() + 5);
    }

    /** Scrolls the list back to its top, then pulls its refresh layout down by 200dp. */
    public static void pull(RecyclerView rv) {
        // Brings the list to its top when it has rows, because a pull refreshes only from the top.
        if (rv.getAdapter().getItemCount() > 0) row(rv, 0);
        // The list's parent is the refresh layout. The pull runs from y 10 down by 200dp in
        // pixels: at density 2 it ends at y 410.
        touch((View) rv.getParent(), 10, 10, 10 + 200 * rv.getResources().getDisplayMetrics().density);
    }

    /**
     * Four events 10 ms apart (down, a move halfway, a move to the end, up), all sharing down time
     * t.
     */
    private static void touch(View v, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Opens the screen and returns the "checking" and "end" tabs' views. */
    private View[] open() {
        login();
        screen = start(SystemCheckTicketActivity.class);
        View[] tabs = new View[2];
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Any fragment that is not a NoCheckTicketFragment fills slot 1.
            tabs[f instanceof NoCheckTicketFragment ? 0 : 1] = f.getView();
        }
        return tabs;
    }

    /** Leaves the screen as the user does, loses the network, and opens the screen again. */
    private View[] reopenOffline() {
        closeAll();
        // A null active network makes the reopened screen see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        return open();
    }

    private static RecyclerView list(View tab) {
        return tab.findViewById(R.id.rv_list);
    }

    @Test
    public void tabsListStationsLoadMoreAndOpenTheStation() throws Exception {
        // A non-zero syncTime gives station 112 the synced label in the end tab.
        server.station("112").syncTime = 1;
        View[] tabs = open();
        RecyclerView checking = list(tabs[0]), end = list(tabs[1]);
        // The first pages hold 10 checking stations and 4 ended ones.
        waitFor(() -> rows(checking) == 10 && rows(end) == 4);
        assertEquals(server.station("101").title, text(checking, 0, R.id.tv_title));
        assertEquals("未同步", text(checking, 0, R.id.is_syn));
        assertEquals(View.VISIBLE, row(checking, 0).findViewById(R.id.is_syn).getVisibility());
        // Reading the footer at position 10 scrolls it into view, which loads more. The result is
        // 11 rows, and the footer at 11 reports that no data is left.
        text(checking, 10, 0);
        waitFor(() -> rows(checking) == 11);
        assertEquals(server.station("111").title, text(checking, 10, R.id.tv_title));
        assertEquals("没有更多数据了", text(checking, 11, 0));
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(server.station("112").title, text(end, 0, R.id.tv_title));
        assertEquals("已同步", text(end, 0, R.id.is_syn));
        assertEquals(View.VISIBLE, row(end, 0).findViewById(R.id.is_syn).getVisibility());
        tap(end, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CheckTicketDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("112", next.getStringExtra("station_id"));
    }

    @Test
    public void pullRefreshAppliesTheFirstPageThresholds() throws Exception {
        View end = open()[1];
        waitFor(() -> rows(list(end)) == 4);
        // 4 rows is fewer than a full page, so the footer already reports that no data is left.
        assertEquals("4 to 9 rows end paging", "没有更多数据了", text(list(end), 4, 0));
        // Moving 112 to "checking" leaves 3 ended rows, and with under 4 rows no footer is added.
        server.station("112").status = "checking";
        pull(list(end));
        waitFor(() -> rows(list(end)) == 3);
        assertEquals(server.station("113").title, text(list(end), 0, R.id.tv_title));
        assertEquals("under 4 rows show no footer", 3, list(end).getAdapter().getItemCount());
        // Moving the last three ended stations empties the tab: the no-data image shows and the
        // list is hidden.
        for (String id : new String[]{"113", "114", "115"}) server.station(id).status = "checking";
        pull(list(end));
        waitFor(() -> end.findViewById(R.id.iv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(end).getVisibility());
    }

    @Test
    public void fullSecondPagesAreAppendedAndPagingGoesOn() throws Exception {
        // Adds 34 stations, 17 "checking" and 17 "end". Even i starts 3600(i+1) s after station
        // 111 and odd i starts 3600(i+1) s before station 115, so the last row is i = 32 in
        // checking and i = 33 in end.
        for (int i = 0; i < 34; i++) {
            BackendServer.Station s = new BackendServer.Station();
            s.id = "" + (200 + i);
            s.title = "加场 " + i;
            s.status = i % 2 == 0 ? "checking" : "end";
            s.img = "files/station_101.png";
            s.startTime = server.station(i % 2 == 0 ? "111" : "115").startTime + (i % 2 == 0 ? 3600 : -3600) * (i + 1);
            server.stations.add(s);
        }
        View[] tabs = open();
        // 11 existing + 17 new = 28 checking, and 4 + 17 = 21 end.
        int[] total = {28, 21};
        for (int k = 0; k < 2; k++) {
            RecyclerView list = list(tabs[k]);
            waitFor(() -> rows(list) == 10);
            // Reading the footer loads page two. A full page of 10 gives 20 rows, and the footer
            // then shows the loading text because more may follow.
            text(list, 10, 0);
            waitFor(() -> rows(list) == 20);
            assertEquals("正在加载...", text(list, 20, 0));
            int last = total[k] - 1;
            waitFor(() -> rows(list) == last + 1);
            assertEquals("加场 " + (32 + k), text(list, last, R.id.tv_title));
        }
    }

    @Test
    public void pullRefreshWorksAgainAfterAFailedRequest() throws Exception {
        View end = open()[1];
        waitFor(() -> rows(list(end)) == 4);
        // With the backend stopped, the pull fails with the no-network toast.
        server.stop();
        pull(list(end));
        waitFor(() -> ShadowToast.showedToast("没有连网,请检查网络"));
        startBackend();
        // Logs in again against the restarted backend. The second pull must still refresh, so the
        // failure did not leave the layout stuck.
        login();
        server.station("112").status = "checking";
        pull(list(end));
        waitFor(() -> rows(list(end)) == 3);
    }

    @Test
    public void aDeadSessionSendsTheUserToLogin() throws Exception {
        login();
        server.tokens.clear();
        start(SystemCheckTicketActivity.class);
        waitFor(() -> !UserManager.getInstance().isLogin());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheCachedLists() throws Exception {
        View[] tabs = open();
        waitFor(() -> rows(list(tabs[0])) == 10 && rows(list(tabs[1])) == 4);
        // Pulls on both tabs, then waits 500 ms so the replies can be stored. The rename made
        // afterwards is seen only by the server, and the offline screen must show the old title.
        pull(list(tabs[0]));
        pull(list(tabs[1]));
        pass(500);
        String title = server.station("101").title;
        server.station("101").title = "改名";
        View[] offline = reopenOffline();
        pass(500);
        assertEquals(10, rows(list(offline[0])));
        assertEquals(title, text(list(offline[0]), 0, R.id.tv_title));
        assertEquals(4, rows(list(offline[1])));
    }

    @Test
    public void offlineAfterOneOnlineVisitShowsThatVisitsLists() throws Exception {
        View[] tabs = open();
        waitFor(() -> rows(list(tabs[0])) == 10 && rows(list(tabs[1])) == 4);
        // Even without a pull, the lists from one online visit are shown offline.
        View[] offline = reopenOffline();
        assertEquals(10, rows(list(offline[0])));
        assertEquals(4, rows(list(offline[1])));
    }
}
