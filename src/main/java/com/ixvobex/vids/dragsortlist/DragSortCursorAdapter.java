package com.ixvobex.vids.dragsortlist;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

/**
 * Cursor adapter whose rows can be put in another order: getItem(position) gives the cursor on the
 * row that now stands at that position.
 */
public class DragSortCursorAdapter extends SimpleCursorAdapter {

	/**
	 * The cursor row shown at each list position.
	 */
	private final ArrayList<Integer> order = new ArrayList<>();

	public DragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
		// Starts in cursor order, 0 to count-1; a null cursor leaves it empty.
		for (int i = 0; c != null && i < c.getCount(); i++) {
			order.add(i);
		}
	}

	/**
	 * Moves the row at list position from to list position to.
	 */
	public void drop(int from, int to) {
		// to counts after the removal: with order [0,1,2,3], drop(0, 2) gives [1,2,0,3].
		order.add(to, order.remove(from));
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(order.get(position));
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(order.get(position));
	}
}
