/*
 * Shows one month of a patient's billing activity entries as a list, with a progress bar of total
 * minutes and an optional days-left label, and lets the user add, modify or delete entries.
 * getInstance packs the month, days left and navigation direction into arguments, and onCreate
 * reads them back. onViewCreated wires the list, pull-to-refresh and add button, then calls
 * loadBillingList, whose reply arrives in getBillingDataCallBack and is stored in the shared
 * CCMBillingModel singleton that BillingAdapter reads on every call. Add and modify fill the
 * shared BillingTimerModel singleton and open CCMBillingTimerFragment, while delete calls the
 * service and reloads on success. Callback methods are named by string in CallBack, so renaming
 * one means changing that string too.
 */
package fragments.CCM.ccmBilling;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.lankton.flowlayout.FlowLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CareStream.ImageDialogFragment;
import fragments.Documents.DocumentDetailsFragment;
import fragments.Fax.fragments.ZalteRoPdfPreviewFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import models.CCMBillingModel;
import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CCMService;
import services.CallBack;
import services.CareTeamService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.DirectionUtil;
import util.utilities.LockScreen;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.audioPlayerWrapper.AudioWife;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class CCMBillingFragment extends BaseFragment {
    /**
     * Used as the action bar title in onStart.
     */
    private final String BILLING = "Billing";
    /**
     * Appended to the day count for the label, so 5 becomes "5 Days Left".
     */
    private final String DAYS_LEFT = " Days Left";
    private final String MODIFY_BILLING = "Modify Billing";
    private final String DELETE_BILLING = "Delete";
    private final String ADD_BILLING = "Add Billing";
    private final String ADD_BILLING_ERROR = "Please provide both Activity and Points.";
    private final String BILLING_DATA_LOAD_ERROR = "Error occurred while loading billing data. Try again.";
    private ListView mBillingListView;
    private CareTeamService mCareTeamService;
    private CCMService ccmBillingService;
    private String mMonthKey;
    private String mNavigationDirection;
    /**
     * Read from arguments in onCreate; the value 0 hides the days-left label instead of showing "0
     * Days Left".
     */
    private int mDaysLeft = 0;
    private boolean isAddNew = false;
    private ViewScaler mViewScaler;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView tvDaysLeft;
    private final String TYPE_IMAGE = "image";
    private final String TYPE_AUDIO = "audio";
    private final String TYPE_PDF = "pdf";
    private final String TYPE_DOC = "docx";
    private static final String CALL_BACK_ERROR_MSG = "Error occur while logging time, try again";


    /**
     * Passed to requestSystemAlertPermission and matched in onActivityResult, so both places must
     * use this same value.
     */
    private static final int WINDOW_REQUEST_CODE = 10031;

    private static final String INFO_DIALOG_TITLE = "Permission required";


    /**
     * getInstance writes these keys and onCreate reads them, so the two must stay identical.
     */
    private static final String MONTH_KEY = "monthPassKey";
    private static final String DAYS_KEY = "daysKey";

    public static CCMBillingFragment getInstance(final Patient patient, final String directionName, String month, int daysLeft) {
        final CCMBillingFragment ccmBillingFragment = new CCMBillingFragment();
        final Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        DirectionUtil.setArgumentForDirection(args, directionName);
        args.putString(MONTH_KEY, month);
        args.putInt(DAYS_KEY, daysLeft);
        ccmBillingFragment.setArguments(args);
        return ccmBillingFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patient comes from AppData's selected patient, not from the "patientPassingKey"
        // argument; loadBillingList reads its pid, so it must be set before the view is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mCareTeamService = new CareTeamService(getAct());
        mMonthKey = getArguments().getString(MONTH_KEY);
        mDaysLeft = getArguments().getInt(DAYS_KEY);
        // The direction decides RPM or CCM encounter data, whether the add button shows, and
        // whether the timer model gets rpmFlow.
        mNavigationDirection = DirectionUtil.getDirectionStringFromArgs(getArguments());
        mViewScaler = new ViewScaler(getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart so the title is applied again each time the fragment becomes visible.
        setActionBarTitle(BILLING, mSelectedPatient, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ccm_billing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ccmBillingService = new CCMService(getAct());
        mAQuery = new AQuery(getAct(), view);
        mBillingListView = Util.getListViewWithEmptyView(mAQuery);
        // Cleared so no empty-list message shows while the first load is still pending.
        Util.setListViewEmptyViewText(mAQuery, "");
        ((AQuery) mAQuery.id(R.id.ccmBillingMonthTitleTextView)).text(mMonthKey);
        tvDaysLeft = mAQuery.id(R.id.tvCCMDaysLeft).getTextView();
        // The first load passes true and pull-to-refresh passes false; the flag goes through to
        // loadBillingData as its last argument.
        loadBillingList(true);
        if (mDaysLeft != 0) {
            tvDaysLeft.setVisibility(View.VISIBLE);
            tvDaysLeft.setText(mDaysLeft + DAYS_LEFT);
        } else
            tvDaysLeft.setVisibility(View.GONE);

        mAQuery.id(R.id.addFloatingBtn).getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding needs system alert permission. Without it, the user is asked to confirm
                // and the permission request starts with WINDOW_REQUEST_CODE. The add screen is
                // not opened on that path, so the user must tap again after granting it.
                if (!CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                    DialogUtil.showInformationDialog(getAct(), INFO_DIALOG_TITLE, Constants.INFO_DIALOG_MSG, confirm -> {
                        if (confirm == DialogUtil.CONFIRM_YES) {
                            CCMBillingTimerUtil.requestSystemAlertPermission(getAct(), WINDOW_REQUEST_CODE);
                        }

                    });

                } else {
                    isAddNew = true;
                    openAddBillDialog(true, null);
                }


            }
        });
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.ccmBillingSwipeView);
        // Pull-to-refresh reloads with false; getBillingDataCallBack stops the spinner in every
        // outcome.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadBillingList(false));
        // Links list scrolling to the refresh layout so a pull only refreshes when the list allows
        // it.
        RefreshLayoutUtil.setRefreshScrollListener(mBillingListView, mSwipeRefreshLayout);
        ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
        // The button starts visible and is hidden only when ccmStatus has a value that is not
        // active; a null or empty status keeps it visible.
        if (mSelectedPatient != null && TextUtils.isValidValues(mSelectedPatient.ccmStatus) && !mSelectedPatient.ccmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.ACTIVE))
            ((AQuery) mAQuery.id(R.id.addFloatingBtn)).gone();

        // Only for the RPM summary billing direction can an active rpmStatus show the button
        // again, e.g. ccmStatus inactive with rpmStatus active still shows it.
        if (mNavigationDirection.equalsIgnoreCase(RPMUtil.RPM_SUMMARY_BILLING)) {
            if (mSelectedPatient != null && TextUtils.isValidValues(mSelectedPatient.rpmStatus) && mSelectedPatient.rpmStatus.equalsIgnoreCase(CCMUtils.CCMStatus.ACTIVE))
                ((AQuery) mAQuery.id(R.id.addFloatingBtn)).visible();
        }
    }


    /**
     * Stores the reply in the GeneralModel singleton and reloads the list only when the response
     * code is "0".
     */
    public void addCCMBillingCallback(Object handler, Object result) {

        GeneralModel.getInstance().setList((GeneralModel) result);
        // The code is turned into a string by concatenation, so this check works whether the code
        // is held as a number or as text.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            loadBillingList(true);
        }

    }


    private void loadBillingList(boolean isFromOnCreate) {
        String patRpmEncounterId;
        String encounterType;
        // RPM directions load by the RPM encounter id with type "rpm"; all other directions use
        // the last CCM encounter id with type "ccm".
        if (RPMUtil.isFromRpm(mNavigationDirection)) {
            patRpmEncounterId = getPatRpmEncounterId();
            encounterType = "RPM".toLowerCase();
        } else {
            patRpmEncounterId = getPatLastCCMEncId();
            encounterType = "CCM".toLowerCase();
        }
        // The care-plan flag and the month key go to the service together with this fragment's
        // callback method name.
        ccmBillingService.loadBillingData(mSelectedPatient.pid, patRpmEncounterId, encounterType, mMonthKey, CCMUtils.isFromCarePlan(mNavigationDirection), new CallBack(this, "getBillingDataCallBack"), isFromOnCreate);
    }

    public void getBillingDataCallBack(Object handler, Object result) {
        // The adapter reads CCMBillingModel.getInstance() on each call, so the list shows whatever
        // the latest setList stored.
        CCMBillingModel.getInstance().setList((CCMBillingModel) result);
        // Success needs both code "0" and isDataValid; the adapter is only attached after that
        // check, and its getCount depends on it.
        if (("" + CCMBillingModel.getInstance().response.code).equalsIgnoreCase("0") && CCMBillingModel.getInstance().isDataValid()) {
            Util.setListViewEmptyViewText(mAQuery, "");
            mBillingListView.setAdapter(new BillingAdapter(getAct()));
            try {
                String totalSeconds = CCMBillingModel.getInstance().response.data.summary.totalSeconds;
                // Seconds are rounded to the nearest whole minute for the progress bar: 150 gives
                // 2.5, plus 0.5 is 3.0, so 3; 149 gives about 2.98, so 2.
                double converMin = TextUtils.getIntegerValue(totalSeconds) / 60d;
                int finalCoverMin = (int) (converMin + 0.5);
                mAQuery.id(R.id.ccmBillingProgressBar).getProgressBar().setProgress(finalCoverMin);
                ((AQuery) mAQuery.id(R.id.tvCCMBillingMinutes)).text(DateTimeUtil.getTimeConversion(totalSeconds, true));
            } catch (Exception e) {
                // A missing summary or an unparsable total is only logged, and the list set just
                // above stays shown.
                Logger.logException(e);
            }
        } else {
            // On failure the previous adapter, if any, is left in place, and only the empty-view
            // text changes.
            Util.setListViewEmptyViewText(mAQuery, "No record found");
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared AudioWife instance used by audio attachment taps and dismisses any
        // service progress dialog when the fragment pauses.
        AudioWife.getInstance().release();
        BaseService.dismissProgressDialog();
    }


    /**
     * Picks an icon by substring match on the mime type, checked in the order audio, image, pdf,
     * docx, so "audio/mpeg" matches audio and "application/pdf" matches pdf. It returns null when
     * the mime type is missing or matches none of these, and the adapter then skips the file.
     */
    private View getViewFromType(CCMBillingModel.BillingFile fileObj) {
        if (fileObj != null && TextUtils.isValidValues(fileObj.mimeType)) {
            String type = TextUtils.getValidText(fileObj.mimeType);
            ImageView imageView = new ImageView(getAct());
            // Icon size is a percentage of screen height and width, so it scales with the device.
            int height = mViewScaler.getPixelsFromPercentageOfHeight(12f);
            int width = mViewScaler.getPixelsFromPercentageOfWidth(14f);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    height, width
            ));
            if (type.contains(TYPE_AUDIO)) {
                imageView.setImageResource(R.drawable.ic_vm_thread_audio);
                imageView.setOnClickListener(v -> AudioWife.getInstance().playAudioFromUuid(getAct(), fileObj.uuid, false));
                return imageView;
            } else if (type.contains(TYPE_IMAGE)) {
                imageView.setImageResource(R.drawable.cs_image_place_holder);
                // The full URL carries the attachment id and the user token. The thumbnail URL
                // adds "&thumbnail=WxH", e.g. width 100 and height 120 give "&thumbnail=100x120".
                String imageUrl = Urls.attachmentsUrl() + fileObj.id + "?token=" + AppData.getUserToken();
                String orgUrl = imageUrl + "&thumbnail=" + width + "x" + height;
                BaseService.downloadImageWithVolley(orgUrl, imageView, R.drawable.cs_image_place_holder);
                // Computed once while building the view, so the click handler opens
                // ImageDialogFragment with what getTimeZoneOffSet returned for the full-size URL.
                String timeStamp = BaseService.getTimeZoneOffSet(imageUrl);
                imageView.setOnClickListener(v -> ImageDialogFragment.newInstance(timeStamp).show(getFragmentManager(), "Dialog"));
                return imageView;
            } else if (type.contains(TYPE_PDF)) {
                imageView.setImageResource(R.drawable.ic_vm_thread_pdf);
                imageView.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(getAct(), ZalteRoPdfPreviewFragment.newInstance(null, fileObj.uuid, "", "Document Viewer")));
                return imageView;
            } else if (type.contains(TYPE_DOC)) {
                imageView.setImageResource(R.drawable.ic_document);
                imageView.setOnClickListener(v -> BaseActivity.replaceFragmentByTag(getAct(), DocumentDetailsFragment.newInstance(fileObj.uuid, "", "")));
                return imageView;
            }
        }
        return null;
    }


    private class BillingAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * Computed once per adapter as a dp value and applied to the provider name only when a row
         * is first inflated.
         */
        private final float fontSize = ViewScaler.getDpFromPercentageOfHeight(2.5f);

        public BillingAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CCMBillingModel.getInstance().response.data.list.size();
        }

        @Override
        public CCMBillingModel.BillingData getItem(int i) {
            return CCMBillingModel.getInstance().response.data.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are just positions, because the list is rebuilt from the singleton on each
            // load.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final BillingViewHolder holder;

            // A new row is inflated once and its child views are cached in a holder set as the
            // view's tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new BillingViewHolder();
                convertView = mInflater.inflate(R.layout.ccm_billing_item, viewGroup, false);

                holder.providerNameTV = (TextView) convertView.findViewById(R.id.billingProviderNameTextView);
                holder.billingTimeTV = (TextView) convertView.findViewById(R.id.ccmBillingCreatedTextView);
                holder.billingUpdatedTV = (TextView) convertView.findViewById(R.id.ccmBillingUpdatedTextView);
                holder.billingLeftTimeTV = (TextView) convertView.findViewById(R.id.billingLeftTime);
                holder.billingEntityImageView = (ImageView) convertView.findViewById(R.id.billingEntityImageView);
                holder.providerNameTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                holder.commentsImgV = (ImageView) convertView.findViewById(R.id.commentsImgView);
                holder.filesLayout = (FlowLayout) convertView.findViewById(R.id.fl_items_type);
                holder.rlDisableGray = convertView.findViewById(R.id.rl_disabled_grey);
                convertView.setTag(holder);
            } else {
                holder = (BillingViewHolder) convertView.getTag();
            }
            final CCMBillingModel.BillingData billingObj = getItem(i);
            if (billingObj != null && billingObj.ccmBilling != null) {
                // isPaused "1" shows the grey overlay, any other non-empty value hides it, and an
                // empty value leaves the visibility unchanged.
                if (TextUtils.isValidValues(billingObj.ccmBilling.isPaused)) {
                    if (billingObj.ccmBilling.isPaused.equalsIgnoreCase("1"))
                        holder.rlDisableGray.setVisibility(View.VISIBLE);
                    else
                        holder.rlDisableGray.setVisibility(View.GONE);
                }


                String billingDate = DateTimeUtil.getDisplayDateF(billingObj.ccmBilling.billDate);
                TextUtils.setItemLabelText(holder.billingTimeTV, "Billing Date: ", billingDate);
                String updatedDateTime = DateTimeUtil.getDisplayDateTimeSSAMPM(billingObj.ccmBilling.updated);
                TextUtils.setItemLabelText(holder.billingUpdatedTV, "Updated At: ", updatedDateTime);
                // The provider name is wrapped in bold tags and then parsed by Html.fromHtml.
                // Concatenating the result into a String keeps only the plain text, so the row
                // shows the name and action without styling.
                String title = "<b>" + billingObj.provider.completeName + "</b> "
                        + billingObj.ccmBilling.entityAction;
                final String holderText = "" + Html.fromHtml(title);
                holder.providerNameTV.setText(holderText);
                // Duration text comes from the entry's seconds through
                // DateTimeUtil.getTimeConversion in its non-summary form.
                holder.billingLeftTimeTV.setText(DateTimeUtil.getTimeConversion(billingObj.ccmBilling.secs, false));
                holder.billingEntityImageView.setImageResource(getRespectiveImage(billingObj.ccmBilling.entity));

                // Recycled rows may still hold another entry's icons, so both views are hidden and
                // old file icons removed before binding.
                holder.commentsImgV.setVisibility(View.GONE);
                holder.filesLayout.setVisibility(View.GONE);
                holder.filesLayout.removeAllViews();
                // Files take priority: with a valid files list only file icons show. Otherwise an
                // HTML entity gets a comments icon that opens it in a web view, and failing that
                // the description is handed to setCommentsView.
                if (billingObj.ccmBilling.isValidFilesList()) {
                    holder.filesLayout.setVisibility(View.VISIBLE);
                    for (CCMBillingModel.BillingFile fileObj : billingObj.ccmBilling.files) {
                        View childView = getViewFromType(fileObj);
                        if (childView != null)
                            holder.filesLayout.addView(childView);
                    }
                } else {
                    if (TextUtils.isValidValues(billingObj.ccmBilling.entityHtml)) {
                        holder.commentsImgV.setVisibility(View.VISIBLE);
                        holder.commentsImgV.setOnClickListener((View v) -> DialogUtil.showHtmlInfoWebViewDialog(getAct(), NONE, billingObj.ccmBilling.entityHtml));
                    } else TextUtils.setCommentsView(getAct(), holder.commentsImgV, billingObj.ccmBilling.description, "", true, false);
                }
                // Bound on every getView so the long-press menu acts on the entry now shown in
                // this row, not on one from an earlier binding.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showLongClickMenu(billingObj);
                        return true;
                    }
                });

            }
            return convertView;
        }
    }


    private void showLongClickMenu(final CCMBillingModel.BillingData object) {
        // Dialog positions follow this array order: 0 modifies and 1 deletes, matching the switch
        // below.
        String[] array = {MODIFY_BILLING, DELETE_BILLING};
        DialogUtil.showOptionDialog(getAct(), "", array, position -> {
            switch (position) {
                case 0:
                    // Modifying has the same system alert permission gate as adding; without
                    // permission only the request is made.
                    if (!CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                        DialogUtil.showInformationDialog(getAct(), INFO_DIALOG_TITLE, Constants.INFO_DIALOG_MSG, confirm -> {
                            if (confirm == DialogUtil.CONFIRM_YES) {
                                CCMBillingTimerUtil.requestSystemAlertPermission(getAct(), WINDOW_REQUEST_CODE);
                            }

                        });

                    } else {
                        isAddNew = false;
                        openAddBillDialog(false, object);
                    }
                    break;
                case 1:
                    DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.REMOVE_MSG, confirm -> {
                        if (confirm == DialogUtil.CONFIRM_YES) {
                            // Deletion is keyed by the entry's ccmBilling id, and the outcome
                            // arrives in deleteBillingActivityCallback.
                            ccmBillingService.deleteBillingActivity(object.ccmBilling.id, new CallBack(CCMBillingFragment.this, "deleteBillingActivityCallback"), true);
                        }
                    });
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Reloads only on code "0", but always shows the server's message, so failures are reported
     * too.
     */
    public void deleteBillingActivityCallback(Object handler, Object result) {
        GeneralModel.getInstance().setList((GeneralModel) result);
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0")) {
            loadBillingList(false);
        }
        ToastUtil.getInstance().showToastMsg(getAct(), GeneralModel.getInstance().response.message);
    }


    /**
     * Entity keys sent by the server; getRespectiveImage compares them ignoring case, so
     * "Appointment" also matches "appointment".
     */
    private static final class ENTITY {
        public static String DATA = "data";
        public static String HEALTH_COND = "healthCondition";
        public static String GOAL = "goal";
        public static String MESSAGE = "message";
        public static String CALL = "call";
        public static String GUIDELINE = "guideline";
        public static String TRACKER = "tracker";
        public static String MEDICATION = "medication";
        public static String NOTES = "notes";
        public static String LAB = "lab";
        public static String CUSTOM = "custom";
        public static String CALENDAR = "calendar";
        public static String APPOINTMENT = "Appointment";
        public static String MULTIMEDIA_MESSAGE = "multimedia_message";
    }

    /**
     * Maps an entity key to its row icon, e.g. "Call" gives billing_call. Calendar and appointment
     * share one icon, and any unmatched key falls back to the labs icon.
     */
    private int getRespectiveImage(String entity) {
        if (entity.equalsIgnoreCase(ENTITY.CALL)) {
            return R.drawable.billing_call;
        } else if (entity.equalsIgnoreCase(ENTITY.MESSAGE)) {
            return R.drawable.billing_message;
        } else if (entity.equalsIgnoreCase(ENTITY.TRACKER)) {
            return R.drawable.billing_trackers;
        } else if (entity.equalsIgnoreCase(ENTITY.LAB)) {
            return R.drawable.billing_labs;
        } else if (entity.equalsIgnoreCase(ENTITY.MEDICATION)) {
            return R.drawable.billing_medication;
        } else if (entity.equalsIgnoreCase(ENTITY.GOAL)) {
            return R.drawable.billing_goal;
        } else if (entity.equalsIgnoreCase(ENTITY.GUIDELINE)) {
            return R.drawable.billing_guidline;
        } else if (entity.equalsIgnoreCase(ENTITY.HEALTH_COND)) {
            return R.drawable.billing_healthcondition;
        } else if (entity.equalsIgnoreCase(ENTITY.CUSTOM)) {
            return R.drawable.billing_custom;
        } else if (entity.equalsIgnoreCase(ENTITY.NOTES)) {
            return R.drawable.billing_note;
        } else if (entity.equalsIgnoreCase(ENTITY.CALENDAR) || entity.equalsIgnoreCase(ENTITY.APPOINTMENT)) {
            return R.drawable.billing_calendar;
        } else if (entity.equalsIgnoreCase(ENTITY.MULTIMEDIA_MESSAGE)) {
            return R.drawable.billing_multi_msg;
        }

        return R.drawable.billing_labs;
    }

    /**
     * Splits a seconds string into whole minutes or leftover seconds. For "135", minutes give "2"
     * and seconds give "15"; for "45", minutes give "" because 59 or less yields no minute text,
     * and seconds give "45". Unparsable input gives "" for both.
     */
    private String getConvertTime(String secs, boolean isMin) {
        String timeStr = "";
        try {
            double totalSec = Double.parseDouble(secs);
            if (isMin) {
                if (totalSec > 59) {
                    double noOfMin = totalSec / 60;
                    timeStr = "" + (int) noOfMin;
                }
            } else {
                // The cast binds before the modulo, so 135.7 becomes 135 and then 135 % 60 is 15.
                int noOfSec = (int) totalSec % 60;
                timeStr = "" + noOfSec;
            }
        } catch (Exception ignored) {
            // Intentionally left empty
        }

        return timeStr;
    }

    private class BillingViewHolder {

        TextView providerNameTV, billingTimeTV, billingUpdatedTV, billingLeftTimeTV;
        ImageView commentsImgV, billingEntityImageView;
        FlowLayout filesLayout;
        View rlDisableGray;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from the permission screen the user only gets a hint; the add screen is not
        // opened automatically.
        if (requestCode == WINDOW_REQUEST_CODE) {
            if (CCMBillingTimerUtil.isSystemAlertPermissionGranted(getAct())) {
                ToastUtil.getInstance().showToastMsg(getAct(), "Now try to add bill");
            }
        }
        // Runs after every activity result, whatever the request code: the lock-out preference is
        // set with false and the lock screen is enabled again.
        DocToMeApplication.prefs.enableLockOutFromApp(false);
        LockScreen.enableLock(getAct());

    }

    /**
     * Fills the shared BillingTimerModel before opening the timer fragment, so the fields must be
     * set before the fragment replacement below.
     */
    private void openAddBillDialog(boolean isFresh, CCMBillingModel.BillingData object) {

        if (isFresh) {
            // A fresh add clears the timer data only when no timer is running, so a running
            // timer's data is kept.
            if (!CCMBillingTimerUtil.getInstance().isTimerRunning()) {
                BillingTimerModel.getInstance().mTimerData.isDataLoaded = false;
                BillingTimerModel.getInstance().onClearData();
            }

        } else if (object != null && object.provider != null && object.ccmBilling != null) {
            // Activity title and id are set inside a try, so a failure there still lets the
            // remaining fields be copied.
            try {
                BillingTimerModel.getInstance().mTimerData.activity = new BillingSettingModel.Data();
                BillingTimerModel.getInstance().mTimerData.activity.title = object.ccmBilling.entityAction;
                BillingTimerModel.getInstance().mTimerData.activity.id = object.ccmBilling.entityId;
            } catch (Exception e) {
                // Intentionally left empty
            }
            String providerName = TextUtils.getFormatText(object.provider.completeName);
            BillingTimerModel.getInstance().mTimerData.careTeam = providerName;
            BillingTimerModel.getInstance().mTimerData.careTeamId = object.ccmBilling.providerId;
            BillingTimerModel.getInstance().mTimerData.comments = object.ccmBilling.description;
            BillingTimerModel.getInstance().mTimerData.date = object.ccmBilling.billDate;
            BillingTimerModel.getInstance().mTimerData.id = object.ccmBilling.id;
            // The stored seconds are split with getConvertTime, e.g. "135" fills min "2" and sec
            // "15".
            BillingTimerModel.getInstance().mTimerData.min = getConvertTime(object.ccmBilling.secs, true);
            BillingTimerModel.getInstance().mTimerData.sec = getConvertTime(object.ccmBilling.secs, false);
            // Marks the model as holding an existing entry's values, while the fresh path sets
            // this to false.
            BillingTimerModel.getInstance().mTimerData.isDataLoaded = true;
        }
        // rpmFlow is only ever set to true here; a CCM direction leaves whatever value the shared
        // model already holds.
        if (RPMUtil.isFromRpm(mNavigationDirection))
            BillingTimerModel.getInstance().mTimerData.rpmFlow = true;
        BaseActivity.replaceFragmentByTag(getAct(), CCMBillingTimerFragment.getInstance(mNavigationDirection));
    }

}
