/*
 * Fragment that shows the details of one patient screening as a list of header and label/value
 * rows. onCreate reads the screening type and id from its arguments and the patient from AppData.
 * onViewCreated sets up the list and swipe refresh, then starts a load. The service reports back
 * to getScreeningDetailsCallBack, which stores the result in the ScreeningDetailModel singleton.
 * transformDetails then flattens the form entries for ScreeningDetailAdapter, which picks a header
 * or a label/value layout for each row.
 */
package fragments.screening1.fragments;

import android.content.Context;
import android.os.Bundle;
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
import fragments.screening1.models.ScreeningDetailModel;
import fragments.screening1.services.ScreeningService;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class ScreeningDetailsFragment1 extends BaseFragment {

    /**
     * Bundle keys written by getInstance and read back in onCreate, so both must use the same
     * names.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";
    private static final String SCREENING_ID_KEY = "screeningId";
    private String mScreeningTypeId = "";
    private String mScreeningId = "";
    private ScreeningService mScreeningService;
    private ListView mScreeningDetailListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The patient is put in the bundle under "patientPassingKey", but onCreate in this class takes
     * the patient from AppData instead.
     */
    public static ScreeningDetailsFragment1 getInstance(Patient patient, String screeningTypeId, String screeningId) {
        ScreeningDetailsFragment1 fragment = new ScreeningDetailsFragment1();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patient);
        bundle.putString(SCREENING_TYPE_KEY, screeningTypeId);
        bundle.putString(SCREENING_ID_KEY, screeningId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadScreeningDetails reads mSelectedPatient.pid, so AppData must already hold a selected
        // patient before the view is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // getArguments must be non-null here, so the fragment has to be built through getInstance
        // rather than the bare constructor.
        mScreeningTypeId = getArguments().getString(SCREENING_TYPE_KEY);
        mScreeningId = getArguments().getString(SCREENING_ID_KEY);
        mScreeningService = new ScreeningService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_screening_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.screeningDetailSwipeView);
        // The empty text starts blank so that no message shows while the first load runs; it is
        // only set when a load fails.
        mScreeningDetailListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows the service's progress display; a swipe reload passes false because
        // the refresh spinner already shows activity.
        loadScreeningDetails(true);

        // Rows do nothing when tapped.
        mScreeningDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScreeningDetails(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mScreeningDetailListView, mSwipeRefreshLayout);
    }

    private void loadScreeningDetails(boolean isProgress) {
        // The screening is looked up by the patient pid plus the type and screening ids. The
        // string passed to CallBack must stay equal to the name of getScreeningDetailsCallBack.
        mScreeningService.getScreeningDetails(mSelectedPatient.pid, mScreeningTypeId, mScreeningId,
                new CallBack(this, "getScreeningDetailsCallBack"), isProgress);
    }

    public void getScreeningDetailsCallBack(Object caller, Object object) {
        // The result replaces the singleton's data from any earlier load. A result of another type
        // throws ClassCastException at this cast.
        ScreeningDetailModel.getInstance().setList((ScreeningDetailModel) object);
        Logger.log("getScreeningDetailsCallBack ");
        // String.valueOf turns a null code into "null", so a missing code fails the check instead
        // of throwing. Every level down to form must be non-null, because transformDetails walks
        // that chain without any checks.
        if (String.valueOf(ScreeningDetailModel.getInstance().response.code).equalsIgnoreCase("0")
                && ScreeningDetailModel.getInstance().response.data != null
                && ScreeningDetailModel.getInstance().response.data.screeningDetail != null
                && ScreeningDetailModel.getInstance().response.data.screeningDetail.content != null
                && ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form != null) {

            // A new adapter is built on each successful load, including after a swipe refresh.
            mScreeningDetailListView.setAdapter(new ScreeningDetailAdapter(getActivity(), transformDetails()));

        } else {
            // On failure only the empty-view text changes; an adapter set by an earlier successful
            // load stays in place.
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening Details");
        }

        // Runs in both branches, so the refresh spinner stops whether or not the load succeeded.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    // Flattens grid items into the list; only labelled grid items are kept
    private ArrayList<ScreeningDetailModel.FormData> transformDetails() {
        ArrayList<ScreeningDetailModel.FormData> formList = new ArrayList<>();
        ScreeningDetailModel.FormData tempData = new ScreeningDetailModel.FormData();
        int formListSize = ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form.size();

        for (int i = 0; i < formListSize; i++) {
            tempData = ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form.get(i);

            // A null grid list and an empty grid list are treated the same: the entry itself is
            // added.
            if (tempData.gridItems != null && !tempData.gridItems.isEmpty()) {
                for (int j = 0; j < tempData.gridItems.size(); j++) {
                    ScreeningDetailModel.FormData gridItem = tempData.gridItems.get(j);
                    if (gridItem.label != null && !gridItem.label.isEmpty()) {
                        formList.add(gridItem);
                    }
                }
            } else {
                formList.add(tempData);
            }
        }
        Logger.log("Form List SelfAssessmentSection Size ===== " + formList.size());
        return formList;
    }

    /**
     * getView inflates a fresh row on every call and does not reuse the passed-in view; the
     * holders are built per call and are not stored on the row.
     */
    private class ScreeningDetailAdapter extends BaseAdapter {

        private ArrayList<ScreeningDetailModel.FormData> dataList = new ArrayList<>();
        private Context context;
        private LayoutInflater mInflater;
        /**
         * getItemViewType returns these two values, and getView switches on them.
         */
        private static final int HeaderViewType = 0;
        private static final int FormDataViewType = 1;

        public ScreeningDetailAdapter(Context context, ArrayList<ScreeningDetailModel.FormData> dataList) {
            super();
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ScreeningDetailModel.FormData getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // component must be non-null. A case-insensitive "labelfield" marks a section header;
            // everything else is a label/value row.
            if (dataList.get(position).component.equalsIgnoreCase("labelfield"))
                return HeaderViewType;
            return FormDataViewType;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            int type = getItemViewType(position);
            ViewHolderItem viewHolderItem;
            ViewHolderHeader viewHolderHeader;
            final ScreeningDetailModel.FormData data = getItem(position);

            switch (type) {
                case HeaderViewType:
                    v = mInflater.inflate(R.layout.screening_detail_header_item, parent, false);
                    viewHolderHeader = new ViewHolderHeader(v);
                    if (data.label != null)
                        viewHolderHeader.tvHeader.setText(data.label);
                    break;
                case FormDataViewType:
                    v = mInflater.inflate(R.layout.screening_detail_item, parent, false);
                    viewHolderItem = new ViewHolderItem(v);
                    if (data.label != null)
                        viewHolderItem.tvLabel.setText(data.label);

                    // key must be non-null. For official_visit_declined, a valid value of "1"
                    // shows "Yes" and any other valid value, such as "0", shows "No". If the value
                    // is not valid, the value text is left as the layout sets it.
                    if (data.key.equalsIgnoreCase("official_visit_declined")) {
                        if (TextUtils.isValidValues(data.defaultValue)) {
                            if (data.defaultValue.equalsIgnoreCase("1")) {
                                viewHolderItem.tvValue.setText("Yes");
                            } else {
                                viewHolderItem.tvValue.setText("No");
                            }
                        }
                    } else if (data.defaultValue != null && !data.defaultValue.isEmpty()) {
                        viewHolderItem.tvValue.setText(data.defaultValue);
                    } else {
                        viewHolderItem.tvValue.setText("N/A");
                    }
                    break;
            }

            return v;
        }

        /**
         * Holds the label and value views of a data row, looked up once per inflation.
         */
        class ViewHolderItem {
            TextView tvLabel, tvValue;

            public ViewHolderItem(View v) {
                tvLabel = (TextView) v.findViewById(R.id.tvFormLabel);
                tvValue = (TextView) v.findViewById(R.id.tvFormValue);
            }
        }

        /**
         * Holds the single title view of a header row.
         */
        class ViewHolderHeader {
            TextView tvHeader;

            public ViewHolderHeader(View v) {
                tvHeader = (TextView) v.findViewById(R.id.tvScreenHeader);
            }
        }
    }

}
