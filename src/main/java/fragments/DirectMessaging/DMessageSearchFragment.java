/*
 * Lets the user edit direct-message search filters in two modes: basic, which is a single keyword,
 * and advanced, which covers folder, From/To tokens, a date range, subject, keyword and the
 * linked, unlinked, attachment and flagged checkboxes. All filter state lives in the shared
 * DMessageSearchModel singleton. The chosen mode's layout is inflated into one container and
 * filled from the model after a short delay. Its fields are written back to the model when the
 * mode changes or a search runs. Searching checks the dates, marks the model as search-enabled,
 * saves, notifies the listener and leaves the screen.
 */
package fragments.DirectMessaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.DirectMessaging.Models.DMessageSearchModel;
import fragments.DirectMessaging.Utils.DMessageUtil;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.TokenAutoTvUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardUtil;

public class DMessageSearchFragment extends BaseFragment implements View.OnClickListener {
    private CaseSearchDoneListener mCaseSearchDoneListener;
    private LinearLayout mParentSearchLl;
    private AutoCompleteTextView mFolderSp;
    private ArrayList<String> mFolderTypes;
    private TokenAutoTvUtil mToTokenInstance, mFromTokenInstance;
    private EditText mFromEt, mToEt, mSubjectEt, mKeyWordAdvEt, mKeyWordBasicEt;
    private CheckBox mLinkedCb, mUnLinkedCb, mAttachmentCb;
    /**
     * Folder value saved into the model: "all" when "All Folders" is picked, the folder name
     * otherwise, and NONE after the cross icon clears the field.
     */
    private String mSelectedFolder = NONE;

    /**
     * The listener goes into a field, not the arguments Bundle, so only this instance carries it;
     * performSearch skips the callback when it is null.
     */
    public static DMessageSearchFragment getInstance(String direction, CaseSearchDoneListener listener) {
        DMessageSearchFragment fragment = new DMessageSearchFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);
        fragment.setArguments(args);
        fragment.mCaseSearchDoneListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            getArguments().getString("direction_key");
        setActionBarTitle("Search Message", null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_d_message_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText("Filter Messages");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the host or other fragments, so only the reset
        // action of this menu shows.
        menu.clear();
        inflater.inflate(R.menu.task_and_alert_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset_fields) {
            resetSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the fields of the current mode are cleared: basic mode blanks the keyword and advanced
     * mode calls clearAdvData. The views are then refilled from the model.
     */
    private void resetSearch() {
        if (DMessageSearchModel.getInstance().isBasic)
            DMessageSearchModel.getInstance().keyword = NONE;
        else
            DMessageSearchModel.getInstance().clearAdvData();

        populateDefaultData(DMessageSearchModel.getInstance().isBasic);
    }

    private void initViews(View view) {
        setFolderTypes();
        mAQuery.id(R.id.btnSave).text("Search").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.current_rb).text(R.string.basic);
        mAQuery.id(R.id.past_rb).text(R.string.advance);
        mParentSearchLl = getLinearLayout(R.id.ll_search_view, mAQuery);
        RadioGroup radioGroup = (RadioGroup) mAQuery.id(R.id.medication_rg).getView();
        // The listener is detached before the programmatic check, so restoring the saved mode does
        // not run the save-and-rebuild lambda below.
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.check(!DMessageSearchModel.getInstance().isBasic ? R.id.past_rb : R.id.current_rb);
        // Order matters here. The model's isBasic still holds the old mode while saveDataIntoModel
        // runs, so the outgoing views are the ones saved. Only then is the container emptied, the
        // flag flipped and the new mode's views built.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            saveDataIntoModel();
            mParentSearchLl.removeAllViews();
            DMessageSearchModel.getInstance().isBasic = (i == R.id.current_rb);
            handleViews(view, DMessageSearchModel.getInstance().isBasic);
        });
        setDefaultSearchV(view, DMessageSearchModel.getInstance().isBasic);
    }

    /**
     * Makes firstCb exclude secondCb; it is called twice with the arguments swapped. For example,
     * with linked checked, tapping unlinked unchecks linked. If a tap leaves both unchecked, both
     * are disabled and the attachment box is unchecked.
     */
    private void setClickListenerFCb(CheckBox firstCb, CheckBox secondCb) {
        if (firstCb != null && secondCb != null) {
            firstCb.setOnClickListener(view -> {
                if (firstCb.isChecked()) secondCb.setChecked(false);
                if (!firstCb.isChecked() && !secondCb.isChecked()) resetCheckBoxes(false, firstCb, secondCb);
            });
        }
    }

    private void setDefaultSearchV(View view, boolean isBasicSearch) {
        mParentSearchLl.removeAllViews();
        handleViews(view, isBasicSearch);
    }

    private void handleViews(View view, boolean isBasicSearch) {
        // The layout is added to the container before initUiControls, because those lookups search
        // the root view and must find the new children.
        mParentSearchLl.addView(isBasicSearch ? getBasicSearchV() : getAdvSearchV());
        initUiControls(view, isBasicSearch);
        populateDefaultData(isBasicSearch);
    }

    /**
     * Also records the mode in the model. Linked and unlinked start disabled (see getCheckBox),
     * and the attachment box enables and checks both or disables and unchecks both.
     */
    private void initUiControls(View view, boolean isBasicSearch) {
        DMessageSearchModel.getInstance().isBasic = isBasicSearch;
        if (!isBasicSearch) {
            mFolderSp = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(view, R.id.sp_folder, getString(R.string.search_in), false);
            // Picking a folder stores it through setFolderText and shows the cross icon again;
            // tapping the cross resets mSelectedFolder to NONE.
            AutoCompleteUtil.setWithLocalData(getAct(), mFolderSp, mFolderTypes, NONE, o -> {
                setFolderText((String) o);
                AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_folder, true, () -> mSelectedFolder = NONE);
            });
            AutoCompleteUtil.showAutoCompleteCrossImage(mAQuery, R.id.sp_folder, true, () -> mSelectedFolder = NONE);
            AutoCompleteUtil.setDefaultData(mFolderSp, "All Folders");
            initToAndFrom();
            mFromTokenInstance.setTokenAcTvSettings(view, R.id.ll_from_ac, "From", false);
            mToTokenInstance.setTokenAcTvSettings(view, R.id.ll_to_ac, "To", false);

            mFromEt = Util.getDisableFloatingInput(mAQuery, "Date From", R.id.et_from_date, false, null, true);
            mToEt = Util.getDisableFloatingInput(mAQuery, "Date To", R.id.et_to_Date, false, null, true);
            mFromEt.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mFromEt, false, false));
            mToEt.setOnClickListener(v -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mToEt, false, false));

            mLinkedCb = getCheckBox(view, R.id.ch_linked, R.string.linked);
            mUnLinkedCb = getCheckBox(view, R.id.ch_unlinked, R.string.unlinked);
            setClickListenerFCb(mLinkedCb, mUnLinkedCb);
            setClickListenerFCb(mUnLinkedCb, mLinkedCb);

            mSubjectEt = getInputLayout("Subject", R.id.et_subject);
            mKeyWordAdvEt = getInputLayout("Keyword", R.id.et_keyword);

            mAttachmentCb = getCheckBox(mAQuery, R.id.ch_attachment);
            if (mAttachmentCb != null)
                mAttachmentCb.setOnClickListener(v -> resetCheckBoxes(mAttachmentCb.isChecked(), mLinkedCb, mUnLinkedCb));

        } else {
            mKeyWordBasicEt = getInputLayout("Keyword", R.id.et_keyword_basic);
        }
    }

    /**
     * Gives every non-null box the same enabled and checked state. The attachment box is set
     * inside the loop, once per argument, so it is left unchanged when no boxes are passed.
     */
    private void resetCheckBoxes(boolean isChecked, CheckBox... args) {
        for (CheckBox arg : args) {
            if (arg != null) {
                arg.setEnabled(isChecked);
                arg.setChecked(isChecked);
            }
            if (mAttachmentCb != null)
                mAttachmentCb.setChecked(isChecked);
        }
    }

    private EditText getInputLayout(String keyWord, int advKwId) {
        // Passes a fixed length of 100 and false through to the shared helper for every keyword
        // and subject field here.
        return Util.getCommentLayoutWithFixedLength(mAQuery, keyWord, advKwId, 100, false);
    }

    /**
     * Returns null when the id is absent from the view; callers and setClickListenerFCb check for
     * null.
     */
    private CheckBox getCheckBox(View view, int id, int text) {
        CheckBox checkBox = view.findViewById(id);
        if (checkBox != null) {
            checkBox.setText(text);
            checkBox.setEnabled(false);
        }
        return checkBox;
    }

    private void populateDefaultData(boolean isBasicSearch) {
        // The model is read when the delayed task runs, 300 ms later, not when it is posted. A
        // reset or mode switch inside that window is therefore seen by the task.
        mUiHandler.postDelayed(() -> {
            if (isBasicSearch) {
                mKeyWordBasicEt.setText(DMessageSearchModel.getInstance().keyword);
            } else {
                String str = DMessageSearchModel.getInstance().getFolder();
                setFolderText(str);
                AutoCompleteUtil.setDefaultData(mFolderSp, str);
                mSubjectEt.setText(DMessageSearchModel.getInstance().subject);
                mKeyWordAdvEt.setText(DMessageSearchModel.getInstance().advKeyword);
                // Attachment is set first, then mirrored onto linked and unlinked, which sets
                // their enabled state. The stored linked and unlinked flags then overwrite only
                // their checked state.
                setChecked(R.id.ch_attachment, DMessageSearchModel.getInstance().isAttachment);
                resetCheckBoxes(DMessageSearchModel.getInstance().isAttachment, mLinkedCb, mUnLinkedCb);
                setChecked(R.id.ch_linked, DMessageSearchModel.getInstance().isLinked);
                setChecked(R.id.ch_unlinked, DMessageSearchModel.getInstance().isUnlinked);
                setChecked(R.id.ch_flagged, DMessageSearchModel.getInstance().isFlagged);

                mFromEt.setText(DateTimeUtil.getDisplayDate(DMessageSearchModel.getInstance().fromDate));
                mToEt.setText(DateTimeUtil.getDisplayDate(DMessageSearchModel.getInstance().toDate));
                // Token views are reset before the stored lists are restored, so earlier tokens do
                // not pile up.
                initToAndFrom();

                if (DMessageSearchModel.getInstance().isValidFromList())
                    mFromTokenInstance.setToObject(DMessageSearchModel.getInstance().fromList, false);

                if (DMessageSearchModel.getInstance().isValidToList())
                    mToTokenInstance.setToObject(DMessageSearchModel.getInstance().toList, false);
            }
        }, 300);
    }

    private void setFolderText(String str) {
        // The match is case-insensitive: "all folders" becomes "all", while "Inbox" is stored
        // unchanged.
        mSelectedFolder = str.equalsIgnoreCase("All Folders") ? "all" : str;
    }

    /**
     * The token helpers are created at most once, and every call clears their views.
     */
    private void initToAndFrom() {
        if (mFromTokenInstance == null)
            mFromTokenInstance = new TokenAutoTvUtil(getAct());
        if (mToTokenInstance == null)
            mToTokenInstance = new TokenAutoTvUtil(getAct());

        mFromTokenInstance.resetView();
        mToTokenInstance.resetView();
    }

    private void setFolderTypes() {
        mFolderTypes = new ArrayList<>();
        mFolderTypes.add("All Folders");
        mFolderTypes.add("Inbox");
        mFolderTypes.add("Archived");
        mFolderTypes.add("Sent");
        mFolderTypes.add("Drafts");
        mFolderTypes.add("Trash");
        // "Summary of Care" is offered only when DMessageUtil.isFromInternal is false at the time
        // the view is created.
        if (!DMessageUtil.isFromInternal)
            mFolderTypes.add("Summary of Care");
    }

    private View getBasicSearchV() {
        // Inflated without a parent; handleViews attaches it to the container.
        return getLayoutInflater().inflate(R.layout.d_message_basic_search_layout, null);
    }

    private View getAdvSearchV() {
        return getLayoutInflater().inflate(R.layout.d_message_adv_search_layout, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                performSearch();
                break;
        }
    }

    private void performSearch() {
        // Dates are checked only in advanced mode. The mode comes from the radio button, not the
        // model, and a failed check leaves the model unchanged.
        if (!isBasicSearch() && DateTimeUtil.isStartDateGreater(TextUtils.getFieldText(mFromEt), TextUtils.getFieldText(mToEt))) {
            showToast("To date must be greater than From date");
            return;
        }
        // The model's mode is synced from the radio button before saving, so saveDataIntoModel
        // takes the branch for the visible views.
        DMessageSearchModel.getInstance().isBasic = isBasicSearch();
        DMessageSearchModel.getInstance().isSearchEnable = true;
        saveDataIntoModel();
        if (mCaseSearchDoneListener != null) mCaseSearchDoneListener.onSearchDoneEvent();
        onCustomBackPress();
    }

    /**
     * Branches on the model's mode and copies only that mode's fields. The other mode's stored
     * values stay untouched. The From/To lists are replaced only when their helpers exist, and
     * dates are converted to server format.
     */
    private void saveDataIntoModel() {
        if (DMessageSearchModel.getInstance().isBasic) {
            DMessageSearchModel.getInstance().keyword = TextUtils.getFieldText(mKeyWordBasicEt);
            KeyBoardUtil.hideKeyboard(mKeyWordBasicEt);
        } else {
            if (mFromTokenInstance != null)
                DMessageSearchModel.getInstance().fromList = mFromTokenInstance.getSelectedEmails();
            if (mToTokenInstance != null)
                DMessageSearchModel.getInstance().toList = mToTokenInstance.getSelectedEmails();
            DMessageSearchModel.getInstance().fromDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(mFromEt));
            DMessageSearchModel.getInstance().toDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(mToEt));
            DMessageSearchModel.getInstance().subject = TextUtils.getFieldText(mSubjectEt);
            DMessageSearchModel.getInstance().advKeyword = TextUtils.getFieldText(mKeyWordAdvEt);
            DMessageSearchModel.getInstance().folder = mSelectedFolder;
            DMessageSearchModel.getInstance().isAttachment = isChecked(R.id.ch_attachment);
            DMessageSearchModel.getInstance().isLinked = isChecked(R.id.ch_linked);
            DMessageSearchModel.getInstance().isUnlinked = isChecked(R.id.ch_unlinked);
            DMessageSearchModel.getInstance().isFlagged = isChecked(R.id.ch_flagged);
            KeyBoardUtil.hideKeyboard(mKeyWordAdvEt);
        }
    }

    /**
     * True when the Basic radio button is checked.
     */
    private boolean isBasicSearch() {
        return isChecked(R.id.current_rb);
    }

    private boolean isChecked(int resId) {
        return mAQuery.id(resId).isChecked();
    }

    private void setChecked(int resId, boolean isChecked) {
        mAQuery.id(resId).getCheckBox().setChecked(isChecked);
    }

    @Override
    public void onDestroyView() {
        try {
            // Any exception is swallowed, so super.onDestroyView always runs.
            mFolderSp = clearAutoListener(mFolderSp);
        } catch (Exception e) {
            // ignored
        }
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean showPopup) {
        // Hands the bottom button bar's id to the base class's keyboard handling.
        handleKeyboard(showPopup, R.id.llBottomButtons);
    }
}
