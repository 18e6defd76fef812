/*
 * Binds musician summary maps to fans_home_item: the name, the fan count with the people suffix,
 * and the supported amount with the yuan suffix. The icon is loaded asynchronously by Glide from
 * the m_icon value.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class FansHomeDataAdapter extends SuperBaseAdapter<Map<String, Object>, BaseViewHolder> {

    public FansHomeDataAdapter(List data) {
        super(R.layout.fans_home_item, data);
    }

    public FansHomeDataAdapter() {
        this(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // Each value is concatenated, so a fans_num of 30 shows as 30 followed by the people
        // string, and missing keys show as null.
        helper.setText(R.id.tv_musician, "" + item.get("musician_name"))
                .setText(R.id.tv_fans_num, item.get("fans_num") + mContext.getResources().getString(R.string.people))
                .setText(R.id.tv_support_num, item.get("support_price") + mContext.getResources().getString(R.string.yuan));

        ImageView musician_icon = helper.getView(R.id.iv_musician_icon);

        // The URL is stringified, so a missing m_icon becomes the text null. Loading into the same
        // ImageView replaces the request a reused row started earlier.
        Glide.with(mContext)
                .load(""+item.get("m_icon"))
                .into(musician_icon);

    }


}
