/*
 * Shows one patient order in detail, with a button for each action the order carries, such as
 * signing it or changing its status. onCreate takes the order from one of three places. It fetches
 * by id from a notification, fetches by an explicit order id when the position is -1, or reads the
 * cached list for the order type at the given position. Fetched orders keep the detail layout
 * hidden until updateOderData fills and shows it, while cached orders are filled in onCreateView.
 * A tapped action calls PatientOrderService, and a reply with code "0" shows the server message
 * and pops this screen off the back stack.
 */
package fragments.FeedOrders;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.GeneralModel;
import models.NotificationModel;
import models.Patient;
import models.PatientOrder;
import models.ViewPatientOrderModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientOrderService;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ToastUtil;

public class ViewOrderFragment extends BaseFragment implements View.OnClickListener {
    private int orderPosition;
    private String order_id;
    private String ordertype;
    private PatientOrder vieworder;
    private String patientName;
    private NotificationModel.Notification mNotification = null;
    private LinearLayout mButtonContainerView;
    private PatientOrderService patientOrderService;
    /**
     * These tags are compared case-insensitively with each button's tag, which
     * CreateDynamicButtons sets to the action's display text.
     */
    private static String TAG_SIGN = "sign";
    private static String TAG_ACKNOW = "acknowledge";
    private static String TAG_DIC = "discontinue";
    private static String TAG_DISCARD = "discard";
    private static String TAG_MODIFY = "modify";
    private static String TAG_REORDER = "reorder";

    public static ViewOrderFragment newInstance(Patient patientObj, String ordertype,
                                                int orderPositon, String order_id, NotificationModel.Notification notification) {
        ViewOrderFragment viewFragment = new ViewOrderFragment();
        Bundle args = new Bundle();
        args.putString("ordertype", ordertype);
        args.putInt("orderPosition", orderPositon);
        args.putString("order_id", order_id);
        args.putSerializable("orderNotificationKey", notification);
        args.putSerializable("patientPassingKey", patientObj);
        viewFragment.setArguments(args);
        return viewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderPosition = getArguments().getInt("orderPosition");
        order_id = getArguments().getString("order_id");
        ordertype = getArguments().getString("ordertype");
        mNotification = (NotificationModel.Notification) getArguments().getSerializable("orderNotificationKey");
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        patientOrderService = new PatientOrderService(getActivity());
        // A notification takes precedence over the order id and position. In that case the patient
        // name comes from the notification instead of the selected patient.
        if (mNotification != null) {
            patientName = mNotification.getFullName();
            patientOrderService.viewOrderCall(mNotification.object_id, new CallBack(this, "updateOderData"));
        } else {
            patientName = mSelectedPatient.getName();
            if (orderPosition == -1) {
                patientOrderService.viewOrderCall(order_id, new CallBack(this, "updateOderData"));
            } else {
                // Reads straight from the cached model, so vieworder is ready before onCreateView
                // calls LoadForm.
                vieworder = PatientOrderService.getModle(ordertype).response.data.get(orderPosition).order;
            }
        }
    }

    /**
     * Stores the reply in the ViewPatientOrderModel singleton, fills the form from it and then
     * reveals the layout. It uses mAQuery, which is only assigned in onCreateView, so the view
     * must exist when this runs.
     */
    public void updateOderData(Object caller, Object model) {
        ViewPatientOrderModel.getInstance().setOrder(
                (ViewPatientOrderModel) model);
        vieworder = ViewPatientOrderModel.getInstance().response.data.order;
        LoadForm();
        AQuery query = mAQuery.id(R.id.viewOrderParentLayout);
        query.visible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_order, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mButtonContainerView = (LinearLayout) view.findViewById(R.id.ButtonContainer);
        // Matches the two fetching branches in onCreate. The layout stays hidden because vieworder
        // is not set until updateOderData runs.
        if ((mNotification != null || orderPosition == -1)) {
            AQuery query = mAQuery.id(R.id.viewOrderParentLayout);
            query.gone();
        } else {
            LoadForm();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("View Order", mSelectedPatient, false);
    }

    @Override
    public void onClick(View v) {
        // Discontinue, discard, modify and reorder pass their tag text as the new status. Sign
        // goes to signOrder, acknowledge is sent as status "active", and a tag matching none of
        // these does nothing.
        if (v.getTag().toString().equalsIgnoreCase(TAG_DIC)) {
            ChangeStatus(v.getTag().toString());
        } else if (v.getTag().toString().equalsIgnoreCase(TAG_DISCARD)) {
            ChangeStatus(v.getTag().toString());
        } else if (v.getTag().toString().equalsIgnoreCase(TAG_MODIFY)) {
            ChangeStatus(v.getTag().toString());
        } else if (v.getTag().toString().equalsIgnoreCase(TAG_REORDER)) {
            ChangeStatus(v.getTag().toString());
        } else if (v.getTag().toString().equalsIgnoreCase(TAG_SIGN)) {
            onSignClick();
        } else if (v.getTag().toString().equalsIgnoreCase(TAG_ACKNOW)) {
            ChangeStatus("active");
        }
    }

    private void LoadForm() {
        String formatted_Date = "";
        mAQuery.id(R.id.vieworder_medtitle).getTextView().setText(vieworder.title);
        mAQuery.id(R.id.vieworder_summary).getTextView().setText(vieworder.summary);
        mAQuery.id(R.id.vieworder_pName).getTextView().setText(patientName);
        // A start time written as year-month-day hour:minute is shown as month/day/year
        // hour:minute. The created date further down uses the same input format but drops the
        // time.
        formatted_Date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", vieworder.start_time);
        mAQuery.id(R.id.vieworder_starttime).getTextView().setText("Start Time: " + formatted_Date);

        // An order without an end time shows a fixed placeholder instead of a formatted date.
        if (vieworder.end_time != null) {
            formatted_Date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", vieworder.end_time);
            mAQuery.id(R.id.vieworder_endtime).getTextView().setText("End Time: " + formatted_Date);
        } else {
            mAQuery.id(R.id.vieworder_endtime).getTextView().setText("End Time: Till not executed.");
        }


        formatted_Date = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy", vieworder.created_at);
        mAQuery.id(R.id.vieworder_CreatedBy).getTextView().setText("Created by " + vieworder.provider_name + " on " + formatted_Date);
        // Buttons are appended to the container after all the text fields are set.
        CreateDynamicButtons();

    }

    private void onSignClick() {
        patientOrderService.signOrder(vieworder.id, new CallBack(this, "onSignResponse"));
    }

    private void ChangeStatus(String status) {
        patientOrderService.changStatus(vieworder.id, new CallBack(this, "onChangeResponse"), status);
    }

    public void onSignResponse(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The reply is stored in GeneralModel, and its code and message are read back through
        // Constants. Only a code of "0" shows the message and leaves the screen; any other code
        // leaves the screen as it is.
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    public void onChangeResponse(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void CreateDynamicButtons() {
        Button buttonView;
        int size = vieworder.actions.size();
        for (int i = 0; i < size; i++) {
            // Each button gets its own params so only buttons after the first get a left margin
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            PatientOrder.Actions action = vieworder.actions.get(i);
            buttonView = new Button(getActivity());
            buttonView.setLayoutParams(params);
            buttonView.setTextColor(Color.WHITE);
            buttonView.setText(action.text);
            buttonView.setTag(action.text);
            if (i != 0) {
                // The margin is set after setLayoutParams, but the button holds this same params
                // object, so buttons after the first still get a 10-pixel left gap.
                params.setMargins(10, 0, 0, 0);
            }
            buttonView.setOnClickListener(this);
            mButtonContainerView.addView(buttonView);
        }
    }

}
