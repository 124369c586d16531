/*
 * Shows one radiology order and its results read-only, reusing the lab result layout. newInstance
 * packs the order and a navigation direction into the arguments, and onCreate reads them back into
 * selectedRadiologyOrder, which every later method reads. onViewCreated hides controls the layout
 * has but this screen does not use. It then fills the order header through
 * populateOrderInformation, builds one row per test through populateResults and fills the
 * overall-notes accordion. The print button asks RadiologyService for the result report, and the
 * reply comes back later in getResultFileCallBack, which opens the PDF when the response is valid.
 * onPause removes the subtitle that populateOrderInformation put under the title bar.
 */
package fragments.CCM.Interventions.radiology;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.Interventions.models.CCMRadiology;
import fragments.CCM.Interventions.models.OrderFileModel;
import fragments.CCM.Interventions.radiology.services.RadiologyService;
import fragments.Documents.DocumentsUtil;
import fragments.encounter.EncounterUtil;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class ViewRadiologyResultFragment extends BaseFragment {

    /**
     * The same key writes the order in newInstance and reads it in onCreate, so the two uses must
     * stay in step.
     */
    private static final String RADIOLOGY_ORDER = "selected_Radiology_order";
    private AQuery aQuery;
    private EditText mDateEt;
    private CCMRadiology selectedRadiologyOrder;
    private RadiologyService radiologyService;
    /**
     * Stays empty when the fragment has no arguments. It is later passed to
     * EncounterUtil.isFromAddProNote to decide whether printing is allowed.
     */
    private String mNavigationDirection = "";
    /**
     * The order goes into the argument Bundle as a Serializable and the direction as a string, so
     * both can be read back in onCreate.
     */
    public static ViewRadiologyResultFragment newInstance(String direction, CCMRadiology radiology) {
        Bundle args = new Bundle();
        args.putSerializable(RADIOLOGY_ORDER, radiology);
        args.putString("direction_key", direction);
        ViewRadiologyResultFragment fragment = new ViewRadiologyResultFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSelectedPatient comes from BaseFragment and is refreshed from the AppData singleton
        // each time the fragment is created.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();

        // With no arguments selectedRadiologyOrder stays null, and the view code reads it without
        // a check. Building the fragment through newInstance is therefore the expected way to
        // create it.
        if (getArguments() != null) {
            selectedRadiologyOrder = (CCMRadiology)getArguments().getSerializable(RADIOLOGY_ORDER);
            mNavigationDirection = getArguments().getString("direction_key");
        }
    }


    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        android.view.View view = inflater.inflate(R.layout.fragment_view_lab_result, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both helpers are built here because AQuery is bound to the inflated view, and every
        // later aQuery.id lookup searches inside that view.
        radiologyService = new RadiologyService(getActivity());
        aQuery = new AQuery(getActivity(), view);
        // Reply-fax, link-patient and remarks controls belong to the shared lab layout and are
        // hidden for radiology.
        aQuery.id(R.id.btn_link_patient).gone();
        aQuery.id(R.id.btn_reply_fax).visibility(View.GONE);
        aQuery.id(R.id.remarksHeader).gone();
        aQuery.id(R.id.llRemarks).gone();
        TextView testsHeader = aQuery.id(R.id.testsHeaderLayout).visible().getView().findViewById(R.id.tvHeaderTitle);
        testsHeader.setText(getString(R.string.lab_tests_label));
        aQuery.id(R.id.filesLabelTv).visible().textColor(getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light)).text(getString(R.string.lab_attachments_label));
        // Print is disabled when isFromAddProNote is true for the direction. The callback is found
        // by the name "getResultFileCallBack", so renaming that method breaks the print flow.
        aQuery.id(R.id.btn_forward_fax).enabled(!EncounterUtil.isFromAddProNote(mNavigationDirection)).text(R.string.radiology_label_print).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radiologyService.getResultReport(selectedRadiologyOrder.id, new CallBack(ViewRadiologyResultFragment.this, "getResultFileCallBack") ,true);
            }
        });
        populateOrderInformation();
        populateResults();
        // The accordion is set up first, and tvNotes keeps its layout text when resultNotes is
        // null or not valid text.
        RadiologyUtil.configureExpandableAccordion(aQuery, getString(R.string.radiology_label_overall_comm), R.id.notesHeader, R.id.tvNotes, R.drawable.ic_notes_labs);
        if(selectedRadiologyOrder.resultNotes != null && TextUtils.isTextValid(selectedRadiologyOrder.resultNotes)){
            aQuery.id(R.id.tvNotes).text(selectedRadiologyOrder.resultNotes);
        }
    }

    /**
     * Each row in the header is an included two-label view: leftLabelTV gets the caption and
     * rightLabelTV gets the value, both found inside that row.
     */
    private void populateOrderInformation() {
        TextView orderInfoTv = aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.leftLabelTV);
        orderInfoTv.setText(getString(R.string.radiology_order_info));

        TextView orderNo = aQuery.id(R.id.labOrderNo).getView().findViewById(R.id.leftLabelTV);
        orderNo.setText(getString(R.string.radiology_label_order_no));

        TextView orderNoVal = aQuery.id(R.id.labOrderNo).visible().getView().findViewById(R.id.rightLabelTV);
        orderNoVal.setText(selectedRadiologyOrder.orderNumber);

        orderInfoTv.setTextColor(getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));
        TextView statusTv = aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.rightLabelTV);
        View statusLayout = aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.llStatus);
        LinearLayout attachmentLayout = (LinearLayout) aQuery.id(R.id.llAttachmentLayout).getView();
        // The order-level metaFiles are drawn into the fragment's llAttachmentLayout. Per-test
        // result files go into each test row's own layout instead.
        RadiologyUtil.updateAttachmentViewAll(getActivity(), selectedRadiologyOrder.metaFiles,attachmentLayout,false);

        aQuery.id(R.id.labFilesTv).text(R.string.radiology_label_attachments);
        statusTv.setText(TextUtils.makeFirstLetterCapital(selectedRadiologyOrder.resultStatusText));

        statusTv.setTextColor(getResources().getColor(com.zaltero.sdk.R.color.white));

        // The comparisons ignore case, so "Final" gets low_bg. Any value other than partial, final
        // or corrected keeps the layout's default background, and resultStatus must not be null
        // here.
        if(selectedRadiologyOrder.resultStatus.equalsIgnoreCase("partial"))
            statusLayout.setBackgroundResource(R.drawable.draf_bg);
        if(selectedRadiologyOrder.resultStatus.equalsIgnoreCase("final"))
            statusLayout.setBackgroundResource(R.drawable.low_bg);
        if(selectedRadiologyOrder.resultStatus.equalsIgnoreCase("corrected"))
            statusLayout.setBackgroundResource(R.drawable.medium_bg);

        ((ImageView) aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgAck)).setImageResource(R.drawable.ic_tick);
        ((ImageView) aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgAck)).setVisibility(View.VISIBLE);
        // The tick is shown on imgAck by default. When acknowledged, imgStatus shows the legend
        // icon and imgAck is hidden. Reviewed then only swaps imgAck's image, so an order that is
        // both acknowledged and reviewed shows no imgAck at all.
        if(selectedRadiologyOrder.acknowledged) {
            ((ImageView) aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgStatus)).setImageResource(R.drawable.ic_ack_legend);
            ((ImageView) aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgStatus)).setVisibility(View.VISIBLE);
            aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgAck).setVisibility(View.GONE);
        }
        if(selectedRadiologyOrder.reviewed)
            ((ImageView) aQuery.id(R.id.labOrderInfoTv).getView().findViewById(R.id.imgAck)).setImageResource(R.drawable.ic_final);

        statusTv.setVisibility(View.VISIBLE);

        TextView orderDateTv = aQuery.id(R.id.labDateTimeTv).getView().findViewById(R.id.leftLabelTV);
        orderDateTv.setText(R.string.radiology_label_date_n_time);
        TextView orderDatetv = aQuery.id(R.id.labDateTimeTv).getView().findViewById(R.id.rightLabelTV);
        // The stored 24-hour value is turned into a US-style 12-hour form, so a time of 14:30 is
        // shown as 2:30 PM.
        orderDatetv.setText(util.utilities.DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", selectedRadiologyOrder.dateTime));

        TextView practiceTv = aQuery.id(R.id.labTitleTv).getView().findViewById(R.id.leftLabelTV);
        practiceTv.setText(R.string.radiology_label_practice);
        TextView practiceTv1 = aQuery.id(R.id.labTitleTv).getView().findViewById(R.id.rightLabelTV);
        practiceTv1.setText(selectedRadiologyOrder.radiologyPracticeName);
        // The location row is filled only when a practice name is present and locationId is not
        // empty. Otherwise its labels keep their layout defaults.
        if(selectedRadiologyOrder.radiologyPracticeName != null && !selectedRadiologyOrder.locationId.isEmpty()){

            TextView locationTv = aQuery.id(R.id.labLocationTv).getView().findViewById(R.id.leftLabelTV);
            locationTv.setText(R.string.radiology_label_location);
            TextView locationTv1 = aQuery.id(R.id.labLocationTv).getView().findViewById(R.id.rightLabelTV);

            locationTv1.setText(selectedRadiologyOrder.locationName);
        }

        // This subtitle stays shown until onPause hides it.
        setTitleBarBelowText(getString(R.string.radiology_label_result));

        TextView providerTv = aQuery.id(R.id.labProviderTv).getView().findViewById(R.id.leftLabelTV);
        providerTv.setText(R.string.radiology_label_provider);
        TextView providerTv1 = aQuery.id(R.id.labProviderTv).getView().findViewById(R.id.rightLabelTV);
        providerTv1.setText(selectedRadiologyOrder.orderingProviderName);

        // The assigned-to row is made visible and filled only when assignedToName passes
        // isValidValues.
        if(TextUtils.isValidValues(selectedRadiologyOrder.assignedToName)){
            TextView assignTv = aQuery.id(R.id.labAssignTv).visible().getView().findViewById(R.id.leftLabelTV);
            assignTv.setText(R.string.radiology_label_assign_to);
            TextView assignTv1 = aQuery.id(R.id.labAssignTv).getView().findViewById(R.id.rightLabelTV);
            assignTv1.setText(selectedRadiologyOrder.assignedToName);
        }else {
            aQuery.id(R.id.labProviderTv).gone();
        }
    }

    /**
     * Clears llTests first so a repeated call does not duplicate rows. It then inflates one
     * radiology_result_layout per entry of radiologyData, in list order, and radiologyData must
     * not be null for the loop.
     */
    private void populateResults() {

        LinearLayoutCompat testsLayout = (LinearLayoutCompat) aQuery.id(R.id.llTests).getView();
        testsLayout.removeAllViews();
        for (SearchRadiology searchRadiology : selectedRadiologyOrder.radiologyData) {
            // The row is inflated without a parent and attached at the end of the loop with
            // addView.
            android.view.View radiologyOrderView = LayoutInflater.from(getActivity()).inflate(R.layout.radiology_result_layout, null);

            LinearLayoutCompat observationsLayout = (LinearLayoutCompat)radiologyOrderView.findViewById(R.id.llObservations);
            LinearLayout resultInfoLayout = (LinearLayout) radiologyOrderView.findViewById(R.id.llResultInfo);
            TextView orderTv = radiologyOrderView.findViewById(R.id.labOrderTV).findViewById(R.id.leftLabelTV);

            TextView orderDesc = radiologyOrderView.findViewById(R.id.labOrderTV).findViewById(R.id.rightLabelTV);
            TextView resultDetailTv = radiologyOrderView.findViewById(R.id.resultDetailTv);
            TextView dateTv = radiologyOrderView.findViewById(R.id.tvResultDate);

            // Code and description are joined with one space, so codes "A1" with description
            // "Chest view" shows "A1 Chest view".
            orderTv.setText(searchRadiology.codes +" "+  searchRadiology.description);
            orderTv.setTextColor(getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));

            // A test without a result hides its observation and result-info sections, leaving only
            // the order line.
            if (searchRadiology.result != null) {
                dateTv.setText(DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm", "MM/dd/yyyy h:mm a", searchRadiology.result.resultDate));

                // Headings are coloured through the isHeading flag, while the detail text keeps
                // the layout colour.
                showTextOnView(radiologyOrderView,R.id.resultLabelTv, getString(R.string.radiology_label_res), true );
                showTextOnView(radiologyOrderView,R.id.resultDetailTv, searchRadiology.result.result, false );
                showTextOnView(radiologyOrderView,R.id.notesLabelTv, getString(R.string.radiology_label_notes), true );
                showTextOnView(radiologyOrderView,R.id.remarksLabelTv, getString(R.string.radiology_label_review_remarks_rectangle), true );
                showTextOnView(radiologyOrderView,R.id.filesLabelTv, getString(R.string.radiology_label_result_files), true );
                // A non-empty remarks list is shown in the row's nested recycler. Otherwise both
                // the list and its heading are hidden.
                if(ListUtil.isValidArrayList(searchRadiology.result.Remarks)){
                    android.view.View recyclerListView = radiologyOrderView.findViewById(R.id.remarksRecyclerView);
                    recyclerListView.setVisibility(android.view.View.VISIBLE);
                    RadiologyUtil.showRemarks(aQuery, (RecyclerView) recyclerListView.findViewById(R.id.customRecyclerView), searchRadiology.result.Remarks, true);
                }else {
                    radiologyOrderView.findViewById(R.id.remarksRecyclerView).setVisibility(android.view.View.GONE);
                    radiologyOrderView.findViewById(R.id.remarksLabelTv).setVisibility(android.view.View.GONE);
                }

                showTextOnView(radiologyOrderView,R.id.notesDetailTv, searchRadiology.result.testNotes, false );
                // showTextOnView skips null or invalid text, so these checks also hide the label
                // and detail pair rather than leave empty captions.
                if(!TextUtils.isValidValues(searchRadiology.result.result)){
                    radiologyOrderView.findViewById(R.id.resultDetailTv).setVisibility(android.view.View.GONE);
                    radiologyOrderView.findViewById(R.id.resultLabelTv).setVisibility(android.view.View.GONE);}
                if(!TextUtils.isValidValues(searchRadiology.result.testNotes)){
                    radiologyOrderView.findViewById(R.id.notesLabelTv).setVisibility(android.view.View.GONE);
                    radiologyOrderView.findViewById(R.id.notesDetailTv).setVisibility(android.view.View.GONE);}
                //noinspection deprecation
                dateTv.setTextColor(getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));

                // Files are looked up inside radiologyOrderView, not through aQuery, so each
                // test's files land in its own row. Without files the row's files heading is
                // hidden.
                if (searchRadiology.result != null && ListUtil.isValidArrayList(searchRadiology.result.Files)) {
                    LinearLayout filesLayouts = (LinearLayout) radiologyOrderView.findViewById(R.id.llAttachmentLayout);
                    RadiologyUtil.updateAttachmentViewAll(getActivity(), searchRadiology.result.Files, filesLayouts, false);
                }
                else
                    radiologyOrderView.findViewById(R.id.filesLabelTv).setVisibility(android.view.View.GONE);

            } else {
                observationsLayout.setVisibility(android.view.View.GONE);
                resultInfoLayout.setVisibility(android.view.View.GONE);
            }

            // Rows are appended in the same order as radiologyData.
            testsLayout.addView(radiologyOrderView);
        }

    }
    /**
     * Sets the text only when it is non-null and valid, and otherwise leaves the view untouched,
     * so callers decide whether to hide it. Headings also get the cyan colour.
     */
    private void showTextOnView(android.view.View radiologyOrderView, int resID, String text, boolean isHeading ){
        if(text!= null && TextUtils.isTextValid(text))  {
            TextView notesDetailTv = radiologyOrderView.findViewById(resID);
            notesDetailTv.setText(text);
            if(isHeading)
                notesDetailTv.setTextColor(getResources().getColor(com.cocosw.bottomsheet.R.color.cyan_light));
        }
    }
    /**
     * The reply data is cast to OrderFileModel and stored in the shared singleton, and the checks
     * then read the code and UUID back from that singleton. The PDF viewer opens only when both
     * are valid; otherwise nothing happens.
     */
    public void getResultFileCallBack(Object responseInfo, Object data) {
        OrderFileModel.getInstance().setList( (OrderFileModel) data);
        if(ServiceUtil.isValidCode(OrderFileModel.getInstance().response.code) && OrderFileModel.getInstance().isValidUUID()) {
            DocumentsUtil.invokeViewPdf(getAct(), "DIRECTION_RADIOLOGY_LIST", OrderFileModel.getInstance().response.data.fileUUID);
        }
    }

    @Override
    public void onPause() {
        // The subtitle set in populateOrderInformation is hidden before the fragment leaves the
        // foreground.
        hideTitleBarBelowTv();
        super.onPause();
    }


}
