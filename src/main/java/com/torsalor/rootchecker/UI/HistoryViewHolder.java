/*
 * Holds the views of one history card. They are found once by id when the holder is built, so
 * HistoryAdapter can set text, images and visibility on each bind without searching the layout
 * again.
 */
package com.torsalor.rootchecker.UI;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalor.rootchecker.R;

public final class HistoryViewHolder extends RecyclerView.ViewHolder {
    CardView cardView;
    ImageView resultImage;
    TextView dateText;
    TextView timeText;
    TextView statusText;
    TextView detailsText;
    TextView durationText;
    TextView androidVersionText;

    /**
     * Each lookup is cast to the expected widget type, so an id bound to a different widget in the
     * item layout fails here with a ClassCastException.
     */
    public HistoryViewHolder(final View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.rootHistoryCardView);
        resultImage = (ImageView) itemView.findViewById(R.id.resultImage);
        dateText = (TextView) itemView.findViewById(R.id.resultDate);
        timeText = (TextView) itemView.findViewById(R.id.resultTime);
        statusText = (TextView) itemView.findViewById(R.id.resultStatus);
        detailsText = (TextView) itemView.findViewById(R.id.resultDetails);
        durationText = (TextView) itemView.findViewById(R.id.resultDuration);
        androidVersionText = (TextView) itemView.findViewById(R.id.resultAndroidVersion);
    }
}
