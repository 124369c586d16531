/*
 * Shows, hides, labels, checks and listens to a select-all checkbox
 * (R.id.suggested_select_all_checkbox) found inside a parent layout, where DEFAULT_PARENT_ID
 * stands for R.id.suggested_select_all_layout via getChkParentId. Failures when looking up views
 * are logged and yield null or no effect. The two reflection helpers read named public fields from
 * list items and join the keys of items whose boolean field matches into one string.
 */
package fragments.encounter.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import java.util.ArrayList;

import listener.SelectAllChkChangeListener;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;

public class PNoteSelectAllUtil {
    /**
     * Sentinel id meaning "use the default select-all layout"; getChkParentId maps it.
     */
    public static final int DEFAULT_PARENT_ID = 0;

    public static void showSelectAllChk(AQuery parentAq, boolean visible) {
        showSelectAllChk(parentAq, DEFAULT_PARENT_ID, visible);
    }

    public static void showSelectAllChk(AQuery parentAq, int parentLayoutId, boolean visible) {
        if (parentAq == null)
            return;

        try {
            // A custom parent toggles only the checkbox, while the default case toggles the whole
            // default layout around it.
            if (parentLayoutId != DEFAULT_PARENT_ID) {
                CheckBox chkAll = getCheckBox(parentAq, parentLayoutId);
                if (chkAll != null)
                    chkAll.setVisibility(visible ? View.VISIBLE : View.GONE);

            } else {
                parentAq.id(getChkParentId(DEFAULT_PARENT_ID)).visibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * On the default id the name, colour and size are ignored and only the layout's visibility
     * changes; setTextSize(18) is in scaled pixels.
     */
    public static void showSelectAllChkWithName(AQuery parentAq, int parentLayoutId, String name, boolean visible) {
        if (parentAq == null)
            return;

        try {
            if (parentLayoutId != DEFAULT_PARENT_ID) {
                CheckBox chkAll = getCheckBox(parentAq, parentLayoutId);
                if (chkAll != null) {
                    chkAll.setVisibility(visible ? View.VISIBLE : View.GONE);
                    chkAll.setText(name);
                    chkAll.setTextColor(Color.WHITE);
                    chkAll.setTextSize(18);

                }

            } else {
                parentAq.id(getChkParentId(DEFAULT_PARENT_ID)).visibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void updateCheckBox(AQuery parentAq, boolean isChecked) {
        updateCheckBox(parentAq, DEFAULT_PARENT_ID, isChecked);
    }

    public static void updateCheckBox(AQuery parentAq, int parentLayoutId, boolean isChecked) {
        // getChkParentId is applied here and again inside getCheckBox; the second call leaves any
        // non-zero id unchanged, so the result is the same.
        CheckBox checkBox = getCheckBox(parentAq, getChkParentId(parentLayoutId));
        if (checkBox != null)
            checkBox.setChecked(isChecked);
    }

    public static CheckBox getCheckBox(AQuery parentAq, int parentLayoutId) {
        try {
            // Any failure, such as a null AQuery, a missing view or a view of another type, is
            // logged and returns null, so every caller checks for null.
            return (CheckBox) parentAq.id(getChkParentId(parentLayoutId)).getView().findViewById(R.id.suggested_select_all_checkbox);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static void getSelectAllChkListener(AQuery parentAq, @Nullable SelectAllChkChangeListener listener) {
        getSelectAllChkListener(parentAq, DEFAULT_PARENT_ID, listener);
    }

    public static void getSelectAllChkListener(AQuery parentAq, int parentLayoutId, SelectAllChkChangeListener listener) {
        final CheckBox checkBox = getCheckBox(parentAq, getChkParentId(parentLayoutId));
        if (checkBox != null) {
            // A click listener rather than a check-change listener, so setChecked from
            // updateCheckBox never fires it; isChecked is read after the click has toggled the
            // box.
            checkBox.setOnClickListener(v -> {
                boolean isChecked = checkBox.isChecked();
                if (listener != null) {
                    listener.onCheckChangeListener(checkBox, isChecked);
                }
            });
        }
    }

    /**
     * Generic code which fetches refId of all items whose @param checkKey field equals @param checkItem
     *
     * @param list      List of items
     * @param keyName   refId key
     * @param checkKey  field which is going to check
     * @param checkItem field value which you want to verify
     * @return comma separated refIds of matching items
     */
    public static String getListByKeyAndCheck(ArrayList<?> list, String keyName, String checkKey, final boolean checkItem) {
        // Fields are read with getField, so they must be public; the key field must be a String
        // and the check field a boolean, and items that fail are logged and skipped. E.g. items
        // (refId "5", true) and (refId "7", false) with checkItem true give "5"; an empty or
        // invalid list gives an empty string.
        ArrayList<String> keys = new ArrayList<>();

        if (ListUtil.isValidList(list)) {
            for (Object item : list) {
                try {
                    String key = (String) item.getClass().getField(keyName).get(item);
                    boolean isChecked = (boolean) item.getClass().getField(checkKey).get(item);

                    if (isChecked == checkItem)
                        keys.add(key);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return TextUtils.join(Constants.COMMA, keys);
    }

    /**
     * Generic code which fetches refId of all items whose @param checkKey field equals @param checkItem,
     * each prefixed with "ref_"
     *
     * @param list      List of items
     * @param keyName   refId key
     * @param checkKey  field which is going to check
     * @param checkItem field value which you want to verify
     * @return comma separated prefixed refIds of matching items
     */
    public static String getListByKeyAndCheckWithPrefix(ArrayList<?> list, String keyName, String checkKey, final boolean checkItem) {
        // Same selection as getListByKeyAndCheck, but each key gets "ref_" before it, so the
        // example there yields "ref_5".
        ArrayList<String> keys = new ArrayList<>();

        if (ListUtil.isValidList(list)) {
            for (Object item : list) {
                try {
                    String key = (String) item.getClass().getField(keyName).get(item);
                    boolean isChecked = (boolean) item.getClass().getField(checkKey).get(item);

                    if (isChecked == checkItem)
                        keys.add("ref_" + key);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return TextUtils.join(Constants.COMMA, keys);
    }

    private static int getChkParentId(int parentLayoutId) {
        return parentLayoutId == DEFAULT_PARENT_ID ? R.id.suggested_select_all_layout : parentLayoutId;
    }
}
