/*
 * Shows a complaint search form made of eleven option spinners, a chief-complaint checkbox and
 * several text fields, and reads that form back into a ComplaintSearchData. The spinners display
 * option titles from the ComplaintMetaListModel singleton, while the search data holds option
 * keys. Filling the form therefore maps each key to its title, and searching maps each selected
 * title back to a key, both by the field's ComplaintsOptionsType. Once the view exists, initViews
 * binds every widget and spinner. If the ComplaintSearchDataModel singleton has search enabled,
 * its stored data is then written into the form after a short delay.
 */
package fragments.Complaints;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Complaints.models.ComplaintMetaListModel;
import fragments.Complaints.models.ComplaintSearchData;
import fragments.Complaints.models.ComplaintSearchDataModel;
import fragments.Complaints.util.ComplaintsOptionsType;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.frequency.models.SpinnerItemModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ComplaintSearchFragment extends BaseFragment {

    /**
     * The arguments Bundle is always empty; the only prefill source in this code is the
     * ComplaintSearchDataModel singleton read in onViewCreated.
     */
    public static ComplaintSearchFragment newInstance() {
        ComplaintSearchFragment fragment = new ComplaintSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each spinner is assigned in initSpinners, which runs from initViews during onViewCreated, so
     * these fields are null until the view has been created; populateData and searchComplaint both
     * depend on that order.
     */
    private MaterialSpinner mSpinnerCase;
    private MaterialSpinner mSpinnerBodyLocation;
    private MaterialSpinner mSpinnerRadiation;
    private MaterialSpinner mSpinnerQuality;
    private MaterialSpinner mSpinnerSeverity;
    private MaterialSpinner mSpinnerDuration;
    private MaterialSpinner mSpinnerFrequency;
    private MaterialSpinner mSpinnerContext;
    private MaterialSpinner mSpinnerCharacter;
    private MaterialSpinner mSpinnerAggravatedBy;
    private MaterialSpinner mSpinnerRelievedBy;

    /**
     * Assigned in initViews from the Util floating-label helpers, and read back as
     * trimmed-to-valid text by searchComplaint.
     */
    private EditText mEtAssociatedWith;
    private EditText mEtPrecipitatedBy;
    private EditText mEtComments;
    private EditText mEtDurationValue;
    private EditText mEtOnSet;

    private CheckBox mCbChiefComplaints;
    private EditText mEtComplaint;
    private EditText mEtPreviousHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to the container, as onCreateView requires, and
        // mAQuery is scoped to this view so every id lookup in initViews searches only this
        // layout.
        View view = inflater.inflate(R.layout.fragment_complaint_search, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closes the NuanceUtil singleton and hides the text under the title bar that onStart set,
        // before the base class tears the view down.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so returning to this fragment shows the text again after
        // onDestroyView hid it.
        setTitleBarBelowText("Search Complaint");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because populateData writes into the widgets and spinners
        // that initViews creates.
        initViews();
        if (ComplaintSearchDataModel.getInstance().isSearchEnabled) {
            // The Handler is created on the main thread here, so the runnable runs there about 150
            // ms later, and the singleton's data is read when it runs, not when it is posted.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    populateData(ComplaintSearchDataModel.getInstance().data);
                }
            }, 150);
        }
    }

    /**
     * Writes a stored search back into the form: each spinner is shown the title for its saved
     * key, and each text field gets the valid form of its saved string.
     */
    private void populateData(ComplaintSearchData data) {
        setSpinnerDataFromKeys(mSpinnerCase, ComplaintsOptionsType.CASE_OPTION, data.caseType);
        setSpinnerDataFromKeys(mSpinnerBodyLocation, ComplaintsOptionsType.BODY_LOCATION_OPTION, data.bodyLocation);
        setSpinnerDataFromKeys(mSpinnerRadiation, ComplaintsOptionsType.RADIATION_OPTION, data.radiation);
        setSpinnerDataFromKeys(mSpinnerQuality, ComplaintsOptionsType.QUALITY_OPTION, data.quality);
        setSpinnerDataFromKeys(mSpinnerSeverity, ComplaintsOptionsType.SEVERITY_OPTION, data.severity);
        setSpinnerDataFromKeys(mSpinnerDuration, ComplaintsOptionsType.DURATION_OPTION, data.duration);
        setSpinnerDataFromKeys(mSpinnerFrequency, ComplaintsOptionsType.FREQUENCY_OPTION, data.frequency);
        setSpinnerDataFromKeys(mSpinnerContext, ComplaintsOptionsType.CONTEXT_OPTION, data.context);
        setSpinnerDataFromKeys(mSpinnerCharacter, ComplaintsOptionsType.CHARACTER_OPTION, data.character);
        setSpinnerDataFromKeys(mSpinnerAggravatedBy, ComplaintsOptionsType.AGGRAVATED_BY_OPTION, data.aggravatedBy);
        setSpinnerDataFromKeys(mSpinnerRelievedBy, ComplaintsOptionsType.RELIEVED_BY_OPTION, data.relievedBy);

        // The checkbox is restored from the same string field that searchComplaint writes as "1"
        // or "0".
        mCbChiefComplaints.setChecked(TextUtils.getBoolFromStr(data.chiefComplaint));
        mEtAssociatedWith.setText(TextUtils.getValidText(data.associatedWith));
        mEtPrecipitatedBy.setText(TextUtils.getValidText(data.precipitatedBy));
        mEtComments.setText(TextUtils.getValidText(data.comments));
        mEtDurationValue.setText(TextUtils.getValidText(data.durationValue));
        mEtOnSet.setText(TextUtils.getValidText(data.onset));
        mEtPreviousHistory.setText(TextUtils.getValidText(data.previousHistory));
    }

    /**
     * Looks up the title for the key within the option list of the given type, then sets that
     * title as the spinner's shown value immediately, with no delay.
     */
    private void setSpinnerDataFromKeys(MaterialSpinner spinner, ComplaintsOptionsType complaintsOptionsType, String key) {
        String data = ComplaintMetaListModel.getInstance().getComplaintOptionTypeTitleFromKey(complaintsOptionsType, key);
        SpinnerUtil.setSpinnerDefaultDataNoDelay(spinner, data);
    }

    private void initViews() {
        // The layout also contains a disease search box, which this form hides.
        mAQuery.id(R.id.auto_complete_search_disease).gone();

        mCbChiefComplaints = mAQuery.id(R.id.check_chief_complaint).getCheckBox();

        // Each input is looked up by id and given a floating label; the numeric argument differs
        // per field.
        mEtComplaint = Util.getFloatingLabelInput(mAQuery, "Complaint", R.id.et_complaint_text, 0, false);
        mEtPreviousHistory = Util.getFloatingLabelInput(mAQuery, "Previous History", R.id.et_previous_history_complaint, 150, false);
        mEtPrecipitatedBy = Util.getFloatingLabelInput(mAQuery, "Precipitated By", R.id.et_associated_with_complaint, 100, false);
        mEtAssociatedWith = Util.getFloatingLabelInput(mAQuery, "Associated With", R.id.et_precipitated_by_complaint, 100, false);
        mEtOnSet = Util.getFloatingLabelInput(mAQuery, "Onset", R.id.et_onset_date_complaint, 100, false);
        mEtDurationValue = Util.getNumberFloatingInput(mAQuery, "Value", R.id.et_duration_value_complaints, 2, false);
        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_comments_complaint, false);
        // The comments field is limited to 255 characters of input.
        Util.setInputTextLength(mEtComments,255);
        initSpinners();

        // The shared save button is relabelled "Search"; the keyboard is hidden first, using the
        // previous history field as the anchor view, before the form is read.
        mAQuery.id(R.id.btnSave).text("Search").getButton().setOnClickListener(v -> {
            Util.hideKeyboardOfEditText(mEtPreviousHistory, getActivity());
            searchComplaint();
        });

        // Cancel runs the fragment's custom back handling and does not read the form.
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(v -> onCustomBackPress());
    }

    private void searchComplaint() {
        // Builds a fresh search object from the current widget state, so nothing from the
        // singleton's stored data carries over.
        ComplaintSearchData data = new ComplaintSearchData();

        // Each spinner's shown title is mapped back to a key within its own option type; the same
        // lookup method serves all eleven types.
        data.caseType = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CASE_OPTION, mSpinnerCase.getSelectedText());
        data.bodyLocation = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.BODY_LOCATION_OPTION, mSpinnerBodyLocation.getSelectedText());
        data.radiation = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.RADIATION_OPTION, mSpinnerRadiation.getSelectedText());
        data.quality = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.QUALITY_OPTION, mSpinnerQuality.getSelectedText());
        data.severity = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.SEVERITY_OPTION, mSpinnerSeverity.getSelectedText());
        data.duration = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.DURATION_OPTION, mSpinnerDuration.getSelectedText());
        data.frequency = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.FREQUENCY_OPTION, mSpinnerFrequency.getSelectedText());
        data.context = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CONTEXT_OPTION, mSpinnerContext.getSelectedText());
        data.character = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CHARACTER_OPTION, mSpinnerCharacter.getSelectedText());
        data.aggravatedBy = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.AGGRAVATED_BY_OPTION, mSpinnerAggravatedBy.getSelectedText());
        data.relievedBy = ComplaintMetaListModel.getInstance().getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.RELIEVED_BY_OPTION, mSpinnerRelievedBy.getSelectedText());

        // The checkbox is stored as the string "1" when checked and "0" otherwise.
        data.chiefComplaint = mCbChiefComplaints.isChecked() ? "1" : "0";
        // Text fields go through getValidText, the same helper populateData uses when writing them
        // back.
        data.associatedWith = TextUtils.getValidText(mEtAssociatedWith.getText().toString());
        data.precipitatedBy = TextUtils.getValidText(mEtPrecipitatedBy.getText().toString());
        data.comments = TextUtils.getValidText(mEtComments.getText().toString());
        data.durationValue = TextUtils.getValidText(mEtDurationValue.getText().toString());
        data.onset = TextUtils.getValidText(mEtOnSet.getText().toString());
        data.previousHistory = TextUtils.getValidText(mEtPreviousHistory.getText().toString());
        data.complaint = TextUtils.getValidText(mEtComplaint.getText().toString());

    }

    /**
     * Creates all eleven spinners, none of them required, each bound to its layout id and its
     * option type; the type also selects which option list fills the adapter.
     */
    private void initSpinners() {
        mSpinnerCase = getSpinner(getActivity(), "Case", R.id.spinner_case_complaint, false, ComplaintsOptionsType.CASE_OPTION);
        mSpinnerBodyLocation = getSpinner(getActivity(), "Location", R.id.spinner_location_complaint, false, ComplaintsOptionsType.BODY_LOCATION_OPTION);
        mSpinnerRadiation = getSpinner(getActivity(), "Radiation", R.id.spinner_radiation_complaint, false, ComplaintsOptionsType.RADIATION_OPTION);
        mSpinnerQuality = getSpinner(getActivity(), "Quality", R.id.spinner_quality_complaint, false, ComplaintsOptionsType.QUALITY_OPTION);
        mSpinnerSeverity = getSpinner(getActivity(), "Severity", R.id.spinner_severity_complaint, false, ComplaintsOptionsType.SEVERITY_OPTION);
        mSpinnerDuration = getSpinner(getActivity(), "Duration", R.id.spinner_duration_complaint, false, ComplaintsOptionsType.DURATION_OPTION);
        mSpinnerFrequency = getSpinner(getActivity(), "Frequency", R.id.spinner_frequency_complaint, false, ComplaintsOptionsType.FREQUENCY_OPTION);
        mSpinnerContext = getSpinner(getActivity(), "Context", R.id.spinner_context_complaint, false, ComplaintsOptionsType.CONTEXT_OPTION);
        mSpinnerCharacter = getSpinner(getActivity(), "Character", R.id.spinner_character_complaint, false, ComplaintsOptionsType.CHARACTER_OPTION);
        mSpinnerAggravatedBy = getSpinner(getActivity(), "Aggravated By", R.id.spinner_aggravated_by_complaint, false, ComplaintsOptionsType.AGGRAVATED_BY_OPTION);
        mSpinnerRelievedBy = getSpinner(getActivity(), "Relieved By", R.id.spinner_relieved_by_complaint, false, ComplaintsOptionsType.RELIEVED_BY_OPTION);
    }

    /**
     * Builds the spinner through SpinnerUtil with a cross-click listener, then fills it with that
     * type's options before returning it; the type is captured by both listeners so each spinner
     * knows which option list it belongs to.
     */
    private MaterialSpinner getSpinner(final FragmentActivity context, String label, int id, boolean isRequired, ComplaintsOptionsType type) {
        MaterialSpinner materialSpinner = SpinnerUtil.getCustomSpinner(context, label, id, isRequired, new SpinnerCrossClickListener() {
            @Override
            public void onCrossClicked() {
                switch (type) {
                    case CASE_OPTION:
                        break;
                    case BODY_LOCATION_OPTION:
                        break;
                    case RADIATION_OPTION:
                        break;
                    case QUALITY_OPTION:
                        break;
                    case SEVERITY_OPTION:
                        break;
                    case DURATION_OPTION:
                        break;
                    case FREQUENCY_OPTION:
                        break;
                    case CONTEXT_OPTION:
                        break;
                    case CHARACTER_OPTION:
                        break;
                    case AGGRAVATED_BY_OPTION:
                        break;
                    case RELIEVED_BY_OPTION:
                        break;
                }
            }
        });
        // The adapter is attached here, so every spinner returned already holds its options when
        // populateData later sets a title on it.
        setSpinnersAdapters(materialSpinner, type);
        return materialSpinner;
    }

    /**
     * The click listener casts each item's dataItem to SpinnerItemModel, which holds only because
     * getSpinnerData stores the model itself as the dataItem.
     */
    private void setSpinnersAdapters(MaterialSpinner spinner, ComplaintsOptionsType type) {
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, getSpinnerData(type), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                SpinnerItemModel data = (SpinnerItemModel) item.dataItem;
                switch (type) {
                    case CASE_OPTION:
                        break;
                    case BODY_LOCATION_OPTION:
                        break;
                    case RADIATION_OPTION:
                        break;
                    case QUALITY_OPTION:
                        break;
                    case SEVERITY_OPTION:
                        break;
                    case DURATION_OPTION:
                        break;
                    case FREQUENCY_OPTION:
                        break;
                    case CONTEXT_OPTION:
                        break;
                    case CHARACTER_OPTION:
                        break;
                    case AGGRAVATED_BY_OPTION:
                        break;
                    case RELIEVED_BY_OPTION:
                        break;
                }
            }
        });
    }

    /**
     * Keeps the meta list's order, using each option's title as the shown text and the option
     * model as the attached data; an empty option list gives an empty spinner.
     */
    private ArrayList<SpinnerItem> getSpinnerData(ComplaintsOptionsType type) {
        ArrayList<SpinnerItem> optionsList = new ArrayList<>();
        for (SpinnerItemModel item : ComplaintMetaListModel.getInstance().getOptionListFromKey(type)) {
            optionsList.add(new SpinnerItem(item.title, item));
        }
        return optionsList;
    }

    /**
     * The bottom buttons are hidden while the keyboard is shown and made visible again when it
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        if (isShow) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
