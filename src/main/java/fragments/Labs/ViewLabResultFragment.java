/*
 * Shows one lab order's result screen: the header with order number, status, date, lab, location
 * and ordering provider, then one block per observation with its test results, followed by notes,
 * remarks and attachments. The order arrives as a serialized argument. On the notification path it
 * is reloaded by id, and the screen is only drawn once orderByIdCallback returns. The Print button
 * asks LabService for the result file, and getResultFileCallBack opens it as a PDF through the
 * shared OrderFileModel singleton.
 */
package fragments.Labs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.radiology.ResultFile;
import fragments.Documents.DocumentsUtil;
import fragments.encounter.EncounterUtil;

import models.Labs.LabObservation;
import models.Labs.LabOrder;
import models.Labs.LabOrderModel;
import models.Labs.LabTestResult;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class ViewLabResultFragment extends BaseFragment {

	/**
	 * Bundle key under which newInstance stores the order and onCreate reads it back.
	 */
	private static final String LAB_ORDER = "selected_lab_order";
	private LinearLayout mAttachmentsLayout;
	private LabOrder mSelectedLabOrder;
	private EditText mDateEt;
	private LabOrderFilterFragment.OnDoneListener onDoneListener;
	private LabService labService;
	private String mNavigationDirection;
	/**
	 * Static, so one value is shared by every instance: newInstance writes the current value into
	 * the bundle, and onCreate overwrites it from that bundle.
	 */
	private static boolean isFromOrders;

	public ViewLabResultFragment() {
	}

	public static ViewLabResultFragment newInstance(
			final String navigationDirection, LabOrder orders) {
		ViewLabResultFragment fragment = new ViewLabResultFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean(LabsUtil.KEY_FROM_ORDERS, isFromOrders);
		bundle.putSerializable(LAB_ORDER, orders);
		Util.putDirKey(bundle, navigationDirection);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		// The fields stay null if the arguments are missing; onViewCreated and showResultInfo then
		// read mSelectedLabOrder without a null check.
		if (isValidArgs()) {
			isFromOrders = getArgBool(LabsUtil.KEY_FROM_ORDERS);
			mSelectedLabOrder = (LabOrder) getSerialize(LAB_ORDER);
			mNavigationDirection = getArgDirStr();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_view_lab_result, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// labService and mAQuery must be set here before showResultInfo or the by-id request runs,
		// because both of those use them.
		labService = new LabService(getAct());
		mAQuery = new AQuery(getAct(), view);
		mAQuery.id(R.id.btn_link_patient).text("Cancel")
				.clicked((v) -> popupBack());
		mAQuery.id(R.id.btn_forward_fax).text("Print").clicked((v) -> {
			labService.getLabResultFile(mSelectedLabOrder.id, new CallBack(
					this, "getResultFileCallBack"), true);
		});
		// The Print button is hidden when the screen is opened from a provider note; the reply
		// button is hidden in every case.
		if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
			goneView(mAQuery, R.id.btn_forward_fax);
		}
		goneView(mAQuery, R.id.btn_reply_fax);
		mAttachmentsLayout = getLinearLayout(R.id.llAttachmentLayout,
				mAQuery);
		mAQuery.id(R.id.labFilesTv).visibility(View.VISIBLE)
				.text(R.string.radiology_label_attachments);
		// On the notification path only the order id from the argument is used here; the full
		// order is drawn later in orderByIdCallback.
		if (!isFromNotification()) {
			showResultInfo();
		} else {
			labService.orderById(mSelectedLabOrder.id, new CallBack(this,
					"orderByIdCallback"), true);
		}

	}

	private boolean isFromNotification() {
		return TextUtils.areTwoStrEqIgnore(mNavigationDirection, "directionFromNotification");
	}

	private void showResultInfo() {
		populateOrderInformation();
		populateResults();
		// Each "Y" in the patient's age is replaced with NONE before the title bar is set. This
		// only happens on the notification path and only when the order carries a patient.
		if (isFromNotification() && mSelectedLabOrder.patient != null) {
			if (TextUtils.isTextValid(mSelectedLabOrder.patient.age)) {
				mSelectedLabOrder.patient.age = mSelectedLabOrder.patient.age
						.replace("Y", NONE);
			}
			setTitleBarForPatient(mSelectedLabOrder.patient);
		}
		// The notes accordion displays tvNotes, which populateOrderInformation has already filled
		// from the order comments.
		LabsUtil.configureExpandableAccordion(mAQuery,
				getStr(R.string.lab_notes_label),
				R.id.notesHeader,
				R.id.tvNotes,
				R.drawable.ic_notes_labs);
		LabsUtil.showRamrksExpandable(
				mAQuery,
				getStr(R.string.lab_remarks_n_comments_label),
				R.id.remarksHeader,
				RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery,
						R.id.llRemarks),
				R.drawable.ic_remarks_labs, mSelectedLabOrder.Reviews);
		LabsUtil.updateAttachmentViewAll(getAct(),
				mSelectedLabOrder.resultFiles, mAttachmentsLayout, null);
	}

	/**
	 * Each info row is a layout with a leftLabelTV label and a rightLabelTV value, looked up
	 * inside the row's container id.
	 */
	private void populateOrderInformation() {
		LinearLayout orderNoll = getLinearLayout(R.id.labOrderInfoTv,
				mAQuery);
		TextUtils.setItemLabelTextIn(
				(TextView) orderNoll.findViewById(R.id.leftLabelTV),
				getStr(R.string.lab_order_no_label) + " ",
				mSelectedLabOrder.orderNumber);
		((TextView) orderNoll.findViewById(R.id.leftLabelTV))
				.setTextColor(getColor(com.cocosw.bottomsheet.R.color.cyan_light));
		ImageView imgStatus = (ImageView) orderNoll
				.findViewById(R.id.imgStatus);
		ImageView imgRead = (ImageView) orderNoll
				.findViewById(R.id.imgAck);
		// The acknowledged icon is only ever made visible here and never hidden, so its hidden
		// state comes from the layout.
		if (mSelectedLabOrder.acknowledged) {
			imgRead.setVisibility(View.VISIBLE);
		}
		TextView tvStatus = (TextView) orderNoll
				.findViewById(R.id.rightLabelTV);
		View viewStatusContent = orderNoll.findViewById(R.id.llStatus);
		tvStatus.setText(TextUtils
				.makeFirstLetterCapital(mSelectedLabOrder.resultStatus));
		tvStatus.setTextColor(getColor(com.zaltero.sdk.R.color.white));
		// The tick icon is the default, and ic_final replaces it only when the order is reviewed.
		imgStatus.setImageResource(R.drawable.ic_tick);
		if (mSelectedLabOrder.reviewed) {
			imgStatus.setImageResource(R.drawable.ic_final);
		}
		viewStatusContent.setBackgroundResource(getStatusBg());
		// When orderDatetime contains Constants.COLON, the row is labelled as date and time;
		// otherwise it gets the date-only label. A null value is passed through getValidText
		// before the check.
		int labDateLbl = TextUtils.getValidText(mSelectedLabOrder.orderDatetime).contains(
				Constants.COLON) ? R.string.lab_date_n_time_label
						: R.string.lab_date_label;
		((TextView) mAQuery.id(R.id.labDateTimeTv).getView()
				.findViewById(R.id.leftLabelTV)).setText(labDateLbl);

		TextView labDateTxt = (TextView) mAQuery.id(R.id.labDateTimeTv)
				.getView()
				.findViewById(R.id.rightLabelTV);
		LabsUtil.setSecondaryColory(labDateTxt);
		labDateTxt.setText(DateTimeUtil.getValidDateFormatAMPM(mSelectedLabOrder.orderDatetime));
		((TextView) mAQuery.id(R.id.labTitleTv).getView()
				.findViewById(R.id.leftLabelTV))
				.setText(R.string.lab_laboratory_label);
		TextView labNmTxt = (TextView) mAQuery.id(R.id.labTitleTv)
				.getView()
				.findViewById(R.id.rightLabelTV);
		labNmTxt.setText(mSelectedLabOrder.labName);
		LabsUtil.setSecondaryColory(labNmTxt);
		// The location row is filled only when labName is not null and locationId is not empty.
		// Otherwise the row keeps its layout defaults.
		if (mSelectedLabOrder.labName != null
				&& !mSelectedLabOrder.locationId.isEmpty()) {
			((TextView) mAQuery.id(R.id.labLocationTv).getView()
					.findViewById(R.id.leftLabelTV))
					.setText(R.string.lab_location_label);

			TextView locationTxt = (TextView) mAQuery.id(R.id.labLocationTv)
					.getView()
					.findViewById(R.id.rightLabelTV);
			locationTxt.setText(mSelectedLabOrder.location);
			LabsUtil.setSecondaryColory(locationTxt);
		}
		setTitleBarBelowText(getStr(R.string.lab_result_info_label));
		// For isImportXlu orders the provider row is hidden; for all others it is shown and
		// filled, so reused views end up in the right state.
		if (mSelectedLabOrder.isImportXlu()) {
			goneView(mAQuery, R.id.labProviderTv);
		} else {
			showView(mAQuery, R.id.labProviderTv);
			LinearLayout orderNoll2 = getLinearLayout(R.id.labProviderTv,
					mAQuery);
			((TextView) orderNoll2.findViewById(R.id.leftLabelTV))
					.setText(R.string.lab_ordering_provider_label);
			TextView orderProviderTxt = ((TextView) orderNoll2
					.findViewById(R.id.rightLabelTV));
			orderProviderTxt
					.setText(mSelectedLabOrder.orderingProviderName);
			LabsUtil.setSecondaryColory(orderProviderTxt);
		}
		mAQuery.id(R.id.tvNotes).text(mSelectedLabOrder.comments);
	}

	/**
	 * Maps resultStatus to a background drawable: partial, corrected, final and signed each get
	 * their own drawable. Any other status, including null, returns 0, which setBackgroundResource
	 * treats as no background.
	 */
	private int getStatusBg() {
		if (isEqualStr(mSelectedLabOrder.resultStatus,
				"partial")) {
			return R.drawable.draf_bg;
		} else if (isEqualStr(mSelectedLabOrder.resultStatus,
				"corrected")) {
			return R.drawable.medium_bg;
		} else if (isEqualStr(mSelectedLabOrder.resultStatus,
				"final")) {
			return R.drawable.low_bg;
		} else if (isEqualStr(mSelectedLabOrder.resultStatus,
				"signed")) {
			return R.drawable.ack_bg;
		}
		return 0;

	}

	private void populateResults() {
		final LinearLayoutCompat llTests = (LinearLayoutCompat) mAQuery.id(
				R.id.llTests).getView();
		// Clearing first stops observation blocks from being duplicated when showResultInfo runs
		// again after orderByIdCallback.
		llTests.removeAllViews();
		for (LabObservation obsn : mSelectedLabOrder.LabObservations) {
			final LayoutInflater layoutInflater = LayoutInflater.from(getAct());
			final View popupView = layoutInflater.inflate(
					R.layout.lab_result_layout, null);
			LinearLayoutCompat llObservation = (LinearLayoutCompat) popupView
					.findViewById(R.id.llObservations);
			TextView resultTitle = (TextView) popupView.findViewById(
					R.id.labOrderTV).findViewById(R.id.leftLabelTV);
			TextView resultTime = (TextView) popupView.findViewById(
					R.id.labOrderTV).findViewById(R.id.rightLabelTV);
			LinearLayout llAttachmentLayout = (LinearLayout) popupView
					.findViewById(R.id.llAttachmentLayout);

			// An observation with a fileId gets its own attachment entry, built as a ResultFile
			// with the mime type and title, in that block's attachment layout.
			if (TextUtils.isTextValid(obsn.fileId)) {
				ResultFile resultFile = new ResultFile();
				resultFile.type = obsn.mimeType;
				resultFile.fileTitle = obsn.fileTitle;
				resultFile.fileId = obsn.fileId;
				LabsUtil.addAttacchment(getAct(), resultFile,
						llAttachmentLayout, null, true);
			}
			TextView tvResultDate = (TextView) popupView.findViewById(R.id.tvResultDate);
			// Turns a 24-hour "yyyy-MM-dd HH:mm" value into 12-hour "MM/dd/yyyy h:mm a", so a time
			// of 14:05 is shown as 2:05 PM.
			tvResultDate.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", obsn.resultDatetime));
			resultTitle.setText(obsn.code + " " + obsn.shortDescription);
			resultTitle
					.setTextColor(getColor(com.cocosw.bottomsheet.R.color.cyan_light));
			tvResultDate
					.setTextColor(getColor(com.cocosw.bottomsheet.R.color.cyan_light));
			// An observation with no valid test results still shows its title and date, just with
			// no rows under it.
			if (ListUtil.isValidList(obsn.testResults)) {
				for (LabTestResult testRst : obsn.testResults) {
					final LayoutInflater layoutInflater1 = LayoutInflater
							.from(getAct());
					final View popupView1 = layoutInflater1.inflate(
							R.layout.lab_result_observation_layout, null);
					TextView code = (TextView) popupView1.findViewById(
							R.id.labObservationTV).findViewById(
							R.id.leftLabelTV);
					code.setText(testRst.code + " " + testRst.shortDesc);
					TextView resultValue = (TextView) popupView1.findViewById(R.id.labFlagTV).findViewById(R.id.rightLabelTV);
					TextView resultName = (TextView) popupView1.findViewById(R.id.labFlagTV).findViewById(R.id.leftLabelTV);
					resultName.setText("Flag");
					TextView tvResultNotes = (TextView) popupView1.findViewById(
							R.id.tvResultNotes);
					TextView tvNotesTitle = (TextView) popupView1.findViewById(
							R.id.tvNotesTitle);
					if (TextUtils.isTextValid(testRst.notes)) {
						tvResultNotes.setText(testRst.notes);
						showViews(tvResultNotes, tvNotesTitle);
					} else {
						goneViews(tvResultNotes, tvNotesTitle);
					}
					// The flag label and value start hidden and are shown only when flag is valid.
					// If flagText is not valid, the value keeps its layout text.
					goneViews(resultName, resultValue);
					if (TextUtils.isTextValid(testRst.flag)) {
						showViews(resultName, resultValue);
						if(TextUtils.isValidValues(testRst.flagText)) {
							resultValue.setText(TextUtils.capitalizeFirstLetterOfEachWord(testRst.flagText));
						}
					}
					code.setTextColor(getColor(com.cocosw.bottomsheet.R.color.cyan_light));
					TextView resultTagTV = (TextView) popupView1
							.findViewById(R.id.labResultTV).findViewById(
									R.id.leftLabelTV);
					resultTagTV.setText(R.string.lab_result_label);
					TextView resultTv = ((TextView) popupView1.findViewById(
							R.id.labResultTV)
							.findViewById(R.id.rightLabelTV));
					// Result and unit are joined with a space, so result "4.2" and unit "mg/dL"
					// show as "4.2 mg/dL".
					resultTv.setText(testRst.result + " " + testRst.getUnit());// NO I18N
					LabsUtil.setSecondaryColory(resultTv);
					// The range row is filled only for a non-empty range. A range of "3.5" with
					// rangeMax "5.0" shows "3.5 - 5.0".
					if ((testRst.range != null) && !testRst.range.isEmpty()) {
						TextView tagRng = (TextView) popupView1.findViewById(
								R.id.labRangeTV).findViewById(
								R.id.leftLabelTV);
						tagRng.setText(R.string.lab_range_label);

						TextView rngTv = ((TextView) popupView1.findViewById(
								R.id.labRangeTV).findViewById(
								R.id.rightLabelTV));
						rngTv.setText(testRst.range + " - "// NO I18N
								+ testRst.rangeMax);
						LabsUtil.setSecondaryColory(rngTv);
						if (TextUtils.isTextValid(testRst.colorCode)) {
							applyTextColor(testRst.colorCode, tagRng, rngTv);
						}
					}
					// colorCode also tints the result, code and flag views. The range views were
					// already tinted inside the range branch.
					if (TextUtils.isTextValid(testRst.colorCode)) {
						applyTextColor(testRst.colorCode, resultTagTV,
								resultTv, code, resultName, resultValue);
					}
					llObservation.addView(popupView1);
				}
			}
			llTests.addView(popupView);
		}
	}

	/**
	 * Color.parseColor throws on a string it cannot read. The per-view catch logs this and moves
	 * on to the next view, so one bad code never stops the screen from drawing.
	 */
	private void applyTextColor(String colorCode, TextView... tvs) {
		if ((tvs != null)) {
			if (TextUtils.isTextValid(colorCode)) {
				for (TextView textView : tvs) {
					if (textView != null) {
						try {
							textView.setTextColor(Color.parseColor(colorCode));
						} catch (Exception e) {
							Logger.log(e);
						}
					}
				}
			}
		}
	}

	/**
	 * Its name must stay matching the string given to CallBack in onViewCreated. The response is
	 * stored in the OrderFileModel singleton, and the PDF opens only when both the response code
	 * and the file UUID are valid; otherwise nothing happens.
	 */
	public void getResultFileCallBack(Object tag, Object model) {
			OrderFileModel.getInstance().setList((OrderFileModel) model);
			if (ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code) && OrderFileModel.getInstance().isValidUUID()) {
				DocumentsUtil
				.invokeViewPdf(getAct(), "DIRECTION_LAB_VIEW_RESULT", OrderFileModel.getInstance().response.data.fileUUID);
			}
	}


	/**
	 * Its name must stay matching the string given to CallBack in onViewCreated. On a valid code
	 * the fetched order replaces the argument order and the whole screen is drawn; on an invalid
	 * code the screen stays unfilled.
	 */
	public void orderByIdCallback(Object tag, Object model) {
		
		LabOrderModel.getInstance().setList((LabOrderModel) model);
			if (ServiceUtil.isValidCode(LabOrderModel.getInstance().response.code)) {
				mSelectedLabOrder = LabOrderModel.getInstance().response.data;
				showResultInfo();
			}
	}

	@Override
	public void onPause() {
		// Hides the text that populateOrderInformation put below the title bar, so it does not
		// stay on the next screen.
		hideTitleBarBelowTv();
		super.onPause();
	}

}
