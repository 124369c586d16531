package activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import util.utilities.AppData;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//when not signin don't handle notification
		if(AppData.getUserToken().equals("0")) 
			return;
		
		// The explicit component sends the broadcast to GCMNotificationIntentService; the wakeful
		// start holds a wake lock until that service releases it.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		
	}
}
