/*
 * Shows the family members of the patient being enrolled, using the list held by the
 * PatEnrollmentFamilyListModel singleton. Each time the screen resumes, or the wizard calls
 * setAdapterOnSelected, it first makes sure the patient is in that list and then builds a new
 * adapter over it. The patient's own row and rows for registered members are shaded and have no
 * edit button. Any other row's edit button stores that member as the shared
 * PatEnrollmentFamilyMemberData instance and then pushes the family editor. The floating button
 * pushes the same editor without storing a member. Back presses go to the enrollment wizard when
 * one exists.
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
import fragments.PatientEnrollment.utils.PatEnrollmentFragListener;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * One step of the enrollment wizard; PatEnrollmentFragListener lets the wizard ask it to refresh
 * or save.
 */
public class PatFamilyMemListFragment extends CCMWizardBaseFragment implements PatEnrollmentFragListener {
    private static final String TAG = "PatFamilyListFragment::: ";
    RecyclerView mRecyclerView;

    public static PatFamilyMemListFragment newInstance() {
        PatFamilyMemListFragment frag = new PatFamilyMemListFragment();
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_patient_family_mem, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The AQuery is bound to the inflated view so that the lookups in initViews find views in
        // this layout, which means it must be created before initViews runs.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
    }


    @Override
    public void onResume() {
        super.onResume();
        // This runs before setAdapter on every resume, so the list is rebuilt from the model after
        // the user returns from the editor, and the patient's own entry is in place before any
        // rows are bound.
        PatEnrollmentFamilyListModel.getInstance().setSelfAsMember();
        setAdapter();
    }

    private void initViews() {
        // The recycler comes with an empty view, and that view shows the NONE text when the model
        // list has no rows.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mAQuery.id(R.id.addFloatingBtn).clicked(view -> performFloatingButtonClick());
    }

    private void performFloatingButtonClick() {
        pushScreen(PatEnrollmentFamilyFragment.newInstance());
    }

    private void handleNextClick() {
        PatientEnrollmentUtil.getInstance().addNextTile("Insurances");
        PatientEnrollmentUtil.getInstance().updateRPMStep("Family");
        markPatEnrollmentStepCompleted(true);
        moveToNextStepForPatEnr();
    }

    private void setAdapter() {
        // The adapter wraps the model's list directly, and a new adapter replaces the old one on
        // each call, so rows always match the model's current contents.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter<PatEnrollmentFamilyMemberData>(PatEnrollmentFamilyListModel.getInstance().data) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View v = ListItemUtil.getInflatedLayout(getAct(), R.layout.family_member_list_item, parent);
                return new ItemViewHolder(v);

            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, PatEnrollmentFamilyMemberData item) {
                ItemViewHolder vh = (ItemViewHolder) holder;

                // A row is locked when it is the patient's own entry, or when the member's
                // isRegistered string parses as true through TextUtils.getBoolFromStr.
                boolean isDisable = item.isSelf() || TextUtils.getBoolFromStr(item.isRegistered);
                rowAction(isDisable, vh);

                vh.tvName.setText(item.fullName());

                if (item.getSelectedRelation() != null) {
                    String title = item.getSelectedRelation().title;

                    // A relation titled "self" in any letter case is shown with the patient_self
                    // string resource instead of the raw title.
                    if (TextUtils.areTwoStrEqIgnore(item.getSelectedRelation().title, "self"))
                        title = getStr(R.string.patient_self);

                    vh.tvRelation.setText(title);

                    vh.tvRelation.setText(TextUtils.getDifferentFontText(getStr(R.string.relation) + COLON_SPACE, title));
                    showViews(vh.tvRelation);
                } else
                    goneViews(vh.tvRelation);

                // The address line is hidden, not left blank, when fullAddress is not valid, so
                // recycled rows do not keep another member's address.
                if (TextUtils.isValidValues(item.fullAddress())) {
                    vh.tvAddress.setText(TextUtils.getDifferentFontText(getStr(R.string.address) + COLON_SPACE, item.fullAddress()));
                    showViews(vh.tvAddress);
                } else
                    goneViews(vh.tvAddress);

                vh.ivEdit.setOnClickListener(v -> {
                    // The member is stored as the shared instance before the push so that the
                    // editor opens on this member instead of a blank entry.
                    PatEnrollmentFamilyMemberData.setInstance(item);
                    pushScreen(PatEnrollmentFamilyFragment.newInstance());
                });
            }
        };
        mRecyclerView.setAdapter(adapter);

    }

    /**
     * Both branches set the background and the edit visibility because holders are reused; setting
     * only one branch would leave a reused row shaded or without its edit button.
     */
    private void rowAction(boolean isDisable, ItemViewHolder vh) {
        if (isDisable) {
            vh.rowView.setBackgroundColor(getResources().getColor(R.color.disable_back));
            vh.ivEdit.setVisibility(View.GONE);
        } else {
            vh.rowView.setBackgroundColor(getResources().getColor(R.color.white));
            vh.ivEdit.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCustomBackPress() {
        // When the enrollment wizard instance exists it handles the back press; without it the
        // base fragment's handling runs.
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null)
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        else
            super.onCustomBackPress();
    }

    @Override
    public void saveDataInModel() {

    }

    @Override
    public void setAdapterOnSelected() {
        PatEnrollmentFamilyListModel.getInstance().setSelfAsMember();
        setAdapter();
    }

    /**
     * Caches the row's views once per holder and makes the name bold for every row.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView tvName, tvRelation, tvAddress;
        ImageView ivEdit;

        ItemViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            tvName = ListItemUtil.getTV(rowView, R.id.tvName);
            tvRelation = ListItemUtil.getTV(rowView, R.id.tvRelation);
            tvAddress = ListItemUtil.getTV(rowView, R.id.tvAddress);
            ivEdit = ListItemUtil.getImgV(rowView, R.id.ivEdit);

            tvName.setTypeface(null, Typeface.BOLD);
        }
    }

}
