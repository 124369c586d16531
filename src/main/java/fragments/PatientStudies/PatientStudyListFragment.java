/*
 * Lists the studies of the patient chosen in AppData and opens the series list for a tapped study.
 * Studies already in the shared PatientStudy model are shown at once, and a load through
 * PatientService is started on every view creation. Swipe-to-refresh reruns the same load without
 * a progress indicator. getStudiesCallback stores the response in the shared model and rebuilds
 * the adapter on code 0 with valid data, otherwise shows an empty message, then ends the refresh
 * animation.
 */
package fragments.PatientStudies;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.PatientStudy;
import models.PatientStudyDetailModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

/**
 * <h1>PatientStudyListFragment</h1>
 * <p>
 * PatientStudyListFragment fragment to display list of selected patient's studies.
 */
public class PatientStudyListFragment extends BaseFragment {
    private PatientService patientService;
    private ListView mStudiesListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * This method will instantiate fragment view
     *
     * @return Fragment
     */
    public static PatientStudyListFragment getInstance() {
        PatientStudyListFragment f = new PatientStudyListFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from AppData rather than from arguments, which is why getInstance
        // takes none.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        setActionBarTitle("Patient Study List", mSelectedPatient, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        patientService = new PatientService(getActivity());
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_patient_study, container, false);
        mAQuery = new AQuery(getActivity(), v);
        Util.setNavigationMode(getActivity(), 10);

        // Setting empty view to list.
        mStudiesListView = Util.getListViewWithEmptyView(mAQuery);
        // Empty text starts blank so no not-found message shows while the first load runs.
        Util.setListViewEmptyViewText(mAQuery, "");
        boolean showProgress = false;

        // Show saved data right away if present; studies are always reloaded from the api,
        // with a progress indicator only when nothing is shown yet.
        if (PatientStudy.getInstance().isValidData()) {
            setStudiesAdapter();
        } else {
            showProgress = true;
        }

        loadPatientStudies(showProgress);

        mStudiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //clearing dicom old list
                if(PatientStudyDetailModel.getInstance().response.data != null)
                    PatientStudyDetailModel.getInstance().response.data.clear();

                    // Clearing the detail list above makes PatientSeriesListFragment fetch details
                    // for this study instead of showing the previous study's series.
                    PatientStudy.Data study = (PatientStudy.Data) parent.getItemAtPosition(position);
                    BaseActivity.replaceFragmentByTag(getActivity(),
                            PatientSeriesListFragment.getInstance(mSelectedPatient, study));


            }
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.pStudySwipeView);
        // init a OnRefreshListener
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // To refresh study list
                loadPatientStudies(false);
            }
        });

        RefreshLayoutUtil.setRefreshScrollListener(mStudiesListView, mSwipeRefreshLayout);
        return v;
    }

    private void loadPatientStudies(boolean showProgress) {
        // CallBack names getStudiesCallback by string as the receiver of the result, so both names
        // must stay in step.
        patientService.getPatientStudies(mSelectedPatient.pid, new CallBack(this, "getStudiesCallback"), showProgress);
    }

    public void getStudiesCallback(Object caller, Object result) {
        PatientStudy.getInstance().setList((PatientStudy) result);

        // The code is concatenated into a string first, so a null code becomes "null" and fails
        // the check instead of throwing; only "0", in any case, counts as success.
        if (("" + PatientStudy.getInstance().response.code).equalsIgnoreCase("0")) {
            if (PatientStudy.getInstance().isValidData()) {
                setStudiesAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Studies found for this Patient.");
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery,"No Studies found for this Patient.");
        }
        // Runs on every path so the refresh spinner stops even when no studies were found.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Create adapter for study list and set with list view.
     */
    private void setStudiesAdapter() {
        // A new adapter is built on each call and given the model's list object itself.
        StudyAdapter adapter = new StudyAdapter(getActivity(),
                PatientStudy.getInstance().response.data);
        mStudiesListView.setAdapter(adapter);
    }

    private class StudyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<PatientStudy.Data> dataList = new ArrayList<>();
        private Context context;

        public StudyAdapter(Context context, ArrayList<PatientStudy.Data> studyList) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = studyList;

        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PatientStudy.Data getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PatientStudyHolder holder;

            // A newly inflated row gets a holder caching its TextViews; a recycled row gets it
            // back from its tag.
            if (convertView == null) {
                holder = new PatientStudyHolder();

                convertView = mInflater.inflate(R.layout.study_list_item, parent, false);

                holder.tvStudyDate = (TextView) convertView.findViewById(R.id.tvStudyDate);
                holder.tvStudyDesc = (TextView) convertView.findViewById(R.id.tvStudyDesc);
                convertView.setTag(holder);
            } else {
                holder = (PatientStudyHolder) convertView.getTag();
            }
            holder.tvStudyDesc.setText(getItem(position).study_desc);
            // study_datetime is turned into milliseconds by DateTimeUtil and shown relative to now
            // at second resolution, so a study from two days ago reads like "2 days ago".
            String startDate = DateUtils.getRelativeTimeSpanString(DateTimeUtil.getTimeToMilli(getItem(position).study_datetime),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            holder.tvStudyDate.setText(startDate);
            return convertView;
        }
    }

    private class PatientStudyHolder {
        TextView tvStudyDesc, tvStudyDate;

    }
}
