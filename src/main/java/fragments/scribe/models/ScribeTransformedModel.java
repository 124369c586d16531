/*
 * Pairs a slug with an encounter section and an assessment section in one serializable value. The
 * constructor stores all three exactly as given, and either section may be passed as null.
 */
package fragments.scribe.models;

import java.io.Serializable;

public class ScribeTransformedModel implements Serializable {

    public ScribeTransformedModel(String slug, ScribeSectionModel sectionModel, PandASectionModel assessmentSectionModel) {
        this.slug = slug;
        this.sectionModel = sectionModel;
        this.assessmentSectionModel = assessmentSectionModel;
    }

    public ScribeSectionModel sectionModel;
    public PandASectionModel assessmentSectionModel;
    public String slug;
}
