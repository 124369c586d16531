/*
 * Refreshes the voice token in the background. onCreate schedules a TimerTask that runs at once
 * and then every 30 minutes. Each run posts to a Handler, requests the capability-token URL with
 * Ion, and reads "token" from the JSON reply. When a token is present and no call is active, it
 * reinitializes TwilioComManager with this service as context. The fetched string is not passed
 * on; it only gates the reinitialization.
 */
package communication.twilio;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.koushikdutta.ion.Ion;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;

public class TwilioTokenRefreshService extends IntentService {
    public static final int DELAY_TIME_MINUTES = 30;

    /**
     * Created without a Looper on the thread that builds the service, the main thread, so the
     * posted work runs there rather than on the Timer's thread.
     */
    private Handler mHandler           = new Handler();   // Android helper to trigger events after time interval
    private Timer   timer              = null;

    public TwilioTokenRefreshService() {
        super(Util.T_SERVICE_TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (timer != null) {
            timer.cancel();
        } else {
            timer = new Timer();            // recreate the timer
        }
        // Fixed-rate scheduling with zero initial delay, so the first refresh happens right after
        // creation.
        timer.scheduleAtFixedRate(new TimeDisplay(), 0, getDelayInMilli());   // refresh now and then every interval
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning without calling super skips IntentService's queueing, so onHandleIntent never
        // receives intents and the service keeps running on the timer.
        return START_STICKY;                    // restart the service if the system kills it
    }


    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which fits in an int before being widened to long.
     */
    public long getDelayInMilli() {
        // the delay between each interval, 30 * m * s * ms = 30 minutes
        return DELAY_TIME_MINUTES * 60 * 1000;
    }

    /**
     * Helper class to define what to do on each interval
     */
    class TimeDisplay extends TimerTask {

        public void run() {
            mHandler.post(() -> {
                String token = AppData.getUserToken();
                String url = Urls.getTwilioCapabilityTokenUrl();
                url = String.format(url, token);
                url = BaseService.getTimeZoneOffSet(url);

                Ion.with(TwilioTokenRefreshService.this).load(url)
                        .asString().setCallback((e, jsonString) -> {
                            // On a network error this run does nothing, and the next tick tries
                            // again.
                            if (e == null) {
                                try {
                                    // Malformed JSON or a missing "token" key throws, and the
                                    // catch below logs it.
                                    JSONObject respObj = new JSONObject(jsonString);
                                    String twilioToken = respObj.getString("token");
                                    Logger.log(TwilioCallingUtil.TWILIO_TAG + "token refresh");

                                    // Reinitialization is skipped while isInCall() reports a call,
                                    // or when the token fails TextUtils' validity check.
                                    if(!TwilioComManager.getInstance().isInCall() && TextUtils.isValidValues(twilioToken)) {
                                        TwilioComManager.getInstance().initializeTwilioInstance(TwilioTokenRefreshService.this);
                                    }
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                            }
                        });
            });
        }
    }
}
