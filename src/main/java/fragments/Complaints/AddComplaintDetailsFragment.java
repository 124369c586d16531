/*
 * Presents a form for adding or editing one complaint's details: a complaint picked through an ICD
 * code search, eleven option spinners, free-text fields and a chief-complaint checkbox. When
 * newInstance is given an existing complaint, its values are loaded into the views after a short
 * delay. Spinner values are stored as keys but shown as titles, and the ComplaintMetaListModel
 * singleton translates them in both directions. On save, the form is read into a fresh
 * ComplaintDetailModel and handed, with the list position, to the AddComplaintDataModel singleton.
 * The screen closes only when that call reports success.
 */
package fragments.Complaints;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;
import fragments.BaseFragment;
import fragments.Complaints.models.AddComplaintDataModel;
import fragments.Complaints.models.ComplaintDetailModel;
import fragments.Complaints.models.ComplaintMetaListModel;
import fragments.Complaints.util.ComplaintsOptionsType;
import fragments.Complaints.util.ComplaintsUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.frequency.models.SpinnerItemModel;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddComplaintDetailsFragment extends BaseFragment {
  /**
   * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
   */
  private static final String BUNDLE_COMPLAINT_KEY = "COMPLAINT_KEY";
  private static final String BUNDLE_POSITION_KEY = "POSITION_KEY";

  private TextView mTextComplaint;

  private MaterialSpinner mSpinnerCase, mSpinnerBodyLocation, mSpinnerRadiation, mSpinnerQuality,
          mSpinnerSeverity, mSpinnerDuration, mSpinnerFrequency, mSpinnerContext, mSpinnerCharacter,
          mSpinnerAggravatedBy, mSpinnerRelievedBy;

  private EditText mEtAssociatedWith, mEtPrecipitatedBy, mEtComments, mEtDurationValue, mEtOnSet,
          mEtPreviousHistory;

  private CheckBox mCbChiefComplaints;

  private AutoCompleteTextView mAutoCompleteTextView;

  /**
   * Null means the form adds a new complaint. Non-null means it edits this one: it sets the button
   * label, the title text and whether populateData runs.
   */
  private ComplaintDetailModel mSelectedComplaint;

  /**
   * Position of the edited complaint, passed through unchanged to addComplaint. It falls back to
   * -1 when the key is absent, and stays 0 if there are no arguments at all.
   */
  private int mSelectedPosition;

  /**
   * Factory that stores the complaint, which may be null for a new entry, and its position in the
   * arguments bundle. The fragment can then read them back in onCreate after being recreated.
   */
  public static AddComplaintDetailsFragment newInstance(ComplaintDetailModel complaint, int position) {
    AddComplaintDetailsFragment fragment = new AddComplaintDetailsFragment();
    Bundle args = new Bundle();
    args.putSerializable(BUNDLE_COMPLAINT_KEY, complaint);
    args.putInt(BUNDLE_POSITION_KEY, position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mSelectedComplaint = (ComplaintDetailModel) getArguments().getSerializable(BUNDLE_COMPLAINT_KEY);
      mSelectedPosition = getArguments().getInt(BUNDLE_POSITION_KEY, -1);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_complaint_detail, container, false);
    // mAQuery is inherited from BaseFragment, and every view lookup in this class goes through it.
    // It is bound to the inflated view, so it must be set here before initViews runs in
    // onViewCreated.
    mAQuery = new AQuery(getActivity(), view);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Closes the shared NuanceUtil instance and hides the sub-title set in onStart, before the
    // base class tears the view down.
    NuanceUtil.getInstance().close();
    hideTitleBarBelowTv();
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The sub-title shows the complaint text when editing, for example "Detail - Headache", and
    // "Detail - Add Complaint" when adding.
    setTitleBarBelowText("Detail - " + (mSelectedComplaint != null ? TextUtils.getValidText(mSelectedComplaint.complaint) : "Add Complaint"));
    // Runs 500 ms later on the main thread, passing the duration value field and the complaint
    // search box to disableSpeechViewNew.
    new Handler().postDelayed(() -> disableSpeechViewNew(mEtDurationValue, mAutoCompleteTextView), 500);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // initViews must come first, because populateData writes into the views it assigns.
    initViews();
    if (mSelectedComplaint != null) {
      // Filling is deferred 150 ms on the main thread rather than done inline. It runs only in
      // edit mode.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          populateData();
        }
      }, 150);
    }
  }

  /**
   * Copies every field of mSelectedComplaint into the form. Spinner values are stored as option
   * keys, so each is turned back into its display title before it is shown.
   */
  private void populateData() {
    setSpinnerDataFromKeys(mSpinnerCase, ComplaintsOptionsType.CASE_OPTION, mSelectedComplaint.caseType);
    setSpinnerDataFromKeys(mSpinnerBodyLocation, ComplaintsOptionsType.BODY_LOCATION_OPTION, mSelectedComplaint.bodyLocation);
    setSpinnerDataFromKeys(mSpinnerRadiation, ComplaintsOptionsType.RADIATION_OPTION, mSelectedComplaint.radiation);
    setSpinnerDataFromKeys(mSpinnerQuality, ComplaintsOptionsType.QUALITY_OPTION, mSelectedComplaint.quality);
    setSpinnerDataFromKeys(mSpinnerSeverity, ComplaintsOptionsType.SEVERITY_OPTION, mSelectedComplaint.severity);
    setSpinnerDataFromKeys(mSpinnerDuration, ComplaintsOptionsType.DURATION_OPTION, mSelectedComplaint.duration);
    setSpinnerDataFromKeys(mSpinnerFrequency, ComplaintsOptionsType.FREQUENCY_OPTION, mSelectedComplaint.frequency);
    setSpinnerDataFromKeys(mSpinnerContext, ComplaintsOptionsType.CONTEXT_OPTION, mSelectedComplaint.context);
    setSpinnerDataFromKeys(mSpinnerCharacter, ComplaintsOptionsType.CHARACTER_OPTION, mSelectedComplaint.character);
    setSpinnerDataFromKeys(mSpinnerAggravatedBy, ComplaintsOptionsType.AGGRAVATED_BY_OPTION, mSelectedComplaint.aggravatedBy);
    setSpinnerDataFromKeys(mSpinnerRelievedBy, ComplaintsOptionsType.RELIEVED_BY_OPTION, mSelectedComplaint.relievedBy);

    // chiefComplaint is a string flag, and saveComplaint writes it as "1" or "0".
    mCbChiefComplaints.setChecked(TextUtils.getBoolFromStr(mSelectedComplaint.chiefComplaint));
    mEtAssociatedWith.setText(TextUtils.getValidText(mSelectedComplaint.associatedWith));
    mEtPrecipitatedBy.setText(TextUtils.getValidText(mSelectedComplaint.precipitatedBy));
    mEtComments.setText(TextUtils.getValidText(mSelectedComplaint.comments));
    mEtDurationValue.setText(TextUtils.getValidText(mSelectedComplaint.durationValue));
    mEtOnSet.setText(TextUtils.getValidText(mSelectedComplaint.onset));
    mEtPreviousHistory.setText(TextUtils.getValidText(mSelectedComplaint.previousHistory));

    // Shows the stored complaint as the chosen label and hides the search box. With no complaint
    // text, the search box stays visible so the user must pick one.
    if (TextUtils.isValidValues(mSelectedComplaint.complaint))
      showHideComplaintSearchView(mSelectedComplaint.complaint, false);
  }

  /**
   * Looks up the display title for the stored key within the given option type and selects it on
   * the spinner right away.
   */
  private void setSpinnerDataFromKeys(MaterialSpinner spinner, ComplaintsOptionsType type, String key) {
    SpinnerUtil.setSpinnerDefaultDataNoDelay(
            spinner,
            ComplaintMetaListModel.getInstance().getComplaintOptionTypeTitleFromKey(type, key));
  }

  private void initViews() {
    mCbChiefComplaints = mAQuery.id(R.id.check_chief_complaint).getCheckBox();

    // Each floating-label input gets its hint text, view id and a numeric argument, for example
    // 150 for previous history and 2 for the numeric duration value.
    mEtPreviousHistory = Util.getFloatingLabelInput(mAQuery, "Previous History", R.id.et_previous_history_complaint, 150, false);
    mEtPrecipitatedBy = Util.getFloatingLabelInput(mAQuery, "Precipitated By", R.id.et_associated_with_complaint, 100, false);
    mEtAssociatedWith = Util.getFloatingLabelInput(mAQuery, "Associated With", R.id.et_precipitated_by_complaint, 100, false);
    mEtOnSet = Util.getFloatingLabelInput(mAQuery, "Onset", R.id.et_onset_date_complaint, 100, false);
    mEtDurationValue = Util.getNumberFloatingInput(mAQuery, "Value", R.id.et_duration_value_complaints, 2, false);
    mEtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_comments_complaint, false);

    // The helper returns the EditText, so the field is reassigned to the instance it hands back.
    mEtComments = Util.setInputTextLength(mEtComments, 255);
    mTextComplaint = mAQuery.id(R.id.text_search_complaint).getTextView();

    initAutoCompleteEditText();
    initSpinners();

    // The save button reads "Update" when editing and "Add" when creating.
    String btnLabel = mSelectedComplaint == null ? "Add" : "Update";
    mAQuery.id(R.id.btnSave).text(btnLabel).getButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hides the soft keyboard, using one of the form's EditTexts as the anchor, before the
        // form is read and saved.
        Util.hideKeyboardOfEditText(mEtPreviousHistory, getActivity());
        saveComplaint();
      }
    });
    mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onCustomBackPress();
      }
    });
  }

  /**
   * Builds a new model from the current form state rather than changing mSelectedComplaint in
   * place. It stops with a toast when no complaint has been chosen.
   */
  private void saveComplaint() {
    // The chosen complaint is read from the label shown after a search pick, not from the search
    // box. The box is cleared on every pick.
    String complaint = mTextComplaint.getText().toString();
    if (!TextUtils.isValidValues(complaint)) {
      ToastUtil.getInstance().showToastMsg(getActivity(), "No complaint selected");
      return;
    }
    ComplaintDetailModel complaintDetailModel = new ComplaintDetailModel();

    // Each spinner's displayed title is mapped back to its option key, the reverse of
    // setSpinnerDataFromKeys. The model therefore stores keys, not titles.
    complaintDetailModel.caseType = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CASE_OPTION, mSpinnerCase.getSelectedText());
    complaintDetailModel.bodyLocation = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.BODY_LOCATION_OPTION, mSpinnerBodyLocation.getSelectedText());
    complaintDetailModel.radiation = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.RADIATION_OPTION, mSpinnerRadiation.getSelectedText());
    complaintDetailModel.quality = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.QUALITY_OPTION, mSpinnerQuality.getSelectedText());
    complaintDetailModel.severity = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.SEVERITY_OPTION, mSpinnerSeverity.getSelectedText());
    complaintDetailModel.duration = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.DURATION_OPTION, mSpinnerDuration.getSelectedText());
    complaintDetailModel.frequency = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.FREQUENCY_OPTION, mSpinnerFrequency.getSelectedText());
    complaintDetailModel.context = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CONTEXT_OPTION, mSpinnerContext.getSelectedText());
    complaintDetailModel.character = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.CHARACTER_OPTION, mSpinnerCharacter.getSelectedText());
    complaintDetailModel.aggravatedBy = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.AGGRAVATED_BY_OPTION, mSpinnerAggravatedBy.getSelectedText());
    complaintDetailModel.relievedBy = ComplaintMetaListModel.getInstance()
            .getFrequencyTypeKeyFromTitle(ComplaintsOptionsType.RELIEVED_BY_OPTION, mSpinnerRelievedBy.getSelectedText());
    // Stored as the string "1" or "0", the form that populateData reads back with getBoolFromStr.
    complaintDetailModel.chiefComplaint = mCbChiefComplaints.isChecked() ? "1" : "0";
    complaintDetailModel.associatedWith = TextUtils.getValidText(mEtAssociatedWith.getText().toString());
    complaintDetailModel.precipitatedBy = TextUtils.getValidText(mEtPrecipitatedBy.getText().toString());
    complaintDetailModel.comments = TextUtils.getValidText(mEtComments.getText().toString());
    complaintDetailModel.durationValue = TextUtils.getValidText(mEtDurationValue.getText().toString());
    complaintDetailModel.onset = TextUtils.getValidText(mEtOnSet.getText().toString());
    complaintDetailModel.previousHistory = TextUtils.getValidText(mEtPreviousHistory.getText().toString());
    complaintDetailModel.complaint = TextUtils.getValidText(complaint);
    // An edit keeps the original complaintId when it is non-empty. A new complaint, or one without
    // an id, gets "".
    complaintDetailModel.complaintId = (mSelectedComplaint != null && TextUtils.isValidValues(mSelectedComplaint.complaintId) ? true : false) ?
            mSelectedComplaint.complaintId : "";

    // addComplaint takes the position so it can tell an edit from a new entry. The fragment closes
    // only when it returns true, so on failure the form stays open with its input intact.
    if (AddComplaintDataModel.getInstance().addComplaint(getActivity(), complaintDetailModel, mSelectedPosition)) {
      onCustomBackPress();
    }
  }

  /**
   * Sets up the complaint search box. Results come from the ICD search URL, formatted with the
   * user's token as its single format argument.
   */
  private void initAutoCompleteEditText() {
    mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.auto_complete_search_disease, "Complaints", true);
    AutoCompleteAdapterUtil autoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
    String url = Urls.getHCSearchICDSUrl();
    String formattedURL = String.format(url, AppData.getUserToken());
    autoCompleteAdapterUtil.setParams(getActivity(), mAQuery, formattedURL, R.id.auto_complete_search_disease,
            (searchTerm, autoCompleteDataListener) -> {
              ArrayList<AutoCompleteObject> autoCompleteObjects = ComplaintsUtil.getIcdCodeData(searchTerm, true);
              autoCompleteDataListener.setRequiredData(autoCompleteObjects);
            });

    mAutoCompleteTextView.setAdapter(autoCompleteAdapterUtil.getAutocompleteAdapter());

    // On a pick, the item's data is cast to IcdCodeSearchModel and its shortDesc becomes the
    // complaint label. The search text is cleared and the box is hidden behind the label.
    mAutoCompleteTextView.setOnItemClickListener((adapterView, view, position, l) -> {
      AutoCompleteObject autoCompleteObject = (AutoCompleteObject) adapterView.getItemAtPosition(position);
      IcdCodeSearchModel icdCodeSearchModel = (IcdCodeSearchModel) autoCompleteObject.itemData;
      Util.hideKeyboard(mAutoCompleteTextView);
      mAutoCompleteTextView.setText("");
      showHideComplaintSearchView(icdCodeSearchModel.shortDesc, false);
    });

    // The cross icon drops the current choice: it clears the label and shows the search box again,
    // so saving is refused until a new pick is made.
    mAQuery.id(R.id.img_cross_complaint)
            .clicked(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showHideComplaintSearchView("", true);
              }
            });
  }

  /**
   * true shows the search box and clears the chosen text. false hides the search box and shows
   * selectedText in the label row. The label text is the value saveComplaint checks.
   */
  private void showHideComplaintSearchView(String selectedText, boolean flag) {
    if (flag) {
      mAQuery.id(R.id.linear_search_text_complaint).gone();
      mAQuery.id(R.id.auto_complete_search_disease).visible();
      mAQuery.id(R.id.text_search_complaint).text("");
    } else {
      mAQuery.id(R.id.auto_complete_search_disease).gone();
      mAQuery.id(R.id.linear_search_text_complaint).visible();
      mAQuery.id(R.id.text_search_complaint).text(selectedText);
    }
  }

  /**
   * Creates all eleven spinners with their hints and view ids, then fills each one with the
   * options for its type.
   */
  private void initSpinners() {
    mSpinnerCase = getSpinner("Case", R.id.spinner_case_complaint, false, null);
    mSpinnerBodyLocation = getSpinner("Location", R.id.spinner_location_complaint, false, null);
    mSpinnerRadiation = getSpinner("Radiation", R.id.spinner_radiation_complaint, false, null);
    mSpinnerQuality = getSpinner("Quality", R.id.spinner_quality_complaint, false, null);
    mSpinnerSeverity = getSpinner("Severity", R.id.spinner_severity_complaint, false, null);
    mSpinnerDuration = getSpinner("Duration", R.id.spinner_duration_complaint, false, null);
    mSpinnerFrequency = getSpinner("Frequency", R.id.spinner_frequency_complaint, false, null);
    mSpinnerContext = getSpinner("Context", R.id.spinner_context_complaint, false, null);
    mSpinnerCharacter = getSpinner("Character", R.id.spinner_character_complaint, false, null);
    mSpinnerAggravatedBy = getSpinner("Aggravated By", R.id.spinner_aggravated_by_complaint, false, null);
    mSpinnerRelievedBy = getSpinner("Relieved By", R.id.spinner_relieved_by_complaint, false, null);

    setSpinnersAdapters(mSpinnerCase, ComplaintsOptionsType.CASE_OPTION);
    setSpinnersAdapters(mSpinnerBodyLocation, ComplaintsOptionsType.BODY_LOCATION_OPTION);
    setSpinnersAdapters(mSpinnerRadiation, ComplaintsOptionsType.RADIATION_OPTION);
    setSpinnersAdapters(mSpinnerQuality, ComplaintsOptionsType.QUALITY_OPTION);
    setSpinnersAdapters(mSpinnerSeverity, ComplaintsOptionsType.SEVERITY_OPTION);
    setSpinnersAdapters(mSpinnerDuration, ComplaintsOptionsType.DURATION_OPTION);
    setSpinnersAdapters(mSpinnerFrequency, ComplaintsOptionsType.FREQUENCY_OPTION);
    setSpinnersAdapters(mSpinnerContext, ComplaintsOptionsType.CONTEXT_OPTION);
    setSpinnersAdapters(mSpinnerCharacter, ComplaintsOptionsType.CHARACTER_OPTION);
    setSpinnersAdapters(mSpinnerAggravatedBy, ComplaintsOptionsType.AGGRAVATED_BY_OPTION);
    setSpinnersAdapters(mSpinnerRelievedBy, ComplaintsOptionsType.RELIEVED_BY_OPTION);

  }

  /**
   * Attaches the option list for spinnerType to the spinner. The click listener casts the clicked
   * item's data back to SpinnerItemModel. The chosen value is read later from getSelectedText in
   * saveComplaint.
   */
  private void setSpinnersAdapters(MaterialSpinner spinner, ComplaintsOptionsType spinnerType) {
    SpinnerUtil.setSpinnerAdapter(getActivity(), spinner, getSpinnerData(spinnerType), new SpinnerItemClickListener() {
      @Override
      public void onItemClicked(SpinnerItem spinnerItem) {
        SpinnerItemModel spinnerItemModel = (SpinnerItemModel) spinnerItem.dataItem;
        switch (spinnerType) {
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
   * Wraps each option model in a SpinnerItem, using its title as the label and keeping the model
   * as the item's data. If the type has no options, the spinner gets an empty list.
   */
  private ArrayList<SpinnerItem> getSpinnerData(ComplaintsOptionsType spinnerType) {
    ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
    ArrayList<SpinnerItemModel> itemModels = ComplaintMetaListModel.getInstance().getOptionListFromKey(spinnerType);
    for (SpinnerItemModel itemModel : itemModels) {
      spinnerItems.add(new SpinnerItem(itemModel.title, itemModel));
    }
    return spinnerItems;
  }

  @Override
  public void showHideKeyboard(boolean show) {
    if (show) {
      mAQuery.id(R.id.llBottomButtons).gone();
    } else {
      mAQuery.id(R.id.llBottomButtons).visible();
    }
  }
}
