/*
 * Family-income tab of the patient enrollment wizard: it lists the income entries held by the
 * PatFamilyIncomeModel singleton, lets the user add or edit one in a dialog, and shows the total
 * family members and total family income. Saving the dialog either changes the entry passed in or
 * adds a new one to the singleton, then rebuilds or refreshes the list and asks
 * PatientEnrollmentUtil for a server-calculated total. When the total arrives it is written here
 * and, if the parent is PatFamilyIncomePagerFragment, in the parent's header too. The dialog's
 * period choice is kept in the field mPeriodSlug, which the spinner callbacks write and the Save
 * handler reads.
 */
package fragments.PatientEnrollment.fragments.familyIncome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.cottacush.android.currencyedittext.CurrencyEditText;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.Demographic.models.insurances.InsUtilModel;
import fragments.PatientEnrollment.CovidConsents.models.TotalFamilyIncomeCountModel;
import fragments.PatientEnrollment.fragments.familyIncome.adapters.PatFamilyRvAdapter;
import fragments.PatientEnrollment.fragments.familyIncome.models.IncomeData;
import fragments.PatientEnrollment.fragments.familyIncome.models.PatFamilyIncomeModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeData;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyIncomeListModel;
import fragments.PatientEnrollment.models.PatEnrollmentFamilyListModel;
import fragments.PatientEnrollment.models.TempPatIncomeForRv;
import fragments.PatientEnrollment.utils.PatientEnrollmentUtil;
import fragments.Patients.models.PatMetaModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class PatFamilyIncomeListFragment extends CCMWizardBaseFragment implements View.OnClickListener {

    private static final String TAG = "PatFamilyIncomeListFragment::: ";

    Map<String, ItemViewHolder> holderMap = new HashMap();
    RecyclerView mRecyclerView;
    private RecyclerViewAdapter<TempPatIncomeForRv> mRecyclerAdapter;
    private PatFamilyRvAdapter mPatFamilyRvAdapter;
    private MaterialSpinner mSpPeriod, mSpVerification;
    private EditText mEtMemberCount, mEtTotalIncome, mEtEffectiveFrom, mEtVerificationDate, mEtEffectiveTo;
    /**
     * Id of the period picked in the income dialog; Save refuses the entry while it is not valid
     * text. As a field it keeps its value from one dialog to the next unless the spinner's clear
     * action resets it to NONE.
     */
    private String mPeriodSlug = NONE;
    private TextView tvMembers, mtvTotalFamilyIncome;
    private SwitchCompat mSwitchGrossIncome;
    private boolean isGrossChecked = false;

    public PatFamilyIncomeListFragment() {
        // Required empty public constructor
    }

    public static PatFamilyIncomeListFragment newInstance() {
        return new PatFamilyIncomeListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_family_income_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        initViews();
    }

    private void initViews() {
        tvMembers = getTV(mAQuery, R.id.tvMembersCount);
        mtvTotalFamilyIncome = getTV(mAQuery, R.id.tv_total_income);
        // The recycler comes paired with an empty view, whose text is then set from NONE.
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        mSwitchGrossIncome = (SwitchCompat) mAQuery.id(R.id.switch_gross_income).getView();
        mSwitchGrossIncome.setChecked(true);
        // The model's grossIncome flag starts true to match the switch, and the listener below
        // snaps any toggle back to checked, so the flag and the switch stay in step.
        getAddModel().grossIncome = true;
        // The gross income switch is always kept on
        mSwitchGrossIncome.setOnCheckedChangeListener((buttonView, isChecked) -> mSwitchGrossIncome.setChecked(true));

        mSpVerification = SpinnerUtil.getCustomSpinner(getAct(), "Source of Verification", R.id.sp_verification, false, null);
        mEtVerificationDate = Util.getDisableFloatingInput(mAQuery, "Verification Date", R.id.et_verification_date, false, null, false);
        Util.setOnClickForDisabledViews(mAQuery, R.id.et_verification_date, view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEtVerificationDate, false, false));
        // A picked verification source goes straight into the shared model, with no separate save
        // step; the cast assumes each spinner item wraps an InsUtilModel.Data.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpVerification, SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.verificationSource),
                item -> getAddModel().verificationSource = (InsUtilModel.Data) item.dataItem);

        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(view -> showIncomeDialog(null));

        // Shows the cached total or zero at once, then asks for a new calculation if any income
        // entries exist.
        loadTotalIncome(false);
        setRvAdapter();
    }

    /**
     * Builds a new adapter over the singleton's income list and recomputes the member count;
     * showIncomeDialog calls it after adding an entry so both the rows and the count show the
     * addition.
     */
    private void setRvAdapter() {
        mPatFamilyRvAdapter = new PatFamilyRvAdapter(getAct(), PatFamilyIncomeModel.getInstance().getDataList());
        setMembersCount(getFamilyMemberCount() + NONE);
        mRecyclerView.setAdapter(mPatFamilyRvAdapter);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        // Each row carries its IncomeData as the view tag, which is handed to the dialog so the
        // entry is edited rather than a new one added.
        mPatFamilyRvAdapter.setOnItemClickListener(view -> showIncomeDialog((IncomeData) view.getTag()));
    }

    /**
     * Adds the number of listed family members to the memberCount of every income entry, each read
     * as an integer. Example: 2 family members and entries with memberCount "1" and "3" give 2 + 1
     * + 3 = 6.
     */
    private int getFamilyMemberCount() {
        int total = ListUtil.getListSize(PatEnrollmentFamilyListModel.getInstance().data);
        ArrayList<IncomeData> incomeList = PatFamilyIncomeModel.getInstance().getDataList();
        if (ListUtil.isValidList(incomeList)) {
            for (IncomeData incomeData : incomeList)
                total = total + TextUtils.getIntegerValue(incomeData.memberCount);
        }
        return total;
    }

    /**
     * Clears the income list model, then either records the gross flag or copies every
     * PatEnrollmentFamilyIncomeData from each recycler item into that model, and finally pops back
     * and shows a saved toast.
     */
    private void saveDataToModel() {
        PatEnrollmentFamilyIncomeListModel.getInstance().onClearData();

        if (isGrossChecked) {
            getAddModel().grossIncome = isGrossChecked;
        } else if (ListUtil.isValidList(mRecyclerAdapter.getDataItems())) {
            for (TempPatIncomeForRv incomeData : mRecyclerAdapter.getDataItems()) {
                if (ListUtil.isValidList(incomeData.dataList)) {
                    for (PatEnrollmentFamilyIncomeData data : incomeData.dataList) {
                        PatEnrollmentFamilyIncomeListModel.getInstance().data.add(data);
                    }
                }
            }
        }
        popupBack();
        showToast(getString(R.string.saved_successfully));
    }

    private ArrayList<SpinnerItem> getPeriodData() {
        return SpinnerUtil.getSpinnerData(PatMetaModel.getInstance().response.data.incomePeriod);
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        handleKeyboard(isShow, R.id.llBottomButtons);
    }

    /**
     * A null argument opens the dialog to add an entry; a non-null one pre-fills the fields and
     * makes Save change that entry's fields.
     */
    private void showIncomeDialog(IncomeData data) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getAct());
        LayoutInflater factory = getAct().getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_add_income_dialog, null);
        alert.setView(view);

        Dialog dialog = alert.create();
        AQuery aQuery = new AQuery(getAct(), view);

        EditText etMemberCount = Util.getNumberFloatingInput(aQuery, getStr(R.string.member_count), R.id.et_member_count, 0, false);
        CurrencyEditText etIncome = Util.getCurrencyFloatingInput(aQuery, getStr(R.string.income), R.id.et_income, 0, true);
        EditText etEffectiveFrom = Util.getDisableFloatingInput(aQuery, getStr(R.string.effective_from), R.id.et_effective_from, true, null, false);
        EditText etEffectiveTo = Util.getDisableFloatingInput(aQuery, getStr(R.string.effective_to), R.id.et_effective_to, false, null, true);
        EditText etEmp = Util.getFloatingLabelInput(aQuery, getStr(R.string.employer), R.id.et_employer, 0, false);

        Util.setOnClickForDisabledViews(aQuery, R.id.et_effective_from, view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etEffectiveFrom, false, false));
        Util.setOnClickForDisabledViews(aQuery, R.id.et_effective_to, view1 -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etEffectiveTo, false, false));

        // Clearing the period spinner resets mPeriodSlug, so the Save check below fails until a
        // period is picked again.
        MaterialSpinner sp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, getStr(R.string.period), R.id.sp_period, true, () -> mPeriodSlug = NONE);
        // A pick without a data item leaves mPeriodSlug as it was.
        SpinnerUtil.setSpinnerAdapter(getActivity(), sp, getPeriodData(), item -> {
            InsUtilModel.Data data1 = (InsUtilModel.Data) item.dataItem;
            if (null != data1) {
                mPeriodSlug = data1.id;
            }
        });

        aQuery.id(R.id.btnCancel).clicked(view1 -> {
            KeyBoardUtil.hideKeyboard(etEmp);
            if (null != dialog)
                dialog.dismiss();
        });

        // Checks run in order: period, income, effective-from date, and then, only when an
        // effective-to date is filled in, that the from date is not after it. The first failure
        // shows a toast and returns with the dialog still open.
        aQuery.id(R.id.btnSave).clicked(view1 -> {
            if (!TextUtils.isTextValid(mPeriodSlug)) {
                showToast(getStr(R.string.invalid_period));
                return;
            }
            if (!TextUtils.isTextValid(etIncome.getNumericValue() + NONE)) {
                showToast(getStr(R.string.invalid_income));
                return;
            }
            if (!TextUtils.isTextValid(TextUtils.getFieldText(etEffectiveFrom))) {
                showToast(getStr(R.string.invalid_effectice_from_date));
                return;
            }
            // The effective-to date is optional; the order check runs only when it has text.
            if (TextUtils.isTextValid(TextUtils.getFieldText(etEffectiveTo))) {
                if (DateTimeUtil.isStartDateGreater(etEffectiveFrom, etEffectiveTo)) {
                    showToast(getStr(R.string.effecttive_date_less_than_effective_to_msg));
                    return;
                }
            }

            // Editing changes fields on the object that came from the row, so the adapter only
            // needs a notify. Adding puts a new object into the singleton and rebuilds the
            // adapter, which also refreshes the member count.
            if (data != null) {
                data.period = TextUtils.getValidText(mPeriodSlug);
                data.income = etIncome.getNumericValue() + NONE;
                // Dates are stored in server format and read back through the getters when the
                // dialog is pre-filled.
                data.setEffectiveFrom(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(etEffectiveFrom)));
                data.setEffectiveTo(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(etEffectiveTo)));
                data.employer = TextUtils.getFieldText(etEmp);
                data.memberCount = TextUtils.getFieldText(etMemberCount);
                if (mPatFamilyRvAdapter != null)
                    mPatFamilyRvAdapter.notifyDataSetChanged();
            } else {
                IncomeData data1 = new IncomeData();
                data1.period = TextUtils.getValidText(mPeriodSlug);
                data1.income = etIncome.getNumericValue() + NONE;
                data1.setEffectiveFrom(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(etEffectiveFrom)));
                data1.setEffectiveTo(DateTimeUtil.getServerDateFormat(TextUtils.getFieldText(etEffectiveTo)));
                data1.employer = TextUtils.getFieldText(etEmp);
                data1.memberCount = TextUtils.getFieldText(etMemberCount);
                PatFamilyIncomeModel.getInstance().addIncomeData(data1);
                setRvAdapter();
            }

            KeyBoardUtil.hideKeyboard(etEmp);
            if (dialog != null)
                dialog.dismiss();

            // Runs after every accepted save, so the shown total follows the changed list.
            loadTotalIncome(true);
        });

        if (data != null) {
            etMemberCount.setText(data.memberCount);
            etIncome.setText(data.income);
            // The period spinner is set by looking up the stored id in the metadata; if the lookup
            // returns null, the spinner is left unset.
            InsUtilModel.Data periodData = PatMetaModel.getInstance().getPeriodById(data.period);
            if (periodData != null)
                SpinnerUtil.setSpinnerDefaultData(sp, TextUtils.getValidText(periodData.toString()));

            etEffectiveFrom.setText(data.getEffectiveFrom());
            etEffectiveTo.setText(data.getEffectiveTo());
            etEmp.setText(data.employer);
        }

        dialog.setCanceledOnTouchOutside(true);
        DialogUtil.show(dialog, getAct());
    }

    /**
     * Shows the cached total, or zero, right away. If the income list has entries, it sends a copy
     * of the list for calculation and, on success, shows the new total here and in the parent
     * pager's header. An empty list clears the cached total and shows "0".
     */
    private void loadTotalIncome(boolean isTempData) {
        if (TotalFamilyIncomeCountModel.getInstance().isValidIncome())
            setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
        else
            setTotalIncomeText(Util.getCurrencyFormat("0"));

        ArrayList<IncomeData> list = new ArrayList<>(PatFamilyIncomeModel.getInstance().getDataList());
        if (ListUtil.isValidList(list)) {
            PatientEnrollmentUtil.getInstance().getCalculatedTotalIncome(getAct(),
                    PatFamilyIncomeModel.getInstance().getJsonObjectFromIncomeList(list), false, success -> {
                        if (success) {
                            setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                            // The step's own total, above the tabs, reads the same sources.
                            if (getParentFragment() instanceof PatFamilyIncomePagerFragment)
                                ((PatFamilyIncomePagerFragment) getParentFragment()).setTotalIncomeText(TotalFamilyIncomeCountModel.getInstance().getTotalIncome());
                        }
                    });
        } else {
            TotalFamilyIncomeCountModel.getInstance().onClearData();
            setTotalIncomeText("0");
        }
    }

    /**
     * Renders the label and the currency-formatted amount in different fonts in one text view.
     */
    private void setTotalIncomeText(String totalIncome) {
        mtvTotalFamilyIncome.setText(TextUtils.getDifferentFontText(getStr(R.string.total_family_income) + COLON_SPACE,
                Util.getCurrencyFormat(totalIncome)));
    }

    @Override
    public void onClick(View view) {

    }

    private PatFamilyIncomeModel getAddModel() {
        return PatFamilyIncomeModel.getInstance();
    }

    /**
     * Same label-plus-value format as the total income line, for the member count.
     */
    private void setMembersCount(String memCount) {
        tvMembers.setText(TextUtils.getDifferentFontText(getStr(R.string.total_family_members) + COLON_SPACE, memCount + NONE));
    }

    /**
     * Back presses go to the enrollment wizard when one exists, so the whole wizard handles
     * navigation, not this tab alone.
     */
    @Override
    public void onCustomBackPress() {
        if (PatientEnrollmentUtil.getPatEnrWizardInstance() != null) {
            PatientEnrollmentUtil.getPatEnrWizardInstance().onCustomBackPress();
        } else
            super.onCustomBackPress();
    }

    /**
     * Holds the views of an income row, looked up once by id from the row layout.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView tvName, tvIncome, tvPeriod;
        TextView tvEffective;
        ImageView imgAddIncome;
        LinearLayout llIncomeItems;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.rowView = itemView;
            this.tvName = ListItemUtil.getTV(rowView, R.id.tvName);
            this.tvIncome = ListItemUtil.getTV(rowView, R.id.tvIncome);
            this.tvPeriod = ListItemUtil.getTV(rowView, R.id.tvPeriod);
            this.tvEffective = ListItemUtil.getTV(rowView, R.id.tvEffective);
            this.imgAddIncome = ListItemUtil.getImgV(rowView, R.id.img_add_income);
            this.llIncomeItems = ListItemUtil.getLinearLayout(rowView, R.id.ll_income_items);
        }
    }
}
