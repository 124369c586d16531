/*
 * Shows a feedback form, fills in the name and email from stored preferences, and on Send checks
 * all four fields before posting them with device details through the feed service. The service
 * answers through a CallBack that names postFeedbackCallBack, which stores the response in the
 * shared FeedbackModel singleton and leaves the screen only on a success status. onCreate must run
 * before Send is tapped because it creates the service. onStart sets the title and turns speech
 * input on for the message field alone.
 */
package fragments;

import activities.DocToMeApplication;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;

import java.util.HashMap;

import models.FeedbackModel;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class FeedbackFragment extends BaseFragment
{
	private Button btnSendFeedback;
	private EditText etName, etEmail, etSubject, etMessage;

	private FeedService feedService;

	public static FeedbackFragment newInstance()
	{
		return new FeedbackFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Created once per fragment in onCreate, not per view, and needs an attached activity at
		// that point.
		feedService = new FeedService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_add_feedback, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Ties AQuery lookups to this inflated view, so every id query below searches inside the
		// feedback layout.
		mAQuery = new AQuery(getActivity(), view);

		btnSendFeedback = mAQuery.id(R.id.btnSave).getButton();
		// The shared save button of the layout is relabelled so it reads as Send on this screen.
		btnSendFeedback.setText("Send");

		etName = Util.getFloatingLabelInput(mAQuery, "Name", R.id.etName, 0, true);
		etEmail = Util.getFloatingLabelInput(mAQuery, "Email", R.id.etEmail, 0, true);
		etSubject = Util.getFloatingLabelInput(mAQuery, "Subject", R.id.etSubject, 0, true);
		etMessage = Util.getFloatingLabelCommentInput(mAQuery, "Message", R.id.etMessage, true);

		// Only non-null stored values are copied in, so a user with no saved name or email sees
		// empty fields.
		if (DocToMeApplication.prefs.getUserName() != null)
		{
			etName.setText(DocToMeApplication.prefs.getUserName());
		}
		if (DocToMeApplication.prefs.getUserEmail() != null)
		{
			etEmail.setText(DocToMeApplication.prefs.getUserEmail());
		}

		btnSendFeedback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// && stops at the first field that fails validation, and any failure shows one
				// generic toast without naming the field.
				if (TextUtils.validateInputField(etName) && TextUtils.validateInputField(etEmail) && TextUtils.validateInputField(etSubject) && TextUtils.validateInputField(etMessage))
				{
					// Appending "" turns each Editable into a String; a null getText would become
					// the text "null".
					String userName = etName.getText() + "";
					String userEmail = etEmail.getText() + "";
					String subject = etSubject.getText() + "";
					String message = etMessage.getText() + "";
					// Holds manufacturer plus model, e.g. manufacturer Acme and model X1 give
					// "Acme X1", and it is sent under the model key.
					String osVersion = Build.MANUFACTURER + " " + Build.MODEL;
					int sdkVersion = Build.VERSION.SDK_INT;
					String sdkrelease = Build.VERSION.RELEASE;
					HashMap<String, Object> purchaseCCMparam = new HashMap<>();
					purchaseCCMparam.put("text", message);
					purchaseCCMparam.put("subject", subject);
					purchaseCCMparam.put("name", userName);
					purchaseCCMparam.put("email", userEmail);
					purchaseCCMparam.put("oem", "Android");
					purchaseCCMparam.put("model", osVersion);
					purchaseCCMparam.put("os_version", sdkrelease);
					
					// The callback target is this fragment plus a method-name string, which must
					// match postFeedbackCallBack exactly.
					feedService.sendHockeyFeedback(purchaseCCMparam, new CallBack(FeedbackFragment.this, "postFeedbackCallBack"));
				}
				else
				{
					ToastUtil.getInstance().showToastMsg(getActivity(), "Please provide data for required fields.");
				}
			}
		});

		mAQuery.id(R.id.btnCancel).getButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCustomBackPress();
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		// Closes the shared speech utility before the view goes away, since onStart enabled speech
		// on the message field.
		NuanceUtil.getInstance().close();
		super.onDestroyView();
	}
	/**
	 * Stores the response in the FeedbackModel singleton, then shows a toast and goes back only
	 * when status equals "success" in any letter case; a null or other status leaves the form open
	 * with no message.
	 */
	public void postFeedbackCallBack(Object userdata, Object model)
	{
		FeedbackModel.getInstance().setList((FeedbackModel) model);
		if (FeedbackModel.getInstance() != null && FeedbackModel.getInstance().status != null && FeedbackModel.getInstance().status.equalsIgnoreCase("success"))
		{
			ToastUtil.getInstance().showToastMsg(getActivity(), "Feedback Sent Successfully");
			onCustomBackPress();

		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (getActivity() != null)
			setActionBarTitle(getActivity().getResources().getString(R.string.feed_back), null, true);
		// The fields are set in onViewCreated, which runs before onStart, so they are bound by
		// this point.
		disableSpeechView(etEmail, etName, etSubject);
		enableSpeechView(etMessage);
	}
	/**
	 * Uses the model alone when it already starts with the manufacturer, e.g. "Acme X1" from Acme
	 * stays "Acme X1"; otherwise Acme and "x1" give "Acme x1", as only the manufacturer is
	 * capitalized.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Upper-cases the first letter of each whitespace-separated word and keeps every other
	 * character; a non-letter keeps the flag set, so "3d lab" becomes "3D Lab". Input failing
	 * isValidValues is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (!TextUtils.isValidValues(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;
		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}
		return phrase;
	}
	@Override
	public void showHideKeyboard(boolean isVisible) {
		if (isVisible) {
			mAQuery.id(R.id.llBottomButtons).gone();
		} else {
			mAQuery.id(R.id.llBottomButtons).visible();
		}
	}

}
