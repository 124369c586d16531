/*
 * Shows the selected patient's surgical and hospitalization histories as two collapsible lists on
 * one screen, and lets the user add, modify or delete entries. onCreate fixes the patient and
 * navigation direction. onViewCreated builds both lists, starts both loads and wires
 * pull-to-refresh. Each load reports back by method name into surgicalApiCallBack or
 * hospitalApiCallBack, which store the response in a shared singleton model and rebuild the
 * adapters from those models. A long press opens a modify/delete menu, and a successful delete
 * reloads both lists.
 */
package fragments.AWV.Histories.PastMedicalHistory;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.AddHospitalHistoryFragment;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.AddHospitalHModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistory;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.HospitalizationHistory.model.HospitalizationSettingsModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.AddSurgicalHistoryFragment;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.AddSurgicalHModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistory;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalHistoryModel;
import fragments.AWV.Histories.PastMedicalHistory.SurgicalHistory.model.SurgicalSettingsModel;
import fragments.AWV.Histories.PastMedicalHistory.adapters.HospitalizationListAdapter;
import fragments.AWV.Histories.PastMedicalHistory.adapters.SurgicalListAdapter;
import fragments.AWV.services.HistoryService;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PastMedicalHistoryListFragment extends BaseFragment {
    private RecyclerView mSurgicalHistoryListView, mHospitalHistoryListView;
    private HistoryService mHistoryService;
    /**
     * Direction string passed to newInstance. It decides whether the screen runs inside the AWV
     * wizard, which encounter apiCall loads, and what is handed on to the add/edit fragments.
     */
    private String mNavigationDirection;

    /**
     * Text shown in a section's empty view when its model holds no valid data after a load.
     */
    private String SURGICAL_EMPTY_MSG = "No Surgical History is added";
    private String HOSPITAL_EMPTY_MSG = "No Hospitalization History is added";
    /**
     * Menu labels that are also matched back, ignoring case, when an option is picked, so renaming
     * one changes both the display and the match.
     */
    private String DELETE = "Delete";
    private String MODIFY = "Modify";

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stores the direction in the arguments bundle so onCreate can read it back after the fragment
     * is recreated.
     */
    public static PastMedicalHistoryListFragment newInstance(String direction) {
        PastMedicalHistoryListFragment pastMedicalHistoryFragment = new PastMedicalHistoryListFragment();
        Bundle args = new Bundle();
        Util.putDirKey(args, direction);
        pastMedicalHistoryFragment.setArguments(args);
        return pastMedicalHistoryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // apiCall reads this patient's pid, so a patient must already be selected in AppData
        // before the view is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHistoryService = new HistoryService(getActivity());
        mNavigationDirection = getArgDirStr();
        // If the arguments carry a "direction_key" entry, its string replaces the value from
        // getArgDirStr.
        if (getArguments() != null && getArguments().containsKey("direction_key")) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_past_medical_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        initListView();

        // Both loads always start here; only the loader choice depends on cached data. Surgical
        // valid gives false. Surgical invalid and hospital valid gives false. Both invalid gives
        // true, so the loader shows only when neither list has anything to display yet.
        boolean isCallApi = !HospitalizationHistoryModel.getInstance().isValidHospitalData();
        apiCall(SurgicalHistoryModel.getInstance().isValidSurgicalData() ? false : isCallApi);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.medicalHistorySwipeView);
        // Pull-to-refresh reloads both lists without the blocking loader, because the refresh
        // spinner already shows progress.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> apiCall(false));

        // Ties the refresh gesture to the scroll state of each list, so scrolling a list up is not
        // taken as a refresh pull.
        RefreshLayoutUtil.setRefreshScrollListener(mSurgicalHistoryListView, mSwipeRefreshLayout);
        RefreshLayoutUtil.setRefreshScrollListener(mHospitalHistoryListView, mSwipeRefreshLayout);

        // Sets up both section headers here, and again after each load callback.
        setAddFragmentLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title text appears only outside the AWV wizard and only when a usable direction
        // exists.
        if (TextUtils.isValidValues(mNavigationDirection)
                && !AWVUtil.isAWVWizard(mNavigationDirection))
            setTitleBarBelowText("Past Medical History");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    /**
     * Builds each section header from the shared review layout: title, arrow icon, an add button
     * and a tap-to-collapse toggle. Every run sets the arrow back to the up arrow and attaches
     * fresh listeners.
     */
    private void setAddFragmentLayout() {
        AWVUtil.getInstance().setReviewLayoutForPastMed(getActivity(), "awv_surgical_history", R.id.surgicalLayout,
                mNavigationDirection);
        TextView surgicalTv = mAQuery.id(R.id.surgicalLayout).getView().findViewById(R.id.addBarrierPlusTitleTv);
        HistoryUtil.setLeftDrawable(surgicalTv, R.drawable.exp_up_arrow);
        surgicalTv.setText("Surgical History");

        mAQuery.id(R.id.surgicalLayout).getView().findViewById(R.id.addBarrierPlusImgV).setOnClickListener(addClickView -> {
            // Clears the add model before opening the add screen, so fields from an earlier entry
            // do not carry over. A null item and -1 mean a new entry rather than an edit.
            AddSurgicalHModel.getInstance().clearModel();
            BaseActivity.replaceFragmentByTag(getActivity(), AddSurgicalHistoryFragment.newInstance(null, mNavigationDirection, -1));
        });

        // Tapping the header hides or shows the list. The down arrow marks a collapsed list and
        // the up arrow an expanded one.
        mAQuery.id(R.id.surgicalLayout).clicked(toggleClickView -> {
            if (mSurgicalHistoryListView.getVisibility() == View.VISIBLE) {
                mSurgicalHistoryListView.setVisibility(View.GONE);
                HistoryUtil.setLeftDrawable(surgicalTv, R.drawable.exp_dwn_arrow);
            } else {
                mSurgicalHistoryListView.setVisibility(View.VISIBLE);
                HistoryUtil.setLeftDrawable(surgicalTv, R.drawable.exp_up_arrow);
            }
        });

        AWVUtil.getInstance().setReviewLayoutForPastMed(getActivity(), "awv_hospitalization_history", R.id.hospitalizationLayout,
                mNavigationDirection);
        TextView hosTextView = mAQuery.id(R.id.hospitalizationLayout).getView().findViewById(R.id.addBarrierPlusTitleTv);
        hosTextView.setText("Hospitalization History");
        HistoryUtil.setLeftDrawable(hosTextView, R.drawable.exp_up_arrow);

        mAQuery.id(R.id.hospitalizationLayout).clicked(toggleClickView -> {
            if (mHospitalHistoryListView.getVisibility() == View.VISIBLE) {
                mHospitalHistoryListView.setVisibility(View.GONE);
                HistoryUtil.setLeftDrawable(hosTextView, R.drawable.exp_dwn_arrow);
            } else {
                mHospitalHistoryListView.setVisibility(View.VISIBLE);
                HistoryUtil.setLeftDrawable(hosTextView, R.drawable.exp_up_arrow);
            }
        });

        mAQuery.id(R.id.hospitalizationLayout).getView().findViewById(R.id.addBarrierPlusImgV).setOnClickListener(addClickView -> {
            AddHospitalHModel.getInstance().clearModel();
            // Same add flow as the surgical section, but this factory takes no index argument.
            BaseActivity.replaceFragmentByTag(getActivity(), AddHospitalHistoryFragment.newInstance(null, mNavigationDirection));
        });
    }

    /**
     * Both loads use the same encounter, chosen from the patient and direction. Only the surgical
     * load honours isShowLoader; the hospitalization load never shows a loader. Each CallBack
     * carries this fragment and the name of the method that receives the result.
     */
    private void apiCall(boolean isShowLoader) {
        String encounter = PatientUtil.getRespectiveEncounter(mSelectedPatient, mNavigationDirection);
        mHistoryService.loadHistoryByType(mSelectedPatient.pid, encounter, "surgical_history",
                SurgicalHistoryModel.getInstance(), new CallBack(this, "surgicalApiCallBack"), isShowLoader);

        mHistoryService.loadHistoryByType(mSelectedPatient.pid, encounter, "hospitalization_history",
                HospitalizationHistoryModel.getInstance(), new CallBack(this, "hospitalApiCallBack"), false);
    }

    public void surgicalSettingsCallBack(Object caller, Object object) {
        SurgicalSettingsModel.getInstance().setList((SurgicalSettingsModel) object);
        // The code is turned into a string before comparing, so a numeric 0 and a string "0" both
        // count as success.
        if ((SurgicalSettingsModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            Logger.log("surgicalSettingsCallBack load successfully");
        }
    }

    public void hospitalSettingsCallBack(Object caller, Object object) {
        HospitalizationSettingsModel.getInstance().setList((HospitalizationSettingsModel) object);
        if ((HospitalizationSettingsModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            Logger.log("hospitalSettingsCallBack load successfully");
        }
    }

    /**
     * Stores the hospitalization response, then shows the list only when the code is "0" and the
     * model holds valid data. Otherwise the adapter is detached so stale rows vanish and the empty
     * message appears. The refresh spinner is stopped on both paths.
     */
    public void hospitalApiCallBack(Object caller, Object object) {
        HospitalizationHistoryModel.getInstance().setList((HospitalizationHistoryModel) object);

        if ((HospitalizationHistoryModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                HospitalizationHistoryModel.getInstance().isValidHospitalData()) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospitalizationLayout, "");
            // setListAdapter rebuilds both lists from their models, so the surgical list is
            // refreshed here too if its data is already valid.
            setListAdapter();
        } else {
            mHospitalHistoryListView.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospitalizationLayout, HOSPITAL_EMPTY_MSG);
        }
        setAddFragmentLayout();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Mirrors hospitalApiCallBack for surgical data. A failed code and an empty list give the same
     * result: no adapter and the empty message.
     */
    public void surgicalApiCallBack(Object caller, Object object) {
        SurgicalHistoryModel.getInstance().setList((SurgicalHistoryModel) object);
        if ((SurgicalHistoryModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                SurgicalHistoryModel.getInstance().isValidSurgicalData()) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.surgicalLayout, "");
            setListAdapter();
        } else {
            mSurgicalHistoryListView.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.surgicalLayout, SURGICAL_EMPTY_MSG);
        }
        setAddFragmentLayout();
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Fetches each section's RecyclerView with its empty view and shows the empty message until
     * data arrives.
     */
    private void initListView() {
        mHospitalHistoryListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.hospitalizationLayout);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospitalizationLayout, HOSPITAL_EMPTY_MSG);

        mSurgicalHistoryListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.surgicalLayout);
        Util.setRecyclerViewEmptyViewText(mAQuery, R.id.surgicalLayout, SURGICAL_EMPTY_MSG);
    }

    /**
     * Called from either callback, so it runs once per completed load and rebuilds whichever lists
     * have valid data. In wizard mode it first reports the medical and family history step to the
     * stepper service.
     */
    private void setListAdapter() {
        if(AWVUtil.isAWVWizard(mNavigationDirection))
            AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
        if (HospitalizationHistoryModel.getInstance().isValidHospitalData()) {
            HospitalizationListAdapter adapter = new HospitalizationListAdapter(getActivity(), "", HospitalizationHistoryModel.getInstance().response.data.hospitalizationHistories, null);
            mHospitalHistoryListView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mHospitalHistoryListView);
            // The tapped row's item is read from the view tag. Returning false leaves the long
            // press unconsumed.
            adapter.setLongClickListener(view -> {
                showLongPressMenu(null, (HospitalizationHistory) view.getTag());
                return false;
            });
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.hospitalizationLayout, "");
        }

        if (SurgicalHistoryModel.getInstance().isValidSurgicalData()) {
            SurgicalListAdapter adapter = new SurgicalListAdapter(getActivity(), SurgicalHistoryModel.getInstance().response.data.surgicalListData);
            mSurgicalHistoryListView.setAdapter(adapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mSurgicalHistoryListView);
            adapter.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    SurgicalHistory surgicalHistory = (SurgicalHistory) view.getTag();
                    showLongPressMenu(surgicalHistory, null);
                    return false;
                }
            });
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.surgicalLayout, "");
        }
    }

    /**
     * Exactly one argument is expected to be non-null. A null surgicalItem means the
     * hospitalization item is the target, both for editing and for choosing the delete URL.
     */
    private void showLongPressMenu(final SurgicalHistory surgicalItem, final HospitalizationHistory hospitalItem) {
        final List<String> menuList = new ArrayList<>();
        menuList.add(MODIFY);
        menuList.add(DELETE);
        DialogUtil.showOptionDialog(getActivity(), "", menuList.toArray(new String[menuList.size()]), index -> {
            // The picked index is mapped back to its label, so the menu order can change without
            // breaking the match.
            if (menuList.get(index).equalsIgnoreCase(MODIFY)) {
                if (surgicalItem != null) {
                    // Editing clears the add model with onClearData instead of clearModel, then
                    // opens the add screen with the existing item.
                    AddSurgicalHModel.getInstance().onClearData();
                    BaseActivity.replaceFragmentByTag(getActivity(), AddSurgicalHistoryFragment.newInstance(surgicalItem, mNavigationDirection, -1));
                } else {
                    AddHospitalHModel.getInstance().onClearData();
                    BaseActivity.replaceFragmentByTag(getActivity(), AddHospitalHistoryFragment.newInstance(hospitalItem, mNavigationDirection));
                }

            } else if (menuList.get(index).equalsIgnoreCase(DELETE)) {
                // Asks "Do you want to delete Surgery?" for a surgical item and "Do you want to
                // delete Hospital?" otherwise.
                String msg = "Do you want to delete " + (surgicalItem == null ? "Hospital?" : "Surgery?");
                DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, msg, isYes -> {
                    if (isYes == DialogUtil.CONFIRM_YES) {
                        if (surgicalItem != null) {
                            // The delete URL template is filled with the current user token.
                            String url = String.format(Urls.getDelSurgicalHistoryUrl(), AppData.getUserToken());
                            performDeleteHistory(url, surgicalItem.id);
                        } else {
                            String url = String.format(Urls.getDelHospitalHistoryUrl(), AppData.getUserToken());
                            performDeleteHistory(url, hospitalItem.id);
                        }

                    }
                });
            }
        });
    }

    /**
     * Posts only the entry id. The result lands in the shared GeneralModel, with the loader shown.
     */
    private void performDeleteHistory(String url, String id) {
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        mHistoryService.post(url, param, new CallBack(this, "deleteHistoryCallBack"), GeneralModel.getInstance(), true);
    }

    /**
     * The server's general message is toasted whatever the outcome. Only code "0" triggers a
     * reload of both lists, with the loader on.
     */
    public void deleteHistoryCallBack(Object callie, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0"))
            apiCall(true);
    }
}
