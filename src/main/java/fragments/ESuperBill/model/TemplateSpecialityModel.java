/*
 * Gson-mapped link from a specialty to a charge template, whose toString returns the title for
 * display.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

public class TemplateSpecialityModel {

    public String id, title;

    @SerializedName("specialty_id")
    public String specialityId;

    @SerializedName("charge_template_id")
    public String templateId;

    @Override
    public String toString() {
        return title;
    }
}
