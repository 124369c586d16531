/*
 * Builds a screen with one row per provider note section, where each row can record, replay and
 * delete a voice clip for that section. newInstance packs the provider info and section list into
 * the arguments, onCreate reads them back, and populateViews inflates one
 * ProNoteRecordingGenericHolder row per section into the layout. The alreadyRecordingError string
 * acts as a shared lock: while it holds a message, back navigation, playback and starting another
 * row's recording are refused with that message. A stopped recording is converted to MP3 and
 * uploaded, and attachFileCallBack copies the returned server file name onto the matching section;
 * deleting sends the section through the note processing service, and processNoteCallBack clears
 * its paths. Playback goes through the static MediaPlayerUtils player, with audioStatusList
 * holding one idle or playing state per section by list position.
 */
package fragments.encounter.providerNote.dikto;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.models.NoteAudioAttachModel;
import fragments.encounter.providerNote.models.ParseDataListModel;
import fragments.encounter.providerNote.models.ProviderNoteSection;
import fragments.encounter.services.EncounterServices;
import fragments.scribe.adapters.PandAviewHolder;
import fragments.scribe.models.PandASectionModel;
import fragments.scribe.utils.RecorderStateEnum;
import fragments.scribe.utils.RecordingHolderStateEnum;
import fragments.scribe.utils.ScribeNotesUtil;
import fragments.scribe.utils.audioPlayerRv.AudioStatus;
import fragments.scribe.utils.audioPlayerRv.IMediaPlayerListener;
import fragments.scribe.utils.audioPlayerRv.MediaPlayerUtils;
import fragments.scribe.utils.audioPlayerRv.SeekBarOnChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.mediaConverter.CustomAudioConverter;
import util.mediaConverter.callback.AudioFormat;
import util.mediaConverter.callback.IConvertCallback;
import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;

public class ProNoteRecordingFragment extends BaseFragment {

    private static final String NOTE_DATA = "note_data";
    private static final String SECTIONS_DATA = "sections_data";
    private ProviderInfoModel mProviderInfoModel;
    private ArrayList<ProviderNoteSection> mNotesSectionList;
    /**
     * String.format fills in the section title, so a section titled Assessment gives "Recording
     * already in progress for Assessment.".
     */
    private final String RECORDING_MSG_STR = "Recording already in progress for %s.";
    private LinearLayout mDataLinearLayout;
    /**
     * Holders of the rows currently in mDataLinearLayout, in section order; populateViews replaces
     * the whole list each time it runs.
     */
    private CopyOnWriteArrayList<ProNoteRecordingGenericHolder> scribeSectionViewList;
    /**
     * Runs parallel to the section list: entry i holds the playback state and total duration for
     * section i, and rows look it up by the index from getItemPosition.
     */
    private ArrayList<AudioStatus> audioStatusList;
    /**
     * Section whose converted recording was last posted for upload; attachFileCallBack and
     * processNoteCallBack apply the server reply to it.
     */
    private ProviderNoteSection mSelectedSection;

    /**
     * Both values go in as Serializable, so the sections must be serializable for the arguments to
     * survive the fragment being recreated.
     */
    public static ProNoteRecordingFragment newInstance(ProviderInfoModel data,
                                                       final ArrayList<ProviderNoteSection> noteSections) {
        ProNoteRecordingFragment fragment = new ProNoteRecordingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NOTE_DATA, data);
        bundle.putSerializable(SECTIONS_DATA, noteSections);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments are missing, both fields stay null and populateViews builds no rows.
        if (isValidArgs()) {
            mProviderInfoModel = (ProviderInfoModel) getSerialize(NOTE_DATA);
            mNotesSectionList = (ArrayList<ProviderNoteSection>) getSerialize(SECTIONS_DATA);
        }
        // Marks this creation as needing the one-off loading dialog in onViewCreated; a view
        // rebuilt from the back stack without a new onCreate skips it.
        AppData.getInstance().setLoadingResources(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_provider_note_recording, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mAQuery.id(R.id.btnCancel).clicked(view1 -> onCustomBackPress());
        // Accept only goes back through saveDataInModel, so the recording lock blocks it just as
        // it blocks Cancel.
        mAQuery.id(R.id.btnSave).text("Accept").clicked(view1 -> saveDataInModel());
        mDataLinearLayout = getLinearLayout(R.id.customLL, mAQuery);
        populateViews();
        // The dialog is dismissed after a fixed 3000 ms, whatever the load state, and the flag is
        // cleared so it appears once per onCreate.
        if (AppData.getInstance().isLoadingResources()) {
            ServiceProgressDialog.showProgressBar(getAct(), "Loading resources...");
            mUiHandler.postDelayed(ServiceProgressDialog::dismissProgressBar, 3000);
            AppData.getInstance().setLoadingResources(false);
        }
    }

    @Override
    public void onDestroyView() {
        hideTitleBarBelowTv();
        // Releases the shared static player so playback started from these rows does not continue
        // after the views are gone.
        MediaPlayerUtils.releaseMediaPlayer();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isValidWindow()) {
            // Keeps the display on from onStart until onDestroy so the screen does not time out
            // during recording; onStop does not clear the flag.
            getAct().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        if (isValidWindow()) {
            getAct().getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }

    private boolean isValidWindow() {
        return isValidAct() && getAct().getWindow() != null;
    }

    /**
     * Set when a row starts or resumes recording, and reset when it stops or pauses; every guard
     * tests it with TextUtils.isValidValues.
     */
    String alreadyRecordingError = "";

    @Override
    public void onCustomBackPress() {
        if (TextUtils.isValidValues(alreadyRecordingError)) {
            showToast(alreadyRecordingError);
            return;
        }
        super.onCustomBackPress();
    }

    private boolean isValidDataLinearLayout() {
        return mDataLinearLayout != null && mDataLinearLayout.getChildCount() > 0;
    }

    private void populateViews() {
        // Statuses are reset before the null check, so audioStatusList is never null and always
        // matches the section count for the play handlers.
        refreshAudioStatesList();
        if (mProviderInfoModel == null) {
            return;
        }

        // Clearing the old rows and holders first lets populateViews run again without duplicating
        // sections.
        if (isValidDataLinearLayout()) {
            mDataLinearLayout.removeAllViews();
        }

        if (ListUtil.isValidList(scribeSectionViewList)) {
            scribeSectionViewList.clear();
        }
        scribeSectionViewList = new CopyOnWriteArrayList<>();

        if (ListUtil.isValidList(getSectionsData())) {
            for (ProviderNoteSection d : getSectionsData()) {
                populateNewSectionView(d);
            }
        }
    }

    /**
     * Falls back to an empty list so callers can iterate over it and count it without null checks.
     */
    private ArrayList<ProviderNoteSection> getSectionsData() {
        if (isValidSectionsList()) {
            return mNotesSectionList;
        }
        ArrayList<ProviderNoteSection> list = new ArrayList<>(0);
        return list;
    }

    private void populateNewSectionView(ProviderNoteSection itemData) {
        if (isNotValidAct() || itemData == null) {
            return;
        }
        // Index into audioStatusList; it is -1 only if itemData is not in the section list.
        final int itemPosition = getItemPosition(itemData);
        LinearLayout mLayout = (LinearLayout) ListItemUtil.getInflatedLayout(getAct(),
                R.layout.provider_note_rec_section_item, null);
        ProNoteRecordingGenericHolder holder = new ProNoteRecordingGenericHolder(getAct(),
                mProviderInfoModel.encounterId, mLayout);
        holder.tvSeekBar.setText("00:00");
        if (TextUtils.isValidValues(itemData.uuid)) {
            holder.recorder.addOldFilePath(itemData.uuid);
        }

        showViews(holder.recorderBtnLayout);
        holder.tvTitle.setText(itemData.title);
        holder.tvSectionText.setText(itemData.text);
        EncounterUtil.updateViewProperty(getAct(), holder.tvSectionText);
        holder.tvSectionText.setLayoutParams(EncounterUtil.getParams());

        // Play and delete are shown when either a local recording path (uuid) or a server file
        // (audioFile) exists.
        if (isTextValid(itemData.uuid) || isTextValid(itemData.audioFile)) {
            holder.imgBtnPlay.setImageResource(R.drawable.play);
            isTextValid(itemData.audioFile);
            showViews(holder.imgDelete, holder.imgBtnPlay);
        } else {
            goneViews(holder.imgDelete, holder.imgBtnPlay);
        }

        // Polls the recorder every 40 ms (25 times a second) and feeds twice the peak amplitude to
        // the visualizer; it stops posting itself once the recorder is no longer recording, and
        // the stop and pause branches also remove it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (holder.recorder.isRecording()) {
                    final int maxAmplitude = holder.recorder.getMaxAmplitude() * 2;
                    holder.visualizerView1.addAmplitude(maxAmplitude); // update the VisualizeView
                    holder.visualizerView1.invalidate(); // refresh the VisualizerView
                    mUiHandler.postDelayed(this, 40);
                }
            }
        };

        // Delete acts only on a local recording; a section that has only a server audioFile
        // ignores the tap.
        holder.imgDelete.setOnClickListener(v -> {
            if (isTextValid(itemData.uuid)) {
                deleteDialog(() -> {
                    itemData.uuid = NONE;
                    holder.recorder.clear();
                    handleHolderClickStates(RecordingHolderStateEnum.DELETE_REC, holder, itemData);
                });
            }
        });
        // With a server file, the delete icon keeps the visibility set above; otherwise it depends
        // on the local path and on whether that path is playing.
        if (!isTextValid(itemData.audioFile)) {
            updateDeleteImgVisibility(holder.imgDelete, itemData.uuid);
        }
        // A null state means idle: a tap starts recording, stopping any playback first, unless
        // another row holds the lock. In RECORDING or REC_PAUSE a tap stops the recorder, keeps
        // its file path, releases the lock and ends the visualizer polling.
        holder.imgBtnRec.setOnClickListener(view -> {
            if (holder.state == null) {
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }
                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.stopMediaPlayer();
                }
                handleHolderClickStates(RecordingHolderStateEnum.RECORDING_START, holder, itemData);
                alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                mUiHandler.post(runnable);
            } else if (holder.state == RecorderStateEnum.RECORDING ||
                    holder.state == RecorderStateEnum.REC_PAUSE) {//recording stopped
                holder.recorder.stop();
                // The path must be stored before RECORDING_STOP, because that step sets the delete
                // icon and starts the upload from itemData.uuid.
                itemData.uuid = holder.recorder.getAudioFilePath();
                alreadyRecordingError = NONE;
                handleHolderClickStates(RecordingHolderStateEnum.RECORDING_STOP, holder, itemData);
                mUiHandler.removeCallbacks(runnable);
            }
        });

        // From REC_PAUSE a tap resumes, unless the lock is held, and takes the lock again; from
        // RECORDING it releases the lock and stops visualizer polling before dispatching
        // PAUSE_REC.
        holder.imgBtnRecPause.setOnClickListener(view -> {
            if (holder.state == RecorderStateEnum.REC_PAUSE) {
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }
                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.stopMediaPlayer();
                }
                alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                handleHolderClickStates(RecordingHolderStateEnum.RESUME_REC, holder, itemData);
                mUiHandler.post(runnable);
            } else if (holder.state == RecorderStateEnum.RECORDING) {
                alreadyRecordingError = "";
                handleHolderClickStates(RecordingHolderStateEnum.PAUSE_REC, holder, itemData);
                mUiHandler.removeCallbacks(runnable);
            }
        });

        // Each row starts in the idle layout, with the seek bar hidden and the record button and
        // play icon shown.
        goneViews(holder.llSeekBar);
        showViews(holder.imgBtnRec);
        holder.imgBtnPlay.setImageResource(R.drawable.play);
        if (holder.recorder.isRecording()) {
            showViews(holder.visualizerView1);
        }

        // The duration label shows the length read from the local file, or 00:00 when there is
        // none.
        if (TextUtils.isValidValues(itemData.uuid)) {
            holder.chronometer.setText
                    (ScribeNotesUtil.getAmrFileDurationStr(getAct(), itemData.uuid));
        } else {
            holder.chronometer.setText("00:00");
        }

        holder.imgBtnPlay.setOnClickListener(view -> {
            if (TextUtils.isValidValues(alreadyRecordingError)) {
                showToast(alreadyRecordingError);
                return;
            }
            // If this row is idle and an earlier row registered a player listener, that listener's
            // onAudioComplete runs first, so the previous row resets its views and all statuses
            // return to IDLE before this one starts.
            if (audioStatusList.get(itemPosition).getAudioState()
                    == AudioStatus.AUDIO_STATE.IDLE.ordinal() &&
                    MediaPlayerUtils.getMediaPlayerListener() != null) {
                MediaPlayerUtils.getMediaPlayerListener().onAudioComplete();
            }

            goneViews(holder.imgBtnRec);

            AudioStatus status = audioStatusList.get(itemPosition);
            // A second tap while this row is playing stops the player and restores the play icon.
            if (status.getAudioState() == AudioStatus.AUDIO_STATE.PLAYING.ordinal()) {//Already playing
                holder.imgBtnPlay.setImageResource(R.drawable.play);
                MediaPlayerUtils.stopMediaPlayer();
            } else {
                holder.imgBtnPlay.setImageResource(R.drawable.pause);

                goneViews(holder.visualizerView1); showViews(holder.llSeekBar);

                // The row is marked PLAYING before the player starts, so a quick second tap takes
                // the stop branch.
                status.setAudioState(AudioStatus.AUDIO_STATE.PLAYING.ordinal());
                updateDeleteImgVisibility(holder.imgDelete, "");

                audioStatusList.set(itemPosition, status);

                try {
                    // A local recording wins over the server copy: uuid becomes a file Uri;
                    // otherwise the audioFile value is turned into a URL.
                    Object audioSource = isTextValid(itemData.uuid) ?
                            Uri.fromFile(new File(itemData.uuid)) :
                            ScribeNotesUtil.getAudioUrlFromUuid(itemData.audioFile);
                    MediaPlayerUtils.startAndPlayMediaPlayer(getAct(), audioSource,
                            new IMediaPlayerListener() {
                                @Override
                                public void onAudioComplete() {
                                    resetViewOnPlayerCompleted(holder, itemData);
                                }

                                @Override
                                public void onAudioUpdate(int currentPosition) {
                                    // currentPosition is in milliseconds, so 65000 gives 65
                                    // seconds for the label; the raw value drives the seek bar,
                                    // whose max is set from the total duration in the final
                                    // callback.
                                    holder.tvSeekBar.setText(Util.getDurationStringNoHour(currentPosition / 1000));
                                    holder.seekBar.setProgress(currentPosition);
                                }
                            }, () -> {
                                // Final callback: records this row's uuid with the player, sizes
                                // the seek bar from the total duration and stores the updated
                                // status.
                                MediaPlayerUtils.setUuid(itemData.uuid);
                                status.setTotalDuration(MediaPlayerUtils.getTotalDuration());
                                holder.seekBar.setMax(status.getTotalDuration());
                                goneViews(holder.imgBtnRec);
                                audioStatusList.set(itemPosition, status);
                            });
                } catch (Exception e) {
                    Logger.logException(e);
                    resetViewOnPlayerCompleted(holder, itemData);
                }
            }
        });

        holder.seekBar.setOnSeekBarChangeListener(new SeekBarOnChangedListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; progress set by onAudioUpdate arrives with
                // fromUser false and is ignored.
                if (fromUser) {
                    MediaPlayerUtils.applySeekBarValue(progress);
                }
            }
        });

        // The holder constructor leaves layout and data unset; they are filled here, once the row
        // is attached.
        mDataLinearLayout.addView(mLayout);
        holder.layout = mLayout;
        holder.data = itemData;
        scribeSectionViewList.add(holder);
    }

    /**
     * Uses indexOf, so matching goes by ProviderNoteSection equality, and two equal sections would
     * share the first one's index.
     */
    private int getItemPosition(ProviderNoteSection itemData) {
        if (itemData != null && ListUtil.isValidList(getSectionsData())) {
            return getSectionsData().indexOf(itemData);
        }
        return -1;
    }

    /**
     * Moves a row between record states. RECORDING_START hides play and pause, shows the
     * visualizer and starts the recorder and chronometer; RECORDING_STOP returns the row to idle
     * and uploads; DELETE_REC clears the visuals and both paths and notifies the server;
     * RESUME_REC restarts the recorder and chronometer. Any other value, PAUSE_REC included,
     * changes nothing here.
     */
    private void handleHolderClickStates(RecordingHolderStateEnum clickStates,
                                         ProNoteRecordingGenericHolder holder, ProviderNoteSection itemData) {
        switch (clickStates) {
            case RECORDING_START:
                goneViews(holder.imgBtnPlay, holder.imgBtnRecPause);
                showViews(holder.visualizerView1);
                holder.state = RecorderStateEnum.RECORDING;
                holder.recorder.start();
                holder.chronometer.start();
                holder.imgBtnRec.setImageResource(R.drawable.stop_audio);
                // Passing an empty uuid hides the delete icon for the whole recording.
                updateDeleteImgVisibility(holder.imgDelete, "");
                break;
            case RECORDING_STOP:
                holder.state = null;
                holder.chronometer.stop();
                holder.imgBtnPlay.setVisibility(View.VISIBLE);
                holder.imgBtnPlay.setImageResource(R.drawable.play);
                goneViews(holder.imgBtnRecPause);
                holder.imgBtnRec.setImageResource(R.drawable.record);
                updateDeleteImgVisibility(holder.imgDelete, itemData.uuid);
                handleRecordingStopped(holder, itemData);
                break;
            case DELETE_REC:
                holder.imgDelete.setVisibility(View.INVISIBLE);
                holder.visualizerView1.clear();
                holder.visualizerView1.invalidate();
                goneViews(holder.imgBtnPlay);
                holder.chronometer.reset();
                holder.chronometer.setText("00:00");
                // Both paths are cleared before handleRecordingDeleted sends the section to the
                // server.
                itemData.uuid = itemData.audioFile = NONE;
                handleRecordingDeleted(holder, itemData);
                break;
            case RESUME_REC:
                holder.recorder.start();
                holder.state = RecorderStateEnum.RECORDING;
                holder.chronometer.start();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the delete icon only for a non-empty path that MediaPlayerUtils is not currently
     * playing; an empty path always hides it.
     */
    private synchronized void updateDeleteImgVisibility(ImageView img, String uuid) {
        if (TextUtils.isValidValues(uuid)) {
            if (MediaPlayerUtils.isCurrentUuidPlaying(uuid)) {
                goneViews(img);
            } else {
                showViews(img);
            }
        } else {
            goneViews(img);
        }
    }

    /**
     * Sets every section back to IDLE with zero duration, reusing the list when it exists; it runs
     * when rows are built and whenever a row's playback completes.
     */
    private void refreshAudioStatesList() {
        if (audioStatusList != null) {
            audioStatusList.clear();
        } else {
            audioStatusList = new ArrayList<>();
        }

        for (int i = 0; i < AdapterUtil.getItemCount(getSectionsData()); i++) {
            audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
        }
    }

    private void resetViewOnPlayerCompleted(ProNoteRecordingGenericHolder holder,
                                            ProviderNoteSection itemData) {
        goneViews(holder.llSeekBar);
        holder.seekBar.setProgress(0);
        holder.imgBtnPlay.setImageResource(R.drawable.play);
        showViews(holder.visualizerView1, holder.imgBtnRec);
        refreshAudioStatesList();
        updateDeleteImgVisibility(holder.imgDelete, itemData.uuid);
    }

    /**
     * Same reset for a PandAviewHolder row, using the uuid of the holder's selected recording type
     * to decide whether to show the delete icon.
     */
    private void resetViewOnPlayerCompleted(PandAviewHolder holder,
                                            PandASectionModel itemData) {
        goneViews(holder.llSeekBar);
        holder.seekBar.setProgress(0);
        holder.imgBtnPlay.setImageResource(R.drawable.play);
        showViews(holder.visualizerView1, holder.imgBtnRec);
        refreshAudioStatesList();
        updateDeleteImgVisibility(holder.imgDelete, itemData.getUuidByType(holder.getSelectedRecordingType()));
    }

    private boolean isValidProInfo() {
        return mProviderInfoModel != null;
    }

    private boolean isValidEncData() {
        return isValidProInfo() && mProviderInfoModel.encounterData != null;
    }

    private boolean isValidSectionsList() {
        return ListUtil.isValidList(mNotesSectionList);
    }

    /**
     * Accept stores nothing more here; it takes the same back path as Cancel.
     */
    private void saveDataInModel() {
        onCustomBackPress();
    }

    /**
     * Only a non-empty local path is converted; the MP3 is posted with the encounter, section slug
     * and patient id, and the reply goes to attachFileCallBack by name.
     */
    private void handleRecordingStopped(ProNoteRecordingGenericHolder holder,
                                        ProviderNoteSection itemData) {
        if (TextUtils.isValidValues(itemData.uuid)) {
            File file = new File(itemData.uuid);
            CustomAudioConverter.with(getAct())
                    .setFile(file)
                    .setFormat(AudioFormat.MP3)
                    .setCallback(new IConvertCallback() {
                        @Override
                        public void onSuccess(File convertedFile) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("encounter", mProviderInfoModel.encounterId);
                            map.put("slug", itemData.slug);
                            map.put("pid", getPatPid());
                            map.put("file", convertedFile);
                            // Remembered so the reply, which arrives later, can be matched back to
                            // this section.
                            mSelectedSection = itemData;
                            String url = String.format(Urls.getNoteAttachAudioUrl(),
                                    AppData.getUserToken(), getPatPid());

                            new BaseService(getAct()).postWithFile(url, map,
                                    new CallBack(ProNoteRecordingFragment.this, "attachFileCallBack"),
                                    NoteAudioAttachModel.getInstance(), true);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            // When conversion fails nothing is uploaded, and the local path stays
                            // on the section.
                            showToast("Error converting audio");
                        }
                    }).convert();
        }
    }

    /**
     * Called through the CallBack named in handleRecordingStopped, so this method name must match
     * that string. On a response code of 0 with valid data, it copies audioFile from the returned
     * section whose slug equals mSelectedSection's; if no slug matches, the section is unchanged,
     * but the success toast still shows.
     */
    @SuppressWarnings("unused")
    public void attachFileCallBack(Object callie, Object model) {
        NoteAudioAttachModel.getInstance().setList((NoteAudioAttachModel) model);
        if ((NONE + NoteAudioAttachModel.getInstance().response.code).equalsIgnoreCase("0") &&
                NoteAudioAttachModel.getInstance().isValidData()) {
            if (mSelectedSection != null) {
                for (ProviderNoteSection data : NoteAudioAttachModel.getInstance().response.data) {
                    if (isEqualStr(mSelectedSection.slug, data.slug)) {
                        mSelectedSection.audioFile = data.audioFile;
                        break;
                    }
                }
            }
            showToast("Recording attached successfully");
        }
    }

    /**
     * Called by name from handleRecordingDeleted; on success it clears both paths of
     * mSelectedSection, which is set only when an upload starts.
     */
    @SuppressWarnings("unused")
    public void processNoteCallBack(Object callie, Object model) {
        ParseDataListModel.getInstance().setList((ParseDataListModel) model);
        if ((NONE + ParseDataListModel.getInstance().response.code).equalsIgnoreCase("0") &&
                ParseDataListModel.getInstance().isValidData()) {
            showToast("Recording deleted successfully");
            if (mSelectedSection != null) {
                mSelectedSection.uuid = mSelectedSection.audioFile = NONE;
            }
        }
    }

    /**
     * Wraps the section in a list and sends it through performProcessNote for this encounter.
     */
    private void handleRecordingDeleted(ProNoteRecordingGenericHolder holder,
                                        ProviderNoteSection itemData) {
        new EncounterServices(getAct()).performProcessNote(EncounterUtil.getNoteSectionList(itemData),
                mProviderInfoModel.encounterId, new CallBack(ProNoteRecordingFragment.this,
                        "processNoteCallBack"), true, NONE);
    }
}
