/*
 * Dialog-style activity that asks for a playlist name and hands it back to the caller. A non-empty
 * name is returned under the "EXTRA_ALBUM_TITLE" extra with RESULT_OK. Cancel finishes without
 * setting a result, so the caller sees the default RESULT_CANCELED.
 */
package com.ixvobex.vids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.videosforfreeview.player.R;

public class MakePlaylistActivity extends Activity {

	private TextView promptView;
	private EditText playlistInput;
	private Button createButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// While this screen is open, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set the content view
		setContentView(R.layout.activity_make_playlist);

		// Must follow setContentView: the window fills the screen width but is only as tall as its
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		promptView = (TextView) findViewById(R.id.prompt);

		playlistInput = (EditText) findViewById(R.id.playlist);
		// Waits 200 ms before asking for the keyboard, giving the window time to attach the input
		// field.
		playlistInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(playlistInput, 0);
			}
		}, 200L);

		createButton = (Button) findViewById(R.id.create);
		createButton.setOnClickListener(createClickListener);
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
		}
		});

		// Formatting with an empty string fills any placeholder in the create_playlist text with
		// nothing.
		String playlistName = String.format(getString(R.string.create_playlist),"");
		promptView.setText(playlistName);
	}

	private View.OnClickListener createClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String title = playlistInput.getText().toString();
			// The text is not trimmed, so a name of only spaces counts as non-empty and is
			// returned as typed; an empty field keeps the screen open and shows a toast.
			if ((title != null) && (title.length() > 0)) {
				setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", title));
				finish();
			} else {
				Toast.makeText(MakePlaylistActivity.this, R.string.empty_field, Toast.LENGTH_LONG).show();
			}
		}
	};
}
