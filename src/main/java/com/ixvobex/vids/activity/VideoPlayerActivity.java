/*
 * Plays a list of tracks from the launching intent with one MediaPlayer drawn on a SurfaceView,
 * and serves as the player control behind VideoController. playTrack builds a new controller and
 * queues the load on a single-thread executor. That load either resolves a URL through VimeoApi or
 * hands the source straight to the player. onPrepared then starts playback and posts the view
 * changes through the handler. The loading flag, streamUrl and currentIndex are shared between the
 * loading thread, the callbacks and the UI. Next and previous finish the activity when they step
 * past either end.
 */
package com.ixvobex.vids.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvobex.vids.adapter.TrackAdapter2;
import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.api.VideoController;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.AppUtils;
import com.ixvobex.vids.util.ImageLoader;
import com.ixvobex.vids.views.HorizontalListView;
import com.ixvobex.vids.vimeo.VideoInfo;
import com.ixvobex.vids.vimeo.VimeoApi;
import com.ixvobex.vids.vimeo.VimeoCallback;
import com.videosforfreeview.player.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoPlayerActivity extends FragmentActivity implements
		MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, VideoController.PlayerControl {

	/**
	 * Turns a page URL into a playable stream through VimeoApi and prepares the shared player with
	 * it; it uses the outer activity's fields directly and keeps owner only to register it as the
	 * prepared listener.
	 */
	private class StreamResolver {
		private VideoPlayerActivity owner;

		public StreamResolver(VideoPlayerActivity owner) {
			this.owner = owner;
		}

		public void resolveStream(String url) {

			// Set again here so touches keep the controller hidden while the lookup runs; both
			// callbacks clear it on every path.
			loading.set(true);

			VimeoApi.loadVideoFromUrl(url, null, new VimeoCallback() {
				@Override public void onSuccess(VideoInfo videoInfo) {

					final String streamType = null;
					final String stream = videoInfo.getStreamUrl();

					// Cleared first so that a lookup returning no stream never leaves the previous
					// track's URL behind.
					streamUrl = null;

					if (!TextUtils.isEmpty(stream)) {
						Log.i("streamType", streamType + "");
						Log.i("streamUr", "_" + stream + "_");

						streamUrl = stream;
						try {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(stream);
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							// prepare() blocks this worker thread; the prepared listener is
							// attached before it, so onPrepared fires whenever the player
							// reports the end of the preparation.
							mediaPlayer.setOnPreparedListener(owner);
							mediaPlayer.prepare();
							// A track opened from the last-viewed list is not saved again, and
							// one that could not be opened is not saved at all.
							if (!fromLastView) { AppUtils.saveTrack(VideoPlayerActivity.this, currentTrack); }
						} catch (Exception e) {
							e.printStackTrace();
							showLoadError();
						}


					} else {
						// An empty or null stream URL is reported the same way as a failed
						// prepare.
						showLoadError();
					}
					loading.set(false);
				}

				@Override public void onError(Throwable e) {
					showLoadError();
					loading.set(false);
				}
			});

		}
	}

	/**
	 * One player is reused for every track; each load resets it before setDataSource, and it is
	 * released only in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Index into tracks of the current track; playNext and playPrevious change it before checking
	 * bounds, so it can sit one past either end just before finish().
	 */
	private int currentIndex;
	private ImageLoader imageLoader;
	private TrackAdapter2 trackAdapter;

	private RelativeLayout overlayLayout;
	private ImageView previewImage;
	private SurfaceView surfaceView;
	private HorizontalListView trackListView;
	/**
	 * Repeat state, flipped by toggleRepeat and pushed to the player; it is not cleared when the
	 * track changes.
	 */
	private boolean looping;
	/**
	 * Last buffering percentage from the player, reset to 0 in onPrepared and handed to the
	 * controller by getBufferPercentage.
	 */
	private int bufferPercent;
	private SurfaceHolder surfaceHolder;
	private ProgressBar progressBar;
	private Handler handler;
	/**
	 * True while a track is being fetched or resolved; while it is set, touches do not show the
	 * controller.
	 */
	private AtomicBoolean loading = new AtomicBoolean();
	private VideoController videoController;
	private RelativeLayout videoContainer;

	private boolean isLocal;
	private boolean fromLastView;
	private ArrayList<Track> tracks = new ArrayList<>();
	private Track currentTrack;
	/**
	 * A single thread, so loads run one after another in the order they were requested.
	 */
	private ExecutorService executor;
	/**
	 * Written during a load and read in the runnable posted by onPrepared, where null means the
	 * load gave no stream.
	 */
	private volatile String streamUrl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video_player);
		fromLastView = getIntent().getBooleanExtra("EXTRA_IS_FROM_LAST_VIEW", false);
		isLocal = getIntent().getBooleanExtra("EXTRA_IS_LOCAL", false);
		imageLoader = MyApp.getInstance().getImageLoader();

		// Replaces the empty list created at the field; the adapter and every index check use this
		// list.
		tracks = getIntent().getParcelableArrayListExtra("EXTRA_VIDEOS");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) { actionBar.hide(); }

		// Created here in onCreate, so its posted runnables run on this activity's main looper,
		// whichever thread posts them.
		handler = new Handler();

		executor = Executors.newSingleThreadExecutor();

		progressBar = (ProgressBar) findViewById(R.id.progress);
		overlayLayout = (RelativeLayout) findViewById(R.id.backgroundOverlay);
		previewImage = (ImageView) findViewById(R.id.imagePreview);
		surfaceView = (SurfaceView) findViewById(R.id.videoSurface);
		trackListView = (HorizontalListView) findViewById(R.id.hlv);

		mediaPlayer = new MediaPlayer();
		videoContainer = (RelativeLayout) findViewById(R.id.video_container);
		// Returns false so the touch is not consumed; the controller only appears when no load is
		// running.
		videoContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				if (!loading.get()) {
					if (videoController != null) {videoController.show();}
				}
				return false;
			}
		});

		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		initVideoPlayer();

		// An empty list makes playTrack return without doing anything.
		playTrack(0);
	}


	private void initVideoPlayer() {

		Log.i("initVideoPlayer()", "initVideoPlayer()");

		trackAdapter = new TrackAdapter2(this, tracks);
		trackListView.setAdapter(trackAdapter);
		trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the track that is already playing does not restart it; the list is
				// hidden and the selection redrawn either way.
				if (currentIndex != position) { playTrack(position); }
				trackListView.setVisibility(View.GONE);
				refreshTrackList();
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override public void onCompletion(MediaPlayer mp) {
				if (videoController != null) {
					Log.i("onCompletion", "onCompletion " + videoController.getCurrentProgressPosition());
					// Advances only when the controller reports a progress position above 99, so a
					// stop short of that does not move on.
					if (videoController.getCurrentProgressPosition() > 99) {
						playNext();
					}
				}
			}
		});
	}


	/**
	 * Does nothing for an out-of-range index or a null entry. Otherwise it makes a new controller,
	 * then stops the current playback and loads the source on the executor.
	 */
	private void playTrack(int index) {

		Log.i("playCurrentTrack()", index + "");

		Track track = null;
		// The lookup comes before the range check: an out-of-range index throws, is logged and
		// leaves track null, and the check below then returns.
		try { track = tracks.get(index); } catch (Exception e) {e.printStackTrace();}

		if (index >= tracks.size() || index < 0) { return; }

		if (track == null) {
			Log.i("playCurrentTrack", "playCurrentTrack NULL");
			return;
		}

		Log.i("playCurrentTrack", "playCurrentTrack");

		currentIndex = index;
		currentTrack = track;
		// A fresh controller for each track; it is connected to this activity only in onPrepared,
		// once the player is ready.
		videoController = new VideoController(this, track);
		try {
			progressBar.setVisibility(View.VISIBLE);
			overlayLayout.setVisibility(View.VISIBLE);
			loading.set(true);
			String link = track.getVideoUrl();
			String source = track.getThumbnailUrl();
			final VideoPlayerActivity activity = this;
			String type = track.getViews();
			// The preview image is loaded from the track's author value.
			imageLoader.loadImage(track.getAuthor(), previewImage);

			Log.i("type()", type + "");

			// Orientation is locked to landscape before the load begins.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			executor.execute(new Runnable() {
				@Override public void run() {
					// Stopped here, after any earlier load, so only this thread stops and resets
					// the player; reset() must happen before setDataSource.
					stopPlayback();
					// Remote sources are resolved to a stream URL first; anything else is played directly
					if (source.startsWith("http")) {
						StreamResolver streamResolver = new StreamResolver(activity);
						streamResolver.resolveStream(link);
					} else {
						// streamUrl is set to the source here so onPrepared treats the load as
						// successful and hides the overlay.
						streamUrl = source;
						try {
							// Cleared before prepare() rather than after it, unlike the resolver
							// path, so touches can show the controller while this source is being
							// prepared.
							loading.set(false);
							mediaPlayer.reset();
							mediaPlayer.setDataSource(source);
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							mediaPlayer.setOnPreparedListener(activity);
							mediaPlayer.prepare();
							if (!fromLastView) { AppUtils.saveTrack(VideoPlayerActivity.this, currentTrack); }
						} catch (Exception e) {
							e.printStackTrace();
							showLoadError();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// Shown when setting up the views or queuing the load throws; the track name is
			// appended to the message.
			Toast.makeText(this, getString(R.string.msg_cannot_load_video)+"\n"+track.getName(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same rule as the container's touch listener, for touches that no view consumed.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (!loading.get()) {
			if (videoController != null) {videoController.show();}
		}
		return false;
	}

	@Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override public void surfaceCreated(SurfaceHolder holder) {

		Log.i("surfaceCreated()", "surfaceCreated()");

		// The player is created in onCreate before this callback is registered, so it exists
		// whenever this runs.
		mediaPlayer.setDisplay(holder);
	}

	@Override public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Connects the controller to this activity, starts playback and posts the overlay update;
	 * bufferPercent restarts at 0 for each newly prepared track.
	 */
	@Override public void onPrepared(MediaPlayer mp) {

		Log.i("onPrepared()", "onPrepared()");

		videoController.setMediaPlayer(this);
		bufferPercent = 0;
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
				bufferPercent = percent;
				Log.i("onBufferingUpdate()", bufferPercent + "");
			}
		});

		videoController.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
		mediaPlayer.start();

		handler.post(
			new Runnable() {
				@Override public void run() {
					// A null streamUrl counts as a failed load: a toast is shown and the overlay
					// stays, while the progress bar is hidden either way.
					if (streamUrl != null) {overlayLayout.setVisibility(View.GONE);}
					else {Toast.makeText(VideoPlayerActivity.this, R.string.msg_cannot_load_video, Toast.LENGTH_SHORT).show();}
					progressBar.setVisibility(View.GONE);
				}
			}
		);
	}

	/**
	 * Pause and both seek directions are reported as available in every state.
	 */
	@Override public boolean canPause() {
		return true;
	}

	@Override public boolean canSeekBackward() {
		return true;
	}

	@Override public boolean canSeekForward() {
		return true;
	}

	@Override public int getBufferPercentage() {
		return bufferPercent;
	}

	@Override public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override public void pause() {
		mediaPlayer.pause();
	}

	@Override public void seekTo(final int pos) {
		mediaPlayer.seekTo(pos);
	}

	@Override public void start() {
		mediaPlayer.start();
	}

	/**
	 * Playback is paused when the activity leaves the foreground; nothing here restarts it on
	 * return.
	 */
	@Override protected void onPause() {
		super.onPause();
		mediaPlayer.pause();
	}

	/**
	 * Left empty; ending playback goes through stopPlayback, which only the executor's load task
	 * calls.
	 */
	@Override public void stop() {
	}

	@Override public void setVolume(int volume) {
		// Divides by 100, so 50 gives 0.5 on both channels and 100 gives 1.0.
		float vol = (float) (volume / 100.0);
		this.mediaPlayer.setVolume(vol, vol);
	}

	/**
	 * Called only at the start of a load on the executor thread, so it never overlaps with that
	 * thread preparing another track.
	 */
	private void stopPlayback() {
		mediaPlayer.stop();
		mediaPlayer.reset();
	}

	@Override protected void onDestroy() {
		// shutdownNow interrupts a load that is in progress; the MediaPlayer is then released.
		executor.shutdownNow();
		mediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * With three tracks at index 2, the increment gives 3, which is not below the size, so the
	 * activity finishes instead of playing.
	 */
	@Override public void playNext() {
		currentIndex++;
		if (currentIndex < tracks.size()) {
			playTrack(currentIndex);
			refreshTrackList();
		} else {
			finish();
		}
	}

	/**
	 * Stepping back from index 0 gives -1 and finishes the activity rather than wrapping around.
	 */
	@Override public void playPrevious() {
		currentIndex--;
		if (currentIndex >= 0) {
			playTrack(currentIndex);
			refreshTrackList();
		} else {
			finish();
		}
	}

	/**
	 * Toggles the horizontal track list; item clicks and onBackPressed also hide it.
	 */
	@Override public void openPlaylist() {
		if (trackListView.getVisibility() == View.VISIBLE) {
			trackListView.setVisibility(View.GONE);
		} else {
			trackListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The flag is flipped first, then the icon passed in and the player's looping setting follow
	 * it.
	 */
	@Override public void toggleRepeat(ImageView repeat) {
		looping = !looping;
		if (looping) {
			repeat.setImageResource(R.drawable.ic_repeat_active_white);
		} else {
			repeat.setImageResource(R.drawable.ic_repeat_blue);
		}
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(looping);
		}
	}

	/**
	 * Asks before removing; on confirmation the removal runs on a new thread, and cancel only
	 * closes the dialog.
	 */
	private void showRemoveFavoriteDialog(final Track track) {
		String msg = getString(R.string.dialog_delete_from_favorite_body);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_delete_from_favorite_title);
		builder.setMessage(msg + track.getName() + " ?");
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override public void run() {
						TrackDao.removeFavorite(getApplicationContext(), track, "");
					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override public void showTrackMenu(Track track) {
		// Favorites get the removal dialog; any other track opens MoveToPlaylistActivity with the
		// track as a parcelable extra, in a new task with clear-top.
		boolean isFavorite = MyApp.getInstance().isFavorite(track);
		if (isFavorite) {
			showRemoveFavoriteDialog(track);
		} else {
			Intent intent = new Intent(this, MoveToPlaylistActivity.class)
				.putExtra("EXTRA_TRACK", (Parcelable) track)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override public void skipBackward() {
		// Jumps 10000 ms back from the current position, for example from 25000 to 15000.
		mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 10000);
	}

	@Override public void skipForward() {
		// Jumps 10000 ms ahead of the current position.
		mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 10000);
	}


	/**
	 * Posted through the handler because it is called from the load task and the lookup callbacks;
	 * it clears the preview and hides both the overlay and the progress bar.
	 */
	private void showLoadError() {
		handler.post(new Runnable() {
			@Override public void run() {
				Toast.makeText(VideoPlayerActivity.this, R.string.msg_cannot_load_video, Toast.LENGTH_SHORT).show();
				progressBar.setVisibility(View.GONE);
				previewImage.setImageBitmap(null);
				overlayLayout.setVisibility(View.GONE);
			}
		});
	}

	private void refreshTrackList() {
		// The adapter is redrawn with the current index as its selected position.
		trackAdapter.setSelectedPosition(currentIndex);
		trackAdapter.notifyDataSetChanged();
	}

	@Override public void onBackPressed() {

		// Back first closes whatever is open, the controller and the list together; only when
		// neither is shown does it leave the activity.
		boolean isControllerShown = videoController != null && videoController.isShowing();
		boolean isListShown = trackListView.getVisibility() == View.VISIBLE;

		if (isControllerShown || isListShown) {
			videoController.hide();
			trackListView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

}
