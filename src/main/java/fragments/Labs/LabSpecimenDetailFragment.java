/*
 * Holds the specimen page of a lab order form: transport, fasting, volume, duration, collection
 * time, clinical notes and patient instructions. The input widgets sit in public static fields, so
 * they outlive any one fragment instance and hold the widgets of the last view built. A "specimen
 * collected" checkbox hides the collection-related inputs when checked and shows them again when
 * cleared. Speech input is kept for the two free-text fields and turned off for the others.
 */
package fragments.Labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import models.Patient;

import org.evsarix.carecinch.R;

import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.NuanceUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardPagerListener;

public class LabSpecimenDetailFragment extends BaseFragment {


    /**
     * Static, so one listener serves every instance; until setKeyBoardPagerListener is called,
     * showHideKeyboard does nothing.
     */
    private static KeyBoardPagerListener sKeyBoardPagerListener;
    private String mNavigationDirection = "";
    private LinearLayout llFastingPanel;
    public static EditText editTransport;
    public static EditText editClinicalNotes;
    public static EditText editInstructions;
    public static EditText editMlValue;
    public static EditText editDuration;
    public static EditText etCollectionTime;
    public static CheckBox chkSpecimenCollected;
    public static RadioGroup radGrpFasting;
    public static TextView lblDurationUnit;

    public static void setKeyBoardPagerListener(KeyBoardPagerListener keyBoardPagerListener) {
        sKeyBoardPagerListener = keyBoardPagerListener;
    }


    /**
     * The patient and the direction go into the arguments bundle; of the two, only the direction
     * is read back, in onCreate.
     */
    public static LabSpecimenDetailFragment newInstance(Patient patient, String direction) {
        LabSpecimenDetailFragment fragment = new LabSpecimenDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString(LabsUtil.BUNDLE_DIRECTION_KEY, direction);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString(LabsUtil.BUNDLE_DIRECTION_KEY);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Speech input is turned off for the transport, volume, duration and collection-time
        // fields and kept for the clinical notes and instructions; this runs on each start.
        disableSpeechView(editTransport, editMlValue, editDuration, etCollectionTime);
        enableSpeechView(editClinicalNotes, editInstructions);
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
        View rootView = inflater.inflate(R.layout.fragment_add_lab_specimen,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps this fragment instance across configuration changes instead of rebuilding it.
        setRetainInstance(true);
        mAQuery = new AQuery(getActivity(), view);

        // Some widgets are looked up with findViewById and others through AQuery helpers that also
        // set up the floating label; both read the same inflated view.
        llFastingPanel = (LinearLayout) view.findViewById(R.id.llFasting);
        editTransport = (EditText) view.findViewById(R.id.editTransport);

        radGrpFasting = (RadioGroup) view.findViewById(R.id.rdGroupFasting);

        editDuration = Util.getDecimalNumberFloatingInput(mAQuery, "Duration", R.id.editDuration, 2, true);
        editMlValue = Util.getDecimalNumberFloatingInput(mAQuery, "Volume", R.id.editVolume, 3, true);
        editClinicalNotes = Util.getFloatingLabelCommentInput(mAQuery, "Clinical Notes",
                R.id.etClinicalNotes, false);
        editInstructions = Util.getFloatingLabelCommentInput(mAQuery, "Patient Instructions",
                R.id.etInstructions, false);
        chkSpecimenCollected = (CheckBox) view.findViewById(R.id.chkSpecimenCollected);

        lblDurationUnit = mAQuery.id(R.id.unitDuration).getTextView();

        etCollectionTime = Util.getDisableFloatingInput(mAQuery, "Collection Time", R.id.etCollectionDateTime, true, null, true);
        // The collection time starts at the current date and time; a tap lets the user change it
        // with the pickers below.
        etCollectionTime.setText(DateTimeUtil.getCurrentDateTime(false));

        // Each tap requests the time picker and then the date picker, both bound to the tapped
        // field so the chosen value is written back into it.
        etCollectionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
                DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
            }
        });
        // The listener fires only when the checked state changes, so until the first toggle the
        // field visibility comes from the layout, not from handleSpecimenCollection.
        mAQuery.id(R.id.chkSpecimenCollected).getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // set visibility of the views!
                handleSpecimenCollection(isChecked);
            }
        });
    }

    /**
     * Checked hides the transport field and its label, the fasting panel, the volume field and its
     * label, the duration field and its unit, and the collection-time row. Unchecked shows all of
     * them again. The clinical notes and instructions stay visible in both cases.
     */
    private void handleSpecimenCollection(boolean isChecked) {
        if (isChecked) {
            mAQuery.id(R.id.editTransport).getEditText().setVisibility(View.GONE);
            mAQuery.id(R.id.tvTransportLabel).getTextView().setVisibility(View.GONE);
            llFastingPanel.setVisibility(View.GONE);
            mAQuery.id(R.id.editVolume).gone();
            mAQuery.id(R.id.lblVolume).getTextView().setVisibility(View.GONE);
            mAQuery.id(R.id.editDuration).gone();
            lblDurationUnit.setVisibility(View.GONE);

            mAQuery.id(R.id.llCollectionTime).gone();
        } else {
            mAQuery.id(R.id.editTransport).getEditText().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.tvTransportLabel).getTextView().setVisibility(View.VISIBLE);
            llFastingPanel.setVisibility(View.VISIBLE);
            mAQuery.id(R.id.editVolume).visible();
            mAQuery.id(R.id.lblVolume).getTextView().setVisibility(View.VISIBLE);
            mAQuery.id(R.id.editDuration).visible();
            lblDurationUnit.setVisibility(View.VISIBLE);

            mAQuery.id(R.id.llCollectionTime).visible();
        }
    }


    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (sKeyBoardPagerListener != null) {
            sKeyBoardPagerListener.showHideKeyboard(isVisible);
        }
    }

    /**
     * Each time the page is shown, speech input is turned off again for the transport, duration
     * and volume fields; the collection-time field is handled only in onStart.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            disableSpeechViewNew(editTransport, editDuration, editMlValue);
        }
    }

}
