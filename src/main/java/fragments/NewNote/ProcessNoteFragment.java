/*
 * Shows the result of processing a note's template sections for the selected patient as a list
 * grouped under sticky headers, and lets the user act on individual entries. newInstance puts the
 * sections in the arguments and onCreate reads them back. onViewCreated either reuses the response
 * already held in the shared ProcessNoteModel instance or posts the sections to NewNotesService;
 * noteProcessCallback stores the reply there. setGridAdapter then groups the reply into sections,
 * and the adapter binds each row according to its slug. Tapping a lab row or the billing panel
 * opens a problem-picker dialog, which leads either to lab entry or to a new claim and its fee
 * detail screen, coded with billingCode.
 */
package fragments.NewNote;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.Labs.AddLabPagerFragment;
import fragments.NewNote.models.ProblemFact;
import fragments.NewNote.models.ProcessNoteCustomObject;
import fragments.NewNote.models.ProcessNoteModel;
import fragments.NewNote.models.ProcessNoteSection;
import fragments.PatientBilling.FeeDetailFragment;
import fragments.PatientBilling.FeeSheetHomeFragment;
import fragments.eRx.MedUtil;
import fragments.eRx.models.ERXMedication;

import java.util.ArrayList;
import java.util.HashMap;

import models.AddClaimModel;
import models.GeneralModel;
import models.NewNote.NoteTemplatesModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.NewNotesService;
import services.PatientBillService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

/**
 * Fragment that fetches or reuses processed note data and drives the grouped list, its dialogs and
 * its navigation to ICD, eRx, lab and billing screens.
 */
public class ProcessNoteFragment extends BaseFragment {

    /**
     * Set in onViewCreated, so setGridAdapter can only attach an adapter after the view exists.
     */
    private RecyclerView processListView;
    private NewNotesService newNotesService;
    /**
     * Template sections taken from the arguments; they are serialized to JSON for the process
     * request and stay null if the fragment was built without arguments.
     */
    private ArrayList<NoteTemplatesModel.Section> mSectionList;
    /**
     * Rebuilt from the shared response on every setGridAdapter call; the adapter keeps a reference
     * to this same list rather than a copy.
     */
    private ArrayList<ProcessNoteSection> processSectionList = new ArrayList<>();
    /**
     * CPT code sent to the fee detail screen when a claim is created. It starts at the default
     * shown and is overwritten while binding any plan row whose visit has a non-empty cpt4, so it
     * holds the code from the last such row bound.
     */
    private String billingCode = "99211";

    public ProcessNoteFragment() {
        // Required empty public constructor
    }

    /**
     * The sections go in under "noteSectionsKey", the same key onCreate reads; their elements must
     * be serializable for the bundle to be saved.
     */
    public static ProcessNoteFragment newInstance(ArrayList<NoteTemplatesModel.Section> sectionList) {
        ProcessNoteFragment fragment = new ProcessNoteFragment();
        Bundle args = new Bundle();
        args.putSerializable("noteSectionsKey", sectionList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient is read here and again in onViewCreated, so a re-created view picks up the
        // current selection; its pid is what the process request uses.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        newNotesService = new NewNotesService(getActivity());
        if (getArguments() != null) {
            // Unchecked cast; the key is only filled by newInstance with an ArrayList of sections.
            mSectionList = (ArrayList<NoteTemplatesModel.Section>) getArguments().getSerializable("noteSectionsKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_process_note_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        processListView = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        String msg = "";
        Util.setListViewEmptyViewText(mAQuery, msg);
        // If the shared model already has a response with at least one problem fact, the list is
        // rebuilt from it without a network call. A cached response that has other sections but no
        // problem facts still triggers a new request.
        if (ProcessNoteModel.getInstance().response.data != null && ProcessNoteModel.getInstance().response.data.problemFacts != null && ProcessNoteModel.getInstance().response.data.problemFacts.size() > 0) {
            setGridAdapter();
        } else {
            // true asks the service to show its progress indicator during the request.
            getProcessDataAPI(true);
        }
    }

    // Calling this api to process all the sections records
    private void getProcessDataAPI(boolean isProgressEnabled) {
        // NoteUtil turns each template section into a JSON object for the request body.
        ArrayList<JSONObject> jsonObjects = NoteUtil.getSectionJsonData(mSectionList);
        // The CallBack names noteProcessCallback as the method that receives the reply; the string
        // must stay in step with that method's name.
        newNotesService.postNoteProcessData(mSelectedPatient.pid,
                jsonObjects,
                new CallBack(this, "noteProcessCallback"), isProgressEnabled);
    }

    /**
     * Receives the parsed reply, stores it in the shared model for later reuse, and builds the
     * list only on success with problem facts present.
     */
    public void noteProcessCallback(Object caller, Object status) {
        ProcessNoteModel.getInstance().setList((ProcessNoteModel) status);
        // The code is concatenated to a string so a numeric 0 and a string "0" both match; a null
        // code becomes "null" and the list is not built.
        if (("" + ProcessNoteModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (ProcessNoteModel.getInstance().response.data != null && ProcessNoteModel.getInstance().response.data.problemFacts != null && ProcessNoteModel.getInstance().response.data.problemFacts.size() > 0) {
                setGridAdapter();
            }
        }
    }

    /**
     * Builds up to six sections in a fixed order: Problem List, Medications, Allergies,
     * Procedures, Vital Signs, Plan, skipping any that are null or empty. For example, a reply
     * with two problem facts, no medications and one vital sign gives two sections: Problem List
     * with two rows and Vital Signs with one. With no sections at all, no adapter is set and the
     * previous one stays.
     */
    private void setGridAdapter() {
        // Cleared first so repeated calls, from the cache path and then the callback, do not
        // duplicate sections.
        processSectionList.clear();
        if (ProcessNoteModel.getInstance().response.data != null) {
            // Problem Fact
            if (ProcessNoteModel.getInstance().response.data.problemFacts != null && !ProcessNoteModel.getInstance().response.data.problemFacts.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> factList = new ArrayList<>();
                ProcessNoteSection section1 = new ProcessNoteSection();
                section1.groupTitle = "Problem List";
                for (ProblemFact fact : ProcessNoteModel.getInstance().response.data.problemFacts) {
                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    // The slug picks the branch in onBindItemViewHolder that reads this row; each
                    // wrapper fills only the field that matches its slug.
                    customObject.slug = NoteUtil.ProcessNoteSlugs.FACT;
                    customObject.problemFact = fact;
                    factList.add(customObject);
                }
                section1.childItemData = factList;
                processSectionList.add(section1);
            }
            // Medications
            if (ProcessNoteModel.getInstance().response.data.medications != null && !ProcessNoteModel.getInstance().response.data.medications.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> medicationList = new ArrayList<>();
                ProcessNoteSection section2 = new ProcessNoteSection();
                section2.groupTitle = "Medications";
                for (ProcessNoteModel.ProcessMedication medication : ProcessNoteModel.getInstance().response.data.medications) {
                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    customObject.slug = NoteUtil.ProcessNoteSlugs.MEDICATION;
                    customObject.medication = medication;
                    medicationList.add(customObject);
                }
                section2.childItemData = medicationList;
                processSectionList.add(section2);
            }
            // Allergy
            if (ProcessNoteModel.getInstance().response.data.allergies != null && !ProcessNoteModel.getInstance().response.data.allergies.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> allergyLists = new ArrayList<>();
                ProcessNoteSection section3 = new ProcessNoteSection();
                section3.groupTitle = "Allergies";
                for (ProcessNoteModel.ProcessAllergy allergy : ProcessNoteModel.getInstance().response.data.allergies) {
                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    customObject.slug = NoteUtil.ProcessNoteSlugs.ALLERGY;
                    customObject.allergy = allergy;
                    allergyLists.add(customObject);
                }
                section3.childItemData = allergyLists;
                processSectionList.add(section3);
            }
            // procedures
            if (ProcessNoteModel.getInstance().response.data.procedures != null && !ProcessNoteModel.getInstance().response.data.procedures.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> procedureLists = new ArrayList<>();
                ProcessNoteSection section4 = new ProcessNoteSection();
                section4.groupTitle = "Procedures";
                for (ProcessNoteModel.Procedure procedure : ProcessNoteModel.getInstance().response.data.procedures) {
                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    customObject.slug = NoteUtil.ProcessNoteSlugs.PROCEDURE;
                    customObject.procedure = procedure;
                    procedureLists.add(customObject);
                }
                section4.childItemData = procedureLists;
                processSectionList.add(section4);
            }
            // vital signs
            if (ProcessNoteModel.getInstance().response.data.vitalSigns != null && !ProcessNoteModel.getInstance().response.data.vitalSigns.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> vitalSingLists = new ArrayList<>();
                ProcessNoteSection section5 = new ProcessNoteSection();
                section5.groupTitle = "Vital Signs";
                for (ProcessNoteModel.VitalSigns vitalSigns : ProcessNoteModel.getInstance().response.data.vitalSigns) {

                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    customObject.slug = NoteUtil.ProcessNoteSlugs.VITAL_SIGN;
                    customObject.vitalSigns = vitalSigns;
                    vitalSingLists.add(customObject);
                }
                section5.childItemData = vitalSingLists;
                processSectionList.add(section5);
            }
            if (ProcessNoteModel.getInstance().response.data.treatmentPlan != null && !ProcessNoteModel.getInstance().response.data.treatmentPlan.isEmpty()) {
                ArrayList<ProcessNoteCustomObject> treatmentPlanLists = new ArrayList<>();
                ProcessNoteSection section6 = new ProcessNoteSection();
                section6.groupTitle = "Plan";
                for (ProcessNoteModel.TreatmentPlan treatmentPlan : ProcessNoteModel.getInstance().response.data.treatmentPlan) {
                    ProcessNoteCustomObject customObject = new ProcessNoteCustomObject();
                    customObject.slug = NoteUtil.ProcessNoteSlugs.PLAN;
                    customObject.treatmentPlan = treatmentPlan;
                    treatmentPlanLists.add(customObject);
                }
                section6.childItemData = treatmentPlanLists;
                processSectionList.add(section6);
            }
            // The adapter is only attached when at least one section was built.
            if (!processSectionList.isEmpty()) {
                ProcessNoteAdapter processNoteAdapter = new ProcessNoteAdapter(getActivity(), processSectionList);
                // Sticky header behaviour is enabled on the recycler before the adapter is set.
                RecyclerViewUtil.setStickySetting(processListView, true);
                processListView.setAdapter(processNoteAdapter);
            }
        }
    }

    /*==============================================================================================
     *===================================== Process Note Adapter ======================================
     *==============================================================================================*/
    public class ProcessNoteAdapter extends StickyHeaderGridAdapter {
        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        private ArrayList<ProcessNoteSection> mData;

        public ProcessNoteAdapter(Context context, ArrayList<ProcessNoteSection> data) {
            this.mContext = context;
            this.mData = data;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Header text for a section index; out-of-range indexes throw from the list.
         */
        public String getGroup(int groupPosition) {
            return mData.get(groupPosition).groupTitle;
        }

        /**
         * Row wrapper for a section and item index; onBindItemViewHolder reads its slug to choose
         * a layout branch.
         */
        public ProcessNoteCustomObject getChild(int groupPosition, int childPosition) {
            return mData.get(groupPosition).childItemData.get(childPosition);
        }

        @Override
        public int getSectionCount() {
            return mData.size();
        }

        @Override
        public int getSectionItemCount(int section) {
            // Item count per section comes from that section's child list through ListUtil.
            return ListUtil.getListCount(mData.get(section).childItemData);
        }

        @Override
        public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
            // Every header shares one layout, held by SectionHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.process_note_group_item, parent, false);
            return new SectionHolder(view);
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
            // Every row type shares one layout; the bind step shows or hides its parts per slug.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.process_note_list_item, parent, false);
            return new ProcessHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(HeaderViewHolder viewholder, final int section) {
            SectionHolder holder = (SectionHolder) viewholder;
            holder.tvSectionTitle.setText(getGroup(section));
        }

        @Override
        public void onBindItemViewHolder(ItemViewHolder itemviewholder, final int section, final int position) {
            // Holders are recycled across sections, so the lab panel, billing panel and billing
            // texts are hidden first and only a plan row turns them back on.
            ProcessHolder holder = (ProcessHolder) itemviewholder;
            holder.llLabsPanel.setVisibility(View.GONE);
            holder.llBillingPanel.setVisibility(View.GONE);
            holder.tvBillingTitle.setVisibility(View.GONE);
            holder.tvBillingContent.setVisibility(View.GONE);
            final ProcessNoteCustomObject obj = getChild(section, position);
            // Problem Fact
            if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.FACT)) {
                if (obj.problemFact != null) {
                    final ProblemFact problemFact = obj.problemFact;
                    // Title is the ICD code and the name joined by "-". For example, code "E11.9"
                    // with name "Diabetes" gives "E11.9-Diabetes", and a name alone is used as it
                    // is. The title is only written when the name is non-empty.
                    String diagnos = "";
                    if (problemFact.icdCode != null && !problemFact.icdCode.isEmpty()) {
                        diagnos = problemFact.icdCode;
                    }
                    if (problemFact.name != null && !problemFact.name.isEmpty()) {
                        if (diagnos.isEmpty()) {
                            diagnos = problemFact.name;
                        } else {
                            diagnos = diagnos + "-" + problemFact.name;
                        }
                        holder.tvNoteTitle.setText(diagnos);
                    }
                    holder.tvNoteContents.setVisibility(View.GONE);
                    holder.tvNoteStatus.setVisibility(View.VISIBLE);
                    String status = "Active";
                    // An id of "0" marks a problem not yet on record: it is labelled "New", and
                    // tapping the label opens ICD code selection for the problem name. Any other
                    // id shows "Active".
                    if (problemFact.id != null && problemFact.id.equalsIgnoreCase("0")) {
                        status = "New";
                        holder.tvNoteStatus.setOnClickListener(view -> {
                            if (problemFact.icdCode != null) {
                                // Navigation only happens when the fact carries an ICD code.
                                BaseActivity.replaceFragmentByTag(getActivity(), ICDCodeSelectionFragment.newInstance(problemFact.name, CCMUtils.HC_FROM_CCM));
                                Logger.log("Codes== " + problemFact.icdCodeName + "::" + problemFact.icdShortDesc);
                            }
                        });
                    }
                    holder.tvNoteStatus.setText(status);
                }
            }
            // Medications
            else if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.MEDICATION)) {
                if (obj.medication != null) {
                    holder.tvNoteStatus.setVisibility(View.VISIBLE);
                    final ProcessNoteModel.ProcessMedication medication = obj.medication;
                    // A medication with id "0" is labelled "New", and tapping the label starts the
                    // eRx flow, seeded with a medication converted by convertMedicationToERX.
                    if (obj.medication.id != null && obj.medication.id.equalsIgnoreCase("0")) {
                        holder.tvNoteStatus.setText("New");
                        holder.tvNoteStatus.setOnClickListener(view -> {
                            MedUtil.invokeErxMed(null, getAct(), NONE, 0, "", convertMedicationToERX(medication), NONE, NONE, "", "", "", NONE, NONE, NONE, NONE, "", false, null, false, false);
                        });
                    } else {
                        holder.tvNoteStatus.setText("Active");
                    }
                    if (medication != null) {
                        if (medication.drug != null) {
                            holder.tvNoteTitle.setText(obj.medication.drug);
                        }
                        // Subtitle is strength, then a space and the route. For example, "10 mg"
                        // and "oral" give "10 mg oral"; a route alone gives " oral" with a leading
                        // space, and neither hides the subtitle.
                        String note_content = "";
                        if (medication.strength != null) {
                            note_content = medication.strength;
                        }
                        if (medication.dsRoute != null) {
                            note_content = note_content + " " + medication.dsRoute;
                        }
                        if (!note_content.isEmpty()) {
                            holder.tvNoteContents.setVisibility(View.VISIBLE);
                            holder.tvNoteContents.setText(note_content);
                        } else {
                            holder.tvNoteContents.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // Allergy
            else if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.ALLERGY)) {
                if (obj.allergy != null) {
                    ProcessNoteModel.ProcessAllergy allergy = obj.allergy;
                    if (allergy.name != null) {
                        holder.tvNoteTitle.setText(obj.allergy.name);
                    }
                    // The reaction is written into the subtitle without changing its visibility.
                    if (allergy.reaction != null) {
                        holder.tvNoteContents.setText(obj.allergy.reaction);
                    }
                    holder.tvNoteStatus.setVisibility(View.GONE);
                }
            }
            // Procedures
            else if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.PROCEDURE)) {
                if (obj.procedure != null) {
                    ProcessNoteModel.Procedure procedure = obj.procedure;
                    if (obj.procedure.displayName != null) {
                        holder.tvNoteTitle.setText(procedure.displayName);
                    }
                    holder.tvNoteContents.setVisibility(View.GONE);
                    holder.tvNoteStatus.setVisibility(View.GONE);
                }
            }
            // Vital Signs
            else if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.VITAL_SIGN)) {
                if (obj.vitalSigns != null) {
                    ProcessNoteModel.VitalSigns vitalSigns = obj.vitalSigns;
                    if (vitalSigns.title != null) {
                        holder.tvNoteTitle.setText(obj.vitalSigns.title);
                    }
                    // Subtitle is value, then a space and the unit. For example, "120" and "mmHg"
                    // give "120 mmHg"; empty or null parts are left out of the text.
                    String value = "";
                    if (vitalSigns.value != null && !vitalSigns.value.isEmpty()) {
                        value = vitalSigns.value;
                    }
                    if (vitalSigns.unit != null && !vitalSigns.unit.isEmpty()) {
                        value = value + " " + vitalSigns.unit;
                    }
                    holder.tvNoteContents.setText(value);
                    holder.tvNoteStatus.setVisibility(View.GONE);
                }
            }
            // Plan
            else if (obj.slug.equalsIgnoreCase(NoteUtil.ProcessNoteSlugs.PLAN)) {
                if (obj.treatmentPlan != null) {
                    final ProcessNoteModel.TreatmentPlan treatmentPlan = obj.treatmentPlan;
                    // Each lab string in the plan's orders becomes one clickable row in the lab
                    // panel. The panel is emptied first because a recycled holder may still hold
                    // rows from an earlier bind.
                    if (treatmentPlan.orders != null && treatmentPlan.orders.labs != null
                            && !treatmentPlan.orders.labs.isEmpty()) {
                        holder.tvNoteTitle.setText("Lab Orders");
                        holder.llLabsPanel.setVisibility(View.VISIBLE);
                        holder.llLabsPanel.removeAllViews();
                        for (String lab : treatmentPlan.orders.labs) {
                            // Every row is built with id 0, which addDynamicLabRow uses as both
                            // the container id and the row tag.
                            addDynamicLabRow(holder.llLabsPanel, lab, 0);
                        }
                    }
                    // The visit fills the billing panel: the title with its first letter
                    // capitalised, and content made of the level plus ", " and the CPT code. For
                    // example, level "Level 3" and cpt4 "99213" give "Level 3, 99213" and set
                    // billingCode to "99213".
                    if (treatmentPlan.visit != null) {
                        holder.llBillingPanel.setVisibility(View.VISIBLE);
                        if (treatmentPlan.visit.title != null) {
                            holder.tvBillingTitle.setVisibility(View.VISIBLE);
                            holder.tvBillingTitle.setText(TextUtils.makeFirstLetterCapital(treatmentPlan.visit.title));
                        }
                        String value = "";
                        if (treatmentPlan.visit.level != null && !treatmentPlan.visit.level.isEmpty()) {
                            value = treatmentPlan.visit.level;
                        }
                        if (treatmentPlan.visit.cpt4 != null && !treatmentPlan.visit.cpt4.isEmpty()) {
                            // Binding writes to the fragment field, so the claim later uses
                            // whichever plan row was bound last with a CPT code.
                            billingCode = treatmentPlan.visit.cpt4;
                            value = value + ", " + treatmentPlan.visit.cpt4;
                        }
                        holder.tvBillingContent.setVisibility(View.VISIBLE);
                        holder.tvBillingContent.setText(value);
                    }
                    holder.tvNoteContents.setVisibility(View.GONE);
                    holder.tvNoteStatus.setVisibility(View.GONE);
                    // Tapping the billing panel stores the visit as AppData.selectedBill and opens
                    // the problem picker with an empty lab code, which sends the chosen problem
                    // down the claim path.
                    holder.llBillingPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppData.getInstance().selectedBill = treatmentPlan.visit;
                            showProblemListDialog("");
                        }
                    });
                }
            }
            // Status styling is chosen from the label text now on the view: "New" gets a bordered
            // style in the given green on white, and any other text gets the cyan-on-transparent
            // style.
            if (holder.tvNoteStatus.getText().toString().equalsIgnoreCase("New")) {
                Util.changeTextViewBorder(holder.tvNoteStatus, "#36a58c", getActivity().getResources().getColor(android.R.color.white));
            } else {
                Util.setCustomTextView(holder.tvNoteStatus, ContextCompat.getColor(getActivity(), com.potyvideo.library.R.color.transparent),
                        ContextCompat.getColor(getActivity(), R.color.cyan_dark),
                        ContextCompat.getColor(getActivity(), R.color.cyan_dark));
            }
        }

    }

    /**
     * Header holder; binds only the section title view.
     */
    private class SectionHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
        TextView tvSectionTitle;

        public SectionHolder(View itemView) {
            super(itemView);
            tvSectionTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Row holder shared by every slug; onBindItemViewHolder decides which of these views are
     * visible for each row.
     */
    private class ProcessHolder extends StickyHeaderGridAdapter.ItemViewHolder {
        TextView tvNoteTitle, tvNoteContents, tvNoteStatus, tvBillingTitle, tvBillingContent;
        LinearLayout llLabsPanel, llBillingPanel;

        public ProcessHolder(View childRowView) {
            super(childRowView);
            tvNoteTitle = childRowView.findViewById(R.id.tvProcessNoteTitle);
            tvNoteContents = childRowView.findViewById(R.id.tvProcessNoteSubTitle);
            tvNoteStatus = childRowView.findViewById(R.id.tvNoteStatus);
            llLabsPanel = childRowView.findViewById(R.id.llLabsPanel);
            llBillingPanel = childRowView.findViewById(R.id.llBillingPanel);
            tvBillingTitle = childRowView.findViewById(R.id.tvBillingTitle);
            tvBillingContent = childRowView.findViewById(R.id.tvBillingContent);
        }
    }

    /**
     * Copies drug, days supply, refills and dispense into a new eRx medication, but only when each
     * is non-empty; other fields keep the ERXMedication defaults.
     */
    private ERXMedication convertMedicationToERX(ProcessNoteModel.ProcessMedication procMedication) {
        ERXMedication medication = new ERXMedication();
        if (procMedication.drug != null && !procMedication.drug.isEmpty()) {
            medication.drug = procMedication.drug;
        }
        if (procMedication.daysSupply != null && !procMedication.daysSupply.isEmpty()) {
            medication.daysSupply = procMedication.daysSupply;
        }
        if (procMedication.refills != null && !procMedication.refills.isEmpty()) {
            medication.refills = procMedication.refills;
        }
        if (procMedication.dispense != null && !procMedication.dispense.isEmpty()) {
            medication.dispense = procMedication.dispense;
        }
        return medication;
    }

    /**
     * Builds one lab row: a vertical container holding a padded horizontal row with the lab text,
     * followed by a 2-pixel light gray divider, then appends it to the given panel. labId becomes
     * both the container id and the row tag, and the click handler reads the tag back.
     */
    private void addDynamicLabRow(final LinearLayout mParentView, final String labCode, int labId) {
        // A 15-unit padding converted by Util.pxToDp, applied on all four sides of the row.
        final int padding = Util.pxToDp(getActivity(), 15);
        final LinearLayout mainLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(mainParam);
        mainLayout.setGravity(Gravity.CENTER_VERTICAL);
        mainLayout.setId(labId);

        final LinearLayout dynamicRowMainLayout = new LinearLayout(getActivity());
        dynamicRowMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        dynamicRowMainLayout.setPadding(padding, padding, padding, padding);

        dynamicRowMainLayout.setLayoutParams(mainParam);
        TextView tvLabCode = new TextView(getActivity());
        // Zero width with weight 1.7 lets the text take the row's width, as it is the only child.
        LinearLayout.LayoutParams title_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.7f);
        title_param.setMargins(10, 20, 10, 10);
        tvLabCode.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.summary_text_color));
        tvLabCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvLabCode.setGravity(Gravity.CENTER_VERTICAL);
        tvLabCode.setLayoutParams(title_param);
        tvLabCode.setText(labCode);
        dynamicRowMainLayout.setTag(labId);
        dynamicRowMainLayout.addView(tvLabCode);

        // On tap, the tag is parsed back to an int and the parent is checked for a view with that
        // id. If the shared response has problem facts, the user first picks a problem; otherwise
        // lab entry opens directly with the lab code.
        dynamicRowMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                try {
                    int id = TextUtils.getIntegerValue(v1.getTag().toString());
                    if (mParentView.findViewById(id) != null) {
                        if (ProcessNoteModel.getInstance().response.data != null && ProcessNoteModel.getInstance().response.data.problemFacts != null && !ProcessNoteModel.getInstance().response.data.problemFacts.isEmpty()) {
                            showProblemListDialog(labCode);
                        } else {
                            BaseActivity.replaceFragmentByTag(getActivity(), AddLabPagerFragment.newInstance(labCode, ""));
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the tag or navigating is logged instead of
                    // propagating out of the click.
                    Logger.logException(e);
                }
            }
        });

        final View divider = new View(getActivity());
        LinearLayout.LayoutParams param_divider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        divider.setBackgroundColor(Color.LTGRAY);
        divider.setLayoutParams(param_divider);

        mainLayout.addView(dynamicRowMainLayout);
        mainLayout.addView(divider);
        mParentView.addView(mainLayout);
    }

    /**
     * Shows a dialog listing the shared response's problem facts. The chosen fact is stored in
     * AppData.problemFactObject before navigation. An empty labCode means the billing path
     * (addNewClaim), and any other value opens lab entry for that code.
     */
    private void showProblemListDialog(final String labCode) {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_patient_list);
        ListView list = dialog.findViewById(R.id.customListView);
        TextView tvTitle = dialog.findViewById(R.id.tvDialogTitle);
        tvTitle.setText("Select Problem");
        // The list is read straight from the shared model; ProblemListAdapter returns a count of 0
        // for a null list.
        ProblemListAdapter mAdapter = new ProblemListAdapter(getActivity(), ProcessNoteModel.getInstance().response.data.problemFacts);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Dismissed before navigation so the dialog does not stay over the next screen.
                dialog.dismiss();
                // The adapter's getItem supplies the ProblemFact for the tapped position.
                ProblemFact problemFact = (ProblemFact) arg0.getItemAtPosition(position);
                AppData.getInstance().problemFactObject = problemFact;
                if (labCode.isEmpty()) {
                    addNewClaim();
                } else {
                    BaseActivity.replaceFragmentByTag(getActivity(), AddLabPagerFragment.newInstance(labCode, ""));
                }
            }
        });
        DialogUtil.show(dialog, getActivity());
    }

    /*==============================================================================================
     *====================================== Claim Id Related Services ========================================
     *==============================================================================================*/
    private void addNewClaim() {
        // Claim tag is the signed-in user name, "-", and the current date-time from DateTimeUtil.
        String claimTag = DocToMeApplication.prefs.getUserName() + "-" + DateTimeUtil.getCurrentDateTime(false);
        // The claim is tied to the patient's last CCM encounter, and the reply goes to
        // addClaimCallBack by name.
        new PatientBillService(getActivity()).addClaimForNotes(mSelectedPatient.getLastCcmEncounterId(), claimTag, new CallBack(this,
                "addClaimCallBack"), true);
    }

    /**
     * Stores the claim reply in AddClaimModel. When the shared code check is "0" and a claim id
     * came back, it sets FeeSheetHomeFragment.isCareTeamLoad and opens fee detail for the patient.
     */
    public void addClaimCallBack(Object caller, Object status) {
        AddClaimModel.getInstance().setList((AddClaimModel) status);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (AddClaimModel.getInstance().response.claimId != null) {
                String mClaimId = AddClaimModel.getInstance().response.claimId;
                FeeSheetHomeFragment.isCareTeamLoad = true;
                // The fee detail screen is seeded with a CPT4 entry using billingCode and the name
                // "Brief", through the AutoCompleteUtil keys.
                HashMap<String, String> mapObject = new HashMap<>();
                mapObject.put(AutoCompleteUtil.BILL_TYPE, "CPT4");
                mapObject.put(AutoCompleteUtil.CODE, billingCode);
                mapObject.put(AutoCompleteUtil.NAME, "Brief");
                BaseActivity.replaceFragmentByTag(getActivity(), FeeDetailFragment.getInstance(mSelectedPatient, mapObject, -1, false));
            }
        }
    }

    /**
     * List adapter for the problem picker dialog. A null list gives a count of 0 and getItem
     * returns null.
     */
    public class ProblemListAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<ProblemFact> dataList;

        public ProblemListAdapter(Context context, ArrayList<ProblemFact> arrayListProviders) {
            this.context = context;
            this.dataList = arrayListProviders;
        }

        @Override
        public ProblemFact getItem(int position) {
            // Returns the element at position from the backing list, with no bounds check; for a
            // null list it returns null.
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Item id is simply the position, since the facts carry no stable id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final RowHolder row;
            // Standard view reuse: a new row stores its RowHolder in the tag, and a recycled row
            // reads it back instead of looking up the view again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = new RowHolder();
                convertView = inflater.inflate(R.layout.problem_fact_list_item, null);
                row.tvTitle = convertView.findViewById(R.id.tvTitle);
                convertView.setTag(row);
            } else {
                row = (RowHolder) convertView.getTag();
            }

            ProblemFact problemFact = dataList.get(position);
            if (problemFact != null) {
                // Concatenating with "" means a null name is shown as the text "null"; a null fact
                // leaves the recycled row's old text in place.
                row.tvTitle.setText("" + problemFact.name);

            }
            return convertView;
        }

    }

    /**
     * Caches the title view of a problem row so recycled rows skip the lookup.
     */
    private class RowHolder {
        TextView tvTitle;
    }
}
