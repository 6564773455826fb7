package com.torsalor.rootchecker.UI;

/**
 * Maps a tab position to its indicator color. Called for the selected tab and its next neighbor
 * while drawing.
 */
public interface IndicatorColorizer {

    /**
     * @return return the color of the indicator used when {@code position} is selected.
     */
    int getIndicatorColor(final int position);

}
