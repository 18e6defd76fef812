// Stand-in for the MaterialRefreshLayout library's listener: written from this app's callers.
package com.cjj;

/** Told when the user pulls the layout to refresh (down at the top) or to load more (up at the bottom). */
public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** Only reached when load-more is switched on with setLoadMore(true). */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
