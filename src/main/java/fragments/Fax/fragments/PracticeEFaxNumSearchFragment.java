/*
 * Edits the practice eFax search filters kept in the PractEFaxNumSearchModel singleton: fax
 * number, sending users, status and a sent-date range. populateDefaultData loads the form from the
 * model when the view is created, and the spinners and local user list hold the edits. Search
 * writes them back through saveDataIntoModel, sets isAdvanceSearch and leaves, which is the signal
 * PracticeEFaxNumFragment reads to reload its list. Picking a fax number stores its account id and
 * refetches that account's users for the "Sent By" autocomplete. Reset clears both the model and
 * the form without leaving the screen.
 */
package fragments.Fax.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.models.FaxAccountUsersModel;
import fragments.Fax.models.FaxStatusModel;
import fragments.Fax.models.PractEFaxNumSearchModel;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.EFaxListModel;

import java.util.ArrayList;

import models.Provider;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.ProviderSearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class PracticeEFaxNumSearchFragment extends BaseFragment implements View.OnClickListener {

    private MaterialSpinner mFaxNumSp, mFaxStatusSp, mDateSP;
    /**
     * Users picked in the form, kept apart from the model's list until Search is pressed.
     */
    private ArrayList<Provider> mSelectedUserProv = new ArrayList<>();
    /**
     * Order matters: isDateCustom compares against index 3, so "Custom" must stay fourth.
     */
    private ArrayList<String> mDateOptions = new ArrayList<String>() {
        {
            add("Today");
            add("Yesterday");
            add("Last Week");
            add("Custom");
        }
    };
    private String mDateValue;
    private EditText mFromDateET, mToDateET;
    private RecyclerView mUserRV;
    private AutoCompleteTextView mUserAutoTv;
    private EFaxService mEFaxService;
    public PracticeEFaxNumSearchFragment() {
        // Required empty public constructor
    }

    public static PracticeEFaxNumSearchFragment getInstance() {
        PracticeEFaxNumSearchFragment frag = new PracticeEFaxNumSearchFragment();
        return frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.reset_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reset_fields) {
            clearData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The model is cleared first, so the spinner setters below find no saved fax number or status
     * and fall back to no selection. mDateValue is emptied for the same reason before
     * setDateSpData runs.
     */
    private void clearData() {
        PractEFaxNumSearchModel.getInstance().onClearData();
        ListUtil.clearList(mSelectedUserProv);
        mDateValue = "";
        setFaxNumSp();
        setFaxStatusSp();
        setDateSpData();
        mFromDateET.setText(NONE);
        mToDateET.setText(NONE);
        setProviderAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidAct()) {
            mEFaxService = new EFaxService(getAct());

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_practice_efax_num_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            populateDefaultData();

        }
    }

    private void initViews() {
        mFaxNumSp = SpinnerUtil.getCustomSpinner(getAct(), "From Number", R.id.spinner_fax_num, false, null);
        mDateSP = SpinnerUtil.getCustomSpinner(getAct(), "Sent Date", R.id.spinner_date, false, null);
        mFromDateET = Util.getDisableFloatingInputFromLayout(mAQuery, "From", R.id.edit_from_date, R.id.edit_date, () -> mFromDateET.setText(NONE));
        mToDateET = Util.getDisableFloatingInputFromLayout(mAQuery, "To", R.id.edit_to_date, R.id.edit_date, () -> mToDateET.setText(NONE));
        setDateSpData();
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.btnSave).text("Search").clicked(this);

        // Uses the cached fax number list when it has data; otherwise it fetches the list and
        // faxNumListDataCallback fills the spinner.
        if (EFaxListModel.getInstance().isValidData()) {
            setFaxNumSp();
        } else {
            mEFaxService.getEFaxList(new CallBack(this, "faxNumListDataCallback"), true);
        }
        mUserAutoTv = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.auto_users, "Sent By", false);
        mUserRV = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.recycler_users);
        mFaxStatusSp = SpinnerUtil.getCustomSpinner(getAct(), "Status", R.id.spinner_fax_status, false, null);
        setFaxStatusSp();
        // Loads users before any number is chosen; setFaxNumSp reloads them for the selected
        // account.
        getUserData(NONE);
    }

    private void getUserData(String faxAccountId) {
        mEFaxService.getFaxAccountUsers(faxAccountId, new CallBack(this, "getFaxAccountUsersCallback"), true);
    }

    /**
     * The shared users model is replaced on each response, but the autocomplete is refilled only
     * when the code is valid and users are present.
     */
    public void getFaxAccountUsersCallback(Object caller, Object jsonResponse) {
        FaxAccountUsersModel.getInstance().setList((FaxAccountUsersModel) jsonResponse);
        if (ServiceUtil.isValidCode(FaxAccountUsersModel.getInstance().response.code) && FaxAccountUsersModel.getInstance().isValidUserData()) {
            setUserAutoTvData();
        }
    }

    private void setUserAutoTvData() {
        AutoCompleteUtil.setWithLocalData(getAct(), mUserAutoTv, FaxAccountUsersModel.getInstance().response.userList, NONE, object -> {
            Provider model = (Provider) object;
            if (model != null) {
                boolean isAdded = false;
                // Duplicates are matched by provider id. A repeat pick shows a toast and adds
                // nothing, but the input is still cleared and the list redrawn.
                if (!FaxAccountUsersModel.getInstance().isAlreadyAdded(mSelectedUserProv, model.id)) {
                    mSelectedUserProv.add(model.clone());
                    isAdded = true;
                }
                if (!isAdded) {
                    showToast("User already added");
                }
                // The input is cleared 450 ms later through mUiHandler rather than inside the
                // selection callback.
                mUiHandler.postDelayed(() -> mUserAutoTv.setText(NONE), 450);
                setProviderAdapter();
            }

        });
        setProviderAdapter();
    }

    private void setProviderAdapter() {
        ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_users, mUserRV, mSelectedUserProv, null);
    }

    public void faxNumListDataCallback(Object caller, Object jsonResponse) {
        EFaxListModel.getInstance().setList((EFaxListModel) jsonResponse);
        if (ServiceUtil.isValidCode(EFaxListModel.getInstance().response.code)) {
            setFaxNumSp();
        }
    }

    private void setFaxNumSp() {
        // Choosing a number stores the entry's account id in faxNumber and reloads the users for
        // that account.
        SpinnerUtil.setSpinnerAdapter(getAct(), mFaxNumSp, SpinnerUtil.getSpinnerData(EFaxListModel.getInstance().response.data), object -> {
            SpinnerItem cpt = (SpinnerItem) object;
            EFaxListModel.EFaxData model = (EFaxListModel.EFaxData) cpt.dataItem;
            if (model != null) {
                PractEFaxNumSearchModel.getInstance().faxNumber = model.accountId;
                getUserData(model.accountId);
            }
        });

        // The selection is first reset to none, then restored from the saved account id when a
        // matching entry exists, which also reloads that account's users.
        SpinnerUtil.setSpinnerDefaultData(mFaxNumSp, "");
        if (TextUtils.isTextValid(PractEFaxNumSearchModel.getInstance().faxNumber)) {
            EFaxListModel.EFaxData model = EFaxListModel.getInstance().getEFaxDataByACid(PractEFaxNumSearchModel.getInstance().faxNumber);
            if (model != null) {
                SpinnerUtil.setSpinnerDefaultData(mFaxNumSp, model.accountId);
                getUserData(model.accountId);
            }
        }
    }

    private void setFaxStatusSp() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mFaxStatusSp, SpinnerUtil.getSpinnerData(FaxStatusModel.getInstance().getStatusDataList()), object -> {
            SpinnerItem cpt = (SpinnerItem) object;
            FaxStatusModel.StatusData model = (FaxStatusModel.StatusData) cpt.dataItem;
            if (model != null) {
                // The status value is what goes to the model; on restore the matching entry is
                // found by that value and the spinner is selected by its key.
                PractEFaxNumSearchModel.getInstance().faxStatus = model.val;
            }
        });

        SpinnerUtil.setSpinnerDefaultData(mFaxStatusSp, "");
        if (TextUtils.isTextValid(PractEFaxNumSearchModel.getInstance().faxStatus)) {
            FaxStatusModel.StatusData model = FaxStatusModel.getInstance().getStatusByVal(PractEFaxNumSearchModel.getInstance().faxStatus);
            if (model != null) {
                SpinnerUtil.setSpinnerDefaultData(mFaxStatusSp, model.key);
            }
        }
    }

    private void setDateSpData() {
        SpinnerUtil.setSpinnerAdapter(getAct(), mDateSP, SpinnerUtil.getSpinnerDataForString(mDateOptions), object -> {
            // Every date choice records the shown text in mDateValue. Only "Custom" reveals the
            // From and To fields, and both get the same DateTimeUtil.getCurrentDate value.
            mDateValue = mDateSP.getSelectedText();
            setDateVisibility();
        });

        SpinnerUtil.setSpinnerDefaultData(mDateSP, "");
        // Restores the earlier choice only when one was stored; an empty value leaves the spinner
        // unselected.
        if (TextUtils.isTextValid(mDateValue)) SpinnerUtil.setSpinnerDefaultData(mDateSP, mDateValue);
    }

    private void setDateVisibility() {
        if (isDateCustom()) {
            showView(mAQuery, R.id.edit_date);
            String date = DateTimeUtil.getCurrentDate(true);
            mToDateET.setText(date);
            mFromDateET.setText(date);

        } else {
            goneView(mAQuery, R.id.edit_date);
        }
    }

    private boolean isDateCustom() {
        return TextUtils.areTwoStringEqual(mDateSP.getSelectedText(), mDateOptions.get(3));
    }


    private void showDatePickerDialog(EditText... editText) {
        for (EditText date : editText
        ) {
            date.setOnClickListener(v -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), date, false, false);

            });
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            saveDataIntoModel();
            // saveDataIntoModel has already run at this point. The form stays open, with focus on
            // From, only when isStartDateGreater reports From later than To.
            if (DateTimeUtil.isStartDateGreater(mFromDateET, mToDateET)) {
                showToast("To date must be greater than From date");
                requestFocus(mFromDateET);
                return;
            }
            onCustomBackPress();
        }
    }

    private void populateDefaultData() {
        showDatePickerDialog(mToDateET, mFromDateET);
        // Users and dates come back from the model. setDateSpinner also sets mDateValue, so a
        // later Search keeps the saved date option even if the spinner is never touched.
        mSelectedUserProv.addAll(ProviderUtil.getClonedProvider(PractEFaxNumSearchModel.getInstance().usersList));
        setDateSpinner(PractEFaxNumSearchModel.getInstance().dateValue);
        mToDateET.setText(PractEFaxNumSearchModel.getInstance().dateTo);
        mFromDateET.setText(PractEFaxNumSearchModel.getInstance().dateFrom);
        setProviderAdapter();

    }

    private void setDateSpinner(String date) {
        // A value that isValidValues rejects becomes "", which means no date option is selected.
        if (!TextUtils.isValidValues(date)) {
            date = "";
        }
        mDateValue = date;
        SpinnerUtil.setSpinnerDefaultData(mDateSP, date);
    }

    private void saveDataIntoModel() {
        // The model's user list is emptied first, so removing every user in the form also clears
        // it in the model.
        ListUtil.clearList(PractEFaxNumSearchModel.getInstance().usersList);
        if (ListUtil.isValidList(mSelectedUserProv)) {
            PractEFaxNumSearchModel.getInstance().usersList.addAll(ProviderUtil.getClonedProvider(mSelectedUserProv));
        }
        PractEFaxNumSearchModel.getInstance().dateValue = mDateValue;
        // From and To are saved only for the "Custom" option; any other choice stores empty dates.
        PractEFaxNumSearchModel.getInstance().dateFrom = isDateCustom() ? "" + mFromDateET.getText() : "";
        PractEFaxNumSearchModel.getInstance().dateTo = isDateCustom() ? "" + mToDateET.getText() : "";
        // This flag makes PracticeEFaxNumFragment rebuild its filter text and reload from page 1
        // the next time its view is created.
        PractEFaxNumSearchModel.getInstance().isAdvanceSearch = true;

    }

    @Override
    public void showHideKeyboard(boolean isShowKeyboard) {
        handleKeyboard(isShowKeyboard, R.id.llBottomButtons);

    }
}
