/*
 * Carries the Human API app key and client credentials, mapped from snake_case JSON keys and
 * serializable so it can be stored or passed as one object.
 */
package fragments.ImportData.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HumanApiConstants implements Serializable{
    private static final long serialVersionUID = 1L;
    @SerializedName("app_key")
    public String appKey;
    @SerializedName("client_id")
    public String clientId;
    @SerializedName("client_secret")
    public String clientSecret;
}
