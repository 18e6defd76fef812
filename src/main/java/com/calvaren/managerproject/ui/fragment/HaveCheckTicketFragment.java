/*
 * Shows the tickets with status "end" in a list, loaded 10 per page from a POST to
 * /check_ticket/list under the base URL kept in url.txt. onRefreshData loads page 1 from the
 * network when connected; otherwise the adapter is filled from havecheck.json, which each
 * non-empty first page overwrites. Pull-to-refresh, the isSyn_data_tag event and view creation all
 * go through onRefreshData. onLoadMoreRequested, called by the adapter at the end of the list,
 * fetches the next page and appends it. The server's code decides whether data is shown, a new
 * login is forced or the server message is shown, and tapping a row opens
 * CheckTicketDetailActivity.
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
import com.lzy.okgo.request.PostRequest;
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

public class HaveCheckTicketFragment extends BaseCheckTicketFragment {

    private static final String TAG = "NoCheckTicketFragment";
    /**
     * Only assigned to mCurrentCounter after a refresh; the size of a requested page is the limit
     * of 10 set in getParams.
     */
    private static final int PAGE_SIZE = 6;
    private MaterialRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView iv_no_data;
    private UserCheckTicketListAdapter mUserCheckTicketListAdapter;
    private SharedPreferences sp;
    private String sp_station;
    /**
     * The page last requested: set to 1 by requestDataToNet, raised by onLoadMoreRequested, and
     * lowered again when a page body cannot be read.
     */
    private int PAGE_NUMBER;
    /**
     * Holds the first page for offline use; written by loadData and read by onRefreshData when
     * there is no network.
     */
    File haveCheckTicketFile = new File(FileUtils.getCacheDir(),"havecheck.json");
    private boolean shouldRefresh = true;
    /**
     * The row last tapped, stored by the item click listener.
     */
    private int position;
    //延迟时间
    private int delayMillis = 150;
    //滑动到最底部加载更多的一个判断
    private int mCurrentCounter = 0;
    /**
     * Set to true after every refresh and in its own else branch; it decides whether a full extra
     * page is appended or the load-more footer fails.
     */
    private boolean isErr = true;

    @Override
    protected String getType() {
        // Sent as the status parameter of every list request.
        return "end";
    }

    /**
     * Called through EventBus for this tag; a Handler created on the calling thread runs
     * onRefreshData 500 ms later.
     */
    @Event(tag = "isSyn_data_tag")
    public void updateIsSyn(){
        //刷新加一个0.5秒的延时
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshData();
            }
        }, 500);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered each time the view is created; onDestroy unregisters it.
        EventBus.register(this);
        return getContentView();
    }

    /**
     * The refresh layout and adapter must exist before onRefreshData runs, since it uses both.
     */
    private View getContentView() {
        View view = UIUtils.inflate(R.layout.check_ticket_view);
        initRefreshLayout(view);
        initAdapter();
        onRefreshData();
        return view;
    }

    private void initRefreshLayout(View view) {
        mRecyclerView = view.findViewById(R.id.rv_list);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setSunStyle(true);
        //空缺数据
        iv_no_data = view.findViewById(R.id.iv_no_data);
        // Stays hidden until loadData receives an empty first page.
        iv_no_data.setVisibility(View.GONE);
        //下拉刷新
        mSwipeRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                onRefreshData();
            }
        });
        //默认垂直的列表
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initAdapter() {
        mUserCheckTicketListAdapter = new UserCheckTicketListAdapter();
        mUserCheckTicketListAdapter.setOnLoadMoreListener(this);
        //动画效果0为默认，1~5效果
        mUserCheckTicketListAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mUserCheckTicketListAdapter);
        // The adapter has just been created with no rows, so this starts at its current size,
        // normally 0.
        mCurrentCounter = mUserCheckTicketListAdapter.getData().size();

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(SuperBaseAdapter adapter, View view, int position) {
                // Concatenating with "" turns a missing key into the text "null" rather than a
                // null extra.
                HaveCheckTicketFragment.this.position = position;
                List<Map<String, Object>> list = mUserCheckTicketListAdapter.getData();
                String s_id = list.get(position).get("s_id")+"";
                String img = list.get(position).get("img")+"";
                String title = list.get(position).get("title")+"";
                Intent intent = new Intent(UIUtils.getContext(), CheckTicketDetailActivity.class);
                intent.putExtra("station_id",s_id);
                intent.putExtra("img",img);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {

        // The page number is raised before the request; after a refresh has set it to 1, the first
        // load-more asks for page 2.
        PAGE_NUMBER++;
        MHttpParams params = getParams(PAGE_NUMBER);
        Log.e(TAG, params.toJson() );
        // The base URL is read from url.txt for each request, so a URL saved in the meantime is
        // used at once.
        OkGo.<ResponseBody>post(FileUtils.readString(new File(FileUtils.getCacheDir(), "url.txt").getAbsolutePath()) + "/check_ticket/list")
                .tag(this)
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>(){
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String json = body.string();
                            CodeJSON codeJSON = new CodeJSON().init(json);
                            final List<Map<String, Object>> list = codeJSON.getList("data");
                            // Pull-to-refresh is turned off while the page is applied delayMillis
                            // later, and turned back on at the end of that runnable, so a refresh
                            // cannot replace the list in the middle of an append.
                            mSwipeRefreshLayout.setEnabled(false);
                            mRecyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 10 matches the "limit" sent in getParams. A page of fewer
                                    // items, e.g. 7, is still appended, but it ends paging.
                                    if (10 > list.size() ) {
                                        //不够一页就显示没有更多数据布局
                                        mUserCheckTicketListAdapter.loadMoreEnd();
                                        mUserCheckTicketListAdapter.addData(list);
                                    } else {
                                        // isErr stays true after a load, so a full page is
                                        // appended.
                                        if (isErr) {
                                            mUserCheckTicketListAdapter.addData(list);
                                            // Keeps the row count in step with the adapter after
                                            // an append.
                                            mCurrentCounter = mUserCheckTicketListAdapter.getData().size();
                                            mUserCheckTicketListAdapter.loadMoreComplete();
                                        } else {
                                            isErr = true;
                                            Toast.makeText(getContext(), R.string.network_err, Toast.LENGTH_LONG).show();
                                            mUserCheckTicketListAdapter.loadMoreFail();
                                        }
                                    }
                                    mSwipeRefreshLayout.setEnabled(true);
                                }
                            }, delayMillis);
                        } catch (IOException e) {
                            // Raised when the response body cannot be read as text.
                            e.printStackTrace();
                            // The page can be asked for again from the footer.
                            PAGE_NUMBER--;
                            mUserCheckTicketListAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 如果有网就请求数据，如果没有用加载缓存文件的数据
     */
    public void onRefreshData(){
        // Online, load-more is enabled and page 1 is requested; offline, the spinner stops and the
        // cached first page is shown instead.
        if (NetUtils.isNetworkAvailable(getActivity())) {
            mUserCheckTicketListAdapter.setEnableLoadMore(true);
            requestDataToNet();
        } else {
            mSwipeRefreshLayout.finishRefresh();
            readDataByFile(haveCheckTicketFile,mUserCheckTicketListAdapter);
        }
    }

    /**
     * 请求数据
     */
    private void requestDataToNet() {
        // The station id is read again into sp_station on every refresh.
        sp = getActivity().getSharedPreferences("station", Context.MODE_PRIVATE);
        sp_station = sp.getString("station_id", "");

        // A refresh always restarts paging from page 1, so a later load-more continues from page
        // 2.
        PAGE_NUMBER=1;
        MHttpParams params = getParams(PAGE_NUMBER);
        File file = new File(FileUtils.getCacheDir(), "url.txt");
        String url = FileUtils.readString(file.getAbsolutePath());
        OkGo.<ResponseBody>post(url+"/check_ticket/list")
                .tag(this)
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>(){
                    @Override
                    public void onSuccess(ResponseBody body, Call call, Response response) {
                        try {
                            String json = body.string();
                            CodeJSON codeJSON = new CodeJSON().init(json);
                            // The response code is read as text so it can be compared with string
                            // constants.
                            String code = codeJSON.getString("code");
                            // The server code is compared as text. Codes 3008, 2005 and 2012 force
                            // a new login; any other code leaves the list as it is, stops the
                            // spinner and shows the server's message.
                            if ("200".equals(code)) {
                                loadData(codeJSON);
                            } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                                  goLogin(codeJSON);
                            } else {
                                mSwipeRefreshLayout.finishRefresh();
                                Toast.makeText(getContext(), codeJSON.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            mSwipeRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request only stops the spinner; the list and the cache file
                        // stay as they were.
                        mSwipeRefreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * 返回码为3008、2005、2012时执行这个方法,
     * 强制退出并进行登录操作
     * @param codeJSON 服务器返回的数据
     */
    private void goLogin(CodeJSON codeJSON) {
        Toast.makeText(getContext(),codeJSON.getString("msg"),Toast.LENGTH_SHORT).show();
        // The token is cleared before LoginActivity opens; the activity holding this fragment is
        // not finished here.
        UserManager.getInstance().clearToken();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivity(intent);
    }

    private void loadData(CodeJSON codeJSON) {
        final List<Map<String, Object>> list = codeJSON.getList("data");
        // An empty first page hides the list and does not touch the cache, so the offline view
        // keeps the last non-empty page.
        if (list.size() == 0 ) {
            mRecyclerView.setVisibility(View.GONE);
            iv_no_data.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            iv_no_data.setVisibility(View.GONE);
            writeDataToFile(haveCheckTicketFile, list);
        }
        //设置新数据时禁用上拉加载
        mUserCheckTicketListAdapter.setEnableLoadMore(false);

        // The adapter is updated delayMillis (150 ms) later through a Handler on the calling
        // thread, after load-more was turned off above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCheckTicketListAdapter.setNewData(list);
                // Set to PAGE_SIZE (6) rather than to the number of rows received.
                mCurrentCounter = PAGE_SIZE;
                mSwipeRefreshLayout.finishRefresh();
                isErr = true;
                // The thresholds are: under 4 items, no footer (e.g. 3); 4 to 9 items, "no more
                // data" (e.g. 8); a full page of 10, load-more stays on.
                if (list.size() < 4) {
                    //第一页数据太少就不显示底部的More了
                    mUserCheckTicketListAdapter.setEnableLoadMore(false);
                } else if (list.size() < 10 ) {
                    //第一页不够一页就显示没有更多数据布局
                    mUserCheckTicketListAdapter.loadMoreEnd();
                    // Stops the layout's load-more indicator along with the adapter's "no more
                    // data" state.
                    mSwipeRefreshLayout.finishRefreshLoadMore();
                }  else {
                    //第一页多于10条开启上拉加载
                    mUserCheckTicketListAdapter.setEnableLoadMore(true);

                }
            }
        }, delayMillis);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the EventBus.register in onCreateView.
        EventBus.unregister(this);
    }

    /**
     * 获取请求参数
     * @param pageNumber 页数
     */
    private MHttpParams getParams(int pageNumber) {
        // Builds, for example, page_num "2", status "end" and limit "10" as data parameters, then
        // returns the result of initParams, which the callers send as JSON.
        return new MHttpParams().putDataParams("page_num",pageNumber+"")
                .putDataParams("status",getType())
                .putDataParams("limit","10")
                .initParams();//初始化
    }

}
