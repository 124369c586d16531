/*
 * Shows a template's ICD codes and CPT procedures as pickable lists and merges the picks into the
 * shared eSuperBill data. The lists and a direction string come in through the arguments. The
 * direction decides whether the fragment acts as a pushed screen or as a dialog, and it also sets
 * the title. On save, ICD picks are merged into ESuperBillDataModel's selection under a cap of 12,
 * and picked CPTs are added as procedures. Diagnosis pointers are then set, the static done
 * listener is told, and the screen navigates back.
 */
package fragments.ESuperBill;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.ESuperBill.adapter.CodesListAdapter;
import fragments.ESuperBill.adapter.CptRecyclerAdapter;
import fragments.ESuperBill.model.CptCodeItemDataModel;
import fragments.ESuperBill.model.EBillProcedureTemplate;
import fragments.ESuperBill.model.ESuperBillDataModel;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.navDrawer.NavToolBar;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ImportICDAndCPTFragment extends DialogFragmentBase implements View.OnClickListener {

    private static final String ICD_DATA_KEY = "icdDataKey";
    private static final String CPT_DATA_KEY = "cptDataKey";
    /**
     * Static, so each getInstance call replaces the listener seen by every instance. It is not
     * saved in the arguments.
     */
    private static CaseSearchDoneListener mDoneListener;
    private RecyclerView mIcdRecycler;

    private RecyclerView mProcedureRecycler;
    private ArrayList<ICDDataModel> mICDList = new ArrayList<>();
    private ArrayList<EBillProcedureTemplate> mCptSearchList = new ArrayList<>();
    private CodesListAdapter mICDCodeAdapter;

    private CptRecyclerAdapter mCptAdapter;
    /**
     * Display rows built from mCptSearchList in setAdapter; items are appended to this list and it
     * is never cleared.
     */
    private final ArrayList<CptCodeItemDataModel> mCptCodeDataList = new ArrayList<>();
    private String mDirection = NONE;

    public static ImportICDAndCPTFragment getInstance(String direction, ArrayList<ICDDataModel> icdList,
                                                      ArrayList<EBillProcedureTemplate> cptList, CaseSearchDoneListener doneListener) {
        ImportICDAndCPTFragment templateDetailsView = new ImportICDAndCPTFragment();
        Bundle args = new Bundle();
        args.putSerializable(ICD_DATA_KEY, icdList);
        args.putSerializable(CPT_DATA_KEY, cptList);
        args.putString("directionKey", direction);
        templateDetailsView.setArguments(args);
        // Kept outside the Bundle because a listener cannot be put into the arguments this way.
        mDoneListener = doneListener;
        return templateDetailsView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // A template direction means the fragment sits in the toolbar's screen flow, so the title
        // goes below the toolbar. Otherwise it runs as a full-size dialog titled the same way.
        if (ESuperBillUtil.isFromTemplate(mDirection)) {
            NavToolBar.getInstance().setBelowTitle(getSubTitleStr());
        } else if (getDialog() != null) {
            getDialog().setTitle(getSubTitleStr());
            setDialogFullSize();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so mDirection is already set when base setup
        // runs.
        if (isValidArgs()) {
            mCptSearchList = (ArrayList<EBillProcedureTemplate>) getSerialize(CPT_DATA_KEY);
            mICDList = (ArrayList<ICDDataModel>) getSerialize(ICD_DATA_KEY);
            mDirection = getArgStr("directionKey");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_icd_cpt_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);

        mIcdRecycler = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.icd_recycler_view);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mProcedureRecycler = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, R.id.cpt_recycler_view, FloatBtnEnum.HIDE_BTN);
        mProcedureRecycler.setPadding(0, 0, 0, 15);
        setAdapter();
    }

    private void setAdapter() {
        mICDCodeAdapter = new CodesListAdapter(getAct(), true, mICDList);
        mIcdRecycler.setAdapter(mICDCodeAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mIcdRecycler);
        if (!ListUtil.isValidList(mICDList)) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.icd_recycler_view,
                    ListUtil.isValidList(mICDList) ? NONE : "No Data Found");
        }

        mCptAdapter = null;
        if (ListUtil.isValidList(mCptSearchList)) {
            // Each template becomes one row, copying code, short description, modifiers, charge,
            // unit and unit type. A null template or CPT still adds a blank row, so row count
            // matches the template count.
            for (EBillProcedureTemplate procedureModel : mCptSearchList) {
                CptCodeItemDataModel dataModel = new CptCodeItemDataModel();
                if (procedureModel != null && procedureModel.cptCode != null) {
                    dataModel.cptCode = procedureModel.cptCode.cptCode;
                    dataModel.shortDesc = procedureModel.cptCode.cptDescShort;
                    dataModel.cptModel = procedureModel.cptCode;
                    dataModel.modifierList = procedureModel.getModiFireList();
                    dataModel.chargeAmount = procedureModel.chargeAmount;
                    dataModel.unit = procedureModel.unit;
                    dataModel.unitType = procedureModel.unitType;
                }

                mCptCodeDataList.add(dataModel);
            }
        }

        mCptAdapter = new CptRecyclerAdapter(mCptCodeDataList, false, true);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mProcedureRecycler);
        if (!ListUtil.isValidList(mCptSearchList)) {
            Util.setRecyclerViewEmptyViewText(mAQuery, R.id.cpt_recycler_view,
                    ListUtil.isValidList(mCptSearchList) ? NONE : "No Data Found");
        }
        mProcedureRecycler.setAdapter(mCptAdapter);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        @SuppressWarnings("ConstantConditions")
        int viewId = view.getId();
        if (viewId == R.id.btnCancel) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, result -> {
                if (DialogUtil.isAccept(result)) {
                    pushBackScreen();
                }
            });
        } else if (viewId == R.id.btnSave) {
            ArrayList<ICDDataModel> icdChangedList = new ArrayList<>();
            if (ListUtil.isValidList(mICDCodeAdapter.getCompList())) {
                // Works on a clone of the current ICD selection so nothing shared changes if the
                // 12-code cap rejects the save.
                ArrayList<ICDDataModel> clonedList = ESuperBillDataModel.getInstance().getClonedIcdList();
                for (ICDDataModel icdDataModel : mICDCodeAdapter.getCompList()) {
                    if (icdDataModel != null) {
                        if (icdDataModel.isSelected) {
                            // Checked ICDs not already present are added, and also recorded in
                            // icdChangedList for the pointer step.
                            if (ESuperBillDataModel.getInstance().codeNotExist(icdDataModel.code)) {
                                clonedList.add(icdDataModel);
                                icdChangedList.add(icdDataModel);
                            }
                        } else {
                            // An unchecked ICD that was previously selected is removed by its
                            // index in the current selection, if that index is within the clone.
                            int index = ESuperBillUtil.getIndexOfPreSelectIcd(icdDataModel);
                            if (index != -1 && index < clonedList.size()) {
                                clonedList.remove(index);
                            }
                        }
                    }
                }
                // Over 12 after merging aborts the whole save, so no ICD or CPT change is applied.
                if (clonedList.size() > 12) {
                    showToast("You cannot add more than 12 ICD’s on the eSuperbill");
                    return;
                }

                ESuperBillDataModel.getInstance().icdCodesSelectionList.clear();
                ESuperBillDataModel.getInstance().icdCodesSelectionList.addAll(clonedList);
            }

            boolean isCptAdded = false;
            if (ListUtil.isValidList(mCptAdapter.getSelectedItems())) {
                // The CPT model is initialised before any selected CPT is turned into a procedure.
                ESuperBillDataModel.getInstance().initCptModel();
                ArrayList<CptCodeItemDataModel> dataModels = mCptAdapter.getSelectedItems();
                if (ListUtil.isValidList(dataModels)) {
                    for (CptCodeItemDataModel dataModel : dataModels) {
                        ESuperBillUtil.addCptToProcedure(dataModel);
                    }
                    isCptAdded = true;
                }
            }

            // When new ICDs were added, each gets a Dx pointer; the save-time pointer pass runs
            // only when CPTs were added without any new ICD.
            if (ListUtil.isValidList(icdChangedList)) {
                for (ICDDataModel icd : icdChangedList) {
                    ESuperBillDataModel.getInstance().addDxPointer(icd);
                }
            } else if (isCptAdded) {
                ESuperBillDataModel.getInstance().addDxPointerOnSave();
            }

            if (mDoneListener != null) {
                mDoneListener.onSearchDoneEvent();
            }

            // From a template, pops back to AddESuperBillFragment, skipping the template list in
            // between; otherwise this fragment alone closes.
            if (ESuperBillUtil.isFromTemplate(mDirection)) {
                Util.popupUntilPassingFragment(getAct(), AddESuperBillFragment.class.getName());
            } else {
                pushBackScreen();
            }
        }
    }

    /**
     * Mirrors onStart: a template screen pops the back stack, and a dialog is cancelled and then
     * dismissed.
     */
    private void pushBackScreen() {
        if (ESuperBillUtil.isFromTemplate(mDirection)) {
            popupBackDefault();
        } else if (getDialog() != null) {
            getDialog().cancel();
            getDialog().dismiss();
        }
    }

    private String getSubTitleStr() {
        String subTitle = "eSuperBill Templates";
        // Directions other than the two keys, including "FromTemplate", keep the default templates
        // title.
        if (TextUtils.areTwoStringEqual(mDirection, "mostFreqKey")) {
            subTitle = "Most Frequent Code";
        } else if (TextUtils.areTwoStringEqual(mDirection, "lastVisitKey")) {
            subTitle = "Last Visit Codes";
        }
        return subTitle;
    }
}
