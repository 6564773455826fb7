/*
 * Tracks taps on links in the credits text views. onTouchEvent maps an ACTION_UP position to a
 * text offset, fires the first ClickableSpan found there, then sends a Google Analytics event
 * chosen by the tapped view's id and flushes queued hits. The activity given to the constructor is
 * kept in a static field and is used only to show a toast when any step throws. PromoCards
 * installs this on the creditsDetails view.
 */
package com.torsalor.rootchecker.UI;

import android.app.Activity;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.torsalor.rootchecker.AnalyticsTracker;
import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.R;

/**
 * A subclass of LinkMovementMethod which overrides the original
 * LinkMovementMethod. The onTouchEvent handles the tracking of
 * user clicks on links within the Credits views.
 *
 */
public final class CreditsLinkMovementMethod extends LinkMovementMethod
{
    /**
     * Static, so all instances share it, and each new construction replaces the activity used for
     * the error toast in every instance.
     */
    private static Activity activity;

    public CreditsLinkMovementMethod(Activity activity) {
        CreditsLinkMovementMethod.activity = activity;
    }

    /**
     * Handles touches without calling the base class. Returns true only when a link was clicked or
     * an exception was caught; it returns false otherwise, including for every event that is not
     * ACTION_UP.
     */
    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean status = false;

        try {
            int action = event.getAction();

            CharSequence text = widget.getText();
            // Spans are looked up in a Spannable built from the widget's current text, not in the
            // buffer argument.
            Spannable w_text = Spannable.Factory.getInstance().newSpannable(text);

            if (action == MotionEvent.ACTION_UP) {

                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch from view coordinates to layout coordinates: subtract the
                // padding, then add the scroll. For a tap at x=120 with 16 px left padding and
                // scrollX 0, x becomes 104.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                // Finds the text line at that height, then the character offset nearest x on that
                // line.
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-width range at off returns the spans that cover that offset; when several
                // match, only the first is clicked.
                ClickableSpan[] link = w_text.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    link[0].onClick(widget);
                    status = true;
                }
            }

            if (AppPrefs.debugLogging)
                Log.d("RCP::ABLinkMovementM", "clicked status: " + status);

            // Analytics run only after a successful link click, so a tap outside a link sends
            // nothing.
            if (status) {
                int widgetId = widget.getId();

                // Each listed view id sends one event with its own action label; any other id
                // falls through and sends no event.
                switch (widgetId) {
                    case R.id.txtCredits :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-Contributors")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - Contributors");
                        break;

                    case R.id.otherAppsJK :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-More Apps")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - Other Apps");
                        break;

                    case R.id.txtSupportFIG :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-FIG")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - FIG");
                        break;

                    case R.id.txtCreditsBPE :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-BPE")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - BPE");
                        break;

                    case R.id.txtCreditsAAR :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-AAR")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - AAR");
                        break;

                    case R.id.txtCreditsROOTQL :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Credits-ROOTQL")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Credits - ROOT QL");
                        break;

                    case R.id.authorInfo :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("TextViewPressed")
                                .setAction("Author Info")
                                .build());

                        if (AppPrefs.debugLogging) Log.d("RCP::ABLinkMovementM", "widget getId matches Author Info");
                        break;

                    // Unlike the other cases, this one uses category CardViewPressed and writes no
                    // debug log.
                    case R.id.creditsDetails :
                        AnalyticsTracker.tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("CardViewPressed")
                                .setAction("Credits-Contributors")
                                .build());
                        break;
                }


                // Flushes queued hits right away, whether or not a case matched; this is skipped
                // when MainTabs.currentActivity is null.
                if (MainTabs.currentActivity != null)
                    GoogleAnalytics.getInstance(MainTabs.currentActivity).dispatchLocalHits();
            }

        } catch (Exception e) {
            // Any exception, including one thrown by the span's onClick, lands here. It is logged,
            // a toast is shown on the static activity, and the event is reported as consumed.
            Crashlytics.logException(e);
            Toast.makeText(activity, "Could not load link - Android can't find a web browser", Toast.LENGTH_LONG).show();
            status = true;
        }

        return status;
    }
}
