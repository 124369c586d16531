/*
 * Lists the patient's family members as a step of the enrollment wizard, with a floating button to
 * add a member and an edit icon on each editable row. The rows come from the
 * PatEnrollmentFamilyListModel singleton. onResume first makes sure the patient is a member and
 * then rebuilds the adapter, so changes made on the add or edit screen appear on return. Self rows
 * and registered rows are greyed out and cannot be edited. Editing puts the row's object into
 * PatEnrollmentFamilyMemberData.setInstance before pushing the form, which then works on that
 * shared object.
 */
package fragments.PatientEnrollment.fragments.familyIncome;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyMemberData;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class PatFamilyListFragment extends CCMWizardBaseFragment {

    private static final String TAG = "PatFamilyListFragment::: ";
    private RecyclerViewAdapter<PatEnrollmentFamilyMemberData> mRecyclerAdapter;

    RecyclerView mRecyclerView;

    public PatFamilyListFragment() {
        // Required empty public constructor
    }

    public static PatFamilyListFragment newInstance() {
        return new PatFamilyListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_family, container, false);
        // The inherited mAQuery is set here because initViews uses it in onViewCreated.
        mAQuery = new AQuery(getActivity(), view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The patient is added before the adapter is built so the self row is part of the list
        // being bound.
        PatEnrollmentFamilyListModel.getInstance().setSelfAsMember();
        setAdapter();
    }

    private void initViews() {

        // The recycler view is paired with the layout's empty view; its text is set to NONE.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // The add button opens the member form; no shared member instance is set here.
        mAQuery.id(R.id.addFloatingBtn).clicked(v -> performFloatingButtonClick());
    }

    private void performFloatingButtonClick() {
        pushScreen(PatEnrollmentFamilyFragment.newInstance());
    }


    /**
     * Adds the Insurances tile, records Family as the current step, marks the step completed, and
     * then advances the wizard, in that order.
     */
    private void handleNextClick() {

        PatientEnrollmentUtil.getInstance().addNextTile("Insurances");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Family");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    private void setAdapter() {

        // A new adapter is built over the model's list on every resume, so the list reflects
        // members added or changed elsewhere.
        mRecyclerAdapter = new RecyclerViewAdapter<PatEnrollmentFamilyMemberData>(PatEnrollmentFamilyListModel
                .getInstance().data) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {

                View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.family_member_list_item, parent);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, PatEnrollmentFamilyMemberData data) {

                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                // A row is locked when it is the patient or when isRegistered reads as true.
                boolean isDisable = (data.isSelf() || TextUtils.getBoolFromStr(data.isRegistered));

                rowAction(isDisable, itemHolder);

                itemHolder.tvName.setText(data.fullName());

                // The relation line is shown only when a relation is chosen. A title of "self", in
                // any letter case, is replaced by the localized patient_self label, and the value
                // is shown after a "Relation: " prefix in a different font.
                if (data.getSelectedRelation() != null) {
                    String relation = data.getSelectedRelation().title;
                    if (TextUtils.areTwoStrEqIgnore(data.getSelectedRelation().title, "self"))
                        relation = getStr(R.string.patient_self);

                    itemHolder.tvRelation.setText(relation);
                    itemHolder.tvRelation.setText(TextUtils.getDifferentFontText(getStr(R.string.relation) + COLON_SPACE, relation));
                    showViews(itemHolder.tvRelation);
                } else {
                    goneViews(itemHolder.tvRelation);
                }

                // The address line is hidden when fullAddress has no valid value.
                if (TextUtils.isValidValues(data.fullAddress())) {
                    itemHolder.tvAddress.setText(TextUtils.getDifferentFontText(getStr(R.string.address) + COLON_SPACE, data.fullAddress()));
                    showViews(itemHolder.tvAddress);
                } else {
                    goneViews(itemHolder.tvAddress);
                }

                itemHolder.ivEdit.setOnClickListener(v -> {

                    // The form edits this row's object through the shared instance, so its changes
                    // show up in the list when onResume rebuilds it.
                    PatEnrollmentFamilyMemberData.setInstance(data);
                    pushScreen(PatEnrollmentFamilyFragment.newInstance());
                });
            }
        };

        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Both branches set the background and the edit icon visibility because recycled holders keep
     * the state of the row they showed last.
     */
    private void rowAction(boolean isDisable, ItemViewHolder holder) {

        if (isDisable) {
            holder.rowView.setBackgroundColor(getResources().getColor(R.color.disable_back));
            holder.ivEdit.setVisibility(View.GONE);
        } else {
            holder.rowView.setBackgroundColor(getResources().getColor(com.zaltero.sdk.R.color.white));
            holder.ivEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the row's views once per holder; the name is bolded here so that binding does not
     * repeat it.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvRelation, tvAddress;
        ImageView ivEdit;
        View rowView;

        ItemViewHolder(View view) {
            super(view);
            rowView = view;
            tvName = ListItemUtil.getTV(view, R.id.tvName);
            tvRelation = ListItemUtil.getTV(view, R.id.tvRelation);
            tvAddress = ListItemUtil.getTV(view, R.id.tvAddress);
            ivEdit = ListItemUtil.getImgV(view, R.id.ivEdit);
            tvName.setTypeface(null, Typeface.BOLD);
        }
    }
}
