/*
 * Shows child accounts in child_account_item, where the row at position 0 is an add button and
 * each later row shows a phone number with its label.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.graphics.Color;
import android.view.View;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class LocalChildItemAdapter extends SuperBaseAdapter<Map<String, Object>, BaseViewHolder> {



    public LocalChildItemAdapter(List<Map<String, Object>> data) {
        super(R.layout.child_account_item, data);
    }

    public LocalChildItemAdapter() {
        this(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // Position 0 always renders as the add entry whatever its map holds, so the first map is
        // never displayed as an account.
        if (helper.getPosition() == 0) {
            helper.getView(R.id.iv_add_child).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_phone_number).setVisibility(View.GONE);
            helper.getView(R.id.tv_accout_lable).setVisibility(View.GONE);
            helper.setBackgroundColor(R.id.fl_child, Color.TRANSPARENT);
        } else {
            helper.getView(R.id.iv_add_child).setVisibility(View.GONE);
            helper.getView(R.id.tv_phone_number).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_accout_lable).setVisibility(View.VISIBLE);
            // The cast requires phone to be a String or absent; a Long or other type throws
            // ClassCastException.
            helper.setText(R.id.tv_phone_number,(String) item.get("phone"));
        }

    }
}
