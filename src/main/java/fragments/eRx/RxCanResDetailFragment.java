/*
 * Shows the details of a prescription cancel response in four panels: the medication, the
 * requesting patient, the provider and the pharmacy. newInstance packs the models into the
 * argument Bundle under the key constants, and onCreate reads them back into fields. onViewCreated
 * then binds every text view through AQuery and fills each panel from those fields. The fields
 * must be read before the views are populated, and each panel's text is filled only when its model
 * is non-null. Two link views open dialogs with the source patient or the source prescriber.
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
import fragments.eRx.models.ERXMedFCancelResponse;
import fragments.eRx.models.PharmacyModel;
import fragments.eRx.models.RxCanResModel;
import fragments.eRx.models.RxFillResModel;
import fragments.eRx.models.RxPatient;
import fragments.eRx.models.RxProvider;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;

public class RxCanResDetailFragment extends BaseFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     * Renaming a key on only one side leaves the matching field null without any error.
     */
    private static final String KEY_FLAG_MESSAGE = "flagMessage";
    private static final String KEY_REFILL_MODEL = "refillModel";
    private static final String KEY_PATIENT = "patKey";
    private static final String KEY_SOURCE_PATIENT = "patsourceKey";
    private static final String KEY_PROVIDER = "providerKey";
    private static final String KEY_SOURCE_PROVIDER = "providersourceKey";
    private static final String KEY_PHARMACY = "pharmacyKey";
    private static final String KEY_SIG_MODEL = "sigModelKey";
    private static final String KEY_SIG_DISPENSED_MODEL = "sigdispensedModelKey";

    private TextView tvDispensedName, tvDateWritten, tvDateFilled, tvDispensedRefill, tvDispenseSubstitution, tvDispensedSig, tvDispensedSupply, tvDispensedPharmacyNotes, tvDispensedValue;
    private TextView tvProviderName, tvProviderAddress, tvProviderPhone, tvProviderEmail, tvProviderFax, tvProviderNpi, tvProviderDea, tvProviderCell;
    private TextView tvPharmacyName, tvPharmacyAddress, tvPharmacyPhone, tvPharmacyFax;

    private LinearLayout llPharmacyPanel, llPatientPanel, llProviderPanel, rlParentView,llOldPatientPanel;
    private Button leftBtn, rightBtn, centerBtn;
    private ImageView mPatAddedImg;

    private RxCanResModel.Provider mProvider;
    private RxProvider mSourceProvider;
    private Patient mRxPatient;
    private RxPatient mRxSourcePatient; //selected Src Patient
    private ERXMedFCancelResponse mRxSigModel;
    private ERXMedFCancelResponse mRxSigDispensedModel;
    private PharmacyModel mRxPharmacy;
    private TextView mPatNameTv;
    private TextView mPatDOBTv;
    private TextView mPatAddressTv;
    private TextView mPatMRNTv;
    private TextView mPatPhoneTv;
    private TextView mPatHomePhoneTv;
    private TextView mPatWorkPhoneTv;
    private TextView mPatFaxTv;
    private TextView mPatVitalsTv;

    private TextView mSourcePatLinkTv;
    private TextView mSourcePrescLinkTv;
    private TextView mPharmTypeTv;
    private TextView mRecievedAsTv;
    private TextView mRouteTv;
    private TextView mRequestedOnTv;
    private TextView mPrescMedLinkTv;

    /**
     * Builds the fragment with all models stored through putSerializable, so each must be
     * Serializable. A null argument is stored as null and later causes its panel to be skipped.
     */
    public static RxCanResDetailFragment newInstance(Patient RxPatient, RxPatient selectedRxPatient,
                                                     ERXMedFCancelResponse model, RxFillResModel.Sig sigModel,
                                                     RxCanResModel.Provider rxProvider, RxProvider rxSourceProvider,
                                                     PharmacyModel pharmacyModel) {
        RxCanResDetailFragment fragment = new RxCanResDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PATIENT, RxPatient);
        args.putSerializable(KEY_SOURCE_PATIENT, selectedRxPatient);
        args.putSerializable(KEY_SIG_MODEL, model);
        args.putSerializable(KEY_SIG_DISPENSED_MODEL, sigModel);
        args.putSerializable(KEY_PROVIDER, rxProvider);
        args.putSerializable(KEY_SOURCE_PROVIDER, rxSourceProvider);
        args.putSerializable(KEY_PHARMACY, pharmacyModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the app-wide AppData singleton and independent of the fragment arguments.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // When isValidArgs fails, every model field stays null, so the text-filling branches of
        // all populate methods are skipped.
        if (isValidArgs()) {
            mRxPatient = (Patient) getSerialize(KEY_PATIENT);
            mRxSourcePatient = (RxPatient) getSerialize(KEY_SOURCE_PATIENT);
            mRxSigModel = (ERXMedFCancelResponse) getSerialize(KEY_SIG_MODEL);
            mRxSigDispensedModel = (ERXMedFCancelResponse) getSerialize(KEY_SIG_DISPENSED_MODEL);
            mProvider = (RxCanResModel.Provider) getSerialize(KEY_PROVIDER);
            mSourceProvider = (RxProvider) getSerialize(KEY_SOURCE_PROVIDER);
            mRxPharmacy = (PharmacyModel) getSerialize(KEY_PHARMACY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_rx_cancel_res_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is scoped to the inflated view so id lookups resolve inside this fragment's
        // layout. It must exist before initializeUI, since every getTV call goes through mAQuery.
        mAQuery = new AQuery(getActivity(), view);
        initializeUI();
    }

    /**
     * Binds every view field first and populates last, because the populate methods dereference
     * these views and would fail on unbound fields.
     */
    private void initializeUI() {
        mPatNameTv = getTV(mAQuery, R.id.tvPatientName);
        mPatDOBTv = getTV(mAQuery, R.id.tvPatientDOB);
        mPatAddressTv = getTV(mAQuery, R.id.tvPatientAddress);
        mPatMRNTv = getTV(mAQuery, R.id.tvMRN);
        mPatPhoneTv = getTV(mAQuery, R.id.tvPatientPhone);
        mPatHomePhoneTv = getTV(mAQuery, R.id.tv_pat_home_phone);
        mPatWorkPhoneTv = getTV(mAQuery, R.id.tv_pat_work_phone);
        mPatFaxTv = getTV(mAQuery, R.id.tv_pat_fax);
        mPatVitalsTv = getTV(mAQuery, R.id.tv_pat_vitals);

        mSourcePatLinkTv = getTV(mAQuery, R.id.tv_source_pat_link);
        mPatAddedImg = mAQuery.id(R.id.imgPatientAdded).getImageView();

        tvProviderName = getTV(mAQuery, R.id.tvProviderName);
        tvProviderAddress = getTV(mAQuery, R.id.tvProviderAddress);
        tvProviderPhone = getTV(mAQuery, R.id.tvProviderPhone);
        tvProviderCell = getTV(mAQuery, R.id.tvProviderCell);
        tvProviderEmail = getTV(mAQuery, R.id.tvProviderEmail);
        tvProviderFax = getTV(mAQuery, R.id.tvProviderFax);
        tvProviderNpi = getTV(mAQuery, R.id.tvProviderNpi);
        tvProviderDea = getTV(mAQuery, R.id.tvProviderDea);
        mSourcePrescLinkTv = getTV(mAQuery, R.id.tv_source_prescriber_link);

        tvPharmacyName = getTV(mAQuery, R.id.tvPharmacyName);
        tvPharmacyAddress = getTV(mAQuery, R.id.tvPharmacyAddress);
        tvPharmacyPhone = getTV(mAQuery, R.id.tvPharmacyPhone);
        tvPharmacyFax = getTV(mAQuery, R.id.tvPharmacyFax);

        tvDispensedName = getTV(mAQuery, R.id.tvDispensedName);
        mRecievedAsTv = getTV(mAQuery, R.id.tvReceivedAs);
        tvDateWritten = getTV(mAQuery, R.id.tvDateWritten);
        tvDateFilled = getTV(mAQuery, R.id.tvDateLastFilled);
        tvDispenseSubstitution = getTV(mAQuery, R.id.tvDispensedSubtitution);
        tvDispensedSig = getTV(mAQuery, R.id.tvDispenseSig);
        tvDispensedSupply = getTV(mAQuery, R.id.tvDispensedSupply);
        tvDispensedPharmacyNotes = getTV(mAQuery, R.id.tvDispensedPharmacyNotes);
        mPharmTypeTv = getTV(mAQuery, R.id.tv_pharmacy_type);
        tvDispensedValue = getTV(mAQuery, R.id.tvDispenseValue);
        mRouteTv = getTV(mAQuery, R.id.tv_route);
        mRequestedOnTv = getTV(mAQuery, R.id.tv_requested_on);
        mPrescMedLinkTv = getTV(mAQuery, R.id.tv_presc_med_link);
        tvDispensedRefill = getTV(mAQuery, R.id.tvDispensedRefill);

        populateRefillDetails();
    }

    /**
     * Each step fills its own panel from its own model fields, so none depends on the others'
     * results.
     */
    private void populateRefillDetails() {
        populateDispensedDetails();
        populateRequestPatientDetails();
        populateRequestProviderDetails();
        populatePharmacyDetails();
    }

    /**
     * Fills the medication panel from mRxSigModel. Optional values toggle their view with
     * isTextValid. For example, daysSupply "30" shows "Supply: 30 Days", while an invalid value
     * hides the supply line entirely.
     */
    private void populateDispensedDetails() {
        if (mRxSigModel != null) {
            ERXUtils.setRxMedName(mRxSigModel, tvDispensedName, Color.BLACK, Color.RED, NONE);
            // The last-filled date and pharmacy notes are always hidden on this screen, whatever
            // the model holds.
            tvDateFilled.setVisibility(View.GONE);
            tvDispenseSubstitution.setVisibility(View.VISIBLE);
            // The substitution view is made visible before this check. A null substitute therefore
            // leaves the layout's own text showing; otherwise getBoolFromStr picks "Allowed" or
            // "Not Allowed".
            if (mRxSigModel.substitute != null)
                tvDispenseSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ",
                        (TextUtils.getBoolFromStr(mRxSigModel.substitute)) ? "Allowed" : "Not Allowed"));
            TextUtils.setLabelText(tvDateWritten, "Date Written: ", DateTimeUtil.getDisplayDate(mRxSigModel.dateWritten));

            if (TextUtils.isTextValid(mRxSigModel.note)) {
                tvDispensedSig.setVisibility(View.VISIBLE);
                tvDispensedSig.setText(TextUtils.getDifferentFontText("Sig: ", mRxSigModel.note));
            } else
                tvDispensedSig.setVisibility(View.GONE);
            if (TextUtils.isTextValid(mRxSigModel.daysSupply)) {
                tvDispensedSupply.setVisibility(View.VISIBLE);
                tvDispensedSupply.setText(TextUtils.getDifferentFontText("Supply: ",
                        mRxSigModel.daysSupply + " Days"));
            } else
                tvDispensedSupply.setVisibility(View.GONE);
            tvDispensedPharmacyNotes.setVisibility(View.GONE);

            // Joins the amount and units with a space. For example, dispense "30" with units
            // "Tablet" gives "Dispense: 30 Tablet". The units go through getFormatTextNA, so they
            // are formatted even when absent.
            if (TextUtils.isTextValid(mRxSigModel.dispense)) {
                tvDispensedValue.setVisibility(View.VISIBLE);
                tvDispensedValue.setText(TextUtils.getDifferentFontText("Dispense: ",
                        TextUtils.getValidText(mRxSigModel.dispense) + " " + TextUtils.getFormatTextNA(mRxSigModel.dispenseUnits)));
            } else
                tvDispensedValue.setVisibility(View.GONE);
            // The route line needs both a non-null drug object and a valid dsRoute. If either is
            // missing, the line is hidden.
            if (mRxSigModel.drug != null && TextUtils.isTextValid(mRxSigModel.dsRoute)) {
                mRouteTv.setVisibility(View.VISIBLE);
                mRouteTv.setText(TextUtils.getDifferentFontText("Route: ",
                        TextUtils.getValidText(mRxSigModel.dsRoute)));
            } else
                mRouteTv.setVisibility(View.GONE);
            mPrescMedLinkTv.setOnClickListener(v -> {
            });
            // Only a null refills value hides the line; any non-null string is shown after
            // getValidText.
            if (mRxSigModel.refills != null) {
                tvDispensedRefill.setVisibility(View.VISIBLE);
                tvDispensedRefill.setText(TextUtils.getDifferentFontText("Refills: ",
                        TextUtils.getValidText(mRxSigModel.refills)));
            } else
                tvDispensedRefill.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the requesting-patient panel. Gender uses areTwoStringEqualIgnoreCase against "m" and
     * "male". Every value that does not match, null included, is shown as "Female". For example,
     * gender "M" and age "42" give "Male <display date> (42)".
     */
    private void populateRequestPatientDetails() {
        if (mRxPatient != null) {
            mPatNameTv.setText(mRxPatient.getName());
            TextUtils.setLabelText(mPatDOBTv, NONE, (TextUtils.areTwoStringEqualIgnoreCase(mRxPatient.gender, "m", "male") ? "Male" : "Female") + " " +
                            DateTimeUtil.getDisplayDate(mRxPatient.DOB) +
                            " (" + mRxPatient.age + ")"
            );
            mPatMRNTv.setVisibility(View.GONE);
            if (mRxPatient.mrn != null && !mRxPatient.mrn.isEmpty())
                mPatMRNTv.setText(TextUtils.getDifferentFontText("MRN: ", mRxPatient.mrn));

            TextUtils.setLabelText(mPatPhoneTv, "MP: ", ((Patient) mRxPatient).phoneCell);
            TextUtils.setLabelText(mPatHomePhoneTv, "HP: ", ((Patient) mRxPatient).phoneHome);
            TextUtils.setLabelText(mPatWorkPhoneTv, "WP: ", ((Patient) mRxPatient).phoneWork);
            TextUtils.setLabelText(mPatFaxTv, "Fax: ", ((Patient) mRxPatient).fax);
            // Appends each non-empty part after COMMA_SPACE. For example, street "1 Main St", city
            // "Springfield" and state "IL" give "1 Main St, Springfield, IL".
            String strAddress = NONE;
            if (((mRxPatient.street != null) && (!mRxPatient.street.isEmpty())))
                strAddress = mRxPatient.street;
            if (((mRxPatient.city != null) && (!mRxPatient.city.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.city;
            if (((mRxPatient.state != null) && (!mRxPatient.state.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.state;
            if (((mRxPatient.zipCode != null) && (!mRxPatient.zipCode.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.zipCode;
            TextUtils.setLabelText(mPatAddressTv, "Address: ", strAddress);
        }
        // The source-patient link is labelled and wired only when a source patient was passed.
        // Otherwise it keeps its layout text and has no click handler.
        if (mRxSourcePatient != null){
            mSourcePatLinkTv.setText("View Source Patient Details");
            mSourcePatLinkTv.setOnClickListener(v -> {
                // The dialog is shown through the hosting activity's support fragment manager, so
                // getAct() must return an attached activity when the link is clicked.
                PatientDetailDialogFragment.getInstance(mRxSourcePatient, NONE)
                        .show(getAct().getSupportFragmentManager(), MedDispensedDialogFragment.class.getName());
            });
        }
    }

    /**
     * Fills the provider panel from mProvider. Street and zip are tested with isTextValid, while
     * city and state use explicit null and empty checks. All four are joined with COMMA_SPACE in
     * the order street, city, state, zip.
     */
    private void populateRequestProviderDetails() {
        if (mProvider != null) {
            tvProviderName.setText(mProvider.name);
            TextUtils.setLabelText(tvProviderPhone, "Phone: ", mProvider.phone);
            TextUtils.setLabelText(tvProviderCell, "MP: ", mProvider.phone);
            TextUtils.setLabelText(tvProviderEmail, "Email: ", mProvider.email);
            TextUtils.setLabelText(tvProviderDea, ERXUtils.DEA_COLON, mProvider.dea);
            TextUtils.setLabelText(tvProviderNpi, ERXUtils.NPI_COLON, mProvider.npi);
            String strAddress = NONE;
            if (TextUtils.isTextValid(mProvider.street))
                strAddress = mProvider.street;
            if (((mProvider.city != null) && (!mProvider.city.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mProvider.city;
            if (((mProvider.state != null) && (!mProvider.state.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mProvider.state;
            if (TextUtils.isTextValid(mProvider.zip))
                strAddress = strAddress + Constants.COMMA_SPACE + mProvider.zip;
            // The address is set with getDifferentFontText directly, so the line is shown with the
            // "Address: " label even when no part was present.
            tvProviderAddress.setText(TextUtils.getDifferentFontText("Address: ", strAddress));
        }

        // The click handler is attached whether or not mProvider exists. It passes mSourceProvider
        // as it stands, which is null when that argument was not supplied.
        mSourcePrescLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxProviderDetailDialogFragment.getInstance(mSourceProvider)
                        .show(getAct().getSupportFragmentManager(), RxProviderDetailDialogFragment.class.getName());
            }
        });

    }

    /**
     * Fills the pharmacy panel. The address joins address1, city and state with COLON_SPACE and
     * includes no zip. Phone, fax and pharmacy type go through setLabelText with their labels.
     */
    private void populatePharmacyDetails() {
        if (mRxPharmacy != null) {
            // A null name leaves whatever text the layout already holds.
            if (mRxPharmacy.name != null)
                tvPharmacyName.setText(mRxPharmacy.name);

            String strAddress = NONE;
            if (((mRxPharmacy.address1 != null) && (!mRxPharmacy.address1.isEmpty())))
                strAddress = mRxPharmacy.address1;
            if (((mRxPharmacy.city != null) && (!mRxPharmacy.city.isEmpty())))
                strAddress = strAddress + COLON_SPACE + mRxPharmacy.city;
            if (((mRxPharmacy.state != null) && (!mRxPharmacy.state.isEmpty())))
                strAddress = strAddress + COLON_SPACE + mRxPharmacy.state;
            tvPharmacyAddress.setText(TextUtils.getDifferentFontText("Address: ", strAddress));
            TextUtils.setLabelText(tvPharmacyPhone, "Phone: ", mRxPharmacy.primaryPhone);
            TextUtils.setLabelText(tvPharmacyFax, "Fax: ", mRxPharmacy.primaryFax);
            TextUtils.setLabelText(mPharmTypeTv, "Type: ", mRxPharmacy.pharmType);
        }
    }

    /**
     * Fills a second patient panel by looking views up by id through mAQuery, not through bound
     * fields. Gender, DOB and age each default to NONE, then combine as gender, COMMA_SPACE, DOB,
     * SPACE and age in parentheses. For example, "F", "01/02/1990" and "34" give "F, 01/02/1990
     * (34)".
     */
    private void populateOldPatientDetails() {
        if (mRxPatient != null) {
            String strPatName = mRxPatient.getName();
            mAQuery.id(R.id.tvOldPatientName).text(strPatName);
            String strGender = NONE;
            String strDOB = NONE;
            String strAge = NONE;
            if (TextUtils.isTextValid(mRxPatient.gender))
                strGender = mRxPatient.gender;
            if (((mRxPatient.dob != null) && (!mRxPatient.dob.isEmpty())))
                strDOB = TextUtils.getValidText(mRxPatient.dob);
            if (mRxPatient.age != null && !mRxPatient.age.isEmpty())
                strAge = mRxPatient.age;
            mAQuery.id(R.id.tvOldPatientDOB).text(strGender + Constants.COMMA_SPACE +
                    strDOB + SPACE + "(" + strAge + ")");
            // The phone view is hidden first, so an invalid phone leaves it gone. A valid one
            // re-shows it with the number passed through ERXUtils.getFormattedPhoneNumber.
            goneView(mAQuery, R.id.tvOldPatientPhone);
            if (TextUtils.isTextValid(mRxPatient.phone)) {
                showView(mAQuery, R.id.tvOldPatientPhone);
                mAQuery.id(R.id.tvOldPatientPhone).text(TextUtils.getDifferentFontText("Home Phone: ", ERXUtils
                        .getFormattedPhoneNumber(getActivity(), mRxPatient.phone)));
            }
            // Starts from the free-form address field, then appends parts with COMMA_SPACE in the
            // order the checks below run.
            String strAddress = NONE;
            if (TextUtils.isTextValid(mRxPatient.address))
                strAddress = mRxPatient.address;
            if (((mRxPatient.city != null) && (!mRxPatient.city.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.city;
            if (((mRxPatient.state != null) && (!mRxPatient.state.isEmpty())))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.state;
            if (TextUtils.isTextValid(mRxPatient.city))
                strAddress = strAddress + Constants.COMMA_SPACE + mRxPatient.city;
            mAQuery.id(R.id.tvOldPatientAddress).text(TextUtils.getDifferentFontText("Address: ", strAddress));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the title in onStart rather than onCreate, so it is applied again each time the
        // fragment returns to the foreground after being stopped.
        setActionBarTitle("RxCancel Response Details", null, false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
