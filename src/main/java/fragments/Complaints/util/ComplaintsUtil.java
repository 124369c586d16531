package fragments.Complaints.util;

import android.util.TypedValue;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.androidquery.AQuery;

import fragments.AWV.Histories.FamilyHistory.model.IcdCodeSearchModel;

import java.util.ArrayList;

import models.Labs.ICDDataModel;

import org.evsarix.carecinch.R;

import util.utilities.FloatLabeledEditText;
import util.utilities.GsonUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.autoCompleteTextUtil.AutoCompleteObject;

public class ComplaintsUtil
{
    public static final String COMPLAINT_LIST_TITLE = "Complaints";
    public static final String COMPLAINT_SEARCH_TITLE = "Complaints search";
    public static final String NO_COMPLAINTS_FOUND = "No record found";

    /**
     * Get the ICD Code listing from the data
     * @param data to be parsed
     * @param isNdCode true to parse the data as search results
     * @return list of complaints ICD code data
     */
    public static ArrayList<AutoCompleteObject> getIcdCodeData(String data, boolean isNdCode)
    {
        // isNdCode picks the model class the data is parsed into: search results or plain ICD
        // data.
        return GsonUtil.getParseData(data, isNdCode ? IcdCodeSearchModel.class : ICDDataModel.class);
    }
    /**
     * Get complaints search text view
     * @param aQuery object reference
     * @param viewId of target field
     * @param hint text to show under field
     * @param isRequired field
     * @return edit text view
     */
    public static EditText getFloatingListAutoCompleteTv(AQuery aQuery, int viewId, String hint, boolean isRequired)
    {
        // Requires viewId to be a FrameLayout that contains auto_complete_float_labeled. Otherwise
        // the cast or the lookup fails.
        FloatLabeledEditText floatLabeledEditText = (FloatLabeledEditText) ((FrameLayout)aQuery.id(viewId).getView()).
                findViewById(R.id.auto_complete_float_labeled);
        floatLabeledEditText.setHint(Util.getSpannedString(aQuery.getContext(), hint, isRequired));
        EditText editText = floatLabeledEditText.getEditText();
        // The inner EditText takes the container's id, so callers can refer to it by the same
        // viewId.
        editText.setId(viewId);
        // Both single-line and one max line keep the search input to a single row.
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextUtils.getInputTextSize());
        editText.setMaxLines(1);
        return editText;
    }
}
