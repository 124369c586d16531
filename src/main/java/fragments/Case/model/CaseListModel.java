/*
 * Keeps the paged case list as a process-wide, lazily created holder. setList replaces it with the
 * first page. appendList merges a later page into it and takes that page's pagination meta, or
 * steps CaseListSearchModel's page counter back by one when the page is not valid. onClearData
 * drops the instance, and the next getInstance gives an empty list with no meta.
 */
package fragments.Case.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.Fax.models.PaginationMetaModel;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.PaginationUtil;
import util.utilities.listAdapterUtil.ListUtil;

public class CaseListModel implements ClearAllModelsListener {

    private static CaseListModel _obj;

    public Response response;

    public CaseListModel() {

        response = new Response();

        // Each construction registers the new object as a clear-data listener with BaseActivity.
        BaseActivity.addClearDataListener(this);

    }

    public static CaseListModel getInstance() {
        if (_obj == null) {
            _obj = new CaseListModel();
        }

        return _obj;
    }

    /**
     * Replaces the whole shared instance, so the merged pages and meta collected by appendList are
     * discarded.
     */
    public void setList(CaseListModel caseListModel) {

        _obj = caseListModel;

    }

    /**
     * Merges into the shared instance, not into this object, and relies on PaginationUtil to judge
     * the incoming meta.
     */
    public void appendList(CaseListModel caseListModel) {

        if (PaginationUtil.getInstance().isValidPage(caseListModel.response.meta)) {

            for (CaseObject caseObject : caseListModel.response.data) {

                // CaseObject does not override equals, so contains matches only the same object
                // reference. Two separately parsed cases with the same id are both kept.
                if (!CaseListModel.getInstance().response.data.contains(caseObject)) {

                    CaseListModel.getInstance().response.data.add(caseObject);
                }
            }

            // Meta is replaced only after the data is merged, so the stored meta always describes
            // the last page that was accepted.
            CaseListModel.getInstance().response.meta = caseListModel.response.meta.clone();

        } else {

            // Undoes the page increment for a rejected page, so the next search URL asks for that
            // page number again.
            CaseListSearchModel.getInstance().page--;
        }

    }

    @Override
    public boolean onClearData() {

        // Code and message are blanked on the old object before the shared reference is dropped.
        _obj.response.code = "";
        _obj.response.message = "";
        _obj = null;
        return true;
    }

    /**
     * Checks the shared instance's list using ListUtil's notion of a valid list.
     */
    public boolean isValidData() {

        return ListUtil.isValidList(CaseListModel.getInstance().response.data);
    }

    public class Response {

        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public PaginationMetaModel meta;

        public ArrayList<CaseObject> data;

        {
            data = new ArrayList<>();
        }
    }

    /**
     * One case as Gson maps it. Provider and case-type fields hold ids and display names as
     * strings rather than nested objects.
     */
    public static class CaseObject implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;

        @SerializedName("case_type_title")
        public String caseTypeTitle;

        @SerializedName("case_type")
        public String caseTypeId;

        public String reason;

        @SerializedName("open_date")
        public String openDate;

        @SerializedName("close_date")
        public String closeDate;

        @SerializedName("referral_number")
        public String referralNumber;

        @SerializedName("admission_date")
        public String admissionDate;

        @SerializedName("discharge_date")
        public String dischargeDate;

        @SerializedName("rendering_provider")
        public String renderingProviderId;

        @SerializedName("rendering_provider_specialty")
        public String renderingProviderSpecialty;

        @SerializedName("rendering_provider_name")
        public String renderingProviderName;

        @SerializedName("referring_provider")
        public String referringProviderId;

        @SerializedName("referring_provider_specialty")
        public String referringProviderSpecialty;

        @SerializedName("referring_provider_name")
        public String referringProviderName;

        @SerializedName("statement_recipient")
        public String statementRecipient;

        @SerializedName("pre_pregnancy_weight_unit")
        public String prePregWhtUnit;

        public ArrayList<CaseInsurance.InsuranceDataItem> insurances;

        public ArrayList<CaseCareTeam> careteam;

        @SerializedName("ob_gyn")
        public ArrayList<CaseOBGynae> obGynae;

        {
            insurances = new ArrayList<>();
            careteam = new ArrayList<>();
            obGynae = new ArrayList<>();
        }

        /**
         * The string form is just the reason, which can be null, so views that rely on toString
         * show the reason text.
         */
        @Override
        public String toString() {

            return reason;
        }
    }

}
