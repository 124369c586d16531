package fragments.Demographic.Consent.listeners;

import android.view.View;

/**
 * Callback for playing a locally stored audio attachment. The close-icon view is passed so the
 * implementer can toggle its visibility.
 */
public interface OnPlayAudioAttachment {
    /**
     * play audio attachment
     *
     * @param path      audio local path
     * @param closeIcon ic_cross icon view to toggle visibility when click on play button
     */
    void onPlayAudio(String path, View closeIcon);
}
