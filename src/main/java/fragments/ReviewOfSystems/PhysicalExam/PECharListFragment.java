/*
 * Shows the characteristics of one physical-exam system or sub-system held in the PEDataModel
 * singleton, chosen by the TYPE argument together with the model's systemPosition and
 * subSystemPosition. Each row can be marked normal or abnormal and given comments, and text typed
 * in the search box filters the rows by rebuilding the adapter over a new list that holds the same
 * item objects. Tapping a row with a nonzero childCount records charPosition in the model. It then
 * opens PESubCharListFragment at once if sub-characteristics are already loaded, or else fetches
 * them through PatientReviewService and appends them to the model before opening it. On pause the
 * adapter's overall normal and contained-data flags are written back onto the selected item.
 */
package fragments.ReviewOfSystems.PhysicalExam;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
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
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamSubSystemModel;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;

import interfaces.DialogCommentListener;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class PECharListFragment extends BaseFragment {

    /**
     * The system or sub-system item taken from PEDataModel's systemList, so changes to its flags
     * and characteristics land directly in the shared model.
     */
    private SystemItem                 mSelectedChar;
    private PhysicalExamUtil.TYPE      mSelectedType;
    private AutoCompleteTextView       mAutoCompleteTextView;
    /**
     * Bundle key under which newInstance stores the TYPE argument read back in onCreate.
     */
    private static final String        SYSTEM_TYPE_KEY = "systemTypePrefKey";
    private ListView                   reviewDataListView;
    private PEListAdapter              mListAdapter;
    private PatientReviewService       mPatientReviewService;

    /**
     * Only the TYPE is passed; the item itself is found in onCreate from PEDataModel positions, so
     * systemPosition (and subSystemPosition for SUB_SYSTEM) must be set before this fragment is
     * created.
     */
    public static PECharListFragment newInstance(PhysicalExamUtil.TYPE systemType) {
        PECharListFragment familyHistoryViewFragment = new PECharListFragment();
        Bundle selectedMenusBundle = new Bundle();
        selectedMenusBundle.putSerializable(SYSTEM_TYPE_KEY, systemType);
        familyHistoryViewFragment.setArguments(selectedMenusBundle);
        return familyHistoryViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());

        // When arguments are missing or the type is neither SYSTEM nor SUB_SYSTEM, mSelectedChar
        // stays null and the header text is left unset.
        if (getArguments() != null) {
            mSelectedType = (PhysicalExamUtil.TYPE) getArguments().getSerializable(SYSTEM_TYPE_KEY);
            if (mSelectedType != null) {
                if (mSelectedType.equals(PhysicalExamUtil.TYPE.SYSTEM)) {
                    mSelectedChar = PEDataModel.getInstance().systemList.get(PEDataModel.getInstance().systemPosition);
                }
                else if (mSelectedType.equals(PhysicalExamUtil.TYPE.SUB_SYSTEM)) {
                    mSelectedChar = PEDataModel.getInstance().systemList.get(PEDataModel.getInstance().systemPosition).subSystems
                            .get(PEDataModel.getInstance().subSystemPosition);
                }
            }
        }

    }


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pe_char_layout, container, false);
    }

    @Override public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        if (mSelectedChar != null) {
            mAQuery.id(R.id.tvCategoryHeader).text(mSelectedChar.name);
        }
        mAQuery.id(R.id.topNormalTextView).visible();
        mAQuery.id(R.id.topAbNormalTextView).visible();

        // The empty-view text starts blank, so an empty filter result shows an empty list with no
        // message.
        reviewDataListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        // The adapter is created only when the model accepts the item's characteristic data;
        // otherwise mListAdapter stays null and onPause skips its write-back.
        if (PEDataModel.getInstance().isValidCharData(mSelectedChar)) {
            setListAdapter(mSelectedChar.characteristics);
        }

        mAutoCompleteTextView = AutoCompleteUtil
                .getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search characteristics", false);
        // When KeyBoardUtil accepts the action id, the keyboard is hidden and the event is
        // consumed; returning false leaves other actions to default handling.
        mAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (KeyBoardUtil.getEditorValidate(actionId)) {
                    Util.hideKeyboard(mAutoCompleteTextView);
                    return true;
                }
                return false;
            }
        });
        // Every edit rebuilds the adapter: non-empty text filters the list, and clearing the box
        // restores the full characteristics list.
        mAutoCompleteTextView.addTextChangedListener(new InputTextWatcher() {
            @Override public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    updateAdapterOnText(editable.toString());
                }
                else {
                    setListAdapter(mSelectedChar.characteristics);
                }
            }
        });
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {

        // mListAdapter is whichever adapter was built last, so after filtering these flags are
        // computed from the visible rows only.
        if (mListAdapter != null) {
            /*
             * Item Normal Value:
             *   OtherTypes like SUB_SYSTEM and ...
             *      set From adapter values
             *   SystemType
             *      take old values and check with isNormal param from mListAdapter.getNormalValue()
             */
            if (!mSelectedType.equals(PhysicalExamUtil.TYPE.SYSTEM)) {
                // For sub-systems and other non-SYSTEM types, isNormal is replaced outright by the
                // adapter result.
                mSelectedChar.isNormal = mListAdapter.getNormalValue();
            }
            else {
                // For a SYSTEM the result is OR-ed with the old flag, so a system already marked
                // normal keeps isNormal true even if a row is now abnormal.
                mSelectedChar.isNormal = mListAdapter.getNormalValue() || mSelectedChar.isNormal;
            }

            // Item contained data
            mSelectedChar.isContainedData = mListAdapter.getContainedData();
        }
        super.onPause();
    }

    /**
     * Filters case-insensitively by substring. For example, "EDE" is lowered to "ede" and keeps an
     * item named "Pedal edema"; if nothing matches, an empty adapter is set.
     */
    private void updateAdapterOnText(String text) {
        text = text.toLowerCase();
        ArrayList<CharacteristicsItem> mTempList = new ArrayList<>();

        // The filtered list holds the same CharacteristicsItem objects, so marking a filtered row
        // updates the model item too.
        for (CharacteristicsItem reviewOfSystem : mSelectedChar.characteristics) {
            String matching_str = reviewOfSystem.name.toLowerCase();
            if (matching_str.contains(text) || matching_str.equalsIgnoreCase(text)) {
                mTempList.add(reviewOfSystem);
            }
        }

        setListAdapter(mTempList);
    }

    /**
     * A fresh adapter is built for every list and replaces mListAdapter, which onPause later
     * reads.
     */
    private void setListAdapter(ArrayList<CharacteristicsItem> characteristics) {
        reviewDataListView.setAdapter(null);
        mListAdapter = new PEListAdapter(getActivity(), characteristics);
        reviewDataListView.setAdapter(mListAdapter);
    }


    /**
     * position indexes the full characteristics list, not the adapter. Items that already have
     * sub-characteristics open immediately; otherwise the sub-system model is cleared and a
     * request for charId is sent, with the reply routed by method name to apiSubSystemCallBack.
     */
    private void performChildService(String charId, int position) {
        CharacteristicsItem item = mSelectedChar.characteristics.get(position);
        if (ListUtil.isValidArrayList(item.subCharacteristics)) {
            BaseActivity.replaceFragmentByTag(getActivity(), PESubCharListFragment.newInstance(item));
        }
        else {
            PhysicalExamSubSystemModel.getInstance().onClearData();
            mPatientReviewService
                    .getPESystemList(mSelectedPatient.pid, "", charId,
                            PhysicalExamSubSystemModel.getInstance(),
                            new CallBack(this, "apiSubSystemCallBack"), true);
        }
    }

    /**
     * This method is named as a string in performChildService, so its name must stay in step with
     * that call.
     */
    public void apiSubSystemCallBack(Object caller, Object object) {
        PhysicalExamSubSystemModel.getInstance().setList((PhysicalExamSubSystemModel) object);
        // The code is prefixed with "" so it is compared as text, and only "0" with valid data
        // counts as success; anything else shows the no-sub-characteristics toast.
        if (("" + PhysicalExamSubSystemModel.getInstance().response.code).equalsIgnoreCase("0") &&
            PhysicalExamSubSystemModel.getInstance().isValidData()) {
            populateSubsystemData();
        }
        else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "No sub characteristics found");
        }
    }


    // Populate data received from the service if it is not already populated
    // and launch next fragment
    private void populateSubsystemData() {
        // The response is merged only when the tapped item (at charPosition) has no
        // sub-characteristic data yet. If data is already present, nothing is appended and no
        // navigation happens here.
        if (PhysicalExamSubSystemModel.getInstance().isValidData() &&
            !PEDataModel.getInstance().isValidSubCharData(mSelectedChar.characteristics.get(PEDataModel.getInstance().charPosition))) {

            // The three positions locate the tapped item in the model;
            // mSelectedChar.characteristics in the check above is the same list reached by these
            // paths.
            int charPosition = PEDataModel.getInstance().charPosition;
            int systemPosition = PEDataModel.getInstance().systemPosition;
            int subSystemPosition = PEDataModel.getInstance().subSystemPosition;

            CharacteristicsItem currentItem = null;


            for (SystemItem sub : PhysicalExamSubSystemModel.getInstance().response.data) {
                /*
                 * Because of return object is SystemItem, so have to convert to characteristicsItem
                 * in getCharObject method
                 */
                if (mSelectedType.equals(PhysicalExamUtil.TYPE.SYSTEM)) {
                    // currentItem is captured on the first response entry, so an empty
                    // response.data leaves it null and no fragment is opened.
                    if (currentItem == null) {
                        currentItem = PEDataModel.getInstance().systemList.get(systemPosition).characteristics.get(charPosition);
                    }

                    // The list is created lazily so the first converted entry has somewhere to go;
                    // later entries append. For example, three response entries give three
                    // sub-characteristics.
                    if (PEDataModel.getInstance().systemList.get(systemPosition).characteristics.get(charPosition).subCharacteristics == null) {
                        PEDataModel.getInstance().systemList.get(systemPosition).characteristics.get(charPosition).subCharacteristics = new ArrayList<>();
                    }
                    PEDataModel.getInstance().systemList.get(systemPosition).characteristics.get(charPosition)
                            .subCharacteristics.add(PhysicalExamUtil.getCharObject(sub));

                }
                else if (mSelectedType.equals(PhysicalExamUtil.TYPE.SUB_SYSTEM)) {
                    // This is the same lazy creation and append as above, one level deeper, under
                    // the selected sub-system.
                    if (PEDataModel.getInstance().systemList.get(systemPosition).subSystems.get(subSystemPosition).characteristics
                            .get(charPosition).subCharacteristics == null) {
                        PEDataModel.getInstance().systemList.get(systemPosition).subSystems.get(subSystemPosition).characteristics
                                .get(charPosition).subCharacteristics = new ArrayList<>();
                    }

                    if (currentItem == null) {
                        currentItem = PEDataModel.getInstance().systemList.get(systemPosition).subSystems.get(subSystemPosition)
                                .characteristics.get(charPosition);
                    }

                    PEDataModel.getInstance().systemList.get(systemPosition).subSystems.get(subSystemPosition).characteristics
                            .get(charPosition).subCharacteristics.add(PhysicalExamUtil.getCharObject(sub));
                }
            }

            if (currentItem != null)
                BaseActivity.replaceFragmentByTag(getActivity(), PESubCharListFragment.newInstance(currentItem));
        }
    }

    /**
     * Binds rows over the list it is given. Its items are shared with
     * mSelectedChar.characteristics, so the click handlers below write straight into the model.
     */
    private class PEListAdapter extends BaseAdapter {

        private ArrayList<CharacteristicsItem> dataList;
        private LayoutInflater                 mInflater;

        PEListAdapter(Context context, ArrayList<CharacteristicsItem> aList) {
            this.mInflater = LayoutUtil.getLayoutInflater(context);
            dataList = aList;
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
            ListRowViewHolder listRowViewHolder;
            final CharacteristicsItem charItem = getItem(position);
            // Rows are recycled through the view holder, so every text, check state, image and
            // listener below is reset on each bind.
            if (convertView == null) {
                listRowViewHolder = new ListRowViewHolder();
                convertView = mInflater.inflate(R.layout.pe_chara_list_item, parent, false);
                listRowViewHolder.itemTitleTextView = convertView.findViewById(R.id.peSystemNameTextView);
                listRowViewHolder.itemCommentsView = convertView.findViewById(R.id.commentsImageView);
                listRowViewHolder.itemNormalRB = convertView.findViewById(R.id.itemRadioButtonNormal);
                listRowViewHolder.itemAbnormalRB = convertView.findViewById(R.id.itemRadioButtonAbnormal);
                convertView.setTag(listRowViewHolder);
            }
            else {
                listRowViewHolder = (ListRowViewHolder) convertView.getTag();
            }

            listRowViewHolder.itemTitleTextView.setText(TextUtils.makeFirstLetterCapital(charItem.name));
            // Set isChecked Boolean
            listRowViewHolder.itemNormalRB
                    .setChecked(TextUtils.isValidValues(charItem.value) && charItem.value.equalsIgnoreCase("normal"));
            listRowViewHolder.itemAbnormalRB
                    .setChecked(TextUtils.isValidValues(charItem.value) && charItem.value.equalsIgnoreCase("abnormal"));


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // The row is resolved by identity in the full list because the adapter
                    // position refers to the filtered list while searching.
                    int correctPosition = mSelectedChar.characteristics.indexOf(charItem);
                    if (correctPosition != -1) {
                        String childCount = mSelectedChar.characteristics.get(correctPosition).childCount;
                        // childCount is a string; null, empty or "0" means there is nothing to
                        // open, so a toast is shown instead.
                        if (TextUtils.isValidValues(childCount) && !"0".equalsIgnoreCase(childCount)) {
                            mSelectedChar.characteristics.get(correctPosition).isSelected = true;
                            PEDataModel.getInstance().charPosition = correctPosition;
                            performChildService(mSelectedChar.characteristics.get(correctPosition).id, correctPosition);
                        }
                        else {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "No sub characteristics found");
                        }
                    }
                }
            });

            // Set Comments Image View Listener on the List
            listRowViewHolder.itemCommentsView.setImageResource(R.drawable.ic_item_comment_disable);
            listRowViewHolder.itemCommentsView.setOnClickListener(null);
            // Comments are only available on rows that have a value. The disabled icon and null
            // listener set just above keep a recycled view from carrying over another row's
            // comment handler.
            if (TextUtils.isValidValues(charItem.value)) {
                listRowViewHolder.itemCommentsView.setImageResource(R.drawable.ic_item_comment);
                listRowViewHolder.itemCommentsView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        DialogUtil.showCommentsDialog(getActivity(), "Comments", "Enter some text", charItem.comments,
                                false,
                                new DialogCommentListener() {
                            @Override public void updatedComments(String newComment) {
                                // The new comment is only stored on the item in memory; no service
                                // call is made here.
                                charItem.comments = newComment;
                            }
                        });
                    }
                });
            }

            // This toggles the row. If a non-abnormal value is present (normal), tapping clears
            // the value, comments and flag and unchecks all sub-characteristics. If the value is
            // empty or abnormal, it becomes "normal" with comments kept, and any loaded
            // sub-characteristics are changed with true.
            listRowViewHolder.itemNormalRB.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (TextUtils.isValidValues(charItem.value) && !charItem.value.equalsIgnoreCase("abnormal")) {
                        charItem.value = "";
                        charItem.comments = "";
                        charItem.isContainedData = false;
                        PEDataModel.markedAllCharacUnCheck(charItem.subCharacteristics, false);
                    }
                    else {
                        charItem.value = "normal";
                        charItem.isContainedData = true;

                        if (PEDataModel.getInstance().isValidSubCharData(charItem)) {
                            PEDataModel.markedAllSubCharacChange(charItem.subCharacteristics, true);
                        }
                    }
                    // A rebind is needed because a CheckBox flips its own state on click;
                    // redrawing restores the pair from the item's value.
                    notifyDataSetChanged();
                }
            });

            // This mirrors the Normal toggle for "abnormal". When setting abnormal it also calls
            // setSystemAbnormal for the current type and changes any sub-characteristics with
            // false.
            listRowViewHolder.itemAbnormalRB.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (TextUtils.isValidValues(charItem.value) && !charItem.value.equalsIgnoreCase("normal")) {
                        charItem.value = "";
                        charItem.comments = "";
                        charItem.isContainedData = false;
                        PEDataModel.markedAllCharacUnCheck(charItem.subCharacteristics, false);
                    }
                    else {
                        charItem.value = "abnormal";
                        charItem.isContainedData = true;
                        PEDataModel.getInstance().setSystemAbnormal(mSelectedType);
                        if (PEDataModel.getInstance().isValidSubCharData(charItem)) {
                            PEDataModel.markedAllSubCharacChange(charItem.subCharacteristics, false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        void setAllNormal() {
            for (CharacteristicsItem item : dataList) {
                if (TextUtils.isValidValues(item.value) && item.value.equalsIgnoreCase("normal")) {
                    item.value = "normal";
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Returns true only when the list is non-empty and every item's value is "normal". For
         * example, [normal, abnormal] stops at the second item and returns false, and an empty
         * list returns false.
         */
        boolean getNormalValue() {
            boolean isAllNormal = false;
            for (CharacteristicsItem item : dataList) {
                /*
                 *   1. Check first item value with Normal String
                 *   2. if yes then continue
                 *      else break
                 *   3. if loop have normal than then set isAllNormal is True
                 */
                if (TextUtils.isValidValues(item.value) && item.value.equalsIgnoreCase("normal")) {
                    isAllNormal = true;
                }
                else {
                    isAllNormal = false;
                    break;
                }
            }
            return isAllNormal;
        }

        /**
         * Returns true as soon as any item's value is "abnormal" in any case.
         */
        boolean getAbNormalValue() {
            boolean foundAbnormal = false;
            for (CharacteristicsItem item : dataList) {
                if (TextUtils.isValidValues(item.value) && item.value.equalsIgnoreCase("abnormal")) {
                    foundAbnormal = true;
                    break;
                }
            }
            return foundAbnormal;
        }

        /**
         * Returns true if any item has any value, normal or abnormal.
         */
        boolean getContainedData() {
            boolean isContainedData = false;
            for (CharacteristicsItem item : dataList) {
                // If any item value contained data
                if (TextUtils.isValidValues(item.value)) {
                    isContainedData = true;
                    break;
                }
            }
            return isContainedData;
        }

    }

    /**
     * Cached on each row view with setTag so getView finds the child views without another
     * findViewById.
     */
    private class ListRowViewHolder {
        TextView  itemTitleTextView;
        ImageView itemCommentsView;
        CheckBox  itemNormalRB;
        CheckBox  itemAbnormalRB;
    }
}
