/*
 * Binds ticket order maps to order_item_view and lets the user confirm a ticket that has not been
 * checked. Orders whose check_status is send get a blue, clickable confirm label, and clicking it
 * posts two events carrying the ticket id. Any other status shows the checked label in red and is
 * set not clickable.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.view.View;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;
import com.calvaren.managerproject.framwork.eventbus.EventBus;
import com.calvaren.managerproject.framwork.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderItemAdapter extends SuperBaseAdapter<Map<String, Object>, BaseViewHolder> {


    public OrderItemAdapter(List<Map<String, Object>> data) {
        super(R.layout.order_item_view, data);
    }

    public OrderItemAdapter() {
        this(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // Most fields are concatenated, so missing keys show as null. ticket_mobile is cast
        // instead and must be a String or absent.
        helper.setText(R.id.order_number, item.get("code") + "")
                .setText(R.id.tv_name, item.get("user_name") + "")
                .setText(R.id.tv_price, UIUtils.getContext().getResources().getString(R.string.rmb)+item.get("ticket_price"))
                .setText(R.id.tv_phone_number, (String) item.get("ticket_mobile"))
                .setText(R.id.add_order_time, item.get("ticket_payTime") + "")
                .setText(R.id.tv_check_time, item.get("ticket_checkTime") + "")
                .setText(R.id.tv_lable,item.get("ticket_title")+"");


        // A non-String status throws here. A null status falls to the checked branch because
        // equals is called on the literal.
        String check_status = (String) item.get("check_status");


        TextView confirm_check = helper.getView(R.id.tv_confirm_check);
        //未验票
        if("send".equals(check_status)){
            helper.setText(R.id.tv_confirm_check, R.string.confirm_check);
            confirm_check.setTextColor(mContext.getResources().getColor(R.color.blue_color));
            confirm_check.setClickable(true);
            // The listener captures the item bound at this moment, and each bind of a send row
            // installs a fresh one.
            confirm_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String,String> ticket = new HashMap<>();
                    ticket.put("ticket_id",""+item.get("ticket_id"));
                    // Integer division of milliseconds by 1000 gives whole seconds, so 12345678 ms
                    // becomes 12345.
                    ticket.put("check_time",""+System.currentTimeMillis()/1000);
                    // The order is fixed: the bare id under check_ticket_tag first, then the
                    // id-and-time map under add_ticket_to_list_tag.
                    EventBus.post("check_ticket_tag",""+item.get("ticket_id"));
                    EventBus.post("add_ticket_to_list_tag",ticket);

                }
            });
        }else{
            confirm_check.setText(mContext.getResources().getString(R.string.have_check));
            confirm_check.setClickable(false);
            confirm_check.setTextColor(mContext.getResources().getColor(R.color.c_ffff5a4b));
        }
    }

}
