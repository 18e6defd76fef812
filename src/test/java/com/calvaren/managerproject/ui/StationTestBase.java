/*
 * Base class for station tests. It logs in before each test and opens CheckTicketDetailActivity
 * with the extras that a station list row passes. It then waits until the station's tickets have
 * been downloaded into the local table. openStation sets `station`, which dao(), unchecked() and
 * leaveWithUnsyncedCheck() read, so it must run first. The other helpers scan a code through
 * ZXingBarActivity, answer the back dialog, press sync and read the latest popup.
 */
package com.calvaren.managerproject.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvaren.managerproject.AppTestBase;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logged in; opens a station as its list row does and waits for its ticket package. */
public abstract class StationTestBase extends AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null when the server has no station with the requested id.
     */
    protected BackendServer.Station station;

    @Before
    public void logIn() {
        login();
    }

    protected CheckTicketDetailActivity openStation(String id) throws Exception {
        station = server.station(id);
        // An unknown station gets empty title and img extras. Otherwise img is the server URL plus
        // the station's relative path.
        Intent intent = new Intent(app, CheckTicketDetailActivity.class).putExtra("station_id", id)
                .putExtra("title", station == null ? "" : station.title)
                .putExtra("img", station == null ? "" : server.url() + "/" + station.img);
        CheckTicketDetailActivity detail = start(CheckTicketDetailActivity.class, intent);
        if (station != null) {
            // Skipped for an unknown station, because no tickets would ever arrive.
            waitFor(() -> dao().findAllTicket().size() == station.tickets.size());
        }
        return detail;
    }

    protected TicketInfoDao dao() {
        // Each station has its own table, for example "performance_101".
        return TicketInfoDao.getInstance(app, "performance_" + station.id);
    }

    /** The n-th ticket of the station not yet checked (as the server knows it). */
    protected BackendServer.Ticket unchecked(int n) {
        for (BackendServer.Ticket t : station.tickets) {
            // The post-decrement compares before it subtracts, so n = 0 returns the first "send"
            // ticket and n = 1 the second. Only status "send" counts as unchecked.
            if ("send".equals(t.status) && n-- == 0) return t;
        }
        throw new AssertionError("too few unchecked tickets");
    }

    protected ZXingBarActivity scanner(CheckTicketDetailActivity detail) throws Exception {
        detail.findViewById(R.id.rl_scan).performClick();
        idle();
        // Launches the scanner activity that the click queued.
        return (ZXingBarActivity) startNext();
    }

    protected AlertDialog pressBack(CheckTicketDetailActivity detail) {
        detail.findViewById(R.id.iv_back).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Scans a ticket, then leaves the station keeping the check unsynced; returns the ticket. */
    protected BackendServer.Ticket leaveWithUnsyncedCheck() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        BackendServer.Ticket t = unchecked(0);
        // Feeds the ticket code in as if the scanner had read it.
        scanner(detail).decode(t.code);
        // The back dialog's negative button leaves the station without syncing.
        pressBack(detail).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        return t;
    }

    /** The station's sync button sends the queue: the server ends up holding the ticket checked. */
    protected void assertSyncSends(CheckTicketDetailActivity detail, BackendServer.Ticket t) throws Exception {
        detail.findViewById(R.id.rl_download_data).performClick();
        // t is the server's own ticket object, so the wait ends when the server has marked it
        // "check".
        waitFor(() -> "check".equals(t.status));
    }

    protected PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    protected String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }
}
