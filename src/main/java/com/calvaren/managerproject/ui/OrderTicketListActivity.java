/*
 * Shows the tickets held under one phone number and lets a ticket be marked checked. The number
 * comes from the mobile extra, and the tickets are read from the local ticket table named by the
 * tabName extra. The list is loaded on a worker thread and handed to the UI thread, which fills
 * the adapter and sets a title with the ticket count. When the project's EventBus delivers
 * check_ticket_tag with a ticket id, that ticket's details are shown in a popup. Confirming it
 * stores the check time, reloads the list and posts the tag again.
 */
package com.calvaren.managerproject.ui;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.OrderItemAdapter;
import com.calvaren.managerproject.framwork.callback.DialogCallback;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.calvaren.managerproject.view.CheckSuccessBlurPopWin;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OrderTicketListActivity extends CodeActivity implements View.OnClickListener {

    ImageView iv_back;
    TextView tv_all_ticket;
    TextView tv_have_check;
    TextView tv_title;
    private OrderItemAdapter mQuickAdapter;
    private RecyclerView mRecyclerView;
    private String tabName;

    protected void initActionBar() {
        // tabName selects the ticket table for every DAO call in this activity.
        tabName = getIntent().getStringExtra("tabName");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.white_back);
        iv_back.setOnClickListener(this);
    }

    private void initAdapter() {
        mQuickAdapter = new OrderItemAdapter();
        mQuickAdapter.openLoadAnimation(3);
        mQuickAdapter.setEnableLoadMore(true);
        mRecyclerView.setAdapter(mQuickAdapter);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.order_ticket_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        tv_all_ticket = (TextView) findViewById(R.id.tv_all_ticket);
        tv_have_check = (TextView) findViewById(R.id.tv_have_check);
        tv_title = (TextView) findViewById(R.id.title);
        // Order matters: the list view is found before initAdapter attaches to it, and
        // initActionBar sets tabName before offLine starts querying with it.
        initAdapter();
        initActionBar();
        offLine();
    }

    private void offLine() {
        // The query runs off the UI thread, and the view updates are posted back with
        // runOnUiThread because views may only be changed on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final List<Map<String, Object>> tickets = TicketInfoDao.getInstance(OrderTicketListActivity.this,tabName).findTicketByPhone(getIntent().getStringExtra("mobile"));
                // The count is fixed here. For example, 3 tickets give a title of the this_order
                // text, then 3, then the page_ticket text.
                final String ticket_count = "" + tickets.size();
                EventBus.post("check_ticket_tag");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(getResources().getString(R.string.this_order) + ticket_count + getResources().getString(R.string.page_ticket));
                        mQuickAdapter.setNewData(tickets);
                    }
                });

            }
        }).start();
    }


    @Event(tag = "check_ticket_tag")
    public void checkTicket(String ticket_id) {
        // Called by the project's EventBus for the check_ticket_tag tag, with ticket_id as the
        // string argument it delivers.
        offLineRefresh(ticket_id);
    }

    private void offLineRefresh(String ticket_id) {
        // Looks up the ticket in the same tabName table and opens the confirmation popup with its
        // id, so confirming marks that ticket.
        Map<String, Object> map = TicketInfoDao.getInstance(this,tabName).findTicketByTicketId(ticket_id);
        showSuccessDialog(map, ticket_id);
    }

    /**
     * Stores the check time as milliseconds since the epoch, as text.
     */
    private void updateTicketStatus(String ticket_id) {
        TicketInfoDao.getInstance(this,tabName).updateTicketCheckStatusByTicketId(ticket_id, System.currentTimeMillis() + "");

    }

    private void onlineRefresh(final String ticket_id) {
        MHttpParams params = new MHttpParams().putDataParams("m_id", ticket_id).initParams();
        PostRequest request = OkGo.post(getRootUrl() + "/check_ticket/docheck").upJson(params.toJson());
        request.execute(new DialogCallback<ResponseBody>(this) {
            @Override
            public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                try {
                    String result = responseBody.string();
                    CodeJSON codeJSON = new CodeJSON().init(result);
                    requestTicketMsg(codeJSON);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void requestTicketMsg(CodeJSON codeJSON) {
        MHttpParams params = new MHttpParams().putDataParams("ticket_id", codeJSON.getString("data:ticket_id")).initParams();
        PostRequest request = OkGo.post(getRootUrl() + "/check_ticket/ticket").upJson(params.toJson());
        request.execute(new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                try {
                    String result = responseBody.string();
                    CodeJSON codeJSON = new CodeJSON().init(result);
                    Map<String, Object> map = codeJSON.getMap("data");

                    showSuccessDialog(map, null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * map must not be null, since each field is read with map.get. A missing key shows as the text
     * null, because concatenating null with a string yields the word null.
     */
    private void showSuccessDialog(final Map<String, Object> map, final String ticket_id) {
        new CheckSuccessBlurPopWin.Builder(this)
                .setTicketCode("订单号：" + map.get("order_id"))
                .setMobile(map.get("phone") + "")
                .setTicketType(map.get("ticket_name") + "")
                .setUserName(map.get("buyer") + "")
                .setPrice(map.get("price") + "")
                .onClick(new CheckSuccessBlurPopWin.PopupCallback() {
                    @Override
                    public void onClick(@NonNull CheckSuccessBlurPopWin blurPopWin) {
                        // On confirm: close the popup, record the check time for ticket_id, reload
                        // the list and announce the check with the tag.
                        blurPopWin.dismiss();
                        updateTicketStatus(ticket_id);
                        offLine();
                        EventBus.post("check_ticket_tag");
                    }
                }).setOutSideClickable(false).show(iv_back);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled, and it closes this screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }
}
