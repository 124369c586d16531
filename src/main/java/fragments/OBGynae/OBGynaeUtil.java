/*
 * Holds shared helpers for the OB/Gynae screens: navigation direction constants and checks, the
 * row keys and titles for the visit history grid, and two server requests (the OB dashboard and an
 * EDD calculation). getInstance lazily creates one shared object, and that object keeps the
 * listener for each request in a field. Each request stores its listener first, and the matching
 * callback reads it when the service answers. A second request of the same kind made before the
 * first answers replaces the stored listener. The static constants and methods work without the
 * instance.
 */
package fragments.OBGynae;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.Case.services.CaseService;
import fragments.OBGynae.interfaces.OnLoadEddListener;
import fragments.OBGynae.model.CalculateEDDModel;
import fragments.OBGynae.model.GynaeDashboardModel;
import fragments.encounter.listeners.OnLoadDataListener;
import fragments.encounter.services.ObGynaeService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.volley.ServiceUtil;

public class OBGynaeUtil {

    public static String APPT_REASON = "";
    public static String CASE_ID = "";
    public static OBGynaeUtil instance;

    private OnLoadDataListener dashBoardLoadListener;
    private  OnLoadEddListener mOnLoadEddListener;

    private boolean updateDashboard = false;

    private OBGynaeUtil(){}

    /**
     * The object is created on the first call, and every later call returns that same object, so
     * the listener fields and the updateDashboard flag are shared by every caller.
     */
    public static OBGynaeUtil getInstance(){
        if(instance == null){
            instance = new OBGynaeUtil();
        }
        return instance;
    }


    /**
     * The listener is kept in a field because obGynaeDashboardCallBack reaches it from there. The
     * string passed to CallBack matches the callback method's name, so renaming one means renaming
     * the other.
     */
    public void getObDashboard(FragmentActivity activity, String pid, OnLoadDataListener listener){
        dashBoardLoadListener = listener;
        CaseService service = new CaseService(activity);
        service.getObDashboard(pid, new CallBack(this , "obGynaeDashboardCallBack"));
    }

    /**
     * The response is copied into the GynaeDashboardModel singleton before the check, so readers
     * of that model see it either way. The listener is called only when the code passes
     * ServiceUtil.isValidCode; for any other code nothing is notified. Appending "" turns the code
     * into a String.
     */
    public void obGynaeDashboardCallBack(final Object caller, Object model) {
        GynaeDashboardModel.getInstance().setList((GynaeDashboardModel) model);
        if(ServiceUtil.isValidCode(GynaeDashboardModel.getInstance().response.code+"")){
            dashBoardLoadListener.onLoadSuccess();
        }
    }

    /**
     * Returns true only for a valid value that equals one of the eleven listed directions,
     * ignoring case. FROM_TIMELINE is not among them, so "dir_fromTimeLine" returns false.
     */
    public static boolean isFromOBGynae(String direction){
        return TextUtils.isValidValues(direction) && (direction.equalsIgnoreCase(GYNAE_DASHBOARD) || direction.equalsIgnoreCase(GYNAE_TIMELINE) || direction.equalsIgnoreCase(GYNAE_PROB) ||
                direction.equalsIgnoreCase(GYNAE_ALLERGY) || direction.equalsIgnoreCase(GYNAE_MEDICATION) || direction.equalsIgnoreCase(GYNAE_LABS) ||
                direction.equalsIgnoreCase(GYNAE_CHARTS) || direction.equalsIgnoreCase(GYNAE_VITALS) || direction.equalsIgnoreCase(GYNAE_EDUCATION) ||
                direction.equalsIgnoreCase(DIR_ACOG_REPORT) || direction.equalsIgnoreCase(FROM_OB_GYNEA));
    }

    public static String FROM_OB_GYNEA = "dir_ob_gynea";
    public static String FROM_TIMELINE = "dir_fromTimeLine";
    public static String GYNAE_DASHBOARD = "OBGynaeDasboard";
    public static String GYNAE_TIMELINE  = "ObGynaeToTimeline";
    public static String GYNAE_PROB = "OBGynaeToProblem";
    public static String GYNAE_MEDICATION = "OBGynaeToMedications";
    public static String GYNAE_LABS = "OBGynaeToLabs";
    public static String GYNAE_VITALS = "OBGynaeToVitals";
    public static String GYNAE_CHARTS = "OBGynaeToCharts";
    public static String GYNAE_EDUCATION = "OBGynaeToEducation";
    public static String GYNAE_ALLERGY = "ObGynaeToAllergy";
    public static String DIR_ACOG_REPORT = "dir_acog_report";
    
    public static String RADIO_GROUP_FINAL_TAG = "final_edd";

    public static int DAY_MAX_VALUE = 6;
    public static int WEEK_DAY_MIN_VALUE = 0;
    public static int WEEK_MAX_VALUE = 42;

    public static class InitEDDType {
        public static String CONCEPTION="conception";
        public static String LMP="lmp";
        public static String INITIAL_EXAM="initial_exam";
        public static String INITIAL_ULTRASOUND="initial_ultrasound";
    }

    public static class FinalEDDType {
        public static String LMP = "lmp";
        public static String UMBIL = "umbil";
        public static String ULTRASOUND = "ultrasound";
        public static String QUICKANING = "quickaning";
        public static String FHTW = "fhtw";
    }

    public static class LMPType {
        public static String DEFINITE = "definite";
        public static String APPROXIMATE = "approximate";
        public static String UNKNOWN = "unknown";
    }

    /**
     * Matches only DIR_ACOG_REPORT, ignoring case, once the text passes TextUtils.isTextValid.
     */
    public static boolean isFromACOGReport(String direction){
        return TextUtils.isTextValid(direction) && TextUtils.areTwoStrEqIgnore(DIR_ACOG_REPORT, direction);
    }


    /**
     * The order of this list sets the row order of the visit history grid, and the fragment uses
     * it for both the title column and the value columns. Keys are looked up as JSON field names
     * of a visit record. A comma-separated key such as "systolic,diastolic" names several fields
     * that are shown joined with "/". A new list is built on every call.
     */
    public static ArrayList<MetaKeyTitle> getKeyTitlesForVisitHistory(){

        ArrayList<MetaKeyTitle> list =  new ArrayList<>();
        list.add(getObj("date", "Vital Date"));
        list.add(getObj("gest_age", "Weeks Gest (Est.)"));
        list.add(getObj("fundal_height", "Fundal Height(cm)"));
        list.add(getObj("presentation", "Presentation"));
        list.add(getObj("fhr", "FHR"));
        list.add(getObj("fatal_movement", "Fetal Movement"));
        list.add(getObj("preterm_labour_symtom", "Preterm Labour"));
        list.add(getObj("preterm_labour_symtom_title", "Preterm Labour Symptoms"));
        list.add(getObj("dilation,effacement,station", "Cervix Exam (Dilation/Effacement/station)"));
        list.add(getObj("systolic,diastolic", "Blood Pressure"));
        list.add(getObj("edema", "Edma"));
        list.add(getObj("weight", "Weight"));
        list.add(getObj("gulcose,albumin", "Urine (Glu/Alb)"));
        list.add(getObj("comments", "Comments"));
        return list;
    }

    private static MetaKeyTitle getObj(String key, String title){
        MetaKeyTitle metaKeyTitle = new MetaKeyTitle();
        metaKeyTitle.key =key;
        metaKeyTitle.title =title;
        return metaKeyTitle;
    }

    public boolean isUpdateDashboard() {
        return updateDashboard;
    }

    public void setUpdateDashboard(boolean updateDashboard) {
        this.updateDashboard = updateDashboard;
    }


    /**
     * When activity is null nothing is sent and the listener is not stored. The request body uses
     * the keys date, week, days and type. A JSONException is only printed, and the request is
     * still sent with whatever fields were put.
     */
    public void calculateEDD(FragmentActivity activity, String date, String week, String day, String type
            , OnLoadEddListener listener){

        if(activity!=null){
            mOnLoadEddListener=listener;
            JSONObject obj =new JSONObject();
            try {
                obj.put("date", date);
                obj.put("week", week);
                obj.put("days", day);
                obj.put("type", type);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ObGynaeService service = new ObGynaeService(activity);
            service.calculateEDD(obj, new CallBack(this , "calculateEDDCallback"), true);
        }
    }

    
    /**
     * The listener can be null if calculateEDD was given none. The cast expects the service to
     * deliver a CalculateEDDModel.
     */
    public void calculateEDDCallback(Object caller, Object model) {
        if(mOnLoadEddListener !=null)
            mOnLoadEddListener.onLoadEdd((CalculateEDDModel) model);

    }

    /**
     * Returns "" unless the response code is valid and eddDate is valid text; otherwise it returns
     * eddDate formatted by DateTimeUtil.getDisplayDate.
     */
    public String getEddDateFrom(CalculateEDDModel model){
        if(ServiceUtil.isValidCode(model.response.code) && TextUtils.isTextValid(model.response.eddDate) ){
            return DateTimeUtil.getDisplayDate(model.response.eddDate);
        }
        return "";
    }
}
