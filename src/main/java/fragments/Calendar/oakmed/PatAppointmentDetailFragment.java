/*
 * Shows the detail screen for one appointment, or for the selected patient when no appointment is
 * passed in, using data held in the shared OakMedDetailModel singleton. onViewCreated either
 * redraws from that cached model or asks AppointmentUtil to load it, with populateData as the
 * callback that fills the views. The last and next visit, the provider and the encounter button
 * appear only in the appointment case. Previous encounter previews go into a swipeable pager whose
 * swiping a page can switch off through setViewPagerStatus. The OakMedSaveModel isDirectEnc flag,
 * set before leaving for the encounter screen, forces a fresh load when this view is built again.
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

import util.utilities.AppData;
import util.utilities.DateTimeUtil;
import util.utilities.PagerUtil.OnPageChangeListener;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

/**
 * An absent appointment argument is what marks the encounter path; isFromEnc tests exactly that.
 */
public class PatAppointmentDetailFragment extends BaseFragment implements ParentRequestInterface {
    private static final String DATA_KEY = "passDataKey";
    private AQuery mAQuery;
    private OakMedAppointment mAppointment;
    private TextView mLastSeenTimeTv, mLastEncStatus;
    private TextView mNextVisitTimeTv, mNextVisitProvTv;
    private TextView mProviderNameTv;
    private CustomViewPager mEncounterViewPager;
    private ArrayList<PagerObjectModel> mPagerData;

    /**
     * Passes the appointment as a Serializable argument so onCreate can read it back under
     * DATA_KEY.
     */
    public static PatAppointmentDetailFragment newInstance(OakMedAppointment appointment) {
        PatAppointmentDetailFragment fragment = new PatAppointmentDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATA_KEY, appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mAppointment = (OakMedAppointment) getSerialize(DATA_KEY);
        // With no appointment there is no patient in the arguments, so the app-wide selected
        // patient is used instead.
        if (isFromEnc()) {
            this.mSelectedPatient = AppData.getInstance().getSelectedPatient();
        }
    }

    private boolean isFromEnc() {
        return mAppointment == null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oakmed_detail_screen_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);

        mEncounterViewPager = view.findViewById(R.id.encounterPager);
        // The upcoming appointment block only makes sense for an appointment, so it is removed on
        // the encounter path.
        if (isFromEnc()) goneView(mAQuery, R.id.upcoming_appointment_layout);
        mAQuery.id(R.id.btnSave).text(getStr(R.string.create_encounter)).clicked(v -> {
            // Nothing happens until detail data has loaded. isDirectEnc is raised first so the
            // next onViewCreated reloads instead of reusing stale cached data.
            if (OakMedDetailModel.getInstance().isValidData()) {
                OakMedSaveModel.getInstance().isDirectEnc = true;
                AppointmentUtil.getInstance().directForEncounter(getAct(), "directionFromAppointment", OakMedDetailModel.getInstance().response.data, null, null);
            }
        });
        mAQuery.id(R.id.btnCancel).gone();
        // The three sections reuse one layout, so each has its title, time and name views looked
        // up inside its own container.
        View oakMedLastSeenView = view.findViewById(R.id.ll_last_seen),
                oakMedNextVisitView = view.findViewById(R.id.ll_next_visit),
                oakMedProviderView = view.findViewById(R.id.ll_provider);
        TextView tvTitle = oakMedLastSeenView.findViewById(R.id.tv_title);
        tvTitle.setText("Last Encounter Note");
        tvTitle.setTextColor(getColor(R.color.colorGridDark));
        TextView nextTvTitle = oakMedNextVisitView.findViewById(R.id.tv_title);
        nextTvTitle.setText("Next Visit".toUpperCase());
        nextTvTitle.setTextColor(getColor(R.color.detail_head_color));
        TextView providerTvTitle = oakMedProviderView.findViewById(R.id.tv_title);
        providerTvTitle.setText("Provider".toUpperCase());
        providerTvTitle.setTextColor(getColor(R.color.detail_head_color));
        mLastSeenTimeTv = oakMedLastSeenView.findViewById(R.id.tv_time);
        mLastEncStatus = oakMedLastSeenView.findViewById(R.id.enc_status_tv);
        mProviderNameTv = oakMedProviderView.findViewById(R.id.tv_time);
        mNextVisitTimeTv = oakMedNextVisitView.findViewById(R.id.tv_time);
        mNextVisitProvTv = oakMedNextVisitView.findViewById(R.id.tv_name);

        // Reuses the singleton's data only if it is valid and no encounter was opened since it was
        // loaded. Otherwise the flag is cleared and the detail is fetched by patient pid: the
        // encounter path sends NONE as the appointment id.
        if (OakMedDetailModel.getInstance().isValidData() && !OakMedSaveModel.getInstance().isDirectEnc)
            populateData();
        else {
            OakMedSaveModel.getInstance().isDirectEnc = false;
            AppointmentUtil.getInstance().loadOakMedDetail(getAct(), isFromEnc() ? getPatPid() : mAppointment.patPid, isFromEnc() ? NONE : mAppointment.id, this::populateData);
        }
    }

    public void populateData() {
        // Does nothing when the load produced no valid data, so the detail layout stays hidden.
        if (OakMedDetailModel.getInstance().isValidData()) {
            if (!isFromEnc()) {
                if (OakMedDetailModel.getInstance().response.data.lastNextAppointment != null) {
                    LastNextAppointment nextAppointment = OakMedDetailModel.getInstance().response.data.lastNextAppointment;
                    if (nextAppointment.lastEnc != null) {
                        LastEnc lastEnc = nextAppointment.lastEnc;
                        mLastSeenTimeTv.setText(DateTimeUtil.getDisplayDateServerSS(lastEnc.encDate));
                        // Brackets are stripped for display, so "[D]" becomes "D". Any status
                        // containing "D" gets the D background and all others get the S one.
                        mLastEncStatus.setText(lastEnc.statusInitial.replace("[", NONE).replace("]", NONE));
                        showViews(mLastEncStatus);
                        mLastEncStatus.setBackgroundResource(!lastEnc.statusInitial.contains("D") ? R.drawable.enc_s_bg : R.drawable.enc_d_bg);
                        mProviderNameTv.setText(TextUtils.getValidText(lastEnc.provName));
                    } else mLastSeenTimeTv.setText("Never");
                    if (nextAppointment.nextVisit != null) {
                        mNextVisitTimeTv.setText(DateTimeUtil.getDisplayDateTimeSSAMPM(nextAppointment.nextVisit.nextVisitTime));
                        mNextVisitProvTv.setText(TextUtils.getValidText(nextAppointment.nextVisit.provName));
                    } else mNextVisitTimeTv.setText("Not Scheduled");
                }
                // A non-empty encounter value means one already exists, so the button reads as
                // edit rather than create.
                boolean isEnc = TextUtils.isTextValid(OakMedDetailModel.getInstance().response.data.encounter);
                mAQuery.id(R.id.btnSave).text(!isEnc ? getStr(R.string.create_encounter) : getStr(R.string.edit_encounter));
                showView(mAQuery, R.id.llBottomButtons);
            }
            showView(mAQuery, R.id.oak_med_detail_layout);
            // The pager list is rebuilt from the model each time. The old adapter is detached
            // before the new one is set so its page fragments are not reused.
            if (OakMedDetailModel.getInstance().isValidEncounters()) {
                addPreviewList();
                mEncounterViewPager.setAdapter(null);
                mEncounterViewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(this.getChildFragmentManager(), mPagerData));
                mAQuery.id(R.id.leftHeaderTv).text("Previous Encounter Notes");
                // The counter starts at page one. On the page-change callback, position 2 of 5
                // reads "(3/5)".
                mAQuery.id(R.id.rightCounterTv).text("(1/" + mPagerData.size() + ")");
                mEncounterViewPager.addOnPageChangeListener(new OnPageChangeListener() {
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        mAQuery.id(R.id.rightCounterTv).text("(" + (1 + position) + "/" + mPagerData.size() + ")");
                    }
                });
                showView(mAQuery, R.id.encounterPager, R.id.enc_preview_top_layout);
                goneView(mAQuery, R.id.emptyTextView);
            } else {
                goneView(mAQuery, R.id.encounterPager, R.id.enc_preview_top_layout);
                showView(mAQuery, R.id.emptyTextView);
            }
        }
    }

    /**
     * Wraps each last encounter as one pager page: the encounter id becomes the tab name and the
     * index its position. Each page is an OpenEncUrlFragment over the preview that holds a
     * reference back to this fragment.
     */
    private void addPreviewList() {
        mPagerData = new ArrayList<>();
        int i = 0;

        for (Appointment.LastEncounter encObj : OakMedDetailModel.getInstance().response.data.lastEncounters) {
            PagerObjectModel pgObj = new PagerObjectModel();
            pgObj.name = encObj.id;
            pgObj.position = i++;
            pgObj.fragment = OpenEncUrlFragment.newInstance(encObj.preview);
            ((OpenEncUrlFragment) pgObj.fragment).setDetailFragment(this);
            pgObj.fragment.setHasOptionsMenu(true);
            mPagerData.add(pgObj);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isFromEnc()) {
            setActionBarSubTitle(mAppointment.patFullName, AppointmentUtil.getPatAge(mAppointment), false);
            setHeaderImage(false, mAppointment.patPid);
        }
    }

    @Override
    public void setViewPagerStatus(Boolean status) {
        if (mEncounterViewPager != null) mEncounterViewPager.setPagingEnabled(status);
    }

    @Override
    public void onDestroyView() {
        clearVariables();
        super.onDestroyView();
    }

    private void clearVariables() {
        mEncounterViewPager.setAdapter(null);
        mEncounterViewPager = null;
        mAQuery = null;
        mPagerData = null;
        mLastSeenTimeTv = mLastEncStatus = null;
        mNextVisitTimeTv = mNextVisitProvTv = null;
    }
}
