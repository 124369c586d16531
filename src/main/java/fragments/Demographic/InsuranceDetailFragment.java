/*
 * Shows the details of one insurance plan for the selected patient. newInstance puts the insurance
 * id into the fragment arguments, and onCreate reads it back and creates the DemographicsService.
 * onViewCreated binds every view and only then sends the detail request, so the views already
 * exist when the reply arrives. The callback stores the reply in the InsuranceDetailModel
 * singleton and, only on response code 0, populateInsuranceDetails reads it back from there. That
 * method fills the header, subscriber and employer panels, hiding each row whose value is null or
 * empty.
 */
package fragments.Demographic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.models.InsuranceDetailModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;

public class InsuranceDetailFragment extends BaseFragment {

    /**
     * Root container, made visible only once a non-null detail has arrived.
     */
    private LinearLayout llParentView;

    private TextView tvInsuranceTitle, tvInsPriority, tvInsRelationship, tvPatientPolicyNumber, tvGroupNumber, tvGroupName;
    private TextView tvSignOnFileDate, tvEffectiveDate, tvExpiryDate, tvCopay, tvCopayAmount, tvInsuranceTypeCode;
    private TextView tvSubscriberName, tvSubGender, tvSubSSN, tvSubDOB, tvSubEmail, tvSubAddress, tvSubPhoneHome, tvSubPhoneWork;
    private TextView tvEmployerName, tvEmployerId, tvEmployerAddress;
    private LinearLayout llEmployerPanel;


    /**
     * Created in onCreate and used for the single detail request sent from initializeUI.
     */
    private DemographicsService mDemographicsService;
    /**
     * Starts as an empty string so the request still gets a non-null id when the fragment has no
     * arguments; a null stored under the key is still copied in.
     */
    private String mSelectedInsuranceId ="";


    /**
     * Bundle key shared by newInstance, which writes the id, and onCreate, which reads it.
     */
    private static final String KEY_INSURANCE_ID = "insuranceIdKey";


    /**
     * Build the fragment through this factory so that the id survives re-creation through the
     * arguments Bundle.
     */
    public static InsuranceDetailFragment newInstance(String insuranceId) {
        InsuranceDetailFragment fragment = new InsuranceDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_INSURANCE_ID, insuranceId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is bound to the hosting activity, so this has to run after the fragment is
        // attached.
        mDemographicsService  = new DemographicsService(getActivity());

        mSelectedPatient  = AppData.getInstance().getSelectedPatient();

        // Without arguments the id stays empty rather than null.
        if(getArguments() != null){
            mSelectedInsuranceId = getArguments().getString(KEY_INSURANCE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_insurance_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scopes view lookups to this fragment's inflated view, which is why initializeUI can only
        // run after this line.
        mAQuery = new AQuery(getActivity(),view);

        initializeUI();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Looks up the header, subscriber and employer views by id, then starts the network request as
     * its last step.
     */
    private void initializeUI(){
        //top Panel
        tvInsuranceTitle = mAQuery.id(R.id.tvInsuranceTitle).getTextView();
        tvInsPriority = mAQuery.id(R.id.tvInsPriority).getTextView();
        tvInsRelationship = mAQuery.id(R.id.tvInsRelationship).getTextView();
        tvPatientPolicyNumber = mAQuery.id(R.id.tvPatientPolicyNumber).getTextView();
        tvGroupNumber = mAQuery.id(R.id.tvGroupNumber).getTextView();
        tvGroupName = mAQuery.id(R.id.tvGroupName).getTextView();
        tvSignOnFileDate = mAQuery.id(R.id.tvSignOnFileDate).getTextView();
        tvEffectiveDate = mAQuery.id(R.id.tvEffectiveDate).getTextView();
        tvExpiryDate = mAQuery.id(R.id.tvExpiryDate).getTextView();
        tvCopay = mAQuery.id(R.id.tvCopayType).getTextView();
        tvCopayAmount = mAQuery.id(R.id.tvCopayAmount).getTextView();
        tvInsuranceTypeCode = mAQuery.id(R.id.tvInsuranceTypeCode).getTextView();
        //Subscriber Panel
        tvSubscriberName = mAQuery.id(R.id.tvSubscriberName).getTextView();
        tvSubGender = mAQuery.id(R.id.tvSubGender).getTextView();
        tvSubSSN = mAQuery.id(R.id.tvSubSSN).getTextView();
        tvSubDOB = mAQuery.id(R.id.tvSubDOB).getTextView();
        tvSubEmail = mAQuery.id(R.id.tvSubEmail).getTextView();
        tvSubAddress = mAQuery.id(R.id.tvSubAddress).getTextView();
        tvSubPhoneHome = mAQuery.id(R.id.tvSubPhoneHome).getTextView();
        tvSubPhoneWork = mAQuery.id(R.id.tvSubPhoneHome).getTextView();

        //Employer Panel
        tvEmployerName = mAQuery.id(R.id.tvEmployerName).getTextView();
        tvEmployerId = mAQuery.id(R.id.tvEmployerId).getTextView();
        tvEmployerAddress = mAQuery.id(R.id.tvEmployerAddress).getTextView();

        // These two are looked up as generic views and cast, so the layout must declare them as
        // LinearLayouts or the cast throws.
        llParentView = (LinearLayout)mAQuery.id(R.id.llParentView).getView();
        llEmployerPanel = (LinearLayout)mAQuery.id(R.id.llEmployerPanel).getView();

        // The request starts only after every view field is assigned, because the callback writes
        // into them.
        getInsuranceDetailAPI();
    }


    /**
     * Sends the stored id to the service. The string passed to CallBack matches the name of the
     * public method below, so the two must be kept in step when renaming.
     */
    private void getInsuranceDetailAPI(){
        mDemographicsService.getInsuranceDetail(mSelectedInsuranceId, new CallBack(this, "getInsuranceDetailCallBack"), true);
    }
    /**
     * Runs when the detail reply arrives and receives the parsed model as an Object.
     */
    public void  getInsuranceDetailCallBack(Object caller, Object model){
        // The cast assumes the service always delivers an InsuranceDetailModel. After this line
        // the reply is read back through the singleton rather than through the parameter.
        InsuranceDetailModel.getInstance().setList((InsuranceDetailModel)model);

        // Prefixing with an empty string turns the code into text whether it is a number or a
        // string, so 0 and "0" both pass. Any other code leaves the screen untouched.
        if((""+ InsuranceDetailModel.getInstance().response.code).equalsIgnoreCase("0")) {
            populateInsuranceDetails();
        }

    }

    /**
     * Copies each field of the detail into its view. A field that is absent or empty hides its row
     * rather than showing a bare label.
     */
    private void populateInsuranceDetails(){
        // A reply without data returns before anything is made visible.
        if(InsuranceDetailModel.getInstance().response.data == null){
            return;
        }

        InsuranceDetailModel.InsuranceDetail insuranceDetail = InsuranceDetailModel.getInstance().response.data;

        if(insuranceDetail ==null)
            return;

        // The parent is revealed only after the data checks pass, so a failed reply leaves the
        // layout in whatever state it was inflated with.
        llParentView.setVisibility(View.VISIBLE);

        // insurance detail
        if(insuranceDetail.planName !=null && !insuranceDetail.planName.isEmpty()) tvInsuranceTitle.setText(insuranceDetail.planName);

        // Each labelled row follows the same pattern: when the value is non-null and non-empty the
        // row is shown as label plus value via getDifferentFontText, otherwise it is set to GONE.
        // Unlike the plan title above, which is only set and never hidden, every row sets its
        // visibility in both branches.
        if(insuranceDetail.priority !=null && !insuranceDetail.priority.isEmpty()) {tvInsPriority.setVisibility(View.VISIBLE); tvInsPriority.setText(TextUtils.getDifferentFontText("Priority: ",insuranceDetail.priority)); } else tvInsPriority.setVisibility(View.GONE);
        if(insuranceDetail.subscriberRelationship !=null && !insuranceDetail.subscriberRelationship.isEmpty()) {tvInsRelationship.setVisibility(View.VISIBLE); tvInsRelationship.setText(TextUtils.getDifferentFontText("Relationship: ",insuranceDetail.subscriberRelationship)); } else tvInsRelationship.setVisibility(View.GONE);
        if(insuranceDetail.policyNumber !=null && !insuranceDetail.policyNumber.isEmpty()) {tvPatientPolicyNumber.setVisibility(View.VISIBLE); tvPatientPolicyNumber.setText(TextUtils.getDifferentFontText("Policy Number: ",insuranceDetail.policyNumber)); } else tvPatientPolicyNumber.setVisibility(View.GONE);
        if(insuranceDetail.groupNumber !=null && !insuranceDetail.groupNumber.isEmpty()) {tvGroupNumber.setVisibility(View.VISIBLE); tvGroupNumber.setText(TextUtils.getDifferentFontText("Group Number: ",insuranceDetail.groupNumber)); } else tvGroupNumber.setVisibility(View.GONE);
        if(insuranceDetail.groupName !=null && !insuranceDetail.groupName.isEmpty()) {tvGroupName.setVisibility(View.VISIBLE); tvGroupName.setText(TextUtils.getDifferentFontText("Group Name: ",insuranceDetail.groupName)); } else tvGroupName.setVisibility(View.GONE);

        // Dates arrive in yyyy-MM-dd form and are reordered to MM/dd/yyyy before display. The same
        // conversion is used for the effective, expiry and DOB fields.
        if(insuranceDetail.fileSignDate !=null && !insuranceDetail.fileSignDate.isEmpty()) {tvSignOnFileDate.setVisibility(View.VISIBLE); String temp = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd","MM/dd/yyyy",insuranceDetail.fileSignDate);tvSignOnFileDate.setText(TextUtils.getDifferentFontText("Sign on File Date: ",temp)); } else tvSignOnFileDate.setVisibility(View.GONE);
        if(insuranceDetail.date !=null && !insuranceDetail.date.isEmpty()) {tvEffectiveDate.setVisibility(View.VISIBLE); String temp = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd","MM/dd/yyyy",insuranceDetail.date);tvEffectiveDate.setText(TextUtils.getDifferentFontText("Effective Date: ",temp)); } else tvEffectiveDate.setVisibility(View.GONE);
        if(insuranceDetail.expiryDate !=null && !insuranceDetail.expiryDate.isEmpty()) {tvExpiryDate.setVisibility(View.VISIBLE); String temp = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd","MM/dd/yyyy",insuranceDetail.expiryDate);tvExpiryDate.setText(TextUtils.getDifferentFontText("Expiry Date: ",temp)); } else tvExpiryDate.setVisibility(View.GONE);

        // Copay type and copay amount are independent rows: either one can show without the other.
        if(insuranceDetail.copay !=null && !insuranceDetail.copay.isEmpty()) {tvCopay.setVisibility(View.VISIBLE); tvCopay.setText(TextUtils.getDifferentFontText("Copay: ",insuranceDetail.copay)); } else tvCopay.setVisibility(View.GONE);
        if(insuranceDetail.copayAmount !=null && !insuranceDetail.copayAmount.isEmpty()) {tvCopayAmount.setVisibility(View.VISIBLE); tvCopayAmount.setText(TextUtils.getDifferentFontText("Copay Amount: ",insuranceDetail.copayAmount)); } else tvCopayAmount.setVisibility(View.GONE);
        if(insuranceDetail.insuranceTypeCode !=null && !insuranceDetail.insuranceTypeCode.isEmpty()) {tvInsuranceTypeCode.setVisibility(View.VISIBLE); tvInsuranceTypeCode.setText(TextUtils.getDifferentFontText("Insurance Type Code: ",insuranceDetail.insuranceTypeCode)); } else tvInsuranceTypeCode.setVisibility(View.GONE);

        //----- subscriber section ---------
        String tempText = "";
        // The full name is built from title, first, middle and last name, skipping empty parts and
        // joining the rest with single spaces. For example, title T with an empty first name, a
        // null middle name and last name L gives "T L", with no doubled space.
        if(insuranceDetail.subscriberTitle !=null && !insuranceDetail.subscriberTitle.isEmpty()){ tempText = insuranceDetail.subscriberTitle;}
        if(insuranceDetail.subscriberFirstName !=null && !insuranceDetail.subscriberFirstName.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberFirstName; else tempText = tempText+" "+insuranceDetail.subscriberFirstName;}
        if(insuranceDetail.subscriberMiddleName !=null && !insuranceDetail.subscriberMiddleName.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberMiddleName; else tempText = tempText+" "+insuranceDetail.subscriberMiddleName;}
        if(insuranceDetail.subscriberLastName !=null && !insuranceDetail.subscriberLastName.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberLastName; else tempText = tempText+" "+insuranceDetail.subscriberLastName;}
        // The name row carries no label, unlike the other subscriber rows.
        if(!tempText.isEmpty()) {tvSubscriberName.setVisibility(View.VISIBLE); tvSubscriberName.setText(tempText); } else tvSubscriberName.setVisibility(View.GONE);
        if(insuranceDetail.subscriberGender !=null && !insuranceDetail.subscriberGender.isEmpty()) {tvSubGender.setVisibility(View.VISIBLE); tvSubGender.setText(TextUtils.getDifferentFontText("Gender: ",insuranceDetail.subscriberGender)); } else tvSubGender.setVisibility(View.GONE);
        if(insuranceDetail.subscriberSS !=null && !insuranceDetail.subscriberSS.isEmpty()) {tvSubSSN.setVisibility(View.VISIBLE); tvSubSSN.setText(TextUtils.getDifferentFontText("SSN: ",insuranceDetail.subscriberSS)); } else tvSubSSN.setVisibility(View.GONE);
        if(insuranceDetail.subscriberDOB !=null && !insuranceDetail.subscriberDOB.isEmpty()) {tvSubDOB.setVisibility(View.VISIBLE); String temp = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd","MM/dd/yyyy",insuranceDetail.subscriberDOB); tvSubDOB.setText(TextUtils.getDifferentFontText("DOB: ",temp)); } else tvSubDOB.setVisibility(View.GONE);

        // The address is built in the same buffer, which is reset here so that name text cannot
        // leak into it.
        tempText = "";
        // The two street parts are joined with a space, and city, state, postal code and country
        // are each added after ", ". Street S, city C and postal code P with the other parts empty
        // give "S, C, P". With no street, the first non-empty later part starts the string with no
        // leading comma.
        if(insuranceDetail.subscriberStreet !=null && !insuranceDetail.subscriberStreet.isEmpty()){ tempText = insuranceDetail.subscriberStreet;  }
        if(insuranceDetail.subscriberStreet2 !=null && !insuranceDetail.subscriberStreet2.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberStreet2; else tempText = tempText+" "+insuranceDetail.subscriberStreet2;}
        if(insuranceDetail.subscriberCity !=null && !insuranceDetail.subscriberCity.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberCity; else tempText = tempText+", "+insuranceDetail.subscriberCity;}
        if(insuranceDetail.subscriberState !=null && !insuranceDetail.subscriberState.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberState; else tempText = tempText+", "+insuranceDetail.subscriberState;}
        if(insuranceDetail.subscriberPostalCode !=null && !insuranceDetail.subscriberPostalCode.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberPostalCode; else tempText = tempText+", "+insuranceDetail.subscriberPostalCode;}
        if(insuranceDetail.subscriberCountry !=null && !insuranceDetail.subscriberCountry.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberCountry; else tempText = tempText+", "+insuranceDetail.subscriberCountry;}
        if(!tempText.isEmpty()) {tvSubAddress.setVisibility(View.VISIBLE); tvSubAddress.setText(TextUtils.getDifferentFontText("Address: ",tempText)); } else tvSubAddress.setVisibility(View.GONE);

        // Only one phone number is shown, picked in the order home, mobile, then work: the first
        // non-empty one wins. It always goes into tvSubPhoneHome under the label "Phone: ".
        String temp = "";
        // A missing phone object leaves temp empty, which hides the row below.
        if(insuranceDetail.subscriberPhone!=null) {
            if (insuranceDetail.subscriberPhone.home != null && !insuranceDetail.subscriberPhone.home.isEmpty()) {
                temp = insuranceDetail.subscriberPhone.home;
            }
            // The temp.isEmpty() guard stops a mobile number from replacing a home number that is
            // already chosen; the work check uses the same guard.
            if (temp.isEmpty() && (insuranceDetail.subscriberPhone.mobile != null) && !insuranceDetail.subscriberPhone.mobile.isEmpty()) {
                temp = insuranceDetail.subscriberPhone.mobile;
            }
            if (temp.isEmpty() && (insuranceDetail.subscriberPhone.work != null) && !insuranceDetail.subscriberPhone.work.isEmpty()) {
                temp = insuranceDetail.subscriberPhone.work;
            }
        }
        if(temp.isEmpty())  tvSubPhoneHome.setVisibility(View.GONE); else {tvSubPhoneHome.setVisibility(View.VISIBLE);tvSubPhoneHome.setText(TextUtils.getDifferentFontText("Phone: ",temp)); }


        //------- Employer Panel --------
        if(insuranceDetail.subscriberEmployer !=null && !insuranceDetail.subscriberEmployer.isEmpty()) { llEmployerPanel.setVisibility(View.VISIBLE);

        // The employer name is shown without a label. This panel, and the address below, are
        // filled only when an employer name is present; otherwise the whole panel is hidden,
        // whatever the employer address fields hold.
        tvEmployerName.setText(insuranceDetail.subscriberEmployer);

        // The employer address uses the same joining rules as the subscriber address, in a buffer
        // reset here.
        tempText = "";
        if(insuranceDetail.subscriberEmployerStreet !=null && !insuranceDetail.subscriberEmployerStreet.isEmpty()){ tempText = insuranceDetail.subscriberEmployerStreet;  }
        if(insuranceDetail.subscriberEmployerStreet2 !=null && !insuranceDetail.subscriberEmployerStreet2.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberEmployerStreet2; else tempText = tempText+" "+insuranceDetail.subscriberEmployerStreet2;}
        if(insuranceDetail.subscriberEmployerCity !=null && !insuranceDetail.subscriberEmployerCity.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberEmployerCity; else tempText = tempText+", "+insuranceDetail.subscriberEmployerCity;}
        if(insuranceDetail.subscriberEmployerState !=null && !insuranceDetail.subscriberEmployerState.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberEmployerState; else tempText = tempText+", "+insuranceDetail.subscriberEmployerState;}
        if(insuranceDetail.subscriberEmployerPostalCode !=null && !insuranceDetail.subscriberEmployerPostalCode.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberEmployerPostalCode; else tempText = tempText+", "+insuranceDetail.subscriberEmployerPostalCode;}
        if(insuranceDetail.subscriberEmployerCountry !=null && !insuranceDetail.subscriberEmployerCountry.isEmpty()){ if(tempText.isEmpty()) tempText = insuranceDetail.subscriberEmployerCountry; else tempText = tempText+", "+insuranceDetail.subscriberEmployerCountry;}
        // With an employer name but no address parts, only the address row is hidden and the panel
        // stays visible.
        if(tempText.isEmpty()) tvEmployerAddress.setVisibility(View.GONE); else{ tvEmployerAddress.setVisibility(View.VISIBLE); tvEmployerAddress.setText(TextUtils.getDifferentFontText("Address: ",tempText)); }


        } else llEmployerPanel.setVisibility(View.GONE);
    }


}
