/*
 * A serializable state entry whose toString gives its title, or the text "null" when the title is
 * unset.
 */
package models;

import java.io.Serializable;

public class State implements Serializable {
    public String id, title;

    public String toString() {
        return "" + title;
    }
}
