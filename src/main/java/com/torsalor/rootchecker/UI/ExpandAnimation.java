package com.torsalor.rootchecker.UI;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Animates height over 400 ms between 0 and initialHeight. Only LinearLayout or RelativeLayout
 * params are resized; with other params only visibility changes.
 */
public final class ExpandAnimation extends Animation {
	private View animatedView;
	private int mode;
	private int initialHeight;
	private LinearLayout.LayoutParams viewLayoutParams;
	private RelativeLayout.LayoutParams relativeLayoutParams;

	// mode 0 expand, any other mode collapse
	public ExpandAnimation(View view, int mode) {

		setDuration(400L);
		animatedView = view;
		// The height is read now, so a view not laid out yet gives 0 and nothing visible expands
		// unless setInitialHeight is called.
		initialHeight = animatedView.getHeight();

		// Check if the view's layout params are of type linear layout
		if (animatedView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			viewLayoutParams = (LinearLayout.LayoutParams) animatedView.getLayoutParams();
		} else

			// Check if the view's layout params are of type relative layout
			if (animatedView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				relativeLayoutParams = (RelativeLayout.LayoutParams) animatedView.getLayoutParams();
			}

		// get the state of the button/view
		this.mode = mode;
		// set the starting height for the chosen mode
		if (this.mode == 0) {
			if (viewLayoutParams != null) {
				// Expanding starts from zero height.
				viewLayoutParams.height = 0;
			} else if (relativeLayoutParams != null) {
				relativeLayoutParams.height = 0;
			}
		} else {
			if (viewLayoutParams != null) {
				viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else if (relativeLayoutParams != null) {
				relativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		// Made visible in both modes. Collapse hides the view only at the end.
		view.setVisibility(View.VISIBLE);
	}

	// override the height the animation runs to or from
	public void setInitialHeight(int initialHeight) {
		this.initialHeight = initialHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) { // still rendering the animation
			if (mode == 0) {
				if (viewLayoutParams != null) {
					// For example, initialHeight 200 at time 0.25 gives 50 px when expanding and
					// 150 px when collapsing.
					viewLayoutParams.height = (int) (initialHeight * interpolatedTime);
				} else if (relativeLayoutParams != null) {
					relativeLayoutParams.height = (int) (initialHeight * interpolatedTime);
				}
			} else {
				if (viewLayoutParams != null) {
					viewLayoutParams.height = (int) (initialHeight * (1 - interpolatedTime));
				} else if (relativeLayoutParams != null) {
					relativeLayoutParams.height = (int) (initialHeight * (1 - interpolatedTime));
				}
			}
			animatedView.requestLayout();
		} else {
			// check to collapse or expand the button/view
			if (mode == 0) {
				if (viewLayoutParams != null) {
					// Expansion ends at WRAP_CONTENT rather than initialHeight, so the view fits
					// its content.
					viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				} else if (relativeLayoutParams != null) {
					relativeLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				animatedView.requestLayout();
			} else {
				// Collapse leaves the height at the last frame's value and hides the view with
				// GONE.
				animatedView.setVisibility(View.GONE);
			}
		}

	}
}
