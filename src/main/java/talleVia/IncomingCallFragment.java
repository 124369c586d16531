/*
 * Shows the incoming call screen with the caller's name and accept and decline actions. The
 * IncomingCall given to getInstance is stored in the arguments Bundle, read back in onCreate, and
 * its callerName fills the info text once the view exists. Accept calls restIncoming, pops this
 * screen, stops the incoming call service and starts the call; decline calls restIncoming, rejects
 * the call and runs moveAppToBackStack. A local broadcast registered in onStart and unregistered
 * in onDestroy runs the same moveAppToBackStack 300 ms after the call is reported ignored.
 */
package talleVia;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import talleVia.models.IncomingCall;
import talleVia.utils.CallingUtil;
import talleVia.utils.OpenVidManager;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TagUtil;
import util.utilities.navDrawer.NavToolBar;

public class IncomingCallFragment extends BaseFragment {
    private final String TAG = TagUtil.getTag(this);
    /**
     * Holds the whole serialized IncomingCall, not only the caller's name.
     */
    public static final String CALLER_NAME_KEY = "caller_name_key";
    private String mCallerName;
    public IncomingCall mIncomingCall;

    public static IncomingCallFragment getInstance(IncomingCall callerName) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putSerializable(CALLER_NAME_KEY, callerName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With invalid arguments, mIncomingCall and mCallerName stay null, and both click handlers
        // then pass null on.
        if (!isValidArgs()) {

            return;
        }
        mIncomingCall = (IncomingCall) getSerialize(CALLER_NAME_KEY);
        if (mIncomingCall != null) {
            mCallerName = mIncomingCall.callerName;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incoming_call, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        ((AQuery) mAQuery.id(R.id.ll_accept_call)).clicked(v -> {
            OpenVidManager.getInstance().restIncoming();
            popupBackDefault();
            closeIncomingCallService();
            CallingUtil.getInstance().startCallFromPrefs(getAct(), mIncomingCall, "direction_main_activity");

        });
        ((AQuery) mAQuery.id(R.id.ll_decline_call)).clicked(v -> {
            OpenVidManager.getInstance().restIncoming();
            CallingUtil.getInstance().performRejectCall(getAct(), mIncomingCall, null);
            moveAppToBackStack();
        });


        ((AQuery) mAQuery.id(R.id.tv_call_info)).text(mCallerName);


    }

    /**
     * Shared by decline and the ignored broadcast. It stops the service and pops this screen now
     * unless the screen is locked, in which case popIncomingPending defers the pop. It then relies
     * on the static MainActivity instance being set.
     */
    private void moveAppToBackStack() {
        closeIncomingCallService();
        if (!DocToMeApplication.prefs.getScreenLocked()) popupBackDefault();
        else {
            OpenVidManager.getInstance().popIncomingPending = true;
        }
        MainActivity.sMainInstance.handleDirection();
        CallingUtil.getInstance().moveAppToBackOnLoc(getAct());
    }

    private void closeIncomingCallService() {
        OpenVidManager.getInstance().stopIncomingCallService(getAct());

    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!DialogUtil.isActivityAlive(getAct())) return;
            if (ReceiverUtil.isIntentActExist(intent, "action_incoming_call_ignored")) {
                // Posted 300 ms later on mUiHandler rather than run inside onReceive.
                mUiHandler.postDelayed(() -> moveAppToBackStack(), 300);


            }


        }
    };

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }


    @Override
    public void onStart() {
        super.onStart();

        NavToolBar.getInstance().hideToolbar();
        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), broadcastReceiver, "action_incoming_call_ignored");
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onStart; the toolbar hidden there is shown again here.
        ReceiverUtil.unregisterReceiver(getAct(), broadcastReceiver);
        NavToolBar.getInstance().showToolbar();
        super.onDestroy();
    }
}
