/*
 * Singleton holding the message being composed: subject, body, ids, recipient and sender lists,
 * attachments, the urgent, add-to-chart and link options, and an attached patient. The constructor
 * starts every list empty, so callers can add to them without null checks. onClearData discards
 * the instance, so the next getInstance returns a blank message. getAttachSize sums the size of
 * every attachment, and getAttachmentSize formats that total through Logger.getFileSize.
 */
package fragments.DirectMessaging.Models;

import fragments.TaskAndAlert.models.AttachmentDataModel;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;

import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ComposeDataModel implements ClearAllModelsListener {
	public String id, subject, message, ids;
	public ArrayList<AttachmentDataModel> attachmentList;
	public ArrayList<AddressBookModel> toAddressList;
	public ArrayList<AddressBookModel> fromAddressList;
	public boolean isAddToChart, isUrgent, isLink;
	public Patient patAttached;
	private static ComposeDataModel instance;

	private ComposeDataModel(){
		attachmentList = new ArrayList<>();
		toAddressList = new ArrayList<>();
		fromAddressList = new ArrayList<>();
	}

	public static ComposeDataModel getInstance() {
		if (instance == null) instance = new ComposeDataModel();
		return instance;
	}

	@Override
	public boolean onClearData() {
		if (instance != null) instance = null;
		return true;
	}

	public boolean isValidAttachment() {
		return ListUtil.isValidList(getInstance().attachmentList);
	}

	public boolean isValidId() {
		return TextUtils.isTextValid(id);
	}

	public String getAttachmentSize() {
		return Logger.getFileSize(getAttachSize());
	}

	/**
	 * Starts at 0 and stays 0 when the singleton has no attachments.
	 */
	public long getAttachSize() {
		long attachSize = 0;
		if(getInstance().isValidAttachment()) for(AttachmentDataModel attachment : attachmentList) attachSize += attachment.size;
		return attachSize;
	}

	/**
	 * Internal recipients are listed by id and external ones by email, in the same order as
	 * toAddressList.
	 */
	public ArrayList<String> getToAddress(boolean isInternal) {
		ArrayList<String> addressList = new ArrayList<>();
		for(AddressBookModel addressModel : toAddressList) {
			if (isInternal) addressList.add(addressModel.getId());
			else addressList.add(addressModel.getEmail());
		}
		return addressList;
	}
}
