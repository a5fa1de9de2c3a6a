package com.ixvobex.vids.dragsortlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows are dragged to another place: a long press picks a row up, and lifting the
 * finger over another row drops it there through the adapter's drop(from, to).
 */
public class DragSortListView extends ListView {

	/**
	 * INVALID_POSITION means no row is picked up.
	 */
	private int dragFrom = INVALID_POSITION;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragFrom = position;
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dragFrom == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			int to = pointToPosition((int) event.getX(), (int) event.getY());
			// Dropping outside any row or back on the same row changes nothing.
			if (to != INVALID_POSITION && to != dragFrom) {
				((DragSortCursorAdapter) getAdapter()).drop(dragFrom, to);
			}
		}
		// Cancel also releases the row, so no later drop uses a stale position.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragFrom = INVALID_POSITION;
		}
		// While a row is held, every event is consumed, so the list does not scroll.
		return true;
	}
}
