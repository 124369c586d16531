/*
 * Shows the interventions linked to one care goal as a list with sticky section headers, one
 * section per kind of intervention, and lets the user unlink an item with a long press.
 * newInstance packs the Interventions object and goal id into the arguments, and onCreate reads
 * them back. onViewCreated obtains the RecyclerView and installs the adapter, which is fed by
 * prepareInterventionData. That method wraps every entry in an InterventionChildItem tagged with a
 * lowercase slug, and getInterventionCustomViewType turns each slug into a view type that picks
 * both the layout and the binding branch. On a confirmed long press, the goal id and a
 * LinkInterventionModel built by getEntityIdBasedOnType go to CCMService.unLinkIntervention, and
 * deleteItemCallback is named as the handler for the result.
 */
package fragments.CCM.goal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.goal.models.GoalInterventionSection;
import fragments.CCM.goal.models.InterventionChildItem;
import fragments.CCM.models.Interventions;
import fragments.Labs.LabsUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CCMGuidelinesModel;
import models.GeneralModel;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class GoalInterventionFragment extends CCMWizardBaseFragment {
  /**
   * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
   * both sides must use the same strings.
   */
  private static final String KEY_GOAL_INTERVENTION = "keyGoalIntervention";
  private static final String KEY_GOAL_ID           = "goalIdKey";
  /**
   * Source of every section shown; when null, prepareInterventionData returns no sections and the
   * list stays empty.
   */
  private              Interventions        mSelectedIntervention;
  private              RecyclerView         mInterventionListView;
  private              String               mSelectedGoalId;
  
  /**
   * The intervention must be Serializable for putSerializable; the goal id is later passed
   * unchanged to unLinkIntervention when an item is removed.
   */
  public static GoalInterventionFragment newInstance(Interventions selectedIntervention, String goalId) {
    GoalInterventionFragment fragment = new GoalInterventionFragment();
    Bundle bundle                     = new Bundle();
    bundle.putSerializable(KEY_GOAL_INTERVENTION, selectedIntervention);
    bundle.putString(KEY_GOAL_ID, goalId);
    fragment.setArguments(bundle);
    return fragment;
  }
  
  /**
   * View types returned by getInterventionCustomViewType; the same values select the layout in
   * onCreateItemViewHolder and the binding branch in onBindItemViewHolder, so all three must stay
   * in step.
   */
  private final int TYPE_EDUCATION           = 0;
  private final int TYPE_RADIOLOGY           = 1;
  private final int TYPE_LABS                = 2;
  private final int TYPE_GUIDELINES          = 3;
  private final int TYPE_MEDICATION          = 4;
  private final int TYPE_OTHER_INTERVENTIONS = 5;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mSelectedPatient = AppData.getInstance().getSelectedPatient();
    // getArguments is only non-null when the fragment was built through newInstance; creating it
    // any other way makes these reads throw.
    mSelectedIntervention = (Interventions) getArguments().getSerializable(KEY_GOAL_INTERVENTION);
    mSelectedGoalId = getArguments().getString(KEY_GOAL_ID);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_goal_itervention, container, false);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getActivity(), view);
    // The list is sized for a screen whose floating action button is hidden.
    mInterventionListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
    setInterventionsAdapter();
  }
  
  private void setInterventionsAdapter() {
    final var adapter = new InterventionExpandableAdapter(getActivity(), prepareInterventionData());
    // Sticky headers are switched on before the adapter is attached, so the first layout pass
    // already uses them.
    RecyclerViewUtil.setStickySetting(mInterventionListView, true);
    mInterventionListView.setAdapter(adapter);
  }
  
  /**
   * Stores the unlink response in the shared GeneralModel singleton and then reads its code and
   * message. Concatenating with an empty string turns a null code into the text "null", which
   * fails the "0" test rather than throwing. A code of 0 pops back to the previous screen, and the
   * server message is shown as a toast either way.
   */
  public void deleteItemCallback(Object caller, Object data) {
    GeneralModel.getInstance().setList((GeneralModel) data);
    final var statusCode = "" + GeneralModel.getInstance().response.code;
    final var message    = "" + GeneralModel.getInstance().response.message;
    
    if (statusCode.equalsIgnoreCase("0")) {
      popupBack();
    }
    ToastUtil.getInstance().showToastMsg(getActivity(), message);
  }
  
  /**
   * Builds the single-element list that unLinkIntervention expects: the matched item's id plus its
   * type constant, lowercased.
   */
  private ArrayList<LinkInterventionModel> getEntityIdBasedOnType(Object dataItem) {
    final var entityIdsList    = new ArrayList<LinkInterventionModel>();
    final var linkInterobj = new LinkInterventionModel();
    if (dataItem instanceof CCMEducation) {
      linkInterobj.entityId = ((CCMEducation) dataItem).id;
      linkInterobj.entityType = CCMUtils.EDUCATION.toLowerCase();
    }
    else if (dataItem instanceof CCMGuidelinesModel.CCMGuideLine) {
      linkInterobj.entityId = ((CCMGuidelinesModel.CCMGuideLine) dataItem).id;
      linkInterobj.entityType = CCMUtils.GUIDELINE.toLowerCase();
    }
    else if (dataItem instanceof LabOrder) {
      linkInterobj.entityId = ((LabOrder) dataItem).id;
      linkInterobj.entityType = CCMUtils.LAB.toLowerCase();
    }
    else if (dataItem instanceof CCMRadiology) {
      linkInterobj.entityId = ((CCMRadiology) dataItem).id;
      linkInterobj.entityType = CCMUtils.RADIOLOGY.toLowerCase();
    }
    else if (dataItem instanceof Interventions.MedicationData) {
      linkInterobj.entityId = ((Interventions.MedicationData) dataItem).id;
      linkInterobj.entityType = CCMUtils.MEDICATION.toLowerCase();
    }
    entityIdsList.add(linkInterobj);
    return entityIdsList;
  }
  
  /**
   * Fills a ccm_radiology_item row; each optional row except the practice name is hidden with
   * gone() when its value is empty, so a recycled view does not keep text from an earlier item.
   */
  private void populateRadiologyData(AQuery aQuery, CCMRadiology data) {
  
    if (data.radiologyPracticeName != null && !data.radiologyPracticeName.isEmpty()) {
      aQuery.id(R.id.textViewPracticeName).text(TextUtils.getDifferentFontText("Practice: ", data.radiologyPracticeName));
    }
    // getFormatText normalises the provider name before the emptiness test, while the displayed
    // text uses the raw field.
    var orderProviderName = TextUtils.getFormatText(data.orderingProviderName);
    if (!orderProviderName.isEmpty()) {
      aQuery.id(R.id.textViewProviderName).visible().text(TextUtils.getDifferentFontText("Provider: ", data.orderingProviderName));
    }
    else {
      aQuery.id(R.id.textViewProviderName).gone();
    }
    // Procedures from radiologyData are joined into one comma-separated string; an empty result
    // hides the row.
    var listOfProcedures = RadiologyUtil.getCommaSeparatedProcedures(data.radiologyData);
    if (!listOfProcedures.isEmpty()) {
      aQuery.id(R.id.textViewProcedure).visible().text(listOfProcedures);
    }
    else {
      aQuery.id(R.id.textViewProcedure).gone();
    }
    var date = TextUtils.getFormatText(data.dateTime);
    
    if (!date.isEmpty()) {
      // Converts the stored "yyyy-MM-dd HH:mm:ss" timestamp to the "MM/dd/yyyy" display form.
      date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", data.dateTime);
    }
    // Checked again after reformatting, so the order-date row appears only when the reformatted
    // text is non-empty.
    if (!date.isEmpty()) {
      aQuery.id(R.id.textViewOrderDate).visible().text(TextUtils.getDifferentFontText("Order Date: ", date));
    }
    else {
      aQuery.id(R.id.textViewOrderDate).gone();
    }
    // Health conditions are drawn as chips inside the row's FlowLayout.
    FlowLayout flowLayout = (FlowLayout) aQuery.id(R.id.flowlayout).getView();
    FlowLayoutUtil.setHealthConditions(getActivity(), flowLayout, data.healthConditionList);
  }
  
  /**
   * Builds one section per non-empty list, in a fixed order: education, guidelines, radiology,
   * labs, medication, other interventions. A list that fails isValidList gives no section and no
   * header. For example, two education entries and no labs give a single "Educations" section with
   * two children. Every child keeps its model object in dataItem for later binding and unlinking,
   * and subTitle is always empty.
   */
  private ArrayList<GoalInterventionSection> prepareInterventionData() {
    final var sectionData = new ArrayList<GoalInterventionSection>();
    if (mSelectedIntervention != null) {
      if (ListUtil.isValidList(mSelectedIntervention.education)) {
        final var educationData  = new ArrayList<InterventionChildItem>();
        final var listEducations = mSelectedIntervention.education;
        for (final var education : listEducations) {
          final var childItem = new InterventionChildItem();
          // Education rows are labelled by ordering provider; the row itself is built from
          // dataItem in onBindItemViewHolder.
          childItem.title = education.orderingProviderName;
          // Slugs are lowercased here, which still matches because getInterventionCustomViewType
          // compares with equalsIgnoreCase.
          childItem.titleSlug = CCMUtils.EDUCATION.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = education;
          educationData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        groupItem.groupTitle = "Educations";
        groupItem.childItemData = educationData;
        sectionData.add(groupItem);
      }
      if (ListUtil.isValidList(mSelectedIntervention.guidelines)) {
        final var guidelinesData  = new ArrayList<InterventionChildItem>();
        final var listGuidelines = mSelectedIntervention.guidelines;
        for (final var guideline : listGuidelines) {
          final var childItem = new InterventionChildItem();
          childItem.title = guideline.guidelines;
          childItem.titleSlug = CCMUtils.GUIDELINE.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = guideline;
          guidelinesData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        groupItem.groupTitle = "Guidelines";
        groupItem.childItemData = guidelinesData;
        sectionData.add(groupItem);
      }
      if (ListUtil.isValidList(mSelectedIntervention.radiology)) {
        final var radiologyData  = new ArrayList<InterventionChildItem>();
        final var listRadiology = mSelectedIntervention.radiology;
        for (final var radiology : listRadiology) {
          final var childItem = new InterventionChildItem();
          childItem.title = radiology.radiologyPracticeName;
          childItem.titleSlug = CCMUtils.RADIOLOGY.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = radiology;
          radiologyData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        groupItem.groupTitle = "Radiology";
        groupItem.childItemData = radiologyData;
        sectionData.add(groupItem);
      }
      if (ListUtil.isValidList(mSelectedIntervention.labs)) {
        final var laboratoriesData  = new ArrayList<InterventionChildItem>();
        final var listLaboratories = mSelectedIntervention.labs;
        for (final var laboratory : listLaboratories) {
          final var childItem = new InterventionChildItem();
          childItem.title = laboratory.title;
          childItem.titleSlug = CCMUtils.LAB.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = laboratory;
          laboratoriesData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        // Unlike the other sections, the lab header comes from a string resource.
        groupItem.groupTitle = getString(R.string.lab_order_label);
        groupItem.childItemData = laboratoriesData;
        sectionData.add(groupItem);
      }
      if (ListUtil.isValidList(mSelectedIntervention.medication)) {
        final var medicationsData  = new ArrayList<InterventionChildItem>();
        final var listMedications = mSelectedIntervention.medication;
        for (final var medication : listMedications) {
          final var childItem     = new InterventionChildItem();
          childItem.title = medication.drug;
          childItem.titleSlug = CCMUtils.MEDICATION.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = medication;
          medicationsData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        groupItem.groupTitle = "Medications";
        groupItem.childItemData = medicationsData;
        sectionData.add(groupItem);
      }
      if (ListUtil.isValidList(mSelectedIntervention.otherInterventions)) {
        final var goalOtherIntervData  = new ArrayList<InterventionChildItem>();
        final var listOfData = mSelectedIntervention.otherInterventions;
        for (final var data : listOfData) {
          final var childItem = new InterventionChildItem();
          childItem.title = data.details;
          childItem.titleSlug = CCMUtils.LINK_GOALS_OTHER_INTERVENTION.toLowerCase();
          childItem.subTitle = "";
          childItem.dataItem = data;
          goalOtherIntervData.add(childItem);
        }
        final var groupItem = new GoalInterventionSection();
        // The header uses the constant as written, while the child slug above uses its lowercase
        // form.
        groupItem.groupTitle = CCMUtils.LINK_GOALS_OTHER_INTERVENTION;
        groupItem.childItemData = goalOtherIntervData;
        sectionData.add(groupItem);
      }
    }
    return sectionData;
  }
  
  /**
   * Matches the slug case-insensitively against each intervention constant. Any unmatched slug
   * gives -1, which selects the empty layout and no binding branch. A null slug would throw at the
   * first comparison.
   */
  private int getInterventionCustomViewType(String slug) {
    if (slug.equalsIgnoreCase(CCMUtils.MEDICATION)) {
      return TYPE_MEDICATION;
    }
    if (slug.equalsIgnoreCase(CCMUtils.RADIOLOGY)) {
      return TYPE_RADIOLOGY;
    }
    if (slug.equalsIgnoreCase(CCMUtils.EDUCATION)) {
      return TYPE_EDUCATION;
    }
    if (slug.equalsIgnoreCase(CCMUtils.LAB)) {
      return TYPE_LABS;
    }
    if (slug.equalsIgnoreCase(CCMUtils.GUIDELINE)) {
      return TYPE_GUIDELINES;
    }
    if (slug.equalsIgnoreCase(CCMUtils.LINK_GOALS_OTHER_INTERVENTION)) {
      return TYPE_OTHER_INTERVENTIONS;
    }
    return -1;
  }
  
  /**
   * Adapts the section list to StickyHeaderGridAdapter: sections become headers, and their child
   * items become rows whose view type comes from the child's slug.
   */
  private class InterventionExpandableAdapter extends StickyHeaderGridAdapter {
    private final  LayoutInflater                         mLayoutInflater;
    private final  Context                                mContext;
    private        ArrayList<GoalInterventionSection> mData;
    
    InterventionExpandableAdapter(final Context context, final ArrayList<GoalInterventionSection> list) {
      super();
      mContext = context;
      mData = list;
      mLayoutInflater = LayoutUtil.getLayoutInflater(mContext);
    }
    
    /**
     * Header text for a section; the position is used directly as an index into mData.
     */
    public String getGroup(final int groupPosition) {
      return mData.get(groupPosition).groupTitle;
    }
    
    public InterventionChildItem getChild(final int groupPosition, final int childPosition) {
      return mData.get(groupPosition).childItemData.get(childPosition);
    }
    
    @Override
    public int getSectionCount() {
      return mData.size();
    }
    
    @Override
    public int getSectionItemCount(final int section) {
      // The item count goes through ListUtil.getListCount rather than size() on the child list.
      return ListUtil.getListCount(mData.get(section).childItemData);
    }
    
    @Override
    public int getSectionItemViewType(final int sectionPos, final int childPos) {
      // The view type is recomputed from the child's slug on each call; nothing is cached.
      return getInterventionCustomViewType(getChild(sectionPos, childPos).titleSlug);
    }
    
    @Override
    public boolean isSectionHeaderSticky(final int section) {
      // Every section header stays pinned while its items scroll.
      return true;
    }
    
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(final ViewGroup parent, final int headerType) {
      final var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.enrollment_summary_group_item, parent, false);
      return new InterventionSectionHolder(view);
    }
    
    @Override
    public ItemViewHolder onCreateItemViewHolder(final ViewGroup parent, final int itemViewType) {
      final var inflater = LayoutUtil.getLayoutInflater(parent.getContext());
      int       layoutID;
      // Guidelines and other interventions share ccm_goal_item because both bind the same tvTitle,
      // tvUpdatedName and flowlayout views. An unknown type (-1) inflates the empty layout.
      switch (itemViewType) {
        case TYPE_EDUCATION:
          layoutID = R.layout.education_list_item;
          break;
        case TYPE_RADIOLOGY:
          layoutID = R.layout.ccm_radiology_item;
          break;
        case TYPE_LABS:
          layoutID = R.layout.labslist_item;
          break;
        case TYPE_GUIDELINES:
        case TYPE_OTHER_INTERVENTIONS:
          layoutID = R.layout.ccm_goal_item;
          break;
        case TYPE_MEDICATION:
          layoutID = R.layout.medicationlist_item;
          break;
        default:
          layoutID = R.layout.empty;
      }
      final var     view         = inflater.inflate(layoutID, parent, false);
      return new ChildViewHolder(view);
    }
    
    @Override
    public void onBindHeaderViewHolder(final HeaderViewHolder holder, final int groupPosition) {
      final var headerViewHolder = (InterventionSectionHolder) holder;
      // The title passes through getErxDifferentFontText with an empty prefix.
      headerViewHolder.tvSectionTitle.setText(TextUtils.getErxDifferentFontText("", getGroup(groupPosition)));
    }
    
    @Override
    public void onBindItemViewHolder(final ItemViewHolder holder, final int groupPosition, final int childPosition) {
      final var childViewHolder = (ChildViewHolder) holder;
      final var item            = getChild(groupPosition, childPosition);
      final var slugTitle       = item.titleSlug;
      // This must yield the same type that chose the layout, or the casts and view ids below would
      // refer to the wrong row.
      final var itemType        = getInterventionCustomViewType(slugTitle);
      // Collects education titles as bullet lines. The first title becomes " - A" and later ones
      // are appended as "\n - B", so titles A and B give two lines, each after
      // capitalizeFirstLetterOfEachWord.
      String    educationData   = "";
      switch (itemType) {
        case TYPE_EDUCATION:
          final var education = (CCMEducation) item.dataItem;
          if (ListUtil.isValidList(education.educationData)) {
            for (CCMEducation.EducationData educationData1 : education.educationData) {
              if (educationData.isEmpty()) {
                educationData = " - " + TextUtils.capitalizeFirstLetterOfEachWord(educationData1.title);
              }
              else {
                educationData += "\n - " + TextUtils.capitalizeFirstLetterOfEachWord(educationData1.title);
              }
            }
          }
          childViewHolder.mAQuery.id(R.id.textViewEducationTitle).text(educationData);
          // The subtitle is only written when a provider name exists.
          if (education.orderingProviderName != null) childViewHolder.mAQuery.id(R.id.textViewSubtitle).text(TextUtils.getDifferentFontText("Provider: ", education.orderingProviderName));
          break;
        case TYPE_RADIOLOGY:
          final var radiology = (CCMRadiology) item.dataItem;
          populateRadiologyData(childViewHolder.mAQuery, radiology);
          break;
        case TYPE_MEDICATION:
          final var medication = (Interventions.MedicationData) item.dataItem;
          
          if (TextUtils.isValidValues(medication.drug)) {
            childViewHolder.mAQuery.id(R.id.med_title).text(medication.drug);
          }
          if (TextUtils.isValidValues(medication.strength)) {
            childViewHolder.mAQuery.id(R.id.med_summary).visible().text(TextUtils.getDifferentFontText("" + "Strength: ", medication.strength));
          }
          // The created-by line of the medication layout is always hidden in this list.
          childViewHolder.mAQuery.id(R.id.med_createdby).gone();
          break;
        case TYPE_LABS:
          final var labOrder = (LabOrder) item.dataItem;
          var       orderNo  = labOrder.orderNumber;
          // The order number is appended directly to the label text.
          childViewHolder.mAQuery.id(R.id.lab_title).text(getString(R.string.lab_order_no_label) + orderNo);
          // Hidden first and shown again only when a name exists, so a recycled row never keeps
          // the previous lab's name.
          childViewHolder.mAQuery.id(R.id.lab_orderedBy).gone();
          if (TextUtils.isValidValues(labOrder.created_by_name)) {
            childViewHolder.mAQuery.id(R.id.lab_orderedBy).visible().text(TextUtils.getDifferentFontText(getString(R.string.lab_order_by) + Constants.COLON + " ", labOrder.created_by_name));
          }
          
          if (TextUtils.isValidValues(labOrder.created)) {
            var date = labOrder.created;
            // Same conversion as for radiology, from "yyyy-MM-dd HH:mm:ss" to "MM/dd/yyyy".
            date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", date);
            childViewHolder.mAQuery.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText(getString(R.string.lab_when_label) + Constants.COLON + " ", date));
          }
          else
            childViewHolder.mAQuery.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText(getString(R.string.lab_when_label) + Constants.COLON + " ", "N/A"));
          // This block writes tvLabDate again after the date branch above: with the
          // comma-separated test names in black when observations exist, and with empty text
          // otherwise.
          if (ListUtil.isValidArrayList(labOrder.LabObservations)) {
            childViewHolder.mAQuery.id(R.id.tvLabDate).textColor(getResources().getColor(com.zaltero.sdk.R.color.black));
            childViewHolder.mAQuery.id(R.id.tvLabDate).text(LabsUtil.getCommaSeperatedTests(labOrder, true));
          }
          else {
            childViewHolder.mAQuery.id(R.id.tvLabDate).text("");
          }
          break;
        case TYPE_GUIDELINES:
          final var guideline = (CCMGuidelinesModel.CCMGuideLine) item.dataItem;
          if (TextUtils.isValidValues(guideline.guidelines)) {
            childViewHolder.mAQuery.id(R.id.tvTitle).text(guideline.guidelines);
          }
          // Hidden by default and shown only when a created date exists, for the same recycling
          // reason as the lab rows.
          childViewHolder.mAQuery.id(R.id.tvUpdatedName).gone();
          if (TextUtils.isValidValues(guideline.created)) {
            String createdDate = guideline.created;
            // getDisplayDateF converts the stored created value for display next to the creator's
            // name.
            createdDate = DateTimeUtil.getDisplayDateF(createdDate);
            childViewHolder.mAQuery.id(R.id.tvUpdatedName).visible().text(guideline.created_by_name + " - " + createdDate);
          }
          final var flowLayout1 = (FlowLayout) childViewHolder.mAQuery.id(R.id.flowlayout).getView();
          FlowLayoutUtil.setHealthConditions(getActivity(), flowLayout1, guideline.healthData);
          break;
        case TYPE_OTHER_INTERVENTIONS:
          final var intervention = (CCMOtherIntervention) item.dataItem;
          if (TextUtils.isValidValues(intervention.details)) {
            childViewHolder.mAQuery.id(R.id.tvTitle).text(intervention.details);
          }
          childViewHolder.mAQuery.id(R.id.tvUpdatedName).gone();
          if (TextUtils.isValidValues(intervention.created)) {
            String createdDate = intervention.created;
            createdDate = DateTimeUtil.getDisplayDateF(createdDate);
            childViewHolder.mAQuery.id(R.id.tvUpdatedName).visible().text(intervention.created_by_name + " - " + createdDate);
          }
          final var flowLayout = (FlowLayout) childViewHolder.mAQuery.id(R.id.flowlayout).getView();
          FlowLayoutUtil.setHealthConditions(getActivity(), flowLayout, intervention.healthData);
          break;
      }
      // Attached on every bind, so it replaces the listener of a recycled view. The group and
      // child positions captured here identify the item to unlink. Returning true consumes the
      // long press.
      holder.itemView.setOnLongClickListener(v -> {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, getString(R.string.lab_delete_intervention_confirm_msg), new DialogOptionCallBack() {
          @Override
          public void passClickedPosition(int position) {
            // Only dialog option 0 sends the unlink request; any other choice closes the dialog
            // with no request.
            if (position == 0) {
              // The item's dataItem is converted to the entity id and type list; the CallBack
              // pairs this fragment with deleteItemCallback, which handles the response.
              new CCMService(getActivity()).unLinkIntervention(mSelectedGoalId, getEntityIdBasedOnType(getChild(groupPosition, childPosition).dataItem), new CallBack(GoalInterventionFragment.this, "deleteItemCallback"), true);
              
            }
          }
        });
        return true;
      });
    }
  }
  
  /**
   * Header holder for enrollment_summary_group_item, keeping the title view looked up once in the
   * constructor.
   */
  private class InterventionSectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
    TextView tvSectionTitle;
    
    InterventionSectionHolder(final View view) {
      super(view);
      tvSectionTitle = (TextView) view.findViewById(R.id.tvHeaderTitle);
    }
  }
  
  /**
   * Row holder whose AQuery, built over the inflated row, lets binding code set views by id on
   * whichever layout the view type chose.
   */
  private class ChildViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
  AQuery mAQuery;
  
  ChildViewHolder(final View view) {
    super(view);
    mAQuery = new AQuery(getAct(), view);
  }
}
}
