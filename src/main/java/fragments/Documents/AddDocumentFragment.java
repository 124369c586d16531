/*
 * Lets the user attach one or more documents to the selected patient and submit them in one
 * request. Each document is entered in a modal dialog, where a picked file or camera image is
 * uploaded first and the returned attachment id is kept in imageAttachmentId. Confirming the
 * dialog stores its fields in a Document held by the AddDocDataModel singleton, which also holds
 * the date, assignees and create-task flag. The list under the form is rebuilt from that singleton
 * after each dialog save. Save builds one JSON payload from the singleton, posts it, and closes
 * the screen on a valid response code.
 */
package fragments.Documents;

import activities.DocToMeApplication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Documents.models.AddDocDataModel;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.FeedOrders.OpenUrlFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

import interfaces.CaptureImageListener;

import java.io.File;
import java.util.ArrayList;

import models.AddDocModel;
import models.Document;
import models.ProvidersModel;
import models.UploadFileModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.FeedService;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ImageCaptureUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Camera captures come back through captureImage while this fragment is registered with
 * ImageCaptureUtil between onResume and onStop.
 */
public class AddDocumentFragment extends BaseFragment implements View.OnClickListener, CaptureImageListener {
	/**
	 * Bound to the currently open add-document dialog, separate from mAQuery for the fragment
	 * layout; upload and capture callbacks update views through it, so it points at the last
	 * dialog opened.
	 */
	private AQuery aQuery;
	/**
	 * The title, URL and description inputs are recreated each time the dialog opens, and
	 * saveAttachmentData sets them to null after storing a document.
	 */
	private EditText mAssignToET, mDocTitleEt, mUrlEt, mDateET, mDescriptionEt;
	private CheckBox mCreateTaskCb;
	private MaterialSpinner mCatSpinner;
	private DocumentCategoryModel.DocumentCategory mSelectedCategory;
	/**
	 * imageAttachmentId is null until an upload succeeds or an existing document is opened for
	 * editing; the cross button resets it to NONE.
	 */
	private String mNavDirection = NONE, mUploadFileName = NONE, imageAttachmentId;
	private File mTempImageFile;
	/**
	 * Set by captureImage and drawn as the preview the next time the dialog opens.
	 */
	private Bitmap mImageBitmap;

	/**
	 * The direction is stored under CCMUtils.DIRECTION_KEY and read back in onCreate; it decides
	 * whether a successful save also updates the provider-note form, and it is passed on when
	 * opening a document URL.
	 */
	public static AddDocumentFragment newInstance(String direction) {
		AddDocumentFragment fragment = new AddDocumentFragment();
		Bundle bundle = new Bundle();
		bundle.putString(CCMUtils.DIRECTION_KEY, direction);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectedPatient = AppData.getInstance().getSelectedPatient();
		// Without arguments mNavDirection keeps NONE.
		if (isValidArgs()) {
			mNavDirection = getArgStr(CCMUtils.DIRECTION_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_document, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mAQuery must exist before initViews, which looks up every form view through it.
		mAQuery = new AQuery(getAct(), view);
		initViews();
	}

	private void initViews() {
		mDateET = Util.getDisableFloatingInputNoFocus(mAQuery, "Date", R.id.etDate, true, null, true);
		setDateClick(mDateET, R.id.docDate, false, false);
		// If the ProvidersModel cache is not valid, providers are loaded first and the picker
		// opens from the load callback; otherwise it opens at once.
		View.OnClickListener listener = clicked -> {
			if (!ProvidersModel.getInstance().isValidData()) {
				ProviderUtil.getInstance().loadProviders(getAct(), true, AddDocumentFragment.this::shownProviderDialog);
			} else {
				shownProviderDialog();
			}
		};
		mAQuery.id(R.id.etAssignTo).clicked(listener);
		mAssignToET = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Provider", R.id.etAssignTo, false, false, null);
		mAssignToET.setOnClickListener(listener);
		mCreateTaskCb = getCheckBox(mAQuery, R.id.create_task_checkbox);
		mCreateTaskCb.setText(R.string.create_task);
		populateDataFromModel();
		mAQuery.id(R.id.btnCancel).clicked(this);
		mAQuery.id(R.id.btnSave).clicked(this);
	}

	private void populateDataFromModel() {
		// Values are read from the AddDocDataModel singleton rather than from arguments, so the
		// form shows whatever the singleton holds when this delayed task runs 300 ms later.
		mUiHandler.postDelayed(() -> {
			setAssignToText();
			mDateET.setText(AddDocDataModel.getInstance().date);
			// Visibility is set before the checked state; the checkbox is shown only when
			// isValidAssignTo holds.
			updateCreateTaskView();
			mCreateTaskCb.setChecked(AddDocDataModel.getInstance().createTask);
		}, 300);
	}

	private void updateCreateTaskView() {
		mCreateTaskCb.setVisibility(AddDocDataModel.getInstance().isValidAssignTo() ? View.VISIBLE : View.GONE);
	}

	private void shownProviderDialog() {
		// Opens nothing if the provider cache is still not valid when this runs, for example after
		// the load callback.
		if (ProvidersModel.getInstance().isValidData()) {
			showView(mAQuery, R.id.llBottomButtons);
			// On confirm the stored assignee list is cleared and refilled from the selection, so a
			// new choice replaces the old one instead of adding to it.
			SearchUtil.getInstance().loadSearchDialog(this, ProvidersModel.getInstance().getUserList(),
					"Assign To", getSelectedProviders(), false, true, selectedProvidersList -> {
						AddDocDataModel.getInstance().assignToList.clear();
						AddDocDataModel.getInstance().assignToList.addAll(ProviderUtil.getClonedProviderObj(selectedProvidersList));
						setKeyBoardListener();
						mAssignToET.setText("");
						setAssignToText();
						// The create-task checkbox depends on assignees, so its visibility is
						// recomputed after every change.
						updateCreateTaskView();
					});
		}
	}

	private ArrayList<?> getSelectedProviders() {
		return ProviderUtil.getClonedData(AddDocDataModel.getInstance().assignToList);
	}

	private void setAssignToText() {
		// Shows the assignees' name values joined into one string by ListUtil.
		mAssignToET.setText(ListUtil.getListByKeySeparator(AddDocDataModel.getInstance().assignToList, "name"));
	}

	@Override
	public void onStart() {
		super.onStart();
		// The title text set here is hidden again in onDestroyView.
		setTitleBarBelowText("Add Document");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideTitleBarBelowTv();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnCancel) {
			onCustomBackPress();
		} else if (id == R.id.btnSave) {
			saveDataIntoModel();
			performSaveDocsService();
		}
	}

	private void saveDataIntoModel() {
		// Only the date and the create-task flag are read from views here; assignees and documents
		// are already written to the model by their dialogs.
		AddDocDataModel.getInstance().date = TextUtils.getFieldText(mDateET);
		AddDocDataModel.getInstance().createTask = mCreateTaskCb.isChecked();
	}

	private void performSaveDocsService() {
		saveDataIntoModel();
		// At least one document is required; with an empty list no request is sent.
		if (!ListUtil.isValidList(AddDocDataModel.getInstance().documentsList)) {
			showToast("Please add attachment first.");
			return;
		}
		JSONObject mObject = new JSONObject();
		try {
			// The displayed date is converted with DateTimeUtil.getServerDate, and the same
			// converted value is repeated in every document entry.
			mObject.put("date", DateTimeUtil.getServerDate(AddDocDataModel.getInstance().date));
			mObject.put("pid", getPatPid());
			mObject.put("create_task", AddDocDataModel.getInstance().createTask);
			// With no assignees assign_uid is sent as NONE; otherwise it is the assignees' id
			// values joined by ListUtil.getListByKey, so two providers give a single string
			// holding both ids.
			String uId = NONE;
			if (ListUtil.isValidList(AddDocDataModel.getInstance().assignToList)) {
				uId = ListUtil.getListByKey(AddDocDataModel.getInstance().assignToList, "id");
			}
			mObject.put("assign_uid", uId);
			JSONArray documentArray = new JSONArray();
			// Each document becomes one JSON object in the documents array, in list order.
			for (Document document : AddDocDataModel.getInstance().documentsList) {
				if (!isTextValid(document.url) && !isTextValid(document.uuid)) {
					showToast("Please add attachment or url first.");
				}
				JSONObject jObj = new JSONObject();
				jObj.put("title", document.title);
				jObj.put("date", DateTimeUtil.getServerDate(AddDocDataModel.getInstance().date));
				jObj.put("category_id", document.catId);
				jObj.put("description", document.description);
				jObj.put("url", document.url);
				jObj.put("uuid", document.uuid);
				documentArray.put(jObj);
			}
			mObject.put("documents", documentArray);
		} catch (Exception e) {
			Logger.logException(e);
		}
		// The callback reads the shared AddDocModel response; its message is shown whatever the
		// outcome, and only a valid code closes the screen.
		DocumentsUtil.getInstance().performLinkPat(getAct(), mObject, () -> {
			showToast(AddDocModel.getInstance().response.message);
			// The numeric code is turned into a String by appending NONE before ServiceUtil
			// validates it.
			boolean success = ServiceUtil.isValidCode(AddDocModel.getInstance().response.code + NONE);
			if (success) {
				// When opened from the provider note, the returned data is handed to that form
				// before popping back.
				if (EncounterUtil.isFromProviderNote(mNavDirection)) {
					EncOpenFormNew.getInstance().updateEditForm(AddDocModel.getInstance().response.data);
				}
				popupBack();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inherited items are cleared so only the add_doc_menu actions appear.
		menu.clear();
		inflater.inflate(R.menu.add_doc_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_add) {
			// Passing null opens the dialog in add mode; the list's edit icon passes the existing
			// Document instead.
			showAddDocumentDialog(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a fresh dialog on each call and rebinds aQuery to it, so upload progress and the
	 * attachment preview go to this dialog. With itemData set, the fields are prefilled and the
	 * existing uuid is kept as imageAttachmentId, so confirming without a new upload keeps the old
	 * attachment.
	 */
	private void showAddDocumentDialog(Document itemData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		View view = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.add_attachment_rv_item, null, false);
		builder.setView(view);
		aQuery = new AQuery(getAct(), view);
		Dialog dialog = builder.create();
		aQuery.id(R.id.tvDialogTitle).text("Add Document");
		aQuery.id(R.id.tvAttachImage).clicked(v -> ImageUtil.showAttachmentDialog(getAct(), true, false, false));
		// Removing the attachment resets the file, id and name, so the Ok check then needs a URL
		// or a new upload.
		aQuery.id(R.id.crossImgV).clicked(view1 -> {
			mTempImageFile = null;
			imageAttachmentId = NONE;
			mUploadFileName = NONE;
			aQuery.id(R.id.crossImgV).invisible();
			aQuery.id(R.id.tvAttachImage).visible();
			aQuery.id(R.id.rlAttachedImage).gone();
		});
		mDocTitleEt = Util.getFloatingLabelInputNoFocus(aQuery, "Title", R.id.edt_doc_title, 0, true);
		mDescriptionEt = Util.getCommentLayoutWithFixedLengthNoFocus(aQuery, "Description", R.id.edt_doc_desc, 1000, false);
		mUrlEt = Util.getUrlFloatingInputNoFocus(aQuery, "URL", R.id.et_url, 0, false);
		mCatSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Category", R.id.spinner_categories, true, null);
		if (itemData != null) {
			mDocTitleEt.setText(itemData.title);
			mDescriptionEt.setText(itemData.description);
			mUrlEt.setText(itemData.url);
			// The category is looked up by id in the cached category list; setCateSp later selects
			// it in the spinner.
			mSelectedCategory = DocumentCategoryModel.getInstance().getCategory(itemData.catId);
			imageAttachmentId = itemData.uuid;
			aQuery.id(R.id.tvAttachImage).gone();
			aQuery.id(R.id.rlAttachedImage).visible();
			aQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(itemData.fileTitle));
			aQuery.id(R.id.attachmentNameTv).text(itemData.fileTitle);
			aQuery.id(R.id.crossImgV).visible();
		}
		// Categories are fetched only when the cache is not valid; either way setSpinnerAdapter
		// fills the spinner.
		if (DocumentCategoryModel.getInstance().isValidData()) {
			setSpinnerAdapter();
		} else {
			loadCategoryData();
		}
		aQuery.id(R.id.btnCancel).clicked(view2 -> {
			KeyBoardUtil.hideKeyboardView(view);
			dialog.dismiss();
		});
		// Checks run in order title, category, URL-or-attachment, URL format, and the first
		// failure shows a toast and keeps the dialog open; for example an uploaded file with the
		// URL "not a url" fails only the last check.
		aQuery.id(R.id.btnSave).text("Ok").clicked(view2 -> {
			if (!TextUtils.isValidEtString(mDocTitleEt)) {
				showToast("Please enter title.");
				return;
			}
			if (mSelectedCategory == null) {
				showToast("Please select Category.");
				return;
			}
			String fieldText = TextUtils.getFieldText(mUrlEt);
			// A blank URL is accepted when an attachment id exists; the format check applies only
			// to a non-empty URL.
			if (!isTextValid(fieldText) && !isTextValid(imageAttachmentId)) {
				showToast("Please add url or attachment first.");
				return;
			}
			if (isTextValid(fieldText) && !Patterns.WEB_URL.matcher(fieldText).matches()) {
				showToast("Please add valid url.");
				return;
			}
			KeyBoardUtil.hideKeyboardView(view);
			// saveAttachmentData runs before notifyContactsAdapter so the rebuilt list contains
			// the new or edited entry.
			saveAttachmentData(itemData);
			dialog.dismiss();
			notifyContactsAdapter();
		});
		// A bitmap from an earlier camera capture is scaled to the preview size and drawn 450 ms
		// after the dialog is built.
		if (mImageBitmap != null) {
			mUiHandler.postDelayed(() -> aQuery.id(R.id.extImgV)
					.image(Bitmap.createScaledBitmap(mImageBitmap, mViewScaler.getPixelsFromPercentageOfWidth(Util.D_IMG_WIDTH), mViewScaler.getPixelsFromPercentageOfHeight(Util.D_IMG_HEIGHT), false)), 450);
		}
		// The dialog closes only through Cancel or a valid Ok.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		DialogUtil.show(dialog, getAct());
	}

	/**
	 * Creates a new adapter over documentsList on every call; when the list is empty only the
	 * empty-view text changes.
	 */
	private void notifyContactsAdapter() {
		RecyclerView recyclerViewWithEmptyView = RecyclerViewUtil.getRecyclerViewWithEmptyView(mAQuery);
		if (ListUtil.isValidList(AddDocDataModel.getInstance().documentsList)) {
			RecyclerViewAdapter<Document> recyclerViewAdapter = new RecyclerViewAdapter<Document>(AddDocDataModel.getInstance().documentsList) {
				@Override
				public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
					View inflatedLayout = ListItemUtil.getInflatedLayout(getAct(), R.layout.add_document_layout, parent);
					return new AttachmentView(inflatedLayout);
				}

				@Override
				public void onBindData(RecyclerView.ViewHolder holder, final Document itemData) {
					AttachmentView attachmentView = (AttachmentView) holder;
					attachmentView.fileNameTv.setText(itemData.fileTitle);
					attachmentView.extImgV.setImageResource(ImageUtil.getImgResource(itemData.fileTitle));
					attachmentView.titleTv.setText(itemData.title);
					attachmentView.catTv.setText(itemData.catTitle);
					// Description and URL rows are hidden first because row holders are reused;
					// each is shown again only when its text is valid.
					goneViews(attachmentView.descLayout, attachmentView.urlLayout);
					if (isTextValid(itemData.description)) {
						showViews(attachmentView.descLayout);
						attachmentView.descriptionTv.setText(itemData.description);
					}
					if (isTextValid(itemData.url)) {
						showViews(attachmentView.urlLayout);
						// The URL returned by DocumentsUtil.setHttp is both displayed and opened
						// in OpenUrlFragment on tap.
						String httpUrl = DocumentsUtil.setHttp(itemData.url);
						attachmentView.urlTv.setText(Util.getLinkStyleText(httpUrl));
						attachmentView.urlTv.setOnClickListener(view1 -> pushScreen(OpenUrlFragment.newInstance(mNavDirection, httpUrl, false, false)));
					}
					attachmentView.editImgV.setOnClickListener(view1 -> {
						// forEdit makes saveAttachmentData update this entry in place instead of
						// appending it again.
						itemData.forEdit = true;
						showAddDocumentDialog(itemData);
					});
					// After confirmation the entry is removed from the singleton list and this
					// adapter is notified, without rebuilding it.
					attachmentView.crossImgV.setOnClickListener(view1 -> DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to delete this attachment", accept -> {
						if (DialogUtil.isAccept(accept)) {
							AddDocDataModel.getInstance().documentsList.remove(itemData);
							notifyDataSetChanged();
						}
					}));
				}
			};
			recyclerViewWithEmptyView.setAdapter(recyclerViewAdapter);
			RecyclerViewUtil.setRecyclerSetting(getAct(), recyclerViewWithEmptyView);
			Util.setListViewEmptyViewText(mAQuery, "");
		} else {
			Util.setListViewEmptyViewText(mAQuery, "No attachments are exist");
		}
	}

	/**
	 * Writes the dialog fields into the given Document, or into a new one when it is null; only
	 * new documents are appended, since an edited one is already in the list. Afterwards forEdit
	 * is reset, and the dialog inputs and selected category are cleared, so the next dialog opens
	 * without a preselected category.
	 */
	private void saveAttachmentData(Document document) {
		if (document == null) {
			document = new Document();
			document.forEdit = false;
		}
		document.isChecked = true;
		document.catTitle = mSelectedCategory.name;
		document.catId = mSelectedCategory.id;
		document.description = TextUtils.getFieldText(mDescriptionEt);
		document.title = TextUtils.getFieldText(mDocTitleEt);
		String httpUrl = DocumentsUtil.setHttp(TextUtils.getFieldText(mUrlEt));
		document.url = NONE + httpUrl;
		document.uuid = imageAttachmentId;
		document.fileTitle = mUploadFileName;
		if (!document.forEdit) {
			AddDocDataModel.getInstance().documentsList.add(document);
		}
		document.forEdit = false;
		mDescriptionEt = null;
		mSelectedCategory = null;
		mDocTitleEt = null;
		mUrlEt = null;
	}

	/**
	 * Runs again as the callback when categories finish loading; picking an item stores it in
	 * mSelectedCategory, and setCateSp reselects an edited document's category.
	 */
	private void setSpinnerAdapter() {
		if (DocumentCategoryModel.getInstance().isValidData()) {
			SpinnerUtil.setSpinnerAdapter(getAct(), mCatSpinner, SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data),
					item -> mSelectedCategory = (DocumentCategoryModel.DocumentCategory) item.dataItem);
		}
		setCateSp();
	}

	private void setCateSp() {
		if (mSelectedCategory != null) {
			// The spinner entry is matched by the category's toString value.
			SpinnerUtil.setSpinnerDefaultData(mCatSpinner, mSelectedCategory.toString());
		}
	}

	private void loadCategoryData() {
		DocumentsUtil.getInstance().loadCategories(getAct(), true, this::setSpinnerAdapter);
	}

	@Override
	public void showHideKeyboard(boolean isShown) {
		// Keyboard visibility changes toggle the bottom button bar through handleKeyboard.
		handleKeyboard(isShown, R.id.llBottomButtons);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set on resume and removed in onStop, so the ImageCaptureUtil singleton
		// holds no reference to this fragment once it is stopped.
		ImageCaptureUtil.getInstance().setCaptureImageListener(this);
	}

	@Override
	public void onStop() {
		ImageCaptureUtil.getInstance().setCaptureImageListener(null);
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the file picker; anything else is handled as a camera capture
		if (requestCode == 0) {
			if (data != null) {
				// If the picker returns an empty path or name, nothing is uploaded. Any file
				// accepted by ImageUtil.isImageExt is sent with type image; other files use their
				// extension from TextUtils.getExtension.
				String filePath = ImageUtil.getPickerFilePath(data);
				String fileName = ImageUtil.getPickerFileName(data);
				if (!fileName.isEmpty() && !filePath.isEmpty()) {
					String type = TextUtils.getExtension(fileName);
					if (ImageUtil.isImageExt(fileName)) {
						type = "image";
					}
					uploadImageWithProgress(type, new File(filePath + fileName));
				}
			}
		} else {
			// Other request codes are handed to ImageCaptureUtil along with the dialog's aQuery.
			ImageCaptureUtil.getInstance().handleImageAfterCapture(getAct(), resultCode, requestCode, data, aQuery, -1, Util.IMG_WIDTH, Util.IMG_HEIGHT);
		}
		// Runs for every result, whichever branch handled it.
		DocToMeApplication.prefs.enableLockOutFromApp(false);
	}

	@Override
	public void captureImage(File tempImgFile) {
		mTempImageFile = tempImgFile;
		mImageBitmap = ImageCaptureUtil.getInstance().getBitmapFromFile(tempImgFile);
		uploadImageWithProgress("image", mTempImageFile);
	}

	/**
	 * Shows the file in the open dialog and disables Ok; onCompleteImageUploading re-enables it
	 * only after a successful upload callback.
	 */
	private void uploadImageWithProgress(String type, File imageFile) {
		aQuery.id(R.id.tvAttachImage).gone();
		aQuery.id(R.id.rlAttachedImage).visible();
		aQuery.id(R.id.extImgV).image(ImageUtil.getImgResource(imageFile.getName()));
		aQuery.id(R.id.attachmentNameTv).text(imageFile.getName());
		mUploadFileName = imageFile.getName();
		aQuery.id(R.id.btnSave).enabled(false);
		LinearLayout linearLayout = (LinearLayout) aQuery.id(R.id.attachmentLayout).getView();
		ProgressBar progressBar = linearLayout.findViewById(R.id.connectProgressBar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setVisibility(View.VISIBLE);
		aQuery.id(R.id.imageProgressBar).visible();
		// CallBack is given this fragment and the method name uploadImageFileCallBack, so renaming
		// that method means changing this string too.
		new FeedService(getAct()).uploadConsentDocument(type, imageFile, new CallBack(this, "uploadImageFileCallBack"), progressBar, (progress, total) -> {
		});
	}

	/**
	 * On a valid code the returned attachment id becomes imageAttachmentId, which both the Ok
	 * check and saveAttachmentData use, and the temporary capture file is deleted.
	 */
	public void uploadImageFileCallBack(Object caller, Object model) {
		UploadFileModel.getInstance().setList((UploadFileModel) model);
		boolean success = ServiceUtil.isValidCode(UploadFileModel.getInstance().response.code);
		if (success) {
			imageAttachmentId = UploadFileModel.getInstance().response.data.attachmentId;
			ImageCaptureUtil.getInstance().deleteImageFile(getAct());
			onCompleteImageUploading();
		} else {
			showToast(ServiceUtil.getServiceMsg(UploadFileModel.getInstance().response.message));
		}
	}

	private void onCompleteImageUploading() {
		if (aQuery != null) {
			aQuery.id(R.id.crossImgV).visible();
			aQuery.id(R.id.btnSave).enabled(true);
		}
	}

	/**
	 * Holds the views of one list row; the title, category, URL and description rows share a label
	 * layout, so each left label is set once here and the right label holds the value.
	 */
	private static class AttachmentView extends RecyclerView.ViewHolder {
		public TextView fileNameTv, titleTv, catTv, urlTv, descriptionTv;
		public ImageView extImgV, crossImgV, editImgV;
		public LinearLayout descLayout, urlLayout;

		public AttachmentView(View itemView) {
			super(itemView);
			fileNameTv = ListItemUtil.getTV(itemView, R.id.attachmentNameTv);
			extImgV = ListItemUtil.getImgV(itemView, R.id.extImgV);
			crossImgV = ListItemUtil.getImgV(itemView, R.id.crossImgV);
			editImgV = ListItemUtil.getImgV(itemView, R.id.editImgV);
			LinearLayout titleView = ListItemUtil.getLinearLayout(itemView, R.id.attachmentTitle);
			titleTv = ListItemUtil.getTV(titleView, R.id.rightLabelTV);
			ListItemUtil.getTV(titleView, R.id.leftLabelTV).setText("Title");
			LinearLayout categoryLayout = ListItemUtil.getLinearLayout(itemView, R.id.attachmentCat);
			catTv = ListItemUtil.getTV(categoryLayout, R.id.rightLabelTV);
			ListItemUtil.getTV(categoryLayout, R.id.leftLabelTV).setText("Category");
			urlLayout = ListItemUtil.getLinearLayout(itemView, R.id.attachmentUrl);
			ListItemUtil.getTV(urlLayout, R.id.leftLabelTV).setText("URL");
			urlTv = ListItemUtil.getTV(urlLayout, R.id.rightLabelTV);
			descLayout = ListItemUtil.getLinearLayout(itemView, R.id.attachmentDesc);
			ListItemUtil.getTV(descLayout, R.id.leftLabelTV).setText("Description");
			descriptionTv = ListItemUtil.getTV(descLayout, R.id.rightLabelTV);
		}
	}
}
