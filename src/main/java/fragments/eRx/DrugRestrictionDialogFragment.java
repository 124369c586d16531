/*
 * Shows a non-cancelable dialog that lists drug restriction strings as bullet rows. getInstance
 * puts the list in the arguments under "key", and onCreate reads it back and gets an inflater.
 * onCreateDialog inflates the layout, binds AQuery and calls initViews, which fills the container
 * with one row per string. onStart turns off back-press and outside-touch cancelling, so the cross
 * button is the only way to close it.
 */
package fragments.eRx;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class DrugRestrictionDialogFragment extends DialogFragmentBase {
    private final String DIALOG_TITLE = "Drug Restrictions";
    private LayoutInflater mInflater;
    private LinearLayout mParentLayout;
    private AQuery mAQuery;
    private ArrayList<String> mDrugRestrictions;

    /**
     * The list travels as a Serializable argument, so its contents must be serializable Strings.
     */
    public static DrugRestrictionDialogFragment getInstance(ArrayList<String> drugRestrictions) {
        DrugRestrictionDialogFragment mDialogFragment = new DrugRestrictionDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("key", drugRestrictions);

        mDialogFragment.setArguments(args);

        return mDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutUtil.getLayoutInflater(getAct());

        if (isValidArgs()) {
            // This is an unchecked cast of the argument. When the arguments are not valid, the
            // field stays null and the dialog shows no rows.
            mDrugRestrictions = (ArrayList<String>) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // When the activity is not valid, this returns null instead of building a dialog.
        if (isNotValidAct())
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        final View view = mInflater.inflate(R.layout.drug_dose_validity_layout, null, false);

        //init AQuery
        mAQuery = new AQuery(getAct(), view);

        //Common Initializations
        initViews(view);

        builder.setView(view);

        return builder.create();
    }

    private void initViews(@NonNull View rootView) {
        if (mAQuery != null) {
            //Set Text
            mAQuery.id(R.id.tvShareDialogTitle).text(DIALOG_TITLE);

            //Cancel
            mAQuery.id(R.id.btnCross).clicked(v -> cancelDialog());
            mParentLayout = (LinearLayout) mAQuery.id(R.id.ll_parent).getView();

            // Clearing first means that rebuilding the dialog does not add the same rows twice.
            mParentLayout.removeAllViews();
            //Recommendation Layout
            if (ListUtil.isValidList(mDrugRestrictions)) {
                // Each string becomes one row of a bullet followed by text. A null or empty list
                // leaves the container empty.
                for (String logDesc : mDrugRestrictions)
                    mParentLayout.addView(getLogLayout(logDesc));
            }
        }
    }

    private View getLogTv(String logDesc) {
        TextView logTv = new TextView(getAct());
        logTv.setTextColor(Color.BLACK);
        logTv.setText(TextUtils.getValidText(logDesc));
        // setPadding takes pixel values, so these gaps do not scale with screen density.
        logTv.setPadding(5, 2, 5, 2);
        return logTv;
    }

    private View getDotTv() {
        TextView dotTv = new TextView(getAct());
        dotTv.setTextColor(Color.BLACK);
        dotTv.setText("\u2022" + " ");
        return dotTv;
    }

    private View getLogLayout(String logDesc) {
        LinearLayout layout = new LinearLayout(getContext());
        // Each row takes the full width and only the height of its content.
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(getDotTv());
        layout.addView(getLogTv(logDesc));
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Both calls are needed: setCancelable blocks the back button, and
            // setCanceledOnTouchOutside blocks taps outside the dialog.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    private void cancelDialog() {
        getDialog().dismiss();
        getDialog().cancel();
    }
}
