/*
 * Downloads one track's video to shared storage. The track's video URL is resolved through
 * VimeoApi into a stream URL, which is then copied over HTTP into an .mp4 file named after the
 * sanitized title. Progress and the done or failed report go to the owning DownloadService. On
 * success the track, with its thumbnail URL field replaced by the local file path, is saved
 * through TrackDao and passed to the media scanner. Both the lookup's failure callback and the end
 * of the copy remove the track from DownloadManager so it can be downloaded again.
 */
package com.ixvobex.vids.download;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.vimeo.VideoInfo;
import com.ixvobex.vids.vimeo.VimeoApi;
import com.ixvobex.vids.vimeo.VimeoCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class FileDownloader {

	private DownloadService service;
	private String url;
	private String title;
	private String extension = "mp4";
	private boolean aborted;
	private String filePath;
	boolean success = false;
	private Track track;

	/**
	 * The page link comes from getVideoUrl, not from the vimeo path used as the track id.
	 */
	public FileDownloader(DownloadService service, Track track) {
		this.url = track.getVideoUrl();
		Log.i("|||", "DownloadFile " + extension);
		Log.i("|||", "DownloadUrl " + url);
		this.title = track.getName();
		this.service = service;
		this.track = track;
	}

	/**
	 * Entry point used by DownloadService; everything after the lookup happens in the VimeoApi
	 * callback.
	 */
	public void download() {
		fetchDownloadLink(new DownloadCallback() {
		});
	}

	private void fetchDownloadLink(final DownloadCallback callback) {

		// The file is written only inside onSuccess, and only for a non-empty stream URL; an
		// empty one fails like a failed lookup.
		VimeoApi.loadVideoFromUrl(url, null, new VimeoCallback() {
			@Override
			public void onSuccess(VideoInfo video) {
				String streamUrl = video.getStreamUrl();
				if (!TextUtils.isEmpty(streamUrl)) {
					downloadToFile(streamUrl);
				} else {
					onError(null);
				}
			}

			@Override
			public void onError(Throwable t) {
				service.notifyDownloadFailed(title, track.getVimeoPath());
				DownloadManager.getInstance().removeDownload(track.getVimeoPath());
			}
		});

	}

	/**
	 * Copies the stream URL into the download folder in 8K chunks, then reports the outcome
	 * itself, so callers need only the returned flag. Any exception from opening, reading or
	 * writing is printed and leaves success false. A content length of 0 with data to read makes
	 * the percent division throw and fails the same way.
	 */
	public boolean downloadToFile(String fileUrl) {
		HttpFetcher fetcher = null;
		final File dir = getDownloadDir();
		FileOutputStream out = null;
		InputStream is;
		File file;
		try {
			if (!dir.exists())
				dir.mkdirs();
			fetcher = new HttpFetcher();
			is = fetcher.openStream(fileUrl);
			int size = fetcher.getContentLength();
			byte[] buffer = new byte[8192]; // 8K buffer
			int length;
			// Two titles that sanitize to the same text get the same file name, and
			// FileOutputStream overwrites the earlier file.
			file = new File(dir, sanitizeFileName(title) + "." + extension);
			out = new FileOutputStream(file);

			int totalLength = 0;
			// Starting at 1 makes the first report show 1% before any bytes arrive.
			int percent_downloaded = 1;
			service.updateProgress(percent_downloaded, track.getName());

			while ((length = is.read(buffer)) > 0) {
				// Cancel is checked once per 8K chunk. The flag is reset and the partial file
				// deleted, and the download ends as a failure.
				if (DownloadService.isCancelled()) {
					aborted = true;
					DownloadService.setCancelled(false);
					if (file.exists()) {
						file.delete();
					}
					filePath = file.getAbsolutePath();
					success = false;
					break;
				}
				out.write(buffer, 0, length);
				totalLength += length;
				// The long multiply avoids int overflow on large files: 3,500,000 of 10,000,000
				// bytes gives 35. Reports go out only when the new percent is a multiple of 5, so
				// a jump from 9 to 11 skips the 10% report. An unknown length of -1 gives negative
				// values, so no report follows the first.
				int percentDone = (int) (totalLength * 100L / size);
				if (percentDone > percent_downloaded) {
					percent_downloaded = percentDone;
					if (percent_downloaded % 5 == 0) {
						service.updateProgress(percent_downloaded,
								track.getName());
					}
				}
			}
			// After a cancel the file has been deleted, so success stays false; otherwise reaching
			// end of stream with the file present counts as success.
			if (file.exists()) {
				success = true;
				filePath = file.getAbsolutePath();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Disconnecting releases the HTTP connection whether the copy succeeded or failed.
			fetcher.disconnect();
		}
		// The thumbnail URL field now carries the local path, which saveTrack stores in the stream
		// column and scanMediaFile receives.
		if (success) {
			String filePath = getFilePath();
			track.setThumbnailUrl(filePath);
			service.notifyDownloadDone(track.getTitle(), track.getVimeoPath());
			TrackDao.saveTrack(service, track);
			service.scanMediaFile(filePath);
		} else {
			service.notifyDownloadFailed(track.getName(), track.getVimeoPath());
		}
		// Runs after success, failure and cancel alike, freeing the track for another
		// startDownload.
		DownloadManager.getInstance().removeDownload(track.getVimeoPath());
		return success;
	}

	/**
	 * Strips characters that are not allowed in file names after unescaping XML entities. Example:
	 * "a&amp;b?" becomes "a&b".
	 */
	private String sanitizeFileName(String fileName) {
		String[] extraReplacements = { "<", ">", ":", "\"", "/", "\\", "|",
				"?", "*" };
		fileName = StringEscapeUtils.unescapeXml(fileName);
		for (String chunk : extraReplacements) {
			fileName = StringUtils.replace(fileName, chunk, "");
		}
		return fileName;
	}

	/**
	 * A fixed subfolder of the public Downloads directory; downloadToFile creates it when it is
	 * missing.
	 */
	private File getDownloadDir() {
		return new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"1080p Video Downloads");
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Wraps one HttpURLConnection. After openStream, getContentLength holds the length the server
	 * reported, which is -1 when the server sends none; disconnect does nothing before a
	 * connection exists.
	 */
	public class HttpFetcher {

		/**
		 * Identifies as a browser on this device's Android release, locale, device and build id.
		 */
		public final String userAgent = "Mozilla/5.0 (Linux; U; Android "
				+ Build.VERSION.RELEASE + ";" + Locale.getDefault().toString() + "; "
				+ Build.DEVICE + "/" + Build.ID + ")";
		private HttpURLConnection con;
		private int contentLength;

		public int getContentLength() {
			return contentLength;
		}

		public InputStream openStream(String fileUrl) throws IOException {
			try {
				URL url = new URL(fileUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestProperty("User-Agent", userAgent);
				con.setRequestProperty("Accept-Location", "*");
				// getResponseCode sends the request, so the length read next comes from the actual
				// response.
				Log.i("|||", "code " + con.getResponseCode());
				contentLength = con.getContentLength();
				return con.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new MalformedURLException(e.toString());
			} catch (UnsupportedEncodingException e) {
				throw new UnsupportedEncodingException(e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				throw new IOException(e.toString());
			}
		}

		public void disconnect() {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	interface DownloadCallback {

	}
}
