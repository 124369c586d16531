/*
 * Shows CCM types as three radio button rows with justified descriptions, taken from the shared
 * EnrollmentMetaModel, and records the chosen type. In enroll mode (direction
 * "DirectionFromEnroll") the choice is written to the shared EnrollmentDataModel, both on click
 * and in verifyStep, and the bottom buttons are hidden. In other modes the choice is kept in
 * mCCMType and sent by the Update button through EnrollmentUtil. Setup collects the rows, fills
 * them, then restores an earlier choice, and onSelected repeats the restore.
 */
package fragments.CCM.EnrollmentWizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.CCM.EnrollmentWizard.models.CCMType;
import fragments.CCM.EnrollmentWizard.models.EnrollmentDataModel;
import fragments.CCM.PlanWizard.models.EnrollmentMetaModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.evsarix.carecinch.R;

import util.utilities.AppData;
import util.utilities.TextJustification;
import util.utilities.TextUtils;

public class CCMTypeLisFragment extends CCMWizardBaseFragment {

    /**
     * Both values are read from the arguments in onCreate. mMinutes is compared with each type's
     * minutes to find the type to preselect.
     */
    private String mDirection, mMinutes;
    private CCMType mCCMType;
    /**
     * The two lists run in parallel. Index i of each list is the i-th row, and
     * populateCCMTypesData pairs the i-th type with both.
     */
    private final ArrayList<RadioButton> mRadioButtonList = new ArrayList<>();
    private final ArrayList<TextView> mTextViewList = new ArrayList<>();

    /**
     * These keys must match the ones read in onCreate.
     */
    public static CCMTypeLisFragment getInstance(String direction, String lastMinutes) {
        CCMTypeLisFragment fragment = new CCMTypeLisFragment();
        Bundle extras = new Bundle();
        extras.putString("EnrollDirectKey", direction);
        extras.putString("MinutesKey", lastMinutes);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mDirection = getArguments().getString("EnrollDirectKey");
            mMinutes = getArguments().getString("MinutesKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_type, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // These lists are fields that outlive the view, so they are emptied before a recreated
        // view adds its rows again. Without this, indexes would point at views from the old
        // layout.
        mRadioButtonList.clear();
        mTextViewList.clear();
        setRadioButtonView(R.id.ccmTypeOne, R.id.ccmTypeTwo, R.id.ccmTypeThree);
        setTextViews(R.id.ccmTypeOne, R.id.ccmTypeTwo, R.id.ccmTypeThree);

        // Filling must come after list setup because it indexes the lists. The restore must come
        // after filling because it compares button tags.
        populateCCMTypesData();
        updatePreSelectedData();

        ((AQuery) mAQuery.id(R.id.llBottomButtons)).visibility(isFromEnroll() ? View.GONE : View.VISIBLE);
        if (!isFromEnroll()) {
            ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(v -> onCustomBackPress());
            ((AQuery) mAQuery.id(R.id.btnSave).text("Update")).clicked(v -> performUpdateGoalType());
        }
    }

    private void performUpdateGoalType() {
        // Nothing is sent until a type is set, either matched from mMinutes or clicked. On success
        // the callback leaves the screen.
        if (mCCMType != null)
            EnrollmentUtil.getInstance().performUpdateGoalType(getActivity(), mCCMType.minutes,
                    mSelectedPatient.pid, mSelectedPatient.getLastCcmEncounterId(), this::onCustomBackPress);
    }

    private void populateCCMTypesData() {
        if (EnrollmentMetaModel.getInstance().isValidCCMTypes()) {
            int index = 0;
            for (CCMType ccmType : EnrollmentMetaModel.getInstance().response.data.ccmTypes) {
                RadioButton ccmRadioButton = mRadioButtonList.get(index);

                // Example: with mMinutes "20", a type whose minutes is "20" (case ignored) becomes
                // mCCMType. If several types match, the last one wins.
                if (TextUtils.isValidValues(mMinutes) && mMinutes.equalsIgnoreCase(ccmType.minutes))
                    mCCMType = ccmType;
                // The first row is checked by default, and updatePreSelectedData may move the
                // check afterwards.
                if (index == 0)
                    ccmRadioButton.setChecked(true);
                ccmRadioButton.setText(ccmType.type);
                mTextViewList.get(index).setText(ccmType.description);
                TextJustification.justify(mTextViewList.get(index));
                ccmRadioButton.setTag(ccmType);
                // Acts as a radio group by hand: every other button is unchecked, and only the
                // clicked button stores its tag. The tag goes into the shared model in enroll mode
                // and into mCCMType otherwise.
                ccmRadioButton.setOnClickListener(v -> {
                    for (RadioButton radioButton : mRadioButtonList)
                        if (radioButton != v)
                            radioButton.setChecked(false);
                        else
                        if (isFromEnroll())
                            EnrollmentDataModel.getInstance().ccmType = (CCMType) v.getTag();
                        else
                            mCCMType = (CCMType) v.getTag();
                });
                index++;
            }
        }
    }

    private void setRadioButtonView(int... viewIds) {
        for (int viewId : viewIds) {
            AQuery mAQ = mAQuery.id(viewId);
            // Each id is a row container, and the button is found inside it by a shared child id.
            mRadioButtonList.add((RadioButton) mAQ.getView().findViewById(R.id.typeRadioButton));
        }
    }

    private void setTextViews(int... viewIds) {
        for (int viewId : viewIds) {
            AQuery mAQ = mAQuery.id(viewId);
            mTextViewList.add((TextView) mAQ.getView().findViewById(R.id.typeTextView));
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        updatePreSelectedData();
    }

    private void updatePreSelectedData() {
        if (isFromEnroll()) {
            if (EnrollmentDataModel.getInstance().ccmType != null)
                setDefaultData(EnrollmentDataModel.getInstance().ccmType);
        } else if (mCCMType != null)
            setDefaultData(mCCMType);
    }

    private boolean isFromEnroll() { return mDirection != null && mDirection.equalsIgnoreCase("DirectionFromEnroll"); }

    private boolean isFromSummary() { return mDirection != null && mDirection.equalsIgnoreCase("DIRECTION_FROM"); }

    protected void setDefaultData(CCMType defaultData) {
        for (RadioButton radioButton : mRadioButtonList) {
            CCMType ccmType = (CCMType) radioButton.getTag();
            radioButton.setChecked(false);
            // Compares by reference, so only the CCMType objects used as tags can match. If none
            // match, every button ends unchecked.
            if (defaultData == ccmType)
                radioButton.setChecked(true);
        }
    }

    @Override
    public VerificationError verifyStep() {
        // Outside enroll mode nothing is stored. In enroll mode the first checked button wins, and
        // returning null lets the step always pass.
        if (isFromEnroll()) {
            Iterator<RadioButton> iterator = mRadioButtonList.iterator();
            while (iterator.hasNext()) {
                RadioButton radioButton = iterator.next();
                if (radioButton.isChecked()) {
                    EnrollmentDataModel.getInstance().ccmType = (CCMType) radioButton.getTag();
                    break;
                }
            }
        }
        return null;
    }
}
