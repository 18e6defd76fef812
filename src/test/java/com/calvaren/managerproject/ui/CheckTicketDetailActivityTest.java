/*
 * Drives the station detail screen against the test server. Opening a known station downloads its
 * tickets and shows the title with sold, checked and unchecked counts. An unknown station is
 * toasted and refuses scanning and code entry. Syncing sends local checks and merges sales and
 * checks made elsewhere. Pressing back with unsynced checks asks whether to sync first.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvaren.managerproject.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer.Ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckTicketDetailActivityTest extends StationTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Counts server files under temp/. The tests expect one after two visits to the same station
     * and none for an unknown station.
     */
    private long packages() {
        return server.files.keySet().stream().filter(k -> k.startsWith("temp/")).count();
    }

    @Test
    public void stationDownloadsItsTicketsOnceAndCountsThem() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        // Lets the download finish and the counters fill in before they are read.
        pass(1100);
        int checked = (int) station.tickets.stream().filter(t -> "check".equals(t.status)).count();
        assertEquals(station.title, text(detail, R.id.tv_show_desc));
        assertEquals("" + station.tickets.size(), text(detail, R.id.sale_count));
        assertEquals("" + checked, text(detail, R.id.have_check));
        // The unchecked count is the total minus the checked count.
        assertEquals("" + (station.tickets.size() - checked), text(detail, R.id.no_check));
        assertEquals(detail.getString(R.string.init_data_finish), text(detail, R.id.tv_progress));
        // Second visit to the same station. pass(300) gives any repeated download time to store a
        // second file before counting.
        CheckTicketDetailActivity again = openStation("101");
        waitFor(() -> station.title.equals(text(again, R.id.tv_show_desc)));
        pass(300);
        assertEquals(1, packages());
    }

    @Test
    public void unknownStationIsToldAndOffersNothingToCheck() throws Exception {
        CheckTicketDetailActivity detail = openStation("999");
        waitFor(() -> "场次不存在".equals(ShadowToast.getTextOfLatestToast()));
        for (int id : new int[]{R.id.rl_scan, R.id.bt_check_code}) {
            // Resetting before each click ensures the toast checked belongs to that button.
            ShadowToast.reset();
            detail.findViewById(id).performClick();
            assertEquals("请下载票品", ShadowToast.getTextOfLatestToast());
        }
        // Neither the scan nor the code entry button opened a screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(0, packages());
    }

    @Test
    public void syncSendsChecksAndMergesTheServersChanges() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        Ticket mine = unchecked(0), theirs = unchecked(1), later = unchecked(2);
        // Simulates scanning mine's code, which checks it locally only.
        scanner(detail).decode(mine.code);
        Ticket sold = server.addTicket("101", "新观众", "13712345678");
        theirs.status = "check"; // checked at the gate by another device
        theirs.checkTime = "1800000000";
        theirs.syncedAt = System.currentTimeMillis() / 1000 + 3600;
        assertSyncSends(detail, mine);
        waitFor(() -> !dao().findCode(sold.code).isEmpty());
        assertEquals("check", dao().findCode(theirs.code).get("status"));
        // After a sync the progress text starts with the syn_time label.
        assertTrue(text(detail, R.id.tv_progress).startsWith(detail.getString(R.string.syn_time)));
        scanner(detail).decode(later.code);
        // later is checked after the sync, so back asks whether to sync it; confirming sends it
        // before the screen closes.
        pressBack(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertEquals("check", later.status);
    }

    @Test
    public void backKeepsUnsyncedChecksForTheNextVisit() throws Exception {
        // Leaves a ticket checked locally but not sent, so the server still has it as send.
        Ticket mine = leaveWithUnsyncedCheck();
        assertEquals("send", mine.status);
        CheckTicketDetailActivity again = openStation("101");
        AlertDialog ask = pressBack(again);
        // The back dialog is titled with syn_ticket, and confirming it sends the kept check.
        assertEquals(again.getString(R.string.syn_ticket), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertEquals("check", mine.status);
        CheckTicketDetailActivity third = openStation("101");
        pressBack(third);
        // Once everything is synced, back closes the screen without asking.
        assertTrue("synced checks are not asked about again", third.isFinishing());
    }
}
