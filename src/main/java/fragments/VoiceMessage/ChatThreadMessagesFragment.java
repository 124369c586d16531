/*
 * Shows one voice-message thread as a chat list with paging, pull-to-refresh, urgency tabs, an
 * archived view and per-voicemail actions (link patient, encounter, task). Requests go through
 * getVoiceMessagesCall or the load-more listener into getChatMsgs, which hands
 * ChatThreadMessagesApiService the name of one of this fragment's public callback methods.
 * updateVoiceMessageList replaces the shared ChatThreadMessagesListModel instance and rebuilds the
 * adapter, while messagesLoadMoreCallBack appends to it and only notifies. The adapter keeps no
 * rows of its own and reads that shared model on every call. Paging and filter state (page,
 * mTabType, mIsArchived, mBtArchivePressed, isLoadingMore, camebackFromEncounter) is shared by all
 * these paths.
 */
package fragments.VoiceMessage;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.demievil.library.RefreshLayout;

import communication.fragments.TwilioCallingFragment;
import communication.twilio.TwilioCallingUtil;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.models.FaxAccountsModel;
import fragments.Fax.models.PdfAttachmentDataModel;
import fragments.Fax.utils.FaxUtil;
import fragments.Notification.NotificationUtil;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.TaskAndAlert.AddTaskAndAlertFragment;
import fragments.TaskAndAlert.TaskAndAlertUtil;
import fragments.TaskAndAlert.TaskHint;
import fragments.TaskAndAlert.models.AddTaskDataModel;
import fragments.TaskAndAlert.models.TaskHistoryListModel;
import fragments.TwilioDialer.LinkPatientContactFragment;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel;
import fragments.VoiceMessage.models.ChatThreadMessagesListModel.ChatThreadItemModel;
import fragments.VoiceMessage.models.NotificationsCounterModel;
import fragments.VoiceMessage.models.VoiceMessageItemModel;
import fragments.VoiceMessage.services.ChatThreadMessagesApiService;
import fragments.VoiceMessage.services.VoiceMessagesApiService;
import fragments.encounter.AddPatientEncounterFragment;
import fragments.encounter.EncounterUtil;
import fragments.encounter.models.CaseEncDataModel;
import fragments.encounter.models.EncLocation;
import fragments.encounter.models.EncTemplate;
import fragments.encounter.models.EncType;
import fragments.encounter.models.EncounterData;
import fragments.encounter.models.EncounterProviderMetaModel;
import fragments.encounter.models.EncounterSettingsModel;
import fragments.encounter.models.ProviderInfoModel;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import fragments.encounter.providerNote.models.ParseDataListModel;

import java.util.HashMap;

import models.GeneralModel;
import models.Patient;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import services.CallBack;

import util.utilities.AdapterUtil;
import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.audioPlayerWrapper.AudioWife;
import util.utilities.enumUtil.TaskEnum;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.volley.ServiceUtil;

public class ChatThreadMessagesFragment extends BaseFragment {


	/**
	 * Bundle key for the serialized thread item; newInstance writes it and onCreate reads it back.
	 */
	private static String							BUNDLE_DATA_KEY		= "BUNDLE_TYPE_KEY";
	/**
	 * Page number sent with each request; loadRefreshRecords resets it to 1, appendList decrements
	 * it when the server reports page "0", and onLoad multiplies it by mPageLimit to detect the
	 * last page.
	 */
	private Integer									page				= 1;
	private ListView								mLvVoiceMsg;
	private View									mListFooterView;
	private RefreshLayout							mRefreshLayout;
	private boolean									mIsProgressShown	= false;
	/**
	 * Static, so it is shared across instances; loadRefreshRecords sets it and
	 * updateVoiceMessageList clears it after stopping the refresh spinner.
	 */
	private static boolean							isRefresh;
	/**
	 * True when no load-more request is in flight; onLoad clears it and messagesLoadMoreCallBack
	 * sets it again, so a second load-more while one is pending is dropped.
	 */
	private boolean									isLoadingMore		= true;
	private boolean									mIsArchived			= false;
	/**
	 * Latches once the Show Archived button is pressed; getChatMsgs then forces mIsArchived true,
	 * so later refreshes that pass false still fetch archived messages.
	 */
	private boolean									mBtArchivePressed	= false;
	private MenuItem								mFaxbackMenuItem;
	/**
	 * Page size and total count come from the response meta; both stay 0 until the first valid
	 * response.
	 */
	private int										mPageLimit			= 0;
	private int										totalRecords		= 0;
	private int										prevCount			= 0;
	/**
	 * Filter sent to the server: NONE for all, "urgent", or "default" for non-urgent.
	 */
	private String									mTabType			= NONE;
	private ChatThreadMessagesApiService			mChatApiService;
	private MessagesListAdapter						mVoiceMsgAdapter;
	private static final String						CALL_DIRECTION_DIAL	= "dial";
	private static final String						CALL_KEY			= "call";
	private static final String						CALL_DIRECTION_VOICE_MAIL = "voice_mail";
	private static final String						FAX_KEY				= "fax";
	private MenuItem								mCallBackMenuItem;
	private MenuItem								mArchiveMsgMenuitem;
	/**
	 * Set once a patient is picked for a new encounter, so getVoiceMessagesCall skips reloading
	 * until voiceDataCallback clears it.
	 */
	private boolean									camebackFromEncounter;

	private VoiceMessageItemModel					mSelectedChat;
	

	private AbsListView.OnScrollListener			listScrollListener		= new AbsListView.OnScrollListener() {
																				@Override
																				public void onScrollStateChanged(AbsListView view, int scrollState) {
	
																				}

																				@Override
																				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
																					// Top pixel of the first child view, or 0 when the
																					// list is empty; e.g. a row scrolled 40 px above the
																					// edge gives -40 and disables swipe-to-refresh.
																					int topRowVerticalPosition = (mLvVoiceMsg == null || mLvVoiceMsg.getChildCount() == 0) ? 0 : mLvVoiceMsg
																							.getChildAt(0).getTop();
																					mRefreshLayout.setEnabled(topRowVerticalPosition >= 0);
																				}
																			};

	/**
	 * Pull-to-refresh always restarts at page 1 through loadRefreshRecords.
	 */
	private SwipeRefreshLayout.OnRefreshListener	refreshListener			= () -> loadRefreshRecords();

	private RefreshLayout.OnLoadListener			loadMoreListener		= new RefreshLayout.OnLoadListener() {

																				@Override
																				public void onLoad() {
																					// A request is already pending, so the spinner is
																					// switched off and nothing is sent.
																					if (!isLoadingMore) {
                                                                                        mRefreshLayout.setLoading(false);
																						return;
                                                                                    }
                                                                                    // Stops at the last page when the total is known;
                                                                                    // e.g. page 2, limit 20, total 35 gives 40 > 35, so
                                                                                    // no request is sent. A total of 0 means no response
                                                                                    // yet, and the check is skipped.
                                                                                    if (totalRecords != 0 && (page * mPageLimit) > totalRecords) {
                                                                                        mRefreshLayout.setLoading(false);
                                                                                        return;
                                                                                    }
                                                                                    isLoadingMore = false;
																					mRefreshLayout.setLoading(true);
																					mListFooterView.setVisibility(View.VISIBLE);
																					// Results go to messagesLoadMoreCallBack, which
																					// appends instead of replacing.
																					getChatMsgs("messagesLoadMoreCallBack");
																				}

																			};

	public static ChatThreadMessagesFragment newInstance(VoiceMessageItemModel bundleData) {
		ChatThreadMessagesFragment mf = new ChatThreadMessagesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_DATA_KEY, bundleData);
		mf.setArguments(bundle);
		return mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChatApiService = new ChatThreadMessagesApiService(getAct());
		// mSelectedChat stays null when no arguments were given, which is why most uses below
		// check it first.
		if (isValidArgs()) {
			mSelectedChat = (VoiceMessageItemModel) getSerialize(BUNDLE_DATA_KEY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat_thread_messages, container, false);
		mAQuery = new AQuery(getAct(), view);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the menu first so only this screen's items are shown.
		menu.clear();
		inflater.inflate(R.menu.chat_message_thread_menu, menu);
		// These references let onPrepareOptionsMenu and updateVoiceMessageList toggle visibility
		// later.
		mCallBackMenuItem = menu.findItem(R.id.item_twilio_call);
		mFaxbackMenuItem = menu.findItem(R.id.item_reply_fax);
		mArchiveMsgMenuitem = menu.findItem(R.id.item_archive_msg);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Outside archived-message mode the bottom button bar is hidden and the archive item is
		// shown; in that mode the archive item is hidden.
		if (!DocToMeApplication.prefs.getIsArchivedMsg()) {
			goneView(mAQuery, R.id.llBottomButtons);
		}
		mArchiveMsgMenuitem.setVisible(!DocToMeApplication.prefs.getIsArchivedMsg());
	}

	/**
	 * Receives the archive response; on success parseGenModel returns true and the screen goes
	 * back, since the thread is no longer in the active list.
	 */
	public void archiveMsgCallback(Object caller, Object model) {
		if (parseGenModel(model)) {
            onCustomBackPress();
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.item_twilio_call:
                // Starts a call to the thread's number, with its title as the display name, then
                // opens the calling screen.
                TwilioCallingUtil.initiateCall(getAct(), mSelectedChat != null ? mSelectedChat.title : NONE,
                        mSelectedChat != null ? mSelectedChat.number : NONE, null, true, false);
				BaseActivity.replaceFragmentByTag(getAct(), TwilioCallingFragment.newInstance());
				return true;
			case R.id.item_reply_fax:
                FaxAccountsModel faxAccountSelected = FaxAccountsModel.getInstance();
                if ((faxAccountSelected.isValidFaxData())) {
                    // Clears the shared attachment list so attachments from an earlier fax do not
                    // carry into this reply. The thread id goes to prefs for the fax compose flow,
                    // and the direction TWILIO_COMPOSE has the composer keep the typed comment for it.
                    SendFaxFragment.mAttachmentList.clear();
                    DocToMeApplication.prefs.setChatThreadIdForFax(
                            mSelectedChat != null ? TextUtils.getValidText(mSelectedChat.id) : "");
                    FaxUtil.invokeSendFax(getAct(), "TWILIO_COMPOSE", null, NONE, "TWILIO_COMPOSE");
                } else {
                    // No usable fax account: only an information dialog is shown.
                    DialogUtil.showInformationDialog(getAct(), NONE, FaxUtil.NO_FAX_MESSAGE, result -> {
                    });
                }
                return true;
			case R.id.item_archive_msg:
				// On confirmation, archives the thread by id under the lower-cased role, e.g.
				// "provider" when opened from the provider list and "practice" otherwise.
				DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM, "Are you sure you want to Archive?", result -> {
					if (DialogUtil.isAccept(result)) {
						new VoiceMessagesApiService(getAct()).archiveMsg(mSelectedChat != null ? TextUtils.getValidText(mSelectedChat.id) : NONE,
								(DocToMeApplication.prefs.getIsFromProviderList() ? "Provider"
										: "Practice").toLowerCase(),
								new CallBack(ChatThreadMessagesFragment.this, "archiveMsgCallback"));

                    }
                });
                return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAQuery = new AQuery(getAct(), view);
		// Footer is inflated hidden; onLoad shows it and messagesLoadMoreCallBack hides it again.
		mListFooterView = LayoutInflater.from(getAct()).inflate(R.layout.load_more_footer, null, false);
		mListFooterView.setVisibility(View.GONE);
		// mRefreshLayout must be set before any scroll or load event fires, because both listeners
		// dereference it.
		mLvVoiceMsg = Util.getRefreshLayoutListView(mAQuery, mListFooterView, refreshListener, loadMoreListener);
		Util.setListViewEmptyViewText(mAQuery, NONE);
		mRefreshLayout = Util.getRefreshLayout();
		// The adapter reads ChatThreadMessagesListModel's shared instance, so this first adapter
		// shows what that model holds at this point.
		setListAdapter(false);
		mLvVoiceMsg.setOnScrollListener(listScrollListener);
		// Only fax rows react to a tap: the PDF is opened by the uuid in the row's content. Other
		// rows ignore taps.
		mLvVoiceMsg.setOnItemClickListener((parent, itemView, position, id) -> {
			ChatThreadItemModel model = (ChatThreadItemModel) parent.getItemAtPosition(position);
			if (model != null && TextUtils.isValidValues(model.replyType) && model.replyType.equalsIgnoreCase(FAX_KEY)) {
                String uuid = model.content != null ? TextUtils.getValidText(model.content.uuid) : "";
				// Resets the shared PDF model before the viewer loads the new document.
				PdfAttachmentDataModel.clearModel();
				FaxUtil.invokeZalteroPdf(getAct(), "DIRECTION_FAX_LIST_SENT", null, "", uuid, null, false);
			}
		});

		mLvVoiceMsg.setDivider(null);
		updateBadgeChatMessage();
		// From the provider list there are no tabs and no filter. Otherwise initTabClicks selects
		// a tab, which also requests the list, so in that path the list is requested twice.
		if (DocToMeApplication.prefs.getIsFromProviderList()) {
            goneView(mAQuery, R.id.llTabContainer);
			mTabType = NONE;
		} else {
            showView(mAQuery, R.id.llTabContainer);
			initTabClicks();
		}
		// In archived-message mode, offers the button that switches this thread to archived
		// messages.
		if (DocToMeApplication.prefs.getIsArchivedMsg()) {
			handleBtShowArchive();
		}
		getVoiceMessagesCall(page, false);
		// Refreshes the navigation drawer counters alongside the list.
		new VoiceMessagesApiService(getAct()).getNotificationsCount(new CallBack(this, "getNotificationsCountCallback"));
	}

	private void handleBtShowArchive() {
		showView(mAQuery, R.id.llBottomButtons);
		goneView(mAQuery, R.id.btnCancel);
		// Pressing the button latches archive mode, hides the bar and fetches archived messages.
		mAQuery.id(R.id.btnSave).text("Show Archived Messages").clicked(view -> {
			mBtArchivePressed = true;
			goneView(mAQuery, R.id.llBottomButtons);
			getVoiceMessagesCall(page, true);
		});
	}

	private void initTabClicks() {
		mAQuery.id(R.id.tvAllMsgs).clicked(view -> handleTypeCase("all"));
		mAQuery.id(R.id.tvUrgentMsgs).clicked(view -> handleTypeCase("urgent"));
		mAQuery.id(R.id.tvNonUrgentMsgs).clicked(view -> handleTypeCase("Non-Urgent"));
		// Restores the saved tab. handleTypeCase treats anything other than "all" and "urgent" as
		// non-urgent, so the fallback selects the Non-Urgent tab.
		if (TextUtils.isTextValid(DocToMeApplication.prefs.getMsgTypeSelected())) {
            handleTypeCase(DocToMeApplication.prefs.getMsgTypeSelected());
        } else {
            handleTypeCase(NONE);
        }
	}

	/**
	 * Maps a tab name to a filter, for example "all" to NONE and "Non-Urgent" to "default". It
	 * grays all three tabs, highlights the chosen one and fetches with the current page, which it
	 * does not reset.
	 */
	private void handleTypeCase(String type) {
		mTabType = type;
		mAQuery.id(R.id.tvAllMsgs).textColor(getColor(R.color.gray_goose));
		mAQuery.id(R.id.tvUrgentMsgs).textColor(getColor(R.color.gray_goose));
		mAQuery.id(R.id.tvNonUrgentMsgs).textColor(getColor(R.color.gray_goose));
		if (TextUtils.isTextEquals(type, "all")) {
            mTabType = NONE;
			mAQuery.id(R.id.tvAllMsgs).textColor(getColor(R.color.cyan_dark));
		} else if (TextUtils.isTextEquals(type, "urgent")) {
            mTabType = "urgent";
			mAQuery.id(R.id.tvUrgentMsgs).textColor(getColor(R.color.cyan_dark));
		} else {
            mTabType = "default";
			mAQuery.id(R.id.tvNonUrgentMsgs).textColor(getColor(R.color.cyan_dark));
		}
		getVoiceMessagesCall(page, false);
	}

	/**
	 * Stores the counts in the shared instance; the drawer is updated only when both the response
	 * code and the data are valid.
	 */
	public void getNotificationsCountCallback(Object caller, Object model) {
		NotificationsCounterModel.getInstance().setList((NotificationsCounterModel) model);
		if (ServiceUtil.isValidCode(NotificationsCounterModel.getInstance().response.code)) {
			if (NotificationsCounterModel.getInstance().isDataValid()) {
                NotificationUtil.updateNavDrawerCounter(NotificationsCounterModel.getInstance().response.data,
                        MainActivity.sMainInstance);
            }
        }
	}

	/**
	 * The page argument is not read; getChatMsgs sends the page field.
	 */
	private void getVoiceMessagesCall(int page, boolean isArchived) {
		if (camebackFromEncounter) {
			return;
		}
		mIsArchived = isArchived;
		getChatMsgs("updateVoiceMessageList");
	}

	private void getChatMsgs(String callBackFunc) {
		// Overrides any false archived flag once the archive button has been pressed.
		if (mBtArchivePressed)
			mIsArchived = true;
		// Sends the thread id, page as a string, tab filter, lower-cased role, "1" for archived or
		// NONE otherwise, and the name of the method that receives the result.
		mChatApiService.getChatMessages(mSelectedChat != null ? mSelectedChat.id : NONE, String.valueOf(page), mTabType,
				(DocToMeApplication.prefs.getIsFromProviderList() ? "Provider" : "Practice").toLowerCase(),
				mIsArchived ? "1" : NONE, new CallBack(this, callBackFunc), true);
	}

	/**
	 * First-page handler: replaces the shared list, rebuilds the adapter, then records paging meta
	 * from the response.
	 */
	public void updateVoiceMessageList(Object caller, Object model) {
		setModelList(model);
		setListAdapter(false);
		ChatThreadMessagesListModel listModel = (ChatThreadMessagesListModel) model;
		if (ServiceUtil.isValidCode(listModel.response.code)) {
			mPageLimit = listModel.response.meta.limit;
			totalRecords = listModel.response.meta.total;
			// In the normal view, the archive item is shown only when the thread has messages.
			if (!mIsArchived) {
                if (ChatThreadMessagesListModel.getInstance().isValidData()) {
                    mArchiveMsgMenuitem.setVisible(true);
                } else {
                    mArchiveMsgMenuitem.setVisible(false);

                }
            }
        } else {
            showToast(listModel.response.message);
        }
		// Sets the empty-list text from the data even when the response code was invalid.
		if (!Util.isValidList(listModel.response.data)) {
            Util.setListViewEmptyViewText(mAQuery, "No record found");
        } else {
            Util.setListViewEmptyViewText(mAQuery, NONE);
        }
		// Stops the spinner only when a pull-to-refresh started this request.
		if (isRefresh) {
			mRefreshLayout.setRefreshing(false);
			isRefresh = false;
		}
	}

	private void loadRefreshRecords() {
		isRefresh = true;
		page = 1;
		getVoiceMessagesCall(page, false);
	}

	/**
	 * Appends the next page, notifies the existing adapter so the scroll position is kept, hides
	 * the footer and re-arms load-more.
	 */
	public void messagesLoadMoreCallBack(Object caller, Object model) {
		if(mVoiceMsgAdapter != null && mVoiceMsgAdapter.getCount() > 0){
            prevCount = mVoiceMsgAdapter.getCount()-1;
        }
		appendList(model);
		setListAdapter(true);
		mRefreshLayout.setLoading(false);
		mListFooterView.setVisibility(View.GONE);
		isLoadingMore = true;
	}

	/**
	 * Passing true with an existing adapter only notifies it. Every other case replaces the
	 * adapter, which scrolls the list back to the top.
	 */
	private void setListAdapter(boolean msgLoadMore) {
		if (mVoiceMsgAdapter != null && msgLoadMore) {
            mVoiceMsgAdapter.notifyDataSetChanged();
        } else {
            mLvVoiceMsg.setAdapter(null);
            mVoiceMsgAdapter = new MessagesListAdapter(getAct());
            mLvVoiceMsg.setAdapter(mVoiceMsgAdapter);
        }
	}

	private void setModelList(Object model) {
		ChatThreadMessagesListModel.getInstance().setList((ChatThreadMessagesListModel) model);
	}

	private void appendList(Object model) {
		ChatThreadMessagesListModel listModel = (ChatThreadMessagesListModel) model;
		// The page arrives as a string; "0" means nothing was appended, so page is stepped back by
		// one.
		if (!listModel.response.meta.page.equals("0"))
			// Add data to existing list
			ChatThreadMessagesListModel.getInstance().appendList(listModel);
		else {
            page--;
        }
	}

	/**
	 * Outgoing ("dial") entries use the right-hand bubble; everything else uses the left.
	 */
	private boolean isCallDirectionDial(ChatThreadItemModel model) {
		return TextUtils.getValidText(model.callDirection).equalsIgnoreCase(CALL_DIRECTION_DIAL);
	}

	private class MessagesListAdapter extends BaseAdapter {
		Context			mContext;
		LayoutInflater	mInflater;
		MediaPlayer		mediaPlayer;

		MessagesListAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutUtil.getLayoutInflater(mContext);
		}

		@Override
		public int getCount() {
			// Count comes from the shared model; it is 0 whenever that model has no valid data.
			return ChatThreadMessagesListModel.getInstance().isValidData() ? AdapterUtil.getItemCount(ChatThreadMessagesListModel.getInstance().response.data) : 0;
		}

		@Override
		public ChatThreadItemModel getItem(int position) {
			return ChatThreadMessagesListModel.getInstance().response.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored and every row is inflated fresh, because rows use two different
		 * layouts. Right-hand rows never get the action views, so those fields stay null for them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ChatThreadItemModel obj = getItem(position);
			MessageRowHolder messageRowHolder = new MessageRowHolder();
			if (isCallDirectionDial(obj)) {
				messageRowHolder.isLeftView = false;
				view = mInflater.inflate(R.layout.right_chat_item_layout, null);
                messageRowHolder.llContainer =   view.findViewById(R.id.llContainer);
			} else {
				messageRowHolder.isLeftView = true;
				view = mInflater.inflate(R.layout.left_chat_item_layout, null);
                messageRowHolder.llCallContent = view.findViewById(R.id.ll_call_content);
                messageRowHolder.tvCallCaution = view.findViewById(R.id.tv_call_caution);
                messageRowHolder.tvCallContent = view.findViewById(R.id.tv_call_content);
                messageRowHolder.tvCreateEnc = view.findViewById(R.id.tv_create_enc);
                messageRowHolder.tvLinkPat = view.findViewById(R.id.tv_link_pat);
                messageRowHolder.tvCreateTask = view.findViewById(R.id.tv_create_task);
                messageRowHolder.tvReadStatus = view.findViewById(R.id.tvReadStatus);
                messageRowHolder.llContainer = view.findViewById(R.id.llContainer);
			}
			messageRowHolder.statusMsg = view.findViewById(R.id.textViewChatMessage);
			messageRowHolder.time = view.findViewById(R.id.textViewChatDate);
			messageRowHolder.imgTypeIcon = view.findViewById(R.id.message_type_image);
			view.setTag(messageRowHolder);
			view.setOnLongClickListener(null);
			if (obj != null) {
				// Urgent rows get a highlight background; since rows are never reused, there is no
				// old color to reset.
				if(TextUtils.isTextEquals(obj.callCat, "urgent")){
					messageRowHolder.llContainer.setBackgroundColor(getColor(R.color.urgent_msgs));
				}
				String dateTime = "";
				if (TextUtils.isValidValues(obj.created)) {
                    dateTime = DateTimeUtil.getDisplayTimeSSAMPM(obj.created);
                }
				messageRowHolder.time.setText(dateTime);
				boolean isCaptionSet = false;
				messageRowHolder.imgTypeIcon.setVisibility(View.GONE);

				// Voicemail call entries on the left show an unread marker when not read. With a
				// transcript, they show it together with a caution line that plays the recording,
				// and isCaptionSet suppresses the separate audio icon.
				if (TextUtils.getValidText(obj.callDirection).equalsIgnoreCase(CALL_DIRECTION_VOICE_MAIL) && TextUtils.isValidValues(obj.replyType) && obj.replyType.equalsIgnoreCase(CALL_KEY)) {
					if (messageRowHolder.isLeftView) {
						messageRowHolder.llCallContent.setVisibility(View.GONE);
                        goneViews(messageRowHolder.tvReadStatus);
                        if(!obj.read)
                            showViews(messageRowHolder.tvReadStatus);
						if (obj.content != null && TextUtils.isValidValues(obj.content.content)) {
							messageRowHolder.imgTypeIcon.setVisibility(View.GONE);
							isCaptionSet = true;
							messageRowHolder.llCallContent.setVisibility(View.VISIBLE);
							messageRowHolder.tvCallContent.setText(TextUtils.getDifferentFontText("Content: ", obj.content.content));
							messageRowHolder.tvCallCaution.setText(getCautionText());
							messageRowHolder.tvCallCaution.setOnClickListener(getImageClick(false, obj.recordingUrl));
							handleLongClickForVoiceMail(messageRowHolder, obj);
						}
					}
				}

				// Fax rows with a uuid get a PDF icon. Call rows with a recording and no
				// transcript get an audio icon. All other rows keep the icon hidden.
				if (obj.content != null && TextUtils.isValidValues(obj.replyType, obj.content.uuid) && obj.replyType.equalsIgnoreCase(FAX_KEY)) {
					showImgAndSetClicks(messageRowHolder.imgTypeIcon, obj.replyType, obj.content.uuid, true);
				} else if (TextUtils.areTwoStrEqIgnore(obj.replyType, CALL_KEY) && TextUtils.isValidValues(obj.recordingUrl) && !isCaptionSet) {
					showImgAndSetClicks(messageRowHolder.imgTypeIcon, obj.replyType, obj.recordingUrl, false);
				}
				messageRowHolder.statusMsg.setText(getActionString(obj));
			}

			return view;
		}

		private void showImgAndSetClicks(ImageView imgTypeIcon, String replyType, String url, boolean isPdfType) {
			if (imgTypeIcon == null)
				return;
			imgTypeIcon.setVisibility(View.VISIBLE);
			imgTypeIcon.setImageResource(getRespectiveImage(replyType));
			imgTypeIcon.setOnClickListener(getImageClick(isPdfType, url));
		}

		/**
		 * Returns 0 for any type other than fax or call.
		 */
		private int getRespectiveImage(String replyType) {
			int resId = 0;
			replyType = TextUtils.getValidText(replyType);
			if (replyType.equalsIgnoreCase(FAX_KEY)) {
                resId = R.drawable.ic_vm_thread_pdf;
            } else if (replyType.equalsIgnoreCase(CALL_KEY)) {
                resId = R.drawable.ic_vm_thread_audio;
            }
			return resId;
		}

		/**
		 * Builds the row text, e.g. "Fax sent by <caller>" or "Call received from <masked
		 * number>". A dial uses toNumber and other directions use fromNumber. If masking yields
		 * nothing, the text is just "Call ended ".
		 */
		private String getActionString(ChatThreadItemModel obj) {
			String msg = "";
			if (obj == null)
				return msg;
			String replyType = TextUtils.getValidText(obj.replyType);
			if (replyType.equalsIgnoreCase(FAX_KEY)) {
				msg += "Fax sent by " + TextUtils.getFormatTextNA(obj.callerName);
			} else if (replyType.equalsIgnoreCase(CALL_KEY)) {
				if(TextUtils.getValidText(obj.callDirection).equalsIgnoreCase(CALL_DIRECTION_VOICE_MAIL)){
					// Voicemail text names the thread's number, not this row's.
					msg += "Voice Mail from " + getOtherParty();
				} else  if(TextUtils.getValidText(obj.callDirection).equalsIgnoreCase("received")){
					msg += "Call received from " + PhoneNumberMaskUtil.getMaskedText10Digit(TextUtils.getValidText(obj.fromNumber));
				} else{
					String number = isCallDirectionDial(obj) ? obj.toNumber : obj.fromNumber;
					msg += "Call ended " + (TextUtils.isValidValues(PhoneNumberMaskUtil.getMaskedText10Digit(number)) ? "with " + PhoneNumberMaskUtil.getMaskedText10Digit(number) : "");
				}
			}
			return msg;
		}

		/**
		 * Does nothing for an empty uuid. Otherwise it opens the PDF viewer or plays the audio for
		 * that uuid.
		 */
		private android.view.View.OnClickListener getImageClick(final boolean isPdfType, final String mUuid) {
			return new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isValidValues(mUuid))
						return;
					if (isPdfType) {
						// Pdf Viewer
						FaxUtil.invokeZalteroPdf(getAct(), "", null, "", mUuid, null, false);
					} else {
						AudioWife.getInstance().playAudioFromUuid(getAct(), mUuid, true);
					}
				}

			};
		}
	}

	/**
	 * Caches the views looked up in getView; the encounter, task and caption fields are filled
	 * only for left-hand rows.
	 */
	private class MessageRowHolder {
		LinearLayout	llContainer;
		TextView		statusMsg;
		TextView		time;
		ImageView		imgTypeIcon;
		TextView		tvCreateEnc,tvLinkPat, tvCreateTask,tvCallCaution, tvCallContent,tvReadStatus;
		LinearLayout	llCallContent;
		boolean			isLeftView	= false;
	}

	/**
	 * The underlined "here" gets no link from the HTML; getView attaches a click listener to the
	 * whole view that plays the recording.
	 */
	public Spanned getCautionText() {
		return Html.fromHtml(
				"<font color='#FF0000'>Caution: </font> <font color='#707070'>This content may not be correct, kindly listen full audio </font> <font color='#0000EE'><u>here</u></font>");
	}
	
	
	/**
	 * Shows the Link Patient, encounter and task links for a voicemail row. The encounter and task
	 * labels switch to "View" when the row already has an encounterId or taskId, and the encounter
	 * click dispatches on that same label.
	 */
	private void handleLongClickForVoiceMail(MessageRowHolder holder,ChatThreadItemModel data){
		if (data == null || holder == null)
			return;
		showViews(holder.tvCreateEnc,holder.tvLinkPat,holder.tvCreateTask);
		holder.tvLinkPat.setText(Util.getLinkStyleText("Link Patient"));
		holder.tvLinkPat.setOnClickListener(v->{
			pushScreen(LinkPatientContactFragment.newInstance(data.fromNumber, data.callSid, Util.getDurationString(Util.getIntegerValue(data.duration)),true));
        });
		final String encStatus = TextUtils.isValidValues(data.encounterId) ? "View Encounter":"Create Encounter";
		holder.tvCreateEnc.setText(Util.getLinkStyleText(encStatus));

		holder.tvCreateEnc.setOnClickListener(v->{
			if(TextUtils.areTwoStrEqIgnore(encStatus,"Create Encounter"))
				selectPatientAndCreateEncounter(data);
			else  if(TextUtils.areTwoStrEqIgnore(encStatus,"View Encounter"))
				openPreviewEncounter(data);
		});
		
		holder.tvCreateTask.setText(Util.getLinkStyleText(TextUtils.isValidValues(data.taskId) ?  "View Task":"Create Task"));
		holder.tvCreateTask.setOnClickListener(v->{
			openTaskFragment(data);
        });
	}
	
	
	/**
	 * Loads task settings first, then clears the shared task draft. An existing task is fetched by
	 * id and opened only when valid, otherwise an error toast is shown. A new task is pre-filled
	 * with the voicemail type, id and audio uuid.
	 */
	private void openTaskFragment(ChatThreadItemModel data){
		if(data == null)
			return;
		TaskAndAlertUtil.getInstance().loadTaskAndAlertSettings(getAct(), true, ()->{
			AddTaskDataModel.getInstance().onClearData();
			if(TextUtils.isValidValues(data.taskId)){
				TaskAndAlertUtil.getInstance().loadTaskFromId(getAct(), data.taskId, true,()->{
					if(TaskHistoryListModel.getInstance().isValidTaskData()) {		
						BaseActivity.replaceFragmentByTag(getAct(), AddTaskAndAlertFragment.newInstance(TaskHistoryListModel.getInstance().response.data.historyTask, TaskEnum.ListDirect.FROM_VOICE_MESSAGE.ordinal()));
					}else   
						showToast(Constants.GENERAL_ERROR);
				});
			}else{
				AddTaskDataModel.getInstance().type = TaskHint.getVoiceMessageType();
				AddTaskDataModel.getInstance().voiceMessageId = data.id;
				AddTaskDataModel.getInstance().voiceMessageAudioUuid = data.audioFileUuid;
				BaseActivity.replaceFragmentByTag(getAct(), AddTaskAndAlertFragment.newInstance(null, TaskEnum.ListDirect.FROM_VOICE_MESSAGE.ordinal()));
			}
		});
	}

	
	/**
	 * Previews the linked encounter, then opens the note screen with the preview text and owner
	 * details taken from the shared parse model.
	 */
	private void openPreviewEncounter(ChatThreadItemModel data){
		EncounterData mdata =  new EncounterData();
		mdata.encounter = data.encounterId;
		
		EncounterUtil.getInstance().performPreview(getAct(), "direction_chat_message", mdata, null, ()->{
			String fileData = ParseDataListModel.getInstance().response.data.preview;
			ProviderInfoModel providerInfoModel = new ProviderInfoModel();
			providerInfoModel.owner = ParseDataListModel.getInstance().response.data.owner;
			providerInfoModel.ownerMsg = ParseDataListModel.getInstance().response.data.ownerMsg;
			BaseActivity.replaceFragmentByTag(getAct(), ProviderNotePreviewFragment.newInstance("direction_chat_message", data.encounterId,fileData,providerInfoModel));
		},true);
	}
	
	/**
	 * When a patient is picked, camebackFromEncounter is set before moving on, so returning here
	 * does not reload the list until the encounter flow finishes.
	 */
	private void selectPatientAndCreateEncounter(ChatThreadItemModel data){
		PatientSelectionNewFragment mFragment= PatientSelectionNewFragment.newInstance(null,5);
		mFragment.setDataPassListener(result->{
			if(result!=null){
				camebackFromEncounter = true;
				directForEncounter((Patient)result, data);
			}
		});
		BaseActivity.replaceFragmentByTag(getAct(), mFragment);
	}

	
	
	
	/**
	 * Sets the chosen patient globally, loads that patient's encounter settings, then pre-fills
	 * the shared encounter draft. It uses the practice as location, telephone type and template,
	 * the current user as provider, and the patient's location, which replaces the practice when
	 * the settings hold valid locations.
	 */
	public void directForEncounter(Patient mBundle,ChatThreadItemModel data) {
		if(mBundle==null || data == null)
			return;
		AppointmentUtil.setPatientInfo(mBundle);
		AppData.getInstance().setSelectedPatient(mBundle);
		EncounterUtil.getInstance().loadEncounterSettings(getAct(), mBundle.pid, "", true, ()->{
			CaseEncDataModel.getInstance().onClearData();
			CaseEncDataModel.getInstance().voiceMailId =  data.id;
            CaseEncDataModel.getInstance().dateOfService = DateTimeUtil.getDisplayDateTime(data.created);
			if(AppData.getInstance().isValidPractice()){
				CaseEncDataModel.getInstance().encLocation = new EncLocation();
				CaseEncDataModel.getInstance().encLocation.id = AppData.getInstance().getSelectedPractice().id;
				CaseEncDataModel.getInstance().encLocation.name = AppData.getInstance().getSelectedPractice().name;
			}
				
			if (EncounterSettingsModel.getInstance().isEncounterTypesValid()) {
                CaseEncDataModel.getInstance().encType = (EncType) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.encounterTypes,
						"slug","telephone_encounter");
				if (CaseEncDataModel.getInstance().encType != null && EncounterSettingsModel.getInstance().isEncounterTemplatesValid()) {
                    CaseEncDataModel.getInstance().encTemplate = (EncTemplate) DataUtil
							.getObjByKV(EncounterSettingsModel.getInstance().response.data.encounterTemplates, "slug", "blank_note_telephone");
				}
			}

			if (EncounterSettingsModel.getInstance().isValidProviders()) {
                CaseEncDataModel.getInstance().provider = (EncounterProviderMetaModel) DataUtil.getObjByKV(EncounterSettingsModel.getInstance().response.data.providerList,
                        "id", AppData.getUserId());
            }
			if (EncounterSettingsModel.getInstance().isLocationsValid()) {
                CaseEncDataModel.getInstance().encLocation = (EncLocation) DataUtil
						.getObjByKV(EncounterSettingsModel.getInstance().response.data.locations, "id", mBundle.patientLocationId);
			}
			
			AddPatientEncounterFragment mFragment = AddPatientEncounterFragment.newInstance("direction_chat_message", null);
			mFragment.setDataPassListener(result->{
				// The encounter screen passes back the new encounter id; the voicemail is linked
				// only when the id is valid and the activity is still usable.
				String encounterId = (String) result;
				if(TextUtils.isValidValues(encounterId) && isValidAct()){
					// Link the voice mail to the newly created encounter
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("voice_mail_id", data.id);
					hashMap.put("pid", mBundle.pid);
					hashMap.put("full_name", mBundle.fullName);
					hashMap.put("encounter_id", encounterId);
					hashMap.put("dob",mBundle.dob);
					mChatApiService.createVoiceDataForEnc(hashMap, new CallBack(ChatThreadMessagesFragment.this, "voiceDataCallback"), true);
                }
			});
			BaseActivity.replaceFragmentByTag(getAct(), mFragment);
		},"");
	}

	/**
	 * Clears camebackFromEncounter before loadRefreshRecords, because getVoiceMessagesCall returns
	 * early while it is set.
	 */
	public void voiceDataCallback(Object caller, Object model){
		GeneralModel.getInstance().setList((GeneralModel) model);
		ServiceUtil.isValidCode(Constants.getGeneralCode());
		camebackFromEncounter = false;
		showToast(Constants.getGeneralMsg());
		loadRefreshRecords();
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("Voice Messages", null, false);
		// Subtitle shows the thread's number, only when a thread was passed in.
		if (mSelectedChat != null) {
            setTitleBarBelowText(getOtherParty());
        }
	}

	@Override
	public void onDestroyView() {
		// Hides the subtitle before the view goes away so it does not remain on the next screen.
		hideTitleBarBelowTv();
		super.onDestroyView();
	}

	/**
	 * Requires mSelectedChat to be non-null.
	 */
	private String getOtherParty() {
		return VoiceMessagesUtil.getNumberToShow(mSelectedChat.number);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the shared audio player so playback stops when the screen is paused.
		AudioWife.getInstance().release();
	}

    private void updateBadgeChatMessage(){
        // Asks the push utility to update the voice-message badge.
        PusherUtil.performVoiceMessageBadgeService(getAct());
    }
}
