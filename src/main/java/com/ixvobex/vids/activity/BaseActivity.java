/*
 * Sets up activities on creation: the window resizes for the soft keyboard, the screen stays on
 * when the static keepScreenOn flag is set, and the action bar is hidden. Subclasses swap
 * fragments into the R.id.main container and can add a StartApp banner to R.id.adView.
 */
package com.ixvobex.vids.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.videosforfreeview.player.R;

public class BaseActivity extends FragmentActivity {

	/**
	 * Read only in onCreate, so changing it affects activities created afterwards, not ones
	 * already open.
	 */
	public static volatile boolean keepScreenOn;
	public static volatile boolean highQuality;
	public static volatile int searchOrder;
	public static volatile int layoutType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		if (keepScreenOn) { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

		ActionBar actionBar = getActionBar();
		if (actionBar != null) { actionBar.hide(); }
	}

	protected void showFragment(Fragment fragment) {
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.main, fragment)
				.commit();
		}
	}

	/**
	 * Each call adds another banner view to the container without removing earlier ones.
	 */
	public void showBanner() {
		RelativeLayout adView = (RelativeLayout)findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		banner_params.addRule( RelativeLayout.CENTER_VERTICAL );
		Banner startAppBanner = new Banner(this);

		adView.addView(startAppBanner, banner_params);
	}

}
