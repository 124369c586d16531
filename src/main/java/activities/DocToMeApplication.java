/*
 * Sets up process-wide state when the app starts and exposes it through static members and the
 * instance returned by getInstance. onCreate stores the instance, creates the preference stores,
 * installs the HTTPS trust and host-name rules, enlarges the cursor window, starts Firebase, adds
 * a foreground/background listener and a crash handler that cleans up call state before handing
 * off to the previous handler, and last builds the Socket.IO client. Network calls go through a
 * lazily built Volley queue that the image loader shares. Background work goes through a cached
 * thread pool whose futures are tracked so stopCachedThread can cancel them.
 */
package activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.CursorWindow;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.firebase.FirebaseApp;
import com.twilio.voice.LogLevel;
import com.twilio.voice.Voice;

import communication.gcm.NotificationHelper;
import communication.util.CallingUtil;
import communication.util.IMAppPrefs;

import fragments.SocketIO.Utils.SocketUtil;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.logging.HttpLoggingInterceptor;

import util.LocalizationManager;
import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.BuildUtil;
import util.utilities.Foreground;
import util.utilities.Logger;
import util.utilities.MixPanelAPIUtil;
import util.utilities.NetworkUtil;
import util.utilities.NuanceConfig;
import util.utilities.Util;
import util.utilities.WebSchemeUtil;
import util.utilities.database.AppDataBase;
import util.utilities.volley.BitmapMemCache;

public class DocToMeApplication extends Application {

    public static final String TAG = DocToMeApplication.class.getSimpleName();
    /**
     * Holds the Future of every task given to asyncGo; entries stay, finished or not, until
     * stopCachedThread cancels and clears them.
     */
    private static final ArrayList<Future<?>> RUNNABLE_TAKS  = new ArrayList<>();
    /**
     * Volley timeout in milliseconds (120000 ms, two minutes), applied only by the tagged
     * addToRequestQueue overload.
     */
    private static final int REQUEST_TIME_OUT = 120000;
    public static IMAppPrefs imAppPrefs;
    public static AppPrefs prefs;
    public static String IPP_ADDRESS = "UserIPAddress";
    private static DocToMeApplication mInstance;
    private static ExecutorService CACHED_EXECUTOR_SERVICE;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private BitmapMemCache mBitmapMemCache;

    /**
     * Set by callers through setCurrentActivity; validateCertificate shows its alert on it, so it
     * is null until some screen registers.
     */
    private Activity mCurrentActivity = null;


    /**
     * The default handler that was in place before onCreate installed its own; the custom handler
     * forwards every crash to it after cleanup.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;

    private Socket mSocket;

    /**
     * Turns the current Wi-Fi connection's integer address into dotted form with Formatter and
     * saves it under IPP_ADDRESS only when the result is non-empty.
     */
    public static void setIPAddress(Context val) {
        WifiManager wm = (WifiManager) val.getSystemService(WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        if (ip != null && !ip.isEmpty())
            AppPrefs.setStrPreferences(val, IPP_ADDRESS, ip);
    }


    /**
     * Stays null until the first getImageLoader call, which is where the cache is created.
     */
    public BitmapMemCache getBitmapMemCache() {
        return mBitmapMemCache;
    }

    /**
     * onBecameForeground reloads the current user and clears the background flag.
     * onBecameBackground does nothing while isLockEnableOutFromApp is true; otherwise it sets the
     * flag and asks SocketUtil to run its background unlock step.
     */
    private final Foreground.Listener mAppBackgroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            AppData.getInstance().loadAppCurrentUser();
            prefs.setAppInBackground(false);
            Logger.log("onBecameForeground ::");
        }

        @Override
        public void onBecameBackground() {
            if (!prefs.isLockEnableOutFromApp()) {
                prefs.setAppInBackground(true);
                Logger.log("onBecameBackground ::");
                SocketUtil.getInstance().unlockSecOnAppBackG();
            }
        }
    };


    /**
     * Clears the call notification, stops both ringtones and the floating service, and records the
     * crash message before delegating, so the platform's handler still decides how the process
     * ends.
     */
    private final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            NotificationHelper.clearCallNotification(getApplicationContext());
            Logger.log("DocToMe Application Uncaught exception is: " + ex.getMessage());
            MixPanelAPIUtil.getInstance().performEvent(this, "Uncaught exception is: " + ex.getMessage());
            CallingUtil.getInstance().stopRingTone(false);
            CallingUtil.getInstance().stopCallingRingtone();
            CallingUtil.stopFloatingService(getApplicationContext());
            ex.printStackTrace();
            androidDefaultUEH.uncaughtException(thread, ex);
        }
    };

    private boolean isLive() {
        return BuildUtil.isLive();
    }

    /**
     * Both login checks read prefs, which exists only after onCreate has run.
     */
    public static boolean isNotLoggedIn() {
        return !prefs.isAppLoggedIn();
    }

    public static boolean isLoggedIn() {
        return !isNotLoggedIn();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance, getAppDB and the crash handler work for everything
        // onCreate calls after this.
        mInstance = this;
        LocalizationManager.initLib(this);
        Voice.setLogLevel(isLive() ? LogLevel.OFF : LogLevel.ALL);
        prefs = new AppPrefs(this);
        String baseUrl = prefs.getBaseUrl();
        // A stored base URL containing WebSchemeUtil.CARECINCH has every occurrence replaced by
        // WebSchemeUtil.ETHIZO and is saved back; an empty URL is left alone.
        if (!baseUrl.isEmpty() && baseUrl.contains(WebSchemeUtil.CARECINCH)) {
            baseUrl = baseUrl.replace(WebSchemeUtil.CARECINCH, WebSchemeUtil.ETHIZO);
            prefs.setBaseUrl(baseUrl);
        }
        handleSSLHandshake();
        setCursorLimit();
        try {
            // Firebase is initialized only when no FirebaseApp exists yet, so no duplicate default
            // app is attempted; any failure is logged and start-up goes on.
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(getApplicationContext());
            if (firebaseApps.isEmpty()) {
                FirebaseApp.initializeApp(getApplicationContext());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        Util.toggleServerConfigurations();
        AppData.getInstance().loadAppCurrentUser();

        // For a logged-in user whose screen is not locked, a stored last saved time of 0 is
        // replaced by 300; any other stored value is kept.
        if (prefs.isAppLoggedIn() && !prefs.getScreenLocked()) {
            if (prefs.getLastSavedTime() == 0) {
                prefs.setLastSavedTime(300L);
                prefs.setScreenLocked(false);
            }
        }

        Foreground.get(this).addListener(mAppBackgroundListener);
        // The previous handler must be read before the new one is set; reading it afterwards would
        // return the custom handler, which would then call itself.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        imAppPrefs = new IMAppPrefs(this);
        VolleyLog.DEBUG = !isLive();
        try {
            // Non-live builds get StrictMode checks for main-thread disk and network use and for
            // leaked SQLite and closable objects; the penalty is only a log entry.
            if (!isLive()) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .detectDiskReads()
                        .detectDiskWrites()
                        .detectNetwork()   // or .detectAll() for all detectable problems
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .detectLeakedClosableObjects()
                        .penaltyLog()
                        .build());
            } else {
                new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Runs last, once prefs exist, because the socket host is read from preferences.
        socketIOConnection();
    }

    /**
     * Uses reflection to set CursorWindow's private static sCursorWindowSize to 100 * 1024 * 1024
     * = 104857600 bytes, so windows created afterwards can hold larger results. If the field is
     * missing or inaccessible, the exception is logged and the platform size stays.
     */
    private void setCursorLimit() {
        try {
            Field field = null;
            field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 100 * 1024 * 1024);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Turns java.util.logging off for each named logger; passing no names changes nothing.
     */
    private void setLogOff(String... enableClass) {
        for (String className :
                enableClass) {
            java.util.logging.Logger.getLogger(className).setLevel(Level.OFF);
        }
    }


    public static synchronized DocToMeApplication getInstance() {
        return mInstance;
    }

    /**
     * Builds the queue once, with a 10 MB disk cache in the app cache directory, a
     * HurlStack-backed network and 10 dispatcher threads. Later calls return the same queue until
     * cancelPendingRequests() or removeImageLoaderReferences drops it.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            DiskBasedCache cache = new DiskBasedCache(mInstance.getCacheDir(), 10 * 1024 * 1024); // 10MB cap
            BasicNetwork network = new BasicNetwork(new HurlStack());
            mRequestQueue = new RequestQueue(cache, network, 10);
            // Don't forget to start the volley request queue
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    /**
     * Creates the memory cache and the loader together on first use and binds the loader to the
     * shared request queue; the 50 ms batched delay groups image responses that arrive close
     * together into one delivery.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mBitmapMemCache = new BitmapMemCache();
            mImageLoader = new ImageLoader(this.getRequestQueue(), mBitmapMemCache);
            mImageLoader.setBatchedResponseDelay(50);
        }
        return mImageLoader;
    }

    /**
     * Drops both references without stopping the queue, so the next getter call builds a new queue
     * and loader; mBitmapMemCache keeps the old cache until getImageLoader replaces it.
     */
    public void removeImageLoaderReferences() {
        if (mImageLoader != null) {
            mImageLoader = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue = null;
        }
    }

    /**
     * A null or empty tag falls back to TAG; for example, tag "" becomes "DocToMeApplication", so
     * cancelPendingRequests(TAG) reaches it too. Each request gets a 120000 ms timeout, 0 retries
     * and a backoff of 1.0, so a timeout fails at once. Response caching is off, and exceptions
     * are logged instead of thrown.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        try {
            if (getRequestQueue() != null) {
                req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
                req.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIME_OUT,
                        0,
                        1.0F));
                req.setShouldCache(false);
                getRequestQueue().add(req);
                Logger.log("reQUEST TIME :: " + req.getTimeoutMs());
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Unlike the tagged overload, this keeps the request's own retry policy and cache setting and
     * lets exceptions reach the caller.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    /**
     * Cancels only requests whose tag equals the given one; with no queue built there is nothing
     * to cancel.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Stops the dispatcher threads and forgets the queue, so the next getRequestQueue builds a
     * fresh one.
     */
    public void cancelPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so start-up code can load classes from secondary dex
        // files.
        MultiDex.install(this);
    }


    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }


    /**
     * Evicts the bitmap cache if getImageLoader has created it, then clears the Volley disk cache;
     * getRequestQueue builds a queue first if none exists. Failures are logged.
     */
    public void clearCashWithKey() {
        try {
            if (getInstance().getBitmapMemCache() != null) {
                DocToMeApplication.getInstance().getBitmapMemCache().evictAll();
            }
            DocToMeApplication.getInstance().getRequestQueue().getCache().clear();
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Builds trust managers from a null KeyStore, which makes TrustManagerFactory use the
     * platform's default trusted certificates, and wraps the first one as an X509TrustManager that
     * forwards each check unchanged. The wrapper goes into an SSLContext that becomes the
     * HttpsURLConnection default. The host-name verifier is replaced by one that needs both
     * isHostExist and the previous verifier to accept. An exception is logged and the remaining
     * steps are skipped.
     */
    public static void handleSSLHandshake() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            final X509TrustManager origTrustManager = (X509TrustManager) trustManagers[0];

            X509TrustManager x509manager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    origTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    origTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return origTrustManager.getAcceptedIssuers();
                }
            };

            TrustManager[] managers = new TrustManager[]{x509manager};

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, managers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            // Only allowed hosts pass, and their certificate must still match the host name
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> {
                return isHostExist(hostname) && defaultVerifier.verify(hostname, session);
            });
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * A host passes when it contains any listed fragment, or when it is itself contained in
     * "eventgw.twilio.com", the stored calling URL or the live speech server URL. For example,
     * "eventgw" passes through the reverse check, and any host containing "api" passes the first
     * check.
     */
    public static boolean isHostExist(String hostname) {
        Logger.log("isHostExist :: " + hostname);
        return hostname.contains("api") ||
                hostname.contains("api-alpha") ||
                hostname.contains("api-bravo") ||
                hostname.contains("api-charlie") ||
                hostname.contains("api-delta") ||
                hostname.contains("api-staging") ||
                hostname.contains("api-dev2") ||
                hostname.contains("play.google.com") ||
                hostname.contains("reports.crashlytics.com") ||
                hostname.contains("api-qa") ||
                hostname.contains("api-mix") ||
                hostname.contains("api-mu3") ||
                hostname.contains("twilio.com") ||
                hostname.contains("http://drive.google.com/gview?embedded=true&url=") ||
                hostname.contains("settings.crashlytics.com") ||
                "eventgw.twilio.com".contains(hostname) ||
                imAppPrefs.getCallingUrl().contains(hostname) ||
                NuanceConfig.LIVE_SPEECH360_SERVER_URL.contains(hostname)
                || hostname.contains("api.twilio.com")
                || hostname.contains("api-prepod")
                || hostname.contains("in.appcenter.ms")
                || hostname.contains("api-echo")
                || hostname.contains("vimeo")
                || hostname.contains("testchatnet")
                || hostname.contains("speedtest");
    }

    /**
     * Checks only the validity dates of the first certificate in the array; an empty array is
     * ignored. An expired or not-yet-valid certificate shows an alert on the current activity
     * instead of throwing.
     */
    public static void validateCertificate(X509Certificate[] certificate) {
        try {
            if (certificate.length > 0) {
                certificate[0].checkValidity();
            }
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            NetworkUtil.showStatusDialog(mInstance.getCurrentActivity(), "Alert!", "Your SSL Certificate has expired or not valid/trusted.", false);
        }
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MixPanelAPIUtil.getInstance().performEvent(this, "onLowMemory");
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        MixPanelAPIUtil.getInstance().performEvent(this, "onTerminate");
    }

    /**
     * Passes the application instance to AppDataBase, so onCreate must have run first.
     */
    public static AppDataBase getAppDB() {
        return AppDataBase.getAppDatabase(mInstance);
    }


    /**
     * Threads are non-daemon and named TAG + " Cached Executor", and their own handler only logs,
     * so errors escaping these threads skip the app's crash handler. Tasks run through submit keep
     * their exceptions in the Future and never reach this handler.
     */
    private static void initCachedExecutor() {
        CACHED_EXECUTOR_SERVICE = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setName(TAG + " Cached Executor");
            thread.setDaemon(false);
            thread.setUncaughtExceptionHandler((t, ex) -> {
                Logger.log(TAG + "ChatLogs" + t.getName() + " encountered uncaught exception" + ex.getLocalizedMessage());
            });
            return thread;
        });
    }

    /**
     * Asynchronously execute tasks. Method is for running non-blocking ui related tasks
     */
    public static void asyncGo(Runnable runnable) {
        // Rebuilds the pool when it was never built or stopCachedThread has shut it down, so
        // asyncGo keeps working after a stop.
        if (CACHED_EXECUTOR_SERVICE == null || CACHED_EXECUTOR_SERVICE.isShutdown()) {
            initCachedExecutor();
        }
        Future<?> run = CACHED_EXECUTOR_SERVICE.submit(runnable);
        RUNNABLE_TAKS.add(run);
    }

    /**
     * Interrupts every unfinished tracked task, empties the list and shuts the pool down at once;
     * the next asyncGo builds a new pool. Nothing happens when the pool is absent or already shut
     * down, and exceptions are swallowed.
     */
    public static void stopCachedThread() {
        try {
            if (CACHED_EXECUTOR_SERVICE != null && !CACHED_EXECUTOR_SERVICE.isShutdown()) {
                RUNNABLE_TAKS.forEach(new Consumer<Future<?>>() {
                    @Override
                    public void accept(Future<?> run) {
                        if (run != null && !run.isDone()) {
                            run.cancel(true);
                        }
                    }
                });
                RUNNABLE_TAKS.clear();
                CACHED_EXECUTOR_SERVICE.shutdownNow();
            }
        } catch (Exception e) {
            //not needed.
        }
    }


    /**
     * Builds the Socket.IO client for the host stored under "socket_server". A malformed value
     * becomes a RuntimeException, which during onCreate goes to the crash handler installed
     * earlier.
     */
    public void socketIOConnection() {
        {
            try {
                // The notes' real-time host; the setting "socket_server" may name another.
                mSocket = IO.socket(AppPrefs.getHostPreference(this, "socket_server", "https://sio-dev.example/"));
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Null until socketIOConnection has run.
     */
    public Socket getSocket() {
        return mSocket;
    }
}
