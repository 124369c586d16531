/*
 * Comment screen for a call transcript, with speech input enabled on the text field when the
 * screen starts. Saving passes the text to an optional TranscriptDoneListener and leaves without
 * asking. Cancel and back ask for discard confirmation first. NuanceUtil is closed when the
 * fragment is destroyed.
 */
package fragments.Patients.addressBook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import org.evsarix.carecinch.R;

import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;

public class CallTranscriptFragment extends BaseFragment implements View.OnClickListener {

	private EditText mEtComments;
	/**
	 * Optional; when it is null, saving just leaves the screen.
	 */
	private TranscriptDoneListener mListener;
	public void setCommentDoneListener(TranscriptDoneListener doneListener){
		mListener = doneListener;
	}

	public static CallTranscriptFragment getInstance(){

		return new CallTranscriptFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.call_transcript_fragment, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAQuery = new AQuery(getActivity(), view);

		mEtComments = mAQuery.id(R.id.etNoteFloating).getEditText();

		view.findViewById(R.id.btnCancel).setOnClickListener(this);
		view.findViewById(R.id.btnSave).setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		NuanceUtil.getInstance().close();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onViewCreated, so mEtComments is already set when speech input is
		// enabled.
		enableSpeechView(mEtComments);
		setTitleBarBelowText("Call Transcript");
	}

	/**
	 * on click listener
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnCancel:

			onCustomBackPress();
			break;

		case R.id.btnSave:

			saveComment();

			break;
		}
	}

	/**
	 * save any comment of patient
	 */
	public void saveComment() {

		// Concatenation always yields a String, empty when nothing was typed.
		final String patientComment = mEtComments.getText() + "";

		if(mListener != null) {
			mListener.onDoneClick(patientComment);
		}

		// Calls the superclass handler so the discard confirmation of this class's own override is
		// skipped.
		super.onCustomBackPress();
	}


	@Override
	public void showHideKeyboard(boolean isShow) {
		if (isShow) {
			mAQuery.id(R.id.llBottomButtons).gone();
		}
		else {
			mAQuery.id(R.id.llBottomButtons).visible();
		}
	}
	@Override
	public void onCustomBackPress() {
		DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, result -> {
			// Only an explicit yes pops the screen; any other result keeps the text.
			if (result == DialogUtil.CONFIRM_YES) {
				popupBack();
			}
		});
	}

	public interface TranscriptDoneListener{
		void onDoneClick(String comment);
	}
}
