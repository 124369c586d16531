package util.utilities.spinnerUtil;

import java.util.HashMap;

/**
 * An item shown by {@link SpinnerAdapter}: a display title plus any data object.
 */

public class SpinnerItem {

    // for display purpose, should have 'title' key
    public HashMap<String, String> displayItem;

    // other data
    public Object dataItem;

    // whether the item is currently marked as selected
    public boolean selected;

    public SpinnerItem() {
        displayItem = new HashMap<>();
    }

    /**
     * Stores the title under "title", the key SpinnerAdapter and toString read. A null title is
     * stored as is.
     */
    public SpinnerItem(String title, Object dataItem) {
        this.displayItem = new HashMap<>();
        this.displayItem.put("title", title);

        this.dataItem = dataItem;
    }

    @Override
    public String toString() {
        // Gives "" when there is no title key. A null title value becomes the text "null" through
        // concatenation.
        String title = "";
        if(displayItem != null && displayItem.containsKey("title")) {
            title += displayItem.get("title");
        }
        return title;
    }
}
