/*
 * A BaseModel parameter object for a chat request, holding the direction, visit key, type, vezo id
 * and title.
 */
package talleVia.models;

import models.BaseModel;

public class SChatParam extends BaseModel {
    public String direction;
    public String visitKey;
    public String type;
    public String vezoId;
    public String title;

    public SChatParam(String direction, String visitKey, String vezoId, String type, String title) {
        this.direction = direction;
        this.visitKey = visitKey;
        this.vezoId = vezoId;
        this.type = type;
        this.title = title;
    }

    /**
     * Builds a new object on every call and keeps no shared instance. The arguments follow the
     * constructor order, with vezoId before type.
     */
    public static SChatParam getInstance(String direction, String visitKey,
                                         String vezoId, String type, String title) {
        return new SChatParam(direction, visitKey, vezoId, type, title);
    }
}
