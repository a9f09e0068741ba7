/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation): the library is not served by any
 * registry here. The transactions SupportActivity and
 * SupportFragment share, written from the app's callers only.
 */
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** Runs each transaction at once (commitNow), so it has taken effect when the call returns. */
final class FragmentTransactions {

    private FragmentTransactions() {
    }

    /** Adds all fragments to the container; only the one at showPosition stays visible. */
    static void loadMultipleRootFragment(FragmentManager fragmentManager, int containerId, int showPosition,
                                         ISupportFragment... fragments) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = (Fragment) fragments[i];
            transaction.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Shows the given fragment and hides every other ISupportFragment of the same manager. */
    static void showHideFragment(FragmentManager fragmentManager, ISupportFragment showFragment) {
        Fragment show = (Fragment) showFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != show && fragment instanceof ISupportFragment && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        transaction.show(show);
        transaction.commitNowAllowingStateLoss();
    }
}
