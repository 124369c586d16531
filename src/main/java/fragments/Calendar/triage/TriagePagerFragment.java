/*
 * Shows one day's triage data in a ViewPager with one tab per appointment status plus an optional
 * Rooms tab, and lets the user filter it by provider, location, visit type, room and date. Filter
 * choices live in this fragment's lists. saveDataIntoModel hands those lists to the
 * TriageDataModel singleton, and performTriageService then reads every filter from that singleton,
 * so the save must come first. triageCallBack stores the response, rebuilds the tab list and, once
 * per "0" first-time flag, fills the filter lists from the response meta. The chosen date is
 * shared through the static TriageUtil.sTriageDate and the mDateCalendar field.
 */
package fragments.Calendar.triage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;
import fragments.Calendar.triage.models.TriageDataModel;
import fragments.Calendar.triage.services.TriageService;
import fragments.PatientSelection.PatientSelectionNewFragment;
import fragments.PatientSelection.models.PatientSelectionModel;
import fragments.encounter.models.EncType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import models.Provider;

import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppParam;
import util.utilities.Constants;
import util.utilities.DataUtil;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.LocalBroadcastUtil;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

public class TriagePagerFragment extends BaseFragment{
    /**
     * Bundle key that newInstance writes the date under and onCreate reads back into mPassingDate.
     */
    private static final String DATE_KEY = "dateKey";
    public final String FILTER = "1";
    private AQuery mAQuery;
    /**
     * Fields of the search dialog. They are reassigned on each showTriageDialog call and nulled in
     * onDestroyView, so the setAssign*ToText helpers work only while a dialog has been built.
     */
    private EditText mAssignLocationToET, mAssignProviderToET, mAssignRoomsNameToET, mAssignVisitTypeToET, mSelectedDateET;
    private FragmentStatePagerAdapter mPagerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mDateTime;
    private String mPassingDate;
    private TriageService mTriageService;
    private ViewPager mTriageViewPager;
    /**
     * Current filter selections. saveDataIntoModel gives these same list objects to
     * TriageDataModel rather than copies, so later changes to them are seen through the model too.
     */
    private final ArrayList<Provider> mProviders = new ArrayList<>();
    /**
     * Full provider list. The provider search dialog picks from it, and populatedDefaultData maps
     * provider ids onto it.
     */
    private final ArrayList<Provider> mAllProviders = new ArrayList<>();
    private final ArrayList<EncType> mAllVisitType = new ArrayList<>();
    private final ArrayList<TriageDataModel.TriageRoomsList> mAllRoomsArray = new ArrayList<>();
    private final ArrayList<Facility> mLocations = new ArrayList<>();
    /**
     * One calendar that all date navigation mutates. getRequiredDate formats whatever it holds at
     * that moment, so it must be updated before formatting.
     */
    private final Calendar mDateCalendar = Calendar.getInstance();
    /**
     * Date that the next and previous buttons step from. It is set in onViewCreated and nulled in
     * onDestroyView.
     */
    private Date mCurrentDate;
    /**
     * Room picked in the hidden room spinner, used again as its preselection; stays empty until an
     * item is chosen.
     */
    private String roomNumber = "";

    /**
     * Tab descriptions for the pager. checkACLForAddingFragments replaces this list on every
     * build.
     */
    private ArrayList<PagerObjectModel> pagerData;

    /**
     * The given date becomes the initial triage date in onViewCreated when isTextValid accepts it,
     * and it takes priority over the stored static date.
     */
    public static TriagePagerFragment newInstance(String date) {
        TriagePagerFragment fragment = new TriagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DATE_KEY, date);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works only while this fragment is on top. For each of the three registered actions it saves
     * the filters and refetches; only "Update_Triage_pager_action" asks for a progress indicator.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            if (!isFragOnTop(TriagePagerFragment.class.getName()))
                return;

            if (AppParam.isIntentActExist(intent, "triage_push"))
            {
                saveDataIntoModel();
                performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, false);
            }

            if (AppParam.isIntentActExist(intent, "Update_Triage_pager_action"))
            {
                Logger.log("saveDataIntoModel 3");
                saveDataIntoModel();
                performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);
            }
            if (AppParam.isIntentActExist(intent, "Update_Triage_pager_action_notify"))
            {
                Logger.log("saveDataIntoModel 3");
                saveDataIntoModel();
                performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, false);
            }
        }
    };


    /**
     * Opens the shared date picker, which writes into mDateTime. Once a date is set, the text is
     * parsed back into mDateCalendar, and the reformatted date is stored in both the static and
     * the model before refetching.
     */
    private final View.OnClickListener mDateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View aV) {

            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mDateTime, false, false);
            // The listener is kept by the DateTimePickerUtil singleton, which is why onDestroyView
            // resets it to null.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                mCurrentDate = getDateFromText("" + mDateTime.getText());
                TriageUtil.sTriageDate = getRequiredDate();
                TriageDataModel.getInstance().date = getRequiredDate();
                performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);
            });
        }
    };

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Created here so the service exists before onViewCreated makes the first request.
        mTriageService = new TriageService(getAct());
        if (isValidArgs())
            mPassingDate = getArgStr(DATE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {

        return aInflater.inflate(R.layout.fragment_trigae_viewpager, aContainer, false);
    }

    @Override
    public void onViewCreated(final View aView, Bundle aSavedInstanceState) {

        super.onViewCreated(aView, aSavedInstanceState);

        AppointmentUtil.getInstance().getAppointmentOptions(getAct(), false, null);

        mAQuery = new AQuery(getAct(), aView);

        setHasOptionsMenu(true);

        // Must run before mDateTime is used below, because it assigns mDateTime.
        initUiComponents();

        // Builds tabs from whatever TriageDataModel already holds, so earlier data shows before
        // the new response arrives.
        checkACLForAddingFragments();

        //Getting viewpager instance and set adapter

        mTriageViewPager = aView.findViewById(R.id.triageViewPager);

        // setViewPagerData does nothing if the pager is null, so the pager has to be found first.
        setViewPagerData(aView);

        populateAllProviders();

        // Starts with today; the branches below replace this when a date was passed in or stored
        // earlier.
        mDateTime.setText(DateTimeUtil.getCurrentDate(true));

        // check date time
        if (mCurrentDate != null)
            mDateCalendar.setTime(mCurrentDate);

        // mCurrentDate is null on a new view (onDestroyView nulls it), so it then takes the
        // calendar's current value, and the next and previous buttons step from that.
        mCurrentDate = mDateCalendar.getTime();

        // A passed date is written to the static so later screens and the filter dialog see it. A
        // stored static date is shown through a different formatter, getDisplayDateF.
        if (isTextValid(mPassingDate)) {
            TriageUtil.sTriageDate = mPassingDate;
            mDateTime.setText(DateTimeUtil.getDisplayDate(mPassingDate));
        } else if (isTextValid(TriageUtil.sTriageDate)) {
            mDateTime.setText(DateTimeUtil.getDisplayDateF(TriageUtil.sTriageDate));
        }

        Logger.log("saveDataIntoModel 1");
        // Filters must be in the model before the request, since performTriageService reads them
        // only from there.
        saveDataIntoModel();

        // While the model's first-time flag is "0", the callback fills the filter lists from the
        // response defaults.
        performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);

        // Pull-to-refresh fetches without a progress dialog, because the swipe indicator already
        // shows activity; triageCallBack ends the spinner.
        RefreshLayoutUtil.setOnRefreshListener(mAQuery, mSwipeRefreshLayout, () -> {

            Logger.log("saveDataIntoModel 2");
            saveDataIntoModel();

            performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, false);
        });
    }

    /**
     * Builds the filter dialog. The Location, Provider, Visit Type and Rooms fields open
     * sub-dialogs whose callbacks change the fragment lists right away, so Cancel does not undo
     * those changes. Only Done saves the filters and refetches, with the dialog's date.
     */
    public void showTriageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
        View view = getAct().getLayoutInflater().inflate(R.layout.fragment_triage_search, null);

        builder.setView(view);
        final Dialog dialog = builder.create();

        AQuery query = new AQuery(getAct(), view);
        showView(query, R.id.llBottomButtons);

        View.OnClickListener onLocationClick = aV -> {
            shownLocationDialog();
        };

        // The click handler is attached to the container id and to the field itself, so a tap on
        // either opens the location search.
        query.id(R.id.etAssignLocationTo).clicked(onLocationClick);

        mAssignLocationToET = Util.getDisableFloatingCommentInputNoFocus(query, "Location", R.id.etAssignLocationToTriage, false, false, null);
        mAssignLocationToET.setOnClickListener(onLocationClick);

        View.OnClickListener onProviderClick = aV -> {
            shownProviderDialog();
        };

        View.OnClickListener onVisitTypeClick = aV -> {
            shownVisitDialog();
        };

        View.OnClickListener onRoomsNamesClick = aV -> {
            shownRoomsDialog();
        };

        query.id(R.id.etProviderAssignToTriage).clicked(onProviderClick);

        mAssignProviderToET = Util.getDisableFloatingCommentInputNoFocus(query, "Provider", R.id.etProviderAssignToTriage, false, false, null);
        mAssignProviderToET.setOnClickListener(onProviderClick);

        mAssignVisitTypeToET = Util.getDisableFloatingCommentInputNoFocus(query, "Visit Type", R.id.sp_visit_type_triage, false, false, null);
        mAssignVisitTypeToET.setOnClickListener(onVisitTypeClick);

        mSelectedDateET = Util.getDisableFloatingCommentInputNoFocus(query, "Date", R.id.etDateTriage, false, false, null);

        // TriageUtil.sTriageDate must be non-null here. An empty value falls back to today.
        if (TriageUtil.sTriageDate.isEmpty()) {
            mSelectedDateET.setText(DateTimeUtil.getCurrentDate(true));
        } else {
            // Input and output patterns are both MM/dd/yyyy, so this reformats the stored date in
            // the same shape.
            mSelectedDateET.setText(DateTimeUtil.customDateFormat("MM/dd/yyyy", "MM/dd/yyyy", TriageUtil.sTriageDate));
        }

        // This picker writes only into the dialog field. The value is read through getInputDate
        // when Done is pressed.
        mSelectedDateET.setOnClickListener(aV -> DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), mSelectedDateET, false, false));

        // Tapping "All Location" empties the location selection and passes the box's checked state
        // to setEnOrDisField for the location field.
        CheckBox checkBox = query.id(R.id.allLocationCheckBoxTriage).text("All Location").visible().getCheckBox();

        checkBox.setOnClickListener(aV -> {
            mLocations.clear();
            Util.setEnOrDisField(mAssignLocationToET, checkBox.isChecked());
        });

        Logger.log(mLocations.size());
        // With no location selected, the box starts checked, which matches the empty selection.
        if (mLocations.size() == 0) {
            Logger.log("checkLocation " + mLocations.size());
            checkBox.setChecked(true);
            Util.setEnOrDisField(mAssignLocationToET, checkBox.isChecked());
        }


        CheckBox checkBoxProvider = query.id(R.id.allProviderCheckBoxTriage).text("All Provider").visible().getCheckBox();

        // Same pattern as the location box: clears the provider selection and passes the checked
        // state to setEnOrDisField.
        checkBoxProvider.setOnClickListener(aV -> {
            mProviders.clear();
            Util.setEnOrDisField(mAssignProviderToET, checkBoxProvider.isChecked());
        });

        if (mProviders.size() == 0) {
            Logger.log("checkProvider " + mLocations.size());
            checkBoxProvider.setChecked(true);
            Util.setEnOrDisField(mAssignProviderToET, checkBoxProvider.isChecked());
        }

        mAssignRoomsNameToET = Util.getDisableFloatingCommentInputNoFocus(query, "Rooms", R.id.etRoomsAssignToTriage, false, false, null);
        mAssignRoomsNameToET.setOnClickListener(onRoomsNamesClick);

        // The spinner is created and hidden. Rooms are really chosen through mAssignRoomsNameToET,
        // but a spinner selection still updates roomNumber.
        MaterialSpinner mSpinner = SpinnerUtil.getCustomSpinnerForDialog(getAct(), view, "Select Room", R.id.sp_rooms_triage, false, null);
        mSpinner.setVisibility(View.GONE);

        // The adapter is filled only when the model holds a valid room list; otherwise the spinner
        // stays empty.
        if (TriageDataModel.getInstance().isValidRoomList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mSpinner, SpinnerUtil.getSpinnerData(TriageDataModel.getInstance().response.data.triageRoomList),
                    aSelectedItem -> roomNumber = aSelectedItem.toString());
        }
        SpinnerUtil.setSpinnerDefaultData(mSpinner, roomNumber);

        //Reset button clears the filter selections

        query.id(R.id.btn_reply_fax).text("Reset").clicked(ev -> {
            // Argument order matters: the provider box is first and the location box second,
            // matching the fields each controls. Only the lists and the checkboxes change; nothing
            // is fetched until Done. Because the model holds these same lists, its filters empty
            // as well.
            resetDataIntoModel(checkBoxProvider, checkBox);
        });

        query.id(R.id.btn_forward_fax).text("Done").clicked(ev -> {

            // Done copies the dialog's date into the shared static, then saves and refetches with
            // a progress indicator.
            TriageUtil.sTriageDate = getInputDate();

            Logger.log("saveDataIntoModel 4");
            saveDataIntoModel();

            performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);
            dialog.dismiss();
        });

        query.id(R.id.btn_link_patient).text(DialogUtil.CANCEL).clicked(ev -> dialog.dismiss());

        // The dialog is shown before the four fields are filled from the current selections.
        DialogUtil.show(dialog, getActivity());

        setAssignLocationToText();
        setAssignProviderToText();
        setAssignVisitTypeToText();
        setAssignRoomToText();
    }

    /**
     * Builds the field text from the "name" values of the selected locations; the three setters
     * below do the same with their own key.
     */
    private void setAssignLocationToText() {
        mAssignLocationToET.setText(ListUtil.getListByKeySeparator(mLocations, "name"));
    }

    private void setAssignProviderToText() {
        mAssignProviderToET.setText(ListUtil.getListByKeySeparator(mProviders, "name"));
    }

    private void setAssignVisitTypeToText() {
        mAssignVisitTypeToET.setText(ListUtil.getListByKeySeparator(mAllVisitType, "type"));
    }

    private void setAssignRoomToText() {
        mAssignRoomsNameToET.setText(ListUtil.getListByKeySeparator(mAllRoomsArray, "title"));
    }

    private void DefaultProviderLocation()
    {

    }

    /**
     * Cleared first so repeated calls do not add duplicates to the full provider list.
     */
    private void populateAllProviders() {
        mAllProviders.clear();
        ProviderUtil.getAllProvider(mAllProviders);
    }

    /**
     * Reads the date typed or picked in the filter dialog, with the inherited NONE constant
     * appended.
     */
    String getInputDate() {
        return mSelectedDateET.getText() + NONE;
    }

    /**
     * After 200 ms on the UI handler, replaces the pager adapter with a new one built from
     * pagerData and sets up the tab strip. It does nothing when the tab list is empty or the pager
     * is missing. The delayed task checks again that the fragment is on top, because the view may
     * have changed in between.
     */
    private void setViewPagerData(View aView) {

        if (ListUtil.isValidList(pagerData) && mTriageViewPager != null) {
            mUiHandler.postDelayed(() -> {

                if (!isFragOnTop(TriagePagerFragment.class.getName()))
                    return;

                // A new adapter opens on page 0, so the current page is saved first and restored
                // below. For example, a user on the third tab (position 2) stays on it after a
                // refresh, while position 0 needs no restore.
                int current_pos = mTriageViewPager.getCurrentItem();
                mPagerAdapter = null;
                mTriageViewPager.setAdapter(null);

                mPagerAdapter = PagerTabUtil.getInstance().getFragmentStatePager(getChildFragmentManager(), pagerData);
                mTriageViewPager.setAdapter(null);
                mTriageViewPager.setAdapter(mPagerAdapter);
                mPagerAdapter.notifyDataSetChanged();
                PagerTabUtil.getInstance().setPagerTabStrip(getAct(), aView, mTriageViewPager);

                if (current_pos > 0) {
                    mTriageViewPager.setCurrentItem(current_pos, true);
                    mPagerAdapter.notifyDataSetChanged();
                }

            }, 200);
        }
    }

    private void shownProviderDialog() {

        // The search gets the full provider list plus getCloneData of the current picks. The
        // callback replaces the whole selection with the returned list.
        ProviderUtil.loadProviderSearchFragment(this, mAllProviders, getCloneData(mProviders),
                false, true,
                aSelectedItem -> {
                    Logger.log("On Provider selected ::" + aSelectedItem.toString());
                    mProviders.clear();
                    mProviders.addAll((ArrayList<Provider>) aSelectedItem);
                    setAssignProviderToText();
                });
    }


    private void shownVisitDialog() {

        // Choices come from AppointSettingModel's visit types, so those appointment settings must
        // be loaded before this runs.
        SearchUtil.getInstance().loadBothSearchDialog(this, AppointSettingModel.getInstance().response.data.visitTypes,
                "Visit Type", " Visit Types",
                getCloneDataVisitType(mAllVisitType), false, true,
                true, aSelectedItem -> {
                    Logger.log("On Visit Type ::" + aSelectedItem.toString());
                    mAllVisitType.clear();
                    mAllVisitType.addAll((ArrayList<EncType>) aSelectedItem);
                    Logger.log("visits =" + mAllVisitType);
                    setAssignVisitTypeToText();
                });
    }


    private void shownRoomsDialog() {

        // The rooms search opens only when the model holds a valid room list; otherwise tapping
        // the field does nothing.
        if (ListUtil.isValidList(TriageDataModel.getInstance().response.data.triageRoomList)) {
            SearchUtil.getInstance().loadBothSearchDialog(this, TriageDataModel.getInstance().response.data.triageRoomList,
                    "Rooms", "All Rooms",

                    getCloneDataRoomsName(mAllRoomsArray),
                    false,
                    true,
                    true, aSelectedItem -> {
                        Logger.log("On Room Name ::" + aSelectedItem.toString());
                        mAllRoomsArray.clear();
                        mAllRoomsArray.addAll((ArrayList<TriageDataModel.TriageRoomsList>) aSelectedItem);
                        setAssignRoomToText();
                    });
        }
    }

    private void shownLocationDialog() {

        // Choices come from AppointSettingModel's facility list. As with providers, the callback
        // replaces the whole selection.
        LocationUtil.loadLocationSearchDialog(this, AppointSettingModel.getInstance().response.data.facility,
                getLocCloneData(mLocations), false, true,
                aSelectedItem -> {
                    Logger.log("On location selected ::" + aSelectedItem.toString());
                    mLocations.clear();
                    mLocations.addAll((ArrayList<Facility>) aSelectedItem);
                    setAssignLocationToText();
                });
    }


    private ArrayList<?> getCloneData(ArrayList<Provider> aProviders) {
        return ProviderUtil.getClonedData(aProviders);
    }

    private ArrayList<?> getCloneDataVisitType(ArrayList<EncType> aVisitTypes) {
        return TriageDataModel.getClonedData(aVisitTypes);
    }

    private ArrayList<?> getCloneDataRoomsName(ArrayList<TriageDataModel.TriageRoomsList> aRoomsNames) {
        return TriageDataModel.getClonedRoomData(aRoomsNames);
    }

    private ArrayList<?> getLocCloneData(ArrayList<Facility> aLocations) {
        return LocationUtil.getClonedData(aLocations);
    }

    private void initUiComponents() {

        mSwipeRefreshLayout = RefreshLayoutUtil.getSwipeRefreshLayout(mAQuery, R.id.triageSwipeView);

        mDateTime = mAQuery.id(R.id.triageDateTV).getTextView();
        mDateTime.setOnClickListener(mDateClickListener);

        // Next and previous move mCurrentDate by one day through the calendar. Each shows the
        // date, stores it in the static and the model, saves the filters and refetches with
        // progress.
        mAQuery.id(R.id.nextImageView).clicked(aV -> {
            mCurrentDate = getDateFromCalendar(1);
            mDateTime.setText(getRequiredDate());
            TriageUtil.sTriageDate = getRequiredDate();
            Logger.log("saveDataIntoModel 5");
            saveDataIntoModel();
            TriageDataModel.getInstance().date = getRequiredDate();
            performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);

        });
        mAQuery.id(R.id.prevImageView).clicked(aV -> {
            mCurrentDate = getDateFromCalendar(-1);
            mDateTime.setText(getRequiredDate());
            TriageUtil.sTriageDate = getRequiredDate();
            Logger.log("saveDataIntoModel 6");
            saveDataIntoModel();
            TriageDataModel.getInstance().date = getRequiredDate();
            performTriageService(TriageDataModel.getInstance().mFirstTimeFilter, true);

        });
    }

    private String getRequiredDate() {
        // Calendar.MONTH is zero-based, hence the +1. For example, MONTH 2 and DATE 5 give the
        // month and day parts from getNumberFormat(3) and getNumberFormat(5), then the four-digit
        // year.
        return (Util.getNumberFormat(mDateCalendar.get(Calendar.MONTH) + 1) + "/" +
                Util.getNumberFormat(mDateCalendar.get(Calendar.DATE)) + "/" + mDateCalendar.get(Calendar.YEAR));
    }

    /**
     * The argument is a day offset, not a day of the year. The calendar is first reset to
     * mCurrentDate, which must be non-null. Calendar.add carries over month and year edges, so +1
     * on the last day of a year gives the first day of the next.
     */
    private Date getDateFromCalendar(int aDay_of_year) {

        mDateCalendar.setTime(mCurrentDate);
        mDateCalendar.add(Calendar.DAY_OF_YEAR, aDay_of_year);
        return mDateCalendar.getTime();
    }

    /**
     * Expects month/day/year separated by slashes; with fewer than three parts, indexing throws
     * ArrayIndexOutOfBoundsException. For example, "03/05/yyyy" sets MONTH 2 and DATE 5. Fields
     * are set one at a time on the lenient default calendar, which resolves them at getTime, and
     * the time of day is left unchanged.
     */
    private Date getDateFromText(String aDate) {

        String parts[] = aDate.split("/");
        mDateCalendar.set(Calendar.MONTH, TextUtils.getIntegerValue(parts[0]) - 1);
        mDateCalendar.set(Calendar.DATE, TextUtils.getIntegerValue(parts[1]));
        mDateCalendar.set(Calendar.YEAR, TextUtils.getIntegerValue(parts[2]));
        return mDateCalendar.getTime();
    }

    public void performTriageService(String aFilter, boolean aIsProgress) {

        if (!isFragOnTop(TriagePagerFragment.class.getName()))
            return;

        // Every filter comes from the TriageDataModel singleton, not from this fragment's fields.
        // The reply goes to the method named by the string "triageCallBack", so that name and this
        // string must stay in step.
        mTriageService.getTriageDataTest(TriageDataModel.getInstance().getProviders(), TriageDataModel.getInstance().getLocations(),
                TriageDataModel.getInstance().getVisitType(), TriageDataModel.getInstance().getDate(), TriageDataModel.getInstance().getRoomName(), aFilter, new CallBack(this, "triageCallBack"), aIsProgress);
    }

    public void triageCallBack(Object aO, Object aO1) {

        // The second argument is expected to be a TriageDataModel; anything else throws
        // ClassCastException here.
        TriageDataModel aTriageModel = (TriageDataModel) aO1;

        TriageDataModel.getInstance().setList(aTriageModel);

        // The tab list is rebuilt from the new statuses before the delayed adapter swap in
        // setViewPagerData reads it.
        checkACLForAddingFragments();

        setViewPagerData(getView());

        // Checked before the flag is set to "1" below, so the default filters fill only once per
        // "0" flag.
        if (isEqualStr(TriageDataModel.getInstance().mFirstTimeFilter, "0")) {
            populatedDefaultData();
        }

        RefreshLayoutUtil.onRefreshFinish(mSwipeRefreshLayout);

        TriageDataModel.getInstance().mFirstTimeFilter = "1";
    }


    private void notifyAdapter() {

        // Posted to the UI handler, and checked for null because checkACLForAddingFragments can
        // call this before any adapter exists.
        mUiHandler.post(() -> {

            if (mPagerAdapter != null)
                mPagerAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Assigns references, not copies, so TriageDataModel keeps seeing later changes to these lists
     * until the next save.
     */
    private void saveDataIntoModel() {

        TriageDataModel.getInstance().mSearchedProvider = mProviders;
        TriageDataModel.getInstance().facility = mLocations;
        TriageDataModel.getInstance().roomList = mAllRoomsArray;
        TriageDataModel.getInstance().mVisitTypeArray = mAllVisitType;
    }

    private void resetDataIntoModel(CheckBox checkBox, CheckBox checkBox1) {

        mAllRoomsArray.clear();
        setAssignRoomToText();

        mProviders.clear();
        checkBox.setChecked(false);
        Util.setEnOrDisField(mAssignProviderToET, checkBox.isChecked());

        mLocations.clear();
        checkBox1.setChecked(false);
        Util.setEnOrDisField(mAssignLocationToET, checkBox1.isChecked());

        mAllVisitType.clear();
        setAssignVisitTypeToText();
    }

    /**
     * Turns the comma-separated defaults in the response meta into objects: providers by "id" in
     * mAllProviders, locations by "id" in the facility list, visit types by "slug", and rooms by
     * "title". Unmatched ids are dropped; for example, "3,7" with only id 3 known yields one
     * provider. If meta is null it returns before clearing anything.
     */
    private void populatedDefaultData() {

        if (TriageDataModel.getInstance().response.meta == null)
            return;

        // get Provider
        mProviders.clear();

        if (TextUtils.isValidValues(TriageDataModel.getInstance().response.meta.userIds)) {
            String providersIds[] = TriageDataModel.getInstance().response.meta.userIds.split(Constants.COMMA);
            if (providersIds.length > 0) {
                for (String providersId : providersIds) {
                    Provider provider = (Provider) DataUtil.getObjByKV(mAllProviders, "id", providersId);
                    if (provider != null)
                        mProviders.add(provider);
                }
            }
        }

        // Get Locations

        mLocations.clear();
        if (TextUtils.isValidValues(TriageDataModel.getInstance().response.meta.locationIds)) {

            String locationIds[] = TriageDataModel.getInstance().response.meta.locationIds.split(Constants.COMMA);
            if (locationIds.length > 0) {
                for (String locationId : locationIds) {
                    // Locations are looked up in AppointSettingModel, not in TriageDataModel, so
                    // those settings must already be loaded.
                    Facility facility = (Facility) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.facility, "id", locationId);
                    if (facility != null)
                        mLocations.add(facility);
                }
            }
        }

        // get Visit Type

        mAllVisitType.clear();
        if (TextUtils.isValidValues(TriageDataModel.getInstance().response.meta.encounterType)) {

            String visitType[] = TriageDataModel.getInstance().response.meta.encounterType.split(Constants.COMMA);

            if (visitType.length > 0) {
                for (String type : visitType) {
                    EncType encType = (EncType) DataUtil.getObjByKV(AppointSettingModel.getInstance().response.data.visitTypes, "slug", type);
                    if (encType != null)
                        mAllVisitType.add(encType);
                }
            }
        }


        // get Rooms Name

        mAllRoomsArray.clear();

        if (TextUtils.isValidValues(TriageDataModel.getInstance().response.meta.examRooms)) {

            String examRoom[] = TriageDataModel.getInstance().response.meta.examRooms.split(Constants.COMMA);

            if (examRoom.length > 0) {

                for (String id : examRoom) {
                    TriageDataModel.TriageRoomsList triageRoomList = (TriageDataModel.TriageRoomsList) DataUtil.getObjByKV(TriageDataModel.getInstance().response.data.triageRoomList, "title", id);

                    if (triageRoomList != null) {
                        mAllRoomsArray.add(triageRoomList);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Registers the receiver for the three actions it handles; onDestroyView unregisters it.
        setActionBarTitle("Triage", null, true);

        LocalBroadcastUtil.getInstance().registerLocalReceiver(getAct(), mUpdateReceiver, "triage_push", "Update_Triage_pager_action", "Update_Triage_pager_action_notify");
    }

    /**
     * Adds a count suffix only for positive values: 3 gives " (3)", and 0 gives NONE.
     */
    private String getCount(int aI) {

        if (aI > 0)
            return " (" + aI + ")";

        return NONE;
    }

    /**
     * Builds one tab per status, titled with the status title and a count when it has entries,
     * plus a "Rooms" tab when the room list is valid. The old list is cleared and a notify is
     * posted before the new list is made.
     */
    private void checkACLForAddingFragments() {

        if (pagerData != null) {
            pagerData.clear();
            pagerData = null;
            notifyAdapter();
        }

        pagerData = new ArrayList<>();

        String msg = "";

        if (TriageDataModel.getInstance().isValidStatues()) {
            for (TriageDataModel.AppointStatus obj : TriageDataModel.getInstance().response.data.statuses) {

                if (ListUtil.isValidList(obj.data)) {
                    // For example, a status with four entries is titled with " (4)" appended, and
                    // an empty one shows just its title.
                    msg = obj.title + getCount(obj.data.size());
                } else
                    msg = obj.title;

                pagerData.add(getPagerItem(msg, false, 0));
            }
        }

        if (TriageDataModel.getInstance().isValidRoomsList()) {
            pagerData.add(getPagerItem("Rooms", true, 0));
        }

        if (mPagerAdapter != null)
            mPagerAdapter.notifyDataSetChanged();
    }

    private PagerObjectModel getPagerItem(String aName, boolean isRoomsFrag, int aId) {

        PagerObjectModel obj = new PagerObjectModel();
        obj.name = aName;
        obj.position = aId;
        // Each build makes new TriageFragment instances, named by the tab title and flagged for
        // the Rooms tab.
        obj.fragment = TriageFragment.getInstance(obj.name, isRoomsFrag);

        return obj;
    }

    @Override
    public void onDestroyView() {

        // Cleanup is wrapped in a try block, so an exception stops the rest of the cleanup but
        // super.onDestroyView still runs.
        try {

            mTriageViewPager = clearViewPager(mTriageViewPager);

            pagerData.clear();
            pagerData = null;

            mPagerAdapter = null;
            // Drops the picker listener registered in mDateClickListener, so the shared picker no
            // longer points at this fragment.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(null);

            LocalBroadcastUtil.getInstance().unregisterReceiver(getAct(), mUpdateReceiver);

            mSwipeRefreshLayout = RefreshLayoutUtil.clearSwipe(mSwipeRefreshLayout);

            mAQuery = null;

            mAssignProviderToET = null;
            mAssignLocationToET = null;
            mSelectedDateET = null;
            mAssignVisitTypeToET = null;
            mAssignRoomsNameToET = null;
            mProviders.clear();
            mLocations.clear();
            mAllProviders.clear();
            mAllRoomsArray.clear();
            mAllVisitType.clear();

            mDateTime = null;

            mCurrentDate = null;

        } catch (Exception aE) {
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu aMenu, MenuInflater aInflater) {
        // Cleared first so only the triage menu items show, not items added by other fragments.
        aMenu.clear();
        aInflater.inflate(R.menu.triage_walk_in_menu, aMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        if (aItem.getItemId() == R.id.action_add_walk_in) {
            invokeAddAppointment();
        } else if (aItem.getItemId() == R.id.action_search) {

            showTriageDialog();
        }

        return super.onOptionsItemSelected(aItem);
    }

    private void invokeAddAppointment() {
        // Patient selection data is cleared before the selection screen is pushed, so the walk-in
        // flow starts empty.
        PatientSelectionModel.getInstance().onClearData();
        pushScreen(PatientSelectionNewFragment.newInstance(null, 12));
    }

    @Override
    public void onCustomBackPress() {
        super.onCustomBackPress();
    }
}
