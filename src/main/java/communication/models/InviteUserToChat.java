package communication.models;

import androidx.fragment.app.FragmentActivity;

import communication.ComManager;
import communication.fragments.InviteUsersDialogFragment;
import communication.interfaces.conferenceCall.InviteUserToChatListener;

import java.util.ArrayList;

import util.utilities.progressDialog.ServiceProgressDialog;

/**
 * Lets the user pick roster users and adds them to a chat (and, for a call, to the call).
 */
public class InviteUserToChat {
    private static InviteUserToChat sInstance;

    public static InviteUserToChat getInstance() {
        if (sInstance == null) {
            sInstance = new InviteUserToChat();
        }
        return sInstance;
    }

    /**
     * The listener hears the outcome of the invitation, on a worker thread.
     */
    public void showInviteOpponentDialog(FragmentActivity activity, boolean inviteForCall, ChatDialog chatDialog,
                                         InviteUserToChatListener listener) {
        if (activity == null || chatDialog == null) return;
        InviteUsersDialogFragment dialogFragment = InviteUsersDialogFragment.getInstance(chatDialog.getParticipants());
        dialogFragment.setInviteUserListener(users -> {
            ServiceProgressDialog.showDialog(activity);
            ComManager.getInstance(activity).inviteUsersToChat(chatDialog, inviteForCall, new ArrayList<>(users), listener);
        });
        dialogFragment.show(activity.getSupportFragmentManager(), InviteUsersDialogFragment.class.getName());
    }
}
