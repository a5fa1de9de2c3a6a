/*
 * Preference screen that shows the settings XML in a fragment and copies each change straight into
 * BaseActivity's static fields. Layout changes, and keep-screen-on changes that differ from the
 * current value, set a static flag. When the activity is destroyed with that flag set, it restarts
 * the app through AppUtils. Quality changes apply without a restart.
 */
package com.ixvobex.vids.app;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixvobex.vids.activity.BaseActivity;
import com.ixvobex.vids.util.AppUtils;
import com.videosforfreeview.player.R;

public class SettingsActivity extends PreferenceActivity {

    /**
     * Static, so it outlives this activity instance; nothing in this code clears it, so once set
     * every later onDestroy here restarts the app.
     */
    private static boolean settingsChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Styling runs before super.onCreate; the title view is looked up by the framework's own
        // id name, and any failure, such as a null view, is swallowed so the screen still opens.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            try {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                int id = getResources().getIdentifier("action_bar_title", "id", "android");
                TextView text = (TextView) findViewById(id);
                actionBar.setBackgroundDrawable(new ColorDrawable(0xFFF2F2F2));
                text.setTextColor(Color.BLACK);
            } catch (Exception e) {

            }
        }
        super.onCreate(savedInstanceState);

        // The fragment replaces the activity's content view and supplies the preference list.
        getFragmentManager().beginTransaction()
            .replace(android.R.id.content, new SettingsFragment())
            .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Restarting here lets settings read only at startup, such as the layout, take effect.
        if(settingsChanged) {
            AppUtils.restartApp(this);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow just finishes, returning to the previous screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            final String[] layoutNames = getResources().getStringArray(R.array.entries_layout);
            final ListPreference layoutPreference = (ListPreference) findPreference("layout");
            // The stored value is an index into entries_layout: value "1" shows the second name as
            // the summary.
            layoutPreference.setSummary(layoutNames[Integer.valueOf(layoutPreference.getValue())]);
            layoutPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    Integer newValue = Integer.valueOf(o.toString());
                    settingsChanged = true;
                    BaseActivity.layoutType = newValue;
                    layoutPreference.setSummary(layoutNames[newValue]);
                    // Returning true lets the preference save the new value.
                    return true;
                }
            });


            final CheckBoxPreference keepSleepModeOffPreference = (CheckBoxPreference)findPreference("sleep_mode_off");
            keepSleepModeOffPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    boolean enabled = (Boolean)o;
                    // A restart is flagged only when the value really differs from the current
                    // one.
                    if(BaseActivity.keepScreenOn != enabled) {
                        settingsChanged = true;
                    }
                    BaseActivity.keepScreenOn = enabled;

                    return true;
                }
            });

            final CheckBoxPreference highPlaybackQualityPreference = (CheckBoxPreference)findPreference("high_quality");
            highPlaybackQualityPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    // Quality is updated in memory without flagging a restart.
                    BaseActivity.highQuality = (Boolean)o;
                   return true;
                }
            });


        }
    }

}
