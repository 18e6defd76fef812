/*
 * Lets staff type a ticket code and check it against the local ticket table named by the tabName
 * extra. A code that is not found, or whose status is not "send", shows an error toast. Otherwise
 * the row is marked checked in the database, an "add_ticket_to_list_tag" event carries the ticket
 * id and check time to any subscriber, and a success popup shows the ticket details. The keyboard
 * is opened when the screen is built and closed on leaving.
 */
package com.calvaren.managerproject.ui;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.utils.KeybordS;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.calvaren.managerproject.view.CheckSuccessBlurPopWin;

import java.util.HashMap;
import java.util.Map;

public class CheckCodeActvity extends CodeActivity implements View.OnClickListener {
    private TextView mTitle;
    private ImageView mBack;
    private Button mCheck;
    private EditText mEditCode;

    protected void initActionBar() {
        this.mBack = ((ImageView) findViewById(R.id.iv_back));
        this.mBack.setImageResource(R.mipmap.white_back);
        this.mBack.setOnClickListener(this);
        this.mTitle = ((TextView) findViewById(R.id.title));
        this.mTitle.setText(getResources().getString(R.string.check_code));
    }

    protected void init() {
        if (!KeybordS.isSoftInputShow(this)) {
            KeybordS.openKeybord(this.mEditCode, getBaseContext());
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (KeybordS.isSoftInputShow(this)) {
            KeybordS.closeKeybord(this.mEditCode, getBaseContext());
        }
    }

    protected void initView() {
        setContentView(R.layout.check_code_activity);
        this.mCheck = ((Button) findViewById(R.id.bt_check));
        this.mCheck.setOnClickListener(this);
        this.mEditCode = ((EditText) findViewById(R.id.input_code));
        // initActionBar and init are called only after mEditCode is assigned, because init opens
        // the keyboard on that field.
        initActionBar();
        init();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(this.mEditCode, getBaseContext());
                }
                finish();
                break;
            case R.id.bt_check:
                // Checked the way ZXingBarActivity.offLine checks a scanned code.
                String tabName = getIntent().getStringExtra("tabName");
                // tabName is read from the intent on each click; an empty map from findCode means
                // no row has this code.
                Map<String, Object> ticket = TicketInfoDao.getInstance(this, tabName).findCode(this.mEditCode.getText().toString());
                if (ticket.size() == 0) {
                    showCustomToast(R.mipmap.error, getResources().getString(R.string.no_this_ticket));
                } else if (!"send".equals("" + ticket.get("status"))) {
                    showCustomToast(R.mipmap.error, getResources().getString(R.string.this_ticket_have_check));
                } else {
                    // The update uses the code stored on the row, not the typed text.
                    TicketInfoDao.getInstance(this, tabName).updateCheckStatusByCode("" + ticket.get("code"));
                    Map<String, Object> ticketInfo = new HashMap<>();
                    ticketInfo.put("ticket_id", "" + ticket.get("ticket_id"));
                    // check_time is in whole seconds, e.g. 12345678 ms gives "12345".
                    ticketInfo.put("check_time", System.currentTimeMillis() / 1000 + "");
                    EventBus.post("add_ticket_to_list_tag", ticketInfo);
                    showSuccessDialog(ticket);
                }
                break;
        }
    }

    /**
     * Clears the field and hides the keyboard, then waits 50 ms on a worker thread without
     * blocking the UI; the popup is built on the UI thread via runOnUiThread and anchored to the
     * check button. It cannot be closed by tapping outside; its button posts "check_ticket_tag"
     * and dismisses it. Missing fields show as "null" because each is joined to a string.
     */
    private void showSuccessDialog(final Map<String, Object> ticket) {
        this.mEditCode.setText("");
        if (KeybordS.isSoftInputShow(this)) {
            KeybordS.closeKeybord(this.mEditCode, getBaseContext());
        }
        new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(50L);
                CheckCodeActvity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        new CheckSuccessBlurPopWin.Builder(CheckCodeActvity.this).setTicketCode("订单号：" + ticket.get("order_id")).setMobile(ticket.get("phone") + "").setTicketType(ticket.get("ticket_name") + "").setUserName(ticket.get("buyer") + "").setPrice(ticket.get("price") + "").onClick(new CheckSuccessBlurPopWin.PopupCallback() {
                            public void onClick(@NonNull CheckSuccessBlurPopWin blurPopWin) {
                                EventBus.post("check_ticket_tag");
                                blurPopWin.dismiss();
                            }
                        }).setOutSideClickable(false).show(CheckCodeActvity.this.mCheck);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a toast from the toast_view layout with the given icon and message; the 0.3 vertical
     * margin moves it by 30% of the screen height from its default place.
     */
    public void showCustomToast(int res, String msg) {
        View view = View.inflate(getBaseContext(), R.layout.toast_view, null);
        Toast toast = new Toast(this);
        toast.setView(view);
        TextView text = (TextView) view.findViewById(R.id.tv_content);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        icon.setImageResource(res);
        text.setText(msg);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setMargin(0.0F, 0.3F);
        toast.show();
    }
}
