/*
 * Shows the selected patient's letters and orders in a swipe-to-refresh list, and in provider-note
 * or share-data mode lets the user check signed items and attach them. Loading calls
 * LetterOrdersService. Its reply arrives in pendingNoteListCallBack, which stores it in the
 * LetterOrderModel singleton. setPendingNoteAdapter then builds rows over that same list and wires
 * the bottom buttons for the current mode. Check state lives on the shared Data items:
 * provider-note mode also mirrors it into EncOpenFormNew, while share-data mode reads it only when
 * Attach is pressed. Tapping a row offers a preview, fetched through a second service call, or
 * print for signed items.
 */
package fragments.letterAndOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.shareData.models.AttachLetterModel;
import fragments.CCM.shareData.utils.ShDataUtilNEW;
import fragments.Fax.utils.FaxUtil;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.letterAndOrders.model.LetterOrderEditPreviewModel;
import fragments.letterAndOrders.model.LetterOrderModel;

import java.util.ArrayList;

import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class LetterOrdersListFragment extends BaseFragment {

    /**
     * Read back from the arguments in onCreate; it decides whether the add button, row checkboxes
     * and bottom bar appear.
     */
    private String mNavigationDirection;

    private AQuery mAQuery;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RecyclerView mLetterOrderListView;
    private CheckBox mAllCheckBox;

    /**
     * Created in onCreate, so it already exists when onViewCreated starts the first load.
     */
    private LetterOrdersService mLetterOrdersService;
    /**
     * Stays null until a load succeeds; notifyAdapters checks for that before refreshing.
     */
    private RecyclerViewAdapter<LetterOrderModel.Data> mLetterAdapter;


    /**
     * The direction goes into the arguments bundle, so it survives fragment recreation and is read
     * again by getArgDirStr in onCreate.
     */
    public static LetterOrdersListFragment getInstance(String mNavigationDirection) {
        LetterOrdersListFragment mLettersOrderList = new LetterOrdersListFragment();
        Bundle mBundle = new Bundle();
        Util.putDirKey(mBundle, mNavigationDirection);
        mLettersOrderList.setArguments(mBundle);
        return mLettersOrderList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = getArgDirStr();
        mLetterOrdersService = new LetterOrdersService(getAct());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_letter_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(NONE, AppData.getInstance().getSelectedPatient(), false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.lettersSwipeView);

        // The floating add button is hidden whenever checkNavigationDir is true; otherwise tapping
        // it pushes the add screen.
        mLetterOrderListView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, checkNavigationDir() ?
                FloatBtnEnum.HIDE_BTN : FloatBtnEnum.SHOW_BTN);

        // Initialize list text.
        Util.setListViewEmptyViewText(mAQuery, "");

        // The first load shows a progress indicator, while pull-to-refresh passes false because
        // the swipe spinner is already visible.
        loadLetterOrdersList(true);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadLetterOrdersList(false));
        RefreshLayoutUtil.setRefreshScrollListener(mLetterOrderListView, mSwipeRefreshLayout);
        RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> pushScreen(AddLetterOrdersFragment.getInstance()));

        // Looked up here and then used by updateBottomBtn and the select-all listeners set in
        // updateForProviderNote and updateForShareData.
        mAllCheckBox = getCheckBox(mAQuery, R.id.suggested_select_all_checkbox);
    }

    // The add button is hidden when opened from the scheduler, share data or triage reschedule.
    private boolean checkNavigationDir() {
        return TextUtils.isValidDir(mNavigationDirection, "SchedulerDirection") || ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection) || TextUtils.isValidDir(mNavigationDirection, "TriageRescheduleDirect");
    }

    /**
     * Attach is enabled only while EncOpenFormNew reports a change in the selection.
     */
    private void updateAcceptBtn() {
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }

    /**
     * Runs for every row checkbox click, whatever the mode. It records the id in EncOpenFormNew,
     * recomputes select-all and refreshes Attach, in that order, so Attach reflects the id just
     * recorded.
     */
    private void updateBottomBtn(String mID, boolean mIsChecked) {
        EncOpenFormNew.getInstance().setNewId(mID, mIsChecked);
        mAllCheckBox.setChecked(getAllChecked(mIsChecked));
        updateAcceptBtn();
    }

    /**
     * If select-all is checked and a row was just unchecked, this returns false without scanning.
     * Otherwise it scans every item: with three items where two are checked, checking the third
     * makes it true and select-all becomes checked.
     */
    private boolean getAllChecked(boolean mIsChecked) {
        if (mAllCheckBox.isChecked() && !mIsChecked) return false;
        return isAllItemsChecked();
    }

    /**
     * Looks at isChecked on every item, including unsigned ones whose checkbox is disabled. It
     * returns false when the model's data is not valid.
     */
    private boolean isAllItemsChecked() {
        if (LetterOrderModel.getInstance().isValidData()) {
            for (LetterOrderModel.Data mItem : LetterOrderModel.getInstance().response.data) {
                if (!mItem.isChecked) return false;
            }
            return true;
        }
        return false;
    }

    private void notifyAdapters() {
        // Posted to mUiHandler so notifyDataSetChanged runs on the UI handler's thread, even when
        // called from a click listener mid-event.
        mUiHandler.post(() -> {
            if (mLetterAdapter != null) mLetterAdapter.notifyDataSetChanged();
        });
    }

    private void loadLetterOrdersList(boolean progress) {
        String mPid = AppData.getInstance().getPatPid();
        // The callback finds its target by the method name string, so renaming
        // pendingNoteListCallBack stops results from arriving.
        mLetterOrdersService.getLetterOrderList(mPid, new CallBack(this, "pendingNoteListCallBack"), progress);
    }

    /**
     * The reply is stored in the singleton before it is checked. Both a valid response code and
     * valid data are needed to show rows, and the refresh spinner is stopped either way.
     */
    public void pendingNoteListCallBack(Object callie, Object model) {
        LetterOrderModel.getInstance().setList((LetterOrderModel) model);
        if (ServiceUtil.isValidCode("" + LetterOrderModel.getInstance().response.code) && LetterOrderModel.getInstance().isValidData()) {
            setPendingNoteAdapter();
        } else {
            setEmptyMessage();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Removes the adapter and hides the list, so rows from an earlier successful load do not stay
     * on screen after a failed one.
     */
    protected void setEmptyMessage() {
        mLetterOrderListView.setAdapter(null);
        mLetterOrderListView.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No Letters/Orders data found");
    }


    // set letter/order list adapter
    private void setPendingNoteAdapter() {
        if (!LetterOrderModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }

        // Show list here.
        mLetterAdapter = new RecyclerViewAdapter<LetterOrderModel.Data>(LetterOrderModel.getInstance().response.data) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout(getAct(), R.layout.letter_order_item_layout, parent);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holderOuter, LetterOrderModel.Data dto) {
                ItemViewHolder holder = (ItemViewHolder) holderOuter;
                // Row checkboxes are shown only in provider-note or share-data mode.
                holder.noteCheckbox.setVisibility((EncounterUtil.isFromProviderNote(mNavigationDirection) || ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) ? View.VISIBLE : View.GONE);
                // Unsigned items show a disabled, unchecked box even if select-all set their flag.
                // getSelectedIds and getSelectedRecords also filter on isSigned == 1.
                holder.noteCheckbox.setEnabled(dto.isSigned == 1);
                holder.noteCheckbox.setChecked(dto.isChecked && dto.isSigned == 1);
                holder.letterType.setText("Type");
                holder.letterTypeValue.setText(dto.templateType);
                holder.createdByTitleTv.setText("Created By");
                holder.createdByValueTv.setText(dto.createdBy);
                holder.statusLabelTv.setText("Status");
                // isSigned is an int; getIntToBoolean decides whether the label reads signed or
                // Draft.
                String status=TextUtils.getIntToBoolean(dto.isSigned)? "signed":"Draft";
                holder.statusLabelValueTv.setText(status);
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.createdOnTv.setText("Created On");
                holder.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(dto.created));

                // The whole print section is shown only when printedBy has text.
                holder.printLayout.setVisibility(LetterOrdersListFragment.this.isTextValid(dto.printedBy) ? View.VISIBLE : View.GONE);
                holder.printTitleTv.setText("Print Count");
                holder.printValueTv.setText(dto.printCount);

                // The printed-by title and value are hidden when printedBy has no text.
                if (!TextUtils.isTextValid(dto.printedBy)) {
                    holder.printByTitleTv.setVisibility(View.GONE);
                    holder.printByValueTv.setVisibility(View.GONE);
                } else {
                    holder.printByTitleTv.setText(Constants.PRINTED_BY);
                    holder.printByValueTv.setText(dto.printedBy);


                }
                holder.printByTitleTv.setText(Constants.PRINTED_BY);
                holder.printByValueTv.setText(dto.printedBy);



                // The printed-on row is hidden when printedOn has no text; otherwise the date is
                // formatted for display.
                if (!TextUtils.isTextValid(dto.printedOn)) {
                    holder.printOnTv.setVisibility(View.GONE);
                    holder.printOnValueTv.setVisibility(View.GONE);
                } else {
                    holder.printOnTv.setText(Constants.PRINT_ON);
                    holder.printOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(dto.printedOn));

                }

                // Tapping the row opens the preview/print options for this item.
                holder.itemView.setOnClickListener((v) -> shownPatientDialog(dto));

                showViews(holder.letterLayout);
                holder.letterName.setText("Letter");
                if (TextUtils.isTextValid(dto.templateName)) {
                    holder.letterNameValue.setText(dto.templateName);
                }

                // An OnClickListener fires only on user taps, not on the setChecked calls above
                // during binding. The new state is written to the item first so updateBottomBtn
                // sees it.
                holder.noteCheckbox.setOnClickListener((l) -> {
                    dto.isChecked = holder.noteCheckbox.isChecked();
                    updateBottomBtn(dto.documentId, dto.isChecked);
                });
            }
        };


        // Set up its adapter.
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mLetterOrderListView);
        mLetterOrderListView.setAdapter(mLetterAdapter);
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // Provider-note mode is checked inside updateForProviderNote, while share-data mode is
        // checked here. Both run after the adapter is attached, so their notifyAdapters calls have
        // an adapter to refresh.
        updateForProviderNote();
        if (ShDataUtilNEW.Companion.isFromShareData(mNavigationDirection)) updateForShareData();
    }

    private void updateForProviderNote() {
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            showView(mAQuery, R.id.llBottomButtons, R.id.select_all_checkbox);

            // Cancel asks for confirmation only when EncOpenFormNew has unsaved changes. Both
            // paths reset EncounterUtil.lastClickedId to -1 before going back.
            mAQuery.id(R.id.btnCancel).clicked((v) -> {
                if (EncOpenFormNew.getInstance().isChange()) {
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, (i) -> {
                        if (DialogUtil.isAccept(i)) {
                            EncounterUtil.lastClickedId = -1;
                            onCustomBackPress();
                        }
                    });
                } else {
                    EncounterUtil.lastClickedId = -1;
                    onCustomBackPress();
                }
            });

            // Attach hands only the checked, signed document ids to ParseDataListModel and then
            // returns.
            mAQuery.id(R.id.btnSave).text("Attach").enabled(EncOpenFormNew.getInstance().isChange()).clicked((v) -> {
                ParseDataListModel.getInstance().setActiveDocument(getSelectedIds());
                onCustomBackPress();
            });

            // Select-all sets the flag on every item, including unsigned ones. It passes the
            // joined ids of checked items to EncOpenFormNew, so unchecking passes an empty list
            // with false.
            mAllCheckBox.setOnClickListener((v) -> {
                boolean mIsAllChecked = mAllCheckBox.isChecked();
                if (LetterOrderModel.getInstance().isValidData()) {
                    ArrayList<String> mIds = new ArrayList<>();
                    for (LetterOrderModel.Data mItem : LetterOrderModel.getInstance().response.data) {
                        mItem.isChecked = mIsAllChecked;
                        if (mItem.isChecked) mIds.add(mItem.documentId);
                    }
                    EncOpenFormNew.getInstance().updateAllIds(ListUtil.getStrFromArray(mIds), mIsAllChecked);
                    updateAcceptBtn();
                    notifyAdapters();
                }
            });

            // Restores an earlier selection: each item whose documentId appears within the id
            // string held by EncOpenFormNew is marked checked before rows are redrawn.
            String newIds = EncOpenFormNew.getInstance().getNewIds();
            if (isTextValid(newIds)) {
                for (LetterOrderModel.Data item : LetterOrderModel.getInstance().response.data) {
                    if (newIds.contains(item.documentId)) item.isChecked = true;
                }
                notifyAdapters();
            }
        }
    }

    private void updateForShareData() {
        showView(mAQuery, R.id.llBottomButtons, R.id.select_all_checkbox);
        // In share-data mode, Cancel confirms only when AttachLetterModel already holds attached
        // letters.
        mAQuery.id(R.id.btnCancel).clicked((v) -> {
            if (AttachLetterModel.Companion.getInstance().isValidData()) {
                DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, (i) -> {
                    if (DialogUtil.isAccept(i)) onCustomBackPress();
                });
            } else onCustomBackPress();
        });

        // Attach gives the checked, signed records themselves, not ids, to AttachLetterModel.
        mAQuery.id(R.id.btnSave).text("Attach").clicked((v) -> {
            AttachLetterModel.Companion.getInstance().addLetterList(getSelectedRecords());
            onCustomBackPress();
        });

        // Here select-all only flips the flags and redraws the rows; the attached list is read
        // from those flags when Attach is pressed.
        mAllCheckBox.setOnClickListener((v) -> {
            boolean mIsAllChecked = mAllCheckBox.isChecked();
            if (LetterOrderModel.getInstance().isValidData()) {
                ArrayList mIds = new ArrayList<>();
                for (LetterOrderModel.Data mItem : LetterOrderModel.getInstance().response.data) {
                    mItem.isChecked = mIsAllChecked;
                    if (mItem.isChecked) mIds.add(mItem.documentId);
                }
                notifyAdapters();
            }
        });

        // Preselects items whose documentId appears in the text form of the attached list, so
        // reopening the screen keeps earlier choices.
        String attachmentIds = AttachLetterModel.Companion.getInstance().getDataList().toString();
        if (isTextValid(attachmentIds)) {
            for (LetterOrderModel.Data item : LetterOrderModel.getInstance().response.data) {
                if (attachmentIds.contains(item.documentId)) item.isChecked = true;
            }
            notifyAdapters();
        }
    }

    /**
     * An item is counted only if it is checked and signed. Without valid data the result is an
     * empty array.
     */
    private String[] getSelectedIds() {
        ArrayList<String> mIds = new ArrayList<>();
        if (LetterOrderModel.getInstance().isValidData()) {
            for (LetterOrderModel.Data mItem : LetterOrderModel.getInstance().response.data) {
                if (mItem.isChecked && mItem.isSigned == 1) mIds.add(mItem.documentId);
            }
        }
        return mIds.toArray(new String[0]);
    }

    private ArrayList<LetterOrderModel.Data> getSelectedRecords() {
        ArrayList<LetterOrderModel.Data> mList = new ArrayList<>();
        if (LetterOrderModel.getInstance().isValidData()) {
            for (LetterOrderModel.Data mItem : LetterOrderModel.getInstance().response.data) {
                if (mItem.isChecked && mItem.isSigned == 1) mList.add(mItem);
            }
        }
        return mList;
    }


    /**
     * Preview is always offered, and Print only for signed items, so the list holds one or two
     * entries.
     */
    void shownPatientDialog(LetterOrderModel.Data letterOrderData) {
        final ArrayList<String> stringsList = new ArrayList<>();
        stringsList.add(getString(com.zaltero.uiextensions.R.string.preview));

        if (TextUtils.getIntToBoolean(letterOrderData.isSigned)) {
            stringsList.add(getString(R.string.print));
        }

        // The choice is matched by its label text rather than its position, because Print may be
        // missing from the list.
        DialogUtil.showOptionDialog(getActivity(), getString(R.string.more_options), stringsList.toArray(new String[0]), (which) -> {
            if (stringsList.get(which).equalsIgnoreCase(getString(com.zaltero.uiextensions.R.string.preview))) {
                // The result arrives in letterOrderPreviewListCallBack, which is found by that
                // name string.
                mLetterOrdersService.getLetterOrderPreviewList(false, letterOrderData.id, AppData.getInstance().getPatPid(), new CallBack(this, "letterOrderPreviewListCallBack"), true);

            } else if (stringsList.get(which).equalsIgnoreCase(getString(R.string.print))) {
                // Printing passes the item's document id and uuid to FaxUtil with the letter
                // direction.
                FaxUtil.invokeZalteroPdf(getAct(), "LetterDirection", null, letterOrderData.documentId, letterOrderData.uuid, null, false);
            }
        });
    }

    /**
     * On success the preview screen is pushed with the fetched data. On failure setEmptyMessage
     * runs, which clears and hides the current list.
     */
    public void letterOrderPreviewListCallBack(Object callie, Object model) {
        LetterOrderEditPreviewModel.getInstance().setList((LetterOrderEditPreviewModel) model);
        if (ServiceUtil.isValidCode("" + LetterOrderEditPreviewModel.getInstance().response.code) && LetterOrderEditPreviewModel.getInstance().isValidData()) {
            pushScreen(LetterOrdersPreviewFragment.getInstance(LetterOrderEditPreviewModel.getInstance().response.data, true));
        } else {
            setEmptyMessage();
        }
    }

    protected String getPatientName(Patient patient) {
        return patient.getPatientFullName();
    }


    /**
     * Each row section is a two-label layout in which the left label holds the title and the right
     * label holds the value.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout letterLayout;
        TextView letterName;
        TextView letterNameValue;
        TextView letterType;
        TextView letterTypeValue;

        TextView createdOnTv;
        TextView createdOnValueTv;

        TextView printTitleTv;
        TextView printValueTv;

        TextView printByTitleTv;
        TextView printByValueTv;

        TextView printOnTv;
        TextView printOnValueTv;
        TextView createdByTitleTv;
        TextView createdByValueTv;

        TextView statusLabelTv;
        TextView statusLabelValueTv;


        TextView lastUpdatedByTV;
        CheckBox noteCheckbox;
        LinearLayout printLayout;
        LinearLayout statusLayout;

        ItemViewHolder(View item) {
            super(item);
            letterLayout = item.findViewById(R.id.enc_bill_Tv);
            noteCheckbox = item.findViewById(R.id.letter_checkBox);
            letterName = letterLayout.findViewById(R.id.leftLabelTV);
            setTextSize(letterName);
            letterNameValue = letterLayout.findViewById(R.id.rightLabelTV);
            setTextColor(letterNameValue);


            letterType = item.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
            letterTypeValue = item.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);

            statusLayout = item.findViewById(R.id.letter_status);
            statusLabelTv = statusLayout.findViewById(R.id.leftLabelTV);
            statusLabelValueTv = statusLayout.findViewById(R.id.rightLabelTV);

            createdOnTv = item.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
            createdOnValueTv = item.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

            printLayout = item.findViewById(R.id.printCount);
            printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
            printValueTv = printLayout.findViewById(R.id.rightLabelTV);

            printByTitleTv = item.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
            printByValueTv = item.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);

            // The updated-by title is hidden, so only its value shows, in gray.
            item.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);

            lastUpdatedByTV = item.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
            lastUpdatedByTV.setTextColor(getColor(R.color.gray_2));

            printOnTv = item.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
            printOnValueTv = item.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);

            createdByTitleTv = item.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
            createdByValueTv = item.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);

        }

        /**
         * Besides making the text black, this sets the letter-name value to 16, which TextView
         * takes as scaled pixels.
         */
        private void setTextColor(TextView mTextView) {
            mTextView.setTextColor(getColor(com.zaltero.sdk.R.color.black));
            mTextView.setTextSize(16);
        }

        private void setTextSize(TextView mTextView) {
            mTextView.setTextSize(14);
        }
    }

    @Override
    public void onDestroyView() {
        // References are cleared before the superclass tears the view down.
        clearVariables();
        super.onDestroyView();
    }

    /**
     * Releases the swipe layout, list and AQuery held for the destroyed view. Any exception is
     * ignored so that teardown still finishes.
     */
    private void clearVariables() {
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            mLetterOrderListView = RecyclerViewUtil.clearRv(mLetterOrderListView);
            mAQuery = null;
        } catch (Exception ignored) {
        }
    }
}
