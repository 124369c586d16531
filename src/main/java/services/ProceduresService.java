/*
 * Builds request URLs for procedure orders and their results and hands them, with the caller's
 * CallBack and a progress flag, to the GET and JSON POST helpers inherited from BaseService. Each
 * URL starts from a Urls pattern filled by String.format with the current user token from AppData
 * and the ids for that call. The listing method also reads one of two shared ProcedureFilterModel
 * singletons, one for orders and one for results, so whatever filter a screen has set on them at
 * call time shapes the query. Each call passes a shared model instance from getInstance to the
 * request along with the callback.
 */
package services;

import android.app.Activity;
import android.content.Context;

import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.ProcedureOrders.model.ProcedureFilterModel;
import fragments.ProcedureOrders.model.ProcedureItemListModel;
import fragments.ProcedureOrders.model.ProcedureOrdersListModel;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.ProcedureOrders.model.SaveProcedureModel;
import fragments.encounter.EncounterUtil;

import models.GeneralModel;

import org.json.JSONObject;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Urls;

public class ProceduresService extends BaseService {

    private Context ctx;

    public ProceduresService(Activity context) {
        super(context);
        ctx = context;
    }

    /**
     * Builds the paged listing URL in a fixed order. First comes the base pattern with token,
     * patient id and a results flag of "1" or "0". Then come page, the optional encounter, the
     * optional note-listing marker and finally the filter fields. For example, page 2, encounter
     * "15" and fromEncounter true give the base followed by &page=2, ENCOUNTER_PARAM with 15, and
     * NOTE_LISTING_PARAM with 1. is_results also picks which filter singleton is read, so order
     * filters are never added to a results query, and results filters never reach an orders query.
     */
    public void getProcedureOrders(String p_id, boolean is_results, int page, String encounter,
                                   boolean fromEncounter, ProcedureOrdersListModel dataModel, CallBack callBack, Boolean isProgress) {
        String url = String.format(Urls.getProcedureListingUrl(), AppData.getUserToken(), p_id, is_results ? "1" : "0");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        stringBuilder.append("&page=" + page);
        // An encounter that fails TextUtils.isValidValues is left out entirely rather than sent
        // empty.
        if (TextUtils.isValidValues(encounter))
            stringBuilder.append(Constants.ENCOUNTER_PARAM).append(encounter);
        if (fromEncounter)
            stringBuilder.append(Constants.NOTE_LISTING_PARAM).append("1");

        // Reads only the order filter singleton, and only when its isFiltering flag is set. Each
        // field is appended only if its own validity check passes, so a partly filled filter sends
        // just its valid parts.
        if (!is_results && ProcedureFilterModel.getInstance().isFiltering) {
            if (ProcedureFilterModel.getInstance().isValidDateFrom())
                stringBuilder.append("&date_from=" + ProcedureFilterModel.getInstance().dateFrom);

            if (ProcedureFilterModel.getInstance().isValidDateTo())
                stringBuilder.append("&date_to=" + ProcedureFilterModel.getInstance().dateTo);

            if (ProcedureFilterModel.getInstance().isValidOrderingProvider())
                stringBuilder.append("&order_provider=" + ProcedureFilterModel.getInstance().orderingProvider.id);

            if (ProcedureFilterModel.getInstance().isValidOrderNumber())
                stringBuilder.append("&order_number=" + ProcedureFilterModel.getInstance().orderNumber);

            if (ProcedureFilterModel.getInstance().isValidLocation())
                stringBuilder.append("&location_id=" + ProcedureFilterModel.getInstance().location.id);

            // Keyword and selected test share the one procedure parameter. A valid keyword wins,
            // and the test code is sent only when no keyword is valid, so at most one procedure
            // value goes out.
            if (ProcedureFilterModel.getInstance().isValidKeyword())
                stringBuilder.append("&procedure=" + ProcedureFilterModel.getInstance().keyword);
            else if (ProcedureFilterModel.getInstance().isValidTest())
                stringBuilder.append("&procedure=" + ProcedureFilterModel.getInstance().test.code);

            if (ProcedureFilterModel.getInstance().isValidStatus())
                stringBuilder.append("&status=" + ProcedureFilterModel.getInstance().status.key);
        }

        // Same field mapping as the block above, but read from the results filter singleton, so
        // the orders and results screens keep separate filter state.
        if (is_results && ProcedureFilterModel.getInstanceResult().isFiltering) {
            if (ProcedureFilterModel.getInstanceResult().isValidDateFrom())
                stringBuilder.append("&date_from=" + ProcedureFilterModel.getInstanceResult().dateFrom);

            if (ProcedureFilterModel.getInstanceResult().isValidDateTo())
                stringBuilder.append("&date_to=" + ProcedureFilterModel.getInstanceResult().dateTo);

            if (ProcedureFilterModel.getInstanceResult().isValidOrderingProvider())
                stringBuilder.append("&order_provider=" + ProcedureFilterModel.getInstanceResult().orderingProvider.id);

            if (ProcedureFilterModel.getInstanceResult().isValidOrderNumber())
                stringBuilder.append("&order_number=" + ProcedureFilterModel.getInstanceResult().orderNumber);

            if (ProcedureFilterModel.getInstanceResult().isValidLocation())
                stringBuilder.append("&location_id=" + ProcedureFilterModel.getInstanceResult().location.id);

            if (ProcedureFilterModel.getInstanceResult().isValidKeyword())
                stringBuilder.append("&procedure=" + ProcedureFilterModel.getInstanceResult().keyword);
            else if (ProcedureFilterModel.getInstanceResult().isValidTest())
                stringBuilder.append("&procedure=" + ProcedureFilterModel.getInstanceResult().test.code);

            if (ProcedureFilterModel.getInstanceResult().isValidStatus())
                stringBuilder.append("&status=" + ProcedureFilterModel.getInstanceResult().status.key);
        }

        get(stringBuilder.toString(), callBack, dataModel, isProgress);
    }

    /**
     * Fetches a patient's procedure settings, handing the shared ProcedureOrdersSettingsModel
     * instance to the request.
     */
    public void getProcedureSettings(String p_id, CallBack callBack, Boolean isProgress) {
        get(String.format(Urls.getProcedureSettingsUrl(), AppData.getUserToken(), p_id),
                callBack, ProcedureOrdersSettingsModel.getInstance(),
                isProgress);
    }

    /**
     * Posts the caller's JSON body as given. Order and result saves both use SaveProcedureModel
     * and differ only in the endpoint pattern.
     */
    public void saveProcedureOrder(JSONObject jsonObject, CallBack callBack, Boolean isProgress) {

        postWithJson(String.format(Urls.addProcedureUrl(), AppData.getUserToken()),
                jsonObject, callBack,
                SaveProcedureModel.getInstance(), isProgress);
    }

    public void saveProcedureResult(JSONObject jsonObject, CallBack callBack, Boolean isProgress) {

        postWithJson(String.format(Urls.addProcedureResultUrl(), AppData.getUserToken()),
                jsonObject, callBack,
                SaveProcedureModel.getInstance(), isProgress);
    }

    /**
     * The encounter is added by EncounterUtil.appendEncounter after formatting, so the base
     * pattern takes only the token and procedure id.
     */
    public void deleteProcedure(String procedureId, String encounter, CallBack callBack, Boolean isProgress) {

        String url = String.format(Urls.deleteProcedureUrl(), AppData.getUserToken(), procedureId);
        url = EncounterUtil.appendEncounter(url, encounter);
        get(url,
                callBack, GeneralModel.getInstance(),
                isProgress);
    }

    /**
     * The signed flag goes straight into String.format, so the pattern's placeholder decides how
     * true or false appears in the URL.
     */
    public void signProcedure(String procedureId, boolean signed, CallBack callBack, Boolean isProgress) {
        String url = String.format(Urls.signProcedureUrl(), AppData.getUserToken(), procedureId, signed);
        get(url,
                callBack, GeneralModel.getInstance(),
                isProgress);
    }

    /**
     * Both ids are needed; they fill the slots after the token in the order procedure, then result
     * item.
     */
    public void deleteProcedureResult(String procedureId, String resultId, CallBack callBack, Boolean isProgress) {

        get(String.format(Urls.deleteProcedureResultItemUrl(), AppData.getUserToken(), procedureId, resultId),
                callBack, GeneralModel.getInstance(),
                isProgress);
    }

    public void acknowledgeProcedureResult(String procedureId, CallBack callBack, Boolean isProgress) {

        String url = String.format(Urls.acknowledgeProcedureResult(), AppData.getUserToken(), procedureId);
        get(url,
                callBack, GeneralModel.getInstance(),
                isProgress);
    }

    /**
     * Requisition and result reports both hand OrderFileModel to the request; only the endpoint
     * pattern differs.
     */
    public void getRequisitionReport(String procedureId, CallBack callBack, Boolean isProgress) {
        String url = String.format(Urls.getProcedureRequisitionReport(), AppData.getUserToken(), procedureId);
        get(url, callBack, OrderFileModel.getInstance(), isProgress);
    }

    public void getResultReport(String procedureId, CallBack callBack, Boolean isProgress) {
        String url = String.format(Urls.getProcedureResultReport(), AppData.getUserToken(), procedureId);
        get(url, callBack, OrderFileModel.getInstance(), isProgress);
    }

    /**
     * Lists a patient's procedure orders into the shared ProcedureItemListModel instance, with no
     * paging or filter parameters.
     */
    public void getPatientProcedureOrders(String p_id, CallBack callBack, Boolean isProgress) {
        String url = String.format(Urls.getPatientProcedureOrders(), AppData.getUserToken(), p_id);
        get(url, callBack, ProcedureItemListModel.getInstance(), isProgress);
    }

}
