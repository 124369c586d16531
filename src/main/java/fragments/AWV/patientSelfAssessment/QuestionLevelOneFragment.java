/*
 * Shows one section of the patient self-assessment questionnaire as an expandable list, with
 * sub-sections as groups and questions as children, and posts the selected answers to the server.
 * On view creation the section is taken from the shared AssessmentQuestionnaireModel singleton, or
 * fetched when that holds no valid data, and setListAdapter builds the rows shown. The option
 * selection flags live in that singleton and are read and written by the option views, reset,
 * scoring and both save paths. The adapter keeps its own list, which can be a trimmed or cloned
 * subset of it. Saving reads the score text and colour that calculateScore last wrote into
 * tvScoring.
 */
package fragments.AWV.patientSelfAssessment;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.patientSelfAssessment.listeners.OnScoreUpdateListener;
import fragments.AWV.patientSelfAssessment.listeners.QuestionOptionClickEventListener;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel.Option;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel.Question;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel.SubSection;
import fragments.AWV.services.PatientAssessmentService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.utils.CalculateScoreUtil;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;
import fragments.CareStream.ImageDialogFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Fragment for the first level of questions; answers that carry a dependentList open a
 * QuestionLevelTwoFragment for those dependent questions.
 */
public class QuestionLevelOneFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String SECTION_SLUG_KEY = "section_slug_key";
    private static final String IS_EDIT_KEY = "is_edit_key";
    private static final String IS_REVIEWED_KEY = "is_reviewed";
    /**
     * Compared with sectionSlug to route clicks and saves to the opioid-specific logic, and with
     * the loaded slug to pick the opioid list-building path.
     */
    private static final String OPIOID_TEST_SLUG = "opioid_test";
    /**
     * Sent to the questionnaire fetch and matched against the known section names in
     * setListAdapter to choose the review layout.
     */
    private String sectionSlug = "";
    /**
     * Switches the save button between "Update" and "Save", is sent as is_saved "1" or "0", and
     * lets answered show-link and opioid sections open fully expanded.
     */
    private boolean isFormEdit = false;
    private ExpandableListView mQuestionnaireLV;
    private QuestionnaireListAdapter mQuestionnaireListAdapter;
    /**
     * Set by an option's comment click; modifyOpioidFormData treats it like edit mode, so a
     * rebuild after a comment keeps the opioid sub-sections that the first answer revealed.
     */
    private boolean fromComment = false;
    private String isReviewed = "";
    private SelfAssessmentUtil mSelfAssessmentUtil;
    /**
     * Used only to save answers, while mAssessmentService loads the question list; onCreate builds
     * both.
     */
    private PatientAssessmentService mPatientAssessmentService;
    /**
     * Holds the displayed score as its text and the score colour string as its tag, both written
     * by calculateScore and read when building result_statement.
     */
    private TextView tvScoring;
    /**
     * Decides where the encounter id comes from and whether the AWV wizard stepper is updated
     * after a successful save.
     */
    private String mNavigationDirection = "";

    // region Initialization
    public static QuestionLevelOneFragment newInstance(String slug,
            boolean isEdit, String isReviewed, String direction) {
        // Everything goes into the arguments Bundle, so onCreate can read the values back from
        // getArguments().
        QuestionLevelOneFragment questionFragment = new QuestionLevelOneFragment();
        Bundle args = new Bundle();
        args.putString(SECTION_SLUG_KEY, slug);
        args.putBoolean(IS_EDIT_KEY, isEdit);
        args.putString(IS_REVIEWED_KEY, isReviewed);
        args.putString(CCMUtils.DIRECTION_KEY, direction);
        questionFragment.setArguments(args);
        return questionFragment;
    }

    /**
     * Reads the arguments that newInstance stored. If the fragment is created without them,
     * getArguments() returns null and these reads throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAssessmentService = new PatientAssessmentService(getActivity());
        sectionSlug = getArguments().getString(SECTION_SLUG_KEY);
        isFormEdit = getArguments().getBoolean(IS_EDIT_KEY);
        isReviewed = getArguments().getString(IS_REVIEWED_KEY);
        mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        mPatientAssessmentService = new PatientAssessmentService(getActivity());
        mSelfAssessmentUtil = new SelfAssessmentUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment_questionnaire,
                container, false);
    }

    /**
     * mAQuery must exist before initViews looks up views, and the list view must be bound before
     * getQuestionnaireList, because a cached model makes setListAdapter run straight away.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        getQuestionnaireList();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Patient Self Assessment");
    }

    private PatientAssessmentService mAssessmentService;

    // endregion

    private void initViews() {
        // The bottom buttons stay hidden until setListAdapter has a list to show. Save stays
        // disabled until changeButtonStateOnSelection finds a selected option.
        mQuestionnaireLV = mAQuery.id(R.id.lvQuestionnaire)
                .getExpandableListView();
        String saveBtnText = isFormEdit ? "Update" : "Save";
        tvScoring = mAQuery.id(R.id.scoringTv).getTextView();
        mAQuery.id(R.id.btnSave).text(saveBtnText).clicked(this);
        mAQuery.id(R.id.btnReset).clicked(this);
        mAQuery.id(R.id.llBottomButtons).gone();
        mAQuery.id(R.id.btnSave).enabled(false);
    }

    /**
     * Reuses the questionnaire already held in the singleton without a network call. Otherwise it
     * requests it for this section, the current encounter and the selected patient. The result is
     * handled by the method named in the CallBack string, which must match
     * questionnaireListCallback.
     */
    private void getQuestionnaireList() {

        if (AssessmentQuestionnaireModel.getInstance().isSectionListDataValid()) {
            setListAdapter();
        } else {
            mAssessmentService.getQuestionnaireList(sectionSlug,
                    SelfAssessmentUtil.getEncounterId(mNavigationDirection),
                    AppData.getInstance().getSelectedPatient().pid,
                    new CallBack(this, "questionnaireListCallback"), true);
        }
    }
    
    /**
     * The response is stored in the singleton before its code is checked. Prefixing "" turns the
     * code into a string, whether it is a number or text. For a code other than "0", or invalid
     * section data, no list is built and the bottom buttons stay hidden.
     */
    public void questionnaireListCallback(Object object, Object from) {
        AssessmentQuestionnaireModel.getInstance()
                .setList((AssessmentQuestionnaireModel) from);
        if (("" + AssessmentQuestionnaireModel.getInstance().response.code)
                .equalsIgnoreCase("0")) {
            if (AssessmentQuestionnaireModel.getInstance()
                    .isSectionListDataValid()) {
                setListAdapter();
            }
        }
    }

    /**
     * Builds the rows in one of three ways. A show-link form trims each linked sub-section to its
     * first question. A dependent opioid form may show only the first sub-section. Any other form
     * shows every sub-section. It then binds a fresh adapter, expands every group, computes the
     * score and shows the buttons.
     */
    private void setListAdapter() {
        ArrayList<SubSection> list = new ArrayList<>();

        if (AssessmentQuestionnaireModel.getInstance().isShowLink()) {
            list.addAll(modifyDataShowLink());
        } else if (AssessmentQuestionnaireModel.getInstance()
                .isDependentForm()
                && AssessmentQuestionnaireModel.getInstance().response.data.slug
                        .equalsIgnoreCase(OPIOID_TEST_SLUG)) {
            list.addAll(modifyOpioidFormData());
        } else {
            list.addAll(AssessmentQuestionnaireModel.getInstance().response.data.subSectionList);
        }

        mQuestionnaireListAdapter = new QuestionnaireListAdapter(list);
        mQuestionnaireLV.setAdapter(mQuestionnaireListAdapter);
        // FOCUS_AFTER_DESCENDANTS lets input fields inside the rows take focus before the list
        // itself does.
        mQuestionnaireLV
                .setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
        expendAllGroups(mQuestionnaireListAdapter);
        mQuestionnaireListAdapter.calculateScore();
        mAQuery.id(R.id.llBottomButtons).visible();

        // Each test checks whether sectionSlug is a substring of the literal, not the reverse. For
        // example, "depression" or "awv_depression" both select the depression layout. Only the
        // first matching branch runs, so an empty sectionSlug selects the general-health layout.
        if ("awv_general_health_psa".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_general_health_psa", 0,
                    mNavigationDirection);
        } else if ("awv_daily_living_activities".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_daily_living_activities", 0,
                    mNavigationDirection);
        } else if ("awv_depression".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_depression", 0,
                    mNavigationDirection);
        } else if ("awv_anxiety_high_stress".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_anxiety_high_stress", 0,
                    mNavigationDirection);
        } else if ("awv_tobacco_alcohol_drugs".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_tobacco_alcohol_drugs", 0,
                    mNavigationDirection);
        } else if ("awv_home_safety".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_home_safety", 0,
                    mNavigationDirection);
        } else if ("awv_physical_symptoms".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_physical_symptoms", 0,
                    mNavigationDirection);
        } else if ("awv_opioid_test".contains(sectionSlug)) {
            AWVUtil.setReviewLayout(getActivity(), "awv_opioid_test", 0,
                    mNavigationDirection);
        }
    }

    /**
     * Groups start collapsed, and groups added later to the adapter's list do as well. That is why
     * the opioid answer handlers call this again after changing the list.
     */
    private void expendAllGroups(QuestionnaireListAdapter questionnaireListAdapter) {
        // A null adapter means no list has been built yet, so there is nothing to expand.
        if (questionnaireListAdapter == null)
            return;

        for (int i = 0 ; i < questionnaireListAdapter.getGroupCount() ; i++) {
            mQuestionnaireLV.expandGroup(i);
        }
    }

    /**
     * Handles the two bottom buttons. Reset asks for confirmation and clears every answer in the
     * singleton. Save picks the opioid or the general save path.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnReset) {
            DialogUtil.showConformationDialog(getActivity(), "",
                    "Are you sure you want to reset the form?",
                    new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(int which) {
                            // Only choice 0 of the confirmation dialog resets. Any other choice
                            // leaves the answers untouched.
                            if (which == 0) {
                                mSelfAssessmentUtil
                                        .resetAllForm(AssessmentQuestionnaireModel
                                                .getInstance().response.data.subSectionList);
                                mQuestionnaireListAdapter.calculateScore();
                                // Rebuilding the adapter after the reset also collapses show-link
                                // and opioid sections back to their initial shape and computes the
                                // score again.
                                setListAdapter();
                            }
                        }
                    });
        } else if (id == R.id.btnSave) {
            // The opioid dependent form is saved from the adapter's visible rows, so opioid
            // sub-sections hidden by the first answer are not sent. Every other form is saved from
            // the full singleton data, including dependent questions.
            if (AssessmentQuestionnaireModel.getInstance().isDependentForm()
                    && sectionSlug.equalsIgnoreCase(OPIOID_TEST_SLUG)) {
                saveOpioidTestForm();
            } else {
                saveQuestionnaire();
            }
        }
    }
    
    /**
     * Sends only the sub-sections currently in the adapter, one level deep, without walking option
     * dependents. For example, question 12 with option 40 "Yes" selected becomes
     * {"question":12,"answer":[{"answer_id":40,"answer_value":"Yes"}]}. Questions with no selected
     * option are left out.
     */
    private void saveOpioidTestForm(){
        if(mQuestionnaireListAdapter != null){
            ArrayList<SubSection> list = mQuestionnaireListAdapter.getDataList();
            // An empty or invalid adapter list means nothing is sent.
            if(!ListUtil.isValidArrayList(list))
                return;
            try{
                JSONArray questionsArray = new JSONArray();

                for (SubSection subSection : list) {
                    for (Question question : subSection.questionList) {
                        JSONArray answerArray = new JSONArray();
                        for (Option opt : question.optionList) {
                            if (opt.selected) {
                                JSONObject ansJson = new JSONObject();
                                ansJson.put("answer_id", opt.id);
                                ansJson.put("answer_value", opt.value);
                                answerArray.put(ansJson);
                            }
                        }

                        if (answerArray.length() > 0) {
                            JSONObject quesJson = new JSONObject();
                            quesJson.put("question", question.id);
                            quesJson.put("answer", answerArray);
                            questionsArray.put(quesJson);
                        }
                    }
                }

                HashMap<String, Object> params = new HashMap<>();
                params.put("pid", AppData.getInstance().getSelectedPatient().pid);
                params.put("section_id", AssessmentQuestionnaireModel.getInstance().response.data.id);
                params.put("is_saved", isFormEdit ? "1" : "0");
                params.put("questions", questionsArray);

                // No encounter is sent when the screen was opened from the global menu. Otherwise
                // the wizard uses the AWV encounter id, and every other entry point uses the
                // patient's last AW encounter id, formatted as text.
                if (!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                    if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                        params.put("encounter", AppData.getInstance().getAWVEncounterId());
                    } else {
                        params.put("encounter", TextUtils.getFormatText(AppData.getInstance().getSelectedPatient().lastAWEncounterId));
                    }
                }

                // The score text and the colour kept in the view's tag are wrapped together. For a
                // text of "Score: 5" with tag "#FF0000", result_statement becomes "<font
                // color='#FF0000'>Score: 5</font>".
                String score = "" + tvScoring.getText();

                if(TextUtils.isValidValues( score)) {
                    String color = "" + tvScoring.getTag();
                    params.put("result_statement", "<font color='" + color + "'>" + score + "</font>");
                }

                // The reply is handled by saveQuestionnaireCallback, named by string in the
                // CallBack.
                mPatientAssessmentService.saveQuestionnaire(params, new CallBack(this, "saveQuestionnaireCallback"), true);

            } catch (Exception e){
            }
        }
    }

    /**
     * Flattens answers from up to three levels into one questions array: top questions, dependents
     * of their selected options, and dependents of those dependents' selected options. Dependents
     * nested deeper than that are not walked. Invalid section data sends nothing.
     */
    private void saveQuestionnaire() {

        // Stops before any request when the loaded section data is not valid.
        if (!AssessmentQuestionnaireModel.getInstance()
                .isSectionListDataValid())
            return;

        try {
            JSONArray questionsArray = new JSONArray();

            for (SubSection subSection : AssessmentQuestionnaireModel
                    .getInstance().response.data.subSectionList) {
                for (Question question : subSection.questionList) {
                    JSONArray answerArray = new JSONArray();
                    for (Option opt : question.optionList) {
                        if (opt.selected) {
                            JSONObject ansJson = new JSONObject();
                            ansJson.put("answer_id", opt.id);
                            ansJson.put("answer_value", opt.value);
                            answerArray.put(ansJson);

                            // Dependent questions are added to questionsArray as they are found,
                            // before their parent's entry. With A selecting into B, and B
                            // selecting into C, the order is C, B, A.
                            if (opt.dependentList != null
                                    && !opt.dependentList.isEmpty()) {
                                for (Question subQuestion : opt.dependentList) {

                                    JSONArray subAnswerArray = new JSONArray();

                                    for (Option subOption : subQuestion.optionList) {
                                        if (subOption.selected) {
                                            JSONObject subAnsJson = new JSONObject();
                                            subAnsJson.put("answer_id",
                                                    subOption.id);
                                            subAnsJson.put("answer_value",
                                                    subOption.value);
                                            subAnswerArray.put(subAnsJson);

                                            if (subOption.dependentList != null
                                                    && !subOption.dependentList
                                                            .isEmpty()) {
                                                for (Question subQuestion2 : subOption.dependentList) {

                                                    JSONArray subAnswerArray2 = new JSONArray();

                                                    for (Option subOption2 : subQuestion2.optionList) {
                                                        if (subOption2.selected) {
                                                            JSONObject subAnsJson2 = new JSONObject();
                                                            subAnsJson2
                                                                    .put("answer_id",
                                                                            subOption2.id);
                                                            subAnsJson2
                                                                    .put("answer_value",
                                                                            subOption2.value);
                                                            subAnswerArray2
                                                                    .put(subAnsJson2);
                                                        }
                                                    }
                                                    // As at the top level, a dependent question with no
                                                    // selected option is skipped.
                                                    if (subAnswerArray2.length() > 0) {
                                                        JSONObject subQuesJson2 = new JSONObject();
                                                        subQuesJson2.put(
                                                                "question",
                                                                subQuestion2.id);
                                                        subQuesJson2.put(
                                                                "answer",
                                                                subAnswerArray2);
                                                        questionsArray
                                                                .put(subQuesJson2);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (subAnswerArray.length() > 0) {
                                        JSONObject subQuesJson = new JSONObject();
                                        subQuesJson
                                                .put("question", subQuestion.id);
                                        subQuesJson.put("answer",
                                                subAnswerArray);
                                        questionsArray.put(subQuesJson);
                                    }
                                }
                            }
                        }
                    }

                    if (answerArray.length() > 0) {
                        JSONObject quesJson = new JSONObject();
                        quesJson.put("question", question.id);
                        quesJson.put("answer", answerArray);
                        questionsArray.put(quesJson);
                    }
                }
            }

            // The score is read from tvScoring, so calculateScore must have run for the current
            // answers for the result statement to match them.
            String score = "" + tvScoring.getText();

            HashMap<String, Object> params = new HashMap<>();
            params.put("pid", AppData.getInstance().getSelectedPatient().pid);
            params.put("section_id",
                    AssessmentQuestionnaireModel.getInstance().response.data.id);
            if(TextUtils.isValidValues( score)) {
                String color = "" + tvScoring.getTag();
                params.put("result_statement", "<font color='" + color + "'>" + score + "</font>");
            }
            params.put("is_saved", isFormEdit ? "1" : "0");
            params.put("questions", questionsArray);
            // The same encounter rule as the opioid save: none from the global menu, the wizard's
            // AWV encounter id, or else the patient's last AW encounter id.
            if (!GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
                if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                    params.put("encounter", AppData.getInstance().getAWVEncounterId());
                } else {
                    params.put("encounter", TextUtils.getFormatText(AppData.getInstance().getSelectedPatient().lastAWEncounterId));
                }
            }

            mPatientAssessmentService.saveQuestionnaire(params, new CallBack(
                    this, "saveQuestionnaireCallback"), true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Stores the reply in the GeneralModel singleton and reads its code and message through
     * Constants. Only on code "0" does it mark the self-assessment wizard step, show the server
     * message and go back. On failure the screen stays as it is.
     */
    public void saveQuestionnaireCallback(Object object, Object from) {
        GeneralModel.getInstance().setList((GeneralModel) from);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                AWVStepperDataModel.getInstance().performStepperService(
                        getActivity(), AWVSetupUtils.StepperSlug.SELF_ASSESSMENT,
                        true, false, null);
            }

            ToastUtil.getInstance().showToastMsg(
                    getActivity(),
                    Constants.getGeneralMsg());
            // Calls the base class's back handling directly, bypassing any override in this class.
            super.onCustomBackPress();
        }
    }

    /**
     * Hides the Save and Reset bar while the soft keyboard is showing, and brings it back when the
     * keyboard closes.
     */
    @Override
    public void showHideKeyboard(boolean isShowing) {
        if (isShowing) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    // region Class Questionnaire List Adapter
    private class QuestionnaireListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        /**
         * The rows this adapter shows. Sub-sections become groups and their questionList entries
         * become children. It may be a trimmed or cloned subset of the singleton's data, and is
         * replaced by show-more, the opioid first answer and the depression score update.
         */
        private ArrayList<SubSection> dataList;
        /**
         * Texts of the link on the first question of a show-link group; "Show Less" appears once
         * the group is expanded.
         */
        private final String SHOW_MORE_TAG = "Show More";
        private final String SHOW_LESS_TAG = "Show Less";

        /**
         * The list is kept by reference, not copied.
         */
        QuestionnaireListAdapter(ArrayList<SubSection> list) {
            dataList = list;
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
        }

        /**
         * Ids are plain positions, which shift when questions or sub-sections are added or
         * removed, so they are not stable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).questionList.size();
        }

        @Override
        public SubSection getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public Question getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).questionList
                    .get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses recycled group rows through the holder in the view tag. Group titles without a
         * valid value show "Other".
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ListGroupViewHolder groupHolder;

            if (convertView == null) {
                groupHolder = new ListGroupViewHolder();
                convertView = mInflater.inflate(
                        R.layout.assessment_quest_list_grp_item, null, false);
                groupHolder.titleTv = (TextView) convertView
                        .findViewById(R.id.tvTitle);
                groupHolder.instructionTv = (TextView) convertView
                        .findViewById(R.id.tvInstruction);
                HeaderInfoUtil.setHeaderPadding(groupHolder.titleTv);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (ListGroupViewHolder) convertView.getTag();
            }

            SubSection subSection = getGroup(groupPosition);

            String title = subSection.sectionTitle;
            if (!TextUtils.isValidValues(title)) {
                title = "Other";
            }
            groupHolder.titleTv.setText(title);

            // The instruction is hidden first, because a recycled row may still show the previous
            // group's instruction.
            groupHolder.instructionTv.setVisibility(View.GONE);

            if (TextUtils.isValidValues(subSection.instructions)) {
                groupHolder.instructionTv.setText(subSection.instructions);
                groupHolder.instructionTv.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Binds one question row: the show-more link, warning, tooltip, the option controls built
         * by SelfAssessmentUtil, and an optional image. Each optional part is reset before it is
         * conditionally shown, because rows are recycled.
         */
        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild, View view,
                ViewGroup parent) {

            ListChildViewHolder childHolder;

            if (view == null) {
                childHolder = new ListChildViewHolder();
                view = mInflater.inflate(
                        R.layout.assessment_quest_list_child_item, null, false);
                childHolder.questionTv = (TextView) view
                        .findViewById(R.id.tvQuestion);
                childHolder.showMoreTv = (TextView) view
                        .findViewById(R.id.tv_show_more);
                childHolder.warningTv = (TextView) view
                        .findViewById(R.id.tv_warning_msg);
                childHolder.imgToolTip = (ImageView) view
                        .findViewById(R.id.toolTipImg);
                childHolder.OptionLayout = (LinearLayout) view
                        .findViewById(R.id.llOptions);
                childHolder.questImgIcon = (ImageView) view
                        .findViewById(R.id.questImgView);
                view.setTag(childHolder);
            } else {
                childHolder = (ListChildViewHolder) view.getTag();
            }

            final Question data = getChild(groupPosition, childPosition);
            childHolder.questionTv.setText(data.questionTitle);

            childHolder.showMoreTv.setVisibility(View.GONE);

            // Only the first question of a show-link group carries the toggle. For a group with 4
            // questions, Show More appends questions 2–4 from the singleton, and Show Less keeps a
            // clone of question 1.
            if (AssessmentQuestionnaireModel.getInstance().isShowLink()) {
                if (getGroup(groupPosition).showLink && childPosition == 0) {
                    childHolder.showMoreTv.setVisibility(View.VISIBLE);
                    childHolder.showMoreTv.setText(SHOW_MORE_TAG);

                    if (getGroup(groupPosition).isShowMore)
                        childHolder.showMoreTv.setText(SHOW_LESS_TAG);

                    childHolder.showMoreTv
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TextView tvShowMore = (TextView) view;
                                    if (!getGroup(groupPosition).isShowMore) {
                                        dataList = addRemoveQuestion(dataList,
                                                groupPosition, true);
                                        getGroup(groupPosition).isShowMore = true;
                                    } else {
                                        dataList = addRemoveQuestion(dataList,
                                                groupPosition, false);
                                        getGroup(groupPosition).isShowMore = false;
                                    }

                                    // The groupPosition captured when the row was bound is used
                                    // when the link is clicked, so it must still match the group's
                                    // index in dataList.
                                    notifyDataSetChanged();
                                }
                            });
                }
            }

            childHolder.warningTv.setVisibility(View.GONE);

            if (TextUtils.isAnyValidValues(data.warningMessage)) {
                childHolder.warningTv.setText(data.warningMessage);
                childHolder.warningTv.setVisibility(View.VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the icon's space, so question rows stay aligned
            // whether or not a tooltip exists.
            childHolder.imgToolTip.setVisibility(View.INVISIBLE);

            if (TextUtils.isValidValues(data.tooltip)) {
                childHolder.imgToolTip.setVisibility(View.VISIBLE);
                childHolder.imgToolTip.setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View view) {
                                                                  DialogUtil.showInformationDialog(getActivity(), "Info!", data.tooltip, new DialogOptionCallBack() {
                                                                      @Override
                                                                      public void passClickedPosition(
                                                                              int which) {
                                                                      }
                                                                  });
                                                              }
                                                          }
                );
            }

            // Option controls are rebuilt on every bind. Old ones are removed first so a recycled
            // row does not stack options from an earlier question.
            childHolder.OptionLayout.removeAllViews();

            if (AssessmentQuestionnaireModel.getInstance().isOptionDataValid(
                    groupPosition, childPosition)) {
                LinearLayout optionLayout = (LinearLayout) mSelfAssessmentUtil
                        .getOptionView(getActivity(), data.optionList,
                                new QuestionOptionClickEventListener() {

                                    // The first question of the opioid dependent form only
                                    // reshapes the list and refreshes the buttons, then returns
                                    // early, skipping warnings and scoring. For other questions,
                                    // selecting an option with dependents opens the level-two
                                    // screen, and this screen's buttons, warning and score are
                                    // still updated.
                                    @Override
                                    public void OnRadioButtonClicked(
                                            Option optionItem) {

                                        if (ifFirstQuesClickedInOpioidTest(
                                                groupPosition, childPosition)) {
                                            dataList = performOpioidFirstQuesClick(dataList, optionItem);
                                            notifyDataSetChanged();
                                            expendAllGroups(mQuestionnaireListAdapter);
                                            changeButtonStateOnSelection();
                                            return;
                                        }

                                        if (optionItem.selected
                                                && optionItem.dependentList != null
                                                && !optionItem.dependentList
                                                        .isEmpty()) {
                                            BaseActivity.replaceFragmentByTag(
                                                    getActivity(),
                                                    QuestionLevelTwoFragment
                                                            .newInstance(optionItem.dependentList));
                                        }

                                        changeButtonStateOnSelection();
                                        setWarningMsg(groupPosition,
                                                childPosition, optionItem);
                                        calculateScore();
                                    }

                                    // Unlike a radio click, the selected flag is not checked here.
                                    // When the option has dependents, the level-two screen opens
                                    // and the buttons, warning and score are left for later.
                                    @Override
                                    public void OnRadioButtonTextClicked(
                                            Option optionItem) {

                                        if (ifFirstQuesClickedInOpioidTest(
                                                groupPosition, childPosition)) {
                                            dataList = performOpioidFirstQuesClick(
                                                    dataList, optionItem);
                                            notifyDataSetChanged();
                                            expendAllGroups(mQuestionnaireListAdapter);
                                            changeButtonStateOnSelection();
                                            return;
                                        }

                                        if (optionItem.dependentList != null
                                                && !optionItem.dependentList
                                                        .isEmpty()) {
                                            BaseActivity.replaceFragmentByTag(
                                                    getActivity(),
                                                    QuestionLevelTwoFragment
                                                            .newInstance(optionItem.dependentList));
                                        } else {
                                            changeButtonStateOnSelection();
                                            setWarningMsg(groupPosition,
                                                    childPosition, optionItem);
                                            calculateScore();
                                        }
                                    }

                                    // Same flow as a radio click, without the opioid special case.
                                    @Override
                                    public void OnCheckBoxClicked(
                                            Option optionItem) {

                                        if (optionItem.selected
                                                && optionItem.dependentList != null
                                                && !optionItem.dependentList
                                                        .isEmpty()) {
                                            BaseActivity.replaceFragmentByTag(
                                                    getActivity(),
                                                    QuestionLevelTwoFragment
                                                            .newInstance(optionItem.dependentList));
                                        }

                                        changeButtonStateOnSelection();
                                        setWarningMsg(groupPosition,
                                                childPosition, optionItem);
                                        calculateScore();
                                    }

                                    // Same flow as a checkbox click: dependents open level two
                                    // only when the option ended up selected.
                                    @Override
                                    public void OnSpinnerDataSelected(
                                            Option optionItem) {

                                        if (optionItem.selected
                                                && optionItem.dependentList != null
                                                && !optionItem.dependentList
                                                        .isEmpty()) {
                                            BaseActivity.replaceFragmentByTag(
                                                    getActivity(),
                                                    QuestionLevelTwoFragment
                                                            .newInstance(optionItem.dependentList));
                                        }

                                        changeButtonStateOnSelection();
                                        setWarningMsg(groupPosition,
                                                childPosition, optionItem);
                                        calculateScore();
                                    }

                                    // Clearing a spinner only refreshes the warning and redraws
                                    // the rows. The score and button state are not recalculated
                                    // here.
                                    @Override
                                    public void OnSpinnerCrossClicked(
                                            Option optionItem) {
                                        setWarningMsg(groupPosition,
                                                childPosition, optionItem);
                                        notifyDataSetChanged();
                                    }

                                    // Only records the comment click, which modifyOpioidFormData
                                    // reads on the next rebuild.
                                    @Override
                                    public void onCommentClick() {
                                        fromComment = true;
                                    }

                                    // Text input is scored on each change, then the list
                                    // smooth-scrolls with groupPosition as the target and 5 as the
                                    // bound position.
                                    @Override
                                    public void OnInputTextChanged(
                                            String inputText,
                                            Option optionItem) {

                                        changeButtonStateOnSelection();
                                        setWarningMsg(groupPosition,
                                                childPosition, optionItem);

                                        calculateScore();
                                        mQuestionnaireLV
                                                .smoothScrollToPosition(
                                                        groupPosition, 5);
                                    }

                                    @Override
                                    public void onUpdateButtonState() {
                                        changeButtonStateOnSelection();
                                    }
                                });

                // An empty option container is not attached, so questions without renderable
                // options get no empty block.
                if (optionLayout.getChildCount() > 0) {
                    childHolder.OptionLayout.addView(optionLayout);
                }

                // The image icon is hidden first and shown only for questions with an image file
                // id. A tap builds the AWV image URL from that id and the user token, then passes
                // it through getTimeZoneOffSet before opening the dialog.
                childHolder.questImgIcon.setVisibility(View.GONE);

                if (TextUtils.isValidValues(data.imageFileId)) {
                    childHolder.questImgIcon.setVisibility(View.VISIBLE);
                    childHolder.questImgIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = String.format(
                                    Urls.getAWVImageUrl(),
                                    data.imageFileId,
                                    AppData.getUserToken());
                            ImageDialogFragment imageDialog = ImageDialogFragment
                                    .newInstance(BaseService.getTimeZoneOffSet(url));
                            imageDialog.show(getFragmentManager(), "Dialog");
                        }
                    });
                }
            }

            return view;
        }

        /**
         * Both buttons are disabled first and re-enabled together only while SelfAssessmentUtil
         * reports at least one selected option.
         */
        private void changeButtonStateOnSelection() {
            mAQuery.id(R.id.btnSave).enabled(false);
            mAQuery.id(R.id.btnReset).enabled(false);
            if (mSelfAssessmentUtil.isOptionAnyOptionSelected()) {
                mAQuery.id(R.id.btnSave).enabled(true);
                mAQuery.id(R.id.btnReset).enabled(true);
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Asks CalculateScoreUtil for the score and applies the result in onScoreUpdate. The
         * scoring row is hidden and its text cleared, then the colour is stored in the tag for
         * saving. The row reappears only when the text is non-empty. Color.parseColor throws
         * IllegalArgumentException for a colour string it cannot parse.
         */
        public void calculateScore() {

            CalculateScoreUtil.getInstance().calculateScore(
                    new OnScoreUpdateListener() {
                        @Override
                        public void onScoreUpdate(String text, String color) {
                            mAQuery.id(R.id.llScoring).gone();
                            tvScoring.setText("");
                            tvScoring.setTag(color);
                            tvScoring.setTextColor(Color.parseColor(color));
                            if (!TextUtils.getFormatText(text).isEmpty()) {
                                tvScoring.setText(text);
                                mAQuery.id(R.id.llScoring).visible();
                            }
                            // For the "depression" section, scoring can mark questions hidden, so
                            // the rows are rebuilt from the singleton without them before the
                            // redraw.
                            if(AssessmentQuestionnaireModel.getInstance().response.data.slug.equalsIgnoreCase("depression")){
                                dataList = showHideDataInList();
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onScoreUpdate(String value) {
                        }
                    });
        }

        /**
         * True only for the first question of the first group in a dependent opioid form, which is
         * the question whose answer decides which sub-sections are shown.
         */
        private boolean ifFirstQuesClickedInOpioidTest(int groupPosition,
                int childPosition) {
            return sectionSlug.equalsIgnoreCase(OPIOID_TEST_SLUG)
                    && AssessmentQuestionnaireModel.getInstance()
                            .isDependentForm() && groupPosition == 0
                    && childPosition == 0;
        }

        // A "Yes" on the first opioid question shows the remaining sub-sections, anything else collapses to the first one
        private ArrayList<SubSection> performOpioidFirstQuesClick(
                ArrayList<SubSection> dataList, Option optionItem) {
            // With three sub-sections in the singleton, a selected "Yes" appends the second and
            // third to the current list. Any other answer leaves only a clone of the first.
            if (optionItem.value.equalsIgnoreCase("Yes") && optionItem.selected) {
                int counter = 0;
                for (SubSection subSection :  AssessmentQuestionnaireModel
                        .getInstance().response.data.subSectionList) {
                    if (counter != 0) {
                        dataList.add(subSection);
                    }
                    counter++;
                }

                String score = "" + tvScoring.getText();

                // A score computed earlier is shown again when the remaining sub-sections return.
                if (TextUtils.isAnyValidValues(score)) {
                    mAQuery.id(R.id.llScoring).visible();
                }

            } else {
                SubSection questionnaireData = dataList.get(0).clone();
                dataList.clear();
                dataList.add(questionnaireData);

                // With only the first sub-section left, the scoring row is hidden.
                if (mAQuery.id(R.id.llScoring).getView().getVisibility() == View.VISIBLE) {
                    mAQuery.id(R.id.llScoring).gone();
                }
            }

            return dataList;
        }

        /**
         * Writes into the singleton by position: the question's warning is cleared, then set to
         * the option's warning only when that option is selected and has one. getChildView shows
         * the warning from the adapter's own Question object at the next redraw.
         */
        public void setWarningMsg(int groupPosition, int childPosition,
                Option optionItem) {

            AssessmentQuestionnaireModel.getInstance().response.data.subSectionList
                    .get(groupPosition).questionList.get(childPosition).warningMessage = "";

            if (optionItem.selected
                    && TextUtils.isAnyValidValues(optionItem.warningMessage)) {
                AssessmentQuestionnaireModel.getInstance().response.data.subSectionList
                        .get(groupPosition).questionList.get(childPosition).warningMessage = optionItem.warningMessage;
            }
        }

        /**
         * Returns the live list, not a copy; saveOpioidTestForm reads it to decide what to send.
         */
        public ArrayList<SubSection> getDataList() {
            return dataList;
        }

        /**
         * Builds a new list from the singleton, with cloned questions that are not hidden. For
         * example, a sub-section with 3 questions, 1 of them hidden, becomes a clone holding 2. A
         * sub-section whose questions are all hidden is dropped.
         */
        public ArrayList<SubSection> showHideDataInList() {
            ArrayList<SubSection> list = new ArrayList<>();

            for (SubSection data : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {
                ArrayList<Question> questList = new ArrayList<>();
                for (Question question : data.questionList) {
                    if (!question.isHidden) {
                        questList.add(question.clone());
                    }
                }

                if (!questList.isEmpty()) {
                    SubSection subSection = data.clone();
                    subSection.questionList = questList;
                    list.add(subSection);
                }
            }

            return list;
        }
    }

    /**
     * Caches a group row's views in its tag so recycled rows skip findViewById.
     */
    private class ListGroupViewHolder {
        TextView titleTv, instructionTv;
    }

    /**
     * Caches a question row's views in its tag. OptionLayout is the container that getChildView
     * refills with option controls on every bind.
     */
    private class ListChildViewHolder {
        TextView questionTv, warningTv, showMoreTv;
        LinearLayout OptionLayout;
        ImageView imgToolTip, questImgIcon;
    }

    /**
     * Builds the starting list for show-link forms. Each linked sub-section gets a new SubSection
     * with copied fields, and sub-sections without a link are added as they are. Cloning the
     * question list before clearing it gives the copy its own ArrayList, so addRemoveQuestion can
     * grow and shrink it without touching the singleton's list.
     */
    private ArrayList<SubSection> modifyDataShowLink() {
        ArrayList<SubSection> list = new ArrayList<>();
        for (SubSection data : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList) {

            if (data.showLink) {
                SubSection tempData = new SubSection();
                tempData.id = data.id;
                tempData.questionList = (ArrayList<Question>) data.questionList.clone();
                tempData.dependentForm = data.dependentForm;
                tempData.showLink = data.showLink;
                tempData.instructions = data.instructions;
                tempData.sectionTitle = data.sectionTitle;

                tempData.questionList.clear();

                // In edit mode, a linked section with any answer beyond its first question opens
                // fully expanded. Otherwise only question 1 is shown, so each linked sub-section
                // must hold at least one question.
                if (isFormEdit && checkIfAnyOptionSelected(data)) {
                    tempData.questionList.addAll((ArrayList<Question>) data.questionList.clone());
                    tempData.isShowMore = true;
                } else {
                    Question tempQues = data.questionList.get(0);
                    tempData.questionList.add(tempQues);
                    tempData.isShowMore = false;
                }

                list.add(tempData);

            } else {
                list.add(data);
            }
        }

        return list;
    }

    /**
     * Skips the first question, which is always visible, and returns true at the first selected
     * option in any later one. For example, with questions [Q1 answered, Q2 blank, Q3 answered] it
     * returns true because of Q3; with only Q1 answered it returns false.
     */
    public boolean checkIfAnyOptionSelected(SubSection subSection) {

        int counter = 0;
        for (Question question : subSection.questionList) {
            if (counter != 0) {
                for (Option opt : question.optionList) {
                    if (opt.selected)
                        return true;
                }
            }

            counter++;
        }

        return false;
    }

    /**
     * Expanding appends questions 2..n from the singleton's sub-section at the same index. This
     * relies on the group index in list matching the singleton index, which holds for lists from
     * modifyDataShowLink because it maps sub-sections one to one. Collapsing keeps only a clone of
     * the first question.
     */
    private ArrayList<SubSection> addRemoveQuestion(ArrayList<SubSection> list,
            int groupPosition, boolean isAdd) {
        int counter = 0;
        if (isAdd) {
            for (Question question : AssessmentQuestionnaireModel.getInstance().response.data.subSectionList
                    .get(groupPosition).questionList) {
                if (counter != 0) {
                    list.get(groupPosition).questionList.add(question);
                }
                counter++;
            }
        } else {
            Question tempQues = list.get(groupPosition).questionList.get(0)
                    .clone();
            list.get(groupPosition).questionList.clear();
            list.get(groupPosition).questionList.add(tempQues);
        }
        return list;
    }

    /**
     * Builds the opioid form's starting list; an empty or invalid sub-section list gives an empty
     * list. In edit mode, or after a comment click, a selected "Yes" on the first option of the
     * first question shows every sub-section. Otherwise only a clone of the first sub-section is
     * shown.
     */
    private ArrayList<SubSection> modifyOpioidFormData() {
        ArrayList<SubSection> list = new ArrayList<>();
        if (ListUtil.isValidArrayList(AssessmentQuestionnaireModel
                .getInstance().response.data.subSectionList)) {
            SubSection questionnaireData = AssessmentQuestionnaireModel
                    .getInstance().response.data.subSectionList.get(0).clone();
            if (isFormEdit || fromComment) {
                Option tempOption = questionnaireData.questionList.get(0).optionList
                        .get(0);
                if (tempOption.value.equalsIgnoreCase("Yes")
                        && tempOption.selected) {
                    // The ArrayList clone is shallow, so the list shows the singleton's own
                    // SubSection objects.
                    list.addAll((ArrayList<SubSection>) AssessmentQuestionnaireModel.getInstance().response.data.subSectionList
                            .clone());
                } else {
                    list.add(questionnaireData);
                }
            } else {
                // A fresh, non-edit build clears the comment flag, so later rebuilds start again
                // from the first sub-section alone.
                fromComment = false;
                list.add(questionnaireData);
            }
        }
        return list;
    }
}
