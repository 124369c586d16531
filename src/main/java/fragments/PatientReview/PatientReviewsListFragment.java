/*
 * Shows the saved review-of-systems records for the selected patient and lets the user add, update
 * or delete one. apiCall asks PatientReviewService for the list, and apiCallBack stores the reply
 * in the PatientReviewListModel singleton, which the adapter reads directly. Pull-to-refresh
 * repeats the request without a progress dialog. Update and Add both clear ROSDataModel and open
 * ROSCateListFragment, Add with an empty id. A successful delete reloads the list.
 */
package fragments.PatientReview;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ReviewOfSystems.ROS.ROSCateListFragment;
import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROS.model.RosReviewedData;
import fragments.ReviewOfSystems.ROSUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;
import models.PatientReviewListModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class PatientReviewsListFragment extends BaseFragment {

    private static final String UPDATE_ROS = "Update ROS";
    private static final String DELETE_ROS = "Delete ROS";
    private static final String DELETE_ROS_MSG = "Are sure you want to delete this ROS";
    /**
     * Cached instance: newInstance hands back this same fragment object on every call after the
     * first.
     */
    private static PatientReviewsListFragment _instance;
    private ListView mPatientReviewListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private PatientReviewService mPatientReviewService;

    public static PatientReviewsListFragment newInstance() {
        if (null == _instance)
            _instance = new PatientReviewsListFragment();
        return _instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from AppData, not from arguments, so it must be selected before this
        // screen opens.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_patient_reviews_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initReviewListView();
        // The first load shows a progress indicator; refreshes pass false and rely on the swipe
        // spinner instead.
        apiCall(true);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.pReviewSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener() {
            @Override
            public void onRefresh() {
                apiCall(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mPatientReviewListView, mSwipeRefreshLayout);
        // The add button is hidden first and shown only for an active patient, so an inactive
        // patient's screen has no way to add a review.
        mAQuery.id(R.id.addFloatingBtn).gone();
        if (PatientUtil.getInstance().isPatientActive()) {
            mAQuery.id(R.id.addFloatingBtn).visible();
        }
        mAQuery.id(R.id.addFloatingBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ROSDataModel.getInstance().onClearData();
                BaseActivity.replaceFragmentByTag(getActivity(), ROSCateListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD, ""));
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the sub-title that onStart sets, so it does not stay behind on the next screen.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void apiCall(boolean isProgress) {
        // The handler is named by the string "apiCallBack", so this string must match the name of
        // the public method below.
        mPatientReviewService.getPatientReviewList(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(),
                new CallBack(this, "apiCallBack"), isProgress);
    }

    public void apiCallBack(Object caller, Object model) {
        PatientReviewListModel.getInstance().setList((PatientReviewListModel) model);
        // The code is joined with "" so the check works whatever type the code field has. The list
        // is drawn only when the code is "0" and the data is valid; otherwise the empty view says
        // "No data found."
        if ((PatientReviewListModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                PatientReviewListModel.getInstance().isValidData()) {
            notifyReviewList();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
        // Runs on both paths, so a failed refresh still stops the swipe spinner.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    private void initReviewListView() {
        mPatientReviewListView = Util.getListViewWithEmptyView(mAQuery);
        mPatientReviewListView.setDivider(null);
        mPatientReviewListView.setDividerHeight(0);
        // Starts with empty text, so nothing shows in the empty view before the first reply
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        mPatientReviewListView.setAdapter(new ReviewListAdapter());
    }

    private void notifyReviewList() {
        ((ReviewListAdapter) mPatientReviewListView.getAdapter()).notifyDataSetChanged();
    }

    private class ReviewListRowHolder {
        TextView providerNameTV;
        TextView reviewDateTV;
        TextView valuesTv;
    }

    /**
     * Every call reads PatientReviewListModel's singleton, so the count and the rows change
     * whenever apiCallBack stores a new reply, followed by notifyDataSetChanged.
     */
    private class ReviewListAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        ReviewListAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return PatientReviewListModel.getInstance().response.data.size();

        }

        @Override
        public RosReviewedData getItem(int position) {
            return PatientReviewListModel.getInstance().response.data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View rowView = view;
            ReviewListRowHolder rowHolder;
            if (rowView == null) {
                rowHolder = new ReviewListRowHolder();

                rowView = mInflater.inflate(R.layout.patient_review_list_item, null, false);
                rowHolder.providerNameTV = (TextView) rowView.findViewById(R.id.tv_added_by);
                rowHolder.reviewDateTV = (TextView) rowView.findViewById(R.id.tv_date);
                rowHolder.valuesTv = (TextView) rowView.findViewById(R.id.tv_ros_values);
                rowView.setTag(rowHolder);
            } else {
                rowHolder = (ReviewListRowHolder) view.getTag();

            }
            final RosReviewedData patientReviewListModel = getItem(position);


            // The provider name is set only when its formatted text is not empty.
            if (!TextUtils.getFormatText(patientReviewListModel.providerName).isEmpty()) {
                rowHolder.providerNameTV.setText(patientReviewListModel.providerName);
            }
            String _date = "";
            // The stored date is parsed with the pattern "yyyy-MM-dd HH:mm" and shown as
            // "MM/dd/yyyy h:mm a"; a value that fails TextUtils.isValidValues leaves the date
            // empty.
            if (TextUtils.isValidValues(patientReviewListModel.date)) {
                _date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                        "MM/dd/yyyy h:mm a", patientReviewListModel.date);
            }
            // The date view is hidden first and shown only when there is a formatted date, so a
            // recycled row never shows the previous record's date.
            rowHolder.reviewDateTV.setVisibility(View.GONE);
            if (!_date.isEmpty()) {
                rowHolder.reviewDateTV.setVisibility(View.VISIBLE);
                rowHolder.reviewDateTV.setText(_date);
            }

            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickMenu(patientReviewListModel);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            // Only the systems kept by ROSUtil.filterROSSystems are listed, each turned into text
            // by getListOptionText.
            rowHolder.valuesTv.setText(getListOptionText(ROSUtil.filterROSSystems(patientReviewListModel.rosFilledData)));
            return rowView;
        }

    }

    /**
     * The menu always offers Update and Delete. The choice is matched by its label rather than its
     * index, so the order of the labels can change freely.
     */
    private void showLongClickMenu(final RosReviewedData patientReviewListModel) {
        final ArrayList<String> menuStr = new ArrayList<>();
        menuStr.add(UPDATE_ROS);
        menuStr.add(DELETE_ROS);
        DialogUtil.showOptionDialog(getActivity(), "", menuStr.toArray(new String[menuStr.size()]),
                new DialogOptionCallBack() {
                    @Override
                    public void passClickedPosition(final int index) {
                        if (menuStr.get(index).equalsIgnoreCase(UPDATE_ROS)) {
                            // Update does nothing for an inactive patient, even though the option
                            // is still shown.
                            if (PatientUtil.getInstance().isPatientActive()) {
                                ROSDataModel.getInstance().onClearData();
                                BaseActivity.replaceFragmentByTag(getActivity(), ROSCateListFragment.newInstance(CCMUtils.DIRECTION_AWV_WIZARD, patientReviewListModel.id));


                            }

                        } else if (menuStr.get(index).equalsIgnoreCase(DELETE_ROS)) {
                            showDeleteConfirmationDialog(patientReviewListModel);

                        }
                    }
                });
    }

    private void showDeleteConfirmationDialog(final RosReviewedData patientReviewListModel){
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_ROS_MSG, new DialogOptionCallBack() {
            @Override
            public void passClickedPosition(int index) {
                // Index 0 is taken as the confirm choice; any other index leaves the record in
                // place.
                if (index == 0) {
                    mPatientReviewService.deleteRos(patientReviewListModel.id, new CallBack(PatientReviewsListFragment.this, "deleteRosCallback"), true);
                }
            }
        });
    }
    /**
     * The server message is shown as a toast whether the delete worked or not. Only a valid code
     * triggers a reload with progress, posted to the UI handler.
     */
    public void deleteRosCallback(Object caller, Object model){
        GeneralModel.getInstance().setList((GeneralModel)model);
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    apiCall(true);
                }
            });
        }
    }
    /**
     * Joins each system's text with "<br><br>" and parses it as HTML. For two systems A and B this
     * builds "A<br><br>B<br><br>", which shows them separated by a blank line and ends with a
     * trailing break.
     */
    private Spanned getListOptionText(ArrayList<ROSData> allFilledData) {
        String str = "";
        for (ROSData rosData : allFilledData) {
            str += ROSUtil.getROSListTextString(rosData) + "<br><br>";
        }

        return Html.fromHtml(str);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so the title comes back each time the fragment becomes visible again.
        setTitleBarBelowText("Review of System");
    }
}
