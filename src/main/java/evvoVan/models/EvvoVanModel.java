/*
 * Keeps the fields of one voice command in a lazily created shared instance, every field a string
 * that starts empty. resetFields returns all eight fields to the empty string, so the same
 * instance can be reused for the next command without null checks.
 */
package evvoVan.models;

import java.io.Serializable;

public class EvvoVanModel implements Serializable
{

    private static EvvoVanModel obj = null;
    private static final long serialVersionUID = 1L;
    public String command = "";
    public String navModule = "";
    public String givenName = "";
    public String patientLastName = "";
    public String providerName = "";
    public String formData = "";
    public  String userType="";
    public  String lastName="";

    public static EvvoVanModel getInstance()
    {
        if (obj == null)
        {
            obj = new EvvoVanModel();
            return obj;
        }
        return obj;
    }

    private EvvoVanModel()
    {

    }

    public void resetFields()
    {
        command = "";
        navModule = "";
        givenName = "";
        patientLastName = "";
        providerName = "";
        formData = "";
        userType="";
        lastName="";
    }

}
