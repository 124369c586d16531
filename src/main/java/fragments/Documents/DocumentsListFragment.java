/*
 * Lists one patient's documents in a RecyclerView and changes what a row tap, its checkboxes and
 * the bottom buttons do according to the navigation direction given to newInstance. The arguments
 * are read in onCreate. onViewCreated draws any list already held in the DocumentsListModel
 * singleton and then calls getDocumentsAPI. getDocumentsCallBack stores the reply in that
 * singleton and rebuilds the adapter. Selection state lives in each Document's isChecked flag on
 * the shared list; in provider-note mode it is mirrored into EncOpenFormNew, and in share-data
 * mode it is copied out when Done is pressed. Category and sort choices from the sort dialog are
 * kept in fields and sent with every fetch.
 */
package fragments.Documents;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.HistoryUtil;
import fragments.BaseFragment;
import fragments.CCM.shareData.fragments.ShDataSelectionFragmentNEW;
import fragments.CCM.sharedData.ShareDataFragment;
import fragments.Documents.models.AddDocDataModel;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.fragments.ZalteRoPdfFragment;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.setting.models.DocumentCategoryModel;
import fragments.Inbox.FileAttachmentModel;
import fragments.RemoteMonitoring.util.RPMUtil;
import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemChangeListener;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.ArrayList;

import models.Document;
import models.DocumentsListModel;
import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.DocumentsService;

import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.ImageUtil;
import util.utilities.LayoutUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class DocumentsListFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Argument keys and direction values. Each direction value is compared with mNavDirection to
     * decide which bottom buttons appear and what a row tap does.
     */
    public static       String                             BUNDLE_DOC_TYPE    = "DOC_TYPE";
    public static       String                             DOCUMENT_LISTING_RADIOLOGY   = "DOCUMENT_LISTING_RADIOLOGY";
    public static       String                             NAV_SEND_FAX       = "NAV_SEND_FAX";
    public static       String                             NAV_FAX_PDF        = "NAV_FAX_PDF";
    public static       String                             NAV_SHARE_DATA     = "NAV_SHARE_DATA";
    /**
     * Notified only in the radiology direction, after the screen has popped back, with the
     * document that was tapped.
     */
    private        interfaces.DocumentSelectedListener<Document> mDocumentSelectedListener;
    private        SwipeRefreshLayout                            mSwipeRefreshLayout;
    private        CheckBox                                      mAllCheckBox;
    private        DocumentsListAdapter                          mDocumentAdapter;
    private        DocumentsUtil.DocumentsType                   mDocumentsType;
    private        String                                        mNavDirection      = "";
    private        DocumentCategoryModel.DocumentCategory        mSelectedCategory;
    private        MaterialSpinner                               mCatSpinner;
    /**
     * Filter and order sent with each fetch. Both are changed only by the sort dialog's Search
     * button or the reset menu action. "desc" goes with the Newest radio button and "asc" with
     * Oldest.
     */
    private        String                                        mCat               = NONE;
    private        String                                        mSort              = "desc";
    private        RecyclerView                                  mDocumentRv;
    private static final String                                  DELETED_DOC_ERROR_MSG = "Unable to perform action on deleted document.";
    private static final String                                  DOC_ALREADY_ADDED_MSG = "Document already added.";
    private     DocumentsService documentService;

    /**
     * Packs the document type, the patient and the direction into the argument bundle under the
     * keys that onCreate reads back. The patient goes in with putSerializable, so it travels as a
     * Serializable.
     */
    public static DocumentsListFragment newInstance(DocumentsUtil.DocumentsType mDocumentsType, Patient selectedPatient, String navDirection)
    {
        DocumentsListFragment documentsListFragment = new DocumentsListFragment();

        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DOC_TYPE,  mDocumentsType);
        args.putSerializable("patientPassingKey",  selectedPatient);
        args.putString("direction_key",  navDirection);

        documentsListFragment.setArguments(args);
        return documentsListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The service is created before the arguments are read, so it exists even when no
        // arguments were supplied.
        documentService = new DocumentsService(getActivity());
        if(getArguments()!=null)
        {
            mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
            mDocumentsType  = (DocumentsUtil.DocumentsType) getArguments().getSerializable(BUNDLE_DOC_TYPE);
            mNavDirection   = getArguments().getString("direction_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_documentslist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Util.setNavigationMode(getAct(), 5);
        // A retained instance keeps fields such as mCat, mSort and mSelectedCategory across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mAQuery = new AQuery(getAct(), view);

        // The floating button is hidden here. Only the provider-note branch below shows it again.
        mDocumentRv = RecyclerViewUtil.getRVHeightMatchFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        mAllCheckBox     = getCheckBox(mAQuery, R.id.suggested_select_all_checkbox);
        // A list from an earlier load is drawn at once. The flag passed to the fetch is true only
        // when there was nothing to show.
        boolean needClear = true;
        if (DocumentsListModel.getInstance().isValidData())
        {
            setDocumentsAdapter();
            needClear = false;
        }


        getDocumentsAPI(needClear);

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.documentSwipeView);
        // Pull-to-refresh fetches again with the flag false, so the visible list is not cleared
        // first.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> getDocumentsAPI(false));
        RefreshLayoutUtil.setRefreshScrollListener(mDocumentRv, mSwipeRefreshLayout);

        //For bottom btns(Done, cancel).
        mAQuery.id(R.id.llBottomButtons).gone();

        // Share-data mode shows Done and Cancel, and both are handled by onClick.
        if (isEqualStr(mNavDirection, NAV_SHARE_DATA))
        {
            mAQuery.id(R.id.llBottomButtons).visible();
            mAQuery.id(R.id.btnSave).text("Done").clicked(DocumentsListFragment.this);
            mAQuery.id(R.id.btnCancel).clicked(DocumentsListFragment.this);
        }


        //ProviderNote.
        if (fromProNote())
        {
            DocumentsUtil.getInstance().loadCategories(getAct(), false, null);
            mAQuery.id(R.id.addFloatingBtn).visible().clicked((v) -> {
                //If data is there then clear.
                AddDocDataModel.getInstance().onClearData();
                pushScreen(AddDocumentFragment.newInstance(mNavDirection));
            });

            showView(mAQuery, R.id.llBottomButtons, R.id.select_all_checkbox);
            mAQuery.id(R.id.btnCancel).clicked(DocumentsListFragment.this);
            mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange()).text("Accept").clicked(DocumentsListFragment.this);

            // Select-all sets every document's flag to the box state. Ids are gathered only when
            // checking. For example, with three documents, checking passes all three ids with
            // true, while unchecking passes an empty list with false. The Accept button and the
            // rows are then refreshed.
            mAllCheckBox.setOnClickListener(v -> {
                boolean isChecked = mAllCheckBox.isChecked();
                if (DocumentsListModel.getInstance().isValidData())
                {
                    ArrayList<String> ids = new ArrayList<>();
                    for (Document item : DocumentsListModel.getInstance().response.data)
                    {
                        item.isChecked = isChecked;
                        if (item.isChecked)
                            ids.add(item.id);
                    }
                    EncOpenFormNew.getInstance().updateAllIds(ListUtil.getStrFromArray(ids), isChecked);
                    updateAcceptBtn();
                    notifyAdapters();
                }
            });

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first leaves only this screen's doc_menu items in the toolbar.
        menu.clear();

        inflater.inflate(R.menu.doc_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Sort opens the dialog. Reset puts category, sort and the chosen category back to their
        // defaults and refetches with clearing.
        if (item.getItemId() == R.id.ic_action_sort_doc)
        {

            showSortingDialog();
            return true;
        } else if (item.getItemId() == R.id.ic_action_reset_doc)
        {
            /**
             *  clear search dialog
             */
            mCat = NONE;
            mSort = "desc";
            mSelectedCategory = null;
            getDocumentsAPI(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * method used to setting the adapter for the spinner
     */
    private void setSpinnerAdapter()
    {
        // Choosing a spinner item only sets mSelectedCategory. mCat is taken from it later, when
        // Search is pressed, so a choice made before cancelling the dialog stays selected the next
        // time it opens.
        if (DocumentCategoryModel.getInstance().isValidData())
        {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCatSpinner, SpinnerUtil.getSpinnerData(DocumentCategoryModel.getInstance().response.data),
                    (item) -> mSelectedCategory = (DocumentCategoryModel.DocumentCategory) item.dataItem);
        }

        //For pre-selection of categories in spinner.
        setCateSp();
    }



    /**
     * Preselects the spinner by the category's toString text. Nothing happens when no category has
     * been chosen.
     */
    private void setCateSp()
    {
        if (mSelectedCategory != null)
        {
            SpinnerUtil.setSpinnerDefaultData(mCatSpinner, mSelectedCategory.toString());
        }
    }


    /**
     * Loads categories with the true flag and fills the spinner once they arrive through the
     * setSpinnerAdapter callback.
     */
    private void loadCategoryData()
    {
        DocumentsUtil.getInstance().loadCategories(getAct(), true, this::setSpinnerAdapter);
    }

    /**
     * Method to show dialog for sorting
     */
    private void showSortingDialog()
    {
        // Builds the sort dialog from the current mSort and mSelectedCategory. Nothing is applied
        // until Search is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());

        View dialogLayout = LayoutUtil.getLayoutInflater(getAct()).inflate(R.layout.sort_document_dialog_layout, null, false);

        builder.setView(dialogLayout);
        AQuery aQuery = new AQuery(getAct(), dialogLayout);

        Dialog dialog = builder.create();

        aQuery.id(R.id.tvDialogTitle).text("Sort By");

        // The spinner is kept in a field so the asynchronous category load can fill the spinner of
        // the dialog that is open.
        mCatSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), dialogLayout, "Category", R.id.spinner_categories, false, null);
        if (DocumentCategoryModel.getInstance().isValidData()) setSpinnerAdapter();
        else loadCategoryData();
        aQuery.id(R.id.btnCancel).clicked((v) -> {
            KeyBoardUtil.hideKeyboardView(dialogLayout);
            dialog.dismiss();
        });


        // Preselects the radio button that matches the current order. Any other value leaves both
        // buttons unset.
        if (isEqualStr(mSort, "desc"))
            ((RadioButton) aQuery.id(R.id.newest_radio_btn).getView())
                    .setChecked(true);
        else if (isEqualStr(mSort, "asc"))
            ((RadioButton) aQuery.id(R.id.oldest_radio_btn).getView())
                    .setChecked(true);

        // mCat is overwritten only when a category has been chosen, so a Search with no category
        // keeps the previous filter. The order becomes "desc" when Newest is checked and "asc"
        // otherwise.
        aQuery.id(R.id.btnSave).text("Search").clicked(v -> {
            if (mSelectedCategory != null) mCat = mSelectedCategory.id;
            mSort = ((RadioButton) aQuery.id(R.id.newest_radio_btn).getView()).isChecked() ? "desc" : "asc";
            getDocumentsAPI(true);
            dialog.dismiss();
        });

        // The dialog cannot be dismissed by back or an outside touch, so only Cancel or Search
        // closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        DialogUtil.show(dialog, getAct());
    }

    //checks if this screen is opened from provider note.
    private boolean fromProNote()
    {
        return EncounterUtil.isFromProviderNote(mNavDirection);
    }


    /**
     * method use to get list of patient documents
     */
    public void getDocumentsAPI(boolean needClear)
    {
        // Clears the empty-list text before loading, so an old "no documents" message does not
        // show during the fetch.
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // With no patient or no valid pid, no request is made.
        if (mSelectedPatient != null && isTextValid(mSelectedPatient.pid))
        {
            // The status comes from the document type. The ASSIGN_TO_ME type is sent as the
            // literal "assign_to_me".
            String status = DocumentsUtil.getInstance().getStatus(mDocumentsType);
            if (TextUtils.isValidValues(status) && status.equalsIgnoreCase(DocumentsUtil.ASSIGN_TO_ME))
            {
                status = "assign_to_me";
            }
            // The reply handler is named here by the string "getDocumentsCallBack", so that string
            // and the public method's name must be kept in step.
            documentService.getDocuments(getPatPid(), status, mCat, mSort, new CallBack(this, "getDocumentsCallBack"), needClear);
        }
    }

    /**
     * Method call after getting response from service
     *
     * @param object
     */
    public void getDocumentsCallBack(Object caller, Object object)
    {
        // Stores the reply in the singleton first, because setDocumentsAdapter and the selection
        // helpers all read from it. Concatenating the code with "" lets the comparison with "0"
        // work for any code type. The refresh indicator is stopped on both success and failure.
        DocumentsListModel.getInstance().setList((DocumentsListModel) object);
        if (("" + DocumentsListModel.getInstance().response.code).equalsIgnoreCase("0") && DocumentsListModel.getInstance().isValidData())
        {
            setDocumentsAdapter();
        } else
        {
            // Removing the adapter clears rows left over from an earlier list before the empty
            // message is shown.
            mDocumentRv.setAdapter(null);
            Util.setListViewEmptyViewText(mAQuery, "No documents found for this patient.");
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    /**
     * Method used to fill the data into the adapter
     */
    private void setDocumentsAdapter()
    {
        // In share-data mode, documents already in ShareDataFragment's attachment list are
        // pre-checked. The inner loop stops at the first matching id.
        if(mNavDirection.equalsIgnoreCase(NAV_SHARE_DATA) && ListUtil.isValidList(ShareDataFragment.mAttachmentList))
        {
            for(Document document:DocumentsListModel.getInstance().response.data)
            {
                for (FileAttachmentModel docModel : ShareDataFragment.mAttachmentList)
                {
                    if(isEqualStr(docModel.id,  document.id))
                    {
                        document.isChecked = true;
                        break;
                    }
                }
            }
        }

        // In provider-note mode, each document whose id occurs within the string from getNewIds is
        // pre-checked, so earlier picks survive a refetch.
        if(fromProNote())
        {
            String newIds = EncOpenFormNew.getInstance().getNewIds();
            if(isTextValid(newIds))
            {

                for (Document item : DocumentsListModel.getInstance().response.data)
                    if (newIds.contains(item.id))
                        item.isChecked = true;

            }
        }

        // The adapter gets the singleton's own list, so flags it flips are seen by getSelectedIds,
        // isAllItemsChecked and the select-all handler.
        mDocumentAdapter = new DocumentsListAdapter(getAct(), DocumentsListModel.getInstance().response.data);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mDocumentRv);
        mDocumentRv.setAdapter(mDocumentAdapter);
        // Only the provider-note checkbox in a row fires this listener.
        mDocumentAdapter.setOnMedCheckedListener((id, isChecked) -> {
            updateBottomBtn(id, isChecked);
        });
        mDocumentAdapter.notifyDataSetChanged();

    }


    /**
     * Records one row's change in EncOpenFormNew, brings the select-all box into line with it, and
     * then re-enables or disables Accept.
     */
    private void updateBottomBtn(String id, boolean isChecked)
    {
        EncOpenFormNew.getInstance().setNewId(id, isChecked);
        mAllCheckBox.setChecked(getAllChecked(isChecked));

        updateAcceptBtn();
    }



    /**
     * Example: with four documents all checked and the box on, unchecking one returns false
     * without scanning. Checking the last unchecked one of four falls through to the scan, which
     * returns true.
     */
    private boolean getAllChecked(boolean isChecked)
    {
        if (mAllCheckBox.isChecked()) // If all checked is checked and Selected item state might change.
        {
            if (!isChecked) // Selected item is unchecked
                return false;
        }

        return isAllItemsChecked();
    }



    /**
     * An invalid or missing list counts as not all checked, so the select-all box ends up off.
     */
    private boolean isAllItemsChecked()
    {
        if (DocumentsListModel.getInstance().isValidData())
        {
            for (Document item : DocumentsListModel.getInstance().response.data)
                if (!item.isChecked)
                    return false;

            return true;
        }

        return false;
    }




    /**
     * Accept follows EncOpenFormNew's change flag, which is set through setNewId and updateAllIds.
     */
    private void updateAcceptBtn()
    {
        mAQuery.id(R.id.btnSave).enabled(EncOpenFormNew.getInstance().isChange());
    }



    private void notifyAdapters()
    {
        // Posted to the UI handler. The null check is needed because the adapter exists only after
        // the first valid list has been shown.
        mUiHandler.post(() -> {
            if (mDocumentAdapter != null)
                mDocumentAdapter.notifyDataSetChanged();
        });
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // The "Documents" subtitle is skipped when the screen is opened from remote monitoring.
        if (!RPMUtil.isFromRpm(mNavDirection))
            setTitleBarBelowText("Documents");
    }

    @Override
    public void onDestroyView()
    {
        // Hides the subtitle set in onStart before the view goes away.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }






    /**
     * This adapter used to fill the data into the list
     * It also used to handle the action on the list view
     */
    private class DocumentsListAdapter extends RecyclerView.Adapter<DocumentsListAdapter.ChildViewHolder>
    {
        Context                       mContext;
        LayoutInflater                mLayoutInflater;
        /**
         * The same list the singleton holds, so rows and selection helpers share each Document's
         * isChecked flag.
         */
        private ArrayList<Document> mData;
        private OnItemChangeListener mOnItemChangeListener;

        void setOnMedCheckedListener(OnItemChangeListener listener)
        {
            mOnItemChangeListener = listener;
        }

        public DocumentsListAdapter(Context context, ArrayList<Document> data)
        {
            this.mContext = context;
            this.mLayoutInflater = LayoutUtil.getLayoutInflater(context);
            this.mData = data;
        }

        @Override
        public int getItemCount()
        {
            return mData.size();
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutUtil.getLayoutInflater(mContext).inflate(R.layout.document_list_item, parent, false);
            return new ChildViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ChildViewHolder holder, int position)
        {
            // Views are recycled, so both checkboxes, the title color and the comments view are
            // reset on every bind before they are shown again for this row.
            final Document document = mData.get(position);
            goneViews(holder.cbDocumentCheck, holder.noteCheckbox);
            if (TextUtils.isValidDir(mNavDirection, NAV_SHARE_DATA))
            {
                holder.cbDocumentCheck.setVisibility(View.VISIBLE);
                holder.cbDocumentCheck.setChecked(document.isChecked);
                // The share-data checkbox only flips the document's flag and calls no listener.
                // The flag is read later, when Done is pressed.
                holder.cbDocumentCheck.setOnClickListener(v -> document.isChecked = !document.isChecked);
            }
            holder.tvDocumentTitle.setTextColor(getColor(R.color.disabled_color));
            // Titles are grey unless the document's active value is "1".
            if (TextUtils.isValidValues(document.active) && document.active.equalsIgnoreCase("1"))
                holder.tvDocumentTitle.setTextColor(getColor(R.color.list_item_heading_color));
            if (isTextValid(document.title))
            {
                // When a size is present it must be a decimal long string, which is parsed and
                // formatted by Logger.getFileSize and appended in parentheses.
                String title = document.title + ((isTextValid(document.fileSize)) ? "(" + Logger.getFileSize(Long.parseLong(document.fileSize)) + ")" : NONE);
                holder.tvDocumentTitle.setText(title);
            }
            holder.catTextView.setText(document.catTitle);
            if (isTextValid(document.date))
            {
                // With a user, the line reads "Added by " plus the user, then " on " and the date.
                // Without a user, only the date is shown.
                String dateTxt = (isTextValid(document.addedByUser) ? "Added by " + document.addedByUser + " on " : NONE) + document.date;
                holder.tvDocumentDate.setText(dateTxt);
            }
            // In provider-note mode the note checkbox replaces the type icon and reports every
            // change through the listener. Otherwise the icon is chosen from the MIME type.
            if(fromProNote())
            {
                showViews(holder.noteCheckbox);
                holder.noteCheckbox.setChecked(document.isChecked);
                holder.noteCheckbox.setOnClickListener(v -> {
                    document.isChecked = holder.noteCheckbox.isChecked();
                    if (mOnItemChangeListener != null) mOnItemChangeListener.onItemChecked(document.id, document.isChecked);
                });
                goneViews(holder.imgType);
            } else
            {
                showViews(holder.imgType);
                holder.imgType.setImageResource(ImageUtil.getImageResourceFromExt(document.getMimeType()));
            }
            goneViews(holder.commentsTxtV);
            if (isTextValid(document.description))
            {
                holder.commentsTxtV.setText(document.description);
                HistoryUtil.setLeftDrawable(holder.commentsTxtV, R.drawable.ic_comments_active_small);
                showViews(holder.commentsTxtV);
            }

            holder.itemView.setOnClickListener(view -> {
                // Only active documents can be attached. The URL, or "" when there is none,
                // decides between the detail screen and a preview.
                boolean canShare = (TextUtils.isValidValues(document.active) && document.active.equalsIgnoreCase("1"));
                String thumbnail = isTextValid(document.url) ? document.url : "";

                // With an empty direction a tap does nothing. An unmatched direction opens the
                // document.
                if (isTextValid(mNavDirection))
                {
                    //For radiology tab
                    if (isEqualStr(mNavDirection, DOCUMENT_LISTING_RADIOLOGY))
                    {
                        popupBack();
                        if (mDocumentSelectedListener != null)
                            mDocumentSelectedListener.onDocumentSelected(document);
                    } else if (isEqualStr(mNavDirection, NAV_SEND_FAX))
                    {
                        // Fax directions add only active documents, then leave the screen.
                        // Inactive ones stay put and show the deleted-document toast.
                        if (canShare)
                        {
                            SendFaxFragment.mAttachmentList.add(new FileAttachmentModel(document.id, document.title, document.mimeType, "", ""));
                            DocumentsListFragment.this.popupBack();
                        } else
                            showToast(DELETED_DOC_ERROR_MSG);
                    } else if (isEqualStr(mNavDirection, NAV_FAX_PDF))
                    {
                        if (canShare)
                        {
                            PdfAttachmentDataModel.getInstance().mAttachmentList.add(new FileAttachmentModel(document.id, document.title, document.mimeType, "", ""));
                            // Pops the back stack until ZalteRoPdfFragment is on top, instead of
                            // popping just one screen.
                            Util.popupUntilPassingFragment(getAct(), ZalteRoPdfFragment.class.getName());
                        } else
                            showToast(DELETED_DOC_ERROR_MSG);

                    } else if (isEqualStr(mNavDirection, NAV_SHARE_DATA))
                    {
                        DocumentsUtil.getInstance().setSelectedDocId(document.id);
                        SendFaxFragment.mAttachmentList.add(new FileAttachmentModel(document.id, document.title,document.mimeType, thumbnail, ""));

                        // The duplicate check runs before canShare is looked at. A document
                        // already added shows a toast, and an inactive new one is silently left
                        // out.
                        ShareDocumentModel.getInstance().canShare = canShare;
                        if (!ShareDocumentModel.getInstance().isAlreadyDocAdded(document))
                        {
                            if (canShare)
                                ShareDocumentModel.getInstance().selectedDocList.add(document);
                        } else
                            showToast(DOC_ALREADY_ADDED_MSG);
                    } else
                        showDocument(document, thumbnail);
                }
            });
            // A long press is always consumed. The option menu opens only while the patient is
            // active.
            holder.itemView.setOnLongClickListener(v -> {
                if (!PatientUtil.getInstance().isPatientActive())
                    return true;
                performItemLongClick(document);
                return true;
            });
        }

        /**
         * Looks up every row view once per holder, so binding does no view searches.
         */
        private class ChildViewHolder extends RecyclerView.ViewHolder
        {
            TextView tvDocumentTitle;
            TextView catTextView;
            TextView tvDocumentType;
            TextView tvDocumentDate;
            ImageView imgType;
            CheckBox cbDocumentCheck;
            CheckBox noteCheckbox;
            TextView commentsTxtV;

            ChildViewHolder(View itemView)
            {
                super(itemView);
                tvDocumentTitle = itemView.findViewById(R.id.tvDocumentTitle);
                catTextView = itemView.findViewById(R.id.catTextView);
                tvDocumentType = itemView.findViewById(R.id.tvDocumentType);
                tvDocumentDate = itemView.findViewById(R.id.tvDocumentDate);
                imgType = itemView.findViewById(R.id.imgDocType);
                cbDocumentCheck = itemView.findViewById(R.id.cb_document_check);
                noteCheckbox = itemView.findViewById(R.id.document_checkBox);
                commentsTxtV = ListItemUtil.getTV(itemView, R.id.commentsTxtView);
            }
        }
    }




    /**
     * Each checked row becomes an attachment that carries the uuid and is added to the share-data
     * selection unless the list already contains it. The screen pops back even when nothing is
     * checked.
     */
    private void sendSelectedDocsToShareData()
    {
        if (mDocumentAdapter != null && ListUtil.isValidList(mDocumentAdapter.mData))
        {
            for (Document item : mDocumentAdapter.mData)
            {
                if (item.isChecked)
                {
                    FileAttachmentModel model = new FileAttachmentModel(item.id, item.uuid, item.title, item.mimeType, "", "");
                    if(!ShDataSelectionFragmentNEW.Companion.getDocAttachmentList().contains(model))
                        ShDataSelectionFragmentNEW.Companion.getDocAttachmentList().add(model);
                }
            }
        }

        popupBack();
    }




    @Override
    public void onClick(View v)
    {
        // Save in provider-note mode hands the checked ids to ParseDataListModel and goes back. In
        // other modes, which only show the buttons when sharing data, it copies the selection to
        // the share-data screen.
        switch (v.getId())
        {
            case R.id.btnSave:
                if (fromProNote())
                {
                    ParseDataListModel.getInstance().setActiveDocument(getSelectedIds());
                    onCustomBackPress();
                } else
                    sendSelectedDocsToShareData();
                break;

            case R.id.btnCancel:
                // here also might be after changes in the page so lets handle.
                if(fromProNote())
                {
                    if (EncOpenFormNew.getInstance().isChange())
                    {
                        DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, DialogUtil.DISCARD_MSG, (which) -> {
                            if (DialogUtil.isAccept(which))
                            {
                                EncounterUtil.lastClickedId = -1;
                                onCustomBackPress();
                            }
                        });

                        return;

                    } else
                        EncounterUtil.lastClickedId = -1;
                }

                onCustomBackPress();
                break;
        }
    }




    /**
     * Reads the flags from the singleton's list. It returns an empty array when the list is
     * invalid or nothing is checked.
     */
    private String[] getSelectedIds()
    {
        ArrayList<String> list = new ArrayList<>();
        if (DocumentsListModel.getInstance().isValidData())
        {
            for (Document item : DocumentsListModel.getInstance().response.data)
            {
                if (item.isChecked)
                    list.add(item.id);
            }
        }
        return list.toArray(new String[0]);
    }



    /**
     * Used only on radiology-direction taps, and may be left unset.
     */
    public void setmDocumentSelectedListener(interfaces.DocumentSelectedListener<Document> listener)
    {
        mDocumentSelectedListener = listener;
    }

    /**
     * method used to load the document to the view
     *
     * @param document
     */
    private void showDocument(Document document, String thumbnail)
    {
        // Records the id before leaving. A non-empty URL opens DocumentDetailsFragment by uuid,
        // and an empty one opens DocumentsUtil's preview.
        DocumentsUtil.getInstance().setSelectedDocId(document.id);

        if (isTextValid(thumbnail))
        {
            pushScreen(DocumentDetailsFragment.newInstance(document.uuid, thumbnail, mNavDirection, document.mimeType));
        } else
        {
            DocumentsUtil.invokePreviewDocs(getAct(), mNavDirection, document.title, document.mimeType, document.uuid);
        }

    }


    private void performItemLongClick(Document document)
    {
        // Active documents offer delete, which needs a confirmation and a non-empty id, or sharing
        // to the patient portal. Other documents offer only restore, also after a confirmation.
        if (TextUtils.isValidValues(document.active) && document.active.equalsIgnoreCase("1"))
        {
            DialogUtil.showOptionDialog(getActivity(), "", (new String[]{"Delete Document", "Share Document to Patient Portal"}), which -> {
                if (which == 0)
                {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to delete selected document?", (code) -> {
                        if (code == DialogUtil.CONFIRM_YES)
                        {
                            if (TextUtils.isValidValues(document.id))
                            {
                                performDeleteDocument(document.id);
                            }
                        }
                    });
                } else if (which == 1)
                {
                    performShareDocumentToPatient(document.id);
                }
            });
        } else
        {
            DialogUtil.showOptionDialog(getActivity(), "", (new String[]{"Restore Document"}), which -> {
                if (which == DialogUtil.CONFIRM_YES)
                {
                    DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, "Are you sure you want to restore selected document?", (code) -> {
                        if (code == DialogUtil.CONFIRM_YES)
                        {
                            if (TextUtils.isValidValues(document.id))
                            {
                                performUnDeleteDocument(document.id);
                            }
                        }
                    });
                }
            });
        }
    }

    private void performDeleteDocument(String docId)
    {
        // The reply goes to deleteDocumentCallBack, named by string in the same way as the list
        // fetch.
        documentService.deleteDocument(docId, new CallBack(this, "deleteDocumentCallBack"), true);
    }

    public void deleteDocumentCallBack(Object caller, Object object)
    {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // A code of "0" refetches with clearing so the deleted row's new state shows. The server
        // message is shown as a toast whatever the code.
        if (("" + GeneralModel.getInstance().response.code).equalsIgnoreCase("0"))
        {
            getDocumentsAPI(true);
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
    }


    private void performShareDocumentToPatient(String docId)
    {
        documentService.shareDocumentToPatient(docId, new CallBack(this, "ShareDocumentToPatientCallBack"), true);
    }

    public void ShareDocumentToPatientCallBack(Object caller, Object object)
    {
        GeneralModel.getInstance().setList((GeneralModel) object);

        // Sharing needs no refetch, so only the server message is shown.
        ToastUtil.getInstance().showToastMsg(getActivity(), "" + GeneralModel.getInstance().response.message);
    }

    private void performUnDeleteDocument(String docId)
    {
        documentService.unDeleteDocument(docId, new CallBack(this, "unDeleteDocumentCallBack"), true);
    }

    public void unDeleteDocumentCallBack(Object caller, Object object)
    {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // Unlike the delete reply, success is read through Constants' general code, and the list
        // is refetched only when ServiceUtil accepts that code.
        if (ServiceUtil.isValidCode(Constants.getGeneralCode()))
        {
            getDocumentsAPI(true);
        }
        showToast(Constants.getGeneralMsg());
    }
}
