/*
 * Callback contract that receives a parsed JSON body on success, or an error message.
 */
package util.utilities.volley;

import org.json.JSONObject;

public interface ServiceResponseAsJsonListener
{
    void setSuccessResult(JSONObject response);
    void setErrorResult(String message);
}
