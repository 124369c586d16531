/*
 * Handles an incoming GCM push intent on a worker thread and turns it into a status-bar
 * notification. Handling stops early when the stored user token is "0" or when the payload carries
 * a qbNotificationType field. Send-error and deleted messages go straight to sendNotification.
 * Normal messages first fetch badge counts so the text shows the fresh count, then broadcast
 * "MyGCMMessageReceived". After the type checks, the wakeful intent is completed so the receiver's
 * wake lock is released.
 */
package activities;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import communication.util.ChatUtils;

import models.NotificationBadge;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.Urls;
import util.utilities.volley.ServiceUtil;

public class GCMNotificationIntentService extends IntentService {

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onHandleIntent(Intent intent) {

		String userToken = AppData.getUserToken();
		if (userToken.equals("0")) {
			return;
		}

		// A null or empty bundle skips all handling and goes straight to completing the wakeful
		// intent.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(GCMNotificationIntentService.this);
		String messageType = gcm.getMessageType(intent);
		if (extras != null && !extras.isEmpty()) {
			JSONObject qbData = ChatUtils.isNotifyFromQB(extras);
			if (qbData != null) {
				if (qbData.has("qbNotificationType")) {
					return;
				}
			}
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification(getBaseContext(), extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(getBaseContext(), extras);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Network call; fine here because this runs off the main thread. The counts come first,
				// so that the notification tells the user's unread count.
				performBadgeService(this);
				sendNotification(getBaseContext(), extras);
				Intent lastPonse = new Intent("MyGCMMessageReceived");
				sendBroadcast(lastPonse);
			}
			// Emptied after use; every notification path has already read title and message by
			// this point.
			extras.clear();
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}


	/**
	 * Makes a blocking HTTP call with the user token formatted into the badge URL, so it must run
	 * off the main thread. A null result ends quietly. Otherwise the parsed badge replaces the
	 * singleton's data, and the stored notify count changes only when hasNotifications is true.
	 * The broadcast carries only CATEGORY_DEFAULT and no action, and parse errors are logged.
	 */
	public static void performBadgeService(Context applicationContext) {

		String url = String.format(Urls.notificationBadgeUrl(), AppData.getUserToken());

		StringBuilder results = ServiceUtil.getInstance().callServiceWithHttpConnection(url, false);

		if (results == null) {
			return;
		}

		try {
			NotificationBadge notificationBadge = GsonUtil.getGson().fromJson(results.toString(), NotificationBadge.class);

			NotificationBadge instance = NotificationBadge.getInstance();
			instance.setBadgeData(notificationBadge);
			if (notificationBadge.hasNotifications()) {
				DocToMeApplication.prefs.setNotifyCount(notificationBadge.response.data.total_badge);
			}
			Intent intent = new Intent();
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			applicationContext.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	// Shows a notification that opens MainActivity; uses the pushed title and message when there is exactly one notification.
	private static void sendNotification(Context context, Bundle extras) {
		long when = System.currentTimeMillis();
		
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder mBuilder = new Notification.Builder(context);

		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setAutoCancel(false);
		mBuilder.setSound(soundUri);

		mBuilder.setWhen(when);

		// With a stored count of 3 the text is "You have 3 Notification" under "New
		// Notifications"; only at a count of exactly 1 do the pushed title and message replace
		// these, each only when present.
		String message = "You have " + DocToMeApplication.prefs.getNotifyCount()
				+ " Notification";
		int notifyCount = DocToMeApplication.prefs.getNotifyCount();
		String titel = "New Notifications";
		if (notifyCount == 1) {
			if (extras.getString("title") != null)
				titel = "" + extras.getString("title");

			if (extras.getString("message") != null)
				message = "" + extras.getString("message");
		}

		Intent notificationIntent = new Intent(context, MainActivity.class);
		String notifyCountExtra = "" + DocToMeApplication.prefs.getNotifyCount();
		notificationIntent.putExtra("PassingNotificationKey", notifyCountExtra);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
		// always carries the latest count extra.
		int notificationID = 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notificationID, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setContentTitle(titel);
		mBuilder.setContentText(message);
		Notification notification = mBuilder.build();
		// Set after build, this flag makes the notification dismiss on tap despite
		// setAutoCancel(false) above; notify id 0 makes each new notification replace the previous
		// one.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(0, notification);
	}

}
