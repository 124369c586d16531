/*
 * Lets the user record one contact entry (date, method, status, the provider who made contact, and
 * comments) in a TCMContactModel, then hands it to a listener. The model comes from the fragment
 * arguments or starts empty, and the form widgets write into it as the user edits: the date picker
 * sets contactDate, the spinners set method and status titles, and the provider autocomplete sets
 * contactById, contactByTitle and providerSpecialty. Prefilling happens in populateData, which
 * runs 300 ms after the view is built. On save the fields are checked, method and status titles
 * are swapped for option ids, the listener is told, and the fragment pops itself off the stack.
 */
package fragments.TCM;

import activities.DocToMeApplication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;

import fragments.BaseFragment;
import fragments.CCM.CCMUtil;
import fragments.TCM.models.TCMContactModel;
import fragments.TCM.models.TCMSettingsModel;
import fragments.TCM.services.TCMService;

import models.Patient;
import models.Provider;

import org.evsarix.carecinch.R;

import services.BaseService;

import util.utilities.AppData;
import util.utilities.DateTimePickerUtil;
import util.utilities.DateTimeUtil;
import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteAdapterUtil;
import util.utilities.autoCompleteTextUtil.AutoCompleteUtil;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;

/**
 * The screen's state lives in mTCMContactModel, which the widgets share; the widget fields are
 * only assigned in initViews, so they are null until onViewCreated has run.
 */
public class AddTCMContactFragment extends BaseFragment implements View.OnClickListener {
    private EditText etContactDate, edtContactNotes, etContactBy;

    private MaterialSpinner mSpContactMethod;
    private MaterialSpinner mSpStatus;
    private TCMContactModel mTCMContactModel;
    private Provider mSelectedProvider;
    private AutoCompleteTextView autoProviders;
    private RoundedImageView imgSearchedProvider;
    private ImageView imgDeleteProvider;
    private TextView tvSearchedProvider, tvProviderSpeciality, tvProviderHeading;
    private TCMService mTcmService;
    private LinearLayout llProviderPanel;
    /**
     * Read from preferences in onCreate and used to pick the back navigation in both cancel and
     * save.
     */
    private boolean mFromInitiateContact;
    private String ADD_CONTACT_CONFIRMATION = "Are you sure you want to add this contact?";
    private OnAddContact mOnAddContact;
    protected Patient mSelectedPatient;

    /**
     * The callback receives the same model instance the form edited, not a copy made here.
     */
    public interface OnAddContact {
        void contactAdded(TCMContactModel tcmContactModel);
    }

    /**
     * The model travels as a Serializable argument under TCMUtil.BUNDLE_TCM_MODEL_KEY so onCreate
     * can read it back; passing null gives an empty model there.
     */
    public static AddTCMContactFragment getInstance(TCMContactModel tcmContactModel) {
        AddTCMContactFragment addTCMContactFragment = new AddTCMContactFragment();
        Bundle args = new Bundle();
        args.putSerializable(TCMUtil.BUNDLE_TCM_MODEL_KEY, tcmContactModel);
        addTCMContactFragment.setArguments(args);
        return addTCMContactFragment;
    }

    public void setContactAddListener(OnAddContact onAddContact) {
        this.mOnAddContact = onAddContact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        // The initiate-contact flag is only read when arguments exist, so a fragment built without
        // getInstance keeps it false.
        if (getArguments() != null) {
            mTCMContactModel = (TCMContactModel) getArguments().getSerializable(TCMUtil.BUNDLE_TCM_MODEL_KEY);
            mFromInitiateContact = DocToMeApplication.prefs.getIsFromTCMInitiateContact();
        }
        // Keeps the model non-null so the listeners and populateData can write to it without
        // checks.
        if (mTCMContactModel == null)
            mTCMContactModel = new TCMContactModel();
        mTcmService = new TCMService(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_tcm_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        initViews();
        setSpinnerData();
        // The prefill is delayed, so it runs after initViews and setSpinnerData have attached the
        // spinner adapters that setSpinnerDefaultData relies on.
        mUiHandler.postDelayed(this::populateData, 300);
        manageProviderAutoTv();
    }

    private void initViews() {
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);

        etContactDate = Util.getDisableFloatingInput(mAQuery, "Contact Date", R.id.edt_contact_date, true, null, false
        );
        // The save check reads the text of this field, while the model's contactDate is only set
        // when a date is picked or by initiateContactAdd.
        etContactDate.setOnClickListener(v -> {
            DateTimePickerUtil.getInstance().showDatePickerDialog(getAct(), etContactDate, false, false);
            // Converts the displayed date back to the server format, so the model and the field
            // stay in step after each pick.
            DateTimePickerUtil.getInstance().setOnDateSetCustomListener(() -> mTCMContactModel.contactDate = DateTimeUtil.getServerDate(TextUtils.getFieldText(etContactDate)));
        });

        mSpContactMethod = SpinnerUtil.getCustomSpinner(getAct(), "Contact Method", R.id.spContactMethod, true, null);
        mSpStatus = SpinnerUtil.getCustomSpinner(getAct(), "Contact Status", R.id.spStatus, true, null);

        edtContactNotes = Util.getFloatingLabelInput(mAQuery, "Comments",
                R.id.edt_contact_notes, 0, false);

        autoProviders = AutoCompleteUtil.getCustomAutoCompleteTv(mAQuery, R.id.autoCompleteProvider, "Contact By", true
        );
        tvSearchedProvider = mAQuery.id(R.id.tvSearchedProviderName).getTextView();
        tvProviderSpeciality = mAQuery.id(R.id.tvSearchedProviderRole).getTextView();
        tvProviderHeading = mAQuery.id(R.id.tvProviderHeading).getTextView();
        llProviderPanel = (LinearLayout) mAQuery.id(R.id.llProviderView).getView();
        imgSearchedProvider = (RoundedImageView) mAQuery.id(R.id.imgSearchedProvider).getView();
        imgDeleteProvider = mAQuery.id(R.id.imgRemoveProvider).getImageView();

        // Clearing contactById alone is enough to make addContactInfo reject the form, because it
        // needs both id and title.
        imgDeleteProvider.setOnClickListener(v -> {
            autoProviders.setText("");
            mTCMContactModel.contactById = "";
            toggleAutocompleteView(true);
        });

    }

    /**
     * Each spinner is only filled when the shared settings hold valid data; otherwise it stays
     * empty and save fails with the matching "can't be empty" toast.
     */
    private void setSpinnerData() {
        if (TCMSettingsModel.getInstance().isValidContactMethodData()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mSpContactMethod,
                    SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.contactMethodList), item -> {
                // The model gets the option title here, not its id; addContactInfo converts it to
                // an option id before the model is handed on.
                if (item.dataItem != null) {
                    mTCMContactModel.contactMethod = ((TCMSettingsModel.ContactMethod) item.dataItem).title;
                }
            });
        }

        if (TCMSettingsModel.getInstance().isValidContactStatusData()) {
            SpinnerUtil.setSpinnerAdapter(getActivity(), mSpStatus,
                    SpinnerUtil.getSpinnerData(TCMSettingsModel.getInstance().response.data.contactStatusList), item -> {
                if (item.dataItem != null) {
                    mTCMContactModel.contactStatus = ((TCMSettingsModel.ContactStatus) item.dataItem).title;
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;

            case R.id.btnSave:
                addContactInfo();
                break;
        }
    }

    /**
     * From the initiate-contact flow, navigation returns toward AddTCMFragment via
     * Util.popupUntilPassingFragment; otherwise one default pop is done.
     */
    @Override
    public void onCustomBackPress() {
        if (mFromInitiateContact) {
            Util.popupUntilPassingFragment(getAct(), AddTCMFragment.class.getName());
        } else {
            popupBackDefault();
        }
    }

    /**
     * With no selected patient the method does nothing, showing no toast. The checks stop at the
     * first failure, in order: date, method, status, contact by.
     */
    private void addContactInfo() {
        if (mSelectedPatient != null) {
            if (!TextUtils.isValidValues(TextUtils.getFieldText(etContactDate))) {
                showToast("Contact Date can't be empty.");
                return;
            }
            if (!TextUtils.isValidValues(mTCMContactModel.contactMethod)) {
                showToast("Contact method can't be empty.");
                return;
            }
            if (!TextUtils.isValidValues(mTCMContactModel.contactStatus)) {
                showToast("Contact status can't be empty.");
                return;
            }
            // Both the id and the display title must be set, so a provider typed but not picked
            // from the suggestions is rejected.
            if (!TextUtils.isValidValues(mTCMContactModel.contactById) || !TextUtils.isValidValues(mTCMContactModel.contactByTitle)) {
                showToast("Contact by can't be empty.");
                return;
            }
            // Maps the chosen title to its option id; if no entry matches, for example when the
            // value is already an id from initiateContactAdd, the value is left as it is.
            TCMSettingsModel.ContactMethod contactMethod = TCMSettingsModel.getInstance().getContactMethodSlugFromName(mTCMContactModel.contactMethod);
            if (contactMethod != null)
                mTCMContactModel.contactMethod = contactMethod.optionId;
            TCMSettingsModel.ContactStatus contactStatus = TCMSettingsModel.getInstance().getContactStatusSlugFromName(mTCMContactModel.contactStatus);
            if (contactStatus != null)
                mTCMContactModel.contactStatus = contactStatus.optionId;

            // Comments are optional and are copied in only at save time.
            mTCMContactModel.contactComments = TextUtils.getFieldText(edtContactNotes);
            // The listener is told before navigating away; if none is set, the entry is dropped
            // while the screen still closes.
            if (mOnAddContact != null) {
                mOnAddContact.contactAdded(mTCMContactModel);
            }
            if (mFromInitiateContact) {
                Util.popupUntilPassingFragment(getAct(), AddTCMFragment.class.getName());
            } else {
                popupBackDefault();
            }
        }
    }

    /**
     * Prefills the model for a contact started by telephone or fax, overwriting any contact-by,
     * date and method from the arguments. With no chosen provider, the current user's id and name
     * from preferences stand in as the contact-by values.
     */
    private void initiateContactAdd(String initContactMethod) {
        if (mSelectedProvider == null) {
            mSelectedProvider = new Provider();
            mSelectedProvider.id = AppData.getUserId();
            mSelectedProvider.name = DocToMeApplication.prefs.getUserName();
        }
        mTCMContactModel.contactByTitle = mSelectedProvider.name;
        mTCMContactModel.contactById = mSelectedProvider.id;
        // Sets the model's date only; populateData copies it into the visible field afterwards.
        mTCMContactModel.contactDate = DateTimeUtil.getCurrentDate(false);
        TCMSettingsModel.ContactMethod contactMethod = TCMSettingsModel.getInstance().getContactMethodSlugFromName(initContactMethod);
        // Here the method becomes an option id directly, which populateData later turns back into
        // a title for the spinner.
        if (contactMethod != null)
            mTCMContactModel.contactMethod = contactMethod.optionId;

    }

    /**
     * Builds the provider suggestions from a request to the URL ProviderUtil gives and parses the
     * response with CCMUtil.getSuggestionList.
     */
    private void manageProviderAutoTv() {
        AutoCompleteAdapterUtil mAutoCompleteAdapterUtil = new AutoCompleteAdapterUtil();
        String providerUrl = ProviderUtil.getDocUrl("", "");
        mAutoCompleteAdapterUtil.setParams(getAct(), mAQuery, providerUrl, R.id.autoCompleteProvider,
                (parsedString, listener) -> listener.setRequiredData(CCMUtil.getSuggestionList(parsedString)));
        autoProviders.setAdapter(mAutoCompleteAdapterUtil.getAutocompleteAdapter());

        // Picking a suggestion fills all three provider fields of the model, then swaps the text
        // box for the provider panel.
        AutoCompleteUtil.setItemListener(autoProviders, autoCompleteObject -> {
            mTCMContactModel.contactById = autoCompleteObject.id;
            mTCMContactModel.contactByTitle = autoCompleteObject.name;
            mTCMContactModel.providerSpecialty = autoCompleteObject.speciality;
            setProviderData();
            Util.hideKeyboard(autoProviders);
        });
    }

    /**
     * Does nothing unless contactById is set, so the panel is never shown for an empty provider.
     */
    private void setProviderData() {
        if (TextUtils.isValidValues(mTCMContactModel.contactById)) {
            tvSearchedProvider.setText(mTCMContactModel.contactByTitle);
            tvProviderSpeciality.setText(mTCMContactModel.providerSpecialty);
            tvProviderHeading.setText("Contact By");
            toggleAutocompleteView(false);
            // Loads the provider picture by id, with a default contact drawable as the
            // placeholder.
            BaseService.downloadImageWithVolley(ProviderUtil.getProviderImgUrl(mTCMContactModel.contactById), imgSearchedProvider, R.drawable.male_contact_picture_circle);
        }
    }

    /**
     * true shows the search box and hides the chosen-provider panel; false does the reverse and
     * clears the typed text so old input does not stay behind the panel.
     */
    private void toggleAutocompleteView(boolean flagRemove) {
        if (flagRemove) {
            llProviderPanel.setVisibility(View.GONE);
            autoProviders.setVisibility(View.VISIBLE);
            ((AQuery) mAQuery.id(R.id.autoCompleteProvider)).visible();
        } else {
            llProviderPanel.setVisibility(View.VISIBLE);
            autoProviders.setVisibility(View.GONE);
            autoProviders.setText("");
            ((AQuery) mAQuery.id(R.id.autoCompleteProvider)).gone();
        }
    }

    /**
     * Hides the bottom buttons while the keyboard is up and shows them again once it closes.
     */
    @Override
    public void showHideKeyboard(boolean show) {
        ((AQuery) mAQuery.id(R.id.llBottomButtons)).visibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the form from the model after the views are ready. TCMUtil.INIT_CONTACT_VIA is matched
     * ignoring case, so "fax" or "FAX" both prefill as Fax, and any other value leaves the model
     * as passed in.
     */
    private void populateData() {

        if (TCMUtil.INIT_CONTACT_VIA.equalsIgnoreCase("Telephone")) {
            initiateContactAdd("Telephone");
        }
        if (TCMUtil.INIT_CONTACT_VIA.equalsIgnoreCase("Fax")) {
            initiateContactAdd("Fax");
        }
        if (mTCMContactModel != null) {
            if (TextUtils.isValidValues(mTCMContactModel.contactDate)) {
                if (mFromInitiateContact) {
                    etContactDate.setText(DateTimeUtil.getDisplayDate(mTCMContactModel.contactDate));
                } else {
                    etContactDate.setText(DateTimeUtil.getDisplayDate(mTCMContactModel.contactDate));
                }
            }
            // The model holds an option id at this point; it is mapped back to a title, because
            // the spinner is set by title, and unknown ids leave the spinner unset.
            if (TextUtils.isValidValues(mTCMContactModel.contactMethod)) {
                TCMSettingsModel.ContactMethod contactMethod = TCMSettingsModel.getInstance().getContactMethodByOption(mTCMContactModel.contactMethod);
                if (contactMethod != null && TextUtils.isValidValues(contactMethod.title))
                    SpinnerUtil.setSpinnerDefaultData(mSpContactMethod, contactMethod.title);
            }
            if (TextUtils.isValidValues(mTCMContactModel.contactStatus)) {
                TCMSettingsModel.ContactStatus contactStatus = TCMSettingsModel.getInstance().getContactStatusByOption(mTCMContactModel.contactStatus);
                if (contactStatus != null && TextUtils.isValidValues(contactStatus.title))
                    SpinnerUtil.setSpinnerDefaultData(mSpStatus, contactStatus.title);
            }
            // Only the autocomplete text is set here; setProviderData is not called, so the
            // provider panel stays hidden until a suggestion is picked.
            if (TextUtils.isValidValues(mTCMContactModel.contactByTitle)) {
                AutoCompleteUtil.setDefaultData(autoProviders, mTCMContactModel.contactByTitle);
            }
            if (TextUtils.isValidValues(mTCMContactModel.contactComments)) {
                edtContactNotes.setText(mTCMContactModel.contactComments);
            }
        }
    }
}
