/*
 * Shows a form that links a received fax to a patient under a document category and date, then
 * sends that link to the fax service. The fax arrives serialized in the fragment arguments, and
 * its recognised patient, if any, is preselected. A patient can instead be picked from a live
 * search box, which clears that preselection, and categories come from a shared cached model or
 * are fetched first. Saving checks patient, category and date, builds a JSON request, and the
 * reply either closes the screen or only shows its message.
 */
package fragments.Fax.setting;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Documents.DocumentsUtil;
import fragments.Fax.models.FaxData;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.PatientSelection.PatientSelectionNewFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteDataListener;
import util.utilities.autoCompleteTextUtil.Listeners.AutoCompleteResponseListener;
import util.utilities.autoCompleteTextUtil.Listeners.OnAutoCompleteListener;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class LinkPatientFragment extends BaseFragment {
    private final String CATEGORY_FAX = "Fax";

    /**
     * Argument key under which newInstance stores the fax and onCreate reads it back.
     */
    private static String KEY_SELECTED_FAX = "keySelectedFax";

    private EFaxService mEFaxService;
    private FaxData mSelectedFax;
    /**
     * mDefaultPatient is the patient read from the fax and mPatient the one picked by search;
     * saving prefers mDefaultPatient whenever it is still set.
     */
    private Patient mDefaultPatient, mPatient;
    private EditText mLinkDateET, mEtPatient;

    private MaterialSpinner categorySpinner;
    /**
     * Set to the default category when the spinner is filled and replaced whenever the user picks
     * another item; null blocks saving.
     */
    private DocumentCategoryModel.DocumentCategory mSelectedCategory;
    private AutoCompleteTextView autoTvPatient;

    public static LinkPatientFragment newInstance(FaxData selectedFax) {
        LinkPatientFragment fragment = new LinkPatientFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_FAX, selectedFax);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fax carries a recognised patient, that patient is kept as the default so the
        // form opens with it already selected.
        mEFaxService = new EFaxService(getActivity());
        if (getArguments() != null) {
            mSelectedFax = (FaxData) getArguments().getSerializable(KEY_SELECTED_FAX);
        }

        if (mSelectedFax != null && mSelectedFax.patientOCR != null) {
            mDefaultPatient = mSelectedFax.patientOCR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_link_patient, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before the view helpers below, since each one looks up its widget
        // through it.
        mAQuery = new AQuery(getActivity(), view);

        mEtPatient = Util.getDisableFloatingInput(mAQuery, "Select Patient", R.id.selectPatient, true, null, true);
        mAQuery.id(R.id.selectPatient).clicked(mSelectPatientClickListener);
        mAQuery.id(mEtPatient).clicked(mSelectPatientClickListener);

        autoTvPatient = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.mtvPatient, "Search Patient", true);
        mLinkDateET = Util.getDisableFloatingInput(mAQuery, "Date", R.id.docDate, true, null, true);
        mAQuery.id(R.id.docDate).clicked(mDateClickListener);
        mAQuery.id(mLinkDateET).clicked(mDateClickListener);
        // The date starts as the current date in the display format that linkFaxWithPatient later
        // parses as MM/dd/yyyy.
        mLinkDateET.setText(DateTimeUtil.getCurrentDate(true));

        categorySpinner = SpinnerUtil.getCustomSpinner(getAct(), "Category", R.id.categorySpinner, true, null);

        mAQuery.id(R.id.btnSave).text("Link Patient").getButton().setOnClickListener(view1 -> {
            Util.hideKeyboardOfEditText(mEtPatient, getActivity());
            linkFaxWithPatient();
        });
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(view1 -> onCustomBackPress());


        // Uses the cached category model when it already holds data, and otherwise loads it and
        // fills the spinner when the load finishes.
        if (DocumentCategoryModel.getInstance().isValidData()) {
            setSpinnerAdapter();
        } else {
            loadCategoryData();
        }

        setPatientSearchLayout();
        // Shows the default patient panel, or the empty search box when the fax had no recognised
        // patient.
        populateSelectedPatient(mDefaultPatient);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Link Patient", null, false);
    }

    private void loadCategoryData() {
        // The completion lambda fills the spinner once the shared category model has been
        // populated by the load.
        DocumentsUtil.getInstance().loadCategories(getAct(), true, () -> {
            setSpinnerAdapter();
        });
    }

    private void setSpinnerAdapter() {
        // Checked again because the asynchronous load may finish without valid data, in which case
        // the spinner stays empty.
        if (DocumentCategoryModel.getInstance().isValidData()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), categorySpinner, SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data), (spinnerItem) -> {
                mSelectedCategory = (DocumentCategoryModel.DocumentCategory) spinnerItem.dataItem;
            });
            // The default is assigned directly, because setting the spinner's default text may not
            // run the selection listener.
            mSelectedCategory = getDefaultCategory();
            SpinnerUtil.setSpinnerDefaultData(categorySpinner, CATEGORY_FAX);
        }
    }

    private DocumentCategoryModel.DocumentCategory getDefaultCategory() {
        DocumentCategoryModel.DocumentCategory categoryItem = null;
        // The loop does not stop at a match, so the last item whose id equals the fixed id or
        // whose name is Fax wins. Null is returned when none matches.
        for (DocumentCategoryModel.DocumentCategory item : DocumentCategoryModel.getInstance().response.data) {
            if (item.id.equalsIgnoreCase("36") || item.name.equalsIgnoreCase(CATEGORY_FAX)) {
                categoryItem = item;
            }
        }
        return categoryItem;
    }

    /**
     * Wraps each cached category in a spinner item titled by its name and carrying the category
     * itself, or returns an empty list when the cache is invalid.
     */
    public ArrayList<SpinnerItem> getCategorySpinnerData() {
        ArrayList<SpinnerItem> spinnerData = new ArrayList<>();
        if (DocumentCategoryModel.getInstance().isValidData()) {
            for (DocumentCategoryModel.DocumentCategory category : DocumentCategoryModel.getInstance().response.data) {
                SpinnerItem si = new SpinnerItem();
                si.displayItem.put("title", category.name);
                si.dataItem = category;
                spinnerData.add(si);
            }
        }
        return spinnerData;
    }

    private void setPatientSearchLayout() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The search URL is formed by placing the user token into the provider patient search
        // template.
        String url = String.format(Urls.searchProviderPatientUrl(), AppData.getUserToken());
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvPatient, new AutoCompleteResponseListener() {
            @Override
            public void serviceResponse(String response, AutoCompleteDataListener callback) {
                // The raw search response is turned into suggestion objects and handed back to the
                // adapter through the callback.
                callback.setRequiredData(PatientSearchUtil.getPatientSearchSuggestionList(response));
            }
        });
        autoTvPatient.setAdapter(adapterUtil.getAutocompleteAdapter());

        AutoCompleteUtil.setItemListener(autoTvPatient, new OnAutoCompleteListener() {
            @Override
            public void onItemClicked(AutoCompleteObject clickItem) {
                // The picked suggestion carries its Patient, and clearing mDefaultPatient makes
                // saving send this patient instead of the one from the fax.
                mPatient = (Patient) clickItem.itemData;
                autoTvPatient.setText("");
                populateSelectedPatient(mPatient);
                mDefaultPatient = null;
            }
        });
    }

    private void populateSelectedPatient(Patient patient) {
        if (patient != null) {
            mAQuery.id(R.id.selectedPatientPanel).visible();
            mAQuery.id(R.id.mtvPatient).gone();
            mAQuery.id(R.id.tvSearchedPatientName).text(patient.getName());
            // The detail line joins gender, formatted birth date and age. For example, gender F
            // with a birth date and age 40 gives "F, birth date (40)", and age 40 alone gives just
            // "40".
            String gdByInfo = patient.gender != null && !patient.gender.isEmpty() ? patient.gender : "";

            if (TextUtils.isValidValues(patient.getPatientDoB())) {
                if (gdByInfo.isEmpty()) {
                    // The birth date comes in as yyyy-MM-dd and is shown as MM/dd/yyyy.
                    gdByInfo = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.getPatientDoB());
                } else {
                    gdByInfo += ", " + DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.getPatientDoB());
                }
            }
            if (patient.age != null && !patient.age.isEmpty()) {
                if (gdByInfo.isEmpty()) {
                    gdByInfo = patient.age;
                } else {
                    gdByInfo += " (" + patient.age + ")";
                }
            }
            mAQuery.id(R.id.tvSearchedPatientDetails).text(gdByInfo);
            mAQuery.id(R.id.imgRemovePatient).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing the patient clears both references, so saving then asks for a
                    // patient until a new one is searched and picked.
                    mAQuery.id(R.id.selectedPatientPanel).gone();
                    mAQuery.id(R.id.mtvPatient).visible();
                    mPatient = null;
                    mDefaultPatient = null;
                }
            });
            String profileUrl = PatientUtil.getPatientImgUrl(patient.pid);
            // The patient photo is fetched by pid, and the default contact picture is the
            // placeholder.
            BaseService.downloadImageWithVolley(profileUrl, mAQuery.id(R.id.imgSearchedPatient).getImageView(), R.drawable.male_contact_picture_circle);
        } else {
            mAQuery.id(R.id.selectedPatientPanel).gone();
            mAQuery.id(R.id.mtvPatient).visible();
        }
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llButtons);
    }

    /*
     * Link Fax with Patient
     * */
    private void linkFaxWithPatient() {
        // Each check stops at its first failure and shows a toast, so the request is only sent
        // with a patient, a category and a date.
        if (mPatient == null && mDefaultPatient == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Patient.");
            return;
        }
        if (mSelectedCategory == null) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Category.");
            return;
        }
        if (("" + mLinkDateET.getText()).isEmpty()) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select Date.");
            return;
        }

        // The displayed MM/dd/yyyy date is converted to the yyyy-MM-dd form that is sent as
        // "date".
        String linkDate = DateTimeUtil.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", mLinkDateET.getText() + "");
        JSONObject params = new JSONObject();
        try {
            if (mSelectedCategory.id != null)
                params.put("category_id", mSelectedCategory.id);
            params.put("date", linkDate);
            params.put("object", "efax");
            if (mSelectedFax != null)
                params.put("object_id", mSelectedFax.id);

            // A default patient that is still set means the user never searched, so the fax's
            // recognised patient is linked.
            if (mDefaultPatient != null) {
                params.put("pid", mDefaultPatient.pid);
                if (mDefaultPatient.getName() != null)
                    params.put("pname", mDefaultPatient.getName());
            } else {
                params.put("pid", mPatient.pid);
                if (mPatient.getName() != null)
                    params.put("pname", mPatient.getName());
            }


        } catch (Exception e) {
            // If a put fails, the exception is only logged and the request is still sent with the
            // fields added so far.
            Logger.logException(e);
        }
        // The string given to CallBack is the name of linkFaxCallBack, which receives the reply.
        mEFaxService.linkFaxWithPatient(params, new CallBack(this, "linkFaxCallBack"), true);
    }

    public void linkFaxCallBack(Object tag, Object response) {
        // The reply is stored in the shared GeneralModel, and code "0" is the only case that
        // leaves the screen. The message toast is shown in every case.
        GeneralModel.getInstance().setList((GeneralModel) response);
        String message = GeneralModel.getInstance().response.message + "";
        if ((GeneralModel.getInstance().response.code + "").equalsIgnoreCase("0")) {
            popupBack();
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), message);
    }

    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker writes the chosen date straight into mLinkDateET.
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mLinkDateET, true, false);
        }
    };

    /**
     * Opens the patient selection screen by replacing this fragment through the activity.
     */
    private final View.OnClickListener mSelectPatientClickListener = view -> BaseActivity.replaceFragmentByTag(getActivity(), PatientSelectionNewFragment.newInstance(null, 1));
}
