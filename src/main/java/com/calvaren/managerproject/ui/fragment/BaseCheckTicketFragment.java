package com.calvaren.managerproject.ui.fragment;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;
import com.calvaren.managerproject.framwork.utils.CodeJSON;
import com.calvaren.managerproject.framwork.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply getType, which picks the ticket status to list, and page the list through the
 * load-more callback.
 */
public abstract class BaseCheckTicketFragment extends Fragment implements SuperBaseAdapter.RequestLoadMoreListener {

    /**
     * 获得状态类型
     * @return 类型
     */
    protected abstract String getType();

    /**
     *  写json文件的数据
     */
    protected  void writeDataToFile(File file, List<Map<String, Object>> data) {
        // A missing file is created first; the JSON then replaces its contents.
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Wrapped as {"data":[...]}, the form readDataByFile reads back.
        String json = JSON.toJSONString(Collections.singletonMap("data", data));
        FileUtils.writeFile(json.getBytes(), file.getAbsolutePath(), false);
    }

    /**
     * 读Json文件的数据
     */
    protected void readDataByFile(File file, SuperBaseAdapter adapter){
        // When the file is missing or still empty the adapter keeps its current data; otherwise its
        // "data" list replaces the list.
        if (file.length() > 0){
            String jsonArrays = FileUtils.readFileToString(file.getAbsolutePath());
            List<Map<String, Object>> list = new CodeJSON().init(jsonArrays).getList("data");
            adapter.setNewData(list);
        }
    }
}
