/*
 * Runs an Android foreground service that keeps a low-priority notification posted and reports
 * whether it is running through the static sServiceStarted flag. onCreate stops the service at
 * once unless a user is logged in and AppData reports a user who is neither parent nor child.
 * Otherwise onStartCommand marks it started and promotes it to the foreground. The flag is cleared
 * again on destroy and when the task is removed, and binding is refused.
 */
package communication.chatEngine;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import communication.gcm.NotificationHelper;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Logger;

public class RoosterConnectionService extends Service {

	private static final String CHAT_INIT_THREAD = "chat_init_thread";
	public static final String TAG = "RoosterConnectionService::: ";
	private static RoosterConnection mConnection;
	/**
	 * Static so other components can check the service state without binding; it is set true in
	 * onCreate and onStartCommand, and false in onDestroy, onTaskRemoved and the rejected branch
	 * of onCreate.
	 */
	public static boolean sServiceStarted = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.log(TAG + "onCreate()");

		if (!DocToMeApplication.isNotLoggedIn() && AppData.getInstance().isUserNotParentNorChild()) {
			sServiceStarted = true;
		} else {
			sServiceStarted = false;
			stopSelf();
			stopForeground(true);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log(TAG + "onStartCommand()");

		sServiceStarted = true;

		startNotification(); // This starts a foreground notification that appears on the top of the notification bar.

		return START_STICKY; // Next time the system restarts the service again, it will call onStartCommand, but the intent will be null
	}

	private void startNotification() {
		String channelId = NotificationHelper.getChannel();

		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle("Test Chat Notif"); // This should be in strings.xml
		builder.setContentText("Chat Connected"); // This should be in strings.xml

		PendingIntent pendingIntent = createOpenConversationsIntent();
		if (pendingIntent != null) {
			builder.setContentIntent(pendingIntent);
		}
		builder.setWhen(0);
		builder.setChannelId(channelId);
		builder.setPriority(Notification.PRIORITY_MIN);
		builder.setSmallIcon(R.drawable.chat_notification);
		NotificationManager mNotificationManager = NotificationHelper.getNotificationService(this);
		// The channel for channelId is set up through NotificationHelper before startForeground
		// posts the notification under the fixed id 14010.
		NotificationHelper.setForOreo(this, mNotificationManager, channelId);
		startForeground(14010, builder.build());
	}

	@Override
	public void onDestroy() {
		Logger.log(TAG + "onDestroy()");
		sServiceStarted = false;
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		sServiceStarted = false;
	}

	private PendingIntent createOpenConversationsIntent() {
		try {
			return PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported
		return null;
	}
}
