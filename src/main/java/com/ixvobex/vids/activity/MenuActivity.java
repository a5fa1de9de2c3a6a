/*
 * Options menu for a single track, opened with the track and state flags as intent extras. It
 * shows only the options that fit the track: add or remove, edit and move for favorites, and
 * download or delete depending on whether it is stored locally. Each option launches another
 * activity, starts a download, shares the track or changes stored data through TrackDao, and most
 * of them finish the menu afterwards. Moving to another playlist runs for a result and, on
 * success, broadcasts ACTION_UPDATE_MAIN_FAVORITE before closing.
 */
package com.ixvobex.vids.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.download.DownloadManager;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.ixvobex.vids.util.AppUtils;
import com.ixvobex.vids.util.ImageLoader;
import com.videosforfreeview.player.R;

import java.io.File;

public class MenuActivity extends Activity implements View.OnClickListener {

	private TextView addToFavoriteView;
	private TextView removeFromFavoriteView;
	private TextView editFavoriteView;
	private TextView relatedVideosView;
	private TextView deleteView;
	private TextView downloadView;
	private TextView channelView;
	private TextView commentsView;
	private TextView shareLinkView;
	private TextView moveFavoriteView;

	/**
	 * Taken from the EXTRA_TRACK extra and used by every option; initViews reads it at once, so
	 * the extra must be present.
	 */
	private Track track;
	/**
	 * Decides whether download or delete is offered and how the track is shared.
	 */
	private Boolean downloadedFlag;
	private Boolean favoriteFlag;
	private Boolean fromLastView;
	/**
	 * Playlist that remove and rename act on; null when the caller passes no EXTRA_PLAYLIST_NAME.
	 */
	private String playlistName;
	private String favoriteDialogBody;
	private ImageLoader imageLoader;
	/**
	 * Copied from downloadedFlag: a downloaded track is shared as a file, any other as a text
	 * link.
	 */
	private boolean shareAsFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		initViews();
	}

	private void initViews() {
		imageLoader = MyApp.getInstance().getImageLoader();
		Intent intent = getIntent();

		favoriteDialogBody = getString(R.string.dialog_delete_from_favorite_body);

		track = intent.getParcelableExtra("EXTRA_TRACK");
		downloadedFlag = intent.getBooleanExtra("EXTRA_IS_DOWNLOADED", false);
		favoriteFlag = intent.getBooleanExtra("EXTRA_IS_FAVORITE", false);
		fromLastView = intent.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
		playlistName = intent.getStringExtra("EXTRA_PLAYLIST_NAME");
		shareAsFile = downloadedFlag;

		addToFavoriteView = (TextView) findViewById(R.id.menuAddToFavorite);
		removeFromFavoriteView = (TextView) findViewById(R.id.menuRemoveToFavorite);
		editFavoriteView = (TextView) findViewById(R.id.menuEditFavorite);
		relatedVideosView = (TextView) findViewById(R.id.menuRelatedVideos);
		deleteView = (TextView) findViewById(R.id.menuDelete);
		downloadView = (TextView) findViewById(R.id.menuDownload);
		shareLinkView = (TextView) findViewById(R.id.menuShareLink);
		commentsView = (TextView) findViewById(R.id.menuComments);
		channelView = (TextView) findViewById(R.id.menuChannel);
		moveFavoriteView = (TextView) findViewById(R.id.moveFavorite);
		
		ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail); 
		// The thumbnail is loaded from the value returned by getAuthor.
		String url = track.getAuthor();
		imageLoader.loadImage(url, thumbnail);

		// Only the exact string "0" (in any case) hides comments; any other value, null included,
		// keeps the option visible.
		if ("0".equalsIgnoreCase(track.getCommentCount())) {
			commentsView.setVisibility(View.GONE);
		}

		channelView.setVisibility(View.VISIBLE);
		channelView.setText(track.getChannelTitle());

		final TextView title = (TextView) findViewById(R.id.title);
		title.setText(track.getTitle());
		final TextView closeView = (TextView) findViewById(R.id.close);

		// Hide / show
		if (!favoriteFlag && !MyApp.getInstance().isFavorite(track)) {
			moveFavoriteView.setVisibility(View.GONE);
			addToFavoriteView.setVisibility(View.VISIBLE);
			removeFromFavoriteView.setVisibility(View.GONE);
			editFavoriteView.setVisibility(View.GONE);
		} else {
			moveFavoriteView.setVisibility(View.VISIBLE);
			addToFavoriteView.setVisibility(View.GONE);
			removeFromFavoriteView.setVisibility(View.VISIBLE);
			editFavoriteView.setVisibility(View.VISIBLE);
			moveFavoriteView.setOnClickListener(this);
		}

		// A downloaded track offers delete instead of download; otherwise delete is hidden.
		downloadView.setVisibility(View.VISIBLE);
		if (downloadedFlag) {
			downloadView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}

		deleteView.setOnClickListener(this);
		downloadView.setOnClickListener(this);
		channelView.setOnClickListener(this);
		relatedVideosView.setOnClickListener(this);
		commentsView.setOnClickListener(this);

		addToFavoriteView.setOnClickListener(this);
		removeFromFavoriteView.setOnClickListener(this);
		editFavoriteView.setOnClickListener(this);
		shareLinkView.setOnClickListener(this);
		closeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) { 

		switch (view.getId()) {
		case R.id.close:
			finish();
			break;

		case R.id.menuDownload:
			DownloadManager downloadManager = DownloadManager.getInstance();
			downloadManager.startDownload(track);
			finish();
			break;

		case R.id.menuAddToFavorite:
			// Opens the playlist picker in a new task, clearing any copy already above it, and the
			// menu closes at once.
			startActivity(new Intent(this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;
			
		case R.id.menuRemoveToFavorite:
			confirmRemoveFromFavorite(track);
			break;
			
		case R.id.moveFavorite:
			// Request code 220 is matched in onActivityResult; the menu stays open until that
			// result arrives.
			startActivityForResult(new Intent(this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track),
					220);
			break;
			
		case R.id.menuEditFavorite:
			showRenameDialog(track);
			break;
			
		// Channel, related videos and comments all open NewWindowActivity with the same track and
		// differ only in the EXTRA_TYPE list kind.
		case R.id.menuChannel:
			startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_TYPE", VideoListKind.CHANNEL));
			finish();
			break;

		case R.id.menuRelatedVideos:
			startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_TYPE", VideoListKind.RELATED_VIDEOS));
			finish();
			break;
			
		case R.id.menuComments:
			startActivity(new Intent(this, NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)
					.putExtra("EXTRA_TYPE", VideoListKind.COMMENTS));
			finish();
			break;

		case R.id.menuShareLink:
			// A downloaded track shares its local file as a video stream. Otherwise the title and
			// video URL are shared as plain text.
			if (shareAsFile) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("video/*");
				// The stream URI is built by prefixing the stored file path with the file scheme.
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + track.getFilePath()));
				// When isIntentAvailable returns false, a toast is shown instead of the chooser.
				if (AppUtils.isIntentAvailable(MenuActivity.this, shareIntent)) {
					startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video)));
				} else {
					Toast.makeText(MenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String msg = track.getVideoUrl();
				shareIntent.putExtra(Intent.EXTRA_TEXT, track.getTitle() + "\n" + msg);
				if (AppUtils.isIntentAvailable(MenuActivity.this, shareIntent)) {
					startActivity(Intent.createChooser(shareIntent, getString(R.string.share_link)));
				} else {
					Toast.makeText(MenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
				}
			}
			// The menu closes on both share paths, whether or not a chooser was started.
			finish();
			break;
			
		case R.id.menuDelete:
			showDeleteDialog(track);
			break;
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 220 broadcasts the favorites update and closes
		// the menu; a cancelled move leaves it open.
		if (requestCode == 220 && resultCode == RESULT_OK) {
			sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
			finish(); 
		}
	}
	
	/**
	 * Asks before removing the track from playlistName; the message is the dialog body text
	 * followed by the track title and " ?".
	 */
	private void confirmRemoveFromFavorite(final Track track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_favorite_title);
		builder.setMessage(favoriteDialogBody + track.getTitle() + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The removal runs on a background thread with the application context, because
				// the activity finishes right after starting it.
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						TrackDao.removeFavorite(getApplicationContext(), track, playlistName);
					}
				});
				thread.start();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showRenameDialog(final Track track) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);
		final EditText titleInput = (EditText) view.findViewById(R.id.titleEdit);
		// Any exception here, such as a null display title failing at length(), is swallowed and
		// leaves the field empty.
		try {
			String title = track.getDisplayTitle();
			titleInput.setText(title);
			titleInput.setSelection(title.length());
		} catch (Exception ignored) {
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.rename);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Input is trimmed, so blank text only shows a toast; the dialog still closes on
				// OK, but the menu stays open.
				final String title = titleInput.getText().toString().trim();
				if (TextUtils.isEmpty(title)) {
					Toast.makeText(MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
				} else {
					// The outer thread only starts an inner thread, which does the edit, so the
					// update always runs off the UI thread.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									TrackDao.editFavorite(getApplicationContext(), track, playlistName, title);
								}
							});
							thread.start();
						}
					});
					thread.start();
				// The menu finishes without waiting, so the edit may complete after it has closed.
				finish();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setView(view);
		builder.show();
	}
	
	private void showDeleteDialog(final Track track) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_media_title);
		builder.setMessage(getString(R.string.dialog_delete_from_media_title) + "\n" + track.getTitle() + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs on the UI thread; the local file is removed only when the database delete
				// reports success and the file exists.
				if (TrackDao.deleteTrack(MenuActivity.this, track)) {
					File f = new File(track.getFilePath());
					if (f.exists()) {
						f.delete();
					}
				}
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
