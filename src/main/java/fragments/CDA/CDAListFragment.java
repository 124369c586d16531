/*
 * Shows the selected patient's CDA records as a list and opens a detail screen when one is tapped.
 * On creation the fragment reads the selected patient. Once the view exists, it finds the list and
 * its empty view, blanks the empty text and requests the records, and the response arrives in
 * cdaDataCallBack. That callback stores the result as the shared CDAIntegration instance, which
 * both the adapter and the click handler read by position, or shows an empty-state message when
 * nothing comes back.
 */
package fragments.CDA;

import activities.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.CDA.CDAIntegration;

import org.evsarix.carecinch.R;

import services.BaseService;
import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.Util;

public class CDAListFragment extends BaseFragment {

    private ListView mCDAListView;

    public static CDAListFragment newInstance() {
        CDAListFragment fragment = new CDAListFragment();
        return fragment;
    }

    public CDAListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view exists, because loadCdaData uses its pid and onStart passes it to
        // the title.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cda_list, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mCDAListView = Util.getListViewWithEmptyView(mAQuery);
        // Kept blank until the response arrives, so no empty message shows while the records load.
        Util.setListViewEmptyViewText(mAQuery, "");
        loadCdaData();
    }


    private void loadCdaData() {
        String url = String.format(Urls.cdaUrl(), AppData.getUserToken(), mSelectedPatient.pid);
        BaseService service = new BaseService(getActivity());
        // The string matches the name of cdaDataCallBack below, so the two must stay in step if
        // either is renamed. The true argument asks for a progress indicator.
        service.get(url, new CallBack(this, "cdaDataCallBack"), CDAIntegration.getInstance(), true);
    }

    /**
     * data is cast to CDAIntegration without a check, so the response model is expected to be of
     * that type.
     */
    public void cdaDataCallBack(Object caller, Object data) {
        // Stored as the shared instance so that the click handler reads the same list the adapter
        // shows.
        CDAIntegration.getInstance().setList((CDAIntegration) data);
        // Only a non-null, non-empty list gets an adapter. Otherwise the list stays without one
        // and the empty view reads No records found.
        if (CDAIntegration.getInstance().response.data != null && !CDAIntegration.getInstance().response.data.isEmpty()) {
            CdaListAdapter adapter = new CdaListAdapter(getActivity(), CDAIntegration.getInstance().response.data);
            mCDAListView.setAdapter(adapter);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "No records found");
        }
        // Set whether or not records came back. A tap maps the row position into the shared list
        // and opens the detail only when that entry's inner data is not null.
        mCDAListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CDAIntegration.Data model = CDAIntegration.getInstance().response.data.get(position).data;
                if (model != null) {
                    BaseActivity.replaceFragmentByTag(getActivity(), CDAListItemViewFragment.newInstance(mSelectedPatient, model));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so that the bar shows CDA and the patient, including on return from
        // the detail screen.
        setActionBarTitle("CDA", mSelectedPatient, false);
    }

    /**
     * Turns the top-level CDA entries into rows showing the title, the PCP name and the creator
     * with the date, and reuses row views through a holder.
     */
    public class CdaListAdapter extends BaseAdapter {

        private ArrayList<CDAIntegration.TopData> data;
        private LayoutInflater mInflater;
        private Context context;

        public CdaListAdapter(Context context, ArrayList<CDAIntegration.TopData> data) {
            this.context = context;
            this.data = data;
            mInflater = LayoutInflater.from(getActivity());
        }

        /**
         * getItem and getCount both accept a null list, returning null and zero.
         */
        @Override
        public CDAIntegration.TopData getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ListRowHolder holder;
            // A new row is inflated and its text views are looked up once. A recycled row gets
            // them back from its tag, so findViewById is skipped.
            if (convertView == null) {
                holder = new ListRowHolder();
                convertView = mInflater.inflate(R.layout.cda_list_item, null, false);
                holder.cdaTitleTv = (TextView) convertView.findViewById(R.id.cdaTitleTv);
                holder.cdaPcpNameTv = (TextView) convertView.findViewById(R.id.cdaPcpNameTv);
                holder.cdaCreatedByDateTv = (TextView) convertView.findViewById(R.id.cdaCreatedByDateTv);
                convertView.setTag(holder);
            } else {
                holder = (ListRowHolder) convertView.getTag();
            }
            final CDAIntegration.TopData model = data.get(position);

            holder.cdaTitleTv.setText(TextUtils.getFormatTextNA(model.title));
            // The PCP: label is styled apart from the name, and the name's first letter is
            // capitalized.
            holder.cdaPcpNameTv.setText(TextUtils.getDifferentFontText("PCP: ", TextUtils.makeFirstLetterCapital(model.pcpName)));
            // The created timestamp is reparsed from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy, which
            // drops the time, and is joined to the creator name with a dash.
            holder.cdaCreatedByDateTv.setText(TextUtils.getFormatTextNA(model.creatorName) + " - " + DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", model.created));
            return convertView;
        }

        /**
         * Holds one row's three text views and is stored in the row's tag.
         */
        private class ListRowHolder {
            public TextView cdaTitleTv;
            public TextView cdaPcpNameTv;
            public TextView cdaCreatedByDateTv;
        }
    }
}
