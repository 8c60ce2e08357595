/*
 * Shows a settings screen where the user picks night mode, a reading font size and one of four
 * font types, and saves them on confirmation. onCreate loads the current values from the "Options"
 * preferences, applies the stored theme before inflating the layout, and highlights the matching
 * font button. After that, buttonClicked and the seek bar change only in-memory state and
 * on-screen text. The OK button writes every choice to both the "Options" file and the default
 * shared preferences, logs the theme choice to Firebase Analytics and notifies the backup service,
 * while Cancel closes the screen without applying any edit.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.settings;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FontMainActivity extends Activity {

    /**
     * Editor for the default shared preferences, which receive the same settings under "NEW_"
     * keys, with the font type stored as a string.
     */
    SharedPreferences.Editor defaultPreferencesEditor;
    private BackupManager backupManager;
    private SharedPreferences optionsPreferences;
    private SharedPreferences.Editor optionsEditor;
    /**
     * Stored "modo" value: 1 means night mode on this screen, and any value of 1 or more selects a
     * theme through BibleUtils.getThemeId.
     */
    Integer mode;
    Integer fontType;
    /**
     * Font type chosen on screen (0 normal, 1 monospace, 2 sans serif, 3 serif); it starts as the
     * stored type and is persisted only when OK is pressed.
     */
    Integer selectedFontType;
    TextView fontSizeText;
    SeekBar fontSizeSeekBar;
    float fontSize;
    Button normalButton;
    Button monoSpaceButton;
    Button sansSerifButton;
    Button serifButton;
    /**
     * Color given to each font button that is not selected; the selected one gets the theme's
     * accent color instead.
     */
    int defaultTextColor;
    private FirebaseAnalytics analytics;
    /**
     * Checked by the OK handler: when null, saving also starts YourAppMainActivity.
     */
    String origin;

    /**
     * Highlights the pressed font button and records its type in selectedFontType, using the same
     * coloring as highlightFontButton; a view with any other id changes nothing.
     */
    public void buttonClicked(View v) {
        if (v.getId() == R.id.buttonNormal) {
            normalButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
            monoSpaceButton.setTextColor(defaultTextColor);
            sansSerifButton.setTextColor(defaultTextColor);
            serifButton.setTextColor(defaultTextColor);
            selectedFontType = 0;
        } else if (v.getId() == R.id.buttonMonoSpace) {
            monoSpaceButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
            normalButton.setTextColor(defaultTextColor);
            sansSerifButton.setTextColor(defaultTextColor);
            serifButton.setTextColor(defaultTextColor);
            selectedFontType = 1;
        } else if (v.getId() == R.id.buttonSansSerif) {
            sansSerifButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
            normalButton.setTextColor(defaultTextColor);
            monoSpaceButton.setTextColor(defaultTextColor);
            serifButton.setTextColor(defaultTextColor);
            selectedFontType = 2;
        } else if (v.getId() == R.id.buttonSerif) {
            serifButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
            normalButton.setTextColor(defaultTextColor);
            monoSpaceButton.setTextColor(defaultTextColor);
            sansSerifButton.setTextColor(defaultTextColor);
            selectedFontType = 3;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        optionsPreferences = this.getSharedPreferences("Options", Context.MODE_PRIVATE);
        optionsEditor = optionsPreferences.edit();
        mode = optionsPreferences.getInt("modo", 0);
        fontSize = optionsPreferences.getFloat("fonte", 18);
        fontType = optionsPreferences.getInt("fonte_tipo", 0);
        // The theme has to be set before setContentView so the inflated views use it; mode 0 keeps
        // the activity's default theme.
        if (mode >= 1) {
            setTheme(BibleUtils.getThemeId(mode, true));
        }
        setContentView(R.layout.activity_font_main);
        analytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        defaultPreferencesEditor = defaultPreferences.edit();

        final Switch nightModeSwitch = findViewById(R.id.noturnoSwitch);

        LinearLayout mainlinear = findViewById(R.id.mainlinear);
        // Only mode 1 counts as night mode here, so any other nonzero mode shows the switch off on
        // a white background.
        if (mode == 1) {
            nightModeSwitch.setChecked(true);
            mainlinear.setBackgroundResource(R.color.black);
        } else {
            nightModeSwitch.setChecked(false);
            mainlinear.setBackgroundResource(R.color.white);
        }

        normalButton = findViewById(R.id.buttonNormal);
        monoSpaceButton = findViewById(R.id.buttonMonoSpace);
        sansSerifButton = findViewById(R.id.buttonSansSerif);
        serifButton = findViewById(R.id.buttonSerif);

        // Must be read before highlightFontButton, which paints the unselected buttons with this
        // color.
        defaultTextColor = ContextCompat.getColor(getApplicationContext(), android.R.color.secondary_text_dark);
        highlightFontButton(fontType);
        selectedFontType = fontType;

        fontSizeSeekBar = findViewById(R.id.seekBarFonte);
        // The stored float is rounded for the bar, so 17.6 shows as 18.
        fontSizeSeekBar.setProgress(Math.round(fontSize));

        fontSizeText = findViewById(R.id.textFonte);
        fontSizeText.setText(String.valueOf(Math.round(fontSize)));
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // The label has a floor of 10: dragging to 4 shows "10" while the bar keeps
                    // progress 4, and the same floor is applied again when saving.
                    if (progress <= 10) {
                        progress = 10;
                    }
                    fontSizeText.setText(String.valueOf(progress));
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button ok = findViewById(R.id.buttonOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save Settings
                if (nightModeSwitch.isChecked()) {
                    // With night mode on, "modo" becomes 1 and the analytics event reports 1.
                    defaultPreferencesEditor.putBoolean("NEW_modo", true);
                    optionsEditor.putInt("modo", 1);
                    // Analytics errors are swallowed so the settings are still saved.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("modo", 1);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
                        analytics.logEvent("themecolor", bundle);
                    } catch (Exception ignored) {
                    }
                } else {
                    defaultPreferencesEditor.putBoolean("NEW_modo", false);
                    //get mode2
                    int mode2 = optionsPreferences.getInt("modo2", 0);
                    // Turning night mode off restores the mode kept under "modo2", or 0 if none is
                    // stored, so an earlier non-night theme comes back.
                    optionsEditor.putInt("modo", mode2);
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("modo", mode2);
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main");
                        analytics.logEvent("themecolor", bundle);
                    } catch (Exception ignored) {
                    }
                }

                // Same floor as the label: progress 7 saves 10, progress 22 saves 22.
                int fontSize = 10;
                if (fontSizeSeekBar.getProgress() > 10) {
                    fontSize = fontSizeSeekBar.getProgress();
                }

                defaultPreferencesEditor.putInt("NEW_fonte", fontSize);
                // "Options" keeps the size as a float, the form onCreate reads back, while the
                // default preferences get it as an int.
                optionsEditor.putFloat("fonte", fontSize);
                optionsEditor.putInt("fonte_tipo", selectedFontType);
                defaultPreferencesEditor.putString("NEW_fonte_tipo", String.valueOf(selectedFontType));

                // apply writes both files asynchronously; dataChanged then asks the backup service
                // to schedule a backup of the changed data.
                defaultPreferencesEditor.apply();
                optionsEditor.apply();
                backupManager.dataChanged();

                // Nothing here finishes this activity after saving; it only starts the main screen
                // when origin is null.
                if (origin == null) {
                    Intent intent = new Intent(FontMainActivity.this, YourAppMainActivity.class);
                    startActivity(intent);
                }
            }
        });

        Button cancel = findViewById(R.id.buttonCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without apply leaves both preference files unchanged, discarding any
                // choices made on screen.
                finish();
            }
        });
    }

    /**
     * Colors the button for the given type with the accent color and the other three with
     * defaultTextColor, so the button fields and defaultTextColor must be set first; a value
     * outside 0 to 3 changes nothing, and a null argument throws on unboxing in the switch.
     */
    public void highlightFontButton(Integer fontType) {
        switch (fontType) {
            case 0:
                normalButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
                monoSpaceButton.setTextColor(defaultTextColor);
                sansSerifButton.setTextColor(defaultTextColor);
                serifButton.setTextColor(defaultTextColor);
                break;
            case 1:
                monoSpaceButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
                normalButton.setTextColor(defaultTextColor);
                sansSerifButton.setTextColor(defaultTextColor);
                serifButton.setTextColor(defaultTextColor);
                break;
            case 2:
                sansSerifButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
                normalButton.setTextColor(defaultTextColor);
                monoSpaceButton.setTextColor(defaultTextColor);
                serifButton.setTextColor(defaultTextColor);
                break;
            case 3:
                serifButton.setTextColor(BibleUtils.getThemeColor(this, R.attr.colorAccent));
                normalButton.setTextColor(defaultTextColor);
                monoSpaceButton.setTextColor(defaultTextColor);
                sansSerifButton.setTextColor(defaultTextColor);
                break;
        }
    }
}
