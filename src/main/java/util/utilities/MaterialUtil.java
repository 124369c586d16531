/*
 * Builds labelled input rows from container layouts found through AQuery. Each builder looks up
 * the container by id, fills the hint and label, colours the label for required fields, and puts
 * an optional icon at the label's start. It then either configures the text field for input or
 * switches it to a read-only form with a clear-cross image. Every builder expects the container to
 * hold views with the ids etFloating and tvLabel. The date-style builders also expect
 * imgDateCross.
 */
package util.utilities;

import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

public class MaterialUtil {
    /**
     * Returns null when v is null. Unlike getFloatingLabelInputMaterial, it hands the field to
     * Util.setEditText instead of setEditTextSingleLine, so no length limit is applied here.
     */
    public static EditText getFloatingLabelCommentInputMaterial(AQuery v, int id, String hintText, String labelText,
                                                         final int llId, boolean isRequired) {
        EditText et = null;
        if(v != null){
            LinearLayout ll = (LinearLayout) v.id(llId).getView();
            et = ll.findViewById(R.id.etFloating);
            et.setHint(hintText);

            TextView tv = ll.findViewById(R.id.tvLabel);
            tv.setText(labelText);

            if(isRequired){
                tv.setTextColor(ColorUtil.getColor(v.getContext(), com.zaltero.uiextensions.R.color.required_red));
            }
            // An id of -1 means no icon. Any other value is drawn as a drawable resource at the
            // label's start, with 8 px of padding.
            if (id != -1) {
                tv.setCompoundDrawablePadding(8);
                tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            }

            Util.setEditText(et, true);
        }
        return et;
    }

    /**
     * Returns null when v is null. A lengthLimit of zero or less leaves the field without a length
     * cap.
     */
    public static EditText getFloatingLabelInputMaterial(AQuery v, int id, String hintText, String labelText,
                                                         final int llId, int lengthLimit, boolean isRequired) {
        EditText et = null;
        if(v != null){
            LinearLayout ll = (LinearLayout) v.id(llId).getView();
            et = ll.findViewById(R.id.etFloating);
            et.setHint(hintText);

            TextView tv = ll.findViewById(R.id.tvLabel);
            tv.setText(labelText);

            if(isRequired){
                tv.setTextColor(ColorUtil.getColor(v.getContext(), com.zaltero.uiextensions.R.color.required_red));
            }

            if(id != -1) {
                tv.setCompoundDrawablePadding(8);
                tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            }


            setEditTextSingleLine(et,lengthLimit);
        }
        return et;
    }

    public static void setEditTextSingleLine(EditText et, int len){
        if(et != null){
            // Pre-increments the shared counter InputUtil.sFieldsIdCount, so each call gives the
            // field a new id and replaces any id it had from XML. For example, a counter at 41
            // gives this field id 42.
            et.setId(++InputUtil.sFieldsIdCount);
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
            et.setSingleLine(true);
            et.setMaxLines(1);


            // A len of 0 or below skips Util.setInputTextLength, leaving the field unlimited.
            if(len > 0) {
                Util.setInputTextLength(et, len);
            }
        }
    }

    /**
     * Takes the cross image from the same container as the labelled field. The clear listener is
     * wired only when the field is editable (markDisableEdittext false) and shownCross is true.
     * The result is whatever Util.markDisableEditText returns for the field.
     */
    public static EditText getLabeledEtOckMed(AQuery v, int id, String hintText, String lebelText, int labeledEtLLId,
                                              final boolean markDisableEdittext, final DateCrossListener crossListener,
                                              boolean shownCross) {

        EditText itemEditText = Util.getLabeledEt(v,id,hintText,lebelText, labeledEtLLId, markDisableEdittext);
        ImageView imgCross  = getCrossImageMaterial(v, labeledEtLLId);

        EditText editText = Util.markDisableEditText(itemEditText);

        if(!markDisableEdittext && shownCross)
            Util.setCrossImageForEditText(editText, imgCross, crossListener, false);

        return editText;
    }

    /**
     * Returns null when v is null, so callers must handle a missing cross image.
     */
    public static ImageView getCrossImageMaterial(AQuery v, final int labeledEtLLId) {
        ImageView imgCross = null;
        if(v != null){
            LinearLayout ll = (LinearLayout) v.id(labeledEtLLId).getView();
            imgCross = ll.findViewById(R.id.imgDateCross);
        }
        return imgCross;
    }


    /**
     * Requires a non-null v, because the container is read straight away. The hint always comes
     * from R.string.select, and the icon padding is 10 px rather than 8. The cross is attached
     * only to optional fields when shownCross is true.
     */
    public static EditText getDisableFloatingInputMaterial(AQuery v, int id, String labelText,
                                                           final int llId, boolean isRequired,
                                                           DateCrossListener crossListener, boolean shownCross) {
        LinearLayout ll = (LinearLayout) v.id(llId).getView();
        TextView tv = ll.findViewById(R.id.tvLabel);
        tv.setText(labelText);

        if(isRequired){
            tv.setTextColor(ColorUtil.getColor(v.getContext(), com.zaltero.uiextensions.R.color.required_red));
        }

        if(id != -1) {
            tv.setCompoundDrawablePadding(10);
            tv.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        }

        EditText et = ll.findViewById(R.id.etFloating);
        et.setHint(v.getContext().getString(R.string.select));


        ImageView crossImage = ll.findViewById(R.id.imgDateCross);


        EditText editText = Util.markDisableEditText(et);

        if(!isRequired && shownCross)
            Util.setCrossImageForEditText(editText, crossImage, crossListener, false);

        return editText;
    }

    /**
     * Builds the row through getFloatingLabelInputMaterial and then switches the field to a phone
     * keypad. setInputType replaces the input type chosen earlier.
     */
    public static EditText getPhoneFloatingInputMaterial(AQuery v, int id, String hintText, String labelText, int llId, int lenLimit,boolean isRequired) {
        EditText et = getFloatingLabelInputMaterial(v, id, hintText, labelText, llId, lenLimit, isRequired);
        if(et != null) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        return et;
    }

    /**
     * The container with containerId must exist in the activity. If the label row is missing,
     * nothing changes. GONE removes the row from layout, whereas INVISIBLE would keep its space.
     */
    public static void updateLablelVisibilityForMaterialView(FragmentActivity fa, final int containerId, boolean isVisible) {
        LinearLayout container = fa.findViewById(containerId);
        LinearLayout ll = container.findViewById(R.id.ll_label_view);

        if (ll != null){
            if (isVisible){
                ll.setVisibility(View.VISIBLE);
            }else{

                ll.setVisibility(View.GONE);
            }
        }
    }
}
