/*
 * Shared static helpers for the radiology order screens. They turn settings and meta models and
 * server JSON into dropdown, chip and autocomplete items, format procedure text, and build
 * collapsible headers, remarks lists and attachment rows. A "direction" string is passed between
 * screens, and several helpers use it to pick the encounter id, the back-navigation target and
 * whether the flow belongs to CCM or AWV. The single instance exists only for loadSettings and
 * settingCallBack, which store the settings response in the shared RadiologySettingsModel.
 * clearAllRadiologyModels resets every shared radiology singleton model at once.
 */
package fragments.CCM.Interventions.radiology;

import activities.BaseActivity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import fragments.AWV.AWVUtil;
import fragments.AWV.wizard.fragments.AWVWizardPagerFragment;
import fragments.CCM.Interventions.fragments.CCMRadiologyListFragment;
import fragments.CCM.Interventions.fragments.RadiologyPagerFragment;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.models.RadiologyProvider;
import fragments.CCM.Interventions.radiology.models.AddRadiologyResultModel;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.Interventions.radiology.models.RadiologySettingsModel;
import fragments.CCM.Interventions.radiology.models.RadiologyTestDetailModel;
import fragments.CCM.Interventions.radiology.services.RadiologyService;
import fragments.CCM.PlanWizard.fragments.CCMWizardPagerFragment;
import fragments.CCM.PlanWizard.models.CCMMetaModel;
import fragments.CCM.PlanWizard.models.LinkInterventionModel;
import fragments.CCM.PlanWizard.models.MetaIdName;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.goal.CrossItemData;
import fragments.CareStream.ImageDialogFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.encounter.EncounterUtil;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import models.CCMGoalsModel;
import models.Labs.ICDDataModel;
import models.Patient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GlobalMenuUtil;
import util.utilities.GsonUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;

/**
 * This class is used to implement common and required modules and methods
 */
public class RadiologyUtil {
    /**
     * Created eagerly because loadSettings and settingCallBack are instance methods, and the
     * CallBack in loadSettings needs an object to deliver the settings response to.
     */
    private static RadiologyUtil ourInstance = new RadiologyUtil();
    // Area constant

    public static final String RADIOLOGY = "Radiology";

    public static final String INSURANCE = "Insurance";
    /**
     * Type tags stored in RadiologySpData.type so that RadiologySpData.getTitle knows how to read
     * the item: 1 marks a MetaIdName radiology practice and 5 marks a MetaKeyValue bill-to option.
     */
    public static final int RADIOLOGY_PRACTICE_TYPE = 1;
    public static final int BILL_TO_TYPE = 5;
    public static final String FILTER_RADIOLOGY = "Filter Radiology";
    public static final String ADD_RADIOLOGY = "Add Radiology Order";
    public static final String UPDATE_RADIOLOGY = "Update Radiology Order";
    public static final String ADD_RADIOLOGY_RESULT = "Add Radiology Result";
    public static final String RADIOLOGY_DOCUMENT = "Radiology Document";

    public static final String CLIENT_KEY = "client";
    public static final String INSURANCE_KEY = "insurance";

    //Direction Constant
    public static final String DIRECTION_RADIOLOGY_GLOBAL = "DIRECTION_RADIOLOGY_GLOBAL";
    public static final String DIRECTION_RADIOLOGY_LIST = "DIRECTION_RADIOLOGY_LIST";
    /**
     * Holds the same string as DIRECTION_RADIOLOGY_LIST, so every equalsIgnoreCase direction check
     * here treats the two identically; for example, popupBasedOnDirection returns to
     * ViewRadiologyResultFragment for either one.
     */
    public static final String DIRECTION_RADIOLOGY_RESULT = "DIRECTION_RADIOLOGY_LIST";
    public static final String DIRECTION_LAB_LIST = "DIRECTION_LAB_LIST";
    public static final String DIRECTION_RADIOLOGY_CCM = "DIRECTION_RADIOLOGY_CCM";
    public static final String DIRECTION_RADIOLOGY_CARE_PLAN = "DIRECTION_RADIOLOGY_CARE_PLAN";
    public static final String DIRECTION_RADIOLOGY_LINKING_CCM = "DIRECTION_RADIOLOGY_LINKING_CCM";
    public static final String DIRECTION_RADIOLOGY_AWV = "DIRECTION_RADIOLOGY_AWV";
    public static final String DIRECTION_RADIOLOGY_LINKING_AWV = "DIRECTION_RADIOLOGY_LINKING_AWV";

    public static final String KEY_DATE = "date";
    public static final String DIET_NORMAL = "Normal";
    public static final String URGENCY_NORMAL = "Normal";

    //Direction Constant
    public static final String DIRECT_RESULTS = "radiologyOrderResult";
    public static final String SIGN_SENT_SIGNED = "signed_sent";
    public static final String STATUS_DRAFT = "draft";
    public static final String STATUS_SIGNED = "signed";
    public static final String STATUS_FINAL = "final";
    public static final String STATUS_PARTIAL = "partial";
    public static final String STATUS_CORRECTED = "corrected";
    public static final String DATE = "Date";

    private static float THUMB_H = 10.4f;
    private static float THUMB_W = 12.6f;

    public static RadiologyUtil getInstance() {
        return ourInstance;
    }

    private RadiologyUtil() {
    }


    /**
     * Delegates to RadiologySpData.getTitle with the stored type tag. A null dto yields an empty
     * string instead of throwing.
     */
    public static String getTitle(RadiologySpData dto) {
        if (dto != null) {
            String title = "";
            int type = dto.type;
            title = RadiologySpData.getTitle(dto.item, type);
            return title;
        }
        return "";
    }

    /**
     * Returns an empty list when the settings are not valid, so callers can bind the result
     * directly. The response.data.radiologyPractice path is read only after
     * isValidRadiologyPractice passes. Each entry is tagged RADIOLOGY_PRACTICE_TYPE.
     */
    public static ArrayList<RadiologySpData> getRadiologyPracticeList() {
        ArrayList<RadiologySpData> list = new ArrayList<>();
        if (RadiologySettingsModel.getInstance().isValidRadiologyPractice()) {
            ArrayList<MetaIdName> rPractice = RadiologySettingsModel.getInstance().response.data.radiologyPractice;
            for (MetaIdName item : rPractice) {
                RadiologySpData p = new RadiologySpData();
                p.type = RADIOLOGY_PRACTICE_TYPE;
                p.item = item;
                list.add(p);
            }
        }
        return list;
    }

    /**
     * Same wrapping as the practice list, but the bill-to options come from CCMMetaModel
     * interventions and are tagged BILL_TO_TYPE; the list is empty when that meta data is not
     * valid.
     */
    public static ArrayList<RadiologySpData> getRadiologyBillToList() {
        ArrayList<RadiologySpData> list = new ArrayList<>();
        if (CCMMetaModel.getInstance().isValidRadiologyBillTo()) {
            ArrayList<MetaKeyValue> rPractice = CCMMetaModel.getInstance().response.data.interventions.billTo;
            for (MetaKeyValue item : rPractice) {
                RadiologySpData p = new RadiologySpData();
                p.type = BILL_TO_TYPE;
                p.item = item;
                list.add(p);
            }
        }
        return list;
    }

    public static ArrayList<SearchRadiology> sortCodeCheckedList(ArrayList<SearchRadiology> unsortedList) {
        // Comparing ee2 to ee1 reverses Boolean's natural order (false before true), so checked
        // items come first. List.sort is stable, so items keep their relative order within each
        // group. The list is sorted in place and the same instance is returned: [A off, B on, C
        // on] becomes [B, C, A].
        unsortedList.sort((ee1, ee2) -> ((Boolean) ee2.is_checked).compareTo(ee1.is_checked));
        return unsortedList;
    }

    /**
     * Case-insensitive linear search on test id that returns the first match or null. ccmRadiology
     * and its radiologyData must be non-null.
     */
    public static SearchRadiology getTestFromRadiology(CCMRadiology ccmRadiology, String testId) {
        for (SearchRadiology searchRadiology : ccmRadiology.radiologyData) {
            if (searchRadiology.id.equalsIgnoreCase(testId)) {
                return searchRadiology;
            }
        }
        return null;
    }

    public static ArrayList<CrossItemData> getRadiologyProcedureData() {
        ArrayList<CrossItemData> list = new ArrayList<>();
        // Builds the display chips from the procedures currently held in AddRadiologyDataModel.
        // Each chip shows "codes - description" and keeps the SearchRadiology itself as dataItem.
        for (SearchRadiology radiology : AddRadiologyDataModel.getInstance().selectedProcedures) {
            CrossItemData item = new CrossItemData();
            item.displayItem = radiology.codes + " - " + radiology.description;
            item.dataItem = radiology;
            list.add(item);
        }
        return list;

    }

    /**
     * Joins entries as "codes - description" with ", " between them and no trailing separator. For
     * example, (A1, X) and (B2, Y) give "A1 - X, B2 - Y". A null or empty list gives "".
     */
    public static String getCommaSeparatedProcedures(ArrayList<SearchRadiology> radiologyData) {
        String text = "";
        if (radiologyData != null && !radiologyData.isEmpty()) {
            for (SearchRadiology radiology : radiologyData) {
                if (text.isEmpty()) {
                    text = radiology.codes + " - " + radiology.description;
                } else {
                    text = text + ", " + radiology.codes + " - " + radiology.description;
                }
            }
        }
        return text;
    }


    /**
     * GsonUtil.getData extracts the JSON array from the response, and each element is deserialized
     * into a SearchRadiology with the autocomplete label "codes - description". Any exception is
     * logged, and the items parsed before the failure are still returned.
     */
    public static ArrayList<AutoCompleteObject> getSearchRadiologyData(String response) {
        ArrayList<AutoCompleteObject> arrayList = new ArrayList<>();
        try {
            Gson gson = GsonUtil.getGson();
            JSONArray data = GsonUtil.getData(response);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                SearchRadiology searchRadiology = gson.fromJson(object.toString(), SearchRadiology.class);
                AutoCompleteObject autoCompleteObject = AutoCompleteObject.getAutoCompleteObj();
                autoCompleteObject.name = searchRadiology.codes + " - " + searchRadiology.description;
                autoCompleteObject.itemData = searchRadiology;
                arrayList.add(autoCompleteObject);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return arrayList;
    }

    /**
     * Each procedure is rendered by the TextUtils bold/colour helper and followed by "<br>", and
     * the final "<br>" is then cut off. Two procedures give "X<br>Y". A null or empty list gives
     * "".
     */
    public static String getProceduresWithNewLineWithCodeBold(ArrayList<SearchRadiology> radiologyData) {
        StringBuilder text = new StringBuilder();
        if (radiologyData != null && !radiologyData.isEmpty()) {
            for (SearchRadiology radiology : radiologyData) {
                text.append(TextUtils.getDifferentColorTextWithBoldAndDash(radiology.codes, radiology.description));
                text.append("<br>");
            }
            // Removes only the separator after the last procedure; a non-empty list always appends
            // at least one "<br>".
            int lastIndex = text.lastIndexOf("<br>");
            if (lastIndex != -1) {
                text = text.replace(lastIndex, text.length(), "");
            }
        }
        return text.toString();
    }

    /**
     * The header layout must contain addPlusTitleTv and addPlusImgV. The section starts collapsed
     * (GONE, up arrow), and each tap on the header flips its visibility and arrow icon.
     */
    public static void configureExpandableAccordion(AQuery aQuery, String title,
                                                    int headerViewId,
                                                    final int expandableViewId, int icon) {
        View headerView = aQuery.id(headerViewId).getView();
        TextView labelTv = (TextView) headerView.findViewById(R.id.addPlusTitleTv);
        labelTv.setCompoundDrawablePadding(10);
        labelTv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        final ImageView mAnchor = (ImageView) headerView.findViewById(R.id.addPlusImgV);
        final View expandableView = aQuery.id(expandableViewId).getView();
        expandableView.setVisibility(View.GONE);
        mAnchor.setImageResource(R.drawable.exp_up_arrow);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expanded state is read from the view's own visibility, so no separate flag
                // is needed and the toggle stays in step with the view.
                if (expandableView.getVisibility() == View.GONE) {
                    mAnchor.setImageResource(R.drawable.exp_dwn_arrow);
                    expandableView.setVisibility(View.VISIBLE);
                } else {
                    mAnchor.setImageResource(R.drawable.exp_up_arrow);
                    expandableView.setVisibility(View.GONE);

                }
            }
        });
        headerView.setBackgroundColor(Color.parseColor("#F2F2F2"));

        if (labelTv != null) {
            labelTv.setText(title);
        }

    }

    /**
     * Sets up the header like configureExpandableAccordion, but the content is a RecyclerView of
     * remarks. It first shows only the latest remark, and a tap switches between all remarks and
     * the latest one.
     */
    public static void showRamrksExpandable(AQuery aQuery, String title,
                                            int headerViewId,
                                            final RecyclerView mRecyclerView,
                                            int icon, ArrayList<ResultRemarks> remarksList) {
        View headerView = aQuery.id(headerViewId).getView();
        TextView labelTv = (TextView) headerView.findViewById(R.id.addPlusTitleTv);
        labelTv.setCompoundDrawablePadding(10);
        labelTv.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        final ImageView mAnchor = (ImageView) headerView.findViewById(R.id.addPlusImgV);
        headerView.setBackgroundColor(Color.parseColor("#F2F2F2"));

        if (labelTv != null) {
            labelTv.setText(title);
        }
        mAnchor.setImageResource(R.drawable.exp_up_arrow);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's item count serves as the expand state: one row means collapsed, so
                // the list expands. With exactly one remark both states show one row, so each tap
                // takes this branch. With no adapter set yet, the else branch runs and showRemarks
                // returns early.
                if (mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() == 1) {
                    mAnchor.setImageResource(R.drawable.exp_dwn_arrow);
                    showRemarks(aQuery, mRecyclerView, remarksList, true);
                } else {
                    mAnchor.setImageResource(R.drawable.exp_up_arrow);
                    showRemarks(aQuery, mRecyclerView, remarksList, false);
                }
            }
        });
        // With no remarks the click listener is still installed, but no adapter is set.
        if (!ListUtil.isValidArrayList(remarksList)) {
            return;
        }
        showRemarks(aQuery, mRecyclerView, remarksList, false);
    }

    /**
     * Builds a fresh list and adapter on each call. Collapsed mode shows the last element of
     * remarksList, and expanded mode shows all of them in list order. aQuery's context must be a
     * FragmentActivity because it is cast for the recycler settings and for inflation.
     */
    public static void showRemarks(AQuery aQuery, RecyclerView mRecyclerView, ArrayList<ResultRemarks> remarksList, boolean isExpand) {
        ArrayList<ResultRemarks> list = new ArrayList<>();
        if (!ListUtil.isValidArrayList(remarksList)) {
            return;
        }
        if (isExpand) {
            list.addAll(remarksList);
        } else {
            ResultRemarks resultRemarks = remarksList.get(remarksList.size() - 1);
            list.add(resultRemarks);
        }

        RecyclerViewUtil.setRecyclerSetting((FragmentActivity) aQuery.getContext(), mRecyclerView);
        mRecyclerView.setPadding(0, 0, 0, 0);

        mRecyclerView.setAdapter(new RecyclerViewAdapter(list) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout((FragmentActivity) aQuery.getContext(), R.layout.radiology_remarks_item, parent);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, Object item) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                ResultRemarks remarks = (ResultRemarks) item;
                viewHolder.tvRemarks.setText(remarks.remarks);
                // The created timestamp is parsed as "yyyy-MM-dd HH:mm" and shown as "MM/dd/yyyy
                // h:mm a" after the creator name and a spaced dash.
                viewHolder.tvProvider.setText(remarks.createdByName + "  -  " + DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm",
                        "MM/dd/yyyy h:mm a", remarks.created));
                setSecondaryColory(viewHolder.tvProvider);
                setSecondaryColory(viewHolder.tvRemarks);

            }
        });


    }

    /**
     * Rebuilds every attachment row from attachmentList. A confirmed delete removes the entry from
     * the caller's list itself and then calls this method again to redraw, so the list passed in
     * is modified.
     */
    public static void updateAttachmentViewAll(final FragmentActivity ctx, final ArrayList<ResultFile> attachmentList,
                                               final LinearLayout attachmentsLayout, final boolean canDel) {

        ViewScaler scaler = new ViewScaler(ctx);
        scaler.getPixelsFromPercentageOfHeight(THUMB_H);
        scaler.getPixelsFromPercentageOfWidth(THUMB_W);

        // A null or empty list still clears any rows drawn earlier, so the last deletion leaves
        // the layout empty.
        if (!ListUtil.isValidArrayList(attachmentList)) {
            attachmentsLayout.removeAllViews();
            return;
        }

        attachmentsLayout.removeAllViews();
        LayoutInflater inflater = LayoutUtil.getLayoutInflater(ctx);

        for (final ResultFile attachment : attachmentList) {
            final View attachmentView = inflater.inflate(R.layout.custom_attachment_layout, null);
            final TextView txtView = (TextView) attachmentView.findViewById(R.id.attachmentTitle);
            txtView.setText(attachment.fileTitle);
            txtView.setTextColor(ctx.getResources().getColor(R.color.card_blue_selected));
            ImageView delImageView = (ImageView) attachmentView.findViewById(R.id.attachmentDelImageView);
            delImageView.setTag(attachment);
            final ImageView attachmentImageView = (ImageView) attachmentView.findViewById(R.id.attachmentImageView);

            // The delete icon stays visible only when deleting is allowed and the attachment's
            // manualUpload flag reads as true through TextUtils.getBoolFromStr; otherwise it is
            // hidden.
            if (!canDel || !TextUtils.getBoolFromStr(attachment.manualUpload)) {
                delImageView.setVisibility(View.GONE);
            }

            ImageView delImage = (ImageView) attachmentView.findViewById(R.id.attachmentDelImageView);
            // The listener is attached even when the icon is hidden. The attachment is read back
            // from the view tag set above rather than from the loop variable, and dialog position
            // 0 is the only choice that deletes.
            delImage.setOnClickListener(delView -> DialogUtil.showConformationDialog(ctx, DialogUtil.CONFIRM,
                    ctx.getString(R.string.radiology_msg_del_attachment), new DialogOptionCallBack() {

                        @Override
                        public void passClickedPosition(int position) {
                            if (position == 0) {
                                ResultFile deletedAttachment = (ResultFile) delView.getTag();
                                if (deletedAttachment != null) {
                                    // Removing an attachment whose title contains "Patient chart
                                    // attached" also clears the shared PatientRecordDataModel.
                                    if (deletedAttachment.fileTitle.contains("Patient chart attached")) {
                                        PatientRecordDataModel.clearModel();
                                    }
                                    attachmentList.remove(deletedAttachment);
                                    updateAttachmentViewAll(ctx, attachmentList, attachmentsLayout, canDel);
                                }
                            }
                        }
                    }));

            attachmentView.setTag(attachment);
            attachmentsLayout.addView(attachmentView);

            attachmentView.setOnClickListener(clickView -> {
                ResultFile selectedAttachmentTemp = (ResultFile) clickView.getTag();
                String mode = "";
                ResultFile selectedAttachment = (ResultFile) clickView.getTag();
                // The file URL is the attachments base plus fileId and the user token as a query
                // parameter, then passed through BaseService.getTimeZoneOffSet.
                String url = Urls.attachmentsUrl() + selectedAttachment.fileId + "?token=" + AppData.getUserToken();
                url = BaseService.getTimeZoneOffSet(url);

                // The MIME type picks the viewer: a type containing "image/" opens
                // ImageDialogFragment, and one containing "pdf" opens the PDF preview fragment. A
                // null or any other type does nothing on tap.
                if (selectedAttachment.type != null) {
                    if (selectedAttachment.type.contains("image/")) {
                        ImageDialogFragment imageDialog = ImageDialogFragment.newInstance(url);
                        imageDialog.show(ctx.getSupportFragmentManager(), "Dialog");
                    } else if (selectedAttachment.type.contains("pdf")) {
                        BaseActivity.replaceFragmentByTag(ctx, ZalteRoPdfPreviewFragment.newInstance(null, selectedAttachmentTemp.fileId,
                                mode, "Radiology Document"));
                    }
                }
            });
        }

    }

    /**
     * Sets the grey #707070; setAccentColor below applies the same colour.
     */
    public static void setSecondaryColory(TextView tvRemarks) {
        tvRemarks.setTextColor(Color.parseColor("#707070"));
    }

    public static void setAccentColor(TextView tvProvider) {
        tvProvider.setTextColor(Color.parseColor("#707070"));
    }

    /**
     * Caches the remark text and the provider/date views from radiology_remarks_item so that
     * binding does not repeat findViewById.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvRemarks;
        TextView tvProvider;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvRemarks = (TextView) itemView.findViewById(R.id.tvRemarks);
            tvProvider = (TextView) itemView.findViewById(R.id.tvProviderAndDate);
        }
    }

    /**
     * Fills the search URL template in the order token, pid, paId, so the template needs three
     * string placeholders in that order.
     */
    public static String getObservationUrl(String pid, String paId) {
        String url = String.format(Urls.getSearchRadiologyUrl(), AppData.getUserToken(), pid, paId);
        return url;
    }

    /**
     * True only for the five listing directions (CCM, care plan, AWV, list and global), compared
     * case-insensitively; null or invalid input gives false.
     */
    public static boolean isFromRadiologyListing(String fromDirection) {
        return TextUtils.isValidValues(fromDirection) && (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CCM) || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CARE_PLAN) || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_AWV) || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_LIST)
                || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_GLOBAL));
    }

    /**
     * True only for the CCM and AWV linking directions.
     */
    public static boolean isLinkingRadiology(String fromDirection) {
        return TextUtils.isValidValues(fromDirection) && (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_LINKING_CCM) || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_LINKING_AWV));
    }

    /**
     * Returns the first option whose key matches ignoring case, or null when there is no match or
     * the list is invalid.
     */
    public static MetaKeyValue getOptionByKey(String key, ArrayList<MetaKeyValue> list) {
        if (ListUtil.isValidArrayList(list)) {
            for (MetaKeyValue option : list) {
                if (option.key.equalsIgnoreCase(key)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Only orders flagged checked become link entries, each with the order id and the lower-cased
     * CCMUtils.RADIOLOGY as entity type; unchecked orders are skipped. selectedOrders must be
     * non-null.
     */
    public static ArrayList<LinkInterventionModel> getInterventionsFromSelectedOrders(ArrayList<CCMRadiology> selectedOrders) {
        ArrayList<LinkInterventionModel> linkedOrders = new ArrayList<>();
        for (CCMRadiology order : selectedOrders) {
            if (order.checked) {
                LinkInterventionModel intervention = new LinkInterventionModel();
                intervention.entityId = order.id;
                intervention.entityType = CCMUtils.RADIOLOGY.toLowerCase();
                linkedOrders.add(intervention);
            }
        }
        return linkedOrders;
    }

    /**
     * Same lookup as getOptionByKey, applied to filter options: the first case-insensitive key
     * match, or null.
     */
    public static MetaKeyTitle getFilterByKey(String selectedKey, ArrayList<MetaKeyTitle> filtersBy) {
        if (ListUtil.isValidArrayList(filtersBy) && ListUtil.isValidArrayList(filtersBy)) {
            for (MetaKeyTitle filter : filtersBy) {
                if (filter.key.equalsIgnoreCase(selectedKey)) {
                    return filter;
                }
            }
        }
        return null;
    }

    /**
     * The checked argument picks the group: true collects the selected order ids and false the
     * unselected ones. An invalid list gives an empty result.
     */
    public static ArrayList<String> getSelectedOrderIds(ArrayList<CCMRadiology> orders, boolean checked) {
        ArrayList<String> ids = new ArrayList<>();
        if (ListUtil.isValidArrayList(orders)) {
            for (CCMRadiology order : orders) {
                if (order.checked == checked) {
                    ids.add(order.id);
                }
            }
        }
        return ids;
    }



    /**
     * Pops the back stack until it reaches the screen that matches the direction: the AWV wizard,
     * the CCM radiology list, the CCM wizard, the radiology pager or the result view. Unmatched or
     * invalid directions leave the stack unchanged.
     */
    public static void popupBasedOnDirection(FragmentActivity activity, String fromDirection) {
        if (TextUtils.isValidValues(fromDirection)) {
            if (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_AWV)) {
                Util.popupUntilPassingFragment(activity, AWVWizardPagerFragment.class.getName());
            } else if (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CARE_PLAN)) {
                Util.popupUntilPassingFragment(activity, CCMRadiologyListFragment.class.getName());
            } else if (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CCM)) {
                Util.popupUntilPassingFragment(activity, CCMWizardPagerFragment.class.getName());
            } else if (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_GLOBAL)) {
                Util.popupUntilPassingFragment(activity, RadiologyPagerFragment.class.getName());
            } else if (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_LIST)) {
                Util.popupUntilPassingFragment(activity, ViewRadiologyResultFragment.class.getName());
            }
        }
    }

    /**
     * The checks run in order, and the first one that matches wins: AWV directions give
     * awvEncounterId; CCM and provider-note-review directions give the last CCM encounter; a
     * provider-note direction gives the static EncounterUtil.encounterId. Global-menu directions,
     * a null patient or no match all give "".
     */
    public static String getEncounterByDirection(Patient patient, String fromDirection) {
        if (!GlobalMenuUtil.isFromGlobalMenu(fromDirection) && patient != null) {
            if (isFromRadiologyAWV(fromDirection) || AWVUtil.isAWVDirection(fromDirection)) {
                return patient.awvEncounterId;
            } else if (isFromCCM(fromDirection)) {
                return patient.getLastCcmEncounterId();
            } else if (CCMUtils.isFromProviderNoteReview(fromDirection)) {
                return patient.getLastCcmEncounterId();
            } else if (EncounterUtil.isFromProviderNote(fromDirection)) {
                return EncounterUtil.encounterId;
            }
        }
        return "";
    }

    /**
     * The direction goes through TextUtils.getValidText before the case-insensitive comparison
     * with DIRECTION_RADIOLOGY_AWV.
     */
    public static boolean isFromRadiologyAWV(String direction) {
        return TextUtils.getValidText(direction).equalsIgnoreCase(DIRECTION_RADIOLOGY_AWV);
    }

    /**
     * Compares each goal's own id with radiologyId, ignoring case, and returns true on the first
     * match; an invalid list gives false.
     */
    public static boolean isInterventionLinked(ArrayList<CCMGoalsModel.CCMGoal> goalsList, String radiologyId) {
        if (ListUtil.isValidArrayList(goalsList)) {
            for (CCMGoalsModel.CCMGoal goal : goalsList) {
                if (goal.id.equalsIgnoreCase(radiologyId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isFromCCM selects both encounter_type ("ccm" or "awv") and the matching encounter id, so the
     * two values always agree. patient must be non-null.
     */
    public static HashMap getAssociateParams(Patient patient, boolean isFromCCM, ArrayList<String> radiologyIds) {
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put("encounter_type", isFromCCM ? "ccm" : "awv");
        hashMap.put("encounter", isFromCCM ? patient.getLastCcmEncounterId() : patient.awvEncounterId);
        hashMap.put("radiology", radiologyIds);
        hashMap.put("pid", patient.pid);
        return hashMap;
    }

    /**
     * Collects the ids of the radiology interventions linked to the goal. A null goal, null
     * interventions or an invalid radiology list gives an empty list.
     */
    public static ArrayList<String> getOrderIdsFromGoal(CCMGoalsModel.CCMGoal goalItem) {
        ArrayList<String> ids = new ArrayList<>();
        if (goalItem != null && goalItem.interventions != null && ListUtil.isValidArrayList(goalItem.interventions.radiology)) {
            for (CCMRadiology radiology : goalItem.interventions.radiology) {
                ids.add(radiology.id);
            }
        }
        return ids;
    }

    /**
     * Puts one "codes - description" per line, with a newline only between entries and none at the
     * end; radiologyData must be non-null.
     */
    public static String getTestsWithNewLines(CCMRadiology ccmRadiology) {
        StringBuilder text = new StringBuilder();
        for (SearchRadiology radiology : ccmRadiology.radiologyData) {
            if (text.length() > 0) text.append("\n");
            text.append(radiology.codes + " - " + radiology.description);
        }
        return text.toString();
    }

    /**
     * CCM covers the two radiology CCM directions, the CCM care-plan and wizard directions, and
     * the AWV intervention direction FROM_CCM.
     */
    public static boolean isFromCCM(String fromDirection) {
        return TextUtils.isValidValues(fromDirection) && (fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CARE_PLAN)
                || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_CCM) || fromDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CARE_PLAN) || fromDirection.equalsIgnoreCase(CCMUtils.DIRECTION_CCM_WIZARD)
                || fromDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_CCM));
    }

    /**
     * AWV covers the AWV wizard direction, the AWV intervention direction FROM_AWV and the
     * radiology AWV direction.
     */
    public static boolean isFromAWV(String fromDirection) {
        return TextUtils.isValidValues(fromDirection) && (fromDirection.equalsIgnoreCase(CCMUtils.DIRECTION_AWV_WIZARD)
                || fromDirection.equalsIgnoreCase(AWVUtil.InterventionDirection.FROM_AWV) || fromDirection.equalsIgnoreCase(DIRECTION_RADIOLOGY_AWV));
    }

    /**
     * Method used to  load RadiologySettingsModel
     * activity   - context of activity
     * encounterId- encounter id
     */
    public void loadSettings(FragmentActivity activity, String encounterId, String pId) {
        // The request is asynchronous, and its result is delivered to settingCallBack, which the
        // CallBack names as a string, so renaming that method means changing this string too.
        RadiologyService client = new RadiologyService(activity);
        client.getSettings(new CallBack(this, "settingCallBack"), encounterId, pId, false);
    }

    /**
     * Method used to save data in RadiologySettingsModel Model
     *
     * @param caller- object
     * @param data    Response data to be parsed
     */
    public void settingCallBack(Object caller, Object data) {
        // The parsed model is copied into the shared singleton before its response code is read. A
        // code of 0 is only logged as success; other codes leave the stored data in place without
        // further action.
        RadiologySettingsModel.getInstance().setList((RadiologySettingsModel) data);
        String status = RadiologySettingsModel.getInstance().response.code + "";
        if (status.equalsIgnoreCase("0")) {
            Logger.log("Load RadiologySettingsModel successfully");
        }
    }

    /**
     * Resets every shared radiology singleton, including both CCMRadiologyModel instances (the
     * order one and the results one), so no filters, settings or draft data carry over to the next
     * session.
     */
    public static void clearAllRadiologyModels(){
        RadiologyFilterModel.getInstance().onClearData();
        RadiologyFilterModel.getInstance().onClearDataResult();
        RadiologySettingsModel.getInstance().onClearData();
        AddRadiologyResultModel.getInstance().onClear();
        AddRadiologyDataModel.getInstance().onClear();
        CCMRadiologyModel.getInstance().onClearData();
        CCMRadiologyModel.getInstanceResults().onClearData();
        RadiologyTestDetailModel.getInstance().onClearData();
    }

    /**
     * Copies id, name and speciality from the autocomplete selection into a new RadiologyProvider;
     * dataObj must be non-null.
     */
    public static RadiologyProvider getRadiologyPro(AutoCompleteObject dataObj) {
        RadiologyProvider pro=new RadiologyProvider();
        pro.id = dataObj.id;
        pro.name = dataObj.name;
        pro.speciality = dataObj.speciality;
        return pro;

    }

    /**
     * @param response
     * @return this method is use to get ICD list from response
     */
    public static ArrayList<AutoCompleteObject> getDiagnosisSuggestionList(String response) {
        // An invalid response gives an empty list. Each ICD entry is labelled "code - short_desc",
        // with missing parts replaced through TextUtils.getValidText. An exception stops the
        // parsing but keeps the entries already added.
        ArrayList<AutoCompleteObject> list = new ArrayList<>();
        if (TextUtils.isTextValid(response)) {
            try {
                JSONArray array = GsonUtil.getData(response);

                for (int index = 0; index < array.length(); index++) {
                    JSONObject jsonObject = array.getJSONObject(index);
                    ICDDataModel item = GsonUtil.getGson().fromJson(jsonObject.toString(), ICDDataModel.class);
                    if (item != null) {
                        String code = TextUtils.getValidText(item.code);
                        String diagnoseName = TextUtils.getValidText(item.short_desc);
                        String title = code + " - " + diagnoseName;
                        list.add(AutoCompleteObject.getAutoObject(item, item.id, title));
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return list;
    }
}
