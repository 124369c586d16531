/*
 * Shows a dialog where the user enters weight, height and the date each was last verified, then
 * hands the result to a listener. getInstance stores an ErxVitalsData in the arguments, and
 * onCreate reads it back. onCreateDialog inflates the layout and initViews wires its fields and
 * buttons. On save, a new ErxVitalsData is built from the fields, with dates converted by
 * getServerDate, and passed to the listener set through setDoneListener. onStart makes the dialog
 * non-cancelable, so it closes only through its own buttons.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.eRx.models.ErxVitalsData;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;

public class AddVitalsDialogFragment extends DialogFragmentBase {

    private final String ADD_VITALS = "Add Vitals";
    private OnPassDataListener mOnDoneListener;
    private EditText mWeightEt, mWeightEt2, mHeightEt, mHeightEt2, mHeightDateEt, mWeightDateEt;
    private ErxVitalsData mVitalsData;
    private AQuery mAQuery;
    private LayoutInflater mInflater;

    public AddVitalsDialogFragment() {

    }

    public static AddVitalsDialogFragment getInstance(ErxVitalsData vitalsData) {
        AddVitalsDialogFragment dialogFragment = new AddVitalsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", vitalsData);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInflater = LayoutUtil.getLayoutInflater(getAct());
        if (isValidArgs()) {
            mVitalsData = (ErxVitalsData) getSerialize("key");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is nothing to build the dialog on, so null is returned.
        if (getAct() == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View v = mInflater.inflate(R.layout.add_vitals_popup_layout, null, false);
        mAQuery = new AQuery(getActivity(), v);
        initViews(v);
        builder.setView(v);
        return builder.create();
    }

    private void initViews(View v1) {
        if (mAQuery != null) {
            ((AQuery) mAQuery.id(R.id.tvShareDialogTitle)).text(ADD_VITALS);
            mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(v -> cancelDialog());
            ((AQuery) mAQuery.id(R.id.btnSave)).clicked(v -> {

                // Save always builds a new object from the fields, so the ErxVitalsData passed to
                // getInstance is never edited or returned.
                mVitalsData = new ErxVitalsData();

                mVitalsData.weightVal = TextUtils.getEditTextValue(mWeightEt);
                mVitalsData.weightSubVal = TextUtils.getEditTextValue(mWeightEt2);

                mVitalsData.heightVal = TextUtils.getEditTextValue(mHeightEt);
                mVitalsData.heightSubVal = TextUtils.getEditTextValue(mHeightEt2);

                mVitalsData.weightDate = DateTimeUtil.getServerDate(TextUtils.getEditTextValue(mWeightDateEt));
                mVitalsData.heightDate = DateTimeUtil.getServerDate(TextUtils.getEditTextValue(mHeightDateEt));

                // When no listener was set, save just closes the dialog and the entered values are
                // dropped.
                if (mOnDoneListener != null)
                    mOnDoneListener.setSelectedData(mVitalsData);
                cancelDialog();
            });

            ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> cancelDialog());

            ((AQuery) mAQuery.id(R.id.btnCancel)).textSize(14);
            ((AQuery) mAQuery.id(R.id.btnSave)).textSize(14);
            // The fields are created after the save handler is registered; the handler reads them
            // only when clicked, by which time they are set.
            mWeightEt = Util.getNumberFloatingInputWithUnit(mAQuery, getString(R.string.weight), R.id.etu_weight, 3, getString(R.string.unit_lbs), false, null);
            mWeightEt2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_weight_2, 0, getString(R.string.unit_ounces), false, null);

            Util.setEditTextDecimalPlaces(mWeightEt2, 2, 1);
            mHeightEt = Util.getNumberFloatingInputWithUnit(mAQuery, getString(R.string.height), R.id.etu_height, 2, getString(R.string.unit_feet), false, null);
            mHeightEt2 = Util.getDecimalFloatingInputWithUnit(mAQuery, "", R.id.etu_height_2, 0, getString(R.string.unit_inch), false, null);
            Util.setEditTextDecimalPlaces(mHeightEt2, 2, 1);
            mWeightDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, getString(R.string.last_verified), R.id.et_w_date, false, null, false);
            // The date fields start at today's date and are disabled for typing, so they change
            // only through the date picker opened by the click listeners.
            mWeightDateEt.setText(DateTimeUtil.getCurrentDate(true));
            mHeightDateEt = Util.getDisableFloatingInputNoFocus(mAQuery, getString(R.string.last_verified), R.id.et_h_date, false, null, false);
            mHeightDateEt.setText(DateTimeUtil.getCurrentDate(true));
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_w_date, mWeightDateListener);
            Util.setOnClickForDisabledViews(mAQuery, R.id.et_h_date, mHeightDateListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back presses and taps outside do not close the dialog; it closes only through cross,
        // cancel or save.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Hides the keyboard through the weight field, then dismisses and cancels the dialog. It
     * assumes getDialog() is not null.
     */
    private void cancelDialog() {
        KeyBoardUtil.hideKeyboardView(mWeightEt);
        getDialog().dismiss();
        getDialog().cancel();
    }

    public void setDoneListener(OnPassDataListener onDoneListener) {
        mOnDoneListener = onDoneListener;
    }

    /**
     * Each listener passes the tapped date field to the shared date picker helper.
     */
    private View.OnClickListener mWeightDateListener = view -> {
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, true);
    };
    private View.OnClickListener mHeightDateListener = view -> {
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), view, false, true);
    };
}
