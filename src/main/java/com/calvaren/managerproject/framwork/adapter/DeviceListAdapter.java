/*
 * Shows ClientInfo entries in the device_list layout, one row each, writing the entry's phoneMODEL
 * into tv_phone.
 */
package com.calvaren.managerproject.framwork.adapter;

import com.calvaren.managerproject.R;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.adapter.viewholder.BaseViewHolder;
import com.calvaren.managerproject.framwork.bean.ClientInfo;

import java.util.List;

public class DeviceListAdapter extends SuperBaseAdapter<ClientInfo, BaseViewHolder> {
    public DeviceListAdapter(){

        this(null);
    }
    public DeviceListAdapter(List<ClientInfo> data) {
        super(R.layout.device_list, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ClientInfo item) {
        // The model text is the only field of the entry that reaches the row.
        helper.setText(R.id.tv_phone,item.phoneMODEL);

    }
}
