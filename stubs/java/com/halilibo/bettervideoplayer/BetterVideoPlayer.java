// Stand-in for com.halilibo.bettervideoplayer.BetterVideoPlayer: a video player view (the platform's VideoView with
// its media controls). With swipe gestures on, a horizontal swipe seeks through the video.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A platform VideoView with the stock MediaController, both built in the constructor, and an
 * optional swipe detector that seeks by up to a minute per full-width swipe. The library's player
 * draws its own controls and toolbar instead, so hideToolbar has nothing to act on here.
 */
public class BetterVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private boolean autoPlay;
    private GestureDetector swipeDetector;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controls = new MediaController(context);
        controls.setAnchorView(this);
        videoView.setMediaController(controls);
        videoView.setOnPreparedListener(player -> {
            if (autoPlay) videoView.start();
        });
    }

    /** A horizontal swipe across the whole width seeks through a minute of video. */
    public void enableSwipeGestures() {
        swipeDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (Math.abs(dx) <= Math.abs(dy) || getWidth() == 0) return false;
                int target = videoView.getCurrentPosition() - Math.round(dx / getWidth() * 60000);
                videoView.seekTo(Math.max(0, Math.min(videoView.getDuration(), target)));
                return true;
            }
        });
    }

    /** This player has no toolbar, so there is none to hide. */
    public void hideToolbar() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setSource(Uri source) {
        videoView.setVideoURI(source);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.pause();
        videoView.seekTo(0);
    }

    public void release() {
        videoView.stopPlayback();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeDetector != null && swipeDetector.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeDetector != null && swipeDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
