/*
 * Shows a read-only detail screen for one eRx fill response: the dispensed medication, the
 * requesting patient, the prescriber and the pharmacy. newInstance packs the models and the status
 * and reason strings into the argument Bundle, and onCreate copies them into fields when
 * isValidArgs passes. onViewCreated builds an AQuery over the inflated layout; initializeUI binds
 * every view through it and then runs the four populate methods. A section is skipped when its
 * model is null, and most optional rows are hidden when their value is missing. Links open dialogs
 * for the source patient and the source prescriber.
 */
package fragments.eRx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxProvider;

import org.evsarix.carecinch.R;

import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;

public class RxFillResDetailFragment extends BaseFragment {
    /**
     * Bundle keys. newInstance writes with these and onCreate reads with the same constants, so
     * renaming one changes both sides together.
     */
    private final static String KEY_PATIENT = "patKey";
    private final static String KEY_SOURCE_PATIENT = "patsourceKey";
    private final static String KEY_PROVIDER = "providerKey";
    private final static String KEY_PHARMACY = "pharmacyKey";
    private final static String KEY_SIG_MODEL = "sigModelKey";
    private final static String KEY_SIG_DISPENSED_MODEL = "sigdispensedModelKey";
    private final static String KEY_SOURCE_PROVIDER = "providersourceKey";
    private final static String KEY_STATUS = "statusKey";
    private final static String KEY_REASON = "reasonKey";
    private final static String KEY_FLAG_MESSAGE = "flagMessage";
    private final static String KEY_REFILL_MODEL="refillModel";
    public static final String ACCEPT_NEW_PATIENT = "Accept New Patient";
    public static final String LINK_PATIENT = "Link Patient";
    public static final String REFILL_STATUS_NONE_REQUESTED="-- None Requested --";

    /**
     * View fields are bound in initializeUI and stay null until onViewCreated has run, so the
     * populate methods must not be called earlier.
     */
    private TextView tvPatientName, tvPatientDOB, tvPatientAddress, tvMRN, tvPatientPhone, tvPatientVitals, mSourcePatLinkTv;
    private ImageView imgPatientAdded;
    private TextView tvProviderName, tvProviderAddress, tvProviderPhone, tvProviderEmail, tvProviderFax, tvProviderNpi, mSourcePrescLinkTv;
    private TextView tvPharmacyName, tvPharmacyAddress, tvPharmacyPhone, tvPharmacyFax, mPharmTypeTv;
    private LinearLayout rlParentView, llPatientPanel, llOldPatientPanel, llPharmacyPanel, llProviderPanel;
    private TextView tvDispensedName, mRecievedAsTv, tvDispenseSubstitution, tvDispensedSig, tvDispensedPharmacyNotes;
    private TextView tvDateWritten, mRequestedOnTv, tvDateFilled, tvDispensedSupply, mStatusTv, mReasonTv, tvDispensedValue, mRouteTv, tvDispensedRefill;
    private TextView mPrescMedLinkTv;
    /**
     * Status and reason texts arrive as plain argument strings and are shown in the medication
     * section only when they pass TextUtils.isTextValid.
     */
    private String mStatusText, mReasonText;
    private Button leftBtn, centerBtn, rightBtn;
    private ERXService erxService;

    /**
     * Models come from the argument Bundle and any of them may be null; each populate method
     * checks its own model before using it.
     */
    private RxPatient mRxPatient, mRxSourcePatient;
    private RxProvider mProvider,mSourceProvider;
    private RxFillResModel.Sig mRxSigModel;
    private RxFillResModel.Sig mRxSigDispensedModel;

    private RxPharmacy mRxPharmacy;

    /**
     * Passes the data through setArguments rather than constructor fields, so the framework can
     * hand the same Bundle back when it recreates the fragment. Every model goes through
     * putSerializable, so each type must implement Serializable.
     */
    public static RxFillResDetailFragment newInstance(RxPatient patient, RxPatient sourcePat,
                                                      RxFillResModel.Sig sigModel,RxFillResModel.Sig sigDispensedModel,
                                                      RxProvider provider, RxProvider sourceProvider,
                                                      RxPharmacy pharmacy,String statusTxt,String reasonTxt) {
        RxFillResDetailFragment fragment = new RxFillResDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PATIENT, patient);
        bundle.putSerializable(KEY_SOURCE_PATIENT, sourcePat);
        bundle.putSerializable(KEY_SIG_MODEL, sigModel);
        bundle.putSerializable(KEY_SIG_DISPENSED_MODEL, sigDispensedModel);
        bundle.putSerializable(KEY_PROVIDER, provider);
        bundle.putSerializable(KEY_SOURCE_PROVIDER, sourceProvider);
        bundle.putSerializable(KEY_PHARMACY, pharmacy);
        bundle.putString(KEY_STATUS, statusTxt);
        bundle.putString(KEY_REASON, reasonTxt);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the selected patient from the AppData singleton on every create, including after
        // the fragment is recreated.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // When the arguments fail isValidArgs, every model field stays null and each populate
        // method skips its section.
        if (isValidArgs()) {
            mRxPatient = (RxPatient) getSerialize(KEY_PATIENT);
            mRxSourcePatient = (RxPatient) getSerialize(KEY_SOURCE_PATIENT);
            mRxSigModel = (RxFillResModel.Sig) getSerialize(KEY_SIG_MODEL);
            mRxSigDispensedModel = (RxFillResModel.Sig) getSerialize(KEY_SIG_DISPENSED_MODEL);
            mProvider = (RxProvider) getSerialize(KEY_PROVIDER);
            mSourceProvider = (RxProvider) getSerialize(KEY_SOURCE_PROVIDER);
            mRxPharmacy = (RxPharmacy) getSerialize(KEY_PHARMACY);
            mStatusText = getArgStr(KEY_STATUS);
            mReasonText = getArgStr(KEY_REASON);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_rx_fill_res_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery must exist before initializeUI, because every view lookup goes through it. It
        // is scoped to this view, so ids resolve inside this layout only.
        mAQuery = new AQuery(getActivity(), view);
        initializeUI();

    }

    /**
     * Binds all view fields first and populates them last, since the populate methods write
     * straight into these fields.
     */
    private void initializeUI() {
        // UI fields for patient details
        tvPatientName = mAQuery.id(R.id.tvPatientName).getTextView();
        tvPatientDOB = mAQuery.id(R.id.tvPatientDOB).getTextView();
        tvPatientAddress = mAQuery.id(R.id.tvPatientAddress).getTextView();
        tvMRN = mAQuery.id(R.id.tvMRN).getTextView();
        tvPatientPhone = mAQuery.id(R.id.tvPatientPhone).getTextView();
        tvPatientVitals = mAQuery.id(R.id.tv_pat_vitals).getTextView();
        mSourcePatLinkTv = mAQuery.id(R.id.tv_source_pat_link).getTextView();
        imgPatientAdded = mAQuery.id(R.id.imgPatientAdded).getImageView();

        //UI fields for the provider details
        tvProviderName = mAQuery.id(R.id.tvProviderName).getTextView();
        tvProviderAddress = mAQuery.id(R.id.tvProviderAddress).getTextView();
        tvProviderPhone = mAQuery.id(R.id.tvProviderPhone).getTextView();
        tvProviderEmail = mAQuery.id(R.id.tvProviderEmail).getTextView();
        tvProviderFax = mAQuery.id(R.id.tvProviderFax).getTextView();
        tvProviderNpi = mAQuery.id(R.id.tvProviderNpi).getTextView();
        mSourcePrescLinkTv =  mAQuery.id(R.id.tv_source_prescriber_link).getTextView();

        //UI fields for the pharmacy details
        tvPharmacyName = mAQuery.id(R.id.tvPharmacyName).getTextView();
        tvPharmacyAddress = mAQuery.id(R.id.tvPharmacyAddress).getTextView();
        tvPharmacyPhone = mAQuery.id(R.id.tvPharmacyPhone).getTextView();
        tvPharmacyFax = mAQuery.id(R.id.tvPharmacyFax).getTextView();
        mPharmTypeTv = mAQuery.id(R.id.tv_pharmacy_type).getTextView();

        // UI fields for present medication
        tvDispensedName = mAQuery.id(R.id.tvDispensedName).getTextView();
        mRecievedAsTv = mAQuery.id(R.id.tvReceivedAs).getTextView();

        tvDateWritten = mAQuery.id(R.id.tvDateWritten).getTextView();
        tvDateFilled = mAQuery.id(R.id.tvDateLastFilled).getTextView();

        tvDispenseSubstitution = mAQuery.id(R.id.tvDispensedSubtitution).getTextView();

        tvDispensedSig = mAQuery.id(R.id.tvDispenseSig).getTextView();
        tvDispensedSupply = mAQuery.id(R.id.tvDispensedSupply).getTextView();

        mStatusTv=mAQuery.id(R.id.tvStatus).getTextView();
        mReasonTv=mAQuery.id(R.id.tvReason).getTextView();
        tvDispensedPharmacyNotes=mAQuery.id(R.id.tvDispensedPharmacyNotes).getTextView();
        mPharmTypeTv=mAQuery.id(R.id.tv_pharmacy_type).getTextView();

        tvDispensedValue=mAQuery.id(R.id.tvDispenseValue).getTextView();
        mRouteTv=mAQuery.id(R.id.tv_route).getTextView();
        mRequestedOnTv=mAQuery.id(R.id.tv_requested_on).getTextView();
        mPrescMedLinkTv=mAQuery.id(R.id.tv_presc_med_link).getTextView();
        tvDispensedRefill=mAQuery.id(R.id.tvDispensedRefill).getTextView();


        populateRefillDetails();
    }

    /**
     * Each step reads only its own model and writes only its own views, so a missing model leaves
     * just that section at its layout defaults.
     */
    private void populateRefillDetails() {
        populateDispensedDetails();
        populateRequestPatientDetails();
        populateRequestProviderDetails();
        populatePharmacyDetails();
    }

    private void populateDispensedDetails() {
        if(mRxSigModel!= null ) {
            // ERXUtils writes the medication name into tvDispensedName using two colours and a
            // fallback text. The source-drug block below may overwrite that text.
            ERXUtils.setRxMedName(mRxSigModel,tvDispensedName,Color.BLACK,Color.RED,NONE + Constants.COLON_SPACE);

            // setting received As
            if(mRxSigModel.sourceDrug != null && !mRxSigModel.sourceDrug.sourceDrugDesc.isEmpty()){
                tvDispensedName.setText(mRxSigModel.sourceDrug.sourceDrugDesc);
                mRecievedAsTv.setText(mRxSigModel.sourceDrug.sourceDrugDesc);
            }

            // Unlike the rows below, Date Written is neither shown nor hidden here; when the date
            // is invalid it keeps whatever the layout holds.
            if(TextUtils.isTextValid(mRxSigModel.writtenDate)){
                tvDateWritten.setText(TextUtils.getDifferentFontText("Date Written: ",mRxSigModel.writtenDate));

            }

            tvDispenseSubstitution.setVisibility(View.VISIBLE);
            // Only a non-null value other than "Y" (case ignored) gives Not Allowed. For example
            // "N" gives Not Allowed, while null or "y" gives Allowed.
            if(mRxSigModel.isSubsPermit != null && !mRxSigModel.isSubsPermit.equalsIgnoreCase("Y"))
                tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ","Not Allowed"));
            else
                tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ","Allowed"));


            // Optional rows follow one pattern: made VISIBLE and labelled when the value is valid,
            // otherwise GONE. Setting VISIBLE explicitly undoes an earlier GONE if the method runs
            // again.
            if( TextUtils.isTextValid(mRxSigModel.patNotes)){
                tvDispensedSig.setVisibility(View.VISIBLE);
                tvDispensedSig.setText(TextUtils.getDifferentFontText("Sig: ",mRxSigModel.patNotes));
            }else
                tvDispensedSig.setVisibility(View.GONE);

            if( TextUtils.isTextValid(mRxSigModel.duration)){
                tvDispensedSupply.setVisibility(View.VISIBLE);
                // A duration of "30" is shown as "Supply: 30 Days"; the unit is always the literal
                // " Days".
                tvDispensedSupply.setText(TextUtils.getDifferentFontText("Supply: ",mRxSigModel.duration + " Days"));
            }else
                tvDispensedSupply.setVisibility(View.GONE);

            // Status and reason come from the arguments, not from the sig. They sit inside this
            // block, so they are shown only when mRxSigModel is non-null.
            if( TextUtils.isTextValid(mStatusText)){
                mStatusTv.setVisibility(View.VISIBLE);
                mStatusTv.setText(TextUtils.getDifferentFontText("Status: ",mStatusText));
            }else
                mStatusTv.setVisibility(View.GONE);

            if( TextUtils.isTextValid(mReasonText)){
                mReasonTv.setVisibility(View.VISIBLE);
                mReasonTv.setText(TextUtils.getDifferentFontText("Reason: ",mReasonText));
            }else
                mReasonTv.setVisibility(View.GONE);


            if( TextUtils.isTextValid(mRxSigModel.comments)){
                tvDispensedPharmacyNotes.setVisibility(View.VISIBLE);
                tvDispensedPharmacyNotes.setText(TextUtils.getDifferentFontText("Note From Pharmacy: ",mRxSigModel.comments));
            }else
                tvDispensedPharmacyNotes.setVisibility(View.GONE);

            if( TextUtils.isTextValid(mRxSigModel.quantity)){
                tvDispensedValue.setVisibility(View.VISIBLE);
                // Quantity "2" with unit "Tablet" gives "Dispense: 2 Tablet". The unit goes
                // through getFormatTextNA, which handles an absent unit.
                tvDispensedValue.setText(TextUtils.getDifferentFontText("Dispense: ", TextUtils.getValidText(mRxSigModel.quantity) + " " + TextUtils.getFormatTextNA(mRxSigModel.quantityUnit)));
            }else
                tvDispensedValue.setVisibility(View.GONE);

            // The drug object is checked before its route is read, so a sig with no drug hides the
            // Route row.
            if( mRxSigModel.drug != null && TextUtils.isTextValid(mRxSigModel.drug.route)){
                mRouteTv.setVisibility(View.VISIBLE);
                mRouteTv.setText(TextUtils.getDifferentFontText("Route: ",TextUtils.getValidText(mRxSigModel.drug.route)));
            }else
                mRouteTv.setVisibility(View.GONE);

            // no action on the prescribed medication link yet
            mPrescMedLinkTv.setOnClickListener(v -> {

            });


            // Refills is tested only for null and not with isTextValid, so an empty refills value
            // still makes the row visible.
            if( mRxSigModel.refills != null){
                tvDispensedRefill.setVisibility(View.VISIBLE);
                tvDispensedRefill.setText(TextUtils.getDifferentFontText("Refills: ",TextUtils.getValidText(mRxSigModel.refills)));
            }else
                tvDispensedRefill.setVisibility(View.GONE);

        }

    }

    /**
     * Fills the requesting patient card from mRxPatient and, when a source patient exists, wires
     * the link that opens its details dialog.
     */
    private void populateRequestPatientDetails() {
        if (mRxPatient != null) {
            // -------Patient Details--------------
            tvPatientName.setText(mRxPatient.getFullNameWithTitle());
            // setLabelText puts the "Dob: " label before the sex and date-of-birth string the
            // patient model formats.
            TextUtils.setLabelText(tvPatientDOB, "Dob: ", mRxPatient.getFormattedSexDob());
            tvMRN.setVisibility(View.GONE);
            if (mRxPatient.mrn != null && !mRxPatient.mrn.isEmpty()) {

                tvMRN.setText(TextUtils.getDifferentFontText("MRN: ", mRxPatient.mrn));
            }
            tvPatientPhone.setVisibility(View.GONE);
            //setting Home Phone
            if (TextUtils.isTextValid(mRxPatient.homePhone)) {
                tvPatientPhone.setText(TextUtils.getDifferentFontText("Home Phone: ", mRxPatient.homePhone));
            }

            // The address starts from NONE, and each present part is appended after ", ". With
            // address1 "12 Main St", city "Springfield", zip "12345" and no state, it becomes "12
            // Main St, Springfield, 12345".
            String patientAddress = NONE;
            if (TextUtils.isTextValid(mRxPatient.address1))
                patientAddress = mRxPatient.address1;
            if (mRxPatient.city != null && !mRxPatient.city.isEmpty())
                patientAddress = patientAddress + ", " + mRxPatient.city;
            if (mRxPatient.state != null && !mRxPatient.state.isEmpty())
                patientAddress = patientAddress + ", " + mRxPatient.state;
            if (TextUtils.isTextValid(mRxPatient.zip))
                patientAddress = patientAddress + ", " + mRxPatient.zip;
            tvPatientAddress.setVisibility(View.GONE);
            if (mRxPatient != null) {
                // The observations string is treated as HTML. The row is hidden first and shown
                // only when isValidValues accepts the string, so stale vitals never stay on
                // screen.
                String patientVitals = mRxPatient.getPatientObservations();
                goneViews(tvPatientVitals);
                if (TextUtils.isValidValues(patientVitals)) {
                    tvPatientVitals.setText(TextUtils.fromHtml(patientVitals));
                    showViews(tvPatientVitals);
                }
            }
        }
        // The link text and click handler are set only when a source patient was passed; otherwise
        // the link keeps its layout text and has no listener.
        if(mRxSourcePatient != null){

            //setting the Source Patient Link
            mSourcePatLinkTv.setText("View Source Patient Details");
            mSourcePatLinkTv.setOnClickListener(v ->  {
                // The dialog is shown through the host activity's support FragmentManager and
                // receives the source patient model.
                PatientDetailDialogFragment.getInstance(mRxSourcePatient, "View Source Patient Details").show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });
        }
    }

    /**
     * Fills the prescriber card from mProvider and attaches the source-prescriber link handler
     * whether or not mProvider is present.
     */
    private void populateRequestProviderDetails() {
        if(mProvider != null){
            // -------Provider Details--------------
            String fName = "";
            // The name is joined with single spaces: fName "Ann", lName "Lee", suffix "MD" gives
            // "Ann Lee MD". A missing first name leaves a leading space, as in " Lee".
            if (mProvider.fName != null && !mProvider.fName.isEmpty())
                fName = mProvider.fName;
            if (mProvider.lName != null && !mProvider.lName.isEmpty())
                fName = fName + " " + mProvider.lName;
            if (mProvider.suffix != null && !mProvider.suffix.isEmpty())
                fName = fName + " " + mProvider.suffix;
            tvProviderName.setText(fName);
            TextUtils.setLabelText(tvProviderNpi, "NPI: ", mProvider.npi);


            String address = NONE;
            tvProviderAddress.setVisibility(View.GONE);
        }

        // The listener is attached even when mSourceProvider is null, and it passes that value to
        // the dialog as it stands.
        mSourcePrescLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxProviderDetailDialogFragment  providerDetailDialogFragment= RxProviderDetailDialogFragment.getInstance(mSourceProvider);
                providerDetailDialogFragment.show(getAct().getSupportFragmentManager(), RxProviderDetailDialogFragment.class.getName());
            }
        });
    }

    /**
     * Fills the pharmacy card from mRxPharmacy; nothing in it runs when the pharmacy is null.
     */
    private void populatePharmacyDetails() {
        if(mRxPharmacy != null){
            // ----------Pharmacy Details--------------
            if(mRxPharmacy.name!= null)
                tvPharmacyName.setText(mRxPharmacy.name);

            // The address starts empty, so a missing address1 leaves a leading separator. City
            // "Austin" and zip "78701" with no street give ", Austin, 78701".
            String pharmacyAddress = "";
            if (mRxPharmacy.address1 != null && !mRxPharmacy.address1.isEmpty())
                pharmacyAddress = mRxPharmacy.address1;

            if (mRxPharmacy.city != null && !mRxPharmacy.city.isEmpty())
                pharmacyAddress = pharmacyAddress + ", " + mRxPharmacy.city;

            if (mRxPharmacy.state != null && !mRxPharmacy.state.isEmpty())
                pharmacyAddress = pharmacyAddress + ", " + mRxPharmacy.state;

            if (mRxPharmacy.zip != null && !mRxPharmacy.zip.isEmpty())
                pharmacyAddress = pharmacyAddress + ", " + mRxPharmacy.zip;

            tvPharmacyAddress.setText(TextUtils.getDifferentFontText("Address: ", pharmacyAddress));


            // Phone, fax and pharmacy types each go through setLabelText, which pairs the label
            // with the model value.
            TextUtils.setLabelText(tvPharmacyPhone,"Phone: ", mRxPharmacy.phone);
            TextUtils.setLabelText(tvPharmacyFax,"Fax: ", mRxPharmacy.fax);

            TextUtils.setLabelText(mPharmTypeTv,"Type: ", mRxPharmacy.pharmTypes);
        }
    }

    /**
     * Builds the older-style patient card by looking up its views by id through mAQuery instead of
     * using bound fields.
     */
    private void populateOldPatientDetails() {
        if (mRxPatient != null ) {
            String patientName = NONE;
            // 1. populate old patient card
            if (mRxPatient.prefix != null && !mRxPatient.prefix.isEmpty())
                patientName = mRxPatient.prefix;
            // A space is added before the first name only when a prefix was found. Prefix "Dr",
            // fName "Jo" and lName "Ray" give "Dr Jo Ray", while fName "Jo" alone gives "Jo".
            if (TextUtils.isTextValid(mRxPatient.fName))
                if(patientName.isEmpty())
                    patientName = mRxPatient.fName;
               else
                    patientName = patientName + " " + mRxPatient.fName;
            ;
            if (TextUtils.isTextValid(mRxPatient.lName))
                patientName = patientName + " " + mRxPatient.lName;
            if (mRxPatient.suffix != null && !mRxPatient.suffix.isEmpty())
                patientName = patientName + " " + mRxPatient.suffix;
            ((AQuery)mAQuery.id(R.id.tvOldPatientName)).text(patientName);

            //setting dob
            String gender = "";
            // Sex, dob and age each default to "", so the combined line keeps its punctuation when
            // parts are missing. Sex "F", age "34" and no dob give "F,  (34)".
            if (TextUtils.isTextValid(mRxPatient.sex))
                gender = mRxPatient.sex;
            String dob = "";
            if (mRxPatient.dob != null && !mRxPatient.dob.isEmpty()) {
                dob = TextUtils.getValidText(mRxPatient.dob);
            }
            String age = "";
            if (mRxPatient.age != null && !mRxPatient.age.isEmpty())
                age = mRxPatient.age;

            ((AQuery)mAQuery.id(R.id.tvOldPatientDOB)).text(gender + ", " + dob + " (" + age + ")");

            ((AQuery)mAQuery.id(R.id.tvOldPatientPhone)).gone();
            //setting Home Phone
            if (TextUtils.isTextValid(mRxPatient.homePhone)) {
                ((AQuery)mAQuery.id(R.id.tvOldPatientPhone)).text(TextUtils.getDifferentFontText("Home Phone: ", ERXUtils.getFormattedPhoneNumber(getActivity(), mRxPatient.homePhone)));
            }

            // Builds the address the same way as the request patient card, but starting from ""
            // instead of NONE.
            String patientAddress = "";
            if (TextUtils.isTextValid(mRxPatient.address1))
                patientAddress = mRxPatient.address1;
            if (mRxPatient.city != null && !mRxPatient.city.isEmpty())
                patientAddress = patientAddress + ", " + mRxPatient.city;
            if (mRxPatient.state != null && !mRxPatient.state.isEmpty())
                patientAddress = patientAddress + ", " + mRxPatient.state;
            if (TextUtils.isTextValid(mRxPatient.zip))
                patientAddress = patientAddress + ", " + mRxPatient.zip;
            ((AQuery)mAQuery.id(R.id.tvOldPatientAddress)).text(TextUtils.getDifferentFontText("Address: ", patientAddress));

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is applied again each time the fragment becomes
        // visible, such as on return from a dialog or another screen.
        setActionBarTitle("RxFill Response Details", null, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
