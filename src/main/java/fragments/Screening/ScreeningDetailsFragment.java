/*
 * Shows one patient's screening detail as a pull-to-refresh list. onCreate reads the screening
 * type and id from the arguments and the patient from AppData, and onViewCreated wires the views
 * and starts a load through ScreeningService. The service reports back to
 * getScreeningDetailsCallBack, which stores the result in the ScreeningDetailModel singleton,
 * flattens its form fields with transformDetails and binds them to ScreeningDetailAdapter. The
 * adapter renders labelfield entries as header rows and all others as label and value rows.
 */
package fragments.Screening;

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

public class ScreeningDetailsFragment extends BaseFragment {

    private static final String SCREENING_ID_KEY = "screeningId";
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";

    private ListView mScreeningDetailListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ScreeningService mScreeningService;
    private String mScreeningTypeId = "";
    private String mScreeningId = "";


    /**
     * Arguments must be set through this factory, because onCreate reads both ids from them
     * without a null check.
     */
    public static ScreeningDetailsFragment getInstance(Patient patient, String screeningType, String screeningId) {
        ScreeningDetailsFragment fragment = new ScreeningDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", patient);
        bundle.putString(SCREENING_TYPE_KEY, screeningType);
        bundle.putString(SCREENING_ID_KEY, screeningId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The patient comes from AppData rather than from the bundle, and its pid is sent with
        // every load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mScreeningTypeId = getArguments().getString(SCREENING_TYPE_KEY);
        mScreeningId = getArguments().getString(SCREENING_ID_KEY);
        // The service is built here so it exists before onViewCreated starts the first load.
        mScreeningService = new ScreeningService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screening_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAQuery must be set before the refresh helpers and empty-view calls below, which all
        // look up views through it.
        mAQuery = new AQuery(getActivity(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.screeningDetailSwipeView);
        mScreeningDetailListView = Util.getListViewWithEmptyView(mAQuery);

        // Blanks the empty-view text so no message shows while the first request is in flight.
        Util.setListViewEmptyViewText(mAQuery, "");
        // The first load shows the loader bar; swipe refreshes pass false and rely on the refresh
        // indicator, which the callback stops.
        loadScreeningDetails(true);

        mScreeningDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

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

    private void loadScreeningDetails(boolean showLoaderBar) {
        // The callback method is named by string here, so this text and the method name below must
        // stay the same.
        mScreeningService.getScreeningDetails(mSelectedPatient.pid, mScreeningTypeId, mScreeningId, new CallBack(this, "getScreeningDetailsCallBack"), showLoaderBar);
    }

    public void getScreeningDetailsCallBack(Object view, Object model) {
        // The cast fails if model is not a ScreeningDetailModel. A null model clears the
        // singleton, so getInstance builds an empty one whose code is null, and the check below
        // sends it to the error branch.
        ScreeningDetailModel.getInstance().setList((ScreeningDetailModel) model);
        Logger.log("getScreeningDetailsCallBack ");
        // Prefixing "" turns a null code into "null", so the comparison cannot throw; only a code
        // of "0" counts as success.
        if (("" + ScreeningDetailModel.getInstance().response.code).equalsIgnoreCase("0")) {
            // transformDetails dereferences this whole chain, so any missing link shows the
            // not-found text instead of binding a list.
            if (ScreeningDetailModel.getInstance().response.data == null
                    || ScreeningDetailModel.getInstance().response.data.screeningDetail == null
                    || ScreeningDetailModel.getInstance().response.data.screeningDetail.content == null
                    || ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form == null) {
                Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening Details");
            } else {
                mScreeningDetailListView.setAdapter(new ScreeningDetailAdapter(getActivity(),transformDetails()));
            }
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening Details");
        }
        // Called in both branches so the refresh indicator stops on success and on failure.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    // Flattens grid items into a single list, skipping grid items without a label
    private ArrayList<ScreeningDetailModel.FormData> transformDetails() {

        ArrayList<ScreeningDetailModel.FormData> list = new ArrayList<ScreeningDetailModel.FormData>();
        ScreeningDetailModel.FormData entity = new ScreeningDetailModel.FormData();
        // The form list is read through the singleton each time, so it must not be replaced while
        // this loop runs.
        int fSize = ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form.size();

        for (int i = 0; i < fSize; i++) {
            entity = ScreeningDetailModel.getInstance().response.data.screeningDetail.content.form.get(i);

            // Example: form [A with no grid items, B with grid items x (label "") and y (label
            // "Q")] gives [A, y]; B itself is never added.
            if (entity.gridItems == null || entity.gridItems.isEmpty()) {
                list.add(entity);
            } else {
                for (int j = 0; j < entity.gridItems.size(); j++) {

                    ScreeningDetailModel.FormData subheadEntity = entity.gridItems.get(j);
                    // Only grid items are filtered by label; top-level fields are kept whatever
                    // their label.
                    if (subheadEntity.label == null || subheadEntity.label.isEmpty()) {
                        continue;
                    }
                    list.add(subheadEntity);

                }
            }
        }
        Logger.log("Form List SelfAssessmentSection Size ===== " + list.size());
        return list;
    }

    /**
     * Binds the flattened list; each getView call inflates a fresh layout for the row's type
     * instead of reusing the passed view.
     */
    private class ScreeningDetailAdapter extends BaseAdapter {

        private static final int HeaderViewType = 0;
        private static final int FormDataViewType = 1;

        private ArrayList<ScreeningDetailModel.FormData> dataList = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context context;

        public ScreeningDetailAdapter(Context context, ArrayList<ScreeningDetailModel.FormData> results) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.dataList = results;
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
        public int getItemViewType(int position) {
            // The component value picks the layout: "labelfield" in any letter case gives a header
            // row, every other value a label and value row.
            if (dataList.get(position).component.equalsIgnoreCase("labelfield"))
                return HeaderViewType;
            return FormDataViewType;
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the id, since the items carry no stable id used here.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            final ScreeningDetailModel.FormData FormData = getItem(position);
            switch (type) {
                case HeaderViewType:
                    view = mInflater.inflate(R.layout.screening_detail_header_item, parent, false);

                    TextView textView = (TextView) view.findViewById(R.id.tvScreenHeader);
                    // A null label leaves the layout's own text in place.
                    if (FormData.label != null) {
                        textView.setText(FormData.label);
                    }
                    break;
                case FormDataViewType:
                    view = mInflater.inflate(R.layout.screening_detail_item, parent, false);
                    TextView tvFormLable = (TextView) view.findViewById(R.id.tvFormLabel);
                    TextView tvFormValue = (TextView) view.findViewById(R.id.tvFormValue);

                    if (FormData.label != null) {
                        tvFormLable.setText(FormData.label);
                    }
                    // official_visit_declined is shown as a flag: "1" gives Yes, any other value
                    // TextUtils.isValidValues accepts gives No, and a value it rejects leaves the
                    // value view as inflated.
                    if (FormData.key.equalsIgnoreCase("official_visit_declined")) {
                        if (TextUtils.isValidValues(FormData.defaultValue)) {
                            if (FormData.defaultValue.equalsIgnoreCase("1")) {
                                tvFormValue.setText("Yes");
                            } else {
                                tvFormValue.setText("No");
                            }
                        }
                    } else if (FormData.defaultValue != null && !FormData.defaultValue.isEmpty()) {
                        tvFormValue.setText(FormData.defaultValue);
                    } else {
                        // For other keys a null or empty defaultValue shows N/A, while a non-empty
                        // one is shown unchanged.
                        tvFormValue.setText("N/A");
                    }
                    break;

            }

            // The view returned is always the one just inflated for this position.
            return view;
        }
    }
}
