/*
 * Loads a special-video feed off the UI thread and lists each entry as a card whose link comes
 * from the item's enclosure and whose image is its thumbnail URL. LoadSpecialTask.doInBackground
 * fills the activity's parallel arrays and returns the number filled as a string. onPostExecute,
 * which runs only after the background step ends, copies that many entries into ContactInfo
 * objects for a ContactAdapter. The arrays are the only state the two steps share.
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

public class ReplaySpecialActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private static String feedUrl = "http://ministry.example/app/_ct/specialVideo.xml";
    String titles[];
    String dates[];
    String descriptions[];
    String links[];
    int images[];
    /**
     * Thumbnail URLs per entry, parallel to the other arrays; images holds the same local drawable
     * for every entry.
     */
    String thumbnails[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replay_special);
        progressBar = findViewById(R.id.progressBarVideo);
        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        new LoadSpecialTask().execute(feedUrl);
    }

    class LoadSpecialTask extends AsyncTask<String, String, String> {
        // The message shown when the feed could not be read, 0 when it was read.
        int feedError;

        @Override
        protected String doInBackground(String... args) {

            // Number of entries fully written; after an exception it still marks how many leading
            // entries are usable.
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

                for (RssItem item : feed){
                    titles[i] = item.getTitle();
                    descriptions[i] = item.getDescription();
                    dates[i] = item.getPubDate() == null ? "" : formatter.format(item.getPubDate());
                    // The card link is taken from getEnclosure rather than getLink.
                    links[i] = item.getEnclosure();
                    images[i] = R.drawable.special_video;
                    thumbnails[i] = item.getDefaultthumbnailurl();
                    i++;
                }
            } catch (Exception e) {
                // The message id stays 0 on success; an IOException selects the no-connection text
                // and every other exception the generic error.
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
        protected void onPostExecute(String result) {
            if (feedError != 0) Toast.makeText(ReplaySpecialActivity.this, feedError, Toast.LENGTH_LONG).show();
            List<ContactInfo> contacts = new ArrayList<>();

            // Only the first x entries are read, so a partly read feed shows partly, and a failed
            // read with x of 0 shows an empty list along with the toast.
            int x = Integer.valueOf(result);

            int y = 0;

            for (int i = 0; i < x; i++) {
                ContactInfo item = new ContactInfo();
                item.title = titles[y];
                item.descricao = descriptions[y];
                item.data = dates[y];
                item.link = links[y];
                item.imageplay = images[y];
                // imageplay carries a drawable resource id, while imagedrawable carries the
                // thumbnail URL string.
                item.imagedrawable = thumbnails[y];
                contacts.add(item);

                y++;
            }

            ContactAdapter adapter = new ContactAdapter(contacts, ReplaySpecialActivity.this);
            recyclerView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(String... text) {

        }

    }
}
