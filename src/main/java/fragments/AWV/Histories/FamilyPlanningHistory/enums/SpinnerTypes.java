/*
 * Names each single-choice question on the family-planning form, so one spinner handler can tell
 * which answer field to set.
 */
package fragments.AWV.Histories.FamilyPlanningHistory.enums;

public enum SpinnerTypes {
    SP_NEXT_YEAR_CHILD,
    SP_BIRTH_CONTROL,// primary method of birth control
    SP_CURRENT_SEXUAL_ACTIVE,
    SP_PREGNANCY_CONCERN,
    SP_EVER_USE_CONDOM,
    SP_SEX_WITH_MAN_WOMAN,
    SP_VAGINAL_ANAL_ORAL_SEX,
    SP_STD_STI
}
