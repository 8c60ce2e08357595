/*
 * Shows the introduction of one Bible book. onCreate picks the theme, binds the views, reads the
 * book abbreviation from the intent and starts a background image download. loadIntroduction then
 * reads a language-specific XML asset, and parseIntroduction fills the text views from it. Parsing
 * also collects sections into the shared sections list and joins their titles into one tappable
 * bullet list. A tap stores the book, chapter and verse in the "Options" preferences and opens the
 * main activity. The fields lastText and pendingText carry state between parser events, and
 * sections only grows, so parsing is meant to run once per activity.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.introducao;

import android.content.Context;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.YourAppMainActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroducaoGeralActivity extends AppCompatActivity {

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private BackupManager backupManager;
	/**
	 * Theme index read from preference "modo"; 0 keeps the layout's theme, and 1 or more is mapped
	 * through BibleUtils.getThemeId.
	 */
	Integer mode;
	String[] bookNames;
	Integer chapter;
	Integer verse;
	/**
	 * Bible version key; readAsset uses it to choose between the PT and EN introduction folders.
	 */
	String version;
	private String sectionTitle;
	/**
	 * Sections in document order; each entry's index must match the line index of its title in the
	 * list built by buildClickableBullets.
	 */
	ArrayList<IntroSection> sections = new ArrayList<>();
	TextView authorView;
	TextView dateView;
	TextView keyVerseView;
	TextView sourcesView;
	TextView charactersView;
	TextView summaryView;
	TextView curiosityView;
    ImageView eventImage;
    String imageUrl;

	String bookAbbrev;

	/**
	 * Text of the most recent TEXT event, consumed by the END_TAG that follows it.
	 */
	private String lastText;

	/**
	 * Bullet indent in dp, converted to pixels for the screen density before use.
	 */
	private static final int bulletSize = 10;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		backupManager = new BackupManager(this);

		prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		mode = prefs.getInt("modo", 0);
		version = prefs.getString("versaob", getString(R.string.versaob));

		bookNames = BibleUtils.getBookNames(version, this);

		prefs.getBoolean("compra_noads", false);

		// setTheme has to run before setContentView, otherwise the inflated views keep the default
		// theme.
		if (mode >= 1) {
			setTheme(BibleUtils.getThemeId(mode, false));
		}

		setContentView(R.layout.activity_introducao_geral_noads);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// getSupportActionBar can return null; the catch lets the screen open without an up button
		// in that case.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ignore) {
		}


		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setVisibility(View.GONE);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
						.setAction("Action", null).show();
			}
		});

		authorView = findViewById(R.id.subautor);
		dateView = findViewById(R.id.subdata);
		keyVerseView = findViewById(R.id.subpchave);
		sourcesView = findViewById(R.id.subfontes);
		charactersView = findViewById(R.id.subperson);
		summaryView = findViewById(R.id.subresumo);
		curiosityView = findViewById(R.id.subcurio);
        eventImage = findViewById(R.id.event_image);

		// Default abbreviation used when the intent has no extras; it also names the XML asset to
		// load.
		bookAbbrev = "01O";
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
            // Any exception here, such as from getBookIndex, skips the title and image, but the
            // introduction still loads afterwards.
            try {
                bookAbbrev = extras.getString("livro");
                setTitle(bookNames[BibleUtils.getBookIndex(bookAbbrev)]);
                imageUrl = "https://cdn.example/res/drawable/introducao/" + bookAbbrev + ".jpg";
                new IntroducaoGeralActivity.ImageDownloadTask(eventImage).execute(imageUrl);
            } catch (Exception ignore) {

            }
		}
		// Runs after the views are bound, since parsing writes straight into them.
		loadIntroduction();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	private void loadIntroduction() {
		String fileAsset = bookAbbrev + ".xml";
		String book = readAsset(fileAsset);
		// A book without an introduction file leaves the screen empty
		if (book != null) {
			parseIntroduction(book);
		}
	}

	private String readAsset(String file) {
		AssetManager assetManager = getApplicationContext().getAssets();
		// Versions matched here, exactly or by substring, read from introducao/PT, and every other
		// version reads from introducao/EN; for example version "nvt" with file "01O.xml" gives
		// "introducao/PT/01O.xml".
		String filename = "introducao/" + (version.contentEquals("ara") || version.contentEquals("naa") || version.contentEquals("acf") || version.contentEquals("portuguese") || version.contentEquals("kja") || version.contentEquals("ptrecebida") || version.contentEquals("ptantiga") || version.contains("sqlite") || version.contains("nvipt") || version.contains("apostolica") || version.contains("arc") || version.contains("ntlh") || version.contains("nvt") ? "PT" : "EN") + "/" + file;
		InputStream inputStream;

		String contents = null;
		try {
			inputStream = assetManager.open(filename);

			// The size reported by available() is taken as the whole asset, which is then read in
			// a single call into a buffer of that length.
			int size = inputStream.available();
			byte[] buffer = new byte[size];

			inputStream.read(buffer);
			inputStream.close();

			// Decoded with the default charset; on IOException contents stays null, which
			// loadIntroduction treats as no introduction.
			contents = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contents;
	}

	public void parseIntroduction(String introducao) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();


			xpp.setInput(new StringReader(introducao));
			int eventType = xpp.getEventType();
			// Each TEXT event overwrites lastText, and each END_TAG decides by tag name where that
			// text goes; start tags carry no work.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// getName is null for TEXT and document events, so it is only dereferenced in the
				// END_TAG branch.
				String tagname = xpp.getName();

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						break;
					case XmlPullParser.TEXT:
						lastText = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if (tagname.equalsIgnoreCase("autor")) {
							authorView.setText(lastText);
						}
						if (tagname.equalsIgnoreCase("data")) {
							dateView.setText(lastText);
						}
						if (tagname.equalsIgnoreCase("pchave")) {
							keyVerseView.setText(lastText);
						}
						if (tagname.equalsIgnoreCase("personagens")) {
							charactersView.setText(lastText);
						}
						if (tagname.equalsIgnoreCase("resumo")) {
							summaryView.setText(lastText);
						}

						if (tagname.equalsIgnoreCase("titulo")) {
							sectionTitle = lastText;
						}
						// cap and ver go through Integer.valueOf, so their text must be a plain
						// decimal number.
						if (tagname.equalsIgnoreCase("cap")) {
							chapter = Integer.valueOf(lastText);
						}
						// Closing ver completes a section from the latest titulo and cap, so those
						// must close before it; a ver with no new cap reuses the previous chapter.
						if (tagname.equalsIgnoreCase("ver")) {
							verse = Integer.valueOf(lastText);
							sections.add(new IntroSection(sectionTitle, chapter, verse));
						}

						// Items accumulate in pendingText, separated by newlines, until the
						// enclosing fontes or curiosidades closes; for example, items A and B give
						// "A\nB".
						if (tagname.equalsIgnoreCase("item")) {
							if (pendingText.contentEquals("")) {
								pendingText = lastText;
							} else {
								pendingText = pendingText + "\n" + lastText;
							}
						}
						// Closing a list turns pendingText into bullets and resets it, so the next
						// list's items start fresh.
						if (tagname.equalsIgnoreCase("fontes")) {
							sourcesView.setText(buildBulletList(pendingText));
							pendingText = "";
						}
						if (tagname.equalsIgnoreCase("curiosidades")) {
							curiosityView.setText(buildBulletList(pendingText));
							pendingText = "";
						}
						break;
					default:
						break;
				}
				eventType = xpp.next();
			}
			// Cria um LinearLayout
			LinearLayout linearLayout = findViewById(R.id.linearpontos);

			TextView textView = new TextView(this);
			if (Build.VERSION.SDK_INT >= 21) {
				textView.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
			} else {
				textView.setTextSize(16);
			}
			// pendingText is reused here to join all section titles, one per line, in the same
			// order as sections.
			pendingText = "";
			for (int i = 0; i < sections.size(); i++) {
				if (pendingText.contentEquals("")) {
					pendingText = sections.get(i).title;
				} else {
					pendingText = pendingText + "\n" + sections.get(i).title;
				}

			}
			// LinkMovementMethod is what routes taps to the ClickableSpans; without it the bullets
			// would not respond.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			// With no sections there is no bullet to tap
			if (!sections.isEmpty()) {
				textView.setText(buildClickableBullets(pendingText));
			}
			// The TextView is added even when it has no text.
			linearLayout.addView(textView);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns newline-separated text into one bullet per line, with newlines only between bullets;
	 * "A\nB" gives two bullets and one newline, and an empty string still yields one empty bullet.
	 */
	private SpannableStringBuilder buildBulletList(String string) {
		String[] bullets = string.split("\n");
		int intPixel = (int) dpToPixels(bulletSize);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < bullets.length; i++) {
			String bullet = bullets[i];
			SpannableString spannableString = new SpannableString(bullet);
			spannableString.setSpan(new BulletSpan(intPixel), 0, bullet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.append(spannableString);
			// If this is not the last bullet, add a newline
			if (i + 1 < bullets.length) {
				sb.append("\n");
			}
		}
		return sb;
	}

	private SpannableStringBuilder buildClickableBullets(String string) {
		String[] bullets = string.split("\n");
		int intPixel = (int) dpToPixels(bulletSize);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (int i = 0; i < bullets.length; i++) {
			// The trailing newline sits inside the bullet so its spans cover the whole line; with
			// the separator added below, bullets end up spaced by a blank line.
			String bullet = bullets[i] + "\n";
			SpannableString spannableString = new SpannableString(bullet);
			spannableString.setSpan(new BulletSpan(intPixel), 0, bullet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Final copy of the loop index, captured by the click handler to find the matching
			// section.
			final int position = i;
			spannableString.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The values are committed synchronously and a backup is requested before the
					// main activity is started, so they are already stored when it opens.
					prefsEditor.putString("livro", bookAbbrev);
					prefsEditor.putInt("cap", sections.get(position).chapter);
					prefsEditor.putInt("ver", sections.get(position).verse);
					prefsEditor.commit();
					backupManager.dataChanged();
					Intent intentt = new Intent(getApplicationContext(), YourAppMainActivity.class);
					intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intentt);

				}
			}, 0, bullet.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // to make it clickable
			sb.append(spannableString);
			// If this is not the last bullet, add a newline
			if (i + 1 < bullets.length) {
				sb.append("\n");
			}
		}
		return sb;
	}

	/**
	 * Accumulator shared by the XML list items and the section-title join; an empty string means
	 * nothing has been collected yet.
	 */
	String pendingText = "";

	/**
	 * Multiplies by the display density; for example, 10 dp at density 2.0 gives 20 px, which
	 * callers truncate to int.
	 */
	private float dpToPixels(int dps) {
		final float scale = getResources().getDisplayMetrics().density;
		return dps * scale;
	}

    /**
     * Downloads one image off the main thread and sets it on the ImageView in onPostExecute, which
     * runs on the main thread.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String imageUrl = urls[0];
            Bitmap bitmap = null;

            try {
                URL url = new URL(imageUrl);
                InputStream inputStream = url.openStream();
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves bitmap null.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception ignore) {
                // a failed download leaves the image empty
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the ImageView without an image.
            imageView.setImageBitmap(bitmap);
        }
    }

}
