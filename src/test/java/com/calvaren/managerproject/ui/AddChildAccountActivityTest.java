/*
 * Drives the child-account screen, reached from a station's detail screen, against the test
 * server. Adapter position 0 is not an account row. A short touch on it opens a popup in which
 * submit enters a number and waits for the server's answer toast. A long press on an account row
 * enters delete mode, which shows each row's delete icon and the tv_right cancel button. After
 * adds, deletes, refusals and cancel, the tests compare the server's children list with the
 * numbers shown.
 */
package com.calvaren.managerproject.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvaren.managerproject.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddChildAccountActivityTest extends StationTestBase {
    private AddChildAccountActivity screen;
    private RecyclerView list;

    /**
     * rows counts every adapter item including position 0, so a station with one child account
     * opens with 2.
     */
    private void open(String stationId, int rows) throws Exception {
        openStation(stationId).findViewById(R.id.bt_add_child_account).performClick();
        screen = (AddChildAccountActivity) startNext();
        list = screen.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        idle();
    }

    /**
     * Joins the phone numbers at positions 1 onward with spaces. idle runs first so the holders
     * are bound, and the rows must be laid out, because findViewHolderForAdapterPosition gives
     * null for rows that are not.
     */
    private String phones() {
        idle();
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++)
            b.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_phone_number)).getText()).append(' ');
        return b.toString().trim();
    }

    /**
     * Depth-first search for the first TextView whose text equals the label, used to reach the
     * popup's confirm button by its caption.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) return hit;
        }
        return null;
    }

    /** Types the number into the popup's et_phone, confirms, and waits for the server's answer. */
    private void submit(PopupWindow pop, String mobile, String answer) throws Exception {
        ((EditText) pop.getContentView().findViewById(R.id.et_phone)).setText(mobile);
        find(pop.getContentView(), "确定").performClick();
        // Each call waits until the latest toast equals its own expected answer, so the three
        // submits below check three separate replies.
        waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addThroughPopupThenLongPressDelete() throws Exception {
        open("101", 2);
        assertEquals("15861886556", phones());
        // touch comes from FansHomeActivityTest. The short touch on position 0 opens the add
        // popup, while the longer touches further down act as long presses.
        FansHomeActivityTest.touch(list, 0, 50);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // A number that is too short and a number already added are both refused, and the popup
        // stays open after each. Only the accepted number closes it.
        submit(pop, "1386", "手机号格式不正确");
        submit(pop, "15861886556", "该手机号已添加");
        assertTrue(pop.isShowing());
        submit(pop, "13912345678", "添加成功");
        assertFalse(pop.isShowing());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("15861886556 13912345678", phones());

        // Long-pressing an account row enters delete mode: tv_right and the row's delete icon
        // become visible.
        FansHomeActivityTest.touch(list, 1, 1000);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_right).getVisibility());
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server's children keep the phone in c[1]; only the newly added account remains
        // there.
        assertEquals("[13912345678]", Arrays.toString(server.station("101").children.stream().map(c -> c[1]).toArray()));
        assertEquals("13912345678", phones());
        screen.findViewById(R.id.tv_right).performClick();
        // Clicking tv_right leaves delete mode and hides itself.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void longPressInAScrolledListDeletesTheTappedAccount() throws Exception {
        // Adds 20 accounts, numbered 13900000010 through 13900000029, giving 22 adapter items, so
        // the list has to scroll.
        for (int i = 10; i < 30; i++) server.station("101").children.add(new String[]{"m" + i, "139000000" + i});
        open("101", 22);
        list.scrollToPosition(21);
        // Position 0 is the add row, position 1 the original account, and positions 2 to 21 hold i
        // = 10 to 29. Position 20 is therefore the account ending 28, which is the one that must
        // be deleted.
        FansHomeActivityTest.touch(list, 20, 1000);
        list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.iv_delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After the delete the server has 20 children and no number ending 28, and position 20 has
        // shifted to the account ending 29. This shows the tapped row, not a stale position, was
        // removed.
        assertEquals("[false, 20, 13900000029]", Arrays.toString(new Object[]{
                server.station("101").children.stream().anyMatch(c -> c[1].equals("13900000028")),
                server.station("101").children.size(), FansHomeActivityTest.data(list).get(20).get("phone")}));
        assertEquals(21, list.getAdapter().getItemCount());
        // A successful delete also leaves delete mode.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void refusedDeleteKeepsTheRowAndCancelLeavesDeleteMode() throws Exception {
        open("104", 2);
        View cancel = screen.findViewById(R.id.tv_right);
        // A long press on position 0 does not enter delete mode.
        FansHomeActivityTest.touch(list, 0, 1000);
        assertEquals(View.GONE, cancel.getVisibility());
        FansHomeActivityTest.touch(list, 1, 1000);
        View delete = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete);
        // Emptying the server's children makes the delete request fail, so the row must stay.
        server.station("104").children.clear();
        delete.performClick();
        waitFor(() -> "子账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("15354022140", phones());
        // Cancel hides both tv_right and the row's delete icon.
        cancel.performClick();
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
    }
}
