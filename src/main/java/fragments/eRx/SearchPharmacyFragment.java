/*
 * Lets the user search pharmacies by name, city, state, zip code, address and type, then act on
 * one result from a long-press menu. State and type options come from the shared
 * PharmacySearchFieldsModel singleton, which is fetched through ERXService only when its state
 * list is still empty. Search results land in the SearchPharmacyModel singleton and feed a
 * PharmacyAdapter. The chosen pharmacy may go to a listener, replace a medication's pharmacy, be
 * saved as the patient's pharmacy, be added to favorites, or be returned to the add-patient
 * screen, depending on how the screen was opened. A single button and the back press switch the
 * view between the search form and the result list.
 */
package fragments.eRx;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Patients.AddNewPat;
import fragments.Patients.models.AddPatModel;
import fragments.eRx.adapters.PharmacyAdapter;
import fragments.eRx.models.AddPharmacyModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.PharmacySearchFieldsModel;
import fragments.eRx.models.PharmacyTypeModel;
import fragments.eRx.models.SearchPharmacyModel;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.List;

import listener.OnPassDataListener;

import models.PatientPharmacy;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateCrossListener;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerCrossClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class SearchPharmacyFragment extends BaseFragment
{
    public static final String ADD_TO_FAVORITE = "Add to Favorite";
    public static final String SELECT = "Select Pharmacy";
    /**
     * Static, so one listener is shared by every instance of this fragment; it is notified after
     * each add-to-favorite response.
     */
    private static PharmacyFavoriteUpdateListener mPharmacyFavoriteUpdateListener;
    private EditText etPharmacyName, etCity, etZipCode, etAddress;
    private Button btnSearchAgain;
    private ERXService erxService;
    private ListView mListView;
    private PharmacyAdapter mPharmacyAdapter;
    private ScrollView mSearchParent;
    private EditText mTypeEt;
    private MaterialSpinner spinnerState, spinnerSpeciality;
    private OnPassDataListener mOnPharmSelectListener;
    private MenuItem mSearchMenuItem;

    private ERXMedication mSelectedErxMed;
    private String mPharmacyId;
    private String mNavigationDirection;
    /**
     * Holds the state's zone code rather than its display name, and is sent unchanged to the
     * search call; the spinner's cross resets it to NONE.
     */
    private String mSelectedState = "";
    private String mSelectedSpeciality = "";
    /**
     * True while the result list is showing, which makes the button return to the form instead of
     * running another search.
     */
    private boolean mIsSearchAgain;
    /**
     * Comma-joined optionIds of the chosen pharmacy types, rebuilt by setTypesText and sent with
     * each search.
     */
    private String mSelectTypeIds = NONE; // IDs
    private final String TYPE = "Type";
    private ArrayList<PharmacyTypeModel> mSelectedTypes = new ArrayList<>();
    /**
     * Set after a search that returns results, so that back returns to the form instead of leaving
     * the screen.
     */
    private boolean isSearchList = false;

    /**
     * directionKey tells later checks (PatientUtil.isFromAddPat, EncounterUtil.isFromProviderNote)
     * where the screen was opened from; a non-null medication makes a selection change that
     * medication's pharmacy; pharmacyId is the current pharmacy, which gets a shorter long-press
     * menu.
     */
    public static SearchPharmacyFragment newInstance(String directionKey, ERXMedication erxMedication, String pharmacyId)
    {
        SearchPharmacyFragment f = new SearchPharmacyFragment();
        Bundle b = new Bundle();
        b.putSerializable("medicationObjectKey", erxMedication);
        b.putString("pharmacyObjectKey", pharmacyId);
        b.putString("direction_key", directionKey);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        erxService = new ERXService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null)
        {
            mSelectedErxMed = (ERXMedication) getArguments().getSerializable("medicationObjectKey");
            mPharmacyId = getArguments().getString("pharmacyObjectKey");
            mNavigationDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_search_pharmacy, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle b)
    {
        super.onViewCreated(v, b);
        mAQuery = new AQuery(getActivity(), v);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        initUIControls();
    }

    private void initUIControls()
    {
        etPharmacyName = Util.getFloatingLabelInput(mAQuery, "Pharmacy Name", R.id.etPharmacyName, 0, false);
        etCity = Util.getFloatingLabelInput(mAQuery, "City", R.id.etCity, 0, false);
        etZipCode = Util.getFloatingLabelInput(mAQuery, "Zip Code", R.id.etZipCode, 0, false);
        etAddress = Util.getFloatingLabelInput(mAQuery, "Address", R.id.etPharmacyAddress, 0, false);
        mSearchParent = (ScrollView) mAQuery.id(R.id.searchPharmacyPanel).getView();
        this.spinnerState = SpinnerUtil.getCustomSpinner(this.getAct(), "State", R.id.spinnerState, false, new SpinnerCrossClickListener()
        {
            @Override
            public void onCrossClicked()
            {
                mSelectedState = NONE;
            }
        });
        this.spinnerSpeciality = SpinnerUtil.getCustomSpinner(this.getAct(), "Speciality", R.id.spinnerSpeciality, false, null);
        // The type field cannot be typed into and opens a picker on tap; its cross clears the
        // text, the chosen list and the id string together so the three stay in step.
        mTypeEt = Util.getDisableFloatingInput(mAQuery, TYPE, R.id.et_type, false, new DateCrossListener()
        {
            @Override
            public void crossClicked()
            {
                mTypeEt.setText(NONE);
                mSelectedTypes.clear();
                mSelectTypeIds = NONE;
            }
        }, true);
        btnSearchAgain = mAQuery.id(R.id.btnSearchAgain).getButton();
        // Starts on the search form, with the button labelled Search.
        toggleSearchControls(true);
        // Reuses the cached search fields when they already hold states; otherwise requests them,
        // and the spinner is filled from the callback.
        if ((PharmacySearchFieldsModel.getInstance().response.data != null) && (PharmacySearchFieldsModel.getInstance().response.data.states != null) && (!PharmacySearchFieldsModel.getInstance().response.data.states.isEmpty()))
        {
            this.populateStateSpecialitySpinner();
        } else
        {
            getPharmacyFieldsAPI();
        }
        btnSearchAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mIsSearchAgain)
                {
                    toggleSearchControls(true);
                } else
                {
                    searchPharmacyAPI();
                }
            }
        });
        mTypeEt.setOnClickListener(view -> {
            showTypeSelectDialog();
        });
    }

    /**
     * method used to call the search pharmacy API
     */
    private void searchPharmacyAPI()
    {
        // Each Editable is turned into a String by concatenation with "". The handler is given by
        // its method name as a string, so renaming searchPharmacyCallBack means changing this
        // string too.
        erxService.searchPharmacy(getPatPid(), getPatLastCCMEncId(), "" + etPharmacyName.getText(), "" + etCity.getText(), mSelectedState, "" + etZipCode.getText(), mSelectedSpeciality, "" + etAddress.getText(), mSelectTypeIds, new CallBack(this, "searchPharmacyCallBack"), true);
    }

    /**
     * call back of the search API
     */
    public void searchPharmacyCallBack(Object caller, Object obj)
    {
        // The code is compared as text, so a numeric 0 or a string "0" both pass, while a null
        // code becomes "null" and fails. Any other code leaves the form in place without a
        // message.
        SearchPharmacyModel.getInstance().setList((SearchPharmacyModel) obj);
        String code = "" + SearchPharmacyModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0"))
        {
            // Only a valid result set switches to the list; otherwise a toast is shown and the
            // form stays open.
            if (SearchPharmacyModel.getInstance().isValidData())
            {
                this.toggleSearchControls(false);
                setPharmacyAdapter();
                isSearchList = true;
            } else
            {
                showToast("No pharmacy found.");
            }
        }
    }

    private void getPharmacyFieldsAPI()
    {
        // The response is stored in PharmacySearchFieldsModel, which also supplies the specialties
        // and the pharmacy types that are read later.
        erxService.getAllStates(this.getPatPid(), new CallBack(this, "getStatesCallBack"), false);
    }

    public void getStatesCallBack(Object caller, Object obj)
    {
        PharmacySearchFieldsModel.getInstance().setList((PharmacySearchFieldsModel) obj);
        String code = "" + PharmacySearchFieldsModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0"))
        {
            this.populateStateSpecialitySpinner();
        }
    }

    /**
     * The spinner shows each state's zoneName; the selection listener maps that name back to a
     * zone code through getStateZoneCode.
     */
    private void populateStateSpecialitySpinner()
    {
        if (PharmacySearchFieldsModel.getInstance().response.data != null)
        {
            ArrayList<String> stateList = new ArrayList<String>();
            for (PharmacySearchFieldsModel.StateData item : PharmacySearchFieldsModel.getInstance().response.data.states)
            {
                stateList.add(item.zoneName);
            }
            // A null selection is ignored, so the previously chosen zone code is kept.
            SpinnerUtil.setSpinnerAdapter(getAct(), spinnerState, SpinnerUtil.getSpinnerDataForString(stateList), item -> {
                String state = (String) item.dataItem;
                if (state != null)
                {
                    mSelectedState = getStateZoneCode(state);
                }
            });

            List<String> specialityList = new ArrayList<String>();
            for (PharmacySearchFieldsModel.PharmacySpeciality item : PharmacySearchFieldsModel.getInstance().response.data.specialties)
            {
                specialityList.add(item.name);
            }
        }
    }

    /**
     * Scans every specialty and compares names without regard to case; if several names match, the
     * last one's id wins, and an empty string is returned when none match.
     */
    private String getSpecialityId(String selectedSpecialityName)
    {
        String zoneCode = "";
        for (PharmacySearchFieldsModel.PharmacySpeciality item : PharmacySearchFieldsModel.getInstance().response.data.specialties)
        {
            if (item.name.equalsIgnoreCase(selectedSpecialityName))
            {
                zoneCode = item.id;
            }
        }
        return zoneCode;
    }

    /**
     * Same scan over states: selecting "Ohio" returns the zoneCode of the last state whose
     * zoneName equals "ohio" ignoring case, or an empty string if there is none.
     */
    private String getStateZoneCode(String selectedState)
    {
        String zoneCode = "";
        for (PharmacySearchFieldsModel.StateData item : PharmacySearchFieldsModel.getInstance().response.data.states)
        {
            if (item.zoneName.equalsIgnoreCase(selectedState))
            {
                zoneCode = item.zoneCode;
            }
        }
        return zoneCode;
    }

    /**
     * method used to toggle the search controls
     */
    private void toggleSearchControls(boolean b)
    {
        // true shows the form, hides the list and labels the button Search; false does the
        // opposite and labels it Search Again. The button stays visible in both modes.
        mIsSearchAgain = !b;
        if (b)
        {
            mSearchParent.setVisibility(View.VISIBLE);
            if (mSearchMenuItem != null) mSearchMenuItem.setVisible(false);
            mListView.setVisibility(View.GONE);
        } else
        {
            mSearchParent.setVisibility(View.GONE);
            if (mSearchMenuItem != null) mSearchMenuItem.setVisible(false);
            mListView.setVisibility(View.VISIBLE);
        }
        btnSearchAgain.setVisibility(View.VISIBLE);
        btnSearchAgain.setText(b ? "Search" : "Search Again");
    }

    /**
     * method used to set the pharmacy adapter
     */
    private void setPharmacyAdapter()
    {
        // Gives the adapter the current pharmacy id from getPharmacy along with the results, and
        // routes long presses on a row to showLongClickMenu.
        mPharmacyAdapter = new PharmacyAdapter(getAct(), SearchPharmacyModel.getInstance().response.data, getPharmacy());
        mListView.setAdapter(mPharmacyAdapter);
        mPharmacyAdapter.setOnLongClick(this::showLongClickMenu);
    }

    @Override
    public void onCustomBackPress()
    {
        // From the result list, back returns to the form and clears the flag; a second back press
        // is handled by the base class.
        if (isSearchList)
        {
            toggleSearchControls(true);
            isSearchList = false;
        } else
        {
            super.onCustomBackPress();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setActionBarTitle("Search Pharmacy", mSelectedPatient, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        inflater.inflate(R.menu.menu_add_pharmacy, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Clears the menu each time it is prepared, so items inflated from menu_add_pharmacy do
        // not appear, and searches are started from btnSearchAgain.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Runs the search with the form's current values, without switching the view first.
            case R.id.action_search_pharmacy:                // search menu click
                searchPharmacyAPI();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLongClickMenu(PatientPharmacy clickedPharmacy)
    {
        if (isNotValidAct())
        {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        String items[] = {};
        // If the clicked pharmacy is the current one (ids compared ignoring case), only Add to
        // Favorite is offered; otherwise the select/change label comes first. For example, current
        // "123" and clicked "123" give a one-item menu.
        if (TextUtils.isAnyValidValues(getPharmacy(), clickedPharmacy.pharmacyId) && clickedPharmacy.pharmacyId.equalsIgnoreCase(getPharmacy()))
        {
            items = new String[]{ADD_TO_FAVORITE};
        } else
        {
            items = new String[]{getPharmacyText(), ADD_TO_FAVORITE};
        }
        if (TextUtils.isAnyValidValues(getPharmacy(), clickedPharmacy.pharmacyId) && clickedPharmacy.pharmacyId.equalsIgnoreCase(getPharmacy()))
        {
        }
        String[] selectItems = {SELECT};
        // In the add-patient flow, only Select Pharmacy is offered. On confirmation it writes a
        // pharmacy id into AddPatModel, appends the clicked pharmacy to its list, pops this screen
        // and pushes a new AddNewPat.
        if (PatientUtil.isFromAddPat(mNavigationDirection))
        {
            builder.setItems(selectItems, (dialog, index) -> {
                dialog.dismiss();
                DialogUtil.showConformationDialog(getAct(), SELECT, "Are you sure you want to " + "select this pharmacy?", btnId -> {
                    // Only button index 0 of the confirmation dialog goes ahead; any other index
                    // does nothing.
                    if (btnId == 0)
                    {
                        AddPatModel.getInstance().selectedPharmacyId = AddPharmacyModel.getInstance().response.data.pharmacy.pharmacyId;
                        AddPatModel.getInstance().allPharmacies.add(clickedPharmacy);
                        popupBack();
                        pushScreen(AddNewPat.newInstance());
                    }
                });
            }).setCancelable(true);
        } else
        {
            // Copies items into a final local because items is reassigned above, and the lambda
            // below may capture only an effectively final variable.
            final String[] temp = items;
            builder.setItems(items, (dialog, index) -> {
                dialog.dismiss();
                // Chooses the action by label, not by index, because Add to Favorite sits at index
                // 0 or 1 depending on which menu was built.
                if (temp[index].equalsIgnoreCase(ADD_TO_FAVORITE))
                {
                    DialogUtil.showConformationDialog(getAct(), "Add Favorite", "Are you sure you want to add this " + "pharmacy to favorites?", btnId -> {
                        if (btnId == 0)
                        {
                            addFavoritePharmacyAPI(clickedPharmacy);
                        }
                    });
                } else
                {
                    DialogUtil.showConformationDialog(getAct(), getPharmacyText(), "Are you sure you want to " + "select this pharmacy?", btnId -> {
                        if (btnId == 0)
                        {
                            addPharmacyAPI(clickedPharmacy);
                        }
                    });
                }
            }).setCancelable(true);
        }
        DialogUtil.show(builder.create(), getAct());
    }

    private String getPharmacy()
    {
        // Current pharmacy id, as resolved by MedUtil from the passed medication and pharmacy id.
        return MedUtil.getPharmacy(mSelectedErxMed, mPharmacyId);
    }

    private String getPharmacyText()
    {
        // Reads Change Pharmacy when a medication was passed in, otherwise Select Pharmacy.
        return isValidMed() ? ERXUtils.CHANGE_PHARMACY : SELECT;
    }

    /**
     * method used to set the select pharmacy for patient
     */
    private void addPharmacyAPI(PatientPharmacy p)
    {
        // Priority order: a registered listener takes the pharmacy and closes the screen with no
        // server call; otherwise a passed medication gets its pharmacy changed; otherwise the
        // pharmacy is saved for the patient.
        if (mOnPharmSelectListener != null)
        {
            mOnPharmSelectListener.setSelectedData(p);
            popupBack();
            return;
        }
        if (isValidMed())
        {
            ERXUtils.getInstance().changePharmacy(getAct(), mSelectedErxMed.medicationId, p.pharmacyId, this::popupBack);
        } else
        {
            erxService.addPatientPharmacy(this.getPatPid(), getPatLastCCMEncId(), p, new CallBack(this, "savePharmacyCallBack"), true);
        }
    }

    private boolean isValidMed()
    {
        return mSelectedErxMed != null;
    }

    public void savePharmacyCallBack(Object caller, Object obj)
    {
        AddPharmacyModel.getInstance().setList((AddPharmacyModel) obj);
        String code = "" + AddPharmacyModel.getInstance().response.code;
        // On success, the selected patient's pharmacyId in AppData is updated so other screens see
        // the new pharmacy; any failure leaves the screen open without a message.
        if (code.equalsIgnoreCase("0") && AddPharmacyModel.getInstance().response.data != null && AddPharmacyModel.getInstance().response.data.pharmacy != null)
        {
            AppData.getInstance().getSelectedPatient().pharmacyId = AddPharmacyModel.getInstance().response.data.pharmacy.pharmacyId;
            showToast("Pharmacy Added Successfully");
            popupBack();
        }
    }

    @Override
    protected void popupBack()
    {
        // When the screen was opened from a provider note, sets the shared ERXUtils flag before
        // leaving.
        if (EncounterUtil.isFromProviderNote(mNavigationDirection))
        {
            ERXUtils.isPerformedApprove = true;
        }
        super.popupBack();
    }

    private void addFavoritePharmacyAPI(PatientPharmacy clickedPharmacy)
    {
        erxService.addToFavPharmacy(mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), clickedPharmacy, new CallBack(this, "addFavoritePharmacyCallBack"), true);
    }

    public void addFavoritePharmacyCallBack(Object caller, Object obj)
    {
        AddPharmacyModel.getInstance().setList((AddPharmacyModel) obj);
        String code = "" + AddPharmacyModel.getInstance().response.code;
        // Shows the server's message and notifies the favorite listener whatever the response code
        // is.
        showToast("" + AddPharmacyModel.getInstance().response.message);
        if (mPharmacyFavoriteUpdateListener != null)
        {
            mPharmacyFavoriteUpdateListener.updatePharmacyList();
        }
    }

    /**
     * Static setter: the last listener set replaces any earlier one for all instances.
     */
    public static void setPharmacyFavoriteUpdateListener(PharmacyFavoriteUpdateListener listener)
    {
        mPharmacyFavoriteUpdateListener = listener;
    }

    private void showTypeSelectDialog()
    {
        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The picker opens only when the cached fields hold valid types; otherwise a tap
                // on the field does nothing.
                if (PharmacySearchFieldsModel.getInstance().isValidTypes())
                {
                    showBottomView(mTypeEt, R.id.llBottomButtons);
                    // The current mSelectedTypes list is passed to the picker, and the callback
                    // then rebuilds the field's text from mSelectedTypes rather than from
                    // listItems. An empty result clears the text, the list and the ids.
                    SearchUtil.getInstance().loadSearchDialog(SearchPharmacyFragment.this, PharmacySearchFieldsModel.getInstance().getTypes(), "Pharmacy Types", mSelectedTypes, false, false,
                            listItems -> {
                                try
                                {
                                    if (ListUtil.isValidList(listItems))
                                    {
                                        setTypesText();
                                    } else
                                    {
                                        mTypeEt.setText(NONE);
                                        mSelectedTypes.clear();
                                        mSelectTypeIds = NONE;
                                    }
                                } catch (Exception e)
                                {
                                    Logger.logException(e);
                                }
                            });
                }
            }
        });
    }

    /**
     * With types titled A (optionId 3) and B (optionId 7), the loop appends A, then COMMA and a
     * space, then B, COMMA and a space to the text, and 3 then COMMA, 7 then COMMA to the ids. The
     * trailing separator is then stripped from each, and the text is trimmed first so its final
     * space does not hide the comma.
     */
    private void setTypesText()
    {
        mSelectTypeIds = NONE;
        String temp = NONE;
        if (ListUtil.isValidList(mSelectedTypes))
        {
            for (PharmacyTypeModel item : mSelectedTypes)
            {
                temp = temp + item.title + Constants.COMMA + " ";
                mSelectTypeIds = mSelectTypeIds + item.optionId + Constants.COMMA;
            }
        }
        temp = TextUtils.removeCommaFromEndIfExists(temp.trim());
        mSelectTypeIds = TextUtils.removeCommaFromEndIfExists(mSelectTypeIds);
        mTypeEt.setText(temp);
    }

    public interface PharmacyFavoriteUpdateListener
    {
        void updatePharmacyList();
    }

    /**
     * When a listener is set, choosing a pharmacy passes it to that listener and closes the screen
     * instead of saving it through the server.
     */
    public void setPharmSelectListener(OnPassDataListener listener)
    {
        mOnPharmSelectListener = listener;
    }
}
