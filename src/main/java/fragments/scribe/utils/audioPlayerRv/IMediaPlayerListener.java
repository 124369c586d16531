/*
 * Callbacks for playback end and periodic position ticks from MediaPlayerUtils.
 */
package fragments.scribe.utils.audioPlayerRv;

public interface IMediaPlayerListener {
    void onAudioComplete();


    void onAudioUpdate(int sec);
}
