/*
 * Fills ranked rows of fans_area_item from maps holding province, fans_total and scale. It numbers
 * each row by its place in the data list and gives the first three data rows a larger bold-italic
 * number.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.graphics.Typeface;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class FansAreaAdapter extends SuperBaseAdapter<Map<String,Object>, BaseViewHolder> {
    public FansAreaAdapter(){
        this(null);
    }
    public FansAreaAdapter(List<Map<String,Object>> data) {
        super(R.layout.fans_area_item, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        TextView num = helper.getView(R.id.num);
        // The rank is the item's index plus one, found by indexOf. indexOf compares maps by
        // content and returns the first match, so a map at index 4 shows 5.
        num.setText(""+ (mData.indexOf(item)+1));
        // Values are concatenated, so a missing key shows as null. Fans get the people suffix and
        // scale gets a percent sign, so 12.5 becomes 12.5%.
        helper.setText(R.id.tv_one,""+item.get("province"))
                .setText(R.id.tv_peple_num,item.get("fans_total")+mContext.getResources().getString(R.string.people))
                .setText(R.id.tv_support_money,item.get("scale")+"%");

        //前三名使用加粗斜体和较大字号
        if(helper.getLayoutPosition()-getHeaderLayoutCount() < 3){
            // Both branches set style and size so a recycled row never keeps the top-three look.
            num.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
            num.setTextSize(18);
        }else{
            num.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            num.setTextSize(16);
        }

    }

}
