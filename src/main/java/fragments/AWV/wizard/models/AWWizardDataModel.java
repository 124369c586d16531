/*
 * One shared instance holding wizard navigation state: next, previous, current and lastSaved
 * strings plus a current position that starts at 0. onClear puts a fresh instance in its place.
 */
package fragments.AWV.wizard.models;

public class AWWizardDataModel {
    private static AWWizardDataModel ourInstance = new AWWizardDataModel();

    public String next, previous, current, lastSaved;
    public int currentPosition = 0;

    private AWWizardDataModel() {
    }

    public static AWWizardDataModel getInstance() {
        return ourInstance;
    }

    public void onClear() {
        // Replaces the instance rather than resetting its fields, so references taken earlier keep
        // their old values.
        ourInstance = null;
        ourInstance = new AWWizardDataModel();
    }

}
