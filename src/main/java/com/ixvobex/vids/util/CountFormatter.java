/*
 * Shortens counts for display, with one decimal past a thousand.
 */
package com.ixvobex.vids.util;

import java.util.Locale;

public class CountFormatter {

	/**
	 * 0 gives "0", 950 "950", 1234 "1.2K", 2500000 "2.5M".
	 */
	public static String formatCount(int count) {
		if (count < 1000) {
			// Negative counts also land here and print unchanged.
			return String.valueOf(count);
		}
		if (count < 1000000) {
			// Locale.US keeps the dot as decimal mark on every device.
			return String.format(Locale.US, "%.1fK", count / 1000.0);
		}
		return String.format(Locale.US, "%.1fM", count / 1000000.0);
	}
}
