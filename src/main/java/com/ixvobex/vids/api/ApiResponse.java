package com.ixvobex.vids.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Vimeo API response
 */
public class ApiResponse {

	/**
	 * The json may be null; TrackLoader checks it before parsing.
	 */
	private JSONObject json;
	private int statusCode;

	public ApiResponse(JSONObject json, int statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

	public JSONObject getJson() {
		return json;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		String output = "";
		try {
			// Indents the JSON by two spaces, or shows null when there is none; on a
			// JSONException the result stays the empty string.
			output = new StringBuffer("HTTP Status Code: \n").append(getStatusCode())
				.append("\nJson: \n").append(getJson() == null ? null : getJson().toString(2)).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return output;
	}

}
