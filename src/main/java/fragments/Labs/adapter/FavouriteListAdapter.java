/*
 * Shows favourite lab tests, or radiology procedures when the radiology flag is set, as
 * sticky-header grid sections: one per group with a select-all checkbox, and one checkable row per
 * test. The constructor first marks as checked each test whose code already appears in the shared
 * singleton selection, which is AddRadiologyDataModel for radiology and AddLabOrderDataModel for
 * labs. Binding a row keeps mCloneArrayList in step with that test's isChecked flag. Checkbox
 * clicks flip the flags, record unchecked codes in codeArray and request a rebind. Callers read
 * the outcome through getSelectedChild, getUnselected and getSelectedParentArray, and can strip
 * codes from the singleton with getDataCheckTestList.
 */
package fragments.Labs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.Interventions.radiology.AddRadiologyDataModel;
import fragments.CCM.Interventions.radiology.SearchRadiology;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;

import models.Labs.AddLabOrderDataModel;
import models.Labs.LabObservation;
import models.Labs.models.EntityData;
import models.Labs.models.LabTestFavDataModel;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class FavouriteListAdapter extends StickyHeaderGridAdapter {
    /**
     * This is the caller's own section list, stored without copying. The isChecked and
     * isCheckedAll flags are written straight into its elements, so the caller sees every change.
     */
    private final ArrayList<LabTestFavDataModel.RecentLabTest> mData;
    private final String mNavigationDirection;
    /**
     * Holds the tests counted as selected. It is filled and trimmed while rows are bound, not
     * inside click handlers, so its contents follow the rows that have been bound.
     */
    private final ArrayList<EntityData> mCloneArrayList = new ArrayList<>();
    /**
     * When true, the radiology fields (codes, desciption) and the radiology singleton are used.
     * When false, the lab fields (code, shortDescription) and the lab singleton are used.
     */
    private final boolean forRad;
    /**
     * Holds the codes the user has unchecked, compared ignoring case; getUnselected returns it.
     */
    private final ArrayList<String> codeArray = new ArrayList<>();

    public FavouriteListAdapter(String navigationDirection, FragmentActivity fragmentActivity,
                                ArrayList<LabTestFavDataModel.RecentLabTest> mParentArray, boolean isForRad) {
        this.mData = mParentArray;
        this.mNavigationDirection = navigationDirection;
        this.forRad = isForRad;
        // Runs before any binding, so tests that are already selected show as checked on first
        // display.
        getDataCheckAdded(mParentArray,isForRad);

    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int sectionType) {
        final View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_group_item, parent, false);
        return new SectionHolder(headerView);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int headerSection) {
        final SectionHolder sectionHolder = (SectionHolder) viewHolder;
        // Binds nothing while the section list is empty or invalid.
        if (ListUtil.isValidList(mData)) {
            LabTestFavDataModel.RecentLabTest sectionModel = mData.get(headerSection);
            sectionHolder.tvSectionTitle.setText(sectionModel.name);
            // Resets the checkbox first because header views are recycled; a reused view would
            // otherwise keep the previous section's tick.
            sectionHolder.itemCheckBox.setChecked(false);
            if(forRad){
                if(sectionModel.isCheckedAll){
                    sectionHolder.itemCheckBox.setChecked(sectionModel.isCheckedAll);
                }
                // Radiology select-all pushes the header's new state into every test of the
                // section, keyed by the codes field.
                sectionHolder.itemCheckBox.setOnClickListener(v -> {
                    boolean check = sectionHolder.itemCheckBox.isChecked();
                    sectionModel.isCheckedAll = check;
                    // Checking all takes each test's code out of codeArray, since it is no longer
                    // unselected; ArrayList.remove drops only the first matching entry.
                    if (check) {
                        for (Object obj : sectionModel.tests) {

                            if (obj instanceof EntityData) {
                                EntityData drugModel = (EntityData) obj;
                                drugModel.isChecked = check;
                                if(getCommonForCode(drugModel.codes)){
                                    codeArray.remove(drugModel.codes);
                                }
                            }
                        }
                    } else {
                        // Unchecking all records each code in codeArray once, skipping codes
                        // already present ignoring case.
                        for (Object obj : sectionModel.tests) {
                            if (obj instanceof EntityData) {
                                EntityData drugModel = (EntityData) obj;
                                drugModel.isChecked = check;
                                if(getCommonForCode(drugModel.codes)){
                                }else {
                                    codeArray.add(drugModel.codes);
                                }
                            }
                        }
                    }

                    // Rebinds everything so item rows show the new isChecked values and
                    // mCloneArrayList is updated through onBindItemViewHolder.
                    notifyDataSetChanged();
                });
            }else {
                if(sectionModel.isCheckedAll){
                    sectionHolder.itemCheckBox.setChecked(sectionModel.isCheckedAll);
                }
                // Uses the same select-all logic as the radiology branch, keyed by the lab code
                // field instead.
                sectionHolder.itemCheckBox.setOnClickListener(v -> {
                    boolean check = sectionHolder.itemCheckBox.isChecked();
                    sectionModel.isCheckedAll = check;
                    if (check) {
                        for (Object obj : sectionModel.tests) {

                            if (obj instanceof EntityData) {
                                EntityData drugModel = (EntityData) obj;
                                drugModel.isChecked = check;
                                if(getCommonForCode(drugModel.code)){
                                    codeArray.remove(drugModel.code);
                                }
                            }
                        }
                    } else {
                        for (Object obj : sectionModel.tests) {
                            if (obj instanceof EntityData) {
                                EntityData drugModel = (EntityData) obj;
                                drugModel.isChecked = check;
                                if(getCommonForCode(drugModel.code)){

                                }else {
                                    codeArray.add(drugModel.code);
                                }
                            }
                        }
                    }

                    notifyDataSetChanged();
                });
            }

        }
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lab_test_list_item, parent, false);
        return new FavouriteItemHolder(itemView);

    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int itemPosition) {
        final FavouriteItemHolder itemViewHolder = (FavouriteItemHolder) viewHolder;

        if (ListUtil.isValidList(mData)) {

            LabTestFavDataModel.RecentLabTest sectionResponse = mData.get(section);
            // Skips sections whose test list is empty or invalid.
            if (ListUtil.isValidList(sectionResponse.tests)) {

                if (forRad) {
                    // The row text is the code, a dash with surrounding spaces, then the
                    // description, for example "C1 -  text".
                    itemViewHolder.tvDrugName.setText(sectionResponse.tests.get(itemPosition).codes+" -  " +
                            sectionResponse.tests.get(itemPosition).desciption);
                    itemViewHolder.chkSelectMedication.setChecked(sectionResponse.tests.get(itemPosition).isChecked);
                    // A checked row is added to the selection unless an entry with the same code
                    // is already there, so rebinding the same row does not duplicate it.
                    if (sectionResponse.tests.get(itemPosition).isChecked) {

                        if(getOneTimeAdd(sectionResponse.tests.get(itemPosition).codes,true)){
                            //do nothing
                        }else {
                            mCloneArrayList.add(sectionResponse.tests.get(itemPosition));
                        }

                        // getDataCommon checks the whole list, not just this row. If any entry in
                        // mCloneArrayList shares a code with the singleton's selected procedures,
                        // this row's object is taken back out.
                        if(getDataCommon(true)){
                            mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                        }

                    } else {
                        // An unchecked row leaves the selection; ArrayList.remove matches by
                        // equals and does nothing when the object is absent.
                        mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                    }
                    // The handler changes only the model, then asks for this section to be
                    // refreshed, so the row, the header tick and mCloneArrayList follow on rebind.
                    itemViewHolder.chkSelectMedication.setOnClickListener(view -> {
                        if (itemViewHolder.chkSelectMedication.isChecked()) {
                            sectionResponse.tests.get(itemPosition).isChecked = true;
                            // Recomputes the section's select-all flag, which ends true only when
                            // every test in the section is checked.
                            checkChildUsingValues("true",sectionResponse);
                            if(getDataCommon(true)){
                                mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                            }
                        } else {
                            sectionResponse.tests.get(itemPosition).isChecked = false;
                            checkChildUsingValues("true",sectionResponse);
                            // Records the code as unselected so getUnselected reports it.
                            codeArray.add(sectionResponse.tests.get(itemPosition).codes);
                            mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                            if(getCommonForCode(sectionResponse.tests.get(itemPosition).codes)){
                                //do nothing
                            }else {
                                codeArray.add(sectionResponse.tests.get(itemPosition).codes);
                            }
                        }

                        notifySectionDataSetChanged(section);

                    });

                } else {

                    // Lab rows show code and shortDescription; otherwise the flow matches the
                    // radiology branch above.
                    itemViewHolder.tvDrugName.setText(sectionResponse.tests.get(itemPosition).code +" -  " +
                            sectionResponse.tests.get(itemPosition).shortDescription);
                    itemViewHolder.chkSelectMedication.setChecked(sectionResponse.tests.get(itemPosition).isChecked);
                    if (sectionResponse.tests.get(itemPosition).isChecked) {

                        if(getOneTimeAdd(sectionResponse.tests.get(itemPosition).code,false)){
                            //do nothing
                        }else {
                            mCloneArrayList.add(sectionResponse.tests.get(itemPosition));
                        }

                        if(getDataCommon(false)){
                            mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                        }

                    } else {
                        mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                    }

                    // Lab click handling uses the code field and passes false to getDataCommon.
                    itemViewHolder.chkSelectMedication.setOnClickListener(view -> {
                        if (itemViewHolder.chkSelectMedication.isChecked()) {
                            sectionResponse.tests.get(itemPosition).isChecked = true;
                            checkChildUsingValues("true",sectionResponse);
                            if(getDataCommon(false)){
                                mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                            }
                        } else {
                            sectionResponse.tests.get(itemPosition).isChecked = false;
                            checkChildUsingValues("true",sectionResponse);
                            codeArray.add(sectionResponse.tests.get(itemPosition).code);
                            mCloneArrayList.remove(sectionResponse.tests.get(itemPosition));
                            if(getCommonForCode(sectionResponse.tests.get(itemPosition).code)){
                                //do nothing
                            }else {
                                codeArray.add(sectionResponse.tests.get(itemPosition).code);
                            }
                        }
                        notifySectionDataSetChanged(section);
                    });
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so later binds keep changing what the caller
     * holds.
     */
    public ArrayList<EntityData> getSelectedChild() {
        return mCloneArrayList;
    }

    /**
     * Returns the same list given to the constructor, now carrying the updated check flags.
     */
    public ArrayList<LabTestFavDataModel.RecentLabTest> getSelectedParentArray() {
        return mData;
    }

    public ArrayList<String> getUnselected(){
        return codeArray;
    }

    /**
     * Returns true at the first pair of a singleton-selected entry and an mCloneArrayList entry
     * whose codes match ignoring case. It returns false when the singleton list is invalid or
     * nothing matches. For example, a selected "ab1" against a listed "AB1" gives true.
     */
    public boolean getDataCommon(boolean rad){
        if(rad){
            if(ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)){
                for(SearchRadiology l: AddRadiologyDataModel.getInstance().selectedProcedures){
                    for (EntityData e :mCloneArrayList){
                        if(l.codes.equalsIgnoreCase(e.codes)){
                            return true;
                        }
                    }
                }
            }
        }else {

            // The lab branch compares LabObservation.code with EntityData.code.
            if(ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)){

                for(LabObservation labObservation: AddLabOrderDataModel.getInstance().selectedTests){

                    for (EntityData e :mCloneArrayList){
                        if(labObservation.code.equalsIgnoreCase(e.code)){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Tests membership in codeArray ignoring case. It is false for an empty list, and also for a
     * null code, since equalsIgnoreCase(null) returns false.
     */
    public boolean getCommonForCode(String code){

        if(ListUtil.isValidArrayList(codeArray)){
            for(int i =0; i< codeArray.size();i++){
                if(codeArray.get(i).equalsIgnoreCase(code)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tells whether mCloneArrayList already holds a test with this code, ignoring case. It
     * compares the codes field for radiology and code for labs, and row binding uses it to avoid
     * adding a row twice.
     */
    public boolean getOneTimeAdd(String code,boolean rad){
        if(ListUtil.isValidList(mCloneArrayList)){

                for(EntityData e : mCloneArrayList){
                    if(rad){
                        if(code.equalsIgnoreCase(e.codes)){
                            return true;
                        }
                    }else {
                        if(code.equalsIgnoreCase(e.code)){
                            return true;
                        }
                    }

                }

        }
        return false;
    }

    /**
     * Delegates to EncounterUtil with the navigation direction given at construction.
     */
    public boolean isFromProNote() {
        return EncounterUtil.isFromProviderNote(mNavigationDirection);
    }

    /**
     * Header holder with the section title and the select-all checkbox, looked up once per
     * inflated view.
     */
    private static class SectionHolder extends HeaderViewHolder {
        TextView tvSectionTitle;
        CheckBox itemCheckBox;
        SectionHolder(View itemView) {
            super(itemView);
            itemCheckBox = itemView.findViewById(R.id.item_checkBox);
            tvSectionTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    /**
     * Row holder; the views are found once per inflated row, and rebinding only updates their
     * contents.
     */
    private static class FavouriteItemHolder extends ItemViewHolder {
        TextView tvDispense, tvDrugName; CheckBox chkSelectMedication;
        FavouriteItemHolder(View itemView) {
            super(itemView);
            tvDispense = ListItemUtil.getTV(itemView, R.id.tvDispense);
            tvDrugName = ListItemUtil.getTV(itemView, R.id.tvDisplayName);
            chkSelectMedication = itemView.findViewById(R.id.chk_medication);
        }
    }

    /**
     * Marks as checked every test in every section whose code matches a singleton-selected entry,
     * ignoring case. It only ever sets flags to true and never clears them. The work grows as
     * selected entries times sections times tests.
     */
    public void getDataCheckAdded(ArrayList<LabTestFavDataModel.RecentLabTest> mParentArray,boolean rad ){
        if(rad){
            if(ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)){
                for(SearchRadiology l: AddRadiologyDataModel.getInstance().selectedProcedures){
                    for(LabTestFavDataModel.RecentLabTest l1: mParentArray){
                        for (EntityData e :l1.tests){
                            if(l.codes.equalsIgnoreCase(e.codes)){
                                e.isChecked = true;
                            }

                        }
                    }

                }
            }
        }else {

            // The lab branch matches LabObservation.code against each test's code field.
            if(ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)){

                for(LabObservation labObservation: AddLabOrderDataModel.getInstance().selectedTests){

                    for(LabTestFavDataModel.RecentLabTest l1: mParentArray){
                        for (EntityData e :l1.tests){
                            if(labObservation.code.equalsIgnoreCase(e.code)){
                                e.isChecked = true;
                            }

                        }
                    }
                }
            }
        }


    }

    /**
     * Walks every section and sets isCheckedAll from its tests: true while each test's isChecked
     * text equals val ignoring case, and false with an early stop at the first mismatch. The
     * result belongs to the last section holding tests, because an empty section changes neither
     * isEqual nor its own flag. For example, val "true" with tests [true, false] gives false.
     */
    private boolean checkAllChildValues(String val ,ArrayList<LabTestFavDataModel.RecentLabTest> sectionResponse){
        boolean isEqual = false;
        for(LabTestFavDataModel.RecentLabTest labObservation: sectionResponse){
            for (EntityData e :labObservation.tests){
                // String.valueOf of a boolean yields "true" or "false", so val must be one of
                // those words to ever match.
                if(val.equalsIgnoreCase(String.valueOf(e.isChecked))){
                    labObservation.isCheckedAll = true;
                    isEqual = true;
                }else {
                    isEqual = false;
                    labObservation.isCheckedAll = false;
                    break;
                }
            }
        }

        return isEqual;
    }

    /**
     * Single-section form. With val "true", isCheckedAll ends true only when every test is
     * checked; a section with no tests keeps its previous flag.
     */
    private void checkChildUsingValues(String val ,LabTestFavDataModel.RecentLabTest sectionResponse){
            for (EntityData e :sectionResponse.tests){
                if(val.equalsIgnoreCase(String.valueOf(e.isChecked))){
                    sectionResponse.isCheckedAll = true;
                }else {
                    sectionResponse.isCheckedAll = false;
                    break;
                }
        }
    }
    /**
     * For each code in the given list, removes from the singleton selection the first entry whose
     * code matches ignoring case; further entries with the same code stay.
     */
    public void getDataCheckTestList(ArrayList<String> mParentArray,boolean rad ){
        if(rad){
            if(ListUtil.isValidArrayList(AddRadiologyDataModel.getInstance().selectedProcedures)){

                if(ListUtil.isValidArrayList(mParentArray)){

                    for(int i =0 ;i< mParentArray.size(); i++){
                        boolean isChanged = false;
                        for(SearchRadiology l: AddRadiologyDataModel.getInstance().selectedProcedures){
                            if (l.codes.equalsIgnoreCase(mParentArray.get(i))){
                                isChanged = true;
                            }
                            if(isChanged){
                                // Breaking immediately after remove stops the for-each from going
                                // on over a list it has just changed, which would throw
                                // ConcurrentModificationException.
                                AddRadiologyDataModel.getInstance().selectedProcedures.remove(l);
                                break;

                            }
                        }
                    }
                }

            }
        }else {

            // The lab branch does the same removal against AddLabOrderDataModel's selected tests,
            // keyed by code.
            if(ListUtil.isValidArrayList(AddLabOrderDataModel.getInstance().selectedTests)){

                if(ListUtil.isValidArrayList(mParentArray)){

                    for(int i =0 ;i< mParentArray.size(); i++){
                        boolean isChanged = false;
                        for(LabObservation labObservation: AddLabOrderDataModel.getInstance().selectedTests){
                            if (labObservation.code.equalsIgnoreCase(mParentArray.get(i))){
                                isChanged = true;
                            }
                            if(isChanged){
                                // As in the radiology branch, the break that follows keeps
                                // iteration from continuing over the modified list.
                                AddLabOrderDataModel.getInstance().selectedTests.remove(labObservation);
                                break;
                            }
                        }


                    }
                }

            }
        }
    }

    public void setOnMedCheckedListener(OnItemSelectListener listener) {

    }

    @Override
    public int getSectionCount() {
        // The section count is the number of groups in mData.
        return ListUtil.getListCount(mData);
    }

    @Override
    public int getSectionItemCount(int section) {
        // A section index out of range reports zero items instead of reaching into mData.
        return section < getSectionCount() ? ListUtil.getListCount(mData.get(section).tests) : 0;
    }

    @Override
    public boolean isSectionHeaderSticky(int section) {
        // Every section header stays pinned at the top while its items scroll.
        return true;
    }


}
