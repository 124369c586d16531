/*
 * Shows the e-prescription transmission errors that ERXService returns, in a swipe-to-refresh
 * list, and lets the user print or ignore each one. Each load ends in
 * getTransmissionErrorsCallBack, which stores the response in the shared TransmissionErrorModel
 * singleton and rebuilds the adapter from it. A long press on a row opens a menu whose entries
 * depend on the eRx flags in GlobalACLModel. Ignoring an error collects a reason in a dialog,
 * sends it through ERXService, then reloads the list and refreshes the refill count. Service
 * callbacks are given to CallBack by method name as a string, so those public method names must
 * match the strings.
 */
package fragments.eRx;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.PrescriptionPatient;
import fragments.eRx.models.TransmissionErrorModel;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.BaseService;
import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.OnCustomClickListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class TransmissionErrorsListFragment extends BaseFragment {

    /**
     * Created in onCreate, so it exists before onViewCreated starts the first load.
     */
    private ERXService erxService;

    /**
     * Found in onViewCreated; setErrorsAdapter swaps its adapter on every successful load.
     */
    private RecyclerView mListView;

    /**
     * Replaced with a new instance on each successful load rather than updated in place.
     */
    private TransmissionErrorListAdapter mAdapter;

    /**
     * Looked up in onViewCreated; the load callback stops its spinner after every load, whether it
     * succeeded or failed.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The arguments bundle is empty, because the fragment needs no input to load its list.
     */
    public static TransmissionErrorsListFragment newInstance() {

        TransmissionErrorsListFragment fragment = new TransmissionErrorsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the refill-requests layout, which holds the list, its empty view and the refresh
        // layout that the utilities below look up.
        return inflater.inflate(R.layout.fragment_refill_requests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);

        // The floating action button from the shared layout is hidden, because this screen has no
        // add action.
        mListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getActivity(),mListView);


        // The empty text is cleared while the first request is running, so the "no errors" message
        // does not show before any data arrives.
        Util.setListViewEmptyViewText(mAQuery,"");
        if (TransmissionErrorModel.isValidData()) {
            mAdapter = null;
        }
        // The first load passes true for isProgressCall, while pull-to-refresh below passes false,
        // because the swipe spinner already shows progress.
        getTransmissionErrorAPI(true);


        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);

        RefreshLayoutUtil.setOnRefreshListener(mAQuery,mSwipeRefreshLayout, () -> {
            getTransmissionErrorAPI(false);
        });

        // Links list scrolling to the refresh layout, so a downward swipe starts a refresh.
        RefreshLayoutUtil.setRefreshScrollListener(mListView,mSwipeRefreshLayout);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onCreateView, so the title is set again each time the
        // fragment becomes visible.
        this.setActionBarTitle("Transmission Errors", null, false);
    }



    // region api

    private void getTransmissionErrorAPI(boolean isProgressCall) {
        // The result comes back through getTransmissionErrorsCallBack, which is named here as a
        // string.
        erxService.getTransmissionErrors(new CallBack(this, "getTransmissionErrorsCallBack"), isProgressCall);
    }

    public void getTransmissionErrorsCallBack(Object caller, Object model) {

        // The singleton now holds this response, and setErrorsAdapter reads the rows from it.
        TransmissionErrorModel.getInstance().setList((TransmissionErrorModel) model);
        // The code is joined to an empty string, so a null code becomes the text "null" and takes
        // the error branch instead of throwing.
        String code = "" + TransmissionErrorModel.getInstance().response.code;
        String msg = "" + TransmissionErrorModel.getInstance().response.message;

        // Code "0" means success. Any other code clears the list area to the empty text and shows
        // the server message in an info dialog.
        if (code.equalsIgnoreCase("0")) {

            if (TransmissionErrorModel.isValidData()) {
                setErrorsAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery,getEmptyText());
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery,getEmptyText());
            DialogUtil.showStaticInfoDialog(getActivity(), "Info!", msg);
        }

        // Runs on every path, so a pull-to-refresh spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    // endregion

    private void setErrorsAdapter() {

        mAdapter = null;
        // The list is detached from the old adapter before the new one is attached.
        mListView.setAdapter(null);

        mAdapter = new TransmissionErrorListAdapter(getAct(), TransmissionErrorModel.getInstance().response.data);

        mListView.setAdapter(mAdapter);

        mAdapter.setOnItemLongClickListener((baseModel) -> {
            performItemLongClick((TransmissionErrorModel.TransmissionData) baseModel);
        });
    }

    private void performItemLongClick(TransmissionErrorModel.TransmissionData prescriptionData) {
        showLongClickMenu(prescriptionData);
    }

    /**
     * Fills the drug part of a row. Each optional field is hidden when it is null or empty,
     * because a recycled row can still show the values of an earlier item.
     */
    private void populatePrescriptionDetails(TransmissionErrorListAdapter.RowViewHolder itemHolder, TransmissionErrorModel.TransmissionMedication prescription) {

        itemHolder.tvDrugName.setText(prescription.drugName);


        // Substitution is always shown: "Not Allowed" when noSubstitutions is true, otherwise
        // "Allowed".
        if (prescription.noSubstitutions) {
            itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ","Not Allowed"));
        } else {
            itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ","Allowed"));
        }



        if (prescription.refills != null && !prescription.refills.isEmpty()) {
            itemHolder.tvRefills.setVisibility(View.VISIBLE);
            itemHolder.tvRefills.setText(TextUtils.getDifferentFontText("Refills: ",""+prescription.refills));
        } else {
            itemHolder.tvRefills.setVisibility(View.GONE);
        }

        if (prescription.schedule != null && !prescription.schedule.isEmpty()) {
            // Only a schedule above 0 is shown, as a Roman numeral from Util.convertToRoman. A
            // value of 0 or one that parses to 0 hides it. A null or empty schedule leaves its
            // visibility unchanged.
            if (TextUtils.getIntegerValue(prescription.schedule) > 0) {
                itemHolder.tvSchedule.setVisibility(View.VISIBLE);
                itemHolder.tvSchedule.setText("Schedule: " + Util.convertToRoman(Util.getIntegerValue(prescription.schedule)));
            } else {
                itemHolder.tvSchedule.setVisibility(View.GONE);
            }
        }

        if (prescription.daysSupply != null && !prescription.daysSupply.isEmpty()) {
            itemHolder.tvSupply.setVisibility(View.VISIBLE);
            // Plural only above 1: "30" gives "30 days", and "1" gives "1 day".
            String day = (Util.getIntegerValue(prescription.daysSupply)>1)?"days":"day";
            itemHolder.tvSupply.setText(TextUtils.getDifferentFontText("Supply: ",prescription.daysSupply+" "+day));
        } else {
            itemHolder.tvSupply.setVisibility(View.GONE);
        }

        if (prescription.datePrescribed != null && !prescription.datePrescribed.isEmpty()){
            itemHolder.tvErrorDateWritten.setVisibility(View.VISIBLE);
            itemHolder.tvErrorDateWritten.setText(TextUtils.getDifferentFontText("Date: ",ERXUtils.getCustomDate(prescription.datePrescribed)));
        } else{
            itemHolder.tvErrorDateWritten.setVisibility(View.GONE);
        }



        // Quantity and unit are joined with a space. For example, "30" and "Tablet" give "30
        // Tablet". A null quantity with unit "Tablet" gives " Tablet", which still counts as
        // non-empty and is shown.
        String strDispense = "";
        if (prescription.dispense != null) {
            strDispense = prescription.dispense;
        }
        if (prescription.dispenseUnit != null) {
            strDispense = strDispense + " " + prescription.dispenseUnit;
        }
        if (!strDispense.isEmpty()) {
            itemHolder.tvDispense.setVisibility(View.VISIBLE);
            itemHolder.tvDispense.setText(TextUtils.getDifferentFontText("Dispense: ",strDispense));
        } else {
            itemHolder.tvDispense.setVisibility(View.GONE);
        }

        if (prescription.instructions != null && !prescription.instructions.isEmpty()) {
            itemHolder.tvSig.setVisibility(View.VISIBLE);
            itemHolder.tvSig.setText(TextUtils.getDifferentFontText("Sig: ",prescription.instructions));
        } else {
            itemHolder.tvSig.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the patient part of a row. The name and the gender line are always set, while phone
     * and address are built from whichever fields are present.
     */
    private void populatePatientDetails(TransmissionErrorListAdapter.RowViewHolder itemHolder, PrescriptionPatient patient) {

        String completeFullName = TextUtils.getValidText(patient.fullName);

        // The name is built from its parts only when fullName is not valid text. First name X and
        // last name Y give "X Y". With only a last name, the result starts with SPACE, because
        // only the first-name step checks for an empty string.
        if (!TextUtils.isTextValid(completeFullName)) {

            if (patient.prefix != null && !patient.prefix.isEmpty()) {
                completeFullName = patient.prefix;
            }

            if (patient.firstName != null && !patient.firstName.isEmpty()) {
                if (completeFullName.isEmpty()) {
                    completeFullName = patient.firstName;
                } else {
                    completeFullName = completeFullName + SPACE + patient.firstName;
                }
            }

            if (patient.lastName != null && !patient.lastName.isEmpty()) {
                completeFullName = completeFullName + SPACE + patient.lastName;
            }

            if (patient.suffix != null && !patient.suffix.isEmpty()) {
                completeFullName = completeFullName + SPACE + patient.suffix;
            }
        }
        itemHolder.tvPatientName.setText(completeFullName);

        // NONE stands in for each missing value in the "gender, dob (age)" line.
        String gender = NONE;
        String dob = NONE;
        String age = NONE;

        if (patient.gender != null && !patient.gender.isEmpty()) {
            gender = patient.gender;
        }

        if (patient.dob != null && !patient.dob.isEmpty()) {
            // Converts the date of birth from yyyy-MM-dd to MM/dd/yyyy.
            dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob);
        }

        if (patient.age != null && !patient.age.isEmpty()) {
            age = patient.age;
        }

        itemHolder.tvPatientGender.setText(gender + ", " + dob + " (" + age + ")");


        // With no phone number, the text view keeps whatever it already held.
        if (patient.primaryPhone != null && !patient.primaryPhone.isEmpty()) {
            itemHolder.tvPatientPhoneNo.setText(TextUtils.getDifferentFontText("Phone: ",ERXUtils.getFormattedPhoneNumber(getActivity(), patient.primaryPhone)));
        }
        // Parts are joined with ", ", and the first part is not checked. With no street address
        // but city C and state S, the text becomes ", C, S".
        String addressText = "";

        if (patient.address != null && !patient.address.isEmpty()) {
            addressText = patient.address;
        }
        if (patient.city != null && !patient.city.isEmpty()) {
            addressText = addressText + ", " + patient.city;
        }
        if (patient.state != null && !patient.state.isEmpty()) {
            addressText = addressText + ", " + patient.state;
        }
        if (patient.zipCode != null && !patient.zipCode.isEmpty()) {
            addressText = addressText + ", " + patient.zipCode;
        }
        itemHolder.tvPatientAddress.setText(TextUtils.getDifferentFontText("Address: ",addressText));
    }

    /**
     * The menu items come from the eRx ACL flags, where 1 enables an item. The chosen item is
     * matched by its label text in the click handler.
     */
    private void showLongClickMenu(TransmissionErrorModel.TransmissionData prescription) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final ArrayList<String> menuData = new ArrayList<>();

        if(GlobalACLModel.getInstance().getErx()!=null && GlobalACLModel.getInstance().getErx().errorPrint==1)
            menuData.add(PRINT_ERROR);

        if(GlobalACLModel.getInstance().getErx()!=null && GlobalACLModel.getInstance().getErx().errorIgnore==1)
            menuData.add(IGNORE_ERROR);

        // Copies the labels into an array, because AlertDialog.Builder.setItems takes a String
        // array.
        String[] ListArray = new String[menuData.size()];
        for (int i = 0, length = menuData.size(); i < length; i++) {
            ListArray[i] = menuData.get(i);

        }
        builder.setItems(ListArray, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {


                // The index maps back to menuData, so the switch sees the same label that was
                // shown and compares it with the PRINT_ERROR and IGNORE_ERROR constants.
                switch (menuData.get(item)) {
                    case PRINT_ERROR:

                        if (prescription.patient != null) {

                            String userToken = AppData.getUserToken();
                            String url = Urls.printMedicationUrl();
                            // Fills the print URL template with the user token, the patient id and
                            // the prescription id, in that order. The result is then passed
                            // through BaseService.getTimeZoneOffSet before OpenUrlFragment loads
                            // it.
                            String printUrl = String.format(url, userToken, prescription.patient.pid, prescription.medication.prescriptionId);
                            printUrl = BaseService.getTimeZoneOffSet(printUrl);

                            BaseActivity.replaceFragmentByTag(getActivity(), OpenUrlFragment.newInstance("", printUrl, false, false));
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Patient data not found.");
                        }

                        break;
                    case IGNORE_ERROR:
                        dialog.dismiss();
                        // The menu is dismissed first, then the ignore dialog opens for this
                        // prescription's id and error text.
                        showIgnoreDialog(prescription.medication.prescriptionId, prescription.errorDetails);
                        break;
                }
            }
        }).setCancelable(true);

        AlertDialog alert = builder.create();

        // The dialog is shown only when both errorPrint and errorIgnore equal 1.
        if(GlobalACLModel.getInstance().getErx()!=null && GlobalACLModel.getInstance().getErx().errorPrint==1
        && GlobalACLModel.getInstance().getErx().errorIgnore==1)
            DialogUtil.show(alert, getActivity());
    }

    public void printCallBack(Object caller, Object model) {

        ERXMedDetailModel.getInstance().setList((ERXMedDetailModel) model);

        String code = "" + ERXMedicationModel.getInstance().response.code;

        if (code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Sent for print Successfully");

            populateMedicationForPrint(ERXMedDetailModel.getInstance().response.data);

        }
    }


    private void populateMedicationForPrint(ERXMedDetailModel.Data medicationData) {
    }


    /**
     * Shows a dialog with the error text and a reason field. Ignore sends the prescription id and
     * reason to ERXService, with ignoreErrorCallBack named as the callback.
     */
    private void showIgnoreDialog(String medId, String txtError) {

        final Dialog dialog = new Dialog(getActivity());

        Drawable d = new ColorDrawable(Color.BLACK);
        // The alpha is 180 of 255, so the black background is partly see-through.
        d.setAlpha(180);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.setContentView(R.layout.dialog_ignore_error);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The width, height and gravity are set on lp, which is a copy of the window attributes.
        lp.height = 400;
        lp.gravity = Gravity.CENTER;



        final EditText etReason = dialog.findViewById(R.id.etReason);

        TextView tvError = dialog.findViewById(R.id.tvError);

        tvError.setText(TextUtils.getDifferentFontText("Error: ",txtError));

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnSave = dialog.findViewById(R.id.btnSave);
        // The layout's save button is relabelled for this action.
        btnSave.setText("Ignore");

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        btnSave.setOnClickListener(v -> {
            dialog.dismiss();
            // Joining the text to an empty string always gives a String for the request. An empty
            // field sends an empty reason.
            String reason = "" + etReason.getText();
            erxService.ignoreTransmissionError(medId, reason, new CallBack(this, "ignoreErrorCallBack"), true);
        });
        DialogUtil.show(dialog, getActivity());
    }

    /**
     * On code "0", reloads the list with a progress indicator so the ignored error can drop out,
     * then refreshes the refill count through PusherUtil. On any other code, nothing happens.
     */
    public void ignoreErrorCallBack(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);

        String error_code = "" + GeneralModel.getInstance().response.code;


        if (error_code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getAct(), "Transmission error ignored Successfully.");
            getTransmissionErrorAPI(true);
            PusherUtil.performRefillCountService(getActivity());
        }
    }


    @Override
    public void onDestroyView() {
        if(mSwipeRefreshLayout!=null) {
            // Stops any refresh animation before the view hierarchy is torn down.
            mSwipeRefreshLayout.clearAnimation();
        }
        super.onDestroyView();
    }

    /**
     * Used both when a load returns no valid rows and when the server reports an error.
     */
    public String  getEmptyText() {
        return "No Transmission Errors found.";
    }

    /**
     * An inner class, so its binding code can call the fragment's populate helpers and getAct.
     */
    public class TransmissionErrorListAdapter extends RecyclerView.Adapter<TransmissionErrorListAdapter.RowViewHolder> {

        private LayoutInflater mInflater;
        private Context mContext;
        private OnCustomClickListener mItemLongClickListener;
        /**
         * The constructor replaces this with the list it is given, so the adapter reads the
         * response's own list.
         */
        private ArrayList<TransmissionErrorModel.TransmissionData> dataList = new ArrayList<>();


        public TransmissionErrorListAdapter(Context context, ArrayList<TransmissionErrorModel.TransmissionData> data) {
            this.mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = data;
        }

        public int getItemCount() {
            return dataList.size();
        }

        public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemLayoutView = LayoutUtil.getLayoutInflater(mContext).inflate(
                    R.layout.transmission_error_item, parent, false);
            RowViewHolder rwHolder = new RowViewHolder(itemLayoutView);
            return rwHolder;
        }

        public void onBindViewHolder(final RowViewHolder itemHolder, final int position) {

            final TransmissionErrorModel.TransmissionData currentList = dataList.get(position);


            final TransmissionErrorModel.TransmissionMedication prescriptionData = currentList.medication;

            // The error line is hidden first and shown again only when this item has error text,
            // so recycled rows do not keep an earlier item's error.
            goneViews(itemHolder.tvErrorDetail);

                if (TextUtils.isTextValid(currentList.errorDetails)) {
                    itemHolder.tvErrorDetail.setText(TextUtils.getDifferentFontText("Error: ",currentList.errorDetails));
                    showViews(itemHolder.tvErrorDetail);
                }


            // With no medication, neither the drug fields nor the patient panel are touched for
            // this row.
            if (prescriptionData != null) {
                populatePrescriptionDetails(itemHolder, prescriptionData);

                if (currentList.patient != null) {
                    PrescriptionPatient patient = currentList.patient;

                    itemHolder.llPatientPanel.setVisibility(View.VISIBLE);
                    populatePatientDetails(itemHolder, patient);

                } else {
                    itemHolder.llPatientPanel.setVisibility(View.GONE);
                }
            }

            itemHolder.imgRecommendedEducation.setVisibility(View.VISIBLE);
            itemHolder.imgRecommendedEducation.setOnClickListener((view) -> {


                // Opens recommended education only when the medication has an RxNorm code, and
                // passes the "directionMedication" key with that code.
                if (currentList.medication != null && currentList.medication.rxNormCode != null) {

                    BaseActivity.replaceFragmentByTag(getAct(),RecommendedFragment.newInstance("directionMedication", TextUtils.getValidText(currentList.medication.rxNormCode)));

                }

            });

            itemHolder.itemView.setOnLongClickListener((view) -> {

                // Returns true only when a listener is set, so an unhandled long press is not
                // consumed.
                boolean isHandled = false;
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemClick(currentList);
                    isHandled = true;
                }

                return isHandled;
            });
        }

        class RowViewHolder extends RecyclerView.ViewHolder {

            /**
             * tvSig is bound to the layout's tvNotes view.
             */
            TextView tvDrugName, tvDispense, tvSchedule,
                    tvErrorDateWritten, tvErrorDetail, tvRefills,tvSupply,tvSig,tvSubstitution, tvPatientName,tvPatientGender,tvPatientAddress, tvPatientPhoneNo;
            LinearLayout llPatientPanel;

           ImageView imgRecommendedEducation;

            RowViewHolder(View rowView) {
                super(rowView);

                tvDrugName = ListItemUtil.getTV(rowView, R.id.tvDrugName);
                tvDispense = ListItemUtil.getTV(rowView, R.id.tvDispense);
                tvSchedule = ListItemUtil.getTV(rowView, R.id.tvSchedule);
                tvErrorDateWritten = ListItemUtil.getTV(rowView, R.id.tvErrorDateWritten);
                tvErrorDetail = ListItemUtil.getTV(rowView, R.id.tvErrorDetail);
                tvRefills = ListItemUtil.getTV(rowView, R.id.tvRefills);
                tvSupply = ListItemUtil.getTV(rowView, R.id.tvSupply);
                tvSig = ListItemUtil.getTV(rowView, R.id.tvNotes);
                tvSubstitution = ListItemUtil.getTV(rowView, R.id.tvSubstitution);

                tvPatientName = ListItemUtil.getTV(rowView, R.id.tvPatientName);
                tvPatientGender = ListItemUtil.getTV(rowView, R.id.tvPatientGender);
                tvPatientAddress = ListItemUtil.getTV(rowView, R.id.tvPatientAddress);
                tvPatientPhoneNo = ListItemUtil.getTV(rowView, R.id.tvPatientPhoneNumber);
                llPatientPanel = (LinearLayout) rowView.findViewById(R.id.llPatientInfoPanel);

                imgRecommendedEducation = rowView.findViewById(R.id.imgRecommendedEducation);
            }

        }

        /**
         * setErrorsAdapter sets this after every rebuild, and it routes long presses to the
         * fragment's menu.
         */
        public void setOnItemLongClickListener(OnCustomClickListener itemClickListener) {
            this.mItemLongClickListener = itemClickListener;
        }
    }
    /**
     * These labels are both the menu text and the switch case keys. They must remain compile-time
     * constants to be used as case labels.
     */
    private final static String PRINT_ERROR = "Print Error";
    private final static String IGNORE_ERROR = "Ignore Error";

}
