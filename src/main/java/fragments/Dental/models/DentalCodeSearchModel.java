/*
 * Wraps a code-search response, a list of DentalCode plus message and code, in one lazily created
 * static instance that setList can replace.
 */
package fragments.Dental.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DentalCodeSearchModel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static DentalCodeSearchModel instance;

    public Response response = new Response();

    public static DentalCodeSearchModel getInstance() {
        if (instance == null) {
            instance = new DentalCodeSearchModel();
        }
        return instance;
    }

    public void setList(DentalCodeSearchModel obj) {
        // This is an instance method but replaces the static instance, so it affects every later
        // getInstance call.
        instance = obj;
    }

    public boolean isValidData() {
        DentalCodeSearchModel model = DentalCodeSearchModel.getInstance();
        // Only checks that data is non-null on the shared instance; an empty list still counts as
        // valid.
        return model.response.data != null;
    }

    @Override
    public DentalCodeSearchModel clone() {
        try {
            // Object.clone is shallow, so the copy shares the same Response object.
            return (DentalCodeSearchModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public class Response {

        public ArrayList<DentalCode> data;
        @SerializedName("msg")
        public String message;
        @SerializedName("code")
        public String code;
    }


}
