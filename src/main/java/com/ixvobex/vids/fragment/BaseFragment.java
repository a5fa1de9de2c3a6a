/*
 * Shared helpers for the app's fragments: opening NewWindowActivity for a track or a search query,
 * choosing a list or grid layout from the static BaseActivity.layoutType, and swapping the
 * fragment shown in the activity's R.id.main container. Both launch helpers tag the intent with
 * EXTRA_TYPE and use the same fade transition.
 */
package com.ixvobex.vids.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.activity.NewWindowActivity;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.videosforfreeview.player.R;

public class BaseFragment extends Fragment {

	protected final String tag = getClass().getSimpleName();

	protected void launchTrackWindow(VideoListKind kind, Track track) {
		if (track == null)
			return;
		// The cast picks the Parcelable overload of putExtra, so Track must implement Parcelable
		// or this throws ClassCastException.
		startActivity(new Intent(getActivity(), NewWindowActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_TYPE", kind));
		// Called right after startActivity so the fade replaces the default transition.
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	protected void launchQueryWindow(VideoListKind kind, String query) {
		startActivity(new Intent(getActivity(), NewWindowActivity.class).putExtra("EXTRA_QUERY", query).putExtra("EXTRA_TYPE", kind));
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Picks the layout from BaseActivity.layoutType: 0 is a list, 1 to 3 are grids. Any other value
	 * falls back to the list.
	 */
	protected int getLayoutId() {
		
		int layoutType=BaseActivity.layoutType;
		int layoutId= R.layout.fragment_list;
		switch (layoutType) {
		case 0:
			layoutId = R.layout.fragment_list;
			break;
		case 1:
			layoutId = R.layout.fragment_grid_2;
			break;
		case 2:
			layoutId = R.layout.fragment_grid_3;
			break;
		case 3:
			layoutId = R.layout.fragment_grid_4;
			break;
		default:
			break;
		}
		return layoutId;
	}

	protected void replaceFragment(Fragment fragment) {
		// A null fragment is ignored; commit() schedules the replacement rather than running it at
		// once.
		if (fragment != null)
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
	}
}
