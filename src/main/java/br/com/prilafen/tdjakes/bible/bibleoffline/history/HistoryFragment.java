/*
 * Shows the reading history kept as a JSON array under "history" in the "Options" preferences as a
 * list of dated verse labels, and opens the verse of a tapped row. onCreateView reads the
 * preferences, loads book names for the chosen version and calls loadHistory. loadHistory parses
 * each entry into the parallel arrays books, chapters, verses and labels, all indexed by list
 * position. onActivityCreated then binds labels to the list. The erase menu item replaces the
 * stored history with placeholder entries and offers an undo that writes the previous JSON back.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.history;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

public class HistoryFragment extends ListFragment {


    /**
     * Builds a separate fragment rather than configuring this one, storing form in its arguments
     * under "HISTORY_FRAGMENT".
     */
    public HistoryFragment newInstance(String form) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("HISTORY_FRAGMENT", form);
        fragment.setArguments(args);
        return fragment;
    }

    private ViewGroup container;
    private Context context;
    String historyJson;
    String version;
    int count;

    /**
     * Parallel arrays filled by loadHistory: index i of each describes list row i, and all are
     * replaced with new arrays on every load.
     */
    String[] entries;
    String[] books;
    String[] bookNames;
    String[] labels;
    Integer[] chapters;
    Integer[] verses;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    ArrayAdapter<String> adapter;
    ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

            // onCreateView has already run loadHistory by this point, so labels holds the current
            // rows; the adapter keeps this array instance, which is why later reloads build a new
            // adapter.
            adapter = new ArrayAdapter(getActivity(), R.layout.list_history, labels);
        setListAdapter(adapter);
        listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // A failure here, such as unboxing a null chapter for a placeholder row, is
                // swallowed, so the tap simply does nothing.
                try {
                    // The chapter and verse go first, so a blank row leaves nothing pending.
                    prefsEditor.putInt("cap", chapters[position]);
                    prefsEditor.putInt("ver", verses[position]);
                    // These keys in the shared "Options" file carry the chosen book code, chapter
                    // and verse to the HomeFragment opened below.
                    prefsEditor.putString("livro", books[position]);
                    prefsEditor.commit();
                    // Tells the backup service that preference data changed so it can schedule a
                    // backup.
                    backupManager.dataChanged();
                    FragmentTransaction tt = getActivity().getSupportFragmentManager().beginTransaction();
                    // HomeFragment is added over the list in the same container rather than
                    // replacing it, and the back stack entry lets Back return to the list.
                    tt.add(container.getId(), new HomeFragment());
                    // Add to the back stack, then commit the transaction
                    tt.addToBackStack(null);
                    tt.commit();
                } catch (Exception e) {

                }

            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Say that we have a menu specified below
        setHasOptionsMenu(true);

        // Keeps this instance, and so its fields and arrays, across activity re-creation.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        context = getActivity();
        this.container = container;

        // Appends this class name to a counted list of "tfragment_N" keys: with a stored size of 2
        // it writes "tfragment_2" and stores size 3, once per view creation.
        int tsize = prefs.getInt("tfragment_size", 0) ;

        prefsEditor.putString("tfragment_" + tsize, HistoryFragment.class.getSimpleName().toString());
        prefsEditor.putInt("tfragment_size", tsize + 1);
        prefsEditor.commit();

        prefs.getBoolean("compra_noads", false);

        historyJson = prefs.getString("history", "[\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"," +
                "\"01O@1@1@1434724751\"]");
        // Book names must be loaded before loadHistory, which looks up each row's display name in
        // bookNames.
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = BibleUtils.getBookNames(version, context);
        getActivity().setTitle(getString(R.string.history));
        loadHistory();
        // The list has the theme's background, as every screen added over the picker has.
        return inflater.inflate(R.layout.history_list, container, false);
    }

    /**
     * Copy of the history JSON taken on erase, read back by the Snackbar undo action.
     */
    String backupHistory;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.erasehistory:
                // historyJson holds the value read at the last load; a second erase before undo
                // copies the placeholder list here, so undo then restores the placeholders.
                backupHistory = historyJson;
                // Each placeholder entry has five @-separated fields, which loadHistory turns into
                // an empty label.
                prefsEditor.putString("history", "[\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"," +
                        "\"01O@1@1@1434724751@1\"]");
                prefsEditor.commit();
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.erasehistorysnack), Snackbar.LENGTH_LONG);

                snackbar.setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            prefsEditor.putString("history", backupHistory);
                            prefsEditor.commit();
                            // Reloading replaces labels with a new array, so a fresh adapter is
                            // needed to show it.
                            loadHistory();
                            adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_history, labels);
                            setListAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {

                        }

                    }
                });

                snackbar.show();

                loadHistory();
                // The erased list is reloaded at once, so the rows show as blank while the
                // Snackbar offers undo.
                adapter = new ArrayAdapter(getActivity(), R.layout.list_history, labels);
                setListAdapter(adapter);
                adapter.notifyDataSetChanged();
                return true;

            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private String formatDate(long seconds) {
        // The stored value is in seconds and is scaled to milliseconds; the date uses the device's
        // default time zone, so 86400 becomes 02-01-1970 in a UTC zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(seconds * 1000L);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    /**
     * Rebuilds every per-row array from the stored JSON; any exception ends parsing silently,
     * leaving the rows after the failing one unset.
     */
    private void loadHistory() {
        try {
            historyJson = prefs.getString("history", "[\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"," +
                    "\"01O@1@1@1434724751\"]");
            JSONArray jArray = new JSONArray(historyJson);

            // join keeps each element's JSON quotes, so entries are split back on commas and the
            // quotes are stripped inside the loop.
            String sArray = jArray.join(",");
            entries = sArray.split(",");
            count = entries.length;
            labels = new String[count];
            books = new String[count];
            chapters = new Integer[count];
            verses = new Integer[count];

            for (int i = 0; i < count; i++) {
                String aux = entries[i];
                aux = aux.replace("\"", "");
                String quotelessentries[];
                quotelessentries = aux.split("@");

                // An entry with up to four fields is parsed as book@chapter@verse@seconds; one
                // with five or more, like the erase placeholders, gets an empty label and null
                // book, chapter and verse.
                if (quotelessentries.length < 5) {

                    books[i] = quotelessentries[0];
                    chapters[i] = Integer.valueOf(quotelessentries[1]);
                    verses[i] = Integer.valueOf(quotelessentries[2]);

                    // For an entry B@3@16@T the label is T's date, " - ", the name for book B,
                    // then " 3.16"; fewer than four fields throws here and stops the load.
                    labels[i] = formatDate(Long.parseLong(quotelessentries[3])) + " - " + bookNames[BibleUtils.getBookIndex(books[i])] + " " + chapters[i] + "." + verses[i];
                } else {
                    labels[i] = "";
                }
            }
        } catch (Exception e) {
        }
    }
}
