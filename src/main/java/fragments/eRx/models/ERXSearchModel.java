/*
 * Keeps one shared search state for eRx lists: selected providers, selected patients, a page
 * number and readable filter labels. getInstance builds it on first use, putting the current
 * provider from ProviderUtil into usersList and then building the labels. getPatients and getUsers
 * turn the lists into request values through ListUtil, and setFilterStr must be called again after
 * either list changes, because the labels are not rebuilt on their own.
 */
package fragments.eRx.models;

import java.util.ArrayList;

import listener.ClearAllModelsListener;

import models.Patient;
import models.Provider;

import util.utilities.Constants;
import util.utilities.FieldUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class ERXSearchModel implements ClearAllModelsListener {
	private static ERXSearchModel instance;
	/**
	 * Starts at 1; getPage returns it as text, so a page of 3 becomes "3".
	 */
	public int page = 1;

	public ArrayList<Provider> usersList = new ArrayList<>();
	public ArrayList<Patient> patList = new ArrayList<>();
	public ArrayList<String> filterStr = new ArrayList<String>();

	private ERXSearchModel() {
	}

	public static ERXSearchModel getInstance() {
		if (instance == null) {
			instance = new ERXSearchModel();

			instance.usersList.add(ProviderUtil.getProviderInfo());
			instance.setFilterStr();
		}
		return instance;
	}

	/**
	 * Works on the static instance, not this; it reseeds the provider and labels, then drops the
	 * reference so the next getInstance call builds a new model.
	 */
	@Override
	public boolean onClearData() {
		if (instance != null) {
			instance.usersList.clear();
			instance.patList.clear();
			if (instance.filterStr != null) {
				instance.filterStr.clear();
			}
			instance.usersList.add(ProviderUtil.getProviderInfo());
			instance.setFilterStr();
			instance = null;
		}
		return true;
	}

	public void releaseData() {
		if (instance != null) {
			instance.usersList.clear();
			instance.patList.clear();
			if (instance.filterStr != null) {
				instance.filterStr.clear();
			}
			instance = null;
		}
	}

	public String getPatients() {
		if (ListUtil.isValidList(patList)) {
			return ListUtil.getListByKey(patList, "pid");
		}
		return "";
	}

	public String getUsers() {
		if (ListUtil.isValidList(usersList)) {
			return ListUtil.getListByKey(usersList, "id");
		}
		return "";
	}

	private String adjustSpace(String str) {
		return TextUtils.getValidText(str).replace(Constants.COMMA, ", ");
	}

	private String getFilterStr(String title) {
		return TextUtils.getValidText(title) + Constants.COLON + " ";
	}

	public String getPage() {
		return "" + page;
	}

	/**
	 * Clears first, then adds a patients label before a providers label, each only when ListUtil
	 * accepts that list, so the result holds zero to two entries.
	 */
	public void setFilterStr() {
		filterStr.clear();

		if (ListUtil.isValidList(patList)) {
			filterStr.add(getFilterStr("Patients") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(patList, FieldUtil.FULL_NAME))));
		}

		if (ListUtil.isValidList(usersList)) {
			filterStr.add(getFilterStr("Providers") + TextUtils.makeFirstLetterCapital(adjustSpace(ListUtil.getListByKeySeparator(usersList, "name"))));
		}
	}
}
