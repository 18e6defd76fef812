/*
 * Builds and caches the two ticket-list fragments by pager position, so repeat calls for one
 * position return the same instance.
 */
package com.calvaren.managerproject.framwork.factory;

import android.support.v4.app.Fragment;

import com.calvaren.managerproject.ui.fragment.HaveCheckTicketFragment;
import com.calvaren.managerproject.ui.fragment.NoCheckTicketFragment;

import java.util.HashMap;

public class FragmentFactory {

    /**
     * Static cache shared by all callers for the life of the process, keyed by position.
     */
    private static HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();
    private final static int NO_CHECK = 0;
    private final static int HAVE_CHECK = 1;
    public static Fragment createFragment(int position) {
        Fragment mFragment = mFragments.get(position);

        if (mFragment == null) {
            switch (position) {
                case NO_CHECK:
                    mFragment = new NoCheckTicketFragment();
                    break;
                case HAVE_CHECK:
                    mFragment = new HaveCheckTicketFragment();
                    break;
            }
        }
        // Runs on every call; for a position other than 0 or 1 the switch creates nothing, so null
        // is stored and returned.
        mFragments.put(position, mFragment);
        return mFragment;
    }

}
