/*
 * Shows the mini-cog questionnaire as an expandable list, lets the user answer it, scores the
 * answers and posts them to the server. onViewCreated calls getMiniCogList, which fetches the
 * form; miniCogDataCallback stores it in the MiniCogModel singleton, and setListAdapter then
 * builds a display copy of it with modifyFormData and binds it to MiniCogListAdapter. Only the
 * first subsection is displayed, and the answer to its first question decides which of its other
 * questions appear, both at load and on each click. saveData sends the selected options of the
 * displayed questions, and saveQuestionnaireCallback then advances the AWV stepper and reloads, or
 * leaves the screen in the care-plan flow. The fromComment flag lets a rebuild reuse the cached
 * model instead of fetching again.
 */
package fragments.AWV.miniCog;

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

import fragments.AWV.miniCog.listeners.MiniCogOptionClickEventListener;
import fragments.AWV.miniCog.model.MiniCogModel;
import fragments.AWV.patientSelfAssessment.listeners.OnScoreUpdateListener;
import fragments.AWV.services.PatientAssessmentService;
import fragments.AWV.utils.AWVSetupUtils;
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
import util.utilities.HeaderInfoUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.listAdapterUtil.ListUtil;

public class MiniCogFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays empty when no arguments bundle was given, so no direction branch matches. It decides
     * the subtitle, which encounter id is posted and what happens after a successful save.
     */
    private String mNavigationDirection = "";
    /**
     * Set by the option view's comment event. While true, getMiniCogList rebuilds from the cached
     * MiniCogModel without a network call, and modifyFormData treats the form as saved.
     * modifyFormData clears it again.
     */
    private boolean fromComment = false;
    private ExpandableListView mMiniCogLv;
    private TextView tvScoring;
    /**
     * Slug passed to getMiniCog to select the questionnaire that is fetched.
     */
    private static String MINI_CONG_SLUG = "mini_cog";
    private MiniCogUtil mMiniCogUtil;
    private MiniCogListAdapter mMiniCogListAdapter;
    private PatientAssessmentService mAssessmentService;

    public static MiniCogFragment newInstance(String navigatioDirection) {
        MiniCogFragment fragment = new MiniCogFragment();
        Bundle args = new Bundle();
        args.putString(CCMUtils.DIRECTION_KEY, navigatioDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, before onViewCreated, because loading and option
        // rendering use them as soon as the view exists.
        mMiniCogUtil = new MiniCogUtil();
        mAssessmentService = new PatientAssessmentService(getActivity());
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mini_cog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All later mAQuery.id(...) lookups search inside this fragment's root view.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // The first load shows the loading indicator; the reload after a save passes false.
        getMiniCogList(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the care-plan flow shows the subtitle; onDestroyView hides it again.
        if (mNavigationDirection
                .equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)) {
            this.setTitleBarBelowText("Cognitive");
        }
    }

    private void initViews() {
        mMiniCogLv = mAQuery.id(R.id.lvMiniCog).getExpandableListView();
        mMiniCogLv.setItemsCanFocus(true);
        tvScoring = mAQuery.id(R.id.scoringTv).getTextView();
        mAQuery.id(R.id.btnSave).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnReset).clicked(this);
        // The buttons stay hidden until setListAdapter has bound data.
        mAQuery.id(R.id.llBottomButtons).gone();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            return true;}};
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveData();
                break;

            case R.id.btnReset:
                // On confirmation, the cached server form is reset through MiniCogUtil and the
                // list is rebuilt from it. modifyFormData then derives the visible questions from
                // whatever selections remain.
                DialogUtil.showConformationDialog(getActivity(), "", "Are you sure you want to reset the form?", response -> {
                    if (DialogUtil.isAccept(response)) {
                        mMiniCogUtil.resetAllForm(MiniCogModel.getInstance().response.data.subSectionList);
                        setListAdapter();
                    }
                });
                break;
            default:
                break;
        }
    }
    private void saveData() {

        // Nothing is posted before the first adapter exists or when it holds no subsections.
        if (mMiniCogListAdapter == null || !ListUtil.isValidArrayList(mMiniCogListAdapter.getDataList())) {
            return;
        }

        try {
            //Convert option object to JSONArray for post.
            JSONArray optionJsonAry = new JSONArray();
            JSONObject ansJsonObj;
            JSONArray ansJAry;
            // Builds one entry for each displayed question that has at least one selected option;
            // questions with no selection are left out. For example, question 5 with option 12
            // "Yes" selected becomes
            // {"question":5,"answer":[{"answer_id":12,"answer_value":"Yes"}]}. Questions hidden by
            // the first answer are not iterated, so they are not sent.
            for (MiniCogModel.SubSection subSection : mMiniCogListAdapter.getDataList()) {
                for (MiniCogModel.Question question : subSection.questionList) {
                    ansJsonObj = new JSONObject();
                    ansJAry = new JSONArray();
                    for (MiniCogModel.Option option : question.optionList) {
                        if (option.selected) {
                            JSONObject optionJsonObject = new JSONObject();
                            optionJsonObject.put("answer_id", option.id);
                            optionJsonObject.put("answer_value", option.value);
                            ansJAry.put(optionJsonObject);
                        }
                    }

                    if (ansJAry.length() > 0) {
                        ansJsonObj.put("question", question.id);
                        ansJsonObj.put("answer", ansJAry);
                        optionJsonAry.put(ansJsonObj);
                    }
                }
            }

            // The score text is posted only when "Yes" is selected on the first displayed
            // question, which matches the branch where the scored questions are shown.
            boolean isAnyOptionSelected = false;
            for (MiniCogModel.Option option : mMiniCogListAdapter.getDataList().get(0).questionList.get(0).optionList) {
                if (option.value.equalsIgnoreCase("Yes") && option.selected) {
                    isAnyOptionSelected = true;
                    break;
                }

            }

            // Concatenating with "" turns the CharSequence into a String.
            String scoringResult = "" + tvScoring.getText();
            //Prepare data and post it to server.
            HashMap<String, Object> dataMap = new HashMap<>();
            dataMap.put("pid", AppData.getInstance().getSelectedPatient().pid);
            dataMap.put("section_id", MiniCogModel.getInstance().response.data.id);
            if (TextUtils.isValidValues(scoringResult) && isAnyOptionSelected) {
                // The tag holds the colour string stored by calculateScore. For example, colour
                // "#2E7D32" with text "Normal" is sent as "<font color='#2E7D32'>Normal</font>".
                String scoringColor = "" + tvScoring.getTag();
                dataMap.put("result_statement", "<font color='" + scoringColor + "'>" + scoringResult + "</font>");
            }
            dataMap.put("questions", optionJsonAry);

            //put encounter id whether it is awv or routine encounter.
            if (mNavigationDirection
                    .equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                dataMap.put("encounter", AppData.getInstance()
                        .getAWVEncounterId());
            } else {
                dataMap.put("encounter", TextUtils.getFormatText(AppData
                        .getInstance().getSelectedPatient().lastAWEncounterId));
            }

            // The string names the public method below that receives the response, so the two must
            // stay in sync.
            mAssessmentService.saveQuestionnaire(dataMap, new CallBack(this, "saveQuestionnaireCallback"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Callback in response of saveQuestionnaireService.
     *
     * @param caller
     * @param data
     */
    @SuppressWarnings("static-access")
    public void saveQuestionnaireCallback(Object caller, Object data) {
        // The response is copied into the GeneralModel singleton, and a general code of "0" is
        // treated as success; any other code shows no message.
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            if (mNavigationDirection
                    .equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)) {
                // Marks the MINI_COG stepper step, then reloads without a loader so the list
                // reflects the saved answers.
                AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.MINI_COG, true, false, null);
                getMiniCogList(false);
            }
            ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
            // After the toast, the care-plan flow returns to the previous screen.
            if (mNavigationDirection
                    .equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN))
                onCustomBackPress();
        }
    }

    private void getMiniCogList(boolean isLoadingEnabled) {
        // A comment event has already populated the cached model, so the list is rebuilt from it
        // instead of being fetched again.
        if (fromComment) {
            setListAdapter();
        } else {
            mAssessmentService.getMiniCog(MINI_CONG_SLUG, AppData.getInstance().getAWVEncounterId(), AppData.getInstance().getSelectedPatient().pid, new CallBack(this, "miniCogDataCallback"), isLoadingEnabled);
        }
    }

    /**
     * Callback in response of PatientAssessmentService
     *
     * @param caller
     * @param data
     */
    @SuppressWarnings("unchecked")
    public void miniCogDataCallback(Object caller, Object data) {
        // The model singleton is always overwritten, but the list is rebuilt only for response
        // code "0". Otherwise the bottom buttons stay hidden.
        MiniCogModel.getInstance().setList((MiniCogModel) data);
        if (("" + MiniCogModel.getInstance().response.code).equalsIgnoreCase("0")) {
            setListAdapter();
        }
    }


    /**
     * A new adapter is created on every call. The score is calculated only after the adapter is
     * bound, so it sees the current selections, and the buttons are revealed last.
     */
    private void setListAdapter() {

        //Modifies data according to patient last self assessment data if any,
        //and return data which must be display.
        ArrayList<MiniCogModel.SubSection> displayDataList = modifyFormData();

        //Set adapter
        mMiniCogListAdapter = new MiniCogListAdapter(displayDataList);
        mMiniCogLv.setAdapter(mMiniCogListAdapter);
        // Together with setItemsCanFocus, this lets input fields inside child rows take focus
        // instead of the list rows.
        mMiniCogLv.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

        //expand all groups and calculate score and display it to ui.
        expendAllGroups(mMiniCogListAdapter);
        mMiniCogListAdapter.calculateScore();

        //Display bottom buttons layout.
        mAQuery.id(R.id.llBottomButtons).visible();
    }

    private void expendAllGroups(MiniCogListAdapter listAdapter) {
        if (listAdapter == null) {
            return;
        }

        // Child rows are laid out only for expanded groups, so every group is expanded to show
        // every displayed question.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            mMiniCogLv.expandGroup(i);
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Hides the Save/Reset bar while the soft keyboard is up and restores it when it closes.
        if (show)
            mAQuery.id(R.id.llBottomButtons).gone();
        else
            mAQuery.id(R.id.llBottomButtons).visible();
    }

    /**
     * Builds the display copy of the first server subsection: same id and title, with a question
     * list chosen from the first question's stored answer. With server questions [Q1,Q2,Q3,Q4], a
     * selected "Yes" gives [Q1,Q2,Q3], "No" gives [Q1,Q4], and no selection or an unsaved form
     * gives [Q1]. Question objects are shared rather than copied, because ArrayList.clone is
     * shallow, so answers given in the list are written into the cached model. That is what lets a
     * comment-triggered rebuild keep them.
     */
    private ArrayList<MiniCogModel.SubSection> modifyFormData() {
        ArrayList<MiniCogModel.SubSection> subSectionList = new ArrayList<>();
        if (ListUtil.isValidArrayList(MiniCogModel.getInstance().response.data.subSectionList)) {
            MiniCogModel.SubSection serviceSubSection = MiniCogModel.getInstance().response.data.subSectionList.get(0);

            MiniCogModel.SubSection subSection = new MiniCogModel.SubSection();
            subSection.id = serviceSubSection.id;
            subSection.sectionTitle = serviceSubSection.sectionTitle;
            if (MiniCogModel.getInstance().response.data.isSaved || fromComment) {
                boolean isAnyOptionSelected = false;
                for (MiniCogModel.Option option : serviceSubSection.questionList.get(0).optionList) {
                    if (option.selected) {
                        if (option.value.equalsIgnoreCase("Yes")) {
                            subSection.questionList.addAll((ArrayList<MiniCogModel.Question>) serviceSubSection.questionList.clone());
                            // Drops the last question, which is shown only on the "No" branch.
                            subSection.questionList.remove(subSection.questionList.size() - 1);
                        } else if (option.value.equalsIgnoreCase("No")) {
                            subSection.questionList.add(serviceSubSection.questionList.get(0));
                            subSection.questionList.add(serviceSubSection.questionList.get(serviceSubSection.questionList.size() - 1));
                        }
                        isAnyOptionSelected = true;
                    }
                }

                // A saved form with no answer on the first question shows only that question.
                if (!isAnyOptionSelected) {
                    subSection.questionList.add(serviceSubSection.questionList.get(0));
                }
                // Cleared so the next load fetches from the server again.
                fromComment = false;

            } else {
                subSection.questionList.add(serviceSubSection.questionList.get(0));
            }

            subSectionList.add(subSection);
        }

        return subSectionList;
    }

    /**
     * Adapter with one group per subsection and one child row per question. Option events from
     * each row drive reshaping, the button state and the score.
     */
    private class MiniCogListAdapter extends BaseExpandableListAdapter {

        private ArrayList<MiniCogModel.SubSection> dataList;
        private final LayoutInflater mInflater;

        MiniCogListAdapter(ArrayList<MiniCogModel.SubSection> dataList) {
            this.dataList = dataList;
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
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
        public MiniCogModel.SubSection getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public MiniCogModel.Question getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).questionList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions and are not stable, because the first answer can replace a
            // group's question list.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ListGroupViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ListGroupViewHolder();
                // Recycled rows reuse the holder stored in the tag, so lookups happen only when a
                // row is first inflated.
                convertView = mInflater.inflate(R.layout.assessment_quest_list_grp_item, null, false);
                viewHolder.titleTv = (TextView) convertView.findViewById(R.id.tvTitle);
                HeaderInfoUtil.setHeaderPadding(viewHolder.titleTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListGroupViewHolder) convertView.getTag();
            }
            MiniCogModel.SubSection subSection = getGroup(groupPosition);
            viewHolder.titleTv.setText(TextUtils.getFormatText(subSection.sectionTitle));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ListChildViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ListChildViewHolder();
                convertView = mInflater.inflate(R.layout.assessment_quest_list_child_item, null, false);
                viewHolder.questionTv = (TextView) convertView.findViewById(R.id.tvQuestion);
                viewHolder.imgToolTip = (ImageView) convertView.findViewById(R.id.toolTipImg);
                viewHolder.OptionLayout = (LinearLayout) convertView.findViewById(R.id.llOptions);
                viewHolder.questImgIcon = (ImageView) convertView.findViewById(R.id.questImgView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListChildViewHolder) convertView.getTag();
            }

            final MiniCogModel.Question data = getChild(groupPosition, childPosition);
            viewHolder.questionTv.setText(data.questionTitle);

            // Visibility is reset on every bind because a recycled row may still show the icon
            // from another question.
            viewHolder.imgToolTip.setVisibility(View.INVISIBLE);
            if (TextUtils.isValidValues(data.tooltip)) {
                viewHolder.imgToolTip.setVisibility(View.VISIBLE);
                viewHolder.imgToolTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showInformationDialog(getActivity(), "Info!", data.tooltip, new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int position) {
                            }
                        });
                    }
                });
            }

            // The recycled container is emptied before the freshly built option view is added, so
            // options never accumulate.
            viewHolder.OptionLayout.removeAllViews();
            LinearLayout getOptionUI = (LinearLayout) mMiniCogUtil.getOptionView(getActivity(), data.optionList, groupPosition, new MiniCogOptionClickEventListener() {
                @Override
                public void OnRadioButtonClicked(MiniCogModel.Option selectedOption) {
                    // On a dependent form, the first question of the first group reshapes the list
                    // instead of rescoring. Every other answer refreshes the rows and recalculates
                    // the score.
                    if (ifFirstQuesClickedInOpioidTest(groupPosition, childPosition)) {
                        dataList = performFirstQuesClick(dataList, selectedOption);
                        notifyDataSetChanged();
                        changeButtonStateOnSelection();
                    } else {
                        changeButtonStateOnSelection();
                        notifyDataSetChanged();
                        calculateScore();
                    }
                }

                @Override
                public void OnRadioButtonTextClicked(MiniCogModel.Option selectedOption) {
                    // Same handling as a radio button click; text clicks only refresh the rows
                    // before updating the buttons.
                    if (ifFirstQuesClickedInOpioidTest(groupPosition, childPosition)) {
                        dataList = performFirstQuesClick(dataList, selectedOption);
                        notifyDataSetChanged();
                        changeButtonStateOnSelection();
                    } else {
                        notifyDataSetChanged();
                        changeButtonStateOnSelection();
                        calculateScore();
                    }
                }

                @Override
                public void OnCheckBoxClicked(MiniCogModel.Option option) {
                    changeButtonStateOnSelection();
                    calculateScore();
                }

                @Override
                public void OnSpinnerDataSelected(MiniCogModel.Option option) {
                    changeButtonStateOnSelection();
                    calculateScore();
                }

                @Override
                public void OnInputTextChanged(String text, MiniCogModel.Option option) {
                    // The score and buttons are updated first, and the rows refresh afterwards.
                    changeButtonStateOnSelection();
                    calculateScore();
                    notifyDataSetChanged();
                }

                @Override
                public void onCommentClick() {
                    // Makes the next getMiniCogList rebuild from the cached model instead of
                    // refetching.
                    fromComment = true;
                }

                @Override
                public void onUpdateButtonState() {
                    changeButtonStateOnSelection();
                }
            });

            // Questions whose option view has no children keep an empty container.
            if (getOptionUI.getChildCount() > 0) {
                viewHolder.OptionLayout.addView(getOptionUI);
            }

            viewHolder.questImgIcon.setVisibility(View.INVISIBLE);
            if (TextUtils.isValidValues(data.imageFileId)) {
                viewHolder.questImgIcon.setVisibility(View.VISIBLE);
                viewHolder.questImgIcon.setOnClickListener(v -> {
                    // Fills the AWV image URL template with the file id and the user token, passes
                    // it through BaseService.getTimeZoneOffSet and shows the image in a dialog.
                    String imgUrl = BaseService.getTimeZoneOffSet(String.format(Urls.getAWVImageUrl(), data.imageFileId, AppData.getUserToken()));
                    ImageDialogFragment.newInstance(imgUrl).show(getChildFragmentManager(), "Dialog");
                });
            }
            return convertView;
        }

        public ArrayList<MiniCogModel.SubSection> getDataList() {
            return dataList;
        }

        /**
         * Both buttons are disabled first and re-enabled together only when MiniCogUtil reports a
         * selection, so their state always follows the latest answer.
         */
        private void changeButtonStateOnSelection() {
            mAQuery.id(R.id.btnSave).enabled(false);
            mAQuery.id(R.id.btnReset).enabled(false);

            if (mMiniCogUtil.isOptionAnyOptionSelected()) {
                mAQuery.id(R.id.btnSave).enabled(true);
                mAQuery.id(R.id.btnReset).enabled(true);
            }
        }

        /**
         * The callback hides the scoring panel and clears the text, then applies the colour. It
         * stores that colour in the tag for saveData and shows the panel only for a non-empty
         * result. The colour must be a string that Color.parseColor accepts, such as "#RRGGBB".
         */
        void calculateScore() {
            CalculateMiniCogScoreUtil.getInstance().calculateScore(new OnScoreUpdateListener() {
                @Override
                public void onScoreUpdate(String result, String color) {
                    mAQuery.id(R.id.llScoring).gone();
                    tvScoring.setText("");
                    tvScoring.setTextColor(Color.parseColor(color));
                    tvScoring.setTag(color);
                    if (TextUtils.isValidValues(result)) {
                        tvScoring.setText(result);
                        mAQuery.id(R.id.llScoring).visible();
                    }
                }

                @Override
                public void onScoreUpdate(String result) {

                }
            });
        }

        /**
         * True only for group 0, child 0, and only when the model marks the form as dependent.
         */
        private boolean ifFirstQuesClickedInOpioidTest(int groupPosition, int childPosition) {
            if (MiniCogModel.getInstance().isDependentForm()) {
                if (groupPosition == 0 && childPosition == 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Rewrites the first group's question list in place from the cached server subsection and
         * returns that same list. With server questions [Q1,Q2,Q3,Q4], a selected "Yes" gives
         * [Q1,Q2,Q3] and shows the scoring panel if it already has text. A selected "No" gives
         * [Q1,Q4] and hides the panel. Anything else, such as a deselection, leaves only [Q1].
         */
        private ArrayList<MiniCogModel.SubSection> performFirstQuesClick(ArrayList<MiniCogModel.SubSection> dataList, MiniCogModel.Option option) {
            MiniCogModel.SubSection serviceSubSection = MiniCogModel.getInstance().response.data.subSectionList.get(0);
            if (option.value.equalsIgnoreCase("Yes") && option.selected) {
                dataList.get(0).questionList.clear();
                int index = 0;
                for (MiniCogModel.Question question : serviceSubSection.questionList) {
                    if (index != serviceSubSection.questionList.size() - 1) {
                        dataList.get(0).questionList.add(question);
                    }
                    index++;
                }

                if (TextUtils.isAnyValidValues("" + tvScoring.getText())) {
                    mAQuery.id(R.id.llScoring).visible();
                }
            } else if (option.value.equalsIgnoreCase("No") && option.selected) {
                MiniCogModel.Question firstQuestion = serviceSubSection.questionList.get(0);
                MiniCogModel.Question lastQuestion = serviceSubSection.questionList.get(serviceSubSection.questionList.size() - 1);
                dataList.get(0).questionList.clear();
                dataList.get(0).questionList.add(firstQuestion);
                dataList.get(0).questionList.add(lastQuestion);
                if (mAQuery.id(R.id.llScoring).getView().getVisibility() == View.VISIBLE) {
                    mAQuery.id(R.id.llScoring).gone();
                }
            } else {
                MiniCogModel.Question firstQuestion = serviceSubSection.questionList.get(0);
                dataList.get(0).questionList.clear();
                dataList.get(0).questionList.add(firstQuestion);
            }
            return dataList;
        }
    }

    private class ListGroupViewHolder {
        TextView titleTv;
    }

    private class ListChildViewHolder {
        TextView questionTv;
        LinearLayout OptionLayout;
        ImageView imgToolTip;
        ImageView questImgIcon;
    }
}
