/*
 * Shared entry point that opens selection dialogs as children of a calling fragment and passes
 * their results back to the caller's listeners. Each opening method sets mIsShownDialog and clears
 * it 400 ms later on a Handler. A second call in that window is ignored, which guards against
 * opening two dialogs from a quick double tap. When a dialog is dismissed and the caller is a
 * BaseFragment (or, in the two-list variant, a DialogFragmentBase), the keyboard callback is
 * registered again after a delay. An OnDoneListener may also run, with the selection state
 * deciding whether it does.
 */
package util.utilities.appDialog;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import fragments.BaseFragment;

import interfaces.OnDoneListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.MultiSelectionSearchListener;
import listener.OnMultiSearchSelectionListener;

import util.utilities.DialogFragmentBase;
import util.utilities.FragmentUtil;
import util.utilities.Logger;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.timerUtil.TimerDelayUtil;

public class SearchUtil {
    /**
     * Fragment tag used to find and dismiss an earlier multi-search dialog before a new one is
     * shown.
     */
    private static final String MULTI_SEARCH_TAG = MultiSearchDialogFragment.class.getName();
    private static final SearchUtil instance = new SearchUtil();
    /**
     * Flag shared by every caller because the class is a singleton. It is read and written without
     * synchronization, so it assumes calls come on a single thread.
     */
    private boolean mIsShownDialog = false;
    /**
     * Base delay in milliseconds. The guard resets after DELAY - 100 = 400 ms. The keyboard
     * callback waits 500 ms, or 450 ms in loadBothSearchDialogs.
     */
    public static final int DELAY = 500;

    private SearchUtil() {
    }

    public static SearchUtil getInstance() {
        return instance;
    }

    /**
     * Same as the full overload with the select-all-with-search option off and no done listener.
     */
    public void loadSearchDialog(final Fragment context, ArrayList<?> list, String title,
                                 ArrayList<?> selectedList, final boolean isSingleSelect, boolean showSearch,
                                 OnMultiSearchSelectionListener selectionListener) {
        loadSearchDialog(context, list, title, selectedList, isSingleSelect, showSearch,
                false, selectionListener, null);
    }


    /**
     * Same as the full overload with the select-all-with-search option turned on.
     */
    public void loadSearchDialogWithSelectAll(final Fragment context, ArrayList<?> list, String title,
                                              ArrayList<?> selectedList, final boolean isSingleSelect, boolean showSearch,
                                              OnMultiSearchSelectionListener selectionListener) {
        loadSearchDialog(context, list, title, selectedList, isSingleSelect, showSearch,
                true, selectionListener, null);
    }


    public void loadSearchDialog(final Fragment context, ArrayList<?> list, String title,
                                 ArrayList<?> selectedList, final boolean isSingleSelect, boolean showSearch,
                                 boolean isSelectAllWSearch, OnMultiSearchSelectionListener selectionListener,
                                 OnDoneListener onDoneListener) {
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            MultiSearchDialogFragment searchFragment = MultiSearchDialogFragment
                    .getInstance(title, list, selectedList, isSingleSelect, showSearch, isSelectAllWSearch);
            searchFragment.setCallerFragment(context);
            showMultiSearchDialog(context, searchFragment);
            // Stays true until a selection reaches a non-null selectionListener. On dismiss,
            // performDone runs only while it is still true, so the done callback fires only when
            // the dialog closes without a delivered selection. An AtomicBoolean is used as a
            // mutable holder because lambdas can capture only effectively final locals.
            AtomicBoolean isShow = new AtomicBoolean(true);
            searchFragment.setSelectionListener((o, list1) -> {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(o);
                    // This is not cleared when selectionListener is null, so in that case
                    // dismissal still triggers performDone.
                    isShow.set(false);
                }
            });
            // The dismiss listener is attached only for BaseFragment callers, so other callers get
            // neither the keyboard callback nor performDone.
            if (context instanceof BaseFragment) {
                searchFragment.setOnDismissListener(() -> {
                    int time = DELAY;
                    TimerDelayUtil.getInstance().startProcess(time,
                            () -> KeyBoardUtil.setKayBoardCallBackListener((BaseFragment) context));
                    if (isShow.get()) {
                        if (onDoneListener != null)
                            onDoneListener.performDone();
                    }
                });
            }
            // The no-argument Handler binds to the current thread's Looper and throws if that
            // thread has none. In that case the exception is swallowed and this method does not
            // reset the flag.
            try {
                new Handler().postDelayed(() ->
                        mIsShownDialog = false, DELAY - 100);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Any dialog already under this tag is dismissed first. The new one is shown on the caller's
     * child fragment manager only if the tag is not still found in the stack.
     */
    private void showMultiSearchDialog(final Fragment context, MultiSearchDialogFragment searchFragment) {
        FragmentUtil.dismissDialogFragment(context, MULTI_SEARCH_TAG);
        if (!FragmentUtil.isFargAlreadyInStack(context, MULTI_SEARCH_TAG)) {
            searchFragment.show(context.getChildFragmentManager(), MULTI_SEARCH_TAG);
        }
    }

    /**
     * Provides the functionality, if two values selection are required then used this method.
     */
    public void loadBothSearchDialog(final Fragment context, ArrayList<?> list, String title, String checkTitle,
                                     ArrayList<?> selectedList, final boolean isSingleSelect, boolean showSearch, boolean showCheckBox,
                                     OnMultiSearchSelectionListener selectionListener) {
        // Passes no done listener.
        loadBothSearchDialogs(context, list, title, checkTitle, selectedList,
                isSingleSelect, showSearch, showCheckBox, selectionListener,
                null);
    }


    /**
     * Unlike the multi-search variants, this shows the dialog directly under its own tag, without
     * a stack check. It waits 450 ms before the keyboard callback and logs a failure to schedule
     * the reset.
     */
    public void loadBothSearchDialogs(final Fragment context, ArrayList<?> list, String title, String checkTitle,
                                      ArrayList<?> selectedList, final boolean isSingleSelect, boolean showSearch, boolean showCheckBox,
                                      OnMultiSearchSelectionListener selectionListener, OnDoneListener onDoneListener) {
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            MultipleBothSearchDialogFragment searchFragment = MultipleBothSearchDialogFragment.getInstance(title, checkTitle, list, selectedList,
                    isSingleSelect, showSearch, showCheckBox);
            searchFragment.setCallerFragment(context);
            final String TAG = MultipleBothSearchDialogFragment.class.getName();
            FragmentUtil.dismissDialogFragment(context, TAG);
            searchFragment.show(context.getChildFragmentManager(), TAG);
            AtomicBoolean isShow = new AtomicBoolean(true);
            searchFragment.setSelectionListener((o, list1) -> {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(o);
                    isShow.set(false);
                }
            });
            if (context instanceof BaseFragment) {
                searchFragment.setOnDismissListener(() -> {
                    int time = DELAY - 50;
                    TimerDelayUtil.getInstance().startProcess(time,
                            () -> KeyBoardUtil.setKayBoardCallBackListener((BaseFragment) context));
                    if (isShow.get()) {
                        if (onDoneListener != null)
                            onDoneListener.performDone();
                    }
                });
            }
            try {
                new Handler().postDelayed(() ->
                        mIsShownDialog = false, DELAY - 100);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Variant that caps the number of selections and gives the dialog an error message to use. No
     * caller fragment is set, no done listener exists, and selections do not change how dismissal
     * behaves.
     */
    public void loadSearchDialog(final Fragment context, ArrayList<?> list, String title,
                                 ArrayList<?> selectedList, boolean showSearch, int maxSelection, String errorMsg,
                                 OnMultiSearchSelectionListener selectionListener) {
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            MultiSearchDialogFragment searchFragment = MultiSearchDialogFragment.getInstance(
                    title, list, selectedList, showSearch, maxSelection, errorMsg);
            showMultiSearchDialog(context, searchFragment);
            searchFragment.setSelectionListener((o, list1) -> {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(o);
                }
            });
            if (context instanceof BaseFragment) {
                searchFragment.setOnDismissListener(() -> {
                    int time = DELAY;
                    TimerDelayUtil.getInstance().startProcess(time,
                            () -> KeyBoardUtil.setKayBoardCallBackListener((BaseFragment) context));
                });
            }
            try {
                new Handler().postDelayed(() ->
                        mIsShownDialog = false, DELAY - 100);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Two-list variant without a done listener.
     */
    public void loadSearchDialog(final Fragment context, SearchUtilDataItem left,
                                 SearchUtilDataItem right, boolean isSingleSelect, boolean showSearch,
                                 MultiSelectionSearchListener selectionListener) {
        loadSearchDialog(context, left, right, isSingleSelect, showSearch, selectionListener, null);
    }

    /**
     * Shows a dialog built from a left and a right SearchUtilDataItem, and the listener receives
     * both values the dialog reports. No caller fragment is set here.
     */
    public void loadSearchDialog(final Fragment context, SearchUtilDataItem left,
                                 SearchUtilDataItem right, boolean isSingleSelect, boolean showSearch,
                                 MultiSelectionSearchListener selectionListener, OnDoneListener onDoneListener) {
        if (!mIsShownDialog) {
            mIsShownDialog = true;
            MultiSearchDialogFragment searchFragment =
                    MultiSearchDialogFragment.getInstance(left, right,
                            isSingleSelect, showSearch);
            showMultiSearchDialog(context, searchFragment);
            searchFragment.setSelectionListener((o, list1) -> {
                if (selectionListener != null) {
                    selectionListener.onItemSelected(o, list1);
                }
            });
            // For BaseFragment and DialogFragmentBase callers, performDone runs on every
            // dismissal, whether or not a selection was made. Other caller types get no dismiss
            // handling.
            if (context instanceof BaseFragment) {
                searchFragment.setOnDismissListener(() -> {
                    int time = DELAY;
                    TimerDelayUtil.getInstance().startProcess(time,
                            () -> KeyBoardUtil.setKayBoardCallBackListener((BaseFragment) context));
                    if (onDoneListener != null)
                        onDoneListener.performDone();
                });
            } else if (context instanceof DialogFragmentBase) {
                searchFragment.setOnDismissListener(() -> {
                    int time = DELAY;
                    TimerDelayUtil.getInstance().startProcess(time,
                            () -> KeyBoardUtil.setKayBoardCallBackListener((DialogFragmentBase) context));
                    if (onDoneListener != null)
                        onDoneListener.performDone();
                });
            }

            try {
                new Handler().postDelayed(() ->
                        mIsShownDialog = false, DELAY - 100);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
