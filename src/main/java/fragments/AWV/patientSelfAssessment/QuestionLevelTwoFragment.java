/*
 * Shows one screen of dependent questions, the sub-questions opened from a parent option, as a
 * list where each row holds a question title and its option views. newInstance packs the question
 * list into the fragment arguments and onCreate unpacks it. onViewCreated binds the views and then
 * the adapter, in that order, because the adapter needs the ListView. Option events inside a row
 * either redraw the list or, when the chosen option has dependents of its own, push a
 * QuestionLevelThreeFragment for the next level. The Done button pops this screen.
 */
package fragments.AWV.patientSelfAssessment;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.patientSelfAssessment.listeners.QuestionOptionClickEventListener;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

/*
 * fragment to show list of all dependent [such as level 1,2,3] questions for Assessment Questionnaire Section
 * */
public class QuestionLevelTwoFragment extends BaseFragment {

    // Views
    private ListView mSubQuesLV;

    // Data objects
    private ArrayList<AssessmentQuestionnaireModel.Question> dependentList;
    /**
     * Bundle key shared by newInstance, which writes the list, and onCreate, which reads it back.
     */
    private static String DEPENDENTS_LIST_KEY = "dependent_list_key";

    // Adapters
    private SubQuestListAdapter mSubQuestListAdapter;
    /**
     * Builds each row's option views and sends their events to the listener created in getView.
     */
    private SelfAssessmentUtil mSelfAssessmentUtil;

    public QuestionLevelTwoFragment() {
    }

    /**
     * Use this instead of the empty constructor, because onCreate reads the question list from the
     * arguments and a fragment built without this bundle has no list to show.
     */
    public static QuestionLevelTwoFragment newInstance(ArrayList<AssessmentQuestionnaireModel.Question> dependentList) {
        QuestionLevelTwoFragment fragment = new QuestionLevelTwoFragment();
        Bundle args = new Bundle();
        args.putSerializable(DEPENDENTS_LIST_KEY, dependentList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast, which holds because newInstance stored an ArrayList of Question under
        // DEPENDENTS_LIST_KEY.
        dependentList = (ArrayList<AssessmentQuestionnaireModel.Question>) getArguments().getSerializable(DEPENDENTS_LIST_KEY);
        mSelfAssessmentUtil = new SelfAssessmentUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment_sub_quest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited and must be set here, before initViews, because every view lookup
        // in this fragment goes through it.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        setSubQuesListAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Patient Self Assessment");
    }

    private void initViews() {
        // Init ListView
        mSubQuesLV = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // Update bottom button text and click listener
        mAQuery.id(R.id.btnSave).gone();
        // Only one bottom action remains, relabelled Done, and it returns to the previous screen.
        mAQuery.id(R.id.btnCancel).text("Done")
                .clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupBack(); // Pops this fragment
                    }
                });
    }

    private void setSubQuesListAdapter() {
        mSubQuestListAdapter = new SubQuestListAdapter(dependentList);
        mSubQuesLV.setAdapter(mSubQuestListAdapter);
        // Lets focusable children such as option inputs take focus first; the list itself gets
        // focus only when no child in a row wants it.
        mSubQuesLV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        // Hides the bottom button bar while the keyboard is up and shows it again when the
        // keyboard closes.
        if (isShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /*
     * list adapter for sub questions with dependents[level 2, 3, 4, etc questions]
     * */
    private class SubQuestListAdapter extends BaseAdapter {

        /**
         * Inflater taken from the hosting activity when the adapter is created and reused for
         * every new row.
         */
        private LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getActivity());
        private ArrayList<AssessmentQuestionnaireModel.Question> dataList;

        SubQuestListAdapter(ArrayList<AssessmentQuestionnaireModel.Question> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public AssessmentQuestionnaireModel.Question getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position; //if position in list is same as the corresponding ID
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View view1 = view;
            final ListViewHolder holder;

            // Row recycling: a row is inflated and its child views are cached in a ListViewHolder
            // tag only when the ListView has no old row to reuse; otherwise the cached holder is
            // read back from the tag.
            if (view1 == null) {
                holder = new ListViewHolder();
                view1 = mInflater.inflate(R.layout.assessment_quest_list_child_item,
                        null, false);

                holder.questionTv = (TextView) view1.findViewById(R.id.tvQuestion);
                holder.imgToolTip = (ImageView) view1.findViewById(R.id.toolTipImg);
                holder.OptionLayout = (LinearLayout) view1.findViewById(R.id.llOptions);

                view1.setTag(holder);
            } else {
                holder = (ListViewHolder) view1.getTag();
            }

            AssessmentQuestionnaireModel.Question item = getItem(position);
            holder.questionTv.setText(item.questionTitle);

            // Setup tooltip
            holder.imgToolTip.setVisibility(View.INVISIBLE);
            // Show tool-tip message if available
            if (TextUtils.isValidValues(item.tooltip)) {
                DialogUtil.showInformationDialog(getActivity(), "Info!", item.tooltip, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {
                    }
                });
            }

            // Inflate options
            holder.OptionLayout.removeAllViews();
            // The option area is cleared first because a recycled row still holds the option views
            // of the question it showed before, so a question with no options ends up with an
            // empty area.
            if (item.optionList != null && !item.optionList.isEmpty()) {
                // Get option layout
                LinearLayout optionView = (LinearLayout) mSelfAssessmentUtil.getOptionView(getActivity(), item.optionList, new QuestionOptionClickEventListener() {
                    @Override
                    public void OnRadioButtonClicked(AssessmentQuestionnaireModel.Option option) {
                        // A radio tap opens the next level only when the option is left selected
                        // and has dependents; in either case the list is redrawn so that the rows
                        // show the new selection.
                        if (option.selected && option.dependentList != null && !option.dependentList.isEmpty()) {
                            BaseActivity.replaceFragmentByTag(getActivity(),
                                    QuestionLevelThreeFragment.newInstance(option.dependentList));
                        }
                        notifyDataSetChanged();
                    }

                    @Override
                    public void OnRadioButtonTextClicked(AssessmentQuestionnaireModel.Option option) {
                        // Tapping the option text opens its dependents whether or not the option
                        // is selected, and with no dependents it only redraws the list.
                        if (option.dependentList != null && !option.dependentList.isEmpty()) {
                            BaseActivity.replaceFragmentByTag(getActivity(),
                                    QuestionLevelThreeFragment.newInstance(option.dependentList));
                        } else {
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void OnInputTextChanged(String text, AssessmentQuestionnaireModel.Option option) {
                        // Every text change redraws the whole list.
                        notifyDataSetChanged();
                    }
                });
                // The option container is attached only if getOptionView produced at least one
                // child, so a row whose options render nothing adds no empty container.
                if (optionView.getChildCount() > 0) holder.OptionLayout.addView(optionView);
            }
            return view1;
        }
    }

    /*
    * ListView Holder for SubQuestListAdapter
    * */
    private class ListViewHolder {
        /**
         * Child views of one row, looked up once when the row is inflated so that a reused row
         * skips findViewById.
         */
        TextView questionTv;
        ImageView imgToolTip;
        LinearLayout OptionLayout;
    }
}
