/*
 * Shows the selected patient's allergies as a sectioned, sticky-header list, fetched through
 * AllergyService and cached in the AllergyListingModel singleton. From that list the user can add,
 * activate, deactivate with a reason, modify or delete allergies, and set the no-known-allergy
 * mark. When opened from a provider note, it first clones the voice-note parsed allergies from
 * ParseDataListModel and shows a checkable extracted section with Accept and Cancel buttons.
 * Accept writes the checked ids and the extracted list back; Cancel or back restores the clones.
 * Server replies come back through CallBack, which is given each public callback's method name as
 * a string, so those names must match.
 */
package fragments.Allergies.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.AWVUtil;
import fragments.AWV.utils.AWVSetupUtils;
import fragments.AWV.wizard.models.AWVStepperDataModel;
import fragments.Allergies.AllergyService;
import fragments.Allergies.adapters.AllergyListAdapter;
import fragments.Allergies.models.AddAllergyModel;
import fragments.Allergies.models.AllergyListingModel;
import fragments.Allergies.models.AllergySection;
import fragments.Allergies.models.AllergySettingsModel;
import fragments.Allergies.models.PatientAllergy;
import fragments.Allergies.models.TypesData;
import fragments.CCM.CCMUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.PlanWizard.CCMWizardUtils;
import fragments.CCM.PlanWizard.models.CCMStepperDataModel;
import fragments.OBGynae.OBGynaeUtil;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.ParsedMedProblemClick;
import fragments.eRx.InteractionAlertsListFragment;
import fragments.eRx.models.InteractionDirectModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.ComponentDataLoadingUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.allergies.AllergyUtil;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.services.EncounterServicesUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AllergiesParentFragment extends CCMWizardBaseFragment implements View.OnClickListener {
	/**
	 * Used as the empty-list text when the list has no sections and the no-known-allergy mark was
	 * on when settings were last read.
	 */
	public static final String NO_KNOWN_DRUG_ALLERGY = "No Known Drug Allergy";
	public static final String[] ALLERGY_KEYS = {"active", "inactive"};
	private String mNavigationDirection;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private AllergyService mAllergyService;
	/**
	 * Mirrors the no-known-allergy value last read from settings; the checkbox is reset to it when
	 * the user declines the confirmation or the toggle request fails.
	 */
	private boolean checkedOriginalValue = false;
	private RecyclerView mERXListView;
	private AllergyListAdapter mErxListAdapter;
	/**
	 * Rebuilt in a fixed order: addProcessData clears it and adds the extracted section, then
	 * populateSectionData appends Active and then Inactive; getRespectiveAllergy finds sections by
	 * title, so the titles must stay in step with it.
	 */
	private ArrayList<AllergySection> mAllergiesSections = new ArrayList<>();
	private CheckBox mCheckBoxKnowAllergy;
	/**
	 * Set only when a delete request is built, and read by updateAllergyCallBack to update the
	 * note preview for that id.
	 */
	private String mDeletedId = NONE;
	private TextView mAllergyAlertTv;
	/**
	 * Key of the reason picked in the deactivate dialog; cleared each time the dialog opens.
	 */
	private String selectedReason = NONE;
	/**
	 * Clones of the parsed allergies taken in onCreate, before any checkbox changes; restored on
	 * Cancel and used as the base for the preview rebuild after a delete.
	 */
	private ArrayList<PatientAllergy> mBackupData;
	/**
	 * Snapshot of the live parsed list taken just before mBackupData is swapped in, then put back
	 * by the preview callback.
	 */
	private ArrayList<PatientAllergy> mActiveData;

	/**
	 * The direction goes into the arguments through Util.putDirKey and is read back in onCreate by
	 * getArgDirStr, so it survives fragment re-creation.
	 */
	public static AllergiesParentFragment newInstance( String direction) {
		AllergiesParentFragment allergiesParentFragment = new AllergiesParentFragment();

		Bundle bundle = new Bundle();
		Util.putDirKey(bundle, direction);

		allergiesParentFragment.setArguments(bundle);

		return allergiesParentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The patient is captured once here, and every request below uses its pid.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mAllergyService = new AllergyService(getActivity ());
		mNavigationDirection = getArgDirStr();
		// The backup must come before the view is built, because building the view and checking
		// items change the live parsed entries.
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			mBackupData = makeBackup();
		}
		// Clearing the cached listing makes isValidAllAllergies fail in onViewCreated, which
		// forces a fresh fetch instead of showing earlier cached data.
		if (RPMUtil.isFromRpm(mNavigationDirection)) {
			AllergyListingModel.getInstance().onClearData();
		}
	}

	/**
	 * Returns a new list holding clone() of each parsed allergy, or an empty list when the parsed
	 * allergies are not valid.
	 */
	private ArrayList<PatientAllergy> makeBackup() {

		ArrayList<PatientAllergy> backupData = new ArrayList<>();

		if (ParseDataListModel.getInstance().isValidAllergies ()) {
			for (PatientAllergy allergy : ParseDataListModel.getInstance().response.data.allergies) {
				backupData.add(allergy.clone());
			}
		}
		return backupData;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_erx_list, container, false);
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState) {
		super.onViewCreated( view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);

		mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.erxListSwipeView);
		mERXListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);

		// A null allergy opens the add screen with no entry. From a provider note, ADD_PRO_NOTE is
		// passed in place of the stored direction.
		mAQuery.id(R.id.addFloatingBtn).visibility(View.VISIBLE).clicked(view1 -> invokeAddAllergy(null, EncounterUtil.isFromProviderNote(mNavigationDirection) ? EncounterUtil.ADD_PRO_NOTE : mNavigationDirection));

		// The checkbox starts hidden with no listener; updateSettingData decides whether to show
		// it, and setCheckChangedListener binds the listener.
		mCheckBoxKnowAllergy = mAQuery.id(R.id.chkKnownAllergy).gone().getCheckBox();
		mCheckBoxKnowAllergy.setOnCheckedChangeListener(null);
		mAllergyAlertTv = getTV(mAQuery, R.id.tv_allergy_alert);

		Util.setListViewEmptyViewText(mAQuery, "");

		goneViews(mERXListView);

		// Pull-to-refresh fetches again without a progress dialog and ends the spinner in
		// getAllergiesCallBack.
		RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getPatientAllergies(false));

		RefreshLayoutUtil.setRefreshScrollListener(mERXListView, mSwipeRefreshLayout);

		// Sections are built from cached data first so the list shows at once. A network fetch
		// follows only when the loaded flag is off or the cache is not valid.
		addProcessData();
		if (AllergyListingModel.getInstance().isValidAllAllergies())
			populateSectionData(AllergyListingModel.getInstance().response.data);

		setAllergyAdapter();

		if (!ComponentDataLoadingUtil.getInstance().isAllergiesDataLoaded() || !AllergyListingModel.getInstance().isValidAllAllergies ()) {
			getPatientAllergies(false);
		}

		// Opens the interaction list only when the ACL allows viewing interactions and the cached
		// response holds some; otherwise a toast explains why.
		mAllergyAlertTv.setOnClickListener(v -> {
			if (GlobalACLModel.getInstance().isInteractionView()) {
				if (ListUtil.isValidArrayList(AllergyListingModel.getInstance().response.meta.allergyInteractions)) {
					InteractionDirectModel interactionModel = InteractionDirectModel.getInstance(null, AllergyListingModel.getInstance().response.meta.allergyInteractions, null, "allergy key", NONE, NONE, NONE, NONE, NONE);
					interactionModel.setSourceEnum(InteractSourceEnum.ALLERGY);
					BaseActivity.replaceFragmentByTag(getAct(), InteractionAlertsListFragment.newInstance(mNavigationDirection, interactionModel));
				} else showToast("No interactions for Allergies");
			} else showToast("You don't have permissions to view allergy interactions");

		});

		goneView(mAQuery, R.id.parseAttentionTv, R.id.llBottomButtons);

		// In provider-note mode the checkbox is hidden, and Cancel and Save (relabelled Accept)
		// are routed to onClick.
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			showView(mAQuery, R.id.llBottomButtons);

			goneView(mAQuery, R.id.chkKnownAllergy);

			mAQuery.id(R.id.btnCancel).clicked(this);
			mAQuery.id(R.id.btnSave).text("Accept").clicked(this);
		}

		// Settings are requested each time the view is built, and their reply drives the
		// no-known-allergy checkbox.
		getAllergySettings();

		if (AWVUtil.isAWVDirection(mNavigationDirection)) {
			AWVUtil.setReviewLayout(getAct(), "awv_allergies", R.id.listTopLayout, CCMUtils.DIRECTION_AWV_WIZARD);
		}
	}

	private boolean isValidFAdd() {
		return isPatActive();
	}

	private void invokeAddAllergy(PatientAllergy allergy, String direction) {
		MainActivity.replaceFragmentByTag(getAct(), AddAllergyFragment.newInstance(allergy, direction));
	}


	/**
	 * Asks for allergies of every status; the reply goes to getAllergiesCallBack. The empty-view
	 * text is cleared while loading so stale text does not show.
	 */
	private void getPatientAllergies(boolean makeProgress) {
		if (mSelectedPatient != null) {
			Util.setListViewEmptyViewText(mAQuery, NONE);
			mAllergyService.getPatientAllergies(mSelectedPatient.pid, "all", "", makeProgress, new CallBack(this, "getAllergiesCallBack"));
		}
	}

	/**
	 * Caches the reply, then rebuilds the extracted section. Only when the code is "0" and the
	 * data is valid does it refresh the wizard stepper (care plan or AWV) and add the Active and
	 * Inactive sections. Prefixing "" turns the code into a string whatever its type, so a code of
	 * 0 becomes "0" and matches. The adapter and interaction badge are rebuilt in every case.
	 */
	public void getAllergiesCallBack( Object caller,  Object object) {
		AllergyListingModel.getInstance().setAllAllergiesList(AllergyListingModel.class.cast(object));
		String code = "" + AllergyListingModel.class.cast(object).response.code;

		// addProcessData clears the sections, so repeated fetches do not stack duplicate sections.
		addProcessData();

		if (code.equalsIgnoreCase("0") && AllergyListingModel.getInstance().isValidAllAllergies()) {
			if (CCMUtils.isFromCarePlanWizard(mNavigationDirection)) {
				CCMStepperDataModel.getInstance().performStepperService(getAct(), "allergies", mSelectedPatient.pid, true, false);
			}
			if (AWVUtil.isAWVDirection(mNavigationDirection)) {
				AWVStepperDataModel.getInstance().performStepperService(getActivity(), AWVSetupUtils.StepperSlug.MEDICAL_AND_FAMILY_HISTORY, true, false, null);
			}
			populateSectionData(AllergyListingModel.getInstance().response.data);
			ComponentDataLoadingUtil.getInstance().setAllergiesDataLoaded(true);
		} else {
			setEmptyTextForList();
		}
		setAllergyAdapter();
		setInteractionView();
		RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
	}

	/**
	 * Picks one of three texts. If there are sections, NONE; else if the mark was on,
	 * NO_KNOWN_DRUG_ALLERGY; else the add-hint. It is posted to the UI handler because network
	 * callbacks call it.
	 */
	private void setEmptyTextForList() {
		mUiHandler.post(() ->
				Util.setListViewEmptyViewText(mAQuery, ListUtil.isValidList(mAllergiesSections) ? NONE : checkedOriginalValue ? NO_KNOWN_DRUG_ALLERGY : "No active allergies for this patient.\n Press (+) to add new Allergy"));
	}

	/**
	 * The badge shows the number of interactions; for example, three interactions give NONE plus
	 * 3. A null meta returns early and leaves the views as they are.
	 */
	private void setInteractionView() {
		if (AllergyListingModel.getInstance().response.meta == null)
			return;
		if (ListUtil.isValidList(AllergyListingModel.getInstance().response.meta.allergyInteractions)) {
			mAQuery.id(R.id.tv_alert_badge).text(NONE + AllergyListingModel.getInstance().response.meta.allergyInteractions.size());
			showView(mAQuery, R.id.ll_allergies_inter, R.id.tv_alert_badge);
		} else {
			mAQuery.id(R.id.tv_alert_badge).text(NONE);
			goneView(mAQuery, R.id.ll_allergies_inter, R.id.tv_alert_badge);
		}
	}

	/**
	 * Builds a new adapter over mAllergiesSections each time and clears both listeners before
	 * binding them again. Item click opens an edit only in provider-note mode, with forMap set.
	 * Any exception is logged rather than thrown.
	 */
	private void setAllergyAdapter() {
		try {
			setInteractionView();
			if (ListUtil.isValidList(mAllergiesSections)) {

				showViews(mERXListView);
				mErxListAdapter = null;
				mErxListAdapter = new AllergyListAdapter(mNavigationDirection, getAct(), mAllergiesSections);
				RecyclerViewUtil.setStickySetting(mERXListView, true);
				mERXListView.setAdapter(mErxListAdapter);
				mErxListAdapter.setOnItemClickListener(null);
				mErxListAdapter.setOnLongClickListener(null);

				if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
					mErxListAdapter.setOnItemClickListener(obj -> {
						PatientAllergy allergy = PatientAllergy.class.cast(obj);
						if (allergy != null) {
							allergy.forMap = true;
							invokeAddAllergy(allergy, mNavigationDirection);
						}
					});
				}

				mErxListAdapter.setOnLongClickListener(obj -> {
					final PatientAllergy allergy = PatientAllergy.class.cast(obj);

					// A drug-type allergy gets the menu only if the practice is registered on
					// SureScript; otherwise the settings' drug message is toasted, when present,
					// and no menu appears. Other allergy types always get the menu.
					if (TextUtils.isTextValid(allergy.allergenType) && allergy.allergenType.equalsIgnoreCase(CCMWizardUtils.DRUG_ALLERGY_TYPE)) {
						if (!AllergySettingsModel.getInstance().isRegisteredOnSureScript()) {
							if (AllergySettingsModel.getInstance().isValidDrugMessage()) {
								showToast(ServiceUtil.getServiceMsg(AllergySettingsModel.getInstance().response.data.doseSpot.drugAllergiesMsg));
							}
						} else
							showLongClickMenu(allergy);
					} else
						showLongClickMenu(allergy);

				});

				mErxListAdapter.setOnMedCheckedListener(new ParsedMedProblemClick() {
					@Override
					public void onItemChecked( Object object, boolean isChecked, boolean acceptAllState) {
						if (object == null) {
							updateAcceptBtn();

							return;
						}

						PatientAllergy dmg = PatientAllergy.class.cast(object);
						if (!acceptAllState)
							updateProcessed(dmg, isChecked, "Extracted from Voice Notes");
						else
							updateProcessed(dmg, isChecked, "Active Allergies");

						updateBottomBtn(EncOpenFormNew.getId(dmg.id, dmg.newId), isChecked);

					}

					@Override
					public void onItemClick(int pos) {

					}
				});
				Util.setListViewEmptyViewText(mAQuery, "");
			} else {
				// With no sections, any existing adapter is notified, the empty text is set and
				// the list is hidden.
				notifyAdapters();
				setEmptyTextForList();
				goneViews(mERXListView);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Only provider-note mode adds the extracted section. The return of updateAllergies decides
	 * whether the parse-attention label shows.
	 */
	private void addProcessData() {
		mAllergiesSections.clear();

		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			if (ParseDataListModel.getInstance().isValidAllergies()) {

				boolean hasUpdate = ParseDataListModel.getInstance().updateAllergies();
				mAQuery.id(R.id.parseAttentionTv).visibility(hasUpdate ? View.VISIBLE : View.GONE);

				mAllergiesSections.add(AllergyUtil.getSectionData("Extracted from Voice Notes", ParseDataListModel.getInstance().response.data.allergies, 0));
			}
		}

	}

	/**
	 * In the named section, marks the first entry whose code matches the selected code
	 * (case-insensitive): isChecked gets the new state and isDeleted its opposite. Entries without
	 * a code are skipped, and a missing section changes nothing.
	 */
	private void updateProcessed(PatientAllergy selectedData, boolean isChecked, String headerText) {
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			ArrayList<PatientAllergy> sectionData = getRespectiveAllergy(headerText);
			if (ListUtil.isValidList(sectionData)) {
				for (PatientAllergy data : sectionData) {
					if (TextUtils.isValidValues(data.code, selectedData.code) && selectedData.code.equalsIgnoreCase(data.code)) {
						data.isChecked = isChecked;
						data.isDeleted = !isChecked;
						break;
					}
				}
				notifyAdapters();
			}
		}
	}

	/**
	 * Records the id in EncOpenFormNew's set of new ids before refreshing the button.
	 */
	private void updateBottomBtn(String id, boolean isChecked) {
		EncOpenFormNew.getInstance().setNewId(id, isChecked);
		updateAcceptBtn();
	}

	private void notifyAdapters() {
		mUiHandler.post(
				() -> {
					if (mErxListAdapter != null) {
						mErxListAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Splits entries by statusType, case-insensitive, adding clones rather than the cached
	 * objects. Blank or other statuses are dropped. Active is appended before Inactive, after any
	 * extracted section.
	 */
	private void populateSectionData(ArrayList<PatientAllergy> allAllergies) {

		ArrayList<PatientAllergy> activeAllergies = new ArrayList<>();
		ArrayList<PatientAllergy> inactiveAllergies = new ArrayList<>();

		for (PatientAllergy allergy : allAllergies) {
			if (TextUtils.isTextValid(allergy.statusType)) {
				if (allergy.statusType.equalsIgnoreCase("active")) {
					activeAllergies.add(allergy.clone());

				} else if (allergy.statusType.equalsIgnoreCase("inactive")) {
					inactiveAllergies.add(allergy.clone());
				}
			}
		}
		setActiveAllergies(activeAllergies);

		if (ListUtil.isValidList(activeAllergies)) {
			mAllergiesSections.add(AllergyUtil.getSectionData("Active Allergies", activeAllergies, AllergyUtil.isAllChecked(activeAllergies)));
		}

		if (ListUtil.isValidList(inactiveAllergies)) {
			mAllergiesSections.add(AllergyUtil.getSectionData("Inactive Allergies", inactiveAllergies, 0));
		}
	}

	/**
	 * Pre-checks Active entries whose id occurs in EncOpenFormNew's newIds string, using
	 * String.contains. This lets earlier selections survive a list reload.
	 */
	private void setActiveAllergies(ArrayList<PatientAllergy> activeAllergies) {
		String newIds = EncOpenFormNew.getInstance().getNewIds();

		if (TextUtils.isValidValues(newIds) && ListUtil.isValidList(activeAllergies)) {
			for (PatientAllergy allergy : activeAllergies) {
				if (newIds.contains(allergy.id)) {
					allergy.isChecked = true;
					allergy.isDeleted = false;
				}
			}
		}
	}



	/**
	 * An inactive allergy offers Activate and Delete. An active one offers Deactivate, then Modify
	 * only when synced reads as true, then Delete. For example, an active unsynced allergy shows
	 * Deactivate and Delete. The choice is matched by its label text.
	 */
	private void showLongClickMenu(final PatientAllergy mPatientAllergy) {

		final ArrayList<String> options = new ArrayList<>();

		if (mPatientAllergy.statusType.equalsIgnoreCase("inactive")) {
			options.add(AllergyUtil.CHANGE_STATUS_ACTIVATE);
		} else {
			options.add(AllergyUtil.CHANGE_STATUS_DE_ACTIVATE);
			if (TextUtils.getBoolFromStr(mPatientAllergy.synced)) {
				options.add(AllergyUtil.MODIFY_ALLERGY);
			}
		}

		options.add(AllergyUtil.DELETE_ALLERGY);

		if (!options.isEmpty()) {
			DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(options), i -> {
				String option = options.get(i);

				if (option.equalsIgnoreCase(AllergyUtil.CHANGE_STATUS_ACTIVATE)) {
					updateAllergyStatus(mPatientAllergy, "active");
				} else if (option.equalsIgnoreCase(AllergyUtil.CHANGE_STATUS_DE_ACTIVATE)) {
					showInactiveAllergyDialog(mPatientAllergy);
				} else if (option.equalsIgnoreCase(AllergyUtil.MODIFY_ALLERGY)) {
					mPatientAllergy.forMap = false;
					invokeAddAllergy(mPatientAllergy, mNavigationDirection);
				} else if (option.equalsIgnoreCase(AllergyUtil.DELETE_ALLERGY)) {
					// Delete goes through a confirmation, and only CONFIRM_YES sends the request.
					DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Do you really want to delete this Allergy?", position -> {
						if (position == DialogUtil.CONFIRM_YES) {
							updateAllergyStatus(mPatientAllergy, "delete");
						}
					});
				}
			});
		}

	}

	/**
	 * Fills the payload with putAllergyObj and then sets status_type. "delete" records mDeletedId.
	 * "inactive" adds the reason and comments and sets the inactive pref flag. Any other type is
	 * sent as active and sets the active pref flag. A JSON error is logged, and the request is
	 * still sent with whatever fields were already put.
	 */
	private void updateAllergyStatus(final PatientAllergy selectedAllergy, String type) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject();
			AllergyUtil.putAllergyObj(jsonObject, selectedAllergy, getPatPid());

			if (type.equalsIgnoreCase("delete")) {
				jsonObject.put("status_type", "deleted");
				mDeletedId = selectedAllergy.id;
			} else if (type.equalsIgnoreCase("inactive")) {
				DocToMeApplication.prefs.setInActiveAllergiesUpdate(true);
				jsonObject.put("status_type", "inactive");
				jsonObject.put("inactive_reasons", selectedAllergy.inactiveReason);
				jsonObject.put("inactive_comments", selectedAllergy.inactiveComments);
			} else {
				DocToMeApplication.prefs.setActiveAllergiesUpdate(true);
				jsonObject.put("status_type", "active");
			}

			jsonObject.put("encounter", TextUtils.getFormatText(mSelectedPatient.awvEncounterId));
			// synced goes as "1" or "0" according to the allergy's own flag.
			jsonObject.put("synced", TextUtils.getBoolFromStr(selectedAllergy.synced) ? "1" : "0");
			// For a delete from a provider note, the note's encounter id replaces the AWV
			// encounter id set above.
			if (type.equalsIgnoreCase("delete") && EncounterUtil.isFromProviderNote(mNavigationDirection)) {
				jsonObject.put("encounter", EncounterUtil.encounterId);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		mAllergyService.updatePatientAllergy(jsonObject, mSelectedPatient.pid, new CallBack(this, "updateAllergyCallBack"), true);

	}

	/**
	 * Toasts the server message. On a valid code it reloads settings and the list with progress.
	 * In provider-note mode it also updates the edit form with the returned id and, after a
	 * delete, refreshes the note preview.
	 */
	public void updateAllergyCallBack( Object caller,  Object object) {

		AddAllergyModel.getInstance().setList(AddAllergyModel.class.cast(object));
		String status = ServiceUtil.getServiceMsg(AddAllergyModel.getInstance().response.message);
		showToast(status);
		if (ServiceUtil.isValidCode(AddAllergyModel.getInstance().response.code)) {
			getAllergySettings();
			getPatientAllergies(true);
			if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
				EncOpenFormNew.getInstance().updateEditForm(AddAllergyModel.getInstance().getId());
				updateAcceptBtn();
				if (TextUtils.isTextValid(mDeletedId)) {
					if (ParseDataListModel.getInstance().isValidAllergies()) {
						mActiveData = makeBackup();

						// the preview is rebuilt from the original parsed data, then the current list is restored
						ParseDataListModel.getInstance().response.data.allergies = mBackupData;

						EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedId, true, () -> ParseDataListModel.getInstance().response.data.allergies = mActiveData);

					} else
						EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(getAct(), mDeletedId);

				}
			}
		}
	}

	/**
	 * Builds the deactivate dialog. The reason spinner comes from settings and the comments field
	 * takes at most 500 characters. OK copies the reason and comments into the allergy before
	 * checking them, then sends "inactive" only when a reason was chosen; otherwise the dialog
	 * stays open with a toast.
	 */
	private void showInactiveAllergyDialog(final PatientAllergy mPatientAllergy) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getAct());

		View dialogView = getAct().getLayoutInflater().inflate(R.layout.dialog_allergy_inactive, null);
		dialogBuilder.setView(dialogView);
		final Dialog alertDialog = dialogBuilder.create();
		AQuery aQuery = new AQuery(getAct(),dialogView);
		MaterialSpinner spinnerReason = SpinnerUtil.getCustomSpinnerForDialog(getAct(), dialogView, "Reason", R.id.spinnerReason, true, null);

		EditText etComments = Util.getFloatingLabelCommentInputFromDialog(aQuery, "Comments", R.id.etAllergyInactiveComments, dialogView, false);
		etComments.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});

		SpinnerUtil.setSpinnerAdapter(getAct(), spinnerReason, getReasonData(), item -> selectedReason = ((TypesData) item.dataItem).key);
		etComments.requestFocus();
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		Button btnSave = (Button) dialogView.findViewById(R.id.btnSave);
		btnSave.setText("OK");

		btnCancel.setOnClickListener(v -> alertDialog.dismiss());

		btnSave.setOnClickListener(v -> {
			if (mPatientAllergy != null) {
				mPatientAllergy.inactiveReason = selectedReason;
				mPatientAllergy.inactiveComments = "" + etComments.getText();
			}

			if (TextUtils.isTextValid(selectedReason)) {
				updateAllergyStatus(mPatientAllergy, "inactive");
				alertDialog.dismiss();
			} else {
				ToastUtil.getInstance().showToastMsg(getAct(), "Please select Reason");
			}
		});
		// Cleared after the listeners are bound and before showing, so a reason from an earlier
		// dialog is not reused.
		selectedReason = NONE;
		DialogUtil.show(alertDialog, getAct());

	}

	/**
	 * Gives an empty list when settings hold no valid inactive reasons.
	 */
	private ArrayList<SpinnerItem> getReasonData() {
		return AllergySettingsModel.getInstance().isValidReasons() ? SpinnerUtil.getSpinnerData(AllergySettingsModel.getInstance().response.data.inactiveReasons) : new ArrayList<>();
	}

	/**
	 * Returns the first section whose title contains headerText, or null; it is a substring match,
	 * not equality.
	 */
	private ArrayList<PatientAllergy> getRespectiveAllergy(String headerText) {
		for (AllergySection section : mAllergiesSections) {
			if (TextUtils.isValidValues(section.groupTitle) && section.groupTitle.contains(headerText))
				return section.childItemData;
		}
		return null;
	}

	/**
	 * Collects the ids of checked entries; a null or empty list gives an empty array.
	 */
	private String[] getSelectedIds( ArrayList<PatientAllergy> data) {
		ArrayList<String> ids = new ArrayList<>();

		if (ListUtil.isValidList(data)) {
			for (PatientAllergy dmg : data) {
				if (dmg.isChecked)
					ids.add(dmg.id);
			}
		}
		return ids.toArray(new String[0]);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Accept stores the checked Active ids in ParseDataListModel and replaces the parsed
		// allergies with a new list holding the extracted section's entries, including their check
		// state. Then it leaves the screen.
		if (id == R.id.btnSave) {
			if (ListUtil.isValidList(mAllergiesSections)) {
				ArrayList<PatientAllergy> activeAllergies = getRespectiveAllergy("Active Allergies");

				ParseDataListModel.getInstance().setActiveAllergy(getSelectedIds(activeAllergies));
			}

			ArrayList<PatientAllergy> data = getRespectiveAllergy("Extracted from Voice Notes");
			if (ListUtil.isValidList(data)) {
				ParseDataListModel.getInstance().response.data.allergies = new ArrayList<>();
				ParseDataListModel.getInstance().response.data.allergies.addAll(data);
			}

			popupBack();
		} else if (id == R.id.btnCancel) {
			performNoteDiscard();
		}
	}

	/**
	 * The discard confirmation appears only when EncOpenFormNew reports a change; otherwise the
	 * data is cleared at once.
	 */
	private void performNoteDiscard() {
		if (EncOpenFormNew.getInstance().isChange()) {
			DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, position -> {
				if (position == DialogUtil.CONFIRM_YES) {
					clearData();
				}
			});
		} else {
			clearData();
		}
	}

	/**
	 * Restores the parsed allergies from mBackupData only when the backup is non-empty. It resets
	 * lastClickedId to -1 before leaving.
	 */
	private void clearData() {
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			if (ListUtil.isValidList(mBackupData)) {
				ParseDataListModel.getInstance().response.data.allergies =
						new ArrayList<>();
				ParseDataListModel.getInstance().response.data.allergies.addAll(mBackupData);
			}


		}
		EncounterUtil.lastClickedId = -1;
		popupBack();
	}

	@Override
	public void onCustomBackPress() {
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			performNoteDiscard();
		} else {
			super.onCustomBackPress();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title is set only outside the CCM wizard, the AWV wizard and OBGynae flows.
		if (!CCMUtil.isCCMWizard(mNavigationDirection) && !CCMUtils.isFromAWVWizard(mNavigationDirection) && !OBGynaeUtil.isFromOBGynae(mNavigationDirection)) {
			setTitleBarBelowText(" Allergies");
		}
	}

	private void getAllergySettings() {
		// The settings hold the patient's allergy counts and no-known-allergy mark, which each save changes: asked afresh.
		AllergyUtil.sSettingUrl = NONE;
		AllergyUtil.getInstance().loadAllergySettings(getAct(), mSelectedPatient.pid, "0", false, this::updateSettingData);
	}

	@Override
	public void onSelected() {
		super.onSelected();
		updateSettingData();
	}

	/**
	 * The checkbox shows only when settings are valid and the active-allergy count is 0. It is
	 * then set to the has-no-allergy value, and checkedOriginalValue mirrors it. For example, a
	 * count of 2 hides it, while a count of 0 with the mark valid shows it checked and picks
	 * NO_KNOWN_DRUG_ALLERGY as the empty text.
	 */
	private void updateSettingData() {
		updateAcceptBtn();
		if (AllergySettingsModel.getInstance().isValidData()) {
			visibleAllergyCheck(true);
			checkedOriginalValue = false;
			if (AllergySettingsModel.getInstance().getActiveAllergyCount() > 0) {
				visibleAllergyCheck(false);
			} else {
				visibleAllergyCheck(true);
				setCheckChangedListener(false);
				checkedOriginalValue = false;
				if (AllergySettingsModel.getInstance().isValidHasNoAllergy()) {
					setCheckChangedListener(true);
					checkedOriginalValue = true;
				}
			}
		} else {
			visibleAllergyCheck(false);
		}
		setEmptyTextForList();
	}

	private void visibleAllergyCheck(boolean visible) {
		mCheckBoxKnowAllergy.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Each user toggle asks for confirmation. Yes sends "1" when now checked and "0" when
	 * unchecked; No sets the box back to checkedOriginalValue without firing this listener again.
	 */
	private CompoundButton.OnCheckedChangeListener
			mAllergyStatusToggleListener = (buttonView, isChecked) ->
			DialogUtil.showConformationDialog(getActivity(), "Update Known Allergy Status", "Are you sure, you want to change 'No Known Allergy Status?'", new DialogOptionCallBack() {
				@Override
				public void passClickedPosition(int position) {
					if (position == DialogUtil.CONFIRM_YES) {
						if (isChecked) {
							toggleKnownAllergyStatus("1");
						} else {
							toggleKnownAllergyStatus("0");
						}
					} else {
						setCheckChangedListener((checkedOriginalValue));
					}
				}
			});

	/**
	 * The encounter id is sent only from a provider note; otherwise NONE is sent.
	 */
	private void toggleKnownAllergyStatus(String status) {
		String enoughId = NONE;
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			enoughId = EncounterUtil.encounterId;
		}
		mAllergyService.toggleKnownAllergyStatus(mSelectedPatient.pid, enoughId, status, new CallBack(this, "toggleKnownStatusCallBack"));

	}

	/**
	 * Marks the note form as updated whatever the result. On success it reloads settings, which
	 * recomputes the checkbox; on failure it puts back the original value. The server message is
	 * toasted either way.
	 */
	public void toggleKnownStatusCallBack( Object caller, Object object) {
		GeneralModel.getInstance().setList((GeneralModel) object);
		EncOpenFormNew.getInstance().updateForm(true);
		if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
			getAllergySettings();
		} else {
			setCheckChangedListener((checkedOriginalValue));
		}
		showToast(Constants.getGeneralMsg());
	}

	// re-binds the listener after setting the value so the change does not trigger the confirmation dialog
	private void setCheckChangedListener(final boolean checkedValue) {
		// Runs 500 ms later on the UI handler. Posts run in order, so when updateSettingData posts
		// false and then true, true is the final state.
		mUiHandler.postDelayed(() -> {
			mCheckBoxKnowAllergy.setOnCheckedChangeListener(null);
			mCheckBoxKnowAllergy.setChecked(checkedValue);
			mCheckBoxKnowAllergy.setOnCheckedChangeListener( mAllergyStatusToggleListener);
		}, 500);
	}

	@Override
	public void onDestroyView() {
		// Hides the sub-title text that onStart set, before the base class tears the view down.
		hideTitleBarBelowTv();
		super.onDestroyView();
	}

	private void updateAcceptBtn() {
	}

}
