/*
 * Starts MainActivity through the full create, start, resume and visible steps under native
 * graphics and gives delayed work time to arrive. It then prints every visible, non-empty text in
 * the window and in each open dialog, and saves one PNG. Dialogs have their own windows, so each
 * is drawn separately and pasted centred onto the main screenshot. There are no assertions; it
 * fails only if something throws.
 */
package com.torsalor.rootchecker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): builds MainActivity as Android would, prints the texts on
 * screen, dialogs included, and writes a screenshot to target/launch.png. Not part of mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// Lets the licence answer and the update check that follows it arrive.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		View window = activity.getWindow().getDecorView();
		printTexts(window);
		Bitmap screen = draw(window);
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Only dialog fragments that currently hold a dialog are drawn.
			if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
				View dialogView = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
				System.out.println("--- dialog " + fragment.getTag());
				printTexts(dialogView);
				Bitmap dialog = draw(dialogView);
				// Centring offsets by half the size difference, e.g. a 600-wide dialog on a
				// 900-wide screen starts at x = 150.
				new Canvas(screen).drawBitmap(dialog, (screen.getWidth() - dialog.getWidth()) / 2f,
						(screen.getHeight() - dialog.getHeight()) / 2f, null);
			}
		}
		// The target directory must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}

	private static Bitmap draw(View view) {
		// A window not yet laid out has zero width, and a zero-size bitmap cannot be created, so
		// it is measured within at most 900 by 1600 and laid out at its measured size.
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
