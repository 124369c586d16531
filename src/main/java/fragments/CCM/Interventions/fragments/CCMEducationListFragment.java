/*
 * Shows a patient's education records as a list grouped by ordering provider, and lets the user
 * add, modify, delete or link them to goals, depending on the navigation direction the screen was
 * opened with. Records are fetched through WizardService into the shared CCMEducationModel
 * singleton, flattened by transformEducationData into EducationSection rows, and drawn by the
 * inner sticky-header adapter, which is rebuilt on every fetch. Callbacks from the service are
 * delivered by method name through CallBack, so the public callback methods must keep their names.
 * In provider-note mode, headers carry checkboxes whose selections are mirrored into
 * EncOpenFormNew; that shared state drives the select-all checkbox and whether the Accept button
 * is enabled. When a goal is passed in, row clicks link the education to that goal instead of
 * editing it.
 */
package fragments.CCM.Interventions.fragments;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;
import com.melnykov.fab.FloatingActionButton;

import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.models.AddEducationDataModel;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMEducationModel;
import fragments.CCM.Interventions.models.EducationSection;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.CCM.goal.CCMInterventionGoalsFragment;
import fragments.CCM.goal.GoalUtil;
import fragments.CCM.goal.models.AddGoalDataModel;
import fragments.CCM.models.LinkTypeModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;
import util.utilities.volley.ServiceUtil;

public class CCMEducationListFragment extends BaseFragment {
    private final String ATTACH_H_COND = "Associate Problem";
    private final String MODIFY_EDUCATION = "Modify Education";
    private final String DELETE_EDUCATION = "Delete Education";

    private final String NO_EDUCATION_MESSAGE = "No Education found.\nPress(+) button to add new Education.";
    private final String NO_DATA_FOUND = "No Counseling found.";

    /**
     * The %s is filled with the education title that AWVUtil.getEduTitle picks for the current
     * direction.
     */
    private final String DELETE_EDUCATION_CONFIRMATION_MESSAGE = "Do you really want to delete this %s?";


    public static final String SELECTED_KEY = "selected";


    /**
     * Public, static and not final, so any code can change the goal-link confirmation text for all
     * instances.
     */
    public static String LINK_GOAL_MESSAGE = "Do you really want to link this education?";
    private final String TYPE_EDUCATION = "education";
    private static final String DIRECTION_KEY = "direction_key";
    private static final String GOAL_KEY = "goal_key";

    private WizardService mWizardService;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mEducationListView;
    private EducationExpandableAdapter mEducationAdapter;
    private FloatingActionButton btnFloatingAdd;
    /**
     * True when opened from the CCM wizard; it suppresses the first loader and triggers the
     * interventions stepper refresh after a successful fetch.
     */
    private boolean mIsFromWizard;
    /**
     * Non-null puts the screen in goal-link mode: child taps ask to link to this goal, and title
     * links and item long-press menus are turned off.
     */
    private CCMGoalsModel.CCMGoal mSelectedGoal;
    /**
     * Drives almost every branch (AWV, provider note, care plan, global menu), so it must be set
     * before any view is bound.
     */
    private String mNavigationDirection = "";
    /**
     * Remembers which record is being deleted, because deleteItemCallback receives only the
     * service response and still needs the id to update the provider-note preview.
     */
    private String mDeletedId = NONE;

    public CCMEducationListFragment() {
    }


    /**
     * The wizard flag is stored under this class's own DIRECTION_KEY, and the direction string
     * under CCMUtils.DIRECTION_KEY; onCreate reads the same keys back, so the two must stay
     * paired.
     */
    public static CCMEducationListFragment newInstance(boolean isInFromCCMWizard, final CCMGoalsModel.CCMGoal selectedGoal, String navigationDirection) {
        CCMEducationListFragment fragment = new CCMEducationListFragment();
        Bundle args = new Bundle();
        args.putBoolean(DIRECTION_KEY, isInFromCCMWizard);
        args.putSerializable(GOAL_KEY, selectedGoal);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        super.onCreate(savedInstanceState);
        mWizardService = new WizardService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mIsFromWizard = getArguments().getBoolean(DIRECTION_KEY);
        mSelectedGoal = (CCMGoalsModel.CCMGoal) getArguments().getSerializable(GOAL_KEY);
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_education_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader shows only on a fresh, non-wizard visit. If the singleton already holds valid
        // data, it is drawn at once and refreshed quietly in the background.
        if (isValidAct()) {
            mAQuery = new AQuery(getActivity(), view);
            initializeUI();
            boolean isShowLoader = !mIsFromWizard;
            if (CCMEducationModel.getInstance().isValidData()) {
                setEducationAdapter();
                isShowLoader = false;
            }
            getEducationListAPI(isShowLoader);
        }
    }

    /**
     * Does nothing when no patient is selected, so a pull-to-refresh started then is never
     * finished by getEducationCallBack.
     */
    private void getEducationListAPI(boolean isShowProgress) {
        if (mSelectedPatient != null) {
            // Chooses the encounter in order: empty for the global menu, otherwise the AWV
            // encounter for AWV directions, the current note's encounter for provider notes, and
            // otherwise the patient's last CCM encounter.
            String encounterId = !GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection) ? AWVUtil.isAWVDirection(mNavigationDirection) ? AppData.getInstance().getAWVEncounterId() : EncounterUtil.isFromProviderNote(mNavigationDirection) ? EncounterUtil.encounterId : mSelectedPatient.getLastCcmEncounterId() : "";
            mWizardService.getEducationList(mSelectedPatient.pid,
                    CCMUtils.isFromCarePlan(mNavigationDirection), encounterId, EncounterUtil.isFromProviderNote(mNavigationDirection),
                    new CallBack(this, "getEducationCallBack"), isShowProgress);
        }
    }

    /**
     * Runs for both success and failure. The adapter is rebuilt either way, so a failed or empty
     * response shows an empty list with a message instead of stale rows.
     */
    public void getEducationCallBack(Object object, Object callBackData) {
        CCMEducationModel.getInstance().setList((CCMEducationModel) callBackData);
        String code = CCMEducationModel.getInstance().response.code + "";
        // Code 0 alone is not enough: the cached model must also hold valid data before the
        // stepper services are refreshed and the empty text is cleared.
        if (code.equalsIgnoreCase("0") && CCMEducationModel.getInstance().isValidData()) {
            setEducationAdapter();
            if (mIsFromWizard) {
                CCMStepperDataModel.getInstance().performStepperService(getActivity(), "interventions", mSelectedPatient.pid, true, false);
            }

            if (AWVUtil.isFromAWV(mNavigationDirection)) {
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.INTERVENTIONS, true, false, null);
            }

            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            // transformEducationData returns an empty list when the model is not valid, so this
            // clears any previously shown rows.
            setEducationAdapter();
            if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                Util.setListViewEmptyViewText(mAQuery, NO_DATA_FOUND);
            } else {
                Util.setListViewEmptyViewText(mAQuery, NO_EDUCATION_MESSAGE);
            }
        }
        // Select-all state depends on the adapter just built, so it is refreshed after
        // setEducationAdapter and not before.
        updateSelectAllChk();
        setSelectAllChkListener();
        // Stops the pull-to-refresh spinner whichever branch ran.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void setEducationAdapter() {
        // Headers show checkboxes only when opened from a provider note.
        mEducationAdapter = new EducationExpandableAdapter(getAct(), transformEducationData(),EncounterUtil.isFromProviderNote(mNavigationDirection));
        RecyclerViewUtil.setStickySetting(mEducationListView, true);
        mEducationListView.setAdapter(mEducationAdapter);
    }


    /**
     * Called once per view creation, after mAQuery is bound to the inflated view, because every
     * lookup goes through it.
     */
    private void initializeUI() {
        btnFloatingAdd = (FloatingActionButton) mAQuery.id(R.id.addFloatingBtn).getView();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.interventionsSwipeView);
        mEducationListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // The add button is hidden by default and shown only for an active patient.
        btnFloatingAdd.setVisibility(View.GONE);
        if (PatientUtil.getInstance().isPatientActive()) {
            btnFloatingAdd.setVisibility(View.VISIBLE);
        }
        // Clears the shared goal and add-education models first, so the add screen starts blank
        // and does not inherit an earlier edit.
        btnFloatingAdd.setOnClickListener(v -> {
            GoalUtil.clearInterventionGoals();
            AddEducationDataModel.getInstance().onClear();
            AddEducationFragment addFragment=AddEducationFragment.newInstance(null, null, mSelectedGoal, mNavigationDirection);
            pushScreen(addFragment);
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // The listener is attached after pushScreen. In provider-note mode, saving a new
                // education re-evaluates whether Accept is enabled.
                addFragment.setDataPassListener(dataPassListener -> autocheckButton());
            }
        });

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getEducationListAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mEducationListView, mSwipeRefreshLayout);

        AWVUtil.handleAddButtonForAWVWizard(mAQuery, mNavigationDirection);
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            // In provider-note mode, Accept starts enabled only if EncOpenFormNew already records
            // a change.
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange()).text("Accept").visible().clicked(view -> {
                // Collects the ids of checked sections through ListUtil.getListByKey, or passes
                // null if no adapter has been built yet.
                String finalIds = mEducationAdapter!=null?ListUtil.getListByKey(mEducationAdapter.getCheckedItems(), "id"):null;
                setTransferData(finalIds);
                popupBack();
            });
            mAQuery.id(R.id.btnCancel).visible().clicked(view -> onCustomBackPress());
        } else {
            // Outside provider notes, the Accept/Cancel bar is removed.
            goneView(mAQuery, R.id.llBottomButtons);
        }
        // At this point the adapter may still be null, which hides select-all until the first
        // callback rebuilds it.
        updateSelectAllChk();
        setSelectAllChkListener();
    }

    @Override
    public void onCustomBackPress() {
        // Resets the provider-note click marker before the normal back handling runs.
        EncounterUtil.lastClickedId=-1;
        super.onCustomBackPress();
    }

    /**
     * Select-all is visible only in add or provider-note directions, once an adapter exists and
     * the cached model holds valid data. Its checked state mirrors whether every section is
     * selected.
     */
    private void updateSelectAllChk() {
        if (EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
             if(mEducationAdapter!=null){
                 PNoteSelectAllUtil.showSelectAllChk(mAQuery, CCMEducationModel.getInstance().isValidData());
                 PNoteSelectAllUtil.updateCheckBox(mAQuery,mEducationAdapter.allItemsChecked());
             } else {
                 PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
             }
        } else {
            PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
        }
    }

    /**
     * Checking select-all marks every section, and the joined ids are recorded in EncOpenFormNew.
     * Unchecking yields an empty id string, and with no adapter NONE is used.
     */
    private void setSelectAllChkListener() {
        PNoteSelectAllUtil.getSelectAllChkListener(mAQuery,(buttonView, isChecked) -> {
            String allIds = mEducationAdapter!=null?mEducationAdapter.updateAllItemsStatus(isChecked):NONE;
            EncOpenFormNew.getInstance().updateAllIds(allIds, isChecked);
            updateBottomBtn(allIds, isChecked);
        });
    }

    /**
     * Records a single id, or a joined id string from select-all, as newly selected or deselected,
     * then re-evaluates Accept.
     */
    private void updateBottomBtn(String id, boolean selected) {
        EncOpenFormNew.getInstance().setNewId(id, selected);
        changeButtonState();
    }

    private void changeButtonState() {
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    @Override
    public void onResume() {
        super.onResume();
        // AWV directions get their review layout refreshed on every resume, not just on the first
        // creation.
        if (isValidAct()) {
            if (AWVUtil.isFromAWV(mNavigationDirection)) {
                AWVUtil.setReviewLayout(getAct(), "awv_interv_education", R.id.education_review_layout, mNavigationDirection);
            }
        }
    }

    private void populateEducationItem(EducationExpandableAdapter.ChildViewHolder holder, final CCMEducation.EducationData childItem) {
        // The title is hidden first because holders are recycled; it is shown again only for a
        // valid title.
        holder.tvItemTitle.setVisibility(View.GONE);
        if (TextUtils.isValidValues(childItem.title)) {
            holder.tvItemTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isValidValues(childItem.link)) {
                TextUtils.makeTextHypeLink(holder.tvItemTitle, TextUtils.capitalizeFirstLetterOfEachWord(childItem.title));
                // In goal-link mode a row tap means "link to goal", so the hyperlink stays styled
                // but does not open the browser.
                if (mSelectedGoal == null) {
                    holder.tvItemTitle.setOnClickListener(v -> Util.openLinkIntoBrowser(getAct(), childItem.link));
                }
            } else {
                holder.tvItemTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(childItem.title));
            }
        }
        FlowLayoutUtil.setHealthConditions(getAct(), holder.flowLayout, childItem.healthConditionList);
    }

    private boolean isEducationSigned(final String signedFlag) {
        // Null gives false; otherwise it is signed when TextUtils.isValidBoolean accepts the flag
        // or the flag is "1".
        return signedFlag != null && (TextUtils.isValidBoolean(signedFlag) || signedFlag.equalsIgnoreCase("1"));
    }

    /**
     * Copies each cached CCMEducation into a new EducationSection, so the adapter's selection
     * flags live on these copies and not on the model.
     */
    private ArrayList<EducationSection> transformEducationData() {
        ArrayList<EducationSection> sectionItem = new ArrayList<>();
        if (CCMEducationModel.getInstance().isValidData()) {
            // Read once outside the loop; it is the id string of selections already recorded for
            // the provider note.
            String newIds = EncOpenFormNew.getInstance().getNewIds();
            for (CCMEducation item : CCMEducationModel.getInstance().response.data) {
                EducationSection educationSection = new EducationSection();
                educationSection.id = item.id;
                educationSection.providerName = item.orderingProviderName;
                educationSection.providerId = item.orderProviderId;
                educationSection.dateTime = item.dateTime;
                educationSection.childItemData = item.educationData;
                educationSection.signed = item.signed;
                educationSection.goalData = item.goalData;
                educationSection.isLinkedWithAWV = item.linkedWithAwv;
                educationSection.canDelete = item.canDelete;
                educationSection.noDeleteReason = item.noDeleteReason;
                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    // Restores checkbox state after a refresh: a section starts selected when its
                    // id occurs in the recorded new-id string.
                    educationSection.selected = newIds.contains(item.id);
                }
                sectionItem.add(educationSection);
            }
        }
        Logger.log("Custom Education SelfAssessmentSection == " + sectionItem.size());
        return sectionItem;
    }


    private void showLongClickMenu(final EducationSection educationSection) {
        final ArrayList<String> menuData = new ArrayList<>();
        // Labels are built from the direction-specific education title, and passClickedPosition
        // later matches the chosen entry against these same strings.
        final String MOD_EDU = "Modify" + SPACE + AWVUtil.getEduTitle(mNavigationDirection);
        menuData.add(MOD_EDU);

        // Linking to goals is offered only outside AWV, so the menu has two entries in AWV and
        // three elsewhere.
        if (!AWVUtil.isFromAWV(mNavigationDirection)) {
            menuData.add(CCMUtils.LINK_GOALS);
        }

        final String DEL_EDU = "Delete" + SPACE + AWVUtil.getEduTitle(mNavigationDirection);
        menuData.add(DEL_EDU);

        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getAct(), "",
                    menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {

                        @Override
                        public void passClickedPosition(int position) {
                            if (menuData.get(position).equalsIgnoreCase(MOD_EDU)) {
                                GoalUtil.clearInterventionGoals();
                                AddEducationDataModel.getInstance().onClear();
                                // Opens the edit screen for this section with no goal, after
                                // clearing the shared add models as the add button does.
                                AddEducationFragment addEducationFragment = AddEducationFragment.newInstance(null, educationSection, null, mNavigationDirection);
                                BaseActivity.replaceFragmentByTag(getAct(), addEducationFragment);
                                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                                    addEducationFragment.setDataPassListener(dataPassListener -> autocheckButton());
                                }
                            } else if (menuData.get(position).equalsIgnoreCase(DEL_EDU)) {
                                // The server decides deletability; when it is not allowed, its
                                // reason is shown instead of the confirmation dialog.
                                if (educationSection.canDelete) {
                                    showDeleteConfirmationDialog(educationSection);
                                } else {
                                    showToast(TextUtils.getValidText(educationSection.noDeleteReason));
                                }
                            } else if (menuData.get(position).equalsIgnoreCase(CCMUtils.LINK_GOALS)) {
                                // Opens goal linking with this section wrapped as an education
                                // link-type object.
                                GoalUtil.invokeGoal(getAct(), false, LinkTypeModel.getObj(CCMUtils.EDUCATION, educationSection), false, mNavigationDirection);
                            }
                        }
                    }
            );
        }

    }

    /**
     * Only provider-note mode has an Accept button whose state depends on EncOpenFormNew.
     */
    private void autocheckButton() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            changeButtonState();
        }
    }

    public void addHealthConditionCallback(Object object, Object callBackData) {
        GeneralModel.getInstance().setList((GeneralModel) callBackData);
        String code = "" + GeneralModel.getInstance().response.code;
        String message = "" + GeneralModel.getInstance().response.message;
        // On code 0 the list is reloaded with a loader; the server message is toasted whatever the
        // code.
        if (code.equalsIgnoreCase("0")) {
            getEducationListAPI(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private void showDeleteConfirmationDialog(final EducationSection educationSection) {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, String.format(DELETE_EDUCATION_CONFIRMATION_MESSAGE, AWVUtil.getEduTitle(mNavigationDirection)), (which) -> {
            // Index 0 is the confirming choice; any other choice leaves the list untouched.
            if (which == 0) {
                // Set before the request, so the callback can refer to the id that was removed.
                mDeletedId = educationSection.id;
                mWizardService.deleteEducation(educationSection.id, RadiologyUtil.getEncounterByDirection(mSelectedPatient, mNavigationDirection), new CallBack(this, "deleteItemCallback"), true);
            }
        });
    }

    public void deleteItemCallback(Object object, Object callBackData) {
        GeneralModel.getInstance().setList((GeneralModel) callBackData);
        // On success the list is reloaded quietly. In provider-note mode, the note preview also
        // drops the deleted id and the select-all and Accept states are recomputed.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            getEducationListAPI(false);

            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedId);
                updateSelectAllChk();
                changeButtonState();
            }
        }
        // The general response message is shown whether or not the delete succeeded.
        showToast(Constants.getGeneralMsg());
    }

    @Override
    public void onDestroyView() {
        // Clears the subtitle that onStart sets, so it does not remain on the next screen.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The "Education" subtitle is set only for add or provider-note directions.
        if (EncounterUtil.isAddOrFromPrvNote(mNavigationDirection))
            setTitleBarBelowText("Education");
    }

    private void setPageTitle() {
        // Sets the subtitle only when not from the wizard and the direction is neither the AWV nor
        // the CCM intervention direction.
        if (!mIsFromWizard && !mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV) && !mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM)) {
            setTitleBarBelowText("Education");
        }
    }

    /**
     * Each section is one EducationSection, shown as a sticky header with provider, date, signed
     * icon and an optional checkbox; its items are that section's education entries. Selection
     * lives on the section objects and is reported back to the fragment through updateBottomBtn
     * and updateSelectAllChk.
     */
    private class EducationExpandableAdapter extends StickyHeaderGridAdapter {
        private final ArrayList<EducationSection> mData;
        private final Context mContext;
        private final boolean checkboxVisible;
        private View headerRowView;

        /**
         * The list is kept by reference, not copied, so toggling selection changes the same
         * objects that getCheckedItems reads.
         */
        EducationExpandableAdapter(final Context context, final ArrayList<EducationSection> educationData,boolean isCheckboxVisible) {
            this.mContext = context;
            this.mData = educationData;
            LayoutUtil.getLayoutInflater(context);
            this.checkboxVisible=isCheckboxVisible;
        }

        public int getGroupCount() {
            return mData.size();
        }



        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder headerHolder, final int groupPosition) {
            SectionHolder holder = (SectionHolder) headerHolder;
            // Checkbox visibility is applied before the bounds check, so even a header left
            // unbound gets the right visibility.
            holder.selectionChkBox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
            if (!ListUtil.isValidList(mData) || groupPosition >= mData.size()) {
                return;
            }
            final EducationSection educationSection = mData.get(groupPosition);
            holder.tvSectionTitle.setText(educationSection.providerName);
            // The stored server timestamp pattern is converted to a month/day/year display
            // pattern.
            String groupDateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", educationSection.dateTime);
            holder.tvOrderDate.setText(groupDateStr);
            if (isEducationSigned(educationSection.signed)) {
                holder.tvOrderDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.approved, 0, 0, 0);
            } else {
                holder.tvOrderDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Reset first because header holders are recycled; the checkbox is ticked only when
            // the section is selected and checkboxes are in use.
            holder.selectionChkBox.setChecked(false);
            if (educationSection.selected && checkboxVisible) {
                holder.selectionChkBox.setChecked(educationSection.selected);
            }
            // Uses the checkbox's click rather than a checked-change listener, so the setChecked
            // calls above do not trigger a toggle.
            holder.selectionChkBox.setOnClickListener(view -> toggleRowSelection(groupPosition));
            // Signed sections answer with a toast instead of the menu, and the AWV wizard gets no
            // menu. Returning false leaves the long press unconsumed, unlike the item rows.
            holder.itemLayout.setOnLongClickListener(v -> {
                if (PatientUtil.getInstance().isPatientActive()) {
                    if (isEducationSigned(educationSection.signed)) {
                        showToast("Signed education can't be edited or deleted.");
                    } else if (!AWVUtil.isAWVWizard(mNavigationDirection)) {
                        showLongClickMenu(educationSection);
                    }
                }
                return false;
            });

            holder.itemLayout.setOnClickListener(v -> {
                // Only in the AWV wizard does tapping a header do something: it sends this section
                // as a single education intervention to the AWV care plan, using its current
                // linked flag.
                if (AWVUtil.isAWVWizard(mNavigationDirection)) {
                    ArrayList<LinkInterventionModel> interventionList = new ArrayList<>();
                    LinkInterventionModel linkInterventionModel = new LinkInterventionModel();
                    linkInterventionModel.entityId = mData.get(groupPosition).id;
                    linkInterventionModel.entityType = CCMUtils.EDUCATION.toLowerCase();
                    interventionList.add(linkInterventionModel);
                    AWVUtil.linkAWVCarePlan((FragmentActivity) mContext, educationSection.isLinkedWithAWV, CCMUtils.EDUCATION, mSelectedPatient.pid, mSelectedPatient.awvEncounterId, interventionList, new CallBack(CCMEducationListFragment.this, "linkInterventionCallBack"));
                }
            });

        }

        public CCMEducation.EducationData getChild(final int groupPosition, final int childPosition) {
            return mData.get(groupPosition).childItemData.get(childPosition);
        }

        @Override
        public void onBindItemViewHolder(final StickyHeaderGridAdapter.ItemViewHolder itemHolder, final int groupPosition, final int childPosition) {
            ChildViewHolder holder = (ChildViewHolder) itemHolder;

            // Skips binding when the section or item index is out of range for the current data,
            // which guards against a holder bound during a data change.
            if (!ListUtil.isValidList(mData) || groupPosition >= mData.size() || !ListUtil.isValidList(mData.get(groupPosition).childItemData) || childPosition >= mData.get(groupPosition).childItemData.size()) {
                return;
            }
            final CCMEducation.EducationData child = getChild(groupPosition, childPosition);

            populateEducationItem(holder, child);

            // Button listeners and visibility are reset before the conditional setup because item
            // holders are recycled between sections.
            holder.btnInterventions.setOnClickListener(null);
            holder.btnInterventions.setVisibility(View.GONE);
            if (CCMUtils.isFromCarePlan(mNavigationDirection) || CCMUtils.isFromCarePlanWizard(mNavigationDirection)) {
                // The goals button appears only on the first item of a section with goals, so each
                // section shows it at most once.
                if (ListUtil.isValidList(mData.get(groupPosition).goalData) && childPosition == 0) {
                    holder.btnInterventions.setVisibility(View.VISIBLE);
                    holder.btnInterventions.setOnClickListener(v -> {
                        if (isValidAct()) {
                            BaseActivity.replaceFragmentByTag(getAct(), CCMInterventionGoalsFragment.newInstance(
                                    mData.get(groupPosition).goalData, CCMUtils.getRespectiveInterventionModel(
                                            mData.get(groupPosition).id, CCMUtils.EDUCATION.toLowerCase()), mNavigationDirection));
                        }

                    });
                }
            }

            holder.itemLayout.setOnClickListener(null);
            // A pending goal id in AddGoalDataModel takes priority: the tap records this education
            // as that goal's intervention and returns. Otherwise, in goal-link mode, it asks for
            // confirmation and then links.
            holder.itemLayout.setOnClickListener(v -> {
                if (PatientUtil.getInstance().isPatientActive() && !AWVUtil.isAWVWizard(mNavigationDirection)) {
                    if (AddGoalDataModel.getInstance().isValidGoalId()) {
                        GoalUtil.setGoalInterventionData(mData.get(groupPosition).id, mData.get(groupPosition), CCMUtils.EDUCATION, child.title);
                        popupBack();
                    } else if (mSelectedGoal != null) {

                        DialogUtil.showConformationDialog(getAct(), NONE, LINK_GOAL_MESSAGE, (which) -> {
                            if (which == 0) {
                                ArrayList<LinkInterventionModel> interventionList = new ArrayList<>();
                                LinkInterventionModel linkInterventionModel = new LinkInterventionModel();
                                linkInterventionModel.entityId = mData.get(groupPosition).id;
                                linkInterventionModel.entityType = CCMUtils.EDUCATION.toLowerCase();
                                interventionList.add(linkInterventionModel);
                                CCMUtils.linkIntervention((FragmentActivity) mContext, mSelectedGoal.id, interventionList, new CallBack(CCMEducationListFragment.this, "linkInterventionCallBack"));
                            }
                        });
                    }
                }
            });
            // Cleared first so a recycled holder never keeps a menu from an earlier bind. The menu
            // is added only outside goal-link mode, and returning true consumes the long press.
            holder.itemLayout.setOnLongClickListener(null);
            if (mSelectedGoal == null) {
                holder.itemLayout.setOnLongClickListener(v -> {
                    if (isPatActive()) {
                        if (isEducationSigned(mData.get(groupPosition).signed)) {
                            showToast("Signed education can't be edited or deleted.");
                        } else if (!AWVUtil.isAWVWizard(mNavigationDirection)) {
                            showLongClickMenu(mData.get(groupPosition));
                        }
                    }
                    return true;
                });
            }

            holder.imgEducationLink.setOnClickListener(null);
            holder.imgEducationLink.setVisibility(View.GONE);
            // Items already linked to the selected goal are not clickable
            if (mSelectedGoal != null && mData.get(groupPosition).goalData != null) {
                if (GoalUtil.isInterventionLinked(mData.get(groupPosition).goalData, mSelectedGoal.id)) {
                    holder.itemLayout.setOnClickListener(null);
                    holder.itemLayout.setOnLongClickListener(null);
                }
            }
        }

        /**
         * Flips one section's flag, records the change in EncOpenFormNew, refreshes select-all,
         * and then rebinds every row so the header checkbox redraws.
         */
        public void toggleRowSelection(int index) {
            mData.get(index).selected = !mData.get(index).selected;
            updateBottomBtn(mData.get(index).id, mData.get(index).selected);
            updateSelectAllChk();
            notifyDataSetChanged();
        }

        /**
         * Returns the same section objects, in list order; the result is empty when nothing is
         * selected or the list is invalid.
         */
        public ArrayList<EducationSection> getCheckedItems() {
            ArrayList<EducationSection> selectedItems = new ArrayList<>();
            if (ListUtil.isValidArrayList(mData)) {
                for (EducationSection problemSection : mData) {
                    if (problemSection.selected) {
                        selectedItems.add(problemSection);
                    }
                }
            }
            return selectedItems;
        }

        /**
         * An invalid or empty list counts as not all checked, so select-all is never ticked for an
         * empty screen.
         */
        public boolean allItemsChecked() {
            if (ListUtil.isValidList(mData)) {
                for (EducationSection item : mData) {
                    if (!item.selected) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        public String updateAllItemsStatus(boolean isSelected) {
            // The key is the string "selected", the same name as the section flag that
            // getCheckedItems reads.
            ListUtil.checkListByKey(mData, SELECTED_KEY, isSelected);
            notifyDataSetChanged();
            // Ids come through the fragment's current adapter field, not through this instance
            // directly; deselecting all always returns an empty string.
            return isSelected ? ListUtil.getListByKey(mEducationAdapter != null ? mEducationAdapter.getCheckedItems() : new ArrayList<>(), "id") : "";
        }

        public class ChildViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
            LinearLayout itemLayout;
            TextView tvItemTitle;
            TextView tvItemSubTitle;
            FlowLayout flowLayout;
            ImageView btnInterventions;
            ImageView imgEducationLink;
            CheckBox checkBox;

            /**
             * Child rows reuse the shared title and flow-layout view ids, so populateEducationItem
             * can fill them like any other list row.
             */
            ChildViewHolder(View childRowView) {
                super(childRowView);
                itemLayout = childRowView.findViewById(R.id.itemLayout);
                tvItemTitle = childRowView.findViewById(R.id.textViewSubtitle);
                tvItemSubTitle = childRowView.findViewById(R.id.tvAllergenType);
                flowLayout = FlowLayoutUtil.getFlowLayoutView(childRowView);
                btnInterventions = childRowView.findViewById(R.id.imgInterventions);
                imgEducationLink = childRowView.findViewById(R.id.imgEducationLink);
            }
        }

        @Override
        public int getSectionCount() {
            return mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // Delegates to ListUtil.getListCount for the section's education entries.
            return ListUtil.getListCount(mData.get(section).childItemData);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_group_item, parent, false);
            return new SectionHolder(v);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.education_list_item, parent, false);
            return new ChildViewHolder(v);
        }

        @Override
        public boolean isSectionHeaderSticky(int sectionIndex) {
            // Every provider header stays pinned while its entries scroll.
            return true;
        }

        private class SectionHolder extends HeaderViewHolder {
            LinearLayout itemLayout;
            TextView tvSectionTitle;
            TextView tvOrderDate;
            CheckBox selectionChkBox;

            SectionHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.itemLayout);
                tvSectionTitle = itemView.findViewById(R.id.textViewHeaderTitle);
                tvOrderDate = itemView.findViewById(R.id.textViewOrderDate);
                selectionChkBox = itemView.findViewById(R.id.selectionChkBox);
            }

        }

        /**
         * Returns the section id, or an empty string for an out-of-range position or an invalid
         * list.
         */
        public String getGroup(int groupPosition) {
            return ListUtil.isValidList(mData) && groupPosition < mData.size() ? mData.get(groupPosition).id : "";
        }
    }

    /**
     * Shared by AWV care-plan linking and goal linking. The message is always toasted, and the
     * screen closes only when the response code is valid.
     */
    public void linkInterventionCallBack(Object object, Object callBackData) {
        GeneralModel.getInstance().setList((GeneralModel) callBackData);
        String message = "" + GeneralModel.getInstance().response.message;
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
            popupBack();
        }
    }

}
