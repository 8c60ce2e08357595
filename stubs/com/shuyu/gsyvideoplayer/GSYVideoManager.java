/*
 * Stand-in for GSYVideoPlayer's manager (a video renderer, not rebuilt here): it pauses, resumes
 * and releases the player that plays now, and leaves full screen on Back.
 */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * Drives only the player handed to setPlayer; onResume restarts it just when this class's onPause
 * paused it, and backFromWindowFull only clears that player's full-screen flag.
 */
public class GSYVideoManager {
    private static final GSYVideoManager instance = new GSYVideoManager();
    private StandardGSYVideoPlayer player;
    private boolean paused;

    public static GSYVideoManager instance() {
        return instance;
    }

    public void setPlayer(StandardGSYVideoPlayer player) {
        this.player = player;
    }

    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer p = instance.player;
        if (p != null && p.isFullScreen()) {
            p.setFullScreen(false);
            return true;
        }
        return false;
    }

    public static void onPause() {
        StandardGSYVideoPlayer p = instance.player;
        if (p != null && p.getMediaPlayer() != null && p.getMediaPlayer().isPlaying()) {
            p.getMediaPlayer().pause();
            instance.paused = true;
        }
    }

    public static void onResume() {
        StandardGSYVideoPlayer p = instance.player;
        if (p != null && p.getMediaPlayer() != null && instance.paused) p.getMediaPlayer().start();
        instance.paused = false;
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer p = instance.player;
        if (p != null) p.release();
        instance.player = null;
    }
}
