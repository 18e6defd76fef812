/*
 * Binds each supporter map into a ranked list row: the row number comes from the holder position,
 * the nickname and amount from map keys, and a sex code picks the icon. The first three data rows
 * get a larger serif bold-italic number.
 */
package com.calvaren.managerproject.framwork.adapter.viewholder;

import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;

import java.util.List;
import java.util.Map;

public class FansDetailListAdapter extends SuperBaseAdapter<Map<String, Object>, BaseViewHolder> {

    public FansDetailListAdapter() {
        // Starts with null data.
        this(null);
    }

    public FansDetailListAdapter(List data) {
        super(R.layout.fans_det_list_item, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        TextView num = helper.getView(R.id.num);
        // The position is zero-based, so the first row shows 1.
        num.setText("" + (helper.getPosition() + 1));
        helper.setText(R.id.tv_one, item.get("nickname") + "")
                .setText(R.id.tv_support_money, item.get("order_amount") + "元/支持");

        String sex = item.get("sex") + "";
        ImageView sexIcon = helper.getView(R.id.sex);
        // Only the codes 1 and 2 set an icon; any other value leaves the image view as it is.
        if (sex.equals("1")) {
            sexIcon.setImageResource(R.mipmap.boy);
        } else if (sex.equals("2")) {
            sexIcon.setImageResource(R.mipmap.girl);
        }

        // Subtracting the header count means only data rows are counted; with one header, layout
        // positions 1 to 3 are the top three.
        if (helper.getLayoutPosition() - getHeaderLayoutCount() < 3) {
            num.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
            num.setTextSize(18);
        } else {
            // Rows are recycled, so the plain style is reset here; without it a reused top-three
            // row would keep its larger font.
            num.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            num.setTextSize(16);

        }

    }
}
