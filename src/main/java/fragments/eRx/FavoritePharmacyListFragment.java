/*
 * Shows the selected patient's favorite pharmacies and lets a long press either delete one or pick
 * it. Favorites are fetched through ERXService, and the response is kept in the
 * FavoritePharmacyModel singleton that feeds the list adapter. Each request names its result
 * method as a string in CallBack, so those strings must match the public callback methods here.
 * Picking a pharmacy takes the first path that applies: hand it to a registered listener, change
 * the pharmacy of the passed medication, or save it as the patient's pharmacy. While resumed, the
 * fragment is registered as SearchPharmacyFragment's static update listener so changes there
 * reload this list.
 */
package fragments.eRx;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.adapters.PharmacyAdapter;
import fragments.eRx.models.AddPharmacyModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.FavoritePharmacyModel;
import fragments.encounter.EncounterUtil;

import listener.OnPassDataListener;

import models.GeneralModel;
import models.PatientPharmacy;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class FavoritePharmacyListFragment extends BaseFragment implements SearchPharmacyFragment.PharmacyFavoriteUpdateListener {

    /**
     * Pharmacy id from the arguments. MedUtil.getPharmacy combines it with the medication to work
     * out the currently chosen pharmacy.
     */
    private String mPharmacyId;

    /**
     * When set, picking a pharmacy only passes it to this listener and pops back, with no service
     * call.
     */
    private OnPassDataListener mOnPharmSelectListener;
    private ERXMedication mSelectedErxMed;
    private ListView pharmacyListView;
    /**
     * When this marks provider-note navigation, popupBack sets ERXUtils.isPerformedApprove before
     * leaving.
     */
    private String mNavigationDirection;

    private ERXService erxService;

    public FavoritePharmacyListFragment() {
        // Required empty public constructor
    }

    /**
     * erx may be null. With no medication and no listener, picking saves the pharmacy for the
     * patient instead of changing a medication's pharmacy.
     */
    public static FavoritePharmacyListFragment newInstance(String direction, ERXMedication erx, String pharmId) {
        FavoritePharmacyListFragment fragment = new FavoritePharmacyListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("medicationObjectKey", erx);
        bundle.putString("pharmacyObjectKey", pharmId);
        bundle.putString("direction_key", direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getActivity());
        // The patient's pid keys every request below, so a selected patient is required before any
        // load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (getArguments() != null) {
            mSelectedErxMed = (ERXMedication) getArguments().getSerializable("medicationObjectKey");
            mPharmacyId = getArguments().getString("pharmacyObjectKey");
            mNavigationDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_pharmacy_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        pharmacyListView = Util.getListViewWithEmptyView(mAQuery);

        // The empty text stays blank until a response arrives, so the no-pharmacy message does not
        // show before data is loaded.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        getFavoritePharmacyList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is undone in onStop, so a stopped fragment is never asked to refresh.
        SearchPharmacyFragment.setPharmacyFavoriteUpdateListener(this);
    }

    @Override
    public void onStop() {
        SearchPharmacyFragment.setPharmacyFavoriteUpdateListener(null);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads every time the fragment is marked visible. The patient check keeps the pid
        // lookup from running before onCreate has set it.
        if (isVisibleToUser && mSelectedPatient != null) {
            getFavoritePharmacyList(true);
        }
    }

    private void getFavoritePharmacyList(boolean showProgress) {
        erxService.getFavoritePharmacies(mSelectedPatient.pid, new CallBack(this, "getFavoritePharmacyCallBack"), showProgress);
    }

    /**
     * The list is shown only when the code is "0" and the model holds valid data. Otherwise only
     * the empty text changes, and any adapter already set is left as it is.
     */
    public void getFavoritePharmacyCallBack(Object caller, Object result) {
        FavoritePharmacyModel.getInstance().setList((FavoritePharmacyModel) result);
        String code = FavoritePharmacyModel.getInstance().response.code + "";
        if (code.equalsIgnoreCase("0") && FavoritePharmacyModel.getInstance().isValidData()) {
            setFavoritePharmacyAdapter();
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No preferred pharmacy for this patient.");
        }
    }

    private void setFavoritePharmacyAdapter() {
        // Passes the current pharmacy id to the adapter along with the rows.
        PharmacyAdapter adapter = new PharmacyAdapter(getActivity(), FavoritePharmacyModel.getInstance().response.data, getPharmacy());
        pharmacyListView.setAdapter(adapter);

        adapter.setOnLongClick(this::showLongClickMenu);
    }

    public static final String DEL_FROM_FAVORITE = "Delete from favorite";

    private String getPharmacy() {
        return MedUtil.getPharmacy(mSelectedErxMed, mPharmacyId);
    }

    @Override
    public void updatePharmacyList() {
        // Silent reload with no progress dialog, triggered from the search screen.
        getFavoritePharmacyList(false);
    }

    private void showLongClickMenu(PatientPharmacy patientPharmacy) {

        if (isNotValidAct()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        String[] menuArray;
        // A row that already matches the current pharmacy (case-insensitive, so "P1" matches "p1")
        // gets only the delete option. Any other row offers "Select Pharmacy" first.
        if (TextUtils.isAnyValidValues(getPharmacy(), patientPharmacy.pharmacyId) && patientPharmacy.pharmacyId.equalsIgnoreCase(getPharmacy())) {
            menuArray = new String[]{DEL_FROM_FAVORITE};
        } else {
            menuArray = new String[]{"Select Pharmacy", DEL_FROM_FAVORITE};
        }

        final String[] finalMenuArray = menuArray;
        builder.setItems(menuArray, (dialog, which) -> {
            dialog.dismiss();
            // The choice is matched by label, because the menu has one or two entries and the same
            // index means different things in each.
            if (finalMenuArray[which].equalsIgnoreCase(DEL_FROM_FAVORITE)) {
                DialogUtil.showConformationDialog(getAct(), "Delete from Favorite", "Are you sure you want to remove this pharmacy from favorites?", i -> {
                    // Only answer index 0 from the confirmation dialog goes on to the request.
                    if (i == 0) {
                        deleteFromFavoriteAPI(patientPharmacy);
                    }
                });
            } else {
                DialogUtil.showConformationDialog(getAct(), "Select Pharmacy", "Are you sure you want to select this pharmacy?", i -> {
                    if (i == 0) {
                        addPharmacyAPI(patientPharmacy);
                    }
                });
            }
        }).setCancelable(true);

        DialogUtil.show(builder.create(), getAct());
    }

    private void addPharmacyAPI(PatientPharmacy patientPharmacy) {
        if (mOnPharmSelectListener != null) {
            mOnPharmSelectListener.setSelectedData(patientPharmacy);
            popupBack();
        } else if (isValidMed()) {
            // Changes the pharmacy on the medication and pops back once ERXUtils reports
            // completion.
            ERXUtils.getInstance().changePharmacy(getAct(), mSelectedErxMed.medicationId, patientPharmacy.pharmacyId, this::popupBack);
        } else {
            // Saves the pharmacy against the patient's last CCM encounter. The result is handled
            // in savePharmacyCallBack.
            erxService.addPatientPharmacy(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), patientPharmacy, new CallBack(this, "savePharmacyCallBack"), true);
        }

    }

    private boolean isValidMed() {
        return mSelectedErxMed != null;
    }

    /**
     * The message is toasted whatever the outcome. Only a "0" code with a pharmacy in the data
     * copies its id onto the selected patient in AppData and pops back.
     */
    public void savePharmacyCallBack(Object caller, Object result) {
        AddPharmacyModel.getInstance().setList((AddPharmacyModel) result);
        String code = AddPharmacyModel.getInstance().response.code + "";
        showToast(AddPharmacyModel.getInstance().response.message + "");
        if (code.equalsIgnoreCase("0")) {
            if (AddPharmacyModel.getInstance().response.data != null && AddPharmacyModel.getInstance().response.data.pharmacy != null) {
                AppData.getInstance().getSelectedPatient().pharmacyId = AddPharmacyModel.getInstance().response.data.pharmacy.pharmacyId;
                popupBack();
            }
        }
    }

    @Override
    protected void popupBack() {
        // The flag must be set before super.popupBack leaves this screen.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
            ERXUtils.isPerformedApprove = true;
        }
        super.popupBack();
    }

    private void deleteFromFavoriteAPI(PatientPharmacy patientPharmacy) {
        erxService.deleteFavoritePharmacy(mSelectedPatient.pid, patientPharmacy.id, new CallBack(this, "deleteFavoriteCallBack"), true);
    }

    /**
     * Reloads with progress only on a valid code, so a removed favorite disappears from the list.
     */
    public void deleteFavoriteCallBack(Object caller, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        showToast(Constants.getGeneralMsg());
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            getFavoritePharmacyList(true);
        }
    }

    /**
     * Must be called before the user picks a pharmacy, because addPharmacyAPI checks it first.
     */
    public void setPharmSelectListener(OnPassDataListener listener) {
        this.mOnPharmSelectListener = listener;
    }
}
