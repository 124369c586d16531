/*
 * Plain holder pairing a display string and data object with statuses.
 */
package fragments.Dental.models;

import java.util.ArrayList;

public class CrossItemToothSurfData {
    public String displayItem;
    public Object dataItem;
    public ArrayList<DentalDefaultModel> statuses;
}
