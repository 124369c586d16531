/*
 * Keeps one shared controller for the app's action bar: setToolbar finds the toolbar's child
 * views, and after that the title, subtitle, patient header, below-title strip, top photo and
 * drawer methods change what those views show. setNavActivity must supply the activity before the
 * menu button can open the grid bottom sheet or any screen can be pushed. showBottomSheet picks a
 * menu and one of four item listeners from mBottomSheetType, which showTopMenuButton sets, and
 * from app preferences. Each listener clears the shared model data its target screen reads, then
 * replaces the current fragment. The toolbar, the drawer layout and the instance are static, so
 * every caller works on the same state.
 */
package util.utilities.navDrawer;

import activities.BaseActivity;
import activities.DocToMeApplication;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cocosw.bottomsheet.BottomSheet;

import fragments.AWV.AWVUtil;
import fragments.AWV.Histories.HistoryPagerFragment;
import fragments.AWV.Histories.PastMedicalHistory.PastMedicalHistoryListFragment;
import fragments.AWV.PreventiveServicePlan.PreventiveServiceListFragment;
import fragments.AWV.advanceDirective.DirectiveConsentFragment;
import fragments.AWV.advanceDirective.models.AdvanceDirectiveMetaModel;
import fragments.AWV.advanceDirective.models.DirectiveConsentDataModel;
import fragments.AWV.miniCog.MiniCogFragment;
import fragments.AWV.patientSelfAssessment.AssessmentSectionListFragment;
import fragments.AWV.wizard.fragments.AWVSummaryFragment;
import fragments.Allergies.fragments.AllergiesParentFragment;
import fragments.Allergies.models.AllergyListingModel;
import fragments.CCM.CCMSettingsFragment;
import fragments.CCM.CCMSummaryPagerFragment;
import fragments.CCM.Interventions.fragments.CCMEducationListFragment;
import fragments.CCM.Interventions.fragments.InterventionPagerFragment;
import fragments.CCM.Interventions.fragments.RadiologyPagerFragment;
import fragments.CCM.Interventions.models.CCMEducationModel;
import fragments.CCM.Interventions.models.CCMRadiologyModel;
import fragments.CCM.Interventions.radiology.models.RadiologyFilterModel;
import fragments.CCM.ccmBilling.CCMBillingMonthFragment;
import fragments.CCM.event.CCMEventsFragment;
import fragments.CCM.problems.ProblemListFragment;
import fragments.CCM.problems.models.ProblemDataModel;
import fragments.CCM.shareData.fragments.ShDataPagerFragmentNEW;
import fragments.CCM.sharedData.models.FaxLocalSettingModel;
import fragments.CCM.support.CCMSupportPagerFragment;
import fragments.CCM.support.model.SupportListModel;
import fragments.CDA.CDAListFragment;
import fragments.CareStream.CareStreamListFragment;
import fragments.CareTeam.PatientCareTeamFragment;
import fragments.ClinicalAssessments.ClinicalAssessmentsListFragment;
import fragments.Documents.DocumentsParentFragment;
import fragments.Documents.models.ShareDocumentModel;
import fragments.Fax.fragments.SendFaxFragment;
import fragments.Fax.models.PatientRecordDataModel;
import fragments.FeedOrders.OrdersParentFragment;
import fragments.Immunization.PatientImmunizationFragment;
import fragments.ImplantableDevices.ImplantableDevicesPagerFragment;
import fragments.ImportData.ImportDataPagerFragment;
import fragments.Labs.LabsPagerFragment;
import fragments.MedicalCounselling.CounsellingFragment;
import fragments.Medication.MedicationFeedFragment;
import fragments.NewNote.NewNoteTemplateListFragment;
import fragments.Notes.NoteListFragment;
import fragments.PatientBilling.ClaimListFragment;
import fragments.PatientReview.PatientReviewsListFragment;
import fragments.PatientStudies.PatientStudyListFragment;
import fragments.Patients.EncounterDashboardFragment;
import fragments.Patients.PatientPagerFragment;
import fragments.Patients.histories.HistoriesPagerViewFragment;
import fragments.Patients.models.PatientRightSearchCheckModel;
import fragments.ProcedureOrders.ProcedureOrdersPagerFragment;
import fragments.ReviewOfSystems.PhysicalExam.PEListFragment;
import fragments.ReviewOfSystems.ROS.ReviewsListFragment;
import fragments.ReviewOfSystems.ROS.model.ROSDataModel;
import fragments.Trackers.fragments.PatientTrackersFragment;
import fragments.Vitals.VitalsListFragment;
import fragments.Vitals.enums.VitalsTypeEnum;
import fragments.dynamicScreening.DynamicScreeningListFragment;
import fragments.dynamicScreening.ScreeningParentFragment;
import fragments.eRx.ERXPagerFragment;
import fragments.encounter.providerNote.ProviderNotePreviewFragment;
import fragments.screening1.fragments.ScreeningListFragment1;

import listener.OnPassDataListener;

import models.ActivityFeedModel;
import models.CCMBillingMonthsModel;
import models.ClinicalAssessments.ClinicalAssessmentFilterModel;
import models.ClinicalAssessments.ClinicalAssessmentListModel;
import models.Labs.LabFilterModel;
import models.Labs.LabsListModel;
import models.MedicationModel;
import models.Patient;
import models.PatientOrderChartModel;
import models.PatientStudy;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.AppPrefs;
import util.utilities.CCMUtils;
import util.utilities.DataUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.ViewScaler;
import util.utilities.listAdapterUtil.ListUtil;

/**
 * Obtained only through getInstance because the constructor is private. Callers set the toolbar,
 * the activity and the drawer layout through setToolbar, setNavActivity and setDrawerLayout before
 * using the methods that depend on them.
 */
public class NavToolBar {

    /**
     * Toast text for ids 29 and 31 in the CCM and encounter preview listeners; those ids push no
     * screen.
     */
    public static final String WORKING_IN_PROGRESS = "Working in progress...";

    /**
     * The top title and subtitle are found in the toolbar by initAllViews. The below-title text
     * view is handed in through setBelowTitleTv instead.
     */
    private TextView mTopTitleTextView, mBelowTitleBarTextView, mTopSubtitleTextView;

    /**
     * Handed in by setBelowTitleButton. It shares the below-title strip with the below-title text
     * view, and setBelowTitle hides it.
     */
    private TextView mBelowTitleBarButton;

    private LinearLayout mActionBarInnerLayout;

    /**
     * Holds both the below-title text and the below-title button. It is set through
     * setBelowTitleLayout and may stay null; while it is null the show and hide helpers do
     * nothing.
     */
    private LinearLayout mBelowTitleLayout;

    private RelativeLayout mTopActionBarLayout;

    // Another Relative layout to show room number
    private RelativeLayout mRoomSelectionLayout;

    /**
     * Both buttons are found by the id actionBarMenuImageButton. The first is searched from the
     * toolbar root, the second inside the patient top layout. Both open the bottom sheet. The
     * second stays null when the patient top layout is absent.
     */
    private ImageButton mActionBarMenuImageButton, mActionBarGlobalMenuButton;

    /**
     * Patient header views. setToolbarForPatient fills them with patient data, and
     * setToolbarForPdf reuses them for recipient, page count and date/time.
     */
    private TextView mActionBarPatientNameTV, mActionBarPatientInfoTV, mActionBarPatientPageTitleTV, mTvPregnant;

    private ImageView mActionBarTopPhotoImageView;

    /**
     * Activity used to build the bottom sheet, show toasts, write preferences and replace
     * fragments; it is set through setNavActivity. While it is null, tapping the menu button opens
     * nothing.
     */
    private FragmentActivity mFragmentActivity;

    /**
     * Decides which menu and which item listener the bottom sheet gets. initAllViews resets it to
     * TYPE_CCM, showTopMenuButton replaces it, and hideTopMenuButton sets it to null.
     */
    private BottomSheetType mBottomSheetType;

    /**
     * The last sheet shown, kept so that a tap while it is still on screen does not open a second
     * one.
     */
    private BottomSheet mBottomNavSheet;

    private final static int MENU_DASHBOARD = 1;

    private final static int MENU_CARE_STREAM = 2;

    private final static int MENU_ORDERS = 3;

    private final static int MENU_LAB = 4;

    private final static int MENU_VITALS = 5;

    private final static int MENU_MEDICATION = 6;

    private final static int MENU_DOCUMENTS = 7;

    private final static int MENU_CARE_TEAM = 8;

    private final static int MENU_NOTES = 9;

    private final static int MENU_CDA = 10;

    private final static int MENU_BILLING = 11;

    private final static int MENU_IMAGING = 12;

    private final static int MENU_ROS = 13;

    private final static int MENU_IMMUNIZATION = 14;

    /**
     * Static, like the drawer layout and the instance, so the last toolbar passed to setToolbar
     * stays in use until setToolbar is called again.
     */
    private static Toolbar mToolbar;

    private static DrawerLayout mDrawerLayout;

    private int mStatusBarHeight;

    private LinearLayout mPatientInfoLayout;

    /**
     * Created on the first getInstance call and then reused for as long as the class stays loaded.
     */
    private static NavToolBar mNavToolBar;

    public RelativeLayout getRoomSelectionLayout() {
        return mRoomSelectionLayout;
    }

    /**
     * Sets the click listener of the text view below the title.
     *
     * @param onPassDataListener data listener
     */
    public void setBelowTvListener(OnPassDataListener onPassDataListener) {
        // Needs both the text view and the listener; otherwise any earlier click handler stays.
        // The method reference hands the clicked view to setSelectedData.
        if (mBelowTitleBarTextView != null && onPassDataListener != null) {
            mBelowTitleBarTextView.setOnClickListener(onPassDataListener::setSelectedData);
        }
    }

    /**
     * Checks only the menu button inside the patient top layout, not the one found from the
     * toolbar root.
     */
    public boolean isMenuBtnVisible() {
        return mActionBarGlobalMenuButton != null && mActionBarGlobalMenuButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the empty text view keeps its space. The strip around it
     * is left as it was.
     */
    public void emptyTitleBelowText() {
        if (mBelowTitleBarTextView != null) {
            mBelowTitleBarTextView.setText("");
            mBelowTitleBarTextView.setVisibility(View.INVISIBLE);
        }
    }

    private Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Must come before the other display methods: initAllViews looks up every child view again
     * from this toolbar and resets the sheet type to TYPE_CCM. A null toolbar throws a
     * NullPointerException at setTitleTextColor.
     */
    public void setToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        mToolbar.setTitleTextColor(Color.WHITE);
        initAllViews();
    }

    /**
     * The view must be a LinearLayout, or the cast throws ClassCastException.
     */
    public void setBelowTitleLayout(View v) {
        mBelowTitleLayout = (LinearLayout) v;
    }

    /**
     * This helper and hideBelowTitleLayout do nothing until setBelowTitleLayout has supplied a
     * layout.
     */
    private void showBelowTitleLayout() {
        if (this.mBelowTitleLayout != null)
            this.mBelowTitleLayout.setVisibility(View.VISIBLE);
    }

    private void hideBelowTitleLayout() {
        if (this.mBelowTitleLayout != null)
            this.mBelowTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Labels compared case-insensitively with the action bar third item preference. CCM switches
     * the bottom sheet to ccm_menu and the CCM listener. Enc makes the patient header append the
     * last CCM encounter id.
     */
    public static class ThirdTitle {
        public static String TITLE_CCM = "CCM";
        public static String TITLE_ENC = "Enc";
        public static String TITLE_AWV = "AWV";
        public static String TITLE_RPM = "RPM";
        public static final String PATIENT_ENROLLMENT_WALK_IN = "Walk-In Patient Enrollment";
    }

    /**
     * Stores the button and pads it from screen-scaled values. The left side uses the width-based
     * value and the other three sides use the height-based value. There are 5 pixels between the
     * text and its compound drawable.
     */
    public void setBelowTitleButton(TextView btnBelowTitle, ViewScaler scaler)
    {
        mBelowTitleBarButton=btnBelowTitle;

        int p_c =scaler.getPixelsFromPercentageOfHeight(1f);
        int p_lr =scaler.getPixelsFromPercentageOfWidth(4.537f);

        mBelowTitleBarButton.setPadding(p_lr, p_c, p_c,
                p_c);
        mBelowTitleBarButton.setCompoundDrawablePadding(5);

    }
    /**
     * A null or empty title is ignored, and the button keeps its old text and visibility. A null
     * listener keeps whatever click handler the button had. Showing the button also shows the
     * strip that holds it.
     */
    public void setBelowTitleButtonText(String title, View.OnClickListener listener)
    {
        if(mBelowTitleBarButton !=null&&title!=null&&!title.isEmpty()) {
            this.mBelowTitleBarButton.setText(title);
            if(listener!=null)
            {
                this.mBelowTitleBarButton.setOnClickListener(listener);
            }
            this.mBelowTitleBarButton.setVisibility(View.VISIBLE);
            showBelowTitleLayout();
        }
    }
    /**
     * Clears the text so only the drawable shows. The resource goes on the left, and passing 0
     * clears the other three sides. A null listener keeps the previous handler.
     */
    public void setBelowTitleButtonDrawable(int drawableRes,View.OnClickListener listener)
    {
        if(mBelowTitleBarButton !=null) {
            this.mBelowTitleBarButton.setText("");
            this.mBelowTitleBarButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes,0,0,0);
            this.mBelowTitleBarButton.setVisibility(View.VISIBLE);
            showBelowTitleLayout();
            if(listener!=null) {
                this.mBelowTitleBarButton.setOnClickListener(listener);
            }
        }

    }

    /**
     * Unlike hideBelowTitleButton, this keeps the drawable and leaves the strip visible, so any
     * below-title text stays on screen.
     */
    public void hideBelowButton()
    {
        if(mBelowTitleBarButton !=null)
        {
            mBelowTitleBarButton.setOnClickListener(null);
            this.mBelowTitleBarButton.setVisibility(View.GONE);

        }
    }
    /**
     * Full reset of the button: removes the handler and the drawable, then hides the whole strip,
     * which also hides the below-title text.
     */
    public void hideBelowTitleButton() {
        if (mBelowTitleBarButton != null) {
            mBelowTitleBarButton.setOnClickListener(null);
            mBelowTitleBarButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mBelowTitleBarButton.setVisibility(View.GONE);
            hideBelowTitleLayout();
        }
    }

    public void enableBelowTitleButton() {
        if (mBelowTitleBarButton != null)
            mBelowTitleBarButton.setEnabled(true);
    }

    public void disableBelowTitleButton() {
        if (mBelowTitleBarButton != null)
            mBelowTitleBarButton.setEnabled(false);
    }

    /**
     * Stores the text view and pads it the same way as setBelowTitleButton, without the drawable
     * padding.
     */
    public void setBelowTitleTv(TextView btnBelowTitle, ViewScaler scaler)
    {
        mBelowTitleBarTextView=btnBelowTitle;
        int p_c =scaler.getPixelsFromPercentageOfHeight(1f);
        int p_lr =scaler.getPixelsFromPercentageOfWidth(4.537f);
        mBelowTitleBarTextView.setPadding(p_lr, p_c, p_c,
                p_c);

    }

    /**
     * Order matters here. hideBelowTitleButton hides the whole strip, so showBelowTitleLayout must
     * run after it or the new text would stay hidden. A null or empty title changes nothing.
     */
    public void setBelowTitle(String title)
    {
        if(mBelowTitleBarTextView!=null&&title!=null&&!title.isEmpty()) {
            this.mBelowTitleBarTextView.setText(title);
            this.mBelowTitleBarTextView.setVisibility(View.VISIBLE);
            hideBelowTitleButton();
            showBelowTitleLayout();
        }
    }
    /**
     * Hiding the strip also hides the below-title button.
     */
    public void hideBelowTitleTv() {
        if (mBelowTitleBarTextView != null) {
            this.mBelowTitleBarTextView.setVisibility(View.GONE);
            hideBelowTitleLayout();
        }
    }

    /*Initializing the Views*/
    private void initAllViews() {
        // Without a toolbar there is nothing to search, so every view field keeps its previous
        // value.
        if (getToolbar() == null)
            return;
        // Reset each time a toolbar is set. A screen that wants a different menu calls
        // showTopMenuButton after setToolbar.
        mBottomSheetType = BottomSheetType.TYPE_CCM;
        mActionBarTopPhotoImageView = (ImageView) getToolbar().findViewById(R.id.actionBarTopPhotoImageView);
        mActionBarInnerLayout = (LinearLayout) getToolbar().findViewById(R.id.actionBarInnerLayout);
        mTopTitleTextView = (TextView) getToolbar().findViewById(R.id.topTitleTextView);
        mTopActionBarLayout = (RelativeLayout) getToolbar().findViewById(R.id.action_bar_top_layout);

        mRoomSelectionLayout = (RelativeLayout) getToolbar().findViewById(R.id.rl_room_selection);
        mTopSubtitleTextView = (TextView) getToolbar().findViewById(R.id.topSubtitleTextView);
        mTvPregnant = (TextView) getToolbar().findViewById(R.id.tvPregnant);
        mActionBarMenuImageButton = (ImageButton) getToolbar().findViewById(R.id.actionBarMenuImageButton);

        mActionBarPatientNameTV = (TextView) getToolbar().findViewById(R.id.actionBarPatientName);
        mActionBarPatientInfoTV = (TextView) getToolbar().findViewById(R.id.actionBarPatientInfo);
        mActionBarPatientPageTitleTV = (TextView) getToolbar().findViewById(R.id.actionBarPatientPageTitle);

        // Both menu buttons share one listener. The menu and handlers are chosen when the button
        // is tapped, not here.
        mActionBarMenuImageButton.setOnClickListener(mTileBtnListener);

        // This search is limited to the patient top layout, so the button found here can be a
        // different view from the one found from the toolbar root.
        RelativeLayout topLayout = (RelativeLayout) getToolbar().findViewById(R.id.actionBarPatientTopLayout);
        if (topLayout != null) {
            mActionBarGlobalMenuButton = (ImageButton) topLayout.findViewById(R.id.actionBarMenuImageButton);
            mActionBarGlobalMenuButton.setOnClickListener(mTileBtnListener);

        }
    }

    private NavToolBar() {
    }

    /**
     * Returns the single shared instance and creates it on the first call; anything set on it
     * carries over from screen to screen.
     */
    public static NavToolBar getInstance() {
        if (mNavToolBar == null) {
            mNavToolBar = new NavToolBar();
        }

        return mNavToolBar;
    }

    /*Setting the Title to Tool Bar*/
    public void setToolBarTitle(String topTitle) {
        if (getToolbar() != null) {
            if (mActionBarInnerLayout != null)
                mActionBarInnerLayout.setVisibility(View.VISIBLE);
            // Switches to plain title mode: the inner layout is shown, and the patient header and
            // the menu button found from the toolbar root are hidden.
            getToolbar().findViewById(R.id.actionBarPatientTopLayout).setVisibility(View.GONE);
            getToolbar().findViewById(R.id.actionBarMenuImageButton).setVisibility(View.GONE);
        }
        if (mTopTitleTextView != null) {
            mTopTitleTextView.setText(topTitle);
        }
        // Clears what earlier screens left behind (subtitle, top photo, pregnancy tag and
        // below-title strip), so callers set these again after setting the title.
        hideTopSubTextView();
        hideTopPhoto();
        setPregFlagShow(false);
        hideBelowTitleLayout();
    }

    /* set the click listener on layout */
    public void setTopLayoutListener(View.OnClickListener listener) {
        // A null listener is ignored rather than clearing the handlers; clearTopLayoutListener
        // removes them.
        if (listener != null) {
            if (mActionBarInnerLayout != null)
                mActionBarInnerLayout.setOnClickListener(listener);
            if (mTopTitleTextView != null)
                mTopTitleTextView.setOnClickListener(listener);
            if (mTopSubtitleTextView != null)
                mTopSubtitleTextView.setOnClickListener(listener);
        }
    }

    public void clearTopLayoutListener() {
        if (mActionBarInnerLayout != null)
            mActionBarInnerLayout.setOnClickListener(null);
        if (mTopTitleTextView != null)
            mTopTitleTextView.setOnClickListener(null);
        if (mTopSubtitleTextView != null)
            mTopSubtitleTextView.setOnClickListener(null);
    }

    /**
     * Removes the handler from the inner layout only; the title and subtitle keep theirs.
     */
    public void removeTopLayoutListener() {
        if (mActionBarInnerLayout != null)
            mActionBarInnerLayout.setOnClickListener(null);
    }

    private void hideTopSubTextView() {
        if (mTopSubtitleTextView != null)
            mTopSubtitleTextView.setVisibility(View.GONE);
    }

    private void hideTopPhoto() {
        if (mActionBarTopPhotoImageView != null)
            mActionBarTopPhotoImageView.setVisibility(View.GONE);
    }

    /**
     * Needs setToolbar first, because the patient top layout and the info layout are looked up and
     * used directly. The patient must not be null, because isPatPreg is read from it.
     */
    public void setToolbarForPatient(String pageTitle, Patient patient) {
        if (this.mActionBarInnerLayout != null)
            mActionBarInnerLayout.setVisibility(View.GONE);

        getToolbar().findViewById(R.id.actionBarPatientTopLayout).setVisibility(View.VISIBLE);
        // Tapping the patient block opens the patient info view through
        // patientInfoLayoutClickListener.
        getToolbar().findViewById(R.id.patientInfoLayout).setOnClickListener(patientInfoLayoutClickListener);
        if (mActionBarPatientNameTV != null) {
            String name = AppData.getInstance().getPatientTitle(patient);
            mActionBarPatientNameTV.setText(TextUtils.makeFirstLetterCapital(name));
        }

        View tvPreg = getToolbar().findViewById(R.id.tvPregnantCustom);
        // The tag shows only when the flag equals 1; any other value hides it. This tag is
        // separate from mTvPregnant, which setPregFlagShow(false) hides at the end.
        if (patient.isPatPreg == 1) {
            tvPreg.setVisibility(View.VISIBLE);
        } else {
            tvPreg.setVisibility(View.GONE);
        }


        if (mActionBarPatientInfoTV != null) {
            String subTitle = AppData.getInstance().getPatientSubTitle(patient);
            mActionBarPatientInfoTV.setText(TextUtils.makeFirstLetterCapital(subTitle));
        }

        if (mActionBarPatientPageTitleTV != null) {
            // A red page title marks an inactive patient; an active patient gets white.
            if (PatientUtil.getInstance().isPatientActive()) {
                mActionBarPatientPageTitleTV.setTextColor(Color.WHITE);
            } else
                mActionBarPatientPageTitleTV.setTextColor(Color.RED);
            String patientInfo = "" + DocToMeApplication.prefs.getActionBarThirdItem();

            // For Enc the last CCM encounter id is appended, so a stored Enc with id 123 gives
            // Enc# 123. Other labels such as CCM or AWV are shown as stored, and text that
            // TextUtils does not accept hides the view.
            if (patientInfo.equalsIgnoreCase(ThirdTitle.TITLE_ENC)) {
                patientInfo = patientInfo + "# " + patient.getLastCcmEncounterId();
            }


            mActionBarPatientPageTitleTV.setText(patientInfo);
            mActionBarPatientPageTitleTV.setVisibility(TextUtils.isTextValid(patientInfo) ? View.VISIBLE : View.GONE);

        }
        // Always ends with the below-title strip and the inner pregnancy tag hidden, whatever the
        // previous screen showed.
        hideBelowTitleLayout();
        setPregFlagShow(false);

    }

    /**
     * Reuses the patient header for a PDF. The recipient is parsed as HTML into the name slot, the
     * page count goes into the info slot, and the date/time goes into the title slot in white.
     */
    public void setToolbarForPdf(String recipient, String numberOfPages, String dateTime) {
        if (this.mActionBarInnerLayout != null)
            mActionBarInnerLayout.setVisibility(View.GONE);

        getToolbar().findViewById(R.id.actionBarPatientTopLayout).setVisibility(View.VISIBLE);
        // Removes the patient info handler, so tapping the header while a PDF is shown does not
        // open patient details.
        getToolbar().findViewById(R.id.patientInfoLayout).setOnClickListener(null);
        if (mActionBarPatientNameTV != null) {
            mActionBarPatientNameTV.setText(TextUtils.fromHtml(recipient));
        }

        if (mActionBarPatientInfoTV != null) {
            mActionBarPatientInfoTV.setText(numberOfPages);
        }

        if (mActionBarPatientPageTitleTV != null) {
            mActionBarPatientPageTitleTV.setText(dateTime);
            mActionBarPatientPageTitleTV.setTextColor(Color.WHITE);
        }
        hideBelowTitleLayout();
        setPregFlagShow(false);
    }

    /**
     * Invalid text hides the subtitle instead of showing an empty row. setSelected(true) keeps the
     * view selected, which a marquee-ellipsized TextView needs before it scrolls.
     */
    public void setToolBarSubTitle(String subTitle) {
        if (mTopSubtitleTextView != null) {
            if (TextUtils.isTextValid(subTitle)) {
                mTopSubtitleTextView.setVisibility(View.VISIBLE);
                mTopSubtitleTextView.setText(subTitle);
                mTopSubtitleTextView.setSelected(true);
            } else
                mTopSubtitleTextView.setVisibility(View.GONE);


        }
    }

    /**
     * Controls only the tag in the inner title layout; the patient header uses tvPregnantCustom
     * instead.
     */
    public void setPregFlagShow(boolean isShow) {
        if (mTvPregnant != null)
            mTvPregnant.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The Spanned variant skips the validity check, so an empty span still makes the subtitle row
     * visible.
     */
    public void setToolBarSubTitle(Spanned subTitle) {
        if (mTopSubtitleTextView != null) {
            mTopSubtitleTextView.setVisibility(View.VISIBLE);
            mTopSubtitleTextView.setText(subTitle);
            mTopSubtitleTextView.setSelected(true);
        }
    }


    /**
     * Shared by both menu buttons; the tapped view is ignored.
     */
    private final View.OnClickListener mTileBtnListener = v -> showBottomSheet();

    /**
     * Listener for the default bottom sheet. Each item clears the shared data its target reads,
     * then replaces the current fragment. Returning false leaves the click unconsumed, so other
     * handlers may still run.
     */
    private final MenuItem.OnMenuItemClickListener MainBottomSheetClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.sheet_dashboard:

                    pushScreen(EncounterDashboardFragment.newInstance(AppData.getInstance().getSelectedPatient(), 0));
                    break;
                case R.id.sheet_activityFeed:

                    pushScreen(CareStreamListFragment.newInstance(AppData.getInstance().getSelectedPatient(), false,""));
                    break;

                case R.id.sheet_order:
                    {
                        // Emptying the chart time and the cached order rows makes the orders
                        // screen start without data left from an earlier visit.
                        DocToMeApplication.prefs.setChartTime("");
                        PatientOrderChartModel.getInstance().response.data.clear();
                        pushScreen(OrdersParentFragment.newInstance());
                    }
                    break;
                case R.id.sheet_lab:
                    // Lab reset: the direction preference is emptied, the completed flag is set to
                    // false, the completed and pending lists are emptied, and the filter and its
                    // results are cleared before the pager opens in care plan direction.
                    DocToMeApplication.prefs.setAddLabDirection("");
                    AppPrefs.setBooleanPrefrences(mFragmentActivity, "completed", false);
                    LabsListModel.getCompletedInstance().response.data.clear();
                    LabsListModel.getPendingInstance().response.data.clear();
                    LabFilterModel.onClearDataResult();
                    LabFilterModel.onClearData();
                    pushScreen(LabsPagerFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN, null));
                    break;
                case R.id.sheet_vitals:

                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), "", VitalsTypeEnum.VITAL_LISTING));
                    break;
                case R.id.sheet_medication:
                    MedicationModel.getInstance().response.data.clear();
                        pushScreen(MedicationFeedFragment.newInstance());
                    break;
                case R.id.sheet_careTeam:

                    pushScreen(PatientCareTeamFragment.newInstance(AppData.getInstance().getSelectedPatient()));
                    break;
                case R.id.sheet_notes:
                    pushScreen(NoteListFragment.newInstance());
                    break;
                case R.id.sheet_document:
                    ShareDocumentModel.getInstance().clearInstance();
                    PatientRecordDataModel.clearModel();
                    // The static fax attachment list is cleared only when ListUtil reports it
                    // valid, so attachments from an earlier fax do not carry into the document
                    // screen.
                    if (ListUtil.isValidArrayList(SendFaxFragment.mAttachmentList)) {
                        SendFaxFragment.mAttachmentList.clear();
                    }
                    pushScreen(DocumentsParentFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_global_menu"));
                    break;
                case R.id.sheet_H_and_P:

                    pushScreen(CDAListFragment.newInstance());
                    break;
                case R.id.sheet_billing:

                    pushScreen(ClaimListFragment.getInstance());
                    break;
                case R.id.sheet_imaging:
                    // The study list is cleared only when it is not null, so the imaging screen
                    // loads a fresh list.
                    if (PatientStudy.getInstance().response.data != null) {
                        PatientStudy.getInstance().response.data.clear();
                    }
                    pushScreen(PatientStudyListFragment.getInstance());
                    break;
                case R.id.sheet_review_of_system:

                    pushScreen(PatientReviewsListFragment.newInstance());
                    break;
                case R.id.sheet_immunization:

                    pushScreen(PatientImmunizationFragment.newInstance());
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Used for every item when the third item is CCM, the AWV flow flag is set, or the patient is
     * inactive, unless the sheet type is encounter preview or global. Ids are plain numbers
     * matched against the items BottomSheetUtil builds, and most push a screen in care plan
     * direction.
     */
    private final MenuItem.OnMenuItemClickListener ccmBottomSheetClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 21:
                    // Problem data is emptied so the summary pager loads it again.
                    ProblemDataModel.getInstance().onClearData();
                    pushScreen(CCMSummaryPagerFragment.newInstance(AppData.getInstance().getSelectedPatient()));
                    break;
                case 22:

                    pushScreen(PatientCareTeamFragment.newInstance(AppData.getInstance().getSelectedPatient()));
                    break;
                case 23:

                    // The care stream feed is cleared only when the current fragment exists and is
                    // not already the care stream list. Reopening the list from itself keeps the
                    // loaded feed, and nothing is cleared when no current fragment is found.
                    if (Util.getCurrentFragment(mFragmentActivity) != null && !(Util.getCurrentFragment(mFragmentActivity) instanceof CareStreamListFragment)) {
                        Logger.log("Clearing Care Stream Data");
                        ActivityFeedModel.getInstance().onClearData();
                    }

                    pushScreen(CareStreamListFragment.newInstance(AppData.getInstance().getSelectedPatient(), false, CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 24:
                    pushScreen(NewNoteTemplateListFragment.newInstance());
                    break;

                case 25:
                    DocToMeApplication.prefs.setAddLabDirection("");
                    AppPrefs.setBooleanPrefrences(mFragmentActivity, "completed", false);
                    LabsListModel.getCompletedInstance().response.data.clear();
                    LabsListModel.getPendingInstance().response.data.clear();
                    LabFilterModel.onClearData();
                    LabFilterModel.onClearDataResult();
                    pushScreen(LabsPagerFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN, null));
                    break;

                case 26:
                    // eRx state lives in static fields. The search, the history flag, the started
                    // flag and the page listener list are reset so the pager starts fresh.
                    ERXUtils.clearERXSearchMedication();
                    ERXUtils.showHistory = false;
                    ERXUtils.sErxPagerStarted = false;
                    ERXUtils.sPagerPageChangeListenerList = null;
                    pushScreen(ERXPagerFragment.newInstance("", CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 27:
                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), CCMUtils.DIRECTION_CARE_PLAN, VitalsTypeEnum.VITAL_LISTING));
                    break;

                case 28:
                    if (PatientStudy.getInstance().response.data != null) {
                        PatientStudy.getInstance().response.data.clear();
                    }
                    pushScreen(PatientStudyListFragment.getInstance());
                    break;

                case 32:
                    // Fax settings are cleared before the share data pager opens.
                    FaxLocalSettingModel.getInstance().clearInstance();
                    pushScreen(ShDataPagerFragmentNEW.Companion.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 33:

                    ShareDocumentModel.getInstance().clearInstance();
                    PatientRecordDataModel.clearModel();
                    if (ListUtil.isValidArrayList(SendFaxFragment.mAttachmentList)) {
                        SendFaxFragment.mAttachmentList.clear();
                    }
                    pushScreen(DocumentsParentFragment.newInstance(AppData.getInstance().getSelectedPatient(),"DOCUMENT_LISTING_NAV"));
                    break;


                case 34:
                    DataUtil.clearDevicesData();
                    DataUtil.clearHospitalData();
                    pushScreen(ImportDataPagerFragment.newInstance());
                    break;


                case 35:
                    pushScreen(CCMSettingsFragment.getInstance());
                    break;

                case 36:
                    AllergyListingModel.getInstance().onClearData();
                    pushScreen(AllergiesParentFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;
                case 37:
                    pushScreen(PatientTrackersFragment.newInstance(AppData.getInstance().getSelectedPatient(), CCMUtils.DIRECTION_CARE_PLAN));

                    break;

                case 38:
                    invokeRadiology(CCMUtils.DIRECTION_CARE_PLAN);
                    break;
                case 39:
                    CCMEducationModel.getInstance().onClearData();
                    pushScreen(CCMEducationListFragment.newInstance(false, null, CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 40:
                    SupportListModel.getInstance().onClearData();
                    pushScreen(CCMSupportPagerFragment.newInstance("normal_direction"));
                    break;
                // Ids here are not in numeric order; each case is matched on its own, so their
                // order has no effect.
                case 30:
                    CCMBillingMonthsModel.getInstance().response.data.clear();
                    pushScreen(CCMBillingMonthFragment.getInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;


                case 29:
                    // Ids 29 and 31 only show a toast and leave the current screen in place.
                    ToastUtil.getInstance().showToastMsg(mFragmentActivity, WORKING_IN_PROGRESS);
                    break;
                case 42:

                    pushScreen(AssessmentSectionListFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 43:

                    pushScreen(HistoriesPagerViewFragment.newInstance(""));
                    break;

                case 46:

                    pushScreen(MiniCogFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 47:
                    pushScreen(PreventiveServiceListFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 48:
                    pushScreen(CounsellingFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));

                    break;
                case 49:
                    pushScreen(AWVSummaryFragment.newInstance(CCMUtils.DIRECTION_CARE_PLAN));
                    break;

                case 31:
                    ToastUtil.getInstance().showToastMsg(mFragmentActivity, WORKING_IN_PROGRESS);
                    break;
                case 50:

                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), CCMUtils.DIRECTION_CARE_PLAN, VitalsTypeEnum.OFFICE_TESTS));
                    break;
                case 51:
                    // The consent data, the meta data and the stored description are reset
                    // together, so the consent screen opens without earlier entries.
                    DirectiveConsentDataModel.getInstance().onClearData();
                    AdvanceDirectiveMetaModel.getInstance().onClearData();
                    DocToMeApplication.prefs.setDescriptionForDirectiveConsent("");
                    pushScreen(DirectiveConsentFragment.newInstance("", false));
                    break;
                case 52:
                    // Passes the AWV summary direction rather than the care plan direction.
                    pushScreen(ProblemListFragment.newInstance(null, CCMUtils.HC_FROM_AWV_SUMMARY));
                    break;
                case 53:

                    // Stores the AWV bottom sheet direction in preferences before the intervention
                    // pager is pushed; the pager itself receives FROM_AWV.
                    DocToMeApplication.prefs.setLabDirectionForAwvBottomSheet(AWVUtil.InterventionDirection.FROM_AWV_BOTTOM_SHEET);
                    pushScreen(InterventionPagerFragment.newInstance(AWVUtil.InterventionDirection.FROM_AWV));
                    break;
                case 54:
                    // Review of systems data is emptied before the list opens with the AWV bottom
                    // sheet direction.
                    ROSDataModel.getInstance().onClearData();
                    pushScreen(ReviewsListFragment.newInstance(AWVUtil.InterventionDirection.FROM_AWV_BOTTOM_SHEET));
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Listener for the encounter preview menu. Most ids match the CCM listener but pass
     * direction_provider_note_review. Id 21 reopens the provider note preview instead of the CCM
     * summary, id 44 adds past medical history, and ids 53 and 54 have no case here.
     */
    private final MenuItem.OnMenuItemClickListener encPreviewBottomSheetClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 21:
                    // The encounter id is built from the provider note info, checking each level
                    // for null first. When no valid id is found, the item pushes nothing.
                    String encounterData = "";
                    if (AppData.getInstance().getProviderNoteInfoObject() != null &&
                            AppData.getInstance().getProviderNoteInfoObject().encounterData != null
                            && TextUtils.isValidValues(AppData.getInstance().getProviderNoteInfoObject().encounterData.id))
                        encounterData = "" + AppData.getInstance().getProviderNoteInfoObject().encounterData.id;

                    if (TextUtils.isValidValues(encounterData)) {
                        pushScreen(ProviderNotePreviewFragment.newInstance("direction_case_listing", encounterData, "", AppData.getInstance().getProviderNoteInfoObject()));
                    }
                    break;
                case 22:

                    pushScreen(PatientCareTeamFragment.newInstance(AppData.getInstance().getSelectedPatient()));
                    break;
                case 23:

                    if (Util.getCurrentFragment(mFragmentActivity) != null && !(Util.getCurrentFragment(mFragmentActivity) instanceof CareStreamListFragment)) {
                        Logger.log("Clearing Care Stream Data");
                        ActivityFeedModel.getInstance().onClearData();
                    }

                    // This care stream entry passes the CCM direction constant rather than the
                    // review direction.
                    pushScreen(CareStreamListFragment.newInstance(AppData.getInstance().getSelectedPatient(), false, CCMUtils.HC_FROM_CCM));
                    break;
                case 24:

                    pushScreen(NewNoteTemplateListFragment.newInstance());
                    break;
                case 25:
                    DocToMeApplication.prefs.setAddLabDirection("");
                    AppPrefs.setBooleanPrefrences(mFragmentActivity, "completed", false);
                    LabsListModel.getCompletedInstance().response.data.clear();
                    LabsListModel.getPendingInstance().response.data.clear();
                    pushScreen(LabsPagerFragment.newInstance("direction_provider_note_review", null));
                    break;
                case 26:
                    ERXUtils.clearERXSearchMedication();
                    ERXUtils.showHistory = false;
                    ERXUtils.sErxPagerStarted = false;
                    ERXUtils.sPagerPageChangeListenerList = null;
                    pushScreen(ERXPagerFragment.newInstance("", "direction_provider_note_review"));
                    break;
                case 27:
                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_provider_note_review", VitalsTypeEnum.VITAL_LISTING));
                    break;
                case 28:
                    if (PatientStudy.getInstance().response.data != null) {
                        PatientStudy.getInstance().response.data.clear();
                    }
                    pushScreen(PatientStudyListFragment.getInstance());
                    break;
                case 32:
                    FaxLocalSettingModel.getInstance().clearInstance();
                    pushScreen(ShDataPagerFragmentNEW.Companion.newInstance("direction_provider_note_review"));
                    break;
                case 33:
                    ShareDocumentModel.getInstance().clearInstance();
                    PatientRecordDataModel.clearModel();
                    if (ListUtil.isValidArrayList(SendFaxFragment.mAttachmentList)) {
                        SendFaxFragment.mAttachmentList.clear();
                    }
                    pushScreen(DocumentsParentFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_global_menu"));
                    break;
                case 34:
                    DataUtil.clearDevicesData();
                    DataUtil.clearHospitalData();
                    pushScreen(ImportDataPagerFragment.newInstance());
                    break;
                case 35:
                    pushScreen(CCMSettingsFragment.getInstance());
                    break;
                case 36:
                    AllergyListingModel.getInstance().onClearData();
                    pushScreen(AllergiesParentFragment.newInstance("direction_provider_note_review"));
                    break;
                case 37:
                    pushScreen(PatientTrackersFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_provider_note_review"));

                    break;
                case 38:
                    invokeRadiology("direction_provider_note_review");
                    break;
                case 39:
                    CCMEducationModel.getInstance().onClearData();
                    pushScreen(CCMEducationListFragment.newInstance(false, null, "direction_provider_note_review"));
                    break;

                case 40:
                    SupportListModel.getInstance().onClearData();
                    pushScreen(CCMSupportPagerFragment.newInstance("direction_provider_note_review"));
                    break;
                case 30:
                    CCMBillingMonthsModel.getInstance().response.data.clear();
                    pushScreen(CCMBillingMonthFragment.getInstance("direction_provider_note_review"));
                    break;

                case 29:
                    ToastUtil.getInstance().showToastMsg(mFragmentActivity, WORKING_IN_PROGRESS);
                    break;
                case 42:

                    pushScreen(AssessmentSectionListFragment.newInstance("direction_provider_note_review"));
                    break;

                case 43:

                    pushScreen(HistoriesPagerViewFragment.newInstance(""));
                    break;

                case 44:

                    pushScreen(PastMedicalHistoryListFragment.newInstance("direction_provider_note_review"));
                    break;
                case 46:

                    pushScreen(MiniCogFragment.newInstance("direction_provider_note_review"));
                    break;

                case 47:
                    pushScreen(PreventiveServiceListFragment.newInstance("direction_provider_note_review"));
                    break;

                case 48:
                    pushScreen(CounsellingFragment.newInstance("direction_provider_note_review"));

                    break;
                case 49:
                    pushScreen(AWVSummaryFragment.newInstance("direction_provider_note_review"));
                    break;

                case 31:
                    ToastUtil.getInstance().showToastMsg(mFragmentActivity, WORKING_IN_PROGRESS);
                    break;
                case 50:

                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_provider_note_review", VitalsTypeEnum.OFFICE_TESTS));
                    break;
                case 51:
                    DirectiveConsentDataModel.getInstance().onClearData();
                    AdvanceDirectiveMetaModel.getInstance().onClearData();
                    DocToMeApplication.prefs.setDescriptionForDirectiveConsent("");
                    pushScreen(DirectiveConsentFragment.newInstance("", false));
                    break;
                case 52:
                    pushScreen(ProblemListFragment.newInstance(null, "direction_provider_note_review"));
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * Listener for the global components menu, used when the sheet type is TYPE_GLOBAL_MENU. It
     * has no default branch, so an unmatched id only returns false.
     */
    private final MenuItem.OnMenuItemClickListener globalBottomSheetClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    // Turning off the AWV flow matters beyond this screen: showBottomSheet reads
                    // the same flag to choose the AWV menu and the CCM listener.
                    DocToMeApplication.prefs.setAWVFlow(false);
                    pushScreen(PatientPagerFragment.newInstance());
                    break;

                case 2:

                    pushScreen(AssessmentSectionListFragment.newInstance("direction_global_menu"));
                    break;

                case 4:

                    pushScreen(HistoryPagerFragment.newInstance("direction_global_menu"));
                    break;

                case 20:
                    // When AppData reports pediatric developmental history, the screening parent
                    // screen opens; otherwise the dynamic screening list opens.
                    if (AppData.getInstance().isPediatricDevHist()) {

                        pushScreen(ScreeningParentFragment.getInstance("direction_global_menu"));
                    } else {
                        pushScreen(DynamicScreeningListFragment.newInstance("direction_global_menu"));
                    }
                    break;

                case 3:
                    AllergyListingModel.getInstance().onClearData();
                    pushScreen(AllergiesParentFragment.newInstance("direction_global_menu"));
                    break;

                case 5:
                    pushScreen(VitalsListFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_global_menu", VitalsTypeEnum.VITAL_LISTING));
                    break;

                case 6:
                    pushScreen(PatientReviewsListFragment.newInstance());
                    break;

                case 7:

                    pushScreen(PEListFragment.newInstance("direction_global_menu"));
                    break;

                case 8:

                    pushScreen(ScreeningListFragment1.getInstance(false));
                    break;

                case 10:

                    pushScreen(PreventiveServiceListFragment.newInstance("direction_global_menu"));
                    break;

                case 12:

                    pushScreen(CounsellingFragment.newInstance("direction_global_menu"));
                    break;


                case 9:

                    pushScreen(CCMEventsFragment.newInstance(false));
                    break;

                case 13:
                    DocToMeApplication.prefs.setAddLabDirection("");
                    AppPrefs.setBooleanPrefrences(mFragmentActivity, "completed", false);
                    LabsListModel.getCompletedInstance().response.data.clear();
                    LabsListModel.getPendingInstance().response.data.clear();
                    pushScreen(LabsPagerFragment.newInstance("direction_global_menu", null));
                    break;

                case 14:
                    // Both radiology and procedure orders start by emptying the shared radiology
                    // model.
                    CCMRadiologyModel.getInstance().onClearData();
                    pushScreen(RadiologyPagerFragment.newInstance(false, null, "direction_global_menu"));
                    break;
                case 19:
                    CCMRadiologyModel.getInstance().onClearData();
                    pushScreen(ProcedureOrdersPagerFragment.newInstance("direction_global_menu"));
                    break;

                case 11:
                    CCMEducationModel.getInstance().onClearData();
                    pushScreen(CCMEducationListFragment.newInstance(false, null, "direction_global_menu"));
                    break;

                case 40:
                    SupportListModel.getInstance().onClearData();
                    pushScreen(CCMSupportPagerFragment.newInstance("direction_global_menu"));
                    break;

                case 15:
                    FaxLocalSettingModel.getInstance().clearInstance();
                    pushScreen(ShDataPagerFragmentNEW.Companion.newInstance("direction_global_menu"));
                    break;

                case 16:
                    DataUtil.clearDevicesData();
                    DataUtil.clearHospitalData();
                    pushScreen(ImportDataPagerFragment.newInstance());
                    break;

                case 17:
                    ShareDocumentModel.getInstance().clearInstance();
                    PatientRecordDataModel.clearModel();
                    if (ListUtil.isValidArrayList(SendFaxFragment.mAttachmentList)) {
                        SendFaxFragment.mAttachmentList.clear();
                    }
                    pushScreen(DocumentsParentFragment.newInstance(AppData.getInstance().getSelectedPatient(), "direction_global_menu"));
                    break;

                case 18:
                    pushScreen(ImplantableDevicesPagerFragment.newInstance(PatientUtil.DIRECTION_PATIENT_PAGER));
                    break;

                case 55:
                    ClinicalAssessmentListModel.getInstance().onClearData();
                    ClinicalAssessmentFilterModel.getInstance().onClearData();
                    pushScreen(ClinicalAssessmentsListFragment.newInstance("direction_global_menu"));
                    break;
            }
            return false;
        }
    };
    /**
     * Opens the patient info view from the header after setting the force-ignore AWV summary flag.
     * Nothing happens while no activity is set.
     */
    private final View.OnClickListener patientInfoLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mFragmentActivity != null) {
                PatientRightSearchCheckModel.getInstance().setForceIgnoreAwvSummary(true);
                PatientUtil.loadPatientInfoView(mFragmentActivity, false);
            }
        }
    };


    /**
     * Builds and shows the grid sheet, then decides which items and handlers it uses. The
     * builder's own listener is empty, so clicks are handled only by the per-item listeners set at
     * the end.
     */
    private void showBottomSheet() {
        // A tap while a sheet is already showing returns early, so sheets do not stack.
        if (mBottomNavSheet != null && mBottomNavSheet.isShowing()) {
            Logger.log("showBottomSheet mBottomNavSheet null or showing");
            return;
        }
        if (mFragmentActivity == null) {
            Logger.log("showBottomSheet activity null");

            return;
        }
        int res = R.menu.bottom_sheet_menu;


        // The inflated menu is ccm_menu when the third item is CCM, otherwise bottom_sheet_menu.
        if (DocToMeApplication.prefs.getActionBarThirdItem().equalsIgnoreCase(ThirdTitle.TITLE_CCM)) {
            res = R.menu.ccm_menu;
        }

        mBottomNavSheet = new BottomSheet.Builder(mFragmentActivity, R.style.BottomSheet_Dialog).grid().sheet(res).
                listener((dialog, which) -> {
        }).show();
        mBottomNavSheet.setCanceledOnSwipeDown(true);
        mBottomNavSheet.setCanceledOnTouchOutside(true);


        // The CCM menu is the default. It stays when the type is null or when TYPE_AWV conditions
        // fail.
        Menu menu = BottomSheetUtil.getCCMBottomSheetMenu(mBottomNavSheet);
        if (mBottomSheetType != null) {
            if (mBottomSheetType == BottomSheetType.TYPE_AWV) {
                // The AWV menu needs all three: a selected patient, a valid lastAWEncounterId, and
                // the AWV flow flag.
                if (AppData.getInstance().getSelectedPatient() != null && TextUtils.isValidValues(AppData.getInstance().getSelectedPatient().lastAWEncounterId) && DocToMeApplication.prefs.isAWVFlow()) {
                    // The show-all-CCM flag is set to false for the AWV and encounter preview
                    // menus and to true for the global menu; the CCM and null types leave it as it
                    // was.
                    AppData.getInstance().setShowAllCcm(false);
                    menu = BottomSheetUtil.getAWVBottomSheetMenu(mBottomNavSheet);
                }
            } else if (mBottomSheetType == BottomSheetType.TYPE_ENCOUNTER_PREVIEW) {
                AppData.getInstance().setShowAllCcm(false);
                menu = BottomSheetUtil.getEncounterBottomSheetMenu(mBottomNavSheet);
            } else if (mBottomSheetType == BottomSheetType.TYPE_GLOBAL_MENU) {
                AppData.getInstance().setShowAllCcm(true);
                menu = BottomSheetUtil.getGlobalComponentsBottomSheetMenu(mBottomNavSheet);
            } else {
                menu = BottomSheetUtil.getCCMBottomSheetMenu(mBottomNavSheet);
            }
        }


        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem mi = menu.getItem(i);

            // Each title is wrapped in a white span over its full length.
            String title = mi.getTitle().toString();
            SpannableString s = new SpannableString(title);
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            mi.setTitle(s);
            // The main listener is set first and may then be replaced. Encounter preview and
            // global types take priority, then the CCM listener applies when the third item is
            // CCM, the AWV flow is on, or the patient is inactive. Example: TYPE_CCM with third
            // item Enc, no AWV flow and an active patient keeps the main listener.
            mi.setOnMenuItemClickListener(MainBottomSheetClickListener);
            if (mBottomSheetType == BottomSheetType.TYPE_ENCOUNTER_PREVIEW) {
                mi.setOnMenuItemClickListener(encPreviewBottomSheetClickListener);
            } else if (mBottomSheetType == BottomSheetType.TYPE_GLOBAL_MENU) {
                mi.setOnMenuItemClickListener(globalBottomSheetClickListener);
            } else if (DocToMeApplication.prefs.getActionBarThirdItem().equalsIgnoreCase(ThirdTitle.TITLE_CCM)
                    || DocToMeApplication.prefs.isAWVFlow()
                    || !PatientUtil.getInstance().isPatientActive()) {
                mi.setOnMenuItemClickListener(ccmBottomSheetClickListener);
            }

        }
    }


    /**
     * All navigation goes through the activity's tag-based replace, so mFragmentActivity must be
     * set before any item is tapped.
     */
    private void pushScreen(Fragment fragment) {
        BaseActivity.replaceFragmentByTag(mFragmentActivity, fragment);

    }

    /**
     * Closes the left drawer when it is open and otherwise opens it. Opening is still refused when
     * the drawer is locked closed or no layout is set.
     */
    public void toggleMenu() {
        if (isLeftDrawerOpen()) {
            closeLeftDrawer();
        } else {
            openLeftDrawer();
        }
    }

    /**
     * Shows the back image with the given drawable and handler. It does nothing before setToolbar
     * or when the toolbar has no back image.
     */
    public void setNavigationIcon(int doneBack, View.OnClickListener listener) {
        if (getToolbar() != null) {
            ImageView backImageView = (ImageView) getToolbar().findViewById(R.id.actonBarTopBackImgV);
            if (backImageView != null) {
                backImageView.setVisibility(View.VISIBLE);
                backImageView.setImageResource(doneBack);
                backImageView.setOnClickListener(listener);
            }
        }
    }

    public void setNavigationIconVisibility(boolean show) {
        if (getToolbar() != null) {
            ImageView backImageView = (ImageView) getToolbar().findViewById(R.id.actonBarTopBackImgV);
            if (backImageView != null) {
                backImageView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * No null check here, so setToolbar must already have found the top layout.
     */
    public void setHeaderTitleVisibility(boolean show) {
        mTopActionBarLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Also unchecked, so the room selection layout must have been found by initAllViews.
     */
    public void setHeaderRoomVisibility(boolean show) {
        mRoomSelectionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The logo and the top title exclude each other: showing the logo hides the title, and hiding
     * the logo shows the title. The logo is rescaled on every call through a new ViewScaler built
     * from the activity.
     */
    public void setHeaderIconVisibility(boolean showLogo) {
        if (getToolbar() != null) {
            ImageView backImageView = (ImageView) getToolbar().findViewById(R.id.actionBarTopHeaderLogo);
            if (backImageView != null) {
                ViewScaler scaler = new ViewScaler(mFragmentActivity);
                scaler.scaleImage(R.drawable.header_logo, backImageView, (short) 1);
                backImageView.setVisibility(showLogo ? View.VISIBLE : View.GONE);
                mTopTitleTextView.setVisibility(showLogo ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * The placeholder follows the selected patient's gender. Female, in any letter case, gets the
     * female picture; any other value, or no selected patient, gets the male one. The view is made
     * visible before the download starts.
     */
    public void loadTopPhotoImage(String url) {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);
            Patient patient = AppData.getInstance().getSelectedPatient();
            if (patient != null) {
                String gender = TextUtils.getFormatText(patient.gender);
                int placeHolder = gender.equalsIgnoreCase("female") ? R.drawable.female_contact_picture_circle : R.drawable.male_contact_picture_circle;
                BaseService.downloadRoundImgGlide(url, mActionBarTopPhotoImageView, placeHolder);
            } else {
                BaseService.downloadRoundImgGlide(url, mActionBarTopPhotoImageView, R.drawable.male_contact_picture_circle);
            }

        }
    }

    /**
     * With a selected patient, this loads the patient photo with the gender placeholder. With
     * none, it loads the URL as a provider photo and uses the given drawable.
     */
    public void loadTopPhotoImageWithDefault(String url, Drawable defaultImg) {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);
            Patient patient = AppData.getInstance().getSelectedPatient();
            if (patient != null) {
                String gender = TextUtils.getFormatText(patient.gender);
                int placeHolder = gender.equalsIgnoreCase("female") ? R.drawable.female_contact_picture_circle : R.drawable.male_contact_picture_circle;
                BaseService.downloadImageWithGlide(url, mActionBarTopPhotoImageView, placeHolder, true);
            } else {
                downloadImageForProvider(url, mActionBarTopPhotoImageView, defaultImg);
            }

        }

    }

    /**
     * The URL is passed through getTimeZoneOffSet and gets chat_roster=1 appended. defaultImg is
     * used as placeholder, error image and fallback; the image is cropped to a circle, and Glide
     * caches both the source and the result on disk. Any exception is only logged.
     */
    private void downloadImageForProvider(String url, ImageView roundedImg, Drawable defaultImg) {
        try {
            url = BaseService.getTimeZoneOffSet(url) + "&chat_roster=1";

            RequestOptions options = new RequestOptions().error(defaultImg)
                    .fallback(defaultImg).placeholder(defaultImg).circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(roundedImg.getContext()).load(url).apply(options).into(roundedImg);

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /*Load group or team member chat drawable in action bar top image view*/
    public void loadTopTextDrawable(boolean isGroup) {
        // Chooses the group chat drawable or the team member drawable from the flag and shows it
        // at once, without any download.
        if (mActionBarTopPhotoImageView != null) {
            int drId = isGroup ? R.drawable.chat_group_top : R.drawable.ic_team_member_chat_icon;

            mActionBarTopPhotoImageView.setImageResource(drId);
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the background so a background set by the int and Drawable variant does not show
     * behind the new image.
     */
    public void loadTopTextDrawable(Drawable drId) {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setImageDrawable(drId);
            mActionBarTopPhotoImageView.setBackground(null);
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);

        }

    }

    public void loadTopTextDrawable(int drId, Drawable bgId) {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setImageResource(drId);
            mActionBarTopPhotoImageView.setBackground(bgId);
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Stored statically. The drawer methods below do nothing while it is null.
     */
    public void setDrawerLayout(DrawerLayout layout) {
        mDrawerLayout = layout;
    }

    private DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Returns without opening when no drawer layout is set or the left drawer is locked closed, so
     * lockLeftDrawer also blocks this method.
     */
    public void openLeftDrawer() {
        if (getDrawerLayout() == null)
            return;
        if (getDrawerLayout().getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return;
        getDrawerLayout().openDrawer(Gravity.LEFT);
    }

    public boolean isLeftDrawerOpen() {
        return getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Closes only when the drawer is open, which also covers a missing layout.
     */
    public void closeLeftDrawer() {
        if (isLeftDrawerOpen())
            getDrawerLayout().closeDrawer(Gravity.LEFT);
    }

    /**
     * Same rules as openLeftDrawer, applied to the right drawer.
     */
    public void openRightDrawer() {
        if (getDrawerLayout() == null)
            return;
        if (getDrawerLayout().getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return;
        getDrawerLayout().openDrawer(Gravity.RIGHT);
    }

    public boolean isRightDrawerOpen() {
        return getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.RIGHT);
    }

    public void closeRightDrawer() {
        if (isRightDrawerOpen())
            getDrawerLayout().closeDrawer(Gravity.RIGHT);
    }

    /**
     * Only stored for callers to read back through getStatusBarHeight; nothing else here uses it.
     */
    public void setStatusBarHeight(int height) {
        mStatusBarHeight = height;
    }

    /**
     * Starts an upward slide by the toolbar's own height with an accelerating curve and sets the
     * toolbar GONE. Exceptions are logged, not thrown.
     */
    public void hideToolbar() {
        try {
            if (getToolbar() != null) {
                getToolbar().animate().translationY(-getToolbar().getHeight()).setInterpolator(new AccelerateInterpolator(2.0f));
                getToolbar().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Slides the toolbar back to its resting position with a decelerating curve and makes it
     * visible.
     */
    public void showToolbar() {
        try {
            if (getToolbar() != null) {
                getToolbar().animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
                getToolbar().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void lockRightDrawer() {
        if (getDrawerLayout() != null)
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    public void unLockRightDrawer() {
        if (getDrawerLayout() != null)
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
    }

    public void lockLeftDrawer() {
        if (getDrawerLayout() != null)
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
    }

    public void unLockLeftDrawer() {
        if (getDrawerLayout() != null)
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
    }

    /**
     * Locks both sides closed, after which openLeftDrawer and openRightDrawer refuse to open them.
     */
    public void lockDrawers() {
        lockLeftDrawer();
        lockRightDrawer();
    }

    public void unLockDrawers() {
        unLockLeftDrawer();
        unLockRightDrawer();
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }


    /**
     * Stores the type that showBottomSheet reads when a button is tapped, then shows both menu
     * buttons. The global button is used without a check, so it must exist whenever the inner
     * button does.
     */
    public void showTopMenuButton(BottomSheetType menuType) {
        if (mActionBarMenuImageButton != null) {
            mBottomSheetType = menuType;
            mActionBarMenuImageButton.setVisibility(View.VISIBLE);
            mActionBarGlobalMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a null type, showBottomSheet falls back to the CCM menu if a button is still tapped.
     */
    public void hideTopMenuButton() {
        if (mActionBarMenuImageButton != null) {
            mBottomSheetType = null;
            mActionBarMenuImageButton.setVisibility(View.GONE);
            mActionBarGlobalMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     * A later call replaces the activity used for the sheet, toasts, preferences and navigation.
     */
    public void setNavActivity(FragmentActivity activity) {
        mFragmentActivity = activity;
    }

    /*Clear radiology data and open the radiology pager*/
    private void invokeRadiology(String direction) {
        CCMRadiologyModel.getInstance().onClearData();
        RadiologyFilterModel.getInstance().onClearData();
        RadiologyFilterModel.getInstance().onClearDataResult();
        pushScreen(RadiologyPagerFragment.newInstance(false, null, direction));

    }

    /**
     * Shows the bot picture in the top photo slot without a download.
     */
    public void loadTopBotImage() {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);
            mActionBarTopPhotoImageView.setImageResource(R.drawable.bot_dp);
        }
    }

    /**
     * Shows the male contact picture as a fixed image without a download.
     */
    public void loadTopSingleDrawable() {
        if (mActionBarTopPhotoImageView != null) {
            mActionBarTopPhotoImageView.setImageResource(R.drawable.male_contact_picture_circle);
            mActionBarTopPhotoImageView.setVisibility(View.VISIBLE);
        }
    }
}
