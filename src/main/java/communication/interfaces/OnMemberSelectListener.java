/*
 * Reports an IMUser being added or removed while members are selected.
 */
package communication.interfaces;

import communication.models.IMUser;

public interface OnMemberSelectListener {
    public void onMemberSelect(IMUser mIMUser);

    public void onRemoveMember(IMUser mIMUser);
}
