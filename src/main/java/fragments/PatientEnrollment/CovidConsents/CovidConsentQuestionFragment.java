/*
 * Shows one yes/no/don't-know question from the shared Covid consent questionnaire as a step of
 * the stepper wizard, and writes the answer straight into that question's item in
 * CovidConsentQuestionnaireDataModel. The item is chosen by the position passed to newInstance.
 * Tapping an answer restyles the buttons, then either opens the comments box or, after a short
 * delay, advances to the next step. verifyStep keeps the wizard on this step until an answer
 * exists.
 */
package fragments.PatientEnrollment.CovidConsents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.PatientEnrollment.CovidConsents.models.CovidConsentQuestionnaireDataModel;
import fragments.PatientEnrollment.CovidConsents.models.PatEnrConsentQuestionsData;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;

//-------------------- Covid consent question step fragment----------------//

public class CovidConsentQuestionFragment extends CCMWizardBaseFragment implements View.OnClickListener {

    private static final String POSITION_KEY = "array_position_key";
    TextView mTvQuestion;
    Button mBtnYes, mBtnNo, mBtnDontKnow;
    EditText mEtComments;
    /**
     * Index into the questionnaire list, read from the arguments in onCreate; it is -1 before
     * that.
     */
    int mSelectedPosition = -1;

    public static CovidConsentQuestionFragment newInstance(int pos) {
        CovidConsentQuestionFragment f = new CovidConsentQuestionFragment();
        Bundle b = new Bundle();
        b.putInt(POSITION_KEY, pos);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPosition = getArgInt(POSITION_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_covid_question, container, false);
        mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvQuestion = getTV(mAQuery, R.id.tv_question);
        mBtnYes = getBtn(mAQuery, R.id.btn_yes);
        mBtnNo = getBtn(mAQuery, R.id.btn_no);
        mBtnDontKnow = getBtn(mAQuery, R.id.btn_dont_know);
        mBtnYes.setOnClickListener(this);
        mBtnNo.setOnClickListener(this);
        mBtnDontKnow.setOnClickListener(this);

        mEtComments = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.et_comments, false);
        // Restores a previous answer and comments when the step is revisited, without moving the
        // wizard on.
        if (isDataValid()) {
            mTvQuestion.setText(getDataObj().question);
            mEtComments.setText(TextUtils.getValidText(getDataObj().comments));
            updateButtonState();
            updateCommentsEtState(false);
        }
    }

    // Shows the comments field if the question has a text field and the answer is yes. Otherwise hides it and, on click, moves to the next step.
    private void updateCommentsEtState(boolean isFromOnClick) {
        if (TextUtils.areTwoStringEqual(getDataObj().answer, "yes") && TextUtils.getBoolFromStr(getDataObj().hasTextField)) {
            showView(mAQuery, R.id.et_comments);
            if (isFromOnClick) {
                KeyBoardUtil.showKeyboard(mEtComments);
            }
        } else {
            goneView(mAQuery, R.id.et_comments);
            if (isFromOnClick) {
                KeyBoardUtil.hideKeyboard(mEtComments);
                // The buttons stay disabled during the 200 ms wait, so a second tap can't change
                // the answer or advance twice. The activity check skips the move if the fragment
                // lost its activity in the meantime.
                setAllButtonsEnabled(false);
                mUiHandler.postDelayed(() -> {
                    if (isValidAct()) {
                        moveToNextStepForCovidConsent();
                        setAllButtonsEnabled(true);
                    }
                }, 200);
            }
        }
    }

    private void setAllButtonsEnabled(boolean enable) {
        mBtnYes.setEnabled(enable);
        mBtnNo.setEnabled(enable);
        mBtnDontKnow.setEnabled(enable);
    }

    /**
     * Returns the shared item itself, so writes to its fields change the questionnaire data.
     * Returns null when the model rejects the position.
     */
    PatEnrConsentQuestionsData getDataObj() {
        return isDataValid() ?
                CovidConsentQuestionnaireDataModel.getInstance().dataList.get(mSelectedPosition) : null;
    }

    private boolean isDataValid() {
        return CovidConsentQuestionnaireDataModel.getInstance().isDataValid(mSelectedPosition);
    }

    @Override
    public VerificationError verifyStep() {
        // Comments are saved only for a yes answer to a question that has a text field; other
        // answers keep whatever comments the item already holds.
        if (TextUtils.isValidValues(getDataObj().answer)) {
            if (TextUtils.areTwoStringEqual(getDataObj().answer, "yes") && TextUtils.getBoolFromStr(getDataObj().hasTextField)) {
                getDataObj().comments = TextUtils.getFieldText(mEtComments);
            }
            KeyBoardUtil.hideKeyboard(mEtComments);
            return super.verifyStep();
        } else {
            showToast("Please select an answer.");
            // Returning an error keeps the wizard on this step.
            return new VerificationError(NONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The answer codes written here ("yes", "no", "dont_know") are the same strings that
        // updateButtonState and updateCommentsEtState compare against.
        int id = v.getId();
        if (id == R.id.btn_yes) {
            getDataObj().answer = "yes";
        } else if (id == R.id.btn_no) {
            getDataObj().answer = "no";
        } else if (id == R.id.btn_dont_know) {
            getDataObj().answer = "dont_know";
        }
        updateButtonState();
        updateCommentsEtState(true);
    }

    void updateButtonState() {
        // All button texts are reset to black first. Then the chosen button gets the pressed
        // background and white text, and the other two get the normal background. Nothing changes
        // when no answer is set.
        if (TextUtils.isValidValues(getDataObj().answer)) {
            ListItemUtil.setTextColor(getAct(), com.zaltero.sdk.R.color.black, mBtnYes, mBtnNo, mBtnDontKnow);
            switch (getDataObj().answer) {
                case "yes":
                    mBtnYes.setBackgroundResource(R.drawable.app_button_press_state);
                    mBtnYes.setTextColor(getColor(com.zaltero.sdk.R.color.white));
                    mBtnNo.setBackgroundResource(R.drawable.button_consent_normal_state);
                    mBtnDontKnow.setBackgroundResource(R.drawable.button_consent_normal_state);
                    break;
                case "no":
                    mBtnNo.setBackgroundResource(R.drawable.app_button_press_state);
                    mBtnNo.setTextColor(getColor(com.zaltero.sdk.R.color.white));
                    mBtnYes.setBackgroundResource(R.drawable.button_consent_normal_state);
                    mBtnDontKnow.setBackgroundResource(R.drawable.button_consent_normal_state);

                    break;
                case "dont_know":
                    mBtnDontKnow.setBackgroundResource(R.drawable.app_button_press_state);
                    mBtnDontKnow.setTextColor(getColor(com.zaltero.sdk.R.color.white));
                    mBtnYes.setBackgroundResource(R.drawable.button_consent_normal_state);
                    mBtnNo.setBackgroundResource(R.drawable.button_consent_normal_state);
                    break;
            }
        }
    }
}
