/*
 * Shows the selected patient's immunizations in a swipe-to-refresh ListView whose adapter reads
 * straight from the shared ImmunizationModel singleton. On view creation it sets up the add
 * button, attaches the adapter and requests the list through ImmunizationService. The loader is
 * shown only when the singleton holds no valid data yet. The service reports back through the
 * method named "patientImmunizationCallBack", which stores the response in the singleton and then
 * either refreshes the list or shows the empty text. Both the add button and row taps open
 * AddPatientImmunizationsFragment, and both act only for an active patient.
 */
package fragments.Immunization;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.ImmunizationModel;
import models.ImmunizationModel.Immunization;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ImmunizationService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PatientImmunizationFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private ImmunizationService mImmunizationService;

    public PatientImmunizationFragment() {
        // Required empty public constructor
    }

    public static PatientImmunizationFragment newInstance() {
        return new PatientImmunizationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Created once per fragment and reused for the first load and every pull-to-refresh.
        mImmunizationService = new ImmunizationService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_patient_immunization, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // AQuery is scoped to this fragment's view, so the id lookups below resolve inside it.
        mAQuery = new AQuery(getAct(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text starts blank, so "No immunization found." appears only after a response
        // lacks data.
        Util.setListViewEmptyViewText(mAQuery, "");
        ((AQuery) this.mAQuery.id(R.id.addFloatingBtn)).gone();
        // The add button is hidden first and shown again only for an active patient, so inactive
        // patients never see it.
        if (PatientUtil.getInstance().isPatientActive()) {
            ((AQuery) this.mAQuery.id(R.id.addFloatingBtn)).visible();
        }
        ((AQuery) this.mAQuery.id(R.id.addFloatingBtn)).clicked(v -> pushScreen(AddPatientImmunizationsFragment.newInstance(this.mSelectedPatient, null)));

        // Computed before the request: with cached data the list shows at once and refreshes
        // without a blocking loader.
        boolean showLoader = !ImmunizationModel.getInstance().isValidData();
        // The adapter must be set before the request, because the callback casts the ListView's
        // adapter to notify it.
        setListAdapter();
        getImmunization(showLoader);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.immunizeSwipeView);
        // Pull-to-refresh reloads without the loader, since the swipe indicator already shows
        // progress.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getImmunization(false));
        RefreshLayoutUtil.setRefreshScrollListener(mListView, mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Immunization", mSelectedPatient, false);

    }

    private void getImmunization(boolean showLoader) {
        // The service is given the method name as a string, so renaming
        // patientImmunizationCallBack would leave the response unhandled.
        mImmunizationService.getImmunization(mSelectedPatient.pid, new CallBack(this, "patientImmunizationCallBack"), showLoader);
    }

    /**
     * Reported as unused because it is reached only through the name string passed in
     * getImmunization.
     */
    @SuppressWarnings("unused")
    public void patientImmunizationCallBack(Object controller, Object model) {
        // The response replaces the singleton's data before any check, so the adapter reads the
        // new content either way.
        ImmunizationModel.getInstance().setList((ImmunizationModel) model);
        // The code is compared as text, so a numeric 0 or the string "0" both pass; a null code
        // becomes "null" and fails.
        if (("" + ImmunizationModel.getInstance().response.code).equalsIgnoreCase("0") && ImmunizationModel.getInstance().isValidData()) {
            notifyListAdapter();
        } else {
            // This branch does not notify the adapter; it only sets the empty-view text.
            Util.setListViewEmptyViewText(mAQuery, "No immunization found.");
        }
        // Runs on both branches so the swipe spinner always stops.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Holds no data of its own: every call reads the singleton, so notifyDataSetChanged after
     * setList shows the latest response.
     */
    private class ImmunizationListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        ImmunizationListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return ImmunizationModel.getInstance().response.immunizationList.size();
        }

        @Override
        public Immunization getItem(int position) {
            // Returns the nested immunization of each list entry, which is what the click listener
            // passes on to the editor.
            return ImmunizationModel.getInstance().response.immunizationList.get(position).immunization;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Immunization obj = getItem(position);

            ImmunizationListRowHolder holder;
            // A new row is inflated only when no recycled view is given; its TextViews are cached
            // in the tag so later binds skip findViewById.
            if (convertView == null) {
                holder = new ImmunizationListRowHolder();
                convertView = mInflater.inflate(R.layout.immunization_list_item, null, false);
                holder.immunizationCvxCodeTv = convertView.findViewById(R.id.immunizationCvxCodeTv);
                holder.immunizationManufacturerTv = convertView
                        .findViewById(R.id.immunizationManufacturerTv);
                holder.immunizationAdministerDateTv = convertView
                        .findViewById(R.id.immunizationAdministerDateTv);
                holder.immunizationCreatedByDateTv = convertView
                        .findViewById(R.id.immunizationCreatedByDateTv);
                convertView.setTag(holder);
            } else {
                holder = (ImmunizationListRowHolder) convertView.getTag();
            }

            // String concatenation turns a null date into the text "null", so the N/A branch
            // covers both a missing value and a literal "null".
            String str = "" + obj.administered_date;
            if (!(null != str && !str.equalsIgnoreCase("null"))) {
                holder.immunizationAdministerDateTv.setText(TextUtils
                        .getDifferentFontText("Administered Date: ", "N/A"));
            } else {
                // Drops the time of day and reorders the date to month/day/year for display.
                str = DateTimeUtil.getSimpleFormattedDate(
                        "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy",
                        obj.administered_date);
                holder.immunizationAdministerDateTv.setText(TextUtils.getDifferentFontText(
                        "Administered Date: ", str));
            }
            holder.immunizationCvxCodeTv.setText(TextUtils.getFormatTextNA(obj.cvxCodeStr));
            holder.immunizationManufacturerTv.setText(TextUtils.getDifferentFontText(
                    "Manufacturer :", obj.manufacturer));
            // Shows the creator's name with its first letter capitalised, then " - ", then the
            // creation date formatted for display.
            holder.immunizationCreatedByDateTv.setText(TextUtils
                    .makeFirstLetterCapital(obj.createdByName) + " - " +
                    DateTimeUtil
                            .getDisplayDateServerSS(obj.create_date));

            return convertView;
        }

        private class ImmunizationListRowHolder {
            TextView immunizationCvxCodeTv;
            TextView immunizationAdministerDateTv;
            TextView immunizationManufacturerTv;
            TextView immunizationCreatedByDateTv;
        }
    }

    private void setListAdapter() {
        mListView.setAdapter(new ImmunizationListAdapter());
        // Row taps are wired here together with the adapter, so the two are always set as a pair.
        mListView.setOnItemClickListener(immunizationListItemClickListener);
    }

    /**
     * Taps do nothing for an inactive patient; otherwise the tapped immunization goes to the
     * editor, unlike the add button, which passes null.
     */
    AdapterView.OnItemClickListener immunizationListItemClickListener = (parentView, v, position, id) -> {
        if (PatientUtil.getInstance().isPatientActive()) {
            Immunization obj = (Immunization) parentView.getAdapter().getItem(position);
            BaseActivity.replaceFragmentByTag(getActivity(),
                    AddPatientImmunizationsFragment.newInstance(this.mSelectedPatient, obj));
        }
    };

    /**
     * Assumes setListAdapter has already run; any other adapter type would fail the cast.
     */
    private void notifyListAdapter() {
        ((ImmunizationListAdapter) mListView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // clearSwipe's return value replaces the field, and any failure is only logged so that
        // super.onDestroyView still runs.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

}
