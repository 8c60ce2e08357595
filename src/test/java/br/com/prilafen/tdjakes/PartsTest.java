/*
 * Exercises several standalone widgets and services inside a Robolectric-run app: a self-resizing
 * text view, a form list, note cards, an upload and download service pair, and the tile grid. Most
 * tests first open the reader through StartTest.openBible and attach the part under test to that
 * activity's container, so AppRun can find its views by their visible text. The upload test passes
 * the stored image's path and size on to its download half, so the two services are checked as a
 * round trip through the same stored file. Broadcast results are gathered by receivers that are
 * registered before each service starts, and the test waits until one arrives.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.AutoResizeTextView;
import br.com.prilafen.tdjakes.bible.android.resources.MyDownloadService;
import br.com.prilafen.tdjakes.bible.android.resources.MyUploadService;
import br.com.prilafen.tdjakes.bible.android.resources.Note;
import br.com.prilafen.tdjakes.bible.android.resources.NoteAdapter;
import br.com.prilafen.tdjakes.lib.form.FormView;
import br.com.prilafen.tdjakes.lib.form.model.FormElement;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    /**
     * Builds a bare RecyclerView and inserts it as the first child of the activity's container, so
     * its rows join the activity's view tree and can be found and clicked like the rest of the
     * screen; the caller sets the layout manager and adapter.
     */
    static RecyclerView list(Activity activity) {
        RecyclerView recycler = new RecyclerView(activity);
        ((FrameLayout) activity.findViewById(R.id.container)).addView(recycler, 0);
        return recycler;
    }

    @Test
    public void autoResizeTextTakesTextBeforeItIsMeasuredAndNullText() throws Exception {
        Activity host = StartTest.openBible();
        AutoResizeTextView view = new AutoResizeTextView(host);
        // Padding and a three-line limit are set before any layout pass, so the view receives text
        // while it has no measured size yet; the null text must then read back as an empty string.
        view.setPadding(20, 0, 20, 0);
        view.setMaxLines(3);
        view.setText("In the beginning God created the heaven and the earth.");
        view.setText(null);
        assertEquals("", view.getText().toString());
    }

    @Test
    public void formHandsTypedAndPickedValuesToItsListener() throws Exception {
        Activity host = StartTest.openBible();
        // Collects every element the form reports through its listener, in report order, so the
        // test can check which field changed first and last.
        List<FormElement> changed = new ArrayList<>();
        FormView form = new FormView(host, list(host), changed::add);
        // Four rows of different kinds, each keyed by its own id; getElement later looks values up
        // by these ids, not by position.
        form.setElements(new ArrayList<>(Arrays.asList(
                new FormElement(10, FormElement.TYPE_HEADER, "Contact"),
                new FormElement(11, FormElement.TYPE_EMAIL, "E-mail"),
                new FormElement(12, FormElement.TYPE_SWITCH, "News"),
                new FormElement(13, FormElement.TYPE_DIALOG, "Church").setOptions(Arrays.asList("North", "South")))));
        AppRun.idle();
        ((EditText) AppRun.find(host, "E-mail").getRootView().findViewById(R.id.formElementValue)).setText("ann@example.com");
        assertEquals("ann@example.com", form.getElement(11).getValue());
        assertEquals(11, changed.get(0).getId());

        ((Switch) host.findViewById(R.id.formElementSwitch)).performClick();
        assertEquals("true", form.getElement(12).getValue());

        AppRun.find(host, "Church");
        // The dialog row's value view is reached through the label's parent, because other rows
        // use the same formElementValue id.
        android.view.View churchRow = (android.view.View) AppRun.find(host, "Church").getParent();
        churchRow.findViewById(R.id.formElementValue).performClick();
        AppRun.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, 1, 1);
        assertEquals("South", form.getElement(13).getValue());
        assertEquals(13, changed.get(changed.size() - 1).getId());
    }

    @Test
    public void noteCardsCopyAndEraseTheirNote() throws Exception {
        Activity host = StartTest.openBible();
        // The stored key carries the same 42, 3 and 16 as the note below, and the test expects
        // erasing the card to remove exactly that key.
        StartTest.options().edit().putString("anotacoes_42_3_16", "God so loved").commit();
        Note note = new Note();
        note.title = "John 3:16";
        note.text = "God so loved";
        note.book = 42;
        note.chapter = 3;
        note.verse = 16;
        RecyclerView recycler = list(host);
        recycler.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(host));
        recycler.setAdapter(new NoteAdapter(new ArrayList<>(Arrays.asList(note)), host, recycler, false));
        AppRun.idle();
        // Goes three parents up from the title text to reach the whole card, whose copy and erase
        // icons sit outside the title's own layout.
        android.view.View card = (android.view.View) AppRun.find(host, "John 3:16").getParent().getParent().getParent();
        card.findViewById(R.id.imageCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the note's text, not its title, on the system clipboard.
        assertEquals("God so loved", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.imageErase).performClick();
        AppRun.idle();
        // Erasing asks first; button1 is the dialog's positive button, and the key has to be gone
        // only after it is pressed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppRun.idle();
        assertFalse(StartTest.options().contains("anotacoes_42_3_16"));
    }

    /**
     * Registers a receiver on the app's local broadcast manager for the given actions and returns
     * the live list it appends to; call it before starting the service so that no broadcast is
     * missed.
     */
    static List<Intent> broadcasts(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    @Test
    public void uploadFitsTheImageStoresItAndBroadcastsItsUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File picture = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 800 by 1200 source image; the test expects the stored copy to be halved to 400 by
            // 600.
            Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Listens for the error action as well, so a failure also ends the wait below and then
        // fails the action check.
        List<Intent> received = broadcasts("upload_completed", "upload_error");
        Intent upload = new Intent(context, MyUploadService.class).setAction("action_upload")
                .putExtra("extra_file_uri", Uri.fromFile(picture)).putExtra("extra_file_key", "me.jpg").putExtra("extra_child_name", "photos");
        // startCommand(0, 1) delivers the upload intent with no flags and start id 1; the service
        // must stop itself when it is done.
        MyUploadService service = Robolectric.buildService(MyUploadService.class, upload).create().startCommand(0, 1).get();
        AppRun.waitFor(() -> !received.isEmpty());
        assertEquals("upload_completed", received.get(0).getAction());
        Uri url = received.get(0).getParcelableExtra("extra_download_url");
        // The broadcast URL is decoded as a local file path, which is how the stored size is
        // checked.
        Bitmap stored = BitmapFactory.decodeFile(url.getPath());
        assertEquals(400, stored.getWidth());
        assertEquals(600, stored.getHeight());
        assertTrue(shadowOf(service).isStoppedBySelf());

        List<Intent> downloads = broadcasts("download_completed", "download_error");
        // The download path joins the upload's child name and key, photos plus me.jpg, so it names
        // the file just uploaded, and its reported byte count must equal that file's length.
        Robolectric.buildService(MyDownloadService.class, new Intent(context, MyDownloadService.class)
                .setAction("action_download").putExtra("extra_download_path", "photos/me.jpg")).create().startCommand(0, 2);
        AppRun.waitFor(() -> !downloads.isEmpty());
        assertEquals("download_completed", downloads.get(0).getAction());
        assertEquals(new File(url.getPath()).length(), downloads.get(0).getLongExtra("extra_bytes_downloaded", 0));
    }

    @Test
    public void gridFragmentShowsEveryTileWithItsIcon() throws Exception {
        androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) StartTest.openBible();
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, new br.com.prilafen.tdjakes.ui.GridFragment()).commitNow();
        android.widget.GridView grid = host.findViewById(R.id.grid);
        // Twelve tiles in all; index 11 is the last one, which must show the Blogger label and a
        // non-null icon.
        assertEquals(12, grid.getAdapter().getCount());
        android.view.View last = grid.getAdapter().getView(11, null, grid);
        assertEquals("Blogger", ((android.widget.TextView) last.findViewById(R.id.grid_text)).getText().toString());
        assertTrue(((android.widget.ImageView) last.findViewById(R.id.grid_image)).getDrawable() != null);
    }
}
