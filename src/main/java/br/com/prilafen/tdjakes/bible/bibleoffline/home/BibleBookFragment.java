/*
 * Builds a three-page picker (book, then chapter, then verse) inside a ViewPager with a sliding
 * tab strip, and saves each pick to the "Options" shared preferences under "livro", "cap" and
 * "ver". onCreateView reads the saved selection and display settings, orders the book names, works
 * out the grid column count, and counts the chapters and verses of the saved book in the "bible"
 * table. BibleTabAdapter then builds each page from those fields. Picking an item updates the
 * counts and preferences, calls notifyDataSetChanged so every page is rebuilt, and moves to the
 * next page; picking a verse replaces the container with HomeFragment.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.bible.android.resources.BookItem;
import br.com.prilafen.tdjakes.bible.android.resources.BookListAdapter;
import br.com.prilafen.tdjakes.bible.android.resources.ChapterGridAdapter;
import br.com.prilafen.tdjakes.bible.android.resources.InitialsDrawable;
import br.com.prilafen.tdjakes.bible.android.resources.SlidingTabLayout;
import br.com.prilafen.tdjakes.bible.android.resources.StringIndexComparator;
import br.com.prilafen.tdjakes.bible.android.resources.TextListAdapter;
import br.com.prilafen.tdjakes.bible.bibleoffline.history.HistoryFragment;
import br.com.prilafen.tdjakes.bible.bibleoffline.introducao.IntroducaoGeralActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is its own search box listener, so typing in the search box filters the book list
 * through onQueryTextChange below.
 */
public class BibleBookFragment extends Fragment implements SearchView.OnQueryTextListener {
    private FirebaseAnalytics analytics;

    private SlidingTabLayout tabLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private Context context;
    private ViewGroup container;

    ViewPager viewPager;
    RecyclerView bookRecycler;
    Button introButton;
    /**
     * spanCount is the grid column count derived from the screen width; chapterCount and
     * verseCount are row counts from the "bible" table for the current book and chapter, and they
     * size the chapter and verse pages.
     */
    int spanCount, chapterCount, verseCount;
    /**
     * Both are 1-based, matching the stored "cap" and "ver", since picks store position + 1 and
     * the defaults are 1.
     */
    int chapter, verse;
    String versionCode;
    String bookCode;
    /**
     * sortMode 1 orders the book names alphabetically and any other value keeps their stored
     * order; viewMode 1 selects the alternative colours used throughout.
     */
    int sortMode;
    int viewMode;
    /**
     * Maps a shown position to that book's index in the unsorted name array; in stored order it is
     * the identity, so bookOrder[i] == i.
     */
    Integer[] bookOrder;
    BookListAdapter bookAdapter;
    ChapterGridAdapter chapterAdapter;
    TextListAdapter bookGridAdapter;
    DatabaseHelper bibleDatabase;
    /**
     * Static, so the full list outlives this instance; it is rebuilt whenever the list page is
     * built and is read by both the search filter and the collapse handler.
     */
    private static List<BookItem> allBooks;
    String[] bookNames;
    String[] bookAbbrevs;
    FloatingActionButton fab;
    /**
     * Read from "gridon"; true makes page 0 show a grid of book abbreviations instead of the list,
     * and it also hides the search item.
     */
    Boolean gridOn;

    MenuItem searchItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance keeps this instance and its fields across activity re-creation; the
        // options menu is requested so the history and search items appear.
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_history_book, menu);

        try {
            // In dark mode each menu icon is tinted white; mutate comes first so the tint stays on
            // this drawable instead of spreading to other users of the same drawable state.
            if (BibleUtils.isDarkMode(viewMode)) {
                for (int i = 0; i < menu.size(); i++) {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
            searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

            if (null != searchView) {
                searchView.setOnQueryTextListener(this);
            }

            // Collapsing the search view puts back the full list that filtering had replaced in
            // the adapter.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    bookAdapter.setBooks(allBooks);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });

            // Search only filters the book list, so it is hidden on the chapter and verse pages
            // and in grid mode; onPageSelected applies the same rule again when the page changes.
            if (viewPager.getCurrentItem() > 0) {
                searchItem.setVisible(false);
            } else if (gridOn) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragmentlivro_main, container, false);
        context = getActivity();
        // Kept so that the history and HomeFragment transactions target the same container id as
        // this fragment.
        this.container = container;


        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // When nothing is saved yet, the selection defaults to book code "01O", chapter 1, verse
        // 1.
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        versionCode = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = BibleUtils.getBookNames(versionCode, context);
        // Filled in below, either with the identity order or replaced by the sort permutation.
        bookOrder = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        viewMode = prefs.getInt("modo", 0);
        int tabCap = prefs.getInt("tabcapo", 0);

        gridOn = prefs.getBoolean("gridon", false);

        // Version codes in this list take abbreviations from one array and all others from the
        // second; some codes are matched exactly and others by substring, so any code containing
        // "arc", for example, matches.
        if ( versionCode.contentEquals("ara") || versionCode.contentEquals("naa") || versionCode.contentEquals("acf")
                || versionCode.contentEquals("portuguese") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("apostolica") || versionCode.contentEquals("kja")
                || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite") || versionCode.contains("arc")
                || versionCode.contains("ntlh") || versionCode.contains("nvt")){
            bookAbbrevs = context.getResources().getStringArray(R.array.ablivros_pt);
        }else{
            bookAbbrevs = context.getResources().getStringArray(R.array.ablivros_en);
        }

        // append this fragment's name to the stored fragment list
        int tabSize = prefs.getInt("tfragment_size",0);
        // The key index is the current count, so a stored size of 2 writes "tfragment_2" with this
        // class name and raises the size to 3.
        prefsEditor.putString("tfragment_" + tabSize, BibleBookFragment.class.getSimpleName().toString() );
        tabSize++;
        prefsEditor.putInt("tfragment_size", tabSize);
        prefsEditor.commit();

        view.findViewById(R.id.linearlivrofragment);

        getActivity().setTitle(getString(R.string.app_name));

        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Sort keys are the names decomposed with NFD and stripped of every non-ASCII character,
        // so an accented letter sorts as its base letter; "É", for example, becomes "E".
        if (sortMode == 1) {
            String[] byAlphaString = new String[bookNames.length];

            for (int i =0; i < bookNames.length; i++){
                byAlphaString[i] = Normalizer.normalize(bookNames[i], Normalizer.Form.NFD);
                byAlphaString[i] = byAlphaString[i].replaceAll("[^\\p{ASCII}]", "");
            }
            StringIndexComparator comparator = new StringIndexComparator(byAlphaString);

            // Sorting the indexes
            Integer[] indexes = comparator.createIndices();
            // The sorted indexes become the map from shown position to original index, used for
            // every lookup that needs the real book.
            Arrays.sort(indexes, comparator);

            // True order of the words
            String[] sorted = new String[bookNames.length];
            for (int i = 0; i < bookNames.length; i++) {
                // For example, if indexes is {1,2,0}, sorted[0] is bookNames[1], sorted[1] is
                // bookNames[2] and sorted[2] is bookNames[0].
                sorted[i] = bookNames[indexes[i]];
            }

            bookNames = sorted;
            bookOrder = indexes;
        }else{
            for (int i = 0; i < bookNames.length; i++) {
                bookOrder[i] = i;
            }
        }

        // Locate the ViewPager
        viewPager = view.findViewById(R.id.viewpager);
        // Set the ViewPagerAdapter into ViewPager
        viewPager.setAdapter(new BibleTabAdapter());

        // Find the SlidingTabLayout View inside the Layout and set it
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setFittingChildren(true);

        tabLayout.setTabType(SlidingTabLayout.TabType.TEXT);

        // Tab titles are forced to black except in viewMode 1.
        if (viewMode != 1) {
            tabLayout.setTitleColor(ContextCompat.getColor(context, R.color.black));
        }

        int primary = BibleUtils.getThemeColor(context, R.attr.colorAccent);
        tabLayout.setSelectedIndicatorColors(primary);

        // Set the SlidingTabLayout to use the ViewPager
        tabLayout.setViewPager(viewPager);

        // On each page change this listener hides the soft keyboard if a view has focus, then
        // reapplies the search visibility rule for the new position.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                try{
                    // hide the keyboard when a page is selected
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    // With no focused view there is no window token to pass, so the keyboard is
                    // left as it is.
                    View v = getActivity().getCurrentFocus();
                    if (v != null)
                        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (position > 0){
                        searchItem.setVisible(false);
                    }else if(gridOn){
                        searchItem.setVisible(false);
                    }else{
                        searchItem.setVisible(true);
                    }
                }catch(Exception e){
                }
            }
        });

        // The width from getWidth is in pixels: displays under 720 use 80-pixel cells, 720 to 1023
        // use 120, and 1024 or more use 228. Integer division gives the column count, so 600 gives
        // 7, 1080 gives 1080/120 = 9 and 1280 gives 1280/228 = 5.
        int dpCap = 80;
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int dp = width;
        if (dp >= 720){
            dpCap = 120;
            if (dp >= 1024){
                dpCap = 228;
            }
        }

        spanCount = dp/dpCap;

        //Setup DB
        bibleDatabase = new DatabaseHelper(getActivity());
        try {
            bibleDatabase.prepareDatabase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            bibleDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }

        try {
            SQLiteDatabase db = bibleDatabase.getWritableDatabase();
            // The selection string carries a GROUP BY, so the cursor has one row per distinct
            // chapter of the book and its row count is the chapter count; a book of 5 chapters
            // with 20 verses each yields 5 rows.
            Cursor cursor = db.query("bible",
                    new String[]{"livro", "capitulo", "versiculo", "texto"},
                    "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
            chapterCount = cursor.getCount();
            cursor.close();

            // The same trick counts the distinct verses of the saved chapter. If either query
            // throws, the exception is swallowed and the counts keep their previous values, 0 on a
            // fresh instance.
            cursor = db.query("bible",
                    new String[]{"livro", "capitulo", "versiculo", "texto"},
                    "livro = ? and capitulo = ? group by versiculo",
                    new String[]{String.valueOf(bookCode), String.valueOf(chapter)}, null, null, null);
            verseCount = cursor.getCount();
            cursor.close();
        } catch (Exception ioe) {

        }

        // An intent extra "tabcap" whose value is "tabcap" opens straight on the chapter page.
        String tabcap = getActivity().getIntent().getStringExtra("tabcap");
        if (tabcap != null) {
            if (tabcap.contentEquals("tabcap")) {
                viewPager.setCurrentItem(1);
            }
        }

        // A stored "tabcapo" of 1 also opens the chapter page, and it is reset to 0 so it applies
        // to this creation only.
        if (tabCap == 1){
            //open chapter
            viewPager.setCurrentItem(1);
            prefsEditor.putInt("tabcapo", 0);
            prefsEditor.commit();
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.history_book:

                // The history panel is added over this fragment rather than replacing it, slides
                // in with the custom animations, and is removed again by the back key.
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
                ft.add(container.getId(), new HistoryFragment());
                ft.addToBackStack(null);
                ft.commit();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pages are built only from the fragment's fields, so a page is refreshed by changing
     * bookCode, chapterCount, verseCount or "gridon" and then calling notifyDataSetChanged.
     */
    class BibleTabAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            LayoutInflater inflater = getActivity().getLayoutInflater();

            View itemView = inflater.inflate(R.layout.livrolista, container, false);

            // Every page layout has its own floating button and intro button. These fields are
            // overwritten by whichever page was built last, and each page's code below uses them
            // right after this assignment.
            fab = itemView.findViewById(R.id.fabList);
            introButton = itemView.findViewById(R.id.btnintrolivro);

            // Read fresh on each build so that a toggle committed by the button takes effect after
            // the rebuild.
            gridOn = prefs.getBoolean("gridon", false);

            if(gridOn){
                fab.setImageResource(R.drawable.ic_view_list_black_24dp);
            }else{
                fab.setImageResource(R.drawable.ic_grid_on_black_24dp);
            }

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches flip "gridon", rebuild every page and return to page 0 so the
                    // new layout is seen; only the stored value differs.
                    if (gridOn){
                        prefsEditor.putBoolean("gridon", false);
                        prefsEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                    else{
                        prefsEditor .putBoolean("gridon", true);
                        prefsEditor.commit();
                        viewPager.getAdapter().notifyDataSetChanged();
                        viewPager.setCurrentItem(0);
                    }
                }
            });
            // Keeps the button drawn above the list inflated in the same page.
            fab.bringToFront();

            container.addView(itemView);

            // See if we're on the book page
            if (position == 0) {
                if (itemView != null) {
                    bookRecycler = itemView.findViewById(R.id.myList);
                    fab.show();
                    introButton.setVisibility(View.GONE);

                    bookRecycler.setHasFixedSize(true);
                    bookRecycler.setItemAnimator(new DefaultItemAnimator());

                    gridOn = prefs.getBoolean("gridon", false);

                    if (gridOn == false) {

                        LinearLayoutManager lm =
                                new LinearLayoutManager(getActivity());
                        lm.setOrientation(LinearLayoutManager.VERTICAL);
                        // The scroll target is the saved book's original index. In alphabetical
                        // mode it becomes a shown position by finding it in bookOrder: with
                        // bookOrder {1,2,0} and saved index 0, the list scrolls to position 2.
                        int indexScrollBook = BibleUtils.getBookIndex(bookCode);
                        if (sortMode == 1){
                            Integer[] allOrder = bookOrder;
                            List<Integer> listValues = Arrays.asList(allOrder);
                            indexScrollBook = listValues.indexOf(indexScrollBook);
                        }

                        lm.scrollToPositionWithOffset(indexScrollBook, 0);
                        bookRecycler.setLayoutManager(lm);

                        // A new list is made on every page-0 build, replacing the static list the
                        // search reads.
                        allBooks = new ArrayList();

                        for (int book = 0; book < bookNames.length; book++){

                            // The badge colour is colorPrimary, or a translucent colour in
                            // viewMode 1. In stored order, books from index 39 on switch to
                            // colorPrimaryDark or a second translucent colour; alphabetical mode
                            // skips this switch because book is then a shown position, not a book
                            // index.
                            int tintadecor = BibleUtils.getThemeColor(getActivity(), R.attr.colorPrimary);

                            if(viewMode == 1) {
                                tintadecor = ContextCompat.getColor(context, R.color.fundo_audio_trans);
                            }

                            if (sortMode != 1) {
                                if (book >= 39) {
                                    tintadecor = BibleUtils.getThemeColor(getActivity(), R.attr.colorPrimaryDark);

                                    if(viewMode == 1){
                                        tintadecor = ContextCompat.getColor(context, R.color.fundo_audio_transer);
                                    }
                                }
                            }

                            BookItem bookItem = new BookItem();
                            bookItem.title = bookNames[book];

                            // Progress goes through bookOrder to reach the real book's
                            // "readtotal_" count and chapter total. Integer division truncates, so
                            // 3 read of 50 chapters shows "6%" with subtitle "3/50".
                            int nread = prefs.getInt("readtotal_" + BibleUtils.getBookCode(bookOrder[book]), 0);
                            int bookCount = BibleUtils.getChapterCount(BibleUtils.getBookCode(bookOrder[book]));
                            int percentBook = nread*100/bookCount;
                            bookItem.description = percentBook + "%";
                            bookItem.subtitle = nread + "/" + bookCount;

                            // The default badge text is the first two characters of the name with
                            // spaces removed, so "Ab Cd" gives "Ab", and a name needs at least two
                            // non-space characters. The listed version codes use the abbreviation
                            // array instead, indexed by the original book index.
                            String bookToDraw = bookNames[book].replaceAll(" ", "").substring(0, 2);

                            if ( versionCode.contentEquals("ara") || versionCode.contentEquals("naa") || versionCode.contentEquals("acf")
                                    || versionCode.contentEquals("portuguese") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("apostolica") || versionCode.contentEquals("kja")
                                    || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga") || versionCode.contains("sqlite") || versionCode.contains("arc")
                                    || versionCode.contains("ntlh") || versionCode.contains("nvt")){
                                bookToDraw = bookAbbrevs[bookOrder[book]];
                            }

                            if (versionCode.contentEquals("niv") || versionCode.contentEquals("kjv_apocrypha") || versionCode.contentEquals("asv") || versionCode.contains("basic_english")
                                    || versionCode.contains("darby") || versionCode.contains("douay_rheims") || versionCode.contains("webster") || versionCode.contains("weymouth_nt")
                                    || versionCode.contains("web") || versionCode.contains("ylt") ){
                                bookToDraw = bookAbbrevs[bookOrder[book]];
                            }

                            bookItem.badge = new InitialsDrawable(bookToDraw, tintadecor);
                            bookItem.id = BibleUtils.getBookCode(bookOrder[book]);
                            allBooks.add(bookItem);
                        }

                        // A click takes the book code from the clicked view's tag, recounts that
                        // book's chapters, saves it with chapter and verse reset to 1, rebuilds
                        // the pages and opens the chapter page; any exception stops the step
                        // silently.
                        bookAdapter =
                                new BookListAdapter(allBooks, new BookListAdapter.OnBookClickListener() {
                                    @Override
                                    public void onBookClick(View v, int position) {
                                    try {
                                        String s = "Toquei Livro: " + position;
                                        bookCode = (v.getTag()).toString();

                                        SQLiteDatabase db = bibleDatabase.getWritableDatabase();
                                        Cursor cursor = db.query("bible",
                                                new String[]{"livro", "capitulo", "versiculo", "texto"},
                                                "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
                                        chapterCount = cursor.getCount();
                                        cursor.close();

                                        prefsEditor.putString("livro", bookCode);
                                        prefsEditor.putInt("cap", 1);
                                        prefsEditor.putInt("ver", 1);
                                        prefsEditor.commit();

                                        viewPager.getAdapter().notifyDataSetChanged();
                                        viewPager.setCurrentItem(1);
                                    } catch (Exception ex){
                                    }
                                    }
                                });

                        try {
                            bookRecycler.setAdapter(bookAdapter);
                        } catch (Exception e) {
                        }

                    } else {
                        // Grid mode shows only badge text for each book, built the same way as the
                        // list badges: the first two characters, or the array abbreviation for the
                        // listed version codes.
                        String[] bookAbbrev = new String[bookNames.length];

                        for (int book = 0; book < bookNames.length; book++) {

                            String bookToDraw = bookNames[book].replaceAll(" ", "").substring(0, 2);

                            if ( versionCode.contentEquals("acf") || versionCode.contentEquals("portuguese") || versionCode.contentEquals("nvipt") || versionCode.contentEquals("apostolica")
                                    || versionCode.contentEquals("kja") || versionCode.contentEquals("ptrecebida") || versionCode.contentEquals("ptantiga")
                                    || versionCode.contains("sqlite") || versionCode.contains("arc") || versionCode.contains("ntlh") || versionCode.contains("nvt")){
                                bookToDraw = bookAbbrevs[bookOrder[book]];
                            }

                            if (versionCode.contentEquals("niv") || versionCode.contentEquals("kjv_apocrypha") || versionCode.contentEquals("asv") || versionCode.contains("basic_english")
                                    || versionCode.contains("darby") || versionCode.contains("douay_rheims") || versionCode.contains("webster") || versionCode.contains("weymouth_nt")
                                    || versionCode.contains("web") || versionCode.contains("ylt") ){
                                bookToDraw = bookAbbrevs[bookOrder[book]];
                            }

                            bookAbbrev[book] = bookToDraw;
                        }

                        List<String> listBookGrid = Arrays.asList(bookAbbrev);

                        bookRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

                            bookGridAdapter =
                                    new TextListAdapter(listBookGrid, viewMode,  new TextListAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int position) {
                                        try {
                                            String s = "Toquei Livro: " + position;

                                            // Grid positions are shown positions, so bookOrder
                                            // maps them back to the original index before the code
                                            // lookup.
                                            bookCode = BibleUtils.getBookCode((bookOrder[position]));

                                            SQLiteDatabase db = bibleDatabase.getWritableDatabase();
                                            Cursor cursor = db.query("bible",
                                                    new String[]{"livro", "capitulo", "versiculo", "texto"},
                                                    "livro = ? group by capitulo", new String[]{String.valueOf(bookCode)}, null, null, null);
                                            chapterCount = cursor.getCount();
                                            cursor.close();

                                            prefsEditor.putString("livro", bookCode);
                                            prefsEditor.putInt("cap", 1);
                                            prefsEditor.putInt("ver", 1);
                                            prefsEditor.commit();

                                            viewPager.getAdapter().notifyDataSetChanged();
                                            viewPager.setCurrentItem(1);
                                        } catch (Exception ex){
                                        }
                                        }
                                    });

                            try {
                                bookRecycler.setAdapter(bookGridAdapter);
                            } catch (Exception e) {
                            }
                    }
                }
            }

            // Page 1 is the chapter grid. Its intro button, set up for every version except
            // "apostolica", opens the introduction activity for the current bookCode.
            if (position == 1){
                if (itemView != null) {
                    try {
                        RecyclerView chapterRecycler = itemView.findViewById(R.id.myList);

                        chapterRecycler.setHasFixedSize(true);
                        chapterRecycler.setItemAnimator(new DefaultItemAnimator());

                        fab.hide();
                        if(!versionCode.contentEquals("apostolica")) {
                            introButton.setVisibility(View.VISIBLE);
                            introButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intentIntro = new Intent(getActivity(), IntroducaoGeralActivity.class);
                                    intentIntro.putExtra("livro", bookCode);
                                    getActivity().startActivity(intentIntro);
                                }
                            });
                        }

                        chapterRecycler.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
                        chapterAdapter =
                                new ChapterGridAdapter(chapterCount, viewMode, true, context, bookCode, new ChapterGridAdapter.OnChapterClickListener() {
                                    @Override
                                    public void onChapterClick(View v, int position) {

                                        String s = "Toquei Capitulo: " + position;

                                        SQLiteDatabase db = bibleDatabase.getWritableDatabase();

                                        // Positions are 0-based and chapters 1-based, so the third
                                        // cell, at position 2, is chapter 3.
                                        chapter = position + 1;

                                        Cursor cursor = db.query("bible",
                                                new String[]{"livro", "capitulo", "versiculo", "texto"},
                                                "livro = ? and capitulo = ? group by versiculo",
                                                new String[]{String.valueOf(bookCode), String.valueOf(chapter)}, null, null, null);
                                        // This verse count sizes the verse page once the rebuild
                                        // below re-instantiates it.
                                        verseCount = cursor.getCount();

                                        cursor.close();

                                        prefsEditor.putInt("cap", chapter);
                                        prefsEditor.putInt("ver", 1);
                                        prefsEditor.commit();

                                        viewPager.getAdapter().notifyDataSetChanged();
                                        viewPager.setCurrentItem(2);
                                    }
                                });
                        chapterRecycler.setAdapter(chapterAdapter);
                    } catch (Exception e) {
                    }
                }
            }

            // Page 2 is the verse grid, sized by verseCount and given an empty book code; the
            // floating button and intro button are hidden here.
            if (position == 2){
                if (itemView != null) {
                    try {
                        RecyclerView chapterRecyclerVerse = itemView.findViewById(R.id.myList);
                        chapterRecyclerVerse.setHasFixedSize(true);
                        chapterRecyclerVerse.setItemAnimator(new DefaultItemAnimator());

                        fab.hide();
                        introButton.setVisibility(View.GONE);

                        chapterRecyclerVerse.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

                        chapterAdapter =
                                new ChapterGridAdapter(verseCount, viewMode, false, context, "", new ChapterGridAdapter.OnChapterClickListener() {
                                    @Override
                                    public void onChapterClick(View v, int position) {

                                        String s = "Toquei Versiculo: " + position;

                                        try {
                                            // For chapter 3 and the fifth cell, the item ID is the
                                            // book code followed by "_3_5", logged together with
                                            // the version code.
                                            Bundle params = new Bundle();
                                            // The logged ID names the tapped verse.
                                            params.putString(FirebaseAnalytics.Param.ITEM_ID, bookCode + "_" + chapter + "_" + (position + 1));
                                            params.putString("versionsid", versionCode);
                                            analytics.logEvent("verses", params);

                                            // Saves the verse, then replaces this fragment's
                                            // container with HomeFragment tagged "maintag";
                                            // because the transaction is on the back stack, back
                                            // returns here.
                                            verse = position + 1;

                                            prefsEditor.putInt("ver", verse);
                                            prefsEditor.commit();

                                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                            // BibleBookFragment.this.container is needed because
                                            // instantiateItem's own parameter named container
                                            // shadows the field.
                                            ft.replace(BibleBookFragment.this.container.getId(), new HomeFragment(), "maintag");
                                            ft.addToBackStack(null);
                                            ft.commit();
                                        } catch (Exception e){

                                        }

                                    }
                                });
                        chapterRecyclerVerse.setAdapter(chapterAdapter);
                    } catch (Exception e) {
                    }
                }
            }



            return itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys
            // and re-instantiates all of them; this is what makes new counts and the grid setting
            // appear.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.livro);
                case 1:
                    return getString(R.string.capitulo);
                case 2:
                    return getString(R.string.versiculo);
            }

            // Positions outside 0 to 2 fall back to the base class, which returns null.
            return super.getPageTitle(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }
    }

    // Each view opens its own database helper, closed with the view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bibleDatabase.close();
    }

    /**
     * NFD splits each accented letter into a base letter and combining marks, and only those marks
     * are removed, so "é" becomes "e". Unlike the sort key, this keeps non-ASCII letters that have
     * no decomposition.
     */
    public static String stripAccents(String s)
    {
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return s;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the static full list, not the list currently shown, so deleting
        // characters widens the results again.
        List<BookItem> filteredModelList = filterBooks(allBooks, newText);
        // Empty text shows every book again.
        bookAdapter.setBooks(newText.length() >= 1 ? filteredModelList : allBooks);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling, since filtering
        // already happens while typing.
        return false;
    }

    private List<BookItem> filterBooks(List<BookItem> model, String query) {
        List<BookItem> filteredList = new ArrayList<>();
        try {
            // Both the query and each title are lower-cased and stripped of accents, so "e"
            // matches a title containing "É".
            query = stripAccents(query.toLowerCase());

            for (BookItem item : model) {
                final String text = stripAccents(item.getTitle().toLowerCase());
                if (text.contains(query)) {
                    filteredList.add(item);
                }
            }

            //scroll to top
            bookRecycler.scrollToPosition(0);

        } catch (Exception e) {

        }

        // If an exception stops the loop, the matches collected so far are returned.
        return filteredList;
    }
}
