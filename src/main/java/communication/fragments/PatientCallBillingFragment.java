/*
 * Collects per-patient billing for a finished call and saves it. Each row shows one entry of
 * ComManager's shared mPatientDataList with a percentage input and a comments field. Comments are
 * edited in a NuanceCommentsFragment and written back into that list. Typed percentages are read
 * from the bound view holders, matched by patient pid, when saving or before leaving for the
 * comments screen. Saving checks that no percentage exceeds 100, then posts the entries with the
 * call's total seconds. The screen closes only if the server returns code "0".
 */
package communication.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import communication.ComManager;
import communication.util.LogUtil;

import fragments.BaseFragment;
import fragments.NuanceCommentsFragment;
import fragments.TwilioDialer.models.PatientLinkData;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.NumberUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class PatientCallBillingFragment extends BaseFragment implements View.OnClickListener {

    private PatientRecyclerViewAdapter mPatientsRecyclerAdapter;

    public static PatientCallBillingFragment newInstance() {
        PatientCallBillingFragment callBillingFragment = new PatientCallBillingFragment();
        Bundle bundle = new Bundle();
        callBillingFragment.setArguments(bundle);
        return callBillingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited from BaseFragment and filled from the app-wide selection
        // when the fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Calling Bill");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_billing_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).clicked(this);
        setPatientRecyclerView();
    }

    private void setPatientRecyclerView() {
        RecyclerView mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        mPatientsRecyclerAdapter = new PatientRecyclerViewAdapter(getActivity());
        mRecyclerView.setAdapter(mPatientsRecyclerAdapter);
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mRecyclerView);
    }


    public class PatientRecyclerViewAdapter extends RecyclerView.Adapter<PatientRecyclerViewAdapter.ListViewHolder> {
        private FragmentActivity mContext;
        /**
         * Records each holder once when it is first bound, so getAdapterValue can read the values
         * currently typed into the visible rows.
         */
        private ArrayList<ListViewHolder> mViewHoldersList;

        PatientRecyclerViewAdapter(FragmentActivity context) {
            this.mContext = context;
            mViewHoldersList = new ArrayList<>();
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            Patient patient;
            AQuery aQuery;
            TextView patientNameTv;
            EditText etComments, etCallTime;

            public ListViewHolder(View rowView) {
                super(rowView);
                aQuery = new AQuery(rowView);
                patientNameTv = aQuery.id(R.id.text_patient_name).getTextView();
                etComments = Util.getDisableFloatingCommentInput(aQuery, "Comments", R.id.et_patient_comments, false, true, null);
                // Input for the share of the call billed to this patient, shown with a "%" unit.
                etCallTime = Util.getNumberFloatingInputWithUnit(aQuery, "", R.id.et_call_time_unit, 3, "%", false);
            }
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutUtil.getLayoutInflater(mContext);
            View view = inflater.inflate(R.layout.patient_call_bill_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ListViewHolder holder, final int position) {
            // Rows are read straight from the shared list by position, so its order and size
            // decide what is shown.
            PatientLinkData patientLinkData = ComManager.getInstance(getActivity()).mPatientDataList.get(position);
            holder.etCallTime.setText(patientLinkData.callMinutes);
            // Re-set on every bind, so a recycled holder always reports for the patient it
            // currently shows when getAdapterValue matches by pid.
            holder.patient = patientLinkData.patient;
            holder.patientNameTv.setText(patientLinkData.patient.getName());
            holder.etComments.setText(patientLinkData.comments);
            holder.etComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.hideKeyboard(v);
                    // Copies the typed percentages into the list before this fragment is replaced.
                    // When rows are bound again they take etCallTime from callMinutes, so unsaved
                    // input would otherwise be lost.
                    updateAdapterPercentageValue();
                    NuanceCommentsFragment commentsFragment = NuanceCommentsFragment.getInstance("Comments",
                            patientLinkData.comments, NuanceUtil.NuanceEnum.TWILIO_LINK_PATIENT);
                    commentsFragment.setCommentDoneListener(new NuanceCommentsFragment.CommentDoneListener() {
                        @Override
                        public void onDoneClick(final String inputValue) {
                            // Writes to the list entry at the position captured when the row was
                            // bound. The view is then updated on the UI thread only while the
                            // fragment is still attached to an activity.
                            ComManager.getInstance(getActivity()).mPatientDataList.get(position).comments = inputValue;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.etComments.setText(inputValue);
                                    }
                                });
                            }
                        }
                    });
                    BaseActivity.replaceFragmentByTag(getActivity(), commentsFragment);
                }
            });
            if (!mViewHoldersList.contains(holder)) mViewHoldersList.add(holder);
        }

        @Override
        public int getItemCount() {
            return AdapterUtil.getItemCount(ComManager.getInstance(getActivity()).mPatientDataList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                savePatientBilling();
                break;
        }
    }

    /**
     * Every entry's callMinutes is first replaced by the value typed in its row, and an entry with
     * no bound holder gets "". Empty or invalid values are sent as duration "0". For example,
     * inputs of 60 and 120 set isGreaterThan100 for the second entry, so the warning toast is
     * shown and nothing is sent, although callMinutes has already been updated in the shared list.
     * A JSONException on one patient is logged and that patient may be left out of the array.
     */
    private void savePatientBilling() {
        JSONArray patientArray = new JSONArray();
        boolean isGreaterThan100 = false;
        for (PatientLinkData patientLinkData : ComManager.getInstance(getActivity()).mPatientDataList) {
            patientLinkData.callMinutes = getAdapterValue(patientLinkData);
            JSONObject patientMinsComment = new JSONObject();
            try {
                patientMinsComment.put("pid", patientLinkData.patient.pid);
                patientMinsComment.put("comments", patientLinkData.comments);
                patientMinsComment.put("duration", TextUtils.isValidValues(patientLinkData.callMinutes) ? patientLinkData.callMinutes : "0");
                patientArray.put(patientMinsComment);
                if (TextUtils.isValidValues(patientLinkData.callMinutes)) {
                    int percentage = NumberUtil.getIntegerValue(patientLinkData.callMinutes);
                    if (percentage > 100) {
                        isGreaterThan100 = true;
                    }
                }
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        if (isGreaterThan100) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Unit percentage cannot exceed 100");
            return;
        }
        try {
            JSONObject billingObject = new JSONObject();
            billingObject.put("patient", patientArray);
            // total_time comes from the shared ComManager.seconds, not from the per-patient
            // percentages.
            billingObject.put("total_time", ComManager.getInstance(getActivity()).seconds);
            LogUtil.getInstance().savePatientBilling(getActivity(), billingObject, new CallBack(this, "saveBillingCallBack"));
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up the holder whose patient pid matches, ignoring case. It returns "" when no bound
     * row matches.
     */
    private String getAdapterValue(PatientLinkData patientLinkData) {
        for (PatientRecyclerViewAdapter.ListViewHolder viewHolder : mPatientsRecyclerAdapter.mViewHoldersList) {
            if (patientLinkData.patient.pid.equalsIgnoreCase(viewHolder.patient.pid)) {
                return TextUtils.getValidText(viewHolder.etCallTime.getText().toString());
            }
        }
        return "";
    }

    /**
     * Called through the "saveBillingCallBack" string given to CallBack. The screen closes only
     * when the general code is "0", and the server message is shown as a toast either way.
     */
    public void saveBillingCallBack(Object obj, Object callback) {
        GeneralModel.getInstance().setList((GeneralModel) callback);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) popupBack();
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
    }

    @Override
    public void showHideKeyboard(boolean isKeyboardOpen) {
        // Hides the Cancel and Save bar while the keyboard is open and restores it when the
        // keyboard closes.
        if (isKeyboardOpen) mAQuery.id(R.id.llBottomButtons).gone();
        else mAQuery.id(R.id.llBottomButtons).visible();
    }

    private void updateAdapterPercentageValue() {
        for (PatientLinkData patientLinkData : ComManager.getInstance(getActivity()).mPatientDataList) {
            patientLinkData.callMinutes = getAdapterValue(patientLinkData);
        }
    }

    @Override
    public void onCustomBackPress() {
        DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int selectedPos) {
                if (selectedPos == 0) {
                    popupBack();
                }
            }
        });
    }

}
