/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation.SupportFragment): the library is not
 * served by any registry here. Written from the app's callers
 * only: lazy init on first visibility, and loading/showing/hiding child fragments.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SupportFragment extends Fragment implements ISupportFragment {

    /** The view exists and onActivityCreated has run. */
    private boolean mViewReady = false;
    /** The fragment is visible to the user: not hidden, page visible, parent visible. */
    private boolean mSupportVisible = false;
    /** onLazyInitView has run for the current view. */
    private boolean mLazyInited = false;
    private Bundle mSavedInstanceState;

    /**
     * Called once per view, when the fragment is first visible: at once for a shown fragment, on
     * first show for one loaded hidden (or whose parent is hidden).
     */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Adds the fragments to containerId of this fragment's child manager; only showPosition is shown. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransactions.loadMultipleRootFragment(getChildFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment and hides the other child fragments. */
    public void showHideFragment(ISupportFragment showFragment) {
        FragmentTransactions.showHideFragment(getChildFragmentManager(), showFragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        mViewReady = true;
        if (shouldBeVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        mViewReady = false;
        mSupportVisible = false;
        mLazyInited = false;
        super.onDestroyView();
    }

    private void updateVisibility() {
        if (!mViewReady) {
            return;
        }
        boolean visible = shouldBeVisible();
        if (visible != mSupportVisible) {
            dispatchSupportVisible(visible);
        }
    }

    private boolean shouldBeVisible() {
        if (isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).mSupportVisible;
        }
        return parent == null || !parent.isHidden();
    }

    private void dispatchSupportVisible(boolean visible) {
        mSupportVisible = visible;
        if (visible && !mLazyInited) {
            mLazyInited = true;
            onLazyInitView(mSavedInstanceState);
        }
        // children follow their parent's visibility
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateVisibility();
                }
            }
        }
    }
}
