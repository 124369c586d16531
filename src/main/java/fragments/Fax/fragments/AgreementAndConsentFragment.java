/*
 * Displays agreement text as HTML in a WebView. The text arrives through the arguments bundle
 * built by newInstance and is read in onCreate before the view loads it. onStart sets the action
 * bar title. A back press first notifies an optional host listener, then hands over to the base
 * class.
 */
package fragments.Fax.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.androidquery.AQuery;

import fragments.CCM.CCMWizardBaseFragment;
import fragments.MedicalCounselling.CounsellingService;

import org.evsarix.carecinch.R;

import util.utilities.AppData;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class AgreementAndConsentFragment extends CCMWizardBaseFragment {

    private static final String ACTION_BAR_TITLE = "Agreement and Consent";

    /**
     * Key that newInstance writes and onCreate reads, so both must use this constant.
     */
    private static final String BUNDLE_AGREEMENT_TEXT_KEY = "AGREEMENT_TEXT_KEY";

    private CounsellingService mCounselingService;
    /**
     * Keeps this value when the fragment has no arguments bundle. If a bundle exists without the
     * key, getString returns null instead.
     */
    private String mAgreementText = "";

    private TextView tvRecommendation;
    /**
     * Lets the host react when the user leaves the agreement screen. It is registered through
     * setOnAgreementBackPress.
     */
    public interface OnAgreementBackPress {
        void onAgreementBack();
    }

    private OnAgreementBackPress mOnAgreementBackPress;

    public void setOnAgreementBackPress(OnAgreementBackPress mOnAgreementBackPress) {
        this.mOnAgreementBackPress = mOnAgreementBackPress;
    }

    public AgreementAndConsentFragment(){

    }

    /**
     * Passes the text through arguments rather than a field, so the framework restores it when it
     * re-creates the fragment.
     */
    public static AgreementAndConsentFragment newInstance(String agreementText) {
        AgreementAndConsentFragment fragment = new AgreementAndConsentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_AGREEMENT_TEXT_KEY, agreementText);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCounselingService = new CounsellingService(getActivity());
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if(getArguments()!=null){
            mAgreementText = getArguments().getString(BUNDLE_AGREEMENT_TEXT_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_agreement_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);
        WebView webView = mAQuery.id(R.id.webView_agreement_consent).getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // Renders the text as an HTML document with UTF-8 encoding, with JavaScript enabled on the
        // WebView.
        webView.loadDataWithBaseURL("", mAgreementText, "text/html", "UTF-8","");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart rather than onViewCreated, so the title is set again whenever the
        // fragment becomes visible, for example after returning from another screen.
        setActionBarTitle(ACTION_BAR_TITLE, null, false);
        hideBelowButton();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideTitleBarBelowTv();
    }

    @Override
    public void onCustomBackPress() {
        // The listener is optional and is called before the base class's own back handling, so the
        // host sees the event first.
        if(mOnAgreementBackPress != null){
            mOnAgreementBackPress.onAgreementBack();
        }
        super.onCustomBackPress();
    }
}
