/*
 * Lists the user's eFax entries with swipe-to-refresh and a switch for the share-fax setting. On
 * view creation, valid cached EFaxListModel data is shown at once and a reload is started, with
 * the blocking progress only when nothing is cached. getEFaxListCallback rebinds the adapter, sets
 * the switch from the shared-sent flag without firing its listener, reveals the switch panel and
 * stops the refresh indicator. Toggling the switch stores the new value in enableDisable and asks
 * for confirmation: Yes sends it, No flips the switch back silently. The delete dialog and its
 * callback reload the list after the server answers code 0.
 */
package fragments.Fax.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Fax.services.EFaxService;
import fragments.Fax.setting.models.EFaxListModel;

import interfaces.DialogOptionCallBack;

import java.util.ArrayList;

import models.GeneralModel;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LayoutUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.refreshUtil.OnRefreshListener;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class EFaxSettingsFragment extends BaseFragment
{
    private EFaxService mEFaxService;
    private FaxListAdapter mAdapter;
    private ListView mFaxListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final String FAX_TITLE = "eFaxes";
    private final String EMPTY_MSG = "No eFax found.";
    private String NO_FAX_MESSAGE = "You do not have an eFax number. Please contact your facility admin to get an eFax number";
    private LinearLayout mShareFaxPanel;
    private Switch mShareSwitch;
    private String EDIT_EFAX = "Modify eFax";
    private String DELETE_EFAX = "Delete eFax";
    private String DELETE_EFAX_CONFIRMATION = "Are you sure you want to delete selected eFax?";
    /**
     * "1" for on and "0" for off; set by the switch listener before the dialog opens and sent only
     * when the user picks Yes.
     */
    private String enableDisable = "0";

    public EFaxSettingsFragment() { }

    public static EFaxSettingsFragment newInstance()
    {
        EFaxSettingsFragment eFaxSettingsFragment = new EFaxSettingsFragment();
        return eFaxSettingsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEFaxService = new EFaxService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fax_settings_list, container,
                false);
        this.mAQuery = new AQuery(getActivity(), v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mFaxListView = Util.getListViewWithEmptyView(this.mAQuery);
        // The empty-view text starts blank so "No eFax found." does not appear before the first
        // reply; getEFaxListCallback sets it on failure.
        Util.setListViewEmptyViewText(this.mAQuery, "");
        mShareFaxPanel = (LinearLayout)mAQuery.id(R.id.setting_switch_layout).getView();
        mShareSwitch = (Switch) mAQuery.id(R.id.switch_share_fax).getView();
        boolean showProgress = true;
        // The singleton keeps the last list across visits, so cached rows can be shown while the
        // reload runs.
        if(EFaxListModel.getInstance().isValidData())
        {
            setEFaxAdapter();
            showProgress = false;
        }
        loadEFaxList(showProgress);
        mAQuery.id(R.id.addFloatingBtn).gone();
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.faxSwipeView);
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh skips the blocking progress because the swipe layout shows its own
                // indicator, which getEFaxListCallback stops.
                loadEFaxList(false);
            }
        });
        RefreshLayoutUtil.setRefreshScrollListener(mFaxListView, mSwipeRefreshLayout);
    }

    private void showDeleteConfirmationDialog(final EFaxListModel.EFaxData data)
    {
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_EFAX_CONFIRMATION, new DialogOptionCallBack()
        {
            @Override
            public void passClickedPosition(int position)
            {
                 if(position == 0) // confirmed
                 {
                     mEFaxService.deleteEFax(data.id, true, new CallBack(EFaxSettingsFragment.this, "deleteEFaxCallback"), true);
                 }
            }
        });
    }


    private void loadEFaxList(boolean showProgress)
    {
        mEFaxService.getEFaxList(new CallBack(this, "getEFaxListCallback"), showProgress);
    }

    /**
     * On code "0" the list is reloaded with progress and the server's message is replaced by a
     * fixed text; otherwise the server's message is shown.
     */
    public void deleteEFaxCallback(Object object, Object response)
    {
        GeneralModel.getInstance().setList((GeneralModel)response);
        String msg = GeneralModel.getInstance().response.message + "";
        String code = GeneralModel.getInstance().response.code + "";
        if(code.equalsIgnoreCase("0"))
        {
            loadEFaxList(true);
            msg = "eFax deleted successfully";
        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    public void getEFaxListCallback(Object object, Object response)
    {
         // The reply is stored in the singleton first, because setEFaxAdapter and the share flag
         // read from it rather than from the response.
         EFaxListModel.getInstance().setList((EFaxListModel)response);
         String code = EFaxListModel.getInstance().response.code + "";
         if(code.equalsIgnoreCase("0") && EFaxListModel.getInstance().isValidData())
         {
             setEFaxAdapter();
         }else
         {
             // The adapter is not replaced on this path, so a list bound earlier stays on screen
             // and only the empty-view text changes.
             Util.setListViewEmptyViewText(this.mAQuery, EMPTY_MSG);
         }
        if(EFaxListModel.getInstance().isValidShareSentData())
        {
            handleShareFaxSwitch(true);
        }else
        {
            handleShareFaxSwitch(false);
        }
        // The panel is first shown here, so the switch cannot be used before the server state has
        // been loaded into it.
        mShareFaxPanel.setVisibility(View.VISIBLE);
         RefreshLayoutUtil.onRefreshFinish(this.mSwipeRefreshLayout);
    }

    private void handleShareFaxSwitch(boolean flag)
    {
        // Detaching the listener stops setChecked from firing onCheckedChanged, which would open
        // the confirmation dialog for a change the user did not make; the listener is attached
        // again afterwards.
        mShareSwitch.setOnCheckedChangeListener(null);
        mShareSwitch.setChecked(flag);
        mShareSwitch.setOnCheckedChangeListener(mShareFaxSwitchListener);
    }

    /**
     * Attached only inside handleShareFaxSwitch, so the switch has no listener until the first
     * list reply arrives.
     */
    CompoundButton.OnCheckedChangeListener mShareFaxSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
            {
                enableDisable = "1";
            }else
            {
                enableDisable = "0";
            }
            showToggleSettingConfirmation(isChecked);
        }
    };

    private void setEFaxAdapter()
    {
        // A new adapter is built on each successful load and holds the singleton's list as given.
        mAdapter = new FaxListAdapter(getActivity(), EFaxListModel.getInstance().response.data);
        mFaxListView.setAdapter(mAdapter);
    }

    public class FaxListAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<EFaxListModel.EFaxData> data;

        public FaxListAdapter(Context context, ArrayList<EFaxListModel.EFaxData> data)
        {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the list view shows its empty view.
            return data != null ? data.size(): 0;
        }

        @Override
        public EFaxListModel.EFaxData getItem(int position)
        {
            return data != null ? data.get(position): null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View mConvertView, ViewGroup parent)
        {
            if(mConvertView == null)
            {
                // Rows are inflated only when no recycled view is offered; recycled rows have all
                // three texts overwritten below.
                mConvertView = LayoutUtil.getLayoutInflater(this.context).inflate( R.layout.efax_list_item, parent, false);
            }
            TextView faxTextView = (TextView) mConvertView.findViewById(R.id.faxTextView);
            TextView faxNameTextView = (TextView) mConvertView.findViewById(R.id.faxNameTextView);
            TextView faxDateTextView = (TextView) mConvertView.findViewById(R.id.faxDateTextView);
            final EFaxListModel.EFaxData data = this.data.get(position);
            faxTextView.setText(TextUtils.getDifferentFontText("User Name: ", data.title));
            faxNameTextView.setText(TextUtils.getDifferentFontText("Fax: ", data.accountId));
            // Reformats the created value from yyyy-MM-dd HH:mm:ss to MM/dd/yyyy HH:mm for
            // display.
            String dateStr = DateTimeUtil.getSimpleFormattedDate("yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm", data.created);

            faxDateTextView.setText(dateStr);
            return mConvertView;
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setActionBarTitle(FAX_TITLE, null, false);
    }

    private void toggleShareSettings(String action_type)
    {
        // action_type is the "1" or "0" held in enableDisable.
        mEFaxService.toggleShareFaxSettings(action_type, new CallBack(this, "toggleSettingCallBack"), true);
    }

    /**
     * Shows the server's message whether or not the code is "0".
     */
    public void toggleSettingCallBack(Object object, Object response)
    {
        GeneralModel.getInstance().setList((GeneralModel)response);
        String msg = GeneralModel.getInstance().response.message + "";
        String code = GeneralModel.getInstance().response.code + "";
        if(code.equalsIgnoreCase("0"))
        {

        }
        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    private void showToggleSettingConfirmation(final boolean toggleFlag)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirmation!");
        builder.setMessage("Are you sure, you want to update Share Fax Settings?");
        // Not cancelable, so the dialog can close only through Yes or No, and every toggle is
        // either sent or reverted.
        builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                dialog.cancel();
                toggleShareSettings(enableDisable);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // toggleFlag is the new state, so its negation puts the switch back to its old
                // state without firing the listener again.
                handleShareFaxSwitch(!toggleFlag);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        DialogUtil.show(alert, getActivity());
    }
}
