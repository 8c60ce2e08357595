/*
 * Stand-in for GSYVideoPlayer's callback interface (a video renderer, not rebuilt here).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url, Object... objects);
}
