/*
 * Serializable record of one lab review remark, with its creation time and the creator's id and
 * name.
 */
package models.Labs;

import java.io.Serializable;

public class LabReview implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ramarks;
    public String created;
    public String created_by;
    public String created_by_name;

}
