// Stand-in for vimeoextractor.VimeoVideo: the playable streams of a Vimeo video, by quality ("360p", "540p", ...).
package vimeoextractor;

import java.util.Map;

public class VimeoVideo {

    private final Map<String, String> streams;

    VimeoVideo(Map<String, String> streams) {
        this.streams = streams;
    }

    /** Stream URLs by quality. */
    public Map<String, String> getStreams() {
        return streams;
    }
}
