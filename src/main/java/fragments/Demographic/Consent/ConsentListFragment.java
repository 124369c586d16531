/*
 * Shows one tab of a patient's consents, taking the entries of one consent type from the shared
 * ConsentModel, and offers add, edit, delete, resend and audio playback actions. The pager
 * registers a static reload listener and swipe layout through setPagerNotifyListener; after a
 * delete succeeds, or a resend finishes, notifyPager asks the pager to reload and rebuilds this
 * list. Before the adapter is bound, the RPM and CCM consents in force are collected by id. When
 * the consent being deleted is the only one in force for its program, the program is revoked on
 * the server first, and that call's callback deletes the consent.
 */
package fragments.Demographic.Consent;

import activities.BaseActivity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.koushikdutta.ion.Ion;

import fragments.AWV.ConsentUtil;
import fragments.BaseFragment;
import fragments.CCM.EnrollmentWizard.EnrollmentUtil;
import fragments.CCM.EnrollmentWizard.models.PlanConsentDataModel;
import fragments.CCM.PlanWizard.services.WizardService;
import fragments.Demographic.Consent.Adapters.ConsentRVAdapter;
import fragments.Demographic.Consent.models.AddEConsentModel;
import fragments.Demographic.Consent.models.ConsentData;
import fragments.Demographic.Consent.models.ConsentModel;

import interfaces.CustomButtonsDialogCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import listener.NotifyToPager;

import models.PatientSummaryModel;
import models.RPMBillPreProcessModel;

import org.evsarix.carecinch.R;

import services.CCMService;
import services.CallBack;
import services.ChronicDMService;

import util.utilities.AppData;
import util.utilities.AppHint;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NavigationDirections;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.volley.ServiceUtil;

public class ConsentListFragment extends BaseFragment {

    private static String BUNDLE_KEY_TYPE = "type";
    /**
     * Static, so every list tab shares the same listener and swipe layout, and the last
     * registration applies to all of them.
     */
    private static NotifyToPager mNotifyToPager;
    private static SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mConsentRV;
    private WizardService mWizardService;
    private ArrayList<ConsentData> mListData;
    /**
     * Selects which subset of ConsentModel this tab shows; it is read from the fragment arguments
     * in onCreate.
     */
    private ConsentUtils.ConsentTypes mConsentType;
    /**
     * Ids of RPM consents in force, rebuilt each time the adapter is set; its size decides whether
     * a delete must revoke RPM first.
     */
    private final ArrayList<String> mRPMConsentsDataList = new ArrayList<>();
    /**
     * CCM counterpart of the RPM id list, filled only for CCM Medicare patients.
     */
    private final ArrayList<String> mCCMConsentsDataList = new ArrayList<>();
    /**
     * Id of the consent awaiting deletion on the revoke path, read later by the asynchronous
     * callbacks that issue the delete.
     */
    private String mConsentID;
    /**
     * The one active player, or null when nothing plays; stopPlayer releases it and sets it back
     * to null.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Called by the pager; the swipe layout lets the list's scrolling work with pull-to-refresh,
     * and the listener lets this tab request a server reload.
     */
    static void setPagerNotifyListener(SwipeRefreshLayout swipeRefreshlayout, NotifyToPager mNotify) {
        mSwipeRefreshLayout = swipeRefreshlayout;
        mNotifyToPager = mNotify;
    }

    /**
     * The type goes into the arguments bundle, which the framework restores when the fragment is
     * recreated, so the tab keeps its type.
     */
    public static ConsentListFragment getInstance(ConsentUtils.ConsentTypes type) {
        ConsentListFragment listFragment = new ConsentListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_TYPE, type);
        listFragment.setArguments(bundle);
        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mWizardService = new WizardService(getAct());
        if (isValidArgs()) {
            // Only set when arguments are present; otherwise the type stays null.
            mConsentType = (ConsentUtils.ConsentTypes) getSerialize(BUNDLE_KEY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_default, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        mConsentRV = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.SHOW_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mConsentRV);
        setFilteredData();
        if (mSwipeRefreshLayout != null) {
            // The scroll link is only made once the pager has registered a swipe layout.
            RefreshLayoutUtil.setRefreshScrollListener(mConsentRV, mSwipeRefreshLayout);
        }
        // The floating button offers three ways to add a consent; the chosen label is compared
        // ignoring case to pick the screen.
        RecyclerViewUtil.setFloatingListener(mAQuery, view1 -> {
            final ArrayList<String> listTitle = new ArrayList<>();
            listTitle.add("verbal");
            listTitle.add(AppHint.WRITTEN);
            listTitle.add("eConsent");
            DialogUtil.showOptionDialog(getAct(), "Add Consent", ListUtil.getArrayFromList(listTitle),
                    index -> {
                        String title = listTitle.get(index);
                        // Resets the shared consent model, which the Edit action fills, before a
                        // new consent is started.
                        PlanConsentDataModel.getInstance().onClearData();
                        if (title.equalsIgnoreCase("verbal")) {
                            ConsentUtil.invokeConsent(getAct(), NavigationDirections.VERBAL_CONSENT, false);
                        } else if (title.equalsIgnoreCase(AppHint.WRITTEN)) {
                            ConsentUtil.invokeConsent(getAct(), NavigationDirections.WRITTEN_CONSENT, false);
                        } else if (title.equalsIgnoreCase("eConsent")) {
                            // The eConsent screen is only opened while the activity is still
                            // valid.
                            if (isValidAct()) {
                                AddEConsentModel.getInstance().onClearData();
                                BaseActivity.replaceFragmentByTag(getAct(), AddEConsentFragment.getInstance());
                            }
                        }
                    });
        });
    }

    /**
     * Binds the adapter when the type has entries; otherwise it only sets the empty-view text.
     */
    private void setFilteredData() {
        mListData = ConsentModel.getInstance().getDataByType(mConsentType);
        if (ListUtil.isValidList(mListData)) {
            setConsentRVAdapter(mListData);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            // For example, the PENDING type gives "No pending consent found."
            Util.setListViewEmptyViewText(mAQuery,
                    String.format("No %s consent found.", mConsentType.name().toLowerCase()));
        }
    }

    /**
     * The two filters must run before the adapter is bound, because the item options read the
     * lists they produce.
     */
    private void setConsentRVAdapter(ArrayList<ConsentData> listData) {
        filterRPMConsents();
        if (isPatCCMMedicare()) {
            filterCCMConsents();
        }
        ConsentRVAdapter consentRVAdapter = new ConsentRVAdapter(getAct(), listData);
        mConsentRV.setAdapter(consentRVAdapter);
        // A tap on an item opens the options dialog for that consent.
        consentRVAdapter.setOnCustomClickListener(item -> performItemLongClick((ConsentData) item));
        consentRVAdapter.setOnPlayAudioAttachment(this::openAudioPlayer);
    }

    /**
     * Keeps an RPM consent when its start date is today or earlier, and either it has no valid end
     * date or that end date is today or later. For example, one that started yesterday with no end
     * date is kept, one starting tomorrow is not, and one that ended yesterday is dropped.
     */
    private void filterRPMConsents() {
        mRPMConsentsDataList.clear();
        String currentDate = DateTimeUtil.getCurrentDate(false);
        for (ConsentData consentData : mListData) {
            if (TextUtils.isTextEquals(consentData.categoryType, "RPM".toLowerCase())) {
                // A missing or unparsable end date is treated as open-ended, so only the start
                // date is checked.
                if (!DateTimeUtil.isValidDate(consentData.endDate)) {
                    if (TextUtils.isTextEquals(currentDate, consentData.startDate)
                            || !DateTimeUtil.isFutureDate(consentData.startDate)) {
                        mRPMConsentsDataList.add(consentData.id);
                    }
                } else if ((TextUtils.isTextEquals(currentDate, consentData.endDate)
                        || DateTimeUtil.isFutureDate(consentData.endDate))
                        && (TextUtils.isTextEquals(currentDate, consentData.startDate)
                        || !DateTimeUtil.isFutureDate(consentData.startDate))) {
                    // With a valid end date, the consent must also not have ended before today.
                    mRPMConsentsDataList.add(consentData.id);
                }
            }
        }
    }

    /**
     * Applies the same date rules as the RPM filter to CCM consents, and does nothing for patients
     * who are not CCM Medicare.
     */
    private void filterCCMConsents() {
        mCCMConsentsDataList.clear();
        String currentDate = DateTimeUtil.getCurrentDate(false);
        if (isPatCCMMedicare()) {
            for (ConsentData consentData : mListData) {
                if (TextUtils.isTextEquals(consentData.categoryType, "CCM".toLowerCase())) {
                    if (!DateTimeUtil.isValidDate(consentData.endDate)) {
                        if (TextUtils.isTextEquals(currentDate, consentData.startDate)
                                || !DateTimeUtil.isFutureDate(consentData.startDate)) {
                            mCCMConsentsDataList.add(consentData.id);
                        }
                    } else if ((TextUtils.isTextEquals(currentDate, consentData.endDate) ||
                            DateTimeUtil.isFutureDate(consentData.endDate)) &&
                            (TextUtils.isTextEquals(currentDate, consentData.startDate)
                                    || !DateTimeUtil.isFutureDate(consentData.startDate))) {
                        mCCMConsentsDataList.add(consentData.id);
                    }
                }
            }
        }
    }

    /**
     * Builds the options for one consent. Edit is left out for eConsent, Delete is always present,
     * Resend appears when consentType is exactly "Pending", and otherwise an expired eConsent gets
     * Reactivate & Resend.
     */
    private void performItemLongClick(final ConsentData consentDataObject) {
        if (consentDataObject != null) {
            final ArrayList<String> listTitle = new ArrayList<>();
            if (!TextUtils.areTwoStrEqIgnore(consentDataObject.type, "eConsent")) {
                listTitle.add("Edit");
            }
            listTitle.add("Delete");
            if (TextUtils.areTwoStringEqual(consentDataObject.consentType, "Pending")) {
                listTitle.add("Resend");
            } else if (TextUtils.areTwoStrEqIgnore(consentDataObject.type, "eConsent") &&
                    TextUtils.areTwoStringEqual(consentDataObject.consentType, "expired")) {
                listTitle.add("Reactivate & Resend");
            }
            DialogUtil.showOptionDialog(getAct(), NONE, ListUtil.getArrayFromList(listTitle),
                    index -> {
                        // The choice is matched by label rather than index because the option list
                        // changes from one consent to another.
                        if (TextUtils.isTextEquals(listTitle.get(index), "Edit")) {
                            if (!TextUtils.areTwoStrEqIgnore(consentDataObject.type, "eConsent")) {
                                // Any type other than verbal (and eConsent, excluded above) opens
                                // the written consent screen.
                                NavigationDirections navigationDirections = TextUtils.areTwoStrEqIgnore(consentDataObject.type, "verbal")
                                        ? NavigationDirections.VERBAL_CONSENT : NavigationDirections.WRITTEN_CONSENT;
                                // Loads this consent into the shared model so the form opens
                                // filled with its values.
                                PlanConsentDataModel.getInstance().addConsentModel =
                                        ConsentUtils.transformListObjToAddObj(consentDataObject);
                                ConsentUtil.invokeConsent(getAct(), navigationDirections, false);
                            }
                        } else if (TextUtils.isTextEquals(listTitle.get(index), "Delete")) {
                            // Deleting the sole RPM or CCM consent in force first needs the
                            // program revoked; if it is the sole one for both, the RPM path is
                            // taken.
                            if (isRPMRevokeValid(consentDataObject.id) ||
                                    isCCMRevokeValid(consentDataObject.id)) {
                                mConsentID = consentDataObject.id;
                                if (isRPMRevokeValid(consentDataObject.id)) {
                                    RPMRevokeDialog(consentDataObject.id);
                                } else {
                                    CCMRevokeDialog(consentDataObject.id);
                                }
                            } else {
                                // Any other consent is deleted directly after a plain
                                // confirmation.
                                DialogUtil.showConformationDialog(getAct(), "Delete",
                                        "Are you sure you want to delete this consent?",
                                        which -> {
                                            if (DialogUtil.isAccept(which)) {
                                                mWizardService.deleteConsent(consentDataObject.id,
                                                        new CallBack(this, "deleteItemCallback"), true);
                                            }
                                        });
                            }
                        } else if (TextUtils.isTextEquals(listTitle.get(index), "Resend")) {
                            // true marks a pending resend; the Reactivate & Resend branch below
                            // passes false.
                            performResentConsent(true, consentDataObject);
                        } else if (TextUtils.isTextEquals(listTitle.get(index), "Reactivate & Resend")) {
                            performResentConsent(false, consentDataObject);
                        }
                    });
        }
    }

    /**
     * Delegates to ConsentUtils and passes notifyPager as the step to run when it finishes.
     */
    private void performResentConsent(boolean isPending, ConsentData consentData) {
        ConsentUtils.getInstance().performResent(getAct(), isPending, consentData, this::notifyPager);
    }

    /**
     * True only when exactly one CCM consent is in force and it is this one; with two in force,
     * deleting either skips the revoke.
     */
    private boolean isCCMRevokeValid(String consentID) {
        return mCCMConsentsDataList.size() == 1 && mCCMConsentsDataList.contains(consentID);
    }

    /**
     * Same rule as the CCM check, applied to the RPM list.
     */
    private boolean isRPMRevokeValid(String consentID) {
        return mRPMConsentsDataList.size() == 1 && mRPMConsentsDataList.contains(consentID);

    }

    /**
     * On confirmation, an RPM-active patient for whom daysSinceRPMActive is true goes through a
     * billing check first; any other patient has RPM revoked at once.
     */
    private void RPMRevokeDialog(String id) {
        String msg = "Deleting this consent will deactivate  RPM for this patient. Are you sure you want to delete it?";
        DialogUtil.showConformationDialog(getAct(), "Alert!", msg, which -> {
            if (DialogUtil.isAccept(which)) {
                mConsentID = id;
                if (isPatRPMActive() && PatientSummaryModel.getInstance().daysSinceRPMActive()) {
                    new CCMService(getAct()).loadRPMBillPreProcess(getPatRpmEncounterId(),
                            getPatPid(), "1", new CallBack(this,
                                    "getBillPreProcessCallBack"), true);
                } else {
                    revokeRpmCall();
                }
            }
        });
    }

    /**
     * Stores the billing check response. Only with a valid code and valid data does it continue: a
     * billable patient gets a three-button choice, and any other patient has RPM revoked. An
     * invalid response does nothing.
     */
    public void getBillPreProcessCallBack(Object caller, Object object) {
        RPMBillPreProcessModel.getInstance().setList((RPMBillPreProcessModel) object);
        if (ServiceUtil.isValidCode(RPMBillPreProcessModel.getInstance().response.code)) {
            if (RPMBillPreProcessModel.getInstance().isDataValid()) {
                if (RPMBillPreProcessModel.getInstance().isEligibleForBill()) {
                    DialogUtil.showCustomConformationDialogVerticalButtons(getAct(),
                            "Revoke without Generating Bill",
                            "Revoke and Generate Bill",
                            "Cancel", DialogUtil.CONFIRM,
                            "Patient is elligible to be billed for RPM services.\nAre you sure you want to disable RPM without generating bill?", new CustomButtonsDialogCallBack() {
                                @Override
                                public void onBtn1Clicked() {
                                    // Revokes without billing; the revoke callback then deletes
                                    // the consent.
                                    revokeRpmCall();
                                }

                                @Override
                                public void onBtn2Clicked() {
                                    // Starts billing, whose completion deletes the consent, and
                                    // schedules the RPM revoke on the UI handler 300 ms later;
                                    // that revoke's callback also issues a delete.
                                    EnrollmentUtil.getInstance().performRPMBilling(getAct(), getPatPid(),
                                            getPatRpmEncounterId(), true, () -> {
                                                deleteConsentCall();
                                            });
                                    mUiHandler.postDelayed(() -> {
                                        revokeRpmCall();
                                    }, 300);
                                }

                                @Override
                                public void onBtn3Clicked() {

                                }
                            });
                } else {
                    revokeRpmCall();
                }
            }
        }
    }

    /**
     * On confirmation, revokes CCM; revokeCCMCallBack then deletes the consent stored in
     * mConsentID.
     */
    private void CCMRevokeDialog(String id) {
        String msg = "Deleting this consent will " +
                "deactivate  CCM for this patient. Are you sure you want to delete it?";
        DialogUtil.showConformationDialog(getAct(), "Alert!", msg, which -> {
            if (DialogUtil.isAccept(which)) {
                revokeCCMCall();
            }
        });
    }


    /**
     * Uses mConsentID rather than a parameter, because it runs from callbacks that no longer hold
     * the consent.
     */
    private void deleteConsentCall() {
        mWizardService.deleteConsent(mConsentID, new CallBack(this, "deleteItemCallback"), true);
    }

    private void revokeCCMCall() {
        ChronicDMService chronicDMService = new ChronicDMService(getAct());
        chronicDMService.revokeCCM(getPatPid(), new CallBack(this, "revokeCCMCallBack"));
    }

    public void revokeCCMCallBack(Object caller, Object object) {
        // The consent is deleted only after the server confirms the revoke.
        if (parseGenModel(object)) {
            // delete consent api
            mWizardService.deleteConsent(mConsentID, new CallBack(this, "deleteItemCallback"), true);
        }
    }

    private void revokeRpmCall() {
        new CCMService(getAct()).revokeRpm(getPatPid(),
                new CallBack(this, "revokeRPMCallback"), true);
    }

    public void revokeRPMCallback(Object caller, Object object) {

        // As with CCM, the delete waits for a successful revoke.
        if (parseGenModel(object)) {
            // delete consent
            deleteConsentCall();
        }
    }

    public void deleteItemCallback(Object caller, Object object) {
        // The list is refreshed only when the delete succeeded.
        if (parseGenModel(object)) {
            notifyPager();
        }
    }

    /**
     * The pager's listener starts a server reload; setFilteredData then rebuilds this tab from the
     * model as it stands now.
     */
    private void notifyPager() {
        if (mNotifyToPager != null) {
            mNotifyToPager.onUpdatePager();
        }
        setFilteredData();
    }


    /**
     * Caches each attachment under the app's files directory in cs_audio, named by the decimal
     * hashCode of the path string. The first tap downloads the file and then plays it; later taps
     * stop playback if something is playing, or else play the cached copy.
     */
    private void openAudioPlayer(String path, final View checkButton) {

        String dirPath = getAct().getFilesDir().getPath() + "/cs_audio/";
        File file = new File(dirPath);
        boolean exists = file.exists();
        // The cache directory is created before the null-path check, so it exists even when the
        // call returns early.
        if (!exists) {
            file.mkdir();
        }

        if (path == null) {
            return;
        }

        // File name
        String fileName = path;
        String fileNameID = String.valueOf(fileName.hashCode());

        String filePath = dirPath + fileNameID;
        File audioFile = new File(filePath);

        if (!audioFile.exists()) {
            try {
                // An empty file is created first; Ion then writes the download into it.
                audioFile.createNewFile();
            } catch (IOException e) {
                Logger.logException(e);
            }
            Ion.with(getAct())
                    .load(fileName)
                    .write(audioFile)
                    .setCallback((e, file1) -> {
                        // Plays only when the download reported no error and returned a file.
                        if (e == null) {
                            if (file1 != null) {
                                playSound(file1, checkButton);
                            }
                        }
                    });
        } else {
            // Stop current playback
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                stopPlayer(checkButton);
            } else {
                playSound(audioFile, checkButton);
            }
        }
    }

    /**
     * Stops any earlier clip, switches the button to its stop icon and prepares the file
     * synchronously. Returns true when setup succeeded, or false after logging an exception.
     */
    private boolean playSound(File file, final View iconButton) {
        // Stop if another is running
        stopPlayer(iconButton);
        try {
            iconButton.setBackgroundResource(R.drawable.cs_audio_stop);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(player -> {
                mediaPlayer.start();
            });
            // When playback ends, the player is released and the button goes back to its play
            // icon.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> stopPlayer(iconButton));

            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                showToast("Error occurred while playing audio");
                stopPlayer(iconButton);
                // Returning false makes MediaPlayer call the completion listener next; its
                // stopPlayer call then does nothing, because the field is already null.
                return false;
            });
            return true;
        } catch (Exception e) {
            Logger.log("MediaPlayer error: " + e.getMessage());
            return false;
        }
    }


    /**
     * The button icon is reset only when a player existed; a null player leaves everything
     * unchanged.
     */
    private void stopPlayer(View checkButton) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            checkButton.setBackgroundResource(R.drawable.cs_audio_play);
        }
    }

}
