/*
 * Builds and shows a read-only summary of a patient's enrollment as a list of titled sections with
 * sticky headers, in one of two modes chosen by the navigation direction passed to newInstance:
 * RPM enrollment or CCM enrollment. Each time the wizard selects this page, perfomLoadData either
 * fetches the RPM summary or reuses or reloads the CCM enrollment metadata. When data is ready,
 * setSummaryDataAdapter calls transformSummaryData, which reads shared model singletons into
 * SummarySection objects and wraps them in a new SummaryExpandableAdapter. The adapter picks each
 * row's layout by its section title string, so titles built here and titles tested in binding must
 * stay identical.
 */
package fragments.CCM.EnrollmentWizard;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.CCMUtil;
import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.EnrollmentWizard.models.SummaryChildItem;
import fragments.CCM.EnrollmentWizard.models.SummarySection;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;
import fragments.CCM.problems.models.ProblemData;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.RemoteMonitoring.devices.model.RPMEnrollSummaryModel;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.CCMQuestionsModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;
import util.utilities.volley.ServiceUtil;

/**
 * Wizard page that summarizes an enrollment and hands off to the next flow: the RPM summary pager
 * in RPM mode, the CCM plan wizard otherwise. It also reacts to the wizard's back and step-back
 * events.
 */
public class EnrollmentSummaryFragment extends CCMWizardBaseFragment
		implements CCMWizardBaseFragment.GoBackStepListener,
		EnrollmentWizardPagerFragment.OnStepBackClickListener {

	/**
	 * Read from the "direction_key" argument in onCreate; every mode check in this class passes it
	 * to RPMUtil.isFromRpmEnrollment, and perfomLoadData does nothing while it is null.
	 */
	private NavigationDirections mNavigationDirection;
	private RecyclerView mSummaryListView;
	/**
	 * Created in onCreate, so getRpmEnrollSummary only reaches the service after onCreate has run.
	 */
	private RemoteMonitoringService mRpmService;

	public EnrollmentSummaryFragment() {
	}


	/**
	 * Factory that stores the direction under "direction_key", the same key onCreate reads back;
	 * building the fragment without it leaves mNavigationDirection null and disables loading.
	 */
	public static EnrollmentSummaryFragment newInstance(NavigationDirections direction) {
		EnrollmentSummaryFragment fragment = new EnrollmentSummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("direction_key", direction);
		fragment.setArguments(bundle);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selected patient is captured once here and is what the finish button forwards to the
		// next pager.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mRpmService = new RemoteMonitoringService(getAct());
		// The direction is only read when arguments are valid; otherwise it stays null.
		if (isValidArgs()) {
			mNavigationDirection = (NavigationDirections) getSerialize("direction_key");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enrollment_summary, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);
		// The list is sized to leave no room for a floating button, and a small bottom padding
		// follows.
		mSummaryListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
		mSummaryListView.setPadding(0, 0, 0, 20);

		// The same button finishes RPM enrollment or starts the CCM wizard, so its label follows
		// the mode.
		String btnText = RPMUtil.isFromRpmEnrollment(mNavigationDirection) ? "Finish" : "Start CCM Wizard";
		// call service to get summary data
		if (!RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			// CCM mode starts loading metadata as soon as the view exists; RPM mode waits for
			// onSelected to fetch its summary.
			getEnrollmentMetaData();
		}

		mAQuery.id(R.id.btnGoToCCMWizard)
				.text(btnText)
				.clicked(b -> {
					// The mode is checked again at click time rather than captured, so it follows
					// the field's current value.
					if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
						pushScreen(RPMSummaryPagerFragment.newInstance(mSelectedPatient));

					} else {
						// Sets the stored problem filter to "active" before the CCM wizard opens,
						// which matches the summary listing only active problems.
						DocToMeApplication.prefs.setProblemFilter("active");
						pushScreen(CCMWizardPagerFragment.newInstance(mSelectedPatient));
					}
				});
	}

	/**
	 * Requests the RPM enrollment summary for the current patient; the result arrives in
	 * getRpmEnrollSummaryCallback.
	 */
	private void getRpmEnrollSummary() {
		if (mRpmService != null) {
			mRpmService.getRpmEnrollSummary(getPatPid(), new CallBack(this, "getRpmEnrollSummaryCallback"), true);
		}
	}


	/**
	 * Receives the RPM summary. The callback is named by string in getRpmEnrollSummary, so this
	 * public method's name must keep matching that string.
	 */
	public void getRpmEnrollSummaryCallback(Object obj, Object output) {
		RPMEnrollSummaryModel summaryModel = (RPMEnrollSummaryModel) output;
		// The response is stored in the shared singleton before its code is checked, so
		// transformSummaryData and the adapter read it from there, and an invalid response still
		// replaces the previous one.
		RPMEnrollSummaryModel.getInstance().setList(summaryModel);
		if (ServiceUtil.isValidCode(summaryModel.response.code)) {
			setSummaryDataAdapter();
		}
	}


	/**
	 * Loads enrollment metadata through EnrollmentUtil and passes setSummaryDataAdapter as the
	 * completion action, so the list is rebuilt once loading finishes.
	 */
	private void getEnrollmentMetaData() {
		String isFromScreen = RPMUtil.isFromRpmEnrollment(mNavigationDirection) ? "rpm_consent" : "ccm_consent";
		EnrollmentUtil.getInstance().loadEnrollmentMeta(false, "", getAct(), getPatPid(), isFromScreen, this::setSummaryDataAdapter,false);
	}

	/**
	 * Rebuilds the adapter from the current singleton data on every call; it does nothing if
	 * onViewCreated has not yet set up the list.
	 */
	private void setSummaryDataAdapter() {
		if (mSummaryListView != null) {
			SummaryExpandableAdapter summaryAdapter = new SummaryExpandableAdapter(getAct(), transformSummaryData());
			// Turns on sticky-header behaviour before the adapter is attached, matching
			// isSectionHeaderSticky returning true for every section.
			RecyclerViewUtil.setStickySetting(mSummaryListView, true);
			mSummaryListView.setAdapter(summaryAdapter);
		}

	}

	/**
	 * Converts the mode's shared models into ordered sections: care team, patient questions,
	 * practice questions, consent, then visit history (RPM only), problems, devices (RPM only, and
	 * only with a valid device list) and monitoring preferences (RPM only). Sections whose data is
	 * invalid are still added with an empty child list, except devices.
	 */
	private ArrayList<SummarySection> transformSummaryData() {
		ArrayList<SummarySection> summarySectionList = new ArrayList<SummarySection>();
		String groupTitle;
		ArrayList<SummaryChildItem> childItemList = new ArrayList();

		// The first section comes from the mode's own model; its title is set there and is bound
		// in the adapter as "Care Team" or "CCM Care Team".
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			summarySectionList.add(RPMEnrollSummaryModel.getInstance().getSummeryItem(RPMUtil.isFromRpmEnrollment(mNavigationDirection)));
		} else {
			summarySectionList.add(CCMCareTeamDataModel.getInstance().getSummeryItem(RPMUtil.isFromRpmEnrollment(mNavigationDirection)));
		}

		//patient questions
		groupTitle = "Patient Level Questions";
		childItemList = new ArrayList();
		// RPM answers come from correct_ans inside questionAns, while CCM answers come from
		// userAns; the row layout is otherwise identical.
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			if (RPMEnrollSummaryModel.getInstance().isPatientQuestionDataValid()) {
				for (RPMEnrollSummaryModel.CCMQuestion question : RPMEnrollSummaryModel.getInstance().response.data.questionAns.mPatientQuestionList) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = question.questions;
					childItem.answer = question.correct_ans;
					childItem.subTitle = "";
					childItemList.add(childItem);
				}
			}
		} else {
			if (CCMQuestionsModel.getInstance().isPatientQuestionDataValid()) {
				for (CCMQuestionsModel.CCMQuestion question : CCMQuestionsModel.getInstance().response.data.mPatientQuestionList) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = question.questions;
					childItem.answer = question.userAns;
					childItem.subTitle = "";
					childItemList.add(childItem);
				}

			}
		}
		// Added even when no valid question data exists, giving a header with no rows.
		summarySectionList.add(getSummarySection(groupTitle, childItemList));

		//practice questions
		groupTitle = "Practice Level Questions";
		childItemList = new ArrayList();

		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			if (RPMEnrollSummaryModel.getInstance().isPracticeQuestionDataValid()) {
				for (RPMEnrollSummaryModel.CCMQuestion question : RPMEnrollSummaryModel.getInstance().response.data.questionAns.mPracticeQuestionList) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = question.questions;
					childItem.answer = question.correct_ans;
					childItem.subTitle = "";
					childItemList.add(childItem);
				}
			}
		} else {
			if (CCMQuestionsModel.getInstance().isPracticeQuestionDataValid()) {
				for (CCMQuestionsModel.CCMQuestion question : CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = question.questions;
					childItem.answer = question.userAns;
					childItem.subTitle = "";
					childItemList.add(childItem);
				}
			}
		}
		summarySectionList.add(getSummarySection(groupTitle, childItemList));

		//consent
		groupTitle = "Consent";
		childItemList = new ArrayList();

		// At most one consent row is produced: the active consent, if the mode's model reports one
		// as valid.
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			if (RPMEnrollSummaryModel.getInstance().isValidActiveConsent()) {
				SummaryChildItem childItem = new SummaryChildItem();
				childItem.title = TextUtils.capitalizeFirstLetterOfEachWord(RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.type + " Consent");
				// An attachment id is recorded only for a written consent, which is what later
				// makes the document icon appear.
				if (TextUtils.isValidValues(RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.type) && RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.type.equalsIgnoreCase(AppHint.WRITTEN)) {
					childItem.attachmentId = RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.fileUuid;
				}

				// Reformats the stored start date from yyyy-MM-dd to MM/dd/yyyy; the adapter
				// prefixes it with "Date".
				childItem.subTitle = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.startDate);
				childItem.belowSubTitle = RPMEnrollSummaryModel.getInstance().response.data.enrollmentConsent.activeConsent.obtainByName;
				childItem.bottomTitle = RPMEnrollSummaryModel.getGivenByTextForRPM();
				childItem.answer = "";
				childItemList.add(childItem);
			}
		} else {
			if (EnrollmentMetaModel.getInstance().isValidActiveConsent()) {
				SummaryChildItem childItem = new SummaryChildItem();
				childItem.title = TextUtils.capitalizeFirstLetterOfEachWord(EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.type + " Consent");
				if (TextUtils.isValidValues(EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.type) && EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.type.equalsIgnoreCase(AppHint.WRITTEN)) {
					childItem.attachmentId = EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.fileUuid;
				}
				childItem.subTitle = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.startDate);
				childItem.belowSubTitle = EnrollmentMetaModel.getInstance().response.data.consent.activeConsent.obtainByName;
				childItem.bottomTitle = EnrollmentUtil.getGivenByText();
				childItem.answer = "";
				childItemList.add(childItem);

			}
		}

		summarySectionList.add(getSummarySection(groupTitle, childItemList));

		//visit history
		groupTitle = "Visit History";
		childItemList = new ArrayList();

		// Visit history always yields exactly one row in RPM mode: either visit details or the "No
		// visit history available" message.
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			SummaryChildItem childItem = new SummaryChildItem();
			if (RPMEnrollSummaryModel.getInstance().isVisitHistoryDataValid()) {
				// An isFtfEncounter of "0" means the appointment text is used instead of encounter
				// fields; the adapter makes the same split with isValueZero.
				if (RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.isFtfEncounter.equalsIgnoreCase("0")) {
					if (RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.appointment != null) {
						Appointment appointment = RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.appointment;
						if (TextUtils.isValidValues(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.appointment.startTime)) {
							// The title is built only when the appointment has a start time, for
							// example "Appointment has been" plus status, display date-time,
							// provider name and location name joined by " on ", " with " and " at
							// ".
							childItem.title = "Appointment has been " + appointment.status + " on " + DateTimeUtil.getDisplayDateTime(appointment.startTime) + " with " + AppointmentUtil.getProviderName(appointment) + " at " + appointment.locationName;
						}
						// The subtitle is set to NONE whenever an appointment exists, even if no
						// title was built.
						childItem.subTitle = NONE;
					}

				} else {
					// Each encounter field is copied only when it holds a valid value, leaving the
					// others unset.
					if (TextUtils.isValidValues(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.encounterDate)) {
						childItem.title = DateTimeUtil.getDisplayDate(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.encounterDate);
					}
					if (TextUtils.isValidValues(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.providerName)) {
						childItem.subTitle = RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.providerName;
					}
					if (TextUtils.isValidValues(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.comments)) {
						childItem.belowSubTitle = RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.comments;
					}
				}
			} else {
				childItem.title = "No visit history available";
			}

			childItemList.add(childItem);
			// Added inside the RPM branch, so CCM summaries have no visit history section at all.
			summarySectionList.add(getSummarySection(groupTitle, childItemList));
		}

		//problems
		groupTitle = "Problems";
		childItemList = new ArrayList();
		// In both modes only problems whose active flag passes isValueOne become rows; ICD code
		// name is the title and the problem name the subtitle.
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			if (RPMEnrollSummaryModel.getInstance().isValidProblemData()) {
				for (ProblemData problemData : RPMEnrollSummaryModel.getInstance().response.data.problems) {
					if (TextUtils.isValueOne(problemData.active)) {
						SummaryChildItem childItem = new SummaryChildItem();
						childItem.title = problemData.icd_code_name;
						childItem.subTitle = problemData.name;
						childItem.answer = "";
						childItemList.add(childItem);
					}
				}
			}
		} else {
			if (ProblemDataModel.getInstance().isValidData()) {
				for (ProblemData problemData : ProblemDataModel.getInstance().response.data) {
					if (TextUtils.isValueOne(problemData.active)) {
						SummaryChildItem childItem = new SummaryChildItem();
						childItem.title = problemData.icd_code_name;
						childItem.subTitle = problemData.name;
						childItem.answer = "";
						childItemList.add(childItem);
					}
				}
			}
		}

		summarySectionList.add(getSummarySection(groupTitle, childItemList));

		//devices
		groupTitle = "Devices";
		childItemList = new ArrayList();
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			if (RPMEnrollSummaryModel.getInstance().isValidDeviceList()) {
				for (RPMEnrollSummaryModel.UserDevices deviceData : RPMEnrollSummaryModel.getInstance().response.data.devices) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = deviceData.deviceFullName;
					// isSupplied is kept raw in subTitle; binding turns a zero value into "No" and
					// anything else into "Yes".
					childItem.subTitle = deviceData.isSupplied;
					childItem.belowSubTitle = deviceData.comments;
					// The device description falls back to linkedDeviceName when deviceName is not
					// a valid value.
					if (TextUtils.isValidValues(deviceData.deviceName)) {
						childItem.bottomTitle = deviceData.deviceName;
					} else {
						childItem.bottomTitle = deviceData.linkedDeviceName;
					}

					childItem.answer = "";
					childItemList.add(childItem);
				}
				// Unlike other sections, devices are added only when the list is valid, so an
				// empty device list produces no header.
				summarySectionList.add(getSummarySection(groupTitle, childItemList));
			}
		}


		// Monitoring preferences are RPM only and are added even when no trackers are valid.
		if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
			groupTitle = "Monitoring Preferences";
			childItemList = new ArrayList();
			if (RPMEnrollSummaryModel.getInstance().isValidTrackerList()) {
				for (RPMEnrollSummaryModel.TrackerData trackerData : RPMEnrollSummaryModel.getInstance().response.data.trackers) {
					SummaryChildItem childItem = new SummaryChildItem();
					childItem.title = TextUtils.makeFirstLetterCapital(trackerData.description);
					// Tildes in the frequency time become spaces, so type "daily" with time
					// "08:00~20:00" gives the subtitle "daily 08:00 20:00".
					String frequency = trackerData.frequency.time.replace("~", " ");
					childItem.subTitle = trackerData.frequency.type + " " + frequency;
					childItem.belowSubTitle = trackerData.instructions;
					childItemList.add(childItem);
				}
			}

			summarySectionList.add(getSummarySection(groupTitle, childItemList));
		}


		return summarySectionList;

	}

	/**
	 * Pairs a title with its child list; the list is held by reference, and each block in
	 * transformSummaryData creates a fresh list before filling it.
	 */
	private SummarySection getSummarySection(String groupTitle, ArrayList<SummaryChildItem> childItemList) {
		SummarySection summarySectionData = new SummarySection();
		summarySectionData.groupTitle = groupTitle;
		summarySectionData.childItemData = childItemList;
		return summarySectionData;
	}


	/**
	 * Public entry point for a parent to trigger the same loading as onSelected.
	 */
	public void setAdapterOnSelected() {
		perfomLoadData();
	}

	/**
	 * Chooses how to get data: RPM mode always fetches a fresh summary, while CCM mode reuses
	 * metadata already loaded with code "0" and otherwise fetches it again.
	 */
	private void perfomLoadData() {
		if (mNavigationDirection != null) {
			if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
				getRpmEnrollSummary();
			} else {
				// Assumes the metadata singleton already holds a response with a code.
				if (EnrollmentMetaModel.getInstance().response.code.equalsIgnoreCase("0")) {
					setSummaryDataAdapter();
				} else {
					getEnrollmentMetaData();
				}
			}
		}
	}


	/**
	 * Sticky-header adapter over the sections built by transformSummaryData; section positions
	 * index mData directly, and child positions index each section's child list.
	 */
	public class SummaryExpandableAdapter extends StickyHeaderGridAdapter {

		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		/**
		 * Set once in the constructor; a new adapter is made for every refresh rather than
		 * updating this list.
		 */
		private ArrayList<SummarySection> mData;


		public SummaryExpandableAdapter(Context context, ArrayList<SummarySection> summarySectionList) {
			mContext = context;
			mData = summarySectionList;
			mLayoutInflater = LayoutUtil.getLayoutInflater(context);
		}


		/**
		 * These group and child accessors mirror the section methods below and are used by the
		 * binding code to look up titles and items.
		 */
		public int getGroupCount() {
			return mData.size();
		}

		public String getGroup(int groupPosition) {
			return mData.get(groupPosition).groupTitle;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Section and item counts come straight from the list sizes, so an empty section shows
		 * only its header.
		 */
		@Override
		public int getSectionCount() {
			return mData.size();
		}

		@Override
		public int getSectionItemCount(int section) {
			return mData.get(section).childItemData.size();
		}

		/**
		 * Binds a header title and, in RPM mode, shows the edit icon. A click maps the title to a
		 * wizard step: 1 for care team, 0 for both question sections, 2 visit history, 3 consent,
		 * 4 problems, 5 devices, 6 monitoring preferences.
		 */
		@Override
		public void onBindHeaderViewHolder(HeaderViewHolder holder, final int groupPosition) {
			SectionHolder headerHolder = (SectionHolder) holder;
			headerHolder.tvSectionTitle.setText(getGroup(groupPosition));
			if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
				headerHolder.ivEditSection.setVisibility(View.VISIBLE);
			}
			headerHolder.ivEditSection.setOnClickListener(v -> {
				if (getGroup(groupPosition).equalsIgnoreCase("Care Team")) {
					jumpToSection(headerHolder, 1);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Patient Level Questions")) {
					// The shared static flag tells the question step which list to open, since
					// both question sections use step 0.
					CCMUtil.isPatientQuestions = true;
					jumpToSection(headerHolder, 0);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Practice Level Questions")) {
					CCMUtil.isPatientQuestions = false;
					jumpToSection(headerHolder, 0);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Consent")) {
					jumpToSection(headerHolder, 3);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Visit History")) {
					jumpToSection(headerHolder, 2);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Problems")) {
					jumpToSection(headerHolder, 4);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Devices")) {
					jumpToSection(headerHolder, 5);
				} else if (getGroup(groupPosition).equalsIgnoreCase("Monitoring Preferences")) {
					jumpToSection(headerHolder, 6);
				}
			});
		}


		/**
		 * Acts only in RPM mode, setting the edit icon's listener to move the wizard to step i
		 * when the step listener and stepper layout both exist.
		 */
		private void jumpToSection(SectionHolder headerHolder, int i) {
			if (RPMUtil.isFromRpmEnrollment(mNavigationDirection)) {
				headerHolder.ivEditSection.setOnClickListener(v -> {

					if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {
						mGoNextStepListener.goNextStep(i);
					}
				});
			}
		}


		public int getChildrenCount(int groupPosition) {
			return mData.get(groupPosition).childItemData.size();
		}

		public SummaryChildItem getChild(int groupPosition, int childPosition) {
			return mData.get(groupPosition).childItemData.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Fills one row according to its section title; titles not matched by any branch fall
		 * through to the generic question-style layout at the end.
		 */
		@Override
		public void onBindItemViewHolder(ItemViewHolder holder, final int groupPosition, final int childPosition) {
			ChildViewHolder childHolder = (ChildViewHolder) holder;
			SummaryChildItem childItem = getChild(groupPosition, childPosition);
			String groupTitle = getGroup(groupPosition);
			// Rows are recycled across sections, so the two optional lines are hidden first and
			// only branches that need them set them again.
			goneViews(childHolder.tvBottomTitle, childHolder.tvItemBelowSubTitle);

			// Care-team rows put label and value on the title line and hide the subtitle, answer
			// and attachment views.
			if (groupTitle.equalsIgnoreCase("Care Team") || groupTitle.equalsIgnoreCase("CCM Care Team")) {
				TextUtils.setItemLabelText(childHolder.tvItemTitle, childItem.title + COLON_SPACE, childItem.subTitle);
				goneViews(childHolder.imgAttachmentDocument, childHolder.tvItemAnswer, childHolder.tvItemSubTitle);
			} else if (groupTitle.equalsIgnoreCase("Patient Level Questions") || groupTitle.equalsIgnoreCase("Practice Level Questions")) {
				goneViews(childHolder.imgAttachmentDocument);
				TextUtils.setListItemText(childHolder.tvItemTitle, childItem.title);
				TextUtils.setItemLabelText(childHolder.tvItemSubTitle, NONE, childItem.subTitle);
				TextUtils.setItemLabelText(childHolder.tvItemAnswer, NONE, childItem.answer);
			} else if (groupTitle.equalsIgnoreCase("Monitoring Preferences")) {
				childHolder.tvItemTitle.setText(childItem.title);
				TextUtils.setItemLabelText(childHolder.tvItemSubTitle, "Frequency" + COLON_SPACE, childItem.subTitle);
				TextUtils.setItemLabelText(childHolder.tvItemBelowSubTitle, "Instructions" + COLON_SPACE, childItem.belowSubTitle);
				TextUtils.setItemLabelText(childHolder.tvBottomTitle, "Notify" + COLON_SPACE, childItem.bottomTitle);
				goneViews(childHolder.imgAttachmentDocument, childHolder.tvItemAnswer);
			} else if (groupTitle.equalsIgnoreCase("Consent")) {
				TextUtils.setItemLabelText(childHolder.tvItemTitle, childItem.title, "Date" + COLON_SPACE + childItem.subTitle);
				TextUtils.setItemLabelText(childHolder.tvItemSubTitle, "Obtained By" + COLON_SPACE, childItem.belowSubTitle);
				TextUtils.setItemLabelText(childHolder.tvItemBelowSubTitle, "Given By" + COLON_SPACE, childItem.bottomTitle);
				goneViews(childHolder.imgAttachmentDocument, childHolder.tvItemAnswer);

				// The document icon is shown only when the row carries an attachment id, which
				// transformSummaryData sets for written consents.
				if (TextUtils.isTextValid(childItem.attachmentId)) {
					childHolder.imgAttachmentDocument.setVisibility(View.VISIBLE);
					childHolder.imgAttachmentDocument.setOnClickListener(v -> {

						BaseActivity.replaceFragmentByTag(getAct(), ViewConsentFragment.newInstance(PlanConsentDataModel.getInstance().addConsentModel.fileUuid, TextUtils.getFileTypeFromPath(PlanConsentDataModel.getInstance().addConsentModel.fileType)));

					});

				}
			} else if (groupTitle.equalsIgnoreCase("Visit History")) {
				if (RPMEnrollSummaryModel.getInstance().isVisitHistoryDataValid()) {
					// This re-reads the singleton rather than the row, so it must still match the
					// data used when the row was built.
					if (TextUtils.isValueZero(RPMEnrollSummaryModel.getInstance().response.data.visitHistoryData.isFtfEncounter)) {

						TextUtils.setItemLabelText(childHolder.tvItemTitle, NONE, childItem.title);
						goneViews(childHolder.tvItemSubTitle);
					} else {
						// The subtitle is shown again because a recycled row may have had it
						// hidden by the appointment branch.
						showViews(childHolder.tvItemSubTitle);
						TextUtils.setItemLabelText(childHolder.tvItemTitle, "Encounter Date" + COLON_SPACE, childItem.title);
						TextUtils.setItemLabelText(childHolder.tvItemSubTitle, "Provider" + COLON_SPACE, childItem.subTitle);
						TextUtils.setItemLabelText(childHolder.tvBottomTitle, "Comments" + COLON_SPACE, childItem.belowSubTitle);
					}

				} else {
					showViews(childHolder.tvItemTitle);
					goneViews(childHolder.tvItemSubTitle);
					TextUtils.setItemLabelText(childHolder.tvItemTitle, NONE, childItem.title);

				}
				goneViews(childHolder.tvItemAnswer, childHolder.imgAttachmentDocument);
			} else if (groupTitle.equalsIgnoreCase("Devices")) {
				TextUtils.setItemLabelText(childHolder.tvItemTitle, "Devices" + COLON_SPACE, childItem.title);
				// The device row's subtitle holds the raw supplied flag, converted here to "No" or
				// "Yes" text.
				String isSupplied = TextUtils.isValueZero(childItem.subTitle) ? "No" : "Yes";
				TextUtils.setItemLabelText(childHolder.tvItemSubTitle, "Supplied" + COLON_SPACE, isSupplied);
				TextUtils.setItemLabelText(childHolder.tvItemBelowSubTitle, "Device Information" + COLON_SPACE, childItem.bottomTitle);
				TextUtils.setItemLabelText(childHolder.tvBottomTitle, "Comments" + COLON_SPACE, childItem.belowSubTitle);
				goneViews(childHolder.tvItemAnswer, childHolder.imgAttachmentDocument);
			} else {
				goneViews(childHolder.imgAttachmentDocument);
				TextUtils.setListItemText(childHolder.tvItemTitle, childItem.title);
				TextUtils.setItemLabelText(childHolder.tvItemSubTitle, NONE, childItem.subTitle);
				TextUtils.setItemLabelText(childHolder.tvItemAnswer, NONE, childItem.answer);
			}

		}

		/**
		 * Headers and items use separate layouts; the header and item type arguments are ignored,
		 * so every header and every item looks the same.
		 */
		@Override
		public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.enrollment_summary_group_item, parent, false);
			return new SectionHolder(itemView);
		}

		@Override
		public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
			View childRowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.enrollment_summary_list_item, parent, false);
			return new ChildViewHolder(childRowView);
		}


		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Every section header sticks while its rows scroll.
		 */
		@Override
		public boolean isSectionHeaderSticky(int section) {
			return true;
		}


		/**
		 * Holds the header's title text and the edit icon that onBindHeaderViewHolder shows and
		 * wires up.
		 */
		private class SectionHolder extends HeaderViewHolder {
			LinearLayout itemLayout;
			TextView tvSectionTitle;
			ImageView ivEditSection;


			SectionHolder(View headerView) {
				super(headerView);
				itemLayout = headerView
						.findViewById(R.id.itemLayout);
				tvSectionTitle = headerView
						.findViewById(R.id.tvHeaderTitle);
				ivEditSection = headerView.findViewById(R.id.ivEditSection);


			}
		}

		/**
		 * Holds the row's text lines, answer and attachment icon, which each section's binding
		 * shows, fills or hides.
		 */
		public class ChildViewHolder extends ItemViewHolder {
			LinearLayout itemLayout;
			TextView tvItemTitle;
			TextView tvItemSubTitle;
			TextView tvItemBelowSubTitle;
			TextView tvBottomTitle;


			TextView tvItemAnswer;
			ImageView imgAttachmentDocument;


			ChildViewHolder(View childRowView) {
				super(childRowView);
				itemLayout = childRowView
						.findViewById(R.id.itemLayout);
				tvItemTitle = childRowView
						.findViewById(R.id.textViewTitle);
				tvItemSubTitle = childRowView
						.findViewById(R.id.textViewSubtitle);

				tvItemBelowSubTitle = childRowView
						.findViewById(R.id.tv_below_sub_title);
				tvBottomTitle = childRowView
						.findViewById(R.id.tv_bottom_title);


				tvItemAnswer = childRowView
						.findViewById(R.id.textViewAnswer);
				imgAttachmentDocument = childRowView
						.findViewById(R.id.imgDocument);


			}
		}


	}


	/**
	 * Wizard back-step hook: pops this screen off the back stack.
	 */
	@Override
	public void goBackStep() {
		popupBack();
	}

	/**
	 * Moves the wizard to the step before the stepper's current position, only when a step
	 * listener and stepper layout are both available.
	 */
	@Override
	public void onBackButtonClicked() {
		if (mGoNextStepListener != null && EnrollmentWizardPagerFragment.getStepperLayout() != null) {
			int newPosition = EnrollmentWizardPagerFragment.getStepperLayout().getCurrentStepPosition() - 1;
			mGoNextStepListener.goNextStep(newPosition);
		}
	}


	/**
	 * Called when the wizard selects this page; the base behaviour runs first, then the summary is
	 * loaded for the current mode.
	 */
	@Override
	public void onSelected() {
		super.onSelected();
		perfomLoadData();
	}

}
