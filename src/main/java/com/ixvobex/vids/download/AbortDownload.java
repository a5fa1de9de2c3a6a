package com.ixvobex.vids.download;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened from the download notification: stops the running download and closes.
 */
public class AbortDownload extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DownloadService.setCancelled(true);
		// Finishes at once, so this activity never stays on screen.
		finish();
	}
}
