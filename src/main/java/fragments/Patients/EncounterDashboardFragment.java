/*
 * Loads one encounter of a patient as summary cards (encounter details, labs, orders, medications,
 * progress notes, billing, care team) and lets the user move between that patient's encounters.
 * onCreateView uses the cached PatientCardModel singleton when it holds a valid patient, and asks
 * PatientService for cards when the patient has a last encounter id. Replies arrive in
 * cardListCallback, which stores the model, refreshes the encounter list if one was loaded, and
 * rebuilds PatientCardAdapter from the type keys finalCardList picks. A ViewFlipper swaps between
 * the dashboard and a searchable encounter list that getEncountersCallBack fills. Picking,
 * searching or stepping through encounters calls loadCardData again, with currentEncIndex tracking
 * the position in PatientEncounterModel's list. Quick-launch buttons and card taps open feature
 * screens only while PatientUtil reports the patient as active.
 */
package fragments.Patients;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CareStream.AddCSMessageFragment;
import fragments.CareTeam.PatientCareTeamFragment;
import fragments.FeedOrders.AddOrderFragment;
import fragments.FeedOrders.OrdersParentFragment;
import fragments.Labs.AddLabPagerFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.Medication.MedicationFeedFragment;
import fragments.Notes.ChooseNoteTemplateFragment;
import fragments.Notes.NoteListFragment;
import fragments.Notification.NotificationParentFragment;
import fragments.PatientBilling.ClaimListFragment;
import fragments.Vitals.AddNewVitalsFragment;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import models.Labs.LabDataModel;
import models.MedicationModel;
import models.NotificationModel;
import models.Patient;
import models.PatientCardModel;
import models.PatientEncounterModel;
import models.PatientOrderChartModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppifyAnimations;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DocToMeTextView;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListUtil;

public class EncounterDashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Card type keys. finalCardList puts these strings into the list the card adapter is built on,
     * and getView and the card click listener compare each entry to them case-insensitively to
     * choose the card's layout, title, colour and target screen.
     */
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
     * Looked up by id in initViews. setCardAdapter makes mBottomNavigation visible once the card
     * model holds valid data.
     */
    private LinearLayout mQuickLaunch, mBottomNavigation;
    private RelativeLayout mContainerLayout;
    private ViewFlipper mFlipper;

    private PatientCardAdapter mAdapter;
    private static int bottomHeight;
    /**
     * Turns percentages of the screen height into pixel sizes for the arc menu buttons. It is
     * created in onCreate, so initArcMenuButton depends on onCreate having run first.
     */
    ViewScaler mViewScaler;

    /**
     * Position in PatientEncounterModel's list of the encounter on screen. It starts from the
     * "encounter" argument, is set by taps on the encounter list, and is moved by the next and
     * previous buttons.
     */
    private int currentEncIndex = 0;

    private PatientService patientService;

    /**
     * Stores the patient under "patientPassingKey" and the encounter position under "encounter".
     * onCreate reads both back with the same keys, so the keys must be changed in both places
     * together.
     */
    public static EncounterDashboardFragment newInstance(Patient patient, int encounterIndex) {
        EncounterDashboardFragment fragment = new EncounterDashboardFragment();
        Bundle b = new Bundle();
        b.putSerializable("patientPassingKey", patient);
        b.putInt("encounter", encounterIndex);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance; otherwise getArguments() has no bundle
        // and this line fails.
        this.mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        currentEncIndex = getArguments().getInt("encounter");
        mViewScaler = new ViewScaler(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View mParentView = inflater.inflate(R.layout.fragment_patient_dashboard, container, false);
        mAQuery = new AQuery(getActivity(), mParentView);
        Util.setNavigationMode(getActivity(), 0);
        patientService = new PatientService(getActivity());
        // initViews registers click listeners through mAQuery, so it has to run after mAQuery is
        // created on the line above.
        initViews(mParentView);
        GestureDetector.OnGestureListener gd = new GestureDetector.SimpleOnGestureListener();
        final GestureDetector g = new GestureDetector(getActivity(), gd);
        // Every touch on the container goes to a GestureDetector whose listener overrides nothing.
        // Returning true marks each event as consumed by the container.
        mContainerLayout.setOnTouchListener((v, event) -> {
            g.onTouchEvent(event);
            return true;
        });

        // True when the cached card model has no valid patient or no pid, and it becomes the
        // progress flag for loadCardData. Example: a valid cache with a pid gives false, so the
        // cards are built from the cache right away and refreshed without a progress indicator.
        boolean isLoadData = !(PatientCardModel.getInstance().isValidPatientData() && PatientCardModel.getInstance().response.data.card.patient.pid != null);

        if (PatientCardModel.getInstance().isValidPatientData() && PatientCardModel.getInstance().response.data.card.patient.pid != null) {
            setCardAdapter();
        }

        // Cards are only requested when the patient has a last encounter id; without one, only
        // cached cards, if any, are used.
        if (mSelectedPatient != null && mSelectedPatient.getLastCcmEncounterId() != null)
            loadCardData(isLoadData, mSelectedPatient.getLastCcmEncounterId());

        // The button is disabled for 2000 ms so repeated taps during the flip animation are
        // ignored. It then flips to the encounter list and requests the encounters with no search
        // text.
        mAQuery.id(R.id.btnSlideUp).getButton().setOnClickListener(view -> {
            mAQuery.id(R.id.btnSlideUp).getButton().setEnabled(false);
            mAQuery.id(R.id.btnSlideUp).getButton().postDelayed(() -> mAQuery.id(R.id.btnSlideUp).getButton().setEnabled(true), 2000);
            AppifyAnimations.animateUp(mFlipper);
            loadPatientEncounters();
        });

        // Mirrors the slide-up handler but only flips back; the encounter list is not reloaded.
        mAQuery.id(R.id.btnSlideDown).getButton().setOnClickListener(view -> {
            mAQuery.id(R.id.btnSlideDown).getButton().setEnabled(false);
            mAQuery.id(R.id.btnSlideDown).getButton().postDelayed(() -> mAQuery.id(R.id.btnSlideDown).getButton().setEnabled(true), 2000);
            AppifyAnimations.animateDown(mFlipper);
        });

        // Hides the keyboard, flips back to the dashboard, loads the tapped encounter's cards with
        // a progress indicator, and records its id and position so the next and previous buttons
        // continue from it.
        mAQuery.id(R.id.lvPatientEncounters).getListView().setOnItemClickListener((parent, view, position, id) -> {
            // hide keyboard
            Util.hideKeyboardOfEditText(mAQuery.id(R.id.etSearchEncounter).getEditText(), getActivity());

            AppifyAnimations.animateDown(mFlipper);
            PatientEncounterModel.Data data = (PatientEncounterModel.Data) parent.getItemAtPosition(position);
            loadCardData(true, data.encounter);
            mSelectedPatient.lastCcmEncounterId = data.encounter;
            currentEncIndex = position;
        });

        // Loads the encounter at currentEncIndex and then lowers the index, so repeated taps walk
        // toward position 0. Example with index 2: item 2 is loaded and the index becomes 1. After
        // item 0 is loaded the index is -1, and further taps neither load nor change it.
        mAQuery.id(R.id.btnNextEnc).getButton().setOnClickListener(view -> {
            if (PatientEncounterModel.getInstance().isValidData()) {
                if (currentEncIndex > PatientEncounterModel.getInstance().response.data.size()) {
                    currentEncIndex = PatientEncounterModel.getInstance().response.data.size() - 1;
                }

                if (currentEncIndex >= 0 && currentEncIndex < PatientEncounterModel.getInstance().response.data.size()) {
                    loadCardData(true, PatientEncounterModel.getInstance().response.data.get(currentEncIndex).encounter);
                    mSelectedPatient.lastCcmEncounterId = PatientEncounterModel.getInstance().response.data.get(currentEncIndex).encounter;
                }

                if (currentEncIndex >= 0) {
                    currentEncIndex -= 1;
                }
            }
        });

        // Brings an index of -1 back to 0. It loads the encounter at the index when the index is
        // above 0 and inside the list, then raises the index without going past the last position.
        mAQuery.id(R.id.btnPrevEnc).getButton().setOnClickListener(view -> {
            if (currentEncIndex < 0) {
                currentEncIndex = 0;
            }
            if (currentEncIndex < PatientEncounterModel.getInstance().response.data.size() && currentEncIndex > 0) {
                loadCardData(true, PatientEncounterModel.getInstance().response.data.get(currentEncIndex).encounter);
                mSelectedPatient.lastCcmEncounterId = PatientEncounterModel.getInstance().response.data.get(currentEncIndex).encounter;
            }
            if (currentEncIndex < PatientEncounterModel.getInstance().response.data.size() - 1) {
                currentEncIndex += 1;
            }
        });

        // Sends the typed text as the encounter search. The reply goes to the same
        // getEncountersCallBack as the unfiltered load, which replaces the list adapter.
        mAQuery.id(R.id.btnSearchEnc).getButton().setOnClickListener(view -> {
            patientService.getPatientEncounters(mSelectedPatient.pid, mAQuery.id(R.id.etSearchEncounter).getEditText().getText().toString(),
                    new CallBack(this, "getEncountersCallBack"), true);
            Util.hideKeyboardOfEditText(mAQuery.id(R.id.etSearchEncounter).getEditText(), getActivity());
        });

        // Lets AppifyAnimations report finished flips to animationCompleteListener, which shows or
        // hides the keyboard for the search field.
        AppifyAnimations.setOnAnimationCompleteListener(animationCompleteListener);
        return mParentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView so that mAQuery and the inflated arc menu buttons exist.
        initArcMenuButton();
    }

    /**
     * Sizes the arc menu buttons from a percentage of the screen height
     * and registers their click listeners.
     */
    private void initArcMenuButton() {
        // Each button is a square whose side is 8% of the screen height; on a 1920 px tall screen
        // that is about 154 px.
        int arc_menu_width_height = mViewScaler.getPixelsFromPercentageOfHeight(8);
        int arc_menu_margin = mViewScaler.getPixelsFromPercentageOfHeight(16);

        // One LayoutParams instance is shared by all six buttons, so they all get the same size.
        FrameLayout.LayoutParams fParam = new FrameLayout.LayoutParams(arc_menu_width_height, arc_menu_width_height);

        ImageButton btnAcMessage = (ImageButton) mAQuery.id(R.id.fMenuAddMessage).getView();
        ImageButton btnAcNote = (ImageButton) mAQuery.id(R.id.fMenuAddNote).getView();
        ImageButton btnAcVitals = (ImageButton) mAQuery.id(R.id.fMenuAddVitals).getView();
        ImageButton btnAcOrder = (ImageButton) mAQuery.id(R.id.fMenuAddOrder).getView();
        ImageButton btnAcAppointment = (ImageButton) mAQuery.id(R.id.fMenuAddAppointment).getView();
        ImageButton btnAcLabs = (ImageButton) mAQuery.id(R.id.fMenuAddLab).getView();

        btnAcMessage.setLayoutParams(fParam);
        btnAcNote.setLayoutParams(fParam);
        btnAcVitals.setLayoutParams(fParam);
        btnAcOrder.setLayoutParams(fParam);
        btnAcAppointment.setLayoutParams(fParam);
        btnAcLabs.setLayoutParams(fParam);

        // All buttons route to this fragment's onClick, which switches on the view id.
        btnAcMessage.setOnClickListener(this);
        btnAcNote.setOnClickListener(this);
        btnAcVitals.setOnClickListener(this);
        btnAcOrder.setOnClickListener(this);
        btnAcAppointment.setOnClickListener(this);
        btnAcLabs.setOnClickListener(this);
    }


    /**
     * Caches the flipper, containers and quick-launch icons, and sends icon taps to onClick. It
     * needs mAQuery, which onCreateView creates first.
     */
    private void initViews(View view) {
        mFlipper = (ViewFlipper) view.findViewById(R.id.flipperHome);
        mContainerLayout = (RelativeLayout) view.findViewById(R.id.rlContainerDashboard);
        mBottomNavigation = (LinearLayout) view.findViewById(R.id.llBottomNavigation);
        mQuickLaunch = (LinearLayout) view.findViewById(R.id.llQuickLaunch);

        mContainerLayout.setClickable(true);
        mContainerLayout.setFocusable(true);

        mAQuery.id(R.id.imgAddMessage).getImageView().setOnClickListener(this);
        mAQuery.id(R.id.imgAddProgressNote).getImageView().setOnClickListener(this);
        mAQuery.id(R.id.imgAddVital).getImageView().setOnClickListener(this);
        mAQuery.id(R.id.imgAddOrder).getImageView().setOnClickListener(this);
        mAQuery.id(R.id.imgAddAppointment).getImageView().setOnClickListener(this);
        mAQuery.id(R.id.imgAddLab).getImageView().setOnClickListener(this);
    }

    /**
     * Passes an empty search string, unlike the search button, which passes the typed text. The
     * handler is named by the string "getEncountersCallBack", so renaming that method means
     * changing the string too.
     */
    private void loadPatientEncounters() {
        patientService.getPatientEncounters(mSelectedPatient.pid, "", new CallBack(this, "getEncountersCallBack"), true);
    }

    /**
     * Stores the reply in the PatientEncounterModel singleton, then gives a new EncounterAdapter
     * that singleton's data list. The cast assumes the reply is a PatientEncounterModel.
     */
    public void getEncountersCallBack(Object caller, Object model) {
        PatientEncounterModel.getInstance().setList((PatientEncounterModel) model);
        mAQuery.id(R.id.lvPatientEncounters).getListView().setAdapter(new EncounterAdapter(getActivity(), PatientEncounterModel.getInstance().response.data));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The action bar title is set on every start, so it is restored when the user returns from
        // a screen this one opened.
        setActionBarTitle("Patient Dashboard", mSelectedPatient, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCustomBackPress() {
        customBackPress();
    }

    /**
     * Nothing happens while PatientUtil reports the patient as inactive; otherwise the tapped id
     * picks the screen that replaces this fragment.
     */
    @Override
    public void onClick(View view) {
        int res = view.getId();
        if (PatientUtil.getInstance().isPatientActive()) {
            switch (res) {
                case R.id.fMenuAddLab:
                    // The lab singleton gets a fresh, empty model before the add-lab pager opens,
                    // so the pager starts without earlier lab entries.
                    LabDataModel.getInstance().setList(new LabDataModel());
                    BaseActivity.replaceFragmentByTag(getActivity(), AddLabPagerFragment.newInstance("", ""));
                    break;
                case R.id.fMenuAddMessage:
                    BaseActivity.replaceFragmentByTag(getActivity(), AddCSMessageFragment.newInstance(mSelectedPatient, true, null, null, null, ""));
                    break;
                case R.id.fMenuAddNote:
                    BaseActivity.replaceFragmentByTag(getActivity(), ChooseNoteTemplateFragment.newInstance());
                    break;
                case R.id.fMenuAddOrder:
                    BaseActivity.replaceFragmentByTag(getActivity(), AddOrderFragment.newInstance());
                    break;
                case R.id.fMenuAddVitals:
                    BaseActivity.replaceFragmentByTag(getActivity(), AddNewVitalsFragment.newInstance("direction_enc_dashboard", VitalsTypeEnum.VITAL_LISTING, null));
                    break;
            }
        }
    }

    /**
     * Every finished flip focuses the search field. Flipping up opens the soft keyboard on it
     * through the system InputMethodManager, and flipping down hides it.
     */
    AppifyAnimations.OnFlipperAnimationCompleteListener animationCompleteListener = new AppifyAnimations.OnFlipperAnimationCompleteListener() {
        @Override
        public void onFlipperChangeView(boolean up) {
            mAQuery.id(R.id.etSearchEncounter).getEditText().requestFocus();
            if (up) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mAQuery.id(R.id.etSearchEncounter).getEditText(), 0);
            } else {
                Util.hideKeyboardOfEditText(mAQuery.id(R.id.etSearchEncounter).getEditText(), getActivity());
            }
        }
    };

    /**
     * When the flipper shows its second child, back clears the search text and flips down instead
     * of leaving. Otherwise it pops the back stack when there is more than one entry, and starts
     * MainActivity when this is the only one.
     */
    public void customBackPress() {
        String input = mAQuery.id(R.id.etSearchEncounter).getEditText().getText().toString();
        if (mFlipper.getDisplayedChild() == 1) {
            mAQuery.id(R.id.etSearchEncounter).getEditText().setText("");
            AppifyAnimations.animateDown(mFlipper);
        } else {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                super.onCustomBackPress();
            } else {
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        }
    }


    /**
     * isProgress is passed to PatientService as is. The reply goes to cardListCallback, named by
     * string like the encounter handler.
     */
    private void loadCardData(boolean isProgress, String encounterID) {
        patientService.getPatientCards(mSelectedPatient.pid, encounterID, new CallBack(this, "cardListCallback"), isProgress);
    }

    /**
     * Stores the new cards in the singleton. It reloads the encounter list only when one was
     * already loaded, so the list refreshes after a switch but is not fetched just for the
     * dashboard. Then it rebuilds the card adapter.
     */
    public void cardListCallback(Object caller, Object model) {
        PatientCardModel.getInstance().setList((PatientCardModel) model);
        if (ListUtil.isValidList(PatientEncounterModel.getInstance().response.data))
            loadPatientEncounters();
        setCardAdapter();
    }

    /**
     * Builds the adapter only when the card model holds valid data. The slide-up button label
     * becomes the encounter's age relative to now at second resolution; an encounter three hours
     * old reads "3 hours ago".
     */
    private void setCardAdapter() {
        if (PatientCardModel.getInstance().isValidData()) {
            mAdapter = new PatientCardAdapter(getActivity(), PatientCardModel.getInstance().response.data, finalCardList());
            if (PatientCardModel.getInstance().isValidPatientData()) {
                String relativeDate = DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeToMilli(PatientCardModel.getInstance().response.data.card.patient.encounterDate), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
                mAQuery.id(R.id.btnSlideUp).getButton().setText(relativeDate);
            }
            mBottomNavigation.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds type keys in a fixed order, each only when its isValid check passes. Example: valid
     * patient and medication data only gives ["encounter", "medications"], so the adapter has two
     * cards in that order.
     */
    private ArrayList<String> finalCardList() {
        ArrayList<String> lineItemList = new ArrayList<>();
        PatientCardModel cardModel = PatientCardModel.getInstance();

        if (cardModel.isValidPatientData())
            lineItemList.add(TYPE_ENCOUNTER);
        if (cardModel.isValidLabData())
            lineItemList.add(TYPE_LABS);
        if (cardModel.isValidOrderData())
            lineItemList.add(TYPE_ORDER);
        if (cardModel.isValidMedData())
            lineItemList.add(TYPE_MEDICATION);
        if (cardModel.isValidProgressNotesData())
            lineItemList.add(TYPE_PROGRESS_NOTE);
        if (cardModel.isValidBillingData())
            lineItemList.add(TYPE_BILLING);
        if (cardModel.isValidCareTeamData())
            lineItemList.add(TYPE_CARE_TEAM);
        return lineItemList;
    }


    /**
     * Writes a header to the text view, then for each order adds a white row reading "title
     * summary" followed by a transparent separator. The rows pass false for isOrderTitle, so the
     * header stays visible above them.
     */
    private void setOrderContents(PatientCardModel.Orders orderData, LinearLayout llCardDetails, DocToMeTextView txtCardContents) {
        if (orderData.orderData.size() > 0) {
            txtCardContents.addNormalUnderlineText("0 new");
            txtCardContents.addNormalText(" orders to accept\n");
            for (int i = 0; i < orderData.orderData.size(); i++) {
                normalWhiteTextView(orderData.orderData.get(i).title + " " + orderData.orderData.get(i).summary, llCardDetails, txtCardContents, false);
                addLineSeparator(llCardDetails, "#00000000");
            }
        } else
            normalWhiteTextView(getResources().getString(R.string.no_orders), llCardDetails, txtCardContents, true);
    }

    /**
     * Appends one line per non-null bill to the text view: service name, a bold tick when billed
     * is "true" (two spaces otherwise), then the fee. Example: code null, billed "true", fee 25
     * gives "Copay ✓ 25".
     */
    private void setBillingData(PatientCardModel.Bills billingData, LinearLayout llCardDetails, DocToMeTextView txtCardContents) {
        if (billingData.billingData.size() > 0) {
            for (int i = 0; i < billingData.billingData.size(); i++) {
                PatientCardModel.BillingData serviceData = billingData.billingData.get(i);
                if (serviceData != null) {

                    // Concatenating with "" turns a null code into the string "null", so a null
                    // code, an empty code and a literal "null" all show as "Copay".
                    String serviceName = serviceData.code + "";
                    if (serviceName.length() == 0 || serviceName.equalsIgnoreCase("null"))
                        serviceName = "Copay";
                    else
                        serviceName = serviceData.code;

                    String billedIcon = "  ";
                    String billed = serviceData.billed + "";
                    if (billed.length() > 0 && !billed.equalsIgnoreCase("null")) {
                        if (serviceData.billed.equalsIgnoreCase("true"))
                            billedIcon = " \u2713 ";
                    }

                    txtCardContents.addNormalText(serviceName);
                    txtCardContents.addBoldText(billedIcon);
                    txtCardContents.addNormalText(billingData.billingData.get(i).fee + "\n");
                }
            }
        } else
            normalWhiteTextView(getResources().getString(R.string.no_billing), llCardDetails, txtCardContents, true);
    }

    /**
     * Adds each drug as a white row, which hides the text view because isOrderTitle is true. The
     * loop stops after the fifth row (i == 4) and adds a right-aligned underlined "View … more"
     * line instead.
     */
    private void setMedicationContents(ArrayList<PatientCardModel.MedicationData> medicationList, LinearLayout llCardDetails, DocToMeTextView txtCardContents) {
        if (medicationList.size() > 0) {
            for (int i = 0; i < medicationList.size(); i++) {
                normalWhiteTextView(medicationList.get(i).drug, llCardDetails, txtCardContents, true);
                addLineSeparator(llCardDetails, "#00000000");
                if (i == 4) {
                    DocToMeTextView txtView = new DocToMeTextView(getActivity());
                    txtView.addNormalUnderlineText("View  " + (medicationList.size() - 2) + " more ...");
                    txtView.setGravity(Gravity.RIGHT);
                    llCardDetails.addView(txtView);
                    break;
                }
            }
        } else
            normalWhiteTextView(getResources().getString(R.string.no_medications), llCardDetails, txtCardContents, true);
    }

    /**
     * Both the primary doctor and the primary nurse objects must exist, or the card shows only the
     * no-care-team text. Inside that, each name line with its role label is written only when the
     * name is non-empty.
     */
    private void setCareTeamContents(PatientCardModel.CareTeamList careTeamData, DocToMeTextView txtCardContents) {
        if (careTeamData.primaryDoctor != null && careTeamData.primaryNurse != null) {
            if (careTeamData.primaryDoctor.name != null && careTeamData.primaryDoctor.name.length() > 0) {
                txtCardContents.addBoldText(careTeamData.primaryDoctor.name + "\n");
                txtCardContents.addNormalText(getResources().getString(R.string.att_doctor) + "\n\n");
            }

            if (careTeamData.primaryNurse.name != null && careTeamData.primaryNurse.name.length() > 0) {
                txtCardContents.addBoldText(careTeamData.primaryNurse.name + "\n");
                txtCardContents.addNormalText(getResources().getString(R.string.att_nurse));
            }
        } else {
            txtCardContents.addNormalText(getResources().getString(R.string.no_careteam));
        }
    }

    /**
     * Joins the titles with newlines and drops the final newline, so ["Penicillin", "Latex"]
     * becomes "Penicillin\nLatex" with no blank line at the end.
     */
    private void setAllergyContents(ArrayList<PatientCardModel.AllergyData> allergyData, DocToMeTextView txtCardContents) {
        if (allergyData.size() > 0) {
            String temp = "";
            for (int i = 0; i < allergyData.size(); i++) {
                temp += allergyData.get(i).title + "\n";
            }

            if (!temp.isEmpty() && temp.endsWith("\n")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            txtCardContents.addNormalText(temp);
        } else
            txtCardContents.addNormalText(getResources().getString(R.string.no_allergies));
    }

    /**
     * Each lab adds its procedure name on one line and its formatted collection date underlined
     * below it. Every date except the last is followed by a blank line, so two labs give "A\n",
     * date A + "\n\n", "B\n", date B.
     */
    private void setLabsContents(ArrayList<PatientCardModel.LabData> labsData, DocToMeTextView txtCardContents) {
        if (labsData.size() > 0) {
            for (int i = 0; i < labsData.size(); i++) {
                String dateData = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, hh:mm A", labsData.get(i).date_collected);
                txtCardContents.addNormalText(labsData.get(i).procedure_name + "\n");
                if (i != labsData.size() - 1)
                    dateData = dateData + "\n\n";
                txtCardContents.addNormalUnderlineText(dateData);
            }
        } else
            txtCardContents.addNormalText(getResources().getString(R.string.no_labs));
    }


    /**
     * Builds one view per type key in mTypes from the card data given at construction. getView
     * ignores the recycled view and inflates a fresh one on every call. The txtCard*, txtEnc* and
     * ll* fields are reassigned each time and hold the widgets of the view built most recently.
     */
    public class PatientCardAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;
        private final Random mRandom;
        /**
         * Random height ratio per position, generated lazily by getPositionRatio. A stored 0.0
         * means "not generated yet", which cannot clash with a real ratio because generated values
         * are at least 1.0.
         */
        private final SparseArray<Double> sPositionHeightRatios = new SparseArray<>();
        private PatientCardModel.Data data;
        private Context mContext;
        private TextView txtCardTitle, txtEncTitle;
        private ImageView imgDeleteCard;
        private DocToMeTextView txtCardsData, txtEncData;
        private LinearLayout llCardParentView, llCardContents;
        private ArrayList<String> mTypes;

        public PatientCardAdapter(final Context context, final PatientCardModel.Data mListData, ArrayList<String> mTypes) {
            mLayoutInflater = LayoutInflater.from(context);
            mRandom = new Random();
            this.data = mListData;
            mContext = context;
            this.mTypes = mTypes;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getCount() {
            return mTypes.size();
        }

        @Override
        public String getItem(int position) {
            return mTypes.get(position);
        }

        @Override
        public View getView(final int position, View view, final ViewGroup container) {
            View newView;
            String typeName = mTypes.get(position);

            if (typeName.equalsIgnoreCase(TYPE_ENCOUNTER)) {
                newView = mLayoutInflater.inflate(R.layout.patient_demographic_card, container, false);
                txtEncTitle = (TextView) newView.findViewById(R.id.txtEncHeading);
                txtEncData = (DocToMeTextView) newView.findViewById(R.id.txtEncData);

                DateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
                Date date = Calendar.getInstance().getTime();

                String todayDate = dateFormat.format(date);
                if (PatientCardModel.getInstance().response.data.card.patient.dob != null) {
                    DateTimeUtil.getAge(PatientCardModel.getInstance().response.data.card.patient.dob, todayDate);
                }

                String relativeDate = "";
                // The date line stays "Date : " with nothing after it when the encounter has no
                // date.
                if (data.card.patient.encounterDate != null) {
                    relativeDate = DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeToMilli(data.card.patient.encounterDate), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
                }

                txtEncTitle.setText("Encounter");
                // These append to a freshly inflated view, so text never piles up across getView
                // calls.
                txtEncData.addNormalTextForPatient("ENC# : " + data.card.patient.getLastCcmEncounterId() + "\n");
                txtEncData.addNormalTextForPatient("Date : " + relativeDate + "\n");
                txtEncData.addNormalTextForPatient("Type : " + data.card.patient.encounter_type + "\n");
                txtEncData.addBoldTextForPatient("\nChief Complaint \n");
                txtEncData.addNormalTextForPatient(data.card.patient.chief_complaint);
            } else {
                newView = mLayoutInflater.inflate(R.layout.patient_dashboard_item, container, false);
                txtCardTitle = (TextView) newView.findViewById(R.id.cardTitle);
                imgDeleteCard = (ImageView) newView.findViewById(R.id.imgDeleteCard);
                txtCardsData = (DocToMeTextView) newView.findViewById(R.id.txtCardContents);
                llCardParentView = (LinearLayout) newView.findViewById(R.id.cardParentView);
                llCardContents = (LinearLayout) newView.findViewById(R.id.llCardContents);

                // notifications.list holds a count; 3 gives an underlined "3 unread" followed by "
                // notifications".
                if (typeName.equalsIgnoreCase(TYPE_NOTIFICATION)) {
                    txtCardTitle.setText(getResources().getString(R.string.notifications));
                    if (data.card.notifications.list > 0) {
                        txtCardsData.addNormalUnderlineText(data.card.notifications.list + " unread");
                        txtCardsData.addNormalText(" notifications");
                    } else {
                        txtCardsData.addNormalText(getResources().getString(R.string.no_notifications));
                    }
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_purple);
                } else if (typeName.equalsIgnoreCase(TYPE_APPOINTMENT)) {
                    // Only the first appointment is shown, and its formatted start time replaces
                    // the card title.
                    if (data.card.appointments.appointmentData.size() > 0) {
                        String datePC = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, hh:mm A", data.card.appointments.appointmentData.get(0).postCalendarEvent.pc_time);
                        txtCardTitle.setText(datePC);

                        txtCardsData.addNormalText("with ");
                        txtCardsData.addNormalUnderlineText(data.card.appointments.appointmentData.get(0).doctor.fname + " " + data.card.appointments.appointmentData.get(0).doctor.lname + "\n");

                        if (data.card.appointments.appointmentData.get(0).postCalendarEvent.is_consultation) {
                            txtCardsData.addNormalText("where ");
                            txtCardsData.addNormalUnderlineText("TeleConsult\n\n");
                        } else {
                            txtCardsData.addNormalUnderlineText("\n");
                        }

                        // Adding "" turns a null status into "null", so a missing status, or any
                        // status containing "null", shows as "Pending".
                        String statusPC = data.card.appointments.appointmentData.get(0).postCalendarEvent.current_status + "";
                        if (statusPC.equalsIgnoreCase("null") || statusPC.contains("null"))
                            statusPC = "Pending";
                        else
                            statusPC = data.card.appointments.appointmentData.get(0).postCalendarEvent.current_status;

                        txtCardsData.addNormalText("Status : " + statusPC + "\n\n");
                        txtCardsData.addBoldText(data.card.appointments.appointmentData.get(0).postCalendarEvent.pc_title + "\n");
                        txtCardsData.addNormalText(data.card.appointments.appointmentData.get(0).postCalendarEvent.pc_hometext);
                    } else {
                        txtCardTitle.setText(getResources().getString(R.string.appointments));
                        txtCardsData.addNormalText(getResources().getString(R.string.no_appointment));
                    }

                    llCardParentView.setBackgroundResource(R.drawable.selector_card_green);
                } else if (typeName.equalsIgnoreCase(TYPE_BLOOD_PRESSURE)) {
                    txtCardTitle.setText(getResources().getString(R.string.blood_pressure));
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_dark_gray);
                } else if (typeName.equalsIgnoreCase(TYPE_WEIGHT)) {
                    txtCardTitle.setText(getResources().getString(R.string.weight));
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_purple);
                } else if (typeName.equalsIgnoreCase(TYPE_LABS)) {
                    txtCardTitle.setText(getResources().getString(R.string.recent_labs));
                    setLabsContents(data.card.labs.labData, txtCardsData);
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_green);
                } else if (typeName.equalsIgnoreCase(TYPE_ORDER)) {
                    txtCardTitle.setText(getResources().getString(R.string.pt_orders));
                    if (data.card.orders.orderData.size() > 0) {
                        setOrderContents(data.card.orders, llCardContents, txtCardsData);
                    } else {
                        txtCardsData.addNormalText(getResources().getString(R.string.no_orders));
                    }
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_blue);
                } else if (typeName.equalsIgnoreCase(TYPE_ALLERGY)) {
                    txtCardTitle.setText(getResources().getString(R.string.med_allergies));
                    setAllergyContents(data.card.allergy.allergyData, txtCardsData);
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_purple);
                } else if (typeName.equalsIgnoreCase(TYPE_MEDICATION)) {
                    txtCardTitle.setText(getResources().getString(R.string.medications));
                    setMedicationContents(data.card.medications.medicationData, llCardContents, txtCardsData);
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_dark_gray);
                } else if (typeName.equalsIgnoreCase(TYPE_CARE_TEAM)) {
                    txtCardTitle.setText(getResources().getString(R.string.care_team));
                    setCareTeamContents(data.card.careTeam.careTeamData, txtCardsData);
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_green);
                } else if (typeName.equalsIgnoreCase(TYPE_PROGRESS_NOTE)) {
                    txtCardTitle.setText(getResources().getString(R.string.notes));
                    // Shows only the first note, with author, formatted creation date and type. A
                    // null or empty list shows the no-note text, and long note bodies are cut off
                    // at eight lines.
                    if (data.card.progressNotes.progressNoteData != null && !data.card.progressNotes.progressNoteData.isEmpty()) {
                        PatientCardModel.ProgressNoteData progressData = data.card.progressNotes.progressNoteData.get(0);
                        String datePC = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MMM d, hh:mm A", progressData.created_at);

                        txtCardsData.addNormalText("Added by ");
                        txtCardsData.addNormalUnderlineText(progressData.provider_name + "\n");

                        txtCardsData.addNormalText("on " + datePC + "\n");
                        txtCardsData.addNormalText("Type : " + progressData.type + "\n\n");
                        if (progressData.notes != null)
                            txtCardsData.addNormalText(progressData.notes);
                        txtCardsData.setMaxLines(8);
                    } else {
                        txtCardsData.addNormalText(getResources().getString(R.string.no_progress_note));
                    }
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_dark_gray);
                } else if (typeName.equalsIgnoreCase(TYPE_BILLING)) {
                    txtCardTitle.setText(getResources().getString(R.string.billing));
                    //noinspection ConstantConditions
                    if (data.card.billing.billingData.size() > 0) {
                        setBillingData(data.card.billing, llCardContents, txtCardsData);
                    } else
                        txtCardsData.addNormalText(getResources().getString(R.string.no_billing));
                    llCardParentView.setBackgroundResource(R.drawable.selector_card_blue);
                }
                // Card taps do nothing while the patient is inactive. Several branches clear a
                // shared singleton list before opening the screen, so that screen starts from an
                // empty list and loads its own data.
                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (PatientUtil.getInstance().isPatientActive()) {
                            if (typeName.equalsIgnoreCase(TYPE_NOTIFICATION)) {
                                NotificationModel.getallInstance().response.data.clear();
                                NotificationModel.getReadInstance().response.data.clear();
                                NotificationModel.getUnReadInstance().response.data.clear();
                                BaseActivity.replaceFragmentByTag(getActivity(), NotificationParentFragment.newInstance(data.card.patient, false));
                            } else if (typeName.equalsIgnoreCase(TYPE_APPOINTMENT)) {
                                data.card.appointments.appointmentData.size();
                            } else if (typeName.equalsIgnoreCase(TYPE_BLOOD_PRESSURE)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), VitalsListFragment.newInstance(mSelectedPatient, CCMUtils.DIRECTION_CARE_PLAN, VitalsTypeEnum.VITAL_LISTING));
                            } else if (typeName.equalsIgnoreCase(TYPE_WEIGHT)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), VitalsListFragment.newInstance(mSelectedPatient, CCMUtils.DIRECTION_CARE_PLAN, VitalsTypeEnum.VITAL_LISTING));
                            } else if (typeName.equalsIgnoreCase(TYPE_ORDER)) {
                                // Resets the stored chart time to empty along with the order chart
                                // list before the orders screen opens.
                                DocToMeApplication.prefs.setChartTime("");
                                PatientOrderChartModel.getInstance().response.data.clear();
                                BaseActivity.replaceFragmentByTag(getActivity(), OrdersParentFragment.newInstance());
                            } else if (typeName.equalsIgnoreCase(TYPE_LABS)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), LabsPagerFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN, null));
                            } else if (typeName.equalsIgnoreCase(TYPE_MEDICATION)) {
                                MedicationModel.getInstance().response.data.clear();
                                BaseActivity.replaceFragmentByTag(getActivity(), MedicationFeedFragment.newInstance());
                            } else if (typeName.equalsIgnoreCase(TYPE_CARE_TEAM)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), PatientCareTeamFragment.newInstance(mSelectedPatient));
                            } else if (typeName.equalsIgnoreCase(TYPE_PROGRESS_NOTE)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), NoteListFragment.newInstance());
                            } else if (typeName.equalsIgnoreCase(TYPE_BILLING)) {
                                BaseActivity.replaceFragmentByTag(getActivity(), ClaimListFragment.getInstance());
                            }
                        }
                    }
                });
            }

            return newView;
        }

        /**
         * The first call for a position makes and stores a ratio; later calls for that position
         * return the same value. Example: a random 0.4 gives 0.4 / 2 + 1 = 1.2.
         */
        private double getPositionRatio(final int position) {
            double ratio = sPositionHeightRatios.get(position, 0.0);
            // generate and remember the ratio on first use
            if (ratio == 0) {
                ratio = getRandomHeightRatio();
                sPositionHeightRatios.append(position, ratio);
                Logger.log("getPositionRatio:" + position + " ratio:" + ratio);
            }
            return ratio;
        }

        private double getRandomHeightRatio() {
            // nextDouble returns a value in [0, 1), so the ratio falls in [1.0, 1.5).
            return (mRandom.nextDouble() / 2.0) + 1.0; // between 1.0 and 1.5
        }
    }


    /**
     * Adds a full-width white 15 sp row with its first letter capitalised to the given container.
     * When isOrderTitle is true it also hides the card's text view, so only the added rows show.
     */
    private void normalWhiteTextView(String title, LinearLayout llCardContents, DocToMeTextView txtCardsData, boolean isOrderTitle) {
        TextView txtView = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtView.setLayoutParams(params);
        txtView.setTextColor(Color.WHITE);
        String dataStatus = title;

        dataStatus = Util.getFirstLetterCapital(dataStatus);

        txtView.setText(dataStatus);
        txtView.setTextSize(15f);

        txtView.setPadding(0, 0, 0, 0);
        llCardContents.addView(txtView);
        if (isOrderTitle)
            txtCardsData.setVisibility(View.GONE);
    }


    private void addLineSeparator(LinearLayout llCardContents, String colorCode) {
        View viewLine = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.setMargins(0, 10, 0, 10);
        viewLine.setLayoutParams(params);
        viewLine.setBackgroundColor(Color.parseColor(colorCode));
        llCardContents.addView(viewLine);
    }

    /**
     * Lists encounters in the slide-up page. It keeps the list reference it is given instead of a
     * copy, and reuses row views through PatientEncounterHolder.
     */
    private class EncounterAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<PatientEncounterModel.Data> dataList = new ArrayList<>();

        public EncounterAdapter(Context ctx, ArrayList<PatientEncounterModel.Data> dataArg) {
            context = ctx;
            mInflater = LayoutInflater.from(ctx);
            dataList = dataArg;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PatientEncounterModel.Data getItem(int location) {
            return dataList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PatientEncounterHolder holder;
            // A new row is inflated and its views looked up only when no recycled view is offered;
            // recycled rows get their holder back from the tag.
            if (convertView == null) {
                holder = new PatientEncounterHolder();
                convertView = mInflater.inflate(R.layout.encounter_list_item, null);
                holder.tvEncReason = (TextView) convertView.findViewById(R.id.tvEncReason);
                holder.tvEncDate = (TextView) convertView.findViewById(R.id.tvEncDate);
                holder.tvEncFacility = (TextView) convertView.findViewById(R.id.tvEncFacility);
                holder.tvEncType = (TextView) convertView.findViewById(R.id.tvEncType);
                convertView.setTag(holder);
            } else {
                holder = (PatientEncounterHolder) convertView.getTag();
            }

            // Each row's date shows as relative time, such as "2 days ago", computed again every
            // time the row is bound.
            String dataRelative = DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeToMilli(getItem(position).date), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();

            holder.tvEncDate.setText(dataRelative);
            holder.tvEncFacility.setText(getItem(position).facility);
            holder.tvEncReason.setText(getItem(position).reason);
            return convertView;
        }
    }

    /**
     * Attached to each row with setTag so findViewById runs once per row view instead of on every
     * bind.
     */
    private class PatientEncounterHolder {
        TextView tvEncReason, tvEncDate, tvEncFacility, tvEncType;
    }
}
