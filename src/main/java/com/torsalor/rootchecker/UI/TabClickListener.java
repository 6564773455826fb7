/*
 * Maps a tapped tab to its index in the owner's tab strip and moves the pager there; taps on views
 * not found in the strip do nothing.
 */
package com.torsalor.rootchecker.UI;

import android.view.View;

final class TabClickListener implements View.OnClickListener {

    final SlidingTabLayout owner;

    TabClickListener(final SlidingTabLayout slidingTabLayout) {
        owner = slidingTabLayout;
    }

    @Override
    public final void onClick(final View v) {
        for (int i = 0, z = owner.tabStrip.getChildCount(); i < z; i++) {
            if (v == owner.tabStrip.getChildAt(i)) {
                owner.viewPager.setCurrentItem(i);
                return;
            }
        }
    }

}
