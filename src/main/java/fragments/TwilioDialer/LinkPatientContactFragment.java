/*
 * Lets the user link a phone call, identified by number and call sid, to one or more patients,
 * each with a share of the call time, comments and a CCM or RPM choice, and posts those links to
 * the server. Arguments from newInstance are copied in onCreate into the TwilioLinkPatientModel
 * singleton, which also holds the selected patient list. The fragment and its inner adapter both
 * read and write that shared list, so it outlives the view and is cleared with onClearData on
 * success or when leaving. Patients enter through the search box and appear as rows; the Link
 * button validates and sends them, and linkContactCallBack then pops back.
 */
package fragments.TwilioDialer;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.twilio.TwilioCallingUtil;
import communication.twilio.TwilioComManager;
import communication.util.IMUtil;

import fragments.BaseFragment;
import fragments.NuanceCommentsFragment;
import fragments.Patients.addressBook.services.PatientContactService;
import fragments.TwilioDialer.models.PatientLinkData;
import fragments.TwilioDialer.models.TwilioLinkPatientModel;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.NumberUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class LinkPatientContactFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String NUMBER_KEY = "key_number";
    private static final String SID_KEY = "key_sid";
    private static final String BUNDLE_TIME_KEY = "time_key";
    private static final String FROM_VM_KEY = "from_voice_msg";
    private AutoCompleteTextView mPatientAutoTv;
    private PatientRecyclerViewAdapter mPatientRecyclerAdapter;
    private PatientContactService mPatientContactService;
    /**
     * True when opened from a voice message; it changes how getPhoneNumber trims the stored
     * number.
     */
    private boolean mFromVoiceMsg = false;

    /**
     * isFromChatThread is stored under FROM_VM_KEY and read back into mFromVoiceMsg.
     */
    public static LinkPatientContactFragment newInstance(String number, String callSid, String time, boolean isFromChatThread) {
        LinkPatientContactFragment contactFrag = new LinkPatientContactFragment();
        Bundle args = new Bundle();
        args.putString(NUMBER_KEY, number);
        args.putString(SID_KEY, callSid);
        args.putString(BUNDLE_TIME_KEY, time);
        args.putBoolean(FROM_VM_KEY, isFromChatThread);
        contactFrag.setArguments(args);
        return contactFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatientContactService = new PatientContactService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Values go into the shared model rather than onto this fragment, each passed through
        // getValidText; when the arguments are not valid the model keeps whatever it already held.
        if (isValidArgs()) {
            TwilioLinkPatientModel.getInstance().phoneNumber = TextUtils.getValidText(getArgStr(NUMBER_KEY));
            TwilioLinkPatientModel.getInstance().callSid = TextUtils.getValidText(getArgStr(SID_KEY));
            TwilioLinkPatientModel.getInstance().callTime = TextUtils.getValidText(getArgStr(BUNDLE_TIME_KEY));
            mFromVoiceMsg = getArgBool(FROM_VM_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Link Patient");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link_patient_contact, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mPatientAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", true);
        mAQuery.id(R.id.btnSave).getButton().setText("Link");
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        // Builds an HTML string: a bold Phone Number label with the masked number, then, if a call
        // time exists, two line breaks and a bold Total Time label. With both a number and a time,
        // both lines show; with no number, only the time part follows the initial NONE.
        String textToSet = NONE;
        if (TextUtils.isTextValid(TwilioLinkPatientModel.getInstance().phoneNumber))
            textToSet = TextUtils.getboldText(("Phone Number" + COLON_SPACE)) + PhoneNumberMaskUtil.getMaskedText10Digit(getPhoneNumber());
        setPatientRecyclerView();
        setPatientSearchLayout();

        if (TextUtils.isValidValues(TwilioLinkPatientModel.getInstance().callTime)) {
            textToSet = textToSet + "<br><br>" + TextUtils.getboldText(("Total Time" + COLON_SPACE)) + TwilioLinkPatientModel.getInstance().callTime;
        }

        mAQuery.id(R.id.text_total_minutes).text(TextUtils.fromHtml(textToSet));
    }

    /**
     * Voice-message numbers have two leading characters that are dropped before masking and
     * sending; a stored number shorter than two characters would make substring throw.
     */
    private String getPhoneNumber() {
        if (mFromVoiceMsg) {
            return TwilioLinkPatientModel.getInstance().phoneNumber.substring(2);  // skip the first two characters
        } else {
            return TwilioLinkPatientModel.getInstance().phoneNumber;
        }
    }

    /**
     * The empty-view text is cleared when the shared model already has patients, which happens
     * when the view is rebuilt while a selection is in progress, because the list lives in the
     * singleton and not in the adapter.
     */
    private void setPatientRecyclerView() {
        RecyclerView mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "No patients selected");
        if (TwilioLinkPatientModel.getInstance().isValidPatients()) {
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
        mRecyclerView.setAdapter(mPatientRecyclerAdapter = new PatientRecyclerViewAdapter(getAct()));
        RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(), mRecyclerView);
    }

    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is the provider patient search template filled with the current user
        // token.
        String strUrl = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        autoCompleteAdapterUtil.setParams(getAct(), mAQuery, strUrl, R.id.mtvPatient, (response, autoCompleteDataListener) -> {
            // Newlines are stripped from the raw response before it is parsed into suggestions.
            ArrayList<AutoCompleteObject> objList = PatientSearchUtil.getPatientSearchSuggestionList(response.replaceAll("\n", ""));
            autoCompleteDataListener.setRequiredData(objList);
        });
        mPatientAutoTv.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());
        // Choosing a suggestion adds it as a row (the adapter rejects duplicates with a toast),
        // clears the query and hides the empty text.
        AutoCompleteUtil.setItemListener(mPatientAutoTv, autoCompleteObject -> {
            Patient pt = (Patient) autoCompleteObject.itemData;
            mPatientRecyclerAdapter.addPatientInList(pt);
            mPatientAutoTv.setText(NONE);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        });
    }

    @Override
    public void onDestroyView() {
        // The text shown below the title in onStart is hidden before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnCancel) {
            IMUtil.hideKeyboard(mPatientAutoTv);
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            addContact();
        }
    }

    /**
     * Checks run in order: at least one patient, a valid phone number, then call-time percentages
     * summing to at most 100. Each failure shows a toast and sends nothing.
     */
    private void addContact() {
        if (mPatientRecyclerAdapter.getItemCount() == 0) {
            showToast("Please select patients to link");
            return;
        }
        // Every "+1" in the number is removed before the length check and before the number is
        // sent.
        String phoneNumber = getPhoneNumber().replace("+1", "");
        if (!TextUtils.isPhoneNumberLimitValid(phoneNumber)) {
            showToast("Please enter valid phone number");
            return;
        }
        int totalCallTime = 0;
        JSONArray patientsArr = new JSONArray();
        // Reads directly from the cached view holders, so each patient's values are what its row
        // currently shows.
        for (PatientRecyclerViewAdapter.ListViewHolder holder : mPatientRecyclerAdapter.getViewHoldersList()) {
            JSONObject patientObj = new JSONObject();
            Patient patientData = holder.patient;
            boolean isCCM = holder.rdCCM.isChecked();
            boolean isRPM = holder.rdRPM.isChecked();
            String callTime = TextUtils.getFieldText(holder.etCallTime);
            String comments = TextUtils.getFieldText(holder.etComments);
            // If any put fails, that patient is logged and left out of both the array and the
            // running total.
            try {
                patientObj.put("pid", patientData.pid);
                patientObj.put("comments", comments);
                patientObj.put("duration", callTime);
                patientObj.put("is_ccm", TextUtils.getStrForBool(isCCM));
                patientObj.put("is_rpm", TextUtils.getStrForBool(isRPM));
                patientsArr.put(patientObj);
                // Sum of call time percentages
                totalCallTime += NumberUtil.getIntegerValue(callTime);
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        // For example, rows of 60 and 50 sum to 110 and are rejected, while 60 and 40 sum to 100
        // and pass.
        if (totalCallTime > 100) {
            showToast("Total percentage cannot exceed 100");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("patient", patientsArr);
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("call_sid", TwilioLinkPatientModel.getInstance().callSid);
            // The CallBack names linkContactCallBack as a string, so that method's name and
            // signature must stay in step with it.
            mPatientContactService.savePatientContact(jsonObject, new CallBack(this, "linkContactCallBack"), true);
        } catch (Exception ignored) {

        }
    }

    /**
     * Runs after the save request. Only a response that parseGenModel accepts clears the shared
     * model and leaves: calls whose direction counts as a summary call pop back to the patient
     * pager screen, and others pop one step.
     */
    public void linkContactCallBack(Object caller, Object data) {
        if (parseGenModel(data)) {
            TwilioLinkPatientModel.getInstance().onClearData();
            if (TwilioCallingUtil.isDirectionSummaryCall(TwilioComManager.getInstance().callDirection)) {
                popupUntilPassFrag(Constants.TAG.FRAGMENT_PATIENT_PAGER);
            } else {
                popupBack();
            }
        }
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        // Keyboard visibility is handled relative to the bottom button bar.
        handleKeyboard(isVisible, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        // Asks for confirmation only when patients are selected. In either case the shared model
        // is cleared before leaving, so the next opening starts empty.
        if (TwilioLinkPatientModel.getInstance().isValidPatients()) {
            discardDialog(() -> {
                TwilioLinkPatientModel.getInstance().onClearData();
                super.onCustomBackPress();
            });
        } else {
            TwilioLinkPatientModel.getInstance().onClearData();
            super.onCustomBackPress();
        }
    }

    /**
     * Rows come from TwilioLinkPatientModel.dataList, not from a list of its own. mViewHoldersList
     * caches bound holders so that typed text can be copied back into the model and read by
     * addContact.
     */
    public class PatientRecyclerViewAdapter extends RecyclerView.Adapter<PatientRecyclerViewAdapter.ListViewHolder> {
        private final FragmentActivity mContext;
        private final ArrayList<ListViewHolder> mViewHoldersList;


        public PatientRecyclerViewAdapter(FragmentActivity context) {
            mContext = context;
            mViewHoldersList = new ArrayList<>();
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutUtil.getLayoutInflater(mContext)
                    .inflate(R.layout.link_call_patient_item, parent, false);
            return new ListViewHolder(view);
        }

        /**
         * The first patient added to an empty list gets all 100 percent; later ones start at 0.
         * Current edits are copied into the model before the add, so rebinding after
         * notifyDataSetChanged does not lose them.
         */
        public void addPatientInList(Patient patient) {
            if (patientExistAlready(patient)) {
                ToastUtil.getInstance().showToastMsg(mContext, "Patient already exist");
                return;
            }
            PatientLinkData data = new PatientLinkData();
            data.patient = patient;
            data.callMinutes = "0";
            data.comments = NONE;
            if (TwilioLinkPatientModel.getInstance().dataList.isEmpty()) {
                data.callMinutes = "100";
            }
            // When the patient lacks one of the two programs, the flags mirror what is active. For
            // example, CCM active and RPM inactive gives isCCM true and isRPM false. When both are
            // active, neither flag is set here and the user chooses.
            if (!patient.isCCMActiveOrPaused() || !patient.isRPMActive()) {
                data.isCCM = patient.isCCMActiveOrPaused();
                data.isRPM = patient.isRPMActive();
            }

            updateModelFromViews();
            TwilioLinkPatientModel.getInstance().dataList.add(data);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, final int position) {
            // Listeners capture this row's position and data entry; the typed call time is written
            // straight back to that entry.
            PatientLinkData patientLinkData = TwilioLinkPatientModel.getInstance().dataList.get(position);
            populateSelectedPatient(holder.aQuery, patientLinkData.patient);
            holder.etCallTime.setText(patientLinkData.callMinutes);
            holder.etCallTime.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    patientLinkData.callMinutes = s.toString();
                }
            });

            holder.patient = patientLinkData.patient;
            holder.etComments.setText(patientLinkData.comments);

            // The delete runs only when the dialog returns 0.
            holder.imgRemovePatient.setOnClickListener(view -> DialogUtil.showConformationDialog(mContext, "Delete", "Do you want to delete this patient?", which -> {
                if (which == 0) {
                    deleteItem(position);
                }
            }));

            // Comments are edited on a separate screen. Its result is written to the model entry
            // at this position and shows when the row is next bound.
            holder.etComments.setOnClickListener(v -> {
                Util.hideKeyboard(v);
                NuanceCommentsFragment nuanceCommentsFragment = NuanceCommentsFragment.getInstance("Comments", patientLinkData.comments, NuanceUtil.NuanceEnum.TWILIO_LINK_PATIENT);
                nuanceCommentsFragment.setCommentDoneListener(commentWithAttachment -> {
                    if (TwilioLinkPatientModel.getInstance().dataList != null) {
                        TwilioLinkPatientModel.getInstance().dataList.get(position).comments = commentWithAttachment;
                    }
                });
                pushScreen(nuanceCommentsFragment);
            });

            // A program's radio button is enabled only if the patient is active in that program.
            // Clicks keep CCM and RPM mutually exclusive and rebind the row.
            ListItemUtil.showViews(holder.llRadioGroup);
            holder.rdRPM.setEnabled(patientLinkData.patient.isRPMActive());
            holder.rdCCM.setEnabled(patientLinkData.patient.isCCMActiveOrPaused());

            holder.rdCCM.setChecked(patientLinkData.isCCM);
            holder.rdRPM.setChecked(patientLinkData.isRPM);

            holder.rdCCM.setOnClickListener(v -> {
                patientLinkData.isCCM = true;
                patientLinkData.isRPM = false;
                notifyItemChanged(position);

            });
            holder.rdRPM.setOnClickListener(v -> {
                patientLinkData.isRPM = true;
                patientLinkData.isCCM = false;
                notifyItemChanged(position);

            });
            // contains uses ListViewHolder.equals, which compares patients by pid, so at most one
            // holder per patient is cached.
            if (!mViewHoldersList.contains(holder)) {
                mViewHoldersList.add(holder);
            }
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(TwilioLinkPatientModel.getInstance().dataList);
        }

        /**
         * Matches by pid, ignoring case. Returns false when the list is empty or the patient is
         * null.
         */
        private boolean patientExistAlready(Patient patient) {
            boolean patientExist = false;
            if (TwilioLinkPatientModel.getInstance().isValidPatients() && patient != null) {
                for (PatientLinkData patientLinkData : TwilioLinkPatientModel.getInstance().dataList) {
                    if (patientLinkData.patient.pid.equalsIgnoreCase(patient.pid)) {
                        patientExist = true;
                        break;
                    }
                }
            }
            return patientExist;
        }

        /**
         * The details line joins gender, display date of birth and age. For example, gender M, a
         * date of birth and age 30 give "M, date (30)"; with only an age, the line is just the
         * age.
         */
        private void populateSelectedPatient(final AQuery aQuery, Patient patientData) {
            if (patientData != null) {
                aQuery.id(R.id.text_patient_name).text(TextUtils.getValidText(patientData.getName()));
                String patientDetails = "";
                if (TextUtils.isValidValues(patientData.gender)) {
                    patientDetails = patientData.gender;
                }

                if (isTextValid(patientData.getPatientDoB())) {
                    if (patientDetails.isEmpty()) {
                        patientDetails = DateTimeUtil.getDisplayDateF(patientData.getPatientDoB());
                    } else {
                        patientDetails = patientDetails + ", " + DateTimeUtil.getDisplayDateF(patientData.getPatientDoB());
                    }
                }
                if (TextUtils.isValidValues(patientData.age)) {
                    if (patientDetails.isEmpty()) {
                        patientDetails = patientData.age;
                    } else {
                        patientDetails = patientDetails + " (" + patientData.age + ")";
                    }
                }
                aQuery.id(R.id.text_patient_details).text(patientDetails);
                aQuery.id(R.id.tvMRN).text(TextUtils.getDifferentFontText("MRN" + COLON_SPACE, patientData.mrn));
                // The photo is loaded from the patient image URL, with a default contact picture
                // as the placeholder.
                BaseService.downloadImageWithVolley(PatientUtil.getPatientImgUrl(patientData.pid), aQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);

            }
        }

        /**
         * Posted to the UI handler. Edits are saved first so the remaining rows keep their text;
         * then the entry is removed at the same index from both the model and the holder cache.
         * Removing the last entry brings back the empty text.
         */
        private void deleteItem(final int position) {
            if (TwilioLinkPatientModel.getInstance().isValidPatients()) {
                mUiHandler.post(() -> {
                    updateModelFromViews();
                    TwilioLinkPatientModel.getInstance().dataList.remove(position);
                    mViewHoldersList.remove(position);
                    notifyDataSetChanged();
                    if (TwilioLinkPatientModel.getInstance().dataList.isEmpty()) {
                        Util.setListViewEmptyViewText(mAQuery, "No patients selected");
                    }
                });
            }
        }

        /**
         * Returns null when no holder has been cached yet.
         */
        public ListViewHolder getViewHolder(int position) {
            if (Util.isValidList(mViewHoldersList)) {
                return mViewHoldersList.get(position);
            }
            return null;
        }

        ArrayList<ListViewHolder> getViewHoldersList() {
            return mViewHoldersList;
        }


        /**
         * Pairs holder i with model entry i and copies its call time and comments text. The model
         * must have at least as many entries as there are cached holders.
         */
        private void updateModelFromViews() {
            for (int position = 0; position < mViewHoldersList.size(); position++) {
                TwilioLinkPatientModel.getInstance().dataList.get(position).callMinutes = mViewHoldersList.get(position).etCallTime.getText().toString();
                TwilioLinkPatientModel.getInstance().dataList.get(position).comments = mViewHoldersList.get(position).etComments.getText().toString();
            }
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            Patient patient;
            AQuery aQuery;
            EditText etComments;
            EditText etCallTime;
            RadioGroup rgCCMnRPM;
            RadioButton rdRPM;
            RadioButton rdCCM;
            LinearLayout llRadioGroup;
            ImageView imgRemovePatient;


            public ListViewHolder(View itemView) {
                super(itemView);
                aQuery = new AQuery(itemView);
                // Comments are set through the click listener added in onBindViewHolder, which
                // opens the comments screen. The call-time field is numeric with a % unit.
                etComments = Util.getDisableFloatingCommentInput(aQuery, "Comments", R.id.et_patient_comments, false, true, null);
                etCallTime = Util.getNumberFloatingInputWithUnit(aQuery, "", R.id.et_call_time_unit, 3, "%", false);
                rgCCMnRPM = ListItemUtil.getRadioGp(itemView, R.id.rg_rpm_ccm);
                rdRPM = ListItemUtil.getRadioBtn(itemView, R.id.rd_rpm);
                rdCCM = ListItemUtil.getRadioBtn(itemView, R.id.rd_ccm);
                llRadioGroup = ListItemUtil.getLinearLayout(itemView, R.id.ll_radio_btn);
                imgRemovePatient = aQuery.id(R.id.img_remove_patient).getImageView();
            }


            @Override
            public boolean equals(Object obj) {
                Logger.log("equals called");
                ListViewHolder patient2 = (ListViewHolder) obj;
                return patient != null && patient2 != null && patient2.patient != null
                        && TextUtils.areTwoStringEqual(this.patient.pid, patient2.patient.pid);
            }

        }
    }

}
