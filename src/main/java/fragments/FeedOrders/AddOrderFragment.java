/*
 * Shows a grid of order-type buttons for the patient held in AppData and opens the matching order
 * screen when one is tapped. onCreate reads the selected patient before onCreateView builds the
 * grid from getButtonsData, and each click handler uses that patient. In the adapter a click first
 * clears the cached order template list, then tries the title checks for "Rx", "Medication" and
 * "Infusion" in that order, and otherwise looks the button's key up in mPerformKeys to open the
 * template list for that order type.
 */
package fragments.FeedOrders;

import activities.BaseActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import java.util.ArrayList;

import models.AddOrderGridModel;
import models.OrderTemplate;

import org.evsarix.carecinch.R;

import services.DynamicFormsService;

import util.utilities.AppData;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Urls;
import util.utilities.ViewScaler;
import util.utilities.navDrawer.NavToolBar;

public class AddOrderFragment extends BaseFragment {

    public static AddOrderFragment newInstance() {
        AddOrderFragment aoFragment = new AddOrderFragment();
        Bundle args = new Bundle();
        aoFragment.setArguments(args);
        return aoFragment;
    }

    private GridView mButtonsGrid;
    /**
     * Keys that may open the order template list; a button whose key is not here (compared
     * ignoring case) and whose title hits no earlier branch does nothing when tapped, so a new
     * button's key must be added here too.
     */
    private String[] mPerformKeys = { "rx", "lab", "medication", "radiology", "consult", "dietObject", "infusion","nrgorders", "resptherepy", "transfer", "discharge" };
    private DynamicFormsService dynamicFormsService;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because the title setup and every click handler use this
        // patient.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        dynamicFormsService = new DynamicFormsService(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_order_button, container, false);
        mAQuery = new AQuery(getActivity(), view);
        mButtonsGrid = (GridView) view.findViewById(R.id.buttonGrid);
        // Sets a provisional title; onStart runs after the view is created and replaces it with
        // "Add order", which is the title shown.
        setActionBarTitle(getString(ai.api.R.string.app_name), mSelectedPatient, false);
        mButtonsGrid.setAdapter(new ButtonsGridAdapter(getActivity(), getButtonsData()));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home button toggles the navigation menu, and the event still goes on to the
        // superclass rather than being consumed here.
        if (item.getItemId() == android.R.id.home) {
            NavToolBar.getInstance().toggleMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Add order", mSelectedPatient, false);
    }

    /**
     * Builds the eleven buttons in display order: colorId alternates 1 and 2 to pick one of two
     * background shades in getView, key selects the template list type, and id is passed on to
     * OrderTemplateListFragment. The first model sets no id, so it keeps whatever default
     * AddOrderGridModel gives.
     */
    private ArrayList<AddOrderGridModel> getButtonsData() {
        ArrayList<AddOrderGridModel> buttonsData = new ArrayList<>();
        AddOrderGridModel model = new AddOrderGridModel();
        model.title = "RX";
        model.iconId = R.drawable.add_rx_icon;
        model.key = "rx";
        model.colorId = 1;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 1;
        model.title = "Lab";
        model.iconId = R.drawable.add_lab_icon;
        model.key = "lab";
        model.colorId = 2;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 9;
        model.title = "Medication";
        model.iconId = R.drawable.add_medication_icon;
        model.key = "medication";
        model.colorId = 1;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 2;
        model.title = "CCMRadiology";
        model.iconId = R.drawable.add_radiology_icon;
        model.key = "radiology";
        model.colorId = 2;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 3;
        model.title = "Consult";
        model.iconId = R.drawable.add_consult_icon;
        model.key = "consult";
        model.colorId = 1;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 4;
        model.title = "Diet";
        model.iconId = R.drawable.add_diet_icon;
        model.key = "dietObject";
        model.colorId = 2;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 10;
        model.title = "Infusions";
        model.iconId = R.drawable.add_infusions_icon;
        model.key = "infusion";
        model.colorId = 1;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 5;
        model.title = "Nrg Orders";
        model.iconId = R.drawable.add_nrg_icon;
        model.key = "nrgorders";
        model.colorId = 2;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 6;
        model.title = "Res Therapy";
        model.iconId = R.drawable.add_therapy_icon;
        model.key = "resptherepy";
        model.colorId = 1;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 7;
        model.title = "Transfer";
        model.iconId = R.drawable.add_transfer_icon;
        model.key = "transfer";
        model.colorId = 2;
        buttonsData.add(model);

        model = new AddOrderGridModel();
        model.id = 8;
        model.title = "Discharge";
        model.iconId = R.drawable.add_discharge_icon;
        model.key = "discharge";
        model.colorId = 1;
        buttonsData.add(model);

        return buttonsData;
    }

    /**
     * View-holder adapter over the button models: each cell's views are looked up once, and later
     * bindings only reset color, text, icon and click listener.
     */
    private class ButtonsGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private Context mContext;
        private ArrayList<AddOrderGridModel> mData;
        private ViewScaler mViewScaler;

        public ButtonsGridAdapter(Context context, ArrayList<AddOrderGridModel> data) {
            mContext = context;
            mData = data;
            mViewScaler = new ViewScaler((Activity) mContext);
            mInflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return mData.size();
        }

        public AddOrderGridModel getItem(int position) {
            return mData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ButtonViewHolder holder;
            // New cells are inflated, their child views cached in a holder stored as the tag, and
            // sized once; recycled cells reuse that holder and keep their size.
            if (convertView == null) {
                holder = new ButtonViewHolder();

                convertView = mInflater.inflate(R.layout.order_button_grid_item, null);
                holder.icon = (ImageView) convertView.findViewById(com.zaltero.sdk.R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.tvButtonTitle);
                holder.parentView  = (RelativeLayout) convertView.findViewById(R.id.llButtonGrid);

                TextUtils.setTextViewFont(holder.title, mViewScaler, 2f);

                int screenHeight = getResources().getDisplayMetrics().heightPixels-100;
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Each cell is a square one third of the screen width, e.g. a 1080 px wide screen
                // gives 360 by 360 px.
                holder.parentView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,screenWidth/3));
                convertView.setTag(holder);
            } else {
                holder = (ButtonViewHolder) convertView.getTag();
            }
            int  color;
            // colorId 1 gets the darker shade, any other value the lighter one.
            if(getItem(position).colorId == 1){
                color = Color.parseColor("#1e6d60");
                holder.parentView.setBackgroundColor(color);
            } else {
                color = Color.parseColor("#2c9582");
                holder.parentView.setBackgroundColor(color);
            }
            holder.title.setText(getItem(position).title);
            holder.icon.setImageResource(getItem(position).iconId);
            // A new listener is set on every bind because it captures position; a recycled cell
            // would otherwise open the screen of the item it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This runs on every tap, before any branch, whichever screen opens.
                    OrderTemplate.getInstance().response.data.clear(); //clear cached tmplt list.
                    // Branches match title substrings with case-sensitive contains and are tried
                    // in order, so the first hit wins.
                    if (getItem(position).title.contains("Rx")) {
                        // The URL template is filled with the user token first and the patient pid
                        // second.
                        String url = String.format(Urls.newCropUrl(), AppData.getUserToken(), mSelectedPatient.pid);
                        BaseActivity.replaceFragmentByTag(getActivity(), OpenUrlFragment.newInstance(NONE, url, false, false));
                    } else if (getItem(position).title.contains("Medication")) {
                        // Medication and infusion open the order form directly with the fixed
                        // values -2 and -3 instead of going through the template list.
                        BaseActivity.replaceFragmentByTag(getActivity(), OrderFormFragment.newInstance("", -2, "medication", null,null));
                    } else if (getItem(position).title.contains("Infusion")) {
                        BaseActivity.replaceFragmentByTag(getActivity(), OrderFormFragment.newInstance("", -3, "infusion", null, null));
                    } else {
                        // Finds the first key equal to the button's key ignoring case and opens
                        // the template list with the patient, that key and the button id; break
                        // stops at the first match, and each comparison is logged.
                        for (int i = 0; i < mPerformKeys.length; i++) {
                            Logger.log(getItem(position).key + ":::" + mPerformKeys[i]);
                            if (getItem(position).key.equalsIgnoreCase(mPerformKeys[i])) {
                                BaseActivity.replaceFragmentByTag(getActivity(), OrderTemplateListFragment.newInstance(mSelectedPatient, mPerformKeys[i], getItem(position).id));
                                break;
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        private class ButtonViewHolder {
            TextView title;
            ImageView icon;
            RelativeLayout parentView;
        }
    }
}
