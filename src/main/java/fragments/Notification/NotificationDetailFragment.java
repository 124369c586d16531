/*
 * Shows one notification, passed serialized in the arguments, as labelled sender, patient, detail
 * and sent-time lines. For an invite it hides the patient line and asks NotificationService for
 * the invite's status. The reply lands in InviteDataModel, and the accept and decline buttons
 * appear only while the invite is active. Either button sends its action through PracticeUtil; on
 * success the buttons hide, ComManager reloads the user and the fragment goes back.
 */
package fragments.Notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import communication.ComManager;

import fragments.BaseFragment;
import fragments.Practices.PracticeUtil;

import models.NotificationModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.NotificationService;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class NotificationDetailFragment extends BaseFragment {

    private NotificationModel.Notification mNotification = null;

    public static NotificationDetailFragment newInstance(NotificationModel.Notification notification) {
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderNotificationKey", notification);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mNotification = (NotificationModel.Notification) getArguments().getSerializable("orderNotificationKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        populateView();
    }

    private void populateView() {
        // The sender line is skipped when the notification has no user; the other three lines are
        // always set.
        if (mNotification.user != null)
            mAQuery.id(R.id.notifyDetailSenderTextView).text(TextUtils.getDifferentFontText("Sender: ", mNotification.user.firstName + " " + mNotification.user.lastName));
        mAQuery.id(R.id.notifyDetailPatientTextView).text(TextUtils.getDifferentFontText("Patient: ", mNotification.getFullName()));
        mAQuery.id(R.id.notifyDetailMsgTextView).text(TextUtils.getDifferentFontText("Detail: ", mNotification.message));
        // The created timestamp is converted from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy HH:mm for
        // display.
        mAQuery.id(R.id.notifyDetailCreatedTextView).text(TextUtils.getDifferentFontText("Sent At: ", DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", mNotification.created)));

        // The buttons start hidden, so they stay hidden for every notification except an active
        // invite, which inviteDetailCallBack reveals.
        mAQuery.id(R.id.llBottomButtons).gone();
        if (mNotification.object.equalsIgnoreCase("invite")) {
            mAQuery.id(R.id.notifyDetailPatientTextView).gone();
            performInviteStatusService();
        }

        // btnSave is relabelled as the decline button and btnCancel as the accept button. The
        // handlers are attached for every notification, but hidden buttons cannot be tapped.
        mAQuery.id(R.id.btnSave).text("No Thanks").clicked(v -> performInviteService("reject"));
        mAQuery.id(R.id.btnCancel).text("Accept").clicked(v -> performInviteService("accept"));
    }

    private void performInviteService(final String action) {
        // Nothing is sent unless the object id passes TextUtils.isValidValues.
        if (TextUtils.isValidValues(mNotification.object_id)) {
            PracticeUtil.getInstance().performInviteService(getAct(), action, mNotification.object_id, () -> {
                mAQuery.id(R.id.llBottomButtons).gone();
                ComManager.getInstance(getAct()).loadUserOnJoinPractice();
                onCustomBackPress();
            });
        }
    }

    private void performInviteStatusService() {
        new NotificationService(getActivity()).getInviteDetail(mNotification.object_id, new CallBack(this, "inviteDetailCallBack"), true);
    }

    /**
     * Named by string in performInviteStatusService. The buttons are shown only when the code is
     * valid and inviteActive equals "true", ignoring case.
     */
    public void inviteDetailCallBack(Object fromCallBack, Object data) {
        InviteDataModel.getInstance().setList((InviteDataModel) data);
        if (ServiceUtil.isValidCode(InviteDataModel.getInstance().response.code)) {
            if (InviteDataModel.getInstance().response.data != null &&
                    InviteDataModel.getInstance().response.data.inviteActive.equalsIgnoreCase("true"))
                mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Detail", null, false);
    }
}
