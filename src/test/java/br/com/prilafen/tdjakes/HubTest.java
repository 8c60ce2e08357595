/*
 * Checks the main menu's tiles and the feed screens behind them. Helpers build RSS text, write it
 * under a temporary folder that RemoteHosts serves, start the menu from its launcher, and tap grid
 * tiles by position, returning the activity each tap started. The tests follow taps into the news,
 * replay and podcast lists, and check that the reader maps each feed element to its item field.
 */
package br.com.prilafen.tdjakes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.adapter.RssItem;
import br.com.prilafen.tdjakes.adapter.RssReader;
import br.com.prilafen.tdjakes.stubs.RemoteHosts;

@RunWith(RobolectricTestRunner.class)
public class HubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static String feed(String items) {
        // The media namespace is declared so items may use media:content and media:thumbnail.
        return "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>" + items + "</channel></rss>";
    }

    static String item(String title, String date, String extra) {
        // Text goes in without escaping, so titles and extra must already be valid XML; every
        // item's description is "About " plus its title.
        return "<item><title>" + title + "</title><description>About " + title + "</description><pubDate>" + date + "</pubDate>" + extra + "</item>";
    }

    /**
     * Arguments alternate path and body; an odd count fails with an index out of bounds on the
     * last path.
     */
    RemoteHosts serve(String... pathsAndBodies) throws Exception {
        File folder = tmp.newFolder();
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            File file = new File(folder, pathsAndBodies[i]);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), pathsAndBodies[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        RemoteHosts hosts = new RemoteHosts(folder);
        RemoteHosts.route(hosts);
        return hosts;
    }

    static Activity menu() throws Exception {
        for (Intent launcher : AppRun.launcherIntents()) {
            // The launcher is picked by class name suffix, so the result does not depend on the
            // order of the launcher list.
            if (launcher.getComponent().getClassName().endsWith("MainMenuActivity")) return AppRun.start(launcher);
        }
        throw new AssertionError("no MainMenuActivity launcher");
    }

    static Intent tap(Activity activity, int gridId, int position) {
        GridView grid = activity.findViewById(gridId);
        // The child index stands in for the position, so this matches adapter positions only while
        // tile 0 is child 0; the id passed is the position too.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Each call takes that intent off the queue, so every tap is read fresh; the result is
        // null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void everyTileOpensItsScreen() throws Exception {
        Activity menu = menu();
        // Tiles 0 and 3 open the same activity; tile 3 is told apart by its classw extra, checked
        // below.
        String[] screens = {"bibleoffline.home.YourAppMainActivity", "ui.sermon.SermonMainActivity", "ui.TestPlayerActivity",
                "bibleoffline.home.YourAppMainActivity", "ui.ReplayActivity", "ui.PodcastActivity", "ui.NewsActivity"};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = tap(menu, R.id.grid, i);
            assertTrue(i + " " + intent.getComponent(), intent.getComponent().getClassName().endsWith(screens[i]));
        }
        int[] links = {R.string.donations_link, R.string.prayer_link, R.string.store_link, R.string.locations_link,
                R.string.about_link, R.string.social_link};
        for (int i = 0; i < links.length; i++) {
            // Tiles 7 to 12 each pass their link string in the message extra; for example, tile 9
            // is links[2], store_link.
            assertEquals(menu.getString(links[i]), tap(menu, R.id.grid, 7 + i).getStringExtra("com.example.app.MESSAGE"));
        }
        assertEquals("nivlivebuy", tap(menu, R.id.grid, 3).getStringExtra("classw"));
        // Only tile 13 is actually started, so that the help screen's title can be checked.
        Activity help = AppRun.start(tap(menu, R.id.grid, 13));
        assertEquals("Help", help.getTitle().toString());

        menu.findViewById(R.id.logincontact).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void newsCardsShowTheFeedAndOpenTheirLink() throws Exception {
        RemoteHosts hosts = serve("feeds.app.example/app/_ct/news.xml", feed(
                item("Conference opens", "Sun, 06 Dec 2026 10:00:00 +0000",
                        "<enclosure url=\"https://www.ministry.example/news/conference\" type=\"text/html\"/>")));
        Activity news = AppRun.start(tap(menu(), R.id.grid, 6));
        // The card shows the title, the reformatted date and the description, in that order.
        assertTrue(AppRun.visibleText(news), StartTest.shows(news, "Conference opens\nSun, Dec 6, 2026\nAbout Conference opens\n"));
        AppRun.click(news, "Conference opens");
        // Clicking the card opens its enclosure url, passed in the message extra.
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals("https://www.ministry.example/news/conference", open.getStringExtra("com.example.app.MESSAGE"));
        hosts.stop();
    }

    @Test
    public void replaysAndPodcastsListTheirFeeds() throws Exception {
        RemoteHosts hosts = serve(
                "feed.theplatform.com/f/IfSiAC/6Q3yzDi67nCE", feed(item("Midweek service", "Wed, 09 Dec 2026 19:00:00 +0000",
                        "<publicurl>https://video.example/midweek.mp4</publicurl><defaultthumbnailurl>https://img.example/w.jpg</defaultthumbnailurl>")),
                "feeds.megaphone.fm/FEED_ID", feed("<item><title>Trailer</title><enclosure url=\"https://pod.example/0.mp3\" type=\"audio/mpeg\"/></item>"
                        + item("Episode 1", "Mon, 07 Dec 2026 08:00:00 +0000",
                        "<link>https://pod.example/1</link><enclosure url=\"https://pod.example/1.mp3\" type=\"audio/mpeg\"/>")));
        Activity menu = menu();
        Activity replay = AppRun.start(tap(menu, R.id.grid, 4));
        // Position 2 of the replay grid opens the list fed by the first path served above.
        Activity wednesday = AppRun.start(tap(replay, R.id.grid_podcast, 2));
        assertTrue(AppRun.visibleText(wednesday), StartTest.shows(wednesday, "Midweek service\nWed, Dec 9, 2026\n"));
        AppRun.click(wednesday, "Midweek service");
        // A replay item plays in TestPlayerActivity, with its publicurl as the message.
        Intent play = shadowOf(wednesday).getNextStartedActivity();
        assertTrue(play.getComponent().getClassName().endsWith("TestPlayerActivity"));
        assertEquals("https://video.example/midweek.mp4", play.getStringExtra("com.example.app.MESSAGE"));

        Activity podcasts = AppRun.start(tap(menu, R.id.grid, 5));
        Activity audio = AppRun.start(tap(podcasts, R.id.grid_podcast, 1));
        // The item with no date or description still appears, ahead of the dated one.
        assertTrue(AppRun.visibleText(audio), StartTest.shows(audio, "Trailer\nEpisode 1\n"));
        assertTrue(hosts.requests.contains("GET feeds.megaphone.fm/FEED_ID"));
        // With the hosts stopped, opening the same list again ends in a toast instead of items.
        hosts.stop();
        AppRun.start(tap(podcasts, R.id.grid_podcast, 1));
        assertTrue(AppRun.waitFor(() -> "No internet connection".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rssReaderReadsItemsEnclosuresMediaFieldsAndDates() throws Exception {
        String xml = feed(item("One", "Tue, 01 Dec 2026 12:30:00 +0000",
                "<link>https://a.example/1</link><media:content url=\"https://a.example/1.mp4\"/><media:thumbnail url=\"https://a.example/1.jpg\"/>")
                + item("Two", "not a date", "<enclosure url=\"https://a.example/2.mp3\"/><publicurl>https://a.example/p2</publicurl>"));
        // The parse reads a stream directly, so no hosts are involved.
        List<RssItem> items = RssReader.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRssItems();
        assertEquals(2, items.size());
        assertEquals("One", items.get(0).getTitle());
        assertEquals("https://a.example/1", items.get(0).getLink());
        // media:content fills the enclosure field and media:thumbnail fills defaultthumbnailurl.
        assertEquals("https://a.example/1.mp4", items.get(0).getEnclosure());
        assertEquals("https://a.example/1.jpg", items.get(0).getDefaultthumbnailurl());
        // The date, with its zone offset, becomes epoch milliseconds.
        assertEquals(1796128200000L, items.get(0).getPubDate().getTime());
        assertEquals("https://a.example/2.mp3", items.get(1).getEnclosure());
        assertEquals("https://a.example/p2", items.get(1).getPublicurl());
        // A date that does not parse leaves pubDate null rather than failing the whole feed.
        assertNull(items.get(1).getPubDate());
    }
}
