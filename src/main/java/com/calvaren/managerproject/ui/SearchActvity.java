/*
 * Runs a live ticket search: each edit of the text field, when the "type" extra is "online" and
 * the text is non-empty, posts a JSON query, and the reply's "data" list fills the RecyclerView.
 * The "search" extra picks the mode: "show" uses UserCheckTicketListAdapter and the search_tour
 * path, and a tap opens CheckTicketDetailActivity. Any other value uses TicketItemAdapter and
 * search_order with s_id, and a tap opens OrderTicketListActivity. initView sets the type and
 * adapter that later requests and taps rely on. The soft keyboard is raised on start, hidden on
 * scroll or item tap, and restored by tapping the field.
 */
package com.calvaren.managerproject.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.TicketItemAdapter;
import com.calvaren.managerproject.framwork.adapter.UserCheckTicketListAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.listener.OnItemClickListener;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.KeybordS;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SearchActvity extends CodeActivity implements TextWatcher, View.OnClickListener {

    private EditText et_search;
    private TextView tv_cancle;
    private RecyclerView mRecyclerView;
    private TextView mContent;
    private ImageView mNoData;
    private SuperBaseAdapter adapter;
    /**
     * content always holds the latest field text; replies are checked against it so only the
     * newest query is shown.
     */
    private String content, onLineOffLine, station_id;
    /**
     * Static, so shared by every instance of this screen; reset to 0 on each text change and sent
     * as page_num.
     */
    private static int PAGE_NUMBER = 0;
    private int mCurrentCounter = 0;
    private boolean isErr = true;
    private String s_id;
    private String type;
    private int position;
    /**
     * Delay before the adapter gets new rows; at 0 the update still runs through the view's
     * message queue rather than inline.
     */
    private int delayMillis = 0;

    /**
     * Must run before any request, because requestData and getUrl read type and adapter, which are
     * only set here. Outside "show" mode the label starts as the search text followed by an empty
     * pair of quotes.
     */
    protected void initActionBar() {
        et_search = (EditText) findViewById(R.id.et_search_content);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        mContent = (TextView) findViewById(R.id.tv_search_content);
        type = getIntent().getStringExtra("search");
        if ("show".equals(type)) {
            et_search.setHint(getResources().getString(R.string.search_show_hint));
            adapter = new UserCheckTicketListAdapter();
        } else {
            et_search.setHint(getResources().getString(R.string.search_hint));
            mContent.setText(getResources().getString(R.string.search) + "\"" + "\"");
            adapter = new TicketItemAdapter();
        }
        et_search.addTextChangedListener(this);
        et_search.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    /**
     * toggleSoftInput flips the keyboard state, so the isSoftInputShow check keeps it from closing
     * a keyboard that is already open.
     */
    protected void init() {
        onLineOffLine = getIntent().getStringExtra("type");
        s_id = getIntent().getStringExtra("s_id");
        if (!KeybordS.isSoftInputShow(this)) {
            //自动弹出输入法
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyboard is closed only if shown, so no close call is made when it is already
        // hidden.
        if (KeybordS.isSoftInputShow(this)) {
            KeybordS.closeKeybord(et_search, getBaseContext());
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.search_ticket_activity);
        mNoData = (ImageView) findViewById(R.id.iv_no_data);
        // The no-data image shows until the first edit, which hides it and shows the list.
        mNoData.setVisibility(View.VISIBLE);
        initActionBar();
        init();
        initAdapter();
    }

    private void initAdapter() {

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(UIUtils.getContext()));
        // View.OnScrollChangeListener exists only from API 23, so on older devices scrolling
        // leaves the keyboard up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Dropping focusability stops the field from taking focus back while the list
                    // is scrolled; a tap on the field gives it back (see onClick).
                    et_search.setFocusable(false);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = getCurrentFocus();
                    if (focused != null) {
                        inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0); //强制隐藏键盘
                    }
                }
            });
        }
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(final SuperBaseAdapter adapter, View v, final int position) {
                // Same focus and keyboard handling as on scroll, so a tapped row is not left
                // behind the keyboard.
                et_search.setFocusable(false);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    inputManager.hideSoftInputFromWindow(focused.getWindowToken(), 0); //强制隐藏键盘
                }
                // A worker thread waits 50 ms and then hands the click back to the UI thread,
                // where the adapter and startActivity are used.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // short pause before handling the click on the UI thread
                        SystemClock.sleep(50);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each adapter item is treated as a map of the row's JSON fields.
                                Map<String, Object> data = (Map<String, Object>) adapter.getItem(position);
                                if ("show".equals(type)) {
                                    SearchActvity.this.position = position;
                                    // String concatenation turns a missing s_id into the text
                                    // "null" rather than a null reference.
                                    station_id = "" + data.get("s_id");
                                    goCheckTicketDetail();
                                } else {
                                    Intent intent = new Intent(UIUtils.getContext(), OrderTicketListActivity.class);
                                    intent.putExtra("mobile", "" + data.get("mobile"));
                                    // The tab name joins a prefix with the s_id extra, e.g. s_id
                                    // "12" gives "performance_12".
                                    intent.putExtra("tabName", "performance_" + s_id);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Each change in online mode sends a new request, so fast typing can leave several in flight;
     * the content check in onSuccess keeps only the reply for the current text. Empty text sends
     * nothing.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
        PAGE_NUMBER = 0;
        content = et_search.getText().toString();
        mContent.setText(getResources().getString(R.string.search) + "\"" + content + "\"");
        if ("online".equals(onLineOffLine) && !"".equals(content)) {
            requestData(content);
        }
    }

    /**
     * Called for the "check_ticket_tag" event; it reruns the current query without the empty-text
     * check that onTextChanged applies.
     */
    @Event(tag = "check_ticket_tag")
    public void refreshData() {
        if ("online".equals(onLineOffLine)) {
            requestData(content);
        }
    }

    /**
     * The parameter shadows the field, so the callback can compare the text this request was made
     * for with the text now in the field.
     */
    private void requestData(String content) {
        MHttpParams params = getmHttpParams(content);
        //加载网络数据
        OkGo.post(getUrl())
                .upJson(params.toJson())
                .execute(new JsonCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody responseBody, Call call, Response response) {
                        try {
                            String result = responseBody.string();
                            // A reply to text no longer in the field is dropped, so a slower
                            // earlier query cannot replace the current results.
                            if (!TextUtils.equals(content, SearchActvity.this.content)) {
                                return;
                            }
                            CodeJSON codeJSON = new CodeJSON().init(result);
                            final List<Map<String, Object>> list = getList(codeJSON);
                            // An empty result swaps the list for the no-data image, but the
                            // adapter below is still given the empty list.
                            if (list.size() == 0) {
                                mRecyclerView.setVisibility(View.GONE);
                                mNoData.setVisibility(View.VISIBLE);
                            }
                            mRecyclerView.postDelayed(new Runnable() {
                                public void run() {
                                    // The adapter is attached again on each reply, then cleared
                                    // before the new rows go in, so results replace rather than
                                    // append.
                                    mRecyclerView.setAdapter(adapter);
                                    adapter.removeAllView();
                                    adapter.setNewData(list);
                                }
                            }, delayMillis);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Both modes send key, page_num and a limit of "5"; only the order search adds s_id. E.g.
     * typing "ab" on page 0 sends key "ab", page_num "0", limit "5".
     */
    private MHttpParams getmHttpParams(String content) {
        MHttpParams params;

        if ("show".equals(type)) {
            params = new MHttpParams()
                    .putDataParams("key", content)
                    .putDataParams("page_num", "" + PAGE_NUMBER)//分页起始值
                    .putDataParams("limit", "5")
                    .initParams();
        } else {
            params = new MHttpParams()
                    .putDataParams("key", content)
                    .putDataParams("page_num", "" + PAGE_NUMBER)//分页起始值
                    .putDataParams("limit", "5")
                    .putDataParams("s_id", s_id)
                    .initParams();
        }
        return params;
    }

    /**
     * Reads the reply's "data" array; the callback relies on each element being a map.
     */
    private List getList(CodeJSON codeJSON) {
        return codeJSON.getList("data");
    }

    /**
     * Both endpoints hang off the base URL from getRootUrl, chosen by the same "show" test as the
     * adapter and parameters.
     */
    private String getUrl() {
        String path;
        if ("show".equals(type)) {
            path = getRootUrl() + "/check_ticket/search_tour";
        } else {
            path = getRootUrl() + "/check_ticket/search_order";
        }
        return path;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.et_search_content:
                // Scrolling and item taps clear focusability, so a tap on the field must re-enable
                // touch focus before the keyboard can open.
                et_search.setFocusableInTouchMode(true);
                KeybordS.openKeybord(et_search, getBaseContext());
                break;
            case R.id.tv_cancle:
                if (KeybordS.isSoftInputShow(this)) {
                    KeybordS.closeKeybord(et_search, getBaseContext());
                }
                // The keyboard is closed before finishing so it does not stay up over the previous
                // screen.
                this.finish();
                break;
        }
    }

    private void goCheckTicketDetail() {
        Intent intent = new Intent(UIUtils.getContext(), CheckTicketDetailActivity.class);
        intent.putExtra("station_id", station_id);
        startActivity(intent);
        // The search screen is finished after opening the detail view, so Back leads past it.
        this.finish();
    }
}
