/*
 * Shows one source-provider record, passed as a serialized argument, in an alert dialog the user
 * cannot cancel. It follows the same create, inflate, fill and lock flow as the pharmacy detail
 * dialog. getFullName joins the name parts. getAllNumbers flattens identifier and phone data,
 * which may be an array or a list, into HTML lines that are shown without a label.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.RxProvider;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

public class RxProviderDetailDialogFragment extends DialogFragmentBase {
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private RxProvider mProviderData;
    private final String DIALOG_TITLE = "Source Provider Details";

    public static RxProviderDetailDialogFragment getInstance(RxProvider providerData) {
        RxProviderDetailDialogFragment frag = new RxProviderDetailDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("key", providerData);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        // Without valid arguments mProviderData stays null, and initViews fills only the title and
        // buttons.
        if (isValidArgs()) {
            mProviderData = (RxProvider) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isNotValidAct()) return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        final View view = mInflater.inflate(R.layout.rx_provider_detail_layout, null, false);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        if (mAQuery == null) return;
        mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);
        mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());
        mAQuery.id(R.id.btnSave).gone();
        // The save button is hidden, and the cancel button becomes the OK button that closes the
        // dialog.
        mAQuery.id(R.id.btnCancel).text("OK").clicked(v -> cancelDialog());
        mAQuery.id(R.id.btnCancel).textSize(14);

        if (isValidData()) {
            String name = getFullName();
            mAQuery.id(R.id.tv_name).text(name);
            String gender = mProviderData.sex;
            TextUtils.setItemLabelText(view, R.id.tv_gender, "Gender: ", gender);
            // The address is built from address1 plus each valid address2, city, state and zip,
            // passing the running text through Util.appendStrCommaSpace before each part.
            String address = mProviderData.address1;
            if (TextUtils.isValidValues(mProviderData.address2)) {
                address = Util.appendStrCommaSpace(address) + mProviderData.address2;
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
            // Identifiers and phones are set as HTML text, so the line breaks that getAllNumbers
            // adds between list items render as separate lines.
            String prov_identifier = getAllNumbers(mProviderData.providerIdentifier);
            TextUtils.setItemLabelHtmlText(view, R.id.tv_prov_identifier, prov_identifier);
            String phones = getAllNumbers(mProviderData.phones);
            TextUtils.setItemLabelHtmlText(view, R.id.tv_communication, phones);
            // The mobile line is always given NONE, whatever the provider holds.
            TextUtils.setItemLabelText(view, R.id.tv_phone_mobile, "Mobile: ", NONE);
            TextUtils.setItemLabelText(view, R.id.tv_npi, "NPI: ", mProviderData.npi);
            TextUtils.setItemLabelText(view, R.id.tv_dea, "DEA: ", mProviderData.dea);
            TextUtils.setItemLabelText(view, R.id.tv_email, "Email: ", mProviderData.email);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private boolean isValidData() {
        return mProviderData != null;
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * Starts from NONE, and each valid part after the first name is added with a leading space.
     * For example, fName "Ann", an invalid mName, lName "Lee" and suffix "MD" give "Ann Lee MD".
     */
    private String getFullName() {
        String f = NONE;
        if (TextUtils.isTextValid(mProviderData.fName)) {
            f = mProviderData.fName;
        }
        if (TextUtils.isTextValid(mProviderData.mName)) {
            f += " " + mProviderData.mName;
        }
        if (TextUtils.isTextValid(mProviderData.lName)) {
            f += " " + mProviderData.lName;
        }
        if (TextUtils.isTextValid(mProviderData.suffix)) {
            f += " " + mProviderData.suffix;
        }
        return f;
    }

    /**
     * When Util.isArray reports an array, its toString is used as is. Other non-null data is cast
     * to ArrayList and its items are joined, and null data returns NONE. A failed cast or a null
     * item is caught and logged, and the text built so far is returned.
     */
    private String getAllNumbers(Object data) {
        String txt = NONE;
        try {
            if (Util.isArray(data)) {
                txt = data.toString();
            } else if (data != null) {
                ArrayList<Object> list = (ArrayList<Object>) data;
                for (Object item : list) {
                    // The first item is taken as is, and each later item is added after the
                    // running text passes through Util.appendNewHtmlLine.
                    if (txt.isEmpty()) {
                        txt = item.toString();
                    } else {
                        txt = Util.appendNewHtmlLine(txt) + item.toString();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return txt;
    }
}
