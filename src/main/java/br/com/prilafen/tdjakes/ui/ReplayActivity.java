/*
 * Shows three replay categories in a grid and opens the matching feed screen when one is tapped.
 */
package br.com.prilafen.tdjakes.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.prilafen.nivlive.R;
import br.com.prilafen.tdjakes.adapter.CustomGridPodcast;

public class ReplayActivity extends AppCompatActivity {

    /**
     * Labels and icons are parallel: index n of each describes grid cell n, and the click
     * positions below assume this order.
     */
    String labels[] = {"Special Sermon Video", "Sunday Replay", "Wednesday Replay"};
    int icons[] = {R.drawable.special_video, R.drawable.sunday_v2, R.drawable.wednesday_v2};
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);

        // The adapter takes both arrays together, so adding a category means extending both and
        // adding a click branch.
        CustomGridPodcast customGridAdapter = new CustomGridPodcast(this, labels, icons);
        gridView = findViewById(R.id.grid_podcast);
        gridView.setAdapter(customGridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Position 0 opens ReplaySpecialActivity, 1 ReplaySundayActivity and 2
                // ReplayWednesdayActivity; any other position does nothing.
                if (position == 0) {
                    Intent intent = new Intent(ReplayActivity.this, ReplaySpecialActivity.class);
                    startActivity(intent);
                }
                if (position == 1) {
                    Intent intent = new Intent(ReplayActivity.this, ReplaySundayActivity.class);
                    startActivity(intent);
                }
                if (position == 2) {
                    Intent intent = new Intent(ReplayActivity.this, ReplayWednesdayActivity.class);
                    startActivity(intent);
                }


            }
        });
    }
}
