/*
 * Adapter for SimpleClickListener that keeps only plain item taps: the long-click and child-click
 * callbacks do nothing, and taps go to one abstract method.
 */
package com.calvaren.managerproject.framwork.listener;

import android.view.View;

import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;

public abstract class OnItemClickListener extends SimpleClickListener {
    @Override
    public void onItemLongClick(SuperBaseAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(SuperBaseAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemChildLongClick(SuperBaseAdapter adapter, View view, int position) {
    }

    /**
     * Forwards each tap with the same adapter, view and position.
     */
    @Override
    public void onItemClick(SuperBaseAdapter adapter, View view, int position) {
        SimpleOnItemClick(adapter,view,position);
    }

    public abstract void SimpleOnItemClick(SuperBaseAdapter adapter, View view, int position);
}
