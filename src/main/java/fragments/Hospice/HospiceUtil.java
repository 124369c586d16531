/*
 * Supplies the screen labels, bundle keys and status strings for the hospice and home health
 * organization screens, plus static helpers that fill an organization list row, build its HTML
 * comment text, open the add and history fragments and build the three status tabs. A lazily
 * created singleton issues HospiceService requests and stores each response in a model singleton.
 * It then notifies one shared listener. Each load call overwrites that listener, so when two loads
 * overlap only the most recent caller is notified. The pager position is also kept in a static
 * field shared by every caller.
 */
package fragments.Hospice;

import activities.BaseActivity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.Hospice.fragments.AddOrgFragment;
import fragments.Hospice.fragments.OrgHistoryFragment;
import fragments.Hospice.fragments.OrgListFragment;
import fragments.Hospice.fragments.OrgViewHolder;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.Hospice.models.HospiceOrganizationModel;
import fragments.Hospice.models.OrgComment;
import fragments.Hospice.models.OrgHistoryModel;
import fragments.Hospice.models.Organization;
import fragments.Hospice.services.HospiceService;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.util.ArrayList;
import java.util.List;

import listener.OnPassDataListener;

import services.CallBack;

import util.utilities.AppLabel;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class HospiceUtil {

    public static final String ADD_ORGANIZATIONS = "Add Organization";
    public static final String UPDATE_ORGANIZATIONS = "Update Organization";
    public static final String SEARCH_ORGANIZATION = "Search Organization";
    public static final String ORGANIZATIONS = "Organizations";
    public static final String LINK_OPTIONS = "Linked Options";
    public static final String HOME = "Home";

    /**
     * LINK_HOME is compared case-insensitively by getOrgType to pick the organization type.
     */
    public static String LINK_HOSPICE = "Link Hospice";
    public static String LINK_HOME = "Link Home Health";

    /**
     * These lowercase values serve both as status strings sent to the service and, capitalized, as
     * the tab titles in getPagerData.
     */
    public static String ALL = "all";
    public static String ACTIVE = "active";
    public static String INACTIVE = "inactive";

    public static String LINE_1_HINT = "Line 1";
    public static String LINE_2_HINT = "Line 2";
    public static String CITY_HINT = "City";
    public static String STATE_HINT = "State";
    public static String PHONE_HINT = "Phone";
    public static String FAX_HINT = "Fax";
    public static String ZIP_HINT = "Zip";
    public static String ORGANIZATION_HINT = "Organization";
    public static String COMMENTS_HINTS = "Comments";
    public static String REMARKS_HINT = "Remarks";
    public static String REASON_HINT = "Reason to deactivate";
    public static String DISCHARGE_FROM = "Discharged From";
    public static String DISCHARGE_TO = "Discharged\u00a0To";
    public static String DEACTIVATE = "Deactivate";
    public static String INACTIVATE_ORG_CONFIRM_MSG = "Are you sure you want to inactivate organization?";
    public static String SEARCH_EMPTY_MSG = "Please enter keyword to search.";
    public static String INACTIVATE_REASON_EMPTY_MSG = "Please enter reason for inactivate organization.";
    public static String ORG_EMPTY_MSG = "Please enter organization";
    public static final String TYPE_EMPTY_MSG = "Please select type";
    public static final String TYPE_HINT = "Type";
    public static String SELECT_ORG_MSG = "Please select organization first.";
    public static final String TYPE_HOSPICE = "Hospice";
    public static final String TYPE_HOME = "Home Health";
    public static final String TYPE_HOME_LESS = "Homeless";
    public static final String LOAD_ORG_LIST = "Loading organizations";
    public static final String ORG_HISTORY = "Organization History";
    public static final String ORG_KEY = "hospice_organization_id";
    public static final String HOSPIC_HOSPICE_SLUG = "hospice_hospice";
    public static final String HOSPIC_HOME_HEALTH_SLUG = "hospice_home_health";
    public static final String ORG_HISTORY_MSG = "No History found";

    public static String BUNDLE_ORGANIZATION_KEY = "BUNDLE_ORGANIZATION_KEY";
    public static String BUNDLE_STATUS_KEY = "BUNDLE_STATUS_KEY";

    /**
     * The tab indices match the order in which getPagerData adds the tabs: All, then Active, then
     * Inactive.
     */
    public static int ALL_TAB = 0;
    public static int ACTIVE_TAB = 1;
    public static int INACTIVE_TAB = 2;
    /**
     * Static, so the remembered pager position is shared across every screen that reads it, not
     * held per instance.
     */
    private static int mPagerCurrentItem;
    private static HospiceUtil instance = null;
    private OnLoadSettingListener mDataLoadingListener;

    private HospiceUtil() {
    }

    /**
     * Created on the first call and reused afterwards, so the listener stored in
     * mDataLoadingListener persists between loads.
     */
    public static HospiceUtil getInstance() {
        if (instance == null) {
            instance = new HospiceUtil();
        }
        return instance;
    }

    public static int getPagerCurrentItem() {
        return mPagerCurrentItem;
    }

    public static void setPagerCurrentItem(int currentItem) {
        mPagerCurrentItem = currentItem;
    }

    /**
     * Name, type and the updated line are always filled; the detail fields are touched only when
     * formonClick is true. A holder bound with false keeps whatever detail text it already had.
     */
    public static void populateOrgListItem(FragmentActivity context, Organization data, OrgViewHolder vHolder, boolean formonClick) {
        //Populate Name
        String orgName = TextUtils.makeFirstLetterCapitals(data.name);
        TextUtils.setItemLabelText(vHolder.tvName, "Organization: ", orgName);
        TextUtils.setListItemText(vHolder.tvType, data.type);
        if (formonClick) {
            String disFrom = TextUtils.getDateTextWithDash(data.dischargedFromTitle, data.dischargedFromName);
            TextUtils.setItemLabelText(vHolder.tvDiscFrom, AppLabel.DISCHARGE_FROM, disFrom);

            String discTo = TextUtils.getDateTextWithDash(data.dischargedToTitle, data.dischargedToName);
            TextUtils.setItemLabelText(vHolder.tvDiscTo, AppLabel.DISCHARGE_TO, discTo);
            TextUtils.setItemLabelText(vHolder.tvServices, "Services: ", data.services);
            String effectDate = DateTimeUtil.getToDate(data.startDate, data.endDate);
            TextUtils.setItemLabelText(vHolder.tvEffective, "Effectivity: ", effectDate);
            TextUtils.setLabelText(vHolder.tvAddress, "Address: ", data.completeAddress);
            TextUtils.setLabelText(vHolder.tvPhone, "Phone: ", data.phone);
            TextUtils.setLabelText(vHolder.tvFax, "Fax: ", data.fax);
            // The status row is hidden first so that a reused holder does not keep an earlier
            // row's status when data.active is empty.
            vHolder.tvStatus.setVisibility(View.GONE);
            if (TextUtils.isTextValid(data.active)) {
                String status = TextUtils.getBoolFromStr(data.active) ? "Active" : "Inactive";
                vHolder.tvStatus.setText(TextUtils.getDifferentFontText("Status: ", status));
                vHolder.tvStatus.setVisibility(View.VISIBLE);
            }
            TextUtils.setCommentsView(context, vHolder.commentsImgV, getOrgHComments(data), "Comments", false, true);

        }
        String updatedDate = DateTimeUtil.getDisplayDateTimeSSAMPM(data.updated);
        // The user field wins over the name field. With an empty updatedByUser and a name set, the
        // text is "By <name> On <date>"; with both empty, it is just the formatted date.
        String updatedText = (TextUtils.isTextValid(data.updatedByUser) || TextUtils.isTextValid(data.updatedByName)) ? "By " + (TextUtils.isTextValid(data.updatedByUser) ? data.updatedByUser : data.updatedByName) + " On " + updatedDate : updatedDate;
        TextUtils.setLabelText(vHolder.tvUpdatedDate, "", updatedText);
    }

    /**
     * The input must really be an ArrayList of MetaIdTitle or the cast fails. Duplicates are
     * skipped through contains, which compares each item against the clones already added, so the
     * check depends on MetaIdTitle's equality.
     */
    public static ArrayList<MetaIdTitle> getSelectedItems(List<?> selectedItems) {
        ArrayList<MetaIdTitle> newList = new ArrayList<>();
        if (ListUtil.isValidList(selectedItems)) {
            for (MetaIdTitle data : (ArrayList<MetaIdTitle>) selectedItems) {
                if (!newList.contains(data))
                    newList.add(data.clone());
            }
        }
        return newList;
    }

    /**
     * Builds HTML rather than plain text: newlines become <br>. The inactive reason comes first
     * with its byline, then each history comment followed by its own byline. For example, the
     * reason "a\nb" yields "Inactive Reason: a<br>b<br><small>By … On …</small><br>".
     */
    public static String getOrgHComments(Organization selectedOrg) {
        StringBuilder builder = new StringBuilder("");
        if (TextUtils.isTextValid(selectedOrg.inActiveReason)) {
            String inActiveInfo = selectedOrg.inActiveReason;
            inActiveInfo = inActiveInfo.replace(Constants.NEW_LINE, "<br>");
            builder.append("Inactive Reason: ").append(inActiveInfo).append("<br>");
            builder.append(getUpdatedBy(selectedOrg.updatedByName, selectedOrg.inactiveDatetime, true));
        }

        if (ListUtil.isValidList(selectedOrg.commentsHistory)) {
            // This extra break separates the comment history from the inactive block, or leads it
            // when there is no reason.
            builder.append("<br>");
            for (OrgComment commentData : selectedOrg.commentsHistory) {
                String comments = commentData.comments.replace(Constants.NEW_LINE, "<br>");
                builder.append(comments).append("<br>");
                builder.append(getUpdatedBy(commentData.createdByUser, commentData.created, false));
            }
        }

        return builder.toString();
    }

    /**
     * Wraps the byline in <small>. The inactive byline ends with one break and each comment byline
     * with two, which leaves a blank line between comment entries.
     */
    private static String getUpdatedBy(String updatedByName, String updateDate, boolean isInactiveIndex) {
        String updateDateFinal = DateTimeUtil.getDisplayDateTimeSSAMPM(updateDate);
        String updatedBy = "By " + updatedByName + " On " + updateDateFinal;
        return "<small>" + updatedBy + "</small>" +
                (isInactiveIndex ? "<br>" : "<br><br>");
    }

    /**
     * The listener is attached only when it is non-null, and only after the fragment has been
     * handed to the activity.
     */
    public static void invokeAddOrg(FragmentActivity context, Organization data, String title, OnPassDataListener passDataListener) {
        AddOrgFragment fragment = AddOrgFragment.newInstance(data, title);
        BaseActivity.replaceFragmentByTag(context, fragment);
        if (passDataListener != null) {
            fragment.setDataPassListener(passDataListener);
        }

    }

    /**
     * ALL has no case and falls through to an empty string. A null status throws a
     * NullPointerException at the switch.
     */
    public static String getOrgStatus(OrganizationStatus status) {
        switch (status) {
            case ACTIVE:
                return ACTIVE;
            case INACTIVE:
                return INACTIVE;
        }

        return "";
    }

    /**
     * Builds one list fragment per status in tab-index order. Each fragment has its options menu
     * turned off.
     */
    public static ArrayList<PagerObjectModel> getPagerData() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();
        PagerObjectModel temp = new PagerObjectModel();
        temp.name = TextUtils.makeFirstLetterCapital(HospiceUtil.ALL);
        temp.fragment = OrgListFragment.newInstance(OrganizationStatus.ALL);
        temp.fragment.setHasOptionsMenu(false);
        list.add(temp);

        temp = new PagerObjectModel();
        temp.name = TextUtils.makeFirstLetterCapital(HospiceUtil.ACTIVE);
        temp.fragment = OrgListFragment.newInstance(OrganizationStatus.ACTIVE);
        temp.fragment.setHasOptionsMenu(false);
        list.add(temp);

        temp = new PagerObjectModel();
        temp.name = TextUtils.makeFirstLetterCapital(HospiceUtil.INACTIVE);
        temp.fragment = OrgListFragment.newInstance(OrganizationStatus.INACTIVE);
        temp.fragment.setHasOptionsMenu(false);
        list.add(temp);
        return list;
    }

    /**
     * Returns early when the organization types are already cached. In that case the listener is
     * neither stored nor called, so callers must not wait on it.
     */
    public void loadMetaData(FragmentActivity context, boolean shouldShowLoader,
                             OnLoadSettingListener dataLoadingListener) {
        if (context == null)
            return;
        if (HospiceMetaModel.getInstance().isValidOrgTypes())
            return;
        mDataLoadingListener = dataLoadingListener;
        HospiceService service = new HospiceService(context);
        // The string names the handler method defined below. It must stay in step with that
        // method's name or the response is not routed to it.
        CallBack callBack = new CallBack(this, "hospiceMetaCallBack");
        service.loadMetaData(callBack, shouldShowLoader);
    }

    /**
     * Stores the response first and notifies the listener only when the stored response code is
     * valid. On a bad code the caller hears nothing.
     */
    public void hospiceMetaCallBack(Object caller, Object response) {
        HospiceMetaModel.getInstance().setList((HospiceMetaModel) response);
        if (ServiceUtil.isValidCode(HospiceMetaModel.getInstance().response.code)) {
            if (mDataLoadingListener != null)
                mDataLoadingListener.onLoadSuccess();
        }
    }

    public void loadOrgHistory(FragmentActivity context,
                               String patientId, String orgType, OnLoadSettingListener dataLoadingListener) {
        if (context == null)
            return;

        mDataLoadingListener = dataLoadingListener;
        HospiceService service = new HospiceService(context);
        CallBack callBack = new CallBack(this, "orgHistoryCallBack");
        service.loadOrgHistory(orgType, patientId, callBack, true);
    }

    /**
     * Unlike the meta callback, this notifies the listener without checking the response code.
     * Success must be judged from the model contents, as invokeOrgHistory does.
     */
    public void orgHistoryCallBack(Object caller, Object response) {
        OrgHistoryModel.getInstance().setList((OrgHistoryModel) response);
        if (mDataLoadingListener != null)
            mDataLoadingListener.onLoadSuccess();
    }

    /**
     * Any value other than the home health link label, compared case-insensitively, maps to the
     * hospice type. A null argument throws a NullPointerException.
     */
    public static String getOrgType(String type) {
        return type.equalsIgnoreCase(LINK_HOME) ? HospiceUtil.TYPE_HOME : HospiceUtil.TYPE_HOSPICE;
    }

    public static void invokeOrgHistory(FragmentActivity context, String patientId, String type) {
        // The history is cleared before loading so that a failed or empty response cannot show the
        // previous patient's history. The fragment opens only when the fresh data is valid, and a
        // toast is shown otherwise.
        OrgHistoryModel.getInstance().onClearData();
        HospiceUtil.getInstance().loadOrgHistory(context, patientId, type, () -> {
            if (OrgHistoryModel.getInstance().isOrgHValidData()) {
                OrgHistoryFragment orgHistoryFragment = OrgHistoryFragment.newInstance();
                BaseActivity.replaceFragmentByTag(context, orgHistoryFragment);
            } else ToastUtil.getInstance().showToastMsg(context, ORG_HISTORY_MSG);
        });
    }

    public enum OrganizationStatus {
        ALL,
        ACTIVE,
        INACTIVE
    }

    /**
     * Always requests active organizations of the given type, passing an empty string as the
     * service's second argument. The result replaces the list held in HospiceOrganizationModel.
     */
    public void loadOrgList(FragmentActivity context,
                            String type, OnLoadSettingListener dataLoadingListener) {
        if (context == null)
            return;

        mDataLoadingListener = dataLoadingListener;
        HospiceService service = new HospiceService(context);
        CallBack callBack = new CallBack(this, "getOrgListCallback");
        service.getOrganizations(ACTIVE, "", type, callBack, true);
    }

    /**
     * Stores the list and notifies the listener without checking the response code.
     */
    public void getOrgListCallback(Object caller, Object response) {
        HospiceOrganizationModel.getInstance().setList((HospiceOrganizationModel) response);
        if (mDataLoadingListener != null)
            mDataLoadingListener.onLoadSuccess();
    }

}
