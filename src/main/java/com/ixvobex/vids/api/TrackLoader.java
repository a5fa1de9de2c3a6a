/*
 * Fetches Vimeo listings (video and channel searches, albums, channel, folder and liked videos,
 * comments) through the BaseApiClient request methods and turns each JSON page into a list of
 * Track objects. Every public method records the response status in statusCode. On HTTP 200 with
 * JSON, it hands the body to one of four parsers. All but the folder and likes calls return an
 * empty list when a 400 reports "Page is out of bounds", and any other outcome or exception yields
 * null. Each parser also pushes the response's total and the following page number into the
 * TrackListFragment given at construction, so that fragment is paging state shared by all parsers.
 */
package com.ixvobex.vids.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvobex.vids.fragment.TrackListFragment;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoSource;
import com.ixvobex.vids.util.AppUtils;
import com.ixvobex.vids.util.CountFormatter;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vimeo API wrapper.
 * Exposes methods like GET video tracks, album tracks, comments, etc.
 */
public class TrackLoader extends BaseApiClient {

	/**
	 * Receives the total count and next page number from every parser, which call it
	 * unconditionally, so it must be non-null.
	 */
	private TrackListFragment pagingState;

	/**
	 * Passed only to the search and album requests; the channel, comment, folder and likes
	 * requests don't take it.
	 */
	private Context context;

	/**
	 * Status code of the last response
	 */
	private int statusCode;

	/**
	 * Constructs a Vimeo API Wrapper instance with
	 * the {@link TrackListFragment} for updating paging data.
	 */
	public TrackLoader(Context context, TrackListFragment pagingState) {
		super("YOUR_VIMEO_API_KEY");

		this.pagingState = pagingState;
		this.context = context;
	}

	/**
	 * Searches public Vimeo videos.
	 * 
	 * @param query
	 *            search text, URL-encoded before the request
	 * @param page
	 *            page number
	 */
	public List<Track> searchVideos(String query, int page) {
		try {
			// Encodes the query for a URL, e.g. spaces become '+'; an encoding failure is caught
			// below and yields null.
			String encoded = URLEncoder.encode(query, "utf-8");

			ApiResponse resp = requestVideoSearch(context, encoded, page);

			// Stored before the null check, so statusCode reflects this call even when no JSON
			// came back.
			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (json != null) {
				// A 400 whose error text doesn't start with the out-of-bounds message leaves the
				// switch and reaches the null return, as does any other status.
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						return parseVideos(json);

					case HttpURLConnection.HTTP_BAD_REQUEST:
						// optString gives an empty string when "error" is absent, so the check
						// just fails instead of throwing.
						if (json.optString("error").startsWith("Page is out of bounds")) {

							// no more results
							return Collections.emptyList();
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means failure (unexpected status, missing JSON or exception), distinct from the
		// empty list that marks the end of results.
		return null;
	}
        
public List<Track> searchChannels(String query, int page) {
		try {
			String encoded = URLEncoder.encode(query, "utf-8");

			ApiResponse resp = requestChannelSearch(context, encoded, page);

			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (json != null) {
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						// Channel results go through parseDatedVideos, which marks each Track not
						// playable and reads no counts.
						return parseDatedVideos(json);

					case HttpURLConnection.HTTP_BAD_REQUEST:
						if (json.optString("error").startsWith("Page is out of bounds")) {

							// no more results
							return Collections.emptyList();
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public List<Track> getAlbum(String query, int page) {
		try {
			// The album query is passed as given, without the URL encoding the two searches apply.
			ApiResponse resp = requestAlbum(context, query, page);

			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (json != null) {
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						return parseVideos(json);

					case HttpURLConnection.HTTP_BAD_REQUEST:
						if (json.optString("error").startsWith("Page is out of bounds")) {

							// no more results
							return Collections.emptyList();
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<Track> getChannelVideos(String user, int page) {

                Log.i("getChannel()",""+page);

		try {
			ApiResponse resp = requestChannelVideos(page, user);


			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (json != null) {
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						return parseVideos(json);

					case HttpURLConnection.HTTP_BAD_REQUEST:
						if (json.optString("error").startsWith("Page is out of bounds")) {

							// no more results
							return Collections.emptyList();
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets public comments of the video by page.
	 * Possible status codes are:
	 * <br/><ul>
	 * <li>200 {@link HttpURLConnection#HTTP_OK}  - successful result</li>
	 * <li>400 {@link HttpURLConnection#HTTP_BAD_REQUEST} - page is out of bounds</li>
	 * </ul>
	 * 
	 * @param id
	 *            - video ID
	 * @param page
	 *            page number
	 * 
	 * @return List of video comments
	 */
	public List<Track> getComments(String id, int page) {

		try {
			ApiResponse resp = requestComments(page, id);

			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (json != null) {
				switch (statusCode) {
					case HttpURLConnection.HTTP_OK:
						return parseComments(json);

					case HttpURLConnection.HTTP_BAD_REQUEST:

						if (json.optString("error").startsWith("Page is out of bounds")) {

							// no more results
							return Collections.emptyList();
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Gets videos of the folder using its ID and page num
	 * 
	 * @param id
	 *            folder ID
	 * @param page
	 *            page number
	 */
	public List<Track> getFolderVideos(String id, int page) {

		List<Track> output = null;
		try {
			ApiResponse resp = requestFolderVideos(page, id);

			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			// Both conditions must hold; there is no empty-list case here, so an out-of-range page
			// also gives null.
			if (statusCode == HttpURLConnection.HTTP_OK && json != null) {
				output = parseVideos(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Gets liked videos
	 */
	public List<Track> getLikes() {

		List<Track> output = null;
		try {
			ApiResponse resp = requestLikes();

			statusCode = resp.getStatusCode();

			JSONObject json = resp.getJson();

			if (statusCode == HttpURLConnection.HTTP_OK && json != null) {
				// Likes use the slimmer parser that keeps only title, path, picture link and
				// source.
				output = parseSimpleVideos(json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	private List<Track> parseVideos(JSONObject json) {

		List<Track> tracks = new ArrayList<Track>();

		// A missing "data" array gives null, and entries.length() then throws outside the
		// per-entry try, so the caller's catch returns null for the whole page.
		JSONArray entries = json.optJSONArray("data");

		int total = json.optInt("total"),
			page = json.optInt("page");

		Log.i("jsonToTracks", "total: " + total);
		Log.i("jsonToTracks", "page: " + page);

		pagingState.setTotalCount(total);
		// Stores one past the reported page, e.g. page 3 records 4.
		pagingState.setPage(page + 1);

		for (int i = 0; i < entries.length(); i++) {

			Track track = new Track();

			// Only JSONException is caught per entry, so an entry lacking "stats" or "metadata"
			// (read with getJSONObject) is logged and skipped while the rest still parse.
			try {
				JSONObject entry = entries.getJSONObject(i);

				String content = entry.optString("name");
                                String vimeoPath = entry.optString("uri");

				JSONObject stats = entry.getJSONObject("stats");

				int plays = stats.optInt("plays");

				JSONObject metadata = entry.getJSONObject("metadata");
				JSONObject connections = metadata.optJSONObject("connections");

				JSONObject author = entry.optJSONObject("user");

				// The user's uri goes into uploadDate; the creation date is stored through
				// setCategory instead.
				String uploadDate = author.optString("uri");
				String uploader = author.optString("name");

				JSONObject likes = connections.optJSONObject("likes");
				JSONObject comments = connections.optJSONObject("comments");


				int likeCount = likes.optInt("total");
				int commentsCount = comments.optInt("total");

                                String tempDate = entry.optString("created_time");
                                String date = "";
                                if(!TextUtils.isEmpty(tempDate)) {
                                    try {
                                        // Keeps the text before the first "T", e.g.
                                        // "yyyy-MM-ddThh:mm:ss" becomes "yyyy-MM-dd"; with no "T"
                                        // the index is -1, substring throws, and date stays empty.
                                        date = tempDate.substring(0, tempDate.indexOf("T"));
                                    } catch (Exception e) {}
                                }
				track.setCategory(date);
				int duration = entry.optInt("duration");

				track.setTitle(content);
				// Counts are stored as formatted strings in reused fields: plays in tags, likes in
				// embed code, comments in summary.
				track.setTags(CountFormatter.formatCount(plays));

				track.setEmbedCode(CountFormatter.formatCount(likeCount));

				track.setSummary(CountFormatter.formatCount(commentsCount));
				track.setUploadDate(uploadDate);
				track.setUploader(uploader);

				track.setDuration(AppUtils.formatDuration(duration));

				track.setVimeoPath(vimeoPath);
				track.setThumbnailUrl(track.getVideoUrl());
                                  // Stores the enum constant's name, the string VIMEO, in the
                                  // views field.
                                  track.setViews(VideoSource.VIMEO.name());
                                
                                JSONObject pictures = entry.optJSONObject("pictures");
                                if(pictures != null) {
                                    JSONArray sizes = pictures.optJSONArray("sizes");
                                    // Picks the third entry from the end, e.g. with six sizes
                                    // index 3; two or fewer sizes leave the author field unset.
                                    if(sizes != null && sizes.length() > 2)
                                        track.setAuthor(sizes.getJSONObject(sizes.length() -3).optString("link"));
                                }

				tracks.add(track);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Entries skipped by the catch are simply absent, so the list can be shorter than "data".
		return tracks;
	}



	private List<Track> parseSimpleVideos(JSONObject json) {

		List<Track> tracks = new ArrayList<Track>();

		JSONArray entries = json.optJSONArray("data");

		int total = json.optInt("total"),
			page = json.optInt("page");

		Log.i("jsonToTracks", "total: " + total);
		Log.i("jsonToTracks", "page: " + page);

		pagingState.setTotalCount(total);
		pagingState.setPage(page + 1);

		for (int i = 0; i < entries.length(); i++) {

			Track track = new Track();

			try {
				JSONObject entry = entries.getJSONObject(i);

				String content = entry.optString("name");
                                String vimeoPath = entry.optString("uri");

                                JSONObject pictures = entry.optJSONObject("pictures");

                                JSONArray sizes = pictures.optJSONArray("sizes");
                                // There is no size check here: pictures and at least three sizes
                                // are required, since a null raises a NullPointerException that
                                // escapes the JSONException catch and makes getLikes return null.
                                JSONObject fixedSize = sizes.optJSONObject(2);
                                String imageUrl = fixedSize.optString("link");
				track.setAuthor(imageUrl);
				track.setTitle(content);

                                track.setVimeoPath(vimeoPath);
                                track.setViews(VideoSource.VIMEO.name());

				tracks.add(track);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tracks;
	}

	private List<Track> parseDatedVideos(JSONObject json) {

		List<Track> tracks = new ArrayList<Track>();

		JSONArray entries = json.optJSONArray("data");

		int total = json.optInt("total"),
			page = json.optInt("page");

		Log.i("jsonToTracks", "total: " + total);
		Log.i("jsonToTracks", "page: " + page);

		pagingState.setTotalCount(total);
		pagingState.setPage(page + 1);

		for (int i = 0; i < entries.length(); i++) {

			Track track = new Track();

			try {
				JSONObject entry = entries.getJSONObject(i);

				String content = entry.optString("name");
                                String vimeoPath = entry.optString("uri");

                                // In channel results the uri is stored as both uploadDate and
                                // vimeo path, and the name as both uploader and title.
                                track.setUploadDate(vimeoPath);
                                track.setUploader(content);
				track.setTitle(content);

                                track.setVimeoPath(vimeoPath);
				// Marks channel entries as not playable, a flag the other parsers leave untouched.
				track.setPlayable(false);
                                  track.setViews(VideoSource.VIMEO.name());

                                String tempDate = entry.optString("created_time");
                                String date = "";
                                if(!TextUtils.isEmpty(tempDate)) {
                                    try {
                                        date = tempDate.substring(0, tempDate.indexOf("T"));
                                    } catch (Exception e) {}
                                }
                                JSONObject pictures = entry.optJSONObject("pictures");
                                if(pictures != null) {
                                    JSONArray sizes = pictures.optJSONArray("sizes");
                                    if(sizes != null && sizes.length() > 2)
                                        track.setAuthor(sizes.getJSONObject(sizes.length() -3).optString("link"));
                                }
				track.setCategory(date);

				tracks.add(track);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tracks;
	}

	private List<Track> parseComments(JSONObject json) {

		List<Track> tracks = new ArrayList<Track>();

		JSONArray entries = json.optJSONArray("data");

		int total = json.optInt("total"),
			page = json.optInt("page");

		Log.i("jsonToTracks", "total: " + total);
		Log.i("jsonToTracks", "page: " + page);

		pagingState.setTotalCount(total);
		pagingState.setPage(page + 1);

		for (int i = 0; i < entries.length(); i++) {

			Track track = new Track();

			try {
				JSONObject entry = entries.getJSONObject(i);

				// For comments, the entry's link becomes the thumbnail URL and the comment text
				// becomes the title.
				String content = entry.optString("link");
				String vimeoPath = entry.optString("uri");

				JSONObject author = entry.optJSONObject("user");

				String uploadDate = author.optString("uri");
				String uploader = author.optString("name");

				String title = entry.optString("text");
				// Comments carry their date in "created_on" rather than "created_time".
				String tempDate = entry.optString("created_on");
				String date = "";
				if(!TextUtils.isEmpty(tempDate)) {
					// The "+" index comes from the original string; after the replacement it sits
					// two places further right, so the cut ends just before the offset, e.g.
					// "yyyy-MM-ddThh:mm+zz:zz" gives "yyyy-MM-dd | hh:mm". Without a "+" the end
					// is 1 and only the first character is kept.
					try {
						// "T" becomes " | " (two chars longer), hence the +2
						date = tempDate.replace("T", " | ").substring(0, tempDate.indexOf("+") + 2);
					} catch (Exception e) {}
				}

				track.setCategory(date);

				track.setTitle(title);
				track.setUploadDate(uploadDate);
				track.setUploader(uploader);

				track.setVimeoPath(vimeoPath);
				track.setThumbnailUrl(content);

				track.setViews(VideoSource.VIMEO.name());
                                // The avatar comes from the commenter's pictures, not the comment
                                // entry's, using the same third-from-last rule.
                                JSONObject pictures = author.optJSONObject("pictures");
                                if(pictures != null) {
                                    JSONArray sizes = pictures.optJSONArray("sizes");
                                    if(sizes != null && sizes.length() > 2)
                                        track.setAuthor(sizes.getJSONObject(sizes.length() -3).optString("link"));
                                }
				tracks.add(track);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return tracks;
	}
}
