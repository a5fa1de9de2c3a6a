/*
 * Base for fragments fed by a framework cursor loader: subclasses supply createLoader and set
 * adapter, and each loaded cursor is swapped into that adapter.
 */
package com.ixvobex.vids.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class CursorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
	protected final String className = getClass().getSimpleName();
	protected Class<?> fragmentClass = getClass();
	protected int classHash = fragmentClass.getSimpleName().hashCode();

	protected Cursor cursor;
	protected SimpleCursorAdapter adapter;
	protected AbsListView listView;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw callback type passes an Object, so it is cast to the Cursor that the subclasses'
		// loaders produce.
		updateCursor(loader, (Cursor) data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes false to setHasOptionsMenu() during creation, before subclasses build their views.
		setHasOptionsMenu(false);
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return createLoader(id, args);
	}

	public void updateCursor(Loader<Cursor> loader, Cursor cursor) {
		// A null adapter or cursor leaves the current list and the cursor field untouched.
		if (adapter != null && cursor != null) {
			adapter.swapCursor(cursor);
			this.cursor = cursor;
		}
	}

	protected abstract Loader<Cursor> createLoader(int id, Bundle args);

	@Override
	public void onLoaderReset(Loader loader) {

		// Detaches the loader's cursor from the adapter before the loader releases it.
		if (adapter != null)
			adapter.swapCursor(null);
	}
}
