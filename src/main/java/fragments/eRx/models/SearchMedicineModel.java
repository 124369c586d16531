/*
 * Holds the shared result of a medicine search: a code, a message and a list of Medicine titles.
 * getInstance lazily builds an empty instance, setList swaps the static instance for a given
 * object, and onClearData drops it so the next call starts fresh.
 */
package fragments.eRx.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

public class SearchMedicineModel implements Serializable, ClearAllModelsListener {
    private static final long serialVersionUID = 1L;

    private static SearchMedicineModel _obj;

    public Response response;

    private SearchMedicineModel() {
        response = new Response();
    }

    public static SearchMedicineModel getInstance() {
        if (_obj == null) {
            _obj = new SearchMedicineModel();
        }
        return _obj;
    }

    public void setList(SearchMedicineModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public ArrayList<Medicine> data;

        /**
         * Allocating the list here means an instance that was never filled gives an empty list
         * rather than null.
         */
        public Response() {
            data = new ArrayList<>();
        }
    }

    public class Medicine {
        public String title;
    }
}
