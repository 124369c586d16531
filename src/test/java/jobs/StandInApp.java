package jobs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import activities.DocToMeApplication;
import standin.StandInServer;

/**
 * The app as it starts on a device, with its `server` setting pointed at a fresh stand-in server on this machine.
 * Retrofit tells Android by the VM's name only: it is loaded here as on a device, so that its answers reach the app on
 * the main thread as they do there.
 */
public class StandInApp extends DocToMeApplication {
    private static StandInServer sServer;

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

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
