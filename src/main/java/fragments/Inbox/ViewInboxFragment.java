/*
 * Shows one inbox message. The selected message comes from the fragment arguments, and its content
 * is read from the InboxMessageModel singleton. If that singleton already holds loaded service
 * data, populateData renders it straight away. Otherwise InboxService is asked for the message,
 * and getInboxMessageCallBack stores the reply and renders it. Attachment rows open an
 * OpenUrlFragment pointing at a URL built from the user token and the attachment uuid. The time
 * helpers turn "yyyyMMdd HH:mm:ss" strings into phrases such as "5 minutes ago".
 */
package fragments.Inbox;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.FeedOrders.OpenUrlFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import models.inbox.InboxAttachmentModel;
import models.inbox.InboxMessageModel;
import models.inbox.InboxModel;
import models.inbox.MessageData;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.InboxService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;

public class ViewInboxFragment extends BaseFragment {

    /**
     * Used only to build the request: the first sender's email and the message id.
     */
    private InboxModel.InboxData mSelectedMessage;
    private LinearLayout mAttachmentsLayout;
    public static final String INBOX_KEY = "inboxKey";
    private InboxService mInboxService;
    /**
     * Thresholds in getTimeAgo compare against these. DAY_MILLIS is 86,400,000, which still fits
     * in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * The message goes into the arguments Bundle, so it must be Serializable. It is read back in
     * onCreate.
     */
    public static ViewInboxFragment newInstance(InboxModel.InboxData message) {
        ViewInboxFragment fragment = new ViewInboxFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(INBOX_KEY, message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        mSelectedMessage = (InboxModel.InboxData) getArguments().getSerializable(INBOX_KEY);
        mInboxService = new InboxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mAttachmentsLayout = (LinearLayout) mAQuery.id(R.id.attachmentsLayout).getView();

        // With loaded data in the singleton, no request is made and the cached response is shown.
        if (InboxMessageModel.getInstance().isServiceDataLoaded) {
            populateData();
        } else {
            // A request needs a non-null first sender. If that first entry is null, nothing is
            // requested and no toast appears.
            if (mSelectedMessage.from != null && mSelectedMessage.from.size() > 0) {
                if (mSelectedMessage.from.get(0) != null) {
                    // The callback names its handler by string, so it must match the public method
                    // getInboxMessageCallBack.
                    mInboxService.getInboxMessage(mSelectedMessage.from.get(0).email, mSelectedMessage.messageId,
                            new CallBack(this, "getInboxMessageCallBack"), true);
                }
            } else {
                ToastUtil.getInstance().showToastMsg(getActivity(), "From field is empty in selected message.");
            }
        }
    }

    public void getInboxMessageCallBack(Object caller, Object response) {

        // The reply replaces the singleton's contents. The code is turned into a string, and only
        // "0" counts as success.
        InboxMessageModel.getInstance().setList((InboxMessageModel) response);
        String code = InboxMessageModel.getInstance().response.code + "";

        if (code.equalsIgnoreCase("0")) {
            populateData();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Cannot retrieved the message.");
        }
    }

    private void populateData() {
        // When messageData is null, nothing is made visible and the view stays as inflated.
        MessageData message = InboxMessageModel.getInstance().response.messageData;
        if (message != null) {
            mAQuery.id(R.id.llParentInbox).visible();

            mAQuery.id(R.id.rlSender).visible();

            // A null or empty sender name is shown as "No Name".
            if (message.from.get(0).name != null && !message.from.get(0).name.isEmpty()) {
                mAQuery.id(R.id.tvFromName).text(message.from.get(0).name).visible();
            } else {
                mAQuery.id(R.id.tvFromName).text("No Name").visible();
            }
            mAQuery.id(R.id.tvFromEmail).text(message.from.get(0).email).visible();

            // The divider is hidden first, so it only appears when a valid subject is set.
            mAQuery.id(R.id.subjectDivider).gone();
            if (util.utilities.TextUtils.isValidValues(message.subject)) {
                mAQuery.id(R.id.messageSubjectTextView).text(message.subject);
                mAQuery.id(R.id.subjectDivider).visible();
            }

            mAQuery.id(R.id.timeDivider).gone();
            if (util.utilities.TextUtils.isValidValues(message.receivedDate)) {
                mAQuery.id(R.id.timeDivider).visible();
                // An unparseable or future date makes getTimeToMilliSeconds return null, which is
                // what gets set as the text.
                mAQuery.id(R.id.messageTimeTextView).text(getTimeToMilliSeconds(message.receivedDate));
            }

            if (message.from != null && message.from.size() > 0 && message.attachment != null && message.attachment.size() > 0) {
                mAQuery.id(R.id.tvAttachmentName).text(message.attachment.get(0).uuid).visible();
                mAttachmentsLayout.setVisibility(View.VISIBLE);
                // Old rows are cleared so that running populateData again does not duplicate
                // attachments.
                mAttachmentsLayout.removeAllViews();
                mAQuery.id(R.id.bodyDivider).visible();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each row shows the last path segment of the file name. Its delete icon is hidden
                // because this screen only views messages.
                for (final MessageData.MessageAttachment attachment : message.attachment) {
                    View attachmentView = inflater.inflate(R.layout.custom_attachment_layout, null);
                    ((TextView) attachmentView.findViewById(R.id.attachmentTitle)).setText(getAttachmentNameFromPath(attachment.fileName));
                    ImageView attachmentDel = (ImageView) attachmentView.findViewById(R.id.attachmentDelImageView);
                    attachmentDel.setVisibility(View.GONE);

                    attachmentView.setTag(attachment);
                    attachmentView.setOnClickListener(v -> {
                        // The attachment URL template is filled with the user token first and the
                        // uuid second, then passed through getTimeZoneOffSet before opening.
                        String imageUrl = String.format(Urls.getAttachmentUrl(), AppData.getUserToken(), attachment.uuid);
                        imageUrl = BaseService.getTimeZoneOffSet(imageUrl);
                        BaseActivity.replaceFragmentByTag(getActivity(), OpenUrlFragment.newInstance("", imageUrl, false, false));
                    });

                    mAttachmentsLayout.addView(attachmentView);
                }
            } else {
                mAttachmentsLayout.setVisibility(View.GONE);
                mAQuery.id(R.id.bodyDivider).gone();
            }

            if (message.body != null && !message.body.isEmpty()) {
                // Only the first body part is rendered, as HTML. Concatenating with "" turns null
                // content into the text "null".
                mAQuery.id(R.id.messageBodyTextView).text(Html.fromHtml(message.body.get(0).content + ""));
            }
        }
    }

    /**
     * Returns the text after the last "/". For example, "a/b/report.pdf" gives "report.pdf", and a
     * path with no slash is returned whole. A trailing slash is ignored because split drops
     * trailing empty strings, so "a/b/" gives "b".
     */
    private String getAttachmentNameFromPath(String path) {
        String name = "";
        if (!path.isEmpty()) {
            String[] attachmentArray = path.split("/");
            if (attachmentArray.length > 0) {
                name = attachmentArray[attachmentArray.length - 1];
            }
        }
        Logger.log("File Name == " + name);
        return name;
    }

    /**
     * Stores the attachment reply in its singleton and opens ViewInboxAttachmentFragment only when
     * the code is "0".
     */
    public void getAttachmentXmlCallBack(Object caller, Object response) {
        InboxAttachmentModel.getInstance().setList((InboxAttachmentModel) response);
        String code = InboxAttachmentModel.getInstance().response.code + "";

        if (code.equalsIgnoreCase("0")) {
            BaseActivity.replaceFragmentByTag(getActivity(), ViewInboxAttachmentFragment.newInstance(""));
        }
    }

    private String getTimeToMilliSeconds(String dateStr) {
        String timeAgoFinal = "";
        // Parsing uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        long finalMillis = 0;
        try {
            java.util.Date dateFrom = formatter.parse(dateStr);
            finalMillis = dateFrom.getTime();
        } catch (ParseException e) {
            Logger.logException(e);
        }

        timeAgoFinal = getTimeAgo(finalMillis);
        Logger.log("getTimeToMilliSeconds Time:: " + timeAgoFinal);

        return timeAgoFinal;
    }

    /**
     * Formats the time with DateUtils at day resolution. Any result containing "sec" is replaced
     * with "just now".
     */
    public String getRelativeTime(long milliSeconds) {
        String timeAgo = "" + DateUtils.getRelativeTimeSpanString(milliSeconds, System
                .currentTimeMillis(), DAY_MILLIS);

        if (timeAgo != null) {
            if (timeAgo.contains("sec")) {
                timeAgo = "just now";
            }
        }


        return timeAgo;
    }

    public static String getTimeAgo(long time) {
        // Values below 10^12 are treated as seconds and scaled to milliseconds. Zero stays zero
        // and is then rejected below.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times have no phrase, and null is returned.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // Buckets use integer division. For example, 75 minutes gives "an hour ago", 190 minutes
        // gives "3 hours ago", 30 hours gives "yesterday" and 49 hours gives "2 days ago".
        if (diff < MINUTE_MILLIS) {
            return "just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }

    /**
     * Joins the entries with commas and trims the final comma, so ["a","b"] gives "a,b". A null or
     * empty list gives "".
     */
    private String getFromText(ArrayList<String> from) {
        String fromStr = "";
        if (from != null && !from.isEmpty()) {
            for (String mle : from)
                fromStr += mle + ",";

            if (!fromStr.isEmpty())
                fromStr = fromStr.substring(0, fromStr.length() - 1);
        }

        return fromStr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set again each time the fragment starts, so it returns after coming back
        // from an attachment.
        setActionBarTitle("Inbox", null, false);
    }
}
