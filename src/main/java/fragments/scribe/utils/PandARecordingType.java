/*
 * Three recording sections, Problem, Plan and Assessment, each with a display title. The equals
 * overload compares by identity and returns false for null.
 */
package fragments.scribe.utils;

public enum PandARecordingType {

    PROBLEM("Problem"),
    PLAN("Plan"),
    ASSESSMENT("Assessment");

    String title;

    PandARecordingType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean equals(PandARecordingType type){
        if(type == null) return false;
        if(this == type) return true;
        return false;
    }
}
