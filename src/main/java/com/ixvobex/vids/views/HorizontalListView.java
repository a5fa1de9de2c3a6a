package com.ixvobex.vids.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The player's strip of tracks: a horizontal AdapterView, the platform's Gallery.
 */
public class HorizontalListView extends Gallery {

	/**
	 * This two-argument constructor is the one layout inflation calls.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
