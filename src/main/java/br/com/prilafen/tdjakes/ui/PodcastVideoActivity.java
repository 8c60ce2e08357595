/*
 * Loads a remote podcast feed off the UI thread and shows each entry as a card in a vertical list.
 * LoadPodcastTask.doInBackground fills the activity's parallel arrays and returns, as a string,
 * how many entries it filled. onPostExecute then copies that many entries into ContactInfo objects
 * for a ContactAdapter, shows a toast if reading failed, and hides the progress bar.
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

public class PodcastVideoActivity extends AppCompatActivity {

	private RecyclerView recyclerView;
	private ProgressBar progressBar;
	private static String feedUrl = "http://www.lightsource.com/ministry/the-potters-house/subscribe/podcast.xml";
	/**
	 * Parallel arrays indexed by feed position; only indexes below the count returned by
	 * doInBackground are sure to be filled.
	 */
	String titles[];
	String dates[];
	String descriptions[];
    String links[];
    int images[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_podcast_video);
		progressBar = findViewById(R.id.progressBarVideo);
		recyclerView = findViewById(R.id.cardList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);

		new LoadPodcastTask().execute(feedUrl);
	}

	class LoadPodcastTask extends AsyncTask<String, String, String> {
		// The message shown when the feed could not be read, 0 when it was read.
		int feedError;

		@Override
		protected String doInBackground(String... args) {

			// Counts fully written entries and is returned even after an exception, so if the
			// fourth of five items throws, i stays 3 and three cards are shown.
			int i = 0;
			
			try {
				ArrayList<RssItem> feed = RssReader.read(new URL(args[0])).getRssItems();
				titles = new String[feed.size()];
				descriptions = new String[feed.size()];
				dates = new String[feed.size()];
                links = new String[feed.size()];
                images = new int[feed.size()];
				// The pattern gives weekday, abbreviated month, day of month and four-digit year
				// in the default locale.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"EEE, MMM d, yyyy");

				for (RssItem item : feed){
					titles[i] = item.getTitle();
					descriptions[i] = item.getDescription();
					dates[i] = item.getPubDate() == null ? "" : formatter.format(item.getPubDate());
					links[i] = item.getLink();
					images[i] = R.drawable.videopodcastphoto;
					i++;
				}
			} catch (Exception e) {
				// An IOException selects the no-connection text and any other exception the
				// generic one; resource ids are never 0, so 0 still means success.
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
			if (feedError != 0) Toast.makeText(PodcastVideoActivity.this, feedError, Toast.LENGTH_LONG).show();
			List<ContactInfo> contacts = new ArrayList<>();

			// With a count of 0 the loop below never runs, so arrays left null by a failed read
			// are never indexed.
			int x = Integer.valueOf(result);

			int y = 0;

			for (int i = 0; i < x; i++) {
				ContactInfo item = new ContactInfo();
				item.title = titles[y];
				item.descricao = descriptions[y];
				item.data = dates[y];
				item.link = links[y];
                item.imageplay = images[y];
				contacts.add(item);

				y++;
			}
			
			ContactAdapter adapter = new ContactAdapter(contacts, PodcastVideoActivity.this);
			recyclerView.setAdapter(adapter);
			progressBar.setVisibility(View.GONE);

		}

		@Override
		protected void onProgressUpdate(String... text) {
			
		}

	}
}
