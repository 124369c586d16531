/*
 * Adapter for a sticky-header grid in which each header is one entry of mData, either a location
 * or a person depending on mIsLocWise, and each item under it is a status row showing a count, a
 * title and an expandable nested list of appointments. Binding a status row restores its open or
 * closed state from the SchSearchModel singleton and builds a fresh inner RecyclerViewAdapter for
 * its appointments. Each appointment row shows patient, status, visit type and triage label,
 * offers a "Move to" choice that either cancels the appointment or opens TriageStatusesFragment,
 * and runs a live timer. Timers are registered in two SparseArrays so the host can stop them
 * through clearListener and clearListeners.
 */
package fragments.Calendar.triage.services;

import activities.BaseActivity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.AWV.Histories.HistoryUtil;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.TriageHistoryFragment;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.models.AddTriageStatusModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.models.TriageStatusesFragment;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/**
 * Section and item counts come straight from mData and each section's rooms list, so the adapter's
 * positions follow that list as it stands at the time of each call.
 */
public class TriageRoomsShowAdapter extends StickyHeaderGridAdapter {

    /**
     * Used for dialogs, colours, fragment navigation and API calls; view inflation uses the
     * parent's context instead.
     */
    public final FragmentActivity mActivity;
    /**
     * The caller's list is held by reference: index i is section i, and mData.get(i).rooms
     * supplies that section's item rows in order.
     */
    private final ArrayList<TriageDataModel.TriageLocationsRoom> mData;
    private final int countCheck = 0;
    /**
     * Count-down timers keyed by the hashCode of the counter TextView, so a recycled holder that
     * is bound again replaces its earlier entry rather than adding a second one.
     */
    SparseArray<CountDownTimer> countDownMap = new SparseArray<>();
    /**
     * Count-up timers, keyed the same way as countDownMap, so clearListeners can reach every one
     * still registered.
     */
    SparseArray<CountTimerPlus> countTimerPlusMap = new SparseArray<>();
    /**
     * Called with the Appointment when an appointment row inside a nested list is clicked (see
     * setListener), not on a long press.
     */
    private OnItemSelectListener mOnItemLongClickListener;
    /**
     * Passed to TriageStatusesFragment and used by callingTimerFun to decide whether timers run; a
     * cancel-type choice in "Move to" overwrites it, which affects later bindings too.
     */
    private String mType;
    /**
     * Called with the AppointStatus when a status row is long-pressed, from onBindItemViewHolder.
     */
    private OnItemSelectListener mOnLongClickListener;
    /**
     * Chooses the header icon (location pin or person) and the key each status row uses to look up
     * its open state.
     */
    private final boolean mIsLocWise;
    /**
     * Reassigned every time a status row with data is bound, so it holds the inner adapter created
     * most recently; the count-down onFinish callbacks notify whichever adapter it holds at that
     * moment.
     */
    RecyclerViewAdapter<Appointment> adapter;

    public TriageRoomsShowAdapter(FragmentActivity context, ArrayList<TriageDataModel.TriageLocationsRoom> data,
                                  boolean isLocWise, String type) {
        mData = data;
        mActivity = context;
        mIsLocWise = isLocWise;
        mType = type;
    }


    /**
     * Returns "" when mData is null or empty, otherwise the locationName of the entry at pos;
     * onBindHeaderViewHolder only calls it after checking section < size.
     */
    public String getGroup(int pos) {
        return ListUtil.isValidList(mData) && pos <= mData.size() ? mData.get(pos).locationName : "";
    }

    public void setOnItemLongClickListener(OnItemSelectListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnLongClickListener(OnItemSelectListener listener) {
        mOnLongClickListener = listener;
    }

    @Override
    public int getSectionCount() {
        // Unlike getGroup, this reads mData without a validity check, so the list must not be null
        // once the adapter is attached.
        return mData.size();
    } // Headers Size

    @Override
    public int getSectionItemCount(int section) {
        // ListUtil.getListCount supplies the item count for the section's rooms list; for a
        // section with three rooms the grid lays out three item rows under its header.
        return ListUtil.getListCount(mData.get(section).rooms); // Each Header List Size
    }

    @Override
    public boolean isSectionHeaderSticky(int section) {
        // Every header stays pinned while its section's items scroll beneath it.
        return true;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.triage_group_item, parent, false);
        // One SectionHolder type serves all headers, because headerType is not inspected.
        return new SectionHolder(view);
    }


    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        // Each item row is a status card whose layout also contains the nested appointment
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.triage_header_layout, parent, false);
        return new ChildProViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        SectionHolder headerViewHolder = (SectionHolder) viewHolder;
        // Guards against a section index past the end of the list, in which case the recycled
        // header keeps whatever it showed before.
        if (ListUtil.isValidList(mData) && section < mData.size()) {
            String label = getGroup(section);
            // Stores the section model on the header view as its tag, so code that holds the view
            // can reach the data behind it.
            headerViewHolder.itemView.setTag(mData.get(section));
            headerViewHolder.tvSectionTitle.setText(label);
            // Left drawable only; the other three positions are 0, which means no drawable.
            headerViewHolder.tvSectionTitle.setCompoundDrawablesWithIntrinsicBounds(mIsLocWise ? R.drawable.ic_location_on : R.drawable.ic_person,
                    0, 0, 0);
        }
    }

    /**
     * Binds one status row: the count badge in the row colour, the title, the restored expand
     * state, the click toggles and a new nested adapter over childItem.data. Without data, only
     * the badge and title are set.
     */
    private void populateOakMedItem(ChildProViewHolder childHolder, TriageDataModel.AppointStatus childItem) {

        TextUtils.setListItemText(childHolder.countTv, "" + Util.get2Digit(childItem.count));
        childHolder.countTv.setBackground(ColorUtil.getDrawableRdLeft(childItem.color));
        TextUtils.setListItemText(childHolder.nameTv, childItem.title);

        if (childItem.data != null) {
            // Rows with a zero count skip restoring their state, and their click handlers below do
            // nothing, so an empty status can never be expanded.
            if (childItem.count != 0) {
                // Open state is kept in the SchSearchModel singleton rather than on the holder, so
                // it survives recycling and rebinding: isOpen uses the section id, isOpenTriage
                // uses the title.
                childItem.isSectionOpen = SchSearchModel.getInstance().isOpen(childItem.getSectionId(mIsLocWise));
                childItem.isTypeOpen = SchSearchModel.getInstance().isOpenTriage(childItem.title);
                setDefault(childHolder, childItem);
            }

            // The arrow and the whole row both run the same toggle.
            childHolder.rightImgV.setOnClickListener(e -> {
                if (childItem.count != 0) setDropDownList(childHolder, childItem);
            });

            childHolder.itemView.setOnClickListener(e -> {
                if (childItem.count != 0) setDropDownList(childHolder, childItem);
            });
            // A new inner adapter is built on every bind, because its anonymous methods capture
            // this childItem and this mActivity.
            adapter = new RecyclerViewAdapter<Appointment>(childItem.data) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View rowList = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.triage_item_layout, parent, false);
                    return new OakMedChildViewHolder(rowList, mActivity);
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onBindData(RecyclerView.ViewHolder holder, Appointment itemData) {
                    // This childHolder is the appointment row, and it shadows the status-row
                    // holder of the enclosing method.
                    OakMedChildViewHolder childHolder = (OakMedChildViewHolder) holder;
                    childHolder.patientsTv.setText(TextUtils.getValidText(itemData.getPatient().getName()));
                    childHolder.patientsTv.setTextColor(ColorUtil.getColor(mActivity, R.color.cyan_dark));
                    Logger.log("visit type===" + itemData.encounterType);

                    // Age text comes from AppointmentUtil.getPatAgeGet on the patient object.
                    TextUtils.setListItemText(childHolder.patientInfoTV, AppointmentUtil.getPatAgeGet(itemData.getPatient()));

                    // The reason row is made visible only when a reason title exists.
                    if (TextUtils.isTextValid(itemData.reasonTitle)) {
                        childHolder.reasonLinearLayout.setVisibility(View.VISIBLE);
                        TextUtils.setListItemText(childHolder.reasonTv, TextUtils.getTextWithBlackColor("Reason: ") + itemData.reasonTitle);
                    }

                    // startTime must hold a space-separated date and time; the second token is
                    // reformatted from 24-hour to 12-hour, so "14:30:00" becomes "2:30 PM".
                    // Without a space, split(" ")[1] throws ArrayIndexOutOfBoundsException.
                    String getStartTime = DateTimeUtil.getFormattedTime(
                            "HH:mm:ss",
                            "h:mm a",
                            itemData.startTime.split(" ")[1]);

                    // With startTime "… 14:30:00" and duration 15 this shows "2:30 PM (15 Mins)".
                    TextUtils.setListItemText(childHolder.durationTV, getStartTime + " (" + itemData.duration + " Mins)");
                    TextUtils.setListItemText(childHolder.statusTv, itemData.status);
                    childHolder.statusTv.setCompoundDrawablePadding(10);
                    // The status pill takes its text colour and its background from the same
                    // colour string.
                    childHolder.statusTv.setTextColor(ColorUtil.parseColor(itemData.appointmentStatusTextColor));

                    childHolder.statusTv.setBackground(ColorUtil.getVTypeDrawable(itemData.appointmentStatusTextColor));
                    childHolder.statusTv.setPadding(15, 5, 15, 5);


                    // The follow-up icon is shown only when the appointment has a valid encounter
                    // with follow-up text.
                    if (itemData.isValidEnc() && TextUtils.isTextValid(itemData.encounterData.followUpText)) {
                        childHolder.followUpComment.setVisibility(View.VISIBLE);
                        HistoryUtil.setBottomDrawable(childHolder.followUpComment, R.drawable.ic_referrals_gray);
                    }

                    // The dialog shows encounterData.followUpText and ignores its result.
                    childHolder.followUpComment.setOnClickListener(e -> DialogUtil.showInformationDialog(mActivity, "Follow Up Appointment Comments", itemData.encounterData.followUpText, result -> {

                    }));


                    // Encounter icon choice: no valid encounter gives create-notes; a valid one
                    // with isEncStatusCheck true gives view-notes; otherwise edit-encounter.
                    HistoryUtil.setBottomDrawable(childHolder.encounterTv,
                            itemData.isValidEnc() ? itemData.isEncStatusCheck() ?
                                    R.drawable.ic_view_notes : R.drawable.ic_edit_encounter : R.drawable.ic_create_notes);

                    childHolder.encounterTv.setOnClickListener(e -> {
                        // Fetches full details by appointment id, then marks the OakMedSaveModel
                        // singleton as a direct encounter before navigating. The data passed on is
                        // read from the AppointmentDetailModel singleton, not from the callback's
                        // result.
                        AppointmentUtil.getInstance().getAppointmentDetailsAPI(mActivity, itemData.id, false, result -> {
                                    OakMedSaveModel.getInstance().isDirectEnc = true;
                                    AppointmentUtil.getInstance().directForEncounter(mActivity,
                                            "directionFromAppointment",
                                            AppointmentDetailModel.getInstance().response.data, null, null);
                                }
                        );
                    });


                    // The triage label chip is shown only when both the text and its colour are
                    // present, with a colour swatch drawable on its left.
                    if (TextUtils.isTextValid(itemData.triageLabel) && TextUtils.isTextValid(itemData.triageLabelColor)) {
                        childHolder.roomFlag.setVisibility(View.VISIBLE);
                        childHolder.roomFlag.setText(itemData.triageLabel); //for text
                        childHolder.roomFlag.setCompoundDrawablesWithIntrinsicBounds(
                                ColorUtil.getDrawablePanta(itemData.triageLabelColor),
                                null, null, null);
                    }
                    childHolder.linearLayout.setVisibility(View.VISIBLE);
                    //For Triage Move to change status to other
                    if (TriageDataModel.getInstance().isValidStatues()) {
                        ArrayList<String> triageList;
                        // Builds the "Move to" options. Start from the global triage statuses,
                        // then, when rooms and statuses are both valid, append the rooms that
                        // TriageDataModel.locationMatch returns for this appointment's location.
                        if (TriageDataModel.getInstance().isValidRoomsAndStatus()) {
                            // Cloning keeps the shared triageStatuses list in the singleton
                            // unchanged when rooms are added or the current status is removed.
                            triageList = (ArrayList<String>) TriageDataModel.getInstance().response.data.triageStatuses.clone();
                            if (TriageDataModel.getInstance().locationMatch(itemData.locationId) != null) {
                                triageList.addAll(TriageDataModel.getInstance().locationMatch(itemData.locationId));
                            }
                        } else
                            triageList = (ArrayList<String>) TriageDataModel.getInstance().response.data.triageStatuses.clone();

                        // Removes the status this row already sits under, via getPlanStr of the
                        // section title, so an appointment cannot be moved to its own status.
                        triageList.remove(TriageDataModel.getPlanStr(childItem.title));

                        AutoCompleteUtil.setWithLocalData(
                                mActivity,
                                childHolder.mAutoCompleteTextView,
                                triageList, "", selected -> {

                                    String statusTitle = selected.toString();
                                    // When checkLocationCapacity reports the chosen room as full,
                                    // the move is refused and a caution dialog is shown;
                                    // confirming it clears the typed selection.
                                    if (TriageDataModel.getInstance().checkLocationCapacity(statusTitle)) {
                                        DialogUtil.showInformationDialog(mActivity,
                                                "Caution!",
                                                "Patient appointment can't be moved to room " + statusTitle + " as it capacity is full.",
                                                which -> {
                                                    if (which == DialogUtil.CONFIRM_YES) {
                                                        childHolder.mAutoCompleteTextView.setText("");
                                                    }
                                                });
                                    } else {
                                        // Cancel, Cancelled and Walk-out are matched
                                        // case-insensitively and go through the cancel flow. mType
                                        // keeps the chosen title afterwards, so later rows bound
                                        // by this adapter see that type in callingTimerFun.
                                        if (statusTitle.equalsIgnoreCase(TriageUtil.Titles.CANCEL) ||
                                                statusTitle.equalsIgnoreCase(TriageUtil.Titles.CANCELLED) ||
                                                statusTitle.equalsIgnoreCase(TriageUtil.Titles.WALK_OUT)) {
                                            mType = statusTitle;
                                            cancelAppointment(mType, itemData);
                                        } else {
                                            // Any other status or room opens
                                            // TriageStatusesFragment with the current type, the
                                            // chosen title and the appointment, after clearing the
                                            // AddTriageStatusModel singleton so no earlier input
                                            // carries over.
                                            AddTriageStatusModel.getInstance().onClear();
                                            BaseActivity.replaceFragmentByTag(mActivity, TriageStatusesFragment.newInstance(
                                                    mType,
                                                    statusTitle,
                                                    itemData
                                            ));
                                        }
                                    }

                                }
                        );
                    }

                    // eligibilityStatus is a string turned into a boolean by
                    // TextUtils.getBoolFromStr and picks the eligible or not-eligible icon.
                    HistoryUtil.setBottomDrawable(childHolder.patEligibilityTV, TextUtils.getBoolFromStr(itemData.getPatient().eligibilityStatus) ? R.drawable.ic_eligible : R.drawable.ic_not_eligible);
                    ListItemUtil.showViews(childHolder.commentsImgV);

                    // The comments icon is always shown and opens this appointment's triage
                    // history.
                    childHolder.commentsImgV.setOnClickListener(e ->
                            BaseActivity.replaceFragmentByTag(mActivity, TriageHistoryFragment.newInstance(itemData)));


                    childHolder.visitTypeTv.setText(itemData.encounterTypeTitle);
                    childHolder.visitTypeTv.setBackground(ColorUtil.getVTypeDrawable(itemData.encounterTypeColor));
                    childHolder.visitTypeTv.setPadding(15, 5, 15, 5);
                    childHolder.visitTypeTv.setTextColor(ColorUtil.parseColor(itemData.encTypeTxtColor));
                    // A click on the appointment row goes to mOnItemLongClickListener.
                    setListener(childHolder, itemData);
                    // getCancelReason's result has isEmpty called on it, so it must not be null;
                    // an empty reason hides the icon.
                    String cancelStatusStr = itemData.getCancelReason();
                    childHolder.cancelStatusImgV.setVisibility(cancelStatusStr.isEmpty() ? View.GONE : View.VISIBLE);
                    childHolder.cancelStatusImgV.setOnClickListener(e ->
                            DialogUtil.showInfoHtmlDialog(mActivity, "Cancel Reason", cancelStatusStr, null));


                    // Timers start last, after the row's other views are bound; the current mType
                    // decides whether they run at all.
                    callingTimerFun(mType, childHolder, itemData);


                }
            };
            // The nested list gets its standard settings before the new adapter is attached.
            RecyclerViewUtil.setRecyclerSetting(mActivity, childHolder.recyclerView);
            childHolder.recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position) {
        ChildProViewHolder childHolder = (ChildProViewHolder) viewHolder;
        // Every index is checked before reading, so a stale position leaves the recycled row
        // untouched rather than throwing.
        if (ListUtil.isValidList(mData) && section < mData.size() && ListUtil.isValidList(mData.get(section).rooms) && position < mData.get(section).rooms.size()) {
            TriageDataModel.AppointStatus childItem = mData.get(section).rooms.get(position);
            populateOakMedItem(childHolder, childItem);
            // Returning true consumes the long press, so the row's click toggle does not also fire
            // for the same gesture.
            viewHolder.itemView.setOnLongClickListener(view -> {
                if (mOnLongClickListener != null) mOnLongClickListener.onItemSelected(childItem);
                return true;
            });
        }

    }

    /**
     * Hands off to AppointmentUtil.handleCancelStatusTriage with the id, the chosen cancel title,
     * the current status and whether an encounter id exists. The trailing callback shows
     * Constants.getGeneralMsg() as a toast.
     */
    private void cancelAppointment(String statusTitle, Appointment itemData) {
        AppointmentUtil.handleCancelStatusTriage(mActivity, itemData.id,
                statusTitle,
                itemData.status,
                itemData.isValidEncId(), null,
                () -> ToastUtil.getInstance().showToastMsg(mActivity, Constants.getGeneralMsg()));
    }

    @SuppressLint("SetTextI18n")
    private void setListener(OakMedChildViewHolder holder, Appointment dto) {

        holder.itemView.setOnClickListener(view -> {
            if (mOnItemLongClickListener != null)
                mOnItemLongClickListener.onItemSelected(dto);
        });
    }

    /**
     * Flips the model's open flag and saves it together with the title in SchSearchModel, then
     * sets the views from the list's current visibility rather than from the flag. The two stay in
     * step only while the visibility matched the flag. Example: a visible list becomes gone, the
     * arrow points right, the title turns summary colour and the card background returns.
     */
    private void setDropDownList(ChildProViewHolder childHolder, TriageDataModel.AppointStatus childItem) {
        if (childItem != null) {
            childItem.isSectionOpen = !childItem.isSectionOpen;
            SchSearchModel.getInstance().setOpenDataTriage(childItem.getSectionId(mIsLocWise), childItem.isSectionOpen, childItem.title);
            // The list is toggled from its current visibility
            final boolean isExpanded = childHolder.mRvTopLayout.getVisibility() == View.VISIBLE;
            childHolder.mRvTopLayout.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            childHolder.rightImgV.setImageResource(isExpanded ? R.drawable.ic_right_arrow : R.drawable.ic_down_arrow);
            childHolder.nameTv.setTextColor(isExpanded ? ColorUtil.getColor(mActivity, R.color.summary_text_color) : ColorUtil.getWColor(mActivity));
            childHolder.mTopLayout.setBackground(isExpanded ? ColorUtil.getDrawable(mActivity, R.drawable.bg_lab_card)
                    : ColorUtil.getDrawable(childItem.color));
        }
    }

    /**
     * Applies the stored open state only when the type is open; otherwise the recycled holder
     * keeps the look it had. When open, the list is shown with a down arrow, white title text and
     * the row's colour as background.
     */
    private void setDefault(ChildProViewHolder childHolder, TriageDataModel.AppointStatus childItem) {
        if (childItem.isTypeOpen) {
            childHolder.mRvTopLayout.setVisibility(childItem.isSectionOpen ? View.VISIBLE : View.GONE);
            childHolder.rightImgV.setImageResource(childItem.isSectionOpen ? R.drawable.ic_down_arrow : R.drawable.ic_right_arrow);
            childHolder.nameTv.setTextColor(childItem.isSectionOpen ? ColorUtil.getWColor(mActivity) : ColorUtil.getColor(mActivity, R.color.summary_text_color));
            childHolder.mTopLayout.setBackground(childItem.isSectionOpen ? ColorUtil.getDrawable(childItem.color)
                    : ColorUtil.getDrawable(mActivity, R.drawable.bg_lab_card));
        }
    }

    /**
     * Cancels every count-down timer registered so far; the entries stay in the map, so calling it
     * again cancels them again.
     */
    public void clearListener() {
        if (countDownMap == null) {
            return;
        }
        Logger.log("size :  " + countDownMap.size());
        // The size is read once, before the loop over keyAt positions.
        int size = countDownMap.size();
        for (int i = 0; i < size; i++) {
            countDownMap.get(countDownMap.keyAt(i)).cancel();
        }
    }

    /**
     * Same as clearListener, but for the count-up timers in countTimerPlusMap.
     */
    public void clearListeners() {
        if (countTimerPlusMap == null) {
            return;
        }
        Logger.log("size :  " + countTimerPlusMap.size());
        int size = countTimerPlusMap.size();
        for (int i = 0; i < size; i++) {
            countTimerPlusMap.get(countTimerPlusMap.keyAt(i)).cancel();
        }
    }

    @Override
    public int getSectionHeaderPosition(int section) {
        // Defers to the base grid adapter's mapping from section to flat adapter position.
        return super.getSectionHeaderPosition(section);
    }

    @Override
    public int getAdapterPositionSection(int position) {
        // Defers to the base grid adapter's mapping from flat adapter position to section.
        return super.getAdapterPositionSection(position);
    }

    /**
     * Picks the timer shown in patTimeCounterTv. Nothing runs for the Cancel, Cancelled or No-show
     * types. A checked-out or completed visit shows a fixed total stay. Otherwise, with an arrival
     * or start time present, a start still in the future gets a count-down and a past start gets a
     * count-up. Both arrival branches reach this same choice, and when neither time is present
     * nothing is set.
     */
    private void callingTimerFun(String mType, OakMedChildViewHolder holder, Appointment itemData) {
        // A recycled holder may still carry timers from its previous appointment; stopping them
        // first keeps two timers from writing to the same TextView.
        if (holder.countTimerPlus != null) {
            holder.countTimerPlus.cancel();
            holder.countTimerPlus.onRemove();
        }
        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }
        if (!TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.CANCEL)
                && !TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.CANCELLED)
                && !TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.NO_SHOW)) {
            // Either end time present moves the row to the fixed total-stay display in the else
            // branch.
            if (!TextUtils.isTextValid(itemData.checkedOutTime) && !TextUtils.isTextValid(itemData.completedTime)) {
                if (TextUtils.isTextValid(itemData.arrivedTime) || TextUtils.isTextValid(itemData.startTime)) {
                    // printDifference(a, b) is positive when b is after a, because the same call
                    // from now to startTime serves as the count-down length below.
                    if (DateTimeUtil.printDifference(itemData.arrivedTime, itemData.startTime) > 0L) {
                        if (DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime) > 0L) {
                            // Count down until the appointment start time
                            if (holder.countDownTimer != null) {
                                holder.countDownTimer.cancel();
                            }
                            // Length is the milliseconds from now to startTime, ticking every 1000
                            // ms; a start 90 seconds away gives 90000 ms, about 90 ticks, then
                            // onFinish.
                            holder.countDownTimer = new CountDownTimer(DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(),
                                    itemData.startTime), 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountDown(millisUntilFinished));
                                    holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                                    holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FFFFFF"));
                                }

                                @Override
                                public void onFinish() {
                                    // On finish the row is rebound through the adapter field; by
                                    // then the start is no longer in the future, so
                                    // callingTimerFun switches the row to a count-up.
                                    if (adapter != null) {
                                        adapter.notifyItemChanged(holder.getAbsoluteAdapterPosition());
                                    }
                                }
                            }.start();
                            // Registered so clearListener can cancel it; the same TextView's key
                            // replaces any earlier count-down for this row.
                            countDownMap.put(holder.patTimeCounterTv.hashCode(), holder.countDownTimer);
                        } else {
                            // Count up since the appointment start time
                            if (holder.countTimerPlus != null) {
                                holder.countTimerPlus.cancel();
                                holder.countTimerPlus.onRemove();
                            }
                            // CountTimerPlus is given the start time, and the value passed to each
                            // tick sets both the text and the background colour.
                            holder.countTimerPlus = new CountTimerPlus(itemData.startTime, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountPlus(millisUntilFinished));
                                    holder.patTimeCounterTv.setBackground(DateTimeUtil.getTimeFromCountPlusBackGroundColor(millisUntilFinished));
                                    holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                                    holder.patTimeCounterTv.setTextColor(Color.parseColor("#FFFFFF"));
                                }

                                @Override
                                public void onFinish() {
                                }
                            }.start();
                            countTimerPlusMap.put(holder.patTimeCounterTv.hashCode(), holder.countTimerPlus);
                        }
                    } else if (DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime) > 0L) {
                        if (holder.countDownTimer != null) {
                            holder.countDownTimer.cancel();
                        }
                        holder.countDownTimer = new CountDownTimer(DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(),
                                itemData.startTime), 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountDown(millisUntilFinished));
                                holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                                holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FFFFFF"));
                            }

                            @Override
                            public void onFinish() {
                                if (adapter != null) {
                                    adapter.notifyItemChanged(holder.getAbsoluteAdapterPosition());
                                }
                            }
                        }.start();
                        countDownMap.put(holder.patTimeCounterTv.hashCode(), holder.countDownTimer);
                    } else {
                        // The start has already passed, so the row counts up from startTime like
                        // the other count-up branch.
                        if (holder.countTimerPlus != null) {
                            holder.countTimerPlus.cancel();
                            holder.countTimerPlus.onRemove();
                        }
                        holder.countTimerPlus = new CountTimerPlus(itemData.startTime, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountPlus(millisUntilFinished));
                                holder.patTimeCounterTv.setBackground(DateTimeUtil.getTimeFromCountPlusBackGroundColor(millisUntilFinished));
                                holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                                holder.patTimeCounterTv.setTextColor(Color.parseColor("#FFFFFF"));
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                        countTimerPlusMap.put(holder.patTimeCounterTv.hashCode(), holder.countTimerPlus);
                    }
                }
            } else {
                // Total stay from start until check-out or completion
                long totalStay = TextUtils.isTextValid(itemData.checkedOutTime)
                        ? DateTimeUtil.printDifference(itemData.startTime, itemData.checkedOutTime)
                        : DateTimeUtil.printDifference(itemData.startTime, itemData.completedTime);
                // Total stay runs from startTime to checkedOutTime if present, otherwise to
                // completedTime, shown as a red pill with white text.
                holder.patTimeCounterTv.setText(DateTimeUtil.getTotalTimeStay(totalStay));
                holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FF2700"));
                holder.patTimeCounterTv.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }


    /**
     * Views of one status row: count badge, title, arrow, the nested list and the two layouts that
     * the expand toggle changes.
     */
    private static class ChildProViewHolder extends ItemViewHolder {

        public TextView nameTv, countTv;
        public ImageView rightImgV;
        public RecyclerView recyclerView;
        public RelativeLayout mRvTopLayout;
        public LinearLayout mTopLayout;


        ChildProViewHolder(View rowView) {
            super(rowView);
            countTv = ListItemUtil.getTV(rowView, R.id.appoint_count);
            nameTv = ListItemUtil.getTV(rowView, R.id.appoint_pro_name);
            rightImgV = ListItemUtil.getImgV(rowView, R.id.right_arrow);
            recyclerView = rowView.findViewById(R.id.customRecyclerView);
            mRvTopLayout = rowView.findViewById(R.id.customListTopLayout);
            mTopLayout = rowView.findViewById(R.id.loc_top_layout);

            // Padding and white background are set once when the holder is created, not on every
            // bind.
            recyclerView.setPadding(10, 3, 10, 3);
            recyclerView.setBackgroundColor(Color.WHITE);

        }
    }

    /**
     * Header row holding only the section title, which also carries the location or person icon.
     */
    public static class SectionHolder extends HeaderViewHolder {
        private final TextView tvSectionTitle;

        SectionHolder(View itemView) {
            super(itemView);
            tvSectionTitle = itemView.findViewById(R.id.tvTitle);

        }
    }


    /*
     * Each item view..should be in separate class..
     * */
    public static class OakMedChildViewHolder extends ItemViewHolder {
        public OakMedAppointment itemData;
        public View rowItemView;
        public TextView patientInfoTV, reasonTv;
        public TextView patientsTv, roomTv, providersTv, durationTV;
        /**
         * Kept on the holder so the next bind of this recycled row can cancel them before starting
         * new ones.
         */
        public CountDownTimer countDownTimer;
        public CountTimerPlus countTimerPlus;
        public ImageView followUpComment, encounterTv, arrivedTv, patEligibilityTV,
                commentsImgV, noShowTv, rescheduleTv, taskTv, cancelStatusImgV;
        public TextView patTimeCounterTv;
        public TextView statusTv, visitTypeTv;
        public TextView roomFlag;
        public LinearLayout reasonLinearLayout;
        public LinearLayout linearLayout;
        /**
         * Private, yet the enclosing adapter reads it directly, as Java allows for nested classes.
         */
        private final AutoCompleteTextView mAutoCompleteTextView;
        public MaterialSpinner statusMoveToSpr;
        public TextView commentsTv;
        public ImageView removeImhView;

        /**
         * Resolves all row views once at creation so each bind only sets their content.
         */
        OakMedChildViewHolder(View rowView, FragmentActivity mActivity) {
            super(rowView);
            rowItemView = rowView;
            patientsTv = ListItemUtil.getTV(rowView, R.id.patientTextView);
            ListItemUtil.setTTextSize(patientsTv);
            patientInfoTV = ListItemUtil.getTV(rowView, R.id.patientDetailTextView);

            reasonTv = ListItemUtil.getTV(rowView, R.id.patientReasonTextView);
            providersTv = ListItemUtil.getTV(rowView, R.id.oak_med_provider_tv);
            statusTv = ListItemUtil.getTV(rowView, R.id.appointment_type);
            encounterTv = ListItemUtil.getImgV(rowView, R.id.oak_med_encounter_tv);
            followUpComment = ListItemUtil.getImgV(rowView, R.id.follow_up_comment);
            arrivedTv = ListItemUtil.getImgV(rowView, R.id.oak_med_arrived_tv);
            commentsImgV = ListItemUtil.getImgV(rowView, R.id.commentsImgView);
            noShowTv = ListItemUtil.getImgV(rowView, R.id.oak_med_no_show_tv);
            rescheduleTv = ListItemUtil.getImgV(rowView, R.id.oak_med_reschedule_tv);
            taskTv = ListItemUtil.getImgV(rowView, R.id.oak_med_create_task_tv);
            roomTv = ListItemUtil.getTV(rowView, R.id.oak_med_room_tv);
            roomFlag = ListItemUtil.getTV(rowView, R.id.room_color_tv);
            patTimeCounterTv = ListItemUtil.getTV(rowView, R.id.pat_time_counter_tv);

            patEligibilityTV = ListItemUtil.getImgV(rowView, R.id.pat_eligibility_tv);
            linearLayout = rowView.findViewById(R.id.linear_layout_check);
            reasonLinearLayout = rowView.findViewById(R.id.linear_layout_reason);
            mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rowView, R.id.mtvMoveTo, "Move to", false);
            statusMoveToSpr = SpinnerUtil.getCustomSpinnerForDialog(mActivity, rowView, "Move to",
                    R.id.oak_med_move_to_spr, false, null);
            statusMoveToSpr.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());
            commentsTv = ListItemUtil.getTV(rowView, R.id.oak_med_comments_tv);
            // The alert view is made visible for every appointment row at creation.
            rowView.findViewById(R.id.appoint_alert_view).setVisibility(View.VISIBLE);
            durationTV = rowView.findViewById(R.id.durationTextView);
            visitTypeTv = rowView.findViewById(R.id.visitTypeTextView);
            removeImhView = rowView.findViewById(R.id.removeImgV);
            cancelStatusImgV = rowView.findViewById(R.id.cancel_status_img_view);
            // Status and visit type pills share one text appearance.
            ListItemUtil.setAppearance13(statusTv, visitTypeTv);
        }
    }

}
