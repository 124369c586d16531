/*
 * Handles the decline action from an incoming-call notification. It marks the call as rejected,
 * relays a local "incoming_call_decline" broadcast and resets incoming state. It then posts the
 * reject for the caller taken from the intent and stops the incoming-call service. Any other
 * action is ignored.
 */
package talleVia.utils;

import activities.DocToMeApplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import talleVia.models.IncomingCall;

import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;

public class CallNotifIntentReceiver extends BroadcastReceiver {
    public CallNotifIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("CallNotifIntentReceiver onReceive");

        if(intent.getAction() != null && TextUtils.areTwoStringEqual(intent.getAction(),"incoming_call_decline")){
            OpenVidManager.getInstance().setIsCallReject(true);
            // popIncomingPending is set only when the preferences report a locked screen.
            if(DocToMeApplication.prefs.getScreenLocked()){

                OpenVidManager.getInstance().popIncomingPending = true;
            }
            LocalBroadcastUtil.sendBroadcast(context, "incoming_call_decline");

            OpenVidManager.getInstance().restIncoming();
            // The no-argument Handler posts to the current thread's looper, so the reject runs
            // only after the rest of onReceive, including stopIncomingCallService. It is skipped
            // when the intent carries no "call_from" extra.
            new Handler().post(() -> {
                IncomingCall call = (IncomingCall) intent.getSerializableExtra("call_from");

                if (call != null) {
                    Logger.log("IncomingCall R :: 1");
                    CallingUtil.getInstance().performRejectCall(context, call, null);
                }
            });

            OpenVidManager.getInstance().stopIncomingCallService(context);

        }
    }
}
