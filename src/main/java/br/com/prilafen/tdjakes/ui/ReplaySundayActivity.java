/*
 * Loads the Sunday replay feed off the UI thread and lists each entry as a card linking to its
 * public URL, with its thumbnail URL as the image. LoadSundayTask.doInBackground writes the
 * activity's parallel arrays and returns the filled count as a string. onPostExecute, which runs
 * after it on the UI thread, turns that many entries into ContactInfo objects for a ContactAdapter
 * and hides the progress bar. A failed read leaves a resource id in feedError, which is shown as a
 * toast.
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

public class ReplaySundayActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private static String feedUrl = "http://feed.theplatform.com/f/IfSiAC/LloMW407ZV7L";
    String titles[];
    String dates[];
    String descriptions[];
    String links[];
    int images[];
    /**
     * Thumbnail URLs, parallel to titles; images repeats the Sunday drawable for every entry.
     */
    String thumbnails[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replay_sunday);
        progressBar = findViewById(R.id.progressBarVideo);
        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        new LoadSundayTask().execute(feedUrl);
    }

    class LoadSundayTask extends AsyncTask<String, String, String> {
        // The message shown when the feed could not be read, 0 when it was read.
        int feedError;

        @Override
        protected String doInBackground(String... args) {

            // Counts entries fully written; if the third of four items throws, i stays 2 and two
            // cards are shown.
            int i = 0;

            try {
                ArrayList<RssItem> feed = RssReader.read(new URL(args[0])).getRssItems();
                titles = new String[feed.size()];
                descriptions = new String[feed.size()];
                dates = new String[feed.size()];
                links = new String[feed.size()];
                images = new int[feed.size()];
                thumbnails = new String[feed.size()];
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "EEE, MMM d, yyyy");

                // An exception on any item ends the loop and drops the remaining items; an item
                // without a date shows none.
                for (RssItem item : feed){
                    titles[i] = item.getTitle();
                    descriptions[i] = item.getDescription();
                    dates[i] = item.getPubDate() == null ? "" : formatter.format(item.getPubDate());
                    // The card link comes from getPublicurl rather than getLink.
                    links[i] = item.getPublicurl();
                    images[i] = R.drawable.sunday_v2;
                    thumbnails[i] = item.getDefaultthumbnailurl();
                    i++;
                }
            } catch (Exception e) {
                // IOException maps to the no-connection text and any other exception to the
                // generic error; a successful read leaves 0.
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
        protected void onPostExecute(String result) {
            // The toast is raised before the list is built, so a partly read feed shows both the
            // message and the entries read.
            if (feedError != 0) Toast.makeText(ReplaySundayActivity.this, feedError, Toast.LENGTH_LONG).show();
            List<ContactInfo> contacts = new ArrayList<>();

            // A count of 0 skips the loop, so arrays that were never allocated are never indexed.
            int x = Integer.valueOf(result);

            int y = 0;

            for (int i = 0; i < x; i++) {
                ContactInfo item = new ContactInfo();
                item.title = titles[y];
                item.descricao = descriptions[y];
                item.data = dates[y];
                item.link = links[y];
                item.imageplay = images[y];
                // imagedrawable gets the thumbnail URL string, while imageplay keeps the drawable
                // resource id.
                item.imagedrawable = thumbnails[y];
                contacts.add(item);

                y++;
            }

            ContactAdapter adapter = new ContactAdapter(contacts, ReplaySundayActivity.this);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }
}
