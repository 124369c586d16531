/*
 * Builds a screen for reordering several eRx medications at once. Each ERXMedication from the
 * arguments gets its own card with a checkbox, and the cards are stacked in a scroll view. One of
 * three buttons turns the checked cards into a single JSON request tagged with an action string.
 * Send and print requests pass through a duplicate-medication dialog and, when interactions were
 * collected, an override step before ERXService sends them. bulkOrderCallback stores the reply,
 * clears the lists and pushes either an HTML print screen or a response screen. The fragment is a
 * reused singleton whose card view models sit in a static list shared with static lookups and
 * ERXUtils helpers.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.androidquery.AQuery;

import fragments.Allergies.AllergiesUtil;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.Allergies.models.AllergyInteractions;
import fragments.Allergies.models.AllergyListingModel;
import fragments.BaseFragment;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.eRx.models.AddErxViewsModel;
import fragments.eRx.models.BulkMedOrderServiceModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ErxVitalsData;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedInteractionListModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.MedicationOptionModel;
import fragments.eRx.models.SelfReportedMedModel;

import interfaces.CustomButtonsDialogCallBack;

import java.util.ArrayList;

import models.MedicationFormList;
import models.PatientPharmacy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.ColorUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddERXBulkOrderReorder extends BaseFragment {
    /**
     * The one shared instance returned by getsInstance. It is reused across navigations, so fields
     * such as mRootView and mVitalsData carry over from one showing to the next.
     */
    private static AddERXBulkOrderReorder sInstance;
    /**
     * Static list of per-card view models in mMedList order. Being static lets
     * getViewModelFMedName and ERXUtils callbacks reach it. When it is empty, onViewCreated builds
     * new cards; when it is not, onViewCreated only refreshes the existing ones.
     */
    private static ArrayList<AddErxViewsModel> mViewModelList;
    /**
     * Success texts that getSuccessfulMsg picks from according to mSaveAction, for display on a
     * card after a save.
     */
    public static final String ADDED_PRINTED_SUCCESSFULLY = "Added & Printed Successfully";
    public static final String ADDED_SENT_SUCCESSFULLY = "Added & Sent Successfully";
    public static final String ADDED_SUCCESSFULLY = "Added Successfully";
    /**
     * Inflated card layouts, index-aligned with mViewModelList; inflateView moves them into the
     * scroll container.
     */
    private ArrayList<View> mViewList;
    private LinearLayout mMainView;
    private View mRootView;
    private String mNavDirection;
    private ERXService mErxService;
    public ArrayList<MedicationInteraction> mDrugInteractList = new ArrayList<>();
    public ArrayList<AllergyInteractions> mAllerInteractList = new ArrayList<>();
    /**
     * Action string of the last button pressed: "only_add", "add_and_send" or "add_and_print". The
     * is...Flow helpers, interaction gathering and success text all read it.
     */
    private String mSaveAction = NONE;
    private ErxVitalsData mVitalsData;
    private boolean mIsNewVital;
    private ArrayList<ERXMedication> mMedList;
    private View.OnClickListener mOnDrugInterListener;
    /**
     * Layout params reused by showHideKeyboard, which only changes their bottom margin before
     * applying them to mMainView.
     */
    private final RelativeLayout.LayoutParams mContainerParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

    /**
     * Creates the instance on first use and rebinds its arguments on every call. Clearing
     * mViewModelList here makes the next onViewCreated build fresh cards for the new medication
     * list instead of refreshing the old ones.
     */
    public static AddERXBulkOrderReorder getsInstance(ArrayList<ERXMedication> erxMedications, String navDir) {
        if (sInstance == null)
            sInstance = new AddERXBulkOrderReorder();

        if (ListUtil.isValidList(mViewModelList))
            mViewModelList.clear();

        Bundle bundle = new Bundle();
        bundle.putSerializable("key", erxMedications);
        bundle.putSerializable("direction_key", navDir);
        sInstance.setArguments(bundle);
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErxService = new ERXService(getAct());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // mMedList and mNavDirection are read only when the base class reports valid arguments.
        if (isValidArgs()) {
            mMedList = (ArrayList<ERXMedication>) getSerialize("key");
            mNavDirection = getArgStr("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the earlier root view when there is one, so cards already built and their
        // entered values are shown again instead of a blank layout.
        if (mRootView != null)
            return mRootView;
        return inflater.inflate(R.layout.fragment_add_erx_medication_bulk_order_reorder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mRootView = view;
        // All three buttons share performSave and differ only in the action string. That string
        // goes to the server and also selects the later flow.
        mAQuery.id(R.id.btnCancel).text("Add as Pending").clicked(view1 -> performSave("only_add"));
        mAQuery.id(R.id.btnSave).text("Approve & Send").clicked(view1 -> performSave("add_and_send"));
        mAQuery.id(R.id.btnThree).text("Approve & Print").clicked(v -> performSave("add_and_print"));
        mAQuery.id(R.id.tv_next_gen_msg).visibility(ERXMedicationModel.getInstance().isValidNextGenMsg() ? View.VISIBLE : View.GONE).text(ERXMedicationModel.getInstance().getNextGenMsg());
        // Select-all is applied 200 ms after the click. It reads the checkbox state at that moment
        // and ERXUtils pushes it to every card's selection.
        mAQuery.id(R.id.cb_all).clicked(v -> mUiHandler.postDelayed(() -> {
            CheckBox cb = (CheckBox) v;
            ERXUtils.updateBulkItemCheck(mViewModelList, cb.isChecked());
        }, 200));
        // ERXUtils reports card check changes through this listener. The header checkbox is set
        // checked only when isAllSelected confirms that every enabled card is selected.
        ERXUtils.setBulkSelectAllListener(isMEdDeselected -> mUiHandler.post(() -> mAQuery.id(R.id.cb_all).getCheckBox().setChecked(isAllSelected(isMEdDeselected))));

        mAQuery.id(R.id.h_allergy).clicked(view1 -> invokeAllergyList());
        handleHeaderClick(R.id.h_expand_collapse);
        setVitalSection(true);
        mOnDrugInterListener = null;
        // Opens one alert list combining all drug and allergy interactions held in
        // MedInteractionListModel. updateInterViewFAll attaches this listener to the
        // pending-interaction row.
        mOnDrugInterListener = v -> {
            InteractionDirectModel interactionDirectModel = InteractionDirectModel.getInstance(MedInteractionListModel.getInstance().getDrugInterAll(),
                    MedInteractionListModel.getInstance().getAllergyInterAll(),
                    null, "drug key", "Key Pending", NONE, NONE, NONE, NONE);

            interactionDirectModel.setSourceEnum(InteractSourceEnum.ERX);
            InterAlertListDialogFragment dialogFragment = InterAlertListDialogFragment.newInstance("directAddErx", interactionDirectModel);
            dialogFragment.show(getAct().getSupportFragmentManager(), InterAlertListDialogFragment.class.getName());

        };

        // Allergy loading and card setup below run only when this fragment is the top one in the
        // activity.
        if (!Util.isFragOnTop(getAct(), AddERXBulkOrderReorder.class.getName()))
            return;
        loadAllergiesData();
        // An empty model list means a new argument set. Cards are built at once, then mounted 200
        // ms later. After mounting, the interaction check and the sig breakdown are requested, and
        // each updates the cards in its callback.
        if (!ListUtil.isValidArrayList(mViewModelList)) {
            addMedItemViews();
            mUiHandler.postDelayed(() -> {
                inflateView();
                goneView(mAQuery, R.id.ll_pending_med_inter);
                // Runs the interaction check over every card, then shows the drug and allergy
                // interaction totals in the shared pending-interaction row.
                ERXUtils.invokeInteractionCheck(mViewModelList, () -> {
                    ERXUtils.updateInterViewFAll(mRootView, mAQuery,
                            MedInteractionListModel.getInstance().getDrugInterAll().size(),
                            MedInteractionListModel.getInstance().getAllergyInterAll().size(),
                            R.id.ll_pending_med_inter, mOnDrugInterListener);
                });
                ERXUtils.getInstance().getSigBreakdown(getAct(), mMedList, () -> ERXUtils.updateBulkViewFSigBreak(mViewModelList));
            }, 200);
        } else {
            // item views already exist; refresh their strength dropdowns and medication text
            mUiHandler.post(() -> {
                for (AddErxViewsModel model : mViewModelList) {
                    // Free-text medications have no strength dropdown to refresh, so they are
                    // skipped.
                    if (model.mSelectedMed.isFreeTextMed)
                        continue;
                    ERXUtils.handleStrengthDropdown(model);
                    ERXUtils.setMedTextInAutoTv(model);
                }
            });
        }

    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
        // Emptying the static model list on back means the next onViewCreated builds cards again
        // instead of only refreshing them.
        clearLists();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Resets a static ERXUtils flag when this view goes away.
        ERXUtils.isAddFavMed = false;
        super.onDestroyView();
    }

    @Override
    public void showHideKeyboard(boolean isShowing) {
        // Bottom margin is 0 while the keyboard shows and 150 otherwise. mMainView is assigned
        // only in addMedItemViews, so this depends on cards having been built.
        handleKeyboard(isShowing, R.id.bottom_btns);
        mContainerParams.bottomMargin = isShowing ? 0 : 150;
        mMainView.setLayoutParams(mContainerParams);
    }

    /**
     * Wraps every card from mViewList in a vertical LinearLayout inside a new NestedScrollView and
     * appends that to mMainView, then dismisses the progress dialog on the UI thread. Nothing
     * happens when the activity is not valid.
     */
    private void inflateView() {
        if (isValidAct()) {
            NestedScrollView scrollView = new NestedScrollView(getAct());
            LinearLayout linearLayout = new LinearLayout(getAct());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.removeAllViews();
            if (ListUtil.isValidList(mViewList)) {
                for (View view : mViewList)
                    linearLayout.addView(view);
            }
            scrollView.addView(linearLayout);
            mMainView.addView(scrollView);
            mUiHandler.post(ServiceProgressDialog::dismissProgressBar);
        }
    }

    /**
     * Builds one card per medication by inflating the single-medication layout. Each card gets
     * 15/10 px margins and a cyan background, and ERXUtils.getMedItemView wires it into a view
     * model. The index passed is the position in mMedList, so the third medication gets index 2.
     */
    private void addMedItemViews() {
        mMainView = mRootView.findViewById(R.id.ll_container);
        LayoutInflater mInflater = getLayoutInflater();
        // Removes old container views and models before rebuilding, so the models match only the
        // current medications.
        mMainView.removeAllViews();
        if (ListUtil.isValidList(mViewModelList))
            mViewModelList.clear();

        int index = 0;
        for (ERXMedication model : mMedList) {
            LinearLayout mLayout = (LinearLayout) mInflater.inflate(R.layout.fragment_add_erx_medication_new, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(15, 10, 15, 10);
            mLayout.setLayoutParams(layoutParams);
            mLayout.setBackground(ContextCompat.getDrawable(getAct(), R.drawable.bg_order_reorder_card_cyan));
            AddErxViewsModel viewModel = ERXUtils.getMedItemView(getAct(), mLayout, model, mSelectedPatient, mNavDirection, index);
            if (!ListUtil.isValidList(mViewModelList))
                mViewModelList = new ArrayList<>();
            mViewModelList.add(viewModel);
            index++;

            if (!ListUtil.isValidList(mViewList))
                mViewList = new ArrayList<>();
            mViewList.add(mLayout);
        }
    }

    /**
     * Builds {pid, action, meds} from the checked cards only. Each card's params come from
     * ERXUtils.getSingleMedParams, plus its pharmacy object and a resolved pharmacy_id.
     */
    private void performSave(String action) {
        mSaveAction = action;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", getPatPid());
            jsonObject.put("action", action);
            JSONArray medParam = new JSONArray();
            boolean isAnyPharmacyNull = false;
            boolean isAnyItemChecked = false;
            this.mDrugInteractList.clear();
            this.mAllerInteractList.clear();
            for (AddErxViewsModel model : mViewModelList) {
                if (!model.bulkSelectCb.isChecked())
                    continue;
                isAnyItemChecked = true;
                // A null result from ERXUtils.getSingleMedParams marks the whole save as failed.
                // The flag gathered so far is passed in as the second argument.
                JSONObject itemParam = ERXUtils.getSingleMedParams(model, isAnyPharmacyNull);

                if (itemParam != null) {
                    itemParam.put("Pharmacy", model.mSelectedMed.pharmacy);
                    if (model.mSelectedMed.pharmacy instanceof PatientPharmacy) {
                        String pharmacyId = TextUtils.getValidText(((PatientPharmacy) model.mSelectedMed.pharmacy).id);

                        // pharmacy_id falls back from the PatientPharmacy id to its pharmacyId
                        // when the id is empty.
                        if (!TextUtils.isTextValid(pharmacyId))
                            pharmacyId = TextUtils.getValidText(((PatientPharmacy) model.mSelectedMed.pharmacy).pharmacyId);
                        itemParam.put("pharmacy_id", pharmacyId);
                    }
                    medParam.put(itemParam);
                } else {
                    isAnyPharmacyNull = true;
                }

                // Interactions are collected only for the send and print flows.
                // addDupMedParamAndSave then requires an override for them before sending.
                if (!isEqualStr(mSaveAction, "only_add")) {
                    if (ListUtil.isValidList(model.mMedInteractList))
                        this.mDrugInteractList.addAll(model.mMedInteractList);
                    if (ListUtil.isValidList(model.mAllergyInteractList))
                        this.mAllerInteractList.addAll(model.mAllergyInteractList);
                }
            }

            // If any checked card produced null params, the method returns without a request or a
            // toast.
            if (isAnyPharmacyNull)
                return;

            jsonObject.put("meds", medParam);

            // With no checked card, meds is an empty array and only a toast appears. For example,
            // three cards with none checked send nothing.
            if (!isAnyItemChecked)
                showToast("Please select at least one medication to proceed.");
            else {
                jsonObject.put("pid", getPatPid());
                checkFDupAndSave(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean isPrintFlow() {
        return isEqualStr(mSaveAction, "add_and_print");
    }

    private boolean isAddOnlyFlow() {
        return isEqualStr(mSaveAction, "only_add");
    }

    private boolean isAddApproveFlow() {
        return isEqualStr(mSaveAction, "add_and_send");
    }


    /**
     * Add-only requests go straight to the API. Other requests first show the duplicate dialog.
     * Button 3 sets remove_duplicate to 1 and button 2 sets it to 0, and both continue the save.
     * Button 1 does nothing, so no request is sent.
     */
    private void checkFDupAndSave(JSONObject object) {
        if (isAddOnlyFlow())
            callApiToSave(object);
        else {

            DialogUtil.show3BtnConfirmDialogFDupMed(getAct(), "No", "Yes", "Duplicate Medication Alert",
                    ERXMedicationModel.getInstance().getDupMedMsg(), new CustomButtonsDialogCallBack() {
                        @Override
                        public void onBtn3Clicked() {
                            addDupMedParamAndSave(object, 1);
                        }

                        @Override
                        public void onBtn2Clicked() {
                            addDupMedParamAndSave(object, 0);
                        }

                        @Override
                        public void onBtn1Clicked() {
                        }
                    });
        }
    }

    private void callApiToSave(JSONObject object) {
        // CallBack receives this fragment and the name bulkOrderCallback, the public handler for
        // the response model.
        mErxService.orderMultiMeds(object, new CallBack(this, "bulkOrderCallback"), true);
    }

    /**
     * Adds remove_duplicate and sends the request. If the last performSave collected any drug or
     * allergy interactions, MedUtil's bulk override step runs first and triggers the save from its
     * callback.
     */
    private void addDupMedParamAndSave(JSONObject object, int dupVal) {
        try {
            object.put("remove_duplicate", dupVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (ListUtil.isValidList(this.mDrugInteractList) || ListUtil.isValidList(this.mAllerInteractList)) {
            MedUtil.invokeOverrInterFBulk(getAct(), "directBulkOrder", SelfReportedMedModel.getInstance().getDsMedId(),
                    this.mDrugInteractList, this.mAllerInteractList, () -> callApiToSave(object));
        }

        else
            callApiToSave(object);
    }

    /**
     * Stores the reply in BulkMedOrderServiceModel and clears the lists, so the next showing
     * rebuilds cards. If the reply has valid data with an HTML string, the print screen opens;
     * otherwise BulkOrderResponseFragment is pushed.
     */
    public void bulkOrderCallback(Object caller, Object model) {
        BulkMedOrderServiceModel.getInstance().setList((BulkMedOrderServiceModel) model);
        String code = BulkMedOrderServiceModel.getInstance().response.code;
        this.clearLists();
        if (BulkMedOrderServiceModel.getInstance().isValidData() && BulkMedOrderServiceModel.getInstance().isValidHtmlStr())
            invokePrintScreen(BulkMedOrderServiceModel.getInstance().getHtmlStr());
        else
            pushScreen(BulkOrderResponseFragment.newInstance(mNavDirection));
    }


    /**
     * Marks each card still selected for bulk with the server outcome. In the add-only flow, a
     * card gets the error found for its drug in notAddedMedList, or success. In other flows, the
     * ready-for-sign list is checked before the not-sent list, so a drug in both shows the sign
     * button. A drug in neither list shows success.
     */
    private void updateListOnResponse(final ArrayList<String> medMsgList) {
        for (AddErxViewsModel erxViewsModel : mViewModelList) {
            if (!erxViewsModel.isSelectedForBulk)
                continue;
            if (isAddOnlyFlow()) {
                if (BulkMedOrderServiceModel.getInstance().isAnyMedNotAdded()) {
                    String msg = ERXUtils.getErrMsgIfExistInList(erxViewsModel.mSelectedMed.drug, BulkMedOrderServiceModel.getInstance().getMeta().notAddedMedList);
                    updateItemViewOnResponse(erxViewsModel, msg, TextUtils.isTextValid(msg), false);
                } else {
                    updateItemViewOnResponse(erxViewsModel, NONE, false, false);
                }
                continue;
            }
            boolean isMatched = false;
            if (BulkMedOrderServiceModel.getInstance().isReadyForSign()) {
                String msg = ERXUtils.getErrMsgIfExistInList(erxViewsModel.mSelectedMed.drug, BulkMedOrderServiceModel.getInstance().getMeta().epcsReadyFSignList);
                if (TextUtils.isTextValid(msg)) {
                    updateItemViewOnResponse(erxViewsModel, msg, true, true);
                    isMatched = true;
                }
            }
            if (!isMatched && BulkMedOrderServiceModel.getInstance().isAnyMedNotSent()) {
                String msg = ERXUtils.getErrMsgIfExistInList(erxViewsModel.mSelectedMed.drug, BulkMedOrderServiceModel.getInstance().getMeta().notSentMedList);
                if (TextUtils.isTextValid(msg)) {
                    updateItemViewOnResponse(erxViewsModel, msg, true, false);
                    isMatched = true;
                }
            }

            if (!isMatched)
                updateItemViewOnResponse(erxViewsModel, NONE, false, false);
        }
    }

    /**
     * A card turns red when it has a message flagged for highlight, or when it is ready for sign.
     * For example, "X not sent" with highlight true is shown in red text on a red card that stays
     * editable. A success card and a ready-for-sign card are locked instead: extra sections are
     * hidden, inputs are disabled at 0.3 alpha, and isSelectedForBulk is cleared.
     */
    private void updateItemViewOnResponse(AddErxViewsModel model, String displayMsg, boolean isNeedToHighlight, boolean isReadyForSign) {
        if ((TextUtils.isTextValid(displayMsg) && isNeedToHighlight) || isReadyForSign)
            isNeedToHighlight = true;
        else
            isNeedToHighlight = false;

        model.parentView.setBackground(ContextCompat.getDrawable(getAct(), isNeedToHighlight
                ? R.drawable.bg_order_reorder_card_red
                : R.drawable.bg_order_reorder_card_cyan));

        if (!isReadyForSign) {
            model.topErrorTv.setVisibility(View.VISIBLE);
            model.topErrorTv.setText(!isNeedToHighlight ? getSuccessfulMsg() : displayMsg);
            model.topErrorTv.setTextColor(isNeedToHighlight ? ColorUtil.getColor(getAct(), com.zaltero.sdk.R.color.red) : ColorUtil.getColor(getAct(), R.color.cyan_dark));
        } else {
            model.readyFSignBtn.setVisibility(View.VISIBLE);
            // The sign button opens the controlled-substance flow with the EPCS sign-up URL from
            // the stored reply.
            model.readyFSignBtn.setOnClickListener(v -> MedUtil.invokeControlSubstance(getAct(), mNavDirection,
                    BulkMedOrderServiceModel.getInstance().response.meta.epcs_sign_up_url));
        }

        if (!isNeedToHighlight || isReadyForSign) {
            model.parentView.findViewById(R.id.bulk_order_cb).setVisibility(View.GONE);
            model.parentView.findViewById(R.id.tv_pn_show_less).setVisibility(View.GONE);
            model.parentView.findViewById(R.id.tv_pn_show_more).setVisibility(View.GONE);
            model.parentView.findViewById(R.id.ll_allergy_inter).setVisibility(View.GONE);
            model.parentView.findViewById(R.id.ll_pending_med_inter).setVisibility(View.GONE);
            model.parentView.findViewById(R.id.ll_extended).setVisibility(View.GONE);
            model.mSearchMedAutoTv.setEnabled(false);
            model.mSearchMedAutoTv.setAlpha(0.3f);
            model.mMedNameEt.setEnabled(false);
            model.mMedNameEt.setAlpha(0.3f);
            model.mStrengthEt.setEnabled(false);
            model.mStrengthEt.setAlpha(0.3f);
            SpinnerUtil.disableSpinner(getAct(), model.mStrengthSp);
            model.mStrengthSp.setAlpha(0.3f);
            model.isSelectedForBulk = false;
        }
    }

    /**
     * "only_add" gives Added Successfully and "add_and_send" gives Added & Sent. Any other action,
     * including "add_and_print", gives Added & Printed.
     */
    private String getSuccessfulMsg() {
        return isAddOnlyFlow()
                ? ADDED_SUCCESSFULLY
                : isAddApproveFlow() ? ADDED_SENT_SUCCESSFULLY : ADDED_PRINTED_SUCCESSFULLY;
    }

    /**
     * Empties the card views, the view models and the medication list, and removes the container's
     * children. Each step is skipped when its target is empty or null.
     */
    public void clearLists() {
        if (ListUtil.isValidList(mViewList))
            mViewList.clear();
        if (ListUtil.isValidList(mViewModelList))
            mViewModelList.clear();
        if (ListUtil.isValidList(mMedList))
            mMedList.clear();

        if (mMainView != null)
            mMainView.removeAllViews();
    }

    /**
     * Uses the label text itself as the toggle state. "Collapse All" collapses every card and
     * switches the label to "Expand All", and the reverse also holds. Returns early if the header
     * has no arrow image.
     */
    private void handleHeaderClick(int headerId) {
        ImageView showHideImg = mRootView.findViewById(headerId).findViewById(R.id.showHideImg);
        if (showHideImg == null)
            return;

        TextView tv_invoke = mRootView.findViewById(headerId).findViewById(R.id.tv_invoke);
        tv_invoke.setVisibility(View.VISIBLE);
        tv_invoke.setText("Collapse All");
        mAQuery.id(R.id.ll_expand_collapse).clicked(view -> {
            if (isEqualStr(tv_invoke.getText().toString(), "Collapse All")) {
                showHideImg.setImageResource(R.drawable.ic_arrow_back_white);
                expandCollViews(false);
                tv_invoke.setText("Expand All");
            } else {
                showHideImg.setImageResource(R.drawable.ic_arrow_down_white);
                expandCollViews(true);
                tv_invoke.setText("Collapse All");
            }
        });
    }

    /**
     * Posts to the UI handler, then shows or hides each card's extended section through ERXUtils.
     */
    private void expandCollViews(boolean showMore) {
        mUiHandler.post(() -> {
            if (ListUtil.isValidList(mViewModelList)) {
                for (AddErxViewsModel model : mViewModelList) {
                    ERXUtils.showHideTopExtendedLayoutP(model.parentView, showMore);

                }
            }
        });
    }

    /**
     * Shows the vitals block and fills it from mVitalsData. When showLayout is false, the vitals
     * views are hidden instead.
     */
    private void setVitalSection(boolean showLayout) {
        if (showLayout) {
            showView(mAQuery, R.id.ll_vitals_o, R.id.tv_vital_title_o);
            // mVitalsData is built only on the first call. It copies weight and height, when
            // present, from MedicationFormList, or from MedicationOptionModel when the first has
            // no valid measurement. Later calls keep values the user edited.
            if (mVitalsData == null) {
                mVitalsData = new ErxVitalsData();
                if (MedicationFormList.getInstance().isValidMeasurement()) {
                    MedicationFormList.Measurements measurements = MedicationFormList.getInstance().response.data.measurements;
                    mVitalsData = new ErxVitalsData();
                    if (measurements.weight != null) {
                        mVitalsData.weightVal = measurements.weight.value;
                        mVitalsData.weightSubVal = measurements.weight.subValue;
                        mVitalsData.weightDate = measurements.weight.dateTime;
                    }
                    if (measurements.height != null) {
                        mVitalsData.heightVal = measurements.height.value;
                        mVitalsData.heightSubVal = measurements.height.subValue;
                        mVitalsData.heightDate = measurements.height.dateTime;
                    }

                } else if (MedicationOptionModel.getInstance().isValidMeasurement()) {
                    MedicationFormList.Measurements measurements = MedicationOptionModel.getInstance().response.data.measurements;
                    mVitalsData = new ErxVitalsData();
                    if (measurements.weight != null) {
                        mVitalsData.weightVal = measurements.weight.value;
                        mVitalsData.weightSubVal = measurements.weight.subValue;
                        mVitalsData.weightDate = measurements.weight.dateTime;
                    }
                    if (measurements.height != null) {
                        mVitalsData.heightVal = measurements.height.value;
                        mVitalsData.heightSubVal = measurements.height.subValue;
                        mVitalsData.heightDate = measurements.height.dateTime;
                    }

                }


            }
            mAQuery.id(R.id.img_add_vital_o).clicked(view -> {
                AddVitalsDialogFragment dialogFragment = AddVitalsDialogFragment.getInstance(mVitalsData);
                dialogFragment.show(getChildFragmentManager(), AddVitalsDialogFragment.class.getName());
                // Values confirmed in the dialog replace mVitalsData, set mIsNewVital and redraw
                // the vitals row.
                dialogFragment.setDoneListener(data -> {
                    mIsNewVital = true;
                    this.mVitalsData = (ErxVitalsData) data;
                    ERXUtils.updateVitals(getAct(), mAQuery, mVitalsData);
                });
            });
            ERXUtils.updateVitals(getAct(), mAQuery, mVitalsData);
        } else {
            goneView(mAQuery, R.id.ll_vitals_o, R.id.tv_vital_title_o, R.id.tv_vital_sub_title_o);
        }

    }

    /**
     * Returns the first card whose drug name contains medName as a case-sensitive substring; for
     * example, "Amox" matches "Amoxicillin 500 mg". With no match it returns the first card. The
     * list must be non-empty, because get(0) throws on an empty list.
     */
    public static AddErxViewsModel getViewModelFMedName(String medName) {
        AddErxViewsModel viewModel = mViewModelList.get(0);
        for (AddErxViewsModel model : mViewModelList) {
            if (TextUtils.isTextValid(model.mSelectedMed.drug)
                    && model.mSelectedMed.drug.contains(medName))
                return model;

        }
        return viewModel;
    }

    private void invokeAllergyList() {
        // Opens the allergy screen with the "directBulkOrder" source.
        pushScreen(AllergiesParentFragment.newInstance("directBulkOrder"));
    }

    private void invokePrintScreen(final String htmlStr) {
        pushScreen(OpenUrlFragment.newInstanceFHtml(mNavDirection, htmlStr, true));

    }

    /**
     * Clears cached allergies before reloading them. When allergies are valid, the header is shown
     * and the title gets the count, such as "(3)"; otherwise the plain title is used.
     */
    private void loadAllergiesData() {
        AllergyListingModel.getInstance().onClearData();
        AllergiesUtil.getInstance().loadAllergies(getAct(), getPatPid(), false, () -> {

            if (AllergyListingModel.getInstance().isValidAllAllergies()) {
                showView(mAQuery, R.id.h_allergy);
                mAQuery.id(R.id.tv_allergy_title).text(getStr(R.string.patient_allergies) + SPACE + "(" + AllergyListingModel.getInstance().response.data.size() + ")");
            } else
                mAQuery.id(R.id.tv_allergy_title).text(getStr(R.string.patient_allergies));
        });
    }

    /**
     * Returns false whenever isAllCb is false. When it is true, any enabled card not selected for
     * bulk makes the result false; disabled cards are ignored. For example, two selected cards
     * plus one disabled, unselected card give true.
     */
    private boolean isAllSelected(boolean isAllCb) {
        boolean isAllSelected = isAllCb;
        if (isAllSelected && ListUtil.isValidList(mViewModelList)) {
            for (AddErxViewsModel model : mViewModelList) {
                if (model.bulkSelectCb.isEnabled() && !model.isSelectedForBulk) {
                    isAllSelected = false;
                    break;
                }
            }
        }
        return isAllSelected;
    }
}
