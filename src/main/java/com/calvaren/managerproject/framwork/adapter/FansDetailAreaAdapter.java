/*
 * Fills ranked rows of fans_detail_area_item with province, fan total and share. The number is
 * derived from the item's place in mData, and the top three data rows are styled larger.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class FansDetailAreaAdapter extends SuperBaseAdapter<Map<String,Object>, BaseViewHolder> {
    public FansDetailAreaAdapter(){
        this(null);
    }
    public FansDetailAreaAdapter(List<Map<String,Object>> data) {
        super(R.layout.fans_detail_area_item, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        TextView num = helper.getView(R.id.num);
        // indexOf finds the first map equal by content, so the displayed rank is that index plus
        // one; for the third map it is 3.
        num.setText(""+ (mData.indexOf(item)+1));
        // Concatenation accepts any value type; e.g. a scale of 40 renders as 40% and a missing
        // province as null.
        helper.setText(R.id.tv_one,""+item.get("province"))
                .setText(R.id.tv_peple_num,item.get("fans_total")+mContext.getResources().getString(R.string.people))
                .setText(R.id.tv_support_money,item.get("scale")+"%");

        //前三名使用加粗斜体和较大字号
        if(helper.getLayoutPosition()-getHeaderLayoutCount() < 3){
            // The else resets recycled rows to the plain 16sp look.
            num.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
            // Header rows are subtracted first, so data rows 0, 1 and 2 get 18sp while every later
            // row is reset to 16sp.
            num.setTextSize(18);
        }else{
            num.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            num.setTextSize(16);
        }

    }

}
