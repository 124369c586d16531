/*
 * Enumerates the option tiles of a provider note, each tying together a view id, a display title,
 * an icon drawable and a hint slug, exposed through getters. Values are not all unique: GOALS and
 * VISIT_HISTORY share an icon, as do SCREENING and EDD, and DOCUMENT and LETTER share a slug, so
 * look up a constant by its view id or by the constant itself rather than by slug or icon. EDD
 * takes a literal slug instead of an AppHint constant.
 */
package fragments.encounter.utils;

import org.evsarix.carecinch.R;

import util.utilities.AppHint;

public enum PNoteOptionTypes {
    PROBLEMS(R.id.provider_note_problem, "Problems", R.drawable.ic_pn_problems, AppHint.PN_PROBLEMS_SLUG),
    ALLERGIES(R.id.provider_note_allergies, "Allergies", R.drawable.ic_pn_allergies, AppHint.PN_ALLERGIES_SLUG),
    VITALS(R.id.provider_note_vital, "Vitals", R.drawable.ic_pn_vitals, AppHint.PN_VITALS_SLUG),
    IMMUNIZATION(R.id.provider_note_immunization, "Immunizations", R.drawable.ic_pn_immunization, AppHint.PN_IMMUNIZATION_SLUG),
    REFERRALS(R.id.provider_note_referrals, "Referrals", R.drawable.ic_pn_referral, AppHint.PN_REFERRALS_SLUG),
    IMPLANTABLE_DEVICES(R.id.provider_note_implantable_devices, "Devices", R.drawable.ic_pn_implantable_devices, AppHint.PN_IMPLANTABLE_DEVICES_SLUG),
    RADIOLOGY(R.id.provider_note_radiology, "Radiology", R.drawable.ic_pn_radiology, AppHint.PN_RADIOLOGY_SLUG),
    EDUCATION(R.id.provider_note_education, "Education", R.drawable.ic_pn_patient_education, AppHint.PN_EDUCATION_SLUG),
    HISTORIES(R.id.provider_note_histories, "Histories", R.drawable.ic_pn_family_history, AppHint.PN_HISTORIES_SLUG),
    PROCEDURE_ORDERS(R.id.provider_note_procedure_orders, "Procedures", R.drawable.ic_pn_procedures, AppHint.PN_PROCEDURE_ORDERS_SLUG),
    LABS(R.id.provider_note_labs, "Labs", R.drawable.ic_pn_labs, AppHint.PN_LABS_SLUG),
    MEDICATION(R.id.provider_note_med, "Medications", R.drawable.ic_pn_medication, AppHint.PN_MEDICATIONS_SLUG),
    HEALTH_CONCERN(R.id.provider_note_health_concern, "Health Concerns", R.drawable.ic_pn_health_concern, AppHint.PN_HEALTH_CONCERN_SLUG),
    CLINICAL_ASSESSMENT(R.id.provider_note_clinical_assessment, "Clinical Assessments", R.drawable.ic_pn_assesment, AppHint.PN_CLINICAL_ASSESSMENT_SLUG),
    GOALS(R.id.provider_note_goals, "Goals", R.drawable.ic_pn_goals, AppHint.PN_GOALS_SLUG),
    /**
     * Despite the constant's name, this entry uses the prenatal exam view id and the title
     * "Prenatal Exam".
     */
    VISIT_HISTORY(R.id.provider_prenatal_exam, "Prenatal Exam", R.drawable.ic_pn_goals, AppHint.PN_VISIT_HISTORY_SLUG),
    DEVELOPMENTAL_MILESTONES(R.id.provider_note_dev_milestones, "Developmental Milestones", R.drawable.ic_ped_dev_milestone, AppHint.PN_DEVELOPMENTAL_MILESTONE_SLUG),
    SCREENING(R.id.provider_note_screening, "Screening", R.drawable.ic_pn_screening, AppHint.PN_SCREENING_SLUG),
    EDD(R.id.patient_edd, "EDD", R.drawable.ic_pn_screening, "edd"),
    DOCUMENT(R.id.provider_note_document, "Documents", R.drawable.ic_pn_document, AppHint.PN_DOCUMENT_SLUG),
    LETTER(R.id.provider_note_letter, "Letters/Orders", R.drawable.ic_note_letter, AppHint.PN_DOCUMENT_SLUG),
    WOMAN_WELLNESS(R.id.provider_note_w_wellness, "Women Wellness", R.drawable.ic_woman_wellness, AppHint.PN_W_WELLNESS_SLUG),
    APPOINTMENT(R.id.provider_note_appointment, "Appointments", R.drawable.ic_pn_appointments, AppHint.PN_APPOINTMENT_SLUG);

    final int iconRes;
    final int resId;
    final String title;
    final String slug;

    /**
     * The argument order is view id, title, icon, slug, unlike the field declaration order, so
     * keep new constants in this order.
     */
    PNoteOptionTypes(int resId, String title, int iconRes, String slug) {
        this.resId = resId;
        this.title = title;
        this.iconRes = iconRes;
        this.slug = slug;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    /**
     * An overload, not an override of Object.equals: it applies only when the argument is
     * statically typed PNoteOptionTypes, compares identity and gives false for null.
     */
    public boolean equals(PNoteOptionTypes type) {
        if (type == null)
            return false;

        return this == type;
    }
}
