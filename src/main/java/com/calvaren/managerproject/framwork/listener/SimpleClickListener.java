package com.calvaren.managerproject.framwork.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calvaren.managerproject.framwork.adapter.base.SuperBaseAdapter;

/**
 * Watches the touches of a RecyclerView whose adapter is a SuperBaseAdapter and reports taps and
 * long presses on item rows with their adapter position; the load-more footer is left out. Touches
 * are only observed, never consumed, so rows and their children still get their own clicks.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (mRecyclerView != rv) {
            mRecyclerView = rv;
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return dispatch(e, false);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    dispatch(e, true);
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean dispatch(MotionEvent e, boolean longPress) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || !(mRecyclerView.getAdapter() instanceof SuperBaseAdapter)) {
            return false;
        }
        SuperBaseAdapter adapter = (SuperBaseAdapter) mRecyclerView.getAdapter();
        int position = mRecyclerView.getChildAdapterPosition(child) - adapter.getHeaderLayoutCount();
        // NO_POSITION (-1) and the footer, which sits after the last item, are not items.
        if (position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        if (longPress) {
            onItemLongClick(adapter, child, position);
        } else {
            onItemClick(adapter, child, position);
        }
        return true;
    }

    public abstract void onItemClick(SuperBaseAdapter adapter, View view, int position);

    public abstract void onItemLongClick(SuperBaseAdapter adapter, View view, int position);

    public abstract void onItemChildClick(SuperBaseAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(SuperBaseAdapter adapter, View view, int position);
}
