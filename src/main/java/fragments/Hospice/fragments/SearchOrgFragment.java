/*
 * Provides a form for the organization search filters kept in the OrgSearchModel singleton: a
 * keyword, and a type chosen from the types in HospiceMetaModel. On view creation it builds the
 * inputs, fills them from the current filters, then fills the spinner and preselects the saved
 * type. Done writes both values back, calls setTransferData and goes back. Cancel goes back
 * without changing the filters.
 */
package fragments.Hospice.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.PlanWizard.models.MetaIdTitle;
import fragments.Hospice.HospiceUtil;
import fragments.Hospice.models.HospiceMetaModel;
import fragments.Hospice.models.OrgSearchModel;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.spinnerUtil.SpinnerUtil;

public class SearchOrgFragment extends BaseFragment implements View.OnClickListener {

    private EditText mOrganizationEt;
    private MaterialSpinner mOrgTypeSP;
    /**
     * Holds the chosen type and becomes null when the spinner is cleared. Done saves whatever it
     * holds into OrgSearchModel.
     */
    private MetaIdTitle mSelectedType;

    public static SearchOrgFragment newInstance() {
        return new SearchOrgFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_org, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getAct(), view);
        initViews();
        // Must run after initViews, which creates mOrganizationEt, and before setStateSpinnerData,
        // which needs mSelectedType loaded to preselect the spinner.
        populateFormDataForEdit();
        setStateSpinnerData();
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Search Organization", null, false);
    }

    private void initViews() {
        if (mAQuery != null) {
            mOrganizationEt = Util.getFloatingLabelInput(mAQuery, HospiceUtil.ORGANIZATION_HINT, R.id.edt_organization, 0, false);
            // The clear action sets mSelectedType to null, so clearing the spinner and pressing
            // Done removes the type filter.
            mOrgTypeSP = SpinnerUtil.getCustomSpinner(getAct(), "Type", R.id.spinner_org_type, false, ()-> mSelectedType = null);

            mAQuery.id(R.id.btnSave).text("Done").clicked(this);
            mAQuery.id(R.id.btnCancel).clicked(this);
        }
    }

    private void populateFormDataForEdit() {
        mOrganizationEt.setText(OrgSearchModel.getInstance().getKeyword());
        mSelectedType = OrgSearchModel.getInstance().getType();
    }

    private void setStateSpinnerData() {
        if (HospiceMetaModel.getInstance().isValidOrgTypes()) {
            // The spinner gets options only when HospiceMetaModel holds valid organization types.
            // Picking one stores its dataItem, cast to MetaIdTitle, as the selected type.
            SpinnerUtil.setSpinnerAdapter(getAct(), mOrgTypeSP, SpinnerUtil.getSpinnerData(HospiceMetaModel.getInstance().getTypes()),
                    item -> mSelectedType = (MetaIdTitle) item.dataItem);
        }
        if (isValidType()) {
            // The saved type is matched by its toString text.
            SpinnerUtil.setSpinnerDefaultData(mOrgTypeSP, mSelectedType.toString());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCancel) {
            // Cancel leaves OrgSearchModel untouched, so the list keeps its previous filters.
            super.onCustomBackPress();
        } else if (id == R.id.btnSave) {
            // Both values are saved as they stand, including an empty keyword or a null type,
            // which replace the previous filters.
            OrgSearchModel.getInstance().setKeyword(TextUtils.getFieldText(mOrganizationEt));
            OrgSearchModel.getInstance().setType(mSelectedType);

            // The value passed is null; the listener set by OrgListFragment ignores it and reloads
            // the list with the saved filters.
            setTransferData(null);
            super.onCustomBackPress();
        }
    }

    private boolean isValidType() {
        return mSelectedType != null;
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        handleKeyboard(isShown, R.id.llBottomButtons);
    }

}
