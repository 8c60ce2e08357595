/*
 * Checks the bundled database and the book-code helpers. Preparing the database must copy the
 * asset only when no copy exists, and a chapter's verses must come back numbered in order. Codes,
 * indexes and chapter counts must agree at the first and last book of each code range.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class BibleDataTest {

    @Test
    public void prepareDatabaseCopiesTheAssetOnceAndChaptersComeInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.prepareDatabase();
        File file = context.getDatabasePath("niv.jpg");
        long copied = file.lastModified();
        // The copy is backdated by a minute and a new helper prepares again; a recopy would give a
        // fresh modification time, so an unchanged time shows none happened.
        file.setLastModified(copied - 60000);
        new DatabaseHelper(context).prepareDatabase();
        assertEquals(copied - 60000, file.lastModified());

        SQLiteDatabase db = helper.getWritableDatabase();
        // The query gives no order, so the check relies on rows coming back in stored order: 36
        // rows numbered 1 to 36.
        Cursor c = db.query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"},
                "livro = ? and capitulo = ?", new String[]{"43N", "3"}, null, null, null);
        assertEquals(36, c.getCount());
        int verse = 0;
        while (c.moveToNext()) {
            assertEquals(++verse, c.getInt(2));
        }
        c.close();
        assertEquals("niv", context.getSharedPreferences("Options", Context.MODE_PRIVATE).getString("versaob", ""));
        helper.close();
    }

    @Test
    public void bookCodesIndexesAndChapterCountsMeetAtTheEdges() {
        assertEquals("01O", BibleUtils.getBookCode(0));
        assertEquals("39O", BibleUtils.getBookCode(38));
        // Index 38 is the last code ending in O and index 39 the first ending in N; the number
        // part is the index plus one, zero-padded.
        assertEquals("40N", BibleUtils.getBookCode(39));
        assertEquals("66N", BibleUtils.getBookCode(65));
        assertEquals(0, BibleUtils.getBookIndex("01O"));
        assertEquals(65, BibleUtils.getBookIndex("66N"));
        assertEquals(50, BibleUtils.getChapterCount("01O"));
        assertEquals(150, BibleUtils.getChapterCount("19O"));
        assertEquals(22, BibleUtils.getChapterCount("66N"));
        // Genesis asks for the chapters of the book before it: a code that matches no book.
        assertFalse(BibleUtils.getBookCode(-1).matches("(0[1-9]|[1-5][0-9]|6[0-6])[ON]"));
        assertEquals(66, BibleUtils.getBookNames("niv", RuntimeEnvironment.getApplication()).length);
    }
}
