/*
 * Shows one telemedicine pool provider passed in as a GarvaVo: a header with their status and call
 * action, a list of their upcoming appointments, and a button that starts appointment booking for
 * them. newInstance stores the provider in the arguments, onCreate reads it back, and
 * onViewCreated binds the header, wires the refresh and starts the first appointment load. The
 * load ends in setListAdapter. A broadcast receiver, registered in onStart and unregistered in
 * onDestroyView, applies live availability changes to the shared mGarvaVo and redraws only the
 * header.
 */
package fragments.TeleMedicine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.TeleMedicine.Utils.GarvaVoUtil;
import fragments.TeleMedicine.adapters.GarvaVoAppointmentAdapter;
import fragments.TeleMedicine.models.GarvaVo;
import fragments.TeleMedicine.models.GarvaVoAppointmentModel;
import fragments.TeleMedicine.models.GarvaVoViewHolder;

import models.Provider;

import org.evsarix.carecinch.R;

import pusher.PusherBody;

import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.ProviderUtil;
import util.utilities.ReceiverUtil;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class GarvaVoPoolFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * This holds the provider from the arguments. The receiver mutates it in place when status
     * updates arrive.
     */
    private GarvaVo mGarvaVo;
    /**
     * The header holder is kept so the receiver can redraw the header without rebinding the whole
     * view.
     */
    private GarvaVoViewHolder mItemHolder;

    public static GarvaVoPoolFragment newInstance(GarvaVo item) {
        GarvaVoPoolFragment fragment = new GarvaVoPoolFragment();
        Bundle args = new Bundle();

        // "indexKey" is the key onCreate reads back. The update broadcast also carries its
        // PusherBody under "indexKey".
        args.putSerializable("indexKey", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mGarvaVo stays null, and later steps read its userId, so the fragment
        // must be created through newInstance.
        if (isValidArgs()) {
            mGarvaVo = (GarvaVo) getSerialize("indexKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tele_med_pool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mAQuery must be scoped to this view before the RefreshLayoutUtil and RecyclerViewUtil
        // lookups below, because they find their views through it.
        mAQuery = new AQuery(getAct(), view);
        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        mItemHolder = new GarvaVoViewHolder(view);
        // The header's call action is posted to the UI handler and calls performCall with the
        // clicked item cast back to GarvaVo.
        GarvaVoUtil.setProviderView(mItemHolder, mGarvaVo, item -> mUiHandler.post(() -> GarvaVoUtil.getInstance().performCall(getAct(), (GarvaVo) item)));
        RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);

        // The first load passes true and a swipe refresh passes false; GarvaVoUtil decides what
        // the flag changes.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> loadAppointments(false));

        // The Save button is hidden, and the Cancel button is reused as the "Create Appointment"
        // entry point.
        goneView(mAQuery, R.id.btnSave);
        mAQuery.id(R.id.btnCancel).text("Create Appointment").clicked(v -> {
            // This builds a Provider from the pool entry: id from userId, a name joined from the
            // five name parts, and the specialty. The draft appointment starts at the current date
            // and time.
            Provider provider = new Provider();
            provider.id = mGarvaVo.userId;
            provider.name = ProviderUtil.getFullName(mGarvaVo.title, mGarvaVo.fname, mGarvaVo.mname, mGarvaVo.lname, mGarvaVo.suffix);
            provider.specialty = mGarvaVo.specialty;
            Appointment appointment = new Appointment();
            appointment.startTime = DateTimeUtil.getCurrentDateTime();
            // "directGarvaVo" is passed through to slot selection as given.
            AppointmentUtil.invokeSlotSelection(getAct(), appointment, provider, "directGarvaVo");
        });

        loadAppointments(true);
    }


    /**
     * setListAdapter is handed in as the completion callback, so the list is rebuilt only after
     * GarvaVoUtil finishes fetching.
     */
    private void loadAppointments(boolean shouldRefresh) {
        GarvaVoUtil.getInstance().getGarvaVoAppointments(getAct(), mGarvaVo.userId, shouldRefresh,
                this::setListAdapter);
    }

    private void setListAdapter() {
        // Clearing the adapter first means that, when the new data is invalid, the old rows
        // disappear instead of staying under the empty-list message.
        mRecyclerView.setAdapter(null);
        if (GarvaVoAppointmentModel.getInstance().isValidData()) {
            GarvaVoAppointmentAdapter adapter = new GarvaVoAppointmentAdapter(getAct(), GarvaVoAppointmentModel.getInstance().response.data);
            mRecyclerView.setAdapter(adapter);
            Util.setListViewEmptyViewText(mAQuery, NONE);
        } else {
            Util.setListViewEmptyViewText(mAQuery, "Upcoming appointments are not available");
        }
        // The refresh spinner is stopped on both branches, so a swipe refresh always ends.
        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Telemedicine Pool", null, false);
        // The registration is paired with the unregister call in onDestroyView.
        ReceiverUtil.registerReceiver(getAct(), mUpdateReceiver, Constants.APP_TELE_MED_POOL_ACTION);
    }

    @Override
    public void onDestroyView() {
        ReceiverUtil.unregisterReceiver(getAct(), mUpdateReceiver);
        // The cleared references are reassigned from the helpers' results. Any exception is
        // ignored so that super.onDestroyView still runs.
        try {
            mRecyclerView = RecyclerViewUtil.clearRv(mRecyclerView);
            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);
        } catch (Exception ignored) {
        }
        super.onDestroyView();
    }

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (AppParam.isIntentActExist(intent, Constants.APP_TELE_MED_POOL_ACTION)) {
                // Handling is posted to the UI handler because it updates views.
                mUiHandler.post(() -> {
                    PusherBody pusherBody = (PusherBody) intent.getSerializableExtra("indexKey");
                    // Only an entry whose user_id matches this provider, compared ignoring case,
                    // is applied. Just availability and toTime are copied, and the appointment
                    // list is not reloaded.
                    PusherBody.GarvaVoUser items = PusherBody.getGarvaVoItem(pusherBody, mGarvaVo.userId);
                    if (items != null && mGarvaVo.userId.equalsIgnoreCase(items.user_id)) {
                        mGarvaVo.available = items.garvaVoStatus;
                        mGarvaVo.toTime = items.toTime;
                        GarvaVoUtil.setDateAndCallView(mItemHolder, mGarvaVo);
                    }
                });
            }
        }
    };
}
