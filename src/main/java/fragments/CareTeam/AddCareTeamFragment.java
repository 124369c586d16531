/*
 * Lets the user add a provider to a patient's care team with a role, or change the role of an
 * existing member. newInstance stores the patient and an optional care-team entry in the
 * arguments, and onCreate reads them back; a null entry means add mode. onViewCreated builds the
 * role spinner, loading roles first if none are cached, then the provider autocomplete, and in
 * edit mode fills them in. The chosen provider id is kept in mDoctorId and the chosen role id in
 * the spinner's tag. Save checks both and sends them through CareTeamService, whose callback
 * closes the screen on code "0" or shows the server message.
 */
package fragments.CareTeam;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.CareTeamModel;
import models.GeneralModel;
import models.NewUserRole;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.CareTeamService;

import util.utilities.AppData;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddCareTeamFragment extends BaseFragment implements View.OnClickListener {
    private static final String BUNDLE_CARE_TEAM_KEY = "BUNDLE_CARE_TEAM_KEY";
    public static final String NONE_ROLE_ITEM = "None";
    private CareTeamService careTeamService;
    private MaterialSpinner careTeamRoleSpinner;
    private CareTeamModel.CareTeam mSelectedCareTeam;
    /**
     * Empty means no provider chosen. It is set by an autocomplete pick or the edit prefill,
     * cleared by the remove button, and save refuses to send while it is not valid.
     */
    private String mDoctorId = "";
    private AutoCompleteTextView autoProviders;

    private LinearLayout llProviderPanel;
    private ImageView imgRemoveProvider;
    private TextView tvSearchedProvider;
    private TextView tvProviderSpeciality;
    private RoundedImageView imgSearchedProvider;

    /**
     * Pass a null careTeam for add mode; a non-null one switches the button text, title bar text
     * and request ids to update mode.
     */
    public static AddCareTeamFragment newInstance(Patient patient, CareTeamModel.CareTeam careTeam) {
        AddCareTeamFragment fragment = new AddCareTeamFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putSerializable(BUNDLE_CARE_TEAM_KEY, careTeam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; if none were set, getArguments() returns null
        // and these reads throw.
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mSelectedCareTeam = (CareTeamModel.CareTeam) getArguments().getSerializable(BUNDLE_CARE_TEAM_KEY);
        careTeamService = new CareTeamService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed_add_care_team, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The spinner must exist before setRoleSpinner, because the adapter (set now or in the
        // load callback) attaches to this instance.
        careTeamRoleSpinner = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Role", R.id.careTeamRoleSpinner, true, null);
        setRoleSpinner();

        // This runs before populateViewsForEdit, which uses the panel and remove-button views
        // assigned here.
        initAutoCompleteProvider();
        //update views
        mAQuery.id(R.id.btnSave).getButton().setText(mSelectedCareTeam != null ? "Update" : "Add");
        mAQuery.id(R.id.btnSave).getButton().setOnClickListener(this);
        mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(this);
        populateViewsForEdit();
    }

    /**
     * mDoctorId is set before setProviderData because that method only shows the panel for a valid
     * id. The remove button is hidden, so only the role can change in edit mode. The panel's
     * second line shows the role title, and the spinner tag is preset to the stored roleId so save
     * passes without picking a role again.
     */
    private void populateViewsForEdit() {
        if (mSelectedCareTeam != null) {
            mDoctorId = TextUtils.getValidText(mSelectedCareTeam.userId);
            setProviderData(TextUtils.getValidText(mSelectedCareTeam.userName), TextUtils.getValidText(mSelectedCareTeam.roleTitle));
            imgRemoveProvider.setVisibility(View.GONE);
            SpinnerUtil.setSpinnerDefaultData(careTeamRoleSpinner, mSelectedCareTeam.roleTitle);
            careTeamRoleSpinner.setTag(TextUtils.getValidText(mSelectedCareTeam.roleId));
        }
    }

    private void initAutoCompleteProvider() {
        autoProviders = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Search", true);
        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderView).getView();
        imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();
        tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
        imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
        manageProviderAutoTv();

        imgRemoveProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //remove data and hide layout
                toggleAutocompleteView(true);
            }
        });
    }

    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The lambda passes the text it receives to getSuggestionList, which parses it as the JSON
        // search response.
        String providerUrl = ProviderUtil.getDocUrl("", "");
        adapterUtil.setParams(getActivity(), mAQuery,
                providerUrl, R.id.autoCompleteProvider, (query, listener) -> listener.setRequiredData(getSuggestionList(query)));
        autoProviders.setAdapter(adapterUtil.getAutocompleteAdapter());
        autoProviders.setOnItemClickListener((adapterView, view, i, l) -> {
            AutoCompleteObject providerObj = (AutoCompleteObject) adapterView.getItemAtPosition(i);
            // The id is stored first so that setProviderData's validity check passes and the panel
            // replaces the search box.
            mDoctorId = providerObj.id;
            setProviderData(providerObj.name, providerObj.speciality);
            Util.hideKeyboard(autoProviders);
        });
    }

    private void setProviderData(String name, String speciality) {
        // Nothing changes when no valid id is set. Otherwise the photo URL is built from the user
        // token, the provider id and the size "100x100", with a default contact drawable as the
        // placeholder.
        if (TextUtils.isValidValues(mDoctorId)) {
            tvSearchedProvider.setText(name);
            tvProviderSpeciality.setText(speciality);
            toggleAutocompleteView(false);
            BaseService.downloadImageWithVolley(String.format(Urls.providerProfileImageUrl(), AppData.getUserToken(), mDoctorId, "100x100"), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }
    }

    /**
     * true shows the search box again and clears both the id and the typed text, so save is
     * rejected until a new pick. false shows the provider panel. Each branch sets the same view's
     * visibility both directly and through AQuery.
     */
    private void toggleAutocompleteView(boolean isRemove) {
        if (isRemove) {
            llProviderPanel.setVisibility(View.GONE);
            autoProviders.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.autoCompleteProvider).visible();
            //remove data
            mDoctorId = "";
            autoProviders.setText("");
        } else {
            llProviderPanel.setVisibility(View.VISIBLE);
            autoProviders.setVisibility(View.GONE);
            mAQuery.id(R.id.autoCompleteProvider).gone();
        }
    }

    private void setRoleSpinner() {
        // Roles are cached in the NewUserRole singleton. When the cache is not valid, they are
        // loaded and the result is delivered to the method named by the string, so
        // careTeamRollCallback must keep that exact name and signature.
        if (NewUserRole.getInstance().isDataValid()) {
            setSpinnerAdapter();
        } else {
            NewUserRole.getInstance().loadUserRoleList(getActivity(), this, "careTeamRollCallback");
        }
    }

    public void careTeamRollCallback(Object caller, Object object) {
        NewUserRole.getInstance().setUserRoleList((NewUserRole) object);
        // The spinner gets items only when the response code is "0"; any other code leaves it
        // empty. Concatenating with "" turns a null code into "null", so the comparison does not
        // throw.
        if (("" + NewUserRole.getInstance().response.code).equalsIgnoreCase("0")) {
            setSpinnerAdapter();
        }
    }

    private void setSpinnerAdapter() {
        SpinnerUtil.setSpinnerAdapter(getActivity(), careTeamRoleSpinner, getRoleList(), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem spinnerItem) {
                NewUserRole.CareTeamRole careTeamRole = (NewUserRole.CareTeamRole) spinnerItem.dataItem;
                String roleTitle = spinnerItem.displayItem.get("title");
                // The tag is cleared on every pick and then set to the id matched by title. A
                // title with no match leaves "", which save rejects.
                careTeamRoleSpinner.setTag("");
                if (careTeamRole != null) {
                    String roleId = getSelectedRoleId(careTeamRole.title);
                    careTeamRoleSpinner.setTag(roleId);
                }
            }
        });
        // No role counts as chosen until the user picks one, even though the adapter is now
        // filled.
        careTeamRoleSpinner.setTag("");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            popupBack();
        } else if (id == R.id.btnSave) {
            onAddButtonClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mSelectedCareTeam == null)
            setTitleBarBelowText("Add Care Team");
        else
            setTitleBarBelowText("Update Care Team");
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void onAddButtonClick() {
        Util.hideKeyboardOfEditText(autoProviders, getActivity());

        // The provider is checked before the role, so only one message shows at a time.
        // String.valueOf turns an unset tag into the text "null" before getValidText and the
        // validity check are applied.
        if (!TextUtils.isValidValues(mDoctorId)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Select provider and try again.");
            return;
        }
        String roleTag = String.valueOf(careTeamRoleSpinner.getTag());
        roleTag = TextUtils.getValidText("" + roleTag);
        if (!TextUtils.isValidValues(roleTag)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), "Please select role for provider and try again.");
            return;
        }

        // In edit mode the ids come from the stored entry. In add mode the case is the patient's
        // last CCM case and careTeamId is empty, so both modes use the same service call.
        String caseId = mSelectedCareTeam != null ? TextUtils.getValidText(mSelectedCareTeam.caseId)
                : mSelectedPatient.getLastCcmCaseId();
        String careTeamId = mSelectedCareTeam != null ? TextUtils.getValidText(mSelectedCareTeam.id) : "";

        // The result is routed by name to addCareTeamCallBack, which must stay public with this
        // signature.
        careTeamService.addCareTeam(careTeamId, mDoctorId, mSelectedPatient.pid, roleTag, "", caseId, new CallBack(this, "addCareTeamCallBack"), true);
    }


    public void addCareTeamCallBack(Object caller, Object object) {
        GeneralModel.getInstance().setList((GeneralModel) object);
        String message = "" + GeneralModel.getInstance().response.message;
        // On code "0" a shared flag is raised when adding was started from CCM, and the screen is
        // popped. Otherwise the server message is shown, which reads "null" if the server sent
        // none.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            if (DocToMeApplication.prefs.isAddCareTeamFromCCM()) {
                AppData.getInstance().fromAddCareTeam = true;
            }
            popupBack();
        } else {
            ToastUtil.getInstance().showToastMsg(getActivity(), message);
        }
    }

    private String getSelectedRoleId(String title) {
        // This is a case-insensitive linear search by title; the first match wins, and "" is
        // returned when nothing matches.
        for (NewUserRole.CareTeamRole role : NewUserRole.getInstance().response.data) {
            if (role.title.equalsIgnoreCase(title)) {
                return role.id;
            }
        }
        return "";
    }

    @Override
    public void showHideKeyboard(boolean show) {
        // The bottom Save/Cancel bar is hidden while the keyboard is up and shown again when it
        // closes.
        if (show)
            mAQuery.id(R.id.llBottomButtons).gone();
        else
            mAQuery.id(R.id.llBottomButtons).visible();
    }

    public static ArrayList<AutoCompleteObject> getSuggestionList(String response) {
        ArrayList<AutoCompleteObject> objects = new ArrayList<AutoCompleteObject>();
        try {
            // The response is expected to look like {"response": {"data": [{"User": {...}}]}}.
            // getString returns nested objects and arrays as JSON text, which is then parsed
            // again. Each user needs "id" and "name", and "user_type_name" defaults to "". Any
            // error stops the loop and returns what was collected so far; for example, if the
            // third entry lacks "User", the first two are returned.
            JSONObject responseJsonObject = new JSONObject(response);
            JSONObject responseObj = new JSONObject(responseJsonObject.getString("response"));
            JSONArray result = new JSONArray(responseObj.getString("data"));

            for (int i = 0; i < result.length(); i++) {
                JSONObject inner = result.getJSONObject(i);
                JSONObject userObj = inner.getJSONObject("User");
                String type = "";
                if (userObj.has("user_type_name"))
                    type = userObj.getString("user_type_name");
                AutoCompleteObject obj = AutoCompleteObject.getAutoObj(userObj.getString("id"), userObj.getString("name"), type);
                obj.gender = GsonUtil.getGender(userObj);
                objects.add(obj);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return objects;
    }

    private ArrayList<SpinnerItem> getRoleList() {
        ArrayList<SpinnerItem> list = new ArrayList<>();
        // An empty list when roles are not loaded. Otherwise each role is shown by its title and
        // carried as the item's data for the click handler.
        if (!NewUserRole.getInstance().isDataValid())
            return list;

        for (NewUserRole.CareTeamRole role : NewUserRole.getInstance().response.data) {
            list.add(new SpinnerItem(role.title, role));
        }
        return list;
    }
}
