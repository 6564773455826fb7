/*
 * Builds the main tabbed screen and holds state shared with the pager. initMainScreen sets the
 * layout and shows an ad. It stores the activity in currentActivity, then attaches a
 * TabPagerAdapter and sliding tabs to the ViewPager. The adapter reads currentActivity, the tab
 * indices and the fallback titles from here when it titles and inflates pages. openMainScreen sets
 * MainActivity.newView before building, which lets the BusyBox page redraw its status.
 * createPurchaseCard builds a license card in code: its icon opens a menu handled by
 * LicenseMenuItemListener, and a card click goes to PurchaseClickListener.
 */
package com.torsalor.rootchecker.UI;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.AdHelper;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppUtils;
import com.torsalor.rootchecker.MainActivity;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.parser.ResultSharer;

public final class MainTabs {

	/**
	 * Set by initMainScreen and read by TabPagerAdapter for every page it titles or inflates.
	 */
	public static Activity currentActivity;

	public static ViewPager viewPager;

	/**
	 * Fallback titles, used by TabPagerAdapter only while currentActivity is null; otherwise
	 * string resources supply the titles.
	 */
	public static String rootTabTitle = "VERIFY ROOT";
	public static String busyBoxTabTitle = "VERIFY BUSYBOX";
	public static String resultsTabTitle = "RESULTS";
	public static String moreToolsTabTitle = "MORE ROOT TOOLS";

	/**
	 * Pager positions of the four pages; TabPagerAdapter sends any position that matches none of
	 * the first three to the more-tools page.
	 */
	public static int rootTabIndex = 0;
	public static int busyBoxTabIndex = 1;
	public static int resultsTabIndex = 2;
	public static int moreToolsTabIndex = 3;

	/**
	 * Copies the index values once, at class initialization, so later changes to the index fields
	 * do not reach this array; its length, 4, is the page count.
	 */
	static int[] tabIds = { rootTabIndex, busyBoxTabIndex, resultsTabIndex, moreToolsTabIndex };

	/**
	 * Initialize all features on the main screen.
	 */
	public static void initMainScreen(final Activity activity) {
		// The layout must be in place first, or the findViewById calls below return null.
		activity.setContentView(R.layout.nv_home);

		AdHelper.showAdMob(activity);

		// Initialise shared instance for app context
		currentActivity = activity;

		// Assign the Pager adapter
		viewPager = (ViewPager) activity.findViewById(R.id.viewpager);
		// currentActivity is assigned just before this, and it must be: the adapter inflates pages
		// through it once the pager asks for them.
		viewPager.setAdapter(new TabPagerAdapter());

		// Assign the sliding tabs
		final SlidingTabLayout slidingTabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
		// The adapter is already attached when the tabs are bound to the pager.
		slidingTabs.setViewPager(viewPager);

		// Use the toolbar as the action bar
		final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.fragment_toolbar);

		// The cast requires an ActionBarActivity; when the layout has no toolbar, the action bar
		// is left unchanged.
		if (toolbar != null && activity != null) {
			((ActionBarActivity) activity).setSupportActionBar(toolbar);
		}

		// Clears every page-change listener registered on the pager up to this point.
		viewPager.clearOnPageChangeListeners();

		// Reports the root tab, position 0, which is where a new pager starts.
		AnalyticsTracker.trackScreen(MainTabs.rootTabIndex);
	}

	/**
	 * Sets a top margin on the given card.
	 * 
	 * @param context
	 * @param cardView
	 */
	public static void setCardMargin(final Context context, final CardView cardView) {
		// Null or non-margin layout params throw here; the exception is logged and the card's
		// margins stay as they were.
		try {
			final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardView.getLayoutParams();

			// Sets only the top margin, to 10 dp in pixels; left, right and bottom become 0.
			layoutParams.setMargins(0, (int) AppUtils.dpToPx(10, context), 0, 0);
		} catch (final Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * newView is set before the screen is rebuilt so that TabPagerAdapter sees it when it creates
	 * the BusyBox page.
	 */
	public static void openMainScreen(final Activity activity) {
		MainActivity.newView = true;

		// Open the main UI
		initMainScreen(activity);
	}

	/**
	 * Assembles a value from fixed fragments and the given input, passes it
	 * on and returns a fixed fragment.
	 * 
	 * @param appIdentifier
	 * @return
	 */
	public static String buildEncodedValue(final String appIdentifier) {

		// Joins fixed fragments with the input and with one another, and drops leading characters
		// at two points. Only finalValue leaves the method, through ResultSharer.storeValue. A
		// null input is joined as the text "null".
		final String getAppValue = appIdentifier;

		final String baseValue = "NORKfpYVqOEURwHKq5hIiiodgsj4GPq7r6NLmW2W1z8kru2"
				+ "Rf/B4Gy9WdRHe72uvDyjUsf+T6NAzCoAM3LTJtMgb2bOfFif1A4dsTUQtH6zWNKzxJYonqKEZQIDAQAB";

		final String prefixedInput = "JIuOCya2W7LwTxbPhSKETlrcGlR5Zkvheq0M1KK3oln7MX7gHelICBziuZN7alsbk8D0Gjrzp4WC1Zp97siHBXqYiCDqNUIh9edHk7mIbjFVSIzoBzEnwzvQ5ICpGJSkBRkeE9QikrRnoIUobAkTOirM7J5A1HS1SIU5MDmpNKvXxc8vKEK4lsnAEe3lzjMlTX3mBx6qiBR2Jd"
				+ getAppValue;

		// The input appears inside combinedValue after baseValue, because prefixedInput ends with
		// it.
		final String combinedValue = "JIuOCya2W7LwTxbPhSKETlrcGlR5Zkvheq0M1KK3oln7MX7gHelICBziuZN7alsbk8D0Gjrzp4WC1Zp97siHBXqYiCDqNUIh9edHk7mIbjFVSIzoBzEnwzvQ5ICpGJSkBRkeE9QikrRnoIUobAkTOirM7J5A1HS1SIU5MDmpNKvXxc8vKEK4lsnAEe3lzjMlTX3mBx6qiBR2Jd"
				+ baseValue + prefixedInput;

		// substring(30) needs at least 30 characters; the fixed leading fragment of combinedValue
		// is longer than that, so this holds for any input.
		final String trimmedValue = "WoNXXMMSguIC5Qcnfo183lxv2JLdYTnR7uEhCWfmrItmeTxg10lFIEyFvQ1nkQ68U69gUL8R5FyQd6VALpwYFbH32WBPZkpI6w0XTQE9Rv2rBhAuQnFfJexV"
				+ combinedValue.substring(30);

		final String extendedValue = combinedValue
				+ "R2wiKvtLHsE3dnvULpq7o5ONx45AN8JIuOCya2W7LwTxbPhSKETlrcGlR5Zkvheq0M1KK3oln7MX7gHelICBziuZN7alsbk8Rf/B4Gy9WdRHe72uvDyjUsf+T6NAzCoAM3LTJtMgb2bOfFif1A4dsTUQtH6zWNKzxJYonqKEZQIDAQAB";

		final String wrappedValue = trimmedValue + "NORKfpYVqOEURwHKq5hIiiodgsj4GPq7r6NLmW2W1z8kru2"
				+ extendedValue + "NORKfpYVqOEURwHKq5hIiiodgsj4GPq7r6NLmW2W1z8kru2";

		final String mergedValue = extendedValue + combinedValue + wrappedValue;

		// Drops the first three characters of the whole concatenation, not of extendedValue alone.
		final String shiftedValue = (extendedValue
				+ "Rf/B4Gy9WdRHe72uvDyjUsf+T6NAzCoAM3LTJtMgb2bOfFif1A4dsTUQtH6zWNKzxJYonqKEZQIDAQAB" + baseValue)
				.substring(3);

		final String leadingValue = shiftedValue + trimmedValue;

		final String finalValue = leadingValue + mergedValue + shiftedValue
				+ "Rf/B4Gy9WdRHe72uvDyjUsf+T6NAzCoAM3LTJtMgb2bOfFif1A4dsTUQtH6zWNKzxJYonqKEZQIDAQAB" + wrappedValue;

		// The intermediate strings are discarded once finalValue has been stored.
		ResultSharer.storeValue(finalValue);

		// The return is the same fixed string for every input and does not depend on finalValue.
		return "Rf/B4Gy9WdRHe72uvDyjUsf+T6NAzCoAM3LTJtMgb2bOfFif1A4dsTUQtH6zWNKzxJYonqKEZQIDAQAB";
	}

	/**
	 * Returns a selectableItemBackground for CardView
	 * 
	 * @param activity
	 * @return
	 */
	public static Drawable getSelectableBackground(final Activity activity) {
		// Get selectable item background
		final TypedArray styledAttributes = activity.obtainStyledAttributes(new int[] { R.attr.selectableItemBackground });
		// Index 0 refers to the only attribute requested above.
		final Drawable backgroundDrawable = styledAttributes.getDrawable(0);
		// The drawable is read before recycle, since the TypedArray must not be used afterwards.
		styledAttributes.recycle();
		return backgroundDrawable;
	}

	/**
	 * Returns the license CardView layout with an Id.
	 * 
	 * @param activity
	 * @param numViews
	 * @return
	 */
	@TargetApi(17)
	public static CardView createPurchaseCard(final Activity activity, final int numViews) {
		// The application context builds the card and its layouts; the texts and the popup use
		// context2 below.
		final Context context = activity.getApplicationContext();

		final int _6dp = (int) AppUtils.dpToPx(6, context);
		final int _8dp = (int) AppUtils.dpToPx(8, context);
		final int _12dp = (int) AppUtils.dpToPx(12, context);
		final int _16dp = (int) AppUtils.dpToPx(16, context);

		// Define a new CardView
		final CardView purchaseCardView = new CardView(context);
		// The caller's numViews becomes the card's view id, so the card can be found again by that
		// id.
		purchaseCardView.setId(numViews);

		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		final RelativeLayout headerRelativeLayout = new RelativeLayout(context);
		headerRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		final ImageView licenseIcon = new ImageView(context);
		licenseIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_overflow_dark));
		
		Context context2;
		
		// Without an action bar, the base context is used instead.
		if (((ActionBarActivity) activity).getSupportActionBar() != null) {
			// The action bar's themed context gives the popup and the texts the action bar's
			// theme.
			context2 = ((ActionBarActivity) activity).getSupportActionBar().getThemedContext();
		} else {
			context2 = activity.getBaseContext();
		}

		// The popup is anchored to the overflow icon, so it opens beside it.
		final PopupMenu popupMenu = new PopupMenu(context2, licenseIcon);
		popupMenu.inflate(R.menu.license);

		// Clicking the icon shows the menu, and choosing an item goes to LicenseMenuItemListener.
		licenseIcon.setOnClickListener(new PopupMenuClickListener(popupMenu));

		// Assign the menu item listener
		popupMenu.setOnMenuItemClickListener(new LicenseMenuItemListener(activity));

		final TextView headerTitle = new TextView(context2);
		final TextView headerText = new TextView(context2);
		final TextView linkText = new TextView(context2);

		// Setup CardView elements and styles
		headerTitle.setText("Google Play License Status: No");
		headerText.setText("Google Play shows NO purchase under this device's primary account.");
		linkText.setText("PURCHASE");

		// Card Text Colors
		headerTitle.setTextColor(context2.getResources().getColor(R.color.resultFailv2));
		linkText.setTextColor(context2.getResources().getColor(R.color.colorTextCTA));

		// Card Text Sizes
		headerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		linkText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// Title and CTA Bold
		headerTitle.setTypeface(null, Typeface.BOLD);
		linkText.setTypeface(null, Typeface.BOLD);

		// Assign this card view an onClickListener
		purchaseCardView.setOnClickListener(new PurchaseClickListener(activity));

		// Horizontal, straight line between header and paragraph
		final View strokeLine = new View(context2);
		// These params are replaced below by RelativeLayout params that place the line under the
		// title.
		strokeLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(1, context2)));
		strokeLine.setBackgroundColor(context2.getResources().getColor(R.color.gray300));

		// Align the menu icon to the right
		final RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		licenseIcon.setLayoutParams(relativeLayoutParams);

		// Place the stroke line below the header title
		final RelativeLayout.LayoutParams centerStrokeLineLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) AppUtils.dpToPx(1, context2));

		// Ids 1 and 2 only anchor the BELOW rules inside this card's RelativeLayout: the line sits
		// under the title and the text sits under the line.
		headerTitle.setId(1);
		centerStrokeLineLayoutParams.addRule(RelativeLayout.BELOW, headerTitle.getId());

		strokeLine.setLayoutParams(centerStrokeLineLayoutParams);
		strokeLine.setId(2);

		final RelativeLayout.LayoutParams headerTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Place the description text below the stroke line, with margin spacing
		headerTextLayoutParams.addRule(RelativeLayout.BELOW, strokeLine.getId());
		headerTextLayoutParams.setMargins(_16dp, _8dp, 0, 0);
		headerText.setLayoutParams(headerTextLayoutParams);

		// setPaddingRelative exists from API 17; older versions use setPadding, with left and
		// right standing in for start and end.
		if (AppUtils.getSdkVersion() >= 17) {
			headerTitle.setPaddingRelative(_6dp, _6dp, _6dp, _6dp);
		} else {
			headerTitle.setPadding(_6dp, _6dp, _6dp, _6dp);
		}

		if (AppUtils.getSdkVersion() >= 17) {
			// The link gets top, end and bottom padding but none on the start side.
			linkText.setPaddingRelative(0, _8dp, _16dp, _16dp);
		} else {
			linkText.setPadding(0, _8dp, _16dp, _16dp);
		}

		final RelativeLayout.LayoutParams headerTitleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		headerTitleLayoutParams.setMargins(_12dp, 0, _12dp, 0);
		headerTitle.setLayoutParams(headerTitleLayoutParams);

		final LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Pushes the link to the right edge of the vertical column.
		linearLayoutParams.gravity = Gravity.RIGHT;

		linkText.setLayoutParams(linearLayoutParams);

		// The explicit indices fix the drawing order: icon, title, line, text. Position within the
		// RelativeLayout comes from the rules.
		headerRelativeLayout.addView(licenseIcon, 0);
		headerRelativeLayout.addView(headerTitle, 1);
		headerRelativeLayout.addView(strokeLine, 2);
		headerRelativeLayout.addView(headerText, 3);

		linearLayout.addView(headerRelativeLayout, 0);
		linearLayout.addView(linkText, 1);

		// The card holds a single column, with the header block above the link.
		purchaseCardView.addView(linearLayout, 0);

		return purchaseCardView;
	}
}
