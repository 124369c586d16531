/*
 * Shows one pharmacy record, passed as a serialized argument, in an alert dialog the user cannot
 * cancel. getInstance stores the record under "key", and onCreate reads it back. onCreateDialog
 * inflates the layout and fills it through initViews. onStart turns off back-button and
 * outside-touch cancelling, so the dialog closes only through the Close and cross buttons.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.RxPharmacy;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class RxPharmacyDetailDialogFragment extends DialogFragmentBase {
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private RxPharmacy mPharmacyData;
    private final String DIALOG_TITLE = "Pharmacy Details";

    public static RxPharmacyDetailDialogFragment getInstance(RxPharmacy data) {
        RxPharmacyDetailDialogFragment frag = new RxPharmacyDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", data);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        // Without valid arguments mPharmacyData stays null, and initViews fills only the title and
        // buttons.
        if (isValidArgs()) {
            mPharmacyData = (RxPharmacy) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isNotValidAct()) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        final View view = mInflater.inflate(R.layout.pharm_detail_layout, null, false);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        if (mAQuery == null) return;
        mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);
        mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());
        // The dialog is read-only: the save button is hidden and the cancel button is relabelled
        // Close.
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.btnCancel).text("Close").clicked(v -> cancelDialog());
        mAQuery.id(R.id.btnCancel).textSize(14);

        if (isValidData()) {
            String name = TextUtils.getValidText(mPharmacyData.name);
            mAQuery.id(R.id.tv_name).text(name);
            // The address starts from address1. Each valid city, state and zip is added after the
            // running text passes through Util.appendStrCommaSpace, and invalid parts are skipped
            // along with their separator.
            String address = mPharmacyData.address1;
            if (TextUtils.isValidValues(mPharmacyData.city)) {
                address = Util.appendStrCommaSpace(address) + mPharmacyData.city;
            }
            if (TextUtils.isValidValues(mPharmacyData.state)) {
                address = Util.appendStrCommaSpace(address) + mPharmacyData.state;
            }
            if (TextUtils.isValidValues(mPharmacyData.zip)) {
                address = Util.appendStrCommaSpace(address) + mPharmacyData.zip;
            }
            TextUtils.setItemLabelText(view, R.id.tv_address1, "Address: ", address);
            TextUtils.setItemLabelText(view, R.id.tv_phone, "Phone: ", mPharmacyData.phone);
            TextUtils.setItemLabelText(view, R.id.tv_fax, "Fax: ", mPharmacyData.fax);
            // Electronic shows Yes only when isElectronic equals "y" by areTwoStringEqual; any
            // other value shows No.
            String yesNo = TextUtils.areTwoStringEqual(mPharmacyData.isElectronic, "y") ? "Yes" : "No";
            TextUtils.setItemLabelText(view, R.id.tv_electronic, "Electronic: ", yesNo);
            TextUtils.setItemLabelText(view, R.id.tv_type, "Type: ", TextUtils.getValidText(mPharmacyData.pharmTypes));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        // Cancelling is turned off here, once the dialog exists, so back presses and outside
        // touches leave it open.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private boolean isValidData() {
        return mPharmacyData != null;
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
