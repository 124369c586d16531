/*
 * Lazily created, process-wide holder for allergy search results, with the options list kept
 * inside Response. The constructor registers the object to be cleared, and onClearData drops the
 * instance so the next getInstance builds a fresh one. setList swaps in a parsed response as the
 * shared instance.
 */
package fragments.encounter.providerNote.allergies.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import fragments.encounter.providerNote.models.NoteAllergy;

import java.io.Serializable;
import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class AllergySearchModel implements Serializable, ClearAllModelsListener {
    private static AllergySearchModel instance = null;
    private static final long serialVersionUID = 1L;
    public Response response = new Response();

    private AllergySearchModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static AllergySearchModel getInstance() {
        if (instance == null) {
            instance = new AllergySearchModel();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with tmp; later getInstance calls return it.
     */
    public void setList(AllergySearchModel tmp) {
        instance = tmp;
    }


    @Override
    public boolean onClearData() {
        // Only clears the static reference, and returning true reports the clear as done.
        instance = null;
        return true;
    }


    public static class Response {
        public String code;
        @SerializedName("msg")
        public String message;
        public ArrayList<NoteAllergy.AllergyOptions> data = new ArrayList<>();

    }

    /**
     * Checks the current shared instance's data, not this object's, so it can differ when called
     * on a replaced copy.
     */
    public boolean isDataValid(){
        return ListUtil.isValidList( getInstance().response.data);
    }
}
