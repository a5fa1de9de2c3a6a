package com.ixvobex.vids.vimeo;

import android.text.TextUtils;

/**
 * Wrapper for Vimeo video URLs
 *
 */
class VimeoUrl {
	private String url;

	public VimeoUrl(final String url) {
		this.url = url;
	}

	/**
	 * Accepts only a non-empty run of digits, for example "76979871", and rejects "channels".
	 */
	public boolean isValidId() {
		String id = getVideoId();
		return id.length() > 0 && TextUtils.isDigitsOnly(id);
	}

	public String getVideoId() {
		// A query or fragment is cut off first, so ".../123?autoplay=1" gives "123". String.split
		// drops trailing empty strings, so "a/b/" gives ["a","b"] and an all-slash URL gives an
		// empty array.
		String[] parts = url.replaceFirst("[?#].*", "").split("/");
		return parts.length == 0 ? "" : parts[parts.length - 1];
	}
}
