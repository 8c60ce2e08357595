/*
 * Shows the user's saved bookmarks and coloured verse highlights as a list of cards, and lets the
 * user pick which kind to show and rename the seven colour markers. Each saved entry is a key in
 * the "Options" SharedPreferences of the form bookmark_B_C_V or cores_B_C_V, where B, C and V are
 * the book index, chapter and verse, and a cores_ value holds a colour name. When the view is
 * built, onCreateView reads the stored mode "posicao", and loadMode calls one loader. The loader
 * sorts the keys into Bible order, fetches the verse texts from the "bible" table through
 * queryVerses, and fills items as BookInfo cards for BookmarkAdapter. The spinner in the options
 * menu writes a new "posicao" and rebuilds the fragment by detaching and reattaching it, which
 * runs onCreateView again.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.bookmark;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.android.resources.BookInfo;
import br.com.prilafen.tdjakes.bible.android.resources.BookmarkAdapter;
import br.com.prilafen.tdjakes.bible.android.resources.MarkerItem;
import br.com.prilafen.tdjakes.bible.android.resources.MarkerSpinnerAdapter;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The fragment never refreshes its list in place: a new mode or new marker names take effect only
 * when a detach and attach runs onCreateView again and rebuilds every field below.
 */
public class BookmarkFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * The loader chosen by loadMode fills this list, and onCreateView then hands it to
     * BookmarkAdapter; onCreateView creates a fresh list on each rebuild, so a reload never adds
     * cards twice.
     */
    private List<Object> items;
    BookmarkAdapter adapter;
    Boolean noAds;
    String bibleVersion;
    private ViewGroup parent;
    /**
     * The same "Options" file holds the display settings ("posicao", "livro", "cap", "ver", marker
     * names) and every bookmark_ and cores_ entry that the loaders scan with getAll().
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    DatabaseHelper database;
    Cursor cursor;
    Integer selectedMode;
    Spinner modeSpinner;
    /**
     * These are the display names of the seven colour markers, read once per onCreateView with the
     * built-in colour string as the default; getMarkerLabel, the spinner entries and the rename
     * dialog hints all use them.
     */
    String markerYellow;
    String markerRed;
    String markerGreen;
    String markerBlue;
    String markerOrange;
    String markerPink;
    String markerPurple;
    /**
     * onCreateView sets this to true so the spinner's first selection callback, which setSelection
     * at the end of onCreateOptionsMenu causes, does not count as a user choice and trigger
     * another rebuild.
     */
    Boolean ignoreSpinnerEvent;
    /**
     * This listener is shared by the seven rename fields in the edit-marker dialog. It saves a
     * name as soon as the keyboard's Done action fires, so the name is kept even if the dialog is
     * then cancelled.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // A null event with an action other than IME_ACTION_DONE is not handled, and returning
            // false lets the field apply its default behaviour; Done actions and hardware key
            // events go on.
            if ((event == null && actionId != EditorInfo.IME_ACTION_DONE)) {
                return false;
            }

            String message = " Editor: " + v.getText() + " ID: " + v.getId() + " Amarelo: " + R.id.editTextAmarelo;

            // This hides the soft keyboard for the field that sent the action before the name is
            // stored.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Preference key of the marker whose name is being edited
            String markerKey = "MarkerAmarelo";
            // The field's view id picks the preference key; an id that matches none of the seven
            // fields keeps the default "MarkerAmarelo".
            if(v.getId()==R.id.editTextAmarelo){
                markerKey = "MarkerAmarelo";
            }
            if(v.getId()==R.id.editTextVermelho){
                markerKey = "MarkerVermelho";
            }
            if(v.getId()==R.id.editTextVerde){
                markerKey = "MarkerVerde";
            }
            if(v.getId()==R.id.editTextAzul){
                markerKey = "MarkerAzul";
            }
            if(v.getId()==R.id.editTextLaranja){
                markerKey = "MarkerLaranja";
            }
            if(v.getId()==R.id.editTextRosa){
                markerKey = "MarkerRosa";
            }
            if(v.getId()==R.id.editTextRoxo){
                markerKey = "MarkerRoxo";
            }
            // An empty field keeps the old name. commit() writes to storage at once, but the
            // in-memory markerYellow and related fields are not changed, so the new name appears
            // only after the next rebuild.
            if(v.getText().length()>0){
                prefsEditor.putString(markerKey, v.getText().toString());
                prefsEditor.commit();
            }
            return true;
        }
    };//end of editorActionListener

    /**
     * Verse texts of the current load, parallel to bookIds, chapters and verses; in
     * loadAllHighlights the actual card texts come from bookmarkTexts and markerTexts instead.
     */
    String[] verseTexts;
    /**
     * Book display names for the selected Bible version, indexed by the numeric book id parsed
     * from the preference keys.
     */
    String[] bookNames;

    /**
     * Stores param1 in the fragment's arguments under the key "BOOKMARK_FRAGMENT".
     */
    public static BookmarkFragment newInstance(String param1) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString("BOOKMARK_FRAGMENT", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * This runs on first display and again after every detach and attach done by the spinner or
     * the rename dialog. Each run reloads preferences, marker names and the list for the current
     * mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getActivity().getSharedPreferences("Options", Application.MODE_PRIVATE);
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        prefsEditor = prefs.edit();
        // Reset on every build, because the options menu and its spinner are rebuilt too and their
        // first callback must be skipped.
        ignoreSpinnerEvent=true;
        bookNames = BibleUtils.getBookNames(bibleVersion, getActivity());
        parent = container;

        // This appends one entry per view creation: with "tfragment_size" at 3, it writes
        // "tfragment_3" = "BookmarkFragment" and stores 4.
        Integer contador = prefs.getInt("tfragment_size", 0);
        prefsEditor.putString("tfragment_"+ contador, BookmarkFragment.class.getSimpleName().toString());
        contador++;
        prefsEditor.putInt("tfragment_size", contador);
        prefsEditor.commit();
        //
        noAds = prefs.getBoolean("compra_noads",false);


        // The user's custom names for each colour, falling back to the translated colour name;
        // getMarkerLabel and onCreateOptionsMenu read these fields.
        markerYellow = prefs.getString("MarkerAmarelo", getString(R.string.amarelo));
        markerRed = prefs.getString("MarkerVermelho", getString(R.string.vermelho ));
        markerGreen = prefs.getString("MarkerVerde", getString(R.string.verde));
        markerBlue = prefs.getString("MarkerAzul", getString(R.string.azul));
        markerOrange = prefs.getString("MarkerLaranja", getString(R.string.laranja));
        markerPink = prefs.getString("MarkerRosa", getString(R.string.rosa));
        markerPurple = prefs.getString("MarkerRoxo", getString(R.string.roxo));

        View rootView= getActivity().getLayoutInflater().inflate(R.layout.cardbookmarkfragment, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A new empty list must exist before loadMode, because every loader appends to items.
        items = new ArrayList<>();

        // loadMode must run before the adapter is created below, so the adapter starts with the
        // full list of cards.
        loadMode();


        //START-ADS
        if(!noAds){
            loadAds();
        }
        //END-ADS

        adapter = new BookmarkAdapter(getActivity(), items,parent);
        recyclerView.setAdapter(adapter);


        return rootView;
    }

    /**
     * This picks the loader from the saved spinner position: 0 bookmarks only, 1 to 7 one colour
     * in the spinner order (amarelo, vermelho, verde, azul, laranja, rosa, roxo), 8 all bookmarks
     * and highlights together. Any other stored value loads nothing and leaves items empty.
     */
    private void loadMode(){
        Integer modo = prefs.getInt("posicao",0);
        if(modo==0) {
            loadBookmarks();
        }if (modo==1) {
            loadMarkersByColor("amarelo");
        }if (modo==2) {
            loadMarkersByColor("vermelho");
        }if (modo==3) {
            loadMarkersByColor("verde");
        }if (modo==4) {
            loadMarkersByColor("azul");
        }if (modo==5) {
            loadMarkersByColor("laranja");
        }if (modo==6) {
            loadMarkersByColor("rosa");
        }if (modo==7) {
            loadMarkersByColor("roxo");
        }if (modo==8) {
            // Spinner position 8 opens the rename dialog and does not write "posicao", so this
            // branch runs only when 8 was stored some other way.
            loadAllHighlights();
        }
    }

    /**
     * These arrays are shared by the loaders and replaced by whichever one runs. bookIds keeps
     * numeric book indexes as strings, and sortedKeys is re-sorted and then rewritten into
     * preference keys.
     */
    String[] bookIds;
    Integer[] chapters;
    Integer[] verses;
    String[] bookmarkTexts;
    String[] markerTexts;
    String[] sortedKeys;
    private void loadAds(){

    }
    /**
     * This merges bookmarks and coloured highlights into one list in Bible order. It runs two
     * database queries, one for each kind, and matches each card with the next text from the array
     * for its kind.
     */
    public void loadAllHighlights(){
        //Retorna quantidade de bookmarks existentes, caso nao haja, retorna livro atual
        Map<String,?> keys = prefs.getAll();
        Integer itemCount=0;
        Integer bookmarkCount=0;
        Integer markerCount=0;
        for(Map.Entry<String,?> entry : keys.entrySet()) {

            // The first pass only counts entries of each kind, to size the arrays; bookmarkCount
            // and markerCount set the expected length of each query result.
            if (entry.getKey().contains("bookmark_")||entry.getKey().contains("cores_")) {
                String message = "Entrei Book : " + entry.getKey();
                itemCount++;
                if(entry.getKey().contains("bookmark_")){
                    bookmarkCount++;
                }
                if(entry.getKey().contains("cores_")){
                    markerCount++;
                }
            }
        }
        // With no entries at all, a single placeholder card shows the "no results" text at the
        // last reading position. Its reference and label are empty.
        if(itemCount==0){

            verseTexts = new String[1];
            bookIds = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            // The default book code "01O" and chapter and verse 1 apply when no reading position
            // was ever saved; getBookIndex turns the code into the numeric id stored on the card.
            bookIds[0] = String.valueOf(BibleUtils.getBookIndex(prefs.getString("livro","01O")));
            chapters[0] =  prefs.getInt("cap",1);
            verses[0] = prefs.getInt("ver",1);
            // getString needs an attached context, so a detached fragment adds no card.
            if (isAdded()) {
                verseTexts[0] = getString(R.string.resultado1);
                items.add(new BookInfo("", verseTexts[0], "", Integer.valueOf((bookIds[0])), chapters[0], verses[0], R.color.anotacoes_bible_offline_transparent,"bookmark"));
            } else {
                //Do nothing, don't modify items[]
                verseTexts[0] = "";
            }
        }else{
            //Criar array sortedKeys com os endereços de bookmarks e cores... separados por _ para obter a ordem dentro da biblia.
            sortedKeys = new String[itemCount];
            Integer controller=0;
            for(Map.Entry<String,?> entry : keys.entrySet()) {
                if (entry.getKey().contains("bookmark_")||entry.getKey().contains("cores_")) {
                    String[] split = entry.getKey().split("_");
                    // Zero padding makes string order match numeric order: "bookmark_1_10_2"
                    // becomes "001_010_002", which sorts after "001_002_005", while the unpadded
                    // "10" would sort before "2".
                    String book = String.format("%03d", Integer.valueOf(split[1]));
                    String chapter = String.format("%03d", Integer.valueOf(split[2]));
                    String verse = String.format("%03d", Integer.valueOf(split[3]));
                    if(entry.getKey().contains("bookmark_")){
                        // The type goes last so the sort orders by book, chapter and verse first.
                        // For the same verse "bookmark" sorts before "cores", so a bookmark card
                        // comes just before that verse's highlight card.
                        sortedKeys[controller] = book + "_" + chapter + "_" + verse+"_bookmark";
                    }else{
                        sortedKeys[controller] = book + "_" + chapter + "_" + verse+"_cores";
                    }
                    controller++;
                }
            }
            //Organizar Bookmarks pela ordem dessa array
            Arrays.sort(sortedKeys);
            verseTexts = new String[itemCount];
            bookmarkTexts = new String[bookmarkCount];
            markerTexts = new String[markerCount];
            bookIds = new String[itemCount];
            chapters = new Integer[itemCount];
            verses = new Integer[itemCount];
            int[] cores = new int[itemCount];
            String[] tipos = new String[itemCount];
            String[] anotacao = new String[itemCount];
            String[] reference = new String[itemCount];
            String query="";
            String queryMarker="";
            for (int i = 0; i <itemCount; i++) {
                String[] split = sortedKeys[i].split("_");
                //load bookmarks
                bookIds[i] = (Integer.valueOf(split[0]).toString());
                chapters[i] =  Integer.valueOf((split[1]));
                verses[i] = Integer.valueOf((split[2]));
                String tipo = split[3];
                // This rebuilds the original preference key, e.g. "cores_43_3_16", so the stored
                // colour name can be read back for highlight entries.
                sortedKeys[i] = tipo+"_"+bookIds[i]+"_"+chapters[i]+"_"+verses[i];
                cores[i]=R.color.anotacoes_bible_offline_transparent;
                anotacao[i]=getString(R.string.bookmark);
                tipos[i]="bookmark";
                if(tipo.contains("cores")){
                    // The stored colour name sets both the card colour and the label; a value that
                    // names none of the seven colours gives the transparent colour and the plain
                    // bookmark label.
                    String cor = prefs.getString(sortedKeys[i],"error");
                    cores[i]=markerColor(cor);
                    anotacao[i]=getMarkerLabel(cor);
                    tipos[i]="cores";
                    // Each verse adds one parenthesised condition, joined by OR and placed in
                    // front of the earlier ones. The order of the conditions does not matter,
                    // because queryVerses sorts the rows with ORDER BY.
                    if(queryMarker.contentEquals("")){
                        queryMarker = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') ";
                    }else {
                        queryMarker = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') OR " + queryMarker;
                    }
                }else {
                    if(query.contentEquals("")){
                        query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') ";
                    }else {
                        query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') OR " + query;
                    }
                }
                // This builds the visible reference, for example bookNames[43] followed by "
                // 3:16".
                reference[i] = bookNames[Integer.valueOf(bookIds[i])]+" "+chapters[i]+":"+verses[i];
            }//end of loop for bookmarks
            // Bookmarks and highlights are fetched separately, and each counter walks its own
            // result array in sorted order. If one kind has no entries, its query stays empty and
            // queryVerses returns a zero-length array that the loop never reads.
            Integer contadorBookmark = 0;
            bookmarkTexts = queryVerses(query,bookmarkCount);
            Integer contadorCores = 0;
            markerTexts = queryVerses(queryMarker,markerCount);

            // Example: sorted entries 1:1:1 bookmark, 1:1:1 cores, 43:3:16 bookmark give cards
            // bookmarkTexts[0], markerTexts[0], bookmarkTexts[1]. This works only if the rows
            // sorted by livro, capitulo, versiculo come back in the same order as sortedKeys.
            for(int i=0;i<itemCount;i++){

                if(tipos[i].contains("cores")){
                    items.add(new BookInfo(reference[i], markerTexts[contadorCores],anotacao[i],Integer.valueOf(bookIds[i]),chapters[i], verses[i],cores[i],tipos[i]));
                    contadorCores++;
                }else{
                    items.add(new BookInfo(reference[i], bookmarkTexts[contadorBookmark],anotacao[i],Integer.valueOf(bookIds[i]),chapters[i], verses[i],cores[i],tipos[i]));
                    contadorBookmark++;
                }



            }

        }//end of else books>0
    }



    /**
     * This lists only bookmark_ entries, sorted by book, chapter and verse. Each card gets the
     * transparent colour and the bookmark label, and the texts come from one query whose rows are
     * matched to cards by index.
     */
    public void loadBookmarks(){
        //Retorna quantidade de bookmarks existentes, caso nao haja, retorna livro atual
        Map<String,?> keys = prefs.getAll();
        Integer itemCount=0;
        for(Map.Entry<String,?> entry : keys.entrySet()) {
            if (entry.getKey().contains("bookmark_")) {
                String message = "Entrei Book : " + entry.getKey();
                itemCount++;
            }
        }
        String query="";
        if(itemCount==0){
            verseTexts = new String[1];
            bookIds = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            bookIds[0] = String.valueOf(BibleUtils.getBookIndex(prefs.getString("livro","01O")));
            chapters[0] =  prefs.getInt("cap",1);
            verses[0] = prefs.getInt("ver",1);
            if (isAdded()) {
                verseTexts[0] = getString(R.string.resultado1);
                items.add(new BookInfo("", verseTexts[0], "", Integer.valueOf((bookIds[0])), chapters[0], verses[0], R.color.anotacoes_bible_offline_transparent,"bookmark"));
            } else {
                //Do nothing, don't modify items[]
                verseTexts[0] = "";
            }
        }else{
            //Criar array sortedKeys com os endereços de bookmarks e cores... separados por _ para obter a ordem dentro da biblia.

            sortedKeys = new String[itemCount];
            Integer controller=0;
            for(Map.Entry<String,?> entry : keys.entrySet()) {
                if (entry.getKey().contains("bookmark_")) {

                    String[] split = entry.getKey().split("_");
                    String book = String.format("%03d", Integer.valueOf(split[1]));
                    String chapter = String.format("%03d", Integer.valueOf(split[2]));
                    String verse = String.format("%03d", Integer.valueOf(split[3]));

                    // Every key shares the constant prefix, so sorting the padded keys orders them
                    // by book, then chapter, then verse.
                    sortedKeys[controller] = "bookmark_" + book + "_" + chapter + "_" + verse;
                    controller++;
                }
            }
            //Organizar Bookmarks pela ordem dessa array
            Arrays.sort(sortedKeys);
            verseTexts = new String[itemCount];
            bookIds = new String[itemCount];
            chapters = new Integer[itemCount];
            verses = new Integer[itemCount];
            int[] cores = new int[itemCount];
            String[] tipos = new String[itemCount];
            String[] anotacao = new String[itemCount];
            String[] reference = new String[itemCount];
            for (int i = 0; i <itemCount; i++) {
                String[] split = sortedKeys[i].split("_");
                //load bookmarks
                bookIds[i] = (Integer.valueOf(split[1]).toString());
                chapters[i] =  Integer.valueOf((split[2]));
                verses[i] = Integer.valueOf((split[3]));
                sortedKeys[i] = "bookmark_"+bookIds[i]+"_"+chapters[i]+"_"+verses[i];
                cores[i]=R.color.anotacoes_bible_offline_transparent;
                anotacao[i]=getString(R.string.bookmark);
                tipos[i]="bookmark";
                // The first condition starts the selection, and each later one is put in front,
                // joined by OR.
                if(i==0){
                    query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') ";
                }else {
                    query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') OR " + query;
                }
                reference[i] = bookNames[Integer.valueOf(bookIds[i])]+" "+chapters[i]+":"+verses[i];
            }//end of loop for bookmarks
            // Row i of the result becomes the text of card i, so each bookmarked verse must match
            // exactly one row, in the same order as the sorted keys.
            verseTexts = queryVerses(query,itemCount);
            for(int i=0;i<itemCount;i++){
                items.add(new BookInfo(reference[i],verseTexts[i],anotacao[i],Integer.valueOf(bookIds[i]),chapters[i], verses[i],cores[i],tipos[i]));
            }

        }//end of else books>0
    }

    /**
     * This lists the highlights whose stored colour value contains cor, in Bible order. Each card
     * gets that colour's resource and custom label. With no match it shows one placeholder card
     * with the marker1 text.
     */
    public void loadMarkersByColor(String cor){
        //Retorna quantidade de bookmarks existentes, caso nao haja, retorna livro atual
        Map<String,?> keys = prefs.getAll();
        Integer itemCount=0;
        for(Map.Entry<String,?> entry : keys.entrySet()) {
            // The stored colour value, not the key, selects the entry; this check must be the same
            // in both passes, because the first pass sizes sortedKeys for the second.
            if (entry.getKey().contains("cores_")&&prefs.getString(entry.getKey(),"error").contains(cor)) {
                String message = "Entrei Book : " + entry.getKey();
                itemCount++;
            }
        }
        String query="";
        if(itemCount==0){
            verseTexts = new String[1];
            bookIds = new String[1];
            chapters = new Integer[1];
            verses = new Integer[1];
            bookIds[0] = String.valueOf(BibleUtils.getBookIndex(prefs.getString("livro","01O")));
            chapters[0] =  prefs.getInt("cap",1);
            verses[0] = prefs.getInt("ver",1);
            if (isAdded()) {
                verseTexts[0] = getString(R.string.marker1);
                items.add(new BookInfo("", verseTexts[0], "", Integer.valueOf((bookIds[0])), chapters[0], verses[0], R.color.anotacoes_bible_offline_transparent,"cores"));
            } else {
                //Do nothing, don't modify items[]
                verseTexts[0] = "";
            }
        }else{
            //Criar array sortedKeys com os endereços de bookmarks e cores... separados por _ para obter a ordem dentro da biblia.
            sortedKeys = new String[itemCount];
            Integer controller=0;
            for(Map.Entry<String,?> entry : keys.entrySet()) {
                if (entry.getKey().contains("cores_")&& prefs.getString(entry.getKey(),"error").contains(cor)) {

                    String[] split = entry.getKey().split("_");
                    String book = String.format("%03d", Integer.valueOf(split[1]));
                    String chapter = String.format("%03d", Integer.valueOf(split[2]));
                    String verse = String.format("%03d", Integer.valueOf(split[3]));

                    sortedKeys[controller] = "cores_" + book + "_" + chapter + "_" + verse;
                    controller++;
                }
            }
            //Organizar Bookmarks pela ordem dessa array
            Arrays.sort(sortedKeys);
            verseTexts = new String[itemCount];
            bookIds = new String[itemCount];
            chapters = new Integer[itemCount];
            verses = new Integer[itemCount];
            int[] cores = new int[itemCount];
            String[] tipos = new String[itemCount];
            String[] anotacao = new String[itemCount];
            String[] reference = new String[itemCount];
            for (int i = 0; i <itemCount; i++) {
                String[] split = sortedKeys[i].split("_");
                //load bookmarks
                bookIds[i] = (Integer.valueOf(split[1]).toString());
                chapters[i] =  Integer.valueOf((split[2]));
                verses[i] = Integer.valueOf((split[3]));
                sortedKeys[i] = "cores_"+bookIds[i]+"_"+chapters[i]+"_"+verses[i];
                // The colour is read again from the rebuilt key, so the card's colour and label
                // come from the stored value.
                String corIten = prefs.getString(sortedKeys[i],"error");
                cores[i]= markerColor(corIten);
                anotacao[i]=getMarkerLabel(corIten);
                tipos[i]="cores";
                if(i==0){
                    query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') ";
                }else {
                    query = " ( livro = '"+ BibleUtils.getBookCode(Integer.valueOf(bookIds[i]).intValue())+"' and capitulo = '"+chapters[i]+"' and versiculo = '"+verses[i]+"') OR " + query;
                }
                reference[i] = bookNames[Integer.valueOf(bookIds[i])]+" "+chapters[i]+":"+verses[i];
            }//end of loop for bookmarks
            verseTexts = queryVerses(query,itemCount);
            for(int i=0;i<itemCount;i++){
                items.add(new BookInfo(reference[i],verseTexts[i],anotacao[i],Integer.valueOf(bookIds[i]),chapters[i], verses[i],cores[i],tipos[i]));
            }

        }//end of else books>0
    }

    /**
     * This runs one selection against the "bible" table and returns up to numero verse texts in
     * book, chapter and verse order. The array always has length numero. If fewer rows match, the
     * last slots stay null; any exception from the query or the row loop is caught, and the array
     * filled so far is returned.
     */
    public String[] queryVerses(String reference, Integer numero){
        String[] verseTexts2 = new String[numero];
        // A new helper is created on each call and closed at the end, so no connection stays open
        // between loads.
        database = new DatabaseHelper(getActivity());
        try

        {
            // Failures while preparing or opening the database are ignored here; the query below
            // then fails or succeeds on its own.
            database.prepareDatabase();
        } catch (
                IOException ioe) {

        }

        try

        {
            database.openDatabase();
        } catch (
                SQLException sqle) {
        }

        try
        {
            // The selection string carries its own ORDER BY clause, so the rows come back sorted
            // by livro, capitulo, versiculo, the order the callers use to match rows to cards.
            cursor = database.getWritableDatabase().query("bible", new String[] {"texto"}, reference + " ORDER by livro,capitulo,versiculo", null, null, null, null );


            // Row i fills slot i, so a result with more rows than numero ends in an index
            // exception, which the catch below takes, and the texts read so far are kept.
            for(int i =0 ; i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                // This cleans the text for display: it replaces the Unicode replacement character
                // with "à", removes "{~}", and empties the text between <n> and </n>, keeping the
                // tags.
                verseTexts2[i] = cursor.getString(0).replace("\uFFFD","à").replace("{~}","").replaceAll("(?<=<n>).*?(?=</n>)","");
            }
            cursor.close();
        }

        catch (Exception e){
        }
        // The helper is closed even when the query failed, because the catch above takes every
        // exception.
        database.close();
        return verseTexts2;
    }

    /**
     * This returns the user's name for one of the seven colour values; any other value, including
     * the "error" default, gives the generic bookmark label.
     */
    public String getMarkerLabel(String cor){
        String anotacao = getString(R.string.bookmark);
        if(cor.contentEquals("amarelo")){
            anotacao = markerYellow;
        }
        if(cor.contentEquals("azul")){
            anotacao = markerBlue;
        }
        if(cor.contentEquals("verde")){
            anotacao = markerGreen;
        }
        if(cor.contentEquals("vermelho")){
            anotacao = markerRed;
        }
        if(cor.contentEquals("laranja")){
            anotacao = markerOrange;
        }
        if(cor.contentEquals("rosa")){
            anotacao = markerPink;
        }
        if(cor.contentEquals("roxo")){
            anotacao = markerPurple;
        }
        return anotacao;
    }

    /**
     * This maps a stored colour name to its highlight colour resource, using transparent for any
     * name outside the seven.
     */
    public int markerColor(String cor) {
        int colorSet = R.color.anotacoes_bible_offline_transparent;
        if (cor.contentEquals("amarelo")) {
            colorSet = R.color.anotacoes_bible_offline_amarelo;
        }
        if (cor.contentEquals("azul")) {
            colorSet = R.color.anotacoes_bible_offline_azul;
        }
        if (cor.contentEquals("verde")) {
            colorSet = R.color.anotacoes_bible_offline_verde;
        }
        if (cor.contentEquals("vermelho")) {
            colorSet = R.color.anotacoes_bible_offline_vermelho;
        }
        if (cor.contentEquals("laranja")) {
            colorSet = R.color.anotacoes_bible_offline_laranja;
        }
        if (cor.contentEquals("rosa")) {
            colorSet = R.color.anotacoes_bible_offline_rosa;
        }
        if (cor.contentEquals("roxo")) {
            colorSet = R.color.anotacoes_bible_offline_roxo;
        }

        return colorSet;
    }
    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call the options menu, and with it the mode spinner, would never be created
        // for this fragment.
        setHasOptionsMenu(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * This builds the mode spinner in the action bar. Its nine entries are: bookmarks, the seven
     * colours in loadMode's order, and "edit markers" at position 8. It then selects the saved
     * mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // getString and the spinner adapter need the host activity, so no menu is built while the
        // fragment is detached.
        if(getActivity()!=null){

            inflater.inflate(R.menu.menu_bookmark, menu);
            ArrayList<MarkerItem> markerList = new ArrayList<MarkerItem>();
            // Positions 0 to 7 must stay in the same order as the branches in loadMode, because
            // the selected index is stored as "posicao" and read back there.
            markerList.add(new MarkerItem(getString(R.string.bookmark),R.color.anotacoes_bible_offline_transparent));
            markerList.add(new MarkerItem(markerYellow,R.color.anotacoes_bible_offline_amarelo));
            markerList.add(new MarkerItem(markerRed,R.color.anotacoes_bible_offline_vermelho));
            markerList.add(new MarkerItem(markerGreen,R.color.anotacoes_bible_offline_verde));
            markerList.add(new MarkerItem(markerBlue,R.color.anotacoes_bible_offline_azul));
            markerList.add(new MarkerItem(markerOrange,R.color.anotacoes_bible_offline_laranja));
            markerList.add(new MarkerItem(markerPink,R.color.anotacoes_bible_offline_rosa));
            markerList.add(new MarkerItem(markerPurple,R.color.anotacoes_bible_offline_roxo));
            markerList.add(new MarkerItem(getString(R.string.editmarker),R.color.anotacoes_bible_offline_transparent));
            // The spinner lives in the action view of the select_bookmark menu item, not in the
            // fragment's own layout.
            final View rootView = MenuItemCompat.getActionView(menu.findItem(R.id.select_bookmark));
            modeSpinner = rootView.findViewById(R.id.bookmark_mode_spinner);
            MarkerSpinnerAdapter modeSpinnerAdapter = new MarkerSpinnerAdapter(this.getActivity(), R.layout.spinner_bookmark_layout, R.id.txt, markerList);
            modeSpinner.setAdapter(modeSpinnerAdapter);
            // A different position from 0 to 7 is saved as the new mode, and the fragment is
            // rebuilt. Position 8 opens the marker rename dialog without changing the mode.
            modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String message = "cliquei: " + i;

                    // Choosing the mode already shown reloads nothing (each reload rebuilds the menu and its spinner).
                    if(!ignoreSpinnerEvent && i != prefs.getInt("posicao", 0)){
                        if (i == 0) {
                            selectedMode = 0;
                            // commit() writes the new mode at once, so the onCreateView run
                            // started by the transaction below already reads it.
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            // Detaching and reattaching the same fragment destroys and recreates
                            // its view, which runs onCreateView and loadMode with the new mode.
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if (i == 1) {
                            selectedMode = 1;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }
                        if (i == 2) {
                            selectedMode = 2;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if (i==3) {
                            selectedMode = 3;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if (i==4) {
                            selectedMode = 4;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if(i==5){
                            selectedMode = 5;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if(i==6){
                            selectedMode = 6;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if(i==7){
                            selectedMode = 7;
                            prefsEditor.putInt("posicao", i);
                            prefsEditor.commit();
                            FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                            ftxn.detach(BookmarkFragment.this);
                            ftxn.attach(BookmarkFragment.this);
                            ftxn.commit();
                        }if(i==8){
                            // The rename dialog has seven fields, one per colour. A name is saved
                            // by the Done key through editorActionListener, or all at once by the
                            // close button.
                            AlertDialog.Builder builder ;
                            builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // The dialog layout is inflated against the activity's layout_root
                            // view.
                            final View dialogView = inflater.inflate(R.layout.editmarker_dialog, (ViewGroup) getActivity().findViewById(R.id.layout_root));
                            final EditText editTextAmarelo = dialogView.findViewById(R.id.editTextAmarelo);
                            final EditText editTextVermelho = dialogView.findViewById(R.id.editTextVermelho);
                            final EditText editTextVerde = dialogView.findViewById(R.id.editTextVerde);
                            final EditText editTextAzul = dialogView.findViewById(R.id.editTextAzul);
                            final EditText editTextLaranja = dialogView.findViewById(R.id.editTextLaranja);
                            final EditText editTextRosa = dialogView.findViewById(R.id.editTextRosa);
                            final EditText editTextRoxo = dialogView.findViewById(R.id.editTextRoxo);


                            // Each field shows a Done action, which is the action
                            // editorActionListener handles to save that field's name.
                            editTextAmarelo.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextVermelho.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextVerde.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextAzul.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextLaranja.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextRosa.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            editTextRoxo.setImeOptions(EditorInfo.IME_ACTION_DONE);

                            // The same listener serves all seven fields; it tells them apart by
                            // view id.
                            editTextAmarelo.setOnEditorActionListener(editorActionListener);
                            editTextVermelho.setOnEditorActionListener(editorActionListener);
                            editTextVerde.setOnEditorActionListener(editorActionListener);
                            editTextAzul.setOnEditorActionListener(editorActionListener);
                            editTextLaranja.setOnEditorActionListener(editorActionListener);
                            editTextRosa.setOnEditorActionListener(editorActionListener);
                            editTextRoxo.setOnEditorActionListener(editorActionListener);



                            Button button2 = dialogView.findViewById(R.id.buttonClose);
                            Button button3 = dialogView.findViewById(R.id.buttonCancel);
                            TextInputLayout textInputLayoutAmarelo = dialogView.findViewById(R.id.TextInputAmarelo);
                            TextInputLayout textInputLayoutVermelho = dialogView.findViewById(R.id.TextInputVermelho);
                            TextInputLayout textInputLayoutVerde = dialogView.findViewById(R.id.TextInputVerde);
                            TextInputLayout textInputLayoutAzul = dialogView.findViewById(R.id.TextInputAzul);
                            TextInputLayout textInputLayoutLaranja = dialogView.findViewById(R.id.TextInputLaranja);
                            TextInputLayout textInputLayoutRosa = dialogView.findViewById(R.id.TextInputRosa);
                            TextInputLayout textInputLayoutRoxo = dialogView.findViewById(R.id.TextInputRoxo);
                            // Each hint combines the "edit" text with the current name, so the
                            // user can see what is being renamed.
                            textInputLayoutAmarelo.setHint(getString(R.string.eanotacoes_editar) + " " + markerYellow);
                            textInputLayoutVermelho.setHint(getString(R.string.eanotacoes_editar) + " " + markerRed);
                            textInputLayoutVerde.setHint(getString(R.string.eanotacoes_editar) + " " + markerGreen);
                            textInputLayoutAzul.setHint(getString(R.string.eanotacoes_editar) + " " + markerBlue);
                            textInputLayoutLaranja.setHint(getString(R.string.eanotacoes_editar) + " " + markerOrange);
                            textInputLayoutRosa.setHint(getString(R.string.eanotacoes_editar) + " " + markerPink);
                            textInputLayoutRoxo.setHint(getString(R.string.eanotacoes_editar) + " " + markerPurple);
                            // set the custom layout
                            builder.setView(dialogView);
                            final AlertDialog dialog = builder.create();
                            // The close button saves every non-empty field, leaves empty fields
                            // unchanged, and rebuilds the fragment so the new names appear on the
                            // cards and in the spinner.
                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is dismissed first; the field values stay
                                    // readable because the views are still held in the final
                                    // locals.
                                    dialog.cancel();
                                    if(editTextAmarelo.getText().length()>0){
                                        prefsEditor.putString("MarkerAmarelo", editTextAmarelo.getText().toString());
                                    }
                                    if(editTextVermelho.getText().length()>0){
                                        prefsEditor.putString("MarkerVermelho", editTextVermelho.getText().toString());

                                    }
                                    if(editTextVerde.getText().length()>0){
                                        prefsEditor.putString("MarkerVerde", editTextVerde.getText().toString());
                                    }
                                    if(editTextAzul.getText().length()>0){
                                        prefsEditor.putString("MarkerAzul", editTextAzul.getText().toString());

                                    }
                                    if(editTextLaranja.getText().length()>0){
                                        prefsEditor.putString("MarkerLaranja", editTextLaranja.getText().toString());
                                    }
                                    if(editTextRosa.getText().length()>0){
                                        prefsEditor.putString("MarkerRosa", editTextRosa.getText().toString());
                                    }
                                    if(editTextRoxo.getText().length()>0){
                                        prefsEditor.putString("MarkerRoxo", editTextRoxo.getText().toString());
                                    }
                                    // One commit covers all the changed names, and it runs before
                                    // the rebuild so onCreateView reads them.
                                    prefsEditor.commit();
                                    FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                                    ftxn.detach(BookmarkFragment.this);
                                    ftxn.attach(BookmarkFragment.this);
                                    ftxn.commit();
                                }
                            });
                            // Cancel saves nothing, but names already saved with the Done key
                            // stay. The rebuild also returns the spinner to the saved mode, since
                            // position 8 itself is never stored.
                            button3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.cancel();
                                    FragmentTransaction ftxn = getFragmentManager().beginTransaction();
                                    ftxn.detach(BookmarkFragment.this);
                                    ftxn.attach(BookmarkFragment.this);
                                    ftxn.commit();

                                }
                            });
                            dialog.show();
                        }
                    }else{
                        // The skipped callback, or choosing the mode already stored, only clears
                        // the flag, so later user choices are handled.
                        ignoreSpinnerEvent=false;
                    }

                }



                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // Selecting the saved position causes the first onItemSelected callback, which
            // ignoreSpinnerEvent makes the listener skip.
            Integer selecao = prefs.getInt("posicao",0);
            modeSpinner.setSelection(selecao);
        }

    }

}
