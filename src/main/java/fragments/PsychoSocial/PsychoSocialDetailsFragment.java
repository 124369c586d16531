/*
 * Shows the answers recorded for one psycho/social screening as a list of label and value rows.
 * onCreate reads the screening type id and screening id from the arguments and the selected
 * patient from AppData. onViewCreated sets up the list, its empty view and pull-to-refresh, then
 * requests the details. The service replies through getPsychoSocialDetailsCallBack, which stores
 * the response in the shared PsychoSocialDetailModel singleton, flattens its form with
 * transformDetails and binds the result to the adapter. The first load passes true as the
 * service's shouldShow flag, and pull-to-refresh passes false.
 */
package fragments.PsychoSocial;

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

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PsychoSocialService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class PsychoSocialDetailsFragment extends BaseFragment {
    /**
     * Bundle keys written by getInstance and read back in onCreate, so both sides must use these
     * same constants.
     */
    private static final String SCREENING_TYPE_KEY = "screeningTypeId";
    private static final String SCREENING_ID_KEY = "screeningId";

    private ListView mPsychoSocialDetailListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The empty defaults are replaced in onCreate by whatever the arguments hold, and
     * Bundle.getString returns null for a key that was never put.
     */
    private String mScreeningTypeId = "", mScreeningId = "";

    private PsychoSocialService mSocialService;

    /**
     * onCreate calls getArguments() with no null check, so the fragment has to be created through
     * this factory.
     */
    public static PsychoSocialDetailsFragment getInstance(String screeningType, String screeningId) {
        PsychoSocialDetailsFragment frag = new PsychoSocialDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SCREENING_TYPE_KEY, screeningType);
        bundle.putString(SCREENING_ID_KEY, screeningId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient comes from BaseFragment, and its pid is sent with every detail request.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mScreeningTypeId = getArguments().getString(SCREENING_TYPE_KEY);
        mScreeningId = getArguments().getString(SCREENING_ID_KEY);
        // The service is built once here and reused by the first load and by every refresh.
        mSocialService = new PsychoSocialService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_psycho_social_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.psychoSocialDetailSwipeView);
        mPsychoSocialDetailListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty text stays blank while the first request is in flight, so no "not found"
        // message appears before data arrives.
        Util.setListViewEmptyViewText(mAQuery, "");

        getPsychoSocialDetailAPI(true);

        mPsychoSocialDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes false, unlike the true passed for the first load in
                // onViewCreated.
                getPsychoSocialDetailAPI(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mPsychoSocialDetailListView, mSwipeRefreshLayout);
    }

    private void getPsychoSocialDetailAPI(boolean shouldShow) {
        // CallBack receives the handler's name as a string, so renaming
        // getPsychoSocialDetailsCallBack means changing this string as well.
        mSocialService.getPsychoSocialDetails(mSelectedPatient.pid, mScreeningTypeId, mScreeningId,
                new CallBack(this, "getPsychoSocialDetailsCallBack"), shouldShow);
    }

    /**
     * obj is cast to PsychoSocialDetailModel and copied into the singleton, and everything after
     * that reads the singleton rather than obj.
     */
    public void getPsychoSocialDetailsCallBack(Object caller, Object obj) {
        ArrayList<PsychoSocialDetailModel.FormData> data = null;
        PsychoSocialDetailModel.getInstance().setList((PsychoSocialDetailModel) obj);
        Logger.log("getPsychoSocialDetailsCallBack ");
        // Each level from data down to form must be non-null. If any level is missing, data stays
        // null, the "not found" text is shown, and any adapter from an earlier load is left in
        // place.
        if (PsychoSocialDetailModel.getInstance().response.data != null
                && PsychoSocialDetailModel.getInstance().response.data.screeningDetail != null
                && PsychoSocialDetailModel.getInstance().response.data.screeningDetail.content != null
                && PsychoSocialDetailModel.getInstance().response.data.screeningDetail.content.form != null) {
            data = transformDetails();
            // set adapter
            PsychoSocialDetailAdapter adapter = new PsychoSocialDetailAdapter(getActivity(), data);
            mPsychoSocialDetailListView.setAdapter(adapter);
        }
        // A present but empty form gives a non-null empty list, so this message is skipped and the
        // list keeps the empty-view text it already had.
        if (data == null) {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the PsychoSocial Details");
        }
        // The refresh indicator is stopped on every path, including the one where no form was
        // found.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Flattens the form into one row per field. A field without gridItems is added as it is, while
     * a field with gridItems is replaced by its children. For example, form [A, B with grid [B1,
     * B2], C] becomes [A, B1, B2, C], and B itself is not added.
     */
    private ArrayList<PsychoSocialDetailModel.FormData> transformDetails() {
        ArrayList<PsychoSocialDetailModel.FormData> formList = new ArrayList<>();
        PsychoSocialDetailModel.FormData formData = new PsychoSocialDetailModel.FormData();
        int formListSize = PsychoSocialDetailModel.getInstance().response.data.screeningDetail.content.form.size();

        // separating grid items into individual rows
        for (int i = 0; i < formListSize; i++) {
            formData = PsychoSocialDetailModel.getInstance().response.data.screeningDetail.content.form.get(i);
            if (formData.gridItems == null || formData.gridItems.isEmpty()) {
                formList.add(formData);
            } else {
                // Only one level is expanded, so gridItems nested inside a grid item are not
                // flattened.
                for (int j = 0; j < formData.gridItems.size(); j++) {
                    PsychoSocialDetailModel.FormData gridItem = formData.gridItems.get(j);
                    formList.add(gridItem);
                }
            }
        }

        Logger.log("Form List SelfAssessmentSection Size ===== " + formList.size());

        return formList;
    }

    /**
     * Adapter over the flattened FormData rows, where each row shows a label and its answer.
     */
    private class PsychoSocialDetailAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<PsychoSocialDetailModel.FormData> dataList = new ArrayList<>();

        public PsychoSocialDetailAdapter(Context context, ArrayList<PsychoSocialDetailModel.FormData> dataList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            // The list passed in is kept by reference and is not copied.
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public PsychoSocialDetailModel.FormData getItem(final int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View cv, ViewGroup parent) {
            ListViewHolder holder = null;
            // The holder is created only when a new row view is inflated. Recycled views get it
            // back from their tag, which saves repeating the findViewById lookups.
            if (cv == null) {
                holder = new ListViewHolder();
                cv = mInflater.inflate(R.layout.screening_detail_item, parent, false);
                holder.tvFormLabel = (TextView) cv.findViewById(R.id.tvFormLabel);
                holder.tvFormAnswer = (TextView) cv.findViewById(R.id.tvFormValue);
                cv.setTag(holder);
            } else {
                holder = (ListViewHolder) cv.getTag();
            }

            final PsychoSocialDetailModel.FormData data = getItem(position);
            // When label is null the TextView keeps its current text, which on a recycled view is
            // the label of the item it showed before.
            if (data.label != null)
                holder.tvFormLabel.setText(data.label);

            // A null or empty defaultValue is shown as "N/A".
            if (data.defaultValue != null && !data.defaultValue.isEmpty())
                holder.tvFormAnswer.setText(data.defaultValue);
            else {
                holder.tvFormAnswer.setText("N/A");
            }

            return cv;
        }
    }

    /**
     * Caches the two TextViews of one row.
     */
    private class ListViewHolder {
        TextView tvFormLabel, tvFormAnswer;
    }
}
