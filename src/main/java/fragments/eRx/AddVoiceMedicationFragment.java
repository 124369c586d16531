/*
 * Shows one multi-line field for medication details, with speech input turned on when the screen
 * starts. onStart sets the titles and enables speech on the field. onDestroyView closes the speech
 * session and hides the sub-title. A back press leaves at once when the field is blank, and asks
 * for confirmation otherwise.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.NuanceUtil;
import util.utilities.Util;

public class AddVoiceMedicationFragment extends BaseFragment {

    private static final String ADD_MEDICATION = "Add Medication";
    private EditText etMedicationDetails;

    public static AddVoiceMedicationFragment newInstance() {
        return new AddVoiceMedicationFragment();
    }

    @Override
    public void onDestroyView() {
        // Closes the speech session before the view goes away, since the field it was bound to is
        // destroyed.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_medication_via_voice, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        etMedicationDetails = Util.getFloatingLabelCommentInput(mAQuery, "Medication Details",
                R.id.etMedicationDetails, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle(ADD_MEDICATION, mSelectedPatient, false);
        setTitleBarBelowText(ADD_MEDICATION);
        // Speech input is enabled on each start, after the field exists from onViewCreated.
        enableSpeechViewDelay(etMedicationDetails);
    }

    @Override
    public void showHideKeyboard(boolean isShow) {
        this.handleKeyboard(isShow, R.id.llBottomButtons);
    }

    @Override
    public void onCustomBackPress() {
        showDiscardConfirmation();
    }

    private void
    showDiscardConfirmation() {
        // Trims the text, so a field with only spaces counts as empty and goes back without a
        // prompt; anything else opens the discard dialog, whose confirm action runs the base back
        // handling.
        String meds = "" + etMedicationDetails.getText().toString();
        if (meds.trim().isEmpty() && meds.trim().length() <= 0)
            super.onCustomBackPress();
        else
            discardDialog(()->super.onCustomBackPress());
    }

}
