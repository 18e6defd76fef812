/*
 * Robolectric tests for the fans home screen, run against the `server` backend that AppTestBase
 * provides. Each test logs in, starts the activity and waits until the list adapter holds data
 * before it acts. Taps are built as real MotionEvent down/up pairs on the RecyclerView, so the
 * screen's own item touch handling runs instead of a direct click call. `touch` and `data` are
 * static so the musician form tests can reuse them. The tests cover paging from 12 to 14 rows, the
 * activities started by a row tap and by the add button, reloading on "update_fans_tag", and the
 * redirect to login once the server has dropped every token.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.user.UserManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FansHomeActivityTest extends AppTestBase {
    /**
     * Set by open(); row() and the assertions read it, so open() must run before either.
     */
    private RecyclerView list;

    /** A finger tap (or, held past the long-press timeout, a long press) on the row at position. */
    static void touch(RecyclerView list, int position, long holdMillis) {
        // Idles the main looper first so pending layout and adapter updates finish and the view
        // holder for position exists. For a row not yet laid out, findViewHolderForAdapterPosition
        // returns null and the next line would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row in the list's coordinates, because the events go to the list and
        // not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share the down time t. The looper is idled for holdMillis between them, so a
        // hold longer than the long-press timeout lets the long press fire; the tests pass 50 for
        // a plain tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Unchecked raw cast. It returns the adapter's data list rather than its item count, so waits
     * see the rows the screen has received.
     */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> data(RecyclerView list) {
        return ((SuperBaseAdapter) list.getAdapter()).getData();
    }

    /**
     * login() must come before start(), because the screen asks for its list as soon as it starts;
     * the wait ensures the first page has arrived.
     */
    private FansHomeActivity open() throws Exception {
        login();
        FansHomeActivity home = start(FansHomeActivity.class);
        list = home.findViewById(R.id.rv_list);
        waitFor(() -> data(list).size() > 0);
        return home;
    }

    /**
     * Idles first so any scroll or reload has been laid out. Returns the name and the count joined
     * by one space, as the assertions compare them.
     */
    private String row(int position) {
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.tv_musician)).getText() + " " + ((TextView) item.findViewById(R.id.tv_fans_num)).getText();
    }

    @Test
    public void listsTwelveThenLoadsMoreAndOpensScreens() throws Exception {
        FansHomeActivity home = open();
        // The first page holds 12 rows. Touching row 1 must open FansDetailActivity with mid "2".
        assertEquals(12, data(list).size());
        assertEquals("林夏 18人", row(0));
        touch(list, 1, 50);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(FansDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("mid"));
        home.findViewById(R.id.bt_add_musician).performClick();
        assertEquals(AddMusicianActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Position 12 is the first one past the loaded data, so scrolling there triggers
        // load-more, and the total becomes 14.
        list.scrollToPosition(12);
        waitFor(() -> data(list).size() == 14);
        // Row 0 keeps its name, which shows that load-more appends to the list rather than
        // replacing it.
        assertEquals("林夏", data(list).get(0).get("musician_name"));
        list.scrollToPosition(13);
        assertEquals("沈星 0人", row(13));
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void updateEventReloadsAndATapOpensOneScreen() throws Exception {
        FansHomeActivity home = open();
        // Changes the backend's data, then posts the event the screen listens for. The wait tests
        // isEmpty before get(0) because the list can be briefly empty while it reloads.
        server.musicians.get(0).name = "林夏二";
        EventBus.post("update_fans_tag");
        waitFor(() -> !data(list).isEmpty() && "林夏二".equals(data(list).get(0).get("musician_name")));
        assertEquals("林夏二 18人", row(0));
        touch(list, 0, 50);
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("mid"));
        // A second queued intent would be null only if the one tap started exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void lapsedSessionGoesToLogin() throws Exception {
        login();
        // Clearing the server's tokens leaves the client's stored session invalid while it still
        // counts as logged in locally.
        server.tokens.clear();
        FansHomeActivity home = start(FansHomeActivity.class);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
