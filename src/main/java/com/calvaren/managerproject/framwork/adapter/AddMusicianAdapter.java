/*
 * Fills each add_musicain_item row from one map, marking whether the entry is already related to
 * the musician and labelling it as a project or a tour.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;

import java.util.List;
import java.util.Map;

public class AddMusicianAdapter extends SuperBaseAdapter<Map<String,Object>, BaseViewHolder> {
    public AddMusicianAdapter(){
        this(null);
    }
    public AddMusicianAdapter(List<Map<String,Object>> data) {
        super(R.layout.add_musicain_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        TextView type = helper.getView(R.id.tv_type);
        TextView project_name = helper.getView(R.id.project_name);
        ImageView is_seleted = helper.getView(R.id.is_selected);
        LinearLayout rootView = helper.getView(R.id.rootview);

        // The empty-string concatenation turns any value into text, so both the String "1" and the
        // Integer 1 select the selected look; a missing key reads as "null" and a Double 1.0 reads
        // as "1.0", so both of those show as unselected.
        if((""+item.get("is_relate")).equals("1")){

            rootView.setSelected(true);
            is_seleted.setBackgroundResource(R.mipmap.add_complete);
            project_name.setTextColor(mContext.getResources().getColor(R.color.white_color));
        }else{
           rootView.setSelected(false);
            project_name.setTextColor(mContext.getResources().getColor(R.color.c_3a2f55));
            is_seleted.setBackgroundResource(R.mipmap.add_project);
        }


        // Only the exact String "project" gets the project label and background. Any other type
        // value, including a missing key, is drawn as a tour.
        if("project".equals(item.get("type"))){
            type.setText(mContext.getResources().getString(R.string.project));
            type.setBackground(mContext.getResources().getDrawable(R.drawable.project_type_bg));
        }else{
            type.setText(mContext.getResources().getString(R.string.tour));
            type.setBackground(mContext.getResources().getDrawable(R.drawable.show_type_bg));
        }
        // The title is concatenated rather than cast, so any value type is accepted and a missing
        // key shows as the text null.
        project_name.setText(""+item.get("title"));
    }

}
