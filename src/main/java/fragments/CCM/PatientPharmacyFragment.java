/*
 * Shows the selected patient's pharmacy, with a button to add or change it, as a page of the eRx
 * pager. The data lives in the PatientPharmacyModel singleton. onViewCreated draws any cached data
 * at once and then always fetches again, showing progress only when nothing is cached. The same
 * fetch runs whenever the pager selects this page. The callback, found by name, stores the reply
 * in the singleton and updates the screen on the UI handler only while mAQuery is non-null, which
 * onDestroyView ensures by clearing the view references.
 */
package fragments.CCM;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.eRx.ERXPagerFragment;
import fragments.eRx.PharmacyPagerFragment;

import models.PatientPharmacy;
import models.PatientPharmacyModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.TextUtils;

public class PatientPharmacyFragment extends BaseFragment implements PagerPageChangeListener {

    /**
     * This field is reset to null in onDestroyView, and the callback checks it to tell whether the
     * view still exists.
     */
    private AQuery mAQuery;
    private ERXService erxService;
    private ScrollView scrollPharmacyPanel;
    private TextView tvNoPharmacyText;
    private CallBack mCallBack;
    /**
     * Passed through unchanged to PharmacyPagerFragment when the user opens the add/change screen.
     */
    private String mNavigationDirection = "";

    public static PatientPharmacyFragment newInstance(String direction) {
        PatientPharmacyFragment fragment = new PatientPharmacyFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", direction);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        if (getArguments() != null) {
            // getString without a default returns null if the key is missing, which replaces the
            // "" default.
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pharmacy_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getActivity(), view);
        scrollPharmacyPanel = (ScrollView) mAQuery.id(R.id.scrollPharmacyPanel).getView();
        tvNoPharmacyText = mAQuery.id(R.id.tvNoPharmacy).getTextView();

        // Opens the pharmacy picker with the current pharmacy id, or NONE when no valid data is
        // cached.
        mAQuery.id(R.id.btnChangePharmacy).getButton().setOnClickListener(v -> pushScreen(PharmacyPagerFragment.newInstance(mNavigationDirection, null, getPharmacy())));

        // The button starts visible only when the access rules allow adding a pharmacy and the
        // patient is active.
        mAQuery.id(R.id.btnChangePharmacy).visibility(GlobalACLModel.getInstance().isAddPharmacy() && isPatActive() ? View.VISIBLE : View.GONE);

        if (PatientPharmacyModel.getInstance().isValidData()) {
            populatePharmacyDetails();
        }

        ERXPagerFragment.setPagerPageChangeListener(this);
        // Shows progress only when there is no cached data to display during the fetch.
        getPharmacyAPI(!PatientPharmacyModel.getInstance().isValidData());
    }

    private String getPharmacy() {
        return PatientPharmacyModel.getInstance().isValidData() ? PatientPharmacyModel.getInstance().response.data.pharmacyId : NONE;
    }

    private void getPharmacyAPI(boolean showProgress) {
        mCallBack = new CallBack(this, "getPatientPharmacyCallBack");
        erxService.getPatientPharmacy(getPatPid(), mCallBack, showProgress);
    }

    public void getPatientPharmacyCallBack(Object caller, Object response) {

        PatientPharmacyModel.getInstance().setList((PatientPharmacyModel) response);
        mCallBack = null;
        if (mAQuery != null) {
            mUiHandler.post(() -> {
                // Concatenating with "" turns a null code or message into "null", so the
                // comparison below cannot throw. A code of "0" counts as success.
                String code = "" + PatientPharmacyModel.getInstance().response.code;
                String msg = "" + PatientPharmacyModel.getInstance().response.msg;

                if (code.equalsIgnoreCase("0")) {
                    populatePharmacyDetails();
                    mAQuery.id(R.id.btnChangePharmacy).visible();
                } else {
                    if (!code.equalsIgnoreCase("0")) {
                        DialogUtil.showStaticInfoDialog(getActivity(), "Info!", msg);
                    }
                    mAQuery.id(R.id.btnChangePharmacy).gone();
                    // On failure the details panel is hidden and the "no pharmacy" text is shown.
                    updateScroll(false);
                }
            });
        }
    }

    private void populatePharmacyDetails() {

        if (PatientPharmacyModel.getInstance().isValidData()) {
            updateScroll(true);

            mAQuery.id(R.id.btnChangePharmacy).getButton().setText("Change Pharmacy");
            PatientPharmacy data = PatientPharmacyModel.getInstance().response.data;

            if (TextUtils.isAnyValidValues(data.name)) {
                mAQuery.id(R.id.tvPharmacyName).text(data.name);
            }

            // The parts are joined only when present. For example, address1 "12 Main", city "Town"
            // and zip "111" give "12 Main, Town, 111". A missing address1 leaves a leading ", ".
            String textAddress = "";

            if (TextUtils.isAnyValidValues(data.address1)) {
                textAddress += data.address1;
            }

            if (TextUtils.isAnyValidValues(data.address2)) {
                textAddress += " " + data.address2;
            }

            if (TextUtils.isAnyValidValues(data.city)) {
                textAddress += ", " + data.city;
            }

            if (TextUtils.isAnyValidValues(data.state)) {
                textAddress += ", " + data.state;
            }

            if (TextUtils.isAnyValidValues(data.zipCode)) {
                textAddress += ", " + data.zipCode;
            }

            mAQuery.id(R.id.tvPharmacyAddress).text(TextUtils.getDifferentFontText("Address: ", textAddress));
            mAQuery.id(R.id.tv_pharmacy_types).text(TextUtils.getDifferentFontText("Type: ", TextUtils.getValidText(data.pharmacyTypes)));

            // Phone and fax are set only when present. Otherwise these views keep whatever text
            // they already had.
            if (TextUtils.isAnyValidValues(data.primaryPhone)) {
                mAQuery.id(R.id.tvPharmacyPhone).text(TextUtils.getDifferentFontText("Phone: ", ERXUtils.getFormattedPhoneNumber(getActivity(), data.primaryPhone)));
            }

            if (TextUtils.isAnyValidValues(data.primaryFax)) {
                mAQuery.id(R.id.tvPharmacyFax).text(TextUtils.getDifferentFontText("Fax: ", ERXUtils.getFormattedPhoneNumber(getActivity(), data.primaryFax)));
            }

        } else {
            mAQuery.id(R.id.btnChangePharmacy).getButton().setText("Add Pharmacy");
            updateScroll(false);
        }
    }

    private void updateScroll(boolean valid) {
        // Null checks are needed because onDestroyView clears these references while a fetch may
        // still be in progress.
        if (scrollPharmacyPanel != null) {
            scrollPharmacyPanel.setVisibility(valid ? View.VISIBLE : View.GONE);
        }
        if (tvNoPharmacyText != null) {
            tvNoPharmacyText.setVisibility(valid ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(Fragment fragment) {
        // The pager reports every selected page, so the fetch runs only when this fragment is the
        // one selected.
        if (fragment instanceof PatientPharmacyFragment) {
            getPharmacyAPI(!PatientPharmacyModel.getInstance().isValidData());
        }
    }

    @Override
    public void onDestroyView() {

        try {
            mAQuery = null;
            scrollPharmacyPanel = null;
            tvNoPharmacyText = null;
        } catch (Exception ex) {
        }

        super.onDestroyView();
    }
}
