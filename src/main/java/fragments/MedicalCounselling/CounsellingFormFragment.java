/*
 * Shows an editable counselling form for one entry, chosen by index, of the shared
 * CounsellingDataModel singleton, and writes each user change straight back into that entry. The
 * entry holds notes, a set of radio options with "1"/"0" selection flags, and a list of
 * recommended educations. onViewCreated builds the UI from the model, and the radio buttons, the
 * education dialog and the long-click remove menu then change the model in place. Each such change
 * rebuilds the on-screen list. The Done button copies the notes into the entry before leaving, and
 * onStart sets up the title-bar button that opens the entry's recommendation HTML.
 */
package fragments.MedicalCounselling;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.Interventions.fragments.EducationSelectionDialogFragment;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.MedicalCounselling.models.CounsellingDataModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.List;

import listener.OnEducationSelectedListener;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.FlowLayoutUtil;
import util.utilities.LayoutUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.recyclerViewUtil.OnItemClickListener;
import util.utilities.recyclerViewUtil.OnItemLongClickListener;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class CounsellingFormFragment extends CCMWizardBaseFragment {
    /**
     * Bundle key under which newInstance stores the index and onCreate reads it back.
     */
    private static final String KEY_COUNSELING_INDEX = "keyCounselingIndex";
    private EditText mCommentET;
    /**
     * Toast text shown when the add-education button is tapped before any radio option is checked.
     */
    private String SELECTION_MSG = "Please select recommendation first.";
    private RecyclerView mEducationRecyclerView;
    private RadioGroup mCounsellingRadioGroup;
    /**
     * Index into CounsellingDataModel response.data of the entry this form edits; it stays 0 when
     * the fragment has no arguments.
     */
    private int mSelectedIndex = 0;

    /**
     * Passes the index through fragment arguments rather than a constructor parameter, because
     * Android keeps arguments when it recreates the fragment and can then restore mSelectedIndex
     * in onCreate.
     */
    public static CounsellingFormFragment newInstance(final int selectedIndex) {
        final CounsellingFormFragment fragment = new CounsellingFormFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_COUNSELING_INDEX, selectedIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited selected-patient field from the app-wide AppData singleton before
        // any view is built.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mSelectedIndex = getArguments().getInt(KEY_COUNSELING_INDEX);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the shared speech helper that onStart turned on for the notes field through
        // enableSpeechView.
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_counselling_form, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must be created before initializeCounsellingFormUI, since every view lookup in
        // that method and in later handlers goes through it.
        mAQuery = new AQuery(getActivity(), view);
        initializeCounsellingFormUI();
        mAQuery.id(R.id.addPlusEducation).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RadioGroup reports -1 when nothing is checked, so a positive id means the user
                // has picked one of the four options; educations can only be added after that.
                boolean isValid = mCounsellingRadioGroup.getCheckedRadioButtonId() > 0;
                if (isValid) {
                    showEducationDialog(null);
                } else {
                    ToastUtil.getInstance().showToastMsg(getActivity(), SELECTION_MSG);
                }
            }
        });

        // Notes are saved into the model first, so the entry already holds the latest text when
        // onCustomBackPress leaves the form.
        mAQuery.id(R.id.btnCounsellingDone).clicked(view1 -> {
            updateDataModel();
            onCustomBackPress();
        });
    }


    private void initializeCounsellingFormUI() {
        mEducationRecyclerView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
        // Sets an empty empty-view text, so an entry with no educations shows a blank area instead
        // of a message.
        Util.setListViewEmptyViewText(mAQuery, "");
        mCommentET = Util.getFloatingLabelCommentInput(mAQuery, "Notes", R.id.etCounsellingNotes, false);
        mCounsellingRadioGroup = ((RadioGroup) mAQuery.id(R.id.counsellingRadioGroup).getView());

        // Each of the four radio buttons sends its CounsellingUtil option id to
        // updateSelectedOption, which records the choice in the current entry.
        mAQuery.id(R.id.radProvided).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedOption(CounsellingUtil.OPTION_PROVIDED);
            }
        });
        mAQuery.id(R.id.radNotProvided).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedOption(CounsellingUtil.OPTION_NOT_PROVIDED);
            }
        });
        mAQuery.id(R.id.radNotRequired).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedOption(CounsellingUtil.OPTION_NOT_REQUIRED);
            }
        });
        mAQuery.id(R.id.radNotApplicable).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedOption(CounsellingUtil.OPTION_NOT_APPLICABLE);
            }
        });

        // Restores the saved state of the current entry: its notes, its education list when it has
        // any, and the first radio option whose isSelected flag is "1".
        if (CounsellingDataModel.getInstance().isValidData()) {
            if (CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).notes != null) {
                mCommentET.setText(CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).notes);
            }
            if (CounsellingDataModel.getInstance().isValidEducation(mSelectedIndex)) {
                setAddEducationAdapter();
            }
            if (CounsellingDataModel.getInstance().isValidRadioOptions(CounsellingDataModel.getInstance().response.data.get(mSelectedIndex))) {
                for (CounsellingDataModel.FormOptions option : CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions) {
                    if (option.isSelected.equalsIgnoreCase("1")) {
                        //fill data like title, value etc.
                        CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).formOptionValue = option.title;
                        // The model is updated first and the RadioGroup checked after it, so the
                        // visible button matches the stored option. The break stops at the first
                        // flagged option.
                        updateSelectedOption(option.id);
                        selectRadioGroup(option.id);
                        break;
                    }
                }
            }
        }
    }

    //update radiogroup
    private void selectRadioGroup(final String value) {
        // Maps an option id, ignoring case, to its RadioButton. An id that matches none of the
        // four constants leaves the group unchanged.
        if (value.equalsIgnoreCase(CounsellingUtil.OPTION_PROVIDED)) {
            mCounsellingRadioGroup.check(R.id.radProvided);
        } else if (value.equalsIgnoreCase(CounsellingUtil.OPTION_NOT_PROVIDED)) {
            mCounsellingRadioGroup.check(R.id.radNotProvided);
        } else if (value.equalsIgnoreCase(CounsellingUtil.OPTION_NOT_REQUIRED)) {
            mCounsellingRadioGroup.check(R.id.radNotRequired);
        } else if (value.equalsIgnoreCase(CounsellingUtil.OPTION_NOT_APPLICABLE)) {
            mCounsellingRadioGroup.check(R.id.radNotApplicable);
        }
    }

    /**
     * formOptionValue holds the option recorded for the entry. Tapping an option equal to that
     * value clears the group, empties the value and resets every flag to "0". Any other value is
     * stored, and updateRadioOption sets its flag to "1" and all the others to "0". Nothing
     * changes when the model has no valid data.
     */
    private void updateSelectedOption(final String value) {
        if (CounsellingDataModel.getInstance().isValidData()) {
            if (value.equalsIgnoreCase(CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).formOptionValue)) {
                mCounsellingRadioGroup.clearCheck();
                CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).formOptionValue = "";
                clearAllCheckBoxes();
                updateRadioOption(value);
            } else {
                CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).formOptionValue = value;
                updateRadioOption(value);
            }
        }

    }

    /**
     * Update the model class
     */
    private void updateDataModel() {
        // Notes go only into the entry at mSelectedIndex when the model holds valid data. The "" +
        // prefix turns the EditText's Editable into a String before TextUtils formats it.
        if (!CounsellingDataModel.getInstance().isValidData()) {
            CounsellingDataModel.CounselingData saveData = new CounsellingDataModel.CounselingData();
            saveData.notes = TextUtils.getFormatText("" + mCommentET.getText());
        } else {
            CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).notes = TextUtils.getFormatText("" + mCommentET.getText());
        }

    }


    private void showEducationDialog(final SearchEducation searchEducation) {
        // The current index goes to the dialog together with the search item (null for a fresh
        // add).
        final EducationSelectionDialogFragment dialogFragment = EducationSelectionDialogFragment.newInstance(searchEducation, true, mSelectedIndex);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "EducationSelectionDialogFragment");
        // The listener is attached right after show(). Both callbacks hand keyboard events back to
        // this fragment and show the Done button again. A selection also rebuilds the list from
        // the entry's recommendedEducations.
        dialogFragment.setEducationSelectedListener(new OnEducationSelectedListener() {
            @Override
            public void onEducationSelectedListener(SearchEducation education) {
                setAddEducationAdapter();
                KeyBoardUtil.setKayBoardCallBackListener(CounsellingFormFragment.this);
                mAQuery.id(R.id.btnCounsellingDone).visible();

            }

            @Override
            public void dialogCanceled() {
                KeyBoardUtil.setKayBoardCallBackListener(CounsellingFormFragment.this);
                // Hides the keyboard when the dialog is cancelled, because the dialog closing does
                // not do so on this path.
                KeyBoardUtil.hideKeyboard(mCommentET);
                mAQuery.id(R.id.btnCounsellingDone).visible();
            }
        });
    }

    /**
     * Marks as "1" each option whose id equals selectedOption (ignoring case) and every other
     * option "0". For example, selecting OPTION_NOT_REQUIRED among four options leaves one flag
     * "1" and three "0". The model is unchanged unless both the data and the entry's radio options
     * pass validation.
     */
    private void updateRadioOption(final String selectedOption) {
        List<CounsellingDataModel.FormOptions> radioList = new ArrayList<>();
        if (CounsellingDataModel.getInstance().isValidData() && CounsellingDataModel.getInstance().isValidRadioOptions(mSelectedIndex)) {
            int radioSize = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.size();
            for (int i = 0; i < radioSize; i++) {
                CounsellingDataModel.FormOptions formObj = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.get(i);
                if (formObj.id.equalsIgnoreCase(selectedOption)) {
                    formObj.isSelected = "1";
                } else {
                    formObj.isSelected = "0";
                }
                CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.set(i, formObj);
            }
        }
    }

    /**
     * Resets every option flag of the current entry to "0". It is used when a tap on the recorded
     * option clears the selection.
     */
    private void clearAllCheckBoxes() {
        if (CounsellingDataModel.getInstance().isValidData()) {
            int radioSize = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.size();
            for (int i = 0; i < radioSize; i++) {
                CounsellingDataModel.FormOptions formObj = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.get(i);
                formObj.isSelected = "0";
                CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).radioOptions.set(i, formObj);
            }
        }
    }

    /**
     * Builds a new adapter over the entry's recommendedEducations list itself, not a copy, so
     * removing an item from that list changes the model and a rebuild shows it. Clearing the old
     * adapter first detaches it before the new one is set.
     */
    private void setAddEducationAdapter() {
        if (CounsellingDataModel.getInstance().isValidData() && CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).recommendedEducations != null) {
            mEducationRecyclerView.setAdapter(null);
            final AddEducationAdapter educationAdapter = new AddEducationAdapter(CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).recommendedEducations);
            mEducationRecyclerView.setAdapter(educationAdapter);
            educationAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void passItemClick(final Object itemData) {
                    final SearchEducation searchEducation = (SearchEducation) itemData;
                    // A row tap opens the education's link in a browser, and only when TextUtils
                    // accepts the link as a valid value.
                    if (searchEducation != null && TextUtils.isValidValues(searchEducation.link)) {
                        Util.openLinkIntoBrowser(getActivity(), searchEducation.link);
                    }
                }
            });

            educationAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public void passItemLongClick(final Object itemData) {
                    final SearchEducation searchEducation = (SearchEducation) itemData;
                    if (searchEducation != null) {
                        showLongClickMenu(searchEducation);
                    }
                }
            });
            RecyclerViewUtil.setRecyclerSetting(getActivity(), mEducationRecyclerView);
        }
    }

    /**
     * Long press offers a single Remove option. passClickedPosition gets an index into menuData,
     * which holds that one entry.
     */
    private void showLongClickMenu(final SearchEducation education) {
        List<String> menuData = new ArrayList<>();
        menuData.add(CounsellingUtil.REMOVE_EDUCATION);
        if (!menuData.isEmpty()) {
            DialogUtil.showOptionDialog(getActivity(), "",
                    menuData.toArray(new String[menuData.size()]), new DialogOptionCallBack() {
                        @Override
                        public void passClickedPosition(final int selected) {
                            if (menuData.get(selected).equalsIgnoreCase(CounsellingUtil.REMOVE_EDUCATION)) {
                                // List.remove(Object) drops the first element equal to this
                                // education. The adapter is then rebuilt over the shortened list.
                                CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).recommendedEducations.remove(education);
                                setAddEducationAdapter();
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Counselling Option Form");
        setTitleBarBelowButtonDrawable(R.drawable.icon_recommendation, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the recommendation screen with the entry's HTML, or an empty string when
                // the entry has none.
                final String html = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).html != null
                        ? CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).html : "";
                BaseActivity.replaceFragmentByTag(getActivity(), CounsellingRecommendationFragment.newInstance(html));

            }
        });
        setTitleBarBelowButtonText("Recommendations", null);

        // Connects speech input to the notes field. onDestroy closes the shared speech helper.
        enableSpeechView(mCommentET);
    }

    @Override
    public void onDestroyView() {
        // Both title-bar parts set up in onStart are hidden when the view goes away. onPause hides
        // only the text.
        hideTitleBarBelowTv();
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        hideTitleBarBelowTv();
        super.onPause();
    }

    @Override
    public void showHideKeyboard(boolean showHide) {
        if (showHide) {
            mAQuery.id(R.id.btnCounsellingDone).gone();
        } else {
            mAQuery.id(R.id.btnCounsellingDone).visible();
        }
    }

    /**
     * All education Adapter set in recyclerview
     */
    private class AddEducationAdapter extends RecyclerView.Adapter<AddEducationAdapter.EducationHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * The adapter itself is the click and long-click listener for every row. It reads the
         * bound SearchEducation from each row's tag and passes it to these fragment callbacks.
         */
        private OnItemLongClickListener mOnItemLongClickListener;

        private OnItemClickListener mOnItemClickListener;

        public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
            mOnItemLongClickListener = onItemLongClickListener;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The tag is set on llEducationParent in onBindViewHolder, so a view without that tag
            // is ignored.
            final SearchEducation searchEducation = (SearchEducation) v.getTag();
            if (searchEducation != null && mOnItemClickListener != null) {
                mOnItemClickListener.passItemClick(searchEducation);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            final SearchEducation searchEducation = (SearchEducation) v.getTag();
            if (searchEducation != null && mOnItemLongClickListener != null) {
                mOnItemLongClickListener.passItemLongClick(searchEducation);
                // Returning true consumes the long press only after it has been passed on.
                // Otherwise false lets normal handling continue.
                return true;
            }
            return false;
        }

        private List<SearchEducation> dataList;

        AddEducationAdapter(final List<SearchEducation> data) {
            this.dataList = data;
        }

        @Override
        public EducationHolder onCreateViewHolder(final ViewGroup parent, final int pos) {
            final View itemView = LayoutUtil.getLayoutInflater(getContext())
                    .inflate(R.layout.add_education_list_item, parent, false);
            // The item view's tag holds the holder, while its llEducationParent child carries the
            // SearchEducation. If inflation gives back no view, the holder stays null.
            EducationHolder holder = null;
            if (itemView != null) {
                holder = new EducationHolder(itemView);
                itemView.setTag(holder);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final EducationHolder holder, final int pos) {
            final SearchEducation searchEducation = dataList.get(pos);
            holder.mEducation = searchEducation;
            // The title is set only when it is non-null and non-empty. When the education has a
            // valid link, the same capitalized title is then shown as a hyperlink.
            if (searchEducation.title != null && !searchEducation.title.isEmpty()) {
                holder.tvEducationTitle.setText(TextUtils.capitalizeFirstLetterOfEachWord(searchEducation.title));
            }
            if (TextUtils.isValidValues(searchEducation.link)) {
                TextUtils.makeTextHypeLink(holder.tvEducationTitle, TextUtils.capitalizeFirstLetterOfEachWord(searchEducation.title));
            }
            // Fills the row's flow layout from the education's health conditions.
            FlowLayoutUtil.setHealthConditions(getActivity(), holder.flowLayout, searchEducation.healthConditionsList);
            holder.llEducationParent.setTag(searchEducation);
            holder.llEducationParent.setOnClickListener(this);
            holder.llEducationParent.setOnLongClickListener(this);
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared model list, so it reflects removals once
            // the adapter is rebuilt.
            return dataList.size();
        }

        /**
         * Caches the row's child views, looked up once per inflated item, together with the bound
         * education.
         */
        class EducationHolder extends RecyclerView.ViewHolder {
            TextView tvEducationTitle;
            FlowLayout flowLayout;
            SearchEducation mEducation;
            ImageView imgDelete;
            LinearLayout llEducationParent;

            EducationHolder(final View view) {
                super(view);
                tvEducationTitle = (TextView) view.findViewById(R.id.textViewEducationTitle);
                flowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
                imgDelete = (ImageView) view.findViewById(R.id.imgDeleteEducation);
                llEducationParent = (LinearLayout) view.findViewById(R.id.educationParent);
            }

        }
    }

}
