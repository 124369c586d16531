/*
 * Turns the care-plan data held by the AWVCarePlanModel singleton into a list of titled sections,
 * and fills the row views for each kind of item in those sections. prepareAWVCarePlanData reads
 * getInstance().response.data and adds up to six GoalInterventionSection entries in a fixed order:
 * goals, barriers, labs, radiology, education, then other interventions. Each child item keeps its
 * source model in dataItem, and these are the same model types the populate methods accept. Each
 * populate method takes an AQuery wrapping an already inflated row plus one model, and sets text,
 * visibility, listeners and drawables on ids inside that row. Most fields are hidden first and
 * shown only when their value passes a check, so each field ends in a state chosen by the current
 * call.
 */
package fragments.AWV.careplan;

import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.AWV.models.AWVCarePlanModel;
import fragments.CCM.Interventions.models.CCMEducation;
import fragments.CCM.Interventions.models.CCMOtherIntervention;
import fragments.CCM.Interventions.models.CCMOtherInterventionModel;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.CCM.goal.models.GoalInterventionSection;
import fragments.CCM.goal.models.InterventionChildItem;

import java.util.ArrayList;

import models.CCMGoalsModel;
import models.CarePlanModel;
import models.Labs.LabOrder;

import org.evsarix.carecinch.R;

import util.utilities.BarrierUtil;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

/**
 * Stateless helper: every member is static and reads either its arguments or the shared
 * AWVCarePlanModel and CCMGoalsModel singletons.
 */
public class AWVCarePlanDataUtil {

    /*--------Prepare data to loop in view:
                    1. Goal Data
                    2. Barrier Data
                    3. Lab Order
                    4. Radiology
                    5. Education
                    6. Other Intervention
        ---------------------------------------------------------------------------------------------*/
    public static ArrayList<GoalInterventionSection> prepareAWVCarePlanData() {
        // The order of the add calls below fixes the order of the sections. When no check passes,
        // the method returns this list empty, never null.
        ArrayList<GoalInterventionSection> goalInterventionSectionList = new ArrayList<>();
        ArrayList<InterventionChildItem> otherInterventionItems = new ArrayList<>();

        // Only sections 1 to 4 depend on this overall check. The education and other-intervention
        // blocks sit outside it, so those two sections can still be added when isValidData is
        // false.
        if (AWVCarePlanModel.getInstance().isValidData()) {
            /*---1.  GOALS DATA-----*/
            if (AWVCarePlanModel.getInstance().isValidGoalData()) {
                ArrayList<InterventionChildItem> childItems = new ArrayList<>();
                // Goals are nested, with each wrapper holding its own list, and they are flattened
                // into a single Goals section. For example, wrappers holding 2 and 3 goals give
                // one section with 5 children.
                for (AWVCarePlanModel.GoalData goalWrapper : AWVCarePlanModel.getInstance().response.data.goals) {
                    for (CCMGoalsModel.CCMGoal child : goalWrapper.goals) {
                        InterventionChildItem childItem = new InterventionChildItem();
                        childItem.title = child.goals;
                        // The slug is the section's own group title lower-cased, so a child's slug
                        // matches its section's groupTitle apart from case.
                        childItem.titleSlug = CCMUtils.GOALS.toLowerCase();
                        childItem.subTitle = "";
                        // Keeps the CCMGoal itself, which is the type populateGoalData takes.
                        childItem.dataItem = child;
                        childItems.add(childItem);
                    }
                }
                GoalInterventionSection interventionSection = new GoalInterventionSection();
                interventionSection.groupTitle = CCMUtils.GOALS;
                interventionSection.childItemData = childItems;
                goalInterventionSectionList.add(interventionSection);
            }

            /*---2.    BARRIERS DATA-----*/
            if (AWVCarePlanModel.getInstance().isValidBarrierDataData()) {
                ArrayList<InterventionChildItem> childItems = new ArrayList<>();
                // Barriers are a flat list, so there is one child per barrier in response order.
                for (CarePlanModel.CCMBarriers child : AWVCarePlanModel.getInstance().response.data.barriers) {
                    InterventionChildItem childItem = new InterventionChildItem();
                    childItem.title = child.barrierTitle;
                    childItem.titleSlug = CCMUtils.BARRIERS.toLowerCase();
                    childItem.subTitle = "";
                    childItem.dataItem = child;
                    childItems.add(childItem);
                }
                GoalInterventionSection interventionSection = new GoalInterventionSection();
                interventionSection.groupTitle = CCMUtils.BARRIERS;
                interventionSection.childItemData = childItems;
                goalInterventionSectionList.add(interventionSection);
            }

            /*---3.    LAB ORDER DATA-----*/
            if (AWVCarePlanModel.getInstance().isValidLabData()) {
                ArrayList<InterventionChildItem> childItems = new ArrayList<>();
                for (LabOrder child : AWVCarePlanModel.getInstance().response.data.labs) {
                    InterventionChildItem childItem = new InterventionChildItem();
                    // Lab children are titled with the order's title. The whole LabOrder is kept
                    // in dataItem for populateLabOrderData.
                    childItem.title = child.title;
                    childItem.titleSlug = CCMUtils.LAB.toLowerCase();
                    childItem.subTitle = "";
                    childItem.dataItem = child;
                    childItems.add(childItem);
                }
                GoalInterventionSection interventionSection = new GoalInterventionSection();
                interventionSection.groupTitle = CCMUtils.LAB;
                interventionSection.childItemData = childItems;
                goalInterventionSectionList.add(interventionSection);
            }


            /*----4. RADIOLOGY----*/
            if (AWVCarePlanModel.getInstance().isValidRadiologyData()) {
                ArrayList<InterventionChildItem> childItems = new ArrayList<>();
                for (CCMRadiology child : AWVCarePlanModel.getInstance().response.data.radiology) {
                    InterventionChildItem childItem = new InterventionChildItem();
                    // A radiology child is titled with the practice name, not with the procedure.
                    childItem.title = child.radiologyPracticeName;
                    childItem.titleSlug = CCMUtils.RADIOLOGY.toLowerCase();
                    childItem.subTitle = "";
                    childItem.dataItem = child;
                    childItems.add(childItem);
                }
                GoalInterventionSection interventionSection = new GoalInterventionSection();
                interventionSection.groupTitle = CCMUtils.RADIOLOGY;
                interventionSection.childItemData = childItems;
                goalInterventionSectionList.add(interventionSection);
            }
        }

        /*----5. EDUCATIONS----*/
        if (AWVCarePlanModel.getInstance().isValidEducationDataData()) {
            ArrayList<InterventionChildItem> childeItems = new ArrayList<>();
            for (CCMEducation child : AWVCarePlanModel.getInstance().response.data.education) {
                InterventionChildItem item = new InterventionChildItem();
                // An education child is titled with the ordering provider's name, which matches
                // what populateEducationData puts in its header.
                item.title = child.orderingProviderName;
                item.titleSlug = CCMUtils.EDUCATION.toLowerCase();
                item.subTitle = "";
                item.dataItem = child;
                childeItems.add(item);
            }

            GoalInterventionSection interventionSection = new GoalInterventionSection();
            interventionSection.groupTitle = CCMUtils.EDUCATION;
            interventionSection.childItemData = childeItems;
            goalInterventionSectionList.add(interventionSection);
        }


        /*----6.  OTHER INTERVENTION----*/
        if (AWVCarePlanModel.getInstance().isValidOtherInterventionData()) {
            ArrayList<InterventionChildItem> childItems = new ArrayList<>();
            // Other interventions are grouped by type, and they are flattened to one child per
            // inner intervention. For example, a group whose type is Diet with 2 interventions
            // yields 2 children, both titled Diet, each with its own details as subtitle.
            for (CCMOtherInterventionModel.InterventionData child : AWVCarePlanModel.getInstance().response.data.otherInterventions) {
                for (CCMOtherIntervention otherChild : child.interventions) {
                    InterventionChildItem childItem = new InterventionChildItem();
                    childItem.title = child.type;
                    childItem.titleSlug = CCMUtils.LINK_GOALS_OTHER_INTERVENTION.toLowerCase();
                    childItem.subTitle = otherChild.details;
                    // Holds the inner CCMOtherIntervention rather than its group, matching
                    // populateOtherInterventionData's parameter.
                    childItem.dataItem = otherChild;
                    childItems.add(childItem);
                }
            }
            GoalInterventionSection interventionSection = new GoalInterventionSection();
            interventionSection.groupTitle = CCMUtils.LINK_GOALS_OTHER_INTERVENTION;
            interventionSection.childItemData = childItems;
            goalInterventionSectionList.add(interventionSection);
        }
        return goalInterventionSectionList;
    }

    /*--------BARRIER, RADIOLOGY AND LAB ORDER VIEWS ARE FILLED THROUGH FOLLOWING METHODS--------*/
    public static void populateBarrierData(FragmentActivity currentActivity, AQuery parentView, CarePlanModel.CCMBarriers model) {
        // The title is written only when present; with no else branch, tvTitle keeps whatever text
        // it already had.
        if (model.barrierTitle != null && !model.barrierTitle.isEmpty()) {
            parentView.id(R.id.tvTitle).text(TextUtils.capitalizeFirstLetterOfEachWord(model.barrierTitle));
        }

        /*----ASSOCIATED HEALTH CONDITIONS----*/
        FlowLayout layout = (FlowLayout) parentView.id(R.id.flowlayout).getView();
        // The barrier's associated conditions are rendered into the row's FlowLayout by
        // FlowLayoutUtil.
        FlowLayoutUtil.setHealthConditions(currentActivity, layout, model.associatedConditions);

        TextView dateTextView = parentView.id(R.id.tvDate).getTextView();
        // The date line needs a non-empty created and a non-null created_by. An empty created_by
        // still passes, and the line then starts with " - ".
        if (model.created != null && !model.created.isEmpty() && model.created_by != null) {
            dateTextView.setVisibility(View.VISIBLE);
            // Reorders a yyyy-MM-dd value into MM/dd/yyyy, so the year moves from first to last.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", model.created);
            dateTextView.setText(model.created_by + " - " + date);
        } else {
            dateTextView.setVisibility(View.GONE);
        }
    }


    public static void populateRadiologyData(FragmentActivity currentActivity, AQuery parentView, CCMRadiology model) {

        //1.Practice name----2.ProviderName----3.Procedure ----4.Order Date---5.Health Condition

        /*--------ASSIGN PRACTICE NAME--------------------*/
        if (model.radiologyPracticeName != null && !model.radiologyPracticeName.isEmpty()) {
            // The practice line is set only when a name exists. Unlike the lines below it, it is
            // never hidden.
            CharSequence text = TextUtils.getDifferentFontText("Practice: ", model.radiologyPracticeName);
            parentView.id(R.id.textViewPracticeName).text(text);
        }


        /*-----ASSIGN PROVIDER NAME-------------------*/
        String providerName = TextUtils.getFormatText(model.orderingProviderName);
        // Emptiness is tested on the getFormatText result, but the raw orderingProviderName is
        // what is displayed.
        if (!providerName.isEmpty()) {
            CharSequence text = TextUtils.getDifferentFontText("Provider: ", model.orderingProviderName);
            parentView.id(R.id.textViewProviderName).visible().text(text);
        } else {
            parentView.id(R.id.textViewProviderName).gone();
        }

        /*-----ASSIGN PROCEDURE----------------*/
        String procedures = RadiologyUtil.getCommaSeparatedProcedures(model.radiologyData);
        if (!procedures.isEmpty()) {
            parentView.id(R.id.textViewProcedure).visible().text(procedures);
        } else {
            parentView.id(R.id.textViewProcedure).gone();
        }

        /*-----ASSIGN ORDER DATE----------------*/
        String date = "";
        if (!TextUtils.getFormatText(model.dateTime).isEmpty()) {
            // The input pattern includes a time of day, but the output keeps only the date part.
            date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", model.dateTime);
        }
        if (!date.isEmpty()) {
            CharSequence text = TextUtils.getDifferentFontText("Order Date: ", date);
            parentView.id(R.id.textViewOrderDate).visible().text(text);
        } else {
            parentView.id(R.id.textViewOrderDate).gone();
        }

        /*----ASSOCIATED HEALTH CONDITIONS----*/
        FlowLayout layout = (FlowLayout) parentView.id(R.id.flowlayout).getView();

        FlowLayoutUtil.setHealthConditions(currentActivity, layout, model.healthConditionList);
    }

    public static void populateLabOrderData(FragmentActivity currentActivity, AQuery parentView, LabOrder labOrder) {
        // "N/A" is written first and overwritten only by a valid title, so the title view never
        // keeps text from an earlier fill.
        parentView.id(R.id.lab_title).text("N/A");
        if (TextUtils.isValidValues(labOrder.title)) {
            parentView.id(R.id.lab_title).text(TextUtils.getErxFormatTextNA(labOrder.title));
        }

        // Same default-then-overwrite pattern, applied to the "When: " line.
        parentView.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText("When: ", "N/A"));
        if (TextUtils.isValidValues(labOrder.created)) {
            // created carries a time, and only the MM/dd/yyyy date is shown.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", labOrder.created);
            parentView.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText("When: ", date));
        }



        // Same default-then-overwrite pattern, applied to the "Ordered By: " line.
        parentView.id(R.id.lab_orderedBy).text(TextUtils.getDifferentFontText("Ordered By: ", "N/A"));
        if (TextUtils.isValidValues(labOrder.created_by_name)) {
            parentView.id(R.id.lab_orderedBy).text(TextUtils.getDifferentFontText("Ordered By: ", labOrder.created_by_name));
        }

        // The ordered-by line is decided again below. A null or empty created_by_name hides the
        // view, so the "N/A" text set above is not seen in that case.
        String approvedBy = "";
        if (labOrder.created_by_name != null && !labOrder.created_by_name.isEmpty()) {
            approvedBy = labOrder.created_by_name;
        }

        if (!approvedBy.isEmpty()) {
            // When a name is present, the same text is set again and the view is made visible.
            // This undoes a gone() from an earlier fill of the same row.
            parentView.id(R.id.lab_orderedBy).visible().text(TextUtils.getDifferentFontText("Ordered By: ", approvedBy));
        } else {
            parentView.id(R.id.lab_orderedBy).gone();
        }
    }

	/*
	 * ----FILLS THE VIEW THAT DISPLAYS AN EDUCATION ITEM: PROVIDER NAME, EDUCATION
	 * ROWS, ORDER DATE AND SIGNED STATE----------------
	 */
    public static void populateEducationData(final FragmentActivity currentActivity, AQuery parentView, 
                                             final CCMEducation educationModel) {
        
        // These three text views and the panel are looked up once, then reused throughout the
        // method.
        TextView tvTitle = parentView.id(R.id.textViewHeaderTitle).getTextView();
        TextView tvSubTitle = parentView.id(R.id.textViewSubtitle).getTextView();
        TextView tvOrderDate = parentView.id(R.id.textViewOrderDate).getTextView();

        LinearLayout educationPanel = (LinearLayout) parentView.id(R.id.llEducationDataPanel).getView();

        // The header is set only when the provider name is valid; otherwise it keeps its previous
        // text.
        if (TextUtils.isValidValues(educationModel.orderingProviderName)) {
            tvTitle.setText(educationModel.orderingProviderName);
        }

        // The panel is cleared before rows are added, so filling the same view twice does not
        // stack duplicate rows.
        if (educationPanel.getChildCount() > 0) {
            educationPanel.removeAllViews();
        }

        // Each education entry appends three views to the panel: a title, a spacer and a
        // FlowLayout of conditions.
        for (CCMEducation.EducationData educationData : educationModel.educationData) {
            addNewEducationDataRow(currentActivity, educationPanel, educationData);
        }

        // The subtitle is always cleared here.
        tvSubTitle.setText(Html.fromHtml(""));

        // Converted without a validity check first. The order date is shown as whatever
        // getFormattedDate returns for dateTime.
        String orderDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", educationModel.dateTime);
        tvOrderDate.setText(orderDate);


        // A signed item gets the approved icon left of the date. Otherwise all compound drawables
        // are cleared, so an icon from an earlier fill does not remain.
        if (AWVUtil.isValueTrue(educationModel.signed)) {
            int drawableID = R.drawable.approved;
            tvOrderDate.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
        } else {
            tvOrderDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }


    /**
     * Builds one education row in code and appends it to parentPanel. It is called once per
     * EducationData by populateEducationData.
     */
    public static void addNewEducationDataRow(final FragmentActivity currentActivity, 
                                              LinearLayout parentPanel,
                                              final CCMEducation.EducationData model) {
        // With a null activity nothing is added, so the panel gets no row for this entry.
        if (currentActivity != null) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(currentActivity);

            // Both dimensions wrap content, so the text view is only as wide as its title.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            TextView textView = new TextView(currentActivity);
            // 16sp scales with the user's font-size setting because the unit is COMPLEX_UNIT_SP.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(params1);

            // With a valid link, the title is styled by makeTextHypeLink and a tap opens
            // model.link through Util.openLinkIntoBrowser. Without one, the title is plain text
            // with no click handler.
            if (TextUtils.isValidValues(model.link)) {
                TextUtils.makeTextHypeLink(textView, TextUtils.capitalizeFirstLetterOfEachWord(model.title));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.openLinkIntoBrowser(currentActivity, model.link);
                    }
                });
            } else {
                textView.setText(TextUtils.capitalizeFirstLetterOfEachWord(model.title));
            }

            parentPanel.addView(textView);

            //---ADD DIVIDER-----
            View dividerView = new View(currentActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
            int color = 0x00000000;
            dividerView.setBackgroundColor(color);
            dividerView.setLayoutParams(params);
            parentPanel.addView(dividerView);


            //----ADD HEALTH CONDITION LIST----
            View view = inflater.inflate(R.layout.custom_flow_layout, null);
            parentPanel.addView(view);

            FlowLayout flowLayout = (FlowLayout)view;
            FlowLayoutUtil.setHealthConditions(currentActivity, flowLayout, model.healthConditionList);
        }
    }


    /*------FILLS THE VIEWS THAT DISPLAY "GOAL" AND "OTHER INTERVENTION" ITEMS-------*/
    public static void populateGoalData(final FragmentActivity currentActivity, AQuery parentView,final CCMGoalsModel.CCMGoal child) {

        /*---TITLE---*/
        parentView.id(R.id.tvTitle).gone();
        if (TextUtils.isValidValues(child.goals)) {
            parentView.id(R.id.tvTitle).visible();
            parentView.id(R.id.tvTitle).text(TextUtils.capitalizeFirstLetterOfEachWord(child.goals));
        }

        /*-----GOAL TYPE-----*/
        parentView.id(R.id.tvGoalType).gone();
        if (TextUtils.isValidValues(child.goalType)) {
            parentView.id(R.id.tvGoalType).visible();
            parentView.id(R.id.tvGoalType).text(TextUtils.getDifferentFontText("Type: ", child.goalType));
        }

        /*---DUE DATE---*/
            parentView.id(R.id.goalDate).gone();
        if (TextUtils.isValidValues(child.due_date)) {
            // The due date is stored as yyyy-MM-dd. The row appears only if the converted text is
            // non-empty.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", child.due_date);
            if (!date.isEmpty()) {
                parentView.id(R.id.goalDate).text(TextUtils.getDifferentFontText("Goal Date: ", date));
                parentView.id(R.id.goalDate).visible();
                
            }
        }

        /*---POTENTIAL BARRIER---*/

        parentView.id(R.id.potentialBarrierLL).gone();

        if (TextUtils.isValidValues(child.potential_barrier_name)) {
            parentView.id(R.id.potentialBarrierLL).visible();
            // The barrier text shown is what BarrierUtil.getBarrierText derives from the name.
            parentView.id(R.id.potentialBarrierText).text(BarrierUtil.getBarrierText(child.potential_barrier_name));
        }

        /*------LAB CODES-------------------*/
        parentView.id(R.id.labCodesText).gone();

        // Whether codes exist is decided by the CCMGoalsModel singleton's check on this goal, not
        // by a local null test.
        if (CCMGoalsModel.getInstance().isValidLabCodeData(child)) {
            parentView.id(R.id.labCodesText).visible();
            String labCodes = "";

            // Each code gets its own line prefixed by an em dash and a space. For example, codes A
            // and B produce "— A", a newline, then "— B".
            for (IcdCodeSearchModel model : child.goalLabCodes) {
                if (labCodes.isEmpty())
                    labCodes = "\u2014 " + model.code;
                else
                    labCodes += "\n\u2014 " + model.code;
            }

            parentView.id(R.id.labCodesText).text(labCodes);

        }

        //COMPLETED
        parentView.id(R.id.tvProgressPercentage).gone();
        // Progress is shown as completed plus a percent sign.
        if (TextUtils.isValidValues(child.completed)) {
            parentView.id(R.id.tvProgressPercentage).visible();
            parentView.id(R.id.tvProgressPercentage).text(TextUtils.getDifferentFontText("Progress: ", child.completed + "%"));

            // Only the exact string "100" adds the approved icon on the right side. A value such
            // as "100.0" does not match.
            if (child.completed.equalsIgnoreCase("100")) {
                parentView.id(R.id.tvProgressPercentage).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.approved, 0);
            }
        }

        //COMMENTS
        parentView.id(R.id.commentsImgView).gone();
        if (!TextUtils.getFormatText(child.progressComments).isEmpty()) {
            parentView.id(R.id.commentsImgView).visible();
            // The listener is cleared and then set again, so the view holds only this goal's
            // handler.
            parentView.id(R.id.commentsImgView).getView().setOnClickListener(null);
            parentView.id(R.id.commentsImgView).getView().setOnClickListener(view -> {
                // The check runs again at click time against the same child, so an empty comment
                // opens no dialog.
                if (!TextUtils.getFormatText(child.progressComments).isEmpty()) {
                    DialogUtil.showInformationDialog(currentActivity, "Comments", child.progressComments, null);
                }
            });
        }
        //----UPDATED-----
        parentView.id(R.id.tvUpdatedName).gone();
        if (child.updated != null && !child.updated.isEmpty()) {
            parentView.id(R.id.tvUpdatedName).visible();
            // The updated date is formatted as yyyy-MM-dd and shown after updated_by_name.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", child.updated);
            parentView.id(R.id.tvUpdatedName).text(child.updated_by_name + " - " + date);
        }

        //VITAL NAME
        parentView.id(R.id.tvVitalName).gone();
        // The vital name shows only for goals whose type is "Vitals", ignoring case, even if
        // vitalName is set on other goal types.
        if (TextUtils.isValidValues(child.vitalName) && "Vitals".equalsIgnoreCase(child.goalType)) {
            parentView.id(R.id.tvVitalName).visible();
            parentView.id(R.id.tvVitalName).text(TextUtils.getDifferentFontText("Vital Name: ", child.vitalName));
        }

        //CURRENT VALUE
        parentView.id(R.id.tvCurrentVal).gone();
        if (!TextUtils.isNotPositiveDouble(child.currentValue)) {
            // Concatenating with "" turns valueUnit into a String for the text below.
            String unit = child.valueUnit + "";
            parentView.id(R.id.tvCurrentVal).visible();
            parentView.id(R.id.tvCurrentVal).text(TextUtils.getDifferentFontText("Current Value: ", TextUtils.removeDecimalExtra(child.currentValue) + " " + unit));
        }

        //TARGET VALUE
        parentView.id(R.id.tvTargetVal).gone();
        // The target row needs both a condition and a value that passes isNotPositiveDouble. A
        // second value, if it also passes, is appended after " & ". For example, condition
        // "between" with values that removeDecimalExtra renders as 70 and 130, and unit mg/dL,
        // shows "between 70 & 130 mg/dL".
        if (TextUtils.isValidValues(child.targetValueCondition) && !TextUtils.isNotPositiveDouble(child.targetValue)) {
            String targetValue = child.targetValueCondition + " " + TextUtils.removeDecimalExtra(child.targetValue);
            if (!TextUtils.isNotPositiveDouble(child.targetValue1)) {
                targetValue += " & " + TextUtils.removeDecimalExtra(child.targetValue1);
            }
            String unit = " " + child.valueUnit;
            parentView.id(R.id.tvTargetVal).visible();
            parentView.id(R.id.tvTargetVal).text(TextUtils.getDifferentFontText("Target Value: ", targetValue + unit));
        }

        // The intervention button is always hidden in this row.
        parentView.id(R.id.btnIntervention).gone();

        FlowLayout layout = (FlowLayout) parentView.id(R.id.flowlayout).getView();
        // Health-condition chips come from associatedConditionsList, not from the goal's lab
        // codes.
        FlowLayoutUtil.setHealthConditions(currentActivity, layout, child.associatedConditionsList);

        // tvLabDate is always set to "When: N/A", whatever the goal's own dates are.
        parentView.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText("When: ", "N/A"));

    }

    /**
     * Fills the same kind of row as populateGoalData, using an other-intervention item. Goal-only
     * fields are not touched here.
     */
    public static void populateOtherInterventionData(final FragmentActivity currentActivity, AQuery parentView,final CCMOtherIntervention child) {

        /*---TITLE---*/
        parentView.id(R.id.tvTitle).gone();
        // The title comes from details, which is also the child's subtitle in
        // prepareAWVCarePlanData.
        if (TextUtils.isValidValues(child.details)) {
            parentView.id(R.id.tvTitle).visible();
            parentView.id(R.id.tvTitle).text(TextUtils.capitalizeFirstLetterOfEachWord(child.details));
        }


        parentView.id(R.id.tvOtherInterventionType).gone();
        // Type is hidden first and shown only when valid, as in populateGoalData.
        if (TextUtils.isValidValues(child.type)) {
            parentView.id(R.id.tvOtherInterventionType).visible();
            parentView.id(R.id.tvOtherInterventionType).text(TextUtils.getDifferentFontText("Type: ", child.type));
        }

        //----UPDATED-----
        parentView.id(R.id.tvUpdatedName).gone();
        // The Updated line here is built from created and created_by_name, formatted from
        // yyyy-MM-dd.
        if (TextUtils.isValidValues(child.created))  {
            parentView.id(R.id.tvUpdatedName).visible();
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", child.created);
            parentView.id(R.id.tvUpdatedName).text(child.created_by_name + " - " + date);
        }

        // As in the goal row, the intervention button is always hidden.
        parentView.id(R.id.btnIntervention).gone();


        FlowLayout layout = (FlowLayout) parentView.id(R.id.flowlayout).getView();

        // Conditions come from this intervention's healthData list.
        FlowLayoutUtil.setHealthConditions(currentActivity, layout, child.healthData);

        // Always shows "When: N/A", as the goal row does.
        parentView.id(R.id.tvLabDate).text(TextUtils.getDifferentFontText("When: ", "N/A"));

    }
}
