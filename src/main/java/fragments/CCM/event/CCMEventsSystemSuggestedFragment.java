/*
 * Shows a patient's system-suggested care-plan events in a list, lets the user narrow it with a
 * keyword or problem filter, and lets them bulk-add the checked events or open a single event for
 * editing. The unfiltered list and the last search result come from two SystemSuggestedEventsModel
 * singletons, and the active filter is kept in the SuggestedFilterTempDataModel singleton, so a
 * search survives the view being rebuilt. The filter dialog writes that filter and calls the
 * search service; its callback swaps the adapter and rewrites the filter caption. Checkbox
 * selection lives in SuggestedCheckBoxUtil, which reports back through mSuggestedStatus to enable
 * the Save button and refresh rows.
 */
package fragments.CCM.event;

import activities.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.CCM.event.models.SystemSuggestedEventsModel;
import fragments.CCM.goal.models.SuggestedFilterTempDataModel;
import fragments.CCM.problems.models.ProblemData;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.CarePlanModel;
import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.AddSuggestedService;
import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * Must be created through newInstance, because onCreate reads its flag from the arguments bundle
 * without a null check.
 */
public class CCMEventsSystemSuggestedFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string.
     */
    private static final String FROM_WIZARD_KEY = "from_wizard_key";
    private static String EVENTS_KEY = "events";
    private String NO_RECORD_MSG = "No Record Found";
    private CCMService ccmService;
    private ListView mListView;
    private EventsAdapter mListAdapter;
    private String SUGGESTED_EVENTS = "System Suggested Events";
    private String UPCOMING = "Upcoming: ";
    private String FREQUENCY = "Frequency: ";
    private TextView mTvTopFilterText;
    private ImageView mBtnCrossSearch;
    private Button mBtnSearchButton;
    /**
     * Problem chosen in the filter dialog's spinner; searchEventsAPI sends its ICD code. The cross
     * button resets it to null so an old choice is not reused.
     */
    private ProblemData mProblemData;
    private MaterialSpinner mProblemsSpinner;
    /**
     * Passed on to AddEventFragment when an event is opened, so that screen knows it was reached
     * from the wizard.
     */
    private boolean isFromWizard;


    public static CCMEventsSystemSuggestedFragment newInstance(boolean isFromWizard) {
        CCMEventsSystemSuggestedFragment mDashboarFragment = new CCMEventsSystemSuggestedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FROM_WIZARD_KEY, isFromWizard);
        mDashboarFragment.setArguments(bundle);
        return mDashboarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // getArguments() is null unless newInstance set it, so this line would throw for a
        // fragment built any other way.
        isFromWizard = getArguments().getBoolean(FROM_WIZARD_KEY);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ccm_system_suggested_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is scoped to this fragment's view, and every later lookup by id, including those
        // in the adapter and checkbox helpers, goes through it.
        mAQuery = new AQuery(getActivity(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The unfiltered list is shown first; initViews may then replace it with a stored search
        // result.
        if (SystemSuggestedEventsModel.getInstance().isSysGeneratedEventsDataValid()) {
            setEventsAdapter(SystemSuggestedEventsModel.getInstance().response.events);
        }
        // Runs after the default adapter is set so that a search kept in
        // SuggestedFilterTempDataModel overrides the unfiltered list when the view is recreated.
        initViews();
    }

    private void initViews() {
        mTvTopFilterText = mAQuery.id(R.id.topFilterTextView).getTextView();
        mBtnCrossSearch = mAQuery.id(R.id.filterCrossImageView).getImageView();

        ((AQuery) mAQuery.id(R.id.filterImageView)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        mBtnCrossSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the filter restores the unfiltered list, drops checked ids, sets the
                // caption to "All", and empties both the stored filter and mProblemData, so the
                // next dialog opens blank.
                mBtnCrossSearch.setVisibility(View.GONE);
                SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
                if (SystemSuggestedEventsModel.getInstance().isSysGeneratedEventsDataValid()) {
                    setEventsAdapter(SystemSuggestedEventsModel.getInstance().response.events);
                }
                mTvTopFilterText.setText("All");
                SuggestedFilterTempDataModel.getInstance().onClearData();
                mProblemData = null;
                Util.setListViewEmptyViewText(mAQuery, "");
            }
        });

        ((AQuery) mAQuery.id(R.id.topFilterLayout)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The General flag is checked before the problem, so when both are set the dialog
                // shows "General Events"; with neither, TextUtils shows a placeholder for the
                // empty value.
                String problemData = "";
                if (SuggestedFilterTempDataModel.getInstance().isGeneral)
                    problemData = "General Events";
                 else if (SuggestedFilterTempDataModel.getInstance().problem != null)
                    problemData = SuggestedFilterTempDataModel.getInstance().problem.name;

                String message = "Keyword: " + TextUtils
                        .getFormatTextNA(SuggestedFilterTempDataModel.getInstance().keyword)
                        + "\n" + " " + "\n";

                message += "Problem: " + TextUtils.getFormatTextNA(problemData);
                DialogUtil.showInformationDialog(getActivity(), "", message, new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(int position) {

                    }
                });
            }
        });


        // A search done before the view was recreated is put back here; the caption is rewritten
        // even if the stored result is not valid.
        if (SuggestedFilterTempDataModel.getInstance().searched) {
            if (SystemSuggestedEventsModel.getInstance().isSearchSysGeneratedEventsDataValid()) {
                setEventsAdapter(SystemSuggestedEventsModel.getSearchInstance().response.events);
            }
            setTitleText();
        }

        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPress();
            }
        });

        ((AQuery) mAQuery.id(R.id.btnSave).enabled(false)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save starts disabled and is enabled only through mSuggestedStatus once an id is
                // checked. The request uses the patient's last CCM encounter, and the result is
                // delivered to the method whose name is given as a string, so renaming
                // addEventSuggestedCallBack means changing this string too.
                new AddSuggestedService(getActivity())
                        .performAddSuggestedEvents(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), new CallBack(CCMEventsSystemSuggestedFragment.this, "addEventSuggestedCallBack"));
            }
        });
    }

    /**
     * Listener handed to SuggestedCheckBoxUtil for each row. onIdSelected drives the Save button;
     * onAllChecked adds every shown event id when select-all is ticked, and in both cases redraws
     * the rows so their checkboxes match the shared selection.
     */
    private SuggestedCheckBoxUtil.SuggestedIdStatus mSuggestedStatus = new SuggestedCheckBoxUtil.SuggestedIdStatus() {
        @Override
        public void onIdSelected(boolean isIdAvailable) {
            ((AQuery) mAQuery.id(R.id.btnSave)).enabled(isIdAvailable);
        }

        @Override
        public void onAllChecked(boolean isSelected) {
            if (mListAdapter != null) {
                if (isSelected) {
                    // Uses the adapter's current list, so after a search only the search results
                    // are added, not the full suggested list.
                    for (CarePlanModel.CCMEvent goalTracker : mListAdapter.dataList) {
                        SuggestedCheckBoxUtil.addIdToList(goalTracker.id);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Named in the Save click handler's CallBack. On code 0 it leaves the screen; any other code
     * leaves the user here with no message.
     */
    public void addEventSuggestedCallBack(Object object, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        // Concatenating with "" turns the code into text whatever its type, so a numeric 0 and a
        // string "0" both match.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            Logger.log("Bulk events added successfully");
            onCustomBackPress();
        }
    }

    private void searchEventsAPI(String keyword, String problemData) {

        if (mSelectedPatient != null) {

            // An empty spinner value is sent unchanged as "". Any other text is replaced: by
            // "none" when no ProblemData object is held (for example, "General Events" with
            // mProblemData null sends "none"), otherwise by that problem's ICD code.
            if (!problemData.isEmpty()) {
                if (mProblemData == null)
                    problemData = "none";
                else
                    problemData = mProblemData.icdCode;
            }
            // Checked ids are dropped before the request because they refer to rows of the list
            // about to be replaced.
            SuggestedCheckBoxUtil.clearSuggestedData(mAQuery);
            ccmService.searchSystemSuggestedEvents(mSelectedPatient.pid, keyword, problemData, SystemSuggestedEventsModel.getSearchInstance(), new CallBack(this, "getSystemSuggestedEventsCallback"), true);
        }
    }


    public void getSystemSuggestedEventsCallback(Object object, Object data) {
        SystemSuggestedEventsModel.getSearchInstance().setSearchList((SystemSuggestedEventsModel) data);

        // Results are shown only when the code is 0 and the search model reports valid data;
        // otherwise select-all is hidden and "No Record Found" is shown, while the adapter is left
        // as it was.
        if (("" + SystemSuggestedEventsModel.getSearchInstance().response.code).equalsIgnoreCase("0") && SystemSuggestedEventsModel.getSearchInstance().isSearchSysGeneratedEventsDataValid()) {
            setEventsAdapter(SystemSuggestedEventsModel.getSearchInstance().response.events);
            Util.setListViewEmptyViewText(mAQuery, "");
        } else {
            SuggestedCheckBoxUtil.hideSelectAllCheckBox(mAQuery);
            Util.setListViewEmptyViewText(mAQuery, NO_RECORD_MSG);
        }
        setTitleText();
    }

    private void setTitleText() {
        mBtnCrossSearch.setVisibility(View.VISIBLE);
        // Builds the caption from the stored filter. Keyword "diet" with problem "Diabetes" gives
        // "diet - Diabetes"; only "Diabetes" gives "Diabetes"; only "diet" gives "diet"; General
        // overrides any stored problem name.
        String problemData = "";
        if (SuggestedFilterTempDataModel.getInstance().isGeneral)
            problemData = "General Events";
        else if (SuggestedFilterTempDataModel.getInstance().problem != null)
            problemData = SuggestedFilterTempDataModel.getInstance().problem.name;

        String keyword = "";
        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword))
            keyword = SuggestedFilterTempDataModel.getInstance().keyword;

        if (TextUtils.isValidValues(problemData)) {
            if (!keyword.isEmpty())
                problemData = keyword + " - " + problemData;
        } else problemData = keyword;

        mTvTopFilterText.setText(problemData);
    }

    private void setEventsAdapter(ArrayList<CarePlanModel.CCMEvent> events) {
        // A fresh adapter is built for every list; it holds the given list itself, so the models'
        // event lists back the rows directly.
        mListView.setAdapter(null);
        mListAdapter = new EventsAdapter(getActivity(), events);
        mListView.setAdapter(mListAdapter);
    }

    private void onItemClick(CarePlanModel.CCMEvent model) {
        // The adapter is only told its data changed in onAllChecked; a new list always comes
        // through setEventsAdapter.
        BaseActivity.replaceFragmentByTag(getActivity(), AddEventFragment.newInstance(model, false, isFromWizard));
    }


    private class EventsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<CarePlanModel.CCMEvent> dataList = new ArrayList<>();

        EventsAdapter(Context context, ArrayList<CarePlanModel.CCMEvent> dataList) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            // The list passed in is kept by reference, not copied.
            this.dataList = dataList;
        }


        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CarePlanModel.CCMEvent getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id; events are not identified by their own id here.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CCMEventsHolder holder;
            View view;

            // Standard view-holder reuse: views are looked up once per inflated row and fetched
            // from the tag when a row is recycled, so everything below must reset every field.
            if (convertView == null) {
                holder = new CCMEventsHolder();
                view = mInflater.inflate(R.layout.ccm_suggested_event_item, parent, false);

                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                holder.tvFrequency = (TextView) view.findViewById(R.id.tvSubTitle);
                holder.flowLayout = FlowLayoutUtil.getFlowLayoutView(view);
                holder.addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CCMEventsHolder) view.getTag();
            }

            final CarePlanModel.CCMEvent ccmEvent = getItem(position);

            String eventName = "";
            // A null or empty name leaves the title blank rather than keeping a recycled row's
            // text.
            if (ccmEvent.name != null && !ccmEvent.name.isEmpty()) {
                eventName = ccmEvent.name;
                eventName = TextUtils.capitalizeFirstLetterOfEachWord(eventName);
            }
            holder.tvTitle.setText(eventName);

            if (ccmEvent.frequency != null && ccmEvent.frequency.time != null && ccmEvent.frequency.type != null) {
                holder.tvFrequency.setVisibility(View.VISIBLE);
                // All three frequency parts must be present or the line is hidden. For type
                // "Weekly" and time "Mon~Wed" the line reads "Frequency: Weekly Mon Wed", each "~"
                // becoming a space.
                String freq = ccmEvent.frequency.type + " " + ccmEvent.frequency.time.replace("~", " ");
                holder.tvFrequency.setText(TextUtils.getDifferentFontText(FREQUENCY, freq));
            } else
                holder.tvFrequency.setVisibility(View.GONE);

            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, ccmEvent.healthData);

            // Set on every bind because recycled views would otherwise keep the previous event.
            // The detail screen opens only when nothing is checked, so a long press during
            // selection does not navigate; returning false leaves the event unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (SuggestedCheckBoxUtil.selectedIds.isEmpty())
                        onItemClick(ccmEvent);
                    return false;
                }
            });

            // Binds this row's checkbox to the event id and shared selection; the row count is
            // passed so the helper can work out the select-all state.
            SuggestedCheckBoxUtil.setCheckBoxListener(view, ccmEvent.id, holder.addCheckBox, mSuggestedStatus, mAQuery, getCount());

            return view;
        }

        private class CCMEventsHolder {
            TextView tvTitle;
            TextView tvUpcoming;
            TextView tvFrequency;
            FlowLayout flowLayout;
            CheckBox addCheckBox;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the titles are restored whenever the fragment becomes visible again,
        // including after returning from AddEventFragment.
        setActionBarTitle("Events", mSelectedPatient, false);
        setTitleBarBelowText(SUGGESTED_EVENTS);
    }

    @SuppressLint("InflateParams")
    private void showFilterDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog supplies its own container; the lint
        // warning is suppressed for this.
        final View view = inflater.inflate(R.layout.dialog_filter_events, null);

        builder.setView(view);
        final Dialog alertDialog = builder.create();


        final AQuery aQuery = new AQuery(getActivity(), view);

        //Setting dialog EditText views

        final EditText mEtSearchGoal = Util.getFloatingLabelInput(aQuery, "Search Events", R.id.etSearchGoal, 0, false);

        //Setting dialog Spinner views

        final MaterialSpinner mProblemsSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Problems", R.id.problemsSpinner, false, null);
        // This local spinner hides the field of the same name. Picking an item stores its data
        // object in the field mProblemData, which searchEventsAPI later reads.
        SpinnerUtil.setSpinnerAdapter(getActivity(), mProblemsSpinner, CCMUtil.getProblemSpinnerData("General Events"), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem item) {
                mProblemData = (ProblemData) item.dataItem;
            }
        });

        if (TextUtils.isValidValues(SuggestedFilterTempDataModel.getInstance().keyword)) {
            mEtSearchGoal.setText(SuggestedFilterTempDataModel.getInstance().keyword);
        }


        // Reopening the dialog restores the stored problem into mProblemData and shows it as
        // "<icdCode> - <destination>"; without one, the spinner shows "General Events" if that was
        // chosen, else stays empty.
        if (SuggestedFilterTempDataModel.getInstance().problem != null) {
            mProblemData = SuggestedFilterTempDataModel.getInstance().problem;
            String provDetail = mProblemData.icdCode + " - " + mProblemData.destination;
            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, provDetail);
        } else {
            String defaultProvider = "";
            if (SuggestedFilterTempDataModel.getInstance().isGeneral)
                defaultProvider = "General Events";

            SpinnerUtil.setSpinnerDefaultData(mProblemsSpinner, defaultProvider);
        }



        //initializing dialog buttons

        final Button btnCancel = aQuery.id(R.id.btnCancel).getButton();
        final Button btnSearch = aQuery.id(R.id.btnSave).getButton();
        btnSearch.setText("Search");


        //onclick listeners

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //stores the filter and calls the search API
                String keyword = mEtSearchGoal.getText().toString();
                String problemData = mProblemsSpinner.getText().toString();
                // At least one of keyword or spinner text is required; with both empty the search
                // is refused with a toast and the dialog stays open.
                if (keyword.isEmpty() && problemData.isEmpty()) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "No search criteria selected");
                    return;
                }

                // The stored filter is cleared before being filled, so the General flag from an
                // earlier search does not carry over when it is not chosen now.
                SuggestedFilterTempDataModel.getInstance().onClearData();
                SuggestedFilterTempDataModel.getInstance().problem = mProblemData;
                SuggestedFilterTempDataModel.getInstance().searched = true;
                SuggestedFilterTempDataModel.getInstance().keyword = mEtSearchGoal.getText().toString();
                // General is detected by the spinner text containing "General Events", not by the
                // selected item.
                if( mProblemsSpinner.getText().toString().contains("General Events"))
                    SuggestedFilterTempDataModel.getInstance().isGeneral=true;

                // The raw spinner text is passed only so searchEventsAPI can tell empty from
                // chosen; it is replaced there by an ICD code or "none".
                searchEventsAPI(mEtSearchGoal.getText().toString(), mProblemsSpinner.getText().toString());
                alertDialog.dismiss();
            }
        });

        DialogUtil.show(alertDialog, getActivity());
    }
}
