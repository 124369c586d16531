/*
 * Holds one list's setup for the two-list search dialog opened by SearchUtil: a title, the
 * options, the current selection and display flags. Because it is Serializable, the objects inside
 * the lists must also be serializable for serialization to succeed. Each constructor sets the
 * title and both lists, and differs only in whether it sets valuesMultiline or checkTitle.
 */
package util.utilities.appDialog;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchUtilDataItem implements Serializable {
    public ArrayList<?> dataList;
    public ArrayList<?> selectedList;
    /**
     * No constructor sets this, so it is null until assigned directly.
     */
    public ArrayList<?> preSelected;
    public boolean valuesMultiline;
    /**
     * Set only by the third constructor and null otherwise.
     */
    public String checkTitle;
    public String title;

    public SearchUtilDataItem(String title, ArrayList<?> dataList, ArrayList<?> selectedList) {
        this.dataList = dataList;
        this.selectedList = selectedList;
        this.title = title;
        valuesMultiline = false;
    }

    public SearchUtilDataItem(String title, ArrayList<?> dataList, ArrayList<?> selectedList,
                              boolean valuesMultiline) {
        this.dataList = dataList;
        this.selectedList = selectedList;
        this.title = title;
        this.valuesMultiline = valuesMultiline;
    }

    public SearchUtilDataItem(String title, String checkTitle, ArrayList<?> dataList,
                              ArrayList<?> selectedList) {
        this.dataList = dataList;
        this.selectedList = selectedList;
        this.title = title;
        this.checkTitle = checkTitle;
        valuesMultiline = false;
    }
}
