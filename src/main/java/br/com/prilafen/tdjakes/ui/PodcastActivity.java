/*
 * Shows a two-cell grid that chooses between the video and audio podcast lists. Position 0 opens
 * the video list, and any other position opens the audio list.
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

public class PodcastActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * Labels and icons are paired by index and passed to CustomGridPodcast in the same order as
     * the click positions.
     */
    String[] menuTitles = {
            "Sermon Video",
            "Sermon Audio"
    };
    // Menu icons
    int[] menuIcons = {
            R.drawable.sermon_video,
            R.drawable.sermon_audio
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast);

        CustomGridPodcast adapter = new CustomGridPodcast(PodcastActivity.this, menuTitles, menuIcons);
        gridView = findViewById(R.id.grid_podcast);
        gridView.setAdapter(adapter);

        //on click grid
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent intent;

                // Only position 0 is checked, so any other position falls through to the audio
                // list.
                if (position == 0) {
                    intent = new Intent(PodcastActivity.this, PodcastVideoActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(PodcastActivity.this, PodcastAudioActivity.class);
                    startActivity(intent);
                }
            }
        });



    }
}
