/*
 * Lists events for ticket checkers in check_ticket_list_item: the title, start time, checked count
 * with the page suffix, sales count and a cover image. A sync badge is hidden for is_syn 0, shown
 * as a red 未同步 for 1 and as a dark 已同步 for 2.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

/**
 * 验票人员票务列表的Adapter
 */
public class UserCheckTicketListAdapter extends SuperBaseAdapter<Map<String, Object>, BaseViewHolder> {
    public UserCheckTicketListAdapter(List data) {
        super(R.layout.check_ticket_list_item, data);
    }

    public UserCheckTicketListAdapter() {
        this(null);
    }
    int[] data = new int[]{100,1000,10,5,200};
    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // The title is cast, so a non-String value throws ClassCastException. The other fields are
        // concatenated and accept any type.
        helper.setText(R.id.tv_title, (String) item.get("title"))
                .setText(R.id.tv_start_time, item.get("start_time") + "")
                .setText(R.id.tv_ticket_num, item.get("check_count") + mContext.getResources().getString(R.string.page))
                .setText(R.id.tv_ticket_sale_num,item.get("sales_count")+"");

        ImageView img = helper.getView(R.id.img);
        // Glide receives the raw img value. DiskCacheStrategy.ALL keeps both the source and the
        // transformed image on disk, so a scrolled-back row can load from disk.
        Glide.with(mContext).load(item.get("img"))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(img);

        TextView isSyn = helper.getView(R.id.is_syn);
        // Stringifying lets both the String "1" and the Integer 1 match the branches below.
        String syn = ""+item.get("is_syn");
        if("0".equals(syn)){
            isSyn.setVisibility(View.GONE);
        }else if("1".equals(syn)){
            // Both visible branches set visibility, text and colour together, so switching a row
            // between 1 and 2 fully updates the badge.
            isSyn.setVisibility(View.VISIBLE);
            isSyn.setText("未同步");
            isSyn.setTextColor(mContext.getResources().getColor(R.color.red_f86367));
        }else if("2".equals(syn)){
            isSyn.setVisibility(View.VISIBLE);
            isSyn.setText("已同步");
            isSyn.setTextColor(mContext.getResources().getColor(R.color.c_3a2f55));
        }



    }


}
