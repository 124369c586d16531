/*
 * Null-tolerant adapter helpers: a null or empty list is invalid and counts as zero items, a null
 * ArrayList can be swapped for a new empty one, and a single optional item counts as one or zero.
 */
package util.utilities;

import java.util.ArrayList;
import java.util.List;

public class AdapterUtil {

    public static int getItemCount(List<?> dataList) {
        if (isValidItemList(dataList)) {
            return dataList.size();
        }
        return 0;
    }

    public static boolean isValidItemList(List<?> listItem) {
        return listItem != null && !listItem.isEmpty();
    }

    public static ArrayList<?> getInitializeList(ArrayList<?> listItem) {
        return listItem == null ? new ArrayList<>() : listItem;
    }

    public static int getObjCount(Object item) {
        return item != null ? 1 : 0;
    }
}
