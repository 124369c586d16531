/*
 * Lets the user pick a provider through the shared provider search layout. What happens to the
 * pick depends on the search type passed to newInstance. Referring and rendering types write the
 * result straight into the shared CaseDataModel singleton, and any other type fills a local
 * CaseProvider. Without role mode, the screen closes right after a pick and the bottom buttons are
 * hidden. With role mode, a role spinner is shown and Done checks that both a provider and a role
 * are chosen, copies the role id into the provider and closes. Roles come from the NewUserRole
 * singleton, which is loaded asynchronously by callback when not yet valid.
 */
package fragments.Case;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Case.model.CaseDataModel;
import fragments.Case.model.CaseProvider;
import fragments.Case.services.CaseService;

import java.util.ArrayList;
import java.util.HashMap;

import models.NewUserRole;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.ToastUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.providerSearchUtil.ProviderSearchEventCallback;
import util.utilities.providerSearchUtil.ProviderSearchLayoutUtil;
import util.utilities.providerSearchUtil.ProviderSearchModel;
import util.utilities.providerSearchUtil.ProviderSearchType;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerItemClickListener;
import util.utilities.spinnerUtil.SpinnerUtil;

public class AddCareTeamForCaseFragment extends BaseFragment implements View.OnClickListener
{

  /**
   * Bundle keys written by newInstance and read back in onCreate.
   */
  private static final String PROVIDER_TYPE = "provider_type_key";
  private static final String ROLE_KEY = "rolePrefKey";

  private ProviderSearchType mProviderSearchType;

  /**
   * Role mode controls four things: spinner visibility, whether a search pick closes the screen,
   * the bottom buttons, and the keyboard handling in showHideKeyboard.
   */
  private boolean isRoleEnable;

  private MaterialSpinner careTeamRoleSpinner;

  /**
   * Set only for search types other than referring and rendering. It stays null until a result is
   * accepted, which addCareTeam checks before anything else.
   */
  private CaseProvider mProvider;

  /**
   * Null until a role with data is picked, and reset to null by the spinner callback given to
   * getSpinner.
   */
  private NewUserRole.CareTeamRole mSelectedRole;

  private String mProviderName;

  private static final String PROVIDER_ADDED_MSG = "Provider already added";
  private static final String PROVIDER_SELECT_MSG = "Select any provider first";
  private static final String ROLE_SELECT_MSG = "Select provider role first";

  private CaseService mCaseService;

  public AddCareTeamForCaseFragment()
  {
    // Required empty public constructor
  }


  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   */
  public static AddCareTeamForCaseFragment newInstance(ProviderSearchType searchType, boolean isForRole) {
    // The search type is stored as a Serializable and the role flag as a boolean. A fragment
    // created with the empty constructor has no arguments, so onCreate leaves the type null and
    // role mode off.
    AddCareTeamForCaseFragment fragment = new AddCareTeamForCaseFragment();
    Bundle args = new Bundle();
    args.putSerializable(PROVIDER_TYPE, searchType);
    args.putBoolean(ROLE_KEY, isForRole);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mCaseService = new CaseService(getActivity());
    mProviderName = DocToMeApplication.prefs.getUserName();
    // Without arguments, a null search type makes every search result take the generic
    // CaseProvider branch below.
    if (getArguments() != null)
    {
      mProviderSearchType = (ProviderSearchType) getArguments().getSerializable(PROVIDER_TYPE);
      isRoleEnable = getArguments().getBoolean(ROLE_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_search_case_provider, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // mAQuery is bound to this fragment's view before the id lookups that follow.
    mAQuery = new AQuery(getActivity(), view);
    // The callback given to getSpinner clears the chosen role and shows "None" again.
    careTeamRoleSpinner = getSpinner("Role", R.id.spinner_careteam_role, true, () -> {
      mSelectedRole = null;
      SpinnerUtil.setSpinnerDefaultData(careTeamRoleSpinner, "None");
    });
    if (isRoleEnable)
    {
      mAQuery.id(R.id.llRolesPanel).visible();
      setRoleSpinner();
    }
    //SEt Data with Search
    ProviderSearchLayoutUtil.getInstance().setSearchLayoutData("Search", mAQuery, false, new ProviderSearchEventCallback()
    {
      @Override
      public void onProviderSearchCallback(ProviderSearchModel providerSearchModel)
      {
        // A referring pick replaces the whole referringProvider with the search model. A rendering
        // pick copies fields into the existing renderingProvider object, which must already be
        // non-null.
        if (mProviderSearchType == ProviderSearchType.REFERRING_PROVIDER)
        {
          CaseDataModel.getInstance().referringProvider = providerSearchModel;
        }
        else  if (mProviderSearchType == ProviderSearchType.RENDERING_PROVIDER)
        {
          CaseDataModel.getInstance().renderingProvider.id = providerSearchModel.getProviderId();
          CaseDataModel.getInstance().renderingProvider.name = providerSearchModel.getProviderName();
          CaseDataModel.getInstance().renderingProvider.speciality = providerSearchModel.getProviderSpecialty();
        }
        else
        {
          // The new CaseProvider is created before the duplicate check. As written,
          // isProvidedAdded returns false, so the fields below are always filled.
          mProvider = new CaseProvider();
          if (isProvidedAdded(providerSearchModel.getProviderId()))
          {
            ToastUtil.getInstance().showLongToastMsg(getActivity(), PROVIDER_ADDED_MSG);
            return;
          }
          mProvider.id = providerSearchModel.getProviderId();
          mProvider.name = providerSearchModel.getProviderName();
          mProvider.speciality = providerSearchModel.getProviderSpecialty();
        }
        // Without role mode a pick finishes the screen at once. With role mode the user must still
        // choose a role and press Done. The duplicate path returns before reaching this.
        if (!isRoleEnable)
          onCustomBackPress();
      }
    }).setSearchLayout(mProviderSearchType);
    // Both buttons route through onClick. Without role mode the bar holding them is hidden,
    // because the search pick itself closes the screen.
    mAQuery.id(R.id.btnSave).text("Done").clicked(this);
    mAQuery.id(R.id.btnCancel).clicked(this);
    if (!isRoleEnable)
      mAQuery.id(R.id.llBottomButtons).gone();
  }


  /**
   * The response is nested JSON. The outer object's "response" field is itself a JSON string, and
   * that string's "data" array holds the providers. Each entry becomes a map with id, name and
   * speciality keys. Any parse error is swallowed, so the result holds whatever entries were read
   * before the failure, possibly none.
   */
  private ArrayList<HashMap<String, Object>> getProviderUser(String response)
  {

    ArrayList<HashMap<String, Object>> providerList = new ArrayList<>();
    try
    {
      response = new JSONObject(response).getString("response");
      JSONArray mJsonArrayOfData = new JSONObject(response).getJSONArray("data");

      for (int j = 0; j < mJsonArrayOfData.length(); j++)
      {
        HashMap<String, Object> providerMap = new HashMap<>();
        providerMap.put(AutoCompleteUtil.ID, mJsonArrayOfData.getJSONObject(j).getString("id"));
        providerMap.put(AutoCompleteUtil.NAME, mJsonArrayOfData.getJSONObject(j).getString("name"));
        providerMap.put(AutoCompleteUtil.SPECIALITY, mJsonArrayOfData.getJSONObject(j).getString(AutoCompleteUtil.SPECIALITY));
        providerList.add(providerMap);
      }
    }
    catch(Exception ignored)
    {

    }
    return providerList;
  }

  /**
   * Always returns false, so no search result is treated as already added.
   */
  private boolean isProvidedAdded(String id)
  {
    return false;
  }

  /**
   * Roles already loaded and valid fill the spinner at once. Otherwise loading is started and the
   * result comes back through careTeamRollCallback, which is named here as a string, so renaming
   * that method would break the link.
   */
  private void setRoleSpinner()
  {
    if (NewUserRole.getInstance().isDataValid())
      setSpinnerAdapter();
    else
      NewUserRole.getInstance().loadUserRoleList(getActivity(), this, "careTeamRollCallback");
  }

  /**
   * The loaded roles are stored in the singleton first. The spinner is filled only when the
   * response code, turned into a string, equals "0". Any other code leaves the spinner unfilled.
   */
  public void careTeamRollCallback(Object caller, Object object)
  {
    NewUserRole.getInstance().setUserRoleList((NewUserRole) object);
    if (("" + NewUserRole.getInstance().response.code).equalsIgnoreCase("0"))
      setSpinnerAdapter();
  }

  /**
   * Choosing "None" has no data item, so it leaves mSelectedRole unchanged rather than clearing
   * it. The default text set afterwards shows an already chosen role again, for example after the
   * list is rebuilt once loading finishes.
   */
  private void setSpinnerAdapter()
  {
    SpinnerUtil.setSpinnerAdapter(getActivity(), careTeamRoleSpinner, getCareTeamRoleData(), new SpinnerItemClickListener()
    {
      @Override
      public void onItemClicked(SpinnerItem clickedItem)
      {
        if (clickedItem.dataItem != null)
        {
          NewUserRole.CareTeamRole mItem = (NewUserRole.CareTeamRole) clickedItem.dataItem;
          mSelectedRole = mItem;
        }
      }
    });
    if (mSelectedRole != null)
      SpinnerUtil.setSpinnerDefaultData(careTeamRoleSpinner, mSelectedRole.title);
    else
      SpinnerUtil.setSpinnerDefaultData(careTeamRoleSpinner, "None");
  }

  /**
   * Builds one "None" entry with null data, then one entry per loaded role in list order,
   * displayed under the "title" key. For example, two loaded roles give three spinner items.
   */
  private ArrayList<SpinnerItem> getCareTeamRoleData()
  {
    ArrayList<SpinnerItem> spinnerItemList = new ArrayList<>();

    SpinnerItem mSpinnerItem = new SpinnerItem("None", null);
    spinnerItemList.add(mSpinnerItem);

    //Set data in spinner
    for (int i = 0; i < NewUserRole.getInstance().response.data.size(); i++)
    {
      NewUserRole.CareTeamRole spinnerListItem = NewUserRole.getInstance().response.data.get(i);
      SpinnerItem item = new SpinnerItem();
      item.dataItem = spinnerListItem;
      item.displayItem.put("title", spinnerListItem.title);
      spinnerItemList.add(item);
    }
    return spinnerItemList;
  }

  @Override
  public void onStart()
  {
    super.onStart();
    setTitleBarBelowText("Create Case");
  }

  /**
   * Only in role mode, the Done/Cancel bar is hidden while the keyboard is up and shown again when
   * it hides.
   */
  @Override
  public void showHideKeyboard(boolean isShown)
  {
    if (isRoleEnable)
    {
      if (isShown)
        mAQuery.id(R.id.llBottomButtons).gone();
      else
        mAQuery.id(R.id.llBottomButtons).visible();
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btnCancel:
        onCustomBackPress();
        break;

      case R.id.btnSave:
        addCareTeam();
        break;
    }
  }

  /**
   * Done does nothing outside role mode. Checks run provider first, then role, and each failure
   * shows a toast and keeps the screen open. Only when both pass is the role id copied into
   * mProvider and the screen closed.
   */
  private void addCareTeam()
  {
    if(isRoleEnable)
    {
      if(mProvider == null)
      {
        ToastUtil.getInstance().showLongToastMsg(getActivity(), PROVIDER_SELECT_MSG);
        return;
      }
      if(mSelectedRole == null)
      {
        ToastUtil.getInstance().showLongToastMsg(getActivity(), ROLE_SELECT_MSG);
        return;
      }
      mProvider.roleId = mSelectedRole.id;
      onCustomBackPress();
    }
  }
}
