/*
 * Runs a three-step wizard for adding a lab order: choosing codes, entering specimen details, and
 * confirming and submitting the order. Each step is a page in a ViewPager. The Next button checks
 * the current page and reads that page's widgets through static fields on the page classes. It
 * copies the values into the LabDataModel singleton and then moves forward; on the last page it
 * asks for confirmation and sends the model through LabService. The save callback picks the screen
 * to pop back to from a stored add-lab direction preference. The page classes also hold a static
 * keyboard listener, which points at this fragment between onStart and onPause.
 */
package fragments.Labs;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.BaseFragment;
import fragments.CCM.Interventions.fragments.InterventionPagerFragment;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;

import java.util.ArrayList;

import models.GeneralModel;
import models.Labs.LabDataModel;
import models.Labs.LabsListModel;
import models.SpecimenMismatchModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.LabService;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.CCMUtils;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardPagerListener;

/**
 * Hosts the lab wizard pager and, as the KeyBoardPagerListener, hides or shows the bottom
 * navigation bar when a page reports the keyboard opening or closing.
 */
public class AddLabPagerFragment extends BaseFragment implements KeyBoardPagerListener {
    /*
     * Default Constructor
     * DO NOT REMOVE
     * */
    public AddLabPagerFragment() {
    }

    private LabPagerAdapter mPagerAdapter;
    /**
     * Prebuilt page fragments in wizard order (0 code selection, 1 specimen details, 2 order
     * submission); the adapter serves pages straight from this list, and the Next handler's
     * branches assume this order.
     */
    private ArrayList<Fragment> mCurrentPageSequence = new ArrayList<>();
    private ViewPager mPager;
    private Button mPrevButton, mNextButton;
    /**
     * newInstance always puts both keys in the bundle, so these hold bundle values, not the empty
     * defaults, when the fragment is built through it.
     */
    private String mClinicalCode = "", mNavigationDirection = "";
    private LabService labService;

    /**
     * Packs the clinical code and navigation direction into the arguments so they survive fragment
     * recreation; the direction later decides which encounter id a submission uses and is passed
     * on to every page.
     */
    public static AddLabPagerFragment newInstance(String clinicCode, String direction) {
        AddLabPagerFragment fragment = new AddLabPagerFragment();
        Bundle args = new Bundle();
        args.putString("labCodeKey", clinicCode);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is read once here; it is handed to the specimen and submission
        // pages and supplies the default encounter id on submit.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        labService = new LabService(getActivity());
        if (getArguments() != null) {
            mClinicalCode = getArguments().getString("labCodeKey");
            mNavigationDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Labs", mSelectedPatient, false);
        // Registers this fragment with all three page classes; onPause clears the same three
        // registrations, so the static listener never points at this fragment while it is paused.
        LabsCodeSelectionFragment.setKeyBoardPagerListener(this);
        LabSpecimenDetailFragment.setKeyBoardPagerListener(this);
        LabOrderSubmissionFragment.setKeyBoardPagerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LabsCodeSelectionFragment.setKeyBoardPagerListener(null);
        LabSpecimenDetailFragment.setKeyBoardPagerListener(null);
        LabOrderSubmissionFragment.setKeyBoardPagerListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_labs_pager, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getActivity(), rootView);
        mPager = (ViewPager) rootView.findViewById(R.id.labsViewPager);
        // The page list must be filled before the adapter is created, because getCount and getItem
        // read it.
        populatePagesList();
        mPagerAdapter = new LabPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(null);
        mPager.setAdapter(mPagerAdapter);
        // A limit of 2 with three pages keeps every page fragment alive whichever page is showing,
        // which the Next handler relies on when it reads widgets from a page other than the
        // current one.
        mPager.setOffscreenPageLimit(2);

        mNextButton = (Button) rootView.findViewById(R.id.next_button);
        mPrevButton = (Button) rootView.findViewById(R.id.prev_button);
        // The pager opens on page 0, so Prev starts hidden; updateBottomBar keeps it in step on
        // every page change.
        mPrevButton.setVisibility(View.INVISIBLE);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moving back to the code selection page closes the shared NuanceUtil instance.
                if (position == 0) {
                    NuanceUtil.getInstance().close();
                }
                updateBottomBar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Each branch checks the current page's input, copies it into LabDataModel, and advances
        // only when the check passes; otherwise a toast explains what is missing and the page
        // stays.
        mNextButton.setOnClickListener(view -> {
            if (mPager.getCurrentItem() != 25) {
                if (mPager.getCurrentItem() == 0) {
                    // Page 0 needs at least one clinical code and at least one Quest code in the
                    // model; a null or empty list on either side blocks the move.
                    if (LabDataModel.getInstance().clinical_codes != null && !LabDataModel.getInstance().clinical_codes.isEmpty() && LabDataModel.getInstance().quest_codes != null && !LabDataModel.getInstance().quest_codes.isEmpty()) {
                        // Before moving to the specimen page, its transport field is prefilled
                        // from the specimen mismatch response when that response carries a valid
                        // transport value.
                        if (SpecimenMismatchModel.getInstance().response.data != null && TextUtils.isValidValues(SpecimenMismatchModel.getInstance().response.data.transport)) {
                            LabSpecimenDetailFragment.editTransport.setText(SpecimenMismatchModel.getInstance().response.data.transport);
                        }
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    } else {
                        ToastUtil.getInstance().showToastMsg(getActivity(), "Please select both Clinical and Quest codes to proceed.");
                    }

                } else if (mPager.getCurrentItem() == 1) {
                    // With the collected box unchecked, specimen_collected becomes "0" and
                    // transport, fasting, volume, collection time and duration are copied; with it
                    // checked, only "1" and the scheduled time are stored.
                    if (!LabSpecimenDetailFragment.chkSpecimenCollected.isChecked()) {
                        LabDataModel.getInstance().specimen_collected = "0";
                        LabDataModel.getInstance().specimen_transport = LabSpecimenDetailFragment.editTransport.getText().toString();
                        // Fasting is "1" only when the Yes radio is selected; any other choice,
                        // including none, stores "0".
                        if (LabSpecimenDetailFragment.radGrpFasting.getCheckedRadioButtonId() == R.id.rdFastingYes) {
                            LabDataModel.getInstance().specimen_fasting = "1";
                        } else
                            LabDataModel.getInstance().specimen_fasting = "0";

                        LabDataModel.getInstance().specimen_volume = LabSpecimenDetailFragment.editMlValue.getText().toString();
                        LabDataModel.getInstance().specimen_duration = LabSpecimenDetailFragment.editMlValue.getText().toString();
                        LabDataModel.getInstance().specimen_collection_time = LabSpecimenDetailFragment.etCollectionTime.getText().toString();
                        LabDataModel.getInstance().specimen_duration = LabSpecimenDetailFragment.editDuration.getText().toString();
                        LabDataModel.getInstance().specimen_transport = LabSpecimenDetailFragment.editTransport.getText().toString();
                    } else {

                        LabDataModel.getInstance().specimen_collected = "1";
                        LabDataModel.getInstance().specimen_scheduled_time = LabSpecimenDetailFragment.etCollectionTime.getText().toString();

                    }
                    // Clinical notes and patient instructions are copied in both cases.
                    LabDataModel.getInstance().clinical_hx = "" + LabSpecimenDetailFragment.editClinicalNotes.getText().toString();
                    LabDataModel.getInstance().patient_instructions = LabSpecimenDetailFragment.editInstructions.getText().toString();

                    // A collected value other than "0" only needs a non-empty scheduled time to
                    // advance.
                    if (LabDataModel.getInstance().specimen_collected != null && !LabDataModel.getInstance().specimen_collected.equalsIgnoreCase("0")) {
                        if (LabDataModel.getInstance().specimen_scheduled_time != null && !LabDataModel.getInstance().specimen_scheduled_time.isEmpty())
                            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                        else
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide Specimen Schedule time.");
                    } else {
                        boolean timeCheck = false;
                        if (LabDataModel.getInstance().specimen_collection_time != null && !LabDataModel.getInstance().specimen_collection_time.isEmpty()) {
                            timeCheck = true;
                        }

                        boolean fastingCheck = false;
                        if (LabDataModel.getInstance().specimen_fasting != null && !LabDataModel.getInstance().specimen_fasting.isEmpty()) {
                            fastingCheck = true;
                        }

                        // In the not-collected branch, the move depends on volume and duration
                        // alone: both must pass isValidValues and neither may be flagged by
                        // isNotPositiveInt.
                        boolean valid = TextUtils.isValidValues(LabDataModel.getInstance().specimen_duration, LabDataModel.getInstance().specimen_volume);
                        if (valid && !TextUtils.isNotPositiveInt(LabDataModel.getInstance().specimen_volume) && !TextUtils.isNotPositiveInt(LabDataModel.getInstance().specimen_duration))
                            valid = true;
                        else
                            valid = false;

                        if (valid) {
                            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                        } else {
                            ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide all specimen data to proceed.");
                        }
                    }

                } else if (mPager.getCurrentItem() == 2) {
                    // Page 2 copies the chosen provider id and the order date from the submission
                    // page's static fields.
                    LabDataModel.getInstance().provider_id = LabOrderSubmissionFragment.doctor_id;
                    LabDataModel.getInstance().date_ordered = LabOrderSubmissionFragment.etOrderDate.getText().toString();
                    String isBillingSpinnerSelectedPosition = LabOrderSubmissionFragment.spinnerBillingMethod.getText().toString();
                    // The billing text maps to a one-letter code (Patient→P, Client→C, Third→T),
                    // tested in that order so the first match wins; text matching none leaves
                    // request_billing as it was.
                    if (isBillingSpinnerSelectedPosition.contains("Patient"))
                        LabDataModel.getInstance().request_billing = "P";
                    else if (isBillingSpinnerSelectedPosition.contains("Client"))
                        LabDataModel.getInstance().request_billing = "C";
                    else if (isBillingSpinnerSelectedPosition.contains("Third"))
                        LabDataModel.getInstance().request_billing = "T";
                    // An empty billing text stops here, before account type and order notes are
                    // copied.
                    if (isBillingSpinnerSelectedPosition.isEmpty()) {
                        ToastUtil.getInstance().showToastMsg(getActivity(),
                                "Billing Method is missing");
                        return;
                    }
                    LabDataModel.getInstance().request_account = LabOrderSubmissionFragment.spinnerAccountType.getText().toString();
                    LabDataModel.getInstance().order_notes = LabOrderSubmissionFragment.editOrderNotes.getText().toString();

                    String label = "";

                    // Only one problem is reported at a time: a missing order date is reported
                    // before a missing provider.
                    if (!TextUtils.isValidValues(LabDataModel.getInstance().date_ordered))
                        label = "Please select order date.";
                    else if (!TextUtils.isValidValues(LabDataModel.getInstance().provider_id))
                        label = "Please search ordering provider.";

                    if (TextUtils.isValidValues(label)) {
                        ToastUtil.getInstance().showToastMsg(getActivity(), label);
                        return;
                    }

                    // The order is sent only after the user confirms; "No" just closes the dialog
                    // and leaves the model as filled.
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Submit Lab!");
                    alert.setMessage("Are you sure you want to submit Lab?");
                    alert.setPositiveButton("Yes", (dialog, whichButton) -> {
                        Util.hideKeyboardOfEditText(LabOrderSubmissionFragment.editOrderNotes, getActivity());
                        //If dialog is of type AWV , labs Submission here is to be done using AWV Encounterid.
                        String encounterId = mSelectedPatient.getLastCcmEncounterId();
                        // mNavigationDirection is non-null here when the fragment came from
                        // newInstance, which always stores a direction.
                        if (mNavigationDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                            encounterId = AppData.getInstance().getAWVEncounterId();
                        }
                        // The string names saveLabDataCallback below, which receives the response;
                        // the two must be kept in step.
                        labService.saveLabData(LabDataModel.getInstance(), encounterId, new CallBack(this, "saveLabDataCallback"));
                        dialog.cancel();
                        dialog.dismiss();
                    });
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    DialogUtil.show(alertDialog, getActivity());
                }
            }

        });

        // Prev is hidden on page 0 by updateBottomBar, so this runs only from pages 1 and 2.
        mPrevButton.setOnClickListener(view -> {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        });
    }

    /**
     * Stores the save response in the GeneralModel singleton and treats code "0" as success. On
     * success the stored add-lab direction picks the target. Wizard and FROM_CCM clear the
     * direction and pop back to CCMWizardPagerFragment. FROM_AWV clears it and pops to
     * InterventionPagerFragment when the bottom-sheet flag is set, otherwise to
     * AWVWizardPagerFragment. Any other value pops back to LabsPagerFragment.
     */
    public void saveLabDataCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // A response without a code produces no toast and no navigation.
        if (GeneralModel.getInstance().response != null && GeneralModel.getInstance().response.code != null) {
            if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
                ToastUtil.getInstance().showToastMsg(getActivity(), "Lab successfully added.");


                if (!(DocToMeApplication.prefs.getAddLabDirection().equalsIgnoreCase(CCMUtils.DIRECTION_WIZARD))
                        && !(DocToMeApplication.prefs.getAddLabDirection().equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM))) {
                    if (DocToMeApplication.prefs.getAddLabDirection().equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV)) {
                        DocToMeApplication.prefs.setAddLabDirection("");
                        if (DocToMeApplication.prefs.getLabDirectionForAwvBottomSheet().equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV_BOTTOM_SHEET)) {
                            Util.popupUntilPassingFragment(getActivity(), InterventionPagerFragment.class.getName());
                        } else {
                            Util.popupUntilPassingFragment(getActivity(), AWVWizardPagerFragment.class.getName());

                        }
                    } else {
                        // Only this branch resets the completed preference, empties the cached
                        // completed and pending lab lists and clears the draft LabDataModel.
                        AppPrefs.setBooleanPrefrences(getActivity(), "completed", false);
                        LabsListModel.getCompletedInstance().response.data.clear();
                        LabsListModel.getPendingInstance().response.data.clear();
                        LabDataModel.getInstance().onClearData();
                        Util.popupUntilPassingFragment(getActivity(),
                                LabsPagerFragment.class.getName());
                    }


                } else {
                    DocToMeApplication.prefs.setAddLabDirection("");
                    Util.popupUntilPassingFragment(getActivity(),
                            CCMWizardPagerFragment.class.getName());
                }
            } else {
                // A non-"0" code keeps the user on the submission page and shows the server
                // message after the prefix.
                ToastUtil.getInstance().showToastMsg(getActivity(), "Lab not added :" + GeneralModel.getInstance().response.message);
            }
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Closes NuanceUtil on view teardown too, covering exits that never pass back through page
        // 0.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }

    /*
     * Populate list of pages to be shown in viewpager
     * */
    private void populatePagesList() {
        // Each page receives the navigation direction; the code page also gets the clinical code
        // and the other two the selected patient.
        mCurrentPageSequence.add(LabsCodeSelectionFragment.newInstance(mClinicalCode, mNavigationDirection));
        mCurrentPageSequence.add(LabSpecimenDetailFragment.newInstance(mSelectedPatient, mNavigationDirection));
        mCurrentPageSequence.add(LabOrderSubmissionFragment.newInstance(mSelectedPatient, mNavigationDirection));
    }

    /**
     * With three pages, index 2 turns Next into a Submit button with the finish text style; every
     * other index shows Next. Prev is hidden at index 0 and shown elsewhere.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();
        if (position == (mCurrentPageSequence.size() - 1)) {
            mNextButton.setText(R.string.submit);
            mNextButton.setTextAppearance(getActivity(), R.style.TextAppearanceFinish);
        } else {
            mNextButton.setText(R.string.next);
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, tv, true);
        }
        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is handled only on key release: page 0 pops this fragment off the back
                // stack, later pages step back one page. Every other key event returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mPager.getCurrentItem() == 0) {
                            getFragmentManager().popBackStack();

                        } else {
                            mPager.setCurrentItem(mPager.getCurrentItem() - 1);

                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void showHideKeyboard(boolean showKeyboard) {
        // The bottom navigation bar is removed from layout (gone) while the keyboard is up and
        // restored when it closes.
        if (showKeyboard) {
            mAQuery.id(R.id.bottomNavLayout).gone();
        } else {
            mAQuery.id(R.id.bottomNavLayout).visible();
        }
    }

    /**
     * Serves the prebuilt fragments from mCurrentPageSequence instead of creating new ones per
     * position.
     */
    private class LabPagerAdapter extends FragmentStatePagerAdapter {
        LabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return mCurrentPageSequence.get(pos);
        }

        @Override
        public int getCount() {
            return mCurrentPageSequence.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever the adapter's
            // data set is reported changed.
            return POSITION_NONE;
        }
    }

}
