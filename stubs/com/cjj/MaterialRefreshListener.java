// Stand-in for the MaterialRefreshLayout library's listener: written from this app's callers.
package com.cjj;

/** Told when the user pulls the layout down at the top to refresh. */
public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
