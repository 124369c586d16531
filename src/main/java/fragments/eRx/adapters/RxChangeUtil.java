/*
 * Shows a dialog that lets the user take the source patient of an RxChange request either as a new
 * patient or link the request to another patient. The dialog lists that patient's name, sex and
 * date of birth, phones and address. Accepting posts the request's notifId through ERXService, and
 * the reply comes back to acceptNewPatientCallBack, named as a string in CallBack. Between those
 * two steps the dialog, activity and listener are held in instance fields. Linking checks an eRx
 * ACL flag and opens RefillPatientSelectionFragment. One lazily created instance is shared, and
 * onClearData drops it so the next getInstance builds a new one.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.eRx.RefillPatientSelectionFragment;
import fragments.eRx.models.RxChReqModel;
import fragments.eRx.models.RxPatient;

import java.util.ArrayList;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class RxChangeUtil implements ClearAllModelsListener {

    public static final String PHARMACY_NOTES_COLON = "Pharmacy Notes: ";
    public static final String COMMENTS_FROM_PHARMACY_COLON = "Comments From Pharmacy: ";
    public static final String SUB_TYPE_COLON = "Sub Type: ";
    public static final String DISPENSE_COLON = "Dispense: ";
    public static final String ALERTS_COLON = "Alerts: ";
    private static RxChangeUtil instance;
    /**
     * Set when accept is tapped; the callback dismisses and clears it, so the dialog stays open
     * until the server replies.
     */
    private Dialog mTempDialog;
    /**
     * Used only for the toast in the callback, and cleared both there and when the user picks
     * linking.
     */
    private FragmentActivity mTempContext;
    /**
     * Told whether the accept succeeded; unlike the other two fields, it is not cleared after the
     * callback.
     */
    private LoadApiListener mApiListener;

    public static RxChangeUtil getInstance() {
        if (instance == null)
            instance = new RxChangeUtil();

        return instance;
    }

    @Override
    public boolean onClearData() {
        // Dropping the shared reference makes the next getInstance create a fresh object with
        // empty temporary fields.
        instance = null;
        return false;
    }

    public void showPatientEnrollmentOptionsDialog(FragmentActivity context, RxChReqModel rxChResModel, LoadApiListener apiListener) {
        // Does nothing at all when either the activity or the request is null.
        if (context != null && rxChResModel != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The layout is inflated with no root because the view goes straight into the dialog.
            @SuppressLint("InflateParams")
            View view = context.getLayoutInflater().inflate(R.layout.dialog_show_add_patient_for_rxchange, null);
            builder.setView(view);
            Dialog dialog = builder.create();
            AQuery aQuery = new AQuery(context, view);
            // The save button is hidden, leaving only cancel, accept and link as actions.
            aQuery.id(R.id.btnSave).gone();

            TextView tvPatientName = aQuery.id(R.id.tvPatientName).getTextView();
            TextView tvPatientDOB = aQuery.id(R.id.tvPatientDOB).getTextView();
            TextView tvtvPatientAddress = aQuery.id(R.id.tvPatientAddress).getTextView();
            TextView tvMRN = aQuery.id(R.id.tvMRN).getTextView();
            TextView tvPatientPhone = aQuery.id(R.id.tvPatientPhone).getTextView();
            if (rxChResModel.sourcePatient != null) {
                RxPatient rxPatient = rxChResModel.sourcePatient;
                // The name falls back to first name plus a space plus last name when fullName is
                // not valid, e.g. first "A" and last "B" give "A B".
                String tempName = TextUtils.getValidText(rxPatient.fullName);
                if (!TextUtils.isTextValid(tempName)) {
                    if (TextUtils.isTextValid(rxPatient.fName)) {
                        tempName = rxPatient.fName;
                    }
                    if (TextUtils.isTextValid(rxPatient.lName)) {
                        tempName += " " + rxPatient.lName;
                    }
                }

                tvPatientName.setText(tempName);

                // The ", " separator is always written, so a patient with neither sex nor date of
                // birth shows just ", ".
                tvPatientDOB.setText((TextUtils.isTextValid(rxPatient.sex) ? Util.getGender(rxPatient.sex) : "") + ", " + (rxPatient.dob != null && !rxPatient.dob.isEmpty() ? rxPatient.dob : ""));

                tvMRN.setVisibility(View.GONE);
                if (rxPatient.mrn != null && !rxPatient.mrn.isEmpty()) {
                    tvMRN.setText(TextUtils.getDifferentFontText("MRN: ", rxPatient.mrn));
                }
                // The phone line starts hidden and is shown only if some phone text is built
                // below.
                tvPatientPhone.setVisibility(View.GONE);
                String phoneString = "";
                // phones may hold a single String or a list of strings; list entries are joined
                // with new lines.
                if (rxPatient.phones != null) {
                    if (rxPatient.phones instanceof String)
                        phoneString = (String) rxPatient.phones;
                    else {
                        // A wrong element type throws inside this try and is logged; any phones
                        // already appended are still shown.
                        try {
                            @SuppressWarnings("unchecked")
                            ArrayList<String> phones = (ArrayList<String>) rxPatient.phones;
                            if (ListUtil.isValidList(phones)) {
                                for (String phone : phones) {
                                    phoneString = Util.appendNewLine(phoneString) + phone;
                                }
                            }
                        } catch (Exception ex) {
                            Logger.logException(ex);
                        }
                    }
                }
                if (TextUtils.isTextValid(phoneString)) {
                    tvPatientPhone.setText(phoneString);

                    tvPatientPhone.setVisibility(View.VISIBLE);
                }

                // Each address part is appended with ", " only when valid. With address1 missing,
                // the result starts with the separator, e.g. only city X and state Y give ", X,
                // Y".
                String patiAddress = "";
                if (TextUtils.isTextValid(rxPatient.address1)) {
                    patiAddress = rxPatient.address1;
                }
                if (TextUtils.isValidValues(rxPatient.city)) {
                    patiAddress += ", " + rxPatient.city;
                }
                if (TextUtils.isValidValues(rxPatient.state)) {
                    patiAddress += ", " + rxPatient.state;
                }

                if (TextUtils.isTextValid(rxPatient.zip)) {
                    patiAddress += ", " + rxPatient.zip;
                }
                tvtvPatientAddress.setText(TextUtils.getDifferentFontText("Address: ", patiAddress));
            }

            TextView tvLinkPatient = aQuery.id(R.id.tv_link_patient).getTextView();
            TextView tvAcceptNewPatient = aQuery.id(R.id.tv_accept_new_patient).getTextView();

            // Touching outside will not close the dialog, so only cancel, a successful accept or a
            // permitted link closes it.
            dialog.setCanceledOnTouchOutside(false);

            // One listener serves all three buttons and branches on the clicked view's id.
            View.OnClickListener onClickListener = view1 -> {
                int id = view1.getId();
                if (id == R.id.btnCancel) {
                    dialog.dismiss();
                } else if (id == R.id.tv_accept_new_patient) {
                    // The request body is {"request_id": notifId}; a JSONException is logged and
                    // the request is still sent.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("request_id", rxChResModel.notifId);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                    // These must be stored before the service call so the callback can reach the
                    // dialog, activity and listener.
                    this.mTempDialog = dialog;
                    this.mTempContext = context;
                    this.mApiListener = apiListener;
                    // CallBack is given the method name as a string, so renaming
                    // acceptNewPatientCallBack would cut off the reply.
                    new ERXService(context).acceptRxChangePatient(jsonObject, new CallBack(this, "acceptNewPatientCallBack"), true);
                } else if (id == R.id.tv_link_patient) {
                    // Linking needs the eRx ACL refillChangePatient flag equal to 1; without it a
                    // toast is shown and the dialog stays open.
                    if (GlobalACLModel.getInstance().getErx() != null && GlobalACLModel.getInstance().getErx().refillChangePatient == 1) {
                        dialog.dismiss();
                        mTempContext = null;
                        BaseActivity.replaceFragmentByTag(context, RefillPatientSelectionFragment.newInstance(null, rxChResModel));
                    } else {
                        ToastUtil.getInstance().showToastMsg(context, "Not enough permissions to change patient. ");
                    }
                }
            };
            tvAcceptNewPatient.setOnClickListener(onClickListener);
            tvLinkPatient.setOnClickListener(onClickListener);
            aQuery.id(R.id.btnCancel).clicked(onClickListener);
            DialogUtil.show(dialog, context);
        }
    }

    /**
     * Reached only through the name passed to CallBack. obj must be a GeneralModel, or the cast
     * throws.
     */
    @SuppressWarnings("unused")
    public void acceptNewPatientCallBack(Object caller, Object obj) {
        // The shared GeneralModel is filled first, before the toast message and the validity check
        // passed to the listener are taken.
        GeneralModel.getInstance().setList((GeneralModel) obj);
        if (mTempContext != null) {
            ToastUtil.getInstance().showToastMsg(mTempContext, Constants.getGeneralMsg());
        }
        if (mApiListener != null) {
            mApiListener.onLoadData(ServiceUtil.isGeneralCodeValid());
        }
        mTempContext = null;
        if (mTempDialog != null) {
            mTempDialog.dismiss();
            mTempDialog = null;
        }
    }
}
