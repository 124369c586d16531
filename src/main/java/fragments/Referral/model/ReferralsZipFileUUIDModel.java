/*
 * Keeps one shared holder for the code, message and data of the zip file UUID response. Every
 * constructed instance registers itself with BaseActivity so onClearData can drop the shared
 * reference.
 */
package fragments.Referral.model;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

public class ReferralsZipFileUUIDModel implements ClearAllModelsListener {
    public static ReferralsZipFileUUIDModel _obj;

    public ReferralsZipFileUUIDModel() {
        BaseActivity.addClearDataListener(this);
    }

    public static ReferralsZipFileUUIDModel getInstance() {
        if (_obj == null)
            _obj = new ReferralsZipFileUUIDModel();
        return _obj;
    }

    public void setList(ReferralsZipFileUUIDModel obj) {
        _obj = obj;
    }

    public Response response = new Response();

    public class Response {
        @SerializedName("code")
        public String code;

        @SerializedName("msg")
        public String message;

        public String data;
    }

    @Override
    public boolean onClearData() {
        // Blanks the code and message before dropping the static reference, so the next
        // getInstance() builds a fresh object.
        _obj.response.code = ""; _obj.response.message = "";
        _obj = null;

        return true;
    }

    /**
     * Goes through getInstance(), so after a clear it returns the new instance's data, which is
     * null.
     */
    public String getRefZipUuid(){
        return getInstance().response.data;
    }
}
