/*
 * Covers the Bible search, the font screen, the settings screens and the reading plan, each
 * reached from the reader's menu. search runs one whole query: open the search screen, pick a
 * scope option by view id, set the part-of-words switch, type, then press search. settings walks
 * the settings headers and returns whichever activity shows the preference rows, and checkBoxes
 * reads the plan's current day as a list of chapter labels. Results are checked on screen and
 * through the preferences the screens write: modo, fonte, fonte_tipo, rtitulos, pushdayF, the plan
 * keys and the purchase flag.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.bill.ui.RestorePurchaseActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.plan.PlanFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.search.SearchResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchPlanSettingsTest {

    /**
     * option is the id of the scope button to press; partOfWords sets the switch that decides
     * whether the text may match inside longer words.
     */
    static Activity search(String text, int option, boolean partOfWords) throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        shadowOf(main).clickMenuItem(R.id.action_search_bible);
        AppRun.idle();
        main.findViewById(option).performClick();
        ((Switch) main.findViewById(R.id.switchincompletos)).setChecked(partOfWords);
        ((AutoCompleteTextView) main.findViewById(R.id.textpesquisa)).setText(text);
        main.findViewById(R.id.botaopesquisa).performClick();
        AppRun.idle();
        return main;
    }

    @Test
    public void searchListsMatchesAndOpensOne() throws Exception {
        Activity main = search("firmament", R.id.option1, true);
        // With part words on, firmament over the option1 scope gives 15 results, each shown as
        // reference, dash and verse text.
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "15 results"));
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Genesis 1.6 - And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters."));
        AppRun.click(main, "Genesis 1.6 - And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.");
        // Opening a result stores its verse, 6 for Genesis 1.6.
        assertEquals(6, StartTest.options().getInt("ver", 0));
    }

    @Test
    public void scopeNarrowsTheSearch() throws Exception {
        // The option3 scope with part words finds begotten 16 times.
        assertTrue(StartTest.shows(search("begotten", R.id.option3, true), "16 results"));
    }

    @Test
    public void wholeWordsLeaveLongerWordsOut() throws Exception {
        // Whole words only: firm must still match something, yet no result may contain firmament.
        Activity main = search("firm", R.id.option1, false);
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "results"));
        ListAdapter results = PickerTest.fragment(main, SearchResultsFragment.class).getListAdapter();
        assertTrue(results.getCount() > 0);
        for (int i = 0; i < results.getCount(); i++) {
            assertFalse(String.valueOf(results.getItem(i)).toLowerCase().contains("firmament"));
        }
    }

    @Test
    public void emptyQueryAsksForAWord() throws Exception {
        // An empty query shows a prompt instead of results.
        Activity main = search("", R.id.option1, true);
        assertTrue(StartTest.shows(main, "Type a word to search."));
    }

    @Test
    public void fontScreenChangesTheReaderAndCancelKeepsIt() throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        shadowOf(main).clickMenuItem(R.id.changeFont);
        Activity font = AppRun.start(shadowOf(main).getNextStartedActivity());
        ((Switch) font.findViewById(R.id.noturnoSwitch)).setChecked(true);
        ((SeekBar) font.findViewById(R.id.seekBarFonte)).setProgress(24);
        // Night mode on, size 24 and the serif button are set, then OK saves them as modo 1, fonte
        // 24 and fonte_tipo 3.
        font.findViewById(R.id.buttonSerif).performClick();
        font.findViewById(R.id.buttonOk).performClick();
        assertEquals(1, StartTest.options().getInt("modo", 0));
        assertEquals(24f, StartTest.options().getFloat("fonte", 0), 0);
        assertEquals(3, StartTest.options().getInt("fonte_tipo", 0));
        // OK starts a fresh reader, which must apply the saved settings to a verse.
        Activity reader = AppRun.start(shadowOf(font).getNextStartedActivity());
        assertTrue(StartTest.shows(reader, "In the beginning"));
        TextView verse = AppRun.find(reader, VerseActionsTest.V1);
        // The size is given in sp, so 24 sp is turned into pixels with the device's display
        // metrics before the comparison.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, reader.getResources().getDisplayMetrics()), verse.getTextSize(), 0.01);
        assertEquals(Typeface.SERIF, verse.getTypeface());
        // In night mode the verse text is drawn in white.
        assertEquals(Color.WHITE, verse.getCurrentTextColor());

        shadowOf(reader).clickMenuItem(R.id.changeFont);
        Activity again = AppRun.start(shadowOf(reader).getNextStartedActivity());
        ((SeekBar) again.findViewById(R.id.seekBarFonte)).setProgress(12);
        // Cancel closes the screen without saving, so the size dragged to 12 is dropped and 24
        // stays.
        again.findViewById(R.id.buttonCancel).performClick();
        assertTrue(again.isFinishing());
        assertEquals(24f, StartTest.options().getFloat("fonte", 0), 0);
    }

    static Activity settings() throws Exception {
        Activity main = StartTest.openBible();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Activity headers = AppRun.start(shadowOf(main).getNextStartedActivity());
        AppRun.click(headers, "Settings");
        Intent fragment = shadowOf(headers).getNextStartedActivity();
        // When the headers screen starts nothing it is returned itself; otherwise the started
        // settings activity is run and returned.
        return fragment == null ? headers : AppRun.start(fragment);
    }

    /**
     * A 1600dp tall screen keeps more of the settings list on screen at once, including the lower
     * rows clicked below.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void settingsMirrorTheSwitchesAndRestoreReportsNothingToRestore() throws Exception {
        Activity settings = settings();
        AppRun.click(settings, "Night mode");
        // Each of these row clicks turns its preference from 0 to 1.
        assertEquals(1, StartTest.options().getInt("modo", 0));
        AppRun.click(settings, "Hide the headings");
        assertEquals(1, StartTest.options().getInt("rtitulos", 0));
        AppRun.click(settings, "Verse of the day");
        assertEquals(1, StartTest.options().getInt("pushdayF", 0));

        AppRun.click(settings, "Restore the no-ads purchase");
        Intent restore = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RestorePurchaseActivity.class.getName(), restore.getComponent().getClassName());
        Activity billing = AppRun.start(restore);
        // The no-ads restore finishes right away, cancelled, with nothing owned.
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        // The cancelled result is handed back by hand; the settings screen must then say there is
        // nothing to restore and leave compra_noads off.
        shadowOf(settings).receiveResult(restore, Activity.RESULT_CANCELED, null);
        assertTrue(AppRun.visibleText(settings), StartTest.shows(settings, "No purchase to restore."));
        assertFalse(StartTest.options().getBoolean("compra_noads", false));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void resetPlanClearsItAndOpensThePlan() throws Exception {
        // Presets a three-day plan; reset must remove plano_duracao and reopen the main screen on
        // the plan.
        StartTest.options().edit().putInt("plano_duracao", 3).putString("plano_livro", "01O").commit();
        Activity settings = settings();
        AppRun.click(settings, "Reset the reading plan");
        assertFalse(StartTest.options().contains("plano_duracao"));
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals("plano", open.getStringExtra("classw"));
        Activity main = AppRun.start(open);
        // fragment throws when no PlanFragment is attached, so that call does the real check.
        assertTrue(PickerTest.fragment(main, PlanFragment.class) != null);
    }

    /**
     * Keeps only the CheckBox children of the plan list, in order, so other views in the layout
     * are not counted as chapters.
     */
    static java.util.List<String> checkBoxes(Activity main) {
        ViewGroup list = main.findViewById(R.id.linearLayout1);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CheckBox) names.add(((CheckBox) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    @Test
    public void planSpreadsTheChaptersOverTheDaysAndKeepsTodaysTicks() throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        shadowOf(main).clickMenuItem(R.id.action_plan);
        AppRun.idle();
        ((Spinner) main.findViewById(R.id.spinner3)).setSelection(11);
        AppRun.idle();
        main.findViewById(R.id.plano_botao).performClick();
        AppRun.idle();
        java.util.List<String> today = checkBoxes(main);
        // Day one starts at Genesis 1, and ticking it stores a selection string that begins with
        // 1.
        assertEquals("Genesis 1", today.get(0));
        ((CheckBox) ((ViewGroup) main.findViewById(R.id.linearLayout1)).getChildAt(0)).performClick();
        assertTrue(StartTest.options().getString("i_plano_r_sel", "").startsWith("1"));

        // The test expects one step back from the first day to reach the last day, which ends at
        // Revelation 22.
        shadowOf(main).clickMenuItem(R.id.plano_voltar);
        java.util.List<String> last = checkBoxes(main);
        assertEquals("Revelation 22", last.get(last.size() - 1));
        // Chapters are spread as evenly as the count allows: today has the same number of chapters
        // as the last day or exactly one more.
        assertTrue(today.size() + " / " + last.size(), today.size() - last.size() <= 1 && today.size() >= last.size());
        shadowOf(main).clickMenuItem(R.id.plano_voltar);
        java.util.List<String> beforeLast = checkBoxes(main);
        assertFalse(beforeLast.get(0).equals(last.get(0)));

        // Two steps forward from the day before last return to today, with the same chapters and
        // the earlier tick still set.
        shadowOf(main).clickMenuItem(R.id.plano_avancar);
        shadowOf(main).clickMenuItem(R.id.plano_avancar);
        assertEquals(today, checkBoxes(main));
        assertTrue(((CheckBox) ((ViewGroup) main.findViewById(R.id.linearLayout1)).getChildAt(0)).isChecked());
        ViewGroup list = main.findViewById(R.id.linearLayout1);
        // Clicking the last child of the day list must open the reader at the start of Genesis.
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(StartTest.shows(main, "In the beginning"));
    }
}
