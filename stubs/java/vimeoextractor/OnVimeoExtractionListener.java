// Stand-in for vimeoextractor.OnVimeoExtractionListener (a Vimeo stream-extractor library): the result of
// VimeoExtractor.fetchVideoWithURL, delivered on a background thread.
package vimeoextractor;

public interface OnVimeoExtractionListener {

    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
