/*
 * Lists order templates for one order category, lets the user search them, and opens the order
 * form either blank or from a picked template. onCreate reads the arguments that newInstance
 * packed. onCreateView either reuses the template list already held in the shared OrderTemplate
 * singleton or asks PatientOrderService for it. orderListCallBack stores each reply in that
 * singleton before the list is rebound. The adapter reads the singleton on every call, so list
 * rows and the positions handed to OrderFormFragment both index into whatever list the singleton
 * currently holds.
 */
package fragments.FeedOrders;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import communication.util.IMUtil;

import fragments.BaseFragment;

import listener.inputField.InputTextWatcher;

import models.OrderTemplate;
import models.Patient;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PatientOrderService;

public class OrderTemplateListFragment extends BaseFragment {
    private PatientOrderService mPatientOrderService;

    private ListView mOrderList;
    private EditText mSearchET;
    private String mTitle;

    public int formCategory;
    /**
     * Bundle key used by both newInstance and onCreate for the category value.
     */
    public static String FORM_CATEGORY = "formCategory";

    public OrderTemplateListFragment() {
    }

    /**
     * Packs the patient, title and category into the arguments bundle so they survive fragment
     * re-creation. The title later serves three roles: the lower-cased category sent to the
     * service, the form name, and part of the search hint.
     */
    public static OrderTemplateListFragment newInstance(Patient patient,
                                                        String title, int formCategory) {
        OrderTemplateListFragment viewFragment = new OrderTemplateListFragment();
        Bundle args = new Bundle();
        args.putSerializable("patientPassingKey", patient);
        args.putString("formTitle", title);
        args.putInt(FORM_CATEGORY, formCategory);
        viewFragment.setArguments(args);
        return viewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = (Patient) getArguments().getSerializable("patientPassingKey");
        mTitle = getArguments().getString("formTitle");
        mPatientOrderService = new PatientOrderService(getActivity());
        formCategory = getArguments().getInt(FORM_CATEGORY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderlist, container, false);

        mAQuery = new AQuery(getActivity(), view);

        mOrderList = mAQuery.id(R.id.orderListView).getListView();

        mAQuery.id(R.id.newOrderButton).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order form with -1 as the position, whereas a row click passes that
                // row's index.
                BaseActivity.replaceFragmentByTag(getActivity(), OrderFormFragment.newInstance(
                        mTitle, -1, mTitle, null, null));
            }
        });
        mSearchET = mAQuery.id(R.id.orderListSearchEditText).getEditText();

        mSearchET.setHint("Search for " + mTitle + " templates");
        mSearchET.addTextChangedListener(new InputTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Searches only once the text has at least three characters. Typing "ins" sends a
                // query, while "in" or clearing the field sends none and leaves the last results
                // on screen.
                if (s.toString().length() >= 3) {
                    mPatientOrderService.getOrderList(mTitle.toLowerCase(), "" + s.toString(),
                            new CallBack(OrderTemplateListFragment.this, "orderListCallBack"), true);
                }
            }
        });

        // An empty cached list triggers a full fetch with an empty search string. Otherwise the
        // earlier result is bound at once without calling the service.
        if (OrderTemplate.getInstance().response.data.isEmpty()) {
            mPatientOrderService.getOrderList(mTitle.toLowerCase(), "",
                    new CallBack(this, "orderListCallBack"), false);
        } else {
            setOrderListWithAdapter();
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        IMUtil.hideKeyboard(mSearchET);
    }

    public void orderListCallBack(Object caller, Object model) {
        // The reply is stored before its code is checked, so it replaces the cached list that the
        // adapter and later visits read, whatever the code.
        OrderTemplate.getInstance().setOrderTemplateList(
                (OrderTemplate) model);
        // Concatenating with "" turns the code into a string whatever its type, so a numeric 0
        // also matches "0". Rebinding happens only when the code is "0" and the data is valid.
        if (("" + OrderTemplate.getInstance().response.code).equalsIgnoreCase("0")) {
            if (OrderTemplate.getInstance().isValidData()) {
                setOrderListWithAdapter();
            }
        }
    }

    private void setOrderListWithAdapter() {
        // A fresh adapter is set on each call, so the list redraws from the singleton's current
        // contents.
        mOrderList.setAdapter(new OrderListAdapter(getActivity()));
        mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView,
                                    int position, long id) {
                BaseActivity.replaceFragmentByTag(getActivity(), OrderFormFragment.newInstance(
                        mTitle, position, mTitle, null, null));
            }
        });
    }

    private class OrderListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater mLayoutInflater;

        public OrderListAdapter(Context context) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count is read live from the singleton, so it follows any later reply stored
            // there.
            return OrderTemplate.getInstance().response.data.size();
        }

        @Override
        public OrderTemplate getItem(int i) {
            return OrderTemplate.getInstance().response.data.get(i).orderTemplate;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RowViewHolder rowViewHolder;
            if (view == null) {
                rowViewHolder = new RowViewHolder();
                // Row views are inflated once and then reused through the holder stored in the
                // view's tag, which avoids repeated findViewById calls.
                view = mLayoutInflater.inflate(R.layout.order_feedlist_item, null, false);
                rowViewHolder.title_text = (TextView) view.findViewById(R.id.order_feed_title);
                rowViewHolder.summery_text = (TextView) view.findViewById(R.id.order_feed_summray);
                // Template rows show only the title and summary, so the created-date field of the
                // shared row layout is hidden.
                view.findViewById(R.id.order_feedCreatedDate).setVisibility(View.GONE);
                view.setTag(rowViewHolder);
            } else {
                rowViewHolder = (RowViewHolder) view.getTag();
            }

            rowViewHolder.title_text.setText(getItem(i).title + "");
            rowViewHolder.summery_text.setText(getItem(i).summary + "");
            return view;
        }
    }

    private class RowViewHolder {
        TextView summery_text, title_text;
    }
}
