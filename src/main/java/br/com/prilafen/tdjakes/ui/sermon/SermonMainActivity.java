/*
 * Lists every sermon plan under the Firebase node sermon, ordered by each plan's datan child.
 * loadSermons attaches one value listener, and every update rebuilds the list and installs a new
 * SermonMainAdapter. Each plan's node key is stored on its model so a tapped card can pass it on
 * to the detail screen, and onDestroy detaches the listener.
 */
package br.com.prilafen.tdjakes.ui.sermon;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.bible.android.models.SermonModel;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SermonMainActivity extends AppCompatActivity {
    private ProgressBar progressBar;

    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each update, so plans removed from the node disappear from the list.
     */
    private List<SermonModel> sermons;
    private DatabaseReference databaseReference;
    // Removed when the activity is destroyed, so a new activity does not add to it.
    private Query sermonsQuery;
    private ValueEventListener sermonsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sermon_main);

        progressBar = findViewById(R.id.progressBarVideo);

        recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        loadSermons();
    }

    protected void loadSermons() {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        Date d = new Date();
        int i = (((int) d.getTime()) * (-1)) / 1000;
        String ds = i +" ";
        // orderByChild sorts the children by datan in ascending order, and getChildren below
        // returns them in that order.
        sermonsQuery = databaseReference.child("sermon").orderByChild("datan");
        sermonsListener = sermonsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                sermons = new ArrayList<SermonModel>();
                // The bar is shown while the rows are mapped and hidden once the new adapter is
                // set.
                progressBar.setVisibility(View.VISIBLE);
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    SermonModel sermon = ds.getValue(SermonModel.class);
                    // The node key is not among the mapped fields, so it is copied in here; it
                    // later becomes the plan code that SermonDayFragment uses as its Firebase
                    // child.
                    sermon.key = ds.getKey();

                // add it to the iterator list
                    sermons.add(sermon);
                    sermon.toString();
                }
                SermonMainAdapter adapter = new SermonMainAdapter(sermons, SermonMainActivity.this);
                recyclerView.setAdapter(adapter);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    // A cancelled read shows no rows and only hides the progress bar.
                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){};
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sermonsQuery.removeEventListener(sermonsListener);
    }
}
