/*
 * Drives the app's video-call lifecycle through one eagerly created singleton. It fetches a call
 * token and then opens the call screen, and it sends the join, leave, ping, check-in, check-out,
 * reject, invite and call-time requests to the backend. Each request builds its body from call
 * state held in OpenVidManager and the user token from AppData, then posts through BaseService
 * with the name of a public callback. That callback stores the reply in a shared model singleton
 * and then notifies a listener. Many requests share one listener field, so a newer request
 * replaces the listener of one still pending. Three java.util.Timer fields drive a session ping, a
 * per-second patient call timer and a call-out timer, while the top "return to call" strip, the
 * floating VoIP service and a screen wake lock are also switched from here.
 */
package talleVia.utils;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import communication.ComManager;
import communication.OnChatDialogListener;
import communication.fragments.TwilioCallingFragment;
import communication.interfaces.CallTimeListener;
import communication.models.CallInProgressModel;
import communication.models.ChatDialog;
import communication.models.IMUser;
import communication.twilio.TwilioComManager;
import communication.util.IMUtil;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import models.CallTimeModel;
import models.GeneralModel;
import models.UploadFileModel;

import talleVia.CallFragment;
import talleVia.interfaces.OnLoadDataListener;
import talleVia.models.AddSessionDataModel;
import talleVia.models.CheckInRoomModel;
import talleVia.models.IncomingCall;
import talleVia.models.JoinSessionModel;
import talleVia.models.LeaveSessionModel;
import talleVia.models.PingDataModel;
import talleVia.models.SearchRoomModel;
import talleVia.models.TeleMParticipants;
import talleVia.models.TokenModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import garvavo.room.models.AddGarvavoSessionDataModel;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class CallingUtil
{
	/**
	 * Direction values passed into CallFragment.getInstance and matched by the isDirection
	 * helpers; the strip tap uses DIRECTION_MAIN_ACTIVITY and setDataAndStartCall uses
	 * DIRECTION_SESSION_DETAIL.
	 */
	public static final String DIRECTION_MAIN_ACTIVITY = "direction_main_activity";
	public static final String DIRECTION_WAITING_FRAG = "direction_waiting";
	public static final String DIRECTION_SESSION_DETAIL = "direction_session_detail";
	public static final String DIRECTION_SESSION_INSTANT = "direction_instant_session";
	public static final String DIRECTION_CHECK_IN_FRAG = "direction_checkin";
	public static final String BLUETOOTH = "BlueTooth";
	public static final String HEADSET = "Headset";
	public static final String SPEAKER = "Speaker";
	/**
	 * JSON key under which getToken sends the session id, after any part before a slash has been
	 * removed.
	 */
	private static final String MID = "mid";
	public static final String DIALOG_ID = "dialog_id";
	public static final String VEZO_ID = "vezo_id";
	public static final String DEVICE_INFO = "device_info";
	private static final String STREAM_ID = "stream_id";
	private static final String USER_NAME = "user_name";
	private static final String UPDATE_STATUS = "update_status";
	public static final String UUID = "uuid";
	public static final String ID = "id";
	public static final String SESSION_LIST = "Session List";
	public static final String GARVAVO_CHECKED_IN_OUT = "GarvavoCheckInOut";
	public static final String DIRECT_CHAT_INTERNAL = "DirectionMembersChat";
	public static final String UPDATE_PING_FOR_CALL = "update_ping_for_call";
	public static final String IS_CHECKED_IN = "is_checked_in";
	public static final String ACTION_OPEN_INPROGRESS_CALL = "action_open_call_inprogress";
	public static final String ACTION_FCM_TOKEN = "fcm_token_refresh";
	public static final String CALL_IN_PROGRESS_ACTION = "call_in_progress_action";
	public static final String ACTION_INCOMING_CALL_IGNORED = "action_incoming_call_ignored";
	public static final String CALL_LEAVE_ACTION = "Leave_Call_Action";
	public static final String SESSION_DETAIL = "Session Details";

	public static final String INTERNET_ERROR_MSG = "Call disconnected due to network failure.";
	public static final String INVITE_URL_COPIED = "Invite URL Copied!";
	public static final String START = "Start";
	private static final String SESSION_STARTED_IN_THIS_CALL = "session_started_in_this_call";
	public static final String SHARE_LINK = "Share link!";
	private static final String ALREADY_END_MSG = "Session already finished";
	private static final String TAG = "Calling Util::: ";
	/**
	 * Fragment tag used to find an existing CallFragment in the back stack when the top strip is
	 * tapped.
	 */
	public static final String CALL_TAG_NAME = CallFragment.class.getName();
	public static String SESSION_ID = "session_id";
	public static final String LEAVE_CALL_MSG = "Leaving call, please wait.";
	public static final String VISIT_URL_KEY = "visit_url_key";
	public static final String SECURE_CONNECTION_MESSAGE = "Establishing a secure connection, please stay with us";
	public static final String PROVIDER_CALL_IN_PROGRESS = "A call is already in progress. Please end or leave the call and try again…";
	public static final String VEZO_CALL_IN_PROGRESS = "A vezo call is already in progress. Please end or leave the call and try again…";

	public static final String CALL_STATUS_IN_PROGRESS = "in-progress";
	public static final String CALL_STATUS_COMPLETED = "completed";

	// NOTIFICATION ACTIONS
	public static final String ACTION_INCOMING_CALL_ACCEPT = "incoming_call_accept";
	public static final String ACTION_INCOMING_CALL_DECLINE = "incoming_call_decline";
	public static final String ACTION_CALL_END = "end_call";
	public static final String ACTION_TOGGLE_MIC = "toggle_mic";
	public static final String ACTION_CHANGE_SPEAKER = "change_speaker";
	public static final String ACTION_VEZO_CALL = "action_vezo_call";
	public static final String ACTION_SESSION_CREATED = "action_session_created";
	public static final String ACTION_VEZO_CALL_INCOMING = "action_vezo_call_incoming";
	public static final String INTENT_HANGUP_CALL = "hangup";

	public static final String FROM_JID = "from_jid";
	public static final String TO_JID = "to_jid";
	public static final String CALLER_HOST_NAME = "caller_host_name";
	public static final String VISIT_KEY = "visit_key";
	public static final String WAITING_KEY = "waitingPrefKey";
	public static final String CHAT_TYPE = "chatTypeKey";
	public static final String EX_TYPE = "external";
	public static final String IN_TYPE = "internal";
	public static final String CONSENT_KEY = "consentKey";
	public static final String CONSENT_SIGNED = "consent_signed";
	public static final String GARVAVO_CALL_OPTION = "garvavoCallOption";
	public static final String GARVAVO_CHAT_OPTION = "garvavoChatOption";
	public static final String GARVAVO_USER_STATUS = "garvavoUserStatusUpdate";
	public static final String PUSH_TOKEN_KEY = "push_token";
	public static final String INCOMING_CALL_ACTION = "INCOMING_CALL_ACTION";

	public static final String DIRECT_CALL_STARTED = "direct_call_started";
	public static final String DIRECT_CHAT_SENT = "direct_chat_sent";
	public static final String GARVAVO_CALL_SELF_PUSH = "garvavo_call_self_push";
	public static final String GARVAVO_CALL_SELF_CANCEL = "garvavo_call_cancelled";
	public static final String GARVAVO_USER_ADDED_TO_ROOM = "garvavo_user_added_to_room";
	public static final String GARVAVO_USER_REMOVED_FROM_ROOM = "garvavo_user_removed_from_room";
	public static final String GARVAVO_CHAT_SENT = "garvavo_chat_sent";
	public static final String GARVAVO_VISITOR_ADDED_DATA = "garvavo_visitor_added_data";

	public static final String GARVAVO_CALL_JOINED = "garvavo_call_joined";
	public static final String GARVAVO_CALL_LEFT = "garvavo_call_left";
	public static final String GARVAVO_CALL_FINISHED = "garvavo_call_finished";
	public static final String GARVAVO_CALL_CHECKED_IN = "garvavo_call_checked_in";
	public static final String GARVAVO_CALL_CHECKED_OUT = "garvavo_call_checked_out";
	public static final String GARVAVO_USER_STATUS_UPDDATE = "garvavo_user_status_updated";
	public static final String GARVAVO_CALL_STARTED = "garvavo_call_started";
	public static final String GARVAVO_VISIT_NOTES_ADDED = "garvavo_visit_notes_added";

	/**
	 * Read and cleared by isNegativeCode: when set, a "Session already finished" reply also stops
	 * the floating VoIP service, and the flag is reset so that happens once.
	 */
	public boolean endCallFormNotify = false;
	/**
	 * JSON key that carries the FCM token in updateFcmForProvider.
	 */
	public static final String FCM_ID = "fcm_id";

	/**
	 * Created eagerly, and the private constructor keeps every caller on this one object, so all
	 * listener, timer and view fields are shared across the app.
	 */
	private static final CallingUtil instance = new CallingUtil();
	/**
	 * JSON key for the platform field; the join and check-in requests send it with the value
	 * "android".
	 */
	private String PLATFORM = "platform";
	/**
	 * Holds leaveSession's leaveCheck until leaveSessionCallback, which resets the checkout flag
	 * only when it was false.
	 */
	private boolean mLeaveDataCheck = false;
	/**
	 * Listener for the token, join, leave, search-room, check-in, check-out-room and reject
	 * requests. Each of those overwrites it, so if two overlap only the one started last is
	 * notified.
	 */
	private OnLoadDataListener mDataLoadListener;
	/**
	 * Separate OnDoneListener used only by performCheckout and checkOutCallback.
	 */
	private OnDoneListener mLoadDataListener;
	/**
	 * Ping listener kept apart from mDataLoadListener, so the periodic pings never replace the
	 * listener of another request.
	 */
	private OnLoadDataListener mPingServiceListener;
	/**
	 * Listener for the FCM update, cleared by updateFcmCallback after it first fires.
	 */
	private OnLoadDataListener mUpdateFcmListener;

	private CallingUtil()
	{
	}

	public static CallingUtil getInstance()
	{
		return instance;
	}

	/**
	 * When a call is already running, CallFragment is reopened at once without a new token.
	 * Otherwise a full-screen loading view is shown and a token is fetched, and the lambda runs
	 * from getTokenCallback. A valid code opens CallFragment; any other code toasts the server
	 * message and dismisses the loading view.
	 */
	public static void handleCallDirection(FragmentActivity act, String direction, String patUserName, String sessionId, String visitKey, String vezoId)
	{
		if (getInstance().isUserInCall())
			BaseActivity.replaceFragmentByTag(act, CallFragment.getInstance(direction, patUserName, sessionId, vezoId));
		else
		{
			ServiceProgressDialog.showFullScreenLoading(act, SECURE_CONNECTION_MESSAGE);
			getInstance().getToken(act, sessionId, vezoId, visitKey, () ->
			{
				// Concatenating with "" turns the code into a string whatever its type, so a null
				// code becomes "null" before validation and the "-404" comparison.
				String CODE = TokenModel.getInstance().response.code + "";
				if (ServiceUtil.isValidCode(CODE))
				{
					// While the device is locked or the app is backgrounded, OpenVidManager
					// records that the video screen is pending; the fragment is replaced either
					// way.
					if (DocToMeApplication.prefs.getScreenLocked() || DocToMeApplication.prefs.isAppInBackground())
						OpenVidManager.getInstance().isVideoScreenPending = true;
					BaseActivity.replaceFragmentByTag(act, CallFragment.getInstance(direction, patUserName, sessionId, vezoId));
				}
				else if (CODE.equalsIgnoreCase("-404"))
				{
					ToastUtil.getInstance().showToastMsg(act, ServiceUtil.getServiceMsg(TokenModel.getInstance().response.message));
					ServiceProgressDialog.dismissFullScreenDialog();
				}
				else
				{
					ToastUtil.getInstance().showToastMsg(act, ServiceUtil.getServiceMsg(TokenModel.getInstance().response.message));
					ServiceProgressDialog.dismissFullScreenDialog();
				}
			});
		}
	}

	/**
	 * Wake lock created by putScreenOnFlag and released by clearScreenOnFlag; it stays null until
	 * putScreenOnFlag first succeeds.
	 */
	private PowerManager.WakeLock mScreenLock;

	public void putScreenOnFlag(Context context)
	{
		try
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm != null)
			{
				// FULL_WAKE_LOCK keeps the screen fully on, ACQUIRE_CAUSES_WAKEUP turns it on when
				// acquired, and ON_AFTER_RELEASE keeps it on briefly after release. acquire() is
				// given no timeout, so the lock is held until clearScreenOnFlag releases it.
				mScreenLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
				if (mScreenLock != null)
					mScreenLock.acquire();
			}
		}
		catch (Exception ex)
		{
			// Any exception is logged and the call goes on without a wake lock.
			Logger.logException(ex);
		}
	}

	public void clearScreenOnFlag()
	{
		if (mScreenLock != null)
		{
			try
			{
				// WakeLock.release throws a RuntimeException when the lock is no longer held, for
				// example on a second call here; the empty catch lets repeat calls pass quietly.
				mScreenLock.release();
			}
			catch (Throwable th)
			{
			}
		}
	}

	/**
	 * For retrieving the token
	 */
	private void getToken(FragmentActivity act, String sessionId, final String vezoId, String visitKey, OnLoadDataListener dataLoadListener)
	{
		try
		{
			try
			{
				// A session id such as "abc/123" is cut to its second part, "123". For "abc/",
				// split drops the trailing empty part, so index 1 throws; the inner catch logs it
				// and sessionId keeps its original value.
				if (TextUtils.isValidValues(sessionId) && sessionId.contains("/"))
				{
					String[] spiltValue = sessionId.split("/");
					sessionId = spiltValue[1];
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}

			// Stored before posting so that getTokenCallback can notify the caller;
			// handleCallDirection passes the lambda that opens the call screen.
			mDataLoadListener = dataLoadListener;
			final BaseService service = new BaseService(act);
			final JSONObject jsonBody = new JSONObject();
			jsonBody.put(MID, sessionId);
			jsonBody.put(VISIT_KEY, visitKey);
			jsonBody.put(VEZO_ID, vezoId);
			jsonBody.put(DIALOG_ID, OpenVidManager.getInstance().getDialogID());
			String tempUrl = AppUrls.getTokenUrl();
			// Logged-in users append their token to the URL as an extra query parameter; guests
			// post without it.
			if (DocToMeApplication.isLoggedIn())
				tempUrl += "&token=" + getUserToken();
			final String url = tempUrl;
			// The reply is parsed into the TokenModel singleton and handed to getTokenCallback,
			// which is named here by string.
			service.postWithJson(url, jsonBody, new CallBack(this, "getTokenCallback"), TokenModel.getInstance(), false);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Does not check the response code itself; the listener stored by getToken reads the code from
	 * TokenModel after this copy.
	 */
	public void getTokenCallback(Object caller, Object data)
	{
		TokenModel.getInstance().setList((TokenModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * The body comes entirely from OpenVidManager, so startCall or setDataAndStartCall must
	 * already have stored the visit key, vezo id and user name. The dialog id goes out both as
	 * to_jid and as dialog_id, and the user's own jid as from_jid.
	 */
	public void joinSession(Context act, OnLoadDataListener dataLoadListener)
	{
		try
		{
			Logger.log(TAG + "joinSession");
			mDataLoadListener = dataLoadListener;
			final BaseService service = new BaseService(act);
			final JSONObject jsonBody = new JSONObject();
			jsonBody.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
			jsonBody.put(TO_JID, OpenVidManager.getInstance().getDialogID());
			jsonBody.put(FROM_JID, IMUtil.getUserJid());
			jsonBody.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
			jsonBody.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
			// Sent as 1 only when the token reply says the session started in this call; otherwise
			// the key is left out.
			if (TokenModel.getInstance().isSessionStartedInCall())
				jsonBody.put(SESSION_STARTED_IN_THIS_CALL, 1);
			jsonBody.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
			jsonBody.put(ID, OpenVidManager.getInstance().getVisitorId());
			jsonBody.put(STREAM_ID, OpenVidManager.getInstance().getStreamId());
			jsonBody.put(DIALOG_ID, OpenVidManager.getInstance().getDialogID());
			jsonBody.put(CONSENT_SIGNED, OpenVidManager.getInstance().getConsentSigned());
			jsonBody.put(PLATFORM, "android");
			// String.format places the user token, or "" for guests, into the join URL template.
			final String access = DocToMeApplication.isLoggedIn() ? getUserToken() : "";
			final String url = String.format(AppUrls.joinSessionUrl(), access);

			service.postWithJson(url, jsonBody, new CallBack(this, "joinSessionCallback"), JoinSessionModel.getInstance(), false);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * For logged-in users, the visitor id and uuid from the reply are saved; leave, ping and
	 * check-out send them back later. A negative "Session already finished" reply is toasted by
	 * isNegativeCode before the listener runs.
	 */
	public void joinSessionCallback(Object caller, Object data)
	{
		JoinSessionModel.getInstance().setList((JoinSessionModel) data);
		if (DocToMeApplication.isLoggedIn())
		{
			OpenVidManager.getInstance().setVisitorID(JoinSessionModel.getInstance().getID());
			OpenVidManager.getInstance().setVisitorUUID(JoinSessionModel.getInstance().getUUID());
		}
		isNegativeCode(JoinSessionModel.getInstance().response.code, JoinSessionModel.getInstance().response.message);

		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * A leaveCheck of false sets OpenVidManager's checkout flag now and makes leaveSessionCallback
	 * reset it, while true leaves the flag untouched. update_status 1 is sent only when newCall is
	 * set on OpenVidManager.
	 */
	public void leaveSession(Context act, boolean leaveCheck, OnLoadDataListener dataLoadListener)
	{
		try
		{
			mDataLoadListener = dataLoadListener;
			mLeaveDataCheck = leaveCheck;

			if (!leaveCheck)
				OpenVidManager.getInstance().setCheckoutCheck();

			final BaseService service = new BaseService(act);
			final JSONObject jsonBody = new JSONObject();
			jsonBody.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
			jsonBody.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
			jsonBody.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
			if (OpenVidManager.getInstance().newCall)
				jsonBody.put(UPDATE_STATUS, 1);
			jsonBody.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
			jsonBody.put(ID, OpenVidManager.getInstance().getVisitorId());
			jsonBody.put(DIALOG_ID, OpenVidManager.getInstance().getDialogID());

			final String access = DocToMeApplication.isLoggedIn() ? getUserToken() : "";
			final String url = String.format(AppUrls.leaveSessionUrl(), access);

			service.postWithJson(url, jsonBody, new CallBack(this, "leaveSessionCallback"), LeaveSessionModel.getInstance(), false);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * The listener runs first, and only then are the ping timer stopped and the checkout and
	 * incoming state reset. Listener code therefore still sees the old flags.
	 */
	public void leaveSessionCallback(Object caller, Object data)
	{
		LeaveSessionModel.getInstance().setList((LeaveSessionModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();

		stopCallTimer();
		if (!mLeaveDataCheck)
			OpenVidManager.getInstance().resetCheckoutCheck();
		OpenVidManager.getInstance().restIncoming();

		isNegativeCode(LeaveSessionModel.getInstance().response.code, LeaveSessionModel.getInstance().response.message);
	}

	/**
	 * For session calls the ping period comes from the token reply; otherwise it is 60 seconds. A
	 * period of 30 sends a first ping at once and then one every 30000 ms. A timer already
	 * running, or a period of 0 or less, leaves things unchanged. For non-session calls the timer
	 * runs, but performPing returns at once.
	 */
	public void startCallTimer(Context act)
	{
		// Saved for CallTimerTask, which pings with this context from the timer thread.
		mContext = act;
		int pingTime;
		if (isSessionCall())
			pingTime = TokenModel.getInstance().getPingTime();
		else
			pingTime = 60;

		if (mTimer != null || pingTime <= 0)
			return;

		try
		{
			mTimer = new Timer();
			CallTimerTask task = new CallTimerTask();
			// A delay of 0 sends the first ping immediately, and the period is multiplied by 1000
			// to get milliseconds.
			mTimer.scheduleAtFixedRate(task, 0, pingTime * 1000);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public boolean isSessionCall()
	{
		return OpenVidManager.getInstance().isSessionCall;
	}

	public String getCallInProgressText()
	{
		String msg = isSessionCall() ? VEZO_CALL_IN_PROGRESS : PROVIDER_CALL_IN_PROGRESS;
		return msg;
	}

	/**
	 * Starts a ping from the Timer's background thread, using the context saved by startCallTimer
	 * and no listener.
	 */
	private class CallTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			CallingUtil.getInstance().performPing(mContext, null);
		}
	}

	private Timer mTimer;

	/**
	 * Cancels the timer and nulls it, so a later startCallTimer can schedule a new one.
	 */
	public void stopCallTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	private Context mContext;

	/**
	 * isFromChat swaps the search-room URL for the visit-key URL, and both are formatted with the
	 * vezo id. Either way the reply goes into SearchRoomModel and the shared listener is notified.
	 */
	public void performSearchRoom(FragmentActivity act, String vezoId, boolean isFromChat, boolean showProgress, OnLoadDataListener dataLoadListener)
	{
		try
		{
			mDataLoadListener = dataLoadListener;
			BaseService service = new BaseService(act);
			String url = String.format(AppUrls.searchRoomUrl(), vezoId);

			if (isFromChat)
				url = String.format(AppUrls.getVisitKeyUrl(), vezoId);

			service.get(url, new CallBack(this, "roomAvailableCallback"), SearchRoomModel.getInstance(), showProgress);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public void roomAvailableCallback(Object caller, Object data)
	{
		SearchRoomModel.getInstance().setList((SearchRoomModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * The request waits for the FCM token. An empty or invalid token is only logged, so no request
	 * is made and the listener is never called. The token is sent nested as
	 * device_info.push_token, with the uploaded attachment id as profile_uuid.
	 */
	public void performCheckInRoom(FragmentActivity act, String vezoId, String visitKey, String patName, OnLoadDataListener dataLoadListener)
	{
		getInstance().getFcmToken(fcmToken ->
		{
			if (!TextUtils.isValidValues(fcmToken))
			{
				Logger.log("Invalid FCM Token");
				return;
			}
			try
			{
				this.mDataLoadListener = dataLoadListener;
				BaseService service = new BaseService(act);
				JSONObject jsonBody = new JSONObject();
				jsonBody.put(VISIT_KEY, visitKey);
				jsonBody.put(VEZO_ID, vezoId);
				jsonBody.put(USER_NAME, patName);
				jsonBody.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
				jsonBody.put(PLATFORM, "android");
				jsonBody.put("profile_uuid", UploadFileModel.getInstance().getAttachmentId());

				JSONObject json = new JSONObject();
				json.put(PUSH_TOKEN_KEY, fcmToken);
				jsonBody.put(DEVICE_INFO, json);
				String url = AppUrls.checkInRoomUrl();
				service.postWithJson(url, jsonBody, new CallBack(this, "checkInRoomCallback"), CheckInRoomModel.getInstance(), false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}

		});
	}

	/**
	 * OpenVidManager is cleared before the reply is stored, so the listener sees cleared call
	 * state.
	 */
	public void checkInRoomCallback(Object caller, Object data)
	{
		OpenVidManager.getInstance().onClear();
		CheckInRoomModel.getInstance().setList((CheckInRoomModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * Marks a new, non-session call for the dialog and stops any call-out timer. With
	 * isCallFromPrefs it joins the call listed in CallInProgressModel, using that entry's visit
	 * key and an empty URL and vezo id; when no entry matches the dialog, nothing more happens.
	 * Otherwise it shows a progress hud and posts a new session listing the invited jids, and
	 * callStartCallBack starts the call.
	 */
	public void startProviderCall(FragmentActivity act, ChatDialog dialog, String patPid, boolean isCallFromPrefs)
	{
		try
		{
			OpenVidManager.getInstance().setCallDialog(dialog);
			OpenVidManager.getInstance().setDialogID(dialog.getId());
			OpenVidManager.getInstance().setPId(patPid);
			OpenVidManager.getInstance().newCall = true;
			OpenVidManager.getInstance().isSessionCall = false;
			getInstance().stopCallOutTimer();

			OpenVidManager.getInstance().setFromJid(dialog.getId());

			// This is incoming call , so join call by taking data from
			// active call list
			if (isCallFromPrefs)
			{
				if (CallInProgressModel.getInstance().isValidData() && CallInProgressModel.getInstance().getDialog(dialog.getId()) != null)
				{
					setDataAndStartCall(act, CallInProgressModel.getInstance().getDialog(dialog.getId()).visitKey, "", "");
				}
			}
			else
			{
				ServiceProgressDialog.showProgressHud(act);
				String url = String.format(AppUrls.getTeleMSaveUrl(), getUserToken());
				// Saved for callStartCallBack, which reaches the activity only through this field.
				mActivity = act;
				BaseService service = new BaseService(act);
				JSONObject jsonBody = new JSONObject();
				jsonBody.put(DIALOG_ID, dialog.getId());
				jsonBody.put("title", dialog.getName());
				jsonBody.put("datetime", DateTimeUtil.getCurrentDateTimeSS());
				jsonBody.put("user_id", AppData.getUserId());

				JSONArray array = new JSONArray();
				// A group dialog lists each calling opponent's jid, while a one-to-one dialog
				// sends the dialog id itself as the only jid.
				if (dialog.isGroupChat())
				{
					List<IMUser> tempListtemp = IMUtil.getCallingOpponents(dialog);
					for (IMUser user : tempListtemp)
					{
						JSONObject ob = new JSONObject();
						ob.put("jid", user.getJid());
						array.put(ob);
					}

				}
				else
				{
					JSONObject ob = new JSONObject();
					ob.put("jid", dialog.getId());
					array.put(ob);
				}

				jsonBody.put("providers", array);

				service.postWithJson(url, jsonBody, new CallBack(this, "callStartCallBack"), AddSessionDataModel.getInstance(), false);
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	private FragmentActivity mActivity;

	/**
	 * The hud is dismissed before the activity check, so it closes even when no activity was
	 * saved. A valid code with valid data starts the call with the returned visit key, visit URL
	 * and vezo id; otherwise the server message is toasted.
	 */
	public void callStartCallBack(Object caller, Object data)
	{
		AddSessionDataModel.getInstance().setList((AddSessionDataModel) data);
		ServiceProgressDialog.dismissProgressHud();
		if (mActivity == null)
			return;

		if (ServiceUtil.isValidCode(AddSessionDataModel.getInstance().response.code) && AddSessionDataModel.getInstance().isValidData())
		{
			setDataAndStartCall(mActivity, AddSessionDataModel.getInstance().getVisitKey(), AddSessionDataModel.getInstance().getVisitUrl(), AddSessionDataModel.getInstance().getVezoId());
		}
		else
			ToastUtil.getInstance().showToastMsg(mActivity, ServiceUtil.getServiceMsg(AddSessionDataModel.getInstance().response.message));
	}

	public String getUserToken()
	{
		return AppData.getUserToken();
	}

	private TextView mTopCallStripTv;

	/**
	 * Must run before the show and hide methods, since both do nothing while the strip view is
	 * null. A tap hides the strip and opens the Twilio call screen when a Twilio call is active,
	 * and CallFragment otherwise. If that fragment is already in the back stack it is popped back
	 * to; a new one is created only when it is absent.
	 */
	public void handleTopStrip(final BaseActivity baseActivity)
	{
		mTopCallStripTv = (TextView) baseActivity.findViewById(R.id.returnToCallTv);

		mTopCallStripTv.setOnClickListener(v ->
		{
			hideTopCallStrip();
			if (isInTwillioCall())
			{
				if (Util.isFragInStack(baseActivity, TwilioCallingFragment.class.getName()))
					Util.popupUntilPassingFragment(baseActivity, TwilioCallingFragment.class.getName());
				else
					BaseActivity.replaceFragmentByTag(baseActivity, TwilioCallingFragment.newInstance());
			}
			else
			{
				if (Util.isFragInStack(baseActivity, CALL_TAG_NAME))
					Util.popupUntilPassingFragment(baseActivity, CALL_TAG_NAME);
				else
					BaseActivity.replaceFragmentByTag(baseActivity, CallFragment.getInstance(DIRECTION_MAIN_ACTIVITY, OpenVidManager.getInstance().getPatUserName(),
							OpenVidManager.getInstance().getSessionId(), OpenVidManager.getInstance().getVezoId()));
			}
		});
	}

	/**
	 * The strip is shown only during an app call or a Twilio call. The change is posted to
	 * MainActivity's UI thread, so this may be called from timer threads.
	 */
	public void showTopCallStrip()
	{
		if (mTopCallStripTv != null && (isUserInCall() || isInTwillioCall()) && MainActivity.sMainInstance != null)
		{
			MainActivity.sMainInstance.runOnUiThread(() -> mTopCallStripTv.setVisibility(View.VISIBLE));
		}
	}

	private boolean isInTwillioCall()
	{
		return TwilioComManager.getInstance().isInCall();
	}

	public void hideTopCallStrip()
	{
		if (mTopCallStripTv != null && MainActivity.sMainInstance != null)
			MainActivity.sMainInstance.runOnUiThread(() -> mTopCallStripTv.setVisibility(View.GONE));
	}

	/**
	 * Hides the strip only when neither kind of call is active.
	 */
	public void handleCallStrip()
	{
		if (!isUserInCall() && !isInTwillioCall())
			hideTopCallStrip();
	}

	public void startFloatingVoipService(Context context)
	{
		if (context != null)
			context.startService(new Intent(context, FloatingVoipService.class));
	}

	public void performPing(FragmentActivity activity, OnLoadDataListener dataLoadListener)
	{
		performPing(activity, null, dataLoadListener);
	}

	public void performPing(Context context, OnLoadDataListener dataLoadListener)
	{
		performPing(null, context, dataLoadListener);
	}

	/**
	 * The context is used for the request when the activity is null.
	 */
	public void performPing(FragmentActivity activity, Context context, OnLoadDataListener dataLoadListener)
	{
		// Pings only for session calls; otherwise it returns without notifying the listener.
		if (!isSessionCall())
		{
			return;
		}

		getInstance().getFcmToken(fcmToken ->
		{
			try
			{

				// Set inside the token callback, so it changes only once the FCM token arrives.
				mPingServiceListener = dataLoadListener;
				BaseService service = new BaseService(activity == null ? context : activity);
				JSONObject jsonBody = new JSONObject();
				jsonBody.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
				jsonBody.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
				jsonBody.put(USER_NAME, OpenVidManager.getInstance().getPatUserName());
				jsonBody.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
				jsonBody.put(ID, OpenVidManager.getInstance().getVisitorId());

				// Unlike check-in, a ping is still sent when the FCM token is "".
				final JSONObject json = new JSONObject();
				json.put(PUSH_TOKEN_KEY, fcmToken);
				jsonBody.put(DEVICE_INFO, json);

				final String access = DocToMeApplication.isLoggedIn() ? getUserToken() : "";
				final String url = String.format(AppUrls.pingUrl(), access);

				service.postWithJson(url, jsonBody, new CallBack(this, "pingCallback"), PingDataModel.getInstance(), false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		});
	}

	public void pingCallback(Object caller, Object data)
	{
		PingDataModel.getInstance().setList((PingDataModel) data);
		Logger.log(TAG + "pingCallback");
		if (mPingServiceListener != null)
			mPingServiceListener.onLoadSuccess();
	}

	/**
	 * Overlay permission check; showOverlayPermissionDialog asks for the permission when it is
	 * missing.
	 */
	public static boolean isSystemAlertPermissionGranted(Context context)
	{
		return Settings.canDrawOverlays(context);
	}

	private static void requestSystemAlertPermission(final Activity context, int requestCode)
	{
		if (context == null)
			return;

		final String packageName = context.getPackageName();
		// Opens the system overlay settings screen for this package, and the result returns to the
		// activity with the given request code.
		final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
		context.startActivityForResult(intent, requestCode);
	}

	public void showOverlayPermissionDialog(FragmentActivity act)
	{
		if (!isSystemAlertPermissionGranted(act))
		{
			// Only a "yes" in the information dialog opens the settings screen, with request code
			// 10031.
			DialogUtil.showInformationDialog(act, "Permission required", Constants.INFO_DIALOG_MSG, result ->
			{
				if (result == DialogUtil.CONFIRM_YES)
					requestSystemAlertPermission(act, 10031);
			});
		}
	}

	public static void stopVoipService(Context context)
	{
		Logger.log(TAG + "stopVoipService");
		if (context != null)
		{
			context.stopService(new Intent(context, FloatingVoipService.class));
			Logger.log(TAG + "stopVoipService Stopped");
		}
	}

	/**
	 * The listener always receives a string: the token on success, or "" when the task failed (its
	 * exception is logged) or returned null. Each caller decides whether "" is usable.
	 */
	public void getFcmToken(GetFcmTokenListener listener)
	{
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>()
				{
					@Override
					public void onComplete(@NonNull Task<String> task)
					{
						String fcmToken = "";
						if (!task.isSuccessful())
						{
							Logger.log("getInstanceId failed");
							Logger.logException(task.getException());
						}
						else if (task.getResult() != null)
						{
							fcmToken = task.getResult();
							Logger.log("FCM TOKEN::: received");
						}

						if (listener != null)
							listener.onTokenFetch(fcmToken);
					}
				});
	}

	private interface GetFcmTokenListener
	{
		void onTokenFetch(String fcmToken);
	}

	/**
	 * A null activity returns at once. The rest is posted to the main looper, so this may be
	 * called from any thread. Call data is stored in OpenVidManager before handleCallDirection,
	 * and the in-call pref is cleared so that handleCallDirection takes the token path.
	 */
	public void startCall(FragmentActivity activity, String direction, String newDisplayName, String sessionIdFromSender, String vezoId, String visitKey)
	{
		if (null == activity)
		{
			return;
		}

		new Handler(Looper.getMainLooper()).post(() ->
		{
			OpenVidManager.getInstance().setPatUsername(newDisplayName);
			OpenVidManager.getInstance().setSessionId(sessionIdFromSender);
			OpenVidManager.getInstance().setVisitKey(visitKey);
			OpenVidManager.getInstance().setVezoId(vezoId);

			getInstance().setUserInCall(false);
			handleCallDirection(activity, direction, newDisplayName, sessionIdFromSender, visitKey, vezoId);
		});
	}

	/**
	 * Reuses the call data stored in OpenVidManager; while a call is active, handleCallDirection
	 * reopens the fragment without fetching a new token.
	 */
	public void openInProgressCall(FragmentActivity activity, String direction)
	{
		handleCallDirection(activity, direction, OpenVidManager.getInstance().getPatUserName(), OpenVidManager.getInstance().getSessionId(),
				OpenVidManager.getInstance().getVisitKey(), OpenVidManager.getInstance().getVezoId());
	}

	/**
	 * The dialog id is stored before the async load. Once the dialog loads, the call is marked as
	 * a joined video call (newCall false, not a session call), and startCall runs with the room
	 * session id as both session id and visit key. A load error is ignored, so no call starts.
	 */
	public void startCallFromPrefs(FragmentActivity activity, IncomingCall incomingCall, String direction)
	{
		OpenVidManager.getInstance().setDialogID(incomingCall.dialogId);
		ComManager.getInstance(activity).loadChatWithDialogId(incomingCall.dialogId, new OnChatDialogListener()
		{
			@Override
			public void onChatDialogSuccess(ChatDialog dialog)
			{
				OpenVidManager.getInstance().setCallDialog(dialog);
				OpenVidManager.getInstance().newCall = false;
				OpenVidManager.getInstance().isSessionCall = false;
				OpenVidManager.getInstance().isVideoCall = true;
				CallingUtil.getInstance().stopCallOutTimer();

				CallingUtil.this.startCall(activity, direction, AppData.getInstance().getCurrentUserFullName(), incomingCall.roomSessionId, incomingCall.vezoId, incomingCall.roomSessionId);
			}

			@Override
			public void onChatDialogError(String errorMsg)
			{

			}
		});
	}

	/**
	 * Requests camera, microphone and internet permissions through TedPermission; a denial runs
	 * checkPermissions again, so the prompt appears again.
	 */
	public void checkPermissions(FragmentActivity act)
	{
		if (act == null)
			return;

		PermissionListener permissionlistener = new PermissionListener()
		{
			@Override
			public void onPermissionGranted()
			{
				Logger.log("Calling Util TedPermission onPermissionGranted");
			}

			@Override
			public void onPermissionDenied(List<String> deniedPermissions)
			{
				Logger.log("Calling Util TedPermission onPermissionDenied");
				checkPermissions(act);
			}
		};

		TedPermission.with(act)
				.setPermissionListener(permissionlistener)
				.setDeniedMessage("If you reject permission, you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
				.setPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET)
				.check();
	}

	/**
	 * The body uses the visit key, vezo id and visitor id and uuid stored in OpenVidManager. The
	 * reply is parsed into GeneralModel and the shared listener is notified.
	 */
	public void performCheckOutRoom(FragmentActivity act, boolean showProgress, OnLoadDataListener dataLoadListener)
	{
		try
		{
			mDataLoadListener = dataLoadListener;
			BaseService service = new BaseService(act);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put(VISIT_KEY, OpenVidManager.getInstance().getVisitKey());
			jsonBody.put(VEZO_ID, OpenVidManager.getInstance().getVezoId());
			jsonBody.put(UUID, OpenVidManager.getInstance().getVisitorUUID());
			jsonBody.put(ID, OpenVidManager.getInstance().getVisitorId());
			service.postWithJson(AppUrls.checkOutRoomUrl(), jsonBody, new CallBack(this, "checkOutRoomCallback"), GeneralModel.getInstance(), showProgress);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public void checkOutRoomCallback(Object caller, Object data)
	{
		GeneralModel.getInstance().setList((GeneralModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * Clears the call engine, OpenVidManager and the in-call pref, stops the floating VoIP service
	 * when a context is given, then clears the chat. isUserInCall is false afterwards because the
	 * pref is cleared.
	 */
	public void clearCallData(Context context)
	{
		TalleViaCallEngine.Instance().onClearData();
		OpenVidManager.getInstance().onClear();
		DocToMeApplication.prefs.setUserInCall(false);
		if (context != null)
			stopVoipService(context);

		ChatUtil.getInstance().clearChat();
	}

	/**
	 * The direction helpers compare against the constants above through
	 * TextUtils.areTwoStringEqual.
	 */
	public static boolean isDirectionMainActivity(String direction)
	{
		return TextUtils.areTwoStringEqual(direction, DIRECTION_MAIN_ACTIVITY);
	}

	private static boolean isDirectionCheckIn(String direction)
	{
		return TextUtils.areTwoStringEqual(direction, DIRECTION_CHECK_IN_FRAG);
	}

	public static boolean isDirectionWaiting(String direction)
	{
		return TextUtils.areTwoStringEqual(direction, DIRECTION_WAITING_FRAG);
	}

	public static boolean isDirectionSessionDetail(String direction)
	{
		return TextUtils.areTwoStringEqual(direction, DIRECTION_SESSION_DETAIL);
	}

	/**
	 * Colours the whole text with the given colour resource; below API 25 (N_MR1) the text is
	 * returned without colour.
	 */
	static Spannable getActionText(Context context, String text, int color)
	{
		Spannable spannableText = new SpannableString(text);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			spannableText.setSpan(new ForegroundColorSpan(context.getColor(color)), 0, spannableText.length(), 0);
		return spannableText;
	}

	/**
	 * The incoming and pending-video flags are cleared and the call is marked rejected before the
	 * request is sent, so local state changes even if the request fails. The visit key is the
	 * incoming call's room session id and is left out when the call is null.
	 */
	public void performRejectCall(Context context, IncomingCall incomingCall, OnLoadDataListener dataLoadListener)
	{
		try
		{

			OpenVidManager.getInstance().incomingCallReceived = false;
			OpenVidManager.getInstance().isVideoScreenPending = false;
			OpenVidManager.getInstance().setIsCallReject(true);

			mDataLoadListener = dataLoadListener;

			Logger.log("performRejectCall");
			BaseService service = new BaseService(context);
			JSONObject jsonBody = new JSONObject();
			if (incomingCall != null)
				jsonBody.put(VISIT_KEY, incomingCall.roomSessionId);
			jsonBody.put(DIALOG_ID, OpenVidManager.getInstance().getDialogID());

			final String access = AppData.getUserToken();
			final String url = String.format(AppUrls.cancelUrl(), access);
			service.postWithJson(url, jsonBody, new CallBack(this, "rejectCallback"), GeneralModel.getInstance(), false);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public void rejectCallback(Object caller, Object data)
	{
		GeneralModel.getInstance().setList((GeneralModel) data);
		if (mDataLoadListener != null)
			mDataLoadListener.onLoadSuccess();
	}

	/**
	 * Moves the task to the back only while the keyguard restricts input; otherwise it does
	 * nothing.
	 */
	public void moveAppToBackOnLoc(FragmentActivity activity)
	{
		if (activity == null)
			return;

		KeyguardManager myKM = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM != null && myKM.inKeyguardRestrictedInputMode())
		{
			activity.moveTaskToBack(true);
		}
	}

	/**
	 * True only when both the in-call pref and FloatingVoipService.isServiceRunning are set; a
	 * pref still set without the service counts as not in a call.
	 */
	public boolean isUserInCall()
	{
		return DocToMeApplication.prefs.isUserInCall() && FloatingVoipService.isServiceRunning;
	}

	public void setUserInCall(boolean userInCall)
	{
		DocToMeApplication.prefs.setUserInCall(userInCall);
	}

	/**
	 * Check-out with an explicit visit key and vezo id. It reports through the OnDoneListener
	 * instead of the shared listener and appends the user token to the check-out URL.
	 */
	public void performCheckout(Context act, String visitKey, String vezoId, boolean showProgress, OnDoneListener callBack)
	{
		try
		{
			mLoadDataListener = callBack;
			BaseService service = new BaseService(act);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put(VISIT_KEY, visitKey);
			jsonBody.put(VEZO_ID, vezoId);
			jsonBody.put(DIALOG_ID, OpenVidManager.getInstance().getDialogID());

			final String url = AppUrls.checkOutRoomUrl() + "token=" + getUserToken();
			service.postWithJson(url, jsonBody, new CallBack(this, "checkOutCallback"), GeneralModel.getInstance(), showProgress);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * After the listener, the checkout and incoming flags are reset. A session call also has its
	 * ping timer stopped and is unmarked as a session call, so performPing stops sending.
	 */
	public void checkOutCallback(Object caller, Object data)
	{
		GeneralModel.getInstance().setList((GeneralModel) data);
		if (mLoadDataListener != null)
			mLoadDataListener.performDone();
		OpenVidManager.getInstance().resetCheckoutCheck();
		OpenVidManager.getInstance().restIncoming();

		isNegativeCode(Constants.getGeneralCode(), Constants.getGeneralMsg());

		if (isSessionCall())
		{
			stopCallTimer();
			OpenVidManager.getInstance().isSessionCall = false;
		}
	}

	/**
	 * IN CASE OF NEW USERS INVITE IT WILL NEED IM IDS AND NORMAL INVITATION IT
	 * NEEDS IDS FROM TELEM DATA MODEL
	 */
	public void performInviteService(FragmentActivity act, String visitKey, String vezoId, ArrayList<IMUser> imUsers, boolean showProgress)
	{
		// Saved so that inviteGuestCallBack can show its toast on this activity.
		mActivity = act;
		JSONObject jsonBody = new JSONObject();
		try
		{
			jsonBody.put(VISIT_KEY, visitKey);
			// Without IM users, the body carries the vezo id and any external guests' phone and
			// email from AddGarvavoSessionDataModel. With IM users, their jids go under the same
			// external_guests key and no vezo id is sent.
			if (imUsers == null)
			{
				jsonBody.put(VEZO_ID, vezoId);
				if (AddGarvavoSessionDataModel.getInstance().isValidExternalGuestList())
				{
					JSONArray mArray = new JSONArray();
					for (TeleMParticipants person : AddGarvavoSessionDataModel.getInstance().getExternalGuestList())
					{
						JSONObject object = new JSONObject();
						object.put("phone", person.phone);
						object.put("email", person.email);
						mArray.put(object);
					}
					jsonBody.put("external_guests", mArray);
				}
			}
			else
			{
				JSONArray array = new JSONArray();
				for (IMUser jid : imUsers)
				{
					JSONObject object = new JSONObject();
					object.put("jid", jid.getJid());
					array.put(object);
				}
				jsonBody.put("external_guests", array);
			}

			final String url = String.format(AppUrls.inviteUserUrl(), getUserToken());
			BaseService service = new BaseService(act);
			service.postWithJson(url, jsonBody, new CallBack(this, "inviteGuestCallBack"), GeneralModel.getInstance(), showProgress);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}

	}

	/**
	 * The general message is toasted whether or not the code is valid; success is only logged.
	 */
	public void inviteGuestCallBack(Object caller, Object data)
	{
		GeneralModel.getInstance().setList((GeneralModel) data);
		if (ServiceUtil.isGeneralCodeValid())
		{
			Logger.log("inviteGuestCallBack success");
		}
		ToastUtil.getInstance().showToastMsg(mActivity, Constants.getGeneralMsg());
	}

	/**
	 * Skipped for guests. The listener is stored once the token arrives and cleared by
	 * updateFcmCallback after it fires, so it is notified at most once.
	 */
	public void updateFcmForProvider(FragmentActivity activity, Context context, OnLoadDataListener dataLoadListener)
	{
		if (DocToMeApplication.isNotLoggedIn())
			return;

		getInstance().getFcmToken(fcmToken ->
		{
			try
			{

				mUpdateFcmListener = dataLoadListener;
				BaseService service = new BaseService(activity == null ? context : activity);
				JSONObject jsonBody = new JSONObject();
				jsonBody.put(FCM_ID, fcmToken);
				String url = String.format(AppUrls.getFcmUpdateUrl(), AppData.getUserToken());
				service.postWithJson(url, jsonBody, new CallBack(this, "updateFcmCallback"), GeneralModel.getInstance(), false);
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		});
	}

	public void updateFcmCallback(Object caller, Object data)
	{
		GeneralModel.getInstance().setList((GeneralModel) data);
		Logger.log(TAG + "pingCallback");
		if (mUpdateFcmListener != null)
		{
			mUpdateFcmListener.onLoadSuccess();
			mUpdateFcmListener = null;
		}
	}

	private Timer mCallTimer = null;

	/**
	 * A separate per-second timer, run only for patient calls, which isPatientCall detects by a
	 * non-empty pid; it does nothing if the timer is already running.
	 */
	public void startCallTimer()
	{
		if (mCallTimer != null)
			return;
		if (!isPatientCall())
			return;

		try
		{
			mCallTimer = new Timer();
			CallTimerClass task = new CallTimerClass();
			mCallTimer.scheduleAtFixedRate(task, 0, 1000);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	public boolean isPatientCall()
	{
		return TextUtils.isTextValid(OpenVidManager.getInstance().getPid());
	}

	/**
	 * With no current session, or a start time of -1, this returns 0 before anything is logged.
	 */
	private long getCallTimeInSeconds()
	{
		Session session = TalleViaCallEngine.Instance().getCurrentSession();
		if (session == null)
			return 0;
		if (session.getStartTime() == -1)
			return 0;

		// Logs the time elapsed since the session start, measured with
		// SystemClock.elapsedRealtime: 3725 seconds logs "1:02:05", and 125 seconds logs "02:05".
		long sec = (SystemClock.elapsedRealtime() - session.getStartTime()) / 1000;
		if (sec >= 60 * 60)
			Logger.log(String.format("%d:%02d:%02d", sec / 3600, (sec % 3600) / 60, (sec % 60)));
		else
			Logger.log(String.format("%02d:%02d", (sec % 3600) / 60, (sec % 60)));
		return 0;
	}

	private long seconds;

	private class CallTimerClass extends TimerTask
	{
		@Override
		public void run()
		{
			seconds = getCallTimeInSeconds();
			// Posts the call time at multiples of 30 seconds (30, 60, 90...), but only while the
			// user is in a call with newCall set and the call is a patient call.
			if (seconds >= 30 && seconds % 30 == 0 && isUserInCall() && OpenVidManager.getInstance().newCall)
			{
				if (isPatientCall())
					postCallTime(seconds, false, "");
			}
		}
	}

	/**
	 * Acts only when the timer was running. After cancelling it, for a call with newCall still in
	 * progress, a positive time, a live MainActivity and a patient call, a transcript dialog asks
	 * for a description. The final time is then posted with that description.
	 */
	public void stopCallTimerClass()
	{
		if (mCallTimer != null)
		{
			mCallTimer.cancel();
			mCallTimer = null;

			if (isUserInCall() && OpenVidManager.getInstance().newCall)
			{

				seconds = getCallTimeInSeconds();
				if (seconds > 0 && MainActivity.sMainInstance != null && isPatientCall())
				{
					DialogUtil.showCommentsDialog(MainActivity.sMainInstance, "Call Transcript", "What did you talk about ?", "", true, result ->
					{
						postCallTime(seconds, true, result);
					});
				}
			}
		}
	}

	public static int getMicImage(boolean micOn)
	{
		return micOn ? R.drawable.ic_mic : R.drawable.ic_mic_slash;
	}

	private void populatePatientData()
	{
	}

	/**
	 * A reply code of "0" stores the returned id as the call-time id; postCallTime sends it back
	 * as "id", so later posts for the call refer to that record.
	 */
	public void postCallTimeCallBack(Object caller, Object data)
	{
		CallTimeModel.getInstance().setList((CallTimeModel) data);

		if (("" + CallTimeModel.getInstance().response.code).equalsIgnoreCase("0"))
			DocToMeApplication.prefs.setCallTimeId(CallTimeModel.getInstance().response.data);

		Logger.log(TAG + "postCallTimeCallBack called ");
	}

	/**
	 * Sent as a form post rather than JSON. recipient_user_id is always empty, provider_id is the
	 * current user, and description is added only when it is valid. MainActivity.sMainInstance
	 * serves as the request context, and isLast only adds a log line.
	 */
	public void postCallTime(long seconds, boolean isLast, String description)
	{
		String userId = AppData.getUserId() + "";
		String id = DocToMeApplication.prefs.getCallTimeId();
		String url = Urls.callTimePostUrl() + AppData.getUserToken();
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(ID, id);
		parameters.put("recipient_user_id", "");
		parameters.put("provider_id", userId);
		parameters.put("call_seconds", "" + seconds);
		if (TextUtils.isValidValues(description))
			parameters.put("description", "" + description);

		try
		{
			BaseService service = new BaseService(MainActivity.sMainInstance);
			service.post(url, parameters, new CallBack(this, "postCallTimeCallBack"), CallTimeModel.getInstance(), false);

			if (isLast)
				Logger.log(TAG + "postCallTime isLast ::" + isLast);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Clears the visitor id and uuid so the join reply supplies new ones and sets the user's full
	 * name. It then starts a session-detail call with visitId as both session id and visit key.
	 */
	public void setDataAndStartCall(FragmentActivity act, String visitId, String newUrl, String vezoId)
	{
		OpenVidManager.getInstance().setVisitUrl(newUrl);
		OpenVidManager.getInstance().setVisitorID("");
		OpenVidManager.getInstance().setVisitorUUID("");
		OpenVidManager.getInstance().setPatUsername(AppData.getInstance().getCurrentUserFullName());
		getInstance().startCall(act, CallingUtil.DIRECTION_SESSION_DETAIL, DocToMeApplication.prefs.getUserName(), visitId, vezoId, visitId);
	}

	/**
	 * Receives the elapsed seconds from CallTimerOutTask once the first minute has passed.
	 */
	private CallTimeListener mCallTimeOutListener;

	public void setCallTimeOutListener(CallTimeListener callTimeListener)
	{
		mCallTimeOutListener = callTimeListener;
	}

	private Timer mCallOutTimer = null;
	private long startTime = 0, endTime = 0;

	/**
	 * A one-second timer; if one is already running it is kept.
	 */
	public void startCallOutTimer()
	{
		if (mCallOutTimer != null)
			return;

		try
		{
			mCallOutTimer = new Timer();
			CallTimerOutTask task = new CallTimerOutTask();
			mCallOutTimer.scheduleAtFixedRate(task, 0, 1000);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}

	/**
	 * Resets startTime to 0, so the first tick of the next timer records a new start.
	 */
	public void stopCallOutTimer()
	{
		if (mCallOutTimer != null)
		{
			mCallOutTimer.cancel();
			mCallOutTimer = null;
			startTime = 0;
			endTime = 0;
		}
	}

	/**
	 * The first tick records the start time, and each tick then computes the elapsed milliseconds.
	 * From 60 seconds on, the listener gets the whole seconds as a string every second; for
	 * example, 61000 ms gives "61".
	 */
	private class CallTimerOutTask extends TimerTask
	{
		@Override
		public void run()
		{
			if (startTime == 0)
			{
				startTime = System.currentTimeMillis();
				endTime = System.currentTimeMillis();
			}

			endTime = System.currentTimeMillis() - startTime;
			try
			{
				long etSeconds = TimeUnit.MILLISECONDS.toSeconds(endTime);
				if (etSeconds >= 60)
				{
					if (mCallTimeOutListener != null)
						mCallTimeOutListener.setCallTime(etSeconds + "");
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
	}

	/**
	 * Both values pass through getServiceMsg first. Returns true only when the code equals
	 * Constants.NEGATIVE_CODE, the message is "Session already finished" (ignoring case), and
	 * MainActivity exists. In that case the message is toasted, and if endCallFormNotify was set,
	 * the flag is cleared and the VoIP service stopped. Each caller here ignores the result.
	 */
	private boolean isNegativeCode(String code, String msg)
	{
		msg = ServiceUtil.getServiceMsg(msg);
		code = ServiceUtil.getServiceMsg(code);

		// NEGATIVE CODE RESPONSE
		if (TextUtils.areTwoStringEqual(code, Constants.NEGATIVE_CODE) && msg.equalsIgnoreCase(CallingUtil.ALREADY_END_MSG) && MainActivity.sMainInstance != null)
		{
			ToastUtil.getInstance().showToastMsg(MainActivity.sMainInstance, msg);

			if (getInstance().endCallFormNotify)
			{
				getInstance().endCallFormNotify = false;
				stopVoipService(MainActivity.sMainInstance);
			}
			return true;
		}

		return false;
	}
}
