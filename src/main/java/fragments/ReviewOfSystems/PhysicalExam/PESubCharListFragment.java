/*
 * Shows the sub-characteristics of one characteristic, passed in through the fragment arguments,
 * as a checkable list with a search box that filters rows by name. Checking the row named "normal"
 * unchecks every other row, and checking any other row unchecks "normal"; each checked row can
 * open a comments dialog. On start, a stored value of "normal" re-checks only that row. On pause,
 * the adapter's checks are written back into the characteristic's value and isNormal flag. The
 * adapter edits the CharacteristicsItem objects in place, so a filtered list and the full list
 * share the same item state.
 */
package fragments.ReviewOfSystems.PhysicalExam;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.ReviewOfSystems.PhysicalExam.model.CharacteristicsItem;
import fragments.ReviewOfSystems.PhysicalExam.model.PEDataModel;

import interfaces.DialogCommentListener;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PESubCharListFragment extends BaseFragment {

    private static final String SUB_SYSTEM_POS_KEY = "SubSystemPositionPassKey";
    /**
     * Bundle key under which newInstance stores the characteristic as a Serializable and onCreate
     * reads it back.
     */
    private static final String SYSTEM_TYPE_KEY = "systemTypePrefKey";

    private PEListAdapter mListAdapter;
    private ListView reviewDataListView;
    private PatientReviewService mPatientReviewService;
    private CharacteristicsItem mSelectSubChar;
    private AutoCompleteTextView mAutoCompleteTextView;


    public static PESubCharListFragment newInstance(CharacteristicsItem selectSubSystem) {
        PESubCharListFragment fragment = new PESubCharListFragment();
        Bundle args = new Bundle();
        args.putSerializable(SYSTEM_TYPE_KEY, selectSubSystem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());
        if (getArguments() != null) {
            // Stays null when no arguments were set, and onStart and onPause then dereference it,
            // so the fragment must be created through newInstance.
            mSelectSubChar = (CharacteristicsItem) getArguments().getSerializable(SYSTEM_TYPE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pe_char_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        if (mSelectSubChar != null)
            mAQuery.id(R.id.tvCategoryHeader).text(mSelectSubChar.name);

        mAQuery.id(R.id.llBottomButtons).visible();
        mAQuery.id(R.id.btnCancel).gone();
        // The Done button only pops the back stack; the selections are stored by onPause, which
        // runs as the fragment leaves.
        mAQuery.id(R.id.btnSave).text("Done").clicked(view1 -> popupBack());

        reviewDataListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The adapter is only created when the characteristic has valid sub-characteristic data;
        // otherwise mListAdapter stays null and both onStart and onPause skip their work.
        if (PEDataModel.getInstance().isValidSubCharData(mSelectSubChar)) {

            setListAdapter(mSelectSubChar.subCharacteristics);
        }

        mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders,
                "Search Sub-Characteristics",
                false);

        mAutoCompleteTextView.setOnEditorActionListener((v, actionId, event) -> {
            // A done or search style action only hides the keyboard and consumes the event; any
            // other action returns false so default handling continues.
            if (KeyBoardUtil.getEditorValidate(actionId)) {
                Util.hideKeyboard(mAutoCompleteTextView);
                return true;
            }
            return false;
        });

        mAutoCompleteTextView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable charSequence) {
                // Non-empty text shows a filtered list, and clearing the box rebuilds the adapter
                // over the full sub-characteristic list.
                if (charSequence.length() > 0)
                    updateAdapterOnText(charSequence.toString());
                else
                    setListAdapter(mSelectSubChar.subCharacteristics);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated and again on every return to this fragment, so a stored
        // "normal" value resets the checks to the "normal" row alone each time.
        if (TextUtils.getValidText(mSelectSubChar.value).equalsIgnoreCase("normal") && mListAdapter != null) {
            mListAdapter.setNormalOnly();
        }
    }

    @Override
    public void onPause() {
        if (mListAdapter != null) {
            // Reads from whatever list the adapter currently holds, which after a search is the
            // filtered list.
            String savedOption = mListAdapter.getNormalValue();
            mSelectSubChar.value = TextUtils.getValidText(savedOption);
            // isNormal is true only for the exact value "normal", ignoring case; for example, a
            // single checked row named "Pale" gives value "abnormal" and isNormal false, and no
            // checked row gives an empty value and false.
            mSelectSubChar.isNormal = TextUtils.isValidValues(mSelectSubChar.value)
                    && mSelectSubChar.value.equalsIgnoreCase("normal");
        }
        super.onPause();
    }

    /**
     * This method is help to separate matching string from main data list.
     *
     * @param searchStrings main search data.
     */
    private void updateAdapterOnText(String searchStrings) {

        // Matching is a case-insensitive substring test, so the search "ear" keeps both "Clear"
        // and "Ear".
        String search = searchStrings.toLowerCase();

        ArrayList<CharacteristicsItem> tempList = new ArrayList<>();

        for (CharacteristicsItem systemItem : mSelectSubChar.subCharacteristics) {
            String dataString = systemItem.name.toLowerCase();
            if (dataString.contains(search) ||
                    dataString.equalsIgnoreCase(search)) {
                tempList.add(systemItem);
            }
        }
        // A new adapter is built on every text change, holding references to the same items, so
        // checks made while filtering change the full list too.
        setListAdapter(tempList);
    }

    /**
     * Set a adapter to activity listview.
     *
     * @param subItemList items to show in the list.
     */
    private void setListAdapter(ArrayList<CharacteristicsItem> subItemList) {
        // Detaches the old adapter before attaching the new one, so the list view drops views
        // bound to the previous adapter.
        reviewDataListView.setAdapter(null);
        mListAdapter = new PEListAdapter(getActivity(), subItemList);
        reviewDataListView.setAdapter(mListAdapter);
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {

        // Hides the bottom Done bar while the soft keyboard is shown and restores it when the
        // keyboard closes.
        if (isVisible) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }

    }

    /**
     * This class is help to display characteristics items on Physical exam view.
     */
    private class PEListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<CharacteristicsItem> dataList;

        PEListAdapter(Context context, ArrayList<CharacteristicsItem> innerList) {
            mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = innerList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CharacteristicsItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView;
            ListRowViewHolder holder;
            final CharacteristicsItem systemItem = getItem(position);

            // Inflates a row and caches its child views only when there is no recycled view;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {

                holder = new ListRowViewHolder();
                rowView = mInflater.inflate(R.layout.pe_sub_chara_list_item, parent, false);

                holder.itemTitleTextView = ListItemUtil.getTV(rowView, R.id.peSystemNameTextView);
                holder.itemCommentsView = ListItemUtil.getImgV(rowView, R.id.commentsImageView);
                holder.itemNormalRB = ListItemUtil.getCheckBox(rowView, R.id.itemCheckBox);

                // Cache the holder object within the rowView object
                rowView.setTag(holder);

            } else {
                rowView = convertView;
                holder = (ListRowViewHolder) rowView.getTag();
            }

            holder.itemTitleTextView.setText(TextUtils.makeFirstLetterCapital(systemItem.name));

            // Removes the old listener before setChecked, because a recycled row still carries the
            // listener of the item it showed before, and setChecked would fire it against that
            // item.
            holder.itemNormalRB.setOnCheckedChangeListener(null);
            holder.itemNormalRB.setChecked(systemItem.isNormal);

            // Resets the icon and click handler to the disabled state first, because a recycled
            // row may still hold the enabled state of another item.
            holder.itemCommentsView.setImageResource(R.drawable.ic_item_comment_disable);
            holder.itemCommentsView.setOnClickListener(null);

            if (systemItem.isNormal) {
                holder.itemCommentsView.setImageResource(R.drawable.ic_item_comment);
                // The dialog writes the entered text straight into this item's comments field;
                // only checked rows get the enabled icon and handler.
                holder.itemCommentsView.setOnClickListener(view -> DialogUtil.showCommentsDialog(getActivity(),
                        "Comments", "Enter some text", systemItem.comments, false, new DialogCommentListener() {
                            @Override
                            public void updatedComments(String comment) {
                                systemItem.comments = comment;
                            }
                        }));
            }

            // Unchecking only clears this item's flag; checking also applies the rule that
            // "normal" and any other row are mutually exclusive.
            holder.itemNormalRB.setOnCheckedChangeListener((buttonView, isChecked) -> {

                systemItem.isNormal = isChecked;

                if (isChecked) {

                    if (!systemItem.name.equalsIgnoreCase("normal")) {
                        // Checking a non-normal row clears the shared model's abnormal system,
                        // then unchecks the first row named "normal" in this adapter's list.
                        PEDataModel.getInstance().setSystemAbnormal(null);
                        for (CharacteristicsItem item : dataList) {
                            if (item.name.equalsIgnoreCase("normal")) {
                                item.isNormal = false;
                                break;
                            }
                        }

                    } else {
                        systemItem.isNormal = true;
                        // Checking the "normal" row unchecks every other row in this adapter's
                        // list.
                        for (CharacteristicsItem item : dataList) {
                            if (!item.name.equalsIgnoreCase("normal")) {
                                item.isNormal = false;
                            }
                        }
                    }
                }
                // Redraws every row, because the checks above may have changed rows other than the
                // one clicked.
                notifyDataSetChanged();
            });
            return rowView;
        }

        void setNormalOnly() {
            // Each row is checked exactly when its name is "normal", ignoring case; all others are
            // unchecked.
            for (CharacteristicsItem item : dataList) {
                item.isNormal = item.name.equalsIgnoreCase("normal");
            }
            notifyDataSetChanged();
        }

        String getNormalValue() {
            // Returns "normal" as soon as a checked row named "normal" is met, "abnormal" if only
            // other rows are checked, and an empty string if none is checked; for example [Normal
            // unchecked, Pale checked] gives "abnormal", while [Pale checked, Normal checked]
            // gives "normal" because the loop breaks on the later "normal" row.
            String savedOption = "";

            for (CharacteristicsItem item : dataList) {
                if (item.name.equalsIgnoreCase("normal") && item.isNormal) {
                    savedOption = "normal";
                    break;
                } else if (item.isNormal) {
                    savedOption = "abnormal";
                }
            }
            return savedOption;
        }
    }

    /* class for holding the values for ListView */
    private class ListRowViewHolder {
        ImageView itemCommentsView;
        CheckBox itemNormalRB;
        TextView itemTitleTextView;
    }
}
