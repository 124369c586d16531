/*
 * Draws one prenatal exam record into a list row and supplies the row-building helpers.
 * setPrenatalExamLayoutFromModel sets the checkbox, date line and tag, clears the content area,
 * then adds up to four headed groups (Mother, Cervix Exam, Urine, Baby) plus Comments, each only
 * when at least one of its fields holds text. Every value row goes through addDataRow, which
 * builds a padded horizontal container holding one weighted TextView whose text is a label span
 * followed by the value.
 */
package fragments.encounter.providerNote.prenatalExam.utils;

import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import fragments.Vitals.util.VitalsUtil;
import fragments.encounter.providerNote.prenatalExam.adapter.PrenatalExamRowViewHolder;
import fragments.encounter.providerNote.prenatalExam.model.NotePrenatalExamListModel;

import org.evsarix.carecinch.R;

import util.utilities.DateTimeUtil;
import util.utilities.TextUtils;
import util.utilities.Util;

public class PrenatalExamUtils {

    public static void setPrenatalExamLayoutFromModel(FragmentActivity activity, NotePrenatalExamListModel.ExamData data, PrenatalExamRowViewHolder rowHolder, boolean isForProviderNote) {

        // Hidden first and shown only for the provider note, so a recycled row never keeps a
        // visibility from an earlier bind.
        rowHolder.checkBox.setVisibility(View.GONE);

        if (isForProviderNote) {
            rowHolder.checkBox.setVisibility(View.VISIBLE);
        }
        rowHolder.checkBox.setChecked(data.checked);

        // When updated fails this check the date text is left as it was; otherwise it reads as the
        // formatted time, then two spaces, a hyphen, a space and providerName if that is valid.
        if (TextUtils.isValidValues(data.updated)) {
            // Plain setTextSize takes its value in sp.
            rowHolder.tvDate.setTextSize(13);
            String dateTime = DateTimeUtil.getDisplayDateTimeFAMPM(data.updated);

            if (TextUtils.isTextValid(data.providerName)) {
                dateTime += "  - " + data.providerName;
            }
            rowHolder.tvDate.setText(dateTime);
        }
        // The tag is how the adapter's long-click handler finds the record for this row.
        rowHolder.itemView.setTag(data);

        // Without this, rows from an earlier bind of this recycled holder would pile up under the
        // new ones.
        rowHolder.llVitalContents.removeAllViews();

        //Mother
        if (TextUtils.isTextValid(data.fundalHeight) || TextUtils.isTextValid(data.edema) || TextUtils.isTextValid(data.pretermLaborSymptomTitle)) {
            VitalsUtil.addHeaderInLayout(activity, rowHolder.llVitalContents, "Mother");

            if (TextUtils.isTextValid(data.fundalHeight)) {
                addGenericValueRow(activity, rowHolder.llVitalContents, data.fundalHeight + " cm", "Fundal Height");

            }

            if (TextUtils.isTextValid(data.edema)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.edema, "Edema");

            }

            if (TextUtils.isTextValid(data.pretermLaborSymptomTitle)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.pretermLaborSymptomTitle, "Preterm Labor Symptoms");

            }
        }
        //Cervix Exam
        if (TextUtils.isTextValid(data.dilation) || TextUtils.isTextValid(data.effacement) || TextUtils.isTextValid(data.station)) {
            VitalsUtil.addHeaderInLayout(activity, rowHolder.llVitalContents, "Cervix Exam");

            if (TextUtils.isTextValid(data.dilation)) {
                addGenericValueRow(activity, rowHolder.llVitalContents, data.dilation + " cm", "Dilation");

            }

            if (TextUtils.isTextValid(data.effacement)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.effacement + " %", "Effacement");

            }

            if (TextUtils.isTextValid(data.station)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.station, "Station");


            }
        }
        //Urine
        if (TextUtils.isTextValid(data.gulcose) || TextUtils.isTextValid(data.albumin)) {
            VitalsUtil.addHeaderInLayout(activity, rowHolder.llVitalContents, "Urine");

            if (TextUtils.isTextValid(data.gulcose)) {
                addGenericValueRow(activity, rowHolder.llVitalContents, data.gulcose + " mmol/L", "Glucose");

            }

            if (TextUtils.isTextValid(data.albumin)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.albumin + " mg/g", "Albumin");

            }
        }
        //Baby
        if (TextUtils.isTextValid(data.presentation) || TextUtils.isTextValid(data.fhr) || TextUtils.isTextValid(data.fetalMov)) {
            VitalsUtil.addHeaderInLayout(activity, rowHolder.llVitalContents, "Baby");

            if (TextUtils.isTextValid(data.presentation)) {
                addGenericValueRow(activity, rowHolder.llVitalContents, data.presentation, "Presentation");

            }

            if (TextUtils.isTextValid(data.fhr)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.fhr + " bpm", "FHR");

            }

            if (TextUtils.isTextValid(data.fetalMov)) {

                addGenericValueRow(activity, rowHolder.llVitalContents, data.fetalMov, "Fetal Movement");

            }

        }
        // Comments are tested with isValidValues rather than isTextValid, and their row has an
        // empty label, so the text shows as a lone space followed by the comment.
        if (TextUtils.isValidValues(data.comments)) {
            VitalsUtil.addHeaderInLayout(activity, rowHolder.llVitalContents, "Comments");
            addGenericValueRow(activity, rowHolder.llVitalContents, data.comments, "");

        }

    }

    /**
     * Value becomes the row's data and Title its label.
     */
    private static void addGenericValueRow(FragmentActivity activity, LinearLayout parentLayout, String Value, String Title) {
        addDataRow(activity, parentLayout, Value, Title);
    }

    public static void addDataRow(FragmentActivity activity, LinearLayout parentLayout, String data, String label) {
        // Any null argument skips the row with no output; an empty label still produces one.
        if (data != null && parentLayout != null && activity != null && label != null) {

            // The result of Util.pxToDp for 15 is used as padding on all four sides.
            int dp15 = Util.pxToDp(activity, 15);
            LinearLayout llDetail = new LinearLayout(activity);
            LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llDetail.setOrientation(android.widget.LinearLayout.HORIZONTAL);
            llDetail.setPadding(dp15, dp15, dp15, dp15);
            llDetail.setLayoutParams(linLayoutParam);
            TextView textView = new TextView(activity);
            // Zero width with weight 1 makes the text fill the row's remaining width; the margins
            // below are raw pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(10, 10, 10, 10);
            textView.setTextColor(activity.getResources().getColor(R.color.summary_text_color));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setLayoutParams(params);
            textView.setText(getDifferentFontText(label, data));
            llDetail.addView(textView);
            parentLayout.addView(llDetail);
        }
    }

    public static Spanned getDifferentFontText(String label, String capturedValue) {
        // Label and value are joined without escaping, so markup inside either is parsed by
        // Html.fromHtml; label "FHR" with value "140 bpm" yields "FHR " inside the font span
        // followed by "140 bpm".
        return Html.fromHtml("<font color='#000000'>" + label + " " + "</font>" + capturedValue);
    }

}
