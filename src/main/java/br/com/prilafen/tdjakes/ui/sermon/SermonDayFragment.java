/*
 * Shows one day of a sermon plan as a vertical list of rows read live from the Firebase node
 * sermon/<plan>/<day>. newInstance stores the plan code, day and pastor as arguments. onCreateView
 * reads them back and attaches a value listener, and each data change rebuilds the row list,
 * filling verse rows with Bible text from the local SQLite database through loadVerses.
 * onDestroyView detaches the listener, so each view attaches and removes exactly one.
 */
package br.com.prilafen.tdjakes.ui.sermon;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.SermonDetailModel;
import br.com.prilafen.tdjakes.bible.android.resources.BibleUtils;
import br.com.prilafen.tdjakes.lib.core.data.database.DatabaseHelper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SermonDayFragment extends Fragment {
    private DatabaseReference database;
    // The day's listener lives as long as the view that shows its rows.
    private DatabaseReference df;
    private ValueEventListener dayListener;
    private RecyclerView recyclerView;
    /**
     * planCode and dayPlan select the two Firebase children below sermon; pastor is copied into
     * every row so note and play cards can name it.
     */
    String planCode;
    String dayPlan;
    String pastor;
    /**
     * Replaced by a new list on every data change rather than cleared.
     */
    private List<SermonDetailModel> details;

    DatabaseHelper bibleDatabase;
    View view;
    Cursor cursor;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SermonDayFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] abbreviationArray = BibleUtils.getBookNames("niv", getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sermon, container, false);
// Set up the RecyclerView.
        if (getArguments() != null) {
            // These keys must match the ones written by newInstance; without arguments the three
            // fields stay null.
            planCode = getArguments().getString("cod_plano");
            dayPlan = getArguments().getString("dia_plano");
            pastor = getArguments().getString("pastor");
        }

        RecyclerView mRecyclerView = view.findViewById(R.id.sermonRecycler);

        recyclerView = mRecyclerView;
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        database = FirebaseDatabase.getInstance().getReference();

        String db = planCode + " " + dayPlan;
        // For plan "P1" and day "dia02" this listens at sermon/P1/dia02.
        df = database.child("sermon").child(planCode).child(dayPlan);
        dayListener = df.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A fresh list and adapter on each change means rows from an earlier snapshot
                // never linger; because the adapter is set before the list is filled, the
                // notifyDataSetChanged call at the end is what shows the rows.
                details = new ArrayList<>();
                SermonDetailAdapter adapter = new SermonDetailAdapter(details, getActivity());
                recyclerView.setAdapter(adapter);

                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    // Each child is mapped onto SermonDetailModel by field name; pastor does not
                    // come from the snapshot but from the fragment arguments.
                    SermonDetailModel sermondetailsm = ds.getValue(SermonDetailModel.class);
                    sermondetailsm.pastor = pastor;
                    // Titles shorter than three characters are skipped; when several rows carry a
                    // title, the last one in snapshot order becomes the activity title.
                    if (sermondetailsm.titulo != null){
                        if (sermondetailsm.titulo.length() >= 3) {
                            getActivity().setTitle(sermondetailsm.titulo);
                        }
                    }
                    // Only verse rows need text from the local database; liv, cap and ver give the
                    // book, the chapter, and a verse or verse range.
                    if ("verse".equals(sermondetailsm.tipo)) {
                        sermondetailsm.verse = loadVerses(sermondetailsm.liv, sermondetailsm.cap, sermondetailsm.ver);
                    }

                    // add it to the iterator list
                    details.add(sermondetailsm);
                }

                // resfresh the adapter
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same reference and listener stored in onCreateView; a recreated view attaches a
        // new listener of its own.
        df.removeEventListener(dayListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        }
        // No item is handled here, so every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns a new instance of this fragment for the given plan, day and pastor.
     */
    public static SermonDayFragment newInstance(String cod_plano, String day, String pastor) {
        SermonDayFragment fragment = new SermonDayFragment();
        Bundle args = new Bundle();
        // These argument keys are the ones onCreateView reads back.
        args.putString("cod_plano", cod_plano);
        args.putString("dia_plano", day);
        args.putString("pastor", pastor);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an HTML string of the requested verses, with one <b>N.</b>text<br> entry per matching
     * row in cursor order. Returns an empty string when nothing matches or the query fails.
     */
    public String loadVerses(String livro, String capitulo, String vers) {
        String final_verse = "";
        bibleDatabase = new DatabaseHelper(getActivity());


        try {

            // Failures to prepare or open the database are ignored here. The query below runs in
            // its own try block, and any exception there returns final_verse as it stood at that
            // point.
            bibleDatabase.prepareDatabase();
        } catch (IOException ioe) {
        }

        try {

            bibleDatabase.openDatabase();
        } catch (SQLException sqle) {
        }

        try {

            SQLiteDatabase db = bibleDatabase.getWritableDatabase();
            final_verse = "";
            String[] DATA = {"texto", "capitulo", "versiculo", "livro"};
            String vers2 = vers;
            // For vers "5" the split gives one part and the exact-match query stays; for "3-7" it
            // gives "3" and "7", and the range query below is used.
            String[] vers1 = vers2.split("-");
            String query = "livro = ? and capitulo = ? and versiculo = ?";
            String[] queryArgs = {livro, capitulo, vers};

            // a range like "3-7" selects every verse between both numbers
            if (vers1.length >= 2) {
                query = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )";
                queryArgs = new String[]{livro, capitulo, vers1[0], vers1[1]};

            }

            // Columns come back in the order listed in DATA, so column 0 is texto and column 2 is
            // versiculo.
            cursor = db.query("bible", DATA,
                    query,
                    queryArgs, null, null, null);

            final_verse = "";
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                // Cleans the stored text: swaps one character for another, drops the {~}, <J> and
                // </J> markers, and empties the content between each <n> and </n> pair while
                // keeping the tags.
                String texto = cursor.getString(0).replace("\ufffd", "\u00e0").replace("{~}", "").replace("<J>", "").replace("</J>", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
                // For verse 3 with text T this appends <b>3.</b>T<br>, which SermonDetailAdapter
                // renders through Html.fromHtml.
                final_verse = final_verse + "<b>" + cursor.getString(2) +
                        ".</b>" + texto + "<br>";
            }
            cursor.close();

        } catch (final Exception ex) {

        }
        // Runs after the query block on both the normal and the failing path.
        bibleDatabase.close();
        return final_verse;
    }




}
