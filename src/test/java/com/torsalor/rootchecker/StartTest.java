/*
 * Starts MainActivity and checks the first screen. The tab titles are read from the TextViews in
 * the SlidingTabLayout's first child strip, and the DisclaimerDialog fragment must be showing its
 * disclaimer text.
 */
package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void startShowsTheFourTabsAndTheDisclaimer() {
		MainActivity activity = start();

		SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
		List<String> titles = new ArrayList<String>();
		// The tab titles sit in the strip at child 0, in tab order, and come out upper-case as
		// asserted.
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(text(strip.getChildAt(i)));
		}
		assertEquals("[VERIFY ROOT, VERIFY BUSYBOX, RESULTS, MORE ROOT TOOLS]", titles.toString());

		Dialog dialog = dialogFragment(activity, "DisclaimerDialog").getDialog();
		assertTrue(dialog.isShowing());
		TextView content = (TextView) dialog.findViewById(R.id.dialog_md_content);
		assertEquals(activity.getString(R.string.disclaimerMessage), text(content));
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
