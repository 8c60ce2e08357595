/*
 * Exercises what can be done with selected verses in the reader: colouring, notes, copying,
 * correction reports, bookmarks and marking a chapter read. Each test opens the reader, selects
 * rows by their visible text, triggers an action and checks the "Options" preference keys the
 * action writes. Those keys have the form <prefix>_<book index>_<chapter>_<verse>, for example
 * cores_0_1_3 for Genesis 1:3 and bookmark_1_20_3 for Exodus 20:3. Correction reports go out
 * through ShadowHttpClient to a local RemoteHosts server serving files from a temporary folder.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.CheckViewActivity;
import br.com.prilafen.tdjakes.stubs.RemoteHosts;

/**
 * Robolectric does not instrument the Apache client classes by default, so the package is listed
 * here for ShadowHttpClient to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHttpClient.class, instrumentedPackages = "org.apache.http.impl.client")
public class VerseActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens the reader at the default Genesis 1 and waits until verse 1 is on screen, so that
     * selecting by text finds its row.
     */
    static Activity genesis() throws Exception {
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "In the beginning"));
        return main;
    }

    static void select(Activity main, String verse) {
        // Clicking a verse row toggles whether it is selected, so clicking the same verse twice
        // selects it and then deselects it.
        AppRun.click(main, verse);
    }

    /**
     * The exact row texts, including the verse number prefix, that select and the share and copy
     * checks match against.
     */
    static final String V1 = "1. In the beginning God created the heaven and the earth.";
    static final String V3 = "3. And God said, Let there be light: and there was light.";

    @Test
    public void coloursAreSavedPerVerseAndCleared() throws Exception {
        Activity main = genesis();
        select(main, V1);
        select(main, V3);
        // Selecting verses shows the colour bar and adds the copy action to the options menu.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hscrollcores).getVisibility());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.imagecopiar) != null);
        main.findViewById(R.id.verde).performClick();
        AppRun.idle();
        assertEquals("verde", StartTest.options().getString("cores_0_1_1", ""));
        assertEquals("verde", StartTest.options().getString("cores_0_1_3", ""));
        // Only the selected verses are coloured, so verse 2, lying between them, gets no key.
        assertEquals("", StartTest.options().getString("cores_0_1_2", ""));
        // Only V3 is selected after this click, so the cancel that follows removes V3's colour key
        // and leaves V1's key alone.
        select(main, V3);
        main.findViewById(R.id.cancelc).performClick();
        AppRun.idle();
        assertFalse(StartTest.options().contains("cores_0_1_3"));
        assertEquals("verde", StartTest.options().getString("cores_0_1_1", ""));
    }

    @Test
    public void noteIsSavedShownOnItsVerseAndDeleted() throws Exception {
        Activity main = genesis();
        select(main, V3);
        shadowOf(main).clickMenuItem(R.id.imageanotacoes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtanotacoes)).setText("Light first");
        dialog.findViewById(R.id.btnsave).performClick();
        assertEquals("Light first", StartTest.options().getString("anotacoes_0_1_3", ""));

        // Saving a note opens the chapter again in a new activity.
        Activity reopened = AppRun.start(shadowOf(main).getNextStartedActivity());
        assertTrue(StartTest.shows(reopened, V3));
        // The chapter is handed to the list in one piece, so it opens at the noted verse.
        assertFalse(AppRun.visibleText(reopened).contains(V1));
        // A verse text sits two levels below its row, which holds the edit icon.
        View row3 = (View) AppRun.find(reopened, V3).getParent().getParent();
        View row4 = (View) AppRun.find(reopened, "4. And God saw the light, that it was good: and God divided the light from the darkness.").getParent().getParent();
        assertEquals(View.VISIBLE, row3.findViewById(R.id.imageEdit).getVisibility());
        // The edit icon is shown only on verses that have a note.
        assertEquals(View.GONE, row4.findViewById(R.id.imageEdit).getVisibility());

        row3.findViewById(R.id.imageEdit).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Light first", ((EditText) editor.findViewById(R.id.txtanotacoes)).getText().toString());
        editor.findViewById(R.id.btndelete).performClick();
        AppRun.idle();
        // Deleting asks for confirmation first, and button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.idle();
        assertEquals("", StartTest.options().getString("anotacoes_0_1_3", ""));
    }

    @Test
    public void copyPutsTheReferenceVersesAndLinkOnTheClipboard() throws Exception {
        Activity main = genesis();
        select(main, V1);
        select(main, V3);
        shadowOf(main).clickMenuItem(R.id.imagecopiar);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is the reference "Genesis 1: ", then the selected verse texts joined by a
        // space, then a newline and a link ending in 01O/1/1, which points at the first selected
        // verse.
        assertEquals("Genesis 1: " + V1 + " " + V3 + "\n https://bible-app.example/app/niv/01O/1/1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void correctionIsSentForExactlyOneVerse() throws Exception {
        File folder = tmp.newFolder();
        // The local server maps <host>/<path> onto this folder, so this file answers the
        // correction request with "ok".
        new File(folder, "www.bible-app.example/ws").mkdirs();
        java.nio.file.Files.write(new File(folder, "www.bible-app.example/ws/insere_correcao.php").toPath(), "ok".getBytes());
        RemoteHosts hosts = new RemoteHosts(folder);
        ShadowHttpClient.port = hosts.getPort();
        Activity main = genesis();
        select(main, V1);
        select(main, V3);
        shadowOf(main).clickMenuItem(R.id.imagereport);
        // Two verses are selected, so the report is refused with a message.
        assertTrue(StartTest.shows(main, "Select exactly one verse to report a correction."));

        // Only V3 is selected after this click, as the dialog's "1.3" label confirms.
        select(main, V3);
        shadowOf(main).clickMenuItem(R.id.imagereport);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Genesis: 1.3", ((TextView) dialog.findViewById(R.id.versiculo)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txtanotacoes)).setText("Let there be light");
        dialog.findViewById(R.id.btnsave).performClick();
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Correction sent. Thank you!"));
        // The request is sent in the background, so the test waits for the server to log it before
        // stopping the server.
        AppRun.waitFor(() -> !hosts.requests.isEmpty());
        hosts.stop();
        // The correction text is form-encoded into the query, so its spaces arrive as +.
        assertEquals("GET www.bible-app.example/ws/insere_correcao.php?token=YOUR_API_TOKEN&versao=niv&vapp=1.0"
                + "&livro=01O&capitulo=1&versiculo=3&text=Let+there+be+light", hosts.requests.get(0));
    }

    @Test
    public void markingAChapterReadCountsItAndKeepsItsLabel() throws Exception {
        Activity main = genesis();
        androidx.recyclerview.widget.RecyclerView list = main.findViewById(R.id.recyclerView);
        // The "Mark as read" control is in the last item of the chapter list, so the list is
        // scrolled to that item first.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRun.click(main, "Mark as read");
        assertTrue(StartTest.options().getBoolean("read_01O_1", false));
        // readtotal_01O counts the chapters of the book that are marked read, which here is 1.
        assertEquals(1, StartTest.options().getInt("readtotal_01O", 0));
        Intent check = shadowOf(main).getNextStartedActivity();
        assertEquals(CheckViewActivity.class.getName(), check.getComponent().getClassName());
        Activity checkView = AppRun.start(check);
        assertEquals("Genesis 1 marked as read. 1 chapters of this book read.", ((TextView) checkView.findViewById(R.id.checktext)).getText().toString());
        // The list is rebound so the row's label can change to "Mark as unread".
        list.getAdapter().notifyDataSetChanged();
        assertTrue(StartTest.shows(main, "Mark as unread"));
        AppRun.click(main, "Genesis");
        // The book row shows progress as the chapters read over the total: 1 of 50 chapters is 2%.
        assertTrue(StartTest.shows(main, "Genesis\n2%\n1/50\n"));
    }

    @Test
    public void bookmarksAreListedInBibleOrderAndErased() throws Exception {
        StartTest.options().edit().putString("livro", "02O").putInt("cap", 20).commit();
        Activity main = StartTest.openBible();
        assertTrue(StartTest.shows(main, "3. Thou shalt have no other gods before me."));
        select(main, "3. Thou shalt have no other gods before me.");
        shadowOf(main).clickMenuItem(R.id.imagebookmark);
        // The bookmark stores the book and chapter heading followed by the verse text, under the
        // key for book index 1, chapter 20, verse 3.
        assertEquals("Exodus 20: 3. Thou shalt have no other gods before me.", StartTest.options().getString("bookmark_1_20_3", ""));
        // The Genesis bookmark is added after the Exodus one, so the list order checked next
        // cannot simply be the order the bookmarks were added.
        StartTest.options().edit().putString("bookmark_0_1_1", "Genesis 1: " + V1).commit();

        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        assertTrue(AppRun.visibleText(main), StartTest.shows(main, "Genesis 1:1\n"));
        String text = AppRun.visibleText(main);
        assertTrue(text, text.indexOf("Genesis 1:1") < text.indexOf("Exodus 20:3"));
        TextView exodus = AppRun.find(main, "Exodus 20:3");
        // The erase button belongs to the card three levels above the reference text.
        View card = (View) exodus.getParent().getParent().getParent();
        card.findViewById(R.id.imageErase).performClick();
        AppRun.idle();
        // Erasing asks for confirmation, and only the chosen bookmark is removed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.idle();
        assertFalse(StartTest.options().contains("bookmark_1_20_3"));
        assertTrue(StartTest.options().contains("bookmark_0_1_1"));
    }
}
