/*
 * Downloads the audio podcast RSS feed in a background task and lists its episodes as cards.
 * PodcastAudioLoadTask fills the activity's parallel arrays in doInBackground and returns how many
 * entries it filled. onPostExecute builds one ContactInfo per filled entry, uses the enclosure URL
 * as each card's link, and gives the list to ContactAdapter. When a read fails, a toast is shown
 * and any entries filled before the failure are still listed.
 */
package br.com.prilafen.tdjakes.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.adapter.ContactAdapter;
import br.com.prilafen.tdjakes.adapter.ContactInfo;
import br.com.prilafen.tdjakes.adapter.RssItem;
import br.com.prilafen.tdjakes.adapter.RssReader;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PodcastAudioActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Parallel arrays with one entry per feed item at the same index. They are allocated only
     * after the feed is read, so when reading fails they are null and the count is 0.
     */
    String[] titles, descriptions, dates, links, enclosures;
    int[] images;
    private ProgressBar progressBar;
    private static String feedUrl = "http://feeds.megaphone.fm/FEED_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_audio);

        progressBar = findViewById(R.id.progressBarVideo);
        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        PodcastAudioLoadTask mreadRss = new PodcastAudioLoadTask();
        mreadRss.execute(feedUrl);

    }

    class PodcastAudioLoadTask extends AsyncTask<String, String, String> {
        // The message shown when the feed could not be read, 0 when it was read.
        int feedError;

        @Override
        protected String doInBackground(String... strings) {

            // Counts only fully processed items. If a step throws, the loop stops and the item being
            // filled is not counted. The list then ends before it. An item without a date shows
            // none.
            int i=0;

            try{
                URL url = new URL(strings[0]);

                ArrayList<RssItem> rssItems = RssReader.read(url).getRssItems();
                titles = new String[rssItems.size()];
                descriptions = new String[rssItems.size()];
                dates = new String[rssItems.size()];
                links = new String[rssItems.size()];
                enclosures = new String[rssItems.size()];
                images = new int[rssItems.size()];

                // Formats dates as abbreviated weekday, abbreviated month, day and year in the
                // default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");

                for(RssItem rssItem: rssItems) {

                    titles[i] = rssItem.getTitle();
                    descriptions[i] = rssItem.getDescription();
                    dates[i] = rssItem.getPubDate() == null ? "" : sdf.format(rssItem.getPubDate());
                    // The item's page link is stored here, while the card link set below uses the
                    // enclosure.
                    links[i] = rssItem.getLink();

                    String musicURL = rssItem.getEnclosure();
                    enclosures[i] = musicURL;

                    // Every episode card uses the same audio drawable.
                    images[i] = R.drawable.audiopodcastphoto;

                    i++;
                }

            } catch (Exception e) {
                // An IOException maps to the no-connection message and any other exception to the
                // generic one. The count filled so far is still returned.
                feedError = e instanceof java.io.IOException ? R.string.no_internet_connection : R.string.unknown_error;
            }

            return String.valueOf(i);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

        @Override
        protected void onPostExecute(String rssCount) {
            if (feedError != 0) Toast.makeText(PodcastAudioActivity.this, feedError, Toast.LENGTH_LONG).show();

            List<ContactInfo> cl = new ArrayList<>();
            // Only indices below the returned count are read, so slots after a failure are never
            // touched.
            int rssItemCount = Integer.valueOf(rssCount);

            for (int i = 0; i < rssItemCount; i++) {

                //adding to RecyclerView
                ContactInfo ci = new ContactInfo();
                ci.title = titles[i];
                ci.descricao = descriptions[i];
                ci.data = dates[i];
                // The enclosure URL becomes the card's link, so the adapter gets the audio file
                // address rather than the item's page link.
                ci.link = enclosures[i];
                ci.imageplay = images[i];
                cl.add(ci);

            }

            ContactAdapter adapter = new ContactAdapter(cl, PodcastAudioActivity.this);
            recyclerView.setAdapter(adapter);

            // Hides the spinner shown in onPreExecute once the list is in place.
            progressBar.setVisibility(View.GONE);
        }
    }
}
