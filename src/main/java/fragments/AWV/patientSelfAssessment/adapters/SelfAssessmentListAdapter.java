/*
 * Binds a summary of questionnaire sub-sections into a RecyclerView, with one row per sub-section.
 * Each bind empties the row's container and rebuilds it in code. It adds a bold section title,
 * then one line for each question that has a title and answers, with the answer shown in
 * parentheses, and an optional red warning line under each. The sub-section's result statement
 * then goes into the fixed text view of the row. Because the question lines are created in code
 * and are not part of the row layout, a recycled row must be emptied before it is bound again.
 */
package fragments.AWV.patientSelfAssessment.adapters;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;

import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.InputUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class SelfAssessmentListAdapter extends RecyclerView.Adapter<SelfAssessmentListAdapter.RowViewHolder> {

    private FragmentActivity mContext;
    private List<AssessmentQuestionnaireModel.SubSection> dataList;

    public SelfAssessmentListAdapter(FragmentActivity context,
                                       List<AssessmentQuestionnaireModel.SubSection> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    class RowViewHolder extends RecyclerView.ViewHolder {
        LinearLayout topLayout;
        TextView tvResultStatement;

        RowViewHolder(View view) {
            super(view);
            topLayout = (LinearLayout) view.findViewById(R.id.selfAssessmentSummaryItemLayout);
            tvResultStatement = (TextView) view.findViewById(R.id.resultStatementTV);
        }
    }

    @Override
    public RowViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View root = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.self_assessment_summary_list_item,
                viewGroup, false);
        RowViewHolder rowViewHolder = new RowViewHolder(root);
        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(RowViewHolder rowViewHolder, int i) {
        final AssessmentQuestionnaireModel.SubSection item = dataList.get(i);

        //Reset the Layout
        if (rowViewHolder.topLayout.getChildCount() > 0) {
            // A recycled row still holds the previous sub-section's views, and without this clear
            // the lines would pile up across binds.
            rowViewHolder.topLayout.removeAllViews();
        }

        //Adding the section title
        TextView sectionTitleTV = InputUtil.getTextViewForText(mContext, item.sectionTitle);
        sectionTitleTV.setTextColor(ContextCompat.getColor(mContext, R.color.summary_section_title));
        sectionTitleTV.setTypeface(null, Typeface.BOLD);
        // A small bottom padding separates the title from the first question line.
        sectionTitleTV.setPadding(0, 0, 0, 5);
        rowViewHolder.topLayout.addView(sectionTitleTV);

        //Adding questions and their answers
        if (item.questionList != null && !item.questionList.isEmpty()) {
            for (AssessmentQuestionnaireModel.Question question : item.questionList) {
                // Questions that fail the validity check on their title and answers are left out
                // of the summary.
                if (!TextUtils.isValidValues(question.questionTitle, question.answers)) {
                    continue;
                }

                String warningMessage = "";
                if(TextUtils.isAnyValidValues(question.warningMessage)) {
                    // The warning text is wrapped in red font markup so that Html.fromHtml shows
                    // it in red.
                    warningMessage = "</br></br><font color='#FF0000'>" +
                            question.warningMessage +
                            "</font>";
                }

                //Question
                TextView questionAnswerTV = InputUtil.getTextViewForSpannedText(mContext,
                        Html.fromHtml(question.questionTitle +
                                "<font color='#458E84'> (" + question.answers + ") </font>"));

                    // Each question kept in the summary adds one line; for example, the title "Do
                    // you smoke?" with the answers "Yes" becomes the HTML "Do you smoke?<font
                    // color='#458E84'> (Yes) </font>".
                    rowViewHolder.topLayout.addView(questionAnswerTV);

                    //Warning Message
                    if(TextUtils.isAnyValidValues(warningMessage)) {
                        TextView warningMessageTV = InputUtil.getTextViewForSpannedText(mContext,
                                Html.fromHtml(warningMessage));

                        rowViewHolder.topLayout.addView(warningMessageTV);
                    }
            }
        }

        //Result Statement
        TextUtils.setListItemText(rowViewHolder.tvResultStatement, item.resultStatement);
    }

    @Override
    public int getItemCount() {
        // The row count comes from AdapterUtil.getItemCount and not from dataList.size().
        return AdapterUtil.getItemCount(dataList);
    }
}
