/*
 * Lets the user enter a device UDI and a recorded date, then validates the UDI against the server
 * before opening the device detail screen. onCreate builds the service, picks up the selected
 * patient and defaults the date to today; onViewCreated wires the inputs, the tooltip toggle and
 * the Validate button. Validate sends a lookup carrying the patient's pid, and
 * deviceLookupCallback either pushes ImplantableDeviceDetailFragment with the recorded date filled
 * in or switches the UDI field to its error look. Typing in the UDI field clears that error look
 * again.
 */
package fragments.ImplantableDevices;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ImplantableDevices.model.DeviceLookupModel;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImplantableDevicesService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class AddImplantableDeviceFragment extends BaseFragment {

    private EditText mDateEt, mUDINumberEt;
    private ImplantableDevicesService mService;

    private ImageView mInfoImg;
    private String mNavigationDirection = "";
    private View mTooltip, mTooltipDismiss, mUDILayout;
    /**
     * Holds today's date from onCreate; it is only used to fill the date field when the view first
     * appears.
     */
    private String mSelectedDate = "";

    /**
     * The direction is stored under "direction_key" and read back under the same key in onCreate.
     */
    public static AddImplantableDeviceFragment newInstance(String direction) {
        AddImplantableDeviceFragment fragment = new AddImplantableDeviceFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }

        // mSelectedPatient comes from the shared AppData instance here, and its pid is sent with
        // every lookup.
        if (isValidAct()) {
            mService = new ImplantableDevicesService(getAct());
            mSelectedPatient = AppData.getInstance().getSelectedPatient();
            mSelectedDate = DateTimeUtil.getCurrentDate(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_implantable_device, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(view);
        // The date field is disabled for typing; its value changes only through the picker opened
        // by the field or the calendar icon.
        mDateEt = Util.getDisableFloatingInput(mAQuery, getString(R.string.impd_label_date), R.id.etDate, false, null, true);
        mUDINumberEt = Util.getFloatingLabelInput(mAQuery, getString(R.string.impd_label_udi),
                R.id.etUDINumber, 500, false);
        mUDILayout = mAQuery.id(R.id.layoutUDI).getView();
        mInfoImg = mAQuery.id(R.id.imgInfo).getImageView();
        mTooltip = mAQuery.id(R.id.llTooltip).getView();
        mAQuery.id(R.id.viewTooltipDismiss).clicked(v -> {
            mTooltip.setVisibility(View.GONE);
            mAQuery.id(R.id.viewTooltipDismiss).gone();
        });
        mInfoImg.setOnClickListener(v -> {
            mTooltip.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.viewTooltipDismiss).visible();
        });
        mDateEt.setBackground(null);
        mUDINumberEt.setBackground(null);

        mDateEt.setOnClickListener(v -> dateClicked());
        mAQuery.id(R.id.ivCalendar).clicked(v -> dateClicked());

        mAQuery.id(R.id.btnValidate).visible().clicked(v -> {
            // "%26" is the URL percent-encoding of '&', so "AB&C" is sent as "AB%26C"; no other
            // character is encoded here.
            String UDINumber = mUDINumberEt.getText().toString().replaceAll("&", "%26");
            // The string names the handler method deviceLookupCallback below, so the two must stay
            // in step if either is renamed.
            mService.lookupDevice(new CallBack(this, "deviceLookupCallback"),
                    UDINumber, mSelectedPatient.pid, "1", true);
        });

        mUDINumberEt.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mAQuery.id(R.id.btnValidate).visible();
                // Validate is enabled only when the trimmed text is non-empty, so "   " leaves it
                // disabled; any edit also restores the normal look through showUDIValid(true).
                mAQuery.id(R.id.btnValidate).enabled(!s.toString().trim().isEmpty());

                //Reset error background
                showUDIValid(true);
            }
        });

        // The date text is set 350 ms after view creation through mUiHandler rather than at once,
        // converting mSelectedDate to display form with getDisplayDate.
        mUiHandler.postDelayed(() -> mDateEt.setText(DateTimeUtil.getDisplayDate(mSelectedDate)), 350);
    }

    private void dateClicked() {
        if (isValidAct()) {
            // The picker writes the chosen date straight into mDateEt, which deviceLookupCallback
            // later reads back.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, true);
        }
    }

    /**
     * The server message is shown as a toast on every reply. Only a valid response code together
     * with isValidDevice() opens the detail screen; any other case shows the UDI error. The
     * recorded date is converted from whatever mDateEt shows when the reply arrives, so a date
     * picked while the request is in flight is the one used.
     */
    public void deviceLookupCallback(Object caller, Object response) {
        DeviceLookupModel deviceLookupModel = (DeviceLookupModel) response;

        showToast(deviceLookupModel.response.message);
        if (ServiceUtil.isValidCode(deviceLookupModel.response.code)) {
            if (deviceLookupModel.isValidDevice()) {
                deviceLookupModel.response.data.recordedDate = DateTimeUtil.getServerDate(mDateEt.getText().toString());
                if (isValidAct()) {
                    pushScreen(ImplantableDeviceDetailFragment.newInstance(deviceLookupModel.response.data, true));
                }
            } else {
                showUDIValid(false);
            }
        } else {
            showUDIValid(false);
        }
    }

    /**
     * The error state also hides Validate, and the text watcher above is what shows it again once
     * the user edits the UDI.
     */
    private void showUDIValid(boolean valid) {
        if (valid) {
            mUDILayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mAQuery.id(R.id.line1).getView().setBackgroundColor(getResources().getColor(R.color.gray_2));
            mAQuery.id(R.id.line2).getView().setBackgroundColor(getResources().getColor(R.color.gray_2));
            mAQuery.id(R.id.tvError).gone();
            mAQuery.id(R.id.btnValidate).visible();
        } else {
            mUDILayout.setBackgroundColor(getResources().getColor(R.color.impd_color_udi_error));
            mAQuery.id(R.id.line1).getView().setBackgroundColor(getResources().getColor(R.color.error_color));
            mAQuery.id(R.id.line2).getView().setBackgroundColor(getResources().getColor(R.color.error_color));
            mAQuery.id(R.id.tvError).visible();
            mAQuery.id(R.id.btnValidate).gone();
        }
    }
}
