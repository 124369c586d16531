/*
 * Shows a patient's prescription history as a list and lets the user sort it, open an entry's
 * details or start adding a listed drug as a new medication. Tapping tvViewHistory calls
 * getMedicationHistory, which draws any cached data from the shared ERXHistoryModel instance and
 * then requests fresh history through ERXService. getHistoryCallBack stores the reply, sorts it,
 * builds mMedicationSection and hands its items to HistoryListAdapter through setHistoryAdapter. A
 * reply with a non-zero code or an unsigned-consent flag puts the consent message and sign button
 * in place of the history link. The static ERXUtils.showHistory flag, set before leaving to add a
 * medication, makes the next onViewCreated redraw the cached history without a request.
 */
package fragments.eRx;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.AWV.ConsentUtil;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.Interventions.education.RecommendedFragment;
import fragments.eRx.models.ERXHistoryModel;
import fragments.eRx.models.ERXMedication;
import fragments.eRx.models.ERXMedicationModel;
import fragments.eRx.models.ERXSection;
import fragments.eRx.models.RxCuiPrescriptionModel;
import fragments.eRx.models.Strength;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.NavigationDirections;
import util.utilities.SortUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.SortTypeEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class MedicationHistoryFragment extends BaseFragment {

    /**
     * Sorted section whose childItemData feeds the adapter; it is only built in getHistoryCallBack
     * and is nulled in onDestroyView, so a fresh view has no section until a reply arrives.
     */
    private ERXSection mMedicationSection;
    private TextView tvViewHistory;
    private AQuery mAQuery;
    private ListView mHistoryListView;

    /**
     * Created in onViewCreated and nulled in onDestroyView; getPrescriptionHistoryAPI checks it
     * for null, so no request is sent once the view is gone.
     */
    private ERXService erxService;

    private TextView tvConsentError;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Filled from the "direction_key" argument in onCreate; it stays empty when the fragment is
     * built without arguments.
     */
    private String mNavigationDirection = "";
    /**
     * Option text that the long-press dialog both shows and compares against, so the label and the
     * check must stay the same string.
     */
    public static final String ADD_MEDICATION = "Add Medication";

    /**
     * Builds the fragment with the direction key stored under "direction_key", the same key
     * onCreate reads back.
     */
    public static MedicationHistoryFragment newInstance(String directionKey) {
        MedicationHistoryFragment fragment = new MedicationHistoryFragment();
        Bundle args = new Bundle();
        args.putString("direction_key", directionKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected patient is captured once here; its pid is used by every history request and
        // by the enrollment metadata load.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) {
            mNavigationDirection = getArguments().getString("direction_key");
        }
        // Resets the shared consent model and the stored eRx search state each time the fragment
        // is created, before any history or consent data is loaded.
        PlanConsentDataModel.getInstance().onClearData();
        ERXUtils.clearERXSearchMedication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_medication_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        // The list gets its empty view through AQuery, and that view first shows NONE until a
        // reply either fills the list or sets the "No Medication history found." text.
        mHistoryListView = Util.getListViewWithEmptyView(mAQuery);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        erxService = new ERXService(getActivity());
        tvConsentError = mAQuery.id(R.id.tvConsentError).getTextView();
        tvViewHistory = mAQuery.id(R.id.tvViewHistory).getTextView();
        // Loading is started only by this tap; opening the screen sends no request on its own.
        tvViewHistory.setOnClickListener(v -> getMedicationHistory());

        // The flag is set just before the add-medication flow is opened from a row, so coming back
        // redraws the cached history once; clearing it first keeps later view creations from
        // redrawing it again.
        if (ERXUtils.showHistory) {
            ERXUtils.showHistory = false;
            if (ERXHistoryModel.getInstance().isValidData()) {
                setHistoryAdapter();
            }
        }
        // The sign button starts the consent flow with the history direction; it is only made
        // visible by getHistoryCallBack when the reply says consent is unsigned.
        mAQuery.id(R.id.btnSignConsent).
                clicked(v -> ConsentUtil.invokeConsent(getAct(), NavigationDirections.CONSENT_FROM_HISTORY, false));
    }

    /**
     * Cached history is shown at once and then refreshed silently. For example, with valid cached
     * data the adapter is drawn and the request runs with showProgress false; with no cached data
     * the list stays as is and the request shows progress.
     */
    private void getMedicationHistory() {
        boolean showProgress = true;
        if (ERXHistoryModel.getInstance().isValidData()) {
            showProgress = false;
            setHistoryAdapter();
        }
        getPrescriptionHistoryAPI(showProgress);
    }

    private void getPrescriptionHistoryAPI(boolean showProgress) {
        if (erxService != null) {
            // getHistoryCallBack is passed by name as a string, so renaming that public method
            // must be matched here.
            erxService.getPrescriptionHistory(mSelectedPatient.pid, new CallBack(this,
                    "getHistoryCallBack"), showProgress);
        }
    }

    /**
     * Handles the history reply: it copies the result into the shared model, then chooses between
     * drawing the list, showing the empty text and showing the error message, and finally checks
     * the consent flag in meta.
     */
    public void getHistoryCallBack(Object caller, Object object) {
        ERXHistoryModel.getInstance().setList((ERXHistoryModel) object);
        // Concatenating with an empty string turns any value, null included, into text, so a null
        // code reads "null" and goes to the error branch while a code of 0 reads "0" and succeeds.
        String code = "" + ERXHistoryModel.getInstance().response.code;
        String message = "" + ERXHistoryModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
            if (ERXHistoryModel.getInstance().isValidData()) {
                // Sorting runs on the shared model before the section is built, so the rows come
                // out in the stored sort order.
                SortUtil.getInstance().setMedicationSorting(ERXHistoryModel.getInstance());
                // The section takes the history rows plus a count taken from the size of the
                // current medication model's inactive list.
                mMedicationSection = ERXUtils.getSectionData("History",
                        ERXHistoryModel.getInstance().response.data.rxDataList,
                        ListUtil.getListSize(ERXMedicationModel.getInstance().response.data.inactiveMedication),
                        false);
                setHistoryAdapter();
            } else {
                Util.setListViewEmptyViewText(mAQuery, "No Medication history found.");
            }
        } else {
            // On an error code the history link is hidden and the server message takes its place.
            tvViewHistory.setVisibility(View.GONE);
            tvConsentError.setVisibility(View.VISIBLE);
            tvConsentError.setText(message);
        }

        // Runs after either branch above; when consentSigned is "0" the message text is set again,
        // the sign button is shown and enrollment metadata for the consent flow is loaded. The
        // error text keeps the visibility chosen above.
        if (ERXHistoryModel.getInstance().isValidMeta()) {
            if (ERXHistoryModel.getInstance().response.meta.consentSigned.equalsIgnoreCase("0")) {
                tvConsentError.setText(message);
                mAQuery.id(R.id.btnSignConsent).visible();
                loadEnrollmentMetaData();
            }
        }
    }

    /**
     * Draws the header, wires sorting, hides the history link and consent error, and binds the
     * adapter. Before any reply in this view mMedicationSection is null, so only the header
     * changes and the list keeps what it had.
     */
    private void setHistoryAdapter() {
        final View header = mAQuery.id(R.id.medicationHeader).visible().getView();
        ((TextView) header.findViewById(R.id.tvTitle)).
                setText("History (" + ListUtil.getListSize(ERXHistoryModel.getInstance().response.data.rxDataList) + ")");
        ImageView sortImage = (ImageView) header.findViewById(R.id.ivSorting);
        showViews(sortImage);
        // A new click listener replaces the old one on each call, so calling this method again
        // does not stack listeners.
        sortImage.setOnClickListener(v -> DialogUtil.showSingleChoiceDialog(getAct(), "Sort By",
                SortUtil.getInstance().getOptionsArray(),
                SortUtil.getInstance().getSelectedSortBy(SortUtil.getInstance().getOptionList(),
                        "History", SortTypeEnum.MED),
                which -> {
                    // The chosen option is looked up by the dialog index, saved as the "History"
                    // medication sort, applied to mMedicationSection in place and stored as a
                    // preference, after which the adapter is rebuilt from the re-sorted section.
                    SortUtil.getInstance().setSortingByType((String) SortUtil.getInstance().getOptionList().get(
                            which), "History", SortTypeEnum.MED);
                    SortUtil.getInstance().sortByType(mMedicationSection);
                    SortUtil.getInstance().saveSortingPref(getAct(), "medication");
                    setHistoryAdapter();
                }));

        tvViewHistory.setVisibility(View.GONE);
        tvConsentError.setVisibility(View.GONE);
        String warningMessage = "";
        // A null warning leaves the empty string, which the adapter shows in its add-medication
        // warning dialog.
        if (ERXHistoryModel.getInstance().response.data.medWarningMsg != null) {
            warningMessage = ERXHistoryModel.getInstance().response.data.medWarningMsg;
        }
        if (mMedicationSection != null && ListUtil.isValidList(mMedicationSection.childItemData)) {
            // The raw ArrayList cast lets the section's child items be passed as history rows; the
            // adapter reads each entry as ERXHistoryModel.RxData.
            HistoryListAdapter listAdapter = new HistoryListAdapter(getActivity(),
                    (ArrayList) mMedicationSection.childItemData, warningMessage);
            mHistoryListView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the shared consent model before loading the e-prescription history enrollment
     * metadata; once loaded, the callback copies it into the consent model through
     * setConsentModel.
     */
    private void loadEnrollmentMetaData() {
        PlanConsentDataModel.getInstance().onClearData();
        EnrollmentUtil.getInstance().loadEnrollmentMeta(false, "", getActivity(),
                mSelectedPatient.pid, "eprescription_history", () ->
                        EnrollmentUtil.getInstance().setConsentModel(), false);
    }

    @Override
    public void onDestroyView() {
        // Drops view references and listeners so the list, the AQuery wrapper and the service do
        // not outlive the view; the adapter is detached before the list reference is cleared.
        try {
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
            if (mHistoryListView != null) {
                mHistoryListView.setAdapter(null);
                mHistoryListView = null;
            }
            mAQuery.id(R.id.btnSignConsent).clicked(null);
            mAQuery = null;
            tvViewHistory = null;
            tvConsentError = null;
            mMedicationSection = null;
            erxService = null;
        } catch (Exception e) {
        }
        super.onDestroyView();
    }


    /**
     * Binds each history row to a recycled row view and builds the long-press menu for that row;
     * it closes over warningMessage from the reply.
     */
    private class HistoryListAdapter extends BaseAdapter {

        /**
         * Second long-press option; it is always offered, unlike ADD_MEDICATION.
         */
        public static final String VIEW_DETAILS = "View Details";
        Context context;
        LayoutInflater mInflater;
        ArrayList<ERXHistoryModel.RxData> mData;
        String warningMessage;

        public HistoryListAdapter(Context context, ArrayList<ERXHistoryModel.RxData> data,
                                  String warningMessage) {
            super();
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mData = data;
            this.warningMessage = warningMessage;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public ERXHistoryModel.RxData getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is re-sorted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            HistoryHolder holder;
            // Row views are inflated once and their child views cached in a HistoryHolder tag;
            // recycled rows reuse the holder, so every field below must be set or hidden for each
            // item.
            if (convertView == null) {
                holder = new HistoryHolder();
                convertView = mInflater.inflate(R.layout.erx_history_list_item, null);
                holder.tvDisplayName = convertView.findViewById(R.id.tvDisplayName);
                holder.substitutionTv = convertView.findViewById(R.id.tv_substitution);
                holder.strengthTv = convertView.findViewById(R.id.tv_strength);
                holder.tvLastRefilledDate = convertView.findViewById(R.id.tvRefilledDate);
                holder.tvDispense = convertView.findViewById(R.id.tvDispense);
                holder.tvDataSource = convertView.findViewById(R.id.tv_data_source);
                holder.tvSupply = convertView.findViewById(R.id.tvSupply);
                holder.tvRefills = convertView.findViewById(R.id.tvRefills);
                holder.educationImg = convertView.findViewById(R.id.img_education);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }

            final ERXHistoryModel.RxData item = getItem(position);

            if (item != null) {

                // Drug, substitution, dispense, source, strength and refills all depend on
                // rxSigHist; when it is null those views keep what a recycled row last showed.
                if (item.rxSigHist != null) {

                    goneView(mAQuery, R.id.img_education);

                    // The education icon is offered only when a drug with a valid rxNormId exists,
                    // and it opens recommended content for that id.
                    if (item.rxSigHist.drug != null && TextUtils.isTextValid(item.rxSigHist.drug.rxNormId)) {
                        showView(mAQuery, R.id.img_education);
                        holder.educationImg.setOnClickListener(v -> pushScreen(RecommendedFragment.newInstance("directionMedication",
                                item.rxSigHist.drug.rxNormId)));
                    }

                    if (item.rxSigHist.drug != null) {
                        // The name joins the drug description with the value MedUtil derives from
                        // legendStatus, and the row number is position plus one, so the first row
                        // reads "1. " followed by the name.
                        String drugName = TextUtils.getValidText(item.rxSigHist.drug.drugDesc) + SPACE +
                                MedUtil.getOtcValue(item.rxSigHist.drug.legendStatus);
                        holder.tvDisplayName.setText((position + 1) + ". " + drugName);
                    }
                    if (item.rxSigHist.isSubsPermit != null) {
                        holder.substitutionTv.setVisibility(View.VISIBLE);
                        holder.substitutionTv.setText(TextUtils.getDifferentFontText("Substitution: ",
                                ERXUtils.getSubsAllowNotAllow(item.rxSigHist.isSubsPermit)));
                    }

                    // Dispense shows when the quantity, the unit or both are present; a missing
                    // part is filled by getValidText.
                    if (TextUtils.isAnyValidValues(item.rxSigHist.recivQuantity, item.rxSigHist.recivQuantityUnit)) {
                        holder.tvDispense.setVisibility(View.VISIBLE);
                        holder.tvDispense.setText(TextUtils.getDifferentFontText("Dispense: ", TextUtils.getValidText(item.rxSigHist.recivQuantity) + " " +
                                TextUtils.getValidText(item.rxSigHist.recivQuantityUnit)));
                    } else {
                        holder.tvDispense.setVisibility(View.GONE);
                    }
                    TextUtils.setLabelText(holder.tvDataSource, "Data Source: ", item.dataSource);

                    // Strength is hidden first and shown only for valid text, so a recycled row
                    // never keeps an earlier drug's strength.
                    holder.strengthTv.setVisibility(View.GONE);
                    if (item.rxSigHist.drug != null && TextUtils.isTextValid(item.rxSigHist.drug.strength)) {
                        holder.strengthTv.setVisibility(View.VISIBLE);
                        holder.strengthTv.setText(TextUtils.getDifferentFontText("Strength: ", item.rxSigHist.drug.strength));
                    }

                    if (TextUtils.isTextValid(item.rxSigHist.refills)) {
                        holder.tvRefills.setVisibility(View.VISIBLE);
                        holder.tvRefills.setText(TextUtils.getDifferentFontText("Refills: ", TextUtils.getValidText(item.rxSigHist.refills)));
                    } else {
                        holder.tvRefills.setVisibility(View.GONE);
                    }
                }
                // The refill date and supply are read from the row itself, not from rxSigHist, so
                // they are set even when rxSigHist is null.
                if (TextUtils.isTextValid(item.refillDate)) {
                    holder.tvLastRefilledDate.setVisibility(View.VISIBLE);
                    holder.tvLastRefilledDate.setText
                            (TextUtils.getDifferentFontText("Last Fill Date: ",
                                    TextUtils.getValidText(item.refillDate)));
                } else {
                    holder.tvLastRefilledDate.setVisibility(View.GONE);
                }

                if (TextUtils.isTextValid(item.daysSupply)) {
                    holder.tvSupply.setVisibility(View.VISIBLE);
                    // Supply is shown in days, for example a daysSupply of "30" becomes "Supply:
                    // 30 Days".
                    holder.tvSupply.setText(TextUtils.getDifferentFontText("Supply: ", item.daysSupply + " Days"));
                } else {
                    holder.tvSupply.setVisibility(View.GONE);
                }

                // The option list is rebuilt on each long press, so the dialog index always maps
                // to this row's own options. Returning false leaves the long press unconsumed.
                convertView.setOnLongClickListener(v -> {
                    final ArrayList<String> listDialog = new ArrayList<>();
                    if (item.rxSigHist != null) {
                        // Add Medication is offered only when the drug has a valid rcopiaId; with
                        // none the list holds just View Details, and index 0 opens the details.
                        if (item.rxSigHist.drug != null && TextUtils.isTextValid(item.rxSigHist.drug.rcopiaId)) {
                            listDialog.add(ADD_MEDICATION);
                        }
                    }
                    listDialog.add(VIEW_DETAILS);

                    DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(listDialog),
                            which -> {
                                if (listDialog.get(which).equalsIgnoreCase(ADD_MEDICATION)) {
                                    // Adding needs the medication-history add permission and an
                                    // active patient; if either fails the choice does nothing.
                                    if (GlobalACLModel.getInstance().isMedHistoryAdd() && isPatActive()) {
                                        if (!TextUtils.isTextValid(item.rxSigHist.drug.rcopiaId)) {
                                            DialogUtil.showInformationDialog(getAct(), "Warning!",
                                                    warningMessage, which1 -> {
                                                    });
                                        } else {
                                            // Looks up the drug by its rxNormId for this patient;
                                            // the callback reads the outcome from the shared
                                            // RxCuiPrescriptionModel, so it must run only after
                                            // that model holds the lookup reply.
                                            MedUtil.getInstance().performRxCui(getAct(),
                                                    item.rxSigHist.drug.rxNormId,
                                                    getPatPid(),
                                                    () -> {
                                                        if (ServiceUtil.isValidCode(RxCuiPrescriptionModel.getInstance().response.code)) {
                                                            if (RxCuiPrescriptionModel.getInstance().response.data != null) {
                                                                // Builds a medication from the lookup, each text
                                                                // field passed through getValidText.
                                                                ERXMedication erxMedication = new ERXMedication();
                                                                RxCuiPrescriptionModel.RxCuiMed data = RxCuiPrescriptionModel.getInstance().response.data;
                                                                erxMedication.drug = TextUtils.getValidText(data.drugName);
                                                                erxMedication.genericDrugName = TextUtils.getValidText(data.genericProductName);
                                                                erxMedication.strength = TextUtils.getValidText(data.strengthDescription);
                                                                erxMedication.form = TextUtils.getValidText(data.doseFormDescription);
                                                                erxMedication.route = TextUtils.getValidText(data.routeDescription);
                                                                erxMedication.dispense = TextUtils.getValidText(data.dispenseUnitDescription);
                                                                erxMedication.dispenseUnitId = TextUtils.getValidText(data.dispenseUnitId);
                                                                erxMedication.rcopiaId = TextUtils.getValidText(data.rcopiaID);
                                                                erxMedication.rxnormDrugcode = TextUtils.getValidText(data.rXCUI);
                                                                erxMedication.schedule = TextUtils.getValidText(data.schedule);
                                                                // Strength prefers the lookup's description and
                                                                // falls back to the original response when that is
                                                                // not valid text; for example an empty description
                                                                // with an original strength of "10 mg" gives "10
                                                                // mg".
                                                                String responseStrength = data.strengthDescription;
                                                                if (data.isValidOrgResp()) {
                                                                    erxMedication.legendStatus = TextUtils.getValidText(data.originalResponse.legendStatus);
                                                                    erxMedication.drugBrandType = TextUtils.getValidText(data.originalResponse.brandType);
                                                                    erxMedication.brandName = TextUtils.getValidText(data.originalResponse.brandName);
                                                                    if (!isTextValid(responseStrength)) {
                                                                        // Fall back to the strength of the original response
                                                                        responseStrength = data.originalResponse.strength;
                                                                    }
                                                                }
                                                                erxMedication.strength = responseStrength;
                                                                Strength strength = new Strength();
                                                                strength.strength = responseStrength;
                                                                strength.rcopiaId = data.rcopiaID;
                                                                strength.rxCui = data.rXCUI;
                                                                if (data.isValidOrgResp()) {
                                                                    strength.legendStatus = TextUtils.getValidText(data.originalResponse.legendStatus);
                                                                    strength.brandType = TextUtils.getValidText(data.originalResponse.brandType);
                                                                    strength.brandName = TextUtils.getValidText(data.originalResponse.brandName);
                                                                    strength.genericName = TextUtils.getValidText(data.originalResponse.genericName);
                                                                }
                                                                if (erxMedication.drug != null) {
                                                                    // The searched name is the drug name with the
                                                                    // strength text removed, so "DrugA 10 mg" with
                                                                    // strength "10 mg" is stored as "DrugA ".
                                                                    String medName = erxMedication.drug.replace(responseStrength, NONE);
                                                                    DocToMeApplication.prefs.setSearchedERX(medName);
                                                                }
                                                                DocToMeApplication.prefs.setSearchDrugCode(erxMedication.rxnormDrugcode);
                                                                DocToMeApplication.prefs.setSearchedERXStrength(responseStrength);
                                                                erxMedication.lexiGenProductId = data.lexiGenProductId;
                                                                erxMedication.lexiDrugSynId = data.lexiDrugSynId;
                                                                erxMedication.lexiSynonymTypeId = data.lexiSynonymTypeId;
                                                                erxMedication.dispenseUnitId = data.dispenseUnitId;
                                                                erxMedication.ndc = data.representativeNDC;
                                                                erxMedication.rcopiaId = data.rcopiaID;

                                                                // The display name is built as drug, then generic in
                                                                // brackets, strength and form, each added only when
                                                                // valid; for example "DrugA", "genericA", "10 mg"
                                                                // and "tablet" give "DrugA (genericA) 10 mg tablet".
                                                                String drugAndGeneric = erxMedication.drug;
                                                                if (TextUtils.isTextValid(erxMedication.genericDrugName)) {
                                                                    drugAndGeneric = drugAndGeneric + SPACE + "(" + erxMedication.genericDrugName +
                                                                            ")";
                                                                }
                                                                if (TextUtils.isTextValid(data.strengthDescription)) {
                                                                    drugAndGeneric = drugAndGeneric + SPACE + data.strengthDescription;
                                                                }
                                                                if (TextUtils.isTextValid(data.doseFormDescription)) {
                                                                    drugAndGeneric = drugAndGeneric + SPACE + data.doseFormDescription;
                                                                }
                                                                erxMedication.displayNameFormatted = drugAndGeneric;

                                                                // With a valid original response drugDesc is built
                                                                // from brand, generic, strength and form, and the
                                                                // generic is dropped when it equals the brand; since
                                                                // the display name is replaced whenever it differs,
                                                                // it always ends up equal to drugDesc in this case.
                                                                if (data.isValidOrgResp()) {
                                                                    if (isEqualStr(data.originalResponse.genericName, data.originalResponse.brandName)) {
                                                                        erxMedication.drugDesc = data.originalResponse.brandName + SPACE + data.originalResponse.strength + SPACE + data.originalResponse.form;
                                                                    } else {
                                                                        erxMedication.drugDesc = data.originalResponse.brandName + " (" + data.originalResponse.genericName + ") " + data.originalResponse.strength + SPACE + data.originalResponse.form;
                                                                    }

                                                                    if (!isEqualStr(erxMedication.displayNameFormatted, erxMedication.drugDesc)) {
                                                                        erxMedication.displayNameFormatted = erxMedication.drugDesc;
                                                                    }
                                                                }

                                                                // Set before leaving so that onViewCreated redraws
                                                                // the cached history when this screen comes back.
                                                                ERXUtils.showHistory = true;
                                                                MedUtil.invokeErxMed(strength, getAct(), "MedicalHistoryDirect", 1, "0",
                                                                        erxMedication, NONE, NONE, NONE, NONE, NONE,
                                                                        erxMedication.drug, erxMedication.strength, erxMedication.rcopiaId,
                                                                        data.rXCUI, data.schedule, false, null, false, false);
                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                } else if (listDialog.get(which).equalsIgnoreCase(VIEW_DETAILS)) {
                                    // Details open in a dialog fragment built from this row's data
                                    // and tagged with the dialog class name.
                                    MedHistDetailDialogFragment.newInstance(item).
                                            show(getAct().getSupportFragmentManager(), MedHistDetailDialogFragment.class.getName());
                                }
                            });
                    return false;
                });
            }
            return convertView;
        }
    }


    /**
     * Holds the row's child views so getView can rebind a recycled row without looking each view
     * up again.
     */
    private static class HistoryHolder {
        TextView tvDisplayName, tvSupply, tvRefills, substitutionTv, tvLastRefilledDate,
                tvDispense, tvDataSource, strengthTv;
        ImageView educationImg;
    }

}
