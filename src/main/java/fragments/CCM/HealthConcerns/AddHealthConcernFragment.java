/*
 * Adds or edits one health concern record, made of a date, a health status and a list of concerns,
 * and sends it through HealthConcernService. The concern list lives in the ConcernModel singleton:
 * AddConcernDialogFragment writes to it, setConcernList draws it, and clearFields empties it when
 * leaving. On Save the inputs are validated, copied into the AddHealthConcernModel singleton and
 * sent after a confirmation, and the result returns through addHealthConcernCallback. A record
 * passed to newInstance switches the screen into edit mode. Edit mode prefills the fields, shows
 * Delete, and compares inputs with the stored values to decide whether leaving needs a discard
 * prompt.
 */
package fragments.CCM.HealthConcerns;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.HealthConcerns.HealthService.HealthConcernService;
import fragments.CCM.HealthConcerns.models.AddHealthConcernModel;
import fragments.CCM.HealthConcerns.models.ConcernDataModel;
import fragments.CCM.HealthConcerns.models.ConcernModel;
import fragments.CCM.HealthConcerns.models.HealthConcerns;
import fragments.CCM.HealthConcerns.models.HealthStatus;
import fragments.CCM.HealthConcerns.models.HealthStatusListModel;
import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;

import interfaces.OnDoneListener;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddHealthConcernFragment extends BaseFragment {

    private EditText mDateEt;
    private MaterialSpinner mHealthSp;
    private RecyclerView mConcernsRv;
    private String mHealthStatus = "";

    private HealthConcernService mHealthService;
    private HealthConcerns mHealthConcerns;
    private ListCrossViewAdapter mListCrossViewAdapter;

    /**
     * Direction from the caller; addHealthConcernCallback uses it to tell whether the screen was
     * opened from a provider note.
     */
    private String mDirection = NONE;
    /**
     * Encounter id, sent only with the delete request.
     */
    private String mEncId = NONE;

    public AddHealthConcernFragment() {

    }

    /**
     * contact is the record to edit, or null to create one; direction and encId go under their own
     * keys and are read back in onCreate.
     */
    public static AddHealthConcernFragment newInstance(HealthConcerns contact, String direction, String encId) {
        AddHealthConcernFragment fragment = new AddHealthConcernFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key", contact);
        bundle.putString("directionKey", direction);
        bundle.putString("encounter_id", encId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mHealthConcerns = (HealthConcerns) getSerialize("key");
            mDirection = getArgStr("directionKey");
            mEncId = getArgStr("encounter_id");
        }

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mHealthService = new HealthConcernService(getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(isUpdate() ? "Edit Health Concern" : "Add Health Concern");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_health_concern, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
        }
        initViews();
        // Posting defers the prefill and date-picker wiring until initViews has returned and the
        // current message has finished.
        mUiHandler.post(this::populateDefaultData);
    }

    protected void initViews() {
        if (mAQuery == null) return;

        mConcernsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        if (isValidAct()) {
            mHealthSp = getSpinner("Health Status", R.id.sp_health_status, true, null);
        }
        mDateEt = Util.getDisableFloatingInput(mAQuery, "Date", R.id.et_date, true, null, false);
        // A new record starts with today's date; populateDefaultData replaces it with the stored
        // date in edit mode.
        mDateEt.setText(DateTimeUtil.getCurrentDate(true));

        ((AQuery) mAQuery.id(R.id.listHeaderTv)).text(TextUtils.getTextWithRedStar("Concerns"));

        // Delete is only offered for an existing record; otherwise the third button is hidden.
        if (isUpdate()) {
            ((AQuery) mAQuery.id(R.id.btnThree).text(getString(R.string.delete))).
                    clicked(view -> delHealthConcern());
        } else {
            ((AQuery) mAQuery.id(R.id.btnThree)).visibility(View.GONE);
        }

        ((AQuery) mAQuery.id(R.id.btnSave).text("Save")).clicked(view -> addHealthConcern());
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(view -> onCustomBackPress());

        TextUtils.isValidValues(AddTaskDataModel.getInstance().id);

        ((AQuery) mAQuery.id(R.id.addPlusImgV)).clicked(view -> {
            // A null concern with direction "0" opens the dialog in add mode, so its Save appends
            // to the shared list.
            AddConcernDialogFragment dialogFragment = AddConcernDialogFragment.getInstance(null, "0");
            dialogFragment.setDoneListener(mDialogDoneListener);
            dialogFragment.show(getChildFragmentManager(), AddConcernDialogFragment.class.getName());
        });

        setConcernList();
    }

    /**
     * Run by the dialog after each save to rebuild the list from the shared model; as a field
     * initializer it is set before any view code runs.
     */
    private final OnDoneListener mDialogDoneListener = this::setConcernList;

    /**
     * Runs on first layout and after every dialog save. In edit mode the shared list is pointed at
     * the record's own concerns list, so both names refer to one list and every add, replace or
     * removal changes the record's concerns too. With no concerns or no activity, no new adapter
     * is set.
     */
    public void setConcernList() {
        mConcernsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        if (mConcernsRv != null) {
            mConcernsRv.setVisibility(View.VISIBLE);

            if (isUpdate() && mHealthConcerns.isValidConcern()) {
                ConcernModel.getInstance().concernList = mHealthConcerns.concerns;
            }

            if (ListUtil.isValidArrayList(ConcernModel.getInstance().concernList) && isValidAct()) {
                // Tapping an item's cross removes that concern from the shared list.
                mListCrossViewAdapter = new ListCrossViewAdapter(getAct(), HealthUtil.getConcernListData(ConcernModel.getInstance().concernList), v -> {
                    ConcernDataModel.Concern concern = (ConcernDataModel.Concern) v.dataItem;
                    ConcernModel.getInstance().concernList.remove(concern);
                });

                if (mConcernsRv != null) {
                    mConcernsRv.setAdapter(null);
                    mConcernsRv.setAdapter(mListCrossViewAdapter);
                    RecyclerViewUtil.setRecyclerSetting(getAct(), mConcernsRv);
                }

                // On Concern Item Click
                mListCrossViewAdapter.setRadiologyItemClickListener(item -> {
                    // Tapping an item opens the dialog in edit mode with direction "1", so its
                    // Save replaces that item in place.
                    AddConcernDialogFragment dialogFragment = AddConcernDialogFragment.getInstance((ConcernDataModel.Concern) item.dataItem, "1");
                    dialogFragment.setDoneListener(mDialogDoneListener);
                    dialogFragment.show(getChildFragmentManager(), AddConcernDialogFragment.class.getName());
                });
            }
        }
    }

    private void populateDefaultData() {
        if (isValidAct()) {
            final View.OnClickListener clickListener = v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mDateEt, false, true);

            ((AQuery) mAQuery.id(R.id.et_date)).clicked(clickListener);
            mDateEt.setOnClickListener(clickListener);

            // Edit mode shows the stored date and status; mHealthStatus is set directly because
            // Save validates that field, not the spinner text.
            if (isUpdate() && mHealthSp != null && mDateEt != null) {
                mDateEt.setText(DateTimeUtil.getDisplayDate(mHealthConcerns.concernDate));
                mHealthStatus = mHealthConcerns.healthStatus;
                SpinnerUtil.setSpinnerDefaultData(mHealthSp, mHealthStatus);
            }

            if (HealthStatusListModel.getInstance().isValidHealthStatus()) {
                // Each pick stores the chosen HealthStatus's value in mHealthStatus, which Save
                // and isStatusChanged read.
                SpinnerUtil.setSpinnerAdapter(getAct(), mHealthSp, SpinnerUtil.getSpinnerData(HealthStatusListModel.getInstance().response.data.healthStatus), dataItem -> mHealthStatus = ((HealthStatus) dataItem.dataItem).value);
            }
        }
    }

    private void delHealthConcern() {
        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), "Delete", "Are you sure you want to delete this Health Concern?", which -> {
                // Index 0 is the confirming answer of this dialog; any other answer does nothing.
                if (which == 0) {
                    // With no selected patient or no record, NONE is sent in place of the id.
                    mHealthService.delHealthConcern(new CallBack(this, "delHealthConcernCallback"), mSelectedPatient != null ? mSelectedPatient.pid : NONE, isUpdate() ? mHealthConcerns.id : NONE, mEncId, true);
                }
            });
        }
    }

    /**
     * Checks date, then status, then that at least one concern exists, stopping at the first
     * failure with a toast. Example: a filled date and status with an empty concern list shows
     * "Please add at least one Concern" and sends nothing.
     */
    private void addHealthConcern() {

        if (!TextUtils.isTextValid(mDateEt.getText().toString())) {
            showToast("Please select Date");
            return;
        }

        if (!TextUtils.isTextValid(mHealthStatus)) {
            showToast("Please select Health Status");
            return;
        }

        if (!ListUtil.isValidArrayList(ConcernModel.getInstance().concernList)) {
            showToast("Please add at least one Concern");
            return;
        }

        // The model is filled before the confirmation, so it holds the inputs even if the user
        // then declines.
        saveDataIntoModel();

        if (isValidAct()) {
            DialogUtil.showConformationDialog(getAct(), "Save", Constants.SAVE_MSG, which -> {
                if (which == 0) {
                    // call Service
                    mHealthService.addHealthConcern(new CallBack(this, "addHealthConcernCallback"), mSelectedPatient != null ? mSelectedPatient.pid : NONE, isUpdate() ? mHealthConcerns.id : NONE, true);
                }
            });
        }
    }

    /**
     * Stores the response in the AddHealthConcernModel singleton; on a success code it shows the
     * server message, clears the form and leaves the screen. The id handling below runs whether or
     * not the code was a success. Outside a provider note the returned id is reset to NONE. From a
     * provider note the id is passed to EncOpenFormNew to update the open form.
     */
    public void addHealthConcernCallback(Object caller, Object response) {

        AddHealthConcernModel.getInstance().setList((AddHealthConcernModel) response);

        if (ServiceUtil.isValidCode(AddHealthConcernModel.getInstance().response.code)) {
            showToast(AddHealthConcernModel.getInstance().response.message);
            clearFields();
            popupBackDefault();
        }

        if (!EncounterUtil.isFromProviderNote(mDirection) && AddHealthConcernModel.getInstance().isValidData()) {
            AddHealthConcernModel.getInstance().response.data.id = NONE;
        } else if (AddHealthConcernModel.getInstance().isValidData()) {
            EncOpenFormNew.getInstance().updateEditForm(AddHealthConcernModel.getInstance().getId());
        }
    }

    private boolean isUpdate() {
        return mHealthConcerns != null;
    }

    /**
     * Runs only when all three views exist. Emptying the shared concern list matters because the
     * singleton outlives this screen and would otherwise carry concerns into the next add; in edit
     * mode that list is the record's own concerns list, so it is emptied too.
     */
    private void clearFields() {
        if (mDateEt != null && mHealthSp != null && mConcernsRv != null) {
            mDateEt.setText(DateTimeUtil.getCurrentDate(true));
            SpinnerUtil.setSpinnerDefaultData(mHealthSp, NONE);
            mHealthSp.setText(NONE);
            mHealthStatus = NONE;
            mConcernsRv.setVisibility(View.GONE);
            ConcernModel.getInstance().concernList.clear();
        }
    }

    /**
     * On a success code the encounter preview is told the deleted id, then the form is cleared and
     * the screen closed; the server message is shown in every case.
     */
    public void delHealthConcernCallback(Object caller, Object response) {
        GeneralModel generalModel = (GeneralModel) response;
        GeneralModel.getInstance().setList(generalModel);

        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            if (isValidAct()) {
                EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mHealthConcerns.id);
            }
            clearFields();
            popupBackDefault();
        }

        showToast(generalModel.response.message);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Leaving with edits asks to discard first; either way the form, including the shared concern
     * list, is cleared before the base class handles back.
     */
    @Override
    public void onCustomBackPress() {

        if (isInputChanged()) {
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    clearFields();
                    super.onCustomBackPress();
                }
            });
        } else {
            clearFields();
            super.onCustomBackPress();
        }
    }

    /**
     * The model gets a reference to the shared list, not a copy.
     */
    private void saveDataIntoModel() {
        AddHealthConcernModel.getInstance().date = mDateEt.getText().toString();
        AddHealthConcernModel.getInstance().healthStatus = mHealthStatus;
        AddHealthConcernModel.getInstance().concerns = ConcernModel.getInstance().concernList;
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * Any one of the three checks is enough to trigger the discard prompt.
     */
    private boolean isInputChanged() {
        return isDateChanged() || isStatusChanged() || isListChanged();
    }

    /**
     * Edit mode compares the stored date, in display format, with the field, and a stored date
     * that fails isValidDate counts as unchanged. New mode compares the field with today's date,
     * so picking any other day counts as a change.
     */
    private boolean isDateChanged() {
        if (isUpdate()) {
            return mHealthConcerns.isValidDate() && !DateTimeUtil.getDisplayDate(mHealthConcerns.concernDate).equalsIgnoreCase(mDateEt.getText().toString());
        } else {
            return !mDateEt.getText().toString().equalsIgnoreCase(DateTimeUtil.getCurrentDate(true));
        }
    }

    /**
     * In edit mode a missing stored status always counts as a change; otherwise a case-insensitive
     * mismatch does. In add mode any spinner selection counts, even with no other input.
     */
    private boolean isStatusChanged() {
        if (isUpdate()) {
            return !mHealthConcerns.isValidStatus() || !mHealthConcerns.healthStatus.equalsIgnoreCase(mHealthStatus);
        } else {
            return TextUtils.isTextValid(mHealthSp.getSelectedText());
        }
    }

    /**
     * In edit mode, when both lists are valid, only a different count is a change. Otherwise any
     * concern in the shared list counts, so a new record with one added concern returns true.
     */
    private boolean isListChanged() {
        if (isUpdate() && mHealthConcerns.isValidConList() && ConcernModel.getInstance().isValidList()) {
            return mHealthConcerns.concerns.size() != ConcernModel.getInstance().concernList.size();
        } else {
            return ConcernModel.getInstance().isValidList();
        }
    }
}
