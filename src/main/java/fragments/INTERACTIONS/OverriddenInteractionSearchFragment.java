/*
 * Screen for filtering overridden interaction records by a from/to date range and an interaction
 * type, backed by the shared OverriddenInteractionSearchModel singleton. When its view is created
 * it builds the type spinner and two date fields, attaches date pickers to them, and then fills
 * them from the model so earlier criteria show again. Picking a type writes to the model at once,
 * but dates are copied in only when Search is pressed. Search then checks the range, notifies the
 * listener and leaves the screen. Cancel leaves without saving dates, and the reset menu item
 * empties the date fields.
 */
package fragments.INTERACTIONS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.INTERACTIONS.model.InteractionSettingModel;
import fragments.INTERACTIONS.model.OverriddenInteractionSearchModel;

import java.util.Objects;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class OverriddenInteractionSearchFragment extends BaseFragment implements View.OnClickListener {


    private EditText mFromDateEt, mToDateEt;
    private MaterialSpinner mTypeSp;
    /**
     * Callback told when a search is confirmed; it lives only in this field, not in the arguments
     * Bundle, so an instance the framework recreates has it null, which is why onClick checks it
     * before use.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;

    public static OverriddenInteractionSearchFragment getInstance(CaseSearchDoneListener caseSearchDoneListener) {
        OverriddenInteractionSearchFragment fragment = new OverriddenInteractionSearchFragment();
        // An empty Bundle is attached so the fragment still carries arguments; all criteria reach
        // this screen through the search model singleton instead.
        fragment.setArguments(new Bundle());
        fragment.mCaseSearchDoneListener = caseSearchDoneListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overridden_alert_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is inherited from BaseFragment and must be bound to this view before initViews,
        // which finds the spinner, date layouts and buttons through it.
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        // Must run after initViews because it attaches listeners to the EditTexts created there
        // and fills them.
        populateDefaultData();
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Search Criteria");
    }

    @Override
    public void onDestroyView() {
        // Removes the subtitle set in onStart before the view is torn down.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only this screen's search menu is shown, not items left by
        // the host.
        menu.clear();
        inflater.inflate(R.menu.task_and_alert_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset_fields) {
            clearData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initViews() {

        mTypeSp = SpinnerUtil.getCustomSpinner(Objects.requireNonNull(getActivity()), "Interaction Type", R.id.sp_type, false, null);
        // Selecting an item stores its InteractionType in the search model immediately, so the
        // choice stays there even if the user then presses Cancel; the entries come from a freshly
        // rebuilt list with All first.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mTypeSp, SpinnerUtil.getSpinnerData(InteractionSettingModel.getInstance().getInteractionTypeList()), item -> OverriddenInteractionSearchModel.getInstance().interactionType = (InteractionSettingModel.InteractionType) item.dataItem);

        //Date
        mFromDateEt = Util.getDisableFloatingInputFromLayout(mAQuery, "From", R.id.edit_from_date, R.id.et_date, () -> resetEdtText(mFromDateEt));
        mToDateEt = Util.getDisableFloatingInputFromLayout(mAQuery, "To", R.id.edit_to_date, R.id.et_date, () -> resetEdtText(mToDateEt));


        ((AQuery) mAQuery.id(R.id.btnSave).text("Search")).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
    }


    private void resetEdtText(EditText et) {
        et.setText("");
    }


    private void populateDefaultData() {
        showDatePickerDialog(mFromDateEt, mToDateEt);
        populateSelectedData();

    }

    private void showDatePickerDialog(EditText... editTexts) {
        // Each lambda captures its own loop variable, so every field opens a picker that writes
        // back into that same field.
        for (EditText et : editTexts)
            et.setOnClickListener((view) -> {
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), et, false, false);
            });
    }

    private void populateSelectedData() {
        // Passing false returns the stored text unchanged instead of converting it with
        // DateTimeUtil.getServerDate, so the fields show what was entered or picked before.
        mFromDateEt.setText(OverriddenInteractionSearchModel.getInstance().getDateFrom(false));
        mToDateEt.setText(OverriddenInteractionSearchModel.getInstance().getDateTo(false));
        // The spinner is preset only when a type with a valid key is already stored; otherwise it
        // keeps its initial state.
        if (OverriddenInteractionSearchModel.getInstance().interactionType != null && TextUtils.isTextValid(OverriddenInteractionSearchModel.getInstance().interactionType.key))
            SpinnerUtil.setSpinnerDefaultData(mTypeSp, OverriddenInteractionSearchModel.getInstance().interactionType.toString());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // Dates and isAdvanceSearch are written before the range check, so a rejected
                // range still leaves them in the model.
                saveDataIntoModel();
                // On a failed range check the screen stays open, focus moves to the From field,
                // and the listener is not called.
                if (DateTimeUtil.isStartDateGreater(mFromDateEt, mToDateEt)) {
                    showToast("To date must be greater than From date");
                    requestFocus(mFromDateEt);
                    return;
                }
                if (mCaseSearchDoneListener != null)
                    mCaseSearchDoneListener.onSearchDoneEvent();
                // The screen closes only after the listener has been told.
                onCustomBackPress();
                break;
            case R.id.btnCancel:
                // Cancel closes without saving the dates, but a type picked in the spinner is
                // already in the model.
                onCustomBackPress();
                break;
        }
    }

    private void saveDataIntoModel() {
        // Appending an empty string turns the Editable into a String.
        OverriddenInteractionSearchModel.getInstance().dateFrom = mFromDateEt.getText() + "";
        OverriddenInteractionSearchModel.getInstance().dateTo = mToDateEt.getText() + "";
        OverriddenInteractionSearchModel.getInstance().isAdvanceSearch = true;
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }


    private void clearData() {
        clearFields();
    }

    private void clearFields() {
        // Only the date fields are emptied; the spinner is set back to the type still held in the
        // model, so the reset item does not clear the type choice.
        TextUtils.clrEt(mFromDateEt, mToDateEt);
        if (OverriddenInteractionSearchModel.getInstance().interactionType != null)
            SpinnerUtil.setSpinnerDefaultData(mTypeSp, OverriddenInteractionSearchModel.getInstance().interactionType.toString());
    }
}
