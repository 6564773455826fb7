/*
 * Reports each newly selected home page to analytics and, on API 11 and above, invalidates the
 * options menu so it is rebuilt for that page.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;

final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final Activity activity;

    PageChangeListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(final int position) {
        AnalyticsTracker.trackScreen(position);

        if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            activity.invalidateOptionsMenu();
        }
    }

}
