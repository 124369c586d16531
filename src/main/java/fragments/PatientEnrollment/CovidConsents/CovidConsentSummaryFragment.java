/*
 * Shows the questionnaire's answers as a read-only summary step. When the wizard selects this step
 * through setAdapterOnSelected, it rebuilds a RecyclerView from the shared
 * CovidConsentQuestionnaireDataModel list, with one row per question showing its answer and, when
 * present, its comments. The recycler view is looked up in onViewCreated, so the selection
 * callback only works once the view exists. saveDataInModel is empty here.
 */
package fragments.PatientEnrollment.CovidConsents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentQuestionnaireDataModel;
import fragments.PatientEnrollment.CovidConsents.models.PatEnrConsentQuestionsData;
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class CovidConsentSummaryFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {
    private static final String TAG = "CovidConsentSummaryFragment::: ";

    public static CovidConsentSummaryFragment newInstance() {
        return new CovidConsentSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_covid_consent_summary, container, false);
        // Bound to the inflated view because onViewCreated uses it to find the recycler view, and
        // populateData uses it to set the empty-view text.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    RecyclerView mRecyclerView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field because populateData runs later, whenever the wizard selects this step.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
    }

    @Override
    public void setAdapterOnSelected() {
        // Posting defers the rebuild to the UI thread's queue. isValidAct is checked when the post
        // runs, since the activity may have gone away in the meantime.
        mUiHandler.post(() -> {
            if (isValidAct()) {
                populateData();
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    private void populateData() {
        // Cleared first so that an invalid list leaves no rows from an earlier selection.
        mRecyclerView.setAdapter(null);
        if (CovidConsentQuestionnaireDataModel.getInstance().isValidList()) {
            mRecyclerView.setAdapter(new RecyclerViewAdapter<PatEnrConsentQuestionsData>(CovidConsentQuestionnaireDataModel.getInstance().dataList) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.covid_consent_summary_item, parent);
                    return new QuestionViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder1, PatEnrConsentQuestionsData data) {
                    QuestionViewHolder viewHolder = (QuestionViewHolder) holder1;
                    viewHolder.tvQuestion.setText(data.question);
                    // The comments line shows only for a valid value. Otherwise it is hidden and
                    // reset to NONE, so a recycled holder never keeps the previous row's comments.
                    if (TextUtils.isValidValues(data.comments)) {
                        viewHolder.tvComments.setVisibility(View.VISIBLE);
                        viewHolder.tvComments.setText(TextUtils.getDifferentFontText("Comments: ", data.comments));
                    } else {
                        viewHolder.tvComments.setVisibility(View.GONE);
                        viewHolder.tvComments.setText(NONE);
                    }

                    String answer = TextUtils.getValidText(data.answer);
                    // The raw "dont_know" answer becomes readable text. Other answers only get a
                    // capital first letter, so "yes" is shown as "Yes".
                    answer = TextUtils.areTwoStringEqual(answer, "dont_know") ? "I Don't Know" : answer;
                    viewHolder.tvAnswer.setText(TextUtils.makeFirstLetterCapital(answer));
                }
            });
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mRecyclerView);
            // Blanks the empty-list message once there are rows to show.
            Util.setListViewEmptyViewText(mAQuery, "");
        }
    }

    @Override
    public void saveDataInModel() {

    }

    /**
     * Caches the three text views of a summary row so that binding does no lookups.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvQuestion, tvComments, tvAnswer;

        public QuestionViewHolder(View rowView) {
            super(rowView);
            tvQuestion = ListItemUtil.getTV(rowView, R.id.tv_question);
            tvComments = ListItemUtil.getTV(rowView, R.id.tv_comments);
            tvAnswer = ListItemUtil.getTV(rowView, R.id.tv_answer);
        }
    }
}
