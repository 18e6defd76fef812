/*
 * Pages a list of drawable resource ids as a splash guide in a ViewPager, inflating one
 * splash_view per page and keeping each in a position-keyed map so destroyItem can remove it. When
 * page index 3 is first built, it saves the first_open flag and starts a background thread. That
 * thread sleeps two seconds, opens the main screen for a logged-in user or the login screen
 * otherwise, then posts finish_pager_tag.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.user.UserManager;
import com.calvaren.managerproject.framwork.utils.PropertiesConfigHelper;
import com.calvaren.managerproject.ui.LoginActivity;
import com.calvaren.managerproject.ui.UserMainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BootStrapAdapter extends PagerAdapter {

    /**
     * A raw list whose elements are unboxed to int in instantiateItem, so every element must be an
     * Integer resource id.
     */
    private List list;
    /**
     * Holds the most recently inflated view for each position. Entries are overwritten on
     * re-creation and never removed.
     */
    private Map<Integer, View> cache = new HashMap<>();
    private Context context;
    /** Set when page four first starts the wait, so building it again starts no second one. */
    private boolean waiting;


    public BootStrapAdapter(List list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity test works because instantiateItem returns the inflated view itself as the
        // page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view to remove is looked up by position here, not taken from the object argument.
        View view = cache.get(position);
        container.removeView(view);

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A null or non-Integer element fails at this cast before anything is inflated.
        int imageResId = (int)list.get(position);

        View view = View.inflate(context, R.layout.splash_view, null);

        ImageView imageView = view.findViewById(R.id.img);
        TextView bt_enter = view.findViewById(R.id.enter_but);

        imageView.setImageResource(imageResId);

        if (position != list.size() - 1 ){
            bt_enter.setVisibility(View.GONE);
        } else {
            bt_enter.setVisibility(View.GONE);
        }

        //到达第四页后等待两秒跳转到主界面或登录界面
        if(position == 3 && !waiting){
            waiting = true;
            //提交已经使用过应用程序了
            PropertiesConfigHelper.sava("first_open","1");
            // The pager may build page four ahead of time while page three is showing, so the wait
            // can start early; only the first creation of this position starts the thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sleeping on the worker thread keeps the two-second wait off the UI thread.
                    SystemClock.sleep(2000);
                    if (UserManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, UserMainActivity.class);
                        // NEW_TASK is needed because context may be any Context, and starting an
                        // activity from a non-activity context without it throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    // Posted from the worker thread only after the next screen has been requested.
                    EventBus.post("finish_pager_tag");
                }
            }).start();
        }
        // Caching before adding lets destroyItem find this view later. Returning the view
        // satisfies the identity check in isViewFromObject.
        cache.put(position, view);
        container.addView(view);
        return view;
    }
}
