/*
 * Shows the selected patient's self-assessment sections as an expandable list and opens a question
 * screen for the one tapped. onCreate reads the navigation direction from the arguments.
 * onViewCreated wires the floating button and starts the section request.
 * selfAssessmentSectionsCallback stores the reply in the AssessmentSectionModel singleton and
 * builds the adapter from its sectionList. Tapping a group with no subsections, or any subsection,
 * clears the questionnaire singleton and replaces this fragment with QuestionLevelOneFragment,
 * passing the slug, the saved and reviewed flags and the same direction.
 */
package fragments.AWV.patientSelfAssessment;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.AWV.AWVUtil;
import fragments.AWV.patientSelfAssessment.models.AssessmentQuestionnaireModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentSectionModel;
import fragments.AWV.patientSelfAssessment.models.AssessmentSectionModel.SectionData;
import fragments.AWV.services.PatientAssessmentService;
import fragments.CCM.CCMWizardBaseFragment;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.GlobalMenuUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class AssessmentSectionListFragment extends CCMWizardBaseFragment {

    private PatientAssessmentService mPatientAssessmentService;
    /**
     * Stays empty when there are no arguments; otherwise onCreate overwrites it with whatever
     * newInstance stored.
     */
    private String mNavigationDirection = "";
    private ExpandableListView awvQuestionnaireLV;
    private AssessmentSectionListAdapter mAssessmentSectionListAdapter;

    //Click Listeners
    ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            SectionData sectionData = mAssessmentSectionListAdapter.getGroup(groupPosition);
            // A group with subsections only expands or collapses; a leaf group, with a null or
            // empty subSectionList, opens its questionnaire directly.
            if (sectionData.subSectionList == null || sectionData.subSectionList.isEmpty()) {
                //start questionnaire for sectionData
                AssessmentQuestionnaireModel.getInstance().onClearData();
                // Clearing the questionnaire singleton first means the next getInstance builds a
                // fresh model instead of returning the one from a previously opened section.
                BaseActivity.replaceFragmentByTag(getActivity(),
                        QuestionLevelOneFragment.newInstance(sectionData.slug,
                                sectionData.isSaved, sectionData.providerReviewed, mNavigationDirection));
            }
            // Returning false lets the list run its own expand and collapse on every group tap,
            // leaf groups included.
            return false;
        }
    };

    ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            SectionData sectionData = mAssessmentSectionListAdapter.getChild(groupPosition, childPosition);
            //start questionnaire for sectionData
            AssessmentQuestionnaireModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(),
                    QuestionLevelOneFragment.newInstance(sectionData.slug, sectionData.isSaved,
                            sectionData.providerReviewed, mNavigationDirection));
            // Returning true marks the child click as handled.
            return true;
        }
    };
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            // Looks up by flat position in the top-level sectionList, with no subsection handling.
            SectionData sectionData = AssessmentSectionModel.getInstance().response.sectionList.get(position);
            //start questionnaire for sectionData
            AssessmentQuestionnaireModel.getInstance().onClearData();
            BaseActivity.replaceFragmentByTag(getActivity(),
                    QuestionLevelOneFragment.newInstance(sectionData.slug, sectionData.isSaved,
                            sectionData.providerReviewed, mNavigationDirection));
        }
    };

    public static AssessmentSectionListFragment newInstance(String direction) {

        AssessmentSectionListFragment mAssessmentSectionListFragment = new AssessmentSectionListFragment();
        Bundle mArgs = new Bundle();
        // onCreate reads the direction back from the arguments under this same key.
        mArgs.putString(CCMUtils.DIRECTION_KEY, direction);
        mAssessmentSectionListFragment.setArguments(mArgs);
        return mAssessmentSectionListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPatientAssessmentService = new PatientAssessmentService(getActivity());
        // mSelectedPatient is inherited; it is captured here for the floating button handler and
        // the visibility check in onViewCreated.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(CCMUtils.DIRECTION_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assessment_sections, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        awvQuestionnaireLV = ((AQuery) mAQuery.id(R.id.lvSectionList)).getExpandableListView();
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).clicked(v -> {
            // Falls back to an empty patient id when no patient is selected.
            String patientId = "";
            if (mSelectedPatient != null) {
                patientId = TextUtils.getValidText(mSelectedPatient.pid);
            }
            AWVUtil.getInstance().showDialogForPatientEmailInput
                    (getActivity(), patientId, null);
        });
        // The add button is hidden in the care-plan flow and for inactive patients, and shown
        // otherwise.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN)) {
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        } else if (!mSelectedPatient.isActive) {
            //hide button for inactive patient
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();
        }
        //Start with api call
        getSelfAssessmentSections();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the care-plan and global-menu flows set the sub-title; onDestroyView hides it
        // again.
        if (mNavigationDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN) ||
                GlobalMenuUtil.isFromGlobalMenu(mNavigationDirection)) {
            setTitleBarBelowText("Patient Self Assessment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    private void getSelfAssessmentSections() {
        // The encounter id is derived from the direction, and the patient id is read from AppData
        // again. The handler method is named by a string, so selfAssessmentSectionsCallback must
        // keep this exact name.
        mPatientAssessmentService.getSelfAssessmentSections(
                SelfAssessmentUtil.getEncounterId(mNavigationDirection), AppData.getInstance().
                        getSelectedPatient().pid, new CallBack(this, "selfAssessmentSectionsCallback"), true);
    }

    public void selfAssessmentSectionsCallback(Object caller, Object object) {
        // The reply is installed as the shared section model before it is checked, so an error
        // reply also replaces what was stored.
        AssessmentSectionModel.getInstance().setList((AssessmentSectionModel) object);
        // Appending "" turns a null code into the text "null", which fails the "0" test and shows
        // the empty text. A code of "0" and a passing isValidData are both needed before the list
        // is built.
        if ((AssessmentSectionModel.getInstance().response.code + "").equalsIgnoreCase("0") &&
                AssessmentSectionModel.getInstance().isValidData()) {
            setListViewAdapter();
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No data found");
        }
    }

    private void setListViewAdapter() {
        // Rebuilt on each successful reply from the current model's sectionList; a later setList
        // does not change the rows until this runs again.
        mAssessmentSectionListAdapter = null;
        mAssessmentSectionListAdapter = new AssessmentSectionListAdapter(AssessmentSectionModel.
                getInstance().response.sectionList);
        awvQuestionnaireLV.setAdapter(mAssessmentSectionListAdapter);
        // Listeners are attached only here, so taps do nothing until a valid reply has arrived.
        awvQuestionnaireLV.setOnGroupClickListener(groupClickListener);
        awvQuestionnaireLV.setOnChildClickListener(childClickListener);
    }

    @Override
    public VerificationError verifyStep() {
        //handle or inflate verification logic here
        return null;
    }

    /**
     * Groups are top-level sections and children are entries of their subSectionList. Ids are
     * plain positions and hasStableIds is false, so ids don't follow items when the data changes.
     */
    private class AssessmentSectionListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater mInflater;
        private ArrayList<SectionData> dataList;

        AssessmentSectionListAdapter(ArrayList<SectionData> sectionDataList) {
            dataList = sectionDataList;
            mInflater = LayoutUtil.getLayoutInflater(getActivity());
        }

        @Override
        public int getGroupCount() {
            return dataList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return dataList.get(groupPosition).subSectionList.size();
        }

        @Override
        public SectionData getGroup(int groupPosition) {
            return dataList.get(groupPosition);
        }

        @Override
        public SectionData getChild(int groupPosition, int childPosition) {
            return dataList.get(groupPosition).subSectionList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            ListRowViewHolder holder;
            // New rows store their holder as the view tag; recycled rows read it back instead of
            // calling findViewById again.
            if (convertView == null) {
                holder = new ListRowViewHolder();
                convertView = mInflater.inflate(R.layout.assessment_section_list_item, parent, false);
                holder.titleTv = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.imgSaved = (ImageView) convertView.findViewById(R.id.savedImg);
                convertView.setTag(holder);
            } else {
                holder = (ListRowViewHolder) convertView.getTag();
            }
            SectionData sectionData = getGroup(groupPosition);
            holder.titleTv.setText(sectionData.title);
            // Reset to invisible first so a recycled row doesn't keep the saved mark of the
            // section it showed before.
            holder.imgSaved.setVisibility(View.INVISIBLE);
            if (sectionData.isSaved) {
                holder.imgSaved.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ListRowViewHolder holder;
            if (convertView == null) {
                holder = new ListRowViewHolder();
                convertView = mInflater.inflate(R.layout.assessment_section_list_item, parent, false);
                holder.titleTv = (TextView) convertView.findViewById(R.id.tvTitle);
                // Padding is set only when a child row is inflated; recycled child rows already
                // carry it.
                holder.titleTv.setPadding(10, 0, 0, 0);
                holder.imgSaved = (ImageView) convertView.findViewById(R.id.savedImg);
                convertView.setTag(holder);
            } else {
                holder = (ListRowViewHolder) convertView.getTag();
            }
            SectionData sectionData = getChild(groupPosition, childPosition);
            // Children reuse the group layout and are set apart only by this dash prefix and the
            // extra padding.
            holder.titleTv.setText("- " + sectionData.title);
            holder.imgSaved.setVisibility(View.INVISIBLE);
            if (sectionData.isSaved) {
                holder.imgSaved.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Returning true lets child taps reach childClickListener.
            return true;
        }
    }

    private class ListRowViewHolder {
        TextView titleTv;
        ImageView imgSaved;
    }

}
