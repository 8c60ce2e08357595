/*
 * Checks the share paths for selected verses: the share dialog's targets, sharing a bookmark to
 * Facebook, and the image composer. The share helper selects verses 1 and 3 of Genesis 1, picks a
 * row in the share dialog and returns the intent that was started. Composer tests start that
 * intent and then drive the card's verse toggles, copy, background choice and share or save
 * actions.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.stubs.RemoteHosts;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Picks row target of the share dialog after selecting V1 and V3. Rows 0 to 3 give the
     * Facebook, WhatsApp, image composer and other-apps intents, as the first test shows.
     */
    static Intent share(Activity main, int target) {
        VerseActionsTest.select(main, VerseActionsTest.V1);
        VerseActionsTest.select(main, VerseActionsTest.V3);
        shadowOf(main).clickMenuItem(R.id.imageshare);
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position.
        targets.performItemClick(targets.getAdapter().getView(target, null, targets), target, target);
        // Lets the click's posted work run before the started activity is read.
        AppRun.idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareOffersFacebookWhatsAppImageAndOtherApps() throws Exception {
        Activity main = VerseActionsTest.genesis();
        Intent facebook = share(main, 0);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("quote=Genesis 1: 1. In the beginning God created the heaven and the earth. 3. And God said"));
        // The Facebook activity must open and stay open with the quote it was given.
        assertFalse(AppRun.start(facebook).isFinishing());
        Intent whatsapp = share(main, 1);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("In the beginning God created the heaven and the earth."));
        Intent other = share(main, 3);
        assertEquals(Intent.ACTION_CHOOSER, other.getAction());
        Intent image = share(main, 2);
        assertEquals("01O", image.getStringExtra("livrod"));
        assertEquals("1", image.getStringExtra("capd"));
    }

    @Test
    public void bookmarkIsSharedToFacebookAsALink() throws Exception {
        // Registers an app that answers ACTION_SEND for text/plain, so a package-manager query for
        // that kind of share finds a match.
        ComponentName app = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
        // The key bookmark_0_1_1 holds the stored text for Genesis 1:1.
        StartTest.options().edit().putString("bookmark_0_1_1", "Genesis 1: " + VerseActionsTest.V1).commit();
        Activity main = StartTest.openBible();
        shadowOf(main).clickMenuItem(R.id.action_bookmarks);
        assertTrue(StartTest.shows(main, "Genesis 1:1\n"));
        main.findViewById(R.id.imageShare).performClick();
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 0 of the bookmark share dialog is the Facebook target. No row view is needed for
        // this list.
        targets.performItemClick(null, 0, 0);
        AppRun.idle();
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("links.example/app/"));
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void backgroundsComeFromResourcesThenFromTheImageHost() throws Exception {
        File folder = tmp.newFolder();
        RemoteHosts hosts = new RemoteHosts(folder);
        RemoteHosts.route(hosts);
        Activity composer = AppRun.start(share(VerseActionsTest.genesis(), 2));
        RecyclerView thumbnails = composer.findViewById(R.id.horizontal_recycler_view);
        // Scrolling one position at a time, with idling after each, makes positions 14 through 18
        // bind in turn.
        for (int position = 14; position <= 18; position++) {
            thumbnails.scrollToPosition(position);
            AppRun.idle();
        }
        // The fetch is asynchronous and this wait's result is not checked. The assertion after
        // stop is the real check.
        AppRun.waitFor(() -> hosts.requests.contains("GET images.example/drawable/tempimage02.jpg"));
        hosts.stop();
        assertTrue(hosts.requests.toString(), hosts.requests.contains("GET images.example/drawable/tempimage02.jpg"));
        // No request path may contain "degrade".
        assertFalse(hosts.requests.toString().contains("degrade"));
    }

    @Test
    public void composerBuildsTheCardFromTheChosenVersesAndSharesIt() throws Exception {
        Activity composer = AppRun.start(share(VerseActionsTest.genesis(), 2));
        TextView reference = composer.findViewById(R.id.textotitulo);
        TextView body = composer.findViewById(R.id.textoprincipal);
        // Verses 1 and 3 are not adjacent, so the reference lists them with a comma.
        assertEquals("Genesis 1:1,3", reference.getText().toString());
        assertTrue(body.getText().toString().contains("And God said, Let there be light"));
        // Toggle views use the zero-based verse position as their id, so id 1 adds verse 2. The
        // reference becomes the range 1-3.
        composer.findViewById(1).performClick();
        assertEquals("Genesis 1:1-3", reference.getText().toString());
        // Clicks ids 3 through 7, which are verses 4 through 8. Verses 4 to 7 are added, giving 7
        // verses in all, and verse 8 is refused with the limit message.
        for (int verse = 4; verse <= 8; verse++) composer.findViewById(verse - 1).performClick();
        assertEquals("Genesis 1:1-7", reference.getText().toString());
        assertTrue(StartTest.shows(composer, "At most 7 verses fit on the image."));

        shadowOf(composer).clickMenuItem(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) composer.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getText().toString();
        // The copied text carries the reference and the app name.
        assertTrue(copied, copied.contains("Genesis 1:1-7") && copied.contains("NIV Live"));

        RecyclerView thumbnails = composer.findViewById(R.id.horizontal_recycler_view);
        // Switching to background 3 and then back to 0 must leave both texts visible each time.
        for (int background : new int[]{3, 0}) {
            thumbnails.findViewHolderForAdapterPosition(background).itemView.findViewById(R.id.imageview).performClick();
            AppRun.idle();
            assertTrue(body.isShown() && reference.isShown());
        }
        composer.findViewById(R.id.fab).performClick();
        AppRun.idle();
        Intent shared = shadowOf(composer).getNextStartedActivity();
        // The share may come wrapped in a chooser, so the inner intent is read when one is
        // present.
        Intent inner = shared.getParcelableExtra(Intent.EXTRA_INTENT) != null ? shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
        Uri png = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        // The logo is drawn on the card with the texts (text itself is not rasterised by the test host).
        Bitmap card = BitmapFactory.decodeFile(new File(composer.getExternalCacheDir(), "toshare.png").getPath());
        int drawn = 0;
        // Counts every non-white pixel of the saved card. Any count above zero shows that
        // something was drawn.
        for (int x = 0; x < card.getWidth(); x++) for (int y = 0; y < card.getHeight(); y++) if (card.getPixel(x, y) != Color.WHITE) drawn++;
        assertTrue(drawn > 0);
        assertEquals("content", png.getScheme());
        // The image is shared through a content URI from the app's file provider, not as a file
        // path.
        assertEquals("br.com.prilafen.nivlive.provider", png.getAuthority());

        // Save asks for the write access that adding to the gallery needs, even with read access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(composer).clickMenuItem(R.id.save);
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(composer).getLastRequestedPermission().requestedPermissions[0]);
    }
}
