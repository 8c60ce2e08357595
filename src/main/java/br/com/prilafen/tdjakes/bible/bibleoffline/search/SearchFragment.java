/*
 * Builds the search form: a text box with suggestions from past searches, four radio buttons that
 * choose the search scope, a book spinner and a switch for partial-word matches. Each control
 * saves its choice at once to the "Options" preferences and notifies BackupManager. Submitting
 * writes the query text and the "realpesq" flag to preferences and adds a SearchResultsFragment on
 * top of the same container, which reads those keys instead of receiving arguments. The history
 * set is loaded in onCreateView, grows in memory with each search and is written back in onStop.
 * onCreateView must run before any listener fires, because it creates the editor, backup manager
 * and views they use.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.search;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

public class SearchFragment extends Fragment {

    /**
     * One editor is shared by every listener in this class, and each change is committed right
     * away.
     */
    private SharedPreferences.Editor editor;
    private Switch incompleteswitch;
    private BackupManager bckup;
    private SharedPreferences prefs;
    RadioButton allBooksOption;
    RadioButton oldTestamentOption;
    RadioButton newTestamentOption;
    RadioButton bookOption;
    AutoCompleteTextView searchInput;
    Boolean noads;
    /**
     * Parent view passed to onCreateView; its id is where the results fragment is added.
     */
    private ViewGroup container;
    /**
     * Search scope as stored under "pconf": 0 is all books, 1 and 2 the two testament options, and
     * 3 the single book chosen in the spinner.
     */
    Integer scope;
    Boolean includeIncomplete;
    String version;
    View rootView;
    /**
     * In-memory copy of the saved search history, feeding the autocomplete list and saved back in
     * onStop.
     */
    private Set<String> sH;

    /**
     * Rebuilds the suggestion adapter from the whole history set, so suggestions follow HashSet
     * iteration order rather than the order searches were made.
     */
    private void atualizarListaSugestao() {
        final ArrayAdapter<String> adaptadorSugestao = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1,
                sH.toArray(new String[sH.size()]));
        searchInput.setAdapter(adaptadorSugestao);
    }

    /**
     * Returns a new fragment carrying the text under the "BUSCA_FRAGMENT" argument key; the
     * fragment it is called on is not changed.
     */
    public SearchFragment newInstance(String text) {
        SearchFragment f = new SearchFragment();
        Bundle b = new Bundle();
        b.putString("BUSCA_FRAGMENT", text);
        f.setArguments(b);
        return f;
    }
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            // Any non-empty text searches, even a single space; empty input only shows a snackbar.
            if (searchInput.getText().toString().length()>=1) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden only when a focused view with a window token exists,
                // since hideSoftInputFromWindow needs that token.
                if (imm!=null && getActivity()!=null && getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Logging and the history update share one try, so an exception while logging also
                // skips adding to history, but the search still goes ahead.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                    Bundle parameters = new Bundle();
                    parameters.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, searchInput.getText().toString());
                    logger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, parameters);
                    addToHistory(searchInput.getText().toString());
                } catch (Exception e) {
                }
                // The results fragment runs a query only when "realpesq" is true and reads the
                // text from "textpesq"; commit is synchronous, so both are stored before the
                // transaction starts.
                editor.putString("textpesq", searchInput.getText().toString());
                editor.putBoolean("realpesq", true);
                editor.commit();
                bckup.dataChanged();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add, not replace, keeps this form underneath, and the back stack entry returns
                // to it.
                transaction.add(container.getId(),  new SearchResultsFragment());
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                Snackbar.make(getView(), getString(R.string.pesquisa_dialog_msg), Snackbar.LENGTH_LONG)
                        .show();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //call the super class constructor
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        bckup = new BackupManager(getActivity());
        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();
        noads = prefs.getBoolean("compra_noads", false);
        includeIncomplete = prefs.getBoolean("switchincompletos", true);
        this.container = container;
        version = prefs.getString("versaob", getString(R.string.versaob));

        // Record this fragment in the fragment history
        int numFragments = prefs.getInt("tfragment_size",0);
        // Appends to a numbered list of visited screens: with "tfragment_size" at 3 this writes
        // "tfragment_3" and raises the size to 4.
        editor.putString("tfragment_"+numFragments,SearchFragment.class.getSimpleName().toString());
        editor.putInt("tfragment_size", numFragments+1);
        editor.commit();
        if (noads == false) {
            rootView = inflater.inflate(R.layout.pesquisa, container, false);
        } else {
            rootView = inflater.inflate(R.layout.pesquisa_noads, container, false);
        }
        final ImageButton searchButton = rootView.findViewById(R.id.botaopesquisa);
        searchButton.setOnClickListener(searchClickListener);
        searchInput = rootView.findViewById(R.id.textpesquisa);
        Set<String> defaultValue = new HashSet<>();
        // Work on a copy: the set returned by SharedPreferences must not be modified
        sH = new HashSet<>(prefs.getStringSet("SearchHistory", defaultValue));
        atualizarListaSugestao();
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search; the matching key-up returns false,
                // so one press searches once.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchButton.performClick();//cliquer le bouton
                    return true;
                } else {
                    return false;
                }
            }
        });
        allBooksOption = rootView.findViewById(R.id.option1);
        oldTestamentOption = rootView.findViewById(R.id.option2);
        newTestamentOption = rootView.findViewById(R.id.option3);
        bookOption = rootView.findViewById(R.id.option4);
        incompleteswitch = rootView.findViewById(R.id.switchincompletos);
        Spinner bookSpinner = rootView.findViewById(R.id.spinner1);
        // Create an ArrayAdapter using the string array and a default spinner layout
        int LAYOUT_SPINNER_ITEM;
        int checkAndroidVersion= Build.VERSION.SDK_INT;
        // Platform level 10 and below use the app's own spinner row layout; later ones use the
        // platform default.
        if(checkAndroidVersion <= 10)
        {
            LAYOUT_SPINNER_ITEM =R.layout.simple_2_spinner_item;
        }
        else
        {
            LAYOUT_SPINNER_ITEM =android.R.layout.simple_spinner_item;
        }
        // The book-name array depends on the chosen Bible version, so the spinner shows names for
        // that version.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),BibleUtils.getBookArrayId(version), LAYOUT_SPINNER_ITEM);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        bookSpinner.setAdapter(adapter);
        bookSpinner.setOnItemSelectedListener(new BookSelectedListener());
        // The spinner starts at the current reading book ("livro"), not at the last searched book;
        // when the spinner reports this selection, BookSelectedListener stores it as "plivro".
        bookSpinner.setSelection(BibleUtils.getBookIndex(prefs.getString("livro", "01O")));
        // Each stored value from 0 to 3 checks one radio button; any other value leaves all four
        // unchecked.
        if ((scope = prefs.getInt("pconf", 0)) == 0) {
            allBooksOption.setChecked(true);
        }
        if (scope == 1) {
            oldTestamentOption.setChecked(true);
        }
        if (scope == 2) {
            newTestamentOption.setChecked(true);
        }
        if (scope == 3) {
            bookOption.setChecked(true);
        }
        View.OnClickListener radio_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a click the checks are tested in order 0 to 3, and the index of the
                // checked option replaces "pconf".
                if (allBooksOption.isChecked()) {
                    editor.putInt("pconf", 0);
                }
                if (oldTestamentOption.isChecked()) {
                    editor.putInt("pconf", 1);
                }
                if (newTestamentOption.isChecked()) {
                    editor.putInt("pconf", 2);
                }
                if (bookOption.isChecked()) {
                    editor.putInt("pconf", 3);
                }
                editor.commit();
                bckup.dataChanged();
            }
        };
        allBooksOption.setOnClickListener(radio_listener);
        oldTestamentOption.setOnClickListener(radio_listener);
        newTestamentOption.setOnClickListener(radio_listener);
        bookOption.setOnClickListener(radio_listener);
        incompleteswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("switchincompletos", true);
                } else {
                    editor.putBoolean("switchincompletos", false);
                }
                editor.commit();
                bckup.dataChanged();
            }
        });

        // Set after the listener is attached, so if the stored value changes the switch state, the
        // listener writes that value back and notifies BackupManager.
        incompleteswitch.setChecked(includeIncomplete);
        return rootView;
    }


    //Destruir fragmento
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    //Metodo Pause
    @Override
    public void onPause(){
        super.onPause();
    }

    // Fragmento se torna visivel
    @Override
    public void onResume(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows the keyboard, so a keyboard that is already visible may
        // close.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        super.onResume();
    }

    // Inicio de fragmento
    @Override
    public void onStart(){
        super.onStart();
    }
    //Parar o fragmento
    @Override
    public void onStop(){
        super.onStop();
        // History reaches preferences only here, so searches made in a session are saved once the
        // fragment stops.
        saveHistory();
    }

    /**
     * Exact duplicates are ignored, but the check is case-sensitive: "Love" and "love" are both
     * kept.
     */
    private void addToHistory(String busca) {
        if (!sH.contains(busca)) {
            sH.add(busca);
            atualizarListaSugestao();
        }
    }
    private void saveHistory() {
        editor.putStringSet("SearchHistory", sH);
        editor.commit();
    }
    /**
     * Turns the spinner position into a book code under "plivro", which the results fragment uses
     * when the scope is 3.
     */
    public class BookSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            editor.putString("plivro",BibleUtils.getBookCode(pos));
            editor.commit();
            bckup.dataChanged();
        }

        public void onNothingSelected(AdapterView parent) {
            // Do nothing.
        }
    }
}
