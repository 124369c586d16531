/*
 * Shows a dialog explaining the length limit on patient directions for electronic prescriptions,
 * optionally preceded by a description supplied by the caller. getInstance stores the description
 * under "key", and onCreate reads it back and obtains the inflater. onCreateDialog inflates the
 * layout, and initViews fills the fixed title and the text through an AQuery bound to that view.
 * Because onStart turns off back-press and outside-touch cancelling, the cross button is the way
 * to close it.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class PharmacyErrorDialogFragment extends DialogFragmentBase {
    private LayoutInflater mInflater;
    private AQuery mAQuery;
    /**
     * Defaults to NONE, so getFormatDesc still has a value when no arguments were set.
     */
    private String mDescription = NONE;

    public static PharmacyErrorDialogFragment getInstance(String description) {
        PharmacyErrorDialogFragment fragment = new PharmacyErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", description);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutUtil.getLayoutInflater(getAct());

        if (isValidArgs()) {
            // Replaces the default with whatever was stored under "key", which may be null;
            // getFormatDesc checks it with isTextValid.
            mDescription = getArgStr("key");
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
        View dialogView = mInflater.inflate(R.layout.pharm_error_dialog_layout, null, false);
        mAQuery = new AQuery(getAct(), dialogView);

        initViews();
        builder.setView(dialogView);

        return builder.create();
    }

    private void initViews() {
        if (mAQuery != null) {

            mAQuery.id(R.id.tvShareDialogTitle).text("Patient Directions Limit");
            mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());
            // The body text comes from getFormatDesc, so it always ends with the fixed notice.
            mAQuery.id(R.id.tv_details).text(getFormatDesc());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Only the cross button's cancelDialog can close this dialog.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }


    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }

    /**
     * A valid description comes first, followed by two NEW_LINE separators and then the notice.
     * Otherwise the notice is shown alone. The two notice strings are separate literals and must
     * be edited together.
     */
    private String getFormatDesc() {
        if (TextUtils.isTextValid(mDescription)) {
            return mDescription + Constants.NEW_LINE +Constants.NEW_LINE+ "Electronic prescriptions may only have 140 characters (10.6 pharmacies) or 1000 characters (Script2017 pharmacies) for patient directions (\"Sig\" dropdowns and boxes, plus \"Directions to Patient\" box). Prescriptions with longer directions will be faxed to the pharmacy, and renewal requests for those prescriptions will be faxed by the pharmacy. It is recommended you trim the prescription directions to fit these limitations, both to gain the added security of electronic prescribing and to ensure that subsequent renewal requests are sent electronically to the provider.";
        } else {
            return "Electronic prescriptions may only have 140 characters (10.6 pharmacies) or 1000 characters (Script2017 pharmacies) for patient directions (\"Sig\" dropdowns and boxes, plus \"Directions to Patient\" box). Prescriptions with longer directions will be faxed to the pharmacy, and renewal requests for those prescriptions will be faxed by the pharmacy. It is recommended you trim the prescription directions to fit these limitations, both to gain the added security of electronic prescribing and to ensure that subsequent renewal requests are sent electronically to the provider.";
        }
    }
}
