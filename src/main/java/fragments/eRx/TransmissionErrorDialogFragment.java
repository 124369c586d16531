/*
 * Shows a dialog that the user must dismiss with its Ok button: it reports a prescription
 * transmission error with the fixed ERXUtils.EPCS_ERROR_MESSAGE text and the medication name
 * supplied at creation.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.SendPrescriptionModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;

public class TransmissionErrorDialogFragment extends DialogFragmentBase {
    private static final String MESSAGE_KEY = "messageKey";
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    private String mErrorMsg = NONE;
    private String mMedName = NONE;
    private ArrayList<SendPrescriptionModel.PrescriptionData> mDataList;

    /**
     * Stores the name with putSerializable under "key", and onCreate reads it back as a string
     * with getArgStr.
     */
    public static TransmissionErrorDialogFragment getInstance(String medName) {
        TransmissionErrorDialogFragment frag = new TransmissionErrorDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("key", medName);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        if (isValidArgs()) {
            mMedName = getArgStr("key");
        }
        // The inflater is created here because onCreateDialog uses it to build the dialog's view.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns null when there is no usable activity to build the dialog with.
        if (isNotValidAct()) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View v = mInflater.inflate(R.layout.transmission_alert_dialog_layout, null, false);
        mAQuery = new AQuery(getAct(), v);
        initViews();
        builder.setView(v);
        return builder.create();
    }

    private void initViews() {
        mAQuery.id(R.id.btnCancel).text("Ok").clicked(v -> cancelDialog());
        // Hides the second button, leaving Ok as the only action.
        mAQuery.id(R.id.btnSave).gone();
        mAQuery.id(R.id.tv_error_msg).text(ERXUtils.EPCS_ERROR_MESSAGE);
        mAQuery.id(R.id.tv_med_name).text(" - " + mMedName);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Turns off back-press and outside-touch dismissal, so only Ok closes the dialog.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

}
