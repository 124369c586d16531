/*
 * Shows an EPCS alert dialog that carries an error message and, when the agreement applies, a
 * tappable link. Tapping the link fetches the agreement, and the dialog then switches to the
 * agreement's HTML text. In that view the Agree button stays disabled until the checkbox is
 * ticked. Either answer is saved through ERXUtils as "y" or "n" before the dialog closes. The
 * direction argument decides where the message comes from and whether closing also pops back.
 */
package fragments.eRx;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.androidquery.AQuery;

import fragments.eRx.models.EpcsAgreementModel;
import fragments.eRx.models.SendPrescriptionModel;

import org.evsarix.carecinch.R;

import util.utilities.DialogFragmentBase;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;

public class EpcsAgreementDialogFragment extends DialogFragmentBase {

	private final String DIALOG_TITLE = "Acme EPCS Agreement";
	/**
	 * Argument key for the error message.
	 */
	private static final String KEY_TEXT = "keyText";
	private AQuery mAQuery;
	private String mDirection;
	private LayoutInflater mInflater;
	private String mErrorMsg;
	private TextView mErrorTv;
	private CheckBox mAgreedCb;
	private Button mAgreedBtn;

	/**
	 * Returns the instance of the Dialog
	 *
	 * @param direction      showing Dialog.
	 * @param errorMsg       error text shown in the dialog.
	 * @return A new instance of EpcsAgreementDialogFragment.
	 */
	public static EpcsAgreementDialogFragment getInstance(String direction, String errorMsg) {
		// The direction is stored under "key" and the message under KEY_TEXT; onCreate reads both.
		EpcsAgreementDialogFragment logOutSwitchDialog = new EpcsAgreementDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", direction);
		bundle.putString(KEY_TEXT, errorMsg);
		logOutSwitchDialog.setArguments(bundle);
		return logOutSwitchDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because onCreateDialog inflates the layout with it.
		mInflater = LayoutUtil.getLayoutInflater(getAct());
		if (isValidArgs()) {
			mDirection = getArgStr("key");
			mErrorMsg = getArgStr(KEY_TEXT);
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (isNotValidAct())
			return null;
		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		// Inflated with no parent because the AlertDialog supplies the container.
		View rootView = mInflater.inflate(R.layout.epcs_agreement_layout, null, false);
		mAQuery = new AQuery(getAct(), rootView);
		initViews(rootView);
		builder.setView(rootView);
		return builder.create();
	}

	private void initViews(View view) {
		if (mAQuery != null) {
			setTitle("EPCS Alert");

			// Outside bulk orders, the send-prescription model's message replaces the argument.
			if (!isFromBulkOrder()) {
				mErrorMsg = SendPrescriptionModel.getInstance().getErrorMsg();
			}

			mAQuery.id(R.id.btnCross).clicked(view1 -> cancelDialog());

			mAQuery.id(R.id.btnSave).text("I Agree").clicked(view12 -> {
				ERXUtils.getInstance().saveEpcsAgreement(getAct(), "y");
				cancelDialog();
			});

			mErrorTv = mAQuery.id(R.id.tv_error_msg).getTextView();
			mAQuery.id(R.id.btnSave).textSize(14.0f);
			// The label and handler are set even though the button is hidden just below and not
			// shown again here.
			mAQuery.id(R.id.btnCancel).text("Don’t Agree").clicked(view13 -> {
				ERXUtils.getInstance().saveEpcsAgreement(getAct(), "n");
				cancelDialog();
			});

			// Both answer buttons start hidden; updateAgreementDetailView makes btnSave visible
			// again.
			mAQuery.id(R.id.btnCancel).gone();
			mAQuery.id(R.id.btnSave).gone();

			mAgreedCb = mAQuery.id(R.id.ch_agreement).getCheckBox();
			mAgreedBtn = mAQuery.id(R.id.btnSave).getButton();
			// Agree is enabled only while the checkbox is ticked; the listener mirrors the checked
			// state onto the button.
			mAgreedBtn.setEnabled(false);

			//Set check change listener
			mAgreedCb.setOnCheckedChangeListener((compoundButton, b) -> mAgreedBtn.setEnabled(b));
			String errorMsg = mErrorMsg;
			String subString = NONE;
			// The link is added for bulk orders or when the response meta's showEpcsAgreement is
			// true; otherwise subString stays NONE and tapping does nothing.
			if (isFromBulkOrder()||(SendPrescriptionModel.getInstance().isValidMeta() && TextUtils.getBoolFromStr(SendPrescriptionModel.getInstance().response.meta.showEpcsAgreement))) {
				errorMsg = errorMsg + " To prescribe controlled substance, ";
				// The agreement call's callback switches the dialog to the agreement view.
				mErrorTv.setOnClickListener(view1 -> ERXUtils.getInstance().invokeEpcsAgreementCall(getAct(), object ->
					updateAgreementDetailView()
				));
				subString = "click here and sign the agreement.";
			}
			// The link phrase is passed separately so it can be drawn in #3333EA.
			mErrorTv.setText(TextUtils.getDifferentFontTextWithColor(errorMsg, subString, "#3333EA"));
		}
	}

	/**
	 * Relies on the agreement call having filled EpcsAgreementModel's response data.
	 */
	private void updateAgreementDetailView() {
		mAQuery.id(R.id.btnSave).visible();
		mAQuery.id(R.id.ll_agreement_parent).visible();
		mAQuery.id(R.id.tv_error_msg).gone();
		setTitle("EPCS User Agreement");

		// Compact mode is used for the body text, while legacy mode is used for the checkbox text.
		mAQuery.id(R.id.tv_html).text(HtmlCompat.fromHtml(TextUtils.getValidText(EpcsAgreementModel.getInstance().response.data.contents),HtmlCompat.FROM_HTML_MODE_COMPACT));
		mAQuery.id(R.id.tv_html_ch).text(HtmlCompat.fromHtml(TextUtils.getValidText(EpcsAgreementModel.getInstance().response.data.contentFCheckBox),HtmlCompat.FROM_HTML_MODE_LEGACY));

	}


	@Override
	public void onStart() {
		super.onStart();
		if (null != getDialog()) {
			// The dialog can be closed only through its own buttons.
			getDialog().setCancelable(false);
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * To close the current dialog
	 */
	private void cancelDialog() {
		Dialog dialog = getDialog();
		dialog.dismiss();
		dialog.cancel();
		// Only this direction, compared without regard to case, also pops the back stack.
		if (TextUtils.areTwoStrEqIgnore(mDirection, "approve from interction"))
			popupBackDefault();
	}

	/**
	 * Sets the dialog title text.
	 */
	private void setTitle(String title) {
		mAQuery.id(R.id.tvShareDialogTitle).text(TextUtils.getValidText(title));
	}


	private boolean isFromBulkOrder() {
		return TextUtils.areTwoStrEqIgnore(mDirection, "directBulkOrder");
	}
}
