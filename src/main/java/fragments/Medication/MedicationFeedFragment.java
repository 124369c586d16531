/*
 * Shows the selected patient's medication list and lets the user start new medication or infusion
 * orders. When the view is created it first shows any data already in the shared MedicationModel,
 * then asks MedicationService for fresh data, with a progress indicator only when nothing was
 * cached. The service answers through updateListCallBack, named by string in a CallBack, which
 * stores the result in the model and refreshes the adapter. The adapter keeps no copy and reads
 * MedicationModel directly, so the model must hold a data list before the list view asks for its
 * count.
 */
package fragments.Medication;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.FeedOrders.OrderFormFragment;

import models.MedicationModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.MedicationService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class MedicationFeedFragment extends BaseFragment{

	private MedicationListAdapter medicationListAdapter;
	private MedicationService medicationService;
	/**
	 * Used as the empty-list text only once a fetch has answered; until then the empty view shows
	 * NONE.
	 */
	private final String emptyText = "No Medication Found";
	/**
	 * Paired by index with mOption and with the two items of the long-press dialog: index 0 is
	 * medication, index 1 is infusion.
	 */
	private final String[] mEntityKeys = {"medication", "infusion"};
	private final int[] mOption = {-2,-3};

	public static MedicationFeedFragment newInstance(){
		MedicationFeedFragment fragment = new MedicationFeedFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		medicationService = new MedicationService(getActivity());
		// Read once here; both the fetch and the action bar title use this patient.
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_medication_feed, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        Util.setNavigationMode(getAct(), 4);
        mAQuery = new AQuery(getAct(),view);
    	ListView listView = Util.getListViewWithEmptyView(mAQuery);
		Util.setListViewEmptyViewText(mAQuery, NONE);
		medicationListAdapter = new MedicationListAdapter(getAct());
		listView.setAdapter(medicationListAdapter); 
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position,
					long id) {
				// The order dialog opens only for an active patient; returning false leaves the
				// long press unconsumed.
				if(isPatActive())
				showAddOrderAlertBox(position);
				return false;
			}
		});
		
		// The add button starts hidden and is shown only for an active patient.
		mAQuery.id(R.id.addFloatingBtn).gone();
        if(isPatActive())
        	mAQuery.id(R.id.addFloatingBtn).visible();
        mAQuery.id(R.id.addFloatingBtn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushScreen(OrderFormFragment.newInstance("",mOption[0], mEntityKeys[0], null,null));
			}
		});
        // With valid cached data the list refreshes at once and the fetch runs without a progress
        // indicator; a fetch happens in either case.
        boolean isDataFetch = true;
		if(MedicationModel.getInstance().isValidData())
		{
			medicationListAdapter.notifyDataSetChanged();
			isDataFetch = false;
		}
        fetchMedicationData(isDataFetch);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		 setActionBarTitle("Medication", mSelectedPatient, false);
	}

	/**
	 * i is the list position: the drug name titles the dialog, and that row's order is passed to
	 * the order form.
	 */
	private void showAddOrderAlertBox(final int i) {
		String drug =MedicationModel.getInstance().response.data.get(i).prescription.drug;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct(),
                android.R.style.Theme_Holo_Light_Dialog);
        builder.setTitle(drug);
        final ArrayAdapter<String>arrayAdapter = new ArrayAdapter<String>(getAct(),android.R.layout.simple_list_item_1);
        arrayAdapter.add("Add order as medication");
        arrayAdapter.add("Add order as infusion");
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // which is the picked dialog item, so its index selects both the entity key and
                // the option value; the form replaces the current fragment by tag rather than
                // being pushed.
                BaseActivity.replaceFragmentByTag(getAct(), OrderFormFragment.newInstance(mEntityKeys[which],mOption[which], mEntityKeys[which],MedicationModel.getInstance().response.data.get(i).order,null));
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog window exists once create() has run, so the background is set before show().
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_custom_bg);
        dialog.show();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that menu items added elsewhere do not stay alongside the medication
		// menu.
		menu.clear();
	    inflater.inflate(R.menu.medication_menu, menu);
	    
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_med:
			pushScreen(OrderFormFragment.newInstance("",mOption[0], mEntityKeys[0], null,null));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	private class MedicationListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		public MedicationListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		} 
		@Override
		public int getCount() { 
			// Reads the model's list directly, so that list must not be null when the list view
			// asks for the count.
			return MedicationModel.getInstance().response.data.size();
			
		}
		@Override
		public MedicationModel.Prescription getItem(int position) {
			return MedicationModel.getInstance().response.data.get(position).prescription;
		}

		@Override
		public long getItemId(int position) { 
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MedicationRowHolder medicationRowHolder;
			// Rows are recycled through a holder kept in the view tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				medicationRowHolder = new MedicationRowHolder();
				convertView = mInflater.inflate(R.layout.medicationlist_item, null, false);
				medicationRowHolder.drug_title = (TextView) convertView.findViewById(R.id.med_title); 
				medicationRowHolder.summary = (TextView) convertView.findViewById(R.id.med_summary);
				medicationRowHolder.createdBy = (TextView) convertView.findViewById(R.id.med_createdby);
				
				convertView.setTag(medicationRowHolder);
			} else {
				medicationRowHolder = (MedicationRowHolder) convertView.getTag();
			}
			medicationRowHolder.drug_title.setText(TextUtils.getFormatTextNA(getItem(position).drug));
			medicationRowHolder.summary.setText(TextUtils.getFormatTextNA(getItem(position).summary));
			MedicationModel.Prescription modelPres = getItem(position);
			String date_added = "";
			if(modelPres.date_added != null && !modelPres.date_added.isEmpty()){
				// Reformats the stored "yyyy-MM-dd HH:mm:ss" timestamp to "MM/dd/yyyy"; a missing
				// or empty value leaves the date blank, and the line then ends with " - ".
				date_added =  DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", modelPres.date_added);
			}
			medicationRowHolder.createdBy.setText(TextUtils.makeFirstLetterCapital(modelPres.provider_name)+" - "+date_added);
			
			return convertView; 
		}
	}
	private class MedicationRowHolder {
		TextView drug_title;
		TextView summary;
		TextView createdBy;
	}
	private void fetchMedicationData(boolean _progress) {
		CallBack callback = new CallBack(this, "updateListCallBack");
		// The callback names updateListCallBack by string, so renaming that method cuts the
		// response path.
		medicationService.getMedication(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), callback, _progress);
	}
	
	/**
	 * The response replaces the shared model whatever its code. The adapter is refreshed only for
	 * a valid code with a non-empty list, and the empty-view text switches to emptyText in every
	 * case.
	 */
	public void updateListCallBack(Object _caller, Object _updateModel) {
		MedicationModel.getInstance().setList(((MedicationModel) _updateModel));
		if (ServiceUtil.isValidCode(MedicationModel.getInstance().response.code)) {
			if(MedicationModel.getInstance().isValidData())
				medicationListAdapter.notifyDataSetChanged();
		}
		Util.setListViewEmptyViewText(mAQuery, emptyText);
	}
}
