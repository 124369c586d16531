/*
 * Lazily created singleton holding provider profile data, where the JSON "data" field maps to
 * ProviderInfo. It registers with no listener, and its onClearData is a plain method that drops
 * the instance. getFullName prefers the server's full name and otherwise falls back to the current
 * user's formatted name from AppData.
 */
package fragments.Fax.models;

import com.google.gson.annotations.SerializedName;

import util.utilities.AppData;
import util.utilities.TextUtils;

public class ProviderInfoModel {

    private static ProviderInfoModel instance;
    public Response response = new Response();

    public static ProviderInfoModel getInstance() {
        if (instance == null) {
            instance = new ProviderInfoModel();
        }

        return instance;
    }

    /**
     * Replaces the shared instance with the parsed object and does not copy into this one.
     */
    public void setList(ProviderInfoModel _providerInfoModel) {
        instance = _providerInfoModel;
    }

    /**
     * Falls back to AppData when response or providerInfo is null or fullName fails the text
     * check. For example, a blank full_name yields the current user's formatted name.
     */
    public String getFullName() {

        if (isValidProInfo() && (TextUtils.isTextValid(getInstance().response.providerInfo.fullName))) {
            return getInstance().response.providerInfo.fullName;
        }
        return AppData.getInstance().getCurrentUserFormtName();
    }

    public void onClearData() {
        instance = null;
    }

    /**
     * Checks the shared instance. response starts non-null but can be null on a parsed object
     * placed by setList.
     */
    public boolean isValidProInfo() {

        return (getInstance().response != null && getInstance().response.providerInfo != null);
    }

    public static class Response {
        public String message;
        public String code;
        @SerializedName("data")
        public ProviderInfo providerInfo;
    }

    public static class ProviderInfo {
        @SerializedName("full_name")
        public String fullName;
        public String username;
        public String title;
        @SerializedName("fname")
        public String fName;
        @SerializedName("lname")
        public String lName;
        public String suffix;
        public String uuid;
        public String street;
        public String streetb;
        public String city;
        public String state;
        public String zip;
        public String phone;
        public String fax;
        public String npi;
        public String id;
        @SerializedName("formatted_provider_info")
        public String formattedProviderInfo;
    }


}
