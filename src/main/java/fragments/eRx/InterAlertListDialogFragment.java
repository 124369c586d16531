/*
 * Dialog that lists allergy and drug interactions from an InteractionDirectModel, passed in the
 * arguments, as up to two always-expanded groups of an ExpandableListView. The first group title
 * becomes the dialog title. A line naming the interaction source comes from the singleton of the
 * screen given by the model's mSourceEnum. Continue calls the registered OnDoneListener and
 * closes, except in the refill flow, where Continue is hidden. Closing clears both interaction
 * lists.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.androidquery.AQuery;

import fragments.Allergies.models.AllergyInteractions;
import fragments.Allergies.models.AllergyListingModel;
import fragments.eRx.adapters.AllInteractionListAdapter;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.encounter.providerNote.models.EncClinicalModel;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;

public class InterAlertListDialogFragment extends DialogFragmentBase {

    private static final String KEY_INTERACTIONS = "interactions";

    private ExpandableListView mExpList;

    /**
     * These point at the model's own lists, so clearing them in cancelDialog also empties the
     * lists held by mInteractionModel.
     */
    private ArrayList<AllergyInteractions> mAllergyInterList;
    private ArrayList<MedicationInteraction> mDrugInterList;

    private InteractionDirectModel mInteractionModel;
    /**
     * Taken from the model and used only to detect the refill flow. mNavigationDirection, from the
     * arguments, is what the adapter receives.
     */
    private String mDirection = NONE;

    private OnDoneListener mOnDoneListener;
    private String mNavigationDirection;
    /**
     * Filled by setAlertsAdapter in group order. Allergy comes before drug.
     */
    private final List<String> mGroupTitles = new ArrayList<>();

    public static InterAlertListDialogFragment newInstance(String direction, InteractionDirectModel interactionModel) {
        InterAlertListDialogFragment fragment = new InterAlertListDialogFragment();
        Bundle bundle = new Bundle();

        bundle.putSerializable(KEY_INTERACTIONS, interactionModel);
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mInteractionModel = (InteractionDirectModel) getSerialize(KEY_INTERACTIONS);
            mNavigationDirection = getArgStr("direction_key");
        }

        if (isValidInterModel()) {
            mDirection = mInteractionModel.direction;
            mAllergyInterList = mInteractionModel.allergyInteractions;
            mDrugInterList = mInteractionModel.interactions;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.interaction_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mExpList = mAQuery.id(R.id.exp_interaction).getExpandableListView();

        Util.setListViewEmptyViewText(mAQuery, NONE);

        // In the refill flow the dialog only informs, so Continue is removed and only cancel and
        // the cross close it.
        if (!ERXUtils.isFromRefill(mDirection)) {
            mAQuery.id(R.id.btnSave).text("Continue").clicked(v -> {
                if (mOnDoneListener != null) {
                    // The done action runs before the dialog is closed and the lists are cleared.
                    mOnDoneListener.performDone();
                }
                cancelDialog();
            });
        } else {
            mAQuery.id(R.id.btnSave).gone();
        }

        // Must run before the title is set, since it fills mGroupTitles. With only drug
        // interactions, the title becomes "Drug Interaction".
        setAlertsAdapter();

        mAQuery.id(R.id.btnCancel).clicked(v -> cancelDialog());
        mAQuery.id(R.id.img_cross).clicked(v -> cancelDialog());

        if (ListUtil.isValidList(mGroupTitles))
            mAQuery.id(R.id.tv_title).text(mGroupTitles.get(0));

        handleSource();
    }

    private void handleSource() {
        String sourceMsg = "";
        // Any source other than these three leaves the message empty, and the source view stays as
        // laid out.
        if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.ALLERGY)) {
            sourceMsg = AllergyListingModel.getInstance().getSourceMsg();
        } else if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.ERX)) {
            sourceMsg = ERXMedicationModel.getInstance().getSourceMsg();
        } else if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.PRO_NOTE)) {
            sourceMsg = EncClinicalModel.getInstance().getSourceMsg();
        }

        // The message is rendered as HTML on a light blue background.
        if (TextUtils.isTextValid(sourceMsg))
            mAQuery.id(R.id.interaction_source_tv).background(R.color.blue_light).textColor(com.zaltero.sdk.R.color.black).visible().text(TextUtils.fromHtml(sourceMsg));
    }


    private boolean isValidInterModel() {
        return mInteractionModel != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the dialog keeps its full size.
        setDialogFullSize();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean isValidAllergyList() {
        return ListUtil.isValidList(mAllergyInterList);
    }

    private boolean isValidDrugList() {
        return ListUtil.isValidList(mDrugInterList);
    }

    private void setAlertsAdapter() {
        // Returning early leaves mGroupTitles empty, so no title is set either.
        if (!isValidAct()) return;

        // Values are copies of the lists, so the adapter's rows survive cancelDialog clearing the
        // originals.
        HashMap listData = new HashMap<>();
        if (isValidAllergyList()) {
            mGroupTitles.add("Allergy Interaction");
            listData.put("Allergy Interaction", new ArrayList<>(mAllergyInterList));
        }
        if (isValidDrugList()) {
            mGroupTitles.add("Drug Interaction");
            listData.put("Drug Interaction", new ArrayList<>(mDrugInterList));
        }

        AllInteractionListAdapter adapter = new AllInteractionListAdapter(getAct(), mGroupTitles, listData, mNavigationDirection);

        mExpList.setAdapter(adapter);

        mExpList.setGroupIndicator(null);
        // The map holds one entry per group, so every present group is expanded. With both lists
        // present, groups 0 and 1 open.
        if (listData.size() > 0) {
            mExpList.expandGroup(0);
            if (listData.size() > 1)
                mExpList.expandGroup(1);
        }
        // Returning true consumes group clicks, so groups can never be collapsed.
        mExpList.setOnGroupClickListener((parent, v, groupPosition, id) -> true);
    }

    private void cancelDialog() {
        if (ListUtil.isValidList(mAllergyInterList))
            mAllergyInterList.clear();

        if (ListUtil.isValidList(mDrugInterList))
            mDrugInterList.clear();

        // The dialog is dismissed and then cancelled.
        if (getDialog() != null) {
            getDialog().dismiss();
            getDialog().cancel();
        }
    }

    public void setOnDoneListener(OnDoneListener listener) {
        this.mOnDoneListener = listener;
    }
}
