/*
 * Renders each menstrual history record as a card of labelled lines: last period with its type,
 * prior menses, menarche age, monthly menses, frequency, length, flow, normal amount, BCP on
 * conception, hCG date and comments. All eleven lines are hidden at the start of each bind, and
 * each is shown only when its source value produces text, with date fields first converted through
 * DateTimeUtil.getDisplayDate. The flow value is an id resolved against the menstrual flow option
 * list held by the OBGynHistoryMetaModel singleton. Tapping a card replaces the current fragment
 * with AddMenstrualHistoryFragment for that record.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.fragments.AddMenstrualHistoryFragment;
import fragments.AWV.Histories.OBGynHistory.models.MenstrualHistoryModel;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class MenstrualRvAdapter extends RecyclerView.Adapter<MenstrualRvAdapter.ViewHolder> {
    private FragmentActivity mActivity;
    /**
     * Held by reference; read by position on each bind and for the item count.
     */
    private ArrayList<MenstrualHistoryModel.Menstrual> mDataList;

    public MenstrualRvAdapter(FragmentActivity activity, ArrayList<MenstrualHistoryModel.Menstrual> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    @Override
    public MenstrualRvAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        View itemView = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.menstrual_rv_item, viewGroup, false);
        return new MenstrualRvAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MenstrualRvAdapter.ViewHolder holder, int position) {

        MenstrualHistoryModel.Menstrual itemInfo = mDataList.get(position);

        // Hiding every line first matters because holders are recycled: a line left visible from
        // an earlier record would otherwise keep that record's text when the new value is empty.
        ListItemUtil.goneViews(holder.lastMenstrualPeriodTv, holder.priorMensesTV, holder.menarcheTv, holder.monthlyMensesTv
                , holder.menstrualFrequencyTv, holder.menstrualLengthTv, holder.mensturalFlowTv, holder.normalAmountTv
                , holder.bcpConceptionTv, holder.hcgTv, holder.commentsTv);

        if (itemInfo != null) {
            // The line is shown whenever the raw date is valid text, even when formatting fails.
            // For a formatted date D and type T the value is D, Constants.COMMA, a space and T; if
            // formatting gives invalid text, only that formatted result is shown and the type is
            // dropped.
            if (TextUtils.isTextValid(itemInfo.lastMonthPeriod)) {
                String monthTypeStr = "";
                String dateStr = DateTimeUtil.getDisplayDate(itemInfo.lastMonthPeriod);
                if (TextUtils.isTextValid(dateStr)) {
                    monthTypeStr =  dateStr + Constants.COMMA +  " " + itemInfo.lastMonthPeriodType;
                }else {
                    monthTypeStr = dateStr;
                }
                holder.lastMenstrualPeriodTv.setText(TextUtils.getDifferentFontText("Last Menstural Period" + Constants.COLON, monthTypeStr));
                ListItemUtil.showViews(holder.lastMenstrualPeriodTv);
            }

            // Unlike the last period line, this line appears only when the formatted date is
            // valid, not just the raw one.
            if (TextUtils.isTextValid(itemInfo.priorMenses)){
                String dateStr = DateTimeUtil.getDisplayDate(itemInfo.priorMenses);
                if (TextUtils.isTextValid(dateStr)) {
                    holder.priorMensesTV.setText(TextUtils.getDifferentFontText("Prior Menses: ", dateStr));
                    ListItemUtil.showViews(holder.priorMensesTV);
                }
            }

            if (TextUtils.isTextValid(itemInfo.menarche)) {
                // Menarche gets a " Year" suffix and frequency and length get " Days", so a
                // menarche of "12" shows as "12 Year".
                holder.menarcheTv.setText(TextUtils.getDifferentFontText("Menarche: ", itemInfo.menarche + " Year"));
                ListItemUtil.showViews(holder.menarcheTv);
            }
            if (TextUtils.isTextValid(itemInfo.monthlyMenses)) {
                holder.monthlyMensesTv.setText(TextUtils.getDifferentFontText("Monthly Menses: ", itemInfo.monthlyMenses));
                ListItemUtil.showViews(holder.monthlyMensesTv);
            }
            if (TextUtils.isTextValid(itemInfo.menstrualFrequency)) {
                holder.menstrualFrequencyTv.setText(TextUtils.getDifferentFontText("Menstrual Frequency: ", itemInfo.menstrualFrequency + " Days"));
                ListItemUtil.showViews(holder.menstrualFrequencyTv);
            }
            if (TextUtils.isTextValid(itemInfo.menstrualDays)) {
                holder.menstrualLengthTv.setText(TextUtils.getDifferentFontText("Menstrual Length: ", itemInfo.menstrualDays + " Days"));
                ListItemUtil.showViews(holder.menstrualLengthTv);
            }

            // The meta list is checked first because getOptionById is handed
            // response.data.menstrualFlowList from the singleton; an id with no matching option
            // leaves the line hidden, and the shown text is the option's toString().
            if (TextUtils.isTextValid(itemInfo.menstrualFlow) && OBGynHistoryMetaModel.getInstance().isValidMenstrualFlowList()) {
                OBGynHistoryMetaModel.MetaObj metaObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.menstrualFlowList, itemInfo.menstrualFlow);
                if (metaObj != null) {
                    holder.mensturalFlowTv.setText(TextUtils.getDifferentFontText("Menstrual Flow: ", metaObj.toString()));
                    ListItemUtil.showViews(holder.mensturalFlowTv);
                }
            }

            if (TextUtils.isTextValid(itemInfo.normalDuration)) {
                holder.normalAmountTv.setText(TextUtils.getDifferentFontText("Normal Amount/Duration: ", itemInfo.normalDuration));
                ListItemUtil.showViews(holder.normalAmountTv);
            }
            if (TextUtils.isTextValid(itemInfo.bcpConception)) {
                holder.bcpConceptionTv.setText(TextUtils.getDifferentFontText("BCP on Conception: ", itemInfo.bcpConception));
                ListItemUtil.showViews(holder.bcpConceptionTv);
            }

            // Handled like prior menses: the hCG line is shown only when the date formats to valid
            // text.
            if (TextUtils.isTextValid(itemInfo.hcg)) {
                String dateStr = DateTimeUtil.getDisplayDate(itemInfo.hcg);
                if (TextUtils.isTextValid(dateStr)) {
                    holder.hcgTv.setText(TextUtils.getDifferentFontText("hCG+: ", dateStr));
                    ListItemUtil.showViews(holder.hcgTv);
                }
            }

            // Comments are shown as stored, with no suffix or date formatting.
            if (TextUtils.isTextValid(itemInfo.comments)) {
                holder.commentsTv.setText(TextUtils.getDifferentFontText("Comments: ", itemInfo.comments));
                ListItemUtil.showViews(holder.commentsTv);
            }

            // Opens the edit screen with an empty first argument and the bound record.
            holder.itemView.setOnClickListener(v ->
                            BaseActivity.replaceFragmentByTag(mActivity, AddMenstrualHistoryFragment.getInstance("",itemInfo)));
        }

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    /**
     * Static holder that finds all eleven line views once, when it is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView lastMenstrualPeriodTv;
        TextView priorMensesTV;
        TextView menarcheTv;
        TextView monthlyMensesTv;
        TextView menstrualFrequencyTv;
        TextView menstrualLengthTv;
        TextView mensturalFlowTv;
        TextView normalAmountTv;
        TextView bcpConceptionTv;
        TextView hcgTv;
        TextView commentsTv;

        public ViewHolder(View itemView) {
            super(itemView);
            lastMenstrualPeriodTv = ListItemUtil.getTV(itemView, R.id.last_menstrual_period_tv);
            priorMensesTV = ListItemUtil.getTV(itemView, R.id.prior_menses_tV);
            menarcheTv = ListItemUtil.getTV(itemView, R.id.menarche_tv);
            monthlyMensesTv = ListItemUtil.getTV(itemView, R.id.monthly_menses_tv);
            menstrualFrequencyTv = ListItemUtil.getTV(itemView, R.id.menstrual_frequency_tv);
            menstrualLengthTv = ListItemUtil.getTV(itemView, R.id.menstrual_length_tv);
            mensturalFlowTv = ListItemUtil.getTV(itemView, R.id.menstural_flow_tv);
            normalAmountTv = ListItemUtil.getTV(itemView, R.id.normal_amount_tv);
            bcpConceptionTv = ListItemUtil.getTV(itemView, R.id.bcp_conception_tv);
            hcgTv = ListItemUtil.getTV(itemView, R.id.hcg_tv);
            commentsTv = ListItemUtil.getTV(itemView, R.id.comments_tv);
        }
    }
}
