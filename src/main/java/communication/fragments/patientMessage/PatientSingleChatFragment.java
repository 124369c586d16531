/*
 * Shows one patient-portal conversation and lets the user reply to it. newInstance packs the
 * conversation, a start-new flag and draft text into the arguments. onCreate reads the
 * conversation back, and onViewCreated builds the list, fills in the draft and, unless the
 * start-new flag is set, fetches the messages. Fetched messages replace the contents of mMessages,
 * which the inner adapter reads, and the list scrolls to the newest row. Sending posts the reply
 * as JSON; on success the box is cleared and the messages are fetched again without a progress
 * indicator.
 */
package communication.fragments.patientMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.fragments.patientMessage.PatientChatUtil.PatientChatUtil;
import communication.fragments.patientMessage.model.PatientChatModel;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.CareGiver;
import models.GeneralModel;

import org.evsarix.carecinch.R;
import org.json.JSONArray;
import org.json.JSONObject;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

/**
 * One patient-portal conversation: the messages exchanged with the patient (or the care giver
 * writing for them) and a box to reply.
 */
public class PatientSingleChatFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate and onViewCreated.
     */
    private static final String BUNDLE_MESSAGE_KEY = "bundle_message_key";
    private static final String BUNDLE_START_NEW_KEY = "bundle_start_new_key";
    private static final String BUNDLE_TEXT_KEY = "bundle_text_key";
    /**
     * Conversation passed in; when null, nothing is fetched or sent and no title is set.
     */
    private PatientChatModel.Data mMessage;
    /**
     * Rows the adapter shows; it is cleared and refilled in place, never reassigned, so the
     * adapter always reads the current list.
     */
    private final ArrayList<PatientChatModel.Data> mMessages = new ArrayList<>();
    private RecyclerView mMessagesRv;
    private EditText mMessageEt;

    /**
     * Only the conversation, the start-new flag and the draft text go into the arguments; the
     * conversation must be Serializable to be stored this way.
     */
    public static PatientSingleChatFragment newInstance(PatientChatModel.Data message, boolean isStartNew, String messageText,
                                                        CareGiver careGiver) {
        PatientSingleChatFragment fragment = new PatientSingleChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_MESSAGE_KEY, message);
        bundle.putBoolean(BUNDLE_START_NEW_KEY, isStartNew);
        bundle.putString(BUNDLE_TEXT_KEY, messageText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMessage = (PatientChatModel.Data) getArguments().getSerializable(BUNDLE_MESSAGE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_single_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mMessagesRv = view.findViewById(R.id.patient_single_chat_rv);
        mMessagesRv.setLayoutManager(new LinearLayoutManager(getAct()));
        mMessagesRv.setAdapter(new MessagesAdapter());
        mMessageEt = view.findViewById(R.id.editTextSendMessage);
        // Fills the reply box with the draft text only when TextUtils accepts it as valid text.
        if (getArguments() != null && TextUtils.isTextValid(getArguments().getString(BUNDLE_TEXT_KEY))) {
            mMessageEt.setText(getArguments().getString(BUNDLE_TEXT_KEY));
        }
        mAQuery.id(R.id.sendMsgBtn).clicked(v -> sendMessage());
        // A new conversation starts with an empty list and no fetch; a missing arguments bundle
        // counts as an existing conversation and loads with a progress indicator.
        if (getArguments() == null || !getArguments().getBoolean(BUNDLE_START_NEW_KEY)) {
            loadMessages(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title on each start, and only when a conversation was passed.
        if (mMessage != null) {
            setActionBarTitle(TextUtils.getValidText(mMessage.patientName), mMessage.patient, false);
        }
    }

    private void loadMessages(boolean showProgress) {
        // Also skips the request when the activity is no longer valid; showProgress is false for
        // the refresh after a send.
        if (mMessage == null || !isValidAct()) return;
        // The callback method is named to CallBack as a string, so that string must stay equal to
        // fetchMessagesCallBack.
        new PatientChatUtil(getAct()).getPatientFetchMessageList(mMessage.id, mMessage.senderId,
                new CallBack(this, "fetchMessagesCallBack"), showProgress);
    }

    public void fetchMessagesCallBack(Object caller, Object model) {
        PatientChatModel result = (PatientChatModel) model;
        // On a null result or a failing code the current list is left untouched; a toast appears
        // only when a response object came back.
        if (result == null || result.response == null || !ServiceUtil.isValidCode(result.response.code)) {
            if (result != null && result.response != null) showToast(ServiceUtil.getServiceMsg(result.response.msg));
            return;
        }
        mMessages.clear();
        // A valid reply whose data is null leaves the list empty.
        if (result.response.data != null) mMessages.addAll(result.response.data);
        if (mMessagesRv != null && mMessagesRv.getAdapter() != null) {
            mMessagesRv.getAdapter().notifyDataSetChanged();
            // Scrolls to the newest row: with 5 messages to position 4, with none to 0 rather than
            // -1.
            mMessagesRv.scrollToPosition(Math.max(mMessages.size() - 1, 0));
        }
    }

    private void sendMessage() {
        String body = TextUtils.getFieldText(mMessageEt);
        // An empty reply is refused with a toast before the conversation is checked.
        if (!TextUtils.isTextValid(body)) {
            showToast("Please Add Message first");
            return;
        }
        if (mMessage == null) return;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("sender_id", AppData.getUserId());
            // The patient id goes as a one-element array, and the encounter is set to NONE.
            jsonBody.put("pid", new JSONArray().put(mMessage.pid));
            jsonBody.put("message_type", "message");
            jsonBody.put("body", body);
            jsonBody.put("encounter", NONE);
        } catch (Exception e) {
            Logger.logException(e);
        }
        new PatientChatUtil(getAct()).getProviderSendMessageList(jsonBody, new CallBack(this, "sendMessageCallBack"), true);
    }

    public void sendMessageCallBack(Object caller, Object model) {
        // The result is stored as the shared GeneralModel first, because the error text below is
        // read from that shared instance.
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (ServiceUtil.isGeneralCodeValid()) {
            if (mMessageEt != null) mMessageEt.setText(NONE);
            // After a successful send the box is cleared and the thread is fetched again without a
            // progress indicator, so the new message appears from the server's copy.
            loadMessages(false);
        } else {
            showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        }
    }

    /**
     * Binds rows from mMessages in order; the body is rendered as HTML, and a missing sender or
     * body goes through getValidText.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_single_chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            PatientChatModel.Data message = mMessages.get(position);
            holder.senderTv.setText(TextUtils.getValidText(message.senderName));
            holder.bodyTv.setText(TextUtils.fromHtml(TextUtils.getValidText(message.body)));
            holder.timeTv.setText(DateTimeUtil.getDisplayDateTimeAMPM(message.created));
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }

    /**
     * Holds the three text views of one row, so binding does not have to look them up again.
     */
    private static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView senderTv;
        final TextView bodyTv;
        final TextView timeTv;

        MessageViewHolder(View itemView) {
            super(itemView);
            senderTv = itemView.findViewById(R.id.tv_sender_name);
            bodyTv = itemView.findViewById(R.id.message_body);
            timeTv = itemView.findViewById(R.id.tv_datetime);
        }
    }
}
