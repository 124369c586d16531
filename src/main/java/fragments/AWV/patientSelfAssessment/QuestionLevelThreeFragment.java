/*
 * Shows a list of dependent questions handed in by the caller and lets each one be answered
 * through option views built by SelfAssessmentUtil. newInstance stores the list as a serializable
 * argument, onCreate reads it back, and onViewCreated binds it to a list whose rows rebuild their
 * option views on every bind. Every option click or text change redraws the whole list, so the
 * answer shows at once. The save button is hidden and the Done button pops back.
 */
package fragments.AWV.patientSelfAssessment;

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
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel.Option;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel.Question;
import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class QuestionLevelThreeFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static String DEPENDENTS_LIST_KEY = "dependent_list_key";
    private ArrayList<Question> dependentList;
    private ListView mSubQuesLV;
    private SubQuestListAdapter mSubQuestListAdapter;
    private SelfAssessmentUtil mSelfAssessmentUtil;

    public static QuestionLevelThreeFragment newInstance(ArrayList<Question> _dependentList) {

        QuestionLevelThreeFragment mQuestionLevelThreeFragment = new QuestionLevelThreeFragment();
        Bundle mArgs = new Bundle();
        mArgs.putSerializable(DEPENDENTS_LIST_KEY, _dependentList);
        mQuestionLevelThreeFragment.setArguments(mArgs);
        return mQuestionLevelThreeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must come from newInstance;
        // the unchecked cast relies on an ArrayList of Question being stored there.
        dependentList = (ArrayList<Question>) getArguments().getSerializable(DEPENDENTS_LIST_KEY);
        mSelfAssessmentUtil = new SelfAssessmentUtil();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment_sub_quest, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        setSubQuesListAdapter();
    }

    @Override
    public void onStart() {
        super.onStart();
        //change title activity bar text
        setTitleBarBelowText("Patient Self Assessment");
    }

    private void initViews() {
        mSubQuesLV = Util.getListViewWithEmptyView(mAQuery);
        // A blank empty-view text means an empty dependents list shows nothing at all.
        Util.setListViewEmptyViewText(mAQuery, "");
        mAQuery.id(R.id.btnSave).gone();
        // Cancel is relabeled Done and is the only bottom button left; it pops this fragment off.
        mAQuery.id(R.id.btnCancel).text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupBack();
            }
        });
    }

    private void setSubQuesListAdapter() {
        mSubQuestListAdapter = new SubQuestListAdapter(dependentList);
        mSubQuesLV.setAdapter(mSubQuestListAdapter);
        // Lets input fields inside the option rows take focus ahead of the list itself.
        mSubQuesLV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // The bottom button bar hides while the keyboard is up and comes back when it closes.
        if (show) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    private class SubQuestListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Question> dataList;

        SubQuestListAdapter(ArrayList<Question> data) {
            dataList = data;
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Question getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ListViewHolder holder;
            if (view == null) {
                holder = new ListViewHolder();
                view = mInflater.inflate(R.layout.assessment_quest_list_child_item, null, false);
                holder.questionTv = (TextView) view.findViewById(R.id.tvQuestion);
                holder.imgToolTip = (ImageView) view.findViewById(R.id.toolTipImg);
                holder.OptionLayout = (LinearLayout) view.findViewById(R.id.llOptions);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) view.getTag();
            }

            Question item = getItem(i);
            holder.questionTv.setText(item.questionTitle);
            // The tooltip icon is always hidden. A question with a tooltip instead opens an info
            // dialog each time its row is bound, and the dialog callback does nothing.
            holder.imgToolTip.setVisibility(View.INVISIBLE);
            if (TextUtils.isValidValues(item.tooltip)) {
                DialogUtil.showInformationDialog(getActivity(), "Info!", item.tooltip,
                        new DialogOptionCallBack() {
                            @Override
                            public void passClickedPosition(int whichbtn) {
                                //do nothing
                            }
                        });
            }
            // Cleared before rebuilding because a recycled row still holds the option views of the
            // question it showed before.
            holder.OptionLayout.removeAllViews();
            if (item.optionList != null && !item.optionList.isEmpty()) {
                // Each callback only calls notifyDataSetChanged, so every visible row rebinds and
                // redraws its options from the updated Option data.
                LinearLayout mainOptionLayout = (LinearLayout) mSelfAssessmentUtil.getOptionView(getActivity(),
                        item.optionList, new QuestionOptionClickEventListener() {
                            @Override
                            public void OnRadioButtonClicked(Option optionData) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void OnRadioButtonTextClicked(Option optionData) {
                                notifyDataSetChanged();
                            }

                            @Override
                            public void OnInputTextChanged(String text, Option optionData) {
                                notifyDataSetChanged();
                            }
                        });
                // An option view with no children is left out, so the row shows only the question.
                if (mainOptionLayout.getChildCount() > 0) {
                    holder.OptionLayout.addView(mainOptionLayout);
                }
            }
            return view;
        }
    }

    /**
     * Caches the row's views as its tag so getView can skip findViewById on recycled rows.
     */
    private class ListViewHolder {
        TextView questionTv;
        ImageView imgToolTip;
        LinearLayout OptionLayout;
    }
}
