/*
 * Shows a read-only popup with the details of one dispensed prescription: name, dates,
 * substitution, supply, quantity, route, sig, refills and two diagnoses. getInstance packs the
 * RxSigModel, the diagnosis texts and the title into arguments. onCreate reads them back, and
 * onCreateDialog inflates the layout and fills it in initViews. Save is hidden, and the cross and
 * the Close button both dismiss the dialog.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.RxSigModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class MedDispensedDialogFragment extends DialogFragmentBase {
    /**
     * Argument keys shared by getInstance and onCreate; the model itself is stored under the plain
     * "key" literal.
     */
    private static final String KEY_PRIMARY = "primary_diagnosis";
    private static final String KEY_SECONDARY = "secondary_diagnosis";
    private static final String KEY_TITLE = "key_title_dialog";
    private String mDialogTitle;
    private RxSigModel mMedData;
    private LayoutInflater mInflater;
    private AQuery mAQuery;
    private String mPrimDiag = "";
    private String mSecDiag = "";

    public static MedDispensedDialogFragment getInstance(RxSigModel model, String primDiag, String secondDiag, String title) {
        MedDispensedDialogFragment dialogFragment = new MedDispensedDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", model);
        bundle.putString(KEY_PRIMARY, primDiag);
        bundle.putString(KEY_SECONDARY, secondDiag);
        bundle.putString(KEY_TITLE, title);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        // Arguments are read only when present; otherwise mMedData stays null and initViews leaves
        // every detail row unfilled.
        if (isValidArgs()) {
            mMedData = (RxSigModel) getSerialize("key");
            mPrimDiag = getArgStr(KEY_PRIMARY);
            mSecDiag = getArgStr(KEY_SECONDARY);
            mDialogTitle = getArgStr(KEY_TITLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a usable activity no dialog is built, so initViews never runs.
        if (isNotValidAct()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View v = mInflater.inflate(R.layout.med_dispensed_layout, null, false);
        mAQuery = new AQuery(getAct(), v);
        initViews(v);
        builder.setView(v);
        return builder.create();
    }


    private void initViews(View v) {
        if (mAQuery != null) {
            (mAQuery.id(R.id.tvShareDialogTitle)).text(mDialogTitle);
            (mAQuery.id(R.id.btnCross)).clicked(v1 -> cancelDialog());
            (mAQuery.id(R.id.btnSave)).gone();
            (mAQuery.id(R.id.btnCancel).text("Close")).clicked(v1 -> cancelDialog());
            (mAQuery.id(R.id.btnCancel)).textSize(14);
            // All detail rows depend on mMedData; with no model only the title and buttons are
            // set.
            if (mMedData != null) {
                mAQuery.id(R.id.tv_med_name).text(TextUtils.getValidText(getMedName()));
                TextUtils.setItemLabelText(v, R.id.tv_written_date, "Date Written: ", mMedData.writtenDate);
                TextUtils.setItemLabelText(v, R.id.tv_last_filled, "Last Filled: ", mMedData.lastFillDate);
                // Shows "Allowed" only when isSubsPermit equals "y"; any other value, including
                // none, shows "Not Allowed".
                TextUtils.setItemLabelText(v, R.id.tv_substitution, "Substitution: ", TextUtils.areTwoStringEqual(mMedData.isSubsPermit, "y") ? "Allowed" : "Not Allowed");
                TextUtils.setItemLabelText(v, R.id.tv_supply, "Supply: ", mMedData.duration);
                // Joins quantity and unit with a space, with the unit text passed through
                // getFormatTextNA.
                TextUtils.setItemLabelText(v, R.id.tv_dispense, "Dispense: ", TextUtils.getValidText(mMedData.quantity) + " " + TextUtils.getFormatTextNA(mMedData.quantityUnit));
                // Route is read from the nested drug object through getDrugObj, so this row
                // expects mMedData.drug to be present.
                TextUtils.setItemLabelText(v, R.id.tv_route, "Route: ", getDrugObj().route);
                TextUtils.setItemLabelText(v, R.id.tv_sig, "Sig: ", mMedData.patNotes);
                TextUtils.setItemLabelText(v, R.id.tv_refills, "Refills: ", mMedData.refills);
                TextUtils.setItemLabelText(v, R.id.tv_prim_diag, "Primary Diagnosis: ", mPrimDiag);
                TextUtils.setItemLabelText(v, R.id.tv_sec_diag, "Secondary Diagnosis: ", mSecDiag);
            }
        }
    }

    /**
     * Returns "" when the model or its source drug is missing, so the name row shows empty text.
     */
    private String getMedName() {
        return (mMedData != null && mMedData.sourceDrug != null) ? TextUtils.getValidText(mMedData.sourceDrug.sourceDrugDesc) : "";
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Back press and outside taps cannot close the dialog; only the cross or Close button
            // does.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private RxSigModel.Drug getDrugObj() {
        return mMedData.drug;
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    private String getValidVal(String val) {
        return !TextUtils.isTextValid(val) ? " - " : val;
    }
}
