/*
 * Renders each past pregnancy record as one list row that shows only the fields that hold data,
 * and opens the record's edit screen when the row is tapped. onCreateViewHolder inflates the row
 * layout and ViewHolder looks up its text views once. onBindViewHolder then fills them from the
 * Pregnancy at that position. Coded fields are turned into display text through lists kept by the
 * OBGynHistoryMetaModel singleton, so those lists must be loaded before binding or those rows stay
 * hidden.
 */
package fragments.AWV.Histories.OBGynHistory.adapters;

import activities.BaseActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.OBGynHistory.fragments.AddPastPregnancyFragment;
import fragments.AWV.Histories.OBGynHistory.models.OBGynHistoryMetaModel;
import fragments.AWV.Histories.OBGynHistory.models.PastPregnancyHistoryModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * RecyclerView adapter over a caller-supplied list of Pregnancy records, one row per element.
 */
public class PastPregnancyRvAdapter extends RecyclerView.Adapter<PastPregnancyRvAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference, so the count and rows follow that list; the
     * RecyclerView redraws only after the owner notifies it of changes.
     */
    private final ArrayList<PastPregnancyHistoryModel.Pregnancy> mDataList;
    /**
     * Used to inflate rows and as the host for the fragment opened on a row tap.
     */
    private final FragmentActivity mActivity;

    public PastPregnancyRvAdapter(FragmentActivity activity, ArrayList<PastPregnancyHistoryModel.Pregnancy> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the parent's layout
        // params while RecyclerView attaches it itself.
        View view = LayoutUtil.getLayoutInflater(mActivity).inflate(R.layout.past_pregnancy_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final PastPregnancyHistoryModel.Pregnancy item = mDataList.get(position);
        // Holders are recycled, so every field row is hidden first; each block below shows only
        // the rows the current item fills, and no text from an earlier item stays visible.
        ListItemUtil.goneViews(viewHolder.dateTv, viewHolder.gaWeeksTv, viewHolder.laborLengthTv, viewHolder.birthWeightTv, viewHolder.genderTv,
                viewHolder.typeOfDeliveryTv, viewHolder.anesthesiaTv, viewHolder.placeOfDeliveryTv, viewHolder.pretermLaborTv,
                viewHolder.complicationTv, viewHolder.commentsTv);
        // A null element leaves every row hidden and sets no click listener.
        if (item != null) {
            // The date row is shown whenever the item exists, even when the formatted date text
            // comes out blank.
            String date = DateTimeUtil.getDisplayDate(TextUtils.getFormatText(item.pregnancyDate));
            viewHolder.dateTv.setText(TextUtils.getDifferentFontText("Date" + Constants.COLON, date));
            ListItemUtil.showViews(viewHolder.dateTv);

            // Free-text fields appear only when isTextValid accepts their value.
            if (TextUtils.isTextValid(item.gaWeeks)) {
                viewHolder.gaWeeksTv.setText(TextUtils.getDifferentFontText("GA Weeks: ", item.gaWeeks));
                ListItemUtil.showViews(viewHolder.gaWeeksTv);
            }

            if (TextUtils.isTextValid(item.laborLength)) {
                viewHolder.laborLengthTv.setText(TextUtils.getDifferentFontText("Labor Length: ", item.laborLength));
                ListItemUtil.showViews(viewHolder.laborLengthTv);
            }

            // Builds the weight from its two parts, skipping any part isStringZero reports as
            // zero; for example lbs "7" and oz "8" give "7lbs 8oz", while lbs "0" and oz "5" give
            // just "5oz".
            String birthWeight = "";
            if (!TextUtils.isStringZero(item.birthWeightLbs)) {
                birthWeight += item.birthWeightLbs + "lbs ";
            }
            if (!TextUtils.isStringZero(item.birthWeightOz)) {
                birthWeight += item.birthWeightOz + "oz";
            }
            // The row appears only if isTextValid accepts the combined text.
            if (TextUtils.isTextValid(birthWeight)) {
                viewHolder.birthWeightTv.setText(TextUtils.getDifferentFontText("Birth Weight: ", birthWeight));
                ListItemUtil.showViews(viewHolder.birthWeightTv);
            }

            // The item stores a code, not a label; the code is looked up in the sex list from the
            // metadata singleton, and the row stays hidden if the list is not valid or no option
            // matches.
            if (TextUtils.isTextValid(item.gender)) {
                if(OBGynHistoryMetaModel.getInstance().isValidSexList()){
                    OBGynHistoryMetaModel.MetaObj optionObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.sexList, item.gender);
                    if(optionObj!=null) {
                        viewHolder.genderTv.setText(TextUtils.getDifferentFontText("Sex" + Constants.COLON, optionObj.toString()));
                        ListItemUtil.showViews(viewHolder.genderTv);
                    }

                }
            }
            // Same code-to-label lookup as the sex row, using the delivery type list.
            if (TextUtils.isTextValid(item.typeOfDelivery)) {
                if(OBGynHistoryMetaModel.getInstance().isValidTypeOfDeliveryList()){
                    OBGynHistoryMetaModel.MetaObj optionObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.typeOfDeliveryList, item.typeOfDelivery);
                    if(optionObj!=null) {
                        viewHolder.typeOfDeliveryTv.setText(TextUtils.getDifferentFontText("Type Of Delivery: ", optionObj.toString()));
                        ListItemUtil.showViews(viewHolder.typeOfDeliveryTv);
                    }
                }
            }

            if (TextUtils.isTextValid(item.anesthesia)) {
                if(OBGynHistoryMetaModel.getInstance().isValidAnesthesiaList()){
                    OBGynHistoryMetaModel.MetaObj optionObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.anesthesiaList, item.anesthesia);
                    if(optionObj!=null) {
                        viewHolder.anesthesiaTv.setText(TextUtils.getDifferentFontText("Anesthesia: ", optionObj.toString()));
                        ListItemUtil.showViews(viewHolder.anesthesiaTv);
                    }
                }
            }
            if (TextUtils.isTextValid(item.placeOfDelivery)) {
                if(OBGynHistoryMetaModel.getInstance().isValidPretermLaborList()){
                    viewHolder.placeOfDeliveryTv.setText(TextUtils.getDifferentFontText("Place Of Delivery: ", item.placeOfDelivery));
                    ListItemUtil.showViews(viewHolder.placeOfDeliveryTv);
                }
            }

            // The label is written with a lowercase "preterm"; a match in the preterm labor list
            // is still required before the row is shown.
            if (TextUtils.isTextValid(item.pretermLabor)) {
                if(OBGynHistoryMetaModel.getInstance().isValidPretermLaborList()) {
                    OBGynHistoryMetaModel.MetaObj optionObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.pretermLaborList, item.pretermLabor);
                    if(optionObj!=null) {
                        viewHolder.pretermLaborTv.setText(TextUtils.getDifferentFontText("preterm Labor: ", optionObj.toString()));
                        ListItemUtil.showViews(viewHolder.pretermLaborTv);
                    }
                }
            }
            // Complications are a single coded value resolved through the complications list, not
            // a list of codes.
            if (TextUtils.isTextValid(item.complications)) {
                if(OBGynHistoryMetaModel.getInstance().isValidComplicationsList()) {
                    OBGynHistoryMetaModel.MetaObj optionObj = OBGynHistoryMetaModel.getOptionById(OBGynHistoryMetaModel.getInstance().response.data.complicationsList, item.complications);
                    if(optionObj!=null) {
                        viewHolder.complicationTv.setText(TextUtils.getDifferentFontText("Complication: ", optionObj.toString()));
                        ListItemUtil.showViews(viewHolder.complicationTv);
                    }
                }
            }
            // Comments are shown as entered, with no lookup.
            if (TextUtils.isTextValid(item.comments)) {
                viewHolder.commentsTv.setText(TextUtils.getDifferentFontText("Comments: ", item.comments));
                ListItemUtil.showViews(viewHolder.commentsTv);
            }

            // Tapping a row passes this same Pregnancy object to AddPastPregnancyFragment and
            // swaps that fragment into the activity through BaseActivity.replaceFragmentByTag.
            viewHolder.itemView.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(mActivity, AddPastPregnancyFragment.getInstance("", item)));
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list on every call, so it reflects whatever that list holds
        // at the time.
        return mDataList.size();
    }

    /**
     * Keeps references to the row's text views so that each bind does not look them up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateTv, gaWeeksTv, laborLengthTv, birthWeightTv, genderTv, typeOfDeliveryTv, anesthesiaTv,
                placeOfDeliveryTv, pretermLaborTv, complicationTv, commentsTv;

        /**
         * Every view is looked up by its ID in past_pregnancy_rv_item; the bind code expects all
         * eleven to be present.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            dateTv = ListItemUtil.getTV(itemView, R.id.tv_date);
            gaWeeksTv = ListItemUtil.getTV(itemView, R.id.tv_ga_weeks);
            laborLengthTv = ListItemUtil.getTV(itemView, R.id.tv_labor_length);
            birthWeightTv = ListItemUtil.getTV(itemView, R.id.tv_birth_weight);
            genderTv = ListItemUtil.getTV(itemView, R.id.tv_gender);
            typeOfDeliveryTv = ListItemUtil.getTV(itemView, R.id.tv_type_of_delivery);
            anesthesiaTv = ListItemUtil.getTV(itemView, R.id.anesthesia_tv);
            placeOfDeliveryTv = ListItemUtil.getTV(itemView, R.id.tv_place_of_delivery);
            pretermLaborTv = ListItemUtil.getTV(itemView, R.id.tv_preterm_labor);
            complicationTv = ListItemUtil.getTV(itemView, R.id.tv_complication);
            commentsTv = ListItemUtil.getTV(itemView, R.id.tv_comments);

        }
    }

}
