/*
 * Looks up the views of one comparison row, which sets a Dikto section beside the matching
 * encounter note text, and wires the row's actions. chkDikto and chkEncounter behave as an
 * exclusive pair, and Dikto is selected when the row is built. The "Merge" link appends the
 * encounter text onto the Dikto text.
 */
package fragments.scribe.models;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import org.evsarix.carecinch.R;

import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.listAdapterUtil.ListItemUtil;

/**
 * <p>
 * Holder class to get the view object for the Dikto vs Encounter notes  Recycler View.
 */
public class DiktoSecComparisonViewHolder {

    public TextView tvTitle, tvCopyAbove;
    public EditText etDikto, etEncounter;
    public LinearLayout llEncExtra, llDiktoExtra;
    public CheckBox chkDikto, chkEncounter, chkSelectAllDikto, chkSelectAllEnc;
    /**
     * The section shown in this row; the constructor never sets it.
     */
    public ScribeSectionModel data;

    public DiktoSecComparisonViewHolder(View view) {

        AQuery aQuery = new AQuery(view);

        tvTitle = ListItemUtil.getTV(view, R.id.tv_title);
        tvCopyAbove = ListItemUtil.getTV(view, R.id.tv_merge_above);
        etDikto = aQuery.id(R.id.etDikto).getEditText();
        etEncounter = aQuery.id(R.id.etEncounter).getEditText();
        chkDikto = ListItemUtil.getCheckBox(view, R.id.chk_dikto);
        chkEncounter = ListItemUtil.getCheckBox(view, R.id.chk_encounter);
        chkSelectAllDikto = ListItemUtil.getCheckBox(view, R.id.chk_dikto_select_all);
        chkSelectAllEnc = ListItemUtil.getCheckBox(view, R.id.chk_enc_select_all);
        llDiktoExtra = ListItemUtil.getLinearLayout(view, R.id.ll_dikto_extra);
        llEncExtra = ListItemUtil.getLinearLayout(view, R.id.ll_enc_extra);
        // Each click forces the clicked box to checked and clears the other one, so tapping an
        // already checked box cannot uncheck it.
        chkDikto.setOnClickListener(v -> {
            chkDikto.setChecked(true);
            chkEncounter.setChecked(false);
        });
        chkEncounter.setOnClickListener(v -> {
            chkEncounter.setChecked(true);
            chkDikto.setChecked(false);
        });
        // performClick runs the listener above, so every new row starts with Dikto checked and
        // Encounter cleared.
        chkDikto.performClick();
        tvCopyAbove.setText(Util.getLinkStyleText("Merge"));
        tvCopyAbove.setOnClickListener(v -> {
            // Merges only when the encounter field passes validation. The Dikto field then gets
            // the result of appendNewLine on its own text, followed by the encounter text.
            if (TextUtils.validateInputField(etEncounter)) {
                etDikto.setText(Util.appendNewLine(TextUtils.getFieldText(etDikto)) + TextUtils.getFieldText(etEncounter));
                // Moves the cursor to the end so typing continues after the merged text.
                etDikto.setSelection(etDikto.length());
            }
        });
    }
}
