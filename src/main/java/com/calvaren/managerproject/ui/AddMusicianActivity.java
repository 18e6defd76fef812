/*
 * Supplies the add-mode hooks of SupterEditOrAddMusicianActivity. The musician list is requested
 * with no data parameters and every musician starts unselected. Completing posts the inherited
 * name, path and buffer text to fans_data/add_musician.
 */
package com.calvaren.managerproject.ui;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.http.MHttpParams;

import java.util.List;
import java.util.Map;

public class AddMusicianActivity extends SupterEditOrAddMusicianActivity {


    @Override
    protected String getMID() {
        return mid;
    }

    @Override
    protected String getInitMusicianListParams() {
        MHttpParams params = new MHttpParams().initParams();
        return params.toJson();
    }

    @Override
    protected void setDataItemSeletedStatus(List<Map<String, Object>> data) {
        for (int i = 0; i < data.size(); i++) {
            // Each item's is_relate is overwritten with the string "0", whatever the list response
            // held.
            data.get(i).put("is_relate", "0");
        }
    }

    @Override
    protected int getTitleText() {
        return R.string.add_musician;
    }

    @Override
    protected String getUrl() {
        return getRootUrl() + "/fans_data/add_musician";
    }

    @Override
    protected String getCompleteParams() {
        // info takes the buffer's text at the moment these params are built.
        MHttpParams params = new MHttpParams()
                .putDataParams("name", name)
                .putDataParams("path", path)
                .putDataParams("info", buffer.toString())
                .initParams();
        return params.toJson();
    }
}
