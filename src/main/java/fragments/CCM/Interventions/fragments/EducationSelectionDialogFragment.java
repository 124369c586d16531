/*
 * Shows a dialog that lets the user pick one educational material, either by searching a remote
 * list through an autocomplete field or by receiving one already chosen, and attach health
 * conditions to it. newInstance stores the education, a counselling flag and an index as
 * arguments, onCreate reads them back, and initViews wires the search field, the condition list
 * and the buttons. On Add, the chosen SearchEducation takes the current healthData, is appended to
 * a shared model and is handed to the listener. The counselling flag decides which shared model
 * receives it: one CounsellingDataModel entry's recommended list, or the AddEducationDataModel
 * list.
 */
package fragments.CCM.Interventions.fragments;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.AWV.AWVUtil;
import fragments.CCM.Interventions.models.AddEducationDataModel;
import fragments.CCM.Interventions.models.SearchEducation;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.CCM.problems.models.ProblemData;
import fragments.MedicalCounselling.models.CounsellingDataModel;

import java.util.ArrayList;

import listener.OnEducationSelectedListener;

import org.json.JSONArray;
import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listviewAdapterWithCross.ListViewWithCrossAdapter;
import util.utilities.multiSelectionDialog.AssociateProblemsUtil;

public class EducationSelectionDialogFragment extends DialogFragmentBase implements View.OnClickListener {

    /**
     * Bundle key for the SearchEducation passed in; when present, the dialog opens with that
     * education fixed and the search field hidden.
     */
    private static final String KEY_EDUCATION = "keySelectedEducation";

    /**
     * Bundle key for the counselling flag, which hides the health condition panel and routes the
     * education to CounsellingDataModel.
     */
    private static final String KEY_DIRECTION = "keyCounsellingDirection";

    /**
     * Bundle key for the position in CounsellingDataModel's response data whose recommended
     * educations list is updated.
     */
    private static final String KEY_SELECTED_COUNSELING_INDEX = "keyCounselingIndex";

    /**
     * Holds either the education passed in or the one last picked from the suggestions; Add
     * refuses to proceed while it is null.
     */
    private SearchEducation mSelectedSearchEducation;

    private OnEducationSelectedListener mOnEducationSelectedListener;

    /**
     * Cached instance: after the first call, newInstance returns this same object and only
     * replaces its arguments.
     */
    private static EducationSelectionDialogFragment fragmentInstance;

    private AutoCompleteTextView autoCompleteEducation;

    private TextView tvSelectedEducation;

    private AQuery mAQuery;

    private Button cancelButton;

    private Button updateButton;

    private ListView healthConditionList;

    private ImageView addHealthConditionImg;

    /**
     * Health conditions attached to the education on Add; reassigned by the condition picker, the
     * list adapter and populateEducation.
     */
    private ArrayList<ProblemData> healthData;

    private ListViewWithCrossAdapter listViewWithCrossAdapter;

    private boolean isFromCounselling = false;

    /**
     * Used only when isFromCounselling is true, to index CounsellingDataModel's response data.
     */
    private int mSelectedIndex = 0;

    public void setEducationSelectedListener(OnEducationSelectedListener listener) {

        mOnEducationSelectedListener = listener;

    }

    public static EducationSelectionDialogFragment newInstance(
            SearchEducation searchEducation,
            boolean isFromCounselingDirection,
            int index) {

        if (fragmentInstance == null)
            fragmentInstance = new EducationSelectionDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_EDUCATION, searchEducation);
        bundle.putBoolean(KEY_DIRECTION, isFromCounselingDirection);
        bundle.putInt(KEY_SELECTED_COUNSELING_INDEX, index);
        fragmentInstance.setArguments(bundle);
        return fragmentInstance;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_Dialog);

        if (getArguments() != null) {

            mSelectedSearchEducation = (SearchEducation) getArguments().getSerializable(KEY_EDUCATION);

            isFromCounselling = getArguments().getBoolean(KEY_DIRECTION);

            mSelectedIndex = getArguments().getInt(KEY_SELECTED_COUNSELING_INDEX);

        }

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.education_selection_dialog, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        initViews(view);

    }

    @Override
    public void onStart() {

        super.onStart();

        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        int width = ViewScaler.sScreenWidth;
        // Width is the full screen width and height is 80% of the screen height; the dialog cannot
        // be closed by back or outside touch, so only the two buttons close it.
        int height = new ViewScaler(getActivity()).getPixelsFromPercentageOfHeight(80f);

        getDialog().getWindow().setLayout(width, height);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

    }

    private void initViews(View view) {

        mAQuery = new AQuery(getActivity(), view);

        autoCompleteEducation = AutoCompleteUtil.getCustomAutoCompleteTv
                (mAQuery, R.id.autoCompleteEducation,
                        "Search Educational Material", false);

        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        updateButton = (Button) view.findViewById(R.id.btnSave);
        updateButton.setText("Add");
        tvSelectedEducation = mAQuery.id(R.id.textViewSelectedEducation).getTextView();

        cancelButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        updateButton.setBackgroundResource(R.drawable.apptheme_btn_default_holo_light);
        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        if (isFromCounselling) {

            mAQuery.id(R.id.healthConditionPanel).gone();

        } else {

            mAQuery.id(R.id.healthConditionPanel).visible();

        }

        // Order matters: setupHealthConditionsList resets healthData to a new empty list, so
        // populateEducation must run after it to load the passed education's conditions.
        setUpEducationAutoComplete();

        setupHealthConditionsList();

        populateEducation();

    }

    /**
     * With a passed education, shows its title in place of the search field, loads its conditions
     * and registers it in the shared model right away, before Add is pressed.
     */
    private void populateEducation() {

        if (mSelectedSearchEducation != null) {

            //Hide AutoComplete

            mAQuery.id(R.id.autoCompleteEducation).gone();
            tvSelectedEducation.setVisibility(View.VISIBLE);
            tvSelectedEducation.setText(mSelectedSearchEducation.title);

            if (mSelectedSearchEducation.healthConditionsList != null && !mSelectedSearchEducation.healthConditionsList.isEmpty()) {

                if (healthData == null)
                    healthData = new ArrayList<>();

                healthData = mSelectedSearchEducation.healthConditionsList;
                setHealthConditionsAdapter();

            }

            updateAddedEducations(mSelectedSearchEducation);

        } else {

            //Display AutoComplete
            mAQuery.id(R.id.autoCompleteEducation).visible();
            tvSelectedEducation.setVisibility(View.GONE);

        }

    }

    /**
     * Hooks the condition picker to healthData. A null result from the picker leaves the list
     * empty; because clear() works in place, it also empties any education list that shares this
     * object after populateEducation.
     */
    private void setupHealthConditionsList() {

        AssociateProblemsUtil.addHealthConditions(getActivity(), mAQuery, healthData, data -> {

            healthData.clear();

            if (data != null) {

                healthData = data;

                AssociateProblemsUtil.setHealthConditionData(healthData);

            }

            setHealthConditionsAdapter();

        }, AWVUtil.InterventionDirection.FROM_ADD_EDUCATION);

        healthConditionList = Util.getListViewWithEmptyView(mAQuery);

        healthData = new ArrayList<>();

        setHealthConditionsAdapter();
    }

    /**
     * Positive button closes this alert and the education dialog, sets a preference flag, then
     * opens ICD code selection with an empty query and the given direction.
     */
    private void showAddProblemDialog(final FragmentActivity activity, final String direction) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        alertDialogBuilder.setTitle(getString(R.string.problems));

        alertDialogBuilder
                .setMessage("No Problems added for this patient. Please add problems.");

        alertDialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        alertDialogBuilder.setPositiveButton("Add", (dialog, which) -> {

            dialog.dismiss();

            cancelDialog();

            DocToMeApplication.prefs.setAddProblemFromEducation(true);

            BaseActivity.replaceFragmentByTag(activity, ICDCodeSelectionFragment.newInstance("", direction));

        });

        DialogUtil.show(alertDialogBuilder.create(), activity);

    }

    /**
     * Attaches the remove-capable adapter only when ListUtil accepts healthData; the adapter
     * callback replaces healthData with its updated list and resizes the ListView to match.
     */
    private void setHealthConditionsAdapter() {

        if (ListUtil.isValidList(healthData)) {

            AssociateProblemsUtil.setProblemsListAdapter(mAQuery, healthConditionList, healthData, response -> {

                healthData = response;
                Util.setListViewLayoutParam(mAQuery, healthConditionList);

            });

            // Blanks the empty-view text once there is at least one condition to show.
            if (!healthData.isEmpty()) {

                Util.setListViewEmptyViewText(mAQuery, "");

            }

            Util.setListViewLayoutParam(mAQuery, healthConditionList);

        }

    }

    private void setUpEducationAutoComplete() {

        AutoCompleteAdapterUtil autoCompleteAdapter = new AutoCompleteAdapterUtil();

        // The search URL template is filled with the user token and an empty query string.
        String url = Urls.searchEducationUrl();
        String authToken = AppData.getUserToken();
        String query = "";
        url = String.format(url, authToken, query);

        autoCompleteAdapter.setParams(getActivity(), mAQuery, url, R.id.autoCompleteEducation, (response, listener) -> {

            ArrayList<AutoCompleteObject> suggestions = getSuggestionList(response);
            listener.setRequiredData(suggestions);

        });

        autoCompleteEducation.setAdapter(autoCompleteAdapter.getAutocompleteAdapter());

        // Picking a suggestion only stores its SearchEducation and hides the keyboard; the title
        // text view is not updated here.
        AutoCompleteUtil.setItemListener(autoCompleteEducation, object -> {
            mSelectedSearchEducation = (SearchEducation) object.itemData;
            Util.hideKeyboard(autoCompleteEducation);
        });

    }

    /**
     * Parses the response array into SearchEducation objects, using each id as key and toString()
     * as label. A failure midway is logged and the items parsed so far are returned, so a bad
     * third element yields two suggestions.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response) {

        ArrayList<AutoCompleteObject> data = new ArrayList<>();

        try {

            JSONArray array = GsonUtil.getData(response);
            Gson gson = GsonUtil.getGson();

            for (int i = 0; i < array.length(); i++) {

                SearchEducation searchEducation = gson.fromJson(array.get(i).toString(), SearchEducation.class);
                data.add(AutoCompleteObject.getAutoObject(searchEducation, searchEducation.id, searchEducation.toString()));

            }

        } catch (Exception e) {

            Logger.logException(e);

        }

        return data;

    }

    /**
     * Acts only while the dialog is showing, so a second call after dismissal does nothing.
     */
    private void cancelDialog() {

        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().cancel();
            getDialog().dismiss();
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.btnCancel) {

            autoCompleteEducation.setText("");

            if (mOnEducationSelectedListener != null) {
                mOnEducationSelectedListener.dialogCanceled();
            }

            cancelDialog();

        } else if (id == R.id.btnSave) {

            // Without a listener the education is neither registered nor reported, yet the dialog
            // still closes.
            if (mSelectedSearchEducation != null) {

                if (mOnEducationSelectedListener != null) {
                    mSelectedSearchEducation.healthConditionsList = healthData;
                    updateAddedEducations(mSelectedSearchEducation);
                    mOnEducationSelectedListener.onEducationSelectedListener(mSelectedSearchEducation);
                }

                autoCompleteEducation.setText("");

                cancelDialog();

            } else {

                // With nothing selected, the dialog stays open and only shows a toast.
                ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Education and Try Again");

            }

        }

    }

    /**
     * In counselling mode, duplicates are found by a case-insensitive title match, so "Diet Plan"
     * is skipped when "diet plan" is already listed; otherwise indexOf decides, which depends on
     * SearchEducation's equals.
     */
    private void updateAddedEducations(SearchEducation educationData) {

        if (isFromCounselling) {

            ArrayList<SearchEducation> educationList = CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).recommendedEducations;
            if (isEducationAlreadyExists(educationList, educationData)) return;
            CounsellingDataModel.getInstance().response.data.get(mSelectedIndex).recommendedEducations.add(educationData);

        } else {

            if (AddEducationDataModel.getInstance().mAddEducationList.indexOf(educationData) == -1) {
                AddEducationDataModel.getInstance().mAddEducationList.add(educationData);
            }

        }

    }

    /**
     * Returns true at the first item whose title matches ignoring case; educationData.title must
     * be non-null or equalsIgnoreCase throws.
     */
    private boolean isEducationAlreadyExists(ArrayList<SearchEducation> educationList, SearchEducation educationData) {

        for (SearchEducation educationItem : educationList) {

            if (educationData.title.equalsIgnoreCase(educationItem.title)) {
                return true;
            }

        }

        return false;

    }

}
