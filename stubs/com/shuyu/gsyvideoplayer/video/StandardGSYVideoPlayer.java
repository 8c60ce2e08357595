/*
 * Stand-in for GSYVideoPlayer's player view (a video renderer, not rebuilt here): it shows the
 * title, a back and a full-screen button, and plays the set URL through Android's MediaPlayer.
 */
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public class StandardGSYVideoPlayer extends LinearLayout {
    private final TextView title;
    private final ImageView back;
    private final Button fullScreen;
    private final SurfaceView surface;
    private String url;
    private long seekOnStart;
    private VideoAllCallBack callBack;
    MediaPlayer mediaPlayer;
    boolean full;

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        back = new ImageView(context);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        fullScreen = new Button(context);
        fullScreen.setText("Full screen");
        fullScreen.setOnClickListener(v -> setFullScreen(!full));
        surface = new SurfaceView(context);
        addView(back);
        addView(title);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(fullScreen);
    }

    public TextView getTitleTextView() {
        return title;
    }

    public ImageView getBackButton() {
        return back;
    }

    public void setUp(String url, String videoTitle, long seekOnStart, VideoAllCallBack callBack) {
        this.url = url;
        this.seekOnStart = seekOnStart;
        this.callBack = callBack;
        title.setText(videoTitle);
    }

    public String getPlayUrl() {
        return url;
    }

    /**
     * Only hides or shows the title; GSYVideoPlayer instead moves the player into a full-screen
     * window.
     */
    public void setFullScreen(boolean full) {
        this.full = full;
        title.setVisibility(full ? GONE : VISIBLE);
    }

    public boolean isFullScreen() {
        return full;
    }

    public void startPlayLogic() {
        GSYVideoManager.instance().setPlayer(this);
        release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (seekOnStart > 0) mp.seekTo((int) seekOnStart);
                mp.start();
                if (callBack != null) callBack.onPrepared(url);
            });
            SurfaceHolder holder = surface.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) mediaPlayer.setDisplay(holder);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            title.setText(e.toString());
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
