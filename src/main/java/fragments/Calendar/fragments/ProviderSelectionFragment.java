/*
 * Lets the user pick a provider for the calendar: either the signed-in user from a header panel,
 * or another practice provider from a sorted, searchable list, optionally tagged with a chosen
 * location. Provider data comes from the DoctorModel singleton, which is loaded first through
 * ProviderUtil when it is not yet valid. Location choices come from AppointSettingModel and are
 * likewise loaded on demand. A choice goes to a static listener set beforehand through
 * setProviderListener, after which the fragment backs out.
 */
package fragments.Calendar.fragments;

import activities.DocToMeApplication;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.Calendar.AppointmentUtil;
import fragments.Calendar.models.AppointSettingModel;
import fragments.Calendar.models.Facility;

import java.util.ArrayList;
import java.util.Collections;

import listener.inputField.InputTextWatcher;

import models.DoctorModel;
import models.Provider;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.LocationUtil;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ProviderUtil;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListUtil;

public class ProviderSelectionFragment extends BaseFragment {

  /**
   * Holds the providers shown by the list and is rebuilt by loadProviders. It stays the empty list
   * from onCreate until then, so a search before loading finds nothing.
   */
  private ArrayList<Provider> dataList;
  private ProviderListAdapter adapter;
  private ListView mListView;
  private Provider selectedProvider;
  /**
   * Holds the facility last chosen in the location dialog. Its id is copied into mSelectedLocation
   * and stamped onto providers picked from the list.
   */
  private Facility mSelectedLocObject;
  private EditText mLocationEt;
  /**
   * Stays null until a location is picked; until then, list selections carry a null locationId.
   */
  private String mSelectedLocation;
  private RoundedImageView imgProvider;

  public interface SelectProviderListener {
    void onSelectProvider(Provider provider);
  }

  public ProviderSelectionFragment() {
  }

  /**
   * Create a new instance of this fragment
   */
  public static ProviderSelectionFragment newInstance() {
    return new ProviderSelectionFragment();
  }

  /**
   * The listener is static, so every instance shares it and it outlives them. It must be set
   * before the user taps: without it a selection is stored but the fragment stays open.
   */
  public static void setProviderListener(SelectProviderListener listener) {
    mSelectedProviderListener = listener;
  }

  private static ProviderSelectionFragment.SelectProviderListener mSelectedProviderListener;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    dataList = new ArrayList<>();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_provider_list, container, false);
    mAQuery = new AQuery(getActivity(), view);
    imgProvider = (RoundedImageView) mAQuery.id(R.id.imgUser).getView();

    mListView = Util.getListViewWithEmptyView(mAQuery);
    Util.setListViewEmptyViewText(mAQuery, "");
    mLocationEt = Util.getDisableFloatingInput(mAQuery, "Location", R.id.et_location, false, null, false);
    populateUserInformation();
    // Providers load at once when the cached model is valid. Otherwise they are fetched first, and
    // loadProviders runs as the fetch's callback.
    if (DoctorModel.getInstance().isValidData()){
      loadProviders();
    }else {
      ProviderUtil.getInstance().loadPracticeProviders(getActivity(), true, this::loadProviders);
    }
    // Choosing yourself builds a Provider from stored preferences rather than from the list.
    // Unlike a list pick, it sets no locationId.
    mAQuery.id(R.id.llUserPanel).getView().setOnClickListener(view1 -> {
      selectedProvider = new Provider();
      selectedProvider.id = AppData.getUserId();
      selectedProvider.name = DocToMeApplication.prefs.getUserName();
      selectedProvider.specialty = DocToMeApplication.prefs.getUserSpeciality();
      if (mSelectedProviderListener != null) {
        mSelectedProviderListener.onSelectProvider(selectedProvider);
        ProviderSelectionFragment.super.onCustomBackPress();
      }
    });
    // The location field gets its click listener only once location data is valid, so taps before
    // the options load do nothing.
    if (!AppointSettingModel.getInstance().isValidLocationData()){
      getAppointmentOptions();
    }else {
      populateLocationData();
    }
    return view;
  }

  private void getAppointmentOptions() {
    AppointmentUtil.getInstance().getAppointmentOptions(getActivity(), false, result -> {
      populateLocationData();
    });
  }

  private void populateLocationData() {
    mLocationEt.setOnClickListener(v -> shownLocationDialog());
  }

  /**
   * Shows the signed-in user in the header. A null name leaves the layout's text unchanged, and an
   * empty or null specialty shows N/A.
   */
  private void populateUserInformation() {
    if (DocToMeApplication.prefs.getUserName() != null) {
      mAQuery.id(R.id.tvUserName).getTextView().setText(DocToMeApplication.prefs.getUserName() + " (Me)");
    }
    if (DocToMeApplication.prefs.getUserSpeciality() != null && !DocToMeApplication.prefs.getUserSpeciality().isEmpty()) {
      mAQuery.id(R.id.tvUserSpeciality).getTextView().setText(DocToMeApplication.prefs.getUserSpeciality());
    } else {
      mAQuery.id(R.id.tvUserSpeciality).getTextView().setText("N/A");
    }

    BaseService.downloadImageWithVolley(PatientUtil.getPatientBigImgUrl(AppData.getUserId()), imgProvider, R.drawable.male_contact_picture_circle);
  }

  /**
   * Rebuilds the list from the model. It skips entries without a user and skips the signed-in
   * user's own record, whose id is compared ignoring case.
   */
  private void loadProviders() {
    dataList = new ArrayList<>();
    for (DoctorModel.Data doctorData : DoctorModel.getInstance().response.data) {
      if (doctorData.user != null && !doctorData.user.id.equalsIgnoreCase(AppData.getUserId())) {
        dataList.add(doctorData.user);
      }
    }
    // String.compareTo is case-sensitive, so names starting with an uppercase letter sort before
    // lowercase ones; for example, Zoe comes before adam.
    Collections.sort(dataList, (lhs, rhs) -> lhs.name.compareTo(rhs.name));

    // Each call adds another watcher to the same search field. The watcher records the text in
    // onTextChanged and rebuilds the adapter after every change.
    mAQuery.id(R.id.edit_provider_list).getEditText().addTextChangedListener(new InputTextWatcher() {
      String keyWord = "";

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyWord = s.toString();
      }

      @Override public void afterTextChanged(Editable s) {
        // When nothing matches, the full list is shown instead of an empty one: typing zz with no
        // such name leaves all providers visible. An empty keyword matches every name, because any
        // string contains the empty string.
        if (!performSearch(keyWord).isEmpty()) {
          adapter = new ProviderListAdapter(getActivity(), performSearch(keyWord));
        } else {
          adapter = new ProviderListAdapter(getActivity(), dataList);
        }
        mListView.setAdapter(adapter);
      }
    });
    adapter = new ProviderListAdapter(getActivity(), dataList);
    mListView.setAdapter(adapter);
    // The pick is read from whichever adapter is current, so during a search it refers to the
    // filtered list. The keyboard is hidden and the search box cleared before the choice is
    // reported.
    mListView.setOnItemClickListener((adapterView, view, i, l) -> {
      selectedProvider = (Provider) adapterView.getItemAtPosition(i);
      InputMethodManager imm = (InputMethodManager) getAct().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null && getView() != null) {
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
      }
      mAQuery.id(R.id.edit_provider_list).getEditText().setText("");
      selectedProvider.locationId = mSelectedLocation;
      if (mSelectedProviderListener != null) {
        mSelectedProviderListener.onSelectProvider(selectedProvider);
        ProviderSelectionFragment.super.onCustomBackPress();
      }
    });
  }

  @Override public void onStart() {
    super.onStart();
    setActionBarTitle("Provider List", null, false);
  }

  @Override public void onResume() {
    super.onResume();
    // Only text longer than one character is cleared on resume, so a lone 'a' survives while 'ab'
    // is wiped. Clearing fires the watcher with an empty keyword, which restores the full list.
    if (mAQuery.id(R.id.edit_provider_list).getEditText().getText().toString().length() > 1) {
      mAQuery.id(R.id.edit_provider_list).getEditText().setText("");
    }
  }

  /**
   * Matches case-insensitively anywhere in the name, so the keyword ann finds Joanne and ANNA. It
   * returns a new list and leaves dataList unchanged.
   */
  private ArrayList<Provider> performSearch(String keyWord) {
    ArrayList<Provider> providerArrayList = new ArrayList<>();
    if (dataList != null && !dataList.isEmpty()) {
      for (Provider provider : dataList) {
        if (provider.name.toLowerCase().contains(keyWord.toLowerCase())) {
          providerArrayList.add(provider);
        }
      }
    }
    return providerArrayList;
  }

  @Override public void onCustomBackPress() {
    super.onCustomBackPress();
  }

  /**
   * Keeps the list reference it is given without copying it, so it shows either dataList itself or
   * a fresh search result.
   */
  private class ProviderListAdapter extends BaseAdapter implements Filterable {
    private ArrayList<Provider> arrayListProviders;
    private Context context;
    ProviderFilter filter;

    ProviderListAdapter(Context context, ArrayList<Provider> arrayList) {
      this.context = context;
      arrayListProviders = arrayList;
    }

    /**
     * A null list reads as empty in getCount and yields null items here.
     */
    public Provider getItem(int position) {
      return arrayListProviders != null ? arrayListProviders.get(position) : null;
    }

    public int getCount() {
      return arrayListProviders != null ? arrayListProviders.size() : 0;
    }

    public Filter getFilter() {
      if (filter == null)
        filter = new ProviderFilter();
      return filter;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses the holder kept in the view's tag, so recycled rows skip the three findViewById
     * lookups. The image is still requested again on every bind.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
      ProviderHolder patientHolder;
      View view = convertView;

      if (view == null) {
        patientHolder = new ProviderHolder();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = mInflater.inflate(R.layout.provider_list_item, parent, false);
        patientHolder.providerName = (TextView) view.findViewById(R.id.tvProviderName);
        patientHolder.providerSpeciality = (TextView) view.findViewById(R.id.tvProviderSpeciality);
        patientHolder.patientImage = (RoundedImageView) view.findViewById(R.id.imgProvider);

        view.setTag(patientHolder);
      } else {
        patientHolder = (ProviderHolder) view.getTag();
      }
      Provider provider = arrayListProviders.get(position);
      String fullName = provider.name;
      patientHolder.providerName.setText(fullName);
      if (provider.specialty != null && !provider.specialty.isEmpty()) {
        patientHolder.providerSpeciality.setText(provider.specialty);
      } else {
        patientHolder.providerSpeciality.setText("N/A");
      }

      BaseService.downloadImageWithVolley(PatientUtil.getPatientBigImgUrl(provider.id), patientHolder.patientImage, R.drawable.male_contact_picture_circle);
      return view;
    }

    private class ProviderFilter extends Filter {
      protected FilterResults performFiltering(CharSequence constraint) {
        String filterString = constraint.toString().toLowerCase();
        FilterResults results = new FilterResults();
        if (filterString != null && filterString.toString().length() > 0) {
          arrayListProviders.clear();
          results.count = arrayListProviders.size();
          results.values = arrayListProviders;
        } else {
          arrayListProviders.clear();
          results.count = arrayListProviders.size();
          results.values = arrayListProviders;
        }
        return results;
      }

      protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results != null && results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    }
  }

  /**
   * Caches a row's views; one is created per inflated row and stored in that row's tag.
   */
  private class ProviderHolder {
    TextView providerName, providerSpeciality;
    RoundedImageView patientImage;
  }

  /**
   * Does nothing until location data is valid. The current choice, if any, is passed in as the
   * preselected item, and only the first facility returned is kept. Any exception while applying
   * the choice is logged rather than thrown.
   */
  private void shownLocationDialog() {
    if (AppointSettingModel.getInstance().isValidLocationData()){
      ArrayList<Facility> selectedItem = new ArrayList<>();
      if (isValidSelectedLoc()) {
        selectedItem.add(mSelectedLocObject);
      }
      LocationUtil.loadLocationSearchDialog(ProviderSelectionFragment.this, AppointSettingModel.getInstance().response.data.facility, selectedItem, true, true, selectedFacilities -> {
        try {
          if (ListUtil.isValidList(selectedFacilities)) {
            mSelectedLocObject = (Facility) selectedFacilities.get(0);
            if (isValidSelectedLoc()) {
              mSelectedLocation = mSelectedLocObject.id;
              mLocationEt.setText(mSelectedLocObject.name);
            }
          }
        } catch (Exception ex) {
          Logger.logException(ex);
        }
      });
    }
  }

  private boolean isValidSelectedLoc() {
    return (mSelectedLocObject != null);
  }

}
