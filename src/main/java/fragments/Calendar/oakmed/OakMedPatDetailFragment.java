/*
 * Shows one patient's appointment details: the last encounter, the next visit, the provider, and a
 * swipeable pager of previous encounter note previews, with a button that starts a new encounter
 * or edits the existing one. The appointment arrives serialized in the fragment arguments and
 * supplies the ids used to fetch detail data. That data lives in the OakMedDetailModel singleton,
 * and onViewCreated either renders it at once or requests it and renders it through populateData
 * on callback. The shared OakMedSaveModel.isDirectEnc flag is set when the button leaves for an
 * encounter; it forces a reload the next time the view is built and is then cleared. Preview pages
 * call back through setViewPagerStatus to lock or unlock swiping.
 */
package fragments.Calendar.oakmed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.Appointment;
import fragments.Calendar.oakmed.horizontalviewpagerwebview.CustomViewPager;
import fragments.Calendar.oakmed.horizontalviewpagerwebview.ParentRequestInterface;
import fragments.Calendar.oakmed.models.LastEnc;
import fragments.Calendar.oakmed.models.LastNextAppointment;
import fragments.Calendar.oakmed.models.OakMedAppointment;
import fragments.Calendar.oakmed.models.OakMedDetailModel;
import fragments.Calendar.oakmed.models.OakMedSaveModel;

import java.util.ArrayList;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

public class OakMedPatDetailFragment extends BaseFragment implements ParentRequestInterface {
    /**
     * Key under which newInstance stores the appointment and onCreate reads it back; both sides
     * must use this same key.
     */
    private static final String DATA_KEY = "passDataKey";

    /**
     * Supplies patPid and id for loading the detail, and patName for the action bar header in
     * onStart.
     */
    private OakMedAppointment mAppointment;
    private AQuery mAQuery;
    private CustomViewPager mEncounterViewPager;
    /**
     * One page per previous encounter, rebuilt by addPreviewList; its size is the denominator of
     * the page counter text.
     */
    private ArrayList<PagerObjectModel> mPagerData;
    private TextView mLastSeenTimeTv, mLastEncStatus, mLastSeenProvTv, mNextVisitTimeTv, mNextVisitProvTv, mProviderNameTv;

    public OakMedPatDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OakMedPatDetailFragment.
     */
    public static OakMedPatDetailFragment newInstance(OakMedAppointment paramsData) {
        // The appointment goes into the arguments bundle rather than a field, so it is restored
        // when the framework recreates the fragment through the empty constructor.
        OakMedPatDetailFragment fragment = new OakMedPatDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, paramsData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAppointment = (OakMedAppointment) getArguments().getSerializable(DATA_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oakmed_detail_screen_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        mEncounterViewPager = view.findViewById(R.id.encounterPager);
        // The label starts as "create"; populateData switches it to "edit" once an encounter
        // exists. A click does nothing unless the detail data is valid, and it sets isDirectEnc so
        // that coming back to this screen reloads fresh data.
        mAQuery.id(R.id.btnSave).text(getStr(R.string.create_encounter)).clicked(view1 -> {
            if (OakMedDetailModel.getInstance().isValidData()) {
                OakMedSaveModel.getInstance().isDirectEnc = true;
                AppointmentUtil.getInstance().directForEncounter(
                        getAct(), "directionFromAppointment",
                        OakMedDetailModel.getInstance().response.data, null, null);
            }
        });
        mAQuery.id(R.id.btnCancel).gone();
        // The three included rows share one item layout with tv_title, tv_time and tv_name, so
        // each row's views are looked up inside that row.
        View lastSeenView = view.findViewById(R.id.ll_last_seen);
        View nextVisitView = view.findViewById(R.id.ll_next_visit);
        View providerNameView = view.findViewById(R.id.ll_provider);
        TextView tvHead = lastSeenView.findViewById(R.id.tv_title);
        tvHead.setText("Last Encounter Note");
        tvHead.setTextColor(getColor(R.color.colorGridDark));
        TextView tvHead2 = nextVisitView.findViewById(R.id.tv_title);
        tvHead2.setText("Next Visit".toUpperCase());
        tvHead2.setTextColor(getColor(R.color.detail_head_color));
        TextView tvHead3 = providerNameView.findViewById(R.id.tv_title);
        tvHead3.setText("Provider".toUpperCase());
        tvHead3.setTextColor(getColor(R.color.detail_head_color));
        mLastSeenTimeTv = lastSeenView.findViewById(R.id.tv_time);
        mLastEncStatus = lastSeenView.findViewById(R.id.enc_status_tv);
        mLastSeenProvTv = lastSeenView.findViewById(R.id.tv_name);
        // The provider row shows the provider name in its tv_time slot.
        mProviderNameTv = providerNameView.findViewById(R.id.tv_time);
        mNextVisitTimeTv = nextVisitView.findViewById(R.id.tv_time);
        mNextVisitProvTv = nextVisitView.findViewById(R.id.tv_name);
        // Cached detail is reused only when it is valid and no direct-encounter trip happened.
        // Example: after tapping create encounter and returning, isDirectEnc is true, so the flag
        // is cleared and the detail is fetched again for patPid and appointment id, with
        // populateData as the completion callback.
        if (OakMedDetailModel.getInstance().isValidData() && !OakMedSaveModel.getInstance().isDirectEnc) {
            populateData();
        } else {
            OakMedSaveModel.getInstance().isDirectEnc = false;
            AppointmentUtil.getInstance().loadOakMedDetail(getAct(), mAppointment.patPid, mAppointment.id, this::populateData);
        }
    }


    public void populateData() {
        // Does nothing while the model holds no valid data. The last and next sections are filled
        // only when lastNextAppointment is present.
        if (OakMedDetailModel.getInstance().isValidData()) {
            if (OakMedDetailModel.getInstance().response.data.lastNextAppointment != null) {
                LastNextAppointment lastNextAppointment = OakMedDetailModel.getInstance().response.data.lastNextAppointment;
                if (lastNextAppointment.lastEnc != null) {
                    LastEnc lastEnc = lastNextAppointment.lastEnc;
                    mLastSeenTimeTv.setText(DateTimeUtil.getDisplayDateServerSS(lastEnc.encDate));
                    // Brackets are stripped from the status, so "[D]" shows as "D". Any status
                    // containing "D" gets the enc_d_bg background, and every other status gets
                    // enc_s_bg.
                    mLastEncStatus.setText(lastEnc.statusInitial.replace("[", NONE).replace("]", NONE));
                    showViews(mLastEncStatus);
                    mLastEncStatus.setBackgroundResource(!lastEnc.statusInitial.contains("D") ? R.drawable.enc_s_bg : R.drawable.enc_d_bg);
                    mProviderNameTv.setText(TextUtils.getValidText(lastEnc.provName));
                } else
                    mLastSeenTimeTv.setText("Never");
                if (lastNextAppointment.nextVisit != null) {
                    mNextVisitTimeTv.setText(DateTimeUtil.getDisplayDateTimeSSAMPM(lastNextAppointment.nextVisit.nextVisitTime));
                    mNextVisitProvTv.setText(TextUtils.getValidText(lastNextAppointment.nextVisit.provName));
                } else
                    mNextVisitTimeTv.setText("Not Scheduled");
            }
            showView(mAQuery, R.id.oak_med_detail_layout);
            // A non-empty encounter text means one already exists, so the button offers edit
            // instead of create.
            boolean textValid = TextUtils.isTextValid(OakMedDetailModel.getInstance().response.data.encounter);
            mAQuery.id(R.id.btnSave).text(getStr(textValid ? R.string.edit_encounter : R.string.create_encounter));
            if (OakMedDetailModel.getInstance().isValidEncounters()) {
                addPreviewList();
                // The adapter is cleared before the new one is set so that pages from an earlier
                // populateData call are dropped.
                mEncounterViewPager.setAdapter(null);
                mEncounterViewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), mPagerData));
                mAQuery.id(R.id.leftHeaderTv).text("Previous Encounter Notes");
                // The counter starts at page 1; the listener converts the zero-based position, so
                // position 2 of 5 pages shows "(3/5)".
                mAQuery.id(R.id.rightCounterTv).text("(1/" + mPagerData.size() + ")");
                mEncounterViewPager.addOnPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        mAQuery.id(R.id.rightCounterTv).text("(" + (position + 1) + "/" + mPagerData.size() + ")");
                    }
                });
                showView(mAQuery, R.id.encounterPager, R.id.enc_preview_top_layout);
                goneView(mAQuery, R.id.emptyTextView);
            } else {
                goneView(mAQuery, R.id.encounterPager, R.id.enc_preview_top_layout);
                showView(mAQuery, R.id.emptyTextView);
            }
            showView(mAQuery, R.id.llBottomButtons);
        }
    }

    /**
     * Builds one page per entry in lastEncounters, in list order, named by the encounter id. Each
     * OpenEncUrlFragment receives the preview plus a reference back to this fragment so it can
     * call setViewPagerStatus.
     */
    private void addPreviewList() {
        mPagerData = new ArrayList<>();
        int counter = 0;
        for (Appointment.LastEncounter encounter : OakMedDetailModel.getInstance().response.data.lastEncounters) {
            PagerObjectModel pagerObjectModel = new PagerObjectModel();
            pagerObjectModel.name = encounter.id;
            pagerObjectModel.position = counter++;
            pagerObjectModel.fragment = OpenEncUrlFragment.newInstance(encounter.preview);
            ((OpenEncUrlFragment) pagerObjectModel.fragment).setDetailFragment(OakMedPatDetailFragment.this);
            pagerObjectModel.fragment.setHasOptionsMenu(true);
            mPagerData.add(pagerObjectModel);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so the header name, age and image always
        // match the passed appointment.
        setActionBarSubTitle(mAppointment.patName, AppointmentUtil.getPatAge(mAppointment), false);
        setHeaderImage(false, mAppointment.patPid);
    }

    @Override
    public void setViewPagerStatus(Boolean isEnable) {
        // The null check covers calls that arrive after onDestroyView has released the pager.
        if (mEncounterViewPager != null)
            mEncounterViewPager.setPagingEnabled(isEnable);
    }

    @Override
    public void onDestroyView() {
        // Adapter and view references are dropped before super so that the pages and views can be
        // released along with the view; the appointment is kept for when the view is built again.
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        mEncounterViewPager.setAdapter(null);
        mEncounterViewPager = null;
        mAQuery = null;
        mPagerData = null;
        mLastSeenTimeTv = null;
        mLastEncStatus = null;
        mLastSeenProvTv = null;
        mNextVisitTimeTv = null;
        mNextVisitProvTv = null;
    }
}
