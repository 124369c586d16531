/*
 * Builds a search form for eFaxes in one of two directions, sent or received, and moves the user's
 * choices to and from a singleton search model for that direction. Once the view exists, initViews
 * wires the checkboxes, autocomplete pickers, recycler lists, date spinner and location picker.
 * populateDefaultData then copies cloned selections from the model into local lists and sets each
 * widget. Paired checkboxes stay mutually exclusive through listeners that uncheck the opposite
 * box. Search writes widget state and cloned lists back to the model, checks the date order,
 * notifies the listener and closes. Reset clears both the model and the form. Nearly every step
 * branches on isFromSent, so the direction must be read in onCreate before the view is built.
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
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.models.PracticeLocationModel;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.Fax.models.EFaxReceivedSearchModel;
import fragments.Fax.models.EFaxSentSearchModel;

import java.util.ArrayList;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.autoCompleteTextUtil.ProviderSearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Fragment that also handles clicks for the Search, Cancel and reset views. It edits local copies
 * of the selections, so the model changes only when Search is pressed.
 */
public class EFaxSearchFragment extends BaseFragment implements View.OnClickListener {
  private CheckBox mFailedFaxCB;
  private CheckBox mReadCB;
  private CheckBox mUnreadCB;
  private CheckBox mPendReviewedCB;
  private CheckBox mCompReviewedCB;
  private CheckBox mNotReviewedCB;
  private CheckBox mPendAsgTaskCB;
  private CheckBox mCompAsgTaskCB;
  private CheckBox mNotAsgTaskCB;
  private CheckBox mRepliedCB;
  private CheckBox mAbnormalCB;
  private CheckBox mDeletedCB;
  private CheckBox mNotDeletedCB;
  private CheckBox mArchiveCB;
  private CheckBox mNotArchiveCB;
  private CheckBox mNotLinkedCB;
  private CheckBox mLinkedCB;
  private CheckBox mDateCB;
  private CheckBox mKeywordCB;
  /**
   * Local patient selections for the linked-patient and patient pickers. They are filled with
   * clones of the model's lists and written back as clones, so edits made before Search never
   * touch the model.
   */
  private ArrayList<Patient> mSelectedLinkedPats = new ArrayList<>(), mSelectedPats = new ArrayList<>();
  /**
   * Provider selections for pending reviews, completed reviews, pending tasks, completed tasks and
   * users. Each list is bound to its own autocomplete field and recycler view through the
   * ProviderSearchUtil calls in setProviderLayout.
   */
  private ArrayList<Provider> mSelectedPendTaskProv = new ArrayList<>(), mSelectedCompTaskProv = new ArrayList<>(),
      mSelectedUserProv = new ArrayList<>(), mSelectedPendReviewProv = new ArrayList<>(),
      mSelectedCompReviewProv = new ArrayList<>();
  /**
   * Callback fired after a successful Search. getInstance sets it directly on the instance and
   * does not put it in the argument bundle.
   */
  private CaseSearchDoneListener mCaseSearchDoneListener;
  private EditText mFromDateET, mToDateET;
  private MaterialSpinner mDateSP;
  /**
   * Text of the selected date option. The spinner callback and setDateSpinner update it, and
   * saveDataIntoModel stores it as dateValue.
   */
  private String mDateValue;
  /**
   * Layout ids of the sections that hold the provider pickers. setViewVisibility uses them both as
   * switch case labels and as the view ids it shows or hides.
   */
  private final static int COMP_ASG_TASKS_ID = R.id.ll_comp_asg_tasks;
  private final static int COMP_REVIEWED_ID = R.id.ll_comp_reviewed;
  private final static int PEND_ASG_TASKS_ID = R.id.ll_pend_asg_tasks;
  private final static int PEND_REVIEWED_ID = R.id.ll_pend_reviewed;
  private AutoCompleteTextView mPendReviewedAutoTv, mCompReviewedAutoTv, mPendTaskAutoTv, mCompTaskAutoTv, mUserAutoTv, mPatAutoTv, mLinkPatAutoTv;
  private RecyclerView mPendReviewedRV, mCompReviewedRV, mPendTasksRV, mCompTasksRV, mUserRV, mPatRV, mLinkedPatientsRV;
  private EditText mLabelET;
  private EditText mFaxET;
  /**
   * The direction defaults to NONE. It changes only when the arguments are valid, and isFromSent
   * is true only for "1", so any other value gives the received form.
   */
  private String mDirection = NONE, mFaxNumber;
  /**
   * Date choices in a fixed order. setDateSpinner falls back to index 0 ("Today") and isDateCustom
   * compares against index 3 ("Custom"), so reordering this list changes both behaviours.
   */
  private ArrayList<String> mDateOptions = new ArrayList<String>() {{
    add("Today");
    add("Yesterday");
    add("Last Week");
    add("Custom");
  }};
  private EditText mLocationEt;
  /**
   * Chosen practice locations. The dialog callback replaces this list, and setOcrLocations copies
   * a clone of it into the model.
   */
  private ArrayList<LocationData> mSelectedLocList = new ArrayList<>();

  /**
   * The direction goes into the arguments under "direction_key", and onCreate reads it back. A
   * value of "1" selects the sent form.
   */
  public static EFaxSearchFragment getInstance(String direction, CaseSearchDoneListener caseSearchDoneListener) {
    EFaxSearchFragment efaxSearchFragment = new EFaxSearchFragment();
    Bundle args = new Bundle();
    args.putString("direction_key", direction);
    efaxSearchFragment.setArguments(args);
    efaxSearchFragment.mCaseSearchDoneListener = caseSearchDoneListener;
    return efaxSearchFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The direction is read once here. If the arguments are invalid it stays at its default.
    if (isValidArgs()) mDirection = getArgStr("direction_key");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_efax_search, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Every helper below finds its widgets through this AQuery, which is bound to the inflated
    // view, so it must be created before initViews.
    mAQuery = new AQuery(getAct(), view);
    initViews();
    // Runs after initViews because it writes into the fields that initViews assigns and relies on
    // the checkbox listeners already being attached.
    populateDefaultData();
  }

  @Override public void onStart() {
    super.onStart();
    setActionBarTitle("My eFaxes", null, false);
    // The subtitle names the direction through getDirection, so it reads the same constant used
    // for the date checkbox label.
    setTitleBarBelowText("Search Criteria for " + getDirection() + " eFaxes");
  }

  @Override
  public void onDestroyView() {
    hideTitleBarBelowTv();
    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The menu is cleared first, so only the reset menu is shown while this fragment is visible.
    menu.clear();
    inflater.inflate(R.menu.reset_menu, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The reset menu item does the same thing as tapping the reset text view.
    if (item.getItemId() == R.id.action_reset_fields) {
      clearData();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Looks up and configures every widget, hides the fields that do not apply to the current
   * direction or OCR setting, and attaches the listeners that enforce the checkbox rules.
   * Registration order matters: listeners are attached before populateSelectedData calls
   * setChecked, so restored states also show their sections.
   */
  private void initViews() {
    mLinkPatAutoTv = getAutocomp(R.id.auto_linked_patient, "All Patients");
    mLinkedPatientsRV = getRView(R.id.recycler_patients);
    mPendReviewedAutoTv = getAutocomp(R.id.auto_pend_reviewed, "All Users");
    mPendReviewedRV = getRView(R.id.recycler_pend_reviews);
    mCompReviewedAutoTv = getAutocomp(R.id.auto_comp_reviewed, "All Users");
    mCompReviewedRV = getRView(R.id.recycler_comp_reviews);
    mUserAutoTv = getAutocomp(R.id.auto_users, "Users");
    mUserRV = getRView(R.id.recycler_users);
    mPatAutoTv = getAutocomp(R.id.auto_pat, "Patients");
    mPatRV = getRView(R.id.recycler_pat);

    // The clear action on the read-only location field runs only when something is selected. It
    // empties the selection and resets the text to the "Select Location" placeholder.
    mLocationEt = Util.getDisableFloatingInput(mAQuery, "Select Location", R.id.et_location, false, () -> {
      if (isValidLocList()) {
        mSelectedLocList.clear();
        mLocationEt.setText(getLocationText());
      }
    }, true);
    // Tapping the field opens the location chooser, which may first load the practice locations.
    mLocationEt.setOnClickListener(view -> shownLocationDialog());

    mPendTaskAutoTv = getAutocomp(R.id.auto_pend_tasks, "All Users");
    mPendTasksRV = getRView(R.id.recycler_pend_tasks);
    mCompTaskAutoTv = getAutocomp(R.id.auto_comp_tasks, "All Users");
    mCompTasksRV = getRView(R.id.recycler_comp_tasks);
    mLabelET = Util.getFloatingLabelInput(mAQuery, "Label", R.id.et_label, 0, false);
    mFaxET = Util.getFloatingLabelInput(mAQuery, "eFax Title or Number", R.id.et_fax_num, 0, false);
    mDateSP = SpinnerUtil.getCustomSpinner(getAct(), "Date", R.id.spinner_date, false, null);
    // Picking a date option records its text and shows or hides the custom From/To range.
    SpinnerUtil.setSpinnerAdapter(getAct(), mDateSP, SpinnerUtil.getSpinnerDataForString(mDateOptions), item -> {
      mDateValue = mDateSP.getSelectedText();
      setDateVisibility();
    });
    mFailedFaxCB = getCheckBox(R.id.ch_failed_fax, R.string.failed_efaxes);
    mKeywordCB = getCheckBox(R.id.ch_fax_number, R.string.fax_keyword);
    mReadCB = getCheckBox(R.id.ch_read, R.string.read);
    mUnreadCB = getCheckBox(R.id.ch_unread, R.string.unread);
    mPendReviewedCB = getCheckBox(R.id.ch_pend_reviewed, R.string.pending_reviewed);
    mCompReviewedCB = getCheckBox(R.id.ch_comp_reviewed, R.string.completed_reviewed);
    mNotReviewedCB = getCheckBox(R.id.ch_not_reviewed, R.string.not_reviewed);
    mPendAsgTaskCB = getCheckBox(R.id.ch_pend_asg_tasks, R.string.pending_assigned_tasks);
    mCompAsgTaskCB = getCheckBox(R.id.ch_comp_asg_tasks, R.string.completed_assigned_tasks);
    mNotAsgTaskCB = getCheckBox(R.id.ch_not_asg_tasks, R.string.not_assigned_tasks);
    mRepliedCB = getCheckBox(R.id.ch_replied, R.string.replied);
    mAbnormalCB = getCheckBox(R.id.ch_abnormal, R.string.abnormal);
    mDeletedCB = getCheckBox(R.id.ch_deleted, R.string.deleted);
    mNotDeletedCB = getCheckBox(R.id.ch_not_deleted, R.string.not_deleted);
    mArchiveCB = getCheckBox(R.id.ch_archive, R.string.archive);
    mNotArchiveCB = getCheckBox(R.id.ch_not_archive, R.string.not_archive);
    mNotLinkedCB = getCheckBox(R.id.ch_not_linked_pat, R.string.not_linked_with_patient);
    mLinkedCB = getCheckBox(R.id.ch_linked_pat, R.string.linked_with_patients);
    mDateCB = getCheckBox(R.id.ch_date, R.string.date);
    // The checkbox label is rebuilt from the direction constant followed by " Date".
    mDateCB.setText(getDirection() + " Date");
    // The sent form hides read, unread, replied and abnormal, because saveDataIntoModel stores
    // those flags only for received faxes. It also hides the OCR fields.
    if (isFromSent()) {
      goneViews(mRepliedCB, mAbnormalCB, mReadCB, mUnreadCB);
      goneView(mAQuery, R.id.middle_h_line);
      goneOcrView();
    }

    // The OCR fields are hidden for either direction when the global ACL model reports no OCR
    // support.
    if (!GlobalACLModel.getInstance().isFaxHasOcr()) {
      goneOcrView();
    }

    // Unchecking the keyword box blanks both mFaxNumber and the fax field, so no stale keyword is
    // saved. The field's visibility follows the checkbox.
    mKeywordCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (!isChecked) {
        mFaxNumber = NONE;
        mFaxET.setText(mFaxNumber);
      }
      ((AQuery) this.mAQuery.id(R.id.et_fax_num)).visibility(isChecked ? View.VISIBLE : View.GONE);
    });
    // Deleted/not deleted and archive/not archive are exclusive pairs: checking one unchecks the
    // other. Unchecking leaves the partner alone, so both boxes may be off.
    mDeletedCB.setOnCheckedChangeListener((buttonView, isChecked) -> updateChkBox(isChecked, mNotDeletedCB));
    mNotDeletedCB.setOnCheckedChangeListener((buttonView, isChecked) -> updateChkBox(isChecked, mDeletedCB));
    mArchiveCB.setOnCheckedChangeListener((buttonView, isChecked) -> updateChkBox(isChecked, mNotArchiveCB));
    mNotArchiveCB.setOnCheckedChangeListener((buttonView, isChecked) -> updateChkBox(isChecked, mArchiveCB));

    // The three review states form an exclusive group. Example: pending is checked with two
    // providers chosen, and the user checks Not reviewed. updateChkBox unchecks pending, which
    // runs this listener with false, so setViewVisibility clears mSelectedPendReviewProv and hides
    // its section.
    mPendReviewedCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setViewVisibility(PEND_REVIEWED_ID, isChecked);
      updateChkBox(isChecked, mCompReviewedCB);
      updateChkBox(isChecked, mNotReviewedCB);
    });
    mCompReviewedCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setViewVisibility(COMP_REVIEWED_ID, isChecked);
      updateChkBox(isChecked, mPendReviewedCB);
      updateChkBox(isChecked, mNotReviewedCB);
    });
    mNotReviewedCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      updateChkBox(isChecked, mPendReviewedCB);
      updateChkBox(isChecked, mCompReviewedCB);
    });
    // The assigned-task states follow the same exclusive pattern as the review states. Unchecking
    // pending or completed clears that provider list through setViewVisibility.
    mPendAsgTaskCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setViewVisibility(PEND_ASG_TASKS_ID, isChecked);
      updateChkBox(isChecked, mCompAsgTaskCB);
      updateChkBox(isChecked, mNotAsgTaskCB);
    });
    mCompAsgTaskCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      setViewVisibility(COMP_ASG_TASKS_ID, isChecked);
      updateChkBox(isChecked, mPendAsgTaskCB);
      updateChkBox(isChecked, mNotAsgTaskCB);
    });
    mNotAsgTaskCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      updateChkBox(isChecked, mPendAsgTaskCB);
      updateChkBox(isChecked, mCompAsgTaskCB);
    });
    // Checking linked shows the linked-patient picker and unchecks not linked. Unchecking it only
    // hides the picker section.
    mLinkedCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      ((AQuery) this.mAQuery.id(R.id.ll_linked_pat)).visibility(isChecked ? View.VISIBLE : View.GONE);
      updateChkBox(isChecked, mNotLinkedCB);
    });
    mNotLinkedCB.setOnCheckedChangeListener((buttonView, isChecked) -> updateChkBox(isChecked, mLinkedCB));
    // The date checkbox shows the spinner. When it is checked, setDateVisibility decides whether
    // the custom range appears. When it is unchecked, the range is hidden whatever the spinner
    // shows.
    mDateCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
      ((AQuery) this.mAQuery.id(R.id.spinner_date)).visibility(isChecked ? View.VISIBLE : View.GONE);
      if (isChecked) {
        setDateVisibility();
      } else {
        ((AQuery) this.mAQuery.id(R.id.edit_date)).gone();
      }
    });

    // From/To are read-only inputs inside the edit_date container, and their clear actions blank
    // the text. populateDefaultData attaches the date pickers later.
    mFromDateET = Util.getDisableFloatingInputFromLayout(mAQuery, "From", R.id.edit_from_date, R.id.edit_date, () -> mFromDateET.setText(NONE));
    mToDateET = Util.getDisableFloatingInputFromLayout(mAQuery, "To", R.id.edit_to_date, R.id.edit_date, () -> mToDateET.setText(NONE));
    ((AQuery) this.mAQuery.id(R.id.btnSave).text("Search")).clicked(this);
    ((AQuery) this.mAQuery.id(R.id.btnCancel)).clicked(this);
    ((AQuery) this.mAQuery.id(R.id.tv_reset)).clicked(this);
  }

  /**
   * Returns the recycler view configured by RecyclerViewUtil with its empty-state view.
   */
  private RecyclerView getRView(int viewId) {
    return RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, viewId);
  }

  /**
   * Shows the location dialog at once if the practice location model already holds valid data.
   * Otherwise it loads the locations first and opens the dialog from the load callback.
   */
  private void shownLocationDialog() {
    if (PracticeLocationModel.getInstance().isValidData()) {
      showLocDialog();
    } else {
      ProviderUtil.getInstance().loadPracticeLocations(getAct(), true, this::showLocDialog);
    }
  }

  /**
   * The dialog gets the active locations and a clone of the current selection, so changes inside
   * the dialog reach mSelectedLocList only through this callback. Only a non-empty result updates
   * the field text.
   */
  private void showLocDialog() {
    showBottomView(mLocationEt, R.id.llBottomButtons);
    LocationUtil.loadLocationSearchDialog(this, PracticeLocationModel.getInstance().getActiveLocList(), ProviderUtil.getClonedLoc(mSelectedLocList), false, true, (list) -> {
      try {
        mSelectedLocList.clear();
        if (ListUtil.isValidList(list)) {
          // The returned list is cast and kept by reference. A list of any other type fails the
          // cast, and the catch logs it.
          mSelectedLocList = (ArrayList<LocationData>) list;
          mLocationEt.setText(getLocationText());
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    });
  }

  /**
   * Joins the "name" values of the chosen locations with ListUtil's separator. When nothing is
   * chosen, it returns the placeholder text.
   */
  private String getLocationText() {
    return isValidLocList() ? ListUtil.getListByKeySeparator(mSelectedLocList, "name") : "Select Location";
  }

  private boolean isValidLocList() {
    return ListUtil.isValidList(mSelectedLocList);
  }

  private AutoCompleteTextView getAutocomp(int viewId, String str) {
    return AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, viewId, str, false);
  }

  /**
   * Acts only when a box becomes checked. Calling setChecked(false) on the partner fires the
   * partner's own listener with false, and that chain hides sections and clears provider lists.
   */
  private void updateChkBox(boolean isChecked, CheckBox checkBox) {
    if (isChecked) {
      checkBox.setChecked(false);
    }
  }

  /**
   * Hides the label field and the patient, user, OCR filter and OCR location sections.
   */
  private void goneOcrView() {
    goneViews(mLabelET);
    goneView(mAQuery, R.id.ll_pat, R.id.ll_users, R.id.ll_ocr_filters, R.id.ocr_loc_layout);
  }

  /**
   * Maps isFromSent to the shared SENT or RECEIVED label, which is used in titles and the date
   * checkbox text.
   */
  private String getDirection() {
    return isFromSent() ? Constants.SENT : Constants.RECEIVED;
  }

  /**
   * When a section is unchecked, its provider list is cleared and its recycler refreshed before
   * the section is hidden. This keeps hidden sections from carrying selections into Search. Ids
   * with no matching case only have their visibility changed.
   */
  private void setViewVisibility(int viewId, boolean isChecked) {
    if (!isChecked) {
      switch (viewId) {
        case PEND_REVIEWED_ID:
          mSelectedPendReviewProv.clear();
          setProviderAdapter("Pending Reviews");
          break;
        case COMP_REVIEWED_ID:
          mSelectedCompReviewProv.clear();
          setProviderAdapter("Completed Reviews");
          break;
        case PEND_ASG_TASKS_ID:
          mSelectedPendTaskProv.clear();
          setProviderAdapter("Pending Assigned Tasks");
          break;
        case COMP_ASG_TASKS_ID:
          mSelectedCompTaskProv.clear();
          setProviderAdapter("Completed Assigned Tasks");
          break;
      }
    }
    ((AQuery) this.mAQuery.id(viewId)).visibility(isChecked ? View.VISIBLE : View.GONE);
  }

  /**
   * Finds the checkbox through AQuery and sets its label from the string resource in the same
   * call.
   */
  private CheckBox getCheckBox(int id, int text) {
    return mAQuery.id(id).text(text).getCheckBox();
  }

  /**
   * Attaches the date pickers, clones the direction's saved lists into the local selections and
   * restores the date option. It then sets the checkboxes and fields and binds the pickers. The
   * lists are filled before populateSelectedData so that sections shown by restored checkboxes
   * already hold their providers.
   */
  private void populateDefaultData() {
    showDatePickerDialog(mToDateET, mFromDateET);
    if (!isFromSent()) {
      mSelectedLinkedPats.addAll(PatientUtil.getClonedPatients(getReceivedModel().linkPatList));
      mSelectedPats.addAll(PatientUtil.getClonedPatients(getReceivedModel().patList));
      mSelectedPendReviewProv.addAll(ProviderUtil.getClonedProvider(getReceivedModel().pendReviewList));
      mSelectedCompReviewProv.addAll(ProviderUtil.getClonedProvider(getReceivedModel().compReviewList));
      mSelectedPendTaskProv.addAll(ProviderUtil.getClonedProvider(getReceivedModel().pendTasksList));
      mSelectedCompTaskProv.addAll(ProviderUtil.getClonedProvider(getReceivedModel().compTasksList));
      mSelectedUserProv.addAll(ProviderUtil.getClonedProvider(getReceivedModel().usersList));
      mSelectedLocList.addAll(ProviderUtil.getClonedLoc(getReceivedModel().locationList));
      setDateSpinner(getReceivedModel().dateValue);
      mToDateET.setText(getReceivedModel().dateTo);
      mFromDateET.setText(getReceivedModel().dateFrom);
    } else {
      mSelectedLinkedPats.addAll(PatientUtil.getClonedPatients(getSentModel().linkPatList));
      mSelectedPats.addAll(PatientUtil.getClonedPatients(getSentModel().patList));
      mSelectedPendReviewProv.addAll(ProviderUtil.getClonedProvider(getSentModel().pendReviewList));
      mSelectedCompReviewProv.addAll(ProviderUtil.getClonedProvider(getSentModel().compReviewList));
      mSelectedPendTaskProv.addAll(ProviderUtil.getClonedProvider(getSentModel().pendTaskList));
      mSelectedCompTaskProv.addAll(ProviderUtil.getClonedProvider(getSentModel().compTaskList));
      mSelectedUserProv.addAll(ProviderUtil.getClonedProvider(getSentModel().usersList));
      mSelectedLocList.addAll(ProviderUtil.getClonedLoc(getSentModel().locationList));
      setDateSpinner(getSentModel().dateValue);
      mToDateET.setText(getSentModel().dateTo);
      mFromDateET.setText(getSentModel().dateFrom);
    }
    populateSelectedData();
    setPatientSearchLayout();
    setProviderLayout();
  }

  /**
   * A blank or invalid saved value falls back to the first option, "Today". The chosen text is
   * kept in mDateValue and shown in the spinner.
   */
  private void setDateSpinner(String date) {
    if (!TextUtils.isValidValues(date)) {
      date = mDateOptions.get(0);
    }
    mDateValue = date;
    SpinnerUtil.setSpinnerDefaultData(mDateSP, date);
  }

  /**
   * Each field gets its own click listener that opens a date picker writing back into that same
   * field.
   */
  private void showDatePickerDialog(EditText... etViews) {
    for (EditText etViewId : etViews) {
      etViewId.setOnClickListener(view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etViewId, false, false));
    }
  }

  /**
   * Sets every checkbox and text field from the model for the current direction, then updates the
   * location text. Because listeners are already attached, each checkbox that becomes checked also
   * shows its section and unchecks its partners.
   */
  private void populateSelectedData() {
    if (!isFromSent()) {
      mKeywordCB.setChecked(getReceivedModel().isKeywordChecked);
      mFaxET.setText(getReceivedModel().getFaxNumber());
      mLabelET.setText(getReceivedModel().getFaxLabel());
      mReadCB.setChecked(getReceivedModel().isRead);
      mUnreadCB.setChecked(getReceivedModel().isUnread);
      mRepliedCB.setChecked(getReceivedModel().isReplied);
      mAbnormalCB.setChecked(getReceivedModel().isAbnormal);
      mDeletedCB.setChecked(getReceivedModel().isDeleted);
      mNotDeletedCB.setChecked(getReceivedModel().isNotDeleted);
      mArchiveCB.setChecked(getReceivedModel().isArchive);
      mNotArchiveCB.setChecked(getReceivedModel().isNotArchive);
      mPendReviewedCB.setChecked(getReceivedModel().isPendReviewed);
      mCompReviewedCB.setChecked(getReceivedModel().isCompReviewed);
      mNotReviewedCB.setChecked(getReceivedModel().isNotReviewed);
      mNotLinkedCB.setChecked(getReceivedModel().isNotLinkedWithPat);
      mLinkedCB.setChecked(getReceivedModel().isLinkedWithPat);
      mPendAsgTaskCB.setChecked(getReceivedModel().isPendTask);
      mCompAsgTaskCB.setChecked(getReceivedModel().isCompTask);
      mNotAsgTaskCB.setChecked(getReceivedModel().isNotTask);
      mDateCB.setChecked(getReceivedModel().isDateSelected);
      // Shows the saved date option text in the spinner.
      mDateSP.setText(getReceivedModel().dateValue);
      // For the Custom option, setDateVisibility fills both dates with today. The saved dates are
      // written on the next lines so that they win.
      setDateVisibility();
      mFromDateET.setText(getReceivedModel().dateFrom);
      mToDateET.setText(getReceivedModel().dateTo);

    } else {
      // The failed-fax checkbox and its divider belong only to the sent form, so they are shown
      // here instead of hidden elsewhere.
      showView(mAQuery, R.id.h_line_failed);
      showViews(mFailedFaxCB);
      mFailedFaxCB.setChecked(getSentModel().isFailed);
      mKeywordCB.setChecked(getSentModel().isKeywordChecked);
      mFaxET.setText(getSentModel().getFaxNumber());
      mLabelET.setText(getSentModel().getFaxLabel());
      mPendReviewedCB.setChecked(getSentModel().isPendReviewed);
      mCompReviewedCB.setChecked(getSentModel().isCompReviewed);
      mNotReviewedCB.setChecked(getSentModel().isNotReviewed);
      mDeletedCB.setChecked(getSentModel().isDeleted);
      mNotDeletedCB.setChecked(getSentModel().isNotDeleted);
      mArchiveCB.setChecked(getSentModel().isArchive);
      mNotArchiveCB.setChecked(getSentModel().isNotArchive);
      mNotLinkedCB.setChecked(getSentModel().isNotLinkedWithPat);
      mLinkedCB.setChecked(getSentModel().isLinkedWithPat);
      mPendAsgTaskCB.setChecked(getSentModel().isPendAsgTask);
      mCompAsgTaskCB.setChecked(getSentModel().isCompAsgTask);
      mNotAsgTaskCB.setChecked(getSentModel().isNotAsgTask);
      mDateCB.setChecked(getSentModel().isDateSelected);
      mDateSP.setText(getSentModel().dateValue);
      setDateVisibility();
      mFromDateET.setText(getSentModel().dateFrom);
      mToDateET.setText(getSentModel().dateTo);
    }
    // The location text depends on mSelectedLocList, which holds the model's locations or the
    // current selection.
    mLocationEt.setText(getLocationText());
  }

  private EFaxReceivedSearchModel getReceivedModel() {
    return EFaxReceivedSearchModel.getInstance();
  }

  private EFaxSentSearchModel getSentModel() {
    return EFaxSentSearchModel.getInstance();
  }

  // Direction "1" marks the sent eFaxes search
  private boolean isFromSent() {
    return TextUtils.areTwoStringEqual(mDirection, "1");
  }

  /**
   * Each autocomplete adds chosen patients to its list, and its callback refreshes the matching
   * recycler. The direct adapter calls show any selections restored from the model.
   */
  private void setPatientSearchLayout() {
    PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, R.id.auto_linked_patient, mLinkPatAutoTv, mSelectedLinkedPats, list -> setPatientAdapter("Linked with Patient"));
    setPatientAdapter("Linked with Patient");
    PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, R.id.auto_pat, mPatAutoTv, mSelectedPats, list -> setPatientAdapter("Patients"));
    setPatientAdapter("Patients");
  }

  /**
   * Search writes the model first and then checks the dates. If the From date is later than the To
   * date, it returns with the model already updated and the fragment still open. Otherwise it
   * notifies the listener, if there is one, and closes.
   */
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.btnCancel) {
      onCustomBackPress();
    } else if (id == R.id.tv_reset) {
      clearData();
    } else if (id == R.id.btnSave) {
      saveDataIntoModel();
      if (DateTimeUtil.isStartDateGreater(mFromDateET, mToDateET)) {
        showToast("To date must be greater than From date");
        requestFocus(mFromDateET);
        return;
      }
      if (mCaseSearchDoneListener != null) mCaseSearchDoneListener.onSearchDoneEvent();
      onCustomBackPress();
    }
  }

  /**
   * Unchecking each box fires the listener of any box that was checked, so the linked sections are
   * hidden and their provider lists cleared as a side effect.
   */
  private void resetCheckBox(final CheckBox... checkBoxes) {
    if (checkBoxes.length > 0) {
      for (CheckBox checkBox : checkBoxes) {
        checkBox.setChecked(false);
      }
    }
  }

  /**
   * Blanks every checkbox and text field, empties the five provider lists and refreshes their
   * recyclers so the screen matches the empty lists.
   */
  private void resetData() {
    resetCheckBox(mFailedFaxCB, mKeywordCB, mReadCB, mUnreadCB, mRepliedCB, mAbnormalCB, mDeletedCB, mNotDeletedCB, mArchiveCB, mNotArchiveCB, mNotLinkedCB, mLinkedCB,
        mPendReviewedCB, mCompReviewedCB, mNotReviewedCB, mPendAsgTaskCB, mCompAsgTaskCB, mNotAsgTaskCB, mDateCB);
    mFaxNumber = NONE;
    mLabelET.setText(NONE);
    mFaxET.setText(NONE);
    mFromDateET.setText(NONE);
    mToDateET.setText(NONE);

    ListUtil.clearList(mSelectedPendReviewProv, mSelectedCompReviewProv, mSelectedPendTaskProv, mSelectedCompTaskProv, mSelectedUserProv);
    setProviderAdapter("Pending Reviews");
    setProviderAdapter("Completed Reviews");
    setProviderAdapter("Pending Assigned Tasks");
    setProviderAdapter("Completed Assigned Tasks");
    setProviderAdapter("Users");
  }

  /**
   * Lists are written first, then the flags. The received model stores read, unread, replied and
   * abnormal, while the sent model stores failed instead.
   */
  private void saveDataIntoModel() {
    setPatients();
    setProviders();
    setOcrLocations();
    if (!isFromSent()) {
      getReceivedModel().isKeywordChecked = mKeywordCB.isChecked();
      getReceivedModel().faxNumber = mFaxET.getText().toString();
      getReceivedModel().label = mLabelET.getText().toString();
      getReceivedModel().isRead = mReadCB.isChecked();
      getReceivedModel().isUnread = mUnreadCB.isChecked();
      getReceivedModel().isPendReviewed = mPendReviewedCB.isChecked();
      getReceivedModel().isCompReviewed = mCompReviewedCB.isChecked();
      getReceivedModel().isNotReviewed = mNotReviewedCB.isChecked();
      getReceivedModel().isPendTask = mPendAsgTaskCB.isChecked();
      getReceivedModel().isCompTask = mCompAsgTaskCB.isChecked();
      getReceivedModel().isNotTask = mNotAsgTaskCB.isChecked();
      getReceivedModel().isLinkedWithPat = mLinkedCB.isChecked();
      getReceivedModel().isNotLinkedWithPat = mNotLinkedCB.isChecked();
      getReceivedModel().isReplied = mRepliedCB.isChecked();
      getReceivedModel().isAbnormal = mAbnormalCB.isChecked();
      getReceivedModel().isDeleted = mDeletedCB.isChecked();
      getReceivedModel().isNotDeleted = mNotDeletedCB.isChecked();
      getReceivedModel().isArchive = mArchiveCB.isChecked();
      getReceivedModel().isNotArchive = mNotArchiveCB.isChecked();
      getReceivedModel().isDateSelected = mDateCB.isChecked();
      getReceivedModel().dateValue = mDateValue;
      // The date range is saved only for the Custom option. For example, "Last Week" stores empty
      // dateFrom and dateTo values, whatever the hidden fields still contain.
      getReceivedModel().dateFrom = isDateCustom() ? mFromDateET.getText() + "" : "";
      getReceivedModel().dateTo = isDateCustom() ? mToDateET.getText() + "" : "";
    } else {
      getSentModel().isFailed = mFailedFaxCB.isChecked();
      getSentModel().isKeywordChecked = mKeywordCB.isChecked();
      getSentModel().faxNumber = mFaxET.getText().toString();
      getSentModel().label = mLabelET.getText().toString();
      getSentModel().isPendReviewed = mPendReviewedCB.isChecked();
      getSentModel().isCompReviewed = mCompReviewedCB.isChecked();
      getSentModel().isNotReviewed = mNotReviewedCB.isChecked();
      getSentModel().isPendAsgTask = mPendAsgTaskCB.isChecked();
      getSentModel().isCompAsgTask = mCompAsgTaskCB.isChecked();
      getSentModel().isNotAsgTask = mNotAsgTaskCB.isChecked();
      getSentModel().isLinkedWithPat = mLinkedCB.isChecked();
      getSentModel().isNotLinkedWithPat = mNotLinkedCB.isChecked();
      getSentModel().isDeleted = mDeletedCB.isChecked();
      getSentModel().isNotDeleted = mNotDeletedCB.isChecked();
      getSentModel().isArchive = mArchiveCB.isChecked();
      getSentModel().isNotArchive = mNotArchiveCB.isChecked();
      getSentModel().isDateSelected = mDateCB.isChecked();
      getSentModel().dateValue = mDateValue;
      getSentModel().dateFrom = isDateCustom() ? mFromDateET.getText() + "" : "";
      getSentModel().dateTo = isDateCustom() ? mToDateET.getText() + "" : "";
    }
  }

  /**
   * The model's location list is cleared and refilled with clones, so later edits to the local
   * selection do not reach the model until the next Search.
   */
  private void setOcrLocations() {
    if (isFromSent()) {
      ListUtil.clearList(getSentModel().locationList);
      getSentModel().locationList.addAll(ProviderUtil.getClonedLoc(mSelectedLocList));
    } else {
      ListUtil.clearList(getReceivedModel().locationList);
      getReceivedModel().locationList.addAll(ProviderUtil.getClonedLoc(mSelectedLocList));
    }
  }

  /**
   * Custom shows the range and sets both From and To to the current date. Any other option hides
   * the range. Each call with Custom overwrites any date entered earlier.
   */
  private void setDateVisibility() {
    if (isDateCustom()) {
      showView(mAQuery, R.id.edit_date);
      String curDate = DateTimeUtil.getCurrentDate(true);
      mToDateET.setText(curDate);
      mFromDateET.setText(curDate);
    } else {
      goneView(mAQuery, R.id.edit_date);
    }
  }

  /**
   * Reads the spinner's displayed text rather than mDateValue and compares it with the fourth
   * option, "Custom".
   */
  private boolean isDateCustom() {
    return TextUtils.areTwoStringEqual(mDateSP.getSelectedText(), mDateOptions.get(3));
  }

  /**
   * Empties both patient lists in the direction's model, then adds clones of any local selections.
   * An empty selection leaves the model list empty.
   */
  private void setPatients() {
    if (!isFromSent()) {
      ListUtil.clearList(getReceivedModel().linkPatList, getReceivedModel().patList);
      if (ListUtil.isValidList(mSelectedLinkedPats)) {
        getReceivedModel().linkPatList.addAll(PatientUtil.getClonedPatients(mSelectedLinkedPats));
      }
      if (ListUtil.isValidList(mSelectedPats)) {
        getReceivedModel().patList.addAll(PatientUtil.getClonedPatients(mSelectedPats));
      }
    } else {
      ListUtil.clearList(getSentModel().linkPatList, getSentModel().patList);
      if (ListUtil.isValidList(mSelectedLinkedPats)) {
        getSentModel().linkPatList.addAll(PatientUtil.getClonedPatients(mSelectedLinkedPats));
      }
      if (ListUtil.isValidList(mSelectedPats)) {
        getSentModel().patList.addAll(PatientUtil.getClonedPatients(mSelectedPats));
      }
    }
  }

  /**
   * Does the same clear-and-clone step for the five provider lists. The sent model names its task
   * lists pendTaskList and compTaskList, while the received model uses pendTasksList and
   * compTasksList.
   */
  private void setProviders() {
    if (!isFromSent()) {
      ListUtil.clearList(getReceivedModel().pendReviewList, getReceivedModel().compReviewList,
          getReceivedModel().pendTasksList, getReceivedModel().compTasksList, getReceivedModel().usersList);
      if (ListUtil.isValidList(mSelectedPendReviewProv)) {
        getReceivedModel().pendReviewList.addAll(ProviderUtil.getClonedProvider(mSelectedPendReviewProv));
      }
      if (ListUtil.isValidList(mSelectedCompReviewProv)) {
        getReceivedModel().compReviewList.addAll(ProviderUtil.getClonedProvider(mSelectedCompReviewProv));
      }
      if (ListUtil.isValidList(mSelectedPendTaskProv)) {
        getReceivedModel().pendTasksList.addAll(ProviderUtil.getClonedProvider(mSelectedPendTaskProv));
      }
      if (ListUtil.isValidList(mSelectedCompTaskProv)) {
        getReceivedModel().compTasksList.addAll(ProviderUtil.getClonedProvider(mSelectedCompTaskProv));
      }
      if (ListUtil.isValidList(mSelectedUserProv)) {
        getReceivedModel().usersList.addAll(ProviderUtil.getClonedProvider(mSelectedUserProv));
      }

    } else {
      ListUtil.clearList(getSentModel().pendReviewList, getSentModel().compReviewList,
          getSentModel().pendTaskList, getSentModel().compTaskList, getSentModel().usersList);
      if (ListUtil.isValidList(mSelectedPendReviewProv)) {
        getSentModel().pendReviewList.addAll(ProviderUtil.getClonedProvider(mSelectedPendReviewProv));
      }
      if (ListUtil.isValidList(mSelectedCompReviewProv)) {
        getSentModel().compReviewList.addAll(ProviderUtil.getClonedProvider(mSelectedCompReviewProv));
      }
      if (ListUtil.isValidList(mSelectedPendTaskProv)) {
        getSentModel().pendTaskList.addAll(ProviderUtil.getClonedProvider(mSelectedPendTaskProv));
      }
      if (ListUtil.isValidList(mSelectedCompTaskProv)) {
        getSentModel().compTaskList.addAll(ProviderUtil.getClonedProvider(mSelectedCompTaskProv));
      }
      if (ListUtil.isValidList(mSelectedUserProv)) {
        getSentModel().usersList.addAll(ProviderUtil.getClonedProvider(mSelectedUserProv));
      }
    }
  }

  /**
   * Passes the keyboard state to handleKeyboard together with the bottom button bar id.
   */
  @Override public void showHideKeyboard(boolean isShown) {
    handleKeyboard(isShown, R.id.llBottomButtons);
  }

  /**
   * Clears the local selections, then clears the direction's model. Next it resets the widgets and
   * reloads them from the now-empty model through populateSelectedData. Last, it refreshes the
   * patient and provider recyclers so they show the empty lists.
   */
  private void clearData() {
    clearListData();
    if (!isFromSent()) {
      getReceivedModel().onClearData();
    } else {
      getSentModel().onClearData();
    }
    resetData();
    populateSelectedData();
    setPatientAdapter("Linked with Patient");
    setPatientAdapter("Patients");
    setProviderAdapter("Pending Reviews");
    setProviderAdapter("Completed Reviews");
    setProviderAdapter("Pending Assigned Tasks");
    setProviderAdapter("Completed Assigned Tasks");
  }

  /**
   * Empties the local provider and patient selection lists.
   */
  private void clearListData() {
    ListUtil.clearList(mSelectedPendReviewProv, mSelectedCompReviewProv, mSelectedPendReviewProv, mSelectedCompReviewProv,
        mSelectedPendTaskProv, mSelectedCompTaskProv, mSelectedUserProv, mSelectedLinkedPats, mSelectedPats);
  }

  /**
   * Binds each provider autocomplete to its selection list with a callback that refreshes the
   * matching recycler. Each direct adapter call then shows the providers already restored from the
   * model.
   */
  private void setProviderLayout() {
    ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_pend_reviewed, mPendReviewedAutoTv,
        mSelectedPendReviewProv, list -> setProviderAdapter("Pending Reviews"));
    setProviderAdapter("Pending Reviews");
    ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_comp_reviewed, mCompReviewedAutoTv,
        mSelectedCompReviewProv, list -> setProviderAdapter("Completed Reviews"));
    setProviderAdapter("Completed Reviews");
    ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_pend_tasks, mPendTaskAutoTv,
        mSelectedPendTaskProv, list -> setProviderAdapter("Pending Assigned Tasks"));
    setProviderAdapter("Pending Assigned Tasks");
    ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_comp_tasks, mCompTaskAutoTv,
        mSelectedCompTaskProv, list -> setProviderAdapter("Completed Assigned Tasks"));
    setProviderAdapter("Completed Assigned Tasks");
    ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_users, mUserAutoTv,
        mSelectedUserProv, list -> setProviderAdapter("Users"));
    setProviderAdapter("Users");
  }

  /**
   * The type string chooses the recycler and the list. A string that matches none of the five
   * labels does nothing, so callers must pass these exact labels.
   */
  private void setProviderAdapter(String type) {
    if (TextUtils.areTwoStringEqual(type, "Pending Reviews")) {
      ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_pend_reviews, mPendReviewedRV, mSelectedPendReviewProv, null);
    } else if (TextUtils.areTwoStringEqual(type, "Completed Reviews")) {
      ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_comp_reviews, mCompReviewedRV, mSelectedCompReviewProv, null);
    } else if (TextUtils.areTwoStringEqual(type, "Pending Assigned Tasks")) {
      ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_pend_tasks, mPendTasksRV, mSelectedPendTaskProv, null);
    } else if (TextUtils.areTwoStringEqual(type, "Completed Assigned Tasks")) {
      ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_comp_tasks, mCompTasksRV, mSelectedCompTaskProv, null);
    } else if (TextUtils.areTwoStringEqual(type, "Users")) {
      ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_users, mUserRV, mSelectedUserProv, null);
    }
  }

  /**
   * Works like setProviderAdapter, but for the two patient recyclers. It matches "Linked with
   * Patient" or "Patients" and ignores any other label.
   */
  private void setPatientAdapter(String type) {
    if (TextUtils.areTwoStringEqual(type, "Linked with Patient")) {
      PatientSearchUtil.setPatientSearchAdapter(mAQuery, true, mLinkedPatientsRV, mSelectedLinkedPats, R.id.recycler_patients, null);
    } else if (TextUtils.areTwoStringEqual(type, "Patients")) {
      PatientSearchUtil.setPatientSearchAdapter(mAQuery, true, mPatRV, mSelectedPats, R.id.recycler_pat, null);
    }
  }

  private void setPatientRVAdapter() {
  }
}
