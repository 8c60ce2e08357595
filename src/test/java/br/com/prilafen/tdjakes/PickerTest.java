/*
 * Drives the reader's book, chapter and verse picker, the book introduction screen, the reading
 * history and the book list, checking both what is shown and what is written to the shared
 * preferences. Each test opens the reader through StartTest.openBible and clicks by visible text
 * with AppRun, then checks the screen with StartTest.shows and the stored livro, cap and ver
 * values. The fragment helper is also used by other test classes to reach an attached fragment of
 * a given type. The introduction test serves its header image from a temporary folder through
 * RemoteHosts and checks the request it records.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.bibleoffline.history.HistoryFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.introducao.IntroducaoGeralActivity;
import br.com.prilafen.tdjakes.bible.bibleoffline.search.SearchFragment;
import br.com.prilafen.tdjakes.stubs.RemoteHosts;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the served image
     * never outlives its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickerOpensTheChosenVerse() throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "In the beginning"));
        // The current book name opens the picker; then the book, the chapter and the verse are
        // chosen in turn, which is why 20 is clicked twice.
        AppRun.click(main, "Genesis");
        AppRun.click(main, "Exodus");
        AppRun.click(main, "20");
        AppRun.click(main, "20");
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Exodus\n20\n"));
        assertTrue(StartTest.shows(main, "20. And Moses said unto the people, Fear not"));
        // The chosen book is saved as the code 02O and the verse as 20; the test checks the stored
        // values, not only the screen.
        assertEquals("02O", StartTest.options().getString("livro", ""));
        assertEquals(20, StartTest.options().getInt("ver", 0));
    }

    @Test
    public void introductionShowsTheBookAndOpensASection() throws Exception {
        Activity main = StartTest.openBible();
        AppRun.click(main, "1");
        AppRun.click(main, "Introduction");
        // Robolectric only records the started intent, so the test starts the introduction itself
        // further down, after the image host is set up.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroducaoGeralActivity.class.getName(), intent.getComponent().getClassName());
        File folder = tmp.newFolder();
        // The file sits under the folder at the host name plus the request path, the same text
        // that the request log records after GET.
        File image = new File(folder, "cdn.example/res/drawable/introducao/01O.jpg");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RemoteHosts hosts = new RemoteHosts(folder);
        // Routing is set before the introduction starts, so its image request is answered from the
        // folder.
        RemoteHosts.route(hosts);
        Activity intro = AppRun.start(intent);
        assertEquals("Genesis", intro.getTitle().toString());
        assertEquals("Moses", ((TextView) intro.findViewById(R.id.subautor)).getText().toString());
        assertTrue(((TextView) intro.findViewById(R.id.subcurio)).getText().toString().contains("50 chapters and 1533 verses."));
        // The image can arrive after the activity has started, so the test waits for the drawable
        // before reading the request log and stopping the host.
        AppRun.waitFor(() -> ((ImageView) intro.findViewById(R.id.event_image)).getDrawable() != null);
        assertEquals("GET cdn.example/res/drawable/introducao/01O.jpg", hosts.requests.get(0));
        hosts.stop();

        TextView sections = (TextView) ((ViewGroup) intro.findViewById(R.id.linearpontos)).getChildAt(0);
        assertTrue(sections.getText().toString().contains("Closing: Genesis 50"));
        Spanned spanned = (Spanned) sections.getText();
        // The spans come in order of appearance; the third one must open the reader and store
        // chapter 50.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        links[2].onClick(sections);
        assertEquals(YourAppMainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals(50, StartTest.options().getInt("cap", 0));
    }

    /**
     * Returns the first fragment of the wanted type from the activity's support fragment manager,
     * and fails with an AssertionError naming the type when none is attached; the activity must be
     * a FragmentActivity or the cast throws.
     */
    static <T> T fragment(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void historyListsThePositionsReadAndErasesWithUndo() throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        // The floating button moves to the next chapter, so the history gets a second entry,
        // Genesis 2.1, after the opening Genesis 1.1.
        main.findViewById(R.id.fabava).performClick();
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Genesis\n2\n"));
        AppRun.click(main, "Genesis");
        shadowOf(main).clickMenuItem(R.id.history_book);
        // Entries are labelled with the current date as dd-MM-yyyy, so the expected text is built
        // the same way, newest entry first.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, today + " - Genesis 2.1\n" + today + " - Genesis 1.1\n"));
        // 0xFF is full alpha: the history list's background must be fully opaque.
        assertEquals(0xFF, ((ColorDrawable) fragment(main, HistoryFragment.class).getListView().getBackground()).getAlpha());
        AppRun.click(main, today + " - Genesis 1.1");
        assertTrue(StartTest.shows(main, "In the beginning"));

        AppRun.click(main, "Genesis");
        shadowOf(main).clickMenuItem(R.id.history_book);
        HistoryFragment history = fragment(main, HistoryFragment.class);
        // The erase item is sent straight to the fragment; afterwards the adapter's first item is
        // an empty string, and Undo must bring the erased entries back.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AppRun.idle();
        assertEquals("", history.getListAdapter().getItem(0));
        AppRun.click(main, "Undo");
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, today + " - Genesis 1.1\n"));
    }

    @Test
    public void booksSortFilterAndShowTheirProgress() throws Exception {
        // Preset before the reader opens: a sort setting of 1 and a count of 4 read chapters for
        // one book, which shows as 4/16 and 25% on the 1 Corinthians row.
        StartTest.options().edit().putInt("sort", 1).putInt("readtotal_46N", 4).commit();
        Activity main = StartTest.openBible();
        AppRun.click(main, "Genesis");
        // With this sort, Habakkuk comes right after Genesis, and every row shows its percent and
        // its read/total chapters.
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Book\nChapter\nVerse\nGenesis\n0%\n0/50\nHabakkuk\n"));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(R.id.action_search, 0));
        AppRun.idle();
        // The toolbar search must filter the book list in place, with no SearchFragment opened.
        assertFalse(((FragmentActivity) main).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SearchFragment));
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("cor", false);
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Verse\n1 Corinthians\n25%\n4/16\n2 Corinthians\n0%\n0/13\n"));
        assertFalse(AppRun.visibleText(main), AppRun.visibleText(main).contains("Habakkuk"));
        AppRun.click(main, "2 Corinthians");
        // Picking a filtered row stores that book's code, here 47N.
        assertEquals("47N", StartTest.options().getString("livro", ""));
    }
}
