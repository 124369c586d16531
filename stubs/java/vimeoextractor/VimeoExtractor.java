// Stand-in for vimeoextractor.VimeoExtractor: finds the playable streams of a Vimeo video from its page URL. It reads
// the video's player configuration (JSON) on a background thread and lists its progressive streams by quality.
package vimeoextractor;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class VimeoExtractor {

    private static final VimeoExtractor INSTANCE = new VimeoExtractor();

    private VimeoExtractor() {
    }

    public static VimeoExtractor getInstance() {
        return INSTANCE;
    }

    /** videoUrl is the video's page, its id the last part of the path; a password is not supported (pass null). */
    public void fetchVideoWithURL(String videoUrl, String password, OnVimeoExtractionListener listener) {
        new Thread(() -> {
            try {
                String id = Uri.parse(videoUrl).getLastPathSegment();
                if (id == null || !id.matches("\\d+")) throw new IOException("No Vimeo video id in " + videoUrl);
                JSONObject config = new JSONObject(get("https://player.vimeo.com/video/" + id + "/config"));
                JSONArray progressive = config.getJSONObject("request").getJSONObject("files")
                        .getJSONArray("progressive");
                Map<String, String> streams = new HashMap<>();
                for (int i = 0; i < progressive.length(); i++) {
                    JSONObject stream = progressive.getJSONObject(i);
                    streams.put(stream.getString("quality"), stream.getString("url"));
                }
                listener.onSuccess(new VimeoVideo(streams));
            } catch (Exception e) {
                listener.onFailure(e);
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
