/*
 * Shows one screen that either hands the selected patients off to another provider or has a
 * provider cover them for a start and end date-time, with the mode picked by a boolean argument.
 * newInstance stores that flag, onCreate reads it and builds the PatientService, and onViewCreated
 * wires the provider search so that picking a provider fills doctorId. Save checks the inputs for
 * the current mode and opens a confirmation dialog. Confirming runs handOffPatients or
 * coveringPatients, which build a parameter map and send it through PatientService. The result
 * handlers read the GeneralModel singleton, and a response code of "0" closes the screen.
 */
package fragments.HandOff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.DialogOptionCallBack;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import models.CareTeamPatientModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;

public class HandoffCoveringFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Argument key that newInstance writes and onCreate reads, so both must use this same
     * constant.
     */
    private static final String HAND_OFF_KEY = "handoff_key";

    /**
     * True selects handoff mode and false selects covering; it is read once from the arguments and
     * decides the layout, the validation and which request is sent.
     */
    private boolean isHandOff;
    /**
     * Provider id taken from the search callback; it stays empty until a provider is picked, and
     * Save stops with a toast while it is null or empty.
     */
    private String doctorId = "";

    private PatientService mPatientService;
    private TextView tvStartDate;
    private TextView tvEndDate;


    public HandoffCoveringFragment() {
    }

    /**
     * For example, newInstance(true) gives handoff mode with the date row hidden, while
     * newInstance(false) gives covering mode, where both dates are required.
     */
    public static HandoffCoveringFragment newInstance(boolean isHandOff) {
        HandoffCoveringFragment fragment = new HandoffCoveringFragment();
        Bundle args = new Bundle();
        args.putBoolean(HAND_OFF_KEY, isHandOff);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be built through
        // newInstance and not through the bare constructor alone.
        isHandOff = getArguments().getBoolean(HAND_OFF_KEY);
        mPatientService = new PatientService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_handoff_covering, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery comes from BaseFragment and must be set before initViews, which looks up every
        // view through it.
        mAQuery = new AQuery(getActivity(), view);
        initViews();

        // Each provider pick overwrites doctorId, so the last choice made before Save is the one
        // sent.
        ProviderSearchLayoutUtil
                .getInstance()
                .setSearchLayoutData("Search Provider",
                        mAQuery, false, new ProviderSearchEventCallback() {

                            @Override
                            public void onProviderSearchCallback(
                                    ProviderSearchModel data) {
                                doctorId = data.getProviderId();
                            }
                        }).setSearchLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                popupBack();
                break;
            case R.id.btnSave:
                String message;
                String title;
                // Both modes need a provider; covering mode also checks both dates and their order
                // before the confirmation dialog may open.
                if (isHandOff) {

                    if (doctorId == null || doctorId.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getAct(),
                                "Please select provider and try again.");
                        return;
                    }

                    message = "Are you sure, you want to handoff selected patient(s)?";
                    title = "Handoff Patients";
                } else {

                    if (doctorId == null || doctorId.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getAct(),
                                "Please select provider and try again.");
                        return;
                    }

                    // Concatenating with "" turns a null tag into the text "null", which is why
                    // the check below compares against "null" as well as empty.
                    String startDate = "" + tvStartDate.getTag();

                    if (startDate.equalsIgnoreCase("null") || startDate.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getAct(), "Select valid start data.");
                        return;
                    }


                    String endDate = "" + tvEndDate.getTag();

                    if (endDate.equalsIgnoreCase("null") || endDate.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getAct(), "Select valid end data.");
                        return;
                    }

                    // Refuses a start later than the end; the comparison itself is done in
                    // DateTimeUtil.
                    if (DateTimeUtil.isStartDateGreater(startDate, endDate)) {
                        ToastUtil.getInstance().showToastMsg(getAct(), "End date cannot be older than start date.");
                        return;
                    }

                    message = "Are you sure, you want to cover selected patient(s)?";
                    title = "Covering Patients";
                }
                // Nothing is sent yet; the request goes out only from the dialog callback once the
                // user confirms.
                DialogUtil.showConformationDialog(getAct(),
                        title, message, confirmationDialogCallback);
                break;
            case R.id.tvEndDate:
                // Both pickers are bound to the end-date view, which is the view whose tag Save
                // and coveringPatients later read.
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), tvEndDate, false, false);

                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), tvEndDate, true, false);
                break;
            case R.id.tvStartDate:
                DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), tvStartDate, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), tvStartDate, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Only position 0 (OK) acts; any other position closes the dialog without sending anything.
     */
    DialogOptionCallBack confirmationDialogCallback = new DialogOptionCallBack() {

        @Override
        public void passClickedPosition(int position) {
            if (position == 0) { // 0 for ok
                if (isHandOff) {
                    handOffPatients();
                } else {
                    coveringPatients();
                }
            }
        }
    };

    /**
     * Reads role and user id from the CareTeamPatientModel singleton, so its response must already
     * be loaded or this throws.
     */
    private void handOffPatients() {
        String role = CareTeamPatientModel.getInstance().response.meta.roleId;
        // Falls back to "attending" when TextUtils.isValidValues rejects the stored role.
        role = !TextUtils.isValidValues(role) ? "attending" : role;
        String userId = CareTeamPatientModel.getInstance().response.meta.userId;
        String handOffId = doctorId;
        String patientIds = getSelectedPatientsIds();

        HashMap<String, String> map = new HashMap<>();
        map.put("role_id", role);
        map.put("user_id", userId);
        map.put("handoff_to", handOffId);
        map.put("patients", patientIds);
        map.put("practice_id", AppData.getInstance().getSelectedPractice().id);
        // The string passed to CallBack names the public handoffCallback method below, so the two
        // must stay in step.
        mPatientService.handOffPatients(map,
                new CallBack(this, "handoffCallback"), true);
    }

    /**
     * Copies the response into the GeneralModel singleton and reads it back; appending "" keeps a
     * null code from throwing. A code of "0" closes the screen, and the message is toasted whether
     * or not the call succeeded.
     */
    public void handoffCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = GeneralModel.getInstance().response.code + "";
        String message = GeneralModel.getInstance().response.message + "";
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private void coveringPatients() {
        // This local copy shadows the field and holds the same provider id.
        String doctorId = this.doctorId;
        String ids = getSelectedPatientsIds();

        // The tags hold the picked values in "MM/dd/yyyy HH:mm" form, which is the input pattern
        // expected by the conversion below.
        String startDate = tvStartDate.getTag() + "";
        String endDate = tvEndDate.getTag() + "";

        // Converts month/day/year to year-month-day and keeps the 24-hour time, which is the form
        // sent in start_date and end_date.
        startDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", startDate);
        endDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", endDate);

        HashMap<String, String> map = new HashMap<>();
        map.put("provider_id", doctorId);
        map.put("pids", ids);
        map.put("start_date", startDate);
        map.put("end_date", endDate);
        mPatientService.coveringPatient(map,
                new CallBack(this, "coveringPatientsCallback"), true);
    }

    /**
     * Unlike handoffCallback, this shows a toast only on success, so a failed covering request
     * leaves the screen open with no message.
     */
    public void coveringPatientsCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = GeneralModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0")) {
            popupBack();
            ToastUtil.getInstance().showToastMsg(getActivity(),
                    GeneralModel.getInstance().response.message);
        }
    }

    /**
     * Joins the pids of the selected patients with commas, then strips the trailing comma. For
     * example, pids 12 and 7 become "12,7," and then "12,7".
     */
    private String getSelectedPatientsIds() {
        String ids = "";
        List<CareTeamPatientModel.Patient> patients = CareTeamPatientModel.getInstance()
                .getSelectedList();
        for (CareTeamPatientModel.Patient patient : patients) {
            ids += patient.pid + ",";
        }
        return TextUtils.removeCommaFromEnd(ids);
    }

    private void initViews() {
        // The date row is shown only in covering mode, because only coveringPatients sends dates.
        if (isHandOff) {
            mAQuery.id(R.id.llDateTime).gone();
        } else {
            mAQuery.id(R.id.llDateTime).visible();
        }
        tvStartDate = mAQuery.id(R.id.tvStartDate).getTextView();
        tvEndDate = mAQuery.id(R.id.tvEndDate).getTextView();

        mAQuery.id(R.id.btnCancel).clicked(this);
        // The Save button is relabelled "Done" and shares the same click handler as the other
        // views.
        mAQuery.id(R.id.btnSave).text("Done").clicked(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // Passes the bottom button bar to BaseFragment's handleKeyboard.
        handleKeyboard(show, R.id.llBottomButtons);
    }


    /**
     * Returns false when begin is later than now; a parse failure is logged and the method then
     * returns true.
     */
    private boolean isBeginDateValid(String begin) {

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
            Date d = simpleDateFormat.parse(begin);

            long current = getCurrentDate();
            Logger.log("end data milli : " + d.getTime() + " current time in milli : " + current);
            if ((d.getTime()) > current) {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        return true;
    }

    /**
     * Returns false only when end is more than three minutes in the past, so an end 180000 ms or
     * less before now passes; a parse failure also returns true.
     */
    private boolean isEndDateValid(String end) {

        try {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
            Date d = simpleDateFormat.parse(end);

            // allow an end date up to three minutes in the past
            long current = (getCurrentDate() - (3 * 60 * 1000));
            Logger.log("end data milli : " + d.getTime() + " current time in milli : " + current);
            if ((d.getTime()) < current) {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }


        return true;
    }


    /**
     * Gives the current time in epoch milliseconds by way of Calendar.
     */
    private long getCurrentDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        return c.getTime().getTime();
    }
}
