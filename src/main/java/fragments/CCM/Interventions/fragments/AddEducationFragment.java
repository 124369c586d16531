/*
 * Builds and submits an education order for the selected patient, made of an ordering provider, a
 * date and a list of education items that can be linked to goals. The working state lives in the
 * AddEducationDataModel singleton, which onCreate may fill from an existing order and which the
 * provider picker, date picker, selection dialogs and adapter all read and change. onViewCreated
 * wires the views, defaults the provider to the patient's doctor, renders the stored list and
 * loads system-suggested educations. The Sign and Save/Update buttons both go through
 * saveEducationData, which validates, builds the request parameters and calls WizardService.
 * addEducationCallBack then handles the reply and leaves the screen on success.
 */
package fragments.CCM.Interventions.fragments;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.Interventions.education.SystemSuggestedEducationDialogFragment;
import fragments.CCM.Interventions.models.AddEducationDataModel;
import fragments.CCM.Interventions.models.AddEducationModel;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.EducationSection;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.CCM.Interventions.models.SearchEducationModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import listener.OnEducationSelectedListener;

import models.CCMGoalsModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;
import util.utilities.recyclerViewUtil.OnItemLongClickListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class AddEducationFragment extends BaseFragment {

    /**
     * Bundle keys under which newInstance stores the arguments that onCreate reads back.
     */
    private static final String KEY_SELECTED_EDUCATION = "searchEducationKey";
    private static final String KEY_EDIT_EDUCATION = "editEducationKey";
    public static final String EDUCATION = "education";
    private String UPDATE_EDUCATION = "Update Education";
    private String ADD_EDUCATION = "Add Education";
    /**
     * Labels for the long-press menu; the handler matches the chosen text against these same
     * strings, so changing one changes both what is shown and what runs.
     */
    private String ATTACH_H_COND="Modify Conditions";
    private String DELETE_EDUCATION="Delete Education";

    private AutoCompleteTextView autoProviders;
    private RecyclerView mEducationRecyclerView;
    private ImageView imgRemoveProvider;
    private RoundedImageView imgSearchedProvider;
    private TextView tvSearchedProvider, tvProviderSpeciality, tvSystemSuggested;

    /**
     * Education passed in the arguments; onResume reopens the selection dialog with it when the
     * add-problem preference flag is set.
     */
    private SearchEducation mSearchEducation;
    /**
     * Existing order being edited, or null when adding. It decides the Save/Update button label,
     * the ADD/UPDATE subtitle, and whether populatePreData runs.
     */
    private EducationSection mEducationOrder;
    private EditText mEducationDateET;
    private LinearLayout llProviderPanel;
    private WizardService mWizardService;
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    /**
     * Where the screen was opened from; it drives goal-section visibility, which encounter
     * parameters are sent, the word used in messages and titles, and the provider-note transfer
     * after saving.
     */
    private String mNavigationDirection="";

    /**
     * Packs the four arguments into the fragment's Bundle; passing a null educationSection opens
     * the screen in add mode.
     */
    public static AddEducationFragment newInstance(SearchEducation searchEducation, EducationSection educationSection,
                                                   CCMGoalsModel.CCMGoal mSelectedGoal, String mNavigationDirection) {
        AddEducationFragment instance = new AddEducationFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(KEY_SELECTED_EDUCATION, searchEducation);
        mBundle.putSerializable(KEY_EDIT_EDUCATION, educationSection);
        mBundle.putSerializable(GoalUtil.GOAL_PASS_KEY, mSelectedGoal);
        mBundle.putString(CCMUtils.DIRECTION_KEY, mNavigationDirection);
        instance.setArguments(mBundle);
        return instance;

    }

    @Override
    public void onDestroyView() {
        // Removes the subtitle that onStart sets, before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GoalUtil.GOAL_PASS_KEY);
        // Guarantees a non-null list, because the system-suggested listener calls clear() on it
        // without a null check.
        if (AddEducationDataModel.getInstance().mAddEducationList == null) {
            AddEducationDataModel.getInstance().mAddEducationList = new ArrayList<>();
        }

        if (isValidArgs()) {
            mSearchEducation = (SearchEducation) getArguments().getSerializable(KEY_SELECTED_EDUCATION);
            mEducationOrder = (EducationSection) getArguments().getSerializable(KEY_EDIT_EDUCATION);
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }

        // Edit data is copied in only while the singleton holds no valid id; if an id is already
        // there, its current contents are kept and not reloaded from the order.
        if (mEducationOrder != null && !TextUtils.isValidValues(AddEducationDataModel.getInstance().id)) {
            populatePreData();
            GoalUtil.populateLinkedGoalData(mEducationOrder.goalData);
        }
    }

    /**
     * Copies the edited order into the singleton. The stored date is converted from the server's
     * yyyy-MM-dd HH:mm:ss form to the MM/dd/yyyy form the date field shows.
     */
    private void populatePreData() {
        AddEducationDataModel.getInstance().id = mEducationOrder.id;
        AddEducationDataModel.getInstance().providerId = mEducationOrder.providerId;
        AddEducationDataModel.getInstance().providerName = mEducationOrder.providerName;
        AddEducationDataModel.getInstance().dateTime = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", mEducationOrder.dateTime);

        // A new list is always built and assigned, so an order with no child items leaves an empty
        // list, not null, and any earlier list is replaced.
        ArrayList<SearchEducation> educationList =new ArrayList<>();

        if (mEducationOrder.childItemData != null){

            for ( CCMEducation.EducationData order : mEducationOrder.childItemData){

                SearchEducation searchEducation =  new SearchEducation();

                searchEducation.id =order.id;
                searchEducation.title =order.title;
                searchEducation.code =order.code;
                searchEducation.link =order.link;
                searchEducation.format =order.format;
                searchEducation.description =order.description;
                // The order stores condition ids; ProblemDataModel turns them into problem objects
                // so the rows can show them and saving can map them back to ids.
                searchEducation.healthConditionsList =ProblemDataModel.getInstance().getProblemsWithIds(order.healthConditions);
                educationList.add(searchEducation);
            }
        }

        AddEducationDataModel.getInstance().mAddEducationList=educationList;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_add_education, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters here: views must exist before the listeners are wired, and the default
        // provider must be stored before populateEducationOrder calls setProviderData to show it.
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        initializeEducationUI();

        manageProviderAutoTv();

        // Defaults the ordering provider to the patient's doctor only when no provider is set yet,
        // so an edited order or an earlier pick is not overwritten.
        if (!TextUtils.isValidValues(AddEducationDataModel.getInstance().providerId) && AppData.getInstance().isValidPatientDoctor()) {

            AddEducationDataModel.getInstance().providerId = AppData.getInstance().getPatientDoctor().userId;
            AddEducationDataModel.getInstance().providerName = AppData.getInstance().getPatientDoctor().name;
            AddEducationDataModel.getInstance().providerSpecialty = AppData.getInstance().getPatientDoctor().specialty;
        }

        populateEducationOrder();

        getSuggestedEducationAPI();

        // The goal-link section is shown only when coming from the care plan or the care plan
        // wizard.
        if(CCMUtils.isFromCarePlan(mNavigationDirection) ||CCMUtils.isFromCarePlanWizard(mNavigationDirection)){
            mAQuery.id(R.id.linkGoalLayout).visible();
        }
        else {
            mAQuery.id(R.id.linkGoalLayout).gone();
        }

        setSignButtonVisibility();
    }

    private void initializeEducationUI() {

        autoProviders = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Search Ordering Provider", true);
        // Date field that does not take keyboard input; a click opens the date picker instead.
        mEducationDateET = Util.getDisableFloatingInputNoFocus(mAQuery, "Date", R.id.etEducationDate, false, null, true);

        // Starts with the current date; populateEducationOrder replaces it with the stored date
        // when a valid education is present.
        mEducationDateET.setText(DateTimeUtil.getCurrentDate(true));

        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderView).getView();

        imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
        tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
        imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();


        tvSystemSuggested = mAQuery.id(R.id.textViewSuggestedEducation).getTextView();
        mAQuery.id(R.id.addPlusTitleTv).getTextView().setText(TextUtils.getTextWithRedStar("Educations"));

        mEducationRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        Util.setListViewEmptyViewText(mAQuery, "");

        mEducationDateET.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEducationDateET, false, false);
            // Once a date is picked, updateAddedEducations copies the field text into the
            // singleton.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(this::updateAddedEducations);
        });

        // The btnSave button is labelled Sign and submits with signed=1, while btnCancel below is
        // labelled Save or Update and submits unsigned.
        mAQuery.id(R.id.btnSave).text("Sign");
        mAQuery.id(R.id.btnSave).clicked(v -> {

            if (isValidAct()) {
                Util.hideKeyboardOfEditText(mEducationDateET, getAct());
                saveEducationData(true);
            }
        });

        mAQuery.id(R.id.btnCancel).text(mEducationOrder == null ? "Save" : "Update");
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> {
            if (isValidAct()) {
                Util.hideKeyboardOfEditText(mEducationDateET, getAct());

                saveEducationData(false);
            }
        });

        // Opens the selection dialog with no preselected education, for adding a new item.
        mAQuery.id(R.id.addPlusEducation).getView().setOnClickListener(v -> showEducationDialog(null));

        tvSystemSuggested.setOnClickListener(v -> {
            // Clears the checkbox selection before the dialog; showSystemSuggestedDialog then
            // reseeds it from the current list.
            SuggestedCheckBoxUtil.clearData();
            showSystemSuggestedDialog();
        });

        // Clears the chosen provider and shows the search box again. setProviderData then changes
        // nothing because the id is null, and the Sign button hides because no valid provider
        // remains.
        imgRemoveProvider.setOnClickListener(view -> {
            toggleAutocompleteView(true);

            AddEducationDataModel.getInstance().providerId = null;
            AddEducationDataModel.getInstance().providerName = null;

            setProviderData();

            setSignButtonVisibility();
        });

        // The third argument is true only when no goal was passed in.
        GoalUtil.populateLinkedGoalList(getActivity(), mAQuery, (mSelectedGoal != null ? false : true),mNavigationDirection);
    }

    private void setSignButtonVisibility() {
        // Sign is visible only when the user is a provider, the ordering provider is valid, and
        // the provider id matches the logged-in user id ignoring case, so a provider signs only
        // orders placed under their own id.
        mAQuery.id(R.id.btnSave).visibility(ProviderUtil.isUserProvider() && AddEducationDataModel.getInstance().isValidOrderingProvider() && TextUtils.getValidText(AddEducationDataModel.getInstance().providerId).equalsIgnoreCase(AppData.getUserId()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the stored provider, and when the singleton holds a valid education it also restores
     * the stored date and renders the list.
     */
    private void populateEducationOrder() {

        setProviderData();


        if (AddEducationDataModel.getInstance().isValidEducation()) {
            if (AddEducationDataModel.getInstance().dateTime != null)
                mEducationDateET.setText(AddEducationDataModel.getInstance().dateTime);

            setAddEducationAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The preference is a one-shot flag: it is cleared before the dialog reopens, so later
        // resumes do not reopen it.
        if (DocToMeApplication.prefs.getAddProblemFromEducation()) {

            DocToMeApplication.prefs.setAddProblemFromEducation(false);

            showEducationDialog(mSearchEducation);
        }
    }

    /**
     * Checks run in order (provider, then date, then a non-empty list); the first failure shows a
     * toast and returns without sending anything. In each message the lowercase word "education"
     * is replaced with the lowercased title from AWVUtil.getEduTitle.
     */
    private void saveEducationData(boolean isEducation) {
        String mEducation = AWVUtil.getEduTitle(mNavigationDirection).toLowerCase(Locale.getDefault());
        if (!AddEducationDataModel.getInstance().isValidOrderingProvider()) {
            showToast("Select education provider.".replace("education", mEducation));
            return;
        }

        // A non-empty field wins; if the field is empty, any date already in the singleton is used
        // instead.
        if (TextUtils.isValidValues(mEducationDateET.getText() + "")) {
            AddEducationDataModel.getInstance().dateTime = mEducationDateET.getText() + "";
        }

        if (!TextUtils.isValidValues(AddEducationDataModel.getInstance().dateTime)) {
            showToast("Please provide education date.".replace("education", mEducation));
            return;
        }

        if ((AddEducationDataModel.getInstance().mAddEducationList == null || AddEducationDataModel.getInstance().mAddEducationList.isEmpty())) {
            showToast("Please select education.".replace("education", mEducation));
            return;
        }

        HashMap<String, String> mParams = new HashMap<>();

        try {

            mParams.put("order_provider_id", AddEducationDataModel.getInstance().providerId);
            mParams.put("pid", mSelectedPatient.pid);
            // Converts the displayed MM/dd/yyyy date back to yyyy-MM-dd for the request.
            mParams.put("datetime", DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", AddEducationDataModel.getInstance().dateTime));

            // From the global menu no encounter is sent. On an AWV path with an AWV encounter id,
            // that encounter is used and flagged with linked_with_awv; otherwise the patient's
            // last CCM encounter is used.
            if(!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                if (AWVUtil.isAWVDirection(mNavigationDirection) && TextUtils.isValidValues(mSelectedPatient.awvEncounterId)) {
                    mParams.put("encounter", getPatAWVEncounterId());
                    mParams.put("linked_with_awv", "1");
                } else {
                    mParams.put("encounter", getPatLastCCMEncId());
                }
            }

            // The signed key is sent only for Sign; a plain save leaves it out entirely.
            if (isEducation)
                mParams.put("signed", "1");

            // The id is sent only when one is stored, which is the case when editing an existing
            // order.
            if (!TextUtils.getValidText(AddEducationDataModel.getInstance().id).isEmpty())
                mParams.put("id", AddEducationDataModel.getInstance().id);

            JSONArray educationData = new JSONArray();

            // Each selected item becomes one JSON object. The languages key is added only when the
            // list is valid, and health conditions are sent as problem ids.
            for (SearchEducation data : AddEducationDataModel.getInstance().mAddEducationList) {
                JSONObject educationJSONObject = new JSONObject();
                educationJSONObject.put("id", data.id);
                educationJSONObject.put("title", data.title);
                educationJSONObject.put("description", data.description);
                educationJSONObject.put("link", data.link);
                educationJSONObject.put("format", data.format);
                if (ListUtil.isValidArrayList(data.languages))
                    educationJSONObject.put("languages", ListUtil.stringArrayToJson(data.languages));
                educationJSONObject.put("health_conditions", AssociateProblemsUtil.getProblemIds(data.healthConditionsList));
                educationData.put(educationJSONObject);
            }
            mParams.put("education_data", educationData.toString());

            mParams.put("patient_goal_id", GoalUtil.getLinkedGoalIds());

            Logger.log("Add Education Params :: " + mParams.toString());

        } catch (Exception e) {
            // A thrown exception is logged, and the request below still goes out with the
            // parameters added up to that point.
            Logger.logException(e);
        }

        mWizardService.addNewEducation(mParams, new CallBack(this, "addEducationCallBack"), true);
    }

    /**
     * On a valid response code, a save started from a provider note records the new id for the
     * encounter and passes it back, and then the screen is popped. The server message is shown as
     * a toast whether or not the code was valid.
     */
    public void addEducationCallBack(Object className, Object serviceObject) {

        AddEducationModel mAddEducationModel = (AddEducationModel) serviceObject;

        if (ServiceUtil.isValidCode(mAddEducationModel.response.code)) {

            if (EncounterUtil.isFromProviderNote(mNavigationDirection) && mAddEducationModel.isValidData()){
                HistoryUtil.addKeyForEnc(mNavigationDirection, mAddEducationModel.response.data.id);
                setTransferData(mAddEducationModel.response.data.id);
            }

            popupBack();
        }

        showToast(ServiceUtil.getServiceMsg(mAddEducationModel.response.message));
    }


    @Override
    public void onStart() {
        super.onStart();

        setActionBarTitle(ADD_EDUCATION, mSelectedPatient, false);

        // The subtitle reads ADD or UPDATE followed by the direction-specific education title.
        setTitleBarBelowText((mEducationOrder == null ? CCMUtils.ADD : CCMUtils.UPDATE) + SPACE + AWVUtil.getEduTitle(mNavigationDirection));
    }

    @Override
    public void showHideKeyboard(boolean isShown) {

        // Keeps the bottom button bar placed correctly while the keyboard is shown or hidden.
        handleKeyboard(isShown, R.id.llBottomButtons);
    }


    @Override
    public void onCustomBackPress() {

        showDiscardConfirmation();
    }

    /**
     * Asks to confirm discarding when the date field holds text, and leaves directly otherwise.
     * Because the field starts with today's date, the dialog appears unless the field has been
     * emptied.
     */
    private void showDiscardConfirmation() {
        String mDateOfProcedure = mEducationDateET.getText().toString() + "";

        if (!mDateOfProcedure.trim().isEmpty() && mDateOfProcedure.trim().length() > 0) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, i -> {

                if (i == DialogUtil.CONFIRM_YES) {
                    // Calls the base class back handling explicitly, because an unqualified call
                    // from here would run this fragment's override and show the dialog again.
                    AddEducationFragment.super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Provider search: the adapter queries the provider URL and builds suggestions with
     * CCMUtil.getSuggestionList. A pick stores the id, name and specialty, refreshes the Sign
     * button, shows the provider panel, hides the keyboard and syncs the date into the singleton.
     */
    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil mAutoCompleteAdapter = new AutoCompleteAdapterUtil();
        String mUrl = ProviderUtil.getDocUrl(NONE, NONE);
        mAutoCompleteAdapter.setParams(getActivity(),
                mAQuery, mUrl, R.id.autoCompleteProvider,
                (searchedText, autoCompleteData) -> autoCompleteData.setRequiredData(CCMUtil.getSuggestionList(searchedText)));

        autoProviders.setAdapter(mAutoCompleteAdapter.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(autoProviders, object -> {
            AddEducationDataModel.getInstance().providerId = object.id;
            AddEducationDataModel.getInstance().providerName = object.name;
            AddEducationDataModel.getInstance().providerSpecialty = object.speciality;

            setSignButtonVisibility();

            setProviderData();

            Util.hideKeyboard(autoProviders);

            updateAddedEducations();
        });
    }

    /**
     * Does nothing without a valid provider id. Otherwise it fills the name and specialty, swaps
     * the search box for the provider panel and loads the provider image, using a placeholder
     * drawable.
     */
    private void setProviderData() {
        if (TextUtils.isValidValues(AddEducationDataModel.getInstance().providerId)) {
            tvSearchedProvider.setText(TextUtils.getValidText(AddEducationDataModel.getInstance().providerName));
            tvProviderSpeciality.setText(TextUtils.getValidText(AddEducationDataModel.getInstance().providerSpecialty));

            toggleAutocompleteView(false);

            BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(AddEducationDataModel.getInstance().providerId), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }
    }

    /**
     * True shows the empty search box and syncs the date; false shows the provider panel. Both the
     * field reference and AQuery are updated, so the two visibility calls agree.
     */
    private void toggleAutocompleteView(boolean isFromICD) {
        if (isFromICD) {
            llProviderPanel.setVisibility(View.GONE);
            autoProviders.setVisibility(View.VISIBLE);
            autoProviders.setText(NONE);

            mAQuery.id(R.id.autoCompleteProvider).visible();
            updateAddedEducations();
        } else {
            llProviderPanel.setVisibility(View.VISIBLE);
            autoProviders.setVisibility(View.GONE);

            mAQuery.id(R.id.autoCompleteProvider).gone();
        }
    }

    /**
     * Copies the patient id and the current date text into the singleton.
     */
    private void updateAddedEducations() {
        AddEducationDataModel.getInstance().pid = mSelectedPatient.pid;
        AddEducationDataModel.getInstance().dateTime = mEducationDateET.getText() + "";
    }

    /**
     * Adds the ids of items already in the list to the shared selection set, skipping ids already
     * present, so the dialog starts with the current items selected.
     */
    private void showSystemSuggestedDialog() {
        SystemSuggestedEducationDialogFragment mSystemSuggestedEducationDialogFragment = new SystemSuggestedEducationDialogFragment();

        if (AddEducationDataModel.getInstance().mAddEducationList != null && !AddEducationDataModel.getInstance().mAddEducationList.isEmpty()) {
            for (SearchEducation data : AddEducationDataModel.getInstance().mAddEducationList) {
                if (!SuggestedCheckBoxUtil.selectedIds.contains(data.id)) {
                    SuggestedCheckBoxUtil.selectedIds.add(data.id);
                }
            }
        }

        mSystemSuggestedEducationDialogFragment.show(getActivity().getSupportFragmentManager(), SystemSuggestedEducationDialogFragment.class.getName());

        mSystemSuggestedEducationDialogFragment.setEducationSelectedListener(new OnEducationSelectedListener() {
            @Override
            public void onEducationSelectedListener(SearchEducation searchEducation) {

                // The list is rebuilt from scratch: for each selected id, the first suggestion
                // with a case-insensitively equal id is added once. An item in the list whose id
                // is not in the suggestion data is therefore dropped; for example, one added
                // through the manual dialog with an id outside the suggestions disappears.
                AddEducationDataModel.getInstance().mAddEducationList.clear();

                for (String id : SuggestedCheckBoxUtil.selectedIds) {

                    for (SearchEducation medication : SearchEducationModel.getInstance().response.data) {

                        if (id.equalsIgnoreCase(medication.id)) {

                            if (AddEducationDataModel.getInstance().mAddEducationList.indexOf(medication) == -1)
                                AddEducationDataModel.getInstance().mAddEducationList.add(medication);
                            break;
                        }
                    }
                }
                // The adapter is rebuilt only when the rebuilt list has items.
                if (AddEducationDataModel.getInstance().mAddEducationList != null && !AddEducationDataModel.getInstance().mAddEducationList.isEmpty())
                    setAddEducationAdapter();
            }

            @Override
            public void dialogCanceled() {

            }
        });

    }

    /**
     * Suggestions are fetched once and cached in SearchEducationModel; while cached data is valid,
     * only the count label is refreshed.
     */
    private void getSuggestedEducationAPI() {

        if (!SearchEducationModel.getInstance().isValidData())
            mWizardService.getSuggestedEducations(mSelectedPatient.pid, new CallBack(this, "getSuggestedEducationCallBack"), true);
        else
            setSuggestedCount();
    }

    /**
     * Shows the cached suggestion count; for example, four cached items give "System Suggested
     * Education (4)".
     */
    private void setSuggestedCount() {

        if (SearchEducationModel.getInstance().isValidData()) {
            int mCount = SearchEducationModel.getInstance().isValidData() ? SearchEducationModel.getInstance().response.data.size() : 0;
            mAQuery.id(R.id.addPlusTitleTv).getTextView().setText(TextUtils.getTextWithRedStar("Educations"));
            tvSystemSuggested.setText("System Suggested Education" + " (" + mCount + ")");
        }

    }

    /**
     * The response is stored in the singleton whatever its code, but the label updates only when
     * the code is "0" and the data is valid.
     */
    public void getSuggestedEducationCallBack(Object object, Object serviceObject) {
        SearchEducationModel.getInstance().setList((SearchEducationModel) serviceObject);

        if ((SearchEducationModel.getInstance().response.code + "").equalsIgnoreCase("0") && SearchEducationModel.getInstance().isValidData()) {

            int mCount = SearchEducationModel.getInstance().isValidData() ? SearchEducationModel.getInstance().response.data.size() : 0;

            tvSystemSuggested.setText("System Suggested Education" + " (" + mCount + ")");
        }
    }

    /**
     * Opens the selection dialog; null starts a new pick, while an existing item reopens it to
     * change its conditions. After a selection the list is re-rendered from the singleton.
     */
    private void showEducationDialog(SearchEducation mSearchEducation) {
        EducationSelectionDialogFragment mEducationSelectionDialogFragment = EducationSelectionDialogFragment.newInstance(mSearchEducation, false, 0);

        mEducationSelectionDialogFragment.show(getActivity().getSupportFragmentManager(), EducationSelectionDialogFragment.class.getName());

        mEducationSelectionDialogFragment.setEducationSelectedListener(new OnEducationSelectedListener() {
            @Override
            public void onEducationSelectedListener(SearchEducation searchEducation) {

                Logger.log("Search Education Selected == " + searchEducation.title);

                setAddEducationAdapter();
            }

            @Override
            public void dialogCanceled() {

            }
        });
    }

    /**
     * Returns the suggested education whose title matches ignoring case, clearing that shared
     * item's health conditions in place. When the meta check fails or no title matches, a new
     * empty SearchEducation is returned, never null.
     */
    private SearchEducation getEducationBasedOnTitle(String title) {


        SearchEducation mModel = new SearchEducation();

        if (CCMMetaModel.getInstance().isValidSuggestedEducation()) {

            for (SearchEducation item : SearchEducationModel.getInstance().response.data) {
                if (item.title.equalsIgnoreCase(title)) {

                    if (item.healthConditionsList != null)
                        item.healthConditionsList.clear();


                    mModel = item;
                    break;
                }
            }
        }

        return mModel;
    }

    /**
     * A new adapter is built over the singleton list on every call. A tap opens the item's link
     * when it has a valid one, and a long press opens the option menu.
     */
    private void setAddEducationAdapter() {

        mEducationRecyclerView.setAdapter(null);

        AddEducationAdapter mAdapter = new AddEducationAdapter(AddEducationDataModel.getInstance().mAddEducationList);
        mEducationRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(obj -> {
            SearchEducation mSearchEducation = (SearchEducation) obj;

            if (mSearchEducation != null && TextUtils.isValidValues(mSearchEducation.link))
                Util.openLinkIntoBrowser(getActivity(), mSearchEducation.link);
        });

        mAdapter.setOnItemLongClickListener(obj -> {
            SearchEducation mSearchEducation = (SearchEducation) obj;

            if (mSearchEducation != null) {
                showLongClickMenu(mSearchEducation);
            }
        });

        RecyclerViewUtil.setRecyclerSetting(getActivity(), mEducationRecyclerView);
    }

    private void showLongClickMenu(final SearchEducation mModel) {

        final ArrayList<String> optionList = new ArrayList<>();
        optionList.add(ATTACH_H_COND);
        optionList.add(DELETE_EDUCATION);

        // Delete removes the item from the list using List.remove, which compares with equals, and
        // re-renders. Modify Conditions reopens the selection dialog with that item.
        DialogUtil.showOptionDialog(getActivity(), "",
                ListUtil.getArrayFromList(optionList),
                which -> {

                    if (optionList.get(which).equalsIgnoreCase(DELETE_EDUCATION)) {
                        AddEducationDataModel.getInstance().mAddEducationList.remove(mModel);
                        setAddEducationAdapter();
                    } else if (optionList.get(which).equalsIgnoreCase(ATTACH_H_COND)) {
                        showEducationDialog(mModel);
                    }
                });
    }

    /**
     * One adapter instance is the click and long-click listener for every row; the row's item is
     * read back from the view tag set in onBindViewHolder.
     */
    private class AddEducationAdapter extends RecyclerView.Adapter<AddEducationAdapter.EducationHolder> implements View.OnClickListener, View.OnLongClickListener {

        private List<SearchEducation> dataList;
        private OnItemLongClickListener mOnItemLongClickListener;

        public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
            this.mOnItemLongClickListener = mOnItemLongClickListener;
        }

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        @Override
        public void onClick(View v) {

            // The tag holds the row's item, and the callback runs only when both the item and a
            // listener are present.
            SearchEducation mModel = (SearchEducation) v.getTag();

            if (mModel != null) {
                if (mOnItemClickListener != null)
                    mOnItemClickListener.passItemClick(mModel);
            }

        }

        @Override
        public boolean onLongClick(View view) {

            // Returns true, consuming the long press, only when a listener handled it; otherwise
            // false lets normal click handling continue.
            SearchEducation mModel = (SearchEducation) view.getTag();

            if (mModel != null) {
                if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.passItemLongClick(mModel);
                    return true;
                }
            }

            return false;
        }

        class EducationHolder extends RecyclerView.ViewHolder {
            SearchEducation mEducation;
            TextView tvEducationTitle;
            ImageView imgDelete;
            FlowLayout flowLayout;
            LinearLayout llEducationParent;


            EducationHolder(View v) {
                super(v);
                tvEducationTitle = v.findViewById(R.id.textViewEducationTitle);
                flowLayout = v.findViewById(R.id.flowlayout);
                imgDelete = v.findViewById(R.id.imgDeleteEducation);
                llEducationParent = v.findViewById(R.id.educationParent);
            }
        }

        /**
         * Keeps a reference to the given list rather than a copy, so later changes to the
         * singleton list change what the adapter reads.
         */
        AddEducationAdapter(List<SearchEducation> myDataList) {
            this.dataList = myDataList;
        }

        @Override
        public EducationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The inflated root is tagged with its holder; row clicks are wired on the inner
            // parent layout, whose tag holds the item instead.
            View listItem = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.add_education_list_item, parent, false);

            EducationHolder holder = null;
            if (listItem != null) {
                holder = new EducationHolder(listItem);
                listItem.setTag(holder);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(EducationHolder holder, int position) {

            SearchEducation educationData = dataList.get(position);
            holder.mEducation = educationData;

            // Titles are shown with each word capitalised. When a link exists, the same text is
            // turned into a hyperlink-style title, and the condition chips are drawn by
            // FlowLayoutUtil.
            if (educationData.title != null && !educationData.title.isEmpty())
                holder.tvEducationTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(educationData.title));

            // Make hypertext for the education  title
            // for highlight
            if (TextUtils.isValidValues(educationData.link))
                TextUtils.makeTextHypeLink(holder.tvEducationTitle,
                        TextUtils.capitalizeFirstLetterOfEachWord(educationData.title));

            // view for Health Conditions
            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, educationData.healthConditionsList);

            // Setting the tag to the item lets the shared click handlers know which row was
            // pressed.
            holder.llEducationParent.setTag(educationData);
            holder.llEducationParent.setOnClickListener(this);
            holder.llEducationParent.setOnLongClickListener(this);

        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list.
            return dataList.size();
        }
    }

}
