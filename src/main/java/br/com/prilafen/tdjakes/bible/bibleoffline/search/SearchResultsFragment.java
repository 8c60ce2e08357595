/*
 * Runs the verse search set up on the search form and lists the matching verses. onCreateView
 * reads the query, scope, version and partial-match flag from the "Options" preferences. When
 * "realpesq" is set, it starts SearchTask, which builds a SQL LIKE filter, queries the "bible"
 * table on a background thread and fills parallel arrays of row text, book codes, chapters and
 * verses. onPostExecute installs ResultAdapter, which highlights each match and bolds the
 * reference before the dash. Tapping a row stores its book, chapter and verse and adds a
 * HomeFragment. Pausing or stopping cancels the task and closes the database.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.bibleoffline.home.HomeFragment;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.Normalizer;

public class SearchResultsFragment extends ListFragment {

    DatabaseHelper database;
    /**
     * Parallel arrays indexed by list position: a tap on row i uses bookIds[i], chapters[i] and
     * verses[i] for the text shown in results[i].
     */
    String[] results;
    String[] bookIds;
    Integer[] chapters;
    Integer[] verses;
    String[] bookNames;
    private Context context;
    boolean isRealSearch;
    private SearchTask searchTask;
    Cursor cursor;
    /**
     * With no matches, resultCount is 1 for the placeholder row, while totalCount stays 0 and is
     * the number shown in the snackbar.
     */
    Integer resultCount;
    Integer totalCount;
    String selectedBook;
    boolean includeIncomplete;
    String version;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    Integer scope;
    private BackupManager bckup;
    private ViewGroup container;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For a real search the list is filled later by SearchTask; the reset of "realpesq" is
        // only put on the shared editor and is stored by that editor's next commit.
        if (isRealSearch) {
            editor.putBoolean("realpesq", false);
        } else {
            // results is null when this instance never ran a search, and then the list is left
            // empty.
            if (results != null) {//resultats non vides
                setListAdapter(new ResultAdapter(getActivity(),
                        R.layout.list_pesquisa, R.id.listview, results));
                ListView lv = getListView();
                lv.setTextFilterEnabled(true);
                // when an item is selected, save book, chapter and verse to the preferences and open the home fragment
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The tapped row's book, chapter and verse are written under the same
                        // reading-position keys that the placeholder row uses as defaults.
                        editor.putString("livro", bookIds[position]);
                        editor.putInt("cap", chapters[position]);
                        editor.putInt("ver", verses[position]);
                        editor.commit();
                        bckup.dataChanged();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(container.getId(),  new HomeFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bckup = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.container = container;
        // Record this fragment in the fragment history
        int numFragments = prefs.getInt("tfragment_size",0);
        // Same numbered screen list that SearchFragment appends to.
        editor.putString("tfragment_"+numFragments,SearchResultsFragment.class.getSimpleName().toString());
        editor.putInt("tfragment_size", numFragments+1);
        isRealSearch = prefs.getBoolean("realpesq", false);
        version = prefs.getString("versaob", getString(R.string.versaob));
        includeIncomplete = prefs.getBoolean("switchincompletos", true);
        // Commit happens here only for a real search; otherwise the history entries stay pending
        // in the editor until its next commit.
        if (isRealSearch) {
            editor.commit();
            searchTask = new SearchTask();
            searchTask.execute();
        }
        // The stock ListFragment view is returned so that setListAdapter and getListView work
        // later.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //Destroy the fragment
    @Override
    public void onDestroy(){
        if (database!=null) database.close();
        if (searchTask!=null) searchTask.cancel(true);
        super.onDestroy();
    }

    //Metodo Pause
    @Override
    public void onPause(){
        super.onPause();
        // A cancelled task calls onCancelled instead of onPostExecute, which closes the progress
        // dialog.
        if (searchTask!=null) searchTask.cancel(true);
    }


    // Inicio de fragmento
    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
        if (searchTask!=null) searchTask.cancel(true);
        if (database!=null) database.close();
    }

    /**
     * NFD splits each accented letter into a base letter and combining marks, and the marks are
     * then removed, so "ação" becomes "acao".
     */
    private String normalizar(String src) {
        return java.text.Normalizer
                .normalize(src, java.text.Normalizer.Form.NFD)
                .replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
    }

    /**
     * Both the verse and the key are lowercased and stripped of accents, each non-overlapping
     * match is found in that copy, and the span is placed at the same offsets in the original. For
     * example, "Deus amou; deus" with key "deus" gets spans 0–4 and 11–15; this works when each
     * accented letter is one precomposed character, so lengths match.
     */
    private Spannable highlightMatches(String verses, String key, int color) {
        // cogemos lo text a highlight "verses" y pasamos las cosas (texto, inicio, final, tipo)
        Spannable Spanofverses = new SpannableString(verses);

        int fromIndex=0;
        String lowerverses = normalizar(verses.toLowerCase());
        String lowerkey = normalizar(key.toLowerCase());
        int index = lowerverses.indexOf(lowerkey,fromIndex);
        while (index >= 0) {
            ForegroundColorSpan highlight = new ForegroundColorSpan(color);
            fromIndex = index + key.length();
            Spanofverses.setSpan(highlight, index, fromIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerverses.indexOf(lowerkey,fromIndex);
        }
        return Spanofverses;
    }

    private class ResultAdapter extends ArrayAdapter<String> {
        LayoutInflater inflater;
        String[] itens;

        public ResultAdapter(Context context, int resourceId,
                               int textViewResourceId, String[] itens) {
            super(context, resourceId, textViewResourceId, itens);
            this.itens = itens;
            final Activity activity = getActivity();
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is not reused.
            View rowView = inflater.inflate(R.layout.list_pesquisa, null, false);
            // TODO Change this to a ViewHolder Pattern
            TextView verses = rowView.findViewById(R.id.listview);
            verses.setText(itens[position]);
            // The highlight key is read from preferences for every row, so it is the text of the
            // search that produced the list.
            String key = prefs.getString("textpesq", "");
            Spannable Spanofverses = highlightMatches(verses.getText().toString(), key, Color.RED);
            try{
                 // Bolds the reference part, from the start up to the first "-"; a row with no
                 // dash gives index -1, setSpan throws, and the catch leaves that row without
                 // bold.
                 Spanofverses.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, verses.getText().toString().indexOf("-"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }catch (Exception e){
            }
            verses.setText(Spanofverses);
            return rowView;
        }
    }


    class SearchTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected String doInBackground(Void... voids) {
            // Open database
            database = new DatabaseHelper(getActivity());
            try {
                database.prepareDatabase();
            } catch (IOException ioe) {
                // A preparation failure is rethrown as an Error, which is not an Exception.
                throw new Error("Unable to create database");
            }
            try {
                database.openDatabase();
            } catch (SQLException sqle) {
                throw sqle;
            }
            // Get the search criteria from preferences and use it on the query based on selected scope
            String filter = prefs.getString("textpesq", "").replace("'", "''");
            // Double quotes become spaces only in filters longer than two characters; shorter
            // filters keep them.
            if (filter.length() > 2) {
                filter.substring(filter.length() - 1, filter.length());
                filter.substring(0, 1);
                filter = filter.replace("\"", " ");
            }
            SQLiteDatabase db = database.getWritableDatabase();
            // Lowercased, trimmed and decomposed, then every non-ASCII character is dropped, so
            // "Coração" becomes "coracao"; letters with no ASCII base, such as Cyrillic, are
            // removed entirely.
            String StrignToQuery = Normalizer.normalize(filter.toLowerCase().trim(), Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
            // The text column is lowercased, with á, ã, â, é, ê, í, ó, õ, ô, ú and ç folded to
            // base letters. It is matched as a whole word five ways: at the start before a space,
            // after a dash, at the end followed by exactly one character, between spaces, or
            // followed by one character and a space. For example, "amor" matches "... o amor."
            // through '% amor_'.
            String whereClause = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '" + StrignToQuery + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '%-" + StrignToQuery + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + StrignToQuery + "_' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + StrignToQuery + " %' or  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '% " + StrignToQuery + "_ %'";
            /*Attention -> several versions don't support accend search*/
            if (version.contentEquals("niv") ||
                    version.contentEquals("kjv_apocrypha") ||
                    version.contentEquals("asv") ||
                    version.contains("basic_english") ||
                    version.contains("darby") ||
                    version.contains("douay_rheims") ||
                    version.contains("webster") ||
                    version.contains("weymouth_nt") ||
                    version.contains("web") ||
                    version.contains("ylt") ||
                    version.contains("russian_synodal_1876") ||
                    version.contains("russian_makarij")
                    ) {
                // For these versions the column is only lowercased, with the same five whole-word
                // patterns.
                whereClause = "  lower(texto) LIKE '" + StrignToQuery + " %' or lower(texto) LIKE '%-" + StrignToQuery + " %' or lower(texto) LIKE '% " + StrignToQuery + "_' or lower(texto) LIKE '% " + StrignToQuery + " %' or lower(texto) LIKE '% " + StrignToQuery + "_ %'";


            }
            // With partial matches on, a plain substring test replaces the whole-word clause, so
            // "amo" also matches "amor".
            if (includeIncomplete){
                //accent
                   whereClause = "  replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace( lower(texto), 'á','a'), 'ã','a'), 'â','a'), 'é','e'), 'ê','e'), 'í','i'),'ó','o') ,'õ','o') ,'ô','o'),'ú','u'), 'ç','c') LIKE '%" + StrignToQuery + "%'";
                // This list lacks the two Russian versions, so they keep the accent-folding
                // substring clause here.
                if (version.contentEquals("niv") ||
                        version.contentEquals("kjv_apocrypha") ||
                        version.contentEquals("asv") ||
                        version.contains("basic_english") ||
                        version.contains("darby") ||
                        version.contains("douay_rheims") ||
                        version.contains("webster") ||
                        version.contains("weymouth_nt") ||
                        version.contains("web") ||
                        version.contains("ylt")
                        ) {
                    whereClause = "  lower(texto) LIKE '%" + StrignToQuery + "%'";

                }

            }

            scope = prefs.getInt("pconf", 0);
            String.valueOf(scope);

            // Any exception during the query or while filling the arrays is swallowed and the task
            // still returns "Done!", leaving the arrays as they were (null on a first search).
            try {
                // search with selected scope
                if (scope==0) {
                cursor = db.
                        query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, " " + whereClause + " order by livro,capitulo,versiculo", null, null, null, null);
                }
                if (scope == 1) {
                    // Scope 1 keeps book codes ending in "O", and scope 2 keeps those ending in
                    // "N".
                    cursor = db
                            .query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro like '%O' order by livro,capitulo,versiculo", null, null, null, null);
                }
                if (scope == 2) {
                    cursor = db.
                            query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro like '%N' order by livro,capitulo,versiculo", null, null, null, null);
                }
                if (scope == 3) {
                    // Scope 3 restricts to the single book code saved from the spinner, "01O" if
                    // none was saved.
                    selectedBook = prefs.getString("plivro", "01O");
                    cursor = db.
                            query("bible", new String[]{"livro", "capitulo", "versiculo", "texto"}, " (" + whereClause + ") and livro = '" + selectedBook + "' order by livro,capitulo,versiculo", null, null, null, null);
                }
                // Cancellation is checked once, after the query, and returns before any array is
                // filled.
                if (isCancelled()) {
                    cursor.close();
                    return "Done!";
                }

                // No matches produce one placeholder row with the "no results" text; its target is
                // the current reading position, so tapping it reopens where the reader was.
                if (cursor.getCount() == 0) {
                    resultCount = 1;
                    totalCount = 0;
                    results = new String[resultCount];
                    bookIds = new String[resultCount];
                    chapters = new Integer[resultCount];
                    verses = new Integer[resultCount];
                    bookNames = BibleUtils.getBookNames(version, context);
                    for (int i = 0; i < resultCount; i++) {
                        cursor.moveToPosition(i);
                        results[i] = getResources().getString(R.string.resultado0);
                        bookIds[i] = prefs.getString("livro", "01O");
                        chapters[i] = prefs.getInt("cap", 1);
                        verses[i] = prefs.getInt("ver", 1);
                    }
                } else {
                    resultCount = cursor.getCount();
                    totalCount = resultCount;
                    results = new String[cursor.getCount()];
                    bookIds = new String[cursor.getCount()];
                    chapters = new Integer[cursor.getCount()];
                    verses = new Integer[cursor.getCount()];
                    bookNames = BibleUtils.getBookNames(version, context);

                    for (int i = 0; i < resultCount; i++) {
                        cursor.moveToPosition(i);
                        // Book code to index to the name for this version, so code "01O" picks
                        // bookNames at getBookIndex("01O").
                        String l = bookNames[BibleUtils.getBookIndex(cursor.getString(0))];
                        String ca = cursor.getString(1);
                        String v = cursor.getString(2);
                        // The raw text has U+FFFD replaced by "à", "{~}" removed, and content
                        // between <n> and </n> emptied before HTML is rendered; with book "John",
                        // chapter "3" and verse "16" the row reads "John 3.16 - text", whose dash
                        // ResultAdapter uses.
                        CharSequence t = Html.fromHtml(cursor.getString(3).replace("\uFFFD", "à").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", ""));
                        String resultsListItem = l + " " + ca +
                                "." + v + " - " + t;
                        results[i] = resultsListItem;
                        bookIds[i] = cursor.getString(0);
                        // Chapter and verse columns are read as strings and parsed, so a
                        // non-numeric value throws into the swallowing catch.
                        chapters[i] = Integer.valueOf(cursor.getString(1));
                        verses[i] = Integer.valueOf(cursor.getString(2));
                    }
                }
                cursor.close();
                // Closed here on success; on failure the close in onStop or onDestroy covers it.
                database.close();
            } catch (Exception E) {

            }
                return "Done!";
            }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.search_dialog));
            progress.setIndeterminate(false);
            progress.setCancelable(true);
            progress.show();
        }

        // A search cancelled by onPause closes its dialog.
        @Override
        protected void onCancelled(String result) {
            progress.dismiss();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closed first, so a failed search does not leave it up.
            progress.dismiss();
            // Every exception in building the list is swallowed, so a search that left results
            // null shows no list and no snackbar.
            try {
                setListAdapter(new ResultAdapter(getActivity(),
                        R.layout.list_pesquisa, R.id.listview, results));
                ListView lv = getListView();
                lv.setTextFilterEnabled(true);
                // when an item is selected, save the book/chapter/verse to the preferences and open the home fragment
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        editor.putString("livro", bookIds[position]);
                        editor.putInt("cap", chapters[position]);
                        editor.putInt("ver", verses[position]);
                        editor.commit();
                        bckup.dataChanged();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(container.getId(),  new HomeFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                });
                // Formats totalCount into the results message, which shows 0 for the placeholder
                // case.
                Snackbar.make(getView(), String.format(
                        getString(R.string.resultsfound),
                        totalCount), Snackbar.LENGTH_LONG).show();

            } catch (Exception e) {
            }
        }
    }
}
