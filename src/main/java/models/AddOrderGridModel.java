/*
 * Serializable grid entry of an id, key, title and two integer ids, with serialVersionUID fixed at
 * 1.
 */
package models;

import java.io.Serializable;

public class AddOrderGridModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id;
    public String key;
    public String title;
    public int iconId;
    public int colorId;

}
