/*
 * Click handler for one promo card: it asks PromoCards for the intent of the entry at
 * bpePromoIndex and starts it from the activity stored at construction.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the promo entry at bpePromoIndex. If starting it fails, for example when no app handles
 * the intent, a toast is shown instead.
 */
final class BpePromoClickListener implements View.OnClickListener {

	final Activity activity;

	BpePromoClickListener(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		// Any exception from building or starting the intent is caught, so a click never crashes
		// the activity, whatever went wrong.
		try {
			activity.startActivity(PromoCards.getPromoIntent(activity,
					PromoCards.bpePromoIndex));
		} catch (final Exception e) {
			Toast.makeText(
					activity,
					"Could not load link - Android can't find a web browser",
					Toast.LENGTH_LONG).show();
		}
	}
}
