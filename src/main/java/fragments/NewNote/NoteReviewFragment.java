/*
 * Sends the edited note sections for review, shows the server's review result, and signs the note
 * for the selected patient. The section list arrives through the arguments. onViewCreated posts it
 * as JSON with the patient id, and noteReviewCallback stores the reply in the NoteReviewModel
 * singleton and binds NotePreviewAdapter to its data. Signing builds JSON from that stored review
 * data, not from the original sections, so it relies on the review call having filled the
 * singleton. A successful sign locks Pend and Sign, enables Process Note, adds a title-bar button
 * that opens ProcessNoteFragment, and saves the signed flag in prefs. The buttons are set from
 * that flag on every view creation.
 */
package fragments.NewNote;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.BaseFragment;
import fragments.NewNote.models.NoteReviewModel;
import fragments.NewNote.models.ProblemFact;
import fragments.NewNote.models.ProcessNoteModel;

import java.util.ArrayList;

import models.GeneralModel;
import models.NewNote.NoteAllergiesModel;
import models.NewNote.NoteMedicationModel;
import models.NewNote.NoteTemplatesModel;
import models.NewNote.NoteVitalSignModel;
import models.NewNote.PastMedicationHistModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.NewNotesService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;

public class NoteReviewFragment extends BaseFragment
{
    private ArrayList<NoteTemplatesModel.Section> mSectionList;
    private NewNotesService mNotesService;
    private ListView previewListView;
    private boolean isSigned = false;
    private Button btnProcessNote, btnPend, btnSign;


    /**
     * The key here must match the one read in onCreate. The list is stored by putSerializable, so
     * its elements must be Serializable.
     */
    public static NoteReviewFragment newInstance(ArrayList<NoteTemplatesModel.Section>
                                                         sectionArrayList) {
        NoteReviewFragment fragment = new NoteReviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("noteSectionsKey", sectionArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // mSelectedPatient is inherited and fixed when the fragment is created; both the review
        // and the sign requests take its pid from here.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mNotesService = new NewNotesService(getActivity());
        if (getArguments() != null) {
            // Unchecked cast: a wrong type under this key fails when the list is used, not at this
            // line.
            mSectionList =
                    (ArrayList<NoteTemplatesModel.Section>)
                            getArguments()
                            .getSerializable("noteSectionsKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_note_preview_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        previewListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, "");

        btnProcessNote = mAQuery.id(R.id.btnProcessNote).getButton();
        // The generic Cancel and Save buttons from the shared layout are relabelled and reused as
        // Pend and Sign.
        btnPend = mAQuery.id(R.id.btnCancel).getButton();
        btnSign = mAQuery.id(R.id.btnSave).getButton();
        btnPend.setText("Pend");
        btnSign.setText("Sign");

        // The review request starts before the button states are set below. Its callback arrives
        // later and only touches the list and its empty text.
        getReviewData();
        btnSign.setOnClickListener(view1 -> postSignData());
        btnPend.setOnClickListener(view1 -> {
        });
        btnProcessNote.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v){

            }
        });

        // Signed state comes from prefs rather than the isSigned field, so a fragment rebuilt
        // after signing still shows Signed with Process Note enabled.
        if(DocToMeApplication.prefs.getNoteSigned())
        {
            btnProcessNote.setEnabled(true);
            btnPend.setEnabled(false);
            btnSign.setEnabled(false);
            btnSign.setText("Signed");
        }
        else{
            btnProcessNote.setEnabled(false);
            btnPend.setEnabled(true);
            btnSign.setEnabled(true);
            btnSign.setText("Sign");
        }
    }


    /**
     * The adapter holds the singleton's data list itself, so later changes to NoteReviewModel's
     * response can change what the rows show on the next redraw.
     */
    private void setPreviewAdapter() {
        NotePreviewAdapter adapter = new NotePreviewAdapter(getActivity(),
                NoteReviewModel.getInstance().response.data);
        previewListView.setAdapter(adapter);
    }

    @Override public void onStart(){
        super.onStart();

    }

    private void getReviewData()
    {
        // NoteUtil turns each section into a JSONObject; this list is the request body sent for
        // this patient.
        ArrayList<JSONObject> jsonArray = NoteUtil.getSectionJsonData(mSectionList);
        mNotesService.postReviewData(mSelectedPatient.pid,
                jsonArray,  new CallBack(this, "noteReviewCallback"), true);
    }

    /**
     * Public so the CallBack built in getReviewData can deliver the result. A null code formats to
     * "null" and falls into the no-data branch.
     */
    public void noteReviewCallback(Object caller, Object model){
        NoteReviewModel.getInstance().setList((NoteReviewModel)model);
        String code = String.format("%s", NoteReviewModel.getInstance().response.code);
        if(code.equalsIgnoreCase("0") && NoteReviewModel.getInstance().isDataValid())
        {
            setPreviewAdapter();
        }
        else{
            Util.setListViewEmptyViewText(mAQuery, "No review data found for this patient.");
        }
    }


    private void postSignData()
    {
        // Built from the review response rather than mSectionList, so the signed content is what
        // the server returned for review.
        ArrayList<JSONObject> jsonArray = NoteUtil.getSectionReviewJsonData(NoteReviewModel
                                                                            .getInstance().response.data);

        // Sends the patient id together with the patient's last CCM encounter id, which links the
        // signature to that encounter.
        mNotesService.signNotesData(mSelectedPatient.pid,mSelectedPatient
                .getLastCcmEncounterId(),
                jsonArray, new CallBack(this, "noteSignCallback"), true);

    }

    public void noteSignCallback(Object caller, Object model){

        GeneralModel.getInstance().setList((GeneralModel)model);
        String code = String.format("%s", GeneralModel.getInstance().response.code);
        String message = String.format("%s", GeneralModel.getInstance().response.message);

        // The server message is shown whether or not signing worked; with a null message,
        // String.format shows the text "null".
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
        if(code.equalsIgnoreCase("0"))
        {
            // These states match the signed branch in onViewCreated, so the screen looks the same
            // whether it was just signed or signed earlier and rebuilt.
            isSigned = true;
            btnProcessNote.setEnabled(true);
            btnPend.setEnabled(false);
            btnSign.setEnabled(false);
            btnSign.setText("Signed");
            showProcessNoteButton();
            setEnabledBarBelowText();
            // Saved last, after the UI has changed. NoteRecyclerFragment resets this flag to false
            // before opening review again.
            DocToMeApplication.prefs.setNoteSigned(true);
        }


    }

    private void showProcessNoteButton() {

        // Clearing ProcessNoteModel's data first means ProcessNoteFragment starts without data
        // from an earlier run. It receives the original section list, not the review data.
        setTitleBarBelowButtonText("Process Note", view -> {
            ProcessNoteModel.getInstance().response.data = null;
            BaseActivity.replaceFragmentByTag(getActivity(),
                    ProcessNoteFragment.newInstance(mSectionList));
        });
    }

    /**
     * Adds one line of text to llParent, wrapped in its own vertical full-width container. The
     * text size in dp comes from ViewScaler as 2.3 percent of the height it scales by.
     */
    private void addDynamicContents(LinearLayout llParent, String content)
    {
        LinearLayout ll1 = new LinearLayout(getActivity());

        LinearLayout.LayoutParams lllParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        ll1.setOrientation(LinearLayout.VERTICAL);
        ll1.setLayoutParams(lllParams);

        TextView tv1 = new TextView(getActivity());
        tv1.setLayoutParams(lllParams);
        tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color
                .summary_text_color));
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ViewScaler
                .getDpFromPercentageOfHeight(2.3f));
        tv1.setText(content);
        ll1.addView(tv1);

        llParent.addView(ll1);
    }

    @Override public void onDestroyView(){
        // Removes the Process Note title-bar button added by showProcessNoteButton, so it does not
        // stay visible after leaving this screen.
        hideTitleBarBelowButton();
        super.onDestroyView();
    }

    /**
     * Shows one row per reviewed section: its title, its note text, and one extra line per
     * extraData item chosen by the section slug.
     */
    public class NotePreviewAdapter extends BaseAdapter
    {
        private Context mContext;
        private ArrayList<NoteReviewModel.NoteReview> mData;
        private LayoutInflater inflater;
        /**
         * Used to turn each untyped extraData item back into JSON and parse it into the model
         * class for its slug.
         */
        private Gson gson = new Gson();
        public NotePreviewAdapter(Context context, ArrayList<NoteReviewModel.NoteReview> reviewArrayList) {

            mContext = context;
            inflater = LayoutInflater.from(context);
            mData = reviewArrayList;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public NoteReviewModel.NoteReview getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NotePreviewHolder holder;
            if(convertView == null)
            {
                convertView = inflater.inflate(R.layout.note_preview_list_item,  parent,
                        false);
                holder = new NotePreviewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvPreviewTitle);
                holder.tvContents = (TextView) convertView.findViewById(R.id.tvPreviewContents);
                holder.llReviewData = (LinearLayout) convertView.findViewById(R.id
                        .llReviewContents);
                convertView.setTag(holder);
            }
            else{
                holder = (NotePreviewHolder)convertView.getTag();
            }

            NoteReviewModel.NoteReview note = getItem(position);
            // The title is set only when the section title is non-null and non-empty.
            if(note.sectionTitle !=null && !note.sectionTitle.isEmpty())
                holder.tvTitle.setText(TextUtils.getFormatTextNA(note.sectionTitle));

            // Hides the contents view when there is no note text, so empty sections take no space
            // below the title.
            if(note.noteText !=null && !note.noteText.isEmpty()) {
                holder.tvContents.setText(TextUtils.getFormatTextNA(note.noteText));
                holder.tvContents.setVisibility(View.VISIBLE);
            }
            else{
                holder.tvContents.setVisibility(View.GONE);
            }

            // Recycled rows keep the lines added for a previous section, so the container is
            // emptied before this section's items are added.
            if(note.extraData !=null && !note.extraData.isEmpty()){

                holder.llReviewData.removeAllViews();
                for (Object innerObject: note.extraData )
                {
                    // The slug decides which model each item is parsed into and which field is
                    // shown, compared without regard to case. For example, slug "medications"
                    // parses to MedicationData and shows its drug. An unlisted slug adds no line.
                    String strSlug = note.slug;
                    if(strSlug.equalsIgnoreCase("medications"))
                    {
                        try {
                            // Round-tripping through JSON converts the generic object Gson
                            // produced into the typed model class.
                            String inner = gson.toJson(innerObject);
                            NoteMedicationModel.MedicationData medicationData = gson.fromJson(inner,
                                    NoteMedicationModel.MedicationData.class);
                            addDynamicContents(holder.llReviewData, medicationData.drug);
                        }
                        catch (Exception e){
                            // A failing item is logged and skipped; the loop goes on with the
                            // remaining items.
                            Logger.logException(e);
                        }
                    }
                    else if(strSlug.equalsIgnoreCase("past_medical_history")){
                        try {
                            String inner = gson.toJson(innerObject);
                            PastMedicationHistModel.MedicalHistData pastMedDM = gson.fromJson(inner, PastMedicationHistModel.MedicalHistData.class);
                            addDynamicContents(holder.llReviewData,  pastMedDM.name);
                        }
                        catch (Exception e){
                            Logger.logException(e);
                        }
                    }else if(strSlug.equalsIgnoreCase("vital_signs")){
                        try {
                            String inner = gson.toJson(innerObject);
                            NoteVitalSignModel.VitalSignData vitalSignDM = gson.fromJson(inner,
                                    NoteVitalSignModel.VitalSignData.class);
                            addDynamicContents(holder.llReviewData,  vitalSignDM.title);

                        }
                        catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                    else if(strSlug.equalsIgnoreCase("allergies")){
                        try {
                            String inner = gson.toJson(innerObject);
                            NoteAllergiesModel.AllergiesData vitalSignDM = gson.fromJson(inner,
                                    NoteAllergiesModel.AllergiesData.class);
                            addDynamicContents(holder.llReviewData,  vitalSignDM.Name);

                        }
                        catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                    else if(strSlug.equalsIgnoreCase("problems")){
                        try {
                            String inner = gson.toJson(innerObject);
                            ProblemFact vitalSignDM = gson.fromJson(inner,
                                    ProblemFact.class);
                            addDynamicContents(holder.llReviewData,  vitalSignDM.name);

                        }
                        catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                    else if(strSlug.equalsIgnoreCase("assessment")){
                        try {
                            String inner = gson.toJson(innerObject);
                            // Assessment items have no model class, so the name is read with
                            // org.json. A missing "name" throws JSONException, which the catch
                            // below logs.
                            JSONObject jsonInner = new JSONObject(inner);
                            String name = jsonInner.getString("name");
                            addDynamicContents(holder.llReviewData,  name);

                        }
                        catch (Exception e){
                            Logger.logException(e);
                        }
                    }
                }
            }

            return convertView;
        }



        /**
         * Caches the row's views in its tag so getView does not look them up again for recycled
         * rows.
         */
        private class NotePreviewHolder
        {
            public TextView tvTitle;
            public TextView tvContents;
            public LinearLayout llReviewData;
        }
    }


}
