/*
 * Builds the input fields of one CPT child row in a sticky-header grid: four modifier fields, a
 * numeric unit field, a unit spinner and a diagnosis field. The fields come from
 * Util.getFloatingLabelInput through an AQuery bound to MainActivity.sMainInstance, so that
 * instance must exist before a row is created.
 */
package fragments.ESuperBill.model;

import activities.MainActivity;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.Util;
import util.utilities.spinnerUtil.MaterialSpinner;
import util.utilities.spinnerUtil.SpinnerUtil;
import util.utilities.stickeyHeader.StickyHeaderGridAdapter;

public class EBillChildViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
    public EditText etMod1;
    public EditText etMod2;
    public EditText etMod3;
    public EditText etMod4;
    public EditText etUnit;
    public MaterialSpinner unitSpinner;
    public EditText etDxPtn;


    public EBillChildViewHolder(View child) {

        super(child);
        AQuery aqCptChild = new AQuery(MainActivity.sMainInstance, child);
        // Only the first modifier field gets the Mod label; the other three pass an empty label.
        etMod1 = Util.getFloatingLabelInput(aqCptChild, "Mod", R.id.cptChildMod1, 0, false);
        etMod1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etMod2 = Util.getFloatingLabelInput(aqCptChild, "", R.id.cptChildMod2, 0, false);
        etMod2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etMod3 = Util.getFloatingLabelInput(aqCptChild, "", R.id.cptChildMod3, 0, false);
        etMod3.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etMod4 = Util.getFloatingLabelInput(aqCptChild, "", R.id.cptChildMod4, 0, false);
        etMod4.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        etUnit = Util.getFloatingLabelInput(aqCptChild, "Unit", R.id.cptChildUnit, 0, false);
        etDxPtn = Util.getFloatingLabelInput(aqCptChild, "Select Diagnosis", R.id.spDxPtn, 0, false);
        // Diagnosis field is picked from a list, not typed
        etDxPtn.setKeyListener(null);
        // With no key listener and no focus, no text can be typed. Clickable stays true so that a
        // click listener can still fire.
        etDxPtn.setFocusable(false);
        etDxPtn.setClickable(true);
        // Limits the unit field to numeric input.
        etUnit.setInputType(InputType.TYPE_CLASS_NUMBER);
        unitSpinner =  SpinnerUtil.getCustomSpinnerForDialog(MainActivity.sMainInstance, child, "", R.id.spUnit, false, null);
    }




}
