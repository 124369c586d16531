/*
 * Shows one patient's chronic care management (CCM) dashboard: a status switch, consent controls
 * and a list of titled cards. onCreate reads the selected patient from AppData and creates the
 * services, and onCreateView then builds the screen from that patient's ccmStatus. Button handlers
 * call CCMService or ChronicDMService, passing a CallBack that names a public method of this
 * fragment by string; that method receives the response model and updates the shared patient
 * object and the navigation. A pending status shows the consent buttons and hides the switch row,
 * and any other status does the reverse.
 */
package fragments.CCM;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.models.ActivateCCMModel;
import fragments.HomeUtil;
import fragments.Patients.PatientPagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import models.CCMCardsModel;
import models.GeneralModel;
import models.PatientCardModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.ChronicDMService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.DocToMeTextView;
import util.utilities.LayoutUtil;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.navDrawer.BottomSheetType;
import util.utilities.navDrawer.NavToolBar;

public class CCMDashboardFragment extends BaseFragment {

    private PatientService patientService;
    private CCMService mCCMService;
    private ChronicDMService mChronicDMService;

    /**
     * Fixed user-facing texts; the revoke message gets a space and the patient's name appended in
     * showRevokeConfirmDialog.
     */
    private String CONSENT_SENT_SUCCESSFULLY = "Consent resent successfully.";
    private String CCM_REVOKE_CONFIRMATION_TITLE = "CCM Revoke Confirmation";
    private String CCM_REVOKE_CONFIRMATION_MESSAGE = "Are you sure, you want to revoke CCM for";

    private String CCM_DASHBOARD = "CCM Dashboard";
    private String NO_DATA_FOUND_FOR_CARD = "No data found for";

    private String CCM_STAUTS_PENDING = "CCM consent status pending.";

    private RelativeLayout mContainerLayout;

    private CCMCardAdapter mAdapter;

    private Switch mCCMStatusSwitch;

    private LinearLayout mBottomNavigation;

    private String mCcmStatus;

    private final String TYPE_ENCOUNTER = "encounter";
    private final String TYPE_NOTIFICATION = "notifications";
    private final String TYPE_APPOINTMENT = "appointments";
    private final String TYPE_BLOOD_PRESSURE = "bloodpressure";
    private final String TYPE_LABS = "labs";
    private final String TYPE_WEIGHT = "weight";
    private final String TYPE_ORDER = "orders";
    private final String TYPE_ALLERGY = "allergy";
    private final String TYPE_MEDICATION = "medications";
    private final String TYPE_CARE_TEAM = "care_team";
    private final String TYPE_PROGRESS_NOTE = "progress_notes";
    private final String TYPE_BILLING = "billing";

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of this fragment.
     */
    public static CCMDashboardFragment newInstance() {
        return new CCMDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mChronicDMService = new ChronicDMService(getActivity());
        mCCMService = new CCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ccm_dashboard, container, false);
        mAQuery = new AQuery(getActivity(), view);
        // Must run after mAQuery is created, because checkCCMConsentPending sets visibility
        // through it; it also reads mSelectedPatient, which onCreate sets.
        checkCCMConsentPending();
        Util.setNavigationMode(getActivity(), 0);

        mCCMStatusSwitch = (Switch) view.findViewById(R.id.ccmStatusSwitch);

        // The switch starts checked only for an exact ACTIVE match; a PENDING patient, for
        // example, gets an unchecked switch with the status text still hidden.
        if (mSelectedPatient != null && mSelectedPatient.ccmStatus != null)
            mCCMStatusSwitch.setChecked(mSelectedPatient.ccmStatus.equals(CCMUtils.CCMStatus.ACTIVE));

        // The inactive-status text is hidden by default and shown again just below only for an
        // INACTIVE status.
        mAQuery.id(R.id.ccmStatusTextView).gone();

        if (mSelectedPatient != null && mSelectedPatient.ccmStatus != null
                && mSelectedPatient.ccmStatus.equals(CCMUtils.CCMStatus.INACTIVE))
            mAQuery.id(R.id.ccmStatusTextView).visible();

        patientService = new PatientService(getActivity());

        mContainerLayout = (RelativeLayout) view.findViewById(R.id.rlContainerCCM);
        mBottomNavigation = (LinearLayout) view.findViewById(R.id.llBottomNavigation);

        mContainerLayout.setClickable(true);
        mContainerLayout.setFocusable(true);
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener();

        final GestureDetector gd = new GestureDetector(getActivity(), listener);

        // Returning true consumes every touch on the container, so touches do not reach views
        // behind it; the default SimpleOnGestureListener takes no action on gestures.
        mContainerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // forward touches to the gesture detector and consume them
                gd.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Toggling only changes whether the status text shows; no service is called, and the
        // patient's ccmStatus stays the same.
        mCCMStatusSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                mAQuery.id(R.id.ccmStatusTextView).gone();
            } else {
                mAQuery.id(R.id.ccmStatusTextView).visible();
            }
        });

        setCardAdapter();

        mAQuery.id(R.id.btnResendConsent).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string matches resendConsentCallBack below, which receives the server
                // response, so the two names must change together.
                mCCMService.resendCCMConsent(mSelectedPatient.pid, new CallBack(CCMDashboardFragment.this, "resendConsentCallBack"), true);
            }
        });

        mAQuery.id(R.id.btnAddConsent).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActivateCCMDialog();
            }
        });

        mAQuery.id(R.id.btnCancelCCM).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRevokeConfirmDialog(mSelectedPatient.getName());
            }
        });

        return view;
    }

    /**
     * Builds the activation dialog from its own layout, relabels the save button as Activate and
     * keeps it disabled until the consent box is ticked.
     */
    private void showActivateCCMDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(getActivity());
        final View alertView = inflater.inflate(R.layout.activate_ccm_dialog_view, null, false);

        CheckBox consentCheckBox = (CheckBox) alertView.findViewById(R.id.ccmActivateChkbox);
        Button btnCancel = (Button) alertView.findViewById(R.id.btnCancel);
        Button btnActivate = (Button) alertView.findViewById(R.id.btnSave);
        btnActivate.setText("Activate");
        btnActivate.setEnabled(false);
        builder.setView(alertView);
        final Dialog dialog = builder.create();

        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnActivate.setEnabled(true);
                } else {
                    btnActivate.setEnabled(false);
                }
            }
        });

        // Sends the user token, the patient id and non_ccm "0", then closes the dialog at once;
        // the result arrives later in activateCCMCallback.
        btnActivate.setOnClickListener(view -> {

            HashMap<String, String> params = new HashMap<>();
            params.put("token", AppData.getUserToken());
            params.put("pid", mSelectedPatient.pid);
            params.put("non_ccm", "0");

            mCCMService.activateCCM(params, new CallBack(this, "activateCCMCallback"), true);
            dialog.cancel();
            dialog.dismiss();
        });

        btnCancel.setOnClickListener(view -> {
            dialog.cancel();
            dialog.dismiss();
        });
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * Stores the response in the ActivateCCMModel singleton. Prefixing "" turns the code into a
     * string whatever its type, so 0 and "0" both match. On success the shared patient becomes
     * ACTIVE, this screen is popped and the questionnaire flow starts; any other code leaves
     * everything unchanged.
     */
    public void activateCCMCallback(Object caller, Object model) {
        ActivateCCMModel.getInstance().setList((ActivateCCMModel) model);
        if (("" + ActivateCCMModel.getInstance().response.code).equalsIgnoreCase("0")) {
            mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.ACTIVE;

            popupBack();
            CCMUtils.handleQuestionnaireFlow(getActivity(), mSelectedPatient);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows the success toast only when the response code equals "0", ignoring case; other codes
     * produce no message.
     */
    public void resendConsentCallBack(Object caller, Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);

        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), CONSENT_SENT_SUCCESSFULLY);
        }

    }

    /**
     * Returns eight cards in a fixed order, Care Team through Compliance, each with only its title
     * set from CCMUtils.
     */
    private ArrayList<CCMCardsModel.Card> fillTempData() {
        CCMCardsModel.Card card = new CCMCardsModel.Card();
        ArrayList<CCMCardsModel.Card> arrayList = new ArrayList<CCMCardsModel.Card>();

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.CARE_TEAM;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.CARE_STREAM;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.NOTES;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.LABS_AND_VITALS;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.IMAGING;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.REPORTS;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.BILLING;
        arrayList.add(card);

        card = new CCMCardsModel.Card();
        card.title = CCMUtils.COMPLIANCE;
        arrayList.add(card);

        return arrayList;
    }

    /**
     * On code "0" it clears the selected patient ids, swaps in the patient pager and marks the
     * shared patient INACTIVE; other codes leave the screen as it is.
     */
    public void revokeCCMCallBack(Object caller, Object model) {

        GeneralModel.getInstance().setList((GeneralModel) model);

        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            HomeUtil.getInstance().clearSelectedPids();
            BaseActivity.replaceFragmentByTag(getActivity(), PatientPagerFragment.newInstance());
            mSelectedPatient.ccmStatus = CCMUtils.CCMStatus.INACTIVE;
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside or pressing back, so the user has to pick
     * Yes or No; only Yes sends the revoke request.
     */
    private void showRevokeConfirmDialog(String patientName) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(CCM_REVOKE_CONFIRMATION_TITLE);
        builder.setMessage(CCM_REVOKE_CONFIRMATION_MESSAGE + " " + patientName);

        builder.setCancelable(false)
                .setPositiveButton(CCMUtils.YES_OPTION, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        dialog.cancel();

                        // The string matches revokeCCMCallBack, which handles the response.
                        mChronicDMService.revokeCCM(mSelectedPatient.pid, new CallBack(CCMDashboardFragment.this, "revokeCCMCallBack"));
                    }
                })
                .setNegativeButton(CCMUtils.NO_OPTION, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        DialogUtil.show(alertDialog, getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on every start, so it is back in place when this fragment returns to
        // the foreground.
        setActionBarTitle(CCM_DASHBOARD, mSelectedPatient, false);
        NavToolBar.getInstance().setNavActivity(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * typeOfData selects which cards the server returns; the response goes to cardListCallback,
     * and isShowDialog is passed straight through to getPatientCards.
     */
    private void loadCardData(boolean isShowDialog, String typeOfData) {
        patientService.getPatientCards(mSelectedPatient.pid, typeOfData, new CallBack(CCMDashboardFragment.this, "cardListCallback"), isShowDialog);
    }

    /**
     * Saves the fetched cards in the PatientCardModel singleton, then rebuilds the adapter through
     * setCardAdapter, which takes its cards from fillTempData.
     */
    public void cardListCallback(Object caller, Object model) {
        PatientCardModel.getInstance().setList((PatientCardModel) model);
        setCardAdapter();
    }


    private void setCardAdapter() {

        mAdapter = new CCMCardAdapter(getActivity(), fillTempData());
    }

    /**
     * Each row shows a card title and a "No data found for" line; the ratio helpers keep one
     * random height per position.
     */
    public class CCMCardAdapter extends BaseAdapter {
        private ArrayList<CCMCardsModel.Card> data;
        private Context mContext;
        private TextView tvCardTitle;
        private DocToMeTextView tvCardData;

        /**
         * Maps a list position to its height ratio; a missing entry reads as 0.0, which
         * getPositionRatio treats as not yet generated.
         */
        private final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
        private final LayoutInflater mLayoutInflater;
        private final Random mRandom;

        public CCMCardAdapter(final Context context, ArrayList<CCMCardsModel.Card> model) {
            mLayoutInflater = LayoutInflater.from(context);
            mRandom = new Random();
            data = model;
            mContext = context;
        }

        @Override
        public CCMCardsModel.Card getItem(final int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(final int i) {
            return i;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            // A new view is inflated for every call, and convertView is not reused; the title and
            // data fields point at the most recently built row.
            View view = mLayoutInflater.inflate(R.layout.ccm_card_view, parent, false);

            tvCardTitle = (TextView) view.findViewById(R.id.tvCardTitle);
            tvCardData = (DocToMeTextView) view.findViewById(R.id.tvCardData);
            tvCardTitle.setText(getItem(position).title);

            // For a card titled Billing, the data line reads "No data found for Billing.".
            tvCardData.setText(NO_DATA_FOUND_FOR_CARD + " " + getItem(position).title + ".");
            return view;
        }

        private double getPositionRatio(final int position) {
            // nextDouble is never negative, so a generated ratio is at least 1.0 and the 0.0
            // default can only mean no entry yet; each position keeps its first ratio.
            double ratio = sPositionHeightRatios.get(position, 0.0);
            // if not yet done generate and stash the ratio for this position
            if (ratio == 0) {
                ratio = getRandomHeightRatio();
                sPositionHeightRatios.append(position, ratio);
            }
            return ratio;
        }

        private double getRandomHeightRatio() {
            // nextDouble lies in [0, 1), so the ratio lies in [1.0, 1.5); a draw of 0.6 gives 0.3
            // + 1.0 = 1.3.
            return (mRandom.nextDouble() / 2.0) + 1.0; // ratio between 1.0 and 1.5
        }
    }

    /**
     * Routes the framework's back event to customBackPress, which calls the superclass version
     * explicitly so this override does not call itself.
     */
    @Override
    public void onCustomBackPress() {
        customBackPress();
    }

    /**
     * Appends a full-width, 15-unit, white, zero-padding label with its first letter capitalized;
     * when defaults is true the alternate view is hidden.
     */
    private void normalWhiteTextView(String s, LinearLayout insideLayout, DocToMeTextView alternateTextView, boolean defaults) {
        TextView tv = new TextView(getActivity());
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setLayoutParams(layParams);
        tv.setTextColor(Color.WHITE);
        tv.setText(Util.getFirstLetterCapital(s));
        tv.setTextSize(15);
        tv.setPadding(0, 0, 0, 0);

        insideLayout.addView(tv);
        if(defaults){
            alternateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a 2-pixel rule with 10-pixel top and bottom margins; color must be a string
     * Color.parseColor accepts, such as "#FFFFFF", or it throws IllegalArgumentException.
     */
    private void addLineSeparator(LinearLayout binnerLL, String color) {
        View l = new View(getActivity());
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 2);
        layParams.setMargins(0, 10, 0, 10);
        l.setLayoutParams(layParams);
        l.setBackgroundColor(Color.parseColor(color));
        binnerLL.addView(l);
    }

    /**
     * PENDING is matched ignoring case here, unlike the exact equals checks in onCreateView.
     * Pending shows the notice and the resend, add-consent and cancel buttons and hides the switch
     * row, the floating button and the top menu; any other or null status reverses all of these.
     */
    private void checkCCMConsentPending() {
        if (mSelectedPatient.ccmStatus != null && mSelectedPatient.ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.PENDING)) {
            mAQuery.id(R.id.ccm_consent_pending_textView).text(CCM_STAUTS_PENDING);
            mAQuery.id(R.id.ccm_consent_pending_textView).visibility(View.VISIBLE);
            mAQuery.id(R.id.btnResendConsent).visible();
            mAQuery.id(R.id.btnAddConsent).visible();
            mAQuery.id(R.id.btnCancelCCM).visible();
            mAQuery.id(R.id.llCDMSwitch).visibility(View.GONE);
            mAQuery.id(R.id.addFloatingBtn).visibility(View.GONE);
            NavToolBar.getInstance().hideTopMenuButton();
        } else {
            mAQuery.id(R.id.ccm_consent_pending_textView).text("");
            mAQuery.id(R.id.ccm_consent_pending_textView).visibility(View.GONE);
            mAQuery.id(R.id.btnResendConsent).gone();
            mAQuery.id(R.id.btnAddConsent).gone();
            mAQuery.id(R.id.btnCancelCCM).gone();
            mAQuery.id(R.id.llCDMSwitch).visibility(View.VISIBLE);
            mAQuery.id(R.id.addFloatingBtn).visibility(View.VISIBLE);
            // The nav activity is set again before the top menu button is shown, so the toolbar is
            // tied to the current activity.
            NavToolBar.getInstance().setNavActivity(getActivity());
            NavToolBar.getInstance().showTopMenuButton(BottomSheetType.TYPE_NORMAL);
        }
    }

    private void customBackPress() {
        // If the questionnaire fragment is in the stack, pops back until past it, so back does not
        // land on the questionnaire; otherwise uses the default back handling.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(Constants.TAG.FRAGMENT_CCM_QUESTIONNAIRE) != null)
            Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_CCM_QUESTIONNAIRE);
        else {
            super.onCustomBackPress();
        }
    }
}
