/*
 * Shows one clinical document for a patient: header cards for document, patient and encounter
 * fields, then a list of sections that is always expanded and cannot collapse. newInstance puts
 * the patient and the data into the arguments, and onCreate reads them back. onViewCreated then
 * fills the cards and calls populateData. populateData changes mCdaData.sections in place, giving
 * each section display rows (Titles) and an isEmpty flag. The adapter reads those sections
 * directly, so they must be prepared before it is attached.
 */
package fragments.CDA;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragments.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.CDA.CDAIntegration;
import models.Patient;

import org.json.JSONArray;
import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.Util;

public class CDAListItemViewFragment extends BaseFragment {
    /**
     * Argument key for the document data; the patient uses the literal key "patientPassingKey",
     * which onCreate must repeat exactly.
     */
    private static final String CDA_DATA_KEY = "CDADataListKey";

    private ExpandableListView mCDAListView;
    /**
     * Shared with CDAListAdapter, which reads sections, titles and isEmpty straight from this
     * object rather than from a copy.
     */
    private CDAIntegration.Data mCdaData;

    /**
     * Use this rather than the constructor: onCreate calls getArguments() without a null check, so
     * a fragment made without arguments fails there.
     */
    public static CDAListItemViewFragment newInstance(Patient selectedPatient, CDAIntegration.Data cdaData) {

        CDAListItemViewFragment fragment = new CDAListItemViewFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("patientPassingKey", selectedPatient);
        bundle.putSerializable(CDA_DATA_KEY, cdaData);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited from BaseFragment and is later passed to the action bar
        // title in onStart.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mCdaData = (CDAIntegration.Data) getArguments().getSerializable(CDA_DATA_KEY);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cda, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds lookups to this fragment's inflated view; setCDACardData and populateData both
        // depend on it, so it must be created first.
        mAQuery = new AQuery(getActivity(), view);

        mCDAListView = mAQuery.id(R.id.lvCDAView).getExpandableListView();

        // Cards are filled before the list so that the list's height update runs last.
        setCDACardData();

        populateData();

    }

    /**
     * Leaves the cards as the layout defines them when there is no data; otherwise documentInfo,
     * patient and encounter are dereferenced without null checks.
     */
    private void setCDACardData() {
        if (mCdaData != null) {

            // document information
            mAQuery.id(R.id.document_info_type).text(mCdaData.documentInfo.DocumentType);
            mAQuery.id(R.id.document_info_CustodianName).text(mCdaData.documentInfo.CustodianName);

            // patient information
            mAQuery.id(R.id.cda_patient_name).text(mCdaData.patient.FirstName + " " + mCdaData.patient.LastName);
            mAQuery.id(R.id.cda_patient_dob).text(DateTimeUtil.getFormattedDate("yyyymmdd", "MM/dd/yyyy", mCdaData.patient.DOB));
            // Joins address, postal code, city and state with ", " and puts the phone number on a
            // second line.
            mAQuery.id(R.id.cda_patient_address).text(mCdaData.patient.Address + ", " + mCdaData.patient.PostalCode + ", " + mCdaData.patient.City + ", " +
                    mCdaData.patient.State + "\n" + mCdaData.patient.PhoneNumber);

            // encounter
            boolean isEncountedEmpty = true;
            // The encounter card is hidden only when all three fields are empty; any one non-empty
            // field keeps it visible.
            if (!mCdaData.encounter.DATE_OF_SERVICE.isEmpty()) {
                isEncountedEmpty = false;
            }
            if (!mCdaData.encounter.CHEIF_COMPLAINT.isEmpty()) {
                isEncountedEmpty = false;
            }
            if (!mCdaData.encounter.PCP_NAME.isEmpty()) {
                isEncountedEmpty = false;
            }
            if(isEncountedEmpty) {
                mAQuery.id(R.id.card_encounter).gone();
            }

            // The texts are still set when the card is gone, so nothing here depends on the
            // visibility decision.
            mAQuery.id(R.id.cda_encounter_dateOfService).text(mCdaData.encounter.DATE_OF_SERVICE);
            mAQuery.id(R.id.cda_encounter_chiefComplaint).text(mCdaData.encounter.CHEIF_COMPLAINT);
            mAQuery.id(R.id.cda_encounter_pcpName).text(mCdaData.encounter.PCP_NAME);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set in onStart, so the title is applied again each time the fragment becomes visible.
        setActionBarTitle("CDA", mSelectedPatient, false);
    }

    // ______________________________________________________________________________________________________________
    // populate sections and list
    // ______________________________________________________________________________________________________________
    private void populateData() {

        // Without sections, the conversion is skipped, but the adapter below is still attached.
        if (mCdaData != null && mCdaData.sections != null && !mCdaData.sections.isEmpty()) {

            // Allowed section titles; a section whose title is not listed keeps no rows and is
            // shown hidden.
            ArrayList<String> keys = new ArrayList<>(Arrays.asList(CDAIntegration.SECTION_KEYS));

            for (CDAIntegration.Section section : mCdaData.sections) {
                //initialize
                section.titles = new ArrayList<>();
                // Every section is reset before any check, so a skipped section renders hidden
                // with zero children, and a second run rebuilds rows instead of appending to them.
                section.isEmpty = true;

                if (section.VALUES == null || section.VALUES.isEmpty()) {
                    continue;
                }
                // Concatenation turns a null title into the text "null", which the next check
                // rejects along with an empty title.
                String key = "";
                key += section.title;

                if (key.isEmpty() || key.equalsIgnoreCase("null"))
                    continue;

                // Requires an exact, case-sensitive match in SECTION_KEYS before any branch runs;
                // a listed title that matches no branch below stays empty.
                if (keys.contains(key) && keys.indexOf(key) != -1) {

                    // Branches are picked by a substring of the title, for example "Medications",
                    // "Vital Signs" or "Results"; each uses its own parser and row type.
                    if (key.equalsIgnoreCase("Medications") || key.contains("Medications")) {
                        section.titles = populateMedicationData(section.VALUES);

                        // A section becomes visible only if at least one row survived validation.
                        if (!section.titles.isEmpty())
                            section.isEmpty = false;

                    } else if (key.equalsIgnoreCase("Vital Sings") || key.contains("Vital Signs")) {
                        section.titles = populateVitalData(section.VALUES);

                        if (!section.titles.isEmpty())
                            section.isEmpty = false;

                    } else if (key.equalsIgnoreCase("Results") || key.contains("Results")) {
                        section.titles = populateLabData(section.VALUES);

                        if (!section.titles.isEmpty())
                            section.isEmpty = false;

                    }
                }
            }
        }

        // Created only after every section has its titles and isEmpty set, because the adapter
        // reads them directly.
        CDAListAdapter cdaListAdapter = new CDAListAdapter(getActivity());
        mCDAListView.setAdapter(cdaListAdapter);
        // Groups are expanded before the height update, so the update sees all child rows.
        expendAllGroups(cdaListAdapter);

        Util.updateListViewHeight(mCDAListView);

        mCDAListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes the click, so the expandable list never collapses a
                // group.
                return true;
            }
        });
    }

    /**
     * Turns raw lab values into rows of type 3: title, value and unit. A lab whose unit is null
     * produces "null" in title3 and is dropped by validateTitle.
     */
    private ArrayList<Titles> populateLabData(ArrayList<Object> values) {
        ArrayList<Titles> medicationTitlesArray = new ArrayList<>();

        // Converts VALUES to JSON text and then back through Gson, so whatever objects VALUES
        // holds become typed Labs objects with matching field names.
        JSONArray jArray = new JSONArray(values);
        Gson gson = new Gson();

        Type listLab = new TypeToken<List<CDAIntegration.Labs>>() {
        }.getType();
        List<CDAIntegration.Labs> labsList = gson.fromJson(jArray.toString(), listLab);
        if (labsList != null) {
            for (CDAIntegration.Labs lab : labsList) {
                Titles titles = new Titles();

                titles.title1 = "" + lab.title;
                titles.title2 = "" + lab.value;
                titles.title3 = "" + lab.unit;

                titles.type = 3;
                if (validateTitle(titles.title1) && validateTitle(titles.title2) && validateTitle(titles.title3))
                    medicationTitlesArray.add(titles);

            }
        }
        return medicationTitlesArray;
    }

    /**
     * Same round trip as the lab parser, but into Vital objects, giving rows of type 2; for
     * example "Pulse", "72", "bpm".
     */
    private ArrayList<Titles> populateVitalData(ArrayList<Object> values) {
        ArrayList<Titles> medicationTitlesArray = new ArrayList<>();

        JSONArray jArray = new JSONArray(values);
        Gson gson = new Gson();

        Type listVital = new TypeToken<List<CDAIntegration.Vital>>() {
        }.getType();
        List<CDAIntegration.Vital> vitalsList = gson.fromJson(jArray.toString(), listVital);
        if (vitalsList != null) {
            for (CDAIntegration.Vital vital : vitalsList) {
                Titles titles = new Titles();

                titles.title1 = "" + vital.title;
                titles.title2 = "" + vital.value;
                titles.title3 = "" + vital.unit;

                titles.type = 2;
                if (validateTitle(titles.title1) && validateTitle(titles.title2) && validateTitle(titles.title3))
                    medicationTitlesArray.add(titles);

            }
        }
        return medicationTitlesArray;
    }

    /**
     * Trims, then rejects empty text and "null" in any case; for example " NULL " gives false and
     * "72" gives true.
     */
    private boolean validateTitle(String title) {
        title = title.trim();
        if (title.isEmpty() || title.equalsIgnoreCase("null"))
            return false;

        return true;
    }

    /**
     * Builds rows of type 1 from medications. title2 is dose and route joined by a space, for
     * example "10 mg oral". title3 always contains " \n By ", so the title3 check never rejects a
     * row.
     */
    private ArrayList<Titles> populateMedicationData(ArrayList<Object> values) {
        ArrayList<Titles> medicationTitlesArray = new ArrayList<>();

        JSONArray jArray = new JSONArray(values);
        Gson gson = new Gson();

        Type listMedication = new TypeToken<List<CDAIntegration.Medication>>() {
        }.getType();
        List<CDAIntegration.Medication> medicationList = gson.fromJson(jArray.toString(), listMedication);
        if (medicationList != null) {
            for (CDAIntegration.Medication medication : medicationList) {
                Titles titles = new Titles();

                titles.title1 = "" + medication.name;
                titles.title2 = "" + medication.dose_qty + " " + medication.route;
                titles.title3 = "" + medication.frequency + " \n By " + medication.provider_name;

                titles.type = 1;
                if (validateTitle(titles.title1) && validateTitle(titles.title2) && validateTitle(titles.title3))
                    medicationTitlesArray.add(titles);

            }
        }
        return medicationTitlesArray;
    }


    // ______________________________________________________________________________________________________________
    // expend all groups
    // ______________________________________________________________________________________________________________
    private void expendAllGroups(CDAListAdapter listAdapter) {

        // A null adapter leaves every group collapsed.
        if (listAdapter == null)
            return;

        // Expands each group by position, from 0 up to getGroupCount() - 1, including hidden
        // groups.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            mCDAListView.expandGroup(i);
        }
    }

    // ______________________________________________________________________________________________________________
    // holders
    // ______________________________________________________________________________________________________________
    private class GroupViewHolder {
        /**
         * Cached title view for a recycled group row.
         */
        TextView tvTitle;
    }

    private class CDAHolder {
        /**
         * tvTitle3 and tvTitle4 are hidden for every row type that getChildView handles.
         */
        TextView tvTitle1, tvTitle2, tvTitle3, tvTitle4;
    }

    // ______________________________________________________________________________________________________________
    // adapter
    // ______________________________________________________________________________________________________________
    private class CDAListAdapter extends BaseExpandableListAdapter {
        /**
         * Inner class, so it reads the enclosing fragment's mCdaData on every call instead of
         * keeping its own list.
         */
        Context mContext;
        LayoutInflater mLayoutInflater;

        /**
         * The inflater is taken from the context given here, which the fragment passes as its
         * activity.
         */
        public CDAListAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            // Counts all sections, including empty ones; getGroupView hides those instead of the
            // count skipping them.
            return CDAListItemViewFragment.this.mCdaData.sections.size();
        }

        @Override
        public CDAIntegration.Section getGroup(int i) {
            return CDAListItemViewFragment.this.mCdaData.sections.get(i);
        }

        @Override
        public long getGroupId(int i) {
            // Position is the ID; the sections list is not reordered after it is attached.
            return i;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

            CDAIntegration.Section section = getGroup(groupPosition);

            View view;
            GroupViewHolder holder;
            // A recycled view already carries its holder in its tag; a new one gets its holder
            // attached here.
            if (convertView == null) {
                holder = new GroupViewHolder();
                view = mLayoutInflater.inflate(R.layout.ccm_group_item, null, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GroupViewHolder) view.getTag();
            }

            // Empty sections stay in the list but are set GONE, so group positions keep matching
            // indexes in mCdaData.sections.
            if (!section.isEmpty) {
                view.setVisibility(View.VISIBLE);
                holder.tvTitle.setText(section.title);
                holder.tvTitle.setVisibility(View.VISIBLE);

            } else {
                holder.tvTitle.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A section whose titles list is null reports zero children.
            return CDAListItemViewFragment.this.mCdaData.sections.get(groupPosition).titles != null ? CDAListItemViewFragment.this.mCdaData.sections.get(groupPosition).titles.size() : 0;
        }

        @Override
        public Titles getChild(int groupPosition, int childPosition) {
            return CDAListItemViewFragment.this.mCdaData.sections.get(groupPosition).titles.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
            View view;

            CDAHolder holder;
            if (convertView == null) {
                holder = new CDAHolder();
                view = mLayoutInflater.inflate(R.layout.cda_value_item, null, false);
                holder.tvTitle1 = (TextView) view.findViewById(R.id.tvTitle1);
                holder.tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
                holder.tvTitle3 = (TextView) view.findViewById(R.id.tvTitle3);
                holder.tvTitle4 = (TextView) view.findViewById(R.id.tvTitle4);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CDAHolder) view.getTag();
            }

            Titles titles = getChild(groupPosition, childPosition);

            // All three types render alike: title1 on the first line, then title2 and title3
            // joined by a space, for example "72 bpm".
            if (titles.type == 1) {
                holder.tvTitle1.setText(titles.title1);
                holder.tvTitle2.setText(titles.title2 + " " + titles.title3);

                holder.tvTitle3.setVisibility(View.GONE);
                holder.tvTitle4.setVisibility(View.GONE);

            } else if (titles.type == 2) {
                holder.tvTitle1.setText(titles.title1);
                holder.tvTitle2.setText(titles.title2 + " " + titles.title3);

                holder.tvTitle3.setVisibility(View.GONE);
                holder.tvTitle4.setVisibility(View.GONE);


            } else if (titles.type == 3) {
                holder.tvTitle1.setText(titles.title1);
                holder.tvTitle2.setText(titles.title2 + " " + titles.title3);

                holder.tvTitle3.setVisibility(View.GONE);
                holder.tvTitle4.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report as selectable.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Declared stable because IDs are positions in a list that is not reordered.
            return true;
        }


    }

}
