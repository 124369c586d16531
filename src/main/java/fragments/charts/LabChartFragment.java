/*
 * Shows lab trends for a patient passed in its arguments. It uses the patient's name and pid for
 * the toolbar, and its llAllLabs view opens LabTrendsActivity with fixed category and date-range
 * extras. An inner adapter lists LabsTrendCodeModel trend entries. Its Filter rebuilds the
 * adapter's list in place from the singleton's full response data, matching lab codes by
 * case-insensitive substring, and then notifies the list view.
 */
package fragments.charts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.Labs.LabsTrendCodeModel;
import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;

public class LabChartFragment extends BaseFragment {

    /**
     * A simple factory method to get the instance of {@link LabChartFragment}
     */
    public static LabChartFragment getInstance(Patient patient) {
        // The patient is stored under "patientPassingKey", the same key getPassingData reads.
        // Keeping it in the arguments Bundle means it is restored when the fragment is recreated.
        LabChartFragment fragment = new LabChartFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so mSelectedPatient is set before onStart uses it.
        getPassingData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so the title and header image are
        // refreshed on every return.
        setActionBarTitle(mSelectedPatient.getName(), null, false);
        setHeaderImage(false, mSelectedPatient.pid);
    }

    private void getPassingData() {
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lab_trends_charts, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // LabTrendsActivity reads catId, startDate and endDate from these extras. catName is not
        // sent, so it stays an empty string there.
        mAQuery.id(R.id.llAllLabs).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mLabTrends = new Intent(getActivity(), LabTrendsActivity.class);
                mLabTrends.putExtra("catId", "rbc");
                mLabTrends.putExtra("startDate", "2014-11-01");
                mLabTrends.putExtra("endDate", "2017-12-28");
                mLabTrends.putExtra("patientPassingKey", mSelectedPatient);
                startActivity(mLabTrends);
            }
        });


    }

    /**
     * mCodesList is the caller's list held by reference, not a copy. Filtering clears and refills
     * that same list, so the caller's list changes too.
     */
    public class LabTrendAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private ArrayList<LabsTrendCodeModel.TrendData> mCodesList;
        LabTrendAdapter.LabCodeFilter filter;

        public LabTrendAdapter(final Context context, ArrayList<LabsTrendCodeModel.TrendData> mList) {
            this.context = context;
            mCodesList = mList;


        }


        /**
         * Returns null only when there is no list. An index outside the list still throws from
         * ArrayList.get.
         */
        public LabsTrendCodeModel.TrendData getItem(int i) {

            if (mCodesList != null) {
                return mCodesList.get(i);
            }

            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (mCodesList != null) {
                return mCodesList.size();
            }
            return 0;
        }

        @Override
        public Filter getFilter() {
            // Created on first request and then reused, so each adapter has one filter.
            if (filter == null)
                filter = new LabTrendAdapter.LabCodeFilter();

            return filter;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Reuses a recycled row when one is given and inflates a new one only otherwise.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.encounter_list_item, null);
            }
            final TextView txtDateTime = (TextView) view.findViewById(R.id.tvEncDate);
            TextView txtHospital = (TextView) view.findViewById(R.id.tvEncFacility);
            TextView txtCategory = (TextView) view.findViewById(R.id.tvEncType);
            TextView txtReason = (TextView) view.findViewById(R.id.tvEncReason);
            // The encounter row layout is reused. The date slot shows the result text, the type
            // slot shows the value, the facility slot shows the relative time, and the reason slot
            // is hidden.
            txtReason.setVisibility(View.GONE);

            LabsTrendCodeModel.TrendData mResultData = mCodesList.get(i);


            txtDateTime.setText(mResultData.result_text);
            txtCategory.setText(mResultData.value);
            Long timeStamp = DateTimeUtil.getTimeToMilli(mResultData.timestamp);
            // Turns the timestamp into a span relative to now, at a resolution down to seconds.
            // For example, a result 90 seconds old reads "1 minute ago".
            String dateTimeAgo = DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
            txtHospital.setText(dateTimeAgo);


            return view;
        }


        private class LabCodeFilter extends Filter {


            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes the match case-insensitive, so "HGB" matches a
                // lab_code of "hgb_a1".
                String customerName = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (customerName != null && customerName.toString().length() > 0) {


                    // Each pass starts from the singleton's full data rather than from the
                    // previous results, so a shorter query widens the list again.
                    mCodesList.clear();

                    int count = LabsTrendCodeModel.getInstance().response.data.size();
                    for (int i = 0; i < count; i++) {
                        LabsTrendCodeModel.TrendData codeSpec = LabsTrendCodeModel.getInstance().response.data.get(i);
                        if (codeSpec.lab_code.toString().toLowerCase().contains(customerName)) {
                            mCodesList.add(codeSpec);
                        }

                    }

                    filterResults.count = mCodesList.size();
                    filterResults.values = mCodesList;
                } else {
                    // An empty query restores every entry from the response data.
                    mCodesList.clear();
                    int count = LabsTrendCodeModel.getInstance().response.data.size();
                    for (int i = 0; i < count; i++) {
                        mCodesList.add(LabsTrendCodeModel.getInstance().response.data.get(i));
                    }
                    filterResults.count = mCodesList.size();
                    filterResults.values = mCodesList;


                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint,
                                          FilterResults results) {
                // FilterResults.values is not read back because the list was already changed in
                // place. Zero matches invalidate the data set, so the ListView can show its empty
                // state; any match just refreshes.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

        }

    }


}
