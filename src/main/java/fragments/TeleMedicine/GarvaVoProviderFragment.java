/*
 * Lists the telemedicine providers of one category, available or offline, chosen by the dir
 * argument, with a search box that filters them by full name. Providers come from the
 * GarvaVoListModel singleton, and tapping one replaces this screen with GarvaVoPoolFragment for
 * that provider. The swipe layout is static and set from outside through setPagerNotifyListener,
 * so every instance shares whichever layout was set last. Rendering goes through setAdapter, which
 * the search watcher calls again on every text change.
 */
package fragments.TeleMedicine;

import activities.BaseActivity;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.TeleMedicine.Utils.GarvaVoEnum;
import fragments.TeleMedicine.adapters.GarvaVoProviderAdapter;
import fragments.TeleMedicine.models.GarvaVo;
import fragments.TeleMedicine.models.GarvaVoListModel;

import java.util.ArrayList;

import listener.NotifyToPager;
import listener.inputField.InputTextWatcher;

import org.evsarix.carecinch.R;

import util.utilities.ProviderUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.enumUtil.FloatBtnEnum;
import util.utilities.listAdapterUtil.ListUtil;
import util.utilities.recyclerViewUtil.RecyclerViewUtil;
import util.utilities.refreshUtil.RefreshLayoutUtil;

public class GarvaVoProviderFragment extends BaseFragment {
    /**
     * This is shared by all instances. It is attached to the list only if it was set before
     * onViewCreated runs.
     */
    private static SwipeRefreshLayout mSwipeRefreshLayout;
    private String mProviderType;
    private RecyclerView mRecyclerView;
    private EditText mSearchEt;

    /**
     * The layout must be stored before the fragment's view is created for the scroll listener to
     * be hooked up.
     */
    public static void setPagerNotifyListener(SwipeRefreshLayout layout, NotifyToPager listener) {
        mSwipeRefreshLayout = layout;
    }

    public static GarvaVoProviderFragment newInstance(String dir) {
        GarvaVoProviderFragment fragment = new GarvaVoProviderFragment();
        // The dir string goes into the arguments and comes back through getArgDirStr in onCreate.
        Util.putDirOnly(fragment, dir);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProviderType = getArgDirStr();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tele_med_pro_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAQuery = new AQuery(getAct(), view);
        mRecyclerView = RecyclerViewUtil.getRecyclerViewWithFloatingButton(mAQuery, FloatBtnEnum.HIDE_BTN);
        RecyclerViewUtil.setRecyclerSetting(getAct(), mRecyclerView);
        Util.setListViewEmptyViewText(mAQuery, NONE);
        if (mSwipeRefreshLayout != null) {
            RefreshLayoutUtil.setRefreshScrollListener(mRecyclerView, mSwipeRefreshLayout);
        }
        mSearchEt = mAQuery.id(R.id.editTextAddGroupMembers).getEditText();
        mSearchEt.setHint("Search Provider");
        // Removing the watcher before setText keeps the reset from triggering a filtering pass.
        // Re-adding it afterwards leaves exactly one registration.
        mSearchEt.removeTextChangedListener(mSearchWatcher);
        mSearchEt.setText(NONE);
        mSearchEt.addTextChangedListener(mSearchWatcher);

        setAdapter(NONE);
    }

    private void setAdapter(String query) {
        // The delay is 0 ms for a non-empty query and 300 ms otherwise. For example, typing "a"
        // filters at once, while the first load or a cleared search waits 300 ms.
        mUiHandler.postDelayed(() -> {
            mRecyclerView.setAdapter(null);
            ArrayList<GarvaVo> providerList = getProviderList();
            if (ListUtil.isValidList(providerList)) {
                if (TextUtils.isTextValid(query)) {
                    ArrayList<GarvaVo> list = new ArrayList<>();
                    for (GarvaVo garvaVo : providerList) {
                        // The full name is lowercased, and a provider matches when the name
                        // contains the lowercased query. For example, "anna lee" matches the query
                        // "Ann". Matches are added as clones, not as the model's own entries.
                        String fullName = ProviderUtil.getFullName(garvaVo.title,
                                garvaVo.fname, garvaVo.mname,
                                garvaVo.lname, garvaVo.suffix).toLowerCase();

                        if (fullName.equalsIgnoreCase(query) || fullName.contains(query.toLowerCase()))
                            list.add(garvaVo.clone());
                        if (ListUtil.isValidList(list)) {
                            populateProviders(list);
                        } else {
                            mRecyclerView.setAdapter(null);
                            Util.setListViewEmptyViewText(mAQuery, "Providers are not available");
                        }
                    }
                } else {
                    // With no query, the model's list itself goes to the adapter, uncopied.
                    populateProviders(providerList);
                }
            } else {
                Util.setListViewEmptyViewText(mAQuery, "Providers are not available");
            }
        }, TextUtils.isTextValid(query) ? 0 : 300);
    }

    private void populateProviders(ArrayList<GarvaVo> list) {
        GarvaVoProviderAdapter adapter = new GarvaVoProviderAdapter(getAct(), list);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(item -> {
            // Detaching the watcher before clearing the text stops the reset from refiltering
            // while the screen is being replaced. onViewCreated attaches it again when the view is
            // rebuilt.
            mSearchEt.removeTextChangedListener(mSearchWatcher);
            mSearchEt.setText(NONE);
            BaseActivity.replaceFragmentByTag(getAct(), GarvaVoPoolFragment.newInstance((GarvaVo) item));
        });
        Util.setListViewEmptyViewText(mAQuery, NONE);
    }

    private ArrayList<GarvaVo> getProviderList() {
        // Any mProviderType other than AVAILABLE's key, compared ignoring case, falls through to
        // the offline list. That includes null, since equalsIgnoreCase(null) is false.
        if (GarvaVoEnum.AVAILABLE.getKey().equalsIgnoreCase(mProviderType)) {
            return GarvaVoListModel.getInstance().getAvailable();
        } else {
            return GarvaVoListModel.getInstance().getOffline();
        }
    }

    private final InputTextWatcher mSearchWatcher = new InputTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                // Concatenating with NONE turns the Editable into a String query. An empty field
                // goes through the unfiltered, delayed path.
                setAdapter(NONE + s);
            } else {
                setAdapter(NONE);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        setActionBarTitle("Telemedicine Pool", null, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
