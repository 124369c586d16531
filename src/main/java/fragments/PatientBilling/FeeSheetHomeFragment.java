/*
 * Shows the bill lines of the patient's last CCM encounter for one claim. From there the user can
 * pick rendering and supervising providers from the care team, edit copay lines in a dialog,
 * delete lines and post the whole list back. onCreate starts the care-team and fee-sheet requests,
 * and onCreateView builds the list and, unless billAdd is set, fetches the bills; billCallBack
 * stores them in the PatientBillModel singleton and rebuilds the adapter. The adapter, the copay
 * dialog, the delete dialog and savePatientBill all read and change that same singleton bills
 * list, so a list position is the shared key between them. The static flags and names outlive any
 * one fragment instance; isBillMarked, taken from the server's billed flag, blocks adding and
 * deleting and disables Save.
 */
package fragments.PatientBilling;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.Calendar;
import java.util.HashMap;

import listener.inputField.InputTextWatcher;

import models.CareTeamModel;
import models.GeneralModel;
import models.Patient;
import models.PatientBillFeeSheetModel;
import models.PatientBillModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.CareTeamService;
import services.PatientBillService;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class FeeSheetHomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Rebuilt on every bill load; its rows read the PatientBillModel singleton directly, so
	 * notifyDataSetChanged is enough after that list is changed.
	 */
	private BillingListAdapter mBillingListAdapter;
	private PatientBillService mPatientBillService;
	private CareTeamService careTeamService;
	/**
	 * Holds the most recently created copay dialog so that the dialog's own Cancel and Add
	 * listeners can close it.
	 */
	private Dialog mCopayDialog;
	/**
	 * Static so the chosen names survive recreation of the fragment and are put back on the
	 * buttons in onResume; CLAIM_ID is the arguments key for the claim id.
	 */
	private static String provider_name = "", supervising_name = "",CLAIM_ID="claim_id";
	/**
	 * billAdd is set true by a copay edit; while it is true, onCreateView does not refetch bills,
	 * which would replace the locally edited list. isCareTeamLoad keeps the provider popups closed
	 * until the care team has arrived.
	 */
	public static boolean billAdd, isCareTeamLoad;
	/**
	 * Mirrors the billed flag of the last bill response and is shared by every instance of this
	 * fragment.
	 */
	private static boolean isBillMarked = false;

	private String patientClaimID;
	/**
	 * The Save button's own background, kept so it can be restored after a billed encounter greyed
	 * it out.
	 */
	private Drawable saveButtonDrawable;

	/**
	 * The patient goes in as a Serializable under "patientPassingKey"; the claim id is carried
	 * into both the bill load and the save request.
	 */
	public static FeeSheetHomeFragment getInstance(Patient patient, String claim_id) {
		FeeSheetHomeFragment mFeeSheetHomeFragment = new FeeSheetHomeFragment();
		Bundle args = new Bundle();
		args.putSerializable("patientPassingKey", patient);
		args.putString(CLAIM_ID,claim_id);
		mFeeSheetHomeFragment.setArguments(args);
		return mFeeSheetHomeFragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
			patientClaimID = getArguments().getString(CLAIM_ID);
		}

		careTeamService = new CareTeamService(getActivity());
		mPatientBillService = new PatientBillService(getActivity());
		// The patient is dereferenced here, so the fragment needs the arguments from getInstance;
		// the answer arrives in CareTeamCallback.
		careTeamService.getCareTeam(mSelectedPatient.pid,mSelectedPatient.getLastCcmCaseId(),new CallBack(this, "CareTeamCallback"), false);

		// Runs once per fragment creation, not once per view creation.
		loadFeeSheet(false);
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that items added by the host or by earlier fragments do not remain next
		// to this menu.
		menu.clear();
		inflater.inflate(R.menu.patientbill, menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Search consumes the event and does nothing else.
		if (id == R.id.action_search) {
			return true;
		} else if (id == R.id.action_addbill) {

			// Adding lines is refused once the server reports the encounter as billed.
			if (isBillMarked) {
				ToastUtil.getInstance().showToastMsg(getActivity(), "This encounter is already billed. You can not add or edit this encounter.");
			} else {
				BaseActivity.replaceFragmentByTag(getActivity(), AddPatientBillFragment.getInstance(mSelectedPatient));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feesheethome, container, false);
		mAQuery = new AQuery(getActivity(), view);
		mAQuery.id(R.id.rendering_popupbutton).getButton().setOnClickListener(this);
		mAQuery.id(R.id.supervising_popupbutton).getButton().setOnClickListener(this);
		mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
		// Captured before billCallBack can grey the button, so it holds the enabled look.
		saveButtonDrawable = mAQuery.id(R.id.btnSave).getButton().getBackground();
		mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);
		// The adapter exists before any data arrives. When billAdd is true, the rows come from the
		// singleton list as it now stands, edits included.
		loadBillListView();
		if (!billAdd)
			loadBillData(true);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes rows after returning from an edit, then clears billAdd so the next view
		// creation loads from the server again.
		if (mBillingListAdapter != null) {
			mBillingListAdapter.notifyDataSetChanged();
			billAdd = false;
		}
		if (!provider_name.isEmpty())
			((AQuery) mAQuery.id(R.id.rendering_popupbutton)).text(provider_name);
		if (!supervising_name.isEmpty())
			((AQuery) mAQuery.id(R.id.supervising_popupbutton)).text(supervising_name);
	}

	/**************************************************************
	 * Patient Bill crud actions
	 *********************************************************/

	private void loadBillData(boolean isProgress) {

		// Bills are keyed by patient, last CCM encounter and claim id; the result goes to
		// billCallBack, which is named here as a string.
		mPatientBillService.getPatientBill(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(),patientClaimID,
				new CallBack(this, "billCallBack"), isProgress);
	}

	AdapterView.OnItemLongClickListener billListLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Deleting is allowed only while the encounter is not billed.
			if (!isBillMarked) {
				billDeleteDialog(position);
			} else {
				ToastUtil.getInstance().showToastMsg(getActivity(), "This encounter is already billed. You can not delete it.");
			}

			return true;
		}
	};

	AdapterView.OnItemClickListener billListClickListener = new AdapterView.OnItemClickListener() {

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Copay lines are edited in a dialog; every other line opens the detail screen with
			// its index into the same singleton list and the billed flag.
			if (mBillingListAdapter.getItem(position).code_type.equalsIgnoreCase("Copay")) {
				Dialog billDialog = createCopayDialog(position);
				DialogUtil.show(billDialog, getActivity());
				// When the dialog closes, whether by Add or by Cancel, the list is redrawn so a
				// changed fee or provider shows at once.
				billDialog.setOnDismissListener(copayDialogDissmissListener);
			} else {
				BaseActivity.replaceFragmentByTag(getActivity(),
						FeeDetailFragment.getInstance(mSelectedPatient, null, position, isBillMarked));
			}
		}
	};

	DialogInterface.OnDismissListener copayDialogDissmissListener = new DialogInterface.OnDismissListener() {

		@Override public void onDismiss(DialogInterface dialog) {

			mBillingListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Called from onCreateView and again from billCallBack, so each load gets a fresh adapter
	 * bound to the list view.
	 */
	private void loadBillListView() {
		mBillingListAdapter = new BillingListAdapter();
		ListView billListView = Util.getListViewWithEmptyView(mAQuery);
		billListView.setAdapter(mBillingListAdapter);

		billListView.setOnItemLongClickListener(billListLongClickListener);
		billListView.setOnItemClickListener(billListClickListener);
		
		// The empty text stays blank until a load finishes, so "No Bill Found." does not flash
		// while the request runs.
		Util.setListViewEmptyViewText(mAQuery,"");
	}

	public void billCallBack(Object caller, Object model) {

		// Stored in the singleton, which every row, dialog and the save step read from.
		PatientBillModel.getInstance().setList((PatientBillModel) model);

		loadBillListView();

		Button saveButton = mAQuery.id(R.id.btnSave).getButton();

		isBillMarked = PatientBillModel.getInstance().response.data.billed;

		// A billed encounter gets a disabled grey Save; otherwise Save is enabled and its original
		// background restored.
		if (isBillMarked) {
			saveButton.setEnabled(false);
			saveButton.setBackgroundColor(Color.GRAY);
		} else {
			saveButton.setEnabled(true);
			saveButton.setBackground(saveButtonDrawable);
		}

		
		Util.setListViewEmptyViewText(mAQuery,"No Bill Found.");

	}

	public void CareTeamCallback(Object caller, Object model){
		CareTeamModel.getInstance().setList((CareTeamModel) model);
		// From now on the rendering and supervising buttons open their popups.
		isCareTeamLoad = true;
	}

	@Override
	public void onClick(View getView) {

		switch (getView.getId()) {
			case R.id.rendering_popupbutton:
				if (isCareTeamLoad)
					showcareTeamPopup(getActivity(), getView, "provider");
				
				break;

			case R.id.supervising_popupbutton:
				if (isCareTeamLoad)
					showcareTeamPopup(getActivity(), getView, "supervising");
				
				break;

			case R.id.btnCancel:
				 popupBack();
				break;
			case R.id.btnSave: 
				savePatientBill();
				break;
		}
	}

	/**
	 * Adapts the singleton bills list to rows; each row shows type, code and justify, modifier and
	 * unit, provider, fee and a date.
	 */
	private class BillingListAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		String current_date = "";
		public BillingListAdapter() {
			mLayoutInflater = LayoutInflater.from(getActivity());
			// MM/dd/yyyy
			Calendar calendar = Calendar.getInstance();
			// Calendar months start at zero, hence the +1: the third month comes back as 2 and is
			// shown as 3. Every row shows this device date as DOS, not a date taken from the bill.
			current_date = Util.getNumberFormat((calendar.get(Calendar.MONTH)+1))+"/"+Util.getNumberFormat(calendar.get(Calendar.DAY_OF_MONTH))+"/"+calendar.get(Calendar.YEAR);
		}

		@Override public int getCount() {
			// Reads the singleton live, so a removal or edit shows after notifyDataSetChanged.
			return PatientBillModel.getInstance().response.data.bills.size();
		}

		@Override public PatientBillModel.Bill getItem(int position) {
			return PatientBillModel.getInstance().response.data.bills.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View pView, ViewGroup parent) {

			
			// Each call inflates a new row; the recycled pView is not reused, and the holder tag
			// is only set.
			PatientBillModel.Bill item =  getItem(position);
			BillingDetailRowHolder mHolder = new BillingDetailRowHolder();
			View mView = mLayoutInflater.inflate(R.layout.billingdetail_listitem, null, false);
			mHolder.billingtypeText = (TextView) mView.findViewById(R.id.billing_type_text);
			mHolder.billing_other_desc = (TextView) mView.findViewById(R.id.billing_other_desc);
			mHolder.billingDescriptionText = (TextView) mView.findViewById(R.id.billing_description_text);
			mHolder.billingProviderText = (TextView) mView.findViewById(R.id.billing_provider_text);
			mHolder.billingPriceText = (TextView) mView.findViewById(R.id.billing_price_text);

			mHolder.billing_dateText = (TextView) mView.findViewById(R.id.billing_date);

			mView.setTag(mHolder);     
			// Concatenating with "" turns a null field into the text "null", which isEmptyText
			// treats as empty; for example, a null fee shows as "---".
			String typeText =""+ item.code_type;
			String descriptionText = "";
			String codeText =""+ item.code;
			String justifyText =""+ item.justify;
			String providerText = ""+ item.provider_name;
			String priceText = ""+ item.fee;
			String modifier = ""+item.modifier;
			String unit =""+ item.units;

			if (isEmptyText(typeText))
				typeText = "---";
			if (isEmptyText(providerText))
				providerText = "---";
			if (isEmptyText(priceText))
				priceText = "---";

			String other_text ="";
			// Shown when either a modifier or a unit is present, with a "null" part blanked: a
			// null modifier with units "2" gives "Mod: , Unit: 2".
			if(!isEmptyText(modifier) || !isEmptyText(unit)){
				other_text = "Mod: "+(modifier.equalsIgnoreCase("null") ? "" : modifier) + ", Unit: " + (unit.equalsIgnoreCase("null") ? "" : unit);
			}
			// An authorized line gets a green type cell.
			if (item.authorized) {
				mHolder.billingtypeText.setBackgroundResource(com.potyvideo.library.R.color.green);
			} else
				mHolder.billingtypeText.setBackgroundResource(android.R.color.transparent);

			mHolder.billingProviderText.setBackgroundResource(android.R.color.transparent);
			mHolder.billingPriceText.setBackgroundResource(android.R.color.transparent);

			
			// The description is shown only if code or justify is present, as "code:justify"; for
			// example, "A1" and "B2" give "A1:B2" on a grey background.
			if (isEmptyText(codeText) && isEmptyText(justifyText)) {
				mHolder.billingDescriptionText.setBackgroundResource(android.R.color.transparent);
			} else {
				descriptionText = codeText + ":" + justifyText;
				mHolder.billingDescriptionText.setBackgroundResource(R.color.gray_1);
			}
			mHolder.billingtypeText.setText(typeText);
			mHolder.billingDescriptionText.setText(descriptionText);
			mHolder.billing_other_desc.setText(other_text);
			mHolder.billingProviderText.setText(providerText);
			mHolder.billingPriceText.setText(priceText);
			mHolder.billing_dateText.setText("DOS: "+current_date);
			return mView;
		}
	}

	private class BillingDetailRowHolder {

		TextView billingtypeText, billingDescriptionText, billingProviderText, billingPriceText,billing_other_desc;

		TextView billing_dateText;

	}

	/**************************************************************
	 * Fee Sheet
	 *********************************************************/
	private void loadFeeSheet(boolean isProgress) {
		// The result is kept in the PatientBillFeeSheetModel singleton by feeSheetCallback.
		mPatientBillService.getFeeSheet(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), new CallBack(this, "feeSheetCallback"),
				true);
	}

	public void feeSheetCallback(Object caller, Object model) {
		PatientBillFeeSheetModel.getInstance().setList((PatientBillFeeSheetModel) model);
	}

	/**************************************************************
	 * Patient Bill
	 *********************************************************/
	private void savePatientBill() {

		// The names on the buttons are turned into care-team user ids; a text with no matching
		// userName, such as an untouched button, yields an empty id.
		String rendering_provider_id = getProviderID(mAQuery.id(R.id.rendering_popupbutton).getButton().getText().toString());
		String supervising_provider_id = getProviderID(mAQuery.id(R.id.supervising_popupbutton).getButton().getText().toString());

		HashMap postParams = new HashMap<>();

		postParams.put("pid", mSelectedPatient.pid);
		postParams.put("provider_id", rendering_provider_id);
		postParams.put("supervisor_id", supervising_provider_id);
		// The claim header and every line are sent with billed "0", and each line with an empty
		// id.
		postParams.put("billed", "0");
		postParams.put("claim_id",patientClaimID);

		postParams.put("encounter_id", mSelectedPatient.getLastCcmEncounterId());

		// Every line in the singleton is sent, local copay edits and deletions included, so the
		// server receives the full current list.
		int total_bills_count = PatientBillModel.getInstance().response.data.bills.size();
		JSONArray json_bills = new JSONArray();
		for (int i = 0; i < total_bills_count; i++) {
			PatientBillModel.Bill mBill = PatientBillModel.getInstance().response.data.bills.get(i);

			try {
				JSONObject json_bill = new JSONObject();

				json_bill.put("authorized", String.valueOf(mBill.authorized));
				json_bill.put("billed", "0");
				json_bill.put("code", mBill.code);
				json_bill.put("code_type", mBill.code_type);
				json_bill.put("id", "");
				json_bill.put("justify", mBill.justify);
				json_bill.put("modifier", mBill.modifier);
				json_bill.put("notecodes", mBill.notecodes);
				json_bill.put("price", mBill.fee);
				json_bill.put("provider_id", mBill.provider_id);
				json_bill.put("units", mBill.units);
				json_bill.put("claim_id", patientClaimID);
				
				json_bills.put(json_bill);

			} catch (Exception e) {
				Logger.log("" + e.toString()); 
			}
		}
		postParams.put("bill", json_bills);
		Logger.log("Billing params: " + postParams.toString());

		mPatientBillService.savePatientBill(postParams, new CallBack(this, "savingCallBack"), true);
	}

	public void savingCallBack(Object caller, Object model) {
		GeneralModel.getInstance().setList((GeneralModel) model);

		// A response code of "0" counts as success and shows the server's message; any other code
		// shows a fixed error.
		if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
			ToastUtil.getInstance().showToastMsg(getActivity(), GeneralModel.getInstance().response.message);
		} else {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while saving bill.");
		}

		// Cleared so the next view creation reloads bills from the server.
		billAdd = false;
	}

	/**
	 * Lists the care team by userName, using each member's index as the item id. A pick writes the
	 * name into the given view and clears its hint. "provider" and "supervising" also store the
	 * name statically for onResume; any other value, such as the "" sent by the copay dialog,
	 * changes only the view. The view is cast to TextView, which holds for the Buttons passed in.
	 */
	public static void showcareTeamPopup(Context context, final View getView, final String from) {
		PopupMenu menu = new PopupMenu(context, getView);

		for (int i = 0; i < CareTeamModel.getInstance().response.data.size(); i++) {
			CareTeamModel.CareTeam mCareTeam = CareTeamModel.getInstance().response.data.get(i);
			menu.getMenu().add(Menu.NONE, i, Menu.NONE, mCareTeam.userName);
		}

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				TextView textView = (TextView) getView;
				textView.setHint("");
				String selected_text = item.getTitle().toString();
				textView.setText(selected_text);
				if (from.equalsIgnoreCase("provider"))
					provider_name = selected_text;
				else if (from.equalsIgnoreCase("supervising"))
					supervising_name = selected_text;
				return true;
			}
		});
		menu.show();
	}

	/**
	 * Returns the userId of the first care-team member whose userName matches, ignoring case, or
	 * "" when none does. It needs the care-team response to be loaded.
	 */
	public static String getProviderID(String provider_name) {
		for (CareTeamModel.CareTeam mCareTeam : CareTeamModel.getInstance().response.data) {
			if (provider_name.equalsIgnoreCase(mCareTeam.userName)) {
				return mCareTeam.userId;
			}

		}
		return "";
	}

	/**
	 * Treats both the empty string and the literal "null", in any case, as empty.
	 */
	private boolean isEmptyText(String string) {
		if (string.equalsIgnoreCase("") || string.equalsIgnoreCase("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**************************************************************
	 * Delete bill
	 *********************************************************/

	private void billDeleteDialog(final int billIndex) {

		AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());

		deleteDialog.setTitle("Delete Bill");
		deleteDialog.setMessage("Are you sure you want to delete bill?");

		deleteDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				 
				// The removal is only local and is persisted when Save posts the list. Later rows
				// move down one position.
				PatientBillModel.getInstance().response.data.bills.remove(billIndex);
				mBillingListAdapter.notifyDataSetChanged();
				
				Util.setListViewEmptyViewText(mAQuery,"No Bill Found.");
				
				dialog.dismiss();
				dialog.cancel();
			}
		});

		deleteDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		AlertDialog alert = deleteDialog.create();
		DialogUtil.show(alert, getActivity());
	}

	/**
	 * Prefills the fee and provider from the bill at position. Add needs a provider, then writes
	 * the provider id, provider name and fee into that bill in the singleton and sets billAdd.
	 * Nothing is sent to the server until Save.
	 */
	public Dialog createCopayDialog(final int position) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Copay");
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View CopayDialogView = inflater.inflate(R.layout.dialog_addcopay, null, false);

		final EditText copayEditText = (EditText) CopayDialogView.findViewById(R.id.dialog_copay_EditText);
		final Button provider_button = (Button) CopayDialogView.findViewById(R.id.dialog_providerButton);

		copayEditText.setText(PatientBillModel.getInstance().response.data.bills.get(position).fee);
		String provider_text = "" + PatientBillModel.getInstance().response.data.bills.get(position).provider_name;
		if (!provider_text.equalsIgnoreCase("") && !provider_text.equalsIgnoreCase("null"))
			provider_button.setText(provider_text);

		provider_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View getView) {
				showcareTeamPopup(getActivity(), provider_button, "");
			}
		});

		Button cancelCopayButton = (Button) CopayDialogView.findViewById(R.id.dialog_cancelCopayButton);
		cancelCopayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View getView) {
				mCopayDialog.cancel();
			}
		});

		final Button AddCopay = (Button) CopayDialogView.findViewById(R.id.dialog_addCopayButton);
		Drawable copayButtonBackground = AddCopay.getBackground();
		// Add starts grey; its enabled state changes only when the amount is edited, and an empty
		// amount disables it.
		AddCopay.setBackgroundResource(R.color.gray_1);

		
		AddCopay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View getView) {

				String copay_text = copayEditText.getText().toString();
				String provider_name = provider_button.getText().toString();
				// The button text is empty only when no provider was prefilled or picked.
				if (provider_name.equalsIgnoreCase("")) {
					ToastUtil.getInstance().showToastMsg(getActivity(), "Please select provider.");
					return;
				}

				// A name not found in the care team stores an empty provider id.
				String provider_id = getProviderID(provider_name);

				String currentDate = DateTimeUtil.getCurrentDateTime();

				PatientBillModel.getInstance().response.data.bills.get(position).provider_id = provider_id;
				PatientBillModel.getInstance().response.data.bills.get(position).provider_name = provider_name;
				PatientBillModel.getInstance().response.data.bills.get(position).fee = copay_text;

				billAdd = true;

				mCopayDialog.dismiss();
			}
		});

		copayEditText.addTextChangedListener(new InputTextWatcher() {

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					AddCopay.setEnabled(false);
				} else {
					AddCopay.setEnabled(true);
				}
			}
		});

		builder.setView(CopayDialogView);

		// Assigned before returning, so the Cancel and Add listeners act on this dialog until
		// another one is created.
		mCopayDialog = builder.create();

		return mCopayDialog;

	}

}
