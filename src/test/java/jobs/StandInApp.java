package jobs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import android.preference.PreferenceManager;

import activities.DocToMeApplication;
import standin.NoteLocksHost;
import standin.StandInServer;
import standin.XmppHost;

/**
 * The app as it starts on a device, with its `server` setting pointed at a fresh stand-in server on this machine, and
 * its `socket_server` setting (the notes' real-time host, which the app reads as it starts) at that host's stand-in,
 * and the chat stand-in's certificate trusted, as on a device set up for these hosts.
 * Retrofit tells Android by the VM's name only: it is loaded here as on a device, so that its answers reach the app on
 * the main thread as they do there.
 */
public class StandInApp extends DocToMeApplication {
    private static StandInServer sServer;
    private static NoteLocksHost sNoteLocks;
    private static StandInApp sPrevious;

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
            if (sPrevious != null) sPrevious.getSocket().disconnect(); // the previous test's app is gone, and so is its socket
            sPrevious = this;
            if (sNoteLocks != null) sNoteLocks.stop();
            sNoteLocks = new NoteLocksHost();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("socket_server", "http://localhost:" + sNoteLocks.start(0) + "/").commit();
            XmppHost.trustOnDevice(new File("stubs/server/data"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
