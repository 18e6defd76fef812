/*
 * Shows one musician's fan statistics, identified by the "mid" string extra from the launching
 * Intent. Setup wires the action bar, then sends four separate POST requests that carry that mid.
 * The musician info reply fills the avatar and name. The fan list, region list and gender list
 * replies each inflate one content_item card and append it to their own container inside the
 * bounce scroll view. Every reply is handled the same way: code "200" renders, codes "3008",
 * "2005" and "2012" go through goLogin, and any other code toasts the server's msg. An
 * "update_fans_tag" event empties the three containers and repeats the whole setup.
 */
package com.calvaren.managerproject.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.FansDetailAreaAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.FansDetailListAdapter;
import com.calvaren.managerproject.framwork.callback.DialogCallback;
import com.calvaren.managerproject.framwork.callback.JsonCallback;
import com.calvaren.managerproject.framwork.eventbus.Event;
import com.calvaren.managerproject.framwork.http.MHttpParams;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.view.CircleImageView;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.calvaren.managerproject.view.BounceScrollView;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 粉丝数据详情
 */

public class FansDetailActivity extends CodeActivity implements View.OnClickListener{
    private ImageView mBack;
    private TextView mRight;
    private CircleImageView avatar;
    private TextView musicianName;
    /**
     * Musician id read from the Intent in initMusicianInfo; every request body, the look-more
     * buttons and the edit button pass it on.
     */
    private String mid;
    private LinearLayout content;
    private ImageView push_message;
    /**
     * Each of these three containers gets one card per successful reply, so they must be emptied
     * before another load.
     */
    private LinearLayout fans_list;
    private LinearLayout region_list;
    private LinearLayout sex_list;
    private BounceScrollView scrollView;
    @Override
    protected void initView() {
        // Must come first, because both init methods below look up views in this layout.
        setContentView(R.layout.fans_data_detail);
        initActionBar();
        initContent();
    }


    /**
     * Runs on first show and again from refreshData, so each time it finds the views again and
     * sends all four requests again. Each request fills its own container, so the order in which
     * replies arrive does not matter.
     */
    private void initContent() {
        ImageView iv_bg = (ImageView)findViewById(R.id.iv_bg);
        iv_bg.setBackgroundResource(R.mipmap.fans_detail_bg);
        scrollView = (BounceScrollView)findViewById(R.id.scrollView);
        scrollView.fling(200);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setHorizontalFadingEdgeEnabled(false);
        content = (LinearLayout)findViewById(R.id.fans_detail_data);
        fans_list = (LinearLayout)findViewById(R.id.fans_list);
        region_list = (LinearLayout)findViewById(R.id.region_list);
        sex_list = (LinearLayout)findViewById(R.id.sex_list);

        // Must run before the three list loads because it sets mid, which their request bodies
        // read.
        initMusicianInfo();

        addFansList(fans_list);

        addAreaList(region_list);

        addSex(sex_list);

    }

    private void initMusicianInfo() {
        push_message = (ImageView)findViewById(R.id.iv_push_message);
        push_message.setOnClickListener(this);
        avatar = (CircleImageView)findViewById(R.id.iv_avatar);
        musicianName = (TextView)findViewById(R.id.tv_musician_name);

        // getStringExtra returns null when the extra is absent.
        Intent intent = getIntent();
        mid = intent.getStringExtra("mid");
        initMusicianInfoData(mid);
    }

    private void initMusicianInfoData(String mid) {
        MHttpParams params =  new  MHttpParams().putDataParams("mid",mid).initParams();
        String urlStr = getRootUrl()+"/fans_data/musician_info";
        // The request is tagged with this activity, the key OkGo uses to cancel requests by tag.
        PostRequest req = OkGo.post(urlStr).tag(this).upJson(params.toJson());
        req.execute(new DialogCallback<ResponseBody>(this) {
            @Override
            public void onSuccess(ResponseBody body, Call call, okhttp3.Response response) {
                String result = null;
                try {
                    // Reads the whole body as text; an IOException lands in the catch, which only
                    // logs it, so the header keeps its current avatar and name.
                    result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    if("200".equals(code)){
                        // Appending to "" makes both values Strings for the equals check below. An
                        // empty icon skips the Glide load, so the avatar keeps what the layout
                        // shows, while the name is set even when empty.
                        String icon = "";
                        icon += json.getString("data:m_icon");
                        String name = "";
                        name +=  json.getString("data:m_name");

                            /*显示艺人头像*/
                        if (!icon.equals(""))
                            Glide.with(getApplicationContext()).load(icon).into(avatar);
                        /*显示艺人名称*/
                        musicianName.setText(name);
                    }else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                        // These three codes are treated as a lost login: goLogin clears the token
                        // and opens the login screen.
                        goLogin(json);
                    }else{
                        // Any other code only shows the server's msg and leaves the header as it
                        // was.
                        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shares its event tag with FansHomeActivity.refresh.
     */
    @Event(tag = "update_fans_tag")
    public void refreshData(){
        // Emptied first because each set*Data method appends a new card with addView; without this
        // a refresh would stack a second copy of every card.
        fans_list.removeAllViews();
        region_list.removeAllViews();
        sex_list.removeAllViews();
        initContent();

    }


    /**
     * Gender breakdown request; like the musician info call it uses a DialogCallback bound to this
     * activity, while the region and fan requests use JsonCallback.
     */
    private void addSex(final LinearLayout content) {
        MHttpParams params =  new  MHttpParams().putDataParams("mid",mid).initParams();
        String urlStr = getRootUrl()+"/fans_data/sex_list";
        PostRequest req = OkGo.post(urlStr).tag(this).upJson(params.toJson());
        req.execute(new DialogCallback<ResponseBody>(this) {
            @Override
            public void onSuccess(ResponseBody body, Call call, okhttp3.Response response) {
                String result = null;
                try {
                    result = body.string();
                    CodeJSON json = new CodeJSON().init(result);
                    String code = json.getString("code");
                    if("200".equals(code)){
                        setSexListData(json,content);
                    }else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                        goLogin(json);
                    }else{
                        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the gender card from the shared content_item layout, with look-more, the no-data text
     * and the RecyclerView hidden. Rows go straight into ll_fans_list instead. Example: an entry
     * {sex: 2, fans_total: 30, scale: 40} becomes a row reading 女, 30人, 40% with the girl icon.
     */
    private void setSexListData(CodeJSON json, LinearLayout content) {
        View view = View.inflate(getBaseContext(),R.layout.content_item,null);
        TextView mTitle = (TextView)view.findViewById(R.id.tv_fans_lable);
        TextView lookMore = (TextView)view.findViewById(R.id.tv_look_more);
        lookMore.setVisibility(View.GONE);
        mTitle.setText("性别比例");
        TextView no_data = (TextView)view.findViewById(R.id.no_data);
        no_data.setVisibility(View.GONE);
        RecyclerView list = (RecyclerView)view.findViewById(R.id.rv_list);
        list.setVisibility(View.GONE);
        LinearLayout mFansList = (LinearLayout)view.findViewById(R.id.ll_fans_list);
        mFansList.setVisibility(View.VISIBLE);
        List<Map<String,Object>> data = json.getList("data:sex_data");
        if(data.size()> 0){
            for (int i = 0; i < data.size(); i++) {
                View listItem = View.inflate(getBaseContext(),R.layout.fans_detail_sex_item,null);
                // Each row is fixed at 120 pixels tall and fills the width.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
                listItem.setLayoutParams(params);
                TextView sex = (TextView)listItem.findViewById(R.id.tv_one);
                TextView progress = (TextView)listItem.findViewById(R.id.tv_support_money); //比例
                TextView people = (TextView)listItem.findViewById(R.id.tv_peple_num);
                ImageView sexIcon = (ImageView)listItem.findViewById(R.id.sex);
                Map<String, Object> item = data.get(i);
                String gender = "";
                gender += item.get("sex");
                // Only the value "1" maps to 男 with the boy icon; every other value, including a
                // missing sex that concatenates to "null", falls to 女.
                if (gender.equals("1")){
                    sex.setText("男");
                    sexIcon.setImageResource(R.mipmap.boy);
                }else{
                    sex.setText("女");
                    sexIcon.setImageResource(R.mipmap.girl);
                }
                people.setText(item.get("fans_total")+"人");
                // Values are printed as received with 人 and % appended; no rounding or formatting
                // happens here.
                progress.setText(item.get("scale")+"%");
                mFansList.addView(listItem);
            }
        }else {
            // An empty list still shows two rows, 男 then 女, both reading 0人 and 0%, so the card
            // never appears blank.
            for (int i= 0; i < 2; i++){
                View listItem = View.inflate(getBaseContext(),R.layout.fans_detail_sex_item,null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
                listItem.setLayoutParams(params);
                TextView sex = (TextView)listItem.findViewById(R.id.tv_one);
                TextView progress = (TextView)listItem.findViewById(R.id.tv_support_money); //比例
                TextView people = (TextView)listItem.findViewById(R.id.tv_peple_num);
                ImageView sexIcon = (ImageView)listItem.findViewById(R.id.sex);
                if(i == 0){
                    sex.setText("男");
                    sexIcon.setImageResource(R.mipmap.boy);
                }else {
                    sex.setText("女");
                    sexIcon.setImageResource(R.mipmap.girl);
                }
                people.setText("0人");
                progress.setText("0%");
                mFansList.addView(listItem);
            }
        }


        // The card is attached only after all its rows are in place.
        content.addView(view);
    }

    /**
     * Requests the region summary with page "index", the same page value the fan list request
     * sends.
     */
    private void addAreaList(final LinearLayout content) {
        MHttpParams params =  new  MHttpParams().putDataParams("mid",mid).putDataParams("page","index").initParams();
        String urlStr = getRootUrl()+"/fans_data/region_list";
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
                        setRegionListData(json,content);
                    }else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                        goLogin(json);
                    }else{
                        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the region card: rows come from data:region_data through FansDetailAreaAdapter in the
     * RecyclerView, and ll_fans_list stays hidden in both branches.
     */
    private void setRegionListData(CodeJSON json, LinearLayout content) {
        View view = View.inflate(getBaseContext(),R.layout.content_item,null);
        TextView mTitle = (TextView)view.findViewById(R.id.tv_fans_lable);
        TextView lookMore = (TextView)view.findViewById(R.id.tv_look_more);
        LinearLayout ll_fans_item_bg = (LinearLayout)view.findViewById(R.id.ll_fans_item_bg);
        LinearLayout mFansList = (LinearLayout)view.findViewById(R.id.ll_fans_list);
        // The card background is held to at least 1035 pixels tall, the same as the fan list card.
        ll_fans_item_bg.setMinimumHeight(1035);
        mTitle.setText("地域分布");
        TextView noData = (TextView)view.findViewById(R.id.no_data);
        noData.setText(getResources().getString(R.string.no_area_data));
        List<Map<String,Object>> data = json.getList("data:region_data");
        RecyclerView list = (RecyclerView)view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL,false);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure together with disabled nested scrolling lets the list size itself to its
        // content and scroll with the outer BounceScrollView rather than on its own.
        layoutManager.setAutoMeasureEnabled(true);
        list.setLayoutManager(layoutManager);

        list.setNestedScrollingEnabled(false);
        list.setHasFixedSize(true);
        FansDetailAreaAdapter fansDetailAreaAdapter = new FansDetailAreaAdapter(data);
        list.setAdapter(fansDetailAreaAdapter);
        // An empty list shows the no-area text in place of the RecyclerView.
        if(data.size() == 0){
            noData.setVisibility(View.VISIBLE);

            mFansList.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }else{

            noData.setVisibility(View.GONE);

            mFansList.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }

        String more = json.getString("data:more_region");
        // Look-more appears only for the exact string "1"; tapping it opens FansAreaListActivity
        // with the same mid.
        if (more.equals("1")) {
            // 可见
            lookMore.setVisibility(View.VISIBLE);
        } else {
            // 不可见
            lookMore.setVisibility(View.GONE);
        }
        lookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FansDetailActivity.this,FansAreaListActivity.class);
                intent.putExtra("mid",mid);
                startActivity(intent);
            }
        });

        content.addView(view);
    }

    private void addFansList(LinearLayout content) {
        MHttpParams params =  new  MHttpParams().putDataParams("mid",mid).putDataParams("page","index").initParams();
        String urlStr = getRootUrl()+"/fans_data/fans_list";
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
                        setFansListData(json,content);
                    }else if("3008".equals(code)||"2005".equals(code)||"2012".equals(code)){
                        goLogin(json);
                    }else{
                        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the fan list card: a title plus a count suffix, rows from data:fans_data through
     * FansDetailListAdapter, and the same empty and look-more handling as the region card.
     */
    private void setFansListData(CodeJSON json, LinearLayout content) {
        List<Map<String,Object>> data = json.getList("data:fans_data");

        View view = View.inflate(getBaseContext(),R.layout.content_item,null);
        TextView mTitle = (TextView)view.findViewById(R.id.tv_fans_lable);
        TextView mtitleSupport = (TextView)view.findViewById(R.id.fans_num);
        TextView lookMore = (TextView)view.findViewById(R.id.tv_look_more);
        RecyclerView list = (RecyclerView)view.findViewById(R.id.rv_list);

        LinearLayout mFansList = (LinearLayout)view.findViewById(R.id.ll_fans_list);
        TextView noData = (TextView)view.findViewById(R.id.no_data);
        LinearLayout ll_fans_item_bg = (LinearLayout)view.findViewById(R.id.ll_fans_item_bg);
        ll_fans_item_bg.setMinimumHeight(1035);

        noData.setText(getResources().getString(R.string.no_fans_data));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        list.setLayoutManager(layoutManager);

        list.setNestedScrollingEnabled(false);
        list.setHasFixedSize(true);

        mTitle.setText(getResources().getString(R.string.fans_list));
        // Example: fans_num 58 gives a subtitle of " / 58" followed by the people string resource.
        mtitleSupport.setText(" / " + json.getString("data:fans_num") + getResources().getString(R.string.people));

        FansDetailListAdapter fansDetailListAdapter = new FansDetailListAdapter(data);
        list.setAdapter(fansDetailListAdapter);

        if(data.size() == 0){
            noData.setVisibility(View.VISIBLE);
            mFansList.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }else{

            noData.setVisibility(View.GONE);
            mFansList.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
        // Prefixing "" turns the flag into a String before equals; only "1" shows look-more, which
        // opens FansListActivity with mid.
        String more = "" + json.getString("data:more_fans");
        if (more.equals("1")) {
            // 可见
            lookMore.setVisibility(View.VISIBLE);
        } else {
            // 不可见
            lookMore.setVisibility(View.GONE);
        }
        lookMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FansDetailActivity.this,FansListActivity.class);
                intent.putExtra("mid",mid);
                startActivity(intent);
            }
        });

        content.addView(view);
    }
    /**
     * Clears the stored token before opening LoginActivity; this activity is not finished, so it
     * stays beneath the login screen.
     */
    private void goLogin(CodeJSON json) {
        /*没有登录*/
        UserManager.getInstance().clearToken();
        Toast.makeText(getBaseContext(),json.getString("msg"),Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(FansDetailActivity.this,LoginActivity.class);
        startActivity(intent);
    }


    /**
     * Back finishes the activity; the right-hand text opens the musician editor through onClick.
     */
    private void initActionBar() {
        mBack = (ImageView)findViewById(R.id.iv_back);
        mBack.setImageResource(R.mipmap.white_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRight = (TextView)findViewById(R.id.tv_right);
        mRight.setText(getResources().getString(R.string.edit_musician));
        mRight.setOnClickListener(this);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }


    @Override
    public void onClick(View v) {
        // Edit passes mid on to EditMusicianActivity; the push-message icon opens
        // PushMessageActivity with no extras.
        switch (v.getId()){
            case R.id.tv_right:
                Intent intent = new Intent(this,EditMusicianActivity.class);
                intent.putExtra("mid",mid);
                startActivity(intent);
                break;
            case R.id.iv_push_message:
                Intent intent1 = new Intent(this,PushMessageActivity.class);
                startActivity(intent1);
                break;
        }
    }


}
