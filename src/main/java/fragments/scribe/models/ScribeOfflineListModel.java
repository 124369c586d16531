/*
 * Keeps offline and queued scribe records in one shared, lazily built list, newest first. After
 * every change it writes the whole model to preferences through DocToMeApplication.prefs. Records
 * match by id through ScribeDataItemModel.equals, so adding a record whose id is already present
 * replaces that entry instead of adding a second copy. Direction views come from
 * ScribeNotesUtil.getFilteredData, while clearOfflineData removes entries by the queued flag. Most
 * methods act on getInstance() instead of the receiver, so a call on any instance touches the
 * shared list.
 */
package fragments.scribe.models;

import activities.DocToMeApplication;

import com.google.gson.annotations.SerializedName;

import fragments.scribe.utils.ScribeDirectionEnum;
import fragments.scribe.utils.ScribeNotesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import listener.ClearAllModelsListener;

import util.utilities.AdapterUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ScribeOfflineListModel implements ClearAllModelsListener, Serializable
{

	private static ScribeOfflineListModel _obj;

	public ScribeOfflineListModel()
	{
		activities.BaseActivity.addClearDataListener(this);
	}

	public static ScribeOfflineListModel getInstance()
	{
		if (_obj == null)
		{
			_obj = new ScribeOfflineListModel();
		}
		return _obj;
	}

	public void setList(ScribeOfflineListModel _obj) {
		this._obj = _obj;
	}

	@Override
	public boolean onClearData() {
		_obj.response.code = "";
		_obj.response.message = "";
		_obj = null;
		return true;
	}

	public boolean isValidData() {
		return ListUtil.isValidArrayList(getInstance().response.data);
	}

	public boolean isValidData(ScribeDirectionEnum direction) {
		return ListUtil.isValidArrayList(getData(direction));
	}

	/**
	 * New records go to index 0, which keeps the list newest first. A record with a known id is
	 * replaced in place through updateRecord, which persists on its own.
	 */
	public void addDataItem(ScribeDataItemModel model) {
		if (getInstance().response.data == null) {
			getInstance().response.data = new ArrayList<>();
		}
		//update if record already available in list
		if (getInstance().response.data.contains(model)) {
			updateRecord(model);
		} else {
			getInstance().response.data.add(0, model);
		}
		updateDataInPrefs();
	}

	public void updateDataInPrefs() {
		DocToMeApplication.prefs.setScribeOfflineList(getInstance());
	}

	/**
	 * Removes and then reinserts at the same index, so the entry keeps its position. For example,
	 * with ids [c, b, a], updating b puts the new object at index 1. Preferences are written even
	 * when no match is found.
	 */
	public void updateRecord(ScribeDataItemModel dataModel) {
		if (getInstance().isValidData() && getInstance().response.data.contains(dataModel)) {
			int index = getInstance().response.data.indexOf(dataModel);
			getInstance().response.data.remove(index);
			getInstance().response.data.add(index, dataModel);
		}
		updateDataInPrefs();
	}

	public void removeItem(ScribeDataItemModel data) {
		getInstance().response.data.remove(data);
		getInstance().updateDataInPrefs();
	}

	public ArrayList<ScribeDataItemModel> getCompleteData() {
		if (getInstance().isValidData()) {
			return getInstance().response.data;
		}
		return new ArrayList<>();
	}

	public ArrayList<ScribeDataItemModel> getData(ScribeDirectionEnum direction) {
		if (isValidData()) {
			return ScribeNotesUtil.getFilteredData(direction, getInstance().response.data);
		}
		return new ArrayList<>();
	}

	/**
	 * The index counts only items in the queued view from getData(QUEUE), not the full list. An
	 * index at or past that view's size returns null.
	 */
	public ScribeDataItemModel getItem(int parentIndex) {
		if (isValidData()) {
			if (parentIndex < AdapterUtil.getItemCount(getData(ScribeDirectionEnum.QUEUE))) {
				return getData(ScribeDirectionEnum.QUEUE).get(parentIndex);
			}
		}
		return null;
	}

	/**
	 * Clears item from data by direction.
	 *
	 * @param direction Direction based on which data will be cleared.
	 */
	public void clearOfflineData(ScribeDirectionEnum direction) {
		// If the requested view is empty, the whole list is reset to empty instead of filtered.
		// Otherwise the iterator removes from the live shared list: OFFLINE drops records that are
		// not queued, QUEUE drops queued ones, and any other direction removes nothing.
		if (getInstance().isValidData(direction)) {
			Iterator<ScribeDataItemModel> iterator = getInstance().getCompleteData().iterator();
			while (iterator.hasNext()) {
				ScribeDataItemModel child = iterator.next();
				if (ScribeDirectionEnum.OFFLINE.equals(direction) && !child.queued) {
					iterator.remove();
				} else if (ScribeDirectionEnum.QUEUE.equals(direction) && child.queued) {
					iterator.remove();
				}
			}
		} else {
			getInstance().response.data = new ArrayList<>();
		}
		updateDataInPrefs();
	}

	/**
	 * True when any queued record has an assessment section whose problem, plan or assessment uuid
	 * is a valid value.
	 */
	public boolean isValidAnyPandAlist() {
		if (getInstance().isValidData(ScribeDirectionEnum.QUEUE)) {
			for (ScribeDataItemModel item : getInstance().getData(ScribeDirectionEnum.QUEUE)) {
				if (ListUtil.isValidList(item.assessmentSection)) {
					for (PandASectionModel section : item.assessmentSection) {
						if (TextUtils.isAnyValidValues(section.problem.uuid, section.plan.uuid, section.assessment.uuid)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public class Response
	{
		@SerializedName("code")
		public String code;
		@SerializedName("msg")
		public String message;

		public ArrayList<ScribeDataItemModel> data = new ArrayList<>();
	}

	public Response response = new Response();


	/**
	 * Runs one time migration for renaming last and first name to same using space.
	 *
	 * @return True if required migration successfully performed else False.
	 */
	public boolean runMigration() {
		boolean migration_performed = false;
		if (getInstance().isValidData()) {
			for (ScribeDataItemModel model : getCompleteData()) {
				if (TextUtils.isAnyValidValues(model.lastName)) {
					// Joins the first and last name using Util.appendStrSpace between them, then
					// blanks lastName. A second run therefore finds nothing left to move and
					// reports false.
					model.firstName = model.firstName + Util.appendStrSpace(model.firstName) + model.lastName;
					model.lastName = "";
					migration_performed = true;
				}
			}
		}
		return migration_performed;
	}
}
