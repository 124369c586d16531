/*
 * Shared keys and mutable state for the device screens, plus a save hook that forwards a stored
 * device ID to the provider-note form.
 */
package fragments.GlobalDevices.utils;

import fragments.GlobalDevices.models.AddDevicesModel;
import fragments.encounter.EncounterUtil;
import fragments.encounter.providerNote.EncOpenFormNew;

public class GlobalDevicesUtils {

    public static String SELECTED_TRACKER = "";

    public static final String KEY_DEVICE = "device";

    public static final String DIRECTION_KEY = "direction_key";
    public static final String DIRECTION_ADD = "add_device";


    public static void performProviderNoteActionsOnSave(String direction){
        // Acts only when the direction marks a provider-note flow and the add-device reply holds a
        // valid ID.
        if(EncounterUtil.isFromProviderNote(direction) && AddDevicesModel.getInstance().isValidID()){
            EncOpenFormNew.getInstance().updateEditForm(AddDevicesModel.getInstance().getDeviceId());
        }
    }
}
