/*
 * Shows a read-only dialog of one patient's details, built from a serialized RxPatient passed in
 * the fragment arguments: name, gender with date of birth, a comma-joined address and phone
 * numbers. getInstance stores the patient and an optional title in the arguments, and onCreate
 * reads them back and obtains the inflater. onCreateDialog then inflates the layout, wraps it in
 * an AQuery and calls initViews to fill it, so it relies on onCreate having run first. onStart
 * turns off back-press and outside-touch cancelling, which leaves the cross and Close buttons as
 * the ways to close it.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.RxPatient;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PatientDetailDialogFragment extends DialogFragmentBase {
    /**
     * Fallback title, used whenever the custom title fails TextUtils.isTextValid.
     */
    private final String DIALOG_TITLE = "Patient Details";
    /**
     * Starts as NONE and is replaced from the "keyTitle" argument in onCreate, so a null or
     * invalid title from getInstance falls back to DIALOG_TITLE.
     */
    private String mCunstomTitle;

    private LayoutInflater mInflater;
    private AQuery mAQuery;

    private RxPatient mPatientData;

    public static PatientDetailDialogFragment
    getInstance(RxPatient patient, String title) {
        PatientDetailDialogFragment fragment = new PatientDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", patient);
        bundle.putString("keyTitle", title);
        fragment.setArguments(bundle);

        return fragment;
    }

    public PatientDetailDialogFragment() {
        mCunstomTitle = NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());

        // Without arguments, mPatientData stays null, and initViews sets only the title and
        // buttons.
        if (isValidArgs()) {
            mPatientData = (RxPatient) getSerialize("key");
            mCunstomTitle = getArgStr("keyTitle");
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
        View dialogView = mInflater.inflate(R.layout.patient_detail_layout, null, false);
        // The AQuery is scoped to dialogView, so every id lookup in initViews resolves inside this
        // layout.
        mAQuery = new AQuery(getAct(), dialogView);

        initViews(dialogView);
        builder.setView(dialogView);

        return builder.create();
    }

    private void initViews(View view) {
        if (mAQuery != null) {

            mAQuery.id(R.id.tvShareDialogTitle).text(TextUtils.isTextValid(mCunstomTitle) ? mCunstomTitle : DIALOG_TITLE);
            mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());

            // Save is hidden, and Close and the cross both call cancelDialog.
            mAQuery.id(R.id.btnSave).gone();
            mAQuery.id(R.id.btnCancel).text("Close").clicked(v -> cancelDialog());
            mAQuery.id(R.id.btnCancel).textSize(14);

            if (isValidData()) {
                mAQuery.id(R.id.tv_name).text(getPatName());

                // For example, sex "F" gives "Female, " followed by the raw DOB value.
                TextUtils.setItemLabelText(view,
                        R.id.tv_gender,
                        getValidGender() + Constants.COMMA + " " + mPatientData.DOB);


                // Street lines are joined with ", " only when both are valid, and city, state and
                // zip are each appended after ", ". For example, address1 "1 Main St", city
                // "Springfield" and zip "12345" give "1 Main St, Springfield, 12345". City and
                // state are checked for null or empty rather than with isTextValid.
                String validAddress = NONE;
                if (TextUtils.isTextValid(mPatientData.address1)) {
                    validAddress = mPatientData.address1;
                }
                if (TextUtils.isTextValid(mPatientData.address2)) {
                    validAddress = TextUtils.isTextValid(validAddress)
                            ? validAddress + ", " + mPatientData.address2 : mPatientData.address2;
                }
                if (mPatientData.city != null && !mPatientData.city.isEmpty()) {
                    validAddress = validAddress + ", " + mPatientData.city;
                }
                if (mPatientData.state != null && !mPatientData.state.isEmpty()) {
                    validAddress = validAddress + ", " + mPatientData.state;
                }
                if(TextUtils.isTextValid(mPatientData.zip)) {
                    validAddress = validAddress + ", " + mPatientData.zip;
                }

                TextUtils.setItemLabelText(view, R.id.tv_address, "Address: ", validAddress);

                // phones may hold one value or a list; getAllNumbers turns it into HTML text with
                // one number per line.
                TextUtils.setItemLabelHtmlText(view, R.id.tv_communication, getAllNumbers(mPatientData.phones));
            }
        }
    }

    /**
     * Prefers fullName after getValidText. If that is not valid, it builds the name from fName and
     * then lName, so fName "Ann" and lName "Lee" give "Ann Lee".
     */
    private String getPatName() {
        String validName = TextUtils.getValidText(mPatientData.fullName);
        if (!TextUtils.isTextValid(validName)) {
            if (TextUtils.isTextValid(mPatientData.fName)) {
                validName = mPatientData.fName;
            }
            if (TextUtils.isTextValid(mPatientData.lName)) {
                validName = validName + " " + mPatientData.lName;
            }
        }

        return validName;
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
        return mPatientData != null;
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    // Joins a single phone value or a list of them, one per HTML line
    private String getAllNumbers(Object phoneObj) {
        String phoneNumbers = NONE;
        if (phoneObj != null) {
            if (!Util.isArray(phoneObj)) {
                phoneNumbers = phoneObj.toString();
            } else {
                // A value that Util.isArray accepts is cast straight to ArrayList. The first item
                // is taken as-is, and each later item follows Util.appendNewHtmlLine, so
                // ["555-1000", "555-2000"] gives two HTML lines.
                ArrayList<Object> phones = (ArrayList<Object>) phoneObj;
                for (Object object : phones) {
                    if (phoneNumbers.isEmpty()) {
                        phoneNumbers = object.toString();
                    } else {
                        phoneNumbers = Util.appendNewHtmlLine(phoneNumbers) + object.toString();
                    }
                }
            }
        }
        return phoneNumbers;
    }

    private String getValidGender() {
        // "m" or "male" in any letter case gives "Male"; any other value gives "Female".
        return (TextUtils.areTwoStringEqualIgnoreCase(mPatientData.sex, "m", "male") ? "Male" : "Female");
    }

}
