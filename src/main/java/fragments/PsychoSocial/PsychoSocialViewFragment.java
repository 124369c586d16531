/*
 * Shows the psychosocial screenings recorded for the selected patient under one screening type,
 * and opens the details screen for a tapped row. getInstance stores the type id in the arguments,
 * onCreate reads it along with the selected patient, and onCreateView builds the list and starts
 * the request. The service answers through getPsychoSocialViewCallBack, which stores the parsed
 * model as the shared PsychoSocialViewModel and then either binds an adapter over its data list or
 * shows a not-found message.
 */
package fragments.PsychoSocial;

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

import org.evsarix.carecinch.R;

import services.CallBack;
import services.PsychoSocialService;

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.Util;

/**
 * PsychoSocial Details View List fragment
 */
public class PsychoSocialViewFragment extends BaseFragment {

    private static final String SCREENING_TYPE_KEY = "screeningTypeId";
    private String mSelectedTypeId = "";
    private ListView lvPsychoSocialView = null;
    private PsychoSocialService mSocialService;

    public static PsychoSocialViewFragment getInstance(String screeningTypeId) {
        PsychoSocialViewFragment fragment = new PsychoSocialViewFragment();
        Bundle args = new Bundle();
        args.putString(SCREENING_TYPE_KEY, screeningTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // getArguments is assumed non-null, so this fragment must be created through getInstance.
        mSelectedTypeId = getArguments().getString(SCREENING_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSocialService = new PsychoSocialService(getActivity());
        View view = inflater.inflate(R.layout.fragment_psycho_social_view, container, false);
        mAQuery = new AQuery(getActivity(), view);
        lvPsychoSocialView = Util.getListViewWithEmptyView(mAQuery);
        // Blank empty text while the request is in flight, so the not-found message appears only
        // after a failed or empty reply.
        Util.setListViewEmptyViewText(mAQuery, "");    // show empty text
        getPsychoSocialViewListAPI();
        lvPsychoSocialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's getItem, so the row is the
                // PsychoSocialView bound at that position.
                PsychoSocialViewModel.PsychoSocialView mSelectedDetail = (PsychoSocialViewModel.PsychoSocialView) parent.getItemAtPosition(position);
                BaseActivity.replaceFragmentByTag(getActivity(), PsychoSocialDetailsFragment.getInstance(mSelectedDetail.screening_type_id, mSelectedDetail.id));
            }
        });
        return view;
    }

    /**
     * Get PsychoSocial View list Api
     */
    private void getPsychoSocialViewListAPI() {
        // The callback method is named by a string, so renaming getPsychoSocialViewCallBack must
        // be matched here.
        mSocialService.getPsychoSocialViewList(mSelectedPatient.pid, mSelectedTypeId, new CallBack(this, "getPsychoSocialViewCallBack"), true);
    }

    //call back Method For PsychoSocial View List
    public void getPsychoSocialViewCallBack(Object content, Object tagObject) {
        // tagObject carries the parsed reply; it becomes the shared model and every later read
        // goes through getInstance.
        PsychoSocialViewModel.getInstance().setList((PsychoSocialViewModel) tagObject);
        // Prefixing with an empty string turns a null code into the text null, which fails the
        // match instead of throwing; only code 0 with a non-empty list shows rows.
        if (("" + PsychoSocialViewModel.getInstance().response.code).equalsIgnoreCase("0") && PsychoSocialViewModel.getInstance().response.data != null && !PsychoSocialViewModel.getInstance().response.data.isEmpty()) {
            PsychoSocialViewAdapter adapterObj = new PsychoSocialViewAdapter(getActivity(), PsychoSocialViewModel.getInstance().response.data);
            lvPsychoSocialView.setAdapter(adapterObj);
        } else {
            // show empty text
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the PsychoSocial View");
        }
    }


    /**
     * PsychoSocialViewAdapter
     */
    private class PsychoSocialViewAdapter extends BaseAdapter {

        private LayoutInflater mInflater; // LayoutInflater
        private Context context;
        /**
         * Replaced in the constructor by the model's own list, not a copy, so changes to the
         * shared model's data show in this adapter.
         */
        private ArrayList<PsychoSocialViewModel.PsychoSocialView> dataList = new ArrayList<>();

        public PsychoSocialViewAdapter(Context con, ArrayList<PsychoSocialViewModel.PsychoSocialView> data) { // cons
            context = con;
            mInflater = LayoutInflater.from(context);
            dataList = data;
        }

        @Override
        public int getCount() { // size of the list
            return dataList.size();
        }

        @Override
        public PsychoSocialViewModel.PsychoSocialView getItem(int position) { // item from the list
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) { // id
            // Rows have no stable id; the position is used.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates and looks up the three text views only for a new row; recycled rows reuse
            // the holder stored in the view's tag.
            ListViewHolder holder = null;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = mInflater.inflate(R.layout.screening_view_item, parent, false);
                holder.tvScreeningDate = (TextView) convertView.findViewById(R.id.tvScreeningDate);
                holder.tvScreeningTypeName = (TextView) convertView.findViewById(R.id.tvScreeningTypeName);
                holder.tvScreenedBy = (TextView) convertView.findViewById(R.id.tvScreenedBy);

                convertView.setTag(holder); // holder with view
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            PsychoSocialViewModel.PsychoSocialView _obj = getItem(position);

            if (_obj.created != null) {
                // Reformats the server timestamp pattern into month/day/year for display.
                String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy", _obj.created);
                holder.tvScreeningDate.setText(date);
            }

            if (_obj.screen_type_name != null) {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
                holder.tvScreeningTypeName.setText(_obj.screen_type_name);
            } else {
                holder.tvScreeningTypeName.setVisibility(View.VISIBLE);
            }

            // A null user name counts as empty, and the line is hidden with GONE so the row takes
            // no space for it.
            String screenBy = _obj.user_name != null ? _obj.user_name : "";
            if (!screenBy.isEmpty()) {
                holder.tvScreenedBy.setVisibility(View.VISIBLE);
                holder.tvScreenedBy.setText("By: " + screenBy);
            } else {
                holder.tvScreenedBy.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches the row's text views so getView avoids repeated findViewById calls.
     */
    private class ListViewHolder {
        TextView tvScreeningDate;
        TextView tvScreeningTypeName;
        TextView tvScreenedBy;
    }
}
