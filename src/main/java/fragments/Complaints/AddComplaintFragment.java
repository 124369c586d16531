/*
 * Screen for adding or updating one complaint record: a date, comments and a list of complaint
 * items kept in the shared AddComplaintDataModel singleton. onCreate clears that singleton and
 * fills it from the item passed in the arguments, or with the current time for a new entry;
 * onViewCreated then binds the fields and reloads them from it. Tapping the plus icon copies the
 * typed date and comments into the singleton before opening the detail screen, so they survive the
 * return trip. Saving checks the date and list, asks for confirmation, posts the request and goes
 * back when the response code is "0".
 */
package fragments.Complaints;

import activities.BaseActivity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Complaints.models.AddComplaintDataModel;
import fragments.Complaints.models.ComplaintDetailModel;
import fragments.Complaints.models.ComplaintListItem;
import fragments.Complaints.services.ComplaintApiServices;
import fragments.Complaints.util.ComplaintsListCrossViewAdapter;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class AddComplaintFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the item and onCreate reads it back.
     */
    private static final String BUNDLE_ITEM_KEY = "ITEM_KEY";
    /**
     * Null means add mode; when set, it drives the Update label, the title and the prefilled
     * fields.
     */
    private ComplaintListItem mSelectedComplaint;

    private EditText mEtComplaintDate, mEtComments;
    private ComplaintApiServices mComplaintApiServices;

    /**
     * Passing null gives add mode.
     */
    public static AddComplaintFragment newInstance(ComplaintListItem item) {
        AddComplaintFragment fragment = new AddComplaintFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_ITEM_KEY, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Releases the NuanceUtil instance and hides the sub-title before the base class tears
        // down the view.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mSelectedPatient is inherited; its pid is read when saving.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mComplaintApiServices = new ComplaintApiServices(getActivity());

        if (getArguments() != null) {
            mSelectedComplaint = (ComplaintListItem) getArguments().getSerializable(BUNDLE_ITEM_KEY);
        }

        // Runs on each onCreate, so singleton data left by an earlier use of this screen is
        // replaced before onViewCreated reads it.
        populateDataInModel();
    }

    private void populateDataInModel() {
        //clear data
        AddComplaintDataModel.getInstance().onClearData();

        if (mSelectedComplaint != null) {

            // Reorders the stored year-first, 24-hour text into month-first order with the time
            // unchanged.
            String complaintDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                    "MM/dd/yyyy HH:mm", mSelectedComplaint.recordedOn);

            AddComplaintDataModel.getInstance().data.recordedOn = complaintDate;
            // Copied into a new list so that deletions on this screen change the singleton's list,
            // not the one held by the passed item.
            AddComplaintDataModel.getInstance().data.complaintList = new ArrayList<>(mSelectedComplaint.complaintsList);
            AddComplaintDataModel.getInstance().data.comments = mSelectedComplaint.comments;
            AddComplaintDataModel.getInstance().data.complaintId = mSelectedComplaint.id;
            AddComplaintDataModel.getInstance().data.encounterId = mSelectedComplaint.encounterId;


        } else {
            // New entries start at the current time in the same 12-hour form that the time
            // listener writes and saveComplaint parses.
            AddComplaintDataModel.getInstance().data.recordedOn = DateTimeUtil.getCurrentDateTimeWithFormat("MM/dd/yyyy h:mm a");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_complaint, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEtComplaintDate = Util.getDisableFloatingInput(mAQuery, "Date", R.id.et_complaint_date, true, null, true);
        // Both pickers are opened on one tap and each writes into the same date field.
        mEtComplaintDate.setOnClickListener(clickedView -> {
            DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), mEtComplaintDate, false, false);
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mEtComplaintDate, false, true);
        });

        DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
            // The pickers leave 24-hour text, which is rewritten in 12-hour form, so "14:30"
            // becomes "2:30 PM"; if conversion gives no valid value the text stays as it was.
            String formattedTime = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm",
                    "MM/dd/yyyy h:mm a", mEtComplaintDate.getText().toString());
            if (TextUtils.isValidValues(formattedTime)) {
                mEtComplaintDate.setText(formattedTime);
            }
        });


        ((AQuery) mAQuery.id(R.id.addBarrierPlusTitleTv)).text("Complaints");
        ((AQuery) mAQuery.id(R.id.addBarrierPlusImgV)).clicked(clickedView -> {
            // The view is rebuilt on return and setComplaintsData refills it from the singleton,
            // so the typed values must be stored first.
            saveTempDataToDataModel();
            BaseActivity.replaceFragmentByTag(getActivity(), AddComplaintDetailsFragment.newInstance(null, -1));
        });

        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_overall_comments, false);

        // The button reads Update when an existing complaint was passed in, Add otherwise.
        String isUpdateBtnLable = mSelectedComplaint != null ? "Update" : "Add";

        mAQuery.id(R.id.btnSave).text(isUpdateBtnLable).getButton().setOnClickListener(clickedView -> {

            Util.hideKeyboardOfEditText(mEtComplaintDate, getActivity());

            // Date is checked before the list, so a missing date is reported first; a failed check
            // stops before the confirmation dialog.
            if (!TextUtils.isValidValues(mEtComplaintDate.getText().toString())) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Date is missing");
                return;
            }

            if (!AddComplaintDataModel.getInstance().isValidComplaintsData()) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "No complaints found");
                return;
            }

            DialogUtil.showConformationDialog(getActivity(), "Save", Constants.SAVE_MSG, which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    // true asks the service to show a progress indicator while the request runs.
                    saveComplaint(true);
                }
            });


        });
        // Cancel goes through the same confirmation as a back press.
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(clickedView -> onCustomBackPress());

        setComplaintsData();
    }

    private void saveTempDataToDataModel() {
        AddComplaintDataModel.getInstance().data.recordedOn = mEtComplaintDate.getText().toString();
        AddComplaintDataModel.getInstance().data.comments = mEtComments.getText().toString();
    }


    /**
     * Parses the 12-hour field text into "yyyy-MM-dd HH:mm", so "2:30 PM" is sent as "14:30".
     */
    private void saveComplaint(boolean isShowProgress) {

        String date = mEtComplaintDate.getText().toString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", mSelectedPatient.pid);
        params.put("comments", mEtComments.getText().toString());
        params.put("recorded_on", DateTimeUtil.getFormattedDate("MM/dd/yyyy h:mm a",
                "yyyy-MM-dd HH:mm", date));

        // When the model is not valid, only pid, comments and recorded_on are sent, without id or
        // complaints.
        if (AddComplaintDataModel.getInstance().isDataValid()) {

            params.put("id", AddComplaintDataModel.getInstance().data.complaintId);

            JSONArray array = new JSONArray();
            // An empty JSONArray is sent if the list is not valid or its JSON cannot be parsed.
            if (AddComplaintDataModel.getInstance().isValidComplaintsData()) {
                try {
                    array = new JSONArray(GsonUtil.getGson().toJson(AddComplaintDataModel.getInstance().data.complaintList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.put("complaints", array);

            params.put("id", AddComplaintDataModel.getInstance().data.complaintId);


        }


        // The callback is found by the method name string, so it must match saveComplaintCallback.
        mComplaintApiServices.saveComplaint(params, GeneralModel.getInstance(), new CallBack(this, "saveComplaintCallback"), isShowProgress);
    }


    public void saveComplaintCallback(Object caller, Object response) {
        // Copies the response into the shared GeneralModel before its code and message are read.
        GeneralModel.getInstance().setList((GeneralModel) response);

        // Concatenating with "" turns a null code or message into the text "null" instead of
        // throwing.
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        // Only code "0" closes the screen; the server message is shown as a toast for success and
        // failure alike.
        if (code.equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);

    }

    /**
     * Builds a new adapter on each call; the delete listener removes the item from the singleton
     * and calls this method again to redraw the list.
     */
    private void setComplaintsData() {
        RecyclerView recyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);

        if (AddComplaintDataModel.getInstance().isValidComplaintsData()) {
            ComplaintsListCrossViewAdapter crossViewAdapter = new ComplaintsListCrossViewAdapter(getActivity(), AddComplaintDataModel.getInstance().data.complaintList, new ComplaintsListCrossViewAdapter.DeleteComplaintClickListener() {
                @Override
                public void onDelete(ComplaintDetailModel crossedItem) {
                    AddComplaintDataModel.getInstance().removeItemFromComplaintsList(crossedItem);
                    setComplaintsData();
                }
            });
            // Clearing the adapter first makes the RecyclerView drop views bound to the old
            // adapter.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(crossViewAdapter);
            RecyclerViewUtil.setRecyclerSetting(getActivity(), recyclerView);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            Util.setListViewEmptyViewText(mAQuery, "");
        }

        // Only a date the util accepts as valid replaces the field text; otherwise the field keeps
        // whatever it holds.
        if (DateTimeUtil.isValidDate(AddComplaintDataModel.getInstance().data.recordedOn))
            mEtComplaintDate.setText(AddComplaintDataModel.getInstance().data.recordedOn);

        if (TextUtils.isValidValues(AddComplaintDataModel.getInstance().data.comments))
            mEtComments.setText(AddComplaintDataModel.getInstance().data.comments);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {

        // The bottom buttons are hidden while the keyboard is shown and come back when it closes.
        if (isShown) {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Set to the add title first and overwritten in update mode.
        setTitleBarBelowText("Add Complaint");
        if (mSelectedComplaint != null) {
            setTitleBarBelowText("Update Complaint");
        }
        // Speech input on the comments field is enabled 400 ms after start rather than at once.
        new Handler().postDelayed(() -> enableSpeechView(mEtComments), 400);
    }

    @Override
    public void onCustomBackPress() {
        // Only a Yes answer runs the base back handling; any other choice keeps the screen open.
        DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int selected) {
                if (selected == DialogUtil.CONFIRM_YES) {
                    AddComplaintFragment.super.onCustomBackPress();
                }
            }
        });
    }

}
