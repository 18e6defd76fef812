/*
 * Binds ticket maps to ticket_item_view. It shows a red checked label when check_status is check
 * and a blue unchecked label otherwise, along with the buyer name, the price with the currency
 * prefix, the phone, the ticket title and the code.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;
import com.calvaren.managerproject.framwork.utils.UIUtils;

import java.util.List;
import java.util.Map;

public class TicketItemAdapter  extends SuperBaseAdapter<Map<String,Object>, BaseViewHolder> {
    public TicketItemAdapter(){
        this(null);
    }

    public TicketItemAdapter(List<Map<String,Object>> data){
        super(R.layout.ticket_item_view,data);
    }


    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // Stringified first, so a missing status reads as null and takes the unchecked branch.
        String check_status = ""+item.get("check_status");

        TextView is_check = helper.getView(R.id.is_check);

        // Both branches set colour and text together, so a reused row always reflects the current
        // item.
        if("check".equals(check_status)){
            is_check.setTextColor(UIUtils.getResources().getColor(R.color.c_ff5a4b));
            is_check.setText(UIUtils.getResources().getString(R.string.have_check));
        }else{
            is_check.setTextColor(UIUtils.getResources().getColor(R.color.blue_color));
            is_check.setText(UIUtils.getResources().getString(R.string.no_check));
        }

        helper.setText(R.id.tv_name, ""+item.get("user_name"))
                .setText(R.id.tv_price,UIUtils.getContext().getResources().getString(R.string.rmb)+item.get("t_price"))
                .setText(R.id.tv_phone,""+item.get("mobile"))
                .setText(R.id.t_name,""+item.get("t_title"))
                .setText(R.id.tv_nocheck, UIUtils.getContext().getResources().getString(R.string.code_number) + " " +item.get("code"));

    }



}
