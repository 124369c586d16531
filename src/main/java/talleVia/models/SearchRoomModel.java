/*
 * Keeps one parsed search-room response as a process-wide singleton and turns its fields into
 * display strings. getInstance creates it lazily, setList swaps in another instance, and
 * onClearData, reached through the listener the constructor registers, drops it so the next
 * getInstance starts empty. Getters read through getInstance() rather than this, so any instance
 * reports the singleton's data.
 */
package talleVia.models;

import activities.BaseActivity;

import com.google.gson.annotations.SerializedName;

import listener.ClearAllModelsListener;

import util.utilities.TextUtils;
import util.utilities.Util;

public class SearchRoomModel implements ClearAllModelsListener {

    private static SearchRoomModel _obj;
    public Response response = new Response();

    public SearchRoomModel() {
        // Every construction registers another clear-data listener, including instances later
        // passed to setList.
        BaseActivity.addClearDataListener(this);
    }

    public static SearchRoomModel getInstance() {
        if (_obj == null) {
            _obj = new SearchRoomModel();
        }
        return _obj;
    }

    public void setList(SearchRoomModel obj) {
        _obj = obj;
    }

    @Override
    public boolean onClearData() {
        _obj = null;
        return true;
    }

    public String getVisitKey() {
        return getValidString(getInstance().response.data.visitKey);
    }

    public String getVezoId() {
        return getValidString(getInstance().response.data.vezoId);
    }

    public String getVisitUrl() {
        return getValidString(getInstance().response.data.visitUrl);
    }

    private String getValidString(String str) {
        // Yields str only when response.data exists and TextUtils.isTextValid accepts it, else an
        // empty string.
        return isValidData() && TextUtils.isTextValid(str) ? str : "";
    }

    public String getProviderRole() {
        return getValidString(getInstance().response.data.userRole);
    }

    public String getProviderStatus() {
        return TextUtils.makeFirstLetterCapital(getValidString(getInstance().response.data.status));
    }

    public String getProviderMsg() {
        return getValidString(getInstance().response.data.statusMsg);
    }

    public String getUserUUId() {
        return isValidUserData() && TextUtils.isTextValid(getInstance().response.data.user.file) ? getInstance().response.data.user.file : "";
    }


    public class Response {
        public String code;

        @SerializedName("msg")
        public String message;

        public RoomItemModel data;

    }

    public void setProviderStatus(String userNewStatus) {
        // Writes into the shared data object, so data must already be non-null.
        getInstance().response.data.status = userNewStatus;
    }


    public boolean getConsentKey() {
        // False without data; otherwise the showVezoConsent string is converted by
        // TextUtils.getBoolFromStr.
        return getInstance().isValidData() ? TextUtils.getBoolFromStr(getInstance().response.data.showVezoConsent) : false;
    }

    public String getUserName() {
        if (isValidUserData()) {
            RoomUserModel user = getInstance().response.data.user;
            String title = user.title;
            String firstName = user.firstName;
            String middleName = user.middleName;
            String lastName = user.lastName;
            String sufix = user.suffix;
            return getFullName(title, firstName, middleName, lastName, sufix);
        }
        return "";
    }


    public String getUserSpeciality() {
        if (isValidUserData())
            if (TextUtils.isTextValid(getInstance().response.data.user.specialityTitle))
                return (getInstance().response.data.user.specialityTitle);
        return "";
    }

    private boolean isValidUserData() {
        return isValidData() && getInstance().response.data.user != null;
    }

    public boolean isValidData() {
        return getInstance().response.data != null;
    }

    private String getFullName(String title, String fname, String mname, String lname, String sufix) {
        title = TextUtils.getFormatText(title);
        fname = TextUtils.getFormatTextNA(fname);
        mname = TextUtils.getFormatText(mname);
        lname = TextUtils.getFormatTextNA(lname);
        sufix = TextUtils.getFormatText(sufix);
        // Title, middle name and suffix pass through getFormatText, first and last names through
        // getFormatTextNA. Each part but the suffix gets a trailing Util.SPACE only when
        // non-empty, so a blank middle name adds nothing and an empty suffix leaves the separator
        // after the last name at the end.
        return getText(title) + getText(fname) + getText(mname) + getText(lname) + sufix;
    }

    private String getText(String text) {
        // Needs non-null input, since isEmpty is called on it directly.
        return text.isEmpty() ? "" : (text + Util.SPACE);
    }

}
