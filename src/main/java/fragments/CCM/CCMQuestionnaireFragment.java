/*
 * Runs the questionnaire step of an enrollment wizard as two pages, first patient-level and then
 * practice-level yes/no questions, on one list screen. Both lists live in the shared
 * CCMQuestionsModel singleton, and the static CCMUtil.isPatientQuestions flag selects which one is
 * shown. Answers are checked against each question's correct answer when the stepper verifies the
 * step. A passing patient page switches to the practice page, and a passing practice page saves
 * both answer sets. The wizard moves forward only from the save callback, and back navigation
 * returns from practice to patient questions before it leaves the step.
 */
package fragments.CCM;

import activities.BaseActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.androidquery.AQuery;
import com.stepstone.stepper.VerificationError;

import fragments.CCM.EnrollmentWizard.EnrollmentWizardPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import java.util.ArrayList;

import models.CCMQuestionsModel;
import models.CCMQuestionsModel.CCMQuestion;
import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.HeaderInfoUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.navDrawer.NavToolBar;

public class CCMQuestionnaireFragment extends CCMWizardBaseFragment implements CCMWizardBaseFragment.GoBackStepListener, EnrollmentWizardPagerFragment.OnStepBackClickListener {

    /**
     * Answer strings stored in each question's userAns and givenAnswer, and compared
     * case-insensitively.
     */
    private static final String YES = "Yes";
    private static final String NO = "No";
    private static final String DEFAULT = "default";
    /**
     * Argument key for the billable flag, shared by newInstance and onCreate.
     */
    private static final String BILLABLE_KEY = "billable_key";

    private CCMService ccmService;
    private AQuery mAQuery;
    private ListView mListViewQuestionnaire;

    private QuestionnaireAdapter mQuestionnaireAdapter;
    private ArrayList<CCMQuestion> questList;
    private boolean isBillablePatient;
    private NavigationDirections mNavigationDirections;
    /**
     * Set just before a successful save advances the wizard, so that the next back-button event is
     * ignored once.
     */
    private boolean mGoNextStep = false;

    private final String PATIENT_TITLE = "Patient Level Questions";
    private final String PRACTICE_TITLE = "Practice Level Questions";

    public CCMQuestionnaireFragment() {
    }

    /**
     * Packs the navigation direction and billable flag into the fragment arguments under the same
     * keys that onCreate reads back.
     */
    public static CCMQuestionnaireFragment newInstance(NavigationDirections navigationDirection, boolean isBillablePatient) {
        CCMQuestionnaireFragment fragment = new CCMQuestionnaireFragment();
        Bundle args = new Bundle();
        args.putBoolean(BILLABLE_KEY, isBillablePatient);
        args.putSerializable("direction_key", navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ccmService = new CCMService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // Arguments are read only when present; otherwise isBillablePatient stays false and
        // mNavigationDirections stays null, which loadQuestionsAPI treats as a non-RPM enrollment.
        if (isValidArgs()) {
            this.isBillablePatient = getArgBool(BILLABLE_KEY);
            this.mNavigationDirections = (NavigationDirections) getSerialize("direction_key");
        }
        // Every new instance starts on the patient page, because the flag is static and may still
        // hold the practice state from an earlier visit.
        CCMUtil.isPatientQuestions = true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_questionaire_list, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log("Questionnaire onStart");
        NavToolBar.getInstance().hideTopMenuButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mAQuery = new AQuery(getAct(), view);
        mListViewQuestionnaire = Util.getListViewWithEmptyView(mAQuery);
        questList = new ArrayList<>();
        Util.setListViewEmptyViewText(mAQuery, "");
        loadQuestionsAPI(false, true);
        HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.questionnaireTopTv, PATIENT_TITLE);
        HeaderInfoUtil.setHeaderPadding(mAQuery.id(R.id.questionnaireTopTv).getTextView());
        // Resets this field on the shared model each time the view is built, which assumes
        // response.data already exists.
        CCMQuestionsModel.getInstance().response.data.nonCCM = "0";
    }

    /**
     * Fetches from the service on a refresh, or when neither cached list in the singleton is
     * valid; otherwise it rebuilds the list from the cached model without a network call. The only
     * call shown passes isRefreshing as false, so the cache is used whenever either list is valid.
     */
    private void loadQuestionsAPI(boolean isRefreshing, boolean isShowProgress) {
        // Only RPM enrollment sends "rpm"; every other direction, including null, sends an empty
        // enrollment type.
        String enrollment_type = (mNavigationDirections == NavigationDirections.RPM_ENROLLMENT) ? "rpm" : "";
        if (isRefreshing) {
            ccmService.getCCMQuestions(mSelectedPatient.pid, enrollment_type, new CallBack(this, "getQuestionsCallback"), isShowProgress);
        } else if (!CCMQuestionsModel.getInstance().isPatientQuestionDataValid() && !CCMQuestionsModel.getInstance().isPracticeQuestionDataValid()) {
            ccmService.getCCMQuestions(mSelectedPatient.pid, enrollment_type, new CallBack(this, "getQuestionsCallback"), isShowProgress);
        } else {
            questList.clear();
            questList = manageQuestionDataList();
            setQuestionListAdapter();
        }
    }

    /**
     * Invoked by the CallBack by method name, so the name and signature must stay in step with the
     * string passed to CallBack. The response is copied into the singleton first, and the list is
     * shown only when the response code is "0".
     */
    public void getQuestionsCallback(Object caller, Object model) {
        CCMQuestionsModel.getInstance().setList((CCMQuestionsModel) model);
        String code = "" + CCMQuestionsModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            // Java evaluates this as (patient flag && patient data valid) || practice data valid,
            // so valid practice data alone is enough to show the list.
            boolean isDataAvailable = CCMUtil.isPatientQuestions && CCMQuestionsModel.getInstance().isPatientQuestionDataValid() || CCMQuestionsModel.getInstance().isPracticeQuestionDataValid();
            if (isDataAvailable) {
                questList.clear();
                questList = manageQuestionDataList();
                setQuestionListAdapter();
            }
        } else {
            ToastUtil.getInstance().showToastMsg(getAct(), "Error occur while loading questionnaire data. Try again.");
        }
    }

    /**
     * The previous adapter is detached before the new one is attached, because questList may be a
     * different list object after a rebuild or page switch.
     */
    private void setQuestionListAdapter() {
        mQuestionnaireAdapter = new QuestionnaireAdapter(getAct(), questList);
        mListViewQuestionnaire.setAdapter(null);
        mListViewQuestionnaire.setAdapter(mQuestionnaireAdapter);
    }

    /**
     * Chooses the patient or practice list from the static flag and shows the stepper back button
     * only on the practice page. Questions with a null or empty answer get an empty answer and the
     * default colour, so later equalsIgnoreCase calls do not hit a null. The returned list is new,
     * but it holds the same question objects as the model, so edits in the adapter change the
     * model's objects directly.
     */
    private ArrayList<CCMQuestion> manageQuestionDataList() {
        ArrayList<CCMQuestion> list = new ArrayList<>();
        ArrayList<CCMQuestion> mQuestionList = CCMQuestionsModel.getInstance().response.data.mPatientQuestionList;
        EnrollmentWizardPagerFragment.getStepperLayout().setBackButtonVisibility(false);
        if (!CCMUtil.isPatientQuestions) {
            mQuestionList = CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList;
            EnrollmentWizardPagerFragment.getStepperLayout().setBackButtonVisibility(true);
        }
        for (CCMQuestion model : mQuestionList) {
            if (model.userAns == null || model.userAns.isEmpty()) {
                model.userAns = "";
                model.textColor = DEFAULT;
            }
            list.add(model);
        }
        return list;
    }

    @Override
    public void goBackStep() {
        if (!CCMUtil.isPatientQuestions) {
            changeQuestionnaire(true);
        } else {
            popupBack();
        }
    }

    @Override
    public void onBackButtonClicked() {
        if (!mGoNextStep) {
            goBackStep();
        }
        mGoNextStep = false;
    }

    @Override
    public VerificationError verifyStep() {
        boolean isConfigured = ConfirmQuestions();
        if (isConfigured) {
            return null;
        } else {
            return new VerificationError("");
        }
    }

    /**
     * Marks each question whose userAns differs from correct_ans (ignoring case) in red and every
     * matching one in the default colour. For example, correct "Yes" with answer "" turns red,
     * while correct "no" with answer "No" passes. Any mismatch only redraws the list. With no
     * mismatch, the patient page moves to the practice page, and the practice page copies its
     * answers into the model and saves. Nothing happens when no adapter exists yet.
     */
    private boolean ConfirmQuestions() {
        if (mQuestionnaireAdapter != null) {
            boolean isErrorFound = false;
            questList = mQuestionnaireAdapter.getQuestionList();
            int size = questList.size();
            for (int i = 0; i < size; i++) {
                CCMQuestion model = questList.get(i);
                if (!model.correct_ans.equalsIgnoreCase(model.userAns)) {
                    model.textColor = "Error_red";
                    questList.set(i, model);
                    isErrorFound = true;
                } else {
                    model.textColor = DEFAULT;
                    questList.set(i, model);
                }
            }

            if (isErrorFound) {
                setQuestionListAdapter();
            } else {
                if (CCMUtil.isPatientQuestions) {
                    changeQuestionnaire(false);
                } else {
                    setQuestionListAdapter();
                    // The practice answers are written back into the model list before saving,
                    // because saveQuestionnaire reads both lists from the singleton.
                    CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList.clear();
                    CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList.addAll(questList);
                    CCMUtil.isPatientQuestions = false;
                    saveQuestionnaire();
                }
            }
        }
        return false;
    }


    /**
     * Sends pid, both answer arrays and, for RPM enrollment, an enroll_type of "rpm". A
     * JSONException is only logged, and the request is still sent with whatever fields were added
     * before the failure.
     */
    private void saveQuestionnaire() {
        JSONObject data = new JSONObject();
        try {
            data.put("pid", mSelectedPatient.pid);
            data.put("patient_answers", getQuestionJSONArray(CCMQuestionsModel.getInstance().response.data.mPatientQuestionList));
            data.put("practice_answers", getQuestionJSONArray(CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList));
            if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                data.put("enroll_type", "rpm");
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        ccmService.saveCCMQuestionnaire(data, new CallBack(this, "saveQuestionnaireCallback"), true);
    }

    /**
     * On response code "0", and only when a next-step listener is set, the RPM flow first records
     * its next tile and step and marks this step complete. Every flow then sets mGoNextStep and
     * advances one step. Any other code does nothing.
     */
    public void saveQuestionnaireCallback(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        if (code.equalsIgnoreCase("0")) {
            if ((mGoNextStepListener != null)) {
                if (RPMUtil.isFromRpmEnrollment(mNavigationDirections)) {
                    RPMUtil.getInstance().addNextTile("Care Team");
                    RPMUtil.getInstance().updateRPMStep("Questionnaire");
                    markStepCompleted(true);
                }
                mGoNextStep = true;
                mGoNextStepListener.goNextStep(1);
            }
        }
    }

    /**
     * The current page's answers are stored back into the model list they came from before the
     * flag flips, so switching pages in either direction keeps the answers already given.
     */
    private void changeQuestionnaire(boolean toBack) {
        //false moves from patient to practice questions, true goes back to patient questions
        if (!toBack) {
            HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.questionnaireTopTv, PRACTICE_TITLE);
            CCMQuestionsModel.getInstance().response.data.mPatientQuestionList.clear();
            CCMQuestionsModel.getInstance().response.data.mPatientQuestionList.addAll(questList);
        } else {
            HeaderInfoUtil.setHeaderTitle(mAQuery, R.id.questionnaireTopTv, PATIENT_TITLE);
            CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList.clear();
            CCMQuestionsModel.getInstance().response.data.mPracticeQuestionList.addAll(questList);
        }
        CCMUtil.isPatientQuestions = toBack ? true : false;
        questList.clear();
        questList = manageQuestionDataList();
        setQuestionListAdapter();
    }

    /**
     * Caches a row's views in the row's tag so that recycled rows skip the findViewById lookups.
     */
    private static class QuestionnaireHolder {
        TextView tvQuestion;
        RadioGroup groupAnswers;
        RadioButton radOption1, radOption2;
    }

    /**
     * Binds questions to two-option radio rows. dataList is the same list object that
     * getQuestionList returns, so ConfirmQuestions sees every answer the user has picked.
     */
    private class QuestionnaireAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final ArrayList<CCMQuestion> dataList;

        public QuestionnaireAdapter(Context context, ArrayList<CCMQuestion> dataList) {
            mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public CCMQuestion getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. It colours the row from textColor, shows the
         * question as HTML and restores the saved answer before it attaches a new selection
         * listener, then shades even rows grey and odd rows white.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final QuestionnaireHolder mHolder;
            View rootView = convertView;
            if (rootView == null) {
                mHolder = new QuestionnaireHolder();
                rootView = mInflater.inflate(R.layout.question_list_item, parent, false);
                mHolder.tvQuestion = (TextView) rootView.findViewById(R.id.tvQuestion);
                mHolder.groupAnswers = (RadioGroup) rootView.findViewById(R.id.groupAnswers);
                mHolder.radOption1 = (RadioButton) rootView.findViewById(R.id.radOption1);
                mHolder.radOption2 = (RadioButton) rootView.findViewById(R.id.radOption2);
                rootView.setTag(mHolder);
            } else {
                mHolder = (QuestionnaireHolder) rootView.getTag();
            }
            final CCMQuestion model = getItem(position);
            // The default colour is black; any other textColor, such as "Error_red", draws the
            // question and both options in the error colour.
            if (model.textColor.equalsIgnoreCase(DEFAULT)) {
                mHolder.tvQuestion.setTextColor(ContextCompat.getColor(getAct(), com.zaltero.sdk.R.color.black));
                mHolder.radOption1.setTextColor(ContextCompat.getColor(getAct(), com.zaltero.sdk.R.color.black));
                mHolder.radOption2.setTextColor(ContextCompat.getColor(getAct(), com.zaltero.sdk.R.color.black));
            } else {
                mHolder.tvQuestion.setTextColor(ContextCompat.getColor(getAct(), R.color.red_error));
                mHolder.radOption1.setTextColor(ContextCompat.getColor(getAct(), R.color.red_error));
                mHolder.radOption2.setTextColor(ContextCompat.getColor(getAct(), R.color.red_error));
            }

            mHolder.tvQuestion.setText(Html.fromHtml(model.questions));
            // Option labels are set only when at least two options exist; otherwise a recycled row
            // keeps whatever labels it showed before.
            if (model.options == null || model.options.size() <= 1) ;
            else {
                mHolder.radOption1.setText(model.options.get(0));
                mHolder.radOption2.setText(model.options.get(1));
            }
            // The old listener is removed first, because check() and clearCheck() below would
            // otherwise fire it and overwrite the answer of the question this recycled row showed
            // before, or of this one.
            mHolder.groupAnswers.setOnCheckedChangeListener(null);
            //at patient position, selected answer must be last selection answer
            if (model.userAns.equalsIgnoreCase(YES)) {
                mHolder.groupAnswers.check(R.id.radOption1);
                model.userAns = YES;
            } else if (model.userAns.equalsIgnoreCase(NO)) {
                mHolder.groupAnswers.check(R.id.radOption2);
                model.userAns = NO;
            } else {
                mHolder.groupAnswers.clearCheck();
            }
            //at practice position, selected answer must be default api answer
            if (!CCMUtil.isPatientQuestions && !TextUtils.getFormatText(model.givenAnswer).isEmpty()) {
                if (model.givenAnswer.equalsIgnoreCase(YES)) {
                    mHolder.groupAnswers.check(R.id.radOption1);
                    model.userAns = YES;
                } else if (model.givenAnswer.equalsIgnoreCase(NO)) {
                    mHolder.groupAnswers.check(R.id.radOption2);
                    model.userAns = NO;
                }
            }

            // A user choice updates the question object in place, and the list is then redrawn so
            // that the row colour follows the new textColor.
            mHolder.groupAnswers.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.radOption1:
                        model.userAns = YES;
                        model.isYesChecked = true;
                        model.givenAnswer = YES;
                        model.textColor = DEFAULT;
                        dataList.set(position, model);
                        break;
                    case R.id.radOption2:
                        model.userAns = NO;
                        model.givenAnswer = NO;
                        model.isYesChecked = false;
                        model.textColor = "";
                        dataList.set(position, model);
                        break;
                }
                notifyDataSetChanged();
            });

            if (position % 2 == 0) {
                rootView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            } else {
                rootView.setBackgroundColor(getAct().getResources().getColor(com.zaltero.sdk.R.color.white));
            }
            return rootView;
        }

        public ArrayList<CCMQuestion> getQuestionList() {
            return dataList;
        }

    }

    /**
     * Turns each question into an object with "question" set to its id and "answer" set to
     * userAns; for example id 5 answered "Yes" becomes {"question":5,"answer":"Yes"}. On an
     * exception the questions already added are kept and the error is logged.
     */
    public JSONArray getQuestionJSONArray(ArrayList<CCMQuestion> mQuestionList) {
        JSONArray array = new JSONArray();
        try {
            for (CCMQuestion model : mQuestionList) {
                JSONObject obj = new JSONObject();
                obj.put("question", model.id);
                obj.put("answer", model.userAns);
                array.put(obj);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return array;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        CCMWizardBaseFragment.setGoBackStepListener((visible) ? this : null);
        EnrollmentWizardPagerFragment.setOnBackButtonClickListener((visible) ? this : null);
        if (!visible) {
            setBackListener(false);
        }
    }

    /**
     * Hands this instance to the activity's custom back-press handling when true and clears it
     * when false; the shown code calls it only with false.
     */
    public void setBackListener(boolean isVisible) {//fragmentVisible==true, then set this class instance to back press action also
        BaseActivity.setOnCustomBackPressListener((isVisible) ? this : null);
    }

    @Override
    public void onDestroyView() {
        try {
            mListViewQuestionnaire.setAdapter(null);
            mListViewQuestionnaire = null;
            mQuestionnaireAdapter = null;
            mAQuery = null;
            if (questList != null) questList.clear();
            questList = null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroyView();
    }

}
