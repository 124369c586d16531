/*
 * Shows a read-only dialog of one prescription pharmacy: name, comma-joined address, phone, fax
 * and type. getInstance serializes the PrescriptionPharmacy into the arguments, and onCreate reads
 * it back and obtains the inflater. onCreateDialog inflates the layout and calls initViews, which
 * fills the views through an AQuery bound to the inflated view. onStart turns off back-press and
 * outside-touch cancelling, so the Close and cross buttons, both routed to cancelDialog, are the
 * ways to close it.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.PrescriptionPharmacy;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PresPharmacyDetailDialogFragment extends DialogFragmentBase {
    private final String DIALOG_TITLE = "Pharmacy Details";

    private LayoutInflater mInflater;
    private AQuery mAQuery;

    /**
     * Stays null when no arguments were set, and then initViews fills only the title and buttons.
     */
    private PrescriptionPharmacy mPharmacyData;

    public static PresPharmacyDetailDialogFragment getInstance(PrescriptionPharmacy pharmacy) {
        PresPharmacyDetailDialogFragment fragment = new PresPharmacyDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", pharmacy);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        if (isValidArgs()) {
            mPharmacyData = (PrescriptionPharmacy) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isNotValidAct()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View dialogView = mInflater.inflate(R.layout.pres_pharm_detail_layout, null, false);
        mAQuery = new AQuery(getAct(), dialogView);

        initViews(dialogView);
        builder.setView(dialogView);

        return builder.create();
    }

    private void initViews(View view) {
        if (mAQuery != null) {
            mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);
            mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());

            // Save is hidden, so the dialog only displays data.
            mAQuery.id(R.id.btnSave).gone();
            mAQuery.id(R.id.btnCancel).text("Close").clicked(v -> cancelDialog());
            mAQuery.id(R.id.btnCancel).textSize(14);

            if (isValidData()) {

                mAQuery.id(R.id.tv_name).text(TextUtils.getValidText(mPharmacyData.name));
                // address1 is taken without a check. address2, city, state and zipCode follow in
                // that order, each only if TextUtils.isValidValues accepts it and each after
                // Util.appendStrCommaSpace is applied to the text so far.
                String address = mPharmacyData.address1;

                if (TextUtils.isValidValues(mPharmacyData.address2)) {
                    address = Util.appendStrCommaSpace(address) + mPharmacyData.address2;
                }

                if (TextUtils.isValidValues(mPharmacyData.city)) {
                    address = Util.appendStrCommaSpace(address) + mPharmacyData.city;
                }

                if (TextUtils.isValidValues(mPharmacyData.state)) {
                    address = Util.appendStrCommaSpace(address) + mPharmacyData.state;
                }

                if (TextUtils.isValidValues(mPharmacyData.zipCode)) {
                    address = Util.appendStrCommaSpace(address) + mPharmacyData.zipCode;
                }

                TextUtils.setItemLabelText(view, R.id.tv_address1, "Address: ", address);
                // Phone and fax are passed as-is, while name and type go through
                // TextUtils.getValidText first.
                TextUtils.setItemLabelText(view, R.id.tv_phone, "Phone: ", mPharmacyData.primaryPhone);
                TextUtils.setItemLabelText(view, R.id.tv_fax, "Fax: ", mPharmacyData.primaryFax);
                TextUtils.setItemLabelText(view, R.id.tv_type, "Type: ", TextUtils.getValidText(mPharmacyData.pharmacyTypes));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Back press and touches outside the dialog no longer close it.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }


    private boolean isValidData() {
        return mPharmacyData != null;
    }

    /**
     * Called only from the dialog's own buttons, so getDialog() refers to the dialog that is
     * showing.
     */
    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
