/*
 * Shows a paged list of fans for the member id passed in the "mid" intent extra, using a
 * RecyclerView with pull-to-refresh and load-more. initView sets up the refresh layout and adapter
 * before init reads the id and requests the first page, so the views exist when the response comes
 * back. onRefreshData resets the shared PAGE_NUMBER to 1 and replaces the adapter data.
 * onLoadMoreRequested increments it and appends the new page through loadData. Both post the same
 * JSON body to the fans_list endpoint and branch on the response "code": success, three codes that
 * clear the token and open LoginActivity, or otherwise a toast with the server's "msg".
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
import com.calvaren.managerproject.framwork.adapter.FansListAdapter;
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

/**
 * 粉丝列表
 */
public class FansListActivity extends CodeActivity implements View.OnClickListener,
        SuperBaseAdapter.RequestLoadMoreListener {
    private MaterialRefreshLayout mSwipeRefreshLayout;
    private SuperBaseAdapter mQuickAdapter;
    private RecyclerView mRecyclerView;
    private ImageView mImageBack;
    private TextView mTitle;
    private ImageView iv_no_data;
    private String mid;
    /**
     * Page counter shared by refresh and load-more. A refresh resets it to 1 and each load-more
     * increments it before sending, so the requests go 1, 2, 3 and so on.
     */
    private int PAGE_NUMBER = 1;
    private boolean isErr = true;
    private int mCurrentCounter = 0;
    /**
     * Delay in milliseconds before a response is applied to the adapter, used by both the refresh
     * path and the load-more path.
     */
    private int delayMillis = 1000;

    @Override
    protected void initView() {
        // The order matters: initRefreshLayout assigns mRecyclerView, which initAdapter then
        // needs, and init runs after both so the first response finds the adapter and iv_no_data
        // ready.
        setContentView(R.layout.fans_list);
        initRefreshLayout();
        initAdapter();
        init();
        initActionBar();
    }

    private void init() {
        // Read once here and reused by every page request, both refresh and load-more.
        mid = getIntent().getStringExtra("mid");
        onRefreshData();
    }

    private void initActionBar() {
        mImageBack = (ImageView) findViewById(R.id.iv_back);
        mImageBack.setImageResource(R.mipmap.white_back);
        mImageBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.fans_list));
    }
    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mQuickAdapter = new FansListAdapter();
        mQuickAdapter.setOnLoadMoreListener(this);
        mQuickAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mQuickAdapter);
    }
    /**
     * 初始化刷新组件
     */
    private void initRefreshLayout() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mSwipeRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipeLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        mSwipeRefreshLayout.setSunStyle(true);
        // A pull gesture always restarts from the first page and replaces the list rather than
        // appending to it.
        mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRefreshData();
            }
        });
    }
    /**
     * 刷新初始化
     */
    public void onRefreshData() {
        // Reset first so a refresh always asks for page 1; later load-more calls continue counting
        // from here.
        PAGE_NUMBER = 1;
        MHttpParams mHttpParams = new MHttpParams()
                .putDataParams("mid", mid)
                .putDataParams("page", "list")
                .putDataParams("page_num", "" + PAGE_NUMBER)
                .putDataParams("limit", "15")
                .initParams();
        // tag(this) links the request to this activity so OkGo can cancel it by tag.
        OkGo.<ResponseBody>post(getRootUrl() + "/fans_data/fans_list")
                .tag(this)
                .upJson(mHttpParams.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String json = body.string();
                            CodeJSON codeJSON = new CodeJSON().init(json);
                            final String code = codeJSON.getString("code");
                            if ("200".equals(code)) {
                                final List data = codeJSON.getList("data");
                                // An empty first page shows the no-data image, and any non-empty
                                // page hides it again.
                                if (data.size() == 0) {
                                    iv_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    iv_no_data.setVisibility(View.GONE);
                                }
                                // Load-more stays off during the delay so a scroll cannot request
                                // page 2 before page 1 has been set.
                                mQuickAdapter.setEnableLoadMore(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQuickAdapter.setNewData(data);
                                        mSwipeRefreshLayout.finishRefresh();
                                        // Load-more is turned back on only when the first page has
                                        // at least 10 items. For example, 15 items enables it and
                                        // 8 items leaves it off, even though the page limit sent
                                        // is 15.
                                        if (data.size() >= 10) {
                                            mQuickAdapter.setEnableLoadMore(true);
                                        } else {
                                            mQuickAdapter.setEnableLoadMore(false);
                                        }
                                    }
                                }, delayMillis);
                            } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                                mSwipeRefreshLayout.finishRefresh();
                                goLogin(codeJSON);
                            } else {
                                mSwipeRefreshLayout.finishRefresh();
                                Toast.makeText(getBaseContext(), codeJSON.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the body cannot be read, the spinner is still stopped so the
                            // layout does not stay stuck refreshing.
                            mSwipeRefreshLayout.finishRefresh();
                            Toast.makeText(getBaseContext(), R.string.network_err, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void goLogin(CodeJSON codeJSON) {
        // The token is cleared before LoginActivity starts. This activity is not finished, so it
        // stays on the back stack.
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(), codeJSON.getString("msg"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before the request is built, so the first load-more after a refresh
        // asks for page_num 2.
        PAGE_NUMBER += 1;
        MHttpParams mHttpParams = new MHttpParams()
                .putDataParams("mid", mid)
                .putDataParams("page", "list")
                .putDataParams("page_num", "" + PAGE_NUMBER)
                .putDataParams("limit", "15")
                .initParams();
        OkGo.<ResponseBody>post(getRootUrl() + "/fans_data/fans_list")
                .tag(this)
                .upJson(mHttpParams.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String json = body.string();
                            CodeJSON codeJSON = new CodeJSON().init(json);
                            final String code = codeJSON.getString("code");
                            if ("200".equals(code)) {
                                loadData(codeJSON);
                            } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                                goLogin(codeJSON);
                            } else {
                                Toast.makeText(getBaseContext(), codeJSON.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Only a failure to read the body marks load-more as failed here.
                            // Error codes take the login or toast branches instead.
                            mQuickAdapter.loadMoreFail();
                        }
                    }
                });
    }

    private void loadData(CodeJSON codeJSON) {
        final List result = codeJSON.getList("data");
        // Pull-to-refresh is off while the appended page is pending, so a refresh cannot reset
        // PAGE_NUMBER and replace the data in the middle of an append. It is turned back on at the
        // end of the runnable.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Matches the "limit" of 15 sent with each request.
                final int size = 15;
                // A page shorter than the limit is treated as the last one. For example, 7 items
                // calls loadMoreEnd and then appends, while exactly 15 items appends and calls
                // loadMoreComplete so another page can be requested.
                if (size > result.size()) {
                    mQuickAdapter.loadMoreEnd();
                    mQuickAdapter.addData(result);
                } else {
                    // When isErr is false, the page is dropped, the flag is set back to true and
                    // load-more is marked failed with a toast.
                    if (isErr) {
                        mQuickAdapter.addData(result);
                        // Records the total number of items in the adapter after the append.
                        mCurrentCounter = mQuickAdapter.getData().size();
                        mQuickAdapter.loadMoreComplete();
                    } else {
                        isErr = true;
                        Toast.makeText(getBaseContext(), R.string.network_err, Toast.LENGTH_LONG).show();
                        mQuickAdapter.loadMoreFail();
                    }
                }
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, delayMillis);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
