/*
 * Lists the child accounts of the station given in the "station_id" intent extra in a three-column
 * grid and adds or deletes them through server calls. initView builds the views in a fixed order,
 * then init posts station_id to child_account_list and initData gives the returned list to the
 * adapter. Adapter position 0 acts as the add entry. A long press on any other row puts every
 * visible row into delete mode with a shake and a delete icon, which the "取消" button or a
 * successful delete ends. Responses with code 3008, 2005 or 2012 clear the token and open
 * LoginActivity.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.LocalChildItemAdapter;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.animation.ShakeAnimation;
import com.calvaren.managerproject.framwork.callback.DialogCallback;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.listener.OnItemClickListener;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.calvaren.managerproject.view.BlurPopWin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AddChildAccountActivity extends CodeActivity implements View.OnClickListener {

    private static final String TAG = "AddChildAccountActivity";
    private ImageView mImageBack;
    private TextView mTitle;
    private LocalChildItemAdapter mQuickAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows from the last list response; the delete handlers index into it by adapter position.
     */
    private List<Map<String, Object>> data;
    private Button mButtonAddAccount;
    private TextView mCancle;
    /**
     * Shake animations of the rows now in delete mode, kept so they can all be stopped together.
     */
    private List<ShakeAnimation> shakes = new ArrayList<>();
    /**
     * Read from the intent in init and sent with both the list request and the add request.
     */
    private String station_id;
    private EditText et_phone;
    private ImageView iv_no_data;

    protected void initActionBar() {
        mImageBack = (ImageView) findViewById(R.id.iv_back);
        mImageBack.setImageResource(R.mipmap.white_back);
        mImageBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.add_child_account));
        mCancle = (TextView) findViewById(R.id.tv_right);
        mCancle.setText("取消");
        // The cancel button stays hidden until a long press enters delete mode.
        mCancle.setVisibility(View.GONE);
        mCancle.setOnClickListener(this);
    }

    protected void init() {
        // The list view is restored before each load, because an earlier empty result may have
        // swapped in the no-data image; init runs again after each successful add.
        iv_no_data.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        station_id = getIntent().getStringExtra("station_id");
        MHttpParams params = new MHttpParams().putDataParams("station_id", station_id).initParams();
        PostRequest postRequest = OkGo.post(getRootUrl() + "/check_ticket/child_account_list")
                .upJson(params.toJson());
        postRequest.execute(new JsonCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody body, Call call, Response response) {
                try {
                    // A failed body read only prints the stack trace and leaves the list as it
                    // was.
                    String result = body.string();
                    initData(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData(String result) {
        CodeJSON json = new CodeJSON().init(result);
        String code = json.getString("code");
        // On "200" the list is replaced with the response's data array. An empty array swaps in
        // the no-data image, and setNewData hands the list to the adapter either way.
        if ("200".equals(code)) {
            if (data == null)
                data = json.getList("data");
            else {
                data.clear();
                data = json.getList("data");
            }
            if (data.size() == 0) {
                iv_no_data.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
            mQuickAdapter.setNewData(data);
        } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
            goLogin(json);
        } else {
            Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        }

    }

    private void goLogin(CodeJSON json) {
        //重新登录
        UserManager.getInstance().clearToken();
        // This activity is not finished, so it stays on the back stack under LoginActivity.
        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.add_child_account);
        // Order matters here: initRefreshLayout finds mRecyclerView, which initAdapter needs, and
        // iv_no_data must be found before init uses it.
        initRefreshLayout();
        initAdapter();

        mButtonAddAccount = (Button) findViewById(R.id.bt_add_account);
        iv_no_data = (ImageView) findViewById(R.id.iv_no_data);
        mButtonAddAccount.setOnClickListener(this);

        initActionBar();
        init();
    }

    private void initAdapter() {
        mQuickAdapter = new LocalChildItemAdapter();
        mQuickAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mQuickAdapter);

        //RecyclerView处理点击事件
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemLongClick(SuperBaseAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                // Position 0 is the add entry, so a long press there does nothing and a plain
                // click there opens the add dialog.
                if (position == 0) {
                    return;
                }
                removeItemView(position);
                mCancle.setVisibility(View.VISIBLE);
            }

            @Override
            public void SimpleOnItemClick(SuperBaseAdapter adapter, View view, int position) {
                if (position == 0) { //添加账号
                    addAccount();
                }
            }
        });
    }

    //使手机号可以删除
    private void removeItemView(final int position) {
        // The shakes are rebuilt on every long press. Only the rows on screen are child views, so
        // each child is paired with its data item by its adapter position, not by its child index.
        shakes.clear();
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            final View item = mRecyclerView.getChildAt(i);
            // Position 0, the add entry, gets neither a delete icon nor a shake.
            if (mRecyclerView.getChildAdapterPosition(item) > 0) {
                ImageView img = (ImageView) item.findViewById(R.id.iv_delete);
                img.setVisibility(View.VISIBLE);
                ShakeAnimation shake = new ShakeAnimation();
                shake.shakeAnimation(item);
                shakes.add(shake);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 每个删除按钮对应自己所在的条目，按点击时的位置取
                        final int index = mRecyclerView.getChildAdapterPosition(item);
                        // The row's active_id and phone come from data at that position and go out
                        // as the delete request's active_id and mobile.
                        String active_id = "" + data.get(index).get("active_id");
                        String mobile = "" + data.get(index).get("phone");
                        MHttpParams params = new MHttpParams()
                                .putDataParams("active_id", active_id)
                                .putDataParams("mobile", mobile)
                                .initParams();
                        PostRequest postRequest = OkGo.post(getRootUrl() + "/check_ticket/delete_account")
                                .upJson(params.toJson());
                        postRequest.execute(new DialogCallback<ResponseBody>(AddChildAccountActivity.this) {
                            @Override
                            public void onSuccess(ResponseBody body, Call call, Response response) {
                                try {
                                    String result = body.string();
                                    CodeJSON json = new CodeJSON().init(result);
                                    String code = json.getString("code");
                                    if ("200".equals(code)) {
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        // Every shake is stopped, delete mode is left, and the adapter
                                        // is told that the entry is gone.
                                        for (int i = 0; i < shakes.size(); i++) {
                                            shakes.get(i).cancleAnim();
                                        }
                                        shakes.clear();
                                        // The entry is removed from data at the same index that
                                        // notifyItemRemoved then reports.
                                        data.remove(index);
                                        // Calling onClick with the cancel view runs the tv_right
                                        // branch, which hides every visible delete icon and the
                                        // cancel button.
                                        AddChildAccountActivity.this.onClick(mCancle);
                                        mQuickAdapter.notifyItemRemoved(index);
                                    } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                                        goLogin(json);
                                    } else {
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    private void initRefreshLayout() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(UIUtils.getContext(), 3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_account:
                addAccount();
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_right:
                // The animations are stopped but the shakes list is kept; removeItemView clears it
                // on the next long press.
                if (shakes.size() > 0) {
                    for (int i = 0; i < shakes.size(); i++) {
                        shakes.get(i).cancleAnim();
                    }
                }
                // Every row on screen hides its delete icon; the add entry's icon is already hidden.
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                    mRecyclerView.getChildAt(i).findViewById(R.id.iv_delete).setVisibility(View.GONE);
                }
                mCancle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    //添加子账号
    private void addAccount() {
        // The popup content is inflated without a parent, and et_phone keeps a reference to its
        // phone field.
        View view = LayoutInflater.from(UIUtils.getContext()).inflate(R.layout.pop_layout, null);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_phone.setFocusable(true);
        BlurPopWin.Builder builder = new BlurPopWin.Builder(this)
                .setContent("输入手机号")
                .setRadius(3)
                .setTitle("添加子帐号")
                .setshowAtLocationType(0)
                .setShowCloseButton(true)
                .setOutSideClickable(true)
                .onClick(new BlurPopWin.PopupCallback() {

                    @Override
                    public void onClick(@NonNull final BlurPopWin blurPopWin, String phone) {

                        // phone is the text the popup hands back, and it is sent as mobile
                        // together with station_id.
                        MHttpParams params = new MHttpParams()
                                .putDataParams("station_id", station_id)
                                .putDataParams("mobile", phone)
                                .initParams();
                        PostRequest postRequest = OkGo.post(getRootUrl() + "/check_ticket/add_account")
                                .upJson(params.toJson());
                        postRequest.execute(new DialogCallback<ResponseBody>(AddChildAccountActivity.this) {
                            @Override
                            public void onSuccess(ResponseBody body, Call call, Response response) {
                                try {
                                    String result = body.string();
                                    CodeJSON json = new CodeJSON().init(result);
                                    String code = json.getString("code");
                                    if ("200".equals(code)) {
                                        // On success the list is reloaded through init and the
                                        // popup is dismissed; on any other code the popup stays
                                        // open.
                                        init();
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                        blurPopWin.dismiss();
                                    } else if ("3008".equals(code) || "2005".equals(code) || "2012".equals(code)) {
                                        goLogin(json);
                                    } else {
                                        Toast.makeText(getBaseContext(), json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
        builder.show(view);
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // toggleSoftInput switches the soft keyboard's state, so it opens the keyboard when it is
        // hidden, for the popup's phone field.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
