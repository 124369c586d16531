/*
 * Feeds a sticky-header grid with one section for each entry in the shared CCMBillingMonthsModel
 * response data and one item for each month in that entry. Section and item counts are read live
 * from the model. The month objects themselves are copied once, in the constructor, into the flat
 * monthList. When binding, each (section, position) pair is turned into an index into that flat
 * list, so the model must not change while the adapter is in use. Each item shows the month name,
 * a billed or pending status with a matching background, and the total time in minutes and
 * seconds. A tap hands the item's MonthData to the listener set through setOnItemClickListener.
 */
package fragments.CCM.ccmBilling;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragments.eRx.ImportMedicationFromDictation.interfaces.OnItemSelectListener;

import java.util.ArrayList;

import models.CCMBillingMonthsModel;

import org.evsarix.carecinch.R;

import util.utilities.CCMUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ViewScaler;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class CCMBillingMonthGridAdapter extends StickyHeaderGridAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MonthData> monthList;
    private OnItemSelectListener mItemClickListener;
    private ViewScaler mViewScaller;
    private static String MINS = "m";
    private static String SEC = "s";

    public CCMBillingMonthGridAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        monthList = getMonthList();
        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        mViewScaller = new ViewScaler((Activity) context);
    }

    @Override
    public boolean isSectionHeaderSticky(int sectionPosition) {
        return super.isSectionHeaderSticky(sectionPosition);
    }

    @Override
    public int getSectionCount() {
        // There is one section per data entry; each entry carries a year and its months.
        return CCMBillingMonthsModel.getInstance().response.data.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        return CCMBillingMonthsModel.getInstance().response.data.get(section).months.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ccm_billing_header_list_item, parent, false);
        return new RowHeaderHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ccm_billing_month_item, parent, false);
        return new RowItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        RowHeaderHolder holder = (RowHeaderHolder) viewHolder;
        CCMBillingMonthsModel.BillingMonth billingMonth = CCMBillingMonthsModel.getInstance().response.data.get(section);
        // When the entry or its year is null, the header text is not set.
        if (billingMonth != null && billingMonth.year != null) {
            holder.headerText.setText(CCMUtils.YEAR + " " + billingMonth.year);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position) {
        RowItemHolder holder = (RowItemHolder) viewHolder;
        // monthList is flat across all sections, so skip the items of the earlier sections
        int index = position;
        // For example, if sections 0 and 1 hold 3 and 5 months, then section 2, position 1 maps to
        // flat index 1 + 3 + 5 = 9.
        for (int previous = 0; previous < section; previous++) {
            index += getSectionItemCount(previous);
        }
        MonthData monthData = monthList.get(index);
        if (monthData != null && monthData.month != null) {
            holder.monthNmeTV.setText(monthData.month.month);
            String billStatus = getBillStatusStr(monthData.month.isBilled);
            holder.billStatusTV.setText(billStatus);
            // A "zero" isBilled value gives "Bill Pending" on an orange background. Any other
            // value gives "Bill Generated" on cyan.
            holder.billStatusTV.setBackground(mContext.getDrawable(TextUtils.isStringZero(monthData.month.isBilled) ? R.drawable.rectangle_orange : R.drawable.rectangle_cyan));
            holder.monthPointsTV.setText(getTimeConversion(monthData.month.total_secs));
            // The listener is looked up at click time, so it may be set after items are bound. The
            // lambda keeps the MonthData from this bind.
            holder.itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemSelected(monthData);
                }
            });
        }
    }

    private String getBillStatusStr(String status) {
        final String BILLED = "Bill Generated";
        final String NOT_BILLED = "Bill Pending";
        return TextUtils.isStringZero(status) ? NOT_BILLED : BILLED;
    }

    private class RowItemHolder extends ItemViewHolder {
        TextView monthNmeTV;
        TextView monthPointsTV;
        LinearLayout parentLayout;
        TextView billStatusTV;

        RowItemHolder(View itemView) {
            super(itemView);
            monthNmeTV = itemView.findViewById(R.id.ccmMonthNameTextView);
            monthPointsTV = itemView.findViewById(R.id.ccmMonthPointsTextView);
            billStatusTV = itemView.findViewById(R.id.bill_status_tv);
            parentLayout = itemView.findViewById(R.id.ccmBillingCardView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parentLayout.getLayoutParams();
            // The card is sized to 15 percent of the height and 25 percent of the width, as
            // ViewScaler measures them.
            layoutParams.height = mViewScaller.getPixelsFromPercentageOfHeight(15);
            layoutParams.width = mViewScaller.getPixelsFromPercentageOfWidth(25);
        }
    }

    private class RowHeaderHolder extends HeaderViewHolder {
        TextView headerText;

        RowHeaderHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.billing_header);
        }
    }

    public void setOnItemClickListener(OnItemSelectListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Pairs each month with the year of its section. This is the object sent to the item listener,
     * and the fragment reads month.month, month.days_left and year from it.
     */
    class MonthData {
        CCMBillingMonthsModel.Months month; String year;
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the adapter position.
        return position;
    }

    /**
     * Values of 59 or less print as the double itself, so 45 gives "45.0s". Larger values are
     * truncated to whole seconds: 125 gives "2m 5s", 120 gives "2m", and 59.5 gives "0m 59s".
     */
    private static String getTimeConversion(double second) {
        String minAndSecStr = second + SEC;
        if (second > 59) {
            int secs = (int) second;
            try {
                int minute = secs / 60; int sec = secs % 60; minAndSecStr = minute + MINS;
                if (sec > 0) minAndSecStr += (" "+sec + SEC);
            } catch (Exception e) { Logger.logException(e); }
        }
        return minAndSecStr;
    }

    /**
     * Months are added section by section, in the order of the model's data, so the flat list
     * matches the index sum in onBindItemViewHolder.
     */
    private ArrayList<MonthData> getMonthList() {
       ArrayList<MonthData> months = new ArrayList<>();
       int size = CCMBillingMonthsModel.getInstance().response.data.size();
       for (int i = 0; i < size; i++) {
           String year = CCMBillingMonthsModel.getInstance().response.data.get(i).year;
           for (CCMBillingMonthsModel.Months month : CCMBillingMonthsModel.getInstance().response.data.get(i).months) {
               MonthData item = new MonthData();
               item.year = year; item.month = month;
               months.add(item);
           }
       }
       return months;
    }
}
