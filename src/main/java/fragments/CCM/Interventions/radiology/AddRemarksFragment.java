/*
 * Shows one radiology review remark in one of two modes, chosen by whether a ResultRemarks arrives
 * in the arguments. With none, onViewCreated builds a new remark stamped with the current user and
 * time, and the text box stays editable with speech input. In that mode Done checks the text,
 * hands the remark to the listener and pops back. With an existing remark, the text is read-only,
 * speech input is disabled and Done only pops back. The listener is held only in a field, set by
 * newInstance, and is not in the arguments bundle.
 */
package fragments.CCM.Interventions.radiology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.navDrawer.NavToolBar;

public class AddRemarksFragment extends BaseFragment {

    private final String ADD_REMARKS_TITLE = "Review Remarks";
    private final String EMPTY_REMARKS_MESSAGE = "Please provide review Remarks";
    private static final String REMARKS = "remarks";
    private OnRemarksAddListener mOnRemarksAddListener;
    private CCMRadiology mRadiolog;
    private EditText etRemarks;
    private Button btnSaveRemarks;
    private TextView tvDate;
    private ResultRemarks mRemarks;

    /**
     * Passes only the radiology record, so mRemarks stays null and the screen opens in create mode
     * with no listener.
     */
    public static AddRemarksFragment newInstance(CCMRadiology mCCMRadiology) {
        AddRemarksFragment fragment = new AddRemarksFragment();
        Bundle args = new Bundle();
        args.putSerializable(CCMUtils.RADIOLOGY, mCCMRadiology);
        fragment.setArguments(args);
        return fragment;
    }

    public static AddRemarksFragment newInstance(ResultRemarks resultRemarks, OnRemarksAddListener listener) {
        AddRemarksFragment fragment = new AddRemarksFragment();
        fragment.setRemarksAddListener(listener);
        Bundle args = new Bundle();
        args.putSerializable(REMARKS, resultRemarks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        // Closes the shared speech helper and hides the subtitle set in onStart before the view
        // goes away.
        NuanceUtil.getInstance().close();

        NavToolBar.getInstance().hideBelowTitleTv();

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // Either key may be absent. A missing entry reads as null, and a null remark is what
        // selects create mode in onViewCreated.
        if (getArguments() != null) {
            mRadiolog = (CCMRadiology) getArguments().getSerializable(CCMUtils.RADIOLOGY);
            mRemarks = (ResultRemarks) getArguments().getSerializable(REMARKS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_remarks,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            etRemarks = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery,
                    getString(R.string.lab_review_remarks_label),
                    R.id.etRemarksLayout, 500, false);
            // Lets the box grow to 100 lines before it scrolls.
            etRemarks.setMaxLines(100);
            btnSaveRemarks = mAQuery.id(R.id.btnSaveRemarks).getButton();
            tvDate = mAQuery.id(R.id.tvDate).getTextView();
            btnSaveRemarks.setText("Done");

            if (mRemarks == null) {
                mRemarks = new ResultRemarks();
                mRemarks.created = DateTimeUtil.getCurrentDateTime(true);
                mRemarks.createdBy = AppData.getInstance().getAppCurrentUser().userId;
                mRemarks.createdByName = AppData.getInstance().getAppCurrentUser().firstName + " " + AppData.getInstance().getAppCurrentUser().lastName;
                mRemarks.remarks = "";
                // The subtitle joins the author's name with the creation time reformatted from
                // yyyy-MM-dd HH:mm to MM/dd/yyyy h:mm a, so a time part of 14:05 shows as 2:05 PM.
                // The created value must therefore be in the first pattern.
                tvDate.setText(mRemarks.createdByName + " - " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mRemarks.created));
                btnSaveRemarks.setOnClickListener(view1 -> addReviewRemark());
            } else {
                tvDate.setText(mRemarks.createdByName + " - " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", mRemarks.created));
                etRemarks.setText(mRemarks.remarks);
                btnSaveRemarks.setOnClickListener(view1 -> popupBack());
                etRemarks.setEnabled(false);
                etRemarks.setClickable(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("CCM", mSelectedPatient, false);
        setTitleBarBelowText(ADD_REMARKS_TITLE);
        // Speech input is turned on only while a new remark is being written; an existing remark
        // is read-only.
        if (mRemarks== null){
            enableSpeechViewDelay(etRemarks);
        } else {
            disableSpeechViewDelay(etRemarks);
        }
    }

    private void addReviewRemark() {
        // When TextUtils.getFieldText returns empty, a toast is shown and the screen stays open;
        // the listener is not called.
        if (TextUtils.getFieldText(etRemarks).isEmpty()) {
            if (isValidAct())
                ToastUtil.getInstance().showToastMsg(getAct(), EMPTY_REMARKS_MESSAGE);
            return;
        }
        mRemarks.remarks = etRemarks.getText().toString();
        // The listener gets the remark before popupBack removes this screen. With no listener set,
        // the text is not passed anywhere.
        if (mOnRemarksAddListener != null)
            mOnRemarksAddListener.onRemarksAdded(mRemarks);
        KeyBoardUtil.hideKeyboard(etRemarks);
        popupBack();

    }

    @Override
    public void showHideKeyboard(boolean showing) {
        // Hides the bottom button bar while the soft keyboard is up and shows it again when the
        // keyboard closes.
        if (showing)
            mAQuery.id(R.id.llBottomButtons).gone();
        else
            mAQuery.id(R.id.llBottomButtons).visible();
    }

    public void setRemarksAddListener(OnRemarksAddListener mDoneListener) {
        this.mOnRemarksAddListener = mDoneListener;
    }

    /**
     * Interface to get notified when a remark is added
     */
    public interface OnRemarksAddListener {
        void onRemarksAdded(ResultRemarks remarks);
    }
}
