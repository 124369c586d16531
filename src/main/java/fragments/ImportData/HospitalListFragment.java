/*
 * Lists the hospitals connected to the selected patient. onCreateView inflates the layout, sets up
 * the list and sends the request without a spinner, so each new view fetches again and shows a
 * blank list until loadHospitalCallBack runs. The callback stores the response in the shared
 * HospitalModel and binds HospitalListAdapter only for code 0 with a non-empty hospital list;
 * otherwise it sets the empty-list text. Rows show the name and, when present, the reformatted
 * connected-since and last-sync times.
 */
package fragments.ImportData;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ImportData.models.HospitalModel;
import fragments.ImportData.models.ImportDataService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class HospitalListFragment extends BaseFragment {
	
	private ImportDataService importDataService;
	private ListView mLabListView;

	/**
	 * Use this factory method to create a new instance
	 * 
	 */
	public static HospitalListFragment newInstance() {
		HospitalListFragment fragment = new HospitalListFragment();
		return fragment;
	}

	public HospitalListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		importDataService = new ImportDataService(getActivity());
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.fragment_hospitals_list,
				container, false);
		mAQuery = new AQuery(getActivity(), fragView);
		
		mLabListView = Util.getListViewWithEmptyView(mAQuery);
		Util.setListViewEmptyViewText(mAQuery, "");
		// No cached list is shown first and there is no pull-to-refresh here, so this is the
		// screen's only request.
		loadHospitalList(false);
		
		return fragView;
	}

	/***
	 * API call to get hospital list.
	 * @param showProgress Flag to check if Progress bar will be displayed while syncing.
	 */
	private void loadHospitalList(boolean showProgress) {
		// The fixed "medical" value is sent with the patient's pid. The callback is named by
		// string and must match loadHospitalCallBack.
		importDataService.loadHospitalData("medical", mSelectedPatient.pid,
				new CallBack(this, "loadHospitalCallBack"), showProgress);
	}

	/***
	 * Callback, Loads hospital listed to patient.
	 */
	public void loadHospitalCallBack(Object callie, Object model) {
		HospitalModel.getInstance().setList((HospitalModel) model);
		// Prefixing "" turns a null code into the text null instead of throwing, so only a code of
		// exactly 0 passes.
		if (("" + HospitalModel.getInstance().response.code).equalsIgnoreCase("0")
				&&  null != HospitalModel.getInstance().response.hospitalList
				&& !HospitalModel.getInstance().response.hospitalList.isEmpty()) {
			setHospitalAdapter();
		} else {
			Util.setListViewEmptyViewText(mAQuery, "No hospital connected");
		}
	}

	///=========================================
	// MARK: - Helper Methods
	///=========================================

	/***
	 * Setting hospital list adapter
	 */
	private void setHospitalAdapter() {
		// A new adapter is set over the model's hospital list on each successful callback.
		mLabListView.setAdapter(new HospitalListAdapter(getActivity(),
				HospitalModel.getInstance().response.hospitalList));
	}
	
	///=========================================
	// MARK: - Adapter for hospital list
	///=========================================

	private class HospitalListAdapter extends BaseAdapter {

			Context context;
			ArrayList<HospitalModel.Hospital> mList;
			LayoutInflater mInflater;
			public HospitalListAdapter(Context context, ArrayList<HospitalModel.Hospital> list) {
				
				super();
				
				this.context = context;
				mList = list;
				mInflater = LayoutUtil.getLayoutInflater(this.context);
			}

			public int getCount() {
				return mList.size();
			}

			public HospitalModel.Hospital getItem(int pos) {
				return mList.get(pos);
			}

			public long getItemId(int pos) {
				return pos;
			}

			public View getView(int pos, View view, ViewGroup parent) {
				
				LabsListRowHolder holder;
				
				if (view == null) {

					holder = new LabsListRowHolder();
					// Inflating with a null parent means the row root's layout params are ignored.
					view = mInflater.inflate(R.layout.hospital_list_item, null);
					holder.name = (TextView) view.findViewById(R.id.tvHospitalName);
					holder.tvConnectedSince = (TextView) view.findViewById(R.id.tvConnectedSince);
					holder.tvLastSynced = (TextView) view.findViewById(R.id.tvLastSynced);
					
					view.setTag(holder);

				} else {
					
					holder = (LabsListRowHolder) view.getTag();
				}
				
				HospitalModel.Hospital sp = getItem(pos);
				
				holder.name.setText(sp.name);

				// Each time is set only when present; N/A or empty text is shown as is rather than
				// parsed.
				if(sp.connected_since != null) {
					String date = TextUtils.getFormatTextNA(sp.connected_since);
					
					String dateInputFormat = "yyyy-MM-dd HH:mm:ss";
					String dateOutputFormat = "dd/MM/yyyy HH:mm A";
					String dateOutput = date;

					if(!date.equalsIgnoreCase("N/A") && !date.isEmpty()) {
						dateOutput = DateTimeUtil.getFormattedDate(dateInputFormat, dateOutputFormat, date);
					}

					holder.tvConnectedSince.setText("Connected Since " + dateOutput);
				}
				if(sp.last_sync != null) {
					String date =TextUtils.getFormatTextNA(sp.last_sync);

					// last_sync is read month-first, unlike connected_since above, which is read
					// year-first; both are shown day-first.
					String dateInputFormat = "MM/dd/yyyy HH:mm:ss";
					String dateOutputFormat = "dd/MM/yyyy HH:mm";
					String dateOutput = date;
					if(!date.equalsIgnoreCase("N/A") && !date.isEmpty()) {
						dateOutput = DateTimeUtil.getFormattedDate(dateInputFormat, dateOutputFormat, date);
					}

					holder.tvLastSynced.setText("Last Captured " + dateOutput);
				}

				
				return view;
			}
	}
	
	/**
	 * Caches each row's three text views in its tag, so findViewById runs once per inflated row.
	 */
	private class LabsListRowHolder {
		TextView name;
		TextView tvConnectedSince, tvLastSynced;
	}
}
