/*
 * Finds tickets by phone number in the local ticket table named by the tabName extra. The search
 * uses either the last four digits typed into a grid view or a full eleven-digit number typed into
 * a text field. The two inputs sit on two panels that slide in and out of view, and each search
 * fills the same list adapter synchronously on the calling thread. When the project's EventBus
 * delivers check_ticket_tag with a ticket id, a popup shows that ticket. Confirming it stores the
 * check time, repeats the search with whichever input is filled and posts the tag again.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.OrderItemAdapter;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.utils.KeybordS;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.calvaren.managerproject.view.CheckSuccessBlurPopWin;

import java.util.List;
import java.util.Map;

public class PhoneNumberCheckActivity extends CodeActivity implements View.OnClickListener, TextWatcher {

    private Button bt_canle;
    private RecyclerView mRecyclerView;
    private GridPasswordView gridPasswordView;
    private LinearLayout ll_all_phone;
    private LinearLayout ll_pnone_tail;
    private TextView tv_search_tail;
    private TextView tv_search_all_phone;
    private EditText input_phone_number;
    private Toast toast;
    private OrderItemAdapter mQuickAdapter;
    /**
     * s_id and type come from the intent and are only passed on to other screens.
     */
    private String s_id;
    private String type;
    private String tabName;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;

    protected void initActionBar() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.title);
        iv_back.setImageResource(R.mipmap.white_back);
        iv_back.setOnClickListener(this);
        tv_title.setText(getResources().getString(R.string.phone_number_check));
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("所有票品");
        tv_right.setOnClickListener(this);
    }

    protected void init() {
        type = getIntent().getStringExtra("type");
        s_id = getIntent().getStringExtra("s_id");
        tabName = getIntent().getStringExtra("tabName");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.check_phone_number);
        // findView must run first because the later steps use the views it assigns. init sets
        // tabName, which every search needs.
        findView();
        initActionBar();
        init();
        initViewClick();
        initAdapter();
    }

    private void initAdapter() {
        mQuickAdapter = new OrderItemAdapter();
        mQuickAdapter.openLoadAnimation(3);
        mQuickAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mQuickAdapter);
    }

    private void initViewClick() {
        tv_search_tail.setOnClickListener(this);
        tv_search_all_phone.setOnClickListener(this);
        bt_canle.setOnClickListener(this);
        input_phone_number.addTextChangedListener(this);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String s) {
                // Searches only at exactly four characters, so shorter input does nothing.
                if (s.length() == 4) {
                    offLine(s);
                }
            }

            @Override
            public void onInputFinish(String s) {

            }
        });
    }

    private void findView() {
        tv_search_tail = (TextView) findViewById(R.id.tv_search_tail);
        tv_search_all_phone = (TextView) findViewById(R.id.tv_search_all_phone);
        ll_all_phone = (LinearLayout) findViewById(R.id.ll_all_phone);
        ll_pnone_tail = (LinearLayout) findViewById(R.id.ll_pnone_tail);
        input_phone_number = (EditText) findViewById(R.id.input_phone_number);
        gridPasswordView = (GridPasswordView) findViewById(R.id.pswView);
        gridPasswordView.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_info_bg));
        bt_canle = (Button) findViewById(R.id.bt_check);
        gridPasswordView.setPasswordVisibility(true);
        // The tail-digit panel starts visible and the full-number panel hidden. The keyboard is
        // opened for the text field if it is not already shown.
        ll_pnone_tail.setVisibility(View.VISIBLE);
        ll_all_phone.setVisibility(View.INVISIBLE);
        if (!KeybordS.isSoftInputShow(this)) {
            KeybordS.openKeybord(input_phone_number, getBaseContext());
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes the keyboard before finishing so it does not stay open after this screen
                // goes away.
                if (KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(input_phone_number, getBaseContext());
                }
                finish();
                break;
            case R.id.bt_check:
                // Resets both inputs and the list. Setting empty text fires onTextChanged, but a
                // length of 0 is not 11, so no search runs.
                input_phone_number.setText("");
                gridPasswordView.clearPassword();
                KeybordS.openKeybord(input_phone_number, getBaseContext());
                mQuickAdapter.removeAllView();
                break;
            case R.id.tv_search_tail:
                showPhoneTail();
                break;
            case R.id.tv_search_all_phone:
                showSearchAllPhone();

                break;
            case R.id.tv_right:
                // Opens the full ticket list for the same station id and table.
                Intent intent = new Intent(this, AllTicketActivity.class);
                intent.putExtra("s_id", s_id);
                intent.putExtra("tabName", tabName);
                startActivity(intent);
                break;
        }
    }


    @Event(tag = "check_ticket_tag")
    public void checkTicket(String ticket_id) {
        // Looks up the ticket by id in the tabName table. The id is passed on so that confirming
        // the popup marks this ticket.
        Map<String, Object> map = TicketInfoDao.getInstance(this, tabName).findTicketByTicketId(ticket_id);
        showSuccessDialog(map, ticket_id);
    }

    private void showSuccessDialog(final Map<String, Object> map, final String ticket_id) {
        // map must not be null, and missing values appear as the text null. The price is prefixed
        // with the rmb string resource.
        new CheckSuccessBlurPopWin.Builder(this)
                .setTicketCode("订单号：" + map.get("order_id"))
                .setMobile(map.get("phone") + "")
                .setTicketType(map.get("ticket_name") + "")
                .setUserName(map.get("buyer") + "")
                .setPrice(getResources().getString(R.string.rmb) + map.get("price"))
                .onClick(new CheckSuccessBlurPopWin.PopupCallback() {
                    @Override
                    public void onClick(@NonNull CheckSuccessBlurPopWin blurPopWin) {
                        // On confirm: close the popup, record the check time, re-run the search
                        // from the current inputs and announce the check with the tag.
                        blurPopWin.dismiss();

                        updateTicketStatus(ticket_id);
                        offLineUpdate();
                        EventBus.post("check_ticket_tag");
                    }
                }).setOutSideClickable(false).show(iv_back);
    }

    private void offLineUpdate() {
        // The inputs are read here, on the UI thread, before the query goes to the worker thread.
        final String pwd = gridPasswordView.getPassWord();
        final String phone = input_phone_number.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The full number wins over the tail digits because it is assigned last. For
                // example, pwd 1234 with phone empty searches 1234. With both empty, mobile stays
                // null and is passed to the DAO as is.
                String mobile = null;
                if (!"".equals(pwd)) {
                    mobile = pwd;
                }
                if (!"".equals(phone)) {
                    mobile = phone;
                }
                final List<Map<String, Object>> tickets = TicketInfoDao.getInstance(PhoneNumberCheckActivity.this, tabName).findTicketByPhone(mobile);
                EventBus.post("check_ticket_tag");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mQuickAdapter.setNewData(tickets);
                    }
                });

            }
        }).start();
    }

    private void updateTicketStatus(String ticket_id) {
        // Milliseconds; the DAO stores them as seconds.
        TicketInfoDao.getInstance(this, tabName).updateTicketCheckStatusByTicketId(ticket_id, "" + System.currentTimeMillis());

    }


    /**
     * Counts the matching orders first. With 0 orders a toast is shown. With 1 or more, the
     * matching tickets are listed. In the many-orders case the keyboard is closed only when the
     * phone is 11 characters long.
     */
    private void offLine(String phone) {
        // The order count decides the branch, while the list shows whatever findTicketByPhone
        // returns for the same input.
        List<Map<String, Object>> paymentOfOrderListByPhone = TicketInfoDao.getInstance(this, tabName).findOrderByPhone(phone);
        int orderSize = paymentOfOrderListByPhone.size();
        if (orderSize == 0) {
            showToast(R.string.no_order);
        } else if (orderSize == 1) {
            if (KeybordS.isSoftInputShow(this)) {
                KeybordS.closeKeybord(input_phone_number, getBaseContext());
            }
            List<Map<String, Object>> tickets = TicketInfoDao.getInstance(this, tabName).findTicketByPhone(phone);
            mQuickAdapter.setNewData(tickets);
        } else if (orderSize > 1) {
            if (phone.length() == 4) {

            }
            if (phone.length() == 11) {
                if (KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(input_phone_number, getBaseContext());
                }
            }
            List<Map<String, Object>> tickets = TicketInfoDao.getInstance(this, tabName).findTicketByPhone(phone);
            mQuickAdapter.setNewData(tickets);
        }


    }

    /**
     * Starts the scanner with the station id under the key station_id, along with the type extra.
     */
    private void goScan() {
        Intent intent = new Intent(this, ZXingBarActivity.class);
        intent.putExtra("station_id", s_id);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Request code 0 leads to the scanner. The length check covers an interrupted request, which
     * yields empty results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first grant result is checked, so a request for several permissions is
                // judged by the first one alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goScan();
                }
                break;
        }
    }


    /**
     * Switches to the full-number panel. It clears the tail digits and slides the tail panel out.
     * As that slide starts, it makes the full panel visible and slides it in, and it hides the
     * tail panel when its own slide ends.
     */
    private void showSearchAllPhone() {
        gridPasswordView.setPassword("");
        final Animation anim3 = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.to_left);
        final Animation anim4 = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.right_in);
        ll_pnone_tail.startAnimation(anim3);
        anim3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_all_phone.setVisibility(View.VISIBLE);
                ll_all_phone.startAnimation(anim4);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_pnone_tail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirror of showSearchAllPhone: clears the full number and slides the tail-digit panel back
     * in.
     */
    private void showPhoneTail() {
        input_phone_number.setText("");
        final Animation anim1 = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.to_right);
        final Animation anim2 = AnimationUtils.loadAnimation(UIUtils.getContext(), R.anim.left_in);
        ll_all_phone.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ll_pnone_tail.setVisibility(View.VISIBLE);
                ll_pnone_tail.startAnimation(anim2);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_all_phone.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the keyboard if it is still open when the screen is destroyed.
        if (KeybordS.isSoftInputShow(this)) {
            KeybordS.closeKeybord(input_phone_number, getBaseContext());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = input_phone_number.getText().toString().trim();
        // Input is trimmed and searched only at exactly 11 characters. For example, typing the
        // 11th digit runs the query, while a 10th or 12th does not. Unlike the tail search,
        // tickets are queried directly with no order count.
        if (phone.length() == 11) {
            List<Map<String, Object>> tickets = TicketInfoDao.getInstance(this, tabName).findTicketByPhone(phone);
            // No match shows a toast and leaves the keyboard and the list as they were.
            if (tickets.size() == 0) {
                showToast(R.string.no_order);
            } else {

                if (KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(input_phone_number, getBaseContext());
                }
                mQuickAdapter.setNewData(tickets);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void showToast(int resString) {
        // The toast has no horizontal margin and a vertical margin of 0.52 of its container, and
        // only the latest toast is kept in the field.
        toast = Toast.makeText(UIUtils.getContext(), getResources().getString(resString), Toast.LENGTH_SHORT);
        toast.setMargin(0, 0.52f);
        toast.show();
    }
}
