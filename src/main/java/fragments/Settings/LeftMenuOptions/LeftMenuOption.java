package fragments.Settings.LeftMenuOptions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One drawer entry of the user's menu preference: its label, whether it shows (1) or not (0), and
 * its place (1..n). toString returns the label.
 */
public class LeftMenuOption implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    @SerializedName("menu_label")
    public String menuLabel;
    @SerializedName("is_visible")
    public int isVisible;
    public int order;

    @Override
    public String toString() {
        return menuLabel;
    }

    @Override
    public LeftMenuOption clone() {
        try {
            return (LeftMenuOption) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
