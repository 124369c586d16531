/*
 * On each broadcast, registers a new phone-state listener for call-state changes with the
 * telephony service, after storing the context in a static field and resetting the flag; the
 * listener's callback has an empty body.
 */
package activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import util.utilities.Logger;

public class IncomingCallReceiver extends BroadcastReceiver {
	/**
	 * Static, so every instance of the receiver shares it and each broadcast overwrites it.
	 */
	private static Context mContext=null;
	private boolean mIsMicChanged=false;
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mContext = context;
        mIsMicChanged = false;
        MyPhoneStateListener phoneListener = new MyPhoneStateListener();

        // The listener is registered only if a telephony service is returned.
        if (tm != null){
            try {
                tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            }catch(Exception e){
            	Logger.logException(e);
            }

        }//if
	}

    private static class MyPhoneStateListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        }
    }

}//public class
