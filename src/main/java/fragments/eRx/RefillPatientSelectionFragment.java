/*
 * Searches patients and links a pending refill request or an Rx-change request to the patient the
 * user picks. newInstance packs both requests into the arguments and onCreate reads them back;
 * either may be null. Pressing a search or done action in the search field sends the typed text to
 * ERXService, and the reply arrives in searchPatientCallBack, which fills the list through
 * GlobalPatientAdapter when the result is non-empty. Tapping a row asks for confirmation and then
 * posts a link request, with the refill taking precedence when both requests are present. Replies
 * are kept in the shared PatientModel and GeneralModel singletons, and a successful link pops back
 * out of the screen.
 */
package fragments.eRx;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.eRx.models.RefillRequestModel;
import fragments.eRx.models.RxChReqModel;

import java.util.ArrayList;

import models.GeneralModel;
import models.Patient;
import models.PatientModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.volley.ServiceUtil;

public class RefillPatientSelectionFragment extends BaseFragment {

    /**
     * Change request passed in by newInstance; it is linked only when no refill is set, but its
     * presence alone changes the confirmation wording.
     */
    RxChReqModel mSelectedRxChangeData;
    private EditText etSearch;
    private ListView mListView;
    private ERXService erxService;
    private static final String PASS_RXCHANGE_KEY = "rxChangeKey";
    public static final String PASS_REFILL_KEY = "refillPassKey";
    private RefillRequestModel.RxRequestQueueItem mSelectedRefill;

    /**
     * Either argument may be null; onCreate reads both back under the same keys.
     */
    public static RefillPatientSelectionFragment newInstance(RefillRequestModel.RxRequestQueueItem refill, RxChReqModel rxChReqModel)
    {
        RefillPatientSelectionFragment fragment = new RefillPatientSelectionFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(PASS_REFILL_KEY, refill);
        bundle.putSerializable(PASS_RXCHANGE_KEY, rxChReqModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so the service exists before any view callback
        // can fire.
        erxService = new ERXService(getAct());

        // Without arguments both requests stay null, and a confirmed patient selection then sends
        // nothing.
        if(getArguments() != null)
        {
            mSelectedRefill = (RefillRequestModel.RxRequestQueueItem) getArguments().getSerializable(PASS_REFILL_KEY);
            mSelectedRxChangeData = (RxChReqModel) getArguments().getSerializable(PASS_RXCHANGE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pateint_search_list, container, false);
        mAQuery = new AQuery(getAct(), view);
        mListView = Util.getListViewWithEmptyView(mAQuery);
        etSearch = mAQuery.id(R.id.edit_provider_list).getEditText();
        // Clears the empty-list text so nothing is shown before the first search.
        Util.setListViewEmptyViewText(mAQuery, NONE);

        // Accepts GO, DONE, UNSPECIFIED and IME_NULL, which a hardware Enter key reports;
        // returning true consumes the event, and any other action falls through to default
        // handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean isSearchPressed = false;

            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL ||
                    actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
            {
                isSearchPressed = true;
                searchGlobalPatient();
            }
            return isSearchPressed;
        });
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        setActionBarTitle("Search Patient", null, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears the query only when it holds two or more characters, so "a" survives a resume but
        // "ab" does not; the list itself is left as it was.
        if (etSearch.getText().length() > 1) etSearch.setText(NONE);
    }

    private void searchGlobalPatient()
    {
        // Appending NONE turns the Editable into a String; the reply handler is named by string,
        // so this text must stay in step with the name searchPatientCallBack.
        erxService.searchGlobalPatient(etSearch.getText() + NONE,
                new CallBack(this, "searchPatientCallBack"),
                true);
    }

    //PatientList Callback method.....
    public void searchPatientCallBack(Object caller, Object model)
    {
        // The reply goes into the shared singleton, and setGlobalPatientAdapter later reads its
        // data list from there.
        PatientModel.getInstance().setList((PatientModel)model);
        // The response code is turned into text and compared with "0"; success also needs a
        // non-null, non-empty data list, otherwise only the empty-view message is changed.
        if((NONE + PatientModel.getInstance().response.code).equalsIgnoreCase("0") && PatientModel.getInstance().response.data != null && !PatientModel.getInstance().response.data.isEmpty())
        {
            setGlobalPatientAdapter();
        }
        else
            Util.setListViewEmptyViewText(mAQuery, "No patient found.");
    }

    private void setGlobalPatientAdapter()
    {
        Util.setListViewEmptyViewText(mAQuery, NONE);
        // The adapter holds the singleton's list directly rather than a copy made here.
        GlobalPatientAdapter patientAdapter = new GlobalPatientAdapter(getAct(), PatientModel.getInstance().response.data);
        mListView.setAdapter(patientAdapter);

        //On item click listener
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // getItemAtPosition returns the adapter's getItem, so the cast to Patient holds.
            final Patient selectedPatient = (Patient) mListView.getItemAtPosition(position);

            String message = "Do you want to link this refill with " + selectedPatient.getName() + "? ";
            if(mSelectedRxChangeData != null) {
                message = "Do you want to link this request with " + selectedPatient.getName() + "? ";
            }

            DialogUtil.showConformationDialog(getAct(), DialogUtil.CONFIRM,
                    message, result -> {
                        if(DialogUtil.isAccept(result))
                        {
                            // If both requests are set, only the refill is linked and the change
                            // request is ignored.
                            if(mSelectedRefill != null) {
                                JSONObject param = new JSONObject();
                                try {
                                    // getRcopiaId yields NONE when there is no refill, but this
                                    // branch runs only when a refill exists.
                                    param.put("request_id", getRcopiaId());
                                    param.put("target_patient_pid", selectedPatient.pid);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                                // The patient pid is passed both as an argument and inside the
                                // JSON body.
                                erxService.linkRefillWithPatient(selectedPatient.pid, param,
                                        new CallBack(this, "linkRefillWithPatientCallBack"), true);
                            }
                            else if(mSelectedRxChangeData != null)
                            {
                                JSONObject param = new JSONObject();
                                try {
                                    param.put("request_id", mSelectedRxChangeData.notifId);
                                    param.put("target_patient_pid", selectedPatient.getPid());

                                    // The call sits inside the try, so a JSON failure here sends
                                    // nothing, whereas the refill branch sends its request even if
                                    // building the parameters failed.
                                    erxService.linkRxChangePatient(param, new CallBack(this, "linkRxChangeRexWithPatientCallBack"), true);
                                } catch (JSONException e) {
                                    Logger.logException(e);
                                }
                            }
                        }
                    });
        });
    }

    //Global Patient Link Callback method.....
    public void linkRefillWithPatientCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        // The server message is shown whatever the outcome; only the validity check decides
        // whether to leave the screen.
        showToast(Constants.getGeneralMsg());
        Logger.log("Message === " + GeneralModel.getInstance().response.message);
        if(ServiceUtil.isGeneralCodeValid()) {
            // Two pops leave both this search screen and the one beneath it, while the Rx-change
            // callback pops only this screen.
            popupBack();
            popupBack();
        }
    }

    public void linkRxChangeRexWithPatientCallBack(Object callie, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        showToast(Constants.getGeneralMsg());
        Logger.log("Message === " + GeneralModel.getInstance().response.message);
        if(ServiceUtil.isGeneralCodeValid()) {
            popupBack();
        }
    }

    /**
     * Inner class so it can call getAct() when formatting phone numbers; rows come straight from
     * the list it was given.
     */
    public class GlobalPatientAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Patient> arrayListPatients;

        public GlobalPatientAdapter(Context context, ArrayList<Patient> arrayListPatients) {
            this.context = context;
            this.arrayListPatients = arrayListPatients;
        }

        @Override
        public int getCount() {
            return arrayListPatients.size();
        }

        @Override
        public Patient getItem(int position) {
            return arrayListPatients.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across a new search result.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PatientHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled row reuses
            // the PatientHolder stored in its tag.
            if (convertView == null) {
                holder = new PatientHolder();
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.refill_pateint_selection_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvPatientName);
                holder.tvAge = (TextView) convertView.findViewById(R.id.tvPatientAge);
                holder.tvAddress = (TextView) convertView.findViewById(R.id.tvPatientAddress);
                holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tvPhoneNumber);

                convertView.setTag(holder);
            } else {
                holder = (PatientHolder) convertView.getTag();
            }

            Patient selectedItem = arrayListPatients.get(position);
            if (selectedItem != null)
            {
                holder.tvName.setText(selectedItem.getPatientFullName());
                // The description joins gender, date of birth (reformatted from yyyy-MM-dd to
                // MM/dd/yyyy) and age, each only when present; for gender "M" and age "44" with no
                // birth date it reads "M (44 Y)", and for age alone "(44 Y)".
                String desc = NONE;
                if(selectedItem.gender != null && !selectedItem.gender.isEmpty())
                {
                    desc = selectedItem.gender;
                }

                if(TextUtils.isValidValues(selectedItem.getPatientDoB()))
                {
                    String dob = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", selectedItem.getPatientDoB());
                    if(desc.isEmpty()){
                        desc = dob;
                    }else{
                        desc += ", " + dob;
                    }

                }

                if(selectedItem.age != null && !selectedItem.age.isEmpty())
                {
                    if(desc.isEmpty()){
                        desc = "(" + selectedItem.age + " Y)";
                    }else{
                        desc += " (" + selectedItem.age + " Y)";
                    }

                }

                // Each optional row is hidden or shown explicitly on every bind, because a
                // recycled row may carry the previous patient's visibility.
                if(desc.isEmpty()) {
                    holder.tvAge.setVisibility(View.GONE);
                }else{
                    holder.tvAge.setVisibility(View.VISIBLE);
                    holder.tvAge.setText(desc);
                }

                // Street, city and state are joined with ", " in that order, each only when
                // non-empty; the row is hidden only when all three are missing.
                String address = NONE;
                if(selectedItem.street != null && !selectedItem.street.isEmpty())
                {
                    address = selectedItem.street;
                }

                if(selectedItem.city != null && !selectedItem.city.isEmpty())
                {
                    address += ", " + selectedItem.city;
                }

                if(selectedItem.state != null && !selectedItem.state.isEmpty())
                {
                    address += ", "+ selectedItem.state;
                }

                if(address.isEmpty()){
                    holder.tvAddress.setVisibility(View.GONE);
                }
                else{
                    holder.tvAddress.setVisibility(View.VISIBLE);
                    holder.tvAddress.setText(TextUtils.getDifferentFontText("Address: ", address));
                }

                // Unlike the other fields, phone is trimmed before the emptiness check, so a blank
                // of spaces hides the row.
                if(selectedItem.phoneHome != null && !selectedItem.phoneHome.trim().isEmpty()){
                    holder.tvPhoneNumber.setVisibility(View.VISIBLE);
                    holder.tvPhoneNumber.setText(TextUtils.getDifferentFontText("Phone: ", ERXUtils.getFormattedPhoneNumber(getAct(), selectedItem.phoneHome)));
                }else
                {
                    holder.tvPhoneNumber.setVisibility(View.GONE);
                }

            }
            return convertView;
        }
    }

    /**
     * Caches the four row TextViews so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    private class PatientHolder
    {
        TextView tvName, tvAge, tvAddress, tvPhoneNumber;
    }

    /**
     * Returns the refill's id made valid through TextUtils.getValidText, or NONE when no refill
     * was passed.
     */
    private String getRcopiaId(){
        return (mSelectedRefill != null ? TextUtils.getValidText(mSelectedRefill.rcopiaId) : NONE);
    }

    /**
     * Checks both the refill and its provider for null before reading the id, returning NONE
     * otherwise.
     */
    private String getProvRcopiaId(){
        return (mSelectedRefill != null && mSelectedRefill.provider != null ? TextUtils.getValidText(mSelectedRefill.provider.rcopiaId) : NONE);
    }

    private String getPatRcopiaId() {
        return (mSelectedRefill != null && mSelectedRefill.sourcePatient != null ) ? TextUtils.getValidText(mSelectedRefill.sourcePatient.rcopiaId) : NONE;
    }
}
