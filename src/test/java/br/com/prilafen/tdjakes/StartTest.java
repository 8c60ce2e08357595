/*
 * Covers starting the Bible reader and moving between chapters, plus the text formatting of
 * verses. The static helpers here are shared by the other test classes: shows polls the visible
 * text, openBible starts the reader directly, options gives the "Options" preferences that hold
 * the saved book, chapter and per-verse data, and press sends a full key press. The saved livro
 * and cap values decide which chapter opens, so tests seed them before calling openBible.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.Splash.Splash;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Returns whether the text appeared before AppRun.waitFor gave up, without asserting anything
     * itself, so callers wrap it in assertTrue.
     */
    static boolean shows(Activity activity, String text) {
        return AppRun.waitFor(() -> AppRun.visibleText(activity).contains(text));
    }

    static Activity openBible() throws Exception {
        // Skips the splash screen and opens the reader at the chapter saved in the preferences.
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), YourAppMainActivity.class));
    }

    static SharedPreferences options() {
        // The same preference file the app uses, so tests can both seed and inspect its stored
        // state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    static void press(Activity activity, int keyCode) {
        // Sends both down and up, so the activity sees a full press whichever edge it reacts to.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void splashOpensGenesisOne() throws Exception {
        // The first launcher intent is the splash screen, and AppRun.next follows it to the
        // activity it starts.
        Activity splash = AppRun.start(AppRun.launcherIntents().get(0));
        Activity main = AppRun.next(splash);
        assertTrue(AppRun.visibleText(main), shows(main, "1. In the beginning God created the heaven and the earth."));
        assertTrue(AppRun.visibleText(main).startsWith("Genesis\n1\n"));

        // Back during the wait closes the splash and opens nothing.
        ActivityController<Splash> again = Robolectric.buildActivity(Splash.class, AppRun.launcherIntents().get(0)).setup();
        press(again.get(), KeyEvent.KEYCODE_BACK);
        again.pause().stop().destroy();
        // A real-time sleep gives anything the destroyed splash had scheduled time to fire before
        // the test checks that nothing was started.
        Thread.sleep(2500);
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    @Test
    public void chapterButtonsWrapAtTheEndsAndBackReturns() throws Exception {
        Activity main = openBible();
        assertTrue(shows(main, "In the beginning"));
        // Going back from Genesis 1 wraps around to Revelation 22.
        main.findViewById(R.id.fabvol).performClick();
        assertTrue(AppRun.visibleText(main), shows(main, "Revelation\n22\n"));
        // the chapter buttons do nothing until the load task has counted the chapters
        assertTrue(shows(main, "1. And he shewed me a pure river"));
        // Going forward from Revelation 22 wraps around to Genesis 1.
        main.findViewById(R.id.fabava).performClick();
        assertTrue(shows(main, "Genesis\n1\n"));
        assertTrue(shows(main, "In the beginning"));
        // Back returns to the previously shown chapter, and that chapter (66N, 22) is what stays
        // saved in livro and cap.
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(AppRun.visibleText(main), shows(main, "Revelation\n22\n"));
        assertEquals("66N", options().getString("livro", ""));
        assertEquals(22, options().getInt("cap", 0));
    }

    @Test
    public void lastChapterOfABookLeadsToTheNextBook() throws Exception {
        // Seeds the reader at the last chapter of 01O, chapter 50, so the next button has to cross
        // into the following book.
        options().edit().putString("livro", "01O").putInt("cap", 50).commit();
        Activity main = openBible();
        assertTrue(shows(main, "Genesis\n50\n"));
        assertTrue(shows(main, "1. And Joseph fell upon his father's face"));
        main.findViewById(R.id.fabava).performClick();
        assertTrue(AppRun.visibleText(main), shows(main, "Exodus\n1\n"));
        assertTrue(shows(main, "1. Now these are the names of the children of Israel"));
        main.findViewById(R.id.fabvol).performClick();
        assertTrue(shows(main, "Genesis\n50\n"));
    }

    @Test
    public void notesAndWordsOfJesusAreFormatted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.prepareDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rewrites verses 3 and 4 of 40N chapter 5 with <J> and <n> markup before the reader
        // opens, so it renders the tagged text.
        db.execSQL("UPDATE bible SET texto = ? WHERE livro = '40N' AND capitulo = 5 AND versiculo = 3",
                new Object[]{"<J>Blessed are the poor in spirit</J>: for theirs is the kingdom of heaven."});
        db.execSQL("UPDATE bible SET texto = ? WHERE livro = '40N' AND capitulo = 5 AND versiculo = 4",
                new Object[]{"Blessed are they that mourn<n>a study note</n>: for they shall be comforted."});
        // Closes this helper's connection before the activity opens the database itself.
        helper.close();
        options().edit().putString("livro", "40N").putInt("cap", 5).commit();
        Activity main = openBible();
        assertTrue(AppRun.visibleText(main), shows(main, "Blessed are the poor in spirit"));
        Spanned text = null;
        Spanned noted = null;
        for (TextView view : AppRun.textViews(main)) {
            if (view.getText().toString().startsWith("3. Blessed")) text = (Spanned) view.getText();
            if (view.getText().toString().startsWith("4. Blessed")) noted = (Spanned) view.getText();
        }
        assertEquals("4. Blessed are they that mourn\uD83D\uDCAC: for they shall be comforted.", noted.toString());
        ForegroundColorSpan[] red = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The <J> span turns into a foreground colour span with the colour #901f32, and that span
        // covers exactly the text that was inside the tags.
        assertEquals(Color.parseColor("#901f32"), red[0].getForegroundColor());
        assertEquals("Blessed are the poor in spirit", text.subSequence(text.getSpanStart(red[0]), text.getSpanEnd(red[0])).toString());
    }
}
