/*
 * Stand-in for GSYVideoPlayer's empty callback (a video renderer, not rebuilt here).
 */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {
    @Override
    public void onPrepared(String url, Object... objects) {
    }
}
