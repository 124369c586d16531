/*
 * One education resource returned by a search, with its format, link, languages and linked health
 * conditions. toString returns the title through TextUtils.getValidText, so anything that renders
 * items with toString shows the title.
 */
package fragments.CCM.Interventions.models;

import fragments.CCM.problems.models.ProblemData;

import java.io.Serializable;
import java.util.ArrayList;

import util.utilities.TextUtils;

public class SearchEducation implements Serializable {
    public String title;
    public String id;
    public String description;
    public String code;
    public String format;
    public String link;
    public ArrayList<String> languages;
    public ArrayList<ProblemData> healthConditionsList;

    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }
}
