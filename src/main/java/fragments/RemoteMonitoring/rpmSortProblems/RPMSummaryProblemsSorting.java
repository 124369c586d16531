/*
 * Shows a patient's associated problems as a drag-to-reorder list and saves the new order to the
 * server. The problem list comes in through the arguments that newInstance writes and onCreate
 * reads. initViews builds the list and attaches an ItemTouchHelper driven by ItemMoveCallback, so
 * each drag calls back into the adapter and swaps entries in the same ArrayList the fragment
 * holds. Save turns that reordered list plus the patient's RPM encounter id into a JSON body and
 * posts it through RemoteMonitoringService. The reply arrives in addSortedProbsCallback, which
 * shows the server message and, on a valid code, pops back to the RPM summary pager.
 */
package fragments.RemoteMonitoring.rpmSortProblems;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.services.RemoteMonitoringService;
import fragments.RemoteMonitoring.util.ItemMoveCallback;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;
import java.util.Collections;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class RPMSummaryProblemsSorting extends BaseFragment {
	/**
	 * Starts empty and is replaced in onCreate only when arguments are valid. The adapter receives
	 * this same list object, so drags reorder it directly.
	 */
	public ArrayList<ProblemData> mAssociatedProblems = new ArrayList<>();
	private RPMSummaryProblemsSorting.AssociatedProbsListAdapter mAssociatedProbsAdapter;
	private RemoteMonitoringService mRpmService;
	public ArrayList<String> mSelectedIds = new ArrayList<>();
	private RecyclerView mAssociatedProbsRv;

	public static RPMSummaryProblemsSorting newInstance(ArrayList<ProblemData> associatedProbs) {
		final RPMSummaryProblemsSorting fragment = new RPMSummaryProblemsSorting();

		final Bundle args = new Bundle();
		// The key must match the one read back in onCreate.
		args.putSerializable("RPMSummaryAssociatedProbs" , associatedProbs);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The patient comes from the app-wide AppData selection, not from the arguments.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		mRpmService = new RemoteMonitoringService(getAct());

		if (isValidArgs()) {
			mAssociatedProblems = (ArrayList<ProblemData>) getSerialize("RPMSummaryAssociatedProbs");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sort_problems, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set here and cleared in onDestroyView, so the hint text only shows while this screen is
		// up.
		setTitleBarBelowText("Drag items to prioritize");
	}

	@Override
	public void onDestroyView() {
		hideTitleBarBelowTv();

		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(view);

		initViews();
	}

	private void initViews() {
		// Hides the all-problems section and its note, so only the list to sort and the buttons
		// remain visible.
		goneView(mAQuery, R.id.llAllProbs, R.id.tvOriginProbNote);

		mAssociatedProbsRv = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery, R.id.rvOriginProbs);
		setAssociatedListAdapter();

		showView(mAQuery, R.id.llBottomButtons);
		// Only Save is offered. Leaving the screen without saving keeps the server order
		// unchanged.
		goneView(mAQuery, R.id.btnCancel);

		mAQuery.id(R.id.btnSave).text("Save").clicked(v -> addSortedProbs());
	}

	private void setAssociatedListAdapter() {
		// Detaches any earlier adapter before a new one is bound, or the empty-text message is
		// shown.
		mAssociatedProbsRv.setAdapter(null);

		// With a null or empty list, no adapter or drag helper is attached, and the empty view
		// shows "No record found." instead.
		if (ListUtil.isValidList(mAssociatedProblems)) {
			mAssociatedProbsAdapter = new RPMSummaryProblemsSorting.AssociatedProbsListAdapter(mAssociatedProblems);

			// ItemMoveCallback takes the adapter as its ItemTouchHelperContract. Each drag then
			// reaches onRowSelected, onRowMoved and onRowClear below.
			ItemTouchHelper.Callback callback =
					new ItemMoveCallback(mAssociatedProbsAdapter);
			ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
			touchHelper.attachToRecyclerView(mAssociatedProbsRv);

			mAssociatedProbsRv.setAdapter(mAssociatedProbsAdapter);
			mAssociatedProbsAdapter.notifyDataSetChanged();
			RecyclerViewUtil.setRecyclerSetting(getAct(), mAssociatedProbsRv);
		}
		else {
			Util.setRecyclerViewEmptyViewText(mAQuery, R.id.rvOriginProbs, "No record found.");
		}
	}

	private void addSortedProbs() {
		final JSONObject json = new JSONObject();
		try {
			json.put("encounter", getPatRpmEncounterId());
			// Ids are taken from the adapter's list, which holds the order left by the user's
			// drags.
			json.put("problems", RPMUtil.getSelectedProbIds(mAssociatedProbsAdapter.getDataList()));

			// CallBack names the reply handler by the string "addSortedProbsCallback", which
			// matches the public method below.
			mRpmService.addSortedProbs(json, new CallBack(this, "addSortedProbsCallback"), true);
		}
		catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * The reply is copied into the GeneralModel singleton before its message is toasted. The toast
	 * shows on both success and failure, but only a valid code returns to the summary pager.
	 */
	public void addSortedProbsCallback(Object object, Object resp) {
		GeneralModel.getInstance().setList((GeneralModel) resp);
		showToast(GeneralModel.getInstance().response.message);

		if (ServiceUtil.isValidCode(((GeneralModel) resp).response.code)) {
			Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
		}
	}

	/********************************** Associated Problems ***************************************/

	public class AssociatedProbsListAdapter extends RecyclerView.Adapter<AssociatedProbsListAdapter.ListViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {
		/**
		 * Shares the fragment's mAssociatedProblems list rather than holding a copy.
		 */
		private ArrayList<ProblemData> dataList;

		AssociatedProbsListAdapter(ArrayList<ProblemData> dataList) {
			this.dataList = dataList;
		}

		@Override
		public RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View rowView = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.sort_problem_list_item, parent, false);
			return new RPMSummaryProblemsSorting.AssociatedProbsListAdapter.ListViewHolder(rowView);
		}

		@Override
		public void onBindViewHolder(ListViewHolder holder, int position) {
			ProblemData data = dataList.get(position);

			holder.tvProbCode.setText(data.icdCode);
			holder.tvProbDesc.setText(data.icd_short_desc);
			// The chornicity field carries the severity text here. It is shown after a "Severity"
			// label, in the color RPMUtil picks for that value.
			if (TextUtils.isTextValid(data.chornicity)) { // For severity
				holder.tvChronicity.setText(TextUtils.getDifferentFontTextWithColor("Severity" + COLON_SPACE,
						data.chornicity, RPMUtil.getSeverityTextColor(data.chornicity)));
			}

			// Rows are only reordered, never selected, so the checkbox is hidden on every bind.
			goneViews(holder.chkSelected);
		}

		@Override
		public int getItemCount() {
			return AdapterUtil.getItemCount(dataList);
		}

		public ArrayList<ProblemData> getDataList() {
			return dataList;
		}

		/**
		 * Drag and drop OnRowMoved
		 * @param fromPosition - fromPosition
		 * @param toPosition - toPosition
		 */
		@Override
		public void onRowMoved(int fromPosition, int toPosition) {
			// Adjacent swaps move one item and shift the ones between it and the target. Moving
			// from 1 to 3 swaps (1,2) then (2,3): the dragged item lands at 3, and the old items
			// at 2 and 3 move up to 1 and 2. Moving from 3 to 1 swaps (3,2) then (2,1).
			if (fromPosition < toPosition) {
				for (int i = fromPosition; i < toPosition; i++) {
					Collections.swap(dataList, i, i + 1);
				}
			}
			else {
				for (int i = fromPosition; i > toPosition; i--) {
					Collections.swap(dataList, i, i - 1);
				}
			}

			// Reports a single move that matches the swaps above, so RecyclerView animates the row
			// without rebinding the whole list.
			notifyItemMoved(fromPosition, toPosition);
		}

		/**
		 * Drag and drop OnRowSelected
		 * @param myViewHolder - myViewHolder
		 */
		@Override
		public void onRowSelected(ListViewHolder myViewHolder) {
			// Grays the row while it is being dragged. onRowClear restores white when it is
			// released.
			myViewHolder.llContainer.setBackgroundColor(Color.GRAY);
		}

		/**
		 * Drag and drop onRowClear
		 * @param myViewHolder - myViewHolder
		 */
		@Override
		public void onRowClear(ListViewHolder myViewHolder) {
			myViewHolder.llContainer.setBackgroundColor(Color.WHITE);
		}

		public class ListViewHolder extends RecyclerView.ViewHolder {
			TextView tvProbCode, tvProbDesc, tvChronicity;
			CheckBox chkSelected;
			LinearLayout llContainer;

			public ListViewHolder(View rowView) {
				super(rowView);

				// Views are looked up only while the fragment's activity is valid; otherwise the
				// holder fields stay null.
				if (isValidAct()) {
					tvProbCode = ListItemUtil.getTV(rowView, R.id.tvProbCode);
					tvProbDesc = ListItemUtil.getTV(rowView, R.id.tvProbDesc);
					tvChronicity = ListItemUtil.getTV(rowView, R.id.tvChronicity);
					chkSelected = ListItemUtil.getCheckBox(rowView, R.id.chk_selected);
					llContainer = rowView.findViewById(R.id.llContainer);
				}
			}
		}
	}
}
