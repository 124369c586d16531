/*
 * Non-cancelable dialog that takes an NPI, verifies it with the server and, on success, fetches an
 * EPCS launch URL, passes it to MedUtil.invokeControlSubstance and closes. Control runs Proceed →
 * verifyNpi → callVerifyNpi → invokeEpcsLacUi → callbackNpiLacUi. Each callback is invoked by
 * method name through CallBack and stores its response in a singleton model before reading it.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.EpcsLacModel;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class NpiAuthDialogFragment extends DialogFragmentBase {
    private AQuery mAQuery;

    private LayoutInflater mInflater;
    private EditText mNpiEt;

    public static NpiAuthDialogFragment getInstance() {
        return new NpiAuthDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is obtained here because onCreateDialog uses it to inflate the dialog
        // layout.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (isNotValidAct()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = mInflater.inflate(R.layout.epcs_npi_dialog_layout, null, false);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        builder.setView(view);
        return builder.create();
    }

    private void initViews() {
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view -> cancelDialog());
        ((AQuery) mAQuery.id(R.id.btnSave).text("Proceed")).clicked(view -> verifyNpi());
        ((AQuery) mAQuery.id(R.id.tv_info)).text(ERXUtils.NPI_INFO_MESSAGE);
        mNpiEt = Util.getNumberFloatingInputNoFocus(mAQuery, ERXUtils.NPI, R.id.et_npi, 10, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and outside touches cannot close the dialog, so only Cancel or a successful
        // launch ends it.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    private void verifyNpi() {
        // Invalid input only shows a toast. Valid input is sent as {"npi": value}; a JSONException
        // is printed and the request is still sent.
        if (ERXUtils.isValidNPI(mNpiEt)) {
            ERXService mService = new ERXService(getAct());
            JSONObject object = new JSONObject();
            try {
                object.put("npi", TextUtils.getEditTextValue(mNpiEt));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mService.verifyNpi(object, new CallBack(this, "callVerifyNpi"), true);
        } else
            showToast("NPI must be 10 digits.");
    }

    /**
     * Invoked by name through CallBack. On success the NPI is read again from the field, so the
     * value sent next is the field's current text.
     */
    public void callVerifyNpi(Object inputObject, Object modelObject) {
        GeneralModel.getInstance().setList((GeneralModel) modelObject);
        if (ServiceUtil.isGeneralCodeValid()) {
            invokeEpcsLacUi(TextUtils.getEditTextValue(mNpiEt));
        } else {
            showToast(ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message));
        }
    }

    private void invokeEpcsLacUi(String npi) {
        ERXService mService = new ERXService(getAct());
        mService.getEpcsLacUi(npi, new CallBack(this, "callbackNpiLacUi"), true);
    }

    /**
     * Invoked by name through CallBack. If the data is invalid or the launch URL is empty, nothing
     * happens: the dialog stays open and no message is shown.
     */
    public void callbackNpiLacUi(Object inputObject, Object modelObject) {
        EpcsLacModel.getInstance().setList((EpcsLacModel) modelObject);
        if (EpcsLacModel.getInstance().isValidData() && TextUtils.isTextValid(EpcsLacModel.getInstance().response.data.launchTokenUrl)) {
            MedUtil.invokeControlSubstance(getAct(), "direction_lac", EpcsLacModel.getInstance().response.data.launchTokenUrl);
            cancelDialog();
        }
    }
}
