/*
 * Shows a read-only summary of an RxChange response in four sections: the medication, the patient,
 * the prescriber and the pharmacy. newInstance packs seven serializable models into the fragment
 * arguments, and onCreate reads them back into fields. onViewCreated then binds an AQuery to the
 * inflated view, looks up every widget in initializeUI and fills the sections through
 * populateRefillDetails. The models must be restored in onCreate before onViewCreated runs,
 * because each populate method reads those fields. A section whose model is null keeps its layout
 * defaults, and the link views open dialog fragments showing the source patient, the source
 * prescriber or the prescribed medication.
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
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxPharmacy;
import fragments.eRx.models.RxProvider;
import fragments.eRx.models.RxSigModel;

import org.evsarix.carecinch.R;

import services.ERXService;

import util.utilities.AppData;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;

/**
 * Fragment to view the details of an RxChange response
 */
public class RxChResDetailFragment extends BaseFragment {


    private ERXService erxService;

    /**
     * Argument keys. newInstance writes under these keys and onCreate reads under them, so
     * renaming one means changing both places or that model silently comes back null.
     */
    private static final String KEY_PATIENT = "patKey";
    private static final String KEY_SOURCE_PATIENT = "patsourceKey";
    private static final String KEY_PHARMACY = "pharmacyKey";
    private static final String KEY_PROVIDER = "providerKey";
    private static final String KEY_SOURCE_PROVIDER = "providersourceKey";
    private static final String KEY_REFILL_MODEL = "refillModel";
    private static final String KEY_SIG_MODEL = "sigModelKey";
    private static final String KEY_SIG_DISPENSED_MODEL = "sigdispensedModelKey";
    private static final String KEY_FLAG_MESSAGE = "flagMessage";



    /**
     * These widget references are null until initializeUI runs from onViewCreated, so no populate
     * method may be called before the view exists.
     */
    private TextView tvPatientName, tvPatientDOB, tvPatientAddress, tvPatientPhone, tvMRN, tvProviderName,
            tvProviderAddress, tvProviderPhone, tvProviderEmail, tvPharmacyName, tvPharmacyPhone
            , tvPharmacyAddress, tvPharmacyFax,  tvDispensedName, mRecievedAsTv, tvDateWritten,
            tvDateFilled, tvDispenseSubstitution, tvDispensedSig, tvDispensedSupply,
            tvDispensedPharmacyNotes, tvDispensedValue, tvDispensedRefill, tvPatientVitals, mSourcePatLinkTv, mSourcePrescLinkTv,mPharmTypeTv, tvProviderFax, tvProviderNpi, mRequestedOnTv, mRouteTv, mPrescMedLinkTv;
    private LinearLayout llPatientPanel, llPharmacyPanel, llProviderPanel, rlParentView, llOldPatientPanel;
    private Button leftBtn, centerBtn, rightBtn;
    private ImageView imgPatientAdded;

    /**
     * Models restored from the arguments in onCreate. Any of them may be null, and each populate
     * method checks its own model before reading it.
     */
    private RxPharmacy mRxPharmacy;
    private RxPatient mRxPatient, mRxSourcePatient;
    private RxSigModel mRxSigModel, mRxSigDispensedModel;
    private RxProvider mProvider, mSourceProvider;

    public static final String REFILL_STATUS_NONE_REQUESTED = "-- None Requested --", LINK_PATIENT = "Link Patient", ACCEPT_NEW_PATIENT = "Accept New Patient";

    /**
     * Each model is stored with putSerializable, so it must implement Serializable. A null
     * argument is stored as null, and the matching section is then left unfilled. Keeping the
     * models in the arguments rather than a constructor lets the framework restore them when it
     * recreates the fragment.
     */
    public static RxChResDetailFragment newInstance(RxPatient mEligiblePatient, RxPatient abEligiblePatient, RxSigModel mRxSigModel, RxSigModel mRxSigDispensedModel,RxProvider mRxProvider,RxProvider abRxProvider, RxPharmacy rxPharmacy) {
        RxChResDetailFragment mNewInstance = new RxChResDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PATIENT, mEligiblePatient);
        bundle.putSerializable(KEY_SOURCE_PATIENT, abEligiblePatient);
        bundle.putSerializable(KEY_SIG_MODEL, mRxSigModel);
        bundle.putSerializable(KEY_SIG_DISPENSED_MODEL, mRxSigDispensedModel);
        bundle.putSerializable(KEY_PROVIDER, mRxProvider);
        bundle.putSerializable(KEY_SOURCE_PROVIDER, abRxProvider);
        bundle.putSerializable(KEY_PHARMACY, rxPharmacy);
        mNewInstance.setArguments(bundle);
        return mNewInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited. It is taken from the AppData singleton at creation time,
        // independently of the RxChange models.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // If isValidArgs rejects the arguments, every model field stays null, and each section
        // guarded by a model is skipped.
        if(isValidArgs()) {
            // getSerialize returns whatever was stored under the key, so these casts depend on
            // newInstance having stored the matching model type under each key.
            mRxPatient = (RxPatient) getSerialize(KEY_PATIENT);
            mRxSourcePatient = (RxPatient) getSerialize(KEY_SOURCE_PATIENT);
            mRxSigModel = (RxSigModel) getSerialize(KEY_SIG_MODEL);
            mRxSigDispensedModel = (RxSigModel) getSerialize(KEY_SIG_DISPENSED_MODEL);
            mProvider = (RxProvider) getSerialize(KEY_PROVIDER);
            mSourceProvider = (RxProvider) getSerialize(KEY_SOURCE_PROVIDER);
            mRxPharmacy = (RxPharmacy) getSerialize(KEY_PHARMACY);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_rx_ch_res_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is scoped to this fragment's view, so id lookups search only its hierarchy.
        // It must exist before initializeUI because every lookup goes through it.
        mAQuery = new AQuery(getActivity(), view);
        initializeUI();
    }

    private void initializeUI() {

        tvPatientName = mAQuery.id(R.id.tvPatientName).getTextView();
        tvPatientDOB = mAQuery.id(R.id.tvPatientDOB).getTextView();
        tvPatientAddress = mAQuery.id(R.id.tvPatientAddress).getTextView();
        tvMRN = mAQuery.id(R.id.tvMRN).getTextView();
        tvPatientPhone = mAQuery.id(R.id.tvPatientPhone).getTextView();
        tvPatientVitals = mAQuery.id(R.id.tv_pat_vitals).getTextView();
        mSourcePatLinkTv = mAQuery.id(R.id.tv_source_pat_link).getTextView();
        imgPatientAdded = mAQuery.id(R.id.imgPatientAdded).getImageView();

        tvProviderName = mAQuery.id(R.id.tvProviderName).getTextView();
        tvProviderAddress = mAQuery.id(R.id.tvProviderAddress).getTextView();
        tvProviderPhone = mAQuery.id(R.id.tvProviderPhone).getTextView();
        tvProviderEmail = mAQuery.id(R.id.tvProviderEmail).getTextView();
        tvProviderFax = mAQuery.id(R.id.tvProviderFax).getTextView();
        tvProviderNpi = mAQuery.id(R.id.tvProviderNpi).getTextView();
        mSourcePrescLinkTv = mAQuery.id(R.id.tv_source_prescriber_link).getTextView();

        tvPharmacyName = mAQuery.id(R.id.tvPharmacyName).getTextView();
        tvPharmacyAddress = mAQuery.id(R.id.tvPharmacyAddress).getTextView();
        tvPharmacyPhone = mAQuery.id(R.id.tvPharmacyPhone).getTextView();
        tvPharmacyFax = mAQuery.id(R.id.tvPharmacyFax).getTextView();

        tvDispensedName = mAQuery.id(R.id.tvDispensedName).getTextView();
        mRecievedAsTv = mAQuery.id(R.id.tvReceivedAs).getTextView();
        tvDateWritten = mAQuery.id(R.id.tvDateWritten).getTextView();
        tvDateFilled = mAQuery.id(R.id.tvDateLastFilled).getTextView();
        tvDispenseSubstitution = mAQuery.id(R.id.tvDispensedSubtitution).getTextView();
        tvDispensedSig = mAQuery.id(R.id.tvDispenseSig).getTextView();
        tvDispensedSupply = mAQuery.id(R.id.tvDispensedSupply).getTextView();
        tvDispensedPharmacyNotes = mAQuery.id(R.id.tvDispensedPharmacyNotes).getTextView();
        mPharmTypeTv = mAQuery.id(R.id.tv_pharmacy_type).getTextView();
        tvDispensedValue = mAQuery.id(R.id.tvDispenseValue).getTextView();
        mRouteTv = mAQuery.id(R.id.tv_route).getTextView();
        mRequestedOnTv = mAQuery.id(R.id.tv_requested_on).getTextView();
        mPrescMedLinkTv = mAQuery.id(R.id.tv_presc_med_link).getTextView();
        tvDispensedRefill = mAQuery.id(R.id.tvDispensedRefill).getTextView();


        // The sections are filled only after every widget has been looked up, since the populate
        // methods dereference these fields without null checks.
        populateRefillDetails();

    }

    /**
     * Each section writes only to its own widgets, so the order of these four calls does not
     * affect the result.
     */
    private void populateRefillDetails() {
        populateDispensedDetails();
        populateRequestPatientDetails();
        populateRequestProviderDetails();
        populatePharmacyDetails();
    }

    /**
     * Populate Dispensed Medication Details
     */
    private void populateDispensedDetails() {
        // When there is no sig model, the whole medication section keeps its layout text and the
        // prescribed-medication link gets no click listener.
        if (mRxSigModel != null) {
            ERXUtils.setRxMedName(mRxSigModel, tvDispensedName, Color.BLACK, Color.RED, NONE);
            // The "Received As" line is written only when a source drug has a non-empty
            // description; otherwise mRecievedAsTv keeps its layout text.
            if (mRxSigModel.sourceDrug != null && !mRxSigModel.sourceDrug.sourceDrugDesc.isEmpty())
                TextUtils.setLabelText(mRecievedAsTv, "Received As: ", mRxSigModel.sourceDrug.sourceDrugDesc);
            TextUtils.setLabelText(tvDateWritten, "Date Written: ", mRxSigModel.writtenDate);
            TextUtils.setLabelText(tvDateFilled, "Last Filled: ", mRxSigModel.lastFillDate);
            tvDispenseSubstitution.setVisibility(View.VISIBLE);
            // "Not Allowed" is shown only when the flag is present and is not "Y" in any case. For
            // example, "N" gives Not Allowed, while null, "Y" or "y" all give Allowed.
            if (mRxSigModel.isSubsPermit != null && !mRxSigModel.isSubsPermit.equalsIgnoreCase("Y"))
                tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Not Allowed"));
            else
                tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", "Allowed"));
            // The Sig line is shown only when TextUtils.isTextValid accepts the notes, and it is
            // hidden otherwise.
            if (TextUtils.isTextValid(mRxSigModel.patNotes)) {
                tvDispensedSig.setVisibility(View.VISIBLE);
                tvDispensedSig.setText(TextUtils.getDifferentFontText("Sig: ", mRxSigModel.patNotes));

            } else
                tvDispensedSig.setVisibility(View.GONE);

            // The duration is shown as days. For example, a duration of "30" renders as "Supply:
            // 30 Days".
            if (TextUtils.isTextValid(mRxSigModel.duration)) {
                tvDispensedSupply.setVisibility(View.VISIBLE);
                tvDispensedSupply.setText(TextUtils.getDifferentFontText("Supply: ", mRxSigModel.duration + " Days"));
            } else
                tvDispensedSupply.setVisibility(View.GONE);

            // Pharmacy notes, dispensed value, requested-on and refill rows are always hidden on
            // this screen, whatever the model holds.
            tvDispensedPharmacyNotes.setVisibility(View.GONE);
            tvDispensedValue.setVisibility(View.GONE);
            if (mRxSigModel.drug != null && TextUtils.isTextValid(mRxSigModel.drug.route)) {
                mRouteTv.setVisibility(View.VISIBLE);
                mRouteTv.setText(TextUtils.getDifferentFontText("Route: ", TextUtils.getValidText(mRxSigModel.drug.route)));
            } else
                mRouteTv.setVisibility(View.GONE);
            mRequestedOnTv.setVisibility(View.GONE);
            // The lambda captures this local reference, so the dialog shows the model that was
            // present when the section was filled.
            RxSigModel prescribedSigModel = mRxSigModel;
            mPrescMedLinkTv.setOnClickListener(v -> {
                // NONE is passed for the two middle arguments of the dialog factory, and the title
                // names the content as the prescribed medication.
                MedDispensedDialogFragment.getInstance(prescribedSigModel, NONE, NONE, "Prescribed Medication Details").show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });
            tvDispensedRefill.setVisibility(View.GONE);
        }
    }

    /**
     * Populate Patient Details
     */
    private void populateRequestPatientDetails() {

        // When there is no patient model, the name, date of birth, address and vitals rows keep
        // their layout text.
        if (mRxPatient != null) {

            tvPatientName.setText(mRxPatient.getFullNameWithTitle());
            tvPatientDOB.setText(mRxPatient.getFormattedSexDob());
            tvMRN.setVisibility(View.GONE);
            if (mRxPatient.mrn != null && !mRxPatient.mrn.isEmpty())
                tvMRN.setText(TextUtils.getDifferentFontText("MRN: ", mRxPatient.mrn));
            tvPatientPhone.setVisibility(View.GONE);
            if (TextUtils.isTextValid(mRxPatient.homePhone))
                tvPatientPhone.setText(TextUtils.getDifferentFontText("Home Phone: ", mRxPatient.homePhone));
            // The address is built by appending ", " and each present part to a start value of
            // NONE. For example, address1 "12 Main", city "Springfield" and zip "01101" give "12
            // Main, Springfield, 01101".
            String fullPatientAddress = NONE;
            if (TextUtils.isTextValid(mRxPatient.address1))
                fullPatientAddress = mRxPatient.address1;

            if (mRxPatient.city != null && !mRxPatient.city.isEmpty())
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.city;

            if (mRxPatient.state != null && !mRxPatient.state.isEmpty())
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.state;

            if (TextUtils.isTextValid(mRxPatient.zip))
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.zip;
            tvPatientAddress.setText(TextUtils.getDifferentFontText("Address: ", fullPatientAddress));




            RxPatient mPatientDetailModel = mRxPatient;
            if (mPatientDetailModel != null) {
                /***************************** PATIENT OBSERVATIONS ******************************/
                String observations = mPatientDetailModel.getPatientObservations();

                // Vitals are hidden first, so the row appears only when getPatientObservations
                // returns a value TextUtils.isValidValues accepts. That value is rendered as HTML.
                goneViews(tvPatientVitals);
                if (TextUtils.isValidValues(observations)) {
                    tvPatientVitals.setText(TextUtils.fromHtml(observations));
                    showViews(tvPatientVitals);

                }

            }

        }


        // The source-patient link gets its text and listener only when a source patient was
        // supplied; otherwise it keeps its layout state and does nothing on click.
        if (mRxSourcePatient != null) {
            mSourcePatLinkTv.setText("View Source Patient Details");
            mSourcePatLinkTv.setOnClickListener(v -> PatientDetailDialogFragment.getInstance(mRxSourcePatient, "View Source Patient Details").show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName()));
        }
    }

    /**
     * Populate Prescriber Details
     */
    private void populateRequestProviderDetails() {


        if (mProvider != null) {
            // The name joins first name, middle name and suffix with spaces. For example, "Ana",
            // "B" and "MD" give "Ana B MD". With an empty first name, the result starts with a
            // space, as in " B MD".
            String providerFullName = "";

            if (mProvider.fName != null && !mProvider.fName.isEmpty())
                providerFullName = mProvider.fName;

            if (mProvider.mName != null && !mProvider.mName.isEmpty())
                providerFullName = providerFullName + " " + mProvider.mName;

            if (mProvider.suffix != null && !mProvider.suffix.isEmpty())
                providerFullName = providerFullName + " " + mProvider.suffix;

            tvProviderName.setText(providerFullName);
            String buildProvider = NONE;

            // Prescriber address and phone rows are hidden on this screen, and only the name and
            // NPI are filled.
            tvProviderAddress.setVisibility(View.GONE);
            tvProviderPhone.setVisibility(View.GONE);
            TextUtils.setLabelText(tvProviderNpi, "NPI: ", mProvider.npi);
        }
        // This listener is attached even when mProvider is null. It reads mSourceProvider when the
        // link is clicked, not when the listener is set.
        mSourcePrescLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxProviderDetailDialogFragment.getInstance(mSourceProvider).show(getAct().getSupportFragmentManager(), RxProviderDetailDialogFragment.class.getName());

            }
        });
    }

    /**
     * Populate Pharmacy Details
     */
    private void populatePharmacyDetails() {

        // When there is no pharmacy model, every pharmacy row keeps its layout text.
        if (mRxPharmacy != null) {

            // The name is set only when it is non-null, so a null name leaves the layout text in
            // place.
            if (mRxPharmacy.name != null)
                tvPharmacyName.setText(mRxPharmacy.name);


            // The address parts are joined from an empty start, so a missing address1 leaves a
            // leading separator. For example, city "Austin" and state "TX" alone give ", Austin,
            // TX".
            String fullPharmacyAddress = "";
            if (mRxPharmacy.address1 != null && !mRxPharmacy.address1.isEmpty())
                fullPharmacyAddress = mRxPharmacy.address1;

            if (mRxPharmacy.city != null && !mRxPharmacy.city.isEmpty())
                fullPharmacyAddress = fullPharmacyAddress + ", " + mRxPharmacy.city;

            if (mRxPharmacy.state != null && !mRxPharmacy.state.isEmpty())
                fullPharmacyAddress = fullPharmacyAddress + ", " + mRxPharmacy.state;

            if (mRxPharmacy.zip != null && !mRxPharmacy.zip.isEmpty())
                fullPharmacyAddress = fullPharmacyAddress + ", " + mRxPharmacy.zip;

            tvPharmacyAddress.setText(TextUtils.getDifferentFontText("Address: ", fullPharmacyAddress));

            // Phone, fax and pharmacy type are each handed to TextUtils.setLabelText with their
            // own label.
            TextUtils.setLabelText(tvPharmacyPhone, "Phone: ", mRxPharmacy.phone);
            TextUtils.setLabelText(tvPharmacyFax, "Fax: ", mRxPharmacy.fax);
            TextUtils.setLabelText(mPharmTypeTv, "Type: ", mRxPharmacy.pharmTypes);
        }
    }

    /**
     * Fills the alternate patient rows by id through mAQuery rather than through the cached
     * fields. It prefers fullName and otherwise assembles the name from its parts.
     */
    private void populateOldPatientDetails() {
        if (mRxPatient != null) {
            String patFullName = TextUtils.getValidText(mRxPatient.fullName);

            // The name is rebuilt only when fullName is not valid. For example, prefix "Mr", first
            // "John" and last "Doe" give "Mr John Doe"; without the prefix the result starts at
            // the first name with no leading space.
            if (!TextUtils.isTextValid(patFullName)) {
                if (mRxPatient.prefix != null && !mRxPatient.prefix.isEmpty())
                    patFullName = mRxPatient.prefix;

                if (TextUtils.isTextValid(mRxPatient.fName)) {
                    if (patFullName.isEmpty())
                        patFullName = mRxPatient.fName;
                    else patFullName = patFullName + " " + mRxPatient.fName;
                }

                if (TextUtils.isTextValid(mRxPatient.lName))
                    patFullName = patFullName + " " + mRxPatient.lName;

                if (mRxPatient.suffix != null && !mRxPatient.suffix.isEmpty())
                    patFullName = patFullName + " " + mRxPatient.suffix;

            }
            mAQuery.id(R.id.tvOldPatientName).text(patFullName);

            String sex = "";
            if (TextUtils.isTextValid(mRxPatient.sex))
                sex = mRxPatient.sex;

            String dob = "";
            if (mRxPatient.dob != null && !mRxPatient.dob.isEmpty())
                dob = TextUtils.getValidText(mRxPatient.dob);

            String age = "";

            if (mRxPatient.age != null && !mRxPatient.age.isEmpty())
                age = mRxPatient.age;


            // The line always has the form "sex, dob (age)". Empty parts leave their separators in
            // place, so all three empty gives ", ()".
            mAQuery.id(R.id.tvOldPatientDOB).text(sex + ", " + dob + " (" + age + ")");
            mAQuery.id(R.id.tvOldPatientPhone).gone();
            // The home phone is passed through ERXUtils.getFormattedPhoneNumber before it is
            // labelled.
            if (TextUtils.isTextValid(mRxPatient.homePhone))
                mAQuery.id(R.id.tvOldPatientPhone).text(TextUtils.getDifferentFontText("Home Phone: ", ERXUtils.getFormattedPhoneNumber(getActivity(), mRxPatient.homePhone)));

            // The address uses the same ", " join as the patient section, but it starts from an
            // empty string instead of NONE.
            String fullPatientAddress = "";
            if (TextUtils.isTextValid(mRxPatient.address1))
                fullPatientAddress = mRxPatient.address1;

            if (mRxPatient.city != null && !mRxPatient.city.isEmpty())
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.city;

            if (mRxPatient.state != null && !mRxPatient.state.isEmpty())
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.state;

            if (TextUtils.isTextValid(mRxPatient.zip))
                fullPatientAddress = fullPatientAddress + ", " + mRxPatient.zip;

            mAQuery.id(R.id.tvOldPatientAddress).text(TextUtils.getDifferentFontText("Address: ", fullPatientAddress));

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on every start, so it is restored when the user returns to this
        // fragment from another screen.
        setActionBarTitle("RxChange Response", null, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
