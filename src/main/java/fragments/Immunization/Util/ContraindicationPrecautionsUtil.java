/*
 * Helpers for the contraindication/precaution section shared by the administer, order and schedule
 * vaccine screens. The ImmunizationTypeEnum value picks which of the three model singletons is
 * read or written. setPrecautionsView wires the section's plus button. Each tap opens a fresh
 * selection fragment pre-checked with that model's current precautions and writes the final
 * selection back to the same model.
 */
package fragments.Immunization.Util;

import activities.BaseActivity;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import fragments.Immunization.fragments.ImmunizationContraindicationFragment;
import fragments.Immunization.models.AdministerVaccineModel;
import fragments.Immunization.models.ContraindicationListItemModel;
import fragments.Immunization.models.OrderVaccineModel;
import fragments.Immunization.models.ScheduleVaccineModel;

import java.util.ArrayList;

import listener.IPassClickListener;

import org.evsarix.carecinch.R;

import util.utilities.listAdapterUtil.ListUtil;

public class ContraindicationPrecautionsUtil {
    /**
     * Shown as the empty-list hint when the chosen model has no valid precautions.
     */
    public static final String ADD_DATA_MSG = "Click on + to add data";
    /**
     * Created lazily on the first getInstance call; the static helpers here do not need it.
     */
    private static ContraindicationPrecautionsUtil _instance;

    public static ContraindicationPrecautionsUtil getInstance() {
        if (null == _instance) {
            _instance = new ContraindicationPrecautionsUtil();
        }
        return _instance;
    }

    /**
     * Null or empty input gives an empty list. Each element is cloned, and an element is skipped
     * only when the list already holds an equal one; since the list holds clones, that depends on
     * how the model's equals compares them.
     */
    public static ArrayList<ContraindicationListItemModel> cloneData(ArrayList<ContraindicationListItemModel> contraindicationModelList) {
        ArrayList<ContraindicationListItemModel> tempList = new ArrayList<>();
        if (ListUtil.isValidList(contraindicationModelList)) {
            for (ContraindicationListItemModel source : contraindicationModelList) {
                if (!tempList.contains(source)) {
                    tempList.add(source.clone());
                }
            }
        }
        return tempList;
    }

    /**
     * Returns "" when the model for the type has valid precautions, otherwise ADD_DATA_MSG; for
     * example, ORDER with no valid order precautions yields "Click on + to add data".
     */
    public static String getRecyclerEmptyText(ImmunizationTypeEnum type) {
        String message = "";
        boolean showMsg = true;
        switch (type) {
            case ADMINISTER:
                if (AdministerVaccineModel.getInstance().isValidPrecautionsData()) {
                    showMsg = false;
                }
                break;
            case ORDER:
                if (OrderVaccineModel.getInstance().isValidPrecautionsData()) {
                    showMsg = false;
                }
                break;
            case SCHEDULE:
                if (ScheduleVaccineModel.getInstance().isValidPrecautionsData()) {
                    showMsg = false;
                }
                break;
        }

        if (showMsg) {
            message = ADD_DATA_MSG;
        }
        return message;
    }

    public static void setPrecautionsView(FragmentActivity activity, AQuery aQuery, ImmunizationTypeEnum type,
                                          IPassClickListener listener) {
        ((AQuery) aQuery.id(R.id.addPlusTitleTv)).text("Contraindication/Precaution");
        ((AQuery) aQuery.id(R.id.addPlusImgV)).clicked(view -> {
            // The optional listener is notified before the selection screen is built and shown.
            if (null != listener) {
                listener.OnClickListener();
            }
            ImmunizationContraindicationFragment fragment = ImmunizationContraindicationFragment.newInstance("",
                    "contraindication_selection_direction");
            // The type is captured by the lambda, so the selection is stored in the same model the
            // screen was opened for.
            fragment.setOnDataSelectListener(selectedItems -> {
                switch (type) {
                    case ADMINISTER:
                        AdministerVaccineModel.getInstance().setPrecautionsData(selectedItems);
                        break;
                    case ORDER:
                        OrderVaccineModel.getInstance().setPrecautionsData(selectedItems);
                        break;
                    case SCHEDULE:
                        ScheduleVaccineModel.getInstance().setPrecautionsData(selectedItems);
                        break;
                }
            });

            // Pre-checks the items already saved in that model, so reopening the screen keeps
            // earlier choices ticked.
            switch (type) {
                case ADMINISTER:
                    fragment.updateCheckedItems(AdministerVaccineModel.getInstance().getSelectedPrecautions());
                    break;

                case ORDER:
                    fragment.updateCheckedItems(OrderVaccineModel.getInstance().getSelectedPrecautions());
                    break;

                case SCHEDULE:
                    fragment.updateCheckedItems(ScheduleVaccineModel.getInstance().getSelectedPrecautions());
                    break;
            }

            BaseActivity.replaceFragmentByTag(activity, fragment);
        });
    }
}
