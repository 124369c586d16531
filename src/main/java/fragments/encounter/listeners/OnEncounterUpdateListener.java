/*
 * Callback that passes an updated EncounterData record to the listener.
 */
package fragments.encounter.listeners;

import fragments.encounter.models.EncounterData;

public interface OnEncounterUpdateListener {
    void onEncounterUpdate(EncounterData encountersData);
}
