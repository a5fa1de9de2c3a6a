/*
 * Search screen that turns typed or spoken text into a search window and suggests stored names as
 * the user types. Typing filters an autocomplete list through queryNames against the provider's
 * search URI; the button or the keyboard's done action calls performSearch, which hands the text
 * to TrackDao and opens a SEARCH query window. Voice search starts the platform recognizer, then
 * lists its candidates in a dialog whose chosen item fills the input and runs the same search. The
 * video or channel radio choice is kept in preferences under SEARCH_CHANNEL_KEY.
 */
package com.ixvobex.vids.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvobex.vids.db.MyProvider;
import com.ixvobex.vids.db.TrackDao;
import com.ixvobex.vids.model.PrefKeys;
import com.ixvobex.vids.model.VideoListKind;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
    /**
     * Request code that onActivityResult matches to pick out the recognizer's reply from other
     * results.
     */
    private static final int REQUEST_VOICE_SEARCH = 10;
    private AutoCompleteTextView searchInput;
    private RadioGroup radioGroup;
    private ImageButton voiceButton;
    /**
     * Kept in a field so the list item listener, built before the dialog exists, can dismiss it;
     * it is assigned before show, so it is set by the time any item is clicked.
     */
    private AlertDialog voiceDialog = null;

    private void setupVoiceButton(View view) {
        voiceButton = (ImageButton) view.findViewById(R.id.voiceButton);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                        v.getContext().getString(R.string.voice_search));
                // Started from the fragment, so the reply comes back to this fragment's
                // onActivityResult.
                startActivityForResult(recognizerIntent, REQUEST_VOICE_SEARCH);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed recognition falls through silently with no toast.
        if (requestCode == REQUEST_VOICE_SEARCH && resultCode == Activity.RESULT_OK) {
            // An empty or missing candidate list shows the nothing-found toast instead of the
            // dialog.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                android.support.v4.app.FragmentActivity activity = getActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                ListView listView = new ListView(activity);
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, results);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String selected = (String) adapterView.getItemAtPosition(i);
                        searchInput.setText(selected);
                        performSearch();
                        // The search runs first, then the dialog closes; performSearch also hides
                        // the keyboard.
                        voiceDialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                voiceDialog = builder.create();
                voiceDialog.setView(listView);
                voiceDialog.show();
                Log.i("REQUEST_VOICE_SEARCH", results.toString());
            } else {
                Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        Button searchButton = (Button) view.findViewById(R.id.search);
        AppUtils.setTextShadow(Color.WHITE, searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        searchInput = (AutoCompleteTextView) view.findViewById(R.id.autocomplete);
        // Starts with a null cursor; the filter provider below supplies one for each typed
        // constraint, and the adapter fills text1 from the name column.
        android.support.v4.widget.SimpleCursorAdapter adapter = new android.support.v4.widget.SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        searchInput.setAdapter(adapter);

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return queryNames(constraint);
            }
        });

        // When a suggestion is picked, the input is filled with that row's name column.
        adapter.setCursorToStringConverter(new android.support.v4.widget.SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(cursor.getColumnIndex("name"));
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the done action is consumed; returning false for other actions leaves the
                // editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stores the checked button's view id itself, not its position.
                AppUtils.savePrefInt(getActivity(), PrefKeys.SEARCH_CHANNEL_KEY, checkedId);
            }
        });
        // The stored id is accepted only if it names one of the two buttons, otherwise radioVideo
        // is used. check() fires the listener above, so the chosen value is written back to
        // preferences.
        int channel = AppUtils.loadPrefInt(getActivity(), PrefKeys.SEARCH_CHANNEL_KEY, R.id.radioVideo);
        if (channel == R.id.radioVideo || channel == R.id.radioChannel) {
            radioGroup.check(channel);
        } else {
            radioGroup.check(R.id.radioVideo);
        }

        setupVoiceButton(view);

        return view;
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy; needs onCreateView to have run, since searchInput is used
        // without a check.
        hideKeyboard();
        super.onDestroy();
    }

    private void hideKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public Cursor queryNames(CharSequence constraint) {
        // Wrapping the constraint in % matches any stored name containing it, e.g. "cat" matches
        // "funny cats"; % or _ typed by the user act as wildcards too, and a null constraint
        // becomes the text "null".
        String[] args = new String[]{"%" + constraint + "%"};

        // The cursor adapter needs the _id column; newest entries come first by date_added.
        String[] projection = new String[]{"_id", "name"};
        return getActivity().getContentResolver().query(MyProvider.searchUri, projection,
                "name LIKE ? ", args, "date_added DESC");
    }

    private void performSearch() {
        Log.i("performSearch() ", "performSearch() ");

        String query = searchInput.getText().toString();

        hideKeyboard();

        // Empty text only shows a toast, so nothing is saved or opened; whitespace-only text is
        // not empty here and is searched.
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(getActivity(), R.string.empty_query, Toast.LENGTH_SHORT).show();
        } else {
            // The query is handed to TrackDao for saving, then the results open under the SEARCH
            // list kind.
            TrackDao.saveNameAsync(getActivity(), query);
            launchQueryWindow(VideoListKind.SEARCH, query);
        }
    }
}
