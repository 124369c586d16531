/*
 * Lazily created shared instance that holds the dispense and patDirections strings.
 */
package fragments.eRx.models;

public class AddERXDataModel {

    public String dispense;
    public String patDirections;

    private static AddERXDataModel instance;

    public static AddERXDataModel getInstance() {
        if (instance == null)
            instance = new AddERXDataModel();
        return instance;
    }
}
