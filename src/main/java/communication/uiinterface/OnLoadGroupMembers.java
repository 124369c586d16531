/*
 * Hands back the list of selected IMUser members in one call.
 */
package communication.uiinterface;

import communication.models.IMUser;

import java.util.ArrayList;

public interface OnLoadGroupMembers {
    void onMemberSelected(ArrayList<IMUser> selectedMemberUsers);
}
