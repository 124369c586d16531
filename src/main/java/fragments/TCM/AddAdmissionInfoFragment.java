/*
 * Shows a form for adding or editing a patient's admission information and sends it to the server
 * through TCMService. Field values are kept in the shared AddAdmissionInfoModel singleton: the
 * spinner and date picker write into it as the user picks, and Save copies the text fields into it
 * before building the JSON request. TCMListModel.isValidAdmissionInfoObject decides whether the
 * form edits or adds, which also controls whether Delete is shown and whether the request carries
 * an existing id. Server replies come back through the two public callback methods, which store
 * the reply in GeneralModel and leave the screen on a valid code.
 */
package fragments.TCM;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TCM.models.AddAdmissionInfoModel;
import fragments.TCM.models.TCMListModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TCM.services.TCMService;

import models.GeneralModel;
import models.Patient;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DialogUtil;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddAdmissionInfoFragment extends BaseFragment implements View.OnClickListener
{
    private String DELETE_ADMISSION_INFO_CONFIRMATION_MSG = "Are you sure you want to delete admission info?";

    /**
     * Read once in onCreate; when it is null, Save sends no request at all.
     */
    protected Patient mSelectedPatient;
    private TCMService mTcmService;

    private MaterialSpinner mSpAdmissionTo;
    private EditText etAdmissionDate, edtComments, etAdmissionLocation;

    /**
     * The argument bundle stays empty; the form takes its input from the shared singletons
     * instead.
     */
    public static AddAdmissionInfoFragment getInstance()
    {
        AddAdmissionInfoFragment fragment = new AddAdmissionInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mTcmService = new TCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_admission_info, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery is bound to this view, so every lookup in the steps below must come after this
        // line.
        mAQuery = new AQuery(getActivity(), view);

        // initViews must run before setSpinnerData, which needs mSpAdmissionTo, and
        // populateAdmissionInfoData needs both the fields and the spinner adapter in place.
        initViews();
        setSpinnerData();

        // An existing admission record puts the form in edit mode with Delete visible; otherwise
        // Delete is hidden and the form starts empty.
        if(TCMListModel.getInstance().isValidAdmissionInfoObject())
        {
            populateAdmissionInfoData();

            mAQuery.id(R.id.btn_forward_fax).getButton().setVisibility(View.VISIBLE);

            mAQuery.id(R.id.admission_form_title).text("Edit Admission Information");
        }
        else
        {
            mAQuery.id(R.id.btn_forward_fax).getButton().setVisibility(View.GONE);

            mAQuery.id(R.id.admission_form_title).text("Add Admission Information");
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Only the comments field takes speech input; the date, spinner and location fields have
        // it turned off.
        enableSpeechView(edtComments);
        disableSpeechViewDelay(etAdmissionDate, mSpAdmissionTo,etAdmissionLocation);
    }

    @Override
    public void onDestroyView()
    {
        // The speech session is closed before the view goes away.
        NuanceUtil.getInstance().close();
        hideTitleBarBelowTv();
        super.onDestroyView();
    }

    private void initViews()
    {
        // The three bottom buttons come from a shared layout and are relabelled Cancel, Save and
        // Delete; onClick tells them apart by these ids.
        mAQuery.id(R.id.btn_link_patient).getButton().setText("Cancel");
        mAQuery.id(R.id.btn_reply_fax).getButton().setText("Save");
        mAQuery.id(R.id.btn_forward_fax).getButton().setText("Delete");

        mAQuery.id(R.id.btn_link_patient).clicked(this);
        mAQuery.id(R.id.btn_reply_fax).clicked(this);
        mAQuery.id(R.id.btn_forward_fax).clicked(this);

        etAdmissionDate = Util.getDisableFloatingInput(mAQuery, "Admission Date", R.id.admissionDate, true, null, false);
        // Each tap opens the picker and registers a listener that, once a date is set, stores the
        // field text in the model, reformatted with the pattern pair MM/dd/yyyy to yyyy-MM-dd.
        etAdmissionDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getActivity(), etAdmissionDate, false, true);
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> {
                AddAdmissionInfoModel.getInstance().admissionDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", etAdmissionDate.getText() + "");
            });
        });
        edtComments = Util.getFloatingLabelInput(mAQuery, "Comments", R.id.edt_comments, 0, false);
        etAdmissionLocation = Util.getFloatingLabelInput(mAQuery, "Admission To Location", R.id.edt_location, 0, false);
        mSpAdmissionTo = SpinnerUtil.getCustomSpinner(getActivity(), "Admission To", R.id.spAdmissionTo, true, null);
    }
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if (id == R.id.btn_link_patient)
    {
      // Cancel asks the shared model to clear its data before leaving, since that singleton
      // outlives this fragment.
      AddAdmissionInfoModel.getInstance().onClearData();
      onCustomBackPress();
    }
    else if (id == R.id.btn_reply_fax)
    {
      addAdmissionInfo();
    }
    else if (id == R.id.btn_forward_fax)
    {
      removeAdmissionInfo();
    }
  }

  private void setSpinnerData()
    {
      // Without valid admission-to settings the spinner gets no adapter, and admissionTo keeps
      // whatever the model already holds.
      if(TCMSettingsModel.getInstance().isValidAdmissionToData())
      {
        SpinnerUtil.setSpinnerAdapter(getActivity(), mSpAdmissionTo, SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.admissionToList), (SpinnerItem item) ->
        {
          // Picking an item stores its option id, not its title; that id is what
          // callAddAdmissionInfo sends as admission_to.
          AddAdmissionInfoModel.getInstance().admissionTo = ((TCMSettingsModel.AdmissionTo) item.dataItem).optionId;
        });
      }
    }

    private void removeAdmissionInfo()
    {
        // Deletion runs only when the user picks CONFIRM_YES; any other choice does nothing.
        DialogUtil.showConformationDialog(getActivity(), DialogUtil.CONFIRM, DELETE_ADMISSION_INFO_CONFIRMATION_MSG, selection ->
        {
            if(DialogUtil.CONFIRM_YES == selection)
            {
                deleteAdmissionInfo(true);
            }
        });
    }

    private void addAdmissionInfo()
    {
        // The date is the one required field; an empty date shows a toast and sends nothing.
        if (TextUtils.getFieldText(etAdmissionDate).isEmpty())
        {
            showToast("Admission Date can't be empty.");
            return;
        }
        else
        {
            // The date is re-read from the field here as well, so a value filled in by
            // populateAdmissionInfoData is saved even if the picker was never used.
            String admissionDate = Util.getFormattedDate("MM/dd/yyyy", "yyyy-MM-dd", etAdmissionDate.getText() + "");
            AddAdmissionInfoModel.getInstance().admissionDate = admissionDate;
        }

        // Location and comments pass through TextUtils.getFormatText; admissionTo is not read here
        // because the spinner callback already set it.
        String admissionLocation = TextUtils.getFormatText(etAdmissionLocation.getText() + "");
        AddAdmissionInfoModel.getInstance().admissionToLocation = admissionLocation;

        String comments = TextUtils.getFormatText(edtComments.getText() + "");
        AddAdmissionInfoModel.getInstance().comments = comments;

        callAddAdmissionInfo(true);
    }

    private void populateAdmissionInfoData()
    {
        // Reads from AddAdmissionInfoModel rather than TCMListModel, turning the stored yyyy-MM-dd
        // date back into MM/dd/yyyy for display.
        etAdmissionDate.setText(Util.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", AddAdmissionInfoModel.getInstance().admissionDate));
        etAdmissionLocation.setText(AddAdmissionInfoModel.getInstance().admissionToLocation);
        edtComments.setText(AddAdmissionInfoModel.getInstance().comments);

        // The spinner shows the title of the setting whose option id matches the saved one; with
        // no match it is left unchanged.
        if (TextUtils.isValidValues(AddAdmissionInfoModel.getInstance().admissionTo))
        {
            TCMSettingsModel.AdmissionTo admissionTo = TCMSettingsModel.getInstance().getAdmissionToByOption(AddAdmissionInfoModel.getInstance().admissionTo);
            if(admissionTo!=null)
            {
                SpinnerUtil.setSpinnerDefaultData(mSpAdmissionTo, admissionTo.title);
            }
        }
    }

    private void callAddAdmissionInfo(boolean isProgress)
    {
        if (mSelectedPatient != null)
        {
            JSONObject jobject = new JSONObject();
            try
            {
                // The id of the first listed admission entry is sent only when such an entry
                // exists and newDischargeInfo is false; otherwise the request carries no id.
                if (TCMListModel.getInstance().isValidAdmissionInfoObject() && !TCMListModel.getInstance().newDischargeInfo)
                    jobject.put("id", TCMListModel.getInstance().response.data.admissionInfoList.get(0).id);
                jobject.put("pid", mSelectedPatient.pid);
                jobject.put("admission_date", AddAdmissionInfoModel.getInstance().admissionDate);
                jobject.put("admission_to", AddAdmissionInfoModel.getInstance().admissionTo);
                jobject.put("admission_location", AddAdmissionInfoModel.getInstance().admissionToLocation);
                jobject.put("admission_comments", AddAdmissionInfoModel.getInstance().comments);

            }
            catch (Exception e)
            {
                // A failed put is only printed; the request still goes out with whatever fields
                // were added before it.
                e.printStackTrace();
            }

            // The name given here is that of the public method below that handles the reply, so
            // the two must stay in step.
            mTcmService.addAdmissionInfo(jobject, new CallBack(this, "AddAdmissionInfoCallback"), isProgress);
        }
    }

    private void deleteAdmissionInfo(boolean isProgress)
    {
        JSONObject jobject = new JSONObject();
        try
        {
            // The first entry of admissionInfoList is the one deleted; Delete is only visible when
            // isValidAdmissionInfoObject held at view creation.
            jobject.put("id", TCMListModel.getInstance().response.data.admissionInfoList.get(0).id);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // If the put failed, the request is still sent, with an empty object.
        mTcmService.removeAdmissionInfo(jobject, new CallBack(this, "removeAdmissionInfoCallback"), isProgress);
    }

    public void removeAdmissionInfoCallback(Object caller, Object object)
    {
        // The reply replaces the shared GeneralModel; the screen closes only on a valid code, with
        // no message shown either way.
        GeneralModel.getInstance().setList((GeneralModel) object);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
        {
            popupBackDefault();
        }
    }

    public void AddAdmissionInfoCallback(Object caller, Object object)
    {
        GeneralModel.getInstance().setList((GeneralModel) object);
        // Unlike delete, the server message is shown whether or not the code is valid; on an
        // invalid code the form stays open for another try.
        showToast(GeneralModel.getInstance().response.message);
        if (ServiceUtil.isValidCode(GeneralModel.getInstance().response.code))
        {
            popupBackDefault();
        }
    }

    @Override
    public void showHideKeyboard(boolean showKeyboard)
    {
        // The bottom button row is hidden while the keyboard is up and shown again when it closes.
        mAQuery.id(com.zaltero.uiextensions.R.id.ll_bottom_buttons).visibility(showKeyboard ? View.GONE : View.VISIBLE);
    }
}
