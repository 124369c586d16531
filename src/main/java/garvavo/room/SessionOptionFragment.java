/*
 * Shows a choice between starting a scheduled session and an instant session, and opens the
 * matching screen for the choice made. The layout is inflated in onCreateView. The click handlers
 * and the room field are set up in onViewCreated, once the view exists. onStart sets the action
 * bar title and the top icon each time the fragment becomes visible.
 */
package garvavo.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;

import interfaces.OnDoneListener;

import org.evsarix.carecinch.R;

import garvavo.room.utils.SessionTypeEnum;

import util.utilities.TagUtil;

public class SessionOptionFragment extends BaseFragment {

    private final String TAG = TagUtil.getTag(this);


    public static SessionOptionFragment getInstance() {
        return new SessionOptionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_option, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mAQuery = new AQuery(getAct(), rootView);


        // Both handlers call popupBack before pushScreen, so the back step runs first and the
        // chosen screen is pushed after it.
        mAQuery.id(R.id.scheduleSessionTv).clicked(v -> {
            popupBack();
            pushScreen(AddTeleMSessionFragment.newInstance(NONE, SessionTypeEnum.SCHEDULE_SESSION, null));
        });
        mAQuery.id(R.id.instantSessionTv).clicked(v -> {
            popupBack();
            pushScreen(InstantSessionFragment.getInstance());
        });
        populateRoomField(onRoomSelectListener);
    }

    /**
     * The room field is given a listener with an empty body, so picking a room on this screen
     * triggers no extra work.
     */
    private final OnDoneListener onRoomSelectListener = () -> {

    };


    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Medvista", null, true);
        showTopIcon();
    }

}
