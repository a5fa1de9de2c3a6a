/*
 * Lists the video services; Vimeo is the only one.
 */
package com.ixvobex.vids.model;

public enum VideoSource {
	VIMEO
}
