/*
 * Renders the string passed under the url key in a CustomWebView and relays view pager enable
 * requests to a parent. The string goes to loadDataWithBaseURL as text/html data, so it is shown
 * as markup rather than fetched as an address. The web view gets a reference to this fragment, and
 * setViewPager forwards its flag to the ParentRequestInterface supplied through setDetailFragment.
 */
package fragments.Calendar.oakmed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import fragments.BaseFragment;
import fragments.Calendar.oakmed.horizontalviewpagerwebview.CustomWebView;
import fragments.Calendar.oakmed.horizontalviewpagerwebview.ParentRequestInterface;

import org.evsarix.carecinch.R;

import util.utilities.Logger;

public class OpenEncUrlFragment extends BaseFragment {

    private String mUrl;
    private ParentRequestInterface detailFragment;

    private OpenEncUrlFragment() {
    }

    public static OpenEncUrlFragment newInstance(final String url) {
        final OpenEncUrlFragment fragment = new OpenEncUrlFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isValidArgs()) {
            mUrl = getArgStr("url");
        }
        Logger.log("Order Web URL ====== " + this.mUrl);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_enc_openurl, container, false);
        mAQuery = new AQuery(getActivity(), view);
        final CustomWebView webView = (CustomWebView) mAQuery.id(R.id.openLinkWebView).getView();
        // With an empty base URL, the content is parsed as UTF-8 HTML.
        webView.loadDataWithBaseURL("", this.mUrl, "text/html", "UTF-8", null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFragment(this);
        return view;
    }

    /**
     * Does nothing until setDetailFragment supplies a parent, so any call made before then is
     * dropped.
     */
    public void setViewPager(final boolean viewPagerStatus) {
        if (this.detailFragment != null) {
            this.detailFragment.setViewPagerStatus(viewPagerStatus);
        }
    }

    public void setDetailFragment(final ParentRequestInterface detailFragment) {
        this.detailFragment = detailFragment;
    }
}
