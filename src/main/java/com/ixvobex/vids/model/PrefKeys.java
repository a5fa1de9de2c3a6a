package com.ixvobex.vids.model;

/**
 * Keys of the values AppUtils keeps in the default shared preferences.
 */
public class PrefKeys {
	/**
	 * Renaming a key loses the values already stored under the old one.
	 */
	public static final String SEARCH_ORDERS_KEY = "search_orders";
	public static final String LAST_OPEN_PAGE_KEY = "last_open_page";
	public static final String SEARCH_CHANNEL_KEY = "search_channel";
}
