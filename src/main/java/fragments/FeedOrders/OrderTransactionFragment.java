/*
 * Shows one order's execution screen, where the user confirms, records and accepts an order. A
 * scheduled order is loaded from PatientOrderService by its schedule id and laid out in
 * LoadFormData. A PRN order is drawn straight from the passed Order by populatePRNOrder. The
 * order's entity decides which input block is shown (confirmation checkboxes, specimen spinners,
 * or infusion rate and bag fields) and how onAcceptOrder validates and sends the result. Listeners
 * fill mSpecimenType, mSpecimenSite and mBagChanged, which onAcceptOrder reads later. Service
 * replies come back through CallBack objects that name the handler method as a string, so those
 * strings must match the public handler names.
 */
package fragments.FeedOrders;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CareTeam.CareTeamUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;
import models.Patient;
import models.PatientOrderChartModel;
import models.PatientOrderTrasactionModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientOrderService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class OrderTransactionFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mainpageContianer;
    private LinearLayout previousContainer, currentContainer, nextContainer;
    private LinearLayout spinnerContainer, checkboxcontainer,mInfusionContainer;
    private TextView patientNametext;
    private MaterialSpinner specimentype_spinner, specimenSite_spinner;
    private CheckBox pNamecheckbox, medTitlecheckbox, dosecheckbox, routecheckbox;
    private EditText specimentype_other, specimentsite_other, etLabRateEditText;
    private EditText commentsEditText;
    /**
     * Schedule lists from the transaction response, shown as the previous, current and next rows;
     * the first current entry also supplies notes, status and execution state.
     */
    private ArrayList<PatientOrderTrasactionModel.Previous> prev;
    ArrayList<PatientOrderTrasactionModel.Current> current;
    ArrayList<PatientOrderTrasactionModel.Next> next;
    /**
     * Argument keys; each factory sets only one of these two, and which one is present decides
     * between the scheduled path and the PRN path.
     */
    private static final String ORDER_SCHEDULE_KEY = "orderscheduleID";
    private static final String SELECTED_ORDER_KEY = "selectedOrder";

    private static final String DATEPICKER_TAG = "datepicker";
    private static final String TIMEPICKER_TAG = "timepicker";
    private StringBuilder mTimeandDate;
    private LinearLayout llCurrent, llNext, llPrev;

    private PatientOrderService patientOrderService;
    /**
     * Non-null only when built by the PRN factory. onCreateView then calls populatePRNOrder
     * instead of fetching the transaction.
     */
    private PatientOrderChartModel.Order mSelectedOrder = null;

    /**
     * Entity type from the response, matched case-insensitively against ENTITY values. It stays
     * null on the PRN path, so onAcceptOrder falls through to its generic branch.
     */
    private String mEntity;
    /**
     * Stay null until the user picks from the spinners or types into the "Other" field; lab
     * acceptance is refused while either is null.
     */
    private String mSpecimenType;
    private String mSpecimenSite;
    /**
     * Spinner choices. Picking "Other" reveals a free-text field instead of using the label
     * itself.
     */
    private String[] specimantypepopup = {"Blood", "Sputum", "Urine", "Wound Culture", "Other"};
    private String[] specimanSitepopup = {"Vein", "Sputum", "Urine", "Hair", "Skin", "Wound", "Other"};
    /**
     * Replaced in onCreate by Bundle.getString, which returns null when the key is absent, as it
     * is for PRN orders; onAcceptOrder treats null as the PRN case.
     */
    private String orderScheduleId = "";
    /**
     * Written only by the bag-change checkbox listener; sent as "bag_changed" and used in the
     * infusion check.
     */
    private boolean mBagChanged = false;

    /**
     * Builds the screen for a scheduled order; the schedule id is later used to fetch the
     * transaction and to build accept URLs.
     */
    public static OrderTransactionFragment newInstance(Patient patientModel, String OrderSchedule_id) {
        OrderTransactionFragment accountFragment = new OrderTransactionFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_SCHEDULE_KEY, OrderSchedule_id);
        args.putSerializable("patientPassingKey", patientModel);
        accountFragment.setArguments(args);
        return accountFragment;
    }

    /**
     * Builds the screen for a PRN order from an order chart item; no schedule id is stored, so
     * orderScheduleId becomes null.
     */
    public static OrderTransactionFragment newInstance(Patient patientModel, PatientOrderChartModel.Order orderItem) {
        OrderTransactionFragment accountFragment = new OrderTransactionFragment();
        Bundle args = new Bundle();
        args.putSerializable(SELECTED_ORDER_KEY, orderItem);
        args.putSerializable("patientPassingKey", patientModel);
        accountFragment.setArguments(args);
        return accountFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on the PRN path because this key is not set by that factory.
        orderScheduleId = getArguments().getString(ORDER_SCHEDULE_KEY);
        patientOrderService = new PatientOrderService(getActivity());
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mSelectedOrder=(PatientOrderChartModel.Order)getArguments().getSerializable(SELECTED_ORDER_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_confirm, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mainpageContianer = (RelativeLayout) view.findViewById(R.id.mainPageContainer);
        patientNametext = (TextView) view.findViewById(R.id.patientName);
        previousContainer = (LinearLayout) view.findViewById(R.id.previousContainer);
        currentContainer = (LinearLayout) view.findViewById(R.id.currentContainer);
        nextContainer = (LinearLayout) view.findViewById(R.id.nextContainer);
        // Holds the specimen type and site spinners shown for lab orders
        spinnerContainer = (LinearLayout) view.findViewById(R.id.spinnerContainer);

        checkboxcontainer = (LinearLayout) view.findViewById(R.id.checkboxcontainer);
        mInfusionContainer=(LinearLayout)view.findViewById(R.id.orderViewInfusionParentLayout);
        pNamecheckbox = mAQuery.id(R.id.pNameCheckbox).getCheckBox();
        medTitlecheckbox = mAQuery.id(R.id.med_titleCheckbox).getCheckBox();
        dosecheckbox = mAQuery.id(R.id.doseCheckbox).getCheckBox();
        routecheckbox = mAQuery.id(R.id.routeCheckbox).getCheckBox();
        commentsEditText = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.commentEditText, false);
        specimentype_other = Util.getFloatingLabelInput(mAQuery, "Enter specimen type", R.id.specimenType_other, 0, false);
        specimentsite_other = Util.getFloatingLabelInput(mAQuery, "Enter specimen site", R.id.specimenSite_other, 0, false);
        etLabRateEditText = Util.getFloatingLabelInput(mAQuery, "Rate", R.id.labRateEditText, 0, false);
        llCurrent = (LinearLayout) view.findViewById(R.id.llCurrent);
        llNext = (LinearLayout) view.findViewById(R.id.llNext);
        llPrev = (LinearLayout) view.findViewById(R.id.llPrev);
        specimentype_spinner = SpinnerUtil.getCustomSpinner(getActivity(), "Specimen Type", R.id.specimentype_spinner, false, null);
        specimenSite_spinner = SpinnerUtil.getCustomSpinner(getActivity(), "Specimen Site", R.id.specimenSite_spinner, false, null);
        mAQuery.id(R.id.btnSave).getButton().setText("Accept");
        mAQuery.id(R.id.dateMed).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
        mAQuery.id(R.id.trans_spinner).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);
        // The Accept/Cancel bar is hidden unless the current user is the patient's provider or is
        // one of the attending nurses.
        mAQuery.id(R.id.bottomButtonContainer).gone();
        if (PatientUtil.getProviderId(mSelectedPatient.provider).equalsIgnoreCase(AppData.getUserId()) ||
                CareTeamUtil.isAttendingNurse(mSelectedPatient.primaryNurseList, AppData.getUserId())) {
            mAQuery.id(R.id.bottomButtonContainer).visible();
        }
        /*
        * PRN orders are shown from the passed Order object instead of
        * the order transaction response
        * */
        if (mSelectedOrder != null) {
            populatePRNOrder(mSelectedOrder);

        } else {
            // Asynchronous; the fields used by the accept step are only filled once LoadFormData
            // runs.
            fetchDate();

        }
        return view;
    }

    /**
     * Requests the order transaction for orderScheduleId; the reply is routed to LoadFormData.
     */
    private void fetchDate() {
        patientOrderService.getOrderTransaction(orderScheduleId, new CallBack(this, "LoadFormData"));
    }

    /**
     * Handler for the transaction reply. It stores the reply, copies out the schedule lists and
     * entity, wires the specimen spinners, fills order text and schedule rows, and sets the Accept
     * button and input blocks by execution state and entity. Finally it reveals the page.
     */
    public void LoadFormData(Object caller, Object model) {
        // The reply is stored with setList and then read back through newInstance().response.data,
        // not through the model argument directly.
        PatientOrderTrasactionModel.newInstance().setList((PatientOrderTrasactionModel) model);
        PatientOrderTrasactionModel.Data data = PatientOrderTrasactionModel.newInstance().response.data;
        prev = data.previousList;
        current = data.currentList;
        next = data.nextList;

        mEntity = data.order.entity;

        // Rate prefilled from the order dosage; the infusion branch may overwrite it with the
        // config dosage or clear it.
        etLabRateEditText.setText(data.order.dosage);
        mAQuery.id(R.id.labUnitTextView).text(data.order.unit);


        ArrayList<String> specimentypes = new ArrayList<String>(Arrays.asList(specimantypepopup));
        SpinnerUtil.setSpinnerAdapter(getActivity(), specimentype_spinner, SpinnerUtil.getSpinnerDataForString(specimentypes), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                // "Other" shows the free-text field and takes the type from its text; any other
                // label becomes the type at once and hides the field.
                String tag = (String) clickedItem.dataItem;
                if (tag != null) {
                    if (tag.equalsIgnoreCase("Other")) {
                        specimentype_other.setVisibility(View.VISIBLE);
                        specimentype_other.addTextChangedListener(new InputTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Only non-empty text is stored, so clearing the field keeps the
                                // last typed value in mSpecimenType.
                                if (editable.length() > 0) {
                                    mSpecimenType = editable.toString();
                                }
                            }
                        });

                    } else {
                        specimentype_other.setVisibility(View.GONE);
                        mSpecimenType = tag;

                    }
                }
            }
        });
        ArrayList<String> specimenSites = new ArrayList<String>(Arrays.asList(specimanSitepopup));
        SpinnerUtil.setSpinnerAdapter(getActivity(), specimenSite_spinner, SpinnerUtil.getSpinnerDataForString(specimenSites), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem clickedItem) {
                String tag = (String) clickedItem.dataItem;
                if (tag != null) {
                    if (tag.equalsIgnoreCase("Other")) {
                        specimentsite_other.setVisibility(View.VISIBLE);
                        specimentsite_other.addTextChangedListener(new InputTextWatcher() {
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // Same rule as the type field: empty text leaves mSpecimenSite
                                // unchanged.
                                if (editable.length() > 0) {
                                    mSpecimenSite = editable.toString();
                                }
                            }
                        });
                    } else {
                        specimentsite_other.setVisibility(View.GONE);
                        mSpecimenSite = tag;
                    }
                }
            }
        });
        // Guards get(0); with no current schedule the comments and title are left unset.
        if (!current.isEmpty()) {
            // Appending "" turns a null note into "null", which replace then strips, so a missing
            // note shows as an empty field.
            mAQuery.id(commentsEditText).text((current.get(0).orderSchedule.notes + "").replace("null", ""));
            mAQuery.id(R.id.title_med).getTextView().setText((data.order.title));
        }
        mAQuery.id(R.id.orderSummray).getTextView().setText((data.order.summary));
        // Reformats the creation time from "yyyy-MM-dd HH:mm" to "MM/dd/yyyy HH:mm" for the
        // "Created by" line.
        String outDateString = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", data.order.created_at);
        mAQuery.id(R.id.orderCreatedby).getTextView().setText(("Created by " + data.order.provider_name + " on " + outDateString));

        // Defaults the execution time to now; onAcceptOrder converts this button text to the
        // server format.
        mAQuery.id(R.id.dateMed).getButton().setText(DateTimeUtil.getCurrentDateTime(false));

        // Each container gets at most three entries from its list.
        LoadPreviousDate(prev, TAG.PREV, previousContainer);
        LoadPreviousDate(current, TAG.CURRENT, currentContainer);
        LoadPreviousDate(next, TAG.NEXT, nextContainer);

        pNamecheckbox.setText(mSelectedPatient.getName());
        patientNametext.setText(Html.fromHtml("Patient Name: <b>" + mSelectedPatient.getName() + "</b>"));
        if (!current.isEmpty()) {
            medTitlecheckbox.setText("Medicine: " + data.order.title);
            dosecheckbox.setText("Dosage: " + data.order.dosage + " " + data.order.unit_text);
            routecheckbox.setText("Route: " + data.order.route_text);
            // A recorded execution time means the dose was already given. The four confirmations
            // are checked and locked so medication validation passes, and the stored status is
            // shown.
            if (current.get(0).orderSchedule.execution_datetime != null) {
                disableCheckBox(dosecheckbox);
                disableCheckBox(pNamecheckbox);
                disableCheckBox(medTitlecheckbox);
                disableCheckBox(routecheckbox);
                // The status is shown with its first letter capitalised so it matches the entries
                // of ORDER_STATUS_LIST.
                mAQuery.id(R.id.trans_spinner).text(Util.getFirstLetterCapital(current.get(0).orderSchedule.status + "")).clicked(this);
                String s=current.get(0).orderSchedule.execution_datetime.toString();
                String exDateString = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm",s);

            }
            if (current.get(0).orderSchedule.status != null) {
                // Accept is enabled only when the capitalised status is the third entry of
                // ORDER_STATUS_LIST, or when there is no status at all.
                if (Arrays.asList(Constants.ORDER_STATUS_LIST).indexOf(Util.getFirstLetterCapital(current.get(0).orderSchedule.status)) == 2) {
                    mAQuery.id(R.id.btnSave).textColor(Color.WHITE).getButton().setEnabled(true);
                }
            } else {
                mAQuery.id(R.id.btnSave).textColor(Color.WHITE).getButton().setEnabled(true);

            }
        }
        // Each entity shows at most one input block: checkboxes for medication, spinners for lab,
        // the infusion block for infusion, and none for radiology. Any other or null entity leaves
        // the layout defaults.
        if (mEntity != null)
            if (mEntity.equalsIgnoreCase(ENTITY.MEDICATION)) {
                checkboxcontainer.setVisibility(View.VISIBLE);
                spinnerContainer.setVisibility(View.GONE);
                mInfusionContainer.setVisibility(View.GONE);

            } else if (mEntity.equalsIgnoreCase(ENTITY.LAB)) {
                if (data.order.config != null)
                    if (data.order.config.specimen_type != null
                            && data.order.config.specimen_site != null) {
                        // Defaults are applied only when both the type and the site are present in
                        // the config.
                        SpinnerUtil.setSpinnerDefaultData(specimentype_spinner, data.order.config.specimen_type);
                        SpinnerUtil.setSpinnerDefaultData(specimenSite_spinner, data.order.config.specimen_site);
                    }
                spinnerContainer.setVisibility(View.VISIBLE);
                checkboxcontainer.setVisibility(View.GONE);
                mInfusionContainer.setVisibility(View.GONE);

            } else if (mEntity.equalsIgnoreCase(ENTITY.RADIOLOGY)) {
                spinnerContainer.setVisibility(View.GONE);
                checkboxcontainer.setVisibility(View.GONE);
                mInfusionContainer.setVisibility(View.GONE);

            } else if (mEntity.equalsIgnoreCase(ENTITY.INFUSION)) {
                // Infusion orders enable Accept whatever their status.
                mAQuery.id(R.id.btnSave).textColor(Color.WHITE).getButton().setEnabled(true);
                mAQuery.id(R.id.tab_med).gone();
                if (data.order.config != null) {
                    if (data.order.config.bag_changed != null && data.order.config.dosage != null) {
                        // Boolean.valueOf yields true only for "true" in any case. The change
                        // listener is attached after this prefill, so the prefill does not change
                        // mBagChanged.
                        mAQuery.id(R.id.bagChangeCheckBox).getCheckBox().setChecked(Boolean.valueOf(data.order.config.bag_changed));
                        etLabRateEditText.setText(data.order.config.dosage);
                    }

                }
                mAQuery.id(R.id.bagChangeCheckBox).getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        mBagChanged = b;
                    }
                });
                mAQuery.id(R.id.dateMed).text(DateTimeUtil.getCurrentDateTime(false));
                // An is_editable value of "0" makes the entry read-only and hides Accept/Cancel.
                // Otherwise the prefilled bag, rate and status are cleared so the user starts a
                // fresh entry.
                if(data.order.is_editable!=null&&data.order.is_editable.equalsIgnoreCase("0")){
                    mAQuery.id(R.id.dateMed).getButton().setEnabled(false);
                    mAQuery.id(R.id.bagChangeCheckBox).getCheckBox().setEnabled(false);
                    mAQuery.id(R.id.bottomButtonContainer).gone();
                    etLabRateEditText.setEnabled(false);
                    mAQuery.id(R.id.trans_spinner).getButton().setEnabled(false);
                    commentsEditText.setEnabled(false);
                }else {
                    mAQuery.id(R.id.bagChangeCheckBox).getCheckBox().setChecked(false);
                    etLabRateEditText.setText("");
                    // An empty status makes onAcceptOrder refuse to submit until a status is
                    // chosen from the popup.
                    mAQuery.id(R.id.trans_spinner).getButton().setText("");
                    mBagChanged = false;

                }
                mInfusionContainer.setVisibility(View.VISIBLE);
                spinnerContainer.setVisibility(View.GONE);
                checkboxcontainer.setVisibility(View.GONE);
            }

        // The page is revealed only after all data has been applied.
        mainpageContianer.setVisibility(View.VISIBLE);

    }

    /**
     * Fills the screen from a PRN order without any schedule data. It hides the current and next
     * sections, shows the medication checkboxes and enables Accept at once.
     */
    private void populatePRNOrder(PatientOrderChartModel.Order model) {

        llCurrent.setVisibility(View.GONE);
        llNext.setVisibility(View.GONE);
        mAQuery.id(R.id.nextLine).getView().setVisibility(View.GONE);
        mAQuery.id(R.id.currLine).getView().setVisibility(View.GONE);
        // Appending "" keeps a null comment from being passed as null; unlike LoadFormData, the
        // text is not cleaned afterwards.
        mAQuery.id(commentsEditText).text((model.mComments + ""));
        mAQuery.id(R.id.title_med).getTextView().setText((model.title));
        mAQuery.id(R.id.orderSummray).getTextView().setText((model.summary));
        checkboxcontainer.setVisibility(View.VISIBLE);
        spinnerContainer.setVisibility(View.GONE);
        mInfusionContainer.setVisibility(View.GONE);

        pNamecheckbox.setText(mSelectedPatient.getName());
        patientNametext.setText(Html.fromHtml("Patient Name: <b>" + mSelectedPatient.getName() + "</b>"));
        medTitlecheckbox.setText("Medicine: " + model.title);
        dosecheckbox.setText("Dosage: " + model.dosage + " " + model.unit_text);
        routecheckbox.setText("Route: " + model.route_text);
        mAQuery.id(R.id.btnSave).textColor(Color.WHITE).getButton().setEnabled(true);
        mainpageContianer.setVisibility(View.VISIBLE);
    }

    /**
     * Marks a confirmation as done and stops the user from unticking it.
     */
    private void disableCheckBox(CheckBox checkbox) {
        checkbox.setChecked(true);
        checkbox.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.dateMed:
                // Both the time and the date picker are opened on the dateMed button.
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, true);
                break;
            case R.id.btnSave:
                onAcceptOrder();
                break;
            case R.id.trans_spinner:
                showStatusPopup(v);

        }
    }

    /**
     * Keeps only the time of a "yyyy-MM-dd HH:mm" value, with a leading space; a value with time
     * 14:30 gives " 14:30". An unparsable or null input is logged and returns "-".
     */
    private String changeDateFormat(String datestring) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat(" HH:mm", Locale.US);
        String formattedDate = "-";
        try {
            Date date = dateFormat.parse(datestring);
            formattedDate = dateFormat1.format(date);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return formattedDate;
    }

    /**
     * Lists ORDER_STATUS_LIST with each entry's index as its item id. The chosen title becomes the
     * text of the status button, which onAcceptOrder reads as the status.
     */
    private void showStatusPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        for (int i = 0, size = Constants.ORDER_STATUS_LIST.length; i < size; i++) {
            popup.getMenu().add(Menu.NONE, i, Menu.NONE, Constants.ORDER_STATUS_LIST[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clearing the hint keeps the button text, not a hint, as the only visible value.
                mAQuery.id(R.id.trans_spinner).getButton().setHint("");
                mAQuery.id(R.id.trans_spinner).getButton().setText(item.getTitle());
                return true;
            }
        });
        popup.show();
    }

    /**
     * Validates the form for the current entity and sends it. Infusion and lab orders go to the
     * execute-order URL with their own fields. Medication, radiology, other entities and PRN
     * orders use AcceptOrder. Any failed check shows a toast and returns without sending.
     */
    private void onAcceptOrder() {
        String status = "" + mAQuery.id(R.id.trans_spinner).getButton().getText();
        String comments = commentsEditText.getText().toString();
        // The status button text must be non-empty; it is cleared for editable infusions and may
        // be unset for fresh orders.
        if (status.length() == 0) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select any status");
            return;
        }
        if (mEntity != null && mEntity.equalsIgnoreCase(ENTITY.MEDICATION)) {

            // The four confirmations are checked in a fixed order and the first unticked one is
            // reported. Executed orders pass because disableCheckBox ticked them all.
            if (!pNamecheckbox.isChecked()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm patient name.");
                return;
            } else {
                if (!medTitlecheckbox.isChecked()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm Medicine title.");
                    return;
                } else {
                    if (!dosecheckbox.isChecked()) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm Dose.");
                        return;
                    } else {
                        if (!routecheckbox.isChecked()) {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Confirm Route.");
                            return;
                        }
                    }
                }
            }
        }
        if (mEntity != null && mEntity.equalsIgnoreCase(ENTITY.INFUSION)) {

            // Blocks only when the bag was not changed and the rate is empty; either one alone is
            // enough to submit.
            if (!mBagChanged && etLabRateEditText.getText().length() <= 0) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please change bag or enter rate value");
                return;
            } else {
                // The schedule id is substituted into the execute-order URL template.
                String totalUrl = String.format(Urls.executeOrderUrl(), orderScheduleId);
                HashMap<String, String> params = new HashMap<>();
                params.put("token", AppData.getUserToken());
                String startDate = DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.dateMed).getText().toString());
                Logger.log("startDate " + startDate);
                // The chosen execution time is sent under the key "data".
                params.put("data", startDate + "");
                params.put("dosage", etLabRateEditText.getText().toString() + "");
                params.put("notes", comments);
                // Sent as the text "true" or "false".
                params.put("bag_changed", mBagChanged + "");
                params.put("status", status);
                patientOrderService.acceptInfusionOrder(totalUrl, params, new CallBack(this, "infusionOrderAcceptCallBack"));

            }
        } else if (mEntity != null && mEntity.equalsIgnoreCase(ENTITY.LAB)) {
            if (mSpecimenType == null) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose specimen type");
                return;
            } else {
                if (mSpecimenSite == null) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please choose specimen site");
                    return;

                } else {
                    String totalUrl = String.format(Urls.executeOrderUrl(), orderScheduleId);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", AppData.getUserToken());
                    String startDate = DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.dateMed).getText().toString());
                    Logger.log("startDate " + startDate);

                    params.put("data", startDate);
                    params.put("notes", comments);
                    params.put("specimen_type", mSpecimenType);
                    params.put("specimen_site", mSpecimenSite);
                    params.put("status", status);
                    // Lab orders use the same infusion request and callback, with specimen fields
                    // instead of dosage and bag.
                    patientOrderService.acceptInfusionOrder(totalUrl, params, new CallBack(this, "infusionOrderAcceptCallBack"));

                }
            }


        } else {

            // Generic branch for every entity not handled above, including a null entity on the
            // PRN path.
            String startDate = DateTimeUtil.getServerTimeFormattedString(mAQuery.id(R.id.dateMed).getText().toString());

            // A null schedule id marks a PRN order. It is sent with "0" as the schedule id, the
            // order's own id, a true flag and the order's prn value; scheduled orders send an
            // empty order id and false.
            if (orderScheduleId == null) {
                patientOrderService.AcceptOrder("0", mSelectedOrder.id, startDate, comments, status, true, mSelectedOrder.prn, new CallBack(this, "onAcceptResponse"));
            } else {
                patientOrderService.AcceptOrder(orderScheduleId, "", startDate, comments, status, false, "", new CallBack(this, "onAcceptResponse"));

            }

        }

    }

    /**
     * Handles the execute-order reply. Response code "0" closes the screen, and the server message
     * is shown as a toast either way.
     */
    public void infusionOrderAcceptCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);

    }

    /**
     * Success is detected only by the message text "Orders Updated", ignoring case. It closes the
     * screen, while any other message is shown as a toast and the screen stays.
     */
    public void onAcceptResponse(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String message = GeneralModel.getInstance().response.message;
        if (message.equalsIgnoreCase("Orders Updated")) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }

    }

    /**
     * Converts "yyyy-MM-dd HH:mm" to "MM/dd/yyyy HH:mm"; on a parse failure it logs and returns
     * "-".
     */
    private String changeDateOutFormat(String datestring) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
        String formattedDate = "-";
        try {
            Date date = dateFormat.parse(datestring);
            formattedDate = dateFormat1.format(date);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return formattedDate;
    }

    /**
     * Appends up to three schedule entries to the container. Each entry is preceded by a 2-pixel
     * gray divider and gets an equal share of the width through weight 1. An entry executed at a
     * different time than due shows a green tick, the struck-through due time and the execution
     * time below it; any other entry shows only the due time.
     */
    private void LoadPreviousDate(ArrayList<?> list, int listtype, LinearLayout mainContainerLayout) {
        LinearLayout.LayoutParams parentparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parentparams.weight = 1;
        LinearLayout.LayoutParams textparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams imgparms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgparms.gravity = Gravity.BOTTOM;
        // Caps the count at three: a list of five gives three entries, and a list of two gives
        // two.
        int size = 3;
        if (list.size() <= 3) {
            size = list.size();
        }
        for (int i = 0; i < size; i++) {
            TextView textview = new TextView(getActivity());
            textview.setLayoutParams(textparms);
            PatientOrderTrasactionModel.OrderSchedule order_schedule = null;
            String execution_datetime = null, due_datetime = null;
            // listtype selects which element class to cast to; all three expose the same
            // orderSchedule.
            switch (listtype) {
                case TAG.CURRENT: {
                    order_schedule = ((PatientOrderTrasactionModel.Current) list.get(i)).orderSchedule;
                    break;
                }
                case TAG.NEXT: {
                    order_schedule = ((PatientOrderTrasactionModel.Next) list.get(i)).orderSchedule;
                    break;
                }
                case TAG.PREV: {
                    order_schedule = ((PatientOrderTrasactionModel.Previous) list.get(i)).orderSchedule;
                    break;
                }
            }
            execution_datetime = order_schedule.execution_datetime;
            due_datetime = order_schedule.due_datetime;
            View verticalview = new View(getActivity());
            verticalview.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
            verticalview.setBackgroundColor(Color.GRAY);
            LinearLayout parentlayout = new LinearLayout(getActivity());
            parentlayout.setGravity(Gravity.CENTER);

            parentlayout.setLayoutParams(parentparams);

            // isDateEqual also returns false when parsing fails, so any non-null execution time
            // that cannot be parsed still takes the tick branch.
            if (execution_datetime != null && !isDateEqual(due_datetime, execution_datetime)) {
                ImageView img = new ImageView(getActivity());
                img.setBackgroundResource(R.drawable.green_tick);
                img.setLayoutParams(imgparms);
                // SPANNABLE is needed so strikeText can cast the text to Spannable; the newline
                // splits the due and execution times.
                textview.setText(changeDateFormat(due_datetime) + "\n" + changeDateFormat(execution_datetime), TextView.BufferType.SPANNABLE);
                strikeText(textview);

                parentlayout.addView(img);
                parentlayout.addView(textview);
                mainContainerLayout.addView(verticalview);
                mainContainerLayout.addView(parentlayout);


            } else {

                textview.setText((" " + changeDateFormat(due_datetime)));
                parentlayout.addView(textview);
                mainContainerLayout.addView(verticalview);
                mainContainerLayout.addView(parentlayout);

            }


        }
    }

    /**
     * Parses both values to the minute and compares their instants. Any parse failure, including a
     * null input, is logged and returns false.
     */
    private boolean isDateEqual(String date1, String date2) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dateTime1 = dateFormat.parse(date1);
            Date dateTime2 = dateFormat.parse(date2);
            Calendar dateCalendar1 = Calendar.getInstance();
            Calendar Calendar2 = Calendar.getInstance();
            dateCalendar1.setTime(dateTime1);
            Calendar2.setTime(dateTime2);

            if (dateCalendar1.getTimeInMillis() == Calendar2.getTimeInMillis()) {
                return true;
            }

        } catch (Exception e) {
            Logger.log("Date Formator Error! " + e.toString());
        }
        return false;

    }

    /**
     * Strikes through only the text before the first newline, which is the due time. The text must
     * contain a newline, otherwise the end index is -1.
     */
    private void strikeText(TextView tv) {
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        Spannable spannable = (Spannable) tv.getText();
        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, tv.getText().toString().indexOf("\n"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * List type codes that tell LoadPreviousDate which element class it holds.
     */
    private class TAG {
        public static final int PREV = 0;
        public static final int CURRENT = 1;
        public static final int NEXT = 2;
    }

    /**
     * Entity names compared, ignoring case, with the order's entity to pick the layout and
     * acceptance path.
     */
    private class ENTITY {
        public static final String MEDICATION = "medication";
        public static final String LAB = "lab";
        public static final String RADIOLOGY = "radiology";
        public static final String INFUSION = "infusion";

    }

}
