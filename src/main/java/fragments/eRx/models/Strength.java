/*
 * Describes one strength option of a drug as Gson maps it from JSON. It carries names, form,
 * route, schedule, NDC and other identifiers, a dispense unit, a restrictive permission object and
 * a refusal record, and its text form is the strength value alone.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import util.utilities.RefusalsUtil.models.RefusalDataModel;

public class Strength implements Serializable {

    @SerializedName("DisplayName")
    public String displayName;

    @SerializedName("Form")
    public String form;

    @SerializedName("BrandType")
    public String brandType;

    @SerializedName("GenericName")
    public String genericName;

    @SerializedName("BrandName")
    public String brandName;

    @SerializedName("RouteDescription")
    public String routeDesc;

    @SerializedName("RouteId")
    public String routeId;

    @SerializedName("Schedule")
    public String schedule;

    @SerializedName("FormatedSchedule")
    public String formatSchedule;

    @SerializedName("DrugDescription")
    public String drugDesc;

    @SerializedName("RepresentativeNDC")
    public String representNDC;

    @SerializedName("FirstDataBankMedIDDescription")
    public String fDataBankMedIdDesc;

    @SerializedName("LegendStatus")
    public String legendStatus;  //prescription

    @SerializedName("med_restrictive_permission")
    public MedPermission medPermission;

    @SerializedName("RxCUI")
    public String rxCui;

    @SerializedName("DispenseUnitDescription")
    public String dispenseUnitDesc;

    @SerializedName("DispenseUnitId")
    public String dispenseUnitId;

    @SerializedName("NDC")
    public String ndc;

    @SerializedName("RcopiaID")
    public String rcopiaId;

    /**
     * These four fields have no SerializedName, so Gson uses the field names themselves as JSON
     * keys.
     */
    public String strength;
    public String title;
    public String nadean;
    public RefusalDataModel refused;

    /**
     * String concatenation turns a null strength into the text "null" instead of a null result,
     * while a strength of "250 mg" prints as "250 mg".
     */
    @Override
    public String toString() {
        return "" + strength;
    }
}
