/*
 * Binds a sortable list of tracks from a Cursor and keeps a parallel list of row ids in display
 * order. The constructor copies the _id column of every row into ids. Each drop reported through
 * DragSortCursorAdapter moves the matching id to its new index, so getIds reflects the order the
 * user arranged. getView shows the track name and loads the artwork into a recycled row.
 */
package com.ixvobex.vids.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.dragsortlist.DragSortCursorAdapter;
import com.ixvobex.vids.util.ImageLoader;
import com.videosforfreeview.player.R;

import java.util.LinkedList;

public class DragVideoAdapter extends DragSortCursorAdapter {
	protected LayoutInflater inflater;
	private Context context;
	private int layoutResId;
	/**
	 * Index i holds the _id of the row now shown at position i. It stays in step only as long as
	 * drop is the only path that reorders rows.
	 */
	final LinkedList<String> ids = new LinkedList<>();
	private ImageLoader imageLoader;

	public DragVideoAdapter(Context context, int dragListItem, Cursor cursor, String[] from, int[] to, int flags) {
		super(context, dragListItem, cursor, from, to, flags);

		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutResId = dragListItem;

		imageLoader = MyApp.getInstance().getImageLoader();

		// Remember the row ids in their current order
		// An empty cursor leaves ids empty; the cursor is left on its last row afterwards.
		if (cursor.moveToFirst()) {
			do {
				String val = cursor.getString(cursor.getColumnIndex("_id"));
				ids.add(val);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * The live list is returned, so a caller's changes alter the adapter's own order.
	 */
	public LinkedList<String> getIds() {
		return ids;
	}


	@Override
	public void drop(int from, int to) {
		super.drop(from, to);
		Log.i("drop old", ids.toString());
		// Move the id along with the dragged row
		String val = ids.remove(from);
		ids.add(to, val);
		Log.i("drop new", ids.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The item is read as a Cursor, and the columns below are read by name from the row it
		// points at.
		Cursor item = (Cursor) getItem(position);

		String id = item.getString(item.getColumnIndex("track_id"));
		String name = item.getString(item.getColumnIndex("track_name"));
		String category = item.getString(item.getColumnIndex("type"));
		String artwork = item.getString(item.getColumnIndex("artwork"));
		String author = item.getString(item.getColumnIndex("stream"));
		holder.titleView.setText(name);

		imageLoader.loadImage(artwork, holder.imageView);

		return convertView;
	}

	private static class ViewHolder {

		private TextView titleView;
		private ImageView imageView;
	}
}
