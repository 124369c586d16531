/*
 * Builds the order requests for a patient: listing orders by status, browsing and searching order
 * templates, recalculating schedules, placing, executing, signing and viewing orders, and changing
 * their status. The status strings in the static fields both name URL path segments and, through
 * getModle, choose which PatientOrderModel instance receives a list reply. Several endpoints carry
 * the token as a form field instead of in the URL, and every method except getPatientOders and
 * getchartOrderList forces the progress flag to true.
 */
package services;

import android.app.Activity;

import java.util.HashMap;

import models.GeneralModel;
import models.OrderSchedule;
import models.OrderTemplate;
import models.OrderTemplateData;
import models.PatientOrderChartModel;
import models.PatientOrderModel;
import models.PatientOrderTrasactionModel;
import models.ViewPatientOrderModel;

import util.utilities.AppData;
import util.utilities.Urls;

public  class PatientOrderService extends BaseService {
    /**
     * These lower-case keys double as path segments. Only pending, active, hold, disc and comp are
     * matched in getModle; chart, discontinue and completed fall through to a new model.
     */
    public static String ACTIVE_ORDERS="active";
    public static String PANDING_ORDERS="pending";
    public static String CHART_ORDERS="chart";
    public static String HOLD_ORERS = "hold";
    public static String DISCONTINUE_ORDER = "discontinue";
    public static String COMPLETED_ORDER = "completed";
    public static String COMP_ORDER = "comp";
    public static String DISC_ORDER = "disc";

    public PatientOrderService(Activity context) {
        super(context);
    }

    /**
     * The status key is used twice, as the path segment before .json and to pick the reply model.
     * For example, "active" with pid 12 requests .../12/active.json and fills the active-order
     * instance.
     */
    public void getPatientOders(String ordertype,String pid,String encounter_id,CallBack callBack,boolean prog) {
        get(Urls.patientOrdersUrl()+pid+"/"+ordertype+".json?token="+AppData.getUserToken()+"&encounter="+encounter_id, callBack,
                getModle(ordertype), prog);

    }

    public void getOrderList(String catname,String search_keyword, CallBack callBack,boolean isSearchOption) {
        String url = Urls.orderUrl()+catname;
        String urlString;
        // With search on, catname and keyword fill the search template, and the plain
        // orderUrl+catname built above is not used. Either way the token travels in the POST body.
        if(isSearchOption){
           urlString = String.format(Urls.orderSearchUrl(),catname,search_keyword);
        }else{
             urlString = url;
        }
        String order_url = urlString;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        post(order_url, map, callBack, OrderTemplate.getInstance(), true);
    }

    public void getOrderTemplateData(int templateId, CallBack callBack) {
        String template_url = Urls.orderTemplateUrl()+templateId;
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        post(template_url, map, callBack, OrderTemplateData.getInstance(), true);
    }

    public void getChangedTemplateData(String frequencyId,String calculationNumber,String calculationType,String perCalDayId,String startDate, CallBack callBack) {
        // Both ids must pass validateString. If either fails, no request is made and this method
        // never reaches the callback.
        if(validateString(frequencyId)&&validateString(perCalDayId)){
            String url = String.format(Urls.orderDataChangeUrl(),AppData.getUserToken(),frequencyId,calculationNumber,calculationType,perCalDayId);
            // The start time is added only when the date has characters, so an empty string leaves
            // the URL unchanged.
            if (startDate.length()>0){
                url = url+"&start_time="+startDate;
            }
            get(url, callBack, OrderSchedule.getInstance(), true);
        }
    }

    /**
     * Returns true only for a non-empty string other than the literal text "null". So "0" passes,
     * while null, "" and "null" do not.
     */
    private boolean validateString(String value){
        if (value != null&&value.length()!=0&&!value.equals("null")){
            return  true;
        }else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and ignore case. Any other key gets a fresh model from
     * newInstance instead of a shared instance.
     */
    public static PatientOrderModel getModle(String order_type){

        //if pending the order modal
       if(order_type.equalsIgnoreCase(PANDING_ORDERS)){
          return PatientOrderModel.getpendingOrderInstance();
       }

       // if active order modal && infussion
        if(order_type.equalsIgnoreCase(ACTIVE_ORDERS)){
            return PatientOrderModel.getActOrderInstance();
        }

        // if hold the order modal
        if(order_type.equalsIgnoreCase(HOLD_ORERS)){
            return PatientOrderModel.getholdOrderInstance();
        }

        //if discontinue then discontinue order modal
        if(order_type.equalsIgnoreCase(DISC_ORDER)){
            return PatientOrderModel.getdisOrderInstance();
        }

        //if complete then complete order modal
        if(order_type.equalsIgnoreCase(COMP_ORDER)){
            return PatientOrderModel.getCompletedOrderInstance();
        }

        return  PatientOrderModel.newInstance();


    }


    /**
     * The date is sent in a query parameter named data, after the token.
     */
    public void getchartOrderList(String pid, String date, CallBack callBack, boolean prog) {
        get(Urls.patientChartOrdersUrl()+ pid+".json?token="+AppData.getUserToken()+"&data="+date, callBack,
                PatientOrderChartModel.getInstance(), prog);

    }

    /**
     * The token is concatenated directly onto the base URL, so the URL text must end exactly where
     * the token value belongs.
     */
    public void addOrderCall(HashMap<String, String> map, CallBack callBack) {
        post(Urls.addOrderUrl()+AppData.getUserToken(),map, callBack, GeneralModel.getInstance(), true);
    }

    public void addMultipleOrders(HashMap<String, String> map,CallBack callBack){
        post(Urls.addMultipleOrdersUrl()+AppData.getUserToken(),map, callBack, GeneralModel.getInstance(), true);

    }

    /**
     * Each call builds a fresh transaction model instead of reusing a shared one.
     */
    public void getOrderTransaction(String schedule_id, CallBack callBack) {
        get(Urls.patientOrdersTransactionUrl()+schedule_id+"&token="+AppData.getUserToken(), callBack,
                PatientOrderTrasactionModel.newInstance(), true);
    }


    /**
     * Only the schedule id goes into the URL; token, date (as data), notes and status are form
     * fields.
     */
    public void AcceptOrder(String schedule_id, String rxnorm_code, String date, String notes, String status,boolean isPRN,String prn,CallBack callBack) {
        String url = String.format(Urls.executeOrderUrl(),schedule_id);
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("data", date);
        map.put("notes", notes);
        map.put("status", status);
        // For PRN orders, the rxnorm_code argument is sent as order_id. The prn field is "1" when
        // prn reads "true" in any case, and "0" otherwise. Non-PRN requests carry neither field.
        if (isPRN){
            map.put("order_id",rxnorm_code);
            if (prn.equalsIgnoreCase("true")){
                map.put("prn", "1");
            }else{
                map.put("prn", "0");
            }
        }


        post(url, map, callBack, GeneralModel.getInstance(), true);

    }



    /**
     * The caller supplies both the full URL and every parameter; nothing is added here, not even
     * the token.
     */
    public void acceptInfusionOrder(String orderAcceptUrl, HashMap<String, String> infusionParams, CallBack callBack) {
        post(orderAcceptUrl, infusionParams, callBack, GeneralModel.getInstance(), true);
    }



    /**
     * The token is appended after the formatted template, so the template holds the order id and
     * must end just before the token value.
     */
    public void signOrder(String order_id, CallBack callBack) {
        String signOrderUrl = String.format(Urls.signOrderUrl(),order_id)+AppData.getUserToken();
        get(signOrderUrl, callBack,
                GeneralModel.getInstance(), true);
    }

    public void viewOrderCall(String order_id, CallBack callBack) {
        String viewOrderUrl = String.format(Urls.viewOrderUrl(),order_id)+AppData.getUserToken();
        get(viewOrderUrl, callBack,
                ViewPatientOrderModel.getInstance(), true);
    }

    /**
     * The id fills the URL template, while the token and the new status go in the form body.
     */
    public void changStatus(String id, CallBack callback,String status) {
        String catName= String.format(Urls.changeOrderStatusUrl(),id);
        HashMap<String, String> map = new HashMap<>();
        map.put("token", AppData.getUserToken());
        map.put("status", status);
        post(catName, map, callback, GeneralModel.getInstance(), true);
    }


    public void addPrescriptionCall(HashMap<String, String> map,CallBack callBack){
        post(String.format(Urls.getAddPrescriptionUrl(),AppData.getUserToken()),map, callBack, GeneralModel.getInstance(), true);
    }
}
