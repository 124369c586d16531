/*
 * Builds request parameters and shared dialogs for the eFax screens, and runs the service calls
 * those screens need. Static helpers turn user input, picked attachments and the patient-data
 * choices held in the PatientRecordDataModel and PdfAttachmentDataModel singletons into JSON or
 * map bodies for send, reply, document and preview requests. Other static helpers wire the
 * address-book autocomplete, number masking and the consent and responded-fax dialogs. The single
 * FaxUtil instance starts EFaxService requests; each request method saves its listener in a field,
 * and the callback method named in its CallBack stores the result in a model singleton, notifies
 * that listener and clears it after it fires. The navigation helpers clear shared models before
 * opening the send or PDF fragments, so a new form does not inherit an earlier selection.
 */
package fragments.Fax.utils;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.zaltero.uiextensions.modules.signature.carecinchModels.CareCinchSignModel;

import fragments.CCM.sharedData.models.ShDataOrderReqModel;
import fragments.CCM.sharedData.models.ShareDataModel;
import fragments.Calendar.listeners.OnLoadDataListener;
import fragments.ESuperBill.model.SharePreviewModel;
import fragments.Fax.adapters.RespondedFaxListAdapter;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.fragments.SentFaxListFragment;
import fragments.Fax.listeners.OnAutoCompAdapterListener;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.EFaxConsentModel;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.FaxData;
import fragments.Fax.models.FaxPreviewModel;
import fragments.Fax.models.FaxToListModel;
import fragments.Fax.models.MultiTaskDataModel;
import fragments.Fax.models.PatAttachEncModel;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.models.ProviderInfoModel;
import fragments.Fax.models.UpdateFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Inbox.FileAttachmentModel;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.encounter.listeners.OnLoadSettingListener;

import interfaces.OnDoneListener;
import interfaces.OnSetEFaxListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import listener.LoadApiListener;
import listener.OnPassDataListener;

import models.GeneralModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Shared constants, request parameters and helper methods for the eFax screens.
 **/

public class FaxUtil {

    /**
     * Direction tags passed to fragments to say which screen opened them. The four list directions
     * also fill VALID_LIST, whose substring test in invokeZalteroPdf decides when task data is
     * reset.
     */
    public static final String DIRECTION_FAX_LIST_SENT = "DIRECTION_FAX_LIST_SENT";

    /**
     * Message shown when the user has no eFax number. It is not final, so any code can reassign
     * it.
     */
    public static String NO_FAX_MESSAGE = "You do not have an eFax number. " +
            "Please contact your facility admin to get an eFax number";

    public static final String DIRECTION_FAX_LIST_RECEIVED = "FAX_LIST_RECEIVED";
    public static final String DIRECTION_SHARED_FAXES = "DIRECTION_SHARED_FAXES";
    public static final String DIRECTION_DRAFT_LIST = "DIRECTION_DRAFT_LIST";
    public static final String DIRECTION_SIGN_CONSENT_CUSTOM = "DIRECTION_CONSENT_SIGN_CUSTOM";
    public static final String DIRECTION_ALERTS_AND_TASK = "direction_alerts_and_task";
    public static final String DIRECTION_PRACTICE_EFAX_NUM = "direction_practice_efax_num";
    public static final String DIRECT_FAX_ENC = "DirectionFaxEnc";
    public static final String DIRECTION_REVIEW_DOCUMENT = "direction_review_document";
    public static final String DIRECT_PREVIEW_FAX = "direction_preview_efax";
    public static final String SUMMIT_PRACTICE_ID = "204";
    /**
     * Set by setProviderSearchLayout and setToSearchLayout: true only when an
     * OnAutoCompAdapterListener was given the adapter, false otherwise. The field is static, so
     * the layout set up last decides its value.
     */
    public static boolean sIsToForFax = false;


    public final static int FONT_NORMAL = 14;
    public final static int FONT_LARGE = 20;
    public final static int FONT_SMALL = 12;
    /**
     * Form types passed to SendFaxFragment. getFaxServiceParams maps only FORM_REPLY_WITH_OUT_DOC
     * to message_type "reply" and FORM_FORWARD_INTERVENTION to "forward"; the other form types add
     * no message_type.
     */
    public final static String FORM_COMPOSE = "COMPOSE";
    public final static String FORM_COMPOSE_FOR_TWILIO = "TWILIO_COMPOSE";

    public final static String FORM_FORWARD = "FORWARD";
    public static final String FORM_REPLY_WITH_OUT_DOC = "FORM_REPLY_WITH_OUT_DOC";

    public final static String FORM_FORWARD_INTERVENTION = "FORWARD_INTERVENTION";
    public static final String FROM_REPLY = "REPLY";
    private final static String FAX = "fax";
    public static final String TYPE_RECEIVE = "";
    public static final String TYPE_SEND = "sent";

    public static final String DELETE_PAGE_CONFIRMATION_MSG = "Are you sure, you want to delete page?";
    public static final String TO_ACCOUNT_MSG = "Please select an account.";
    public static final String ENTER_FAX_NUMBER_MSG = "Please enter eFax number and try again";

    public static final String SEND = "Send";
    public static final String SEND_AND_LINK = "Send & Link";
    public static final String FAX_TITLE = "My eFaxes";
    public static final String SHARED_FAXES = "Shared eFaxes";
    public static final String EFAX = "eFaxes";
    public static final String EMPTY_MSG = "No faxes found.";
    public static final String OTHER_TYPE_REMINDER = "Other";
    public static final String SELECT_DATA_FROM_THREE_MSG = "Please select at least one item from Attachments, Data or Comments";
    public static final String INVALID_FAX_NUMBER_MSG = "Please enter valid eFax number.";

    /**
     * Eagerly created sole instance. The fields below hold one pending listener per request kind,
     * so if a second request of the same kind starts before the first callback arrives, the first
     * listener is replaced and never called.
     */
    private static final FaxUtil sInstance = new FaxUtil();
    /**
     * Blocks a second account request while one is in flight. loadFaxAccounts sets it and
     * faxAccountsCallBack clears it.
     */
    private boolean mServiceCalled = false;
    private OnLoadDataListener mFaxAccountsListener;
    private OnLoadDataListener mOnLoadDataListener;
    /**
     * Activity remembered for dialogs shown from faxAccountsCallBack. loadFaxList and
     * loadDocumentCategories set it.
     */
    private FragmentActivity mReferenceActivity;
    /**
     * Holds the CallBack of the latest request, and that request's callback sets it back to null.
     * The account request's CallBack is not stored here.
     */
    private CallBack mCallBack;
    private OnLoadSettingListener mArchiveListener;
    private OnDoneListener mOnDoneListener;
    private OnDoneListener mDefaultListener;
    private OnLoadDataListener mGenerateErxPdfListener;
    private LoadApiListener mPatAttachedDataListener;
    /**
     * Case-insensitive pattern for a whole title made of a masked number, a dash, a date and a
     * time, in the shape "(ddd) ddd-dddd - dd/dd/dddd dd:dd:dd" with d as a digit.
     * isTitleWFaxNumber uses it.
     */
    public static final String TASK_TITLE_REGREX = "(?i)^\\(\\d\\d\\d\\) \\d\\d\\d\\-\\d\\d\\d\\d \\- \\d\\d/\\d\\d/\\d\\d\\d\\d \\d\\d:\\d\\d:\\d\\d$";

    /**
     * Matched by substring in invokeZalteroPdf, so any direction containing one of these strings
     * counts, not only exact matches.
     */
    private static final ArrayList<String> VALID_LIST = new ArrayList<>(Arrays.asList(DIRECTION_DRAFT_LIST,
            DIRECTION_FAX_LIST_RECEIVED, DIRECTION_FAX_LIST_SENT, DIRECTION_SHARED_FAXES));

    /**
     * Private, so the instance from getInstance is the only one and its listener fields are shared
     * by every caller.
     */
    private FaxUtil() {
    }

    public static FaxUtil getInstance() {
        return sInstance;
    }


    /**
     * Turns the address-book response into suggestions. For each JSON object it uses the fax field
     * as the id, GsonUtil's name as the display name and the masked fax as the third value. A
     * parse error is logged and stops the loop; entries read before the error are still returned,
     * and a response that fails at once gives an empty list.
     */
    private static ArrayList<AutoCompleteObject> getAddressBookSuggestionList(String result) {
        ArrayList<AutoCompleteObject> values = new ArrayList<>();
        try {
            JSONArray array = GsonUtil.getData(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // getString throws when an entry has no fax field, and that ends parsing at this
                // entry.
                String fax = jsonObject.getString("fax");
                values.add(AutoCompleteObject.getAutoObj(fax, GsonUtil.getName(jsonObject), PhoneNumberMaskUtil.getMaskedText(fax)));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return values;
    }

    /**
     * Replaces the To field with a chip for the chosen contact. The autocomplete is cleared and
     * hidden, the chip shows the name and the masked number, and the cross icon reports an empty
     * name and number to the listener, then shows the field again and hides the chip.
     */
    public static void setAccountLayoutData(AQuery mAQuery, AutoCompleteTextView mToAutoCompleteTv,
                                            String name, String number, SetFaxNumberListener setFaxNumberListener) {
        mAQuery.id(R.id.toAutoCompleteTv).text("").gone();
        mAQuery.id(mToAutoCompleteTv).text("");
        mAQuery.id(R.id.imgSearchedProvider).gone();
        mAQuery.id(R.id.autocompleteViewLayout).visible();
        TextView tvSearchProviderName = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        TextView tvSearchProviderRole = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
        tvSearchProviderName.setText(TextUtils.getFormatText(name));
        tvSearchProviderRole.setText(TextUtils.getFormatText(PhoneNumberMaskUtil.getMaskedText(number)));

        // AQuery's clicked sets a new click handler each time a contact is chosen, so the cross
        // icon calls only the latest listener.
        mAQuery.id(R.id.imgCrossProvider).clicked(v -> {
            if (setFaxNumberListener != null) {
                setFaxNumberListener.setFaxNumber("", "");
            }
            mAQuery.id(R.id.toAutoCompleteTv).visible();
            mAQuery.id(R.id.autocompleteViewLayout).gone();
        });
    }

    /**
     * Sets up the To autocomplete with a required "To" hint. Suggestions come from the
     * address-book URL built with the user token and parsed by getAddressBookSuggestionList.
     * Picking one sends the name and number to the listener, shows the contact chip and hides the
     * keyboard.
     */
    public static void setProviderSearchLayout(FragmentActivity mActivity, AQuery mAQuery,
                                               SetFaxNumberListener setFaxNumberListener,
                                               OnAutoCompAdapterListener autoCompListener) {

        AutoCompleteTextView customAutoCompleteTv = AutoCompleteUtil.
                getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);

        AutoCompleteAdapterUtil autoCompAdapter = new AutoCompleteAdapterUtil();
        // The address-book URL is a format string, and its placeholder takes the user token.
        String url = String.format(Urls.getAddressBookListUrl(), AppData.getUserToken());
        autoCompAdapter.setParams(mActivity, mAQuery, url, R.id.toAutoCompleteTv,
                (jsonStr, listener) -> {
                    listener.setRequiredData(getAddressBookSuggestionList(jsonStr));
                });
        customAutoCompleteTv.setAdapter(autoCompAdapter.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(customAutoCompleteTv, (object) -> {
            // A suggestion's id holds the unmasked fax number and its name holds the contact name,
            // as built in getAddressBookSuggestionList.
            String number = object.id;
            String faxName = object.name;

            if (setFaxNumberListener != null) {
                setFaxNumberListener.setFaxNumber(faxName, number);
            }
            // Concatenating with an empty text turns a null name into the text "null" instead of
            // passing null.
            setAccountLayoutData(mAQuery, customAutoCompleteTv, faxName + "", number, setFaxNumberListener);
            KeyBoardUtil.hideKeyboard(customAutoCompleteTv);
        });
        // The flag is reset first, so a call without an adapter listener leaves it false.
        sIsToForFax = false;
        if (autoCompListener != null) {
            sIsToForFax = true;
            autoCompListener.setAutoAdapter(autoCompAdapter);
        }
    }

    /**
     * Wires the same address-book autocomplete as setProviderSearchLayout, with three differences.
     * The caller gives the hint and required flag, the dropdown height is 20 percent of the height
     * ViewScaler measures, and no contact chip is shown: a picked suggestion only reaches the
     * listener and closes the keyboard.
     */
    public static void setToSearchLayout(FragmentActivity mActivity, AQuery mAQuery,
                                         String title, boolean isRequired,
                                         SetFaxNumberListener setFaxNumberListener,
                                         OnAutoCompAdapterListener autoCompListener) {

        AutoCompleteTextView customAutoCompleteTv = AutoCompleteUtil.
                getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, title, isRequired);
        ViewScaler scaler = new ViewScaler(mActivity);
        customAutoCompleteTv.setDropDownHeight(scaler.getPixelsFromPercentageOfHeight(20));

        AutoCompleteAdapterUtil autoCompAdapter = new AutoCompleteAdapterUtil();
        String url = String.format(Urls.getAddressBookListUrl(), AppData.getUserToken());
        autoCompAdapter.setParams(mActivity, mAQuery, url, R.id.toAutoCompleteTv,
                (jsonStr, listener) -> {
                    listener.setRequiredData(getAddressBookSuggestionList(jsonStr));
                });
        customAutoCompleteTv.setAdapter(autoCompAdapter.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(customAutoCompleteTv, (object) -> {
            String number = object.id;
            String faxName = object.name;

            if (setFaxNumberListener != null) {
                setFaxNumberListener.setFaxNumber(faxName, number);
            }
            KeyBoardUtil.hideKeyboard(customAutoCompleteTv);
        });
        sIsToForFax = false;
        if (autoCompListener != null) {
            sIsToForFax = true;
            autoCompListener.setAutoAdapter(autoCompAdapter);
        }
    }


    /**
     * Builds the send-fax body. Text fields go in as given. content is the comma list of selected
     * patient-data options, message_type depends on the form type, and putPidAndEnc adds pid and
     * the PatAttachEncModel values. Attachments end up in the document or file fields, each a JSON
     * array written as text and left out when empty. mFormType must not be null, since
     * equalsIgnoreCase is called on it.
     */
    public static JSONObject getFaxServiceParams(FaxData finalDto, String mToFaxNumber,
                                                 String mSubjectText, String mCommentText,
                                                 String mSelectedAccountId, String mFormType,
                                                 ArrayList<FileAttachmentModel> mAttachmentList,
                                                 CheckBox cbOrgDocument) {
        JSONObject mFaxParams = new JSONObject();
        ArrayList<String> optionList = getSelectedOptions();
        String optionString = optionToString(optionList);
        try {
            mFaxParams.put("fax", mToFaxNumber);
            mFaxParams.put("subject", mSubjectText);
            mFaxParams.put("message", mCommentText);
            // Concatenating with an empty text turns a null account id into the text "null".
            mFaxParams.put("account_id", mSelectedAccountId + "");
            mFaxParams.put("content", optionString);

            if (mFormType.equalsIgnoreCase(FaxUtil.FORM_REPLY_WITH_OUT_DOC)) {
                mFaxParams.put("message_type", "reply");
            } else if (mFormType.equalsIgnoreCase(FORM_FORWARD_INTERVENTION)) {
                mFaxParams.put("message_type", "forward");
            }

            // id is sent only when a fax record is given and its id passes isValidValues.
            if (finalDto != null && TextUtils.isValidValues(finalDto.id)) {
                mFaxParams.put("id", finalDto.id);
            }
            putPidAndEnc(mFaxParams);


            // The file array is created outside the attachment check because the original-document
            // checkbox can add to it even when there are no attachments.
            JSONArray mFileArray = new JSONArray();
            if (mAttachmentList != null && !mAttachmentList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (FileAttachmentModel model : mAttachmentList) {
                    // Each attachment goes to one place. A non-null id wins and becomes a document
                    // object; otherwise a non-null fileId goes to the file array; an attachment
                    // with neither is dropped. Example: {id=7, fileId=f1} goes only to document,
                    // and {id=null, fileId=f2} goes to file.
                    if (model.id != null || model.fileId == null) {
                        if (model.id != null) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("object", "document");
                                object.put("object_id", model.id);
                                array.put(object);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } else {
                        mFileArray.put(model.fileId);
                    }
                }
                if (array.length() > 0) {
                    mFaxParams.put("document", array.toString());
                }
            }

            // The original fax's uuid joins the file list only when the checkbox exists and is
            // checked and a fax record is given.
            if (cbOrgDocument != null && cbOrgDocument.isChecked() && finalDto != null) {
                mFileArray.put(finalDto.uuid);

            }
            if (mFileArray.length() > 0) {
                mFaxParams.put("file", mFileArray.toString());
            }
            return mFaxParams;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Joins the options with Constants.COMMA after each one, drops the final character, then
     * replaces spaces with underscores. Example, with COMMA as ",": [Vitals, Lab Results] becomes
     * "Vitals,Lab Results," and then "Vitals,Lab_Results".
     */
    private static String optionToString(ArrayList<String> optionsList) {
        String mContentValues = "";
        for (String values : optionsList) {
            mContentValues += values + Constants.COMMA;
        }
        if (TextUtils.isAnyValidValues(mContentValues)) {
            mContentValues = mContentValues.substring(0, mContentValues.length() - 1);
        }
        Logger.log("ShareCCD content values : " + mContentValues);
        return TextUtils.isTextValid(mContentValues) ? mContentValues.replaceAll(" ", "_") : mContentValues;
    }


    /**
     * Reads the shared PatientRecordDataModel singleton, so the result is whatever selection the
     * patient-data screen last left there, in dataList order.
     */
    private static ArrayList<String> getSelectedOptions() {
        ArrayList<String> optionsList = new ArrayList<String>();
        PatientRecordDataModel.getInstance().dataList.forEach(data -> {
            if (data.isSelected) {
                optionsList.add(data.paramValue);
            }
        });
        return optionsList;
    }

    /**
     * Numbers only the selected items, so the orders have no gaps. With A selected, B not and C
     * selected, A gets order 1 and C gets order 2.
     */
    public static ArrayList<ShDataOrderReqModel> getSelectPatDataList() {
        ArrayList<ShDataOrderReqModel> dataModelList = new ArrayList<>();
        int order = 1;
        for (PatientRecordDataModel.ShareData model : PatientRecordDataModel.getInstance().dataList) {

            if (model.isSelected) {
                dataModelList.add(getShDataModel(model, order));
                order++;
            }

        }
        return dataModelList;
    }

    /**
     * Uses the same numbering as getSelectPatDataList, but each entry is a JSON object with
     * content, order, rangeValue, title and type. Here order is written as a number, while
     * getShDataModel keeps it as text.
     */
    public static JSONArray getJsonArrFPatDataAttach() {
        JSONArray dataModelList = new JSONArray();
        int order = 1;
        for (PatientRecordDataModel.ShareData model : PatientRecordDataModel.getInstance().dataList) {

            if (model.isSelected) {
                JSONObject object = new JSONObject();
                ShDataOrderReqModel dataModel = getShDataModel(model, order);
                try {
                    object.put("content", dataModel.content);
                    object.put("order", order);
                    object.put("rangeValue", dataModel.rangeValue);
                    object.put("title", dataModel.title);
                    object.put("type", dataModel.type);
                    dataModelList.put(object);
                    order++;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

        }
        return dataModelList;
    }

    /**
     * Maps one selected item to a request model: the lowercased title, paramValue as content, the
     * fixed type "clinical", order as text and a blank rangeValue.
     */
    public static ShDataOrderReqModel getShDataModel(PatientRecordDataModel.ShareData model, int order) {
        ShDataOrderReqModel dataModel = new ShDataOrderReqModel();
        dataModel.title = model.dataTitle.toLowerCase();
        dataModel.content = model.paramValue;
        // Content equal to ShareDataModel.CCM_SUMMARY_KEY, ignoring case, gets "~all" appended.
        if (TextUtils.areTwoStringEqualIgnoreCase(dataModel.content, ShareDataModel.CCM_SUMMARY_KEY)) {
            dataModel.content = dataModel.content + "~all";
        }
        dataModel.type = "clinical";
        dataModel.order = order + "";
        dataModel.rangeValue = "";
        return dataModel;
    }

    /**
     * Offers three document sources. Item 0 opens the device file picker. "From Documents" opens
     * PatientSelectionNewFragment with 3, and "From Patient Data" opens it with 4.
     */
    public static void showAttachmentDialog(FragmentActivity activity) {
        final CharSequence[] objects = {"From Device", "From Documents", "From Patient Data"};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setTitle("Choose Document Source");
        builder.setItems(objects, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        // Picking from the device leaves the shared attachment and patient-data
                        // models as they are.
                        ImageUtil.startFilePickerActivity(activity, false, false);
                        break;
                    }
                    case 1: {
                        // The two in-app sources clear both shared models first, so an earlier
                        // patient or document choice does not carry into the new one.
                        clearAttachmentModels();
                        BaseActivity.replaceFragmentByTag(activity, PatientSelectionNewFragment.newInstance(null, 3));
                        break;
                    }
                    case 2: {
                        clearAttachmentModels();
                        BaseActivity.replaceFragmentByTag(activity, PatientSelectionNewFragment.newInstance(null, 4));
                        break;
                    }
                }
            }
        });
        android.app.AlertDialog alert = builder.create();
        DialogUtil.show(alert, activity);
    }

    private static void clearAttachmentModels() {
        PdfAttachmentDataModel.clearModel();
        PatientRecordDataModel.clearModel();
    }


    /**
     * Builds a reply that carries only one uploaded file. subject, message and content are blank,
     * message_type is "reply", and file is a one-element JSON array written as text that holds
     * UUID. pid starts blank and is overwritten by putPidAndEnc when a valid patient is set.
     */
    public static JSONObject getParametersForDirectReply(FaxData mSelectedFax, String mToFaxNumber, String UUID) {
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("fax", mToFaxNumber);
            mParams.put("subject", "");
            mParams.put("message", "");
            mParams.put("account_id", mSelectedFax.accountId + "");
            mParams.put("content", "");
            mParams.put("message_type", "reply");
            mParams.put("pid", "");

            if (mSelectedFax != null && TextUtils.isValidValues(mSelectedFax.id)) {
                mParams.put("id", mSelectedFax.id);
            }
            putPidAndEnc(mParams);

            JSONArray mFileArray = new JSONArray();
            mFileArray.put(UUID);
            mParams.put("file", mFileArray.toString());
            return mParams;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Adds pid only when PatientRecordDataModel holds a valid patient; otherwise any pid already
     * in mParams stays. PatAttachEncModel then adds its own values to the same object.
     */
    public static void putPidAndEnc(JSONObject mParams) {

        if (PatientRecordDataModel.getInstance().isValidPat()) {
            try {
                mParams.put("pid", PatientRecordDataModel.getInstance().patient.pid);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        PatAttachEncModel.putEncParams(mParams);
    }

    /**
     * Builds a string map for sending patient-chart data. The fax number comes from the selected
     * fax's number_dialed and content from the selected options. pid and pname are added only when
     * patient data is selected. file holds UUID as a JSON array written as text, and document is
     * an empty JSON array written as text.
     */
    public static HashMap<String, String> getParamsForPatientCharts(FaxData mSelectedFax, String mToFaxNumber, String UUID) {
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("fax", mSelectedFax.number_dialed);
        mParams.put("subject", "");
        mParams.put("message", "");
        mParams.put("account_id", mSelectedFax.accountId + "");
        // The cover-page flag is the text "false" here, while getReplyParams sends "1" and the
        // preview request sends "0".
        mParams.put("include_cover_page", "false");

        ArrayList<String> optionsList = getSelectedOptions();
        String optionString = optionToString(optionsList);
        mParams.put("content", optionString);

        if (PatientRecordDataModel.getInstance().isDataSelected()) {
            mParams.put("pid", PatientRecordDataModel.getInstance().patient.pid);
        }
        if (PatientRecordDataModel.getInstance().isDataSelected()) {
            mParams.put("pname", PatientRecordDataModel.getInstance().patient.getName());
        }


        if (mSelectedFax != null && TextUtils.isValidValues(mSelectedFax.id)) {
            mParams.put("id", mSelectedFax.id);
        }

        JSONArray mFileArray = new JSONArray();
        mFileArray.put(UUID);
        mParams.put("file", mFileArray.toString());
        mParams.put("document", new JSONArray().toString());

        return mParams;
    }


    /**
     * Builds the body for faxing a generated document. The patient comes from
     * PdfAttachmentDataModel, not from PatientRecordDataModel. file holds UUID as a one-element
     * JSON array written as text. Attachments with an id are added as document objects.
     */
    public static JSONObject getParametersForDocuments(FaxData mSelectedFax, String mToFaxNumber, String UUID, ArrayList<FileAttachmentModel> mAttachmentList) {
        JSONObject mParams = new JSONObject();
        JSONArray mFileArray = new JSONArray();
        try {
            mParams.put("subject", "");
            mParams.put("message", "");
            mParams.put("include_cover_page", "false");

            ArrayList<String> optionsList = getSelectedOptions();
            String optionString = optionToString(optionsList);
            mParams.put("content", optionString);


            if (PdfAttachmentDataModel.getInstance().patient != null) {
                mParams.put("pid", PdfAttachmentDataModel.getInstance().patient.pid);
            }
            if (PdfAttachmentDataModel.getInstance().patient != null) {
                mParams.put("pname", PdfAttachmentDataModel.getInstance().patient.getName());
            }
            // Without a selected fax, fax, account_id and id are left out. With one, fax and
            // account_id pass through getValidText, and id is added only when it is valid.
            if (mSelectedFax != null) {
                mParams.put("fax", TextUtils.getValidText(mSelectedFax.number_dialed));
                mParams.put("account_id", TextUtils.getValidText(mSelectedFax.accountId));
                if (TextUtils.isValidValues(mSelectedFax.id)) {
                    mParams.put("id", mSelectedFax.id);
                }
            }

            mFileArray.put(UUID);
            mParams.put("file", mFileArray.toString());


            mFileArray = new JSONArray();


            if (mAttachmentList != null && !mAttachmentList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (FileAttachmentModel model : mAttachmentList) {
                    if (model.id != null || model.fileId == null) {
                        if (model.id != null) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("object", "document");
                                object.put("object_id", model.id);
                                array.put(object);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } else {
                        mFileArray.put(model.fileId);
                    }
                }
                if (array.length() > 0) {
                    mParams.put("document", array.toString());
                }
            }

            return mParams;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Default consent wording, used when EFaxConsentModel has no valid main text.
     */
    private static final String E_SIGN_MSG = "I understand that checking this box constitutes a legal signature confirming that i acknowledge and warrant the truthfulness of information provided in this document. " +
            "And I agree to the consent.";


    /**
     * Shows the consent dialog, and I Agree dismisses it and passes the click on to listener. The
     * main text comes from EFaxConsentModel when valid, otherwise E_SIGN_MSG, and it fills both
     * the checkbox label and the message. The agreement HTML loads into a WebView built here,
     * which is added to the layout only when the link is tapped.
     */
    public static void showAgreementAlert(FragmentActivity activity, View.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutUtil.getLayoutInflater(activity).
                inflate(R.layout.fax_send_agreement_alert_layout, null, false);
        CheckBox checkBoxIagree = dialogView.findViewById(R.id.chkBox_accept_agree);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        TextView tvShowLink = dialogView.findViewById(R.id.tv_show_link);
        LinearLayout mLayoutWebview = dialogView.findViewById(R.id.webview_container);
        TextUtils.makeTextHypeLink(tvShowLink, "See Agreement and Consent");
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnSave = dialogView.findViewById(R.id.btnSave);
        btnSave.setText("I Agree");
        dialogBuilder.setView(dialogView);
        Dialog dialog = dialogBuilder.create();
        if (EFaxConsentModel.getInstance().isValidMainVerbiageText()) {
            checkBoxIagree.setText(EFaxConsentModel.getInstance().response.data.mainVerbiage);
            tvMessage.setText(EFaxConsentModel.getInstance().response.data.mainVerbiage);
        } else {
            checkBoxIagree.setText(E_SIGN_MSG);
            tvMessage.setText(E_SIGN_MSG);
        }

        WebView webview = new WebView(activity);
        // JavaScript is enabled for the agreement HTML. Content is loaded only when the model
        // holds agreement text, so otherwise the view shows nothing if opened.
        webview.getSettings().setJavaScriptEnabled(true);
        if (EFaxConsentModel.getInstance().isValidAgreementVerbiageText()) {
            webview.loadDataWithBaseURL("", TextUtils.getValidText(EFaxConsentModel.getInstance().response.data.agreementVerbiage), "text/html", "UTF-8", "");
        }
        // Ticking or unticking the box enables or disables I Agree.
        checkBoxIagree.setOnClickListener(v1 -> {
            btnSave.setEnabled(checkBoxIagree.isChecked());
        });
        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });
        btnSave.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        tvShowLink.setOnClickListener(v -> {
            // Opening the agreement enables I Agree whether or not the box is ticked.
            btnSave.setEnabled(true);
            // The child count check keeps the WebView from being added twice if the link's handler
            // runs again.
            if (mLayoutWebview.getChildCount() == 0) {
                mLayoutWebview.addView(webview);
            }
            mLayoutWebview.setVisibility(View.VISIBLE);
            tvShowLink.setVisibility(View.GONE);

        });
        DialogUtil.show(dialog, activity);
    }

    /**
     * Builds a reply body with a cover page ("1"). The attachments are routed as in
     * getFaxServiceParams, but the local names are swapped: mFileArray collects document objects
     * and array collects fileIds for file. No message_type, id or PatAttachEncModel values are
     * set, and pid is added only when patient data is selected.
     */
    public static JSONObject getReplyParams(String mToFaxNumber, String mSubjectText, String mCommentText,
                                            String mSelectedAccountId, ArrayList<FileAttachmentModel> mAttachmentList) {
        JSONObject params = new JSONObject();
        ArrayList<String> optionList = getSelectedOptions();
        String optionString = optionToString(optionList);
        try {
            params.put("account_id", mSelectedAccountId + "");
            params.put("subject", mSubjectText);
            params.put("content", optionString);
            params.put("fax", mToFaxNumber);
            params.put("message", mCommentText);
            params.put("include_cover_page", "1");

            if (PatientRecordDataModel.getInstance().isDataSelected()) {
                params.put("pid", PatientRecordDataModel.getInstance().patient.pid);
            }

            JSONArray array = new JSONArray();
            if (mAttachmentList != null && !mAttachmentList.isEmpty()) {
                JSONArray mFileArray = new JSONArray();
                for (FileAttachmentModel model : mAttachmentList) {
                    if (model.id != null || model.fileId == null) {
                        if (model.id != null) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("object", "document");
                                object.put("object_id", model.id);
                                mFileArray.put(object);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    } else {
                        array.put(model.fileId);
                    }
                }
                if (mFileArray.length() > 0) {
                    params.put("document", mFileArray.toString());
                }
            }

            if (array.length() > 0) {
                params.put("file", array.toString());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return params;
    }


    /**
     * Maps a status, ignoring case, to a hex color: Failed gives red, In-Progress orange and Sent
     * green, and any other status gives gray #707070. status must not be null.
     */
    public static String getFaxStatusColor(String status) {
        String color = "#707070";
        if (status.equalsIgnoreCase("Failed")) {
            color = "#FF2700";
        } else if (status.equalsIgnoreCase("In-Progress")) {
            color = "#FF6600";
        } else if (status.equalsIgnoreCase("Sent")) {
            color = "#009900";
        }
        return color;
    }

    /**
     * Returns thirteen items: "1 hour", then "2 hours" through "12 hours" with values 1 to 12, and
     * finally Other with value 0.
     */
    public static ArrayList<SpinnerItem> getSpinnerDataForReminder() {
        ArrayList<SpinnerItem> spinnerList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            String mHours = (i == 1) ? "hour" : "hours";
            spinnerList.add(new SpinnerItem(i + " " + mHours, i));
        }
        spinnerList.add(new SpinnerItem(OTHER_TYPE_REMINDER, 0));
        return spinnerList;
    }

    /**
     * Returns true after a toast when the input is invalid, and checks it in order. A from-account
     * must be chosen. The To number is mToFaxNumber, or if that is not valid, the unmasked text of
     * the field. That number must be present and pass isFaxNumberLimitValid. If it fails the limit
     * check the listener gets a blank number; if it passes, the listener gets the resolved number
     * and false is returned.
     */
    public static boolean isNotValidEFaxValues(FragmentActivity activity, String selectedEfaxAccountNumber,
                                               String mToFaxNumber, AutoCompleteTextView mToAutoCompleteTv,
                                               OnSetEFaxListener onSetEFaxListener) {
        // selectedEfaxAccountNumber must not be null, since isEmpty is called on it.
        if (selectedEfaxAccountNumber.isEmpty()) {
            ToastUtil.getInstance().showToastMsg(activity, FaxUtil.TO_ACCOUNT_MSG);
            return true;
        }
        String toNumber = mToFaxNumber;
        if (!TextUtils.isValidValues(toNumber)) {
            // Typed masked text is unmasked here, so the checks below see plain digits.
            toNumber = FaxUtil.unMaskFax(mToAutoCompleteTv.getText() + "");
        }
        if (!TextUtils.isValidValues(toNumber)) {
            ToastUtil.getInstance().showToastMsg(activity, ENTER_FAX_NUMBER_MSG);
            return true;
        } else if (!TextUtils.isFaxNumberLimitValid(toNumber)) {
            ToastUtil.getInstance().showToastMsg(activity, INVALID_FAX_NUMBER_MSG);
            if (onSetEFaxListener != null) {
                onSetEFaxListener.setEFaxNumber("");
            }
            return true;
        } else {
            if (onSetEFaxListener != null) {
                onSetEFaxListener.setEFaxNumber(toNumber);
            }
        }
        return false;
    }

    /**
     * Clears upload data, the static attachment list, the To list and the PDF attachment model
     * before opening SendFaxFragment, so the form starts empty. The patient-data selection in
     * PatientRecordDataModel is not cleared here.
     */
    public static void invokeSendFax(FragmentActivity mContext, String formCompose, FaxData faxData, String patAttachUUID,
                                     String directionSendFaxFragment) {
        UploadFileModel.getInstance().onClearData();
        SendFaxFragment.mAttachmentList.clear();
        FaxToListModel.getInstance().onClear();
        PdfAttachmentDataModel.clearModel();
        BaseActivity.replaceFragmentByTag(mContext, SendFaxFragment.newInstance(formCompose, faxData, patAttachUUID, directionSendFaxFragment));
    }

    /**
     * Clears the same models as invokeSendFax, and also attaches the listener to the fragment
     * before it is shown.
     */
    public static void invokeSendFaxWListener(FragmentActivity mContext, String formCompose, FaxData faxData, String patAttachUUID,
                                              String directionSendFaxFragment, OnPassDataListener onPassDataListener) {
        UploadFileModel.getInstance().onClearData();
        SendFaxFragment.mAttachmentList.clear();
        FaxToListModel.getInstance().onClear();
        PdfAttachmentDataModel.clearModel();
        SendFaxFragment mSendFaxFragment = SendFaxFragment.newInstance(formCompose, faxData, patAttachUUID, directionSendFaxFragment);
        mSendFaxFragment.setSendListener(onPassDataListener);
        BaseActivity.replaceFragmentByTag(mContext, mSendFaxFragment);
    }

    /**
     * Delegates with no success listener.
     */
    public static void invokeZalteroPdf(FragmentActivity mContext, String directionFaxFragment, FaxData faxData, String s, String pfUuid, JSONObject pfTemInParams, boolean isPfThumbnailView) {
        invokeZalteroPdf(mContext, directionFaxFragment, faxData, s, pfUuid, pfTemInParams, isPfThumbnailView, null);
    }

    /**
     * Resets the thumbnail indexes and provider info, then opens a new ZalteRoPdfFragment. If one
     * is already in the back stack, Util.popupWithPassingFragment is called with its class name
     * first. The To list is cleared in every case, and the listener is attached only when given.
     */
    public static void invokeZalteroPdf(FragmentActivity act, String direction, FaxData faxData, String s, String pfUuid,
                                      JSONObject pfTemInParams, boolean isPfThumbnailView, OnPassDataListener onSuccessListener) {
        ZalteRoUtils.clearThumbnailIndexList();
        ProviderInfoModel.getInstance().onClearData();

        if (Util.isFragInStack(act, ZalteRoPdfFragment.class.getName())) {
            // Task document and multi-task data are cleared only when the direction contains a
            // VALID_LIST entry. Example: "DIRECTION_DRAFT_LIST" matches, and so does any longer
            // direction that contains it. direction must not be null.
            if (VALID_LIST.stream().anyMatch(direction::contains)) {
                AppData.getInstance().setTaskDataDocument(null);
                MultiTaskDataModel.getInstance().onClearData();
            }
            Util.popupWithPassingFragment(act, ZalteRoPdfFragment.class.getName());
        }
        FaxToListModel.getInstance().onClear();
        ZalteRoPdfFragment mFragment = ZalteRoPdfFragment.newInstance(direction, faxData, s, pfUuid, pfTemInParams, isPfThumbnailView);
        if (onSuccessListener != null) {
            mFragment.setDataPassListener(onSuccessListener);
        }
        BaseActivity.replaceFragmentByTag(act, mFragment);
    }


    /**
     * Requests accounts with no progress and no listener, and only when the cached accounts are
     * not valid. The activity is remembered for the callback's dialog even when no request is
     * sent.
     */
    public void loadFaxList(FragmentActivity activity) {

        this.mReferenceActivity = activity;
        if (activity != null && !FaxAccountsModel.getInstance().isValidFaxData()) {
            FaxUtil.getInstance().loadFaxAccounts(activity, false, null);

        }
    }

    /**
     * The listener is saved before the in-flight check, so a call made while a request is pending
     * sends no second request and replaces the listener that the pending callback will notify.
     */
    public void loadFaxAccounts(FragmentActivity activity, boolean showProgress, OnLoadDataListener listener) {
        if (activity != null) {
            this.mFaxAccountsListener = listener;
            if (this.mServiceCalled) {
                return;
            }
            this.mServiceCalled = true;
            // The CallBack names faxAccountsCallBack as text, so that string and the method name
            // must stay the same.
            new EFaxService(activity).loadFaxAccounts(new CallBack(this, "faxAccountsCallBack"), showProgress);
        }
    }

    /**
     * Stores the result and clears the in-flight flag. It reports 1 to the account listener when
     * the response exists, its code is valid and accounts are present, and 0 otherwise. The
     * listener is cleared after either report.
     */
    public void faxAccountsCallBack(Object caller, Object object) {
        FaxAccountsModel.getInstance().setList((FaxAccountsModel) object);
        this.mServiceCalled = false;
        if (FaxAccountsModel.getInstance().response != null &&
                ServiceUtil.isValidCode(FaxAccountsModel.getInstance().response.code) && FaxAccountsModel.getInstance().isValidFaxData()) {

            if (mFaxAccountsListener != null) {
                mFaxAccountsListener.onLoadSuccess(1);
                mFaxAccountsListener = null;
            }
            if (mOnLoadDataListener != null) {
                DialogUtil.showInformationDialog(this.mReferenceActivity, "", SentFaxListFragment.NO_FAX_MESSAGE, null);
            }
        } else if (mFaxAccountsListener != null) {

            mFaxAccountsListener.onLoadSuccess(0);
            mFaxAccountsListener = null;
        }
    }

    /**
     * Requests a PDF for medId with progress shown. generateErxPdfCallBack stores the result in
     * SharePreviewModel.
     */
    public void generateFaxPdfForShareMed(FragmentActivity activity, String medId, OnLoadDataListener listener) {
        if (activity != null) {
            this.mGenerateErxPdfListener = listener;
            mCallBack = new CallBack(this, "generateErxPdfCallBack");
            new EFaxService(activity).generateErxPdf(medId, mCallBack, true);
        }
    }

    /**
     * The listener hears 1 only when the response code is valid, and no call is made otherwise.
     */
    public void generateErxPdfCallBack(Object caller, Object object) {
        SharePreviewModel.getInstance().setList((SharePreviewModel) object);
        mCallBack = null;
        if (ServiceUtil.isValidCode(SharePreviewModel.getInstance().response.code)) {
            if (mGenerateErxPdfListener != null) {
                mGenerateErxPdfListener.onLoadSuccess(1);
                mGenerateErxPdfListener = null;
            }
        }
    }

    /**
     * When the visible To field loses focus while it holds only digits and no "(", the digits are
     * replaced by their masked form. Search is switched off around setText so the change does not
     * start an address-book lookup.
     */
    public static void setToNumberMasking(AutoCompleteTextView mToAutoCompleteTv, AutoCompleteAdapterUtil autoCompAdapter) {
        if (mToAutoCompleteTv != null) {
            mToAutoCompleteTv.setOnFocusChangeListener((v, hasFocus) -> {
                String toNumber = mToAutoCompleteTv.getText().toString();
                if (!toNumber.contains("(") && TextUtils.isDigitOnly(toNumber)) {
                    if (v.getVisibility() == View.VISIBLE && !hasFocus) {
                        setAutoSearch(autoCompAdapter, false);
                        String text = getMaskedNumber(toNumber);
                        mToAutoCompleteTv.setText(text);
                        setAutoSearch(autoCompAdapter, true);
                    }
                }
            });
        }
    }

    private static void setAutoSearch(AutoCompleteAdapterUtil mAutoCompAdapter, boolean isSearch) {
        if (mAutoCompAdapter != null) {
            mAutoCompAdapter.setSearchEnabled(isSearch);
        }
    }

    /**
     * Masks only when PhoneNumberMaskUtil accepts the length; other text is returned unchanged.
     */
    public static String getMaskedNumber(String mToStr) {
        return PhoneNumberMaskUtil.isValidLength(mToStr) ?
                PhoneNumberMaskUtil.getMaskedText(TextUtils.getFormatText(mToStr)) : mToStr;
    }

    public static String unMaskFax(String faxNumber) {
        return PhoneNumberMaskUtil.getUnMaskedText(faxNumber);
    }

    /**
     * Shows the masked account number as the spinner's default text. A blank number leaves the
     * spinner as it is, and a null number throws.
     */
    public static void setFaxSpinnerText(MaterialSpinner mFromSpinner, String accountNumber) {
        if (!accountNumber.isEmpty()) {
            SpinnerUtil.setSpinnerDefaultData(mFromSpinner, getMaskedNumber(accountNumber));
        }
    }

    /**
     * Puts the masked number into the To field without starting an address-book search.
     */
    public static void setToTextMasking(AutoCompleteTextView mAutoCompleteTv,
                                        String number, AutoCompleteAdapterUtil autoCompAdapter) {
        if (mAutoCompleteTv != null) {
            setAutoSearch(autoCompAdapter, false); //set to false for restrict search call method
            mAutoCompleteTv.setText(FaxUtil.getMaskedNumber(number));
            setAutoSearch(autoCompAdapter, true);
        }
    }


    /**
     * Saves the listener and activity even when activity is null, then requests the category list
     * with progress shown. getCategoryCallBack reports the outcome.
     */
    public void loadDocumentCategories(FragmentActivity activity, boolean showProgress,
                                       OnLoadDataListener listener) {
        this.mOnLoadDataListener = listener;
        this.mReferenceActivity = activity;
        if (activity != null) {
            mCallBack = new CallBack(this, "getCategoryCallBack");
            new EFaxService(activity).loadCategoryList(mCallBack, true);
        }
    }

    /**
     * Reports 0 when the category response code is valid and fax accounts are also loaded, and -1
     * otherwise. Success is 0 here but 1 in faxAccountsCallBack.
     */
    public void getCategoryCallBack(Object caller, Object object) {
        DocumentCategoryModel.getInstance().setList((DocumentCategoryModel) object);
        mCallBack = null;
        int status = -1;
        // The code is turned into text before isValidCode checks it.
        if (ServiceUtil.isValidCode(DocumentCategoryModel.getInstance().response.code + "") &&
                FaxAccountsModel.getInstance().isValidFaxData()) {
            status = 0;
            Logger.log("getEFaxListCallback success");
        }
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onLoadSuccess(status);
            mOnLoadDataListener = null;
        }
    }


    /**
     * Flips the archive state: the isArchive text is read as a boolean and the request asks for
     * the opposite value. If building the request throws, for example on a null dto, the error is
     * logged and the saved listener is not called.
     */
    public void performArchive(FragmentActivity mContext, FaxData dto, OnLoadSettingListener listener) {
        if (mContext != null) {
            try {
                this.mArchiveListener = listener;
                mCallBack = new CallBack(this, "archiveFaxCallBack");
                new EFaxService(mContext).archiveEfax(dto.id, !TextUtils.getBoolFromStr(dto.isArchive), UpdateFaxModel.getInstance(), mCallBack, true);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Notifies the listener whatever the response code; the result is left in UpdateFaxModel.
     */
    public void archiveFaxCallBack(Object caller, Object object) {
        UpdateFaxModel.getInstance().setList((UpdateFaxModel) object);
        mCallBack = null;
        if (mArchiveListener != null) {
            mArchiveListener.onLoadSuccess();
            mArchiveListener = null;
        }
    }

    /**
     * Requests the saved signatures; signatureListCallback stores them and notifies the listener.
     */
    public void loadSignatureList(FragmentActivity activity, boolean showProgress, OnDoneListener onDoneListener) {
        if (activity != null) {
            this.mOnDoneListener = onDoneListener;
            mCallBack = new CallBack(this, "signatureListCallback");
            new EFaxService(activity).getSignatureList(mCallBack, showProgress);
        }
    }

    /**
     * The listener is told the request finished, whatever the response says.
     */
    public void signatureListCallback(Object caller, Object object) {
        CareCinchSignModel.getInstance().setList((CareCinchSignModel) object);
        mCallBack = null;
        if (mOnDoneListener != null) {
            mOnDoneListener.performDone();
            mOnDoneListener = null;
        }
    }

    /**
     * Asks the service to make signature id the default; markDefaultSignCallback reports back.
     */
    public void markDefaultSign(FragmentActivity activity, String id, boolean showProgress, OnDoneListener onDoneListener) {
        if (activity != null) {
            this.mDefaultListener = onDoneListener;
            mCallBack = new CallBack(this, "markDefaultSignCallback");
            new EFaxService(activity).markDefaultSign(id, mCallBack, showProgress);
        }
    }

    /**
     * Stores the response in GeneralModel and notifies the listener whatever the response code.
     */
    public void markDefaultSignCallback(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        mCallBack = null;
        if (mDefaultListener != null) {
            mDefaultListener.performDone();
            mDefaultListener = null;
        }
    }

    public static boolean isFromLinkAndSchedule(String mNavDirection) {
        return TextUtils.isValidDir(mNavDirection,
                ZalteRoUtils.DIRECT_LINK_AND_SCHEDULE);
    }

    /**
     * Does nothing when activity is null or ListUtil rejects the list. The OK handler is attached
     * after the dialog is shown, and it dismisses the dialog only while it is still showing.
     */
    public static void showRespondedFaxDialog(FragmentActivity activity, String title, ArrayList<FaxData> mRespondedFaxList) {

        if (activity != null && ListUtil.isValidArrayList(mRespondedFaxList)) {
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);

            View dialogView = LayoutUtil.getLayoutInflater(activity).
                    inflate(R.layout.responded_faxes_dialog_view, null, false);
            AQuery dialogAQuery = new AQuery(activity, dialogView);
            dialogAQuery.id(R.id.tv_title_dialog).text(title);
            RecyclerView mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(dialogAQuery);
            RespondedFaxListAdapter adapter = new RespondedFaxListAdapter(activity, mRespondedFaxList);
            mRecyclerView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(activity, mRecyclerView);
            Util.setListViewEmptyViewText(dialogAQuery, "");
            dialogBuilder.setView(dialogView);

            Dialog dialog = dialogBuilder.create();
            DialogUtil.show(dialog, activity);

            dialogAQuery.id(R.id.btn_ok).clicked(view -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Requests a preview PDF of the selected patient data with the cover-page flag "0". pid is
     * added only when a patient is set. attachPatientDataCallback passes the listener whether the
     * response code was valid.
     */
    public void getPatAttachedDataUuid(FragmentActivity mActivity, boolean showProgress,
                                       LoadApiListener onAttachedApiListener) {
        if (mActivity == null) {
            return;
        }
        this.mPatAttachedDataListener = onAttachedApiListener;
        JSONObject mPatParamsObj = new JSONObject();
        try {
            // content uses the same comma-joined option text as the send bodies, so the preview
            // matches what would be sent.
            mPatParamsObj.put("content", optionToString(getSelectedOptions()));
            mPatParamsObj.put("include_cover_page", "0");
            if (PatientRecordDataModel.getInstance().patient != null) {
                mPatParamsObj.put("pid", PatientRecordDataModel.getInstance().patient.pid);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        mCallBack = new CallBack(this, "attachPatientDataCallback");
        new EFaxService(mActivity).previewFax(mPatParamsObj, mCallBack, showProgress);
    }

    public void attachPatientDataCallback(Object caller, Object object) {
        FaxPreviewModel.getInstance().setList((FaxPreviewModel) object);
        mCallBack = null;
        if (mPatAttachedDataListener != null) {
            // The response must be present, since its code is read without a null check.
            String code = FaxPreviewModel.getInstance().response.code;
            boolean isSuccess = ServiceUtil.isValidCode(code);
            mPatAttachedDataListener.onLoadData(isSuccess);
            mPatAttachedDataListener = null;
        }
    }

    /**
     * Accepts exactly ten characters and does not check them. A masked number such as "(ddd)
     * ddd-dddd" has fourteen characters and fails.
     */
    public static boolean isValidFaxNum(String mFaxNum) {
        return TextUtils.isTextValid(mFaxNum) && mFaxNum.length() == 10;
    }

    /**
     * Uses TASK_TITLE_REGREX, which must match the whole title.
     */
    public static boolean isTitleWFaxNumber(String title) {
        return TextUtils.isTextValid(title) && title.matches(TASK_TITLE_REGREX);
    }

    /**
     * Returns "90" for clockwise and "-90" otherwise, as text.
     */
    public String getRotation(boolean isClockWise) {
        if (isClockWise) {
            return String.valueOf(90);
        } else {
            return String.valueOf(-90);
        }
    }

    /**
     * Set default mode of thumbnail dialog view
     **/
    public enum ThumbnailDialogDirection {
        FOR_DEFAULT,
        FOR_LINK_PATIENT,
        FOR_SEND_LINK,
        FOR_SEND_ONLY,
        FOR_REPLY_SEND,
        FOR_REPLY_LINK,
        FOR_FORWARD_SEND,
        FOR_FORWARD_LINK,
        FOR_DRAFT_SEND,
        FOR_DRAFT_LINK
    }
}
