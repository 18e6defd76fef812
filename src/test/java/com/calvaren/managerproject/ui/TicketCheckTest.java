/*
 * Robolectric tests for three ways of checking a ticket from the detail screen of station "101":
 * scanning a code, searching by phone number and typing a code. Each test takes a ticket from
 * unchecked(0) and checks it through the screen. It then asserts that the popup shows the buyer
 * and order, and that the local record's status becomes "check". Each test also asserts that
 * checking the same code again, or an unknown code, is refused, and each ends with assertSyncSends
 * on the detail screen and that ticket.
 */
package com.calvaren.managerproject.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.OrderItemAdapter;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer.Ticket;

import static org.junit.Assert.assertEquals;

public class TicketCheckTest extends StationTestBase {

    /**
     * Reads the message TextView of the most recent dialog Robolectric recorded, which is how the
     * scanner's refusals are asserted.
     */
    private String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A successful check shows the nickname and "订单号：" plus the order id in the popup, and stores
     * status "check" for the code in the local database.
     */
    private void assertChecked(Ticket t) {
        assertEquals(t.nickname, popupText(R.id.tv_name));
        assertEquals("订单号：" + t.oid, popupText(R.id.tv_order_num));
        assertEquals("check", dao().findCode(t.code).get("status"));
    }

    @Test
    public void scannedCodeIsCheckedOnceAndUnknownOnesRefused() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        Ticket t = unchecked(0);
        ZXingBarActivity scan = scanner(detail);
        scan.decode(t.code);
        idle();
        assertChecked(t);
        pass(1100);
        // Decoding the same code a second time must give the already-checked message instead of
        // checking it again.
        scan.decode(t.code);
        assertEquals(scan.getString(R.string.this_ticket_have_check), dialogMessage());
        pass(1100);
        // "123" cannot match a seeded ticket, because every seeded code is a 10-digit number
        // starting from 6100000000.
        scan.decode("123");
        assertEquals(scan.getString(R.string.no_this_ticket), dialogMessage());
        assertSyncSends(detail, t);
    }

    @Test
    public void phoneDigitsListTicketsAndConfirmChecksOne() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        Ticket t = unchecked(0);
        // Mobiles are 11 digits, so substring(7) keeps the last four, e.g. "13912345678" gives
        // "5678".
        String tail = t.mobile.substring(7);
        detail.findViewById(R.id.rl_phone).performClick();
        PhoneNumberCheckActivity phone = (PhoneNumberCheckActivity) startNext();
        RecyclerView list = phone.findViewById(R.id.rv_list);
        ((GridPasswordView) phone.findViewById(R.id.pswView)).setPassword(tail);
        // The expected size counts tickets, not orders, whose mobile ends with those four digits,
        // so the list is compared one row per ticket.
        assertEquals(station.tickets.stream().filter(x -> x.mobile.endsWith(tail)).count(),
                ((OrderItemAdapter) list.getAdapter()).getData().size());
        phone.findViewById(R.id.tv_search_all_phone).performClick();
        EditText number = phone.findViewById(R.id.input_phone_number);
        number.setText(t.mobile);
        // After switching to full-number search, only tickets with exactly this mobile should be
        // listed.
        assertEquals(station.tickets.stream().filter(x -> x.mobile.equals(t.mobile)).count(),
                ((OrderItemAdapter) list.getAdapter()).getData().size());
        pass(100);
        // Only rows that the RecyclerView has laid out are children, so the confirm button is
        // clicked on the visible row whose order_number text equals the ticket code.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (t.code.equals(((TextView) row.findViewById(R.id.order_number)).getText().toString())) {
                row.findViewById(R.id.tv_confirm_check).performClick();
            }
        }
        idle();
        assertEquals(t.nickname, popupText(R.id.tv_name));
        popup().getContentView().findViewById(R.id.btnAlertDialogPositive).performClick();
        // The status is polled because it is written some time after the positive button is
        // pressed.
        waitFor(() -> "check".equals(dao().findCode(t.code).get("status")));
        // No seeded ticket mobile starts with "199", so this number yields the no_order toast.
        number.setText("19900000000");
        assertEquals(phone.getString(R.string.no_order), ShadowToast.getTextOfLatestToast());
        assertSyncSends(detail, t);
    }

    @Test
    public void typedCodeIsCheckedOnceAndUnknownOnesToasted() throws Exception {
        CheckTicketDetailActivity detail = openStation("101");
        Ticket t = unchecked(0);
        detail.findViewById(R.id.bt_check_code).performClick();
        CheckCodeActvity check = (CheckCodeActvity) startNext();
        EditText code = check.findViewById(R.id.input_code);
        code.setText(t.code);
        check.findViewById(R.id.bt_check).performClick();
        waitFor(() -> popup() != null);
        assertChecked(t);
        // Each pair holds a code and the toast text it should produce: first the ticket just
        // checked, then an unknown code.
        for (String[] wrong : new String[][]{{t.code, check.getString(R.string.this_ticket_have_check)},
                {"123", check.getString(R.string.no_this_ticket)}}) {
            code.setText(wrong[0]);
            check.findViewById(R.id.bt_check).performClick();
            // These toasts use a custom view, so the text is read from its tv_content view rather
            // than from the toast's plain text.
            TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content);
            assertEquals(wrong[1], toast.getText().toString());
        }
        assertSyncSends(detail, t);
    }
}
