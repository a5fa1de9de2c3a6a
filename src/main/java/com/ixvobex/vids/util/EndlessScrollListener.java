package com.ixvobex.vids.util;

import android.widget.AbsListView;

/**
 * Asks for the next page while the list scrolls: once for each number of items, so a page that
 * is on its way is not asked for again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int askedAtCount = -1;

	/**
	 * @param remaining the number of items below the last visible one
	 */
	public abstract void loadNextPage(int firstVisible, int remaining);

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
		// An empty list never asks. With 25 items, 18 first and 7 visible, remaining is 0; the
		// next call waits for a new count.
		if (totalCount > 0 && totalCount != askedAtCount) {
			askedAtCount = totalCount;
			loadNextPage(firstVisible, totalCount - firstVisible - visibleCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
