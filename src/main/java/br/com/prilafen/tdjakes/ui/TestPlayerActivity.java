/*
 * Plays one video in a GSY detail player, taking the URL, title and start time from the launching
 * intent's extras. onCreate reads the extras, binds the player view and calls
 * initVideoBuilderMode, which uses the options from getGSYVideoOptionBuilder and the player from
 * getGSYVideoPlayer. The lifecycle callbacks forward pause, resume and release to the shared
 * GSYVideoManager.
 */
package br.com.prilafen.tdjakes.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.prilafen.nivlive.R;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class TestPlayerActivity extends GSYBaseActivityDetail<StandardGSYVideoPlayer> {

    private String videoUrl;
    private String videoTitle;
    private String seekTime;
    StandardGSYVideoPlayer player;

    // Converts "h:mm:ss" to milliseconds
    private int parseTimeToMillis(String time) {
        String[] arr = time.split(":");
        // Hours, minutes and seconds are weighted 3600, 60 and 1, so "1:02:03" gives 3723 seconds
        // and returns 3723000; fewer than three parts or non-digit parts throw.
        int ret = Integer.valueOf(arr[0]) * 3600 + Integer.valueOf(arr[1]) * 60 + Integer.valueOf(arr[2]);
        return ret * 1000;
    }

    private void addStartFragment() {
    }

    @Override
    public void onBackPressed() {
        // backFromWindowFull returns true when it left a full-screen window, so a back press first
        // exits full screen and only the next one closes the activity.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_player);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            videoUrl = bundle.getString("com.example.app.MESSAGE");
            videoTitle = bundle.getString("com.example.app.TITLE");

            videoUrl = videoUrl.replace("http://","https://");

            // Without a "timea" extra playback starts at "0:00:00", which parses to 0 ms.
            seekTime = bundle.getString("timea", "0:00:00");
            this.setTitle(videoTitle);

        }

        // The player field must be set before initVideoBuilderMode, because getGSYVideoPlayer
        // returns it for the base class to configure.
        player = findViewById(R.id.detail_player);
        player.getTitleTextView().setVisibility(View.GONE);
        player.getBackButton().setVisibility(View.GONE);
        initVideoBuilderMode();
        player.startPlayLogic();


        View imageView = new ImageView(this);
        ((ImageView) imageView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ImageView) imageView).setImageResource(R.drawable.livestream_1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and release go through the shared GSYVideoManager, so playback follows the
        // activity lifecycle and is released when it is destroyed.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return true;
    }


    @Override
    public void clickForFullScreen() {
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {

        // The seek position is parsed when this builder is built, so seekTime must already hold an
        // "h:mm:ss" string; a seek ratio of 1 leaves drag seeking unscaled.
        return new GSYVideoOptionBuilder().setUrl(videoUrl)

                .setCacheWithPlay(false)
                .setVideoTitle(videoTitle)
                .setIsTouchWiget(true)
                //关闭自动旋转
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1)
                .setSeekOnStart(parseTimeToMillis(seekTime))
                .setVideoAllCallBack(new GSYSampleCallBack() {

                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);

                    }
                });
    }


    @Override
    public StandardGSYVideoPlayer getGSYVideoPlayer() {
        return player;
    }

    @Override
    protected void onStart() {
        super.onStart();
        addStartFragment();

    }
}
