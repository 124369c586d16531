/*
 * Lets the user look up lab codes of two kinds, chosen by the rdGrpLabType radio group, pick them
 * in a checkbox pop-up, and see the picked codes in one list split into sections. A button press
 * starts a LabService request whose CallBack names a public method of this class; that method
 * marks each result as clinical or not, pre-checks codes already chosen, and opens
 * showSearchedItemsDialog. The Select button in the pop-up merges the choices into mClinicalList
 * and mQuestList. updateListAdapter then rebuilds mSelectedItems as header rows, code rows and
 * placeholder rows, and copies the comma-joined codes into the LabDataModel singleton. onCreate
 * must run before onViewCreated, because onViewCreated reads the lists it creates.
 */
package fragments.Labs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.ICDDataModel;
import models.Labs.LabDataModel;
import models.Labs.LabsCodeModel;
import models.SpecimenMismatchModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.keyboard.KeyBoardPagerListener;

/**
 * The callback methods below are public and are named by string in each CallBack, so renaming one
 * means changing the matching string as well.
 */
public class LabsCodeSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * mClinicalListView shows the merged selection of both code kinds, not only clinical codes.
     */
    private ListView mClinicalListView, tempListView;
    /**
     * Static, so one listener is shared by every instance; showHideKeyboard forwards to it only
     * when it has been set.
     */
    private static KeyBoardPagerListener sKeyBoardPagerListener;
    private LabService labService;
    private RadioGroup radGroupLabType;
    private CodesListAdapter mCodeAdapter;
    /**
     * Code passed in through the arguments; when it is non-empty, onViewCreated puts it in the
     * search box and searches right away.
     */
    private String mQuestCode = "";

    private static final String ADD_LAB = "Add Lab";

    private String[] mHeaderNames = {"Clinical Codes", "Quest Codes"};
    /**
     * Display list for the main ListView, made of both code lists plus header and "Empty" marker
     * rows. setPreSelection and isCodeExist also read it to learn which codes are already chosen.
     */
    private ArrayList<ICDDataModel> mSelectedItems;
    /**
     * mQuestList and mClinicalList hold the chosen codes of each kind; mSelectedItems is rebuilt
     * from them.
     */
    private ArrayList<ICDDataModel> mQuestList;
    private ArrayList<ICDDataModel> mClinicalList;

    /**
     * Replaced by a new Dialog each time showSearchedItemsDialog runs, so the Select handler
     * dismisses the most recently built pop-up.
     */
    public Dialog dialog;
    private EditText mEditTextSearchLab;
    /**
     * Scratch buffers for the comma-joined codes; they are filled and then reset to "" inside each
     * updateListAdapter call.
     */
    private String strClinical = "";
    private String strQuest = "";

    /**
     * Marker values put in long_desc to flag non-code rows. They are compared case-insensitively
     * after TextUtils.getFormatText, so any real item with the same long_desc would be drawn and
     * handled as a header.
     */
    private String CLINICAL_HEADER = "Clinical Header";
    private String QUEST_HEADER = "Quest Header";

    private String mNavigationDirection = "";

    public static void setKeyBoardPagerListener(KeyBoardPagerListener KeyBoardPagerListener) {
        sKeyBoardPagerListener = KeyBoardPagerListener;
    }

    public LabsCodeSelectionFragment() {
        // Required empty public constructor
    }

    /**
     * The "labCodeKey" string must match the key read back in onCreate.
     */
    public static LabsCodeSelectionFragment newInstance(String mQuestCode, String mNavigationDirection) {
        LabsCodeSelectionFragment fragment = new LabsCodeSelectionFragment();
        Bundle args = new Bundle();
        args.putString("labCodeKey", mQuestCode);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, mNavigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(ADD_LAB);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient's pid is written into LabDataModel by updateListAdapter.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mQuestCode = getArguments().getString("labCodeKey");
            mNavigationDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        }
        // These lists must exist before onViewCreated, which fills mClinicalList and calls
        // updateListAdapter.
        mSelectedItems = new ArrayList<>();
        mQuestList = new ArrayList<>();
        mClinicalList = new ArrayList<>();
        labService = new LabService(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_code_selection, container, false);
        // A retained fragment instance survives configuration changes, so the three lists keep the
        // user's selection across a rotation.
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        //show label type
        radGroupLabType = (RadioGroup) view.findViewById(R.id.rdGrpLabType);
        mClinicalListView = (ListView) view.findViewById(R.id.lvClinicalCodes);
        mEditTextSearchLab = mAQuery.id(R.id.editSearchLab).getEditText();

        mAQuery.id(R.id.btnSearchCode).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnFavorites).getButton().setOnClickListener(this);
        // A long press asks for confirmation and then removes that row from mSelectedItems only;
        // mClinicalList and mQuestList are left unchanged. Header and "Empty" rows return true and
        // show no dialog.
        mClinicalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                final ICDDataModel data = (ICDDataModel) parent.getItemAtPosition(position);

                String description = TextUtils.getFormatText(data.long_desc);
                if (description.equalsIgnoreCase(CLINICAL_HEADER) || description.equalsIgnoreCase(QUEST_HEADER) || description.equalsIgnoreCase("Empty")) {
                    return true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Confirmation!");
                    builder.setMessage("Are you sure you want to remove selected Code?");
                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSelectedItems.remove(data);
                                    mCodeAdapter.notifyDataSetChanged();
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface mdialog, int which) {
                                    mdialog.cancel();
                                    mdialog.dismiss();
                                }
                            });
                    AlertDialog mAlertDialog = builder.create();
                    DialogUtil.show(mAlertDialog, getActivity());
                    // Returning false leaves the long press unconsumed once the dialog is on
                    // screen.
                    return false;
                }

            }
        });
        // The search at 177 reads the search box before updateListAdapter at 208 clears it, so the
        // pre-filled code reaches the service. The results dialog opens later, from
        // getQuestLabCodes.
        if (!mQuestCode.isEmpty()) {
            ((AQuery) mAQuery.id(R.id.editSearchLab)).text(mQuestCode);
            radGroupLabType.check(R.id.radioQuest);
            callSearchWebService();
        }
        // A problem held in AppData becomes a clinical entry that is already checked. Its
        // long_desc is set to "" so the adapter draws it as a normal code row. It is added only
        // when its ICD code is non-empty.
        if (AppData.getInstance().problemFactObject != null) {
            ICDDataModel mProblem = new ICDDataModel();
            if (AppData.getInstance().problemFactObject.id != null) {
                mProblem.id = AppData.getInstance().problemFactObject.id;
            }
            if (AppData.getInstance().problemFactObject.icdCode != null) {
                mProblem.code = AppData.getInstance().problemFactObject.icdCode;
            }
            if (AppData.getInstance().problemFactObject.icdShortDesc != null) {
                mProblem.short_desc = AppData.getInstance().problemFactObject.icdShortDesc;
            }
            mProblem.type = "clinical";
            mProblem.is_clinical = true;
            mProblem.is_checked = true;
            mProblem.long_desc = "";

            if (mProblem.code != null && !mProblem.code.isEmpty()) {
                mClinicalList.add(mProblem);

                ICDDataModel model = new ICDDataModel();
                model.long_desc = CLINICAL_HEADER;
                // The list built here is short-lived: updateListAdapter, called just below, clears
                // mSelectedItems and rebuilds it from mClinicalList.
                if (!mSelectedItems.contains(model) && mClinicalList.size() > 0) {
                    mSelectedItems.add(model);
                }
                mSelectedItems.addAll(mClinicalList);
                mCodeAdapter = new CodesListAdapter(getActivity(), mSelectedItems, false);
                mAQuery.id(R.id.lvClinicalCodes).getListView().setAdapter(mCodeAdapter);
            }
        }
        // Runs on every view creation, so the main list shows both headers and "Empty" rows even
        // when nothing is chosen.
        updateListAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSearchCode:
                String query = mAQuery.id(R.id.editSearchLab).getEditText().getText().toString().trim();
                // The query is trimmed for this check. For example, "ab" shows the toast and "abc"
                // searches; callSearchWebService then reads the box again without trimming.
                if (query.isEmpty() || query.length() <= 2) {
                    ToastUtil.getInstance().showToastMsg(getActivity(), "Please enter at least 3 characters and try again.");
                } else {
                    callSearchWebService();
                }
                break;
            case R.id.btnFavorites:
                callFavoriteWebService();
                break;
        }
    }

    /**
     * Any checked id other than radioClinical, including -1 when nothing is checked, requests the
     * second kind of favorites.
     */
    private void callFavoriteWebService() {

        int id = radGroupLabType.getCheckedRadioButtonId();
        if (id == R.id.radioClinical) {
            labService.getFavoriteCodes(LabsUtil.KEY_LAB_TYPE_CLINICAL, true, new CallBack(this, "getClinicalFavorites"));
        } else {
            labService.getFavoriteCodes(LabsUtil.KEY_LAB_TYPE_QUEST, true, new CallBack(this, "getQuestFavorites"));
        }
    }

    /**
     * After any updateListAdapter call, mSelectedItems holds at least the two header rows, so from
     * then on this returns true.
     */
    private boolean isValidSelection() {
        return mSelectedItems != null && !mSelectedItems.isEmpty();
    }

    /**
     * Stores the response in the LabsCodeModel singleton and reads the data back from it. Each
     * item is flagged clinical and pre-checked before the pop-up opens.
     */
    public void getClinicalFavorites(Object caller, Object results) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) results);
        ArrayList<ICDDataModel> dataList = new ArrayList<>();
        for (ICDDataModel dto : LabsCodeModel.getInstance().response.data) {
            dto.is_clinical = true;
            dataList.add(setPreSelection(dto));
        }
        // Work for Only Marking of Checked from Previous Code Selected
        showSearchedItemsDialog(getActivity(), dataList);
    }

    /**
     * Clears is_checked, then sets it when any row in mSelectedItems has the same code, ignoring
     * case. For example, a result "e11.9" is checked when "E11.9" was chosen earlier. Marker rows
     * have a null code, and equalsIgnoreCase(null) is false, so they never match.
     */
    private ICDDataModel setPreSelection(ICDDataModel dto) {
        dto.is_checked = false;
        if (isValidSelection()) {
            for (ICDDataModel selectedItem : mSelectedItems) {
                if (dto.code.equalsIgnoreCase(selectedItem.code)) {
                    dto.is_checked = true;
                    break;
                }
            }
        }
        return dto;
    }

    /**
     * Same flow as getClinicalFavorites, but items are flagged non-clinical, so on Select they go
     * to mQuestList.
     */
    public void getQuestFavorites(Object caller, Object results) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) results);
        ArrayList<ICDDataModel> dataList = new ArrayList<>();
        for (ICDDataModel dto : LabsCodeModel.getInstance().response.data) {
            dto.is_clinical = false;
            dataList.add(setPreSelection(dto));
        }
        // Work for Only Marking of Checked from Previous Code Selected

        showSearchedItemsDialog(getActivity(), dataList);
    }

    /**
     * The clinical option uses the ICD search endpoint; every other option uses the lab code
     * endpoint with the KEY_LAB_TYPE_QUEST type.
     */
    private void callSearchWebService() {
        String query = mAQuery.id(R.id.editSearchLab).getEditText().getText() + "";
        int id = radGroupLabType.getCheckedRadioButtonId();
        if (id == R.id.radioClinical) {
            labService.getHealthConditionIcdsSearch(query, true, new CallBack(this, "getClinicalLabCodes"));
        } else {
            labService.getLabCodes(LabsUtil.KEY_LAB_TYPE_QUEST, query, true, new CallBack(this, "getQuestLabCodes"));
        }
    }

    /**
     * Each result is tagged clinical, so a checked item ends up in mClinicalList on Select.
     */
    public void getClinicalLabCodes(Object caller, Object results) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) results);
        ArrayList<ICDDataModel> dataList = new ArrayList<>();
        for (ICDDataModel dto : LabsCodeModel.getInstance().response.data) {
            dto.is_clinical = true;
            dataList.add(setPreSelection(dto));
        }
        // Work for Only Marking of Checked from Previous Code Selected

        showSearchedItemsDialog(getActivity(), dataList);
    }

    /**
     * Each result is tagged non-clinical, so a checked item ends up in mQuestList on Select.
     */
    public void getQuestLabCodes(Object caller, Object results) {
        LabsCodeModel.getInstance().setList((LabsCodeModel) results);
        ArrayList<ICDDataModel> dataList = new ArrayList<>();
        for (ICDDataModel dto : LabsCodeModel.getInstance().response.data) {
            dto.is_clinical = false;
            dataList.add(setPreSelection(dto));
        }
        // Work for Only Marking of Checked from Previous Code Selected

        showSearchedItemsDialog(getActivity(), dataList);
    }

    /**
     * Returns the first index whose code equals data.code, ignoring case, or -1 when there is
     * none. The "" prefix turns a null code into the text "null" rather than throwing.
     */
    private int getItemIndex(ArrayList<ICDDataModel> clinicalList, ICDDataModel data) {
        for (int count = 0; count < clinicalList.size(); count++) {
            if (("" + clinicalList.get(count).code).equalsIgnoreCase("" + data.code))
                return count;
        }
        return -1;
    }

    /**
     * True when any entry's code equals dto.code, ignoring case. Marker rows carry null codes,
     * which never match.
     */
    private boolean isCodeExist(ArrayList<ICDDataModel> mSelectedCodes, ICDDataModel dto) {

        for (ICDDataModel selectedCodes : mSelectedCodes) {
            if (("" + dto.code).equalsIgnoreCase(selectedCodes.code))
                return true;
        }
        return false;
    }

    /**
     * A response code of "0" counts as success and shows a toast; any other code gives no
     * feedback.
     */
    public void addFavoriteCallback(Object callBackFrom, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Added to favorites.");
        }
    }

    public void deleteFavoriteCallback(Object callBackFrom, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Deleted from favorites.");
        }
    }

    /**
     * The adapter works in checkbox mode on dataList itself. Ticking a box writes is_checked
     * straight into these same objects, and the Select handler then reads them back.
     */
    public void showSearchedItemsDialog(Context context, final ArrayList<ICDDataModel> dataList) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_code_list);

        ListView alertLabCodeList = (ListView) dialog.findViewById(R.id.alertLabCodeList);
        final CodesListAdapter codesListAdapter = new CodesListAdapter(context, dataList, true);
        alertLabCodeList.setAdapter(codesListAdapter);
        alertLabCodeList.setItemsCanFocus(false);
        alertLabCodeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The listener does nothing; rows change state only through their CheckBox listener.
        alertLabCodeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAllItems returns the adapter's backing list, so is_checked reflects the
                // user's edits in this pop-up.
                ArrayList<ICDDataModel> mSelectedCodes = codesListAdapter.getAllItems();

                // Checked items whose code is not yet shown are appended to the list for their
                // kind; unchecked items whose code is shown are removed from it. For example, with
                // A chosen earlier and results A and B, unchecking A and checking B removes A from
                // mClinicalList and appends B.
                for (ICDDataModel dto : mSelectedCodes) {
                    // The merge runs only while mSelectedItems is non-empty, which holds once
                    // updateListAdapter has run from onViewCreated.
                    if (isValidSelection()) {
                        if (dto.is_checked) {
                            if (!isCodeExist(mSelectedItems, dto)) {
                                if (dto.is_clinical) {
                                    mClinicalList.add(dto);
                                } else {
                                    mQuestList.add(dto);
                                }
                            }
                        } else {
                            if (isCodeExist(mSelectedItems, dto)) {
                                if (dto.is_clinical) {
                                    int position = getItemIndex(mClinicalList, dto);
                                    mClinicalList.remove(position);
                                } else {
                                    int position = getItemIndex(mQuestList, dto);
                                    mQuestList.remove(position);
                                }
                            }
                        }
                    }
                }
                // Rebuilds the main list from the updated code lists before closing the pop-up.
                updateListAdapter();
                dialog.dismiss();
            }
        });
        // When the result list is empty, the dialog is built but never shown, and a toast appears
        // instead.
        if (dataList.size() > 0) {
            DialogUtil.show(dialog, getActivity());
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), "There is no lab against this search query");
        }
    }

    /**
     * Clears the search box and rebuilds mSelectedItems in a fixed order: clinical header,
     * clinical codes or one "Empty" row, second header, its codes or "Empty". For example, one
     * clinical code and no other codes give four rows. It also publishes the joined codes to
     * LabDataModel.
     */
    private void updateListAdapter() {
        mAQuery.id(R.id.editSearchLab).getEditText().setText("");
        mSelectedItems.clear();

        // The first code is assigned directly because strClinical starts as "". Later codes are
        // appended after a comma, so codes "A10" and "B20" give "A10,B20".
        for (int clinical = 0; clinical < mClinicalList.size(); clinical++) {
            if (strClinical.length() > 1) {
                strClinical = strClinical + "," + mClinicalList.get(clinical).code;
            } else {
                strClinical = mClinicalList.get(clinical).code;
            }
        }

        for (int quest = 0; quest < mQuestList.size(); quest++) {
            if (strQuest.length() > 1) {
                strQuest = strQuest + "," + mQuestList.get(quest).code;
            } else {
                strQuest = mQuestList.get(quest).code;
            }
        }

        ICDDataModel model = new ICDDataModel();
        model.long_desc = CLINICAL_HEADER;
        mSelectedItems.add(model);

        //if empty add empty model for this
        if (mClinicalList.isEmpty()) {
            ICDDataModel empty = new ICDDataModel();
            empty.long_desc = "Empty";
            mSelectedItems.add(empty);
        } else {
            mSelectedItems.addAll(mClinicalList);
        }


        model = new ICDDataModel();
        model.long_desc = QUEST_HEADER;
        mSelectedItems.add(model);


        //if empty add empty model for this
        if (mQuestList.isEmpty()) {
            ICDDataModel empty = new ICDDataModel();
            empty.long_desc = "Empty";
            mSelectedItems.add(empty);
        } else {
            mSelectedItems.addAll(mQuestList);
            // quest_codes in the singleton is written only when mQuestList is non-empty.
            LabDataModel.getInstance().quest_codes = strQuest;
        }

        // The specimen mismatch check runs only while radioQuest is checked. It receives the
        // joined codes before strQuest is reset at 458.
        int selectionId = radGroupLabType.getCheckedRadioButtonId();
        if (selectionId == R.id.radioQuest) {
            labService.checkSpecimenMismatch(strQuest, true, new CallBack(this, "checkMismatchCallback"));
        }

        // A fresh adapter in display mode, so rows show no checkbox or favorite icon.
        mCodeAdapter = new CodesListAdapter(getActivity(), mSelectedItems, false);
        mAQuery.id(R.id.lvClinicalCodes).getListView().setAdapter(mCodeAdapter);

        // pid and clinical_codes are written on every rebuild, even when the clinical list is
        // empty.
        LabDataModel.getInstance().pid = mSelectedPatient.pid;
        LabDataModel.getInstance().clinical_codes = strClinical;
        // Reset so the next call starts its joined strings from scratch.
        strClinical = "";
        strQuest = "";
    }

    /**
     * On code "0", the adapter is rebuilt over the same mSelectedItems after logging the transport
     * value; on any other code, the server message is shown as a toast.
     */
    public void checkMismatchCallback(Object caller, Object result) {
        SpecimenMismatchModel.getInstance().setList((SpecimenMismatchModel) result);
        Logger.log(SpecimenMismatchModel.getInstance().response.message + " ::: " + SpecimenMismatchModel.getInstance().response.code);
        if (SpecimenMismatchModel.getInstance().response.code.equalsIgnoreCase("0")) {
            Logger.log("Transport Value ======== " + SpecimenMismatchModel.getInstance().response.data.transport);
            mCodeAdapter = new CodesListAdapter(getActivity(), mSelectedItems, false);
            mAQuery.id(R.id.lvClinicalCodes).getListView().setAdapter(mCodeAdapter);
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), SpecimenMismatchModel.getInstance().response.message);
        }

    }

    /**
     * One adapter type serves two modes: showCheckBox true for the search pop-up, false for the
     * main selection list. Rows whose long_desc matches a marker value are drawn as headers or
     * placeholders rather than codes.
     */
    private class CodesListAdapter extends BaseAdapter {
        private View rowView;
        LabsCodeListRowHolder rowHolder;
        private LayoutInflater mInflater;
        private ArrayList<ICDDataModel> dataList;
        private Context context;
        private boolean showCheckBox;

        CodesListAdapter(Context context, ArrayList<ICDDataModel> items, boolean isPopUpList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.dataList = items;
            this.showCheckBox = isPopUpList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ICDDataModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            rowView = convertView;
            if (convertView == null) {
                rowHolder = new LabsCodeListRowHolder();
                rowView = mInflater.inflate(R.layout.labs_code_list_item, null);
                rowHolder.tvLabCode = (TextView) rowView.findViewById(R.id.codeTitle);
                rowHolder.tvLabDescription = (TextView) rowView.findViewById(R.id.codeDescription);

                rowHolder.chkCode = (CheckBox) rowView.findViewById(R.id.chkCode);
                rowHolder.imgFavorite = (ImageView) rowView.findViewById(R.id.imgFavorite);
                rowView.setTag(rowHolder);

            } else {
                rowHolder = (LabsCodeListRowHolder) convertView.getTag();
            }
            final ICDDataModel itemData = getItem(position);


            // Header rows show a label built by TextUtils.getTextWithRedStar and hide the
            // description. Since rows are recycled, each branch sets the visibility and text it
            // relies on.
            if (TextUtils.getFormatText(itemData.long_desc).equalsIgnoreCase(CLINICAL_HEADER)) {
                rowHolder.tvLabCode.setText(TextUtils.getTextWithRedStar("Clinical Codes"));
                rowHolder.tvLabCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.cyan_dark));
                rowView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.info_header_bg));
                rowHolder.tvLabDescription.setVisibility(View.GONE);
                rowHolder.tvLabDescription.setText("");
            } else if (TextUtils.getFormatText(itemData.long_desc).equalsIgnoreCase("Empty")) {
                rowHolder.tvLabCode.setText("");
                rowHolder.tvLabCode.setVisibility(View.GONE);
                rowHolder.tvLabDescription.setText("No Item Added");
                rowHolder.tvLabDescription.setVisibility(View.VISIBLE);
            } else if (TextUtils.getFormatText(itemData.long_desc).equalsIgnoreCase(QUEST_HEADER)) {
                rowHolder.tvLabCode.setText(TextUtils.getTextWithRedStar("Quest Codes"));
                rowHolder.tvLabDescription.setVisibility(View.GONE);
                rowHolder.tvLabDescription.setText("");
                rowHolder.tvLabCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.cyan_dark));
                rowView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.info_header_bg));
            } else {
                rowHolder.tvLabCode.setText(itemData.code);
                rowHolder.tvLabCode.setTextColor(ContextCompat.getColor(getActivity(), R.color.summary_text_color));
                rowHolder.tvLabDescription.setVisibility(View.VISIBLE);
                rowHolder.tvLabCode.setVisibility(View.VISIBLE);
                // Code rows show the short description, even though the marker checks read
                // long_desc.
                rowHolder.tvLabDescription.setText(itemData.short_desc);
                rowView.setBackground(null);
            }
            // The favorite icon changes only when favorite is non-null: "1" shows the active icon
            // and anything else the inactive one.
            rowHolder.imgFavorite.setOnClickListener(null);
            if (itemData.favorite != null) {
                if (itemData.favorite.equals("1")) {
                    rowHolder.imgFavorite.setImageResource(R.drawable.favorite_active);
                } else {
                    rowHolder.imgFavorite.setImageResource(R.drawable.favorite_inactive);
                }
            }

            if (showCheckBox) {
                rowHolder.chkCode.setVisibility(View.VISIBLE);
                rowHolder.imgFavorite.setVisibility(View.VISIBLE);
            } else {
                rowHolder.chkCode.setVisibility(View.GONE);
                rowHolder.imgFavorite.setVisibility(View.GONE);
            }


            // The old listener is removed before setChecked, so restoring a recycled row's state
            // does not write into another item's is_checked.
            rowHolder.chkCode.setOnCheckedChangeListener(null);
            rowHolder.chkCode.setChecked(itemData.is_checked);
            rowHolder.chkCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes into the shared model object, which the pop-up's Select handler reads
                    // through getAllItems.
                    itemData.is_checked = isChecked;
                }
            });
            // Flips the favorite flag and icon right away, then calls the add or delete service
            // for the item's kind. The callbacks only show a toast on success and do not reset the
            // flag.
            rowHolder.imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView imgFav = (ImageView) v;
                    if (itemData.favorite != null && itemData.favorite.equals("1")) {
                        itemData.favorite = "0";
                        imgFav.setImageResource(R.drawable.favorite_inactive);
                        rowHolder.imgFavorite.setImageResource(R.drawable.favorite_inactive);
                        if (itemData.is_clinical) {
                            labService.deleteCodeFromFavorites(LabsUtil.KEY_LAB_TYPE_CLINICAL, itemData.favorite_id, true, new CallBack(LabsCodeSelectionFragment.this, "deleteFavoriteCallback"));
                        } else {
                            labService.deleteCodeFromFavorites(LabsUtil.KEY_LAB_TYPE_QUEST, itemData.favorite_id, true, new CallBack(LabsCodeSelectionFragment.this, "deleteFavoriteCallback"));
                        }

                    } else {
                        itemData.favorite = "1";
                        imgFav.setImageResource(R.drawable.favorite_active);
                        rowHolder.imgFavorite.setImageResource(R.drawable.favorite_active);
                        if (itemData.is_clinical) {
                            labService.addCodeToFavorites(itemData, LabsUtil.KEY_LAB_TYPE_CLINICAL, true, new CallBack(LabsCodeSelectionFragment.this, "addFavoriteCallback"));
                        } else {
                            labService.addCodeToFavorites(itemData, LabsUtil.KEY_LAB_TYPE_QUEST, true, new CallBack(LabsCodeSelectionFragment.this, "addFavoriteCallback"));
                        }

                    }

                }
            });

            return rowView;
        }

        /**
         * Returns the checked items of dataList in their list order.
         */
        public ArrayList<ICDDataModel> getSelectedItems() {
            ArrayList<ICDDataModel> list = new ArrayList<>();
            for (ICDDataModel dto : dataList) {
                if (dto.is_checked) {
                    list.add(dto);
                }
            }
            return list;
        }

        public ArrayList<ICDDataModel> getAllItems() {
            return dataList;
        }
    }


    /**
     * Holds a row's views so getView can rebind a recycled row without looking them up again.
     */
    private class LabsCodeListRowHolder {
        TextView tvLabCode, tvLabDescription;
        CheckBox chkCode;
        ImageView imgFavorite;
    }

    /**
     * Does nothing until setKeyBoardPagerListener has been called.
     */
    @Override
    public void showHideKeyboard(boolean isShowing) {
        if (sKeyBoardPagerListener != null) {
            sKeyBoardPagerListener.showHideKeyboard(isShowing);
        }
    }

    /**
     * Each time the page becomes visible to the user, the speech view on the search field is
     * turned off.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            disableSpeechView(mEditTextSearchLab);
        }
    }




}
