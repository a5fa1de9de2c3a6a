/*
 * Parses a Vimeo player config JSON into a duration, a title and a list of progressive stream
 * links, keeping only some qualities. getStreamUrl returns the first link after sorting. The
 * constructor does all the parsing, so each instance is filled, or left partly empty, as soon as
 * it exists.
 */
package com.ixvobex.vids.vimeo;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixvobex.vids.activity.BaseActivity;

/**
 * Define all the information about a Vimeo video
 *
 */
public class VideoInfo {
	private ArrayList<VideoLink> links = new ArrayList<VideoLink>();
	private long duration;
	private String title;

	protected VideoInfo(String json) {
		parseConfig(json);
	}

	private void parseConfig(String json) {
		try {
			JSONObject config = new JSONObject(json);
			JSONObject video = config.getJSONObject("video");
			duration = video.getLong("duration");
			title = video.getString("title");
			JSONObject request = config.getJSONObject("request");
			JSONObject files = request.getJSONObject("files");
			JSONArray progs = files.getJSONArray("progressive");

			for (int i = 0; i < progs.length(); i++) {

				VideoLink link = new VideoLink();

				JSONObject entry = progs.getJSONObject(i);
				String url = entry.getString("url");
				String quality = entry.getString("quality");

				// 720p is only kept when BaseActivity.highQuality is set
				if (BaseActivity.highQuality) {
					if ("720p".equals(quality) || "360p".equals(quality) || "270p".equals(quality)) {
						link.url = url;
						link.quality = quality;
						links.add(link);
					}
				} else {
					if ("360p".equals(quality) || "270p".equals(quality)) {
						link.url = url;
						link.quality = quality;
						links.add(link);
					}
				}
			}

			// Sort descending by quality
			Collections.sort(links, new Comparator<VideoLink>() {
				@Override
				public int compare(VideoLink o1, VideoLink o2) {
					// Reversed plain string order: "720p", "360p", "270p" sort in that order, so
					// index 0 holds the highest kept quality.
					return o2.quality.compareTo(o1.quality);
				}
			});
			Log.i("|||",links.toString());
		} catch (JSONException e) {
			// A missing key or bad JSON ends parsing here: fields already set keep their values,
			// links found so far stay unsorted, and the rest stay at their defaults.
			e.printStackTrace();
		}
	}

	/**
	 * @return the best quality stream URL available for the video
	 */
	public String getStreamUrl() {
		// Needs at least one kept link; with none, get(0) throws IndexOutOfBoundsException.
		VideoLink link = links.get(0);
		Log.i("getStream()",""+link.quality);
		return link.url;
	}

	/**
	 * Video stream qualities and URLs
	 */
	public static class VideoLink {
		public String url;
		public String quality;

		@Override
		public String toString() {
			return "VideoLinks [quality=" + quality + ", url=" + url + "]";
		}
	}

}
