/*
 * Runs the app's bottom menu, where every icon button shares one click listener. A tap swaps in
 * the fragment for that page, highlights only that page's icon and saves the view id in
 * preferences. On creation the activity starts the ad and analytics SDKs and wires the buttons. It
 * then reopens the last saved page by simulating a tap on its button. The settings button opens
 * another activity without touching the saved page, and leaving by back needs two presses within
 * three seconds.
 */
package com.ixvobex.vids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixvobex.vids.app.SettingsActivity;
import com.ixvobex.vids.bookmarks.BookmarksFragment;
import com.ixvobex.vids.fragment.BaseFragment;
import com.ixvobex.vids.fragment.CategoriesFragment;
import com.ixvobex.vids.fragment.FavoriteFragment;
import com.ixvobex.vids.fragment.MainDownloadFragment;
import com.ixvobex.vids.fragment.MainLastViewFragment;
import com.ixvobex.vids.fragment.SearchFragment;
import com.ixvobex.vids.model.PrefKeys;
import com.ixvobex.vids.util.AppUtils;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.videosforfreeview.player.R;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {

	private ImageView settingsButton;
	private ImageView downloadButton;
	private ImageView searchButton;
	private ImageView categoriesButton;
	private ImageView favoriteButton;
	private ImageView lastViewButton;
	private ImageView logoButton;
	private ImageView bookmarkButton;
	/**
	 * View id of the page currently shown; it is written together with the LAST_OPEN_PAGE_KEY
	 * preference, so the two stay equal.
	 */
	private int selectedMenuId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The ad and analytics SDKs are started before the layout is inflated, on every creation
		// of this activity.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.enableAutoInterstitial();

		new FlurryAgent.Builder().withLogEnabled(true)
				.build(this, "YOUR_FLURRY_API_KEY");

		setContentView(R.layout.activity_main);

		// All buttons, including settings and the logo, use the same menuClickListener, which
		// branches on the clicked view's id; the logo's id matches no page case.
		settingsButton = (ImageView) findViewById(R.id.settingsButton); 
		settingsButton.setOnClickListener(menuClickListener);
		downloadButton = (ImageView) findViewById(R.id.downloadButton); 
		downloadButton.setVisibility(View.VISIBLE);
		downloadButton.setOnClickListener(menuClickListener); 
		lastViewButton = (ImageView) findViewById(R.id.lastViewButton);
		lastViewButton.setOnClickListener(menuClickListener);
		logoButton =  (ImageView) findViewById(R.id.logo);
		logoButton.setOnClickListener(menuClickListener);
		searchButton = (ImageView) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(menuClickListener);
		categoriesButton = (ImageView) findViewById(R.id.categoriesButton);
		categoriesButton.setOnClickListener(menuClickListener);
		bookmarkButton = (ImageView) findViewById(R.id.bookmarkButton);
		bookmarkButton.setOnClickListener(menuClickListener);
		favoriteButton = (ImageView) findViewById(R.id.favoriteButton);
		favoriteButton.setOnClickListener(menuClickListener);

		// Restores the page from the last session, defaulting to categories when nothing is saved;
		// performClick runs the real listener, so the fragment, icons and saved id are set exactly
		// as on a user tap. For example, a saved favoriteButton id shows FavoriteFragment with the
		// blue favorite icon.
		selectedMenuId = AppUtils.loadPrefInt(this, PrefKeys.LAST_OPEN_PAGE_KEY, R.id.categoriesButton);
		switch (selectedMenuId) {
		case R.id.searchButton:
			searchButton.performClick();
			break;
		case R.id.categoriesButton:
			categoriesButton.performClick();
			break;
		case R.id.favoriteButton:
			favoriteButton.performClick();
			break;
		case R.id.lastViewButton:
			lastViewButton.performClick();
			break;
		case R.id.downloadButton:
			downloadButton.performClick();
			break;
		case R.id.bookmarkButton:
			bookmarkButton.performClick(); 
			break;
		// Any saved id that matches none of the page buttons, such as the logo's, reopens the
		// search page instead.
		default:
			searchButton.performClick();
		}

		showBanner();
	}

	/**
	 * Each page case builds a new fragment and resets all six page icons, so exactly one of them
	 * shows its active or blue drawable after the switch.
	 */
	protected View.OnClickListener menuClickListener = new View.OnClickListener() { 
		@Override
		public void onClick(View view) { 
			// Stays null for ids that match no page case, such as the logo's.
			BaseFragment fragment = null;
			switch (view.getId()) {
			case R.id.searchButton:
				fragment = new SearchFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch);
				searchButton.setImageResource(R.drawable.ic_search_blue);
				favoriteButton.setImageResource(R.drawable.ic_favorite_gray);
				categoriesButton.setImageResource(R.drawable.ic_cat_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark);
				downloadButton.setImageResource(R.drawable.ic_download);
				break;
			case R.id.categoriesButton:
				fragment = new CategoriesFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch);
				categoriesButton.setImageResource(R.drawable.ic_cat_blue);
				searchButton.setImageResource(R.drawable.ic_search_gray);
				favoriteButton.setImageResource(R.drawable.ic_favorite_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark);
				downloadButton.setImageResource(R.drawable.ic_download);
				break;
			case R.id.favoriteButton:
				fragment = new FavoriteFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch);
				searchButton.setImageResource(R.drawable.ic_search_gray);
				favoriteButton.setImageResource(R.drawable.ic_favorite_blue);
				categoriesButton.setImageResource(R.drawable.ic_cat_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark);
				downloadButton.setImageResource(R.drawable.ic_download);
				break;
			case R.id.lastViewButton:
				fragment = new MainLastViewFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch_active);
				searchButton.setImageResource(R.drawable.ic_search_gray);
				favoriteButton.setImageResource(R.drawable.ic_favorite_gray);
				categoriesButton.setImageResource(R.drawable.ic_cat_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark);
				downloadButton.setImageResource(R.drawable.ic_download);
				break;
			case R.id.downloadButton:
				fragment = new MainDownloadFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch);
				categoriesButton.setImageResource(R.drawable.ic_cat_gray);
				searchButton.setImageResource(R.drawable.ic_search_gray);
				favoriteButton.setImageResource(R.drawable.ic_favorite_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark);
				downloadButton.setImageResource(R.drawable.ic_download_active);
				break;
			case R.id.bookmarkButton:
				fragment = new BookmarksFragment();
				lastViewButton.setImageResource(R.drawable.ic_menu_watch);
				categoriesButton.setImageResource(R.drawable.ic_cat_gray);
				searchButton.setImageResource(R.drawable.ic_search_gray);
				favoriteButton.setImageResource(R.drawable.ic_favorite_gray);
				bookmarkButton.setImageResource(R.drawable.ic_bookmark_active);
				downloadButton.setImageResource(R.drawable.ic_download);
				break;
			// Returns early so settings never becomes the saved page, the selected id is kept and
			// the current fragment stays on screen.
			case R.id.settingsButton:
				startActivity(new Intent(MainActivity.this, SettingsActivity.class));
				return;
			default:
				break;
			}

			// Saved on each page switch so the next onCreate reopens this page.
			selectedMenuId = view.getId();
			AppUtils.savePrefInt(MainActivity.this, PrefKeys.LAST_OPEN_PAGE_KEY, view.getId());

			Log.i("onClick ","menu");
			showFragment(fragment); 
		}

	}; 

	/**
	 * True means the next back press only warns; false means a warning was shown less than three
	 * seconds ago and back will exit.
	 */
	private boolean exitPending = true;

	/**
	 * Created while the activity is built on the main thread, so its delayed reset runs on that
	 * thread too.
	 */
	private Handler exitHandler = new Handler();

	@Override
	public void onBackPressed() { 
		if (exitPending) { 
			exitPending = false;
			Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
			// After 3000 ms the flag resets, so a second press after that window warns again
			// instead of exiting.
			exitHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exitPending = true;
				}
			}, TimeUnit.SECONDS.toMillis(3));
		} else {
			// Drops the pending reset before leaving so it does not fire after the activity is
			// gone.
			exitHandler.removeCallbacksAndMessages(null);
			super.onBackPressed();
		}
	}
}
