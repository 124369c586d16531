/*
 * Tracks paging metadata in one eagerly created shared instance. The setters copy the page limit
 * and total count from three kinds of meta objects into shared fields, and isNotValidNextPage(int)
 * reads those fields. The static helpers format a "shown/total" label or test the end of paging
 * directly from a meta object.
 */
package util.utilities;

import fragments.Calendar.oakmed.models.GAppointListModel;
import fragments.DirectMessaging.Models.DMessageListModel;
import fragments.Fax.models.PaginationMetaModel;

public class PaginationUtil {
    private static PaginationUtil instance = new PaginationUtil();
    private int pageLimit = 0;
    private int totalRecords = 0;

    public static PaginationUtil getInstance() {
        return instance;
    }

    /**
     * Shows the lesser of page times limit and the total count, followed by the total. For
     * example, page 2, limit 10 and count 25 give "20/25", and page 3 gives "25/25". A null meta
     * gives "0".
     */
    public static String getTotal(PaginationMetaModel meta) {
        String total = "0";
        if (meta != null) {
            total = "";
            try {
                int pageNo = TextUtils.getIntegerValue(meta.page);
                total = "" + meta.getCount();
                int totalRecord = (pageNo * meta.limit);
                if (totalRecord < meta.getCount()) {
                    total = "" + (totalRecord);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            total += "/" + meta.getCount();
        }
        return total;
    }

    public void setPaginationMeta(PaginationMetaModel meta) {
        if (isValidMeta(meta)) {
            pageLimit = meta.limit;
            totalRecords = meta.getCount();
        }
    }

    public void setPaginationMetaFDMsg(DMessageListModel.Meta meta) {
        if (isValidDMeta(meta)) {
            pageLimit = meta.limit;
            totalRecords = meta.count;
        }
    }

    public void setPaginationMetaFGAppoint(GAppointListModel.Meta meta) {
        if (meta != null) {
            pageLimit = meta.getLimit();
            totalRecords = meta.getCount();
        }
    }

    /**
     * A total of 0 always allows another page. For example, 3 pages of 10 against 25 records gives
     * 30 ≥ 25, so this returns true.
     */
    public boolean isNotValidNextPage(int currentTotal) {
        return totalRecords != 0 && currentTotal * pageLimit >= totalRecords;
    }

    public boolean isValidPage(PaginationMetaModel meta) {
        // Page is compared as text, so only the exact string "0" is rejected.
        return isValidMeta(meta) && !meta.page.equals("0");
    }


    public boolean isValidPageFDMsg(DMessageListModel.Meta meta) {
        return isValidDMeta(meta) && meta.page != 0;
    }

    /**
     * A null meta counts as the end of paging. Otherwise this applies the same rule as the
     * instance method, using the meta's own count and limit.
     */
    public static boolean isNotValidNextPage(int currentTotal, PaginationMetaModel mMeta) {
        return mMeta == null || mMeta.count != 0 && currentTotal * mMeta.limit >= mMeta.count;
    }

    public boolean isValidDMeta(DMessageListModel.Meta meta) {
        return meta != null;
    }

    public boolean isValidMeta(PaginationMetaModel meta) {
        return meta != null;
    }
}
