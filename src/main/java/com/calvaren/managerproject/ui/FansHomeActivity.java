/*
 * Lists musicians page by page, 12 per request, and opens FansDetailActivity with the m_id of a
 * tapped row. A refresh comes from pull-down, first show or the "update_fans_tag" event. It builds
 * a fresh adapter, resets PAGE_NUM to 1 and requests again. Reaching the end of the list calls
 * onLoadMoreRequested, which raises PAGE_NUM and requests the next page. loadData applies each
 * page after a short delay, replacing data on page 1 and appending on later pages, then uses the
 * page size to decide whether more pages may load.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.FansHomeDataAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.listener.OnItemClickListener;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FansHomeActivity extends CodeActivity implements View.OnClickListener, SuperBaseAdapter.RequestLoadMoreListener {


    private ImageView mImageBack;
    private TextView mTitle;
    private MaterialRefreshLayout mSwipeRefreshLayout;
    /**
     * Delay in milliseconds before loadData applies a page; pull-to-refresh is disabled during it.
     */
    private int delayMillis = 500;
    private RecyclerView mRecyclerView;
    private SuperBaseAdapter fansHomeDataAdapter;

    /**
     * Page being requested; 1 means replace the adapter's data, and anything higher means append.
     */
    private int PAGE_NUM = 1;
    private Button mAddMusician;
    private boolean isErr;
    private ImageView iv_no_data;


    @Override
    protected void initView() {
        setContentView(R.layout.fans_home);
        initActionBar();
        initContent();
        // Must follow initContent, because init attaches the adapter to the RecyclerView found
        // there.
        onRefreshData();
    }

    /**
     * Creates a new adapter on every refresh, so earlier pages are dropped rather than merged with
     * page 1.
     */
    private void init() {
        fansHomeDataAdapter = new FansHomeDataAdapter();
        fansHomeDataAdapter.openLoadAnimation(3);

        //设置是否到底自动加载更多数据
        fansHomeDataAdapter.setOnLoadMoreListener(this);

        // Registering this activity as load-more listener makes the list end call
        // onLoadMoreRequested.
        mRecyclerView.setAdapter(fansHomeDataAdapter);

    }

    private void initContent() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(SuperBaseAdapter baseQuickAdapter, View view, int position) {
                // Reads the row map from the adapter's data; m_id is appended to "" so a
                // non-string id still becomes a String extra.
                Map<String, Object> item = (Map<String, Object>) baseQuickAdapter.getData().get(position);
                String mid = "";
                mid += item.get("m_id");
                Intent intent = new Intent(FansHomeActivity.this,FansDetailActivity.class);
                intent.putExtra("mid",mid);
                startActivity(intent);
            }

        });

        iv_no_data = (ImageView)findViewById(R.id.iv_no_data);

        mAddMusician = (Button)findViewById(R.id.bt_add_musician);
        mAddMusician.setOnClickListener(this);

        mSwipeRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setSunStyle(true);
        mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down takes the same path as the first show.
                onRefreshData();
            }
        });
    }

    private void initActionBar() {
        mImageBack = (ImageView)findViewById(R.id.iv_back);
        mImageBack.setImageResource(R.mipmap.white_back);
        mImageBack.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.fans_data));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.bt_add_musician://去添加
                Intent intent = new Intent(this,AddMusicianActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * init must come before requestData so that loadData writes into the new adapter.
     */
    public void onRefreshData() {
        init();
        PAGE_NUM = 1;
        requestData();
    }

    /**
     * Shares its tag with FansDetailActivity.refreshData.
     */
    @Event(tag="update_fans_tag")
    public void refresh(){
        onRefreshData();
    }

    private void requestData() {
        // page_num is sent as text; limit "12" matches the 12-row threshold in loadData that
        // enables load more.
        MHttpParams params =  new  MHttpParams().putDataParams("page_num", PAGE_NUM+"").putDataParams("limit","12").initParams();
        String urlStr = getRootUrl()+"/fans_data/musician_list";
        PostRequest req = OkGo.post(urlStr).tag(this).upJson(params.toJson());
        req.execute(new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, Call call, okhttp3.Response response) {
                String result = null;
                try {
                    result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    if("200".equals(code)){
                        loadData(json);
                    }else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                        // Error paths stop the refresh spinner at once; the success path does so
                        // inside the delayed runnable in loadData.
                        mSwipeRefreshLayout.finishRefresh();
                        goLogin(json);
                    }else{
                        mSwipeRefreshLayout.finishRefresh();
                        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mSwipeRefreshLayout.finishRefresh();
                }


            }
        });
    }

    private void loadData(CodeJSON json) {
        // The placeholder image shows only when the first page is empty; an empty later page keeps
        // the existing list visible.
        final List data = json.getList("data");
        /*如果没有数据*/
        if (data.size() == 0 && PAGE_NUM == 1){
            iv_no_data.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            iv_no_data.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after delayMillis. Example of the load-more decision below: 12 rows enable
                // it, 5 rows disable it, and 10 rows leave the current setting unchanged.
                if (PAGE_NUM == 1) fansHomeDataAdapter.setNewData(data); else fansHomeDataAdapter.addData(data);
                mSwipeRefreshLayout.finishRefresh();
                isErr = false;
                //加载更多功能的代码
                if (data.size() >= 12) {
                    fansHomeDataAdapter.setEnableLoadMore(true); //不调用此方法 也可以刷新 但是没有加载更多的数据
                } else {
                    if (data.size() <= 7) {
                        //某些原因不想触发上拉加载
                        fansHomeDataAdapter.setEnableLoadMore(false);
                    } else {
                        if (data.size() == 0) {
                            //数据全部加载完毕
                            fansHomeDataAdapter.loadMoreComplete();
                        }
                    }
                }

                // Pull-to-refresh is turned back on only once the page has been applied.
                mSwipeRefreshLayout.setEnabled(true);

            }
        }, delayMillis);
    }

    /**
     * Clears the stored token before opening LoginActivity; this screen is not finished and stays
     * beneath it.
     */
    private void goLogin(CodeJSON json) {
        /*没有登录*/
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(FansHomeActivity.this,LoginActivity.class);
        startActivity(intent);
    }
    @Override
    public void onLoadMoreRequested() {
        // Raised before the request so that loadData sees a page above 1 and appends.
        PAGE_NUM++; //页码增加加载更多
        requestData();
    }
}
