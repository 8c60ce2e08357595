/*
 * Streams a video whose URL comes from a string resource into a VideoView and starts playback at
 * once.
 */
package br.com.prilafen.tdjakes.bible.bibleoffline.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import br.com.prilafen.nivlive.R;

/**
 * Plays the NIV Live presentation video full screen, with the media controls.
 */
public class FullscreenVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video);
        VideoView videoView = findViewById(R.id.fullscreen_video);
        // The controller shows play, pause and seek controls when the video is touched.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getString(R.string.nivlive_video_url)));
        // start may come before preparation, and VideoView begins playing once the stream is
        // ready.
        videoView.start();
    }
}
