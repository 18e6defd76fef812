/*
 * Shows every ticket stored locally in the table named by the tabName extra, and filters them by
 * name as the user types into the search box. initView builds the screen in a fixed order: the
 * refresh layout finds the RecyclerView, the adapter is attached to it, the action bar registers
 * the search watcher, and init then reads the extras and fills the list. Both the first load and
 * each pull-to-refresh go through offLineRefresh, which reads the database rather than the
 * network. onTextChanged replaces the list with the rows whose name matches the search text.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.TicketItemAdapter;
import com.calvaren.managerproject.framwork.db.dao.TicketInfoDao;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.KeybordS;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.util.List;
import java.util.Map;

public class AllTicketActivity extends CodeActivity implements View.OnClickListener, TextWatcher {

    private EditText mSearch;
    private TextView tv_right;
    private TextView mTitle;
    private ImageView mImageBack;
    private RecyclerView mRecyclerView;
    private MaterialRefreshLayout mSwipeRefreshLayout;
    private TicketItemAdapter mQuickAdapter;

    private int mCurrentCounter = 0;
    private static final int TOTAL_COUNTER = 30;
    private static int PAGE_NUMBER;
    private ImageView iv_no_data;
    /**
     * Delay in milliseconds before offLineRefresh and loadData apply their results; at 0 the
     * update still runs on a later pass of the main looper rather than inline.
     */
    private int delayMillis = 0;
    private String s_id;
    private boolean isErr;
    /**
     * Names the table handed to TicketInfoDao.getInstance for both the full list and name
     * searches; it is null until init reads the tabName extra, so no query may run before that.
     */
    private String tabName;

    protected void initActionBar() {
        this.mImageBack = ((ImageView) findViewById(R.id.iv_back));
        this.mImageBack.setImageResource(R.mipmap.white_back);
        this.mImageBack.setOnClickListener(this);
        this.mTitle = ((TextView) findViewById(R.id.title));
        this.mTitle.setText(getResources().getString(R.string.all_ticket));
        this.mSearch = ((EditText) findViewById(R.id.et_search_content));
        this.mSearch.setHint("输入名字搜索票品");
        this.mSearch.addTextChangedListener(this);
    }

    protected void init() {
        this.s_id = getIntent().getStringExtra("s_id");
        this.tabName = getIntent().getStringExtra("tabName");
        offLineRefresh();
    }

    /**
     * Clears the search box and loads all tickets at once; load-more stays off whatever the number
     * of rows.
     */
    private void offLineRefresh() {
        this.mSearch.setText("");
        // The query runs synchronously on the UI thread before the delayed post, and orders is
        // final so the Runnable can capture it.
        final List<Map<String, Object>> orders = TicketInfoDao.getInstance(this, this.tabName).findAllTicket();
        this.mQuickAdapter.setEnableLoadMore(false);
        new android.os.Handler().postDelayed(new Runnable() {
            public void run() {
                // setNewData replaces the whole list, then the refresh spinner is stopped and
                // isErr is reset.
                AllTicketActivity.this.mQuickAdapter.setNewData(orders);
                AllTicketActivity.this.mSwipeRefreshLayout.finishRefresh();
                AllTicketActivity.this.isErr = false;
                if (orders.size() >= 10) {
                    AllTicketActivity.this.mQuickAdapter.setEnableLoadMore(false);
                } else {
                    AllTicketActivity.this.mQuickAdapter.setEnableLoadMore(false);
                }
            }
        }, delayMillis);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.all_ticket_list);
        // Closes the keyboard if it is up when the screen is built, using the search field found
        // by id, because mSearch is not assigned until initActionBar.
        if (KeybordS.isSoftInputShow(this)) {
            KeybordS.closeKeybord((EditText) findViewById(R.id.et_search_content), getBaseContext());
        }
        // initRefreshLayout must run first: it assigns mRecyclerView, which initAdapter uses, and
        // mSwipeRefreshLayout, which offLineRefresh uses.
        initRefreshLayout();
        initAdapter();

        // initActionBar has to precede init, because offLineRefresh calls mSearch.setText and
        // mSearch is assigned here.
        initActionBar();

        init();
    }

    private void initAdapter() {

        this.mQuickAdapter = new TicketItemAdapter();
        this.mQuickAdapter.openLoadAnimation(3);

        this.mRecyclerView.setAdapter(this.mQuickAdapter);
    }

    private void initRefreshLayout() {
        this.mRecyclerView = ((RecyclerView) findViewById(R.id.rv_list));
        this.mSwipeRefreshLayout = ((MaterialRefreshLayout) findViewById(R.id.swipeLayout));
        this.mSwipeRefreshLayout.setSunStyle(true);
        this.mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            // A pull-down reloads the full list from the database through onRefreshData.
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                AllTicketActivity.this.onRefreshData();
            }
        });
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        this.iv_no_data = ((ImageView) findViewById(R.id.iv_no_data));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    public void onRefreshData() {
        offLineRefresh();
    }

    /**
     * Clears the stored token, shows the server's msg and opens LoginActivity; this screen stays
     * on the back stack beneath it.
     */
    private void goLogin(CodeJSON json) {
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * Appends a page from a JSON reply after delayMillis, with pull-to-refresh disabled until the
     * append has run. With 10 or fewer items load-more is ended and the items appended; with more,
     * the items are appended, mCurrentCounter records the new total and the page is marked loaded.
     * Example: 10 items call loadMoreEnd, 11 call loadMoreComplete.
     */
    private void loadData(CodeJSON codeJSON) {
        final List result = codeJSON.getList("data");
        this.mSwipeRefreshLayout.setEnabled(false);
        this.mRecyclerView.postDelayed(new Runnable() {
            public void run() {
                if (10 >= result.size()) {
                    AllTicketActivity.this.mQuickAdapter.loadMoreEnd();
                    AllTicketActivity.this.mQuickAdapter.addData(result);
                } else {
                    AllTicketActivity.this.mQuickAdapter.addData(result);
                    AllTicketActivity.this.mCurrentCounter = AllTicketActivity.this.mQuickAdapter.getData().size();
                    AllTicketActivity.this.mQuickAdapter.loadMoreComplete();
                }
                AllTicketActivity.this.mSwipeRefreshLayout.setEnabled(true);
            }
        }, delayMillis);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Uses the field's full text rather than the changed slice, so every keystroke runs a new name
     * query on the UI thread. No match empties the list and shows a toast; any match replaces the
     * list and turns load-more off.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String name = this.mSearch.getText().toString();
        List<Map<String, Object>> tickets = TicketInfoDao.getInstance(this, this.tabName).findOrderByName(name);
        if (tickets.size() == 0) {
            this.mQuickAdapter.removeAllView();
            Toast.makeText(UIUtils.getContext(), "没有您搜索的票品", Toast.LENGTH_SHORT).show();
        } else {
            this.mQuickAdapter.removeAllView();
            this.mQuickAdapter.setNewData(tickets);
            this.mSwipeRefreshLayout.setLoadMore(false);
        }
    }

    public void afterTextChanged(Editable s) {
    }
}
