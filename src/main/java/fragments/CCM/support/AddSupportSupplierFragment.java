/*
 * Shows a form that adds a supplier for the selected patient or edits an existing one, then sends
 * it through SupportSupplierService. newInstance stores a list position and a navigation direction
 * in the arguments. onCreate reads them and, when the position is not -1, takes the supplier from
 * the shared SupplierListModel, so that list must already hold that row. onViewCreated builds and
 * fills the fields, and the save button runs validation, a confirmation dialog and the request,
 * whose reply is handed to addSupportSupplier. The direction decides whether an RPM encounter is
 * sent and where the screen returns after a successful save.
 */
package fragments.CCM.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.CCM.support.model.SupplierListModel;
import fragments.CCM.support.services.SupportSupplierService;
import fragments.RemoteMonitoring.rpmSummary.RPMSummaryPagerFragment;
import fragments.RemoteMonitoring.util.RPMUtil;

import models.GeneralModel;

import org.json.JSONObject;
import org.evsarix.carecinch.R;

import services.CallBack;

import util.utilities.AppData;
import util.utilities.CCMUtils;
import util.utilities.Constants;
import util.utilities.DialogUtil;
import util.utilities.Logger;
import util.utilities.NuanceUtil;
import util.utilities.TextUtils;
import util.utilities.ToastUtil;
import util.utilities.Util;

public class AddSupportSupplierFragment extends BaseFragment {

    /**
     * Argument key for the index into SupplierListModel's data; the value -1 means a new supplier.
     */
    private static final String SELECTED_POSITION_KEY = "selected_position_key";
    private SupportSupplierService mSupplierService;
    /**
     * Stays null in add mode. When set, it switches the title, the button label, the form filling
     * and the "id" field of the request.
     */
    private SupplierListModel.Supplier mSelectedSupplier = null;
    private static final String ADD_SUPPORT_SUPPLIER = "Add Supplier";
    private static final String UPDATE_SUPPORT_SUPPLIER = "Update Supplier";

    private EditText mNameEt, mProductsEt, mCommentsEt;
    private static final String NAME_MSG_ERROR = "Please enter supplier's name";
    private static final String PRODUCTS_MSG_ERROR = "Please enter supplier's products";
    /**
     * Empty until onCreate stores the argument, passed through TextUtils.getValidText, for the
     * RPMUtil.isFromRpm checks.
     */
    private String mNavigationDirection = "";

    /**
     * position indexes the shared supplier list, or is -1 to add. For example, newInstance(2, dir)
     * edits the third supplier in that list.
     */
    public static AddSupportSupplierFragment newInstance(int position, String navigationDirection) {
        AddSupportSupplierFragment fragment = new AddSupportSupplierFragment();
        Bundle args = new Bundle();
        args.putInt(SELECTED_POSITION_KEY, position);
        args.putString(CCMUtils.DIRECTION_KEY, navigationDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        mSupplierService = new SupportSupplierService(getActivity());
        // -1 is both the default for a missing key and the add-mode marker.
        int selectedPos = getArguments().getInt(SELECTED_POSITION_KEY, -1);
        if (selectedPos != -1) {
            // Reads the shared singleton when the fragment is created, so an index outside its
            // current data fails here.
            mSelectedSupplier = SupplierListModel.getInstance().response.data.get(selectedPos);
        }
        mNavigationDirection = TextUtils.getValidText(getArguments().getString(CCMUtils.DIRECTION_KEY));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        NuanceUtil.getInstance().close();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_support_supplier, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAQuery must exist before initViews and populateForm, which find every view through it.
        mAQuery = new AQuery(getAct(), view);
        initViews();
        populateForm();
    }

    private void initViews() {
        mNameEt = Util.getFloatingLabelInput(mAQuery, "Supplier Name ", R.id.etSupplierName, 100, true);
        mProductsEt = Util.getFloatingLabelInput(mAQuery, "Supplied services or products ", R.id.etSupplierProducts, 100, true);
        mCommentsEt = Util.getFloatingLabelCommentInput(mAQuery, "Comments", R.id.etSupplierComments, false);
        // Cancel leaves the screen only when the dialog result passes DialogUtil.isAccept;
        // otherwise the typed form stays as it is.
        mAQuery.id(R.id.btnCancel).clicked(view -> DialogUtil.showConformationDialog(getAct(), "Cancel", Constants.CANCEL_MSG, status -> {
            if (DialogUtil.isAccept(status)) {
                onCustomBackPress();
            }
        }));

        // Only the label changes in edit mode; one save handler serves both add and update.
        if (mSelectedSupplier != null) {
            mAQuery.id(R.id.btnSave).text("Update");
        }
        mAQuery.id(R.id.btnSave).clicked(view -> {
            addSupportContact();
        });
    }

    /**
     * Must run after initViews, because the EditText fields are created there. Stored values go
     * through getFormatText, the same formatting applied when the form is saved.
     */
    private void populateForm() {
        if (mSelectedSupplier != null) {
            mNameEt.setText(TextUtils.getFormatText(mSelectedSupplier.name));
            mProductsEt.setText(TextUtils.getFormatText(mSelectedSupplier.serviceProducts));
            mCommentsEt.setText(TextUtils.getFormatText(mSelectedSupplier.comments));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set in onStart, so it is applied again each time the fragment starts;
        // onDestroyView hides it.
        if (mSelectedSupplier == null) {
            setTitleBarBelowText(ADD_SUPPORT_SUPPLIER);
        } else {
            setTitleBarBelowText(UPDATE_SUPPORT_SUPPLIER);
        }
        disableSpeechViewNew(mNameEt, mProductsEt);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    /**
     * Formats all three fields, then stops with a toast at the first required field that fails
     * TextUtils.isValidValues, checking the name before the products. Comments are optional. If
     * both checks pass, a confirmation dialog guards the request.
     */
    private void addSupportContact() {
        String name = TextUtils.getFormatText(mNameEt.getText().toString());
        String products = TextUtils.getFormatText(mProductsEt.getText().toString());
        String comments = TextUtils.getFormatText(mCommentsEt.getText().toString());

        if (!TextUtils.isValidValues(name)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), NAME_MSG_ERROR);
            return;
        }
        if (!TextUtils.isValidValues(products)) {
            ToastUtil.getInstance().showToastMsg(getActivity(), PRODUCTS_MSG_ERROR);
            return;
        }

        DialogUtil.showConformationDialog(getActivity(), "Save", Constants.SAVE_MSG, status -> {
            // Only status 0 builds and sends the request; any other dialog result drops the save.
            if (status == 0) {
                JSONObject reqParam = new JSONObject();
                try {
                    reqParam.put("pid", mSelectedPatient.pid);
                    reqParam.put("name", name);
                    reqParam.put("service_product", products);
                    reqParam.put("comments", comments);
                    // The "id" key is present only when editing an existing supplier; without it,
                    // the same service call carries a new supplier.
                    if (mSelectedSupplier != null) {
                        reqParam.put("id", mSelectedSupplier.id);
                    }
                    // The patient's RPM encounter is added only when the direction comes from the
                    // RPM flow.
                    if (RPMUtil.isFromRpm(mNavigationDirection)) {
                        reqParam.put("encounter", mSelectedPatient.rpmEncounter);
                    }

                } catch (Exception e) {
                    Logger.logException(e);
                }
                // The reply is routed through a CallBack holding this fragment and the string
                // "addSupportSupplier", which matches the public method below.
                mSupplierService.addSupportSupplier(reqParam, new CallBack(this, "addSupportSupplier"), true);
            }
        });
    }


    /**
     * Stores the reply in the shared GeneralModel and reads its code and message as strings, where
     * "" + turns a null into "null". Code "0" is success: from RPM it pops back to
     * RPMSummaryPagerFragment, and otherwise it does a back press. The message is shown as a toast
     * whether or not the save succeeded.
     */
    public void addSupportSupplier(Object caller, Object model) {
        GeneralModel.getInstance().setList((GeneralModel) model);
        String code = "" + GeneralModel.getInstance().response.code;
        String msg = "" + GeneralModel.getInstance().response.message;
        if (code.equalsIgnoreCase("0")) {
           if (RPMUtil.isFromRpm(mNavigationDirection)) {
                Util.popupUntilPassingFragment(getAct(), RPMSummaryPagerFragment.class.getName());
            } else {
                // Calls the BaseFragment version directly.
                super.onCustomBackPress();
            }
        }

        ToastUtil.getInstance().showToastMsg(getActivity(), msg);
    }

    @Override
    public void showHideKeyboard(boolean isShown) {
        if (isShown) {
            mAQuery.id(R.id.llBottomButtons).gone();
        } else {
            mAQuery.id(R.id.llBottomButtons).visible();
        }
    }
}
