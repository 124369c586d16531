/*
 * Screen that records a new vital refusal or edits an existing one: the refusal reason, one or
 * more vitals, a time and comments. All form state lives in the AddVitalRefusalDataModel
 * singleton; onCreate seeds it, the spinner, picker and chip callbacks update it, and save copies
 * it into a VitalRefusal. Save hands that object back through setTransferData and pops the screen,
 * while delete hands back null. The delete menu item is shown only when a refusal was passed in
 * for editing.
 */
package fragments.Vitals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Vitals.models.AddVitalRefusalDataModel;
import fragments.Vitals.models.AddVitalsDataModel;
import fragments.Vitals.models.VitalsListItemModel;
import fragments.Vitals.models.VitalsMetaModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.FragmentUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.MultiSearchDialogFragment;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddVitalRefusalFragment extends BaseFragment {

    private static final String KEY_DATA = "key_data";

    private MaterialSpinner mVitalTypeSp;
    private MaterialSpinner mReasonSp;
    private EditText mCommentsEt;
    private EditText mTimeEt;
    private VitalsListItemModel.VitalRefusal mRefusal;

    /**
     * The refusal argument is null for a new entry; onCreate uses that to choose between edit mode
     * and the default time.
     */
    public static AddVitalRefusalFragment newInstance(String dir, VitalsListItemModel.VitalRefusal obj) {
        Bundle bundle = new Bundle();
        Util.putDirKey(bundle, dir);
        bundle.putSerializable(KEY_DATA, obj);
        AddVitalRefusalFragment fragment = new AddVitalRefusalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    private static String mDirection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both branches below run only when arguments exist; without them the model keeps whatever
        // it already holds.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (isValidArgs()) {
            mDirection = getArgDirStr();
            mRefusal = (VitalsListItemModel.VitalRefusal) getSerialize(KEY_DATA);
            if (mRefusal != null) {
                initModelForEdit();
            } else {
                // New refusal: the default time is taken from the date-time already set on
                // AddVitalsDataModel, reformatted with the two patterns shown.
                AddVitalRefusalDataModel.getInstance().time = DateTimeUtil.getFormattedTime("MM/dd/yyyy h:mm a", " HH:mm", AddVitalsDataModel.getInstance().dateTime);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_radiology_result, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.action_delete_result) != null)
            menu.findItem(R.id.action_delete_result).setVisible(mRefusal != null);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_result) {
            // Only an accepted confirmation hands null back and pops; cancelling leaves the screen
            // as it is.
            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete?", i -> {
                if (DialogUtil.isAccept(i)) {
                    setTransferData(null);
                    popupBackDefault();
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the refusal into the model; vitalsList is cleared before the copy so it mirrors the
     * refusal's vitalNames without leftovers from earlier use.
     */
    private void initModelForEdit() {
        AddVitalRefusalDataModel.getInstance().reason = mRefusal.reason;
        AddVitalRefusalDataModel.getInstance().code = mRefusal.code;
        AddVitalRefusalDataModel.getInstance().time = mRefusal.time;
        AddVitalRefusalDataModel.getInstance().vitals = mRefusal.vitals;
        AddVitalRefusalDataModel.getInstance().vitalsList.clear();
        AddVitalRefusalDataModel.getInstance().vitalsList.addAll(mRefusal.vitalNames);
        AddVitalRefusalDataModel.getInstance().comments = mRefusal.comments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_vital_refusal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mVitalTypeSp = SpinnerUtil.getCustomSpinner(getAct(), "Vitals", R.id.spVitalType, true, null);
        mReasonSp = SpinnerUtil.getCustomSpinner(getAct(), "Reason", R.id.spReason, true, null);
        // Comments are limited to 500 characters by the helper, while up to 100 lines may show.
        mCommentsEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, "Comments", R.id.etCommentsLayout, 500, false);
        mTimeEt = Util.getDisableFloatingInput(mAQuery, "Time", R.id.etDateTime, true, null, false);

        mCommentsEt.setMaxLines(100);
        mAQuery.id(R.id.header).gone();

        // The time field is not typed into; tapping it opens a time picker, and the picked text is
        // then re-formatted for display.
        mTimeEt.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(() -> {
                String value = DateTimeUtil.convertTimeFormat(mTimeEt.getText().toString(), true);
                mTimeEt.setText(value);
            });
            DateTimePickerUtil.getInstance().showTimePickerDialog(getAct(), mTimeEt, false, false);
        });

        // Picking a reason writes both its code and its text into the model; validation later
        // tests the code, so a reason only counts once a RefusalReason item has been chosen.
        SpinnerUtil.setSpinnerAdapter(getAct(), mReasonSp, SpinnerUtil.getSpinnerData(VitalsMetaModel.getInstance().response.data.refusalReasons), item -> {
            if (item != null && (item.dataItem instanceof VitalsMetaModel.RefusalReason)) {
                VitalsMetaModel.RefusalReason obj = (VitalsMetaModel.RefusalReason) item.dataItem;
                AddVitalRefusalDataModel.getInstance().code = obj.code;
                AddVitalRefusalDataModel.getInstance().reason = obj.reason;
            }
        });

        setVitalAdapter();

        mAQuery.id(R.id.btnCancel).clicked(v -> popupBackDefault());

        // validateForm also stores the converted time in the model, so obj.time reads the value
        // the user last picked.
        mAQuery.id(R.id.btnSave).clicked(v -> {
            if (validateForm()) {
                VitalsListItemModel.VitalRefusal obj = new VitalsListItemModel.VitalRefusal();
                obj.code = AddVitalRefusalDataModel.getInstance().code;
                obj.reason = AddVitalRefusalDataModel.getInstance().reason;
                obj.comments = TextUtils.getEditTextString(mCommentsEt);
                obj.time = AddVitalRefusalDataModel.getInstance().time;
                // vitals holds only the "key" values of the selected items, while vitalNames is
                // the model's own list object, not a copy.
                obj.vitals = ListUtil.getListByKey(AddVitalRefusalDataModel.getInstance().vitalsList, "key");
                obj.vitalNames = AddVitalRefusalDataModel.getInstance().vitalsList;
                setTransferData(obj);
                popupBackDefault();
            }
        });
        initUI();
    }

    private void setVitalAdapter() {
        // The dialog starts from a copy of the current selection, so the model changes only when a
        // selection is confirmed.
        mVitalTypeSp.setOnClickListener(v -> {
            MultiSearchDialogFragment dialogFragment = MultiSearchDialogFragment.getInstance("Vitals", VitalsMetaModel.getInstance().response.data.vitalTypes, new ArrayList(AddVitalRefusalDataModel.getInstance().vitalsList), false, false, false);
            dialogFragment.isSelectAll = true;
            // Any dialog already showing under the same tag is dismissed first so two cannot
            // stack.
            FragmentUtil.dismissDialogFragment(this, MultiSearchDialogFragment.class.getName());
            dialogFragment.show(getChildFragmentManager(), MultiSearchDialogFragment.class.getName());
            dialogFragment.setSelectionListener((selected, adapterlist) -> {
                String errorMsg = VitalsMetaModel.getInstance().getErrorMessage((ArrayList) selected);
                // The list is cleared before the check, so a selection that fails validation
                // leaves no vitals selected and shows the error instead.
                AddVitalRefusalDataModel.getInstance().vitalsList.clear();
                if (errorMsg == null) {
                    for (Object obj : selected) {
                        AddVitalRefusalDataModel.getInstance().addVital((MetaKeyTitle) obj);
                    }
                } else {
                    showToast(errorMsg);
                }
                populateVitals();
            });
        });
    }

    /**
     * The vital chips are drawn at once, while the reason, time and comment texts are filled in
     * after a 300 ms delay on the UI handler.
     */
    private void initUI() {
        populateVitals();
        mUiHandler.postDelayed(() -> {
            mReasonSp.setText(TextUtils.getValidText(AddVitalRefusalDataModel.getInstance().reason));
            mTimeEt.setText(DateTimeUtil.convertTimeFormat(AddVitalRefusalDataModel.getInstance().time, true));
            mCommentsEt.setText(TextUtils.getValidText(AddVitalRefusalDataModel.getInstance().comments));
        }, 300);
    }

    /**
     * Checks run in order: reason code, then at least one vital, then time, and each failure shows
     * its own toast and stops there.
     */
    private boolean validateForm() {
        if (!TextUtils.isTextValid(AddVitalRefusalDataModel.getInstance().code)) {
            showToast("Please select Refusal Reason");
            return false;
        }
        if (!ListUtil.isValidArrayList(AddVitalRefusalDataModel.getInstance().vitalsList)) {
            showToast("Please select Vital");
            return false;
        }
        // The displayed time is converted back to the stored format before the check, so an empty
        // or unconvertible field fails here.
        AddVitalRefusalDataModel.getInstance().time = DateTimeUtil.convertTimeFormat(TextUtils.getEditTextValue(mTimeEt),false);
        if (!TextUtils.isTextValid(AddVitalRefusalDataModel.getInstance().time)) {
            showToast("Please select Time");
            return false;
        }
        return true;
    }

    /**
     * Redraws the chips from the model's vital titles; tapping a chip's cross removes that vital
     * by title and reinstalls the spinner's click listener.
     */
    private void populateVitals() {
        ArrayList<String> strings = new ArrayList<>();
        strings.addAll(AddVitalRefusalDataModel.getInstance().getVitalTitles());
        FlowLayoutUtil.setTagsWithCross(getAct(), (FlowLayout) mAQuery.id(R.id.flowlayout).getView(), strings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = (String) v.getTag();
                AddVitalRefusalDataModel.getInstance().removeVital(title);
                setVitalAdapter();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input stays off for the picker-driven fields and is turned on only for the
        // free-text comments field.
        disableSpeechViewDelay(mReasonSp, mTimeEt, mVitalTypeSp);
        enableSpeechViewDelay(mCommentsEt);

        setTitleBarBelowText("Record Refusal");
    }

    @Override
    public void onStop() {
        super.onStop();
        // The speech session is closed both when the screen stops and when its view is destroyed.
        NuanceUtil.getInstance().close();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean show) {
        mAQuery.id(R.id.llBottomButtons).visibility(show ? View.GONE : View.VISIBLE);
    }
}
