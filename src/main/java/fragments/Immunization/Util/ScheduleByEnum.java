/*
 * Ways a vaccine can be scheduled, by age or by calendar date: on, on or after, or between. Each
 * constant carries a lowercase slug string, returned by getSlug.
 */
package fragments.Immunization.Util;

public enum ScheduleByEnum {

    ON_AGE("on_age"),
    ON_OR_AFTER_AGE("on_or_after_age"),
    BETWEEN_AGE("between_age"),
    ON_DATE("on_date"),
    ON_OR_AFTER_DATE("on_or_after_date"),
    BETWEEN_DATE("between_date");

    private String slug;

    ScheduleByEnum(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
