/*
 * Shows the screening types as a list. It inflates the screening form layout, uses that layout's
 * list view with an empty view, and starts the type request from onCreateView. The callback stores
 * the response in the shared ScreeningTypeModel. It then either sets an inner adapter over that
 * data, with one row per type name, or shows a "cannot find" message when the list is empty.
 */
package fragments.screening1.fragments;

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
import fragments.screening1.models.ScreeningTypeModel;
import fragments.screening1.services.ScreeningService;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Logger;
import util.utilities.Util;

public class ScreeningTypeFragment1 extends BaseFragment {

    private ListView mScreeningTypeListView;
    private ScreeningService mScreeningService;

    public static ScreeningTypeFragment1 getInstance() {
        return new ScreeningTypeFragment1();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The service is created here, so it exists before loadScreeningList fires below.
        mScreeningService = new ScreeningService(getActivity());
        View vi = inflater.inflate(R.layout.fragment_screening_sign, container, false);
        mAQuery = new AQuery(getActivity(), vi);
        mScreeningTypeListView = Util.getListViewWithEmptyView(mAQuery);
        // The empty view is blank while the request is pending, so no message flashes before data
        // arrives.
        Util.setListViewEmptyViewText(mAQuery, "");
        loadScreeningList();
        mScreeningTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ScreeningTypeModel.ScreeningType item = ScreeningTypeModel.getInstance().response.data.get(i);
            }
        });
        return vi;
    }

    private void loadScreeningList() {
        mScreeningService.getScreeningTypes("provider",
                new CallBack(this, "getScreeningTypeCallBack"), true);
    }

    /**
     * No response code is checked here. The data list must be non-null, because isEmpty is called
     * on it directly.
     */
    public void getScreeningTypeCallBack(Object context, Object screeningListResponse) {
        ScreeningTypeModel.getInstance().setList((ScreeningTypeModel) screeningListResponse);
        Logger.log("getScreeningListCallBack ");
        if (!ScreeningTypeModel.getInstance().response.data.isEmpty()) {
            // The adapter is given the model's own list, not a copy.
            mScreeningTypeListView.setAdapter(new ScreeningTypesAdapter(getActivity(),
                    ScreeningTypeModel.getInstance().response.data));
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Cannot find the Screening types");
        }
    }


    /**
     * Adapter over screening types that inflates screening_type_item rows and recycles them
     * through a ListViewHolder kept in each row's tag.
     */
    private class ScreeningTypesAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater mInflater;
        private ArrayList<ScreeningTypeModel.ScreeningType>
                dataList = new ArrayList<>();

        public ScreeningTypesAdapter(Context context, ArrayList<ScreeningTypeModel.ScreeningType> dataList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public ScreeningTypeModel.ScreeningType getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup viewGroup) {

            final ListViewHolder holder;
            View view;
            // A new row is inflated only when no recycled view is offered; otherwise the holder is
            // read back from the view's tag.
            if (convertView == null) {
                holder = new ListViewHolder();
                view = mInflater.inflate(R.layout.screening_type_item, viewGroup, false);
                holder.screeningTypeName = (TextView) view.findViewById(R.id.screeningType);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
                view = convertView;
            }
            ScreeningTypeModel.ScreeningType listContent = getItem(position);
            // A null name leaves the row's previous text, which can come from a recycled row.
            if (listContent.name != null) {
                holder.screeningTypeName.setText(listContent.name);
            }
            return view;
        }


    }

    private class ListViewHolder {
        /**
         * Cached row views; getView fills only screeningTypeName.
         */
        TextView screeningTypeName, screeningCreated, screeningCreatedBy, screeningLastTracked;
    }
}
