/*
 * Runs a fifteen-step History and Physical form wizard: fourteen entry pages built from
 * FORM_TITLE_LIST, then a review list, swapped one at a time into a container through back-stack
 * fragment transactions. Each entry page gets an HnPFormModel that is also appended to the static
 * mCurrentReviewItems, so page index and review index line up and the review adapter reads the
 * same models the pages edit. The static mCurrentPosition is moved by Next, Prev and Back, which
 * push or pop back-stack entries and refresh the step strip and buttons. On open, hnpDataCallBack
 * fills the models with the patient's saved values. Save on the review page calls saveData; on
 * success, medication form data is fetched and shown as a multi-choice dialog, and the checked
 * medications are posted as one batch of orders.
 */
package fragments.HnP;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;
import interfaces.MultipleChoiceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import listener.OnHandPBackPressListener;

import models.GeneralModel;
import models.HnpDataModel;
import models.MedicationFormDataModel;
import models.Patient;
import models.PatientCardModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.HnPService;
import services.PatientOrderService;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

/**
 * Hosts the wizard, takes back presses routed through OnHandPBackPressListener, and is passed to
 * the medication dialog as its MultipleChoiceListener.
 */
public class HnpFragment extends BaseFragment implements OnHandPBackPressListener, MultipleChoiceListener {
    /**
     * Order matters: each title's position is the page index built in populatePagesList and the
     * case number used in hnpDataCallBack, so inserting or reordering a title shifts both.
     */
    public static final String[] FORM_TITLE_LIST = new String[]{
            "Chief Complaint", "Family History", "Review of Systems",
            "Past Medical History", "History of present illness",
            "Social History", "Allergies", "Current Medicine",
            "Code Status", "Physical Exam", "Labs",
            "CCMRadiology", "Assessment", "Plan",
    };
    /**
     * Radio options for the Labs page; getLabOptionData turns each one into a key with no
     * sub-choices.
     */
    public static final String[] LABS_OPTIONS = new String[]{
            "Last 24 hours", "Last 48 hours", "Most Recent"
    };

    /**
     * Fixed-size list views over the arrays; mTitleList.indexOf maps a model title back to its
     * FORM_TITLE_LIST slot.
     */
    public static List<String> mTitleList = Arrays.asList(FORM_TITLE_LIST);
    public static List<String> mLabOptionsList = Arrays.asList(LABS_OPTIONS);
    /**
     * Single shared instance handed out by newInstance and get_instance.
     */
    private static HnpFragment _instance;
    /**
     * Models for the fourteen entry pages, appended in page order by getFragmentWithData and
     * getRadioFragmentWithData. The list is static so the nested ReviewAdapter can read it without
     * a fragment reference.
     */
    public static ArrayList<HnPFormModel> mCurrentReviewItems = new ArrayList<HnPFormModel>();
    /**
     * Page fragments in wizard order; the last entry is the review page, so size minus one is the
     * review index.
     */
    private ArrayList<Fragment> mCurrentPageSequence = new ArrayList<Fragment>();
    private static StepPagerStrip mStepPagerStrip;
    private Button mNextButton;
    private Button mPrevButton;
    /**
     * Index of the page on screen, shared by the Next and Prev handlers, the Back key handler and
     * the load callback. It is static, so it outlives a single view, and onCreateView resets it to
     * 0.
     */
    private static int mCurrentPosition = 0;
    private HnPService mHnPService;
    private PatientService mPatientService;
    private MultiSelectionSpinner spinner;
    private String[] medications;
    private AlertDialog.Builder mMultiChoiceBuilder;
    private AlertDialog multiChoiceDialog;
    /**
     * Indexes into the medication data list that are checked in the order dialog, added and
     * removed as the boxes toggle.
     */
    private ArrayList<Integer> mSelectedIndexList;
    private PatientOrderService mOrderService;
    private boolean mConsumePageSelectedEvent;
    private boolean mEditingAfterReview;

    public static HnpFragment get_instance() {
        return _instance;
    }

    /**
     * Reuses the single instance if one exists and replaces its arguments with a bundle holding
     * the patient under patientPassingKey.
     */
    public static HnpFragment newInstance(Patient p) {
        if (_instance == null) {
            _instance = new HnpFragment();
        }

        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", p);
        _instance.setArguments(args);

        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mHnPService = new HnPService(getActivity());
        mPatientService = new PatientService(getActivity());
        mOrderService = new PatientOrderService(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.wizard_fragment_hnp, container, false);

        // Clearing first keeps models from an earlier view out of the list, so page index and
        // review index stay aligned after populatePagesList refills it.
        mCurrentReviewItems.clear();

        populatePagesList();

        // The result arrives in hnpDataCallBack, which writes saved values into the models;
        // without a patient every field starts empty.
        if (mSelectedPatient != null) {
            mHnPService.loadData(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "hnpDataCallBack"));
        }

        Util.setNavigationMode(getActivity(), 8);
        mStepPagerStrip = (StepPagerStrip) rootView.findViewById(R.id.strip);
        // Divides the screen width left over after 4 per page plus 32 among the gaps between
        // steps. With 15 pages on a 1080-wide screen, 1080 - (60 + 32) = 988, and 988 / 14 gives
        // about 70 per tab.
        float tabWidth = (mViewScaler.getsScreenWidth() - (mCurrentPageSequence.size() * 4 + 32))
                / (mCurrentPageSequence.size() - 1);

        mStepPagerStrip.setTabWidth(tabWidth);
        Logger.log("onCreateView Hnp Fragment" + mCurrentPosition);
        // Every new view starts on the first page, whatever position was left from before.
        mCurrentPosition = 0;
        mNextButton = (Button) rootView.findViewById(R.id.next_button);
        mPrevButton = (Button) rootView.findViewById(R.id.prev_button);
        // The first page also goes on the back stack, tagged with its model key,
        // hnp_chief_complaint.
        String fragmentName = mCurrentReviewItems.get(mCurrentPosition).key;
        replaceFragmentWithTag(getActivity(), mCurrentPageSequence.get(mCurrentPosition), fragmentName);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the review page, index 14 of 15, Next acts as Save, and only option 0 of the
                // confirmation dialog submits.
                if (mCurrentPosition == mCurrentPageSequence.size() - 1) {

                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, getString(R.string.submit_confirm_message), new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int pos) {
                            if (pos == 0) {
                                mHnPService.saveData(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), new CallBack(HnpFragment.this, "hnpUpdateDataCallBack"));
                            }
                        }
                    });
                } else {
                    // Moving forward pushes the next page onto the back stack, so Prev and Back
                    // can undo it with a single popBackStack.
                    mCurrentPosition++;
                    // Clamps a position that had dropped below zero, so Next from there lands on
                    // page 1 rather than on a negative index.
                    if (mCurrentPosition <= 0) {
                        mCurrentPosition = 1;
                    }

                    if (mCurrentPosition < mCurrentPageSequence.size()) {
                        String fragmentName = "ReviewHnp";
                        // Only entry pages have a matching model in mCurrentReviewItems; the
                        // review page's index has no model, so it is tagged ReviewHnp instead.
                        if (mCurrentPosition < mCurrentPageSequence.size() - 1) {
                            fragmentName = mCurrentReviewItems.get(mCurrentPosition).key;
                        }
                        replaceFragmentWithTag(getActivity(), mCurrentPageSequence.get(mCurrentPosition), fragmentName);
                        // The strip highlight follows the same index as the page.
                        mStepPagerStrip.setCurrentPage(mCurrentPosition);
                    }

                }
                updateBottomBar();
                Logger.log("mCurrentPosition " + mCurrentPosition);

            }
        });


        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each forward step added one back-stack entry, so one pop shows the previous
                // page. Prev is hidden at position 0, and the check skips the pop if the position
                // went negative.
                mCurrentPosition--;
                if (mCurrentPosition >= 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    mStepPagerStrip.setCurrentPage(mCurrentPosition);
                    updateBottomBar();
                }
            }
        });

        // The page count includes the review page, 15 in all.
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size());

        updateBottomBar();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("History and Physical", mSelectedPatient, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("HnpFragment onResume " + mCurrentPosition);
        // The root view must be focusable and focused to receive the key events handled below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP handles each press once rather than on both down and
                // up.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Stepping back from page 2 or later pops one page. At position 0 or below,
                    // control goes to Util.popupUntilPassingFragment with the H&P tag, so Back
                    // from page 1 goes there rather than to page 0.
                    mCurrentPosition--;
                    if (mCurrentPosition > 0) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        mStepPagerStrip.setCurrentPage(mCurrentPosition);
                        updateBottomBar();
                    } else {
                        Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_HNP);

                    }
                    // Returning true consumes the Back key so the activity does not handle it as
                    // well.
                    return true;
                }
                return false;
            }
        } );


    }

    /**
     * Same steps as the Back key handler, used for back presses routed through onCustomBackPress.
     */
    private void customBackPress() {
        mCurrentPosition--;
        if (mCurrentPosition > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            mStepPagerStrip.setCurrentPage(mCurrentPosition);
            updateBottomBar();
        } else {
            Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_HNP);

        }
    }

    /**
     * Handles the save response. Code 0 goes on to fetch the medication form data for the order
     * dialog; any other code shows a failure toast and stays on the review page.
     */
    public void hnpUpdateDataCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {

            mPatientService.getMedicationFormData(new CallBack(this, "medicationFormDataCallback"), true);

        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Hnp Update Failed");
        }
    }

    public void medicationFormDataCallback(Object caller, Object model) {

        MedicationFormDataModel.getInstance().setList((MedicationFormDataModel) model);

        // Prefixing an empty string turns a null code into "null" instead of throwing, so a
        // missing code falls to the else branch. Valid data opens the order dialog; otherwise
        // control goes to Util.popupUntilPassingFragment.
        if (("" + MedicationFormDataModel.getInstance().response.code).equalsIgnoreCase("0") && MedicationFormDataModel.getInstance().isValidData()) {
            Logger.log("Medication Size ======= " + MedicationFormDataModel.getInstance().response.data.size());
            for (int i = 0; i < MedicationFormDataModel.getInstance().response.data.size(); i++) {
                Logger.log("medicationFormDataCallback SelfAssessmentSection Name from :::" + MedicationFormDataModel.getInstance().response.data.get(i).medicationCode.displayName);
            }

            showMedicationDialog(this);

        } else {
            Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_HNP);
        }

    }

    /**
     * Copies saved values into the models by matching each model's title to its FORM_TITLE_LIST
     * index; a title missing from the list gives -1, matches no case and is left alone.
     */
    public void hnpDataCallBack(Object caller, Object model) {
        HnpDataModel.getInstance().setHnpDataList((HnpDataModel) model);

        Logger.log("GeneralModel.getInstance() " + HnpDataModel.getInstance().response.message);
        if (HnpDataModel.getInstance().response.code.equalsIgnoreCase("0")) {
            HnpDataModel.HistoryAndPhysical previous = HnpDataModel.getInstance().response.data.historyAndPhysical;
            if (previous != null) {

                // Case indexes follow FORM_TITLE_LIST
                for (HnPFormModel model1 : mCurrentReviewItems) {
                    switch (mTitleList.indexOf(model1.title)) {
                        case 0:
                            model1.value = previous.chief_complaint;
                            break;
                        case 1:
                            model1.value = previous.family_history;
                            break;
                        case 2:
                            model1.value = previous.review_of_systems;
                            break;
                        case 3:
                            model1.value = previous.medical_history;
                            break;
                        case 4:
                            model1.value = previous.history_of_present_illness;
                            break;
                        case 5:
                            model1.value = previous.social_history;
                            break;
                        case 6:
                            model1.value = previous.allergies;
                            break;
                        case 7:
                            model1.value = previous.medication;
                            break;
                        case 8:
                            model1.value = previous.code_status;
                            break;
                        case 9:
                            model1.value = previous.physical_examination;
                            break;
                        case 10:
                            model1.value = previous.labs;
                            break;
                        case 11:
                            model1.value = previous.radiology;
                            break;
                        case 12:
                            model1.value = previous.assessment;
                            break;
                        case 13:
                            model1.value = previous.plan;
                            break;
                    }
                }
                // Only the model changes for other pages, but the page at index 0 is already on
                // screen, so the chief complaint value is also pushed into that fragment directly.
                if (mCurrentPosition == 0) {
                    ChiefComplaintFragment customHnPCheckboxFragment = (ChiefComplaintFragment) mCurrentPageSequence.get(mCurrentPosition);
                    customHnPCheckboxFragment.updateValue(previous.chief_complaint);
                }
            } else {
                Logger.log("hnp previous data null");
            }
        }

    }


    /**
     * Builds each page and its model in FORM_TITLE_LIST order, one model per entry page, then
     * appends the review page. The boolean picks checkbox mode for the text pages and the Labs
     * variant for the radio pages; Code Status and Labs are the two radio pages.
     */
    private void populatePagesList() {

        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[0], getFragmentWithData(FORM_TITLE_LIST[0], false)));

        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[1], getFragmentWithData(FORM_TITLE_LIST[1], true)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[2], getFragmentWithData(FORM_TITLE_LIST[2], false)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[3], getFragmentWithData(FORM_TITLE_LIST[3], true)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[4], getFragmentWithData(FORM_TITLE_LIST[4], true)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[5], getFragmentWithData(FORM_TITLE_LIST[5], true)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[6], getFragmentWithData(FORM_TITLE_LIST[6], true)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[7], getFragmentWithData(FORM_TITLE_LIST[7], true)));

        mCurrentPageSequence.add(getRadioFragmentWithData(FORM_TITLE_LIST[8], false));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[9], getFragmentWithData(FORM_TITLE_LIST[9], true)));

        mCurrentPageSequence.add(getRadioFragmentWithData(FORM_TITLE_LIST[10], true));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[11], getFragmentWithData(FORM_TITLE_LIST[11], false)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[12], getFragmentWithData(FORM_TITLE_LIST[12], false)));
        mCurrentPageSequence.add(ChiefComplaintFragment.create(FORM_TITLE_LIST[13], getFragmentWithData(FORM_TITLE_LIST[13], false)));
        mCurrentPageSequence.add(new CustomReviewFragment());

    }

    /**
     * Every page change goes on the back stack under the given tag, which is what lets Prev and
     * Back step back with popBackStack.
     */
    protected void replaceFragmentWithTag(FragmentActivity context, Fragment fragment, String tag) {
        FragmentTransaction transaction = context.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(tag);
        transaction.replace(R.id.hnpPagerContainer, fragment);

        transaction.commit();
    }

    /**
     * Builds the model for a text page and appends it to mCurrentReviewItems. For example, "Past
     * Medical History" gives the key hnp_past_medical_history and the hint "Please enter patient
     * past medical history".
     */
    private HnPFormModel getFragmentWithData(String fragmentTitle, boolean isCheckBox) {
        HnPFormModel formModel = new HnPFormModel();
        formModel.isBig = true;
        formModel.isSmall = false;
        formModel.isCheckBox = isCheckBox;
        formModel.reviewTitle = fragmentTitle;
        formModel.hint = "Please enter patient " + fragmentTitle.toLowerCase();
        formModel.key = "hnp_" + fragmentTitle.toLowerCase().replaceAll(" ", "_");
        formModel.title = fragmentTitle;
        formModel.value = "";
        mCurrentReviewItems.add(formModel);
        return formModel;
    }

    /**
     * Same model setup as getFragmentWithData, but for a radio page whose hint is the title
     * itself. Code Status gets the code status options, selected key 3 and a text field; Labs gets
     * the three time-range options with key 0.
     */
    private Fragment getRadioFragmentWithData(String radioTitle, boolean isLabs) {
        HnPFormModel formModel = new HnPFormModel();
        formModel.hint = radioTitle;
        formModel.isBig = true;
        formModel.isSmall = false;
        formModel.isCheckBox = false;
        formModel.reviewTitle = radioTitle;
        formModel.key = "hnp_" + radioTitle.toLowerCase().replaceAll(" ", "_");
        formModel.title = radioTitle;
        formModel.value = "";
        if (!isLabs) {
            formModel.radioButtons = getStatusCodeData();
            formModel.radioSelectedKey = 3;
            formModel.isTextField = true;

        } else {
            formModel.radioButtons = getLabOptionData();
            formModel.radioSelectedKey = 0;
        }
        mCurrentReviewItems.add(formModel);
        return CustomHnPCheckboxFragment.create(radioTitle, formModel);
    }

    /**
     * Each lab option maps to null, so it carries no sub-choices; a HashMap keeps no insertion
     * order.
     */
    private HashMap<String, List<String>> getLabOptionData() {
        HashMap<String, List<String>> codeStatusData = new HashMap<String, List<String>>();

        for (String sCode : mLabOptionsList) {
            codeStatusData.put(sCode, null);
        }
        return codeStatusData;
    }

    /**
     * Only Partial Code has sub-choices; Full Code and DNAR map to null.
     */
    private HashMap<String, List<String>> getStatusCodeData() {
        HashMap<String, List<String>> codeStatusData = new HashMap<String, List<String>>();

        codeStatusData.put("Partial Code", Arrays.asList("Intubation", "Chest compression", "Chemical Code", "Other"));
        codeStatusData.put("Full Code", null);
        codeStatusData.put("DNAR", null);

        return codeStatusData;
    }

    /**
     * Sets the Next label (save on the review page), refreshes the review list if its adapter
     * exists, and hides Prev on the first page. It runs after every position change.
     */
    private void updateBottomBar() {
        int position = mCurrentPosition;
        if (position == mCurrentPageSequence.size() - 1) {
            mNextButton.setText(R.string.save);
        } else {
            mNextButton.setText(mEditingAfterReview ? R.string.review : R.string.next);
        }
        // The adapter is static and only exists once a CustomReviewFragment has been created,
        // hence the null check.
        if (CustomReviewFragment.mReviewAdapter != null) {
            CustomReviewFragment.mReviewAdapter.notifyDataSetChanged();
        }

        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    public void onCustomBackPress() {
        customBackPress();
    }


    /**
     * Picks the value to display in rising priority: the text value, replaced by checkBoxValue
     * when checkedValue is set, and that in turn by radioValues when it is non-null. For example,
     * value "cough", checkedValue true with checkBoxValue "Yes", and radioValues null gives "Yes".
     */
    public static String getValueFromModel(HnPFormModel formModel) {
        String resultValue = "";


        resultValue = formModel.value;

        resultValue = formModel.checkedValue ? formModel.checkBoxValue : resultValue;
        resultValue = (formModel.radioValues != null) ? formModel.radioValues : resultValue;

        return resultValue;
    }

    /**
     * Final wizard page listing each model's title and current value; its adapter sits in a static
     * field so the host can refresh it.
     */
    public static class CustomReviewFragment extends ListFragment {
        public static CustomReviewFragment newInstance() {
            return new CustomReviewFragment();
        }

        public CustomReviewFragment() {
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the shared adapter each time a review fragment is created, so
            // updateBottomBar refreshes the latest one.
            mReviewAdapter = new ReviewAdapter();

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.wizard_fragment_page, container,
                    false);

            Logger.log("CustomReviewFragment onCreate");
            ((TextView) rootView.findViewById(android.R.id.title)).setText(R.string.review);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);

            setListAdapter(mReviewAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            return rootView;
        }


        /**
         * Reads straight from the static mCurrentReviewItems, so values edited on earlier pages
         * appear after notifyDataSetChanged.
         */
        private class ReviewAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mCurrentReviewItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mCurrentReviewItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids come from each model's hashCode, and hasStableIds below reports them as
                // stable.
                return mCurrentReviewItems.get(position).hashCode();
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getViewTypeCount() {
                return 1;
            }

            @Override
            public View getView(int position, View view, ViewGroup container) {
                // A new row is inflated on every call; the recycled view passed in is not reused.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View v = inflater.inflate(
                        R.layout.wizard_list_item_review, container,
                        false);
                HnPFormModel page = mCurrentReviewItems.get(position);

                String v2 = getValueFromModel(page);

                // Empty or null values show as (None), and getListedValues then puts
                // comma-separated values one per line.
                String v1 = TextUtils.isEmpty(v2) ? "(None)" : v2;

                ((TextView) v.findViewById(android.R.id.text1)).setText(page.title);

                TextView textView2 = (TextView) v.findViewById(android.R.id.text2);
                String str = getListedValues(v1);
                textView2.setText(str);

                String checkList = "";

                // The Labs row ignores the model value and lists lab procedures from the patient
                // card instead.
                if (page.title.equalsIgnoreCase("Labs")) {
                    if (PatientCardModel.getInstance().response.data != null) {
                        checkList = "";
                        // Show at most the first two lab procedures
                        for (int i = 0; i < 2 && i < PatientCardModel.getInstance().response.data.card.labs.labData.size(); i++) {
                            // Names are joined with newlines and no leading newline before the
                            // first, so labs A and B give "A\nB".
                            if (checkList.length() > 0) {
                                checkList += "\n" + PatientCardModel.getInstance().response.data.card.labs.labData.get(i).procedure_name;
                            } else {
                                checkList = "" + PatientCardModel.getInstance().response.data.card.labs.labData.get(i).procedure_name;
                            }
                        }
                        textView2.setText(checkList);
                    } else {
                        // No card data at all shows No Labs, while card data with an empty lab
                        // list leaves the row blank.
                        textView2.setText("No Labs");
                    }
                }


                return v;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return true;
            }
        }

        public static ReviewAdapter mReviewAdapter;

    }


    /**
     * Pager adapter over mCurrentPageSequence that reports one page more than the list holds and
     * serves a fresh CustomReviewFragment for any index past the end.
     */
    public class HnPPagerAdapter extends FragmentStatePagerAdapter {

        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public HnPPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            if (i >= mCurrentPageSequence.size()) {
                return new CustomReviewFragment();
            }

            return mCurrentPageSequence.get(i);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Keeps the fragment the pager currently shows.
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            return mCurrentPageSequence.size() + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed, so all pages are rebuilt
            // on notifyDataSetChanged.
            return POSITION_NONE;
        }

    }

    private DialogInterface.OnClickListener mSaveHnpSubmitFormListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    public void onSelection(ArrayList<Integer> arrayList) {


    }

    /**
     * Lists every medication from the form data by display name, all unchecked, and records
     * toggles in mSelectedIndexList. Yes checks the selection before creating orders; No asks for
     * confirmation before discarding.
     */
    private void showMedicationDialog(final MultipleChoiceListener listener) {
        boolean[] checkedItems = new boolean[MedicationFormDataModel.getInstance().response.data.size()];
        medications = new String[MedicationFormDataModel.getInstance().response.data.size()];
        for (int i = 0; i < MedicationFormDataModel.getInstance().response.data.size(); i++) {
            medications[i] = MedicationFormDataModel.getInstance().response.data.get(i).medicationCode.displayName;
            checkedItems[i] = false;
        }

        mSelectedIndexList = new ArrayList<>();

        mMultiChoiceBuilder = new AlertDialog.Builder(getActivity());
        mMultiChoiceBuilder.setTitle("Do you want to create Order for these Medications?")
                .setMultiChoiceItems(medications, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            mSelectedIndexList.add(which);
                        } else {
                            // Integer.valueOf makes this remove the matching index value;
                            // remove(int) would instead remove whatever element sits at position
                            // which.
                            mSelectedIndexList.remove(Integer.valueOf(which));
                        }
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelection(mSelectedIndexList);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCancelConfirmationDialog();
            }
        });

        multiChoiceDialog = mMultiChoiceBuilder.create();
        multiChoiceDialog.show();

        // Setting the positive button's listener after show() replaces the builder's Yes handler.
        // The dialog then stays open with a toast when nothing is checked and closes only when
        // orders are created.
        multiChoiceDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (MedicationFormDataModel.getInstance().response.data != null && MedicationFormDataModel.getInstance().response.data.size() > 0) {
                    if (mSelectedIndexList != null && mSelectedIndexList.size() > 0) {
                        multiChoiceDialog.dismiss();
                        createMultipleOrders();
                    } else {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "You haven't selected any medication.");
                    }
                }
            }
        });

    }

    /**
     * Builds one JSON order per checked medication, wraps them as {"data": [...]}, and posts that
     * string as the data form field. Route is added only when routeCode exists, and unit, dosage
     * and frequency only when doseQuantity exists. Any exception, such as from JSON building, is
     * logged and no request is sent.
     */
    private void createMultipleOrders() {
        try {

            JSONArray jArray = new JSONArray();
            for (int i = 0; i < mSelectedIndexList.size(); i++) {
                // Each stored index is a position in the same data list the dialog was built from.
                MedicationFormDataModel.MedicationData data = MedicationFormDataModel.getInstance().response.data.get(mSelectedIndexList.get(i));
                JSONObject jsonObject = new JSONObject();
                Logger.log(jsonObject.toString());

                jsonObject.put("title", "" + data.medicationCode.displayName);

                if (data.routeCode != null) {
                    jsonObject.put("route", "" + data.routeCode.code);
                }


                if (data.doseQuantity != null) {

                    jsonObject.put("unit", "" + data.doseQuantity.unit);
                    jsonObject.put("dosage", "" + data.doseQuantity.value);

                    jsonObject.put("frequency", data.doseQuantity.period);
                }

                jsonObject.put("prn", "0");

                jsonObject.put("calculation_number", "");
                jsonObject.put("calculation_type", "");

                jsonObject.put("comments", "");
                jsonObject.put("pid", "" + mSelectedPatient.pid);
                jsonObject.put("entity", "");
                jsonObject.put("entity_id", "" + data.medicationCode.code);
                jsonObject.put("provider_id", "" + AppData.getUserId());
                jsonObject.put("starting", "stat");
                jsonObject.put("sign_status", "");
                jsonObject.put("start_time", "2015-06-29 17:40:00");
                jsonObject.put("encounter", mSelectedPatient.getLastCcmEncounterId());


                Logger.log("Medication order data params ::: " + jsonObject.toString());

                jArray.put(jsonObject);

            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("data", jArray);

            Logger.log("Final JSON SelfAssessmentSection :: " + jsonObject.toString());
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("data", jsonObject.toString());
            mOrderService.addMultipleOrders(nameValuePairs, new CallBack(this, "addOrderCallBack"));

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * On code 0 the server message is shown and control goes to popupUntilPassingFragment;
     * otherwise only the message is shown and the wizard stays where it is.
     */
    public void addOrderCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equals("0")) {

            ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
            Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_HNP);
        } else {

            ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
        }
    }

    /**
     * Asks before discarding the order step. No reopens the medication list from the same builder
     * if the earlier dialog is no longer showing; Yes dismisses both dialogs and calls
     * popupUntilPassingFragment.
     */
    private void showCancelConfirmationDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Confirmation!").setMessage("Are you sure, you want to discard order creation?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (multiChoiceDialog != null) {
                            if (!multiChoiceDialog.isShowing()) {
                                mMultiChoiceBuilder.show();
                            }
                        }
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (multiChoiceDialog != null) {
                    multiChoiceDialog.dismiss();
                }
                dialog.dismiss();
                Util.popupUntilPassingFragment(getActivity(), Constants.TAG.FRAGMENT_HNP);
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Splits on commas and joins the parts with newlines, trimming a part only once something has
     * already been collected. For example, "Fever, Cough,Rash" gives "Fever\nCough\nRash", and a
     * string with no comma comes back unchanged.
     */
    public static String getListedValues(String addValue) {
        String finalValue = "";
        String[] lines = addValue.split(",");
        for (int i = 0; i < lines.length; i++) {
            if (finalValue.length() > 0) {
                finalValue += "\n" + lines[i].trim();
            } else {
                finalValue = lines[i];
            }
        }
        Logger.log("Final list values == " + finalValue);
        return finalValue;
    }
}
