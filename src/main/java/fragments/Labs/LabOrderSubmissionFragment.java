/*
 * Holds the provider, billing and date page of a lab order form: the user picks an ordering
 * provider, a billing method, an account type, an order date and order notes. Each input widget
 * and the chosen provider's id, name and speciality sit in public static fields, so they outlive
 * any one fragment instance and keep the values of the last view built. Typing in the provider
 * search sends the server's reply through getSuggestionList, and picking a suggestion stores the
 * provider and calls setProviderData, which swaps the search box for a provider panel. When no
 * provider is set yet, setOrderingProvider falls back to the selected patient's own doctor, both
 * when the view is built and each time the page becomes visible.
 */
package fragments.Labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.AppointmentService;
import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.keyboard.KeyBoardPagerListener;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class LabOrderSubmissionFragment extends BaseFragment {
    /**
     * Starts empty and is static, so a provider chosen once stays set for later instances and
     * stops setOrderingProvider from applying the patient's doctor.
     */
    public static String doctor_id = "";
    public static String providerName;
    public static String providerSpeciality;
    public static MaterialSpinner spinnerBillingMethod;
    public static MaterialSpinner spinnerAccountType;
    /**
     * Static, so one listener serves every instance; until setKeyBoardPagerListener is called,
     * showHideKeyboard does nothing.
     */
    private static KeyBoardPagerListener sKeyBoardPagerListener;
    private String mNavigationDirection = "";
    private AppointmentService appointmentService;
    private static AutoCompleteTextView autoTvProviders;
    private LinearLayout llProviderPanel;
    private RoundedImageView imgSearchedProvider;
    private TextView tvSearchedProvider;
    private TextView tvProviderSpeciality;
    private ImageView imgRemoveProvider;
    public static EditText editOrderNotes;
    public static EditText etOrderDate;

    public static void setKeyBoardPagerListener(KeyBoardPagerListener keyBoardPagerListener) {
        sKeyBoardPagerListener = keyBoardPagerListener;
    }

    /**
     * The patient and the direction go into the arguments bundle; of the two, only the direction
     * is read back, in onCreate.
     */
    public static LabOrderSubmissionFragment newInstance(Patient patient, String direction) {
        LabOrderSubmissionFragment fragment = new LabOrderSubmissionFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appointmentService = new AppointmentService(getActivity());
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input is turned off for the search, date and spinner fields and kept only for the
        // free-text notes field; this runs on each start.
        disableSpeechView(autoTvProviders, etOrderDate, spinnerBillingMethod, spinnerAccountType);
        enableSpeechView(editOrderNotes);
    }

    @Override
    public void onDestroyView() {
        // Closes the shared speech helper before the view is torn down, so a session does not
        // outlive the fields it writes into.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_lab_submission,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of rebuilding it.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);

        editOrderNotes = Util.getFloatingLabelCommentInput(mAQuery, "Order Notes", R.id.etNotes,
                false);

        spinnerBillingMethod = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Billing Method", R.id.spinnerBillingMethod, true, null);
        spinnerAccountType = SpinnerUtil.getCustomSpinnerForDialog(getActivity(), view, "Account Type", R.id.spinnerAccount, false, null);
        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderPanel).getView();
        imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
        tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
        imgRemoveProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();

        etOrderDate = Util.getDisableFloatingInput(mAQuery, "Order Date", R.id.etOrderDate, true, null, true);
        etOrderDate.setText(DateTimeUtil.getCurrentDateTime(false));

        // Each tap requests the time picker and then the date picker, both bound to the tapped
        // field so the chosen value is written back into it.
        etOrderDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            }
        });

        autoTvProviders = AutoCompleteUtil.getFloatingAutoCompleteTv(mAQuery, R.id.mtvProviders, "Search Ordering Provider", true);
        AutoCompleteAdapterUtil adapterUtil = new AutoCompleteAdapterUtil();
        // The URL is built with two empty arguments; the adapter uses it to fetch suggestions and
        // passes each raw reply to getSuggestionList in provider mode.
        String url = ProviderUtil.getDocUrl("", "");
        adapterUtil.setParams(getActivity(), mAQuery, url, R.id.mtvProviders, (str, dataListener) -> {
            dataListener.setRequiredData(getSuggestionList(str, true));
        });

        autoTvProviders.setAdapter(adapterUtil.getAutocompleteAdapter());
        // On pick, the chosen item's id, name and speciality replace the static provider fields
        // before setProviderData shows the panel, and then the keyboard is hidden.
        AutoCompleteUtil.setItemListener(autoTvProviders, id -> {
            doctor_id = id.id;
            providerName = id.name;
            providerSpeciality = id.speciality;
            setProviderData();

            Util.hideKeyboard(autoTvProviders);
        });
        populateBillingSpinner();

        // Clears the search text and brings the search box back in place of the provider panel.
        imgRemoveProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoTvProviders.setText("");
                toggleAutocompleteView(true, true);
            }
        });

        // Runs after the widgets are bound, because setProviderData writes into them.
        setOrderingProvider();
    }


    /**
     * Applies the patient's doctor only when doctor_id fails TextUtils.isValidValues; if the
     * selected patient has no doctor, nothing changes and the search box stays shown.
     */
    private void setOrderingProvider() {

        if (!TextUtils.isValidValues(doctor_id)) {
            if (AppData.getInstance().getSelectedPatient().doctor != null) {
                doctor_id = AppData.getInstance().getSelectedPatient().doctor.id;
                providerName = AppData.getInstance().getSelectedPatient().doctor.name;
                providerSpeciality = AppData.getInstance().getSelectedPatient().doctor.specialty;
                setProviderData();
            }
        }
    }

    /**
     * True shows the search box and hides the provider panel; false does the reverse.
     */
    private void toggleAutocompleteView(boolean isVisible, boolean forProviderView) {
        if (isVisible) {
            llProviderPanel.setVisibility(View.GONE);
            mAQuery.id(R.id.mtvProviders).visible();
        } else {
            llProviderPanel.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.mtvProviders).gone();
        }
    }


    /**
     * Can run from setUserVisibleHint before onViewCreated, when the views are still null; that is
     * why the text views are null-checked here.
     */
    private void setProviderData() {

        if (tvSearchedProvider != null) tvSearchedProvider.setText(providerName);
        if (tvProviderSpeciality != null) {

            // A speciality that fails isValidValues is shown as "N/A". For example, an empty
            // string gives "N/A", while "Cardiology" is shown as it is.
            if (!TextUtils.isValidValues(providerSpeciality)) {
                tvProviderSpeciality.setText("N/A");
            } else tvProviderSpeciality.setText(providerSpeciality);
        }

        // If the panel is not bound yet, toggleAutocompleteView throws on it; the catch logs the
        // error and the image download is skipped.
        try {
            toggleAutocompleteView(false, true);

            String providerImgUrl = ProviderUtil.getProviderImgUrl(doctor_id);
            // The picture URL is built from doctor_id, and the circular male contact drawable is
            // used as the fallback image.
            BaseService.downloadImageWithVolley(providerImgUrl, imgSearchedProvider, R.drawable.male_contact_picture_circle);
        } catch (Exception e) {
            Logger.logException(e);

        }
    }

    /**
     * Both spinners are filled from string-array resources; the chosen entry stays in the spinner
     * widget, which other code reads through the static fields.
     */
    private void populateBillingSpinner() {
        ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.billing_methods_array)));
        ArrayList<String> accountList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.accounts_array)));

        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerBillingMethod, SpinnerUtil.getSpinnerDataForString(values), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem view) {
                String data = (String) view.dataItem;
            }
        });
        SpinnerUtil.setSpinnerAdapter(getActivity(), spinnerAccountType, SpinnerUtil.getSpinnerDataForString(accountList), new SpinnerItemClickListener() {
            @Override
            public void onItemClicked(SpinnerItem view) {

                String data = (String) view.dataItem;

            }
        });
    }

    /**
     * Reads the reply as a JSON array. In provider mode each element's "User" object gives the id,
     * name, speciality and gender; in patient mode its "Patient" object gives the id and "fname
     * lname", with an empty speciality. Any exception ends the loop, and the items parsed so far
     * are returned. For example, if the second of three elements has no "User" key, a list of one
     * item comes back.
     */
    private ArrayList<AutoCompleteObject> getSuggestionList(String response, boolean forProviders) {
        ArrayList<AutoCompleteObject> listData = new ArrayList<>();
        AutoCompleteObject autocompleteObject;

        JSONObject obj;
        try {
            JSONArray jsonArray = GsonUtil.getData(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                obj = jsonArray.getJSONObject(i);

                if (forProviders) {
                    JSONObject providerObj = obj.getJSONObject("User");
                    autocompleteObject = AutoCompleteObject.getAutoObj(providerObj.getString(AutoCompleteUtil.ID), providerObj.getString(AutoCompleteUtil.NAME), providerObj.getString(AutoCompleteUtil.SPECIALITY));
                    autocompleteObject.gender = GsonUtil.getGender(providerObj);

                } else {
                    JSONObject patientObj = obj.getJSONObject("Patient");
                    autocompleteObject = AutoCompleteObject.getAutoObj(patientObj.getString(AutoCompleteUtil.PID), patientObj.getString("fname") + " " + patientObj.get("lname"), "");
                }

                listData.add(autocompleteObject);
            }
        } catch (Exception e) {
            Logger.logException(e);

        }
        return listData;
    }

    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (sKeyBoardPagerListener != null) {
            sKeyBoardPagerListener.showHideKeyboard(isVisible);
        }
    }

    /**
     * Each time the page is shown, speech input on the search field is turned off again, and the
     * patient's doctor is applied if no provider has been set yet.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            disableSpeechViewNew(autoTvProviders);
            setOrderingProvider();
        }
    }
}
