/*
 * Supports scribe note recording: it keeps audio files in an app-private directory, loads scribe
 * settings from memory, preferences or the server, and uploads queued offline recordings. The
 * upload is a chain of asynchronous steps: syncDataWithServer resets the cursor fields parentIndex
 * and sectionIndex, each local recording is converted to WAV and uploaded to get a server uuid,
 * and the next step starts from inside that callback. Regular sections go first, then the three
 * problem, plan and assessment recordings of each P&A section, and last the whole queue is posted
 * in one request. The shared singleton holds the activity, listeners and cursors between
 * callbacks, so a second sync or load started meanwhile overwrites them.
 */
package fragments.scribe.utils;

import activities.DocToMeApplication;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import fragments.scribe.models.LinkEncToDiktoNotesModel;
import fragments.scribe.models.PandASectionModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeMetaModel;
import fragments.scribe.models.ScribeOfflineListModel;
import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.services.ScribeServices;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import listener.LoadApiListener;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;

import services.BaseService;
import services.CallBack;

import util.mediaConverter.CustomAudioConverter;
import util.mediaConverter.callback.AudioFormat;
import util.mediaConverter.callback.IConvertCallback;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.NetworkUtil;
import util.utilities.PagerUtil.PagerPageChangeListener;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ScribeNotesUtil {

    /**
     * Name of the private app directory; isUuidLocal also relies on this name appearing in a path
     * to tell a local file from a server uuid.
     */
    public final static String SCRIBE_DATA_DIR = "scribe_data";
    /**
     * Duration text returned when an audio file's length cannot be read.
     */
    public static final String CHRONOMETER_DEFAULT = "00:00";
    public static final String SAVE_NOTE_CONFIRM_MESSAGE = "Are you sure you want to save the notes ?";

    /**
     * Activity used for dialogs, toasts and audio conversion; set by syncDataWithServer and
     * createEncounterFromExisting and read later from asynchronous callbacks.
     */
    private FragmentActivity mContext;
    private static ScribeNotesUtil _instance;
    /**
     * Cursor into the queued items; it survives between upload callbacks and is reset to 0 when a
     * sync starts and before the P&A pass.
     */
    private int parentIndex;
    /**
     * Cursor into the current item's sections, or its P&A sections during the second pass.
     */
    private int sectionIndex;
    /**
     * Keeps the settings CallBack referenced while the request runs; settingsCallBack clears it.
     */
    private CallBack mCallBack;
    /**
     * Notified once per settings load, then set to null so a later response does not call it
     * again.
     */
    private LoadApiListener mOnLoadSettingListener;
    private RecordUploadListener mRecordSyncListener;

    /**
     * Creates the instance on first call; every later call returns the same object, so all callers
     * share its fields.
     */
    public static ScribeNotesUtil getInstance() {
        if (_instance == null) {
            _instance = new ScribeNotesUtil();
        }
        return _instance;
    }

    /**
     * Returns the absolute path of the private scribe directory, or of a subfolder in it when
     * folder is a valid value, creating missing directories on the way; for example folder
     * "FFMPEG" gives the scribe directory path followed by /FFMPEG.
     */
    public static String getDirectoryPath(Context context, String folder) {
        File directory = context.getDir(SCRIBE_DATA_DIR, Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (!TextUtils.isValidValues(folder)) {
            return directory.getAbsolutePath();
        } else {
            File file = new File(directory.getAbsolutePath() + File.separator + folder);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * Names a new file in the FFMPEG subfolder after the current time in milliseconds; no
     * extension is added.
     */
    public static String getOutputFileStr(Context context) {
        return getDirectoryPath(context, "FFMPEG") + File.separator + (new Date()).getTime();
    }

    /**
     * Source order: a forced reload uses the network only when online, otherwise the in-memory
     * model, then saved preferences, then the network. So a forced reload while offline falls back
     * to cached data. The listener is stored and fired once.
     */
    public void loadScribeSettings(FragmentActivity activity, boolean show, boolean forceReload, LoadApiListener listener) {
        mOnLoadSettingListener = listener;
        if (forceReload && NetworkUtil.isInternetConnected(activity)) {
            loadScribeMetaApi(activity, show);
        } else if (ScribeMetaModel.getInstance().isValidData()) {
            Logger.log("Scribe:::: already data valid in model");
            invokeLoadData();
        } else if (DocToMeApplication.prefs.loadScribeMetaModel()) {
            Logger.log("Scribe:::: data loaded from prefs");
            invokeLoadData();
        } else {
            Logger.log("Scribe:::: data loading from Service, from else");
            loadScribeMetaApi(activity, show);
        }
    }

    /**
     * Reports success right away for cached data and clears the listener so it fires only once.
     */
    private void invokeLoadData() {
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadData(true);
            mOnLoadSettingListener = null;
        }
    }

    private void loadScribeMetaApi(FragmentActivity activity, boolean show) {
        // The CallBack is given this object and the method name settingsCallBack, which is how the
        // response reaches that method.
        mCallBack = new CallBack(this, "settingsCallBack");
        new ScribeServices(activity).getScribeMeta(mCallBack, show);
    }

    @SuppressWarnings("unused")
    public void settingsCallBack(Object callie, Object data) {
        // The response is stored in the shared model and in preferences whatever its code; only
        // the value passed to the listener depends on the code.
        ScribeMetaModel.getInstance().setList((ScribeMetaModel) data);
        String code = ScribeMetaModel.getInstance().response.code + "";
        DocToMeApplication.prefs.setScribeMetaModel((ScribeMetaModel) data);
        boolean success = ServiceUtil.isValidCode(code);
        if (mOnLoadSettingListener != null) {
            mOnLoadSettingListener.onLoadData(success);
            mOnLoadSettingListener = null;
        }
        mCallBack = null;
    }

    /**
     * Converts the file's length to whole seconds, e.g. 125400 ms becomes 125, and formats it; any
     * exception falls back to CHRONOMETER_DEFAULT.
     */
    public static String getAmrFileDurationStr(FragmentActivity activity, String mFileName) {
        try {
            int totalSec = getAmrFileDurationMilliSec(mFileName) / 1000;
            return Util.getDurationStringNoHour(totalSec);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return CHRONOMETER_DEFAULT; //Default value shown in case of exception.
    }

    /**
     * Returns the duration in milliseconds from the media metadata, or 0 for an invalid name or
     * any failure to read it.
     */
    public static int getAmrFileDurationMilliSec(String mFileName) {
        if (!TextUtils.isValidValues(mFileName)) {
            return 0;
        }
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mFileName);
            String duration = mediaMetadataRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaMetadataRetriever.release();
            // The metadata gives the duration as a string of milliseconds, turned into an int
            // here.
            return TextUtils.getIntegerValue(duration);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * Adds the listener to the static list owned by PagerTabUtil, creating the list on first use;
     * a listener already in it (by equals) is not added twice.
     */
    public static void setPagerPageChangeListener(PagerPageChangeListener listener) {
        if (PagerTabUtil.sPagerPageChangeListenerList == null) {
            PagerTabUtil.sPagerPageChangeListenerList = new ArrayList<>();
        }

        if (!PagerTabUtil.sPagerPageChangeListenerList.contains(listener)) {
            PagerTabUtil.sPagerPageChangeListenerList.add(listener);
        }
    }

    /**
     * Empties the shared list but keeps it non-null, so later adds need no new list.
     */
    public static void clearPagerListener() {
        if (PagerTabUtil.sPagerPageChangeListenerList != null) {
            PagerTabUtil.sPagerPageChangeListenerList.clear();
        }
    }

    /**
     * Starts the upload chain. With queued data it resets both cursors, shows a dialog the user
     * cannot cancel and begins with the first section; otherwise it toasts and reports false at
     * once.
     */
    public void syncDataWithServer(FragmentActivity activity, RecordUploadListener listener) {
        mContext = activity;
        mRecordSyncListener = listener;
        if (ScribeOfflineListModel.getInstance().isValidData(ScribeDirectionEnum.QUEUE)) {
            Logger.log("UPLOAD_DATA::: syncDataWithServer");
            parentIndex = 0;
            sectionIndex = 0;
            ServiceProgressDialog.showDialogNotCancelable(mContext);
            uploadDataToServer();
        } else {
            ToastUtil.getInstance().showToastMsg(mContext, "No offline data to upload");
            if (mRecordSyncListener != null) {
                mRecordSyncListener.onDataLoaded(false);
            }
        }
    }

    private void uploadDataToServer() {
        // Returns without doing anything when a cursor has run past its list's count.
        if (parentIndex > AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE))
                || sectionIndex > AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getItem(parentIndex).getSections())) {
            return;
        }

        ScribeSectionModel section = ScribeOfflineListModel.getInstance().getItem(parentIndex).getSections().get(sectionIndex);
        // Only sections whose uuid holds a local path and that are flagged isFileLocal need
        // uploading; the rest already point at server data and just advance the cursor.
        if (TextUtils.isValidValues(section.uuid) && section.isFileLocal) {
            File file = new File(section.uuid);
            // The recording is converted to WAV before upload; both conversion and upload finish
            // in callbacks, so the chain continues from inside them rather than in a loop.
            CustomAudioConverter.with(mContext)
                    .setFile(file)
                    .setFormat(AudioFormat.WAV)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            ScribeFileUtil.getInstance().uploadFileAndGetUuid(mContext, convertedFile, (success, uuid, playLength) -> {
                                if (success) {
                                    // After a successful upload the local file is deleted and the
                                    // section now holds the server uuid and length with
                                    // isFileLocal false, so a later sync skips it.
                                    file.delete();
                                    section.uuid = uuid;
                                    section.playLength = playLength;
                                    section.isFileLocal = false;
                                    Logger.log("UPLOAD_DATA::: uploadFileAndGetUuid:: uploaded " + uuid);
                                    updateIndicesAndCallRecursion();
                                } else {
                                    // Any failure ends the chain; sections not yet reached keep
                                    // their local paths for a later retry.
                                    showErrorOnUploadFail();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception error) {
                            showErrorOnUploadFail();
                        }
                    })
                    .convert();
        } else {
            updateIndicesAndCallRecursion();
        }
    }

    /**
     * Ends a failed sync: dismisses the dialog, toasts and reports false. The queue is left as it
     * is.
     */
    private void showErrorOnUploadFail() {
        Logger.log("UPLOAD_DATA::: after file uploaded  error in uuid");
        ServiceProgressDialog.dismissDialog();
        ToastUtil.getInstance().showToastMsg(mContext, "There was an error upload files. Please try again later.");
        if (mRecordSyncListener != null) {
            mRecordSyncListener.onDataLoaded(false);
        }
    }

    /**
     * Advances the section first, then the parent. Example with two items holding 3 and 1
     * sections: visits (0,0), (0,1), (0,2), (1,0); then the P&A pass if any item has P&A data,
     * otherwise the final post.
     */
    private void updateIndicesAndCallRecursion() {
        if (++sectionIndex < AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getItem(parentIndex).getSections())) {
            uploadDataToServer();
        } else {
            // Next Index for parent item
            parentIndex++;
            sectionIndex = 0;
            if (parentIndex < AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE))) {
                uploadDataToServer();
            } else if (ScribeOfflineListModel.getInstance().isValidAnyPandAlist()) {
                // The P&A pass walks the same queue from the start, so all three counters go back
                // to 0.
                parentIndex = 0;
                sectionIndex = 0;
                pAndAFileCount = 0;
                uploadPandADataToServer();
            } else {
                uploadRecordAfterFilesUpload();
            }
        }
    }

    // Index of the recording within a P&A section: 0 problem, 1 plan, 2 assessment
    private int pAndAFileCount;

    /**
     * Same flow as uploadDataToServer, but for P&A sections, with pAndAFileCount choosing which of
     * the three recordings is handled.
     */
    private void uploadPandADataToServer() {
        if (parentIndex > AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE))
                || sectionIndex > AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance()
                .getItem(parentIndex).getPandAsections()) || pAndAFileCount > 2) {
            return;
        }
        PandASectionModel section = ScribeOfflineListModel.getInstance()
                .getItem(parentIndex).getPandAsections().get(sectionIndex);
        // Maps 0 to PROBLEM, 1 to PLAN and any other value to ASSESSMENT.
        PandARecordingType type = pAndAFileCount == 0 ? PandARecordingType.PROBLEM :
                pAndAFileCount == 1 ? PandARecordingType.PLAN : PandARecordingType.ASSESSMENT;
        String uuidByType = section.getUuidByType(type);
        // A recording counts as local when its uuid string is a path inside the scribe directory.
        if (TextUtils.isValidValues(uuidByType) && isUuidLocal(uuidByType)) {
            File file = new File(uuidByType);
            PandARecordingType tempType = type;
            CustomAudioConverter.with(mContext)
                    .setFile(file)
                    .setFormat(AudioFormat.WAV)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            ScribeFileUtil.getInstance().uploadFileAndGetUuid(mContext, convertedFile, (success, uuid, playLength) -> {
                                if (success) {
                                    file.delete();
                                    // Replaces the local path stored for this recording type with
                                    // the server uuid and play length.
                                    section.setUuidByType(tempType, uuid);
                                    section.setPlayLengthByType(tempType, playLength);
                                    Logger.log("UPLOAD_DATA::: uploadFileAndGetUuid:: uploaded " + uuid);
                                    updatePandAIndicesAndCallRecursion();
                                } else {
                                    showErrorOnUploadFail();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Exception error) {
                            showErrorOnUploadFail();
                        }
                    })
                    .convert();
        } else {
            updatePandAIndicesAndCallRecursion();
        }
    }

    /**
     * Steps through recordings 0, 1, 2 of a section, then the next section, then the next item.
     * For an item with two P&A sections this checks (s0,0), (s0,1), (s0,2), (s1,0), (s1,1), (s1,2)
     * before moving on; after the last item the queue is posted.
     */
    private void updatePandAIndicesAndCallRecursion() {
        if (pAndAFileCount < 2) {
            pAndAFileCount++;
        } else {
            sectionIndex++;
            pAndAFileCount = 0;
        }
        if (sectionIndex < AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getItem(parentIndex).getPandAsections())) {
            uploadPandADataToServer();
        } else {
            // Next Index for parent item
            parentIndex++;
            sectionIndex = 0;
            pAndAFileCount = 0;
            if (parentIndex < AdapterUtil.getItemCount(ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE))) {
                uploadPandADataToServer();
            } else {
                uploadRecordAfterFilesUpload();
            }
        }
    }

    private void uploadRecordAfterFilesUpload() {
        // Saves the updated uuids to preferences before the request; the uploaded local files are
        // already deleted, so this keeps the stored queue pointing at the server copies if the
        // post fails.
        ScribeOfflineListModel.getInstance().updateDataInPrefs();

        JSONObject data = new JSONObject();
        try {
            if (ScribeOfflineListModel.getInstance().isValidData(ScribeDirectionEnum.QUEUE)) {
                // Clear ids before sending
                for (ScribeDataItemModel model : ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE)) {
                    model.id = "";
                }
                // The queue is sent as one JSON string under note_data. With an empty queue, or if
                // building the body throws, the request still goes out with whatever data holds.
                data.put("note_data", new Gson().toJson(ScribeOfflineListModel.getInstance().getData(ScribeDirectionEnum.QUEUE)));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        new ScribeServices(mContext).saveScribeOfflineData(data,
                new CallBack(this, "addScribeRecordCallback"), false
        );
        Logger.log("UPLOAD_DATA::: uploadingRecordAfterFilesUpload");
    }

    /**
     * Response handler reached by name. A valid general code clears the queue and reports true; in
     * every case the dialog is dismissed and the server's message is toasted.
     */
    public void addScribeRecordCallback(Object callie, Object data) {
        boolean success = false;
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (ServiceUtil.isValidCode(Constants.getGeneralCode())) {
            ScribeOfflineListModel.getInstance().clearOfflineData(ScribeDirectionEnum.QUEUE);
            success = true;
        }
        if (mRecordSyncListener != null) {
            mRecordSyncListener.onDataLoaded(success);
        }
        ServiceProgressDialog.dismissDialog();
        ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
    }

    /**
     * Formats the audio endpoint template with the user token and the uuid, then passes the result
     * through BaseService.getTimeZoneOffSet; an invalid uuid gives an empty string.
     */
    public static String getAudioUrlFromUuid(String uuid) {
        if (TextUtils.isValidValues(uuid)) {
            String url = Urls.getAudioFromUuidUrl();
            String uri = BaseService.getTimeZoneOffSet(String.format(url, AppData.getUserToken(), uuid));
            Logger.log("getAudioUriFromUuid Audio URL: " + uri);
            return uri;
        }
        return "";
    }

    public static boolean isUuidLocal(String uuid) {
        // Local paths contain the scribe directory name, so any string containing it counts as
        // local.
        return TextUtils.isValidValues(uuid) && uuid.contains(ScribeNotesUtil.SCRIBE_DATA_DIR);
    }

    /**
     * Splits items by their queued flag: OFFLINE returns the unqueued ones, QUEUE the queued ones.
     * Any other type, a null type or an invalid list gives an empty list.
     */
    public static ArrayList<ScribeDataItemModel> getFilteredData(
            ScribeDirectionEnum type, ArrayList<ScribeDataItemModel> list) {
        ArrayList<ScribeDataItemModel> finalResult = new ArrayList<>();
        if (ListUtil.isValidList(list) && type != null) {
            for (ScribeDataItemModel item : list) {
                if (ScribeDirectionEnum.OFFLINE.equals(type) && !item.queued) {
                    finalResult.add(item);
                } else if (ScribeDirectionEnum.QUEUE.equals(type) && item.queued) {
                    finalResult.add(item);
                }
            }
        }
        return finalResult;
    }

    public static final String SLUG_PLAN = "plan";
    public static final String SLUG_ASSESSMENT = "assessment";
    public static final String SLUG_PandA = "plan_assessment";
    public static final String SLUG_OTHERS = "not_p_and_a";


    /**
     * Builds the request body from the LinkEncToDiktoNotesModel singleton and adds each array only
     * when it is non-null. With a null activity it returns at once and the listener is never
     * called.
     */
    public void createEncounterFromExisting(FragmentActivity activity, JSONArray encounterSection, JSONArray assessmentList, JSONArray problemData, LoadApiListener listener) {
        if (activity == null) {
            return;
        }
        mContext = activity;
        createEncListener = listener;
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("pid", LinkEncToDiktoNotesModel.getInstance().getPatientId());
            jsonBody.put("id", LinkEncToDiktoNotesModel.getInstance().getRecordId());
            jsonBody.put("user_id", LinkEncToDiktoNotesModel.getInstance().getProviderId());
            jsonBody.put("visit_reason", LinkEncToDiktoNotesModel.getInstance().getVisitReasonSlug());
            jsonBody.put("encounter_template", LinkEncToDiktoNotesModel.getInstance().getEncounterTemplate());
            jsonBody.put("encounter_type", LinkEncToDiktoNotesModel.getInstance().getEncounterType());
            jsonBody.put("location_id", LinkEncToDiktoNotesModel.getInstance().getLocationId());
            jsonBody.put("encounter", LinkEncToDiktoNotesModel.getInstance().getEncounterId());
            if (encounterSection != null) {
                jsonBody.put("encounter_section", encounterSection);
            }
            if (assessmentList != null) {
                jsonBody.put("assessment_section", assessmentList);
            }
            if (problemData != null) {
                jsonBody.put("problem_facts", problemData);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        new ScribeServices(activity).createEncounterFromOldRecord(jsonBody,
                new CallBack(this, "saveEncounterForExistingCallBack"), true);
    }

    /**
     * Listener for the encounter request; called once, then cleared.
     */
    private LoadApiListener createEncListener;

    /**
     * Reports whether the general code is valid, then toasts the server message when a context is
     * set.
     */
    public void saveEncounterForExistingCallBack(Object callie, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        if (createEncListener != null) {
            createEncListener.onLoadData(ServiceUtil.isGeneralCodeValid());
            createEncListener = null;
        }
        if (mContext != null) {
            ToastUtil.getInstance().showToastMsg(mContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Result of an upload sync: true only when the server accepted the final post; false for an
     * empty queue or any failed step.
     */
    public interface RecordUploadListener {
        void onDataLoaded(boolean success);
    }
}
