package com.ixvobex.vids.vimeo;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.ixvobex.vids.api.BaseApiClient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class VimeoApi {

	/**
	 * Returns the response body as UTF-8 text, or null on a 204 status or any exception, which is
	 * printed and swallowed. The referer names the page the video is shown on.
	 */
	public static String httpGet(final String urlS, final String referer) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpRequestBase request = new HttpGet(urlS);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Referer", referer);

			HttpResponse response = httpClient.execute(request);
			// A 204 response carries no entity, so reading it would fail; every other status,
			// errors included, returns its body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NO_CONTENT) {

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				String responseStr = out.toString("UTF-8");
				out.close();

				return responseStr;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the player configuration of a Vimeo video
	 * 
	 * @param videoId
	 *            Vimeo video identifier
	 * @param url
	 *            page URL of the video, may be null
	 * @return the configuration JSON, or null if the request failed
	 * @throws IOException
	 */
	protected static String fetchConfig(String videoId, final String url) throws IOException {
		// Without a page URL the video's own Vimeo page is sent as the referer.
		final String configUrl = String.format("%s/video/%s/config", BaseApiClient.host("https://player.vimeo.com"), videoId);
		final String referer = null == url ? String.format("https://vimeo.com/%s", videoId) : url;

		return httpGet(configUrl, referer);
	}

	/**
	 * Loads the information of a Vimeo video and notifies the callback
	 * 
	 * @param videoId
	 *            Vimeo video identifier
	 * @param url
	 *            page URL of the video, may be null
	 * @param cb
	 *            receives the result or the error
	 */
	public static void loadVideo(final String videoId,final String url, final VimeoCallback cb) {
		// Throws NullPointerException on a null id; only the empty string is reported through the
		// callback.
		if (videoId.length() == 0) {
			cb.onError(new IllegalArgumentException("Video identifier cannot be empty"));
			return;
		}

		try {
            String config = fetchConfig(videoId,url);
			// A null or empty body, such as after a 204 or a swallowed network error, is reported
			// as an error with no cause.
			if (!TextUtils.isEmpty(config)) {
	            cb.onSuccess(new VideoInfo(config));
			} else {
	            cb.onError(null);
			}
            

		} catch (Exception e) {
            // Callback exceptions thrown inside onSuccess also land here, so onError may run after
            // onSuccess has started.
            cb.onError(e);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the information of a Vimeo video from the given URL and notifies
	 * the callback
	 * 
	 * @param url
	 *            Vimeo video URL
	 * @param refererUrl
	 *            page URL of the video, may be null
	 * @param cb
	 *            receives the result or the error
	 */
	public static void loadVideoFromUrl(final String url,final String refererUrl , final VimeoCallback cb) {
		if (url.length() == 0) {
			cb.onError(new IllegalArgumentException("Video URL cannot be empty"));
			return;
		}

		VimeoUrl uri = new VimeoUrl(url);
		if (!uri.isValidId()) {
			cb.onError(new IllegalArgumentException("Vimeo URL is not valid"));
			return;
		}

		VimeoApi.loadVideo(uri.getVideoId(),refererUrl, cb);
	}
}
