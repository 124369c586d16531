/*
 * Shows the eRx menu as a list of screens: refill requests, RxChange, RxCancel and RxFill. Each
 * row appears only when the user's access-control flags allow it. Badge counts for the rows come
 * from the shared ERXCounterModel singleton. onCreate starts the refill count service through
 * PusherUtil. onCreateView rebuilds the row list and adapter, and the click handler maps the
 * tapped row's position to the next screen.
 */
package fragments.eRx;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;
import fragments.Miscellaneous.MiscModel;
import fragments.eRx.models.ERXCounterModel;
import fragments.eRx.models.RefillReqSearchModel;
import fragments.eRx.models.RefillRequestModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import pusher.PusherUtil;

import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class RefillAndErrorFragment extends BaseFragment {
    /**
     * A single list that is reused: the adapter holds this same reference, and populateMiscListing
     * clears and refills it.
     */
    private final ArrayList<MiscModel> mMiscModelList = new ArrayList<>();
    private ListView mLabListView;

    public RefillAndErrorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PusherUtil.performRefillCountService(getAct());
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("eRx", null, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_refill_and_errors, container, false);

        AQuery aq = new AQuery(getActivity(), v);

        // The list view is fetched with an empty view attached, whose text is set to NONE for when
        // no rows are allowed.
        mLabListView = Util.getListViewWithEmptyView(aq);

        Util.setListViewEmptyViewText(aq, NONE);

        // Runs each time the view is created, so rows and badge counts reflect the flags and
        // counters at that moment.
        setListingAdapter();

        return v;
    }

    public static RefillAndErrorFragment newInstance() {
        RefillAndErrorFragment fragment = new RefillAndErrorFragment();
        return fragment;
    }

    private void setListingAdapter() {

        populateMiscListing();

        MiscListAdapter adapter = new MiscListAdapter(getActivity(), mMiscModelList);

        mLabListView.setAdapter(adapter);

        mLabListView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Maps the raw row position to a screen, so it relies on the row order that
            // populateMiscListing produces.
            switch (position) {
                case 0:
                    // Clears the shared search and request models first, so the refill list opens
                    // without earlier search results.
                    RefillReqSearchModel.getInstance().onClearData();
                    RefillRequestModel.getInstance().onClearData();
                    pushScreen(RefillRequestListFragment.newInstance(""));
                    break;
                case 1:
                    pushScreen(RxChParentFragment.newInstance());
                    break;
                case 2:
                    pushScreen(RxCanResListFragment.newInstance());
                    break;
                case 3:
                    pushScreen(RxFillStatusListFragment.newInstance());
                    break;
                case 4:

                    // Without a usable DoseSpot id, an info dialog is shown instead of the
                    // transmission errors screen.
                    if(isNotValidDoseSpot()) {
                        DialogUtil.showStaticInfoDialog(getAct(), NONE, ERXUtils.DOSE_SPOT_ID_ERROR);
                        break;
                    }

                    pushScreen(TransmissionErrorsListFragment.newInstance());
                    break;
            }
        });

    }

    /**
     * True when the formatted DoseSpot id equals NONE or "0", ignoring case. For example, a stored
     * id of "0" blocks the transmission errors screen.
     */
    public boolean isNotValidDoseSpot() {
        return TextUtils.getFormatText(DocToMeApplication.prefs.getDoseSpotId()).equalsIgnoreCase(NONE)
                || TextUtils.getFormatText(DocToMeApplication.prefs.getDoseSpotId()).equalsIgnoreCase("0");
    }

    /**
     * Clearing first keeps rows from piling up when the view is created again.
     */
    private void populateMiscListing() {
        mMiscModelList.clear();
        MiscModel model = new MiscModel();
        // The refill row is built here rather than through addListOption, because its count comes
        // from refillCount. The badge is set only when the counter data is valid and refillCount
        // is a non-empty string; otherwise notifyCount keeps its default.
        if (GlobalACLModel.getInstance().isRxRefillView()) {
            model.title = "Refill Requests";
            model.icon = R.drawable.refill_requests;
            if (ERXCounterModel.getInstance().isValidData()
                    && ERXCounterModel.getInstance().response.data.refillCount != null
                    && !ERXCounterModel.getInstance().response.data.refillCount.isEmpty()) {
                model.notifyCount = TextUtils.getIntegerValue(ERXCounterModel.getInstance().response.data.refillCount);
            }
            mMiscModelList.add(model);
        }

        // Either the RxChange request or the RxChange response view permission is enough to show
        // this row.
        if (GlobalACLModel.getInstance().isRxChReqView() || GlobalACLModel.getInstance().isRxChResView())
            addListOption("RxChange Requests", R.drawable.rx_change_request);

        if (GlobalACLModel.getInstance().isRxChResView())
            addListOption("RxCancel Response", R.drawable.rx_change_response);

        if (GlobalACLModel.getInstance().isRxFillResView())
            addListOption("RxFill Response", R.drawable.ic_rx_refill);


    }

    /**
     * Picks the counter field by comparing the header to fixed titles, ignoring case, so a header
     * must match one of them exactly. For example, "RxFill Response" reads refillResCount. A
     * header that matches none of them, or whose counter text is not valid, gets 0. When the
     * counter data itself is not valid, notifyCount is left unset.
     */
    private void addListOption(String header, int icon) {
        MiscModel model = new MiscModel();
        model.title = header;
        model.icon = icon;
        if (ERXCounterModel.getInstance().isValidData()) {
            int size = 0;
            if (TextUtils.areTwoStrEqIgnore(header, "RxChange Requests")
                    && TextUtils.isTextValid(ERXCounterModel.getInstance().response.data.rxChReqCount)) {
                size = TextUtils.getIntegerValue(ERXCounterModel.getInstance().response.data.rxChReqCount);
            } else if (TextUtils.areTwoStrEqIgnore(header, "RxCancel Response")
                    && TextUtils.isTextValid(ERXCounterModel.getInstance().response.data.cancelPendCount)) {
                size = TextUtils.getIntegerValue(ERXCounterModel.getInstance().response.data.cancelPendCount);
            } else if (TextUtils.areTwoStrEqIgnore(header, "RxFill Response")
                    && TextUtils.isTextValid(ERXCounterModel.getInstance().response.data.refillResCount)) {
                size = TextUtils.getIntegerValue(ERXCounterModel.getInstance().response.data.refillResCount);
            }
            model.notifyCount = size;
        }

        mMiscModelList.add(model);
    }

    /**
     * Caches the row's two text views in the row's tag, so recycled rows skip findViewById.
     */
    private static class LabsListRowHolder {
        TextView title, tvBadgeCount;
    }

    private static class MiscListAdapter extends BaseAdapter {
        Context context;
        ArrayList<MiscModel> mList;
        LayoutInflater mInflater;

        public MiscListAdapter(Context ctx, ArrayList<MiscModel> list) {
            this.context = ctx;
            this.mList = list;
            mInflater = LayoutUtil.getLayoutInflater(ctx);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public MiscModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            LabsListRowHolder holder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (view == null) {
                holder = new LabsListRowHolder();
                view = mInflater.inflate(R.layout.refill_and_error_list_item, null);
                holder.title = (TextView) view.findViewById(R.id.miscTitle);
                holder.tvBadgeCount = (TextView) view.findViewById(R.id.navBadgeTextView);
                view.setTag(holder);
            } else {
                holder = (LabsListRowHolder) view.getTag();
            }

            final MiscModel item = getItem(index);

            holder.title.setText(item.title);
            // Puts the item's icon on the left of the title text.
            holder.title.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);

            // The badge shows only for positive counts. INVISIBLE rather than GONE keeps its
            // space, so titles line up across rows. The text is also cleared, so a recycled row
            // does not carry an old count.
            if (item.notifyCount > 0) {
                holder.tvBadgeCount.setText("" + item.notifyCount);
                holder.tvBadgeCount.setVisibility(View.VISIBLE);
            } else {
                holder.tvBadgeCount.setVisibility(View.INVISIBLE);
                holder.tvBadgeCount.setText("");
            }
            return view;
        }
    }


}
