/*
 * Delivers the loaded list of ChatDialog objects in one callback that has no error path.
 */
package communication.interfaces;

import communication.models.ChatDialog;

import java.util.List;

public interface LoadChatDialogsCallBack {
    void onDialogsLoaded(List<ChatDialog> chatDialogList);
}
