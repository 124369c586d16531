/*
 * Lists the clinical letter and order templates that can be added for the current patient, and
 * opens a preview for the one tapped. Once the view exists, it asks LetterOrdersService for the
 * template list. completeListCallBack stores the reply in the shared ClinicalTemplateModel
 * singleton, then either builds the list adapter through the UI handler or shows an empty message.
 * Tapping a row asks for a preview of that template for the current patient pid, and
 * letterOrderPreviewListCallBack stores that reply in the LetterOrderEditPreviewModel singleton
 * before pushing the preview screen.
 */
package fragments.letterAndOrders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.letterAndOrders.model.ClinicalTemplateModel;
import fragments.letterAndOrders.model.LetterOrderEditPreviewModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.irecyclerview.IRecyclerView;
import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class AddLetterOrdersFragment extends BaseFragment {
    private AQuery mAQuery;
    /**
     * Created in onCreate, so it exists before onViewCreated starts the first load and before any
     * row click uses it.
     */
    private LetterOrdersService mLetterOrdersService;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Holds the templates from ClinicalTemplateModel; it is hidden and its adapter cleared
     * whenever the data is invalid.
     */
    private IRecyclerView mAddLetterOrderListView;


    /**
     * Takes no arguments, because all list data comes from the service call rather than from
     * fragment arguments.
     */
    public static AddLetterOrdersFragment getInstance() {
        AddLetterOrdersFragment fragment = new AddLetterOrdersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLetterOrdersService = new LetterOrdersService(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.irecycler_swipe_default, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with hideTitleBarBelowTv in onDestroyView, so the subtitle shows only while this
        // screen's view exists.
        setTitleBarBelowText(" Add Letters/Orders");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        // HIDE_BTN asks for the list without its floating button, since this screen only browses
        // templates.
        mAddLetterOrderListView = RecyclerViewUtil.getIRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        // Starts with blank empty-view text so no "not found" message flashes before the first
        // reply arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        loadLetterOrdersList(true);
    }


    private void loadLetterOrdersList(boolean progress) {
        // The string passed to CallBack matches the public method completeListCallBack below, so
        // renaming that method means changing this string too; progress is passed through to the
        // service call unchanged.
        mLetterOrdersService.getLetterOrderTemplateList(new CallBack(this, "completeListCallBack"), progress);
    }

    public void completeListCallBack(Object callie, Object model) {
        // Copies the reply into the shared singleton; setPendingNoteAdapter later reads the rows
        // from there, not from this parameter.
        ClinicalTemplateModel.getInstance().setList((ClinicalTemplateModel) model);
        String num = "" + ClinicalTemplateModel.getInstance().response.code;
        if (ClinicalTemplateModel.getInstance().isValidData()) {
            // Builds the adapter through mUiHandler, while the invalid branch updates the views
            // directly and the refresh spinner is stopped in both cases.
            mUiHandler.post(this::setPendingNoteAdapter);
        } else {
            setEmptyMessage();
        }
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }


    /**
     * Clears the adapter, hides the list, clears the top text and sets the empty-view text, so a
     * stale list never stays on screen beside the message.
     */
    protected void setEmptyMessage() {
        mAddLetterOrderListView.setAdapter(null);
        mAddLetterOrderListView.setVisibility(View.GONE);
        RecyclerViewUtil.setListTopText(mAQuery, null);
        Util.setListViewEmptyViewText(mAQuery, "No Letters/Orders data found");
    }

    private void setPendingNoteAdapter() {
        // Checked again because the posted task reads the shared singleton when it runs, which may
        // hold newer data than when it was posted.
        if (!ClinicalTemplateModel.getInstance().isValidData()) {
            setEmptyMessage();
            return;
        }
        // The adapter is built over response.data from the singleton, one row per
        // ClinicalTemplateModel.Data entry.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter<ClinicalTemplateModel.Data>(ClinicalTemplateModel.getInstance().response.data) {

            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View inflatedLayout = ListItemUtil.getInflatedLayout(getActivity(), R.layout.letter_order_item_layout, parent);
                return new ItemViewHolder(inflatedLayout);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder, ClinicalTemplateModel.Data dto) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                // Each row is filled as label/value pairs; some containers named for printing are
                // reused to show modification details.
                showViews(itemViewHolder.letterLayout);

                itemViewHolder.letterName.setText("Letter");
                // The template name is set only when TextUtils.isTextValid accepts it; otherwise
                // the value view keeps the text it already has.
                if (TextUtils.isTextValid(dto.templateName)) {
                    itemViewHolder.letterNameValue.setText(dto.templateName);
                }

                itemViewHolder.letterType.setText("Type");
                itemViewHolder.letterTypeValue.setText(dto.templateType);

                itemViewHolder.createdByTitleTv.setText("Created By");
                itemViewHolder.createdByValueTv.setText(dto.createdBy);

                itemViewHolder.statusLabelTv.setText("Status");
                String statusValue = "";
                // isActive arrives as a string and is converted here; a true result shows
                // "active", and any other result shows "Inactive".
                Boolean active = TextUtils.getStringToBoolean(dto.isActive);
                if (active) {
                    statusValue = "active";
                } else {
                    statusValue = "Inactive";
                }
                itemViewHolder.statusLabelValueTv.setText(statusValue);
                itemViewHolder.statusLayout.setVisibility(View.VISIBLE);

                itemViewHolder.createdOnTv.setText("Created On");
                // Both the created and updated timestamps go through the same DateTimeUtil
                // formatter.
                itemViewHolder.createdOnValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(dto.created));

                // printLayout is made visible here because it carries "Last Modified By" rather
                // than a print count.
                itemViewHolder.printLayout.setVisibility(View.VISIBLE);
                itemViewHolder.printTitleTv.setText("Last Modified By");
                itemViewHolder.printValueTv.setText(dto.updatedBy);

                itemViewHolder.printByTitleTv.setText("Modified On");
                itemViewHolder.printByValueTv.setText(DateTimeUtil.getDisplayDateTimeFAMPM(dto.updated));

                itemViewHolder.itemView.setOnClickListener(v -> {
                    // Requests the preview for this row's template id and the patient pid from
                    // AppData; the reply goes to letterOrderPreviewListCallBack by name.
                    mLetterOrdersService.getLetterOrderPreviewList(true, dto.id, AppData.getInstance().getPatPid(), new CallBack(AddLetterOrdersFragment.this, "letterOrderPreviewListCallBack"), true);
                });
            }
        };
        RecyclerViewUtil.setRecyclerSettingNoDivider(getActivity(), mAddLetterOrderListView);
        // Set after the recycler settings are applied, so the new adapter is laid out with the
        // no-divider setup.
        mAddLetterOrderListView.setIAdapter(adapter);


    }

    public void letterOrderPreviewListCallBack(Object callie, Object model) {
        LetterOrderEditPreviewModel.getInstance().setList((LetterOrderEditPreviewModel) model);
        String num = "" + LetterOrderEditPreviewModel.getInstance().response.code;
        // Only valid preview data opens LetterOrdersPreviewFragment; otherwise a toast appears and
        // the list stays as it is.
        if (LetterOrderEditPreviewModel.getInstance().isValidData()) {
            pushScreen(LetterOrdersPreviewFragment.getInstance(LetterOrderEditPreviewModel.getInstance().response.data, true));
        } else {
            showToast("No Letters/Orders data found");
        }

    }


    @Override
    public void onDestroyView() {
        // Hidden before the parent tears the view down, undoing the subtitle set in onStart.
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    /**
     * Finds each row field inside its container by the shared leftLabelTV/rightLabelTV ids, so the
     * ids of the outer containers decide which pair each field points at.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView letterName, letterNameValue, lastUpdatedByTV, createdByTitleTv, createdByValueTv;
        TextView letterType, letterTypeValue, createdOnTv, createdOnValueTv, statusLabelTv, statusLabelValueTv, printTitleTv, printValueTv, printByTitleTv, printByValueTv;
        TextView encAutoSentLabelTv, encAutoSentValTv, printOnTv, printOnValueTv;
        LinearLayout letterLayout, printLayout, statusLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // The template name pair gets a 14sp label and a black 16sp value, which sets it apart
            // from the other pairs.
            letterLayout = (LinearLayout) itemView.findViewById(R.id.enc_bill_Tv);
            letterName = letterLayout.findViewById(R.id.leftLabelTV);
            setTextSize(letterName);
            letterNameValue = letterLayout.findViewById(R.id.rightLabelTV);
            setTextColor(letterNameValue);

            letterType = itemView.findViewById(R.id.encDateTimeTV).findViewById(R.id.leftLabelTV);
            letterTypeValue = itemView.findViewById(R.id.encDateTimeTV).findViewById(R.id.rightLabelTV);

            statusLayout = (LinearLayout) itemView.findViewById(R.id.letter_status);
            statusLabelTv = statusLayout.findViewById(R.id.leftLabelTV);
            statusLabelValueTv = statusLayout.findViewById(R.id.rightLabelTV);

            createdOnTv = itemView.findViewById(R.id.createdOn).findViewById(R.id.leftLabelTV);
            createdOnValueTv = itemView.findViewById(R.id.createdOn).findViewById(R.id.rightLabelTV);

            printLayout = (LinearLayout) itemView.findViewById(R.id.printCount);

            printTitleTv = printLayout.findViewById(R.id.leftLabelTV);
            printValueTv = printLayout.findViewById(R.id.rightLabelTV);

            printByTitleTv = itemView.findViewById(R.id.printed_by).findViewById(R.id.leftLabelTV);
            printByValueTv = itemView.findViewById(R.id.printed_by).findViewById(R.id.rightLabelTV);

            // The updatedByTV pair hides its label and shows its value in gray; onBindData never
            // fills this value.
            itemView.findViewById(R.id.updatedByTV).findViewById(R.id.leftLabelTV).setVisibility(View.GONE);
            lastUpdatedByTV = itemView.findViewById(R.id.updatedByTV).findViewById(R.id.rightLabelTV);
            lastUpdatedByTV.setTextColor(getColor(R.color.gray_2));

            // The whole printed_on container is hidden, yet its two views are still looked up for
            // the fields below.
            itemView.findViewById(R.id.printed_on).setVisibility(View.GONE);
            printOnTv = itemView.findViewById(R.id.printed_on).findViewById(R.id.leftLabelTV);
            printOnValueTv = itemView.findViewById(R.id.printed_on).findViewById(R.id.rightLabelTV);

            createdByTitleTv = itemView.findViewById(R.id.createdByTV).findViewById(R.id.leftLabelTV);
            createdByValueTv = itemView.findViewById(R.id.createdByTV).findViewById(R.id.rightLabelTV);

        }

        /**
         * Despite its name, this helper sets the color to black and also sets the size to 16.
         */
        private void setTextColor(TextView textView) {
            textView.setTextColor(getColor(com.zaltero.sdk.R.color.black));
            textView.setTextSize(16);
        }


        /**
         * Sets only the size, to 14; the label keeps the color from its layout.
         */
        private void setTextSize(TextView textView) {
            textView.setTextSize(14);
        }
    }


}
