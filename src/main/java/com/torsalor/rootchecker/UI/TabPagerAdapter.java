/*
 * Supplies the four pages of the main ViewPager from static state in MainTabs. For each position
 * it inflates a layout with MainTabs.currentActivity, hands it to a setup helper or fills
 * RecommendationViews, and adds the result to the container. The inflated view is returned as the
 * page key, which isViewFromObject matches and destroyItem removes. Titles come from string
 * resources when currentActivity is set and fall back to the MainTabs constants otherwise.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.parser.ResultsDisplay;

public final class TabPagerAdapter extends PagerAdapter {

	@Override
	public final int getCount() {
		// Always 4, the length of MainTabs.tabIds.
		return MainTabs.tabIds.length;
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// Each page key is its own view, so an identity comparison is enough.
		return object == view;
	}

	@Override
	public final CharSequence getPageTitle(final int position) {

		// Any position other than the first three gets the more-tools title.
		if (position == MainTabs.rootTabIndex) {
			if (MainTabs.currentActivity != null) {
				return MainTabs.currentActivity.getResources().getString(R.string.tabTitleRCPOne);
			}
			return MainTabs.rootTabTitle;
		} else if (position == MainTabs.busyBoxTabIndex) {
			if (MainTabs.currentActivity != null) {
				return MainTabs.currentActivity.getResources().getString(R.string.tabTitleRCPTwo);
			}
			return MainTabs.busyBoxTabTitle;
		} else if (position == MainTabs.resultsTabIndex) {
			if (MainTabs.currentActivity != null) {
				return MainTabs.currentActivity.getResources().getString(R.string.tabTitleRCPThree);
			}
			return MainTabs.resultsTabTitle;
		}
		else {
			if (MainTabs.currentActivity != null) {
				return MainTabs.currentActivity.getResources().getString(R.string.tabTitleRCPFour);
			}
			return MainTabs.moreToolsTabTitle;
		}
	}

	@Override
	public final Object instantiateItem(final ViewGroup container, final int position) {

		View view;

		// This requires MainTabs.currentActivity to be set; initMainScreen sets it before
		// attaching this adapter.
		if (position == MainTabs.rootTabIndex) {

			view = MainTabs.currentActivity.getLayoutInflater().inflate(R.layout.nv_verifyroot, container, false);

			// The view that ResultCards.setUpView returns is what gets added to the container,
			// while the inflated view is returned as the key.
			container.addView(ResultCards.setUpView(MainTabs.currentActivity, view));
		} else if (position == MainTabs.busyBoxTabIndex) {

			view = MainTabs.currentActivity.getLayoutInflater().inflate(R.layout.nv_verifybusybox, container, false);

			final Activity activity = MainTabs.currentActivity;

			// BusyBox result card
			RecommendationViews.card1Icon = (ImageView) view.findViewById(R.id.imgViewResultIcon);
			RecommendationViews.card1Title = (TextView) view.findViewById(R.id.txtBusyBoxResults);
			RecommendationViews.card1View = (CardView) view.findViewById(R.id.cardViewVerifyBusyBox);

			// Using the selectable background as the foreground gives the card touch feedback.
			RecommendationViews.card1View.setForeground(MainTabs.getSelectableBackground(activity));

			RecommendationViews.card1View.setOnClickListener(new VerifyBusyBoxClickListener(activity));

			// System Path Status
			RecommendationViews.card2Title = (TextView) view.findViewById(R.id.sysEnvPathStatusTitle);
			RecommendationViews.card2Text = (TextView) view.findViewById(R.id.sysEnvPathStatusDetails);
			RecommendationViews.card2View = (CardView) view.findViewById(R.id.cardViewSysEnvPathStatus);

			// Binary Location Status
			RecommendationViews.card3Title = (TextView) view.findViewById(R.id.binaryLocationTitle);
			RecommendationViews.card3Text = (TextView) view.findViewById(R.id.binaryLocationDetails);
			RecommendationViews.card3View = (CardView) view.findViewById(R.id.cardViewBinaryLocationStatus);

			// Binary Info Status
			RecommendationViews.card4Title = (TextView) view.findViewById(R.id.binaryInfoStatusTitle);
			RecommendationViews.card4Text = (TextView) view.findViewById(R.id.binaryInfoStatusDetails);
			RecommendationViews.card4View = (CardView) view.findViewById(R.id.cardViewBinaryInfoStatus);

			// Binary Version Status
			RecommendationViews.card5Title = (TextView) view.findViewById(R.id.binaryVersionStatusTitle);
			RecommendationViews.card5Text = (TextView) view.findViewById(R.id.binaryVersionStatusDetails);
			RecommendationViews.card5View = (CardView) view.findViewById(R.id.cardViewBinaryVersionStatus);

			// BusyBox Applets Status
			RecommendationViews.card6Title = (TextView) view.findViewById(R.id.busyBoxAppletsStatusTitle);
			RecommendationViews.card6Text = (TextView) view.findViewById(R.id.busyBoxAppletsStatusDetails);
			RecommendationViews.card6View = (CardView) view.findViewById(R.id.cardViewBusyBoxAppletsStatus);

			// Status is shown only when a new main screen was opened and a BusyBox check has run;
			// otherwise the cards keep what the inflated layout holds.
			if (MainActivity.newView && MainActivity.busyboxChecked) {
				ResultsDisplay.showBusyBoxStatus(activity);
			}

			container.addView(view);
		} else if (position == MainTabs.resultsTabIndex) {
			view = MainTabs.currentActivity.getLayoutInflater().inflate(R.layout.nv_roothistory, container, false);

			final Activity activity = MainTabs.currentActivity;

			// HistoryList receives only the view; the local activity is not passed on.
			container.addView(HistoryList.setupHistoryView(view));
		} else {
			view = MainTabs.currentActivity.getLayoutInflater().inflate(R.layout.nv_moreroottools, container, false);

			final Activity activity = MainTabs.currentActivity;

			container.addView(PromoCards.setUpPromoCards(activity, view));
		}

		// Returned as the key for this page, for isViewFromObject and destroyItem.
		return view;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		final View view = (View) object;
		// The ViewPager calls this for pages that fall outside its kept range; such a page is
		// inflated again when it comes back.
		container.removeView(view);

		// Logs the destroyed page's position.
		Log.i("RCP::NewView", "destroyItem() [position: " + position + "]");
	}
}
