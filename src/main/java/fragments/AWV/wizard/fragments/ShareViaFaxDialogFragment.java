/*
 * Dialog that sends an AWV summary by eFax, in a mode chosen by the type string passed to
 * getInstance. In provider-report mode it shows the components from AWVOptionsModel, all
 * pre-checked, and sends their checked keys comma-joined. Any other type sends the current patient
 * summary instead. The From spinner supplies the account id, and the provider search and the
 * validation callback supply the fax name and number. Each named callback closes the dialog only
 * when the response code is "0".
 */
package fragments.AWV.wizard.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.adapters.AWVOptionsRecyclerAdapter;
import fragments.AWV.wizard.models.AWVOptionsModel;
import fragments.AWV.wizard.models.AWVPrintModel;
import fragments.Fax.listeners.SetFaxNumberListener;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.utils.FaxUtil;

import java.util.ArrayList;
import java.util.List;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.ToastUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ShareViaFaxDialogFragment extends DialogFragmentBase {

    /**
     * Holds the type string, which is both the dialog title and the mode switch.
     */
    private static final String EXISTING_USER_KEY = "passingTypeKey";
    private RecyclerView mAWVOPtionsRecyclerView;
    private AWVOptionsRecyclerAdapter mAWVOptionAdapter;
    /**
     * The spinner callback fills the account id; the search listener and the validation callback
     * fill the fax fields.
     */
    private String mSelectedAccountId = "", mFaxName = "", mFaxNumber = "";
    private MaterialSpinner mFromSpinner;
    private AutoCompleteTextView mToAutoCompleteTv;
    private AutoCompleteAdapterUtil mAutoCompAdapter;
    private final List<AWVOptionsModel.AWVOption> mAdapterData = new ArrayList<>();
    private String mSelectedType = "";
    /**
     * Receives the name and number picked in the provider search.
     */
    private final SetFaxNumberListener mSetFaxNumberListener = (faxName, faxNumber) -> {
        mFaxName = faxName;
        mFaxNumber = faxNumber;
    };

    public static ShareViaFaxDialogFragment getInstance(String type) {
        ShareViaFaxDialogFragment shareViaFaxDialogFragment = new ShareViaFaxDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXISTING_USER_KEY, type);
        shareViaFaxDialogFragment.setArguments(args);
        return shareViaFaxDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedType = getArguments().getString(EXISTING_USER_KEY);
        }
        // Options are copied in onCreate so they exist before onViewCreated builds the adapter
        // from them.
        if (isProvider()) {
            loadAdapterData();
        }
    }

    /**
     * A case-insensitive exact match on this string selects provider mode; any other value,
     * including null, means patient mode.
     */
    protected boolean isProvider() {
        return mSelectedType != null && mSelectedType.equalsIgnoreCase("Share Provider Report via eFax");
    }

    /**
     * Clearing first stops repeated calls from duplicating entries; when the model is invalid, the
     * list stays empty.
     */
    private void loadAdapterData() {
        mAdapterData.clear();
        if (AWVOptionsModel.getInstance().isValidData()) {
            mAdapterData.addAll(AWVOptionsModel.getInstance().response.data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_fax_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mToAutoCompleteTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.toAutoCompleteTv, "To", true);
        mFromSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "From", R.id.spinnerFrom, true, null);
        mAWVOPtionsRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Hidden by default; only provider mode makes the list visible.
        mAWVOPtionsRecyclerView.setVisibility(View.GONE);
        mAQuery.id(R.id.shareFaxTitle).text(mSelectedType);

        if (isProvider()) {
            mAWVOPtionsRecyclerView.setVisibility(View.VISIBLE);
            setupAdapter(mAdapterData);
            LinearLayout members = (LinearLayout) mAQuery.id(R.id.shareFaxAllLayout).getView();
            ((TextView) members.findViewById(R.id.textViewContactName)).setText("Select All");
            CheckBox checkBox = (CheckBox) members.findViewById(R.id.checkBoxMembers);
            // This works only because setupAdapter ran just above; without an adapter,
            // setAllChecked does nothing.
            setAllChecked(true);
            checkBox.setOnClickListener(null); /*clear click listener for force checked described */
            checkBox.setChecked(true);
            // From now on, each tap sets every component to the checkbox's new state.
            checkBox.setOnClickListener(v -> setAllChecked(checkBox.isChecked()));
        } else {
            mAQuery.id(R.id.shareFaxAllLayout).gone();
        }
        mAQuery.id(R.id.btnSave).text("Send")
                .clicked(v -> {
                    // A true result means the input is invalid and nothing is sent. Its callback
                    // may replace mFaxNumber with a number taken from the To field.
                    if (FaxUtil.isNotValidEFaxValues(getActivity(), mSelectedAccountId, mFaxNumber,
                            mToAutoCompleteTv, faxNumber -> mFaxNumber = faxNumber)) {
                        return;
                    }
                    FaxUtil.setToTextMasking(mToAutoCompleteTv, mFaxNumber, mAutoCompAdapter);
                    if (!isProvider()) { /*current patient summary*/
                        AWVUtil.getInstance().performPatientPrintSummary(getActivity(), mSelectedAccountId, mFaxNumber,
                                new CallBack(this, "patientPrintCallBack"), true);
                    } else if (ListUtil.isValidList(mAWVOptionAdapter.getCheckedMembers())) {
                        // Checked keys are joined with commas, e.g. "k1" and "k2" become "k1,k2".
                        String selectedMembersId = TextUtils.join(",", mAWVOptionAdapter.getCheckedMembers());
                        AWVUtil.getInstance().performProviderPrintSummary(getActivity(), mSelectedAccountId, mFaxNumber,
                                selectedMembersId, new CallBack(this, "performPrintCallBack"), true);
                    } else {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please select at least one component");
                    }
                });
        mAQuery.id(R.id.btnCancel).clicked(v -> {
            // Asks for confirmation only if something was entered: a checked component, a From
            // selection or To text. Choice 0 confirms, otherwise the dialog stays open.
            if ((mAWVOptionAdapter != null && ListUtil.isValidList(mAWVOptionAdapter.getCheckedMembers()))
                    || util.utilities.TextUtils.isValidValues(mFromSpinner.getSelectedText())
                    || util.utilities.TextUtils.isValidValues("" + mToAutoCompleteTv.getText())) {
                DialogUtil.showConformationDialog(getActivity(), "Cancel", Constants.CANCEL_MSG, pos -> {
                    if (pos == 0) popBack();
                });
            } else {
                popBack();
            }
        });
        setFromSpinnerData();
        // The suggestion adapter is stored only when this callback runs; until then
        // mAutoCompAdapter is null when passed to the masking call on Send.
        FaxUtil.setProviderSearchLayout(getActivity(), mAQuery, mSetFaxNumberListener, mAutoCompAdapter -> {
            ShareViaFaxDialogFragment.this.mAutoCompAdapter = mAutoCompAdapter;
            FaxUtil.setToNumberMasking(mToAutoCompleteTv, mAutoCompAdapter);
        });
    }

    /*provider print summary*/
    public void performPrintCallBack(Object callie, Object model) {
        // Shows the server message either way, but closes only on code "0" with valid data.
        AWVPrintModel.getInstance().setList((AWVPrintModel) model);
        String code = "" + AWVPrintModel.getInstance().response.code;
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + AWVPrintModel.getInstance().response.message);
        if (code.equalsIgnoreCase("0") && AWVPrintModel.getInstance().isValidData()) {
            popBack();
        }
    }

    /*current patient print summary*/
    public void patientPrintCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popBack();
        }
    }

    /**
     * Same success rule as the patient callback, but without a toast.
     */
    public void performSendFaxCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popBack();
        }
    }

    /**
     * The current account id is passed as the initial selection, and the callback stores each new
     * choice.
     */
    private void setFromSpinnerData() {
        FaxAccountsModel.getInstance().setFromSpinner(getActivity(), mFromSpinner, mSelectedAccountId,
                accountId -> mSelectedAccountId = accountId);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogFragmentLayout(getDialog());
    }

    /**
     * Builds a new adapter over the given list; in provider mode that is mAdapterData itself.
     */
    private void setupAdapter(List<AWVOptionsModel.AWVOption> allContacts) {
        mAWVOptionAdapter = null;
        mAWVOptionAdapter = new AWVOptionsRecyclerAdapter(getActivity(), allContacts);
        mAWVOPtionsRecyclerView.setAdapter(mAWVOptionAdapter);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mAWVOPtionsRecyclerView);
    }

    /**
     * Checking adds every parent key and each child key. For example, A with children a1 and a2,
     * plus B, gives A, a1, a2, B. Unchecking clears the selection once for each parent, which has
     * the same effect as clearing once. Exceptions from the refresh are swallowed.
     */
    private void setAllChecked(boolean isChecked) {
        if (mAWVOptionAdapter != null && ListUtil.isValidList(mAdapterData)) {
            for (AWVOptionsModel.AWVOption optionParent : mAdapterData) {
                if (isChecked) {
                    mAWVOptionAdapter.addUserToList(optionParent.key);
                } else {
                    mAWVOptionAdapter.clearSelectedMembers();
                }
                // Child keys are only added here; unchecking relies on the clear above.
                if (ListUtil.isValidArrayList(optionParent.children)) {
                    for (AWVOptionsModel.AWVOption option : optionParent.children) {
                        if (isChecked) {
                            mAWVOptionAdapter.addUserToList(option.key);
                        }
                    }
                }
            }
            try {
                mAWVOptionAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }
    }

    private void popBack() {
        popupBackDefault();
    }

    /**
     * Keyboard handling is tied to the bottom button bar so the Send and Cancel buttons react to
     * the keyboard state.
     */
    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }
}
