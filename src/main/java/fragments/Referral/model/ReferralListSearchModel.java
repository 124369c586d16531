/*
 * Holds the search criteria for referral lists in two shared objects, one for incoming and one for
 * outgoing referrals, each created on first request. getModel picks one by a boolean and setModel
 * swaps one in or clears it. The reset methods write to the shared object chosen by isIncoming,
 * not to the object they are called on. A third shared object from getInstance is kept apart, and
 * it is the only one that onClearData drops.
 */
package fragments.Referral.model;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import util.utilities.listAdapterUtil.ListUtil;

public class ReferralListSearchModel implements ClearAllModelsListener {
    public static String TYPE_INCOMING = "Incoming";
    public static String TYPE_OUTGOING = "Outgoing";
    /**
     * Creates the incoming criteria on the first call. Later calls return that same object until
     * setModel replaces or nulls it.
     */
    public static ReferralListSearchModel getIncomingInstance() {
        if (incomingRefs == null) {
            incomingRefs = new ReferralListSearchModel();
        }
        return incomingRefs;
    }

    public static ReferralListSearchModel getOutgoingInstance() {
        if (outgoingRefs == null) {
            outgoingRefs = new ReferralListSearchModel();
        }
        return outgoingRefs;
    }

    public static ReferralListSearchModel getModel(boolean isIncoming){

        // true selects the incoming object and false the outgoing one, creating it if its slot is
        // empty.
        return (isIncoming) ? getIncomingInstance() : getOutgoingInstance();
    }

    /**
     * Passing null empties the slot, so the next getModel call builds a fresh object with default
     * criteria.
     */
    public static void setModel(boolean isIncoming,ReferralListSearchModel obj){

        if(isIncoming){
            incomingRefs = obj;
        }else{
            outgoingRefs = obj;
        }
    }

    private static ReferralListSearchModel outgoingRefs;
    private static ReferralListSearchModel incomingRefs;
    /**
     * Separate from the incoming and outgoing slots; only getInstance fills it and only
     * onClearData empties it.
     */
    private static ReferralListSearchModel instance;

    public ArrayList<ReferralSettingsModel.Status> refStatusList;
    public ReferralSettingsModel.Status referralStatus;

    public boolean toggleAdvance = false,isAdvance = false;
    public String referralNo = "";
    public String authNo = "";
    public String reason = "";
    public String keyword = "";
    public String fromDate = "";
    public String toDate = "";
    public String referringToId = "";
    public String referringToName = "";
    public String clearSearchFor = "";
    /**
     * Paging starts at 1, and resetAllSearchData puts it back to 1.
     */
    public int page = 1;

    public static ReferralListSearchModel getInstance() {
        if (instance == null) {
            instance = new ReferralListSearchModel();
        }
        return instance;
    }



    @Override
    public boolean onClearData() {
        // Only the general instance is dropped; the incoming and outgoing criteria keep their
        // values. The method always reports true.
        if (instance != null) {
            instance = null;
        }
        return true;
    }


    /**
     * Restores the chosen object to its start state: page 1, every text criterion empty and no
     * status selected.
     */
    public void resetAllSearchData(boolean isIncoming) {
        getModel(isIncoming).page = 1;
        getModel(isIncoming).reason = "";
        getModel(isIncoming).referralNo = "";
        getModel(isIncoming).authNo = "";
        getModel(isIncoming).keyword = "";
        getModel(isIncoming).fromDate = "";
        getModel(isIncoming).toDate = "";
        getModel(isIncoming).referringToId = "";
        getModel(isIncoming).referringToName = "";
        getModel(isIncoming).referralStatus = null;
        // The guard tests the receiver's refStatusList, while the clear empties the chosen
        // object's list in place rather than setting it to null.
        if (ListUtil.isValidList(refStatusList))
        {
            getModel(isIncoming).refStatusList.clear();
        }
    }

    /**
     * isAdvance true clears the advanced-form criteria but keeps keyword and page. For example,
     * keyword "knee" with fromDate set keeps "knee" and loses the date; isAdvance false clears
     * only keyword.
     */
    public void restParticularSearch(boolean isAdvance,boolean isIncoming) {
        if (isAdvance) {
            getModel(isIncoming).reason = "";
            getModel(isIncoming).referralNo = "";
            getModel(isIncoming).authNo = "";
            getModel(isIncoming).fromDate = "";
            getModel(isIncoming).toDate = "";
            getModel(isIncoming).referringToId = "";
            getModel(isIncoming).referringToName = "";
            getModel(isIncoming).referralStatus = null;

        } else {
            getModel(isIncoming).keyword = "";
        }
    }
}
