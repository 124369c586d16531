/*
 * Presents a form for linking the selected patient to an organization whose type comes from the
 * direction argument, and sends the link to the server through HospiceService. When the type is
 * "Home Health" a Services picker is shown; otherwise discharge-from and discharge-to spinners
 * with name fields are shown instead. Organizations come from the HospiceOrganizationModel
 * singleton, and entered text is kept in the OrgLinkModel singleton, so leaving for the history or
 * add-organization screens and coming back restores the form. A successful save or a cancel clears
 * that model, notifies the static listener and pops the fragment.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.listeners.HospiceDialogListener;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.Hospice.models.HospiceOrganizationModel;
import fragments.Hospice.models.OrgLinkModel;
import fragments.Hospice.models.Organization;
import fragments.Hospice.services.HospiceService;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.appDialog.SearchUtil;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class LinkOrgFragment extends BaseFragment implements android.view.View.OnClickListener
{
  private MaterialSpinner mOrgSp, mDischargeFromSp , mDischargeToSp;
  private EditText mServicesEt, mStartEt, mEndEt, mCommentsET , mFromNameEt , mToNameEt;
  private ArrayList<MetaIdTitle> mServicesList = new ArrayList<>();
  private MetaIdTitle mDischargeFrom, mDischargeTo;
  private Organization mSelectedOrg;
  private HospiceService mHospiceService;
  private String mType;
  private LinearLayout mDiscFromLayout, mDiscToLayout;
  /**
   * Static, so it is shared by every instance and is replaced by each newInstance call; every use
   * checks it for null first.
   */
  private static HospiceDialogListener mHospiceDialogListener;

  /**
   * onCreate reads the type back with getArgStr("direction_key"), so the key written by
   * Util.putDirKey must match it.
   */
  public static LinkOrgFragment newInstance(String type, HospiceDialogListener hospiceDialogListener)
  {
    LinkOrgFragment linkOrgFragment = new LinkOrgFragment();
    Bundle bundle = new Bundle();
    Util.putDirKey(bundle, type);
    linkOrgFragment.setArguments(bundle);
    mHospiceDialogListener = hospiceDialogListener;
    return linkOrgFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mSelectedPatient = AppData.getInstance().getSelectedPatient();
    mHospiceService = new HospiceService(getAct());
    // Every home-versus-other decision in this class derives from mType through getOrgType.
    mType = getArgStr("direction_key");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragment_select_organization, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    mAQuery = new AQuery(getAct(), view);
    initViews();
    // Must run after initViews, because it fills the spinners that initViews creates.
    getOrgList();
  }

  @Override
  public void onStart() {
    super.onStart();
    setTitleForPatSummary();
    // Only the comments field accepts speech input; the other inputs have it switched off.
    disableSpeechViewDelay(mOrgSp, mDischargeFromSp, mDischargeToSp,  mServicesEt, mStartEt, mEndEt, mFromNameEt, mToNameEt);
    enableSpeechViewDelay(mCommentsET );
  }

  @Override
  public void onDestroyView()
  {
    NuanceUtil.getInstance().close();
    super.onDestroyView();
  }

  private void initViews()
  {
    ((AQuery)mAQuery.id(R.id.titleTv)).text("Link " + getOrgType() + " Organization");

    ((AQuery)mAQuery.id(R.id.history_btn).text(getString(R.string.history))).clicked(view -> {
      // Saves the typed values before leaving, so populateFieldData can restore them when this
      // screen shows again.
      saveDataToModel();
      HospiceUtil.invokeOrgHistory(getAct(), getPatPid(), getOrgType());
    });

    mOrgSp = getSpinner(HospiceUtil.ORGANIZATION_HINT, R.id.spinner_select_organization, true, null);

    mDiscFromLayout = getLinearLayout(R.id.dischargeFromView, mAQuery);
    // The clear action drops the chosen origin and its name and hides the name field.
    mDischargeFromSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), mDiscFromLayout, HospiceUtil.DISCHARGE_FROM, R.id.input_spinner, false, () -> {
      mDischargeFrom = null;
      OrgLinkModel.getInstance().disFromName = "";
      mFromNameEt.setText("");
      showFromView(true);
    });
    mFromNameEt = Util.getInputFromLayout(mDiscFromLayout, "Name", R.id.spinner_input, 50, false);

    mDiscToLayout = getLinearLayout(R.id.dischargeToView, mAQuery);
    mDischargeToSp = SpinnerUtil.getCustomSpinnerForDialog(getAct(), mDiscToLayout, HospiceUtil.DISCHARGE_TO, R.id.input_spinner, false, () -> {
      mDischargeTo = null;
      OrgLinkModel.getInstance().disToName = "";
      mToNameEt.setText("");
      // Passing true is what keeps this call valid even though mDischargeTo was just set to null
      // (see showToLayout).
      showToLayout(true);
    });
    mToNameEt = Util.getInputFromLayout(mDiscToLayout, "Name", R.id.spinner_input, 50, false);

    mServicesEt = Util.getDisableFloatingCommentInputNoFocus(mAQuery, "Services", R.id.org_service, true, false, null);

    mStartEt = Util.getDisableFloatingInput(mAQuery, "Effective Start", R.id.edit_from_date, true, () -> mStartEt.setText(""), true);

    mEndEt = Util.getDisableFloatingInput(mAQuery, "Effective End", R.id.edit_to_date, false, () -> mEndEt.setText(""), true);

    mCommentsET = Util.getFloatingLabelCommentInput(mAQuery, HospiceUtil.COMMENTS_HINTS, R.id.edt_comments, false);
    Util.setInputTextLength(mCommentsET , Constants.COMMENTS_LENGTH);

    ((AQuery)mAQuery.id(R.id.btnSave)).clicked(this);
    ((AQuery)mAQuery.id(R.id.btnCancel)).clicked(this);

    // Services apply only to home health organizations; for them the discharge views stay hidden.
    mServicesEt.setVisibility(isHomeOrg() ? View.VISIBLE : View.GONE);
    // The dialog opens with the current services preselected, and the chosen list replaces
    // mServicesList before the field text is rebuilt.
    android.view.View.OnClickListener clickListener = view -> SearchUtil.getInstance().loadSearchDialog(this, HospiceMetaModel.getInstance().getServices(), "Choose Services", HospiceUtil.getSelectedItems(mServicesList), false, true, list -> {
      mServicesList.clear();
      mServicesList = HospiceUtil.getSelectedItems(list);
      setKeyBoardListener();
      mServicesEt.setText(getServices("title"));
    });

    ((AQuery)mAQuery.id(R.id.org_service)).clicked(clickListener);
    mServicesEt.setOnClickListener(clickListener);

    android.view.View.OnClickListener startDateClickListener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mStartEt, false, true);

    android.view.View.OnClickListener endDateClickListener = view -> DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), mEndEt, false, false);

    ((AQuery)mAQuery.id(R.id.edit_from_date)).clicked(startDateClickListener);
    mStartEt.setOnClickListener(startDateClickListener);

    ((AQuery)mAQuery.id(R.id.edit_to_date)).clicked(endDateClickListener);
    mEndEt.setOnClickListener(endDateClickListener);

    ((AQuery)mAQuery.id(R.id.add_org).image(R.drawable.add_recipient)).clicked(view -> {
      saveDataToModel();
      // A newly added organization becomes the current selection and is appended to the shared
      // model; getOrgList then rebuilds the spinner, and setSelectOrgSpinnerAdapter preselects it
      // because mSelectedOrg is set.
      HospiceUtil.invokeAddOrg(getAct(), null, getOrgType(), o -> {
        if(o instanceof Organization)
        {
          mSelectedOrg = (Organization) o;
          HospiceOrganizationModel.getInstance().addOrg(mSelectedOrg);
        }
        getOrgList();
      });
    });

    if(!isHomeOrg()){
      showView(mAQuery, R.id.dischargeFromView ,R.id.dischargeToView );
    }
    populateFieldData();
  }

  private void populateFieldData() {
    // Restores the form from OrgLinkModel after a 400 ms delay on the UI handler rather than at
    // once.
    mUiHandler.postDelayed(() -> {
      mStartEt.setText((OrgLinkModel.getInstance().startDate));
      mEndEt.setText(OrgLinkModel.getInstance().endDate);
      if(!isHomeOrg()){
        mFromNameEt.setText(OrgLinkModel.getInstance().disFromName);
        mToNameEt.setText(OrgLinkModel.getInstance().disToName);
      }
      mServicesEt.setText(getServices("title"));
      mCommentsET.setText(OrgLinkModel.getInstance().comments);
    },400);
  }

  /**
   * Only text fields are written to the model; the services list and spinner selections stay in
   * this instance's fields.
   */
  private void saveDataToModel() {
    OrgLinkModel.getInstance().comments = getComments();
    OrgLinkModel.getInstance().startDate = getStartDate();
    OrgLinkModel.getInstance().endDate = getEndDate();
    OrgLinkModel.getInstance().disFromName = getFromName();
    OrgLinkModel.getInstance().disToName = getToName();
  }

  private String getServices(String key){
    // Adds a space after each comma for display, so a joined "a,b" becomes "a, b"; the same
    // spacing ends up in the ids sent as "services".
    return ListUtil.getListByKey(mServicesList, key).replaceAll(Constants.COMMA, Constants.COMMA+" ");
  }

  private boolean isHomeOrg() {
    // The comparison ignores case; any other type takes the discharge branch.
    return getOrgType().equalsIgnoreCase("Home Health");
  }

  private String getOrgType(){
    return HospiceUtil.getOrgType(mType);
  }

  private void getOrgList()
  {
    // With no valid organization data, no adapter is set and the spinner stays empty.
    if(HospiceOrganizationModel.getInstance().isOrganizationDataValid()){
      setSelectOrgSpinnerAdapter();
    }
    else{
      ToastUtil.getInstance().showToastMsg(getAct(), "No active organization found. Please add an organization");
    }
  }

  private void setSelectOrgSpinnerAdapter()
  {
    // Picking an item sets mSelectedOrg; an existing selection, for example one just added, is
    // shown as the default by its toString.
    SpinnerUtil.setSpinnerAdapter(getAct(), mOrgSp, SpinnerUtil.getSpinnerData(HospiceOrganizationModel.getInstance().response.organizationList), item -> mSelectedOrg = (Organization)item.dataItem);
    if(isValidOrg()){
      SpinnerUtil.setSpinnerDefaultData(mOrgSp, mSelectedOrg.toString());
    }
    if(!isHomeOrg()){
      SpinnerUtil.setSpinnerAdapter(getAct(), mDischargeFromSp, SpinnerUtil.getSpinnerData(HospiceMetaModel.getInstance().getFrom()), item -> {
        mDischargeFrom = (MetaIdTitle) item.dataItem;
        showFromView(false);
      });
      SpinnerUtil.setSpinnerAdapter(getAct(), mDischargeToSp, SpinnerUtil.getSpinnerData(HospiceMetaModel.getInstance().getTo()), item -> {
        mDischargeTo = (MetaIdTitle) item.dataItem;
        showToLayout(false);
      });
      // Re-applies earlier discharge choices when the adapters are rebuilt, such as after adding
      // an organization.
      if(isValidDisFrom()){
        SpinnerUtil.setSpinnerDefaultData(mDischargeFromSp, mDischargeFrom.toString());
        showFromView(false);
      }
      if(isValidDisTo()){
        SpinnerUtil.setSpinnerDefaultData(mDischargeToSp, mDischargeTo.toString());
        showToLayout(false);
      }
    }
  }

  private boolean isValidOrg() {
    return mSelectedOrg != null;
  }

  private void showToLayout(boolean isVisible) {
    // The name field shows only when isVisible is false and the destination is not "Home". Callers
    // pass false only after setting mDischargeTo; with true the && stops before mDischargeTo is
    // read, so a null value is never dereferenced.
    mDiscToLayout.findViewById(R.id.spinner_input).setVisibility(!isVisible && !mDischargeTo.toString().equalsIgnoreCase("Home") ? View.VISIBLE : View.GONE);
  }

  private void showFromView(boolean isVisible) {
    // Unlike the destination, any chosen origin shows its name field.
    mDiscFromLayout.findViewById(R.id.spinner_input).setVisibility(isVisible ? View.GONE : View.VISIBLE);
  }

  private boolean isValidDisTo() {
    return mDischargeTo != null;
  }

  private boolean isValidDisFrom() {
    return mDischargeFrom != null;
  }

  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.btnSave) {
      linkOrgWithPatient();
    }
    else if (id == R.id.btnCancel) {
      // Asks for confirmation if any selection or text was entered; the services list does not
      // count here.
      if (isValidOrg() || TextUtils.isAnyValidValues(getStartDate(), getEndDate(), getComments(), getFromName() , getToName()) || isValidDisFrom() || isValidDisTo()) {
        discardDialog(this::resetOnCancel);
      }
      else{
        resetOnCancel();
      }
    }
  }

  private void resetOnCancel() {
    // Clearing the shared model here means a later open of this form starts empty.
    OrgLinkModel.getInstance().onClear();
    KeyBoardUtil.hideKeyboard(mCommentsET);
    if(mHospiceDialogListener != null) {
      mHospiceDialogListener.onCancel();
    }
    popupBackDefault();
  }

  private void linkOrgWithPatient()
  {
    // Checks run in order, and the first failure shows a toast and sends nothing. The end date is
    // not required by these checks.
    if(mSelectedOrg == null){
      showToast(HospiceUtil.SELECT_ORG_MSG);
    }
    else if(isHomeOrg() && !ListUtil.isValidList(mServicesList)){
      showToast("Please select services");
    }
    else if(!TextUtils.isValidEditTextString(mStartEt)){
      showToast("Please select effective start date");
    }
    else if(DateTimeUtil.isStartDateGreater(mStartEt, mEndEt)){
      showToast("Effective end date must be greater than start date");
    }
    else{
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("pid", mSelectedPatient.pid);
        jsonObject.put("hospice_organization_id", mSelectedOrg.id);
        jsonObject.put("comments", getComments());
        jsonObject.put("type", getOrgType());
        if(isHomeOrg()){
          jsonObject.put("services", getServices("id"));
        }
        jsonObject.put("start_date", DateTimeUtil.getServerDate(getStartDate()));
        jsonObject.put("end_date", DateTimeUtil.getServerDate(getEndDate()));
        if(!isHomeOrg()){
          if(isValidDisFrom()){
            // The origin is sent by its id, but the destination by its title.
            jsonObject.put("discharged_from_snomed_code", mDischargeFrom.id);
          }
          if(TextUtils.isValidEditTextString(mFromNameEt)){
            jsonObject.put("discharged_from_name", getFromName());
          }
          if(isValidDisTo()){
            jsonObject.put("discharged_to_title", mDischargeTo.title);
          }
          if(TextUtils.isValidEditTextString(mToNameEt)){
            jsonObject.put("discharged_to_name", getToName());
          }
        }
      }catch (Exception e){
        // A failed put is only logged; the request is still sent with whatever fields were added.
        Logger.logException(e);
      }
      // The callback is named by the string "linkOrgWithPatientCallback", which matches the public
      // method below.
      mHospiceService.linkOrgWithPatient(jsonObject, new CallBack(this, "linkOrgWithPatientCallback" ), true);
    }
  }

  private String getToName() {
    return TextUtils.getFieldText(mToNameEt);
  }

  private String getFromName() {
    return TextUtils.getFieldText(mFromNameEt);
  }

  private String getEndDate() {
    return TextUtils.getFieldText(mEndEt);
  }

  private String getStartDate() {
    return TextUtils.getFieldText(mStartEt);
  }

  private String getComments() {
    return TextUtils.getFieldText(mCommentsET);
  }

  /**
   * Stores the response and shows its message; the model is cleared and the listener notified only
   * when the response code is valid, but the screen is popped either way.
   */
  public void linkOrgWithPatientCallback(Object caller , Object object) {
    GeneralModel.getInstance().setList((GeneralModel) object);
    showToast(Constants.getGeneralMsg());
    if(ServiceUtil.isGeneralCodeValid()){
      OrgLinkModel.getInstance().onClear();
      if(mHospiceDialogListener != null) {
        mHospiceDialogListener.onApiCallback();
      }
    }
    popupBackDefault();
  }

  @Override
  public void showHideKeyboard(boolean isOpen) {
    // Keyboard handling is tied to the bottom button bar.
    handleKeyboard(isOpen, R.id.llBottomButtons);
  }
}
