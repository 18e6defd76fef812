/*
 * Supplies the edit-mode hooks for SupterEditOrAddMusicianActivity: the musician id from the "mid"
 * extra, the request that loads that musician, the title and the edit_musician endpoint.
 */
package com.calvaren.managerproject.ui;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.http.MHttpParams;

import java.util.List;
import java.util.Map;

public class EditMusicianActivity extends SupterEditOrAddMusicianActivity {
    protected String getMID() {
        return getIntent().getStringExtra("mid");
    }

    protected String getInitMusicianListParams() {
        MHttpParams params = new MHttpParams().putDataParams("mid", getIntent().getStringExtra("mid")).initParams();

        return params.toJson();
    }

    protected void setDataItemSeletedStatus(List<Map<String, Object>> data) {
    }

    protected int getTitleText() {
        return R.string.edit_musician;
    }

    protected String getUrl() {
        return getRootUrl() + "/fans_data/edit_musician";
    }

    protected String getCompleteParams() {
        // name, buffer and mid are fields of the parent class; mid is sent under the key "id" and
        // buffer's text as "info".
        MHttpParams params = new MHttpParams().putDataParams("name", this.name).putDataParams("info", this.buffer.toString()).putDataParams("id", this.mid).initParams();
        return params.toJson();
    }
}
