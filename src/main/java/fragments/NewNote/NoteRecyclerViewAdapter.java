/*
 * Shows the sections of a clinical note as rows of a RecyclerView, one row per
 * NoteTemplatesModel.Section in dataList. getItemViewType turns each section's slug into an int,
 * and onCreateViewHolder picks a layout and holder for it; types without a case fall back to the
 * chief-complaint holder. Holders write the user's input back into the shared section objects
 * (note_text, extra_data, extraArrayData), and callers read it through getDataList. selectedItem
 * records the one expanded row. Tapping a title collapses the previous row and expands the new
 * one, and some holders then load patient data through NewNotesService and show each returned item
 * as a pre-checked check box whose tag is kept in extraArrayData.
 */
package fragments.NewNote;

import activities.BaseActivity;

import android.graphics.Color;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.NewNote.models.AssessmentModel;
import fragments.NewNote.models.ProblemFact;
import fragments.PatientReview.PatientReviewFormFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import listener.inputField.InputTextWatcher;

import models.NewNote.NoteAllergiesModel;
import models.NewNote.NoteMedicationModel;
import models.NewNote.NoteTemplatesModel;
import models.NewNote.NoteVitalSignModel;
import models.NewNote.PastMedicationHistModel;
import models.Patient;
import models.PatientReviewDataModel;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.NewNotesService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;

/**
 * Every holder is an inner class, so all of them read and write the adapter's dataList,
 * selectedItem, mNotesService and mSelectedPatient directly instead of holding copies.
 */
public class NoteRecyclerViewAdapter extends RecyclerView.Adapter<NoteRecyclerViewAdapter.MainViewHolder> {

    /**
     * Sentinel meaning no row is expanded; no holder sits at adapter position -1, so the lookups
     * in expandItem and performClick find nothing while this is the value.
     */
    private static final int UNSELECTED = -1;
    /**
     * Adapter position of the expanded row, or UNSELECTED; performClick flips it, and subclass
     * onClick methods compare their own position to it to decide whether to fetch.
     */
    private int selectedItem = UNSELECTED;
    private AdapterBindView adapterBindView;
    /**
     * One service instance shared by every holder; each fetch hands it a CallBack naming a public
     * (Object, Object) method on the requesting holder.
     */
    private NewNotesService mNotesService;


    /**
     * Read by the holders' onClick overrides after performClick has updated the value, so it
     * already reflects the tap being handled.
     */
    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Only changes the index; no view is expanded or collapsed, so a caller that wants the row
     * opened must follow this with expandItem.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    private FragmentActivity mContext;
    /**
     * Captured once in the constructor; each fetch sends this patient's pid, so a patient picked
     * after the adapter was built is not seen here.
     */
    private Patient mSelectedPatient;
    /**
     * The caller's list, used in place: holders overwrite note_text, extra_data and extraArrayData
     * on its sections, and getDataList hands the same list back.
     */
    private ArrayList<NoteTemplatesModel.Section> dataList;
    private LayoutInflater mInflater;
    /**
     * Needed to look up the holder at selectedItem, which is how a tap on one row can collapse a
     * different row.
     */
    private RecyclerView recyclerView;
    private NoteRecyclerViewAdapter.OnNoteTitleClickListener mOnNoteTitleClickListener;

    /**
     * The patient is read from AppData and the service is built here, so both must be ready before
     * the adapter is constructed.
     */
    public NoteRecyclerViewAdapter(FragmentActivity context,
                                   ArrayList<NoteTemplatesModel.Section> dataList,
                                   RecyclerView recyclerView) {
        this.dataList = dataList;
        this.mContext = context;
        this.recyclerView = recyclerView;
        this.mInflater = LayoutInflater.from(this.mContext);
        mNotesService = new NewNotesService(context);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    /**
     * Optional; when unset, title taps still expand and collapse rows but nobody outside the
     * adapter is told.
     */
    public void setOnNoteTitleClickListener(OnNoteTitleClickListener listener) {
        this.mOnNoteTitleClickListener = listener;
    }


    /**
     * Expands the row at selectedItem only if its holder is currently attached; for an off-screen
     * row or UNSELECTED the lookup returns null and nothing happens, and no other row is
     * collapsed.
     */
    public void expandItem() {
        MainViewHolder holder = (MainViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
        if (holder != null) {
            holder.expLayout.expand(true);
        }
    }

    /**
     * Returned for view creation (check boxes, colors) inside holders that need a Context.
     */
    public FragmentActivity getContext() {
        return mContext;
    }

    /**
     * Each case number must match a value returned by getItemViewType. Types 12 and 14 share one
     * layout with different holders. Any type without a case, such as 46 for an unknown slug or 1
     * for hospital_course, drops through to the chief-complaint layout and holder at the end.
     */
    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 6: {
                View view = mInflater.inflate(R.layout.note_vital_sign_item, parent, false);
                return new VitalSignViewHolder(view);
            }
            case 0: {
                View view = mInflater.inflate(R.layout.note_allergies_item, parent, false);
                return new AllergiesViewHolder(view);
            }
            case 5: {
                View view = mInflater.inflate(R.layout.note_physical_exam_item, parent, false);
                return new PhysicalExamViewHolder(view);
            }
            case 14: {
                View view = mInflater.inflate(R.layout.note_past_medical_history_item, parent, false);
                return new PastSurgicalHistoryViewHolder(view);
            }

            case 7: {
                View view = mInflater.inflate(R.layout.note_family_history, parent, false);
                return new FamilyHistoryViewHolder(view);
            }

            case 18: {
                View view = mInflater.inflate(R.layout.note_social_history, parent, false);
                return new SocialHistoryViewHolder(view);
            }

            case 20: {
                View view = mInflater.inflate(R.layout.note_medication_item, parent, false);
                return new MedicationViewHolder(view);
            }

            case 12: {
                View view = mInflater.inflate(R.layout.note_past_medical_history_item, parent, false);
                return new PastMedicalHistoryViewHolder(view);
            }

            case 16: {
                View view = mInflater.inflate(R.layout.note_chief_complaint_item, parent, false);
                ChiefComplainHolder holder = new ChiefComplainHolder(view);
                // Only this type stores its holder as the item view's tag; the fallback at the end
                // does the same.
                view.setTag(holder);
                return holder;
            }

            case 17: {
                View view = mInflater.inflate(R.layout.note_review_of_system_item, parent, false);
                return new ReviewOfSystemViewHolder(view);
            }

            case 22: {
                View view = mInflater.inflate(R.layout.note_assessment_item, parent, false);
                return new AssessmentViewHolder(view);
            }

            case 23: {
                View view = mInflater.inflate(R.layout.note_plan_item, parent, false);
                return new PlanViewHolder(view);
            }

            case 21: {
                View view = mInflater.inflate(R.layout.note_lab_results_item, parent, false);
                return new LabResultViewHolder(view);
            }
        }
        // Fallback for every type not listed above; for example slug "history_of_present_illness"
        // yields 9, which has no case, so it is shown as a chief-complaint row.
        View view = mInflater.inflate(R.layout.note_chief_complaint_item, parent, false);
        ChiefComplainHolder holder = new ChiefComplainHolder(view);
        view.setTag(holder);
        return holder;
    }


    /**
     * bindView on this object is how a holder hands its EditText over for speech input; while it
     * is null, enableSpView skips the binding.
     */
    public void setAdapterBindView(AdapterBindView adapterBindView) {
        this.adapterBindView = adapterBindView;
    }

    /**
     * Each holder's bind stores the position and restores its widgets from dataList.get(position).
     */
    @Override
    public void onBindViewHolder(NoteRecyclerViewAdapter.MainViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Compares slugs ignoring case, so "Vital_Signs" and "vital_signs" both give 6 and a
     * VitalSignViewHolder. The numbers only need to be distinct and agree with onCreateViewHolder;
     * a slug that matches nothing keeps 46. A null slug throws at the first equalsIgnoreCase call.
     */
    @Override
    public int getItemViewType(int position) {
        String slug = dataList.get(position).slug;
        // Default for unrecognized slugs; onCreateViewHolder has no case for it, so such sections
        // get the chief-complaint row.
        int viewType = 46;
        if (slug.equalsIgnoreCase("advance_directives")) {
            viewType = 41;
        } else if (slug.equalsIgnoreCase("allergies")) {
            viewType = 0;
        } else if (slug.equalsIgnoreCase("anesthesia")) {
            viewType = 40;
        } else if (slug.equalsIgnoreCase("assessment")) {
            viewType = 22;
        } else if (slug.equalsIgnoreCase("chief_complaint")) {
            viewType = 16;
        } else if (slug.equalsIgnoreCase("complications")) {
            viewType = 28;
        } else if (slug.equalsIgnoreCase("diagnostic_results")) {
            viewType = 10;
        } else if (slug.equalsIgnoreCase("discharge_diagnosis")) {
            viewType = 2;
        } else if (slug.equalsIgnoreCase("discharge_medication")) {
            viewType = 3;
        } else if (slug.equalsIgnoreCase("disposition")) {
            viewType = 39;
        } else if (slug.equalsIgnoreCase("encounters")) {
            viewType = 44;
        } else if (slug.equalsIgnoreCase("estimated_blood_loss")) {
            viewType = 38;
        } else if (slug.equalsIgnoreCase("family_history")) {
            viewType = 7;
        } else if (slug.equalsIgnoreCase("functional_status")) {
            viewType = 8;
        } else if (slug.equalsIgnoreCase("history_of_present_illness")) {
            viewType = 9;
        } else if (slug.equalsIgnoreCase("hospital_course")) {
            viewType = 1;
        } else if (slug.equalsIgnoreCase("immunizations")) {
            viewType = 11;
        } else if (slug.equalsIgnoreCase("implants")) {
            viewType = 36;
        } else if (slug.equalsIgnoreCase("indications")) {
            viewType = 29;
        } else if (slug.equalsIgnoreCase("lab_results")) {
            viewType = 21;
        } else if (slug.equalsIgnoreCase("medical_equipment")) {
            viewType = 42;
        } else if (slug.equalsIgnoreCase("medical_history")) {
            viewType = 33;
        } else if (slug.equalsIgnoreCase("medications")) {
            viewType = 20;
        } else if (slug.equalsIgnoreCase("medications_administered")) {
            viewType = 34;
        } else if (slug.equalsIgnoreCase("objective_data")) {
            viewType = 27;
        } else if (slug.equalsIgnoreCase("past_medical_history")) {
            viewType = 12;
        } else if (slug.equalsIgnoreCase("past_surgical_history")) {
            viewType = 14;
        } else if (slug.equalsIgnoreCase("payment_sources")) {
            viewType = 13;
        } else if (slug.equalsIgnoreCase("physical_examination")) {
            viewType = 5;
        } else if (slug.equalsIgnoreCase("plan")) {
            viewType = 23;
        } else if (slug.equalsIgnoreCase("plan_of_care")) {
            viewType = 4;
        } else if (slug.equalsIgnoreCase("planned_procedure")) {
            viewType = 37;
        } else if (slug.equalsIgnoreCase("postprocedure_diagnosis")) {
            viewType = 31;
        } else if (slug.equalsIgnoreCase("procedure_findings")) {
            viewType = 35;
        } else if (slug.equalsIgnoreCase("procedures")) {
            viewType = 43;
        } else if (slug.equalsIgnoreCase("problems")) {
            viewType = 15;
        } else if (slug.equalsIgnoreCase("procedure_description")) {
            viewType = 30;
        } else if (slug.equalsIgnoreCase("procedure_history")) {
            viewType = 24;
        } else if (slug.equalsIgnoreCase("reason_for_referral")) {
            viewType = 25;
        } else if (slug.equalsIgnoreCase("reason_for_visit")) {
            viewType = 19;
        } else if (slug.equalsIgnoreCase("review_of_systems")) {
            viewType = 17;
        } else if (slug.equalsIgnoreCase("social_history")) {
            viewType = 18;
        } else if (slug.equalsIgnoreCase("specimens_removed")) {
            viewType = 32;
        } else if (slug.equalsIgnoreCase("subjective_data")) {
            viewType = 26;
        } else if (slug.equalsIgnoreCase("treatment_plan")) {
            viewType = 45;
        } else if (slug.equalsIgnoreCase("vital_signs")) {
            viewType = 6;
        }

        return viewType;
    }


    /**
     * Builds the summary for one review-of-systems row: every option whose value equals YES,
     * ignoring case, contributes its title followed by ", ", including after the last one. Options
     * with a null value are given "N/A" in mDataList at the same index. Example: options A=yes,
     * B=no, C=null return "A, " and leave C set to "N/A". An empty return means no option was YES.
     */
    private String getListOptionText(ArrayList<PatientReviewDataModel.Values> valuesArrayList, ArrayList<PatientReviewDataModel.Data> mDataList, int dataPosition) {
        int size = valuesArrayList.size();
        String text = "";
        PatientReviewDataModel.Values values;

        for (int i = 0; i < size; i++) {
            values = valuesArrayList.get(i);
            if (values.value != null) {
                if (values.value.equalsIgnoreCase("YES")) {
                    text += values.title + ", ";
                }
            } else {
                // In getView, valuesArrayList is data.values of mDataList.get(dataPosition), so
                // this writes into the same entry; later calls see "N/A" instead of null and no
                // longer reach this branch.
                PatientReviewDataModel.Values valObj = mDataList.get(dataPosition).values.get(i);
                valObj.value = "N/A";
            }
        }
        return text;
    }

    /**
     * Base holder: binds the title and default text, and its onClick runs the expand/collapse
     * logic shared by every row. Subclasses find titleLayout themselves and register this holder
     * as its click listener; they also set position in their own bind, which the base bind does
     * not do.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout titleLayout;
        public TextView titleTv;
        public TextView titleDefaultTv;
        public ExpandableLayout expLayout;
        /**
         * Copied from bind by each subclass; click handling uses this stored value rather than
         * asking the RecyclerView for the current adapter position.
         */
        public int position;
        /**
         * Set only by holders that implement SpeechEnableListener, which pass themselves in during
         * bind; for the others it stays null and performClick skips the call.
         */
        private NoteRecyclerViewAdapter.SpeechEnableListener mSpeechEnableListener;

        public void setSpeechEnableListener(NoteRecyclerViewAdapter.SpeechEnableListener speechEnableListener) {
            this.mSpeechEnableListener = speechEnableListener;
        }


        public MainViewHolder(View itemView) {
            super(itemView);
            // Lookups return null when a layout lacks the id; bind checks titleTv for that case.
            titleTv = itemView.findViewById(R.id.titleTv);
            titleDefaultTv = itemView.findViewById(R.id.noteSectionDefaultTv);
            expLayout = itemView.findViewById(R.id.expLayout);
        }

        /**
         * The title is capitalized through TextUtils before display, and the section's
         * default_value is shown in the secondary text view.
         */
        public void bind(int position) {
            if (this.titleTv != null) {
                String title = dataList.get(position).section_title;
                titleTv.setText(TextUtils.makeFirstLetterCapitalFull(title));
                String defaultText = dataList.get(position).default_value + "";
                titleDefaultTv.setText(defaultText);
            }
        }

        /**
         * performClick runs before the subclass code that follows super.onClick, so when that code
         * compares position with getSelectedItem the value already shows whether this tap opened
         * the row (match) or closed it (UNSELECTED). The external listener fires for both
         * outcomes.
         */
        @Override
        public void onClick(View v) {
            performClick();
            if (mOnNoteTitleClickListener != null) {
                mOnNoteTitleClickListener.onNoteTitleClick(position);
            }
        }

        /**
         * Worked case: row 2 is expanded and row 5 is tapped; holder 2 is collapsed, row 5 expands
         * and selectedItem becomes 5. Tapping row 5 again collapses it (the lookup finds this same
         * holder) and selectedItem returns to UNSELECTED.
         */
        public void performClick() {
            // Collapses whichever row was expanded before, which may be this one; if that row is
            // off-screen the lookup is null and it is left alone.
            MainViewHolder holder = (MainViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);
            if (holder != null) {
                holder.expLayout.collapse();
            }
            // A second tap on the open row only closes it; it is not expanded again.
            if (position == selectedItem) {
                selectedItem = UNSELECTED;
            } else {
                expLayout.expand();
                selectedItem = position;
                // enable speech on textView
                if (mSpeechEnableListener != null) {
                    // Receives the newly selected position; each listener compares it with its own
                    // position before binding speech.
                    mSpeechEnableListener.enableSpView(selectedItem);
                }
            }
        }

    }

    /**
     * Vital-signs row: a free-text note, plus check boxes of the patient's vital signs, loaded
     * each time the row is expanded.
     */
    public class VitalSignViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText edtTextField;
        private LinearLayout llCheckBoxParent;

        public VitalSignViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edVitalNote);
            llCheckBoxParent = itemView.findViewById(R.id.llCheckboxParent);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            // note_text is seeded with the default so a section the user never edits still carries
            // that text; the watcher from setFieldText then keeps it up to date.
            String defaultValue = dataList.get(position).default_value;
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
        }

        /**
         * Fetches only when this tap expanded the row; a collapsing tap leaves selectedItem at
         * UNSELECTED and skips the request.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (position == getSelectedItem()) {
                getVitalSignData();
            }
        }

        /**
         * Requests the VITAL_SIGNS section for the selected patient with empty third and fourth
         * arguments; the result comes back through vitalSignCallback, and the final flag is the
         * one ReviewOfSystemViewHolder passes as isProgress.
         */
        private void getVitalSignData() {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, NoteUtil.NoteSectionTypes.VITAL_SIGNS, "",
                    "", NoteVitalSignModel.getInstance(), new CallBack(this, "vitalSignCallback"), true);
        }

        /**
         * Copies the returned model into the shared singleton through setList, then reads the code
         * as text; only "0" rebuilds the boxes, any other code leaves the current ones as they
         * are.
         */
        public void vitalSignCallback(Object caller, Object model) {
            NoteVitalSignModel.getInstance().setList((NoteVitalSignModel) model);
            String code = "" + NoteVitalSignModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                populateVitalSignData();
            }
        }

        /**
         * Each entry becomes a pre-checked box labeled title, value and unit joined by " -", for
         * example title Weight, value 70, unit kg give "Weight -70 -kg". removeAllViews clears
         * only the old boxes in the layout; extraArrayData is not cleared here, and each new box's
         * tag is appended to it by setCheckChangeData.
         */
        public void populateVitalSignData() {
            if (NoteVitalSignModel.getInstance().isDataValid()) {
                llCheckBoxParent.removeAllViews();
                for (NoteVitalSignModel.VitalSignData dataObj : NoteVitalSignModel.getInstance().response.dataList) {
                    String text = dataObj.title + " -" + dataObj.value + " -" + dataObj.unit;
                    CheckBox checkBox = getCheckBox(text);
                    checkBox.setTag(dataObj);
                    setCheckChangeData(checkBox, position);
                    llCheckBoxParent.addView(checkBox);
                }
            }
        }
    }

    /**
     * Medications row: a free-text note with speech input, plus check boxes of the patient's
     * medications, loaded when the row is expanded.
     */
    public class MedicationViewHolder extends NoteRecyclerViewAdapter.MainViewHolder implements NoteRecyclerViewAdapter.SpeechEnableListener {
        private EditText edtTextField;
        private LinearLayout llCheckBoxParent;

        public MedicationViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edMedNote);
            llCheckBoxParent = itemView.findViewById(R.id.llCheckboxParent);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
            // Registers this holder as its own speech listener, so performClick calls enableSpView
            // on it when a row is expanded.
            setSpeechEnableListener(this);
        }

        /**
         * Binds speech to the note field at most once per tag value: only when this row is the
         * newly selected one and the field's tag reads "0". After binding, the tag becomes "1", so
         * later expansions skip it. getTag() + "" turns a missing tag into "null", which does not
         * match "0".
         */
        @Override
        public void enableSpView(int selectedItem) {
            String tagValue = edtTextField.getTag() + "";
            if (adapterBindView != null) {
                if (selectedItem == position && tagValue != null && tagValue.equalsIgnoreCase("0")) {
                    adapterBindView.bindView(edtTextField);
                    edtTextField.setTag("1");
                }
            }
        }

        @Override
        public void disableSpView() {

        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (position == getSelectedItem()) {
                getMedications();
            }
        }

        /**
         * Same request pattern as the vital-signs fetch, but for the MEDICATIONS section, answered
         * through medicationCallback.
         */
        private void getMedications() {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, NoteUtil.NoteSectionTypes.MEDICATIONS, "",
                    "", NoteMedicationModel.getInstance(), new CallBack(this, "medicationCallback"), true);
        }

        /**
         * Only a response code of "0" rebuilds the medication boxes; otherwise the existing boxes
         * stay.
         */
        public void medicationCallback(Object caller, Object model) {
            NoteMedicationModel.getInstance().setList((NoteMedicationModel) model);
            String code = "" + NoteMedicationModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                populateMedicationData();
            }
        }

        /**
         * Each medication's drug text labels its box, and the medication object itself is the tag
         * recorded in extraArrayData.
         */
        private void populateMedicationData() {
            if (NoteMedicationModel.getInstance().isDataValid()) {
                llCheckBoxParent.removeAllViews();
                for (NoteMedicationModel.MedicationData dataObj : NoteMedicationModel.getInstance().response.dataList) {
                    CheckBox checkBox = getCheckBox(dataObj.drug);
                    checkBox.setTag(dataObj);
                    setCheckChangeData(checkBox, position);
                    llCheckBoxParent.addView(checkBox);
                }
            }
        }
    }

    /**
     * Plan row: free-text note with speech input only; no onClick override, so a tap just expands
     * or collapses the row.
     */
    public class PlanViewHolder extends NoteRecyclerViewAdapter.MainViewHolder implements NoteRecyclerViewAdapter.SpeechEnableListener {
        private EditText edtTextField;

        public PlanViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edPlanNote);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            Logger.log("Plan Position === " + this.position);
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
            setSpeechEnableListener(this);
        }

        /**
         * Binds speech when this row is the newly selected one and the field's tag is anything
         * other than "0", including a missing tag, which reads "null"; the tag is then set to "1".
         */
        @Override
        public void enableSpView(int selectedItem) {
            String tagValue = edtTextField.getTag() + "";
            if (adapterBindView != null && selectedItem == position && tagValue != null && !tagValue.equalsIgnoreCase("0")) {
                adapterBindView.bindView(edtTextField);
                edtTextField.setTag("1");
            }
        }

        @Override
        public void disableSpView() {

        }
    }

    /**
     * Assessment row: a free-text note with speech input, plus check boxes of problems the service
     * returns for the note as a whole, loaded on expand.
     */
    public class AssessmentViewHolder extends MainViewHolder implements NoteRecyclerViewAdapter.SpeechEnableListener {
        private LinearLayout llCheckBoxParent;
        private EditText edtTextField;


        public AssessmentViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);
            llCheckBoxParent = itemView.findViewById(R.id.llCheckboxParent);
            edtTextField = itemView.findViewById(R.id.etAssessmentNote);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
            setSpeechEnableListener(this);
        }

        @Override
        public void enableSpView(int selectedItem) {
            // Same test as PlanViewHolder: binds when this row is selected and the tag is not "0",
            // then sets the tag to "1".
            String tagValue = edtTextField.getTag() + "";
            if (adapterBindView != null && selectedItem == position && tagValue != null && !tagValue.equalsIgnoreCase("0")) {
                adapterBindView.bindView(edtTextField);
                edtTextField.setTag("1");
            }
        }

        @Override
        public void disableSpView() {

        }

        /**
         * Posts only when this tap expanded the row.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (position == getSelectedItem()) {
                getAssessmentData();
            }
        }

        /**
         * Unlike the other fetches, no patient id is sent: the JSON list is built from the whole
         * section list, not only this row's section, and then posted.
         */
        private void getAssessmentData() {
            ArrayList<JSONObject> arrayObj = NoteUtil.getSectionJsonData(dataList);
            mNotesService.postAssessmentData(arrayObj, new CallBack(this, "assessmentCallback"), true);
        }

        /**
         * Stores the model in the AssessmentModel singleton and rebuilds the boxes only when the
         * code is "0".
         */
        public void assessmentCallback(Object caller, Object model) {
            AssessmentModel.getInstance().setList((AssessmentModel) model);
            String code = "" + AssessmentModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                populateAssessmentData();
            }
        }

        /**
         * A null or empty problem list leaves the current boxes in place, because removeAllViews
         * sits inside the check.
         */
        private void populateAssessmentData() {
            ArrayList<ProblemFact> problemFacts = AssessmentModel.getInstance().response.problemList;

            if (problemFacts != null && !problemFacts.isEmpty()) {
                llCheckBoxParent.removeAllViews();
                for (ProblemFact problemFact : problemFacts) {
                    // Problems are labeled by name, and the ProblemFact is the tag added to this
                    // section's extraArrayData.
                    CheckBox checkBox = getCheckBox(problemFact.name);
                    checkBox.setTag(problemFact);
                    setCheckChangeData(checkBox, position);
                    llCheckBoxParent.addView(checkBox);
                }

            }
        }
    }

    /**
     * Lab-results row: a note field plus a radio group choosing a time filter; the chosen button's
     * tag is stored in the section's extra_data under the key "filter".
     */
    public class LabResultViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText edtTextField;
        private RadioGroup radioGroup;
        private RadioButton rdHourBtn;
        private RadioButton rdDayBtn;
        private RadioButton rdWeekBtn;
        private RadioButton rdMonthBtn;

        public LabResultViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            // Unlike the other text rows, bind does not set this field's text or seed note_text;
            // note_text changes only through the watcher.
            edtTextField = itemView.findViewById(R.id.edNote);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            String sectionTitle = dataList.get(position).section_title + "";
            // The radio widgets are found on every bind, not in the constructor; they must be
            // assigned before setDefaultRadioChecked reads their tags.
            radioGroup = itemView.findViewById(R.id.labResultsRdGrp);
            // The listener is attached before setDefaultRadioChecked, so checking the saved button
            // fires it and writes extra_data for that choice right away.
            radioGroup.setOnCheckedChangeListener(radioCheckChangeListener);
            rdHourBtn = itemView.findViewById(R.id.rdHourBtn);
            rdDayBtn = itemView.findViewById(R.id.rdDayBtn);
            rdWeekBtn = itemView.findViewById(R.id.rdWeekBtn);
            rdMonthBtn = itemView.findViewById(R.id.rdMonthBtn);
            setDefaultRadioChecked();
            setFieldText(edtTextField, position);
        }

        /**
         * Each change builds a new map holding one entry, "filter" set to the checked button's
         * tag, and replaces extra_data with it; for example checking rdWeekBtn leaves extra_data
         * as a map whose only key is filter, valued with that button's tag. An id with no case
         * leaves extra_data unchanged.
         */
        private RadioGroup.OnCheckedChangeListener radioCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HashMap<String, String> map = new HashMap<>();
                switch (checkedId) {
                    case R.id.rdHourBtn:
                        map.put("filter", rdHourBtn.getTag().toString());
                        dataList.get(position).extra_data = map;
                        break;
                    case R.id.rdDayBtn:
                        map.put("filter", rdDayBtn.getTag().toString());
                        dataList.get(position).extra_data = map;
                        break;
                    case R.id.rdWeekBtn:
                        map.put("filter", rdWeekBtn.getTag().toString());
                        dataList.get(position).extra_data = map;
                        break;
                    case R.id.rdMonthBtn:
                        map.put("filter", rdMonthBtn.getTag().toString());
                        dataList.get(position).extra_data = map;
                        break;
                }
            }
        };

        /**
         * Restores the filter from the template: for every form entry whose slug equals the
         * section's slug, any button whose tag matches selected, ignoring case, is checked. The
         * buttons share one group, so if several entries match, the last one checked stays
         * selected. If nothing matches, no button is checked here.
         */
        public void setDefaultRadioChecked() {
            NoteTemplatesModel.Section section = dataList.get(position);
            for (NoteTemplatesModel.FormData formData : section.formDataList) {
                if (formData.slug.equalsIgnoreCase(section.slug)) {
                    if (formData.selected.equalsIgnoreCase(rdHourBtn.getTag().toString())) {
                        rdHourBtn.setChecked(true);
                    }
                    if (formData.selected.equalsIgnoreCase(rdDayBtn.getTag().toString())) {
                        rdDayBtn.setChecked(true);
                    }
                    if (formData.selected.equalsIgnoreCase(rdWeekBtn.getTag().toString())) {
                        rdWeekBtn.setChecked(true);
                    }
                    if (formData.selected.equalsIgnoreCase(rdMonthBtn.getTag().toString())) {
                        rdMonthBtn.setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * Chief-complaint row with speech input; the same holder also serves every section type that
     * onCreateViewHolder has no case for.
     */
    public class ChiefComplainHolder extends NoteRecyclerViewAdapter.MainViewHolder implements NoteRecyclerViewAdapter.SpeechEnableListener {
        private EditText edtTextField;

        public ChiefComplainHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edChiefCompNote);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            this.position = position;
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
            setSpeechEnableListener(this);
        }

        @Override
        public void enableSpView(int selectedItem) {
            String tagValue = edtTextField.getTag() + "";
            // Binds only when this row is the newly selected one and the tag reads "0", then marks
            // it "1" so it is not bound again.
            if (adapterBindView != null && selectedItem == position && tagValue != null && tagValue.equalsIgnoreCase("0")) {
                adapterBindView.bindView(edtTextField);
                edtTextField.setTag("1");
            }
        }

        @Override
        public void disableSpView() {

        }

    }

    /**
     * Copies every non-empty edit into note_text of the section at the position captured when the
     * watcher was added. Empty text is ignored, so clearing the field keeps the last non-empty
     * value: typing "ab" and then deleting both characters leaves note_text as "a".
     */
    private void setFieldText(EditText edtTextField, final int position) {
        edtTextField.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    dataList.get(position).note_text = "" + s.toString();
                }

            }
        });
    }


    /**
     * Allergies row: a free-text note plus check boxes of the patient's allergies, loaded when the
     * row is expanded.
     */
    public class AllergiesViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText edtTextField;
        private LinearLayout llCheckBoxParent;

        public AllergiesViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edAlergNote);
            llCheckBoxParent = itemView.findViewById(R.id.llCheckboxParent);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            // Used without concatenation, so a null default_value is stored in note_text as null.
            String defaultValue = dataList.get(position).default_value;
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (position == getSelectedItem()) {
                getAllergies();
            }
        }

        /**
         * Requests the Allergies section for the selected patient; the response is handled in
         * allergiesCallback.
         */
        private void getAllergies() {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, NoteUtil.NoteSectionTypes.Allergies, "",
                    "", NoteAllergiesModel.getInstance(), new CallBack(this, "allergiesCallback"), true);
        }

        /**
         * Stores the model in the NoteAllergiesModel singleton; only code "0" rebuilds the boxes.
         */
        public void allergiesCallback(Object caller, Object model) {
            NoteAllergiesModel.getInstance().setList((NoteAllergiesModel) model);
            String code = "" + NoteAllergiesModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                populateAllergies();
            }
        }

        /**
         * Validity comes from isDateValid on the singleton; each allergy is labeled by its Name
         * and its object becomes the box's tag.
         */
        private void populateAllergies() {
            if (NoteAllergiesModel.getInstance().isDateValid()) {
                llCheckBoxParent.removeAllViews();
                for (NoteAllergiesModel.AllergiesData dataObj : NoteAllergiesModel.getInstance().response.dataList) {
                    CheckBox checkBox = getCheckBox(dataObj.Name);
                    checkBox.setTag(dataObj);
                    setCheckChangeData(checkBox, position);
                    llCheckBoxParent.addView(checkBox);
                }
            }
        }

    }

    /**
     * Physical-exam row with seven body systems, each with a text field and a three-way radio
     * group (the button named with Btn, Normal, Np). The chosen button is drawn white and the
     * others cyan_dark. Choices are stored in the section's extraArrayData as one-entry maps keyed
     * by the system's slug, at most one per system.
     */
    public class PhysicalExamViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText heentText;
        private EditText cvsText;
        private EditText lungsText;
        private EditText abdomenText;
        private EditText neuroText;
        private EditText skinText;
        private EditText mucsText;

        private RadioGroup heentRdGrp;
        private RadioGroup cvsRdGrp;
        private RadioGroup lungsRdGrp;
        private RadioGroup abdomenRdGrp;
        private RadioGroup neuroRdGrp;
        private RadioGroup skinRdGrp;
        private RadioGroup mucsRdGrp;

        private RadioButton heentBtn;
        private RadioButton heentNormal;
        private RadioButton heentNp;
        private RadioButton cvsBtn;
        private RadioButton cvsNormal;
        private RadioButton cvsNp;
        private RadioButton lungsBtn;
        private RadioButton lungsNormal;
        private RadioButton lungsNp;
        private RadioButton abdomenBtn;
        private RadioButton abdomenNormal;
        private RadioButton abdomenNp;
        private RadioButton neuroBtn;
        private RadioButton neuroNormal;
        private RadioButton neuroNp;
        private RadioButton skinBtn;
        private RadioButton skinNormal;
        private RadioButton skinNp;
        private RadioButton mucsBtn;
        private RadioButton mucsNormal;
        private RadioButton mucsNp;
        /**
         * Replaced by a new map at the start of every radio change, so each map added to
         * extraArrayData is a separate object even though they share this field.
         */
        HashMap<String, String> objData;

        public PhysicalExamViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            this.titleLayout.setTag(PastMedicalHistoryViewHolder.class.getName());
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);

            heentText = itemView.findViewById(R.id.heentText);
            cvsText = itemView.findViewById(R.id.cvsText);
            lungsText = itemView.findViewById(R.id.lungsText);
            abdomenText = itemView.findViewById(R.id.abdomenText);
            neuroText = itemView.findViewById(R.id.neuroText);
            skinText = itemView.findViewById(R.id.skinText);
            mucsText = itemView.findViewById(R.id.muscuText);

            heentRdGrp = itemView.findViewById(R.id.heentRdGrp);
            cvsRdGrp = itemView.findViewById(R.id.cvsRdGrp);
            lungsRdGrp = itemView.findViewById(R.id.lungsRdGrp);
            abdomenRdGrp = itemView.findViewById(R.id.abdomenRdGrp);
            neuroRdGrp = itemView.findViewById(R.id.neuroRdGrp);
            skinRdGrp = itemView.findViewById(R.id.skinRdGrp);
            mucsRdGrp = itemView.findViewById(R.id.muscuRdGrp);

            heentBtn = itemView.findViewById(R.id.heentBtn);
            heentNormal = itemView.findViewById(R.id.heentNormal);
            heentNp = itemView.findViewById(R.id.heentNp);
            cvsBtn = itemView.findViewById(R.id.cvsBtn);
            cvsNormal = itemView.findViewById(R.id.cvsNormal);
            cvsNp = itemView.findViewById(R.id.cvsNp);
            lungsBtn = itemView.findViewById(R.id.lungsBtn);
            lungsNormal = itemView.findViewById(R.id.lungsNormal);
            lungsNp = itemView.findViewById(R.id.lungsNp);
            abdomenBtn = itemView.findViewById(R.id.abdomenBtn);
            abdomenNormal = itemView.findViewById(R.id.abdomenNormal);
            abdomenNp = itemView.findViewById(R.id.abdomenNp);
            neuroBtn = itemView.findViewById(R.id.neuroBtn);
            neuroNormal = itemView.findViewById(R.id.neuroNormal);
            neuroNp = itemView.findViewById(R.id.neuroNp);
            skinBtn = itemView.findViewById(R.id.skinBtn);
            skinNormal = itemView.findViewById(R.id.skinNormal);
            skinNp = itemView.findViewById(R.id.skinNp);
            mucsBtn = itemView.findViewById(R.id.muscuBtn);
            mucsNormal = itemView.findViewById(R.id.muscuNormal);
            mucsNp = itemView.findViewById(R.id.muscuNp);
        }

        /**
         * setDefaultValues runs before this call's listeners are attached, so on a freshly created
         * holder restoring the template's choices adds nothing to extraArrayData; only later user
         * changes do.
         */
        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            setDefaultValues();
            setRadioButtonCheckListener();
        }

        /**
         * For each form entry with a known slug, the field gets its default text and one button is
         * checked: "normal" checks Normal and shows the field, "np" checks Np without changing the
         * field's visibility, and any other value checks the Btn option and shows the field. For
         * example slug "lungs" with selected "NP" checks lungsNp. Entries with other slugs are
         * ignored, and only the checked button's color is set here.
         */
        private void setDefaultValues() {
            ArrayList<NoteTemplatesModel.FormData> formDataList = dataList.get(position).formDataList;
            if (formDataList != null && !formDataList.isEmpty()) {
                String defaultText;
                for (NoteTemplatesModel.FormData formData : formDataList) {
                    String slug = formData.slug;
                    if (slug.equalsIgnoreCase("heent")) {
                        defaultText = formData.default_value;
                        heentText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            heentNormal.setChecked(true);
                            toggleRadioButtonColor(heentNormal, true);
                            heentText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            heentNp.setChecked(true);
                            toggleRadioButtonColor(heentNp, true);
                        } else {
                            heentBtn.setChecked(true);
                            toggleRadioButtonColor(heentBtn, true);
                            heentText.setVisibility(View.VISIBLE);
                        }
                    } else if (slug.equalsIgnoreCase("cvs")) {
                        defaultText = formData.default_value;
                        cvsText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            cvsNormal.setChecked(true);
                            toggleRadioButtonColor(cvsNormal, true);
                            cvsText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            cvsNp.setChecked(true);
                            toggleRadioButtonColor(cvsNp, true);
                        } else {
                            cvsBtn.setChecked(true);
                            toggleRadioButtonColor(cvsBtn, true);
                            cvsText.setVisibility(View.VISIBLE);
                        }

                    } else if (slug.equalsIgnoreCase("lungs")) {
                        defaultText = formData.default_value;
                        lungsText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            lungsNormal.setChecked(true);
                            toggleRadioButtonColor(lungsNormal, true);
                            lungsText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            lungsNp.setChecked(true);
                            toggleRadioButtonColor(lungsNp, true);
                        } else {
                            lungsBtn.setChecked(true);
                            toggleRadioButtonColor(lungsBtn, true);
                            lungsText.setVisibility(View.VISIBLE);
                        }

                    } else if (slug.equalsIgnoreCase("abdomen")) {
                        defaultText = formData.default_value;
                        abdomenText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            abdomenNormal.setChecked(true);
                            toggleRadioButtonColor(abdomenNormal, true);
                            abdomenText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            abdomenNp.setChecked(true);
                            toggleRadioButtonColor(abdomenNp, true);
                        } else {
                            abdomenBtn.setChecked(true);
                            toggleRadioButtonColor(abdomenBtn, true);
                            abdomenText.setVisibility(View.VISIBLE);
                        }

                    } else if (slug.equalsIgnoreCase("neurological")) {
                        defaultText = formData.default_value;
                        neuroText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            neuroNormal.setChecked(true);
                            toggleRadioButtonColor(neuroNormal, true);
                            neuroText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            neuroNp.setChecked(true);
                            toggleRadioButtonColor(neuroNp, true);
                        } else {
                            neuroBtn.setChecked(true);
                            toggleRadioButtonColor(neuroBtn, true);
                            neuroText.setVisibility(View.VISIBLE);
                        }

                    } else if (slug.equalsIgnoreCase("skin")) {
                        defaultText = formData.default_value;
                        skinText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            skinNormal.setChecked(true);
                            toggleRadioButtonColor(skinNormal, true);
                            skinText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            skinNp.setChecked(true);
                            toggleRadioButtonColor(skinNp, true);
                        } else {
                            skinBtn.setChecked(true);
                            toggleRadioButtonColor(skinBtn, true);
                            skinText.setVisibility(View.VISIBLE);
                        }
                    } else if (slug.equalsIgnoreCase("musculoskeletal")) {
                        defaultText = formData.default_value;
                        mucsText.setText(defaultText);
                        if (formData.selected.equalsIgnoreCase("normal")) {
                            mucsNormal.setChecked(true);
                            toggleRadioButtonColor(mucsNormal, true);
                            mucsText.setVisibility(View.VISIBLE);
                        } else if (formData.selected.equalsIgnoreCase("np")) {
                            mucsNp.setChecked(true);
                            toggleRadioButtonColor(mucsNp, true);
                        } else {
                            mucsBtn.setChecked(true);
                            toggleRadioButtonColor(mucsBtn, true);
                            mucsText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        /**
         * The list is created if missing, because every listener below writes into it. Each
         * listener turns a choice into a one-entry map: the Btn option stores the field's text at
         * the moment it is chosen, Normal stores "normal", and Np stores "np" and hides the field.
         * Any earlier map with the same key is removed before the new one is added, so choosing
         * heent Normal and then Np leaves a single heent=np entry.
         */
        private void setRadioButtonCheckListener() {
            if (dataList.get(position).extraArrayData == null) {
                dataList.get(position).extraArrayData = new ArrayList<Object>();
            }
            heentRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.heentBtn:
                            // The text is read once when this option is chosen; later typing in
                            // the field does not update the stored map.
                            objData.put("heent", heentText.getText().toString());
                            heentText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(heentBtn, true);
                            toggleRadioButtonColor(heentNormal, false);
                            toggleRadioButtonColor(heentNp, false);
                            break;
                        case R.id.heentNormal:
                            heentText.setVisibility(View.VISIBLE);
                            objData.put("heent", "normal");
                            toggleRadioButtonColor(heentNormal, true);
                            toggleRadioButtonColor(heentBtn, false);
                            toggleRadioButtonColor(heentNp, false);
                            break;
                        case R.id.heentNp:
                            // Np is the only choice that hides the text field; the other two show
                            // it.
                            heentText.setVisibility(View.GONE);
                            objData.put("heent", "np");
                            toggleRadioButtonColor(heentNp, true);
                            toggleRadioButtonColor(heentNormal, false);
                            toggleRadioButtonColor(heentBtn, false);
                            break;
                        // An id with no case, such as -1 when the group is cleared, leaves the map
                        // empty; the old heent entry is still removed and the empty map is added.
                        default:
                            break;
                    }
                    // Removal comes before the add so the list never holds two heent entries.
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "heent");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });
            // Same sequence as the heent group, keyed "cvs".
            cvsRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.cvsBtn:
                            objData.put("cvs", cvsText.getText().toString());
                            cvsText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(cvsBtn, true);
                            toggleRadioButtonColor(cvsNormal, false);
                            toggleRadioButtonColor(cvsNp, false);
                            break;
                        case R.id.cvsNormal:
                            cvsText.setVisibility(View.VISIBLE);
                            objData.put("cvs", "normal");
                            toggleRadioButtonColor(cvsNormal, true);
                            toggleRadioButtonColor(cvsBtn, false);
                            toggleRadioButtonColor(cvsNp, false);
                            break;
                        case R.id.cvsNp:
                            cvsText.setVisibility(View.GONE);
                            objData.put("cvs", "np");
                            toggleRadioButtonColor(cvsNp, true);
                            toggleRadioButtonColor(cvsNormal, false);
                            toggleRadioButtonColor(cvsBtn, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "cvs");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });

            // Same sequence as the heent group, keyed "lungs".
            lungsRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.lungsBtn:
                            objData.put("lungs", lungsText.getText().toString());
                            lungsText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(lungsBtn, true);
                            toggleRadioButtonColor(lungsNormal, false);
                            toggleRadioButtonColor(lungsNp, false);
                            break;
                        case R.id.lungsNormal:
                            objData.put("lungs", "normal");
                            lungsText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(lungsNormal, true);
                            toggleRadioButtonColor(lungsBtn, false);
                            toggleRadioButtonColor(lungsNp, false);
                            break;
                        case R.id.lungsNp:
                            objData.put("lungs", "np");
                            lungsText.setVisibility(View.GONE);
                            toggleRadioButtonColor(lungsNp, true);
                            toggleRadioButtonColor(lungsBtn, false);
                            toggleRadioButtonColor(lungsNormal, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "lungs");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });

            // Same sequence as the heent group, keyed "abdomen".
            abdomenRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.abdomenBtn:
                            objData.put("abdomen", abdomenText.getText().toString());
                            abdomenText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(abdomenBtn, true);
                            toggleRadioButtonColor(abdomenNormal, false);
                            toggleRadioButtonColor(abdomenNp, false);
                            break;
                        case R.id.abdomenNormal:
                            abdomenText.setVisibility(View.VISIBLE);
                            objData.put("abdomen", "normal");
                            toggleRadioButtonColor(abdomenNormal, true);
                            toggleRadioButtonColor(abdomenBtn, false);
                            toggleRadioButtonColor(abdomenNp, false);
                            break;
                        case R.id.abdomenNp:
                            abdomenText.setVisibility(View.GONE);
                            objData.put("abdomen", "np");
                            toggleRadioButtonColor(abdomenNp, true);
                            toggleRadioButtonColor(abdomenBtn, false);
                            toggleRadioButtonColor(abdomenNormal, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "abdomen");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });

            // Same sequence as the heent group, keyed "neurological", the slug setDefaultValues
            // matches for this field.
            neuroRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.neuroBtn:
                            objData.put("neurological", neuroText.getText().toString());
                            neuroText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(neuroBtn, true);
                            toggleRadioButtonColor(neuroNormal, false);
                            toggleRadioButtonColor(neuroNp, false);
                            break;
                        case R.id.neuroNormal:
                            objData.put("neurological", "normal");
                            neuroText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(neuroNormal, true);
                            toggleRadioButtonColor(neuroBtn, false);
                            toggleRadioButtonColor(neuroNp, false);
                            break;
                        case R.id.neuroNp:
                            objData.put("neurological", "np");
                            neuroText.setVisibility(View.GONE);
                            toggleRadioButtonColor(neuroNp, true);
                            toggleRadioButtonColor(neuroNormal, false);
                            toggleRadioButtonColor(neuroBtn, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "neurological");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });

            // Same sequence as the heent group, keyed "skin".
            skinRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.skinBtn:
                            objData.put("skin", skinText.getText().toString());
                            skinText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(skinBtn, true);
                            toggleRadioButtonColor(skinNormal, false);
                            toggleRadioButtonColor(skinNp, false);
                            break;
                        case R.id.skinNormal:
                            objData.put("skin", "normal");
                            skinText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(skinNormal, true);
                            toggleRadioButtonColor(skinBtn, false);
                            toggleRadioButtonColor(skinNp, false);
                            break;
                        case R.id.skinNp:
                            objData.put("skin", "np");
                            skinText.setVisibility(View.GONE);
                            toggleRadioButtonColor(skinNp, true);
                            toggleRadioButtonColor(skinBtn, false);
                            toggleRadioButtonColor(skinNormal, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "skin");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });

            // Same sequence as the heent group, keyed "musculoskeletal"; the view ids use the
            // muscu prefix.
            mucsRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    objData = new HashMap<>();
                    switch (checkedId) {
                        case R.id.muscuBtn:
                            objData.put("musculoskeletal", mucsText.getText().toString());
                            mucsText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(mucsBtn, true);
                            toggleRadioButtonColor(mucsNormal, false);
                            toggleRadioButtonColor(mucsNp, false);
                            break;
                        case R.id.muscuNormal:
                            objData.put("musculoskeletal", "normal");
                            mucsText.setVisibility(View.VISIBLE);
                            toggleRadioButtonColor(mucsNormal, true);
                            toggleRadioButtonColor(mucsBtn, false);
                            toggleRadioButtonColor(mucsNp, false);
                            break;
                        case R.id.muscuNp:
                            objData.put("musculoskeletal", "np");
                            mucsText.setVisibility(View.GONE);
                            toggleRadioButtonColor(mucsNp, true);
                            toggleRadioButtonColor(mucsBtn, false);
                            toggleRadioButtonColor(mucsNormal, false);
                            break;
                        default:
                            break;
                    }
                    dataList.get(position).extraArrayData = removePrevObject(dataList.get(position).extraArrayData, "musculoskeletal");
                    dataList.get(position).extraArrayData.add(objData);
                }
            });
        }

        /**
         * The chosen option's text is drawn in white and the others in cyan_dark; callers set all
         * three buttons of a group so only one stays white.
         */
        private void toggleRadioButtonColor(RadioButton button, boolean isChecked) {
            if (isChecked) {
                button.setTextColor(ContextCompat.getColor(getContext(), com.zaltero.sdk.R.color.white));
            } else {
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.cyan_dark));
            }
        }

        /**
         * The parameter named dataList here is the section's extraArrayData, not the adapter's
         * list. Every element is cast to a map of strings, so the list must hold only such maps,
         * or a ClassCastException follows. Matching maps are removed through the iterator, which
         * avoids a ConcurrentModificationException, and the same list is returned after changing
         * it in place.
         */
        private ArrayList<Object> removePrevObject(ArrayList<Object> dataList, String objKey) {
            if (dataList.size() > 0) {
                Iterator<Object> iterator = dataList.iterator();
                while (iterator.hasNext()) {
                    HashMap<String, String> objData = (HashMap<String, String>) iterator.next();
                    if (objData.containsKey(objKey)) {
                        iterator.remove();
                    }
                }
            }
            return dataList;
        }
    }

    /**
     * Review-of-systems row: a nested ListView of review categories taken from the
     * PatientReviewDataModel singleton. bind reuses whatever data the singleton already holds, and
     * expanding the row fetches fresh data.
     */
    public class ReviewOfSystemViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private ListView reviewLV;
        private ArrayList<PatientReviewDataModel.Data> mDataList;

        public ReviewOfSystemViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            this.titleLayout.setTag(PastMedicalHistoryViewHolder.class.getName());
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);
            reviewLV = itemView.findViewById(R.id.noteReviewLV);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            // Depends on the singleton's response being non-null; if its data is null or empty, no
            // adapter is set and the ListView keeps its current one.
            if (PatientReviewDataModel.getInstance().response.data != null && !PatientReviewDataModel.getInstance().response.data.isEmpty()) {
                mDataList = PatientReviewDataModel.getInstance().response.data;
                setROSAdapter();
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Uses selectedItem directly; same check as the other holders' getSelectedItem calls.
            if (position == selectedItem) {
                reviewOfSystem(true);
            }
        }

        /**
         * isProgress is passed straight to the service as the last argument; the click path passes
         * true.
         */
        private void reviewOfSystem(boolean isProgress) {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, NoteUtil.NoteSectionTypes.REVIEW_OF_SYSTEM, "", "", PatientReviewDataModel.getInstance(), new CallBack(this, "reviewOfSystemCallback"), isProgress);
        }

        /**
         * On code "0" the row's list is rebuilt from the singleton's fresh data; other codes leave
         * the displayed list unchanged.
         */
        public void reviewOfSystemCallback(Object caller, Object model) {
            PatientReviewDataModel.getInstance().setList((PatientReviewDataModel) model);
            String code = "" + PatientReviewDataModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                mDataList = PatientReviewDataModel.getInstance().response.data;
                setROSAdapter();
            }
        }

        /**
         * A new list adapter is made on each call, and the height update runs after setAdapter so
         * it works on the new rows.
         */
        private void setROSAdapter() {
            ReviewDataListAdapter adapter = new ReviewDataListAdapter(mDataList);
            reviewLV.setAdapter(adapter);
            Util.updateListViewHeight(reviewLV);
        }
    }

    /**
     * Lists review categories for the row. Each line shows the category title and its YES options.
     * A long press toggles a highlight, and a tap opens the review form. The adapter registers
     * itself with the form fragment so it is called back through postBackData.
     */
    private class ReviewDataListAdapter extends BaseAdapter implements ReviewOfSystemListener {
        private ArrayList<PatientReviewDataModel.Data> mDataList;
        private LayoutInflater mInflater;

        ReviewDataListAdapter(ArrayList<PatientReviewDataModel.Data> mDataList) {
            this.mInflater = LayoutInflater.from(mContext);
            this.mDataList = mDataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public PatientReviewDataModel.Data getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard convertView reuse: a new row inflates the layout and stores a
         * ReviewListRowViewHolder as its tag, and a reused row reads that tag back, so the text
         * views are looked up once per row view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ReviewListRowViewHolder holder;
            final PatientReviewDataModel.Data data = getItem(position);

            if (convertView == null) {
                holder = new ReviewListRowViewHolder();
                convertView = mInflater.inflate(R.layout.review_data_list_item, null, false);
                holder.review_TitleText = convertView.findViewById(R.id.review_title_text);
                holder.option_Text = convertView.findViewById(R.id.review_option_text);
                convertView.setTag(holder);
            } else {
                holder = (ReviewListRowViewHolder) convertView.getTag();
            }

            String title = data.title;
            holder.review_TitleText.setText(title);

            // Besides building the text, this call also writes "N/A" into any option of this row
            // whose value was null.
            String optionText = getListOptionText(data.values, mDataList, position);
            // An empty summary means no option was YES, so a fixed phrase is shown instead of a
            // blank line.
            if (optionText.equalsIgnoreCase("")) {
                optionText = "None reviewed.";
            }
            holder.option_Text.setText(optionText);

            convertView.setOnLongClickListener(null);
            // The highlight comes from the data's isSelected flag, not from the view, so a reused
            // row shows the state of the item it now displays.
            if (data.isSelected) {
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drawerDivider));
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            // ----------------- Set listener for the List Item
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!data.isSelected) {
                        data.isSelected = true;
                    } else {
                        data.isSelected = false;
                    }
                    notifyDataSetChanged();
                    return false;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                // Fixed review id handed unchanged to the form fragment on every tap.
                public String reviewId = "317";

                @Override
                public void onClick(View view) {
                    // The listener is registered in a static slot before navigating, so the form
                    // can call postBackData, which clears the slot again.
                    PatientReviewFormFragment.setmReviewOfSystemListener(ReviewDataListAdapter.this);
                    // The patient comes from AppData at tap time, not from mSelectedPatient, and
                    // the tapped row's position is passed to the form.
                    BaseActivity.replaceFragmentByTag(mContext, PatientReviewFormFragment.newInstance(AppData.getInstance().getSelectedPatient(), reviewId, position));
                }
            });

            return convertView;
        }

        /**
         * Appends every entry in the singleton's current review data to extraArrayData of the
         * section at the given position, after whatever entries are already there, creating the
         * list first if needed. The static listener is then cleared, so each registration gets at
         * most one post-back.
         */
        @Override
        public void postBackData(int position) {
            if (dataList.get(position).extraArrayData == null) {
                dataList.get(position).extraArrayData = new ArrayList<Object>();
            }
            for (PatientReviewDataModel.Data data : PatientReviewDataModel.getInstance().response.data) {
                dataList.get(position).extraArrayData.add(data);
            }
            PatientReviewFormFragment.setmReviewOfSystemListener(null);
        }

        @Override
        public void updateParentOption() {
        }
    }

    /**
     * Past-medical-history row: a note field, a radio choice between loading history from
     * demographics or from the last note, and check boxes of the returned history items.
     */
    public class PastMedicalHistoryViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText edtTextField;
        private LinearLayout checkBoxParentLayout;
        private RadioGroup mRadioGroup;
        private RadioButton fromDemoBtn;
        private RadioButton fromLnBtn;

        public PastMedicalHistoryViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);
            edtTextField = itemView.findViewById(R.id.edPastMedicalNote);
            checkBoxParentLayout = itemView.findViewById(R.id.llCheckboxParent);
            this.mRadioGroup = itemView.findViewById(R.id.histRdBtnGrp);
            fromDemoBtn = itemView.findViewById(R.id.fromDemo);
            fromLnBtn = itemView.findViewById(R.id.formLn);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            this.position = position;
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            // Restores the saved source: an empty from value unchecks both buttons, "demographics"
            // (ignoring case) checks fromDemoBtn, and any other value checks fromLnBtn.
            String fromVal = dataList.get(position).from + "";
            if (fromVal.isEmpty()) {
                fromDemoBtn.setChecked(false);
                fromLnBtn.setChecked(false);
            } else {
                if (fromVal.equalsIgnoreCase("demographics")) {
                    fromDemoBtn.setChecked(true);
                } else {
                    fromLnBtn.setChecked(true);
                }
            }
            // Attached after the buttons are restored, so on a fresh holder restoring the saved
            // source does not start a fetch; only a later user change does.
            this.mRadioGroup.setOnCheckedChangeListener(radioCheckedChangeListener);
            dataList.get(position).note_text = defaultValue;
            setFieldText(edtTextField, position);
        }

        /**
         * On expand, fetches only when a source is saved: "demographics" selects the demographics
         * request type and any other value selects the last-note type. This path sends
         * section_title_id with both types.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (position == getSelectedItem()) {
                String fromValue = dataList.get(position).from + "";
                if (!fromValue.isEmpty()) {
                    String histFrom = (fromValue.equalsIgnoreCase("demographics") || fromValue.isEmpty()) ? NoteUtil.NoteSectionTypes.PAST_MEDICAL_HISTORY_FROM_DEMO : NoteUtil.NoteSectionTypes.PAST_MEDICAL_HISTORY_FROM_LAST_NOTE;
                    getMedicalHistory(histFrom, dataList.get(position).section_title_id);
                }
            }
        }

        /**
         * The fourth argument carries the section title id, which the last-note request uses; the
         * response goes to medicalHistoryCallback.
         */
        private void getMedicalHistory(String histFrom, String sectionTitleId) {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, histFrom, "", sectionTitleId,
                    PastMedicationHistModel.getInstance(), new CallBack(this, "medicalHistoryCallback"), true);
        }

        /**
         * Stores the model in the PastMedicationHistModel singleton and rebuilds the boxes only
         * when the code is "0".
         */
        public void medicalHistoryCallback(Object caller, Object model) {
            PastMedicationHistModel.getInstance().setList((PastMedicationHistModel) model);
            String code = "" + PastMedicationHistModel.getInstance().response.code;
            if (code.equalsIgnoreCase("0")) {
                populateMedicalHistData();
            }
        }

        /**
         * Each history item is labeled by its name, and the item object is the box's tag added to
         * extraArrayData.
         */
        private void populateMedicalHistData() {
            if (PastMedicationHistModel.getInstance().isDataValid()) {
                checkBoxParentLayout.removeAllViews();
                for (PastMedicationHistModel.MedicalHistData dataObj : PastMedicationHistModel.getInstance().response.dataList) {
                    CheckBox checkBox = getCheckBox(dataObj.name);
                    checkBox.setTag(dataObj);
                    setCheckChangeData(checkBox, position);
                    checkBoxParentLayout.addView(checkBox);
                }
            }
        }

        /**
         * Changing the source clears the current boxes at once and then requests the chosen
         * source: the last note is asked for with the section's title id, and demographics with an
         * empty id.
         */
        private RadioGroup.OnCheckedChangeListener radioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkBoxParentLayout.removeAllViews();
                switch (checkedId) {
                    case R.id.formLn:
                        getMedicalHistory(NoteUtil.NoteSectionTypes.PAST_MEDICAL_HISTORY_FROM_LAST_NOTE, dataList.get(position).section_title_id);
                        break;
                    case R.id.fromDemo:
                        getMedicalHistory(NoteUtil.NoteSectionTypes.PAST_MEDICAL_HISTORY_FROM_DEMO, "");
                        break;
                }
            }
        };
    }

    /**
     * Past-surgical-history row on the same layout as past medical history. It restores the
     * default text and the saved source the same way. It has no onClick override, so expanding
     * fetches nothing, and changing the source only clears the check-box area.
     */
    public class PastSurgicalHistoryViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText edtTextField;
        private LinearLayout checkBoxParentLayout;
        private RadioGroup mRadioGroup;
        private RadioButton fromDemoBtn;
        private RadioButton fromLnBtn;


        public PastSurgicalHistoryViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            edtTextField = itemView.findViewById(R.id.edPastMedicalNote);
            checkBoxParentLayout = itemView.findViewById(R.id.llCheckboxParent);
            this.mRadioGroup = itemView.findViewById(R.id.histRdBtnGrp);
            fromDemoBtn = itemView.findViewById(R.id.fromDemo);
            fromLnBtn = itemView.findViewById(R.id.formLn);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
            String defaultValue = dataList.get(position).default_value + "";
            edtTextField.setText(defaultValue);
            dataList.get(position).note_text = defaultValue;
            String fromVal = dataList.get(position).from + "";
            if (fromVal.isEmpty()) {
                fromDemoBtn.setChecked(false);
                fromLnBtn.setChecked(false);
            } else {
                if (fromVal.equalsIgnoreCase("demographics")) {
                    fromDemoBtn.setChecked(true);
                } else {
                    fromLnBtn.setChecked(true);
                }
            }
            this.mRadioGroup.setOnCheckedChangeListener(radioCheckedChangeListener);
            setFieldText(edtTextField, position);
        }

        private void getPastSurgicalHistory(String histFrom, String sectionTitleId) {
            mNotesService.getNoteSectionData(mSelectedPatient.pid, histFrom, "", sectionTitleId,
                    PastMedicationHistModel.getInstance(), new CallBack(this, "surgicalHistoryCallback"), true);
        }

        public void surgicalHistoryCallback(Object caller, Object model) {
        }

        private RadioGroup.OnCheckedChangeListener radioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkBoxParentLayout.removeAllViews();
            }
        };
    }

    /**
     * Social-history row: the constructor finds its text fields through AQuery id lookups, and
     * bind sets only the title and position.
     */
    public class SocialHistoryViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private Spinner coffeeSpinner, alcoholSpinner, drugsSpinner, tobaccoSpinner,
                ePatternsSpinner, hActivitiesSpinner, counselingSpinner;
        private EditText coffeeEt, alcoholEt, drugsEt, tobaccoEt, ePatternsEt, hActivitiesEt, counselingEt;

        public SocialHistoryViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            titleLayout.setTag(SocialHistoryViewHolder.class.getName());
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);

            AQuery aQuery = new AQuery(itemView);
            alcoholEt = aQuery.id(R.id.alcoholEt).getEditText();
            coffeeEt = aQuery.id(R.id.coffeeEt).getEditText();
            counselingEt = aQuery.id(R.id.counselingEt).getEditText();
            ePatternsEt = aQuery.id(R.id.ePatternsEt).getEditText();
            hActivitiesEt = aQuery.id(R.id.hActivitiesEt).getEditText();
            drugsEt = aQuery.id(R.id.drugsEt).getEditText();
            tobaccoEt = aQuery.id(R.id.tobaccoEt).getEditText();
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;
        }
    }

    /**
     * Family-history row with five labeled inputs built through Util.getFloatingLabelInput. Each
     * input's tag is the key under which its text is stored in the section's extra_data map.
     */
    public class FamilyHistoryViewHolder extends NoteRecyclerViewAdapter.MainViewHolder {
        private EditText etMother;
        private EditText etFather;
        private EditText etSiblings;
        private EditText etSpouse;
        private EditText etOffspring;

        public FamilyHistoryViewHolder(View itemView) {
            super(itemView);
            this.titleLayout = itemView.findViewById(R.id.titleLayout);
            this.titleLayout.setOnClickListener(this);
            titleLayout.setTag(FamilyHistoryViewHolder.class.getName());
            titleTv = itemView.findViewById(R.id.titleTv);
            expLayout = itemView.findViewById(R.id.expLayout);

            AQuery aQuery = new AQuery(itemView);
            etMother = Util.getFloatingLabelInput(aQuery, "Mother", R.id.etMother, 0, false);
            etMother.setTag("history_mother");
            etFather = Util.getFloatingLabelInput(aQuery, "Father", R.id.etFather, 0, false);
            etFather.setTag("history_father");
            etSiblings = Util.getFloatingLabelInput(aQuery, "Siblings", R.id.etSiblings, 0, false);
            etSiblings.setTag("history_siblings");
            etSpouse = Util.getFloatingLabelInput(aQuery, "Spouse", R.id.etSpouse, 0, false);
            etSpouse.setTag("history_spouse");
            etOffspring = Util.getFloatingLabelInput(aQuery, "Offspring", R.id.etOffspring, 0, false);
            etOffspring.setTag("history_offspring");
        }

        /**
         * One new map is shared by all five watchers added in this bind, so extra_data ends up as
         * a single map holding each field's latest non-empty text. For example, typing x in Father
         * and then y in Spouse gives history_father=x and history_spouse=y.
         */
        @Override
        public void bind(int position) {
            super.bind(position);
            this.position = position;

            HashMap<String, String> objectData = new HashMap<>();
            setFamilyHistoryTextWatcher(objectData, etMother, position);
            setFamilyHistoryTextWatcher(objectData, etFather, position);
            setFamilyHistoryTextWatcher(objectData, etSiblings, position);
            setFamilyHistoryTextWatcher(objectData, etSpouse, position);
            setFamilyHistoryTextWatcher(objectData, etOffspring, position);
        }

        /**
         * The parameter named etMother is whichever of the five fields is passed in; its tag is
         * the key. Empty text is skipped, so clearing a field keeps the last non-empty value in
         * the map.
         */
        private void setFamilyHistoryTextWatcher(final HashMap<String, String> objectData, final EditText etMother,
                                                 final int position) {
            etMother.addTextChangedListener(new InputTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        objectData.put(etMother.getTag().toString(), s.toString());
                        dataList.get(position).extra_data = objectData;
                    }
                }
            });
        }
    }

    /**
     * Caches a review row's two text views; stored as the row view's tag by getView.
     */
    private class ReviewListRowViewHolder {
        TextView review_TitleText;
        TextView option_Text;
    }

    /**
     * Padding values are in pixels. The box is checked before any listener exists, so this does
     * not record its tag; setCheckChangeData adds the tag explicitly instead.
     */
    private CheckBox getCheckBox(String text) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        box.setPadding(0, 10, 0, 10);
        box.setChecked(true);
        return box;
    }

    /**
     * The box's tag must already be set, because it is added to extraArrayData immediately to
     * match the box's initial checked state. After that, checking adds the tag and unchecking
     * removes the first equal element. For example: a new box A gives [A], unchecking gives [],
     * and checking again gives [A].
     */
    private void setCheckChangeData(CheckBox checkBox, final int position) {
        if (dataList.get(position).extraArrayData == null) {
            dataList.get(position).extraArrayData = new ArrayList<Object>();
        }
        dataList.get(position).extraArrayData.add(checkBox.getTag());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dataList.get(position).extraArrayData == null) {
                    dataList.get(position).extraArrayData = new ArrayList<Object>();
                }
                if (isChecked) {
                    dataList.get(position).extraArrayData.add(buttonView.getTag());
                } else {
                    dataList.get(position).extraArrayData.remove(buttonView.getTag());
                }
            }
        });
    }


    /**
     * enableSpView receives the newly selected adapter position; each implementing holder compares
     * it with its own position before acting.
     */
    public interface SpeechEnableListener {
        void enableSpView(int position);

        void disableSpView();
    }

    /**
     * Called after each title tap has expanded or collapsed the row, with the tapped holder's
     * stored position.
     */
    public interface OnNoteTitleClickListener {
        void onNoteTitleClick(int position);
    }

    /**
     * bindView receives a note field from a holder whose row has just been expanded, so the
     * implementation can attach speech input to it.
     */
    public interface AdapterBindView {

        void bindViewDisable(EditText... editText);

        void bindView(EditText editText);
    }

    /**
     * Returns the same list the holders have been writing into, so the caller sees note_text,
     * extra_data and extraArrayData exactly as the user left them.
     */
    public ArrayList<NoteTemplatesModel.Section> getDataList() {
        return dataList;
    }
}
