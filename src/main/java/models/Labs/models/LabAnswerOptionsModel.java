/*
 * One selectable answer option, holding display text, a value and a selected flag.
 */
package models.Labs.models;

import util.utilities.TextUtils;

public class LabAnswerOptionsModel {

    public String text;
    public String value;
    public boolean selected;

    public String toString() {
        return TextUtils.getValidText(text);
    }
}
