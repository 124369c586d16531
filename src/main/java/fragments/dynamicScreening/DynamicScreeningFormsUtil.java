/*
 * Drives the flow for adding a screening form, kept in one shared instance. It loads the list of
 * screening form types through DynamicScreeningService and keeps it in the
 * DynamicScreeningFormListModel singleton. It shows that list in a searchable dialog with a by-age
 * or all toggle, then an options dialog for the picked form. That dialog either opens
 * AddDynamicScreeningFragment or collects email, phone and validity so the screening can be saved
 * and then shared. The async steps are chained through CallBack objects naming
 * loadAddDynamicScreeningFormCallback, addScreeningCallback and shareScreeningCallback as strings.
 * Between those steps, the pending listeners and temp fields on the instance carry state.
 */
package fragments.dynamicScreening;

import activities.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import fragments.dynamicForms.DynamicFormsUtil;
import fragments.dynamicScreening.models.AddScreeningCallBackModel;
import fragments.dynamicScreening.models.DynamicScreeningFormItemModel;
import fragments.dynamicScreening.models.DynamicScreeningFormListModel;
import fragments.dynamicScreening.models.PediatricsListModel;
import fragments.dynamicScreening.services.DynamicScreeningService;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import listener.ClearAllModelsListener;
import listener.LoadApiListener;
import listener.inputField.InputTextWatcher;

import models.GeneralModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.Constants;
import util.utilities.DateTimeUtil;
import util.utilities.DialogUtil;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;
import util.utilities.keyboard.KeyBoardUtil;
import util.utilities.listAdapterUtil.ListItemUtil;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.listAdapterUtil.RecyclerViewAdapter;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.volley.ServiceUtil;

/**
 * Implements ClearAllModelsListener so a global clear can drop the shared instance together with
 * its temp share values and pending listeners.
 */
public class DynamicScreeningFormsUtil implements ClearAllModelsListener {

    /**
     * Created lazily by getInstance and reset to null in onClearData, so the next getInstance
     * after a clear starts with empty temp fields.
     */
    private static DynamicScreeningFormsUtil instance;
    /**
     * Listener waiting for the current form-list request; set in loadAddScreeningFormData and
     * cleared after its one call in the callback. Only one is held, so a second load started
     * before the first callback replaces it.
     */
    private LoadApiListener mLoadAddScreeningFormListener;
    /**
     * Values collected by the email dialog and read later by sendScreeningEmail, after the async
     * save returns; the phone is the mask-filled text from the mask listener, not the raw EditText
     * content.
     */
    private String mTempPhoneNumber = "", mTempPid = "", mTempEmail = "", mDaysValidity = "";
    /**
     * Told true by addScreeningCallback once a save returns a valid id, before the share request
     * is sent.
     */
    private LoadApiListener mTempListener;
    /**
     * Activity kept for the share request and its final toast, since those run from callbacks that
     * receive no activity.
     */
    private FragmentActivity mTempContext = null;

    public static DynamicScreeningFormsUtil getInstance() {
        if (instance == null) {
            instance = new DynamicScreeningFormsUtil();
        }
        return instance;
    }

    /**
     * Loads the form list first (a cached list is accepted) and builds the picker dialog only when
     * the load reports valid data. Otherwise it shows one of two error messages.
     */
    public void showAddDynamicScreeningDialog(FragmentActivity activity, String pid, String ageInDays, LoadApiListener loadListener) {
        // With forceReload false, the cache check does not look at ageInDays, so a list loaded
        // earlier for another age is reused as is.
        loadAddScreeningFormData(activity, false, ageInDays, true, (isValidData) -> {
            if (isValidData) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_dynamic_screening, null);
                builder.setView(view);
                Dialog dialog = builder.create();
                AQuery aq = new AQuery(activity, view);
                RecyclerView rv = RecyclerViewUtil.getRecyclerViewWithEmptyView(aq);
                ((AQuery) aq.id(R.id.img_cross)).clicked(view1 -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });

                // Mutable holder so the radio lambda can track the current mode; it starts true to
                // match the by-age data loaded above.
                AtomicBoolean isFormByAge = new AtomicBoolean(true);
                EditText et_search = Util.getFloatingLabelInputNoFocus(aq, "Search Form Type min. 3 characters", R.id.et_search, 0, false);
                ImageView etSearchCross = Util.getCrossImage(aq, R.id.et_search);
                etSearchCross.setOnClickListener(view1 -> et_search.setText(""));

                // radio button listener for selecting type of data
                View.OnClickListener rbListener = (View view1) -> {
                    boolean by_age = (view1.getId() == R.id.rb_form_by_age);
                    if (isFormByAge.get() == by_age) return; // do nothing if same item is clicked again
                    isFormByAge.set(by_age);

                    // reload data by selected type
                    loadAddScreeningFormData(activity, true, by_age ? ageInDays : "", true, (isValidData2) -> {
                        if (isValidData2) {
                            // update list adapter with data
                            setScreeningListAdapter(activity, pid, loadListener, dialog, rv,
                                    DynamicScreeningFormListModel.getInstance().getFilteredData(TextUtils.getFieldText(et_search)));
                        }
                    });
                };
                RadioButton rbByAge = ListItemUtil.getRadioBtn(view, R.id.rb_form_by_age);
                RadioButton rbGeneral = ListItemUtil.getRadioBtn(view, R.id.rb_form_all);
                rbByAge.setOnClickListener(rbListener);
                rbGeneral.setOnClickListener(rbListener);

                // update list adapter with data by setting initial filtered data
                setScreeningListAdapter(activity, pid, loadListener, dialog, rv,
                        DynamicScreeningFormListModel.getInstance().getFilteredData(TextUtils.getFieldText(et_search)));

                // Every text change rebuilds the adapter from the cached list filtered by the new
                // text; clearing the text hides the cross icon.
                et_search.addTextChangedListener(new InputTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String searchText = s.toString();
                        // show cross when text is entered in search box
                        if (TextUtils.isValidValues(searchText)) {
                            etSearchCross.setVisibility(View.VISIBLE);
                        } else {
                            etSearchCross.setVisibility(View.GONE);
                        }

                        // update list adapter with data by setting new filtered data
                        setScreeningListAdapter(activity, pid, loadListener, dialog, rv,
                                DynamicScreeningFormListModel.getInstance().getFilteredData(searchText));
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                DialogUtil.show(dialog, activity);
            } else {
                // show error message
                if (ServiceUtil.isValidCode(DynamicScreeningFormListModel.getInstance().response.code)) {
                    DialogUtil.showStaticInfoDialog(activity, "Error", "No Data found");
                } else {
                    DialogUtil.showStaticInfoDialog(activity, "Error", "Error loading dynamic forms data");
                }
            }
        });
    }

    /**
     * Replaces the adapter entirely on each call instead of updating the existing one. Clicking a
     * row opens the options dialog for that form and closes the picker.
     */
    private void setScreeningListAdapter(FragmentActivity activity, String pid, LoadApiListener loadApiListener, Dialog dialog,
                                         RecyclerView rv, ArrayList<DynamicScreeningFormItemModel> filteredList) {
        // update list adapter with data by setting filtered list
        rv.setAdapter(new RecyclerViewAdapter<DynamicScreeningFormItemModel>(filteredList) {
            @Override
            public RecyclerView.ViewHolder setViewHolder(ViewGroup parent) {
                View view = ListItemUtil.getInflatedLayout(activity, R.layout.add_dynamic_screening_list_item, parent);
                return new AddDynamicScreeningOptionItemViewHolder(view);
            }

            @Override
            public void onBindData(RecyclerView.ViewHolder holder1, DynamicScreeningFormItemModel dto) {
                // setting data
                AddDynamicScreeningOptionItemViewHolder holder = (AddDynamicScreeningOptionItemViewHolder) holder1;
                holder.tvTitle.setText(TextUtils.getFormatText(dto.title));
                String specialityText = dto.getSpecialityText();
                if (!TextUtils.isValidValues(specialityText)) {
                    specialityText = "Specialties not attached";
                }
                DynamicFormsUtil.setTwoColorText(holder.tvSpeciality, "Speciality", specialityText);
                DynamicFormsUtil.setTwoColorText(holder.tvUpdateBy, "Updated by ", dto.updatedByName);

                // setting updated at
                if (TextUtils.isValidValues(dto.updated)) {
                    String updated = DateTimeUtil.getDisplayDateTimeFAMPM(dto.updated);
                    holder.tvUpdate.setText("Updated at " + updated);
                    holder.tvUpdate.setVisibility(View.VISIBLE);
                } else {
                    holder.tvUpdate.setVisibility(View.GONE);
                }

                // show options dialog when an item is clicked
                holder.itemView.setOnClickListener((view) -> {
                    // Works on a clone so blanking the id does not touch the form item held in the
                    // cached list, which is filtered again on later searches.
                    DynamicScreeningFormItemModel newObj = dto.clone();
                    KeyBoardUtil.hideKeyboardView(holder.itemView);
                    newObj.id = "";
                    // The options dialog is shown before the picker is dismissed; both use the
                    // same activity.
                    showOptionsDialog(activity, newObj, pid, loadApiListener);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Applied after the adapter is set, on every rebuild.
        RecyclerViewUtil.setRecyclerSetting(activity, rv);
    }

    @Override
    public boolean onClearData() {
        instance = null;
        return false;
    }

    /**
     * Fetches the form list unless a cached one is valid and no reload is forced. With a null
     * activity it returns without ever calling the listener.
     */
    public void loadAddScreeningFormData(FragmentActivity activity, boolean forceReload, String ageInDays, boolean showProgress,
                                         LoadApiListener loadListener) {
        if (activity == null) {
            return;
        }
        if (!forceReload && DynamicScreeningFormListModel.getInstance().isValidData()) {
            if (loadListener != null) {
                // Only reached when isValidData is already true, so the listener always gets true
                // on this path.
                loadListener.onLoadData(DynamicScreeningFormListModel.getInstance().isValidData());
            }
        } else {
            // Stored before the request so loadAddDynamicScreeningFormCallback can find it; the
            // same listener is also passed to the service.
            mLoadAddScreeningFormListener = loadListener;
            DynamicScreeningService dynamicScreeningService = new DynamicScreeningService(activity);

            // call add screening form list API
            dynamicScreeningService.getAddDynamicScreeningFormList(loadListener, ageInDays,
                    new CallBack(this, "loadAddDynamicScreeningFormCallback"), showProgress);
        }
    }

    /**
     * Copies the returned model into the shared list model, then reports true only if both the
     * response code and the data are valid. The listener is cleared so it fires once per load.
     */
    public void loadAddDynamicScreeningFormCallback(Object callbackId, Object model) {
        DynamicScreeningFormListModel.getInstance().setList((DynamicScreeningFormListModel) model);
        LoadApiListener listener = mLoadAddScreeningFormListener;
        if (listener != null) {
            listener.onLoadData(ServiceUtil.isValidCode(DynamicScreeningFormListModel.getInstance().response.code) &&
                    DynamicScreeningFormListModel.getInstance().isValidData());
            mLoadAddScreeningFormListener = null;
        }
    }

    /**
     * Stores the activity and pid right away, because the save and share callbacks that follow
     * have no other way to reach them.
     */
    public void showDialogForPatientEmailInput(FragmentActivity activity, String pid, DynamicScreeningFormItemModel formItemModel, boolean emailOnly, LoadApiListener loadApiListener) {
        mTempContext = activity;
        mTempPid = pid;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_share_screening, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(activity, view);
        ((AQuery) aq.id(R.id.btnSave)).text("Send");
        EditText tvEmail = Util.getFloatingLabelInput(aq, "Email", R.id.etEmail, 0, true);
        tvEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText tvPhone = Util.getPhoneFloatingInput(aq, "Phone", R.id.etPhone, 0, true);
        EditText etValidity = Util.getNumberFloatingInput(aq, "Validity", R.id.etValidity, 3, true);
        etValidity.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // adding TextWatcher for applying phone mask
        PhoneNumberMaskUtil.setMaskListener(tvPhone, "", (maskFilledText) -> {
            mTempPhoneNumber = maskFilledText;
        });
        // Blocks dismissal by outside touch so input is only discarded through Cancel.
        dialog.setCanceledOnTouchOutside(false);

        // on click listener for send and cancel buttons
        View.OnClickListener clickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.btnCancel: {
                    dialog.dismiss();
                    break;
                }
                case R.id.btnSave: {
                    String email = TextUtils.getFormatText(tvEmail.getText().toString());
                    String validity = TextUtils.getFormatText(etValidity.getText().toString());
                    // Checks email, then phone, then validity; each failure shows a toast and
                    // returns before the dismiss below, leaving the dialog open for correction.
                    if (!Util.isValidMail(email)) {
                        ToastUtil.getInstance().showToastMsg(activity, "Please enter valid Email");
                        return;
                    } else if (!TextUtils.isValidValues(mTempPhoneNumber) || !TextUtils.isPhoneNumberLimitValid(mTempPhoneNumber)) {
                        ToastUtil.getInstance().showToastMsg(activity, "Please enter valid phone number.");
                        return;
                    } else {
                        // An empty field keeps 0 and is rejected, as is "0"; for example "7"
                        // passes and is stored as the string "7" in mDaysValidity.
                        int validityNum = 0;
                        if (TextUtils.isValidValues(validity)) {
                            validityNum = TextUtils.getIntegerValue(validity);
                        }
                        if (validityNum <= 0) {
                            ToastUtil.getInstance().showToastMsg(activity, "Validity can not be empty or 0.");
                            return;
                        }
                        mTempEmail = email;
                        mDaysValidity = validityNum + "";
                        // Temp fields are set only after all checks pass, so a rejected attempt
                        // leaves the earlier values in place.
                        mTempListener = loadApiListener;
                        // Shown here and dismissed in shareScreeningCallback, or in
                        // addScreeningCallback when the save fails.
                        ServiceProgressDialog.showDialog(activity);
                        // With emailOnly true, the given form's id is shared directly; otherwise
                        // the form is saved first and the id returned by the save is shared. The
                        // options dialog always passes false.
                        if (emailOnly) {
                            sendScreeningEmail(formItemModel.id, true);
                        } else {
                            // API call to save screening and get its id
                            saveScreeningAndGetId(activity, pid, formItemModel);
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                }
            }
        };

        ((AQuery) aq.id(R.id.btnSave)).clicked(clickListener);
        ((AQuery) aq.id(R.id.btnCancel)).clicked(clickListener);
        DialogUtil.show(dialog, activity);
    }

    /**
     * Serializes the form model with Gson, adds the pid and posts it; addScreeningCallback handles
     * the reply. A JSON error is only logged and no request is sent.
     */
    private void saveScreeningAndGetId(FragmentActivity activity, String pid, DynamicScreeningFormItemModel formItemModel) {
        try {
            JSONObject jsonObject = GsonUtil.getJSONObj(formItemModel);
            jsonObject.put("pid", pid);

            DynamicScreeningService addDynamicScreeningService = new DynamicScreeningService(activity);
            addDynamicScreeningService.addDynamicScreening(jsonObject, new CallBack(this, "addScreeningCallback"), false);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Treats response code 0 (compared as text) together with a valid id as success. For example,
     * code 0 with an id tells mTempListener true and shares that id; any other code only closes
     * the progress dialog.
     */
    public void addScreeningCallback(Object callbackId, Object model) {
        AddScreeningCallBackModel.getInstance().setList((AddScreeningCallBackModel) model);
        String shareCode = (AddScreeningCallBackModel.getInstance().response.code) + "";
        ServiceUtil.getServiceMsg(AddScreeningCallBackModel.getInstance().response.message);
        if (shareCode.equalsIgnoreCase("0") && AddScreeningCallBackModel.getInstance().isValidId()) {
            String id = AddScreeningCallBackModel.getInstance().response.data.id;
            if (mTempListener != null) {
                mTempListener.onLoadData(true);
            }
            sendScreeningEmail(id, false);
        } else {
            ServiceProgressDialog.dismissDialog();
        }
    }

    /**
     * Builds the share payload from the fields set by the email dialog plus the given screening
     * id; encounter is always sent empty.
     */
    private void sendScreeningEmail(String id, boolean isOnlyEmail) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", mTempEmail);
            object.put("phone", mTempPhoneNumber);
            object.put("pid", mTempPid);
            object.put("screening_id", id);
            object.put("valid_days", mDaysValidity);
            object.put("encounter", "");
        } catch (Exception e) {
            Logger.logException(e);
        }

        // Uses the stored activity rather than a parameter, since this also runs from
        // addScreeningCallback.
        DynamicScreeningService dynamicScreeningService = new DynamicScreeningService(mTempContext);
        dynamicScreeningService.shareDynamicScreening(object, new CallBack(this, "shareScreeningCallback"), isOnlyEmail);
    }

    /**
     * Copies the reply into the shared GeneralModel, closes the progress dialog opened on Send,
     * and toasts the general message, but only if an activity is still stored.
     */
    public void shareScreeningCallback(Object callbackId, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        ServiceProgressDialog.dismissDialog();
        ServiceUtil.isGeneralCodeValid();
        if (mTempContext != null) {
            ToastUtil.getInstance().showToastMsg(mTempContext, Constants.getGeneralMsg());
        }
    }

    /**
     * Returns silently when the activity or form is null. Otherwise it offers two paths: open the
     * add fragment for this form, or go through the email dialog to save and share it.
     */
    private void showOptionsDialog(FragmentActivity activity, DynamicScreeningFormItemModel formItemModel, String pid, LoadApiListener loadApiListener) {
        if (activity == null || formItemModel == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_add_screening_options, null);
        builder.setView(view);
        Dialog dialog = builder.create();
        AQuery aq = new AQuery(activity, view);
        ((AQuery) aq.id(R.id.tv_screening_confirmation)).text(
                TextUtils.fromHtml(TextUtils.getboldText(formItemModel.title) + ".  Choose below, how you'd like to proceed?")
        );
        ((AQuery) aq.id(R.id.img_cross)).clicked(view1 -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        ((AQuery) aq.id(R.id.btn_add_screening)).clicked(view1 -> {
            // The dialog is dismissed before the fragment replace, so it is gone before the new
            // screen appears.
            dialog.dismiss();
            AddDynamicScreeningFragment addDynamicScreeningFragment = AddDynamicScreeningFragment.newInstance(formItemModel, "");
            BaseActivity.replaceFragmentByTag(activity, addDynamicScreeningFragment);
        });
        ((AQuery) aq.id(R.id.btn_send_patient_email)).clicked(view1 -> {
            // The email dialog is opened before this one closes, and emailOnly is false so the
            // form is saved before it is shared.
            showDialogForPatientEmailInput(activity, pid, formItemModel, false, loadApiListener);
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(false);
        DialogUtil.show(dialog, activity);
    }

    /**
     * Looks up the four row TextViews once per inflated row, so onBindData only sets text and
     * visibility.
     */
    private static class AddDynamicScreeningOptionItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvSpeciality, tvUpdateBy, tvUpdate;

        AddDynamicScreeningOptionItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = ListItemUtil.getTV(itemView, R.id.dh_title);
            tvSpeciality = ListItemUtil.getTV(itemView, R.id.dh_speciality);
            tvUpdateBy = ListItemUtil.getTV(itemView, R.id.dh_updated_by);
            tvUpdate = ListItemUtil.getTV(itemView, R.id.dh_updated);
        }
    }

    /**
     * Deep copy: each question is cloned into a new list sized to match. A list that fails
     * ListUtil's validity check yields a new empty list rather than null, so callers can iterate
     * the result directly.
     */
    public static ArrayList<PediatricsListModel.Question> getQuestionListClone(ArrayList<PediatricsListModel.Question> questions) {
        if (ListUtil.isValidArrayList(questions)) {
            ArrayList<PediatricsListModel.Question> cloned = new ArrayList<>(
                    questions.size());
            questions.forEach((question) -> {
                cloned.add(question.clone());
            });
            return cloned;
        }
        return new ArrayList<>();
    }
}
