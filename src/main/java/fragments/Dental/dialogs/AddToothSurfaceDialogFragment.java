/*
 * A modal dialog lets the user pick one tooth from a spinner and one or more surfaces, then hands
 * the pair back to the procedure screen. The tooth spinner's options come from the settings tooth
 * list, filtered by the missing-tooth selection and the procedure's primary tooth number. Picking
 * a tooth clears any chosen surfaces. Tapping the surface field opens a search dialog whose
 * options depend on the selected tooth. Save checks both fields, builds a ToothSurfaceModel,
 * passes it to the stored AddProcedureFragment and closes the dialog.
 */
package fragments.Dental.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.Dental.AddProcedureFragment;
import fragments.Dental.models.DProDataModel;
import fragments.Dental.models.DentalDefaultModel;
import fragments.Dental.models.ToothSurfaceModel;
import fragments.Dental.utils.DentalUtil;
import fragments.ESuperBill.model.ESuperBillDataModel;
import fragments.ESuperBill.model.ESuperBillSettingModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddToothSurfaceDialogFragment extends DialogFragmentBase {
    /**
     * Static, so it is shared by every instance of this dialog, and each getInstance call
     * overwrites it; Save reports to whichever fragment was passed last.
     */
    private static AddProcedureFragment procedureInstance;
    private EditText mSurfaceEt;
    private MaterialSpinner mToothSp;
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private final String mDialogTitle="Tooth Surface";
    private final String EMPTY_TOOTH_MSG="Please select Tooth";
    private final String EMPTY_SURFACE_MSG="Please select at least one surface";
    private DentalDefaultModel mSelectedTooth;
    /**
     * The surface search dialog receives this list, and Save hands the same list reference to the
     * ToothSurfaceModel rather than a copy.
     */
    private ArrayList<DentalDefaultModel> mSelectedSurfaces=new ArrayList<DentalDefaultModel>();
    private ToothSurfaceModel mToothSurface;
    public static AddToothSurfaceDialogFragment getInstance(AddProcedureFragment fragment){
        AddToothSurfaceDialogFragment dialog=new AddToothSurfaceDialogFragment();
        // The fragment is kept in a static field, not in the arguments bundle, so the bundle stays
        // empty.
        procedureInstance=fragment;
        Bundle bundle=new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is created here because onCreateDialog uses it to inflate the layout.
        mInflater= LayoutUtil.getLayoutInflater(getActivity());
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is no context to build the dialog, so null is returned.
        if(getActivity()==null){
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = mInflater.inflate(R.layout.add_tooth_surface_popup_layout, null, false);
        mAQuery=new AQuery(getActivity(),view);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }
    private void initViews(View view){
        if(mAQuery!=null){
            ((AQuery)mAQuery.id(R.id.tvShareDialogTitle)).text(mDialogTitle);
            mToothSp= SpinnerUtil.getCustomSpinnerForDialog(getActivity(),view,"Tooth",R.id.sp_tooth,true,null);
            mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(view1 -> cancelDialog());
            mSurfaceEt= Util.getDisableFloatingCommentInputNoFocus(mAQuery,"Surface",R.id.et_surface,true,false,null);
            mSurfaceEt.setOnClickListener(view12 -> showSurfaceDialog());
            ((AQuery) mAQuery.id(R.id.btnSave)).clicked(view15 -> {
                // Validation reads the spinner text and the surface field's text, not the model
                // fields; mSelectedTooth is set only in the spinner callback, so Save relies on a
                // spinner pick having happened first.
                if(!TextUtils.isTextValid(mToothSp.getSelectedText())){
                    ToastUtil.getInstance().showToastMsg(getAct(),EMPTY_TOOTH_MSG);
                    return;
                }else if(!TextUtils.isValidEditTextString(mSurfaceEt)){
                    ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_SURFACE_MSG);
                    return;
                }
                mToothSurface=new ToothSurfaceModel();
                mToothSurface.surfaceList=mSelectedSurfaces;
                // Only the selected tooth's optionId is stored as the tooth number.
                mToothSurface.tooth=mSelectedTooth.optionId;
                procedureInstance.setToothSurfaceList(mToothSurface);
                cancelDialog();
            });
            ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view14 -> cancelDialog());
            ((AQuery) mAQuery.id(R.id.btnCancel)).textSize(14);
            ((AQuery) mAQuery.id(R.id.btnSave)).textSize(14);
            //set allowed tooth list for selection
            if(ESuperBillSettingModel.getInstance().isValidToothSurfList()) {
                // Starts from the settings tooth list, filters it with selectedMissingToothNum,
                // then narrows it with the primary tooth number. getToothNSurface appends an empty
                // entry to the procedure model if it has none. When the settings list is invalid,
                // no adapter is set and no tooth can be chosen.
                ArrayList<DentalDefaultModel> listTooth = DentalUtil.getAllowedList(
                        DentalUtil.getFilterListFList(ESuperBillSettingModel.getInstance().getToothNumList(),
                                ESuperBillDataModel.getInstance().selectedMissingToothNum), DProDataModel.getInstance().getToothNSurface().toothNumId);
                SpinnerUtil.setSpinnerAdapter(getActivity(),mToothSp, SpinnerUtil.getSpinnerData(listTooth), item -> {
                    mSelectedTooth = (DentalDefaultModel) item.dataItem;
                    //reset surface selection for the newly selected tooth
                    mSelectedSurfaces.clear();
                    mSurfaceEt.setText("");
                });
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if(getDialog()!=null){
            // Back presses and outside touches cannot close the dialog, so only the cross, Cancel
            // and a successful Save close it.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }
    private void cancelDialog(){
        // The keyboard is hidden before the dialog is closed.
        KeyBoardUtil.hideKeyboardView(mSurfaceEt);
        getDialog().dismiss();
        getDialog().cancel();
    }

    private void showSurfaceDialog(){
        if(ESuperBillSettingModel.getInstance().isValidToothSurfList()){
            ((AQuery)mAQuery.id(R.id.llBottomButtons)).visible();
            // Passes 5 along with the message "Surface cannot be more than 5". The callback
            // ignores selectedItems and rebuilds the field text from mSelectedSurfaces through
            // DentalUtil.getDividerSepStr. Nothing opens when the settings surface list is
            // invalid.
            SearchUtil.getInstance()
                    .loadSearchDialog(
                            this, getDefaultSurfaces(), "Surface", mSelectedSurfaces, true, 5, "Surface cannot be more than 5",
                            selectedItems -> mSurfaceEt.setText(DentalUtil.getDividerSepStr(mSelectedSurfaces)));
        }

    }
    //get surface list for selected tooth if available else get general tooth surfaces list
    private ArrayList<DentalDefaultModel> getDefaultSurfaces(){
        // mSelectedTooth stays null until the user picks from the spinner, so the general list is
        // used before that.
        if(mSelectedTooth !=null){
            return DentalUtil.getSortedSurfList(mSelectedTooth.optionId);
        }
        return ESuperBillSettingModel.getInstance().getToothSurfaceList();
    }
}
