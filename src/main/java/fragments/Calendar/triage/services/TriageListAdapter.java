/*
 * Binds a sticky-header grid of triage sections: each header shows a section title, and each item
 * is a provider row that holds a nested, collapsible list of that provider's appointments.
 * onBindItemViewHolder passes each provider to populateOakMedItem, which builds an inner
 * RecyclerViewAdapter. That adapter's onBindData wires every appointment's labels, icons, action
 * buttons and move-to status picker, and outside the scheduled tab it starts a live stay timer
 * through callingTimerFun. Whether a provider row is open is read from and written to the
 * SchSearchModel singleton, so the state survives rebinding. Running timers are tracked in two
 * SparseArrays keyed by their counter view, and clearListener and clearListeners cancel them in
 * bulk. Most actions navigate by replacing the current fragment or call shared utilities, and
 * arrived and no-show results are announced through a local broadcast via notifyPager.
 */
package fragments.Calendar.triage.services;

import activities.BaseActivity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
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

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryUtil;
import fragments.AWV.dashboard.AWVStartExamFragment;
import fragments.CCM.EnrollmentWizard.models.CCMCareTeamDataModel;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointmentDetailModel;
import fragments.Calendar.models.LocationData;
import fragments.Calendar.oakmed.AddSchedulerFragment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedProvider;
import fragments.Calendar.oakmed.models.OakMedRecycleSection;
import fragments.Calendar.oakmed.models.OakMedSaveModel;
import fragments.Calendar.oakmed.models.SchSearchModel;
import fragments.Calendar.triage.TriageHistoryFragment;
import fragments.Calendar.triage.TriageStatusFragment;
import fragments.Calendar.triage.TriageUtil;
import fragments.Calendar.triage.models.AddTriageStatusModel;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.models.UtilConvertModel;
import fragments.Demographic.PatientInsuranceLisFragment;
import fragments.DirectMessaging.Utils.DMessageUtil;
import fragments.DirectMessaging.Utils.SendMsgEnum;
import fragments.PatientBilling.InsuranceUtil;
import fragments.PatientBilling.models.PatActiveInsuranceModel;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;
import util.utilities.volley.ServiceUtil;

/**
 * The section count is the size of mData, and a section's item count is the size of its
 * childItemData list, so every item position in the grid maps to exactly one provider row.
 */
public class TriageListAdapter extends StickyHeaderGridAdapter
{
    /**
     * Used as the context for navigation, dialogs, colours and string lookups throughout the
     * nested bind code.
     */
    public final FragmentActivity mActivity;
    /**
     * Holds the caller's list by reference, not a copy. Each section supplies groupTitle for its
     * header and childItemData for its provider rows.
     */
    private final ArrayList<OakMedRecycleSection> mData;
    /**
     * Set through setOnItemLongClickListener but fired by setListener on an ordinary tap of an
     * appointment cell.
     */
    private OnItemSelectListener mOnItemLongClickListener;
    private OakMedProvider mSelctedItem;
    /**
     * Chooses the header icon (location pin or person) and which id getSectionId returns when the
     * open state of a row is saved or restored.
     */
    private final boolean mIsLocWise;
    /**
     * Countdown timers keyed by the hashCode of the TextView they write to. A recycled view keeps
     * its hash, so a rebind replaces the entry instead of adding a second one.
     */
    SparseArray<CountDownTimer> countDownMap = new SparseArray<>();
    /**
     * Count-up timers, keyed the same way as countDownMap.
     */
    SparseArray<CountTimerPlus> countTimerPlusMap = new SparseArray<>();
    /**
     * Title of the tab this adapter shows. It is not final because picking a cancel-type status in
     * the move-to picker overwrites it, and every later bind and click reads the new value.
     */
    private String mType;
    private Handler mProgressHandler;

    public TriageListAdapter(FragmentActivity context, ArrayList<OakMedRecycleSection> list, boolean isLocWise, String type)
    {
        this.mData = list;
        this.mActivity = context;
        this.mIsLocWise = isLocWise;
        this.mType = type;
        mProgressHandler = new Handler();
    }

    /**
     * Returns the section title, or "" when the list is empty or invalid or the index is out of
     * range. For example, with three sections getGroup(3) yields "".
     */
    public String getGroup(int i)
    {
        return ListUtil.isValidList(mData) && i < mData.size() ? mData.get(i).groupTitle : "";
    }

    public void setOnItemLongClickListener(OnItemSelectListener listener)
    {
        this.mOnItemLongClickListener = listener;
    }

    @Override
    public int getSectionCount()
    {
        return mData.size();
    }

    @Override
    public int getSectionItemCount(int section)
    {
        return ListUtil.getListCount(mData.get(section).childItemData);
    }

    /**
     * Every section header stays pinned while its section scrolls under it.
     */
    @Override
    public boolean isSectionHeaderSticky(int section)
    {
        return true;
    }

    /**
     * Headers use one layout and items use another, so headerType and itemType are not consulted.
     */
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.triage_group_item, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.triage_header_layout, parent, false);
        return new ChildProViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int groupPosition)
    {
        final SectionHolder holder = (SectionHolder) viewHolder;
        if (ListUtil.isValidList(mData) && groupPosition < mData.size())
        {
            String str = getGroup(groupPosition);
            // Tags the header view with its section object so code holding only the view can get
            // the section back.
            holder.itemView.setTag(mData.get(groupPosition));
            holder.tvSectionTitle.setText(str);
            holder.tvSectionTitle.setCompoundDrawablesWithIntrinsicBounds(mIsLocWise ? R.drawable.ic_location_on : R.drawable.ic_person, 0, 0, 0);
        }
    }

    /**
     * Checks both indexes against the current lists before binding, so a position that is out of
     * range after the list shrinks is skipped instead of throwing.
     */
    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int groupPosition, int childPosition)
    {
        final ChildProViewHolder holder = (ChildProViewHolder) viewHolder;

        if (ListUtil.isValidList(mData) && groupPosition < mData.size())
        {
            if (ListUtil.isValidList(mData.get(groupPosition).childItemData) && childPosition < mData.get(groupPosition).childItemData.size())
            {
                populateOakMedItem(holder, mData.get(groupPosition).childItemData.get(childPosition));
            }
        }
    }


    /**
     * Fills one provider row with the appointment count formatted by Util.get2Digit on a badge in
     * the role colour, the provider name, and a fresh inner adapter over childItem.appointments. A
     * new inner adapter is built on every bind, so the nested list always matches the provider now
     * bound to this holder. The open flags are refreshed from SchSearchModel only after the
     * adapter is set, and setDefault then applies them.
     */
    private void populateOakMedItem(final ChildProViewHolder childHolder, final OakMedProvider childItem)
    {
        TextUtils.setListItemText(childHolder.countTv, "" + Util.get2Digit(childItem.appointments.size()));
        childHolder.countTv.setBackground(ColorUtil.getDrawableRdLeft(childItem.roleColor));
        TextUtils.setListItemText(childHolder.nameTv, childItem.name);
        // The arrow and the whole row both toggle the row. mType is read when the click happens,
        // so a status change made earlier is taken into account.
        childHolder.rightImgV.setOnClickListener(view -> setDropDownList(childHolder, childItem, mType));
        childHolder.itemView.setOnClickListener(view -> setDropDownList(childHolder, childItem, mType));

        // Each appointment cell is bound by this anonymous adapter, which reaches the outer
        // adapter's fields and the enclosing childHolder.
        childHolder.adapter = new RecyclerViewAdapter<OakMedAppointment>(childItem.appointments)
        {
            @Override
            public RecyclerView.ViewHolder setViewHolder(final ViewGroup parent)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.triage_item_layout, parent, false);
                return new OakMedChildViewHolder(view, mActivity);
            }

            @Override
            public void onBindData(final RecyclerView.ViewHolder viewHolder, final OakMedAppointment itemData)
            {
                OakMedChildViewHolder holder = (OakMedChildViewHolder) viewHolder;
                holder.patientsTv.setText(TextUtils.getValidText(itemData.patFullName));
                holder.patientsTv.setTextColor(ColorUtil.getColor(mActivity, R.color.cyan_dark));
                TextUtils.setItemLabelText(holder.patAdmissionType, "Admission Type: ", itemData.patAdmissionType);
                TextUtils.setItemLabelText(holder.patAdmissionLocType, "Patient Type: ", itemData.patAdmissionLocType);
                TextUtils.setListItemText(holder.patientInfoTV, AppointmentUtil.getPatAge(itemData));

                // The reason row is revealed only when reasonTitle has text, and the "Reason: "
                // label is rendered black in front of it.
                if (TextUtils.isTextValid(itemData.reasonTitle))
                {
                    holder.reasonLinearLayout.setVisibility(View.VISIBLE);
                    TextUtils.setListItemText(holder.reasonTv, TextUtils.getTextWithBlackColor("Reason: ") + itemData.reasonTitle);
                }
                // startTime must contain a space followed by an HH:mm:ss time. That second token
                // is reformatted to h:mm a, so 14:30:00 with a duration of 15 becomes "2:30 PM (15
                // Mins)".
                final String duration = DateTimeUtil.getFormattedTime("HH:mm:ss", "h:mm a", itemData.startTime.split(" ")[1]);
                TextUtils.setListItemText(holder.durationTV, duration + " (" + itemData.duration + " Mins)");

                //region <<comment icon view>>
                if (!TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.SCHEDULED)) {
                    // Outside the scheduled tab, the comments icon opens this appointment's triage
                    // history, converted to an appointment model, and a stay timer is started
                    // below.
                    ListItemUtil.showViews(holder.commentsImgV);
                    holder.commentsImgV.setOnClickListener(view -> {
                        BaseActivity.replaceFragmentByTag(mActivity, TriageHistoryFragment.newInstance(UtilConvertModel.convertToAppointment(itemData)));
                    });

                    // Both holders are passed so the timer's onFinish can refresh this cell
                    // through the provider row's inner adapter.
                    callingTimerFun(mType, childHolder, holder, itemData);
                }
                //endregion
                //region <<handle cell>>
                if (TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.SCHEDULED)){
                    // On the scheduled tab, checkMoveTo decides between the single arrived button
                    // and the move-to layout. No-show and reschedule are always offered on that
                    // tab.
                    if (!AppData.getInstance().checkMoveTo()) {
                        holder.arrivedTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.linearLayout.setVisibility(View.VISIBLE);
                    }
                    holder.noShowTv.setVisibility(View.VISIBLE);
                    holder.rescheduleTv.setVisibility(View.VISIBLE);
                } else if (!TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.SCHEDULED)){
                    // Every non-scheduled tab shows only the move-to layout.
                    holder.linearLayout.setVisibility(View.VISIBLE);
                }
                //endregion

                itemData.providerId = childItem.id;
                // Copies the parent provider's id and name onto the appointment, so the object
                // later passed to the status, reschedule and message screens carries the row it
                // was listed under.
                itemData.provName = childItem.name;

                TextUtils.setListItemText(holder.statusTv, itemData.status);
                // The status chip's text and background colours come from the model's colour
                // strings and are parsed on every bind.
                holder.statusTv.setTextColor(ColorUtil.parseColor(itemData.statusTextColor));
                holder.statusTv.setBackground(ColorUtil.getStatusDrawable(itemData.statusColor));
                holder.statusTv.setPadding(15, 5, 15, 5);

                holder.visitTypeTv.setText(itemData.getVisitType());
                holder.visitTypeTv.setBackground(ColorUtil.getVTypeDrawable(itemData.encTypeColor));
                holder.visitTypeTv.setPadding(15, 5, 15, 5);
                holder.visitTypeTv.setTextColor(ColorUtil.parseColor(itemData.encTypeTxtColor));

                // The follow-up icon appears only when there is a valid encounter and follow-up
                // text. Its click listener below is attached either way.
                if (itemData.isValidEnc() && TextUtils.isTextValid(itemData.encFollowUpText)) {
                    holder.followUpComment.setVisibility(View.VISIBLE);
                    HistoryUtil.setBottomDrawable(holder.followUpComment, R.drawable.ic_referrals_gray);
                }

                holder.followUpComment.setOnClickListener(view -> {
                    DialogUtil.showInformationDialog(mActivity, "Follow Up Appointment Comments", itemData.encFollowUpText, which -> {});
                });

                //region <<encounterTv>>
                if (itemData.isEncTypeAwv()) {
                    // AWV rows are keyed on the AWV encounter: completed shows view notes,
                    // unfinished shows edit, and none shows create notes. Other rows use the same
                    // three icons, keyed on whether the encounter is signed.
                    HistoryUtil.setBottomDrawable(holder.encounterTv,
                            (itemData.isValidAWVEnc()) ?
                                    !itemData.isAWVEncCompleted() ? R.drawable.ic_edit_encounter : R.drawable.ic_view_notes : R.drawable.ic_create_notes);
                } else {
                    HistoryUtil.setBottomDrawable(holder.encounterTv,
                            (itemData.isValidEnc()) ? !itemData.isEncSigned() ? R.drawable.ic_edit_encounter : R.drawable.ic_view_notes : R.drawable.ic_create_notes);
                }

                holder.encounterTv.setOnClickListener(view -> {
                    // The AWV path sets the global patient first, because the summary reads it
                    // back from AppData. It then opens the summary if the encounter is completed,
                    // resumes the wizard at lastAWEncounterId if awvInProgress is set, or starts a
                    // new exam.
                    if (itemData.isEncTypeAwv()) {
                        TriageUtil.setGlobalPatient(itemData);
                        if (itemData.isAWVEncCompleted()) {
                            AWVUtil.getInstance().openCompleteAWVSummary(mActivity, AppData.getInstance().getSelectedPatient());
                        } else if (itemData.awvInProgress) {
                            AWVUtil.getInstance().openAWVWizardClick(mActivity, itemData.lastAWEncounterId,true);
                        } else {
                            // A new exam starts from a cleared care-team model. When the
                            // appointment lists providers, the first one seeds the rendering
                            // provider and location, with each field passed through getValidText.
                            CCMCareTeamDataModel.getInstance().onClearData();
                            if (ListUtil.isValidList(itemData.providers)) {
                                Provider provider = itemData.providers.get(0);
                                CCMCareTeamDataModel.getInstance().renderingProvider =
                                        new ProviderSearchModel(TextUtils.getValidText(provider.id), TextUtils.getValidText(provider.name), TextUtils.getValidText(provider.specialty));
                                CCMCareTeamDataModel.getInstance().selectedLocation =
                                        new LocationData(TextUtils.getValidText(provider.locationId), TextUtils.getValidText(provider.locationName));
                            }
                            BaseActivity.replaceFragmentByTag(mActivity, AWVStartExamFragment.newInstance(AWVUtil.DIRECT_AWV_APPOINTMENT, itemData.id));
                        }
                    } else {
                        // Non-AWV rows fetch the appointment details first. The callback ignores
                        // its argument, reads AppointmentDetailModel's singleton response, and
                        // raises isDirectEnc before handing that data to directForEncounter.
                        AppointmentUtil.getInstance().getAppointmentDetailsAPI(mActivity, itemData.id, false, result -> {
                            OakMedSaveModel.getInstance().isDirectEnc = true;
                            AppointmentUtil.getInstance().directForEncounter(
                                    mActivity, "directionFromAppointment", AppointmentDetailModel.getInstance().response.data, null, null);
                        });
                    }
                });
                //endregion

                //region <<message>>
                holder.iMessageImg.setOnClickListener(v -> DMessageUtil.invokeSendMsgFAppointment(
                        mActivity, itemData , SendMsgEnum.REPLY, "direction_internal_messages"
                ));
                //endregion
                //region <<arrivedTv>>
                holder.arrivedTv.setOnClickListener(v -> new AppointmentUtil().performServiceArrived(mActivity, itemData.id, "Arrived", itemData.status, "", "", TriageListAdapter.this::notifyPager));
                //endregion
                //region <<noShowTv>>
                HistoryUtil.setBottomDrawable(holder.noShowTv, R.drawable.ic_no_show_icon);
                // Arrived and no-show both call performServiceArrived, differing only in the
                // status label, and pass notifyPager as the completion callback so the triage
                // pager refreshes.
                holder.noShowTv.setOnClickListener(v -> new AppointmentUtil().performServiceArrived(mActivity, itemData.id, "No Show", itemData.status, "", "", TriageListAdapter.this::notifyPager));
                //endregion
                //region <<rescheduleTv>>
                HistoryUtil.setBottomDrawable(holder.rescheduleTv, R.drawable.ic_withoutclock);
                // Reschedule is refused only when checkEncounterStatus resolves to the
                // view-encounter string, meaning a valid and signed encounter. An unsigned or
                // absent encounter opens the scheduler in reschedule mode.
                holder.rescheduleTv.setOnClickListener(v -> {
                    String status = checkEncounterStatus(itemData, mActivity);
                    if (TextUtils.areTwoStrEqIgnore(status, TextUtils.getStr(R.string.view_encounter, mActivity))) {
                        ToastUtil.getInstance().showToastMsg(mActivity,"A signed encounter is already linked with this appointment so it can't be rescheduled");
                    } else {
                        BaseActivity.replaceFragmentByTag(mActivity, AddSchedulerFragment.newInstance(itemData, "TriageRescheduleDirect"));
                    }
                });
                //endregion

                final boolean isEligible = TextUtils.getBoolFromStr(itemData.patEligibility);
                // patEligibility is a string read as a boolean, and it only switches the icon.
                HistoryUtil.setBottomDrawable(holder.patEligibilityTV, isEligible ? R.drawable.ic_eligible : R.drawable.ic_not_eligible);

                // The move-to picker is wired only when the triage model holds valid statuses.
                // Otherwise the field keeps whatever adapter it had before.
                if (TriageDataModel.getInstance().isValidStatues())
                {
                    ArrayList<String> list;
                    if (TriageDataModel.getInstance().isValidRoomsAndStatus()) {
                        // The shared status list is cloned so that adding rooms and removing the
                        // current tab's entry never changes the singleton's data for other cells.
                        list = (ArrayList<String>) TriageDataModel.getInstance().response.data.triageStatuses.clone();
                        // When the appointment's location has matching rooms, they are appended
                        // after the statuses, so rooms and statuses share one suggestion list.
                        if (TriageDataModel.getInstance().locationMatch(itemData.locId) != null) {
                            list.addAll(TriageDataModel.getInstance().locationMatch(itemData.locId));
                        }
                    } else {
                        list = (ArrayList<String>) TriageDataModel.getInstance().response.data.triageStatuses.clone();
                    }
                    // Drops the entry getPlanStr returns for the current tab, so a cell is not
                    // offered a move to the tab it is already on.
                    list.remove(TriageDataModel.getPlanStr(mType));

                    //region <<auto completion adapter>>
                    AutoCompleteUtil.setWithLocalData(mActivity, holder.mAutoCompleteTextView, list, "", selectedItem -> {
                        // Selection is handled in a fixed order: the room capacity check, then the
                        // cancel-type statuses, then the insurance gate, and finally the status
                        // screen. Each of the first two returns early.
                        String selectStr = selectedItem.toString();

                        // A full room stops the move. Confirming the caution dialog clears the
                        // typed choice, so the same room is not left selected.
                        if (TriageDataModel.getInstance().checkLocationCapacity(selectStr)) {// check location capacity
                            DialogUtil.showInformationDialog(mActivity, "Caution!", "Patient appointment can't be moved to room " + selectStr + " as it capacity is full.", which -> {
                                if (which == DialogUtil.CONFIRM_YES) {
                                    holder.mAutoCompleteTextView.setText("");
                                }
                            });
                            return;
                        }
                        if (selectStr.equalsIgnoreCase(TriageUtil.Titles.CANCEL) || selectStr.equalsIgnoreCase(TriageUtil.Titles.CANCELLED) || selectStr.equalsIgnoreCase(TriageUtil.Titles.WALK_OUT)){
                            // Cancel, cancelled and walk-out skip the status screen and go
                            // straight to cancelAppointment, after storing the choice in the
                            // adapter-wide mType.
                            mType = selectStr;
                            cancelAppointment(mType, itemData);
                            return;
                        }
                        // check insurance start
                        if (TriageUtil.isArrivedTab(mType) && TriageUtil.isCheckedIn(selectStr)) {
                            // Insurance is checked only when a patient on the arrived tab is moved
                            // into a checked-in status. isNamNotAvailable is true when the
                            // response code is valid and no active insurance is on file.
                            InsuranceUtil.getInstance().checkPatActInsurance(mActivity, itemData.patPid, true, () -> {
                                boolean isNamNotAvailable = ServiceUtil.isValidCode(PatActiveInsuranceModel.getInstance().response.code)
                                        && PatActiveInsuranceModel.getInstance().isNotPatActiveInsurances();
                                if (isNamNotAvailable) {
                                    // Accepting the dialog sets the global patient and opens the
                                    // insurance list. Any other answer continues to the status
                                    // screen, so the warning never blocks the move.
                                    DialogUtil.showCustomConformationDialog(mActivity, Constants.GO_TO_INSURANCES, "Cancel", "Caution!", PatActiveInsuranceModel.getInstance().response.message, which -> {
                                        if (DialogUtil.isAccept(which)) {
                                            TriageUtil.setGlobalPatient(itemData);
                                            BaseActivity.replaceFragmentByTag(mActivity, PatientInsuranceLisFragment.getInstance("direction_triage"));
                                        } else {
                                            invokeTriageStatusScreen(itemData, selectStr);
                                        }
                                    });
                                } else {
                                    invokeTriageStatusScreen(itemData, selectStr);
                                }
                            });
                        } else {
                            // Every other selection opens the status screen directly with the
                            // chosen value.
                            invokeTriageStatusScreen(itemData, selectStr);
                            return;
                        }
                    });
                }

                //endregion
                //region <<commentsTv>>
                HistoryUtil.setBottomDrawable(holder.arrivedTv, R.drawable.ic_arrive_mark);
                // Sets the comments label and prefix from itemData.comments, and the arrived
                // icon's drawable is applied just before it.
                TextUtils.setItemLabelText(holder.commentsTv, "Comments: ", itemData.comments);
                //endregion

                setListener(holder, itemData);

                //region <<roomTv>>
                ListItemUtil.invisibleViews(holder.roomTv);
                // roomTv is made invisible first and shown only when roomName has text, so a
                // recycled cell never keeps a previous appointment's room.
                if (TextUtils.isTextValid(itemData.roomName)) {
                    TextUtils.setListItemText(holder.roomTv, AppointmentUtil.RM_NUM + itemData.roomName);
                    holder.roomTv.setBackgroundResource(R.drawable.bill_signed_bg);
                    ListItemUtil.showViews(holder.roomTv);
                }
                //endregion
                holder.roomTv.setTextColor(ColorUtil.getBColor(holder.roomTv.getContext()));

                // getCancelReason must return non-null because isEmpty is called on it. An empty
                // reason hides the icon, and any other reason is shown as HTML on tap.
                String cancelStatus = itemData.getCancelReason();
                holder.cancelStatusImgV.setVisibility(cancelStatus.isEmpty() ? View.GONE : View.VISIBLE);
                holder.cancelStatusImgV.setOnClickListener(v -> DialogUtil.showInfoHtmlDialog(mActivity, "Cancel Reason", cancelStatus, null));
            }
        };

        // The recycler settings are applied before the adapter is attached.
        RecyclerViewUtil.setRecyclerSetting(mActivity, childHolder.recyclerView);
        childHolder.recyclerView.setAdapter(childHolder.adapter);

        // Open state is looked up by the section id chosen through mIsLocWise and by the tab type.
        // setDefault reads both flags next.
        childItem.isSectionOpen = SchSearchModel.getInstance().isOpen(childItem.getSectionId(mIsLocWise));
        childItem.isTypeOpen = SchSearchModel.getInstance().isOpenTriage(mType);

        setDefault(childHolder, childItem);
    }

    /**
     * Clears AddTriageStatusModel before opening the status screen, so that screen starts without
     * data left from an earlier appointment. It passes the current tab, the chosen status and the
     * appointment.
     */
    private void invokeTriageStatusScreen(final OakMedAppointment itemData, final String selectStr)
    {
        AddTriageStatusModel.getInstance().onClear();
        BaseActivity.replaceFragmentByTag(mActivity,TriageStatusFragment.newInstance(mType, selectStr, itemData));
    }

    /**
     * Sends the local broadcast that the triage pager listens for, used as the completion callback
     * of the arrived and no-show actions.
     */
    public void notifyPager()
    {
        LocalBroadcastUtil.sendBroadcast(mActivity,"Update_Triage_pager_action_notify");
    }

    /**
     * Maps the encounter state to one of three strings: a signed valid encounter gives view, an
     * unsigned valid one gives edit, and none gives create. The reschedule click compares the
     * result against the view text.
     */
    private String checkEncounterStatus(final OakMedAppointment itemData, final FragmentActivity activity)
    {
        int resId = 0;
        if (itemData.isValidEnc())
        {
            resId = itemData.isEncSigned() ? R.string.view_encounter : R.string.edit_encounter;
        }
        else
        {
            resId = R.string.create_encounter;
        }
        return TextUtils.getStr(resId, activity);
    }

    /**
     * Passes the chosen cancel-type status, the current status and whether an encounter id exists
     * to handleCancelStatusTriage, and shows the general message when it calls back.
     */
    private void cancelAppointment(String statusAction,final OakMedAppointment oakMedAppointment) {

        AppointmentUtil.handleCancelStatusTriage(mActivity, oakMedAppointment.id, statusAction, oakMedAppointment.status,oakMedAppointment.isValidEncId(),null , () -> {
            ToastUtil.getInstance().showToastMsg(mActivity,Constants.getGeneralMsg());
            ServiceUtil.isGeneralCodeValid();
        });
    }

    /**
     * Sets the tap handler on the appointment cell itself, separate from the provider row tap that
     * toggles the nested list. Nothing happens when no listener is set.
     */
    private void setListener(final OakMedChildViewHolder holder, final OakMedAppointment dto)
    {

        holder.itemView.setOnClickListener(v -> {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemSelected(dto);
            }
        });
    }

    /**
     * Applies the saved open state only when the tab is marked open. When it is not, the row's
     * views keep their layout defaults or whatever a previous bind left on the recycled holder.
     */
    private void setDefault(final ChildProViewHolder childHolder, final OakMedProvider childItem)
    {
        if (childItem.isTypeOpen)
        {
            childHolder.mRvTopLayout.setVisibility(childItem.isSectionOpen ? View.VISIBLE : View.GONE);
            childHolder.rightImgV.setImageResource(childItem.isSectionOpen ? R.drawable.ic_down_arrow : R.drawable.ic_right_arrow);
            childHolder.nameTv.setTextColor(childItem.isSectionOpen ? ColorUtil.getWColor(mActivity) : ColorUtil.getColor(mActivity, R.color.summary_text_color));
            childHolder.mTopLayout.setBackground(childItem.isSectionOpen ? ColorUtil.getDrawable(childItem.roleColor) : ColorUtil.getDrawable(mActivity,R.drawable.bg_lab_card));
        }
    }

    /**
     * Flips and saves the open flag, then derives the new look from mRvTopLayout's current
     * visibility rather than from the flag. For example, a visible list is hidden, the arrow turns
     * right, the name returns to the summary colour and the plain card background comes back.
     */
    private void setDropDownList(final ChildProViewHolder childHolder, final OakMedProvider childItem, final String mType)
    {
        childItem.isSectionOpen = !childItem.isSectionOpen;

        SchSearchModel.getInstance().setOpenDataTriage(childItem.getSectionId(mIsLocWise), childItem.isSectionOpen,mType);

        final boolean isOpen = childHolder.mRvTopLayout.getVisibility() == View.VISIBLE;

        childHolder.mRvTopLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        childHolder.rightImgV.setImageResource(isOpen ? R.drawable.ic_right_arrow : R.drawable.ic_down_arrow);
        childHolder.nameTv.setTextColor(isOpen ? ColorUtil.getColor(mActivity, R.color.summary_text_color) : ColorUtil.getWColor(mActivity));
        childHolder.mTopLayout.setBackground(isOpen ? ColorUtil.getDrawable(mActivity,R.drawable.bg_lab_card) : ColorUtil.getDrawable(childItem.roleColor));
    }

    /**
     * Header holder that only keeps the title view that onBindHeaderViewHolder writes the section
     * title and icon into.
     */
    public static class SectionHolder extends HeaderViewHolder
    {
        private final TextView tvSectionTitle;

        SectionHolder(View itemView)
        {
            super(itemView);
            tvSectionTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * One appointment cell. The timer fields live on the holder so callingTimerFun can cancel
     * whatever the previous appointment bound to this recycled view started.
     */
    public static class OakMedChildViewHolder extends ItemViewHolder
    {
        public TextView patientsTv, patientInfoTV, patAdmissionType, patAdmissionLocType, reasonTv, providersTv, statusTv, durationTV, visitTypeTv;
        public ImageView encounterTv, followUpComment, arrivedTv, commentsImgV, noShowTv, rescheduleTv, taskTv, removeImhView, cancelStatusImgV, iMessageImg;
        public CountDownTimer countDownTimer;
        public CountTimerPlus countTimerPlus;
        public TextView roomTv, patTimeCounterTv;
        public ImageView patEligibilityTV;
        public OakMedAppointment itemData;
        public LinearLayout linearLayout, reasonLinearLayout;
        private final AutoCompleteTextView mAutoCompleteTextView;
        public TextView commentsTv;
        public MaterialSpinner statusMoveToSpr;
        public View rowItemView;

        OakMedChildViewHolder(View rowView, final FragmentActivity activity)
        {
            super(rowView);

            rowItemView = rowView;
            patientsTv = ListItemUtil.getTV(rowView, R.id.patientTextView);
            ListItemUtil.setTTextSize(patientsTv);
            patientInfoTV = ListItemUtil.getTV(rowView, R.id.patientDetailTextView);
            patAdmissionType = ListItemUtil.getTV(rowView, R.id.pat_admission_type);
            patAdmissionLocType = ListItemUtil.getTV(rowView, R.id.pat_admission_loc_type);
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
            iMessageImg = ListItemUtil.getImgV(rowView, R.id.oak_med_i_message);
            roomTv = ListItemUtil.getTV(rowView, R.id.oak_med_room_tv);
            patTimeCounterTv = ListItemUtil.getTV(rowView, R.id.pat_time_counter_tv);
            patEligibilityTV = ListItemUtil.getImgV(rowView, R.id.pat_eligibility_tv);
            linearLayout = rowView.findViewById(R.id.linear_layout_check);
            reasonLinearLayout = rowView.findViewById(R.id.linear_layout_reason);
            // The floating "Move to" field that the bind code fills with statuses and rooms.
            mAutoCompleteTextView = AutoCompleteUtil.getFloatingAutoCompleteRowViewTv(rowView, R.id.mtvMoveTo, "Move to", false);
            statusMoveToSpr = SpinnerUtil.getCustomSpinnerForDialog(activity, rowView, "Move to", R.id.oak_med_move_to_spr, false, null);
            statusMoveToSpr.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getSmallInputTextSize());

            commentsTv = ListItemUtil.getTV(rowView, R.id.oak_med_comments_tv);

            //region <<appoint_alert_view>>
            final View ageView = rowView.findViewById(R.id.appoint_alert_view);
            // The alert area is always made visible when the holder is created, so it does not
            // depend on the bound appointment.
            ageView.setVisibility(View.VISIBLE);
            //endregion

            durationTV = rowView.findViewById(R.id.durationTextView);
            visitTypeTv = rowView.findViewById(R.id.visitTypeTextView);
            removeImhView = rowView.findViewById(R.id.removeImgV);
            cancelStatusImgV = rowView.findViewById(R.id.cancel_status_img_view);

            ListItemUtil.setAppearance13(statusTv, visitTypeTv);
        }
    }

    /**
     * One provider row: its header views, plus the nested RecyclerView whose adapter
     * populateOakMedItem replaces on each bind.
     */
    private static class ChildProViewHolder extends ItemViewHolder
    {
        public TextView nameTv, countTv;
        public ImageView rightImgV;
        public RecyclerView recyclerView;
        public RecyclerViewAdapter<OakMedAppointment> adapter;
        public RelativeLayout mRvTopLayout;
        public LinearLayout mTopLayout;

        ChildProViewHolder(View rowView)
        {
            super(rowView);
            countTv = ListItemUtil.getTV(rowView, R.id.appoint_count);
            nameTv = ListItemUtil.getTV(rowView, R.id.appoint_pro_name);
            rightImgV = ListItemUtil.getImgV(rowView, R.id.right_arrow);
            recyclerView = rowView.findViewById(R.id.customRecyclerView);
            mRvTopLayout = rowView.findViewById(R.id.customListTopLayout);
            mTopLayout = rowView.findViewById(R.id.loc_top_layout);
            // Fixed padding and a white background set the nested list apart from the coloured row
            // header.
            recyclerView.setPadding(10, 3, 10, 3);
            recyclerView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Cancels every countdown recorded in countDownMap. Entries stay in the map after cancelling,
     * and the timers stored on the holders are not cleared.
     */
    public void clearListener()
    {
        if (countDownMap == null)
            return;

        Logger.log("size :  " + countDownMap.size());
        for (int i = 0, size = countDownMap.size(); i < size; i++)
        {
            countDownMap.get(countDownMap.keyAt(i)).cancel();
        }
    }

    /**
     * Cancels every count-up timer in countTimerPlusMap in the same way. It calls only cancel, not
     * the onRemove that callingTimerFun also uses.
     */
    public void clearListeners()
    {
        if (countTimerPlusMap == null)
            return;

        Logger.log("size :  " + countTimerPlusMap.size());
        for (int i = 0, size = countTimerPlusMap.size(); i < size; i++)
        {
            countTimerPlusMap.get(countTimerPlusMap.keyAt(i)).cancel();
        }
    }

    /**
     * Toggles each appointment's displayTimer: "11" becomes "1111", and any other value, including
     * empty text, becomes "11". A null provider is ignored, and nothing is notified here.
     */
    public void updateDataAndNotify(OakMedProvider oakMedProvider)
    {
        if (oakMedProvider != null) {
            for (OakMedAppointment appointment : oakMedProvider.appointments) {
                if (TextUtils.isTextValid(appointment.displayTimer)) {
                    if (TextUtils.isTextEquals(appointment.displayTimer, "11")) {
                        appointment.displayTimer = "1111";
                    } else {
                        appointment.displayTimer = "11";
                    }
                } else {
                    appointment.displayTimer = "11";
                }
            }
        }
    }

    /**
     * Both overrides delegate unchanged to StickyHeaderGridAdapter.
     */
    @Override
    public int getSectionHeaderPosition(int section) {
        return super.getSectionHeaderPosition(section);
    }

    @Override
    public int getAdapterPositionSection(int position) {
        return super.getAdapterPositionSection(position);
    }

    /**
     * Chooses what patTimeCounterTv shows for one appointment: nothing on cancel and no-show tabs,
     * a fixed total stay once the visit has ended, or a running timer otherwise. Each running
     * timer is stored on the holder and in one of the maps.
     */
    private void callingTimerFun(String mType, ChildProViewHolder childHolder, OakMedChildViewHolder holder, OakMedAppointment itemData) {

        // Both timers left from the previous bind of this recycled holder are stopped first, so an
        // old appointment's timer cannot keep writing into the reused counter view.
        if (holder.countTimerPlus != null) {
            holder.countTimerPlus.cancel();
            holder.countTimerPlus.onRemove();
        }

        if (holder.countDownTimer != null) {
            holder.countDownTimer.cancel();
        }

        // On the cancel, cancelled and no-show tabs the counter is left untouched and no timer
        // runs.
        if (TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.CANCEL) || TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.CANCELLED) || TextUtils.areTwoStrEqIgnore(mType, TriageUtil.Titles.NO_SHOW)) {
            return;
        }
        if (TextUtils.isTextValid(itemData.checkedOutTime) || TextUtils.isTextValid(itemData.completedTime)) {
            // A finished visit measures from startTime to checkedOutTime, falling back to
            // completedTime when there is no check-out, and shows that total stay statically.
            long stayTimeDiff = TextUtils.isTextValid(itemData.checkedOutTime) ? DateTimeUtil.printDifference(itemData.startTime, itemData.checkedOutTime) : DateTimeUtil.printDifference(itemData.startTime, itemData.completedTime);
            holder.patTimeCounterTv.setText(DateTimeUtil.getTotalTimeStay(stayTimeDiff));
            holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
            holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FF2700"));
            holder.patTimeCounterTv.setTextColor(Color.parseColor("#FFFFFF"));
            return;
        } else if (TextUtils.isTextValid(itemData.arrivedTime) || TextUtils.isTextValid(itemData.startTime)) {

            // Both arms of this test apply the same rule, so in practice the choice depends only
            // on printDifference(now, startTime).
            if (DateTimeUtil.printDifference(itemData.arrivedTime, itemData.startTime) > 0) {
                // A positive difference starts a countdown whose millisInFuture is that
                // difference, ticking every 1000 ms and writing the remaining time on each tick.
                if (DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime) > 0) {

                    if (holder.countDownTimer != null) {
                        holder.countDownTimer.cancel();
                    }

                    holder.countDownTimer = new CountDownTimer(DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountDown(millisUntilFinished));
                            holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                            holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FFFFFF"));
                        }

                        // When the countdown ends, the cell is rebound through the inner adapter,
                        // so callingTimerFun runs again with the new current time and picks its
                        // timer afresh.
                        @Override
                        public void onFinish() {
                            // Call current adapter instance
                            if (childHolder.adapter != null)
                                childHolder.adapter.notifyItemChanged(holder.getAbsoluteAdapterPosition());
                        }
                    }.start();
                    // Recording the timer by the view's hash lets clearListener cancel it later. A
                    // rebind of the same view overwrites this entry.
                    countDownMap.put(holder.patTimeCounterTv.hashCode(), holder.countDownTimer);

                } else {

                    if (holder.countTimerPlus != null) {
                        holder.countTimerPlus.cancel();
                        holder.countTimerPlus.onRemove();
                    }

                    // A difference of zero or less starts a count-up from startTime, whose tick
                    // sets the text and a background chosen from the elapsed value.
                    holder.countTimerPlus = new CountTimerPlus(itemData.startTime, 1000) {
                        @Override
                        public void onTick(long l) {
                            //used for count up timer
                            holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountPlus(l));
                            holder.patTimeCounterTv.setBackground(DateTimeUtil.getTimeFromCountPlusBackGroundColor(l));
                            holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                            holder.patTimeCounterTv.setTextColor(Color.parseColor("#FFFFFF"));
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                    countTimerPlusMap.put(holder.patTimeCounterTv.hashCode(), holder.countTimerPlus);
                }

            } else {

                // This arm repeats the countdown rule above for the other arrivedTime case.
                if (DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime) > 0) {
                    if (holder.countDownTimer != null)
                        holder.countDownTimer.cancel();

                    holder.countDownTimer = new CountDownTimer(DateTimeUtil.printDifference(DateTimeUtil.getCurrentDateTimeSS(), itemData.startTime), 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountDown(millisUntilFinished));
                            holder.patTimeCounterTv.setPadding(15, 5, 15, 5);
                            holder.patTimeCounterTv.setBackground(ColorUtil.getVTypeDrawable("#FFFFFF"));
                        }

                        @Override
                        public void onFinish() {
                            // Call current adapter instance
                            if (childHolder.adapter != null)
                                childHolder.adapter.notifyItemChanged(holder.getAbsoluteAdapterPosition());
                        }
                    }.start();
                    countDownMap.put(holder.patTimeCounterTv.hashCode(), holder.countDownTimer);

                } else {

                    if (holder.countTimerPlus != null) {
                        holder.countTimerPlus.cancel();
                        holder.countTimerPlus.onRemove();
                    }

                    // Same count-up as above, recorded in countTimerPlusMap under the counter
                    // view's hash.
                    holder.countTimerPlus = new CountTimerPlus(itemData.startTime, 1000) {
                        @Override
                        public void onTick(long l) {
                            // used for count up timer
                            holder.patTimeCounterTv.setText(DateTimeUtil.getTimeFromMilliSecondCountPlus(l));
                            holder.patTimeCounterTv.setBackground(DateTimeUtil.getTimeFromCountPlusBackGroundColor(l));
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
        }
    }
}
