/*
 * Builds a playback control bar that is added to the bottom of an anchor layout and drives a
 * PlayerControl implementation. setAnchorView inflates the layout and binds its widgets.
 * showWithTimeout then adds the bar to the anchor and queues messages on a handler: one kind
 * refreshes the seek bar and time labels about once a second, the other removes the bar after a
 * delay. Button clicks, media keys and seek-bar drags call into PlayerControl and mostly restart
 * the hide timer by showing again. A separate sound panel holds a volume slider and a mute toggle,
 * keeps the chosen level through MyApp and fades out after a few seconds without use.
 */
package com.ixvobex.vids.api;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixvobex.vids.app.MyApp;
import com.ixvobex.vids.model.Track;
import com.videosforfreeview.player.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing controls for a MediaPlayer. Typically contains the buttons
 * like "Play/Pause", "Rewind", "Fast Forward" and a progress slider.
 */
public class VideoController extends FrameLayout implements View.OnClickListener {
    /**
     * Delay in milliseconds before a FADE_OUT message hides the bar after show.
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Message codes handled by ControllerHandler: FADE_OUT hides the bar, SHOW_PROGRESS refreshes
     * progress and may reschedule itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * When false and fixedControls is also false, bindViews hides the next/previous slot buttons.
     */
    private boolean nextPrevVisible;
    private PlayerControl mediaPlayer;
    /**
     * Read only in bindViews, and only when fixedControls is false, to choose whether fast-forward
     * and rewind are shown.
     */
    private boolean controlsVisible;
    private Context context;
    /**
     * Parent this view is added to and removed from; while it is null, showWithTimeout never
     * attaches and hide returns at once.
     */
    private ViewGroup anchorView;
    private View rootView;
    private ImageButton pauseButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Slot buttons receive nextListener and prevListener in setNextPrevListeners; every use of
     * them is null-checked.
     */
    private ImageButton prevButtonSlot;
    private ImageButton nextButtonSlot;
    private ImageButton fastForwardButton;
    private ImageButton rewindButton;
    private ImageButton menuButton;
    private TextView titleView;
    private ImageButton soundButton;
    private ImageButton playlistButton;
    private ImageButton repeatButton;
    private SeekBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * formatter writes into formatBuilder, so formatTime empties the builder before each call to
     * get only the new text.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Set true in the constructor; while true, bindViews leaves visibility of rewind, fast-forward
     * and the slot buttons as the layout defines it.
     */
    private boolean fixedControls;
    /**
     * True while the user drags the progress bar; it stops updateProgress from moving the thumb
     * and stops the handler from rescheduling refreshes.
     */
    private boolean dragging;
    /**
     * True from the moment this view is added to anchorView until hide; it keeps showWithTimeout
     * from adding the view twice.
     */
    private boolean attached;
    /**
     * Last position on the progress bar's per-mille scale, written by updateProgress.
     */
    private int currentProgress;
    /**
     * Created on the constructing thread, so all queued messages and posted runnables run there.
     */
    private Handler messageHandler = new ControllerHandler(this);
    private ToggleButton soundToggle;
    private SeekBar volumeSeekBar;
    private RelativeLayout soundPanel;
    /**
     * Supplies the title text and is passed to showTrackMenu; bindViews calls getName on it, so it
     * must be non-null.
     */
    private Track track;

    /**
     * Only stores state; no child views exist until setAnchorView inflates them.
     */
    public VideoController(Context context,Track track) {
        super(context);
        this.track = track;
        this.context = context;
        controlsVisible = true;
        fixedControls = true;
        Log.i("VideoControllerView", "VideoControllerView");
    }

    /**
     * Value from the most recent updateProgress on the 0..1000 scale, not milliseconds.
     */
    public int getCurrentProgressPosition() {
        return currentProgress;
    }

    @Override
    public void onFinishInflate() {
        // Binds again only when rootView already exists; otherwise there is nothing to bind yet.
        if (rootView != null) {
            bindViews(rootView);
        }
    }

    /**
     * Refreshes the play/pause icon at once so it reflects whether the new player is already
     * playing.
     */
    public void setMediaPlayer(PlayerControl player) {
        this.mediaPlayer = player;
        updatePausePlayButton();
        onPlaybackChanged();
    }

    /**
     * Set the view that acts as the anchor for the control view. This can for example be a VideoView, or your
     * Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(ViewGroup view) {
        // Only stored here; this view is added to the anchor later, in showWithTimeout.
        anchorView = view;

        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Drops any earlier controller layout so calling setAnchorView again does not stack two
        // bars.
        removeAllViews();
        View v = createControllerView();
        addView(v, frameParams);
    }

    /**
     * Create the view that holds the widgets that control playback. Derived classes can override this to create
     * their own.
     *
     * @return The controller view.
     */
    protected View createControllerView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its size comes from the parameters given to addView in
        // setAnchorView.
        rootView = inflate.inflate(R.layout.video_player_media_controller, null);

        // rootView is assigned before binding so later updatePausePlayButton calls pass their
        // rootView check.
        bindViews(rootView);
        return rootView;
    }

    /**
     * Menu, playlist, repeat, next, previous, title and sound widgets are used without null
     * checks, so the layout must contain them; pause, fast-forward, rewind and the time labels may
     * be absent.
     */
    private void bindViews(View rootView) {
        playlistButton = (ImageButton) rootView.findViewById(R.id.playlist);
        menuButton = (ImageButton) rootView.findViewById(R.id.menu);

        titleView = (TextView) rootView.findViewById(R.id.titleVideoFullscreen);
        titleView.setText(track.getName());

        repeatButton = (ImageButton) rootView.findViewById(R.id.repeat);

        progressBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_progress);
        bindSoundControls(rootView);
        pauseButton = (ImageButton) rootView.findViewById(R.id.pause);
        if (pauseButton != null) {
            // Gives the pause button initial focus so key navigation starts there.
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(playPauseListener);
        }

        fastForwardButton = (ImageButton) rootView.findViewById(R.id.ffwd);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(forwardListener);
            if (!fixedControls) {
                fastForwardButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
            }
        }

        rewindButton = (ImageButton) rootView.findViewById(R.id.rew);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(rewindListener);
            if (!fixedControls) {
                rewindButton.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
            }
        }

        nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
        if (nextButtonSlot != null && !fixedControls && !nextPrevVisible) {
            nextButtonSlot.setVisibility(View.GONE);
        }

        prevButton = (ImageButton) rootView.findViewById(R.id.prevButton);
        if (prevButtonSlot != null && !fixedControls && !nextPrevVisible) {
            prevButtonSlot.setVisibility(View.GONE);
        }


        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(seekBarListener);
            // Progress runs 0..1000 regardless of track length; updateProgress and
            // onProgressChanged convert between this scale and milliseconds.
            progressBar.setMax(1000);
        }

        totalTimeView = (TextView) rootView.findViewById(R.id.time);
        currentTimeView = (TextView) rootView.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // All five are handled by this class's onClick, which dispatches on view id.
        menuButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        setNextPrevListeners();
    }

    /**
     * Show the controller on screen. It will go away automatically after 3 seconds of inactivity.
     */
    public void show() {
        showWithTimeout(sDefaultTimeout);
    }

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    private void updateButtonStates() {

        // Only ever disables buttons; they are enabled again through setEnabled, which calls this
        // afterwards so unsupported actions stay off.
        if (mediaPlayer != null) {
            try {
                if (pauseButton != null && !mediaPlayer.canPause()) {
                    pauseButton.setEnabled(false);
                }
                if (rewindButton != null && !mediaPlayer.canSeekBackward()) {
                    rewindButton.setEnabled(false);
                }
                if (fastForwardButton != null && !mediaPlayer.canSeekForward()) {
                    fastForwardButton.setEnabled(false);
                }
            } catch (IncompatibleClassChangeError ex) {
                // the buttons stay enabled
            }
        }
    }

    /**
     * Show the controller on screen. It will go away automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show the controller until hide() is called.
     */
    public void showWithTimeout(int timeout) {
        // The attach steps run once per visible period; progress and button states are refreshed
        // before adding so the first frame shows current values.
        if (!attached && anchorView != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updateButtonStates();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            // ALIGN_PARENT_BOTTOM only takes effect when the anchor is a RelativeLayout.
            anchorView.addView(this, params);
            attached = true;
        }

        // These run on every call, even when already attached, so repeated shows refresh the icon
        // and restart progress updates.
        updatePausePlayButton();
        onPlaybackChanged();
        messageHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = messageHandler.obtainMessage(FADE_OUT);
        // A nonzero timeout replaces any pending FADE_OUT, so each call restarts the countdown:
        // show() 2 s into a 3000 ms wait moves hiding to 3000 ms after this call.
        if (timeout != 0) {
            messageHandler.removeMessages(FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
        return attached;
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        if (anchorView == null) {
            return;
        }
        try {
            anchorView.removeView(this);
            // Only progress refreshes are cancelled; a FADE_OUT still queued later just calls hide
            // again.
            messageHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        // Cleared even when removal threw, so the next show adds the view again.
        attached = false;
    }

    /**
     * Truncates to whole seconds and adds an hour field only from one hour up: 3725000 ms gives
     * 3725 s, shown as 1:02:05; 65000 ms gives 01:05.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Without this reset each result would also contain every earlier formatted time.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the playback position in ms so the handler can align its next tick; with no player
     * or while dragging it touches nothing and returns 0.
     */
    private int updateProgress() {
        int currentPos = 0;
        if (mediaPlayer != null && !dragging) {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (progressBar != null) {
                if (duration > 0) {
                    // Long arithmetic avoids int overflow: position 90000 of duration 180000 gives
                    // 1000*90000/180000 = 500; with duration 0 or less the bar and currentProgress
                    // keep their old values.
                    currentProgress = (int) (1000L * position / duration);
                    progressBar.setProgress(currentProgress);
                }
                int percent = mediaPlayer.getBufferPercentage();
                Log.i("setProgress()", "" + percent);
                // The player's buffer percentage is written unscaled as secondary progress.
                progressBar.setSecondaryProgress(percent);
            }

            if (totalTimeView != null) {
                totalTimeView.setText(formatTime(duration));
            }
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }

            currentPos = position;
        }
        return currentPos;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the bar restarts the hide timer and is consumed.
        show();
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball motion restarts the hide timer but is not consumed.
        show();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Actions fire only on the first ACTION_DOWN without repeat; the matching up and repeat
        // events are still consumed. Without a player every key is swallowed.
        if (mediaPlayer != null) {
            boolean uniqueDown;
            int keyCode = event.getKeyCode();
            uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
            // Headset hook, play/pause and space all toggle playback.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
                if (uniqueDown) {
                    doPauseResume();
                    show();
                    if (pauseButton != null) {
                        pauseButton.requestFocus();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                // PLAY starts only when paused and PAUSE or STOP pause only when playing, so
                // presses after the first change nothing.
                if (uniqueDown && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    updatePausePlayButton();
                    show();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (uniqueDown && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    updatePausePlayButton();
                    show();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                // don't show the controls for volume adjustment
                return super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK ||
                    keyCode == KeyEvent.KEYCODE_MENU) {
                // Back and menu hide the bar and are consumed, so they do not reach other handlers
                // while a player is set.
                if (uniqueDown) {
                    hide();
                }
                return true;
            }

            // Any other key restarts the hide timer before normal dispatch.
            show();
            return super.dispatchKeyEvent(event);
        }

        return true;
    }

    public void updatePausePlayButton() {
        if (rootView == null || pauseButton == null || mediaPlayer == null) {
            return;
        }

        // The icon shows the action the button will take: pause while playing, play while paused.
        if (mediaPlayer.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_pause_blue);
        } else {
            pauseButton.setImageResource(R.drawable.ic_play_blue);
        }
    }

    /**
     * Empty hook called by setMediaPlayer and every show; being public and non-final, it can be
     * overridden.
     */
    public void onPlaybackChanged() {
    }

    private void doPauseResume() {
        if (mediaPlayer == null) {
            return;
        }

        // Toggles by the player's current state, then syncs the icon to the result.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        updatePausePlayButton();
    }

    private void doPlayerAction() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
    }

    @Override
    public void setEnabled(boolean enabled) {

        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (fastForwardButton != null) {
            fastForwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextButtonSlot != null) {
            // Slot buttons enable only when a listener exists.
            nextButtonSlot.setEnabled(enabled && nextListener != null);
        }
        if (prevButtonSlot != null) {
            prevButtonSlot.setEnabled(enabled && prevListener != null);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // Runs after enabling so a player that cannot pause or seek keeps those buttons disabled
        // even when enabled is true.
        updateButtonStates();
        super.setEnabled(enabled);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services in place of FrameLayout.
        event.setClassName(VideoController.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoController.class.getName());
    }

    /**
     * Click listeners for the slot buttons; setNextPrevListeners and setEnabled enable a slot only
     * when its listener is non-null.
     */
    private View.OnClickListener nextListener, prevListener;

    private void setNextPrevListeners() {

        if (nextButtonSlot != null) {
            nextButtonSlot.setOnClickListener(nextListener);
            nextButtonSlot.setEnabled(nextListener != null);
        }

        if (prevButtonSlot != null) {
            prevButtonSlot.setOnClickListener(prevListener);
            prevButtonSlot.setEnabled(prevListener != null);
        }
    }

    /**
     * The sound button opens or closes the panel, the slider sets player volume and saves the
     * level, and the toggle mutes or restores it. The panel fades 5 s after opening or after the
     * slider is released. Also styles both seek bars, so progressBar must already be bound.
     */
    private void bindSoundControls(final View rootView) {
        soundButton = (ImageButton) rootView.findViewById(R.id.sound);
        soundButton.setImageResource(R.drawable.ic_sound_blue);
        soundPanel = (RelativeLayout) rootView.findViewById(R.id.soundSec);
        volumeSeekBar = (SeekBar) rootView.findViewById(R.id.volumSeekBar);
        soundToggle = (ToggleButton) rootView.findViewById(R.id.soundImage);
        // Fades alpha from 1 to 0 over 1000 ms. The end listener then sets the panel GONE and
        // opaque again, so the panel disappears when the fade finishes and shows whole next time.
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(soundPanel, "alpha", 1F, 0F).setDuration(1000);
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                soundPanel.setVisibility(GONE);
                soundPanel.setAlpha(1F);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        final Runnable hidePanel = new Runnable() {

            @Override
            public void run() {
                // A run posted before the user closed the panel finds it GONE and does nothing.
                if (soundPanel.getVisibility() == VISIBLE) {
                    fadeOut.start();
                }
            }
        };
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening schedules a fade in 5000 ms; closing cancels a running fade and hides at
                // once, but hidePanel runs already posted still fire and fade the panel if it is
                // visible then.
                if (soundPanel.getVisibility() == GONE) {
                    soundPanel.setVisibility(VISIBLE);
                    messageHandler.postDelayed(hidePanel, 5000);
                } else {
                    soundPanel.clearAnimation();
                    fadeOut.cancel();
                    soundPanel.setVisibility(GONE);
                }
            }
        });


        // Volume is 0..100, matching the default of 100 in MyApp.getPlayerVolume.
        volumeSeekBar.setMax(100);
        volumeSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Releasing the slider schedules a new fade; pressing cancels a running fade and
                // any pending one, keeping the panel up during the drag. Returning false lets the
                // SeekBar handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    messageHandler.postDelayed(hidePanel, 5000);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    soundPanel.clearAnimation();
                    // The fade is a property animator, which clearAnimation does not stop.
                    fadeOut.cancel();
                    soundPanel.setVisibility(VISIBLE);
                    messageHandler.removeCallbacks(hidePanel);
                }
                return false;
            }
        });

        // Set after the listener is attached, so onProgressChanged applies it to mediaPlayer
        // whenever it differs from the bar's current progress; that path expects a player already
        // set.
        final int volume = MyApp.getInstance().getPlayerVolume();
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final drag value is saved; zero shows the toggle as muted, any other
                // value as unmuted.
                int volume = seekBar.getProgress();
                MyApp.getInstance().setPlayerVolume(volume);
                if (volume == 0) {
                    soundToggle.setChecked(false);
                } else {
                    soundToggle.setChecked(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies volume live during drags and also for changes made in code, since
                // fromUser is not checked.
                mediaPlayer.setVolume(progress);
            }
        });
        volumeSeekBar.setProgress(volume);

        soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unmuting restores the saved level, not the slider position; muting sets 0
                // without changing the saved level.
                if (isChecked) {

                    int volume = MyApp.getInstance().getPlayerVolume();
                    mediaPlayer.setVolume(volume);
                    soundToggle.setButtonDrawable(R.drawable.ic_sound_blue);
                    soundButton.setImageResource(R.drawable.ic_sound_blue);
                } else {
                    mediaPlayer.setVolume(0);
                    soundButton.setImageResource(R.drawable.ic_sound_off_blue);
                    soundToggle.setButtonDrawable(R.drawable.ic_sound_off_blue);
                }
            }
        });


        soundToggle.setButtonDrawable(R.drawable.ic_sound_blue);

        Resources res = getResources();
        progressBar.setProgressDrawable(res.getDrawable(R.drawable.blue_scrubber_progress_horizontal_holo_light));
        volumeSeekBar.setProgressDrawable(res.getDrawable(R.drawable.blue_scrubber_progress_horizontal_holo_light));

        progressBar.setThumb(res.getDrawable(R.drawable.blue_scrubber_control_selector_holo_light));
        volumeSeekBar.setThumb(res.getDrawable(R.drawable.blue_scrubber_control_selector_holo_light));

    }

    @Override
    public void onClick(View v) {
        // Restarts the hide timer first; with no player a click does nothing more.
        show();
        switch (v.getId()) {
            case R.id.playlist:
                if (mediaPlayer != null) {
                    mediaPlayer.openPlaylist();
                }
                break;
            case R.id.menu:
                if (mediaPlayer != null) {
                    mediaPlayer.showTrackMenu(track);
                }
                break;
            case R.id.repeat:
                if (mediaPlayer != null) {
                    mediaPlayer.toggleRepeat((ImageView) v);
                }
                break;
            case R.id.prevButton:
                if (mediaPlayer != null) {
                    mediaPlayer.playPrevious();
                }
                break;
            case R.id.nextButton:
                if (mediaPlayer != null) {
                    mediaPlayer.playNext();
                }
                break;
        }
    }

    /**
     * An interface to control media player for VideoController class
     */
    public interface PlayerControl {
        void start();

        void pause();

        void stop();

        /**
         * Times exchanged here are treated as milliseconds by formatTime and the seek conversion.
         */
        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        /**
         * Receives 0..100 from the slider or saved level, and 0 when muted.
         */
        void setVolume(int value);

        void showTrackMenu(Track track);

        void toggleRepeat(ImageView view);

        void openPlaylist();

        void skipBackward();

        void skipForward();

        void playPrevious();

        void playNext();
    }


    /**
     * Holds the controller through a WeakReference so queued messages do not keep a discarded
     * controller alive; messages for a collected controller or one with no player are dropped.
     */
    private static class ControllerHandler extends Handler {

        private final WeakReference<VideoController> controllerRef;

        ControllerHandler(VideoController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoController controller = controllerRef.get();
            if (controller == null || controller.mediaPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    controller.hide();
                    break;
                case SHOW_PROGRESS:
                    // Reschedules only while attached, not dragging and playing, so the loop stops
                    // on pause, hide or drag and restarts on show or drag end.
                    pos = controller.updateProgress();
                    if (!controller.dragging && controller.attached && controller.mediaPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Aligns the next tick to the next whole second of playback: at 12300 ms
                        // it waits 1000 - 300 = 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    private OnClickListener playPauseListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Toggles playback, then restarts the 3000 ms hide timer.
            doPauseResume();
            showWithTimeout(sDefaultTimeout);
        }
    };

    private OnClickListener playerActionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            doPlayerAction();
            showWithTimeout(sDefaultTimeout);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the bar up during the drag, and removing SHOW_PROGRESS
            // stops refreshes from moving the thumb under the finger.
            showWithTimeout(3600000);
            dragging = true;
            messageHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

            // Changes made by updateProgress arrive with fromUser false and are ignored, so only
            // user moves seek.
            if (mediaPlayer == null || !fromUser) {
                return;
            }

            // Converts per-mille back to ms: progress 250 of duration 200000 gives 200000*250/1000
            // = 50000. Seeking happens on every move, not only on release.
            final long newPosition = ((long) mediaPlayer.getDuration() * progress) / 1000L;
            mediaPlayer.seekTo((int) newPosition);
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime((int) newPosition));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // dragging is cleared first so updateProgress refreshes the bar; then the hide timer
            // and the progress loop restart.
            dragging = false;
            updateProgress();
            updatePausePlayButton();
            showWithTimeout(sDefaultTimeout);
            messageHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    private View.OnClickListener rewindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the play/pause button, this listener does not call show.
            if (mediaPlayer != null) {
                mediaPlayer.skipBackward();
            }
        }
    };

    private View.OnClickListener forwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                mediaPlayer.skipForward();
            }
        }
    };
}
