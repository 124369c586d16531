/*
 * Shows a non-cancelable dialog that adds one concern to, or edits one concern in, the list held
 * by the ConcernModel singleton. The caller passes an existing concern and a direction string
 * through getInstance, and onCreate reads them back. When a concern was passed, initViews prefills
 * both fields from it. Save checks both inputs and builds a fresh Concern, then either replaces
 * the entry at the index found on open or appends it. It then calls the done listener so the host
 * can redraw its list.
 */
package fragments.CCM.HealthConcerns;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;

import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.ConcernModel;
import fragments.CCM.HealthConcerns.models.HealthStatusListModel;

import interfaces.OnDoneListener;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddConcernDialogFragment extends DialogFragmentBase {

    private EditText mConcernEt;
    /**
     * The concern being edited, or null for a new one; isUpdate() tests exactly this, and Save
     * overwrites it with the newly built Concern.
     */
    private ConcernDataModel.Concern mConcern;
    private MaterialSpinner mConcernSp;
    private String mConcernStatus;

    private LayoutInflater mInflater;
    private AQuery aQuery;

    private OnDoneListener mDoneListener;
    /**
     * Position of the edited concern in the shared list, found by indexOf when the dialog opens;
     * it stays 0 if the list was empty then.
     */
    private int mIndex;
    private String mDialogTitle = "";
    private static final String KEY_UPDATE = "updateKey";
    /**
     * Direction passed by the caller; only "1", in any case, lets Save replace an entry instead of
     * appending.
     */
    private String mDirection = "";


    public AddConcernDialogFragment() {
    }


    /**
     * Stores the concern, which may be null, as a Serializable under "key" and the direction under
     * KEY_UPDATE; the host fragment passes (null, "0") to add and (item, "1") to edit.
     */
    public static AddConcernDialogFragment getInstance(ConcernDataModel.Concern concern, String direction) {
        AddConcernDialogFragment instance = new AddConcernDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", concern);
        bundle.putString(KEY_UPDATE, direction);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mDialogTitle = "Add Health Concern";

        mInflater = LayoutUtil.getLayoutInflater(getActivity());
        if (isValidArgs()) {
            mConcern = (ConcernDataModel.Concern) getArguments().getSerializable("key");
            mDirection = getArgStr(KEY_UPDATE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is no context for the builder or the inflated layout, so no
        // dialog is created.
        if (getActivity() == null) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = mInflater.inflate(R.layout.add_concern_popup_layout, null, false);

        aQuery = new AQuery(getActivity(), v);

        initViews(v);

        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setDoneListener(OnDoneListener doneListener) {
        mDoneListener = doneListener;
    }

    private void initViews(View view) {

        if (aQuery == null) return;

        ((AQuery) aQuery.id(R.id.tvShareDialogTitle)).text(mDialogTitle);

        mConcernSp = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Concern Status", R.id.sp_concern_status,
                true, null);
        aQuery.id(R.id.btnCross).getImageView().setOnClickListener(view1 -> cancelDialog());
        // The concern text is limited to 250 characters.
        mConcernEt = Util.getCommentLayoutWithFixedLength(aQuery, "Concern", R.id.et_concern, 250,
                true);

        // Edit mode fills both fields from the passed concern, then records where it sits in the
        // shared list so Save can put the new copy at the same spot.
        if (isUpdate()) {
            mConcernEt.setText(TextUtils.getValidText(mConcern.concern));

            mConcernStatus = TextUtils.getValidText(mConcern.status);
            SpinnerUtil.setSpinnerDefaultData(mConcernSp, mConcernStatus);

            if (isValidList()) {
                mIndex = ConcernModel.getInstance().concernList.indexOf(mConcern);
            }
        }

        ((AQuery) aQuery.id(R.id.btnSave)).clicked(view1 -> {

            // Both checks run before anything is built, so invalid input leaves the shared list
            // untouched.
            if (!TextUtils.isTextValid(mConcernEt.getText().toString())) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please write Concern");
                return;
            }

            if (!TextUtils.isTextValid(mConcernSp.getSelectedText())) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Concern Status");
                return;
            }

            // A new object is built rather than changing the old one; the old list entry is only
            // swapped out in the replace branch.
            mConcern = new ConcernDataModel.Concern();
            mConcern.concern = TextUtils.getEditTextString(mConcernEt);
            mConcern.status = mConcernSp.getSelectedText();

            // mConcern was just reassigned, so isUpdate() holds here and the choice rests on the
            // list being non-empty and the direction being "1". Example: editing the item at index
            // 2 removes it and inserts the new copy at 2, keeping the order; with direction "0"
            // the copy is appended at the end.
            if (isUpdate() && isValidList() && isConcernUpdate()) {
                ConcernModel.getInstance().concernList.remove(mIndex);
                ConcernModel.getInstance().concernList.add(mIndex, mConcern);
            } else {
                ConcernModel.getInstance().concernList.add(mConcern);
            }

            // The host passes its setConcernList here, so its list redraws from the shared model.
            if (mDoneListener != null) {
                mDoneListener.performDone();
            }

            cancelDialog();
        });

        ((AQuery) aQuery.id(R.id.btnCancel)).clicked(view1 -> cancelDialog());
        ((AQuery) aQuery.id(R.id.btnCancel)).textSize(14);
        ((AQuery) aQuery.id(R.id.btnSave)).textSize(14);

        // Status choices come from the HealthStatusListModel singleton; if it holds none, the
        // spinner gets no adapter and no default is chosen.
        if (HealthStatusListModel.getInstance().isValidConcernStatus()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mConcernSp, SpinnerUtil.getSpinnerData(HealthStatusListModel.getInstance().response.data.concernStatus), dataItem -> mConcernStatus = (String) dataItem.dataItem);
            setDefaultStatus();
        }
    }

    /**
     * For a new concern the first status in the list is preselected, so Save passes the status
     * check without the user choosing one; in edit mode the stored status set earlier is kept.
     */
    private void setDefaultStatus() {
        if (!isUpdate()) {
            SpinnerUtil.setSpinnerDefaultData(mConcernSp, HealthStatusListModel.getInstance().response.data.concernStatus.get(0).value);
            mConcernStatus = mConcernSp.getSelectedText();
        }
    }

    private boolean isUpdate() {
        return mConcern != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With back-press and outside-touch cancelling turned off, the cross, Cancel and Save
        // buttons are the ways out, and each of them goes through cancelDialog.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);

        }
    }

    private boolean isValidList() {
        return ListUtil.isValidList(ConcernModel.getInstance().concernList);
    }

    private boolean isConcernUpdate() {
        return mDirection.equalsIgnoreCase("1");
    }

    private void cancelDialog() {
        // The keyboard is hidden before dismissing so it does not stay open over the host screen.
        KeyBoardUtil.hideKeyboardView(mConcernEt);
        getDialog().dismiss();
        getDialog().cancel();
    }
}
