package com.ixvobex.vids.api;

import android.content.Context;

import com.ixvobex.vids.app.VimeoSortOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to Vimeo's API v3, 25 videos a page.
 */
public class BaseApiClient {

	/**
	 * The one address setting: the system property "vimeo.server", when set, takes the place of
	 * both of Vimeo's hosts, the API's and the player's.
	 */
	public static String host(String vimeoHost) {
		// Read on every request, so setting the property later still affects later requests.
		return System.getProperty("vimeo.server", vimeoHost);
	}

	private final String apiKey;

	public BaseApiClient(String apiKey) {
		this.apiKey = apiKey;
	}

	protected ApiResponse requestVideoSearch(Context context, String query, int page) throws IOException {
		// For page 2 the path ends "&page=2&per_page=25".
		return get("/videos?query=" + query + "&sort=" + VimeoSortOrder.getSortOrder(context) + "&" + paging(page));
	}

	protected ApiResponse requestChannelSearch(Context context, String query, int page) throws IOException {
		return get("/users?query=" + query + "&sort=" + VimeoSortOrder.getSortOrder(context) + "&" + paging(page));
	}

	/**
	 * @param id a category's path, such as "/categories/animation"
	 */
	protected ApiResponse requestAlbum(Context context, String id, int page) throws IOException {
		return get(id + "/videos?sort=" + VimeoSortOrder.getSortOrder(context) + "&" + paging(page));
	}

	/**
	 * @param user the user's path, such as "/users/101"
	 */
	protected ApiResponse requestChannelVideos(int page, String user) throws IOException {
		return get(user + "/videos?" + paging(page));
	}

	/**
	 * @param id the video's path, such as "/videos/1001"
	 */
	protected ApiResponse requestComments(int page, String id) throws IOException {
		return get(id + "/comments?" + paging(page));
	}

	protected ApiResponse requestFolderVideos(int page, String id) throws IOException {
		return get(id + "/videos?filter=related&" + paging(page));
	}

	/**
	 * The categories.
	 */
	protected ApiResponse requestLikes() throws IOException {
		return get("/categories");
	}

	private static String paging(int page) {
		// Fixed at 25, so a page with fewer than 25 items is the last one.
		return "page=" + page + "&per_page=25";
	}

	/**
	 * The status with the body as JSON; the JSON is null when the body is not JSON.
	 */
	private ApiResponse get(String path) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(host("https://api.vimeo.com") + path).openConnection();
		try {
			// Every request carries the key as a bearer token.
			con.setRequestProperty("Authorization", "bearer " + apiKey);
			// Pins the response format to version 3.4 of the API.
			con.setRequestProperty("Accept", "application/vnd.vimeo.*+json;version=3.4");
			int status = con.getResponseCode();
			// Error statuses put their body on the error stream, which may be null; the loop then
			// reads nothing.
			InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			JSONObject json = null;
			try {
				// An empty or non-JSON body leaves json null; the status is still returned.
				json = new JSONObject(body.toString("UTF-8"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return new ApiResponse(json, status);
		} finally {
			// Runs on success and on exceptions alike.
			con.disconnect();
		}
	}
}
