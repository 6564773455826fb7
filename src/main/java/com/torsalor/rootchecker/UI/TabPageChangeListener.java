/*
 * Keeps a SlidingTabLayout's tab strip in step with its ViewPager and forwards every event to the
 * owner's optional listener. While scrolling, it moves the indicator and scrolls the tab row. On
 * selection, it marks the selected tab, refreshes the menu, logs the screen and warns when the
 * results tab opens with an empty history.
 */
package com.torsalor.rootchecker.UI;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private int lastScrollState;

    final SlidingTabLayout owner;

    TabPageChangeListener(final SlidingTabLayout slidingTabLayout) {
        owner = slidingTabLayout;
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        final int tabStripChildCount = owner.tabStrip.getChildCount();

        // Positions outside the strip are ignored, which also covers a strip with no tabs yet.
        if (tabStripChildCount == 0 || (position < 0 || position >= tabStripChildCount)) {
            return;
        }

        owner.tabStrip.setScrollPosition(position, positionOffset);

        final View selectedTitle = owner.tabStrip.getChildAt(position);
        // Scrolls the row by the scrolled fraction of the tab's width: offset 0.5 on a 200-pixel
        // tab adds 100 pixels.
        final int extraOffset = selectedTitle != null
                ? (int) (positionOffset * selectedTitle.getWidth())
                : 0;
        owner.scrollToTab(position, extraOffset);

        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        lastScrollState = state;

        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(final int position) {
        // Selection moves the strip directly only when the last scroll state is idle; during a
        // drag or settle, onPageScrolled keeps it positioned.
        if (lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
            owner.tabStrip.setScrollPosition(position, 0f);
            owner.scrollToTab(position, 0);
        }

        for (int i = 0, z = owner.tabStrip.getChildCount(); i < z; i++) {
            owner.tabStrip.getChildAt(i).setSelected(position == i);
        }

        if (owner.pageChangeListener != null) {
            owner.pageChangeListener.onPageSelected(position);
        }

        if (MainActivity.optionsMenu != null) {
            MainActivity.updateMenuVisibility(MainActivity.optionsMenu);
        }

        AnalyticsTracker.trackScreen(position);

        if (position == MainTabs.resultsTabIndex) {
            if (MainTabs.currentActivity != null) {
                final boolean shouldWarn;

                // The warning needs the adapter to exist, so no toast is shown before HistoryList
                // is set up.
                if (HistoryList.historyAdapter != null && HistoryList.historyAdapter.items.size() == 0) {
                    shouldWarn = true;
                } else {
                    shouldWarn = false;
                }

                if (shouldWarn) {
                    AppUtils.showToast(MainTabs.currentActivity, MainTabs.currentActivity.getString(R.string.shareRootWarningPrompt));
                }
            }
        }
    }

}
