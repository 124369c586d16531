/*
 * Shows a form for sending an eConsent: an email, an optional mobile number, a validity in days,
 * either typed consent text or a chosen template, and a consent category. When the view is created
 * it requests the category and template lists through ConsentUtils and fills the two spinners from
 * them. The radio group switches between typing and template modes, and each switch clears both
 * chosen ids. Input gathers in the shared AddEConsentModel singleton: the phone mask and spinner
 * callbacks write to it as the user edits, and the text fields are copied in on save. addConsent
 * then checks the fields in a fixed order and submits, popping back only when the service reports
 * success.
 */
package fragments.Demographic.Consent;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Demographic.Consent.models.AddEConsentModel;
import fragments.Demographic.Consent.models.ConsentCategoryModel;
import fragments.Demographic.Consent.models.ConsentTemplateModel;
import fragments.encounter.listeners.OnLoadSettingListener;

import org.evsarix.carecinch.R;

import util.utilities.Constants;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.phoneNumberMask.PhoneNumberMaskUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.volley.ServiceUtil;

public class AddEConsentFragment extends BaseFragment {

    private static final String PAGE_TITLE = "Add eConsent";
    /**
     * Field references are filled in initViews and read again on save, so they are only usable
     * after onViewCreated has run with a valid activity.
     */
    private EditText mEmailEdt, mNumberEdt, mValidityEdt, mWriteConsentEdt;
    private RadioGroup mCreateConsentRdGrp;
    private MaterialSpinner mConsentTempSp, mCategorySp;

    /**
     * Factory taking no arguments; all form state lives in AddEConsentModel rather than in
     * fragment arguments.
     */
    public static AddEConsentFragment getInstance() {
        return new AddEConsentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_econsent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views, listeners and the list requests are set up only when isValidAct passes; otherwise
        // mAQuery stays unset and the buttons get no click handlers.
        if (isValidAct()) {
            mAQuery = new AQuery(getAct(), view);
            initViews();
            // get category list
            ConsentUtils.getInstance().getConsentCatList(getAct(), true,
                    () -> {
                setCategorySpData();
                // as by default option is create new so disable spinner
                if (isValidAct()) {
                    // The callback runs once the category request completes, so the activity is
                    // checked again before the spinner is touched.
                    SpinnerUtil.disableSpinner(getAct(), mCategorySp);
                }
            });

            // get consent template list
            ConsentUtils.getInstance().getConsentTempList(getAct(), false, this::setTemplateSpData);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onCreateView so the title is applied again each time the
        // fragment becomes visible.
        setTitleBarBelowText(PAGE_TITLE);
    }

    private void initViews() {
        mEmailEdt = Util.getFloatingLabelInput(mAQuery, "Email", R.id.edt_email, 0, true);
        mEmailEdt.setSingleLine(true);
        mEmailEdt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mNumberEdt = Util.getPhoneFloatingInput(mAQuery, "Mobile", R.id.edt_number, 0, true);
        // The number reaches the model only through this listener; saveDataToModel does not copy
        // mNumberEdt.
        PhoneNumberMaskUtil.setMaskListener(mNumberEdt, "",
                number -> AddEConsentModel.getInstance().number = number);
        mValidityEdt = Util.getNumberFloatingInput(mAQuery, "Validity In Days",
                R.id.edt_validity, 2, true);
        mWriteConsentEdt = Util.getFloatingLabelInput(mAQuery, "Type consent here",
                R.id.edt_write_consent, 0, true);

        mCreateConsentRdGrp = (RadioGroup) mAQuery.id(R.id.rd_grp_create_consent).getView();

        mCategorySp = SpinnerUtil.getCustomSpinner(getAct(), "Category", R.id.sp_category, true, null);
        mConsentTempSp = SpinnerUtil.getCustomSpinner(getAct(), "Select From Template",
                R.id.sp_consent_template, true, null);

        // Only the create-new button selects typing mode; any other checked id is treated as
        // template mode.
        mCreateConsentRdGrp.setOnCheckedChangeListener((group, checkedId) ->
                toggleLayoutForConsentOption(checkedId == R.id.rdBtn_create_new));

        mAQuery.id(R.id.btnSave).clicked(view -> {
            if (isValidAct()) {
                addConsent();
            }
        });
        mAQuery.id(R.id.btnCancel).clicked(view -> popupBackDefault());
    }

    /**
     * Checks run in this order, and the first failure shows a toast and returns without calling
     * the service: email present and well formed, number within limits if one was given, validity
     * above zero, consent text or template depending on the mode, then category.
     */
    private void addConsent() {
        saveDataToModel();
        if (TextUtils.isTextValid(AddEConsentModel.getInstance().email) &&
                Util.isValidMail(AddEConsentModel.getInstance().email)) {

            // The phone is optional: an empty number skips the limit check, and only a non-empty
            // number that fails it is rejected.
            if (TextUtils.isTextValid(AddEConsentModel.getInstance().number) &&
                    !TextUtils.isPhoneNumberLimitValid(AddEConsentModel.getInstance().number)) {
                showToast("Enter phone number and try again");
                return;
            }

            int validityInt = 0;
            String validity = TextUtils.getFieldText(mValidityEdt);
            // An empty field keeps validityInt at 0, which is rejected just below; for example
            // "30" parses to 30 and passes, while "0" fails the same check.
            if (!validity.isEmpty()) validityInt = Integer.valueOf(validity);
            if (validityInt <= 0) {
                showToast("Validity can not be empty or 0");
                return;
            }

            // check consent data valid & selection from template
            if (AddEConsentModel.getInstance().isCreateNew) {
                if (!TextUtils.isTextValid(AddEConsentModel.getInstance().consentDesc)) {
                    showToast("Please write consent and try again");
                    return;
                }
            }else {
                if (!TextUtils.isTextValid(AddEConsentModel.getInstance().templateId)) {
                    showToast("Please select template first");
                    return;
                }
            }

            if (!TextUtils.isTextValid(AddEConsentModel.getInstance().categoryId)) {
                showToast("Please select consent category and try again");
                return;
            }

            // onLoadSuccess pops back only when the service's general code is valid; otherwise the
            // general message is shown and the form stays open for another try.
            ConsentUtils.getInstance().addEConsent(getAct(), AddEConsentModel.getInstance(), true,
                    new OnLoadSettingListener() {
                @Override
                public void onLoadSuccess() {
                    if (ServiceUtil.isGeneralCodeValid()) {
                        popupBackDefault();
                    }else {
                        showToast(Constants.getGeneralMsg());
                    }
                }
            });
        }else {
            showToast("Please enter valid email and try again");
        }
    }
    /**
     * Copies only the three free-text fields; number, ids and mode are already written into the
     * model by their listeners.
     */
    private void saveDataToModel() {
        AddEConsentModel.getInstance().email = TextUtils.getFieldText(mEmailEdt);
        AddEConsentModel.getInstance().validity = TextUtils.getFieldText(mValidityEdt);
        AddEConsentModel.getInstance().consentDesc = TextUtils.getFieldText(mWriteConsentEdt);
    }

    /**
     * Resetting first means a category or template picked in the other mode never carries over. In
     * template mode the category spinner is disabled because its value comes from the chosen
     * template.
     */
    private void toggleLayoutForConsentOption(boolean isCreateNew) {
        // saving create new state
        AddEConsentModel.getInstance().isCreateNew = isCreateNew;
        // reset categoryId & templateId along with both spinners
        resetSpinnerData();
        if (isCreateNew) {
            mAQuery.id(R.id.edt_write_consent).visible();
            mAQuery.id(R.id.sp_consent_template).gone();
            setCategorySpData();
        }else {
            mAQuery.id(R.id.edt_write_consent).gone();
            mAQuery.id(R.id.sp_consent_template).visible();
            SpinnerUtil.disableSpinner(getAct(), mCategorySp);
        }
    }

    /**
     * Puts both ids and both spinner displays back to NONE, so a category or template must be
     * picked again after each mode switch.
     */
    private void resetSpinnerData() {
        AddEConsentModel.getInstance().templateId = NONE;
        AddEConsentModel.getInstance().categoryId = NONE;
        SpinnerUtil.setSpinnerDefaultData(mConsentTempSp, NONE);
        SpinnerUtil.setSpinnerDefaultData(mCategorySp, NONE);
    }

    /**
     * Does nothing unless the template list is valid. Picking a template stores its id and looks
     * up its category by data.category. If the lookup finds nothing, categoryId keeps its reset
     * value and the save check on category rejects the form.
     */
    private void setTemplateSpData() {
        if (ConsentTemplateModel.getInstance().isValidTempList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mConsentTempSp,
                    SpinnerUtil.getSpinnerData(ConsentTemplateModel.getInstance().response.consentTempList), item ->{
                ConsentTemplateModel.TemplateData data = (ConsentTemplateModel.TemplateData) item.dataItem;
                if (data != null) {
                    // set template id in Model
                    AddEConsentModel.getInstance().templateId = data.id;
                    // find category id in category list
                    ConsentCategoryModel.CatType catType = ConsentCategoryModel.getInstance().findCatById(data.category);
                    if (catType != null) {
                        AddEConsentModel.getInstance().categoryId = catType.id;
                        SpinnerUtil.setSpinnerDefaultData(mCategorySp, catType.toString());
                    }
                }
            });
        }
    }

    /**
     * The adapter is set only when the category list is valid; a selection whose data item is null
     * leaves categoryId unchanged.
     */
    private void setCategorySpData() {
        if (ConsentCategoryModel.getInstance().isValidCatList()) {
            SpinnerUtil.setSpinnerAdapter(getAct(), mCategorySp,
                    SpinnerUtil.getSpinnerData(ConsentCategoryModel.getInstance().response.data.catTypeList),
                    item -> {
                ConsentCategoryModel.CatType catType = (ConsentCategoryModel.CatType) item.dataItem;
                if (catType != null) {
                    AddEConsentModel.getInstance().categoryId = catType.id;
                }
            });
        }
    }

    /**
     * Hides the Save and Cancel bar while the keyboard is shown and restores it when the keyboard
     * closes.
     */
    @Override
    public void showHideKeyboard(boolean isVisible) {
        if (isVisible) {
            mAQuery.id(R.id.llBottomButtons).gone();
        }else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
