package jobs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import activities.DocToMeApplication;
import standin.StandInServer;

/**
 * The app as it starts on a device, with its `server` setting pointed at a fresh stand-in server on this machine.
 */
public class StandInApp extends DocToMeApplication {
    private static StandInServer sServer;

    @Override
    public void onCreate() {
        try {
            if (sServer != null) sServer.stop();
            sServer = new StandInServer(new File("stubs/server/data"));
            int port = sServer.start(0);
            getSharedPreferences("com.vector.videoCalling", MODE_PRIVATE).edit()
                    .putString("server", "http://localhost:" + port + "/api/").commit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
