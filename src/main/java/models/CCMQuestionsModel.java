/*
 * Holds the shared question response, split into a patient list and a practice list that Gson
 * fills from the patient and practice keys. Within this code only getInstance calls the private
 * constructor, and each instance registers with BaseActivity so that onClearData can null the
 * shared copy. setList replaces the copy directly. The two validity checks read the shared copy
 * and pass only when their list is present and not empty.
 */
package models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class CCMQuestionsModel implements ClearAllModelsListener
{
    public Response response = new Response();

    /**
     * Shared copy; null before first getInstance and after onClearData.
     */
    private static CCMQuestionsModel instance;

    private CCMQuestionsModel()
    {
        BaseActivity.addClearDataListener(this);
    }

    public static CCMQuestionsModel getInstance()
    {
        if (instance == null)
        {
            instance = new CCMQuestionsModel();
        }
        return instance;
    }

    @Override
    public boolean onClearData()
    {
        instance = null;
        return true;
    }

    public void setList(CCMQuestionsModel obj)
    {
        instance = obj;
    }

    public boolean isPatientQuestionDataValid()
    {
        return (getInstance().response.data != null && getInstance().response.data.mPatientQuestionList != null && !getInstance().response.data.mPatientQuestionList.isEmpty());
    }

    public boolean isPracticeQuestionDataValid()
    {
        return (getInstance().response.data != null && getInstance().response.data.mPracticeQuestionList != null && !getInstance().response.data.mPracticeQuestionList.isEmpty());
    }

    public class Response
    {
        public String code;
        @SerializedName("msg")
        public String message;
        public Data data = new Data();
    }

    public class Data
    {
        public String nonCCM;

        @SerializedName("patient")
        public ArrayList<CCMQuestion> mPatientQuestionList = new ArrayList<>();

        @SerializedName("practice")
        public ArrayList<CCMQuestion> mPracticeQuestionList = new ArrayList<>();
    }

    public class CCMQuestion
    {
        public String id;
        public String questions;
        public String order_by;
        public String correct_ans;
        public String active;
        /**
         * Defaults to an empty string, so reads before an answer is recorded give empty text, not
         * null.
         */
        public String userAns = "";
        public ArrayList<String> options;
        /**
         * Filled from the given_answer key and kept apart from userAns.
         */
        @SerializedName("given_answer")
        public String givenAnswer;

        /**
         * Plain fields, defaulting to false and null.
         */
        public boolean isYesChecked;
        public String textColor;
    }
}
