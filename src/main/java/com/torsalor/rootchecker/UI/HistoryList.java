/*
 * Wires the history RecyclerView to a HistoryAdapter over the saved root results, keeping the
 * adapter in a static field so other classes can reload it or check its size.
 */
package com.torsalor.rootchecker.UI;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torsalor.rootchecker.AppPrefs;
import com.torsalor.rootchecker.R;

import java.util.List;

public final class HistoryList {

    private static RecyclerView recyclerView;

    private static List history;

    public static HistoryAdapter historyAdapter;

    public static View setupHistoryView(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager llm = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(llm);
        // Declares that item changes don't resize the RecyclerView, letting it skip full
        // relayouts.
        recyclerView.setHasFixedSize(true);

        history = AppPrefs.getRootResults();

        historyAdapter = new HistoryAdapter(history);
        recyclerView.setAdapter(historyAdapter);

        return view;
    }

}
