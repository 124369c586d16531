/*
 * Callback contract that receives a raw string body on success, or an error message.
 */
package util.utilities.volley;

public interface ServiceResponseAsStringListener
{
    void setSuccessResult(String response);
    void setErrorResult(String message);
}
