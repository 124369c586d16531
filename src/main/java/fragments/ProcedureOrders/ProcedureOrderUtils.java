/*
 * Helpers for procedure-order screens. They turn lists of modifiers and procedures into joined id
 * strings and back, build display rows for cross lists, spinners and autocomplete from procedure
 * data, and look up options or filters by key. Settings loading goes through the shared instance
 * from getInstance. If the settings singleton already holds a valid response, loadSettings reports
 * success at once; otherwise it stores the listener and requests settings, and settingsCallBack
 * later fills the singleton and notifies that stored listener. The listener sits in one field, so
 * a second loadSettings before the response arrives replaces the first listener.
 */
package fragments.ProcedureOrders;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragments.CCM.PlanWizard.models.MetaKeyValue;
import fragments.CCM.goal.CrossItemData;
import fragments.ProcedureOrders.model.AddProcedureOrderDataModel;
import fragments.ProcedureOrders.model.Procedure;
import fragments.ProcedureOrders.model.ProcedureOrdersSettingsModel;
import fragments.encounter.listeners.OnLoadSettingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.Patient;

import services.CallBack;
import services.ProceduresService;

import util.utilities.Constants;
import util.utilities.GsonUtil;
import util.utilities.Logger;
import util.utilities.TextUtils;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.spinnerUtil.SpinnerItem;
import util.utilities.volley.ServiceUtil;

public class ProcedureOrderUtils {
    /**
     * Created on the first getInstance call and reused afterwards, so the pending settings
     * listener outlives any single screen.
     */
    private static ProcedureOrderUtils _obj;
    public static final String KEY_ORDERING_PROVIDER = "order_provider";
    public static final String KEY_PROCEDURE = "procedure";
    public static final String KEY_DATE_TO = "date_to";
    public static final String KEY_DATE_FROM = "date_from";
    public static final String KEY_LOCATION_ID = "location_id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_STATUS_COMPLETED = "completed";
    public static final String KEY_STATUS_PARTIAL = "partial";
    public static final String KEY_STATUS_DRAFT = "draft";
    public static final String KEY_STATUS_SIGNED = "signed";

    public static final String DIRECTION_FROM_PROCEDURE_ORDERS = "FROM_PROCEDURE_ORDERS";
    public static final String DIRECTION_FROM_IMPLANTABLE_DEVICES = "FROM_IMPLANTABLE_DEVICES";
    public static final String KEY_ORDER_NUMBER = "order_number";
    public static final String KEY_URGENCY_NORMAL = "normal";
    /**
     * Set only when loadSettings sends a request, and cleared by settingsCallBack only after a
     * valid response code.
     */
    private OnLoadSettingListener mOnLoadSettingListener;

    public static ProcedureOrderUtils getInstance() {
        if (_obj == null) {
            _obj = new ProcedureOrderUtils();
        }
        return _obj;
    }

    /**
     * Puts Constants.COMMA between optionIds but not after the last one, so options 3 and 7 give
     * 3, the separator, then 7. A single option gives just its id, and an empty or invalid list
     * gives an empty string.
     */
    public static String getModifierIds(ArrayList<ProcedureOrdersSettingsModel.Modifier> modifiers) {
        StringBuilder stringBuilder = new StringBuilder();
        if (ListUtil.isValidArrayList(modifiers)) {
            int size = modifiers.size();
            for (int i = 0; i < size; i++) {
                if (i < size - 1) {
                    stringBuilder.append(modifiers.get(i).optionId);
                    stringBuilder.append(Constants.COMMA);
                } else {
                    stringBuilder.append(modifiers.get(i).optionId);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Splits ids on literal commas and keeps each modifier whose optionId equals one of the parts
     * exactly, in listModifier order. Parts are not trimmed, so "3, 7" matches option 3 but not
     * option 7. Returns an empty list when either input fails its validity check.
     */
    public static ArrayList<ProcedureOrdersSettingsModel.Modifier> getModifiersByIds(String ids, ArrayList<ProcedureOrdersSettingsModel.Modifier> listModifier) {
        ArrayList<ProcedureOrdersSettingsModel.Modifier> selectedModifiers = new ArrayList<>();
        if (ListUtil.isValidArrayList(listModifier) && TextUtils.isValidValues(ids)) {
            ArrayList<String> modifierIds = new ArrayList<>(Arrays.asList(ids.split(",")));
            for (ProcedureOrdersSettingsModel.Modifier modifier : listModifier) {
                if (modifierIds.contains(modifier.optionId)) {
                    selectedModifiers.add(modifier);
                }
            }
        }
        return selectedModifiers;
    }

    /**
     * Reads the procedures currently selected in the AddProcedureOrderDataModel singleton, not a
     * passed list.
     */
    public static ArrayList<CrossItemData> getProceduresData() {
        ArrayList<CrossItemData> listCrossItem = new ArrayList<>();
        if (ListUtil.isValidArrayList(AddProcedureOrderDataModel.getInstance().selectedProcedures)) {
            for (Procedure procedure : AddProcedureOrderDataModel.getInstance().selectedProcedures) {
                CrossItemData crossItemData = new CrossItemData();
                // Label is code, a spaced dash, then short description; the whole Procedure
                // travels as the row's data item.
                crossItemData.displayItem = procedure.code + " - " + procedure.shortDescription;
                crossItemData.dataItem = procedure;
                listCrossItem.add(crossItemData);
            }
        }
        return listCrossItem;
    }

    /**
     * Same row building as the overload above, but for the list passed in.
     */
    public static ArrayList<CrossItemData> getProceduresData(ArrayList<Procedure> procedures) {
        ArrayList<CrossItemData> listCrossItem = new ArrayList<>();
        if (ListUtil.isValidArrayList(procedures)) {
            for (Procedure procedure : procedures) {
                CrossItemData crossItemData = new CrossItemData();
                crossItemData.displayItem = procedure.code + " - " + procedure.shortDescription;
                crossItemData.dataItem = procedure;
                listCrossItem.add(crossItemData);
            }
        }
        return listCrossItem;
    }

    public static ArrayList<SpinnerItem> getUrgencySpinnerData() {
        ArrayList<SpinnerItem> modifierList = new ArrayList<>();

        // Stays empty until settings have been loaded with valid urgency data, so loadSettings
        // must succeed first.
        if (ProcedureOrdersSettingsModel.getInstance().isValidUrgencyData()) {
            for (MetaKeyValue urgencyItem : ProcedureOrdersSettingsModel.getInstance().response.data.urgency) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.dataItem = urgencyItem;
                // Each spinner row is titled by the urgency entry's value and carries the whole
                // entry as its data.
                spinnerItem.displayItem.put("title", urgencyItem.value);
                modifierList.add(spinnerItem);
            }
        }
        return modifierList;
    }

    /**
     * Same joining rule as getModifierIds, using procedureItemId in place of optionId.
     */
    public static String getProcedureIds(ArrayList<Procedure> listSelectedItems) {
        StringBuilder stringBuilder = new StringBuilder();
        if (ListUtil.isValidArrayList(listSelectedItems)) {
            int size = listSelectedItems.size();
            for (int i = 0; i < size; i++) {
                if (i < size - 1) {
                    stringBuilder.append(listSelectedItems.get(i).procedureItemId);
                    stringBuilder.append(Constants.COMMA);
                } else {
                    stringBuilder.append(listSelectedItems.get(i).procedureItemId);
                }
            }
        }
        return stringBuilder.toString();
    }

    public static void checkProcedureItems(ArrayList<Procedure> listProcedureItems, String selectedIds) {
        if (ListUtil.isValidArrayList(listProcedureItems) && TextUtils.isValidValues(selectedIds)) {
            for (Procedure procedureItem : listProcedureItems) {
                // This is a substring test on the whole string, not a per-token match, so id 1 is
                // also checked when selectedIds is "12,30". Items that do not match keep their
                // current state and are never unchecked here.
                if (selectedIds.contains(procedureItem.procedureItemId)) {
                    procedureItem.is_checked = true;
                }
            }
        }
    }

    /**
     * Keys are compared ignoring case. Returns the first match, or null when nothing matches or
     * the list is invalid.
     */
    public static MetaKeyValue getOptionByKey(String key, ArrayList<MetaKeyValue> listOptions) {
        if (ListUtil.isValidArrayList(listOptions)) {
            for (MetaKeyValue option : listOptions) {
                if (option.key.equalsIgnoreCase(key)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match, case-insensitive lookup as getOptionByKey, applied to procedure filters.
     */
    public static ProcedureOrdersSettingsModel.ProcedureFilter getFilterByKey(String key, ArrayList<ProcedureOrdersSettingsModel.ProcedureFilter> listOptions) {
        if (ListUtil.isValidArrayList(listOptions)) {
            for (ProcedureOrdersSettingsModel.ProcedureFilter option : listOptions) {
                if (option.key.equalsIgnoreCase(key)) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * When settings are already valid, the listener is called synchronously and no request is
     * made.
     */
    public void loadSettings(Patient mPatient, FragmentActivity mActivity, boolean isShowProgress, OnLoadSettingListener onLoadSettingListener) {
        if (!ProcedureOrdersSettingsModel.getInstance().isValidResponse()) {
            mOnLoadSettingListener = onLoadSettingListener;
            // The callback names settingsCallBack by string, so that method's name and parameter
            // list must keep matching.
            new ProceduresService(mActivity).getProcedureSettings(mPatient.pid, new CallBack(this, "settingsCallBack"), isShowProgress);

        } else {
            if (onLoadSettingListener != null) {
                onLoadSettingListener.onLoadSuccess();
            }
        }
    }

    /**
     * The second argument is cast to ProcedureOrdersSettingsModel and stored before its code is
     * checked. On an invalid code the stored listener is neither called nor cleared.
     */
    public void settingsCallBack(Object object, Object str) {
        ProcedureOrdersSettingsModel.getInstance().setList((ProcedureOrdersSettingsModel) str);
        if (ServiceUtil.isValidCode(ProcedureOrdersSettingsModel.getInstance().response.code)) {
            if (mOnLoadSettingListener != null) {
                mOnLoadSettingListener.onLoadSuccess();
            }
            mOnLoadSettingListener = null;
        }


    }

    /**
     * Parses the data part of the raw response, as pulled out by GsonUtil.getDataStr, into a list
     * of Procedure. Each one becomes an autocomplete entry keyed by its id and labelled code,
     * dash, short description. Any exception is logged, and the method returns the entries built
     * so far.
     */
    public static ArrayList<AutoCompleteObject> getSuggestionList(String responseString) {
        ArrayList<AutoCompleteObject> listSuggestions = new ArrayList<>();
        try {
            Gson gson = GsonUtil.getGson();
            String content = GsonUtil.getDataStr(responseString);
            Type type = new TypeToken<List<Procedure>>() {
            }.getType();

            ArrayList<Procedure> procedures = gson.fromJson(content, type);
            if (ListUtil.isValidArrayList(procedures)) {
                for (Procedure procedure : procedures) {
                    listSuggestions.add(AutoCompleteObject.getAutoObject(procedure, procedure.id, procedure.code + " - " + procedure.shortDescription));
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return listSuggestions;
    }

    /**
     * Case-insensitive match against the two procedure directions; an invalid direction string
     * gives false.
     */
    public static boolean isFromProcedures(String mNavigationDirection) {
        return TextUtils.isValidValues(mNavigationDirection) && (mNavigationDirection.equalsIgnoreCase(DIRECTION_FROM_PROCEDURE_ORDERS)
                || mNavigationDirection.equalsIgnoreCase(DIRECTION_FROM_IMPLANTABLE_DEVICES));
    }
}
