package fragments.ToDoList;

import activities.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import models.GeneralModel;
import models.ToDoListModel;
import models.ToDoListModel.DateData;
import models.ToDoListModel.ToDoTask;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ToDoListService;

import util.utilities.BaseSwipeListViewListener;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimePickerUtil.OnTimeSetCustomListener;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.PinnedSectionListView;
import util.utilities.SwipeListView;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.navDrawer.NavToolBar;

public class ToDoListFragment extends BaseFragment {
	private SwipeListView mToDoList;
	private TextView listEmptyText;
	/**
	 * Current filter, either STATUS_CHECKED or STATUS_UNCHECKED; being static it is shared by
	 * every instance and outlives the fragment, and only newInstance resets it to unchecked.
	 */
	private static String TASK_STATUS;
	private static String STATUS_CHECKED = "Checked";
	private static String STATUS_UNCHECKED = "Unchecked";
	/**
	 * Flattened rows backing the adapter; the swipe handlers index into this same list by
	 * position, so it is replaced together with the adapter in setTaskAdapter.
	 */
	private ArrayList<HashMap<Object, Object>> todoList;
	private TodoTaskAdapter mAdapter;
	private ToDoListService mToDoService;
	private ToDoTask mCurrentTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mToDoService = new ToDoListService(getActivity());
	}

	/**
	 * Public no-argument constructor the framework uses to recreate the fragment; unlike
	 * newInstance it leaves TASK_STATUS as it was.
	 */
	public ToDoListFragment() {
	}

	/**
	 * Resets the shared filter before returning, so a fragment made here opens on pending tasks.
	 */
	public static ToDoListFragment newInstance() {
		ToDoListFragment f = new ToDoListFragment();
		TASK_STATUS = STATUS_UNCHECKED;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_todo_list, container, false);

		mAQuery = new AQuery(getActivity(), v);
		listEmptyText = mAQuery.id(R.id.toDoList_emptyText).getTextView();
		mToDoList = (SwipeListView) v.findViewById(R.id.toDoList);
		mToDoList.setSwipeListViewListener(swipeListViewListener);
		mToDoList.setEmptyView(listEmptyText);

		// Create todo list items

		if (ToDoListModel.getInstance().response.dateDataArray != null && ToDoListModel.getInstance().response.dateDataArray.size() > 0) {
			setTaskAdapter();
			getToDoListAPI(false);
		} else {
			getToDoListAPI(true);
		}

		return v;
	}

	/**
	 * The string passed to CallBack equals the name of the public getToDoListCallback method
	 * below, which receives the result, so the two names are kept identical.
	 */
	private void getToDoListAPI(boolean isShowProgressDialog) {
		mToDoService.getToDoList(isShowProgressDialog, new CallBack(this, "getToDoListCallback"));
	}

	/**
	 * The response is stored in the model first, because setTaskAdapter reads the model rather
	 * than the argument. A code of "0" counts as success; any other code leaves the previous rows
	 * on screen and shows a toast. The empty-list text is set here only, after a response of
	 * either kind.
	 */
	public void getToDoListCallback(Object who, Object list) {

		// Update the model
		ToDoListModel.getInstance().setList((ToDoListModel) list);
		// Response received
		if (ToDoListModel.getInstance().response.code.equalsIgnoreCase("0")) {

			// Set adapter
			setTaskAdapter();

		}
		// Failed to response
		else {
			ToastUtil.getInstance().showToastMsg(getActivity(), "To do list loading error. Please try later.");
		}
		listEmptyText.setText("No data found.");
	}

	/**
	 * Deletes by task id without a progress dialog; on success deleteTaskCallback refetches the
	 * list quietly so the row disappears.
	 */
	private void deleteTaskAPI(String noteId) {
		mToDoService.deleteToDoList(noteId, false, new CallBack(this, "deleteTaskCallback"));
	}

	public void deleteTaskCallback(Object who, Object list) {

		// Update the model
		GeneralModel.getInstance().setList((GeneralModel) list);
		// Response received
		if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
			getToDoListAPI(false);
		}
		// Failed to response
		else {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while deleting task. Try again.");
		}
	}
	
	/**
	 * Sends the new status for the task's id with a progress dialog; the rows change when
	 * updateTaskStatusCallback refetches and rebuilds the adapter.
	 */
	private void updateTextNoteAPICall(ToDoTask noteItem, String status) {
		mToDoService.updateTaskStatus(noteItem.id, status, true, new CallBack(this, "updateTaskStatusCallback"));
	}

	public void updateTaskStatusCallback(Object who, Object list) {

		// Update the model
		GeneralModel.getInstance().setList((GeneralModel) list);
		// Response received
		if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
			getToDoListAPI(false);
		}
		// Failed to response
		else {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Error occur while updating task. Try again.");
		}
	}

	private void setTaskAdapter() {
		todoList = manageDataList(TASK_STATUS);
		// Set adapter
		mAdapter = new TodoTaskAdapter(getActivity(), todoList);
		mToDoList.setAdapter(mAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		setActionBarTitle("To Do List", null, true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Drops items already in the menu so the to-do actions are not stacked on another screen's
		// items.
		menu.clear();
		inflater.inflate(R.menu.todotask_menu, menu);
	}

	/**
	 * Home toggles the navigation drawer, and the two filter items switch TASK_STATUS and redraw
	 * from the cache without a network call. Only add-task returns true directly; the other cases
	 * fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			NavToolBar.getInstance().toggleMenu();
			break;
		case R.id.action_add_task:
			BaseActivity.replaceFragmentByTag(getActivity(), AddTextFragment.getInstance(null, false));
			return true;
		case R.id.checked_task:
			TASK_STATUS = STATUS_CHECKED;
			setTaskAdapter();
			break;
		case R.id.unchecked_task:
			TASK_STATUS = STATUS_UNCHECKED;
			setTaskAdapter();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers a text note (index 0) or a checklist (any other index) and opens the matching editor
	 * fragment; both entries use the same icon.
	 */
	private void showToDoItemTypeDialog() {
		// Option images and text
		String[] items = { "Text", "Checklist" };
		Integer[] images = { R.drawable.favorite_inactive, R.drawable.favorite_inactive };

		ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(getActivity(), items, images);
		DialogUtil.show(new AlertDialog.Builder(getActivity()).setTitle("Add Note").setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					ToastUtil.getInstance().showToastMsg(getActivity(), "Add Text");
					BaseActivity.replaceFragmentByTag(getActivity(), AddTextFragment.getInstance(null, false));
				} else {
					ToastUtil.getInstance().showToastMsg(getActivity(), "Add CheckList");
					BaseActivity.replaceFragmentByTag(getActivity(), AddCheckListFragment.newInstance());
				}
			}
		}).create(), getActivity());
	}

	// Option dialog
	Dialog option_dialog = null;

	/**
	 * The third entry reads "Uncheck" for a checked task and "Check" otherwise. The click handler
	 * matches on the entry text, so the labels and the handler branches must change together.
	 */
	private void showMenuDialog(String title) {

		final String[] popUpArray = { "Delete", "Edit", "Check", "Reminder" };

		if (mCurrentTask.status.equalsIgnoreCase(STATUS_CHECKED)) {
			popUpArray[2] = "Uncheck";
		} else
			popUpArray[2] = "Check";

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Set the dialog title
		builder.setTitle(title).setItems(popUpArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				String clicked_item = popUpArray[which].toString();

				if (clicked_item.equalsIgnoreCase("Delete")) {
					showDeleteConfirmationDialog();
				} else if (clicked_item.equalsIgnoreCase("Edit")) {
					BaseActivity.replaceFragmentByTag(getActivity(), AddTextFragment.getInstance(mCurrentTask, true));
				} else if (clicked_item.equalsIgnoreCase("Check") || clicked_item.equalsIgnoreCase("Uncheck")) {
					ToDoTask selectedTask = mCurrentTask;
					String checkStatus = mCurrentTask.status;

					// An unchecked task is sent as checked, anything else as unchecked. The local
					// copy's status is flipped too, while the rows themselves are rebuilt from the
					// model once the status callback refetches.
					if (checkStatus.equalsIgnoreCase(STATUS_UNCHECKED)) {
						updateTextNoteAPICall(mCurrentTask, STATUS_CHECKED);
						selectedTask.status = STATUS_CHECKED;
						int index = ToDoListModel.getInstance().response.dateDataArray.indexOf(mCurrentTask);
					} else {
						updateTextNoteAPICall(mCurrentTask, STATUS_UNCHECKED);
						selectedTask.status = STATUS_UNCHECKED;
					}
					mAdapter.notifyDataSetChanged();
				} else if (clicked_item.equalsIgnoreCase("Reminder")) {
					showReminderDialog();
				}
			}
		});
		DialogUtil.show(builder.create(), getActivity());
	}

	/**
	 * Asks before deleting; only Yes sends the delete for mCurrentTask's id, and No just closes
	 * the dialog.
	 */
	private void showDeleteConfirmationDialog() {
		AlertDialog.Builder dialog_alert = new AlertDialog.Builder(getActivity());
		dialog_alert.setTitle("Confirmation!").setMessage("Are you sure you want to remove the task?").setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTaskAPI(mCurrentTask.id);
				dialog.dismiss();
			}
		});
		DialogUtil.show(dialog_alert.create(), getActivity());
	}

	/**
	 * Tomorrow reminder time in yyyy-MM-dd HH:mm. The time-picker callback writes it and the
	 * snooze button reads it, which is why it is a field; an empty string means no time was
	 * picked.
	 */
	String tomorrowSelectedTime = "";

	/**
	 * Builds the snooze dialog with three sections: today (an amount of minutes or hours from
	 * now), tomorrow (a time) and some day (a date and time). Each section's header toggles its
	 * own body, sets its radio button to match, and hides and unchecks the other two, so at most
	 * one radio is checked when Snooze reads them. option_dialog is assigned at the end, before
	 * any button handler can run.
	 */
	@SuppressLint("NewApi")
	private void showReminderDialog() {

		AlertDialog.Builder alerDialog = new AlertDialog.Builder(getActivity());
		alerDialog.setTitle("Snooze until...");

		View alertDialogView = getDialogCustomView();

		View todayButton = alertDialogView.findViewById(R.id.notification_todayButton);
		final View todayTimeLayout = alertDialogView.findViewById(R.id.notification_todayTime_layout);

		final EditText todayEditTxt = (EditText) alertDialogView.findViewById(R.id.notification_today_editText);
		final RadioButton todayRatioButton = (RadioButton) alertDialogView.findViewById(R.id.today_radio_button);
		final Button timeUnitSpinner = (Button) alertDialogView.findViewById(R.id.notification_today_spinner);

		View tomorrowButton = alertDialogView.findViewById(R.id.notification_tomorrowButton);
		final RadioButton tomorrowRadioButton = (RadioButton) alertDialogView.findViewById(R.id.tomorrow_radio_button);
		final View tomorrowView = alertDialogView.findViewById(R.id.notification_tomorrowTime);

		View someDayButton = alertDialogView.findViewById(R.id.notification_customButton);
		final RadioButton someDayRatioButton = (RadioButton) alertDialogView.findViewById(R.id.custom_radio_button);
		final View customView = alertDialogView.findViewById(R.id.notification_dateTime);

		Button cancelButton = (Button) alertDialogView.findViewById(R.id.notification_alert_cancel_button);
		Button snoozeButton = (Button) alertDialogView.findViewById(R.id.notification_alert_snooze_button);

		todayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The radio follows the section's new visibility, so a second tap collapses the
				// today section and unchecks it.
				todayRatioButton.setChecked(toggleVisibility(todayTimeLayout));
				hideView(tomorrowRadioButton, tomorrowView);
				hideView(someDayRatioButton, customView);
			}
		});

		timeUnitSpinner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.log("notificationTimeUnitSpinner clicked.");
				showTimeUnitsPopUp(v);
			}
		});

		tomorrowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tomorrowRadioButton.setChecked(toggleVisibility(tomorrowView));
				hideView(todayRatioButton, todayTimeLayout);
				hideView(someDayRatioButton, customView);
			}
		});

		final View tomorrowTimeView = tomorrowView;
		tomorrowTimeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Once the picker reports a time, the listener reads it back from the clicked
				// view's text, so that text is the source of the value.
				DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
				DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new OnTimeSetCustomListener() {

					@Override
					public void onTimeSetCustom() {
						String timeStr = ((TextView) v).getText() + "";
						timeStr = TextUtils.getFormatText(timeStr);
						if (timeStr.isEmpty()) {
						} else {
							// Splits "HH:mm" text into hours and minutes; for example, "09:30"
							// gives 9 and 30.
							String[] split = timeStr.split(":");
							int minutes = 0;
							int hours = 0;
							if (split.length > 0) {
								hours = Integer.valueOf(split[0]);
								minutes = Integer.valueOf(split[1]);
							} else {
								// Nothing selected. So keep iniital time
							}

							Calendar calendar = Calendar.getInstance();
							// Calendar is lenient by default, so a day past the month's end rolls
							// over; for example, 31 January plus one becomes 1 February.
							calendar.set(Calendar.DAY_OF_MONTH, (1 + calendar.get(Calendar.DAY_OF_MONTH))); // Tomorrow
																											// date

							calendar.set(Calendar.HOUR, hours);
							calendar.set(Calendar.MINUTE, minutes);

							// The stored value stays in the service pattern, while the view shows
							// the same moment as MM/dd/yyyy HH:mm.
							tomorrowSelectedTime = getTomorrowSelectTime(calendar);

							// Set the selected time to button UI
							String dateStr = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy HH:mm", tomorrowSelectedTime);

							((TextView) tomorrowTimeView).setText(dateStr);
						}
					}
				});
			};
		});

		someDayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				someDayRatioButton.setChecked(toggleVisibility(customView));
				hideView(todayRatioButton, todayTimeLayout);
				hideView(tomorrowRadioButton, tomorrowTimeView);
			}
		});

		customView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Both a time and a date picker are opened on the clicked view, and only the
				// time-set listener is registered; its value is read from the view's text.
				DateTimePickerUtil.getInstance().showTimePickerDialog(getActivity(), v, false, false);
				DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), v, false, false);
				DateTimePickerUtil.getInstance().setOnTimeSetCustomListener(new OnTimeSetCustomListener() {

					@Override
					public void onTimeSetCustom() {

						// Store the chosen date and time in the server format
						someDayTimeSelected = DateTimeUtil.getFormattedDate("MM/dd/yyyy HH:mm", "yyyy-MM-dd HH:mm", ((TextView) v).getText() + "");
					}
				});
			}
		});

		// Closes without sending anything; the chosen tomorrow and some-day values stay in their
		// fields.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				option_dialog.dismiss();
				option_dialog.cancel();
			}
		});

		// Only the section whose radio is checked is read. For today, the unit button's label
		// decides the unit: "Hours" in any case adds hours, and any other label adds minutes. Each
		// branch sends the task's id, text and current status with the chosen time, and
		// updateReminderCallback handles the reply.
		snoozeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (todayRatioButton.isChecked()) {
					// Getting the values from today layout
					String totalTimeFromNow = todayEditTxt.getText().toString();
					String timeUnit = timeUnitSpinner.getText().toString();

					if (totalTimeFromNow.isEmpty() || totalTimeFromNow.length() == 0) {
						ToastUtil.getInstance().showToastMsg(getActivity(), "Enter today Time.");
					} else {
						String selectedTime = "";
						if (timeUnit.equalsIgnoreCase("Hours")) {
							selectedTime = getTodaySelectedTime(true, totalTimeFromNow);
						} else {
							selectedTime = getTodaySelectedTime(false, totalTimeFromNow);
						}
						Logger.log("Selected Time === " + selectedTime);
						mToDoService.updateReminder(mCurrentTask.id, mCurrentTask.task, selectedTime, mCurrentTask.status, true, true, new CallBack(
								ToDoListFragment.this, "updateReminderCallback"));
					}
				} else if (tomorrowRadioButton.isChecked()) {
					// An empty value means no tomorrow time was picked, so the user is prompted
					// instead of a request being sent.
					if (!tomorrowSelectedTime.equalsIgnoreCase("")) {
						mToDoService.updateReminder(mCurrentTask.id, mCurrentTask.task, tomorrowSelectedTime, mCurrentTask.status, true, true, new CallBack(
								ToDoListFragment.this, "updateReminderCallback"));
					} else {
						ToastUtil.getInstance().showToastMsg(getActivity(), "Select tomorrow time.");
					}
				} else if (someDayRatioButton.isChecked()) {

					if (!someDayTimeSelected.equalsIgnoreCase("")) {
						mToDoService.updateReminder(mCurrentTask.id, mCurrentTask.task, someDayTimeSelected, mCurrentTask.status, true, true, new CallBack(
								ToDoListFragment.this, "updateReminderCallback"));
					} else {
						ToastUtil.getInstance().showToastMsg(getActivity(), "Select some time to snooze.");
					}
				}
				option_dialog.cancel();
				option_dialog.dismiss();
			}
		});

		alerDialog.setView(alertDialogView);

		// Create and show dialog
		option_dialog = alerDialog.create();
		DialogUtil.show(option_dialog, getActivity());
	}

	/**
	 * Some-day reminder time in yyyy-MM-dd HH:mm, set by the custom picker's listener; an empty
	 * string means nothing was picked.
	 */
	String someDayTimeSelected = "";

	/**
	 * Inflated without a parent because AlertDialog.setView attaches it.
	 */
	private View getDialogCustomView() {

		View alertDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.notifications_alertdialog_view, null, false);
		return alertDialogView;
	}

	/**
	 * Lists Minutes and Hours under the unit button and writes the chosen title onto that button,
	 * which the snooze handler later compares with "Hours".
	 */
	@SuppressLint("NewApi")
	private void showTimeUnitsPopUp(final View baseview) {
		String[] units = { "Minutes", "Hours" };
		PopupMenu popUp = new PopupMenu(getActivity(), baseview);
		for (int i = 0; i < units.length; i++) {
			popUp.getMenu().add(0, i, 0, units[i]);
		}
		popUp.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				((TextView) baseview).setText(item.getTitle().toString());
				return true;
			}
		});
		popUp.show();

	}

	/**
	 * Flips a view between VISIBLE and GONE and returns whether it is now visible, so the caller
	 * can set a radio to match; an INVISIBLE view becomes GONE and false is returned.
	 */
	private boolean toggleVisibility(View view) {
		int visibility = view.getVisibility();
		view.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		return view.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * Unchecks the radio and collapses its section; used to close every section except the one
	 * just tapped.
	 */
	private void hideView(RadioButton btn, View view) {
		if (btn.isChecked()) {
			btn.setChecked(false);
		}
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * A code of "0" counts as success and triggers a refetch with a progress dialog, so the row's
	 * reminder image and time follow the server.
	 */
	public void updateReminderCallback(Object who, Object list) {

		// Update the model
		GeneralModel.getInstance().setList((GeneralModel) list);
		// Response received
		if (GeneralModel.getInstance().response.code.equalsIgnoreCase("0")) {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Reminder updated successfully.");
			getToDoListAPI(true);
		}
		// Failed to response
		else {
			ToastUtil.getInstance().showToastMsg(getActivity(), "Reminder set failure. Try again.");
		}
	}

	/**
	 * Adds the entered amount to the current time, and the lenient Calendar carries any overflow
	 * into the next field. For example, 10:50 plus 30 minutes sets MINUTE to 80, which gives
	 * 11:20. The text must parse as an integer, or Integer.valueOf throws.
	 */
	private String getTodaySelectedTime(boolean isHours, String totalTimeFromNowStr) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		if (isHours) {
			int todayActionTime = Integer.valueOf(totalTimeFromNowStr);
			calendar.set(Calendar.HOUR, calendar.get(Calendar.HOUR) + todayActionTime); // hours
																						// added
		} else {
			int todayActionTime = Integer.valueOf(totalTimeFromNowStr);
			calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + todayActionTime); // minutes
																							// added
		}
		return sdf.format(calendar.getTimeInMillis());
	}

	/**
	 * Formats to minute precision in the same pattern used for the today and some-day reminders.
	 */
	private String getTomorrowSelectTime(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(calendar.getTimeInMillis());
	}

	/**
	 * Under the checked filter there is one header labelled with the status text, and each date's
	 * checked tasks follow it with the overdue flag left false. Under the unchecked filter each
	 * date gets a header even when none of its tasks match, and the flag is reset per date. For
	 * example, an "Overdue" date with one pending task plus a date with only a checked task gives
	 * three unchecked rows: two headers and one task.
	 */
	private ArrayList<HashMap<Object, Object>> manageDataList(String status) {

		ArrayList<HashMap<Object, Object>> list = new ArrayList<HashMap<Object, Object>>();
		boolean isOverDueTask = false;

		// For Checked task
		if (status.equalsIgnoreCase(STATUS_CHECKED)) {
			list.add(getDateMapObject(status));
		}

		// Looping nested list for date
		for (DateData date : ToDoListModel.getInstance().response.dateDataArray) {

			// Add to List, if pending

			if (status.equalsIgnoreCase(STATUS_UNCHECKED)) {

				// Date column
				list.add(getDateMapObject(date.day));
				isOverDueTask = date.day.equalsIgnoreCase("Overdue");
			}

			// Notes column
			for (ToDoTask toDoTask : date.notesDataArray) {
				// Compared ignoring case, so "checked" and "Checked" both match the filter.
				if (toDoTask.status.equalsIgnoreCase(status)) {
					// Add to List, if status matches
					list.add(getNotesMapObject(toDoTask, isOverDueTask));
				}
			}
		}
		return list;

	}

	/**
	 * Header row: STICKY true marks a pinned section, and DAY holds either a yyyy-MM-dd date or a
	 * label such as Overdue or Checked.
	 */
	private HashMap<Object, Object> getDateMapObject(String dayStr) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(MapKeys.STICKY, true);
		map.put(MapKeys.DAY, dayStr);
		return map;
	}

	/**
	 * Task row copying the task's fields under MapKeys. NOTIFICATION_TIME holds display text
	 * rather than the server timestamp: a relative span such as "2 hours ago" for overdue tasks,
	 * and a clock time such as "3:05 PM" otherwise.
	 */
	@SuppressLint("SimpleDateFormat")
	private HashMap<Object, Object> getNotesMapObject(ToDoTask notesDataArray, boolean isOverDue) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put(MapKeys.STICKY, false);
		map.put(MapKeys.DESCRIPTION, notesDataArray.description);
		map.put(MapKeys.ID, notesDataArray.id);
		map.put(MapKeys.NOTIFICATION, notesDataArray.notification);
		map.put(MapKeys.TASK, notesDataArray.task);
		map.put(MapKeys.STATUS, notesDataArray.status);
		map.put(MapKeys.TITLE, notesDataArray.title);
		map.put(MapKeys.USER_ID, notesDataArray.user_id);
		map.put(MapKeys.CREATED_AT, notesDataArray.created_at);

		// Overdue tasks show a relative time, others "h:mm a"
		if (isOverDue) {
			String notificationTime = notesDataArray.notification_time;

			String dateStr = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", notificationTime);
			Long timeToMilli = DateTimeUtil.getTimeStampToMilli(dateStr);
			String relative = DateUtils.getRelativeTimeSpanString(timeToMilli.longValue(), System.currentTimeMillis(), -50000L).toString();

			map.put(MapKeys.NOTIFICATION_TIME, relative);
		} else {
			String timeStr = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "h:mm a", notesDataArray.notification_time);
			map.put(MapKeys.NOTIFICATION_TIME, timeStr);
		}

		return map;
	}

	/**
	 * Rebuilds a task from a row map; notification_time receives the display text stored by
	 * getNotesMapObject, not the server timestamp.
	 */
	private ToDoTask createTaskFromMap(HashMap<Object, Object> dataMap) {
		ToDoTask toDoTask = new ToDoTask();
		toDoTask.id = (String) dataMap.get(MapKeys.ID);
		toDoTask.user_id = (String) dataMap.get(MapKeys.USER_ID);
		toDoTask.task = (String) dataMap.get(MapKeys.TASK);
		toDoTask.title = (String) dataMap.get(MapKeys.TITLE);
		toDoTask.description = (String) dataMap.get(MapKeys.DESCRIPTION);
		toDoTask.status = (String) dataMap.get(MapKeys.STATUS);
		toDoTask.notification_time = (String) dataMap.get(MapKeys.NOTIFICATION_TIME);
		toDoTask.created_at = (String) dataMap.get(MapKeys.CREATED_AT);
		toDoTask.notification = (String) dataMap.get(MapKeys.NOTIFICATION);
		return toDoTask;
	}

	/***
	 * Custom Adapter
	 */
	private class TodoTaskAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<HashMap<Object, Object>> dataList = new ArrayList<HashMap<Object, Object>>();

		public TodoTaskAdapter(Context contxt, ArrayList<HashMap<Object, Object>> list) {
			context = contxt;
			mInflater = LayoutInflater.from(contxt);
			dataList = list;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public HashMap<Object, Object> getItem(int position) {
			return (HashMap<Object, Object>) dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated on every call, without reusing convertView. A header row
		 * formats its day as month name, day and year on gray. A task row shows the task text and
		 * its display time, and shows the reminder image only when NOTIFICATION is "true".
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;

			HashMap<Object, Object> map = getItem(position);
			if ((Boolean) map.get(MapKeys.STICKY) == true) // Date view
			{
				view = mInflater.inflate(R.layout.todo_task_list_sticky_item, parent, false);

				TextView dateText = (TextView) view.findViewById(R.id.todo_list_dateTextView);

				View sticky_header_layout = view.findViewById(R.id.sticky_header_layout);

				String day = (String) map.get(MapKeys.DAY);

				String sticky_title = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd", "MMMM dd,yyyy", day);

				// An empty result means the day was not converted as a date, so the raw label is
				// shown instead, red for Overdue and gray otherwise.
				if (!sticky_title.isEmpty()) {
					sticky_header_layout.setBackgroundColor(Color.GRAY);
					dateText.setText(sticky_title);
				} else {

					if (day.equalsIgnoreCase("Overdue")) {
						sticky_header_layout.setBackgroundColor(Color.RED);
					} else {
						sticky_header_layout.setBackgroundColor(Color.GRAY);
					}

					dateText.setText(day);
				}
			} else // Notes view
			{
				view = mInflater.inflate(R.layout.todo_task_list_item, parent, false);

				TextView taskTitleTxt = (TextView) view.findViewById(R.id.tvTaskTitle);
				TextView taskContentsTxt = (TextView) view.findViewById(R.id.tvTaskContents);
				TextView taskTimeTxt = (TextView) view.findViewById(R.id.tvTask_created_Time);
				ImageView reminder_imgview = (ImageView) view.findViewById(R.id.imgReminder);

				taskTitleTxt.setText((String) map.get(MapKeys.TASK));

				// Cross the already checked
				String checkStatus = (String) map.get(MapKeys.STATUS);
				// Checked tasks keep their text and are struck through by adding the flag to the
				// title's existing paint flags.
				if (checkStatus.equalsIgnoreCase(STATUS_CHECKED)) {

					taskTitleTxt.setPaintFlags(taskTitleTxt.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
				} else {
					taskContentsTxt.setPaintFlags(0); // no graphics effects applied
				}

				String notificationTime = (String) map.get(MapKeys.NOTIFICATION_TIME);
				String reminderTxt = (String) map.get(MapKeys.NOTIFICATION);
				String updatedAt = (String) map.get(MapKeys.CREATED_AT);

				// INVISIBLE rather than GONE keeps the image's space, so rows with and without
				// reminders line up.
				if (reminderTxt != null && !reminderTxt.isEmpty() && reminderTxt.equalsIgnoreCase("true")) {
					reminder_imgview.setVisibility(View.VISIBLE);
				} else {
					reminder_imgview.setVisibility(View.INVISIBLE);
				}
				taskTimeTxt.setText(notificationTime);
			}
			((SwipeListView) parent).recycle(view, position);
			return view;
		}

		/**
		 * Headers are view type 0 and tasks type 1; isItemViewTypePinned makes only type 0 stick
		 * to the top while scrolling.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (Boolean) getItem(position).get(MapKeys.STICKY) == true ? 0 : 1;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 0;
		}
	}

	// SwipeList OnItemTouch handler
	BaseSwipeListViewListener swipeListViewListener = new BaseSwipeListViewListener() {
		@Override
		public void onClickFrontView(int position) {

			HashMap<Object, Object> map = todoList.get(position);
			if ((Boolean) map.get(MapKeys.STICKY) == false) {
				ToDoTask todoTask = createTaskFromMap(map);
				mCurrentTask = todoTask;
				BaseActivity.replaceFragmentByTag(getActivity(), AddTextFragment.getInstance(todoTask, true));
			}
		}

		// A long press reads the row through the adapter, sets mCurrentTask, and opens the action
		// menu titled with the task's title.
		@Override
		public void onLongClickFrontView(ListAdapter adapter, int pos) {
			HashMap<Object, Object> mItem = (HashMap<Object, Object>) adapter.getItem(pos);
			if ((Boolean) mItem.get(MapKeys.STICKY) == false) {
				mCurrentTask = createTaskFromMap(mItem);
				showMenuDialog(mCurrentTask.title);
			}
		}

		// Swiping a task row open asks to complete it, and the position is passed on so the dialog
		// can slide the row closed again.
		@Override
		public void onOpened(int position, boolean toRight) {

			HashMap<Object, Object> map = todoList.get(position);
			if ((Boolean) map.get(MapKeys.STICKY) == false) {
				ToDoTask selectedTask = createTaskFromMap(map);
				showCheckTaskAlert(selectedTask, position);
			}
		}
	};

	/**
	 * Yes toggles the status the same way as the menu's Check/Uncheck entry and sends it with a
	 * progress dialog. Both answers close the swiped row so it returns to its front view.
	 */
	private void showCheckTaskAlert(final ToDoTask selectedTask, final int position) {
		AlertDialog.Builder dialog_alert = new AlertDialog.Builder(getActivity());
		dialog_alert.setTitle("Complete Task");
		dialog_alert.setMessage("Would you like to complete the current task?");
		dialog_alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				mToDoList.closeOpenedItem(position);
			}
		}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				String checkStatus = selectedTask.status;
				if (checkStatus.equalsIgnoreCase(STATUS_UNCHECKED)) { // CHECK Task.
					updateTextNoteAPICall(selectedTask, STATUS_CHECKED);
					selectedTask.status = STATUS_CHECKED;
					int index = ToDoListModel.getInstance().response.dateDataArray.indexOf(selectedTask);
				} else { // UNCHECK Task.
					updateTextNoteAPICall(selectedTask, STATUS_UNCHECKED);
					selectedTask.status = STATUS_UNCHECKED;
				}
				mToDoList.closeOpenedItem(position);
			}
		});
		DialogUtil.show(dialog_alert.create(), getActivity());
	}

	/**
	 * Has the same effect as the options-menu filter items: sets TASK_STATUS from the chosen title
	 * and rebuilds the rows from the cache.
	 */
	@SuppressLint("NewApi")
	private void showTaskFilterPopupMenu(View baseview) {
		PopupMenu popUp = new PopupMenu(getActivity(), baseview);
		popUp.getMenu().add(0, 1, 0, "Unchecked Tasks");
		popUp.getMenu().add(0, 2, 0, "Checked Tasks");
		popUp.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String tag = item.getTitle().toString();
				if (tag.equalsIgnoreCase("Unchecked Tasks")) {
					TASK_STATUS = STATUS_UNCHECKED;
				} else if (tag.equalsIgnoreCase("Checked Tasks")) {
					TASK_STATUS = STATUS_CHECKED;
				}
				setTaskAdapter();
				return true;
			}
		});
		popUp.show();
	}

	/**
	 * Dialog list adapter that puts an icon left of each label; icons are matched to items by
	 * position, so both arrays need the same length.
	 */
	public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		private List<Integer> images;

		public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
			super(context, android.R.layout.select_dialog_item, items);
			this.images = images;
		}

		public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
			super(context, android.R.layout.select_dialog_item, items);
			this.images = Arrays.asList(images);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
			// The 12 dp icon gap is converted to pixels for the current screen; for example, it is
			// 24 px at a density of 2.0.
			textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getActivity().getResources().getDisplayMetrics()));
			return view;
		}

	};

	/**
	 * Keys shared by manageDataList, the adapter and createTaskFromMap; header rows use only
	 * STICKY and DAY, and task rows use the rest.
	 */
	private static class MapKeys {
		public static String NOTIFICATION = "NOTIFICATION";
		public static String DESCRIPTION = "DESCRIPTION";
		public static String USER_ID = "USER_ID";
		public static String TASK = "TASK";
		public static String NOTIFICATION_TIME = "NOTIFICATION_TIME";
		public static String STATUS = "STATUS";
		public static String ID = "ID";
		public static String TITLE = "TITLE";
		public static String CREATED_AT = "CREATED_AT";
		public static String DAY = "DAY";
		public static String STICKY = "STICKY";
	}
}
