/*
 * Shows, in a near full-screen dialog, the education list already held by the SearchEducationModel
 * singleton, for example as stored by RecommendedFragment's callback, so the user can tick
 * entries. Checkbox wiring is delegated to SuggestedCheckBoxUtil, which calls back through
 * mSuggestedStatus to enable Save while an id is selected and to tick every entry on select-all.
 * Lists longer than five are cut to five entries plus a "show more" row until that row is tapped.
 * Save notifies the listener set with setEducationSelectedListener and closes; Cancel just closes.
 */
package fragments.CCM.Interventions.education;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.Interventions.models.SearchEducation;
import fragments.CCM.Interventions.models.SearchEducationModel;

import java.util.ArrayList;
import java.util.List;

import listener.OnEducationSelectedListener;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.LayoutUtil;
import util.utilities.SuggestedCheckBoxUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class SystemSuggestedEducationDialogFragment extends DialogFragmentBase implements View.OnClickListener {
    /**
     * Entries shown before expanding; the row at position SHOW_LIMIT becomes the "show more" row.
     */
    private final int SHOW_LIMIT = 5;
    private final static String SEARCH_EDUCATION = "Search Education";
    private final static String NO_RECOMMENDED_EDU = "No Recommended Education Found";

    private Button cancelButton;
    private static final String KEY_EDUCATION = "keySelectedEducation";
    /**
     * One static instance is shared by every caller; each newInstance call gives it fresh, empty
     * arguments.
     */
    private static SystemSuggestedEducationDialogFragment fragmentInstance;
    private TextView tvSelectedEducation;
    private AQuery mAQuery;
    private RecyclerView mSuggestedEducationList;
    private OnEducationSelectedListener mOnEducationSelectedListener;
    private EducationRecyclerAdapter mListAdapter;

    /**
     * Callbacks from SuggestedCheckBoxUtil. onIdSelected keeps Save enabled only while something
     * is selected. onAllChecked(true) adds the id of every entry in the full data list, including
     * entries hidden behind "show more"; with either value it rebinds all rows so the checkboxes
     * match.
     */
    private SuggestedCheckBoxUtil.SuggestedIdStatus mSuggestedStatus = new SuggestedCheckBoxUtil.SuggestedIdStatus() {
        @Override
        public void onIdSelected(boolean isSelected) {
            mAQuery.id(R.id.btnSave).enabled(isSelected);
        }

        @Override
        public void onAllChecked(boolean value) {

            if (mListAdapter != null) {
                if (value) {
                    for (SearchEducation problem : mListAdapter.dataList) {
                        SuggestedCheckBoxUtil.addIdToList(problem.id);
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * If no listener is set before Save is tapped, Save only closes the dialog.
     */
    public void setEducationSelectedListener(OnEducationSelectedListener educationSelectedListener) {
        mOnEducationSelectedListener = educationSelectedListener;
    }

    public static SystemSuggestedEducationDialogFragment newInstance() {
        if (fragmentInstance == null) {
            fragmentInstance = new SystemSuggestedEducationDialogFragment();
        }
        Bundle mBundle = new Bundle();
        fragmentInstance.setArguments(mBundle);
        return fragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.suggested_education_dialog, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // No request is made here: the list is whatever the singleton holds when the view is
        // created, and invalid data shows NO_RECOMMENDED_EDU.
        setSuggestedEducationAdapter();
    }

    private void setSuggestedEducationAdapter() {
        mSuggestedEducationList.setAdapter(null);

        if (SearchEducationModel.getInstance().isValidData()) {
            mListAdapter = new EducationRecyclerAdapter(SearchEducationModel.getInstance().response.data);
            mSuggestedEducationList.setAdapter(mListAdapter);
        } else {
            Util.setListViewEmptyViewText(mAQuery, NO_RECOMMENDED_EDU);
        }

        RecyclerViewUtil.setRecyclerSetting(getActivity(), mSuggestedEducationList);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized in onStart, once the dialog and its window exist; back presses and
        // outside taps are then disabled, so only the two buttons close it.
        int dialogWidth = new ViewScaler(getActivity()).getPixelsFromPercentageOfWidth(98f);
        int dialogHeight = new ViewScaler(getActivity()).getPixelsFromPercentageOfHeight(96f);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void initViews(View rootView) {
        mAQuery = new AQuery(getActivity(), rootView);
        mSuggestedEducationList = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        tvSelectedEducation = mAQuery.id(R.id.textViewSelectedEducation).getTextView();
        cancelButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        cancelButton.setOnClickListener(this);
        getDialog().setTitle(SEARCH_EDUCATION);

        // selectedIds is a static list on SuggestedCheckBoxUtil, so ids chosen before this dialog
        // opened can enable Save at once.
        mAQuery.id(R.id.btnSave).enabled(!SuggestedCheckBoxUtil.selectedIds.isEmpty()).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEducationSelectedListener != null) {
                    // The listener receives null rather than the chosen entries; the chosen ids
                    // are left in SuggestedCheckBoxUtil.
                    mOnEducationSelectedListener.onEducationSelectedListener(null);
                }
                dismiss();
            }
        });
    }

    /**
     * Acts only while the dialog is showing, so Cancel taps after it has closed do nothing.
     */
    private void cancelDialog() {
        if (getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            cancelDialog();
        }
    }

    private class EducationRecyclerAdapter extends RecyclerView.Adapter<EducationRecyclerAdapter.EducationViewHolder> {
        /**
         * Starts false and is set to true only by the "show more" row; a new adapter starts
         * collapsed again.
         */
        private boolean showFull;
        private List<SearchEducation> dataList;

        //Constructor
        EducationRecyclerAdapter(ArrayList<SearchEducation> dataList) {
            this.dataList = dataList;
        }

        @Override
        public EducationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutUtil.getLayoutInflater(getContext()).inflate(R.layout.suggested_education_list_item, parent, false);
            return new EducationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final EducationViewHolder holder, final int position) {
            final SearchEducation education = dataList.get(position);

            TextUtils.makeTextHypeLink(holder.tvEducationTitle, TextUtils.getFormatText(education.title));
            holder.addCheckBox.setVisibility(View.GONE);
            holder.tvShowMore.setVisibility(View.GONE);
            holder.tvEducationTitle.setVisibility(View.VISIBLE);

            if (showFull)
                SuggestedCheckBoxUtil.setCheckBoxListener(holder.parentLayout, education.id, holder.addCheckBox, mSuggestedStatus, mAQuery, getItemCount());
            else {
                // Example: with 8 entries while collapsed, rows 0 to 4 get checkboxes, row 5
                // becomes "show more", and entries 6 and 7 are bound only after expanding. With
                // exactly 5 entries canShowMore is false and all five bind normally.
                if (canShowMore() && position == SHOW_LIMIT) {
                    holder.tvShowMore.setVisibility(View.VISIBLE);
                    holder.tvEducationTitle.setVisibility(View.GONE);
                    holder.addCheckBox.setVisibility(View.GONE);
                    // A tap anywhere on this row expands the list.
                    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showFull(true);
                        }
                    });
                    // Clears any checkbox listener left by an earlier binding of this recycled
                    // view, so the hidden box cannot change the selection.
                    holder.addCheckBox.setOnCheckedChangeListener(null);
                } else
                    SuggestedCheckBoxUtil.setCheckBoxListener(holder.parentLayout, education.id, holder.addCheckBox, mSuggestedStatus, mAQuery, getItemCount());

            }

            // Set on every row, including the "show more" row, where the title is hidden.
            holder.tvEducationTitle.setOnClickListener(view -> Util.openLinkIntoBrowser(getActivity(), education.link));
        }

        @Override
        public int getItemCount() {
            // Collapsed, the count is SHOW_LIMIT + 1: five entries plus the "show more" row, which
            // takes the sixth entry's position.
            if (dataList != null) {
                if (showFull) return dataList.size();
                if (canShowMore())
                    return SHOW_LIMIT + 1;
                return dataList.size();
            }
            return 0;
        }

        public boolean canShowMore() {
            return dataList.size() > SHOW_LIMIT;
        }

        /**
         * notifyDataSetChanged rebinds every row, because both the count and the kind of row at
         * position SHOW_LIMIT change.
         */
        public void showFull(boolean showFull) {
            this.showFull = showFull;
            notifyDataSetChanged();
        }

        class EducationViewHolder extends RecyclerView.ViewHolder {

            TextView tvEducationTitle, tvShowMore;
            LinearLayout parentLayout;
            CheckBox addCheckBox;

            EducationViewHolder(View v) {
                super(v);
                tvEducationTitle = v.findViewById(R.id.tvEducationTitle);
                parentLayout = v.findViewById(R.id.parentLayout);
                addCheckBox = SuggestedCheckBoxUtil.getSuggestedCheckbox(v);
                tvShowMore = v.findViewById(R.id.tvShowMore);
            }
        }
    }
}
