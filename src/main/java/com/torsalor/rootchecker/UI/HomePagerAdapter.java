/*
 * Builds the three home-screen pages (credits, root check and BusyBox check) inside a ViewPager.
 * Each page is inflated from its layout, added to the pager and then wired: the credits page gets
 * clickable links, and the two check pages get their buttons and result views, which are stored in
 * HomeScreen's static fields. Those same fields carry earlier result text and colors, so a rebuilt
 * page shows the last results again. The page view itself serves as the pager's key object.
 */
package com.torsalor.rootchecker.UI;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.FigSupportChecker;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.parser.ResultsDisplay;

public final class HomePagerAdapter extends PagerAdapter {

    /**
     * Built once, when the class is first used, from HomeScreen.activity, so
     * HomeScreen.initHomeScreen must set that activity before the adapter is created; the titles
     * keep that activity's strings even after the activity changes. Their order defines page
     * positions 0, 1 and 2.
     */
    public static String[] titles = {HomeScreen.activity.getString(R.string.vpCreditsTitle), HomeScreen.activity.getString(R.string.vpRootTitle), HomeScreen.activity.getString(R.string.vpBusyBoxTitle)};

    private final Context context;

    public HomePagerAdapter(final Context context) {
        super();
        this.context = context;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        return titles[position];
    }

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final Object instantiateItem(final View container, final int position) {
        // The inflater comes from the container's context, while the link handlers and the
        // saved-state restore below use HomeScreen.activity.
        final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int resId = 0;
        // Positions match the order of titles; getCount returns titles.length, so the pager asks
        // only for 0 to 2.
        switch (position) {
            case 0:
                resId = R.layout.ov_credits;
                break;
            case 1:
                resId = R.layout.ov_root;
                break;
            case 2:
                resId = R.layout.ov_busybox;
                break;
        }

        View view;

        view = inflater.inflate(resId, null);
        ((ViewPager) container).addView(view, 0);
        switch (position) {
            case 0:
                // Initialize the text view
                final TextView txtCredits = (TextView) view.findViewById(R.id.txtCredits);

                // Activate the anchor tag in the text to have clickable links
                txtCredits.setMovementMethod(new CreditsLinkMovementMethod(HomeScreen.activity));
                txtCredits.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                final TextView txtCreditsBPE = (TextView) view.findViewById(R.id.txtCreditsBPE);
                txtCreditsBPE.setMovementMethod(new CreditsLinkMovementMethod(HomeScreen.activity));

                final TextView txtCreditsAAR = (TextView) view.findViewById(R.id.txtCreditsAAR);
                txtCreditsAAR.setMovementMethod(new CreditsLinkMovementMethod(HomeScreen.activity));

                final TextView txtCreditsROOTQL = (TextView) view.findViewById(R.id.txtCreditsROOTQL);
                txtCreditsROOTQL.setMovementMethod(new CreditsLinkMovementMethod(HomeScreen.activity));

                final TextView otherAppsJK = (TextView) view.findViewById(R.id.otherAppsJK);
                otherAppsJK.setMovementMethod(new CreditsLinkMovementMethod(HomeScreen.activity));
                otherAppsJK.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // Detect potential support
                if (!FigSupportChecker.checked) FigSupportChecker.detectFigSupport(HomeScreen.activity, AnalyticsTracker.tracker);

                if (FigSupportChecker.supported) {
                    // View the support message and link
                    final TextView txtSupportFIG = (TextView) view.findViewById(R.id.txtSupportFIG);
                    txtSupportFIG.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    txtSupportFIG.setVisibility(View.VISIBLE);
                    // This link uses a plain LinkMovementMethod, unlike the other credit links,
                    // which go through CreditsLinkMovementMethod with the activity.
                    txtSupportFIG.setMovementMethod(new LinkMovementMethod());
                }
                break;
            case 1:
                // Stored globally so HomeScreen.setResultsColor can recolor the button after a
                // check.
                HomeScreen.rootCheckButton = (Button) view.findViewById(R.id.btnRootCheck);

                // setAllCaps exists only from API 14, so older devices keep the default caps
                // setting.
                if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    HomeScreen.rootCheckButton.setAllCaps(false);
                }

                HomeScreen.rootCheckButton.setOnClickListener(new RootCheckClickListener());

                HomeScreen.rootResultsView = (TextView) view.findViewById(R.id.rootResults);
                HomeScreen.rootResultsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                HomeScreen.rootDetailsLabel = (TextView) view.findViewById(R.id.detailedResultsLabel);
                HomeScreen.rootDetailsView = (TextView) view.findViewById(R.id.detailedRootResults);
                HomeScreen.rootDetailsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // results on restart
                if (HomeScreen.rootDetailsText != null) {
                    HomeScreen.rootDetailsLabel.setVisibility(View.VISIBLE);
                    HomeScreen.rootDetailsView.setText(HomeScreen.rootDetailsText, TextView.BufferType.SPANNABLE);
                    ResultsDisplay.boldSections(HomeScreen.activity, HomeScreen.rootDetailsView);

                    // A color of 0 stands for no saved color and leaves the layout's own text
                    // color.
                    if (HomeScreen.rootDetailsColor != 0) {
                        HomeScreen.rootDetailsView.setTextColor(HomeScreen.rootDetailsColor);
                    }

                    HomeScreen.rootDetailsView.setVisibility(View.VISIBLE);
                }

                if (HomeScreen.rootResultsText != null) {
                    HomeScreen.rootResultsView.setText(HomeScreen.rootResultsText);

                    if (HomeScreen.rootResultsColor != 0) {
                        HomeScreen.rootResultsView.setTextColor(HomeScreen.rootResultsColor);
                    }
                }

                if (HomeScreen.rootButtonColor != 0) {
                    // Found through the activity instead of this page, which depends on the page
                    // having been added to the pager above.
                    final Button btnRoot = (Button) HomeScreen.activity.findViewById(R.id.btnRootCheck);
                    btnRoot.setTextColor(HomeScreen.rootButtonColor);
                }
                break;
            case 2:
                final Button btnBusyBoxCheck = (Button) view.findViewById(R.id.btnBusyBoxCheck);

                if (AppUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    btnBusyBoxCheck.setAllCaps(false);
                }

                btnBusyBoxCheck.setOnClickListener(new BusyBoxCheckClickListener());

                HomeScreen.busyBoxResultsView = (TextView) view.findViewById(R.id.busyBoxResults);
                HomeScreen.busyBoxResultsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // Both check layouts use the id detailedResultsLabel; looking it up on this page's
                // view picks this page's label.
                HomeScreen.busyBoxDetailsLabel = (TextView) view.findViewById(R.id.detailedResultsLabel);
                HomeScreen.busyBoxDetailsView = (TextView) view.findViewById(R.id.detailedBusyBoxResults);
                HomeScreen.busyBoxDetailsView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                // results on restart
                if (HomeScreen.busyBoxDetailsText != null) {
                    HomeScreen.busyBoxDetailsLabel.setVisibility(View.VISIBLE);
                    HomeScreen.busyBoxDetailsView.setText(HomeScreen.busyBoxDetailsText, TextView.BufferType.SPANNABLE);
                    // applyBoldSpans reads busyBoxDetailsView and casts its text to Spannable, so
                    // it must run after that field is assigned and its text set as SPANNABLE.
                    HomeScreen.applyBoldSpans(HomeScreen.activity);

                    if (HomeScreen.busyBoxDetailsColor != 0) {
                        HomeScreen.busyBoxDetailsView.setTextColor(HomeScreen.busyBoxDetailsColor);
                    }

                    HomeScreen.busyBoxDetailsView.setVisibility(View.VISIBLE);
                }

                if (HomeScreen.busyBoxResultsText != null) {
                    HomeScreen.busyBoxResultsView.setText(HomeScreen.busyBoxResultsText);

                    if (HomeScreen.busyBoxResultsColor != 0) {
                        HomeScreen.busyBoxResultsView.setTextColor(HomeScreen.busyBoxResultsColor);
                    }
                }


                if (HomeScreen.busyBoxButtonColor != 0) {
                    // Same activity-wide lookup as on the root page, with the same dependence on
                    // the earlier addView.
                    final Button btnBusyBox = (Button) HomeScreen.activity.findViewById(R.id.btnBusyBoxCheck);
                    btnBusyBox.setTextColor(HomeScreen.busyBoxButtonColor);
                }
                break;
        }

        return view;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself as the key, so matching is by identity.
        return view == object;
    }

    /**
     * Removes the page that was added when it was instantiated. The debug log prints only when
     * AppPrefs.debugLogging is set.
     */
    @Override
    public final void destroyItem(final View container, final int position, final Object object) {
        if (AppPrefs.debugLogging) {
            Log.d("RCP::OldView", "int arg1: " + position + " View arg0: " + container);
        }

        ((ViewPager) container).removeView((View) object);
    }

}
