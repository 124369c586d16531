/*
 * Binds one Patient to the views of a PatientViewHolder in the patient list. The three
 * populateData overloads all lead into the three-argument one. That method posts every view update
 * to a Handler, so the updates run on a later pass of the calling thread's looper rather than at
 * once. The long-click and checkbox listeners live in static fields shared by every row. The wider
 * overloads set them and only clearListener resets them, so a row bound with the three-argument
 * overload still picks up whichever listeners were stored last.
 */
package fragments.PatientsList;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fragments.AWV.dashboard.DashboardUtil;
import fragments.PatientsList.models.PatientViewHolder;

import models.Patient;

import org.json.JSONException;
import org.json.JSONObject;
import org.evsarix.carecinch.R;

import util.utilities.ColorUtil;
import util.utilities.DateTimeUtil;
import util.utilities.PatientUtil;
import util.utilities.TextUtils;
import util.utilities.listAdapterUtil.ListItemUtil;

public class PatientListUtil {

    private static final int FEMALE_DRAWABLE_ID = R.drawable.female_contact_picture_circle;
    private static final int MALE_DRAWABLE_ID = R.drawable.male_contact_picture_circle;

    /**
     * Shared by all rows and all calls; overwritten by the wider overloads and set to null by
     * clearListener.
     */
    private static View.OnLongClickListener mOnLongClickListener;
    private static View.OnClickListener mChkBoxClickListener;

    /**
     * @param longClickListener long press listener
     */
    public static void populateData(final Patient patient, final PatientViewHolder itemHolder,
                                    View.OnClickListener listener, View.OnClickListener checkBoxListener,
                                    View.OnLongClickListener longClickListener) {
        // The posted task reads these static fields when it runs, not when it is queued, so a
        // later call that changes them before the task runs also affects this row.
        mOnLongClickListener = longClickListener;
        mChkBoxClickListener = checkBoxListener;
        populateData(patient, itemHolder, listener);
    }

    public static void populateData(final Patient patient, final PatientViewHolder itemHolder
            , View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        // Leaves mChkBoxClickListener as it was, so a checkbox listener stored by an earlier
        // five-argument call stays in effect.
        mOnLongClickListener = longClickListener;
        populateData(patient, itemHolder, listener);
    }

    public static void populateData(final Patient patient, final PatientViewHolder itemHolder,
                                    View.OnClickListener listener) {

        // new Handler() binds to the current thread's Looper and throws on a thread without one,
        // so callers must be on a looper thread.
        new Handler().post(() -> {
            // Each view is reset before its conditional show because a recycled holder keeps the
            // state of the previous patient it displayed.
            itemHolder.patientActiveTv.setVisibility(View.GONE);
            if (patient.isValidInActiveReason()) {
                itemHolder.patientActiveTv.setVisibility(View.VISIBLE);
                String validText = TextUtils.getValidText(patient.getInactiveReasonNew());
                itemHolder.patientActiveTv.setText(validText + PatientUtil.getDeceasedDate(validText, patient.deceasedDate));
            }

            ListItemUtil.goneViews(itemHolder.groupClrTv);
            if (TextUtils.isTextValid(patient.getGrpClr())) {
                ListItemUtil.showViews(itemHolder.groupClrTv);
                itemHolder.groupClrTv.setBackgroundColor(ColorUtil.parseColor(patient.getGrpClr()));
            }

            String patNoteCount = patient.getPatNoteCount();
            // When a note count is present, it is rendered after the capitalised name in red
            // through getDifferentFontTextWithColor.
            if (TextUtils.isTextValid(patNoteCount))
                itemHolder.patientName.setText(TextUtils.getDifferentFontTextWithColor(TextUtils.makeFirstLetterCapitalWithoutNA(patient.getPatientFullName()), patNoteCount, "#FF0000"));
            else
                itemHolder.patientName.setText(TextUtils.makeFirstLetterCapitalWithoutNA(patient.getPatientFullName()));

            // Converts the stored yyyy-MM-dd date of birth to MM/dd/yyyy for display.
            String date = DateTimeUtil.getFormattedDate("yyyy-MM-dd", "MM/dd/yyyy", patient.dob);
            String gender = TextUtils.getFormatText(patient.gender);

            // Only the first letter of the gender is kept, uppercased and followed by a comma.
            if (!gender.isEmpty())
                gender = gender.substring(0, 1).toUpperCase() + ",";

            if (!date.isEmpty())
                date = " " + date;

                // This check sits under no if, so the age is appended even when the date is empty.
                // Example: gender female, date 03/04/1950 and age 73 give "F, 03/04/1950 (73)";
                // with no date the text is "F, (73)".
                if (TextUtils.isTextValid(patient.age))
                    date = date + " (" + patient.age + ")";

            String genderDate = gender + date;
            itemHolder.patientDesc.setText(genderDate);
            String genderFor = TextUtils.getFormatText(patient.gender);

            // Any gender other than female, including an empty one, gets the male picture.
            if (TextUtils.isValidValues(genderFor) && genderFor.equalsIgnoreCase("female")) {
                itemHolder.patientImage.setImageResource(FEMALE_DRAWABLE_ID);
            } else {
                itemHolder.patientImage.setImageResource(MALE_DRAWABLE_ID);
            }

            TextUtils.setItemLabelText(itemHolder.patAdmissionType, "Admission Type: ", patient.admissionType);
            TextUtils.setItemLabelText(itemHolder.patAdmissionLocType, "Patient Type: ", patient.admissionLocType);
            TextUtils.setItemLabelText(itemHolder.patPan, "PAN: ", patient.getPan());

            itemHolder.billingIcon.setVisibility(View.GONE);

            if (TextUtils.getBoolFromStr(patient.isBilled))
                itemHolder.billingIcon.setVisibility(View.VISIBLE);

            // A total time of "0" is treated like no time: the text is set to 0m but made
            // INVISIBLE, so the row keeps its layout space.
            if (TextUtils.isTextValid(patient.totalTime) && !patient.totalTime.equalsIgnoreCase("0")) {
                itemHolder.billingTimeText.setVisibility(View.VISIBLE);
                String time = DateTimeUtil.getTimeConversion(patient.totalTime, false);
                itemHolder.billingTimeText.setText(time);
            } else {
                itemHolder.billingTimeText.setText("0m");
                itemHolder.billingTimeText.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.isValidValues(patient.providerName)) {
                itemHolder.providerName.setText(patient.providerName);
                itemHolder.providerName.setVisibility(View.VISIBLE);
            } else {
                itemHolder.providerName.setText("");
                itemHolder.providerName.setVisibility(View.INVISIBLE);
            }

            TextUtils.setItemLabelText(itemHolder.patientMrn, "MRN: ", TextUtils.getFormatTextNA(patient.mrn));

            // The row's tag holds the Patient so click handlers can read it from the view. A null
            // listener leaves the view's existing listener unchanged.
            if (listener != null) {
                itemHolder.itemView.setTag(patient);
                itemHolder.itemView.setOnClickListener(listener);
            }

            if (mOnLongClickListener != null) {
                itemHolder.itemView.setTag(patient);
                itemHolder.itemView.setOnLongClickListener(mOnLongClickListener);
            }

            // The RPM and CCM badges show only when the status equals active, ignoring case; any
            // other value leaves them invisible.
            itemHolder.rpmStatus.setVisibility(View.INVISIBLE);
            if (TextUtils.isValidValues(patient.rpmStatus)) {
                if (patient.rpmStatus.equalsIgnoreCase("active"))
                    itemHolder.rpmStatus.setVisibility(View.VISIBLE);
            }

            itemHolder.ccmStatus.setVisibility(View.INVISIBLE);

            if (TextUtils.isValidValues(patient.ccmStatus)) {
                if (patient.ccmStatus.equalsIgnoreCase("active"))
                    itemHolder.ccmStatus.setVisibility(View.VISIBLE);
            }

            // The checkbox is wired only when the layout already shows it and a listener is
            // stored; otherwise its checked state and click handler are left untouched.
            if (itemHolder.chkBoxReview.getVisibility() == View.VISIBLE && mChkBoxClickListener != null) {
                itemHolder.chkBoxReview.setChecked(patient.isSelected);
                // On click, the new checked state is saved on the Patient. The view's tag is then
                // replaced with a JSON object carrying that state and the Patient under
                // DashboardUtil's keys, before the stored listener is called.
                itemHolder.chkBoxReview.setOnClickListener(v1 -> {
                    patient.isSelected = itemHolder.chkBoxReview.isChecked();
                    boolean isCheck = patient.isSelected;

                    JSONObject object = new JSONObject();
                    try {
                        object.put(DashboardUtil.CHECKED_BOOLEAN_KEY, isCheck);
                        object.put(DashboardUtil.PATIENT_PASS_KEY, patient);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    v1.setTag(object);
                    mChkBoxClickListener.onClick(v1);
                });
            }

            // The component strip is hidden first and shown again only if at least one of the four
            // flags is true. Inside it, each marker is likewise hidden and then shown for its own
            // flag.
            ListItemUtil.goneViews(itemHolder.components);

            if (TextUtils.getBoolFromStr(patient.isHospice)
                    || TextUtils.getBoolFromStr(patient.isHomeHealth)
                    || TextUtils.getBoolFromStr(patient.isHomeLessStatus)
                    || TextUtils.getBoolFromStr(patient.isAcoPat)
            ) {

                // These child views are looked up inside components on every binding.
                ImageView imgHospice = itemHolder.components.findViewById(R.id.img_view_hospice);
                ImageView imgHomeOrg = itemHolder.components.findViewById(R.id.img_view_home_org);
                ImageView imgHomeLess = itemHolder.components.findViewById(R.id.img_view_home_less);
                TextView txtAcoPat = itemHolder.components.findViewById(R.id.pat_aco_textview);

                ListItemUtil.goneViews(imgHospice, imgHomeOrg, imgHomeLess, txtAcoPat);

                if (TextUtils.getBoolFromStr(patient.isHospice)) {
                    imgHospice.setImageResource(R.drawable.ic_h_hospice);
                    ListItemUtil.showViews(imgHospice);
                }

                if (TextUtils.getBoolFromStr(patient.isHomeHealth)) {
                    imgHomeOrg.setImageResource(R.drawable.ic_s_home_health);
                    ListItemUtil.showViews(imgHomeOrg);
                }

                if (TextUtils.getBoolFromStr(patient.isHomeLessStatus)) {
                    imgHomeLess.setImageResource(R.drawable.ic_homeless);
                    ListItemUtil.showViews(imgHomeLess);
                }

                // The ACO marker is a text view, so it is only made visible and gets no image.
                if (TextUtils.getBoolFromStr(patient.isAcoPat)) {
                    ListItemUtil.showViews(txtAcoPat);
                }
                ListItemUtil.showViews(itemHolder.components);
            }

        });

    }

    /**
     * Sets both shared listeners to null, so rows bound later get no long-click or checkbox
     * handling until a wider overload stores new ones. The plain click listener is unaffected
     * because it is passed on each call.
     */
    public static void clearListener() {
        mChkBoxClickListener = null;
        mOnLongClickListener = null;
    }

}
