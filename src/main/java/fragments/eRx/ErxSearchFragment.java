/*
 * Lets the user choose providers and patients as eRx search criteria. When the view is created,
 * working lists are cloned from the ERXSearchModel singleton. They are edited through autocomplete
 * fields and recycler lists, and copied back to the model only when Search is pressed. Search
 * rebuilds the model's filter strings, notifies the listener passed to getInstance and closes the
 * screen. Cancel closes without saving, and the reset menu item clears both the working lists and
 * the model.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.listeners.CaseSearchDoneListener;
import fragments.eRx.models.ERXSearchModel;

import java.util.ArrayList;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.autoCompleteTextUtil.PatientSearchUtil;
import util.utilities.autoCompleteTextUtil.ProviderSearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

public class ErxSearchFragment extends BaseFragment implements View.OnClickListener {
    private AutoCompleteTextView mUserAutoTv, mPatAutoTv;
    private RecyclerView mUserRV, mPatRV;
    private String mDirection = NONE;
    private ArrayList<Patient> mSelectedPats = new ArrayList<>();
    private ArrayList<Provider> mSelectedUserProv = new ArrayList<>();
    /**
     * Set only on the instance, not in the arguments Bundle; onClick checks it for null before
     * calling it.
     */
    private CaseSearchDoneListener mCaseSearchDoneListener;

    /**
     * The direction is stored under "direction_key" and read back in onCreate.
     */
    public static ErxSearchFragment getInstance(String direction,CaseSearchDoneListener listener) {
        ErxSearchFragment fragment = new ErxSearchFragment();
        Bundle bndl = new Bundle();
        bndl.putString("direction_key", direction);
        fragment.setArguments(bndl);
        fragment.mCaseSearchDoneListener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_erx_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        populateDefaultData();
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleBarBelowText("Search Criteria");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.reset_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reset empties the working lists and the model, then adds back the default provider.
        if (item.getItemId() == R.id.action_reset_fields) {
            clearData();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void initViews() {
        mUserAutoTv = getAutocomp(R.id.auto_users, "Providers");
        mUserRV = getRView(R.id.recycler_users);
        mPatAutoTv = getAutocomp(R.id.auto_pat, "Patients");
        mPatRV = getRView(R.id.recycler_pat);

        mAQuery.id(R.id.btnSave).text("Search").clicked(this);
        mAQuery.id(R.id.btnCancel).clicked(this);
        mAQuery.id(R.id.tv_reset).clicked(this);
    }

    private RecyclerView getRView(int resId) {
        return RecyclerViewUtil.
                getRecyclerViewWithEmptyView(mAQuery, resId);
    }

    private AutoCompleteTextView getAutocomp(int id, String hint) {
        return AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, id, hint, false);
    }

    /**
     * Clones are taken so that edits here leave the model untouched until Search saves them.
     */
    private void populateDefaultData() {
        mSelectedPats.addAll(PatientUtil.getClonedPatients(getSearchModel().patList));
        mSelectedUserProv.addAll(ProviderUtil.getClonedProvider(getSearchModel().usersList));
        setPatientSearchLayout();
        setProviderLayout();
    }

    private ERXSearchModel getSearchModel() {
        return ERXSearchModel.getInstance();
    }

    private void setPatientSearchLayout() {
        PatientSearchUtil.setPatientSearchAutoComplete(mAQuery, R.id.auto_pat, mPatAutoTv, mSelectedPats,
                pickedPatient -> setPatientAdapter());
        setPatientAdapter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            onCustomBackPress();
        } else if (id == R.id.btnSave) {
            // Saving comes before the listener, so the listener sees the updated model and filter
            // strings.
            saveDataIntoModel();
            if (mCaseSearchDoneListener != null) {
                mCaseSearchDoneListener.onSearchDoneEvent();
            }
            onCustomBackPress();
        }
    }

    /**
     * After clearing, the provider list is refilled with the single provider from
     * ProviderUtil.getProviderInfo and both lists are redrawn.
     */
    private void resetData() {
        ListUtil.clearList(mSelectedUserProv, mSelectedPats);
        mSelectedUserProv.add(ProviderUtil.getProviderInfo());
        setProviderAdapter();
        setPatientAdapter();
    }

    /**
     * Both working lists are copied into the model first, because setFilterStr builds the filter
     * text from the model's lists.
     */
    private void saveDataIntoModel() {
        setPatients();
        setProviders();
        ERXSearchModel.getInstance().setFilterStr();
    }

    private void setPatients() {
        // The model list is always cleared first, so an empty selection leaves the model empty;
        // otherwise clones of the selection are added.
        ListUtil.clearList(getSearchModel().patList);
        if (ListUtil.isValidList(mSelectedPats)) {
            getSearchModel().patList.addAll(PatientUtil.getClonedPatients(mSelectedPats));
        }
    }

    private void setProviders() {
        ListUtil.clearList(getSearchModel().usersList);
        if (ListUtil.isValidList(mSelectedUserProv)) {
            getSearchModel().usersList.addAll(ProviderUtil.getClonedProvider(mSelectedUserProv));
        }
    }

    @Override
    public void showHideKeyboard(boolean show) {
        handleKeyboard(show, R.id.llBottomButtons);
    }

    /**
     * The order matters: the working lists and the model are emptied first, and resetData then
     * refills the default provider and redraws.
     */
    private void clearData() {
        clearListData();
        getSearchModel().onClearData();
        resetData();
    }

    private void clearListData() {
        ListUtil.clearList(mSelectedUserProv, mSelectedPats);
    }

    private void setProviderLayout() {
        ProviderSearchUtil.setProviderSearchAutoComplete(mAQuery, R.id.auto_users, mUserAutoTv, mSelectedUserProv,
                pickedProvider -> setProviderAdapter());
        setProviderAdapter();
    }

    private void setProviderAdapter() {
        ProviderSearchUtil.setProviderSearchAdapter(mAQuery, R.id.recycler_users, mUserRV, mSelectedUserProv, null);
    }

    private void setPatientAdapter() {
        PatientSearchUtil.setPatientSearchAdapter(mAQuery, true, mPatRV, mSelectedPats, R.id.recycler_pat, null);
    }

}
