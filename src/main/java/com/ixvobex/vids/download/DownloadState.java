/*
 * Stages a download can be in; DownloadManager stores only LOADING.
 */
package com.ixvobex.vids.download;

public enum DownloadState {

	NOT_START,
	LOADING,
	FINISHED,
	FAIL,
	IMPOSSIBLE
}
