/*
 * Builds the option widgets for a preference entry and sends the whole preference set to the
 * server whenever one of them changes. Multi-select entries get one checkbox per option, and the
 * others get a single radio group. A widget change first updates its option's isSelected flag and
 * then posts every preference in the static preferenceSections list, not just the one that
 * changed. That list is filled by the fragment's adapter, so it must be set before any widget
 * fires. Small readers report a preference's selection state.
 */
package fragments.Settings.preferences;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import fragments.ACL.GlobalACLModel;
import fragments.Settings.preferences.model.PreferenceData;
import fragments.Settings.preferences.model.PreferenceOption;
import fragments.Settings.preferences.model.PreferenceSection;

import java.util.ArrayList;

import models.GeneralModel;

import org.json.JSONArray;
import org.json.JSONObject;

import services.CallBack;
import services.Users.UserService;

import util.utilities.Logger;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.volley.ServiceUtil;

public class PreferenceUtils {

    public static final String TITLE_PREFERENCES = "Preferences";

    /**
     * Shared instance returned by getInstance. updatePreference is an instance method reached
     * through it.
     */
    public static PreferenceUtils preferenceUtils = new PreferenceUtils();

    private static UserService mUserService;

    /**
     * Set by the PreferencesFragment adapter constructor. If it is still null, updatePreference
     * throws inside its try block, logs the error and sends no request.
     */
    public static ArrayList<PreferenceSection> preferenceSections;

    public static PreferenceUtils getInstance() {
        return preferenceUtils;

    }

    /**
     * Walks the options in order and stops at the first option that is either selected or default.
     * A selected option gives "true" only if its value is "1" in any letter case. A default option
     * reached first gives "false". Example: options [default, selected with value "1"] give
     * "false" because the default option is met first.
     */
    public static String getSelectedPreference(PreferenceData preferenceData) {
        if (isValidPref(preferenceData)) {
            if (ListUtil.isValidArrayList(preferenceData.options)) {
                for (int j = 0, size = preferenceData.options.size(); j < size; j++) {
                    if (preferenceData.options.get(j).isSelected) {
                        return preferenceData.options.get(j).value.equalsIgnoreCase("1") ? "true" : "false";
                    } else if (preferenceData.options.get(j).isDefault) {
                        return "false";
                    }
                }
            }
        }
        return "false";
    }

    /**
     * True as soon as any option is selected. A null preference or an invalid option list gives
     * false.
     */
    public static boolean isPreferenceSelected(PreferenceData preference) {
        if (isValidPref(preference)) {
            if (ListUtil.isValidArrayList(preference.options)) {
                for (int j = 0; j < preference.options.size(); j++) {
                    if (preference.options.get(j).isSelected) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The array is sized to all options, with the selected ones packed at the front and nulls
     * after them. Example: with three options and only the second selected, the result is [second,
     * null, null]. Returns null for a null preference or an invalid option list.
     */
    public static PreferenceOption[] getBooleanPreferenceByValue(PreferenceData preference) {
        if (isValidPref(preference)) {
            if (ListUtil.isValidArrayList(preference.options)) {
                PreferenceOption[] preferenceOption = new PreferenceOption[preference.options.size()];
                int count = 0;
                for (int j = 0; j < preference.options.size(); j++) {
                    if (preference.options.get(j).isSelected) {
                        preferenceOption[count] = preference.options.get(j);
                        count++;
                    }
                }
                return preferenceOption;
            }
        }
        return null;
    }


    /**
     * Returns null for a null preference or an invalid option list. The widgets' listeners send
     * their result to the callback of a newly created PreferencesFragment.
     */
    public static View getOptionsView(FragmentActivity act, PreferenceData preference, CallBack setPrefCallBack) {
        if (isValidPref(preference) && ListUtil.isValidArrayList(preference.options)) {
            LinearLayout parentLayout = new LinearLayout(act);
            parentLayout.setOrientation(LinearLayout.HORIZONTAL);
            parentLayout.setLayoutParams(getDefaultLayoutParams());
            if (preference.multiSelect) {
                for (PreferenceOption option : preference.options) {
                    parentLayout.addView(getCheckBox(act, preference, option));
                }
            } else {
                parentLayout.addView(getRadioGroup(act, preference, preference.options));
            }
            return parentLayout;
        }
        return null;
    }

    /**
     * A null option gives a bare checkbox with no text and no listener. The box is editable only
     * when the ACL allows editing preferences.
     */
    public static View getCheckBox(FragmentActivity act, PreferenceData preference, PreferenceOption option) {
        CheckBox checkBox = new CheckBox(act);
        checkBox.setLayoutParams(getDefaultLayoutParams());
        if (isValidOption(option)) {
            checkBox.setText(option.title);
            checkBox.setChecked(option.isSelected);
            // The tag carries the owning preference so the listener can read it back from the
            // button.
            checkBox.setTag(preference);
            checkBox.setEnabled(GlobalACLModel.getInstance().isEditPreferences());
            // The option flag is changed before the request, so the payload already holds the new
            // state.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                option.isSelected = isChecked;
                PreferenceUtils.getInstance().updatePreference(act, (PreferenceData) buttonView.getTag(), PreferencesFragment.newInstance().getSetPrefCallBack());
            });
        }
        return checkBox;
    }

    /**
     * Returns an empty group when the options or the preference are invalid.
     */
    private static View getRadioGroup(final FragmentActivity act, PreferenceData preferenceData, ArrayList<PreferenceOption> option) {
        RadioGroup radioGroup = new RadioGroup(act);
        radioGroup.setLayoutParams(getDefaultLayoutParams());
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        if (!ListUtil.isValidArrayList(option) || !isValidPref(preferenceData)) {
            return radioGroup;
        }
        for (PreferenceOption po : option) {
            RadioButton rb = new RadioButton(act);
            // A RadioGroup tracks its checked button by view id, so each button needs its own id.
            rb.setId(View.generateViewId());
            rb.setText(po.title);
            rb.setChecked(po.isSelected);
            rb.setTag(preferenceData);
            rb.setEnabled(GlobalACLModel.getInstance().isEditPreferences());
            // Each button gets weight 1 and width 0, so the buttons share the row width equally.
            rb.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // When the selection switches, both the newly checked and the unchecked button fire
            // this listener, so updatePreference runs twice.
            rb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                po.isSelected = isChecked;
                PreferenceUtils.getInstance().updatePreference(act, (PreferenceData) buttonView.getTag(), PreferencesFragment.newInstance().getSetPrefCallBack());
            });
            radioGroup.addView(rb);
        }
        return radioGroup;
    }

    private static boolean isValidPref(PreferenceData preference) {
        return preference != null;
    }

    private static boolean isValidOption(PreferenceOption option) {
        return option != null;
    }

    public static LinearLayout.LayoutParams getDefaultLayoutParams() {
        // Width 0 with weight 1 makes each view take an equal share of a horizontal parent. The
        // margins are given in pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(5, 5, 5, 5);
        return layoutParams;
    }

    /**
     * The preferenceData argument is only null-checked, because the loop overwrites it and every
     * preference in every section is sent. Each preference adds one entry per selected option
     * (option_id, value, preference_id), then always one entry with preference_id and
     * selector_enabled. Example: preference 7 with option 3 selected (value "1") adds
     * {option_id:3,value:"1",preference_id:7} and then {preference_id:7,selector_enabled:…}. Any
     * exception is logged and nothing is sent.
     */
    public void updatePreference(FragmentActivity act, PreferenceData preferenceData, CallBack callBack) {
        if (act != null && preferenceData != null) {
            try {
                JSONObject preferenceParam = new JSONObject();
                JSONArray preferenceArr = new JSONArray();
                for (int i = 0; i < preferenceSections.size(); i++) {
                    for (int j = 0; j < preferenceSections.get(i).childItems.size(); j++) {
                        preferenceData = preferenceSections.get(i).childItems.get(j);
                        PreferenceOption[] preferenceOptions = getBooleanPreferenceByValue(preferenceData);
                        JSONObject obj = null;
                        // preferences without options yield no array
                        if (preferenceOptions != null && preferenceOptions.length > 0 && preferenceOptions[0] != null) {
                            for (PreferenceOption po : preferenceOptions) {
                                if (po != null && po.isSelected) {
                                    obj = new JSONObject();
                                    obj.put("option_id", po.id);
                                    String text = po.value;
                                    obj.put("value", text);
                                    obj.put("preference_id", preferenceData.id);
                                    preferenceArr.put(obj);
                                    preferenceParam.put("preferences", preferenceArr);
                                }
                            }
                        }
                        obj = new JSONObject();
                        obj.put("preference_id", preferenceData.id);
                        obj.put("selector_enabled", preferenceData.selectorEnabled);
                        preferenceArr.put(obj);
                        preferenceParam.put("preferences", preferenceArr);
                    }
                }
                preferenceParam.put("preferences", preferenceArr);
                // A new UserService is created for each update.
                mUserService = new UserService(act);
                mUserService.setPreferences(preferenceParam, callBack, true);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * The caller must be an Activity, because it is cast for the toast. The response is stored in
     * the shared GeneralModel singleton before its message is shown.
     */
    public void setPreferenceCallBack(Object caller, Object data) {
        GeneralModel.getInstance().setList((GeneralModel) data);
        Toast.makeText(((Activity) caller), ServiceUtil.getServiceMsg(GeneralModel.getInstance().response.message), Toast.LENGTH_SHORT).show();
    }

}
