package fragments.Complaints.util;

/**
 * This is used to keep the track of clicked icon
 */
public enum ComplaintsOptionsType
{
    /**
     * One constant for each option icon that can be clicked.
     */
    CASE_OPTION, BODY_LOCATION_OPTION, RADIATION_OPTION, QUALITY_OPTION, SEVERITY_OPTION, DURATION_OPTION,
    FREQUENCY_OPTION, CONTEXT_OPTION, CHARACTER_OPTION, AGGRAVATED_BY_OPTION, RELIEVED_BY_OPTION
}
