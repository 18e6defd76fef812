/*
 * Binds supporter maps to fans_list_item, showing a position number, the nickname, the amount with
 * a fixed 元/支持 suffix and a sex icon. The first three data rows get a bold serif 18sp number and
 * all others are reset to plain 16sp.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class FansListAdapter extends SuperBaseAdapter<Map<String,Object>, BaseViewHolder> {
    public FansListAdapter(){
        this(null);
    }
    public FansListAdapter(List data) {
        super(R.layout.fans_list_item,data);

    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String,Object> item) {
        TextView num = helper.getView(R.id.num);
        // The number comes from the holder's list position plus one, not from indexOf as in the
        // area adapters.
        num.setText(""+(helper.getPosition()+1));
        helper.setText(R.id.tv_one,""+item.get("nickname"))
                .setText(R.id.tv_support_money,item.get("order_amount")+"元/支持");

        // The value is stringified, so both the String "1" and the Integer 1 match, while a
        // missing key reads as "null".
        String sexType = ""+item.get("sex");
        ImageView sex = helper.getView(R.id.sex);
        // Only "1" and "2" set an icon; any other value clears the image a recycled row showed.
        if(sexType.equals("1"))
            sex.setImageResource(R.mipmap.boy);
        else if(sexType.equals("2"))
            sex.setImageResource(R.mipmap.girl);
        else
            sex.setImageDrawable(null);


        // Subtracting the header count makes the test relative to data rows, so positions 0 to 2
        // get the top style. The else branch resets recycled rows.
        if(helper.getLayoutPosition()-getHeaderLayoutCount() < 3){
            num.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
            num.setTextSize(18);
        }else{
            num.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            num.setTextSize(16);
        }
    }
}
