/*
 * Shows a filter screen for either the incoming or the outgoing referral list, chosen by the
 * isIncoming argument. Every edit is written straight into the per-direction search model returned
 * by ReferralListSearchModel.getModel(mIsIncoming). onViewCreated binds the inputs, fills the
 * status spinner, restores saved values from the model and wires the "Referred To" autocomplete.
 * The advance-search link switches between the basic keyword field and the advanced panel. Done
 * notifies the listener, calls restParticularSearch and leaves with the model kept. Cancel or any
 * other exit clears the model, and multi-selected statuses live in mRefStatusList and are copied
 * into the model after each selection.
 */
package fragments.Referral;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.Case.model.CaseListSearchModel;
import fragments.Referral.listeners.ReferralsSearchDoneListener;
import fragments.Referral.model.ReferralListSearchModel;
import fragments.Referral.model.ReferralSettingsModel;
import fragments.TaskAndAlert.models.TaskAndAlertSettingModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ReferralsListSearchFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Get Instance of <code>ReferralsListSearchFragment</code>
	 *
	 * @return {@link ReferralsListSearchFragment}
	 */
	public static ReferralsListSearchFragment getInstance(boolean isIncoming, ReferralsSearchDoneListener listener)
	{
		ReferralsListSearchFragment fragment = new ReferralsListSearchFragment();
		Bundle args = new Bundle();
		args.putBoolean("isIncoming", isIncoming);
		fragment.setArguments(args);
		// The listener is kept in a field rather than in the Bundle, so a fragment rebuilt by the
		// system from its arguments has no listener; onClick tolerates that with a null check.
		fragment.mReferralsSearchDoneListener = listener;
		return fragment;
	}
	private MaterialSpinner mSpStatus;
	private EditText edtText, etReason, etReferralNumber, etReferredDateFrom, etReferredDateTo;
	private EditText etAuthNumber;
	private boolean mIsIncoming;
	private AutoCompleteTextView mEtReferringTo;
	/**
	 * Starts true so that every exit other than Done clears the search model in onCustomBackPress.
	 */
	private boolean mClearData = true;
	private EditText mRefStatusEt;
	private TextView mRefStatusTv;
	/**
	 * Working copy of the selected statuses; it feeds the dialog's preselection and the status
	 * text, and is copied into the model after each selection.
	 */
	private final ArrayList<ReferralSettingsModel.Status> mRefStatusList = new ArrayList<>();
	private ReferralsSearchDoneListener mReferralsSearchDoneListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// With missing arguments mIsIncoming stays false, so the outgoing model is used.
		if(!isValidArgs())
			return;
		mIsIncoming = getArgBool("isIncoming");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.frament_referrals_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);
		initViews();
		setStatusSpinnerAdapter();
		// Must run after initViews and setStatusSpinnerAdapter because it writes into the views
		// those create.
		populateSearchData();
		searchReferringToProviders();
	}
	@Override
	public void onStart()
	{
		super.onStart();
		setTitleBarBelowText(mIsIncoming ? "Filter Incoming Referrals" : "Filter Outgoing Referrals");
	}

	private void initViews()
	{
		edtText = Util.getFloatingLabelInput(mAQuery, ReferralUtil.BASIC_SEARCH_HINT, R.id.et_basic_search,
				0, false);
		if(TextUtils.isAnyValidValues(CaseListSearchModel.getInstance().reason))
			edtText.setText(ReferralListSearchModel.getModel(mIsIncoming).reason);
		edtText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				ReferralListSearchModel.getModel(mIsIncoming).keyword = s.toString();
			}
		});
		etReason = Util.getFloatingLabelInput(mAQuery, "Reason", R.id.reason, 0, false);
		etReason.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Each watcher stores the text on every change, so the model always matches the
				// field without a separate save step.
				ReferralListSearchModel.getModel(mIsIncoming).reason = NONE + s.toString();
			}
		});
		etReferralNumber = Util.getFloatingLabelInput(mAQuery, "Referral No", R.id.edt_referral_number,
				0, false);
		etReferralNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				ReferralListSearchModel.getModel(mIsIncoming).referralNo = NONE + s.toString();
			}
		});
		etAuthNumber = Util.getFloatingLabelInput(mAQuery, "PAN / Auth No.", R.id.edt_auth_number, 15, false);
		etAuthNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				ReferralListSearchModel.getModel(mIsIncoming).authNo = NONE + s.toString();
			}
		});
		mEtReferringTo = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.referredTo, "Referred To", false);
		// The callback hands back the companion TextView, which is why mRefStatusTv is only
		// non-null if the helper invokes it.
		mRefStatusEt = Util.getDisableFloatingCommentInput(mAQuery, "Status",
				R.id.et_ref_status, false, false, statusTextView -> mRefStatusTv = statusTextView);
		if(mRefStatusEt != null)
			mRefStatusEt.setOnClickListener(v -> performStatusClick());
		if(mRefStatusTv != null)
		{
			mRefStatusTv.setOnClickListener(v -> performStatusClick());
			// Opens the status dialog on every touch event, not only on a tap, and returns false
			// so the view still handles the event itself.
			mRefStatusTv.setOnTouchListener((v, event) -> { performStatusClick(); return false; });
		}
		mSpStatus = SpinnerUtil.getCustomSpinner(getAct(), "Status", R.id.sp_referral_status, false,
				null);
		etReferredDateFrom = Util.getDisableFloatingInput(mAQuery, "Date From", R.id.referredDateFrom, false,
				null, false);
		etReferredDateFrom.setOnClickListener(v ->
		{
			DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etReferredDateFrom, false, false);
			// The date-set callback is registered after the dialog is shown and reads the field's
			// displayed MM/dd/yyyy text, storing it in the model as yyyy-MM-dd.
			DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
					ReferralListSearchModel.getModel(mIsIncoming).fromDate =
							Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", NONE + etReferredDateFrom.getText()));
		});

		etReferredDateTo = Util.getDisableFloatingInput(mAQuery, "Date To", R.id.referredDateTo, false,
				null, false);
		etReferredDateTo.setOnClickListener(v ->
		{
			DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etReferredDateTo, false, false);
			DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() ->
					ReferralListSearchModel.getModel(mIsIncoming).toDate =
							Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", NONE + etReferredDateTo.getText()));
		});
		mAQuery.id(R.id.tv_advance_search).clicked(this);
		mAQuery.id(R.id.btnSave).text("Done").clicked(this);
		mAQuery.id(R.id.btnCancel).clicked(this);
	}

	/**
	 * Load Referring To Suggestion AutoComplete textView
	 */
	private void searchReferringToProviders()
	{
		String url;
		AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
		// Incoming searches go to the provider doc URL, while outgoing searches format the
		// external referring URL with the user token.
		if(mIsIncoming)
			url = ProviderUtil.getDocUrl("1", NONE);
		else
			url = String.format(Urls.searchExternalReferringUrl(), AppData.getUserToken(), NONE);
		// The same direction flag chooses the response parser, so the URL and the parser must stay
		// paired.
		adapterUtil.setParams(getAct(), mAQuery, url, R.id.autoCompleteProvider, (requestUrl, listener) ->
		{
			if(mIsIncoming)
				listener.setRequiredData(CCMUtil.getSuggestionList(requestUrl));
			else
				listener.setRequiredData(ProviderUtil.getPriRefSuggestionList(requestUrl));
		});
		mEtReferringTo.setAdapter(adapterUtil.getAutocompleteAdapter());
		AutoCompleteUtil.setItemListener(mEtReferringTo, object ->
		{
			// Both id and name are saved because populateSearchData shows the name again only when
			// both are valid.
			ReferralListSearchModel.getModel(mIsIncoming).referringToId = object.id;
			ReferralListSearchModel.getModel(mIsIncoming).referringToName = object.name;
			Util.hideKeyboard(mEtReferringTo);
		});
	}

	private void setStatusSpinnerAdapter()
	{
		if(ReferralSettingsModel.getInstance().isValidStatusData())
		{
			if(mIsIncoming)
				ReferralSettingsModel.getInstance().response.data.statusList = ReferralSettingsModel.getInstance().getStatusListForIncomingRefs();
			SpinnerUtil.setSpinnerAdapter(getAct(), mSpStatus,
					SpinnerUtil.getSpinnerData(ReferralSettingsModel.getInstance().response.data.statusList),
					item -> ReferralListSearchModel.getModel(mIsIncoming).referralStatus = (ReferralSettingsModel.Status) item.dataItem);
			// A previous spinner choice is restored only in advanced mode and only when the saved
			// status has a usable name.
			if(ReferralListSearchModel.getModel(mIsIncoming).isAdvance && ReferralListSearchModel.getModel(mIsIncoming).referralStatus != null
					&& TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).referralStatus.name))
			{
				SpinnerUtil.setSpinnerDefaultData(mSpStatus, ReferralListSearchModel.getModel(mIsIncoming).referralStatus.name);
			}
		}
	}

	private void toggleSearchViews()
	{
		// toggleAdvance picks the mode this tap shows (false shows basic, true shows advanced) and
		// is flipped afterwards, so successive taps alternate. isAdvance records the mode actually
		// shown, and Done and populateSearchData read it.
		if(!ReferralListSearchModel.getModel(mIsIncoming).toggleAdvance)
		{
			edtText.setVisibility(View.VISIBLE);
			mAQuery.id(R.id.ll_basic_search).visible();
			mAQuery.id(R.id.ll_advance_search).gone();
			mAQuery.id(R.id.sv_advance_search).gone();
			mAQuery.id(R.id.tv_advance_search).text("Advance Search");
			ReferralListSearchModel.getModel(mIsIncoming).isAdvance = false;
		}
		else
		{
			mAQuery.id(R.id.ll_advance_search).visible();
			mAQuery.id(R.id.sv_advance_search).visible();
			mAQuery.id(R.id.ll_basic_search).gone();
			mAQuery.id(R.id.tv_advance_search).text("Basic Search");
			ReferralListSearchModel.getModel(mIsIncoming).isAdvance = true;
		}
		ReferralListSearchModel.getModel(mIsIncoming).toggleAdvance = !ReferralListSearchModel.getModel(mIsIncoming).toggleAdvance;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id == R.id.tv_advance_search)
		{
			toggleSearchViews();
		}
		else if(id == R.id.btnCancel)
		{
			mClearData = true;
			onCustomBackPress();
		}
		else if(id == R.id.btnSave)
		{
			// Must be set before onCustomBackPress, which reads it to decide whether to clear the
			// model.
			mClearData = false;
			if(mReferralsSearchDoneListener != null)
				mReferralsSearchDoneListener.onSearchDoneEvent();
			boolean isBasicSearch = !ReferralListSearchModel.getModel(mIsIncoming).isAdvance;
			// Passes whether basic mode is active so the model can act on the fields of the mode
			// not in use.
			ReferralListSearchModel.getModel(mIsIncoming).restParticularSearch(isBasicSearch, mIsIncoming);
			onCustomBackPress();
			// Set after onCustomBackPress, which itself sets fromSearch to false; reversing the
			// order would leave it false after Done.
			ReferralUtil.fromSearch = true;
		}
	}

	@Override
	public void onCustomBackPress()
	{
		ReferralUtil.fromSearch = false;
		if(mClearData)
		{
			ReferralListSearchModel.getModel(mIsIncoming).onClearData();
		}
		super.onCustomBackPress();
	}

	private void populateSearchData()
	{
		// Advanced mode restores only fields with valid saved values, leaving the others empty.
		// Basic mode always writes the keyword, even when it is empty.
		if(ReferralListSearchModel.getModel(mIsIncoming).isAdvance)
		{
			// Copies the model's saved statuses so the status text and the dialog's preselection
			// reflect the earlier choice.
			if(ListUtil.isValidList(ReferralListSearchModel.getModel(mIsIncoming).refStatusList))
			{
				mRefStatusList.clear();
				mRefStatusList.addAll(ReferralListSearchModel.getModel(mIsIncoming).refStatusList);
			}
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).reason))
				etReason.setText(ReferralListSearchModel.getModel(mIsIncoming).reason);
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).referralNo))
				etReferralNumber.setText(ReferralListSearchModel.getModel(mIsIncoming).referralNo);
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).authNo))
				etAuthNumber.setText(ReferralListSearchModel.getModel(mIsIncoming).authNo);
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).fromDate))
				etReferredDateFrom.setText(DateTimeUtil.getDisplayDate(ReferralListSearchModel.getModel(mIsIncoming).fromDate));
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).toDate))
				etReferredDateTo.setText(DateTimeUtil.getDisplayDate(ReferralListSearchModel.getModel(mIsIncoming).toDate));
			if(TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).referringToId) && TextUtils.isValidValues(ReferralListSearchModel.getModel(mIsIncoming).referringToName))
				mEtReferringTo.setText(ReferralListSearchModel.getModel(mIsIncoming).referringToName);
			mAQuery.id(R.id.ll_advance_search).visible();
			mAQuery.id(R.id.sv_advance_search).visible();
			mAQuery.id(R.id.ll_basic_search).gone();
			mAQuery.id(R.id.tv_advance_search).text("Basic Search");
			setStatusText();
		}
		else
		{
			edtText.setText(ReferralListSearchModel.getModel(mIsIncoming).keyword);
			edtText.setVisibility(View.VISIBLE);
			mAQuery.id(R.id.ll_basic_search).visible();
			mAQuery.id(R.id.ll_advance_search).gone();
			mAQuery.id(R.id.sv_advance_search).gone();
			mAQuery.id(R.id.tv_advance_search).text("Advance Search");
		}
	}

	private void shownStatusDialog()
	{
		if(TaskAndAlertSettingModel.getInstance().isValidStatuses())
		{
			mAQuery.id(R.id.llBottomButtons).visible();
			// The bottom buttons are shown before the dialog opens. The dialog lists the settings'
			// refStatusList with the current selection passed as preselected items.
			SearchUtil.getInstance().loadSearchDialog(this, ReferralSettingsModel.getInstance().response.data.refStatusList, "Status",
					getStatus(), false, true, dataList ->
					{
						Logger.log("On Referral Status selected ::" + dataList.toString());
						mRefStatusList.clear();
						// The local list is replaced, not merged, so deselected statuses drop out.
						// Text, model and keyboard listener are then updated in that order.
						mRefStatusList.addAll(ReferralSettingsModel.Status.getClonedStatus((ArrayList<ReferralSettingsModel.Status>) dataList));
						setStatusText();
						saveStatusListToModel();
						setKeyBoardListener();
					});
		}
	}

	private ArrayList<?> getStatus()
	{
		// Hands the dialog a getClonedStatus copy instead of mRefStatusList itself.
		return ReferralSettingsModel.Status.getClonedStatus(mRefStatusList);
	}

	private void setStatusText()
	{
		// Both the EditText and its companion TextView get the same text, built from the title key
		// of each selected status.
		mRefStatusEt.setText(ListUtil.getListByKeySeparator(mRefStatusList, "title"));
		mRefStatusTv.setText(ListUtil.getListByKeySeparator(mRefStatusList, "title"));
	}


	private void saveStatusListToModel()
	{
		// An existing model list is emptied and refilled in place, so any holder of that list sees
		// the new statuses.
		if(ReferralListSearchModel.getModel(mIsIncoming).refStatusList != null)
		{
			ReferralListSearchModel.getModel(mIsIncoming).refStatusList.clear();
			ReferralListSearchModel.getModel(mIsIncoming).refStatusList.addAll(ReferralSettingsModel.Status.getClonedStatus(mRefStatusList));
		}
		else
		{
			ReferralListSearchModel.getModel(mIsIncoming).refStatusList = new ArrayList<>();
			// After creating the list this call recurses once; the second pass takes the non-null
			// branch and fills it.
			saveStatusListToModel();
		}
	}

	private void performStatusClick()
	{
		// The dialog opens only when the settings report a valid status list, so taps before
		// settings load do nothing.
		if(ReferralSettingsModel.getInstance().isValidRefStatList())
		{
			shownStatusDialog();
		}
	}

	/**
	 * Callback method when keyboard visibility changed
	 *
	 * @param isShown : true if keyboard shown else false
	 */
	@Override
	public void showHideKeyboard(boolean isShown)
	{
		// Bottom buttons are hidden while the keyboard is up and shown again when it closes.
		if(isShown)
			mAQuery.id(R.id.llBottomButtons).gone();
		else
			mAQuery.id(R.id.llBottomButtons).visible();
	}
}
