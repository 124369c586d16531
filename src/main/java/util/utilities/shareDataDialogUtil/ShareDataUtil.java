/*
 * Entry point for the share-data dialogs. An eagerly created singleton opens the fax or email
 * share dialog under a fragment's child fragment manager, first clearing the shared ShareDataModel
 * state. A static helper renders the lab results held in PatAttachLabResultModel into a
 * RecyclerView, where each row can be removed. isFromShareData matches a caller's "from" string
 * against DIRECT_SHARE_DATA, ignoring case.
 */
package util.utilities.shareDataDialogUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.CCM.goal.ListCrossViewAdapter;
import fragments.CCM.sharedData.models.PatAttachLabResultModel;

import models.Labs.LabOrder;
import models.Patient;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.shareDataDialogUtil.models.ShareDataModel;

public class ShareDataUtil {
    /**
     * Created when the class loads; the private constructor keeps getInstance returning this one
     * object.
     */
    private static ShareDataUtil shareDataUtil = new ShareDataUtil();

    private ShareDataUtil() {
        // blank constructor
    }

    public static ShareDataUtil getInstance() {
        return shareDataUtil;
    }

    // NOTE: Do not change key name
    public static final String CLINICAL_KEY = "clinical";
    public static final String LAB_RESULTS_KEY = "lab";
    public static final String ENCOUNTER_KEY = "encounter";
    public static final String ATTACHMENTS_KEY = "attachments";
    public static final String FILE_KEY = "file";
    public static final String REFERRAL_KEY = "referral";
    public static final String BILLING_DATA_KEY = "billing_data";

    // NOTE: Do not change value name
    public static final String CLINICAL = "Clinical";
    public static final String LAB_RESULTS = "Lab Results";
    public static final String ENCOUNTER = "Encounter";
    public static final String ATTACHMENTS = "Attachments";
    public static final String FILE = "File";
    public static final String REFERRAL = "Referral";
    public static final String BILLING_DATA = "billing_data";

    public static final String DIRECT_SHARE_DATA = "direction_share_data";

    /**
     * Delegates the case-insensitive comparison, with its handling of a null from, to TextUtils.
     */
    public static boolean isFromShareData(String from) {
        return TextUtils.areTwoStringEqualIgnoreCase(from, DIRECT_SHARE_DATA);
    }

    /**
     * Returns null and shows nothing when the fragment or patient is null. Otherwise it clears
     * ShareDataModel so the new dialog starts empty and passes the patient's pid along with the
     * arguments.
     */
    public ShareDataViaFaxDialogFragment shownShareDialogFragment(Fragment mFragment, String title,
                                                                  String key, String sLink, Patient mPatient, boolean isFromNote) {
        ShareDataViaFaxDialogFragment mFrag = null;
        if (mFragment == null || mPatient == null) {
            return null;
        }
        ShareDataModel.getInstance().onClear();
        // isFromNote is forwarded to the dialog unchanged.
        mFrag = ShareDataViaFaxDialogFragment.getInstance(title, key, sLink, mPatient.pid, isFromNote);
        mFrag.show(mFragment.getChildFragmentManager(), ShareDataViaFaxDialogFragment.class.getName());
        return mFrag;
    }

    /**
     * Same guard and reset as the fax version. It also hands the dialog the whole Patient and the
     * fromDirectShareCred flag.
     */
    public ShareDataViaEmailDialogFragment showEmailDialogFragment(Fragment mFragment, String title,
                                                                   String key, String sLink, Patient mPatient, boolean isFromNote, boolean fromDirectShareCred) {
        ShareDataViaEmailDialogFragment mFrag = null;
        if (mFragment == null || mPatient == null) {
            return null;
        }
        ShareDataModel.getInstance().onClear();
        mFrag = ShareDataViaEmailDialogFragment.getInstance(title, key, sLink, mPatient.pid, mPatient, isFromNote, fromDirectShareCred);
        mFrag.show(mFragment.getChildFragmentManager(), ShareDataViaFaxDialogFragment.class.getName());
        return mFrag;
    }

    /**
     * Rebuilds the list from the model each time it is called. When the model reports no valid
     * data, the list is emptied and message is shown in the empty view identified by labIds.
     */
    public static void populateLabResultData(FragmentActivity act, AQuery aquery, RecyclerView rv, int labIds, String message) {
        if (PatAttachLabResultModel.getInstance().isValidData()) {
            ListCrossViewAdapter crossView = new ListCrossViewAdapter(act, PatAttachLabResultModel.getInstance().getCrossData(),
                    data -> {
                        LabOrder order = (LabOrder) data.dataItem;
                        PatAttachLabResultModel.getInstance().removeItem(order);
                        populateLabResultData(act, aquery, rv, labIds, message);
                    });
            // Clearing the adapter first detaches the previous adapter before the new one is
            // attached.
            rv.setAdapter(null);
            rv.setAdapter(crossView);

            RecyclerViewUtil.setRecyclerSetting(act, rv);

            // Blanks the empty-view text so no old message shows behind the populated list.
            Util.setRecyclerViewEmptyViewText(aquery, labIds, "");
        } else {
            rv.setAdapter(null);
            Util.setRecyclerViewEmptyViewText(aquery, labIds, message);
        }

    }
}
