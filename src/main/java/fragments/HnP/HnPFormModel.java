/*
 * Holds the state of one wizard field in public mutable fields that both page fragments read and
 * write. It implements Serializable so it can travel in a fragment's argument Bundle.
 */
package fragments.HnP;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class HnPFormModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String title;
    public String value;
    public boolean isTextField;
    public boolean isCheckBox;

    public HashMap<String, List<String>> radioButtons;
    public int radioSelectedKey = 0;

    public String key;

    public String checkedValues;
    public boolean checkedValue;
    public String checkBoxValue;
    public String radioValues;

    public String reviewTitle;
    public boolean isBig;
    public String hint;
    public boolean isSmall;

}
