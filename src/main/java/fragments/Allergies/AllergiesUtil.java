/*
 * Loads a patient's allergy list through AllergyService and tells one caller when the shared
 * listing model holds a reply with a valid code. A lazily created shared instance keeps the latest
 * listener, and each load call replaces it. The reply reaches getAllergiesCallBack, which the
 * loaders name as a string in their CallBack. That method copies the reply into the
 * AllergyListingModel singleton before checking the code.
 */
package fragments.Allergies;

import androidx.fragment.app.FragmentActivity;

import fragments.Allergies.models.AllergyListingModel;

import talleVia.interfaces.OnLoadDataListener;

import services.CallBack;

import util.utilities.volley.ServiceUtil;

public class AllergiesUtil {
    private static AllergiesUtil instance;
    /**
     * Holds only one pending listener, so a second load started before the first reply arrives
     * replaces it, and only the latest caller is notified.
     */
    private OnLoadDataListener mOnLoadDataListener;

    public AllergiesUtil() {
    }

    public static AllergiesUtil getInstance() {
        if (instance == null) {
            instance = new AllergiesUtil();
        }
        return instance;
    }

    /**
     * Requests every allergy ("all" filter, empty encounter id). With a null activity the call
     * does nothing and the listener is not stored.
     */
    public void loadAllergies(FragmentActivity context, String pid, boolean isShowProgress, OnLoadDataListener onLoadDataListener) {
        if (context != null) {
            mOnLoadDataListener = onLoadDataListener;
            AllergyService allergyService = new AllergyService(context);
            allergyService.getPatientAllergies(pid, "all", "", isShowProgress, new CallBack(this, "getAllergiesCallBack"));
        }
    }

    public void loadActiveAllergies(FragmentActivity context, String pid,  boolean isShowProgress, OnLoadDataListener onLoadDataListener) {
        if (context != null) {
            mOnLoadDataListener = onLoadDataListener;
            AllergyService allergyService = new AllergyService(context);
            allergyService.getPatientAllergies(pid, "active", "", isShowProgress, new CallBack(this, "getAllergiesCallBack"));
        }
    }

    /**
     * Both loaders name this method as a string, so renaming it breaks their callbacks. The
     * listener is cleared only after a valid code, so an invalid reply leaves it set until the
     * next load replaces it.
     */
    public void getAllergiesCallBack(Object owner, Object response) {
        AllergyListingModel allergyModel = AllergyListingModel.getInstance();
        allergyModel.setAllAllergiesList((AllergyListingModel) response);
        if (ServiceUtil.isValidCode(allergyModel.response.code)) {
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onLoadSuccess();
                mOnLoadDataListener = null;
            }
        }
    }
}
