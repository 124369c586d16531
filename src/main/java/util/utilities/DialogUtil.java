/*
 * Builds and shows the app's dialogs and reports the user's choice through callback interfaces as
 * integer positions, strings or per-button calls. The dialogs are option lists, yes/no
 * confirmations, PIN and text prompts, comment boxes, HTML views, three-button alerts and
 * growth-chart filters. Every builder except the multi-selection one passes its dialog to show.
 * show records it as the last shown dialog, installs show, dismiss and cancel listeners, and after
 * showing hooks the visible views and keys so user activity calls resetLockScreen. Static state is
 * shared across calls (sShownDialog, mDialogOptionCallBack, mIsCancelable), and button handlers
 * reset it through setDialogOptionListener(null) and clearVariables.
 */
package util.utilities;

import activities.BaseActivity;
import activities.DocToMeApplication;
import activities.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.google.gson.JsonObject;

import fragments.CCM.Interventions.fragments.EducationSelectionDialogFragment;
import fragments.CCM.PlanWizard.models.MetaKeyTitle;
import fragments.CCM.problems.ICDCodeSelectionFragment;
import fragments.DirectMessaging.Models.AddressBookModel;
import fragments.DirectMessaging.Models.DMessageDataModel;
import fragments.Vitals.models.GrowthChartFiltersModel;
import fragments.Vitals.util.VitalsUtil;

import interfaces.CustomButtonsDialogCallBack;
import interfaces.DialogCommentListener;
import interfaces.DialogInputCallBack;
import interfaces.DialogOptionCallBack;
import interfaces.MultiSelectionDialogDoneListener;

import java.util.ArrayList;
import java.util.List;

import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.multiSelectionDialog.MultiSelectionSpinner;

@SuppressWarnings({"unused", "WeakerAccess"})
public class DialogUtil {
    // Labels used by showPasswordExpireDialog when its title equals REMINDER; any other title gets
    // CANCEL and CHANGE_PASSWORD instead.
    private static final String CHANGE_NOW = "Change Now";
    private static final String LATER = "Later";
    public static final String ADD = "Add";
    public static final String COMMENTS = "Comments";
    public static final String PATIENT_COMMENTS = "Patient Comments";
    public static final String REASON = "Reason";
    public static final String PROBLEMS = "Problems";
    public static final String CREATE_ANYWAY = "Create Anyway";
    public static final String SIGN_ANYWAY = "Sign Anyway";
    public static final String SKIP = "Skip";
    public static final String MEDICINES = "Medicines";
    public static final String DELETE = "Delete";
    public static final String RESTORE = "Restore";
    public static final String ENABLE = "Enable";
    public static final String DISABLE = "Disable";
    // Format pattern with a single %s placeholder to be filled with String.format.
    public static final String SNOOZE_PIN_MSG = "%s auto lock for 30  minutes?";
    public static final String MED_DEL_MSG = "Are you sure you want to delete this medication?";
    public static final String ALL_MED_DEL_MSG = "Are you sure you want to delete all medications?";
    public static final String PROBLEM_MSG = "No Problems added for this patient. Please add problems.";
    public static final String SELECT_PRB_MSG = "Are you sure you want to select this problem?";
    public static final String LOGIN_MSG = "Enter your PIN to login";
    public static final String LOGOUT_U_MSG = "Enter your PIN to logout";
    public static final String DELETE_MSG = "Are you sure you want to delete?";
    public static final String CHANGE_PASSWORD = "Change Password";
    public static final String REMIND_LATER = "Remind me  Later";
    public static final String ALERT = "Alert!";
    public static final String CAUTION = "Caution!";
    public static final String INFO_TITLE = "Info!";
    public static final String ERROR = "Error";
    public static final String INVALID_PIN_MSG = "Please enter a valid PIN";
    public static final String YES = "Yes";
    public static final String COUNSELLING_CONFIRMATION = "You have unsaved data in medical counseling, how do you want to proceed?";
    public static String PASS_UPDATE_CANCEL_MSG = "If you don't update your password, you will be logged out!";
    public static String DEL_MSG = "Are you sure you want to delete?";
    public static final String LOGOUT_P_MSG = "Are you sure you want to logout?" + " If you logout, all child users will also logout.";
    public static String REMOVE_MSG = "Are you sure you want to remove?";
    public static final String SWITCH_USER_MSG = "Do you want to switch to other user?";
    // The concatenation is evaluated once when the class initializes, so assigning a new text to
    // PASS_UPDATE_CANCEL_MSG later does not change this value.
    public static String PASSWORD_EXP = "Your password has expired, Please change your password to keep using app. " + PASS_UPDATE_CANCEL_MSG;
    public static String CONFIRM = "Confirmation";
    public static String SECURITY = "Security";
    public static String REMINDER = "Reminder";
    public static String CONFIRM_STR = "Confirm";
    public static String CANCEL_MSG = "Are you sure you want to cancel?";
    public static String DISCARD_MSG = "Do you want to discard the changes?";
    public static String DISCARD_1_MSG = "Are you sure you want to cancel ?";
    public static String LOGOUT_MSG = "Are you sure you want to logout?";
    public static String LOGOUT = "Logout";
    public static String CANCEL = "Cancel";
    public static String CANCEL_APPOINTMENT = "Cancel Appointment";
    public static final String ATTACHMENT_DEL_MSG = "Are you sure you want to delete this attachment";
    public static String LOGIN = "Login";
    public static String CONTINUE = "Continue";
    // Position codes passed to the callbacks: positive buttons pass CONFIRM_YES, and
    // showCounsellingConfirmationDialog passes 1, 2 and 3 for cancel, discard and save-and-next.
    public static int CONFIRM_YES = 0;
    public static int CONFIRM_CANCEL = 1;
    public static int CONFIRM_DISCARD = 2;
    public static int CONFIRM_SAVE_NEXT = 3;
    public static final String SURE_MSG = "Are you sure you want to ";
    public static final String CHOOSE_DOCUMENT_SOURCE = "Choose Document Source";
    public static final String NO = "No";
    public static final String OK = "OK";
    // Matches the -1 that most negative buttons pass; isDeny tests for it.
    public static int DENY = -1;
    // Last dialog handed to show; read by setNonCancelableDialog and cancelDialog() and cleared by
    // clearVariables.
    private static Dialog sShownDialog;
    // Read when they run by the dismiss and cancel listeners that show installs. Builders store
    // their callback here before showing, and button handlers null it after their own report.
    private static DialogOptionCallBack mDialogOptionCallBack;
    // Only showStaticInfoDialog uses this, so that a new static info dialog can dismiss the
    // previous one first.
    private static AlertDialog dialog;
    // When true, show's listeners report -2 instead of -1 for a dialog closed without a button.
    // The two Cancelable builders set it, and the dismiss listener resets it to false.
    private static boolean mIsCancelable;
    // One shared watcher that setDialogFragmentListener attaches to visible EditTexts, so each
    // edit in those fields counts as user activity.
    private static final InputTextWatcher textWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            resetLockScreen();
        }
    };

    // Replaces the shared callback. Passing null silences show's listeners for the dialog being
    // closed.
    public static void setDialogOptionListener(DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
    }

    // Records the dialog in sShownDialog, wires the lock and callback listeners, and shows it on
    // the UI thread. Any show, dismiss or cancel listener set on the dialog before this call is
    // replaced. With a null activity the dialog is recorded but never shown, and for a finishing
    // or destroyed activity it stops after attaching listeners. Activity.runOnUiThread runs the
    // block immediately when already on the UI thread, so callers on that thread can use getButton
    // right after this returns.
    public static void show(final Dialog dialog, Activity referenceActivity) {
        if (dialog == null) {
            return;
        }
        if (sShownDialog != null) {
            sShownDialog = null;
        }

        sShownDialog = dialog;
        if (referenceActivity == null) {
            return;
        }

        // On show, LockScreen.enableLock runs only when the screen-lock preference is on.
        dialog.setOnShowListener(dialogInterface -> {
            if (DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.enableLock(referenceActivity);
            }
        });
        // The dismiss branch calls enableLock only when the preference is off, the opposite test
        // to the show branch. It then reports -2 if mIsCancelable is set, otherwise -1, to any
        // callback still stored, and clears the flag so the next dialog starts non-cancelable.
        dialog.setOnDismissListener(dialogInterface -> {
            if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.enableLock(referenceActivity);
            }
            if (mDialogOptionCallBack != null) {
                mDialogOptionCallBack.passClickedPosition(mIsCancelable ? -2 : -1);
            }
            mIsCancelable = false;
        });

        // Reports the same code as dismiss but leaves the flag alone. Dialog.cancel is followed by
        // a dismiss, so one back press can reach both listeners while a callback is stored.
        dialog.setOnCancelListener(dialogInterface -> {
            if (mDialogOptionCallBack != null) {
                mDialogOptionCallBack.passClickedPosition(mIsCancelable ? -2 : -1);
            }
        });
        // Listeners are attached even for a dying activity, but no window is shown on a finishing
        // or destroyed one.
        if (referenceActivity.isFinishing() || referenceActivity.isDestroyed()) {
            return;
        }

        referenceActivity.runOnUiThread(() -> {
            // A dialog already on screen is not shown again, and its views are not re-hooked.
            if (!dialog.isShowing()) {
                // A failure to show is logged, and the view hooks below are still attempted.
                try {
                    dialog.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                // After showing, every visible view of the window, the decor root included, gets
                // the touch listener and the dialog gets the key listener. Views that are not
                // shown, such as hidden buttons, are skipped.
                if (dialog.getWindow() != null) {
                    ViewGroup viewGroup = (ViewGroup) dialog.getWindow().getDecorView();
                    List<View> viewList = getAllViews(viewGroup);
                    for (View view : viewList) {
                        if (view.isShown()) {
                            view.setOnTouchListener(dialogViewTouchListener);
                        }
                    }
                    // set on root view
                    viewGroup.setOnTouchListener(dialogViewTouchListener);
                    dialog.setOnKeyListener(onKeyListenerDialog);
                }
            }
        });
    }

    // Applies show's lock hooks to a dialog without showing it. It calls enableLock at once when
    // the preference is on, installs the same dismiss-time check as show, and attaches the text
    // watcher, touch listener and key listener to the current view tree. sShownDialog and the
    // option callback are not touched. Views must already be visible, because isShown filters the
    // list. Any exception while walking them is swallowed.
    public static void setDialogFragmentListener(final Dialog dialog, FragmentActivity referenceActivity) {
        if (dialog == null) {
            return;
        }
        if (referenceActivity == null) {
            return;
        }

        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.enableLock(referenceActivity);
        }
        dialog.setOnDismissListener(dialogInterface -> {
            if (!DocToMeApplication.prefs.getScreenLockEnabled()) {
                LockScreen.enableLock(referenceActivity);
            }
        });
        if (dialog.getWindow() == null) {
            return;
        }
        try {
            ViewGroup viewGroup = (ViewGroup) dialog.getWindow().getDecorView();
            List<View> viewList = getAllViews(viewGroup);
            for (View view : viewList) {
                if (view.isShown()) {
                    // Only EditTexts get the watcher, so typing counts as activity as well as
                    // tapping.
                    if (view instanceof EditText) {
                        ((EditText) view).addTextChangedListener(textWatcher);
                    }

                    view.setOnTouchListener(dialogViewTouchListener);
                }
            }
            // set on root view
            viewGroup.setOnTouchListener(dialogViewTouchListener);
            dialog.setOnKeyListener(onKeyListenerDialog);
        } catch (Exception e) {/*do nothing*/}
    }

    // Depth-first, pre-order flattening of a view tree that includes the starting view. A group is
    // listed before its children, and a leaf or an empty group yields a one-item list. Example: a
    // root holding A (a group with child C) and B returns [root, A, C, B].
    private static List<View> getAllViews(View v) {
        List<View> viewList = new ArrayList<>();
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            if (vg.getChildCount() == 0) {
                viewList.add(v);
            } else {
                viewList.add(v);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    viewList.addAll(getAllViews(vg.getChildAt(i)));
                }
            }
        } else {
            viewList.add(v);
        }
        return viewList;
    }

    // Calls LockScreen.disableLock on the activity when the screen-lock preference is on; a null
    // activity does nothing.
    public static void setPermissionDialog(FragmentActivity referenceActivity) {
        if (referenceActivity == null) {
            return;
        }
        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.disableLock(referenceActivity);
        }
    }

    // Plain list where tapping an item closes the dialog and passes its zero-based index, e.g. 1
    // for the second option. The shared callback is nulled first, so closing by back or an outside
    // tap reports nothing through show's listeners.
    public static void showOptionDialog(FragmentActivity activity, String title, String[] optionValueList, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = null;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Here the dialog is closed before the callback runs. clearVariables then detaches show's
        // listeners from the last shown dialog.
        builder.setItems(optionValueList, (alertDialog, position) -> {
            alertDialog.cancel();
            alertDialog.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(position);
            }
            clearVariables();
        }).setCancelable(true);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Converts the list with ListUtil.getArrayFromList and delegates, so the indices match list
    // positions.
    public static void showOptionsDialog(FragmentActivity activity, String title, ArrayList<String> list, final DialogOptionCallBack callBack) {
        showOptionDialog(activity, title, ListUtil.getArrayFromList(list), callBack);
    }

    // Option list that back and outside taps cannot close. The only ways out are an item, which
    // reports its index, or Cancel, which reports -1.
    public static void showOptionDialogWithCancel(FragmentActivity activity, String title, String[] optionValueList, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = null;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(optionValueList, (dialogInterface, position) -> {
            if (callBack != null) {
                callBack.passClickedPosition(position);
            }
            // Unlike showOptionDialog, the callback runs before the dialog is closed.
            dialogInterface.cancel();
            dialogInterface.dismiss();
            clearVariables();
        }).setCancelable(false);

        builder.setNegativeButton(CANCEL, (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });
        AlertDialog dialog = builder.create();
        // Outside taps are blocked as well as back, so one of the two reports always happens.
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
    }

    // Plain-text yes/no confirmation; delegates with isHtml false.
    public static void showConformationDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        showConfirmHtmlDialog(activity, false, title, message, callBack);
    }

    // Yes reports 0 and No reports -1, with labels from R.string.yes and R.string.no. The callback
    // is also stored before showing, so closing by back or an outside tap reaches it with -1
    // through show's listeners. Each button nulls the stored callback before its own report, which
    // keeps that path from adding a second code after a button press.
    public static void showConfirmHtmlDialog(FragmentActivity activity, boolean isHtml, String title, String message, DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        // isHtml chooses between a message parsed by TextUtils.fromHtml and a plain one that is
        // set only when TextUtils.isTextValid accepts it.
        AlertDialog.Builder builder = isHtml ? getHtmlAlertDialog(activity, title, message)
                : getAlertDialog(activity, title, message);

        builder.setNegativeButton(activity.getString(R.string.no), (dialogInterface, i) -> {
            setDialogOptionListener(null);
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
            clearVariables();
        });

        builder.setPositiveButton(activity.getString(R.string.yes), (dialogInterface, i) -> {
            setDialogOptionListener(null);
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            clearVariables();
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);

    }

    // Delegates with a plain message; deviceName prefills the input field.
    public static void showEditTextConformationDialog(FragmentActivity activity, String title, String message, String deviceName, final DialogInputCallBack callBack) {
        showEditConfirmHtmlDialog(activity, false, title, message, deviceName, callBack);
    }

    // Yes/no dialog with one EditText from R.layout.dialog_edit_text. Yes with non-empty text
    // passes the text and 0. Yes with an empty field shows a toast and does not call back. No
    // passes an empty string and -1. mDialogOptionCallBack is not set here, so show's listeners
    // report to whatever callback is already stored, if any.
    public static void showEditConfirmHtmlDialog(FragmentActivity activity, boolean isHtml, String title, String message, String deviceName, DialogInputCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = isHtml ? getHtmlAlertDialog(activity, title, message) : (getAlertDialog(activity, title, message));

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogLayout = inflater.inflate(R.layout.dialog_edit_text, null);
        builder.setView(dialogLayout);

        EditText etUserInput = dialogLayout.findViewById(R.id.etUserInput);
        // A null name leaves the field as the layout defines it.
        if (deviceName != null) {
            etUserInput.setText(deviceName);
        }
        etUserInput.requestFocus();

        builder.setNegativeButton(activity.getString(R.string.no), (dialogInterface, i) -> {
            setDialogOptionListener(null);
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition("", -1);
            }
            clearVariables();
        });

        builder.setPositiveButton(activity.getString(R.string.yes), (dialogInterface, i) -> {
            // Any non-empty text is accepted, including spaces only, since nothing is trimmed.
            if (!etUserInput.getText().toString().isEmpty()) {
                setDialogOptionListener(null);
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(etUserInput.getText().toString(), 0);
                }
                clearVariables();
            } else {
                ToastUtil.getInstance().showToastMsg(activity, "Please Enter Device Name");
            }
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);

    }

    // Same Yes (0) / No (-1) contract as showConfirmHtmlDialog, but with fixed English labels, a
    // plain message and a caller-chosen cancel flag. Here each button reports before closing the
    // dialog.
    public static void showConformationDialog(FragmentActivity activity, String title, String message, boolean isCancelable, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);

        builder.setNegativeButton("No", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });

        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });

        // With isCancelable false, back and outside taps do nothing, so only the buttons end the
        // dialog. With true, they reach show's cancel listener, which reports -1.
        builder.setCancelable(isCancelable);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Single-OK dialog with a plain message; delegates to showInfoDialog.
    public static void showInformationDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        showInfoDialog(activity, false, title, message, callBack);
    }

    // Lists the people on a direct message. For an inbox message it shows the sender or the from
    // list, otherwise the recipients or the to list. Each entry shows the name at 18sp in the
    // color from ColorUtil.getBColor and the email at 14sp, then a 1-pixel-high line. A null data
    // model shows nothing.
    public static void showDMAccountsDialog(FragmentActivity activity, DMessageDataModel dataModel) {
        if (!isActivityAlive(activity) || dataModel == null) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, "Users", "");

        // OK only closes the dialog and resets the shared state; there is no callback.
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });
        LinearLayout customLayout = getCustomLl(activity);
        // TextUtils.getBoolFromStr turns the inbox field into the choice between the sender side
        // and the recipient side.
        ArrayList<AddressBookModel> addressBookModelList = TextUtils.getBoolFromStr(dataModel.inbox)
                ? getRelevantFromList(dataModel) : getRelevantToList(dataModel);
        for (AddressBookModel model : addressBookModelList) {
            LinearLayout addressLayout = getCustomLl(activity);
            // The name gets 20 pixels of top padding and the email 5 of bottom padding, which
            // spaces the pairs apart.
            addressLayout.addView(getCustomTv(activity, model.name, 20, 0, 18, true));
            addressLayout.addView(getCustomTv(activity, model.email, 0, 5, 14, false));

            customLayout.addView(addressLayout);
            TextView tvHLine = (TextView) activity.getLayoutInflater().inflate(R.layout.custom_h_line, null);
            tvHLine.setHeight(1);
            customLayout.addView(tvHLine);
        }
        builder.setView(customLayout);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // A non-null sender wins and is wrapped in a one-item list; otherwise fromList is returned as
    // stored.
    private static ArrayList<AddressBookModel> getRelevantFromList(DMessageDataModel dataModel) {
        if (dataModel.sender != null) {
            ArrayList<AddressBookModel> addressBookModelList = new ArrayList<>();
            addressBookModelList.add(dataModel.sender);
            return addressBookModelList;
        }
        return dataModel.fromList;
    }

    // Prefers recipientList when ListUtil.isValidList accepts it, falling back to toList.
    private static ArrayList<AddressBookModel> getRelevantToList(DMessageDataModel dataModel) {
        return ListUtil.isValidList(dataModel.recipientList) ? dataModel.recipientList : dataModel.toList;
    }

    // Empty vertical LinearLayout used both as the outer container and for each name/email pair.
    private static LinearLayout getCustomLl(FragmentActivity activity) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    // Padding is in pixels: 65 left and 5 right, with the caller's top and bottom values. The text
    // color changes only when isBlack is true.
    private static TextView getCustomTv(FragmentActivity activity, String name, int top, int bottom, int textSize, boolean isBlack) {
        String str = name;
        TextView tv = new TextView(activity);
        tv.setText(str);
        tv.setTextSize(textSize);
        if (isBlack) {
            tv.setTextColor(ColorUtil.getBColor(activity));
        }
        tv.setPadding(65, top, 5, bottom);
        return tv;
    }

    // Same as showInformationDialog, but the message is parsed as HTML.
    public static void showInfoHtmlDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        showInfoDialog(activity, true, title, message, callBack);
    }

    // One OK button that reports 0 after closing the dialog. The callback is stored first, so back
    // or an outside tap reaches it with -1 through show's listeners.
    private static void showInfoDialog(FragmentActivity activity, boolean isHtml, String title, String message, DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        // The plain builder is always created and is replaced when isHtml is true.
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);
        if (isHtml) {
            builder = getHtmlAlertDialog(activity, title, message);
        }
        builder.setPositiveButton("OK", (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            setDialogOptionListener(null);
            clearVariables();
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Two-button confirmation with an HTML message and caller labels. Positive reports 0 and
    // negative -1, and an empty negativeBtn leaves only the positive button.
    public static void showCustomConformationDialog(FragmentActivity activity, String positiveBtn, String negativeBtn, String title, String message, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getHtmlAlertDialog(activity, title, message);

        if (!negativeBtn.isEmpty()) {
            builder.setNegativeButton(negativeBtn, (dialogInterface, i) -> {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(-1);
                }
                setDialogOptionListener(null);
                clearVariables();
            });
        }
        builder.setPositiveButton(positiveBtn, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            setDialogOptionListener(null);
            clearVariables();
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Up to three buttons with a plain message: positive 0, negative -1, neutral 1. An empty
    // negative or neutral label leaves that button out, and isAcceptNatural tests for the neutral
    // code.
    public static void showCustomConformationDialog(FragmentActivity activity, String positiveBtn, String negativeBtn, String neutralBtn, String title, String message, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);

        if (!negativeBtn.isEmpty()) {
            builder.setNegativeButton(negativeBtn, (dialogInterface, i) -> {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(-1);
                }
                setDialogOptionListener(null);
                clearVariables();
            });
        }

        if (!neutralBtn.isEmpty()) {
            builder.setNeutralButton(neutralBtn, (dialogInterface, i) -> {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(1);
                }
                setDialogOptionListener(null);
                clearVariables();
            });
        }

        builder.setPositiveButton(positiveBtn, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            setDialogOptionListener(null);
            clearVariables();
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Plain builder behind most confirmations. The message is added only when
    // TextUtils.isTextValid accepts it, so an invalid message gives a title-only dialog.
    static AlertDialog.Builder getAlertDialog(FragmentActivity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        if (TextUtils.isTextValid(message)) {
            builder.setMessage(message);
        }
        return builder;
    }

    // Always sets a message, converted with TextUtils.fromHtml.
    private static AlertDialog.Builder getHtmlAlertDialog(FragmentActivity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(TextUtils.fromHtml(message));
        return builder;
    }

    // Four-digit numeric PIN prompt checked against oldPin. The buttons are built with null
    // listeners and replaced after show, so a click no longer closes the dialog by itself and a
    // wrong PIN keeps it open. getButton returns the buttons only after the dialog is shown, which
    // is why these calls follow show. Deny passes an empty string and -1. The dialog ignores back
    // and outside taps.
    public static void showCustomInputDialog(final FragmentActivity activity, String acceptButtonStr, String denyButtonStr, String title, String message, final String oldPin, final DialogInputCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);
        final EditText pinCodeEditText = new EditText(activity);
        // Centered, digits only, masked, one line, and capped at 4 characters by
        // Util.setInputTextLength.
        pinCodeEditText.setGravity(Gravity.CENTER_HORIZONTAL);
        pinCodeEditText.setHint("Enter 4 digit PIN.");
        pinCodeEditText.setSingleLine(true);
        Util.setInputTextLength(pinCodeEditText, 4);
        pinCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(pinCodeEditText);

        builder.setPositiveButton(acceptButtonStr, null);
        builder.setNegativeButton(denyButtonStr, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
        // Accept runs the same check as the auto-accept in the watcher below.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> performAcceptAction(dialog, callBack, pinCodeEditText, oldPin));
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            KeyBoardUtil.hideKeyboard(pinCodeEditText);
            if (callBack != null) {
                callBack.passClickedPosition("", -1);
            }
            // The field is cleared before closing so the PIN does not stay in the view.
            pinCodeEditText.setText("");
            dialog.cancel();
            dialog.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });

        // Posted so the keyboard request runs once the field is attached to the shown dialog.
        pinCodeEditText.post(() -> KeyBoardUtil.showKeyboard(pinCodeEditText));
        // Accept starts disabled and is enabled only while exactly 4 characters are present.
        setDialogButtonEnable(dialog, false);

        pinCodeEditText.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // At the fourth digit the PIN is checked at once, except when the title is Logout
                // (any case), where the user must still press accept. Example: oldPin "1234" and
                // input 1, 2, 3, 5. The fourth digit fails the check, performAcceptAction clears
                // the field, and that fires this watcher with length 0 and disables accept again.
                if (s.length() == 4) {
                    setDialogButtonEnable(dialog, true);
                    if (!title.equalsIgnoreCase(LOGOUT)) {
                        performAcceptAction(dialog, callBack, pinCodeEditText, oldPin);
                    }
                } else {
                    setDialogButtonEnable(dialog, false);
                }
            }
        });
    }

    // Asks for a rejection reason under a fixed message line; inputDefaultText is only a hint.
    // Accept needs text that is non-blank after trimming and passes the untrimmed text with
    // CONFIRM_YES. Deny passes an empty string and -1. The dialog ignores back and outside taps.
    public static void showReasonInputDialog(final FragmentActivity activity, String acceptButtonStr, String denyButtonStr, String title, String inputDefaultText, final DialogInputCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, "");
        final EditText pinCodeEditText = new EditText(activity);
        pinCodeEditText.setGravity(Gravity.START);
        pinCodeEditText.setHint(inputDefaultText == null ? "" : inputDefaultText);
        builder.setView(pinCodeEditText);
        // Replaces the empty message given to getAlertDialog, which left the builder without one.
        builder.setMessage("Please mention the reason of rejection*");

        builder.setPositiveButton(acceptButtonStr, null);
        builder.setNegativeButton(denyButtonStr, null);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
        // The listener replaces the button's own, so blank input leaves the dialog open.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!pinCodeEditText.getText().toString().trim().isEmpty()) {
                KeyBoardUtil.hideKeyboard(pinCodeEditText);
                if (callBack != null) {
                    callBack.passClickedPosition(pinCodeEditText.getText().toString(), CONFIRM_YES);
                }
                pinCodeEditText.setText("");
                dialog.cancel();
                dialog.dismiss();
                setDialogOptionListener(null);
                clearVariables();
            } else {
                // Blank input only marks the field with an error, e.g. "   " fails because
                // trimming leaves nothing.
                pinCodeEditText.setError("Mandatory");
            }
        });
        dialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            KeyBoardUtil.hideKeyboard(pinCodeEditText);
            if (callBack != null) {
                callBack.passClickedPosition("", -1);
            }
            pinCodeEditText.setText("");
            dialog.cancel();
            dialog.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        });

        pinCodeEditText.post(() -> KeyBoardUtil.showKeyboard(pinCodeEditText));
    }

    // Search dialog from R.layout.dialog_search_refusal with a keyword field and a date field,
    // built with AQuery and Util helpers. Save returns the filled fields as a JSON object string
    // with CONFIRM_YES. Cancel returns an empty string with CONFIRM_CANCEL. Neither checks
    // callBack for null, so a callback must be passed.
    public static void showSearchInputDateDialog(final FragmentActivity activity, String title, String acceptButtonStr, String denyButtonStr, String inputHintText, String inputHintDateText, String preFilledText, String preFilledDateText, final DialogInputCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.dialog_search_refusal, null);
        AQuery aq = new AQuery(dialogLayout);
        aq.id(R.id.titleText).text(TextUtils.getValidText(title));
        final EditText etInput = Util.getFloatingLabelInputNoFocus(aq, TextUtils.getValidText(inputHintText), R.id.etKeyword, 0, false);
        final EditText etDate = Util.getDisableFloatingInput(aq, TextUtils.getValidText(inputHintDateText), R.id.etDate, false, null, true);

        if (TextUtils.isValidValues(preFilledText)) {
            etInput.setText(preFilledText);
        }
        if (TextUtils.isValidValues(preFilledDateText)) {
            etDate.setText(preFilledDateText);
        }
        // Tapping the date field opens the date picker, and a posted call hides the keyboard
        // behind it.
        etDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(activity, etDate, false, false);
            etInput.post(() -> KeyBoardUtil.hideKeyboard(etInput));
        });

        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
        // These are layout buttons, not AlertDialog buttons, so each handler closes the dialog
        // itself.
        aq.id(R.id.btnCancel).text(TextUtils.getValidText(denyButtonStr)).clicked(v -> {
            KeyBoardUtil.hideKeyboard(etInput);
            dialog.dismiss();
            callBack.passClickedPosition("", CONFIRM_CANCEL);
            setDialogOptionListener(null);
        });
        aq.id(R.id.btnSave).text(TextUtils.getValidText(acceptButtonStr)).clicked(v -> {
            KeyBoardUtil.hideKeyboard(etInput);
            // Blank fields are left out rather than sent empty. Example: keyword " flu " with no
            // date gives {"keyword":"flu"}, and both blank give {}.
            JsonObject object = new JsonObject();
            if (!etInput.getText().toString().trim().isEmpty()) {
                object.addProperty("keyword", etInput.getText().toString().trim());
            }
            if (!etDate.getText().toString().trim().isEmpty()) {
                object.addProperty("date", etDate.getText().toString().trim());
            }
            callBack.passClickedPosition(object.toString(), CONFIRM_YES);
            dialog.dismiss();
        });
        // The keyword field is created without focus, and the keyboard is hidden once the dialog
        // is up.
        etInput.post(() -> KeyBoardUtil.hideKeyboard(etInput));
    }

    // True only for a non-null activity that is neither finishing nor destroyed; most builders
    // return without showing anything when it is false.
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // Compares the field text with oldPin, ignoring case, so oldPin must be non-null. A mismatch
    // clears the field and shows INVALID_PIN_MSG. A match hides the keyboard, passes the PIN with
    // 0, clears the field, closes the dialog and resets the shared state.
    private static void performAcceptAction(DialogInterface dialog, DialogInputCallBack callBack, EditText pinCodeEditText, String oldPin) {
        String changedPin = TextUtils.getFieldText(pinCodeEditText);
        if (!oldPin.equalsIgnoreCase(changedPin)) {
            pinCodeEditText.setText("");
            ToastUtil.getInstance().showToast(pinCodeEditText.getContext(), INVALID_PIN_MSG, true);
        } else {
            KeyBoardUtil.hideKeyboard(pinCodeEditText);
            if (callBack != null) {
                callBack.passClickedPosition(changedPin, 0);
            }
            // Clearing fires the PIN watcher with length 0, which disables accept before the
            // dialog closes.
            pinCodeEditText.setText("");
            dialog.cancel();
            dialog.dismiss();
            setDialogOptionListener(null);
            clearVariables();
        }
    }

    // Casts to AlertDialog and uses getButton, so it fits only AlertDialogs that have already been
    // shown.
    private static void setDialogButtonEnable(Dialog dialog, boolean ifenable) {
        AlertDialog pinDialog = (AlertDialog) dialog;
        pinDialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(ifenable);
    }

    // Says the patient has no problems and offers Add. Add closes any
    // EducationSelectionDialogFragment found by its class-name tag and replaces the current
    // fragment with ICDCodeSelectionFragment built from an empty string and the given direction.
    public static void showAddHealthConditionAlert(final FragmentActivity activity, final String direction) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, PROBLEMS, PROBLEM_MSG);
        // Cancel only closes; nothing is reported.
        builder.setNegativeButton(CANCEL, (dialog, id) -> dialog.dismiss());

        builder.setPositiveButton(ADD, (dialog, id) -> {
            dialog.dismiss();
            FragmentUtil.dismissDialogFragmentAct(activity, EducationSelectionDialogFragment.class.getName());
            BaseActivity.replaceFragmentByTag(activity, ICDCodeSelectionFragment.newInstance("", direction));
        });
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Non-cancelable two-button prompt whose labels depend on the title. A title of "Reminder"
    // (any case) gives Later and Change Now; any other title gives Cancel and Change Password.
    // Positive reports 0 and negative reports 1, not -1, so callers test 1 for the deferring
    // choice.
    public static void showPasswordExpireDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);
        builder.setNegativeButton(title.equalsIgnoreCase(REMINDER) ? LATER : CANCEL, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(1);
            }
            setDialogOptionListener(null);
            clearVariables();
        });

        builder.setPositiveButton(title.equalsIgnoreCase(REMINDER) ? CHANGE_NOW : CHANGE_PASSWORD, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            setDialogOptionListener(null);
            clearVariables();
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
    }

    // Acts on the last dialog passed to show, so it must run after that show and before another
    // show or clearVariables replaces or clears the reference.
    public static void setNonCancelableDialog() {
        if (sShownDialog != null) {
            sShownDialog.setCancelable(false);
            sShownDialog.setCanceledOnTouchOutside(false);
        }
    }

    // Title, message and one OK button, built on the UI thread. A previous dialog still held in
    // the static field is dismissed first, so only the newest one is tracked. Nothing happens for
    // a dead activity or for a message TextUtils.isValidValues rejects.
    public static void showStaticInfoDialog(final FragmentActivity act, final String
            title, final String message) {
        if (!DialogUtil.isActivityAlive(act) || !TextUtils.isValidValues(message)) {
            return;
        }
        act.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
                dialog.cancel();
            });
            try {
                // Exceptions from dismissing the old dialog or showing the new one are logged
                // instead of thrown.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                dialog = builder.create();
                show(dialog, act);
            } catch (Exception e) {
                Logger.logException(e);
            }
        });
    }

    // Key listener for shown dialogs. MotionEvent.ACTION_UP has the same value, 1, as
    // KeyEvent.ACTION_UP, so key releases call resetLockScreen. Returning false leaves the key to
    // normal handling, so back still closes a cancelable dialog.
    private static final DialogInterface.OnKeyListener onKeyListenerDialog = (dialog, keyCode, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            resetLockScreen();
        }
        return false;
    };

    // Touch listener for every visible dialog view. When a touch ends, it calls resetLockScreen if
    // the event's x and y fall inside the rectangle from getHitRect. Returning false leaves the
    // touch unconsumed, so clicks and text entry still work.
    private static final View.OnTouchListener dialogViewTouchListener = (v, event) -> {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect r = new Rect(0, 0, 0, 0);
            v.getHitRect(r);
            if (r.contains((int) event.getX(), (int) event.getY())) {
                resetLockScreen();
            }
        }
        return false;
    };

    // Calls enableLock with MainActivity.sMainInstance, not with the dialog's activity, and only
    // when the screen-lock preference is on.
    private static void resetLockScreen() {
        if (DocToMeApplication.prefs.getScreenLockEnabled()) {
            LockScreen.enableLock(MainActivity.sMainInstance);
        }
    }

    // Caller labels, shown in mixed case. It checks no activity state and stores no callback, so
    // its buttons call back directly: positive 0, negative -1. Back and outside taps reach show's
    // listeners, which use any callback left from earlier. getButton is read right after show, so
    // this must be called on the UI thread.
    public static void showCustomConformationDialog(FragmentActivity activity, String positiveBtn, String negativeBtn, String title, String message, boolean isCancelable, final DialogOptionCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        if (!negativeBtn.isEmpty()) {
            builder.setNegativeButton(negativeBtn, (dialogInterface, i) -> {
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (callBack != null) {
                    callBack.passClickedPosition(-1);
                }
            });
        }

        builder.setPositiveButton(positiveBtn, (dialogInterface, i) -> {
            dialogInterface.cancel();
            dialogInterface.dismiss();
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
        });

        // isCancelable decides whether back and outside taps can close the dialog without a
        // button.
        builder.setCancelable(isCancelable);
        AlertDialog dialog = builder.create();
        show(dialog, activity);

        // setAllCaps(false) keeps the labels in the caller's own letter case.
        Button positButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positButton.setAllCaps(false);

        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negButton.setAllCaps(false);
    }

    // Three-action alert on R.layout.custom_confirmation_alert_view. The close icon btnAlert1
    // triggers onBtn1Clicked, and the buttons btnAlert2 and btnAlert3, labeled btn2 and btn3,
    // trigger onBtn2Clicked and onBtn3Clicked. The message and labels go through
    // TextUtils.getFormatText. Each action closes the dialog before calling back.
    public static void showCustomConformationDialog(FragmentActivity activity, String btn1, String btn2, String btn3, String title, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_confirmation_alert_view, null, false);

        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        ImageView alertClose = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert3);

        alertBtn1.setText(TextUtils.getFormatText(btn2));
        alertBtn2.setText(TextUtils.getFormatText(btn3));
        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();

        alertClose.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });
        show(confirmationDialog, activity);
    }

    // Vertical variant with a title and three labeled buttons, mapped in order to onBtn1Clicked,
    // onBtn2Clicked and onBtn3Clicked. All text passes through TextUtils.getFormatText, and each
    // button closes the dialog before calling back.
    public static void showCustomConformationDialogVerticalButtons(FragmentActivity activity, String btn1, String btn2, String btn3, String title, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_confirmation_alert_view_vertical_buttons, null, false);

        ((TextView) confirmationView.findViewById(R.id.alertTitleTv)).setText(TextUtils.getFormatText(title));
        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn3 = confirmationView.findViewById(R.id.btnAlert3);
        alertBtn1.setText(TextUtils.getFormatText(btn1));
        alertBtn2.setText(TextUtils.getFormatText(btn2));
        alertBtn3.setText(TextUtils.getFormatText(btn3));

        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn3.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });
        show(confirmationDialog, activity);
    }

    // Shows a device entry for confirmation: UDI, description, brand, company and model number.
    // Accept calls onBtn1Clicked and cancel calls onBtn2Clicked, each after closing the dialog.
    public static void showCustomAddDeviceDialog(FragmentActivity activity, AutoCompleteObject object, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_add_device_dialog, null, false);
        AQuery aq = new AQuery(activity, confirmationView);
        // Uses the entry's id when TextUtils.isValidValues accepts it, otherwise di.
        String udi = TextUtils.isValidValues(object.id) ? object.id : object.di;
        aq.id(R.id.tvUdi).text(TextUtils.getFormatText(udi));
        aq.id(R.id.tvDeviceDisc).text(TextUtils.getFormatText(object.description));
        aq.id(R.id.tvBrandName).text(TextUtils.getFormatText(object.brandName));
        aq.id(R.id.tvCompany).text(TextUtils.getFormatText(object.companyName));
        aq.id(R.id.tvModelNumber).text(TextUtils.getFormatText(object.versionNo));

        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();
        // The save button is relabeled Accept at runtime.
        aq.id(R.id.btnSave).text("Accept");

        aq.id(R.id.btnSave).clicked(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        aq.id(R.id.btnCancel).clicked(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });
        show(confirmationDialog, activity);
    }

    // Growth-chart filter picker: age segments become radio buttons, and chart types become check
    // boxes rebuilt whenever the age changes. Check boxes write straight into the
    // GrowthChartFiltersModel singleton as they change, while the chosen age goes into a separate
    // working model. Done copies the working model into the singleton with setList and reports
    // CONFIRM_YES. Cancel only closes. callBack must be non-null.
    public static void showCustomChartFiltersDialog(FragmentActivity activity, GrowthChartFiltersModel model, final DialogOptionCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_growth_chart_filters_dialog, null, false);
        // The working model takes the caller's field values. chartFilter is assigned by reference,
        // so it is the same list object as model.chartFilter, not a copy.
        GrowthChartFiltersModel cloneFilterModel = GrowthChartFiltersModel.newInstance();
        cloneFilterModel.chartFilter = model.chartFilter;
        cloneFilterModel.ageSegment = model.ageSegment;
        cloneFilterModel.org = model.org;
        cloneFilterModel.unit = model.unit;

        AQuery aq = new AQuery(activity, confirmationView);
        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();
        // Back and outside taps are ignored, so only Cancel or an accepted Done closes the picker.
        confirmationDialog.setCancelable(false);

        RadioGroup rgAgeFilter = (RadioGroup) aq.id(R.id.rg_age_filter).getView();
        LinearLayout llChartType = (LinearLayout) aq.id(R.id.ll_chart_type).getView();
        // The age options depend on the org stored in the singleton, not on the model passed in.
        ArrayList<MetaKeyTitle> ageFilters = VitalsUtil.getAgeFilterForGrowthChart(GrowthChartFiltersModel.getInstance().org);

        for (MetaKeyTitle ageFilter : ageFilters) {
            RadioButton optionRB = new RadioButton(activity);
            optionRB.setText(ageFilter.title);
            optionRB.setTag(ageFilter);
            optionRB.setPadding(0, 10, 0, 10);
            rgAgeFilter.addView(optionRB);

            // The match uses model.ageSegment, which must be non-null. check comes after addView
            // because RadioGroup gives a generated id to a child added without one, and check
            // needs that id.
            if (ageFilter.key.equalsIgnoreCase(model.ageSegment.key)) {
                rgAgeFilter.check(optionRB.getId());
            }
        }

        // Changing the age clears the singleton's chart filters, rebuilds the check boxes for the
        // new segment, and ticks the first box shown. That box's listener adds its filter back, so
        // each switch leaves at least that filter selected.
        rgAgeFilter.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(group.getCheckedRadioButtonId());
            MetaKeyTitle keyTitle = (MetaKeyTitle) radioButton.getTag();
            cloneFilterModel.ageSegment = keyTitle;
            GrowthChartFiltersModel.getInstance().chartFilter.clear();
            addChartFilters(llChartType, keyTitle.key);

            if (llChartType.getChildCount() > 0) {
                CheckBox checkBox = (CheckBox) llChartType.getChildAt(0);
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
            }
        });
        // The first set of check boxes follows the singleton's age segment.
        addChartFilters(llChartType, GrowthChartFiltersModel.getInstance().ageSegment.key);
        aq.id(R.id.btnCancel).clicked(view -> confirmationDialog.dismiss());
        aq.id(R.id.btnSave).text("Done").clicked(view -> {
            // When ListUtil.isValidArrayList rejects the working model's filter list, a toast
            // appears and the dialog stays open. Otherwise the singleton takes the working model's
            // values.
            if (ListUtil.isValidArrayList(cloneFilterModel.chartFilter)) {
                GrowthChartFiltersModel.getInstance().setList(cloneFilterModel);
                callBack.passClickedPosition(CONFIRM_YES);
                confirmationDialog.dismiss();
            } else {
                ToastUtil.getInstance().showLongToastMsg(activity, "Please at least one filter");
            }
        });
        show(confirmationDialog, activity);
    }

    // Rebuilds the check-box column for one age segment from VitalsUtil.getTypesForGrowthChart.
    // For segment "24-60", the "Weight/Stature" type is added to the singleton's filters on every
    // rebuild, so it starts ticked. A box is ticked from the singleton's list before its listener
    // is attached, so that first tick does not call addFilter again. A type that
    // VitalsUtil.canShowOption rejects for the segment is built but never added to the layout.
    private static void addChartFilters(ViewGroup llChartType, String ageSegment) {
        if (llChartType == null) {
            return;
        }
        // Removes the boxes of the previous segment so a rebuild does not stack duplicates.
        llChartType.removeAllViews();
        ArrayList<MetaKeyTitle> chartFilters = VitalsUtil.getTypesForGrowthChart();
        for (MetaKeyTitle chartFilter : chartFilters) {
            CheckBox checkBox = new CheckBox(llChartType.getContext());
            checkBox.setPadding(0, 10, 0, 10);
            checkBox.setText(chartFilter.title);
            checkBox.setTag(chartFilter);

            if (TextUtils.areTwoStrEqIgnore(ageSegment, "24-60")
                    && TextUtils.areTwoStrEqIgnore(chartFilter.key, "Weight/Stature")) {
                GrowthChartFiltersModel.getInstance().addFilter(chartFilter);
            }
            if (GrowthChartFiltersModel.getInstance().chartFilter.contains(chartFilter)) {
                checkBox.setChecked(true);
            }
            // Later user changes add or remove the box's tagged filter in the singleton right
            // away, before Done.
            checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    GrowthChartFiltersModel.getInstance().addFilter((MetaKeyTitle) button.getTag());
                } else {
                    GrowthChartFiltersModel.getInstance().removeFilter((MetaKeyTitle) button.getTag());
                }
            });
            if (VitalsUtil.canShowOption(chartFilter, ageSegment)) {
                llChartType.addView(checkBox);
            }
        }
    }

    // Three-way prompt for unsaved data: Cancel reports 1, Discard and Skip 2, Save and Next 3,
    // matching CONFIRM_CANCEL, CONFIRM_DISCARD and CONFIRM_SAVE_NEXT. The callback is also stored,
    // so back or an outside tap reaches it with -1 through show's listeners. The buttons null it
    // after calling back but do not call clearVariables.
    public static void showCounsellingConfirmationDialog(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        if (!isActivityAlive(activity)) {
            return;
        }

        AlertDialog.Builder builder = getAlertDialog(activity, title, message);
        builder.setNegativeButton(CANCEL, (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(1);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });

        builder.setPositiveButton("Discard and Skip", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(2);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });
        builder.setNeutralButton("Save and Next", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(3);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });

        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Comment editor from R.layout.dialog_comments_layout, prefilled with dialogComments and
    // capped at 5000 characters. Save passes the text to updatedComments after closing the dialog.
    // Cancel passes an empty string only when isFromCall is true. Back and outside taps are
    // ignored, so only these two buttons close it. commentListener must be non-null.
    public static void showCommentsDialog(FragmentActivity activity, String title, String hint, final String dialogComments, final boolean isFromCall, final DialogCommentListener commentListener) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.dialog_comments_layout, null, false);
        AQuery aq = new AQuery(activity, confirmationView);
        EditText etComment = Util.getFloatingLabelCommentInputNoFocus(aq, hint, R.id.etDialogComment, false);
        etComment.setText(TextUtils.getFormatText(dialogComments));
        Util.setInputTextLength(etComment, 5000);
        builder.setView(confirmationView);
        aq.id(R.id.titleText).text(TextUtils.getValidText(title));

        Dialog dialog = builder.create();
        // Titles containing "CCM" or "RPM" (exact case) relabel the save button as Log Time.
        if (title.contains("CCM") || title.contains("RPM"))
            aq.id(R.id.btnSave).text("Log Time");
        aq.id(R.id.btnSave).clicked(v -> {
            // Concatenating with "" turns the Editable into a String before TextUtils.getValidText
            // handles it.
            String comment = TextUtils.getValidText("" + etComment.getText());

            // Only the title "Add Reason" makes the comment mandatory. An empty comment then shows
            // a toast, and the dialog stays open because this is a layout button.
            if (TextUtils.areTwoStrEqIgnore("Add Reason", title) && !TextUtils.isTextValid(comment)) {
                ToastUtil.getInstance().showToastMsg(activity, "Please enter reason first");
                return;
            }
            KeyBoardUtil.hideKeyboard(etComment);
            dialog.cancel();
            dialog.dismiss();
            commentListener.updatedComments(comment);
        });
        aq.id(R.id.btnCancel).clicked(v -> {
            KeyBoardUtil.hideKeyboard(etComment);
            dialog.cancel();
            dialog.dismiss();
            if (isFromCall) {
                commentListener.updatedComments("");
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            KeyBoardUtil.hideKeyboard(etComment);
            if (isFromCall) {
                commentListener.updatedComments("");
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
    }

    // Same flow as showCommentsDialog on R.layout.custom_search_dialog, with an input from
    // Util.getFloatingLabelCommentInput. There is no title-based relabeling and no mandatory
    // check.
    public static void showAutoCompleteSearchDialog(FragmentActivity activity, String title, String hint, final String dialogComments, final boolean isFromCall, final DialogCommentListener commentListener) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_search_dialog, null, false);
        AQuery aq = new AQuery(activity, confirmationView);
        EditText etComment = Util.getFloatingLabelCommentInput(aq, hint, R.id.etDialogComment, false);

        etComment.setText(TextUtils.getFormatText(dialogComments));
        Util.setInputTextLength(etComment, 5000);
        builder.setView(confirmationView);
        aq.id(R.id.titleText).text(TextUtils.getValidText(title));

        Dialog dialog = builder.create();
        aq.id(R.id.btnSave).clicked(v -> {
            KeyBoardUtil.hideKeyboard(etComment);
            dialog.cancel();
            dialog.dismiss();
            commentListener.updatedComments(TextUtils.getValidText("" + etComment.getText()));
        });
        aq.id(R.id.btnCancel).clicked(v -> {
            KeyBoardUtil.hideKeyboard(etComment);
            dialog.cancel();
            dialog.dismiss();
            if (isFromCall) {
                commentListener.updatedComments("");
            }
        });
        dialog.setOnCancelListener(dialog1 -> {
            KeyBoardUtil.hideKeyboard(etComment);
            if (isFromCall) {
                commentListener.updatedComments("");
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        show(dialog, activity);
    }

    // Makes the dialog window match its parent in width and height; a null dialog or window is
    // ignored.
    public static void setDialogFragmentLayout(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // Full width, with the height wrapped to the content; a null dialog or window is ignored.
    public static void setDialogFragmentWLayout(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Radio list with selOption preselected. A tap reports the tapped index and closes the dialog
    // through cancelDialog. The stored option callback is left as it was.
    public static void showSingleChoiceDialog(FragmentActivity activity, String title, String[] options, int selOption, final DialogOptionCallBack optionCallBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setSingleChoiceItems(options, selOption, (dialog, which) -> {
            if (optionCallBack != null) {
                optionCallBack.passClickedPosition(which);
            }
            DialogUtil.cancelDialog(dialog);
        });
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Dismisses only a dialog that is currently showing; exceptions are logged.
    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Calls cancel and then dismiss on any DialogInterface; exceptions are logged, not thrown.
    public static void cancelDialog(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.cancel();
                dialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Closes the last dialog passed to show if it is still showing, firing its cancel and dismiss
    // listeners.
    public static void cancelDialog() {
        try {
            if (sShownDialog != null && sShownDialog.isShowing()) {
                sShownDialog.cancel();
                sShownDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // Yes/No confirmation that back or an outside tap can close. mIsCancelable makes show's
    // listeners report -2 in that case, so callers can tell it apart from No (-1) and Yes (0). The
    // flag goes back to false when the dialog is dismissed.
    public static void showConformationDialogCancelable(FragmentActivity activity, String title, String message, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        mIsCancelable = true;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);

        builder.setNegativeButton("No", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            // Nulling the stored callback after the button's own report keeps the dismiss listener
            // from adding -2.
            setDialogOptionListener(null);
        });

        builder.setPositiveButton("Yes", (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }

    // Same as showConformationDialogCancelable but with caller labels: positive 0, negative -1,
    // and -2 when closed without a button.
    public static void showCustomConformationDialogCancelable(FragmentActivity activity, String title, String message, String positiveBtn, String negativeBtn, final DialogOptionCallBack callBack) {
        mDialogOptionCallBack = callBack;
        mIsCancelable = true;
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = getAlertDialog(activity, title, message);

        builder.setNegativeButton(negativeBtn, (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(-1);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });

        builder.setPositiveButton(positiveBtn, (dialogInterface, i) -> {
            if (callBack != null) {
                callBack.passClickedPosition(0);
            }
            dialogInterface.cancel();
            dialogInterface.dismiss();
            setDialogOptionListener(null);
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        show(dialog, activity);
    }


    // Renders the HTML message in a WebView inside R.layout.dialog_billing_html, using the
    // androidx AlertDialog. It returns the WebView so the caller can work with it, or null when
    // the activity is gone or the message is rejected.
    public static WebView showHtmlInfoWebViewDialog(FragmentActivity activity, String title, String message) {
        if (!isActivityAlive(activity) || !TextUtils.isValidValues(message)) {
            return null;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_billing_html, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(activity, view);
        if (TextUtils.isValidValues(title)) {
            aq.id(R.id.tvTitle).text(title);
        }
        WebView webView = aq.id(R.id.web_view_html).getWebView();
        // The markup is passed as is with the text/html MIME type and utf-8 encoding; no base URL
        // is set.
        webView.loadData(message, "text/html", "utf-8");
        // Built-in zoom is on, and the page loads zoomed out to fit its width instead of using a
        // wide viewport.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The single button only closes the dialog; nothing is reported.
        aq.id(R.id.btnSave).clicked(v -> dialog.dismiss());
        show(dialog, activity);
        return webView;
    }

    // Renders the HTML message as styled text in a TextView with Html.fromHtml; the button only
    // closes the dialog.
    public static void showHtmlInfoDialog(FragmentActivity activity, String title, String message) {
        if (!isActivityAlive(activity) || !TextUtils.isValidValues(message)) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_info_html, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(activity, view);
        if (TextUtils.isValidValues(title)) {
            aq.id(R.id.tvTitle).text(title);
        }
        aq.id(R.id.tv_text).text(Html.fromHtml(message));
        aq.id(R.id.btnSave).clicked(v -> dialog.dismiss());
        show(dialog, activity);
    }

    // True for 0, the code positive buttons pass.
    public static boolean isAccept(int position) {
        return position == DialogUtil.CONFIRM_YES;
    }

    // True for 1, e.g. the neutral button of the three-label showCustomConformationDialog.
    public static boolean isAcceptNatural(int position) {
        return position == DialogUtil.CONFIRM_CANCEL;
    }

    // Shows a MultiSelectionSpinner rather than a dialog passed to show. It sets the title and
    // items, calls performClick, and then applies presel. Done passes getSelectedStrings to the
    // listener. It needs a non-null activity and a list that ListUtil.isValidList accepts;
    // activity state is not checked and no lock hooks are attached.
    public static void showMultiSelectionDialog(FragmentActivity activity, String title, List<String> options, List<String> presel, MultiSelectionDialogDoneListener listener) {
        if (activity == null || !ListUtil.isValidList(options)) {
            return;
        }
        MultiSelectionSpinner multiSelectionSpinner = new MultiSelectionSpinner(activity);
        multiSelectionSpinner.setTitle(title);
        multiSelectionSpinner.setItems(options);
        multiSelectionSpinner.performClick();
        multiSelectionSpinner.setSelection(presel);
        multiSelectionSpinner.setPerformDoneClick(done -> {
            List<String> selOptions = multiSelectionSpinner.getSelectedStrings();
            if (listener != null) {
                listener.onDoneClick(selOptions);
            }
        });
    }

    // True for -1, the usual negative-button code.
    public static boolean isDeny(int position) {
        return position == DENY;
    }

    // Same layout and button mapping as the CustomButtonsDialogCallBack overload of
    // showCustomConformationDialog, but the labels are set as given, without
    // TextUtils.getFormatText.
    public static void showThreeBtnDialog(FragmentActivity activity, String btn2, String btn3, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.custom_confirmation_alert_view, null, false);

        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        ImageView alertClose = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert3);
        alertBtn1.setText(btn2);
        alertBtn2.setText(btn3);
        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();

        alertClose.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });

        show(confirmationDialog, activity);
    }

    // Three-action alert on R.layout.vitals_confirm_alert_view. The close icon calls
    // onBtn1Clicked, and the two labeled buttons call onBtn2Clicked and onBtn3Clicked, each after
    // closing the dialog.
    public static void showVitalConfirmDialog(FragmentActivity activity, String btn2, String btn3, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.vitals_confirm_alert_view, null, false);

        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        ImageView alertClose = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert3);
        alertBtn1.setText(btn2);
        alertBtn2.setText(btn3);
        builder.setView(confirmationView);
        final Dialog confirmationDialog = builder.create();

        alertClose.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });

        show(confirmationDialog, activity);
    }

    // Three labeled buttons on R.layout.three_btn_confirm_alert_view, mapped in order to
    // onBtn1Clicked through onBtn3Clicked. The title row is hidden when TextUtils.isTextValid
    // rejects the title.
    public static void show3BtnConfirmDialog(FragmentActivity activity, String btn1, String btn2, String btn3, String title, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.three_btn_confirm_alert_view, null, false);

        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        confirmationView.findViewById(R.id.custom_alert_title).setVisibility(!TextUtils.isTextValid(title) ? View.GONE : View.VISIBLE);
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn3 = confirmationView.findViewById(R.id.btnAlert3);

        alertBtn1.setText(btn1);
        alertBtn2.setText(btn2);
        alertBtn3.setText(btn3);
        builder.setView(confirmationView);

        final Dialog confirmationDialog = builder.create();

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn3.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });

        show(confirmationDialog, activity);
    }

    // Alert on R.layout.dup_med_alert_view with a title and a message. btnAlert1 keeps the label
    // from the layout, while btnAlert2 and btnAlert3 take btn2 and btn3. Each button closes the
    // dialog before calling back.
    public static void show3BtnConfirmDialogFDupMed(FragmentActivity activity, String btn2, String btn3, String title, String message, final CustomButtonsDialogCallBack callBack) {
        if (!isActivityAlive(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View confirmationView = LayoutUtil.getLayoutInflater(activity).inflate(R.layout.dup_med_alert_view, null, false);

        ((TextView) confirmationView.findViewById(R.id.tv_title)).setText(TextUtils.getFormatText(title));
        ((TextView) confirmationView.findViewById(R.id.alertMsgTv)).setText(TextUtils.getFormatText(message));
        Button alertBtn1 = confirmationView.findViewById(R.id.btnAlert1);
        Button alertBtn2 = confirmationView.findViewById(R.id.btnAlert2);
        Button alertBtn3 = confirmationView.findViewById(R.id.btnAlert3);

        alertBtn2.setText(btn2);
        alertBtn3.setText(btn3);
        builder.setView(confirmationView);

        final Dialog confirmationDialog = builder.create();

        alertBtn1.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn1Clicked();
            }
        });

        alertBtn2.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn2Clicked();
            }
        });

        alertBtn3.setOnClickListener(view -> {
            confirmationDialog.dismiss();
            confirmationDialog.cancel();
            if (callBack != null) {
                callBack.onBtn3Clicked();
            }
        });

        show(confirmationDialog, activity);
    }

    // Detaches the show, dismiss, cancel and key listeners from the last shown dialog, then
    // forgets both that dialog and the stored callback, so a later close of that dialog reports
    // nothing. Touch listeners on its views stay attached, and mIsCancelable is not reset.
    // Exceptions are swallowed.
    public static void clearVariables() {
        try {
            if (sShownDialog != null) {
                sShownDialog.setOnShowListener(null);
                sShownDialog.setOnDismissListener(null);
                sShownDialog.setOnCancelListener(null);
                sShownDialog.setOnKeyListener(null);
            }
            mDialogOptionCallBack = null;
            sShownDialog = null;
        } catch (Exception e) {/*do nothing*/}
    }
}
