package com.torsalor.rootchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsalor.rootchecker.UI.SlidingTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheFourTabsAndTheDisclaimer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();

		SlidingTabLayout tabs = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
		List<String> titles = new ArrayList<String>();
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals("[VERIFY ROOT, VERIFY BUSYBOX, RESULTS, MORE ROOT TOOLS]", titles.toString());

		DialogFragment disclaimer = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("DisclaimerDialog");
		Dialog dialog = disclaimer.getDialog();
		assertTrue(dialog.isShowing());
		TextView content = (TextView) dialog.findViewById(R.id.dialog_md_content);
		assertEquals(activity.getString(R.string.disclaimerMessage), content.getText().toString());
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
