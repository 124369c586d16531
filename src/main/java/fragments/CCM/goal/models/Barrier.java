/*
 * Serializable barrier entry with an id, a title, a checked flag and a list position; its title
 * supplies the display text through toString.
 */
package fragments.CCM.goal.models;

import java.io.Serializable;

import util.utilities.TextUtils;

public class Barrier implements Serializable {

    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public boolean is_checked;
    public int position;


    @Override
    public String toString() {
        return TextUtils.getValidText(title);
    }
}
