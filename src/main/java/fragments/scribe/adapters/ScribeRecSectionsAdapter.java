/*
 * Shows one row per ScribeSectionModel, where each row can record a section's audio, pause and
 * resume it, stop it, delete it, or play it back with a seek bar. Recording goes through the row
 * holder's own recorder. Playback goes through the static MediaPlayerUtils player, which all rows
 * share. audioStatusList holds each position's IDLE or PLAYING state alongside mDataList. The
 * non-empty alreadyRecordingError string blocks other rows from recording or playing while one is
 * recording. When playback completes, every row's state is reset and the whole list is rebound.
 */
package fragments.scribe.adapters;

import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import fragments.scribe.models.ScribeSectionModel;
import fragments.scribe.utils.RecorderStateEnum;
import fragments.scribe.utils.RecordingHolderStateEnum;
import fragments.scribe.utils.ScribeDirectionEnum;
import fragments.scribe.utils.ScribeNotesUtil;
import fragments.scribe.utils.audioPlayerRv.AudioStatus;
import fragments.scribe.utils.audioPlayerRv.IMediaPlayerListener;
import fragments.scribe.utils.audioPlayerRv.MediaPlayerUtils;
import fragments.scribe.utils.audioPlayerRv.SeekBarOnChangedListener;

import java.io.File;
import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class ScribeRecSectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled with the section title when recording starts, e.g. "Vitals" gives "Recording already
     * in progress for Vitals.", and that message becomes the toast other rows show.
     */
    private final String RECORDING_MSG_STR = "Recording already in progress for %s.";
    private final String parentId;
    private ArrayList<ScribeSectionModel> mDataList;
    private final FragmentActivity mContext;
    private final ScribeDirectionEnum mDirection;
    /**
     * Shared by all rows. Non-empty while some row is recording (not paused), and the record,
     * resume and play handlers then refuse to act and show this text instead.
     */
    String alreadyRecordingError = "";
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the adapter;
     * the amplitude runnables run there.
     */
    private Handler handler = new Handler();
    /**
     * Index-aligned with mDataList: entry i holds the playback state of row i, and its size is
     * fixed when refreshAudioStatesList last ran.
     */
    private ArrayList<AudioStatus> audioStatusList;

    public ScribeRecSectionsAdapter(FragmentActivity context, ScribeDirectionEnum direction, ArrayList<ScribeSectionModel> items, String parentId) {
        mDataList = items;
        mContext = context;
        this.parentId = parentId;
        mDirection = direction;
        // Must run after mDataList is assigned, because the list is sized from getItemCount, which
        // reads mDataList.
        refreshAudioStatesList();

        // Any exception from the shared player call here is logged and the adapter is still built.
        try {
            MediaPlayerUtils.startAndPlayMediaPlayer(context, "", null, null);
        } catch (Exception e) {
            Logger.log(e);
        }

    }

    /**
     * Called when playback ends or fails to start. It restores the row's record controls, marks
     * every row IDLE again and rebinds the whole list so each row redraws its play icon from that
     * state.
     */
    private void resetViewOnPlayerCompleted(final RecordingGenericHolder holder, final ScribeSectionModel itemData, int position) {
        holder.seekBar.setVisibility(View.GONE);
        holder.seekBar.setProgress(0);
        holder.visualizerView1.setVisibility(View.VISIBLE);
        holder.imgBtnRec.setVisibility(View.VISIBLE);
        refreshAudioStatesList();
        updateDeleteImgVisibility(holder.imgDelete, itemData.uuid, position);
        notifyDataSetChanged();
    }

    /**
     * Shows the delete icon only when the row has audio and is IDLE. Callers pass "" to force it
     * hidden during recording or playback. INVISIBLE rather than GONE keeps the icon's layout
     * space.
     */
    private synchronized void updateDeleteImgVisibility(ImageView imgDelete, String uuid, int pos) {
        if (TextUtils.isValidValues(uuid) && getItemAudioState(pos) != null && getItemAudioState(pos).getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal()) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the list in place with one IDLE entry at zero duration per item, e.g. 3 sections
     * give 3 entries, discarding any PLAYING state.
     */
    private void refreshAudioStatesList() {
        if (audioStatusList != null) {
            audioStatusList.clear();
        } else {
            audioStatusList = new ArrayList<AudioStatus>();
        }

        for (int i = 0; i < getItemCount(); i++) {
            audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            PandAviewHolder pAndAHolder = (PandAviewHolder) holder;
        }
    }

    /**
     * Wires every control of a recording row to its section model. The model's uuid holds either a
     * local file path (isFileLocal) or a remote id, and an empty uuid means nothing has been
     * recorded.
     */
    private void handleGenericBindActions(final RecordingGenericHolder holder, final int position) {
        final ScribeSectionModel itemData = mDataList.get(position);
        if(TextUtils.isValidValues(itemData.uuid) && itemData.isFileLocal) {
            // Gives the recorder the existing local file path for this section.
            holder.recorder.addOldFilePath(itemData.uuid);
        }

        holder.recorderBtnLayout.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(itemData.title);
        if (TextUtils.isValidValues(itemData.uuid)) {
            holder.imgBtnPlay.setImageResource(R.drawable.play);
            holder.imgBtnPlay.setVisibility(View.VISIBLE);
        } else {
            holder.imgBtnPlay.setVisibility(View.GONE);
        }
        // Feeds the visualizer while recording, doubling the recorder's max amplitude (e.g. 1200
        // becomes 2400). It re-posts itself every 40 ms, about 25 frames a second, and stops once
        // the recorder is no longer recording or the callback is removed.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (holder.recorder.isRecording()) {
                    int amplitude = holder.recorder.getMaxAmplitude() * 2;
                    holder.visualizerView1.addAmplitude(amplitude);
                    holder.visualizerView1.invalidate();
                    handler.postDelayed(this, 40);
                }
            }
        };

        // Clears the model's audio reference and the recorder before resetting the row's views; a
        // row with no audio ignores the click.
        holder.imgDelete.setOnClickListener(v -> {
            if(TextUtils.isValidValues(itemData.uuid)) {
                itemData.uuid = "";
                holder.recorder.clear();
                handleHolderClickStates(RecordingHolderStateEnum.DELETE_REC, holder, position);
            }
        });

        updateDeleteImgVisibility(holder.imgDelete, itemData.uuid, position);
        holder.imgBtnRec.setOnClickListener(v -> {
            // A null state means the row is idle, so this click starts a fresh recording.
            // Recording is refused while another row records, and any playback is stopped first so
            // the shared player and the recorder do not overlap.
            if (holder.state == null) {
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }

                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.stopMediaPlayer();
                }
                handleHolderClickStates(RecordingHolderStateEnum.RECORDING_START, holder, position);
                alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                handler.post(runnable);
            } else if (holder.state == RecorderStateEnum.RECORDING || holder.state == RecorderStateEnum.REC_PAUSE) {
                holder.recorder.stop();
                itemData.uuid = holder.recorder.getAudioFilePath();
                itemData.isFileLocal = true;
                alreadyRecordingError = "";
                handleHolderClickStates(RecordingHolderStateEnum.RECORDING_STOP, holder, position);
                handler.removeCallbacks(runnable);
            }

        });

        holder.imgBtnRecPause.setOnClickListener(v -> {
            // Resuming takes the shared recording lock again, but pausing releases it, so other
            // rows can play or start recording while this one is paused.
            if (holder.state == RecorderStateEnum.REC_PAUSE) {
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }

                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.stopMediaPlayer();
                }
                alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                handleHolderClickStates(RecordingHolderStateEnum.RESUME_REC, holder, position);
                handler.post(runnable);
            } else if (holder.state == RecorderStateEnum.RECORDING) {
                alreadyRecordingError = "";
                handleHolderClickStates(RecordingHolderStateEnum.PAUSE_REC, holder, position);
                handler.removeCallbacks(runnable);
            }
        });

        // Play pause button control
        if(audioStatusList.get(position).getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal()) {
            holder.seekBar.setVisibility(View.GONE);
            holder.imgBtnRec.setVisibility(View.VISIBLE);
            holder.imgBtnPlay.setImageResource(R.drawable.play);
            if (holder.recorder.isRecording()) {
                holder.visualizerView1.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imgBtnRec.setVisibility(View.GONE);
            holder.seekBar.setVisibility(View.VISIBLE);
            holder.visualizerView1.setVisibility(View.GONE);
            holder.imgBtnPlay.setImageResource(R.drawable.pause);
        }

        // Local files are measured from the file itself, while remote items format the model's
        // stored playLength.
        if (TextUtils.isValidValues(itemData.uuid)) {
            holder.chronometer.setText(itemData.isFileLocal ? ScribeNotesUtil.getAmrFileDurationStr(mContext, itemData.uuid) : Util.getDurationStringNoHour(itemData.playLength));
        } else {
            holder.chronometer.setText("00:00");
        }

        holder.imgBtnPlay.setOnClickListener(v -> {
            if (TextUtils.isValidValues(alreadyRecordingError)) {
                showToast(alreadyRecordingError);
                return;
            }

            // Stop already played media player in the RV
            if (getItemAudioState(position).getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal() && MediaPlayerUtils.getMediaPlayerListener() != null) {
                MediaPlayerUtils.getMediaPlayerListener().onAudioComplete();
            }

            holder.imgBtnRec.setVisibility(View.GONE);
            AudioStatus status = audioStatusList.get(position);

            // check if playing
            if (status.getAudioState() == AudioStatus.AUDIO_STATE.PLAYING.ordinal()) {
                holder.imgBtnPlay.setImageResource(R.drawable.play);
                MediaPlayerUtils.stopMediaPlayer();
            } else {
                // set to start the play
                holder.imgBtnPlay.setImageResource(R.drawable.pause);
                holder.visualizerView1.setVisibility(View.GONE);
                holder.seekBar.setVisibility(View.VISIBLE);
                status.setAudioState(AudioStatus.AUDIO_STATE.PLAYING.ordinal());
                updateDeleteImgVisibility(holder.imgDelete, "", position);
                audioStatusList.set(position, status);

                try {
                    // A local recording plays from a file Uri built from the stored path, and
                    // anything else plays from the URL derived from the uuid.
                    Object source = itemData.isFileLocal ? Uri.fromFile(new File(itemData.uuid)) : ScribeNotesUtil.getAudioUrlFromUuid(itemData.uuid);
                    MediaPlayerUtils.startAndPlayMediaPlayer(mContext, source, new IMediaPlayerListener() {
                        @Override
                        public void onAudioComplete() {
                            resetViewOnPlayerCompleted(holder, itemData, position);
                        }

                        @Override
                        public void onAudioUpdate(int progress) {
                            holder.seekBar.setProgress(progress);
                        }
                    }, () -> {
                        // get total length from the media player
                        status.setTotalDuration(MediaPlayerUtils.getTotalDuration());
                        // apply to the seekbar
                        holder.seekBar.setMax(status.getTotalDuration());
                        holder.imgBtnRec.setVisibility(View.GONE);
                        audioStatusList.set(position, status);
                    });
                } catch (Exception e) {
                    // A failure to start playback is logged and the row is reset as if playback
                    // had finished.
                    Logger.logException(e);
                    resetViewOnPlayerCompleted(holder, itemData, position);
                }
            }
        });

        holder.seekBar.setOnSeekBarChangeListener(new SeekBarOnChangedListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only seeks on user drags, so the progress set from onAudioUpdate does not feed
                // back into the player.
                if (fromUser) {
                    MediaPlayerUtils.applySeekBarValue(progress);
                }
            }
        });
    }

    /**
     * Applies one recording transition to the holder: RECORDING_START and RESUME_REC set state
     * RECORDING, PAUSE_REC sets REC_PAUSE, and RECORDING_STOP sets null, the idle value the record
     * button checks. DELETE_REC leaves state unchanged. The parameter name notwithstanding, it
     * carries any of these transitions.
     */
    private void handleHolderClickStates(RecordingHolderStateEnum recordingStopState, RecordingGenericHolder holder, int position) {
        ScribeSectionModel model = mDataList.get(position);
        switch (recordingStopState) {
            case RECORDING_START:
                holder.visualizerView1.setVisibility(View.VISIBLE);
                holder.state = RecorderStateEnum.RECORDING;
                holder.recorder.start();
                holder.chronometer.start();
                holder.imgBtnPlay.setVisibility(View.GONE);
                holder.imgBtnRecPause.setImageResource(R.drawable.pause);
                holder.imgBtnRecPause.setVisibility(View.VISIBLE);
                holder.imgBtnRec.setImageResource(R.drawable.stop_audio);
                updateDeleteImgVisibility(holder.imgDelete, "", position);
                break;
            case PAUSE_REC:
                holder.recorder.stop();
                // Pausing stops the recorder, so the model already points at the file written so
                // far.
                model.uuid = holder.recorder.getAudioFilePath();
                holder.state = RecorderStateEnum.REC_PAUSE;
                holder.chronometer.stop();
                holder.imgBtnRecPause.setImageResource(R.drawable.record);
                break;
            case RESUME_REC:
                holder.recorder.start();
                holder.state = RecorderStateEnum.RECORDING;
                holder.chronometer.start();
                holder.imgBtnRecPause.setImageResource(R.drawable.pause);
                break;
            case RECORDING_STOP:
                holder.state = null;
                holder.chronometer.stop();
                holder.imgBtnPlay.setVisibility(View.VISIBLE);
                holder.imgBtnPlay.setImageResource(R.drawable.play);
                holder.imgBtnRecPause.setVisibility(View.GONE);
                holder.imgBtnRec.setImageResource(R.drawable.record);
                // Uses the model's uuid, now set from the stopped recorder, so the delete icon
                // returns only when a file path exists.
                updateDeleteImgVisibility(holder.imgDelete, model.uuid, position);
                break;
            case DELETE_REC:
                holder.imgDelete.setVisibility(View.INVISIBLE);
                holder.visualizerView1.clear();
                holder.visualizerView1.invalidate();
                holder.imgBtnPlay.setVisibility(View.GONE);
                holder.chronometer.reset();
                holder.chronometer.setText("00:00");
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return AdapterUtil.getItemCount(mDataList);
    }

    private void showToast(String toast) {
        ToastUtil.getInstance().showToastMsg(mContext, toast);
    }

    /**
     * Performs no bounds check, so position must be below the size set by the last
     * refreshAudioStatesList call.
     */
    private AudioStatus getItemAudioState(int position) {
        return audioStatusList.get(position);
    }

}
