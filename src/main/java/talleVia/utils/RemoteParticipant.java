/*
 * Holds one remote call participant's view handles, such as the video renderer, name label and
 * mute and no-video icons, and tracks whether that participant's mic and video are on. The
 * constructor adds the object to its Session, and the update methods change the stored flag and
 * then show or hide the bound icons, skipping any view not yet set.
 */
package talleVia.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.webrtc.SurfaceViewRenderer;

public class RemoteParticipant extends Participant {

    private View view;
    private SurfaceViewRenderer videoView;
    private TextView participantNameText ;
    private ImageView micImageView ;
    private ImageView videoImgView;
    private ImageView noVideoPlaceholder;

    private boolean misMicEnable = true ;
    private boolean mIsVideoEnable = true ;

    public RemoteParticipant(String connectionId, String participantName, Session session) {
        super(connectionId, participantName, session);

        // Runs after the parent constructor, which sets the inherited session field this line
        // reads.
        this.session.addRemoteParticipant(this);

    }
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public SurfaceViewRenderer getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceViewRenderer videoView) {
        this.videoView = videoView;
    }

    public TextView getParticipantNameText() {
        return participantNameText;
    }

    public void setParticipantNameText(TextView participantNameText) {
        this.participantNameText = participantNameText;
    }

    /**
     * The icon marks a muted mic, so it is visible when the mic is off and gone when it is on. The
     * flag is updated even before the icon has been bound.
     */
    public void updateMic(boolean isMicEnable){
        setMicEnable(isMicEnable);
        if(micImageView != null)
            micImageView.setVisibility(isMicEnable ? View.GONE : View.VISIBLE);
    }

    public void setMicImageView(ImageView imageView) {
        micImageView = imageView;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public boolean isMicEnable() {
        return misMicEnable;
    }

    public void setMicEnable(boolean misMicEnable) {
         this.misMicEnable = misMicEnable;
    }

    /**
     * Both the video icon and the placeholder appear when video is off and hide when it is on;
     * either may be null and is then skipped.
     */
    public void updateVideo(boolean isVideoEnable) {
        setVideoEnable(isVideoEnable);
        if (videoImgView != null)
            videoImgView.setVisibility(isVideoEnable ? View.GONE : View.VISIBLE);
        if (noVideoPlaceholder != null)
            noVideoPlaceholder.setVisibility(isVideoEnable ? View.GONE : View.VISIBLE);
    }

    public void setVideoImageView(ImageView imageView) {
        this.videoImgView = imageView;
    }

    public void setNoVideoPlaceholder(ImageView noVideoPlaceholder) {
        this.noVideoPlaceholder = noVideoPlaceholder;
    }

    public void setVideoEnable(boolean videoEnable) {
        this.mIsVideoEnable = videoEnable;
    }

    public boolean isVideoEnable() {
        return mIsVideoEnable;
    }


}
