/*
 * Shows the app's settings screen and mirrors each setting change from the default preferences
 * into a separate "Options" preference file, asking the backup service to back up after each
 * write. The activity loads headers, allows only known fragment classes and handles up navigation.
 * Its SettingsFragment copies old "Options" values into the default preferences once, then loads
 * the preference XML. It binds one static change listener to each setting, which turns a key such
 * as "NEW_sort" into "Options" key "sort". The fragment also starts the purchase-restore
 * activities and handles their results, and can clear the reading plan. The static preferences,
 * editor and backup manager are shared by the listener and the fragment, and whichever ran last
 * reassigns them.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.debug.log.DebugLog;
import br.com.prilafen.tdjakes.bible.android.resources.SeekBarPreference;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class SettingsActivity extends DelegatePreferenceActivity {
    /**
     * These static fields are reassigned by the change listener, the fragment's onCreate and its
     * onCreateView. The restore and plan-reset handlers use whatever values were set last, so they
     * depend on at least one of those having run.
     */
    private static SharedPreferences preferences;
    private static BackupManager backupManager;
    private static SharedPreferences.Editor preferencesEditor;

    /**
     * A preference value change listener that mirrors the new value into the "Options"
     * preferences and updates the preference's summary where applicable.
     */
    private static Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        // Each branch below checks the key independently, so at most one key branch matches; the
        // ListPreference or RingtonePreference branch can also run after it. The method always
        // returns true, so the framework always saves the new value in the default preferences
        // after "Options" has been written.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // For a seek bar value of 20 this gives "20", which the font-size and spacing branches
            // parse back into a number.
            String stringValue = value.toString();
            // The preferences, editor and backup manager are rebuilt from the preference's own
            // context on every change, so the listener does not rely on the fragment having set
            // the static fields first.
            backupManager = new BackupManager(preference.getContext());
            preferences = preference.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();

            // The switch keys are stored as ints: true becomes 1 and false becomes 0. commit
            // writes synchronously, so dataChanged is only called after the value is on disk. The
            // same pattern repeats for each key below.
            if (preference.getKey().contentEquals("NEW_modo")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("modo", 1);
                } else {
                    preferencesEditor.putInt("modo", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_sort")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("sort", 1);
                } else {
                    preferencesEditor.putInt("sort", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }

            if (preference.getKey().contentEquals("NEW_power")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("power", 1);
                } else {
                    preferencesEditor.putInt("power", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_full")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("full", 1);
                } else {
                    preferencesEditor.putInt("full", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_pushdayF")) {
                if ((boolean) value) {

                    // Turning the setting on subscribes this device to the "verseday" messaging
                    // topic, and turning it off unsubscribes it. The 0/1 flag in "Options" records
                    // the choice separately.
                    com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("verseday");

                    preferencesEditor.putInt("pushdayF", 1);
                } else {

                    com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("verseday");


                    preferencesEditor.putInt("pushdayF", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_rtitulos")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("rtitulos", 1);
                } else {
                    preferencesEditor.putInt("rtitulos", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_rinvite")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("rinvite", 1);
                } else {
                    preferencesEditor.putInt("rinvite", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_rfab")) {
                if ((boolean) value) {
                    preferencesEditor.putInt("rfab", 1);
                } else {
                    preferencesEditor.putInt("rfab", 0);
                }
                preferencesEditor.commit();
                backupManager.dataChanged();
            }
            if (preference.getKey().contentEquals("NEW_fonte")) {
                // For a value of 20 the summary reads the fontem label, then ": 20".
                preference.setSummary(preference.getContext().getString(R.string.fontem) + ": " +value);

                // "20" is stored as the float 20.0. The migration in the fragment's onCreate casts
                // it back to int, which truncates, so a stored 18.7 becomes 18.
                preferencesEditor.putFloat("fonte", Float.valueOf(stringValue));
                preferencesEditor.commit();
                backupManager.dataChanged();

            }
            if (preference.getKey().contentEquals("NEW_espac")) {
                preference.setSummary(preference.getContext().getString(R.string.config_espac_m) + ": " +value);

                // Integer.valueOf throws NumberFormatException unless the seek bar value is a
                // plain integer string.
                preferencesEditor.putInt("espac", Integer.valueOf(stringValue));
                preferencesEditor.commit();
                backupManager.dataChanged();

            }

            // This branch runs for any ListPreference, whatever its key, and always writes the
            // chosen index to "fonte_tipo". If the value is the third entry, index is 2: the
            // summary shows entries[2] and "fonte_tipo" becomes 2. If the value is not found,
            // index is -1, the summary is cleared and nothing is stored.
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                if(index >=0) {
                    preferencesEditor.putInt("fonte_tipo", index);
                    preferencesEditor.commit();
                    backupManager.dataChanged();
                }


            } else if (preference instanceof RingtonePreference) {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(stringValue)) {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);

                } else {
                    // getRingtone can return null when the URI cannot be resolved; the null check
                    // below handles that case.
                    Ringtone ringtone = RingtoneManager.getRingtone(
                            preference.getContext(), Uri.parse(stringValue));

                    if (ringtone == null) {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    } else {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }

            }
            return true;
        }
    };

    /**
     * Configures the support action bar, if there is one.
     */
    private void setupActionBar() {
        // Available here because the delegate already ran its onCreate inside super.onCreate. It
        // is null when the theme provides no action bar, and then no up arrow is shown.
        ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these two class names may be instantiated from headers or launch intents; any other
        // fragment name is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Every fragment named in pref_headers must pass isValidFragment, or opening that header
        // fails.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();



    }

    @Override
    public boolean onIsMultiPane() {
        // Headers and content are shown side by side only on extra-large screens; everything
        // smaller uses a single pane.
        return isLargeScreen(this);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            // The superclass is tried first, and it also passes the item to the options handler of
            // the fragment that is showing. Only if nothing handles it does this navigate up to
            // the parent activity declared for this one. The home item is always consumed.
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this);
            }
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * All bound preferences share the single static listener, which tells them apart by key.
     */
    private static void bindOnChangeListener(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Helper method to determine if the device has an extra-large screen.
     */
    private static boolean isLargeScreen(Context context) {
        // screenLayout is masked down to its size bits and compared with XLARGE. The size
        // constants increase from small to xlarge, so a large tablet (LARGE < XLARGE) returns
        // false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(11)
    public static class SettingsFragment extends PreferenceFragment {
        /**
         * The two request codes let onActivityResult tell which restore activity is returning.
         */
        private static final int RC_RESTORE_PURCHASE = 2013;
        private static final int RC_RESTORE_PURCHASE_NIV = 2016;

        SeekBarPreference fontSizePref;
        SeekBarPreference spacingPref;
        View adConfigView;
        /**
         * Holds the "nova_config" flag, which is true once the one-time migration into the default
         * preferences has finished.
         */
        Boolean novaConfig;
        /**
         * Set to true by a successful restore of either kind and reset to false in onCreateView.
         * While it is true, a failed result from either flow shows no error.
         */
        Boolean adsRestored = false;

        private void showAdsRestoreError() {
            DebugLog.logDebug("Failed to restore purchase");
            // getView is non-null only after onCreateView, which holds because results are only
            // requested from that view's click handlers.
            Snackbar.make(getView(),getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();
        }

        private void showNivRestoreError() {
            DebugLog.logDebug("Failed to restore purchase");
            Snackbar.make(getView(),getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();
        }

        private void onAdsRestored() {

            // This writes through the static editor, so it depends on onCreateView or the listener
            // having already initialized it.
            preferencesEditor.putBoolean("compra_noads", true);
            preferencesEditor.commit();
            backupManager.dataChanged();

            DebugLog.logDebug("Purchased restored");
            Snackbar.make(getView(), "Ads: "+ getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show();
        }

        private void onNivRestored() {

            preferencesEditor.putBoolean("compra_niv", true);
            preferencesEditor.commit();
            backupManager.dataChanged();

            DebugLog.logDebug("Purchased restored NIV");
            Snackbar.make(getView(), "NIV Live Audio: "+ getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show();
        }



        @Override
        public void onActivityResult(final int requestCode, final int resultCode,
                                     final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Writes a debug log entry each time a result arrives.
            DebugLog.logDebug("Entrei");


            if (RC_RESTORE_PURCHASE == requestCode) {
                // Any code other than RESULT_OK, including a cancel, counts as failure.
                if (Activity.RESULT_OK == resultCode) {
                    adsRestored = true;
                    onAdsRestored();
                } else if (!adsRestored) {
                    showAdsRestoreError();
                }
            }

            if (RC_RESTORE_PURCHASE_NIV == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    adsRestored = true;
                    onNivRestored();
                } else if (!adsRestored) {
                    showNivRestoreError();
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The static state is initialized here because the migration below writes through the
            // static editor before any view exists.
            backupManager = new BackupManager(getActivity());
            preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            // The default preferences hold the "NEW_*" values that the XML preferences read and
            // write.
            SharedPreferences preferenceManager = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferenceManager.edit();
            boolean ADS_REMOVED =  preferences.getBoolean("compra_noads", false);
            novaConfig =  preferences.getBoolean("nova_config",false);
            // Migrate the old "Options" values into the default preferences once
            if (!novaConfig){
                // Each stored int maps to a boolean: 0 or missing gives false, and any nonzero
                // value gives true.
                if (preferences.getInt("modo", 0) == 0){
                      editor.putBoolean("NEW_modo", false);
                }else {
                      editor.putBoolean("NEW_modo", true);
                }
                if (preferences.getInt("sort", 0) == 0){
                    editor.putBoolean("NEW_sort", false);
                }else {
                    editor.putBoolean("NEW_sort", true);
                }
                int int_modopower = preferences.getInt("power", 0);
                if (int_modopower == 0){
                    editor.putBoolean("NEW_power", false);
                }else {
                    editor.putBoolean("NEW_power", true);
                }
                int int_modofull = preferences.getInt("full", 0);
                if (int_modofull == 0){
                    editor.putBoolean("NEW_full", false);
                }else {
                    editor.putBoolean("NEW_full", true);
                }
                int int_modopush = preferences.getInt("pushdayF", 0);
                if (int_modopush == 0){
                    editor.putBoolean("NEW_pushdayF", false);
                }else {
                    editor.putBoolean("NEW_pushdayF", true);
                }
                int int_modortitulos = preferences.getInt("rtitulos", 0);
                if (int_modortitulos == 0){
                    editor.putBoolean("NEW_rtitulos", false);
                }else {
                    editor.putBoolean("NEW_rtitulos", true);
                }
                int int_modorinvite = preferences.getInt("rinvite", 0);
                if (int_modorinvite == 0){
                    editor.putBoolean("NEW_rinvite", false);
                }else {
                    editor.putBoolean("NEW_rinvite", true);
                }

                int int_modorfab = preferences.getInt("rfab", 0);
                if (int_modorfab == 0){
                    editor.putBoolean("NEW_rfab", false);
                }else {
                    editor.putBoolean("NEW_rfab", true);
                }
                // ListPreference values are strings, so the stored index is saved as text, for
                // example 2 becomes "2". A missing value defaults to 0 and passes the >= 0 check.
                int int_modofonte = preferences.getInt("fonte_tipo", 0);
                if (int_modofonte >=0){
                    editor.putString("NEW_fonte_tipo",String.valueOf(int_modofonte));
                }
                // If no font size is stored, the default is 18.0, which becomes int 18.
                float int_modofonte2 = preferences.getFloat("fonte", (float) 18.0);
                editor.putInt("NEW_fonte",(int) int_modofonte2);
                int int_modoespac = preferences.getInt("espac", 0);
                editor.putInt("NEW_espac",int_modoespac);
                // The default preferences are committed before the flag is set. If the process
                // stops between the two commits, the migration runs again next time instead of
                // being skipped.
                editor.commit();
                preferencesEditor.putBoolean("nova_config",true);
                preferencesEditor.commit();
                backupManager.dataChanged();

            }
            // The XML is loaded only after migration, so the preferences start from the migrated
            // values.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            backupManager = new BackupManager(getActivity());
            preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();

            boolean ADS_REMOVED =  preferences.getBoolean("compra_noads", false);
            novaConfig =  preferences.getBoolean("nova_config",false);
            adsRestored = false;
            adConfigView = inflater.inflate(R.layout.ad_config_noads, container, false);
            // findPreference works here because onCreate already loaded pref_general. The cast
            // requires that "NEW_fonte" and "NEW_espac" are SeekBarPreference entries in that XML.
            fontSizePref = (SeekBarPreference) findPreference("NEW_fonte");
            int fonte_int = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).getInt("NEW_fonte", 18);
            fontSizePref.setSummary(getString(R.string.fontem) + ": " +fonte_int);
            // Setting both the default and the current value puts the slider at the stored size,
            // e.g. 18, when the screen opens.
            fontSizePref.setDefaultValue(fonte_int);
            fontSizePref.setCurrentValue(fonte_int);

            spacingPref = (SeekBarPreference) findPreference("NEW_espac");
            int espac_int = PreferenceManager
                    .getDefaultSharedPreferences(getActivity()).getInt("NEW_espac", 0);
            spacingPref.setSummary(getString(R.string.config_espac_m) + ": " +espac_int);
            spacingPref.setDefaultValue(espac_int);
            spacingPref.setCurrentValue(espac_int);

            // Every listed key must exist in pref_general, otherwise findPreference returns null
            // and this call fails.
            bindOnChangeListener(findPreference("NEW_modo"));
            bindOnChangeListener(findPreference("NEW_sort"));
            bindOnChangeListener(findPreference("NEW_power"));
            bindOnChangeListener(findPreference("NEW_full"));
            bindOnChangeListener(findPreference("NEW_rfab"));
            bindOnChangeListener(findPreference("NEW_fonte_tipo"));
            bindOnChangeListener(findPreference("NEW_fonte"));
            bindOnChangeListener(findPreference("NEW_espac"));
            bindOnChangeListener(findPreference("NEW_pushdayF"));
            bindOnChangeListener(findPreference("NEW_rtitulos"));
            bindOnChangeListener(findPreference("NEW_rinvite"));
            // The result comes back to onActivityResult with RC_RESTORE_PURCHASE.
            findPreference("NEW_restore_noads").setOnPreferenceClickListener(preference -> {
                startActivityForResult(new Intent(getActivity(), br.com.prilafen.tdjakes.bible.android.bill.ui.RestorePurchaseActivity.class), RC_RESTORE_PURCHASE);
                return true;
            });
            // The result comes back to onActivityResult with RC_RESTORE_PURCHASE_NIV.
            findPreference("NEW_restore_niv").setOnPreferenceClickListener(preference -> {
                startActivityForResult(new Intent(getActivity(), br.com.prilafen.tdjakes.bible.android.nivbill.ui.RestorePurchaseActivity.class), RC_RESTORE_PURCHASE_NIV);
                return true;
            });

            // Resets the reading plan and reopens the main screen on the plan
            findPreference("NEW_zeraplano").setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                // Removes the plan's start and end dates, chapter, book, selection, duration and
                // the "config_first" flag from "Options". commit writes them before backup is
                // requested and before the main screen is opened.
                preferencesEditor.remove("plano_inicial_dia");
                preferencesEditor.remove("plano_inicial_mes");
                preferencesEditor.remove("plano_inicial_ano");
                preferencesEditor.remove("plano_final_dia");
                preferencesEditor.remove("plano_final_mes");
                preferencesEditor.remove("plano_final_ano");
                preferencesEditor.remove("plano_cap");
                preferencesEditor.remove("plano_livro");
                preferencesEditor.remove("i_plano_r_sel");
                preferencesEditor.remove("config_first");
                preferencesEditor.remove("plano_duracao");
                preferencesEditor.commit();
                backupManager.dataChanged();

                Intent intentAbout = new Intent(getActivity(), YourAppMainActivity.class);
                // The main screen is opened with the extra "classw" set to "plano".
                intentAbout.putExtra("classw", "plano");

                getActivity().startActivity(intentAbout);

                    return true;
                }
            });


            return adConfigView;

        }

        /** {@inheritDoc} */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // The activity's onMenuItemSelected tries this handler first through its
                // superclass, so while this fragment is showing, home starts the main activity
                // instead of using up navigation.
                startActivity(new Intent(getActivity(), YourAppMainActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }


    }

}
