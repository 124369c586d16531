/*
 * Runs the search filter screen for clinical assessments, where three spinners (status, type,
 * signed/draft) and an assessment autocomplete field read and write the shared singleton
 * ClinicalAssessmentFilterModel, so chosen criteria outlive this fragment. onViewCreated wires the
 * views, then manageAssessmentAutoTv restores any earlier assessment or keyword and
 * setSpinnersData fills the spinners from ClinicalAssessmentSettingsModel. The Search button runs
 * validate, which copies the typed text into the model's keyword before checking the criteria,
 * then leaves by popupBack when none is valid or onCustomBackPress otherwise. Cancel wipes the
 * model before leaving.
 */
package fragments.ClinicalAssessments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaKeyValue;

import java.util.ArrayList;

import models.ClinicalAssessments.ClinicalAssessmentFilterModel;
import models.ClinicalAssessments.ClinicalAssessmentItem;
import models.ClinicalAssessments.ClinicalAssessmentSettingsModel;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ClinicalAssessmentFilterFragment extends BaseFragment {


    private MaterialSpinner mTypeSp, mStatusSp, mSignedSp;
    private AutoCompleteTextView assessmentAutoTV;
    private View mObservationLayout;
    TextView mTestItemTv;

    /**
     * The Bundle stays empty and no argument is read, so each instance starts only from the two
     * singleton models.
     */
    public static ClinicalAssessmentFilterFragment newInstance() {

        ClinicalAssessmentFilterFragment fragment = new ClinicalAssessmentFilterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clinical_assessment_filter, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup depends on this check; if it fails, the spinner and autocomplete fields
        // stay null.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);

            mStatusSp = SpinnerUtil.getCustomSpinner(getAct(), getString(R.string.lab_status_label), R.id.spStatus, false, null);
            mTypeSp = SpinnerUtil.getCustomSpinner(getAct(), "Type", R.id.spType, false, null);
            mSignedSp = SpinnerUtil.getCustomSpinner(getAct(), "Signed / Draft", R.id.spSigned, false, null);

            assessmentAutoTV = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.assessmentAutoTV,
                    "Search Assessment Type min. 3 characters",false);

            // This looks up the same view id as the autocomplete field, so populateProcedure shows
            // and hides that same field through this reference.
            mObservationLayout = mAQuery.id(R.id.assessmentAutoTV).getView();
            mTestItemTv = mAQuery.id(R.id.billIcdItemTv).getTextView();

            // The cross button clears the model's assessment through populateProcedure's null
            // branch and shows the search field again.
            mAQuery.id(R.id.btnCross).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    populateProcedure(null);

                }
            });

            manageAssessmentAutoTv();
            setSpinnersData();

            // validate has to run before either exit, since it is what stores the typed keyword in
            // the model; popupBack is taken only when none of the five criteria is valid.
            mAQuery.id(R.id.btnSave).text(R.string.lab_search_label).clicked(view1 -> {

                setTransferData(null);
                if (!validate()) {
                    popupBack();
                }else {
                    onCustomBackPress();
                }
            });

            mAQuery.id(R.id.btnCancel).clicked(view1 -> {

                // Resets the singleton so cancelled criteria do not come back the next time the
                // screen opens.
                ClinicalAssessmentFilterModel.getInstance().onClearData();
                onCustomBackPress();
            });


        }

    }

    /**
     * Writes the trimmed field text into keyword as a side effect, then ORs the five checks with
     * short-circuit evaluation. For example, a valid status alone returns true and the others are
     * not checked.
     */
    private boolean validate() {

        ClinicalAssessmentFilterModel.getInstance().keyword = assessmentAutoTV.getText().toString().trim();

        return ClinicalAssessmentFilterModel.getInstance().isValidStatus()
                || ClinicalAssessmentFilterModel.getInstance().isValidType()
                || ClinicalAssessmentFilterModel.getInstance().isValidAssessment()
                || ClinicalAssessmentFilterModel.getInstance().isValidKeyword()
                || ClinicalAssessmentFilterModel.getInstance().isValidSigned()
                ;
    }

    private void manageAssessmentAutoTv() {

        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The format placeholders are filled in order with the user token and then two empty
        // strings.
        String urlStr = String.format(Urls.searchClinicalAssessmentsUrl(), AppData.getUserToken(),"","");

        // The adapter passes each raw response to getAssessmentsList and hands the resulting
        // AutoCompleteObject list to the listener.
        adapterUtil.setParams(getAct(), mAQuery, urlStr, R.id.assessmentAutoTV, (response, autoCompleteDataListener) -> {

            ArrayList<AutoCompleteObject> createdArray = ClinicalAssessmentUtil.getAssessmentsList(response);
            autoCompleteDataListener.setRequiredData(createdArray);
        });


        // A chosen assessment takes precedence over a typed keyword when both are valid.
        if (ClinicalAssessmentFilterModel.getInstance().isValidAssessment()) {
            assessmentAutoTV.setText(ClinicalAssessmentFilterModel.getInstance().assessment.description);
        } else if (ClinicalAssessmentFilterModel.getInstance().isValidKeyword()) {

            assessmentAutoTV.setText(ClinicalAssessmentFilterModel.getInstance().keyword);
        }




        assessmentAutoTV.setAdapter(adapterUtil.getAutocompleteAdapter());
        AutoCompleteUtil.setItemListener(assessmentAutoTV, autoSelectedObject -> {

            // Picking an item stores it as the assessment and clears keyword, so the model holds
            // one kind of search term at a time.
            ClinicalAssessmentFilterModel.getInstance().assessment = (ClinicalAssessmentItem) autoSelectedObject.itemData;
            ClinicalAssessmentFilterModel.getInstance().keyword = null;

            // The cross image's action undoes the selection by emptying the text, hiding the image
            // and nulling both assessment and keyword.
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.assessmentAutoTV, true, () -> {

                assessmentAutoTV.setText("");
                AutoCompleteUtil.hideAutoCompleteCrossImage(mAQuery, R.id.assessmentAutoTV);

                ClinicalAssessmentFilterModel.getInstance().assessment = null;
                ClinicalAssessmentFilterModel.getInstance().keyword = null;

                // The assessment was just set to null, so this call always takes
                // populateProcedure's null branch.
                populateProcedure(ClinicalAssessmentFilterModel.getInstance().assessment);
            });


        });


    }

    /**
     * Shows the selected assessment, or clears it and shows the search field again when null.
     */
    private void populateProcedure(ClinicalAssessmentItem assessment) {

        // With an assessment, the label reads "code - description" and the autocomplete field is
        // hidden. The null branch also clears the model's assessment itself.
        if (assessment != null) {
            mObservationLayout.setVisibility(View.VISIBLE);
            showViews(mTestItemTv, mObservationLayout);
            mTestItemTv.setText(assessment.code + " - " + assessment.description);
            goneView(mAQuery, R.id.assessmentAutoTV);

        } else {
            ClinicalAssessmentFilterModel.getInstance().assessment = null;
            mObservationLayout.setVisibility(View.GONE);
            goneViews(mObservationLayout);
            showView(mAQuery, R.id.assessmentAutoTV);
        }

    }

    /**
     * Removes the title text set in onStart. Each clear helper's return value is assigned back to
     * its field, and any exception is swallowed so that super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        try {

            mStatusSp = clearSpListener(mStatusSp);
            mTypeSp = clearSpListener(mTypeSp);
            mSignedSp = clearSpListener(mSignedSp);
            assessmentAutoTV = clearAutoListener(assessmentAutoTV);

        } catch (Exception ex) {

        }

        super.onDestroyView();
    }

    /**
     * Each spinner is set up only when its settings list is valid. If the filter has no valid
     * value yet, the first list entry becomes the default, so a fresh model shows e.g. the first
     * status instead of a blank. The listener writes the picked MetaKeyValue back into the filter
     * model.
     */
    private void setSpinnersData() {

        if (ClinicalAssessmentSettingsModel.getInstance().isValidStatusList()) {

            if (!ClinicalAssessmentFilterModel.getInstance().isValidStatus()) {
                ClinicalAssessmentFilterModel.getInstance().status = ClinicalAssessmentSettingsModel.getInstance().response.data.status.get(0);
            }
            mStatusSp.setText(TextUtils.getValidText(ClinicalAssessmentFilterModel.getInstance().status.value));
            SpinnerUtil.setSpinnerAdapter(getAct(), mStatusSp, SpinnerUtil.getSpinnerData(ClinicalAssessmentSettingsModel.getInstance().response.data.status), spinnerObject ->
                    ClinicalAssessmentFilterModel.getInstance().status = (MetaKeyValue) spinnerObject.dataItem);

        }

        if (ClinicalAssessmentSettingsModel.getInstance().isValidTypeList()) {

            if (!ClinicalAssessmentFilterModel.getInstance().isValidType()) {
                ClinicalAssessmentFilterModel.getInstance().type = ClinicalAssessmentSettingsModel.getInstance().response.data.types.get(0);
            }
            mTypeSp.setText(TextUtils.getValidText(ClinicalAssessmentFilterModel.getInstance().type.value));
            SpinnerUtil.setSpinnerAdapter(getAct(), mTypeSp, SpinnerUtil.getSpinnerData(ClinicalAssessmentSettingsModel.getInstance().response.data.types), spinnerObject ->
                    ClinicalAssessmentFilterModel.getInstance().type = (MetaKeyValue) spinnerObject.dataItem);

        }


        if (ClinicalAssessmentSettingsModel.getInstance().isValidSignedList()) {

            if (!ClinicalAssessmentFilterModel.getInstance().isValidSigned()) {
                ClinicalAssessmentFilterModel.getInstance().signed = ClinicalAssessmentSettingsModel.getInstance().response.data.signedValues.get(0);
            }
            mSignedSp.setText(TextUtils.getValidText(ClinicalAssessmentFilterModel.getInstance().signed.value));
            SpinnerUtil.setSpinnerAdapter(getAct(), mSignedSp, SpinnerUtil.getSpinnerData(ClinicalAssessmentSettingsModel.getInstance().response.data.signedValues), spinnerObject ->
                    ClinicalAssessmentFilterModel.getInstance().signed = (MetaKeyValue) spinnerObject.dataItem);
        }

    }

    @Override
    public void onPause() {


        super.onPause();
    }


    /**
     * The title is set on every start and removed in onDestroyView.
     */
    @Override
    public void onStart() {

        setTitleBarBelowText("Search Clinical Assessment");

        super.onStart();
    }

    /**
     * Keyboard show/hide is handled relative to the bottom button bar.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }

}
