/*
 * Shows the selected patient's clinical assessments as a paged, pull-to-refresh list with a filter
 * summary and actions to add, view or edit, sign or unsign, and delete entries. When opened from a
 * provider note, it also shows row checkboxes, a select-all box and Accept/Cancel buttons.
 * loadListFromApi reads the criteria from the ClinicalAssessmentFilterModel singleton and asks
 * ClinicalAssessmentService for one page. clinicalAssessmentsListCallBack appends the result into
 * ClinicalAssessmentListModel's shared data list, which the adapter uses as its own rows, so
 * notifying the adapter redraws the new data. Settings must be loaded before the first list
 * request, and row selections are kept in the EncOpenFormNew singleton so they survive reloads.
 * Service results come back through CallBack objects that name the handler method by string, so
 * renaming a callback method breaks its request.
 */
package fragments.ClinicalAssessments;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.CCM.Interventions.radiology.RadiologyUtil;
import fragments.Labs.LabsUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.services.EncounterServicesUtil;
import fragments.encounter.utils.PNoteSelectAllUtil;

import java.util.ArrayList;

import models.ClinicalAssessments.AddClinicalAssessmentsModel;
import models.ClinicalAssessments.ClinicalAssessment;
import models.ClinicalAssessments.ClinicalAssessmentFilterModel;
import models.ClinicalAssessments.ClinicalAssessmentListModel;
import models.ClinicalAssessments.ClinicalAssessmentSettingsModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ClinicalAssessmentService;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.LoadMoreListener;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ClinicalAssessmentsListFragment extends BaseFragment {

	/**
	 * Built in setAdapter over the same list object as
	 * ClinicalAssessmentListModel.getInstance().response.data, so clearing or appending to either
	 * changes both.
	 */
	private ClinicalAssessmentLiastAdapter mAssessmentsListAdapter;
	private View mCloseBtn;
	private IRecyclerView mRecyclerView;
	private ClinicalAssessmentService assessmentsService;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Field key handed to ListUtil.checkListByKey to set or clear the selection flag on every row
	 * at once.
	 */
	private final String CHECKED = "checked";
	LoadMoreListener loadMoreListener;
	/**
	 * One-based page number sent with each request. It is reset to 1 for any fresh load and
	 * incremented only by load-more; on page 1 the callback clears the shared data before
	 * appending.
	 */
	private int page;
	/**
	 * Direction read from the arguments; it decides provider-note mode, which brings checkboxes,
	 * Accept/Cancel buttons and the encounter id in requests.
	 */
	private String mNavigationDirection = "";
	/**
	 * Id of the last row confirmed for deletion, kept so deleteClinicalAssessmentsCallback can
	 * pass it on to the note preview update.
	 */
	private String mDeletedId = NONE;

	public ClinicalAssessmentsListFragment() {
		page = 1;
	}

	/**
	 * Stores the direction under the bundle key that onCreate reads back as "direction_key".
	 */
	public static ClinicalAssessmentsListFragment newInstance(
			String navigationDirection) {
		ClinicalAssessmentsListFragment pFragment = new ClinicalAssessmentsListFragment();
		Bundle bundle = new Bundle();
		pFragment.setArguments(bundle);
		Util.putDirKey(bundle, navigationDirection);
		return pFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The patient is captured once here; every request and the row permission checks use its
		// pid and isActive.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		// The service is built only when an activity is attached, and every later request goes
		// through this instance.
		if (isValidAct())
			assessmentsService = new ClinicalAssessmentService(getAct());
		if (isValidArgs())
			mNavigationDirection = getArgStr("direction_key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_clinicall_assessments_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isValidAct()) {
			mAQuery = new AQuery(getAct(), view);
			// The recycler comes from a helper that pairs it with an empty-state view, whose text
			// is set to blank until a response arrives.
			mRecyclerView = (IRecyclerView) RecyclerViewUtil
					.getRecyclerViewWithEmptyView(mAQuery);
			RecyclerViewUtil.setRecyclerSettingWithFooter(getAct(),
					mRecyclerView);
			Util.setListViewEmptyViewText(mAQuery, "");
			mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(
					mAQuery, R.id.clinical_assessmentListSwipeView);
			// The adapter is attached before the load-more listener, which wraps the same
			// recycler.
			setAdapter();
			// Each scroll to the end fetches the next page without a progress dialog, and the
			// callback appends it to the rows already shown.
			loadMoreListener = new LoadMoreListener(mRecyclerView) {

				@Override
				public void onLoadMore() {
					startLoading();
					ClinicalAssessmentsListFragment.this.page++;
					loadListFromApi(false);
				}
			};

			RecyclerViewUtil.setRecyclerSettingNoDivider(getAct(),
					mRecyclerView);
			RecyclerViewUtil.setRecyclerSettingWithLoadMore(getAct(),
					mRecyclerView, loadMoreListener);
			EncounterUtil.handleSearchFilters(mAQuery, mNavigationDirection);
			TextView tvSearch = mAQuery.id(R.id.tv_case_search).getTextView();
			mCloseBtn = mAQuery.id(R.id.img_Cross).getView();
			// The filter screen's data-pass listener only resets page to 1, so the next load
			// starts from the first page.
			tvSearch.setOnClickListener(v -> {
				if (isValidAct()) {
					ClinicalAssessmentFilterFragment pFilterFragment = ClinicalAssessmentFilterFragment
							.newInstance();

					pFilterFragment.setDataPassListener(object -> page = 1);
					BaseActivity.replaceFragmentByTag(getAct(), pFilterFragment);
				}
			});

			// Clearing filters empties the shared filter model, reloads page 1 with a progress
			// dialog, rebuilds the now-empty summary and hides this button.
			mCloseBtn.setOnClickListener(v -> {

				page = 1;
				ClinicalAssessmentFilterModel.getInstance().onClearData();
				loadListFromApi(true);
				populateSearchFilters();
				goneViews(mCloseBtn);
			});

			((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(v -> {
				if (!ClinicalAssessmentSettingsModel.getInstance()
						.isValidResponse())
					return;
				AddClinicalAssessmentsModel.getInstance().onClearData();
				ClinicalAssessmentFilterModel.getInstance().onClearData();
				AddClinicalAssessmentFragment pFragment = AddClinicalAssessmentFragment
						.newInstance(null, mNavigationDirection);
				pFragment.setDataPassListener((object) -> {
					autocheckAndReload();
				});
				BaseActivity.replaceFragmentByTag(getAct(), pFragment);
			});

			if (GlobalACLModel.getInstance()
					.isValidClinicalAssessmentAdd())
				((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
			else
				((AQuery) mAQuery.id(R.id.addFloatingBtn)).invisible();

			// The list needs the settings first: if they are cached the first page loads now,
			// otherwise settingsCallBack loads it once the settings arrive.
			if (ClinicalAssessmentSettingsModel.getInstance()
					.isValidResponse())
				reloadListFromApi();
			else
				assessmentsService.getSettings(new CallBack(this,
						"settingsCallBack"), true);

			// Pull-to-refresh stops and restarts load-more so paging begins again at page 1. No
			// progress dialog is used because the refresh spinner is already showing.
			RefreshLayoutUtil.setOnRefreshListener(mAQuery,
					mSwipeRefreshLayout, () -> {

						mSwipeRefreshLayout.setRefreshing(true);
						loadMoreListener.stopLoading();
						page = 1;
						loadMoreListener.startLoading();
						loadListFromApi(false);
					});
			RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView,
					mSwipeRefreshLayout);
			populateSearchFilters();
			// In provider-note mode, Accept is enabled only while EncOpenFormNew reports a change.
			// Tapping it hands back the ids of the checked rows, joined by ListUtil.getListByKey,
			// and closes the screen.
			if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
				((AQuery) mAQuery.id(R.id.btnSave).text("Accept")
						.enabled(EncOpenFormNew.getInstance().isChange()))
						.clicked(v -> {
							if (mAssessmentsListAdapter != null) {
								setTransferData(ListUtil.getListByKey(
										mAssessmentsListAdapter != null ? mAssessmentsListAdapter
												.getCheckedItems() : null, "id"));
								popupBack();
							}
						});
				((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> popupBack());
			} else
				((AQuery) mAQuery.id(R.id.llBottomButtons)).gone();
			updateSelectAllChk();
			setSelectAllChkListener();
		}
	}

	/**
	 * Adds or removes one id in EncOpenFormNew's selection, then re-evaluates whether Accept is
	 * enabled.
	 */
	private void updateBottomBtn(String addedId, boolean isChecked) {
		EncOpenFormNew.getInstance().setNewId(addedId, isChecked);
		changeButtonState();
	}

	/**
	 * Only refreshes the Accept button in provider-note mode; it issues no request.
	 */
	private void autocheckAndReload() {
		if (EncounterUtil.isFromProviderNote(mNavigationDirection))
			changeButtonState();

	}

	private void changeButtonState() {
		((AQuery) mAQuery.id(R.id.btnSave)).enabled(EncOpenFormNew
				.getInstance().isChange());
	}

	/**
	 * Builds the one-line summary of the active filters, for example "Assessment" + COLON + "code
	 * - description" followed by ", Type" + COLON + the type value.
	 */
	private void populateSearchFilters() {
		StringBuilder filters = new StringBuilder();

		// A chosen assessment wins over a typed keyword, so the keyword appears only when no
		// assessment is selected.
		if (ClinicalAssessmentFilterModel.getInstance().isValidAssessment()) {

			filters.append("Assessment").append(Constants.COLON)
					.append(ClinicalAssessmentFilterModel.getInstance().assessment.code)
					.append(" - ")
					.append(ClinicalAssessmentFilterModel.getInstance().assessment.description);
		} else if (ClinicalAssessmentFilterModel.getInstance().isValidKeyword()) {
			filters.append("Assessment").append(Constants.COLON)
					.append(ClinicalAssessmentFilterModel.getInstance().keyword);
		}

		if (ClinicalAssessmentFilterModel.getInstance().isValidType()) {
			filters.append(Constants.COMMA).append(" ");
			filters.append("Type").append(Constants.COLON).append(
					ClinicalAssessmentFilterModel.getInstance().type.value);

		}
		if (ClinicalAssessmentFilterModel.getInstance().isValidSigned()) {
			filters.append(Constants.COMMA).append(" ");
			filters.append("Signed / Draft").append(Constants.COLON).append(
					ClinicalAssessmentFilterModel.getInstance().signed.value);

		}
		if (ClinicalAssessmentFilterModel.getInstance().isValidStatus()) {
			filters.append(Constants.COMMA).append(" ");
			filters.append("Status").append(Constants.COLON).append(
					ClinicalAssessmentFilterModel.getInstance().status.value);

		}

		// If there is no assessment or keyword but a type is set, the text starts with COMMA plus
		// a space, and that leading separator is removed here.
		String str = filters.toString();
		if (str.startsWith(Constants.COMMA + " ")) {
			str = str.replaceFirst(Constants.COMMA + " ", "");
		}
		// The summary view is always made visible, even when the text is empty. The close button
		// is shown only when filters are valid and is hidden again by its own click handler.
		mAQuery.id(R.id.tv_case_search).getView().setVisibility(View.VISIBLE);
		mAQuery.id(R.id.tv_case_search).getTextView().setText(str);
		if (ClinicalAssessmentFilterModel.getInstance().isValidFilters())
			showViews(mCloseBtn);
	}

	/**
	 * Unset filters are sent as empty strings. The keyword parameter carries either the free
	 * keyword or, when an assessment is chosen, its code.
	 */
	private void loadListFromApi(boolean progress) {
		String type = "";
		String status = "";
		String signed = "";
		String keyword = "";

		if (ClinicalAssessmentFilterModel.getInstance().isValidType())
			type = ClinicalAssessmentFilterModel.getInstance().type.key;

		if (ClinicalAssessmentFilterModel.getInstance().isValidStatus())
			status = ClinicalAssessmentFilterModel.getInstance().status.key;

		if (ClinicalAssessmentFilterModel.getInstance().isValidSigned())
			signed = ClinicalAssessmentFilterModel.getInstance().signed.key;

		if (ClinicalAssessmentFilterModel.getInstance().isValidKeyword()
				&& !ClinicalAssessmentFilterModel.getInstance()
						.isValidAssessment()) {
			keyword = ClinicalAssessmentFilterModel.getInstance().keyword;
		} else if (ClinicalAssessmentFilterModel.getInstance()
				.isValidAssessment()) {
			keyword = ClinicalAssessmentFilterModel.getInstance().assessment.code;
		}

		String pid = mSelectedPatient.pid;

		// Clearing on page 1 removes stale rows as soon as the request starts. Because the adapter
		// list is the shared model list, the model is emptied too.
		if (page == 1 && mAssessmentsListAdapter != null
				&& ListUtil.isValidArrayList(mAssessmentsListAdapter
						.mClinicalAssessmentsList)) {

			mAssessmentsListAdapter.mClinicalAssessmentsList.clear();
			mAssessmentsListAdapter.notifyDataSetChanged();
		}
		// The encounter id and the provider-note flag are sent only in provider-note mode;
		// otherwise NONE is passed for the id.
		assessmentsService.getPatientAssessments(keyword, type, status, signed,
				pid, String.valueOf(page),
				(EncounterUtil.isFromProviderNote(mNavigationDirection) ? EncounterUtil.encounterId
						: NONE),
				EncounterUtil.isFromProviderNote(mNavigationDirection),
				new CallBack(this, "clinicalAssessmentsListCallBack"), progress);

	}

	/**
	 * Handles every page response. Rows are pre-checked from saved ids, successful data is
	 * appended, and the empty text, select-all state and refresh spinner are then updated.
	 */
	public void clinicalAssessmentsListCallBack(Object caller, final Object model) {
		ClinicalAssessmentListModel responseModel = (ClinicalAssessmentListModel) model;
		// Runs before the append so restored checkbox states are in place when the rows are drawn.
		preCheckBasedOnIds(responseModel);
		if (ServiceUtil.isValidCode(responseModel.response.code)) {
			// The shared data is cleared again on page 1, so a refresh never stacks a new first
			// page onto old rows.
			if (page == 1) {
				ClinicalAssessmentListModel.getInstance().response.data.clear();
			}

			ClinicalAssessmentListModel.getInstance().appendList(responseModel);
			// Passing the response meta lets the load-more listener decide whether more pages
			// remain.
			loadMoreListener.dataLoaded(responseModel.response.meta);

			((ClinicalAssessmentLiastAdapter) mAssessmentsListAdapter)
					.notifyDataSetChanged();
			Util.setListViewEmptyViewText(mAQuery, "");

		}
		// This runs for failed responses as well, so an empty list always shows the "No Clinical
		// assessments recorded" text.
		if (((ClinicalAssessmentLiastAdapter) mAssessmentsListAdapter)
				.getItemCount() == 0)
			Util.setListViewEmptyViewText(mAQuery,
					"No Clinical assessments recorded");
		updateSelectAllChk();
		setSelectAllChkListener();
		mSwipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Marks a row checked when its id appears in the id string kept by EncOpenFormNew. Only
	 * successful, non-empty responses are touched, and rows are never unchecked here.
	 */
	private void preCheckBasedOnIds(ClinicalAssessmentListModel model) {
		if (ServiceUtil.isValidCode(model.response.code)
				&& ListUtil.isValidArrayList(model.response.data)) {
			String data = EncOpenFormNew.getInstance().getNewIds();

			for (ClinicalAssessment assessment : model.response.data) {
				if (TextUtils.getValidText(data).contains(
						TextUtils.getValidText(assessment.id))) {
					assessment.checked = true;
				}

			}

		}
	}

	/**
	 * The adapter is created only when the shared data list exists; otherwise
	 * mAssessmentsListAdapter stays null.
	 */
	private void setAdapter() {
		if (ClinicalAssessmentListModel.getInstance().response.data != null) {
			mAssessmentsListAdapter = new ClinicalAssessmentLiastAdapter(
					getAct(),
					ClinicalAssessmentListModel.getInstance().response.data);
			mRecyclerView.setIAdapter(mAssessmentsListAdapter);
			PNoteSelectAllUtil.showSelectAllChk(mAQuery, true);
		}
	}

	/**
	 * Shows select-all only for add or provider-note directions and only when rows exist, and
	 * ticks it only when every row is checked.
	 */
	private void updateSelectAllChk() {
		if (!EncounterUtil.isAddOrFromPrvNote(mNavigationDirection)) {
			PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
			return;
		}
		if (mAssessmentsListAdapter != null) {
			PNoteSelectAllUtil.showSelectAllChk(mAQuery,
					(mAssessmentsListAdapter.getItemCount() > 0));
			PNoteSelectAllUtil.updateCheckBox(mAQuery,
					mAssessmentsListAdapter.allItemsChecked());
		} else {
			PNoteSelectAllUtil.showSelectAllChk(mAQuery, false);
			return;
		}
	}

	/**
	 * Toggling select-all sets every row. The returned ids (empty when unchecking) update
	 * EncOpenFormNew and the Accept button, and setTransferData(null) is then called.
	 */
	private void setSelectAllChkListener() {
		PNoteSelectAllUtil.getSelectAllChkListener(mAQuery, (ckb, isChk) -> {

			String addedId = (mAssessmentsListAdapter != null) ? mAssessmentsListAdapter
					.updateAllItemsStatus(isChk) : NONE;
			EncOpenFormNew.getInstance().updateAllIds(addedId, isChk);
			updateBottomBtn(addedId, isChk);
			setTransferData(null);
		});
	}

	private class ClinicalAssessmentLiastAdapter extends
			RecyclerViewAdapter<ClinicalAssessment> {

		Context context;
		LayoutInflater mInflater;
		ArrayList<ClinicalAssessment> mClinicalAssessmentsList;

		public ClinicalAssessmentLiastAdapter(Context context,
				ArrayList<ClinicalAssessment> objects) {
			super(objects);
			this.context = context;
			mClinicalAssessmentsList = objects;
			mInflater = LayoutInflater.from(context);

		}

		/**
		 * Ids are row positions, so they change whenever the list is reloaded.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
			return new AssessmentListRowHolder(
					ListItemUtil.getInflatedLayout(getAct(),
							R.layout.clinical_assessment_item, parent));
		}

		/**
		 * Fills one row. Visibility is set first from the row's signed state and then overridden
		 * by permission and patient checks, so the order of these steps matters.
		 */
		@Override
		public void onBindData(RecyclerView.ViewHolder viewHolder, ClinicalAssessment testOrdered) {
			AssessmentListRowHolder holder = (AssessmentListRowHolder) viewHolder;

			setStatus(holder, testOrdered);
			setTests(holder, testOrdered);
			holder.tvRecordedDate.setText(DateTimeUtil.getFormattedDate(
					"yyyy-MM-dd", "MM/dd/yyyy", testOrdered.recordedDatetime));
			holder.tvTest.setText(TextUtils.getValidText(testOrdered.code) + " - "
					+ TextUtils.getValidText(testOrdered.description));

			holder.tvStatus.setText(testOrdered.status);
			// The "Signed By" pair is shown only when a signer name exists, and hidden otherwise
			// so a recycled row does not keep an old name.
			if (TextUtils.isValidValues(testOrdered.signedByName)) {
				showViews(holder.tvSignByTitle, holder.tvSignBy);
				holder.tvSignByTitle.setText("Signed By");
				holder.tvSignBy.setText(testOrdered.signedByName);

			} else {
				goneViews(holder.tvSignByTitle, holder.tvSignBy);
			}

			holder.tvTest.setTextColor(getResources().getColor(
					com.cocosw.bottomsheet.R.color.cyan_light));
			showViews(holder.ivEdit, holder.ivSign);
			// A new edit or view fragment for this row is built on every bind, whether or not it
			// is ever opened.
			if (isValidAct()) {
				// Handling of Edit / View
				AddClinicalAssessmentFragment pFragment = AddClinicalAssessmentFragment
						.newInstance(testOrdered, mNavigationDirection);
				holder.ivEdit.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(
						getAct(), pFragment));
				pFragment.setDataPassListener((object) -> {
					autocheckAndReload();
				});
				// Handling of Deleted
				holder.ivDelete.setOnClickListener(v -> {
					// Rows the server marks as not deletable show the server's reason instead of
					// the confirmation dialog.
					if (!testOrdered.canDelete) {
						showToast(testOrdered.noDeleteReason);
						return;
					}

					DialogUtil.showConformationDialog(
							getAct(),
							DialogUtil.CONFIRM,
							"Are you sure you want to delete this Clinical assessment?",
							i -> {
								if (i == DialogUtil.CONFIRM_YES) {
									// The id is recorded before the request so the delete callback
									// can use it.
									mDeletedId = testOrdered.id;
									assessmentsService
											.deleteClinicalAssessments(
													testOrdered.id,
													RadiologyUtil.getEncounterByDirection(
															mSelectedPatient,
															mNavigationDirection),
													new CallBack(
															ClinicalAssessmentsListFragment.this,
															"deleteClinicalAssessmentsCallback"),
													true);
								}
							});
				});

				// Handling of Signed
				holder.ivSign
						.setOnClickListener(v -> {

							// Signing toggles the state: the request sends !signed, so a signed
							// row is unsigned and an unsigned row is signed.
							String messg = testOrdered.signed ? "Are you sure you want to unsign this Clinical assessment?"
									: "Are you sure you want to sign this Clinical assessment?";
							DialogUtil.showConformationDialog(
									getAct(),
									DialogUtil.CONFIRM,
									messg,
									i -> {
										if (i == DialogUtil.CONFIRM_YES) {
											assessmentsService
													.signClinicalAssessments(
															testOrdered.id,
															!testOrdered.signed,
															new CallBack(
																	ClinicalAssessmentsListFragment.this,
																	"signClinicalAssessmentsCallback"),
															true);
										}
									});

						});
			}

			// Signed rows lose the delete action, and their edit icon becomes a view icon.
			if (testOrdered.signed) {
				goneViews(holder.ivDelete);
				holder.ivSign
						.setImageResource(R.drawable.ic_unsign);
				holder.ivEdit
						.setImageResource(R.drawable.ic_view_result);
			} else {
				holder.ivSign
						.setImageResource(R.drawable.ic_sign);
				holder.ivEdit
						.setImageResource(R.drawable.ic_edit_result);
				showViews(holder.ivDelete, holder.ivSign);
			}

			if (EncounterUtil
					.isFromProviderNote(mNavigationDirection)) {
				// The old listener is removed before setChecked, so restoring a recycled row's
				// state does not fire a selection change.
				holder.checkBox.setOnCheckedChangeListener(null);
				showViews(holder.checkBox);
				holder.checkBox.setChecked(testOrdered.checked);
				holder.checkBox
						.setOnCheckedChangeListener((checkbox, isChecked) -> {
							testOrdered.checked = isChecked;
							updateBottomBtn(testOrdered.id,
									isChecked);
							updateSelectAllChk();
							// Redraws all rows after any single checkbox change.
							notifyDataSetChanged();
						});
			}
			// Permission checks run after the visibility set above, so they win. Edit is hidden
			// only for unsigned rows, which means signed rows keep the view action.
			if (!GlobalACLModel.getInstance()
					.isValidClinicalAssessmentSign())
				goneViews(holder.ivSign);

			if (!GlobalACLModel.getInstance()
					.isValidClinicalAssessmentDelete())
				goneViews(holder.ivDelete);

			if (!GlobalACLModel.getInstance()
					.isValidClinicalAssessmentEdit()
					&& !testOrdered.signed)
				goneViews(holder.ivEdit);

			// For an inactive patient both sign and delete are hidden, whatever the permissions.
			if (!mSelectedPatient.isActive)
				goneViews(holder.ivSign, holder.ivDelete);
		}

		/**
		 * "signed" gets ack_bg, while "draft" and any other non-empty status get draf_bg, and an
		 * empty status gets no background. onBindData later replaces this capitalized text with
		 * the raw status.
		 */
		private void setStatus(AssessmentListRowHolder viewHolder,
				ClinicalAssessment order) {
			String status = order.status;
			viewHolder.tvStatus.setText(TextUtils.makeFirstLetterCapital(order.status));
			if (TextUtils.isTextValid(order.status)) {
				if (status
						.equalsIgnoreCase("draft"))
					viewHolder.tvStatus.setBackgroundResource(R.drawable.draf_bg);
				else if (status
						.equalsIgnoreCase("signed"))
					viewHolder.tvStatus.setBackgroundResource(R.drawable.ack_bg);

				else
					viewHolder.tvStatus.setBackgroundResource(R.drawable.draf_bg);
			} else {
				viewHolder.tvStatus.setBackground(null);
			}

			viewHolder.tvStatus.setTextColor(getResources().getColor(
					com.zaltero.sdk.R.color.white));

		}

		/**
		 * Reuses two label-value pairs from the row layout to show "Type" and "Signed / Draft",
		 * strips the container padding and hides the result date.
		 */
		private void setTests(AssessmentListRowHolder viewHolder,
				final ClinicalAssessment order) {
			View signView = viewHolder.itemView
					.findViewById(R.id.llTestContainer);

			TextView tvUrgencyTitle, tvUrgency, tvSpecimanTitle, tvSpecimen;
			tvUrgencyTitle = ListItemUtil.get2LabelTV(signView, R.id.labUrgencyTV, false);
			tvUrgency = ListItemUtil.get2LabelTV(signView, R.id.labUrgencyTV, true);
			tvSpecimanTitle = ListItemUtil.get2LabelTV(signView, R.id.labSpecimenTV, false);
			tvSpecimen = ListItemUtil.get2LabelTV(signView, R.id.labSpecimenTV, true);

			tvSpecimanTitle.setText("Signed / Draft");
			tvSpecimen.setText(TextUtils.getValidText(order.signedValue));
			signView.setPadding(0, 0, 0, 0);

			TextView tvResultTitle = (TextView) signView
					.findViewById(R.id.tvResultDate);
			goneViews(tvResultTitle);

			LabsUtil.setSecondaryColory(tvUrgency);

			tvUrgencyTitle.setText("Type");
			tvUrgency.setText(TextUtils.capitalizeFirstLetterOfEachWord(
					TextUtils.getValidText(order.type)));
		}

		/**
		 * Returns false for an empty list, and for example three rows with one unchecked also give
		 * false.
		 */
		public boolean allItemsChecked() {
			if (ListUtil.isValidList(mClinicalAssessmentsList))
				for (ClinicalAssessment val : mClinicalAssessmentsList) {
					if (!val.checked)
						return false;
				}
			else
				return false;
			return true;
		}

		/**
		 * Returns the ids of all rows when checking and an empty string when unchecking, which
		 * EncOpenFormNew.updateAllIds receives.
		 */
		public String updateAllItemsStatus(boolean isChk) {
			ListUtil.checkListByKey(mClinicalAssessmentsList, CHECKED, isChk);
			notifyDataSetChanged();
			return isChk ? ListUtil.getListByKey(getCheckedItems(), "id") : "";

		}

		/**
		 * Always returns a new list, which is empty when nothing is checked.
		 */
		public ArrayList<ClinicalAssessment> getCheckedItems() {
			ArrayList<ClinicalAssessment> mCheckedItems = new ArrayList<>();
			if (ListUtil.isValidArrayList(mClinicalAssessmentsList))
				for (ClinicalAssessment val : mClinicalAssessmentsList) {
					if (val.checked)
						mCheckedItems.add(val);
				}
			return mCheckedItems;

		}

	}

	/**
	 * The ca_date container holds the code and description on its left label and the status on its
	 * right label.
	 */
	class AssessmentListRowHolder extends RecyclerView.ViewHolder {

		TextView tvTest, tvRecordedDate, tvStatus, tvSignByTitle, tvSignBy,
				tvSignStatusTitle, tvSignStatus;

		ImageView ivSign, ivDelete, ivEdit;

		CheckBox checkBox;

		AssessmentListRowHolder(View itemView) {
			super(itemView);

			View assType = itemView.findViewById(R.id.ca_date);
			tvTest = (TextView) assType.findViewById(R.id.leftLabelTV);
			tvRecordedDate = (TextView) itemView
					.findViewById(R.id.textViewOrderDate);
			tvStatus = (TextView) assType.findViewById(R.id.rightLabelTV);

			tvSignByTitle = ListItemUtil.get2LabelTV(itemView, R.id.ca_signed_by, false);
			tvSignBy = ListItemUtil.get2LabelTV(itemView, R.id.ca_signed_by, true);
			tvSignStatusTitle = ListItemUtil.get2LabelTV(itemView, R.id.ca_sign_status, false);
			tvSignStatus = ListItemUtil.get2LabelTV(itemView, R.id.ca_sign_status, true);

			ivSign = (ImageView) itemView.findViewById(R.id.imgSign);
			ivDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
			ivEdit = (ImageView) itemView.findViewById(R.id.imgEdit);
			checkBox = (CheckBox) itemView.findViewById(com.zaltero.sdk.R.id.checkbox);
			// Checkbox visibility is fixed when the holder is created, based on the navigation
			// direction.
			if (EncounterUtil.isFromProviderNote(mNavigationDirection))
				showViews(checkBox);
			else
				goneViews(checkBox);
		}

	}

	@Override
	public void onDestroyView() {
		// Releases the refresh layout and recycler before the base class tears down the view.
		clearVariables();
		super.onDestroyView();

	}

	/**
	 * Any exception thrown while clearing is ignored, so teardown always continues.
	 */
	private void clearVariables() {
		try {

			mSwipeRefreshLayout = RefreshLayoutUtil
					.clearSwipe(mSwipeRefreshLayout);
			mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
		} catch (Exception exe) {
		}

	}

	/**
	 * Shows the server message and closes the screen only on a successful code.
	 */
	public void linkInterventionCallBack(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
			popupBack();
	}

	/**
	 * Shows the server message and reloads page 1 on success.
	 */
	public void deleteTestCallback(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
			reloadListFromApi();
	}

	/**
	 * Same pattern: toast the message and reload page 1 on a successful code.
	 */
	public void deleteOrderCallback(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
			reloadListFromApi();
	}

	/**
	 * Same pattern: toast the message and reload page 1 on a successful code.
	 */
	public void acknowledgeResultCallback(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
			reloadListFromApi();
	}

	// Clinical Assessment
	public void signClinicalAssessmentsCallback(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
			reloadListFromApi();
	}

	/**
	 * On success it reloads the list. In provider-note mode it also removes the deleted id from
	 * the note preview and refreshes select-all and Accept against the rows still shown, and the
	 * list callback refreshes them again afterwards.
	 */
	public void deleteClinicalAssessmentsCallback(Object caller, Object callie) {
		GeneralModel.getInstance().setList((GeneralModel) callie);
		showToast(ServiceUtil
				.getServiceMsg(GeneralModel.getInstance().response.message));
		if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code)) {
			reloadListFromApi();
			if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
				EncounterServicesUtil.getInstance().performPreviewUpdateOnDelete(
						getAct(), mDeletedId);

				updateSelectAllChk();
				changeButtonState();
			}
		}
	}

	/**
	 * Every full reload goes through here: page 1 with a progress dialog.
	 */
	private void reloadListFromApi() {
		page = 1;
		loadListFromApi(true);
	}

	/**
	 * Stores the settings and loads the list only on a successful code. page is not reset here,
	 * because this path runs before any page has loaded.
	 */
	public void settingsCallBack(Object callie, Object model) {
		ClinicalAssessmentSettingsModel
				.setList((ClinicalAssessmentSettingsModel) model);

		if (ServiceUtil.isValidCode(ClinicalAssessmentSettingsModel
				.getInstance().response.code))
			loadListFromApi(true);
	}

}
