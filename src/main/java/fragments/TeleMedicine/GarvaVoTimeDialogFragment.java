/*
 * Shows a dialog that cannot be cancelled by back press or outside taps, with two read-only fields
 * prefilled from GarvaVoSelfModel. Tapping either field opens a time picker and a date picker that
 * write into that field, and the time-set listener then rewrites the field in AM/PM display form.
 * Save rejects the window with a toast when DateTimeUtil.isStartDateTimeGreater reports From ahead
 * of To. Otherwise it passes both texts to GarvaVoUtil.updateGarvaVoStatus with status true.
 * onCreate must run before onCreateDialog because it supplies the inflater used there, and the
 * cross and cancel buttons both go through cancelDialog.
 */
package fragments.TeleMedicine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.TeleMedicine.models.GarvaVoSelfModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

/**
 * Modal dialog for choosing the From/To window when turning GarvaVo on. Both fields start with the
 * values held in GarvaVoSelfModel.
 */
public class GarvaVoTimeDialogFragment extends DialogFragmentBase {

    /**
     * Returns a new instance with no arguments, since the dialog reads its starting values from
     * GarvaVoSelfModel rather than from a Bundle.
     */
    public static GarvaVoTimeDialogFragment getInstance() {
        return new GarvaVoTimeDialogFragment();
    }

    /**
     * Layout Views
     */
    // AQuery reference
    private AQuery mAQuery;
    // Layout inflater object
    private LayoutInflater mInflater;

    private EditText mFromET, mToET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The inflater is kept in a field because onCreateDialog inflates the popup layout with
        // it.
        mInflater = LayoutUtil.getLayoutInflater(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity neither the builder nor AQuery can be created, so no dialog is
        // built.
        if (getActivity() == null) {
            return null;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Inflate popup layout
        View view = mInflater.inflate(R.layout.tele_med_popup_layout, null, false);
        // Set view to aQuery object
        mAQuery = new AQuery(getActivity(), view);
        // Init views
        initViews();
        // Set view to dialog builder
        alertDialogBuilder.setView(view);
        return (alertDialogBuilder.create());
    }

    /**
     * This method is used init views here
     **/
    private void initViews() {
        if (mAQuery != null) {
            // Both inputs are labelled with the GarvaVoUtil start and end constants; their text
            // changes only through the prefill below and the pickers.
            mFromET = Util.getDisableFloatingInputNoFocus(mAQuery, GarvaVoUtil.START_TIME, R.id.from_et, false, null, true);
            mToET = Util.getDisableFloatingInputNoFocus(mAQuery, GarvaVoUtil.END_TIME, R.id.to_et, false, null, true);

            // The prefill is whatever GarvaVoSelfModel last stored, which
            // GarvaVoUtil.garvaVoAvailableCallBack fills from the server response.
            mFromET.setText(GarvaVoSelfModel.getInstance().getFromDate());
            mToET.setText(GarvaVoSelfModel.getInstance().getToDate());

            mFromET.setOnClickListener(v -> showDateTimePickers(mFromET));

            mToET.setOnClickListener(v -> showDateTimePickers(mToET));

            mAQuery.id(R.id.tvShareDialogTitle).text("GarvaVo");

            mAQuery.id(R.id.btnCross).getImageView().setOnClickListener(view -> cancelDialog());

            mAQuery.id(R.id.btnSave).clicked(view -> {
                // The check runs before any request is made, so a reversed window is never sent to
                // the server.
                if (DateTimeUtil.isStartDateTimeGreater(mFromET, mToET)) {
                    ToastUtil.getInstance().showToastMsg(getAct(), "To date must be greater than From date");
                    return;
                }
                // Passes true to switch GarvaVo on. The fields hold display-format text, and
                // updateGarvaVoStatus converts it to server format.
                GarvaVoUtil.getInstance().updateGarvaVoStatus(getAct(), true, TextUtils.getFieldText(mFromET),
                        TextUtils.getFieldText(mToET), () -> {
                            // Runs only from the update's success listener, so the dialog stays
                            // open until the update reports success.
                            cancelDialog();
                            GarvaVoUtil.updateLeftGarvaVo(getAct());
                            ToastUtil.getInstance().showToastMsg(getAct(), "Telemedicine Status Updated");
                        });
            });

            mAQuery.id(R.id.btnCancel).clicked(view -> cancelDialog());

            mAQuery.id(R.id.btnCancel).textSize(14f);
            mAQuery.id(R.id.btnSave).textSize(14f);
        }
    }

    /**
     * Both pickers write into the same field passed in, and the listener registered between them
     * reformats the field's combined text into AM/PM display form once a time is set.
     */
    private void showDateTimePickers(EditText dateEt) {
        DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), dateEt, true, false);
        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> dateEt.setText(
                DateTimeUtil.getDisplayDateTimeAMPM(TextUtils.getFieldText(dateEt))));
        DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), dateEt, true, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because getDialog can be null; disabling cancel here leaves the buttons, through
        // cancelDialog, as the way to close and refresh the left menu.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Refreshes the left-menu GarvaVo status first, whether or not anything was saved.
     */
    private void cancelDialog() {
        GarvaVoUtil.updateLeftGarvaVo(getAct());
        getDialog().dismiss();
        getDialog().cancel();
    }
}
