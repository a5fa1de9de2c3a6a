/*
 * Runs downloads on the IntentService worker thread, one intent at a time, each handled by a
 * FileDownloader that calls back into this service to report progress, completion or failure.
 * While the service lives it shows one ongoing notification under a fixed id and holds a partial
 * wake lock: both are set up in onCreate, and the lock is released in onDestroy. Cancellation is a
 * static flag set through setCancelled and polled by FileDownloader while copying. It is reset
 * before each intent and on destroy, so a stale request does not cancel the next download.
 */
package com.ixvobex.vids.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends IntentService {
	private static AtomicBoolean cancelled = new AtomicBoolean();

	private Notification.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private PowerManager.WakeLock wakeLock;

	// Must create a default constructor
	public DownloadService() {
		// Used to name the worker thread, important only for debugging.
		super("DownloadService");
	}

	public static void setCancelled(boolean cancelled) {
		DownloadService.cancelled.set(cancelled);
	}

	public static boolean isCancelled() {
		return cancelled.get();
	}

	@Override
	public void onDestroy() {
		setCancelled(false);
		if (wakeLock != null) {
			wakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * Tapping the notification opens the AbortDownload activity; the bar stays indeterminate until
	 * updateProgress sends a first percentage.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setContentTitle(getString(R.string.downloading))
				.setContentText(getString(R.string.download_in_progress))
				.setSmallIcon(android.R.drawable.stat_sys_download);

		Intent abortIntent = new Intent(this, AbortDownload.class);

		PendingIntent pendingIntent;

		pendingIntent = PendingIntent
				.getActivity(this, 0,
						abortIntent, 0);

		notificationBuilder.setContentIntent(pendingIntent);

		notificationBuilder.setProgress(0, 0, true);
		notificationBuilder.setOngoing(true);
		notificationManager.notify(65431223,
				notificationBuilder.build());

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
		wakeLock.acquire();
	}

	public void updateProgress(int progress, String title) {
		showProgressNotification(progress, title);
	}

	/**
	 * Switches the bar to determinate out of 100: progress 35 shows "Total Downloaded 35%" under
	 * the track title. Reusing the same notification id replaces the current notification.
	 */
	private void showProgressNotification(int progress, String title) {
		notificationBuilder.setContentTitle(title);
		notificationBuilder.setContentText("Total Downloaded " + progress + "%");
		notificationBuilder
				.setSmallIcon(android.R.drawable.stat_sys_download);
		notificationBuilder.setProgress(100, progress, false);
		notificationManager.notify(65431223,
				notificationBuilder.build());
	}

	/**
	 * Removes the notification and broadcasts com.ixvobex.action_done with the vimeo path and
	 * EXTRA_IS_SUCCESS set to true.
	 */
	public void notifyDownloadDone(final String title, String id) {

		notificationManager.cancel(65431223);
		sendBroadcast(new Intent("com.ixvobex.action_done").putExtra(
				"EXTRA_ID", id).putExtra("EXTRA_IS_SUCCESS", true));
	}

	/**
	 * Replaces the progress notification with a dismissible error notification and sends the same
	 * done broadcast with EXTRA_IS_SUCCESS set to false.
	 */
	public void notifyDownloadFailed(String name, String id) {
		Log.i("onFailed", name);

		notificationBuilder.setOngoing(false);
		notificationBuilder.setContentTitle(name);
		notificationBuilder.setContentText(getString(R.string.download_failed));
		notificationBuilder.setProgress(0, 0, false);
		notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
		notificationManager.notify(65431223,
				notificationBuilder.build());
		sendBroadcast(new Intent("com.ixvobex.action_done").putExtra(
				"EXTRA_ID", id).putExtra("EXTRA_IS_SUCCESS",
				false));

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Exceptions escaping the downloader are reported here as a failure, and the track is released
	 * from DownloadManager; failures the downloader handles itself are reported from inside it.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		setCancelled(false);
		Track track = intent.getParcelableExtra("track_parcelable");

		String trackName = track.getName();
		try {
			FileDownloader downloader = new FileDownloader(this, track);
			downloader.download();
		} catch (Exception e) {
			e.printStackTrace();
			notifyDownloadFailed(trackName, track.getVimeoPath());
			DownloadManager.getInstance().removeDownload(track.getVimeoPath());
		}
	}

	/**
	 * Expects a local file path and registers it with the media store only if the file exists.
	 * KitKat and later scan that single file, while older releases broadcast a media-mounted
	 * intent for it.
	 */
	public void scanMediaFile(String thumbnailUrl) {
		File file = new File(thumbnailUrl);
		if (file.exists()) {
			Context context = getApplicationContext();
			String filepath = file.getAbsolutePath();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(context,
						new String[] { filepath }, null, null);
			} else {
				final Intent intent = new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ filepath));
				context.sendBroadcast(intent);
			}
		}

	}
}
