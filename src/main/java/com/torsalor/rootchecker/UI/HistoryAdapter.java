/*
 * Shows saved root-check results as cards in a RecyclerView. It holds a list of HistoryEntry
 * objects and inflates one card layout per holder. On each bind it fills the date, time, status,
 * icon, duration, Android version and details rows, each with a label from string resources
 * followed by the value, and underlines the label. reload refills the same list object from
 * AppPrefs and asks the view to redraw everything.
 */
package com.torsalor.rootchecker.UI;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.R;
import com.torsalor.rootchecker.parser.HistoryEntry;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public final class HistoryAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to HistoryEntry on bind; TabPageChangeListener reads its
     * size to decide whether to warn about an empty history.
     */
    List items;

    HistoryAdapter(final List items) {
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the card's layout parameters apply.
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nv_roothistoryitem, viewGroup, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;

        // Labels come from MainTabs.currentActivity; while it is null nothing is set, so a
        // recycled holder keeps the text of the entry it showed before.
        if (MainTabs.currentActivity != null) {
            holder.dateText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryDate) + " " + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(((HistoryEntry) items.get(i)).timestamp));
            ((Spannable) holder.dateText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryDate).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // hh:mma gives 12-hour time with an AM/PM marker and no space before it; Locale.US
            // keeps that marker in English.
            holder.timeText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryTime) + " " + new SimpleDateFormat("hh:mma", Locale.US).format(((HistoryEntry) items.get(i)).timestamp));
            ((Spannable) holder.timeText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryTime).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.statusText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryStatus) + " " + (((HistoryEntry) items.get(i)).rooted ? "Yes" : "No"));
            ((Spannable) holder.statusText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryStatus).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The icon and the Yes/No status text both come from the same rooted flag.
            if (((HistoryEntry) items.get(i)).rooted) {
                holder.resultImage.setImageResource(R.drawable.root_status_yes);
            } else {
                holder.resultImage.setImageResource(R.drawable.root_status_no);
            }

            // duration is shown as seconds: 0 gives "<1 sec", 1 gives "1 sec", 5 gives "5 secs".
            if (((HistoryEntry) items.get(i)).duration == 0) {
                holder.durationText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryDuration) + " " + "<1 sec");
            } else if (((HistoryEntry) items.get(i)).duration == 1) {
                holder.durationText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryDuration) + " " + "1 sec");
            } else {
                holder.durationText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryDuration) + " " + Integer.toString(((HistoryEntry) items.get(i)).duration) + " secs");
            }

            ((Spannable) holder.durationText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryDuration).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // androidVersion fills the Android version row and details the details row, so both must
            // be non-null. An empty value hides its row with GONE, so a reused row shows no stale
            // text.
            if (!((HistoryEntry) items.get(i)).androidVersion.isEmpty()) {
                holder.androidVersionText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryAndroidVersion) + " " + ((HistoryEntry) items.get(i)).androidVersion);
                ((Spannable) holder.androidVersionText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryAndroidVersion).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.androidVersionText.setVisibility(View.VISIBLE);
            } else {
                holder.androidVersionText.setVisibility(View.GONE);
            }

            if (!((HistoryEntry) items.get(i)).details.isEmpty()) {
                holder.detailsText.setText(MainTabs.currentActivity.getString(R.string.resultsHistoryDetails) + " " + ((HistoryEntry) items.get(i)).details);
                ((Spannable) holder.detailsText.getText()).setSpan(new UnderlineSpan(), 0, MainTabs.currentActivity.getString(R.string.resultsHistoryDetails).length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.detailsText.setVisibility(View.VISIBLE);
            } else {
                holder.detailsText.setVisibility(View.GONE);
            }
        }
    }

    public final void reload() {
        // Clearing and refilling in place keeps the list object shared with HistoryList, so
        // neither reference goes stale; notifyDataSetChanged then rebinds every row, since the
        // changed rows are not tracked.
        items.clear();
        items.addAll(AppPrefs.getRootResults());
        notifyDataSetChanged();
    }

}
