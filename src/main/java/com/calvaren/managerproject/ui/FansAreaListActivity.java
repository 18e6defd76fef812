/*
 * Lists the fan regions of one musician, fetched from the server's region_list endpoint for the
 * "mid" extra, with pull-to-refresh. init stores the id and runs the first fetch, and every pull
 * runs the same fetch again. A 200 reply replaces the whole list after a one-second delay, a
 * login-expiry code sends the user to LoginActivity, and any other code shows the server's
 * message; each path stops the refresh spinner.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.OkGo;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.FansAreaAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FansAreaListActivity extends CodeActivity implements View.OnClickListener {
    private ImageView mImageBack;
    private TextView mTitle;
    private RecyclerView mRecyclerView;
    private MaterialRefreshLayout mSwipeRefreshLayout;
    private SuperBaseAdapter mQuickAdapter;
    private ImageView iv_no_data;
    private String mid;
    private int PAGE_NUMBER = 1;
    /**
     * The refresh spinner keeps turning this long after a successful reply, because finishRefresh
     * runs inside the delayed task.
     */
    private int delayMillis = 1000;

    protected void initView() {
        setContentView(R.layout.fans_area_list);
        // initRefreshLayout must come first, as it assigns mRecyclerView for initAdapter; init
        // only starts an asynchronous request, so the title set afterwards by initActionBar is in
        // place before any reply is handled.
        initRefreshLayout();
        initAdapter();
        init();
        initActionBar();
    }

    private void initActionBar() {
        this.mImageBack = ((ImageView) findViewById(R.id.iv_back));
        this.mImageBack.setImageResource(R.mipmap.white_back);
        this.mImageBack.setOnClickListener(this);
        this.mTitle = ((TextView) findViewById(R.id.title));
        this.mTitle.setText(getResources().getString(R.string.fans_area_list));
    }

    private void init() {
        this.mid = getIntent().getStringExtra("mid");
        onRefreshData();
    }

    private void initAdapter() {
        this.mQuickAdapter = new FansAreaAdapter();
        this.mQuickAdapter.openLoadAnimation(3);
        this.mRecyclerView.setAdapter(this.mQuickAdapter);
    }


    /**
     * Also registers the pull listener, which calls onRefreshData for each pull.
     */
    private void initRefreshLayout() {
        this.mRecyclerView = ((RecyclerView) findViewById(R.id.rv_list));
        this.mSwipeRefreshLayout = ((MaterialRefreshLayout) findViewById(R.id.swipeLayout));
        this.mSwipeRefreshLayout.setSunStyle(true);
        this.mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRefreshData();
            }
        });
        // The layout manager is built with the application context from UIUtils, not the activity.
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        this.iv_no_data = ((ImageView) findViewById(R.id.iv_no_data));
    }

    @SuppressWarnings("unchecked")
    public void onRefreshData() {
        // The body carries mid and page set to the literal "list"; the request is tagged with this
        // activity.
        MHttpParams params = new MHttpParams().putDataParams("mid", this.mid).putDataParams("page", "list").initParams();
        OkGo.post(getRootUrl() + "/fans_data/region_list")
                .tag(this)
                .upJson(params.toJson())
                        .execute(new JsonCallback<ResponseBody>() {
                            public void onSuccess(ResponseBody body, Call call, Response response) {
                                try {
                                    String result = body.string();
                                    CodeJSON json = new CodeJSON().init(result);
                                    String code = json.getString("code");
                                    // Only code "200" counts as success; any other code goes to
                                    // one of the branches below.
                                    if ("200".equals(code)) {
                                        // The list is read once and used both for the empty-state
                                        // image and, later, for the adapter.
                                        List data = json.getList("data");
                                        // iv_no_data is shown for an empty result and hidden
                                        // otherwise.
                                        if (data.size() == 0) {
                                            iv_no_data.setVisibility(View.VISIBLE);
                                        } else {
                                            iv_no_data.setVisibility(View.GONE);
                                        }
							// Load-more is switched off while the new data waits, and decided
							// again once it is set.
							FansAreaListActivity.this.mQuickAdapter.setEnableLoadMore(false);
                                        new android.os.Handler().postDelayed(new Runnable() {
                                            public void run() {
                                        // setNewData replaces rather than appends, so each refresh
                                        // shows only the latest reply.
                                        FansAreaListActivity.this.mQuickAdapter.setNewData(data);
										FansAreaListActivity.this.mSwipeRefreshLayout.finishRefresh();
                                                // Load-more is enabled only for 10 or more rows: 10
                                                // rows enable it, 9 disable it.
                                                if (data.size() >= 10) {
												FansAreaListActivity.this.mQuickAdapter.setEnableLoadMore(true);
                                                } else {
												FansAreaListActivity.this.mQuickAdapter.setEnableLoadMore(false);
                                                }
                                            }
								}, FansAreaListActivity.this.delayMillis);
                                    } else if (("3008".equals(code)) || ("2005".equals(code)) || ("2012".equals(code))) {
                                        // these codes mean the login is no longer valid
                                        FansAreaListActivity.this.mSwipeRefreshLayout.finishRefresh();
                                        FansAreaListActivity.this.goLogin(json);
                                    } else {
                                        // Any other code stops the spinner and shows the server's
                                        // msg, leaving the current list as it was.
                                        FansAreaListActivity.this.mSwipeRefreshLayout.finishRefresh();
                                        Toast.makeText(FansAreaListActivity.this.getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    // Only reading the body can throw here; the failure is logged
                                    // and shown, and the list is not touched.
                                    e.printStackTrace();
                                    FansAreaListActivity.this.mSwipeRefreshLayout.finishRefresh();
                                    Toast.makeText(FansAreaListActivity.this.getBaseContext(), R.string.network_err, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    }

    /**
     * Clears the saved token, shows the server's msg and opens LoginActivity; this activity stays
     * open beneath it.
     */
    private void goLogin(CodeJSON json) {
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
