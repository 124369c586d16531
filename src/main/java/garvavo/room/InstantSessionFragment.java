package garvavo.room;

import garvavo.room.utils.SessionTypeEnum;

/**
 * The session form for a session that starts now rather than at a scheduled time.
 */
public class InstantSessionFragment extends AddTeleMSessionFragment {

    public static InstantSessionFragment getInstance() {
        InstantSessionFragment fragment = new InstantSessionFragment();
        fragment.setArguments(AddTeleMSessionFragment.newInstance("", SessionTypeEnum.INSTANT_SESSION, null).getArguments());
        return fragment;
    }
}
