/*
 * Callback interface that receives a TCMContactModel once a contact is added.
 */
package fragments.TwilioDialer;

import fragments.TCM.models.TCMContactModel;

public interface OnAddContact {
    void contactAdded(TCMContactModel pt);
}
