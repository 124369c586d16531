/*
 * Shows the sub-items of one Review of Systems category, taken by position from the shared
 * ROSDataModel singleton, as a list where each item can be marked Yes or No, with a header Yes/No
 * pair that applies one answer to every item. Row and header taps go through confirmation dialogs
 * when recorded details would be lost. The chosen answer is then written into the category's
 * children and into every child with the same id across the singleton's categories. After each
 * write the header radios are recomputed from the children, the static listener is told to refresh
 * the parent option, and the list is rebound.
 */
package fragments.ReviewOfSystems.ROS;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.NewNote.ReviewOfSystemListener;
import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROSUtil;

import interfaces.DialogOptionCallBack;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

public class ROSSubCateListFragment extends BaseFragment {

    /**
     * Static, so one listener is shared by every instance of this fragment; when it is null,
     * parent updates are skipped.
     */
    private static ReviewOfSystemListener mReviewOfSystemListener;

    private ListView mReviewSubCateListView;
    private ROSData reviewData;

    /**
     * Set to true on any single-row answer change and not cleared anywhere in this class.
     */
    public boolean isDataChange=false;

    private RadioButton radHeaderSubCatBtnYes, radSubCatHeaderBtnNo;
    private String ros_id = "";
    private int reviewPosition = 0;
    /**
     * Last confirmed header answer, either a ROSUtil option or empty; header taps toggle against
     * it and a cancelled header dialog restores the radios from it.
     */
    private String mHeaderButtonState = "";
    private final static String REVIEW_ID = "REVIEW_ID";
    private final static String REVIEW_POSITION = "REVIEW_POSITION";

    private static final String ALL_DATA_RESET_MEG = "All details recorded will be lost. Continue ?";
    private static final String DATA_RESET_MEG = "Details recorded will be lost. Continue ?";

    public static void setReviewOfSystemListener(ReviewOfSystemListener mReviewOfSystemListener) {
        ROSSubCateListFragment.mReviewOfSystemListener = mReviewOfSystemListener;
    }

    public static ROSSubCateListFragment newInstance(Patient patient, String review_id,
        int review_position) {
        ROSSubCateListFragment fragment = new ROSSubCateListFragment();
        Bundle args = new Bundle();
        args.putInt(REVIEW_POSITION, review_position);
        args.putString(REVIEW_ID, review_id);
        args.putSerializable("patientPassingKey", patient);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            reviewPosition = getArguments().getInt(REVIEW_POSITION, -1);
            ros_id = getArguments().getString(REVIEW_ID, "");
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        }

        // reviewData is the object held in the singleton's list, so edits to its children are seen
        // through ROSDataModel; that list must already be loaded when this fragment is created.
        reviewData = ROSDataModel.getInstance().response.data.dataList.get(reviewPosition);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ros_sub_cate_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view,
        final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        mReviewSubCateListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        mAQuery.id(R.id.btnSave).gone();
        // Cancel is relabelled Done and acts as back navigation; answers are written into the
        // model as they change, with no separate save step here.
        mAQuery.id(R.id.btnCancel).text("Done").clicked(view1 -> onCustomBackPress());

        if (reviewData != null) {
            mHeaderButtonState = reviewData.reviewOption;
            populateSubCateAdapter();
        }

        mAQuery.id(R.id.tvSubTitle).text(reviewData.title);

        initializeSubCatHeaderOptions(view);
    }

    /**
     * Both radios start cleared, then Yes is checked only if every child is Yes, or No only if
     * every child is No; a non-empty list cannot meet both. Otherwise mHeaderButtonState keeps the
     * category's stored reviewOption.
     */
    private void initializeSubCatHeaderOptions(View view) {
        radHeaderSubCatBtnYes = ListItemUtil.getRadioBtn(view, R.id.radSubCatHeaderYes);
        radSubCatHeaderBtnNo = ListItemUtil.getRadioBtn(view, R.id.radSubCatHeaderNo);
        setHeaderCheckVal("");

        if (checkAllChildValues(ROSUtil.OPTION_YES)) {
            mHeaderButtonState = ROSUtil.OPTION_YES;
            setHeaderCheckVal(ROSUtil.OPTION_YES);
        }

        if (checkAllChildValues(ROSUtil.OPTION_NO)) {
            mHeaderButtonState = ROSUtil.OPTION_NO;
            setHeaderCheckVal(ROSUtil.OPTION_NO);
        }

        // Tapping the header option that is already the state targets an empty answer, clearing
        // all children; tapping the other option targets that option. Example: state Yes, tap Yes
        // gives empty; tap No gives No.
        radHeaderSubCatBtnYes.setOnClickListener(btView -> {
            String tempState = mHeaderButtonState.equalsIgnoreCase(ROSUtil.OPTION_YES) ? "" : ROSUtil.OPTION_YES;
            showConfirmationForParentGroup(tempState);
        });

        radSubCatHeaderBtnNo.setOnClickListener(btView -> {
            String tempState = mHeaderButtonState.equalsIgnoreCase(ROSUtil.OPTION_NO) ? "" : ROSUtil.OPTION_NO;
            showConfirmationForParentGroup(tempState);
        });

    }

    /**
     * Reads reviewData.childList directly on each call, so counts and rows follow the live model;
     * rows use the holder pattern.
     */
    private class ReviewDataListAdapter extends BaseAdapter {
        LayoutInflater mInflater = LayoutUtil.getLayoutInflater(getActivity());

        @Override
        public int getCount() {
            return reviewData.childList.size();
        }

        @Override
        public ROSData.ROSChild getItem(final int position) {
            return reviewData.childList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final View rowView;
            final ReviewDataListRowHolder holder;
            if (convertView == null) {
                holder = new ReviewDataListRowHolder();
                rowView = mInflater.inflate(R.layout.ros_sub_cate_list_item, parent, false);

                holder.reviewTitleTV = ListItemUtil.getTV(rowView, R.id.reviewSubCatTitle);
                holder.radBtnItemYes = ListItemUtil.getRadioBtn(rowView, R.id.reviewItemRadioButtonYes);
                holder.radBtnItemNo = ListItemUtil.getRadioBtn(rowView, R.id.reviewItemRadioButtonNo);

                rowView.setTag(holder);
            } else {
                holder = (ReviewDataListRowHolder) convertView.getTag();
                rowView = convertView;
            }

            final ROSData.ROSChild listItem = getItem(position);

            holder.reviewTitleTV.setText(listItem.title);
            // Rows are recycled, so both radios are cleared before the stored answer is applied;
            // an answer that matches neither option leaves both unchecked.
            holder.radBtnItemYes.setChecked(false);
            holder.radBtnItemNo.setChecked(false);

            if (listItem.review.equalsIgnoreCase(ROSUtil.OPTION_YES)) {
                holder.radBtnItemYes.setChecked(true);
            } else if (listItem.review.equalsIgnoreCase(ROSUtil.OPTION_NO)) {
                holder.radBtnItemNo.setChecked(true);
            }

            // Listeners are rebuilt on every bind because they capture this row's position and
            // item.
            holder.radBtnItemYes.setOnClickListener(getRbClickListener(listItem, ROSUtil.OPTION_YES, position));
            holder.radBtnItemNo.setOnClickListener(getRbClickListener(listItem, ROSUtil.OPTION_NO, position));

            updateTitleColorClick(holder);

            // The listener checks the radios itself, so a tap on an unanswered row does nothing;
            // an answered row marks the child selected and opens the detail form with the category
            // and child positions.
            holder.reviewTitleTV.setOnClickListener(btView -> {
                if (holder.radBtnItemYes.isChecked() || holder.radBtnItemNo.isChecked()) {
                    reviewData.childList.get(position).selected = true;
                    BaseActivity.replaceFragmentByTag(getActivity(), AddROSFormFragment.getInstance(listItem, reviewPosition, position));
                }
            });

            return rowView;
        }

        /**
         * Tapping a different option stores it. Tapping the option already stored clears it: at
         * once when the child has no detail data, or after a confirmation when it does, where
         * declining re-checks the button. Example: child Yes with no details, tap Yes stores
         * empty; tap No stores No.
         */
        private View.OnClickListener getRbClickListener(ROSData.ROSChild listItem, String type, int position) {
            return rbView -> {
                String id = type;
                final RadioButton rb = (RadioButton) rbView;
                if (reviewData.childList.get(position).review.equalsIgnoreCase(id)) {
                    if (reviewData.childList.get(position).childDataExist()) {
                        DialogOptionCallBack dialogOptionCallBack = res -> {
                            if (res == DialogUtil.CONFIRM_YES) {
                                updateDataFromChecks(position, listItem, "");
                            } else {
                                rb.setChecked(true);
                            }
                        };
                        showConfirmationDialogForClearValues(dialogOptionCallBack);
                        return;
                    } else {
                        id = "";
                    }
                }

                updateDataFromChecks(position, listItem, id);
            };
        }

        /**
         * Single write path for row changes: stores the answer, drops detail history when the
         * answer is empty, syncs the singleton and header, notifies the listener, then rebinds
         * rows so title colour follows.
         */
        private void updateDataFromChecks(int position, ROSData.ROSChild listItem, String id) {
            isDataChange = true;
            reviewData.childList.get(position).review = id;

            if (!TextUtils.isValidValues(id)) {
                reviewData.childList.get(position).childHistoryData = null;
            }

            updateDataModelFromListClick(id, listItem);

            if (mReviewOfSystemListener != null) {
                mReviewOfSystemListener.updateParentOption();
            }

            notifyDataSetChanged();
        }

        /**
         * Answered rows get a dark cyan, clickable title; unanswered rows get the summary colour.
         */
        private void updateTitleColorClick(ReviewDataListRowHolder holder) {
            int colorID = R.color.summary_text_color;
            boolean click = false;
            if (holder.radBtnItemYes.isChecked() || holder.radBtnItemNo.isChecked()) {
                colorID = R.color.cyan_dark;
                click = true;
            }

            holder.reviewTitleTV.setTextColor(ContextCompat.getColor(getActivity(), colorID));
            holder.reviewTitleTV.setClickable(click);
        }
    }

    private class ReviewDataListRowHolder {
        TextView reviewTitleTV;
        RadioButton radBtnItemYes, radBtnItemNo;
    }

    private void populateSubCateAdapter() {
        // Clearing the adapter before installing a new one makes every row rebind from the model
        // after bulk header changes.
        mReviewSubCateListView.setAdapter(null);
        final ReviewDataListAdapter adapter = new ReviewDataListAdapter();
        mReviewSubCateListView.setAdapter(adapter);
    }

    /**
     * Clearing while any child has detail data warns that all details will be lost; other cases
     * use the shared bulk message. Confirm commits the target; cancel restores the header from the
     * last confirmed state, re-checking a radio only if all children still match it.
     */
    private void showConfirmationForParentGroup(final String matchID) {
        String message = ROSUtil.BULK_OPERATION_CONFIRMATION;

        if (!TextUtils.isValidValues(matchID) && isChildrenDataExist() ) {
            message = ALL_DATA_RESET_MEG;
        }

        DialogOptionCallBack dialogOptionCallBack = res -> {
            if (res == DialogUtil.CONFIRM_YES) {
                mHeaderButtonState = matchID;
                updateOptionFromHeader(matchID);
            } else {
                setHeaderCheckVal(mHeaderButtonState);
            }
        };
        DialogUtil.showConformationDialog(getActivity(), "", message, dialogOptionCallBack);
    }

    private boolean isChildrenDataExist() {
        for (ROSData.ROSChild child : reviewData.childList) {
            if (child.childDataExist()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets every child to the answer, drops each child's detail history when it is empty, syncs
     * each through the singleton, then rebuilds the list; with no children only the rebuild runs.
     */
    private void updateOptionFromHeader(final String matchID) {
        if (reviewData != null && !reviewData.childList.isEmpty()) {
            int childSize = reviewData.childList.size();
            for (int i = 0; i < childSize; i++) {
                reviewData.childList.get(i).review = matchID;

                if (!TextUtils.isValidValues(matchID)) {
                    reviewData.childList.get(i).childHistoryData = null;
                }

                updateDataModelFromListClick(matchID, reviewData.childList.get(i));
            }
        }
        populateSubCateAdapter();
    }

    /**
     * Copies the answer to every child with the clicked item's id in any category, not only this
     * one. That category's reviewOption becomes the answer when this fragment's children are all
     * Yes or all No, else empty. Nothing happens, header included, when the model is not valid.
     */
    private void updateDataModelFromListClick(final String selectedVal, ROSData.ROSChild clickedListItem) {
        if (ROSDataModel.getInstance().isValidData()) {
            int dataList = ROSDataModel.getInstance().response.data.dataList.size();
            for (int i = 0; i < dataList; i++) {
                int childList = ROSDataModel.getInstance().response.data.dataList.get(i).childList.size();
                for (int j = 0; j < childList; j++) {
                    if (clickedListItem.id.equals(ROSDataModel.getInstance().response.data.dataList.get(i).childList.get(j).id)) {

                        if ((checkAllChildValues(ROSUtil.OPTION_YES) || checkAllChildValues(ROSUtil.OPTION_NO))) {
                            ROSDataModel.getInstance().response.data.dataList.get(i).reviewOption = selectedVal;
                        } else {
                            ROSDataModel.getInstance().response.data.dataList.get(i).reviewOption = "";
                        }

                        ROSDataModel.getInstance().response.data.dataList.get(i).childList.get(j).review = selectedVal;
                    }
                }
            }
            // The header shows the answer only if every child now has it; e.g. children Yes, Yes,
            // No after setting No leave both header radios clear.
            setHeaderCheckVal(selectedVal);
            updateParentNormalCheck();
        }
    }

    /**
     * Sets normalVal to "0" once any child has an answer; when none do, normalVal is left
     * unchanged.
     */
    private void updateParentNormalCheck() {
        for (ROSData.ROSChild child : reviewData.childList) {
            if (TextUtils.isValidValues(child.review)) {
                reviewData.normalVal = "0";
                break;
            }
        }
    }

    /**
     * True only for a non-empty list where every child's review equals matchValue ignoring case;
     * the flag records that at least one child matched, so an empty list gives false. Example:
     * Yes, yes against Yes gives true; Yes and empty gives false.
     */
    private boolean checkAllChildValues(final String matchValue) {
        boolean isSingleNonMatch = false;

        for (ROSData.ROSChild child : reviewData.childList) {
            if (!child.review.equalsIgnoreCase(matchValue)) {
                return false;
            } else {
                isSingleNonMatch = true;
            }
        }
        return isSingleNonMatch;
    }

    /**
     * A radio is checked only when all children equal matchValue and it is a ROSUtil option, so an
     * empty matchValue leaves both clear.
     */
    private void setHeaderCheckVal(final String matchValue) {
        radHeaderSubCatBtnYes.setChecked(false);
        radSubCatHeaderBtnNo.setChecked(false);

        if (checkAllChildValues(matchValue)) {

            if (matchValue.equalsIgnoreCase(ROSUtil.OPTION_YES)) {
                radHeaderSubCatBtnYes.setChecked(true);
            } else if (matchValue.equalsIgnoreCase(ROSUtil.OPTION_NO)) {
                radSubCatHeaderBtnNo.setChecked(true);
            }
        }
    }

    /**
     * Used by rows about to clear an answer whose child still has detail data.
     */
    private void showConfirmationDialogForClearValues(DialogOptionCallBack dialogOptionCallBack) {
        DialogUtil.showConformationDialog(getActivity(), "", DATA_RESET_MEG, dialogOptionCallBack);
    }


}
