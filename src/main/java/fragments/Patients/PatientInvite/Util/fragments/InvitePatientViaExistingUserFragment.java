/*
 * Searches for existing users and either invites a selected patient by email or opens the
 * caregiver-add screen for a tapped result, depending on the ExistingPatCgSearchEnum passed to
 * newInstance. Search calls CareGiversUtil.checkExistingEmailUser, which fills the
 * ExistingCareGiverListModel singleton; setRecyclerAdapter then rebuilds the list from it. In
 * patient mode a tap makes a single selection stored in mSelectedItem, and Invite sends that
 * user's email and phone together with the provider or nurse ID. Those IDs are written by the two
 * search fields into the shared PatientCareTeamSelectionModel singleton.
 */
package fragments.Patients.PatientInvite.Util.fragments;

import activities.BaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.Caregivers.AddPatCaregiverFragment;
import fragments.Demographic.Caregivers.models.ExistingCareGiverItemModel;
import fragments.Demographic.Caregivers.models.ExistingCareGiverListModel;
import fragments.Demographic.Caregivers.models.PatientCareTeamSelectionModel;
import fragments.Demographic.Caregivers.util.CareGiversUtil;
import fragments.Patients.PatientInvite.Util.services.PatientInvitationService;
import fragments.Patients.PatientInvite.Util.util.ExistingPatCgSearchEnum;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.Constants;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

public class InvitePatientViaExistingUserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key for the search mode; it is written in newInstance and read in onCreate.
     */
    private static String BUNDLE_TYPE_KEY = "bundle_type_key";

    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mReferringLayout;
    private ProviderSearchLayoutUtil.SearchLayout.DefaultProvider mNurseLayout;

    private PatientInvitationService mInviteService;
    private NavigationDirections mNavigationDirection;
    private ExistingPatCgSearchEnum mSearchType;

    private EditText mEtEmail;
    private EditText mEtFirstName;
    private EditText mEtLastName;
    private EditText mEtUsername;
    /**
     * The receive-data confirmation, shown only in patient mode. inviteExistingUser turns it into
     * "1" or "0".
     */
    private CompoundButton chkConfirmation;

    private RecyclerView mSearchRv;
    private RecyclerViewAdapter<ExistingCareGiverItemModel> mListAdapter;

    /**
     * The row last marked checked by updateItemCheck. It stays null until a patient-mode row is
     * tapped, and inviteExistingUser refuses to send while it is null.
     */
    private ExistingCareGiverItemModel mSelectedItem;

    /**
     * Stores both the search mode and the navigation directions, which onCreate reads back.
     */
    public static InvitePatientViaExistingUserFragment newInstance(NavigationDirections directions, ExistingPatCgSearchEnum searchType) {
        InvitePatientViaExistingUserFragment fragment = new InvitePatientViaExistingUserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_TYPE_KEY, searchType);
        bundle.putSerializable("direction_key", directions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationDirection = (NavigationDirections) getArguments().getSerializable("direction_key");
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mInviteService = new PatientInvitationService(getAct());
        mSearchType = (ExistingPatCgSearchEnum) getArguments().getSerializable(BUNDLE_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_patient_existing_user, container, false);
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        intProviderNurseView();
        mAQuery.id(R.id.btnSave).text(AppHint.INVITE).clicked(this);
        mAQuery.id(R.id.btn_search).clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);

        // Caregiver mode hides the Invite/Cancel bar and the checkbox, because there a row tap
        // opens another screen instead. Patient mode shows both. Any other value leaves the
        // layout's defaults.
        if (ExistingPatCgSearchEnum.INVITE_CAREGIVER.equals(mSearchType)) {
            goneView(mAQuery, R.id.llBottomButtons, R.id.chkConfirmation);
        } else if (ExistingPatCgSearchEnum.INVITE_PATIENT.equals(mSearchType)) {
            showView(mAQuery, R.id.llBottomButtons, R.id.chkConfirmation);
        }
    }

    private void initView() {
        mEtFirstName = Util.getFloatingLabelInput(mAQuery, "First Name", R.id.et_first_name, 100, false);
        mEtLastName = Util.getFloatingLabelInput(mAQuery, "Last Name", R.id.et_last_name, 100, false);
        mEtEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.et_email, 100, false);
        mEtUsername = Util.getFloatingLabelInput(mAQuery, "User Name", R.id.et_username, 100, false);
        // The list starts with no adapter and the empty text set to NONE, so nothing is shown
        // until the first search.
        mSearchRv = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        mSearchRv.setAdapter(null);
        chkConfirmation = (CheckBox) mAQuery.id(R.id.chkConfirmation).getView();
    }

    /**
     * Same wiring as on the create-user screen: a selection stores the provider or nurse ID in the
     * shared singleton, and the clear button resets it to null.
     */
    private void intProviderNurseView() {
        mReferringLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Provider", getActivity(), R.id.autoCompleteProvider,
                        false, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel selected) {
                        PatientCareTeamSelectionModel.getInstance().doctorId = selected.getProviderId();
                    }

                    @Override
                    public void onCrossClick() {
                        PatientCareTeamSelectionModel.getInstance().doctorId = null;
                    }
                }).setSearchLayout(ProviderSearchType.DEFAULT);

        mNurseLayout = ProviderSearchLayoutUtil.getInstance()
                .setSearchLayoutData("Nurse", getActivity(), R.id.autoCompleteNurse,
                        false, new ProviderSearchEventCallback() {
                    @Override
                    public void onProviderSearchCallback(ProviderSearchModel selected) {
                        PatientCareTeamSelectionModel.getInstance().nurseId = selected.getProviderId();
                    }

                    @Override
                    public void onCrossClick() {
                        PatientCareTeamSelectionModel.getInstance().nurseId = null;
                    }
                }).setSearchLayout(ProviderSearchType.ATTENDING_NURSE);
    }

    /**
     * Requires a selected row and at least one care-team ID; each failure stops with a toast
     * before any request is made.
     */
    private void inviteExistingUser() {
        if (mSelectedItem == null) {
            showToast("Please select user to send invite.");
            return;
        }

        if (!TextUtils.isAnyValidValues(PatientCareTeamSelectionModel.getInstance().doctorId, PatientCareTeamSelectionModel.getInstance().nurseId)) {
            showToast("Please select Provider or Nurse");
            return;
        }
        // Encodes the checkbox as the string flag the invite call takes: checked gives "1",
        // unchecked gives "0".
        String receiveData = chkConfirmation.isChecked() ? "1" : "0";

        CareGiversUtil.getInstance()
                .inviteViaEmail(getAct(), getPatPid(), mSelectedItem.getEmail(), mSelectedItem.getPhone(), receiveData,
                        PatientCareTeamSelectionModel.getInstance().doctorId,
                        PatientCareTeamSelectionModel.getInstance().nurseId,
                        checkBox -> {
                    // The general message is toasted in every case, but the screen closes only
                    // when the shared general code is valid.
                    if (ServiceUtil.isGeneralCodeValid()) {
                        popupBack();
                    }
                    showToast(Constants.getGeneralMsg());
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleBarBelowText(getTitle());
    }

    /**
     * Falls back to an empty title when no search mode was supplied.
     */
    private String getTitle() {
        if (mSearchType != null) {
            return mSearchType.getTitle();
        }
        return "";
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        // The bottom bar is shown only in patient mode, so keyboard handling for it applies only
        // there.
        if (ExistingPatCgSearchEnum.INVITE_PATIENT.equals(mSearchType)) {
            handleKeyboard(isShown, R.id.llBottomButtons);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves all three buttons; ids outside these cases are ignored.
        switch (view.getId()) {
            case R.id.btn_search:
                performSearch();
                break;

            case R.id.btnSave:
                inviteExistingUser();
                break;

            case R.id.btnCancel:
                onCustomBackPress();
                break;
        }
    }

    /**
     * At least one of the four fields must be filled. An email is format-checked only when one is
     * entered. For example, first name "Ann" alone is searched, while email "ann@" is rejected.
     */
    private void performSearch() {
        String fName = TextUtils.getFieldText(mEtFirstName);
        String lName = TextUtils.getFieldText(mEtLastName);
        String email = TextUtils.getFieldText(mEtEmail);
        String username = TextUtils.getFieldText(mEtUsername);

        if (!TextUtils.isAnyValidValues(fName, lName, email, username)) {
            showToast("Kindly enter some data to search");
            return;
        }

        if (TextUtils.isValidValues(email) && !Util.isValidMail(email)) {
            showToast("Please enter valid Email");
            return;
        }

        CareGiversUtil.getInstance()
                .checkExistingEmailUser(getAct(), ExistingPatCgSearchEnum.INVITE_PATIENT.equals(mSearchType),
                        fName, lName, email, username, true, success -> {
                    // The list is rebuilt even after a failure, so it always reflects the
                    // singleton's current contents.
                    if (!success) {
                        showToast(ServiceUtil.getServiceMsg(ExistingCareGiverListModel.getInstance().response.message));
                    }
                    setRecyclerAdapter();
                });
   }

    /**
     * Replaces any earlier adapter. If the singleton holds no valid data, the adapter stays null,
     * which clears the list, and the empty text becomes "No data found.".
     */
    private void setRecyclerAdapter() {
        String emptyTextViewStr = NONE;

        mListAdapter = null;
        if (ExistingCareGiverListModel.getInstance().isValidData()) {
            mListAdapter = new RecyclerViewAdapter<ExistingCareGiverItemModel>(ExistingCareGiverListModel.getInstance().getData()) {
                @Override
                public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                    View inflatedLayout = ListItemUtil.getInflatedLayout(getActivity(), R.layout.existing_patient_item, parent);
                    ViewHolder viewHolder = new ViewHolder(inflatedLayout);
                    return viewHolder;
                }

                @Override
                public void onBindData(RecyclerView.ViewHolder holder, ExistingCareGiverItemModel dto) {
                    ViewHolder viewHolder = (ViewHolder) holder;
                    // The checkbox is hidden for caregivers. For patients it mirrors dto.checked,
                    // so the redraw after updateItemCheck shows the single selection.
                    if (ExistingPatCgSearchEnum.INVITE_CAREGIVER.equals(mSearchType)) {
                        goneViews(viewHolder.chkUser);
                    } else if (ExistingPatCgSearchEnum.INVITE_PATIENT.equals(mSearchType)) {
                        showViews(viewHolder.chkUser);
                        viewHolder.chkUser.setChecked(dto.checked);
                    }
                    viewHolder.providerName.setText(dto.getName());
                    viewHolder.providerEmail.setText(dto.getEmail());
                    viewHolder.providerAge.setText(dto.getAge());
                    viewHolder.imgProvider.setVisibility(dto.isProvider() ? View.VISIBLE : View.GONE);
                    viewHolder.imgPatient.setVisibility(dto.isPatient() ? View.VISIBLE : View.GONE);
                    viewHolder.imgCaregiver.setVisibility(dto.isCaregiver() ? View.VISIBLE : View.GONE);

                    // In caregiver mode a row tap opens AddPatCaregiverFragment with the tapped
                    // item. In patient mode it selects the row, the same as tapping its checkbox.
                    viewHolder.itemView.setOnClickListener(v -> {
                        if (ExistingPatCgSearchEnum.INVITE_CAREGIVER.equals(mSearchType)) {
                            BaseActivity.replaceFragmentByTag(getActivity(), AddPatCaregiverFragment.newInstance(NONE, null, dto));
                        } else if (ExistingPatCgSearchEnum.INVITE_PATIENT.equals(mSearchType)) {
                            updateItemCheck(dto);
                        }
                    });

                    viewHolder.chkUser.setOnClickListener(v -> updateItemCheck(dto));
                }

                // Keeps the selection single by comparing every item's id with the tapped one.
                // Example: with ids 1, 2 and 3, tapping 2 marks them false, true and false and
                // sets mSelectedItem to item 2. If two items share an id, both are marked, and the
                // later one becomes mSelectedItem. notifyDataSetChanged then redraws every row.
                public void updateItemCheck(ExistingCareGiverItemModel dto) {
                    for (ExistingCareGiverItemModel model : getDataItems()) {
                        model.checked = TextUtils.areTwoStringEqual(model.id, dto.id);
                        if (model.checked) {
                            mSelectedItem = model;
                        }
                    }
                    notifyDataSetChanged();
                }
            };
        } else {
            emptyTextViewStr = "No data found.";
        }
        Util.setListViewEmptyViewText(mAQuery, emptyTextViewStr);
        mSearchRv.setAdapter(mListAdapter);
        // Layout settings are reapplied after each adapter swap, with no item dividers.
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mSearchRv);
    }

    /**
     * Caches the row's views once, when the row is inflated, so onBindData only sets their values.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView providerName, providerEmail, providerAge;
        ImageView imgPatient, imgProvider, imgCaregiver;
        CheckBox chkUser;

        ViewHolder(View view) {
            super(view);
            providerName = ListItemUtil.getTV(view, R.id.tv_provider_name);
            providerEmail = ListItemUtil.getTV(view, R.id.tv_provider_email);
            providerAge = ListItemUtil.getTV(view, R.id.tv_provider_age);
            imgPatient = ListItemUtil.getImgV(view, R.id.img_cg_patient);
            imgProvider = ListItemUtil.getImgV(view, R.id.img_cg_provider);
            imgCaregiver = ListItemUtil.getImgV(view, R.id.img_cg_caregiver);
            chkUser = ListItemUtil.getCheckBox(view, R.id.chk_user_existing);
        }
    }
}
