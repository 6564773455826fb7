package com.torsalor.rootchecker.UI;

final class ColorScheme implements IndicatorColorizer {

	// array of colors matching the pattern of tab titles
	private int[] colors;

	@Override
	public int getIndicatorColor(int position) {
		// Colors repeat by position: with 3 colors, position 4 gets colors[1]. setColors must have
		// given at least one color first.
		return colors[position % colors.length];
	}

	// set the colors that are cycled through by position
	void setColors(int... colors) {
		this.colors = colors;
	}
}
