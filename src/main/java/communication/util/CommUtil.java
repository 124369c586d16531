package communication.util;

import android.content.Context;

import communication.ComManager;
import communication.twilio.TwilioComManager;

/**
 * Call state across the app's three kinds of call.
 */
public class CommUtil {

    /**
     * True during a phone (Twilio) call, a video visit, or a chat video call.
     */
    public static boolean isInAnyCall(Context context) {
        return TwilioComManager.getInstance().isInCall()
                || talleVia.utils.CallingUtil.getInstance().isUserInCall()
                || ComManager.getInstance(context).getCallGroup().isOnVideoCallScreen;
    }
}
