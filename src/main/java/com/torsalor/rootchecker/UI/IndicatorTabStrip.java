/*
 * Draws a colored indicator under the selected tab of a horizontal tab row, plus a border along
 * the bottom edge. setScrollPosition records the page and how far it has scrolled toward the next
 * one. onDraw then slides the indicator's edges and blends its color between those two tabs.
 */
package com.torsalor.rootchecker.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class IndicatorTabStrip extends LinearLayout {

    private int selectedPosition;

    private float selectedPositionOffset;

    private final Paint selectedIndicatorPaint;

    private final Paint bottomBorderPaint;

    private final ColorScheme defaultColorizer;

    private IndicatorColorizer customColorizer;

    private final int bottomBorderColor;

    private final int selectedIndicatorThickness;

    private final int bottomBorderThickness;

    IndicatorTabStrip(final Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default, so drawing must be enabled for the indicator to
        // appear.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The border uses the theme foreground color at alpha 255 * 0.15 = 38.25, truncated to 38.
        bottomBorderColor = Color.argb((int) (255 * 0.15f), Color.red(themeForegroundColor), Color.green(themeForegroundColor), Color.blue(themeForegroundColor));
        defaultColorizer = new ColorScheme();

        final int[] colors = {0xFFFFFFFF}; // White

        defaultColorizer.setColors(colors);
        // 0.0f times density is 0, so the border rectangle drawn in onDraw has no height.
        bottomBorderThickness = (int) (0.0f * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);
        // Three density-independent pixels: at a density of 2.0 the indicator is 6 pixels tall.
        selectedIndicatorThickness = (int) (density * 3.0f);
        selectedIndicatorPaint = new Paint();
    }

    final void setScrollPosition(final int position, final float positionOffset) {
        selectedPosition = position;
        selectedPositionOffset = positionOffset;
        // invalidate schedules onDraw so the indicator follows the scroll.
        invalidate();
    }

    /**
     * Mixes two colors channel by channel; {@code ratio} is the weight of {@code color1}.
     */
    private static int blendColors(final int color1, final int color2, final float ratio) {
        final float inverseRatio = 1.0f - ratio;
        final float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        final float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        final float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
        // Alpha is dropped because Color.rgb returns an opaque color. Example: red channels 200
        // and 100 with ratio 0.25 give 200*0.25 + 100*0.75 = 125.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final IndicatorColorizer indicatorColorizer;

        // A custom colorizer, when set, overrides the default one built in the constructor.
        if (customColorizer != null) {
            indicatorColorizer = customColorizer;
        } else {
            indicatorColorizer = defaultColorizer;
        }

        if (childCount > 0) {
            final View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColorizer.getIndicatorColor(selectedPosition);

            // Blending happens only while scrolling toward a next tab that exists; the last tab
            // always uses its own color and edges.
            if (selectedPositionOffset > 0f && selectedPosition < getChildCount() - 1) {
                final int nextColor = indicatorColorizer.getIndicatorColor(selectedPosition + 1);

                if (color != nextColor) {
                    // nextColor is passed first, so the offset is its weight: offset 0 keeps the
                    // current color and 1 gives the next one.
                    color = blendColors(nextColor, color, selectedPositionOffset);
                }

                // Draw the selection partway between the tabs
                final View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of the edges: with offset 0.5, left 0 and next left 100,
                // the indicator starts at 50.
                left = (int) (selectedPositionOffset * nextTitle.getLeft() + (1.0f - selectedPositionOffset) * left);
                right = (int) (selectedPositionOffset * nextTitle.getRight() + (1.0f - selectedPositionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0f, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }
}
