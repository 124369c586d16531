/*
 * Hosts a WebView for controlled-substance screens and loads the string passed to newInstance as
 * dSPId as the page URL once the view exists. The action bar title depends on the direction
 * string. While the fragment is started, a broadcast receiver waits for
 * "EPCS_WINDOWS_CLOSE_ACTION". When it arrives, the receiver pops the back stack to a fragment
 * chosen from the direction, but only if this fragment is on top. A progress dialog opens whenever
 * a page starts loading and closes at full progress or on a load error.
 */
package fragments.eRx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import fragments.BaseFragment;
import fragments.eRx.models.SOSUrlModel;
import fragments.encounter.EncounterUtil;

import org.evsarix.carecinch.R;

import services.CallBack;
import services.ERXService;

import util.utilities.AppData;
import util.utilities.Constants;
import util.utilities.ERXUtils;
import util.utilities.Logger;
import util.utilities.PatientUtil;
import util.utilities.ReceiverUtil;
import util.utilities.TextUtils;
import util.utilities.Util;
import util.utilities.progressDialog.ServiceProgressDialog;
import util.utilities.volley.ServiceUtil;

public class ControlledSubstanceFragment extends BaseFragment implements OnPageChangeListener {

    /**
     * Argument key under which newInstance stores the dSPId string.
     */
    private static final String KEY_PATIENT_ID = "patientIdKey";

	private ERXService erxService;
    private WebView mWebView;
    /**
     * Holds the KEY_PATIENT_ID argument. It stays NONE when there are no arguments, and
     * onViewCreated loads it straight into the WebView.
     */
    private String doseSpotPid = NONE;
    /**
     * Direction from Util.putDirKey/getArgDirStr. It drives the title, back navigation and the
     * receiver's pop target.
     */
    private String mDirection;

    public static ControlledSubstanceFragment newInstance(String dir, String dSPId) {
        ControlledSubstanceFragment fragment = new ControlledSubstanceFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PATIENT_ID, dSPId);
        Util.putDirKey(args, dir);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erxService = new ERXService(getActivity());
        // The selected patient is cached here so that onStart can pass it to setActionBarTitle.
        mSelectedPatient = AppData.getInstance().getSelectedPatient();
        if (getArguments() != null) doseSpotPid = getArguments().getString(KEY_PATIENT_ID);
        mDirection = getArgDirStr();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_controlled_substance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAQuery = new AQuery(getActivity(), view);

        // mWebView must be assigned before loadSOSInWebView runs, because that method configures
        // and loads it.
        mWebView = mAQuery.id(R.id.sosWebView).getWebView();

        loadSOSInWebView(doseSpotPid);
    }


    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onStart registers under the same action name.
        ReceiverUtil.unregisterReceiver(getActivity(), mNewMsgReceiver);
        super.onDestroyView();
    }

    private void getSOSUrl(){
		String pId;
		if (mSelectedPatient == null || mSelectedPatient.pid == null) pId = ""; else pId = mSelectedPatient.pid;
        // Reset doseSpot id if patient id is not empty
        if(!pId.isEmpty()) doseSpotPid = "";

        String encounterId = NONE;
        if (EncounterUtil.isAddOrFromPrvNote(mDirection)) {
            encounterId = EncounterUtil.encounterId;
            ERXUtils.isPerformedApprove = true;
        }

		erxService.getSSOUrl(pId, doseSpotPid, encounterId, new CallBack(this,"getSOSCallBack"),true);
	}

    public void getSOSCallBack(Object cookie, Object response) {
		SOSUrlModel.getInstance().setList((SOSUrlModel) response);
        if (ServiceUtil.isValidCode(SOSUrlModel.getInstance().response.code) &&
                SOSUrlModel.getInstance().response.data != null) {
			//response data url will be used to load into webview
			loadSOSInWebView(SOSUrlModel.getInstance().response.data);
		}
	}


    @Override
	public void onStart() {
		super.onStart();

        setActionBarTitle(getTitle(),mSelectedPatient,false);
        // Registration happens on every start. The action string must match the one checked in
        // onReceive, ignoring case.
        ReceiverUtil.registerReceiver(getAct(), mNewMsgReceiver, "EPCS_WINDOWS_CLOSE_ACTION");
	}

    @Override
    public void onCustomBackPress() {
        // Back from a patient-pager direction pops to FRAGMENT_PATIENT_PAGER; other directions use
        // the base behaviour.
        if (PatientUtil.isDirectionPatientPager(mDirection)) {
            popupUntilPassFrag(Constants.TAG.FRAGMENT_PATIENT_PAGER);
        } else {
            super.onCustomBackPress();
        }
    }

    private String getTitle() {
        // Checks run in order, each ignoring case. A refill request, refill or Rx change direction
        // gives "EPCS - Two Factor Authentication", "direction_lac" gives "EPCS LAC", and
        // "prescriber dashboard" gives "Prescriber Dashboard". Anything else gives "Controlled
        // Substance", so "direction_rx_change" gets the two-factor title.
        if (TextUtils.areTwoStrEqIgnore(mDirection, "DIRECTION_REFILL_REQUEST") ||
                ERXUtils.isFromRefill(mDirection) ||
                TextUtils.areTwoStrEqIgnore(mDirection, "DIRECTION_RX_CHANGE"))
            return "EPCS - Two Factor Authentication";
        else if (TextUtils.areTwoStrEqIgnore(mDirection, "direction_lac"))
            return "EPCS LAC";
        else if (TextUtils.areTwoStrEqIgnore(mDirection, "prescriber dashboard"))
            return "Prescriber Dashboard";
        else
            return "Controlled Substance";
    }

    private void loadSOSInWebView(String sosUrl) {
        Logger.log("LoadWebView: " + sosUrl);
		// Settings are reapplied on every call. JavaScript and DOM storage are on, file access and
		// file-URL access are off, content access is on, and zoom controls and overview mode are
		// on. The URL is loaded before the two clients are attached.
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.loadUrl(sosUrl);

        MyChromeClient webChromeClient = new MyChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
                // Each page start opens the progress dialog; MyChromeClient or onReceivedError
                // closes it.
                ServiceProgressDialog.showDialog(getActivity());
			}
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ServiceProgressDialog.dismissDialog();
            }
		});
    }
    /**
     * Closes the progress dialog once progress reaches 100, pairing with the showDialog call in
     * onPageStarted.
     */
    public class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                ServiceProgressDialog.dismissDialog();
            }
        }
    }

    private final BroadcastReceiver mNewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
                //Here invoke method to updated the ui

            if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("EPCS_WINDOWS_CLOSE_ACTION")) {
                // The isFragOnTop check keeps a close broadcast from popping the stack while
                // another fragment is showing.
                if (isFragOnTop(ControlledSubstanceFragment.class.getName())) {
                    // Provider-note directions return to FRAGMENT_IMPORT_MED. Other valid,
                    // non-pager directions are sorted below. An invalid or patient-pager direction
                    // returns to FRAGMENT_PATIENT_PAGER.
                    if (EncounterUtil.isFromProviderNote(mDirection)) {
                        Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_IMPORT_MED);

                    } else if(TextUtils.isTextValid(mDirection) && !PatientUtil.isDirectionPatientPager(mDirection)) {
                        if (ERXUtils.isFromEpcsApprove(mDirection)){
                               Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
                        } else if (TextUtils.areTwoStrEqIgnore(mDirection,"DIRECTION_REFILL_REQUEST") ||
                                ERXUtils.isFromRefill(mDirection)) {
                            // Only a direction that passes isFromRefill can go back to the patient
                            // pager, and only when that pager is in the stack. A direction that
                            // matches just the literal "DIRECTION_REFILL_REQUEST" goes to
                            // RX_REFILL_LIST_FRAGMENT.
                            if (ERXUtils.isFromRefill(mDirection) && Util.isFragInStack(getAct(),Constants.TAG.FRAGMENT_PATIENT_PAGER)){
                                Util.popupUntilPassingFragment(getAct(),Constants.TAG.FRAGMENT_PATIENT_PAGER);
                            } else {
                                Util.popupUntilPassingFragment(getAct(), Constants.TAG.RX_REFILL_LIST_FRAGMENT);
                            }
                        }

                        else if (ERXUtils.isFromRxChange(mDirection)) Util.popupUntilPassingFragment(getAct(), Constants.TAG.RX_CHANGE_LIST_FRAGMENT);
                         else onCustomBackPress();
                    } else {
                        Util.popupUntilPassingFragment(getAct(), Constants.TAG.FRAGMENT_PATIENT_PAGER);
                    }
                }
            }
        }
    };

    @Override
    public void onPageChanged(int page, int pageCount) {

    }
}
