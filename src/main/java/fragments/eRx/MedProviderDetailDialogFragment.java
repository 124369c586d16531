/*
 * Shows one prescriber's contact and ID details in an AlertDialog. getInstance stores the
 * MedProvider in the arguments under "key", and onCreate reads it back and caches an inflater.
 * onCreateDialog inflates the layout, fills it through initViews and wraps it in the dialog.
 * onCreate must run first so that mInflater exists, and Android calls onCreate before
 * onCreateDialog. onStart then blocks back-press and outside-touch cancelling.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.MedProvider;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;

public class MedProviderDetailDialogFragment extends DialogFragmentBase {
    private MedProvider mProviderData;
    private LayoutInflater mInflater;
    private AQuery mAQuery;
    private final String DIALOG_TITLE = "Prescriber Details";

    /**
     * Android recreates fragments through this public no-argument constructor, so the data must
     * travel in the arguments, not constructor parameters.
     */
    public MedProviderDetailDialogFragment() {
    }

    public static MedProviderDetailDialogFragment getInstance(MedProvider data) {
        MedProviderDetailDialogFragment fragment = new MedProviderDetailDialogFragment();
        Bundle args = new Bundle();
        // "key" must match the read in onCreate.
        args.putSerializable("key", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The inflater is cached here because onCreateDialog runs before any view exists and needs
        // it.
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        if (isValidArgs()) {
            mProviderData = (MedProvider) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When the activity is invalid, no dialog is built.
        if (isNotValidAct()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        // The root is null because AlertDialog supplies the container through setView.
        View view = mInflater.inflate(R.layout.med_provider_detail_layout, null, false);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        if (mAQuery != null) {
            mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);
            mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());
            mAQuery.id(R.id.btnSave).gone();
            mAQuery.id(R.id.btnCancel).text("OK").clicked(v -> cancelDialog());
            mAQuery.id(R.id.btnCancel).textSize(14.0F);

            if (isValidData()) {
                mAQuery.id(R.id.tv_name).text(mProviderData.name);
                // The address starts with street, and each valid optional part is appended after
                // Util.appendStrCommaSpace. For example, street "1 Elm", city "Town" and zip
                // "00000" yields appendStrCommaSpace applied twice, ending in "00000".
                String address = mProviderData.street;
                if (TextUtils.isValidValues(mProviderData.streetb)) {
                    address = Util.appendStrCommaSpace(address) + mProviderData.streetb;
                }
                if (TextUtils.isValidValues(mProviderData.city)) {
                    address = Util.appendStrCommaSpace(address) + mProviderData.city;
                }
                if (TextUtils.isValidValues(mProviderData.state)) {
                    address = Util.appendStrCommaSpace(address) + mProviderData.state;
                }
                if (TextUtils.isValidValues(mProviderData.zip)) {
                    address = Util.appendStrCommaSpace(address) + mProviderData.zip;
                }
                TextUtils.setItemLabelText(view, R.id.tv_address, "Address: ", address);
                // Phone and mobile numbers are formatted by PhoneNumberMaskUtil's 10-digit mask
                // before display.
                TextUtils.setItemLabelText(view, R.id.tv_phone, "Phone: ", PhoneNumberMaskUtil.getMaskedText10Digit(mProviderData.phone));
                TextUtils.setItemLabelText(view, R.id.tv_phone_mobile, "Mobile: ", PhoneNumberMaskUtil.getMaskedText10Digit(mProviderData.phonecell));

                // The extension in phonew2 is appended only when both the masked work number and
                // the extension are valid.
                String workPhone = PhoneNumberMaskUtil.getMaskedText10Digit(mProviderData.phonew1);
                if (TextUtils.isValidValues(workPhone, mProviderData.phonew2)) {
                    workPhone += " Ext: " + mProviderData.phonew2;
                }
                TextUtils.setItemLabelText(view, R.id.tv_phone_work, "Work Phoone: ", workPhone);
                TextUtils.setItemLabelText(view, R.id.tv_npi, "NPI: ", mProviderData.npi);
                TextUtils.setItemLabelText(view, R.id.tv_dea, "DEA: ", mProviderData.dea);
                TextUtils.setItemLabelText(view, R.id.tv_email, "Email: ", mProviderData.email);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cross and OK buttons are the only ways to close the dialog.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private boolean isValidData() {
        return mProviderData != null;
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
