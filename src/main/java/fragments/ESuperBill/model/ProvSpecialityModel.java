/*
 * Caches the provider specialties response in a shared instance that setList replaces. It turns
 * the data into spinner items and can apply the first specialty as the default for the rendering
 * provider held by ESuperBillDataModel. Both helpers read response.data without a guard, so
 * isValidData should pass before either is called.
 */
package fragments.ESuperBill.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class ProvSpecialityModel {


    private static ProvSpecialityModel instance;

    public ProvSpecialityModel() {
    }

    public static ProvSpecialityModel getInstance() {
        if (instance == null) {
            instance = new ProvSpecialityModel();
        }
        return instance;
    }

    public void setList(ProvSpecialityModel obj) {
        instance = obj;
    }

    public Response response;

    public boolean isValidData() {
        return getInstance().response != null && ListUtil.isValidArrayList(getInstance().response.data);
    }

    public ArrayList<SpinnerItem> getSpecialityList() {
        return SpinnerUtil.getSpinnerData(getInstance().response.data);
    }

    /**
     * Copies the first specialty's title and id into the rendering provider, then sets the spinner
     * default from the title read back from that provider, so the spinner and the model agree.
     * Throws when the list is empty.
     */
    public void setDefSpecialty(MaterialSpinner spSpeciality) {
        ESuperBillDataModel.getInstance().renderingProvider.setProviderSpecialty(getInstance().response.data.get(0).specialityTitle);
        ESuperBillDataModel.getInstance().renderingProvider.setProviderSpecialtyId(getInstance().response.data.get(0).specialityId);
        SpinnerUtil.setSpinnerDefaultData(spSpeciality, ESuperBillDataModel.getInstance().renderingProvider.getProviderSpecialty());
    }

    public static class Response {
        @SerializedName("msg")
        public String message;
        public String code;
        public ArrayList<ProvSpeciality> data;
    }

    public static class ProvSpeciality {
        @SerializedName("specialty_title")
        public String specialityTitle;
        @SerializedName("specialty_id")
        public String specialityId;
        @SerializedName("taxonomy_code")
        public String taxonomyCode;

        /**
         * Spinner label; it is null when the title is absent.
         */
        @Override
        public String toString() {
            return specialityTitle;
        }
    }

}
