/*
 * Shows its own categories layout and places a CategoriesFragment2 inside it, overriding
 * replaceFragment so swaps target R.id.mainInner rather than the activity's main container.
 */
package com.ixvobex.vids.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.videosforfreeview.player.R;

public class CategoriesFragment extends BaseFragment {
	@Override
	protected void replaceFragment(Fragment fragment) {
		if (fragment != null)
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainInner, fragment).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_categories, container, false);
		// Goes through the override above, so the child lands in mainInner.
		replaceFragment(new CategoriesFragment2());
		return view;
	}
	
	
}
