/*
 * Hosts one track list chosen by the VideoListKind in EXTRA_TYPE: it sets a matching title and
 * icon and shows the matching fragment. Searches take their query from EXTRA_QUERY and their
 * fragment kind from a saved radio id. Categories, channels, related videos and comments also post
 * bookmarkCheckRunnable. It asks TrackDao whether the item is already stored and, if not, reveals
 * a button whose confirmation dialog inserts it on a worker thread. The sort button appears only
 * for searches; a new order is saved, mirrored into BaseActivity.searchOrder, and loadContent runs
 * again.
 */
package com.ixvobex.vids.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.fragment.CategoryTracksFragment;
import com.ixvobex.vids.fragment.ChannelTracksFragment;
import com.ixvobex.vids.fragment.GridTracksFragment;
import com.ixvobex.vids.fragment.ListTracksFragment;
import com.ixvobex.vids.fragment.PagedTracksFragment;
import com.ixvobex.vids.fragment.SearchTracksFragment;
import com.ixvobex.vids.fragment.TrackListFragment;
import com.ixvobex.vids.model.PrefKeys;
import com.ixvobex.vids.model.Track;
import com.ixvobex.vids.model.VideoListKind;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

public class NewWindowActivity extends BaseActivity implements View.OnClickListener{

    private ImageView titleIcon;
    private TextView titleView;
    /**
     * Drives both the fragment chosen in loadContent and the kind passed to TrackDao for bookmark
     * lookup and insert.
     */
    private VideoListKind contentType;
    private Track track;
    private ImageView bookmarkButton;
    /**
     * Main-thread handler used both to run the bookmark check and to bring the worker thread's
     * insert result back to the UI.
     */
    private Handler handler = new Handler();
    private ImageView sortButton;
    private Intent intent;
    /**
     * Runs on the main thread through the handler. The button is shown and wired only when
     * TrackDao reports the item absent; otherwise it is left as the layout has it. Any exception
     * is printed and ends the check quietly.
     */
    private Runnable bookmarkCheckRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Keyed on the same name the insert below stores: the uploader for channels.
                String name = VideoListKind.CHANNEL == contentType ? track.getUploader() : track.getTitle();
                if (!TrackDao.hasItem(NewWindowActivity.this, contentType, name)) {
                    if (bookmarkButton != null) {
                        bookmarkButton.setVisibility(View.VISIBLE);
                        bookmarkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Activity activity = NewWindowActivity.this;
                                if (activity!=null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    // The confirmation always names the track title, even for a
                                    // channel, whose stored name is the uploader.
                                    String message = activity.getString(R.string.add_to_bookmark_msg) + track.getTitle() + " ?";
                                    builder.setTitle(R.string.add_to_bookmark_title);
                                    builder.setMessage(message);
                                    builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The insert runs on its own thread, and the handler
                                            // brings the result back so the button can be hidden
                                            // on the UI thread.
                                            Thread t = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The stored name and id follow what loadContent
                                                    // shows. Most kinds use the title and vimeo path;
                                                    // channels use the uploader and upload date, the
                                                    // same name the check above looks up.
                                                    String itemName = track.getTitle();
                                                    String itemId = track.getVimeoPath();
                                                    if (VideoListKind.CHANNEL == contentType) {
                                                        itemName = track.getUploader();
                                                        itemId = track.getUploadDate();
                                                    }
                                                    // Only a true result hides the button; after a
                                                    // failed insert it stays visible, so the user can
                                                    // try again.
                                                    final boolean result = TrackDao.insertItem(activity, track.getViews(), contentType, itemName, itemId);
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (result) {
                                                                if (bookmarkButton!=null) {
                                                                    bookmarkButton.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                            t.start();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_window);
        super.onCreate(savedInstanceState);
        intent = getIntent();

        track = intent.getParcelableExtra("EXTRA_TRACK");
        // The cast requires the caller to put a VideoListKind under EXTRA_TYPE.
        contentType = (VideoListKind) intent.getSerializableExtra("EXTRA_TYPE");

        titleView = (TextView) findViewById(R.id.title);
        titleIcon = (ImageView) findViewById(R.id.titleImage);
        titleIcon.setOnClickListener(this);
        bookmarkButton = (ImageView) findViewById(R.id.bookmarkButton);
        sortButton = (ImageView) findViewById(R.id.menuSorting);
        sortButton.setOnClickListener(this);

        showBanner();
        loadContent();

    }

    /**
     * Called from onCreate and again after each sort change, and each call passes a new fragment
     * to showFragment. A kind with no case here leaves the title and content untouched.
     */
    private void loadContent() {

        switch(contentType){
            case CATEGORIES:
                handler.post(bookmarkCheckRunnable);
                titleView.setText(track.getTitle());
                titleIcon.setImageResource(R.drawable.ic_cat_small);
                showFragment(CategoryTracksFragment.newInstance(track.getVimeoPath()));
                break;
            case CHANNEL:
                handler.post(bookmarkCheckRunnable);
                titleView.setText(track.getUploader());
                titleIcon.setImageResource(R.drawable.ic_channel_smallr);
                // The channel page is built from the upload date, which is also the id stored when
                // a channel is bookmarked.
                showFragment(PagedTracksFragment.newInstance(track.getUploadDate()));
                break;
            case SEARCH:
                sortButton.setVisibility(View.VISIBLE);
                // -1 marks an unset preference and is replaced with the video radio id.
                int checkedId = AppUtils.loadPrefInt(this, PrefKeys.SEARCH_CHANNEL_KEY, -1);
                if (checkedId == -1) {
                    checkedId = R.id.radioVideo;
                }
                // A saved id that matches neither radio, e.g. one saved by another build, also
                // searches videos.
                TrackListFragment f = null;
               final String query = intent.getStringExtra("EXTRA_QUERY");
                // TextUtils.isEmpty covers both a missing extra and an empty string. Either shows
                // a placeholder title, while the fragment still receives the raw query.
                if(TextUtils.isEmpty(query)) {
                    titleView.setText("---");
                } else {
                    titleView.setText(query);
                }
                titleIcon.setImageResource(R.drawable.ic_search_small);
                switch (checkedId) {
                    default:
                    case R.id.radioVideo:
                        Log.i("checkedID","video");
                        f = SearchTracksFragment.newInstance(query);
                        break;
                    case R.id.radioChannel:
                        Log.i("checkedID","channel");
                        f = ChannelTracksFragment.newInstance(query);
                        break;
                }
                showFragment(f);
                break;
            case RELATED_VIDEOS:
                handler.post(bookmarkCheckRunnable);
                titleView.setText(track.getTitle());
                titleIcon.setImageResource(R.drawable.ic_related_small);
                showFragment(GridTracksFragment.newInstance(track.getVimeoPath()));
                break;
            case COMMENTS:
                handler.post(bookmarkCheckRunnable);
                titleView.setText(track.getTitle());
                titleIcon.setImageResource(R.drawable.ic_comment_small);
                showFragment(ListTracksFragment.newInstance(track.getVimeoPath()));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.menuSorting:
                showSortDialog();
                break;
            case R.id.titleImage:
                finish();
                break;
        }
    }

    /**
     * The chosen list position itself is saved, so the label order fixes what each stored value
     * means: 0 is relevance, 1 views, 2 rating and 3 date.
     */
    public void showSortDialog()
    {
        String[] arr = new String[]{getString(R.string.relevance), getString(R.string.number_of_views), getString(R.string.rating), getString(R.string.date)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // custom dialog
        View promptview = LayoutInflater.from(this).inflate(R.layout.fragment_list, null);
        final ListView listView = (ListView) promptview.findViewById(R.id.grid);
        final ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice,arr);
        // Defaults to 0, the relevance entry, when nothing has been saved.
        int order = AppUtils.loadPrefInt(this, PrefKeys.SEARCH_ORDERS_KEY,0);
        builder.setTitle(getString(R.string.order));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The listener below closes over this dialog so a pick can dismiss it.
        final AlertDialog dialog = builder.setView(promptview).create();
        dialog.show();
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        final Activity activity = this;
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current order only closes the dialog. For example, with order 1
                // saved, tapping row 1 just dismisses, while tapping row 3 saves 3, sets
                // searchOrder and reloads.
                if (order!=position) {
                    AppUtils.savePrefInt(activity, PrefKeys.SEARCH_ORDERS_KEY, position);
                    // The chosen position is also copied into the shared BaseActivity.searchOrder
                    // field.
                    BaseActivity.searchOrder = position;
                    loadContent();
                }
                dialog.dismiss();
            }
        });

        // Only a saved position within the four entries is marked checked; a larger stored value
        // leaves no row selected.
        if (order<adapter.getCount()) {
            listView.setItemChecked(order, true);
        }


    }

    @Override
    public void onDestroy() {
        // Drops a bookmark check still queued on the handler so it cannot run after the activity
        // is destroyed.
        handler.removeCallbacks(bookmarkCheckRunnable);
        super.onDestroy();
    }
}
