/*
 * Draws a progress ring as one stroked arc. init sets default sizes from the screen density.
 * setupBounds fits the circle into the padded area whenever the size, radius or bar width changes.
 * onDraw then draws either the progress arc or a moving spin arc. spin and stopSpinning switch
 * modes, and while spinning onDraw invalidates itself every frame, driving the animation. Progress
 * and the spin flag travel through WheelSavedState, and restoring them goes back through spin or
 * stopSpinning so the timing state is reset.
 */
package com.torsalor.rootchecker.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress view of the Verify Root card. It draws one bar arc around the centre of the
 * view: the progress arc (0 to 1 of a full turn from the top), or while spinning a fixed length
 * arc that turns with the elapsed time. Progress and spinning survive a state save.
 */
public class ProgressWheelv2 extends View {
    // length of the spinning arc in degrees
    private static final float SPIN_ARC_DEGREES = 90.0F;
    // turning speed of the spinning arc in degrees per second
    private static final float SPIN_DEGREES_PER_SECOND = 230.0F;

    // radius of the circle the bar follows, and the bar's stroke width, both in pixels
    private int circleRadius;
    private int barWidth;
    /**
     * One paint serves both arcs; its stroke width must follow barWidth, which init and
     * setBarWidth keep in step.
     */
    private final Paint barPaint = new Paint();
    /**
     * Starts empty (all zero) and stays so until onSizeChanged or a size setter calls setupBounds.
     */
    private final RectF circleBounds = new RectF();
    // share of a full turn drawn when not spinning, from 0 to 1
    private float progress = 0.0F;
    private boolean spinning = false;
    // where the spinning arc starts, and when it last moved
    private float spinAngle = 0.0F;
    /**
     * uptimeMillis of the last spin frame; spin sets it so the first frame moves only by the time
     * since that call.
     */
    private long lastTimeMillis = 0L;

    public ProgressWheelv2(Context context) {
        super(context);
        init();
    }

    public ProgressWheelv2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Defaults of 28dp radius and 4dp bar until the caller sets its own.
        float density = getResources().getDisplayMetrics().density;
        // For example, at density 2 the defaults are a 56 px radius and an 8 px bar.
        circleRadius = (int) (28.0F * density);
        barWidth = (int) (4.0F * density);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        // Before layout getWidth and getHeight are 0, so the radius comes out as 0 until
        // onSizeChanged brings the real size.
        setupBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        // The new width also enters setupBounds, which subtracts it when fitting the circle.
        barPaint.setStrokeWidth(barWidth);
        setupBounds(getWidth(), getHeight());
        invalidate();
    }

    public void setBarColor(int barColor) {
        barPaint.setColor(barColor);
        invalidate();
    }

    /**
     * Public so that callers can recompute the bounds after changing the radius or bar width.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBounds(w, h);
        invalidate();
    }

    /**
     * Centres the circle in the padded area. The radius shrinks when the bar would not fit.
     */
    private void setupBounds(int w, int h) {
        int contentWidth = w - getPaddingLeft() - getPaddingRight();
        int contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The whole bar width is subtracted because the stroke reaches half its width beyond the
        // circle on each side. Example: a 100 by 80 view without padding, an 8 px bar and a 56 px
        // radius gives min(56, (80 - 8) / 2) = 36.
        float radius = Math.min(circleRadius, (Math.min(contentWidth, contentHeight) - barWidth) / 2.0F);
        // Content smaller than the bar would give a negative radius; it is clamped to an empty
        // circle.
        if (radius < 0.0F) {
            radius = 0.0F;
        }
        float centreX = getPaddingLeft() + contentWidth / 2.0F;
        float centreY = getPaddingTop() + contentHeight / 2.0F;
        circleBounds.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinning) {
            // Time based, so the arc turns at the same speed whatever the frame rate.
            long now = SystemClock.uptimeMillis();
            // Example: a 16 ms frame moves the arc by 16 * 230 / 1000 = 3.68 degrees; the modulo
            // keeps the angle below 360.
            spinAngle = (spinAngle + (now - lastTimeMillis) * SPIN_DEGREES_PER_SECOND / 1000.0F) % 360.0F;
            lastTimeMillis = now;
            // The -90 offset makes angle 0 the top, the same start as the progress arc.
            canvas.drawArc(circleBounds, spinAngle - 90.0F, SPIN_ARC_DEGREES, false, barPaint);
            // Invalidating from within onDraw asks for the next frame, so the arc keeps moving
            // until stopSpinning clears the flag.
            invalidate();
        } else if (progress > 0.0F) {
            // -90 degrees is the top of the circle.
            canvas.drawArc(circleBounds, -90.0F, progress * 360.0F, false, barPaint);
        }
    }

    /**
     * Values outside 0 to 1 are clamped. The arc shows once spinning has stopped.
     */
    public void setProgress(float progress) {
        // Example: 1.5 becomes 1 (a full ring) and -0.2 becomes 0 (nothing drawn).
        this.progress = Math.max(0.0F, Math.min(1.0F, progress));
        invalidate();
    }

    public void spin() {
        lastTimeMillis = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        // Resetting the angle makes the next spin start at the top.
        spinAngle = 0.0F;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only progress and the spin flag are saved; radius, bar width, colour and spin angle come
        // back from whatever the owner sets again.
        WheelSavedState state = new WheelSavedState(super.onSaveInstanceState());
        state.progress = progress;
        state.spinning = spinning;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof WheelSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        WheelSavedState savedState = (WheelSavedState) state;
        // The parent must get its own state back, not the wrapper.
        super.onRestoreInstanceState(savedState.getSuperState());
        progress = savedState.progress;
        // Going through spin resets lastTimeMillis, so a restored spin does not jump by the time
        // spent away.
        if (savedState.spinning) {
            spin();
        } else {
            stopSpinning();
        }
    }

    /**
     * The wheel's progress and spinning flag on top of the View state. WheelSavedStateCreator
     * rebuilds it through the Parcel constructor, which reads in the order writeToParcel writes.
     */
    public static class WheelSavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = new WheelSavedStateCreator();

        float progress;
        boolean spinning;

        WheelSavedState(Parcelable superState) {
            super(superState);
        }

        WheelSavedState(Parcel in) {
            super(in);
            progress = in.readFloat();
            // Reads must follow the order and types writeToParcel uses: the parent state, one
            // float, then one byte standing for the flag.
            spinning = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(progress);
            out.writeByte((byte) (spinning ? 1 : 0));
        }
    }
}
