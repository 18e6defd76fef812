/*
 * Drives SynchronizedDataService against the test server from StationTestBase. bind creates a
 * service from the Intent the station screen uses and returns its binder. The tests either let the
 * station screen bind and sync on its own, or call synData directly through ServiceInterFace with
 * a queue of pending checks. An accepted sync removes the sent entries from the caller's queue and
 * merges the server's changes into the local DAO; a refused sync leaves the queue as it was.
 */
package com.calvaren.managerproject.framwork.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.ui.CheckTicketDetailActivity;
import com.calvaren.managerproject.ui.StationTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SynchronizedDataServiceTest extends StationTestBase {
    private final List<ServiceController<SynchronizedDataService>> services = new ArrayList<>();

    @After
    public void stopTimers() {
        for (ServiceController<SynchronizedDataService> s : services) s.unbind();
    }

    /** The binder the service hands out for the Intent the station screen binds with. */
    private IBinder bind(String stationId) {
        // The service reads the station and the server address from the station_id and root_url
        // extras.
        Intent intent = new Intent(app, SynchronizedDataService.class)
                .putExtra("station_id", stationId).putExtra("root_url", server.url());
        ServiceController<SynchronizedDataService> s = Robolectric.buildService(SynchronizedDataService.class, intent).create();
        services.add(s);
        // Calling onBind directly hands the test the binder without going through Android's
        // binding.
        return s.get().onBind(intent);
    }

    /**
     * Builds a one-entry pending queue holding the ticket id and a fixed check time in seconds,
     * the shape that synData takes.
     */
    private List<Map<String, Object>> queue(Ticket t) {
        Map<String, Object> check = new HashMap<>();
        check.put("ticket_id", t.id);
        check.put("check_time", "1800000000");
        List<Map<String, Object>> queue = new ArrayList<>();
        queue.add(check);
        return queue;
    }

    @Test
    public void boundServiceSendsKeptChecksOnItsTick() throws Exception {
        Ticket mine = leaveWithUnsyncedCheck(), theirs = unchecked(1);
        theirs.status = "check"; // checked at the gate by another device
        theirs.syncedAt = System.currentTimeMillis() / 1000 + 3600;
        // bindService for this component now returns the binder built here, so the station screen
        // opened next talks to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SynchronizedDataService.class), bind("101"));
        CheckTicketDetailActivity again = openStation("101");
        // Seeing the other device's check merged shows that the service's own sync ran; mine
        // showing check on the server shows it also sent the check kept from the earlier visit.
        waitFor(() -> "check".equals(dao().findCode(theirs.code).get("status")));
        assertEquals("check", mine.status);
        again.findViewById(R.id.iv_back).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void acceptedSyncRemovesWhatItSentAndMergesTheReply() throws Exception {
        openStation("101");
        Ticket mine = unchecked(0);
        Ticket sold = server.addTicket("101", "新观众", "13712345678");
        List<Map<String, Object>> queue = queue(mine);
        Map<String, Object> later = queue(unchecked(1)).get(0);
        // pass(500) lets synData send while the reply is held back, and later is then added during
        // the request. The final queue holding only later proves the service removes just the
        // entries it sent instead of clearing the list.
        synchronized (server) { // the server answers only after a check is queued behind the sent one
            ((SynchronizedDataService.ServiceInterFace) bind("101")).synData("101", server.url(), queue);
            pass(500);
            queue.add(later);
        }
        waitFor(() -> "check".equals(dao().findCode(mine.code).get("status")));
        assertEquals(Collections.singletonList(later), queue);
        // The server stores the time from the queue entry, not the time of sending.
        assertEquals("1800000000", mine.checkTime);
        // The ticket sold on the server in the meantime now exists locally as well.
        assertFalse(dao().findCode(sold.code).isEmpty());
    }

    @Test
    public void refusedSyncKeepsTheQueue() throws Exception {
        openStation("101");
        Ticket mine = unchecked(0);
        List<Map<String, Object>> queue = queue(mine);
        ((SynchronizedDataService.ServiceInterFace) bind("999")).synData("999", server.url(), queue);
        waitFor(() -> "场次不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The refused entry stays queued and the server ticket remains unchecked.
        assertEquals(1, queue.size());
        assertEquals("send", mine.status);
    }
}
