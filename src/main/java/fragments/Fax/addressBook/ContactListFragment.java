/*
 * Shows all contacts and favorite contacts as two tabs of a pager that cannot be swiped. Each tab
 * is an AddressBookListFragment with its own direction. Both are created in onCreate, so they
 * exist before onViewCreated builds the pager with the child fragment manager. Both tabs share one
 * listener that passes a picked contact on through setTransferData.
 */
package fragments.Fax.addressBook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.HnP.NonSwipeAbleViewPager;

import java.util.ArrayList;

import listener.OnPassDataListener;

import org.evsarix.carecinch.R;

import util.PagerSlidingTabStrip;
import util.utilities.PagerUtil.PagerObjectModel;
import util.utilities.PagerUtil.PagerTabUtil;
import util.utilities.TextUtils;

public class ContactListFragment extends BaseFragment {

    private NonSwipeAbleViewPager viewPager;
    /**
     * Created in onCreate so getPagerDataList can attach the listener and add both to the pager.
     */
    AddressBookListFragment contacts, favorites;

    public static ContactListFragment newInstance() {
        Bundle bundle = new Bundle();
        ContactListFragment fragment = new ContactListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two direction strings set all-contacts and favorites mode in the list fragments.
        contacts = AddressBookListFragment.newInstance("dirContacts");
        favorites = AddressBookListFragment.newInstance("dirContactsFav");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_labs_pager_parent, container, false);
        mAQuery = new AQuery(getAct(), view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.labsViewPager);
        // The shared pager layout's bottom buttons are hidden for this screen.
        goneView(mAQuery, R.id.llBottomButtons);
        initPages(view);
    }


    private void initPages(View view) {
        PagerSlidingTabStrip tabStrip = PagerTabUtil.getTabStrip(getAct(), view);
        // The child fragment manager keeps both tabs nested under this fragment.
        viewPager.setAdapter(PagerTabUtil.getInstance().getTabPagerAdapter(getChildFragmentManager(), getPagerDataList()));
        tabStrip.setViewPager(viewPager);
        PagerTabUtil.setPagerListener(tabStrip);
    }

    private ArrayList<PagerObjectModel> getPagerDataList() {
        ArrayList<PagerObjectModel> list = new ArrayList<>();

        PagerObjectModel pagerObjectModel = new PagerObjectModel();
        pagerObjectModel.name = TextUtils.makeFirstLetterCapital("all");
        pagerObjectModel.fragment = contacts;
        // One listener serves both tabs, so a pick from either tab is passed on the same way.
        OnPassDataListener dataListener = o -> setTransferData(o);
        contacts.setDataPassListener(dataListener);
        list.add(pagerObjectModel);

        PagerObjectModel pagerObjectModel1 = new PagerObjectModel();
        pagerObjectModel1.name = "Favorites";
        pagerObjectModel1.fragment = favorites;
        favorites.setDataPassListener(dataListener);
        list.add(pagerObjectModel1);
        return list;
    }
}
