// Stand-in for the renamed PDF UI extensions (com.zaltero.uiextensions). The UI configuration read from the app's JSON (raw/uiextensions_config):
// its "modules" object says which feature modules are on.
package com.zaltero.uiextensions.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Config {

    /** The "modules" object of the configuration, or null when the stream held none. */
    public JSONObject modules;

    public Config(InputStream stream) {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            modules = new JSONObject(out.toString("UTF-8")).optJSONObject("modules");
        } catch (IOException | JSONException e) {
            modules = null;
        }
    }
}
