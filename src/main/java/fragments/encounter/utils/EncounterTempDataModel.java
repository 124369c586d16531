/*
 * Lazily creates one shared holder whose public tempBackIds string starts empty and can be read or
 * replaced by any caller.
 */
package fragments.encounter.utils;

/**
 * Temporarily holds data as per need.
 */
public class EncounterTempDataModel {
    private static EncounterTempDataModel _instance;
    public String tempBackIds = "";

    public static EncounterTempDataModel getInstance() {
        if (_instance == null) {
            _instance = new EncounterTempDataModel();
        }
        return _instance;
    }
}
