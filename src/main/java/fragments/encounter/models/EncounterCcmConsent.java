/*
 * Gson target with a title and a list of key/value Child entries read from the JSON field "Child".
 */
package fragments.encounter.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EncounterCcmConsent {
    public String title;

    @SerializedName("Child")
    public ArrayList<Child> child;

    public static class Child {
        public String key;
        public String value;
    }

}
