/*
 * Builds an alert dialog that shows a prescription's name and its log messages as a bulleted list.
 * The name comes from the arguments bundle. The entries come from the shared PrescriptionLogModel
 * singleton, which must already hold data when the dialog is created, or the list stays empty.
 * onCreate prepares the inflater, onCreateDialog inflates and fills the view, and onStart turns
 * off back-button and outside-touch cancelling so the cross button is the way out.
 */
package fragments.eRx;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.PrescriptionLogModel;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class PrescriptionLogDialogFragment extends DialogFragmentBase {
    private final String DIALOG_TITLE = "Prescription Logs";
    private AQuery mAQuery;
    private LayoutInflater mInflater;
    /**
     * Stays NONE when no valid arguments were passed.
     */
    private String mPrescName = NONE;
    private LinearLayout mParentLayout;

    public PrescriptionLogDialogFragment() {
    }

    public static PrescriptionLogDialogFragment getInstance(String prescName) {
        PrescriptionLogDialogFragment fragment = new PrescriptionLogDialogFragment();
        Bundle args = new Bundle();
        args.putString("key", prescName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateDialog, which runs after onCreate, inflates the layout with
        // it.
        mInflater = LayoutUtil.getLayoutInflater(getAct());

        if (isValidArgs())
            mPrescName = getArgStr("key");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // With no valid activity, no dialog is built.
        if (isNotValidAct()) return null;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getAct());

        View convertView = mInflater.inflate(R.layout.presc_log_layout, null, false);

        mAQuery = new AQuery(getAct(), convertView);

        initViews(convertView);

        alertDialog.setView(convertView);

        return alertDialog.create();
    }

    private void initViews(View convertView) {

        if (mAQuery == null) return;

        mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);
        mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());

        mAQuery.id(R.id.tv_presc_name).text(mPrescName);

        mParentLayout = (LinearLayout) mAQuery.id(R.id.ll_parent).getView();
        // Clears whatever the layout already holds in this container, so only the rows added below
        // are shown.
        mParentLayout.removeAllViews();
        // If the model holds no valid data, the list stays empty but the title and name are still
        // shown.
        if (!PrescriptionLogModel.getInstance().isValidData()) return;

        // Adds one bullet row per log entry, in the model's order, using each entry's preformatted
        // message.
        for (PrescriptionLogModel.Data logData : PrescriptionLogModel.getInstance().response.data) {
            mParentLayout.addView(getLogLayout(logData.formatMsg));
        }

    }

    private View getLogTv(String logDetail) {
        TextView tv = new TextView(getAct());
        tv.setTextColor(Color.BLACK);
        tv.setText(TextUtils.getValidText(logDetail));
        // setPadding takes pixels, so this spacing is not scaled for screen density.
        tv.setPadding(5, 2, 5, 2);
        return tv;
    }

    private View getDotTv() {
        TextView tv = new TextView(getAct());
        tv.setTextColor(Color.BLACK);
        tv.setText("\u2022 ");
        return tv;
    }

    /**
     * Each row is a horizontal LinearLayout with the bullet on the left and the message text
     * beside it.
     */
    private View getLogLayout(String logDetail) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(getDotTv());
        layout.addView(getLogTv(logDetail));
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Turning off cancelling also ignores the back button, not just outside touches.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
