/*
 * Holds the fields of one prenatal exam entry as a lazily created, process-wide instance that
 * setList can swap and onClearData discards, so the next getInstance call starts again from
 * default values.
 */
package fragments.encounter.providerNote.prenatalExam.model;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AddPrenatalExamModel implements ClearAllModelsListener {

    public Response response;
    private static AddPrenatalExamModel instance;
    /**
     * String fields start empty so they can be read without null checks; preLaborSymptomTitle
     * alone starts null.
     */
    public String edema = "";
    public String preLaborSymptoms = "";
    public String preLaborSymptomTitle;
    public String dilation = "";
    public String effacement = "";
    public String station = "";
    public String presenation = "";
    public String fetalMov = "";
    public String recentTravel = "";
    public String id = "";
    public String fundalHeight = "";
    public String glucose = "";
    public String albumin = "";
    public String fhr = "";
    public String comments = "";


    public static AddPrenatalExamModel getInstance() {
        if (instance == null) {
            instance = new AddPrenatalExamModel();
        }
        return instance;
    }

    public void setList(AddPrenatalExamModel obj) {
        instance = obj;
    }


    @Override
    public boolean onClearData() {
        if (instance != null) {
            instance = null;
        }
        return true;
    }

    /**
     * Checks the shared instance's response list, not this object's, so the result is the same
     * whichever instance calls it.
     */
    public boolean isValidData() {
        return ListUtil.isValidArrayList(AddPrenatalExamModel.getInstance().response.data);
    }

    public class Response {
        public String msg;
        public String code;
        public ArrayList<NotePrenatalExamListModel.ExamData> data;

    }


}
