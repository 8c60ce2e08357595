package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.bibleoffline.search.SearchResultsFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchPlanSettingsTest {

    static Activity search(String text, int option, boolean partOfWords) throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        shadowOf(main).clickMenuItem(R.id.action_search);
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
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "15 results"));
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Genesis 1.6 - And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters."));
        AppRun.click(main, "Genesis 1.6 - And God said, Let there be a firmament in the midst of the waters, and let it divide the waters from the waters.");
        assertEquals(6, StartTest.options().getInt("ver", 0));
    }

    @Test
    public void scopeNarrowsTheSearch() throws Exception {
        assertTrue(StartTest.shows(search("begotten", R.id.option3, true), "16 results"));
    }

    @Test
    public void wholeWordsLeaveLongerWordsOut() throws Exception {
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
        Activity main = search("", R.id.option1, true);
        assertTrue(StartTest.shows(main, "Type a word to search."));
    }
}
