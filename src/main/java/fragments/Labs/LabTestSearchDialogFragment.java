/*
 * Shows a dialog where the user searches the lab tests (observations) offered by one lab and picks
 * one for a lab order. newInstance puts the lab into the fragment arguments, and onCreate reads it
 * back. onCreateDialog inflates the layout, and initViews wires an autocomplete field whose
 * adapter fetches results from a URL built from the lab's ppid and the patient pid. Parsed results
 * go into the RecyclerView instead of the dropdown. Tapping a row may first ask for confirmation
 * if the patient refused the test; the test is then added to the shared AddLabOrderDataModel, the
 * listener is told, and the dialog closes.
 */
package fragments.Labs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.Labs.AddLabOrderDataModel;
import models.Labs.LabObservation;
import models.Labs.LabSettingsModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class LabTestSearchDialogFragment extends DialogFragmentBase {

    private RecyclerView mTestsRecycler;
    private AutoCompleteTextView mAutoTestSearch;
    /**
     * Optional; handleItemSelected skips the notification when it is null, so set it through
     * setEducationSelectedListener before showing the dialog.
     */
    private OnLabTestSelectionListener mOnTestSelectionListener;
    private LabSettingsModel.Lab mSelectedRadiology;
    private static final String KEY_LAB_ORDER = "keyLabOrder";

    public void setEducationSelectedListener(OnLabTestSelectionListener onItemSelectedListener){
        mOnTestSelectionListener = onItemSelectedListener;
    }

    /**
     * The lab travels in the arguments Bundle, so it must be Serializable, and the framework
     * restores it if the fragment is recreated.
     */
    public static LabTestSearchDialogFragment newInstance(LabSettingsModel.Lab radiology) {
        LabTestSearchDialogFragment f = new LabTestSearchDialogFragment();
        Bundle bundel = new Bundle();
        bundel.putSerializable(KEY_LAB_ORDER, radiology);
        f.setArguments(bundel);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // onCreate runs before onCreateDialog, so the lab is set before setUpAutoComplete reads
        // its ppid to build the search URL.
        mSelectedRadiology = (LabSettingsModel.Lab) getArguments().getSerializable(KEY_LAB_ORDER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getAct());
        LayoutInflater li = getAct().getLayoutInflater();
        View promptsView = li.inflate(R.layout.lab_test_search_dialog, null);
        alertDialogBuilder.setView(promptsView);

        Dialog dialog = alertDialogBuilder.create();
        mAQuery = new AQuery(getAct(), promptsView);
        initViews(promptsView);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The dialog uses the full screen width and 80 percent of the screen height. This is set
        // in onStart, once the dialog's window exists.
        int width = ViewScaler.sScreenWidth;
        int height = new ViewScaler(getActivity()).getPixelsFromPercentageOfHeight(80.0f);
        getDialog().getWindow().setLayout(width, height);
        // Back presses and outside touches do not close the dialog; only the Cancel button or
        // choosing a test does.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void initViews(View promptsView) {
        mAQuery = new AQuery(getActivity(), promptsView);

        mAutoTestSearch = AutoCompleteUtil.getFloatingAutoCompleteTvNoFocus(mAQuery,
                R.id.auto_lab_test_search, "Search", false);

        mTestsRecycler = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

        // There is no Save step, because tapping a result row already commits the choice.
        goneView(R.id.btnSave);

        getBtn(R.id.btnCancel).setOnClickListener(v -> cancelDialog());
        getBtn(R.id.btnCancel).setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);

        setUpAutoComplete();

        // Text shorter than three characters clears the list, and setRecyclerAdapter(null) then
        // shows the "type 3 characters" hint. Longer text waits for the adapter's callback to fill
        // the list.
        mAutoTestSearch.addTextChangedListener(
                new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() < 3) {
                            setRecyclerAdapter(null);
                        }
                    }
                }
        );

        // Waits 450 ms before focusing and opening the keyboard. The isNotValidAct check stops it
        // from touching views once the activity is gone.
        mUiHandler.postDelayed(() -> {
            if (isNotValidAct()) {
                return;
            }
            mAutoTestSearch.requestFocus();
            KeyBoardUtil.showKeyboard(mAutoTestSearch);
        }, 450);
    }


    private void setUpAutoComplete() {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();

        // The format placeholders are filled in this order: user token, lab ppid, order type,
        // NONE, patient pid, NONE.
        String url = String.format(Urls.getSearchLabObservationsUrl(),
                AppData.getUserToken(), mSelectedRadiology.ppid, LabsUtil.TYPE_ORDER, NONE, getPatPid(), NONE);

        // The callback's first argument goes to LabsUtil.getLabObservationListModel, which builds
        // the observation list from it.
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.auto_lab_test_search,
                (inputText, dataListener) -> {

                    ArrayList<LabObservation> observationsData = LabsUtil.getLabObservationListModel(inputText);

                    // Results are shown in the recycler view, so the dropdown gets an empty list
                    dataListener.setRequiredData(new ArrayList<>());

                    // The list is shown through mUiHandler, after the dropdown has been given its
                    // empty list.
                    mUiHandler.post(() -> setRecyclerAdapter(observationsData));
                });

        mAutoTestSearch.setAdapter(adapterUtil.getAutocompleteAdapter());

        // On first show the field is empty, so a null list makes setRecyclerAdapter show the
        // three-character hint.
        mUiHandler.post(() -> setRecyclerAdapter(null));
    }


    /**
     * If the test has a refusal, a confirmation shows the recorded date and reason, and only
     * CONFIRM_YES goes on to select it. Any other answer leaves the dialog open.
     */
    private void handleItemClickFromRv(LabObservation selectedItem) {

        if (selectedItem.refusal != null) {
            DialogUtil.showCustomConformationDialog(getAct(), "Continue","Cancel",
                    DialogUtil.CONFIRM, String.format("This test has been refused by patient on %s due to %s." +
                            " Do you still want to order?", DateTimeUtil.getDisplayDate(selectedItem.refusal.recordedDate),
                            selectedItem.refusal.refusalReason),  which -> {
                if (which == DialogUtil.CONFIRM_YES) {
                    handleItemSelected(selectedItem);
                }
            });
        } else {
            handleItemSelected(selectedItem);
        }

    }

    /**
     * A null or empty list clears the adapter and picks the empty-view text from the field length.
     * For example, "ab" shows the three-character hint, while "abc" with no results shows
     * no_tests_found.
     */
    private void setRecyclerAdapter(ArrayList<LabObservation> listData) {

        if (isNotValidAct()) {
            return;
        }

        if (ListUtil.isValidList(listData)) {
            mTestsRecycler.setAdapter(new RecyclerViewAdapter<LabObservation>(listData) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.lab_test_view_holder,
                            parent, false);
                    return new TestViewHolder(view);
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, LabObservation data) {
                    TestViewHolder testHolder = (TestViewHolder) holder;
                    // Each row shows the test as "code - shortDescription".
                    testHolder.tvTest.setText(data.code + " - " + data.shortDescription);

                    holder.itemView.setOnClickListener(v -> handleItemClickFromRv(data));
                }
            });

            RecyclerViewUtil.setRecyclerSetting(getActivity(), mTestsRecycler);
            // The empty-view message is cleared while results are showing.
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            mTestsRecycler.setAdapter(null);
            String message = (mAutoTestSearch.getText().length() > 2) ?
                    getString(R.string.no_tests_found) : getString(R.string.write_3_char_auto_search);

            Util.setListViewEmptyViewText(mAQuery, message);
        }
    }

    /**
     * The test is stored in the shared order model before the listener is called, so the listener
     * can rely on the model already holding it. The keyboard is hidden before the dialog closes.
     */
    private void handleItemSelected(LabObservation selectedItem) {
        AddLabOrderDataModel.getInstance().addLabObservation(selectedItem);
        if (mOnTestSelectionListener != null) {
            mOnTestSelectionListener.onItemSelectedListener(selectedItem);
        }

        KeyBoardUtil.hideKeyboard(mAutoTestSearch);
        cancelDialog();
    }


    /**
     * Holds the row's single text view, looked up once when the row is created.
     */
    public class TestViewHolder extends RecyclerView.ViewHolder {

        TextView tvTest;

        public TestViewHolder(View itemView) {
            super(itemView);

            tvTest = ListItemUtil.getTV(itemView, R.id.tv_test);

        }
    }

    /**
     * Does nothing unless the dialog is showing, so a second call after it has closed has no
     * effect.
     */
    private void cancelDialog() {
        if (getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            this.dismiss();
        }

    }


    /**
     * onItemSelectedListener receives the chosen test after it has been added to
     * AddLabOrderDataModel.
     */
    public interface OnLabTestSelectionListener {
        void onItemSelectedListener(LabObservation item);
        void dialogCanceled();
    }
}
