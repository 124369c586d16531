/*
 * Static helpers for Android list handling: null-or-empty checks, conversions between arrays,
 * lists and strings, and reflection over item fields. The reflective methods look up a field by
 * name with Class.getField, so they reach only public fields of each item's runtime class or its
 * supertypes. A failed lookup or access goes to Logger.logException and the item is skipped;
 * getKeyByVal returns an empty string instead. The getListByKey methods, and getListByKeySeparator
 * unless allowDuplicates is set, run getIdsList, drop duplicates through a HashSet and join the
 * rest, so output order follows hashing, not list order.
 */
package util.utilities.listAdapterUtil;

import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import fragments.eRx.models.ERXSection;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;

import util.utilities.Constants;
import util.utilities.Logger;
import util.utilities.spinnerUtil.SpinnerItem;

public class ListUtil {

    public static boolean isValidArrayList(ArrayList<?> arrayList) {
        return arrayList != null && !arrayList.isEmpty();
    }

    public static boolean isValidList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Returns 0 for a null list as well as an empty one, so callers need no null check;
     * getListCount gives the same result.
     */
    public static int getListSize(List<?> list) {
        int size = 0;
        if (isValidList(list)) {
            size = list.size();
        }
        return size;
    }

    /**
     * userIds must not be null; each int is boxed in array order.
     */
    public static ArrayList<Integer> getListFromArray(int[] userIds) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int userId : userIds) {
            list.add(userId);
        }
        return list;
    }

    /**
     * Overload for any Collection; a List argument binds to the more specific List overload above,
     * which makes the same check.
     */
    public static boolean isValidList(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isValidSparseArray(SparseArray<?> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Unboxes in iteration order, so each int sits at the same position it had in the list.
     */
    public static int[] getArrayFromList(List<Integer> input) {
        int[] output = new int[input.size()];
        int ctr = 0;
        for (Integer dd : input) {
            output[ctr] = dd.intValue();
            ctr++;
        }
        return output;
    }

    /**
     * Matches ignoring case, so "abc" and "ABC" count as the same item; a null or empty list gives
     * false.
     */
    public static boolean isContainedItem(ArrayList<String> existingList, String newItem) {
        if (isValidList(existingList)) {
            for (String item : existingList) {
                if (item.equalsIgnoreCase(newItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isValidStrArray(String[] array) {
        return array != null && array.length > 0;
    }

    public static boolean isValidIntArray(String[] array) {
        return array != null && array.length > 0;
    }

    public static int getListCount(List<?> dataList) {
        if (isValidList(dataList)) {
            return dataList.size();
        }
        return 0;
    }

    public static boolean isSizeOne(ArrayList<?> dataList) {
        return isValidList(dataList) && dataList.size() == 1;
    }

    /**
     * Reads the public field named key from each item, drops repeated values and joins them with
     * Constants.COMMA. For field values 5, 7, 5 the string has two entries, 5 and 7, in HashSet
     * order. Null or empty data gives an empty string.
     */
    public static String getListByKey(ArrayList<?> data, String key) {
        if (isValidList(data)) {
            String[] strings = getIdsList(data, key);
            try {
                // A HashSet keeps one copy of each value and also discards the list order.
                HashSet<String> uniqueValues = new HashSet<String>(Arrays.asList(strings));
                strings = uniqueValues.toArray(new String[0]);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
            String result;
            result = TextUtils.join(Constants.COMMA, strings);
            return result;
        }
        return "";
    }

    /**
     * Same steps as getListByKey, joined with the caller's separator instead of the comma.
     */
    public static String getListByKeyWithSeparator(ArrayList<?> data, String key, String separator) {
        if (isValidList(data)) {
            String[] strings = getIdsList(data, key);
            try {
                HashSet<String> uniqueValues = new HashSet<String>(Arrays.asList(strings));
                strings = uniqueValues.toArray(new String[0]);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }

            return TextUtils.join(separator, strings);
        }
        return "";
    }

    /**
     * Same steps as getListByKey, joined with Constants.COMMA followed by a space.
     */
    public static String getListByKeyWithSpace(ArrayList<?> data, String key) {
        if (isValidList(data)) {
            String[] strings = getIdsList(data, key);
            try {
                HashSet<String> uniqueValues = new HashSet<String>(Arrays.asList(strings));
                strings = uniqueValues.toArray(new String[0]);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }

            return TextUtils.join(Constants.COMMA + " ", strings);
        }
        return "";
    }

    /**
     * String.split treats Constants.COMMA as a regular expression and drops trailing empty pieces;
     * str must not be null.
     */
    public static ArrayList<String> getArrayFromCommaSepString(String str) {
        ArrayList<String> data = new ArrayList<>();
        data.addAll(Arrays.asList(str.split(Constants.COMMA)));
        return data;
    }

    /**
     * The array is sized to the list and values are packed from index 0. An item whose field is
     * null or unreadable does not advance ctr, so unfilled slots stay null at the end. For three
     * items where the middle value is null the result is {v1, v3, null}.
     */
    private static String[] getIdsList(List<?> data, String key) {
        String[] strings = new String[data.size()];
        if (isValidList(data)) {
            int ctr = 0;
            for (Object tv : data) {
                Object obj;
                try {
                    Class<?> c = tv.getClass();
                    Field f = c.getField(key);
                    obj = f.get(tv);
                    if (obj != null) {
                        strings[ctr] = obj.toString();
                        ctr++;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return strings;
    }

    /**
     * Gives true only for a non-empty list with no readable false value. Null values are ignored,
     * and a non-Boolean value fails the cast, is logged and skipped. So [true, null] gives true
     * and [true, false] gives false.
     */
    public static boolean checkForAll(ArrayList<?> data, String key) {
        if (isValidList(data)) {
            for (Object tv : data) {
                Object obj;
                try {
                    Class<?> c = tv.getClass();
                    Field f = c.getField(key);
                    obj = f.get(tv);
                    if (obj != null) {
                        if (!(boolean) obj) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Defaults to removing repeated values.
     */
    public static String getListByKeySeparator(List<?> data, String key) {
        return getListByKeySeparator(data, key, false);
    }

    /**
     * With allowDuplicates false the values pass through the HashSet as in getListByKey; with true
     * every collected slot is joined in list order. Either way the join uses Constants.SEPARATOR.
     */
    public static String getListByKeySeparator(List<?> data, String key, boolean allowDuplicates) {
        String[] strings = getIdsList(data, key);

        if (!allowDuplicates) {
            try {
                HashSet<String> uniqueValues = new HashSet<String>(Arrays.asList(strings));
                strings = uniqueValues.toArray(new String[0]);
            }
            catch (Exception ex) {
                Logger.logException(ex);
            }
        }

        return TextUtils.join(Constants.SEPARATOR, strings);
    }


    /**
     * Returns getIdsList directly, so the array can end in null slots for items without a readable
     * value.
     */
    public static String[] getNameByKey(ArrayList<?> data, String key) {
        return getIdsList(data, key);
    }

    /**
     * Returns one flag per element of data, set wherever indexOf finds an element of selected by
     * equals. With data [a, b, c] and selected [c, x] the result is [false, false, true]. Only the
     * first matching index is marked, and a null or empty selected list leaves every flag false.
     */
    public static boolean[] getExistByKey(ArrayList<?> data, ArrayList<?> selected) {
        boolean[] exists = new boolean[data.size()];
        if (isValidList(selected)) {
            for (Object tv : selected) {
                if (isValidList(data)) {
                    int pos = data.indexOf(tv);
                    if (pos != -1) {
                        exists[data.indexOf(tv)] = true;
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Wraps each string of the resource array in a SpinnerItem, passing the same string for both
     * constructor arguments; a null activity or a zero id gives an empty list.
     */
    private static ArrayList<SpinnerItem> getSpinnerDataFromArray(FragmentActivity activity, int arrayId) {
        ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();
        if (activity != null && arrayId != 0) {
            String[] array = activity.getResources().getStringArray(arrayId);
            if (isValidStrArray(array)) {
                for (String a : array) {
                    spinnerItems.add(new SpinnerItem(a, a));
                }
            }
        }
        return spinnerItems;
    }

    /**
     * Array form of isContainedItem, with the same case-insensitive match.
     */
    public static boolean isContainedItem(String[] existingList, String newItem) {
        if (isValidStrArray(existingList)) {
            for (String item : existingList) {
                if (item.equalsIgnoreCase(newItem)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Passing an empty array lets toArray allocate a String[] of the right size.
     */
    public static String[] getArrayFromList(ArrayList<String> menuData) {
        String[] array = new String[0];
        return menuData.toArray(array);
    }

    /**
     * Joins with "," and no spaces. While value is not accepted by util TextUtils.isValidValues,
     * the next entry replaces it; after that, each entry is appended after a comma. A null or
     * empty array gives an empty string.
     */
    public static String getStringCommaFromList(String[] list) {
        String value = "";
        if (isValidStrArray(list)) {
            for (String val : list) {
                if (util.utilities.TextUtils.isValidValues(value)) {
                    value += "," + val;
                } else {
                    value = val;
                }
            }
        }
        return value;
    }

    /**
     * Null and empty count as the same, so null against an empty list gives true, and one empty
     * with one non-empty gives false. Two non-empty lists go to CollectionUtils.isEqualCollection,
     * which ignores order but counts repeats: [a, b, a] equals [a, a, b], while [a, b] does not
     * equal [a, b, b].
     */
    public static boolean areTwoArraysEqual(List<String> list1, List<String> list2) {
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty())) {
            return true;
        } else if (isValidList(list1) && isValidList(list2)) {
            return CollectionUtils.isEqualCollection(list1, list2);
        }
        return false;
    }

    /**
     * Writes status into the public field named key on every item through Field.set, which unboxes
     * it for a boolean field; an item without a writable field is logged and left unchanged.
     */
    public static void checkListByKey(ArrayList<?> data, String key, boolean status) {
        if (isValidList(data)) {
            for (Object tv : data) {
                try {
                    Class<?> c = tv.getClass();
                    Field f = c.getField(key);
                    f.set(tv, status);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }


    /**
     * Like checkListByKey, but an item changes only when its boolean field named key reads false,
     * and both field names must pass util TextUtils.isValidValues. Field.getBoolean fails on a
     * non-boolean field, and that item is then logged and skipped.
     */
    public static void checkListByKeyNotLinkedWithOtherEnc(ArrayList<?> mIcds, String icdKey, boolean status, String key) {
        if (isValidList(mIcds) && util.utilities.TextUtils.isValidValues(icdKey, key)) {
            for (Object tv : mIcds) {
                try {
                    Class<?> c = tv.getClass();
                    Field f = c.getField(icdKey);
                    Class<?> c1 = tv.getClass();
                    Field f1 = c1.getField(key);
                    boolean isOtherEncounter = f1.getBoolean(tv);
                    if (!isOtherEncounter) {
                        f.set(tv, status);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Joins every element with Constants.COMMA, keeping order and repeats.
     */
    public static String getStrFromArray(ArrayList<String> ids) {
        return TextUtils.join(Constants.COMMA, ids);
    }

    /**
     * Returns an empty string, not "[]", for a null or empty list; otherwise JSON array text such
     * as ["a","b"].
     */
    public static String stringArrayToJson(ArrayList<String> arrayList) {
        if (!isValidList(arrayList)) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (String s : arrayList) {
            jsonArray.put(s);
        }
        return jsonArray.toString();
    }

    public static boolean isValidJSONArray(JSONArray jsonArray) {
        return jsonArray != null && jsonArray.length() > 0;
    }

    /**
     * Object and ERMed are this method's own type parameters, so the cast is unchecked: elements
     * are copied into a new list with no runtime type check.
     */
    public static <Object, ERMed> ArrayList<Object> getObjectList(ArrayList<ERMed> list) {
        ArrayList<Object> dataList = new ArrayList<>();
        for (ERMed med : list) {
            dataList.add((Object) med);
        }
        return dataList;
    }

    /**
     * Same unchecked copy in the other direction; element types are only checked later, where a
     * caller reads them as a concrete type.
     */
    public static <ERMed, Object> ArrayList<ERMed> getErxList(ArrayList<Object> list) {
        ArrayList<ERMed> dataList = new ArrayList<>();
        for (Object med : list) {
            dataList.add((ERMed) med);
        }
        return dataList;
    }

    /**
     * Here the cast target is the concrete ERXSection, so any other element throws
     * ClassCastException during the copy.
     */
    public static ArrayList<ERXSection> getErxSectionList(ArrayList<Object> list) {
        ArrayList<ERXSection> dataList = new ArrayList<>();
        for (Object section : list) {
            dataList.add((ERXSection) section);
        }
        return dataList;
    }

    /**
     * Only the upper bound is checked: for a list of 3 items, gp 2 passes and gp 3 fails.
     */
    public static boolean isValidGp(ArrayList<?> data, int gp) {
        return isValidList(data) && gp < getListCount(data);
    }

    /**
     * Empties each passed list in place; a call with no arguments does nothing.
     */
    public static void clearList(ArrayList<?>... dataList) {
        if (dataList != null && dataList.length > 0) {
            for (ArrayList<?> data : dataList) {
                data.clear();
            }
        }
    }

    /**
     * Returns the same instance when it holds elements and a new empty list otherwise, so changes
     * to the result reach the caller's list only in the first case.
     */
    public static <T> ArrayList<T> getArrayList(ArrayList<T> dataList) {
        return !isValidList(dataList) ? new ArrayList<>() : dataList;
    }

    public static ArrayList<?> getEmptyList() {
        return new ArrayList(0);
    }

    /**
     * Reads one public field by name and returns its toString text; a null item, a null value or a
     * failed lookup gives an empty string.
     */
    public static String getKeyByVal(Object itemData, String key) {
        String identifier = "";
        if (itemData != null) {
            try {
                Class<?> c = itemData.getClass();
                Field f = c.getField(key);
                Object value = f.get(itemData);
                if (value != null) {
                    identifier = value.toString();
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return identifier;
    }

    /**
     * Copies the element references into a new list, so adding to or removing from the copy leaves
     * strList untouched; null gives an empty list.
     */
    public static ArrayList<String> getClonedStrList(ArrayList<String> strList) {
        ArrayList<String> list = new ArrayList<>();
        if (isValidList(strList)) {
            list.addAll(strList);
        }
        return list;
    }

    /**
     * Unlike isValidList, an empty list counts as true here.
     */
    public static boolean notNullList(List<?> list) {
        return list != null;
    }
}
