/*
 * Screen with back and search buttons above two swipeable tabs, each tab's fragment created by
 * FragmentFactory from its position. initView inflates the layout, fills the action bar, styles
 * the tab strip with a colored bar and a color change on selection, and links tabs and pager
 * through IndicatorViewPager. The inner adapter gives tab views sized to their text and fragments
 * by index.
 */
package com.calvaren.managerproject.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.factory.FragmentFactory;
import com.calvaren.managerproject.framwork.utils.UIUtils;
import com.calvaren.managerproject.ui.base.CodeActivity;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class SystemCheckTicketActivity extends CodeActivity implements View.OnClickListener {

    private ImageView mImageBack;
    private TextView mTitle;
    private TextView mRight;
    private ImageView mImageSearch;
    private ScrollIndicatorView tabs;
    private ViewPager mViewPage;

    private IndicatorViewPager indicatorViewPager;

    /**
     * The right-hand text view is hidden, leaving back, title and search.
     */
    protected void initActionBar() {
        mImageBack = (ImageView)findViewById(R.id.iv_back);
        mImageBack.setImageResource(R.mipmap.white_back);
        mImageBack.setOnClickListener(this);
        mImageSearch = (ImageView) findViewById(R.id.iv_search);
        mImageSearch.setImageResource(R.mipmap.white_search);
        mImageSearch.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(getString(R.string.sys_check));
        mRight = (TextView)findViewById(R.id.tv_right);
        mRight.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.system_check_ticket);
        initActionBar();
        tabs = (ScrollIndicatorView)findViewById(R.id.tabs);
        mViewPage = (ViewPager) findViewById(R.id.pager);
        float unSelectSize = 16;
        // The factor 1 makes selected and unselected sizes equal, so selection changes only the
        // text color.
        float selectSize = unSelectSize * 1;
        tabs.setOnTransitionListener(new OnTransitionTextListener().setColor(getResources().getColor(R.color.c_ff5a4b), getResources().getColor(R.color.c_c8c8c8)).setSize(selectSize, unSelectSize));
        // The slide bar under the selected tab uses the same accent color as selected text, with
        // thickness 4 and width 50.
        ColorBar colorBar = new ColorBar(this, getResources().getColor(R.color.c_ff5a4b), 4);
        colorBar.setWidth(50);
        tabs.setScrollBar(colorBar);

        // Keeps up to two pages on either side alive, so with two tabs both fragments stay in
        // memory while swiping.
        mViewPage.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(tabs, mViewPage);
        indicatorViewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager()));

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_search:
                // Opens search with extras "search"="show" and "type"="online".
                intent = new Intent(UIUtils.getContext(), SearchActvity.class);
                intent.putExtra("search", "show");
                intent.putExtra("type", "online");
                startActivity(intent);
                break;

        }
    }
    private class ViewPageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The length of this array sets both the tab count and the page count.
         */
        private String[] tab_names = {"未开始", "已结束"};

        public ViewPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tab_names.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and only a missing one is inflated.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tab_names[position]);
            int witdh = getTextWidth(textView);
            int padding = dipToPix(getApplicationContext(), 8);
            // Width is the measured text width times 1.3 plus 8dp. For example, 100px of text at
            // density 2 gives 130 + 16 = 146px.
            textView.setWidth((int)(witdh*1.3f) + padding);
            return convertView;
        }

        @Override
        public int getItemPosition(Object object){
            // Pages keep their positions, so the pager does not recreate fragments when notified
            // of changes.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        public int dipToPix(Context context, int dip) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context
                    .getResources().getDisplayMetrics());
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            // Positions 0 and 1 are passed straight to the factory.
            return FragmentFactory.createFragment(position);
        }

        private int getTextWidth(TextView view) {
            int w = 0;
            if (view != null) {
                Rect bounds = new Rect();
                String text = view.getText().toString();
                Paint paint = view.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // left plus width gives the right edge of the drawn text, so any left offset is
                // counted in the width.
                w = bounds.left + bounds.width();
            }
            return w;
        }
    }
}
