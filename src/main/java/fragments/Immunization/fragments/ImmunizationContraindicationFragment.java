/*
 * Shows a patient's contraindication/precaution entries, lets the user add entries from a search
 * dialog and toggle them, and then either saves the changes to the server or hands the checked
 * entries back to a caller. All state goes through the shared ContraindicationAddDataListModel
 * singleton. onCreate clears it and refills it from the loaded list model; the adapter, the Save
 * button state and the save payload all read from it. In selection mode the button reads "Done",
 * and checked entries go to the selection listener, after a save and reload when the data changed.
 * Any successful save reloads the list before the fragment pops back.
 */
package fragments.Immunization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Immunization.Util.IContraindicationUpdateListener;
import fragments.Immunization.Util.IOnContraindicationSelectionListener;
import fragments.Immunization.Util.ImmunizationUtil;
import fragments.Immunization.adapters.ContraindicationListAdapter;
import fragments.Immunization.models.ContraindicationAddDataListModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.ContraindicationListModel;
import fragments.Immunization.models.ImmunizationOptionsModel;
import fragments.Immunization.models.ImmunizationSettingsModel;
import fragments.Immunization.services.ImmunizationServices;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.appDialog.SearchUtilDataItem;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class ImmunizationContraindicationFragment extends BaseFragment {
    private static final String BUNDLE_TYPE_KEY = "bundle_type_key";

    private ImmunizationServices mImmunizationServices;
    private RecyclerView mImmunizationListView;
    private String mNavigationDirection;
    private ContraindicationListAdapter mRecyclerAdapter;
    private IOnContraindicationSelectionListener mOnDataSelectListener;
    private Button mSaveBtn;
    private EditText mEtContraindication;
    private String mListingType;
    /**
     * Option ids captured by updateCheckedItems; they stay null until that method gets a non-empty
     * list, and are read only inside the load callback in onCreate.
     */
    private ArrayList<String> oldCheckedIds;

    public static ImmunizationContraindicationFragment newInstance(String direction, String pageType) {
        ImmunizationContraindicationFragment fragment = new ImmunizationContraindicationFragment();
        Bundle bundle = new Bundle();
        putArgDirStr(bundle, direction);
        bundle.putString(BUNDLE_TYPE_KEY, pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add-list model is a singleton shared across instances, so it is emptied first;
        // otherwise entries from an earlier screen would appear here and be included in the save
        // payload.
        ContraindicationAddDataListModel.getInstance().onClearData();

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNavigationDirection = getArgDirStr();
        mListingType = getArgStr(BUNDLE_TYPE_KEY);
        mImmunizationServices = new ImmunizationServices(getActivity());

        ImmunizationUtil.getInstance().loadContraindications(getAct(), getPatPid(), false, false, () -> {
            if (ContraindicationListModel.getInstance().isValidData()) {
                ContraindicationAddDataListModel.getInstance().addItemsFromListModel(ContraindicationListModel.getInstance().getData());
                // Earlier checks are reapplied only in selection mode, and only if the caller
                // supplied ids before this callback ran; ids set later are never applied.
                if (isListingTypeSelection() && ListUtil.isValidList(oldCheckedIds)) {
                    ContraindicationAddDataListModel.getInstance().updateItemsChecks(oldCheckedIds);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contraindication_immunization_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mSaveBtn = getBtn(mAQuery, R.id.btnSave);
        // Selection mode returns a result instead of only persisting, so the button is labelled
        // "Done" there.
        mSaveBtn.setText(isListingTypeSelection() ? "Done" : "Save");
        mAQuery.id(R.id.btnCancel).clicked(view1 -> onCustomBackPress());

        mImmunizationListView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rv_contraindication);
        Util.setListViewEmptyViewText(mAQuery, "");

        mEtContraindication = Util.getDisableFloatingInput(mAQuery, "Contraindication/Precaution",
                R.id.et_contraindication, true, null, false);
        // The input is disabled, so a tap opens the search dialog instead of the keyboard,
        // offering every configured option with the current entries preselected.
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_contraindication, (pView) -> SearchUtil.getInstance().loadSearchDialog(
                this, getSearchData(), null, true, true, (selectedItem, errorMsg) -> {
                    Logger.log("On Cont/Prec selected ::" + selectedItem.toString());
                    setKeyBoardListener();
                    // Only the first returned item is added; an empty result shows the generic
                    // error toast.
                    if (ListUtil.isValidList(selectedItem)) {
                        addItemOnSelection((ImmunizationOptionsModel) selectedItem.get(0));
                    } else {
                        showToast(Constants.GENERAL_ERROR);
                    }
                }));

        setRecyclerAdapter();
        updateSaveBtn();
        mSaveBtn.setOnClickListener(v -> handleSaveButtonClick());
    }


    private boolean isListingTypeSelection() {
        return ImmunizationUtil.isDirectionContraindicationSelection(mListingType);
    }

    private void handleSaveButtonClick() {
        // In selection mode unchanged data is returned straight from the adapter, while changed
        // data is saved first and returned later by onDataSavedAndRefreshed. Manage mode always
        // saves, and there the button is enabled only when the data changed.
        if (ImmunizationUtil.isDirectionContraindicationSelection(mListingType)) {
            if (ContraindicationAddDataListModel.getInstance().isDataChanged()) {
                callSaveDataApi();
            } else if (mOnDataSelectListener != null && mRecyclerAdapter != null) {
                mOnDataSelectListener.onDataSelected(mRecyclerAdapter.getSelectedItems());
                popupBack();
            } else {
                popupBack();
            }
        } else {
            callSaveDataApi();
        }
    }

    private void callSaveDataApi() {
        JSONObject jsonData = new JSONObject();
        // A JSON failure is only logged, so the request still goes out with whatever fields were
        // put before it.
        try {
            jsonData.put("pid", getPatPid());
            jsonData.put("precaution_data", ContraindicationAddDataListModel.getInstance().getJsonData());
        } catch (Exception e) {
            Logger.logException(e);
        }

        mImmunizationServices.saveContraindication(jsonData,
                new CallBack(this, "onSaveDataCallback"), true);
    }

    // Invoked by name through CallBack
    public void onSaveDataCallback(Object callie, Object response) {
        // The response is stored in GeneralModel so that ServiceUtil.isGeneralCodeValid can judge
        // it. The toast shows on success and failure alike, but only success triggers the reload.
        GeneralModel.getInstance().setList((GeneralModel) response);
        if (ServiceUtil.isGeneralCodeValid()) {
            // After a 400 ms delay the list is reloaded with both flags true; leaving happens only
            // once that reload reports success.
            mUiHandler.postDelayed(() -> ImmunizationUtil.getInstance().loadContraindications(getAct(), getPatPid(), true, true, new OnLoadSettingListener() {
                @Override
                public void onLoadSuccess() {
                    onDataSavedAndRefreshed();
                }
            }), 400);
        }
        showToast(Constants.getGeneralMsg());
    }

    private void onDataSavedAndRefreshed() {
        // Selected entries come from the adapter, so nothing is delivered if the adapter was never
        // built because the list was empty.
        if (isListingTypeSelection() && mRecyclerAdapter != null) {
            ArrayList<ContraindicationListItemModel> selectedItems = mRecyclerAdapter.getSelectedItems();
            if (mOnDataSelectListener != null) {
                mOnDataSelectListener.onDataSelected(ListUtil.getArrayList(selectedItems));
            }
        }
        // Runs in both modes, so a successful save always closes the screen once the reload
        // succeeds.
        popupBack();
    }

    private void addItemOnSelection(ImmunizationOptionsModel selectedItem) {
        if (selectedItem == null) {
            return;
        }

        // addItem returns true when the option is already present, and then the list is left as it
        // is.
        if (ContraindicationAddDataListModel.getInstance().addItem(selectedItem, isListingTypeSelection())) {
            showToast("Item already exist");
        } else {
            // The whole adapter is rebuilt over the model's current data instead of being
            // notified, then the Save state is recomputed.
            setRecyclerAdapter();
            updateSaveBtn();
        }
    }


    private SearchUtilDataItem getSearchData() {
        return new SearchUtilDataItem("Contraindication/Precaution",
                getContraindicationData(), getSelectedData(), true);
    }

    private ArrayList<?> getSelectedData() {
        return ContraindicationAddDataListModel.getInstance().getClonedData();
    }

    private ArrayList<ImmunizationOptionsModel> getContraindicationData() {
        return ImmunizationSettingsModel.getInstance().getContraindicationData();
    }

    protected void setEmptyMessage() {
        // The adapter is detached and the list hidden so that the empty view text becomes visible.
        mImmunizationListView.setAdapter(null);
        mImmunizationListView.setVisibility(View.GONE);
        Util.setListViewEmptyViewText(mAQuery, "No data found.");
    }

    private void setRecyclerAdapter() {
        // With no valid data the method returns early, and mRecyclerAdapter keeps its previous
        // value, which may be null.
        if (!ContraindicationAddDataListModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        mRecyclerAdapter = new ContraindicationListAdapter(getActivity(), mListingType, ContraindicationAddDataListModel.getInstance().getData());
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mImmunizationListView);
        mImmunizationListView.setAdapter(mRecyclerAdapter);
        mImmunizationListView.setVisibility(View.VISIBLE);
        Util.setListViewEmptyViewText(mAQuery, "");
        // Lets check toggles inside the adapter refresh the Save button state.
        mRecyclerAdapter.setDataUpdateListener(mDataUpdateListener);
    }

    /**
     * Shared by every adapter this fragment builds, so each rebuild reconnects to the same
     * callback.
     */
    IContraindicationUpdateListener mDataUpdateListener = () -> updateSaveBtn();

    private void updateSaveBtn() {
        // Only manage mode ties the enabled state to changes. Selection mode never disables the
        // button here, so "Done" stays usable.
        if (!isListingTypeSelection() && mSaveBtn != null) {
            mSaveBtn.setEnabled(ContraindicationAddDataListModel.getInstance().isDataChanged());
        }
    }

    @Override
    public void onCustomBackPress() {
        // An enabled button is treated as unsaved work and a discard confirmation is asked. In
        // selection mode the button is never disabled by this code, so back always asks.
        if (mSaveBtn.isEnabled()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, optionId -> {
                if (DialogUtil.isAccept(optionId)) {
                    super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onDestroyView, which hides this text again when the view goes away.
        setTitleBarBelowText("Contraindication/Precaution");
    }

    @Override
    public void onDestroyView() {
        // Hidden before the superclass tears down the view so the title bar does not keep this
        // screen's subtitle.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    public void setOnDataSelectListener(IOnContraindicationSelectionListener onDataSelectListener) {
        // Used only in selection mode; a null listener makes "Done" simply pop back without
        // returning anything.
        this.mOnDataSelectListener = onDataSelectListener;
    }

    /**
     * Only option ids are kept. A null or empty list leaves any earlier ids in place. Calling it
     * after onCreate's load callback has run has no effect on the shown checks.
     */
    public void updateCheckedItems(ArrayList<ContraindicationListItemModel> selectedPrecautions) {
        if (ListUtil.isValidList(selectedPrecautions)) {
            oldCheckedIds = new ArrayList<>();
            selectedPrecautions.forEach(model -> oldCheckedIds.add(model.getOptionId()));
        }
    }

}
