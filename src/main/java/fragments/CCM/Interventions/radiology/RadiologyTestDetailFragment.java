/*
 * Shows one radiology test picked for an order and lets the user set its diet, urgency and
 * instructions before confirming. onCreate seeds the shared RadiologyTestDetailModel singleton
 * from the chosen test. onViewCreated builds the views and spinners, then prepopulateData copies
 * the model back into them after a short delay. Spinner picks write straight into the model, and
 * Done copies the two instruction texts into it. It then calls the done listener and pops the
 * fragment, so the listener reads its results from the singleton rather than from this fragment.
 */
package fragments.CCM.Interventions.radiology;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.Interventions.radiology.models.RadiologyTestDetailModel;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.Labs.LabsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class RadiologyTestDetailFragment extends BaseFragment {
    /**
     * Bundle keys for the order and the test; newInstance and onCreate must use the same strings.
     */
    private static final String RADIOLOGY_ORDER = "selected_radiology_order";
    private static final String RADIOLOGY_TEST = "selected_raiology_test";

    private RadiologyFilterFragment.OnDoneListener doneListener;

    private AQuery mAQuery;
    private LinearLayout testInformationLayout;
    private LinearLayout mOrderLayout;
    private EditText mPatientInstructionsEt;
    private EditText mTestInstructionsET;
    private MaterialSpinner mDietSp;
    private MaterialSpinner mUrgencySp;
    private TextView mLocationTv;
    private TextView mPrecticeTv;
    private LinearLayout mInsuranceLayout;
    private LinearLayout mllOrderingProvider;
    private LinearLayout mProceduresLayout;
    private boolean shouldAddResult;
    private CCMRadiology mSelectedRadiologyOrder;
    private SearchRadiology mSelectedTest;
    /**
     * Static, so every instance shares these two values and each onCreate overwrites them with its
     * own arguments.
     */
    private static boolean isFromOrders;
    private static String mDirection;

    /**
     * Callers should pass a non-null test, because onViewCreated reads its codes and description;
     * the order may be null, and prepopulateData then blanks the practice and location.
     */
    public static RadiologyTestDetailFragment newInstance(CCMRadiology labOrder, SearchRadiology test) {
        Bundle args = new Bundle();
        args.putSerializable(RADIOLOGY_ORDER, labOrder);
        args.putSerializable(RADIOLOGY_TEST, test);
        RadiologyTestDetailFragment fragment = new RadiologyTestDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // newInstance puts neither of these keys, so unless a caller adds them, getString gives
        // null and getBoolean gives false.
        mDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        isFromOrders = getArguments().getBoolean(LabsUtil.KEY_FROM_ORDERS);
        mSelectedRadiologyOrder = (CCMRadiology) getArguments().getSerializable(RADIOLOGY_ORDER);
        mSelectedTest = (SearchRadiology) getArguments().getSerializable(RADIOLOGY_TEST);

        // The model is cleared and reseeded only when a test is present; without one, whatever an
        // earlier screen left in the singleton stays in place.
        if (mSelectedTest != null) {
            RadiologyTestDetailModel.getInstance().onClearData();
            // Diet and urgency are matched by key against the option lists in
            // RadiologySettingsModel. The spinners below are filled from CCMMetaModel instead.
            if (mSelectedTest.diet != null)
                RadiologyTestDetailModel.getInstance().diet = RadiologyUtil.getOptionByKey(
                        mSelectedTest.diet, RadiologySettingsModel.getInstance().response.data.diet);

            // A null or empty urgency falls back to the option keyed "normal". For example,
            // urgency "" makes getOptionByKey look up "normal".
            if (mSelectedTest.urgency != null && !mSelectedTest.urgency.isEmpty())
                RadiologyTestDetailModel.getInstance().urgency = RadiologyUtil.getOptionByKey(
                        mSelectedTest.urgency, RadiologySettingsModel.getInstance().response.data.urgency);
            else
                RadiologyTestDetailModel.getInstance().urgency = RadiologyUtil.getOptionByKey(
                        "normal", RadiologySettingsModel.getInstance().response.data.urgency);

            if (mSelectedTest.patientInstruction != null)
                RadiologyTestDetailModel.getInstance().patientInstructions = mSelectedTest.patientInstruction;

            if (mSelectedTest.testInstruction != null)
                RadiologyTestDetailModel.getInstance().testInstructions = mSelectedTest.testInstruction;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radiology_test_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // Only urgency is created with a true flag, which matches validate checking urgency alone.
        mDietSp = getSpinner(getString(R.string.lab_diet_label), R.id.spDiet, false, null);
        mUrgencySp = getSpinner(getString(R.string.lab_urgency_label), R.id.spUrgency, true, null);
        testInformationLayout = (LinearLayout) mAQuery.id(R.id.testInformationLayout).getView();
        mOrderLayout = (LinearLayout) mAQuery.id(R.id.orderInformationLayout).getView();


        ((TextView) mOrderLayout.findViewById(R.id.tvHeaderTitle)).setText(R.string.lab_order_info_label);
        ((TextView) testInformationLayout.findViewById(R.id.tvHeaderTitle)).setText(R.string.lab_test_label);
        // Shown as "codes - description", the same text SearchRadiology.toString builds.
        mAQuery.id(R.id.tvTestName).text(mSelectedTest.codes + " - " + mSelectedTest.description);
        mPrecticeTv = mAQuery.id(R.id.tvLaboratory).getTextView();
        mLocationTv = mAQuery.id(R.id.tvLocation).getTextView();

        // Both instruction fields are capped at 250 characters, sized to 10% of the scaler's
        // height and held to at least 100 dp.
        mPatientInstructionsEt = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, getString(R.string.lab_patient_instructions_label), R.id.etPatientInstruction, 250, false);
        mTestInstructionsET = Util.getFloatingLabelMultilineInputWithCharCount(mAQuery, getString(R.string.lab_test_instructions_label), R.id.etTestInstruction, 250, false);
        mPatientInstructionsEt.setHeight(mViewScaler.getPixelsFromPercentageOfHeight(10));
        mPatientInstructionsEt.setMinHeight(Util.dpToPx(getActivity(), 100));

        mTestInstructionsET.setHeight(mViewScaler.getPixelsFromPercentageOfHeight(10));
        mTestInstructionsET.setMinHeight(Util.dpToPx(getActivity(), 100));

        mAQuery.id(R.id.btn_link_patient).text("Cancel").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupBack();
            }
        });

        mAQuery.id(R.id.btn_link_patient).text("Cancel");

        mAQuery.id(R.id.btn_reply_fax).visibility(View.GONE);

        mAQuery.id(R.id.btn_forward_fax).text("Done").clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless urgency is valid and a listener is set; with no listener
                // the screen stays open and the typed text is not saved.
                if (validate()) {
                    if (doneListener != null) {
                        // The texts must be stored before performDone so the listener sees the
                        // current edits, not the values seeded in onCreate.
                        RadiologyTestDetailModel.getInstance().patientInstructions = mPatientInstructionsEt.getText().toString();
                        RadiologyTestDetailModel.getInstance().testInstructions = mTestInstructionsET.getText().toString();
                        doneListener.performDone();
                        popupBack();
                    }
                }
            }
        });

        // The spinners get their adapters first; prepopulateData only schedules its writes, so
        // they run afterwards.
        initializeSpinners();
        prepopulateData();
    }

    /**
     * Returns false and shows a toast naming the urgency label when the model holds no valid
     * urgency; diet and instructions are not checked.
     */
    private boolean validate() {
        boolean result = true;

        result &= RadiologyTestDetailModel.getInstance().isValidUrgency();
        if (!RadiologyTestDetailModel.getInstance().isValidUrgency()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), String.format(getString(R.string.lab_input_error_msg), getString(R.string.lab_urgency_label)));
        }

        return result;
    }

    /**
     * Each spinner is filled only when CCMMetaModel reports valid data for it, so a spinner can be
     * left without options.
     */
    private void initializeSpinners() {

        if (CCMMetaModel.getInstance().isDietDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mDietSp, getTestDetailSpinnerData(CCMMetaModel.getInstance().response.data.interventions.diet), new SpinnerItemClickListener() {
                @Override
                public void onItemClicked(SpinnerItem clickedItem) {
                    // dataItem holds the MetaKeyValue that getTestDetailSpinnerData stored, so
                    // this cast recovers the original option.
                    MetaKeyValue selectedData = (MetaKeyValue) clickedItem.dataItem;
                    mDietSp.setTag(selectedData);
                    RadiologyTestDetailModel.getInstance().diet = selectedData;
                }
            });
        }

        if (CCMMetaModel.getInstance().isUrgencyDataValid()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mUrgencySp, getTestDetailSpinnerData(CCMMetaModel.getInstance().response.data.interventions.urgency), new SpinnerItemClickListener() {
                @Override
                public void onItemClicked(SpinnerItem clickedItem) {
                    MetaKeyValue selectedData = (MetaKeyValue) clickedItem.dataItem;
                    mUrgencySp.setTag(selectedData);
                    RadiologyTestDetailModel.getInstance().urgency = selectedData;
                }
            });
        }


    }

    private void prepopulateData() {

        // The Handler binds to the thread that calls this, which is the UI thread here. The
        // runnable runs 350 ms later and reads the model at that moment, not when it was posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (RadiologyTestDetailModel.getInstance().isValidDiet())
                    mDietSp.setText(RadiologyTestDetailModel.getInstance().diet.toString());

                if (RadiologyTestDetailModel.getInstance().isValidUrgency())
                    mUrgencySp.setText(RadiologyTestDetailModel.getInstance().urgency.toString());

                if (RadiologyTestDetailModel.getInstance().isValidPatientInstructions())
                    mPatientInstructionsEt.setText(RadiologyTestDetailModel.getInstance().patientInstructions);

                if (RadiologyTestDetailModel.getInstance().isValidTestInstructions())
                    mTestInstructionsET.setText(RadiologyTestDetailModel.getInstance().testInstructions);


                // Practice and location come only from the order; with no order both are cleared
                // to empty text.
                if (mSelectedRadiologyOrder != null) {
                    if (TextUtils.isValidValues(mSelectedRadiologyOrder.radiologyPracticeName)) {
                        mPrecticeTv.setText(mSelectedRadiologyOrder.radiologyPracticeName);
                    }

                    if (TextUtils.isValidValues(mSelectedRadiologyOrder.locationName)) {
                        mLocationTv.setText(mSelectedRadiologyOrder.locationName);
                    }
                }else{
                    mPrecticeTv.setText("");
                    mLocationTv.setText("");
                }

            }
        }, 350);

    }

    /**
     * Wraps each option so the spinner shows its value under "title" and keeps the whole object
     * for the click handler; an empty list gives an empty spinner.
     */
    private ArrayList<SpinnerItem> getTestDetailSpinnerData(ArrayList<MetaKeyValue> items) {

        ArrayList<SpinnerItem> mSpinnerItemList = new ArrayList<>();
        for (MetaKeyValue item : items) {
            SpinnerItem spinnerItem = new SpinnerItem();
            spinnerItem.dataItem = item;
            spinnerItem.displayItem.put("title", item.value);

            mSpinnerItemList.add(spinnerItem);
        }

        return mSpinnerItemList;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(getString(R.string.radiology_label_test_detail));
        // Speech input is turned off for the two spinners and on for the two free-text fields.
        disableSpeechView(mDietSp, mUrgencySp);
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
        // Closes the shared NuanceUtil instance when this fragment is destroyed.
        NuanceUtil.getInstance().close();
    }

    public void setDoneListener(RadiologyFilterFragment.OnDoneListener doneListener) {
        this.doneListener = doneListener;
    }

    @Override
    public void showHideKeyboard(boolean isKeyBoardShowing) {
        // The Cancel/Done button bar is hidden while the soft keyboard is up and shown again when
        // it closes.
        if (isKeyBoardShowing) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
