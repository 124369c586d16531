/*
 * Shows the physical-exam systems for the selected patient as a list where each system can be
 * ticked as normal, filtered by name, or opened to edit its sub-systems and characteristics. The
 * server's response is kept in the PhysicalExamSystemModel singleton and copied by cloning into
 * PEDataModel.systemList, the working copy that this list and the child screens edit. The fetch
 * runs only when both singletons are empty; otherwise the working copy is reused as it stands.
 * Opening a row records its position in PEDataModel, then either navigates to cached children or
 * fetches them first. Saving walks the working copy into a nested JSON body and leaves the screen
 * when the server answers with code "0".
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.ReviewOfSystems.PhysicalExam.model.CharacteristicsItem;
import fragments.ReviewOfSystems.PhysicalExam.model.PEDataModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamSubSystemModel;
import fragments.ReviewOfSystems.PhysicalExam.model.PhysicalExamSystemModel;
import fragments.ReviewOfSystems.PhysicalExam.model.SystemItem;
import fragments.ReviewOfSystems.ROSUtil;

import java.util.ArrayList;

import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientReviewService;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class PESystemListFragment extends BaseFragment {
    private AutoCompleteTextView mSearchAutoCompleteTextView;
    private PEListAdapter mListAdapter;
    private PatientReviewService mPatientReviewService;
    private ListView mSystemListView;
    private String mNavigationDirection;
    private CompoundButton.OnCheckedChangeListener mTopCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // The dialog has an empty title. Only a confirmed answer changes data, setting
            // isNormal to the new state on every top-level system; sub-systems are not touched
            // here. On either answer the list is redrawn from the model and the save button is
            // re-evaluated.
            DialogUtil.showConformationDialog(getActivity(), "", ROSUtil.BULK_OPERATION_CONFIRMATION, aValue -> {
                if (aValue == DialogUtil.CONFIRM_YES) {
                    updateAllSystemList(isChecked);
                }
                if (mListAdapter != null)
                    mListAdapter.notifyDataSetChanged();
                updateSaveButton();
            });
        }
    };

    /**
     * The direction is stored under "direction_key" and read back in onCreate; it is later passed
     * to AWVUtil.setReviewLayout and to PatientUtil.putRespectiveEncounter when saving.
     */
    public static PESystemListFragment newInstance(String direction) {
        PESystemListFragment aFragment = new PESystemListFragment();
        Bundle aBundle = new Bundle();
        aBundle.putString("direction_key", direction);
        aFragment.setArguments(aBundle);
        return aFragment;
    }

    @Override
    public void onCreate(Bundle aSavedInstance) {
        super.onCreate(aSavedInstance);
        // mSelectedPatient is inherited; its pid goes into every fetch and into the save body, so
        // a patient must already be selected in AppData before this screen opens.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mPatientReviewService = new PatientReviewService(getActivity());
        if (getArguments() != null) {
            if (getArguments().containsKey("direction_key")) {
                mNavigationDirection = getArguments().getString("direction_key");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aParent,
                             Bundle savedInstanceState) {
        return aInflater.inflate(R.layout.fragment_pe_layout, aParent, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSystemListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty-view text stays blank while loading, and apiCallBack replaces it with "No data
        // found." only when the fetch fails or returns nothing.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The network fetch happens only when neither the server model nor the working copy holds
        // data. Coming back from a child screen, PEDataModel still holds the systems, so no
        // request is made and the ticks and edits made earlier are shown as they are.
        if (!PhysicalExamSystemModel.getInstance().isValidData() && !PEDataModel.getInstance().isValidSystemData()) {
            reviewAPICall(true);
        } else {
            populateSystemData();
            setListAdapter(PEDataModel.getInstance().systemList);
        }

        mAQuery.id(R.id.btnSave).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSaveService();
            }
        });

        mAQuery.id(R.id.btnCancel).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBackPress();
            }
        });
        // Runs once the listeners are set, so the button starts disabled unless getPendingData
        // finds something already entered.
        updateSaveButton();
        AWVUtil.setReviewLayout(getActivity(), "awv_pe", 0, mNavigationDirection);
        mAQuery.id(R.id.systemSerachLayout).visible();
        mSearchAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.systemSerachLayout, "Search System", false);
        mSearchAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView aTextView, int aAction, KeyEvent arg2) {
                // KeyBoardUtil decides which editor actions count; returning true consumes the
                // action, and only then is the keyboard hidden.
                final boolean validate = KeyBoardUtil.getEditorValidate(aAction);
                if (validate) {
                    Util.hideKeyboard(mSearchAutoCompleteTextView);
                }
                return validate;
            }
        });
        mSearchAutoCompleteTextView.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty query shows a filtered list and clearing the field restores the full
                // list; both adapters hold the same SystemItem objects, so edits made while
                // filtered land in the working copy.
                if (s.length() > 0)
                    updateAdapterOnText(s.toString());
                else
                    setListAdapter(PEDataModel.getInstance().systemList);
            }
        });
    }

    /**
     * Builds a new list from the working copy with a case-insensitive substring match; for example
     * "car" keeps "Cardiovascular" and drops "Eyes". An invalid or empty working copy yields an
     * empty list, which is still set as the adapter.
     */
    private void updateAdapterOnText(String aText) {
        aText = aText.toLowerCase();
        ArrayList<SystemItem> anArrayList = new ArrayList<>();
        if (AdapterUtil.isValidItemList(PEDataModel.getInstance().systemList)) {
            for (SystemItem item : PEDataModel.getInstance().systemList) {
                String aSystemName = item.name.toLowerCase();
                if (aSystemName.contains(aText) || aSystemName.equalsIgnoreCase(aText))
                    anArrayList.add(item);
            }
        }
        setListAdapter(anArrayList);
    }

    private void updateSaveButton() {
        // The button is enabled only while getPendingData reports something worth saving, and is
        // refreshed after each tick change.
        mAQuery.id(R.id.btnSave).enabled(getPendingData());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The label is reset to "Save" on every start and switched to "Update" only when the
        // working model carries an id.
        mAQuery.id(R.id.btnSave).text("Save");
        if (TextUtils.isValidValues(PEDataModel.getInstance().id)) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
    }

    /**
     * Only the top-level isNormal flags change; sub-systems, characteristics and isContainedData
     * keep their values.
     */
    private void updateAllSystemList(boolean aIsChecked) {
        for (SystemItem item : PEDataModel.getInstance().systemList) {
            item.isNormal = aIsChecked;
        }
    }

    /**
     * True only when every top-level system is ticked normal; an invalid or empty working copy
     * gives false.
     */
    private boolean getTopCheckBoxOption() {
        if (!PEDataModel.getInstance().isValidSystemData())
            return false;
        for (SystemItem item : PEDataModel.getInstance().systemList) {
            if (!item.isNormal)
                return false;
        }
        return true;
    }

    /**
     * Returns true as soon as any system, sub-system or characteristic holds input: a normal tick,
     * the isContainedData flag, or a non-empty value. For example, system A with no flags but
     * sub-system A1 whose characteristic value is "x" makes getCharHaveSomeData return true, which
     * breaks both loops and returns true.
     */
    private boolean getPendingData() {
        boolean isPendingData = false;
        if (PEDataModel.getInstance().isValidSystemData()) {
            for (SystemItem aSystemItem : PEDataModel.getInstance().systemList) {
                if (aSystemItem.isNormal || aSystemItem.isContainedData)
                    return true;
                // When a system has sub-systems, only they are inspected and the system's own
                // characteristics are skipped; the flag is overwritten per sub-system, but each
                // true result breaks out immediately.
                if (PEDataModel.getInstance().isValidSubSystemData(aSystemItem)) {
                    for (SystemItem aSubSystemItem : aSystemItem.subSystems) {
                        if (aSubSystemItem.isNormal || aSubSystemItem.isContainedData) {
                            isPendingData = true;
                            break;
                        }
                        if (PEDataModel.getInstance().isValidCharData(aSubSystemItem)) {
                            isPendingData = getCharHaveSomeData(aSubSystemItem.characteristics);
                        }
                        if (isPendingData)
                            break;
                    }
                } else {
                    if (PEDataModel.getInstance().isValidCharData(aSystemItem)) {
                        isPendingData = getCharHaveSomeData(aSystemItem.characteristics);
                    }
                }
                if (isPendingData)
                    break;
            }
        }
        return isPendingData;
    }

    /**
     * Null or empty lists give false. Sub-characteristics are checked only when the parent's own
     * value is empty, and the loop stops at the first value found.
     */
    private boolean getCharHaveSomeData(ArrayList<CharacteristicsItem> characteristics) {
        boolean isPendingData = false;
        if (characteristics == null || characteristics.isEmpty())
            return isPendingData;
        for (CharacteristicsItem aCharItem : characteristics) {
            if (TextUtils.isValidValues(aCharItem.value))
                isPendingData = true;
            if (!isPendingData && PEDataModel.getInstance().isValidSubCharData(aCharItem)) {
                for (CharacteristicsItem aSubChar : aCharItem.subCharacteristics) {
                    if (TextUtils.isValidValues(aSubChar.value)) {
                        isPendingData = true;
                        break;
                    }
                }
            }
            if (isPendingData)
                break;
        }
        return isPendingData;
    }


    @Override
    public void onCustomBackPress() {
        // The discard prompt appears only when there is unsaved input, and the screen closes only
        // when the dialog reports 0; any other answer keeps the user here.
        if (getPendingData()) {
            DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, aValue -> {
                if (aValue == 0) {
                    PESystemListFragment.super.onCustomBackPress();
                }
            });
        } else {
            super.onCustomBackPress();
        }
    }

    /**
     * Type "system" with an empty id requests the top-level list, written into the
     * PhysicalExamSystemModel singleton. The handler is named by string, so apiCallBack must keep
     * that name and its two-argument public signature.
     */
    private void reviewAPICall(boolean show) {
        mPatientReviewService.getPESystemList(mSelectedPatient.pid, "system", "", PhysicalExamSystemModel.getInstance(),
                new CallBack(this, "apiCallBack"), show);
    }

    /**
     * The response code is turned into text before comparing, so a numeric 0 and a string "0" both
     * count as success; for example, code 0 becomes "0" and passes.
     */
    public void apiCallBack(Object aRawData, Object aModelData) {
        PhysicalExamSystemModel aPhysicalExamSystemModel = PhysicalExamSystemModel.getInstance();
        aPhysicalExamSystemModel.setList((PhysicalExamSystemModel) aModelData);
        if ((""+aPhysicalExamSystemModel.response.code).equalsIgnoreCase("0") && PhysicalExamSystemModel.getInstance().isValidData()) {
            populateSystemData();
            setListAdapter(PEDataModel.getInstance().systemList);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found.");
        }
    }

    private void setListAdapter(ArrayList<SystemItem> list) {
        if (list != null) {
            // The adapter is detached and a new one built on each call, so filtered and full lists
            // never share an adapter; a null list leaves the current adapter in place.
            mSystemListView.setAdapter(null);
            mListAdapter = new PEListAdapter(getActivity(), list);
            mSystemListView.setAdapter(mListAdapter);
        }
    }


    /**
     * Copies are made only while the working copy is empty, so later edits live in the clones and
     * a repeat call cannot overwrite them with server values.
     */
    private void populateSystemData() {
        if (PhysicalExamSystemModel.getInstance().isValidData() && !PEDataModel.getInstance().isValidSystemData()) {
            PEDataModel.getInstance().systemList = new ArrayList<>();
            for (SystemItem aSystemItem : PhysicalExamSystemModel.getInstance().response.data) {
                PEDataModel.getInstance().systemList.add(aSystemItem.clone());
            }
        }
    }

    /**
     * After confirmation, every top-level system is serialized into "exam_result", ticked or not.
     * A system with sub-systems becomes an object with a "sub_system" array; one with only
     * characteristics is written through getCharArray; otherwise a plain object. An item whose
     * JSON fails is logged and left out while the rest are still sent.
     */
    private void performSaveService() {
        HistoryUtil.showConfirmationDialog(getActivity(), "physical exam", which -> {
            if (which == DialogUtil.CONFIRM_YES) {
                JSONObject aMainObject = new JSONObject();
                JSONArray aJSONArray = new JSONArray();
                for (SystemItem item : PEDataModel.getInstance().systemList) {
                    // Sub-systems take precedence: a system with both sub-systems and
                    // characteristics is written with its sub-systems only.
                    if (item.subSystems != null && !item.subSystems.isEmpty()) {
                        JSONArray aSubArray = new JSONArray();
                        for (SystemItem subItem : item.subSystems) {
                            // A sub-system with characteristics is written with them nested
                            // through getCharArray; otherwise as a plain object.
                            if (subItem.characteristics != null && !subItem.characteristics.isEmpty()) {
                                aSubArray = getCharArray(subItem, aSubArray);
                            } else {
                                try {
                                    aSubArray.put(getSystemObject(subItem));
                                } catch (JSONException aE) {
                                    Logger.logException(aE);
                                }
                            }
                        }
                        try {
                            JSONObject aMainSubObject = getSystemObject(item);
                            // The "sub_system" key is added only when at least one sub-system
                            // object was built.
                            if (aSubArray.length() > 0)
                                aMainSubObject.put("sub_system", aSubArray);
                            aJSONArray.put(aMainSubObject);
                        } catch (Exception aE) {
                            Logger.logException(aE);
                        }
                    } else if (item.characteristics != null && !item.characteristics.isEmpty()) {
                        aJSONArray = getCharArray(item, aJSONArray);
                    } else {
                        try {
                            aJSONArray.put(getSystemObject(item));
                        } catch (Exception aE) {
                            Logger.logException(aE);
                        }
                    }
                }
                try {
                    aMainObject.put("pid", mSelectedPatient.pid);
                    // The encounter helper gets the navigation direction and returns the object
                    // that is sent from here on.
                    aMainObject = PatientUtil.putRespectiveEncounter(aMainObject, mSelectedPatient, mNavigationDirection);
                    // With an empty working copy nothing is serialized and "exam_result" is
                    // omitted entirely.
                    if (aJSONArray.length() > 0)
                        aMainObject.put("exam_result", aJSONArray);
                    // The handler is named by string, so savePECallBack must keep that name and
                    // signature.
                    mPatientReviewService.performPESaveCall(aMainObject, new CallBack(PESystemListFragment.this, "savePECallBack"), true);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * The response is stored in GeneralModel first because Constants reads the code and message
     * from it. Code "0" pops back, and the server message is shown as a toast on success or
     * failure.
     */
    public void savePECallBack(Object aRawData, Object aModelData) {
        GeneralModel.getInstance().setList((GeneralModel) aModelData);
        if (Constants.getGeneralCode().equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), Constants.getGeneralMsg());
    }

    /**
     * Appends the item's object, with a "characteristics" array when any were built, to the given
     * array and returns that same array, so callers may ignore or reassign the result.
     */
    private JSONArray getCharArray(SystemItem aSubItem, JSONArray aSubArray) {
        JSONArray aCharArray = getCharacteristics(aSubItem.characteristics);

        try {
            JSONObject aMainSubObject = getSystemObject(aSubItem);
            if (aCharArray.length() > 0)
                aMainSubObject.put("characteristics", aCharArray);
            aSubArray.put(aMainSubObject);
        } catch (Exception aE) {
            Logger.logException(aE);
        }
        return aSubArray;
    }

    /**
     * Builds at most two levels: each characteristic object gets a "sub_characteristics" array
     * only when it has sub-characteristics. A failing entry is logged and skipped, and an invalid
     * list yields an empty array.
     */
    private JSONArray getCharacteristics(ArrayList<CharacteristicsItem> list) {
        JSONArray aCharArray = new JSONArray();
        if (ListUtil.isValidArrayList(list)) {
            for (CharacteristicsItem aCharItem : list) {
                JSONArray aSubCharArray = new JSONArray();
                if (ListUtil.isValidArrayList(aCharItem.subCharacteristics)) {
                    for (CharacteristicsItem aSubCharItem : aCharItem.subCharacteristics) {
                        try {
                            aSubCharArray.put(getCharObject(aSubCharItem));
                        } catch (Exception aE) {
                            Logger.logException(aE);
                        }
                    }
                }
                try {
                    JSONObject aMainCharObject = getCharObject(aCharItem);
                    if (aSubCharArray.length() > 0)
                        aMainCharObject.put("sub_characteristics", aSubCharArray);
                    aCharArray.put(aMainCharObject);
                } catch (Exception aE) {
                    Logger.logException(aE);
                }
            }
        }
        return aCharArray;
    }

    /**
     * Fields joined with "" are sent as text, so a null name or parentId goes out as the string
     * "null", while childType goes through TextUtils.getValidText. "value" is "normal" exactly
     * when "is_normal" is true and otherwise empty.
     */
    private JSONObject getSystemObject(SystemItem aSubItem) throws JSONException {
        return new JSONObject().put("id", aSubItem.id).put("name", "" + aSubItem.name)
                .put("parent_id", "" + aSubItem.parentId).put("category_type", "" + aSubItem.categoryType)
                .put("value", ((aSubItem.isNormal) ? "normal" : "")).put("is_normal", aSubItem.isNormal)
                .put("is_changed", aSubItem.isContainedData).put("child_count", "" + aSubItem.childCount)
                .put("child_type", TextUtils.getValidText(aSubItem.childType));
    }

    /**
     * Same layout as getSystemObject plus comments, value, left and right, all passed through
     * TextUtils.getValidText; name, parentId, categoryType and childCount are joined with "".
     */
    private JSONObject getCharObject(CharacteristicsItem aCharItem) throws JSONException {
        return new JSONObject().put("id", aCharItem.id).put("name", "" + aCharItem.name)
                .put("parent_id", "" + aCharItem.parentId).put("category_type", "" + aCharItem.categoryType)
                .put("comments", TextUtils.getValidText(aCharItem.comments)).put("value", TextUtils.getValidText(aCharItem.value))
                .put("is_normal", aCharItem.isNormal).put("left", TextUtils.getValidText(aCharItem.left))
                .put("right", TextUtils.getValidText(aCharItem.right)).put("is_changed", aCharItem.isContainedData)
                .put("child_count", "" + aCharItem.childCount).put("child_type", TextUtils.getValidText(aCharItem.childType));
    }

    /**
     * aPosition is an index into the full working copy, not the adapter position. Cached
     * sub-systems lead to the sub-system screen after PEDataModel.updateAllSubSystemValue; cached
     * characteristics lead to the characteristic screen for TYPE.SYSTEM. With neither, the
     * sub-system model is cleared and the children are fetched by id with an empty type.
     */
    private void performChildService(String aId, int aPosition) {
        SystemItem aSystemItem = PEDataModel.getInstance().systemList.get(aPosition);
        if (ListUtil.isValidArrayList(aSystemItem.subSystems)) {
            PEDataModel.updateAllSubSystemValue(aSystemItem);
            BaseActivity.replaceFragmentByTag(getActivity(), PESubSystemListFragment.newInstance());
        } else if (ListUtil.isValidArrayList(aSystemItem.characteristics)) {
            BaseActivity.replaceFragmentByTag(getActivity(), PECharListFragment.newInstance(PhysicalExamUtil.TYPE.SYSTEM));
        } else {
            PhysicalExamSubSystemModel.getInstance().onClearData();
            mPatientReviewService.getPESystemList(mSelectedPatient.pid, "", aId, PhysicalExamSubSystemModel.getInstance(),
                    new CallBack(this, "apiSubSystemCallBack"), true);
        }
    }

    /**
     * Success needs code "0" and valid data; otherwise a toast appears and the user stays on this
     * list.
     */
    public void apiSubSystemCallBack(Object aRawData, Object aModelData) {
        PhysicalExamSubSystemModel aPhysicalExamSubSystemModel = PhysicalExamSubSystemModel.getInstance();
        aPhysicalExamSubSystemModel.setList((PhysicalExamSubSystemModel) aModelData);
        if (("" + aPhysicalExamSubSystemModel.response.code).equalsIgnoreCase("0") && PhysicalExamSubSystemModel.getInstance().isValidData()) {
            populateSubsystemData();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "No more sub system found");
        }
    }

    private void populateSubsystemData() {
        // Relies on systemPosition set by the row click. Children are added only while the
        // selected system has no sub-systems yet, so a repeated response cannot duplicate them.
        if (PhysicalExamSubSystemModel.getInstance().isValidData() && !PEDataModel.getInstance().isValidSubSystemData(PEDataModel.getInstance().systemList.get(PEDataModel.getInstance().systemPosition))) {
            String aCategory = "";
            int aPosition = PEDataModel.getInstance().systemPosition;
            for (SystemItem item : PhysicalExamSubSystemModel.getInstance().response.data) {
                // The first item's category decides how the whole response is stored
                if (!TextUtils.isValidValues(aCategory)) {
                    aCategory = item.categoryType;
                }
                // Items are filed under the first item's category; for example, if the first is
                // "sub_system", every item goes into subSystems. Any other category stores
                // nothing.
                if (aCategory.equalsIgnoreCase("sub_system")) {
                    if (PEDataModel.getInstance().systemList.get(aPosition).subSystems == null)
                        PEDataModel.getInstance().systemList.get(aPosition).subSystems = new ArrayList<>();
                    PEDataModel.getInstance().systemList.get(aPosition).subSystems.add(item);
                } else if (aCategory.equalsIgnoreCase("characteristics")) {
                    if (PEDataModel.getInstance().systemList.get(aPosition).characteristics == null)
                        PEDataModel.getInstance().systemList.get(aPosition).characteristics = new ArrayList<>();
                    // Characteristics are converted through PhysicalExamUtil.getCharObject before
                    // storage, whereas sub-systems are stored as received.
                    PEDataModel.getInstance().systemList.get(aPosition).characteristics.add(PhysicalExamUtil.getCharObject(item));
                }
            }
            // Navigation follows the stored category; if it was neither "sub_system" nor
            // "characteristics", nothing opens and no message is shown.
            if (aCategory.equalsIgnoreCase("sub_system")) {
                PEDataModel.updateAllSubSystemValue(PEDataModel.getInstance().systemList.get(aPosition));
                BaseActivity.replaceFragmentByTag(getActivity(), PESubSystemListFragment.newInstance());
            } else if (aCategory.equalsIgnoreCase("characteristics")) {
                BaseActivity.replaceFragmentByTag(getActivity(), PECharListFragment.newInstance(PhysicalExamUtil.TYPE.SYSTEM));
            }
        }
    }

    @Override
    public void showHideKeyboard(boolean isOpen) {
        // The review checkbox and bottom buttons are hidden while the keyboard is open and shown
        // again when it closes.
        if (isOpen) {
            mAQuery.id(R.id.awvReviewCheckbox).gone();
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.awvReviewCheckbox).visible();
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }

    /**
     * Wraps whichever list it is given, full or filtered; writes always go through the item's
     * index in PEDataModel.systemList.
     */
    private class PEListAdapter extends BaseAdapter {
        private ArrayList<SystemItem> dataList;
        private LayoutInflater mInflater;

        PEListAdapter(Context aContext, ArrayList<SystemItem> aList) {
            mInflater = LayoutUtil.getLayoutInflater(aContext);
            dataList = aList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public SystemItem getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View convertCateView = convertView;
            ListRowViewHolder viewHolder;
            final SystemItem aSystemItem = getItem(position);
            if (convertCateView == null) {
                viewHolder = new ListRowViewHolder();
                convertCateView = mInflater.inflate(R.layout.pe_system_list_item, viewGroup, false);
                viewHolder.itemTitleTextView = ListItemUtil.getTV(convertCateView, R.id.peSystemNameTextView);
                viewHolder.itemDetailTextView = ListItemUtil.getTV(convertCateView, R.id.peSystemDetailTextView);
                viewHolder.itemCheckBox = ListItemUtil.getCheckBox(convertCateView, R.id.peSystemCheckBox);
                convertCateView.setTag(viewHolder);
            } else {
                viewHolder = (ListRowViewHolder) convertCateView.getTag();
            }
            viewHolder.itemTitleTextView.setText(TextUtils.makeFirstLetterCapital(aSystemItem.name));
            viewHolder.itemTitleTextView.setTextColor(ContextCompat.getColor(getActivity(), PhysicalExamUtil.getSystemTextColor(aSystemItem)));
            // The listener is cleared before setChecked so a recycled row does not fire the
            // previous row's listener with this row's state.
            viewHolder.itemCheckBox.setOnCheckedChangeListener(null);
            viewHolder.itemCheckBox.setChecked(aSystemItem.isNormal);
            viewHolder.itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The item is found in the full working copy because the adapter may hold a
                    // filtered list; -1 means it is no longer present, and nothing happens.
                    int sIndex = PEDataModel.getInstance().systemList.indexOf(aSystemItem);
                    if (sIndex != -1) {
                        if (isChecked) {
                            PEDataModel.getInstance().systemList.get(sIndex).isNormal = true;
                            PEDataModel.updateAllSubSystemValue(PEDataModel.getInstance().systemList.get(sIndex));
                            updateSaveButton();
                            notifyDataSetChanged();
                        } else {
                            // Unticking also clears isContainedData, and in both branches
                            // PEDataModel.updateAllSubSystemValue is called with the system, then
                            // the save button and rows are refreshed.
                            PEDataModel.getInstance().systemList.get(sIndex).isNormal = false;
                            PEDataModel.getInstance().systemList.get(sIndex).isContainedData = false;
                            PEDataModel.updateAllSubSystemValue(PEDataModel.getInstance().systemList.get(sIndex));
                            updateSaveButton();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            convertCateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sIndex = PEDataModel.getInstance().systemList.indexOf(aSystemItem);
                    if (sIndex != -1) {
                        String aChildCount = PEDataModel.getInstance().systemList.get(sIndex).childCount;
                        // childCount is text: null, empty or "0" shows a toast, while "3" for
                        // example continues. The deeper positions are reset to -1 before the child
                        // screen or fetch begins.
                        if (TextUtils.isValidValues(aChildCount) && !"0".equalsIgnoreCase(aChildCount)) {
                            PEDataModel.getInstance().systemPosition = sIndex;
                            PEDataModel.getInstance().subSystemPosition = -1;
                            PEDataModel.getInstance().charPosition = -1;
                            PEDataModel.getInstance().systemList.get(sIndex).isSelected = true;
                            performChildService(PEDataModel.getInstance().systemList.get(sIndex).id, sIndex);
                        } else
                            ToastUtil.getInstance().showToastMsg(getActivity(), "No sub system/characteristics found");
                    }
                }
            });
            return convertCateView;
        }

    }

    /**
     * Cached in each row view's tag so findViewById-style lookups happen once per inflated row.
     */
    private class ListRowViewHolder {
        TextView itemTitleTextView;
        TextView itemDetailTextView;
        CheckBox itemCheckBox;
    }
}
