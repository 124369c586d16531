/*
 * Records voice clips from the microphone in a full-screen dialog, plays them back and hands the
 * finished audio file to a listener. Every start or resume of recording writes a new temp segment
 * file whose path is appended to tempFiles. Stopping with more than one segment joins them into
 * one file through mp4parser on a background task. Two small state enums, recordOptions and
 * playOptions, decide what each button click does. Playback and the merged-file checks choose
 * between the single raw segment and the merged file depending on how many segments exist.
 */
package util.utilities.soundRecorderUtil;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import interfaces.DialogOptionCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Handles clicks for its own buttons, and handles key events so the back key goes through the same
 * discard confirmation as the cancel button.
 */
public class VoiceRecorderDialogFragment extends DialogFragmentBase implements View.OnClickListener, DialogInterface.OnKeyListener {
	public static final int REPEAT_INTERVAL = 40;
	private static final int RECORDING_SAMPLE_RATE = 80000;
	private Button recordStartStopBtn, recordPauseBtn, doneBtn, recordedPlayBtn, recordedStopBtn;
	private ImageButton cancelBtn;
	private RECORDOPTIONS recordOptions;
	private PLAYOPTIONS playOptions;
	private RecorderVisualizerView visualizerView1;
	private PlayerVisualizerView mPlayerVisualizer;
	/**
	 * Rebuilt on each playback, because a new MediaPlayer has a new audio session id and the
	 * Visualizer is bound to one session.
	 */
	private Visualizer mVisualizer;

	/**
	 * isDismissedTrue means Done was pressed while recording or paused, so the stop-and-merge path
	 * must attach and close once the final file exists; isMerged makes attachAudioToConnect pick
	 * the merged target instead of the last segment.
	 */
	private boolean isRecording, isPlaying, soundRecorded, isDismissedTrue, isMerged;
	private MediaPlayer mPlayer;
	private Chronometer mChronometer;
	/**
	 * Both hold chronometer base minus current time taken at a pause, a negative elapsed offset:
	 * timeWhenStopped for playback, timeWhenRecordingStopped for recording.
	 */
	private long timeWhenStopped, timeWhenRecordingStopped;
	private MediaRecorder mRecorder;

	private VoiceRecorderDialogOnClickListener mListener;

	private String outPutFileName = "";

	private TextView newBtn;
	private View view;

	/**
	 * Segment paths in recording order; the merge concatenates them in this order, so reordering
	 * the list reorders the audio.
	 */
	private ArrayList<String> tempFiles = new ArrayList<String>();
	/**
	 * Created with the fragment, so updateVisualizer runs on that thread's looper and may touch
	 * views.
	 */
	private Handler handler = new Handler();

	public void setVoiceRecorderDialogOnClickListener(
			VoiceRecorderDialogOnClickListener listener) {
		mListener = listener;
	}

	public static VoiceRecorderDialogFragment getInstance() {
		return new VoiceRecorderDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL,android.R.style.Theme_Black_NoTitleBar);
	}

	@Override
	public void onResume() {
		super.onResume();
		getDialog().setOnKeyListener(this);
	}

	private String getTargetFilePath() {
		// Fixed path of the merged output, shared by every session in this directory.
		return getDirectoryPath() + "orgFile";
	}

	private String getDirectoryPath() {
		// Kept in app-private storage; createDirAndFile creates the folder on first use.
		return getActivity().getFilesDir().getPath() + "/cs_audio/";
	}


	@Override
	public void onStart() {
		super.onStart();
		DialogUtil.setDialogFragmentLayout(getDialog());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.voice_recorder_dialog_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.view = view;
		recordStartStopBtn = (Button) view.findViewById(R.id.recordStartStopBtn);
		recordPauseBtn = (Button) view.findViewById(R.id.recordPauseBtn);
		recordedPlayBtn = (Button) view.findViewById(R.id.recordedPlayBtn);
		recordedStopBtn = (Button) view.findViewById(R.id.recordedStopBtn);
		cancelBtn = (ImageButton) view.findViewById(R.id.cancelBtn);
		doneBtn = (Button) view.findViewById(R.id.doneBtn);
		playOptions = PLAYOPTIONS.STOP;
		recordOptions = RECORDOPTIONS.STOP;

		// The chronometer id comes from another package's R class, so the layout must contain a
		// view with that id.
		mChronometer = (Chronometer) view.findViewById(com.zaltero.sdk.R.id.chronometer);
		recordStartStopBtn.setOnClickListener(this);
		recordPauseBtn.setOnClickListener(this);
		recordedPlayBtn.setOnClickListener(this);
		recordedStopBtn.setOnClickListener(this);
		doneBtn.setEnabled(false);
		cancelBtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		mPlayer = new MediaPlayer();
		visualizerView1 = (RecorderVisualizerView)view.findViewById(R.id.visualizer);
		newBtn = (TextView) view.findViewById(R.id.newBtn);
		newBtn.setOnClickListener(this);
		newBtn.setVisibility(View.INVISIBLE);

		timeWhenStopped = timeWhenRecordingStopped = 0;
		// Non-cancelable so that back and outside touches cannot close the dialog without the
		// discard check in backPressed.
		setCancelable(false);
		// The first player has no data source yet; this only binds a visualizer to its session and
		// keeps the waveform hidden until playback.
		initPlayerVisualizerView();
	}

	private void initPlayerVisualizerView() {
		mPlayerVisualizer = (PlayerVisualizerView)view.findViewById(R.id.playerVisualizer);
		mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
		// Uses the largest capture size the device reports and half the maximum rate, asking for
		// waveform data only, not FFT data.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
				mPlayerVisualizer.updateVisualizer(bytes);
			}

			public void onFftDataCapture(Visualizer visualizer,byte[] bytes, int samplingRate) {}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
		mPlayerVisualizer.setVisibility(View.GONE);
	}

	private void initMediaRecorder() {
		// Must run before setOutputFile, because it creates the new segment path in outPutFileName
		// and records it in tempFiles.
		createDirAndFile();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mRecorder.setAudioChannels(1);
		mRecorder.setOutputFile(outPutFileName);
	}

	@Override
	public void onClick(View v) {
		// Each branch uses the current state: Start/Stop starts from STOP, stops from RECORDING
		// and finalises from PAUSE; Pause toggles between RECORDING and PAUSE; Play starts, pauses
		// or resumes.
		switch (v.getId()) {
		case R.id.recordStartStopBtn:
			if (recordOptions == RECORDOPTIONS.STOP) {
				startRecording();
			} else if (recordOptions == RECORDOPTIONS.RECORDING) {
				stopRecording();
			} else if (recordOptions == RECORDOPTIONS.PAUSE) {
				stopFromPauseRecording();
			}
			break;
		case R.id.recordPauseBtn:
			if (recordOptions == RECORDOPTIONS.RECORDING) {
				pauseRecording();
			} else if (recordOptions == RECORDOPTIONS.PAUSE) {
				recordFromPause();
			}
			break;
		case R.id.recordedPlayBtn:

			if (playOptions == PLAYOPTIONS.STOP) {
				playRecordedFile();
			} else if (playOptions == PLAYOPTIONS.PLAYING) {
				pauseFromPlay();
			} else if (playOptions == PLAYOPTIONS.PAUSE) {
				recordPauseBtn
						.setBackgroundResource(R.drawable.recorder_resume_selector);
				startFromPause();
			}
			break;
		case R.id.recordedStopBtn:
			if (isPlaying)
				stopRecordedFile();
			break;
		case R.id.doneBtn:
			doneButtonClicked();
			break;
		case R.id.cancelBtn:
			backPressed();
			break;
		case R.id.newBtn:
			// Halts playback or pauses recording before asking, so nothing keeps running while the
			// confirmation is on screen.
			if (isPlaying)
				stopRecordedFile();
			else if (isRecording)
				pauseRecording();

			DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "You have a recorded file. Do you want to discard it?", new DialogOptionCallBack() {
				@Override
				public void passClickedPosition(int pos) {
					if (pos == DialogUtil.CONFIRM_YES) {
						newButtonClickPressed();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	private void doneButtonClicked() {
		// While recording or paused the file is not final yet, so the flag makes the stop and
		// merge path attach once it is done; when already stopped the file can be attached now.
		if (recordOptions == RECORDOPTIONS.RECORDING) {
			isDismissedTrue = true;
			stopRecording();
		} else if (recordOptions == RECORDOPTIONS.PAUSE) {
			isDismissedTrue = true;
			stopFromPauseRecording();
		} else {
			attachAudioToConnect();
		}
	}

	private void attachAudioToConnect() {
		File file;
		// isMerged is set when a merge is started, so after a multi-segment stop this points at
		// the merged file, otherwise at the single segment.
		if (isMerged) {
			String audioFilePath = getTargetFilePath();
			file = new File(audioFilePath);
		} else {
			file = new File(outPutFileName);
		}
		if (isAudioExists(file.getAbsolutePath())) {
			// The dialog is dismissed only when a listener receives the file; with no listener it
			// stays open.
			if (mListener != null) {
				mListener.onAttachClick(file);
				dismissDialog();
			}
		}
	}

	private void stopFromPauseRecording() {
		// pauseRecording already stopped the recorder, so this only releases it, with no second
		// stop.
		if (mRecorder != null) {
			isRecording = false;
			mRecorder.release();
			mRecorder = null;
			handler.removeCallbacks(updateVisualizer);
			mChronometer.stop();
			doneBtn.setEnabled(true);
			isRecording = false;
			recordPauseBtn
					.setBackgroundResource(R.drawable.recorder_pause_selector);
			recordedStopBtn
					.setBackgroundResource(R.drawable.recorder_stop_selector);
			recordStartStopBtn.setVisibility(View.GONE);
			recordedPlayBtn.setVisibility(View.VISIBLE);
			recordedStopBtn.setVisibility(View.VISIBLE);
			recordPauseBtn.setVisibility(View.GONE);
			doneBtn.setEnabled(true);
			recordOptions = RECORDOPTIONS.STOP;

			mergeFiles();
		}
	}

	private void mergeFiles() {
		String[] filePathArray = tempFiles.toArray(new String[tempFiles.size()]);
		// With one segment there is nothing to join and the raw segment is used as is, so only the
		// Done case acts here.
		if (tempFiles.size() > 1) {
			new MergeSoundFileTask(isDismissedTrue, filePathArray, getTargetFilePath()).execute();
			// Set right after the task is queued, before the merge has finished writing the target
			// file.
			isMerged = true;
		} else {
			if (isDismissedTrue) {
				attachAudioToConnect();
			}
		}
	}

	private void newButtonClickPressed() {
		if (isPlaying && mPlayer != null)
			stopRecordedFile();
		if (isRecording && mRecorder != null)
			stopRecording();

		// Resets the UI to its first-open state and then deletes all segments and the merged file,
		// so the next recording starts with an empty tempFiles.
		recordOptions = RECORDOPTIONS.STOP;
		mPlayerVisualizer.setVisibility(View.GONE);
		recordStartStopBtn.setBackgroundResource(R.drawable.recorder_start_large);
		recordStartStopBtn.setVisibility(View.VISIBLE);
		mChronometer.setText("00:00");
		mChronometer.setFormat(null);
		visualizerView1.clear();
		visualizerView1.setVisibility(View.INVISIBLE);
		recordedPlayBtn.setVisibility(View.GONE);
		recordedStopBtn.setVisibility(View.GONE);
		recordPauseBtn.setVisibility(View.GONE);
		soundRecorded = false;
		doneBtn.setEnabled(false);
		newBtn.setVisibility(View.INVISIBLE);
		playOptions = PLAYOPTIONS.STOP;

		recordedPlayBtn
				.setBackgroundResource(R.drawable.recorder_start_large_selector);
		doneBtn.setBackgroundResource(R.drawable.recorder_done_large_selector);
		isDismissedTrue = false;
		deleteAllTempAudioFiles();
		deletPreviousFile();
	}

	private void pauseRecording() {
		if (mRecorder != null) {
			isRecording = false;
			recordOptions = RECORDOPTIONS.PAUSE;
			// The recorder is stopped rather than paused; resuming builds a fresh recorder and a
			// new segment file, and the merge later joins the segments.
			mRecorder.stop();
			handler.removeCallbacks(updateVisualizer);
			recordPauseBtn
					.setBackgroundResource(R.drawable.recorder_resume_selector);
			mChronometer.stop();
			doneBtn.setEnabled(true);
			// Example: base 1000 ms, now 6000 ms, stored -5000; resuming at 20000 ms sets base
			// 15000, so the display goes on from 0:05.
			timeWhenRecordingStopped = mChronometer.getBase()
					- SystemClock.elapsedRealtime();
		}
	}

	private void recordFromPause() {
		// startRecording resets the chronometer base to now, so the stored offset is applied after
		// it to keep the total time.
		recordOptions = RECORDOPTIONS.RECORDING;
		startRecording();
		mChronometer.setFormat(null);
		mChronometer.start();
		mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenRecordingStopped);
	}

	private void startFromPause() {
		mPlayer.start();
		mChronometer.start();
		// Same offset trick as recordFromPause, using the playback offset saved in pauseFromPlay.
		mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
		playOptions = PLAYOPTIONS.PLAYING;
		recordedPlayBtn.setBackgroundResource(R.drawable.recorder_pause_selector);
		mVisualizer.setEnabled(true);
	}

	private void pauseFromPlay() {
		mPlayer.pause();
		timeWhenStopped = mChronometer.getBase() - SystemClock.elapsedRealtime();
		mChronometer.stop();
		playOptions = PLAYOPTIONS.PAUSE;
		recordedPlayBtn.setBackgroundResource(R.drawable.recorder_play_selector);
		if (mVisualizer!=null)
			mVisualizer.setEnabled(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the foreground pauses rather than stops, so the user can resume playback or add
		// another segment.
		if (isPlaying)
			pauseFromPlay();
		else if (isRecording)
			pauseRecording();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Stops any active playback or recording so neither runs after the dialog is gone.
		releaseRecoder();
	}

	private void releaseRecoder() {
		if (isPlaying && mPlayer != null)
			stopRecordedFile();
		if (isRecording && mRecorder != null)
			stopRecording();
	}

	private void startRecording() {
		// Every start, including a resume from pause, opens a new segment file through
		// createDirAndFile.
		initMediaRecorder();
		soundRecorded = true;
		visualizerView1.setVisibility(View.VISIBLE);
		// Stops playback first so playing and recording never run together.
		if (isPlaying) {
			isPlaying = false;
			mPlayer.stop();
			mPlayer.reset();
		}
		doneBtn.setEnabled(true);
		mChronometer.stop();
		// If prepare or start throws, the error is only logged and recordOptions stays as it was,
		// so the Start button repeats the attempt.
		try {
			mRecorder.prepare();
			mRecorder.start();
			// Starts the amplitude polling loop; it ends when isRecording turns false or the
			// callbacks are removed.
			handler.post(updateVisualizer);
			mChronometer.setFormat(null);
			mChronometer.setBase(SystemClock.elapsedRealtime());
			mChronometer.start();
			isRecording = true;
			recordStartStopBtn
					.setBackgroundResource(R.drawable.recorder_stop_selector);
			doneBtn.setBackgroundResource(R.drawable.recorder_done_selector);
			recordPauseBtn
					.setBackgroundResource(R.drawable.recorder_pause_selector);
			recordPauseBtn.setVisibility(View.VISIBLE);
			newBtn.setVisibility(View.VISIBLE);
			recordOptions = RECORDOPTIONS.RECORDING;
		} catch (IOException e) {
			Logger.logException(e);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void stopRecording() {
		if (mRecorder != null) {
			isRecording = false;
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			handler.removeCallbacks(updateVisualizer);
			mChronometer.stop();
			doneBtn.setEnabled(true);
			isRecording = false;
			recordedStopBtn
					.setBackgroundResource(R.drawable.recorder_stop_selector);
			recordStartStopBtn.setVisibility(View.GONE);
			recordedPlayBtn.setVisibility(View.VISIBLE);
			recordedStopBtn.setVisibility(View.VISIBLE);
			recordPauseBtn.setVisibility(View.GONE);
			doneBtn.setEnabled(true);
			recordOptions = RECORDOPTIONS.STOP;
			String[] filePathArray = tempFiles.toArray(new String[tempFiles.size()]);
			// Finishes the take: merges when there are several segments and, if Done was pressed,
			// attaches the result.
			mergeFiles();
		}
	}

	/**
	 * Loads each source as an MP4 movie, gathers their sound tracks in source order, appends them
	 * into one track and writes the built container to targetFile; returns false on any
	 * IOException.
	 */
	public static boolean mergeMediaFiles(String[] sourceFiles,String targetFile) {
		try {
			List<Movie> sourceMovies = new ArrayList<>();
			for (String sourceFile : sourceFiles) {
				sourceMovies.add(MovieCreator.build(sourceFile));
			}

			List<Track> audioTracks = new LinkedList<Track>();
			for (Movie movie : sourceMovies) {
				for (Track track : movie.getTracks()) {
					// "soun" is the MP4 handler type for audio tracks, so video or metadata tracks
					// are skipped.
					if (track.getHandler().equals("soun")) {
						audioTracks.add(track);
					}
				}
			}

			Movie result = new Movie();

			// With no audio tracks a movie with no tracks is still written, and the method returns
			// true.
			if (!audioTracks.isEmpty()) {
				result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			}

			Container out = new DefaultMp4Builder().build(result);

			FileOutputStream fos = new FileOutputStream(new File(targetFile));
			out.writeContainer(fos.getChannel());
			fos.close();

			return true;

		} catch (IOException e) {
			System.out.println("Error merging media files. exception: "+ e.getMessage());
			return false;
		}
	}

	private void playRecordedFile() {
		if (isAudioExists()) {
			// A new player each time, since the earlier one may have been stopped and reset or
			// released by the completion listener.
			mPlayer = new MediaPlayer();
			try {
				String audioFilePath = getTargetFilePath();
				String targetPath = "";
				// Same path choice as isAudioExists(): one segment is played directly, otherwise
				// the merged file.
				if (tempFiles.size() == 1) {// merging not required for first
					// recording
					targetPath = outPutFileName;
				} else {
					targetPath = audioFilePath;
				}
				mPlayer.setDataSource(targetPath);
				recordedPlayBtn.setPressed(true);

				mPlayer.prepare();

				// Must follow creating the new player, so the visualizer listens to this player's
				// session.
				initPlayerVisualizerView();
				mVisualizer.setEnabled(true);
				mPlayerVisualizer.setVisibility(View.VISIBLE);
				visualizerView1.setVisibility(View.GONE);
				mPlayer.start();
				mChronometer.setFormat(null);
				mChronometer.setBase(SystemClock.elapsedRealtime());
				mChronometer.start();
				// Set after start; when playback ends the listener resets the chronometer, button
				// and play state.
				mPlayer.setOnCompletionListener(mOnCompletionListener);
				isPlaying = true;
				playOptions = PLAYOPTIONS.PLAYING;
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
	}

	private void stopRecordedFile() {
		// Does nothing unless the current audio file exists on disk.
		if (isAudioExists()) {
			try {
				isPlaying = false;
				recordedPlayBtn.setPressed(false);
				mPlayer.stop();
				mPlayer.reset();
				mChronometer.stop();
				mChronometer.setFormat(null);
				mChronometer.setText("00:00");
				recordedPlayBtn
						.setBackgroundResource(R.drawable.recorder_play_selector);
				playOptions = PLAYOPTIONS.STOP;

				mPlayerVisualizer.setEnabled(false);
				mPlayerVisualizer.setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	private boolean isAudioExists() {
		boolean isExist = false;
		String audioFilePath = getTargetFilePath();
		String targetPath = "";
		// With zero segments, such as right after a reset, this falls through to the merged path.
		if (tempFiles.size() == 1) {// merging not required for first recording
			targetPath = outPutFileName;
		} else {
			targetPath = audioFilePath;
		}
		File file = new File(targetPath);
		if (file.exists()) {
			isExist = true;
		}
		return isExist;
	}
	private boolean isAudioExists(String filePath) {
		boolean isExist = false;
		File file = new File(filePath);
		if (file.exists()) {
			isExist = true;
		}
		return isExist;
	}

	private void createDirAndFile() {
		// A new segment makes any earlier merged file stale, so it is deleted before the next
		// recording.
		deletPreviousFile();
		File root = new File(getDirectoryPath());
		if (!root.exists())
			root.mkdir();

		// The millisecond timestamp keeps each segment name distinct.
		outPutFileName = getDirectoryPath() + "temp"
				+ System.currentTimeMillis();
		File file = new File(outPutFileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.logException(e);
			}
		}
		tempFiles.add(outPutFileName);
	}

	private void deletPreviousFile() {
		String audioFilePath = getTargetFilePath();
		File file = new File(audioFilePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Acts only when there are two or more segments; a single segment is kept.
	 */
	private void deleteTempAudioFiles() {
		if (tempFiles.size() > 1) {
			if (tempFiles != null && tempFiles.size() > 0) {
				for (String file : tempFiles) {
					File f = new File(file);
					if (f.exists()) {
						f.delete();
					}
				}
			}
			tempFiles.clear();
		}
	}

	/**
	 * Deletes every segment still on disk and empties the list; an empty list is left untouched.
	 */
	private void deleteAllTempAudioFiles() {
		if (tempFiles != null && tempFiles.size() > 0) {
			for (String file : tempFiles) {
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
			}
			tempFiles.clear();
		}
	}

	private Runnable updateVisualizer = new Runnable() {
		public void run() {
			if (isRecording) {
				// Polls the recorder's peak amplitude since the last call and doubles it for
				// drawing; it runs every REPEAT_INTERVAL (40 ms) while recording.
				int x = mRecorder.getMaxAmplitude() * 2;
				visualizerView1.addAmplitude(x);
				visualizerView1.invalidate();
				handler.postDelayed(this, REPEAT_INTERVAL);
			}
		}
	};

	/**
	 * Joins the segments off the main thread, then hands the result on back on the main thread.
	 */
	public class MergeSoundFileTask extends AsyncTask<Void, Void, Void> {
		String[] sourceFiles;
		String targetFile;
		boolean isDoneTrue;

		public MergeSoundFileTask(boolean isDoneTrue, String[] sourceFiles,String targetFile) {
			this.sourceFiles = sourceFiles;
			this.targetFile = targetFile;
			this.isDoneTrue = isDoneTrue;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ServiceProgressDialog.showDialogNotCancelable(getActivity());
			// Play stays disabled until the merge ends, so playback cannot open a half-written
			// target.
			recordedPlayBtn.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The boolean result is discarded; onPostExecute checks that the target file exists
			// instead.
			mergeMediaFiles(sourceFiles, targetFile);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ServiceProgressDialog.dismissDialog();
			recordedPlayBtn.setEnabled(true);
			// isDoneTrue was captured when the task was created, so pressing Done later does not
			// change this run.
			if (isDoneTrue) {
				File file = new File(targetFile);
				if (isAudioExists(file.getAbsolutePath())) {
					if (mListener != null) {
						mListener.onAttachClick(file);
						dismissDialog();
					}
				}
			}
		}
	}

	/**
	 * Runs when playback reaches the end and returns the controls to their stopped look.
	 */
	MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
			mp.release();
			isPlaying = false;
			mChronometer.stop();
			playOptions = PLAYOPTIONS.STOP;
			recordedPlayBtn
					.setBackgroundResource(R.drawable.recorder_start_large_selector);
			mChronometer.setFormat(null);
			mChronometer.setText("00:00");
			if(mVisualizer!=null)
				mVisualizer.setEnabled(false);
		}

	};

	/**
	 * Receives the final audio file when the user finishes; the dialog closes only after this
	 * call.
	 */
	public interface VoiceRecorderDialogOnClickListener {
		public void onAttachClick(File file);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Handles only the key release and returns true, so the back event is consumed here and
		// not handled again by the dialog.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed();
			return true;
		}
		return false;
	}

	private void backPressed() {
		if (isPlaying)
			stopRecordedFile();
		else if (isRecording)
			pauseRecording();

		// Asks before closing when audio was recorded; otherwise closes at once.
		if (soundRecorded) {
			DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM,"You have an already recorded file, do you want to discard it ?",new DialogOptionCallBack()
					{
				@Override
				public void passClickedPosition(int pos) {
					if (pos==0)
						dismissDialog();
				}
					});
		} else {
			dismissDialog();
		}
	}

	public void dismissDialog() {
		dismiss();
	}

	/**
	 * Recording state that drives the Start/Stop and Pause buttons in onClick.
	 */
	public enum RECORDOPTIONS {
		RECORDING, STOP, PAUSE,
	}

	/**
	 * Playback state that drives the Play button; stopped, playing and paused are the only values
	 * this class assigns.
	 */
	public enum PLAYOPTIONS {
		START, PAUSE, STOP, PLAYING,
	}

}
