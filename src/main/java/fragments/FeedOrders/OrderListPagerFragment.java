/*
 * Shows one patient's orders of a single type, picked by the order type argument. Every type
 * except chart orders fills a flat list from the shared model that PatientOrderService.getModle
 * returns for that type. Chart orders fill an expandable list grouped by time, and the user steps
 * through days with the prev and next buttons. onCreateView first shows any cached model data,
 * then calls fetchorders; the service answers through the UpdateList or UpdateChartOrderList
 * callback, which stores the result in the shared singleton model and refreshes the adapter. The
 * chart day is kept in the static currentdate and saved to preferences so that it survives leaving
 * the screen.
 */
package fragments.FeedOrders;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import models.Patient;
import models.PatientOrder;
import models.PatientOrderChartModel;
import models.PatientOrderModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientOrderService;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class OrderListPagerFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Order type chosen by getInstance; each branch in fetchorders, setListTOModel and
	 * onCreateView compares against it case-insensitively.
	 */
	private String order_type;
	private PatientOrderService patientOrderService;
	private TextView orderList_emptyView;
	private ChartOrderListAdapter chartListAdapter;
	private View bottomView;

	private static String CHAT_INST = "chartInstance", OTHER_INST = "otherInstance",ORDER_TYPE="orderType", 
			BUNDLE_KEY = "savebundle", CURRENT_TIME = "savecurrentTime";
	/**
	 * Chart day in yyyy-MM-dd form. It is static, so every instance of this fragment in the
	 * process shares it; onCreateView reloads it from preferences.
	 */
	private static String currentdate;

	/**
	 * Packs the patient and order type into the arguments Bundle under the keys onCreate reads
	 * back, so both are restored when the fragment is recreated.
	 */
	public static OrderListPagerFragment getInstance(Patient selectedPatient,
			String type) {
		OrderListPagerFragment fragment = new OrderListPagerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("patientPassingKey", selectedPatient);
		bundle.putString(ORDER_TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items added by the host or an earlier fragment, so only the add-order action is
		// shown.
		menu.clear();
		inflater.inflate(R.menu.addorder, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add_order) {
			pushScreen(AddOrderFragment.newInstance());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		patientOrderService = new PatientOrderService(getActivity());
		mSelectedPatient = (Patient) getArguments().getSerializable(
				"patientPassingKey");
		order_type = getArguments().getString(ORDER_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_orderfeed_list,
				container, false);
		mAQuery = new AQuery(getActivity(), mView);
		orderList_emptyView = mAQuery.id(R.id.orderList_EmptyView)
				.getTextView();
		mAQuery.id(R.id.order_feedlist).getListView()
				.setAdapter(new OrderFeedListAdapter(getActivity()));
		mAQuery.id(R.id.order_feedlist).getListView()
				.setOnItemClickListener(orderListItemClickListener);
		mAQuery.id(R.id.order_feedlist).getListView()
				.setEmptyView(orderList_emptyView);
		chartListAdapter = new ChartOrderListAdapter(getActivity());
		mAQuery.id(R.id.order_chartList).getExpandableListView()
				.setAdapter(chartListAdapter);
		mAQuery.id(R.id.order_chartList).getExpandableListView()
				.setOnGroupClickListener(mGroupClickListener);
		mAQuery.id(R.id.order_chartList).getExpandableListView()
				.setOnChildClickListener(mChildClickListener);
		mAQuery.id(R.id.order_chartList).getExpandableListView()
				.setEmptyView(orderList_emptyView);
		bottomView = mView.findViewById(R.id.charorder_bottom);
		mAQuery.id(R.id.orderchart_prev).getButton()
				.setOnClickListener(this);
		mAQuery.id(R.id.orderchart_next).getButton()
				.setOnClickListener(this);
		currentdate = DocToMeApplication.prefs.getChartTime();
		// An empty saved chart time means none was stored, so the chart starts on today's date.
		if(currentdate.equalsIgnoreCase("")){
			currentdate = getCurrentTime();
		}
		ChangeList(false);
		// show the progress only when there is no cached data to display
		boolean iscallNeeded=true;
		if (order_type
				.equalsIgnoreCase(PatientOrderService.CHART_ORDERS)) {
			if (!(PatientOrderChartModel.getInstance().response.data.isEmpty())) {
				chartListAdapter.notifyDataSetChanged();
				ExpendAllGroups();
				ChangeList(true);
				iscallNeeded =false;
			}
		} else {
			if (!(PatientOrderService.getModle(order_type).response.data
					.isEmpty())) {
				((OrderFeedListAdapter) mAQuery.id(R.id.order_feedlist)
						.getListView().getAdapter()).notifyDataSetChanged();
				ChangeList(false);
				iscallNeeded =false;
			}
		}
		// The chart date bar is shown even before chart data arrives; the ChangeList(false) call
		// above hid it.
		if (order_type
				.equalsIgnoreCase(PatientOrderService.CHART_ORDERS)) {
			bottomView.setVisibility(View.VISIBLE);
		}
		fetchorders(iscallNeeded);
		return mView;
	}

	/**
	 * Reads OrderSchedule_id, so the caller must assign that field first, as onChildClick does.
	 */
	public void ShowOrderChartForm() {
		BaseActivity.replaceFragmentByTag(
				getActivity(),
				OrderTransactionFragment.newInstance(mSelectedPatient,
						OrderSchedule_id));
	}

	/**
	 * Set by onChildClick just before ShowOrderChartForm uses it.
	 */
	private String OrderSchedule_id;
	/**
	 * Passes the clicked position to ViewOrderFragment, which identifies the order by index within
	 * the current order type's list.
	 */
	AdapterView.OnItemClickListener orderListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			BaseActivity.replaceFragmentByTag(
					getActivity(),
					ViewOrderFragment.newInstance(mSelectedPatient, order_type,
							position, "", null));
		}
	};
	/**
	 * A child with no schedule opens the transaction screen with the order itself. A scheduled
	 * child opens it with the schedule id instead.
	 */
	private ExpandableListView.OnChildClickListener mChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView adapterView, View view,
				int groupPosition, int childPosition, long Id) {
			if (PatientOrderChartModel.getInstance().response.data
					.get(groupPosition).orders.get(childPosition).orderSchedule == null) {
				ToastUtil.getInstance().showToastMsg(getActivity(),
						"PRN Order");
				BaseActivity.replaceFragmentByTag(
						getActivity(),
						OrderTransactionFragment.newInstance(
								mSelectedPatient,
								PatientOrderChartModel.getInstance().response.data
										.get(groupPosition).orders.get(
												childPosition).order));
			} else {
				OrderSchedule_id = PatientOrderChartModel.getInstance().response.data
						.get(groupPosition).orders.get(childPosition).orderSchedule.id;
				ShowOrderChartForm();
			}
			return true;
		}
	};

	/**
	 * Returning true consumes the click, so groups stay in the expanded state that ExpendAllGroups
	 * sets.
	 */
	private ExpandableListView.OnGroupClickListener mGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView expandableListView, View view,
				int groupPosition, long id) {
			return true;
		}
	};

	/**
	 * Keeps no copy of the data: every call reads the shared model for order_type, so the adapter
	 * only needs notifyDataSetChanged after that model is replaced.
	 */
	private class OrderFeedListAdapter extends BaseAdapter {
		Context cntxt;

		public OrderFeedListAdapter(Context context) {
			cntxt = context;
			mInflator = LayoutInflater.from(context);
		}

		LayoutInflater mInflator;

		@Override
		public int getCount() {
			return PatientOrderService.getModle(order_type).response.data
					.size();
		}

		@Override
		public PatientOrder getItem(int position) {
			return PatientOrderService.getModle(order_type).response.data.get(
					position).order;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Recycled rows keep their looked-up views in the tag, so findViewById runs only when
			// a row is first inflated.
			RowViewHolder rowViewHolder;
			if (convertview == null) {
				rowViewHolder = new RowViewHolder();
				convertview = mInflator.inflate(R.layout.order_feedlist_item,
						null, false);
				rowViewHolder.title_text = (TextView) convertview
						.findViewById(R.id.order_feed_title);
				rowViewHolder.createdby = (TextView) convertview
						.findViewById(R.id.order_feedCreatedDate);
				rowViewHolder.summery_text = (TextView) convertview
						.findViewById(R.id.order_feed_summray);
				convertview.setTag(rowViewHolder);
			} else {
				rowViewHolder = (RowViewHolder) convertview.getTag();
			}

			rowViewHolder.title_text.setText(getItem(position).title);
			rowViewHolder.summery_text.setText(getItem(position).summary);
			String getDate = getItem(position).created_at;
			// Turns a created_at in yyyy-MM-dd HH:mm form into MM/dd/yyyy and drops the time of
			// day.
			getDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
					"MM/dd/yyyy", getDate);

			rowViewHolder.createdby.setText("Created by "
					+ getItem(position).provider_name + " on " + getDate);

			return convertview;
		}
	}

	/**
	 * Cached child views of one flat-list row, stored as that row's view tag.
	 */
	private class RowViewHolder {
		TextView title_text, createdby, summery_text;
	}

	/**
	 * Picks the service constant for order_type: DISC_ORDER requests DISCONTINUE_ORDER and
	 * COMP_ORDER requests COMPLETED_ORDER, while the other types send the same constant they
	 * matched. iscallNeeded is passed through unchanged from the caller.
	 */
	public void fetchorders(boolean iscallNeeded) {
		if (order_type
				.equalsIgnoreCase(PatientOrderService.PANDING_ORDERS)) {
			patientOrderService
					.getPatientOders(
							PatientOrderService.PANDING_ORDERS,
							mSelectedPatient.pid,
							mSelectedPatient.getLastCcmEncounterId(),
							new CallBack(this, "UpdateList"), iscallNeeded);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.ACTIVE_ORDERS)) {
			patientOrderService
					.getPatientOders(
							PatientOrderService.ACTIVE_ORDERS,
							mSelectedPatient.pid,
							mSelectedPatient.getLastCcmEncounterId(),
							new CallBack(this, "UpdateList"), iscallNeeded);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.HOLD_ORERS)) {
			patientOrderService
					.getPatientOders(
							PatientOrderService.HOLD_ORERS,
							mSelectedPatient.pid,
							mSelectedPatient.getLastCcmEncounterId(),
							new CallBack(this, "UpdateList"), iscallNeeded);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.DISC_ORDER)) {
			patientOrderService
					.getPatientOders(
							PatientOrderService.DISCONTINUE_ORDER,
							mSelectedPatient.pid,
							mSelectedPatient.getLastCcmEncounterId(),
							new CallBack(this, "UpdateList"), iscallNeeded);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.COMP_ORDER)) {
			patientOrderService
					.getPatientOders(
							PatientOrderService.COMPLETED_ORDER,
							mSelectedPatient.pid,
							mSelectedPatient.getLastCcmEncounterId(),
							new CallBack(this, "UpdateList"), iscallNeeded);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.CHART_ORDERS)) {
			// Saves the day before the request, so the chart reopens on it even if the response
			// never comes.
			DocToMeApplication.prefs.setChartTime(currentdate);
			String getDate = DateTimeUtil
					.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", currentdate);
			mAQuery.id(R.id.orderchart_date).getTextView().setText(getDate);
			patientOrderService
					.getchartOrderList(mSelectedPatient.pid, currentdate,
							new CallBack(this, "UpdateChartOrderList"),
							iscallNeeded);
		}
	}

	/**
	 * Its name must match the string given to CallBack in fetchorders; renaming one without the
	 * other breaks the link.
	 */
	public void UpdateList(Object caller, Object model) {
		modifyotherList(model);
	}

	private void modifyotherList(Object model) {
		setListTOModel(model);
		((OrderFeedListAdapter) mAQuery.id(R.id.order_feedlist)
				.getListView().getAdapter()).notifyDataSetChanged();

		// The empty text is set only after a response, so before the first one the empty view
		// keeps its layout text.
		orderList_emptyView.setText("No data found.");
		ChangeList(false);
	}

	/**
	 * Its name must match the string given to CallBack in fetchorders and onClick.
	 */
	public void UpdateChartOrderList(Object caller, Object model) {
		modifyCharorderList(model);
	}

	private void modifyCharorderList(Object model) {
		// Replaces the contents of the chart singleton, which ChartOrderListAdapter reads
		// directly. The groups are expanded again afterwards because new groups start collapsed.
		PatientOrderChartModel.getInstance().setList(
				(PatientOrderChartModel) model);
		chartListAdapter.notifyDataSetChanged();

		orderList_emptyView.setText("No data found.");
		ExpendAllGroups();
		ChangeList(true);
	}

	/**
	 * Stores the response in the singleton for the current type. Chart orders have no branch here
	 * because modifyCharorderList handles them.
	 */
	private void setListTOModel(Object model) {
		if (order_type.equalsIgnoreCase(PatientOrderService.ACTIVE_ORDERS)) {
			PatientOrderModel.getActOrderInstance().setActiveList(
					(PatientOrderModel) model);
		} else if (order_type
				.equalsIgnoreCase(PatientOrderService.PANDING_ORDERS)) {
			PatientOrderModel.getpendingOrderInstance().setPendingList(
					(PatientOrderModel) model);
		} else if (order_type.equalsIgnoreCase(PatientOrderService.HOLD_ORERS)) {
			PatientOrderModel.getholdOrderInstance().setHoldList(
					(PatientOrderModel) model);
		} else if (order_type.equalsIgnoreCase(PatientOrderService.DISC_ORDER)) {
			PatientOrderModel.getdisOrderInstance().setDiscList(
					(PatientOrderModel) model);
		} else if (order_type.equalsIgnoreCase(PatientOrderService.COMP_ORDER)) {
			PatientOrderModel.getCompletedOrderInstance().setCompList(
					(PatientOrderModel) model);
		}
	}

	/**
	 * Finds the status's position in Constants.ORDER_STATUS_LIST after capitalising its first
	 * letter, and uses the color at the same index in colorArray. A status not in the list gets no
	 * border change.
	 */
	private void validateTVBackColor(TextView mtextview, String text) {
		try {
			String[] colorArray = { "#00ff00", "#ffc0cb", "#ffa500", "#a9a9a9" };
			int index = Arrays.asList(Constants.ORDER_STATUS_LIST).indexOf(
					Util.getFirstLetterCapital(text));
			if (index != -1)
				Util.changeTextViewBorder(mtextview, colorArray[index],
						getActivity().getResources().getColor(
								android.R.color.black));

		} catch (NullPointerException e) {
			Logger.logException(e);
		}
	}

	/**
	 * true shows the chart list and its date bar; false shows the flat list and hides the date
	 * bar.
	 */
	private void ChangeList(boolean issortorder) {
		ExpandableListView mExpandableList = mAQuery
				.id(R.id.order_chartList).getExpandableListView();
		ListView mListView = mAQuery.id(R.id.order_feedlist).getListView();
		if (issortorder) {
			mExpandableList.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			bottomView.setVisibility(View.GONE);
			mExpandableList.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Cached view of one chart group header, stored as that view's tag.
	 */
	private class GroupViewHolder {
		TextView grouptime;
	}

	/**
	 * Cached views of one chart child row, stored as that row's tag.
	 */
	private class ChildViewHolder {
		TextView childTitle, childExecutiondate;
		TextView orderChartStatusTextView, chartOrderSummeryTextView,
				chartOrderExtendSummeryTextView;
		ImageView status_indicator;
		ImageView row_divider;
	}

	/**
	 * Groups are entries of the chart singleton's data list and children are their orders. Like
	 * the flat adapter, it reads the singleton on every call.
	 */
	private class ChartOrderListAdapter extends BaseExpandableListAdapter {
		Context mContext;
		LayoutInflater mLayoutInflater;

		public ChartOrderListAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return PatientOrderChartModel.getInstance().response.data.size();
		}

		@Override
		public PatientOrderChartModel.Data getGroup(int itemposition) {
			return PatientOrderChartModel.getInstance().response.data
					.get(itemposition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int grouppos, boolean isExpanded, View convertview,
				ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			if (convertview == null) {
				groupViewHolder = new GroupViewHolder();
				convertview = mLayoutInflater.inflate(
						R.layout.orderchartlist_groupitem, null, false);
				groupViewHolder.grouptime = (TextView) convertview
						.findViewById(R.id.orderListGroup_time);
				convertview.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertview.getTag();
			}
			// Matches "CONT" and "PRN" case-insensitively and shows them with a trailing period.
			// Any other time is shown as received.
			if (getGroup(grouppos).time.equalsIgnoreCase("CONT")) {
				groupViewHolder.grouptime.setText("CONT.");
			} else if (getGroup(grouppos).time
					.equalsIgnoreCase("PRN")) {
				groupViewHolder.grouptime.setText("PRN.");
			} else {
				groupViewHolder.grouptime.setText(getGroup(grouppos).time);
			}
			return convertview;
		}

		@Override
		public int getChildrenCount(int itempos) {
			return PatientOrderChartModel.getInstance().response.data
					.get(itempos).orders.size();
		}

		@Override
		public PatientOrderChartModel.Orders getChild(int itempos, int child) {
			return PatientOrderChartModel.getInstance().response.data
					.get(itempos).orders.get(child);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int grouppos, int childpos, boolean isLastChild,
				View convertview, ViewGroup parent) {
			ChildViewHolder cholderViewHolder;
			if (convertview == null) {
				cholderViewHolder = new ChildViewHolder();
				convertview = mLayoutInflater.inflate(
						R.layout.orderchartlist_childitem, null, false);
				cholderViewHolder.childTitle = (TextView) convertview
						.findViewById(R.id.chartorder_childtitle);
				cholderViewHolder.orderChartStatusTextView = (TextView) convertview
						.findViewById(R.id.orderChartStatusTextView);
				cholderViewHolder.childExecutiondate = (TextView) convertview
						.findViewById(R.id.chartorder_childExeDate);
				cholderViewHolder.chartOrderSummeryTextView = (TextView) convertview
						.findViewById(R.id.chartOrderSummeryTextView);
				cholderViewHolder.chartOrderExtendSummeryTextView = (TextView) convertview
						.findViewById(R.id.chartOrderSummeryExtendedTextView);
				cholderViewHolder.status_indicator = (ImageView) convertview
						.findViewById(R.id.chartorder_status_indicator);
				cholderViewHolder.row_divider = (ImageView) convertview
						.findViewById(R.id.chartorder_childdivider);
				convertview.setTag(cholderViewHolder);
			} else {
				cholderViewHolder = (ChildViewHolder) convertview.getTag();
			}
			// Cleared first because a recycled row may still hold the previous child's execution
			// text.
			cholderViewHolder.childExecutiondate.setText("");

			cholderViewHolder.childTitle.setText(getChild(grouppos, childpos).order.title);
			PatientOrderChartModel.OrderSchedule mOrderSchedule = getChild(grouppos, childpos).orderSchedule;
			if (mOrderSchedule != null) {
				String executionTime = mOrderSchedule.execution_datetime;
				// Concatenating with "" turns a null summary into the text "null", so this one
				// check catches null as well as a literal "null".
				if(!((""+mOrderSchedule.summary).equalsIgnoreCase("null"))) {
					cholderViewHolder.chartOrderSummeryTextView.setText(mOrderSchedule.summary);
					cholderViewHolder.chartOrderSummeryTextView.setVisibility(View.VISIBLE);
				}
				else
					cholderViewHolder.chartOrderSummeryTextView.setVisibility(View.GONE);
				
				// An execution time of "0" means there is no execution to show, so the status and
				// execution line are hidden.
				if (!executionTime.equalsIgnoreCase("0")) {
					// relative time since the last execution
					String lastexe = DateUtils
							.getRelativeTimeSpanString(
									DateTimeUtil
											.getTimeStampToMilli(executionTime),
									System.currentTimeMillis(),
									DateUtils.MINUTE_IN_MILLIS,
									DateUtils.FORMAT_NO_NOON).toString();
					if (mOrderSchedule.status != null) {
						cholderViewHolder.orderChartStatusTextView
								.setText(Util.getFirstLetterCapital(mOrderSchedule.status));
						validateTVBackColor(cholderViewHolder.orderChartStatusTextView,
								mOrderSchedule.status);
						cholderViewHolder.orderChartStatusTextView
								.setVisibility(View.VISIBLE);
					}
					cholderViewHolder.childExecutiondate.setText(" by "
							+ mOrderSchedule.executed_by_name + " " + lastexe);
				} else {
					cholderViewHolder.orderChartStatusTextView
							.setVisibility(View.GONE);
					cholderViewHolder.childExecutiondate
							.setVisibility(View.GONE);
				}
				// A set status makes the indicator green. With no status, overdue "0" makes it
				// gray and any other overdue value makes it red.
				if (mOrderSchedule.status != null) {
					cholderViewHolder.status_indicator
							.setBackgroundColor(Color.GREEN);
				} else {
					if (mOrderSchedule.overdue.equalsIgnoreCase("0"))
						cholderViewHolder.status_indicator
								.setBackgroundColor(Color.GRAY);
					else
						cholderViewHolder.status_indicator
								.setBackgroundColor(Color.RED);
				}
			}
			String summery = ""
					+ getChild(grouppos, childpos).order.summary;
			if (summery.length() > 0) {
				cholderViewHolder.chartOrderExtendSummeryTextView
						.setText(summery);
				cholderViewHolder.chartOrderExtendSummeryTextView
						.setVisibility(View.VISIBLE);
			} else
				cholderViewHolder.chartOrderExtendSummeryTextView
						.setVisibility(View.GONE);

			// The divider appears only in groups with two or more children; a single child gets
			// none.
			if (getChildrenCount(grouppos) > 1)
				cholderViewHolder.row_divider.setVisibility(View.VISIBLE);
			else
				cholderViewHolder.row_divider.setVisibility(View.GONE);
			return convertview;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orderchart_next: {
			currentdate = getNextAndPreviousDate(true, currentdate, 1);
			DocToMeApplication.prefs.setChartTime(currentdate);
			String getDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
					"MM/dd/yyyy", currentdate);
			mAQuery.id(R.id.orderchart_date).getTextView().setText(getDate);
			patientOrderService.getchartOrderList(
					mSelectedPatient.pid, currentdate, new CallBack(this,
							"UpdateChartOrderList"), true);
			break;
		}
		case R.id.orderchart_prev: {
			currentdate = getNextAndPreviousDate(false, currentdate, 1);
			DocToMeApplication.prefs.setChartTime(currentdate);
			String getDate = DateTimeUtil.getFormattedDate("yyyy-MM-dd",
					"MM/dd/yyyy", currentdate);
			mAQuery.id(R.id.orderchart_date).getTextView().setText(getDate);
			patientOrderService.getchartOrderList(
					mSelectedPatient.pid, currentdate, new CallBack(this,
							"UpdateChartOrderList"), true);
			break;
		}
		}
	}

	/**
	 * Expands indexes 0 to getGroupCount() - 1. With zero groups the loop does nothing.
	 */
	private void ExpendAllGroups() {
		for (int i = 0; i < chartListAdapter.getGroupCount(); i++) {
			mAQuery.id(R.id.order_chartList).getExpandableListView()
					.expandGroup(i);
		}
	}

	/**
	 * Moves a yyyy-MM-dd date by count days with Calendar.add, which carries across month and year
	 * ends; for example, the last day of a month plus one becomes the first day of the next month.
	 * Returns "" if the date cannot be parsed.
	 */
	private String getNextAndPreviousDate(boolean isNext, String mCurrentdate,
			int count) {
		try {
			String date = mCurrentdate;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date mDate = sdf.parse(currentdate);
			Calendar c = Calendar.getInstance();
			c.setTime(mDate);
			if (isNext) {
				c.add(Calendar.DATE, count);
				date = sdf.format(c.getTime());
			} else {
				c.add(Calendar.DATE, -count);
				date = sdf.format(c.getTime());
			}
			return date;
		} catch (Exception e) {
			Logger.log("Date Expception: " + e.toString());
			return "";
		}
	}

	/**
	 * Parses a yyyy-MM-dd HH:mm time and returns true only when it is later than now. A past time,
	 * the current time or a parse failure all give false.
	 */
	private boolean isDueTimePass(String duetime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date mDate = sdf.parse(duetime);
			Calendar c = Calendar.getInstance();
			c.setTime(mDate);

			if (c.getTimeInMillis() > System.currentTimeMillis())
				return true;
		} catch (Exception e) {
			Logger.log("data formator error: " + e.toString());
		}
		return false;
	}

	/**
	 * Today's date as yyyy-MM-dd in the device's default time zone; this is the chart's starting
	 * day when no time is saved.
	 */
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = sdf.format(c.getTime());
		return formattedDate;
	}
}
