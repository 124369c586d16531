/*
 * Shows an editable form built from a serialized form-history item, with one block per section of
 * its JSON data, and hands the edited item back to a listener on save. The factory stores the note
 * section slug and the item in the arguments bundle, and onCreate reads them back. onViewCreated
 * then builds one FormBuilder per section through initDynamicViews and attaches speech input to
 * the text fields those builders collect. On save, every builder must report valid data before
 * each section's elements are copied back into the matching JSON entry; the listener is then
 * called once and cleared, and the fragment is popped. Cancel and back both release the note
 * section lock for the current encounter.
 */
package fragments.dynamicForms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import fragments.AWV.Histories.dynamicHistory.interfaces.DynamicFormSaveDataListener;
import fragments.AWV.Histories.dynamicHistory.models.DynamicHistoryFormItemModel;
import fragments.BaseFragment;
import fragments.SocketIO.Utils.SocketUtil;
import fragments.dynamicForms.models.DynamicFormElementModel;
import fragments.dynamicForms.models.DynamicFormJsonDataModel;
import fragments.encounter.EncounterUtil;

import java.util.ArrayList;
import java.util.List;

import org.evsarix.carecinch.R;

import util.dynamicFormsUtil.FormBuilder;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListUtil;

public class AddEncDynamicFormFragment extends BaseFragment implements View.OnClickListener {
    private static final String BUNDLE_JSON_DATA_KEY = "bundle_json_data_key";
    private static final String BUNDLE_NOTE_SECTION_SLUG = "bundle_note_section_slug";
    private static final String TAG = "TempDynamicFormFragment::: ";

    private DynamicFormSaveDataListener mDynamicFormSaveDataListener;

    private String mNoteSectionSlug;

    private DynamicHistoryFormItemModel mSelectedData;

    /**
     * One entry per rendered section, filled by initDynamicViews in the same order as
     * mSelectedData.jsonData; speech setup and save both read it, so it must be populated before
     * either runs.
     */
    private final ArrayList<DynamicFormSections> formSectionsList = new ArrayList<>();

    public void setDynamicFormSaveDataListener(DynamicFormSaveDataListener dynamicFormSaveDataListener) {
        mDynamicFormSaveDataListener = dynamicFormSaveDataListener;
    }

    /**
     * The save listener is not part of the arguments, so callers must attach it separately with
     * setDynamicFormSaveDataListener.
     */
    public static AddEncDynamicFormFragment newInstance(String noteSectionSlug, DynamicHistoryFormItemModel obj) {
        AddEncDynamicFormFragment fragment = new AddEncDynamicFormFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_JSON_DATA_KEY, obj);
        args.putString(BUNDLE_NOTE_SECTION_SLUG, noteSectionSlug);
        args.putSerializable(BUNDLE_JSON_DATA_KEY, obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are missing both fields stay null, and the later isValidFormData checks
        // skip the form setup and title.
        if (isValidArgs()) {
            mSelectedData = (DynamicHistoryFormItemModel) getSerialize(BUNDLE_JSON_DATA_KEY);
            mNoteSectionSlug = getArgStr(BUNDLE_NOTE_SECTION_SLUG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_add_enc_dynamic_form, container, false);
        // mAQuery is bound to this inflated view, so later id lookups such as getLinearLayout and
        // the button bindings resolve inside this layout.
        mAQuery = new AQuery(getActivity(), view);
        return view;
    }

    private void initDynamicViews() {
        final LinearLayout llDynamicViews = getLinearLayout(R.id.ll_dynamic_views, mAQuery);
        DynamicFormSections formSections;
        if (isValidFormData() && mSelectedData.isValidJsonData()) {
            // Section headers are shown only when there is more than one section; for example, a
            // single-section form renders its fields with no header, while two sections each get
            // their formatted title.
            boolean isSingleList = ListUtil.isSizeOne(mSelectedData.jsonData);
            for (DynamicFormJsonDataModel dataModel : mSelectedData.jsonData) {
                // Each section gets its own header-plus-container view, appended to llDynamicViews
                // in list order before its inputs are built.
                View view = getLayoutInflater().inflate(R.layout.dynamic_form_section_header_layout, null);

                TextView tvHeader = view.findViewById(R.id.tv_header_text);
                if (!isSingleList) {
                    showViews(tvHeader);
                    tvHeader.setText(TextUtils.getFormatText(dataModel.title));
                }

                LinearLayout llViewLayout = view.findViewById(R.id.ll_view_layout);

                llDynamicViews.addView(view);

                formSections = new DynamicFormSections();
                formSections.dataObj = dataModel;
                formSections.formBuilder = new FormBuilder(this, llViewLayout);
                // Builds the section's inputs into llViewLayout; the builder was handed that
                // container on the line above.
                formSections.populateFromData();
                formSectionsList.add(formSections);
            }
        }
    }

    private boolean isValidFormData() {
        return mSelectedData != null;
    }

    private ArrayList<DynamicFormElementModel> getElementsData() {
        if (isValidFormData()
                && mSelectedData.isValidJsonData()
                && mSelectedData.jsonData.get(0) != null) {
            return mSelectedData.jsonData.get(0).getElements();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AQuery) mAQuery.id(R.id.btnSave)).clicked(this);
        ((AQuery) mAQuery.id(R.id.btnCancel)).clicked(this);
        // Sections must exist before their text fields can be gathered for speech input.
        initDynamicViews();
        if (ListUtil.isValidList(formSectionsList)) {
            final List<EditText> editTextList = new ArrayList<>();
            for (DynamicFormSections formSections : formSectionsList) {
                editTextList.addAll(formSections.formBuilder.getEditextsForNuance());
            }
            if (ListUtil.isValidList(editTextList)) {
                // Speech input is enabled on a later pass of the UI handler, and skipped if the
                // activity is no longer valid by then.
                mUiHandler.post(() -> {
                    if (isNotValidAct()) return;
                    enableSpeechView(editTextList.toArray(new EditText[0]));
                });
                log("Nuance init in AddEncDynamicFormFragment");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                onCustomBackPress();
                break;
            case R.id.btnSave:
                handleSaveClick();
                break;
        }
    }

    private void handleSaveClick() {
        // Validation stops at the first section whose builder reports invalid data; in that case
        // nothing is copied back, the listener is not called and the fragment stays open.
        if (ListUtil.isValidList(formSectionsList)) {
            for (DynamicFormSections sections : formSectionsList) {
                if (sections.formBuilder != null && !sections.formBuilder.isFormDataValid()) {
                    showToast("Data Invalid");
                    return;
                }
            }
        }
        if (mSelectedData.isValidJsonData()) {
            // Sections are matched to JSON entries by both id and title, and the builder's updated
            // elements replace that entry's elements; an entry with no matching section keeps its
            // old elements.
            for (DynamicFormJsonDataModel item : mSelectedData.jsonData) {
                for (DynamicFormSections formSections : formSectionsList) {
                    if (TextUtils.areTwoStringEqual(item.id, formSections.dataObj.id)
                            && TextUtils.areTwoStringEqual(item.title, formSections.dataObj.title)) {
                        item.elements = formSections.formBuilder.getUpdatedElements();
                        break;
                    }
                }
            }
        }

        if (mDynamicFormSaveDataListener != null) {
            mDynamicFormSaveDataListener.onDataSaveListener(mNoteSectionSlug, mSelectedData);
            // Clearing the listener means a second save on this instance does not notify the
            // caller again.
            mDynamicFormSaveDataListener = null;
        }
        popupBack();
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isNotValidAct()) return;

        if (isValidFormData()) {
            setTitleBarBelowText(mSelectedData.title + " Form");
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the speech component when the view goes away, since it was set up on this view's
        // text fields.
        NuanceUtil.getInstance().close();
        super.onDestroyView();
    }
    @Override
    public void onCustomBackPress() {
        // Unlocks this note section for the current encounter before the normal back handling, so
        // the cancel button, which calls this method, also releases the lock.
        SocketUtil.getInstance().unLockSec(EncounterUtil.encounterId, mNoteSectionSlug, NONE, false);
        super.onCustomBackPress();
    }

    /**
     * Pairs one JSON section with the FormBuilder that renders it; handleSaveClick uses dataObj's
     * id and title to find the matching entry.
     */
    public static class DynamicFormSections {

        public DynamicFormJsonDataModel dataObj;

        public FormBuilder formBuilder;

        /**
         * Does nothing when the builder or the data is missing or the section has no elements.
         */
        public void populateFromData() {
            if (formBuilder != null && dataObj != null
                    && dataObj.isValidElementsList()) {
                formBuilder.createFromData(dataObj.getElements());
            }
        }

    }
}
