/*
 * Shows medication sections as a grid with sticky headers: each entry in the shared list is one
 * section with a group title and a list of child rows. For every section the adapter binds a
 * header, and for every child it binds a row, which holds either a medication or a patient
 * refusal. The section's title string decides which fields, icons, checkboxes and click actions
 * each row gets. The navigation string given at construction picks the mode: a favourites mode
 * hides the headers, while the provider-note and import-via-speech modes add selection checkboxes.
 * Checkbox changes are written straight back into the model objects and the section's select-all
 * flag, then reported to the item-change listener and to the shared EncOpenFormNew instance.
 * Listeners are attached through setters after construction; each callback checks its listener for
 * null when it fires, except the sort and education listeners, which are checked when the view is
 * bound.
 */
package fragments.eRx.adapters;

import activities.BaseActivity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import communication.util.ImFlexboxLayout;

import fragments.AWV.AWVUtil;
import fragments.CCM.CCMUtil;
import fragments.Calendar.listeners.OnErxInteractionListener;
import fragments.Calendar.listeners.OnLoadDataListener;
import fragments.Calendar.triage.TriageUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemChangeListener;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemLongListener;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnMedCheckListener;
import fragments.eRx.MedProviderDetailDialogFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.ReplacedMedicationFragment;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.PrescriptionPharmacy;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.EncClinicalModel;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.utilities.AppHint;
import util.utilities.ColorUtil;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.RefusalsUtil.RefusalsUtil;
import util.utilities.RefusalsUtil.models.RefusalDataModel;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/**
 * Every element of the data list must be an ERXSection, since the count, title and bind methods
 * cast to it without checking. Holders are recycled, so each bind first resets a view's visibility
 * or listener and only then applies the state for the current row.
 */
public class ERXListAdapter extends StickyHeaderGridAdapter {
    /**
     * Checked against a medication's schedule text, ignoring case, when that text does not parse
     * to a positive schedule number.
     */
    public static final String SCHEDULED1 = "scheduled";
    /**
     * A FragmentActivity is kept, not a plain Context, because the prescriber dialog needs its
     * support fragment manager and the expand icon replaces a fragment through it.
     */
    private final FragmentActivity mContext;
    /**
     * The caller's list is stored by reference, so changes the caller makes later show up only
     * after the caller asks for a redraw.
     */
    private final ArrayList<Object> mData;
    /**
     * Mode string that is compared with the favourites, provider-note, AWV, CCM and
     * import-via-speech directions to choose header and row behaviour.
     */
    private final String mNavigationDirection;
    private OnItemSelectListener mOnItemClickListener;
    private OnItemLongListener mOnLongClickListener;
    private OnPassDataListener mSortClickListener;
    private OnMedCheckListener mOnActiveCheckListener;
    private OnLoadDataListener mOnAlertListener;
    /**
     * Both listeners share one type: the first fires from a row's interventions button, the second
     * from its education icon.
     */
    private OnErxInteractionListener mOnInteractionListener, mEducationClickListener;
    /**
     * Gets each row checkbox change with the row's id, and each header select-all change with a
     * null id.
     */
    private OnItemChangeListener mOnItemChangeListener;


    /**
     * No null check here, so passing null turns off the tap action on process and import rows.
     */
    public void setOnItemClickListener(OnItemSelectListener lis) {
        mOnItemClickListener = lis;
    }

    public void setOnLongClickListener(OnItemLongListener lis) {
        mOnLongClickListener = lis;
    }

    /**
     * Stores the mode string, the host activity and the section list; listeners are attached
     * afterwards through the setters.
     */
    public ERXListAdapter(String fromViewUniqueID, FragmentActivity context, ArrayList<Object> data) {
        mContext = context;
        mData = data;
        mNavigationDirection = fromViewUniqueID;
    }

    /**
     * A null argument is ignored, so once a sort listener is set it cannot be removed through this
     * method.
     */
    public void setSortClickListener(OnPassDataListener lis) {
        if (lis != null) {
            mSortClickListener = lis;
        }
    }

    /**
     * Redraws every section after the caller changed the section list or its children.
     */
    public void notifyAllSectionsDataSetChanged() {
        // Redraws every header and row, because the adapter keeps no cached per-section state that
        // needs separate updating.
        notifyDataSetChanged();
    }

    @Override
    public int getSectionCount() {
        // One header per entry in the data list.
        return ListUtil.getListCount(mData);
    }

    @Override
    public int getSectionItemCount(int section) {
        // An out-of-range section gives 0 rows. Every child counts, including refusal models in
        // the Refused section.
        return section < getSectionCount() ? ListUtil.getListCount(((ERXSection) mData.get(section)).childItemData) : 0;
    }

    public String getGroup(int groupPosition) {
        // Returns an empty title for a missing list or an index past the end, and the empty title
        // matches none of the section checks below.
        return ListUtil.isValidList(mData) && groupPosition < mData.size() ? ((ERXSection) mData.get(groupPosition)).groupTitle : "";
    }

    /**
     * Chooses the first checkbox state of a medication row by section. Import rows always start
     * unchecked. Active, Pending and process rows show the stored flag. In any other section the
     * medication must be dsMatched and must be either checked or not deleted; for example
     * dsMatched true, isChecked false and isDeleted false gives a checked box.
     */
    private boolean isChecked(ERXMedication medModel, String groupTitle) {
        boolean isChecked;
        if (isImportMed(groupTitle)) {
            isChecked = false;
        } else if (isActiveMed(groupTitle) || isPendingMed(groupTitle) || isProcessMed(groupTitle)) {
            isChecked = medModel.isChecked;
        } else {
            isChecked = medModel.dsMatched && (medModel.isChecked || !medModel.isDeleted);
        }
        return isChecked;
    }

    /**
     * Same rule as isChecked, but without the import and process branches, so those sections fall
     * into the dsMatched rule.
     */
    private boolean isRefChecked(ERXMedication medModel, String groupTitle) {
        return isActiveMed(groupTitle) || isPendingMed(groupTitle) ?
                medModel.isChecked : medModel.dsMatched && (medModel.isChecked || !medModel.isDeleted);
    }

    @Override
    public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.erx_group_item, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder viewHolder, int section) {
        SectionHolder holder = (SectionHolder) viewHolder;
        if (TextUtils.areTwoStrEqIgnore(mNavigationDirection, "favouriteDir")) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemCheckBox.setVisibility(View.GONE);
            holder.itemCheckBox.setOnClickListener(null);
            if (ListUtil.isValidGp(mData, section)) {
                String groupTitle = getGroup(section);
                ERXSection section1 = (ERXSection) mData.get(section);
                // The title is followed by whatever Util.getCount builds from the section's child
                // list.
                holder.tvSectionTitle.setText(groupTitle + Util.getCount(((ERXSection) mData.get(section)).childItemData));
                // The badge shows only for a positive count, and its text is cleared when hidden
                // so old numbers never remain.
                if (section1.badgeCount > 0) {
                    ListItemUtil.showViews(holder.tvBadgeTextView);
                    holder.tvBadgeTextView.setText(section1.badgeCount + "");
                } else {
                    ListItemUtil.goneViews(holder.tvBadgeTextView);
                    holder.tvBadgeTextView.setText("");
                }
                // The interaction-alert link is hidden by default and shown only outside the AWV
                // and CCM wizard modes, for a Pending or Active section whose interaction data is
                // valid.
                ListItemUtil.goneViews(holder.tvAlerts);

                if (!AWVUtil.isAWVWizard(mNavigationDirection) && !CCMUtil.isCCMWizard(mNavigationDirection)) {
                    if ((isPendingMed(groupTitle) && isPendInteractAlert()) ||
                            (isActiveMed(groupTitle) && isActiveInteractAlert())) {
                        ListItemUtil.showViews(holder.tvAlerts);
                        holder.tvAlerts.setOnClickListener(view -> {
                            if (mOnAlertListener != null) {
                                // The alert listener gets 1 for the Active section and 0 for the
                                // Pending section, so it can tell which interactions to show.
                                mOnAlertListener.onLoadSuccess(isActiveMed(groupTitle) ? 1 : 0);
                            }
                        });
                    }
                }
                // The sort icon is reset before the checks, so only Pending, Active and Inactive
                // headers show it, and only after a sort listener has been set.
                holder.ivFilter.setOnClickListener(null);
                ListItemUtil.goneViews(holder.ivFilter);
                if (mSortClickListener != null && (isPendingMed(groupTitle)
                        || isActiveMed(groupTitle) || isInActiveMed(groupTitle))) {
                    holder.ivFilter.setImageResource(R.drawable.ic_sort);
                    holder.ivFilter.setOnClickListener(view -> {
                        // The section title is passed so the listener knows which section to sort.
                        mSortClickListener.setSelectedData(groupTitle);
                    });
                    ListItemUtil.showViews(holder.ivFilter);
                }
                // Select-all is offered only in provider-note mode, and only on the Pending,
                // Active, Refused and process sections.
                if (isFromProNote()) {
                    if (isPendingMed(groupTitle) || isActiveMed(groupTitle)
                            || isRefusalMed(groupTitle) || isProcessMed(groupTitle)) {
                        holder.itemCheckBox.setChecked(section1.selectAll);
                        ListItemUtil.showViews(holder.itemCheckBox);
                        // Tapping select-all writes the new state to the section and to every
                        // child: each medication is marked checked or deleted, and each refusal is
                        // marked checked. Ids are collected for the shared form, except for
                        // medications in the process section. Refusal ids get a "ref_" prefix, so
                        // a Refused section holding ids 4 and 9 sends "ref_4" and "ref_9" joined
                        // by Constants.COMMA.
                        holder.itemCheckBox.setOnClickListener(v -> {
                            boolean isChecked = holder.itemCheckBox.isChecked();
                            section1.selectAll = isChecked;
                            ArrayList<String> list = new ArrayList<>();
                            for (Object object : section1.childItemData) {
                                if (object instanceof ERXMedication) {
                                    ERXMedication obj = (ERXMedication) object;
                                    obj.isChecked = isChecked;
                                    obj.isDeleted = !isChecked;
                                    if (!isProcessMed(groupTitle)) {
                                        list.add(obj.id);
                                    }
                                } else if (object instanceof RefusalDataModel) {
                                    RefusalDataModel model = (RefusalDataModel) object;
                                    model.isChecked = isChecked;
                                    list.add("ref_" + model.id);
                                }
                            }
                            String ids = android.text.TextUtils.join(Constants.COMMA, list);
                            // The joined ids and the new state go to the shared EncOpenFormNew
                            // instance in one call, not one call per row.
                            EncOpenFormNew.getInstance().updateAllIds(ids, isChecked);
                            // Rows are redrawn so their checkboxes show the state that was just
                            // written to the models.
                            notifyDataSetChanged();
                            if (mOnItemChangeListener != null) {
                                // A null id tells the listener that a whole section changed, not a
                                // single row.
                                mOnItemChangeListener.onItemChecked(null, isChecked);
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Reads the active-interaction flag from the encounter model in provider-note mode, and from
     * the medication model otherwise.
     */
    private boolean isActiveInteractAlert() {
        if (isFromProNote()) {
            return EncClinicalModel.getInstance().isValidActiveInteractions();
        } else {
            return ERXMedicationModel.getInstance().isValidActiveInteractions();
        }
    }

    /**
     * Same source choice as for active interactions, applied to the pending interactions.
     */
    private boolean isPendInteractAlert() {
        if (isFromProNote()) {
            return EncClinicalModel.getInstance().isValidPendingInteractions();
        } else {
            return ERXMedicationModel.getInstance().isValidPendingInteractions();
        }
    }

    @Override
    public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.erx_medication_list_item, parent, false);
        return new MedicationHolder(view);
    }

    @Override
    public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder viewHolder, int section, int position) {
        MedicationHolder holder = (MedicationHolder) viewHolder;
        if (ListUtil.isValidGp(mData, section)) {
            ERXSection section1 = (ERXSection) mData.get(section);
            if (!section1.groupTitle.equalsIgnoreCase("Refused") && ListUtil.isValidList(section1.childItemData) && position < section1.childItemData.size()) {
                ERXMedication obj = (ERXMedication) (section1.childItemData.get(position));
                // Text fields are filled first, and the status icons, checkboxes and click
                // handlers below are then set for the same row.
                populateItemData(holder, obj, getGroup(section));
                String groupTitle = getGroup(section);

                holder.btnInterventions.setImageResource(R.drawable.icon_list_intervention);
                // The interventions button shows only when the medication has goal data, and
                // passes the whole medication to the listener.
                holder.btnInterventions.setVisibility(ListUtil.isValidList(obj.goalData) ? View.VISIBLE : View.GONE);
                holder.btnInterventions.setOnClickListener(v -> {
                    if (mOnInteractionListener != null) {
                        mOnInteractionListener.onLoadSuccess(obj);
                    }
                });
                // The expand icon appears only for Active medications that were replaced or
                // denied. A replacement opens ReplacedMedicationFragment and takes precedence over
                // showing the denial reason dialog.
                holder.imgExpand.setVisibility(View.GONE);
                if (isActiveMed(groupTitle) && (obj.replacedMedication != null || TextUtils.isTextValid(obj.denialReason))) {
                    holder.imgExpand.setVisibility(View.VISIBLE);
                    holder.imgExpand.setOnClickListener(v -> {
                        if (obj.replacedMedication != null) {
                            BaseActivity.replaceFragmentByTag(mContext, ReplacedMedicationFragment.newInstance(obj.replacedMedication));
                        } else if (TextUtils.isTextValid(obj.denialReason)) {
                            DialogUtil.showInformationDialog(mContext, "Denial Reason", obj.denialReason, null);
                        }
                    });
                }
                holder.imgSigLimit.setVisibility(View.GONE);
                // The directions-limit warning icon appears only on Pending rows that carry a
                // limit message.
                if (isPendingMed(groupTitle) && TextUtils.isTextValid(obj.sigCharLimitMsg)) {
                    holder.imgSigLimit.setVisibility(View.VISIBLE);
                    holder.imgSigLimit.setOnClickListener(v -> {
                        ERXUtils.getInstance().invokePrescErrorInfo(mContext, obj.sigCharLimitMsg);
                    });
                }
                holder.imgDrugRes.setVisibility(View.GONE);
                // A tap on a free-text medication shows the app's send message as a toast when
                // that message is present and the schedule is not "nonscheduled". Otherwise it
                // opens the restriction popup if restrictions exist; a free-text medication with
                // neither does nothing.
                if (ListUtil.isValidList(obj.drugRestrictions) || obj.isFreeTextMed) {
                    holder.imgDrugRes.setVisibility(View.VISIBLE);
                    holder.imgDrugRes.setOnClickListener(v -> {
                        if (obj.isFreeTextMed && TextUtils.isTextValid(ERXMedicationModel.getInstance().getAppNSendMsg())
                                && !TextUtils.areTwoStrEqIgnore(obj.schedule, "nonscheduled")) {
                            ToastUtil.getInstance().showLongToastMsg(mContext, ERXMedicationModel.getInstance().getAppNSendMsg());
                        } else if (ListUtil.isValidList(obj.drugRestrictions)) {
                            ERXUtils.getInstance().invokeDrugResPopup(mContext, obj.drugRestrictions);
                        }

                    });
                }
                holder.imgFreeTextMed.setVisibility(View.GONE);
                if (obj.isFreeTextMed) {
                    holder.imgFreeTextMed.setVisibility(View.VISIBLE);
                    // Free-text medications also get their own icon, which shows the standard
                    // free-text error message.
                    holder.imgFreeTextMed.setOnClickListener(v -> ERXUtils.showFreeTextErrorMsg(mContext));
                }
                holder.imgRefillStatus.setVisibility(View.GONE);
                // The refill status icon needs an Active or Inactive section and a fill status;
                // its image comes from the same status map as the prescription status icon.
                if ((isActiveMed(groupTitle) || isInActiveMed(groupTitle)) && obj.rxFillStatus != null && TextUtils.isValidValues(obj.rxFillStatus.status)) {
                    holder.imgRefillStatus.setVisibility(View.VISIBLE);
                    holder.imgRefillStatus.setImageResource(getStatusImage(obj.rxFillStatus.status));
                    holder.imgRefillStatus.setOnClickListener(view -> {
                        DialogUtil.showInformationDialog(mContext, "", obj.rxFillStatus.statusTitle, null);
                    });
                }
                // Resets status icon, checkbox, past/current block and name colour to their
                // defaults; the mode branches below show them again when they apply.
                ListItemUtil.goneViews(holder.imgStatus, holder.chkSelectMedication, holder.medPastCurrentView);
                holder.tvDrugName.setTextColor(getColor(com.zaltero.sdk.R.color.black));

                ListItemUtil.goneViews(holder.refusalImgView);
                holder.refusalImgView.setOnClickListener(null);
                // The refusal icon appears only on Pending medications that carry a refusal, and
                // never in import-via-speech mode; its dialog shows the refusal reason and
                // recorded date.
                if (!ERXUtils.isFromImportViaSpeech(mNavigationDirection) && isPendingMed(groupTitle) && obj.refusal != null) {
                    ListItemUtil.showViews(holder.refusalImgView);
                    holder.refusalImgView.setOnClickListener(view -> {
                        DialogUtil.showInformationDialog(mContext, "Info!", "Refused by patient due to " + TextUtils.getValidText(obj.refusal.refusalReason) + " on " + DateTimeUtil.getDisplayDateF(obj.refusal.recordedDate), null);
                    });
                }
                // Selection mode. In import-via-speech mode every non-Refused medication gets a
                // checkbox. In provider-note mode only Pending, Active and process rows get one.
                if (isFromProNote() || ERXUtils.isFromImportViaSpeech(mNavigationDirection)) {
                    if (ERXUtils.isFromImportViaSpeech(mNavigationDirection) || isActiveMed(groupTitle)
                            || isFromProNote() && (isPendingMed(groupTitle) || isActiveMed(groupTitle) || isProcessMed(groupTitle))) {
                        handleMedCheck(section, holder, section1, obj, null);
                        holder.tvDrugName.setTextColor(getColor(com.zaltero.sdk.R.color.black));
                        // Outside Active and Pending, a medication that is not dsMatched shows its
                        // name in red.
                        if (!isActiveMed(groupTitle) && !isPendingMed(groupTitle) && !obj.dsMatched) {
                            holder.tvDrugName.setTextColor(getColor(com.zaltero.sdk.R.color.red));
                        }
                        // The process section shows a fixed label in place of the radio group: new
                        // prescription comes first, then past or current from isPast.
                        if (isProcessMed(groupTitle)) {
                            ListItemUtil.showViews(holder.medPastCurrentView);
                            ListItemUtil.goneViews(holder.medStatusRg, holder.frequencyTv);
                            if (TextUtils.getBoolFromStr(obj.isNewPrescription)) {
                                holder.tvMedStatus.setText(mContext.getString(R.string.new_prescription));
                            } else if (TextUtils.getBoolFromStr(obj.isPast)) {
                                holder.tvMedStatus.setText(mContext.getString(R.string.med_past));
                            } else if (!TextUtils.getBoolFromStr(obj.isPast)) {
                                holder.tvMedStatus.setText(mContext.getString(R.string.med_current));
                            } else {
                                holder.tvMedStatus.setText(mContext.getString(R.string.patient_reported));
                            }
                        } else if (ERXUtils.isFromImportViaSpeech(mNavigationDirection)) {
                            // In import mode the patient-reported label is shown with a
                            // past/current radio group; a new prescription hides the radio group
                            // and shows the new-prescription label.
                            ListItemUtil.showViews(holder.medPastCurrentView);
                            holder.tvMedStatus.setText(mContext.getString(R.string.patient_reported));
                            ListItemUtil.showViews(holder.medStatusRg);
                            if (TextUtils.getBoolFromStr(obj.isNewPrescription)) {
                                ListItemUtil.goneViews(holder.medStatusRg);
                                holder.tvMedStatus.setText(mContext.getString(R.string.new_prescription));
                            } else if (TextUtils.getBoolFromStr(obj.isPast)) {
                                holder.medStatusRg.check(R.id.past_rb);
                            } else {
                                holder.medStatusRg.check(R.id.current_rb);
                            }
                            // The choice is stored as a string flag: "0" when current is picked
                            // and "1" when past is picked, which is the same flag the code above
                            // reads back with getBoolFromStr.
                            holder.medStatusRg.setOnCheckedChangeListener((group, checkedId) -> {
                                obj.isPast = group.getCheckedRadioButtonId() == R.id.current_rb ? "0" : "1";
                            });
                        }
                    }
                } else {
                    // Outside the selection modes, non-Pending rows show a status icon: "Entered"
                    // hides it, a known status maps to its image, and a missing status shows the
                    // reported image.
                    if (!isPendingMed(groupTitle)) {
                        ListItemUtil.showViews(holder.imgStatus);
                        String status = obj.prescriptionStatus;
                        if (TextUtils.isValidValues(status)) {
                            if (status.equalsIgnoreCase("Entered")) {
                                ListItemUtil.goneViews(holder.imgStatus);
                            } else {
                                holder.imgStatus.setImageResource(getStatusImage(status));
                                holder.imgStatus.setBackgroundResource(0);
                            }
                        } else {
                            holder.imgStatus.setImageResource(R.drawable.reported);
                            holder.imgStatus.setBackgroundResource(0);
                        }
                    } else {
                        // Pending rows show a red-cross badge only when the status is "Error"; a
                        // tap opens an HTML dialog with the error, and only when an error message
                        // is present.
                        ListItemUtil.goneViews(holder.imgStatus);
                        holder.imgStatus.setOnClickListener(null);
                        holder.imgStatus.setBackgroundResource(0);
                        if (TextUtils.areTwoStringEqual(obj.prescriptionStatus, "Error")) {
                            ListItemUtil.showViews(holder.imgStatus);
                            holder.imgStatus.setBackgroundResource(R.drawable.round_red_bg);
                            holder.imgStatus.setImageResource(R.drawable.cross_white);
                            if (TextUtils.isTextValid(obj.errorMessage)) {
                                holder.imgStatus.setOnClickListener(v -> {
                                    DialogUtil.showInfoHtmlDialog(mContext, "Error", obj.errorMessage, null);
                                });
                            }
                        }
                    }
                }
                // Both handlers are cleared first so a recycled row keeps neither. Process and
                // import rows select on tap; every other section selects on long press, which
                // returns true so that no normal click follows it.
                holder.erxItemParent.setOnClickListener(null);
                holder.erxItemParent.setOnLongClickListener(null);
                if (groupTitle.equalsIgnoreCase(ERXUtils.PROCESS_MEDICATIONS) ||
                        groupTitle.equalsIgnoreCase(ERXUtils.IMPORT_MEDICATIONS_VIA_SPEECH)) {
                    holder.erxItemParent.setOnClickListener(view -> {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemSelected(obj);
                        }
                    });
                } else {
                    holder.erxItemParent.setOnLongClickListener((v) -> {
                        if (mOnLongClickListener != null) {
                            mOnLongClickListener.onItemSelected(obj, section1.groupTitle);
                        }
                        return true;
                    });
                }
            } else {
                // Refusal row: fills the name, recorded date, reason, status and recorder, and
                // hides every field and icon used only by medications.
                ListItemUtil.goneViews(holder.imgViewEduction);
                if (ListUtil.isValidGp(section1.childItemData, position)) {
                    RefusalDataModel obj = (RefusalDataModel) section1.childItemData.get(position);
                    if (obj != null) {
                        holder.tvDrugName.setText(TextUtils.getValidText(obj.description) + " " + TextUtils.getValidText(obj.strength));
                        TextUtils.setDateLabelText(holder.tvPresDateWritten, "Recorded Date: ", obj.recordedDate);
                        TextUtils.setLabelText(holder.frequencyTv, "Reason: ", obj.refusalReason);
                        ListItemUtil.goneViews(holder.quantityTv);
                        // Status reads "overridden" when the refusal is overridden, otherwise
                        // "active".
                        TextUtils.setLabelText(holder.tvInactiveDate, "Status: ", obj.isOverridden ?
                                "overridden" : "active");
                        TextUtils.setLabelText(holder.tvAddedBy, "Recorded By: ", obj.recordedByName);
                        ListItemUtil.goneViews(holder.routeTv, holder.priorAuthNumTv, holder.tvSchedule, holder.ghbTv, holder.nadeanTv,
                                holder.tvSupply, holder.primDiagTv, holder.btnInterventions, holder.tvSubstitution, holder.tvEffectiveDate, holder.tvEffectiveDateMsg,
                                holder.tvInactiveStatus, holder.tvMedStatus,
                                holder.tvDispense, holder.tvPrescAgentName, holder.tvPrescriberName, holder.tvPharmacyName, holder.tvMedStatusFMob,
                                holder.secDiagTv, holder.tvNotes, holder.tvStrength, holder.imgStatus, holder.imgRefillStatus, holder.imgSigLimit,
                                holder.imgDrugRes, holder.imgFreeTextMed, holder.flPharmacyLayout, holder.flPrescriberLayout, holder.tvPharmacyNotes,
                                holder.medPastCurrentView);
                        // The long press passes the refusal model, not a medication, with the
                        // section title.
                        holder.erxItemParent.setOnLongClickListener((v) -> {
                            if (mOnLongClickListener != null) {
                                mOnLongClickListener.onItemSelected(obj, section1.groupTitle);
                            }
                            return true;
                        });
                        // Refusal rows get a checkbox in the same two modes that add checkboxes to
                        // medications.
                        if (ERXUtils.isFromImportViaSpeech(mNavigationDirection) || isFromProNote()) {
                            handleMedCheck(section, holder, section1, null, obj);
                        }
                    }
                }
            }
        }
    }

    /**
     * Provider-note mode is decided only by the navigation string given at construction.
     */
    public boolean isFromProNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    /**
     * Exactly one of the medication or the refusal must be non-null. Shows the checkbox with its
     * starting state and, on tap, writes checked and deleted as opposites on that model.
     */
    private void handleMedCheck(int groupPosition, MedicationHolder itemHolder, ERXSection section, ERXMedication obj, RefusalDataModel item) {
        ListItemUtil.showViews(itemHolder.chkSelectMedication);
        boolean isChecked = obj != null ? isChecked(obj, section.groupTitle) : item.isChecked;
        itemHolder.chkSelectMedication.setChecked(isChecked);
        itemHolder.chkSelectMedication.setOnClickListener((v) -> {
            boolean isChecked1 = itemHolder.chkSelectMedication.isChecked();
            if (obj != null) {
                obj.isChecked = isChecked1;
                obj.isDeleted = !isChecked1;
            } else {
                item.isChecked = isChecked1;
                item.isDeleted = !isChecked1;
            }
            // Java reads this as (item listener set, provider-note mode and one of four sections)
            // or (active-check listener set and the Active section). Only when this holds are
            // select-all and the listener updated, and the model flags above are written either
            // way.
            if (mOnItemChangeListener != null && isFromProNote() &&
                    (isPendingMed(section.groupTitle) || isActiveMed(section.groupTitle)
                            || isRefusalMed(section.groupTitle) || isProcessMed(section.groupTitle))
                    || (mOnActiveCheckListener != null && (isActiveMed(section.groupTitle)))) {
                // Unchecking one row clears a section's select-all. Checking a row sets select-all
                // only when the matching util finds every child checked; for example, the third of
                // three checked rows turns it on.
                if (!isChecked1 && section.selectAll) {
                    ((ERXSection) mData.get(groupPosition)).selectAll = false;
                    notifyDataSetChanged();
                }
                if (isChecked1 && (obj != null ? MedUtil.isAllChecked(section.childItemData) :
                        RefusalsUtil.isAllChecked(section.childItemData))) {
                    ((ERXSection) mData.get(groupPosition)).selectAll = true;
                    notifyDataSetChanged();
                }
                if (mOnItemChangeListener != null) {
                    if (obj != null) {
                        // The medication id and newId go through EncOpenFormNew.getId. A refusal
                        // uses its "ref_" id and an empty second part, which matches the ids the
                        // select-all handler builds.
                        mOnItemChangeListener.onItemChecked(EncOpenFormNew.getId(obj.id, obj.newId), isChecked1);
                    } else {
                        mOnItemChangeListener.onItemChecked(EncOpenFormNew.getId("ref_" + item.id, ""), isChecked1);
                    }
                }
            }
        });
    }

    /**
     * Looks up the colour through ColorUtil with the host activity.
     */
    private int getColor(int color) {
        return ColorUtil.getColor(mContext, color);
    }

    /**
     * All section checks compare titles ignoring case. The title must not be null, since it is
     * dereferenced; the empty title from getGroup matches none of them.
     */
    private boolean isActiveMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Active");
    }

    private boolean isInActiveMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Inactive");
    }

    private boolean isRefusalMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Refused");
    }

    private boolean isPendingMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Pending");
    }

    private boolean isFavoriteMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase("Favorites");
    }

    private boolean isImportMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase(ERXUtils.IMPORT_MEDICATIONS_VIA_SPEECH);
    }

    private boolean isProcessMed(String groupTitle) {
        return groupTitle.equalsIgnoreCase(ERXUtils.PROCESS_MEDICATIONS);
    }

    /**
     * Row title source by section: Favorites use the medication's toString, Pending and Active use
     * drug, process and import prefer drugSearchName and fall back to drug, and every other
     * section uses ERXUtils.getFormatMedName.
     */
    private void populateItemData(MedicationHolder itemHolder, ERXMedication obj, String groupTitle) {

        String medTitle;
        if (isFavoriteMed(groupTitle)) {
            medTitle = obj.toString();
        } else if (isPendingMed(groupTitle) || isActiveMed(groupTitle)) {
            medTitle = obj.drug;
        } else if (isProcessMed(groupTitle) || isImportMed(groupTitle)) {
            medTitle = TextUtils.getValidText(obj.drugSearchName);
            if (!TextUtils.isTextValid(medTitle)) {
                medTitle = TextUtils.getValidText(obj.drug);
            }
        } else {
            medTitle = getMedTitle(obj);
        }
        // An RxNorm code is appended in brackets, so a title "Aspirin" with code "123" shows as
        // "Aspirin [123]".
        String title = TextUtils.isTextValid(obj.rxnormDrugcode) ? medTitle + " [" + obj.rxnormDrugcode + "]" : medTitle;
        itemHolder.tvDrugName.setText(TextUtils.getValidText(title));
        ListItemUtil.goneViews(itemHolder.tvPresDateWritten);
        if (TextUtils.isValidValues(obj.dateWritten)) {
            ListItemUtil.showViews(itemHolder.tvPresDateWritten);
            itemHolder.tvPresDateWritten.setText(TextUtils.getDifferentFontText("Date Written: ", DateTimeUtil.getDisplayDateServerSS(obj.dateWritten)));
        }
        ListItemUtil.goneViews(itemHolder.tvSubstitution);
        // Substitution shows for new prescriptions, prescription-sourced medications and every
        // process row, reading "Not Allowed" when noSubstitutions is true.
        if (TextUtils.getBoolFromStr(obj.isNewPrescription) || (TextUtils.isValidValues(obj.source) && obj.source.equalsIgnoreCase(ERXUtils.TYPE_PRESCRIPTION)) || isProcessMed(groupTitle)) {
            ListItemUtil.showViews(itemHolder.tvSubstitution);
            itemHolder.tvSubstitution.setText(TextUtils.getDifferentFontText("Substitution: ", TextUtils.getBoolFromStr(obj.noSubstitutions) ? "Not Allowed" : "Allowed"));
        }

        ListItemUtil.goneViews(itemHolder.tvMedStatusFMob);
        // The mobile status line is filled only for Active rows and stays hidden in other
        // sections.
        if (isActiveMed(groupTitle)) {
            TextUtils.setLabelText(itemHolder.tvMedStatusFMob, AppHint.STATUS_COLON, obj.medStatusForMob);
        }
        // Supply needs a positive day count and a process row, a "Prescription" source, or a
        // self-reported source with a strength; "30" shows as "Supply: 30 Days".
        if ((isProcessMed(groupTitle) || TextUtils.areTwoStrEqIgnore(obj.source, "Prescription") ||
                (TextUtils.areTwoStrEqIgnore(obj.source, ERXUtils.TYPE_SELF_REPORTED) && TextUtils.isTextValid(obj.strength))) &&
                TextUtils.isPositiveInt(obj.daysSupply)) {
            TextUtils.setLabelText(itemHolder.tvSupply, "Supply: ", obj.daysSupply + " Days");
        }
        // The import section hides supply after the check above, so this line must stay after it.
        if (isImportMed(groupTitle)) {
            ListItemUtil.goneViews(itemHolder.tvSupply);
        }
        ListItemUtil.goneViews(itemHolder.tvStrength);
        // Strength is shown only in the process section.
        if (isProcessMed(groupTitle)) {
            if (TextUtils.isTextValid(obj.strength)) {
                TextUtils.setLabelText(itemHolder.tvStrength, "Strength: ", obj.strength);
            }
        }
        ListItemUtil.goneViews(itemHolder.tvEffectiveDate);
        // The effective date is left out when the schedule equals either of the two values passed,
        // in place of giving a date for those medications.
        if (TextUtils.isValidValues(obj.effectiveDate) && !TextUtils.areTwoStringEqualIgnoreCase(obj.schedule, TriageUtil.Titles.SCHEDULED, "Unknown")) {
            TextUtils.setLabelText(itemHolder.tvEffectiveDate, "Effective Date" + Constants.COLON_SPACE, DateTimeUtil.getDisplayDateF(obj.effectiveDate));
        }
        ListItemUtil.goneViews(itemHolder.tvEffectiveDateMsg);
        if (TextUtils.isValidValues(obj.effectiveDateMsg)) {
            TextUtils.setLabelText(itemHolder.tvEffectiveDateMsg, "", obj.effectiveDateMsg);
        }
        ListItemUtil.goneViews(itemHolder.tvEndDate);
        if (TextUtils.isValidValues(obj.endDate)) {
            TextUtils.setLabelText(itemHolder.tvEndDate, "End Date" + Constants.COLON_SPACE, DateTimeUtil.getDisplayDateF(obj.endDate));
        }
        ListItemUtil.goneViews(itemHolder.quantityTv);
        // Quantity needs both a quantity and a dosage unit and is skipped for "0"; "30" and
        // "tablet" show as "Quantity: 30 tablet".
        if (TextUtils.isValidValues(obj.quantityText, obj.dosageUnit) && !obj.quantityText.equalsIgnoreCase("0")) {
            TextUtils.setLabelText(itemHolder.quantityTv, "Quantity: ", obj.quantityText + " " + obj.dosageUnit);
        }
        ListItemUtil.goneViews(itemHolder.routeTv);
        // Route and frequency are left out for Pending rows; frequency is also skipped when its
        // text is "false".
        if (!isPendingMed(groupTitle)) {
            TextUtils.setLabelText(itemHolder.routeTv, "Route: ", obj.dsRoute);
        }
        ListItemUtil.goneViews(itemHolder.frequencyTv);
        if (!isPendingMed(groupTitle) && TextUtils.isValidValues(obj.intervalText)) {
            String tempText = TextUtils.getValidText(obj.intervalText);
            if (!tempText.equalsIgnoreCase("false")) {
                TextUtils.setLabelText(itemHolder.frequencyTv, "Frequency: ", obj.intervalText);
            }
        }

        ListItemUtil.goneViews(itemHolder.tvSchedule);
        // A positive integer schedule is shown through Util.convertToRoman. A free-text medication
        // whose schedule is "scheduled" shows "Schedule: Yes" in its place.
        if (TextUtils.isValidValues(obj.schedule)) {
            int schedule = TextUtils.getIntegerValue(obj.schedule);
            if (schedule > 0) {
                itemHolder.tvSchedule.setVisibility(View.VISIBLE);
                itemHolder.tvSchedule.setText("Schedule: " + Util.convertToRoman(schedule));
            } else if (obj.isFreeTextMed && TextUtils.areTwoStrEqIgnore(obj.schedule, SCHEDULED1)) {
                itemHolder.tvSchedule.setVisibility(View.VISIBLE);
                String scheduleStatus = TextUtils.areTwoStrEqIgnore(obj.schedule, SCHEDULED1) ? "Yes" : "unknown";
                itemHolder.tvSchedule.setText("Schedule: " + TextUtils.makeFirstLetterCapital(scheduleStatus));
            }
        }
        // The Sig line joins note, instructions and additional sig in that order through
        // getNoteStr; note "Take with food" plus instructions "Once daily" gives "Take with food.
        // Once daily".
        String noteStr = "";
        if (TextUtils.isTextValid(obj.note)) {
            noteStr = obj.note;
        }
        if (TextUtils.isTextValid(obj.instructions)) {
            noteStr = getNoteStr(obj.instructions, noteStr);
        }
        if (TextUtils.isTextValid(obj.additionalSig)) {
            noteStr = getNoteStr(obj.additionalSig, noteStr);
        }
        TextUtils.setItemLabelText(itemHolder.tvNotes, "Sig: ", noteStr);

        // Dispense shows only when its parsed value is above zero; "30" with units gives
        // "Dispense: 30 " followed by the formatted units.
        float dispenseFloat = Util.getFloatValue(obj.dispense);
        ListItemUtil.goneViews(itemHolder.tvDispense);
        if (dispenseFloat > 0) {
            ListItemUtil.showViews(itemHolder.tvDispense);
            itemHolder.tvDispense.setText(TextUtils.getDifferentFontText("Dispense: ", obj.dispense + " " + TextUtils.getFormatText(obj.dispenseUnits)));
        }
        // Refills appear only for a positive integer count.
        if (TextUtils.isPositiveInt(obj.refills)) {
            ListItemUtil.showViews(itemHolder.tvRefills);
            itemHolder.tvRefills.setText(TextUtils.getDifferentFontText("Refills: ", obj.refills + ""));
        }

        // Each diagnosis and id field below is hidden when its text is not valid.
        if (TextUtils.isTextValid(obj.primDiagnosis)) {
            itemHolder.primDiagTv.setText(TextUtils.getDifferentFontText("Primary Diagnosis" + Constants.COLON_SPACE, obj.primDiagnosis + ""));
        } else {
            ListItemUtil.goneViews(itemHolder.primDiagTv);
        }
        if (TextUtils.isTextValid(obj.secDiagnosis)) {
            itemHolder.secDiagTv.setText(TextUtils.getDifferentFontText("Secondary Diagnosis" + Constants.COLON_SPACE, obj.secDiagnosis + ""));
        } else {
            ListItemUtil.goneViews(itemHolder.secDiagTv);
        }
        if (TextUtils.isTextValid(obj.nadean)) {
            ListItemUtil.showViews(itemHolder.nadeanTv);
            itemHolder.nadeanTv.setText(TextUtils.getDifferentFontText("NADEAN" + Constants.COLON_SPACE, obj.nadean + ""));
        } else {
            ListItemUtil.goneViews(itemHolder.nadeanTv);
        }
        if (TextUtils.isTextValid(obj.ghb)) {
            ListItemUtil.showViews(itemHolder.ghbTv);
            itemHolder.ghbTv.setText(TextUtils.getDifferentFontText("GHB" + Constants.COLON_SPACE, obj.ghb + ""));
        } else {
            ListItemUtil.goneViews(itemHolder.ghbTv);
        }
        if (TextUtils.isTextValid(obj.priorAuthNum)) {
            ListItemUtil.showViews(itemHolder.priorAuthNumTv);
            itemHolder.priorAuthNumTv.setText(TextUtils.getDifferentFontText("Prior Authorization" + Constants.COLON_SPACE, obj.priorAuthNum + ""));
        } else {
            ListItemUtil.goneViews(itemHolder.priorAuthNumTv);
        }

        // The pharmacy block starts hidden and appears only for a pharmacy MedUtil accepts,
        // showing the name from MedUtil.getPharmacy.
        ListItemUtil.goneViews(itemHolder.flPharmacyLayout);
        itemHolder.flPharmacyLayout.setOnClickListener(null);
        ListItemUtil.goneViews(itemHolder.tvPharmacyName);
        if (MedUtil.isValidPharmacy(obj.pharmacy)) {
            PrescriptionPharmacy pharmacy = MedUtil.getPharmacy(obj.pharmacy);
            TextUtils.setItemLabelText(itemHolder.tvPharmacyName, "Pharmacy Name: ", pharmacy.name);
            ListItemUtil.showViews(itemHolder.flPharmacyLayout);
        }
        TextUtils.setItemLabelText(itemHolder.tvPharmacyNotes, "Pharmacy Notes: ", obj.pharmacyNotes);
        // The inactive fields start hidden and only the Inactive section shows them, each one only
        // when its value is present.
        ListItemUtil.goneViews(itemHolder.tvAddedBy, itemHolder.tvInactiveDate, itemHolder.tvInactiveStatus, itemHolder.tvInactiveComments);
        if (groupTitle.equalsIgnoreCase("Inactive")) {

            if (TextUtils.isValidValues(obj.medicationStatus)) {
                itemHolder.tvInactiveStatus.setText(TextUtils.getDifferentFontText("Inactive Reason: ", obj.medicationStatus));
                ListItemUtil.showViews(itemHolder.tvInactiveStatus);
            }
            if (TextUtils.isValidValues(obj.dateInactive)) {
                itemHolder.tvInactiveDate.setText(TextUtils.getDifferentFontText("Inactive Date: ", DateTimeUtil.getDisplayDateServerSS(obj.dateInactive)));
                ListItemUtil.showViews(itemHolder.tvInactiveDate);
            }
            if (TextUtils.isValidValues(obj.statusNotes)) {
                itemHolder.tvInactiveComments.setText(TextUtils.getDifferentFontText("Inactive Comments: ", obj.statusNotes));
                ListItemUtil.showViews(itemHolder.tvInactiveComments);
            }
        }
        // The education icon needs both an RxNorm code and an education listener, and passes the
        // medication to that listener.
        ListItemUtil.goneViews(itemHolder.imgViewEduction);
        if (TextUtils.isValidValues(obj.rxnormDrugcode) && mEducationClickListener != null) {
            ListItemUtil.showViews(itemHolder.imgViewEduction);
            itemHolder.imgViewEduction.setOnClickListener(v -> {
                mEducationClickListener.onLoadSuccess(obj);
            });
        }
        ListItemUtil.goneViews(itemHolder.flPrescriberLayout);
        // Tapping the prescriber block opens the provider detail dialog through the activity's
        // support fragment manager, tagged with the dialog class name.
        itemHolder.flPrescriberLayout.setOnClickListener(null);
        ListItemUtil.goneViews(itemHolder.tvPrescriberName);
        if (obj.provider != null) {
            TextUtils.setItemLabelText(itemHolder.tvPrescriberName, "Prescriber: ", obj.provider.name);
            ListItemUtil.showViews(itemHolder.flPrescriberLayout);
            itemHolder.flPrescriberLayout.setOnClickListener((view) -> {
                MedProviderDetailDialogFragment.getInstance(obj.provider).show(mContext.getSupportFragmentManager(), MedProviderDetailDialogFragment.class.getName());
            });
        }
        if (obj.prescAgent != null && obj.provider != null) {
            TextUtils.setItemLabelText(itemHolder.tvPrescAgentName, "Prescriber Agent: ", obj.provider.name);
        }
    }

    /**
     * Delegates title formatting for sections that have no special rule.
     */
    private String getMedTitle(ERXMedication obj) {
        return ERXUtils.getFormatMedName(obj);
    }

    /**
     * Appends str1 to str2, adding a period only when str2 lacks one: ("B", "A.") gives "A. B",
     * ("B", "A") gives "A. B", and ("B", "") gives "B". str2 must not be null.
     */
    public static String getNoteStr(String str1, String str2) {
        if (!str2.isEmpty()) {
            return str2 + (str2.endsWith(".") ? " " : ". ") + str1;
        } else {
            return str1;
        }
    }

    /**
     * Maps a prescription or fill status, ignoring case, to its icon. An empty, missing or unknown
     * status falls back to the reported icon.
     */
    private int getStatusImage(String status) {
        if (TextUtils.isTextValid(status)) {
            if (status.equalsIgnoreCase("Printed")) {
                return R.drawable.printed;
            } else if (status.equalsIgnoreCase("eRxSent")) {
                return R.drawable.approved;
            } else if (status.equalsIgnoreCase("CancelPending")) {
                return R.drawable.ic_blue_cross;
            } else if (status.equalsIgnoreCase("CancelApproved")) {
                return R.drawable.ic_green_cross;
            } else if (status.equalsIgnoreCase("CancelDenied")) {
                return R.drawable.ic_red_cross;
            } else if (status.equalsIgnoreCase("Changed")) {
                return R.drawable.ic_rx_changed;
            } else if (status.equalsIgnoreCase("Sending")) {
                return R.drawable.sending;
            } else if (status.equalsIgnoreCase("Dispensed")) {
                return R.drawable.ic_dispensed;
            } else if (status.equalsIgnoreCase("NotDispensed")) {
                return R.drawable.ic_not_dispensed;
            } else if (status.equalsIgnoreCase("PartiallyDispensed")) {
                return R.drawable.ic_partialy_dispensed;
            } else if (status.equalsIgnoreCase("Transferred")) {
                return R.drawable.ic_transfer;
            }
        }
        return R.drawable.reported;
    }

    /**
     * Shows the given warning with a fixed explanation of the patient-directions length limits
     * underneath it.
     */
    private void invokePrescErrorInfo(String warMsg) {

        DialogUtil.showInformationDialog(mContext, "Patient Directions Limit", warMsg + Constants.NEW_LINE + Constants.NEW_LINE
                + "Electronic prescriptions may only have 140 characters (10.6 pharmacies) or 1000 characters (Script2017 pharmacies) for patient directions (\"Sig\" dropdowns and boxes, "
                + "plus \"Directions to Patient\" box). Prescriptions with longer directions will be faxed to the pharmacy," +
                " and renewal requests for those prescriptions will be faxed by the pharmacy. It is recommended you trim the prescription directions to fit these limitations," +
                " both to gain the added security of electronic prescribing and to ensure that subsequent renewal requests are sent electronically to the provider.", null);

    }

    @Override
    public boolean isSectionHeaderSticky(int section) {
        return true;
    }

    /**
     * The alert listener receives 1 or 0 from the header alert link.
     */
    public void setOnAlertListener(OnLoadDataListener lis) {
        mOnAlertListener = lis;
    }

    public void setOnInteractionListener(OnErxInteractionListener lis) {
        mOnInteractionListener = lis;
    }

    public void setEducationListener(OnErxInteractionListener lis) {
        mEducationClickListener = lis;
    }

    public void setOnMedCheckedListener(OnItemChangeListener lis) {
        mOnItemChangeListener = lis;
    }

    /**
     * Stored only for the check-condition in handleMedCheck; this adapter never calls it.
     */
    public void setOnActiveMedCheckListener(OnMedCheckListener lis) {
        mOnActiveCheckListener = lis;

    }

    /**
     * One holder type serves medication and refusal rows, so the child views are found once per
     * holder, not on every bind.
     */
    private class MedicationHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        TextView tvDispense, tvDrugName, tvMedStatusFMob, quantityTv, routeTv, frequencyTv, tvSchedule, tvSupply,
                tvStrength, tvRefills, primDiagTv, secDiagTv, nadeanTv, ghbTv, priorAuthNumTv, tvSubstitution,
                tvNotes, tvPharmacyName, tvPrescriberName, tvPrescAgentName, tvPresDateWritten, tvPharmacyNotes,
                tvAddedBy, tvInactiveStatus, tvInactiveDate, tvInactiveComments, tvMedStatus, tvEffectiveDate, tvEffectiveDateMsg, tvEndDate;
        LinearLayout erxItemParent, medPastCurrentView;
        ImFlexboxLayout flPharmacyLayout, flPrescriberLayout;
        ImageView imgStatus, btnInterventions, refusalImgView, imgViewEduction, imgExpand, imgSigLimit, imgDrugRes, imgFreeTextMed, imgRefillStatus;
        CheckBox chkSelectMedication;
        RadioGroup medStatusRg;

        MedicationHolder(View childRowView) {
            super(childRowView);
            tvDispense = ListItemUtil.getTV(childRowView, R.id.tvDispense);
            tvDrugName = ListItemUtil.getTV(childRowView, R.id.tvDisplayName);
            tvMedStatusFMob = ListItemUtil.getTV(childRowView, R.id.tv_med_status_f_mob);
            quantityTv = ListItemUtil.getTV(childRowView, R.id.quantityTextView);
            routeTv = ListItemUtil.getTV(childRowView, R.id.routeTextView);
            frequencyTv = ListItemUtil.getTV(childRowView, R.id.frequencyTextView);
            tvSchedule = ListItemUtil.getTV(childRowView, R.id.tvSchedule);
            tvSupply = ListItemUtil.getTV(childRowView, R.id.tvSupply);
            tvStrength = ListItemUtil.getTV(childRowView, R.id.tv_strength);
            tvRefills = ListItemUtil.getTV(childRowView, R.id.tvRefills);
            primDiagTv = ListItemUtil.getTV(childRowView, R.id.tv_prim_diag);
            secDiagTv = ListItemUtil.getTV(childRowView, R.id.tv_sec_diag);
            nadeanTv = ListItemUtil.getTV(childRowView, R.id.tv_nadean);
            ghbTv = ListItemUtil.getTV(childRowView, R.id.tv_ghb);
            priorAuthNumTv = ListItemUtil.getTV(childRowView, R.id.tv_pa_num);
            tvSubstitution = ListItemUtil.getTV(childRowView, R.id.tvSubstitution);
            tvNotes = ListItemUtil.getTV(childRowView, R.id.tvNotes);
            tvPharmacyName = ListItemUtil.getTV(childRowView, R.id.tvPharmacyName);
            flPharmacyLayout = (ImFlexboxLayout) ListItemUtil.getView(childRowView, R.id.flex_pharmacy_layout);
            flPrescriberLayout = (ImFlexboxLayout) ListItemUtil.getView(childRowView, R.id.flex_prescriber_layout);
            tvPrescriberName = ListItemUtil.getTV(childRowView, R.id.tvPrescriberName);
            tvPrescAgentName = ListItemUtil.getTV(childRowView, R.id.tv_prescriber_agent);
            tvPharmacyNotes = ListItemUtil.getTV(childRowView, R.id.tvPharmacyNotes);
            tvPresDateWritten = ListItemUtil.getTV(childRowView, R.id.tvPresDateWritten);
            tvAddedBy = ListItemUtil.getTV(childRowView, R.id.tvAddedBy);
            imgStatus = ListItemUtil.getImgV(childRowView, R.id.imgStatus);

            tvInactiveDate = ListItemUtil.getTV(childRowView, R.id.tv_inactive_date);
            tvInactiveStatus = ListItemUtil.getTV(childRowView, R.id.tv_inactive_status);
            tvInactiveComments = ListItemUtil.getTV(childRowView, R.id.tv_inactive_comments);

            erxItemParent = ListItemUtil.getLinearLayout(childRowView, R.id.erxItemParent);
            medPastCurrentView = ListItemUtil.getLinearLayout(childRowView, R.id.med_current_past_top_layout);

            btnInterventions = childRowView.findViewById(R.id.btnIntervention);

            chkSelectMedication = childRowView.findViewById(R.id.chk_medication);
            medStatusRg = childRowView.findViewById(R.id.medication_rg);

            tvMedStatus = ListItemUtil.getTV(childRowView, R.id.tv_med_status);
            refusalImgView = ListItemUtil.getImgV(childRowView, R.id.refusalImgView);

            imgViewEduction = ListItemUtil.getImgV(childRowView, R.id.btnRecommendedEducation);
            imgExpand = ListItemUtil.getImgV(childRowView, R.id.img_expand);
            imgSigLimit = ListItemUtil.getImgV(childRowView, R.id.img_sig_limit);
            imgDrugRes = ListItemUtil.getImgV(childRowView, R.id.img_drug_res);
            imgFreeTextMed = ListItemUtil.getImgV(childRowView, R.id.img_free_text_med);
            imgRefillStatus = ListItemUtil.getImgV(childRowView, R.id.img_refill_status);
            tvEffectiveDate = ListItemUtil.getTV(childRowView, R.id.tv_effective_date);
            tvEndDate = ListItemUtil.getTV(childRowView, R.id.tv_end_date);
            tvEffectiveDateMsg = ListItemUtil.getTV(childRowView, R.id.tv_effective_date_msg);
        }
    }

    /**
     * Holds the header's title, badge, alert link, sort icon and select-all checkbox.
     */
    private class SectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView tvSectionTitle, tvAlerts, tvBadgeTextView;
        ImageView ivFilter;
        CheckBox itemCheckBox;

        SectionHolder(View itemView) {
            super(itemView);
            itemCheckBox = itemView.findViewById(R.id.item_checkBox);
            tvSectionTitle = itemView.findViewById(R.id.tvTitle);
            tvAlerts = itemView.findViewById(R.id.tvPendingAlert);
            tvBadgeTextView = itemView.findViewById(R.id.navBadgeTextView);
            ivFilter = itemView.findViewById(R.id.ivSorting);
        }
    }
}
