/*
 * Stand-in for Fragmentation (me.yokeyword.fragmentation.SupportActivity): the library is not
 * served by any registry here. Written from the app's callers
 * only; it extends AppCompatActivity because the app calls setSupportActionBar.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    /** Adds the fragments to containerId and shows only the one at showPosition. */
    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... toFragments) {
        FragmentTransactions.loadMultipleRootFragment(getSupportFragmentManager(), containerId, showPosition, toFragments);
    }

    /** Shows showFragment and hides the other fragments loaded in this activity. */
    public void showHideFragment(ISupportFragment showFragment) {
        FragmentTransactions.showHideFragment(getSupportFragmentManager(), showFragment);
    }

    /** Back goes here; subclasses may consume it, the default does the usual back action. */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Unlike Fragmentation, no fragment is offered back first; it goes straight to the
        // activity.
        onBackPressedSupport();
    }
}
