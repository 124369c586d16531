/*
 * Screen for editing one procedure of an order: unit count, urgency, up to four modifiers, and
 * patient and procedure instructions. onCreate seeds the shared ProcedureDetailModel from the
 * procedure passed in, using defaults where values are missing, and the widgets read from and
 * write back to that model. The urgency spinner and modifier autocomplete take options from
 * ProcedureOrdersSettingsModel and write picks into the model at once. Text fields are copied in
 * only when Done passes validate. The modifier list shown is the model's own list, so adding or
 * removing in the UI edits the model directly.
 */
package fragments.ProcedureOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Labs.LabsUtil;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureDetailModel;
import fragments.ProcedureOrders.model.ProcedureOrder;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ProcedureDetailFragment extends BaseFragment{

    /**
     * Argument keys written by newInstance; onCreate also reads direction and from-orders entries,
     * which newInstance does not put.
     */
    private static final String KEY_ORDER = "selected_order";
    private static final String KEY_PROCEDURE = "selected_test";

    /**
     * Static, so the values read in onCreate are shared by every instance of this fragment.
     */
    private static boolean isFromOrders = false;
    private static String mDirection;

    private ProcedureOrder mSelectedOrder;
    private Procedure mSelectedTest;

    private EditText mUniteET;
    private MaterialSpinner mUrgencySp;
    AutoCompleteTextView mModifierAutocomplete;
    private RecyclerView mModifiersRecycler;
    private EditText mPatientInstructionsEt, mTestInstructionsET;

    /**
     * Passed to setMaxLines on both instruction fields.
     */
    private static final int MAX_LINES = 100;
    /**
     * Cap on the modifier list, checked before each add in the autocomplete callback and quoted in
     * its toast.
     */
    private static final int MAX_PROCEDURE_LIMIT = 4;

    private AQuery mAQuery;

    /**
     * Stores order and procedure as Serializable arguments; onCreate reads them back.
     */
    public static ProcedureDetailFragment newInstance(ProcedureOrder selectedOrder, Procedure selectedTest) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_ORDER, selectedOrder);
        args.putSerializable(KEY_PROCEDURE, selectedTest);

        ProcedureDetailFragment fragment = new ProcedureDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the inherited selected-patient field from AppData.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        mDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        isFromOrders = getArguments().getBoolean(LabsUtil.KEY_FROM_ORDERS);
        mSelectedOrder = (ProcedureOrder) getArguments().getSerializable(KEY_ORDER);
        mSelectedTest = (Procedure) getArguments().getSerializable(KEY_PROCEDURE);

        // The model is seeded only when a procedure was passed; otherwise it keeps whatever it
        // already held.
        if(mSelectedTest != null){

            ProcedureDetailModel.getInstance().onClearData();

            if (TextUtils.isValidValues(mSelectedTest.urgency)) {
                // Maps the procedure's urgency key to its option in the settings' urgency list; a
                // missing key falls back to the "normal" option.
                ProcedureDetailModel.getInstance().urgency = ProcedureOrderUtils.getOptionByKey(mSelectedTest.urgency,
                        ProcedureOrdersSettingsModel.getInstance().response.data.urgency);
            }else{
                ProcedureDetailModel.getInstance().urgency = ProcedureOrderUtils.getOptionByKey("normal",
                        ProcedureOrdersSettingsModel.getInstance().response.data.urgency);
            }

            if (TextUtils.isValidValues(mSelectedTest.unit)) {
                ProcedureDetailModel.getInstance().unite = mSelectedTest.unit;
            }else{
                // Default of "1" is the lowest value validate accepts.
                ProcedureDetailModel.getInstance().unite = "1";
            }

            // Null instructions leave the model's current value in place rather than overwriting
            // it.
            if(mSelectedTest.patientInstructions != null){
                ProcedureDetailModel.getInstance().patientInstructions = mSelectedTest.patientInstructions;
            }

            if(mSelectedTest.procedureInstructions != null){
                ProcedureDetailModel.getInstance().testInstructions = mSelectedTest.procedureInstructions;
            }

            // Resolves the procedure's modifier ids against the settings' modifier list. Without
            // ids an empty list is set, so the adapter and the size check in the autocomplete
            // callback always have a list.
            if (TextUtils.isValidValues(mSelectedTest.modifier)){
                ArrayList<ProcedureOrdersSettingsModel.Modifier> appsModifier = ProcedureOrdersSettingsModel.getInstance().response.data.modifiers;
                ProcedureDetailModel.getInstance().modifiers = ProcedureOrderUtils.getModifiersByIds(mSelectedTest.modifier, appsModifier);
            }else{
                ProcedureDetailModel.getInstance().modifiers = new ArrayList<>();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_procedure_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // AQuery scoped to this fragment's root view for the lookups below.
        mAQuery = new AQuery(getActivity(), v);

        // Unite
        mUniteET = Util.getNumberFloatingInput(mAQuery, "Unit", R.id.etUnite, 2, false);

        // Urgency
        mUrgencySp = SpinnerUtil.getCustomSpinner(getActivity(), getString(R.string.lab_urgency_label), R.id.spUrgency, true, null);

        // Modifiers
        mModifierAutocomplete = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.spModifier, "Modifier", false);

        // Lists the chosen modifiers; setModifiersAdapter attaches its adapter once the
        // autocomplete is set up.
        mModifiersRecycler = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.customRecyclerViewModifier);
        RecyclerViewUtil.setRecyclerSetting(getActivity(), mModifiersRecycler);

        // Patient Instructions
        mPatientInstructionsEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, getString(R.string.lab_patient_instructions_label),
                R.id.etPatientInstruction, 500, false);

        // Test Instructions
        mTestInstructionsET = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, "Procedure Instructions",
                R.id.etTestInstruction, 500, false);

        // Raises the visible-line limit of both 500-character instruction fields.
        mPatientInstructionsEt.setMaxLines(MAX_LINES);
        mTestInstructionsET.setMaxLines(MAX_LINES);

        ((AQuery) mAQuery.id(R.id.btn_link_patient).text("Cancel")).clicked(view -> popupBack());

        ((AQuery) mAQuery.id(R.id.btn_link_patient)).text("Cancel");
        ((AQuery) mAQuery.id(R.id.btn_reply_fax)).visibility(View.GONE);

        ((AQuery) mAQuery.id(R.id.btn_forward_fax).text("Done")).clicked(view -> {
            // Done applies edits only if urgency is set and unit is at least 1; otherwise a toast
            // shows and the screen stays open.
            if(validate()){
                setTransferData(ProcedureDetailModel.getInstance());

                // Copies the typed text into the model; urgency and modifiers are already there
                // because the spinner and autocomplete callbacks write to the model directly.
                ProcedureDetailModel.getInstance().patientInstructions = mPatientInstructionsEt.getText().toString();
                ProcedureDetailModel.getInstance().testInstructions = mTestInstructionsET.getText().toString();
                ProcedureDetailModel.getInstance().unite = mUniteET.getText().toString();

                // Calls setTransferData again, now with the typed values in the model.
                setTransferData(ProcedureDetailModel.getInstance());

                // Cancel pops back without copying the text fields, but spinner and modifier
                // choices were already written to the shared model.
                popupBack();
            }
        });

        // Runs before prepopulateData, whose delayed task writes the model's values into these
        // widgets.
        initializeSpinnerAndAutocomplete();
        prepopulateData();
    }

    private boolean validate() {

        // Urgency is read from the model, not the spinner, since onCreate and the spinner callback
        // keep it there.
        if(!ProcedureDetailModel.getInstance().isValidUrgency()){
            ToastUtil.getInstance().showToastMsg(getActivity(), String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_urgency_label)));
            return false;
        }

        // Unit text is parsed as an integer; for example "0" is rejected and "3" passes.
        if(TextUtils.getIntegerValue(mUniteET.getText().toString()) <= 0){
            showToast("Unit value cannot be less than 1");
            return false;
        }

        return true;
    }

    private void initializeSpinnerAndAutocomplete() {

        // Urgency options load only when the settings response is valid; otherwise the spinner
        // gets no adapter.
        if(ProcedureOrdersSettingsModel.getInstance().isValidResponse()) {

            // Each pick stores the MetaKeyValue on the spinner's tag and in the model, which
            // validate and Done read.
            SpinnerUtil.setSpinnerAdapter(getActivity(), mUrgencySp, ProcedureOrderUtils.getUrgencySpinnerData(), (item) -> {
                MetaKeyValue setting = (MetaKeyValue) item.dataItem;
                mUrgencySp.setTag(setting);

                ProcedureDetailModel.getInstance().urgency = setting;

            });
        }

        if(ProcedureOrdersSettingsModel.getInstance().isValidModifierData()){

            AutoCompleteUtil.setWithLocalData(getActivity(), mModifierAutocomplete, ProcedureOrdersSettingsModel.getInstance().response.data.modifiers, "", (v) -> {

                // Clears the box after 350 ms so the picked label does not stay in it; this runs
                // on every pick, including rejected ones.
                mUiHandler.postDelayed(() -> mModifierAutocomplete.setText(""), 350);
                // With 4 modifiers already chosen, a fifth pick only shows the toast. Below the
                // limit a duplicate is ignored silently, and a new pick goes to the top of the
                // list.
                if(ProcedureDetailModel.getInstance().modifiers.size() < MAX_PROCEDURE_LIMIT){
                    if(!ProcedureDetailModel.getInstance().modifiers.contains(v)){
                        ProcedureDetailModel.getInstance().modifiers.add(0, (ProcedureOrdersSettingsModel.Modifier) v);
                        // Rebuilds the adapter so the list shows the new entry at position 0.
                        setModifiersAdapter();
                    }
                }else{
                    showToast("Maximum " + MAX_PROCEDURE_LIMIT + " modifiers can be associated");
                }
            });
        }

        // Runs even when modifier settings are invalid, so the recycler still shows the list
        // seeded in onCreate.
        setModifiersAdapter();
    }

    private void prepopulateData() {

        // Waits 350 ms before filling the widgets, and fills only fields for which the model holds
        // valid values; other widgets stay as built.
        mUiHandler.postDelayed(() -> {

            if(ProcedureDetailModel.getInstance().isValidUrgency()){
                // The urgency is shown through its toString as the spinner text.
                mUrgencySp.setText(ProcedureDetailModel.getInstance().urgency.toString());
            }

            if(TextUtils.isValidValues(ProcedureDetailModel.getInstance().unite)){
                mUniteET.setText(ProcedureDetailModel.getInstance().unite);
            }

            if(ProcedureDetailModel.getInstance().isValidPatientInstructions()){
                mPatientInstructionsEt.setText(ProcedureDetailModel.getInstance().patientInstructions);
            }

            if(ProcedureDetailModel.getInstance().isValidTestInstructions()){
                mTestInstructionsET.setText(ProcedureDetailModel.getInstance().testInstructions);

            }
        }, 350);
    }

    private void setModifiersAdapter() {

        // The adapter gets the model's own list, not a copy.
        mModifiersRecycler.setAdapter(new ModifiersAdapter(ProcedureDetailModel.getInstance().modifiers));
    }

    /**
     * Shows each modifier with a remove button; removal asks for confirmation first.
     */
    private class ModifiersAdapter extends RecyclerViewAdapter<ProcedureOrdersSettingsModel.Modifier>{

        private ArrayList<ProcedureOrdersSettingsModel.Modifier> mData;

        public ModifiersAdapter(ArrayList<ProcedureOrdersSettingsModel.Modifier> itemList) {
            super(itemList);
            // Keeps the list reference the model holds, so mData.remove edits
            // ProcedureDetailModel's modifiers directly.
            mData = itemList;
        }

        @Override
        public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
            // Reuses the bill ICD item layout, which provides a title and a cross button.
            View v = ListItemUtil.getInflatedLayout(getActivity(), R.layout.bill_icd_list_item, parent);
            return new ItemViewHolder(v);

        }

        @Override
        public void onBindData(RecyclerView.ViewHolder holder, ProcedureOrdersSettingsModel.Modifier o) {
            ItemViewHolder viewHolder = ((ItemViewHolder) holder);

            viewHolder.titleTv.setText(o.toString());
            viewHolder.crossBtn.setTag(o);
            viewHolder.crossBtn.setOnClickListener((v) -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to remove this Item?", (buttonType) -> {
                if(buttonType == DialogUtil.CONFIRM_YES) {
                    // Looks the position up at confirm time rather than bind time, since earlier
                    // removals shift indexes; -1 means the item is already gone.
                    int index = mData.indexOf(o);
                    if(index != -1){
                        mData.remove(index);
                        notifyItemRemoved(index);
                    }
                }
            }));
        }
        class ItemViewHolder extends RecyclerView.ViewHolder{

            TextView titleTv;
            ImageView crossBtn;

            public ItemViewHolder(View itemView) {
                super(itemView);

                titleTv = (TextView) itemView.findViewById(R.id.billIcdItemTv);
                crossBtn = (ImageView) itemView.findViewById(R.id.btnCross);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the procedure code and short description under the title; mSelectedTest must be
        // non-null here.
        setTitleBarBelowText(mSelectedTest.code + " " +mSelectedTest .shortDescription);

        // Speech input stays off for modifier, urgency and unit and is on for the two free-text
        // instruction fields.
        disableSpeechView(mModifierAutocomplete, mUrgencySp, mUniteET);

        enableSpeechView(mPatientInstructionsEt);
        enableSpeechView(mTestInstructionsET);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the NuanceUtil instance used by the speech-enabled fields when the fragment is
        // destroyed.
        NuanceUtil.getInstance().close();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {

        // Hides the bottom button layout while the keyboard is up and shows it again when the
        // keyboard goes away.
        if (isShown){
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
        } else{
            ((AQuery) mAQuery.id(R.id.llBottomButtons)).visible();
        }
    }
}
