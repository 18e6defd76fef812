/*
 * Drives the musician detail screen against the test server after login. open starts it for a mid
 * and waits until the fans, region and sex containers each hold exactly one inflated section and
 * the name is shown. The tests check section contents, the screens each button opens with its mid
 * extra, paging of the full fans list, a refresh answered with an error, an empty musician, an
 * unknown id, and a reload on the update_fans_tag event.
 */
package com.calvaren.managerproject.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FansDetailActivityTest extends AppTestBase {
    private FansDetailActivity detail;

    private void open(String mid) throws Exception {
        login();
        detail = start(FansDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), FansDetailActivity.class).putExtra("mid", mid));
        waitFor(() -> section(R.id.fans_list) != null && section(R.id.region_list) != null && section(R.id.sex_list) != null
                && text(detail, R.id.tv_musician_name).length() > 0);
    }

    /**
     * Gives the container's only child, or null when it is empty or holds more than one child. A
     * reload that doubled a section would therefore read as not loaded.
     */
    private View section(int container) {
        ViewGroup group = detail.findViewById(container);
        return group.getChildCount() == 1 ? group.getChildAt(0) : null;
    }

    /**
     * Accepts either an Activity or a View as root, because each has its own findViewById.
     */
    private static String text(Object root, int id) {
        View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns row i of the sex section as its label text followed by its count text.
     */
    private String sexRow(int i) {
        View row = ((ViewGroup) section(R.id.sex_list).findViewById(R.id.ll_fans_list)).getChildAt(i);
        return text(row, R.id.tv_one) + text(row, R.id.tv_peple_num);
    }

    private Intent next;

    /**
     * Clicks the view and describes the screen it started as its short class name without ".ui.",
     * a colon and the mid extra, for example "FansListActivity:2". The Intent is kept in next so
     * the following start can reuse it.
     */
    private String opened(int id, View root) {
        root.findViewById(id).performClick();
        next = shadowOf(detail).getNextStartedActivity();
        return next.getComponent().getShortClassName().replace(".ui.", "") + ":" + next.getStringExtra("mid");
    }

    @Test
    public void showsSectionsAndOpensTheirScreens() throws Exception {
        open("2");
        BackendServer.Musician m = server.musician("2");
        assertEquals("陈默", text(detail, R.id.tv_musician_name));
        // The fans section header shows the total number of fans, 34.
        assertEquals(" / 34人", text(section(R.id.fans_list), R.id.fans_num));
        int top = 0;
        for (BackendServer.Fan f : m.fans) top = Math.max(top, f.amount);
        RecyclerView fans = section(R.id.fans_list).findViewById(R.id.rv_list);
        // The section shows five fans, and the first is the one with the highest amount.
        assertEquals(5, fans.getAdapter().getItemCount());
        assertEquals(top + "元/支持", text(fans.findViewHolderForAdapterPosition(0).itemView, R.id.tv_support_money));
        assertEquals(5, ((RecyclerView) section(R.id.region_list).findViewById(R.id.rv_list)).getAdapter().getItemCount());
        assertEquals("男24人", sexRow(0));
        assertEquals("女10人", sexRow(1));
        assertEquals("EditMusicianActivity:2", opened(R.id.tv_right, detail.getWindow().getDecorView()));
        // The push message screen is started without a mid extra, so it reads as null.
        assertEquals("PushMessageActivity:null", opened(R.id.iv_push_message, detail.getWindow().getDecorView()));
        assertEquals("FansListActivity:2", opened(R.id.tv_look_more, section(R.id.fans_list)));
        // FansListActivity pages by 15: 15, then 30 once the footer shows, then all 34.
        RecyclerView all = start(FansListActivity.class, next).findViewById(R.id.rv_list);
        // Each count includes one footer row: 15 + 1, then 30 + 1, then 34 + 1.
        waitFor(() -> all.getAdapter().getItemCount() == 16);
        // Scrolling to the footer's position loads the next page.
        all.scrollToPosition(15);
        waitFor(() -> all.getAdapter().getItemCount() == 31);
        all.scrollToPosition(30);
        waitFor(() -> all.getAdapter().getItemCount() == 35);
        all.scrollToPosition(34);
        idle();
        // With all 34 loaded, the footer at position 34 shows the end-of-data text.
        assertEquals("没有更多数据了", ((TextView) all.findViewHolderForAdapterPosition(34).itemView).getText());
        SystemCheckTicketActivityTest.pull(all);
        // Pull-to-refresh reloads only the first page.
        waitFor(() -> all.getAdapter().getItemCount() == 16);
        assertEquals("FansAreaListActivity:2", opened(R.id.tv_look_more, section(R.id.region_list)));
        RecyclerView areas = start(FansAreaListActivity.class, next).findViewById(R.id.rv_list);
        waitFor(() -> areas.getAdapter().getItemCount() == 11);
        // A refresh answered with an error code still ends the spinner.
        server.musicians.remove(m);
        // The musician has been removed from the server, so this refresh is answered with an
        // error.
        SystemCheckTicketActivityTest.pull(areas);
        waitFor(() -> "音乐人不存在".equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup swipe = (ViewGroup) areas.getParent();
        View spinner = null;
        // The refresh spinner is the ProgressBar among the list's parent's children; it must be
        // hidden after the error.
        for (int i = 0; i < swipe.getChildCount(); i++) if (swipe.getChildAt(i) instanceof ProgressBar) spinner = swipe.getChildAt(i);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void emptyMusicianShowsEmptySectionsAndUnknownIdIsToasted() throws Exception {
        // Musician 14 has no fans: each section shows no_data, hides its look-more link and counts
        // zero for both sexes.
        open("14");
        for (int id : new int[]{R.id.fans_list, R.id.region_list}) {
            assertEquals(View.VISIBLE, section(id).findViewById(R.id.no_data).getVisibility());
            assertEquals(View.GONE, section(id).findViewById(R.id.tv_look_more).getVisibility());
        }
        assertEquals("男0人", sexRow(0));
        assertEquals("女0人", sexRow(1));
        // An unknown mid is reported with a toast.
        start(FansDetailActivity.class, new Intent(detail, FansDetailActivity.class).putExtra("mid", "99"));
        waitFor(() -> "音乐人不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateEventReloadsWithoutDoublingSections() throws Exception {
        open("1");
        // Renaming on the server and posting the event must reload the name while each container
        // still holds exactly one section.
        server.musician("1").name = "林夏二";
        EventBus.post("update_fans_tag");
        waitFor(() -> text(detail, R.id.tv_musician_name).equals("林夏二") && section(R.id.fans_list) != null
                && section(R.id.region_list) != null && section(R.id.sex_list) != null);
    }
}
