/*
 * Shows the signed-in provider's profile and lets the provider replace the profile photo. When the
 * view is created, the photo size is computed from screen percentages and the photo is downloaded
 * at that size. Profile data is then requested, and its callback fills the name, address, phone
 * and credential rows, hiding rows that have no value. Tapping the photo opens a picker, and the
 * capture helper calls back into this fragment only while it is registered as listener, from
 * onStart to onPause. A new photo goes through two requests: an upload that returns an attachment
 * id, then a profile update carrying that id; whichever step ends the chain dismisses the progress
 * dialog and re-enables the app lock.
 */
package fragments.Settings;

import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.HashMap;

import models.GeneralModel;
import models.ProviderProfileModel;
import models.UploadPatientImageModel;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;
import services.Users.UserService;

import util.utilities.AppData;
import util.utilities.ERXUtils;
import util.utilities.ImageCaptureUtil;
import util.utilities.LockScreen;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;

public class ViewProfileFragment extends BaseFragment implements
		CaptureImageListener {

	private TextView mPhoneNumTv, mCellPhoneTv, mEmailTv, mFaxNumberTv,
			mDEANumberTv;
	private UserService mUserService;
	/**
	 * Percentages of screen width and height, given both to mViewScaler's percentage methods and
	 * to handleImageAfterCapture.
	 */
	private float IMG_WIDTH = 24.3F, IMG_HEIGHT = 18.3F;
	/**
	 * Pixel size computed in onViewCreated; it sets the image view's layout params and forms the
	 * size part of the image URL, e.g. 262 and 198 give "262x198".
	 */
	private int mImageW, mImageH;
	private LinearLayout mDemographicParentll;

	public static ViewProfileFragment newInstance() {
		return new ViewProfileFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onViewCreated runs, because loadProfileData there needs it.
		mUserService = new UserService(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_view_profile, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mAQuery comes from BaseFragment; binding it to this view makes the id lookups below find
		// this layout's views.
		mAQuery = new AQuery(getActivity(), view);

		mImageW = mViewScaler.getPixelsFromPercentageOfWidth(IMG_WIDTH);
		mImageH = mViewScaler.getPixelsFromPercentageOfHeight(IMG_HEIGHT);

		// Must follow the size computation, since the download URL carries mImageW and mImageH.
		loadProfileImage();

		mAQuery.id(R.id.imgProvider).getImageView().getLayoutParams().width = mImageW;
		mAQuery.id(R.id.imgProvider).getImageView().getLayoutParams().height = mImageH;

		// bind demographic view
		mDemographicParentll = (LinearLayout) mAQuery.id(
				R.id.llDemographicParent).getView();
		mPhoneNumTv = mAQuery.id(R.id.tvPhone).getTextView();
		mCellPhoneTv = mAQuery.id(R.id.tvPhoneCell).getTextView();
		mEmailTv = mAQuery.id(R.id.tvProviderEmail).getTextView();
		mFaxNumberTv = mAQuery.id(R.id.tvFax).getTextView();
		mDEANumberTv = mAQuery.id(R.id.tvDEA).getTextView();

		// Runs only after the TextView fields are bound, because loadProfileCallBack writes to
		// them.
		loadProfileData();

		mAQuery.id(R.id.imgProvider).clicked(providerImageClickListener);
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("My Profile", null, false);
		// Paired with the null set in onPause, so capture results reach captureImage only while
		// this fragment is started.
		ImageCaptureUtil.getInstance().setCaptureImageListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		ImageCaptureUtil.getInstance().setCaptureImageListener(null);
	}

	/**
	 * load clicked related listeners come here
	 */
	View.OnClickListener providerImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageCaptureUtil.getInstance().showImagePickerDialog(getActivity(),
					null);
		}
	};

	/**
	 * clear the cached image and download the provider image at the scaled
	 * size into the image view
	 * */
	private void loadProfileImage() {
		mAQuery.id(R.id.imgProvider).image(0);
		DocToMeApplication.getInstance().clearCashWithKey();
		// The URL is built from the user id and the "WxH" size string; picture_frame is the
		// drawable handed to the download call along with the target view.
		BaseService.downloadImageWithVolley(ProviderUtil
				.getProviderImgUrlBySize(AppData.getUserId(),
						mImageW + "x" + mImageH), mAQuery.id(R.id.imgProvider)
				.getImageView(), R.drawable.picture_frame);
	}

	/**
	 * fetch up to date profile data from server and after that call
	 * loadProfileCallBack to bind the data with existing UI
	 */
	private void loadProfileData() {
		// The callback names its target method by string, so loadProfileCallBack must stay public
		// and keep this exact name.
		mUserService.loadProfileData(new CallBack(this, "loadProfileCallBack"),
				true);
	}

	/**
	 * In this function let's get the user profile which is fetch from server
	 * and bind data with UI
	 */
	public void loadProfileCallBack(Object callie, Object model) {
		ProviderProfileModel.getInstance().setList((ProviderProfileModel) model);
		// Prefixing "" turns the code into text whatever its type; any code other than "0" leaves
		// the screen untouched and shows no message.
		if (("" + ProviderProfileModel.getInstance().response.code)
				.equalsIgnoreCase("0")) {

			// To create and bind profile demographic related data
			if (ProviderProfileModel.getInstance().response.data != null
					&& ProviderProfileModel.getInstance().response.data.user != null) {
				// The demographic block is made visible only once user data is known to exist.
				mDemographicParentll.setVisibility(View.VISIBLE);
				// first assign user's model to convenient local variable
				ProviderProfileModel.User user = ProviderProfileModel.getInstance().response.data.user;

				// Prefix and suffix are added only when non-empty, so e.g. prefix "Dr", names
				// "Ann", "B", "Lee" and no suffix give "Dr", "Ann", "B", "Lee" joined by
				// Util.SPACE with nothing trailing.
				String mPrefix = TextUtils.getFormatText(user.preFix);
				String mSuffix = TextUtils.getFormatText(user.suffix);

				// set provider name
				StringBuilder nameBuilder = new StringBuilder();

				if (!mPrefix.isEmpty()) {
					nameBuilder.append(mPrefix + Util.SPACE);
				}

				nameBuilder.append(user.firstName + Util.SPACE);
				nameBuilder.append(user.middleName + Util.SPACE);
				nameBuilder.append(user.lastName);

				if (!mSuffix.isEmpty()) {
					nameBuilder.append(Util.SPACE + mSuffix);
				}

				mAQuery.id(R.id.tvProviderName).text(nameBuilder.toString());

				// set dob
				mAQuery.id(R.id.tvProviderDOB)
						.text(TextUtils.getDifferentFontText(
								"DOB: ", user.DOB));

				// set gender
				mAQuery.id(R.id.tvProviderGender).text(
						TextUtils.getDifferentFontText("Gender: ",
								user.gender));

				// email visibility will be set based on email is available or
				// not
				if (user.email != null && !user.email.isEmpty()) {
					mEmailTv.setVisibility(View.VISIBLE);
					mEmailTv.setText(TextUtils.getDifferentFontText(
							"Email: ", user.email));
				} else {
					mEmailTv.setVisibility(View.GONE);
				}

				// bind NPI
				mAQuery.id(R.id.tv_npi)
						.text(TextUtils
								.getDifferentFontText(ERXUtils.NPI_COLON,
										user.npi));

				// bind tax_type
				mAQuery.id(R.id.tv_tax_type).text(
						TextUtils.getDifferentFontText("Tax Type: ",
								user.taxType));

				// bind ssn
				mAQuery.id(R.id.tvSSN).text(
						TextUtils.getDifferentFontText("SSN: ",
								user.ssn));

				// Bind EIN
				mAQuery.id(R.id.tv_ein).text(
						TextUtils.getDifferentFontText("EIN: ",
								user.ein));

				// set provider address
				StringBuilder addressLine = new StringBuilder();

				// address
				addressLine.append((user.street != null && !user.street
						.isEmpty()) ? user.street : "");

				// city
				if (user.city != null && !user.city.isEmpty()) {
					// A separator is added only when something precedes it, so missing parts leave
					// no stray commas: empty street, city "Austin", state "TX", zip "73301" give
					// "Austin, TX, 73301".
					if (addressLine.length() > 0) {
						addressLine.append(", ");
					}
					addressLine.append(user.city);
				}

				// state
				if (user.state != null && !user.state.isEmpty()) {
					if (addressLine.length() > 0) {
						addressLine.append(", ");
					}
					addressLine.append(user.state);
				}

				// zip
				if (user.zip != null && !user.zip.isEmpty()) {
					if (addressLine.length() > 0) {
						addressLine.append(", ");
					}
					addressLine.append(user.zip);
				}

				// country
				if (user.countryCode != null && !user.countryCode.isEmpty()) {
					if (addressLine.length() > 0) {
						addressLine.append(", ");
					}
					addressLine.append(user.countryCode);
				}

				// Bind address of a user
				mAQuery.id(R.id.tvAddressLine)
						.text(TextUtils.getDifferentFontText(
								"Address: ", addressLine.toString()));

				String mPhoneNum = (user.phone != null && !user.phone.isEmpty()) ? user.phone
						: "";

				String mPhoneExt = (user.phoneExt != null && !user.phoneExt
						.isEmpty()) ? user.phoneExt : "";

				// Make it one for text formation if both are available then
				// both of them and if one of them then just that one
				mPhoneNum = mPhoneNum.trim();
				mPhoneExt = mPhoneExt.trim();
				// Both parts were trimmed first; e.g. phone "5551234" and extension "12" become
				// "5551234", "x", "12" joined by Util.SPACE, which is then passed through
				// getFormattedPhoneNumber.
				if (mPhoneExt.length() > 0) {
					mPhoneNum += Util.SPACE + "x" + Util.SPACE + mPhoneExt;
				}

				// make visibility gone if field is not available
				if (mPhoneNum.isEmpty()) {
					mPhoneNumTv.setVisibility(View.GONE);
				} else {
					mPhoneNumTv.setVisibility(View.VISIBLE);
					mPhoneNumTv
							.setText(TextUtils.getDifferentFontText(
									"Phone: ", ERXUtils
											.getFormattedPhoneNumber(
													getActivity(), mPhoneNum)));
				}

				// bind cell phone
				if (user.phoneCell == null || user.phoneCell.isEmpty()) {
					mCellPhoneTv.setVisibility(View.GONE);
				} else {
					// make cell phone visible
					mCellPhoneTv.setVisibility(View.VISIBLE);
					mCellPhoneTv
							.setText(TextUtils.getDifferentFontText(
									"Phone (Cell): ", ERXUtils
											.getFormattedPhoneNumber(
													getActivity(),
													user.phoneCell)));
				}

				// faxNumber
				if (user.fax == null || user.fax.isEmpty()) {
					mFaxNumberTv.setVisibility(View.GONE);
				} else {
					mFaxNumberTv.setVisibility(View.VISIBLE);
					mFaxNumberTv.setText(TextUtils.getDifferentFontText(
							"Fax: ", user.fax));
				}

				// DEA Number
				if (TextUtils.isTextValid(user.dea)) {
					mDEANumberTv.setVisibility(View.VISIBLE);
					mDEANumberTv.setText(TextUtils.getDifferentFontText(
							ERXUtils.DEA_COLON, user.dea));
				} else {
					mDEANumberTv.setVisibility(View.GONE);
				}

				// The electronic prescription section appears if any one of the three values is
				// valid; each of its rows is then shown only for a valid value.
				if (TextUtils.isAnyValidValues(user.epcsEnStatus, user.dea,
						user.provNadean)) {
					showView(mAQuery, R.id.ll_elec_pres_title);

					setTvText(R.id.tv_epcs_status, "Epcs Status: ",
							user.epcsEnStatus);
					// Rewrites the DEA row already set above, now through setTvText.
					setTvText(R.id.tvDEA, ERXUtils.DEA_COLON, user.dea);
					setTvText(R.id.tv_nadean, "NADEAN: ", user.provNadean);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the request and result codes, the target view id and the percentage
		// sizes; a finished image comes back through captureImage while this fragment is the
		// registered listener.
		ImageCaptureUtil.getInstance().handleImageAfterCapture(getActivity(),
				resultCode, requestCode, data, mAQuery,
				R.id.imgProvider, IMG_WIDTH, IMG_HEIGHT);
	}

	@Override
	public void captureImage(final File imgFile) {
		updatePatientProfileImage(imgFile);
	}

	/*************************
	 * first upload image to server and get attachmentId after that call the
	 * updateProfileImage API and set the image.
	 ********************************/
	private void updatePatientProfileImage(File imgFile) {
		// The upload request is sent as a map: token, user id as "pid", a fixed "image" file type
		// and the image File itself.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", AppData.getUserToken());
		map.put("pid", AppData.getUserId());
		map.put("file_type", "image");
		map.put("file", imgFile);

		// Its reply goes to updateImageCallback, again named by string.
		mUserService.updateProfileImage(map, new CallBack(this,
				"updateImageCallback"), true);
	}

	public void updateImageCallback(Object caller, Object model) {

		UploadPatientImageModel.getInstance().setList(
				(UploadPatientImageModel) model);
		// On success the progress dialog stays open: the temporary file is deleted and the second
		// request starts, and updateProfileImageCallBack dismisses the dialog later.
		if (("" + UploadPatientImageModel.getInstance().response.code)
				.equalsIgnoreCase("0")) {
			ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
			// The numeric attachment id is sent as text, made by concatenation with "".
			updateProfileImage(""
					+ UploadPatientImageModel.getInstance().response.data.attachment_id);
		} else {
			ServiceProgressDialog.dismissDialog();// dismiss progress dialog
			ToastUtil.getInstance().showToastMsg(
					getActivity(),
					"Error occur while updating profile image. Try again.");
			// re-enable the app lock
			DocToMeApplication.prefs.enableLockOutFromApp(false);
			LockScreen.enableLock(getActivity());
		}
	}

	private void updateProfileImage(String attachmentId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("file", attachmentId);
		map.put("token", AppData.getUserToken());
		// Sends the attachment id under "file"; the reply goes to updateProfileImageCallBack.
		mUserService.updateProfile(map, new CallBack(this,
				"updateProfileImageCallBack"), false);
	}

	public void updateProfileImageCallBack(Object caller, Object model) {
		GeneralModel.getInstance().setList((GeneralModel) model);

		if (("" + GeneralModel.getInstance().response.code)
				.equalsIgnoreCase("0")) {
			// On success the server's own message is shown, the image file is deleted and
			// MainActivity's static instance is asked to reload the user profile.
			ToastUtil.getInstance().showToastMsg(getActivity(),
					"" + GeneralModel.getInstance().response.message);
			ImageCaptureUtil.getInstance().deleteImageFile(getActivity());
			MainActivity.sMainInstance.loadUserProfileData(true);
		} else {
			ToastUtil
					.getInstance()
					.showToastMsg(getActivity(),
							"There is some error with updating profile please try again in a while");
		}
		// Reached after either outcome, so the dialog opened for the upload is always closed and
		// the lock restored here.
		ServiceProgressDialog.dismissDialog();
		// re-enable the app lock
		DocToMeApplication.prefs.enableLockOutFromApp(false);
		LockScreen.enableLock(getActivity());
	}

	/**
	 * Only ever makes a row visible: an invalid value leaves the view's earlier visibility and
	 * text as they were.
	 */
	private void setTvText(int textViewId, String left, String right) {
		if (TextUtils.isTextValid(right)) {
			mAQuery.id(textViewId)
					.visible()
					.text(TextUtils.getDifferentFontText(left, right));
		}
	}

}
