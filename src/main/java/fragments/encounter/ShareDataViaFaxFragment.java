/*
 * Shares a document by fax. The user picks a sending account and a recipient, adds a subject and
 * comments, and the document's id is sent through EFaxService. The recipient comes from the
 * encounter's disclosure list when the encounter allows psych sharing, and otherwise from a
 * provider search with fax-number masking. Name and fax number are kept in fields set by those
 * pickers. shareBillCallback closes the screen only on a "0" response code, and shows the server
 * message either way. A preview of the document opens from a button, or from the options menu when
 * the direction is letter orders.
 */
package fragments.encounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.RequestFaxModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.utils.FaxUtil;
import fragments.encounter.models.EncounterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ShareDataViaFaxFragment extends BaseFragment implements View.OnClickListener {

    private static final String NOTE_ID_KEY = "note_id_key";
    private static final String PID_KEY = "pid_key";
    private static final String TITLE_KEY = "title_key";
    private EFaxService mEFaxService;
    private MaterialSpinner mFromSpinner;
    /**
     * Selects the preview button label, whether the button shows, and whether the preview menu is
     * offered.
     */
    private String mDirection = "";
    private AutoCompleteTextView mToAutoCompleteTv;
    private AutoCompleteAdapterUtil mAutoCompAdapter;
    /**
     * Id of the document to fax and preview; shareESuperBill sends it as the single file entry.
     */
    private String uuid = "";
    private String mSelectedAccountId = "";
    private EditText etSubject;
    private EditText etComments;
    /**
     * Recipient fax number and name, set by whichever picker initViews wires up and read when
     * sending.
     */
    private String mFaxNumber = "";
    private String mToName = "";
    private EncounterData mEncounterData;

    public static ShareDataViaFaxFragment getInstance(String direction, String uuid, EncounterData pid) {
        ShareDataViaFaxFragment myFragment = new ShareDataViaFaxFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        args.putString(NOTE_ID_KEY, uuid);
        args.putSerializable(PID_KEY, pid);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mDirection = getArguments().getString("direction_key");
            uuid = getArguments().getString(NOTE_ID_KEY);
            // Reads the encounter data stored as a serializable under PID_KEY by getInstance.
            mEncounterData = (EncounterData) getSerialize(PID_KEY);
        }
        // Created even without arguments, so shareESuperBill always has a service to call.
        mEFaxService = new EFaxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.note_share_via_fax_layout, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        setFromSpinnerData();
    }

    private void initViews() {
        mFromSpinner = SpinnerUtil.getCustomSpinner(getAct(), "From",
                R.id.spFrom, true, null);

        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);

        // The disclosure list is used only when the encounter is psych, can be shared and has a
        // non-empty list. Picking an entry takes its name and fax.
        if (mEncounterData != null && mEncounterData.isPsychEnc() && mEncounterData.isValidShare() &&
                ListUtil.isValidList(mEncounterData.getDisCloserList())) {
            AutoCompleteUtil.setWithLocalData(getAct(), mToAutoCompleteTv,
                    mEncounterData.getDisCloserList(), NONE, item -> {
                        EncounterData.PsycUser patientPayer1 = (EncounterData.PsycUser) item;
                        mToName = patientPayer1.name;
                        mFaxNumber = patientPayer1.fax;
                    });

        } else {
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, null);
            FaxUtil.setProviderSearchLayout(getAct(), mAQuery, (toName, fax) -> {
                        mToName = toName;
                        mFaxNumber = fax;
                    },
                    autoCompleteAdapterUtil -> {
                        mAutoCompAdapter = autoCompleteAdapterUtil;
                        FaxUtil.setToNumberMasking(mToAutoCompleteTv, autoCompleteAdapterUtil);
                    });
        }

        etSubject = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, false);
        etComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etShareDialogMessage, false);
        // eRx previews get the "preview" label and other directions "view note". Letter orders
        // hide the button and use the options menu instead.
        mAQuery.id(R.id.viewBillBtn).text(isFromErx() ? com.zaltero.uiextensions.R.string.preview : R.string.view_note).visible().clicked(this);
        if (isFromLetterOrders()) {
            mAQuery.id(R.id.viewBillBtn).visibility(View.GONE);
        }
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Share").clicked(this);

        // Runs only when a name and fax are already held, as when the view is rebuilt on the same
        // instance after a selection. It refills the recipient layout and keeps later edits in the
        // fields.
        if (TextUtils.isValidValues(mFaxNumber, mToName)) {
            FaxUtil.setAccountLayoutData(mAQuery, mToAutoCompleteTv, mToName, mFaxNumber, (strToName, strFax) -> {
                mToName = strToName;
                mFaxNumber = strFax;
            });
        }
    }

    private boolean isFromErx(){
        return isEqualStr(mDirection, "direction_erx_preview");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input is turned off for the selector and short fields and turned back on, after a
        // delay, for the comments.
        disableSpeechView(mFromSpinner, mToAutoCompleteTv, etSubject);
        enableSpeechViewDelay(etComments);
    }

    private void setFromSpinnerData() {
        // The current selection is passed in and the callback keeps mSelectedAccountId in step
        // with the spinner.
        FaxAccountsModel.getInstance().setFromSpinner(getActivity(), mFromSpinner, mSelectedAccountId,
                accountId -> mSelectedAccountId = accountId);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                KeyBoardUtil.hideKeyboard(etComments);
                popupBack();
                break;
            case R.id.btnSave:
                shareESuperBill();
                break;
            case R.id.viewBillBtn:
                pushScreen(ZalteRoPdfPreviewFragment.newInstance("noteDirection", uuid, "", ""));
                break;
        }
    }

    private void shareESuperBill() {
        String subject = TextUtils.getFormatText(etSubject.getText().toString());
        // Stops when the account or fax is invalid. The validator may also correct the number
        // through its callback.
        if (FaxUtil.isNotValidEFaxValues(getAct(), mSelectedAccountId, mFaxNumber, mToAutoCompleteTv,
                number -> mFaxNumber = number)) {
            return;
        }
        FaxUtil.setToTextMasking(mToAutoCompleteTv, mFaxNumber, mAutoCompAdapter);
        JSONObject params = new JSONObject();
        JSONArray fileArray = new JSONArray();
        // The file list holds just this document and is sent as a JSON string. For id "a1", file
        // is the text ["a1"].
        fileArray.put(uuid);

        try {
            params.put("file", fileArray.toString());
            params.put("fax", mFaxNumber);
            params.put("account_id", mSelectedAccountId);
            params.put("subject", subject);
            params.put("message", "" + etComments.getText());
            params.put("is_pre_generated_fax","0");
        } catch (JSONException e) {
            // Any JSON error is rethrown unchecked, so no request goes out with partial
            // parameters.
            throw new RuntimeException(e);
        }
        mEFaxService.sendFax(params, new CallBack(this, "shareBillCallback"), true);
    }

    /**
     * Named by the string given to CallBack in shareESuperBill, so a rename must change that
     * string too.
     */
    public void shareBillCallback(Object object2, Object object) {
        RequestFaxModel.getInstance().setList((RequestFaxModel) object);

        // Concatenating with "" turns a null code or message into "null", so a missing code never
        // equals "0" and the screen stays open.
        String responseCode = "" + RequestFaxModel.getInstance().response.code;
        String message = "" + RequestFaxModel.getInstance().response.message;

        if (responseCode.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any menu items already present; only letter orders add the preview item.
        menu.clear();
        if (isFromLetterOrders()) {
            inflater.inflate(R.menu.preview_document_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_preview_document) {
            // Preview opens only when there is a valid document id. super handles every item
            // afterwards.
            if (TextUtils.isTextValid(uuid)) {
                pushScreen(ZalteRoPdfPreviewFragment.newInstance(mDirection, uuid, "", "Letter Template"));
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean isFromLetterOrders() {
        return TextUtils.isValidDir(mDirection, "LetterDirection");
    }
    @Override
    public void onDestroyView() {
        // Closes the speech helper before the view is torn down.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }
}
