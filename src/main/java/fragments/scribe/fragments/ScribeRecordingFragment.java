/*
 * Builds a screen where the user records, pauses, resumes, stops, plays, seeks, edits and deletes
 * audio for each section of one scribe note, plus a list of P and A entries whose recording type
 * is chosen with radio buttons. onCreate reads the model and direction from the arguments and
 * keeps a clone. onViewCreated wires the buttons and builds one inflated row per section. Each
 * row's state changes pass through handleHolderClickStates or handlePandAholderClickStates, and
 * playback runs through the static MediaPlayerUtils. While alreadyRecordingError is non-empty,
 * other record, resume, play and back actions only show it as a toast. Save adds the edited model
 * to the offline list singleton; a confirmed discard writes the clone back instead.
 */
package fragments.scribe.fragments;

import activities.BaseActivity;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.scribe.adapters.PandAviewHolder;
import fragments.scribe.adapters.RecordingGenericHolder;
import fragments.scribe.models.PandASectionModel;
import fragments.scribe.models.ScribeDataItemModel;
import fragments.scribe.models.ScribeOfflineListModel;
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.evsarix.carecinch.R;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Every row keeps its own holder and recorder, but there is one shared media player and one shared
 * recording lock for the whole screen.
 */
public class ScribeRecordingFragment extends BaseFragment {

	/**
	 * Bundle key for the serialized ScribeDataItemModel that newInstance stores and onCreate reads
	 * back.
	 */
	public static final String SCRIBE_DATA                 = "scribe_data";
	/**
	 * Format pattern for the lock message; %s is the regular section title or the title of the
	 * selected P and A recording type.
	 */
	private final       String RECORDING_MSG_STR            = "Recording already in progress for %s.";
	/**
	 * Read from the arguments; when it is PRO_NOTE, back press skips the discard dialog and uses
	 * the base behaviour.
	 */
	private ScribeDirectionEnum          mNavigationDirection;
	/**
	 * The selected model is edited in place by every row; the old model is a clone taken in
	 * onCreate, before any edits, so that a discard can restore it.
	 */
	private ScribeDataItemModel  mSelectedScribeData, mOldDataModel;
	private LinearLayout                 mDataLinearLayout, mPandAsectionLayout;
	private ScrollView                   mScrollView;
	/**
	 * Holders for the regular sections, added in the same order as their views. populateViews
	 * replaces the list on every rebuild.
	 */
	private CopyOnWriteArrayList<RecordingGenericHolder>   scribeSectionViewList;
	/**
	 * Holders for the P and A rows, kept at the same index as their views in mPandAsectionLayout,
	 * including inserts at position 0.
	 */
	private CopyOnWriteArrayList<PandAviewHolder>          pAndAsectionViewList;
	/**
	 * One play status per regular section, indexed by that section's position in
	 * getSectionsData(). Only regular rows use it; P and A rows ask MediaPlayerUtils directly.
	 */
	private ArrayList<AudioStatus> audioStatusList;
	/**
	 * Recording lock: empty means nothing is recording. While a row records, it holds the
	 * formatted RECORDING_MSG_STR message, and other actions show that message as a toast and
	 * return.
	 */
	String alreadyRecordingError= "";

	/**
	 * Both values are stored as Serializable under fixed keys so that onCreate can read them back
	 * from the arguments.
	 */
	public static ScribeRecordingFragment newInstance(ScribeDirectionEnum directionEnum, ScribeDataItemModel data) {
		ScribeRecordingFragment fragment = new ScribeRecordingFragment();
		Bundle args = new Bundle();
		args.putSerializable("direction_key", directionEnum);
		args.putSerializable(SCRIBE_DATA, data);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The clone must be taken here, before any view can change mSelectedScribeData, so that
		// onCustomBackPress can restore the untouched copy.
		if (isValidArgs()) {
			mSelectedScribeData = (ScribeDataItemModel) getSerialize(SCRIBE_DATA);
			mNavigationDirection = (ScribeDirectionEnum) getSerialize("direction_key");
			mOldDataModel = mSelectedScribeData.clone();
		}
		// Raises the shared loading flag so that the following onViewCreated shows the progress
		// dialog once.
		AppData.getInstance().setLoadingResources(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_scribe_recording, container, false);
	}

    private boolean isFromProNote(){
        return mNavigationDirection!=null && mNavigationDirection == ScribeDirectionEnum.PRO_NOTE;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);
        mScrollView = (ScrollView) getView(mAQuery, R.id.scroll_scribe);
        // Cancel goes through the same path as the back key, so the recording lock and the discard
        // dialog apply to it too.
        mAQuery.id(R.id.btnCancel).clicked(v -> onCustomBackPress());

            // Save keeps the edited model without asking for confirmation.
            mAQuery.id(R.id.btnSave).clicked(v -> saveDataInModel());


		// Adds a new empty P and A entry at the top. The model list is created if it is missing,
		// and the view is inserted at index 0 so the model, the layout and pAndAsectionViewList
		// stay in the same order.
		mAQuery.id(R.id.img_add_p_and_a).clicked(view1 -> {
			if (!ListUtil.isValidList(mSelectedScribeData.assessmentSection)) {
				mSelectedScribeData.assessmentSection = new ArrayList<>();
			}
			PandASectionModel data = new PandASectionModel();
			mSelectedScribeData.assessmentSection.add(0, data);
			populatePandASectionView(data,0);

		});

		mDataLinearLayout = getLinearLayout(R.id.customLL, mAQuery);
		mPandAsectionLayout =  getLinearLayout(R.id.ll_p_and_a_layout, mAQuery);
		populateViews();

		// Shows the dialog for a fixed 3000 ms, then clears the flag. A view recreated without a
		// new onCreate does not show it again.
		if(AppData.getInstance().isLoadingResources()){
			ServiceProgressDialog.showProgressBar(getAct(), "Loading resources...");
			mUiHandler.postDelayed(ServiceProgressDialog::dismissProgressBar, 3000);
			AppData.getInstance().setLoadingResources(false);
		}

	}



	/**
	 * Adds the edited model to the offline list singleton, then pops back to ScribePagerFragment.
	 */
	private void saveDataInModel() {
		ScribeOfflineListModel.getInstance().addDataItem(mSelectedScribeData);
		Util.popupUntilPassingFragment(getAct(), ScribePagerFragment.class.getName());
	}

	@Override
	public void onDestroyView() {
		hideTitleBarBelowTv();
		// Releases the shared player so that playback and its listener callbacks stop once the row
		// views are gone.
		MediaPlayerUtils.releaseMediaPlayer();
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("Add Note", null, false);
		setTitleBarBelowText(mSelectedScribeData.getEncounterTypeTitle() + " - " + mSelectedScribeData.getEncounterTemplateTitle());
		setTitleBarBelowButtonText(mSelectedScribeData.getName(), null);
		// The screen stays awake from onStart until onDestroy, which clears the flag, so it also
		// stays awake while the fragment is stopped but not destroyed.
		if(isValidWindow()){
			getAct().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onDestroy() {
		if(isValidWindow()){
			getAct().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onDestroy();
	}

    private boolean isValidWindow(){
        return isValidAct() && getAct().getWindow()!=null;
    }

	/**
	 * Leaving is blocked while a recording runs. Otherwise a non-PRO_NOTE screen asks for
	 * confirmation and, on yes, writes mOldDataModel back through updateRecord before popping to
	 * ScribePagerFragment.
	 */
	@Override
	public void onCustomBackPress() {
		if(TextUtils.isValidValues(alreadyRecordingError)){
			showToast(alreadyRecordingError);
			return;
		}
        if(!isFromProNote()) {
            DialogUtil.showConformationDialog(getAct(), "Discard Changes", "Are you sure you want to discard your changes?", returnFromDialog -> {
                    if(returnFromDialog == DialogUtil.CONFIRM_YES){
                        ScribeOfflineListModel.getInstance().updateRecord(mOldDataModel);
                        Util.popupUntilPassingFragment(getAct(), ScribePagerFragment.class.getName());
                    }
            });
        }  else {
            super.onCustomBackPress();
        }

	}

	/**
	 * True only when the layout exists and already holds rows, so removeAllViews runs only when
	 * there is something to remove.
	 */
	private boolean isValidDataLinearLayout() {
		return mDataLinearLayout != null && mDataLinearLayout.getChildCount() > 0;
	}

	/**
	 * Rebuilds every row from mSelectedScribeData. The old views and holders are dropped, P and A
	 * rows are appended first into their own layout, and regular sections follow in model order.
	 */
	private void populateViews() {

        // The status list must be resized before the rows are built, because each regular row
        // captures its position into it.
        refreshAudioStatesList();

		if (mSelectedScribeData != null) {
			if (isValidDataLinearLayout()) {
				mDataLinearLayout.removeAllViews();
			}
			if (ListUtil.isValidList(scribeSectionViewList)) {
				scribeSectionViewList.clear();
			}
			if (ListUtil.isValidList(pAndAsectionViewList)) {
				pAndAsectionViewList.clear();
			}
			scribeSectionViewList = new CopyOnWriteArrayList<>();
			pAndAsectionViewList = new CopyOnWriteArrayList<>();
			// The P and A container is visible only when the model already has entries.
			if (ListUtil.isValidList(getPandASectionsData())) {
				mAQuery.id(R.id.ll_p_and_a).visible();
				for (PandASectionModel data : getPandASectionsData()) {
					// Index -1 makes populatePandASectionView append at the end without scrolling.
					populatePandASectionView(data, -1);
				}
			} else {
				mAQuery.id(R.id.ll_p_and_a).gone();
			}
			if (ListUtil.isValidList(getSectionsData())) {
				for (ScribeSectionModel data : getSectionsData()) {
					populateNewSectionView(data);
				}
			}
		}
	}

	private ArrayList<ScribeSectionModel> getSectionsData() {
		return mSelectedScribeData.getSections();
	}

	private ArrayList<PandASectionModel> getPandASectionsData() {
		return mSelectedScribeData.assessmentSection;
	}

	/**
	 * Builds one regular section row and attaches its handlers. Every handler reads and writes
	 * itemData and the shared lock, so changes reach the model directly.
	 */
	private void populateNewSectionView(ScribeSectionModel itemData) {
		if (!isNotValidAct() && itemData != null) {
		    // Captured once and used to index audioStatusList. indexOf relies on equals, and it
		    // returns -1 for a section that is not in the list.
		    int itemPosition = getItemPosition(itemData);
			LinearLayout layout = (LinearLayout) ListItemUtil.getInflatedLayout(getAct(), R.layout.scribe_rec_section_item, null);
			RecordingGenericHolder recordingGenericHolder = new RecordingGenericHolder(getAct(), mSelectedScribeData.id, layout);
			recordingGenericHolder.tvSeekBar.setText("00:00");
			
			// Only a local file is handed to the recorder as an existing path. A remote uuid is
			// played through a URL instead.
			if (TextUtils.isValidValues(itemData.uuid) && itemData.isFileLocal) {
				recordingGenericHolder.recorder.addOldFilePath(itemData.uuid);
			}
			showViews(recordingGenericHolder.recorderBtnLayout);
			recordingGenericHolder.tvTitle.setText(itemData.title);
			recordingGenericHolder.imgEdit.setOnClickListener(view -> {
                if(TextUtils.isValidValues(itemData.uuid)){
                    BaseActivity.replaceFragmentByTag(getAct(), DiktoAudioEditFragment.newInstance(itemData));
                } else {
                    showToast("No audio recording");
                }
            });
			if (TextUtils.isValidValues(itemData.uuid)) {
				recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.play);
				showViews(recordingGenericHolder.imgBtnPlay, recordingGenericHolder.imgEdit);
			} else {
				goneViews(recordingGenericHolder.imgBtnPlay, recordingGenericHolder.imgEdit);
			}

			// Polls the recorder every 40 ms and feeds twice the peak amplitude to the visualizer.
			// It stops rescheduling itself once the recorder no longer reports recording, and stop
			// and pause also remove it explicitly.
			Runnable runnable = new Runnable() {
				public void run(){
					if (recordingGenericHolder.recorder.isRecording()) {
						int amp = recordingGenericHolder.recorder.getMaxAmplitude() * 2;
						recordingGenericHolder.visualizerView1.addAmplitude(amp);
						recordingGenericHolder.visualizerView1.invalidate();
						// Update amplitude every 40 milliseconds
						mUiHandler.postDelayed(this,40);
					}
				}
			};

			// Delete only acts when a recording exists. It empties the uuid in the model, clears
			// the recorder and then resets the row's views.
			recordingGenericHolder.imgDelete.setOnClickListener(view -> {
                if (TextUtils.isValidValues(itemData.uuid)) {
                    itemData.uuid = "";
                    recordingGenericHolder.recorder.clear();
                    handleHolderClickStates(RecordingHolderStateEnum.DELETE_REC, recordingGenericHolder, itemData);
                }
            });


			updateDeleteImgVisibility(recordingGenericHolder.imgDelete, recordingGenericHolder.imgEdit, itemData.uuid);

			// The record button has two roles. With no state it starts a new recording; while
			// recording or paused it stops. A stop clears state to null, so the next click starts
			// again.
			recordingGenericHolder.imgBtnRec.setOnClickListener(view -> {
                if (recordingGenericHolder.state == null) {
                    //is first start
                    if(TextUtils.isValidValues(alreadyRecordingError)){
                        showToast(alreadyRecordingError);
                        return;
                    }
                    try {
                        // Any playback is stopped first, so that recording and playback never run
                        // at the same time.
                        if (MediaPlayerUtils.isPlaying()) {
                            MediaPlayerUtils.stopMediaPlayer();
                        }
                        handleHolderClickStates(RecordingHolderStateEnum.RECORDING_START, recordingGenericHolder, itemData);
                        // The lock is set only after the start succeeds. If the start throws, the
                        // exception is swallowed and the lock stays empty.
                        alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                        mUiHandler.post(runnable);
                    } catch (Exception e) {
                        //ignore
                    }
                } else if (recordingGenericHolder.state == RecorderStateEnum.RECORDING || recordingGenericHolder.state == RecorderStateEnum.REC_PAUSE) {
                    // stop
                    recordingGenericHolder.recorder.stop();
                    // After a stop, the uuid is the recorder's local file path and isFileLocal is
                    // true, so playback and the duration label read the file instead of a URL.
                    itemData.uuid = recordingGenericHolder.recorder.getAudioFilePath();
                    itemData.isFileLocal = true;
                    alreadyRecordingError = "";
                    handleHolderClickStates(RecordingHolderStateEnum.RECORDING_STOP, recordingGenericHolder, itemData);
                    mUiHandler.removeCallbacks(runnable);
                }
            });

			// The pause button toggles. In REC_PAUSE it resumes, which needs the lock to be free;
			// while recording it pauses and stops the amplitude polling.
			recordingGenericHolder.imgBtnRecPause.setOnClickListener(view -> {
                if (recordingGenericHolder.state == RecorderStateEnum.REC_PAUSE) {
                    // restart
                    if(TextUtils.isValidValues(alreadyRecordingError)){
                        showToast(alreadyRecordingError);
                        return;
                    }
                    if (MediaPlayerUtils.isPlaying()) {
                        MediaPlayerUtils.stopMediaPlayer();
                    }
                    alreadyRecordingError = String.format(RECORDING_MSG_STR, itemData.title);
                    handleHolderClickStates(RecordingHolderStateEnum.RESUME_REC, recordingGenericHolder, itemData);
                    mUiHandler.post(runnable);
                } else if (recordingGenericHolder.state == RecorderStateEnum.RECORDING) {
                    // pause
                    alreadyRecordingError = "";
                    handleHolderClickStates(RecordingHolderStateEnum.PAUSE_REC, recordingGenericHolder, itemData);
                    mUiHandler.removeCallbacks(runnable);
                }
            });

			goneViews(recordingGenericHolder.llSeekBar);
			showViews(recordingGenericHolder.imgBtnRec);
			recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.play);

			if (recordingGenericHolder.recorder.isRecording()) {
				showViews(recordingGenericHolder.visualizerView1);
			}

			if (TextUtils.isValidValues(itemData.uuid)) {
				// A local file's duration is read from the AMR file. A remote one is formatted
				// from playLength, for example 75 gives the label for one minute and fifteen
				// seconds.
				recordingGenericHolder.chronometer.setText(itemData.isFileLocal ? ScribeNotesUtil.getAmrFileDurationStr(getAct(), itemData.uuid) : Util.getDurationStringNoHour(itemData.playLength));
			} else {
				recordingGenericHolder.chronometer.setText("00:00");
			}

			recordingGenericHolder.imgBtnPlay.setOnClickListener(view -> {
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }
                // If this row is idle while another listener is registered, that listener's
                // completion runs first so the previously playing row resets its views before this
                // row takes the player.
                if (audioStatusList.get(itemPosition).getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal() && MediaPlayerUtils.getMediaPlayerListener() != null) {
                    MediaPlayerUtils.getMediaPlayerListener().onAudioComplete();
                }
                goneViews(recordingGenericHolder.imgBtnRec);

                AudioStatus data = audioStatusList.get(itemPosition);

                // A row marked PLAYING toggles to stop. Any other state starts playback and marks
                // the row PLAYING in audioStatusList.
                if (data.getAudioState() == AudioStatus.AUDIO_STATE.PLAYING.ordinal()) {
                    recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.play);
                    MediaPlayerUtils.stopMediaPlayer();
                } else {
                    // start playing.
                    recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.pause);
                    goneViews(recordingGenericHolder.visualizerView1);
                    showViews(recordingGenericHolder.llSeekBar);
                    data.setAudioState(AudioStatus.AUDIO_STATE.PLAYING.ordinal());
                    // Passing an empty uuid hides delete and edit while this row plays.
                    updateDeleteImgVisibility(recordingGenericHolder.imgDelete, recordingGenericHolder.imgEdit, "");
                    audioStatusList.set(itemPosition, data);
                    try {
                        // A local recording plays through a file Uri; otherwise the uuid is turned
                        // into a remote URL.
                        Object audioInput = itemData.isFileLocal ? Uri.fromFile(new File(itemData.uuid)) : ScribeNotesUtil.getAudioUrlFromUuid(itemData.uuid);
                        MediaPlayerUtils.startAndPlayMediaPlayer(getAct(), audioInput, new IMediaPlayerListener() {
                            @Override
                            public void onAudioComplete() {
                                resetViewOnPlayerCompleted(recordingGenericHolder, itemData);
                            }

                            @Override
                            public void onAudioUpdate(int currentPosition) {
                                recordingGenericHolder.tvSeekBar.setText(Util.getDurationStringNoHour(currentPosition / 1000));
                                recordingGenericHolder.seekBar.setProgress(currentPosition);
                            }
                        }, () -> {
                            MediaPlayerUtils.setUuid(itemData.uuid);
                            data.setTotalDuration(MediaPlayerUtils.getTotalDuration());
                            recordingGenericHolder.seekBar.setMax(data.getTotalDuration());
                            goneViews(recordingGenericHolder.imgBtnRec);
                            audioStatusList.set(itemPosition, data);
                        });
                    } catch (Exception ex) {
                        Logger.logException(ex);
                        resetViewOnPlayerCompleted(recordingGenericHolder, itemData);
                    }
                }
            });

			// Only drags by the user seek the player; progress set from onAudioUpdate has fromUser
			// false and is ignored.
			recordingGenericHolder.seekBar.setOnSeekBarChangeListener(new SeekBarOnChangedListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						MediaPlayerUtils.applySeekBarValue(progress);
					}
				}
			});

			// The view is added before the holder is stored, so the layout and
			// scribeSectionViewList stay in step.
			mDataLinearLayout.addView(layout);
			recordingGenericHolder.layout = layout;
			recordingGenericHolder.data = itemData;
			scribeSectionViewList.add(recordingGenericHolder);
		}
	}

	/**
	 * Builds one P and A row whose recorder, uuid and duration depend on the radio-selected
	 * recording type. Index -1 appends; any other index inserts the view and holder there and
	 * scrolls down.
	 */
	private void populatePandASectionView(PandASectionModel itemData, int index) {
		if (!isNotValidAct() && itemData != null) {
			LinearLayout layout = (LinearLayout) ListItemUtil.getInflatedLayout(getAct(), R.layout.scribe_p_and_a_section_item, null);
			PandAviewHolder pandAviewHolder = new PandAviewHolder(getAct(), mSelectedScribeData.id, layout);
			pandAviewHolder.tvSeekBar.setText("00:00");
			// Read once for the type selected when the row is built. The handlers below read the
			// current selected type again on every click.
			String selectedUuid = itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType());
			pandAviewHolder.imgEdit.setOnClickListener(view -> {
			    if(TextUtils.isValidValues(itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType()))) {
                    BaseActivity.replaceFragmentByTag(getAct(), DiktoAudioEditFragment.newInstance(itemData.getObjectByType(pandAviewHolder.getSelectedRecordingType())));
                } else {
                    showToast("No audio recording");
                }
            });

			showViews(pandAviewHolder.imgEdit);
			// Shared by the three radio buttons. While a recording runs, switching to another
			// button restores the previous selection and shows the lock message. Otherwise
			// playback stops and the delete, edit and play controls are refreshed for the newly
			// selected type.
			View.OnClickListener defaultOCL = view -> {
                if (TextUtils.isValidValues(alreadyRecordingError) && pandAviewHolder.oldRbSelected.getId() != view.getId()) {
                    pandAviewHolder.oldRbSelected.setChecked(true);
                    showToast(alreadyRecordingError);
                    return;
                }
                pandAviewHolder.oldRbSelected = (RadioButton) view;
                if (MediaPlayerUtils.isPlaying()) {
                    MediaPlayerUtils.stopMediaPlayer();
                }
                // The refresh is posted, so it runs after this click has been handled and reads
                // the selection that resulted from it.
                mUiHandler.post(() -> {
                    String newSelectedUuid = itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType());
                    updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, newSelectedUuid);
                    if (TextUtils.isValidValues(newSelectedUuid)) {
                        showViews(pandAviewHolder.imgBtnPlay);
                    } else {
                        goneViews(pandAviewHolder.imgBtnPlay);
                    }
                });
            };

			pandAviewHolder.rbProblem.setOnClickListener(defaultOCL);
			pandAviewHolder.rbPlan.setOnClickListener(defaultOCL);
			pandAviewHolder.rbAssessment.setOnClickListener(defaultOCL);

			// Locality is decided from the uuid itself, because P and A entries keep no
			// isFileLocal flag.
			if (TextUtils.isValidValues(selectedUuid) && ScribeNotesUtil.isUuidLocal(selectedUuid)) {
				pandAviewHolder.getSelectedRecorder().addOldFilePath(selectedUuid);
			}
			showViews(pandAviewHolder.recorderBtnLayout);
			if (TextUtils.isValidValues(selectedUuid)) {
				pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.play);
				showViews(pandAviewHolder.imgBtnPlay);
			} else {
				goneViews(pandAviewHolder.imgBtnPlay);
			}

			// Same 40 ms amplitude loop as the regular rows, but it always polls the recorder of
			// the currently selected type.
			Runnable runnable = new Runnable() {
				public void run() {
					if (pandAviewHolder.getSelectedRecorder().isRecording()) {
						int amp = pandAviewHolder.getSelectedRecorder().getMaxAmplitude() * 2;
						pandAviewHolder.visualizerView1.addAmplitude(amp);
						pandAviewHolder.visualizerView1.invalidate();
						// Update amplitude every 40 milliseconds
						mUiHandler.postDelayed(this, 40);
					}
				}
			};
			// Only the uuid of the selected type is cleared; the other types keep their
			// recordings.
			pandAviewHolder.imgDelete.setOnClickListener(view -> {
                if (TextUtils.isValidValues(itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType()))) {
                    itemData.setUuidByType(pandAviewHolder.getSelectedRecordingType(), "");
                    pandAviewHolder.getSelectedRecorder().clear();
                    handlePandAholderClickStates(RecordingHolderStateEnum.DELETE_REC, pandAviewHolder, itemData);
                }
            });

			updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, selectedUuid);

			// The same start and stop toggle as the regular rows, applied to the recorder of the
			// selected type. The lock message names that type's title.
			pandAviewHolder.imgBtnRec.setOnClickListener(view -> {
                if (pandAviewHolder.state == null) {
                    if(TextUtils.isValidValues(alreadyRecordingError)){
                        showToast(alreadyRecordingError);
                        return;
                    }
                    //is first start
                    if (MediaPlayerUtils.isPlaying()) {
                        MediaPlayerUtils.stopMediaPlayer();
                    }
                    handlePandAholderClickStates(RecordingHolderStateEnum.RECORDING_START, pandAviewHolder, itemData);
                    alreadyRecordingError =  String.format(RECORDING_MSG_STR, pandAviewHolder.getSelectedRecordingType().getTitle());
                    mUiHandler.post(runnable);
                } else if (pandAviewHolder.state == RecorderStateEnum.RECORDING || pandAviewHolder.state == RecorderStateEnum.REC_PAUSE) {
                    // stop
                    pandAviewHolder.getSelectedRecorder().stop();
                    // After a stop, the local path is stored under the selected type.
                    itemData.setUuidByType(pandAviewHolder.getSelectedRecordingType(), pandAviewHolder.getSelectedRecorder().getAudioFilePath());
                    alreadyRecordingError = "";
                    handlePandAholderClickStates(RecordingHolderStateEnum.RECORDING_STOP, pandAviewHolder, itemData);
                    mUiHandler.removeCallbacks(runnable);
                }
            });

			// Pause and resume mirror the regular rows. Resuming needs the lock to be free, and
			// pausing releases it.
			pandAviewHolder.imgBtnRecPause.setOnClickListener(view -> {
                if (pandAviewHolder.state == RecorderStateEnum.REC_PAUSE) {
                    // restart
                    if(TextUtils.isValidValues(alreadyRecordingError)){
                        showToast(alreadyRecordingError);
                        return;
                    }
                    if (MediaPlayerUtils.isPlaying()) {
                        MediaPlayerUtils.stopMediaPlayer();
                    }
                    alreadyRecordingError = String.format(RECORDING_MSG_STR, pandAviewHolder.getSelectedRecordingType().getTitle());
                    handlePandAholderClickStates(RecordingHolderStateEnum.RESUME_REC, pandAviewHolder, itemData);
                    mUiHandler.post(runnable);
                } else if (pandAviewHolder.state == RecorderStateEnum.RECORDING) {
                    // pause
                    alreadyRecordingError = "";
                    handlePandAholderClickStates(RecordingHolderStateEnum.PAUSE_REC, pandAviewHolder, itemData);
                    mUiHandler.removeCallbacks(runnable);
                }
            });

			goneViews(pandAviewHolder.llSeekBar);
			showViews(pandAviewHolder.imgBtnRec);
			pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.play);

			if (pandAviewHolder.getSelectedRecorder().isRecording()) {
				showViews(pandAviewHolder.visualizerView1);
			}

			if (TextUtils.isValidValues(selectedUuid)) {
				// Local files report the AMR file duration; remote ones format the stored play
				// length for the selected type.
				pandAviewHolder.chronometer.setText(ScribeNotesUtil.isUuidLocal(selectedUuid) ? ScribeNotesUtil.getAmrFileDurationStr(getAct(), selectedUuid) : Util.getDurationStringNoHour(itemData.getPlayLengthByType(pandAviewHolder.getSelectedRecordingType())));
			} else {
				pandAviewHolder.chronometer.setText("00:00");
			}
			// No status list is used here. The toggle depends only on whether the shared player is
			// playing this type's uuid.
			pandAviewHolder.imgBtnPlay.setOnClickListener(view -> {
                String playUuid = itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType());
                if (TextUtils.isValidValues(alreadyRecordingError)) {
                    showToast(alreadyRecordingError);
                    return;
                }
                // Whatever is playing, including this row, first gets its completion callback so
                // its views are reset before the toggle below.
                if (MediaPlayerUtils.isPlaying() && MediaPlayerUtils.getMediaPlayerListener() != null) {
                    MediaPlayerUtils.getMediaPlayerListener().onAudioComplete();
                }
                goneViews(pandAviewHolder.imgBtnRec);

                Logger.log("playUuid: " + playUuid + "   ::: MPUuid: " + MediaPlayerUtils.getUuid());

                // If this uuid is the one playing, the click stops it. Any other state, including
                // a different uuid playing, starts this one.
                if (MediaPlayerUtils.isPlaying() && MediaPlayerUtils.isCurrentUuidPlaying(playUuid)) {
                    Logger.log("PandA Section: MediaPlayerUtils.isPlaying() ");
                    pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.play);
                    MediaPlayerUtils.stopMediaPlayer();
                } else {
                    // start playing.
                    Logger.log("PandA Section: Start Playing");
                    pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.pause);
                    goneViews(pandAviewHolder.visualizerView1);
                    showViews(pandAviewHolder.llSeekBar);
                    updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, "");
                    try {
                        Object audioInput = ScribeNotesUtil.isUuidLocal(playUuid) ? Uri.fromFile(new File(playUuid)) : ScribeNotesUtil.getAudioUrlFromUuid(playUuid);
                        MediaPlayerUtils.startAndPlayMediaPlayer(getAct(), audioInput, new IMediaPlayerListener() {
                            @Override
                            public void onAudioComplete() {
                                Logger.log("PandA Section: Media Player onAudioComplete");
                                resetViewOnPlayerCompleted(pandAviewHolder, itemData);
                            }

                            @Override
                            public void onAudioUpdate(int currentPosition) {
                                pandAviewHolder.tvSeekBar.setText(Util.getDurationStringNoHour(currentPosition / 1000));
                                pandAviewHolder.seekBar.setProgress(currentPosition);
                            }
                        }, () -> {
                            Logger.log("PandA Section: Media Player Prepared");
                            // The uuid is registered only once the player is prepared, so the stop
                            // branch and updateDeleteImgVisibility recognise this row from then
                            // on.
                            MediaPlayerUtils.setUuid(playUuid);
                            pandAviewHolder.seekBar.setMax(MediaPlayerUtils.getTotalDuration());
                            goneViews(pandAviewHolder.imgBtnRec);
                        });
                    } catch (Exception ex) {
                        Logger.logException(ex);
                        resetViewOnPlayerCompleted(pandAviewHolder, itemData);
                    }
                }
            });


			pandAviewHolder.seekBar.setOnSeekBarChangeListener(new SeekBarOnChangedListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						MediaPlayerUtils.applySeekBarValue(progress);
					}
				}
			});

			pandAviewHolder.layout = layout;
			pandAviewHolder.data = itemData;
			// Appended rows keep their order. An inserted row goes at the same index in the layout
			// and in pAndAsectionViewList.
			if (index == -1) {
				mPandAsectionLayout.addView(layout);
				pAndAsectionViewList.add(pandAviewHolder);
			} else {
				mPandAsectionLayout.addView(layout, index);
				pAndAsectionViewList.add(index, pandAviewHolder);
				// Scrolls by 10 percent of the screen height after layout, so the newly inserted
				// row comes into view.
				mScrollView.post(() -> mScrollView.smoothScrollBy(0, mViewScaler.getPixelsFromPercentageOfHeight(10f)));
			}
		}

	}

	  /**
	   * Returns -1 for a null model or an empty section list; otherwise the index that indexOf
	   * reports.
	   */
	  private int getItemPosition(ScribeSectionModel data) {
	        if (data == null || !ListUtil.isValidList(getSectionsData())) {
	            return -1;
	        }
	        return getSectionsData().indexOf(data);
	    }

	/**
	 * Applies one recording transition to a P and A row, always on the recorder of the selected
	 * type. A pause stops the recorder and already stores its file path, so a paused recording
	 * keeps a uuid.
	 */
	private void handlePandAholderClickStates(RecordingHolderStateEnum state, PandAviewHolder pandAviewHolder, PandASectionModel itemData) {
		switch (state) {
			case RESUME_REC:
				pandAviewHolder.getSelectedRecorder().start();
				pandAviewHolder.state = RecorderStateEnum.RECORDING;
				pandAviewHolder.chronometer.start();
				pandAviewHolder.imgBtnRecPause.setImageResource(R.drawable.pause);
				break;
			case PAUSE_REC:
				pandAviewHolder.getSelectedRecorder().stop();
				itemData.setUuidByType(pandAviewHolder.getSelectedRecordingType(), pandAviewHolder.getSelectedRecorder().getAudioFilePath());
				pandAviewHolder.state = RecorderStateEnum.REC_PAUSE;
				pandAviewHolder.chronometer.stop();
				pandAviewHolder.imgBtnRecPause.setImageResource(R.drawable.record);
				break;
			case DELETE_REC:
				// INVISIBLE rather than GONE keeps the delete icon's space, so the row's layout
				// does not shift.
				pandAviewHolder.imgDelete.setVisibility(View.INVISIBLE);
				pandAviewHolder.visualizerView1.clear();
				pandAviewHolder.visualizerView1.invalidate();
				goneViews(pandAviewHolder.imgBtnPlay);
				break;
			case RECORDING_STOP:
				// A null state is the idle state, so the next record click starts a new recording.
				pandAviewHolder.state = null;
				pandAviewHolder.chronometer.stop();
				showViews(pandAviewHolder.imgBtnPlay);
				pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.play);
				goneViews(pandAviewHolder.imgBtnRecPause);
				pandAviewHolder.imgBtnRec.setImageResource(R.drawable.record);
				updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType()));

				break;
			case RECORDING_START:
				pandAviewHolder.imgBtnRecPause.setImageResource(R.drawable.pause);
				showViews(pandAviewHolder.visualizerView1, pandAviewHolder.imgBtnRecPause);
				pandAviewHolder.state = RecorderStateEnum.RECORDING;
				pandAviewHolder.getSelectedRecorder().start();
				pandAviewHolder.chronometer.start();
				goneViews(pandAviewHolder.imgBtnPlay);
				pandAviewHolder.imgBtnRec.setImageResource(R.drawable.stop_audio);
				// Passing an empty uuid hides delete and edit while recording.
				updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, "");
				break;
		}
	}

	/**
	 * Applies one recording transition to a regular row. It matches the P and A version, except
	 * that delete also resets the chronometer, hides edit and shows 00:00.
	 */
	private void handleHolderClickStates(RecordingHolderStateEnum state, RecordingGenericHolder recordingGenericHolder, ScribeSectionModel itemData) {
		switch (state) {
			case RESUME_REC:
				recordingGenericHolder.recorder.start();
				recordingGenericHolder.state = RecorderStateEnum.RECORDING;
				recordingGenericHolder.chronometer.start();
				recordingGenericHolder.imgBtnRecPause.setImageResource(R.drawable.pause);
				break;
			case PAUSE_REC:
				recordingGenericHolder.recorder.stop();
				// Storing the path at pause gives the model a uuid even if the recording is never
				// stopped.
				itemData.uuid = recordingGenericHolder.recorder.getAudioFilePath();
				recordingGenericHolder.state = RecorderStateEnum.REC_PAUSE;
				recordingGenericHolder.chronometer.stop();
				recordingGenericHolder.imgBtnRecPause.setImageResource(R.drawable.record);
				break;
			case DELETE_REC:
				recordingGenericHolder.imgDelete.setVisibility(View.INVISIBLE);
				recordingGenericHolder.visualizerView1.clear();
				recordingGenericHolder.visualizerView1.invalidate();
				goneViews(recordingGenericHolder.imgBtnPlay);
				recordingGenericHolder.chronometer.reset();
				goneViews(recordingGenericHolder.imgEdit);
				recordingGenericHolder.chronometer.setText("00:00");
				break;
			case RECORDING_STOP:
				// A null state lets the record button start again. The delete and edit controls
				// then follow the stored uuid.
				recordingGenericHolder.state = null;
				recordingGenericHolder.chronometer.stop();
				recordingGenericHolder.imgBtnPlay.setVisibility(View.VISIBLE);
				recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.play);
				goneViews(recordingGenericHolder.imgBtnRecPause);
				recordingGenericHolder.imgBtnRec.setImageResource(R.drawable.record);
				showViews(recordingGenericHolder.imgEdit);
				updateDeleteImgVisibility(recordingGenericHolder.imgDelete, recordingGenericHolder.imgEdit, itemData.uuid);
				break;
			case RECORDING_START:
				goneViews(recordingGenericHolder.imgBtnPlay, recordingGenericHolder.imgEdit);
				showViews(recordingGenericHolder.visualizerView1, recordingGenericHolder.imgBtnRecPause);
				recordingGenericHolder.state = RecorderStateEnum.RECORDING;
				recordingGenericHolder.recorder.start();
				recordingGenericHolder.chronometer.start();
				recordingGenericHolder.imgBtnRecPause.setImageResource(R.drawable.pause);
				recordingGenericHolder.imgBtnRec.setImageResource(R.drawable.stop_audio);
				updateDeleteImgVisibility(recordingGenericHolder.imgDelete, recordingGenericHolder.imgEdit, "");
				break;
		}
	}

	/**
	 * Delete and edit are shown only when the uuid is non-empty and is not the one the player
	 * holds. For example, an empty uuid or the playing uuid leaves delete invisible and edit gone.
	 */
	private synchronized void updateDeleteImgVisibility(ImageView imgDelete, ImageView imgEdit, String selectedUuid) {
		if (TextUtils.isValidValues(selectedUuid)) {
			if (MediaPlayerUtils.isCurrentUuidPlaying(selectedUuid)) {
				imgDelete.setVisibility(View.INVISIBLE);
				goneViews(imgEdit);
			} else {
				showViews(imgDelete, imgEdit);
			}
		} else {
			imgDelete.setVisibility(View.INVISIBLE);
			goneViews(imgEdit);
		}
	}

    /**
     * Resets every regular section to IDLE with a zero duration, one entry per section. It runs on
     * rebuild and after any playback ends, so every play button starts fresh.
     */
    private void refreshAudioStatesList(){
        if(audioStatusList!=null){
            audioStatusList.clear();
        } else {
            audioStatusList = new ArrayList<>();
        }
        for(int i=0;i<AdapterUtil.getItemCount(getSectionsData());i++) {
            audioStatusList.add(new AudioStatus(AudioStatus.AUDIO_STATE.IDLE.ordinal(), 0));
        }

    }

    /**
     * Returns a regular row to its idle playback look: the seek bar is hidden and zeroed, the play
     * icon comes back, recording is offered again, and the delete and edit controls follow the
     * stored uuid.
     */
    private void resetViewOnPlayerCompleted(RecordingGenericHolder recordingGenericHolder, ScribeSectionModel mItemData) {
        goneViews(recordingGenericHolder.llSeekBar);
        recordingGenericHolder.seekBar.setProgress(0);
        recordingGenericHolder.imgBtnPlay.setImageResource(R.drawable.play);
        showViews(recordingGenericHolder.visualizerView1, recordingGenericHolder.imgBtnRec);
        // Puts every status back to IDLE, not just this row's, so the next click on any row starts
        // playback.
        refreshAudioStatesList();
        updateDeleteImgVisibility(recordingGenericHolder.imgDelete, recordingGenericHolder.imgEdit,mItemData.uuid);
    }

    /**
     * P and A counterpart of the reset above; delete and edit follow the uuid of the currently
     * selected type.
     */
    private void resetViewOnPlayerCompleted(PandAviewHolder pandAviewHolder, PandASectionModel itemData) {
        goneViews(pandAviewHolder.llSeekBar);
        pandAviewHolder.seekBar.setProgress(0);
        pandAviewHolder.imgBtnPlay.setImageResource(R.drawable.play);
        showViews(pandAviewHolder.visualizerView1, pandAviewHolder.imgBtnRec);
        refreshAudioStatesList();
        updateDeleteImgVisibility(pandAviewHolder.imgDelete, pandAviewHolder.imgEdit, itemData.getUuidByType(pandAviewHolder.getSelectedRecordingType()));
    }
}
