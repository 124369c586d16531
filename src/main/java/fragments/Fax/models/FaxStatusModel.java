/*
 * Supplies the fixed set of fax status filter options (All, Sent, Failed, In-Progress) and looks
 * up an option by its server value. The list is built lazily on the singleton and reused
 * afterwards. setList can replace the singleton, in which case the list is rebuilt on the next
 * access.
 */
package fragments.Fax.models;

import java.util.ArrayList;

import models.BaseModel;

import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class FaxStatusModel extends BaseModel {

    private static FaxStatusModel instance;

    public static FaxStatusModel getInstance() {
        if (instance == null)
            instance = new FaxStatusModel();
        return instance;
    }

    public void setList(FaxStatusModel obj) {
        instance = obj;
    }

    /**
     * Scans the options in list order and returns the first whose val matches, compared with
     * areTwoStrEqIgnore. It returns null when the input fails isTextValid or nothing matches.
     */
    public StatusData getStatusByVal(String faxStatus) {
        if (TextUtils.isTextValid(faxStatus)) {
            for (StatusData statusObject : getStatusDataList()) {
                if (TextUtils.areTwoStrEqIgnore(statusObject.val, faxStatus)) {
                    return statusObject;
                }
            }
        }
        return null;
    }

    private static final String STATUS_ALL = "All";
    private static final String STATUS_SENT = "Sent";
    private static final String STATUS_FAILED = "Failed";
    private static final String STATUS_IN_PROGRESS = "In-Progress";

    private ArrayList<StatusData> statusDataList = null;

    /**
     * Always builds on and returns the singleton's list, whatever object it is called on. The list
     * is rebuilt whenever ListUtil.isValidList rejects it, so All is always first. All keeps an
     * empty val, while each other option uses its label as its value.
     */
    public ArrayList<StatusData> getStatusDataList() {
        if (!ListUtil.isValidList(getInstance().statusDataList)) {
            getInstance().statusDataList = new ArrayList<>();

            StatusData statusData = new StatusData();
            statusData.key = STATUS_ALL;
            statusData.val = "";
            getInstance().statusDataList.add(statusData);

            statusData = new StatusData();
            statusData.key = STATUS_SENT;
            statusData.val = STATUS_SENT;
            getInstance().statusDataList.add(statusData);

            statusData = new StatusData();
            statusData.key = STATUS_FAILED;
            statusData.val = STATUS_FAILED;
            getInstance().statusDataList.add(statusData);

            statusData = new StatusData();
            statusData.key = STATUS_IN_PROGRESS;
            statusData.val = STATUS_IN_PROGRESS;
            getInstance().statusDataList .add(statusData);
        }
        return getInstance().statusDataList;
    }

    /**
     * This is an inner (non-static) class, so each option is tied to the model object that created
     * it.
     */
    public class StatusData {
        public String key;
        public String val;

        /**
         * Returns the display label, so anything that renders an option through toString shows
         * "All", "Sent" and so on rather than the object.
         */
        @Override
        public String toString() {
            return key;
        }
    }

}
