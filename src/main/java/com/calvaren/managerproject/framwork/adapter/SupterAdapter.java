/*
 * A generic RecyclerView adapter base that keeps a raw list of rows and offers replace, append and
 * remove operations that notify the view. Holder creation and binding are handed to subclasses
 * through getRealHolder and onBindView. onBindView takes no holder or position, so a subclass must
 * obtain what it binds on its own.
 */
package com.calvaren.managerproject.framwork.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装RecyclerView的一个通用的Adapter,并提供一个appendData()方法供分页加载时添加数据
 */

public abstract class SupterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 记录要显示的数据
     */
    List data = new ArrayList();
    Context context;//全局随时使用


    public SupterAdapter(Context context) {
        this.context = context;
        this.data = data;
    }

    /**
     * 作为第一次加载的初始数据
     */
    public void setdata(List data) {
        // No notify call is made here; reloadData is the variant that also refreshes the view.
        this.data = data;
    }

    /**
     * 用新数据替换全部条目并刷新
     */
    public void reloadData(List reloadData) {
        if (data == null)
            data = new ArrayList();
        // The caller's list is kept by reference, so later appendData and remove calls change that
        // same list.
        data = reloadData;
        notifyDataSetChanged();
    }

    /**
     * 追加独立的条目在原有的基础之上开追加
     */
    public void appendData(List appendData) {

        if (data != null) {
            //新条目从原有数据的末尾开始插入
            int startIndex = getItemCount();
            data.addAll(appendData);
            notifyItemRangeInserted(startIndex, appendData.size());
        }
    }

    /**
     * 移除指定位置的条目
     */
    public void remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list before any
        // refresh happens.
        data.remove(position);
        notifyDataSetChanged();
    }


    /**
     * 获取指定位置上的条目
     */
    public Object getItem(int position) {

        return data.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type and parent are ignored, so every row gets whatever holder getRealHolder
        // returns.
        return getRealHolder();
    }

    /**
     * 子类决定自己的holder 对象
     * @return 返回自己的 holder;
     */
    protected abstract RecyclerView.ViewHolder getRealHolder();

    /**
     * 子类必须实现该方法
     */
    protected abstract void onBindView();


    /**
     * 绑定交给子类的onBindView()完成
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        onBindView();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


}
