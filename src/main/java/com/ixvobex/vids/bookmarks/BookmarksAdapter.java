/*
 * Binds bookmark rows from a cursor, giving each row its stored name as the title and a small icon
 * chosen by the row's type column. Each menu button carries a Track built from that row's
 * video_type, type and name. Tapping the button opens a confirm dialog, and confirming deletes the
 * matching bookmark through TrackDao on a new thread.
 */
package com.ixvobex.vids.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

public class BookmarksAdapter extends SimpleCursorAdapter {

	protected LayoutInflater inflater;

	private int layoutId;

	private Handler handler;

	private Context context;

	public BookmarksAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
		super(context, layout, cursor, from, to, 0);
		this.layoutId = layout;
		this.context = context;
		inflater = LayoutInflater.from(context);
		handler = new Handler();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(layoutId, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super.bindView already copies the mapped cursor columns into the row's views; the code
		// below adds the icon and the menu button.
		super.bindView(view, context, cursor);

		ImageButton image = (ImageButton) view.findViewById(R.id.image);
		ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
		TextView name = (TextView) view.findViewById(R.id.title);

		String viewType = cursor.getString(cursor.getColumnIndex("video_type"));
		String type = cursor.getString(cursor.getColumnIndex("type"));
		String title = cursor.getString(cursor.getColumnIndex("name"));

		// Rows are recycled, so the old icon is cleared first; an empty type, or one outside the
		// four checked kinds, leaves the image blank.
		image.setImageBitmap(null);

		if (!TextUtils.isEmpty(type)) {
			if (VideoListKind.CATEGORIES.name().equals(type)) {

				image.setImageResource(R.drawable.ic_cat_small);
			} else if (VideoListKind.CHANNEL.name().equals(type)) {
				image.setImageResource(R.drawable.ic_channel_smallr);
			} else if (VideoListKind.RELATED_VIDEOS.name().equals(type)) {
				image.setImageResource(R.drawable.ic_related_small);
			} else if (VideoListKind.COMMENTS.name().equals(type)) {
				image.setImageResource(R.drawable.ic_comment_small);
			}
		}

		name.setText(title);

		// The Track only carries values to the menu click: vimeoPath holds video_type, views holds
		// type and title holds name, and the listener reads them back with that same mapping.
		Track data = new Track();
		data.setVimeoPath(viewType);
		data.setViews(type);
		data.setTitle(title);


		menuButton.setTag(data);
		menuButton.setOnClickListener(menuClickListener);

	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			final Track data = (Track) v.getTag();
			final String type = data.getViews();
			final String title = data.getTitle();
			final String videoType = data.getVimeoPath();

			if (context != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				StringBuilder sb = new StringBuilder();
				// The message is the remove text followed directly by the title and " ?", so a
				// title "Cats" ends the message with "Cats ?".
				sb.append(context.getString(R.string.remove_to_bookmark_msg));
				sb.append(title);
				sb.append(" ?");

				builder.setTitle(R.string.remove_to_bookmark_title);
				builder.setMessage(sb.toString());

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs on its own thread, off the thread that handles the
						// dialog click, using the three values copied from the row when it was
						// bound.
						new Thread(new Runnable() {
							@Override
							public void run() {
								TrackDao.deleteItem(BookmarksAdapter.this.context, videoType, type, title);
							}
						}).start();
					}
				});

				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				final AlertDialog alert = builder.create();
				alert.show();

			}

		}
	};

}
