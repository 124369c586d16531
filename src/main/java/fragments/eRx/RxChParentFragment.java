/*
 * Menu screen with two entries: "tv_request" opens the RxChange request list with direction
 * "DIRECTION_RX_CHANGE", and "tv_response" opens the response list with NONE.
 */
package fragments.eRx;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.ACL.GlobalACLModel;
import fragments.BaseFragment;

import org.evsarix.carecinch.R;

public class RxChParentFragment extends BaseFragment {

    public static RxChParentFragment newInstance() {
        return new RxChParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("RxChange", null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rx_change_parent, container, false);
        AQuery mAQuery = new AQuery(getAct(), rootView);

        // Each entry is made visible and clickable only when GlobalACLModel grants its view right;
        // without the right the entry keeps its layout visibility and gets no click handler.
        if (GlobalACLModel.getInstance().isRxChReqView()) {
            mAQuery.id(R.id.tv_request).visible().clicked(v -> pushScreen(RxChReqListFragment.newInstance("DIRECTION_RX_CHANGE")));
        }
        if (GlobalACLModel.getInstance().isRxChResView()) {
            mAQuery.id(R.id.tv_response).visible().clicked(v -> pushScreen(RxChResListFragment.newInstance(NONE)));
        }
        return rootView;
    }
}
