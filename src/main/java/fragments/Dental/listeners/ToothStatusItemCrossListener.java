/*
 * Callback that receives a CrossItemToothSurfData when onDelete is called.
 */
package fragments.Dental.listeners;

import fragments.Dental.models.CrossItemToothSurfData;

public interface ToothStatusItemCrossListener {
    void onDelete(CrossItemToothSurfData itemToothSurfData);
}
