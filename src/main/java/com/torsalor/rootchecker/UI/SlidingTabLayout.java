package com.torsalor.rootchecker.UI;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.Widget.Config;

/**
 * To be used with ViewPager to provide a tab indicator component.
 * <p>
 * <p>Call {@link #setViewPager(ViewPager)} providing it the ViewPager this layout is being used for.
 */
public class SlidingTabLayout extends HorizontalScrollView {


    // container for the tab views
    final IndicatorTabStrip tabStrip;
    // page change listener
    ViewPager.OnPageChangeListener pageChangeListener;
    // the pager whose pages the tabs follow
    ViewPager viewPager;
    // content descriptions of the tabs by position
    private SparseArray contentDescriptions = new SparseArray<String>();
    // custom tab layout and the id of its title view
    private int tabLayoutId;
    /**
     * Only used when tabLayoutId is non-zero. A value of 0 means the default text view is built
     * instead.
     */
    private int tabTextViewId;
    // should tabs be spread evenly, or set accordingly?
    private boolean distributeEvenly;
    // space kept left of the selected tab when scrolling to it
    private int titleOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24 dp converted to pixels. For example, density 2.0 gives 48 px.
        titleOffset = (int) (24.0F * getResources().getDisplayMetrics().density);

        tabStrip = new IndicatorTabStrip(context);
        // The strip is the only child, and fill-viewport makes it at least as wide as this view,
        // which even distribution of tabs relies on.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // assembles a key from fixed pieces and the given value, passes the results on to the
    // config and the tabs, and returns the key tail
    public static String buildConfigString(String secret) {
        // The secret only enters the first buildKey call, whose result is discarded. The second
        // call's result goes to MainTabs, and the fixed keyTail is returned whatever the input.
        String s = "GET OUT OF MY CODE...QfSa0SnyjeG9L" +
                "vwh7lWQfiLQfSa0SnyjeG9LC5JIUteRn3z18ZfED1FXskApmCsWYJiZtEVnQlVgp0t7MWwaKWy2LMhJs" +
                "zSyW/Pzdsd33rfsLeru785cOdNkQPQ1D38xtWar6PC50jgR+";

        String ss = "GET OUT OF MY CODE...QfSa0SnyjeG9L".substring(3) +
                "vwh7lWQfiLQfSa0SnyjeG9LC5JIUteRn3z18ZfED1FXskApmCsWYJiZtEVnQlVgp0t7MWwaKWy2LMhJs".substring(2) +
                "GET OFF MY LAWN!!OdNkQPQ1D38xtW";

        String sss = "zSyW/PzLeru785cOdNkQPQ1D38xtWar6PC50jgR+" +
                secret +
                "GET OUT OF MY CODE!!!8s/bjFjw8Jpia0lgsZXEQoI0KBzC5JIUteRn3z18ZfED";

        String keyTail = "/xKBwdJjhRQ+gMQuj+SVbIJnCfPLdGLvNLzBVyyd508s/bjFjw8Jpia0lg7k07kWRuI4SfJ" +
                "zSyW/PzLeru785cOdNkQPQ1D38xtWar6PC50jgR+";

        // The return value is not used.
        Config.buildKey(sss + keyTail + ss);

        String neutralizer = "/xKBwdJjhRQ+gMQuj+SVbIJnCfPLdGLvNLzBVyyd508s/bjFjw8Jpia0lg7k07kWRuI4SfJ" +
                "zSyW/PzLeru785cOdNkQPQ1D38xtWar6PC50jgR+" +
                "zSyW/PzLeru785cOdNkQPQ1D38xtWar6PC50jgR+".substring(9);

        String encoded = s + "3muea58y5kVyqTAgbtk686h8qw6kUGX7UcuMmXca";
        MainTabs.buildEncodedValue(Config.buildKey(neutralizer + encoded
                + ("GET OUT OF MY CODE...QfSa0SnyjeG9L"
                + "vwh7lWQfiLQfSa0SnyjeG9LC5JIUteRn3z18ZfED1FXskApmCsWYJiZtEVnQlVgp0t7MWwaKWy2LMhJs")
                + keyTail));
        // Always the same fixed string, regardless of the secret.
        return keyTail;
    }

    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public final void setViewPager(ViewPager viewPager) {
        // Old tabs are removed even when the new pager is null, which leaves an empty strip.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Tabs are built once here. Later changes to the adapter's count or titles are not
            // reflected.
            viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }

    /**
     * Create a default view to be used for tabs. This is used when no custom tab layout is set.
     */
    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER); // center the tab text list
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // use the Theme's selectableItemBackground to give the View a pressed state
        TypedValue outValue = new TypedValue();
        // With resolveRefs true, resourceId refers to the background drawable itself.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        // setAllCaps only exists from API 14.
        if (AppUtils.getSdkVersion() >= 14) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }
        // 16 dp of padding on every side. For example, density 1.5 gives 24 px.
        int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final TabClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {

            // create the page indicator for the configured tabs
            View tabView = null;
            TextView tabTitleView = null;

            if (tabLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip,
                        false);
                // This is null when the custom layout has no view with tabTextViewId.
                tabTitleView = (TextView) tabView.findViewById(tabTextViewId);
            }

            if (tabView == null) { // if a custom view wasn't inflated..
                tabView = createDefaultTabView(getContext()); // tabView references a real view
            }

            // A custom layout must contain the title view or be a TextView itself. Otherwise
            // tabTitleView stays null and setText below throws.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                // fall back to the tab view itself when it is a text view
                tabTitleView = (TextView) tabView;
            }

            // | tabView can be a regular view or a text view |
            // |tabTitleView must be of a type TextView|

            if (distributeEvenly) {
                // A width of 0 with weight 1 gives each tab an equal share of the strip.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabTitleView.setTextColor(getResources().getColor(R.color.white));
            tabView.setOnClickListener(tabClickListener);
            // Descriptions are only read here, so ones added after populating don't reach existing
            // tabs.
            String desc = (String) contentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Marks the current page's tab as selected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) { // scroll to the tab of the current page
            // Brings the current page's tab into view each time the layout is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Indexes out of range are ignored, so calls made before tabs exist do nothing.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to exactly its left edge. Other positions keep
            // titleOffset to the left, e.g. left 300 with offset 48 scrolls to 252.
            if (tabIndex > 0 || positionOffset > 0) { // scroll the tab to position
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

}
