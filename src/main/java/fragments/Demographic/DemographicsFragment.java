/*
 * Loads the selected patient's demographics into the shared DemographicModel, fills a set of
 * labelled text views from it, and builds a tappable option list that opens related screens or the
 * activate and inactivate dialogs. onViewCreated starts two loads at once: a forced demographics
 * fetch and the CCM meta settings. The meta result sets isLoadedSetting, and the care-giver and
 * activation options wait on that flag. Service replies come back through public callback methods
 * that CallBack names by string. A profile picture change runs through three steps: captureImage
 * uploads the file, updateImageCallback links the returned attachment id, and attachImageCallback
 * closes the progress dialog.
 */
package fragments.Demographic;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.Demographic.Caregivers.CareGiversListFragment;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Demographic.Consent.ConsentPagerFragment;
import fragments.Demographic.models.DemographicModel;
import fragments.Demographic.models.DemographicsOptionData;
import fragments.Demographic.models.DemographicsOptionListModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Request.AmendmentRequestDetailFragment;

import interfaces.CaptureImageIntentListener;
import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;
import models.UploadPatientImageModel;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.DemographicsService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.LayoutUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements both capture listeners: the image picker hands intents back through passImageIntent
 * and finished files through captureImage. The fragment is the registered capture listener only
 * between onResume and onPause.
 */
public class DemographicsFragment extends BaseFragment implements
        CaptureImageListener, CaptureImageIntentListener {

    /**
     * Compared case-insensitively with the selected reason's option id. A match shows the deceased
     * date field and makes that date required before saving.
     */
    public static final String DECEASED = "Deceased";
    /**
     * Toast text from isSettingsLoaded when an option is tapped before the CCM meta is known to be
     * valid.
     */
    private static final String LOAD_SETTING_MSG = "Loading settings please wait";
    private AQuery mAQuery;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private DemographicsService mDemographicsService;
    /**
     * Percentages of screen width and height, turned into pixels by mViewScaler. They are also
     * passed to handleImageAfterCapture so the captured preview gets the same proportions.
     */
    private final float IMG_WIDTH = 24.3f;
    private final float IMG_HEIGHT = 18.3f;
    /**
     * Pixel size worked out in onViewCreated. It sets the image view's layout params and the size
     * part of the image URL; if the scaler gives 262 and 198, the URL asks for "262x198".
     */
    private int mImageW, mImageH;
    private ListView mDemographicListView;
    /**
     * False until the CCM meta is valid, either already cached when loadCCMSettings runs or
     * confirmed in ccmMetaCallBack. Nothing in this class sets it back to false.
     */
    private boolean isLoadedSetting;

    // Inactivate patient dialog
    private Dialog inactivateDialog;
    /**
     * Set by the reason spinner and set to null by its clear action; a null value blocks
     * Inactivate. As a field, it keeps its value between openings of the dialog.
     */
    private ImmunizationOptionsModel selectedReason;

    // Activate patient dialog
    private Dialog activateDialog;

    /**
     * Flipped by the SSN eye icon; true shows fullSSN and false shows the ssn value.
     */
    private boolean mViewSSN = false;

    public DemographicsFragment() {
    }

    /**
     * Attaches an empty Bundle so getArguments returns a non-null bundle.
     */
    public static DemographicsFragment newInstance() {
        DemographicsFragment fragment = new DemographicsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read from AppData once here, so every demographics fetch from
        // this fragment uses that patient's pid.
        mDemographicsService = new DemographicsService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_demographics, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every later view lookup and callback render goes through this AQuery, which is bound to
        // the fragment's root view.
        mAQuery = new AQuery(getAct(), view);
        // Must run before getDemographicsAPI, because the rendered image view and its URL use
        // these pixel sizes.
        mImageW = mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH);
        mImageH = mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery,
                R.id.demographicSwipeView);

        // Passes true, which forces a network fetch even when DemographicModel already holds valid
        // data.
        getDemographicsAPI(true);
        loadCCMSettings();

        // Pull-to-refresh also forces a network fetch; the spinner is stopped in
        // demographicsCallBack.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getDemographicsAPI(true));

        mAQuery.id(R.id.img_show_linc).clicked(view1 -> {
            // The license dialog opens when the model is valid and at least one of the front or
            // back image values is valid text; the other may be missing.
            if (DemographicModel.getInstance().isDataValid() &&
                    (isTextValid(DemographicModel.getInstance().response.data.demographics.patient.dLicenseFrontImage)
                            || isTextValid(DemographicModel.getInstance().response.data.demographics.patient.dLicenseBackImage))) {
                ShowDrivingLincDialogFragment.Companion
                        .showDialog(DemographicModel.getInstance().response.data.demographics.patient.dLicenseFrontImage,
                                DemographicModel.getInstance().response.data.demographics.patient.dLicenseBackImage,
                                getChildFragmentManager());
            } else {
                showToast("No driving license attached yet");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers only while resumed, so captured images reach this fragment only when it is in
        // front.
        ImageCaptureUtil.getInstance().setCaptureImageListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the registration so a capture finishing in the background is not delivered here.
        ImageCaptureUtil.getInstance().setCaptureImageListener(null);
    }

    /**
     * With isRefresh false and a valid cached model, renders from the cache and stops the refresh
     * spinner without a request. Otherwise it fetches, and the result arrives in
     * demographicsCallBack.
     */
    private void getDemographicsAPI(boolean isRefresh) {
        if (DemographicModel.getInstance().isDataValid() && !isRefresh) {
            setDemographicsData();
            showNotification();
            RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
        } else
            mDemographicsService.getDemographics(mSelectedPatient.pid,
                    new CallBack(this, "demographicsCallBack"), false);
    }

    /**
     * The response replaces the shared model before its code is checked. Views are filled only on
     * a valid code, and the refresh spinner is stopped in both cases.
     */
    public void demographicsCallBack(Object caller, Object model) {
        DemographicModel.getInstance().setList((DemographicModel) model);
        if (ServiceUtil.isValidCode(DemographicModel.getInstance().response.code)) {
            setDemographicsData();
            showNotification();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setDemographicsData() {
        // Returns when the fragment has no activity, for example after a reply arrives once it is
        // detached.
        if (getAct() == null)
            return;
        if (DemographicModel.getInstance().isDataValid()) {
            DemographicModel.Patient pat = DemographicModel.getInstance().response.data.demographics.patient;
            // A null patient returns before the profile image, image click and option list are set
            // up.
            if (pat == null)
                return;

            // Nick name
            TextUtils.setLabelText(getTV(mAQuery, R.id.pat_nickname), "Nickname: ", pat.nickname);

            // Name
            String name = NONE;
            // Uses fullName when it is valid text. Otherwise it joins title, first, middle and
            // last name and suffix with single spaces through getFormatStrWithSpace.
            String ptFullName = TextUtils.getFormatStrWithSpace(NONE, pat.fullName);
            if (TextUtils.isTextValid(ptFullName))
                name = ptFullName;
            else {
                name = TextUtils.getFormatStrWithSpace(name, pat.title);
                name = TextUtils.getFormatStrWithSpace(name, pat.fname);
                name = TextUtils.getFormatStrWithSpace(name, pat.mName);
                name = TextUtils.getFormatStrWithSpace(name, pat.lName);
                name = TextUtils.getFormatStrWithSpace(name, pat.suffix);
            }

            mAQuery.id(R.id.tvPtName).text(name);

            // DOB and age and sex

            String dobA = NONE;
            // Builds one line from sex, display date and age, skipping any part that is missing.
            // Sex "Male", a valid dob and age "45" give "Male, <display date> (45)"; without sex,
            // the line starts with the date.
            if (TextUtils.isAnyValidValues(pat.sex))
                dobA = pat.sex + ", ";
            if (TextUtils.isAnyValidValues(pat.dob))
                dobA += DateTimeUtil.getDisplayDateF(pat.dob);
            if (TextUtils.isAnyValidValues(pat.age))
                dobA += " (" + pat.age + ")";

            // Hidden first so a view kept across refreshes does not show old text when the new
            // values are all empty.
            mAQuery.id(R.id.tvPtGender).gone();
            if (TextUtils.isAnyValidValues(dobA))
                mAQuery.id(R.id.tvPtGender).visible().text(dobA);

            // Sex Assign at birth
            goneView(mAQuery, R.id.tv_sex_at_birth);
            // Shown only when the value is valid text; otherwise the view stays gone from the line
            // before.
            if (TextUtils.isTextValid(pat.sexAssignedAtBirth)) {
                mAQuery.id(R.id.tv_sex_at_birth).text(TextUtils.getDifferentFontText("Sex Assigned at Birth" + Constants.COLON, pat.sexAssignedAtBirth));
                showView(mAQuery, R.id.tv_sex_at_birth);
            }

            // GI and SO
            mAQuery.id(R.id.tvPtGI).text(TextUtils.getDifferentFontText("Gender Identity: ", pat.genderIdentityTitle));
            mAQuery.id(R.id.tvPtSO).text(TextUtils.getDifferentFontText("Sexual Orientation: ", pat.sexualOrientationTitle));

            // SSN
            String ssn = pat.ssn;
            // Each render hides the eye icon and removes its click handler. A patient whose SSN is
            // missing or four characters or shorter gets no toggle left over from an earlier
            // render.
            mAQuery.id(R.id.ssnImgV).invisible().clicked(null);

            // Toggle between masked and full SSN
            if (TextUtils.isValidValues(ssn) && ssn.length() > 4)
                mAQuery.id(R.id.ssnImgV).visible().clicked(view -> {
                    // Shown only for an SSN longer than four characters. Each tap flips the flag,
                    // swaps the icon and rewrites the label with fullSSN or ssn.
                    mViewSSN = !mViewSSN;
                    ((AQuery) mAQuery.id(R.id.ssnImgV)).image(mViewSSN ? R.drawable.ic_visibility_off_24dp
                            : R.drawable.ic_visibility_24dp);
                    mAQuery.id(R.id.tvPtSSN).text(TextUtils.getDifferentFontText("SSN: ", mViewSSN ? pat.fullSSN : pat.ssn));
                });

            // The first text is always the ssn field; fullSSN appears only through the toggle.
            TextUtils.setItemWithId(mAQuery, R.id.tvPtSSN, "SSN: ", ssn);

            // Marital Status
            TextUtils.setItemWithId(mAQuery, R.id.tvPtMS, "Marital Status: ", pat.maritalStatusTitle);

            // Preferred language
            TextUtils.setItemWithId(mAQuery, R.id.tvPtLanguage, "Preferred Language: ", pat.languageTitle);

            // Race
            TextUtils.setItemWithId(mAQuery, R.id.tvPtRace, "Race: ", pat.raceTitle);

            // Ethnicity
            TextUtils.setItemWithId(mAQuery, R.id.tvPtEthnicity, "Ethnicity: ", pat.ethnicityTitle);

            // MRN
            TextUtils.setItemWithId(mAQuery, R.id.tvPtMRN, "MRN: ", pat.mrn);

            //Chart Number
            TextUtils.setItemWithId(mAQuery, R.id.tvPtChartNo, "Chart Number: ", pat.chartNumber);

            //Default Location
            TextUtils.setItemWithId(mAQuery, R.id.tvPtLocation, "Default Location: ", pat.defaultLocation);

            //Mother's Maiden Name
            String mthName = pat.mothersName + " " + pat.motherLname;
            // Joins the mother's first and last name fields with one space before passing them to
            // setItemWithId.
            TextUtils.setItemWithId(mAQuery, R.id.tvPtMName, "Mother's Maiden Name: ", mthName);

            // setDemographicsListAdapter and clearVariables both use the list reference stored
            // here.
            mDemographicListView = mAQuery.id(R.id.lvDemographic).getListView();
            // Mobile Number
            TextUtils.setItemPhoneLabel(mAQuery, R.id.tvMobileNumber, "Mobile: ", pat.phoneCell);

            // Home Phone
            TextUtils.setItemPhoneLabel(mAQuery, R.id.tvHomePhone, "Home: ", pat.phoneHome);

            // Work Phone
            mAQuery.id(R.id.tvBusinessPhone).gone();
            // The work line is shown only when the number is valid. The extension follows three
            // spaces, so extension "12" gives "<masked number>   Ext: 12".
            if (TextUtils.isAnyValidValues(pat.phoneBiz)) {
                mAQuery.id(R.id.tvBusinessPhone).visible();
                String wp = PhoneNumberMaskUtil.getMaskedText(pat.phoneBiz);
                if (TextUtils.isValidValues(pat.phone_biz_ext))
                    wp = wp + "   Ext: " + pat.phone_biz_ext;

                mAQuery.id(R.id.tvBusinessPhone).text(TextUtils.getDifferentFontText("Work: ", wp));
            }

            // Fax
            mAQuery.id(R.id.tvFax).gone();
            // Fax is shown masked and only when valid; it is hidden first so an old value does not
            // stay.
            if (TextUtils.isValidValues(pat.fax))
                mAQuery.id(R.id.tvFax).visible().text(TextUtils.getDifferentFontText("Fax: ", PhoneNumberMaskUtil.getMaskedText(pat.fax)));

            // Email
            mAQuery.id(R.id.tvEmailAddress).text(TextUtils.getDifferentFontText("Email: ", TextUtils.getFormatTextNA(pat.email)));

            // Occupation
            mAQuery.id(R.id.tvOccupation).text(TextUtils.getDifferentFontText("Occupation: ", TextUtils.getFormatTextNA(pat.occupationTitle)));

            // Education
            mAQuery.id(R.id.tvEducation).text(TextUtils.getDifferentFontText("Education: ", TextUtils.getFormatTextNA(pat.educationTitle)));

            // Address
            String addresss = NONE;

            // Address parts are joined by getFormatStr in the order street, city, state, zip code.
            addresss = TextUtils.getFormatStr(addresss, pat.street);
            addresss = TextUtils.getFormatStr(addresss, pat.city);
            addresss = TextUtils.getFormatStr(addresss, pat.state);
            addresss = TextUtils.getFormatStr(addresss, pat.zipCode);

            mAQuery.id(R.id.tvAddressLine).text(TextUtils.getDifferentFontText("Address: ", addresss));

            // Residential Status
            goneView(mAQuery, R.id.tv_residential_status);
            // Residential status is shown only for valid text, following the same hide-then-show
            // pattern as sex at birth.
            if (TextUtils.isTextValid(pat.residentialStatusTitle)) {
                mAQuery.id(R.id.tv_residential_status).text(TextUtils.getDifferentFontText("Residential Status" + Constants.COLON, pat.residentialStatusTitle));
                showView(mAQuery, R.id.tv_residential_status);
            }

            // Comments
            mAQuery.id(R.id.commentsImgView).gone();
            // The comments icon appears only when notes are valid; tapping it shows the notes in
            // an information dialog.
            if (TextUtils.isValidValues(pat.notes)) {
                mAQuery.id(R.id.commentsImgView).visible().clicked
                        (view -> DialogUtil.showInformationDialog(getAct(), "Patient Comments", pat.notes, null));
            }
        }

        // Get profile picture
        getPatientProfileImage();
        // To change profile picture
        mAQuery.id(R.id.imgPatient).clicked(
                view -> ImageCaptureUtil.getInstance().showImagePickerDialog(getAct(), DemographicsFragment.this));

        // Rebuilt on every render so the options match the patient's current active state.
        setDemographicsListAdapter();
    }

    /**
     * Shows the request banner when the valid model has an amendment request, and hides it
     * otherwise. Tapping the banner opens the request detail screen.
     */
    private void showNotification() {
        if (DemographicModel.getInstance().isDataValid() &&
                DemographicModel.getInstance().response.data.demographics.amendmentRequest != null) {
            mAQuery.id(R.id.rlPatRequestNotif).visible().clicked(view -> {
                if (isValidAct()) {
                    AmendmentRequestDetailFragment fragment =
                            AmendmentRequestDetailFragment.newInstance(DemographicModel.getInstance().response.data.demographics.amendmentRequest);
                    BaseActivity.replaceFragmentByTag(getAct(), fragment);
                    // When the detail screen passes data back, demographics are fetched again so
                    // the banner and fields show the new state.
                    fragment.setDataPassListener(o -> getDemographicsAPI(true));
                }
            });
        } else {
            goneView(mAQuery, R.id.rlPatRequestNotif);
        }
    }

    /**
     * The option list comes from DemographicsOptionListModel and depends on whether PatientUtil
     * reports the patient active. After the adapter is set, the list view's height is updated.
     */
    private void setDemographicsListAdapter() {
        // Get list
        ArrayList<DemographicsOptionData> list =
                DemographicsOptionListModel.getInstance()
                        .getDemographicsOptionDataList(PatientUtil.getInstance().isPatientActive());
        // Set adapter
        DemographicsListAdapter adapter = new DemographicsListAdapter(list);
        mDemographicListView.setAdapter(adapter);
        mDemographicListView.setOnItemClickListener(demographicListClickListener);
        Util.updateListViewHeight(mDemographicListView);
    }

    /**
     * Plain adapter over a fixed list of options. Each row is a single title TextView held in a
     * RowViewHolder.
     */
    private class DemographicsListAdapter extends BaseAdapter {

        private final ArrayList<DemographicsOptionData> dataList;
        private final LayoutInflater mInflater = LayoutInflater.from(getAct());

        DemographicsListAdapter(ArrayList<DemographicsOptionData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public DemographicsOptionData getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            RowViewHolder viewHolder;

            // Inflates and tags a new row only when no recycled view is given; a recycled row
            // reuses its holder.
            if (view == null) {
                viewHolder = new RowViewHolder();
                view = mInflater.inflate(R.layout.demographic_option_list_item, viewGroup, false);

                viewHolder.mTitleTextView = (TextView) view.findViewById(R.id.demographicOptionTitle);
                view.setTag(viewHolder);
            } else
                viewHolder = (RowViewHolder) view.getTag();

            DemographicsOptionData option = getItem(position);
            viewHolder.mTitleTextView.setText(option.title);
            // Set background color
            viewHolder.mTitleTextView.setBackgroundColor(getColor(R.color.cyan_light));
            if (!option.bgColor.equalsIgnoreCase("default"))
                viewHolder.mTitleTextView.setBackgroundColor(getColor(R.color.red));

            return view;
        }
    }

    /**
     * Picks a screen by the row title, compared case-insensitively. Titles that match no branch do
     * nothing. Care Givers and the activation options return early until the CCM settings are
     * loaded.
     */
    private final AdapterView.OnItemClickListener demographicListClickListener = (adapterView, view, position, l) -> {
        DemographicsOptionData item =
                (DemographicsOptionData) adapterView.getItemAtPosition(position);

        if (item != null) {
            if (item.title.equalsIgnoreCase("Insurances")) {
                pushScreen(PatientInsuranceLisFragment.getInstance(NONE));
            } else if (item.title.equalsIgnoreCase("Support Contacts")) {
                pushScreen(CCMSupportPagerFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER));
            } else if (item.title.equalsIgnoreCase("Consents")) {
                pushScreen(ConsentPagerFragment.getInstance());
            } else if (item.title.equalsIgnoreCase("Care Givers")) {
                if (!isSettingsLoaded())
                    return;
                pushScreen(CareGiversListFragment.newInstance());
            } else if (item.title.equalsIgnoreCase("Mark Active") || item.title.equalsIgnoreCase("Mark Inactive")) {
                // Show activate or inactivate dialog
                if (!isSettingsLoaded())
                    return;
                // The dialog depends on the patient's current active state, not on which of the
                // two titles was tapped.
                if (PatientUtil.getInstance().isPatientActive()) {
                    showInactivePatientAlert();
                } else {
                    showActivatePatientAlert();
                }
            } else if (item.title.equalsIgnoreCase("Active Inactive History")) {
                pushScreen(ActInActHistoryFragment.getInstance());
            } else if (TextUtils.areTwoStringEqual(item.title, "Preferences")) {
                pushScreen(DemographicsPreferencesFragment.getInstance());
            }
        }
    };

    /**
     * Returns the loaded flag, and when it is false also shows LOAD_SETTING_MSG so the tap gives
     * feedback.
     */
    private boolean isSettingsLoaded() {
        if (isLoadedSetting)
            return true;
        else {
            showToast(LOAD_SETTING_MSG);
            return false;
        }
    }

    /**
     * Builds the inactivate dialog with reason, deceased date and comments fields. Runs only when
     * the activity is valid, and keeps the dialog in inactivateDialog so cancel and the callback
     * can close it.
     */
    private void showInactivePatientAlert() {
        if (isValidAct()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getAct());
            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getAct());
            final View dialogView = layoutInflater.inflate(R.layout.inactivate_patient_dialog_view, null, false);
            AQuery dAQuery = new AQuery(getAct(), dialogView);
            LinearLayout ll_deceased_date = (LinearLayout) dialogView.findViewById(R.id.ll_deceased_date);
            // The date field opens a date picker on tap, and the picker writes the chosen date
            // into this field.
            EditText edt_deceased_date = Util.getDisableFloatingInput(dAQuery, "Date", R.id.edt_deceased_date, true,
                    null, true);
            edt_deceased_date.setOnClickListener(view -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), edt_deceased_date, false,
                        true);
            });
            EditText edt_comments = Util.getFloatingLabelCommentInputFromDialog(dAQuery, "Comments",
                    R.id.edt_comments, dialogView, false);
            // Comments are capped at 200 characters and shown in at most five lines.
            edt_comments.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

            edt_comments.setMaxLines(5);

            Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
            btnSave.setText("Inactivate");
            alert.setView(dialogView);

            inactivateDialog = alert.create();

            // Cancel Inactivate Patient Dialog
            dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                cancelInactivateDialog();
            });

            // The spinner's clear action sets selectedReason to null, which blocks saving again.
            MaterialSpinner reasonSpinner =
                    SpinnerUtil.getCustomSpinnerForDialog(getAct(), dialogView, "Reason",
                            R.id.spinner_reason, true, () -> selectedReason = null);
            SpinnerUtil.setSpinnerAdapter(getAct(), reasonSpinner, getReasonData(),
                    (spinnerItem) -> {
                        // Each selection first hides the date section, then shows it only when the
                        // option id matches DECEASED.
                        selectedReason = (ImmunizationOptionsModel) spinnerItem.dataItem;
                        // Show Deceased date when Option value Deceased is selected
                        ll_deceased_date.setVisibility(View.GONE);
                        if (selectedReason != null && selectedReason.getOptionId().equalsIgnoreCase(DECEASED)) {
                            ll_deceased_date.setVisibility(View.VISIBLE);
                        }
                    });
            // Saving needs a reason, and for a deceased reason a non-empty date as well. Each
            // check shows a toast and returns without calling the service.
            btnSave.setOnClickListener(view -> {
                if (selectedReason == null) {
                    showToast("Please select any reason first.");
                    return;
                }

                // The reason is sent as option id, a tilde, then the reason's string form, so id
                // "X" with text "Y" becomes "X~Y".
                String inactiveReason = selectedReason.getOptionId() + "~" + selectedReason.toString();
                // Check for deceased
                String deceasedDate = NONE;
                if (selectedReason.getOptionId().equalsIgnoreCase(DECEASED)) {
                    deceasedDate = TextUtils.getFieldText(edt_deceased_date);
                    if (!TextUtils.isAnyValidValues(deceasedDate)) {
                        showToast("Please deceased date first.");
                        return;
                    }
                    // Converts the picked date from month/day/year to year-month-day; for other
                    // reasons deceasedDate stays NONE.
                    deceasedDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd",
                            deceasedDate);
                }
                String message = TextUtils.getFieldText(edt_comments);

                // Uses the pid in AppData at the time of the tap, and the reply is handled by
                // inactivatePatientCallback.
                mDemographicsService.inactivatePatient(AppData.getInstance().getSelectedPatient().pid,
                        inactiveReason, message, deceasedDate,
                        new CallBack(this, "inactivatePatientCallback"), true);
            });
            DialogUtil.show(inactivateDialog, getAct());
        }
    }

    /**
     * Closes only a dialog that is showing, then drops the reference so a later open starts fresh.
     */
    private void cancelInactivateDialog() {
        if (inactivateDialog != null && inactivateDialog.isShowing()) {
            inactivateDialog.cancel();
            inactivateDialog.dismiss();
            inactivateDialog = null;
        }
    }

    /**
     * Code "0" closes the dialog and goes back a screen. The server message is toasted after
     * either outcome.
     */
    public void inactivatePatientCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String gcode = Constants.getGeneralCode();
        String gMsg = Constants.getGeneralMsg();

        if (gcode.equalsIgnoreCase("0")) {
            // Close dialog
            cancelInactivateDialog();
            // Go back to screen
            popupBackDefault();
        }
        ToastUtil.getInstance().showLongToastMsg(getAct(), gMsg);
    }

    /**
     * Holds the row's title view so a recycled row skips findViewById.
     */
    private static class RowViewHolder {
        TextView mTitleTextView;
    }

    /**
     * Activate dialog with only a comments field. Saving sends the comments with no further
     * checks, and the dialog is kept in activateDialog.
     */
    private void showActivatePatientAlert() {
        if (isValidAct()) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getAct());
            LayoutInflater layoutInflater = LayoutUtil.getLayoutInflater(getAct());
            final View dialog = layoutInflater.inflate(R.layout.activate_patient_dailog_view, null, false);

            EditText edt_comments = Util.getFloatingLabelCommentInputFromDialog(new AQuery(getAct(), dialog),
                    "Comments", R.id.edt_comments, dialog, false);
            edt_comments.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

            edt_comments.setMaxLines(5);

            Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
            btnSave.setText("Activate");
            alert.setView(dialog);

            activateDialog = alert.create();
            // Cancel Activate Patient Dialog
            dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                cancelActivateDialog();
            });
            btnSave.setOnClickListener(view -> {
                String message = TextUtils.getFieldText(edt_comments);
                mDemographicsService.activatePatient(AppData.getInstance().getSelectedPatient().pid,
                        message,
                        new CallBack(this, "activatePatientCallback"), true);
            });
            DialogUtil.show(activateDialog, getAct());
        }
    }

    private void cancelActivateDialog() {
        if (activateDialog != null && activateDialog.isShowing()) {
            activateDialog.cancel();
            activateDialog.dismiss();
            activateDialog = null;
        }
    }

    /**
     * Same rule as the inactivate reply, but the message is toasted before the dialog closes and
     * the screen goes back.
     */
    public void activatePatientCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String gcode = Constants.getGeneralCode();
        String gMsg = Constants.getGeneralMsg();

        ToastUtil.getInstance().showLongToastMsg(getAct(), gMsg);
        if (gcode.equalsIgnoreCase("0")) {
            // Close dialog
            cancelActivateDialog();
            // Go back to screen
            popupBackDefault();
        }
    }

    /**
     * Returns an empty list when the meta's inactivate reasons are not valid, which leaves the
     * reason spinner with no choices.
     */
    private ArrayList<SpinnerItem> getReasonData() {
        ArrayList<SpinnerItem> reasonList = new ArrayList<>();

        if (CCMMetaModel.getInstance().isValidInactiveReasonList())
            reasonList = SpinnerUtil.getSpinnerData(CCMMetaModel.getInstance().response.data.patientInactivateReasons);

        return reasonList;
    }

    /**
     * Marks settings loaded at once when the CCM meta is cached, and otherwise fetches it for
     * ccmMetaCallBack. The care-giver meta list is requested in both cases.
     */
    private void loadCCMSettings() {
        if (CCMMetaModel.getInstance().isDataValid()) {
            isLoadedSetting = true;
        } else {
            // Calling API for CCM Meta
            WizardService wizard = new WizardService(getAct());
            wizard.getCCMMeta(getPatPid(),
                    new CallBack(this, "ccmMetaCallBack"), false);
        }
        CareGiversUtil.getInstance().loadCaregiversMetaList(getAct(), getPatPid(), false, null);
    }

    /**
     * Stores the meta and sets the loaded flag only on a valid code. The code is joined to NONE so
     * it is checked as a string.
     */
    public void ccmMetaCallBack(Object callie, Object model) {
        CCMMetaModel.getInstance().setList((CCMMetaModel) model);
        if (ServiceUtil.isValidCode(NONE + CCMMetaModel.getInstance().response.code)) {
            Logger.log("ccm meta loaded successfully");
            isLoadedSetting = true;
        }
    }

    /**
     * Turns off app lockout and the screen lock for the length of the upload, then shows a
     * progress dialog. The upload is posted to the UI handler, and the progress dialog stays open
     * until an image callback dismisses it.
     */
    @Override
    public void captureImage(final File imgFile) {
        DocToMeApplication.prefs.enableLockOutFromApp(false);

        if (isValidAct()) {
            LockScreen.disableLock(getAct());
            // Show progress dialog
            ServiceProgressDialog.showDialog(getAct());
            mUiHandler.post(() -> updatePatientProfileImage(getPatPid(), imgFile));
        }
    }

    @Override
    public void passImageIntent(Intent intent, int intentId) {
        // Starts the picker's intent from this fragment, so its result returns through
        // onActivityResult.
        startActivityForResult(intent, intentId);
    }

    /**
     * Sizes the image view to mImageW by mImageH and requests the patient image at that pixel
     * size. pic_frame is used as the placeholder drawable.
     */
    private void getPatientProfileImage() {
        if (DemographicModel.getInstance().isDataValid()) {
            final DemographicModel.Patient pat = DemographicModel.getInstance().response.data.demographics.patient;
            ImageView imageView = mAQuery.id(R.id.imgPatient)
                    .visible().getImageView();
            imageView.getLayoutParams().width = mImageW;
            imageView.getLayoutParams().height = mImageH;
            String imgUrl = PatientUtil.getPatientImgUrlBySize(pat.pid, mImageW + "x"
                    + mImageH);

            BaseService.downloadImageWithVolley(imgUrl, imageView, R.drawable.pic_frame);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to ImageCaptureUtil with the same size percentages. A
        // usable image then comes back through captureImage.
        ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data,
                mAQuery, R.id.imgPatient, IMG_WIDTH, IMG_HEIGHT);
    }

    /**
     * Upload request carrying the user token, the patient id, the file type "image" and the file
     * itself; the reply goes to updateImageCallback.
     */
    private void updatePatientProfileImage(String selectedPatID, File imageFile) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", AppData.getUserToken());
        params.put("pid", selectedPatID);
        params.put("file_type", "image");
        params.put("file", imageFile);

        mDemographicsService.updateProfileImage(params,
                new CallBack(this, "updateImageCallback"), false);
    }

    /**
     * On code "0", links the returned attachment id to the profile, clears the cache, refreshes
     * the header image and deletes the temporary file. The progress dialog stays open for
     * attachImageCallback. On any other code it is dismissed at once with an error toast, and the
     * screen lock is turned back on in both cases.
     */
    public void updateImageCallback(Object caller, Object model) {
        UploadPatientImageModel.getInstance().setList((UploadPatientImageModel) model);
        String gcode = NONE + UploadPatientImageModel.getInstance().response.code;

        if (gcode.equalsIgnoreCase("0")) {
            // Attach the reference id to profile picture attachment type
            String refImageid = UploadPatientImageModel.getInstance().response.data.attachment_id;
            String pid = mSelectedPatient.pid;
            attachImageWithProfile(refImageid, pid);
            DocToMeApplication.getInstance().clearCashWithKey();
            setHeaderImage(false, pid);
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
        } else {
            ServiceProgressDialog.dismissDialog();
            showToast("Error occur while updating patient profile image. Try again.");
        }
        // Enable session out
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(getAct());
    }

    /**
     * Second request that links the uploaded attachment id to the patient as a JPEG image, using
     * the same token.
     */
    private void attachImageWithProfile(String refImageId, String patientId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("file", refImageId);
        params.put("type", "image");
        params.put("mimeType", "image/jpeg");
        params.put("token", AppData.getUserToken());
        params.put("pid", patientId);
        mDemographicsService.attachProfileImage(params,
                new CallBack(this, "attachImageCallback"), false);
    }

    /**
     * Last step of the image change. A valid code toasts success, clears the cache again and
     * deletes the file, and the progress dialog is dismissed in both cases.
     */
    public void attachImageCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String gcode = Constants.getGeneralCode();
        if (ServiceUtil.isValidCode(gcode)) {
            showToast("Image update successfully.");
            DocToMeApplication.getInstance().clearCashWithKey();
            ImageCaptureUtil.getInstance().deleteImageFile(getAct());
        } else {
            showToast("Error occurred while updating patient profile image. Try again.");
        }
        ServiceProgressDialog.dismissDialog();
    }

    @Override
    public void onDestroyView() {
        // Releases view references before the base class tears down the view.
        clearVariables();

        super.onDestroyView();
    }

    /**
     * Clears the swipe layout, the AQuery and the list view's adapter and click listener. Any
     * exception raised while clearing is swallowed.
     */
    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mAQuery = null;
            mDemographicListView.setAdapter(null);
            mDemographicListView.setOnItemClickListener(null);
            mDemographicListView = null;
        } catch (Exception e) {
        }
    }
}
