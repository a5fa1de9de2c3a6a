/*
 * Base for the track list screens: it builds the list view, a centered progress spinner and a
 * tap-to-retry error label, and runs every load through one set of loader callbacks.
 * onCreateLoader shows the spinner and makes a TrackLoader whose background work calls the
 * subclass's loadTracks; onLoadFinished appends the result to the adapter, adds its size to
 * loadedCount, adjusts the page bar and hides the spinner. More loads come from the error label,
 * from the endless-scroll listener when the screen is not paginated, or from the ten-button page
 * bar when it is. Subclasses set paginated in their constructors, before onCreateView reads it,
 * and supply loadTracks from fields such as extraId, page or pageNumber.
 */
package com.ixvobex.vids.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvobex.vids.adapter.DefaultTrackAdapter;
import com.ixvobex.vids.adapter.TrackAdapter;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.util.EndlessScrollListener;
import com.videosforfreeview.player.R;

import java.util.ArrayList;
import java.util.List;

public abstract class TrackListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    protected static int defaultLoaderId = 4567;
    protected AbsListView listView;
    protected TrackAdapter adapter;
    protected ProgressBar progressBar;
    protected RelativeLayout.LayoutParams progressParams;
    protected TextView errorView;
    protected View rootView;
    /**
     * query, sortOrder and extraId are read from the arguments bundle in onCreate and stay null or
     * 0 when no bundle was set.
     */
    protected String query;
    protected int sortOrder;
    protected String extraId;
    /**
     * Passed by some subclasses' loadTracks; in this class only setPage changes it.
     */
    protected int page = 1;
    /**
     * Upper bound for endless scrolling; it stays 0 until setTotalCount is called, and while it is
     * 0 the scroll listener never loads more.
     */
    protected int totalCount = 0;
    protected boolean infiniteScroll = true;
    /**
     * Row offset of the chosen page, set together with pageNumber by the page bar: page 3 gives
     * 50.
     */
    protected int offset = 0;
    /**
     * 1-based page chosen on the bar, also read by onLoadFinished to decide which buttons to hide.
     */
    protected int pageNumber = 1;
    protected ArrayList<TextView> pageButtons = new ArrayList<>();
    private View paginationView;
    protected boolean hasHeader = true;
    protected boolean paginated = false;
    /**
     * Compared with the remaining value from EndlessScrollListener; the next batch loads only when
     * it is below 1000.
     */
    protected int scrollThreshold = 1000;
    protected volatile int loadedCount = 0;
    /**
     * Field initializers run in order, so clazz already holds the runtime subclass when loaderId
     * below hashes its simple name; a PagedTracksFragment gets the hash of "PagedTracksFragment".
     */
    protected Class<?> clazz = this.getClass();
    /**
     * Loader id comes from the subclass name, so each screen type gets its own loader. Two
     * instances of one type share the id, so every load restarts the loader: a reused one would
     * hand the new screen the old screen's data and load for the old screen.
     */
    protected int loaderId = clazz.getSimpleName().hashCode();

    /**
     * A call with remaining under scrollThreshold and loadedCount under totalCount restarts the
     * loader, and onLoadFinished appends the result; 50 loaded of 120 keeps loading, while 120 of
     * 120 only turns on overscroll. This path and the retry label use the fragment's own
     * LoaderManager, whereas view creation and the page bar use the activity's, and the two hold
     * separate loaders even under one id.
     */
    protected AbsListView.OnScrollListener createScrollListener() {
        return new EndlessScrollListener() {

            @Override
            public void loadNextPage(int firstVisible, int remaining) {
                if (remaining < scrollThreshold && getLoadedCount() < totalCount) {
                    TrackListFragment.this.getLoaderManager().restartLoader(loaderId, null, loaderCallbacks).forceLoad();
                } else {
                    listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
            }
        };
    }

    public void setPage(int page) {
        this.page = page;
    }


    public void setTotalCount(int total) {
        this.totalCount = total;
    }

    // hook for subclasses, called after every load
    protected void onItemsLoaded(List<Track> tracks) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            query = bundle.getString("EXTRA_QUERY");
            sortOrder = bundle.getInt("EXTRA_ORDER");
            extraId = bundle.getString("EXTRA_ID");
        }

        // The spinner and error label are built once and outlive each view; onCreateView attaches
        // them to every new root.
        progressBar = new ProgressBar(getActivity());
        progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressParams);

        errorView = new TextView(getActivity());
        errorView.setText(R.string.dialog_fail_load);
        errorView.setTextColor(getResources().getColor(android.R.color.white));
        errorView.setPadding(20, 10, 20, 10);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        errorView.setBackgroundResource(R.color.blue);

        // The label shares the spinner's layout params, so both sit centered in the root.
        errorView.setLayoutParams(progressParams);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label is the retry: it hides itself and restarts the loader, and
                // onCreateLoader shows the spinner again.
                errorView.setVisibility(View.GONE);
                getLoaderManager().restartLoader(loaderId, null, loaderCallbacks).forceLoad();
            }
        });
    }

    /**
     * Called on the loader's background thread through TrackLoader.loadInBackground; returning
     * null marks the load as failed and shows the error label.
     */
    protected abstract List<Track> loadTracks();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // The overlays are built once in onCreate() but the view tree is rebuilt; they must leave any old
        // parent before re-adding, or addView throws. That removes every child of the old parent.
        ViewGroup parent = (ViewGroup) errorView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        ((ViewGroup) rootView).addView(errorView);
        ((ViewGroup) rootView).addView(progressBar);

        listView = (AbsListView) rootView.findViewById(R.id.grid);
        listView.setOnItemClickListener(this);

        if (infiniteScroll) { // no infinite scroll on paginated
            if (paginated) {
                addPagination(rootView);
            } else {
                listView.setOnScrollListener(createScrollListener());
            }
        }

        // Each view gets a new adapter, so a rebuilt view starts empty and is refilled by the load
        // below.
        adapter = new DefaultTrackAdapter(getActivity());

        listView.setAdapter(adapter);

        getActivity().getSupportLoaderManager().restartLoader(loaderId, null, loaderCallbacks).forceLoad();
        return rootView;
    }

    protected android.support.v4.app.LoaderManager.LoaderCallbacks<List<Track>> loaderCallbacks =
            new android.support.v4.app.LoaderManager.LoaderCallbacks<List<Track>>() {
        @Override
        public void onLoaderReset(android.support.v4.content.Loader<List<Track>> loader) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<List<Track>> loader, final List<Track> tracks) {
            // A null result means failure; an empty list is a successful load with nothing in it.
            if (tracks != null) {
                if (adapter != null) {
                    // Rows are appended, so scroll loads grow the list; the page bar clears the
                    // adapter before its load so that only one page shows.
                    adapter.addAll(tracks);
                    adapter.notifyDataSetChanged();
                }

                int count = tracks.size();
                addLoadedCount(count);

                Log.i("onLoadFinished()", "" + count);
                if (paginated) {
                    // A page of fewer than 25 rows is treated as the last one. An empty first page
                    // hides every page button but leaves the bar itself shown.
                    if (count == 0 && pageNumber == 1) {
                        Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < pageButtons.size(); i++) {
                            pageButtons.get(i).setVisibility(View.GONE);
                        }
                    } else if (count > 0 && count < 25) {
                        // A short first page means there is only one page, so the bar is hidden
                        // and the 65-pixel top margin made for it is removed.
                        if (pageNumber == 1) {
                            paginationView.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) listView.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            listView.setLayoutParams(layoutParams);
                        } else { // fewer than 25 tracks: hide the following page buttons
                            // pageButtons is 0-based, so starting at pageNumber skips the current
                            // button: on page 3 with 10 rows, buttons four to ten are hidden.
                            for (int i = pageNumber; i < pageButtons.size(); i++) {
                                pageButtons.get(i).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                errorView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            // The hook also runs after a failed load, receiving null.
            onItemsLoaded(tracks);
        }

        @Override
        public android.support.v4.content.Loader<List<Track>> onCreateLoader(int id, Bundle args) {
            progressBar.setVisibility(View.VISIBLE);
            // This is the TrackLoader from this package, not the api one, so the background work
            // calls back into loadTracks.
            return new TrackLoader(getActivity(), TrackListFragment.this);
        }
    };

    public int getLoadedCount() {
        return loadedCount;
    }

    public void addLoadedCount(int num) {
        loadedCount += num;
    }

    protected void addPagination(View view) {
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent; its layout params come from the addView call at the end.
        paginationView = inflater.inflate(R.layout.pagination, null);
        final View.OnClickListener paginationListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks while the spinner is visible only show a please-wait toast and change
                // nothing.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(activity, R.string.please_wait, Toast.LENGTH_SHORT).show();
                } else {
                    errorView.setVisibility(View.GONE);
                    TextView selectedButton = (TextView) view;
                    int viewId = view.getId();
                    // Each button sets pageNumber 1 to 10 and offset (pageNumber - 1) × 25, so
                    // button five gives page 5 and offset 100. A view with any other id keeps the
                    // previous values and reloads that page.
                    switch (viewId) {
                        case R.id.one:
                            offset = 0;
                            pageNumber = 1;
                            break;
                        case R.id.two:
                            offset = 25;
                            pageNumber = 2;
                            break;
                        case R.id.three:
                            offset = 50;
                            pageNumber = 3;
                            break;
                        case R.id.four:
                            offset = 75;
                            pageNumber = 4;
                            break;
                        case R.id.five:
                            offset = 100;
                            pageNumber = 5;
                            break;
                        case R.id.six:
                            offset = 125;
                            pageNumber = 6;
                            break;
                        case R.id.seven:
                            offset = 150;
                            pageNumber = 7;
                            break;
                        case R.id.eight:
                            offset = 175;
                            pageNumber = 8;
                            break;
                        case R.id.nine:
                            offset = 200;
                            pageNumber = 9;
                            break;
                        case R.id.ten:
                            offset = 225;
                            pageNumber = 10;
                            break;
                    }
                    // Every button is reset to plain black so that only the clicked one stays
                    // highlighted.
                    for (TextView tv : pageButtons) {
                        tv.setTextColor(Color.BLACK);
                        tv.setTypeface(null, Typeface.NORMAL);
                    }
                    selectedButton.setTextColor(Color.RED);
                    selectedButton.setTypeface(null, Typeface.BOLD);
                    // Clearing first makes the new page replace the old rows instead of being
                    // appended by onLoadFinished.
                    adapter.clear();
                    // Post-increment: this load uses the current id and the next click gets a new
                    // one; restarting creates the loader fresh instead of returning cached data.
                    getActivity().getSupportLoaderManager().restartLoader(loaderId++, null, loaderCallbacks).forceLoad();
                }
            }
        };

        // A view built again gets a new bar, so the buttons of the old one go.
        pageButtons.clear();
        TextView pageNumber1 = (TextView) paginationView.findViewById(R.id.one);
        TextView pageNumber2 = (TextView) paginationView.findViewById(R.id.two);
        TextView pageNumber3 = (TextView) paginationView.findViewById(R.id.three);
        TextView pageNumber4 = (TextView) paginationView.findViewById(R.id.four);
        TextView pageNumber5 = (TextView) paginationView.findViewById(R.id.five);
        TextView pageNumber6 = (TextView) paginationView.findViewById(R.id.six);
        TextView pageNumber7 = (TextView) paginationView.findViewById(R.id.seven);
        TextView pageNumber8 = (TextView) paginationView.findViewById(R.id.eight);
        TextView pageNumber9 = (TextView) paginationView.findViewById(R.id.nine);
        TextView pageNumber10 = (TextView) paginationView.findViewById(R.id.ten);

        pageButtons.add(pageNumber1);
        pageButtons.add(pageNumber2);
        pageButtons.add(pageNumber3);
        pageButtons.add(pageNumber4);
        pageButtons.add(pageNumber5);
        pageButtons.add(pageNumber6);
        pageButtons.add(pageNumber7);
        pageButtons.add(pageNumber8);
        pageButtons.add(pageNumber9);
        pageButtons.add(pageNumber10);

        pageNumber1.setOnClickListener(paginationListener);
        pageNumber2.setOnClickListener(paginationListener);
        pageNumber3.setOnClickListener(paginationListener);
        pageNumber4.setOnClickListener(paginationListener);
        pageNumber5.setOnClickListener(paginationListener);
        pageNumber6.setOnClickListener(paginationListener);
        pageNumber7.setOnClickListener(paginationListener);
        pageNumber8.setOnClickListener(paginationListener);
        pageNumber9.setOnClickListener(paginationListener);
        pageNumber10.setOnClickListener(paginationListener);

        pageNumber1.setTextColor(Color.RED);
        pageNumber1.setTypeface(null, Typeface.BOLD);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This cast needs the list to sit in a RelativeLayout; the 65-pixel top margin keeps the
        // first rows below the bar, and onLoadFinished sets it back to 0 when the bar is hidden.
        RelativeLayout.LayoutParams listLayoutParams =
                (RelativeLayout.LayoutParams) listView.getLayoutParams();
        listLayoutParams.setMargins(0, 65, 0, 0);
        listView.setLayoutParams(listLayoutParams);

        // consumes clicks on the bar itself
        paginationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ((ViewGroup) view).addView(paginationView, layoutParams);
    }
}
