/*
 * Shows the current patient's EDD record and lets the user mark it as the active EDD for the open
 * encounter form. Once the view exists, the fragment builds its views, requests the record through
 * ObGynaeService and refreshes the OB dashboard data if GynaeDashboardModel reports it as invalid.
 * The service response arrives in getPatientEDDListCallback. That callback stores it in the
 * PatientEDDModel singleton, fills one labelled line per recorded date and sets the selection
 * checkbox from EncOpenFormNew. Checkbox changes are written to EncOpenFormNew and decide whether
 * Accept is enabled. Accept copies the chosen record id into ParseDataListModel before returning
 * to the previous screen.
 */
package fragments.OBGynae;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.OBGynae.model.PatientEDDModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.ObGynaeService;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class PatientEddFragment extends BaseFragment implements View.OnClickListener {
    private TextView mLmpTv;
    private TextView mConceptionTv;
    private TextView mInitialExamTv;
    private TextView mInitialUltrasoundTv;
    private TextView mInitialEDDTv;
    private TextView mQuickeningTv;
    private TextView mFundalHeightTv;
    private TextView mFetoscopeTv;
    private TextView mUltrasoundTv;
    private TextView mFinalEDDTv;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ObGynaeService mObGynaeService;
    /**
     * Starts as NONE and is replaced only when valid arguments exist. It is handed on to
     * AddEddConfirmationFragment when the floating button is pressed.
     */
    private String mNavigationDirection = NONE;

    /**
     * The direction is stored under "direction_key", so anything that reads the arguments back
     * must use that same key.
     */
    public static PatientEddFragment getInstance(String navigationDirection) {
        PatientEddFragment fragment = new PatientEddFragment();
        Bundle bundle = new Bundle();
        bundle.putString("direction_key", navigationDirection);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are missing or invalid, the direction keeps its NONE default.
        if (isValidArgs()) {
            mNavigationDirection = getArgDirStr();
        }

        if (isValidAct()) {
            // getPatientEDD uses this service without its own check. It is reached only through
            // onViewCreated and the refresh listener, both set up under the same activity check.
            mObGynaeService = new ObGynaeService(getAct());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_edd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // initViews must run before the request, because the callback writes into the text
            // views, the AQuery instance and the swipe layout it creates.
            getPatientEDD();
            loadOBDashboardData();
        }
    }

    private void loadOBDashboardData() {
        if (!GynaeDashboardModel.getInstance().isDataValid()) {
            // The fetch is started with a null callback, so its result is not handled in this
            // fragment. It is skipped when the cached dashboard data is already valid.
            OBGynaeUtil.getInstance().getObDashboard(getAct(), getPatPid(), null);
        }
    }

    private void initViews() {
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.edd_swipe_refresh);
        // A pull-to-refresh requests only the EDD record again, not the dashboard data.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPatientEDD();
            }
        });

        mLmpTv = getTV(mAQuery, R.id.lmp_tv);
        mConceptionTv = getTV(mAQuery, R.id.conception_tv);
        mInitialExamTv = getTV(mAQuery, R.id.initial_exam_tv);
        mInitialUltrasoundTv = getTV(mAQuery, R.id.initial_ultrasound_tv);
        mInitialEDDTv = getTV(mAQuery, R.id.initial_edd_tv);
        mQuickeningTv = getTV(mAQuery, R.id.quickening_tv);
        mFundalHeightTv = getTV(mAQuery, R.id.fundal_height_tv);
        mFetoscopeTv = getTV(mAQuery, R.id.fetoscope_tv);
        mUltrasoundTv = getTV(mAQuery, R.id.ultrasound_tv);
        mFinalEDDTv = getTV(mAQuery, R.id.final_edd_tv);

        // The empty state is shown until a response with valid data arrives. Only populateEDDData
        // switches it back, and only for valid data.
        setEmptyTextTv(true);

        mAQuery.id(R.id.addFloatingBtn).clicked(view -> {
            // The button starts as "add" and gets an edit icon once data has loaded. Either way it
            // opens the confirmation screen with the same navigation direction.
            pushScreen(AddEddConfirmationFragment.getInstance(mNavigationDirection));
        });
    }

    private void getPatientEDD() {
        // The response is delivered to a method looked up by the name "getPatientEDDListCallback",
        // so renaming that method breaks delivery without a compile error.
        mObGynaeService.getPatientEDD(AppData.getInstance().getPatPid(), new CallBack(this, "getPatientEDDListCallback"), true);
    }

    /**
     * The response replaces the singleton's contents before its code is checked. The refresh
     * spinner is stopped whether or not the code is valid, so a failed call does not leave it
     * spinning.
     */
    public void getPatientEDDListCallback(Object object, Object model) {
        PatientEDDModel.getInstance().setList((PatientEDDModel) model);
        if (ServiceUtil.isValidCode(PatientEDDModel.getInstance().response.code)) {
            populateEDDData();
            handleCheck();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Every view is first reset to the "has data" state and then switched back when isEmpty is
     * true. With true, empty_view shows "No data found." and the main layout and checkbox are
     * hidden. With false, the reverse happens.
     */
    private void setEmptyTextTv(boolean isEmpty) {
        mAQuery.id(R.id.empty_view).gone();
        mAQuery.id(R.id.ll_main).visible();
        mAQuery.id(R.id.chk_select_edd).visible();

        if (isEmpty) {
            mAQuery.id(R.id.empty_view).visible().text("No data found.");
            mAQuery.id(R.id.ll_main).gone();
            mAQuery.id(R.id.chk_select_edd).gone();
        }
    }

    /**
     * Each section is filled and revealed through showView only when its anchor date is valid. Its
     * gestational-age and EDD parts are appended only when they are present too. Sections whose
     * date is invalid are left as they are.
     */
    private void populateEDDData() {
        if (PatientEDDModel.getInstance().isValidData()) {
            PatientEDDModel.PatientEDD patientEDD = PatientEDDModel.getInstance().response.patientEDD;
            // Both titles begin with COMMA_SPACE so that they read as continuations of the
            // section's first date on the same line.
            String gestationalTitle = Constants.COMMA_SPACE + "Gestational Age" + Constants.COLON_SPACE;
            String eddTitle = Constants.COMMA_SPACE + "EDD" + Constants.COLON_SPACE;

            /*
            * LMP
            * */
            if (DateTimeUtil.isValidDate(patientEDD.lmp)) {
                String lmpTitle = "LMP" + Constants.COLON_SPACE;
                // Server timestamps in the yyyy-MM-dd HH:mm:ss pattern are shown as
                // month/day/year, and the time part is dropped.
                String lmpDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.lmp);

                // When a type is present, it follows the date after " - " with its first letter
                // capitalised. Otherwise only the date is shown.
                Spanned spanned = TextUtils.getDifferentFontText(lmpTitle, TextUtils.isTextValid(patientEDD.type) ? lmpDate + " - " + TextUtils.makeFirstLetterCapital(patientEDD.type) : lmpDate);
                mLmpTv.setText(spanned);
                showView(mAQuery, R.id.lmp_tv);
            }

            /*
            * CONCEPTION
            * */
            if (DateTimeUtil.isValidDate(patientEDD.conception)) {
                String conceptionTitle = "Conception" + Constants.COLON_SPACE;
                String conceptionDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.conception);

                Spanned conceptionSpanned = TextUtils.getDifferentFontText(conceptionTitle, conceptionDate);

                // Gestational age is added only when both weeks and days are present. For example,
                // cgWeek "12" and cgDays "3" add the text "12 Weeks 3 Days " after the gestational
                // title.
                if (TextUtils.isTextValid(patientEDD.cgWeek) && TextUtils.isTextValid(patientEDD.cgDays)) {
                    // android.text.TextUtils.concat returns spanned text when any piece is
                    // spanned, which keeps the cast to Spanned valid and preserves the title
                    // styling.
                    conceptionSpanned = (Spanned) android.text.TextUtils.concat(conceptionSpanned, TextUtils.getDifferentFontText(gestationalTitle, patientEDD.cgWeek + " Weeks " + patientEDD.cgDays + " Days "));
                }

                if (DateTimeUtil.isValidDate(patientEDD.conceptionEdd)) {
                    // The EDD parts use getDisplayDate instead of the explicit pattern conversion
                    // used for the anchor dates.
                    conceptionSpanned = (Spanned) android.text.TextUtils.concat(conceptionSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.conceptionEdd)));
                }

                mConceptionTv.setText(conceptionSpanned);
                showView(mAQuery, R.id.conception_tv);
            }

            /*
            * INITIAL EXAM
            * */
            if (DateTimeUtil.isValidDate(patientEDD.initialExam)) {
                String initialExamTitle = "Initial Exam" + Constants.COLON_SPACE;
                String initialExamDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.initialExam);

                Spanned initialExamSpanned = TextUtils.getDifferentFontText(initialExamTitle, initialExamDate);

                if (TextUtils.isTextValid(patientEDD.egWeek) && TextUtils.isTextValid(patientEDD.egDays)) {
                    initialExamSpanned = (Spanned) android.text.TextUtils.concat(initialExamSpanned, TextUtils.getDifferentFontText(gestationalTitle, patientEDD.egWeek + " Weeks " + patientEDD.egDays + " Days "));
                }

                if (DateTimeUtil.isValidDate(patientEDD.initialExamEdd)) {
                    initialExamSpanned = (Spanned) android.text.TextUtils.concat(initialExamSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.initialExamEdd)));
                }


                mInitialExamTv.setText(initialExamSpanned);
                showView(mAQuery, R.id.initial_exam_tv);
            }

            /*
            * INITIAL ULTRASOUND
            * */
            if (DateTimeUtil.isValidDate(patientEDD.initialUltrasound)) {
                String initialUltrasoundTitle = "Initial Ultrasound" + Constants.COLON_SPACE;
                String initialUltrasoundDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.initialUltrasound);

                Spanned initialUltrasoundSpanned = TextUtils.getDifferentFontText(initialUltrasoundTitle, initialUltrasoundDate);

                if (TextUtils.isTextValid(patientEDD.euWeek) && TextUtils.isTextValid(patientEDD.euDays)) {
                    initialUltrasoundSpanned = (Spanned) android.text.TextUtils.concat(initialUltrasoundSpanned, TextUtils.getDifferentFontText(gestationalTitle, patientEDD.euWeek + " Weeks " + patientEDD.euDays + " Days "));
                }

                if (DateTimeUtil.isValidDate(patientEDD.initialUltrasoundEdd)) {
                    initialUltrasoundSpanned = (Spanned) android.text.TextUtils.concat(initialUltrasoundSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.initialUltrasoundEdd)));
                }


                mInitialUltrasoundTv.setText(initialUltrasoundSpanned);
                showView(mAQuery, R.id.initial_ultrasound_tv);
            }

            /*
            * INITIAL EDD
            * */
            if (DateTimeUtil.isValidDate(patientEDD.initialEdd)) {
                String initialEddTitle = "Initial EDD" + Constants.COLON_SPACE;
                String initialEddDate = DateTimeUtil.getDisplayDate(patientEDD.initialEdd);

                // The server key of the initial calculation's source is mapped to the label of its
                // section. For example, "initial_exam" yields "Calculated From Initial Exam", and
                // any other key is printed exactly as received.
                String defaultShow = patientEDD.initDefaultShow;
                if (TextUtils.isTextValid(defaultShow)) {
                    if (defaultShow.equalsIgnoreCase("lmp")) {
                        defaultShow = "LMP";
                    } else if (defaultShow.equalsIgnoreCase("conception")) {
                        defaultShow = "Conception";
                    } else if (defaultShow.equalsIgnoreCase("initial_exam")) {
                        defaultShow = "Initial Exam";
                    } else if (defaultShow.equalsIgnoreCase("initial_ultrasound")) {
                        defaultShow = "Initial Ultrasound";
                    }

                    initialEddDate = initialEddDate + " -  Calculated From " + defaultShow;
                }

                Spanned spanned = TextUtils.getDifferentFontText(initialEddTitle, initialEddDate);

                mInitialEDDTv.setText(spanned);
                showView(mAQuery, R.id.initial_edd_tv);
            }

            /*
            * QUICKENING
            * */
            if (DateTimeUtil.isValidDate(patientEDD.quickaning)) {
                String quickeningTitle = "Quickening" + Constants.COLON_SPACE;
                String quickeningDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.quickaning);

                Spanned quickeningSpanned = TextUtils.getDifferentFontText(quickeningTitle, quickeningDate);

                if (DateTimeUtil.isValidDate(patientEDD.quickaningEdd)) {
                    quickeningSpanned = (Spanned) android.text.TextUtils.concat(quickeningSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.quickaningEdd)));
                }

                mQuickeningTv.setText(quickeningSpanned);
                showView(mAQuery, R.id.quickening_tv);
            }


            /*
            * FUNDAL HEIGHT
            * */
            if (DateTimeUtil.isValidDate(patientEDD.umbil)) {
                String fundalHeightTitle = "Fundal Height at UMBIL" + Constants.COLON_SPACE;
                String fundalHeightDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.umbil);

                Spanned fundalHeightSpanned = TextUtils.getDifferentFontText(fundalHeightTitle, fundalHeightDate);

                if (DateTimeUtil.isValidDate(patientEDD.umbilEdd)) {
                    fundalHeightSpanned = (Spanned) android.text.TextUtils.concat(fundalHeightSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.umbilEdd)));
                }

                mFundalHeightTv.setText(fundalHeightSpanned);
                showView(mAQuery, R.id.fundal_height_tv);
            }

            /*
            * FHTW
            * */
            if (DateTimeUtil.isValidDate(patientEDD.fhtw)) {
                String fhtwTitle = "FHTW/Fetoscope" + Constants.COLON_SPACE;
                String fhtwDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.fhtw);

                Spanned fhtwSpanned = TextUtils.getDifferentFontText(fhtwTitle, fhtwDate);

                if (DateTimeUtil.isValidDate(patientEDD.fhtwEdd)) {
                    fhtwSpanned = (Spanned) android.text.TextUtils.concat(fhtwSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.fhtwEdd)));
                }

                mFetoscopeTv.setText(fhtwSpanned);
                showView(mAQuery, R.id.fetoscope_tv);
            }

            /*
            * ULTRASOUND
            * */
            if (DateTimeUtil.isValidDate(patientEDD.ultrasound)) {
                String ultrasoundTitle = "Ultrasound" + Constants.COLON_SPACE;
                String ultrasoundDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", patientEDD.ultrasound);

                Spanned ultrasoundSpanned = TextUtils.getDifferentFontText(ultrasoundTitle, ultrasoundDate);

                if (TextUtils.isTextValid(patientEDD.uWeek) && TextUtils.isTextValid(patientEDD.uDays)) {
                    ultrasoundSpanned = (Spanned) android.text.TextUtils.concat(ultrasoundSpanned, TextUtils.getDifferentFontText(gestationalTitle, patientEDD.uWeek + " Weeks " + patientEDD.uDays + " Days "));
                }

                if (DateTimeUtil.isValidDate(patientEDD.ultrasoundEdd)) {
                    ultrasoundSpanned = (Spanned) android.text.TextUtils.concat(ultrasoundSpanned, TextUtils.getDifferentFontText(eddTitle, DateTimeUtil.getDisplayDate(patientEDD.ultrasoundEdd)));
                }

                mUltrasoundTv.setText(ultrasoundSpanned);
                showView(mAQuery, R.id.ultrasound_tv);
            }

            /*
            * FINAL EDD
            * */
            if (DateTimeUtil.isValidDate(patientEDD.finalEdd)) {
                String finalEddTitle = "Final EDD" + Constants.COLON_SPACE;
                String finalEddDate = DateTimeUtil.getDisplayDate(patientEDD.finalEdd);

                // The final EDD uses a different set of source keys from the initial one. For
                // example, "umbil" yields "Calculated From Fundal Height at UMBIL", and unmatched
                // keys such as "conception" are printed as received.
                String defaultShow = patientEDD.finalDefaultShow;
                if (TextUtils.isTextValid(defaultShow)) {
                    if (defaultShow.equalsIgnoreCase("lmp")) {
                        defaultShow = "LMP";
                    } else if (defaultShow.equalsIgnoreCase("quickaning")) {
                        defaultShow = "Quickening";
                    } else if (defaultShow.equalsIgnoreCase("umbil")) {
                        defaultShow = "Fundal Height at UMBIL";
                    } else if (defaultShow.equalsIgnoreCase("fhtw")) {
                        defaultShow = "FHTW/Fetoscope";
                    } else if (defaultShow.equalsIgnoreCase("ultrasound")) {
                        defaultShow = "Ultrasound";
                    }

                    finalEddDate = finalEddDate + " -  Calculated From " + defaultShow;
                }

                Spanned spanned = TextUtils.getDifferentFontText(finalEddTitle, finalEddDate);

                mFinalEDDTv.setText(spanned);
                showView(mAQuery, R.id.final_edd_tv);
            }

            // This is reached only with valid data, so a response without valid data keeps the
            // empty state set in initViews.
            setEmptyTextTv(false);

            mAQuery.id(R.id.addFloatingBtn).image(R.drawable.ic_action_edit);
            mAQuery.id(R.id.btnCancel).clicked(this);
            // Accept is enabled only while EncOpenFormNew reports a pending change. It is
            // re-checked on every checkbox toggle in updateAcceptBtn.
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange()).text("Accept").clicked(this);

            // The listener is registered before handleCheck runs. If handleCheck changes the box's
            // state, the listener fires and passes that state through updateAcceptBtn to
            // EncOpenFormNew.
            mAQuery.id(R.id.chk_select_edd).getCheckBox().setOnCheckedChangeListener((compoundButton, isChecked) -> {
                updateAcceptBtn(isChecked);
            });
        }
    }

    private void handleCheck() {
        // The box starts checked when EncOpenFormNew already holds new ids, and unchecked
        // otherwise.
        mAQuery.id(R.id.chk_select_edd).checked(isTextValid(EncOpenFormNew.getInstance().getNewIds()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                // When a change is pending, the user must confirm discarding it first. Both paths
                // reset EncounterUtil.lastClickedId to -1 before popping back.
                if (EncOpenFormNew.getInstance().isChange()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, result -> {
                        if (result == DialogUtil.CONFIRM_YES) {
                            EncounterUtil.lastClickedId = -1;
                            popupBack();
                        }
                    });
                } else {
                    EncounterUtil.lastClickedId = -1;
                    popupBack();
                }
                break;
            case R.id.btnSave:
                // The active EDD is cleared first, so pressing Accept with the box unchecked, or
                // with a record that has no id, leaves NONE as the selection.
                ParseDataListModel.getInstance().setActiveEdd(NONE);
                if (mAQuery.id(R.id.chk_select_edd).getCheckBox().isChecked()) {
                    if (TextUtils.isTextValid(PatientEDDModel.getInstance().response.patientEDD.id)) {
                        ParseDataListModel.getInstance().setActiveEdd(PatientEDDModel.getInstance().response.patientEDD.id);
                    }
                }
                popupBack();
                break;
        }
    }

    //region HELPER AREA
    private void updateAcceptBtn(boolean checked) {
        // Records the current record's id against the checked state in EncOpenFormNew, then
        // re-evaluates whether Accept may be pressed from that shared state.
        EncOpenFormNew.getInstance().setNewId(PatientEDDModel.getInstance().response.patientEDD.id, checked);
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }
    //endregion
}
