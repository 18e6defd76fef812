/*
 * Shows the list of tickets still in the "checking" state, fetched page by page from a server
 * whose base address is read from url.txt in the cache directory. Creating the view registers the
 * fragment on the event bus and runs a first refresh. A refresh loads page 1 and replaces the
 * list, while the adapter's load-more callback appends later pages; both post JSON with page_num,
 * status and a limit of 10. A non-empty page 1 is written to nocheck.json, and that file is handed
 * to readDataByFile instead when no network is available. PAGE_NUMBER, isErr and the adapter's
 * footer state are shared by the refresh and load-more paths.
 */
package com.calvaren.managerproject.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.okgo.OkGo;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.UserCheckTicketListAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.listener.OnItemClickListener;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.FileUtils;
import com.calvaren.managerproject.framwork.utils.NetUtils;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.CheckTicketDetailActivity;
import com.calvaren.managerproject.ui.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * getType supplies the status sent with every request, and initAdapter registers this fragment as
 * the adapter's load-more listener, so onLoadMoreRequested is called from the list footer.
 */
public class NoCheckTicketFragment extends BaseCheckTicketFragment {
    private MaterialRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private UserCheckTicketListAdapter mUserCheckTicketListAdapter;
    /**
     * Only copied into mCurrentCounter after a refresh; the size actually requested is the
     * separate "limit" of 10 built in getParams.
     */
    private static final int PAGE_SIZE = 6;
    private static final String TAG="NoCheckTicketFragment";
    private ImageView iv_no_data;
    private SharedPreferences sp;
    private String sp_station;
    /**
     * Holds the last non-empty page 1: loadData writes it and onRefreshData reads it when offline.
     */
    File noCheckTicketFile=new File(FileUtils.getCacheDir(),"nocheck.json");

    @Override
    protected String getType() {
        return "checking";
    }
    /**
     * A Handler built without a looper binds to the thread that calls this method, so the refresh
     * runs on that thread half a second later.
     */
    @Event(tag = "isSyn_data_tag")
    public void updateIsSyn(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshData();
            }
        },500);
    }
    private boolean shouldRefresh=true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Undone by the unregister call in onDestroy, so sync events reach the fragment from the
        // first view creation until it is destroyed.
        EventBus.register(this);
        return getContentView();
    }

    /**
     * The order matters: onRefreshData touches both the refresh layout and the adapter, so both
     * must exist before it runs.
     */
    private View getContentView() {
        View view = UIUtils.inflate(R.layout.check_ticket_view);
        initRefreshLayout(view);
        initAdapter();
        onRefreshData();
        return view;
    }

    private void initRefreshLayout(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        mSwipeRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setSunStyle(true);
        iv_no_data=(ImageView)view.findViewById(R.id.iv_no_data);
        // Starts hidden; loadData shows it only when page 1 comes back empty.
        iv_no_data.setVisibility(View.GONE);
        mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRefreshData();

            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initAdapter() {
        mUserCheckTicketListAdapter = new UserCheckTicketListAdapter();
        mUserCheckTicketListAdapter.setOnLoadMoreListener(this);
        mUserCheckTicketListAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mUserCheckTicketListAdapter);
        mCurrentCounter = mUserCheckTicketListAdapter.getData().size();
        // Row values come from server JSON maps; concatenating with "" turns a missing key into
        // the text "null" instead of throwing, so the detail screen can receive that text.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(SuperBaseAdapter adapter, View view, int position) {
                NoCheckTicketFragment.this.position=position;
                List<Map<String, Object>> data = mUserCheckTicketListAdapter.getData();
                String s_id=data.get(position).get("s_id")+"";
                String img=data.get(position).get("img")+"";
                String title=data.get(position).get("title")+"";
                Intent intent = new Intent(UIUtils.getContext(), CheckTicketDetailActivity.class);
                intent.putExtra("station_id",s_id);
                intent.putExtra("title",title);
                intent.putExtra("img",img);
                startActivity(intent);
            }
        });
    }
    private int PAGE_NUMBER;
    @Override
    public void onLoadMoreRequested() {
        // A refresh resets the counter to 1, so the first load-more after it asks for page 2.
        PAGE_NUMBER++;
        MHttpParams params = getParams(PAGE_NUMBER);
        Log.e(TAG,params.toJson());
        // Unlike the refresh, this response's code field is not checked; only its data list is
        // read and appended.
        OkGo
                .post(FileUtils.readString(new File(FileUtils.getCacheDir(), "url.txt").getAbsolutePath()) + "/check_ticket/list")
                .tag(this)
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String json=body.string();
                            final List<Map<String, Object>> result = new CodeJSON().init(json).getList("data");
                            // Pull-to-refresh is switched off until the delayed block runs, so a
                            // refresh cannot replace the list while this page is still pending;
                            // the end of that block turns it back on.
                            mSwipeRefreshLayout.setEnabled(false);
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A page of fewer than 10 rows, the "limit" of 10, is the
                                    // last page; its rows are still appended after the footer
                                    // switches to "no more".
                                    if (10 > result.size()) {
                                        //没有更多数据
                                        mUserCheckTicketListAdapter.loadMoreEnd();
                                        mUserCheckTicketListAdapter.addData(result);
                                    } else {
                                        if(isErr){
                                            mUserCheckTicketListAdapter.addData(result);
                                            mCurrentCounter = mUserCheckTicketListAdapter.getData().size();
                                            mUserCheckTicketListAdapter.loadMoreComplete();
                                        } else {
                                            isErr=true;
                                            Toast.makeText(getContext(), R.string.network_err,Toast.LENGTH_LONG).show();
                                            mUserCheckTicketListAdapter.loadMoreFail();
                                        }
                                    }
                                    mSwipeRefreshLayout.setEnabled(true);
                                }
                            },delayMillis);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The page can be asked for again from the footer.
                            PAGE_NUMBER--;
                            mUserCheckTicketListAdapter.loadMoreFail();
                        }
                    }
                });

    }
    /**
     * Pause before results are applied, shared by the refresh and load-more paths.
     */
    private int delayMillis = 150;
    /**
     * Called on first view creation, on the pull gesture and after the sync event, so all three
     * take the same online or offline path.
     */
    public void onRefreshData() {
        if (NetUtils.isNetworkAvailable(getActivity())) {
            //有网络
            mSwipeRefreshLayout.autoRefresh();
            mUserCheckTicketListAdapter.setEnableLoadMore(true);
            requestDataToNet();
        } else {
            //没有网络
            mSwipeRefreshLayout.finishRefresh();
            // Offline, paging is turned off on both the layout and the adapter, since later pages
            // can only come from the server.
            mSwipeRefreshLayout.setLoadMore(false);
            mUserCheckTicketListAdapter.setEnableLoadMore(false);
            readDataByFile(noCheckTicketFile,mUserCheckTicketListAdapter);
        }
    }
    private void requestDataToNet() {
        sp=getActivity().getSharedPreferences("station", Context.MODE_PRIVATE);
        sp_station=sp.getString("station_id","");
        // Every refresh starts again from page 1, whatever page load-more had reached.
        PAGE_NUMBER = 1;
        MHttpParams params = getParams(PAGE_NUMBER);
        File file=new File(FileUtils.getCacheDir(),"url.txt");
        // The base address is read from url.txt on each request, so a change to that file affects
        // the next call.
        String url=FileUtils.readString(file.getAbsolutePath());
        OkGo
                .post(url+"/check_ticket/list")
                .tag(this)
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String result=body.string();
                            CodeJSON json=new CodeJSON().init(result);
                            String code=json.getString("code");
                            // The code is compared as a string; "200" loads the list, the three
                            // session codes send the user to login, and any other code leaves the
                            // list as it was, stops the spinner and shows the server's message.
                            if("200".equals(code)){
                                loadData(json);
                            } else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                                goLogin(json);
                            } else {
                                mSwipeRefreshLayout.finishRefresh();
                                Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) { e.printStackTrace();
                            mSwipeRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network and parse failures run JsonCallback's own handling first, then
                        // end the spinner with the list unchanged.
                        super.onError(call, response, e);
                        mSwipeRefreshLayout.finishRefresh();
                    }
                });
    }
    /**
     * Shows the server's message and clears the stored token before opening the login screen; this
     * fragment is not closed.
     */
    private void goLogin(CodeJSON json) {
        Toast.makeText(getContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        UserManager.getInstance().clearToken();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }
    /**
     * Runs only for code "200". An empty list swaps in the no-data image and skips the cache
     * write, so nocheck.json keeps the last non-empty page.
     */
    private void loadData(CodeJSON json) {
        final List<Map<String, Object>> data=json.getList("data");
        if(data.size()==0){
            mRecyclerView.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            writeDataToFile(noCheckTicketFile,data);
        }
        // Paging is held off during the delay, so a load-more cannot fire before the new rows are
        // in place.
        mUserCheckTicketListAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCheckTicketListAdapter.setNewData(data);
                // Set to PAGE_SIZE (6) whatever the number of rows actually received.
                mCurrentCounter = PAGE_SIZE;
                mSwipeRefreshLayout.finishRefresh();
                // Kept true, so the next full page is appended rather than dropped as an error.
                isErr=true;
                // Fewer than 4 rows hides the load-more footer, 4 to 9 rows shows "no more", and
                // a full page of 10 leaves paging on; for example 3 rows gives no footer, 9 rows
                // gives "no more".
                if(data.size()<4){
                    mUserCheckTicketListAdapter.setEnableLoadMore(false);
                } else if(data.size()<10) {
                    mUserCheckTicketListAdapter.loadMoreEnd();
                    mSwipeRefreshLayout.finishRefreshLoadMore();
                } else {
                    mUserCheckTicketListAdapter.setEnableLoadMore(true);
                }
            }
        },delayMillis);
    }
    private int position;
    private boolean isErr = true;
    private int mCurrentCounter = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.unregister(this);
    }

    /**
     * All values are sent as strings; for example page 2 gives page_num "2", status "checking" and
     * limit "10".
     */
    private MHttpParams getParams(int PAGE_NUM) {
        return new MHttpParams().putDataParams("page_num", PAGE_NUM + "").putDataParams("status", getType())
                .putDataParams("limit", "10").initParams();
    }
}
