/*
 * Shows and edits the detail form for one review-of-systems child entry, made of six free-text
 * fields and eleven drop-down pickers. getInstance packs the child, its parent index and its child
 * index into the arguments, and onCreate unpacks them. onViewCreated builds the widgets and fills
 * each picker from the option lists held by the shared ROSDataModel singleton. After a 400 ms
 * delay it copies any history already saved for the child into the widgets. A picker choice is
 * handed to ROSSpinnerData.setROSDataType. updateData runs on pause and on the custom back action,
 * and writes the text fields, plus the picker values the model currently holds, back into the
 * child's history record.
 */
package fragments.ReviewOfSystems.ROS;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ReviewOfSystems.ROS.model.ROSData;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.ReviewOfSystems.ROS.model.ROSFormItem;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.materialBetterSpinner.MaterialBetterSpinner;
import util.utilities.Constants;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;

/**
 * Builds the form on top of BaseFragment's AQuery helper and title-bar hooks, and keeps the
 * instance across configuration changes.
 */
public class AddROSFormFragment extends BaseFragment {

    /**
     * Argument keys written by getInstance and read back in onCreate. The names must match on both
     * sides, or the lookup returns null or 0.
     */
    public static final String CATE_PREF_KEY = "CategoryPrefKey";
    public static final String PARENT_POSITION_KEY = "ParentPositionKey";
    public static final String CHILD_POSITION = "ChildPositionKey";

    /**
     * The child being edited, taken from the arguments. Its title labels the title bar, and
     * together with parentPosition it locates the saved history in ROSDataModel.
     */
    private ROSData.ROSChild mSelectedROSChild;
    /**
     * Indexes into ROSDataModel's response.data.dataList and that entry's childList. They default
     * to 0 when no arguments were supplied. childPosition is only used when updateData creates a
     * new history record.
     */
    private int parentPosition = 0, childPosition = 0;

    //UI Fields

    private EditText mPreviousHistoryEt;
    private EditText mLocationEt;
    private EditText mDurationEt;
    private EditText mOnSetEt;
    private EditText mPrecipitatedByEt;
    private EditText mAssociatedWithEt;
    private MaterialSpinner mDurationSpinner;
    private MaterialSpinner mStatusSpinner;
    private MaterialSpinner mSeveritySpinner;
    private MaterialSpinner mPatternSpinner;
    private MaterialSpinner mCourseSpinner;
    private MaterialSpinner mRadiationSpinner;
    private MaterialSpinner mFrequencySpinner;
    private MaterialSpinner mContextSpinner;
    private MaterialSpinner mCharacterSpinner;
    private MaterialSpinner mAggrevatedBySpinner;
    private MaterialSpinner mRelievedBySpinner;


    /**
     * The only path that supplies arguments. Creating the fragment any other way leaves
     * mSelectedROSChild null, and onStart then dereferences it.
     */
    public static AddROSFormFragment getInstance(ROSData.ROSChild selectedChild, int parentPosition, int childPosition) {
        AddROSFormFragment fragment = new AddROSFormFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CATE_PREF_KEY, selectedChild);
        bundle.putInt(PARENT_POSITION_KEY, parentPosition);
        bundle.putInt(CHILD_POSITION, childPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the child and both indexes back from the arguments bundle. This runs before any view
     * exists, so it touches no widgets.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedROSChild = (ROSData.ROSChild) getArguments().getSerializable(CATE_PREF_KEY);
            parentPosition = getArguments().getInt(PARENT_POSITION_KEY);
            childPosition = getArguments().getInt(CHILD_POSITION);
            populatePreviousData();
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ros_form, container, false);
    }

    /**
     * Order matters here: the AQuery must wrap the inflated view before initUIControls looks up
     * widget ids. initUIControls must create the spinners before populateROSData's delayed
     * runnable writes into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Retaining the instance keeps mSelectedROSChild and the two indexes across an activity
        // recreation, instead of reading them from the arguments again.
        setRetainInstance(true);
        this.mAQuery = new AQuery(getActivity(), view);
        initUIControls();
        populateROSData();

        ((AQuery) mAQuery.id(R.id.btnRosDone)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Done button behaves like the custom back action, so it saves through
                // updateData before navigating.
                onCustomBackPress();
            }
        });
    }

    /**
     * Saving on every pause means edits survive even when the user leaves without pressing Done.
     * After a Done press, updateData can therefore run twice. Each run overwrites the same fields
     * from the current widgets.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateData();
    }

    /**
     * updateData is called before the base back handling, so the model is up to date before the
     * fragment is removed.
     */
    @Override
    public void onCustomBackPress() {
        this.updateData();
        super.onCustomBackPress();
    }

    /**
     * Creates the six text inputs and the eleven pickers, then attaches option lists to the
     * pickers. It relies on mAQuery already wrapping the inflated layout.
     */
    private void initUIControls() {
        mPreviousHistoryEt = Util.getFloatingLabelCommentInput(mAQuery, "Previous History/Comments",
                R.id.etPrevHistory, false);
        Util.setInputTextLength(mPreviousHistoryEt, Constants.COMMENTS_LENGTH);

        mOnSetEt = Util.getFloatingLabelInput(mAQuery, "Onset", R.id.etRosOnSet, 100,
                false);
        mDurationEt = Util.getNumberFloatingInput(mAQuery, "Duration", R.id.etRosDuration, 2,
                false);
        mLocationEt = Util.getFloatingLabelInput(mAQuery, "Location", R.id.etRosLocation, 100,
                false);
        mPrecipitatedByEt = Util.getFloatingLabelInput(mAQuery, "Precipitated By", R.id.etRosPrecipitatedBy,
                100, false);
        mAssociatedWithEt = Util.getFloatingLabelInput(mAQuery, "Associated With", R.id.etRosAssociatedWith,
                100, false);

        // Unlike the others, the duration picker gets NONE instead of a label, because the
        // Duration text field next to it already carries the label.
        mDurationSpinner = getSpinner(NONE, R.id.spinRosDuration, false, null);
        mStatusSpinner = getSpinner("Status", R.id.spinRosStatus, false, null);
        mSeveritySpinner = getSpinner("Severity", R.id.spinRosSeverity, false, null);
        mPatternSpinner = getSpinner("Pattern", R.id.spinRosPattern, false, null);
        mCourseSpinner = getSpinner("Course", R.id.spinRosCourse, false, null);
        mRadiationSpinner = getSpinner("Radiation", R.id.spinRosRadiation, false, null);
        mFrequencySpinner = getSpinner("Frequency", R.id.spinRosFrequency, false, null);
        mContextSpinner = getSpinner("Context", R.id.spinRosContext, false, null);
        mCharacterSpinner = getSpinner("Character", R.id.spinRosCharacter, false, null);
        mAggrevatedBySpinner = getSpinner("Aggravated By", R.id.spinRosAggrevBy, false, null);
        mRelievedBySpinner = getSpinner("Relieved By", R.id.spinRosRelievedBy, false, null);
        // Runs last, because it needs all eleven spinner references assigned above.
        setRosSpinnersData();
    }

    /**
     * Each picker gets its option list from ROSDataModel's form data, tagged with a fixed type
     * code from 1 to 11 in this order. For example, a row in the Severity picker carries type 3,
     * and one in the Relieved By picker carries type 11. The duration picker uses the expiryUnit
     * list.
     */
    private void setRosSpinnersData() {
        setSpinnerAdapter(mDurationSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.expiryUnit, 1));
        setSpinnerAdapter(mStatusSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.status, 2));
        setSpinnerAdapter(mSeveritySpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.severity, 3));
        setSpinnerAdapter(mPatternSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.pattern, 4));
        setSpinnerAdapter(mCourseSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.course, 5));
        setSpinnerAdapter(mRadiationSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.radiation, 6));
        setSpinnerAdapter(mFrequencySpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.frequency, 7));
        setSpinnerAdapter(mContextSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.context, 8));
        setSpinnerAdapter(mCharacterSpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.character, 9));
        setSpinnerAdapter(mAggrevatedBySpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.aggrevatedBy, 10));
        setSpinnerAdapter(mRelievedBySpinner, getRosSpinnerData(ROSDataModel.getInstance().response.data.formData.relievedBy, 11));
    }

    /**
     * Wraps each ROSFormItem with the type code, so that a selection knows which picker it came
     * from. An empty source list gives an empty picker, and a null list throws in the for-each
     * loop.
     */
    private ArrayList<ROSSpinnerData> getRosSpinnerData(ArrayList<ROSFormItem> mRawData, int type) {
        ArrayList<ROSSpinnerData> rosSpinnerDataList = new ArrayList<>();
        for (ROSFormItem mRosAge : mRawData) {
            ROSSpinnerData mData = new ROSSpinnerData();
            mData.type = type;
            mData.item = mRosAge;
            rosSpinnerDataList.add(mData);
        }
        return rosSpinnerDataList;
    }

    /**
     * Binds the wrapped options to a picker. The click listener passes the chosen wrapper, type
     * code included, to ROSSpinnerData.setROSDataType.
     */
    private void setSpinnerAdapter(MaterialBetterSpinner mCustomSpinner, ArrayList<ROSSpinnerData> mData) {
        CaseSpinnerAdapter adapter = new CaseSpinnerAdapter(
                android.R.layout.simple_spinner_item, mData);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCustomSpinner.setAdapter(adapter);
        mCustomSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at the clicked position, so it is the same
                // ROSSpinnerData object the adapter shows.
                ROSSpinnerData mData = (ROSSpinnerData) parent.getItemAtPosition(position);
                ROSSpinnerData.setROSDataType(mData);
            }
        });
    }

    /**
     * Fills the widgets from saved history 400 ms after the view is set up, rather than
     * synchronously. The Handler is created on the calling thread's looper, which here is the main
     * thread, so the runnable may safely touch views.
     */
    private void populateROSData() {
        (new Handler()).postDelayed(new Runnable() {

            public void run() {
                setSpinnersData();
                // Each text field is set only when ROSDataModel.isValidFieldData accepts the
                // stored value. Otherwise the field keeps whatever initUIControls left in it. The
                // history record is looked up again for every check and every assignment.
                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).previousHistory))
                    mPreviousHistoryEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).previousHistory);

                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).location))
                    mLocationEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).location);

                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).durationUnit))
                    mDurationEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).durationUnit);

                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).onset))
                    mOnSetEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).onset);

                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).precipitatedBy))
                    mPrecipitatedByEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).precipitatedBy);

                if (ROSDataModel.getInstance().isValidFieldData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).associatedWith))
                    mAssociatedWithEt.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).associatedWith);
            }
        }, 400);
    }

    /**
     * Shows each saved choice by writing its title into the picker's text. It does not move the
     * adapter's selection, so the picker's list position is unaffected.
     */
    private void setSpinnersData() {

        // A saved choice is applied only when isValidChildData accepts it. Its title is read
        // directly afterward, so that check is what guards against reading a missing value.
        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).duration))
            mDurationSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).duration.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).status))
            mStatusSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).status.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).severity))
            mSeveritySpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).severity.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).pattern))
            mPatternSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).pattern.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).course))
            mCourseSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).course.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).radiation))
            mRadiationSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).radiation.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).frequency))
            mFrequencySpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).frequency.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).context))
            mContextSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).context.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).character))
            mCharacterSpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).character.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).aggravatedBy))
            mAggrevatedBySpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).aggravatedBy.title);

        if (ROSDataModel.getInstance().isValidChildData(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).relievedBy))
            mRelievedBySpinner.setText(ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).relievedBy.title);

    }

    /**
     * Sets the title bar to the child's formatted title. This requires mSelectedROSChild to have
     * come from the arguments.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(TextUtils.getFormatText(mSelectedROSChild.title));
    }

    /**
     * Hides the title-bar subtitle set in onStart before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        this.hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Hides the Done button while the soft keyboard is shown and restores it when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isShow) {
        if (isShow) {
            ((AQuery) mAQuery.id(R.id.btnRosDone)).gone();
        } else {
            ((AQuery) mAQuery.id(R.id.btnRosDone)).visible();
        }
    }

    /**
     * Copies the form back into ROSDataModel. Text fields go through getText() + "", so an empty
     * field is stored as an empty string, not null. Picker fields are taken from ROSDataModel's
     * own current values, not from the spinner widgets.
     */
    private void updateData() {
        // Chooses between building a fresh history record and editing the existing one in place,
        // depending on isValidRChildHistoryData for this child and parent index.
        if (!ROSDataModel.getInstance().isValidRChildHistoryData(mSelectedROSChild, parentPosition)) {
            // New record path: every field is filled here, and the record is then attached to the
            // child at parentPosition and childPosition.
            ROSData.ROSHistoryData mChildData = new ROSData.ROSHistoryData();
            //No valid previous value
            mChildData.previousHistory = mPreviousHistoryEt.getText() + "";
            mChildData.location = mLocationEt.getText() + "";
            mChildData.durationUnit = mDurationEt.getText() + "";
            mChildData.onset = mOnSetEt.getText() + "";
            mChildData.precipitatedBy = mPrecipitatedByEt.getText() + "";
            mChildData.associatedWith = mAssociatedWithEt.getText() + "";

            // The eleven picker values come from ROSDataModel's current fields. The spinner text
            // set by setSpinnersData is not read back. Note that aggravatedBy on the record comes
            // from the model field spelled aggrevatedBy.
            mChildData.duration = ROSDataModel.getInstance().duration;
            mChildData.status = ROSDataModel.getInstance().status;
            mChildData.severity = ROSDataModel.getInstance().severity;
            mChildData.pattern = ROSDataModel.getInstance().pattern;
            mChildData.course = ROSDataModel.getInstance().course;
            mChildData.radiation = ROSDataModel.getInstance().radiation;
            mChildData.frequency = ROSDataModel.getInstance().frequency;
            mChildData.context = ROSDataModel.getInstance().context;
            mChildData.character = ROSDataModel.getInstance().character;
            mChildData.aggravatedBy = ROSDataModel.getInstance().aggrevatedBy;
            mChildData.relievedBy = ROSDataModel.getInstance().relievedBy;

            // Attaching the record through both indexes means childPosition must match the child
            // passed in. Otherwise the history lands on a different entry than getHistoryData
            // later finds.
            ROSDataModel.getInstance().response.data.dataList.get(parentPosition).childList.get(childPosition).childHistoryData = mChildData;
        } else {
            //Previous value exist
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).previousHistory = mPreviousHistoryEt.getText() + "";
            // Existing record path: each field is written into the record that getHistoryData
            // returns. Because it is the same object each time, the assignments change the stored
            // history directly.
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).location = mLocationEt.getText() + "";
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).durationUnit = mDurationEt.getText() + "";
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).onset = mOnSetEt.getText() + "";
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).precipitatedBy = mPrecipitatedByEt.getText() + "";
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).associatedWith = mAssociatedWithEt.getText() + "";

            // The picker values are written from the model exactly as in the new-record branch.
            // Both branches therefore leave the record in the same state for the same input.
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).duration =
                    ROSDataModel.getInstance().duration;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).status =
                    ROSDataModel.getInstance().status;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).severity =
                    ROSDataModel.getInstance().severity;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).pattern =
                    ROSDataModel.getInstance().pattern;
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).course =
                    ROSDataModel.getInstance().course;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).radiation =
                    ROSDataModel.getInstance().radiation;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).frequency =
                    ROSDataModel.getInstance().frequency;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).context =
                    ROSDataModel.getInstance().context;

            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).character =
                    ROSDataModel.getInstance().character;
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).aggravatedBy =
                    ROSDataModel.getInstance().aggrevatedBy;
            ROSDataModel.getInstance().getHistoryData(mSelectedROSChild, parentPosition).relievedBy =
                    ROSDataModel.getInstance().relievedBy;
        }

    }

    /**
     * An adapter that shows ROSSpinnerData entries by their item's title. The closed picker view
     * and the drop-down rows use separate layouts.
     */
    private class CaseSpinnerAdapter extends ArrayAdapter<ROSSpinnerData> {

        private ArrayList<ROSSpinnerData> mObjects;
        private int mResourceId;

        /**
         * The same list object goes to the superclass and into mObjects, so getCount from
         * ArrayAdapter and the getItem override below agree.
         */
        public CaseSpinnerAdapter(int textViewResourceId, ArrayList<ROSSpinnerData> mObjects) {
            super(AddROSFormFragment.this.getActivity(), textViewResourceId, mObjects);
            this.mObjects = mObjects;
            mResourceId = textViewResourceId;
        }

        /**
         * Renders the closed picker with the layout passed in,
         * android.R.layout.simple_spinner_item, reusing convertView when one is supplied.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                LayoutInflater vi = LayoutUtil.getLayoutInflater(AddROSFormFragment.this.getActivity());
                mView = vi.inflate(mResourceId, parent, false);
            }
            TextView mTextView = (TextView) mView.findViewById(android.R.id.text1);
            // The title comes from ROSSpinnerData.getTitle applied to the wrapped ROSFormItem.
            // Padding is 15 px horizontally and 30 px vertically.
            mTextView.setText(ROSSpinnerData.getTitle(this.getItem(position).item));
            mTextView.setPadding(15, 30, 15, 30);

            return mView;
        }

        /**
         * Reads straight from the list held here, which is the list the picker's click listener
         * casts back to ROSSpinnerData.
         */
        @Override
        public ROSSpinnerData getItem(int position) {
            return mObjects.get(position);
        }

        /**
         * Drop-down rows are inflated from R.layout.spinner_item and write into its tvTitle view,
         * not into android.R.id.text1.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            if (mView == null) {
                LayoutInflater vi = LayoutUtil.getLayoutInflater(AddROSFormFragment.this.getActivity());
                mView = vi.inflate(R.layout.spinner_item, parent, false);
            }
            String mTitle = ROSSpinnerData.getTitle(this.getItem(position).item);
            // When the title is null, the row's text and colour are left untouched. When there is
            // a title, it is shown in black.
            if (mTitle != null) {
                TextView mTextView = (TextView) mView.findViewById(R.id.tvTitle);
                mTextView.setTextColor(Color.BLACK);
                mTextView.setText(mTitle);
            }

            return mView;
        }
    }

    /**
     * Called from onCreate after the arguments are unpacked. Its body is empty, so it has no
     * effect. Saved values reach the widgets through populateROSData and setSpinnersData instead.
     */
    private void populatePreviousData() {

    }

}
