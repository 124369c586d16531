/*
 * Dialog that lets the user search for a patient and link the message whose id it was created with
 * to that patient. getInstance puts the id into the arguments, and onCreate reads it back and
 * creates the API service. onViewCreated builds the AQuery that the autocomplete search and the
 * selected-patient panel both use. Picking a suggestion stores it in mPatient. The link button
 * sends the id and the patient's pid, and linkFaxCallBack handles the reply: on code "0" it shows
 * the message, notifies the listener and closes.
 */
package fragments.VoiceMessage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.androidquery.AQuery;

import fragments.VoiceMessage.services.ChatThreadMessagesApiService;

import java.util.HashMap;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;

public class LinkPatientToTwilioMessageDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Argument key that carries the id from getInstance to onCreate.
     */
    private static String BUNDLE_FAX_ID_KEY = "UUID_KEY";


    private ChatThreadMessagesApiService mchChatThreadMessagesApiService;


    /**
     * Optional; linkFaxCallBack checks it for null before calling it.
     */
    public void setOnFaxLinkListener(OnFaxLinkListener onFaxLinkListener) {
        mOnFaxLinkListener = onFaxLinkListener;
    }

    private OnFaxLinkListener mOnFaxLinkListener;

    /**
     * Patient currently selected. It is null until one is picked and again after the remove icon
     * is tapped, and linkFaxWithPatient will not send while it is null.
     */
    private Patient mPatient;
    private Button mLinkBtn;


    private AutoCompleteTextView autoTvPatient;


    /**
     * Stores the id in the fragment arguments rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static LinkPatientToTwilioMessageDialogFragment getInstance(String id) {
        LinkPatientToTwilioMessageDialogFragment
                fragment = new LinkPatientToTwilioMessageDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FAX_ID_KEY, id);
        fragment.setArguments(bundle);

        return fragment;
    }
    /**
     * The empty default covers a fragment with no arguments. When the id fails
     * TextUtils.isValidValues, the request goes out with only the pid.
     */
    private String mFaxId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mchChatThreadMessagesApiService = new ChatThreadMessagesApiService(getActivity());

        if (getArguments() != null) {
            mFaxId = getArguments().getString(BUNDLE_FAX_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.link_patient_to_twilio_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery has to exist before initDialogView, because both the autocomplete setup and
        // populateSelectedPatient look up views through it.
        mAQuery = new AQuery(getActivity(), view);

        initDialogView(view);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The window is sized here, after super.onStart, to full width and content height. Touches
        // outside the dialog do not cancel it.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    private void initDialogView(View parent) {

        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", true);
        setPatientSearchLayout();

        mLinkBtn = (Button) parent.findViewById(R.id.btn_link);
        mLinkBtn.setOnClickListener(this);
    }

    private void setPatientSearchLayout() {

        AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();

        // The search URL carries the user's token. Each server response is turned into suggestions
        // by PatientSearchUtil before the adapter shows them.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());

        //provide the params to get the adapter
        autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvPatient, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String response, AutoCompleteDataListener autoCompleteDataListener) {
                autoCompleteDataListener.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(response));
            }
        });

        //add adapter to your auto complete text view
        autoTvPatient.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

        //get listener for checking the click of auto complete item
        AutoCompleteUtil.setItemListener(autoTvPatient, autoCompleteObject -> {

            // On a pick, the search text is cleared and the search field is swapped for the
            // selected-patient panel.
            mPatient = (Patient) autoCompleteObject.itemData;
            autoTvPatient.setText("");
            populateSelectedPatient(mPatient);
        });
    }

    /**
     * Swaps the search field for a panel that shows the patient's name, a details line, a photo
     * and a remove icon. The details are built from gender, DoB and age: gender "Male", DoB
     * "1980-05-02" and age "43" give "Male, 05/02/1980 (43)"; age alone gives "43" with no
     * parentheses.
     */
    private void populateSelectedPatient(final Patient patient) {

        if (patient != null) {

            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();

            mAQuery.id(R.id.tvSearchedPatientName).text(patient.getName());
            String patientDetails = "";

            if (patient.gender != null && !patient.gender.isEmpty()) {
                patientDetails = patient.gender;
            }

            if (TextUtils.isValidValues(patient.getPatientDoB())) {
                if (patientDetails.isEmpty()) {
                    patientDetails = Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.getPatientDoB());
                } else {
                    patientDetails += ", " + Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.getPatientDoB());
                }
            }

            if (patient.age != null && !patient.age.isEmpty()) {
                if (patientDetails.isEmpty()) {
                    patientDetails = patient.age;
                } else {
                    patientDetails += " (" + patient.age + ")";
                }
            }

            mAQuery.id(R.id.tvSearchedPatientDetails).text(patientDetails);

            // Removing the patient brings back the search field and clears mPatient, so linking is
            // blocked until a new patient is picked.
            mAQuery.id(R.id.imgRemovePatient).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAQuery.id(R.id.selectedPatientPanel).gone();
                    mAQuery.id(R.id.mtvPatient).visible();
                    mPatient = null;
                }
            });

            // Requests the patient's 100x100 profile image for the panel, using the token and the
            // patient's pid in the URL.
            BaseService.downloadImageWithVolley(String.format(Urls.patientProfileImageUrl(), AppData.getUserToken(), patient.pid, "100x100"), mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);

        } else {
            // A null patient leaves only the search field showing.
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_link:
                linkFaxWithPatient();
            break;
        }
    }


    @Override
    public void dismiss() {
        // Closes the underlying Dialog first when it is showing, then lets the base class finish
        // the dismissal.
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }

        super.dismiss();
    }

    /**
     * Sends "pid" always and "id" only when the stored id is valid. The callback names
     * linkFaxCallBack by string, so the two must keep the same name.
     */
    private void linkFaxWithPatient() {
        if (mPatient == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Patient.");
            return;
        }

        HashMap<String, String> inputMap = new HashMap<>();
        if (TextUtils.isValidValues(mFaxId)) {
            inputMap.put("id", mFaxId);
        }
        inputMap.put("pid", mPatient.pid);

        mchChatThreadMessagesApiService.linkFaxWithPatient(inputMap, new CallBack(LinkPatientToTwilioMessageDialogFragment.this, "linkFaxCallBack"), true);
    }
    /**
     * The reply is stored in the shared GeneralModel. Appending "" turns a null message or code
     * into the text "null" instead of failing. Only code "0" acts: it shows the message, notifies
     * the listener and dismisses. Any other code leaves the dialog open with nothing shown.
     */
    public void linkFaxCallBack(Object caller, Object response) {
        GeneralModel.getInstance().setList((GeneralModel) response);

        String msg = GeneralModel.getInstance().response.message + "";
        String code = GeneralModel.getInstance().response.code + "";

        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), msg);

            if(mOnFaxLinkListener!=null){
                mOnFaxLinkListener.onEFaxLinkedWithPatient();
            }

            dismiss();
        }
    }



    public interface OnFaxLinkListener{
        public void onEFaxLinkedWithPatient();
    }
}
