/*
 * Downloads the news RSS feed off the main thread and lists its items as cards. onCreate sets up a
 * vertical RecyclerView and starts NewsLoadTask, which fills the activity's parallel arrays in
 * doInBackground and returns how many entries it filled. onPostExecute runs on the main thread,
 * turns that many entries into ContactInfo rows and hands them to ContactAdapter. When a read
 * fails, a toast is shown and whatever was filled before the failure is still listed.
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

public class NewsActivity extends AppCompatActivity{

    private RecyclerView recyclerView;
    /**
     * Parallel arrays sized to the feed's item count, where entry i of each array describes the
     * same item. They stay null when the feed cannot be read; the count is then 0 and nothing
     * reads them.
     */
    String[] titles, descriptions, dates, links, thumbnails;
    int[] imageplays;
    private ProgressBar progressBar;
    private static String feedUrl = "http://feeds.app.example/app/_ct/news.xml";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        progressBar = findViewById(R.id.progressBarVideo);
        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        NewsLoadTask mreadRss = new NewsLoadTask();
        mreadRss.execute(feedUrl);
    }

    class NewsLoadTask extends AsyncTask<String, String, String> {
        // The message shown when the feed could not be read, 0 when it was read.
        int feedError;

        @Override
        protected String doInBackground(String... strings) {

            // Counts the entries that were fully filled. If reading the feed fails it stays 0, and
            // if an item throws, the count stops before that item.
            int i=0;

            try{
                URL url = new URL(strings[0]);

                ArrayList<RssItem> rssItems = RssReader.read(url).getRssItems();
                titles = new String[rssItems.size()];
                descriptions = new String[rssItems.size()];
                dates = new String[rssItems.size()];
                links = new String[rssItems.size()];
                imageplays = new int[rssItems.size()];
                thumbnails = new String[rssItems.size()];

                // Dates are formatted as abbreviated weekday, abbreviated month, day and year in
                // the default locale. An item with no date gets an empty string.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");

                for(RssItem rssItem: rssItems) {

                    titles[i] = rssItem.getTitle();
                    descriptions[i] = rssItem.getDescription();

                    //Enclosure URL
                    String link = rssItem.getEnclosure();
                    // The card's link is the enclosure URL, not the item's page link.
                    links[i] = link;
                    dates[i] = rssItem.getPubDate() == null ? "" : sdf.format(rssItem.getPubDate());
                    thumbnails[i] = rssItem.getDefaultthumbnailurl();

                    // Every news card uses the same drawable.
                    imageplays[i] = R.drawable.ph_news;

                    i++;
                }

            } catch (Exception e) {
                // An IOException gets the no-connection message and any other exception gets the
                // generic one. The count of items already filled is still returned.
                feedError = e instanceof java.io.IOException ? R.string.no_internet_connection : R.string.unknown_error;
                e.getMessage();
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
            if (feedError != 0) Toast.makeText(NewsActivity.this, feedError, Toast.LENGTH_LONG).show();

            List<ContactInfo> cl = new ArrayList<>();
            // The count comes back as a string and is parsed here. Only indices below it are read,
            // so unfilled slots are never touched.
            int rssItemCount = Integer.valueOf(rssCount);

            for (int i = 0; i < rssItemCount; i++) {

                //adding to RecyclerView
                ContactInfo ci = new ContactInfo();
                ci.title = titles[i];
                ci.descricao = descriptions[i];
                ci.data = dates[i];
                ci.link = links[i];
                ci.imageplay = imageplays[i];
                ci.imagedrawable = thumbnails[i];
                cl.add(ci);

            }

            // Apply the adapter to RecyclerView
            ContactAdapter adapter = new ContactAdapter(cl, NewsActivity.this);
            recyclerView.setAdapter(adapter);
            // The spinner shown in onPreExecute is hidden only after the adapter is set.
            progressBar.setVisibility(View.GONE);
        }
    }
}
