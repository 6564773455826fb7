package com.torsalor.rootchecker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.UI.ResultCards;
import com.torsalor.rootchecker.dialogs.DisclaimerDialog;
import com.torsalor.rootchecker.dialogs.RateDialog;
import com.torsalor.rootchecker.dialogs.WhatsNewDialog;

public final class AppUtils {

	// show the appropriate dialog for the application
	public static void showAppropriateDialog(Activity activity, Bundle bundle) {
		// these are chained in priority order
		if (!AppPrefs.disclaimerDisplayed && !AppPrefs.disclaimerAccepted) {
			showDisclaimerDialog(activity);
		} else if (AppUtils.shouldShowWhatsNew()) {
			showWhatsNewDialog(activity);
		} else {
			try {
				// All three conditions must hold: at least 6 runs, at least 6 positive results,
				// and the rate dialog never shown. For example, 6 runs with 5 positive results
				// shows nothing.
				if (AppPrefs.getRunCounter() >= 6 && AppPrefs.countPositiveResults() >= 6 && AppPrefs.getRateDialogDisplayedCount() == 0) {
					// create an instance of the rate dialog fragment and show it
					DialogFragment dialog = new RateDialog();
					if (bundle != null) {
						dialog.setArguments(bundle);
					}
					dialog.show(
							((FragmentActivity) activity).getSupportFragmentManager(),
							"RateDialog"
					);
				} else {
					if (AppPrefs.getRateDialogDisplayedCount() > 0) { // report back to analytics if they have shown the rate dialog
						if (AnalyticsTracker.tracker != null) {
							AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
											.setCategory("RateDialogDisplayedCount")
											.setAction(Integer.toString(AppPrefs.getRateDialogDisplayedCount()))
											.build()
							);
						}
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	// disclaimer dialog
	public static void showDisclaimerDialog(Activity activity) {
		// create an instance of the dialog fragment and show it
		try {
			DialogFragment dialog = new DisclaimerDialog();

			dialog.setCancelable(false);

			dialog.show(
					((FragmentActivity) activity).getSupportFragmentManager(),
					"DisclaimerDialog"
			);

		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	// whats new dialog
	public static void showWhatsNewDialog(Activity activity) {
		// The version is saved before showing, so shouldShowWhatsNew turns false and the dialog
		// appears once per version even if showing then fails.
		if (AppUtils.shouldShowWhatsNew()) { // update the last displayed version before showing the dialog
			AppPrefs.saveWhatsNewVersion();
		}
		// create an instance of the dialog fragment and show it
		try {
			new WhatsNewDialog().show(
					((FragmentActivity) activity).getSupportFragmentManager(),
					"WhatsNewDialog"
			);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	@TargetApi(12)
	// close an open dialog
	public static void dismissDialogByTag(Activity activity, String tag) {
		if (activity != null) {
			try {
				Fragment dialogFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
				if (dialogFragment != null) {
					if (AppUtils.getSdkVersion() >= 12) {
						((DialogFragment) dialogFragment).dismissAllowingStateLoss();
					} else {
						((DialogFragment) dialogFragment).dismiss();
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	// get the default locale string reported by android os
	public static String getLocale(Activity activity) {
		Configuration configuration = activity.getResources().getConfiguration();
		// getDefault is static, so this returns the JVM default locale, not the configuration's
		// own locale field.
		return configuration.locale.getDefault().toString();
	}

	// determines if the whats new dialog should be displayed based on version compare
	private static boolean shouldShowWhatsNew() {
		// returns true if the app version is newer than the last displayed version
		return (AppPrefs.whatsNewLastVersion < MainActivity.versionCode);
	}

	// returns the user version string
	public static String getVersionName(Activity activity) {
		PackageInfo pInfo;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (Exception e) {
			// unable to find the package
			Crashlytics.logException(e);
			// An empty string, not null, is returned when the package lookup fails.
			return "";
		}
		return pInfo.versionName;
	}

	// return the application version _code_
	public static long getVersionCode(Activity activity) {
		PackageInfo pInfo;
		try {
			pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (Exception e) {
			// unable to find the package
			Crashlytics.logException(e);
			// 0 is returned when the lookup fails, so any real version compares higher.
			return 0;
		}
		return pInfo.versionCode;
	}

	// check to see if a certain package is installed
	public static boolean isPackageInstalled(Activity activity, String packageName) {
		PackageManager packageManager = activity.getPackageManager();
		try {
			// Any exception from the lookup counts as not installed.
			packageManager.getPackageInfo(packageName, 0);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	// open the twitter profile in the twitter app, falling back to the browser
	public static void openTwitterProfile(Activity activity) {
		// The app scheme is tried first, then the web page. Each failure shows its own toast.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleuser"));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Crashlytics.logException(e);
			showToast(activity, activity.getString(R.string.notFoundTwitter));
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/exampleuser")));
			} catch (Exception e2) {
				Crashlytics.logException(e2);
				showToast(activity, activity.getString(R.string.notFoundBrowser));
			}
		}
	}

	// check to see if the Amazon app store is installed on the system
	public static boolean isAmazonStoreInstalled(Activity activity) {
		// only checked when the Google Play store is not installed
		if (!isPlayStoreInstalled(activity)) {
			PackageManager packageManager = activity.getPackageManager();
			try {
				packageManager.getInstallerPackageName("com.amazon.venezia");
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	// check to see if the google play store is installed on the system
	private static boolean isPlayStoreInstalled(Activity activity) {
		PackageManager packageManager = activity.getPackageManager();
		try {
			packageManager.getInstallerPackageName("com.android.vending");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static float dpToPx(float d, Context context) {
		// Scales by densityDpi / 160. For example, 10 dp at 480 dpi gives 30 px.
		return (float) ((context.getResources().getDisplayMetrics().densityDpi) / 160f) * d;
	}

	// display a quick informative message above other application views
	public static void showToast(Activity activity, String string) {
		Toast toast = Toast.makeText(activity, string, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, toast.getXOffset(), toast.getYOffset());
		toast.show(); // show a little informative toast to the user
	}

	// this method checks for the Android SDK version of the running system
	public static int getSdkVersion() {
		// Android 1.5 reports SDK 3
		if (Build.VERSION.RELEASE.startsWith("1.5")) {
			return Build.VERSION_CODES.CUPCAKE; // 3
		} else {
			try {
				//noinspection deprecation
				return Build.VERSION.SDK_INT;
			} catch (VerifyError err) {
				Crashlytics.logException(err);
			}
		}
		return Build.VERSION_CODES.CUPCAKE; // 3
	}

	public static Bundle createDialogBundle(String value) {
		Bundle bundle = new Bundle();
		bundle.putString("DialogTrigger", value);
		return bundle;
	}

	public static boolean canShowSpinner() {
		// All three must hold: newView set, spinner not null, and SDK 9 or higher.
		return MainActivity.newView
				&& ResultCards.spinner != null
				&& AppUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD;
	}


	public static void toggleSpinner() {
		try {
			// Does nothing while spinner is null. Any exception is logged, not thrown.
			if (ResultCards.spinner != null) {
				if (!ResultCards.spinner.isSpinning()) {
					ResultCards.spinner.spin();
				} else {
					ResultCards.spinner.stopSpinning();
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

}
