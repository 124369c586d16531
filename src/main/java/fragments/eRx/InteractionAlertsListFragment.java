/*
 * Shows the allergy and drug interaction alerts for one medication in an expandable list, built
 * from the InteractionDirectModel and navigation direction given to newInstance. Long-pressing a
 * row opens InteractionDialogFragment for that one interaction, except in the "directBulkOrder"
 * direction. When that dialog reports back, the list is rebuilt from reloaded provider-note
 * clinical data, or the medication list is fetched again and the chosen row is dropped. The
 * "Override All" button opens the same dialog for all interactions at once. On return it sends and
 * approves, opens the print screen or opens the medication detail screen, depending on approveKey.
 * Service responses reach the callbacks through shared singletons such as SendPrescriptionModel
 * and ERXMedicationModel.
 */
package fragments.eRx;

import activities.BaseActivity;
import activities.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.Allergies.models.AllergyInteractions;
import fragments.Allergies.models.AllergyListingModel;
import fragments.BaseFragment;
import fragments.eRx.adapters.AllInteractionListAdapter;
import fragments.eRx.models.ERXMedDetailModel;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.Interaction;
import fragments.eRx.models.InteractionDirectModel;
import fragments.eRx.models.MedicationInteraction;
import fragments.eRx.models.SendPrescriptionModel;
import fragments.encounter.ClinicalDataKey;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.models.EncClinicalModel;

import interfaces.DialogOptionCallBack;
import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.OverrInterGeneralModel;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.InteractSourceEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class InteractionAlertsListFragment extends BaseFragment {
    /**
     * Argument key used by newInstance to store the serialized model and by onCreate to read it
     * back.
     */
    private static final String KEY_INTERACTIONS = "interactions";
    /**
     * Both start as NONE and are replaced from the model in onCreate. mDirection is matched
     * against "allergy key", "drug key" and refill checks.
     */
    private String mDirection = NONE;
    private String mMedTypeKey = NONE;
    private AllInteractionListAdapter mAllInternListAdapter;
    private ArrayList<MedicationInteraction> mDrugInterList;
    private ArrayList<AllergyInteractions> mAllergyInterList;
    private ExpandableListView mExpList;
    private InteractionDirectModel mInteractionModel;
    private ERXService mErxService;
    /**
     * Navigation direction passed to newInstance. It decides button visibility, back navigation
     * and where the screen returns to after a send; it is separate from mDirection, which comes
     * from the model.
     */
    private String mNavigationDirection;
    /**
     * Row index reported by the last single-item dialog. updateMedCallBack removes the entry at
     * this index once the reload succeeds.
     */
    private int mSelectedIndex = 0;
    private ERXMedDetailModel.Prescription mSelectedMed;
    /**
     * Consulted only after Override All in the "directBulkOrder" direction.
     */
    private OnDoneListener mOnOverrideAllListener;
    private Button btnContinue;

    /**
     * Arguments are the only carrier of the data, so the fragment should be created here for
     * onCreate to find its model and direction.
     */
    public static InteractionAlertsListFragment newInstance(
            String direction, InteractionDirectModel data) {
        InteractionAlertsListFragment frag = new InteractionAlertsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_INTERACTIONS, data);
        args.putString("direction_key", direction);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mErxService = new ERXService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (isValidArgs()) {
            mInteractionModel = (InteractionDirectModel) getSerialize(KEY_INTERACTIONS);
            mNavigationDirection = getArgStr("direction_key");
        }

        // With no model, the list fields stay null and the direction keys stay NONE, so
        // setAlertsAdapter builds no groups.
        if (isValidInterModel()) {
            mDirection = mInteractionModel.direction;
            mMedTypeKey = mInteractionModel.key;
            mAllergyInterList = mInteractionModel.allergyInteractions;
            mDrugInterList = mInteractionModel.interactions;
            mSelectedMed = mInteractionModel.medication;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.all_interactions_layout_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mExpList = mAQuery.id(R.id.exp_interaction).getExpandableListView();
        Util.setListViewEmptyViewText(mAQuery, NONE);

        Button cancelBtn = mAQuery.id(R.id.btnCancel).getButton();
        goneView(mAQuery, R.id.btnCancel);
        btnContinue = mAQuery.id(R.id.btnSave).getButton();
        // Rx-change and add-eRx flows never show the button. The text change below does not make
        // it visible again, so it shows only when neither flow applies and approveKey has text.
        if (ERXUtils.isFromRxChange(mNavigationDirection) || ERXUtils.isFromAddErx(mNavigationDirection)) {
            btnContinue.setVisibility(View.GONE);
        }
        if (isValidInterModel() && TextUtils.isTextValid(mInteractionModel.approveKey)) {
            btnContinue.setText("Override All");
        } else {
            goneView(mAQuery, R.id.btnSave);
        }

        setAlertsAdapter();

        btnContinue.setOnClickListener(v -> {
            // A refill direction from the model makes the button do nothing.
            if (ERXUtils.isFromRefill(mDirection)) {
                return;
            }
            // Opens the dialog with both complete lists, type 0 and source "Direction Override",
            // using index -1 rather than a row position.
            InteractionDialogFragment f1 = InteractionDialogFragment.getInstance(mDrugInterList, mAllergyInterList, 0
                    , "Direction Override", mMedTypeKey, -1);
            f1.show(getChildFragmentManager(), Constants.TAG.INTERACT_DIALOG);
            f1.setDialogCancelListener(index -> {
                // Bulk order finishes here: only when the last override response code is valid and
                // a listener was registered does it pop back and notify the caller. Otherwise it
                // falls through to the approve routing below.
                if (isEqualStr(mNavigationDirection, "directBulkOrder")
                        && ServiceUtil.isValidCode(OverrInterGeneralModel.getInstance().response.code)
                        && mOnOverrideAllListener != null) {
                    popupBack();
                    mOnOverrideAllListener.performDone();
                    return;
                }
                // Both medId and the patient pid must be valid; if either is missing, closing the
                // dialog does nothing further.
                if (isValidInterModel() && TextUtils.isValidValues(mInteractionModel.medId, mSelectedPatient.pid)) {
                    if (isApproveSend()) {
                        mErxService.sendAndApproveMedication(mSelectedPatient.pid, mInteractionModel.medId, NONE, NONE,
                                mInteractionModel.medDesc, mInteractionModel.medRcopiaId,
                                new CallBack(this, "sendApproveCallBack"), true);
                    } else if (isApprovePrint()) {
                        MedUtil.openMedForPrint("approveAndPrint", getAct(), mSelectedPatient.pid,
                                mInteractionModel.medId);
                    } else {
                        // Cleared first so the pushed details screen loads fresh data instead of
                        // showing the previous medication.
                        ERXMedDetailModel.getInstance().onClearData();
                        pushScreen(ERXMedicationDetailsFragment.newInstance(mNavigationDirection, null,
                                mInteractionModel.medId, false));
                    }
                }
            });
        });

        cancelBtn.setOnClickListener(v -> {
            // After a send that left an error message, cancelling from the patient-pager flow
            // returns all the way to the pager instead of one step.
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg()) && PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
            } else {
                popupBack();
            }
        });
        handleSource();
    }

    /**
     * Listener for single-item dialogs; v is the row index passed back. Work is posted to the UI
     * handler because the dialog may call back from outside the UI thread's current frame.
     */
    private final DialogOptionCallBack mInteractionBackListener = v -> {
        mUiHandler.post(() -> {
            if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                // In the provider-note flow, encounter medication data is reloaded. The approve
                // flag is then set and the list is rebuilt from EncClinicalModel, or the screen
                // pops back when no interactions of that kind remain.
                EncounterUtil.getInstance().loadEncClinicalData(getAct(), getPatPid()
                        , ClinicalDataKey.MED, EncounterUtil.encounterId, true, () -> {
                    ERXUtils.isPerformedApprove = true;
                    mUiHandler.post(() -> {
                        if (isFromAllergies()) {
                            if (EncClinicalModel.getInstance().isValidAllergyData()) {
                                mAllergyInterList = EncClinicalModel.getInstance().erxMedData.allergyInteractions;
                                setAlertsAdapter();
                            } else {
                                popupBack();
                            }
                        } else {
                            // MedUtil.getIndexByType maps the medication type key to the
                            // interaction list to read from EncClinicalModel.
                            List<MedicationInteraction> list = EncClinicalModel.getInteractionsList(MedUtil.getIndexByType(mMedTypeKey));
                            if (ListUtil.isValidList(list)) {
                                mDrugInterList = (ArrayList<MedicationInteraction>) list;
                                setAlertsAdapter();
                            } else {
                                popupBack();
                            }
                        }
                    });
                });
            } else {
                // Outside provider notes, the index is remembered and the medication list is
                // reloaded; updateMedCallBack then removes that row.
                mSelectedIndex = v;
                loadMedications();
            }
        });
    };

    /**
     * Picks the source message from the singleton matching the model's source enum: allergy
     * listing, eRx medication or provider note. The message is rendered as HTML on a light blue
     * background only when it has text; otherwise the view keeps its layout state.
     */
    private void handleSource() {
        String msgSource = "";
        if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.ALLERGY)) {
            msgSource = AllergyListingModel.getInstance().getSourceMsg();
        } else if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.ERX)) {
            msgSource = ERXMedicationModel.getInstance().getSourceMsg();
        } else if (mInteractionModel.mSourceEnum.equals(InteractSourceEnum.PRO_NOTE)) {
            msgSource = EncClinicalModel.getInstance().getSourceMsg();
        }
        if (TextUtils.isTextValid(msgSource)) {
            mAQuery.id(R.id.interaction_source_tv).
                    background(R.color.blue_light)
                    .textColor(com.zaltero.sdk.R.color.black)
                    .visible()
                    .text(TextUtils.fromHtml(msgSource));
        }
    }


    /**
     * approveKey is compared case-insensitively. "approveAndSend" selects the send route,
     * "approveAndPrint" selects the print route, and any other value leads to the details screen.
     */
    private boolean isApproveSend() {
        return isValidInterModel() && mInteractionModel.approveKey.equalsIgnoreCase("approveAndSend");
    }

    private boolean isApprovePrint() {
        return isValidInterModel() && mInteractionModel.approveKey.equalsIgnoreCase("approveAndPrint");
    }


    private boolean isValidInterModel() {
        return mInteractionModel != null;
    }

    private boolean isValidMed() {
        return mSelectedMed != null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!ERXUtils.isFromRxChange(mNavigationDirection)) {
            setTitleBarBelowText("Interaction Alert");
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Target named in the CallBack given to sendAndApproveMedication. It copies the response into
     * SendPrescriptionModel and routes on the code. A valid code refreshes refill counts for
     * refills, then either shows an error toast or hands an EPCS sign-up URL to
     * invokeControlSubstance and stops. Drug alerts then pop back to the import-med or
     * patient-pager screen. Error code 3 opens the agreement popup. Any other code shows an HTML
     * error dialog and returns early. Only the valid-code and code-3 paths reach the final message
     * toast.
     */
    public void sendApproveCallBack(Object tag, Object obj) {
        SendPrescriptionModel.getInstance().setList((SendPrescriptionModel) obj);
        if (ServiceUtil.isValidCode(SendPrescriptionModel.getInstance().response.code)) {
            if (ERXUtils.isFromRefill(mNavigationDirection)) {
                PusherUtil.performRefillCountService(getAct());
            }
            if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().getErrorMsg())) {
                showLongToast(SendPrescriptionModel.getInstance().getErrorMsg());
            } else if (SendPrescriptionModel.getInstance().isValidMeta()
                    && TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl)) {
                MedUtil.invokeControlSubstance(getAct(), mNavigationDirection, SendPrescriptionModel.getInstance().response.meta.epcsSignupUrl);
                return;
            }
            if (isFromDrug()) {
                if (EncounterUtil.isFromProviderNote(mNavigationDirection)) {
                    ERXUtils.isPerformedApprove = true;
                    Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_IMPORT_MED);
                } else {
                    Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
                }
            }
        } else if (ServiceUtil.isErrorCode3(SendPrescriptionModel.getInstance().response.code)) {
            ERXUtils.getInstance().invokeAgreementPopup(getAct(), "approve from interction");
        } else {
            DialogUtil.showHtmlInfoDialog(MainActivity.sMainInstance, "Error", SendPrescriptionModel.getInstance().response.message);
            return;
        }
        if (TextUtils.isTextValid(SendPrescriptionModel.getInstance().response.message)) {
            showLongToast(SendPrescriptionModel.getInstance().response.message);
        }
    }

    /**
     * Matches the model direction, not the navigation direction, ignoring case.
     */
    private boolean isFromAllergies() {
        return TextUtils.isValidValues(mDirection) && mDirection.equalsIgnoreCase("allergy key");
    }

    private boolean isFromDrug() {
        return TextUtils.isValidValues(mDirection) && mDirection.equalsIgnoreCase("drug key");
    }

    private boolean isValidAllergyList() {
        return ListUtil.isValidList(mAllergyInterList);
    }

    private boolean isValidDrugList() {
        return ListUtil.isValidList(mDrugInterList);
    }


    /**
     * Rebuilds a new adapter on every call. Header strings double as map keys, and the allergy
     * group always comes before the drug group. Example: 2 allergy and 0 drug interactions give
     * one group, "Allergy Interaction", hide Save and expand only group 0. With both lists
     * non-empty, two groups are made and both are expanded.
     */
    private void setAlertsAdapter() {
        if (isValidAct()) {
            // With only allergy alerts there is nothing for Override All to act on in the drug
            // list, so Save is hidden.
            if (ListUtil.isValidList(mAllergyInterList) && !ListUtil.isValidList(mDrugInterList)) {
                goneView(mAQuery, R.id.btnSave);
            }
            List<String> mHeadList = new ArrayList<String>();
            HashMap<String, List<Object>> mDataSetGrp = new HashMap<String, List<Object>>();
            List<Object> mInternList;
            if (isValidAllergyList()) {
                mHeadList.add("Allergy Interaction");
                mInternList = new ArrayList<Object>();
                mInternList.addAll(mAllergyInterList);
                mDataSetGrp.put("Allergy Interaction", mInternList);
            }
            if (isValidDrugList()) {
                mHeadList.add("Drug Interaction");
                mInternList = new ArrayList<Object>();
                mInternList.addAll(mDrugInterList);
                mDataSetGrp.put("Drug Interaction", mInternList);
            }
            mAllInternListAdapter = new AllInteractionListAdapter(getAct(), mHeadList, mDataSetGrp, mNavigationDirection);
            // Bulk orders get no long-press handling, so rows there cannot be removed or
            // overridden one by one.
            if (!isEqualStr(mNavigationDirection, "directBulkOrder")) {
                mAllInternListAdapter.setInterrLongClkLstner((v, i) -> {
                    if (v instanceof MedicationInteraction) {
                        showDialogForDrug((MedicationInteraction) v, i);
                    } else if (v instanceof AllergyInteractions) {
                        showDialogForAllergy((AllergyInteractions) v, i);
                    }
                });
            }
            mExpList.setAdapter(mAllInternListAdapter);
            mExpList.setGroupIndicator(null);
            mExpList.expandGroup(0);
            if (mDataSetGrp.size() > 1) {
                mExpList.expandGroup(1);
            }
        }
        if (ERXMedicationModel.getInstance().isDataValid()) {
            Interaction mData = ERXMedicationModel.getInstance().response.data.interactions;
        }
    }

    /**
     * "Remove Medication" is always offered, and "Override Alert" is added only when the ACL
     * allows overrides. The chosen option maps to source "Direction Remove" or "Direction
     * Override", and the dialog opens for this single drug interaction with type 0 and the current
     * medication type key.
     */
    private void showDialogForDrug(MedicationInteraction v, int i) {
        String msg = "";
        ArrayList<String> sourceList = new ArrayList<String>();
        sourceList.add("Remove Medication");
        if (GlobalACLModel.getInstance().isOverrideAlerts()) {
            sourceList.add("Override Alert");
        }
        if (sourceList.size() == 0) {
            return;
        }
        DialogUtil.showOptionDialog(getActivity(), msg, ListUtil.getArrayFromList(sourceList), position -> {
            String source = "Direction Override";
            if (sourceList.get(position).equalsIgnoreCase("Remove Medication")) {
                source = "Direction Remove";
            }
            invokeInteractDialog(v, null, 0, source, mMedTypeKey, i);
        });
    }

    /**
     * Wraps the given item in a one-element list and passes null for the other kind. Callers use
     * type 0 for drug and 1 for allergy. The back listener handles the refresh after the dialog
     * closes.
     */
    private void invokeInteractDialog(MedicationInteraction v, AllergyInteractions v1, int type, String source, String medTypeKey, int index) {
        InteractionDialogFragment d = InteractionDialogFragment.getInstance(v != null ? new ArrayList(List.of(v)) :
                        null, v1 != null ? new ArrayList(List.of(v1)) : null, type
                , source, medTypeKey, index);
        d.show(getChildFragmentManager(), Constants.TAG.INTERACT_DIALOG);
        d.setDialogCancelListener(mInteractionBackListener);
    }

    /**
     * The progress bar appears only while the activity is valid. The service call is posted 100 ms
     * later with a CallBack that targets updateMedCallBack.
     */
    private void loadMedications() {
        if (isValidAct()) {
            ServiceProgressDialog.showProgressBar(getAct(), "Updating Interaction");
        }
        mUiHandler.postDelayed(() -> {
            mErxService.getMedicationList(getPatPid(), NONE, new CallBack(InteractionAlertsListFragment
                    .this, "updateMedCallBack"), false);
        }, 100);
    }

    /**
     * On response code "0", the entry at mSelectedIndex is removed from the drug list if the index
     * fits it, otherwise from the allergy list if it fits that one. The screen then pops back and
     * the adapter is notified. Example: with 1 drug and 3 allergy alerts and index 2, the drug
     * list is skipped and allergy row 2 is removed.
     */
    public void updateMedCallBack(Object tag, Object obj) {
        ERXMedicationModel.getInstance().setList((ERXMedicationModel) obj);
        if (ERXMedicationModel.getInstance().response.code.equalsIgnoreCase("0")) {
            if (mAllInternListAdapter != null) {
                if (ListUtil.isValidList(mDrugInterList) && (mSelectedIndex < mDrugInterList.size())) {
                    mDrugInterList.remove(mSelectedIndex);
                } else if (ListUtil.isValidList(mAllergyInterList) && (mSelectedIndex < mAllergyInterList.size())) {
                    mAllergyInterList.remove(mSelectedIndex);
                }
                popupBack();
                mAllInternListAdapter.notifyDataSetChanged();
                mAllInternListAdapter.notifyDataSetInvalidated();
                mExpList.invalidateViews();
            }
            ServiceProgressDialog.dismissProgressBar();
        }
    }

    /**
     * Only "Override Alert" can be offered, and only when the clinical ACL has overrideAlerts set
     * to 1. With no options no dialog appears. Choosing it opens the dialog with type 1 and an
     * empty medication type key.
     */
    private void showDialogForAllergy(AllergyInteractions v, int i) {
        ArrayList<String> sourceList = new ArrayList<String>();
        if (GlobalACLModel.getInstance().getClinical() != null && GlobalACLModel.getInstance().getClinical().overrideAlerts == 1)
            sourceList.add("Override Alert");
        if (ListUtil.isValidList(sourceList)) {
            DialogUtil.showOptionDialog(getActivity(), "", ListUtil.getArrayFromList(sourceList), position -> {
                String source = "";
                if (sourceList.get(position).equalsIgnoreCase("Remove Medication")) {
                    source = "Direction Remove";
                } else if (sourceList.get(position).equalsIgnoreCase("Override Alert")) {
                    source = "Direction Override";
                    invokeInteractDialog(null, v, 1, source, NONE, i);
                }
            });
        }
    }

    private void updateView() {
        goneView(mAQuery, R.id.ll_allergy_inter);
        goneView(mAQuery, R.id.ll_drug_inter);
    }

    /**
     * Flat list adapter for drug interactions that reuses row views through a view holder. As an
     * inner class it reads the fragment's patient and navigation direction and calls
     * showDialogForDrug.
     */
    public class DrugInterAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<MedicationInteraction> dataList = new ArrayList<MedicationInteraction>();

        /**
         * Keeps a reference to the caller's list rather than a copy, so changes to that list show
         * up at the next refresh.
         */
        DrugInterAdapter(Context c, ArrayList<MedicationInteraction> list) {
            this.mContext = c;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public MedicationInteraction getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View v = convertView;

            // Inflates and looks up the child views only when no recycled row is given; later
            // calls read the holder back from the tag.
            if (v == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout.pending_alert_item, null);
                holder.tvAlertData = (TextView) v.findViewById(R.id.tvAlertData);
                holder.severityTv = (TextView) v.findViewById(R.id.tv_severity);
                holder.typeTv = (TextView) v.findViewById(R.id.tv_type);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            MedicationInteraction n = getItem(position);
            String alertData = "";
            if (n.severityDescription != null && !n.severityDescription.isEmpty()) {
                alertData = n.severityDescription;
                // severityDescription is split on spaces. The first word is the severity level,
                // and words two and three form the type with Constants.COLON removed. Example:
                // "Major Drug Interaction" gives severity "Major" and type "Drug Interaction".
                String severityLevel = alertData.split(" ")[0];
                int backgroundId = getSeverityBg(severityLevel);
                holder.severityTv.setText(severityLevel);
                holder.severityTv.setTextColor(Color.WHITE);
                holder.severityTv.setBackgroundResource(backgroundId);
                String alertType = alertData.split(" ")[1] + " " + alertData.split(" ")[2];
                alertType = alertType.replace(Constants.COLON, NONE);
                holder.typeTv.setText(alertType);
            }

            // The row text is then replaced by the drug names. Example: drug1 "A" and drug2 "B"
            // give "A and B". If drug1 is empty, drug2 is appended to the severity text instead.
            if (n.drug1Name != null && !n.drug1Name.isEmpty()) {
                alertData = n.drug1Name;
            }
            if (n.drug2Name != null && !n.drug2Name.isEmpty()) {
                alertData = alertData + " and " + n.drug2Name;
            }
            alertData = alertData.replace(Constants.COLON, NONE);
            holder.tvAlertData.setText(alertData);
            v.setOnClickListener(v12 -> {
                BaseActivity.replaceFragmentByTag(getActivity(),
                        InteractionDetailFragment.newInstance(mSelectedPatient,
                                n));
            });
            // Returns false, so the long press is not reported as consumed. In add-eRx flows it
            // shows no dialog.
            v.setOnLongClickListener(v1 -> {
                if (!ERXUtils.isFromAddErx(mNavigationDirection)) {
                    showDialogForDrug(n, position);
                }
                return false;
            });
            return v;
        }

        /**
         * Matches case-insensitively. Any other level returns 0, which gives the row no background
         * resource.
         */
        private int getSeverityBg(String severity) {
            if (severity.equalsIgnoreCase("Major")) {
                return R.drawable.high_bg;
            } else if (severity.equalsIgnoreCase("Moderate")) {
                return R.drawable.medium_bg;
            } else if (severity.equalsIgnoreCase("Minor")) {
                return R.drawable.low_bg;
            }
            return 0;
        }

        private class ViewHolder {
            TextView severityTv;
            TextView typeTv;
            TextView tvAlertData;
        }
    }

    /**
     * Registered by the caller that opens this screen. It is only called after Override All in the
     * "directBulkOrder" direction.
     */
    public void setOnOverrideAllListener(OnDoneListener l) {
        this.mOnOverrideAllListener = l;
    }

    /**
     * From the patient-pager flow, back returns straight to the pager fragment instead of the
     * previous screen.
     */
    @Override
    public void onCustomBackPress() {
        if (PatientUtil.isDirectionPatientPager(mNavigationDirection)) {
            Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
        } else {
            super.onCustomBackPress();
        }
    }
}
