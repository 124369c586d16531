// Stand-in for com.potyvideo.library.AndExoPlayerView: plays a video file or URL in the view as soon as it is set
// (the platform's VideoView with its media controls, instead of ExoPlayer).
package com.potyvideo.library;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class AndExoPlayerView extends FrameLayout {

    private final VideoView videoView;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        MediaController controls = new MediaController(context);
        controls.setAnchorView(this);
        videoView.setMediaController(controls);
        videoView.setOnPreparedListener(player -> videoView.start());
    }

    /** A file path or URL. */
    public void setSource(String source) {
        videoView.setVideoURI(Uri.parse(source));
    }

    public void stopPlayer() {
        videoView.stopPlayback();
    }
}
