package misanix.util;

import app.book.layout.BookNode;

/**
 * Line metrics of the book screen and the auto scroll speeds. A spacing set is {pixels a step,
 * milliseconds between steps}; presets go from slowest to fastest.
 */
public final class Layout {
	public static final int[][] presets = { { 1, 80 }, { 1, 50 }, { 1, 30 }, { 2, 30 },
		{ 2, 20 }, { 3, 20 } };

	/**
	 * pageDelta picks a preset around the middle one (flicks up add one, down take one), and the
	 * step grows with the line spacing so large fonts go as many lines a second as small ones.
	 * Example: spacing 20, delta 0 → {1, 30}; spacing 40, delta 1 → {4, 30}.
	 */
	public static int[] computeSpacings(int averageSpacing, int pageDelta) {
		int i = Math.max(0, Math.min(presets.length - 1, 2 + pageDelta));
		return new int[] { Math.max(1, presets[i][0] * averageSpacing / 20), presets[i][1] };
	}

	/** A line takes its spacing plus the leading. */
	public static int computeLineHeight(int averageSpacing) {
		return averageSpacing + BookNode.LEADING;
	}
}
